/*
 * Reads and writes ints and booleans in the default SharedPreferences; writes reach disk
 * asynchronously through apply.
 */
package shared.data.prefs.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Replacement for the outside preference helpers, on the default SharedPreferences.
 */
public class PrefsHelper {

    public static int getInt(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
