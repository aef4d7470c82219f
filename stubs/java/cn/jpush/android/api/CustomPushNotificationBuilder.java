// Stand-in for JPush's cn.jpush.android.api.CustomPushNotificationBuilder (not served): the layout and
// look of a pushed notification.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {
    public final int layoutId;
    public final int iconViewId;
    public final int titleViewId;
    public final int contentViewId;
    public int statusBarDrawable;
    public int layoutIconDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public CustomPushNotificationBuilder(Context context, int layoutId, int iconViewId, int titleViewId,
                                         int contentViewId) {
        this.layoutId = layoutId;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.contentViewId = contentViewId;
    }
}
