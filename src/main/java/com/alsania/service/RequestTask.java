package com.alsania.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alsania.http.HttpRequest2;
import com.alsania.net.ApiConfig;
import com.alsania.http.RequestParams;
import com.alsania.request.RequestOptions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs a TaskRequest against the backend (path task/{id}) and hands the result map to the handler
 * as a message whose what is the task id. The map carries statuscode, message, the data fields
 * (as TaskParsers shapes them for the screens) and the caller's activityName.
 */
public class RequestTask implements Runnable {
    private final Context context;
    private final Handler handler;
    private final TaskRequest request;

    public RequestTask(Context context, Handler handler, TaskRequest request) {
        this.context = context;
        this.handler = handler;
        this.request = request;
    }

    @Override
    public void run() {
        HashMap<Object, Object> taskParams = request.getParams();
        RequestParams params = new RequestParams();
        for (Map.Entry<Object, Object> e : taskParams.entrySet()) {
            if (!"activityName".equals(e.getKey())) {
                params.put(String.valueOf(e.getKey()), asFile(e.getValue()));
            }
        }
        String url = HttpRequest2.buildUrl("task/" + request.getId(), 0);
        String body = HttpRequest2.call("POST", url, params);
        HashMap<Object, Object> result = RequestOptions.toMap(body);
        if (result != null && "fail".equals(body)) {
            result.put(ApiConfig.statusCodeKey, -1);
            result.put(ApiConfig.messageKey, "网络连接失败，请稍后重试");
        } else if (result != null) {
            TaskParsers.parse(context, request.getId(), body, result);
            TaskParsers.carryBack(request.getId(), taskParams, result);
        }
        if (result != null) {
            result.put("activityName", taskParams.get("activityName"));
        }
        RequestDispatcher.removeRequest(request);
        if (handler != null && result != null) {
            handler.sendMessage(Message.obtain(handler, request.getId(), 0, 0, result));
        }
    }

    /** A local file's path (an avatar, a photo) is sent as the file itself. */
    private static Object asFile(Object value) {
        if (value instanceof String && ((String) value).startsWith("/") && new File((String) value).isFile()) {
            return new File((String) value);
        }
        return value;
    }
}
