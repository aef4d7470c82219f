/*
 * Holds the push settings of a room and fills them from the server's JSON quality string.
 * setQuality reads each field with the value held now as its fallback, so a missing, null or
 * non-numeric field leaves that value as it was. The getters then hand the values to whoever sets
 * up the camera and the stream.
 */
package com.media.laifeng;

import android.text.TextUtils;
import android.util.Log;

import com.zego.zegoliveroom.constants.ZegoAvConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push quality of a room, from the server's quality setting. The setting is a JSON object; each
 * field is optional and missing ones keep the defaults:
 * {"fps":15,"audioBitrate":48000,"audioChannels":1,"keyFrameInterval":2,"width":1280,"height":720,
 * "default":{"preset":3,"bitrate":1200000},"main":{...},"secondary":{...}}.
 * A preset is a ZegoAvConfig level (0 very low .. 5 super high); bitrates are in bit/s.
 */
public class StreamConfigProvider {

    private static final String TAG = "StreamConfigProvider";

    /**
     * Starting values, used until a quality setting replaces them.
     */
    private int fps = 15;
    private int audioBitrate = 48000;
    private int audioChannels = 1;
    private int keyFrameInterval = 2;
    private int videoWidth = 1280;
    private int videoHeight = 720;
    /**
     * Each of the three levels has a ZegoAvConfig preset and its own bitrate in bit/s.
     */
    private int defaultPreset = ZegoAvConfig.Level.High;
    private int defaultBitrate = 1200000;
    private int mainPreset = ZegoAvConfig.Level.Generic;
    private int mainBitrate = 800000;
    private int secondaryPreset = ZegoAvConfig.Level.High;
    private int secondaryBitrate = 1000000;

    /**
     * An empty or unreadable setting keeps every default.
     */
    public void setQuality(String quality) {
        // Null or empty text leaves every value as it is.
        if (TextUtils.isEmpty(quality)) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(quality);
        } catch (JSONException e) {
            Log.w(TAG, "quality setting is not JSON: " + quality);
            return;
        }
        // Since the current value is the fallback, a second call layers on the first: after
        // {"fps":20} and then {"width":960}, fps stays 20 instead of going back to 15.
        fps = json.optInt("fps", fps);
        audioBitrate = json.optInt("audioBitrate", audioBitrate);
        audioChannels = json.optInt("audioChannels", audioChannels);
        keyFrameInterval = json.optInt("keyFrameInterval", keyFrameInterval);
        videoWidth = json.optInt("width", videoWidth);
        videoHeight = json.optInt("height", videoHeight);
        // A level that is missing or not an object keeps both its preset and its bitrate.
        JSONObject level = json.optJSONObject("default");
        if (level != null) {
            defaultPreset = level.optInt("preset", defaultPreset);
            defaultBitrate = level.optInt("bitrate", defaultBitrate);
        }
        level = json.optJSONObject("main");
        if (level != null) {
            mainPreset = level.optInt("preset", mainPreset);
            mainBitrate = level.optInt("bitrate", mainBitrate);
        }
        level = json.optJSONObject("secondary");
        if (level != null) {
            secondaryPreset = level.optInt("preset", secondaryPreset);
            secondaryBitrate = level.optInt("bitrate", secondaryBitrate);
        }
    }

    public int getFps() {
        return fps;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public int getKeyFrameInterval() {
        return keyFrameInterval;
    }

    /**
     * Camera preview size asked for, in sensor orientation (e.g. 1280x720).
     */
    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getDefaultPreset() {
        return defaultPreset;
    }

    public int getDefaultBitrate() {
        return defaultBitrate;
    }

    public int getMainPreset() {
        return mainPreset;
    }

    public int getMainBitrate() {
        return mainBitrate;
    }

    public int getSecondaryPreset() {
        return secondaryPreset;
    }

    public int getSecondaryBitrate() {
        return secondaryBitrate;
    }
}
