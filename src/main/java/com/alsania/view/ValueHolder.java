/*
 * Holds one public, mutable string value for callers to share.
 */
package com.alsania.view;

public class ValueHolder {
    public String value;
}
