/*
 * One PK ranking row; fromJson fills the public fields, and callers may read or overwrite them
 * directly.
 */
package com.alsania.data;

import org.json.JSONObject;

/**
 * A row of the PK ranking board.
 */
public class PKRankingData {

    public int uid;
    public String nickname;
    public String avatar;
    /** Level badge image. */
    public String mediaUrl;
    public long contribution;
    /** 1 while live. */
    public int liveStatus;

    public static PKRankingData fromJson(JSONObject obj) {
        PKRankingData data = new PKRankingData();
        data.uid = obj.optInt("uid");
        data.nickname = obj.optString("nickname");
        data.avatar = obj.optString("avatar");
        // The badge image comes from media_url.
        data.mediaUrl = obj.optString("media_url");
        // Read as a long so large totals fit.
        data.contribution = obj.optLong("contribution");
        data.liveStatus = obj.optInt("live_status");
        return data;
    }
}
