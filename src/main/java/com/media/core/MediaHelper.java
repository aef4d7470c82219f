package com.media.core;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Owns the sound player of the live screen and stops it when the anchor leaves the start page.
 */
public class MediaHelper {

    private final Context context;
    private MediaPlayer player;

    public MediaHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Stops and frees the player if one is playing; a second call does nothing.
     */
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
