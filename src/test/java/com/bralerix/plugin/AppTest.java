/*
 * Robolectric checks of App's startup and callbacks. Analytics events are read back as message
 * strings logged under the tag "Analytics". ActivityHelper's list shows activity tracking, and
 * Glide's bitmap pool shows what the low-memory callbacks release.
 */
package com.bralerix.plugin;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;

import com.bralerix.plugin.activity.MainActivity;
import com.bralerix.plugin.manager.App;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lib.base.ui.util.ActivityHelper;
import shared.data.prefs.util.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Robolectric has already run this App's onCreate before each test, so the first-start events
     * are in the log when a test begins.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    static List<String> analytics() {
        return ShadowLog.getLogsForTag("Analytics").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Blocks for up to 5 seconds until a task posted to App's worker has run and checks that it
     * ran on the thread named "Worker"; the preceding null post must not throw.
     */
    private static void waitForWorker() throws Exception {
        CompletableFuture<String> thread = new CompletableFuture<>();
        App.runOnWorker(null);
        App.runOnWorker(() -> thread.complete(Thread.currentThread().getName()));
        assertEquals("Worker", thread.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void firstStartReportsLaunchAndFirstInstallOnce() throws Exception {
        String pkg = app.getPackageName();
        // The format is "event <name> <package> <params>"; FirstInstallHandler passes null params,
        // which print as "null".
        assertTrue(analytics().contains("event first_install " + pkg + " null"));
        String launch = analytics().stream().filter(l -> l.startsWith("event app_launch " + pkg)).findFirst().get();
        assertTrue(launch.contains("name=Keyboard Theme"));
        assertTrue(launch.contains("app_version=17"));
        // With no host installed, its version code reads as 0.
        assertTrue(launch.contains("kbd_version=0"));
        assertEquals(17, PrefsHelper.getInt(app, "last_version", 0));

        // The worker clears the app_launch flag, so the next start reports app_start only.
        waitForWorker();
        ShadowLog.clear();
        // Running onCreate again stands in for a second start of the app on the same stored
        // preferences.
        app.onCreate();
        assertEquals(List.of("init " + pkg, "event app_start " + pkg + " null"), analytics());
    }

    @Test
    public void activitiesAreTrackedWhileAlive() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ActivityHelper.getActivities().contains(controller.get()));
        controller.destroy();
        assertFalse(ActivityHelper.getActivities().contains(controller.get()));
    }

    @Test
    public void lowMemoryAndTrimClearGlideMemory() {
        BitmapPool pool = Glide.get(app).getBitmapPool();
        pool.put(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        assertNotNull(pool.get(10, 10, Bitmap.Config.ARGB_8888));
        pool.put(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        app.onLowMemory();
        assertNull(pool.get(10, 10, Bitmap.Config.ARGB_8888));
        pool.put(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertNull(pool.get(10, 10, Bitmap.Config.ARGB_8888));
    }
}
