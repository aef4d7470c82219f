/*
 * Extends the base request parser: after a status-0 answer it reads both medal arrays from data,
 * turns each object into a medal through its fromJson, and keeps or drops it by the role passed to
 * the constructor. role is final, so one instance filters every response the same way.
 */
package com.alsania.data;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.show.bean.AnchorMedal;
import com.alsania.show.bean.UserMedal;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's medal walls. Adds "medal_user" (UserMedal list) and "medal_anchor" (AnchorMedal
 * list); role 1 (one's own page) keeps every medal, any other role only the owned ones
 * (status 1). The level and max-show values stay as data gives them.
 */
public class MedalResponse extends RequestOptions {

    private final int role;

    public MedalResponse(int role) {
        super(2);
        this.role = role;
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> map = super.parseResponseToHashMap();
        // Errors return the base map untouched.
        if (map == null || !Integer.valueOf(0).equals(map.get(ApiConfig.statusCodeKey))) {
            return map;
        }
        JSONObject data = toJsonObject(mResponse).optJSONObject(DATA_KEY);
        // With no data object the map comes back without either medal key, so callers must allow
        // for their absence.
        if (data == null) {
            return map;
        }
        ArrayList<UserMedal> userMedals = new ArrayList<>();
        JSONArray array = data.optJSONArray("medal_user");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    UserMedal medal = UserMedal.fromJson(obj);
                    // Role 1 keeps each medal; any other role drops every status other than 1, so
                    // statuses [1, 0, 1] leave two medals.
                    if (role == 1 || medal.getStatus() == 1) {
                        userMedals.add(medal);
                    }
                }
            }
        }
        ArrayList<AnchorMedal> anchorMedals = new ArrayList<>();
        // array is reused for the anchor list, which gets the same skipping of non-objects and the
        // same role filter.
        array = data.optJSONArray("medal_anchor");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    AnchorMedal medal = AnchorMedal.fromJson(obj);
                    if (role == 1 || medal.getStatus() == 1) {
                        anchorMedals.add(medal);
                    }
                }
            }
        }
        // Both keys are set even when a list is empty.
        map.put("medal_user", userMedals);
        map.put("medal_anchor", anchorMedals);
        return map;
    }
}
