/*
 * Builds and runs the settings screen, where each setting is a row inflated from one shared item
 * layout and set up to show either a switch or an arrow. initViews finds the rows, wires the
 * switches to stored preferences or server calls, and routes all row clicks through one
 * SettingClickListener that dispatches by view id. It also starts three network reads: the version
 * check, the hidden-mode state and the chat-limit state. The version check is queued as a task on
 * the host activity, and its reply comes back through the handler field into onTaskResult, which
 * fills the version row. Hidden mode is tracked twice: the hiderState field and a cached
 * preference, which use opposite numbers for the same state. onResume refreshes the phone,
 * juvenile-mode and login-name texts from saved login info each time the screen returns.
 */
package com.alsania.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.PermissionHelper.PermissionCallback;
import com.alsania.PermissionHelper.PermissionDenialNotifier;
import com.alsania.PermissionHelper.PermissionRequester;
import com.alsania.data.AppConfig;
import com.alsania.data.BadgeManager;
import com.alsania.data.UserInfo;
import com.alsania.net.ApiConfig;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.service.TaskRequest;
import com.alsania.service.UpdateService;
import com.alsania.show.utils.download.PreLoadManager;
import com.alsania.ui.AboutActivity;
import com.alsania.ui.AdviceActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.BindPhoneActivity;
import com.alsania.ui.BlacklistActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.MessageManageActivity;
import com.alsania.ui.NetWorkDiagnosisActivity;
import com.alsania.ui.PrivacySetActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.juvenile.activity.JuvenileStateActivity;
import com.alsania.ui.juvenile.supervision.JuvenileModeHelper;
import com.alsania.ui.login.FindPassGetIdentifyActivity;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.SlipButton;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * onResume writes to contentLayout, bindPhoneText, juvenileModeText and loginNameText, which only
 * initViews assigns, so initViews must have run before the first onResume or those writes hit
 * null.
 */
public class SettingFragment extends BaseFragment {
    /**
     * Set by a cast in onCreate, so a host activity that is not a BaseActivity fails there with
     * ClassCastException; the activity is then used to queue tasks and show dialogs.
     */
    private BaseActivity activity;
    private TextView loginNameText;
    private TextView bindPhoneText;
    /**
     * The application context taken from the host, used for preferences, intents, toasts and
     * layout inflation so that none of these hold the activity itself.
     */
    private Context context;
    /**
     * 程序版本号
     */
    private TextView versionText;

    /**
     * Assigned in initViews; the image-cache clear in the click listener fetches its own instance
     * with ImageLoader.getInstance instead of using this field.
     */
    ImageLoader imageLoader;
    private LinearLayout contentLayout;
    private SlipButton hiderSwitch;
    private SlipButton chatLimitSwitch;
    private SlipButton messageReminderSwitch;
    private SlipButton telephoneSwitch;
    /**
     * Badge on the settings screen, shown or hidden by loadData according to the badge manager's
     * notification text.
     */
    private TextView notificationNumText;
    /**
     * 当前版本号
     */
    private String currentVersion;

    /**
     * 最新版本号
     */
    private String latestVersion;

    /**
     * 下载链接
     */
    private String downloadUrl;

    /**
     * Stays false until a successful version reply sets it in onTaskResult, so an update-row click
     * before then takes the already-newest branch and shows only a toast.
     */
    private boolean needUpdate;
    /**
     * Also the mode value that setHiderMode sends to the server. The cached preference uses the
     * opposite numbers (preference 1 is hidden, 2 is visible), so each write here pairs 1 with
     * preference 2 and 2 with preference 1.
     */
    private int hiderState = 0;// 0：未获取 1：当前非隐身 2：当前隐身

