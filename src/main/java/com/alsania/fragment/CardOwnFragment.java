/*
 * Shows the signed-in user's own profile card: nickname, avatar, ID, follow and fan counts,
 * diamond and gold balances, level badges, the top three contributors, a clothes decoration, and
 * tiles that open many feature screens. Profile, army, store and guard data are fetched as
 * TaskRequests queued on the host activity; each reply comes back to `handler` as a Message whose
 * `what` is the task code, and `handleTaskResult` dispatches on it. Wealth and fan-rank data use
 * HttpRequest2 with listeners instead. A successful profile reply triggers the store and fan-rank
 * requests. A broadcast receiver, registered in initViews and unregistered in onDestroy, refreshes
 * the profile and the red dots. Changing the avatar runs dialog, permission, camera or gallery,
 * crop, compress and upload, then refreshes the profile.
 */
package com.alsania.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.mifeng.ui.R;
import com.alsania.PermissionHelper.PermissionCallback;
import com.alsania.PermissionHelper.PermissionRequester;
import com.alsania.chat.util.BlockedUserChecker;
import com.alsania.data.AppConfig;
import com.alsania.data.BadgeManager;
import com.alsania.data.ClothItem;
import com.alsania.data.FansRankRequest;
import com.alsania.data.ProfileAchieveParser;
import com.alsania.data.UserInfo;
import com.alsania.data.UserLevelInfo;
import com.alsania.data.UserPageInfo;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.image.ImageLoader2;
import com.alsania.my.activity.PrettySignActivity;
import com.alsania.net.ApiConfig;
import com.alsania.resource.ResourceManager;
import com.alsania.service.TaskRequest;
import com.alsania.show.command.EventMessage;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ContributionActivity;
import com.alsania.ui.ConvertMoneyActivity;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.HtmlX5DisplayActivity;
import com.alsania.ui.JoinTeamGroupActivity;
import com.alsania.ui.ManageMoreActivity;
import com.alsania.ui.MedalMoreActivitys;
import com.alsania.ui.MotoringMoreActivity;
import com.alsania.ui.MyClothActivity;
import com.alsania.ui.ProfileActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.VipMoreActivity;
import com.alsania.ui.WardMoreActivity;
import com.alsania.ui.activity.MyFansActivity;
import com.alsania.ui.activity.MyFollowActivity;
import com.alsania.ui.activity.MyPhotoActivity;
import com.alsania.ui.activity.UserLevelActivity;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.ui.show.GiftPackActivity;
import com.alsania.utils.AppConstants2;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.TextFilter;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.GoldHelper;
import com.alsania.view.ImmersiveStatusBar;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view, including the buttons inside the avatar dialog, is routed to the single
 * onClick switch. Request state lives in fields shared between the request methods and
 * handleTaskResult.
 */
public class CardOwnFragment extends BaseFragment implements View.OnClickListener {
    private AssetManager assets;
    private LinearLayout giftLayout;
    private LottieAnimationView livingAnimation;
    private LinearLayout kefuLayout;
    private LinearLayout maishiLayout;
    private LinearLayout liangzhaoLayout;
    private LinearLayout juntuanLayout;
    private LinearLayout levelLayout;
    private ImageView settingView;
    private ImageView headerView;
    private ImageView genderView;
    private ImageView levelView;
    private ImageView starLevelView;
    private ImageView contribute1View;
    private ImageView contribute2View;
    private ImageView contribute3View;
    private ImageView anchorKefuDot;
    private ImageView userKefuDot;
    private LinearLayout mallLayout;
    private ImageView anchorMallDot;
    private ImageView userMallDot;
    private LinearLayout medalLayout;
    private LinearLayout guardLayout;
    private LinearLayout memberLayout;
    private ImageView clothLight;
    private LinearLayout lianghaoLayout;
    private TextView nameText;
    private TextView showIdText;
    private TextView copyIdText;
    private TextView signatureText;
    private TextView followNumText;
    private TextView fansNumText;
    private TextView sendDiamondNumText;
    private TextView diamondNumText;
    private TextView goldNumText;
    private TextView followLabelText;
    private TextView fansLabelText;
    private RelativeLayout diamondLayout;
    private RelativeLayout contributeLayout;
    private RelativeLayout goldLayout;
    private RelativeLayout livingLayout;
    private LinearLayout fashionLayout;
    private LinearLayout carLayout;
    private LinearLayout controllerLayout;
    private LinearLayout authenticationLayout;
    /**
     * Starts as the "id" argument. onResume replaces it with the logged-in user's id whenever the
     * login is not a visitor login.
     */
    private int userId;
    /**
     * Sent as "startindex" in the store request. The shown code only ever sets it to 0, before the
     * wealth request and on the update broadcast.
     */
    private int startIndex = 0;
    /**
     * Sent as "recordnum" in the store request.
     */
    private int pageSize = 20;
    /**
     * Chooses the upload task after a crop. A value of 1 sends task 1005 with aid 0 and type 1;
     * any other value sends task 1013. It is reset to 0 when the 1005 reply arrives.
     */
    private int uploadMode;

    private ImmersiveStatusBar statusBar;
    private PermissionRequester permissionHelper;
    /**
     * Compressed crop result. The 1013 reply loads it into headerView so the new avatar shows
     * before the profile is fetched again.
     */
    private File croppedFile;

    /**
     * A new dialog is built on each avatar tap. onClick dismisses it after the close button or
     * either select button is handled.
     */
    private Dialog avatarDialog;
    /**
     * Guards requestProfile so only one profile task is queued at a time. handleTaskResult clears
     * it on every reply, whatever the task code.
     */
    private boolean profileRequesting = false;
    /**
     * Set from the 200029 reply. A value of 0 makes the army tile open the join screen instead of
     * the group screen.
     */
    private int armyGroupId;
    /**
     * Latest profile page info. It can be restored from saved state under "pageInfo" and is
     * otherwise null until the first successful 1004 reply, so several click branches check for
     * null.
     */
    private UserPageInfo userInfo;
    /**
     * Login info loaded from preferences. Its user id decides which fans and follows lists open,
     * and whether the name tap expects a result.
     */
    private UserInfo accountManager;
    private BaseActivity hostActivity;
    private Context appContext;
    /**
     * Width in pixels. A quarter of it is the crop output size; for example 1080 gives 270 by 270.
     */
    private int screenWidth;
    private Typeface typeface;
    /**
     * Star level image from the wealth reply's anchor_info, loaded into starLevelView by
     * bindDiamondGold.
     */
    private String starImageUrl;
    /**
     * Guards requestGuardInfo in the same way; only the 200031 reply clears it.
     */
    private boolean guardRequesting;
    /**
     * Tracks whether the clothes layout is shown, so bindClothes only hides and stops the
     * animation when something was showing.
     */
    private boolean hasClothes;
    private String clothes;
    /**
     * Argument flag. When it is true, tapping the live animation shows a toast instead of entering
     * a room.
     */
    private boolean pushOrPull;
    /**
     * Frame animation taken from clothLight's drawable. It is started and stopped through
     * startClothAnimation and stopClothAnimation.
     */
    private AnimationDrawable clothAnimation;
    private RelativeLayout clothLayout;
    private ImageView clothImage;
    /**
     * Both level infos stay null until the wealth reply parses them. They are passed as-is, even
     * when null, to UserLevelActivity.
     */
    private UserLevelInfo wealthInfo;
    private UserLevelInfo starInfo;
    /**
     * Taken from the profile reply's "v_url" and passed to ProfileActivity when the name is
     * tapped.
     */
    private String vUrl = "";
    /**
     * Argument flag. It turns the settings icon into a back button that finishes the host, and it
     * hides both live entries in bindUserInfo.
     */
    private boolean showBack = false;

