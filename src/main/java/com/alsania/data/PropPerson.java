/*
 * Holds one prop holder for a list row and is built only through fromJson. The fields have no
 * setters, so they stay as parsed.
 */
package com.alsania.data;

import org.json.JSONObject;

/**
 * A user holding a prop, listed on the prop's page with how many they have left.
 */
public class PropPerson {

    private int id;
    private String name;
    private String imageUrl;
    private int remainCount;
    private String unit;

    /**
     * Maps the server keys uid, nickname, avatar, remain and unit onto fields with different
     * names. A missing key gives 0 or empty text.
     */
    public static PropPerson fromJson(JSONObject obj) {
        PropPerson person = new PropPerson();
        person.id = obj.optInt("uid");
        person.name = obj.optString("nickname");
        person.imageUrl = obj.optString("avatar");
        person.remainCount = obj.optInt("remain");
        person.unit = obj.optString("unit");
        return person;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public String getUnit() {
        return unit;
    }
}
