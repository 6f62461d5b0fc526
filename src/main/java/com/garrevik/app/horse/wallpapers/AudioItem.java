/*
 * Parcelable with no fields: writeToParcel writes nothing and CREATOR builds a fresh empty
 * AudioItem, so an item that crosses a parcel carries no data.
 */
package com.garrevik.app.horse.wallpapers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio item, handed on in the audio service's broadcasts.
 */
public class AudioItem implements Parcelable {
    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
