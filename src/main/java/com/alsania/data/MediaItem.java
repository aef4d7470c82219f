/*
 * Builds one video entry from JSON text with fromJson. A parse error is printed and turns into a
 * null result, so callers must check for null; missing keys give 0 or the empty string.
 */
package com.alsania.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video of a user's page: its file, cover image and length in seconds.
 */
public class MediaItem implements Serializable {

    /**
     * Kept at 1 so serialized entries stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int mediaId;
    private String url;
    private String coverUrl;
    private int duration;
    private long dateline;

    /** Returns null when the text is not a JSON object. */
    public static MediaItem fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            MediaItem item = new MediaItem();
            // The id comes from the mid key.
            item.mediaId = obj.optInt("mid");
            item.url = obj.optString("url");
            item.coverUrl = obj.optString("cover_url");
            // duration is whole seconds as an int; dateline is read as a long.
            item.duration = obj.optInt("duration");
            item.dateline = obj.optLong("dateline");
            return item;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getUrl() {
        return url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getDuration() {
        return duration;
    }

    public long getDateline() {
        return dateline;
    }
}
