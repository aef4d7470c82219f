/*
 * Sends the PIN request and the PIN login request for a phone number, and drives a 60-second
 * resend countdown. Both requests share the requesting flag, so only one of them can be in flight
 * at a time and extra calls are refused. A random four-digit nonce made once per instance is sent
 * as the login token and is also folded into the stored password. The Handler sends itself a
 * message every second to count down, reporting each value to the PinButtonStateListener.
 */
package com.alsania.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mifeng.ui.R;
import com.alsania.helper.ToastHelper;
import com.alsania.net.ApiConfig;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.LogUtils;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.Utils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 与验证码有关的方法
 */
public class PinCodeManager {

    /**
     * Seconds left before a new PIN may be requested; set to 60 after a successful request and
     * lowered by the handler.
     */
    private int countdown;
    private Activity activity;
    private boolean requesting = false;
    /**
     * 1000 + random × 9000, truncated to an int, always falls in 1000–9999.
     */
    private int nonce;
    private PinButtonStateListener listener;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            switch (msg.what) {
                case 1://deal with getting pin
                    // Each message lowers the count by one and reports it. From 60 the listener
                    // sees 59, 58 and so on down to 0, where rescheduling stops.
                    countdown--;
                    if (listener != null) {
                        listener.onUpdateGetPinButtonState(countdown);
                    }
                    if (countdown > 0) {
                        sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }

    };

    public PinCodeManager(Activity activity, PinButtonStateListener listener) {
        this.activity = activity;
        this.listener = listener;
        nonce = (int) (1000 + Math.random() * 9000);
    }


    /**
     * 获取验证码，需要记录nonce
     *
     * @param mobile 手机号
     * @param code   国家区号
     */
    public boolean requestPinCode(String mobile, int code) {
        // Returns false when the number is empty or another request is running; true means a
        // request was sent.
        if (TextUtils.isEmpty(mobile)) {
            Utils.showActivityToastRes(activity, R.string.register_get_pin_num_note);
            return false;
        }

        if (!requesting) {
            requesting = true;
            Utils.showProgressDialog(activity, Utils.getResString(R.string.getpining), false, false);

            RequestParams requestParams = new RequestParams();
            requestParams.put("type", 3);
            requestParams.put("mobile", mobile);
            requestParams.put("country", code);

            String url = HttpRequest2.buildUrl(ApiConfig.getCodeAltScript, 0);
            RequestOptions options = new RequestOptions(1);
            HttpRequest2 request = new HttpRequest2(url, requestParams, options, activity);
            request.execute(new OnRequestFinishListener() {
                @Override
                public void onRequestFinish(HttpRequest2 httpRequest, Object object) {
                    // The flag and progress dialog are reset before the activity check, so they
                    // are cleared even if the activity has gone.
                    requesting = false;
                    Utils.dismissProgressDialog(activity);
                    if (!Utils.isActivityAlive(activity)) {
                        return;
                    }
                    JSONObject jsonObject = (JSONObject) object;
                    if (jsonObject != null) {
                        int code = jsonObject.optInt("statuscode");
                        String message = jsonObject.optString("message");
                        // Status 0 starts the countdown; the server message is shown whether or
                        // not the request succeeded.
                        if (code == 0) {
                            handler.sendEmptyMessage(1);
                            countdown = 60;
                        }
                        Utils.showToast(message);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * 使用验证码登录
     *
     * @param account 手机号
     * @param code    验证码
     * @param roomId  房间号
     */
    public void loginWithAccount(String account, String code, int roomId) {
        // Only the account is checked here; an empty PIN is rejected by the caller.
        if (TextUtils.isEmpty(account)) {
            Utils.showActivityToastRes(activity, R.string.register_get_pin_num_note);
            return;
        }

        if (!requesting) {
            requesting = true;
            Utils.showProgressDialog(activity, null, false, false);

            RequestParams requestParams = new RequestParams();
            requestParams.put("account", account);
            requestParams.put("token", nonce);
            requestParams.put("pass", code);
            String url = HttpRequest2.buildUrl(ApiConfig.loginMobileScript, 0);
            RequestOptions options = new RequestOptions(1);
            HttpRequest2 request = new HttpRequest2(url, requestParams, options, activity);
            request.execute(new OnRequestFinishListener() {
                @Override
                public void onRequestFinish(HttpRequest2 httpRequest, Object object) {
                    requesting = false;
                    Utils.dismissProgressDialog(activity);
                    if (!Utils.isActivityAlive(activity)) {
                        return;
                    }
                    JSONObject jsonObject = (JSONObject) object;
                    // A missing response clears the busy state but shows nothing.
                    if (jsonObject == null) {
                        return;
                    }
                    int result = jsonObject.optInt("statuscode");
                    String message = jsonObject.optString("message");

                    if (result == 0) {
                        AppPreferenceStore spHelper = AppPreferenceStore.getInstance();
                        spHelper.setLoginType(0);
                        // Stores the password as "mb" followed by the nonce and the PIN, e.g.
                        // nonce 4821 and PIN 123456 give "mb4821123456".
                        spHelper.saveAccount(0, account, "mb" + nonce + code);
                        LogUtils.logDebug("roomid", getClass().getSimpleName() + "  roomid is " + roomId);

                        Intent intent = new Intent(activity, LoadingActivity.class);
                        intent.putExtra("roomid", roomId);
                        activity.startActivity(intent);

                        ShowSelfApp.setSdkReady(false);
                        // The service is started only when the saved state is no longer a visitor
                        // login.
                        if (!AppPreferenceStore.isVisitorLogin()) {
                            activity.startService(new Intent(activity, ShowselfService.class));
                        }
                        activity.finish();
                        PhotoUtils.init();
                    } else if (result == ApiConfig.statusCodeNegative && !StringUtils.isEmpty(message)) {
                        ToastHelper.show(activity, message);
                    } else {
                        Utils.showToast(message);
                    }
                }
            });

        }


    }

    /**
     * Receives the remaining seconds, ending at 0 when the PIN can be requested again.
     */
    public interface PinButtonStateListener {
        void onUpdateGetPinButtonState(int countdown);
    }
}
