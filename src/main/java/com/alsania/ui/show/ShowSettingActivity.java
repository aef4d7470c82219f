/*
 * Shows a show room's notice and greeting text and lets the owner change them. The right button
 * toggles edit mode: entering it shows the arrows and lets the two rows open EditActivity, and
 * leaving it hides them and sends both texts as request 20004 with action 21. Edited text comes
 * back through onActivityResult, which updates the fields and views. finish hands the current
 * notice and greetings back to the caller with RESULT_OK, and refresh sets the same result after a
 * successful save.
 */
package com.alsania.ui.show;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.EditActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class ShowSettingActivity extends BaseActivity implements View.OnClickListener {

    private Button rightButton;
    private TextView noticeView, greetingsView;
    private String notice;
    private String greetings;
    private int roomId; // 房间号

    /**
     * Flips on every right-button press; the two rows ignore taps while it is false.
     */
    private boolean editMode = false; // true-进入编辑模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_set_layout);
        // Either text is null when the caller did not pass it.
        notice = getIntent().getStringExtra("notice");
        greetings = getIntent().getStringExtra("greetings");
        roomId = getIntent().getIntExtra("roomid", 0);
        init();
    }

    @Override
    public void init() {
    	findViewById(R.id.layout1).setOnClickListener(this);
    	findViewById(R.id.layout2).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText("设置");
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btn_nav_right);
        rightButton.setText(getString(R.string.edit_profile));
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        noticeView = (TextView) findViewById(R.id.tv_value1);
        greetingsView = (TextView) findViewById(R.id.tv_value2);
        showValues();
    }

    private void showValues() {
        noticeView.setText(notice);
        greetingsView.setText(greetings);
    }

    @Override
    public void refresh(Object... params) {
        // Detaches before parsing, so this runs even when the reply is null.
        RequestDispatcher.removeActivity(this);
        int key = (Integer) params[0];
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> data = (HashMap<Object, Object>) params[1];
        if (data != null) {
            int rs = (Integer) data.get(ApiConfig.statusCodeKey);
            String desc = (String) data.get(ApiConfig.messageKey);
            switch (key) {
                case 20004:
                    // The result is set only on success, but the server message is shown either
                    // way.
                    if (rs == ApiConfig.successCode) {
                        Intent result = new Intent();
                        result.putExtra("notice", notice);
                        result.putExtra("greetings", greetings);
                        setResult(RESULT_OK, result);
                    }
                    Utils.showToast(this, desc);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;

            case R.id.btn_nav_right:
                // First press enters edit mode; second press saves and leaves it, so a save is
                // sent every time edit mode ends, even with no change.
                if (!editMode) {
                    setArrowVisibility(View.VISIBLE);
                    rightButton.setText(R.string.finish);
                } else {
                    setArrowVisibility(View.GONE);
                    rightButton.setText(getString(R.string.edit_profile));
                    saveSettings(); // 保存设置
                }
                editMode = !editMode;
                break;

            case R.id.layout1:
                if (editMode) { // 编辑模式下才可用
                    Intent intent1 = new Intent(this, EditActivity.class);
                    intent1.putExtra("title", "公告");
                    intent1.putExtra("context", notice);
                    // editnum is the length limit given to EditActivity (30 for the notice, 50 for
                    // the greeting); request codes 0x64 and 0xC8 are what onActivityResult matches
                    // on.
                    intent1.putExtra("editnum", 30);
                    intent1.putExtra("hint", "快给你的粉丝写一条房间公告吧（5-30个字）");
                    startActivityForResult(intent1, 0x64);
                }
                break;

            case R.id.layout2:
                if (editMode) { // 编辑模式下才可用
                    Intent intent2 = new Intent(this, EditActivity.class);
                    intent2.putExtra("title", "欢迎语");
                    intent2.putExtra("context", greetings);
                    intent2.putExtra("editnum", 50);
                    intent2.putExtra("hint", "给每个新进房间的粉丝写上自己的个性欢迎语吧！！（5-50个字）");
                    startActivityForResult(intent2, 0xC8);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Every exit, including the back button, returns the current texts with RESULT_OK, even
        // edits not yet saved to the server.
        Intent result = new Intent();
        result.putExtra("notice", notice);
        result.putExtra("greetings", greetings);
        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    protected void onActivityResult(int req, int rsp, Intent intent) {
        // Only accepted edits are applied; the new text arrives in the "edit" extra.
        if (rsp == RESULT_OK) {
            if (req == 0xC8) { // 欢迎语修改
                greetings = intent.getStringExtra("edit");
            }
            if (req == 0x64) { // 公告修改
                notice = intent.getStringExtra("edit");
            }
            showValues();
        }
    }

    private void setArrowVisibility(int visibility) {
        findViewById(R.id.iv_arrow1).setVisibility(visibility);
        findViewById(R.id.iv_arrow2).setVisibility(visibility);
    }

    private void saveSettings() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("roomid", roomId);
        // The sender is the logged-in user, whose id is read from the stored login info.
        params.put("fuid", AppPreferences.loadLoginInfo(getApplicationContext()).getUserId());
        params.put("action", 21);
        params.put("note", notice);
        params.put("note1", greetings);
        addTask(new TaskRequest(20004, params), this);
    }

}
