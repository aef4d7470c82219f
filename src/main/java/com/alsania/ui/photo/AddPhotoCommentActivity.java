/*
 * Lets the user write a comment of at most maxLength characters on a photo, optionally aimed at
 * another user through the buid and bnickname extras, and sends it as request 10051. Intent extras
 * fill the photo, owner and reply ids. The text watcher keeps the counter up to date and removes
 * input past the limit. Publishing validates the trimmed text and sends one request at a time. On
 * status 0, refresh shows a toast, sets result 888 and closes the screen. On any other status it
 * shows the server message.
 */
package com.alsania.ui.photo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AddPhotoCommentActivity extends BaseActivity {
    private Button backButton;
    private TextView titleView;
    private Button publishButton;
    private EditText contentEdit;
    private TextView countView;
    private ImageView clearButton;
    /**
     * Shared by the counter, the watcher's trimming and the check in submitComment.
     */
    private int maxLength = 50;
    private int photoId;
    private int ownerUid;
    /**
     * Stays 0 when no "type" extra is given, and is forwarded unchanged as "type".
     */
    private int type = 0;
    private String replyToNickname;
    private int replyToUid;
    /**
     * Read from the application object while the activity object is built, before onCreate. It
     * also prefixes the success toast.
     */
    private String title = ShowSelfApp.getInstance().getString(R.string.notification_discuss);
    /**
     * Set while a 10051 request is pending, so repeated taps on publish send one comment. refresh
     * clears it on any answer.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo_act);
        // Each value is taken only when its extra is present. Otherwise the field keeps its
        // default: 0 for ids, or null for replyToNickname.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("pid")) {
            photoId = bundle.getInt("pid");
        }
        if (bundle.containsKey("fuid")) {
            ownerUid = bundle.getInt("fuid");
        }
        if (bundle.containsKey("type")) {
            type = bundle.getInt("type");
        }
        if (bundle.containsKey("buid")) {
            replyToUid = bundle.getInt("buid");
        }
        if (bundle.containsKey("bnickname")) {
            replyToNickname = bundle.getString("bnickname");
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
        publishButton = (Button) findViewById(R.id.btn_nav_right);
        titleView.setText(title);
        publishButton.setText(R.string.publish_talent);
        publishButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(clickListener);
        publishButton.setOnClickListener(clickListener);

        contentEdit = (EditText) findViewById(R.id.et_share_photo_content);
        countView = (TextView) this.findViewById(R.id.tv_share_photo_textnum);
        clearButton = (ImageView) this.findViewById(R.id.iv_share_photo_clear);
        contentEdit.addTextChangedListener(textWatcher);
        // The counter starts at the full 50 because the field is empty.
        countView.setText(String.valueOf(maxLength));
        clearButton.setVisibility(View.GONE);
        contentEdit.setFocusable(true);
        // Opens the keyboard 200 ms after init on a one-shot thread. By default, a scheduled task
        // still runs after shutdown, and the thread then ends.
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        service.schedule(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard when it is hidden.
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200, TimeUnit.MILLISECONDS);
        service.shutdown();
    }

    @Override
    public void refresh(Object... params) {
        // Cleared first, so the user can publish again after a failure or an empty answer.
        submitting = false;
        int key = (Integer) params[0];
        HashMap<String, Object> jsonObject = (HashMap<String, Object>) params[1];

        if (null != jsonObject) {
            switch (key) {
                case 10051:
                    int status = (Integer) jsonObject.get(ApiConfig.statusCodeKey);
                    // Success here is the literal 0, not ApiConfig.successCode.
                    if (status == 0) {
                        String getString = getString(R.string.success);
                        if (ownerUid == AppPreferences.loadLoginInfo(this).getUserId()) {
                            getString = getString(R.string.success);
                        }
                        Object[] arg = {title};
                        // The toast is the title followed by the success text, with "%s" filled by
                        // title.
                        String content = String.format("%s" + getString, arg);
                        Utils.showToast(this, content);
                        // The caller receives result code 888 only after a successful post.
                        setResult(888);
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
     * Checks run on the trimmed text. Spaces only counts as empty, and anything over 50 is refused
     * with a toast before the submitting check. The author fields come from the saved login info,
     * and the reply fields come from the extras.
     */
    private void submitComment() {
        String content = contentEdit.getText().toString().trim();
        if (content.length() <= 0) {
            Utils.showToast(this, R.string.content_cannot_benull);
            return;
        }
        if (content.length() > maxLength) {
            Utils.showToast(this, R.string.content_toomuch);
            return;
        }

        if (!submitting) {
            submitting = true;
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("pid",photoId);
            params.put("type",type);
            params.put("fuid",ownerUid);
            params.put("buid",replyToUid);
            params.put("bnickname",replyToNickname);
            params.put("auid",AppPreferences.loadLoginInfo(this).getUserId());
            params.put("anickname", AppPreferences.loadLoginInfo(this).getNickname());
            params.put("note",content);
            TaskRequest taskRequest = new TaskRequest(10051, params);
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
                    submitComment();
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        // Holds the text from the latest onTextChanged. afterTextChanged tests its length.
        private CharSequence stmp;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            stmp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: 47 characters show 3. While text over the limit is being removed, the
            // counter can show a negative number for a moment.
            int number = maxLength - s.length();
            countView.setText("" + number);
            selectionStart = contentEdit.getSelectionStart();
            selectionEnd = contentEdit.getSelectionEnd();
            // Over maxLength, this drops the character before the cursor, or that character plus
            // the selection. The delete runs this watcher again, which stores the cursor after the
            // removal in selectionEnd, so the text is put back with the cursor there.
            if (stmp.length() > maxLength) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionEnd;
                contentEdit.setText(s);
                contentEdit.setSelection(tempSelection);
            }

        }

        // Nothing is needed before a change; the interface requires this method.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };
}
