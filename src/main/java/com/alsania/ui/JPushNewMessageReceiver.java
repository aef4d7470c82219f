/*
 * Message receiver that adds no handling of its own and passes every broadcast to
 * BaseMessageReceiver.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;

public class JPushNewMessageReceiver extends BaseMessageReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
