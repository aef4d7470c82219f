package com.alsania.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One photo of a user's album, optionally with a voice note. A photo id of -100 marks the "add"
 * cell of the album grid. The avatar fields carry an avatar shown full screen.
 */
public class AlbumPhoto implements Serializable {

    private static final long serialVersionUID = 1L;

    private int photoId;
    private String url;
    private String smallUrl;
    private String voiceUrl;
    private int voiceDuration;
    private int praiseNum;
    private int commentCount;
    /** 1 when the viewer has praised the photo. */
    private int praised;
    /** Review note shown when the photo is tapped, e.g. while it is being checked. */
    private String tip;
    private long dateline;
    private String avatarUrl;
    private String plusAvatarUrl;

    /** Returns null when the text is not a JSON object. */
    public static AlbumPhoto fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            AlbumPhoto photo = new AlbumPhoto();
            photo.photoId = obj.optInt("pid");
            photo.url = obj.optString("url");
            photo.smallUrl = obj.optString("small_url");
            photo.voiceUrl = obj.optString("voice_url");
            photo.voiceDuration = obj.optInt("voice_duration");
            photo.praiseNum = obj.optInt("praise_count");
            photo.commentCount = obj.optInt("comment_count");
            photo.praised = obj.optInt("praised");
            photo.tip = obj.optString("tip");
            photo.dateline = obj.optLong("dateline");
            return photo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getPhotoId() {
        return photoId;
    }

    public int getPid() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getUrl() {
        return url;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public int getVoiceDuration() {
        return voiceDuration;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getPraised() {
        return praised;
    }

    public void setPraised(int praised) {
        this.praised = praised;
    }

    public String getTip() {
        return tip;
    }

    public long getDateline() {
        return dateline;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getPlusAvatarUrl() {
        return plusAvatarUrl;
    }

    public void setPlusAvatarUrl(String plusAvatarUrl) {
        this.plusAvatarUrl = plusAvatarUrl;
    }
}
