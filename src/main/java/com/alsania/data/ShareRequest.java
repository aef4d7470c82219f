/*
 * A request option that turns a share reply into a map. The map holds a connect flag, the server
 * status code and message, and, on status 0, a ShareData carrying the success flag.
 */
package com.alsania.data;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.alsania.request.RequestOptions;
import com.alsania.net.ApiConfig;

public class ShareRequest extends RequestOptions {
    public ShareRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> map = null;
        if (mResponse != null) {
            map = parseShareResponse(mResponse);
        }
        return map;
    }

    /**
     * result must be non-null. The literal "fail" yields a map holding only connect = 1.
     */
    public static HashMap<Object, Object> parseShareResponse(String result) {

        HashMap<Object, Object> map = null;

        if (result.equals("fail")) {// 表示连接失败
            map = new HashMap<Object, Object>();
            map.put("connect", 1);// 获取失败
        } else {

            map = new HashMap<Object, Object>();
            map.put("connect", 0);// 连接成功
            try {
                JSONObject object = new JSONObject(result);
                JSONObject objStatus = object.optJSONObject(STATUS_KEY);
                if (objStatus == null) {
                    // With no status object the method returns null, discarding the connect entry
                    // already put.
                    return null;
                }
                // statuscode may arrive as text or as a number and is parsed either way. A missing
                // or non-numeric value throws NumberFormatException, which the JSONException
                // handler below does not catch.
                int statuscode = Integer.parseInt(objStatus.optString("statuscode"));// 服务器端返回状态码
                String message = objStatus.optString("message");// 服务器端返回状态消息

                // 存储状态和消息
                map.put(ApiConfig.statusCodeKey, statuscode);// 存储状态返回码
                map.put(ApiConfig.messageKey, message);// 存储状态返回消息

                if (statuscode == 0) {
                    // On status 0 the data object carries the result; without one it counts as not
                    // successful.
                    JSONObject jsonData = object.optJSONObject(DATA_KEY);
                    ShareData shareData = new ShareData();
                    shareData.setSuccess(jsonData != null && jsonData.optBoolean("success"));
                    map.put("shareData", shareData);

                }
            } catch (JSONException e) {
                // Malformed JSON leaves a map holding only connect = 0.
                e.printStackTrace();
            }
        }

        return map;
    }

}
