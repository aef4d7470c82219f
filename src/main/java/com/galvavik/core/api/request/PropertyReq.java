/*
 * Request body carrying a property name and its new value. Both are plain strings that stay null
 * until set.
 */
package com.galvavik.core.api.request;

/**
 * Body of a property update on the instance.
 */
public class PropertyReq implements Request {

    private String propertyName;

    /**
     * Held as text whatever the property's type.
     */
    private String value;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
