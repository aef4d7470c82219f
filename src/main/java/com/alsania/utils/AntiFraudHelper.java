package com.alsania.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Device fingerprint for the server's anti-fraud checks: the stable device id is stored once and
 * the update flag is set.
 */
public class AntiFraudHelper {

    public static void initAll(Context context) {
        if (TextUtils.isEmpty(AppPreferences.getDeviceId())) {
            AppPreferences.saveDeviceId(DeviceIdUtils.getDeviceId(context.getApplicationContext()));
        }
        AppPreferences.saveShumeiState(true);
    }
}
