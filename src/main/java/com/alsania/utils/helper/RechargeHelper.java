package com.alsania.utils.helper;

import android.app.Activity;
import android.content.Intent;

import com.alsania.ui.ProductsActivity;
import com.alsania.utils.Utils;

/**
 * Page links to "recharge/{action}" open the native recharge screen for that action, from a room
 * or from a web page (room 0).
 */
public class RechargeHelper {
    private Activity activity;
    private final int roomId;

    public RechargeHelper(Activity activity, int roomId) {
        this.activity = activity;
        this.roomId = roomId;
    }

    /**
     * A link fired twice in a row opens the screen once.
     */
    public void recharge(String action) {
        if (activity == null || Utils.isFastClick()) {
            return;
        }
        Intent intent = new Intent(activity, ProductsActivity.class);
        intent.putExtra("action", action == null ? "" : action);
        intent.putExtra("roomid", roomId);
        activity.startActivity(intent);
    }

    /**
     * Nothing runs in the background, so a paused host needs no change.
     */
    public void onPause() {
    }

    public void onDestroy() {
        activity = null;
    }
}
