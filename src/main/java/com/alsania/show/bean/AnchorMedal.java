package com.alsania.show.bean;

import org.json.JSONObject;

/**
 * A medal of the anchor ("fox") medal wall; same fields as a user medal.
 */
public class AnchorMedal extends UserMedal {

    private static final long serialVersionUID = 1L;

    public static AnchorMedal fromJson(JSONObject obj) {
        AnchorMedal medal = new AnchorMedal();
        medal.read(obj);
        return medal;
    }
}
