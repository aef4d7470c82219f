/*
 * Service identity compared by name alone. A null name is stored as "", so equals and hashCode
 * never meet null, and Endpoint(null) equals Endpoint("").
 */
package com.galvavik.core.domain;

import java.io.Serializable;

/**
 * The service an annotation was recorded in.
 */
public final class Endpoint implements Serializable {
    private static final long serialVersionUID = 0L;

    public final String serviceName;

    public Endpoint(String serviceName) {
        this.serviceName = serviceName == null ? "" : serviceName;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof Endpoint && serviceName.equals(((Endpoint) o).serviceName));
    }

    @Override
    public int hashCode() {
        return serviceName.hashCode();
    }
}
