/*
 * Creates a military group. The trimmed name must be 2–10 characters and the announcement must not
 * be empty. Then both are posted with the user id, and a flag blocks repeat taps while the request
 * runs. On success the reply's data becomes an ArmyCreateBean, TeamPersonActivity opens for the
 * new group, and this page finishes. On failure the server's message or a connectivity toast is
 * shown.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.UserInfo;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.request.RequestOptions;
import com.alsania.show.bean.ArmyCreateBean;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;

import org.json.JSONObject;

/**
 * 创建军团：填写军团名称和公告后提交，成功后进入新军团的主页。
 */
public class ArmyCreateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The bounds are inclusive and apply after trimming. "ab" passes, "a" fails and an
     * 11-character name fails.
     */
    private static final int MIN_NAME = 2;
    private static final int MAX_NAME = 10;

    private EditText nameInput;
    private EditText announcementInput;
    /**
     * Set while the create request is pending and cleared in the callback, so one form creates at
     * most one group per request.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_army_create);
        init();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.army_create_title);
        nameInput = (EditText) findViewById(R.id.et_army_create_name);
        announcementInput = (EditText) findViewById(R.id.et_army_create_announcement);
        findViewById(R.id.btn_army_create_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.btn_army_create_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        final String name = nameInput.getText().toString().trim();
        // The length toast names both bounds, so it stays correct if MIN_NAME or MAX_NAME change.
        if (name.length() < MIN_NAME || name.length() > MAX_NAME) {
            Utils.showToast(this, getString(R.string.army_create_name_length, MIN_NAME, MAX_NAME));
            return;
        }
        String announcement = announcementInput.getText().toString().trim();
        // An announcement of only spaces is empty after trimming and is rejected.
        if (TextUtils.isEmpty(announcement)) {
            Utils.showToast(this, getString(R.string.army_create_noannount));
            return;
        }
        // Checked after validation, so input errors are still reported while a request is pending.
        if (submitting) {
            return;
        }
        submitting = true;
        Utils.showProgressDialog(this);
        UserInfo userInfo = AppPreferences.loadLoginInfo(this);
        RequestParams params = new RequestParams();
        params.put("uid", userInfo.getUid());
        params.put("armyName", name);
        params.put("armyAnnouncement", announcement);
        String url = HttpRequest2.buildUrl("armyservice11/armygroupinfo/savearmygroupinfo.do", 1);
        new HttpRequest2(url, params, new RequestOptions(1), this).execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                // The flag and the dialog are reset before the reply is checked, so every outcome
                // lets the user try again.
                submitting = false;
                Utils.dismissProgressDialog(ArmyCreateActivity.this);
                // Any result other than a JSONObject, null included, is shown as a connectivity
                // problem.
                if (!(result instanceof JSONObject)) {
                    Utils.showToast(ArmyCreateActivity.this, getString(R.string.no_connectivity_internet));
                    return;
                }
                JSONObject json = (JSONObject) result;
                // optInt gives 0 for a missing statuscode, so only an explicit non-zero code shows
                // the server message.
                if (json.optInt("statuscode") != 0) {
                    Utils.showToast(ArmyCreateActivity.this, json.optString("message"));
                    return;
                }
                try {
                    // If parsing or launching throws, the stack trace is printed and the page
                    // stays open. A failure in jsonToBean also skips the success toast.
                    ArmyCreateBean army = ArmyCreateBean.jsonToBean(json.optJSONObject("data"));
                    Utils.showToast(ArmyCreateActivity.this, getString(R.string.army_create_success));
                    Intent intent = new Intent(ArmyCreateActivity.this, TeamPersonActivity.class);
                    // The new group's id is passed as jid for TeamPersonActivity to load.
                    intent.putExtra("jid", army.getArmyGroupId());
                    // When the reply carries no name, the name the user typed is passed instead.
                    intent.putExtra("name", TextUtils.isEmpty(army.getArmyName()) ? name : army.getArmyName());
                    startActivity(intent);
                    // Finishing means going back from the group page skips this form.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Left empty; results come through the request listener.
     */
    @Override
    public void refresh(Object... params) {
    }
}
