/*
 * Static helpers used by the domain classes for null checks, null-tolerant equality and sorted
 * copies.
 */
package com.galvavik.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class Util {

    private Util() {
    }

    /**
     * Returns the reference, so a constructor can check and assign in one expression.
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /**
     * Two nulls are equal; a null and a non-null are not.
     */
    public static boolean equal(@Nullable Object a, @Nullable Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A sorted, modifiable copy; null gives an empty list.
     */
    public static <T extends Comparable<? super T>> List<T> sortedList(@Nullable Collection<T> in) {
        List<T> result = in == null ? new ArrayList<T>() : new ArrayList<T>(in);
        Collections.sort(result);
        return result;
    }
}
