/*
 * Owns at most one MediaRecorder and one MediaPlayer, plus a single Timer used by whichever of
 * them started last; starting a recording or a playback cancels the current timer first. A
 * recording goes to cache/audio/<millis>.amr, and stopRecord hands back that path, or null after
 * deleting the file when the recorder failed early. Timer tasks run on the timer's own thread, so
 * under the object lock they check that their timer is still the current one before touching the
 * recorder or player. stopTimer takes the same lock, and every release path calls stopTimer first.
 */
package com.alsania.utils.audio.record;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Records a voice note (AMR) into the cache folder and plays one back. Seconds and volume are
 * reported from a timer thread.
 */
public class AudioPlayer2 {
    /**
     * Error codes passed to RecordCallback.onError: 1 for recording, 2 for playback.
     */
    private static final int ERROR_RECORD = 1;
    private static final int ERROR_PLAY = 2;
    /**
     * Tick of the recording timer: volume is sampled on every tick, and onSecond fires every 1000
     * / 100 = 10 ticks.
     */
    private static final long VOLUME_INTERVAL_MS = 100L;

    /**
     * onSecond counts the seconds of a recording or a playback, starting with 0 at its start.
     */
    public interface RecordCallback {
        void onSecond(int second);

        void onError(int errorCode, String errorMsg);
    }

    public interface RecordFileCallback {
        void onRecordFinished(String path);
    }

    /**
     * Volume level 0 (silence) to 9 (loudest).
     */
    public interface VolumeCallback {
        void onVolumeChanged(float volume);
    }

    /**
     * A playback has run to its end, so the player is ready for the next one.
     */
    public interface PreparedListener {
        void onPrepared();
    }

    private final Context context;
    private MediaRecorder recorder;
    private String recordPath;
    private MediaPlayer player;
    private PreparedListener preparedListener;
    private Timer timer;
    /**
     * The start time and limit are kept so that stopRecord can tell a recorder that stopped itself
     * at its limit from one that failed.
     */
    private long recordStartedAt;
    private int recordMaxMs;

    public AudioPlayer2(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * Records from the microphone for at most maxDurationMs.
     */
    public void startRecord(final RecordCallback callback, int maxDurationMs, final VolumeCallback volumeCallback) {
        // The timer is cancelled before the recorder is released, so no tick reads a released
        // recorder.
        stopTimer();
        releaseRecorder();
        File dir = new File(context.getCacheDir(), "audio");
        dir.mkdirs();
        // The file name is the current time in milliseconds, so recordings started in different
        // milliseconds get distinct files.
        recordPath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordPath);
            recorder.setMaxDuration(maxDurationMs);
            recorder.prepare();
            recorder.start();
            recordStartedAt = SystemClock.elapsedRealtime();
            recordMaxMs = maxDurationMs;
        } catch (Exception e) {
            releaseRecorder();
            // The callback gets the exception's message, which may be null.
            callback.onError(ERROR_RECORD, e.getMessage());
            return;
        }
        final MediaRecorder current = recorder;
        final Timer recordTimer = new Timer("AudioPlayer2");
        timer = recordTimer;
        timer.schedule(new TimerTask() {
            private long ticks;

            @Override
            public void run() {
                // Ticks count from 0: tick 0 reports second 0, tick 10 reports second 1, and tick
                // 25 reports nothing.
                if (ticks % (1000 / VOLUME_INTERVAL_MS) == 0) {
                    callback.onSecond((int) (ticks * VOLUME_INTERVAL_MS / 1000));
                }
                ticks++;
                if (volumeCallback != null) {
                    int amplitude;
                    synchronized (AudioPlayer2.this) {
                        // stopTimer nulls timer under this lock before the recorder is released,
                        // so a tick that lost that race returns here instead of reading a released
                        // recorder.
                        if (timer != recordTimer) {
                            return;
                        }
                        amplitude = current.getMaxAmplitude();
                    }
                    // getMaxAmplitude gives the peak since the last call, in 0..32767, so 16384
                    // maps to 5.0 and the result stays below 10.
                    volumeCallback.onVolumeChanged(amplitude * 10f / 32768f);
                }
            }
        }, 0L, VOLUME_INTERVAL_MS);
    }

    /**
     * Ends the recording; the callback gets the file on the calling thread, or null when the
     * recording failed.
     */
    public void stopRecord(RecordFileCallback callback) {
        stopTimer();
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Either the recorder already stopped itself at its maximum duration, or no audio was captured.
            e.printStackTrace();
            // With maxDurationMs 60000, a stop that throws after 500 ms drops and deletes the file
            // and reports null. One that throws after 60000 ms or more falls through, keeps the
            // file and reports its path.
            if (SystemClock.elapsedRealtime() - recordStartedAt < recordMaxMs) {
                releaseRecorder();
                new File(recordPath).delete();
                callback.onRecordFinished(null);
                return;
            }
        }
        releaseRecorder();
        callback.onRecordFinished(recordPath);
    }

    public void play(final RecordCallback callback, String path) {
        // Ends any current playback and its timer, so only one player and one timer exist at a
        // time.
        stop();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setOnCompletionListener(mp -> {
            // The completion handler releases the player first, so isPlaying is already false when
            // onPrepared runs.
            stop();
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            stop();
            callback.onError(ERROR_PLAY, "playback error " + what + "/" + extra);
            // true marks the error as handled, so the completion handler does not also run.
            return true;
        });
        try {
            mediaPlayer.setDataSource(path);
            // prepare runs synchronously on the calling thread, so start is reached only after the
            // source has loaded.
            mediaPlayer.prepare();
        } catch (Exception e) {
            stop();
            callback.onError(ERROR_PLAY, e.getMessage());
            return;
        }
        mediaPlayer.start();
        final Timer playTimer = new Timer("AudioPlayer2");
        timer = playTimer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                int position;
                synchronized (AudioPlayer2.this) {
                    if (timer != playTimer) {
                        return;
                    }
                    position = mediaPlayer.getCurrentPosition();
                }
                // Reports whole seconds of position, starting with 0 right after start; a paused
                // player keeps repeating the same value.
                callback.onSecond(position / 1000);
            }
        }, 0L, 1000L);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        // Restarts a paused player; after stop the player is null and nothing happens.
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    /**
     * Stops a playback.
     */
    public void stop() {
        stopTimer();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Length of the clip in whole seconds, rounded; 0 when it cannot be read.
     */
    public int getDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Duration metadata is in milliseconds and is rounded half up: 1499 gives 1, and 1500
            // gives 2.
            return millis == null ? 0 : (int) ((Long.parseLong(millis) + 500) / 1000);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
