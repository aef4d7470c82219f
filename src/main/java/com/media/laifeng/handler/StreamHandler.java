package com.media.laifeng.handler;

import android.os.Looper;

/**
 * Brings the push events (camera ready, stream started, errors) to the main thread. While
 * disabled, events are dropped.
 */
public class StreamHandler {

    private static volatile boolean enabled;
    private static PostHandler handler;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void post(Runnable runnable) {
        if (!enabled) {
            return;
        }
        PostHandler target;
        synchronized (StreamHandler.class) {
            if (handler == null) {
                handler = new PostHandler(Looper.getMainLooper());
            }
            target = handler;
        }
        target.post(runnable);
    }
}
