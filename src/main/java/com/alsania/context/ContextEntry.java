/*
 * Holds one frame of the ContextManager stack: the screen name the frame belongs to and the string
 * parameters recorded for that screen.
 */
package com.alsania.context;

import java.util.HashMap;

public class ContextEntry {

    private String screenName;
    private HashMap<String, String> params;

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
