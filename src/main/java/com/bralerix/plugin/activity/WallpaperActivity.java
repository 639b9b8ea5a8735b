/*
 * Shows WallpaperInstallView and sends both its install button and its preview taps to
 * installWallpaper(). That method reads the wallpaper.jpg the view saved into the app's external
 * files directory and hands the stream to WallpaperManager. The view's animation follows the
 * activity's resume and pause.
 */
package com.bralerix.plugin.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.os.Bundle;
import android.view.View;

import com.ikeyboard.theme.purple.shiny.diamond.R;
import com.bralerix.plugin.view.WallpaperInstallView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import shared.data.prefs.util.PrefsHelper;

/**
 * Shows the theme's wallpaper; install sets it as the device wallpaper.
 */
public class WallpaperActivity extends Activity {
    private WallpaperInstallView wallpaperView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wallpaperView = (WallpaperInstallView) getLayoutInflater().inflate(R.layout.wallpaper_install, null);
        View.OnClickListener installListener = v -> installWallpaper();
        wallpaperView.setOnInstallListener(installListener);
        wallpaperView.setOnPreviewInstallListener(installListener);
        setContentView(wallpaperView);
    }

    /**
     * Sets the wallpaper.jpg that WallpaperInstallView saved. On failure the screen stays open.
     */
    private void installWallpaper() {
        // The file must already exist, as the view writes it during setup; try-with-resources
        // closes the stream even when setStream throws.
        try (InputStream in = new FileInputStream(new File(getExternalFilesDir(null), "wallpaper.jpg"))) {
            WallpaperManager.getInstance(this).setStream(in);
            // Reached only when setStream succeeded, so the flag marks a wallpaper that was really
            // applied; the theme screen checks it on resume.
            PrefsHelper.putBoolean(this, "apply_wallpaper", true);
            finish();
        } catch (IOException e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        wallpaperView.restartAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wallpaperView.pauseAnimation();
    }
}
