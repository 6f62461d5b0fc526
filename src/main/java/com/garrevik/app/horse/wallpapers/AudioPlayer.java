package com.garrevik.app.horse.wallpapers;

/**
 * Audio playback, as its status broadcasts report it.
 */
public class AudioPlayer {
    public enum AudioPlaybackState {
        Playing, Paused, Stopped
    }
}
