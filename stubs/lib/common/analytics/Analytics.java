package lib.common.analytics;

import android.content.Context;
import android.util.Log;

import lib.base.event.Event;

/**
 * Stand-in for the outside analytics service: it sends nothing, each call writes one log line.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void init(Context context, String appKey, String appSecret) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void logEvent(Context context, String name, String packageName, Event.Params params) {
        Log.i(TAG, "event " + name + " " + packageName + " " + params);
    }

    public static void logAction(Context context, String name, String action) {
        Log.i(TAG, "action " + name + " " + context.getPackageName() + " " + action);
    }
}
