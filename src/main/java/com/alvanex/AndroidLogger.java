package com.alvanex;

import android.util.Log;

/**
 * Adapts AppLogger to android.util.Log, tagged with the class name.
 */
public class AndroidLogger extends AppLogger {

    private final String tag;

    public AndroidLogger(String tag) {
        this.tag = tag;
    }

    @Override
    public void debug(String s) {
        Log.d(tag, s);
    }

    @Override
    public void error(String s) {
        Log.e(tag, s);
    }
}
