package com.alsania.show.bean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * A themed section of the hall: its title and the rooms listed under it. The last section grows
 * as more rooms are loaded.
 */
public class ShowRoomThemeInfo {

    public int theme_id;
    public String themeName;
    public ArrayList<AttentionRoomInfo> roominfolist = new ArrayList<>();

    /** Reads one theme object, its rooms under "roominfolist". */
    public static ShowRoomThemeInfo fromJson(JSONObject obj, HashMap<String, String> contextMap) {
        ShowRoomThemeInfo info = new ShowRoomThemeInfo();
        info.theme_id = obj.optInt("theme_id");
        info.themeName = obj.optString("theme_name");
        ArrayList<AttentionRoomInfo> rooms = AttentionRoomInfo.json2Bean(obj, "roominfolist", contextMap);
        if (rooms != null) {
            info.roominfolist = rooms;
        }
        return info;
    }
}
