/*
 * Collects a four-digit teen-mode password through an EditText mirrored by four dot views, and
 * turns each completed entry into the next step of the chosen flow. Opening asks for a new
 * password twice, closing and the time-limit unlock ask once, and changing asks for the old
 * password and then the new one twice. The progress through these steps lives in oldPassword and
 * newPassword, which showPrompt and onPasswordEntered both read to pick the prompt and the action.
 * The final entry is posted through sendRequest, and onSuccess then saves the mode, resets the
 * period minutes or restarts the task on the hall or home screen.
 */
package com.alsania.ui.juvenile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.UserInfo;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.request.RequestOptions;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.juvenile.JuvenilePasswordDotView;
import com.alsania.ui.juvenile.supervision.JuvenileDialogs;
import com.alsania.ui.juvenile.supervision.JuvenilePrefs;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;

import org.json.JSONObject;

/**
 * 青少年模式密码页（4 位数字）。mode 为 open 时设置密码并开启，close 时输入密码关闭，change 时
 * 先输旧密码再设新密码；clearTimeLimit 为 true 时输入密码解除今天的时长限制。
 */
public class JuvenileChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    public static final String MODE_OPEN = "open";
    public static final String MODE_CLOSE = "close";
    public static final String MODE_CHANGE = "change";
    private static final int PASSWORD_LENGTH = 4;

    private String mode;
    private boolean clearTimeLimit;
    private UserInfo userInfo;
    private TextView promptView;
    private EditText passwordInput;
    private JuvenilePasswordDotView[] dots;
    /** Passwords typed in the earlier steps of this screen. */
    private String oldPassword;
    /**
     * Holds the first of the two new-password entries; it is null until then and is reset to null
     * when the confirmation differs.
     */
    private String newPassword;
    /**
     * Guards sendRequest so only one request runs at a time; it is cleared when the reply arrives.
     */
    private boolean requesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_juvenile_password);
        // clearTimeLimit is checked before mode in both showPrompt and onPasswordEntered, so it
        // overrides any mode; a missing mode extra falls back to close.
        clearTimeLimit = getIntent().getBooleanExtra("clearTimeLimit", false);
        mode = getIntent().getStringExtra("mode");
        if (mode == null) {
            mode = MODE_CLOSE;
        }
        userInfo = AppPreferences.loadLoginInfo(this);
        init();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.juvenile_mode);
        promptView = (TextView) findViewById(R.id.tv_juvenile_password_prompt);
        dots = new JuvenilePasswordDotView[]{
                (JuvenilePasswordDotView) findViewById(R.id.dot_juvenile_password_1),
                (JuvenilePasswordDotView) findViewById(R.id.dot_juvenile_password_2),
                (JuvenilePasswordDotView) findViewById(R.id.dot_juvenile_password_3),
                (JuvenilePasswordDotView) findViewById(R.id.dot_juvenile_password_4)};
        passwordInput = (EditText) findViewById(R.id.et_juvenile_password);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each dot shows whether its position holds a digit, so deleting a digit deselects
                // the last lit dot.
                for (int i = 0; i < dots.length; i++) {
                    if (i < s.length()) {
                        dots[i].select();
                    } else {
                        dots[i].deselect();
                    }
                }
                // Only a length of exactly 4 triggers a step; clearInput empties the field, which
                // runs this watcher again with length 0 and deselects every dot.
                if (s.length() == PASSWORD_LENGTH) {
                    onPasswordEntered(s.toString());
                }
            }
        });
        findViewById(R.id.ll_juvenile_password_dots).setOnClickListener(this);
        showPrompt();
        showKeyboard();
    }

    private void showPrompt() {
        int prompt;
        // The branch order matches onPasswordEntered, so the prompt names what the next entry will
        // be used for.
        if (clearTimeLimit || MODE_CLOSE.equals(mode)) {
            prompt = R.string.juvenile_password_input;
        } else if (MODE_CHANGE.equals(mode) && oldPassword == null) {
            prompt = R.string.juvenile_password_old;
        } else if (newPassword == null) {
            prompt = R.string.juvenile_password_new;
        } else {
            prompt = R.string.juvenile_password_again;
        }
        promptView.setText(prompt);
    }

    private void showKeyboard() {
        passwordInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void clearInput() {
        passwordInput.setText("");
    }

    /**
     * Example for change: entry 1 becomes oldPassword, entry 2 becomes newPassword, and entry 3
     * must equal entry 2 before old and new are posted under action password; a mismatch clears
     * only newPassword, so the user retypes the new password twice but keeps the old one.
     */
    private void onPasswordEntered(String password) {
        if (clearTimeLimit) {
            sendRequest("verify", password, null);
        } else if (MODE_CLOSE.equals(mode)) {
            sendRequest(MODE_CLOSE, password, null);
        } else if (MODE_CHANGE.equals(mode) && oldPassword == null) {
            oldPassword = password;
            clearInput();
            showPrompt();
        } else if (newPassword == null) {
            newPassword = password;
            clearInput();
            showPrompt();
        } else if (!newPassword.equals(password)) {
            Utils.showToast(this, getString(R.string.juvenile_password_not_same));
            newPassword = null;
            clearInput();
            showPrompt();
        } else if (MODE_OPEN.equals(mode)) {
            sendRequest(MODE_OPEN, password, null);
        } else {
            sendRequest("password", oldPassword, password);
        }
    }

    /**
     * POSTs to v2/users/{uid}/juvenile/{action}: open, close, password (change) or verify.
     */
    private void sendRequest(final String action, String password, String changedPassword) {
        if (requesting) {
            return;
        }
        requesting = true;
        Utils.showProgressDialog(this);
        RequestParams params = new RequestParams();
        params.put("uid", userInfo.getUid());
        params.put("password", password);
        if (changedPassword != null) {
            params.put("newPassword", changedPassword);
        }
        // The action is part of the path, so for uid 123 and action close the request goes to
        // v2/users/123/juvenile/close.
        String url = HttpRequest2.buildUrl(String.format("v2/users/%d/juvenile/%s", userInfo.getUid(), action), 1);
        new HttpRequest2(url, params, new RequestOptions(1), this).post(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                requesting = false;
                Utils.dismissProgressDialog(JuvenileChangePasswordActivity.this);
                // Any result that is not a JSONObject, including null, is reported as a network
                // error, and the field is cleared so the same step can be retried.
                if (!(result instanceof JSONObject)) {
                    Utils.showToastRes(JuvenileChangePasswordActivity.this, R.string.network_error);
                    clearInput();
                    return;
                }
                JSONObject json = (JSONObject) result;
                if (json.optInt("statuscode") == 0) {
                    onSuccess(action);
                } else {
                    Utils.showToast(JuvenileChangePasswordActivity.this, json.optString("message"));
                    // A rejected change discards both typed passwords so the flow restarts at the
                    // old-password prompt; in open mode newPassword is kept, so the next entry is
                    // read as its confirmation.
                    if (MODE_CHANGE.equals(mode)) {
                        oldPassword = null;
                        newPassword = null;
                    }
                    clearInput();
                    showPrompt();
                }
            }
        });
    }

    private void onSuccess(String action) {
        if ("verify".equals(action)) {
            // Unlocking the time limit keeps teen mode on: it resets the period minutes, closes
            // the dialog and returns to the previous screen.
            JuvenilePrefs.resetPeriodMins(userInfo.getUid());
            JuvenileDialogs.dismissDialog();
            finish();
        } else if (MODE_OPEN.equals(action)) {
            userInfo.setJuvenileMode(1);
            AppPreferences.saveLoginInfo(this, userInfo);
            Utils.showToast(this, getString(R.string.juvenile_opened));
            Intent intent = new Intent(this, JuvenileHallActivity.class);
            // NEW_TASK with CLEAR_TASK removes every existing activity, so the hall becomes the
            // only screen and back cannot return to the normal app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (MODE_CLOSE.equals(action)) {
            userInfo.setJuvenileMode(0);
            AppPreferences.saveLoginInfo(this, userInfo);
            JuvenilePrefs.resetPeriodMins(userInfo.getUid());
            JuvenileDialogs.dismissDialog();
            Utils.showToast(this, getString(R.string.juvenile_closed));
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            Utils.showToast(this, getString(R.string.juvenile_password_changed));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.ll_juvenile_password_dots:
                showKeyboard();
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh(Object... params) {
    }
}
