package com.alsania.data;

import org.json.JSONObject;

/**
 * A pretty (vanity) number the user owns: its prop id, the number, renewal price and whether it
 * is in use (useState 1).
 */
public class PrettyNoItem {

    private int adminPropId;
    private String prettyNo;
    private int price;
    private int useState;
    /** Days left. */
    private int remainDays;

    public static PrettyNoItem fromJson(JSONObject obj) {
        PrettyNoItem item = new PrettyNoItem();
        item.adminPropId = obj.optInt("adminPropId");
        item.prettyNo = obj.optString("prettyNo");
        item.price = obj.optInt("price");
        item.useState = obj.optInt("useState");
        item.remainDays = obj.optInt("remainDays");
        return item;
    }

    public int getAdminPropId() {
        return adminPropId;
    }

    public String getPrettyNo() {
        return prettyNo;
    }

    public int getPrice() {
        return price;
    }

    public int getUseState() {
        return useState;
    }

    public int getRemainDays() {
        return remainDays;
    }
}
