/*
 * Reads a medal from JSON text. Text that fails to parse prints its stack trace and yields null,
 * while missing keys give 0 or the empty string.
 */
package com.alsania.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A medal shown on a user's page.
 */
public class Medal implements Serializable {

    private static final long serialVersionUID = 1L;

    private int medalId;
    private String name;
    private String image;

    /** Returns null when the text is not a JSON object. */
    public static Medal fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            Medal medal = new Medal();
            // The id key is camel-case medalId, unlike the snake-case keys of the other classes
            // here.
            medal.medalId = obj.optInt("medalId");
            medal.name = obj.optString("name");
            medal.image = obj.optString("image");
            return medal;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getMedalId() {
        return medalId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
