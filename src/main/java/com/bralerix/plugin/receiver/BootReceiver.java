/*
 * Registers at runtime for ACTION_BOOT_COMPLETED and, on each broadcast it receives, initialises
 * ServiceManager with the application context.
 */
package com.bralerix.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import lib.service.core.ServiceManager;

/**
 * Starts the service core again once the device has booted.
 */
public class BootReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        context.registerReceiver(new BootReceiver(), new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceManager.getInstance().init(context.getApplicationContext());
    }
}
