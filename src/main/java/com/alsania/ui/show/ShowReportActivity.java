/*
 * Lets the user write a report about a show room or a user in it and sends it as request 20004
 * with action 3. The extras give the room id, target uid and nickname; the send button calls
 * submitReport, which checks the text, builds the note and queues the request once. The overridden
 * addTask shows a loading dialog, which refresh dismisses when the reply arrives. A zero status
 * shows the server message and closes the screen; any other status only shows the message.
 */
package com.alsania.ui.show;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class ShowReportActivity extends BaseActivity {
    private int roomId;
    private int targetUid;
    private String nickname;
    private EditText contentEdit;
    /**
     * True from submit until the reply arrives; further taps on send do nothing meanwhile.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_photo_act);
        Bundle extra = getIntent().getExtras();
        // Each extra is optional; a missing roomid or fuid stays 0 and a missing nickname stays
        // null.
        if (extra != null) {
            if (extra.containsKey("roomid")) {
                roomId = extra.getInt("roomid");
            }
            if (extra.containsKey("fuid")) {
                targetUid = extra.getInt("fuid");
            }
            if (extra.containsKey("nickname")) {
                nickname = extra.getString("nickname");
            }
        }
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void init() {
        TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
        Button rightButton = (Button) findViewById(R.id.btn_nav_right);
        titleView.setText("举报");
        rightButton.setText(R.string.chat_send_button);
        rightButton.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_nav_left).setOnClickListener(clickListener);
        findViewById(R.id.btn_nav_right).setOnClickListener(clickListener);
        contentEdit = (EditText) findViewById(R.id.et_report_photo_content);
    }

    @Override
    public void addTask(TaskRequest task, Context context) {
        super.addTask(task, context);
        Utils.showLoadingDialog(this);
    }

    @Override
    public void refresh(Object... params) {
        // Reset before parsing so the user can send again after a failure.
        submitting = false;
        Utils.dismissLoadingDialog(this);
        int key = (Integer) params[0];
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> data = (HashMap<Object, Object>) params[1];
        if (data != null) {
            switch (key) {
                case 20004:
                    int rs = (Integer) data.get(ApiConfig.statusCodeKey);
                    String desc = (String) data.get(ApiConfig.messageKey);
                    // Status 0 counts as success here: the report screen closes after the toast.
                    if (rs == 0) {
                        Utils.showToast(this, desc);
                        finish();
                    } else {
                        Utils.showToast(ShowReportActivity.this, desc);
                    }
                    break;
            }
        }
        // Runs even when the reply is null, so the activity is detached on every outcome.
        RequestDispatcher.removeActivity(this);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    ShowReportActivity.this.finish();
                    break;

                case R.id.btn_nav_right:
                    submitReport();
                    break;
            }
        }
    };

    private void submitReport() {
        String content = contentEdit.getText().toString().trim();
        // The text is trimmed first, so whitespace-only input is rejected with a toast.
        if (content == null || content.equals("")) {
            Utils.showToast(this, R.string.content_cannot_benull);
            return;
        }
        String note = "";
        // A target uid of 0 makes this a room report, e.g. room 1234 with text "x" gives "举报秀场
        // ID1234：x"; otherwise the note names the user's nickname and uid.
        if (targetUid == 0) {
            note = "举报秀场 ID" + roomId + "：" + content;
        } else {
            note = "举报用户" + nickname + "，uid" + targetUid + "：" + content;
        }
        // The pending check comes after validation, so a second tap while sending is dropped
        // silently.
        if (!submitting) {
            submitting = true;
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("roomid", roomId);
            params.put("fuid", targetUid);
            // Action 3 together with request 20004 marks this as a report; the room settings
            // screen sends 20004 with action 21.
            params.put("action", 3);
            params.put("note", note);
            TaskRequest request = new TaskRequest(20004, params);
            addTask(request, this);
        }
    }

}
