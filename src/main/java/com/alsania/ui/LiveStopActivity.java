/*
 * Screen shown after a live broadcast stops. The boolean extra "isMaster" picks master or audience
 * mode, and with it the share type that is reported. In master mode init attaches a
 * LiveStopMasterFragment under the tag "master"; in audience mode no new fragment is added.
 * share() reports a share to the server, and the result is only logged. onNewIntent and
 * onActivityResult forward their data to ShareHelper.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mifeng.ui.R;
import com.alsania.data.ShareData;
import com.alsania.data.ShareRequest;
import com.alsania.net.ApiConfig;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.show.fragment.LiveStopMasterFragment;
import com.alsania.ui.image.ShareHelper;
import com.alsania.utils.AppPreferences;

import java.util.HashMap;

public class LiveStopActivity extends BaseActivity {

    /**
     * Mode name, also used as the fragment tag.
     */
    private String mode = null;
    public int shareType;
    /**
     * shareSource and shareContent are not assigned in this class. Unless they are set before
     * share(), the request sends 0 and null.
     */
    public int shareSource;
    public String shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_live);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A missing "isMaster" value reads as false, which gives audience mode.
        if (intent.getExtras().getBoolean("isMaster")) {
            mode = "master";
            shareType = 2;
        } else {
            mode = "audience";
            shareType = 5;
        }
        init();
    }

    @Override
    public void init() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment already registered under this tag is detached and then attached again in the
        // same transaction. A new fragment is added only when none exists and the mode is master.
        if (!TextUtils.isEmpty(mode)) {
            Fragment fragment = fragmentManager.findFragmentByTag(mode);
            if (null != fragment) {
                transaction.detach(fragment);
            }
        }
        Fragment fragment = fragmentManager.findFragmentByTag(mode);
        if (null == fragment) {
            if (mode.endsWith("master")) {
                transaction.add(R.id.fl_stop_content, new LiveStopMasterFragment(), mode);
            }
        } else {
            transaction.attach(fragment);
        }
        // A single commit applies the detach together with the attach or the add.
        transaction.commit();
    }

    public void share() {
        int myUid = AppPreferences.loadLoginInfo(this).getUid();
        // Seconds since the epoch. For example, 1234567890123 ms becomes 1234567890, sent as a
        // string.
        long dateline = System.currentTimeMillis() / 1000;
        String url;
        RequestParams requestParams;
        requestParams = new RequestParams();
        url = HttpRequest2.buildUrl("v2/share/shareResult", 1);
        // Both uid and anchorUid are the current user's own uid.
        requestParams.put("uid", myUid);
        requestParams.put("anchorUid", myUid);
        requestParams.put("type", shareType);
        requestParams.put("shareSource", shareSource);
        requestParams.put("content", shareContent);
        requestParams.put("dateline", "" + dateline);
        ShareRequest dataRequest = new ShareRequest();//返回结果数据类型。

        new HttpRequest2(url, requestParams, dataRequest, this)
                .sendRequest(new OnRequestFinishListener() {
                    @Override
                    public void onRequestFinish(HttpRequest2 request, Object result) {
                        HashMap<Object, Object> data = (HashMap<Object, Object>) result;
                        handleShareResult(data);
                    }
                });
    }

    /**
     * Only logs the outcome and changes no state. A null map is ignored.
     */
    private void handleShareResult(HashMap<Object, Object> params) {
        if (params != null) {
            int statusCode = (Integer) params.get(ApiConfig.statusCodeKey);
            String message = (String) params.get(ApiConfig.messageKey);
            if (statusCode == 0) {
                ShareData shareData = (ShareData) params.get("shareData");
                if (shareData != null) {
                    Log.i("tag", "---shareData---->>" + shareData.isSuccess());
                }
            } else {
                Log.i("tag", "---提交失败---->>");
            }
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        // Forwards the new intent to ShareHelper.
        ShareHelper.dispatchNewIntent(data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to ShareHelper, whatever its request code.
        ShareHelper.dispatchActivityResult(requestCode, resultCode, data);
    }

}
