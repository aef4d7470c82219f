package com.alsania.service;

import com.alsania.data.Ticket;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The task results of the room's more panel and PK treasure shaped for their screens (called from
 * TaskParsers): the game tickets (20116) and the bag of action 33 (20004).
 */
class RoomExtrasParsers {

    static void parse(int id, HashMap<Object, Object> result) {
        switch (id) {
            case 20116:
                if (result.get("ticket") instanceof JSONArray) {
                    JSONArray array = (JSONArray) result.get("ticket");
                    ArrayList<Ticket> tickets = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        if (array.optJSONObject(i) != null) {
                            tickets.add(Ticket.fromJson(array.optJSONObject(i)));
                        }
                    }
                    result.put("ticket", tickets);
                }
                break;
            case 20004:
                // action 33: "gift_list" as tab name to gifts, as the gift panel reads it
                if (Integer.valueOf(33).equals(result.get("action")) && result.get("gift_list") instanceof JSONArray) {
                    result.put("gift_list", RoomParsers.giftTabs((JSONArray) result.get("gift_list")));
                }
                break;
            default:
                break;
        }
    }
}
