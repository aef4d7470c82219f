/*
 * Creates an update folder under the storage path when it is missing and points the shared static
 * apkFile at a fixed file name inside it.
 */
package com.alsania.show.utils;

import com.alsania.utils.Utils;

import java.io.File;

public class ApkFileHolder
{
    public static File apkFile;

    public static void prepareApkFile()
    {
        File file = new File(Utils.getStoragePath() + "/update");
        if (!file.exists())
        {
            file.mkdirs();
        }
        apkFile = new File(file, "mifeng.apk");
    }

}
