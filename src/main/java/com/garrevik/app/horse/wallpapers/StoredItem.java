package com.garrevik.app.horse.wallpapers;

/**
 * A value kept in an ItemStore.
 */
public interface StoredItem {
}
