package com.alsania.utils;

/**
 * Answer of a two-button dialog: true for the positive (right) button, false for the negative one.
 */
public interface UserActionListener {
    void userAction(boolean positive);
}
