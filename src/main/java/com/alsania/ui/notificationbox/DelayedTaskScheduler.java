/*
 * Resends a chat message from a background HandlerThread until the message leaves state 2 or five
 * retries have run, and then closes it out through the callback or a broadcast. schedule wraps the
 * message in a RetryTask, stores it in pendingTasks under its message id, and posts it. Each run
 * sends, then reposts itself 10 seconds later. cancel removes the task and drops any queued run.
 * resumePending requeues every task still in the map. All tasks share the handler, the map and the
 * static appContext, and the most recent getInstance call decides appContext.
 */
package com.alsania.ui.notificationbox;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.alsania.callback.MessageSendCallback;
import com.alsania.utils.ConnectionManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 延时调度器，在消息已经发送出去但是没有正常返回的情况下
 * 自动进行重传，最多5次，仍然不回来的话，变更为发送失败
 */
public class DelayedTaskScheduler {

    /**
     * Tied to the looper of its own HandlerThread, so RetryTask runs happen one at a time off the
     * main thread.
     */
    private Handler handler;
    private static DelayedTaskScheduler instance;
    /**
     * Used by every task to send and to broadcast. Each getInstance call replaces it.
     */
    private static Context appContext;
    /**
     * Tasks still retrying, keyed by message id. The map is synchronized because tasks remove
     * themselves on the handler thread while schedule and cancel run on the callers' threads.
     */
    private Map<Long,RetryTask> pendingTasks = Collections.synchronizedMap(new HashMap<Long,RetryTask>());

    private DelayedTaskScheduler() {
        HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Creates the scheduler on the first call only. Later calls return the same instance but still
     * overwrite appContext.
     */
    public static DelayedTaskScheduler getInstance(Context context) {
        appContext = context;
        if (instance == null) instance = new DelayedTaskScheduler();
        return instance;
    }

    /**
     * The task is put in the map before it is posted, so cancel can find it even before its first
     * run.
     */
    public synchronized void schedule(int userId, long msgId, String msg, MessageSendCallback callback) {
        RetryTask task = new RetryTask(userId, msgId, msg, callback);
        pendingTasks.put(msgId, task);
        handler.post(task);
    }

    /**
     * Removing from the map and removing callbacks together stops both any queued run and a later
     * resumePending requeue.
     */
    public synchronized void cancel(Long msgId) {
        if (pendingTasks != null && pendingTasks.size() > 0 ) {
            handler.removeCallbacks(pendingTasks.remove(msgId));
        }
    }

    /**
     * Iterating a synchronizedMap requires holding its lock, hence the synchronized block. Each
     * task's queued run is removed before the repost, so it is not queued twice. The repost runs
     * at once and keeps the task's current retryCount.
     */
    public void resumePending() {
        new Thread() {
            @Override
            public void run() {
                synchronized (pendingTasks) {
                    if (pendingTasks == null || pendingTasks.size() == 0) return;
                    for (Map.Entry<Long,RetryTask> entry : pendingTasks.entrySet()) {
                        handler.removeCallbacks(entry.getValue());
                        handler.post(entry.getValue());
                    }
                }
            }
        }.start();
    }

    /**
     * retryCount counts runs. Run 0 sends without checks, runs 1 to 5 resend only while the state
     * is 2, and run 6 closes the task. If the state stays 2, sends happen at 0, 10, 20, 30, 40 and
     * 50 s, and the final handling comes at 60 s.
     */
    public class RetryTask implements Runnable {

        private int userId;
        private long msgId;
        private String msg;
        private MessageSendCallback callback;
        private int retryCount;

        public RetryTask(int userId, long msgId, String msg, MessageSendCallback callback) {
            this.userId = userId;
            this.msgId = msgId;
            this.msg = msg;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (retryCount == 0) {
                // The attempt number is handed to the connection before each send.
                ConnectionManager.getInstance().setRetryCount(retryCount);
                ConnectionManager.getInstance().sendMessage(userId + "", msg, appContext);
            } else if (retryCount <= 5) {
                // Any state other than 2 ends the task: it drops out of the map and is not
                // reposted.
                if (callback.getMessageState(msgId + "") == 2) {
                    ConnectionManager.getInstance().setRetryCount(retryCount);
                    ConnectionManager.getInstance().sendMessage(userId + "", msg, appContext);
                } else {
                    pendingTasks.remove(msgId);
                    return;
                }
            } else {
                // When updateMessageState with 2 and 4 returns false, an ordered broadcast
                // carrying the id as "msgid" is sent. In both cases the task leaves the map.
                if (callback.updateMessageState(msgId + "", 2, 4)) {
                    pendingTasks.remove(msgId);
                    return;
                } else {
                    Intent intent = new Intent("com.alsania.action_openfire_msg_sendfail");
                    intent.putExtra("msgid", msgId);
                    appContext.sendOrderedBroadcast(intent, null);
                    pendingTasks.remove(msgId);
                    return;
                }
            }
            // Only sending branches reach this point, so every send schedules the next check.
            retryCount++;
            handler.postDelayed(this, 10000);
        }
    }

}
