/*
 * Picks one of two preview screens at creation from the host install state that PluginManager has
 * cached, then routes every install tap to install() and forwards resume and pause to whichever
 * screen was built. After onCreate exactly one of themeView and installView is set, and the
 * lifecycle methods tell them apart by checking themeView for null. install() reads the install
 * state again at tap time, so it can take the other branch from the one the screen was built for
 * if PackageInstallReceiver has refreshed PluginManager since.
 */
package com.bralerix.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ikeyboard.theme.purple.shiny.diamond.R;
import com.bralerix.plugin.manager.PluginManager;
import com.bralerix.plugin.view.PreviewInstallView;
import com.bralerix.plugin.view.PreviewThemeView;

import lib.common.util.PackageUtils;
import shared.data.prefs.util.PrefsHelper;

/**
 * Launcher. Shows the install prompt while the keyboard host is missing, and the theme preview
 * once it is installed.
 */
public class MainActivity extends Activity {
    /**
     * Set only when the host was missing at creation; otherwise it stays null.
     */
    private PreviewInstallView installView;
    /**
     * Set only when the host was installed at creation; a null here means installView is the
     * screen on show.
     */
    private PreviewThemeView themeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null; the view passes it on, and tests see "push" arrive as the source extra of
        // the wallpaper screen's intent.
        String source = getIntent().getStringExtra("source");
        // One listener for every install control, so each of them ends in the same install() call.
        View.OnClickListener installListener = v -> install();
        // Read once; the chosen screen does not change while the activity lives, even if the host
        // is installed or removed meanwhile.
        if (PluginManager.getInstance().isKeyboardInstalled()) {
            themeView = (PreviewThemeView) getLayoutInflater().inflate(R.layout.preview_theme, null);
            themeView.setLogo(R.drawable.logo);
            themeView.setCta(R.string.cta_apply);
            themeView.setInstallDescription(getString(R.string.description));
            // The views blur the screenshot only while attached.
            themeView.post(() -> themeView.setKeyboardScreenshotRes(R.drawable.keyboard_screenshot));
            themeView.ensureKeyboardInflated();
            themeView.setSource(source);
            themeView.setOnInstallListener(installListener);
            // On the theme screen a tap on the preview area also applies the theme, just as the
            // button does.
            themeView.setOnPreviewInstallListener(installListener);
            setContentView(themeView);
        } else {
            installView = (PreviewInstallView) getLayoutInflater().inflate(R.layout.preview_install, null);
            installView.setLogo(R.drawable.logo);
            installView.setCta(R.string.cta_install);
            installView.setInstallDescription(getString(R.string.description));
            // The views blur the screenshot only while attached.
            installView.post(() -> installView.setKeyboardScreenshotRes(R.drawable.keyboard_screenshot));
            installView.ensureKeyboardInflated();
            installView.setSource(source);
            installView.setOnInstallListener(installListener);
            // Only the install screen starts its keyboard animation here; the theme screen
            // restarts its finger in onResume instead.
            installView.startKeyboardAnimation();
            setContentView(installView);
        }
    }

    /**
     * Without the keyboard host this opens its store page; with it, the host is started to apply
     * this theme.
     */
    private void install() {
        String keyboard = PackageUtils.getKeyboardPackage(this);
        try {
            if (PluginManager.getInstance().isKeyboardInstalled()) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(keyboard);
                // The host receives this app's own package name, which tells it which theme to
                // apply.
                intent.putExtra("theme_package", getPackageName());
                startActivity(intent);
                // Written only after startActivity returns without throwing; the theme screen
                // reads this flag on resume to move its finger to the next step.
                PrefsHelper.putBoolean(this, "apply_kb", true);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + keyboard)));
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The install screen has no finger to restart, so only its keyboard is resumed.
        if (null != themeView) {
            themeView.restartFingerAnimation();
            themeView.resumeKeyboard();
        } else {
            installView.resumeKeyboard();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != themeView) {
            themeView.stopAnimation();
        } else {
            installView.pauseKeyboard();
        }
    }
}
