/*
 * Sets up the process once at startup: it stores itself as a static context, starts a shared
 * background worker thread, initialises analytics and the service and plugin managers, and logs a
 * launch event. It then registers the boot and package-install receivers, runs first-install
 * handling and tracks activities through their lifecycle. Background work goes to the single
 * worker thread through runOnWorker, which reportLaunch uses to save its first-launch flag. The
 * memory callbacks pass the system's requests on to Glide so its image caches shrink.
 */
package com.bralerix.plugin.manager;

import lib.base.event.Event;
import lib.base.ui.util.ActivityHelper;
import lib.common.analytics.Analytics;
import lib.common.util.DebugConfig;
import lib.common.util.PackageUtils;
import lib.service.core.ServiceManager;
import shared.data.prefs.util.PrefsHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.ikeyboard.theme.purple.shiny.diamond.R;
import com.bralerix.plugin.receiver.BootReceiver;
import com.bralerix.plugin.receiver.FirstInstallHandler;
import com.bralerix.plugin.receiver.PackageInstallReceiver;
import com.smartcross.app.CrossPromoManager;

public class App extends MultiDexApplication {
    /**
     * The thread and its handler are created together on first use and kept for the life of the
     * process, guarded by the class lock in getWorkerHandler.
     */
    private static HandlerThread workerThread;

    private static Handler workerHandler;

    /**
     * Set at the start of onCreate, so getAppContext returns null if called before then.
     */
    private static App instance;

    /**
     * Tasks posted here run one at a time, in the order they were submitted. A null task is
     * ignored, and a new thread is started only if no handler is available.
     */
    public static void runOnWorker(Runnable runnable) {
        if (null == runnable)
            return ;
        Handler h = getWorkerHandler();
        if (null != h)
            h.post(runnable);
        else
            new Thread(runnable).start();
    }

    public static Context getAppContext() {
        return instance;
    }


    /**
     * Synchronized so that two callers racing on first use cannot start two threads, and the
     * handler is built from the started thread's looper.
     */
    public synchronized static Handler getWorkerHandler() {
        if (null == workerThread) {
            workerThread = new HandlerThread("Worker");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }

        return workerHandler;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the managers and receivers set up below can reach the context through
        // getAppContext.
        instance = this;
        new DebugConfig.Builder().setDebuggable(false);
        // Created up front so the worker exists before reportLaunch posts to it.
        getWorkerHandler();

        Analytics.init(this, "YOUR_ANALYTICS_APP_KEY", "YOUR_ANALYTICS_APP_SECRET");
        CrossPromoManager.init(getApplicationContext());
        ServiceManager.getInstance().init(getApplicationContext());
        PluginManager.getInstance().init();

        reportLaunch();

        BootReceiver.register(this);
        PackageInstallReceiver.register(this);
        // A stored 0, which is also the default when nothing is stored, marks a first install.
        // Because the value becomes 17 right after, first-install handling runs once, and the
        // write is skipped when the value already matches.
        int oldVer = PrefsHelper.getInt(this, "last_version", 0);
        boolean isFirstInstall = oldVer == 0;
        if (isFirstInstall) {
            new FirstInstallHandler(this).handle();
        }
        if (17 != oldVer) {
            PrefsHelper.putInt(this, "last_version", 17);
        }

        registerActivityCallbacks();
    }

    private void registerActivityCallbacks() {
        // Keeps ActivityHelper's list in step with the lifecycle: an activity is added and set up
        // when created and removed when destroyed. The other callbacks do nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                ActivityHelper.addActivity(activity);
                ActivityHelper.setupActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityHelper.removeActivity(activity);
            }
        });
    }

    public void reportLaunch() {
        // The flag defaults to true. A first call therefore logs app_launch with the app name and
        // the version codes of this app and of the keyboard package, and later calls log app_start
        // with no parameters.
        boolean isFirstLaunch = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("app_launch", true);
        if (isFirstLaunch) {
            String kbd = PackageUtils.getKeyboardPackage(this);
            Event.Params params = new Event.Params();
            params.put("name", getString(R.string.app_name));
            params.put("app_version", "" + PackageUtils.getVersionCode(this));
            params.put("kbd_version", "" + PackageUtils.getPackageVersionCode(this, kbd));
            Analytics.logEvent(this, "app_launch", getPackageName(), params);
            runOnWorker(new Runnable() {
                @Override
                public void run() {
                    // Cleared on the worker thread because commit writes to storage synchronously.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putBoolean("app_launch", false).commit();
                }
            });
        } else {
            Analytics.logEvent(this, "app_start", getPackageName(), null);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Glide release memory action
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Glide release memory action
        Glide.get(this).trimMemory(level);
    }
}
