/*
 * Holds static audio state that every subclass shares, with no per-instance copy. The nested
 * receiver handles broadcasts whose action matches its check and reads their status extra as a
 * playback state. On Paused while audioPending is set, it stores the intent's parcelable extra as
 * currentAudioItem and clears the pending flag. Every other state is ignored.
 */
package com.garrevik.app.horse.wallpapers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class InterstitialHelperBase {
    // Audio
    static AudioServiceReceiver audioServiceReceiver;
    static LocalBroadcastManager localBroadcastManager;
    static AudioItem currentAudioItem;
    static boolean audioPending;

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                String status = intent.getStringExtra("");
                switch (AudioPlayer.AudioPlaybackState.valueOf(status)) {
                    case Paused:
                        if (audioPending) {
                            currentAudioItem = intent.getParcelableExtra("");
                            audioPending = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
