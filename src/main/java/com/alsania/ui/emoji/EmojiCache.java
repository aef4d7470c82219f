/*
 * Holds the emoji code-to-URL maps and a file cache of emoji images under the app cache directory,
 * each file named by the hash of its URL. loadEmojiList fetches a JSON list asynchronously and
 * parseEmojiList refills both maps, which the formatters and preloader read to turn matched codes
 * into URLs. download and saveBitmap write files that loadBitmap, isCached and cachePath find by
 * the same hashed name. The maps are public static and have no locking.
 */
package com.alsania.ui.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.resource.RequestManager;
import com.alsania.resource.ResourceManager;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.FileUtils;
import com.alsania.utils.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmojiCache {
    /**
     * Declared as HashMap but built as LinkedHashMap, so iteration follows the order in which
     * entries were parsed from the JSON.
     */
    public static HashMap<String, String> staticUrls = new LinkedHashMap<>();
    public static HashMap<String, String> urls = new HashMap<>();
    /**
     * Computed once when the class loads, so the application instance must exist by then.
     */
    private static final String cacheDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "emoji";

    public static Bitmap loadBitmap(String url) {
        String fileName = HashUtils.hash(url);
        // decodeFile returns null when the file is absent or cannot be decoded, so an uncached URL
        // gives null.
        return BitmapFactory.decodeFile(cacheDir + File.separator + fileName);
    }

    public static boolean isCached(String url) {
        File file = new File(cachePath(url));
        return file.exists();
    }

    public static String cachePath(String url) {
        return cacheDir + File.separator + HashUtils.hash(url);
    }

    public static void saveBitmap(String url, Bitmap bitmap) {
        File dir = new File(cacheDir);
        if (!dir.exists())
            dir.mkdirs();
        String fileName = HashUtils.hash(url);
        FileOutputStream out = null;
        try {
            File file = new File(cacheDir + File.separator + fileName);
            // An existing file is left as it is, so the first bitmap saved for a URL is kept.
            if (file.exists())
                return;
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void download(String url) {
        if (!isCached(url)) {
            // Blocks the calling thread until the download returns; nothing is written when it
            // yields null.
            InputStream in = RequestManager.syncDownload(url, 5);
            if (in != null) {
                File dir = new File(cacheDir);
                if (!dir.exists())
                    dir.mkdirs();
                FileUtils.writeToFile(in, new File(cachePath(url)));
            }
        }
    }

    public static void loadEmojiList(Context context) {
        RequestParams params = new RequestParams();
        RequestOptions options = new RequestOptions(1);
        String url = ResourceManager.getResourceString("constants", "key", "enmojiJsonUrl", "value");

        HttpRequest2 request = new HttpRequest2(url, params, options, context);
        request.start(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object data) {
                parseEmojiList(data);
            }
        });
    }

    private static void parseEmojiList(Object data) {
        try {
            JSONObject root = (JSONObject) data;
            if (root == null)
                return;
            // Only statuscode 0 is accepted; optInt also gives 0 when the key is absent, so a
            // response without it passes.
            if (root.optInt("statuscode") != 0)
                return;
            JSONObject result = root.optJSONObject("data");
            if (result == null)
                return;

            JSONArray list = result.optJSONArray("emoji_list");
            if (list == null || list.length() <= 0)
                return;
            // Only the first emoji group is used
            for (int i = 0; i < 1; i++) {
                JSONArray emojis = list.optJSONObject(i).optJSONArray("emoji");

                // Both maps are cleared only when the first group has entries, so an empty group
                // keeps the previous lists. Example: {"code":"[a]","static_url":"s","url":"u"}
                // maps [a] to s in staticUrls and to u in urls; an entry with no static_url is
                // skipped entirely, and a repeated code keeps its last entry.
                if (emojis != null && emojis.length() > 0) {
                    staticUrls.clear();
                    urls.clear();
                    for (int j = 0; j < emojis.length(); j++) {
                        JSONObject json = emojis.optJSONObject(j);
                        if (!json.isNull("static_url")) {
                            staticUrls.put(json.optString("code"), json.optString("static_url"));
                            urls.put(json.optString("code"), json.optString("url"));
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
