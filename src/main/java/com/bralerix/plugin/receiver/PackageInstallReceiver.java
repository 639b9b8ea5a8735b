/*
 * Registers at runtime for package add and remove broadcasts. It refreshes PluginManager only when
 * the changed package is the keyboard host, so PluginManager never has to poll.
 */
package com.bralerix.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bralerix.plugin.manager.PluginManager;

import lib.common.util.PackageUtils;

/**
 * Looks again for the keyboard host when it is installed or removed; other packages are ignored.
 */
public class PackageInstallReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        context.registerReceiver(new PackageInstallReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For "package:com.example.keyboard" the scheme-specific part is "com.example.keyboard";
        // init() then reads the version code again, so a removal flips the flag back to false.
        if (null != intent.getData()
                && intent.getData().getSchemeSpecificPart().equals(PackageUtils.getKeyboardPackage(context))) {
            PluginManager.getInstance().init();
        }
    }
}
