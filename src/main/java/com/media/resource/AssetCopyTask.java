/*
 * Copies one named asset folder into the app's external files "assets" directory on a background
 * thread, removing any earlier copy first. It reports the start and the result to a listener. The
 * listener is held weakly, so once it has been collected each step quietly does nothing and the
 * copy yields false. onPreExecute calls onCopyStart on the main thread, then doInBackground
 * copies, then onPostExecute passes the result to onCopyDone.
 */
package com.media.resource;

import android.content.Context;
import android.os.AsyncTask;

import com.util.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class AssetCopyTask extends AsyncTask<String,Integer, Boolean> {

    public interface AssetCopyListener {
        void onCopyStart();
        void onCopyDone(boolean success);
        Context getContext();
    }

    private WeakReference<AssetCopyListener> activityRef;

    public AssetCopyTask(AssetCopyListener listener) {
        activityRef = new WeakReference<>(listener);
    }

    @Override
    protected Boolean doInBackground(String... s) {
        return copyAssets(s);
    }

    protected Boolean copyAssets(String... s) {
        AssetCopyListener activity = activityRef.get();
        if (activity == null) {
            return false;
        }
        // Only the first argument is used; executing with no arguments throws here.
        String name = s[0];
        File dir = activity.getContext().getExternalFilesDir("assets");
        File des = new File(dir, name);
        // The old copy is deleted first so files from an earlier run do not remain beside the new
        // ones.
        FileUtils.deleteFile(des);
        try {
            FileUtils.copyAssets(activity.getContext().getAssets(), name, dir.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPreExecute() {
        AssetCopyListener activity = activityRef.get();
        if (activity == null) {
            return;
        }
        activity.onCopyStart();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        notifyResult(aBoolean);
    }

    protected void notifyResult(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        AssetCopyListener activity = activityRef.get();
        if (activity == null) {
            return;
        }
        activity.onCopyDone(aBoolean);
    }

}
