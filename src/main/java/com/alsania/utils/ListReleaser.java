package com.alsania.utils;

import java.util.List;

public class ListReleaser {

    /**
     * Drops every element so the items can be collected with the screen.
     */
    public static void release(List<?> list) {
        if (list != null) {
            list.clear();
        }
    }
}
