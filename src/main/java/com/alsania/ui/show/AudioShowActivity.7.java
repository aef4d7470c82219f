package com.alsania.ui.show;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.media.player.PlayerController;
import com.alsania.ui.view.ChatActionListener;
import com.alsania.data.ChatMessage2;
import com.alsania.data.RedPacketBean;
import com.alsania.data.ShareRequest;
import com.alsania.data.UserInfo;
import com.alsania.net.HttpRequest2;
import com.alsania.net.OnRequestFinishListener;
import com.alsania.net.RequestOptions;
import com.alsania.net.RequestParams;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.bean.BaseInfoInRoom;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.RoomBean;
import com.alsania.show.bean.RoomInfo;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.show.fragment.InputFragment;
import com.alsania.show.fragment.JinshanPlayerFragment;
import com.alsania.show.fragment.JinshanPushFragment;
import com.alsania.show.fragment.YJLiveShowFragment;
import com.alsania.show.im.ImMessage;
import com.alsania.show.im.ImSender;
import com.alsania.show.utils.FlyMessageManager;
import com.alsania.service.TaskRequest;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.view.ChatMenuView;
import com.alsania.ui.view.LiveRoomPopup;
import com.alsania.ui.view.SearchSongView;
import com.alsania.utils.AppConstants2;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LogUtils;
import com.alsania.utils.Utils;
import com.alsania.view.DialogBuilder;
import com.alsania.view.LiveStartController;
import com.alsania.view.MusicModeView;
import com.alsania.view.RedPacketDialog2;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioShowActivity extends Cocos2dxActivity {
    public boolean audioMode;
    public RoomInfo roomInfo;
    ChatActionListener dialogView;
    public String levelUrl;
    public DialogBuilder giftDialog;
    public LiveRoomPopup roomPopup;
    ChatMenuView chatMenu;
    public MusicModeView musicModeView;
    public int shareType;
    private androidx.fragment.app.g fragmentManager;
    private int roomId;
    private boolean isPaused;
    public int layoutMode;
    private RelativeLayout chatListParent;
    private RelativeLayout chatList;
    private RelativeLayout musicModeLayout;
    private RelativeLayout musicMode;
    private ActivityHandler mActivityHandler;
    private LiveStartController.PhotoPickCallback listener;
    private RelativeLayout contentLayout2;
    private RelativeLayout.LayoutParams landscapeParams;
    private RelativeLayout.LayoutParams portraitParams;
    private ArrayList<RedPacketBean> giftQueue;
    private ArrayList<RedPacketBean> currentQueue;
    private ArrayList<RedPacketBean> finishedQueue;
    private InputMethodManager inputMethodManager;
    private TextView manageText;
    private TextView anchorIdText;
    private ImageView coverImage;
    private FrameLayout animContainer;
    private NetworkChangeReceiver networkReceiver;
    private IntervalHandler intervalHandler;
    private Timer cleanupTimer;
    private String pendingText;
    private ImageView countdownImage;
    private Timer infoTimer;
    private RelativeLayout bottomLayout;
    private FlyMessageManager flyingMessageView;
    private JinshanPushFragment pushFragment;
    private JinshanPlayerFragment playerFragment;
    public int pendingCount;
    private DialogBuilder floatingView;
    private SearchSongView searchSongView;
    private int replayId;
    private FrameLayout contentFrame;
    private LinearLayout bottomBar;
    private RelativeLayout topLayout;
    private RelativeLayout followMeLayout;
    private RelativeLayout likeMeShareLayout;
    private RelativeLayout chestBoxLayout;
    private RelativeLayout giftPanel;
    private RelativeLayout fansZhouxingLayout;
    private RelativeLayout pkWebLayout;
    private PlayerController mediaPlayer;
    public InputFragment inputFragment;
    public boolean isAnimationBlocked;
    public UserInfo userInfo;
    public BaseInfoInRoom roomInfo2;
    public AnchorBean anchorInfo;
    public HashMap<String, ArrayList<GiftBean>> giftsByType;
    public int retryCount;
    public int extraFlag;
    public YJLiveShowFragment liveShowFragment;
    public boolean gameFullscreen = false;
    public boolean gameRunning = false;
    private boolean isInitialized = false;
    /**
     * The drawables play in the order 3, 2, 1.
     */
    private int[] countdownDrawables = new int[]{com.mifeng.ui.R.drawable.start_count_3,
            com.mifeng.ui.R.drawable.start_count_2, com.mifeng.ui.R.drawable.start_count_1};
    private List<JSONObject> pendingMessages = Collections.synchronizedList(new ArrayList<JSONObject>());
    public int pendingCount2 = 0;
    private ImSender messageSender = null;
    private List<RedPacketDialog2> giftViews = new ArrayList<RedPacketDialog2>();
    private List<RedPacketCountdownTimer> countDownTimers = new ArrayList<RedPacketCountdownTimer>();
    public int micState = 1;
    public List<BoxItemBean> boxItems = new ArrayList<BoxItemBean>();
    private ArrayList<RoomBean> roomList = new ArrayList<RoomBean>();
    public Handler defaultHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };
    private boolean glReady = false;
    public boolean isRecording = false;
    private boolean isEnterPending = false;
    public boolean gameLandscape = false;

    private BroadcastReceiver liveReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the unread-count action and the incoming-chat action refresh the same badge.
            // The fragment may not exist yet, hence the null check.
            if ((AppConstants2.ACTION_UPDATE_UNREAD.equals(intent.getAction()) ||
                    "com.alsania.receive_openfiremsg".equals(intent.getAction()))
                    && liveShowFragment != null) {
                liveShowFragment.updateUnreadBadge();
            }
        }
    };
    /**
     * 横竖版标志位:[1:竖版显示,2,横版显示]
     */
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private class PacketForwarder implements PacketListener {
        @Override
        public void processPacket(Packet packet) {
            // Smack delivers packets on its own thread, so handling is moved to the UI thread.
            AudioShowActivity.this.runOnUiThread(new PacketDispatchTask(packet));
        }
    }

    private class IntervalHandler extends Handler {
        public IntervalHandler(Looper paramLooper) {
            super(paramLooper);
        }

        @Override
        public void handleMessage(Message paramMessage) {
            // Once the activity is set to exit, messages are only logged and never handled.
            if (AudioShowActivity.this != null && !AudioShowActivity.this.shouldExitActivity) {
                if (AudioShowActivity.this.intervalHandler == null) {
                    return;
                }
                switch (paramMessage.what) {
                }
                return;
            }
            LogUtils.logDebug("AudioShowActivity", "IntervalHandler->mShouldExitActivity=true");
        }
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is shown only while a room is loaded and the app is in the foreground, so
            // a network change in the background stays silent.
            if ((!Utils.isNetworkAvailable(context) || !Utils.isNetworkConnected(context))
                    && AudioShowActivity.this.roomInfo2 != null && !Utils.isAppInBackground()) {
                AudioShowActivity.this.showTipDialog(com.mifeng.ui.R.string.dialog_text_net_wrong);
            }
        }
    }

    static class ActivityHandler extends Handler {
        WeakReference<AudioShowActivity> activityRef;

        ActivityHandler(AudioShowActivity activity) {
            activityRef = new WeakReference<AudioShowActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler holds the activity weakly, so pending messages do not keep a finished
            // activity alive. Messages arriving after it is collected are dropped.
            AudioShowActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            int what = msg.what;
            // 1007 triggers the delayed enter. 1001 and 1003 refresh the UI. Other codes are
            // ignored.
            if (what != 1007) {
                switch (what) {
                    case 1001:
                        activity.handleUiRefresh();
                        break;
                    case 1003:
                        activity.handleUiUpdate();
                        break;
                    default:
                        break;
                }
            } else {
                activity.handleDelayedEnter();
            }
        }
    }

    public void showChatMenu() {
        if (chatListParent.getVisibility() == View.VISIBLE) return;
        // The chat list is laid out for portrait, so a landscape request is switched back first.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 646 dp equals 350 dp plus 296 dp, so both branches meet there. The list is 350 dp tall
        // at most, and smaller screens give up 296 dp of usable height. For example, 600 dp usable
        // gives 304 dp.
        if (Utils.getScreenHeight() - Utils.getStatusBarHeight() > DensityUtils.dp2px(646.0F)) {
            ViewGroup.LayoutParams params = chatList.getLayoutParams();
            params.height = DensityUtils.dp2px(350.0F);
            chatList.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = chatList.getLayoutParams();
            params.height = Utils.getScreenHeight() - Utils.getStatusBarHeight() - DensityUtils.dp2px(296.0F);
            chatList.setLayoutParams(params);
        }

        Animation anim = AnimationUtils.loadAnimation(this, com.mifeng.ui.R.anim.bottom_enter);
        chatListParent.startAnimation(anim);
        chatListParent.setVisibility(View.VISIBLE);
        chatList.removeAllViews();
        chatMenu = new ChatMenuView(this, anchorInfo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideChatMenu();
            }
        });

        chatMenu.setOnChatItemSelectedInterface(new ChatMenuView.OnChatItemSelectedListener() {
            @Override
            public void onItemSelected(ChatMessage2 message) {

                openChatWithMessage(message.getUid(), message.getNickname(), message.getLevel(), message.getAvatar());
            }
        });
        chatList.addView(chatMenu);
    }

    protected void hideChatMenu() {
        liveShowFragment.showBottomBar();
        final Animation anim = AnimationUtils.loadAnimation(this, com.mifeng.ui.R.anim.bottom_exit);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is hidden only once the exit animation ends. Hiding it earlier would
                // cut the animation off.
                chatListParent.setVisibility(View.GONE);
                pauseFragmentPlayer();
            }
        });
        // This broadcast reaches liveReceiver, which refreshes the unread badge after the chat
        // panel closes.
        Intent intent4 = new Intent(AppConstants2.ACTION_UPDATE_UNREAD);
        sendBroadcast(intent4);
        chatListParent.startAnimation(anim);
    }

    public void submitInput(String text) {
        showSystemUi();
        inputFragment.replyTo(text);
        liveShowFragment.hideBottomBar(false);
        liveShowFragment.hideTopBar();
    }

    public void resumeLiveMode() {
        liveShowFragment.hideBottomBar(false);
    }

    public void showMusicMode() {
        musicModeLayout.setVisibility(View.VISIBLE);
        musicMode.removeAllViews();
        musicModeView = new MusicModeView(this);
        musicMode.addView(musicModeView);
        liveShowFragment.hideMessageList(false);
    }

    public boolean isInputShown() {
        if (inputFragment != null) {
            return inputFragment.isCustomNumberShowing();
        }
        return false;
    }

    public void resumeLive() {
        if (liveShowFragment != null) {
            liveShowFragment.showMessages();
        }
    }

    public void pauseLive() {
        if (liveShowFragment != null) {
            liveShowFragment.hideMessages();
        }
    }

    public void hideMusicMode() {
        musicModeLayout.setVisibility(View.GONE);
        liveShowFragment.showMessageList(true);
    }

    public void requestRoomInfo() {
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        args.put("roomid", roomId);
        TaskRequest req = new TaskRequest(200036, args);
        addTask(req, this);
    }

    public void postUiRefresh() {
        mActivityHandler.sendEmptyMessage(1001);
    }

    /**
     * 通过IM消息上报直播状态
     */
    public void notifyLiveStopped() {
        // Reports to the room over IM with type 221 and status 3, then marks the push state over
        // HTTP. sendEndStatus uses the same type with status 4.
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 221);
            jsonObject.put("uid", userInfo.getUid());
            jsonObject.put("roomid", roomId);
            jsonObject.put("status", 3);
            jsonObject.put("live_status", 1);

            final ImMessage imMessage = new ImMessage(jsonObject.toString());
            messageSender.send(imMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestPushStatus();
    }

    private void requestPushStatus() {
        RequestParams params = new RequestParams();
        RequestOptions options = new RequestOptions(1);
        String addr = "v2/rooms/%s/pushStatus?pushStatus=true";
        // The URL is built while the "%s" placeholder is still present, and the room id is filled
        // in afterwards.
        addr = HttpRequest2.buildUrl(addr, 1);
        String _rid = "" + roomId;
        addr = String.format(addr, _rid);
        HttpRequest2 request = new HttpRequest2(addr, params, options, this);
        // The response is ignored.
        request.execute(new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest2 request, Object data) {
            }
        });
    }

    // 每2秒把累计的点赞数发出去
    private void startLikeSendTimer() {
        // Fires at once and then every 2000 ms on the Timer's own thread, not the UI thread.
        infoTimer = new Timer();
        infoTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Exceptions are caught so that one failure does not kill the Timer thread and
                // stop all later sends.
                try {
                    if (pendingCount2 > 0) {
                        sendViewerCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0L, 2000);
    }

    public void sendEndStatus() {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 221);
            jsonObject.put("uid", userInfo.getUid());
            jsonObject.put("roomid", roomId);
            jsonObject.put("status", 4);
            final ImMessage imMessage = new ImMessage(jsonObject.toString());
            messageSender.send(imMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendViewerCount() {

        // 进入房间消息
        if (!isEnterPending) {
            // The enter-room message goes out only on the first call. isEnterPending is never
            // cleared in this class.
            isEnterPending = true;
            final JSONObject enterObj = new JSONObject();
            try {
                enterObj.put("type", 115);
                enterObj.put("uid", userInfo.getUid());
                enterObj.put("roomid", roomId);
                enterObj.put("subtype", retryCount + 1);
                enterObj.put("nickname", userInfo.getNickname());

                final ImMessage imMessage = new ImMessage(enterObj.toString());
                messageSender.send(imMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // At most five are reported per message. The counter is then zeroed, so with 12 pending
        // only 5 are sent and the other 7 are discarded.
        if (pendingCount2 > 5) {
            pendingCount2 = 5;// 限制单次最大发送数量
        }
        try {
            final JSONObject countObj = new JSONObject();
            countObj.put("type", 105);
            countObj.put("uid", userInfo.getUid());
            countObj.put("roomid", roomId);
            countObj.put("subtype", retryCount + 1);
            countObj.put("count", pendingCount2);
            countObj.put("avatar", userInfo.getAvatar());

            final ImMessage imMessage = new ImMessage(countObj.toString());
            messageSender.send(imMessage);

            // The counter is reset only after the message is handed to the sender. If building the
            // JSON fails, the capped count is kept for the next tick.
            pendingCount2 = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void exitOrClose() {
        // In audio mode the user confirms before stopping. Otherwise the activity just closes.
        if (audioMode) {
            showStopConfirm();
        } else {
            finish();
        }
    }

    public void hideSearchBar() {
        contentFrame.setVisibility(View.GONE);
        searchSongView.reset();
        liveShowFragment.hideAnchorInfo();
    }

    public void setListener(LiveStartController.PhotoPickCallback listener) {
        this.listener = listener;
    }

    public void sendTextToPanel(String main) {
        // listener must be set through setListener whenever floatingView is non-null, because only
        // floatingView is checked here.
        if (floatingView != null) {
            listener.onPicked(main);
        }
    }

    public void sendFile(File file) {
        if (floatingView != null) {
            listener.onPicked(file);
        }
    }

    public void showSongSearch(String roomId, String anchorId, SearchSongView searchSongView) {
        showContentPanel();
    }

    public void refreshPlayer() {
        liveShowFragment.showTopBar();
    }


    private void registerLiveReceiver() {
        // These actions must match the ones liveReceiver checks in onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants2.ACTION_UPDATE_UNREAD);
        filter.addAction("com.alsania.receive_openfiremsg");
        registerReceiver(liveReceiver, filter);
    }

    /**
     * This checks the requested orientation, not the current configuration.
     */
    public boolean isLandscape() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public void stopMediaPlayer() {
        if (mediaPlayer != null) mediaPlayer.stop();
    }


    public void applyVolume(int level) {
        if (liveShowFragment != null) liveShowFragment.updatePkState(level);
        flyingMessageView.setLevel(level);
    }

    public void toggleOrientation() {
        // A running game layer is removed before rotating, and the plane button is hidden with it.
        if (gameRunning) {
            liveShowFragment.hidePlaneButton();
            gameRunning = false;
            removeGmLayer();
        }
        liveShowFragment.resetUnreadMessages();

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }



    /**
     * 请求进入横屏
     */
    public void requestHorizontalSwitch() {
        int uid = AppPreferences.loadLoginInfo(this).getUid();
        // The server expects the dateline in seconds, so milliseconds are divided by 1000.
        long curTime = System.currentTimeMillis() / 1000;

        RequestParams params = new RequestParams();
        String addr = "v2/rooms/switchToHorizontal";
        addr = HttpRequest2.buildUrl(addr, 1);
        params.put("uid", uid);
        params.put("roomId", roomId);
        params.put("mode", orientation);
        params.put("dateline", "" + curTime);

        ShareRequest shareRequest = new ShareRequest();
        HttpRequest2 request = new HttpRequest2(addr, params, shareRequest, this);
        request.execute(null);
    }

    /**
     * The width and height are stored in layoutMode and pendingCount before
     * applyLayoutForOrientation runs, because it sizes the push preview from them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);// 获取当前屏幕信息
        layoutMode = metrics.widthPixels;
        pendingCount = metrics.heightPixels;
        // This overwrites the field with a Configuration.ORIENTATION_* value, 1 for portrait and 2
        // for landscape, which requestHorizontalSwitch then reports as "mode".
        orientation = newConfig.orientation;
        // In portrait the navigation bar height is subtracted. For example, a 2340 px tall screen
        // with a 126 px bar gives contentFrame a height of 2214 px. In landscape the full height
        // is used.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentFrame.getLayoutParams().height = pendingCount - Utils.getNavigationBarHeight(this);
        } else {
            contentFrame.getLayoutParams().height = pendingCount;
        }
        requestHorizontalSwitch();
        applyLayoutForOrientation();
        super.onConfigurationChanged(newConfig);
    }

    public void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    public void showBottomBar() {
        // The bar is shown only when replayId is non-zero.
        if (!bottomBar.isShown() && replayId != 0) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    public void checkFloatingView() {
        if(bottomLayout == null){
            return;
        }
    }

    public void checkBottomLayout(int visibility) {
        if (bottomLayout == null) {
            return;
        }
    }


    private void applyLayoutForOrientation() {
        if (glReady) {
            runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    // glReady is checked again because the flag can change between posting this
                    // runnable and its run on the GL thread.
                    if (glReady && ShowSelfApp.getInstance().testMode) {
                        removeGmLayer();
                        stopAnimation(0);
                    }
                }
            });
        }

        // Audio mode pushes a stream and resizes the preview, while playback mode restarts the
        // player fragment instead.
        if (audioMode && pushFragment != null) {
            pushFragment.setPreviewSize(layoutMode, pendingCount - Utils.getNavigationBarHeight(this));
        } else if (!audioMode && playerFragment != null) {
            playerFragment.onPlaybackStart();
        }


        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams bottomBarParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        RelativeLayout.LayoutParams bottomLayoutParams2 = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            useLandscapeLayout();
            liveShowFragment.resetMessageLayoutNormal();

            // Landscape places the bar 75 dp from the left and 7 dp above the bottom. Portrait
            // uses 8 dp and 44 dp.
            bottomBarParams.setMargins(DensityUtils.dp2px(this, 75.0F), 0, 0, DensityUtils.dp2px(this, 7.0F));
            bottomBar.setLayoutParams(bottomBarParams);
            handleDelayedEnter();
        } else {
            usePortraitLayout();
            liveShowFragment.resetMessageLayoutLower();

            bottomBarParams.setMargins(DensityUtils.dp2px(this, 8.0F), 0, 0, DensityUtils.dp2px(this, 44.0F));
            bottomBar.setLayoutParams(bottomBarParams);
            showSystemUi();
        }
    }

    private void useLandscapeLayout() {
        if (contentLayout2 != null) {
            contentLayout2.setLayoutParams(landscapeParams);
        }
    }

    private void usePortraitLayout() {
        if (contentLayout2 != null) {
            contentLayout2.setLayoutParams(portraitParams);
        }
    }

    /**
     * 上报转发分享状态
     */
    public void requestShareResult() {
        int uid = AppPreferences.loadLoginInfo(getContext()).getUid();
        // Without anchor info, the user's own uid is sent as the anchor.
        int anchorUid = anchorInfo == null ? uid : anchorInfo.getAnchor_uid();
        long curTime = System.currentTimeMillis() / 1000;

        RequestParams params = new RequestParams();
        String addr = "v2/share/shareResult";
        addr = HttpRequest2.buildUrl(addr, 1);
        params.put("uid", uid);
        params.put("anchorUid", anchorUid);
        params.put("type", shareType);
        params.put("shareSource", "");
        params.put("content", "");
        params.put("dateline", "" + curTime);
        RequestOptions options = new RequestOptions(1);
        HttpRequest2 request = new HttpRequest2(addr, params, options, this);
        request.execute(null);
    }

    public void openShareDialog(){
        bottomBar.setVisibility(View.GONE);
        AudioShowLauncher.enterRoomWithAvatar(this, getRoomId(), getBigAvatar());
    }

    /** 检查相机是否可用
     * */
    public void checkCameraPermission() {
        Camera camera = null;
        // The camera is opened and released right away only to check that it can be opened. Any
        // failure shows a toast and skips the request.
        try {
            camera = Camera.open();
            camera.release();
        } catch (Exception e) {
            Toast.makeText(this, "您的相机不可用，请检查相机是否被禁用", Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("action", 20);
        params.put("fuid", AppPreferences.loadLoginInfo(this).getUid());
        String url = HttpRequest2.buildUrl("serv_interact_shall.php", 0);

        RequestOptions options = new RequestOptions(1);
        HttpRequest2 request2 = new HttpRequest2(url, params, options, this);
        request2.execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object data) {
                JSONObject jsonObject = (JSONObject) data;
                if (jsonObject != null) {
                    // Status 0 re-enters the room with the returned room id and quality. Status
                    // -4108 opens the real-name page. Any other status shows the server message.
                    if (jsonObject.optInt("statuscode") == 0) {
                        reEnterRoom(jsonObject.optJSONObject("data").optInt("roomid"),
                                jsonObject.optJSONObject("data").optString("param_quality"));
                    } else if (jsonObject.optInt("statuscode") == -4108) {
                        Intent intent = new Intent(AudioShowActivity.this, HtmlDisplayActivity.class);
                        intent.putExtra("title", getResources().getString(com.mifeng.ui.R.string.identification_usercard));
                        intent.putExtra("url", AppPreferences.getWebAddress(AudioShowActivity.this) + "/realName");
                        startActivity(intent);
                    } else {
                        Utils.showToast(AudioShowActivity.this, jsonObject.optString("message"));
                    }

                }
            }
        });
    }

    protected void reEnterRoom(int roomId,String levelUrl) {
        // The current room is finished before the launcher opens the new one.
        finish();
        AudioShowLauncher.enterRoom(this, roomId, levelUrl);
    }

    public void refreshVideo() {
        liveShowFragment.enableSong();
    }

    public void showContentPanel() {
        liveShowFragment.showAnchorInfo();
        contentFrame.setVisibility(View.VISIBLE);
    }

    /**
     * 将等待列表前五置为当前播放列表
     */
    public void shiftQueueToDisplay() {
        if (giftQueue != null && giftQueue.size() > 0) {
            if (giftQueue.size() > 5) {
                for (int i = 0; i < 5; i++) {
                    currentQueue.add(giftQueue.get(0));
                    giftQueue.remove(0);
                }
            } else {
                // This replaces currentQueue rather than appending, so any packets already
                // displayed are dropped from it.
                currentQueue = giftQueue;
                giftQueue = new ArrayList<RedPacketBean>();
            }
        }
    }

    /**
     * Moves one red packet along the display queues, choosing by the state of the newest dialog.
     * When that state is 0, the queues rotate and the dialogs are rebuilt. Otherwise the newest
     * waiting packet goes to finishedQueue and no views change. Callers must make sure giftQueue
     * holds at least one packet on both paths that read its last element.
     */
    public void advanceGiftQueue() {
        int state = 0;
        if (giftViews != null && giftViews.size() > 0) {
            state = giftViews.get(giftViews.size() - 1).getState();
        }
        if (state == 0) {
            if (currentQueue != null && currentQueue.size() > 0) {
                // The last waiting packet is taken before anything is pushed back onto giftQueue,
                // so a packet moved back from currentQueue below cannot be picked up again in the
                // same call.
                RedPacketBean giftBean = giftQueue.get(giftQueue.size() - 1);
                // currentQueue holds at most five packets. When it is full, its oldest entry goes
                // back to the tail of giftQueue to make room.
                if (currentQueue.size() == 5) {
                    giftQueue.add(currentQueue.get(0));
                    currentQueue.remove(0);
                }
                currentQueue.add(giftBean);
                giftQueue.remove(giftBean);
            } else {
                shiftQueueToDisplay();
            }
            rebuildGiftViews();
        } else {
            RedPacketBean giftBean = giftQueue.get(giftQueue.size() - 1);
            finishedQueue.add(giftBean);
            giftQueue.remove(giftBean);
        }
    }

    /**
     * Undoes one step. The newest displayed packet is dropped and replaced from finishedQueue
     * first, otherwise from the tail of giftQueue. The views are rebuilt even when currentQueue
     * was already empty.
     */
    public void rollbackGiftQueue() {
        if (currentQueue.size() > 0) {
            RedPacketBean giftBean = currentQueue.get(currentQueue.size() - 1);
            currentQueue.remove(giftBean);
            if (finishedQueue != null && finishedQueue.size() > 0) {
                RedPacketBean giftBean1 = finishedQueue.get(finishedQueue.size() - 1);
                finishedQueue.remove(giftBean1);
                currentQueue.add(giftBean1);
            } else if (giftQueue != null && giftQueue.size() > 0) {
                RedPacketBean giftBean2 = giftQueue.get(giftQueue.size() - 1);
                giftQueue.remove(giftBean2);
                // Packets restored from the waiting list go to the front, while those from
                // finishedQueue go to the end.
                currentQueue.add(0, giftBean2);
            }
        }
        rebuildGiftViews();
    }

    public void rebuildGiftViews() {
        if (giftViews != null && giftViews.size() > 0) {
            // Walking backwards means removing an element never shifts an entry that has not been
            // visited yet.
            for (int i = giftViews.size() - 1; i > -1; i--) {
                RedPacketDialog2 view = giftViews.get(i);
                view.dismiss();
                giftViews.remove(view);
            }
        }
        if (currentQueue != null && currentQueue.size() > 0) {
            for (int i = 0; i < currentQueue.size(); i++) {
                RedPacketBean redPacketBean = currentQueue.get(i);
                // The packet can be claimed when the room relation is anything other than 0 or 1,
                // or when the current user is the anchor. This needs roomInfo2, anchorInfo and
                // userInfo set whenever currentQueue is non-empty.
                boolean canGet = roomInfo2.getRelation() != 0 && roomInfo2.getRelation() != 1
                        || anchorInfo.getAnchor_uid() == userInfo.getUid();
                // Each dialog gets the queue size and its own index, so it can place itself within
                // the stack.
                RedPacketDialog2 view = new RedPacketDialog2(this,
                        AppPreferences.loadLoginInfo(this).getUid(), redPacketBean.getPacketId(),
                        redPacketBean.getSenderName(), roomId, redPacketBean.getAmount(), redPacketBean.getAvatar(),
                        currentQueue.size(), i, canGet ? 1 : 0);
                giftViews.add(view);
            }
        }
    }
}
