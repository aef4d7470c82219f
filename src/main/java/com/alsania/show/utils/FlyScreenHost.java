/*
 * Declares the three calls a host implements: show a message in a container with a duration and
 * listener, resize, and dismiss.
 */
package com.alsania.show.utils;

import android.widget.FrameLayout;

import com.alsania.data.fly.FlyMessage;

public interface FlyScreenHost {
    void show(FrameLayout container, FlyMessage message, int flyDuration, FlySlotListener callback);
    void resize(int limit, int bufferIndex);
    void dismiss();
}
