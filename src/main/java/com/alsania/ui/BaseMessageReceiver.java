package com.alsania.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alsania.ui.activity.OPPOFCMJPushMsgRecieveActivity;

/**
 * Push receiver. A tapped notification hands its extra data to OPPOFCMJPushMsgRecieveActivity,
 * which opens the page the message links to.
 */
public class BaseMessageReceiver extends BroadcastReceiver {
    // The push service's broadcast for a tapped notification and its extra-data key.
    private static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    private static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            return;
        }
        Bundle bundle = intent.getExtras();
        String extra = bundle != null ? bundle.getString(EXTRA_EXTRA) : null;
        Intent open = new Intent(context, OPPOFCMJPushMsgRecieveActivity.class);
        if (!TextUtils.isEmpty(extra)) {
            open.putExtra("JMessageExtra", extra);
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }
}
