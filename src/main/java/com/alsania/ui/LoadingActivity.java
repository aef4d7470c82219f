/*
 * Runs the launch screen that leads from first-run consent to either the home screen or the login
 * list. onCreate picks a path from stored flags: the agreement dialog, or the permission
 * explanation dialog, or the permission request. Every path then reaches requestPermissions, whose
 * callback calls init whether or not permissions were granted. init sets the network hosts and
 * calls autoLogin, which sends a task chosen by the stored login type. The answer comes back
 * through refresh, keyed by the task id. On success syncResources runs and then enterHome; on
 * failure openLoginPage runs.
 */
package com.alsania.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mifeng.ui.R;
import com.alsania.PermissionHelper.PermissionCallback;
import com.alsania.PermissionHelper.PermissionDenialNotifier;
import com.alsania.PermissionHelper.PermissionRequester;
import com.alsania.data.UserInfo;
import com.alsania.data.WebAddressRequest;
import com.alsania.helper.ToastHelper;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.image.download.ImageDownloader;
import com.alsania.net.ApiConfig;
import com.alsania.net.NetConfig;
import com.alsania.resource.DefaultResourceProvider;
import com.alsania.resource.ResourceManager;
import com.alsania.service.TaskRequest;
import com.alsania.show.utils.download.PreLoadManager;
import com.alsania.show.utils.download.service.DownloadService;
import com.alsania.ui.juvenile.activity.JuvenileHallActivity;
import com.alsania.ui.juvenile.supervision.JuvenileModeHelper;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.utils.AntiFraudHelper;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.HashUtils;
import com.alsania.utils.LoginChecker;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.DialogBuilder;

import java.io.File;
import java.util.HashMap;

public class LoadingActivity extends BaseActivity {
    /**
     * These three defaults are read from NetConfig when the activity is constructed, before
     * setServerUrls changes any host.
     */
    private String serverUrl = NetConfig.mainPortalUrl;
    private String resourceUrl = NetConfig.picsPortalUrl;
    private String websiteUrl = NetConfig.ipPortalUrl;

    /**
     * autoLogin fills these fields from the stored login info, and loginWithAccount or
     * loginWithAccessToken reads them as request parameters.
     */
    private String account;
    private String password;
    private String accessToken;
    private String expireTime;
    private int    userType;
    /**
     * Taken from the launching intent's "roomid" extra, where 0 means no room was asked for. A
     * nonzero value makes enterHome open that room directly and skip the ad bundle.
     */
    private int    roomId;
    /**
     * Set only from a "downroom" field in a successful login reply. It is used as the home target
     * only when roomId is 0.
     */
    private int    downRoomId;
    private String customUrl;
    private int startState = 0x00;

    private String[] serverUrls = new String[]{serverUrl, resourceUrl, websiteUrl};
    private PermissionRequester permissionHelper;// 权限需要的帮助类
    private AppPreferenceStore accountManager;

