/*
 * Rewrites the store and recharge fields of a task's result map in place, per task id, replacing
 * JSON arrays with bean lists. Its list helper returns an empty list for an absent field, so
 * 200025, 10008, 10075 and the persons of 10086 always leave their keys holding lists, while 20014
 * only touches keys already present. Several readers receive the object's string form because
 * their bean parsers take text.
 */
package com.alsania.service;

import com.alsania.data.ProductItem;
import com.alsania.data.PropItem;
import com.alsania.data.PropPerson;
import com.alsania.data.RechargeProduct;
import com.alsania.data.VipInfo;
import com.alsania.show.bean.GiftNotice;
import com.alsania.show.bean.ShowGiftPack;
import com.alsania.show.bean.StorePropBean;
import com.alsania.show.bean.StoreVehicleBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Function;

/**
 * The store's and recharge's task results shaped for their screens (called from TaskParsers).
 */
class StoreParsers {

    static void parse(int id, HashMap<Object, Object> result) {
        switch (id) {
            case 200025:
                result.put("props", list(result.get("props"), StoreParsers::prop));
                result.put("vehiclePropsBean", list(result.get("vehiclePropsBean"), o -> StoreVehicleBean.jsonToBean(o.toString())));
                result.put("vips", list(result.get("vips"), o -> VipInfo.fromJson(o.toString())));
                result.put("wardPropsBean", list(result.get("wardPropsBean"), o -> StorePropBean.jsonToBean(o.toString())));
                break;
            case 10008:
                result.put("product_list", list(result.get("product_list"), ProductItem::fromJson));
                break;
            case 10075:
                result.put("recharge_list", list(result.get("recharge_list"), o -> RechargeProduct.parse(o.toString())));
                break;
            case 10086:
                // prop is converted only when it is an object; any other value stays raw.
                if (result.get("prop") instanceof JSONObject) {
                    result.put("prop", prop((JSONObject) result.get("prop")));
                }
                result.put("persons", list(result.get("persons"), PropPerson::fromJson));
                break;
            case 20014:
                // The containsKey guards keep an absent giftpack absent, but a present value that
                // is not an array is replaced by an empty list.
                if (result.containsKey("giftpack")) {
                    result.put("giftpack", list(result.get("giftpack"), ShowGiftPack::fromJson));
                }
                if (result.containsKey("giftnotice")) {
                    result.put("giftnotice", list(result.get("giftnotice"), o -> GiftNotice.fromJson(o, false)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same field mapping as the inline reader of task 10083 in TaskParsers; absent numbers become
     * 0.
     */
    private static PropItem prop(JSONObject o) {
        return new PropItem(o.optInt("id"), o.optString("name"), o.optString("image"), o.optInt("type"),
                o.optInt("price"), o.optInt("count"), o.optInt("vip_level"));
    }

    /** A JSON array of objects as a list of beans; an empty list when the field is not an array. */
    private static <T> ArrayList<T> list(Object array, Function<JSONObject, T> read) {
        // Entries that are not objects are skipped; null results from read are still added.
        ArrayList<T> out = new ArrayList<>();
        if (array instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) array).length(); i++) {
                JSONObject obj = ((JSONArray) array).optJSONObject(i);
                if (obj != null) {
                    out.add(read.apply(obj));
                }
            }
        }
        return out;
    }
}
