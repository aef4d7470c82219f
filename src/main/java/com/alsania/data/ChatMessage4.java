/*
 * Turns one chat message, given as a JSON string, into an object. The object carries text, image
 * and voice details, sender and receiver ids, two times, a family id and a location, all exposed
 * through getters and setters. parse is the only code here that fills an instance from outside
 * data; callers then read the fields.
 */
package com.alsania.data;

import org.json.JSONObject;

/**
 * 聊天信息
 * <p/>
 */
public class ChatMessage4 {
    private String thumbUrl;// 图片缩略图；
    private String url;// 图片地址；
    private String avatar;// 用户头像
    private String username;// 用户昵称
    private String message;// 用户的消息；
    private int duration;// 语音长度；
    private int type;// 类型
    private String seq;// 序列号
    /**
     * Read from the "state" key as a plain integer; the class attaches no meaning to its values.
     */
    private int state;
    private long dateline;// 用户时间
    private long sysdateline;// 系统时间
    private int uid;// 发送者用户Id
    private int loginUserId;// 接收者的用户id（当前登录者ID）
    private int familyId;
    private double latitude;
    private double longitude;
    /**
     * Kept as the string found under "isOfficial", not as a boolean, so any check on it compares
     * text.
     */
    private String isOfficial;

    public void setIsOfficial(String isOfficial) {
        this.isOfficial = isOfficial;
    }

    /**
     * Always returns a non-null message. A null or empty input yields an object with every field
     * at its default: 0, 0.0 or null.
     */
    public static ChatMessage4 parse(String jsonItem) {
        ChatMessage4 chatMsg = new ChatMessage4();

        if (jsonItem != null && !jsonItem.equals("")) {

            // Any exception, such as malformed JSON, is caught and printed, and the object is
            // still returned with defaults. A failed parse therefore looks the same as an empty
            // message to the caller.
            try {
                JSONObject jobj = new JSONObject(jsonItem);
                // Keys are lower case except "_seq" and "isOfficial". A missing key gives an empty
                // string for text fields and 0 for numbers, so after a successful parse the string
                // fields hold text rather than null.
                chatMsg.setUsername(jobj.optString("username"));
                chatMsg.setUrl(jobj.optString("url"));
                chatMsg.setUid(jobj.optInt("uid"));
                chatMsg.setType(jobj.optInt("type"));
                chatMsg.setState(jobj.optInt("state"));
                chatMsg.setDateline(jobj.optLong("dateline"));
                chatMsg.setLoginUserId(jobj.optInt("loginuserid"));
                chatMsg.setThumbUrl(jobj.optString("thumburl"));
                chatMsg.setFamilyId(jobj.optInt("familyid"));
                chatMsg.setAvatar(jobj.optString("avatar"));
                chatMsg.setMessage(jobj.optString("message"));
                chatMsg.setDuration(jobj.optInt("duration"));
                chatMsg.setSeq(jobj.optString("_seq"));
                // Coordinates default to 0 when absent, so a message without a location reports 0,
                // 0 rather than a missing value.
                chatMsg.setLongitude(jobj.optDouble("longitude", 0));
                chatMsg.setLatitude(jobj.optDouble("latitude", 0));
                // Both times are read with optLong, so values beyond the int range fit. Their unit
                // is kept as sent, with no conversion.
                chatMsg.setSysdateline(jobj.optLong("sysdateline"));
                chatMsg.setIsOfficial(jobj.optString("isOfficial"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return chatMsg;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(int loginUserId) {
        this.loginUserId = loginUserId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getFamilyId() {
        return familyId;
    }

    public void setFamilyId(int familyId) {
        this.familyId = familyId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getSysdateline() {
        return sysdateline;
    }

    public void setSysdateline(long sysdateline) {
        this.sysdateline = sysdateline;
    }
}
