package com.media.video.effect.filter;

/**
 * Switches the mixing of the linked anchor's video into the camera picture on and off. The state
 * is read on the GL thread each frame.
 */
public class EffectFilter {

    public static final int STATE_STOPPED = 0;
    public static final int STATE_STARTED = 1;

    private volatile int state = STATE_STOPPED;

    public void start() {
        state = STATE_STARTED;
    }

    public void stop() {
        state = STATE_STOPPED;
    }

    public int getState() {
        return state;
    }
}
