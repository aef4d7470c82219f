package com.alsania.ui.show;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import com.mifeng.ui.R;
import com.alsania.data.ActivityInfo2;
import com.alsania.data.BannerParser;
import com.alsania.data.GameType;
import com.alsania.data.RedPacketBean;
import com.alsania.data.UserInfo;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.resource.ResourceManager;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.bean.BaseInfoInRoom;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.fragment.InputFragment;
import com.alsania.show.fragment.JinshanPushFragment;
import com.alsania.show.fragment.YJLiveShowFragment;
import com.alsania.show.fragment.YJLiveShowLeftFragment;
import com.alsania.show.im.ImSender;
import com.alsania.show.utils.AudioShowChatConnection;
import com.alsania.show.utils.FlyMessageManager;
import com.alsania.show.utils.PosterDialogHelper;
import com.alsania.show.utils.RoomPosterManager;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.image.ShareHelper;
import com.alsania.ui.view.ChatActionListener;
import com.alsania.ui.view.ChatMenuView;
import com.alsania.utils.AppConstants2;
import com.alsania.utils.DeepLinkUtils;
import com.alsania.utils.LogUtils;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.Utils;
import com.alsania.view.CustomViewPager;
import com.alsania.view.RedPacketCountdownView;
import com.alsania.view.webview.BaseWebViewClient;
import com.alsania.view.webview.SJWebView;
import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * Room screen built on a Cocos2dx activity. Work for the GL surface goes through runOnGLThread,
 * and only after glReady is set.
 */
public class AudioShowActivity extends Cocos2dxActivity {
    private static final int SHOW_COUNTDOWN = 1001;
    private static final int HIDE_COUNTDOWN = 1003;

    public boolean audioMode;
    public ChatActionListener dialogView;
    ChatMenuView chatMenuView;
    private FragmentManager fragmentManager;
    private int roomId;
    private boolean isInitialized;
    private PacketForwarder packetListener;
    public int layoutMode;
    private RelativeLayout llPlayorPauseView;
    private ImageView mPlayerButton;
    private SeekBar mSeekBar;
    private TextView mPlayerTime;
    private CustomViewPager myViewPager;
    private YJLiveShowLeftFragment fragment2;
    private ActivityHandler mActivityHandler;
    private FrameLayout mFlStopContent2;
    private int currentPage;
    private File currentFile;
    private RelativeLayout contentLayout2;
    private ArrayList<RedPacketBean> giftQueue;
    private ArrayList<RedPacketBean> currentQueue;
    private ArrayList<RedPacketBean> finishedQueue;
    private TextView anchorIdText;
    private FrameLayout animContainer;
    private NetworkChangeReceiver networkReceiver;
    private IntervalHandler intervalHandler;
    private HandlerThread handlerThread;
    private Timer timer;
    private ImageView countdownImage;
    private Timer mCleanTimer;
    private RelativeLayout flyingContainer;
    private FlyMessageManager flyingMessageView;
    private JinshanPushFragment pushFragment;
    private Timer scheduleTimer;
    public int pendingCount;
    private boolean isLoadingAnimation;
    private FrameLayout mJinshanPushContainer;
    private LinearLayout mPlayLayout;
    private boolean pkPageLoaded;
    private RelativeLayout mLlStopContent;
    private RelativeLayout pkWebLayout;
    private RelativeLayout pkWebCover;
    private ImageView logoImage;
    private SJWebView pkWebView;
    private RoomPosterManager connectionManager;
    private PosterDialogHelper showHelper;
    private AudioShowChatConnection enterListener;
    private View rootView;
    public InputFragment inputFragment;
    public boolean isShowing;
    public UserInfo mUserInfo;
    public BaseInfoInRoom roomInfo2;
    public AnchorBean anchorInfo;
    public HashMap<String, ArrayList<GiftBean>> giftsByType;
    public ArrayList<GiftTpls> giftTemplates;
    public YJLiveShowFragment liveShowFragment;
    public int currentMode = -1;
    public GameType gameType = GameType.NONE;
    private int pauseStatus = 0;
    public int mHasSubscribe = 0;
    public int mGiftMode = 0;
    private ImSender messageSender = null;
    private int timeCount = 0;
    private List<RedPacketCountdownView> redPacketViews = new ArrayList<>();
    private List<RedPacketCountdownTimer> countDownTimers = new ArrayList<>();
    public int guideMessageWhat = 1;
    private boolean glReady = false;
    private ArrayList<ActivityInfo2> bannerPosters = new ArrayList<>();
    /**
     * Refreshes the unread count on either the notification action or the openfire message
     * broadcast. Broadcasts are ignored while liveShowFragment is null, which includes after
     * onDestroy clears it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((AppConstants2.notificationNumAction.equals(intent.getAction())
                    || "com.alsania.receive_openfiremsg".equals(intent.getAction()))
                    && liveShowFragment != null) {
                liveShowFragment.updateMessageCount();
            }
        }
    };

    /**
     * Each packet is wrapped in a PacketHandlerTask and run on the UI thread, whichever thread
     * delivers it, because handling a packet may touch views.
     */
    private class PacketForwarder implements PacketListener {
        @Override
        public void processPacket(Packet packet) {
            runOnUiThread(new PacketHandlerTask(packet));
        }
    }

