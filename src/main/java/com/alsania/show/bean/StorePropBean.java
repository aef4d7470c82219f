package com.alsania.show.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A guard (ward) offer of the store: what it costs, for how long, and its renewal. An empty
 * remain means it is not owned yet.
 */
public class StorePropBean {

    public int admin_pid;
    public int price;
    public int duration;
    public String pic_url;
    public String name;
    public String descr;
    public String remain;
    public int type;
    public int renew_id;
    public int renew_price;
    public String unit;

    /** Null input gives null; text that is not a JSON object gives a bean with default fields. */
    public static StorePropBean jsonToBean(String response) {
        if (response == null) {
            return null;
        }
        StorePropBean bean = new StorePropBean();
        try {
            JSONObject obj = new JSONObject(response);
            bean.admin_pid = obj.optInt("admin_pid");
            bean.price = obj.optInt("price");
            bean.duration = obj.optInt("duration");
            bean.pic_url = obj.optString("pic_url");
            bean.name = obj.optString("name");
            bean.descr = obj.optString("descr");
            bean.remain = obj.optString("remain");
            bean.type = obj.optInt("type");
            bean.renew_id = obj.optInt("renew_pid");
            bean.renew_price = obj.optInt("renew_price");
            bean.unit = obj.optString("unit");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
