/*
 * A login screen run as a dialog-style activity that offers phone-plus-PIN login, third-party
 * login, one-key login and a link to account registration. Every login route except the PIN
 * request first passes through checkAgreement, which depends on the agreement tick box.
 * PinCodeManager sends the PIN and login requests, and its countdown callback drives
 * updatePinButton. A successful third-party or WeChat-code login stores its credentials in
 * AppPreferenceStore and opens LoadingActivity, forwarding roomId. Successful PIN login is
 * finished inside PinCodeManager.
 */
package com.alsania.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.mifeng.ui.R;
import com.mifeng.ui.databinding.LoginlistDialogLayoutBinding;
import com.alsania.data.RequestDialog;
import com.alsania.net.ApiConfig;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.PhoneRegActivity;
import com.alsania.ui.share.callback.AuthListener;
import com.alsania.ui.share.model.AuthInfo2;
import com.alsania.ui.image.ShareHelper;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.LoginChecker;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.watcher.SimpleTextWatcher;
import com.alsania.view.hall.CategoryMessageEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class LoginListDialogActivity extends BaseActivity {

    private LoginlistDialogLayoutBinding binding;
    /**
     * One shared listener serves every button; it tells them apart by view id.
     */
    private LoginClickListener clickListener = new LoginClickListener();

    private Activity mActivity;

    private PinCodeManager pinCodeManager;

    private AppPreferenceStore loginHelper;
    /**
     * Read from the intent in init and cleared after the first post in onResume, so the event is
     * sent at most once per launch.
     */
    private boolean sendEventBusMsg;

    /**
     * Calling area sent with PIN requests; starts as 86 and is replaced when the user picks an
     * area in the dialog.
     */
    private int countryCode = 86;
    /**
     * Created on first use and reused for later clicks.
     */
    private CountryAreaDialog areaCodeDialog;
    /**
     * Taken from the "roomId" extra, 0 when absent, and passed to LoadingActivity under the key
     * "roomid".
     */
    private int roomId;

    /**
     * Opens the screen for a given room without any visitor check; sendEventBusMsg stays false.
     */
    public static void start4(Activity activity, int roomId) {
        Intent intent = new Intent(activity, LoginListDialogActivity.class);
        intent.putExtra("roomId", roomId);
        activity.startActivity(intent);
    }

    /**
     * Returns true only when the screen was started, which happens only when AppPreferenceStore
     * reports a visitor login; otherwise nothing is opened.
     */
    public static boolean startWithEventBus(Activity activity, boolean sendEventBusMsg) {
        if (AppPreferenceStore.isVisitorLogin()) {
            Intent intent = new Intent(activity, LoginListDialogActivity.class);
            intent.putExtra("sendEventBusMsg", sendEventBusMsg);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    public static boolean startDefault(Activity activity) {
        return startWithEventBus(activity, false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.loginlist_dialog_layout);
        StatusBarUtils.setStatusBar(this, null);
        // Fades the screen in; finish uses the matching exit animation.
        overridePendingTransition(R.anim.window_alpha_enter, R.anim.window_alpha_enter);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtils.setStatusBar(this, null);
        if (sendEventBusMsg) {
            sendEventBusMsg = false;
            EventBus.getDefault().post(new CategoryMessageEvent("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", false));
        }
        // Checked on every resume, so the one-key option appears or disappears as its availability
        // changes.
        binding.tvLoginOneKey.setVisibility(Utils.isOneKeyLoginAvailable() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void init() {
        this.mActivity = this;
        // The manager reports each remaining second of the PIN countdown, which is forwarded to
        // updatePinButton.
        pinCodeManager = new PinCodeManager(this, count -> {
            updateCountdown(count);
        });
        roomId = getIntent().getIntExtra("roomId", 0);
        sendEventBusMsg = getIntent().getBooleanExtra("sendEventBusMsg", false);
        loginHelper = AppPreferenceStore.getInstance();
        initViews();
        bindClickListeners();
    }

    @Override
    public void refresh(Object... params) {

    }

    private void initViews() {

    }

    private void updateCountdown(int countdown) {
        updatePinButton(countdown);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void bindClickListeners() {
        // A tap outside the content panel closes the screen; rl_content below has its own
        // listener, so taps inside the panel stay inside.
        binding.getRoot().setOnClickListener(view -> onBackClick(view));
        binding.rlContent.setOnClickListener(clickListener);
        binding.vIconClose.setOnClickListener(clickListener);

        binding.tvAreaCode.setOnClickListener(clickListener);
        binding.vAreaCodeList.setOnClickListener(clickListener);
        binding.tvGetPin.setOnClickListener(clickListener);
        binding.vIconQq.setOnClickListener(clickListener);
        binding.vLoginPin.setOnClickListener(clickListener);

        binding.vIconSina.setOnClickListener(clickListener);
        binding.vIconWechat.setOnClickListener(clickListener);
        binding.tvLoginAccount.setOnClickListener(clickListener);
        binding.tvLoginOneKey.setOnClickListener(clickListener);
        binding.vIconArticles.setOnClickListener(clickListener);
        binding.tvUserAgreement.setOnClickListener(clickListener);
        // Both fields share one watcher, so a change to either one re-evaluates both the login
        // button and the get-PIN colour.
        binding.etPhone.addTextChangedListener(textWatcher);
        binding.etPin.addTextChangedListener(textWatcher);
    }

    private void loginWithThirdParty(int shareFlag) {
        // The result arrives through onActivityResult, which forwards it to ShareHelper; a null
        // AuthInfo2 is ignored.
        ShareHelper.shareWith(shareFlag, LoginListDialogActivity.this, new AuthListener(LoginListDialogActivity.this, new AuthListener.AuthResultCallback() {
            @Override
            public void onAuthResult(AuthInfo2 authInfo) {
                if (authInfo != null) {
                    handleThirdPartyResult(authInfo);
                }
            }
        }));
    }


    private void handleThirdPartyResult(AuthInfo2 authInfo) {
        // Platform 5 returns an authorization code in the avatar URL field, which is exchanged
        // with the server instead of being stored directly.
        if (authInfo.getPlatform() == 5) {
            //返回授权的code
            String code = authInfo.getAvatarUrl();
            requestLoginByCode(code);
            return;
        }

        String accessToken = null;
        int loginType = -1;
        if (authInfo.getPlatform() == 1) {
            //QQ登录
            accessToken = authInfo.getAccessToken();
            loginType = 1;
        } else if (authInfo.getPlatform() == 2) {
            //微信登录
            loginType = 2;
            accessToken = authInfo.getAccessToken();
        } else if (authInfo.getPlatform() == 8) {
            //新浪微博
            accessToken = authInfo.getAccessToken();
            loginType = 8;
        }

        String thirdPartyUserId = authInfo.getUserName();
        long expire_in = authInfo.getExpiresIn();

        // An unknown platform or an empty third-party user id ends the flow silently, with no
        // message and nothing saved.
        if (loginType == -1 || TextUtils.isEmpty(thirdPartyUserId)) {
            return;
        }

        loginHelper.setLoginType(loginType);
        //for login
        loginHelper.saveThirdPartyLogin(loginType, accessToken, thirdPartyUserId, expire_in + "");

        goToLoading();
    }

    /**
     * 使用微信授权code登录
     *
     * @param code 获取登录凭证
     */
    private void requestLoginByCode(String code) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("code", code);
        requestParams.put("type", 5);
        requestParams.put("account", "1111");

        // The RequestDialog passed to HttpRequest2 is shown while the code is exchanged.
        String url = HttpRequest2.buildUrl(ApiConfig.loginWeixinScript, 0);
        RequestDialog requestDialog = new RequestDialog(this);
        HttpRequest2 request = new HttpRequest2(url, requestParams, requestDialog, this);
        request.execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 httpRequest, Object object) {
                onLoginResult((HashMap<Object, Object>) object);
            }
        });
    }

    private void onLoginResult(HashMap<Object, Object> map) {
        // Expects the response map to contain an integer status; the unboxing fails if it is
        // missing.
        int result = (Integer) map.get(ApiConfig.statusCodeKey);
        String message = (String) map.get(ApiConfig.messageKey);
        if (result == ApiConfig.statusCodeSuccess) {
            saveLoginInfo(map);
            goToLoading();
        } else {
            Utils.showActivityToast(this, message);
            // On failure the server message is shown and the screen closes, so the user has to
            // reopen it to try again.
            finish();
        }
    }

    private void saveLoginInfo(HashMap<Object, Object> map) {
        AppPreferenceStore helper = AppPreferenceStore.getInstance();
        helper.setLoginType(5);
        String accessToken = (String) map.get("union_id");
        // Uses the same parameter order as handleThirdPartyResult (type, token, user id, expiry):
        // union_id fills the token slot, refresh_token the user-id slot, and the expiry is empty.
        helper.saveThirdPartyLogin(5, accessToken, (String) map.get("refresh_token"), "");
        // Keeps the full WeChat credential set in a separate store alongside the generic
        // third-party entry.
        helper.saveWxLogin((String) map.get("open_id"), (String) map.get("access_token"), (String) map.get("refresh_token"), (String) map.get("union_id"));
    }


    private void submitPinLogin() {
        String account = binding.etPhone.getText().toString().trim();
        String pinCode = binding.etPin.getText().toString().trim();
        // Both fields are trimmed first, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(account)) {
            Utils.showToast(getString(R.string.register_get_pin_num_note));
            return;
        }
        if (TextUtils.isEmpty(pinCode)) {
            Utils.showToast(getString(R.string.input_code));
            return;
        }
        Utils.hideSoftInput(this);
        // Only the phone number is sent here; countryCode is used only when requesting the PIN.
        pinCodeManager.loginWithAccount(account, pinCode, roomId);
    }

    private void goToLoading() {
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.putExtra("roomid", roomId);
        startActivity(intent);
        // Closing this screen after starting LoadingActivity means Back does not return to the
        // login dialog.
        finish();
    }

    /**
     * Returns whether the tick box is selected after the prompts above have run. If a prompt is
     * still waiting for the user, this click goes no further, and the user must click again after
     * agreeing.
     */
    private boolean checkAgreement() {
        // Once agreement has been stored, an unticked box only opens LoginRuleDialog, whose agree
        // button ticks it. Otherwise the privacy prompt is shown and ticks the box when accepted.
        if (AppPreferences.getAgreementStatus()) {
            if (!binding.vIconArticles.isSelected()) {
                LoginRuleDialog.show(this, binding.vIconArticles);
            }
        } else {
            LoginChecker.showPrivacyIfNeeded(this, new LoginChecker.LoginCallback() {
                @Override
                public void onResult(boolean agreed) {
                    if (agreed) {
                        binding.vIconArticles.setSelected(true);
                    }
                }
            });
        }
        return binding.vIconArticles.isSelected();
    }


    private class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Drops clicks that come too quickly after an earlier one, so a double tap cannot
            // start two logins.
            if (Utils.isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.v_icon_close:
                    finish();
                    break;
                case R.id.v_icon_wechat:
                    if (checkAgreement()) {
                        // The number passed to loginWithThirdParty picks the provider for
                        // ShareHelper: 2 for WeChat, 1 for QQ, 3 for Sina and 6 for one-key login.
                        loginWithThirdParty(2);
                    }
                    break;

                case R.id.v_icon_qq:
                    if (checkAgreement()) {
                        loginWithThirdParty(1);
                    }
                    break;
                case R.id.v_icon_sina:
                    if (checkAgreement()) {
                        loginWithThirdParty(3);
                    }
                    break;
                case R.id.tv_login_one_key:
                    if (checkAgreement()) {
                        if (Utils.isOneKeyLoginAvailable()) {
                            loginWithThirdParty(6);
                        } else {
                            Utils.showToast(getString(R.string.get_phone_num_fail));
                        }
                    }
                    break;
                case R.id.tv_login_account:
                    if (checkAgreement()) {
                        Intent intent = new Intent(getApplicationContext(), PhoneRegActivity.class);
                        intent.putExtra("roomid", roomId);
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_user_agreement:
                    openAgreement("https://static.example/mobile/userAgreement.html");
                    break;
                case R.id.v_icon_articles:
                    // Toggles the tick box, and stores agreement only when it becomes ticked;
                    // unticking leaves the stored status as it was.
                    binding.vIconArticles.setSelected(!binding.vIconArticles.isSelected());
                    if (binding.vIconArticles.isSelected()) {
                        AppPreferences.saveAgreementStatus(Boolean.valueOf(true));
                    }
                    break;
                case R.id.tv_area_code:
                case R.id.v_area_code_list:
                    if (areaCodeDialog == null) {
                        areaCodeDialog = new CountryAreaDialog(mActivity, (code, area) -> {
                            onAreaCodeChosen(code, area);
                        });
                    }
                    // Dismissing a dialog that is already showing before calling show() makes the
                    // click reopen it instead of stacking a second show.
                    if (areaCodeDialog.isShowing()) {
                        areaCodeDialog.dismiss();
                    }
                    areaCodeDialog.show();
                    break;
                case R.id.tv_get_pin:
                    // A true result means a request was sent, not that it succeeded; focus then
                    // moves to the PIN field.
                    if (pinCodeManager.requestPinCode(binding.etPhone.getText().toString().trim(), countryCode)) {
                        binding.etPhone.clearFocus();
                        binding.etPin.requestFocus();
                    }
                    break;
                case R.id.v_login_pin:
                    if (checkAgreement()) {
                        submitPinLogin();
                    }
                    break;
                case R.id.rl_content:
                    Utils.hideSoftInput(mActivity);
                    break;
            }
        }

        private void onAreaCodeChosen(int code, String area) {
            countryCode = code;
            // Shows the chosen code with a leading "+ ", e.g. 44 is shown as "+ 44".
            binding.tvAreaCode.setText("+ " + countryCode);
        }
    }

    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            int phomeLength = binding.etPhone.getText().toString().length();
            // Login looks active only with an 11-character phone and a 6-character PIN, e.g. 11
            // and 5 characters leave it unselected.
            binding.vLoginPin.setSelected(phomeLength == 11 && binding.etPin.getText().toString().length() == 6);

            int color = R.color.login_list_text_color_et;
            // Uses the normal colour only while the button is enabled and the phone is not 11
            // characters; an 11-character number, or a disabled button during the countdown, gives
            // red.
            if (binding.tvGetPin.isEnabled() && phomeLength != 11)
                color = R.color.login_list_text_color_et;
            else
                color = R.color.login_list_text_color_red;

            binding.tvGetPin.setTextColor(getResources().getColor(color));
        }
    };


    protected void updatePinButton(int second) {
        int colorid = R.color.login_list_text_color_red;
        // While counting, the button shows the seconds left, such as "45s", in red and cannot be
        // pressed.
        if (second > 0) {
            binding.tvGetPin.setTextColor(getResources().getColor(R.color.login_list_text_color_red));
            binding.tvGetPin.setText(second + "s");
            binding.tvGetPin.setEnabled(false);
        } else {
            // At zero the button is enabled again with retry text; it is red only when the phone
            // field holds 11 characters.
            binding.tvGetPin.setText("再次获取");
            binding.tvGetPin.setEnabled(true);
            int phomeLength = binding.etPhone.getText().toString().length();
            if (phomeLength != 11)
                colorid = R.color.login_list_text_color_et;
            binding.tvGetPin.setTextColor(getResources().getColor(colorid));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Third-party SDKs return their authorization here, so ShareHelper must receive every
        // result for the AuthListener to fire.
        ShareHelper.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        Utils.hideSoftInput(this);
        // Runs after super.finish so the fade-out replaces the default close animation, and the
        // keyboard is hidden on every exit path.
        overridePendingTransition(R.anim.window_alpha_enter, R.anim.window_alpha_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void openAgreement(String url) {
        Intent intent = new Intent(this, HtmlDisplayActivity.class);
        intent.putExtra("title", "条款");
        intent.putExtra("currentType", 2);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
