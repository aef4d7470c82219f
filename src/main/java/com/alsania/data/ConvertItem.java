package com.alsania.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A conversion offer: spend cost of one balance to get amount of the other.
 */
public class ConvertItem {

    private int convertId;
    private String name;
    private int cost;
    private int amount;
    private boolean selected;

    /** A null array gives an empty list. */
    public static ArrayList<ConvertItem> parseList(JSONArray array) {
        ArrayList<ConvertItem> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                ConvertItem item = new ConvertItem();
                item.convertId = obj.optInt("id");
                item.name = obj.optString("name");
                item.cost = obj.optInt("cost");
                item.amount = obj.optInt("amount");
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
