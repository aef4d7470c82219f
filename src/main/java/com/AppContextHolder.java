package com;

import android.content.Context;

/**
 * Holds the application context for code outside the app's own packages, and the mic-link
 * config read at start.
 */
public class AppContextHolder {
    private static final AppContextHolder instance = new AppContextHolder();

    private Context context;
    private long micLinkAppId;
    private byte[] micLinkAppKey;

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setMicLinkConfig(long appId, byte[] appKey) {
        this.micLinkAppId = appId;
        this.micLinkAppKey = appKey;
    }
}
