/*
 * Shapes the data object of five ranking and army task answers into beans and writes them back
 * into the result map that RequestTask built. It parses the raw body again instead of using the
 * map's fields, and acts only when the map's status code is the Integer 0. A JSONException from a
 * bean reader is logged and stops the shaping for that call, so keys written before it stay.
 */
package com.alsania.service;

import com.alsania.data.PKRankingData;
import com.alsania.data.RankResult;
import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.show.bean.ArmyContributionBean;
import com.alsania.show.bean.ArmyListBean;
import com.alsania.show.bean.TeamContributionBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ranking and army task results shaped for their screens (called from TaskParsers): boards
 * (1002 "items", 20107 "pkList"), the army ranking (20020 "armylist") and the army contributions
 * (20021, 20023 "armyContribution").
 */
class RankParsers {

    static void parse(int id, String body, HashMap<Object, Object> result) {
        JSONObject json = RequestOptions.toJsonObject(body);
        // data is null both when the body does not parse and when it has no object under the data
        // key.
        JSONObject data = json == null ? null : json.optJSONObject(RequestOptions.DATA_KEY);
        // an error answer (an army that is gone...) has no list to shape; its screen shows the message
        if (data == null || !Integer.valueOf(0).equals(result.get(ApiConfig.statusCodeKey))) {
            return;
        }
        try {
            switch (id) {
                case 1002:
                    ArrayList<RankResult> items = new ArrayList<>();
                    JSONArray array = data.optJSONArray("items");
                    // The null check sits in the loop condition, so a missing "items" array still
                    // yields an empty list under the key; a row that RankResult.parse turns into
                    // null is dropped.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        RankResult item = RankResult.parse(array.optJSONObject(i));
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    result.put("items", items);
                    break;
                case 20107:
                    ArrayList<PKRankingData> pk = new ArrayList<>();
                    JSONArray rows = data.optJSONArray("pkList");
                    for (int i = 0; rows != null && i < rows.length(); i++) {
                        // Entries of pkList that are not objects are skipped, so the list can be
                        // shorter than the array.
                        if (rows.optJSONObject(i) != null) {
                            pk.add(PKRankingData.fromJson(rows.optJSONObject(i)));
                        }
                    }
                    result.put("pkList", pk);
                    break;
                case 20020:
                    result.put("armylist", ArmyListBean.jsonToBean(data));
                    break;
                // 20021 and 20023 both store under "armyContribution" but as different bean types,
                // so readers must tell them apart by the message's task id.
                case 20021:
                    result.put("armyContribution", TeamContributionBean.jsonToContributionBean(data));
                    break;
                case 20023:
                    result.put("armyContribution", ArmyContributionBean.jsonToContributionBean(data));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
