package com.alsania.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alsania.ui.BaseActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.utils.DeepLinkUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a tapped push into the screen it links to. The push gives either the link itself or the
 * push service's JSON extra, whose link is "n_extras"."url" (or "url").
 */
public class PushMessageParser {

    /** The deep link of the push; the text itself when it is not JSON. */
    public String parseMessage(String message, Context context) {
        String text = message.trim();
        if (!text.startsWith("{")) {
            return text;
        }
        try {
            JSONObject json = new JSONObject(text);
            JSONObject extras = json.optJSONObject("n_extras");
            if (extras != null && !TextUtils.isEmpty(extras.optString("url"))) {
                return extras.optString("url");
            }
            return json.optString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * While other screens of the app are open the link's screen opens directly; otherwise the app
     * starts from its launch screen, which opens the link once home is shown.
     */
    public Intent buildIntent(Context context, String link, List<BaseActivity> openActivities) {
        boolean appOpen = false;
        for (BaseActivity activity : openActivities) {
            if (activity != context) {
                appOpen = true;
                break;
            }
        }
        if (appOpen && !TextUtils.isEmpty(link)) {
            try {
                Intent intent = DeepLinkUtils.parseIntent(link, context);
                if (intent != null) {
                    return intent;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.putExtra("custom_url", link);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
