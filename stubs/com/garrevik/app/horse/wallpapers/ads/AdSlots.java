package com.garrevik.app.horse.wallpapers.ads;

/**
 * Stand-in for the ad service's slots, which are not rebuilt here.
 */
public enum AdSlots {
    CONTENT
}
