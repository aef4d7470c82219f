/*
 * App-wide values: the unread-count broadcast action, the VIP dialog's button text, the location
 * reported at registration, and the theme colour.
 */
package com.alsania.utils;

import android.graphics.Color;

public class AppConstants {
    /**
     * 未读消息数变化的广播，与 AppConstants2.notificationNumAction 相同
     */
    public static final String ACTION_UPDATE_NOTIFICATION = AppConstants2.notificationNumAction;

    /**
     * 开通VIP弹框的确认按钮文字
     */
    public static final String VIP_DIALOG_CONFIRM = "开通VIP";

    /**
     * 注册时上报的所在地，未定位时为空
     */
    public static String location = "";

    public static int themeColor = Color.parseColor("#B868F1");
}
