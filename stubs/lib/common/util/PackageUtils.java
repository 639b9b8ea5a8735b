package lib.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Replacement for the outside package helpers. The keyboard host's package is the manifest's
 * "keyboard_package" meta-data.
 */
public class PackageUtils {

    public static String getKeyboardPackage(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("keyboard_package");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        return getPackageVersionCode(context, context.getPackageName());
    }

    /**
     * 0 when the package is not installed.
     */
    public static int getPackageVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
