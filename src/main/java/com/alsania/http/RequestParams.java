/*
 * Keeps a request's fields in the order they were added and serves them in the forms HttpRequest2
 * chooses from: the raw body from getBody wins, then a multipart body when hasFiles finds a File,
 * otherwise the form text from toQuery.
 */
package com.alsania.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a request, or a raw JSON body set with setBody.
 */
public class RequestParams {
    /**
     * Putting an existing key replaces its value but keeps the key's first position, so toQuery
     * still emits it there.
     */
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
    private String body;

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    /** Whether a field holds a java.io.File (sent as multipart/form-data). */
    public boolean hasFiles() {
        for (Object value : values.values()) {
            if (value instanceof java.io.File) {
                return true;
            }
        }
        return false;
    }

    /** The fields as application/x-www-form-urlencoded text. */
    public String toQuery() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                // The separator goes only between pairs: fields a=1 and b=null give "a=1&b=".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