    /**
     * Every exit from this screen plays the zoom animation pair, including the early finish in
     * onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition (R.anim.activity_zoom_in, R.anim.activity_zoom_out);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // When this instance is not the task root and was started as the MAIN/LAUNCHER entry, the
        // app already has a task below it, so it closes instead of running the launch flow a
        // second time.
        if (!isTaskRoot () && getIntent () != null) {
            final Intent intent = getIntent ();
            final String action = intent.getAction ();
            if (intent.hasCategory (Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals (action)) {
                finish ();
                return;
            }
        }

        setContentView (R.layout.loading_act);

        overridePendingTransition (R.anim.activity_zoom_in, R.anim.activity_zoom_in);

        StatusBarUtils.setStatusBar (this, null);

        if (getIntent () != null) {
            // Both extras are optional: roomId stays 0 and customUrl stays null when they are
            // absent.
            roomId = getIntent ().getIntExtra ("roomid", 0);
            customUrl = getIntent ().getStringExtra ("custom_url");
        }

        // 判断展示意见弹框
        if (AppPreferences.isMsgRuleShown ()) {
            // The agreement dialog's callback clears its flag and continues into checkPrivacyFlow,
            // so this three-way choice always reaches requestPermissions in the end.
            showAgreementDialog ();
        } else if (!AppPreferences.isMsgPermissionsShown ()) {
            checkPrivacyFlow ();
        } else {
            requestPermissions ();
        }
    }

    /**
     * Builds the agreement text with two clickable purple ranges: the first opens the user
     * agreement page and the second opens the privacy policy page.
     */
    private void showAgreementDialog() {
        String ruleContent = getString (R.string.rule_content_url_note);
        SpannableStringBuilder builder = new SpannableStringBuilder ();
        builder.append (ruleContent);
        //设置点击事件
        ClickableSpan clickableSpan = new ClickableSpan () {
            @Override
            public void onClick(View widget) {
                // Taps for which Utils.isFastClick returns true are ignored, so a quick second tap
                // does not open the page twice.
                if (Utils.isFastClick ()) return;
                String ruleContentUrl = "https://pics.app.example/mobile/userAgreement.html";
                openHtmlPage (ruleContentUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The underline is switched off so the link is marked only by the foreground color
                // set below.
                ds.setUnderlineText (false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan () {
            @Override
            public void onClick(View widget) {
                if (Utils.isFastClick ()) return;
                String ruleContentUrl = "https://pics.app.example/mobile/privacyPolicy.html";
                openHtmlPage (ruleContentUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText (false);
            }
        };
        // Adding 5 skips the searched phrase, which is five characters long, so the first link
        // starts right after it. For example, if the phrase starts at 10, beginIndex is 15,
        // endIndex is 24, the first span covers 15 to 23 and the second covers 24 up to the index
        // of the closing phrase.
        int beginIndex = ruleContent.indexOf ("阅读完整的") + 5;
        int endIndex = beginIndex + 9;
        int endIndex2 = ruleContent.indexOf ("了解详细内容");

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span. Because the
        // first span ends at endIndex - 1, the character at that index belongs to neither link.
        builder.setSpan (clickableSpan, beginIndex, endIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan (clickableSpan2, endIndex, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置文字颜色
        ForegroundColorSpan purpleSpan = new ForegroundColorSpan (Color.parseColor ("#c26afc"));
        ForegroundColorSpan purpleSpan2 = new ForegroundColorSpan (Color.parseColor ("#c26afc"));
        builder.setSpan (purpleSpan, beginIndex, endIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan (purpleSpan2, endIndex, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ToastHelper.showAgreementDialog (LoadingActivity.this, getString (R.string.agreement_rule), builder, new UserActionListener () {
            @Override
            public void userAction(boolean agree) {
                // Only agreeing stores the agreement and privacy statuses. Declining still clears
                // the rule flag and continues the launch, so the dialog is not shown again on a
                // later start.
                if (agree) {
                    AppPreferences.saveAgreementStatus (true);
                    AppPreferences.savePrivacyStatus (true);
                }
                AppPreferences.saveMsgRuleShown (false);
                checkPrivacyFlow ();
            }
        });
    }

    /**
     * Opens the terms page in HtmlDisplayActivity with a fixed title, currentType 2 and the given
     * URL.
     */
    private void openHtmlPage(String url) {
        Intent intent = new Intent (LoadingActivity.this, HtmlDisplayActivity.class);
        intent.putExtra ("title", "条款");
        intent.putExtra ("currentType", 2);
        intent.putExtra ("url", url);
        startActivity (intent);
    }

    /**
     * Shows the permission explanation once; after its flag is saved, every later call goes
     * straight to the permission request.
     */
    private void checkPrivacyFlow() {
        if (!AppPreferences.isMsgPermissionsShown ()) {
            showPermissionDialog ();
        } else {
            requestPermissions ();
        }
    }

    /**
     * Shows the explanation with the app name put into the format string. The dialog can be closed
     * only by the "know" button, because outside touches are disabled. That button saves the shown
     * flag and then requests permissions.
     */
    private void showPermissionDialog() {
        final DialogBuilder dialog = new DialogBuilder ();
        View contentView = LayoutInflater.from (LoadingActivity.this).inflate (R.layout.dialog_show_permissions, null);
        TextView tvContent = contentView.findViewById (R.id.tv_permissions_description);
        tvContent.setText (String.format (getString (R.string.permissions_description), getString (R.string.app_name)));
        TextView tvKnow = contentView.findViewById (R.id.tv_know);
        tvKnow.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                dialog.dismiss ();
                AppPreferences.saveMsgPermissionsShown (true);
                requestPermissions ();
            }
        });
        //防止点击外面消失
        dialog.setCancelOnTouchOutside (false);
        //显示权限说明弹窗
        dialog.showDialogFull (this, contentView, 1f, Gravity.CENTER,
                DensityUtils.dp2px (275.0F), DensityUtils.dp2px (327.0F), 0, R.style.dialog);
    }

    private void requestPermissions() {
        // The requester is created once and kept. onRequestPermissionsResult and onActivityResult
        // reuse it, which is why this method runs before either of them can be reached.
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester (this);
        }
        // Both the granted and the denied callbacks call init, so launch goes on even if the user
        // refuses.
        permissionHelper.requestPermissions (new String[]{}, new PermissionCallback () {
            @Override
            public void onGranted() {
                //权限获取弹框点击同意
                init ();
            }

            @Override
            public void onDenied(String permission) {
                //权限获取弹框点击不同意
                init ();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult( int requestCode,  String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult (requestCode, permissions, grantResults);
        // Hands the system's answer to the requester, which turns it into the callbacks given in
        // requestPermissions.
        if (permissionHelper.handleResult (requestCode, permissions, grantResults)) {
            return;
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode,  Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        // Returning canceled from the app's settings page runs the permission request again. That
        // request calls init again once it answers.
        if (resultCode == RESULT_CANCELED && requestCode == PermissionDenialNotifier.APP_SETTINGS_REQUEST) {
            requestPermissions ();
        }
    }

    @Override
    protected void onResume() {
        super.onResume ();
    }

    /**
     * The message switch request is sent only until a successful 10055 reply marks the store
     * activated. The notify request is sent on every launch.
     */
    private void autoLogin() {
        if (!AppPreferenceStore.getInstance().isActivated()) {
            requestMessageSwitch(); //系统消息开关
        }
        requestNotifyMedium(); //获取推送
        // Posting with zero delay makes the login step run after the current work on this thread
        // finishes, instead of running inline.
        new Handler ().postDelayed (new Runnable () {
            @Override
            public void run() {
                // Skips the login if the activity began closing before the posted task ran.
                if (isFinishing ()) {
                    return;
                }
                accountManager = AppPreferenceStore.getInstance ();
                userType = accountManager.getLoginType ();
                HashMap<Object, Object> loginInfoMap = accountManager.getLoginInfo (userType);
                // Login type 0 uses account and password. Types 1 to 3 use a token with its stored
                // expiry, type 4 logs in as a visitor, and types 5 and 8 use a token with expiry
                // "0". Any other type, -1 included, opens the login page. Every branch passes
                // accountManager.isSound() to ShowSelfApp.setEnableCrash.
                switch (userType) {
                    case 0:
                        account = (String) loginInfoMap.get ("account");
                        password = (String) loginInfoMap.get ("password");
                        loginWithAccount ();
                        ShowSelfApp.setEnableCrash (accountManager.isSound ());
                        break;
                    case 1:
                    case 2:
                    case 3:
                        account = (String) loginInfoMap.get ("account");
                        accessToken = (String) loginInfoMap.get ("accesstoken");
                        expireTime = (String) loginInfoMap.get ("expiretime");
                        loginWithAccessToken ();
                        ShowSelfApp.setEnableCrash (accountManager.isSound ());
                        break;
                    case 4: //游客登录
                        requestVisitorLogin();
                        ShowSelfApp.setEnableCrash (accountManager.isSound ());
                        break;
                    case 5:
                    case 8:
                        account = (String) loginInfoMap.get ("account");
                        accessToken = (String) loginInfoMap.get ("accesstoken");
                        // A fixed "0" passes the isNumeric check in loginWithAccessToken and is
                        // sent as 0L.
                        expireTime = "0";
                        loginWithAccessToken ();
                        ShowSelfApp.setEnableCrash (accountManager.isSound ());
                        break;
                    default:
                        gotoLogin ();
                        ShowSelfApp.setEnableCrash (accountManager.isSound ());
                }
            }
        }, 0);
    }

    private void requestVisitorLogin() {
        // The visitor task 20015 carries no parameters; refresh handles its reply under case
        // 20015.
        HashMap<Object, Object> visitorMap = new HashMap<> ();
        addTask (new TaskRequest (20015, visitorMap), LoadingActivity.this);
    }

    /**
     * 初始化并自动登录
     */
    @Override
    public void init() {
        // Runs once the permission request has answered. The LoginChecker and AntiFraudHelper
        // setup runs only after the user has agreed. The hosts are set before autoLogin, so the
        // requests it builds are created after the change.
        Utils.initPlaySettings (this);
        if (LoginChecker.isAgreed()){
            LoginChecker.onLaunch(this);
            AntiFraudHelper.initAll (this);
        }
        Utils.initNotificationBar (LoadingActivity.this);
        setServerUrls ();
        autoLogin ();// 自动登录
    }

    /**
     * 设置 服务器/Cdn Url</br>
     */
    private void setServerUrls() {
        // Each default host is passed through NetConfig.orSetting before it is stored as the
        // backup, primary or CDN host.
        NetConfig.setBackupHost (NetConfig.orSetting("https://s2.live.example"));
        NetConfig.setPrimaryHost (NetConfig.orSetting("https://r1.live.example/inf"));
        NetConfig.setCdnHost (NetConfig.orSetting("https://www.site.example"));
    }

    private void requestMessageSwitch() {
        // Task 10055 has an empty parameter map; a success reply sets the activated flag that
        // autoLogin checks.
        HashMap<Object, Object> paramsMap = new HashMap<> ();
        addTask (new TaskRequest (10055, paramsMap), LoadingActivity.this);
    }

    @Override
    public void refresh(Object... params) {
        // params[0] is the task id and params[1] is the reply map. A null map is dropped without
        // opening any page, so the screen stays where it is.
        int action = (Integer) params[0];
        HashMap<Object, Object> resultMap = (HashMap<Object, Object>) params[1];
        if (resultMap == null) {
            return;
        }
        String message = (String) resultMap.get(ApiConfig.messageKey);
        int code;
        switch (action) {
            case 1003:
                // 验证用户信息
                code = (Integer) resultMap.get(ApiConfig.statusCodeKey);
                if (code == ApiConfig.statusCodeSuccess) {
                    // Login replies 1003 and 10000 are handled the same way, except that 1003
                    // compares against statusCodeSuccess while 10000 compares against 0. On
                    // success the optional downroom is kept before the resources are synced.
                    if (resultMap.containsKey ("downroom") && resultMap.get ("downroom") != null) {
                        downRoomId = (int) resultMap.get("downroom");
                    }
                    syncResources();
                } else {
                    // A failure shows a toast unless the code is statusCodeNegative. The login
                    // page still opens with the code and message in both cases.
                    if (code != ApiConfig.statusCodeNegative) {
                        Utils.showToast(message);
                    }
                    openLoginPage(code, message);
                }
                break;
            case 10000:
                // 帐密自动登录获取返回结果
                code = (Integer) resultMap.get(ApiConfig.statusCodeKey);
                if (code == 0) {
                    if (resultMap.containsKey ("downroom") && resultMap.get ("downroom") != null) {
                        downRoomId = (int) resultMap.get("downroom");
                    }
                    syncResources();
                } else {
                    if (code != ApiConfig.statusCodeNegative) {
                        Utils.showToast(message);
                    }
                    openLoginPage(code, message);
                }
                break;
            case 10055:
                code = (Integer) resultMap.get(ApiConfig.statusCodeKey);
                if (code == ApiConfig.statusCodeSuccess) { //获取消息权限
                    AppPreferenceStore.getInstance().setActivated(true);
                }
                break;
            case 20015:
                code = (Integer) resultMap.get(ApiConfig.statusCodeKey);
                if (code == 0) {
                    // Records visitor login as type 4, so the next autoLogin takes the visitor
                    // branch.
                    AppPreferenceStore.getInstance().setLoginType(4);
                    syncResources();
                } else {
                    if (code != ApiConfig.statusCodeNegative) {
                        Toast.makeText(getApplicationContext (), message, Toast.LENGTH_SHORT).show ();
                    }
                    openLoginPage(code, message);
                }
                break;
            default:
                break;
        }
    }

    private void loginWithAccount() {
        // If either credential is missing, the login page opens with code 0 and an empty message
        // instead of sending a request.
        if (null == account || null == password) {
            gotoLogin ();
        } else {
            HashMap<Object, Object> loginInfo = new HashMap<> ();
            loginInfo.put ("account", account);
            loginInfo.put ("password", password);
            loginInfo.put ("roomid", roomId);
            addTask (new TaskRequest (10000, loginInfo), LoadingActivity.this);
        }
    }

    private void loginWithAccessToken() {
        // Any missing or unusable field sends the user to the login page. expireTime must pass
        // isNumeric before Long.parseLong runs on it, so "0" becomes 0L.
        if (-1 == userType || null == account || null == accessToken || !Utils.isNumeric (expireTime)) {
            gotoLogin ();
        } else {
            HashMap<Object, Object> loginInfo = new HashMap<> ();
            loginInfo.put ("roomid", roomId);
            loginInfo.put ("type", userType);
            loginInfo.put ("account", account);
            loginInfo.put ("accesstoken", accessToken);
            loginInfo.put ("expiretime", Long.parseLong (expireTime));
            addTask (new TaskRequest (1003, loginInfo), LoadingActivity.this);
        }
    }

    /**
     * 同步资源数据
     */
    public void syncResources() {
        // The local version is read before the remote one is requested. A remote version of -1
        // goes home without syncing, and equal versions go home at once. Otherwise data is fetched
        // from startVersion: local 5 and remote 8 fetch from 5, while local 9 and remote 8 fetch
        // from 0. enterHome runs only after the data callback.
        final DefaultResourceProvider provider = ResourceManager.getProvider ();
        final int localVersion = provider.refreshAndgetVersion ();
        provider.getRsVersion ( new DefaultResourceProvider.GetVersionCallBack () {
            @Override
			public void callBackVersion(int version) {
				if (version == -1) {
					enterHome ();
					return;
				} else if (version != localVersion) {
					int startVersion = 0;
					if (localVersion <= version) {
						startVersion = localVersion;
					}

					provider.getRsData (version, startVersion, new DefaultResourceProvider.GetDataCallBack () {
                        @Override
                        public void callBackData() {
                            enterHome();
                        }

                    } );
				} else {
					enterHome ();
				}
			}
		} );

    }

    private void enterHome() {
        // The visitor switch is saved before isVisitorLogin is checked.
        boolean isVisitorEnable = ResourceManager.getConstantsInt ("login.visitor.enable") == 1;
        AppPreferenceStore.getInstance().setVisitorEnable(isVisitorEnable);
        // Visitor sessions start neither service. Preloading also needs the preload setting on and
        // the daily quota not yet used up.
        if (!AppPreferenceStore.isVisitorLogin()) {
            startService (new Intent (getApplicationContext (), ShowselfService.class));
            if (ResourceManager.getPreLoadEnable() && !PreLoadManager.isDailyQuotaExceeded()){
                // 开启预加载功能
                startService (new Intent (this, DownloadService.class));
            }
        }
        final UserInfo mMyInfo = AppPreferences.loadLoginInfo (this);
        // When juvenile mode is on and enabled for the stored user, the juvenile hall opens
        // instead of home, and none of the room or ad data is passed on.
        if (JuvenileModeHelper.isEnabled() && AppPreferences.loadLoginInfo (this).getJuvenileMode() == 1) {
            startActivity(new Intent (this, JuvenileHallActivity.class));
            finish();
            return;
        }
        // Without a requested room, home gets customUrl, the server's downRoomId and the ad
        // bundle, which stays empty when there is no launch ad image. With a requested room, home
        // opens that room with no URL and no bundle.
        if (roomId == 0) {
            Bundle bundle = new Bundle();
            if (mMyInfo.launchAd != null && !TextUtils.isEmpty(mMyInfo.launchAd.image)) { //启动广告图
                String adImageUrl = Utils.getImageUrl(mMyInfo.launchAd.image);//拼接图片路径
                cacheAdImage(adImageUrl);
                bundle.putString("ad_display_url", adImageUrl);
                bundle.putString("ad_hyper_link", mMyInfo.launchAd.ref_html);
                bundle.putInt("time_count", mMyInfo.launchAd.interv);
            }
            HomeActivity.startHome(this, customUrl, downRoomId, bundle);
        } else {
            HomeActivity.startHome(this, null, roomId, null);
        }
        finish();
    }

    private void cacheAdImage(String adImageUrl){
        if (!TextUtils.isEmpty(adImageUrl)){
            // The cache file is named by the hash of the URL, so the same ad URL maps to the same
            // file on every launch.
            File file = new File(getCacheDir (), HashUtils.hash (adImageUrl));
            //判断文件是否存在
            if (!file.exists () || file.length () <= 0) {
                //缓存广告图片
                new ImageDownloader().download(adImageUrl);
                //删除之前广告页(如果启动广告更换或关闭)
                String adPath = AppPreferences.getAdPath(this);
                // Deletes the file recorded for the earlier ad and then records the new hashed
                // name, so the cache keeps a single ad image.
                if (!TextUtils.isEmpty(adPath)){
                    File file2 = new File(getCacheDir(), adPath);
                    if (file2.exists()){
                        file2.delete();
                    }
                }
                //保存广告页路径
                AppPreferences.saveAdPath(this, HashUtils.hash (adImageUrl));
            }
        }
    }

    /**
     * Passes the room and the error to the login list and closes this screen. gotoLogin uses code
     * 0 and an empty message.
     */
    private void openLoginPage(int errorCode, String errorMsg) {
        Intent intent = new Intent (LoadingActivity.this, LoginListActivity.class);
        intent.putExtra("roomid", roomId);
        intent.putExtra ("errorCode", errorCode);
        intent.putExtra ("errorMsg", errorMsg);
        startActivity(intent);
        finish();
    }

    private void gotoLogin() {
        openLoginPage(0, "");
    }

    public void requestNotifyMedium() {
        RequestParams paramsMap = new RequestParams ();
        // Builds the notify endpoint URL, passing 0 as the second argument to buildUrl. The reply
        // is parsed through a WebAddressRequest and arrives as a map in the listener.
        String url = HttpRequest2.buildUrl ("serv_get_notif_medium.php",
                0);
        WebAddressRequest mdresult = new WebAddressRequest ();
        HttpRequest2 req = new HttpRequest2 (url, paramsMap, mdresult,
                LoadingActivity.this);
        req.start (new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                HashMap<Object, Object> temp = (HashMap<Object, Object>) result;
                handleNotifyResult (temp);
            }
        });
    }

    private void handleNotifyResult(HashMap<Object, Object> map) {
        // A null reply is ignored. A success stores web_address only when it is present; any other
        // status shows the server message.
        if (map == null) {
            return;
        }
        int reservedInt = (int) map.get (ApiConfig.statusCodeKey);
        String message = (String) map.get (ApiConfig.messageKey);
        if (reservedInt == ApiConfig.statusCodeSuccess) {
            if (map.get("web_address") != null) {
                AppPreferences.saveWebAddress((String) map.get("web_address"), this);
            }
        } else {
            Utils.showMessage (this, message);
        }
    }
}
