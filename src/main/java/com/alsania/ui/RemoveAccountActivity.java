/*
 * Shows the money and diamonds left on the account, sends an SMS code to the bound phone, and
 * removes the account once the code and a confirm dialog are given. onCreate loads the login info,
 * works out the phone, wires the views and calls loadWealth. The code button starts a 60-second
 * countdown on countdownHandler. The submit button opens a confirm dialog and then posts the
 * removal. Both posts share the requesting flag, so only one runs at a time. A successful removal
 * clears the login state.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.os.Handler;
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
import com.alsania.utils.AppPreferences;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;

import org.json.JSONObject;

/**
 * 注销账号：先显示账户里还剩的财富，再用绑定手机收到的验证码确认注销。注销成功后退出登录。
 */
public class RemoveAccountActivity extends BaseActivity implements View.OnClickListener {
    private UserInfo userInfo;
    /** The bound phone, or null once it is unbound (unbinding keeps the number and clears the flag). */
    private String phone;
    private TextView wealthView;
    private EditText codeInput;
    private Button codeButton;
    /**
     * Seconds left before another code can be requested; any value above 0 blocks the code button.
     */
    private int countdownSeconds;
    /**
     * Set while the code or removal request is in flight; shared by both.
     */
    private boolean requesting;
    private final Handler countdownHandler = new Handler();
    /**
     * Counts down one second, redraws the button and posts itself again until it reaches 0.
     * Starting from 60 it runs 60 times, and the last run puts the normal button text back.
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
        setContentView(R.layout.activity_remove_account);
        userInfo = AppPreferences.loadLoginInfo(this);
        // Null unless the bind status is 1, and the code request checks this.
        phone = userInfo.getBindPhoneStatus() == 1 ? userInfo.getPhone() : null;
        init();
        loadWealth();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.remove_account_title);
        wealthView = (TextView) findViewById(R.id.tv_remove_account_wealth);
        TextView phoneView = (TextView) findViewById(R.id.tv_remove_account_phone);
        if (TextUtils.isEmpty(phone)) {
            phoneView.setText(R.string.remove_account_no_phone);
        } else {
            phoneView.setText(getString(R.string.remove_account_phone, phone));
        }
        codeInput = (EditText) findViewById(R.id.et_remove_account_code);
        codeButton = (Button) findViewById(R.id.btn_remove_account_code);
        codeButton.setOnClickListener(this);
        findViewById(R.id.btn_remove_account_submit).setOnClickListener(this);
    }

    /**
     * The uid as text, to be formatted into the wealth and removal URLs.
     */
    private String userKey() {
        return String.valueOf(userInfo.getUid());
    }

    private void loadWealth() {
        String url = HttpRequest2.buildUrl(String.format(ApiConfig.deleteUserWealthUrl, userKey()), 1);
        new HttpRequest2(url, new RequestParams(), new RequestOptions(1), this).get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                // A result that is not JSON leaves the wealth text unchanged.
                if (!(result instanceof JSONObject)) {
                    return;
                }
                JSONObject json = (JSONObject) result;
                JSONObject data = json.optJSONObject("data");
                // Status 0 with a data object shows the two amounts; anything else shows the
                // server's message.
                if (json.optInt("statuscode") == 0 && data != null) {
                    wealthView.setText(getString(R.string.remove_account_wealth,
                            data.optLong("money"), data.optLong("diamond")));
                } else {
                    wealthView.setText(json.optString("message"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.btn_remove_account_code:
                // Taps during the countdown are ignored.
                if (countdownSeconds <= 0) {
                    requestCode();
                }
                break;
            case R.id.btn_remove_account_submit:
                confirmRemove();
                break;
            default:
                break;
        }
    }

    private void requestCode() {
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(this, getString(R.string.remove_account_no_phone));
            return;
        }
        if (requesting) {
            return;
        }
        requesting = true;
        Utils.showProgressDialog(this);
        RequestParams params = new RequestParams();
        params.put("uid", userInfo.getUid());
        params.put("mobile", phone);
        String url = HttpRequest2.buildUrl(ApiConfig.deleteSmsVerifySendUrl, 1);
        new HttpRequest2(url, params, new RequestOptions(1), this).post(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                // Cleared before the result is checked, so a failed request lets the user try
                // again.
                requesting = false;
                Utils.dismissProgressDialog(RemoveAccountActivity.this);
                if (!(result instanceof JSONObject)) {
                    Utils.showToast(RemoveAccountActivity.this, getString(R.string.no_connectivity_internet));
                    return;
                }
                JSONObject json = (JSONObject) result;
                // The countdown starts only on status 0, but the server's message is shown either
                // way.
                if (json.optInt("statuscode") == 0) {
                    countdownSeconds = 60;
                    updateCodeButton();
                    // The first tick runs one second later and reads 59.
                    countdownHandler.postDelayed(countdownTick, 1000);
                }
                Utils.showToast(RemoveAccountActivity.this, json.optString("message"));
            }
        });
    }

    private void updateCodeButton() {
        if (countdownSeconds > 0) {
            // For example, 42 seconds left shows "42" followed by the wait text.
            codeButton.setText(countdownSeconds + getString(R.string.register_pin_button_wait));
        } else {
            codeButton.setText(R.string.register_pin_button);
        }
    }

    private void confirmRemove() {
        // Trimmed, and final so the dialog listener can pass it on.
        final String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Utils.showToast(this, getString(R.string.input_code));
            return;
        }
        Utils.showCustomDialog(this, getString(R.string.prompt), getString(R.string.remove_account_confirm),
                getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative),
                getString(R.string.positive), getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean positive) {
                        if (positive) {
                            // Only the positive button goes on to remove the account.
                            removeAccount(code);
                        }
                    }
                }, true);
    }

    private void removeAccount(String code) {
        // Shares the flag with requestCode, so a removal is not sent while a code request is in
        // flight.
        if (requesting) {
            return;
        }
        requesting = true;
        Utils.showProgressDialog(this);
        RequestParams params = new RequestParams();
        params.put("uid", userInfo.getUid());
        params.put("mobile", phone);
        params.put("code", code);
        String url = HttpRequest2.buildUrl(String.format(ApiConfig.deleteUserUrl, userKey()), 1);
        new HttpRequest2(url, params, new RequestOptions(1), this).post(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                requesting = false;
                Utils.dismissProgressDialog(RemoveAccountActivity.this);
                if (!(result instanceof JSONObject)) {
                    Utils.showToast(RemoveAccountActivity.this, getString(R.string.no_connectivity_internet));
                    return;
                }
                JSONObject json = (JSONObject) result;
                if (json.optInt("statuscode") == 0) {
                    Utils.showToast(RemoveAccountActivity.this, getString(R.string.remove_account_done));
                    // Removal succeeded, so the login state is cleared.
                    Utils.clearLoginState();
                } else {
                    Utils.showToast(RemoveAccountActivity.this, json.optString("message"));
                }
            }
        });
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so it does not update views after the screen is destroyed.
        countdownHandler.removeCallbacks(countdownTick);
        super.onDestroy();
    }
}
