package com.alsania.service;

/**
 * A non-activity receiver of task results (params: task id, result map, arg).
 */
public interface ResponseListener {
    void onUploadResult(Object... params);
}
