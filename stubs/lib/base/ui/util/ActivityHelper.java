package lib.base.ui.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the outside activity helpers: it keeps the list of live activities.
 */
public class ActivityHelper {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The outside library's per-activity setup has nothing to do here.
     */
    public static void setupActivity(Activity activity) {
    }

    public static List<Activity> getActivities() {
        return activities;
    }
}
