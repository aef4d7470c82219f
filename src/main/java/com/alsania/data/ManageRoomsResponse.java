/*
 * Adds admin prop lists to the result map that the base request parser builds.
 * parseResponseToHashMap lets the base class parse first and reads data only when the status code
 * is 0. Both lists go through parseProps, which copies each JSON prop into a PropShallBean field
 * by field.
 */
package com.alsania.data;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.show.bean.PropShallBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's admin props (serv_getprofile_prop.php). Adds "manageRoomsBean" (rooms the user
 * manages, data "manage_props") and "wardPropsBean" (guard cars, data "ward_props") as
 * PropShallBean lists, and "ward_switch" (Integer).
 */
public class ManageRoomsResponse extends RequestOptions {

    public ManageRoomsResponse() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> map = super.parseResponseToHashMap();
        // A null map or a non-zero status returns the base map unchanged, so callers see the error
        // without the extra keys.
        if (map == null || !Integer.valueOf(0).equals(map.get(ApiConfig.statusCodeKey))) {
            return map;
        }
        JSONObject data = toJsonObject(mResponse).optJSONObject(DATA_KEY);
        // A missing data object is replaced by an empty one, so a successful map always holds both
        // lists (perhaps empty) and ward_switch, which is then 0.
        if (data == null) {
            data = new JSONObject();
        }
        map.put("manageRoomsBean", parseProps(data.optJSONArray("manage_props")));
        map.put("wardPropsBean", parseProps(data.optJSONArray("ward_props")));
        map.put("ward_switch", data.optInt("ward_switch"));
        return map;
    }

    private static ArrayList<PropShallBean> parseProps(JSONArray array) {
        ArrayList<PropShallBean> props = new ArrayList<>();
        // A missing array gives an empty list, never null.
        if (array == null) {
            return props;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            if (obj == null) {
                continue;
            }
            PropShallBean prop = new PropShallBean();
            prop.setRoomid(obj.optInt("roomid"));
            prop.setFuid(obj.optInt("fuid"));
            prop.setNickname(obj.optString("nickname"));
            prop.setAvatar(obj.optString("avatar"));
            prop.setBigAvatar(obj.optString("big_avatar"));
            prop.setAnchor_nickname(obj.optString("anchor_nickname"));
            prop.setAnchor_avatar(obj.optString("anchor_avatar"));
            prop.setName(obj.optString("name"));
            prop.setPic_url(obj.optString("pic_url"));
            prop.setSmall_url(obj.optString("small_url"));
            // The JSON key is descr, stored as desc.
            prop.setDesc(obj.optString("descr"));
            prop.setDuration(obj.optString("duration"));
            prop.setPrice(obj.optInt("price"));
            prop.setRenew_pid(obj.optInt("renew_pid"));
            prop.setRenew_price(obj.optInt("renew_price"));
            prop.setAdmin_pid(obj.optInt("admin_pid"));
            prop.setProductid(obj.optInt("productid"));
            prop.setStatus(obj.optInt("status"));
            prop.setLeft(obj.optInt("left"));
            prop.setRemain(obj.optInt("remain"));
            // Read with optInt, so a text value that is not numeric gives 0.
            prop.setLevel_url(obj.optInt("level_url"));
            prop.setMedal_url(obj.optString("medal_url"));
            prop.setV_url(obj.optString("v_url"));
            prop.setVip(obj.optInt("vip"));
            prop.setLuck_number(obj.optString("luck_number"));
            // The list keeps the order of the array.
            props.add(prop);
        }
        return props;
    }
}
