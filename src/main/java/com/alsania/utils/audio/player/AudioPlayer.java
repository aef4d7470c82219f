/*
 * Keeps one process-wide MediaPlayer for voice clips. play releases any clip still held and tells
 * that clip's listener it stopped, then starts an asynchronous prepare of the new URL. The
 * prepared, completion and error callbacks then drive the listener captured at that moment. The
 * prepared flag gates startProgress, so start is only called on a player that has finished
 * preparing. release clears both the player and the flag, so completion, error, stop and a new
 * play all leave the same idle state.
 */
package com.alsania.utils.audio.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import com.alsania.utils.Utils;

/**
 * The one player of chat voice messages. play prepares the clip and tells the listener when it is
 * ready (onPlayStart); startProgress then runs it. Starting another clip stops the one playing.
 */
public class AudioPlayer {
    private static AudioPlayer instance;

    private MediaPlayer player;
    private AudioPlayListener listener;
    /**
     * Listener captured by the latest play, kept apart from listener so that a later setListener
     * does not receive the stop notice of a clip started earlier.
     */
    private AudioPlayListener active;
    private boolean prepared;

    public interface AudioPlayListener {
        /** The clip is ready; call startProgress to hear it. */
        void onPlayStart();

        void onPlayError(Exception e);

        /** The clip ended or was stopped. */
        void onPlayStop();
    }

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void setListener(AudioPlayListener listener) {
        this.listener = listener;
    }

    public void play(String url, Context context) {
        // Only a clip still held (player non-null) has anyone to notify; after completion or
        // error, release has already nulled player, so no second onPlayStop is sent.
        final AudioPlayListener previous = player != null ? active : null;
        release();
        if (previous != null) {
            previous.onPlayStop();
        }
        final AudioPlayListener current = listener;
        active = current;
        MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (current != null) {
                current.onPlayStart();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            release();
            if (current != null) {
                current.onPlayStop();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            release();
            if (current != null) {
                current.onPlayError(new Exception("playback error " + what + "/" + extra));
            }
            // Returning true marks the error as handled, so MediaPlayer does not follow it with
            // the completion callback.
            return true;
        });
        try {
            mediaPlayer.setDataSource(context, Uri.parse(Utils.formatUrl(url)));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            release();
            if (current != null) {
                current.onPlayError(e);
            }
        }
    }

    /**
     * Runs the prepared clip from its start.
     */
    public void startProgress() {
        // Before onPlayStart this does nothing; the start is not queued for later.
        if (player != null && prepared) {
            player.start();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stop() {
        if (player == null) {
            return;
        }
        release();
        if (listener != null) {
            listener.onPlayStop();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}