    /**
     * Created by whichever permission request runs first, then reused; onRequestPermissionsResult
     * hands the system's answer to this same instance so it can call the matching callback.
     */
    private PermissionRequester permissionRequester;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity is already attached by onCreate, so both the activity and its application
        // context are ready before initViews or onResume need them.
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        contentLayout.setVisibility(View.VISIBLE);
        // Reloaded on every resume so that changes made on other screens, such as binding a phone
        // or switching juvenile mode, show when the user comes back.
        userInfo = AppPreferences.loadLoginInfo(context);
        int loginType = settingsManager.getLoginType();
        // Only status 1 counts as bound and shows the number in black; any other value shows the
        // not-bound text in red.
        if (userInfo.getBindPhoneStatus() == 1) {
            bindPhoneText.setText(userInfo.getPhone());
            bindPhoneText.setTextColor(Color.BLACK);
        }
        else {
            bindPhoneText.setText(R.string.not_bind);
            bindPhoneText.setTextColor(Color.RED);
        }
        if (userInfo.getJuvenileModeStatus() == 1) {
            juvenileModeText.setText(R.string.juvenile_mode_open);
            juvenileModeText.setTextColor(Color.BLACK);
        }
        else {
            juvenileModeText.setText(R.string.juvenile_mode_closed);
            juvenileModeText.setTextColor(Color.RED);
        }

