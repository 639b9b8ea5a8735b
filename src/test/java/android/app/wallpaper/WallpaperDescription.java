package android.app.wallpaper;

/**
 * Empty on purpose: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which
 * android-all 35 lacks.
 */
public class WallpaperDescription {
}
