/*
 * Thin wrappers over android.util.Log, plus a logger that appends to a file in the app's private
 * storage. String.valueOf turns a null message into the text "null", so none of these calls fails
 * on a null message. log uses the class's fixed tag; the other level methods take the caller's
 * tag. writeLogFile opens, writes and closes its file on every call, so it needs no setup, but
 * each line costs one file open.
 */
package com.alsania.utils;

import android.content.Context;
import android.util.Log;

import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * android.util.Log with the app's default tag, and a plain-text log file writer.
 */
public class LogUtils {
    private static final String TAG = "mifeng";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * Appends one time-stamped line to files/log/&lt;fileName&gt;.txt. A null context means the
     * application context.
     */
    public static void writeLogFile(Context context, String content, String fileName) {
        // Falls back to the application context; if that is also unavailable, the line is dropped
        // and no error is raised.
        if (context == null) {
            context = ShowSelfApp.getAppContext();
        }
        if (context == null) {
            return;
        }
        // The folder is created only when it is missing; if creating it fails, the open below
        // fails and takes the IOException path.
        File dir = new File(context.getFilesDir(), "log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        OutputStreamWriter writer = null;
        try {
            // The true flag opens the file in append mode, so earlier lines are kept; each call
            // adds exactly one line ending in a newline.
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName + ".txt"), true),
                    StandardCharsets.UTF_8);
            writer.write(time + " " + content + "\n");
        } catch (IOException e) {
            // Write failures are logged under the class tag and never reach the caller.
            Log.w(TAG, "writeLogFile failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
