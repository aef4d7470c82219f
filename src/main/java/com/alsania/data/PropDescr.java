/*
 * Immutable value for one VIP privilege: the constructor sets its three texts once and the getters
 * only return them.
 */
package com.alsania.data;

import java.io.Serializable;

/**
 * A VIP privilege: its icon, description and name.
 */
public class PropDescr implements Serializable {

    /**
     * A fixed version id keeps serialized copies readable while the field set stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String image;
    private final String descr;
    private final String name;

    public PropDescr(String image, String descr, String name) {
        this.image = image;
        this.descr = descr;
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public String getDescr() {
        return descr;
    }

    public String getName() {
        return name;
    }
}
