package com.alsania.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.alsania.ui.ShowSelfApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Book-keeping of the pushed notifications (AppPreferences.getNotifications, a JSON object keyed
 * by notification id): one that has been shown or has expired is dropped.
 */
public class TrackUtils {

    /**
     * Whether the activity in front is the one with this canonical class name.
     */
    public static boolean isCurrentActivity(String className) {
        Activity top = ShowSelfApp.getInstance().getTopActivity();
        return top != null && top.getClass().getCanonicalName().equals(className);
    }

    /**
     * Records that the notification with this id has been shown, so it is not shown again.
     */
    public static void track(Object notificationId) {
        if (notificationId != null) {
            removeNotification(String.valueOf(notificationId));
        }
    }

    public static void removeNotification(String id) {
        String stored = AppPreferences.getNotifications();
        if (TextUtils.isEmpty(stored)) {
            return;
        }
        try {
            JSONObject notifications = new JSONObject(stored);
            if (notifications.has(id)) {
                notifications.remove(id);
                AppPreferences.saveNotifications(notifications.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
