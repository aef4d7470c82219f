package com.media.effect.common.trace;

import android.os.Trace;

/**
 * Marks effect work in systrace. Sections nest, so each begin needs the matching end on the same
 * thread.
 */
public class EffectTrace {

    public static void begin(String name) {
        Trace.beginSection(name);
    }

    public static void end(String name) {
        Trace.endSection();
    }
}