    private class IntervalHandler extends Handler {

        public IntervalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once shouldExitActivity is set.
            if (AudioShowActivity.this == null || shouldExitActivity) {
                LogUtils.logDebug("AudioShowActivity", "IntervalHandler->mShouldExitActivity=true");
                return;
            }
            // onDestroy nulls intervalHandler before quitting the thread, so any message still
            // queued at that point is dropped here.
            if (intervalHandler == null) {
                return;
            }
            switch (msg.what) {
                default:
                    break;
            }
        }
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Warns only when connectivity is lost and room info has already loaded. The notice is
            // skipped whenever Utils.isFastClick() reports true, which limits repeats when
            // broadcasts arrive close together.
            if ((!Utils.isNetworkAvailable(context) || !Utils.isNetworkConnected(context))
                    && roomInfo2 != null && !Utils.isFastClick()) {
                showNoticeMessage(R.string.dialog_text_net_wrong);
            }
        }
    }

    /**
     * Dispatches countdown and delayed-enter messages to the activity without holding it strongly.
     */
    static class ActivityHandler extends Handler {
        WeakReference<AudioShowActivity> mActivity;

        ActivityHandler(AudioShowActivity activity) {
            mActivity = new WeakReference<AudioShowActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioShowActivity activity = mActivity.get();
            switch (msg.what) {
                case SHOW_COUNTDOWN:
                    activity.showCountdown();
                    break;
                case HIDE_COUNTDOWN:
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareHelper.dispatchActivityResult(requestCode, resultCode, data);
        // Results for 15, 111 and 22 go to dialogView first. Without a dialogView, 111 compresses
        // the cropped photo and queues task 1014 with its path, returning before super is called.
        if (requestCode == 15 || requestCode == 111 || requestCode == 22) {
            if (dialogView != null) {
                dialogView.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 111) {
                HashMap<Object, Object> param2 = new HashMap<Object, Object>();
                currentFile = PhotoUtils.compressPhoto(AudioShowActivity.this, Utils.getStorageDir() + "/myPhoto/croptemp", -1);
                param2.put("imagePath", currentFile.getPath());
                TaskRequest task = new TaskRequest(1014, param2);
                addTask(task, AudioShowActivity.this);
                return;
            }
        }
        if (resultCode == RESULT_OK && requestCode == 500) {
            String notice = data.getStringExtra("notice");
            // The notice is written back only when it differs from the current one.
            if (!roomInfo2.getNotice().equals(notice))
                roomInfo2.setNotice(notice);
            anchorInfo.setGreetings(data.getStringExtra("greetings"));
        }
        if (resultCode == RESULT_OK && requestCode == 100) {
            int followType = data.getIntExtra("followType", 0);
            int anchorId = data.getIntExtra("id", 0);
            // Missing extras default to 0, so a result without a follow type or anchor id is
            // ignored.
            if (followType == 0 || anchorId == 0)
                return;

            if (anchorInfo != null && anchorInfo.getAnchor_uid() == anchorId) {
                // 更新主播关注信息
                if (roomInfo2 != null) {
                    // followType 1 stores relation 2 and followType 2 stores relation 0. Any other
                    // value leaves the relation unchanged.
                    if (followType == 1) {
                        roomInfo2.setRelation(2);
                        liveShowFragment.setRelation(2);
                    } else if (followType == 2) {
                        roomInfo2.setRelation(0);
                        liveShowFragment.setRelation(0);
                    }
                }
            }
        }
        if (resultCode == RESULT_OK && requestCode == 2) {
            File file = PhotoUtils.compressPhoto(AudioShowActivity.this, Utils.getStorageDir() + "/myPhotos/temp", -1);

            Uri imageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(AudioShowActivity.this,
                        ShowSelfApp.getInstance().getPackageName() + ".fileprovider",
                        file);
            } else {
                imageUri = Uri.fromFile(file);
            }
            // The crop is square (1:1) with an output of currentPage / 4 on each side. For
            // example, currentPage 1080 gives 270 x 270.
            Utils.startPhotoZoom(AudioShowActivity.this, imageUri, 1, 1, currentPage / 4,
                    currentPage / 4);
            return;
        }
        if (resultCode == RESULT_OK && requestCode == 202) {
            Uri uri = Utils.resolveImageUri(data.getData());
            if (uri == null) {
                Utils.showToast(AudioShowActivity.this,
                        R.string.network_get_photo_fail);
                return;
            }
            Utils.startPhotoZoom(AudioShowActivity.this, uri, 1, 1, currentPage / 4,
                    currentPage / 4);
            return;
        }
        // Reached only for results not consumed by one of the early returns above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        LogUtils.logDebug(getClass().getName(), "onStart start");
        super.onStart();
        // restartInfoTimer cancels any running timer first, so calling it from both onStart and
        // onResume never leaves two timers running.
        restartInfoTimer();
        isLoadingAnimation = false;
        LogUtils.logDebug(getClass().getName(), "onStart end");
    }

    @Override
    protected void onStop() {
        LogUtils.logDebug(getClass().getName(), "onStop start");
        // Stays true while the activity is stopped and is cleared again in onStart.
        isLoadingAnimation = true;
        cancelInfoTimer();
        super.onStop();
        LogUtils.logDebug(getClass().getName(), "onStop end");
    }

    @Override
    protected void onPause() {
        LogUtils.logDebug(getClass().getName(), "onPause start");
        super.onPause();
        cancelInfoTimer();
        if (inputFragment != null) {
            inputFragment.hideInputPanel();
        }
        if (enterListener != null) {
            enterListener.stop();
        }

        // Skipped until the GL view is ready. Removing the layer and stopping the animation
        // happens only in test mode.
        if (glReady) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (ShowSelfApp.getInstance().testMode) {
                        removeGmLayer();
                        stopAnimation(0);
                    }
                }
            });
        }
        LogUtils.logDebug(getClass().getName(), "onPause end");
    }

    @Override
    protected void onResume() {
        LogUtils.logDebug(getClass().getName(), "onResume start");
        // Mode 0 clears the splash flag and mode 1 sets it. Other modes leave it as it is.
        if (mUserInfo != null) {
            if (mUserInfo.getMode() == 0) {
                ShowSelfApp.setSplashShown(false);
            } else if (mUserInfo.getMode() == 1) {
                ShowSelfApp.setSplashShown(true);
            }
        }
        restartInfoTimer();
        if (enterListener != null) {
            // Reconnects the chat connection that onPause stopped, before super.onResume runs.
            enterListener.reconnect();
        }
        super.onResume();

        LogUtils.logDebug(getClass().getName(), "onResume end");
        showNextNewsDialog();
    }

    /**
     * Cancels every red-packet countdown, drops the tracked views, and empties and hides their
     * container.
     */
    private void cancelGiftTimers() {
        if (countDownTimers != null && countDownTimers.size() > 0) {
            for (RedPacketCountdownTimer countdownTimer : countDownTimers) {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
            }
        }
        if (redPacketViews != null) {
            redPacketViews.clear();
        }
        if (contentLayout2 != null) {
            contentLayout2.removeAllViews();
            contentLayout2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The root view is detached from its parent before the Cocos2dx teardown in
        // super.onDestroy.
        if (rootView != null) {
            ViewGroup parentView = (ViewGroup) rootView.getParent();
            parentView.removeView(rootView);
        }

        LogUtils.logWarn(getClass().getName(), "onDestroy start");
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        LogUtils.logWarn(getClass().getName(), "onDestroy 0");

        if (mCleanTimer != null) {
            mCleanTimer.cancel();
        }
        cancelGiftTimers();
        // Cleared so that late broadcasts and callbacks skip fragment updates.
        liveShowFragment = null;
        if (receiver != null)
            this.unregisterReceiver(receiver);
        LogUtils.logWarn(getClass().getName(), "onDestroy 1");
        LogUtils.logWarn(getClass().getName(), "onDestroy 2");
        RequestDispatcher.removeActivity(this);
        // Nulling this makes any message still queued on handlerThread a no-op (see the check in
        // IntervalHandler).
        if (intervalHandler != null) {
            intervalHandler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        // Pending guide messages are removed before the reference is dropped so none fires after
        // destroy.
        if (guideHandler != null) {
            guideHandler.removeMessages(guideMessageWhat);
            guideHandler = null;
        }
        LogUtils.logWarn(getClass().getName(), "onDestroy 3");
        cancelInfoTimer();
        if (enterListener != null) {
            enterListener.release();
        }

        if (networkReceiver != null) {
            this.unregisterReceiver(networkReceiver);
        }
        if (flyingMessageView != null)
            flyingMessageView.release();
        connectionManager.onDestroy();
        showHelper.release();
        LogUtils.logWarn(getClass().getName(), "onDestroy 4");
        // The listener is removed before disconnecting so no packet is forwarded to the UI during
        // shutdown. Failures are only logged, and both fields are cleared either way.
        if (messageSender != null) {

            try {
                messageSender.removePacketListener(packetListener);
                messageSender.disconnect();
                LogUtils.logDebug("ShowTimerTask", "called cleanup onDestroy");
                messageSender.cleanup();
            } catch (Exception e) {
                e.printStackTrace();
            }
            messageSender = null;
            packetListener = null;
        }

        LogUtils.logWarn(getClass().getName(), "onDestroy end");
    }

    private void cancelInfoTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void restartInfoTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // No timer runs for a kicked user (getKick() == 1). Otherwise the task first fires after 1
        // s and then every 1 s.
        if (roomInfo2 != null && roomInfo2.getKick() != 1) {
            timer = new Timer();
            timer.schedule(new ShowTimerTask(), 1000L, 1000L);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void init() {
        scheduleTimer = new Timer();

        giftQueue = new ArrayList<>();
        currentQueue = new ArrayList<>();
        finishedQueue = new ArrayList<>();

        // 播放控制
        mPlayerButton = (ImageView) findViewById(R.id.player_start);
        mSeekBar = (SeekBar) findViewById(R.id.player_seekbar);
        mPlayerTime = (TextView) findViewById(R.id.player_time);
        mPlayLayout = (LinearLayout) findViewById(R.id.player_panel);
        mPlayerButton.setOnClickListener(playClickListener);
        mSeekBar.setOnSeekBarChangeListener(seekBarListener);
        mSeekBar.setEnabled(true);
        mJinshanPushContainer = (FrameLayout) findViewById(R.id.jinshan_push_container);

        // 停播后界面
        mFlStopContent2 = (FrameLayout) findViewById(R.id.fl_stop_content2);
        mFlStopContent2.setVisibility(View.GONE);

        DisplayMetrics displaysMetrics = new DisplayMetrics();

        Display display = getWindowManager().getDefaultDisplay();

        // 使用真实分辨率，包含虚拟键占用的高度
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getMetrics(displaysMetrics);
        } else {
            display.getRealMetrics(displaysMetrics);
        }
        // layoutMode receives the screen width in pixels and pendingCount the height.
        layoutMode = displaysMetrics.widthPixels;
        pendingCount = displaysMetrics.heightPixels;

        myViewPager = (CustomViewPager) findViewById(R.id.show_fragment_container);
        myViewPager.setTouchListener(createScrollListener());
        // The push container fills the screen below the status bar. For example, 2340 - 80 = 2260
        // px.
        mJinshanPushContainer.getLayoutParams().height = pendingCount - Utils.getStatusBarHeight(this);
        if (audioMode) {
            // Touches reach pushFragment before the pager only in audio mode, so pushFragment must
            // be set by the time the first touch arrives.
            myViewPager.setPreTouchCallBack((view, ev) -> dispatchPreTouch(view, ev));
        }
        countdownImage = (ImageView) findViewById(R.id.start_live_count);
        createScaleAnimators();
        inputFragment = new InputFragment();
        fragmentManager = getSupportFragmentManager();

        fragmentManager.beginTransaction().
                replace(R.id.show_input_container,
                        inputFragment, "input").commit();
        anchorIdText = (TextView) findViewById(R.id.tv_anchor_id);

        flyingContainer = (RelativeLayout) findViewById(R.id.fl_flying_screen_view_container);
        flyingMessageView = new FlyMessageManager(this, flyingContainer);
        animContainer = (FrameLayout) findViewById(R.id.fl_anim_container);
        // An existing sender is kept, so calling init again does not replace it.
        if (messageSender == null)
            messageSender = new ImSender();
        startHeartbeat();
        initPkWebView();
        loadGiftData();
        showHelper = new PosterDialogHelper();
    }

    private void dispatchPreTouch(View view, MotionEvent ev) {
        pushFragment.forwardTouchEvent(ev);
    }

    /**
     * Loads gift data on a worker thread. giftsByType and giftTemplates may still be null when
     * read before it finishes.
     */
    private void loadGiftData() {
        new Thread() {
            @Override
            public void run() {
                giftsByType = ResourceManager.getGiftListData();

                giftTemplates = ResourceManager.getGiftTplsListData();
            }
        }.start();
    }

    public void showChatMessage(String content) {
        connectionManager.showPoster(content,
                liveShowFragment != null ? liveShowFragment.isPkActive() : false,
                liveShowFragment != null ? liveShowFragment.isPkEnded() : false
        );
    }

    private void initPkWebView() {
        pkWebLayout = (RelativeLayout) findViewById(R.id.rl_show_pk_web_view);
        pkWebCover = (RelativeLayout) findViewById(R.id.rl_show_pk_web_view_cover);
        pkWebView = (SJWebView) findViewById(R.id.wv_show_pk);
        logoImage = (ImageView) findViewById(R.id.iv_show_pk_web_view_close);
        pkWebCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePkWebView();
            }
        });
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePkWebView();
            }
        });
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pkWebLayout.getLayoutParams();
        // The PK panel height is taken from currentPage.
        params.height = currentPage;
        pkWebLayout.setLayoutParams(params);
    }

    public void hidePkWebView() {
        // The isShown check stops the exit animation from replaying on a panel that is already
        // hidden.
        if (pkWebLayout != null && pkWebLayout.isShown()) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_exit);
            pkWebLayout.setAnimation(animation);
            pkWebLayout.startAnimation(animation);
            pkWebLayout.setVisibility(View.GONE);
            pkWebCover.setVisibility(View.GONE);
        }
    }

    private void showPkWebView() {
        if (pkWebLayout != null && !pkWebLayout.isShown()) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_enter);
            pkWebLayout.setAnimation(animation);
            pkWebLayout.startAnimation(animation);
            pkWebLayout.setVisibility(View.VISIBLE);
            pkWebCover.setVisibility(View.VISIBLE);
        }
    }

    public boolean isPkWebViewShown() {
        return pkWebLayout != null ? pkWebLayout.isShown() : false;
    }

    public void loadPkUrl(String url) {
        liveShowFragment.refresh2();
        showPkWebView();
        // Once a page has finished loading, later calls only invoke the page's refresh() script
        // instead of reloading.
        if (pkPageLoaded) {
            pkWebView.loadPage("javascript:refresh()");
        } else {
            StringBuilder sb = new StringBuilder();
            String flag = "?";
            // The first parameter is joined with "?" unless the URL already has a query, and then
            // with "&". For example, "a/b" with room 12 and version "5.2.1" becomes
            // "a/b?activity=...&roomid=12&version=521".
            if (url.contains("?")) {
                flag = "&";
            }
            sb.append("&");
            sb.append("roomid");
            sb.append("=");
            sb.append(getRoomId());
            String activityDetailWeb = url + flag + "activity=" + Utils.getActivityParam(this) + sb.toString() + "&version=" + Utils.getPackageInfo(this).versionName.replace(".", "");
            pkWebView.loadPage(activityDetailWeb);
            pkWebView.setWebChromeClient(chromeClient);

            pkWebView.setWebViewClient(new BaseWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {

                        if (url.startsWith("showself://youxi")) {
                            if (Utils.isFastClick())
                                return true;
                            String[] params = url.replace("showself://youxi/", "").split("/");
                            if ("start".equals(params[0])) {
                                gameType = GameType.ANCHOR_GAME;
                            } else if ("end".equals(params[0])) {
                                gameType = GameType.NONE;
                            }
                        } else if (url.startsWith("showself://loadstatus")) {
                            if (Utils.isFastClick())
                                return true;
                            // Loading is refused, each time with a dialog, while the game
                            // connection is still retrying, when it is not logged in, or while a
                            // game is in progress.
                            if (enterListener.canRetry()) {
                                Utils.showCustomDialog(AudioShowActivity.this, Utils.getString(R.string.prompt), "游戏服务正在连接中，请稍后再试！", "", Utils.getString(R.string.positive), getResources().getColor(R.color.custom_dialog_positive_btn), null, true);
                                return true;
                            } else if (!enterListener.isLoggedIn()) {
                                showErrorDialog(R.string.dialog_text_can_not_connect_serv);
                                return true;
                            } else if (gameType != GameType.NONE) {
                                Utils.showCustomDialog(AudioShowActivity.this, Utils.getString(R.string.prompt), "您还有游戏未结束！", "", Utils.getString(R.string.positive), getResources().getColor(R.color.custom_dialog_positive_btn), null, true);
                                return true;
                            }
                            String[] params = url.replace("showself://loadstatus/", "").split("/");
                            Integer.parseInt(params[0]);
                            URLDecoder.decode(params[1], "UTF-8");

                        } else if (url.startsWith("showself")) {
                            Intent intent = null;
                            try {
                                intent = DeepLinkUtils.parseIntent(url, AudioShowActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (intent != null) {
                                DeepLinkUtils.startIntent(AudioShowActivity.this, intent);
                            }

                            return true;
                        } else {
                            // Ordinary URLs stay in this WebView. The method always returns true,
                            // so the WebView never navigates on its own.
                            view.loadUrl(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Set only when a page finishes, so a call made before then builds and loads
                    // the full URL again.
                    pkPageLoaded = true;
                }
            });

        }
    }

    public void refreshPkWebView() {
        if (pkWebView != null && pkWebView.isShown()) {
            pkWebView.loadPage("javascript:refresh()");
        }
    }

    public void requestBanner() {
        RequestParams param = new RequestParams();
        String baseUrl = HttpRequest2.buildUrl(ApiConfig.postersUrl, 1);
        // withBanner is joined with "?" or "&" depending on whether the built URL already has a
        // query. roomid is always appended with "&".
        String url = (baseUrl.contains("?") ? baseUrl + "&withBanner=true" : baseUrl + "?withBanner=true") + "&roomid=" + roomId;
        BannerParser parser = new BannerParser();
        HttpRequest2 request = new HttpRequest2(url, param, parser, this);
        request.execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 task, Object result) {
                HashMap<Object, Object> hashMap = (HashMap<Object, Object>) result;
                handleBannerResponse(hashMap);
            }
        });
    }

    private void handleBannerResponse(HashMap<Object, Object> hashMap) {
        // Reset on every banner response, whatever its content.
        isInitialized = false;
        // Posters are applied only for status 0 with both take_turn_time and posters present. Any
        // other response changes nothing but isInitialized.
        if (hashMap != null && ((Integer) hashMap.get(ApiConfig.statusCodeKey)).intValue() == 0
                && hashMap.containsKey("take_turn_time") && hashMap.containsKey("posters")) {
            int time = (Integer) hashMap.get("take_turn_time");
            ArrayList<ActivityInfo2> posters = (ArrayList<ActivityInfo2>) hashMap.get("posters");
            ArrayList<ActivityInfo2> hints = new ArrayList<>();
            ArrayList<ActivityInfo2> banners = new ArrayList<>();
            if (liveShowFragment != null && posters != null) {
                // take_turn_time arrives in seconds, and the fragment takes milliseconds. For
                // example, 5 becomes 5000.
                liveShowFragment.setTime(time * 1000);

                // 分出带横幅的海报
                for (int i = 0; i < posters.size(); i++) {
                    // Only posters with hasBanner == 1 are passed on as banners.
                    if (posters.get(i).getHasBanner() == 1) {
                        banners.add(posters.get(i));
                    } else {
                        hints.add(posters.get(i));
                    }
                }
                setBannerPosters(banners);
            }
        }
    }

    public void setBannerPosters(ArrayList<ActivityInfo2> activityInfoList) {
        // The contents are replaced in place so the fragment keeps holding the same bannerPosters
        // list object.
        bannerPosters.clear();
        bannerPosters.addAll(activityInfoList);
        if (liveShowFragment != null)
            liveShowFragment.setPosterAdapterBanner(bannerPosters);
    }
}
