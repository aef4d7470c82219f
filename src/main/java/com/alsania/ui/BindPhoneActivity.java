/*
 * Binds a phone number to the logged-in account, or unbinds the stored one, in two steps: request
 * a verification code, then submit it. The "bindPhoneStatus" extra picks the mode, where 1 means
 * unbind with the stored phone and type 4, and anything else means bind with the typed phone and
 * type 1. requestPin and submitBind build request maps and queue tasks 10034 and 10035, and
 * refresh handles both replies, with isRequesting keeping one request in flight. A Handler runs a
 * 60-second countdown that locks the pin button, and ChooseAreaActivity may supply a country code
 * that prefixes numbers outside region 86.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.AreaInfo;
import com.alsania.data.UserInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private Button backButton;
    private EditText phoneInput;
    private EditText codeInput;
    private Button getPinButton;
    private TextView submitButton;
    private RelativeLayout regionLayout;
    private TextView regionText;
    private View regionLine;

    /**
     * Number sent in the last request; refresh reuses it to store the bound phone.
     */
    private String phoneNumber;
    /**
     * Chosen region; null until ChooseAreaActivity returns one, and it stays null in unbind mode
     * because the region row is hidden there.
     */
    private AreaInfo areaInfo;
    private String verifyCode = null;
    /**
     * 4 for unbind, 1 for bind, set together with phoneNumber before each request.
     */
    private int verifyType;
    /**
     * True while countdownSeconds is above zero; onClick ignores pin taps then.
     */
    private boolean isCountingDown;
    /**
     * Set when a request is queued and cleared at the start of refresh, so repeated taps do not
     * queue duplicate requests.
     */
    private boolean isRequesting;

    protected int countdownSeconds;
    protected int countdownMessageWhat;
    /**
     * Runs one countdown tick per message: it lowers the counter, redraws the pin button and
     * re-posts itself one second later while time remains, so a count of 60 reaches 0 after 60
     * ticks.
     */
    private Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (countdownHandler == null) {
                return;
            }
            try {
                // Messages with any other code are ignored.
                if (msg.what != countdownMessageWhat) {
                    return;
                }
                countdownSeconds--;
                updatePinButton();
                // At zero no further tick is posted, so the loop stops once updatePinButton has
                // restored the button.
                if (countdownSeconds > 0) {
                    sendEmptyMessageDelayed(countdownMessageWhat, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Shows the remaining seconds on the waiting background, e.g. 42 followed by the wait string,
     * or the normal label once the count is zero, and keeps isCountingDown in step with the count.
     */
    protected void updatePinButton() {
        if (countdownSeconds > 0) {
            getPinButton.setBackgroundResource(R.drawable.register_pin_button_wait_bg);
            getPinButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            getPinButton.setText(countdownSeconds + getString(R.string.register_pin_button_wait));
            isCountingDown = true;
        } else {
            getPinButton.setBackgroundResource(R.drawable.register_pin_button_bg);
            getPinButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            getPinButton.setText(getString(R.string.register_pin_button));
            isCountingDown = false;
        }
    }

    /**
     * Dims the submit background to alpha 145 while the phone or code field is empty and shows it
     * fully at 255 otherwise; this is only visual, since submitBind does its own checks.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty(codeInput.getText())) {
                submitButton.getBackground().setAlpha(145);
            } else {
                submitButton.getBackground().setAlpha(255);
            }
        }
    };
    /**
     * 1 selects unbind mode; the default 0, used when the extra is absent, selects bind mode.
     */
    private int bindStatus;
    private TextView mBindPhoneNum;
    /**
     * Logged-in user loaded in init; unbind mode reads its phone, and refresh saves the new
     * binding into it.
     */
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpass_get_act);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("bindPhoneStatus")) {
            bindStatus = (int) extras.get("bindPhoneStatus");
        }
        init();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Pin taps during the countdown are ignored.
            case R.id.btn_get_pin:
                if (!isCountingDown) {
                    requestPin();
                }
                break;
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.tv_findpass_getidentify_submit:
                submitBind();
                break;
            // The region row opens the area picker; onActivityResult reads its reply using the
            // same request code.
            case R.id.rl_reg_phone_tag:
                Intent intent = new Intent(BindPhoneActivity.this, ChooseAreaActivity.class);
                startActivityForResult(intent, ApiConfig.statusCodeFirst);
                break;
        }
    }

    /**
     * 请求绑定手机号
     */
    private void submitBind() {
        // Chooses number and type the same way requestPin does, so the submitted code belongs to
        // the request that produced it.
        if (bindStatus == 1) {
            phoneNumber = mUserInfo.getPhone();
            verifyType = 4;
        } else {
            phoneNumber = phoneInput.getText().toString().trim();
            verifyType = 1;
        }
        verifyCode = codeInput.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNumber)) {
            Utils.showToast(BindPhoneActivity.this, R.string.register_get_pin_num_note);
            return;
        }
        // An empty code ends the submit; only bind mode shows a toast for it, and unbind mode
        // returns silently.
        if (TextUtils.isEmpty(verifyCode)) {
            if (verifyType == 1) {
                Utils.showToast(BindPhoneActivity.this, R.string.input_code);
            }
            return;
        }
        if (!isRequesting) {
            isRequesting = true;
            Utils.showProgressDialog(BindPhoneActivity.this);
            HashMap<Object, Object> data = new HashMap<>();
            data.put("yz", verifyCode);
            data.put("type", verifyType);
            // Regions other than 86 put the code before the number with a hyphen, e.g. code 852
            // and 12345678 give 852-12345678; region 86 or no region sends the bare number.
            if (areaInfo != null && areaInfo.getCountryCode() != 86) {
                data.put("mobile", areaInfo.getCountryCode() + "-" + phoneNumber);
            } else {
                data.put("mobile", phoneNumber);
            }
            // The reply reaches refresh as action 10034's sibling, action 10035.
            TaskRequest taskRequest = new TaskRequest(10035, data);
            addTask(taskRequest, this);

        }
    }

    @Override
    public void init() {
        // Loaded first because the unbind branch below reads the stored phone.
        mUserInfo = AppPreferences.loadLoginInfo(this);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        backButton = (Button) findViewById(R.id.btn_nav_left);
        phoneInput = (EditText) findViewById(R.id.et_findpass_account);
        codeInput = (EditText) findViewById(R.id.et_findpass_pin);
        // The code field uses the phone keypad.
        codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        getPinButton = (Button) findViewById(R.id.btn_get_pin);
        submitButton = (TextView) findViewById(R.id.tv_findpass_getidentify_submit);
        regionText = (TextView) findViewById(R.id.tv_reg_phone_tag);
        regionLayout = (RelativeLayout) findViewById(R.id.rl_reg_phone_tag);
        regionLine = findViewById(R.id.view_area_line);

        //国家区号注册
        regionLayout.setOnClickListener(this);
        //解除绑定
        if (bindStatus == 1) {
            // Unbind mode hides the region row and the phone field and shows the stored number as
            // text; the hidden field is still filled, so the watcher sees it as non-empty.
            regionLayout.setVisibility(View.GONE);
            regionLine.setVisibility(View.GONE);
            titleView.setText(R.string.remove_bind_phone);
            phoneInput.setText(mUserInfo.getPhone());
            phoneInput.setVisibility(View.GONE);
            findViewById(R.id.tv_binded_phone).setVisibility(View.VISIBLE);
            mBindPhoneNum = (TextView) findViewById(R.id.tv_binded_phone_num);
            mBindPhoneNum.setText(mUserInfo.getPhone());
            mBindPhoneNum.setVisibility(View.VISIBLE);
            submitButton.setText(R.string.remove_bind);
        }
        //首次绑定
        else {
            // Bind mode shows the region row and also watches the phone field, so both fields
            // drive the submit alpha.
            titleView.setText(R.string.bind_phone);
            phoneInput.setHint(R.string.register_get_pin_num_note);
            phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
            phoneInput.addTextChangedListener(inputWatcher);
            submitButton.setText(R.string.ensure);
            findViewById(R.id.rl_warm_prompt).setVisibility(View.VISIBLE);
            regionLayout.setVisibility(View.VISIBLE);
            regionLine.setVisibility(View.VISIBLE);
        }
        // Starts dimmed, since the code field is empty on entry.
        submitButton.getBackground().setAlpha(145);
        codeInput.addTextChangedListener(inputWatcher);
        backButton.setOnClickListener(this);
        getPinButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        isCountingDown = false;
        isRequesting = false;
    }

    @Override
    public void refresh(Object... obj) {
        // Every reply ends the in-flight request and its progress dialog, whether it succeeded or
        // not.
        isRequesting = false;
        Utils.dismissProgressDialog(this);
        // obj[0] is the task action and obj[1] the reply map; when the map is null only the
        // cleanup at the end runs.
        int action = (Integer) obj[0];
        HashMap<String, Object> result = (HashMap<String, Object>) obj[1];
        if (result != null) {
            int statusCode = (Integer) result.get(ApiConfig.statusCodeKey);
            String message = (String) result.get(ApiConfig.messageKey);
            // Only a status equal to ApiConfig.reservedIntA counts as success; any other status
            // just shows the server message.
            if (ApiConfig.reservedIntA == statusCode) {
                switch (action) {
                    case 10034://请求验证码
                    {
                        // Queues the first tick, then sets countdownSeconds to 60; each handled
                        // tick lowers it by one.
                        countdownHandler.sendEmptyMessage(countdownMessageWhat);
                        countdownSeconds = 60;
                        Utils.showToast(BindPhoneActivity.this, message);
                    }
                    break;
                    case 10035://请求绑定手机号
                    {
                        // Unbinding clears the stored bind status; binding sets it to 1 and stores
                        // the number in the same prefixed form that was sent.
                        if (bindStatus == 1) {//解绑
                            mUserInfo.setBindStatus(0);
                        } else {//绑定
                            mUserInfo.setBindStatus(1);
                            if (areaInfo != null && areaInfo.getCountryCode() != 86) {
                                phoneNumber = areaInfo.getCountryCode() + "-" + phoneNumber;
                            }
                            mUserInfo.setPhone(phoneNumber);
                        }
                        // Saves the changed user before the screen closes.
                        AppPreferences.saveLoginInfo(this, mUserInfo);
                        finish();
                        Utils.showToast(BindPhoneActivity.this, message);
                    }
                    break;
                    default:
                        break;
                }
            } else {
                Utils.showToast(BindPhoneActivity.this, message);
            }
        }
        // Called for every reply, after it has been handled.
        RequestDispatcher.removeActivity(this);
    }

    /**
     * 请求验证码
     */
    private void requestPin() {

        // Unbind uses the stored phone with type 4, bind uses the typed phone with type 1;
        // submitBind repeats this choice.
        if (bindStatus == 1) {
            phoneNumber = mUserInfo.getPhone();
            verifyType = 4;
        } else {
            phoneNumber = phoneInput.getText().toString().trim();
            verifyType = 1;
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            Utils.showToast(BindPhoneActivity.this, R.string.register_get_pin_num_note);
            return;
        }
        if (!isRequesting) {
            isRequesting = true;
            String registerNoteString = getString(R.string.getpining);
            // Shows a progress dialog with the pin message; the two false flags go straight to
            // Utils.
            Utils.showProgressDialog(BindPhoneActivity.this, registerNoteString, false, false);

            HashMap<Object, Object> data = new HashMap<>();
            data.put("type", verifyType);
            //解绑
            if (bindStatus == 1) {
                // Unbind sends the stored phone as it is, since binding saved it already prefixed.
                data.put("mobile", phoneNumber);
            }
            //绑定
            else {
                // Bind mode applies the same country prefix rule as submitBind.
                if (areaInfo != null && areaInfo.getCountryCode() != 86) {
                    data.put("mobile", areaInfo.getCountryCode() + "-" + phoneNumber);
                } else {
                    data.put("mobile", phoneNumber);
                }
            }

            // The reply reaches refresh as action 10034, which starts the countdown on success.
            TaskRequest taskRequest = new TaskRequest(10034, data);
            addTask(taskRequest, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the result code that ChooseAreaActivity sets when an area is picked;
        // backing out leaves areaInfo unchanged.
        if (requestCode == ApiConfig.statusCodeFirst && resultCode == ApiConfig.statusCodeSecond) {
            Serializable areaSerializable = data.getSerializableExtra("chooseAreaInfo");
            if (areaSerializable instanceof AreaInfo) {
                areaInfo = (AreaInfo) areaSerializable;
                // Shows the region, e.g. +852 followed by three spaces and the area name.
                regionText.setText("+" + areaInfo.getCountryCode() + "   " + areaInfo.getName());
                // Moves focus to the phone field while it is still empty.
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    phoneInput.requestFocus();
                }
            }
        }
    }
}
