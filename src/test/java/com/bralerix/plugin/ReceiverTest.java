/*
 * Robolectric checks that the receivers registered by the running app react to broadcasts. For
 * package broadcasts, only those naming the host package refresh PluginManager, and install state
 * follows the package manager at the moment of the broadcast. A boot broadcast starts
 * ServiceManager once.
 */
package com.bralerix.plugin;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.bralerix.plugin.manager.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    /**
     * Installs the keyboard host from the manifest setting, as the store would.
     */
    static void installKeyboardHost() {
        // Any version code above 0 makes PluginManager count the host as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.keyboard";
        info.versionCode = 5;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void broadcast(String action, String pkg) {
        // Sends data such as "package:com.example.other"; idling the main looper delivers the
        // broadcast to the receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keyboardHostInstallAndRemovalAreNoticed() {
        assertFalse(PluginManager.getInstance().isKeyboardInstalled());
        installKeyboardHost();
        // The host is already in the package manager, but a broadcast for another package leaves
        // the flag false.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        assertFalse(PluginManager.getInstance().isKeyboardInstalled());
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.keyboard");
        assertTrue(PluginManager.getInstance().isKeyboardInstalled());

        // The package is removed before the broadcast so that init() reads a version code of 0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.keyboard");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.keyboard");
        assertFalse(PluginManager.getInstance().isKeyboardInstalled());
    }

    @Test
    public void bootStartsTheServiceCoreAgain() {
        ShadowLog.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one ServiceManager log line means init ran once for the single boot broadcast.
        assertEquals(1, ShadowLog.getLogsForTag("ServiceManager").size());
    }
}
