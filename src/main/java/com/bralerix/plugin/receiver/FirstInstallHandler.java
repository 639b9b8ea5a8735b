package com.bralerix.plugin.receiver;

import android.content.Context;

import lib.common.analytics.Analytics;

/**
 * Runs once on the first start after a fresh install.
 */
public class FirstInstallHandler {
    private final Context context;

    public FirstInstallHandler(Context context) {
        this.context = context;
    }

    public void handle() {
        Analytics.logEvent(context, "first_install", context.getPackageName(), null);
    }
}
