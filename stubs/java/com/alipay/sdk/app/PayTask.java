// Stand-in for Alipay's com.alipay.sdk.app.PayTask (billing, not served). No payment is ever made:
// every order answers "not paid" (status 4000, payment failed) in Alipay's result-string form.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={4000};memo={订单支付失败};result={}";
    }
}
