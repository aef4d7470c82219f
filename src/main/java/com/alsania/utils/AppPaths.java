package com.alsania.utils;

import android.os.Handler;
import android.os.Looper;

import com.alsania.resource.RequestManager;
import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Download folders for room resources, and the loader that fetches one animation resource into
 * them before it is played.
 */
public class AppPaths {
    /**
     * Resources cached under the hash of their URL (FileCache.getFileForUrl).
     */
    public static final String DOWNLOAD_DIR = ShowSelfApp.getInstance().getFilesDir().getAbsolutePath()
            + File.separator + "coco.gmLayer.download";
    /**
     * The same folder, as cleared by PreLoadManager.clearDownloads.
     */
    public static final String RESOURCE_DIR = DOWNLOAD_DIR;

    public interface Callback {
        /**
         * Runs on the main thread. result is null when the resource could not be fetched.
         */
        void onLoaded(JSONObject result, int times);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    private final Callback callback;
    private final int playCount;
    private final String business;
    private final int roomId;
    private final HashMap<String, String> params;

    public AppPaths(String url, Callback callback, int playCount, String business, int roomId, HashMap<String, String> params) {
        this.url = url;
        this.callback = callback;
        this.playCount = playCount;
        this.business = business;
        this.roomId = roomId;
        this.params = params;
    }

    /**
     * Uses the cached file when present (a preload may have fetched it), else downloads it, then
     * reports the animation as {"roomid", "url", "path", "business", ...params}.
     */
    public void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = fetch();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(result, playCount);
                    }
                });
            }
        }, "AppPaths").start();
    }

    private JSONObject fetch() {
        File file = new File(DOWNLOAD_DIR + File.separator + HashUtils.hash(url));
        if (!file.exists() || file.length() == 0) {
            File dir = new File(DOWNLOAD_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = RequestManager.syncDownload(url, 10);
            if (in == null || !FileUtils.writeToFile(in, file)) {
                return null;
            }
        }
        try {
            JSONObject result = new JSONObject();
            if (params != null) {
                // The caller's map may hold numbers as well as strings.
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
                    result.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            result.put("roomid", roomId);
            result.put("url", url);
            result.put("path", file.getAbsolutePath());
            result.put("business", business);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
