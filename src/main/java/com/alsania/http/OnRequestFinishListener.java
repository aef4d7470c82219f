package com.alsania.http;

/**
 * Called on the main thread when an HttpRequest2 finishes; result is what its RequestOptions parsed
 * (null when nothing could be parsed).
 */
public interface OnRequestFinishListener {
    void onRequestFinish(HttpRequest2 request, Object result);
}
