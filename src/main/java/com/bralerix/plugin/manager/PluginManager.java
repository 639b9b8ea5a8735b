package com.bralerix.plugin.manager;

import android.content.Context;

import lib.common.util.PackageUtils;

/**
 * Knows whether the keyboard host is installed; the launcher asks it which screen to show.
 */
public class PluginManager {
    private static PluginManager instance;

    private boolean keyboardInstalled;

    public synchronized static PluginManager getInstance() {
        if (null == instance) {
            instance = new PluginManager();
        }
        return instance;
    }

    public void init() {
        Context context = App.getAppContext();
        keyboardInstalled = PackageUtils.getPackageVersionCode(context, PackageUtils.getKeyboardPackage(context)) > 0;
    }

    public boolean isKeyboardInstalled() {
        return keyboardInstalled;
    }
}
