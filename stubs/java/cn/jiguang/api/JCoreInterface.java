// Stand-in for JCore's cn.jiguang.api.JCoreInterface (push service core, not served). The push service
// is a host outside the app; this keeps the settings the app makes.
package cn.jiguang.api;

import android.content.Context;

public final class JCoreInterface {
    private static boolean wakeEnable = true;

    private JCoreInterface() {
    }

    public static void setWakeEnable(Context context, boolean enable) {
        wakeEnable = enable;
    }
}
