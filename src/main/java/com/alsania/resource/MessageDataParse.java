package com.alsania.resource;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Turns one row of a resource list into its bean.
 */
public class MessageDataParse {
    public static <T> T of(Map<String, Object> row, Class<T> cls) {
        return new JSONObject(row).toJavaObject(cls);
    }
}
