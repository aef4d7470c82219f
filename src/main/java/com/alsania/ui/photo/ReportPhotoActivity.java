/*
 * Collects a reason and sends it as report request 10021 with the photo id, the note and a type.
 * The type comes from the "type" string extra, or "reportimage" when that extra is absent. A
 * progress dialog shows from addTask until refresh. Status 0 shows a success toast and closes the
 * screen. Any other status shows the server message.
 */
package com.alsania.ui.photo;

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

/**
 * report this photo
 */
public class ReportPhotoActivity extends BaseActivity {

    private Button backButton;
    private TextView titleView;
    private Button sendButton;
    private EditText reasonEdit;
    private int photoId;
    /**
     * Read as a String here. It stays null when the extra is missing, which selects the default
     * reportType.
     */
    private String type = null;
    private boolean submitting = false;
    /**
     * Default report type. submitReport overwrites it with type when type is non-null.
     */
    private String reportType = "reportimage";
    private int currentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_photo_act);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("pid")) {
                photoId = bundle.getInt("pid");
            }
            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            }
            if (bundle.containsKey("currentType")) {
                currentType = bundle.getInt("currentType");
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
        //初始化标题栏
        backButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        sendButton = (Button) findViewById(R.id.btn_nav_right);
        titleView.setText(R.string.report_reason);
        sendButton.setText(R.string.chat_send_button);
        sendButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        reasonEdit = (EditText) findViewById(R.id.et_report_photo_content);
    }

    /**
     * Every request opens the progress dialog. refresh closes it.
     */
    @Override
    public void addTask(TaskRequest taskRequest, Context context) {
        super.addTask(taskRequest, context);
        Utils.showProgressDialog(this);
    }

    @Override
    public void refresh(Object... params) {
        // The flag and the dialog are reset before the answer is read, so a null answer also
        // unlocks sending.
        submitting = false;
        Utils.dismissProgressDialog(this);
        int key = (Integer) params[0];
        HashMap<String, Object> jsonObject = (HashMap<String, Object>) params[1];

        if (null != jsonObject) {
            switch (key) {
                case 10021:
                    int status = (Integer) jsonObject.get(ApiConfig.statusCodeKey);
                    // Success here is the literal 0. Only then does the screen close.
                    if (status == 0) {
                        Utils.showToast(this, R.string.report_send_success);
                        finish();
                    } else {
                        String message = (String) jsonObject.get(ApiConfig.messageKey);
                        Utils.showToast(this, message);
                    }
                    break;
            }
        }
        RequestDispatcher.removeActivity(this);
    }

    /**
     * The reason is trimmed, so spaces only are rejected. This screen applies no length limit.
     */
    private void submitReport() {
        String content = reasonEdit.getText().toString().trim();
        if (content == null || content.equals("")) {
            Utils.showToast(this, R.string.content_cannot_benull);
            return;
        }
        // Taps are ignored while a report is waiting for its answer.
        if (!submitting) {
            submitting = true;
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("pid", photoId);
            params.put("note", content);
            // A supplied type replaces the default for this and any later submit.
            if (type != null) {
                reportType = type;
            }
            params.put("type", reportType);
            TaskRequest taskRequest = new TaskRequest(10021, params);
            addTask(taskRequest, this);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.btn_nav_right:
                    submitReport();
                    break;
            }
        }
    };

}
