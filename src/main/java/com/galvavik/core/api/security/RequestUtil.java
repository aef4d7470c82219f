package com.galvavik.core.api.security;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the text a request signature is made over.
 */
public class RequestUtil {

    public enum SignType {
        SHA1WITHRSA
    }

    /**
     * appId, path, "?", the parameters sorted by name as k=v joined with "&", then the body if any.
     * For example appId "a", path "/styles", {timestamp=5, appId=a} and no body give
     * "a/styles?appId=a&timestamp=5".
     */
    public String buildOrderedParamStr(String appId, String path, Map<String, String> params, String body) {
        StringBuilder sb = new StringBuilder();
        sb.append(appId).append(path).append("?");
        boolean first = true;
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (!first) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
            first = false;
        }
        if (body != null) {
            sb.append(body);
        }
        return sb.toString();
    }
}
