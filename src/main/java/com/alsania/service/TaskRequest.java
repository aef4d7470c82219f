package com.alsania.service;

import java.util.HashMap;

/**
 * One backend task: its id (the action the screens switch on) and its parameters.
 */
public class TaskRequest {
    private final int id;
    private final HashMap<Object, Object> params;

    public TaskRequest(int id, HashMap<Object, Object> params) {
        this.id = id;
        this.params = params == null ? new HashMap<Object, Object>() : params;
    }

    public int getId() {
        return id;
    }

    public HashMap<Object, Object> getParams() {
        return params;
    }
}
