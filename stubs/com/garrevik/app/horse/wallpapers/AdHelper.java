package com.garrevik.app.horse.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

import com.garrevik.app.horse.wallpapers.ads.AdSlots;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and leaves the ad layout
 * empty.
 */
public final class AdHelper {
    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdSlots slot) {
    }
}
