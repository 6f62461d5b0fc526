package com.garrevik.app.horse.wallpapers;

/**
 * Told which index item the user picked.
 */
public interface IndexListener {
    void onSelected(int position);
}
