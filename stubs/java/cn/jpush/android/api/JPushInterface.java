// Stand-in for JPush's cn.jpush.android.api.JPushInterface (push service, not served). The push
// service is a host outside the app: nothing connects to it; this keeps the settings and notification
// builders the app registers.
package cn.jpush.android.api;

import android.content.Context;
import android.util.SparseArray;

public final class JPushInterface {
    private static Context appContext;
    private static boolean lbsEnable = true;
    private static final SparseArray<CustomPushNotificationBuilder> builders = new SparseArray<>();

    private JPushInterface() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setLbsEnable(Context context, boolean enable) {
        lbsEnable = enable;
    }

    public static void setPushNotificationBuilder(Integer builderId, CustomPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }
}
