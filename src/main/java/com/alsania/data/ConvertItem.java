/*
 * Reads conversion offers from a JSON array into a list of items, each with its id, name, what it
 * costs and what it yields. The selected flag is not read from JSON: it starts false and only
 * setSelected changes it, so the screen can mark one offer.
 */
package com.alsania.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A conversion offer (c_id): spend cost (diamond) of one balance to get amount (money) of the other.
 */
public class ConvertItem {

    private int convertId;
    private String name;
    private int cost;
    private int amount;
    private boolean selected;

    /** A null array gives an empty list. */
    public static ArrayList<ConvertItem> parseList(JSONArray array) {
        // The list is created before the null check, so a null or empty array returns an empty
        // list rather than null.
        ArrayList<ConvertItem> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for entries that are not objects, and those are skipped, so
            // [{...}, 5, {...}] yields two items.
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                ConvertItem item = new ConvertItem();
                item.convertId = obj.optInt("c_id");
                item.name = obj.optString("name");
                // cost is read from the diamond key and amount from money; a missing key reads as
                // 0.
                item.cost = obj.optInt("diamond");
                item.amount = obj.optInt("money");
                list.add(item);
            }
        }
        return list;
    }

    public int getConvertId() {
        return convertId;
    }

    public String getName() {
        return name;
    }

    public int getCost() {
        return cost;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
