/*
 * Keeps process-wide static registries of pending requests, live activities and response
 * listeners, and starts each request as a RequestTask, either on a new thread or on the caller's
 * thread. Results come back as messages to one shared handler. The handler reads an "activityName"
 * entry from the message's map and passes the result to the listener and then to the activity
 * whose simple class name matches it. Callers register with addActivity or addListener and
 * unregister themselves; entries leave these collections only through the remove methods.
 */
package com.alsania.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alsania.ui.BaseActivity;
import com.alsania.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class RequestDispatcher {
    public static ArrayList<TaskRequest> requests = new ArrayList<TaskRequest>();
    public static ArrayList<BaseActivity> activities = new ArrayList<BaseActivity>();
    public static Set<ResponseListener> listeners = new HashSet<ResponseListener>();
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a map. A message whose map lacks a non-empty activityName is dropped
            // before any lookup.
            HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
            String activityName = (String) params.get("activityName");
            if (activityName == null || "".equals(activityName)) {
                return;
            }
            // When both a matching listener and a matching activity exist, both are notified with
            // the same what, map and arg1, the listener first.
            if (listeners.size() > 0) {
                if (findListener(activityName) != null) {
                    findListener(activityName).onUploadResult(msg.what, msg.obj, msg.arg1);
                }
            }

            LogUtils.logInfo("------->", Thread.currentThread().getName());
            BaseActivity bact = findActivity(activityName);
            if (bact != null) {
                bact.refresh(msg.what, msg.obj, msg.arg1);
            }


        }

    };

    /**
     * This is a linear scan that compares simple class names, so two registered instances of one
     * class resolve to the earlier one in the list. It also matches same-named classes from any
     * package. It returns null when nothing matches.
     */
    public static BaseActivity findActivity(String name) {
        for (BaseActivity activity : activities) {
            if (activity.getClass().getSimpleName().equals(name)) {
                return activity;
            }
        }
        return null;
    }

    public static ResponseListener findListener(String name) {
        for (ResponseListener listener : listeners) {
            if (listener.getClass().getSimpleName().equals(name)) {
                return listener;
            }
        }
        return null;
    }

    /**
     * Removing before adding keeps one entry per activity and moves a re-registered activity to
     * the end of the list.
     */
    public static void addActivity(BaseActivity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
        activities.add(activity);
    }

    /**
     * listeners is a HashSet, so this replaces an equal listener rather than adding a second one.
     * The order in which findListener visits listeners is not insertion order.
     */
    public static void addListener(ResponseListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
        listeners.add(listener);
    }

    public static void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    public static void removeListener(ResponseListener listener) {
        listeners.remove(listener);
    }

    public static void sendRequest(TaskRequest request, Context context) {
        requests.add(request);
        RequestTask task = new RequestTask(context, handler, request);
        new Thread(task).start();
    }



    /**
     * Stores the caller's simple class name under the same "activityName" key that handleMessage
     * looks up, before the task starts. This makes the calling context's own class the routing
     * target; UploadService relies on this to reach its own listener.
     */
    public static void sendRequestWithActivityName(TaskRequest request, Context context) {


        request.getParams().put("activityName", context.getClass()
                .getSimpleName());
        requests.add(request);
        RequestTask task = new RequestTask(context, handler, request);
        new Thread(task).start();


    }

    /**
     * Gives the task the caller's handler instead of the shared one, so the result skips the
     * name-based routing in handleMessage.
     */
    public static void sendRequestWithHandler(TaskRequest request,
                                              Context context, Handler handler) {
        requests.add(request);
        RequestTask task = new RequestTask(context, handler, request);
        new Thread(task).start();
    }

    public static void removeRequest(TaskRequest request) {
        requests.remove(request);
    }

    /**
     * Calls run() directly instead of starting a thread, so the caller blocks until the task
     * returns. The task is still given the shared handler.
     */
    public static void runRequestForActivity(TaskRequest request,
                                             BaseActivity activity) {
        requests.add(request);
        RequestTask task = new RequestTask(activity, handler, request);
        task.run();
    }

    /**
     * Runs synchronously like runRequestForActivity, but with the caller's handler.
     */
    public static void runRequestNow(TaskRequest request, Context context,
                                     Handler handler2) {
        requests.add(request);
        RequestTask task = new RequestTask(context, handler2, request);
        task.run();
    }



}