    /**
     * Only "id" is put in the arguments, so pushOrPull and showBack take their false defaults when
     * the fragment is built this way.
     */
    public static CardOwnFragment newInstance(int uid) {
        CardOwnFragment fragment = new CardOwnFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs before the view is built. It sets hostActivity and appContext, which createContentView
     * and initViews use. The host must be a BaseActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        hostActivity = (BaseActivity) getActivity();
        appContext = hostActivity.getApplicationContext();

        Bundle args = getArguments();
        if (args != null) {
            userId = args.getInt("id");
            pushOrPull = args.getBoolean("pushOrPull", false);
            showBack = args.getBoolean("showBack", false);
        }
        // A page info saved under "pageInfo" is reused at once, and the 1004 reply later merges
        // parts of it into the fresh one.
        if (state != null && state.containsKey("pageInfo")) {
            userInfo = (UserPageInfo) state.getSerializable("pageInfo");
        }
        accountManager = AppPreferences.loadLoginInfo(appContext);
    }

    /**
     * loadData2 issues the four data requests. onResume follows and issues them again; the profile
     * and guard requests are skipped while still pending, but the army and wealth requests go out
     * twice.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData2();
    }

    /**
     * Inflated with the application context and no parent.
     */
    @Override
    protected View createContentView() {
        return View.inflate(appContext, R.layout.fragment_card_own, null);
    }

    /**
     * statusBar must be found before updateStatusBar runs at the end, and every view used by
     * onClick must be found before its listener is set.
     */
    @Override
    protected void initViews() {
        // getDefaultDisplay().getWidth() returns the width in pixels for the current orientation.
        screenWidth = hostActivity.getWindowManager().getDefaultDisplay().getWidth();//获取屏幕宽度
        assets = appContext.getAssets();
        // The bold font is applied only to the numeric text views below.
        typeface = Typeface.createFromAsset(assets, "fonts/OSWALDBOLD.TTF");
        statusBar = (ImmersiveStatusBar) findContentView(R.id.status_bar);

        settingView = (ImageView) findContentView(R.id.iv_setting);
        headerView = (ImageView) findContentView(R.id.iv_card_own_headerView);
        genderView = (ImageView) findContentView(R.id.iv_card_own_gender);
        levelView = (ImageView) findContentView(R.id.iv_card_own_level);
        starLevelView = (ImageView) findContentView(R.id.iv_card_own_star_level);
        contribute1View = (ImageView) findContentView(R.id.iv_contribute_first);
        contribute2View = (ImageView) findContentView(R.id.iv_contribute_second);
        contribute3View = (ImageView) findContentView(R.id.iv_contribute_third);
        anchorKefuDot = (ImageView) findContentView(R.id.iv_anchor_kefu_dot);
        userKefuDot = (ImageView) findContentView(R.id.iv_user_kefu_dot);
        anchorMallDot = (ImageView) findContentView(R.id.iv_anchor_mall_dot);
        userMallDot = (ImageView) findContentView(R.id.iv_user_mall_dot);
        nameText = (TextView) findContentView(R.id.tv_card_own_name);
        showIdText = (TextView) findContentView(R.id.tv_card_own_showId);
        copyIdText = (TextView) findContentView(R.id.tv_card_own_copyId);
        signatureText = (TextView) findContentView(R.id.tv_card_own_shuoshuo);
        followNumText = (TextView) findContentView(R.id.tv_card_own_follow_num);
        fansNumText = (TextView) findContentView(R.id.tv_card_own_fans_num);
        sendDiamondNumText = (TextView) findContentView(R.id.tv_card_own_send_diamond_num);
        diamondNumText = (TextView) findContentView(R.id.tv_card_own_diamond_num);
        goldNumText = (TextView) findContentView(R.id.tv_card_own_gold_num);
        followLabelText = (TextView) findContentView(R.id.tv_card_own_follow_text);
        fansLabelText = (TextView) findContentView(R.id.tv_card_own_fans_text);
        diamondLayout = (RelativeLayout) findContentView(R.id.rl_diamond);
        goldLayout = (RelativeLayout) findContentView(R.id.rl_gold);
        contributeLayout = (RelativeLayout) findContentView(R.id.rl_contribute);
        livingLayout = (RelativeLayout) findContentView(R.id.rl_living);
        clothLayout = (RelativeLayout) findContentView(R.id.rl_cloth);
        clothImage = (ImageView) findContentView(R.id.iv_user_cloth);
        clothLight = (ImageView) findContentView(R.id.iv_cloth_light);
        kefuLayout = (LinearLayout) findContentView(R.id.ll_card_own_kefu);
        maishiLayout = (LinearLayout) findContentView(R.id.ll_card_own_maishi);
        liangzhaoLayout = (LinearLayout) findContentView(R.id.ll_card_own_liangzhao);
        juntuanLayout = (LinearLayout) findContentView(R.id.ll_card_own_juntuan);
        levelLayout = (LinearLayout) findContentView(R.id.ll_card_own_level);
        mallLayout = (LinearLayout) findContentView(R.id.ll_card_own_mall);
        medalLayout = (LinearLayout) findContentView(R.id.ll_card_own_medal);
        guardLayout = (LinearLayout) findContentView(R.id.ll_card_own_guard);
        memberLayout = (LinearLayout) findContentView(R.id.ll_card_own_member);
        lianghaoLayout = (LinearLayout) findContentView(R.id.ll_card_own_lianghao);
        fashionLayout = (LinearLayout) findContentView(R.id.ll_card_own_fashion);
        carLayout = (LinearLayout) findContentView(R.id.ll_card_own_car);
        controllerLayout = (LinearLayout) findContentView(R.id.ll_card_own_controller);
        giftLayout = (LinearLayout) findContentView(R.id.ll_card_own_gift);
        authenticationLayout = (LinearLayout) findContentView(R.id.ll_card_own_authentication);

        // These fields are declared further down, next to onClick. The user-variant tiles share
        // click cases with the anchor-variant tiles.
        anchorFunctionLayout = (LinearLayout) findContentView(R.id.ll_anchor_function);
        userFunctionLayout = (LinearLayout) findContentView(R.id.ll_user_function);
        userLevelLayout = (LinearLayout) findContentView(R.id.ll_user_card_own_level);
        userJuntuanLayout = (LinearLayout) findContentView(R.id.ll_user_card_own_juntuan);
        userMallLayout = (LinearLayout) findContentView(R.id.ll_user_card_own_mall);
        userKefuLayout = (LinearLayout) findContentView(R.id.ll_user_card_own_kefu);
        userLiangzhaoLayout = (LinearLayout) findContentView(R.id.ll_user_card_own_liangzhao);
        livingAnimation = (LottieAnimationView) findContentView(R.id.lottie_living);
        // Sets the Lottie animation from an asset path. bindUserInfo plays it only for an anchor
        // who is online.
        livingAnimation.setAnimation("lottie/card_own_living.json");

        settingView.setOnClickListener(this);
        headerView.setOnClickListener(this);
        nameText.setOnClickListener(this);
        copyIdText.setOnClickListener(this);
        followNumText.setOnClickListener(this);
        followLabelText.setOnClickListener(this);
        fansNumText.setOnClickListener(this);
        fansLabelText.setOnClickListener(this);
        diamondLayout.setOnClickListener(this);
        goldLayout.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);
        maishiLayout.setOnClickListener(this);
        liangzhaoLayout.setOnClickListener(this);
        juntuanLayout.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
        mallLayout.setOnClickListener(this);
        contributeLayout.setOnClickListener(this);
        medalLayout.setOnClickListener(this);
        guardLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        lianghaoLayout.setOnClickListener(this);
        fashionLayout.setOnClickListener(this);
        carLayout.setOnClickListener(this);
        controllerLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        authenticationLayout.setOnClickListener(this);
        userLevelLayout.setOnClickListener(this);
        userJuntuanLayout.setOnClickListener(this);
        userMallLayout.setOnClickListener(this);
        userKefuLayout.setOnClickListener(this);
        userLiangzhaoLayout.setOnClickListener(this);

