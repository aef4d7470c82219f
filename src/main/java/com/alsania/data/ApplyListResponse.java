/*
 * Extends the base response parsing for the join-application request. After the shared fields are
 * parsed, a successful reply has each object of data.applyList copied field by field into an
 * ArmyApproveAddBean.
 */
package com.alsania.data;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.show.bean.ArmyApproveAddBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pending join applications of an army. Adds "armyapproveadd": the ArmyApproveAddBean list of
 * data "applyList" (empty when absent).
 */
public class ApplyListResponse extends RequestOptions {

    public ApplyListResponse() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> map = super.parseResponseToHashMap();
        // A null map, or a status that is not the Integer 0, is returned without the key, so
        // callers must check the status before reading "armyapproveadd".
        if (map == null || !Integer.valueOf(0).equals(map.get(ApiConfig.statusCodeKey))) {
            return map;
        }
        ArrayList<ArmyApproveAddBean> applies = new ArrayList<>();
        JSONObject data = toJsonObject(mResponse).optJSONObject(DATA_KEY);
        // A missing data object or a missing array both leave the list empty.
        JSONArray array = data == null ? null : data.optJSONArray("applyList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (obj == null) {
                    continue;
                }
                ArmyApproveAddBean bean = new ArmyApproveAddBean();
                bean.setUserUid(obj.optInt("userUid"));
                bean.setUserNickName(obj.optString("userNickName"));
                bean.setAvatar(obj.optString("avatar"));
                bean.setApplyDate(obj.optInt("applyDate"));
                bean.setStatus(obj.optInt("status"));
                bean.setNormallmage(obj.optString("normalImage"));
                applies.add(bean);
            }
        }
        // The key is added even when the list is empty, so every successful reply carries it.
        map.put("armyapproveadd", applies);
        return map;
    }
}