        // Type 0 shows the account name and types 1, 2 and 5 clear the text; any other type leaves
        // the text as it was. The login-name row itself is hidden in initViews.
        switch (loginType) {
            case 0:
                loginNameText.setText(userInfo.getAccount());
                break;
            case 1:
                loginNameText.setText("");
                break;
            case 2:
                loginNameText.setText("");
                break;
            case 5:
                loginNameText.setText("");
                break;
        }
    }

    /**
     * On confirm, queues task 10128 with empty fields and no handler, so no reply reaches this
     * fragment. It then resets the app config, clears the login state and resets the cached hidden
     * state. Cancelling does nothing.
     */
    public void showLogoutDialog() {
        Utils.showCustomDialog(activity, "", "退出后你将无法收到别人的信息，别人也无法找到你，正在上传的视频也将取消，是否继续？", getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative),
                getString(R.string.positive), getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
                    @Override
                    public void userAction(boolean choice) {
                        if (choice) {
                            HashMap<Object, Object> fields = new HashMap<Object, Object>();
                            TaskRequest request = new TaskRequest(10128, fields);
                            activity.addTask(request, context, null);
                            AppConfig.getInstance().reset();
                            Utils.clearLoginState();
                            // Resetting the cached hidden state to 0 makes the next
                            // setHiderMode(0) ask the server again instead of trusting a value
                            // left from this account.
                            AppPreferences.saveHiderState(getActivity(), 0);
                        }
                    }
                }, true);
    }

    /**
     * 申请存储权限后启动下载服务
     */
    private void downloadUpdate() {
        // Lazily created here or in startNetworkDiagnosis; both pass the same host activity, so
        // whichever method runs first creates the instance the other one reuses.
        if (permissionRequester == null) {
            permissionRequester = new PermissionRequester(activity);
        }
        // Only reached from the update dialog, which appears only when needUpdate is true, so
        // downloadUrl was filled by the same version reply. Once the storage permission is
        // granted, UpdateService receives the app name and that URL.
        permissionRequester.requestPermissions(SettingFragment.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {//通过了下载权限申请
                        Intent intent = new Intent(activity, UpdateService.class);
                        intent.putExtra("Key_App_Name", activity.getResources().getString(R.string.app_name));
                        intent.putExtra("Key_Down_Url", downloadUrl);
                        activity.startService(intent);
                        Utils.showToast(R.string.download_update_package_prompt);
                    }
                    @Override
                    public void onDenied(String message) {
                        // A denial here gets a notice built from the requester's message, unlike
                        // the network diagnosis request, whose denial does nothing.
                        PermissionDenialNotifier denialNotifier = new PermissionDenialNotifier(activity);
                        denialNotifier.show(message);
                    }
                });
    }

    /**
     * Opens the diagnosis screen with an empty title only after READ_PHONE_STATE is granted; a
     * denial is ignored without any notice.
     */
    private void startNetworkDiagnosis() {
        if (permissionRequester == null) {
            permissionRequester = new PermissionRequester(getActivity());
        }
        permissionRequester.requestPermissions(SettingFragment.this,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent();
                        intent.setClass(context, NetWorkDiagnosisActivity.class);
                        intent.putExtra("title","");
                        startActivity(intent);
                    }
                    @Override
                    public void onDenied(String message) {
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The requester returns true when the request code belongs to one of its own requests; the
        // early return has no effect because nothing follows it.
        if (permissionRequester != null && permissionRequester.handleResult(requestCode, permissions, grantResults)) {
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View createContentView() {
        // Inflated without a parent view, so the layout params declared on the layout's root
        // element are not applied at this point.
        return LayoutInflater.from(context).inflate(R.layout.setting_content, null);
    }

    @Override
    protected void initViews() {
        // Read before settingsManager is assigned a few lines below; both come from the same
        // AppPreferenceStore singleton. Only the password-row check at the end uses this value.
        int loginType = AppPreferenceStore.getInstance().getLoginType();
        userInfo = AppPreferences.loadLoginInfo(context);
        imageLoader = ImageLoader.getInstance(activity);
        settingsManager = AppPreferenceStore.getInstance();

        contentLayout = (LinearLayout) findContentView(R.id.ll_setting_content);
        //听筒模式
        View telephone = findContentView(R.id.telephone);
        //消息管理
        View messageManage = findContentView(R.id.setting_message_manage);
        //消息提醒
        View messageReminder = findContentView(R.id.setting_message_reminder);
        //删除缓存图片
        View deleteImageCache = findContentView(R.id.setting_delete_image);
        View deleteMediaCache = findContentView(R.id.setting_delete_media);
        //隐私设置
        View privacySet = findContentView(R.id.setting_privacy_set);
        //未成年人模式
        View juvenileMode = findContentView(R.id.setting_juvenile_mode);
        //登录帐号
        View loginName = findContentView(R.id.setting_login_name);
        //黑名单
        View blackName = findContentView(R.id.setting_black_name);
        //绑定手机
        View bindPhone = findContentView(R.id.setting_bind_phone);
        //绑定邮箱
        View bindEmail = findContentView(R.id.setting_bind_email);
        //意见反馈
        View ideaBack = findContentView(R.id.setting_idea_back);
        //条款声明
        View clause = findContentView(R.id.setting_clause);
        //关于
        View about = findContentView(R.id.setting_about);
        //网络诊断
        View networkDiagnosis = findContentView(R.id.setting_network_diagnosis);
        //软件更新
        softUpdateView = findContentView(R.id.setting_soft_update);

        telephone.setVisibility(View.VISIBLE);
        loginName.setVisibility(View.GONE);

        // Every row reuses the ids of the shared item layout, so the switch of the chat-limit and
        // hidden-mode rows is the view with id slipbutton_telephone, just as in the earpiece row.
        View chatLimit = findContentView(R.id.set_chat_limit);

        telephone.findViewById(R.id.slipbutton_telephone).setVisibility(View.VISIBLE);
        telephone.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
        ((TextView) telephone.findViewById(R.id.tv_text)).setText("开启听筒模式");

        ((TextView) chatLimit.findViewById(R.id.tv_text)).setText("只接受我关注的人私信");
        chatLimitSwitch = (SlipButton) chatLimit.findViewById(R.id.slipbutton_telephone);
        chatLimit.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
        // Sends the state the user picked to the server; the switch's final state is set from the
        // server reply in setChatLimit.
        chatLimitSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                setChatLimit(checkState);
            }
        });

        View hider = findContentView(R.id.set_hider);
        ((TextView) hider.findViewById(R.id.tv_text)).setText("");
        hiderSwitch = (SlipButton) hider.findViewById(R.id.slipbutton_telephone);
        hider.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
        // Ignores checkState and passes hiderState, which is the current state recorded from the
        // last reply or cache. setHiderMode then sends it and, on success, moves the switch to the
        // other state.
        hiderSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                setHiderMode(hiderState);
            }
        });

        messageManage.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        messageManage.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) messageManage.findViewById(R.id.tv_text)).setText("");

        messageReminder.findViewById(R.id.slipbutton_telephone).setVisibility(View.VISIBLE);
        messageReminder.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
        ((TextView) messageReminder.findViewById(R.id.tv_text)).setText("");

        deleteImageCache.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        deleteImageCache.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) deleteImageCache.findViewById(R.id.tv_text)).setText("");

        deleteMediaCache.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        deleteMediaCache.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) deleteMediaCache.findViewById(R.id.tv_text)).setText("清除多媒体缓存");

        privacySet.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        privacySet.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) privacySet.findViewById(R.id.tv_text)).setText("");

        juvenileMode.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        juvenileMode.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) juvenileMode.findViewById(R.id.tv_text)).setText(R.string.juvenile_mode);
        // Filled in onResume with the open or closed text for the saved juvenile-mode status.
        juvenileModeText = (TextView) juvenileMode.findViewById(R.id.tv_setting_item_username);
        juvenileModeText.setVisibility(View.VISIBLE);
        // When the helper reports the feature disabled, both the row and its divider line are
        // removed from the layout.
        if(!JuvenileModeHelper.isEnabled()) {
            findContentView(R.id.setting_juvenile_divider_line).setVisibility(View.GONE);
            juvenileMode.setVisibility(View.GONE);
        }

        loginName.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        loginName.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
        ((TextView) loginName.findViewById(R.id.tv_text)).setText("");

        blackName.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        blackName.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) blackName.findViewById(R.id.tv_text)).setText("");

        passwordView = findContentView(R.id.setting_modification_password);
        ((TextView) passwordView.findViewById(R.id.tv_text)).setText("");  //修改密码

        bindPhone.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        bindPhone.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) bindPhone.findViewById(R.id.tv_text)).setText("");
        // Filled in onResume with the phone number or the not-bound text.
        bindPhoneText = (TextView) bindPhone.findViewById(R.id.tv_setting_item_username);
        bindPhoneText.setVisibility(View.VISIBLE);

        ideaBack.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        ideaBack.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) ideaBack.findViewById(R.id.tv_text)).setText("");

        softUpdateView.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        softUpdateView.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        TextView softUpdate = ((TextView) softUpdateView.findViewById(R.id.tv_text));
        // Stays empty until onTaskResult gets a successful version reply; it then sets this text
        // and makes it visible.
        versionText = (TextView) softUpdateView.findViewById(R.id.tv_setting_item_username);
        softUpdateView.setClickable(false);
        softUpdate.setText("");
        //设置版本号
        requestVersionInfo();

        passwordView.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        passwordView.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        clause.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        clause.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) clause.findViewById(R.id.tv_text)).setText("");
        about.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        about.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) about.findViewById(R.id.tv_text)).setText("");

        networkDiagnosis.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        networkDiagnosis.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) networkDiagnosis.findViewById(R.id.tv_text)).setText("");

        Button leftButton = (Button) findContentView(R.id.btn_nav_left);
        TextView title = (TextView) findContentView(R.id.tv_nav_title);
        title.setText("");
        notificationNumText = (TextView) findContentView(R.id.tv_notification_num);
        // One listener instance serves every clickable row and the back button, and it dispatches
        // by the clicked view's id.
        clickListener = new SettingClickListener();

        messageReminderSwitch = (SlipButton) messageReminder.findViewById(R.id.slipbutton_telephone);
        telephoneSwitch = (SlipButton) telephone.findViewById(R.id.slipbutton_telephone);

        // Both ShowSelfApp.setEnableCrash and the stored sound flag receive the new switch state.
        // The stored flag is also what sets the switch's start state two lines down.
        messageReminderSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                ShowSelfApp.setEnableCrash(checkState);
                settingsManager.setSound(checkState);
            }
        });
        messageReminderSwitch.setState(settingsManager.isSound());
        // Both ShowSelfApp.setEnableLogs and the stored tele flag receive the new state, and the
        // start state comes from that flag.
        telephoneSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                ShowSelfApp.setEnableLogs(Boolean.valueOf(checkState));
                settingsManager.setTele(checkState);
            }
        });
        telephoneSwitch.setState(settingsManager.isTele());

        leftButton.setOnClickListener(clickListener);
        about.setOnClickListener(clickListener);
        clause.setOnClickListener(clickListener);
        networkDiagnosis.setOnClickListener(clickListener);
        ideaBack.setOnClickListener(clickListener);
        deleteImageCache.setOnClickListener(clickListener);
        deleteMediaCache.setOnClickListener(clickListener);
        privacySet.setOnClickListener(clickListener);
        juvenileMode.setOnClickListener(clickListener);
        blackName.setOnClickListener(clickListener);
        messageManage.setOnClickListener(clickListener);
        bindPhone.setOnClickListener(clickListener);
        bindEmail.setOnClickListener(clickListener);
        passwordView.setOnClickListener(clickListener);
        softUpdateView.setOnClickListener(clickListener);

        // Shown so that onResume can write the login name into it, although the row holding it was
        // hidden above.
        loginNameText = (TextView) loginName.findViewById(R.id.tv_setting_item_username);
        loginNameText.setVisibility(View.VISIBLE);

        logoutButton = (Button) findContentView(R.id.btn_setting_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
        // Changing the password is offered only for login type 0, the same type for which onResume
        // shows the account name; for other types the row and its divider are removed.
        if (loginType != 0) {
            passwordView.setVisibility(View.GONE);
            findContentView(R.id.modification_password_line).setVisibility(View.GONE);
        }
        // hiderState is still 0 on a fresh view, so this call takes the read branch: cached
        // preference first, server GET otherwise. No change is sent to the server.
        setHiderMode(hiderState);
        loadChatLimitState();
    }

    /**
     * Blocked by the fast-click check, then shows a blocking progress dialog that the reply
     * dismisses. The reply sets the result from the stored state, not from newValue. With the
     * stored value false, success sets the switch and the stored value to true; any non-zero
     * status sets the switch back to false.
     */
    private void setChatLimit(boolean newValue){
        if(Utils.isFastClick()){
            return;
        }
        Utils.showProgressDialog(getActivity(), null, false, false);
        RequestParams rp = new RequestParams();
        rp.put("status", "true");
        // Login info is loaded again from preferences for each field instead of being read from
        // the userInfo field.
        rp.put("uid", AppPreferences.loadLoginInfo(getActivity()).getUid());
        rp.put("accessToken", AppPreferences.loadLoginInfo(getActivity()).getAccessToken());

        RequestOptions ro = new RequestOptions(1);

        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("status", newValue);
        params.put("uid", AppPreferences.loadLoginInfo(getActivity()).getUid());
        params.put("accessToken", AppPreferences.loadLoginInfo(getActivity()).getAccessToken());
        // The uid goes into the endpoint path through String.format, and buildUrlWithParams then
        // adds the params map, which carries the chosen status, uid and access token.
        String url = HttpRequest2.buildUrlWithParams(String.format(ApiConfig.privateMsgBlockUrl, Integer.valueOf(AppPreferences.loadLoginInfo(getActivity()).getUid())), 1, params);

        HttpRequest2 qr = new HttpRequest2(url, rp, ro, getActivity());
        qr.post(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object object) {
                Utils.dismissProgressDialog(getActivity());
                // A reply that is not a JSONObject only dismisses the dialog, so the switch stays
                // where the user moved it and the stored state is unchanged.
                if (object instanceof JSONObject) {
                    JSONObject data = (JSONObject) object;
                    int statusCode = data.optInt("statuscode");
                    boolean oldValue = AppPreferences.getChatLimitState(getActivity());
                    if (statusCode == 0) {
                        chatLimitSwitch.setState(!oldValue);
                        AppPreferences.saveChatLimitState(context, !oldValue);
                    } else {
                        chatLimitSwitch.setState(oldValue);
                    }
                }
            }
        });
    }

    /**
     * Runs once from initViews without a progress dialog. Only status 0 with a data object updates
     * the switch and the cache, from data.success, which defaults to false; any other reply leaves
     * both unchanged.
     */
    private void loadChatLimitState(){
        RequestParams rp = new RequestParams();

        RequestOptions ro = new RequestOptions(1);

        String url = String.format(ApiConfig.privateMsgStatusUrl, Integer.valueOf(AppPreferences.loadLoginInfo(getActivity()).getUid()));
        url = HttpRequest2.buildUrl(url, 1);

        HttpRequest2 qr = new HttpRequest2(url, rp, ro, getActivity());
        qr.get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object object) {
                if (object instanceof JSONObject) {
                    JSONObject data = (JSONObject) object;
                    int statusCode = data.optInt("statuscode");
                    if (statusCode == 0 && data.optJSONObject("data") != null) {
                        boolean success = data.optJSONObject("data").optBoolean("success", false);
                        chatLimitSwitch.setState(success);
                        AppPreferences.saveChatLimitState(context, success);
                    }
                }
            }
        });
    }

    /**
     * Queues task 10032 with the installed package's versionName. Because handler is passed, the
     * reply goes through handleMessage into onTaskResult, which is where the version row gets
     * filled.
     */
    public void requestVersionInfo() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("", 2);
        params.put("uid", userInfo.getUid());
        params.put("version_str", Utils.getPackageInfo((Context) activity).versionName);

        TaskRequest request = new TaskRequest(10032, params);
        activity.addTask(request, activity, handler);
    }

    /**
     * With a non-zero mode it PUTs that mode, appended to the path, and flips the switch on
     * success. With mode 0 it uses the cached preference if there is one, and otherwise GETs the
     * state. Example: cache 0 and server says hidden; the switch turns on, hiderState becomes 2
     * and the cache 1. The next toggle then sends mode 2, and on success the switch turns off,
     * hiderState becomes 1 and the cache 2.
     */
    private void setHiderMode(int hiderMode) {
        // The guard comes before the progress dialog, so a blocked call leaves no dialog open and
        // sends nothing.
        if(Utils.isFastClick()){
            return;
        }
        Utils.showProgressDialog(getActivity(), null, false, false);
        RequestParams rp = new RequestParams();
        RequestOptions ro = new RequestOptions(1);

        String url;
        // 曾经手动设置过隐身模式,改变当前隐身状态
        if (hiderMode != 0) {
            url = String.format(ApiConfig.anonymousUrl, Integer.valueOf(AppPreferences.loadLoginInfo(getActivity()).getUid())) + "" + hiderMode;
            url = HttpRequest2.buildUrl(url, 1);

            HttpRequest2 qr = new HttpRequest2(url, rp, ro, getActivity());
            qr.put(new OnRequestFinishListener() {
                @Override
                public void onRequestFinish(HttpRequest2 request, Object object) {
                    Utils.dismissProgressDialog(getActivity());
                    if (object instanceof JSONObject) {
                        JSONObject data = (JSONObject) object;
                        int statusCode = data.optInt("statuscode");
                        String message = data.optString("message");
                        if (statusCode == 0) {
                            // The branch is chosen from hiderState as it was before the request,
                            // not from the switch position, so the switch ends up in the state the
                            // server just accepted.
                            if (hiderState == 1) {
                                hiderSwitch.setState(true);
                                hiderState = 2;
                                AppPreferences.saveHiderState(context, 1);
                            } else {
                                hiderSwitch.setState(false);
                                hiderState = 1;
                                AppPreferences.saveHiderState(context, 2);
                            }
                        } else {
                            // The user has already moved the switch, so inverting its current
                            // state puts it back where it was. The server message is then shown in
                            // a dialog.
                            hiderSwitch.setState(!hiderSwitch.getState());
                            Utils.showCustomDialog(getActivity(), null, message, null, 0, "", getResources().getColor((R.color.custom_dialog_positive)), null, false);
                        }
                    }
                }
            });
        } else {// 再次打开询问隐身状态
            // 还没有手动设置过隐身模式,没有缓存,访问服务器获取
            int hiderStateValue = AppPreferences.getHiderState(context);
            // A cached state answers at once; the progress dialog shown above is dismissed here
            // because this path makes no request.
            if (hiderStateValue != 0) {
                if (hiderStateValue == 1) {
                    hiderSwitch.setState(true);
                    hiderState = 2;
                } else {
                    hiderSwitch.setState(false);
                    hiderState = 1;
                }
                Utils.dismissProgressDialog(getActivity());
                return;
            }
            // The same endpoint as the change request but without a mode suffix, read with GET.
            url = String.format(ApiConfig.anonymousUrl, Integer.valueOf(AppPreferences.loadLoginInfo(getActivity()).getUid()));
            url = HttpRequest2.buildUrl(url, 1);

            HttpRequest2 qr = new HttpRequest2(url, rp, ro, getActivity());
            qr.get(new OnRequestFinishListener() {
                @Override
                public void onRequestFinish(HttpRequest2 request, Object object) {
                    Utils.dismissProgressDialog(getActivity());
                    if (object instanceof JSONObject) {
                        JSONObject data = (JSONObject) object;
                        int statusCode = data.optInt("statuscode");
                        if (statusCode == 0 && data.optJSONObject("data") != null) {
                            // success defaults to false when missing, so such a reply counts as
                            // not hidden and caches preference 2.
                            boolean isAnonymous = data.optJSONObject("data").optBoolean("success", false);

                            hiderSwitch.setState(isAnonymous);
                            if (!isAnonymous) {  // 非隐身
                                hiderState = 1;
                                AppPreferences.saveHiderState(context, 2);
                            } else {  // 隐身
                                hiderState = 2;
                                AppPreferences.saveHiderState(context, 1);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void loadData() {
        // A null text hides the badge; any other value is shown as it is.
        String notificationText = BadgeManager.getInstance().getNotificationText();
        if (notificationText == null) {
            notificationNumText.setVisibility(View.GONE);
        }
        else {
            notificationNumText.setVisibility(View.VISIBLE);
            notificationNumText.setText(notificationText);
        }
    }

    private class SettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    activity.finish();
                    break;

                // The password change goes through the identity-check screen, opened with
                // fastLogin set to true.
                case R.id.setting_modification_password:
                    Intent intent = new Intent();
                    intent.setClass(context, FindPassGetIdentifyActivity.class);
                    intent.putExtra("fastLogin", true);
                    startActivity(intent);
                    break;
                case R.id.setting_about:
                    intent = new Intent();
                    intent.setClass(context, AboutActivity.class);
                    startActivity(intent);
                    break;
                // Opens the fixed terms page in the HTML viewer with currentType 2 and an empty
                // title.
                case R.id.setting_clause:
                    intent = new Intent();
                    intent.setClass(context, HtmlDisplayActivity.class);
                    intent.putExtra("title","");
                    intent.putExtra("currentType", 2);

                    String url = "https://pics.example-app.example/mobile/app/clause.html";
                    intent.putExtra("url", url);
                    startActivity(intent);
                    break;
                case R.id.setting_idea_back:
                    intent = new Intent();
                    intent.putExtra("type", 1);
                    intent.setClass(context, AdviceActivity.class);
                    startActivity(intent);
                    break;
                // The dialog cannot be cancelled, so the user waits while a worker thread clears
                // the image disk cache and runs PhotoUtils init then release. The dialog is
                // dismissed on that thread, and the success toast is posted to the UI thread.
                case R.id.setting_delete_image:
                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("正在清除缓存...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();

                    new Thread() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance(activity).clearDiscCache(activity);
                            PhotoUtils.init();
                            PhotoUtils.release();
                            progressDialog.dismiss();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.showToastMessage(context, "清除图片缓存成功");
                                }
                            });
                        }
                    }.start();
                    break;
                // Same pattern as the image cache: a blocking dialog, then a worker thread that
                // deletes media files and runs clearMediaCache before the toast is posted to the
                // UI thread.
                case R.id.setting_delete_media:
                    final ProgressDialog progressDialog1 = new ProgressDialog(activity);
                    progressDialog1.setMessage("正在清除缓存...");
                    progressDialog1.setCancelable(false);
                    progressDialog1.setCanceledOnTouchOutside(false);
                    progressDialog1.show();

                    new Thread() {
                        @Override
                        public void run() {
                            Utils.clearMediaFiles();
                            clearMediaCache();
                            progressDialog1.dismiss();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.showToastMessage(context, "清除多媒体缓存成功");
                                }
                            });
                        }
                    }.start();
                    break;
                case R.id.setting_privacy_set:
                    Intent i = new Intent(activity, PrivacySetActivity.class);
                    startActivity(i);
                    break;
                case R.id.setting_juvenile_mode:
                    Intent juvenileIntent = new Intent(activity, JuvenileStateActivity.class);
                    startActivity(juvenileIntent);
                    break;
                case R.id.setting_message_manage:
                    intent = new Intent();
                    intent.setClass(context, MessageManageActivity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_network_diagnosis:
                    startNetworkDiagnosis();
                    break;
                // The extra is 1 only when the saved status is 1 and 0 otherwise; userInfo is the
                // copy loaded at the last onResume.
                case R.id.setting_bind_phone:
                    Intent bindPhoneIntent = new Intent(context, BindPhoneActivity.class);
                    if (userInfo.getBindPhoneStatus() == 1) {
                        bindPhoneIntent.putExtra("bindPhoneStatus", 1);
                    }
                    else {
                        bindPhoneIntent.putExtra("bindPhoneStatus", 0);
                    }
                    startActivity(bindPhoneIntent);
                    break;
                case R.id.setting_black_name:
                    intent = new Intent();
                    intent.setClass(context, BlacklistActivity.class);
                    startActivity(intent);
                    break;
                // needUpdate and the two version strings come from the last successful version
                // reply; confirming the dialog leads to downloadUpdate and its storage-permission
                // request.
                case R.id.setting_soft_update:
                    if (needUpdate) {
                        Utils.showCustomDialog(activity, null, "您的版本号为" + currentVersion + ", 当前最新版本" + latestVersion,
                                Utils.getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative),
                                Utils.getString(R.string.update_now), getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
                                    @Override
                                    public void userAction(boolean choice) {
                                        if (choice) {
                                            downloadUpdate();
                                        }
                                    }
                                }, true);
                    }
                    else {
                        Utils.showToast(R.string.already_newest_versions);
                    }
                    break;
            }
        }
    }

    /**
     * Called on the media-clear worker thread. Besides clearing preloaded downloads and the
     * Cocos2d-x preferences, it sets the app-wide wifiOnly flag to true.
     */
    private void clearMediaCache() {
        PreLoadManager.clearDownloads();
        AppPreferences.clearCocos2dxPrefs();
        ShowSelfApp.getInstance().wifiOnly = true;
    }

    /**
     * Created with the no-argument Handler constructor while the fragment is built, so it runs on
     * the looper of the thread that constructed the fragment, normally the main thread where the
     * UI updates in onTaskResult belong.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (SettingFragment.this.handler == null) {
                return;
            }

            int msgId = msg.what;
            // what, obj and arg1 are passed as varargs; onTaskResult reads only the first two, the
            // command id and the reply body.
            SettingFragment.this.onTaskResult(msg.what, msg.obj, msg.arg1);
        }
    };
    private View softUpdateView;
    private AppPreferenceStore settingsManager;
    private UserInfo userInfo;
    private SettingClickListener clickListener;
    private Button logoutButton;
    private TextView juvenileModeText;
    private View passwordView;

    /**
     * First dismisses any progress dialog, then treats args[0] as the command id and args[1] as a
     * map reply body. A null body, or a fragment no longer added, ends here before any view is
     * touched.
     */
    private void onTaskResult(Object... args) {
        Utils.dismissProgressDialog((Context) null);
        int cmd = (Integer) args[0];
        HashMap<String, Object> body = (HashMap<String, Object>) args[1];

        // An answer that comes after the screen has closed is not used.
        if (body == null || !isAdded()) {
            return;
        }

        int statusCode = (Integer) body.get(ApiConfig.statusCodeKey);
        String message = (String) body.get(ApiConfig.messageKey);
        // Only command 10032 is handled. A non-zero status or a missing data object leaves the
        // version fields and the row untouched.
        if (cmd == 10032) {
            if (statusCode == 0) {
                JSONObject data = (JSONObject) body.get("data");
                if (data != null) {
                    currentVersion = data.optString("currentVersion");
                    latestVersion = data.optString("latestVersion");
                    downloadUrl = data.optString("downloadUrl");
                    needUpdate = data.optBoolean("needUpdate");
                } else {
                    return;
                }
                // For an update, the text is built as a span: the prefix is empty, so the first
                // span covers 0 characters and the second covers the whole version. For example,
                // version 2.1 gives text 2.1 with the positive color spanning 0 to 3.
                if (needUpdate) {
                    // 当前版本
                    SpannableStringBuilder styleText1 = new SpannableStringBuilder("");
                    styleText1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ccapl_gray_font)), 0, "".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    styleText1.append(currentVersion + "");
                    styleText1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.custom_dialog_positive)), "".length(), styleText1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    versionText.setText(styleText1);
                }
                else {
                    versionText.setTextColor(getResources().getColor(R.color.ccapl_gray_font));
                    versionText.setText("" + currentVersion);
                }
                versionText.setVisibility(View.VISIBLE);
                // Set clickable only after a reply has filled the version fields that the
                // update-row click reads.
                softUpdateView.setClickable(true);
            }
        }
    }
}