        livingLayout.setOnClickListener(this);
        livingAnimation.setOnClickListener(this);

        //设置数字字体
        diamondNumText.setTypeface(typeface);
        goldNumText.setTypeface(typeface);
        followNumText.setTypeface(typeface);
        fansNumText.setTypeface(typeface);
        sendDiamondNumText.setTypeface(typeface);
        // Needs statusBar, which was found above; otherwise updateStatusBar does nothing.
        updateStatusBar();

        // CardReceiver acts on the update, notification, openfire-message and mall-update actions.
        // Each registered action reaches onReceive.
        IntentFilter io = new IntentFilter();
        io.addAction("com.alsania.updata");
        io.addAction("com.alsania.video_error");
        io.addAction(AppConstants2.notificationNumAction);
        io.addAction("com.alsania.receive_openfiremsg");
        io.addAction("com.alsania.action_finish");
        io.addAction("com.alsania.action_exception");
        io.addAction("com.alsania.action_status");
        io.addAction("com.alsania.receive_mall_update");

        // Registered on the host activity, so onDestroy must unregister it there. The receiver
        // field is declared at the end of the class.
        receiver = new CardReceiver();
        hostActivity.registerReceiver(receiver, io);
        // The same settingView click either finishes the host or opens settings, depending on
        // showBack.
        if (showBack) {
            settingView.setImageResource(R.drawable.icon_back_black);
        } else {
            settingView.setImageResource(R.drawable.icon_card_own_setting);
        }
    }

    /**
     * The profile and guard requests are deduplicated by their flags; the army and wealth requests
     * are always sent.
     */
    private void loadData2() {
        requestProfile(userId);
        requestArmyInfo(userId);
        requestWealthInfo(userId);
        requestGuardInfo(userId);
    }

    /**
     * Visitor logins get no refresh at all. Otherwise the login info is reloaded and userId
     * switches to the logged-in user, so the card always shows the current account after resuming.
     * loadData then refreshes both red dots.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!AppPreferenceStore.isVisitorLogin()) {
            accountManager = AppPreferences.loadLoginInfo(appContext);
            userId = accountManager.getUserId();
            requestProfile(userId);
            requestArmyInfo(userId);
            requestWealthInfo(userId);
            requestGuardInfo(userId);
            loadData();
        }
    }

    /**
     * Task 1004 with the viewed user's id as "fuid" and type 1. The flag stops a second queue
     * until handleTaskResult clears it.
     */
    private void requestProfile(int uid) {
        if (!profileRequesting){
            profileRequesting = true;
            HashMap<Object, Object> map = new HashMap<>();
            map.put("fuid", uid);
            map.put("type", 1);
            TaskRequest taskRequest = new TaskRequest(1004, map);
            hostActivity.addTask(taskRequest, appContext, handler);
        }
    }

    /**
     * Task 200029. It has no in-flight guard, so each call queues a new task.
     */
    private void requestArmyInfo(int uid) {
        HashMap<Object, Object> map = new HashMap<>();
        map.put("uid", uid);
        TaskRequest taskRequest = new TaskRequest(200029, map);
        hostActivity.addTask(taskRequest, appContext, handler);
    }

    /**
     * Task 1008. It is only called after a successful profile reply has set userInfo, which the
     * 1008 branch depends on.
     */
    private void requestStoreInfo() {
        HashMap<Object, Object> taskMap = new HashMap<>();
        taskMap.put("type", "IAP");
        taskMap.put("startindex", startIndex);
        taskMap.put("recordnum", pageSize);
        taskMap.put("subcategory", "android");
        TaskRequest taskRequest = new TaskRequest(1008, taskMap);
        hostActivity.addTask(taskRequest, appContext, handler);
    }

    /**
     * Task 200031. The flag is cleared only by its own reply, so a lost reply blocks later guard
     * requests.
     */
    private void requestGuardInfo(int uid) {
        if (!guardRequesting) {
            guardRequesting = true;
            HashMap<Object, Object> map = new HashMap<>();
            map.put("uid", uid);
            TaskRequest taskRequest = new TaskRequest(200031, map);
            hostActivity.addTask(taskRequest, appContext, handler);
        }
    }

    /**
     * Uses HttpRequest2 with a ProfileAchieveParser and enqueue. The parsed map is handed to
     * handleWealthResponse. Calling it also resets startIndex to 0.
     */
    private void requestWealthInfo(int uid) {
        startIndex = 0;
        RequestParams requestParams = new RequestParams();
        requestParams.put("fuid", uid);
        String urlString = HttpRequest2.buildUrl(ApiConfig.getProfileAchieveScript, 0);
        ProfileAchieveParser profileAchieveRequest = new ProfileAchieveParser();
        HttpRequest2 httpRequestHelper = new HttpRequest2(urlString, requestParams, profileAchieveRequest, getTaskHost());
        httpRequestHelper.enqueue(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 httpRequest2, Object obj) {
                handleWealthResponse(obj);
            }
        });
    }

    /**
     * A null map is ignored. A non-success status shows the server message as a toast. On success,
     * exp_info fills wealthInfo, anchor_info fills starInfo and starImageUrl, and the balances are
     * shown. Malformed JSON is only logged, so the previous level infos stay.
     */
    private void handleWealthResponse(Object object) {
        HashMap<String, Object> dataMap = (HashMap<String, Object>) object;
        if (dataMap != null) {
            int statusCode = ((Integer) dataMap.get(ApiConfig.statusCodeKey))
                    .intValue();
            String message = (String) dataMap.get(ApiConfig.messageKey);
            if (statusCode == ApiConfig.successCode) {
                String money = (String) dataMap.get("money");
                String diamond = (String) dataMap.get("diamond");
                String expInfo = (String) dataMap.get("exp_info");
                String experienceInfo = (String) dataMap.get("exp_info");
                String anchorInfo = (String) dataMap.get("anchor_info");
                String passStep = (String) dataMap.get("pass_step");
                String passColor = (String) dataMap.get("pass_color");
                String passScore = (String) dataMap.get("total");
                if (expInfo != null && ! expInfo.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(expInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // optLong returns 0 for missing keys. For example, {"score":120,"score_up":200}
                // gives score 120, scoreUp 200, shortScore 0 and grade 0.
                if (experienceInfo != null && !experienceInfo.equals("")) {
                    try {
                        JSONObject userExpInfo = new JSONObject(experienceInfo);
                        long score = userExpInfo.optLong("score");
                        long scoreUp = userExpInfo.optLong("score_up");
                        long shortScore = userExpInfo.optLong("short_score");
                        long grade = userExpInfo.optLong("grade");
                        wealthInfo = new UserLevelInfo();
                        wealthInfo.setScore(score);
                        wealthInfo.setScoreUp(scoreUp);
                        wealthInfo.setShortScore(shortScore);
                        wealthInfo.setGrade(grade);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (anchorInfo != null && !anchorInfo.equals("")) {
                    try {
                        JSONObject anchorExpInfo = new JSONObject(anchorInfo);
                        long score = anchorExpInfo.optLong("score");
                        long scoreUp = anchorExpInfo.optLong("score_up");
                        long shortScore = anchorExpInfo.optLong("short_score");
                        long grade = anchorExpInfo.optLong("grade");
                        // optString returns an empty string when "image" is absent, so
                        // starImageUrl becomes "" rather than null and bindDiamondGold still tries
                        // to load it.
                        starImageUrl = anchorExpInfo.optString("image");
                        starInfo = new UserLevelInfo();
                        starInfo.setScore(score);
                        starInfo.setScoreUp(scoreUp);
                        starInfo.setShortScore(shortScore);
                        starInfo.setGrade(grade);
                        starInfo.setImage(starImageUrl);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ArrayList guardVehicleProps = (ArrayList) dataMap.get("vehiclePropsBean");
                ArrayList clothPropsBeans = (ArrayList) dataMap.get("manageRoomsBean");
                ArrayList manageMedalBeans = (ArrayList) dataMap.get("manageMedalBean");

                // bindDiamondGold writes its first argument, money, into diamondNumText and its
                // second, diamond, into goldNumText.
                bindDiamondGold(money, diamond);
            } else {
                Utils.showToast(message);
            }
        }
    }


    /**
     * Set by the last successful fan-rank reply and passed to ContributionActivity. It is null
     * before that.
     */
    private String hiddenRank;

    /**
     * Registered without a handler, so onReceive runs on the main thread and can touch views
     * directly.
     */
    private class CardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The update action refreshes the profile and army info only; wealth and guard info
            // are not fetched again here.
            if ("com.alsania.updata".equals(action)) {
                startIndex = 0;
                requestProfile(userId);
                requestArmyInfo(userId);

            } else if ("com.alsania.video_error".equals(action)) {
                int code = intent.getIntExtra("error", -1);
            } else if (AppConstants2.notificationNumAction.equals(intent
                    .getAction())
                    || "com.alsania.receive_openfiremsg".equals(intent.getAction())) {
                // Both the notification-count action and the openfire-message action refresh the
                // same customer-service dots.
                updateKefuDots();
            } else if ("com.alsania.receive_mall_update".equals(intent
                    .getAction())) {
                updateMallDots();
            }
        }
    }

    /**
     * The URL is userRankInfoUrl formatted with userId. This uses execute rather than enqueue,
     * with appContext as the host. It is called after every successful profile reply.
     */
    private void requestFansRanks() {
        String urlString = HttpRequest2.buildUrl(String.format(ApiConfig.userRankInfoUrl, userId), 1);
        FansRankRequest fansRankRequest = new FansRankRequest();
        HttpRequest2 httpRequestHelper = new HttpRequest2(urlString, new RequestParams(), fansRankRequest, appContext);
        httpRequestHelper.execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 httpRequest2, Object obj) {
                handleFansRanks(obj);
            }
        });
    }

    /**
     * On success the "fansRanks" list and "hiddenRank" string are bound. A null map or a failing
     * status leaves the contributor avatars unchanged, with no toast.
     */
    protected void handleFansRanks(Object object) {
        HashMap<String, Object> dataMap = (HashMap<String, Object>) object;
        if (dataMap != null) {
            int statusCode = ((Integer) dataMap.get(ApiConfig.statusCodeKey)).intValue();
            if (statusCode == ApiConfig.successCode) {
                ArrayList<ClothItem> ranks = (ArrayList<ClothItem>) dataMap.get("fansRanks");
                String hiddenRank = (String) dataMap.get("hiddenRank");
                bindContributors(ranks, hiddenRank);
            }
        }
    }

    /**
     * Called from onResume to resync both kinds of red dot with the stored state.
     */
    @Override
    public void loadData() {
        updateKefuDots();
        updateMallDots();
    }


    /**
     * 商城界面和用户界面的红点
     */
    private void updateMallDots() {
        // Mall update state 0 hides both mall dots; any other value shows them. The dots change
        // together, and only when both are bound.
        if (AppPreferences.getMallUpdate(userId) == 0) {
            if (userMallDot!=null&&anchorMallDot!=null) {
                userMallDot.setVisibility(View.GONE);
                anchorMallDot.setVisibility(View.GONE);
            }
        } else {
            if (userMallDot!=null&&anchorMallDot!=null) {
                userMallDot.setVisibility(View.VISIBLE);
                anchorMallDot.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 玩家界面和主播界面的红点
     */
    private void updateKefuDots() {
        // The unread count comes from the BadgeManager singleton. Any count above 0 shows both
        // dots, and 0 hides them; they change only when both views are bound.
        BadgeManager badgeManager = BadgeManager.getInstance();
        if (badgeManager.getUnreadCount() > 0) {
            if (anchorKefuDot!=null&&userKefuDot!=null) {
                anchorKefuDot.setVisibility(View.VISIBLE);
                userKefuDot.setVisibility(View.VISIBLE);
            }
        } else {
            if (anchorKefuDot!=null&&userKefuDot!=null) {
                anchorKefuDot.setVisibility(View.GONE);
                userKefuDot.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Public so it can be called from outside. It does nothing until initViews has found
     * statusBar.
     */
    public void updateStatusBar() {
        if (statusBar != null) {
            StatusBarUtils.setStatusBarColor(getActivity(), statusBar,
                    R.color.WhiteColor, true);
        }
    }

    /**
     * Created without a Looper, so it binds to the thread that builds the fragment. Messages with
     * what 101 are dropped; all others go to handleTaskResult as task code, reply object and arg1.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (handler == null)
                return;
            if (msg.what != 101) {
                handleTaskResult(msg.what, msg.obj, msg.arg1);
            }
        }
    };

    /**
     * result[0] is the task code and result[1] the reply map; arg1 is passed but never read. The
     * dismiss closes the progress shown for the 1013 upload. A null map does nothing beyond
     * clearing profileRequesting.
     */
    public void handleTaskResult(Object... result) {
        Utils.dismissProgress((Context) null);
        profileRequesting = false;
        int what = (Integer) result[0];
        HashMap<String, Object> map = (HashMap<String, Object>) result[1];
        if (map != null) {
            // Every non-null reply is expected to carry an Integer status code; a missing one
            // throws on unboxing.
            int m = ((Integer) (map.get(ApiConfig.statusCodeKey))).intValue();
            String message = (String) map.get(ApiConfig.messageKey);
            switch (what) {
                // On success, the avatar is copied into accountManager in memory only. Two reply
                // strings are set on the app singleton as referrer and campaign. The new page info
                // keeps the gift, affinity, beauty and wealth info of the previous one before it
                // replaces userInfo. Then the store is requested, vUrl is stored, the card is
                // bound and fan ranks are fetched.
                case 1004:
                    profileRequesting = false;
                    if (m == ApiConfig.successCode) {
                        UserPageInfo pageInfo = (UserPageInfo) map.get("user");
                        if (pageInfo != null) accountManager.setAvatar(pageInfo.getAvatar());
                        String referrer = (String) map.get("official_qq");
                        String recruitQQ = (String) map.get("recruit_qq");
                        ShowSelfApp.getInstance().setReferrer(referrer);
                        ShowSelfApp.getInstance().setCampaign(recruitQQ);
                        if (pageInfo != null) {
                            if (userInfo != null) {
                                pageInfo.setGiftList(userInfo.getGiftList());
                                pageInfo.setAffinityInfo(userInfo.getAffinityInfo());
                                pageInfo.setBeautyInfo(userInfo.getBeautyInfo());
                                pageInfo.setWealthInfo(userInfo.getWealthInfo());
                            }
                            userInfo = pageInfo;
                            requestStoreInfo();
                            vUrl = (String) map.get("v_url");
                            bindUserInfo(userInfo);
                            requestFansRanks();
                        }
                    } else {
                        Utils.toast(appContext, message);
                    }
                    break;
                // After a 1005 upload, uploadMode 1 shows the photo-auth notice. uploadMode
                // returns to 0 on success or failure.
                case 1005:
                    if (m == ApiConfig.successCode) {
                        if (uploadMode == 1) {
                            showAuthDialog();
                        }
                    } else {
                        Utils.toast(appContext, message);
                    }
                    uploadMode = 0;
                    break;
                // Success needs croppedFile to be set. The local file is shown at once, and then
                // the profile is fetched again so the server's avatar data follows.
                case 1013:
                    if (m == ApiConfig.successCode && croppedFile != null) {
                        ImageLoader2.loadAvatar(appContext,
                                croppedFile.getAbsolutePath(),
                                R.drawable.defalt_big_image,
                                R.drawable.defalt_big_image, headerView);
                        requestProfile(userId);
                    } else {
                        Utils.toast(appContext, message);
                    }
                    break;
                // userInfo is non-null here because requestStoreInfo is only called right after
                // userInfo is assigned in the 1004 branch.
                case 1008:
                    profileRequesting = false;
                    if (m == ApiConfig.successCode) {
                        int count = ((Integer) map.get("diamond")).intValue();

                        userInfo.setCount(count);

                    }
                    break;
                // This branch and 200031 test for status 0 rather than ApiConfig.successCode. Only
                // armyGroupId is kept; the juntuan click depends on it.
                case 200029:
                    if (m == 0) {
                        int isJoin = (Integer) map.get("isJoin");
                        armyGroupId = (Integer) map.get("armyGroupId");
                        int role = (Integer) map.get("role");

                    }
                    break;
                // hasClothes is set to true before bindClothes. With empty clothes, bindClothes
                // therefore takes its hide branch, hiding the layout, stopping the animation and
                // setting hasClothes back to false.
                case 200031:
                    guardRequesting = false;
                    if (m == 0) {
                        String guardAvatar = (String) map.get("guardAvatar");
                        String vip = (String) map.get("vip");
                        clothes = (String) map.get("clothes");
                        if (map.get("hasPrettyNo") != null) {
                            boolean hasPrettyNo = (Boolean) map.get("hasPrettyNo");
                        }

                        hasClothes = true;
                        bindClothes(clothes);
                    }
                    break;
            }
        }
    }

    /**
     * Fills the header from the page info and chooses which function layout and which live entry
     * are visible. It is called from the 1004 reply and from the 512 result.
     */
    private void bindUserInfo(UserPageInfo userInfo) {
        nameText.setText(userInfo.getNickname());
        ImageLoader2.loadAvatar(appContext, userInfo.getAvatar(),
                R.drawable.defalt_big_image, R.drawable.defalt_big_image,
                headerView);
        // A rank of 1 shows the boy icon; any other value, including 0, shows the girl icon.
        if (userInfo.getRank() == 1) {
            genderView.setImageResource(R.drawable.icon_gender_boy);
        } else {
            genderView.setImageResource(R.drawable.icon_gender_girl);
        }
        // For example, a show id of 12345 is shown as "ID:12345".
        showIdText.setText("ID:" + userInfo.getRefereeShowid());
        // The intro passes through the TextFilter singleton before it is displayed.
        signatureText.setText(TextFilter.getInstance().filter(userInfo.getIntro()));

        // Concatenating with "" turns the numbers into text; for example, 0 followers shows "0".
        followNumText.setText("" + userInfo.getFollowings());
        fansNumText.setText("" + userInfo.getFollowers());
        sendDiamondNumText.setText("" + userInfo.getScore());

        // The memo field holds the level image URL. When it is empty, the level icon is hidden
        // instead of keeping an old image.
        if (!TextUtils.isEmpty(userInfo.getMemo())) {
            levelView.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(appContext, userInfo.getMemo(), levelView);
        } else {
            levelView.setVisibility(View.GONE);
        }

        // Anchors see the anchor function row and everyone else sees the user row. Both rows
        // contain tiles that share onClick cases.
        if (userInfo.getIsAnchor() == 1) {
            anchorFunctionLayout.setVisibility(View.VISIBLE);
            userFunctionLayout.setVisibility(View.GONE);
        } else {
            anchorFunctionLayout.setVisibility(View.GONE);
            userFunctionLayout.setVisibility(View.VISIBLE);
        }

        // When showBack is set, neither live entry shows. Otherwise an online anchor gets the
        // playing animation and every other user gets the static live layout, with any running
        // animation cancelled.
        if (showBack) {
            livingLayout.setVisibility(View.GONE);
            livingAnimation.setVisibility(View.GONE);
        } else {
            if (userInfo.getIsAnchor() == 1) {
                if (userInfo.getOnline() == 1) {
                    livingLayout.setVisibility(View.GONE);
                    livingAnimation.setVisibility(View.VISIBLE);
                    livingAnimation.playAnimation();
                } else {
                    livingLayout.setVisibility(View.VISIBLE);
                    livingAnimation.setVisibility(View.GONE);
                    if (livingAnimation.isAnimating()) {
                        livingAnimation.cancelAnimation();
                    }
                }
            } else {
                livingLayout.setVisibility(View.VISIBLE);
                livingAnimation.setVisibility(View.GONE);
                if (livingAnimation.isAnimating()) {
                    livingAnimation.cancelAnimation();
                }
            }
        }
    }

    /**
     * Loads the star level image here because starImageUrl is set by the same wealth reply that
     * supplies the balances.
     */
    private void bindDiamondGold(String gold, String diamond) {
        diamondNumText.setText(gold);
        goldNumText.setText(diamond);
        if (starImageUrl != null) {
            ImageLoader2.loadImage(appContext, starImageUrl, starLevelView);
        }
    }

    /**
     * Returns at once if the views are not bound yet. The text "null" is treated like an empty
     * value, so clothes of "null" hides the layout when it was shown.
     */
    private void bindClothes(String clothes) {
        if (clothImage == null) {
            return;
        }
        if (!TextUtils.isEmpty(clothes) && !clothes.equals("null")) {
            if (!hasClothes) {
                clothLayout.setVisibility(View.VISIBLE);
                clothAnimation = (AnimationDrawable) clothLight.getDrawable();
                hasClothes = true;
            }
            // The drawable is read again on every bind, so startClothAnimation always acts on the
            // animation currently set on clothLight.
            clothAnimation = (AnimationDrawable) clothLight.getDrawable();
            clothLayout.setVisibility(View.VISIBLE);
            startClothAnimation();
            ImageLoader2.displayImage(clothes, clothImage);

        } else {
            if (hasClothes) {
                clothLayout.setVisibility(View.GONE);
                stopClothAnimation();
                clothAnimation = null;
                hasClothes = false;
            }
        }
    }

    /**
     * Default avatars are set first, and then up to three entries replace them in order. For
     * example, a list of two entries leaves the third slot on its default, and a null entry also
     * keeps its default.
     */
    private void bindContributors(ArrayList<ClothItem> values, String hidden) {
        hiddenRank = hidden;
        // 设置默认头像
        ImageLoader2.loadImage(appContext, R.drawable.icon_contribute_first_default_avatar, contribute1View);
        ImageLoader2.loadImage(appContext, R.drawable.icon_contribute_second_default_avatar, contribute2View);
        ImageLoader2.loadImage(appContext, R.drawable.icon_contribute_third_default_avatar, contribute3View);
        if (values != null) {
            if (values.size() > 0 && values.get(0) != null) {
                ImageLoader2.loadAvatar(appContext, values.get(0).getImageUrl(),  contribute1View);
            }
            if (values.size() > 1 && values.get(1) != null) {
                ImageLoader2.loadAvatar(appContext, values.get(1)
                        .getImageUrl(),  contribute2View);
            }
            if (values.size() > 2 && values.get(2) != null) {
                ImageLoader2.loadAvatar(appContext, values.get(2)
                        .getImageUrl(),  contribute3View);
            }

        }

    }

    /**
     * Shown only after a successful 1005 upload made with uploadMode 1.
     */
    private void showAuthDialog() {
        Utils.showDialog(hostActivity, getString(R.string.prompt),
                getString(R.string.auth_photo_alert), null, 0,
                getString(R.string.know), getResources().getColor(
                        R.color.custom_dialog_positive), null, true);
    }

    /**
     * Starts the animation only if it is not already running.
     */
    private void startClothAnimation() {
        if (clothAnimation != null && !clothAnimation.isRunning()) {
            clothAnimation.start();
        }
    }

    /**
     * Public, so it can be called from outside. It does nothing when no animation is set or the
     * animation is already stopped.
     */
    public void stopClothAnimation() {
        if (clothAnimation != null && clothAnimation.isRunning()) {
            clothAnimation.stop();
        }
    }

    /**
     * Found in initViews together with the other views. The user* tiles mirror anchor tiles and
     * share their click cases.
     */
    private LinearLayout anchorFunctionLayout;
    private LinearLayout userFunctionLayout;
    private LinearLayout userLevelLayout;
    private LinearLayout userJuntuanLayout;
    private LinearLayout userMallLayout;
    private LinearLayout userKefuLayout;
    private LinearLayout userLiangzhaoLayout;


    /**
     * One switch on the view id handles the card's views and the avatar dialog's buttons. Several
     * branches build web URLs whose query separator depends on whether the URL already has a "?".
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_setting:
                // With showBack set, the same icon acts as back and finishes the host activity.
                if (showBack) {
                    hostActivity.finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(appContext, FragmentContainerActivity.class);
                    intent.putExtra("className",
                            SettingFragment.class.getName());
                    startActivity(intent);
                }
                break;
            // Passes id, v_url and the current page info. For the user's own card it starts with
            // request code 512 on the host, which matches the 512 branch in onActivityResult.
            case R.id.tv_card_own_name:
                Intent intent = new Intent(appContext, ProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", userId);
                bundle.putString("v_url", vUrl);
                bundle.putSerializable("pageInfo", userInfo);
                intent.putExtras(bundle);
                if (userId == accountManager.getUserId()) {
                    hostActivity.startActivityForResult(intent, 512);
                } else {
                    startActivity(intent);
                }
                break;
            case R.id.iv_card_own_headerView:
                showAvatarDialog();
                break;
            case R.id.tv_card_own_copyId:
                if (userInfo != null) {
                    // Copies the show id as text. Nothing happens before the profile has loaded.
                    copyToClipboard("" + userInfo.getRefereeShowid());
                }
                break;
            case R.id.rl_diamond:
                GoldHelper.openRecharge(hostActivity);
                break;
            case R.id.rl_gold:
                Intent intent1 = new Intent(appContext, ConvertMoneyActivity.class);
                startActivity(intent1);
                break;
            // hiddenRank is null until a fan-rank reply arrives.
            case R.id.rl_contribute:
                Intent intent2 = new Intent();
                intent2.setClass(appContext, ContributionActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("id", userId);
                bundle2.putString("hiddenRank", hiddenRank);
                intent2.putExtras(bundle2);
                startActivity(intent2);
                break;
            // Anchors post a KAIBO EventBus event carrying their room id. Other users open the
            // identity page, chosen the same way as for the authentication tile. For example, a
            // URL with no "?" gets "?scheme=" appended, and one that already has a query gets
            // "&scheme=".
            case R.id.rl_living:
                if (userInfo != null) {
                    if (userInfo.getIsAnchor() == 1) {
                        EventMessage eventMessage = new EventMessage(EventMessage.EventType.KAIBO, userInfo.getRoomid());
                        EventBus.getDefault().post(eventMessage);
                    } else {
                        if (ResourceManager.getNewAuthenticationEnable()) {
                            Intent intent3 = new Intent(hostActivity, HtmlDisplayActivity.class);
                            intent3.putExtra("title", getResources().getString(R.string.identification_usercard));
                            intent3.putExtra("noTitleBar", true);
                            intent3.putExtra("roomid", userInfo.getRoomid());

                            String url = ResourceManager.getNewAuthentication();
                            url = url + (url.contains("?") ? "&scheme=" : "?scheme=") + "mifeng";

                            intent3.putExtra("url", url);
                            startActivity(intent3);

                        } else {
                            Intent intent3 = new Intent(hostActivity, HtmlDisplayActivity.class);
                            intent3.putExtra("title", getResources().getString(R.string.identification_usercard));
                            String url = AppPreferences.getWebAddress(appContext) + "/realName";
                            // The app's version name is appended, using "?" or "&" by the same
                            // rule.
                            intent3.putExtra("url", url + (url.contains("?") ? "&version=" : "?version=") + Utils.getPackageInfo(hostActivity).versionName);
                            startActivity(intent3);
                        }
                    }
                }
                break;
            // avatarDialog is set whenever these ids can be clicked, because the views exist only
            // inside that dialog.
            case R.id.iv_close:
                avatarDialog.dismiss();
                break;
            // The permission request runs first and the dialog closes right away; the camera opens
            // later from the permission callback.
            case R.id.btn_avatar_select1:
                checkCameraPermission();
                avatarDialog.dismiss();
                break;
            case R.id.btn_avatar_select2:
                checkGalleryPermission();
                avatarDialog.dismiss();
                break;
            // Fans and follows always open for the logged-in account id, not for userId.
            case R.id.tv_card_own_fans_num:
            case R.id.tv_card_own_fans_text:
                intent = new Intent(appContext, MyFansActivity.class);
                intent.putExtra("id", accountManager.getUserId());
                startActivity(intent);
                break;
            case R.id.tv_card_own_follow_num:
            case R.id.tv_card_own_follow_text:
                intent = new Intent(appContext, MyFollowActivity.class);
                intent.putExtra("id", accountManager.getUserId());
                startActivity(intent);
                break;
            case R.id.ll_card_own_kefu:
            case R.id.ll_user_card_own_kefu:
                    BlockedUserChecker.getInstance().open(getActivity(), "");
                break;
            case R.id.ll_card_own_juntuan:
            case R.id.ll_user_card_own_juntuan:
                // An id of 0, either the default or one sent by the server, opens the join screen
                // instead.
                if (armyGroupId != 0) {
                    Intent intent4 = new Intent(hostActivity, TeamPersonActivity.class);
                    intent4.putExtra("jid", armyGroupId);
                    hostActivity.startActivity(intent4);
                } else {
                    Intent intent4 = new Intent(hostActivity, JoinTeamGroupActivity.class);
                    hostActivity.startActivity(intent4);
                }
                break;
            case R.id.ll_card_own_maishi:
                Intent intent5 = new Intent(hostActivity, HtmlDisplayActivity.class);
                intent5.putExtra("title", getResources().getString(R.string.show_mouth_showtime_num));
                intent5.putExtra("url", AppPreferences.getWebAddress(appContext) + "/userInfo/tongji");
                startActivity(intent5);
                break;
            case R.id.ll_card_own_gift:
                Intent intent6 = new Intent(appContext, GiftPackActivity.class);
                intent6.putExtra("isFromMygift", true);
                startActivity(intent6);
                break;
            // Returning here leaves onClick, so nothing opens before the profile has loaded.
            case R.id.ll_card_own_liangzhao:
            case R.id.ll_user_card_own_liangzhao:
                if (userInfo == null) {
                    return;
                }
                Intent intent7 = new Intent(hostActivity, MyPhotoActivity.class);
                Bundle bundle7 = new Bundle();
                bundle7.putSerializable("pageInfo", userInfo);
                intent7.putExtras(bundle7);
                startActivity(intent7);
                break;
            // Either info may still be null if the wealth reply has not arrived yet.
            case R.id.ll_card_own_level:
            case R.id.ll_user_card_own_level:
                Intent intent8 = new Intent(hostActivity, UserLevelActivity.class);
                intent8.putExtra("wealthInfo", wealthInfo);
                intent8.putExtra("starInfo", starInfo);
                startActivity(intent8);
                break;
            // With the new VIP flag, the page URL gets uid formatted as 0, terminal=2 and the
            // app's version name. An empty VIP URL means the tap does nothing.
            case R.id.ll_card_own_member:
                Intent memberIntent = new Intent();
                if (ResourceManager.getUseNewVip()) {
                    String vipUrl = ResourceManager.getVIPUrl();
                    if (!TextUtils.isEmpty(vipUrl)) {
                        String url = vipUrl + String.format("?uid=%d&terminal=2&androidV=%s", 0, AppConfig.getInstance().getVersionName());
                        memberIntent.setClass(appContext, HtmlDisplayActivity.class);
                        memberIntent.putExtra("noTitleBar", true);
                        memberIntent.putExtra("url", url);
                        memberIntent.putExtra("type", 2);
                        startActivity(memberIntent);
                    }
                } else {
                    memberIntent.setClass(appContext, VipMoreActivity.class);
                    memberIntent.putExtra("id", userId);
                    startActivity(memberIntent);
                }
                break;
            // Same pattern as the member tile: a web page with uid 0 when the new-guard flag is
            // set, otherwise the native screen for userId.
            case R.id.ll_card_own_guard:
                Intent intent9 = new Intent();
                if (ResourceManager.getUseNewGuard()) {
                    String guardUrl = ResourceManager.getGuardNewUrl();
                    if (!TextUtils.isEmpty(guardUrl)) {
                        String url = guardUrl + String.format("?uid=%d&terminal=2&androidV=%s", 0, AppConfig.getInstance().getVersionName());
                        intent9.setClass(appContext, HtmlDisplayActivity.class);
                        intent9.putExtra("url", url);
                        intent9.putExtra("noTitleBar", true);
                        intent9.putExtra("type", 2);
                        startActivity(intent9);
                    }
                } else {
                    intent9.setClass(appContext, WardMoreActivity.class);
                    intent9.putExtra("id", userId);
                    startActivity(intent9);
                }
                break;
            case R.id.ll_card_own_medal:
                Intent intent10 = new Intent();
                intent10.setClass(appContext, MedalMoreActivitys.class);
                Bundle bundle10 = new Bundle();
                bundle10.putInt("id", userId);
                intent10.putExtras(bundle10);
                startActivity(intent10);
                break;
            // Clears the stored mall-update flag and broadcasts the mall-update action, so
            // CardReceiver hides the dots. The user tile sends it as an ordered broadcast and the
            // anchor tile as a normal one. The store then opens as a web page with the logged-in
            // user's id, or as StoreShowFragment in the container.
            case R.id.ll_card_own_mall:
            case R.id.ll_user_card_own_mall:
                Intent intent11 = new Intent();
                AppPreferences.saveMallUpdate(userId, 0);
                Intent intent111 = new Intent();
                intent111.setAction("com.alsania.receive_mall_update");
                // 用户入口发送有序广播
                if (view.getId() == R.id.ll_user_card_own_mall) {
                    hostActivity.sendOrderedBroadcast(intent111, null);
                } else {
                    hostActivity.sendBroadcast(intent111, null);
                }
                if (ResourceManager.getUseNewStore()) {
                    String storeUrl = ResourceManager.getStoreUrl();
                    if (!TextUtils.isEmpty(storeUrl)) {
                        String url = storeUrl + String.format("?uid=%d&activity=%s", AppPreferences.loadLoginInfo(appContext).getUserId(),Utils.getActivityParam(appContext));
                        intent11.setClass(appContext, HtmlX5DisplayActivity.class);
                        intent11.putExtra("url", url);
                        intent11.putExtra("noTitleBar", true);
                        intent11.putExtra("type", 2);
                        startActivity(intent11);
                    }
                }else {
                    intent11.setClass(appContext, FragmentContainerActivity.class);
                    intent11.putExtra("className", StoreShowFragment.class.getName());
                    startActivity(intent11);
                }
                break;
            case R.id.ll_card_own_authentication:
                if (ResourceManager.getNewAuthenticationEnable()) {
                    Intent intent3 = new Intent(hostActivity, HtmlDisplayActivity.class);
                    intent3.putExtra("title", getResources().getString(R.string.identification_usercard));
                    intent3.putExtra("noTitleBar", true);
                    // The room id is added only once the profile reply has set userInfo.
                    if (userInfo != null) intent3.putExtra("roomid", userInfo.getRoomid());

                    String url = ResourceManager.getNewAuthentication();
                    url = url + (url.contains("?") ? "&scheme=" : "?scheme=") + "mifeng";

                    intent3.putExtra("url", url);
                    startActivity(intent3);
                } else {
                    Intent intent3 = new Intent(hostActivity, HtmlDisplayActivity.class);
                    intent3.putExtra("title", getResources().getString(R.string.identification_usercard));
                    String url = AppPreferences.getWebAddress(appContext) + "/realName";
                    intent3.putExtra("url", url + (url.contains("?") ? "&version=" : "?version=") + Utils.getPackageInfo(hostActivity).versionName);
                    startActivity(intent3);
                }
                break;
            // Opens the management list for userId.
            case R.id.ll_card_own_controller:
                intent = new Intent();
                intent.setClass(appContext, ManageMoreActivity.class);
                Bundle bundle11 = new Bundle();
                bundle11.putInt("id", userId);
                intent.putExtras(bundle11);
                startActivity(intent);
                break;
            // With the new-vehicle flag, "/self" is appended to the vehicle URL and opened as a
            // web page; otherwise the native list for userId opens.
            case R.id.ll_card_own_car:
                if (ResourceManager.getUserNewVehicle()) {
                    intent = new Intent();
                    intent.setClass(appContext, HtmlDisplayActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("noTitleBar", true);
                    intent.putExtra("url", ResourceManager.getVehicleUrl() + "/self");
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(appContext, MotoringMoreActivity.class);
                    Bundle bundle13 = new Bundle();
                    bundle13.putInt("id", userId);
                    intent.putExtras(bundle13);
                    startActivity(intent);
                }
                break;
            case R.id.ll_card_own_lianghao:
                // Delegates to the activity's own start helper with the host and userId.
                PrettySignActivity.start2(hostActivity, userId);
                break;
            case R.id.ll_card_own_fashion:
                intent = new Intent();
                // Only the exact constant "1" selects the web page; any other value, including
                // null, opens MyClothActivity. The web URL marks the page as the user's own with
                // isMyself=1.
                if ("1".equals(ResourceManager.getConstantsString("user.profile.clothes.h5"))) {
                    String url = ResourceManager.getClothUrl();
                    if (!TextUtils.isEmpty(url)) {
                        url += String.format("?uid=%d&isMyself=%d&terminal=2&androidV=%s", userId, 1, AppConfig.getInstance().getVersionName());
                        intent.setClass(appContext, HtmlDisplayActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("noTitleBar", true);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                } else {
                    intent.setClass(appContext, MyClothActivity.class);
                    intent.putExtra("id", userId);
                    startActivity(intent);
                }
                break;
            // Two guards apply in order: when pushOrPull is set, a toast shows and the tap
            // returns; when the user is already online, another toast shows and it returns.
            // Otherwise the user enters their own room.
            case R.id.lottie_living: {
                if (userInfo != null) {
                    if (pushOrPull) {
                        Utils.showToast("直播期间不能跳转房间哦");
                        return;
                    }
                    if (userInfo.getOnline() == 1) {
                        Utils.showToast("您已开播，不允许重复开播");
                        return;
                    }
                    AudioShowLauncher.enterRoom(hostActivity, userInfo.getRoomid(), null);
                }
            }
            break;
        }
    }

    /**
     * The buttons' clicks go to onClick, which closes the dialog. The page info's note, when
     * present, is shown as the dialog background. The window fills the screen, sits at the bottom
     * gravity and uses the custom animation style.
     */
    private void showAvatarDialog() {
        avatarDialog = new Dialog(hostActivity, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(appContext);
        View v = inflater.inflate(R.layout.change_master_avatar, null);
        ImageView backImg = (ImageView) v.findViewById(R.id.iv_avatar_back);
        ImageView closeImg = (ImageView) v.findViewById(R.id.iv_close);
        Button selectBtn1 = (Button) v.findViewById(R.id.btn_avatar_select1);
        Button selectBtn2 = (Button) v.findViewById(R.id.btn_avatar_select2);
        selectBtn1.setOnClickListener(this);
        selectBtn2.setOnClickListener(this);
        closeImg.setOnClickListener(this);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getNote())) {
            ImageLoader2.displayImage(userInfo.getNote(), backImg);
        }

        avatarDialog.setContentView(v);
        avatarDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        avatarDialog.getWindow().setGravity(Gravity.BOTTOM);
        avatarDialog.getWindow().setWindowAnimations(R.style.animationStyle);
        avatarDialog.setCanceledOnTouchOutside(true);
        avatarDialog.show();
    }

    /**
     * The requester is created once and reused, so onRequestPermissionsResult can pass results to
     * the same instance. A denial does nothing.
     */
    private void checkCameraPermission() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(hostActivity);
        }
        permissionHelper.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        openCamera();
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                });
    }

    /**
     * Only storage permission is requested before the gallery opens; a denial does nothing.
     */
    private void checkGalleryPermission() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(hostActivity);
        }
        permissionHelper.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        openGallery();
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                });
    }

    /**
     * Calls super first, then hands the result to the requester when one exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer to permissionHelper's request comes back here; it runs the callback.
        if (permissionHelper != null) {
            permissionHelper.handleResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Uses the com.android.camera package when it is launchable, and otherwise leaves the choice
     * to the system. Any old temp file is deleted first, because case 2 in onActivityResult
     * compresses whatever is at myPhoto/temp. From Android N (API 24) a FileProvider URI is used
     * instead of a file URI. The request code is 2.
     */
    private void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (hostActivity.getPackageManager().getLaunchIntentForPackage(
                "com.android.camera") != null) {
            // 如果手机中安装有 com.android.camera，就使用这个程序。
            intent.setPackage("com.android.camera");
        }
        File filePath = new File(Utils.getStorageDir() + "/myPhoto");
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        File file = new File(Utils.getStorageDir() + "/myPhoto/temp");
        if (file.exists()) {
            file.delete();
        }
        // 7.0 调用系统相机拍照不再允许使用Uri方式，应该替换为FileProvider

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(hostActivity, ShowSelfApp.getInstance().getPackageName()
                    + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        hostActivity.startActivityForResult(intent, 2);
    }

    /**
     * The old temp photo file is deleted before picking. The pick result comes back with request
     * code 1.
     */
    private void openGallery() {
        File file = new File(AppConstants2.tempPhotoPath);
        if (file.exists()) {
            file.delete();
        }
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        hostActivity.startActivityForResult(intent, 1);
    }

    /**
     * Uses the host activity's clipboard with the label "text", then shows a confirmation hint.
     */
    private void copyToClipboard(String name) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", name);
        clipboard.setPrimaryClip(clip);
        Utils.showHint("已复制ID");

    }

    /**
     * Any result other than RESULT_OK is ignored. Codes 1 and 2 come from the gallery and the
     * camera and both lead to a square crop. 111 is handled as the crop result and uploaded. 512
     * is the profile-edit result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                Uri tempUri = Utils.resolveImageUri(data.getData());
                if (tempUri == null) {
                    Utils.toastResource(appContext, R.string.network_get_photo_fail);
                    return;
                }
                // Integer division sets the crop size; for example, a width of 1079 gives 269 by
                // 269.
                Utils.cropImage(hostActivity, tempUri, 1, 1, (screenWidth / 4), (screenWidth / 4));
                break;
            case 2:
                // Reads the photo the camera wrote to myPhoto/temp, compresses it and crops it
                // like the gallery image.
                File file = PhotoUtils.compressPhoto(appContext, Utils.getStorageDir()
                        + "/myPhoto/temp", -1);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(hostActivity, hostActivity.getPackageName()
                            + ".fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                Utils.cropImage(hostActivity, uri, 1, 1, (screenWidth / 4), (screenWidth / 4));
                break;
            case 111:
                try {
                    // The compressed crop is kept in croppedFile for the 1013 reply. Any exception
                    // here is only logged, so no upload is queued and no message is shown.
                    croppedFile = PhotoUtils.compressPhoto(appContext, Utils.getStorageDir() + "/myPhoto/croptemp", -1);

                    if (uploadMode == 1) {
                        HashMap<Object, Object> taskMap = new HashMap<Object, Object>();
                        taskMap.put("aid", 0);
                        taskMap.put("type", 1);
                        taskMap.put("imagePath", croppedFile.getPath());
                        TaskRequest taskRequest = new TaskRequest(
                                1005, taskMap);
                        hostActivity.addTask(taskRequest, appContext, handler);
                    } else {
                        HashMap<Object, Object> taskMap = new HashMap<Object, Object>();
                        taskMap.put("imagePath", croppedFile.getPath());
                        TaskRequest taskRequest = new TaskRequest(
                                1013, taskMap);
                        hostActivity.addTask(taskRequest, appContext, handler);
                        // The progress indicator is closed by handleTaskResult when the upload
                        // reply arrives.
                        Utils.showProgress(hostActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Shows the returned nickname, stores the new avatar in the saved login info, and
            // rebinds with the returned page info if one came back. The profile is then fetched
            // again for the server's copy.
            case 512:
                nameText.setText(data.getStringExtra("nickname"));
                accountManager.setAvatar(data.getStringExtra("avatarurl"));
                AppPreferences.saveLoginInfo(appContext, accountManager);
                UserPageInfo newUserPageInfo = (UserPageInfo) data.getSerializableExtra("pageInfo");
                if (newUserPageInfo != null) {
                    userInfo = newUserPageInfo;
                    bindUserInfo(newUserPageInfo);
                }
                requestProfile(userId);
                break;
        }
    }

    /**
     * The receiver is non-null only after initViews has registered it, so destroying before that
     * skips unregistering.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            hostActivity.unregisterReceiver(receiver);
        }
    }

    /**
     * Created and registered in initViews and unregistered in onDestroy.
     */
    private CardReceiver receiver;

}
