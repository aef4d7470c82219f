package com.alsania.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alsania.data.UserInfo;
import com.alsania.net.ApiUrlProvider;
import com.alsania.utils.AppPreferences;

import java.util.HashMap;

/**
 * Shapes a task's data fields into what its screen reads (beans and lists instead of JSON), per
 * task id. Tasks not listed keep the fields as JSON values.
 */
public class TaskParsers {

    static void parse(Context context, int id, String body, HashMap<Object, Object> result) {
        switch (id) {
            case 1000:
            case 1003:
            case 10000:
            case 20015:
                loginUser(context, result);
                break;
            default:
                break;
        }
    }

    /** A login answer's user becomes the logged-in user: saved, and its session used from now on. */
    private static void loginUser(Context context, HashMap<Object, Object> result) {
        Object user = result.get("user");
        if (user instanceof org.json.JSONObject) {
            UserInfo info = JSON.parseObject(user.toString(), UserInfo.class);
            AppPreferences.saveLoginInfo(context, info);
            ApiUrlProvider.getInstance().session = info.getSessionId();
            result.put("user", info);
        }
    }
}
