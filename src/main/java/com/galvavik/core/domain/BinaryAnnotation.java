/*
 * Immutable key/value tag with an optional endpoint. Equality and hashing use key, value and
 * endpoint, while ordering uses only key and value.
 */
package com.galvavik.core.domain;

import com.galvavik.core.utils.Nullable;
import com.galvavik.core.utils.Util;

import java.io.Serializable;

/**
 * A key/value tag of a span. Sorted by key, then value.
 */
public final class BinaryAnnotation implements Serializable, Comparable<BinaryAnnotation> {
    private static final long serialVersionUID = 0L;

    public final String key;
    public final String value;
    @Nullable
    public final Endpoint endpoint;

    public BinaryAnnotation(String key, String value, @Nullable Endpoint endpoint) {
        // Both key and value are required; a null throws a NullPointerException carrying the field
        // name, so equals, hashCode and compareTo can dereference them freely.
        this.key = Util.checkNotNull(key, "key");
        this.value = Util.checkNotNull(value, "value");
        this.endpoint = endpoint;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof BinaryAnnotation) {
            BinaryAnnotation that = (BinaryAnnotation) o;
            return key.equals(that.key) && value.equals(that.value) && Util.equal(endpoint, that.endpoint);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same scheme as Annotation: multiply by 1000003 and XOR the next field's hash, with a
        // null endpoint counting as 0.
        int h = key.hashCode();
        h = h * 1000003 ^ value.hashCode();
        h = h * 1000003 ^ (endpoint == null ? 0 : endpoint.hashCode());
        return h;
    }

    @Override
    public int compareTo(BinaryAnnotation that) {
        if (this == that) {
            return 0;
        }
        // Endpoint is ignored here: tags with key "a" sort before key "b" whatever their values or
        // endpoints.
        int byKey = key.compareTo(that.key);
        return byKey != 0 ? byKey : value.compareTo(that.value);
    }
}
