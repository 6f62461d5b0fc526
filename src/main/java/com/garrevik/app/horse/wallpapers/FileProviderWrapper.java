/*
 * Inherits all FileProvider behaviour unchanged under its own class name.
 */
package com.garrevik.app.horse.wallpapers;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
