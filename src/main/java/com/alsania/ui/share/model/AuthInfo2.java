/*
 * Holds the result of a platform login: user id, access token, display name, expiry, avatar URL
 * and a platform code. It has plain getters and setters and does no checks.
 */
package com.alsania.ui.share.model;

public class AuthInfo2 {
    private String uid;
    private String accessToken;
    private String userName;
    /**
     * Stored exactly as given; whoever fills it decides the unit.
     */
    private long expiresIn;
    private String avatarUrl;
    /**
     * Numeric platform code, which stays 0 until setPlatform is called.
     */
    private int platform;
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }
}
