package com.alsania.utils;

import java.io.File;

public class AppConstants2 {
    /**
     * Every unread-count broadcast uses this one action, so a sender of any of the names below
     * reaches every badge listener.
     */
    public static final String notificationNumAction = "com.alsania.update_notification_num";
    public static final String ACTION_UPDATE_UNREAD = notificationNumAction;
    public static final String UNREAD_COUNT_CHANGED = notificationNumAction;
    public static final String ACTION_NEW_MESSAGE = notificationNumAction;

    /**
     * App storage root, ending with a separator.
     */
    public static String rootDir = Utils.getStorageDir() + File.separator;
    public static String cacheDir = rootDir + "cache" + File.separator;
    public static String faceunityDir = cacheDir + "magicDrop" + File.separator + "Faceunity";
    /**
     * Temporary photo that the camera and the pickers write to.
     */
    public static String tempPhotoPath = rootDir + "myPhoto" + File.separator + "temp";

    public static int themeColor = AppConstants.themeColor;
}
