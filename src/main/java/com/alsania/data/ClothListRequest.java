/*
 * Parses the outfit list response into ClothInfoBean objects. The inherited publicParse fills the
 * map with its own entries and returns the JSON object whose entities array is read; when it
 * returns null, the map is returned as publicParse left it.
 */
package com.alsania.data;

import com.alsania.request.RequestOptions;
import com.alsania.show.bean.ClothInfoBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 装扮列表
 */
public class ClothListRequest extends RequestOptions{
    public ClothListRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> resultMap = null;
        if (mResponse != null) {
            resultMap = parseClothList(mResponse);
        }
        return resultMap;
    }

    public HashMap<Object, Object> parseClothList(String jsonStr) {
        HashMap<Object, Object> map = new HashMap<>();
        JSONObject resJson = publicParse(map, jsonStr);
        if (resJson!=null) {
            // Each entity becomes one ClothInfoBean whose fields are read through opt getters, so
            // they are 0 or empty when absent. The list is stored under entities only when the
            // array is non-empty, so an empty array adds nothing.
            JSONArray array = resJson.optJSONArray("entities");
            if(array!=null && array.length()>0){
                ArrayList<ClothInfoBean> result = new ArrayList<>();
                for(int i = 0;i < array.length();i++){
                    JSONObject object = array.optJSONObject(i);
                    ClothInfoBean clothInfoBean = new ClothInfoBean();
                    clothInfoBean.setUid(object.optInt("uid"));
                    clothInfoBean.setAdminPropId(object.optInt("adminPropId"));
                    clothInfoBean.setName(object.optString("name"));
                    clothInfoBean.setIcon(object.optString("icon"));
                    clothInfoBean.setDeadline(object.optInt("deadline"));
                    clothInfoBean.setUseLevel(object.optInt("useLevel"));
                    clothInfoBean.setStatus(object.optInt("status"));
                    result.add(clothInfoBean);
                }
                map.put("entities",result);
            }
        }
        return map;
    }
}
