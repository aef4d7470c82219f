/*
 * Builds the state of a PK from an event object. The constructor parses the event's dataJson text
 * into a second JSON object, reads the settings from basedata, or from the top level when basedata
 * is absent, and turns each entry of users into a PkUser. Every field is set once in the
 * constructor, and getUsers returns the same final list.
 */
package com.alsania.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A room PK event. The event carries "dataJson", a JSON text (single quotes allowed) holding
 * "basedata" with the PK's settings and "users" with both sides. Times are in seconds.
 */
public class PkInfo {

    private int pkId;
    private int cmId;
    private int pkType;
    private int endType;
    private int pkSeconds;
    private int punishSeconds;
    private int resultSeconds;
    private int displayHeight;
    /** 1 when win streaks are shown. */
    private int streakStatus;
    private int firstUserId;
    private String firstUserNickname;
    private String firstUserAvatar;
    private int firstUserDisplay;
    private int firstUserCountDown;
    /**
     * Final and filled only by the constructor; getUsers hands out this same list, not a copy.
     */
    private final ArrayList<PkUser> users = new ArrayList<>();

    public PkInfo(JSONObject event) throws JSONException {
        // Text that is not a JSON object makes this throw JSONException, which leaves the
        // constructor, so no PkInfo is built.
        JSONObject data = new JSONObject(event.optString("dataJson"));
        JSONObject base = data.optJSONObject("basedata");
        // Falling back to the top level lets flat data parse too, for example {pkId:5,
        // users:[...]} gives pkId 5.
        if (base == null) {
            base = data;
        }
        pkId = base.optInt("pkId");
        cmId = base.optInt("cmId");
        pkType = base.optInt("pkType");
        endType = base.optInt("endType");
        pkSeconds = base.optInt("pkSeconds");
        punishSeconds = base.optInt("punishSeconds");
        resultSeconds = base.optInt("resultSeconds");
        displayHeight = base.optInt("displayHeight");
        streakStatus = base.optInt("streakStatus");
        JSONObject first = base.optJSONObject("firstUser");
        // Without firstUser the first-user ints stay 0 and the strings null.
        if (first != null) {
            firstUserId = first.optInt("uid");
            firstUserNickname = first.optString("nickname");
            firstUserAvatar = first.optString("avatar");
            firstUserDisplay = first.optInt("display");
            firstUserCountDown = first.optInt("countDown");
        }
        // users is read from data, not from base, so it is found at the top level in both layouts.
        JSONArray list = data.optJSONArray("users");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.optJSONObject(i);
                // Non-object entries are skipped, and the list keeps the order of the array.
                if (obj != null) {
                    users.add(new PkUser(obj));
                }
            }
        }
    }

    public int getPkId() {
        return pkId;
    }

    /** Id of the linked-mic session the PK runs in, 0 for none. */
    public int getCmId() {
        return cmId;
    }

    public int getPkType() {
        return pkType;
    }

    /** 1: the PK is still running, 2: it is in its punish phase. */
    public int getEndType() {
        return endType;
    }

    public int getPkSeconds() {
        return pkSeconds;
    }

    public int getPunishSeconds() {
        return punishSeconds;
    }

    public int getResultSeconds() {
        return resultSeconds;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public int getStreakStatus() {
        return streakStatus;
    }

    public int getFirstUserId() {
        return firstUserId;
    }

    public String getFirstUserNickname() {
        return firstUserNickname;
    }

    public String getFirstUserAvatar() {
        return firstUserAvatar;
    }

    public int getFirstUserDisplay() {
        return firstUserDisplay;
    }

    public int getFirstUserCountDown() {
        return firstUserCountDown;
    }

    public ArrayList<PkUser> getUsers() {
        return users;
    }
}
