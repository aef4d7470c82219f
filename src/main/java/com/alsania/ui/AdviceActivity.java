/*
 * Sends user feedback. The trimmed text is checked for being empty and for length, then posted
 * once with the user id, the contact text, the app version and the device model. While the request
 * runs, a progress dialog shows and a flag blocks repeat taps. The callback shows the result and
 * closes the page on success.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.UserInfo;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.request.RequestOptions;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;

import org.json.JSONObject;

/**
 * 意见反馈：填写内容和联系方式后提交到后台。type 由调用方给出（设置页为 1）。
 */
public class AdviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The limit counts characters after trimming. 200 passes; 201 is rejected with a toast naming
     * the limit.
     */
    private static final int MAX_LENGTH = 200;

    private EditText contentInput;
    private EditText contactInput;
    private int type;
    /**
     * True from sending until the callback runs, so a second tap cannot post the same feedback
     * twice.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        // When the caller gives no type extra, 1 is used.
        type = getIntent().getIntExtra("type", 1);
        init();
    }

    @Override
    public void init() {
        Button backButton = (Button) findViewById(R.id.btn_nav_left);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.advice_title);
        contentInput = (EditText) findViewById(R.id.et_advice_content);
        contactInput = (EditText) findViewById(R.id.et_advice_contact);
        findViewById(R.id.btn_advice_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.btn_advice_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        String content = contentInput.getText().toString().trim();
        // Text made only of spaces counts as empty, because it is trimmed first.
        if (TextUtils.isEmpty(content)) {
            Utils.showToast(this, getString(R.string.advice_empty));
            return;
        }
        if (content.length() > MAX_LENGTH) {
            Utils.showToast(this, getString(R.string.advice_too_long, MAX_LENGTH));
            return;
        }
        // This check comes after validation, so empty or too-long text still gets its toast while
        // a request is pending.
        if (submitting) {
            return;
        }
        submitting = true;
        Utils.showProgressDialog(this);
        // The uid comes from the stored login info.
        UserInfo userInfo = AppPreferences.loadLoginInfo(this);
        RequestParams params = new RequestParams();
        params.put("uid", userInfo.getUid());
        params.put("type", type);
        params.put("content", content);
        // Contact is optional; an empty field sends an empty string.
        params.put("contact", contactInput.getText().toString().trim());
        params.put("version", Utils.getPackageInfo(this).versionName);
        params.put("phoneType", android.os.Build.MODEL);
        String url = HttpRequest2.buildUrl("v2/users/feedback", 1);
        new HttpRequest2(url, params, new RequestOptions(1), this).execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                // The flag and the dialog are reset before the result is read, so every outcome
                // lets the user submit again.
                submitting = false;
                Utils.dismissProgressDialog(AdviceActivity.this);
                if (result instanceof JSONObject) {
                    JSONObject json = (JSONObject) result;
                    // optInt returns 0 when statuscode is absent, so a JSON reply without that key
                    // takes the success branch.
                    if (json.optInt("statuscode") == 0) {
                        Utils.showToast(AdviceActivity.this, getString(R.string.advice_success));
                        finish();
                    } else {
                        Utils.showToast(AdviceActivity.this, json.optString("message"));
                    }
                } else {
                    // Any result that is not a JSONObject, null included, shows the connectivity
                    // toast and keeps the page open with the text still entered.
                    Utils.showToast(AdviceActivity.this, getString(R.string.no_connectivity_internet));
                }
            }
        });
    }

    @Override
    public void refresh(Object... params) {
    }
}
