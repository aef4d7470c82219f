/*
 * Reads one page of the army list. After the base class builds the map, a success status (the
 * Integer 0) adds a TeamGroupBean list built field by field from the data array.
 */
package com.alsania.data;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.show.bean.TeamGroupBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the army list (getarmygrouplist.do). Adds "armyGroupList": a TeamGroupBean list.
 */
public class TeamGroupListResponse extends RequestOptions {

    public TeamGroupListResponse() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> map = super.parseResponseToHashMap();
        if (map == null || !Integer.valueOf(0).equals(map.get(ApiConfig.statusCodeKey))) {
            return map;
        }
        // The list is created before any checks and is always put on success. A reply without data
        // or without the array yields an empty list rather than no entry.
        ArrayList<TeamGroupBean> groups = new ArrayList<>();
        JSONObject data = toJsonObject(mResponse).optJSONObject(DATA_KEY);
        JSONArray array = data == null ? null : data.optJSONArray("armyGroupList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Array entries that are not JSON objects are skipped, so the list can be shorter
                // than the array.
                if (obj == null) {
                    continue;
                }
                // Each JSON key is copied through the bean's matching setter; a missing key gives
                // 0 or empty text.
                TeamGroupBean bean = new TeamGroupBean();
                bean.setId(obj.optInt("id"));
                bean.setShowId(obj.optInt("showId"));
                bean.setArmyName(obj.optString("armyName"));
                bean.setArmyIconUrl(obj.optString("armyIconUrl"));
                bean.setNickName(obj.optString("nickName"));
                bean.setTotalMember(obj.optInt("totalMember"));
                bean.setContainPerson(obj.optInt("containPerson"));
                bean.setApplystatus(obj.optInt("applystatus"));
                bean.setAppLevelBgImage(obj.optString("appLevelBgImage"));
                bean.setLevelNumShow(obj.optInt("levelNumShow"));
                bean.setArmyLevel(obj.optInt("armyLevel"));
                bean.setBadgeUrl(obj.optString("badgeUrl"));
                groups.add(bean);
            }
        }
        map.put("armyGroupList", groups);
        return map;
    }
}
