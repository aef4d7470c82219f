package com.alsania.utils.storage.sdcard;

import android.os.Environment;

public class SdCardUtils {

    /**
     * 外部存储是否可读写
     */
    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
