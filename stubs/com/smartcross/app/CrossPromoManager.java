package com.smartcross.app;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside cross-promotion ads: it shows and sends nothing.
 */
public class CrossPromoManager {

    public static void init(Context context) {
        Log.i("CrossPromoManager", "init " + context.getPackageName());
    }
}
