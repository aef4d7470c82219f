package com.alsania.utils.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.mifeng.ui.R;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.utils.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Buys diamonds with real money: asks the server for an order, then hands the order to Alipay
 * (pay type 116) or WeChat Pay (131). Only the payment service's confirmation counts as paid;
 * anything else ends with the recharge-failed prompt.
 */
public class PayHelper {
    private static final int PAY_TYPE_ALIPAY = 116;
    private static final int PAY_TYPE_WECHAT = 131;
    private static final String ALIPAY_SUCCESS = "9000";

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean paying;
    private boolean destroyed;

    public PayHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * From the recharge screen: a product bought through one of its pay channels.
     */
    public void startPay(int payType, int channelId, int productId) {
        RequestParams params = new RequestParams();
        params.put("channelId", channelId);
        params.put("productId", productId);
        String path = payType == PAY_TYPE_ALIPAY ? ApiConfig.alipayAppChannelUrl : ApiConfig.weixinAppChannelUrl;
        requestOrder(payType, path, params);
    }

    /**
     * From a web page: spend diamonds' worth of the product the page offers for this pay type.
     */
    public void pay(int payType, int productId, int spend) {
        RequestParams params = new RequestParams();
        params.put("type", payType);
        params.put("productId", productId);
        params.put("spend", spend);
        requestOrder(payType, ApiConfig.orderUrl, params);
    }

    public void onPause() {
        Utils.dismissProgressDialog(activity);
    }

    /**
     * Later answers are dropped, so no prompt appears over a closed screen.
     */
    public void onDestroy() {
        destroyed = true;
        Utils.dismissProgressDialog(activity);
    }

    private void requestOrder(final int payType, String path, RequestParams params) {
        if (paying) {
            return;
        }
        paying = true;
        Utils.showProgressDialog(activity);
        HttpRequest2 request = new HttpRequest2(HttpRequest2.buildUrl(path, 1), params, new RequestOptions(1), activity);
        request.post(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                Utils.dismissProgressDialog(activity);
                if (destroyed) {
                    return;
                }
                JSONObject json = (JSONObject) result;
                if (json == null) {
                    finish(false);
                    return;
                }
                if (json.optInt("statuscode") != ApiConfig.statusCodeSuccess) {
                    paying = false;
                    Utils.showToast(activity, json.optString("message"));
                    return;
                }
                JSONObject order = json.optJSONObject("data");
                if (order == null) {
                    finish(false);
                } else if (payType == PAY_TYPE_ALIPAY) {
                    payWithAlipay(order.optString("orderInfo"));
                } else {
                    payWithWechat(order);
                }
            }
        });
    }

    /**
     * PayTask blocks until Alipay answers, so it runs on its own thread.
     */
    private void payWithAlipay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo, true);
                final boolean paid = ALIPAY_SUCCESS.equals(resultStatus(result));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(paid);
                    }
                });
            }
        }, "PayHelper").start();
    }

    /**
     * WeChat answers its own pay screen, not this helper; without WeChat nothing is paid.
     */
    private void payWithWechat(JSONObject order) {
        String appId = order.optString("appid");
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId);
        if (!api.isWXAppInstalled()) {
            Utils.showToast(activity, "请先安装微信");
            finish(false);
            return;
        }
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = order.optString("partnerid");
        req.prepayId = order.optString("prepayid");
        req.packageValue = order.optString("package");
        req.nonceStr = order.optString("noncestr");
        req.timeStamp = order.optString("timestamp");
        req.sign = order.optString("sign");
        paying = false;
        if (!api.sendReq(req)) {
            finish(false);
        }
    }

    private void finish(boolean paid) {
        paying = false;
        if (destroyed) {
            return;
        }
        if (paid) {
            Utils.showToast(activity, R.string.recharge_success);
            EventBus.getDefault().post(new PayEvent(PayEvent.PayStatus.PAY_SUCCESS, null));
        } else {
            Utils.showToast(activity, R.string.recharge_fail);
        }
    }

    /**
     * "resultStatus={4000};memo={...};result={...}" gives "4000".
     */
    private static String resultStatus(String result) {
        if (result == null) {
            return null;
        }
        int start = result.indexOf("resultStatus={");
        if (start < 0) {
            return null;
        }
        start += "resultStatus={".length();
        int end = result.indexOf('}', start);
        return end < 0 ? null : result.substring(start, end);
    }
}
