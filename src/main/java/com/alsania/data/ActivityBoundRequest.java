/*
 * Request options whose response is parsed by ResponseParser.parseWithContext with the activity
 * given at construction, so that parser gets an Android Context. A null response yields a null
 * map.
 */
package com.alsania.data;

import android.app.Activity;
import android.content.Context;

import com.alsania.net.ResponseParser;
import com.alsania.request.RequestOptions;

import java.util.HashMap;

/**
 * 含上下文参数
 */
public class ActivityBoundRequest extends RequestOptions {

    private Context context;

    public ActivityBoundRequest(Activity activity) {
        super(2);
        this.context = activity;
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> resultMap = null;
        if (mResponse != null) {
            resultMap = ResponseParser.parseWithContext(mResponse, context);
        }
        return resultMap;
    }
}
