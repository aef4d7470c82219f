package com.alsania.utils;

import com.alsania.data.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the body of an outgoing private message: a JSON object with the message's fields and the
 * sender's details.
 */
public class MessageFormatter {

    /**
     * Body for the customer-service chat, with the sender's gender and level.
     */
    public static String format(ChatMessage message, int gender, int level) {
        JSONObject body = base(message);
        try {
            body.put("gender", gender);
            body.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    /**
     * Body for a chat between users, with the sender's nickname and role.
     */
    public static String format(ChatMessage message, String nickname, int role) {
        JSONObject body = base(message);
        try {
            body.put("nickname", nickname);
            body.put("role", role);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    public static String formatHead(ChatMessage message, String nickname, int role) {
        return format(message, nickname, role);
    }

    private static JSONObject base(ChatMessage message) {
        JSONObject body = new JSONObject();
        try {
            body.put("msgid", message.getId());
            body.put("type", message.getType());
            body.put("content", message.getContent());
            body.put("image", message.getImageUrl());
            body.put("thumb", message.getThumbnailUrl());
            body.put("duration", message.getDuration());
            body.put("extra", message.getExtra());
            body.put("time", message.getTime());
            // The sender's name and picture, for the addressee's conversation list.
            body.put("nickname", message.getNickname());
            body.put("avatar", message.getAvatar());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
