package com.galvavik.core.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Increasing ids, seeded from the clock so ids of separate runs do not repeat.
 */
public class SeqGenerator {

    private final AtomicLong seq = new AtomicLong(System.currentTimeMillis() * 1000);

    public long nextId() {
        return seq.incrementAndGet();
    }
}
