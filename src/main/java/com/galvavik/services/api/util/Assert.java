package com.galvavik.services.api.util;

public final class Assert {

    private Assert() {
    }

    /**
     * For arguments handed in by the caller.
     */
    public static void argNotNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * For state that must have been set up before the call.
     */
    public static void stateNotNull(Object object, String message) {
        if (object == null) {
            throw new IllegalStateException(message);
        }
    }
}
