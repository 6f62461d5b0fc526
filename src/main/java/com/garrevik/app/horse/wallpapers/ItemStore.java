/*
 * Index-keyed storage: reads and writes a StoredItem at an integer position.
 */
package com.garrevik.app.horse.wallpapers;

public interface ItemStore
{
    StoredItem getItem(int index);

    void setItem(int index, StoredItem storedItem);
}
