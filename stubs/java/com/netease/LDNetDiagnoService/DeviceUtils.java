// Stand-in for the netease diagnosis' com.netease.LDNetDiagnoService.DeviceUtils (not served).
package com.netease.LDNetDiagnoService;

import android.content.Context;
import android.content.pm.PackageManager;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The app's version name, or "" when the package cannot be read. */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
