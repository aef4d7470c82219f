/*
 * Lets the user edit a guild's announcement and submit it. init reads the group id from the
 * launching Intent and the uid from the saved login info. onClick rejects empty text, and
 * submitAnnouncement posts the text, group id and uid, with the submitting flag limiting it to one
 * request at a time. handleUpdateResponse clears that flag and hides the progress dialog. On
 * success it empties the input and closes the screen; on any other status it shows the returned
 * message.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.HomeRequest;
import com.alsania.data.UserInfo;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.net.ApiUrlProvider;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * 公会公告编辑页面
 */
public class ArmyAnnouncementActivity extends BaseActivity implements View.OnClickListener {

    private int uid;
    private UserInfo userInfo;
    private int armyGroupId;
    private String announcement;

    private TextView titleLeftView;//标题栏左侧按钮
    private EditText announcementInput;//编辑公告的输入框
    private Button submitButton;//提交按钮
    private boolean submitting;//提交公告的请求发送状态判断

    /**
     * Forwards each message's what, obj and arg1 to refresh, which does nothing in this class.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            int what = msg.what;
            refresh(msg.what, msg.obj, msg.arg1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_army_announcement);
        submitting = false;
        init();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.button_army_announcement:
                announcement = announcementInput.getText().toString();
                if (!TextUtils.isEmpty(announcement)) {
                    submitAnnouncement();
                } else {
                    Utils.showToast(this, getResources().getString(R.string.army_create_noannount));
                }
                break;
            case R.id.textView_army_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void init() {
        Intent data = getIntent();
        // Only a non-zero extra is stored; otherwise armyGroupId keeps its field default of 0.
        int id = data.getIntExtra("armyGroupId", 0);
        if (id != 0)
            armyGroupId = id;
        // The uid is read at once from the stored login info and is later sent with each update.
        userInfo = AppPreferences.loadLoginInfo(getApplicationContext());
        uid = userInfo.getUid();

        titleLeftView = (TextView) findViewById(R.id.textView_army_title_left);
        announcementInput = (EditText) findViewById(R.id.editText_army_announcement);
        submitButton = (Button) findViewById(R.id.button_army_announcement);
        submitButton.setOnClickListener(this);
        titleLeftView.setOnClickListener(this);
    }

    /**
     * 提交改变后的公会公告
     */
    private void submitAnnouncement() {
        // A second tap while a request is pending is ignored. The flag is reset only in
        // handleUpdateResponse, so a response must arrive before another submit can start.
        if (submitting) {
            return;
        }
        submitting = true;
        Utils.showProgress(this);

        RequestParams params = new RequestParams();
        params.put("armyAnnouncement", announcement);
        params.put("armyGroupId", armyGroupId);
        params.put("uid", uid);

        String url = ApiUrlProvider.getInstance().getUrl("armyservice11/armygroupinfo/updateCustArmyGroupInfoAnnouncement.do");
        HomeRequest announceUpdateResponse = new HomeRequest();
        HttpRequest2 request = new HttpRequest2(url, params, announceUpdateResponse, this);
        request.execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object response) {
                // The response object is cast to a map here; a null map is passed through and
                // handled in handleUpdateResponse.
                HashMap<Object, Object> map = (HashMap<Object, Object>) response;
                handleUpdateResponse(map);
            }
        });
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * 判断公告修改请求的请求结果
     */
    private void handleUpdateResponse(HashMap<Object, Object> map) {
        // The flag and the progress dialog are reset before the null check, so a request that
        // yields no map still re-enables submitting but shows no message.
        submitting = false;
        Utils.dismissProgress(this);
        if (map != null) {
            // The status code is unboxed directly, so any non-null map is expected to carry it.
            int statusCode = (int) map.get(ApiConfig.statusCodeKey);
            String message = (String) map.get(ApiConfig.messageKey);
            if (statusCode == ApiConfig.successCode) {
                Utils.showToast(this, getResources().getString(R.string.army_team_update_success_tip));
                announcementInput.setText("");
                finish();
            } else {
                Utils.showToast(this, message);
            }
        }
    }


}
