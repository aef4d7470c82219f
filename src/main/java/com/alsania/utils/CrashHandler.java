/*
 * Installs one shared handler as the process-wide default for uncaught exceptions and keeps the
 * handler that was there before; on a crash it writes the thread name and stack trace to the crash
 * log, then passes the exception on to that earlier handler.
 */
package com.alsania.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an uncaught exception to the "crash" log file, then hands it on to the handler that was
 * installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;

    private final Context context;
    private Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Context context) {
        // Only the application context is kept, so the singleton holds no screen alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    public void register() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second call would store this handler as its own previous one, and a
        // crash would loop forever.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while logging is swallowed so the exception still reaches the earlier
        // handler.
        try {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            LogUtils.writeLogFile(context, "thread " + thread.getName() + "\n" + sw, "crash");
        } catch (Throwable ignored) {
        }
        // Null when no default handler existed at registration; then the crash stops here.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
