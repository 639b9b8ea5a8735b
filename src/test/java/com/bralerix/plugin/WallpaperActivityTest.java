/*
 * Robolectric checks of WallpaperActivity. Install must apply the saved image as the system
 * wallpaper, set apply_wallpaper and finish the screen. The finger animation must ripple the
 * install button over and over, also after the screen is taken off the window and put back.
 * pixelAt renders a view into a fresh bitmap, so the checks see what onDraw paints, the ripple
 * circle included.
 */
package com.bralerix.plugin;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralerix.plugin.activity.WallpaperActivity;
import com.ikeyboard.theme.purple.shiny.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;

import shared.data.prefs.util.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    private static int pixelAt(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void installSetsTheThemeWallpaper() throws Exception {
        WallpaperActivity activity = Robolectric.setupActivity(WallpaperActivity.class);
        // The app has no "wallpaper" drawable, so keyboard_background is saved.
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.getExternalFilesDir(null), "wallpaper.jpg").getPath());
        // 90x160 is the size of the saved keyboard_background image.
        assertEquals(90, saved.getWidth());
        assertEquals(160, saved.getHeight());
        ImageView blur = activity.findViewById(R.id.iv_bg_blur);
        Wait.until(() -> blur.getDrawable() != null);

        activity.findViewById(R.id.install).performClick();
        // The shadow keeps the bitmap that setStream received, so its width shows that the saved
        // file was the one applied.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(90, wallpaper.getWidth());
        assertTrue(PrefsHelper.getBoolean(activity, "apply_wallpaper"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerRipplesTheInstallButtonOnRepeat() throws Exception {
        // Frames run only as the test moves the clock, so the ripple can be caught while it shows.
        ShadowChoreographer.setPaused(true);
        ActivityController<WallpaperActivity> controller = Robolectric.buildActivity(WallpaperActivity.class).setup();
        WallpaperActivity activity = controller.get();
        // One 20 ms step runs the first frame, which places the finger and makes it visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View finger = activity.findViewById(R.id.finger);
        View install = activity.findViewById(R.id.install);
        assertEquals(View.VISIBLE, finger.getVisibility());
        // The finger's offset from the install button serves as a point inside the button's own
        // bitmap.
        int x = finger.getLeft() - install.getLeft();
        int y = finger.getTop() - install.getTop();
        // The baseline pixel without a ripple; the pixel changes once the circle covers it and
        // returns to the baseline when the ripple fades, which is one full cycle.
        int plain = pixelAt(install, x, y);
        Wait.until(() -> pixelAt(install, x, y) != plain);
        Wait.until(() -> pixelAt(install, x, y) == plain);

        // Taken off the window and back: the repeats ripple again, and no dropped listener is left.
        ViewGroup content = activity.findViewById(android.R.id.content);
        View screen = content.getChildAt(0);
        content.removeView(screen);
        content.addView(screen);
        // After reattaching, resume restarts the repeat, and a new ripple must change the same
        // pixel again.
        controller.pause().resume();
        Wait.until(() -> pixelAt(install, x, y) != plain);
    }
}
