/*
 * Keeps the running Application in a static field from its onCreate on, so getInstance returns
 * null before then.
 */
package com.garrevik.app.horse.wallpapers;

import android.app.Application;

public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
