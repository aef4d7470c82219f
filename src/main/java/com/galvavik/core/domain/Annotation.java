/*
 * Immutable span event holding a timestamp, a required value and an optional endpoint. Equality
 * and hashing use all three fields, while ordering uses only timestamp and value.
 */
package com.galvavik.core.domain;

import com.galvavik.core.utils.Nullable;
import com.galvavik.core.utils.Util;

import java.io.Serializable;

/**
 * A timed event of a span, such as "cs" or "sr". Sorted by timestamp, then value.
 */
public final class Annotation implements Serializable, Comparable<Annotation> {
    private static final long serialVersionUID = 0L;

    public final long timestamp;
    public final String value;
    @Nullable
    public final Endpoint endpoint;

    public Annotation(long timestamp, String value, @Nullable Endpoint endpoint) {
        this.timestamp = timestamp;
        // value is required and fails at once with a NullPointerException naming the field;
        // endpoint may stay null.
        this.value = Util.checkNotNull(value, "value");
        this.endpoint = endpoint;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Annotation) {
            Annotation that = (Annotation) o;
            return timestamp == that.timestamp && value.equals(that.value) && Util.equal(endpoint, that.endpoint);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts from the timestamp's hash, then for each further field multiplies by 1000003 and
        // XORs that field's hash. A null endpoint adds 0, in line with equals, which treats two
        // null endpoints as equal.
        int h = Long.hashCode(timestamp);
        h = h * 1000003 ^ value.hashCode();
        h = h * 1000003 ^ (endpoint == null ? 0 : endpoint.hashCode());
        return h;
    }

    @Override
    public int compareTo(Annotation that) {
        if (this == that) {
            return 0;
        }
        // Endpoint takes no part in the order: two annotations at timestamp 5 with value "cs"
        // compare as 0 even when their endpoints differ.
        int byTimestamp = Long.compare(timestamp, that.timestamp);
        return byTimestamp != 0 ? byTimestamp : value.compareTo(that.value);
    }
}
