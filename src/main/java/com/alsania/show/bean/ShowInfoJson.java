/*
 * Turns a chat message into a JSON string, adding the sender name and the follow relation supplied
 * by the caller.
 */
package com.alsania.show.bean;

import com.alsania.data.ChatMessage;

import org.json.JSONObject;

public class ShowInfoJson {


    /**
     * Returns an empty string if any step throws, e.g. when cm is null, so callers must check for
     * "" rather than null.
     */
    public static String messageToJson(ChatMessage cm, String name, int isFollow) {
        String jsonString = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("message", cm.getMessage());
            obj.put("type", cm.getType());
            obj.put("to", cm.getTo());
            // Fixed coordinates are written for every message, and nothing is read from cm for
            // them.
            obj.put("latitude", 33.0);
            obj.put("longitude", 33.0);
            obj.put("name", name);
            obj.put("avatar", cm.getAvatar());
            obj.put("url", cm.getUrl());
            obj.put("relaton", isFollow);//-1:表示没获取,0
            obj.put("dateline", cm.getDateline());
            obj.put("gender", cm.getGender());
            obj.put("duration", cm.getDuration());
            obj.put("thumburl", cm.getThumbUrl());
            obj.put("giftnote", cm.getGiftNote());
            // The sequence number is written under the key "_seq".
            obj.put("_seq", cm.getSeq());
            jsonString = obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

}
