package com.alsania.ui.show;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import androidx.fragment.app.FragmentManager;
import com.mifeng.ui.R;
import com.alsania.data.UserInfo;
import com.alsania.resource.ResourceManager;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.bean.BaseInfoInRoom;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.bean.RoomBean;
import com.alsania.show.bean.RoomInfo;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.show.command.ServiceCommand;
import com.alsania.show.fragment.InputFragment;
import com.alsania.show.fragment.JinshanPlayerFragment;
import com.alsania.show.fragment.JinshanPushFragment;
import com.alsania.show.fragment.RoomUiFragment;
import com.alsania.show.fragment.YJLiveShowFragment;
import com.alsania.show.utils.PosterDialogHelper;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.image.ShareHelper;
import com.alsania.ui.view.ChatMenuView;
import com.alsania.ui.view.SearchSongView;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LogUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.CustomViewPager;
import com.alsania.view.LiveStartController;
import com.alsania.view.PopupDialog;
import com.alsania.view.RedPacketDialog2;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioShowActivity extends Cocos2dxActivity {

    private int roomId;
    private String bigAvatar;
    public RoomInfo roomInfo;
    private int replayId;
    private InputMethodManager inputMethodManager;
    private com.alsania.show.im.ImSender messageSender = null;
    private PacketForwarder packetListener;
    private String lAvatar;
    public int replyModelId = 0;

    public int screenWidth;
    public int screenHeight;
    public int shareType;
    private int chatRoomType;
    private String pendingText;
    public boolean isHalfScreen;
    public boolean audioMode;
    private ImageView countdownImage;
    private String mediaUrl;

    private int countdownIndex = 0;

    // 个人信息
    public UserInfo userInfo;

    private String chatRoomKey;
    public AnchorBean anchorInfo;

    private List<RedPacketDialog2> giftViews = new ArrayList<RedPacketDialog2>();

    private Timer cleanupTimer;

    public List<BoxItemBean> boxItems = new ArrayList<BoxItemBean>();
    public com.alsania.ui.view.ChatActionListener dialogView;
    ChatMenuView chatMenuView;
    public ArrayList<GiftTpls> giftTemplates;
    public boolean isAnimationBlocked;
    private com.alsania.show.utils.RoomPosterManager connectionManager;
    public HashMap<String, ArrayList<GiftBean>> giftsByType;
    private FrameLayout animContainer;
    private boolean hasRoomChanged = false;
    private SearchSongView searchSongView;

    private List<JSONObject> pendingMessages = Collections.synchronizedList(new ArrayList<>());
    private List<JSONObject> queuedMessages = Collections.synchronizedList(new ArrayList<>());
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };

    private RelativeLayout chatList;
    private RelativeLayout chatListParent;
    private View bottomView;
    private RelativeLayout musicModeLayout;
    private RelativeLayout musicMode;
    private PopupDialog popupDialog;
    private SeekBar seekBar;
    private CustomViewPager viewPager;
    private int currentPage;
    private RelativeLayout contentLayout2;
    private RelativeLayout.LayoutParams landscapeParams;
    private RelativeLayout.LayoutParams portraitParams;
    private com.alsania.show.utils.RoomSwitchHelper roomSwitchHelper;
    public LiveStartController liveStartController;
    private PopupDialog publishBeautyDialog;
    private View rootView;
    private PopupDialog moreDialog;
    private com.media.core.MediaHelper mediaPlayer;
    private com.alsania.show.utils.AudioShowChatConnection enterListener;
    private boolean glReady = false;
    private boolean shouldExitActivity = false;
    private boolean isPlaying = false;

    /**
     * Does no work of its own: while the activity is not exiting it returns at once, and once exit
     * is flagged it only logs.
     */
    private class IntervalHandler extends Handler {
        public IntervalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (AudioShowActivity.this != null && !shouldExitActivity) {
                if (intervalHandler == null) {
                    return;
                }
                return;
            }
            LogUtils.logDebug("AudioShowActivity", "IntervalHandler->mShouldExitActivity=true");
        }
    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep a destroyed activity
     * alive; messages arriving after it is collected are dropped.
     */
    static class ActivityHandler extends Handler {
        WeakReference<AudioShowActivity> activityRef;
        ActivityHandler(AudioShowActivity activity) {
            activityRef = new WeakReference<AudioShowActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            AudioShowActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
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
    private ActivityHandler activityHandler;
    private boolean isInitialized2;

    /**
     * The flag is flipped first, so the pause icon shows while playing and the start icon while
     * paused.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isPlaying = !isPlaying;
            if (isPlaying) {
                playButton.setBackgroundResource(R.drawable.qyvideo_pause_btn);
                playerFragment.resumePlay();
            } else {
                playButton.setBackgroundResource(R.drawable.qyvideo_start_btn);
                playerFragment.pausePlay();
            }
        }
    };

    public void refreshLiveShow() {
        if (liveShowFragment != null) {
            liveShowFragment.updateView();
        }
    }

    /**
     * Announces entry only once the room info is loaded and the sender has a host and a non-zero
     * port. The user id is set even when entry is hidden; visitors are sent visitorUid instead of
     * their profile id.
     */
    private void sendEnterRoomMessage() {
        if (roomInfo2 != null && messageSender != null && !TextUtils.isEmpty(messageSender.getHost())
                && messageSender.getPort() != 0) {
            messageSender.setUserId(AppPreferences.loadLoginInfo(getApplicationContext()).getUserId());
            if (!Utils.isHiddenEnter()) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("type", 104);
                    object.put("uid", AppPreferenceStore.isVisitor() ? visitorUid : userInfo.getUserId());
                    object.put("roomid", roomId);
                    object.put("avatar", userInfo.getAvatar());
                    object.put("nickname", userInfo.getNickname());
                    com.alsania.show.im.ImMessage message = new com.alsania.show.im.ImMessage(object.toString());
                    messageSender.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Any pending 1002 is removed before re-posting, so repeated calls leave one 3-second timer
     * that restarts from the last call.
     */
    public void scheduleCountdownHide() {
        liveShowFragment.animateFollowButton();
        activityHandler.removeMessages(1002);
        activityHandler.sendEmptyMessageDelayed(1002, 3000);
    }
    private RelativeLayout chestBoxLayout;// 宝箱
    private int[] countdownDrawables = new int[]{
            R.drawable.start_count_3,R.drawable.start_count_2,R.drawable.start_count_1
    };
    /**
     * Each axis goes 0.5 → 4 → 0.5 → 1.0, so a digit pops out large and settles at normal size.
     * showCountdown uses these holders.
     */
    private void createScaleAnimators() {
        scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 4f, 0.5f,1.0f);
        scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f, 4f, 0.5f,1.0f);
    }

    private PropertyValuesHolder scaleYHolder;
    private PropertyValuesHolder scaleXHolder;
    public int x = 1;
    /**
     * Shows the three digit frames (indexes 0, 1 and 2), one per second, each posted through
     * message 1001. The fourth call finds countdownIndex at 3 and hides the image.
     */
    public void showCountdown() {
        if (countdownIndex < 3) {
            countdownImage.setVisibility(View.VISIBLE);
            countdownImage.setBackgroundResource(countdownDrawables[countdownIndex]);
            ObjectAnimator.ofPropertyValuesHolder(countdownImage, scaleXHolder, scaleYHolder).setDuration(400).start();
            countdownIndex ++;
            activityHandler.sendEmptyMessageDelayed(1001, 1000);
        } else {
            countdownImage.setVisibility(View.GONE);
        }
    }

    private RoomUiFragment roomUiFragment;

    public int getRoomId() {
        return roomId;
    }

    public String getBigAvatar() {
        return bigAvatar;
    }

    public int getReplayId() {
        return replayId;
    }

    public com.alsania.show.im.ImSender getShowTimerTask() {
        return messageSender;
    }

    public void updateRoomUi(boolean state) {
        if (roomUiFragment != null) {
            roomUiFragment.update(state);
        }
    }

    private FrameLayout contentLayout;

    private PosterDialogHelper showHelper;
    public YJLiveShowFragment liveShowFragment;
    private JinshanPlayerFragment playerFragment;
    private JinshanPushFragment pushFragment;
    private FragmentManager fragmentManager;
    private android.widget.ImageView playButton;
    public InputFragment inputFragment;

    public boolean isPaused2 = false;
    private int visitorUid;

    /**
     * Warns only while inside a room (roomInfo2 set), and not when a network tip is already
     * showing, so repeated connectivity broadcasts do not stack dialogs.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Utils.isNetworkAvailable(context)
                    || !Utils.isNetworkConnected(context)) {
                if (roomInfo2 != null) {
                    if (!Utils.isNetworkTipShowing()) {
                        showNoticeMessage(R.string.dialog_text_net_wrong);
                    }
                }
            }
        }

    }

    private NetworkChangeReceiver networkReceiver;

    private class PacketForwarder implements PacketListener {
        @Override
        public void processPacket(final Packet packet) {
            // 当接收到消息时，在主线程里更新UI
            AudioShowActivity.this.runOnUiThread(new PacketDispatchTask(packet));
        }

    }

    public BaseInfoInRoom roomInfo2;
    private ArrayList<RoomBean> roomList = new ArrayList<RoomBean>();
    private ArrayList<Integer> boxCodes = new ArrayList<Integer>();

    /**
     * Returns null when the list is empty. It also sets isInitialized2, so the next onNewIntent
     * does not push the current room back onto the list it was just popped from.
     */
    public RoomBean popRecentRoom() {
        RoomBean recentRoom = (roomList.size() != 0) ? roomList.remove(roomList.size() - 1) : null;
        isInitialized2 = true;
        return recentRoom;
    }

    /**
     * Needs roomInfo2 set and at least two entries in its room list, because it reads index 1.
     */
    public RoomBean getSecondRoom() {
        return (RoomBean) roomInfo2.getRoomlist().get(1);
    }

    /**
     * 保存最近打开的房间
     *
     * @param roomid
     */
    private void saveRecentRoom(int roomid) {
        // Records the room being left, so it must run before roomId and bigAvatar are overwritten.
        // Any stored entry for the room being entered is dropped first, leaving the newest
        // previous room at the end of the list.
        RoomBean room = new RoomBean();
        room.setRoomid(getRoomId());
        room.setBig_avatar(getBigAvatar());

        if (roomList.size() > 0) {
            for (int i = 0; i < roomList.size(); i++) {
                if (roomList.get(i).getRoomid() == roomid) {
                    roomList.remove(i);
                    break;
                }
            }
        }
        roomList.add(room);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        int id = intent.getIntExtra("roomid", 0);
        // A roomid of 0 marks a share callback rather than a room switch.
        if (id == 0) {//分享的回调
            ShareHelper.dispatchNewIntent(intent);
            return;
        }
        // Room switching is ignored while pushing a stream.
        if (audioMode) {
            return;
        }
        checkResourceVersion();
        loadGiftData();
        if (roomSwitchHelper != null) {
            roomSwitchHelper.reset();
        }
        int roomid = intent.getIntExtra("roomid", 0);
        // Skipped when the switch came from popRecentRoom, so going back does not re-add the room
        // just left.
        if (!isInitialized2 && roomid != roomId) {
            saveRecentRoom(roomid);
        }
        isInitialized2 = false;
        roomId = roomid;
        bigAvatar = intent.getStringExtra("bigAvatar");
        replayId = intent.getIntExtra("replay_id", 0);
        isHalfScreen = intent.getBooleanExtra("halfOrFull", true);
        roomInfo = (RoomInfo) intent.getSerializableExtra("roomInfo");

        playerFragment.stopPlayer();
        int liveStatus = intent.getIntExtra("live_status", 0);
        playerFragment.setLiveStatus(liveStatus);
        mediaUrl = intent.getStringExtra("media_url");
        chatRoomKey = intent.getStringExtra("shall_serv_ip");
        // Defaults to 5222, the standard XMPP client port.
        chatRoomType = intent.getIntExtra("shall_serv_port", 5222);
        playerFragment.setMediaUrl(mediaUrl);
        syncPlayerFragmentState();
        parseBoxCodes(intent);
        loadTreasureBoxes();
        connectionManager.onPause();
        showHelper.hide();
        ShareHelper.dispatchNewIntent(intent);
        cancelGiftTimers();
        hasRoomChanged = false;
        if (contentLayout != null && contentLayout.isShown()) {
            contentLayout.setVisibility(View.GONE);
        }
        userInfo = AppPreferences.loadLoginInfo(this);
        if (inputFragment != null) {
            inputFragment.dismissSongDialog();
        }

        // The listener is removed before cleanup and disconnect, so packets from the old room no
        // longer reach the UI. Failures are only logged, so the switch still goes on.
        if (messageSender != null) {
            try {
                messageSender.removePacketListener(packetListener);
                messageSender.cleanup();
                LogUtils.logDebug("ShowTimerTask", "called cleanup onNewintent");
                messageSender.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared so sendEnterRoomMessage and the network receiver treat the activity as not yet
        // in a room until new info arrives.
        roomInfo2 = null;
        if (ShowSelfApp.getInstance().testMode) {
            applyRoomTheme();
        }
        // Drops animations queued for the previous room. handleAnimation also filters by roomid.
        if (pendingMessages != null && !pendingMessages.isEmpty()) {
            pendingMessages.clear();
        }
        if (liveShowFragment != null) {
            liveShowFragment.refresh2();
        }
        requestEnterRoomTask();

        super.onNewIntent(intent);
    }

    public int retryCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.logWarn(getClass().getName(), "onCreate Start");
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFormat(PixelFormat.TRANSLUCENT);

        setContentView(R.layout.audio_show);
        checkResourceVersion();

        EventBus.getDefault().register(this);
        if (!ResourceManager.getPreLoadEnterRoom()) {
            EventBus.getDefault().post(new ServiceCommand(ServiceCommand.ServiceAction.STOP_DOWNLOAD));
        }
        // Math.random() is in [0, 1), so retryCount is 0 to 4 inclusive.
        int num1 = (int) (Math.random() * 5.0);
        retryCount = num1;

        activityHandler = new ActivityHandler(this);

        connectionManager = new com.alsania.show.utils.RoomPosterManager(this);

        chatList = (RelativeLayout) findViewById(R.id.rl_chat_list);

        chatListParent = (RelativeLayout) findViewById(R.id.rl_chatList_parent);
        // Consumes every touch on this layer so it does not fall through to the views beneath the
        // chat list.
        chatListParent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        bottomView = findViewById(R.id.view_chatlist_close);
        searchSongView = (SearchSongView) findViewById(R.id.view_search_song);
        searchSongView.setActiviy(this);
        currentPage = getWindowManager().getDefaultDisplay().getWidth();

        contentLayout2 = (RelativeLayout) findViewById(R.id.rl_home_red_packet);
        contentLayout2.setVisibility(View.GONE);
        landscapeParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(this, 40),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        landscapeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        landscapeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        landscapeParams.setMargins(0, 0, DensityUtils.dip2px(this, 56), DensityUtils.dip2px(this, 200));

        musicModeLayout = (RelativeLayout) findViewById(R.id.rl_music_mode_parent);
        musicMode = (RelativeLayout) findViewById(R.id.rl_music_mode);

        registerLiveReceiver();

        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideChatMenu();
            }
        });

        networkReceiver = new NetworkChangeReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        packetListener = new PacketForwarder();
        userInfo = AppPreferences.loadLoginInfo(this);
        Intent intent = getIntent();

        roomInfo = (RoomInfo) intent.getSerializableExtra("roomInfo");
        roomId = intent.getIntExtra("roomid", 0);
        bigAvatar = intent.getStringExtra("bigAvatar");
        replayId = intent.getIntExtra("replay_id", 0);
        lAvatar = intent.getStringExtra("l_avatar");
        if (replayId != 0) {
            shareType = 4;
        }

        pendingText = intent.getStringExtra("quality");
        audioMode = intent.getBooleanExtra("pushOrpull", false);
        isHalfScreen = intent.getBooleanExtra("halfOrFull", true);

        init();
        portraitParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(this, 40),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        portraitParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        portraitParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Multiplying before dividing keeps integer precision. For example, a 1920 px screen with
        // a 60 px status bar gives 1860 * 376 / 960 = 728 px, and 90 dp is added on top.
        int templateHeight = (screenHeight - Utils.getStatusBarHeight(this)) * 376 / 960;
        int marginBottom = templateHeight + DensityUtils.dip2px(this, 90);
        portraitParams.setMargins(DensityUtils.dip2px(this, 12), 0, 0, marginBottom);
        if (contentLayout2 != null) {
            contentLayout2.setLayoutParams(portraitParams);
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (animContainer != null) {
            // The Cocos2d-x container is attached one second later. glReady becomes true only at
            // that point, and handleAnimation checks it before calling into native code. The exit
            // flag is checked because the activity may be closing by then.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AudioShowActivity.this == null || shouldExitActivity) {
                        LogUtils.logDebug("AudioShowActivity","onStart->sub thread->mShouldExitActivity=true");
                        return;
                    }
                    initWithFrameContainer(animContainer);
                    setShouldHandleTouch(false);
                    glReady = true;
                    Cocos2dxHelper.onResume();
                    mGLSurfaceView.onResume();
                }
            }, 1000);
        }
        mediaUrl = intent.getStringExtra("media_url");
        chatRoomKey = intent.getStringExtra("shall_serv_ip");
        chatRoomType = intent.getIntExtra("shall_serv_port", 5222);
        // True means pushing a stream, false means playing one. Both modes use the same container
        // and the same "jinshan" tag.
        if (audioMode) {
            // 推流
            mediaPlayer = new com.media.core.MediaHelper(this);
            initPushFragment();
            sendTextToPanel(lAvatar);
            // Reuses an existing push fragment and creates one only when none exists.
            if (pushFragment == null) {
                pushFragment = JinshanPushFragment.newInstance(pendingText,
                        isHalfScreen);
            }
            enterListener = new com.alsania.show.utils.AudioShowChatConnection(this);
            shareType = 1;
            fragmentManager.beginTransaction().replace(R.id.jinshan_push_container, pushFragment, "jinshan")
                    .commit();
            AppPreferences.savePropData(null);
        } else {
            // 拉流
            if (playerFragment == null) {
                int status = intent.getIntExtra("live_status", 0);
                playerFragment = JinshanPlayerFragment.newInstance(mediaUrl,
                        status, isHalfScreen);
                fragmentManager.beginTransaction().replace(R.id.jinshan_push_container, playerFragment, "jinshan")
                        .commit();
            }
            enterListener = new com.alsania.show.utils.AudioShowChatConnection(this);
            shareType = 3;
            if (!Utils.isWifiConnected(this)) {
                Utils.showToast(this, R.string.show_not_found_wifi);
            }
            // In this method only the playing mode requests room entry.
            requestEnterRoomTask();
        }

        findViewById(R.id.player_scroll_view).setOnTouchListener((view, motionEvent) -> consumeTouch(view, motionEvent));
        parseBoxCodes(intent);
        // 加载播放页的礼盒数据
        loadTreasureBoxes();
        LogUtils.logWarn(getClass().getName(), "onCreate end");
    }

    /**
     * The list is cleared first. Both arrays are parsed before either loop runs, so if either
     * string is null or invalid JSON, boxCodes stays empty. Entries that are not numbers become 0,
     * and duplicates are kept.
     */
    private void parseBoxCodes(Intent intent) {
        boxCodes.clear();
        String playBoxCodes = intent.getStringExtra("playBoxCodes");
        String boxes = intent.getStringExtra("treasureBoxes");
        try {
            JSONArray pArray = new JSONArray(playBoxCodes);
            JSONArray tArray = new JSONArray(boxes);
            if (pArray.length() > 0) {
                for (int i = 0; i < pArray.length(); i++) {
                    Integer box = pArray.optInt(i);
                    boxCodes.add(box);
                }
            }
            if (tArray.length() > 0) {
                for (int i = 0; i < tArray.length(); i++) {
                    Integer box = tArray.optInt(i);
                    boxCodes.add(box);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分析礼盒数据
     */
    public void loadTreasureBoxes() {
        @SuppressWarnings("unchecked")
        List<BoxItemBean> itemBeans = ResourceManager.getResDataListNew(
                BoxItemBean.class, "treasureBoxes");
        boxItems.clear();
        List<BoxItemBean> items = new ArrayList<BoxItemBean>();
        if (itemBeans.size() > 0) {
            for (int i = 0; i < itemBeans.size(); i++) {
                BoxItemBean box = itemBeans.get(i);
                if (box.enabled) {// 有没有上下架，根据itemBeans来控制显不显示宝箱的图标
                    for (int k = 0; k < boxCodes.size(); k++) {
                        if (box.id == boxCodes.get(k)) {
                            items.add(box);
                            break;
                        }
                    }
                }
            }
            if (items.size() > 0) {
                Collections.sort(items, new Comparator<Object>() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        BoxItemBean itemBean0 = (BoxItemBean) arg0;
                        BoxItemBean itemBean1 = (BoxItemBean) arg1;
                        if (itemBean0.seq > itemBean1.seq) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });
            }
            boxItems.addAll(items);
        }
        cleanUpBoxes();
    }

    /**
     * Only used while pushing. If the stored chest-dot game code still matches an enabled box, the
     * method returns and keeps it. Otherwise the code is reset to -1 and the red dot is turned
     * off.
     */
    private void cleanUpBoxes() {
        if (audioMode) {
            // 推流时需要记录是否关闭过宝箱小红点，每次进到推流页时需要做判断，看宝箱是否上架
            boolean isShow = false;
            for (int i = 0; i < boxItems.size(); i++) {
                int gameCode = boxItems.get(i).gameCode;
                if (boxItems.get(i).enabled) {// 且上架中
                    if (gameCode == AppPreferenceStore.getInstance().getChestDotGameCode()) {
                        isShow = true;
                        return;
                    }
                }
            }
            if (!isShow) {
                AppPreferenceStore.getInstance().setChestDotGameCode(-1);
                AppPreferenceStore.getInstance().setChestRedDot(false);
                // 如果宝箱相关的全部下架或者这个游戏下架了，需要把小红点的字段从默认变为false
            }
        }
    }

    @Override
    protected void onGLSurfaceViewCreate(){
        // Acts only in offline mode, and sends game action 1 only when test mode is off.
        if (!ShowSelfApp.getInstance().offlineMode) {
            return;
        }
        if (!ShowSelfApp.getInstance().testMode) {
            sendGameAction(1);
        }
    }

    protected void initPushFragment() {
        if (publishBeautyDialog == null) {
            publishBeautyDialog = new PopupDialog();
        }
        publishBeautyDialog.setCancelable(false);
        liveStartController = new LiveStartController(AudioShowActivity.this);
        rootView = liveStartController.createView();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Posted to the view pager's queue, so the bottom margin is adjusted and the start view is
        // added only after the current layout pass.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                liveStartController.adjustBottomMargin();

                /**
                 * 设置开播页面页面布局，以及布局动画
                 */
                addContentView(rootView, lp);
            }
        });
    }

    private void showGamingDialog() {
        Utils.showCustomDialog(this, null, "当前有游戏正在进行中...", null, 0, "确定", getResources().getColor(
                R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean active) {
                    }
                }, true);
    }

    private void showEnterRoomDialog(String minPlayers) {
        Utils.showCustomDialog(this, null, minPlayers + "及以上玩家才能进入呦！", null, 0, "确定", getResources().getColor(
                R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean active) {
                    }
                }, true);
    }

    private void leaveRoom() {
        hidePlaneButton();

        liveShowFragment.hidePlaneButton();

        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
    }


    private void handleTemplate(JSONObject templateInfo) {
        final JSONObject di = templateInfo;
        String play_template = templateInfo.optString("playTemplate");
        // Skipped entirely while animations are blocked or when this template's gift or vehicle
        // type is blocked.
        if (!isAnimationBlocked && !isGiftOrVehicleBlocked(play_template)) {
            // 播放指定动画模板
            if (mGLSurfaceView != null && ShowSelfApp.getInstance().testMode) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (di != null) {
                            handleAnimation(di);
                        }
                    }
                });// 测试模式
            } else {
                pendingMessages.add(di);
            }
        }
    }
    /**
     * Ignores templates for any room other than the current one, such as messages that arrive
     * after a switch. The native call is made only once the GL container is ready.
     */
    private void handleAnimation(JSONObject o) {
        JSONObject di = o;
        int roomid = di.optInt("roomid");
        if (roomid != roomId) {
            return;
        }
        if (glReady && mGLSurfaceView != null) {
            nativeStartAnimation(di.toString());
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Results are also forwarded to the chat dialog, if one exists, so it can act on
        // permissions it asked for.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (dialogView != null) {
            dialogView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
