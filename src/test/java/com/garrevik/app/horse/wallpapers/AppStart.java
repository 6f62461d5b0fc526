/*
 * Asks the package manager for this package's launcher activities and runs each through
 * Robolectric's setup, so it is created, started and resumed. It then prints the action bar title,
 * the thumbnail count when a recycler view exists and the last loaded url when a web view exists.
 * It asserts nothing and fails only if a step throws.
 */
package com.garrevik.app.horse.wallpapers;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as the host: starts each activity that the manifest marks
 * MAIN/LAUNCHER and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // queryIntentActivities reads the manifest as Robolectric parsed it; with no launcher
        // entry the loop runs zero times.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            Class<? extends AppCompatActivity> screen =
                    Class.forName(info.activityInfo.name).asSubclass(AppCompatActivity.class);
            AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
            // getSupportActionBar is expected to be non-null, as it is when the screen enabled its
            // toolbar.
            System.out.println(screen.getSimpleName() + ": \"" + activity.getSupportActionBar().getTitle() + "\"");
            RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
            if (grid != null) {
                System.out.println("  thumbnails: " + grid.getAdapter().getItemCount());
            }
            WebView page = (WebView) activity.findViewById(R.id.webView1);
            if (page != null) {
                // getLastLoadedUrl is the url the shadow recorded from the latest loadUrl, or null
                // if none.
                System.out.println("  page: " + shadowOf(page).getLastLoadedUrl());
            }
        }
    }
}
