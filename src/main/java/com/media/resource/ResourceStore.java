/*
 * A process-wide singleton over the private "user" SharedPreferences, storing whether resources
 * were copied and the app version code they belong to. Double-checked locking on a volatile field
 * creates it once, using the context from the first call. Writes use apply, so they are
 * asynchronous. Reads default to false and 0 when nothing has been saved.
 */
package com.media.resource;

import android.content.Context;
import android.content.SharedPreferences;

public class ResourceStore {

    private static volatile ResourceStore instance;
    private SharedPreferences prefs;

    private ResourceStore(Context context) {
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static ResourceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ResourceStore.class) {
                if (instance == null) {
                    instance = new ResourceStore(context);
                }
            }
        }
        return instance;
    }

    public int getVersionCode(){
        return prefs.getInt("versionCode", 0);
    }

    public void setVersionCode(int versionCode){
        prefs.edit().putInt("versionCode", versionCode).apply();
    }

    public boolean isResourceReady() {
        return prefs.getBoolean("resource", false);
    }

    public void setResourceReady(boolean done) {
        prefs.edit().putBoolean("resource", done).apply();
    }

}
