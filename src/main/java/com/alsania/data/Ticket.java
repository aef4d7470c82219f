/*
 * Immutable value holding a ticket's name, picture URL, cost price and description, built either
 * directly or from a JSON object whose snake_case keys map onto the fields.
 */
package com.alsania.data;

import org.json.JSONObject;

/**
 * A game ticket held by the user, shown in the ticket dialog.
 */
public class Ticket {

    private final String name;
    private final String picUrl;
    private final int costPrice;
    private final String description;

    public Ticket(String name, String picUrl, int costPrice, String description) {
        this.name = name;
        this.picUrl = picUrl;
        this.costPrice = costPrice;
        this.description = description;
    }

    /**
     * optString and optInt do not throw on absent keys: a missing name, pic_url or description
     * becomes an empty string and a missing cost_price becomes 0.
     */
    public static Ticket fromJson(JSONObject obj) {
        return new Ticket(obj.optString("name"), obj.optString("pic_url"), obj.optInt("cost_price"),
                obj.optString("description"));
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getCostPrice() {
        return costPrice;
    }

    public String getDescription() {
        return description;
    }
}
