/*
 * Sorts uris by scheme and rewrites them for dialing and display; scheme checks use exact,
 * case-sensitive equals, so HTTP is not a web scheme.
 */
package com.garrevik.app.horse.wallpapers;

import android.net.Uri;

public final class UriUtils {
    public static boolean isAppUri(Uri uri) {
        return "andromo".equals(uri.getScheme());
    }

    public static boolean isWebUri(Uri uri) {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    /**
     * tel://number becomes tel:number; other tel uris pass unchanged.
     */
    public static Uri toTelUri(Uri uri) {
        String number = uri.getEncodedSchemeSpecificPart();
        if (number.startsWith("//")) {
            return Uri.parse("tel:" + number.substring(2));
        }
        return uri;
    }

    public static String getDisplayUrl(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /**
     * The url without its http:// or https:// prefix.
     */
    public static String formatUrl(String url) {
        return url.replaceFirst("^https?://", "");
    }
}
