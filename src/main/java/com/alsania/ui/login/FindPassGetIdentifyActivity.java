/*
 * Resets an account password with an SMS code. requestCode asks the server to send a code to the
 * phone number and starts a 60-second countdown on the code button; submit checks the inputs and
 * posts phone, code and new password. With fastLogin the phone field is filled from the stored
 * login info and locked, otherwise the user types it. One requesting flag keeps the two requests
 * from overlapping, and the countdown runs on a Handler whose pending tick onDestroy removes.
 */
package com.alsania.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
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
import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;

import org.json.JSONObject;

/**
 * 找回或修改密码：向手机号发送验证码，凭验证码设置新密码。fastLogin 为 true 时（从设置页进入）
 * 使用当前账号绑定的手机号，否则由用户填写手机号。
 */
public class FindPassGetIdentifyActivity extends BaseActivity implements View.OnClickListener {
    /** serv_getcode.php 的验证码类型：找回密码。 */
    private static final int CODE_TYPE_PASSWORD = 2;
    /**
     * Allowed new-password length in characters, inclusive at both ends: 6 and 16 pass, 5 and 17
     * are rejected.
     */
    private static final int MIN_PASSWORD = 6;
    private static final int MAX_PASSWORD = 16;

    private boolean fastLogin;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private EditText confirmInput;
    private Button codeButton;
    /**
     * Shared by requestCode and submit, so while either request is in flight a call to the other
     * is ignored as well.
     */
    private boolean requesting;
    private int countdownSeconds;
    private final Handler countdownHandler = new Handler();
    /**
     * Runs once per second; the tick that reaches 0 restores the normal button text and does not
     * reschedule itself.
     */
    private final Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            updateCodeButton();
            if (countdownSeconds > 0) {
                countdownHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pass);
        fastLogin = getIntent().getBooleanExtra("fastLogin", false);
        init();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
        phoneInput = (EditText) findViewById(R.id.et_find_pass_phone);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        codeInput = (EditText) findViewById(R.id.et_find_pass_code);
        passwordInput = (EditText) findViewById(R.id.et_find_pass_password);
        confirmInput = (EditText) findViewById(R.id.et_find_pass_confirm);
        codeButton = (Button) findViewById(R.id.btn_find_pass_code);
        codeButton.setOnClickListener(this);
        findViewById(R.id.btn_find_pass_submit).setOnClickListener(this);
        if (fastLogin) {
            titleView.setText(R.string.find_pass_title_change);
            UserInfo userInfo = AppPreferences.loadLoginInfo(this);
            phoneInput.setText(userInfo.getPhone());
            phoneInput.setEnabled(false);
        } else {
            titleView.setText(R.string.find_pass_title_find);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.btn_find_pass_code:
                // While a countdown is running, taps are ignored; the button stays enabled and
                // only its text shows the seconds left.
                if (countdownSeconds <= 0) {
                    requestCode();
                }
                break;
            case R.id.btn_find_pass_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void requestCode() {
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            // With fastLogin the phone comes from the stored account, so an empty field means the
            // account has no phone number and a different message is shown.
            Utils.showToast(this, getString(fastLogin ? R.string.find_pass_no_phone : R.string.register_get_pin_num_note));
            return;
        }
        if (requesting) {
            return;
        }
        requesting = true;
        Utils.showProgressDialog(this, getString(R.string.getpining), false, false);
        RequestParams params = new RequestParams();
        params.put("type", CODE_TYPE_PASSWORD);
        params.put("mobile", phone);
        String url = HttpRequest2.buildUrl(ApiConfig.getCodeScript, 0);
        new HttpRequest2(url, params, new RequestOptions(1), this).execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                requesting = false;
                Utils.dismissProgressDialog(FindPassGetIdentifyActivity.this);
                if (!(result instanceof JSONObject)) {
                    Utils.showToastRes(FindPassGetIdentifyActivity.this, R.string.network_error);
                    return;
                }
                JSONObject json = (JSONObject) result;
                if (json.optInt("statuscode") == 0) {
                    // The countdown starts only on status 0, while the server message is shown for
                    // any JSON reply.
                    countdownSeconds = 60;
                    updateCodeButton();
                    // The first tick comes a second later, so the button shows 60, counts down to
                    // 1 and then returns to the normal text.
                    countdownHandler.postDelayed(countdownTick, 1000);
                }
                Utils.showToast(FindPassGetIdentifyActivity.this, json.optString("message"));
            }
        });
    }

    private void updateCodeButton() {
        if (countdownSeconds > 0) {
            // With 45 seconds left, the text is 45 followed by the wait string.
            codeButton.setText(countdownSeconds + getString(R.string.register_pin_button_wait));
        } else {
            codeButton.setText(R.string.register_pin_button);
        }
    }

    private void submit() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        String confirm = confirmInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(this, getString(R.string.register_get_pin_num_note));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Utils.showToast(this, getString(R.string.input_code));
            return;
        }
        // The password is not trimmed, so spaces count towards the length and must also match in
        // the confirmation.
        if (password.length() < MIN_PASSWORD || password.length() > MAX_PASSWORD) {
            Utils.showToast(this, getString(R.string.find_pass_length, MIN_PASSWORD, MAX_PASSWORD));
            return;
        }
        if (!password.equals(confirm)) {
            Utils.showToast(this, getString(R.string.find_pass_not_same));
            return;
        }
        // Validation runs before the in-flight check, so input errors are reported even while a
        // request is pending.
        if (requesting) {
            return;
        }
        requesting = true;
        Utils.showProgressDialog(this);
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("yz", code);
        params.put("password", password);
        String url = HttpRequest2.buildUrl(ApiConfig.editPasswordScript, 0);
        new HttpRequest2(url, params, new RequestOptions(1), this).execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                requesting = false;
                Utils.dismissProgressDialog(FindPassGetIdentifyActivity.this);
                if (!(result instanceof JSONObject)) {
                    Utils.showToastRes(FindPassGetIdentifyActivity.this, R.string.network_error);
                    return;
                }
                JSONObject json = (JSONObject) result;
                if (json.optInt("statuscode") == 0) {
                    Utils.showToast(FindPassGetIdentifyActivity.this, getString(R.string.find_pass_success));
                    // On success the screen closes; on failure the fields keep their text so the
                    // user can correct them and submit again.
                    finish();
                } else {
                    Utils.showToast(FindPassGetIdentifyActivity.this, json.optString("message"));
                }
            }
        });
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops the countdown from updating the button after the
        // activity is destroyed.
        countdownHandler.removeCallbacks(countdownTick);
        super.onDestroy();
    }
}
