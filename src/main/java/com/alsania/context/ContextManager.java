/*
 * Keeps a process-wide stack of ContextEntry frames, one per screen, and turns it into request
 * parameters. pushContextJson and pushContext both replace the top frame when it belongs to the
 * same screen, merging new keys over old, and otherwise add a frame. getMergedContext flattens the
 * stack with upper frames winning, and appendContext writes that result onto a URL. Every public
 * method that reads or changes the stack is synchronized on the class or goes through one that is.
 */
package com.alsania.context;

import android.text.TextUtils;

import com.alsania.ui.BaseActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.login.LoginListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ContextManager {

    /**
     * Shared stack whose top is the last element.
     */
    private static ArrayList<ContextEntry> contextStack = new ArrayList<>();

    /**
     * Removes the top frame only when its screen name equals the argument; otherwise, or on an
     * empty stack, nothing changes.
     */
    public static synchronized void popIfMatches(String screenName) {
        if (contextStack.size() > 0 && peekContext().getScreenName().equals(screenName)) {
            contextStack.remove(contextStack.size() - 1);
        }
    }

    /**
     * True when the last entry of BaseActivity.activityList is a LoginListActivity or
     * LoadingActivity; a null or empty list gives false.
     */
    private static boolean isLoginPageOnTop() {
        return BaseActivity.activityList != null && BaseActivity.activityList.size() > 0 && (BaseActivity.activityList.get(BaseActivity.activityList.size() - 1) instanceof LoginListActivity || BaseActivity.activityList.get(BaseActivity.activityList.size() - 1) instanceof LoadingActivity);
    }

    /**
     * Without a "context" object, or on JSON that cannot be parsed (the exception is printed and
     * ignored), the stack is left as it was.
     */
    public static synchronized void pushContextJson(String contextJson) {
        try {
            JSONObject jsonObject = new JSONObject(contextJson);
            JSONObject context = jsonObject.optJSONObject("context");
            if (context != null) {
                ContextEntry contextEntry = null;
                // On the login or loading screen the stack is discarded and replaced by one frame
                // named ShowselfApp, so no older screen's parameters reach the merged context.
                if (isLoginPageOnTop()) {
                    contextStack.clear();
                    contextEntry = new ContextEntry();
                    contextEntry.setScreenName("ShowselfApp");

                    HashMap<String, String> params = new HashMap<>();
                    Iterator<String> keyIterator = context.keys();
                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        // Keys containing CT-E are never stored.
                        if (key.contains("CT-E")) {
                            continue;
                        }
                        params.put(key, context.optString(key));
                    }
                    contextEntry.setParams(params);
                    contextStack.add(contextEntry);
                } else {
                    //当前活动
                    String curActivityName = currentActivityName();
                    if (!TextUtils.isEmpty(curActivityName)) {
                        ContextEntry peekContext = peekContext();
                        // If the top frame already belongs to this activity it is popped and
                        // reused, so new keys overwrite matching ones and the rest survive: top
                        // {a=1,b=2} plus context {b=3} gives {a=1,b=3}, pushed back as a single
                        // frame.
                        if (peekContext != null && peekContext.getScreenName().equals(curActivityName)) {
                            popIfMatches(curActivityName);
                            contextEntry = peekContext;
                        }
                        if (contextEntry == null) {
                            contextEntry = new ContextEntry();
                        }

                        HashMap<String, String> params = contextEntry.getParams();
                        if (params == null) {
                            params = new HashMap<>();
                        }
                        Iterator<String> keyIterator = context.keys();
                        while (keyIterator.hasNext()) {
                            String key = keyIterator.next();
                            if (key.contains("CT-E")) {
                                continue;
                            }
                            params.put(key, context.optString(key));
                        }
                        contextEntry.setScreenName(curActivityName);
                        contextEntry.setParams(params);
                        contextStack.add(contextEntry);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static ContextEntry peekContext() {
        int location = contextStack.size();
        if (location > 0) {
            return contextStack.get(location - 1);
        }
        return null;
    }

    /**
     * Class name of the last activity, or null when there is none; frames pushed from JSON are
     * keyed by it.
     */
    private static String currentActivityName() {
        if (BaseActivity.activityList != null && BaseActivity.activityList.size() > 0) {
            return BaseActivity.activityList.get(BaseActivity.activityList.size() - 1).getClass().getName();
        }
        return null;
    }

    /**
     * 返回当前参数
     */
    public static synchronized HashMap<String, String> getMergedContext() {
        // Walks from bottom to top so a higher frame's value replaces a lower one's, while
        // LinkedHashMap keeps each key where it first appeared: bottom {a=1,b=2} and top {b=3}
        // give {a=1,b=3}.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < contextStack.size(); i++) {
            Set<Map.Entry<String, String>> entries = contextStack.get(i).getParams().entrySet();
            for (Map.Entry<String, String> entry : entries) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    /**
     * Works like pushContextJson but keys the frame by the given screen name, filters no keys, and
     * does nothing for a null map or when no activity is current.
     */
    public static synchronized void pushContext(HashMap<String, String> context, String currentScreen) {
        String curActivityName = currentActivityName();
        if (!TextUtils.isEmpty(curActivityName) && context != null) {
            ContextEntry contextEntry = peekContext();
            if (contextEntry != null && contextEntry.getScreenName().equals(currentScreen)) {
                popIfMatches(currentScreen);
            } else {
                contextEntry = new ContextEntry();
            }
            HashMap<String, String> params = contextEntry.getParams();
            if (params == null) {
                params = new HashMap<>();
            }
            Set<Map.Entry<String, String>> sets = context.entrySet();
            for (Map.Entry<String, String> entry : sets) {
                params.put(entry.getKey(), entry.getValue());
            }
            contextEntry.setParams(params);
            contextEntry.setScreenName(currentScreen);
            contextStack.add(contextEntry);
        }
    }

    /**
     * Copies an entity's "context" object into a string map without touching the stack; a null
     * entity or a missing object gives an empty map.
     */
    public static HashMap<String, String> parseContext(JSONObject entity) {
        HashMap<String, String> urlParams = new HashMap<>();
        if (entity != null) {
            JSONObject dynamicData = entity.optJSONObject("context");
            if (dynamicData != null) {
                Iterator<String> keyIterator = dynamicData.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    String data = dynamicData.optString(key);
                    urlParams.put(key, data);
                }
            }
        }
        return urlParams;
    }

    public static String appendContext(String url) {
        if (!TextUtils.isEmpty(url)) {
            HashMap<String, String> params = ContextManager.getMergedContext();
            // Starts with ? unless the URL already contains one, then joins with &, adding keys
            // and values as they are: /p with {a=1,b=2} becomes /p?a=1&b=2. A null or empty URL
            // comes back unchanged.
            String c = "?";
            if (url.contains(c)) {
                c = "&";
            }
            Set<Map.Entry<String, String>> entries = params.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                url = url + c + next.getKey() + "=" + next.getValue();
                c = "&";
            }
        }
        return url;
    }
}
