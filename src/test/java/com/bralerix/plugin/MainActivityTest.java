/*
 * Robolectric checks of MainActivity's two screens. They cover the install prompt's blur, layout,
 * store link and wallpaper link, and the edge cases of description, listener and visibility. They
 * also cover scrolling when the screen is too short, and the theme screen's apply flow once a
 * launchable host is installed. Started activities are read back in order through the application
 * shadow.
 */
package com.bralerix.plugin;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralerix.plugin.activity.MainActivity;
import com.bralerix.plugin.activity.WallpaperActivity;
import com.bralerix.plugin.manager.PluginManager;
import com.bralerix.plugin.view.PreviewInstallView;
import com.bralerix.plugin.view.PreviewThemeView;
import com.ikeyboard.theme.purple.shiny.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import shared.data.prefs.util.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * getNextStartedActivity pops the oldest started intent and returns null when none is left.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * Every launch carries source "push", so its forwarding can be checked.
     */
    private static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "push")).setup();
    }

    /**
     * Returns the id of the view the finger is placed below, or 0 when it has no BELOW rule.
     */
    private static int rule(View finger) {
        return ((RelativeLayout.LayoutParams) finger.getLayoutParams()).getRule(RelativeLayout.BELOW);
    }

    @Test
    public void installPromptWithoutKeyboardHost() throws Exception {
        MainActivity activity = launch().get();
        // The content frame's first child is the root view that MainActivity passed to
        // setContentView.
        View screen = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(screen instanceof PreviewInstallView);
        ImageView blur = activity.findViewById(R.id.iv_bg_blur);
        Wait.until(() -> blur.getDrawable() != null);
        Bitmap blurred = ((BitmapDrawable) blur.getDrawable()).getBitmap();
        assertEquals(0xFFCFD8DC, blurred.getPixel(0, 0));
        // The preview area's second child must be on screen once layout has finished.
        assertTrue(((ViewGroup) activity.findViewById(R.id.rlPreview)).getChildAt(1).isShown());
        // Preview centred in the room below the install area.
        View container = activity.findViewById(R.id.install_container);
        // Integer halving of the room left below the install area: with a height of 1600 and a
        // container bottom of 1000, the top margin is 300.
        assertEquals((screen.getHeight() - container.getBottom()) / 2,
                ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.rlPreview).getLayoutParams()).topMargin);

        activity.findViewById(R.id.install).performClick();
        Intent store = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // com.example.keyboard is the host package named by the manifest setting.
        assertEquals("market://details?id=com.example.keyboard", store.getDataString());

        activity.findViewById(R.id.setAsWallpaperTV).performClick();
        Intent wallpaper = app.getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), wallpaper.getComponent().getClassName());
        assertEquals("push", wallpaper.getStringExtra("source"));
    }

    @Test
    public void emptyDescriptionNullListenerAndHiddenClicksAreIgnored() {
        MainActivity activity = launch().get();
        PreviewInstallView view = (PreviewInstallView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TextView description = activity.findViewById(R.id.description);
        // Starts hidden; a non-empty description shows it, and a later empty one neither clears
        // the text nor hides it again.
        assertEquals(View.GONE, description.getVisibility());
        view.setInstallDescription("Purple keys");
        view.setInstallDescription("");
        assertEquals("Purple keys", description.getText().toString());
        assertEquals(View.VISIBLE, description.getVisibility());

        // Even after a null listener, the install click still reaches install() and starts the
        // store intent.
        view.setOnInstallListener(null);
        activity.findViewById(R.id.install).performClick();
        assertEquals(Intent.ACTION_VIEW, app.getNextStartedActivity().getAction());

        // While the screen is invisible, a tap on the wallpaper link starts nothing.
        view.setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.setAsWallpaperTV).performClick();
        assertNull(app.getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w320dp-h160dp")
    public void previewScrollsWhenInstallAreaDoesNotFit() {
        MainActivity activity = launch().get();
        View screen = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int overflow = activity.findViewById(R.id.install_container).getBottom() - screen.getHeight();
        assertTrue(overflow > 0);
        assertEquals(overflow, activity.findViewById(R.id.scrollView).getScrollY());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.rlPreview).getLayoutParams()).topMargin);
    }

    @Test
    public void themePreviewAppliesThemeInKeyboardHostThenPointsAtWallpaper() {
        // The package alone gives no launch intent, so a MAIN/LAUNCHER activity is added, and
        // init() is called directly because no broadcast announces the install.
        ReceiverTest.installKeyboardHost();
        ComponentName host = new ComponentName("com.example.keyboard", "com.example.keyboard.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(host);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(host, launcher);
        PluginManager.getInstance().init();

        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof PreviewThemeView);
        View finger = activity.findViewById(R.id.finger);
        // Before the theme is applied, the finger points at the icon.
        assertEquals(R.id.ic_icon, rule(finger));

        activity.findViewById(R.id.rlPreview).performClick();
        Intent apply = app.getNextStartedActivity();
        assertEquals(host, apply.getComponent());
        assertEquals(activity.getPackageName(), apply.getStringExtra("theme_package"));
        assertTrue(PrefsHelper.getBoolean(activity, "apply_kb"));

        // Pause and resume make the view read the flags again; after apply_kb the finger moves
        // below the install area.
        controller.pause().resume();
        assertEquals(R.id.install_container, rule(finger));
        // Once the wallpaper is applied too, the finger goes back to the install button.
        PrefsHelper.putBoolean(activity, "apply_wallpaper", true);
        controller.pause().resume();
        assertEquals(R.id.ic_icon, rule(finger));

        // Taken off the window and back: the finger repeats, and no dropped listener is left.
        ViewGroup content = activity.findViewById(android.R.id.content);
        View screen = content.getChildAt(0);
        content.removeView(screen);
        content.addView(screen);
        controller.pause().resume();
        // Runs 1.5 s of frames after reattaching; the test passes if the animation runs without
        // throwing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }
}
