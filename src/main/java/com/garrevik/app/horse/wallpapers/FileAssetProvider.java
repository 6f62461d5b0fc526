/*
 * Serves files packaged in the app's assets through content URIs. onCreate must run first, since
 * it fills the shared AssetManager that every read uses. A URI's path, minus its leading slash,
 * names the asset. openAssetFile and openTypedAssetFile return its descriptor, and query returns a
 * one-row cursor with its name, size and type. Writes change nothing, and the type is always
 * reported as JPEG.
 */
package com.garrevik.app.horse.wallpapers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    private AssetManager assets;


    private static String unableToOpenFileMessage(Uri uri) {
        // Builds a localized error from a string resource, with the URI as its format argument,
        // through the application singleton.
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }


    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }




    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        return 0;
    }




    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // The same MIME type is returned for every URI, whatever the asset really holds.
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Reads go through the openAssetFile overrides below, which never call this method.
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Dropping the first character turns a path like "/img/a.jpg" into the asset name
        // "img/a.jpg".
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(unableToOpenFileMessage(uri));
        }
        try {
            // AssetManager.openFd only works for assets stored uncompressed in the package, and
            // otherwise throws an IOException.
            return assets.openFd(path);
        } catch (IOException ex) {
            // The signature allows only FileNotFoundException, so any IOException is rethrown as
            // one with the localized message.
            throw new FileNotFoundException(unableToOpenFileMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // The MIME filter and options are ignored, so the same asset lookup as openAssetFile is
        // done.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(unableToOpenFileMessage(uri));
        }
        try {
            return assets.openFd(path);
        } catch (IOException ex) {
            throw new FileNotFoundException(unableToOpenFileMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String path = uri.getPath().substring(1);
        // Stays 0 when the asset cannot be opened, which drops the size column below.
        long length = 0;
        if (path != null) {
            try {
                AssetFileDescriptor afd = assets.openFd(path);
                if (afd != null) {
                    length = afd.getLength();
                    try {
                        // Only the length is needed, so the descriptor is closed at once.
                        afd.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (IOException ignored) {
            }
        }
        // Leave out the size column when the length is zero
        String[] columns = length != 0 ? new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA} : new String[]{OpenableColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor =
                new MatrixCursor(columns);
        // Values must follow the column order chosen above, and both name and data hold the last
        // path segment, such as "a.jpg".
        cursor.addRow(length != 0 ? new Object[]{uri.getLastPathSegment(), length,
                "image/jpeg", uri.getLastPathSegment()} : new Object[]{uri.getLastPathSegment(),
                "image/jpeg", uri.getLastPathSegment()});
        return cursor;
    }


}
