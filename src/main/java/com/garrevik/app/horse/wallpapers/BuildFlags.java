package com.garrevik.app.horse.wallpapers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class BuildFlags {
    static final String NAVIGATION_PAGE = "com.garrevik.app.horse.wallpapers.NAVIGATION_PAGE";

    public static boolean isWallpaperDisabled() {
        return false;
    }

    /**
     * sms and smsto links send to the number; any other scheme views the uri.
     */
    public static Intent createIntent(Uri uri, String scheme) {
        if ("sms".equals(scheme) || "smsto".equals(scheme)) {
            return new Intent(Intent.ACTION_SENDTO, uri);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Opens the screen that an app link names by its class name as the host, with the link's
     * path, when there is one, as the NAVIGATION_PAGE extra. Answers whether it could.
     */
    public static boolean handleUri(Activity activity, Uri uri) {
        try {
            Class<?> screen = Class.forName(BuildFlags.class.getPackage().getName() + "." + uri.getHost());
            if (!Activity.class.isAssignableFrom(screen)) {
                return false;
            }
            Intent intent = new Intent(activity, screen);
            String page = uri.getPath();
            if (page != null && !page.isEmpty()) {
                intent.putExtra(NAVIGATION_PAGE, page);
            }
            activity.startActivity(intent);
            return true;
        } catch (ClassNotFoundException | ActivityNotFoundException e) {
            return false;
        }
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
