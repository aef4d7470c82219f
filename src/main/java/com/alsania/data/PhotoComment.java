/*
 * Builds a photo comment from one JSON object through fromJson, the only place its fields are set;
 * there are no setters. A reply carries the uid and nickname of the user it answers.
 */
package com.alsania.data;

import org.json.JSONObject;

/**
 * A comment under a photo; a reply names the user it answers.
 */
public class PhotoComment {

    private int commentId;
    private int uid;
    private String nickname;
    private String avatar;
    private String content;
    private int replyUid;
    private String replyNickname;
    private long dateline;

    public static PhotoComment fromJson(JSONObject obj) {
        PhotoComment comment = new PhotoComment();
        // The comment id comes from the plain id key.
        comment.commentId = obj.optInt("id");
        comment.uid = obj.optInt("uid");
        comment.nickname = obj.optString("nickname");
        comment.avatar = obj.optString("avatar");
        comment.content = obj.optString("content");
        // A missing reply_uid gives 0 and a missing reply_nickname the empty string, so a plain
        // comment carries no reply data.
        comment.replyUid = obj.optInt("reply_uid");
        comment.replyNickname = obj.optString("reply_nickname");
        comment.dateline = obj.optLong("dateline");
        return comment;
    }

    public int getCommentId() {
        return commentId;
    }

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    /** 0 when the comment answers no one. */
    public int getReplyUid() {
        return replyUid;
    }

    public String getReplyNickname() {
        return replyNickname;
    }

    public long getDateline() {
        return dateline;
    }
}
