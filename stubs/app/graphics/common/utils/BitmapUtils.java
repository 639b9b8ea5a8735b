package app.graphics.common.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Replacement for the outside bitmap helpers.
 */
public class BitmapUtils {

    /**
     * Writes the bitmap as a JPEG; false when it can't.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        }
    }
}
