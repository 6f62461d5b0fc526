package com.garrevik.app.horse.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * How the app sets a wallpaper when no app takes the "set picture as" chooser.
 */
public final class WallpaperSupport {
    public static boolean prefersChooser() {
        return true;
    }

    public static boolean hasFallback() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
