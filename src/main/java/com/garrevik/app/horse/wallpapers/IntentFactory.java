package com.garrevik.app.horse.wallpapers;

import android.net.Uri;

public final class IntentFactory {
    /**
     * When BitFlags.isFlagSet(flags), the uri's percent-escapes are decoded once; otherwise the
     * uri passes unchanged.
     */
    public static Uri prepareUri(Uri uri, int flags) {
        if (BitFlags.isFlagSet(flags)) {
            return Uri.parse(Uri.decode(uri.toString()));
        }
        return uri;
    }

    /**
     * The uri that an app is opened with for a link of a scheme the page does not handle.
     */
    public static Uri convertUri(Uri uri) {
        return uri;
    }
}
