package com.alsania.ui.show;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.alsania.data.AudienceInfo;
import com.alsania.data.RedPacketBean;
import com.alsania.data.UserInfo;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.bean.BaseInfoInRoom;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.bean.RoomBean;
import com.alsania.show.bean.RoomInfo;
import com.alsania.show.adapter.TwoFragmentPagerAdapter;
import com.alsania.show.command.RtcCommand;
import com.alsania.show.im.ImMessage;
import com.alsania.show.im.ImSender;
import com.alsania.show.fragment.InputFragment;
import com.alsania.show.fragment.JinshanPlayerFragment;
import com.alsania.show.fragment.JinshanPushFragment;
import com.alsania.show.fragment.RoomUiFragment;
import com.alsania.show.fragment.YJLiveShowFragment;
import com.alsania.show.fragment.YJLiveShowLeftFragment;
import com.alsania.show.utils.AudioShowChatConnection;
import com.alsania.show.utils.PosterDialogHelper;
import com.alsania.show.utils.RoomPosterManager;
import com.alsania.show.view.RoomRecommendView;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.juvenile.helper.JuvenileModeHelper;
import com.alsania.ui.view.ChatMenuView;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LogUtils;
import com.alsania.utils.Utils;
import com.alsania.view.CustomViewPager;
import com.alsania.view.DialogBuilder;
import com.alsania.view.LiveStartController;
import com.alsania.view.ProfileDialogController;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioShowActivity extends Cocos2dxActivity {
    public boolean audioMode;
    public RoomInfo roomInfo;
    AudienceInfo chatManager;
    public String levelUrl;
    ChatMenuView chatMenuView;
    private FragmentManager fragmentManager;
    private int roomId;
    private boolean isInitialized;
    private ChatPacketListener packetListener;
    public int pendingCount;
    private View contentView;
    private CustomViewPager viewPager;
    private YJLiveShowLeftFragment leftFragment;
    private ActivityHandler activityHandler;
    private FrameLayout contentLayout;
    private int minWidth;
    private LiveStartController.PhotoPickCallback listener;
    private File croppedPhotoFile;
    private RelativeLayout videoLayout;
    private RelativeLayout.LayoutParams landscapeParams;
    private RelativeLayout.LayoutParams portraitParams;
    private ArrayList<RedPacketBean> giftQueue;
    //房间号
    private TextView anchorIdText;
    private TextView manageText;
    private ImageView coverImage;
    private AudioShowActivity.IntervalHandler intervalHandler;
    private HandlerThread handlerThread;
    private RelativeLayout bottomLayout;
    private JinshanPushFragment pushFragment;
    private JinshanPlayerFragment playerFragment;
    public int imageCount;
    private int replayId;
    private String chatRoomKey;
    private int chatRoomType;
    private LinearLayout bottomBar;
    private DialogBuilder popupDialog;
    private String greetings;
    private ProfileDialogController followView;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout2;
    private RelativeLayout followMeLayout;
    private RelativeLayout likeMeShareLayout;
    private RelativeLayout chestBoxLayout;
    private RelativeLayout giftPanel;
    private RelativeLayout fansZhouxingLayout;
    private RoomUiFragment roomUiFragment;
    private boolean isInitialized2;
    private PosterDialogHelper showHelper;
    private RoomPosterManager connectionManager;
    private int visitorUid;
    private AudioShowChatConnection enterListener;
    public InputFragment inputFragment;
    public boolean isAnimationBlocked;
    public UserInfo userInfo;
    public BaseInfoInRoom roomInfo2;
    public AnchorBean anchorInfo;
    public HashMap<String, ArrayList<GiftBean>> giftsByType;
    public ArrayList<GiftTpls> giftTemplates;
    public int currentPage;
    public int extraState;
    public int extraFlag;
    public int vip;
    public YJLiveShowFragment liveShowFragment;
    public boolean gameFullscreen = false;
    public int fetchedCount = 0;
    public int hasSubscribed = 0;
    private ImSender messageSender = null;
    public ArrayList<Integer> shallChests = new ArrayList<Integer>();
    public int micState = 1;
    public int guideMessageWhat = 1;
    private ArrayList<RoomBean> roomList = new ArrayList<>();
    private ArrayList<Integer> boxCodes = new ArrayList<>();
    private boolean isDragStart = true;
    private float dragStartX = 0.0F;//拖动起始位置
    private float dragEndX = 0.0F;//拖动结束位置
    private boolean shouldExitActivity = false;
    public boolean isPaused = false;
    private boolean isEnterPending = false;
    public boolean needRefresh = false;

    /**
     * Smack calls processPacket off the main thread, so each packet is re-posted as a
     * PacketHandlerTask to the UI thread, where views may be touched.
     */
    private class ChatPacketListener implements PacketListener {
        @Override
        public void processPacket(Packet packet) {
            AudioShowActivity.this.runOnUiThread(new PacketHandlerTask(packet));
        }
    }

    /**
     * Runs on handlerThread's looper and drops every message once the activity is exiting or the
     * handler has been cleared.
     */
    private class IntervalHandler extends Handler {
        public IntervalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (AudioShowActivity.this == null || shouldExitActivity) {
                LogUtils.logDebug("AudioShowActivity", "IntervalHandler->mShouldExitActivity=true");
                return;
            }
            if (intervalHandler == null) {
                return;
            }
            int what = msg.what;
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive. Only
     * 1001, 1003 and 1007 are acted on; other codes fall to default.
     */
    static class ActivityHandler extends Handler {
        WeakReference<AudioShowActivity> activityRef;

        ActivityHandler(AudioShowActivity activity) {
            this.activityRef = new WeakReference<AudioShowActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioShowActivity activity = activityRef.get();
            switch (msg.what) {
                case 1001:
                    activity.showCountdown();
                    break;
                case 1003:
                    activity.scheduleCountdownHide();
                    break;
                case 1007:
                    activity.handleDelayedEnter();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * micState toggles between 1 and 0 (1 - 1 = 0, 1 - 0 = 1). This only holds while it starts at
     * 0 or 1. The new value is stored per uid.
     */
    public void toggleMic() {
        micState = (1 - micState);
        liveShowFragment.updateBannerVisibility();
        AppPreferences.saveRoomPosterState(this, userInfo.getUid(), micState);
    }

    // Shows the room play-help guide overlay when its preference flags are set.
    private void showRoomPlayHelp() {
        // The guide is never shown in audio mode or to juvenile-flagged users in juvenile mode.
        if (!audioMode) {
            if (JuvenileModeHelper.isJuvenileMode()
                    && userInfo.getJuvenileFlag() == 1) {
            } else {
                // First-time guide: shows the full overlay and clears both flags, so the newer
                // fans-only guide is not shown afterwards either.
                if(AppPreferences.getRoomPlayHelp()){
                    topLayout = (RelativeLayout)findViewById(com.mifeng.ui.R.id.rl_room_play_help);
                    topLayout.setVisibility(View.VISIBLE);
                    bottomLayout2 = (RelativeLayout)findViewById(com.mifeng.ui.R.id.rl_room_play_help_alpha);
                    bottomLayout2.setVisibility(View.VISIBLE);
                    followMeLayout = (RelativeLayout)findViewById(com.mifeng.ui.R.id.rl_follow_me_click);
                    likeMeShareLayout = (RelativeLayout)findViewById(com.mifeng.ui.R.id.rl_like_me_share);
                    chestBoxLayout = (RelativeLayout)findViewById(com.mifeng.ui.R.id.rl_chest_box_click);
                    giftPanel = (RelativeLayout)findViewById(com.mifeng.ui.R.id.rl_click_here_send_gift);
                    fansZhouxingLayout = (RelativeLayout)findViewById(com.mifeng.ui.R.id.rl_fensi_zhouxing);
                    chestBoxLayout.setVisibility(View.VISIBLE);
                    AppPreferences.saveRoomPlayHelp(false);
                    AppPreferences.saveRoomPlayHelpNew(false);
                    topLayout.setOnClickListener(clickListener);
                    fansZhouxingLayout.setOnClickListener(clickListener);
                    if (guideHandler != null) guideHandler.sendEmptyMessage(guideMessageWhat);
                }else{
                    // Only the newer flag is set: shows just the fans section and clears that
                    // flag.
                    if(AppPreferences.getRoomPlayHelpNew()){
                        topLayout = (RelativeLayout)findViewById(com.mifeng.ui.R.id.rl_room_play_help);
                        topLayout.setVisibility(View.VISIBLE);
                        bottomLayout2 = (RelativeLayout)findViewById(com.mifeng.ui.R.id.rl_room_play_help_alpha);
                        bottomLayout2.setVisibility(View.VISIBLE);
                        followMeLayout = (RelativeLayout)findViewById(com.mifeng.ui.R.id.rl_follow_me_click);
                        likeMeShareLayout = (RelativeLayout)findViewById(com.mifeng.ui.R.id.rl_like_me_share);
                        chestBoxLayout = (RelativeLayout)findViewById(com.mifeng.ui.R.id.rl_chest_box_click);
                        giftPanel = (RelativeLayout)findViewById(com.mifeng.ui.R.id.rl_click_here_send_gift);
                        fansZhouxingLayout = (RelativeLayout)findViewById(com.mifeng.ui.R.id.rl_fensi_zhouxing);
                        fansZhouxingLayout.setVisibility(View.VISIBLE);
                        AppPreferences.saveRoomPlayHelpNew(false);
                        fansZhouxingLayout.setOnClickListener(clickListener);
                    }
                }
            }
        }

    }

    /**
     * The big avatar falls back to "-1" when roomList is empty, otherwise it is the last room's.
     * Room info must list at least two rooms, because index 1 is read.
     */
    private void setupViewPager() {
        String bigAvatar = "-1";
        if (roomList.size() != 0) {
            bigAvatar = roomList.get(roomList.size() - 1).getBig_avatar();
        }
        // First call builds the two-page adapter: page 0 is the left fragment and page 1 the room
        // UI. Later calls reload the existing pages instead.
        if (roomUiFragment == null) {
            leftFragment = new YJLiveShowLeftFragment();
            roomUiFragment = RoomUiFragment.newInstance(bigAvatar, ((RoomBean) roomInfo2.getRoomlist().get(1)).getBig_avatar());
            viewPager.setAdapter(new TwoFragmentPagerAdapter(fragmentManager, leftFragment, roomUiFragment));
            liveShowFragment = roomUiFragment.getLiveFragment();
            viewPager.setCurrentItem(1);
        } else {
            roomUiFragment.reloadPages(bigAvatar, ((RoomBean) roomInfo2.getRoomlist().get(1)).getBig_avatar());
            liveShowFragment.setAnchorInfo(anchorInfo);
            // The anchor switch is shown only for a replay (replayId != 0) while the room is live
            // (status 1).
            if (replayId != 0 && roomInfo.getLive_status() == 1) {
                liveShowFragment.showAnchorSwitch();
            } else {
                liveShowFragment.hideAnchorSwitch();
            }
        }
        if (liveShowFragment != null) {
            viewPager.setTouchListener(liveShowFragment.getOnTouchListener());
        }
        // Audio mode locks swiping on page 1. Juvenile-flagged users are locked on page 0 instead.
        viewPager.setNoScroll(audioMode);
        if (audioMode) {
            viewPager.setCurrentItem(1);
        } else {
            if (JuvenileModeHelper.isJuvenileMode() && AppPreferences.getUserInfo(this).getJuvenileFlag() == 1) {
                viewPager.setNoScroll(true);
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setNoScroll(false);
                viewPager.setCurrentItem(1);
            }
            activityHandler.sendEmptyMessageDelayed(1002, 3000L);
        }
        viewPager.setFadingEdgeLength(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // On page 0 the swipe-to-recommend gesture is blocked and the animation stopped.
                // The room number and bottom layout swap visibility with page 1.
                if (position == 0) {
                    isAnimationBlocked = true;
                    anchorIdText.setVisibility(View.VISIBLE);
                    stopAnimation(0);
                } else {
                    isAnimationBlocked = false;
                    anchorIdText.setVisibility(View.GONE);
                }
                if (position == 0) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // When the "myVideo" extra is set, the live fragment is initialised with its start image
        // visible, then room status is pushed with false.
        if (getIntent().getBooleanExtra("myVideo", false)) {
            if (liveShowFragment != null) {
                liveShowFragment.init();
                liveShowFragment.startLiveImage.setVisibility(View.VISIBLE);
            }
            pushRoomStatus(false);
        }
    }

    public void setLiveFragment(YJLiveShowFragment fragment) {
        liveShowFragment = fragment;
    }

    /**
     * The first move of a gesture fixes the start x and every move updates the end x. On release,
     * isDragStart is reset so the next gesture records a new start. All of this is skipped while
     * animations are blocked.
     */
    public CustomViewPager.TouchListener createScrollListener() {
        return new CustomViewPager.TouchListener() {
            @Override
            public void onTouchDown(float x, float y) {

            }

            @Override
            public void onTouchMove(float x, float y) {
                if (isAnimationBlocked) {
                    return;
                }
                if (isDragStart) {
                    isDragStart = false;
                    dragStartX = x;
                }
                dragEndX = x;
            }

            @Override
            public void onTouchUp(float x, float y) {
                if (isAnimationBlocked) {
                    return;
                }
                isDragStart = true;
                // A leftward drag of at least 40 dp opens the recommendation. At density 3 the
                // threshold is 120 px, so going from 500 to 360 (-140) qualifies.
                if (dragEndX - dragStartX <= -DensityUtils.dip2px(40.0F)) {
                    // 向左滑动
                    showRoomRecommend();
                }
            }
        };
    }

    /**
     * Needs both anchor and user info. popupDialog is reassigned each time so the close button
     * dismisses the dialog just shown.
     */
    private void showRoomRecommend() {
        if (anchorInfo == null || userInfo == null) {
            return;
        }
        popupDialog = new DialogBuilder();
        RoomRecommendView mLiveRecommendView = new RoomRecommendView(this, anchorInfo, getRoomId(), userInfo.getRecommendType(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });

        popupDialog.showDialog(this, mLiveRecommendView, 1.0F, 5, DensityUtils.dip2px(190.0F), -1, 0, com.mifeng.ui.R.style.dialog_transparent_land);
    }

    /**
     * Only category 2 rooms get an interval thread. Any previous thread is quit first so its
     * looper stops before the replacement starts.
     */
    private void initIntervalThread() {
        if (roomInfo2 == null)
            return;
        if(roomInfo2.getCategory() != 2){
            showErrorDialog(com.mifeng.ui.R.string.dialog_text_roomtype_wrong);
            return;
        }
        if (intervalHandler != null) {
            intervalHandler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        handlerThread = new HandlerThread("ShowIntervalThread");
        handlerThread.start();
        intervalHandler = new AudioShowActivity.IntervalHandler(handlerThread.getLooper());
    }

    /**
     * Result callback for queued tasks: params[0] is the task id and params[1] the result map.
     * isInitialized is cleared first so a later enter or start-show request is not blocked. The
     * exit check comes after reading the id so the warning can log it.
     */
    @Override
    public void refresh(Object... params) {
        isInitialized = false;
        a((Context) null);
        int taskId = (Integer) params[0];
        if (shouldExitActivity) {
            LogUtils.logWarn("AudioShowActivity", "refresh->mShouldExitActivity=true taskid is " + taskId);
            return;
        }
        int chatType = 1;
        @SuppressWarnings("unchecked") HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
        if (map == null)
            return;
        // The status code is unboxed directly, so every result map must carry it; a missing key
        // throws here.
        int statusCode = (Integer) map.get(ApiConfig.statusCodeKey);
        String message = (String) map.get(ApiConfig.messageKey);
        switch (taskId) {
            case 20001: {
                // reservedIntA is the success code; every other code goes through the error
                // branches below.
                if (ApiConfig.reservedIntA != statusCode) {
                    if (statusCode == -4004) {
                        ShowSelfApp.setPendingAppReady(true);
                        showLeaveOrPayDialog(message);
                    }
                    else if (statusCode == ApiConfig.exitRoomCode || statusCode == ApiConfig.leaveRoomCode) {
                        finish();
                    } else {
                        // Only -4007 is reported through b_2.a before the generic connection error
                        // dialog.
                        if (statusCode == -4007) {
                            com.netease.a.b_2.a(statusCode, message,
                                    String.format("serv_enterroom_shall.php", roomId + ""),
                                    "ROOM_PAGE");
                        }
                        showErrorDialog(com.mifeng.ui.R.string.dialog_text_can_not_connect_serv);
                    }
                } else {
                    // A success reply with no usable login type is treated as an expired session.
                    // The broadcast is limited to this app's package, and the room is closed.
                    if (AppPreferenceStore.getInstance().getLoginType() == -1) {
                        com.netease.a.b_2.a(statusCode, "get login type failed",
                                String.format("serv_enterroom_shall.php", roomId + ""),
                                "ROOM_PAGE");
                        Intent intent = new Intent();
                        intent.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
                        intent.setPackage(Utils.getAppPackageName());
                        intent.putExtra("message", "请重新登录");
                        intent.putExtra("skip_to_page", 1);
                        sendBroadcast(intent);
                        finish();
                        return;
                    }
                    isEnterPending = false;

                    // These keys are unboxed without checks and must be present in a successful
                    // enter reply.
                    extraState = (Integer) map.get("wand");
                    vip = (Integer) map.get("vip");
                    extraFlag = (Integer) map.get("grade");
                    shallChests = (ArrayList<Integer>) map.get("shall_chests");
                    roomInfo2 = (BaseInfoInRoom) map.get("roominfo");
                    if (roomInfo2 != null) {
                        // A kicked user gets playback stopped before the exit dialog, and the rest
                        // of room setup is skipped.
                        if (roomInfo2.getKick() == 1) {
                            if (playerFragment != null) {
                                playerFragment.onPlaybackStop();
                            }
                            showExitDialog(roomInfo2.getMsg());
                            return;
                        }
                        // Must run before the postDelayed below, which needs the fresh
                        // intervalHandler. For rooms whose category is not 2 it shows an error and
                        // leaves intervalHandler as it was.
                        initIntervalThread();

                        hasSubscribed = (Integer) map.get("has_subscribed");

                        // Only the first anchor in the list is used; with no anchor list,
                        // anchorInfo stays null.
                        anchorInfo = roomInfo2.getAnchors() != null ? (AnchorBean) roomInfo2.getAnchors().get(0) : null;
                        anchorIdText.setText("房间号：" + roomId);
                        if (audioMode) {
                            bottomBar.setVisibility(View.GONE);
                        } else {
                            if (replayId == 0) {
                                bottomBar.setVisibility(View.GONE);
                            } else {
                                LogUtils.logWarn("getMedia_url", "getMedia_url=" + anchorInfo.getMedia_url());
                                bottomBar.setVisibility(View.VISIBLE);
                                playerFragment.setMediaUrl(anchorInfo.getMedia_url());
                            }
                            // Chat type is 1 in audio mode and 2 otherwise; it becomes the last
                            // part of the chat resource.
                            chatType = 2;
                        }
                        // Chat resource: prefix_roomId_type, plus the resource id for visitors
                        String resource = ImSender.ROOM_PREFIX + "_" + roomId + "_" + chatType;
                        // For example, room 12345 in video mode gives ROOM_PREFIX_12345_2, and a
                        // visitor gets _resourceId added. The visitor credentials are also stored
                        // with login type 4.
                        if (AppPreferenceStore.isVisitorLogin()) {
                            visitorUid = (Integer) map.get("visitor_uid");
                            String resourceId = (String) map.get("resource_id");
                            String visitorPass = (String) map.get("visitor_pass");
                            AppPreferenceStore.getInstance().saveLoginInfo(4, "" + visitorUid, visitorPass);
                            resource = resource + "_" + resourceId;
                        }
                        // The resource must be set here, before the delayed connectChat uses
                        // messageSender.
                        if (messageSender != null) {
                            messageSender.setResource(resource);
                        }
                        setupViewPager();
                        inputFragment.onRoomEntered();
                        levelUrl = roomInfo2.getLevelUrl();
                        if (intervalHandler != null) {
                            // Connecting runs on the interval thread, off the UI thread, after 500
                            // ms. The exit flag is checked again because the activity may be
                            // closing by then. Exceptions are swallowed so the looper keeps
                            // running.
                            intervalHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (AudioShowActivity.this == null || shouldExitActivity) {
                                        LogUtils.logDebug("AudioShowActivity", "TASK_SHOW_ENTER->sub thread->mShouldExitActivity=true");
                                        return;
                                    }
                                    try {
                                        AudioShowActivity.this.connectChat();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 500L);
                        }
                        if (enterListener != null) {
                            enterListener.start();
                        }
                    } else {
                        showErrorDialog(com.mifeng.ui.R.string.dialog_text_get_baseinfo_failed);
                    }
                }
                break;
            }
            case 20004: {
                // Action codes for room management replies. 22 refreshes online status unless the
                // reply says online == 2, and always refreshes on error. 7 and 8 flip the admin
                // label and flag only on status 0. 32 is silent, and everything else just shows
                // the message.
                int action = (Integer) map.get("action");
                switch (action) {
                    case 22:
                        if (statusCode == 0) {
                            int online = (Integer) map.get("online");
                            if (online != 2) {
                                refreshOnlineStatus();
                            }
                        } else {
                            refreshOnlineStatus();
                        }
                        break;
                    case 5:
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        break;
                    case 7:
                        if (statusCode == 0) {
                            manageText.setText("取消管理员");
                            coverImage.setImageDrawable(getResources().getDrawable(com.mifeng.ui.R.drawable.promote_manager));
                            chatManager.adminFlag = 1;
                        }
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        break;
                    case 8:
                        if (statusCode == 0) {
                            manageText.setText("升为管理员");
                            coverImage.setImageDrawable(getResources().getDrawable(com.mifeng.ui.R.drawable.cancel_promote_manager));
                            chatManager.adminFlag = 0;
                        }
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        break;
                    case 32:
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            }

            case 10052: {
                //关注
                if (ApiConfig.reservedIntA == statusCode || statusCode == -770) {
                    Integer type = (Integer) map.get("type");
                    int fuid = (Integer) map.get("fuid");
                    // Type 1 (follow) sets relation 2 and type 2 (unfollow) sets relation 0. The
                    // room and live view are only changed when fuid is this room's anchor, while
                    // the profile dialog is updated either way.
                    if (type.intValue() == 1) {
                        // 关注
                        if (fuid == anchorInfo.getAnchor_uid()) {
                            if (roomInfo2 != null) {
                                roomInfo2.setRelation(2);
                            }
                            liveShowFragment.setRelation(2);
                        }
                        if (followView != null) {
                            followView.updateFollowState(2);
                        }

                    } else if (type.intValue() == 2) {
                        // 取消关注
                        if (fuid == anchorInfo.getAnchor_uid()) {
                            if (roomInfo2 != null) {
                                roomInfo2.setRelation(0);
                            }
                            liveShowFragment.setRelation(0);
                        }
                        if (followView != null) {
                            followView.updateFollowState(0);
                        }

                    }
                    Utils.showToast(getApplicationContext(), message);
                } else {
                    Utils.showToast(getApplicationContext(), message);
                }
                break;
            }
            case 200036: {
                if (statusCode == 0) {
                    ArrayList roomMemberInfos = (ArrayList) map.get("memberList");
                    int count = (Integer) map.get("count");
                    if (liveShowFragment != null) {
                        liveShowFragment.setRoomMemberInfos(roomMemberInfos);
                        liveShowFragment.setAudiencesNum(count);
                    }
                }
                break;
            }
            case 10133: {
                if (((Integer) map.get(ApiConfig.statusCodeKey)) == 0) {
                    String imagePath = (String) map.get("big_avatar");
                    // An empty avatar path returns from refresh entirely rather than just leaving
                    // this case.
                    if (TextUtils.isEmpty(imagePath))
                        return;
                    sendTextToPanel(imagePath);
                }
                break;
            }
            case 1014: {// 更换房间图片
                if (ApiConfig.reservedIntA == statusCode) {
                    if (croppedPhotoFile != null) {
                        a(croppedPhotoFile);
                    }
                } else {
                    Utils.showToast(this, message);
                }
                break;
            }
        }
    }

    /**
     * The start command goes out over EventBus with isSet boxed; the pager is made visible after
     * posting.
     */
    private void postStartStream(String streamId, boolean isSet) {
        EventBus.getDefault().post(new RtcCommand(RtcCommand.Action.START_STREAM, Boolean.valueOf(isSet), streamId));
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * In audio mode this stops the push fragment; otherwise it does nothing.
     */
    public void startPush() {
        if (audioMode){
            pushFragment.stopPush();
        }
    }

    /**
     * Starts pushing streamId only in audio mode.
     */
    public void pushLiveMessage(String streamId) {
        if (audioMode)
            pushFragment.startPush(streamId);
    }

    /**
     * Both enter requests use task 20001, whose reply is handled in refresh. Nothing is sent while
     * isInitialized is true.
     */
    private void requestEnterRoomTask() {
        if (!isInitialized) {
            HashMap<Object, Object> paramsMap = new HashMap<Object, Object>();
            paramsMap.put("roomid", roomId);
            paramsMap.put("greetings", greetings);
            paramsMap.put("replay_id", replayId);
            TaskRequest taskRequest = new TaskRequest(20001, paramsMap);
            addTask(taskRequest, this);
        }
    }

    /**
     * Same task as entering, but sends startshow instead of replay_id.
     */
    private void requestStartShow(int startshow) {
        if (!isInitialized) {
            HashMap<Object, Object> paramsMap = new HashMap<Object, Object>();
            paramsMap.put("roomid", roomId);
            paramsMap.put("startshow", startshow);
            paramsMap.put("greetings", greetings);
            TaskRequest taskRequest = new TaskRequest(20001, paramsMap);
            addTask(taskRequest, this);
        }

    }

    /**
     * Runs on the interval thread, posted 500 ms after the enter reply. It bails if the activity
     * is finishing or no room info arrived yet. Chat key and type must be set before connect, and
     * the packet listener is added only after connect returns.
     */
    private void connectChat() {
        if (isFinishing() || roomInfo2 == null) {
            return;
        }
        if (messageSender != null) {
            messageSender.setChatKey(chatRoomKey);
            messageSender.setChatType(chatRoomType);
            try {
                messageSender.connect(userInfo.getUid());
                messageSender.addPacketListener(packetListener);
                LogUtils.logDebug("connectOpenfire", "after connect");
                // When the enter IQ is skipped, the online IQ goes out at once; otherwise it is
                // sent only after the type-104 enter IQ succeeds.
                if (Utils.shouldSkipEnterIq()) {
                    sendOnlineIq();
                } else {
                    JSONObject jsonObject104 = new JSONObject();
                    jsonObject104.put("type", 104);
                    // Visitors enter chat under the visitor uid saved from the enter-room reply,
                    // not the user's own uid.
                    if (AppPreferenceStore.isVisitorLogin()) {
                        jsonObject104.put("uid", visitorUid);
                    } else {
                        jsonObject104.put("uid", userInfo.getUid());
                    }
                    jsonObject104.put("roomid", roomId);
                    jsonObject104.put("avatar", userInfo.getAvatar());
                    jsonObject104.put("nickname", userInfo.getNickname());
                    ImMessage message = new ImMessage(jsonObject104.toString()) {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // Success needs a "status" object. A null reply or a missing status
                            // counts as failure and triggers retryShowEnter.
                            boolean success = false;
                            if (jsonObject != null) {
                                JSONObject statusObject = jsonObject.optJSONObject("status");
                                if (statusObject != null) {
                                    // optInt yields 0 when "statuscode" is absent, so a status
                                    // object without a code is treated as success.
                                    int statusCode = statusObject.optInt("statuscode");
                                    success = statusCode == 0;
                                }
                            }
                            if (success) {
                                sendOnlineIq();
                            } else {
                                retryShowEnter();
                            }
                        }
                    };
                    LogUtils.logDebug("connectOpenfire", "sendIQ 104");
                    messageSender.sendIq(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
