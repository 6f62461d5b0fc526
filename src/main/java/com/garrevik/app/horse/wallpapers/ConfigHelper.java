/*
 * Reads two integer settings from the app's resources; each call looks the value up again through
 * the given context.
 */
package com.garrevik.app.horse.wallpapers;

import android.content.Context;

/**
 * The app's settings, read from res/values/config.xml.
 */
public final class ConfigHelper {
    public static int getGridSetting(Context context) {
        return context.getResources().getInteger(R.integer.grid_setting);
    }

    public static int getPageId(Context context) {
        return context.getResources().getInteger(R.integer.page_id);
    }
}
