/*
 * Runs a live room screen on top of a Cocos2d-x activity, either pushing the anchor's own stream
 * (audioMode) or playing a live show or replay for the audience. onCreate and onNewIntent read the
 * room from the intent and post task 20001 through addTask. refresh() handles the result: it
 * stores roomInfo2, builds the pager, and 500 ms later on the interval thread connectChat connects
 * the chat sender and sends the type 104 enter request. Incoming room packets are parsed on the UI
 * thread by PacketDispatchTask and dispatched by their JSON type to the live fragment, the player,
 * the template resolver and the red packet queues. A one-second ShowTimerTask replays queued
 * templates and face props and sends a type 109 keep-alive every fifteenth run. Engine work goes
 * through runOnGLThread, gated on glReady and ShowSelfApp.testMode, and the shouldExitActivity
 * flag that finish() sets stops queued work from acting.
 */
package com.alsania.ui.show;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.alsania.chat.util.BlockedUserChecker;
import com.alsania.data.ActivityInfo2;
import com.alsania.data.AudienceInfo;
import com.alsania.data.BannerParser;
import com.alsania.data.ChatMessage;
import com.alsania.data.GameType;
import com.alsania.data.MessageData;
import com.alsania.data.PlayState;
import com.alsania.data.RankInfo;
import com.alsania.data.RedPacketBean;
import com.alsania.data.ResultItem;
import com.alsania.data.RoomListItem;
import com.alsania.data.RoomStatus;
import com.alsania.data.ShareRequest;
import com.alsania.data.UserInfo;
import com.alsania.event.NewsClickEvent;
import com.alsania.event.NewsHandleEvent;
import com.alsania.event.NewsHandleInfo;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.model.GiftRankBean;
import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.resource.DefaultResourceProvider;
import com.alsania.resource.ResourceManager;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.show.adapter.TwoFragmentPagerAdapter;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.bean.BaseInfoInRoom;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.bean.RoomBean;
import com.alsania.show.bean.RoomInfo;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.show.command.CodedCommand;
import com.alsania.show.command.DownloadResultEvent;
import com.alsania.show.command.EventMessage;
import com.alsania.show.command.RtcCommand;
import com.alsania.show.command.ServiceCommand;
import com.alsania.show.command.SvgaAnimationEvent;
import com.alsania.show.event.AnimationEvent;
import com.alsania.show.fragment.InputFragment;
import com.alsania.show.fragment.JinshanPlayerFragment;
import com.alsania.show.fragment.JinshanPushFragment;
import com.alsania.show.fragment.LiveStopAudienceFragment;
import com.alsania.show.fragment.RoomUiFragment;
import com.alsania.show.fragment.YJLiveShowFragment;
import com.alsania.show.fragment.YJLiveShowLeftFragment;
import com.alsania.show.im.ImMessage;
import com.alsania.show.im.ImSender;
import com.alsania.show.utils.AudioShowChatConnection;
import com.alsania.show.utils.FlyMessageManager;
import com.alsania.show.utils.AudioShowChatConnection;
import com.alsania.show.utils.PosterDialogHelper;
import com.alsania.show.utils.RoomPosterManager;
import com.alsania.show.utils.download.GameResourceDownloader;
import com.alsania.show.view.RoomRecommendView;
import com.alsania.ui.CardActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.LiveStopActivity;
import com.alsania.ui.MessageActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.StorActivity;
import com.alsania.ui.image.ShareHelper;
import com.alsania.ui.juvenile.event.JuvenileModeEvent;
import com.alsania.ui.juvenile.supervision.JuvenileModeHelper;
import com.alsania.ui.view.ChatActionListener;
import com.alsania.ui.view.ChatMenuView;
import com.alsania.ui.view.ChatServiceCenterView;
import com.alsania.ui.view.ChatView;
import com.alsania.ui.view.SearchSongView;
import com.alsania.utils.AppConstants2;
import com.alsania.utils.AppPaths;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.CachedDownloader;
import com.alsania.utils.DeepLinkUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.HashUtils;
import com.alsania.utils.LogUtils;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.TopChatNotice;
import com.alsania.utils.TrackUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.AttackDialog;
import com.alsania.view.CustomViewPager;
import com.alsania.view.DialogBuilder;
import com.alsania.view.LiveStartController;
import com.alsania.view.MusicModeView;
import com.alsania.view.NotificationDialog;
import com.alsania.view.ProfileDialogController;
import com.alsania.view.RedPacketCountdownView;
import com.alsania.view.RedPacketDialog2;
import com.alsania.view.RoleDialogView;
import com.alsania.view.RoomManageDialog;
import com.alsania.view.TreasureBoxView;
import com.alsania.view.webview.BaseWebViewClient;
import com.alsania.view.webview.SJWebView;
import com.blankj.utilcode.util.AppUtils;
import com.galvavik.core.util.JsonUtil;
import com.galvavik.themeservice.api.resolver.FragmentType;
import com.galvavik.themeservice.api.resolver.MessageResolver;
import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.galvavik.themeservice.domain.RegionType;
import com.media.core.MediaHelper;
import com.media.effect.model.EffectListener;
import com.mifeng.ui.R;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room screen built on a Cocos2dx activity. Work for the GL surface goes through runOnGLThread,
 * and only after glReady is set.
 * <p>
 * Room activity built on the Cocos2d-x engine, so game work is split between the UI thread and the
 * GL thread. ShowSelfApp.testMode marks whether the engine has game data loaded. It is set only in
 * onGameReady(1) and cleared on failure or after releaseRootLayer; stopAnimation and releaseGame
 * touch the engine only while it is true.
 * <p>
 * Live show screen built on a Cocos2d-x activity. Room messages arrive as XMPP packets, and
 * PacketDispatchTask handles them on the UI thread.
 */
public class AudioShowActivity extends Cocos2dxActivity {

    /**
     * Listener that connectChat registers on messageSender and that ShowTimerTask adds back when
     * it is missing. Each packet is wrapped in a PacketDispatchTask and posted with runOnUiThread,
     * because the dispatch touches views, fragments and dialogs.
     */
    private final class PacketForwarder implements PacketListener {
        @Override
        public void processPacket(Packet packet) {
            AudioShowActivity.this.runOnUiThread(new PacketDispatchTask(packet));
        }
    }

    /**
     * Handler on the ShowIntervalThread looper, which initIntervalThread creates for each entered
     * room. refresh() and retryShowEnter post connectChat onto it 500 ms later, so the chat
     * connect and the enter request run off the UI thread. Its own handleMessage has no message
     * codes to act on.
     */
    private class IntervalHandler extends Handler {

        public IntervalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // shouldExitActivity is set in finish(), so anything still queued after the screen
            // starts closing is dropped with a log line.
            if (AudioShowActivity.this == null || shouldExitActivity) {
                LogUtils.logDebug("AudioShowActivity", "IntervalHandler->mShouldExitActivity=true");
                return;
            }
            if (intervalHandler == null) {
                return;
            }
            switch (msg.what) {
                default:
                    break;
            }
        }
    }

    /**
     * Registered in onCreate for CONNECTIVITY_ACTION and unregistered in onDestroy. A lost or
     * unconnected network raises the notice only once roomInfo2 is loaded and Utils reports no
     * network tip already showing. A drop before the enter result arrives shows nothing.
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

    /**
     * Static, with a weak reference, so pending countdown and immersive-mode messages cannot keep
     * a finished activity alive; a message whose activity has been collected is dropped. Codes
     * 1001, 1003 and 1007 map to the countdown step, the follow-button hint and the immersive
     * flags. Any other code, including the 1002 that setupViewPager and scheduleCountdownHide
     * send, reaches the default branch.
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
                case MSG_SHOW_COUNTDOWN:
                    activity.showCountdown();
                    break;
                case MSG_HIDE_COUNTDOWN:
                    activity.scheduleCountdownHide();
                    break;
                case MSG_SCREENTAP_ENTER:
                    activity.handleDelayedEnter();
                    break;
                default:
                    break;
            }
        }
    }

    private DialogBuilder publishBeautyDialog;
    /**
     * true when the pushOrpull extra asks to push the anchor's own stream, false for the audience
     * player. It is assigned only in onCreate, and onNewIntent returns early while it is true, so
     * a pushing screen keeps its room.
     */
    public boolean audioMode;
    /**
     * Comes from the halfOrFull extra (default true) and later from type 337 messages.
     * syncPlayerFragmentState hands it to whichever of the push or player fragment is in use.
     */
    public boolean isHalfScreen;
    /**
     * Room summary from the roomInfo extra. applyRoomTheme reads its theme, setupViewPager reads
     * its live status, and the 201 and 221 packet handlers write the new live status into it.
     */
    public RoomInfo roomInfo;
    /**
     * The audience member whose manager role the ll_promote_manager button is changing. refresh()
     * task 20004 actions 7 and 8 set its adminFlag once the server confirms.
     */
    AudienceInfo chatManager;
    public String roomParam;
    public ChatActionListener dialogView;
    public ChatActionListener chatActionListener;
    ChatMenuView chatMenuView;
    public MusicModeView musicModeView;
    public int roomType;
    private FragmentManager fragmentManager;
    /**
     * Display width in pixels, taken in onCreate. A quarter of it is the crop output size in
     * onActivityResult, and the whole value is the PK web panel height. For example, 1080 gives a
     * 270 × 270 crop and a 1080 px panel.
     */
    private int currentPage;
    /**
     * Busy flag shared by several requests. The relation requests and sendGameRequest set it and
     * return early while it is set; requestEnterRoomTask and requestStartShow also skip while it
     * is set. refresh(), handleBannerResponse and onGameResponse clear it, so a result of any kind
     * reopens the gate.
     */
    private boolean isInitialized;
    private PacketForwarder packetListener;
    /**
     * Real display width in pixels from init, measured again in onConfigurationChanged.
     * applyLayoutForOrientation passes it as the push preview width.
     */
    public int layoutMode;
    private RelativeLayout musicModeLayout;
    private RelativeLayout bottomLayout;
    private View coverView;
    private RelativeLayout contentLayout2;
    private RelativeLayout musicMode;
    private DialogBuilder chatDialog;
    private ImageView playPauseButton;
    private SeekBar seekBar;
    private TextView playTimeText;
    private CustomViewPager viewPager;
    private YJLiveShowLeftFragment leftFragment;
    private ActivityHandler activityHandler;
    private FrameLayout contentLayout;
    private int displayMode;
    private LiveStartController.PhotoPickCallback photoPickCallback;
    private File croppedPhotoFile;
    private RelativeLayout rootLayout;
    /**
     * portraitParams and landscapeParams place the red packet countdown container. Portrait puts
     * it bottom-left above the chat area; landscape puts it bottom-right, 56 dp in and 200 dp up.
     * applyLayoutForOrientation swaps them.
     */
    private RelativeLayout.LayoutParams portraitParams;
    private RelativeLayout.LayoutParams landscapeParams;
    /**
     * Red packet queues. giftQueue is the wait list, and currentQueue is what rebuildGiftViews
     * turns into RedPacketDialog2 views. finishedQueue takes packets that arrive while the newest
     * view has a non-zero index, and rollbackGiftQueue draws from it first.
     */
    private ArrayList<RedPacketBean> finishedQueue;
    private ArrayList<RedPacketBean> currentQueue;
    private ArrayList<RedPacketBean> giftQueue;
    private DialogBuilder menuDialog;
    private InputMethodManager inputMethodManager;
    private TextView titleText;
    private TextView manageText;
    private ImageView coverImage;
    private FrameLayout webContainer;
    private TreasureBoxView treasureBoxView;
    private NetworkChangeReceiver networkReceiver;
    private IntervalHandler intervalHandler;
    private HandlerThread handlerThread;
    /**
     * Runs ShowTimerTask once per second. It is started by restartInfoTimer (from onStart and
     * onResume) and by sendOnlineIq, and cancelled in onStop, onPause and onDestroy.
     */
    private Timer infoTimer;
    private String roomNotice;
    private ImageView guideImage;
    /**
     * Two-second timer from startLikeSendTimer that flushes accumulated likes; cancelled in
     * onDestroy.
     */
    private Timer cleanupTimer;
    private RelativeLayout chatLayout;
    private FlyMessageManager flyMessageManager;
    private JinshanPushFragment pushFragment;
    private JinshanPlayerFragment playerFragment;
    /**
     * Created in init and shared by the 200 ms tasks of startCountdown. It is cancelled in
     * onDestroy, which also ends every task scheduled on it.
     */
    private Timer scheduleTimer;
    /**
     * Share kind sent by requestShareResult. onCreate sets 1 for pushing and 3 for watching, and
     * prepareShare sets 5.
     */
    public int shareType;
    private PropertyValuesHolder scaleYHolder;
    private DialogBuilder songDialog;
    private SearchSongView searchSongView;
    private int selectedSongId;
    private String shareTitle;
    private String shareUrl;
    /**
     * Random value from 0 to 4, picked once in onCreate (Math.random() × 5, truncated).
     * sendViewerCount sends it plus one, so 1 to 5, as the subtype of its type 115 and 105
     * messages.
     */
    public int retryCount;
    private boolean isPushing;
    private FrameLayout pushContainer;
    private LinearLayout bottomBar;
    private boolean isMuted;
    private DialogBuilder noticeDialog;
    private ProgressDialog progressDialog;
    private DialogBuilder actionDialog;
    private DialogBuilder confirmDialog;
    private String noticeText;
    private ProfileDialogController profileDialogController;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout2;
    private RelativeLayout followMeLayout;
    private RelativeLayout likeMeShareLayout;
    private RelativeLayout chestBoxLayout;// 宝箱
    private RelativeLayout giftPanel;
    private RelativeLayout fansZhouxingLayout;
    private RelativeLayout plusOneCountLayout;
    private RelativeLayout guardLayout;
    private ImageView countdownImage;
    private SJWebView noticeWebView;
    private RoomUiFragment roomUiFragment;
    private MediaHelper mediaManager;
    private String streamUrl;
    private boolean isReconnecting;
    private PosterDialogHelper posterDialogHelper;
    private RoomPosterManager roomPosterManager;
    /**
     * Count of failed enter attempts used by retryShowEnter, reset to 0 by sendOnlineIq. It does
     * not hold the stream's live status.
     */
    private int liveStatus = 0;
    private String liveTitle;
    private AudioShowChatConnection chatConnection;
    private View maskView;
    private PropertyValuesHolder scaleXHolder;
    public InputFragment inputFragment;
    public boolean hasPlayer;
    public RoomStatus roomStatus;
    public BaseInfoInRoom baseInfoInRoom;
    public AnchorBean anchorInfo;
    public HashMap<String, ArrayList<GiftBean>> giftMap;
    public ArrayList<GiftTpls> giftTplsList;
    public int audienceCount;
    public int screenWidth;
    public int screenHeight;
    public int statusBarHeight;
    public YJLiveShowFragment mainFragment;
    public boolean isFollowed = false;
    public boolean isLinking = false;
    /**
     * true while the VIP entry effect is off. vipEffectHandler sets it after hiding the effect,
     * and code 100 hides only while it is false.
     */
    public boolean vipEffectHidden = true;
    private boolean isPaused = false;
    private boolean isStopped = false;
    public int selectedPosition = -1;
    public PlayState playState = PlayState.NONE;
    private int[] countdownImages = {R.drawable.start_count_3, R.drawable.start_count_2,
            R.drawable.start_count_1};
    private List<JSONObject> messageBuffer = Collections.synchronizedList(new ArrayList<>());
    /**
     * Index into countdownDrawables. showCountdown moves it through 0, 1, 2 and 3, and nothing
     * here sets it back, so the 3-2-1 countdown plays once per activity.
     */
    private int countdownIndex = 0;
    public int sendCount = 0;
    public int comboCount = 0;
    private ImSender imSender = null;
    public ArrayList<Integer> managerIds = new ArrayList<>();
    private List<RankInfo> rankList = new ArrayList<>();
    private int rankIndex = 0;
    private List<RedPacketDialog2> redPacketDialogs = new ArrayList<>();
    private List<RedPacketCountdownView> countdownViews = new ArrayList<>();
    private List<RedPacketCountdownTimer> redPacketTimers = new ArrayList<>();
    public int giftPage = 1;
    public int rankPage = 1;
    /**
     * guideMessageWhat is the message code of guideHandler. guideCountdown holds the ticks left
     * before the next hint, and guideStep (1 to 5) is the hint shown next. The help overlay's
     * click handler also reads and advances guideStep.
     */
    public int guideMessageWhat = 1;
    public int guideCountdown = 3;
    public int guideStep = 1;
    public List<BoxItemBean> boxList = new ArrayList<>();
    public List<BoxItemBean> openedBoxList = new ArrayList<>();
    private boolean isFirstEnter = true;
    /**
     * Stack of rooms left by switching: saveRecentRoom pushes, popRecentRoom pops. setupViewPager
     * shows the top entry's avatar on the left page, or "-1" when the stack is empty.
     */
    private ArrayList<RoomBean> roomList = new ArrayList<>();
    private ArrayList<Integer> giftIdList = new ArrayList<>();
    public boolean isRecording = false;
    // Steps through the room guide hints, one step every three seconds.
    public Handler guideHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (AudioShowActivity.this != null && !shouldExitActivity) {
                try {
                    if (message.what == guideMessageWhat) {
                        // With ticks left, it only schedules the next tick. The decrement runs
                        // after the switch, so a reset to 3 becomes 2 at once. The first hint
                        // therefore appears at the fourth tick (3 s) and each later hint three
                        // ticks after the one before.
                        if (guideCountdown > 0) {
                            sendEmptyMessageDelayed(guideMessageWhat, 1000L);
                        } else {
                            // Each step hides the current hint, shows the next one, restarts a
                            // three-tick wait and moves guideStep on. Step 4 either goes on to the
                            // fans-star hint or ends the guide by hiding the overlay layers.
                            switch (guideStep) {
                                case 1:
                                    chestBoxLayout.setVisibility(View.GONE);
                                    giftPanel.setVisibility(View.VISIBLE);
                                    guideCountdown = 3;
                                    sendEmptyMessageDelayed(guideMessageWhat, 1000L);
                                    guideStep = 2;
                                    break;
                                case 2:
                                    giftPanel.setVisibility(View.GONE);
                                    followMeLayout.setVisibility(View.VISIBLE);
                                    sendEmptyMessageDelayed(guideMessageWhat, 1000L);
                                    guideCountdown = 3;
                                    guideStep = 3;
                                    break;
                                case 3:
                                    followMeLayout.setVisibility(View.GONE);
                                    likeMeShareLayout.setVisibility(View.VISIBLE);
                                    sendEmptyMessageDelayed(guideMessageWhat, 1000L);
                                    guideCountdown = 3;
                                    guideStep = 4;
                                    break;
                                case 4:
                                    // The fans-star hint is shown only when the app's version name
                                    // equals this exact string; any other version ends the guide
                                    // after the share hint.
                                    if (AppUtils.getAppVersionName().equals("2.6.0")) {
                                        likeMeShareLayout.setVisibility(View.GONE);
                                        fansZhouxingLayout.setVisibility(View.VISIBLE);
                                        sendEmptyMessageDelayed(guideMessageWhat, 1000L);
                                        guideCountdown = 3;
                                        guideStep = 5;
                                    } else {
                                        removeMessages(guideMessageWhat);
                                        likeMeShareLayout.setVisibility(View.GONE);
                                        topLayout.setVisibility(View.GONE);
                                        bottomLayout2.setVisibility(View.GONE);
                                    }
                                    break;
                                case 5:
                                    removeMessages(guideMessageWhat);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Runs after every tick, including the ones that just reset guideCountdown
                        // to 3.
                        guideCountdown--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            LogUtils.logDebug("AudioShowActivity", "mGuideHandler->mShouldExitActivity=true");
        }
    };
    /**
     * updateGiftRank removes and re-posts code 2 (at once) and code 1 (five seconds later)
     * whenever the top-three list changes. This handler returns after its exit and fragment
     * checks.
     */
    public Handler vipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (AudioShowActivity.this != null && !AudioShowActivity.this.shouldExitActivity) {
                if (AudioShowActivity.this.liveShowFragment == null) {
                    return;
                }
                return;
            }
            LogUtils.logDebug("AudioShowActivity", "mVipHandler->mShouldExitActivity=true");
        }
    };
    /**
     * Hides the VIP effect on the main fragment. Code 100 acts only while the effect is shown
     * (vipEffectHidden false), code 101 hides it regardless, and both leave vipEffectHidden true.
     */
    public Handler vipEffectHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (AudioShowActivity.this != null && !shouldExitActivity) {
                if (mainFragment == null) {
                    return;
                }
                switch (message.what) {
                    case 100:
                        if (vipEffectHidden) {
                            break;
                        }
                        mainFragment.setVipEffectVisible(Boolean.valueOf(false));
                        vipEffectHidden = true;
                        break;
                    case 101:
                        mainFragment.setVipEffectVisible(Boolean.valueOf(false));
                        vipEffectHidden = true;
                        break;
                    default:
                        break;
                }
                return;
            }
            LogUtils.logDebug("AudioShowActivity", "mVipHandler->mShouldExitActivity=true");
        }
    };
    private boolean canSwitchRoom = true;
    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };
    private boolean isKeyboardShown = false;
    /**
     * Full-screen video for the PK page. onShowCustomView puts the page's video view where
     * noticeWebView sat in the same parent and keeps the callback. A second request while one is
     * held only ends the held one. onHideCustomView swaps noticeWebView back in.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        private View customView = null;
        private WebChromeClient.CustomViewCallback customViewCallback = null;

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                return;
            }
            ViewGroup parent = (ViewGroup) noticeWebView.getParent();
            parent.removeView(noticeWebView);
            parent.addView(view);
            customView = view;
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            if (customView != null) {
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                ViewGroup parent = (ViewGroup) customView.getParent();
                parent.removeView(customView);
                parent.addView(noticeWebView);
                customView = null;
            }
        }
    };
    private ArrayList<RoomListItem> itemList = new ArrayList<>();
    private boolean isTouchEnabled = true;
    private float touchDownX = 0.0F;
    private float touchDownY = 0.0F;
    /**
     * Shared by the user-card dialog buttons and the play-help overlay. Card buttons read the
     * AudienceInfo from the tag of the button's grandparent view, so they depend on that nesting
     * in the card layout. Utils.isFastClick drops rapid repeat taps.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.isFastClick()) {
                return;
            }
            int isPC = 0;
            switch (v.getId()) {
                case R.id.ll_talkto_other: {
                    AudienceInfo openChatUserInfo = (AudienceInfo) ((View) v.getParent().getParent()).getTag();
                    openChat(openChatUserInfo.userId, openChatUserInfo.nickname, openChatUserInfo.avatar);
                    confirmDialog.dismiss();
                    break;
                }
                case R.id.ll_his_home: {
                    if (v.getTag() != null) {
                        // A tag of 1 marks an anonymous user, whose profile cannot be opened; an
                        // untagged button counts as 0.
                        isPC = (Integer) v.getTag();
                    }
                    AudienceInfo tmp = (AudienceInfo) ((View) v.getParent().getParent())
                            .getTag();
                    if (tmp != null) {
                        if (isPC == 1) {
                            Utils.showToast(AudioShowActivity.this, R.string.anonymous_can_not_check_profile_note);
                        } else {
                            Intent it = new Intent(getApplicationContext(),
                                    CardActivity.class);
                            it.putExtra("id", tmp.userId);
                            // Request code 100 returns followType and id, which onActivityResult
                            // uses to update the anchor's follow state.
                            startActivityForResult(it, 100);
                        }
                    }
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                    break;
                }
                case R.id.ll_promote_manager: {
                    AudienceInfo tmp1 = (AudienceInfo) ((View) v.getParent()
                            .getParent()).getTag();
                    if (tmp1 != null) {
                        // The target, label and icon are kept so refresh() can update them when
                        // the 20004 result for action 7 or 8 arrives.
                        chatManager = tmp1;
                        manageText = (TextView) v
                                .findViewById(R.id.tv_promote_manager);
                        coverImage = (ImageView) v
                                .findViewById(R.id.iv_promote_manager);
                        // Role 0 sends action 7 to promote, role 1 sends action 8 to demote, and
                        // role 2 is the anchor, which only gets a toast.
                        if (tmp1.role == 0) {
                            sendRoomAction(7, tmp1.userId, "");
                        } else if (tmp1.role == 1) {
                            sendRoomAction(8, tmp1.userId, "");
                        } else if (tmp1.role == 2) {
                            Toast.makeText(getApplicationContext(),
                                    "该用户为主播", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case R.id.ll_tip_off: {
                    AudienceInfo tipOffUserInfo = (AudienceInfo) ((View) v.getParent().getParent()).getTag();
                    if (tipOffUserInfo != null) {
                        // Hands the user's id to inputFragment.showSongMenu.
                        inputFragment.showSongMenu(tipOffUserInfo.userId);
                    }
                    break;
                }
                case R.id.ll_kicking_user: {
                    AudienceInfo kickUser = (AudienceInfo) ((View) v.getParent().getParent()).getTag();
                    if (kickUser != null) {
                        // AttackDialog type 2 is used for kicking here, and type 1 for silencing
                        // below.
                        showInteractionDialog(2, kickUser);
                    }
                    break;
                }
                case R.id.ll_forbid_talk: {
                    AudienceInfo forbidUser = (AudienceInfo) ((View) v.getParent().getParent()).getTag();
                    if (forbidUser != null) {
                        showInteractionDialog(1, forbidUser);
                    }
                    break;
                }
                case R.id.rl_champion:
                case R.id.rl_secondplace:
                case R.id.rl_thirdplace:
                    // Tapping a top-three entry passes that rank's name to sendTextToPanel.
                    if (v.getTag() != null) {
                        RankInfo rank = ((RankInfo) v
                                .getTag());
                        if (rank != null) {
                            sendTextToPanel(rank.getName());
                        }
                    }
                    break;
                case R.id.rl_fensi_zhouxing:
                    // Tapping the fans-star hint ends the guide: pending ticks are removed and
                    // every overlay layer is hidden.
                    if (guideHandler != null) {
                        guideHandler.removeMessages(guideMessageWhat);
                    }
                    fansZhouxingLayout.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);
                    bottomLayout2.setVisibility(View.GONE);
                    break;
                case R.id.rl_room_play_help:
                    // Tapping the overlay jumps ahead. It shows the hint for the current guideStep
                    // at once, restarts guideHandler with a fresh three-tick countdown and then
                    // advances guideStep, so the handler carries on from the following hint.
                    switch (guideStep) {
                        case 1:
                            if (guideHandler != null) {
                                guideHandler.removeMessages(guideMessageWhat);
                            }
                            guideCountdown = 3;
                            guideHandler.sendEmptyMessage(guideMessageWhat);
                            followMeLayout.setVisibility(View.GONE);
                            likeMeShareLayout.setVisibility(View.GONE);
                            giftPanel.setVisibility(View.VISIBLE);
                            chestBoxLayout.setVisibility(View.GONE);

                            break;
                        case 2:
                            if (guideHandler != null) {
                                guideHandler.removeMessages(guideMessageWhat);
                            }
                            guideCountdown = 3;
                            guideHandler.sendEmptyMessage(guideMessageWhat);
                            followMeLayout.setVisibility(View.VISIBLE);
                            likeMeShareLayout.setVisibility(View.GONE);
                            chestBoxLayout.setVisibility(View.GONE);
                            giftPanel.setVisibility(View.GONE);
                            break;
                        case 3:
                            if (guideHandler != null) {
                                guideHandler.removeMessages(guideMessageWhat);
                            }
                            guideCountdown = 3;
                            guideHandler.sendEmptyMessage(guideMessageWhat);
                            followMeLayout.setVisibility(View.GONE);
                            likeMeShareLayout.setVisibility(View.VISIBLE);
                            chestBoxLayout.setVisibility(View.GONE);
                            giftPanel.setVisibility(View.GONE);
                            break;
                        case 4:
                            // Same version-name check as in guideHandler step 4.
                            if (AppUtils.getAppVersionName().equals("2.6.0")) {
                                if (guideHandler != null) {
                                    guideHandler.removeMessages(guideMessageWhat);
                                }
                                guideCountdown = 3;
                                guideHandler.sendEmptyMessage(guideMessageWhat);
                                likeMeShareLayout.setVisibility(View.GONE);
                                fansZhouxingLayout.setVisibility(View.VISIBLE);
                            } else {
                                if (guideHandler != null) {
                                    guideHandler.removeMessages(guideMessageWhat);
                                }
                                likeMeShareLayout.setVisibility(View.GONE);
                                topLayout.setVisibility(View.GONE);
                                bottomLayout2.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                    // Runs on every tap, including steps past 4, where the switch does nothing.
                    guideStep++;
                    break;
                default:
                    break;
            }
        }
    };
    private String liveStopFragmentTag = "live_sotp_fragment";
    /**
     * Set once, in finish(). The handlers, delayed runnables and isShouldExit check it so that
     * nothing acts on a closing screen.
     */
    private boolean shouldExitActivity = false;
    public boolean isClosing = false;
    private boolean hasRegistered = false;
    public boolean isBackground = false;
    /**
     * Registered in registerLiveReceiver for the unread-count and chat-message actions and
     * unregistered in onDestroy. Either action refreshes the unread badge once the live fragment
     * exists.
     */
    private BroadcastReceiver liveReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((AppConstants2.ACTION_UPDATE_UNREAD.equals(intent.getAction()) ||
                    "com.alsania.receive_openfiremsg".equals(intent.getAction()))
                    && liveShowFragment != null) {
                liveShowFragment.updateUnreadBadge();
            }
        }
    };
    public int volumeLevel = 1;
    private int seekProgress = 0;
    /**
     * Only drags by the user update seekProgress. The player is sought once, when the finger
     * lifts, not on every progress change.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                seekProgress = progress;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            playerFragment.seekTo(seekProgress);
            playerFragment.updateProgress(seekProgress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}
    };
    private boolean isSeeking = false;

    private int roomId;
    private String bigAvatar;
    private int replayId;
    private ImSender messageSender = null;
    private String lAvatar;
    public int replyModelId = 0;
    /**
     * chatRoomKey holds the chat server host from shall_serv_ip, and chatRoomType holds its port
     * from portOf. connectChat hands both to messageSender.
     */
    private int chatRoomType;
    private String pendingText;
    private String mediaUrl;

    // 个人信息
    public UserInfo userInfo;

    private String chatRoomKey;

    /**
     * RedPacketDialog2 views built by rebuildGiftViews, one per packet in currentQueue.
     * advanceGiftQueue reads the last one's index to decide whether a new packet can be shown.
     */
    private List<RedPacketDialog2> giftViews = new ArrayList<RedPacketDialog2>();

    public List<BoxItemBean> boxItems = new ArrayList<BoxItemBean>();
    public ArrayList<GiftTpls> giftTemplates;
    /**
     * true while the pager shows its left page (position 0). It stops template and face-prop
     * animations, makes ShowTimerTask discard queued templates and turns off swipe detection.
     */
    public boolean isAnimationBlocked;
    private RoomPosterManager connectionManager;
    public HashMap<String, ArrayList<GiftBean>> giftsByType;
    private FrameLayout animContainer;
    /**
     * Set when the audience stop screen is shown. While it is set, showNextNewsDialog holds back
     * notifications for the audience; onNewIntent clears it for the next room.
     */
    private boolean hasRoomChanged = false;

    /**
     * Templates that arrived before the engine could play them. ShowTimerTask replays one per run
     * once glReady, mGLSurfaceView and testMode all hold, and clears the list while animations are
     * blocked. The list is synchronized because the UI thread and the timer thread both use it.
     */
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
    private DialogBuilder popupDialog;
    /**
     * Controller for the PK panels. onNewIntent resets it, and PacketDispatchTask feeds it types
     * 234, 236 and 238.
     */
    private com.alsania.show.utils.pk.PkController roomSwitchHelper;
    public LiveStartController liveStartController;
    private View rootView;
    private DialogBuilder moreDialog;
    private com.media.core.MediaHelper mediaPlayer;
    private AudioShowChatConnection enterListener;
    /**
     * Set on the UI thread once the engine has been attached to the animation container, one
     * second after onCreate. Engine work from onPause, orientation changes and handleAnimation is
     * skipped until then.
     */
    private boolean glReady = false;
    private boolean isPlaying = false;
    /**
     * Set by popRecentRoom so that the following onNewIntent does not push the room being left
     * back onto roomList; onNewIntent clears it after that check.
     */
    private boolean isInitialized2;

    /**
     * Replay play/pause button. Each tap flips isPlaying and swaps the icon; onNewIntent resets it
     * to the play icon with isPlaying false.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isPlaying = !isPlaying;
            if (isPlaying) {
                playButton.setBackgroundResource(R.drawable.qyvideo_pause_btn);
                playerFragment.onPlayerResume();
            } else {
                playButton.setBackgroundResource(R.drawable.qyvideo_start_btn);
                playerFragment.onPlayerPause();
            }
        }
    };

    public void refreshLiveShow() {
        if (liveShowFragment != null) {
            liveShowFragment.updateView();
        }
    }

    /**
     * Sends the type 104 enter notice with uid, room, avatar and nickname. It needs roomInfo2
     * loaded and a sender with a host and a non-zero port, and it is skipped for hidden entry.
     * Visitors send the visitorUid that the 20001 result supplied.
     */
    private void sendEnterRoomMessage() {
        if (roomInfo2 != null && messageSender != null && !TextUtils.isEmpty(messageSender.getHost())
                && messageSender.getPort() != 0) {
            messageSender.setUserId(AppPreferences.loadLoginInfo(getApplicationContext()).getUserId());
            if (!Utils.isHiddenEnter()) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("type", 104);
                    object.put("uid", AppPreferenceStore.isVisitorLogin() ? visitorUid : userInfo.getUserId());
                    object.put("roomid", roomId);
                    object.put("avatar", userInfo.getAvatar());
                    object.put("nickname", userInfo.getNickname());
                    com.alsania.show.im.ImMessage message = new com.alsania.show.im.ImMessage(object.toString());
                    messageSender.send(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on ActivityHandler code 1003. Removing the pending 1002 before posting a new one keeps
     * at most one queued, so repeated calls move the deadline to three seconds after the last
     * call.
     */
    public void scheduleCountdownHide() {
        liveShowFragment.animateFollowButton();
        activityHandler.removeMessages(1002);
        activityHandler.sendEmptyMessageDelayed(1002, 3000);
    }
    private int[] countdownDrawables = new int[]{com.mifeng.ui.R.drawable.start_count_3,
            com.mifeng.ui.R.drawable.start_count_2, com.mifeng.ui.R.drawable.start_count_1};
    /**
     * Pop effect for the countdown digits: each axis goes 0.5 → 4 → 0.5 → 1 over showCountdown's
     * 400 ms animation. The holders are built once in init and reused for every digit.
     */
    private void createScaleAnimators() {
        scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 4f, 0.5f,1.0f);
        scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f, 4f, 0.5f,1.0f);
    }
    public int x = 1;
    /**
     * Started by postUiRefresh and repeated through ActivityHandler code 1001. Calls with index 0,
     * 1 and 2 show the 3, 2 and 1 images one second apart; the call with index 3 hides the image
     * and stops rescheduling.
     */
    public void showCountdown() {
        if (countdownIndex < 3) {
            countdownImage.setVisibility(View.VISIBLE);
            countdownImage.setBackgroundResource(countdownDrawables[countdownIndex]);
            ObjectAnimator.ofPropertyValuesHolder(countdownImage, scaleXHolder, scaleYHolder).setDuration(400).start();
            countdownIndex ++;
            activityHandler.sendEmptyMessageDelayed(MSG_SHOW_COUNTDOWN, 1000);
        } else {
            countdownImage.setVisibility(View.GONE);
        }
    }

    public int getRoomId() {
        return roomId;
    }

    /** The room server's port: AudioShowLauncher passes it as text; 5222 when it is missing. */
    private static int portOf(Intent intent) {
        String port = intent.getStringExtra("shall_serv_port");
        // For example, "5223" gives 5223, while a missing, empty or non-numeric value such as
        // "52x" gives 5222.
        return TextUtils.isEmpty(port) || !TextUtils.isDigitsOnly(port) ? 5222 : Integer.parseInt(port);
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
            roomUiFragment.setScrollLocked(state);
        }
    }

    private PosterDialogHelper showHelper;
    public YJLiveShowFragment liveShowFragment;
    private ImageView playButton;

    public boolean isPaused2 = false;
    private int visitorUid;

    public BaseInfoInRoom roomInfo2;
    private ArrayList<Integer> boxCodes = new ArrayList<Integer>();

    /**
     * Returns the newest stacked room, or null when the stack is empty. It marks the next room
     * switch as going back, so that switch is not stacked again.
     */
    public RoomBean popRecentRoom() {
        RoomBean recentRoom = (roomList.size() != 0) ? roomList.remove(roomList.size() - 1) : null;
        isInitialized2 = true;
        return recentRoom;
    }

    /**
     * Needs roomInfo2 loaded, with at least two entries in its room list.
     */
    public RoomBean getSecondRoom() {
        return roomInfo2.getRoomlist().get(1);
    }

    /**
     * 保存最近打开的房间
     *
     * @param roomid
     */
    private void saveRecentRoom(int roomid) {
        // The entry pushed is the room being left: the current roomId and bigAvatar, read before
        // onNewIntent changes them. The loop removes an older entry matching roomid, the room
        // being entered. Example: with stack [5, 7], leaving 9 for 7 gives [5, 9].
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
        // A roomid of 0 marks a share callback rather than a room switch, so the intent goes only
        // to ShareHelper.
        int id = intent.getIntExtra("roomid", 0);
        if (id == 0) {//分享的回调
            ShareHelper.dispatchNewIntent(intent);
            return;
        }
        // A pushing screen stays in its room.
        if (audioMode) {
            return;
        }
        checkResourceVersion();
        loadGiftData();
        if (roomSwitchHelper != null) {
            roomSwitchHelper.reset();
        }
        int roomid = intent.getIntExtra("roomid", 0);
        // Records the room being left, unless this switch came from popRecentRoom.
        if (!isInitialized2 && roomid != roomId) {
            saveRecentRoom(roomid);
        }
        isInitialized2 = false;
        roomId = roomid;
        // The mic/poster state is stored per room, so it is reloaded for the new id before
        // anything reads it.
        micState = AppPreferences.getRoomPosterState(this, roomId);
        bigAvatar = intent.getStringExtra("bigAvatar");
        replayId = intent.getIntExtra("replay_id", 0);
        isHalfScreen = intent.getBooleanExtra("halfOrFull", true);
        roomInfo = (RoomInfo) intent.getSerializableExtra("roomInfo");

        // The old stream is stopped before the new live status and URL are set and played.
        playerFragment.stopPlayer();
        // the replay bar starts again from its play icon
        isPlaying = false;
        playButton.setBackgroundResource(R.drawable.qyvideo_start_btn);
        int liveStatus = intent.getIntExtra("live_status", 0);
        playerFragment.setLiveStatus(liveStatus);
        mediaUrl = intent.getStringExtra("media_url");
        chatRoomKey = intent.getStringExtra("shall_serv_ip");
        chatRoomType = portOf(intent);
        playerFragment.setMediaUrl(mediaUrl);
        playerFragment.playMedia(mediaUrl);
        syncPlayerFragmentState();
        parseBoxCodes(intent);
        loadTreasureBoxes();
        // The old room's poster and pop-up helpers are paused and hidden so nothing from the
        // previous room stays on screen.
        connectionManager.onPause();
        showHelper.hide();
        ShareHelper.dispatchNewIntent(intent);
        // Red packet countdowns of the old room are cancelled and their container emptied.
        cancelGiftTimers();
        hasRoomChanged = false;
        if (contentLayout != null && contentLayout.isShown()) {
            contentLayout.setVisibility(View.GONE);
        }
        userInfo = AppPreferences.loadLoginInfo(this);
        if (inputFragment != null) {
            inputFragment.dismissSongDialog();
        }

        // The old room's chat connection is torn down here; connectChat opens the new one after
        // the 20001 result arrives.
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
        // With roomInfo2 null, the network receiver, PacketDispatchTask and restartInfoTimer
        // ignore the old room until the enter result fills it again.
        roomInfo2 = null;
        // The room theme plays here only when the engine has game data; otherwise onGameReady
        // applies it later.
        if (ShowSelfApp.getInstance().testMode) {
            applyRoomTheme();
        }
        if (pendingMessages != null && !pendingMessages.isEmpty()) {
            pendingMessages.clear();
        }
        if (liveShowFragment != null) {
            liveShowFragment.init();
            liveShowFragment.refresh2();
        }
        // Skipped while another request holds isInitialized.
        requestEnterRoomTask();

        super.onNewIntent(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.logWarn(getClass().getName(), "onCreate Start");
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFormat(PixelFormat.TRANSLUCENT);

        setContentView(R.layout.audio_show);
        checkResourceVersion();

        EventBus.getDefault().register(this);
        // Unless preloading on room entry is enabled, the background resource download is paused
        // for the life of this screen; finish() posts START_DOWNLOAD to resume it.
        if (!ResourceManager.getPreLoadEnterRoom()) {
            EventBus.getDefault().post(new ServiceCommand(ServiceCommand.ServiceAction.STOP_DOWNLOAD));
        }
        int num1 = (int) (Math.random() * 5.0);
        retryCount = num1;

        activityHandler = new ActivityHandler(this);

        connectionManager = new com.alsania.show.utils.RoomPosterManager(this);

        chatList = (RelativeLayout) findViewById(R.id.rl_chat_list);

        chatListParent = (RelativeLayout) findViewById(R.id.rl_chatList_parent);
        // Swallows every touch on the chat list overlay so taps do not reach the room views under
        // it.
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
        // redPacketLayout names the same container, and RedPacketCountdownTimer uses that name. It
        // starts hidden until a countdown tick shows it.
        redPacketLayout = contentLayout2;
        contentLayout2.setVisibility(View.GONE);
        // Landscape placement: 40 dp wide, aligned bottom-right with a 56 dp right margin and a
        // 200 dp bottom margin.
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
        micState = AppPreferences.getRoomPosterState(this, roomId);
        bigAvatar = intent.getStringExtra("bigAvatar");
        replayId = intent.getIntExtra("replay_id", 0);
        lAvatar = intent.getStringExtra("l_avatar");
        // A replay id marks a replay. The shareType 4 set here is replaced by the mode branch
        // further down.
        if (replayId != 0) {
            shareType = 4;
        }

        pendingText = intent.getStringExtra("quality");
        audioMode = intent.getBooleanExtra("pushOrpull", false);
        isHalfScreen = intent.getBooleanExtra("halfOrFull", true);

        // init builds the views, fragments, messageSender and timers that the rest of onCreate
        // uses, so it has to run before the layout and mode code below.
        init();
        portraitParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(this, 40),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        portraitParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        portraitParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The countdown container sits above the template area, which is 376/960 of the height
        // below the status bar, plus 90 dp. Example: screenHeight 1920 and a 60 px status bar give
        // (1920 − 60) × 376 / 960 = 728 px (integer division of 699360 by 960), then 90 dp more.
        int templateHeight = (screenHeight - Utils.getStatusBarHeight(this)) * 376 / 960;
        int marginBottom = templateHeight + DensityUtils.dip2px(this, 90);
        portraitParams.setMargins(DensityUtils.dip2px(this, 12), 0, 0, marginBottom);
        if (contentLayout2 != null) {
            contentLayout2.setLayoutParams(portraitParams);
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (animContainer != null) {
            // The engine is attached to animContainer one second after creation. Only then is
            // glReady set and the GL surface resumed, and the delayed run is dropped if the screen
            // is already closing.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AudioShowActivity.this == null || shouldExitActivity) {
                        LogUtils.logDebug("AudioShowActivity","onStart->sub thread->mShouldExitActivity=true");
                        return;
                    }
                    initWithFrameContainer(animContainer);
                    // The engine ignores touches until a game goes full screen, when
                    // sendGameAction or maximizeGame turns them back on.
                    setShouldHandleTouch(false);
                    glReady = true;
                    Cocos2dxHelper.onResume();
                    mGLSurfaceView.onResume();
                }
            }, 1000);
        }
        mediaUrl = intent.getStringExtra("media_url");
        chatRoomKey = intent.getStringExtra("shall_serv_ip");
        chatRoomType = portOf(intent);
        // Pushing: the start overlay is built and pushFragment takes the shared container. The
        // room is entered later through setPendingTitle and requestStartShow rather than
        // requestEnterRoomTask.
        if (audioMode) {
            // 推流
            mediaPlayer = new com.media.core.MediaHelper(this);
            initPushFragment();
            // initPushFragment has just created publishBeautyDialog, so the l_avatar extra reaches
            // the start overlay's photo callback.
            sendTextToPanel(lAvatar);
            if (pushFragment == null) {
                pushFragment = JinshanPushFragment.newInstance(pendingText,
                        isHalfScreen);
            }
            enterListener = new com.alsania.show.utils.AudioShowChatConnection(this);
            shareType = 1;
            fragmentManager.beginTransaction().replace(R.id.jinshan_push_container, pushFragment, "jinshan")
                    .commit();
            // Clears the stored prop data at the start of a new broadcast.
            AppPreferences.savePropData(null);
        } else {
            // 拉流
            if (playerFragment == null) {
                // Watching: the player fragment is created once, with the stream URL and live
                // status from the intent, and the enter request is sent right away.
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
            requestEnterRoomTask();
        }

        // Swallows touches on the player scroll area so they do not reach the pager beneath it.
        findViewById(R.id.player_scroll_view).setOnTouchListener((view, motionEvent) -> consumeTouch(view, motionEvent));
        // boxCodes must be filled before loadTreasureBoxes filters the boxes by them.
        parseBoxCodes(intent);
        // 加载播放页的礼盒数据
        loadTreasureBoxes();
        LogUtils.logWarn(getClass().getName(), "onCreate end");
    }

    /**
     * Merges the playBoxCodes and treasureBoxes JSON arrays into boxCodes. Both are parsed before
     * either is read, so a missing or malformed extra drops both and leaves boxCodes empty.
     * Non-integer entries become 0 through optInt.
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
        // Keeps the enabled boxes whose id appears in boxCodes, sorts them by seq ascending into
        // boxItems, then lets cleanUpBoxes check the pushing red dot. Example: codes [3, 8] with
        // boxes 3 (seq 2), 5 and 8 (seq 1) give [8, 3].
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
                // Returns 1 when the first seq is larger, and -1 in every other case, ties
                // included.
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
     * Pushing only. When no enabled box's gameCode equals the saved red-dot game code, the code is
     * reset to -1 and the dot flag cleared. A match returns at once and leaves both as they are.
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

    /**
     * The engine has reported ready before (offlineMode) but game data is not loaded (testMode
     * false). In that case a recreated GL surface asks for the base game, action 1, again.
     */
    @Override
    protected void onGLSurfaceViewCreate(){
        if (!ShowSelfApp.getInstance().offlineMode) {
            return;
        }
        if (!ShowSelfApp.getInstance().testMode) {
            sendGameAction(1);
        }
    }

    /**
     * Builds the push start overlay. A non-null publishBeautyDialog is what sendTextToPanel and
     * sendFile take as push mode. The overlay is added over the window in a runnable posted to
     * viewPager, after adjustBottomMargin has run.
     */
    protected void initPushFragment() {
        if (publishBeautyDialog == null) {
            publishBeautyDialog = new DialogBuilder();
        }
        publishBeautyDialog.setCancelable(false);
        liveStartController = new LiveStartController(AudioShowActivity.this);
        rootView = liveStartController.createView();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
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

    /**
     * Shown by sendGameAction while another game is running; its listener does nothing, so it only
     * informs.
     */
    private void showGamingDialog() {
        Utils.showCustomDialog(this, null, "当前有游戏正在进行中...", null, 0, "确定", getResources().getColor(
                R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean active) {
                    }
                }, true);
    }

    /**
     * minPlayers is the wealth level name that sendGameAction looked up, placed before the fixed
     * text.
     */
    private void showEnterRoomDialog(String minPlayers) {
        Utils.showCustomDialog(this, null, minPlayers + "及以上玩家才能进入呦！", null, 0, "确定", getResources().getColor(
                R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean active) {
                    }
                }, true);
    }

    /**
     * Reached through sendGameAction(42) while a game runs. It ends the game through
     * hidePlaneButton, hides the fragment's plane button and closes the more dialog.
     */
    private void leaveRoom() {
        hidePlaneButton();

        liveShowFragment.hidePlaneButton();

        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
    }

    /**
     * Ends the running game: its layer is removed on the GL thread and no game counts as running.
     */
    private void hidePlaneButton() {
        // gameRunning is cleared at once on the calling thread; the game layer itself is removed
        // on the GL thread.
        gameRunning = false;
        runOnGLThread(this::removeGmLayer);
    }


    /**
     * Skipped while the left page shows or when the user turned off this kind of effect. With the
     * engine loaded, the template plays on the GL thread; otherwise it waits in pendingMessages
     * for ShowTimerTask.
     */
    private void handleTemplate(JSONObject templateInfo) {
        String play_template = templateInfo.optString("playTemplate");
        if (!isAnimationBlocked && !isGiftOrVehicleBlocked(play_template)) {
            // 播放指定动画模板
            if (mGLSurfaceView != null && ShowSelfApp.getInstance().testMode) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (templateInfo != null) {
                            handleAnimation(templateInfo);
                        }
                    }
                });// 测试模式
            } else {
                pendingMessages.add(templateInfo);
            }
        }
    }
    /**
     * Runs on the GL thread. It drops a template for any other room, such as one queued before
     * onNewIntent changed roomId.
     */
    private void handleAnimation(JSONObject templateInfo) {
        int roomid = templateInfo.optInt("roomid");
        if (roomid != roomId) {
            return;
        }
        if (glReady && mGLSurfaceView != null) {
            nativeStartAnimation(templateInfo.toString());
        }
    }
    /**
     * Forwards results to the open chat view, which asked for the permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (dialogView != null) {
            dialogView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private static final int SHOW_COUNTDOWN = 1001;
    private static final int HIDE_COUNTDOWN = 1003;
    private RelativeLayout llPlayorPauseView;
    private ImageView mPlayerButton;
    private SeekBar mSeekBar;
    private TextView mPlayerTime;
    private CustomViewPager myViewPager;
    private YJLiveShowLeftFragment fragment2;
    private ActivityHandler mActivityHandler;
    private FrameLayout mFlStopContent2;
    private File currentFile;
    //房间号
    private TextView anchorIdText;
    private RelativeLayout flyingContainer;
    private FlyMessageManager flyingMessageView;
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
    public boolean isShowing;
    public UserInfo mUserInfo;
    public int currentMode = -1;
    public GameType gameType = GameType.NONE;
    private int pauseStatus = 0;
    public int mHasSubscribe = 0;
    public int mGiftMode = 0;
    private int timeCount = 0;
    private List<RedPacketCountdownView> redPacketViews = new ArrayList<>();
    private List<RedPacketCountdownTimer> countDownTimers = new ArrayList<>();
    private ArrayList<ActivityInfo2> bannerPosters = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareHelper.dispatchActivityResult(requestCode, resultCode, data);
        // Codes 15, 111 and 22 belong to the chat view while one is open. With no chat view, 111
        // is a cropped room image: it is compressed and uploaded as task 1014, whose success calls
        // sendFile.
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
        // Result of editing the notice and greetings (request 500).
        if (resultCode == RESULT_OK && requestCode == 500) {
            String notice = data.getStringExtra("notice");
            if (!roomInfo2.getNotice().equals(notice))
                roomInfo2.setNotice(notice);
            anchorInfo.setGreetings(data.getStringExtra("greetings"));
        }
        // Card result. followType 1 (followed) sets relation 2 and followType 2 (unfollowed) sets
        // 0, but only when the card was the current anchor's. A 0 in either extra ends handling.
        if (resultCode == RESULT_OK && requestCode == 100) {
            int followType = data.getIntExtra("followType", 0);
            int anchorId = data.getIntExtra("id", 0);
            if (followType == 0 || anchorId == 0)
                return;

            if (anchorInfo != null && anchorInfo.getAnchor_uid() == anchorId) {
                // 更新主播关注信息
                if (roomInfo2 != null) {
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
        // Camera photo (request 2): compressed, then sent to a square crop a quarter of the screen
        // width wide, e.g. 270 × 270 on a 1080 px display.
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
            Utils.startPhotoZoom(AudioShowActivity.this, imageUri, 1, 1, currentPage / 4,
                    currentPage / 4);
            return;
        }
        // A gallery pick (request 202) goes to the same crop; a URI that cannot be resolved shows
        // a toast instead.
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
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        LogUtils.logDebug(getClass().getName(), "onStart start");
        super.onStart();
        restartInfoTimer();
        // Animations are not loaded while the screen is stopped; loadAndPlayAnimation checks this
        // flag, which onStop sets again.
        isLoadingAnimation = false;
        LogUtils.logDebug(getClass().getName(), "onStart end");
    }

    @Override
    protected void onStop() {
        LogUtils.logDebug(getClass().getName(), "onStop start");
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
        // enterListener is stopped while paused and reconnected in onResume.
        if (enterListener != null) {
            enterListener.stop();
        }

        // Engine work is skipped until glReady. On the GL thread, the game layer and animation 0
        // are removed only if game data is loaded.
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
        // Mode 0 or 1 of mUserInfo sets the app's splash flag; a null mUserInfo leaves it as it
        // is.
        if (mUserInfo != null) {
            if (mUserInfo.getMode() == 0) {
                ShowSelfApp.setSplashShown(false);
            } else if (mUserInfo.getMode() == 1) {
                ShowSelfApp.setSplashShown(true);
            }
        }
        restartInfoTimer();
        if (enterListener != null) {
            enterListener.reconnect();
        }
        super.onResume();

        LogUtils.logDebug(getClass().getName(), "onResume end");
        showNextNewsDialog();
    }

    /**
     * Cancels each red packet countdown and empties the countdown views and container. It runs on
     * room switch and in onDestroy, so old countdowns cannot finish and queue packets afterwards.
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
        // The push start overlay was added to the window, so it is detached before the base class
        // tears down.
        if (rootView != null) {
            ViewGroup parentView = (ViewGroup) rootView.getParent();
            parentView.removeView(rootView);
        }

        LogUtils.logWarn(getClass().getName(), "onDestroy start");
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        LogUtils.logWarn(getClass().getName(), "onDestroy 0");

        if (cleanupTimer != null) {
            cleanupTimer.cancel();
        }
        if (scheduleTimer != null) {
            scheduleTimer.cancel();
        }
        cancelGiftTimers();
        liveShowFragment = null;
        if (liveReceiver != null)
            this.unregisterReceiver(liveReceiver);
        LogUtils.logWarn(getClass().getName(), "onDestroy 1");
        LogUtils.logWarn(getClass().getName(), "onDestroy 2");
        RequestDispatcher.removeActivity(this);
        // intervalHandler is dropped and its thread's looper quit, which removes any pending
        // connectChat runnable.
        if (intervalHandler != null) {
            intervalHandler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        // Pending guide ticks are removed before the handler reference is dropped.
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
            flyingMessageView.destroy();
        connectionManager.onDestroy();
        showHelper.release();
        LogUtils.logWarn(getClass().getName(), "onDestroy 4");
        // The packet listener is removed before disconnecting, so no packet reaches this activity
        // during teardown.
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
        if (infoTimer != null) {
            infoTimer.cancel();
            infoTimer = null;
        }
    }

    /**
     * Restarts ShowTimerTask only while room info is loaded and the user has not been kicked (kick
     * != 1). Before the enter result arrives, sendOnlineIq is what starts it.
     */
    private void restartInfoTimer() {
        if (infoTimer != null) {
            infoTimer.cancel();
            infoTimer = null;
        }
        if (roomInfo2 != null && roomInfo2.getKick() != 1) {
            infoTimer = new Timer();
            infoTimer.schedule(new ShowTimerTask(), 1000L, 1000L);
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
        // Several fields alias the same views: playButton is mPlayerButton, bottomBar is
        // mPlayLayout, contentFrame is mJinshanPushContainer and contentLayout is mFlStopContent2.
        playButton = mPlayerButton;
        mSeekBar = (SeekBar) findViewById(R.id.player_seekbar);
        mPlayerTime = (TextView) findViewById(R.id.player_time);
        mPlayLayout = (LinearLayout) findViewById(R.id.player_panel);
        bottomBar = mPlayLayout;
        bottomLayout = (RelativeLayout) findViewById(R.id.player_scroll_view);
        mPlayerButton.setOnClickListener(playClickListener);
        mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        mSeekBar.setEnabled(true);
        mJinshanPushContainer = (FrameLayout) findViewById(R.id.jinshan_push_container);
        contentFrame = mJinshanPushContainer;

        // 停播后界面
        mFlStopContent2 = (FrameLayout) findViewById(R.id.fl_stop_content2);
        contentLayout = mFlStopContent2;
        mFlStopContent2.setVisibility(View.GONE);

        DisplayMetrics displaysMetrics = new DisplayMetrics();

        // Real metrics include the navigation bar height (API 17 and later); older versions fall
        // back to the usable area.
        Display display = getWindowManager().getDefaultDisplay();

        // 使用真实分辨率，包含虚拟键占用的高度
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getMetrics(displaysMetrics);
        } else {
            display.getRealMetrics(displaysMetrics);
        }
        layoutMode = displaysMetrics.widthPixels;
        pendingCount = displaysMetrics.heightPixels;

        myViewPager = (CustomViewPager) findViewById(R.id.show_fragment_container);
        viewPager = myViewPager;
        myViewPager.setTouchListener(createScrollListener());
        // The stream container covers the real height minus the status bar.
        mJinshanPushContainer.getLayoutParams().height = pendingCount - Utils.getStatusBarHeight(this);
        if (audioMode) {
            // While pushing, touches on the pager are forwarded to pushFragment before the pager
            // handles them.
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
        // Created once; onNewIntent disconnects it and reuses it for the next room.
        if (messageSender == null)
            messageSender = new ImSender();
        startLikeSendTimer();
        initPkWebView();
        loadGiftData();
        showHelper = new PosterDialogHelper();
        // The PK panels over the room: the two-sided bar and the board, the lip-queen treasure and
        // the one-key gift.
        roomSwitchHelper = new com.alsania.show.utils.pk.PkController(this,
                (RelativeLayout) findViewById(R.id.rl_show_pk_container),
                (RelativeLayout) findViewById(R.id.rl_show_pk_lip_queen),
                (RelativeLayout) findViewById(R.id.rl_show_onekey_gift));
    }

    /**
     * Needs pushFragment, which exists only when pushing, the only case in which init installs
     * this callback.
     */
    private void dispatchPreTouch(View view, MotionEvent ev) {
        pushFragment.forwardTouchEvent(ev);
    }

    /**
     * Gift lists are read on a background thread; showGiftPanel shows a not-ready toast until
     * giftsByType is set.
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

    /**
     * Shows a room poster for the URL, telling the manager whether a PK is running or has ended.
     */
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
        // The PK panel height equals the display width, so the panel is square.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pkWebLayout.getLayoutParams();
        params.height = currentPage;
        pkWebLayout.setLayoutParams(params);
    }

    /**
     * Slides the panel out with bottom_exit and hides its cover; does nothing while it is hidden.
     */
    public void hidePkWebView() {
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

    /**
     * Refreshes the live fragment and slides the panel in. The first call builds the URL, adding ?
     * or & as needed, then activity, roomid and the version name without dots. For "a/pk?x=1" in
     * room 123 with version name 1.2, that gives "a/pk?x=1&activity=…&roomid=123&version=12". Once
     * a page has finished loading, later calls run the page's refresh() script instead.
     */
    public void loadPkUrl(String url) {
        liveShowFragment.refresh2();
        showPkWebView();
        if (pkPageLoaded) {
            pkWebView.loadUrl("javascript:refresh()");
        } else {
            StringBuilder sb = new StringBuilder();
            String flag = "?";
            if (url.contains("?")) {
                flag = "&";
            }
            sb.append("&");
            sb.append("roomid");
            sb.append("=");
            sb.append(getRoomId());
            String activityDetailWeb = url + flag + "activity=" + Utils.getActivityParam(this) + sb.toString() + "&version=" + Utils.getPackageInfo(this).versionName.replace(".", "");
            pkWebView.loadUrl(activityDetailWeb);
            pkWebView.setWebChromeClient(chromeClient);

            pkWebView.setWebViewClient(new BaseWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every URL is consumed here (true is returned), so the WebView never loads a
                    // URL on its own.
                    try {

                        // App-scheme game links: start marks an anchor game as running, and end
                        // clears it.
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
                            // A load-status link is refused with a dialog in three cases: the game
                            // service is still connecting, it is not logged in (that dialog closes
                            // the screen), or a game is running.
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
                            // Any other app-scheme link becomes an intent through DeepLinkUtils
                            // and is started when one can be built.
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
                            // Plain URLs load in the same view.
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
                    // Lets later loadPkUrl calls refresh the page instead of loading it again.
                    pkPageLoaded = true;
                }
            });

        }
    }

    public void refreshPkWebView() {
        if (pkWebView != null && pkWebView.isShown()) {
            pkWebView.loadUrl("javascript:refresh()");
        }
    }

    /**
     * Asks for the room's posters with banners. For example, a base URL with no query becomes
     * base?withBanner=true&roomid=123.
     */
    public void requestBanner() {
        RequestParams param = new RequestParams();
        String baseUrl = HttpRequest2.buildUrl(ApiConfig.postersUrl, 1);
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

    /**
     * Clears the busy flag first. On a status of 0 with both keys present, it sets the rotation
     * period (seconds to milliseconds, e.g. 5 → 5000) and passes only the posters with hasBanner 1
     * to setBannerPosters.
     */
    private void handleBannerResponse(HashMap<Object, Object> hashMap) {
        isInitialized = false;
        if (hashMap != null && ((Integer) hashMap.get(ApiConfig.statusCodeKey)).intValue() == 0
                && hashMap.containsKey("take_turn_time") && hashMap.containsKey("posters")) {
            int time = (Integer) hashMap.get("take_turn_time");
            ArrayList<ActivityInfo2> posters = (ArrayList<ActivityInfo2>) hashMap.get("posters");
            ArrayList<ActivityInfo2> hints = new ArrayList<>();
            ArrayList<ActivityInfo2> banners = new ArrayList<>();
            if (liveShowFragment != null && posters != null) {
                liveShowFragment.setTime(time * 1000);

                // 分出带横幅的海报
                for (int i = 0; i < posters.size(); i++) {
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
        bannerPosters.clear();
        bannerPosters.addAll(activityInfoList);
        if (liveShowFragment != null)
            liveShowFragment.setPosterAdapterBanner(bannerPosters);
    }

    public String levelUrl;
    private View contentView;
    private int minWidth;
    private LiveStartController.PhotoPickCallback listener;
    private RelativeLayout videoLayout;
    public int imageCount;
    private String greetings;
    private ProfileDialogController followView;
    public int extraState;
    public int extraFlag;
    public int vip;
    public boolean gameFullscreen = false;
    public int fetchedCount = 0;
    public int hasSubscribed = 0;
    public ArrayList<Integer> shallChests = new ArrayList<Integer>();
    /**
     * Per-room mic/poster state, read in onCreate and onNewIntent and flipped by toggleMic.
     */
    public int micState = 1;
    /**
     * Swipe tracking for createScrollListener. isDragStart marks that the next move starts a new
     * drag, and dragStartX and dragEndX hold that drag's first and latest X.
     */
    private boolean isDragStart = true;
    private float dragStartX = 0.0F;//拖动起始位置
    private float dragEndX = 0.0F;//拖动结束位置
    /**
     * Set once sendViewerCount has sent the type 115 enter message. The 20001 success clears it,
     * so the first like flush after entering sends it again.
     */
    private boolean isEnterPending = false;
    public boolean needRefresh = false;

    private class ChatPacketListener implements PacketListener {
        @Override
        public void processPacket(Packet packet) {
            AudioShowActivity.this.runOnUiThread(new PacketDispatchTask(packet));
        }
    }

    /**
     * micState toggles between 1 and 0 (1 - 1 = 0, 1 - 0 = 1). This only holds while it starts at
     * 0 or 1. The new value is stored per room.
     */
    public void toggleMic() {
        micState = (1 - micState);
        AppPreferences.saveRoomPosterState(this, roomId, micState);
        liveShowFragment.updateBannerVisibility();
    }

    // Shows the room play-help guide overlay when its preference flags are set.
    private void showRoomPlayHelp() {
        // Audience only, and never for a juvenile-mode user.
        if (!audioMode) {
            if (JuvenileModeHelper.isEnabled()
                    && userInfo.getJuvenileFlag() == 1) {
            } else {
                // First-time users see the full guide, starting from the chest hint, and both
                // flags are cleared. Users who have seen it but not the newer hint see only the
                // fans-star hint.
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
                    // Starts the three-tick cycle; see guideHandler.
                    if (guideHandler != null) guideHandler.sendEmptyMessage(guideMessageWhat);
                }else{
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

    private void setupViewPager() {
        // "-1" is the left page avatar when no earlier room is stacked.
        String bigAvatar = "-1";
        if (roomList.size() != 0) {
            bigAvatar = roomList.get(roomList.size() - 1).getBig_avatar();
        }
        // The first room builds the two-page adapter (left page, room page); later rooms only
        // reload the pages. Both paths read the second entry of roomInfo2's room list.
        if (roomUiFragment == null) {
            leftFragment = new YJLiveShowLeftFragment();
            roomUiFragment = RoomUiFragment.newInstance(bigAvatar, roomInfo2.getRoomlist().get(1).getBig_avatar());
            viewPager.setAdapter(new TwoFragmentPagerAdapter(fragmentManager, leftFragment, roomUiFragment));
            liveShowFragment = roomUiFragment.getLiveFragment();
            viewPager.setCurrentItem(1);
        } else {
            roomUiFragment.reloadPages(bigAvatar, roomInfo2.getRoomlist().get(1).getBig_avatar());
            liveShowFragment.setAnchorInfo(anchorInfo);
            // A replay whose show is live again gets the switch-to-live control.
            if (replayId != 0 && roomInfo.getLive_status() == 1) {
                liveShowFragment.showAnchorSwitch();
            } else {
                liveShowFragment.hideAnchorSwitch();
            }
        }
        if (liveShowFragment != null) {
            viewPager.setTouchListener(liveShowFragment.getOnTouchListener());
        }
        // Pushing locks the pager on the room page. Juvenile-mode audience members are locked on
        // the left page; others may swipe and start on the room page.
        viewPager.setNoScroll(audioMode);
        if (audioMode) {
            viewPager.setCurrentItem(1);
        } else {
            if (JuvenileModeHelper.isEnabled() && AppPreferences.loadLoginInfo(this).getJuvenileFlag() == 1) {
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
                // The left page blocks animations, stops animation 0 and hides the player scroll
                // area.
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
        // The myVideo extra re-initialises the live fragment with the start-live image shown and
        // reports push status off (pushRoomStatus does nothing unless pushing).
        if (getIntent().getBooleanExtra("myVideo", false)) {
            if (liveShowFragment != null) {
                liveShowFragment.init();
                liveShowFragment.startLiveImage.setVisibility(View.VISIBLE);
            }
            pushRoomStatus(false);
        }
    }

    /**
     * Both fields point to the same fragment; some methods read one and some the other.
     */
    public void setLiveFragment(YJLiveShowFragment fragment) {
        liveShowFragment = fragment;
        mainFragment = fragment;
    }

    /**
     * Leftward swipe detection: the first move of a drag records the start X and each move updates
     * the end X. On release, a drag of at least 40 dp to the left opens the recommend panel. At 3
     * px per dp, 600 → 450 px is −150 ≤ −120, so it opens. Nothing is tracked while the left page
     * shows.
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
                if (dragEndX - dragStartX <= -DensityUtils.dip2px(40.0F)) {
                    // 向左滑动
                    showRoomRecommend();
                }
            }
        };
    }

    /**
     * Needs the anchor and the user. The panel slides in from the right at 190 dp wide and full
     * height.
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

        popupDialog.showDialogFull(this, mLiveRecommendView, 1.0F, Gravity.RIGHT, DensityUtils.dip2px(190.0F), -1, 0, com.mifeng.ui.R.style.dialog_transparent_land);
    }

    /**
     * Category 2 is the only one this screen accepts; any other shows an error that closes it. A
     * previous interval thread is quit, so each entered room gets a fresh looper.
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
     * Callback for every addTask request: params[0] is the task id and params[1] the result map.
     * The busy flag and progress dialog are cleared before anything else, even for a closing
     * screen.
     */
    @Override
    public void refresh(Object... params) {
        isInitialized = false;
        dismissProgress(null);
        int taskId = (Integer) params[0];
        if (shouldExitActivity) {
            LogUtils.logWarn("AudioShowActivity", "refresh->mShouldExitActivity=true taskid is " + taskId);
            return;
        }
        int chatType = 1;
        @SuppressWarnings("unchecked") HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
        if (map == null)
            return;
        int statusCode = (Integer) map.get(ApiConfig.statusCodeKey);
        String message = (String) map.get(ApiConfig.messageKey);
        switch (taskId) {
            // Enter-room result.
            case 20001: {
                // Any status other than ApiConfig.reservedIntA is a failure. -4004 offers leave or
                // pay, the two session codes close the screen, and the rest show a connect error,
                // with -4007 also reported.
                if (ApiConfig.reservedIntA != statusCode) {
                    if (statusCode == -4004) {
                        ShowSelfApp.setPendingAppReady(true);
                        showLeaveOrPayDialog(message);
                    }
                    else if (statusCode == ApiConfig.errorCodeNeg100 || statusCode == ApiConfig.errorCodeNeg10001) {
                        finish();
                    } else {
                        if (statusCode == -4007) {
                            com.netease.report.ErrorReporter.report(statusCode, message,
                                    String.format("serv_enterroom_shall.php", roomId + ""),
                                    "ROOM_PAGE");
                        }
                        showErrorDialog(com.mifeng.ui.R.string.dialog_text_can_not_connect_serv);
                    }
                } else {
                    // A login type of -1 means the session is gone: a session-expired broadcast
                    // asks for login, and the screen closes.
                    if (AppPreferenceStore.getInstance().getLoginType() == -1) {
                        com.netease.report.ErrorReporter.report(statusCode, "get login type failed",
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

                    // wand, vip, grade and shall_chests come back with the room info; grade is the
                    // level that sendGameAction checks.
                    extraState = (Integer) map.get("wand");
                    vip = (Integer) map.get("vip");
                    extraFlag = (Integer) map.get("grade");
                    shallChests = (ArrayList<Integer>) map.get("shall_chests");
                    roomInfo2 = (BaseInfoInRoom) map.get("roominfo");
                    if (roomInfo2 != null) {
                        // A kicked user gets a dialog that closes the screen on confirm, and
                        // nothing else is set up.
                        if (roomInfo2.getKick() == 1) {
                            if (playerFragment != null) {
                                playerFragment.onPlaybackStop();
                            }
                            showExitDialog(roomInfo2.getMsg());
                            return;
                        }
                        initIntervalThread();

                        hasSubscribed = (Integer) map.get("has_subscribed");

                        // The first anchor in the list is the room's anchor; a null list leaves
                        // anchorInfo null.
                        anchorInfo = roomInfo2.getAnchors() != null ? roomInfo2.getAnchors().get(0) : null;
                        anchorIdText.setText("房间号：" + roomId);
                        // The replay bar shows only for an audience replay. chatType 2 is the
                        // audience chat resource and 1 the pushing one.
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
                            chatType = 2;
                        }
                        // Chat resource: prefix_roomId_type, plus the resource id for visitors
                        String resource = ImSender.ROOM_PREFIX + "_" + roomId + "_" + chatType;
                        // Example: room 123 as audience gives ImSender.ROOM_PREFIX + "_123_2", and
                        // a visitor with resource id r9 gets "_123_2_r9" after the prefix. The
                        // visitor's uid and password are saved as account type 4.
                        if (AppPreferenceStore.isVisitorLogin()) {
                            visitorUid = (Integer) map.get("visitor_uid");
                            String resourceId = (String) map.get("resource_id");
                            String visitorPass = (String) map.get("visitor_pass");
                            AppPreferenceStore.getInstance().saveAccount(4, "" + visitorUid, visitorPass);
                            resource = resource + "_" + resourceId;
                        }
                        if (messageSender != null) {
                            messageSender.setResource(resource);
                        }
                        // setupViewPager needs roomInfo2 and creates liveShowFragment for the
                        // first room, so it runs before the input fragment is refreshed.
                        setupViewPager();
                        // The input's views are bound once, when the first room's anchor is known.
                        if (inputFragment.inputLayout == null) {
                            inputFragment.bindViews();
                        }
                        inputFragment.refreshAnchorInfo();
                        levelUrl = roomInfo2.getLevelUrl();
                        // connectChat goes through the interval thread; when no interval handler
                        // exists, no connect is attempted.
                        if (intervalHandler != null) {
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
            // Results of sendRoomAction, keyed by the action echoed back.
            case 20004: {
                int action = (Integer) map.get("action");
                switch (action) {
                    // Action 22: unless the result says the user is online (2), the member list is
                    // fetched again; a failed status fetches it too.
                    case 22:
                        if (statusCode == 0) {
                            int online = (Integer) map.get("online");
                            if (online != 2) {
                                requestRoomInfo();
                            }
                        } else {
                            requestRoomInfo();
                        }
                        break;
                    case 5:
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        break;
                    // A successful promote or demote updates the label and icon kept by the card
                    // click, and the target's adminFlag.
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

            // Follow result, where -770 is handled like success. Type 1 sets relation 2 and type 2
            // sets 0 when the target is the room's anchor; the profile card is updated either way.
            case 10052: {
                //关注
                if (ApiConfig.reservedIntA == statusCode || statusCode == -770) {
                    Integer type = (Integer) map.get("type");
                    int fuid = (Integer) map.get("fuid");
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
            // Member list and count for the live fragment.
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
            // A new big avatar goes to the start overlay's photo callback; an empty path is
            // ignored.
            case 10133: {
                if (((Integer) map.get(ApiConfig.statusCodeKey)) == 0) {
                    String imagePath = (String) map.get("big_avatar");
                    if (TextUtils.isEmpty(imagePath))
                        return;
                    sendTextToPanel(imagePath);
                }
                break;
            }
            // Upload of the image compressed in onActivityResult; on success the file goes to the
            // start overlay.
            case 1014: {// 更换房间图片
                if (ApiConfig.reservedIntA == statusCode) {
                    if (currentFile != null) {
                        sendFile(currentFile);
                    }
                } else {
                    Utils.showToast(this, message);
                }
                break;
            }
        }
    }

    /**
     * Tells the stream layer to start with the given stream id and flag, and makes the pager
     * visible.
     */
    private void postStartStream(String streamId, boolean isSet) {
        EventBus.getDefault().post(new RtcCommand(RtcCommand.RtcAction.START_STREAM, Boolean.valueOf(isSet), streamId));
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Pushing only; calls pushFragment.stopPush.
     */
    public void startPush() {
        if (audioMode){
            pushFragment.stopPush();
        }
    }

    public void pushLiveMessage(String streamId) {
        if (audioMode)
            pushFragment.startPush(streamId);
    }

    /**
     * Posts task 20001 with the room, greetings and replay id; refresh() handles the result.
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
     * Same task id as the enter request, with startshow in place of replay_id. setPendingTitle
     * calls it with 1 when the anchor starts.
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
     * Runs on the interval thread. It connects to the stored host and port and registers the
     * packet listener. Then it either goes straight to sendOnlineIq or sends type 104 as an IQ. A
     * reply whose status object has statuscode 0 leads to sendOnlineIq; any other reply, or none,
     * leads to retryShowEnter.
     */
    private void connectChat() {
        if (isFinishing() || roomInfo2 == null) {
            return;
        }
        if (messageSender != null) {
            messageSender.setHost(chatRoomKey);
            messageSender.setPort(chatRoomType);
            try {
                messageSender.connect(userInfo.getUid());
                messageSender.addPacketListener(packetListener);
                LogUtils.logDebug("connectOpenfire", "after connect");
                if (Utils.shouldSkipEnterIq()) {
                    sendOnlineIq();
                } else {
                    JSONObject jsonObject104 = new JSONObject();
                    jsonObject104.put("type", 104);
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
                            boolean success = false;
                            if (jsonObject != null) {
                                JSONObject statusObject = jsonObject.optJSONObject("status");
                                if (statusObject != null) {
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

    private ArrayList<RedPacketBean> redPacketBuffer;
    private ArrayList<RedPacketBean> redPacketBackup;
    private RelativeLayout overlayLayout;
    public int lastIndex = -1;
    public int stateCount = 0;
    private List<GiftRankBean> giftRankList = new ArrayList<>();
    public int flyMode = 1;

    private String fragmentTag = "live_sotp_fragment";

    // Retries entering the show up to three times before giving up.
    private void retryShowEnter() {
        // Trace: the first and second failures make liveStatus 1 and 2 and retry after 500 ms; the
        // third makes it 3 and gives up, so the enter is tried three times in all. With no
        // interval handler it gives up at once.
        liveStatus++;
        if (liveStatus < 3 && intervalHandler != null) {
            intervalHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AudioShowActivity.this == null || AudioShowActivity.this.shouldExitActivity) {
                        LogUtils.logDebug("AudioShowActivity", "TASK_SHOW_ENTER->sub thread->mShouldExitActivity=true");
                        return;
                    }

                    try {
                        connectChat();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500L);
        } else {
            // Giving up reports push off (pushing only) and shows an error that closes the screen.
            pushRoomStatus(false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog(R.string.dialog_text_can_not_connect_serv);
                }
            });
        }
    }

    /**
     * Successful enter: resets the failure count and starts ShowTimerTask. Then, on the UI thread,
     * it loads banners and the guide. When pushing, it also reports push on, starts the 3-2-1
     * countdown and starts the stream.
     */
    private void sendOnlineIq() {
        liveStatus = 0;
        // The old timer is cancelled so that only one ShowTimerTask runs.
        if (infoTimer != null) {
            infoTimer.cancel();
        }
        infoTimer = new Timer();
        infoTimer.schedule(new ShowTimerTask(), 1000L, 1000L);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestBanner();
                showRoomPlayHelp();
                if (audioMode) {
                    pushRoomStatus(true);
                    postUiRefresh();
                    postStartStream(mediaUrl, true);
                }
            }
        });
    }

    /**
     * Pushing only. Reports the push state over HTTP, e.g. room 123 and true give
     * v2/rooms/123/pushStatus?pushStatus=true; the reply is not read.
     */
    private void pushRoomStatus(boolean pushStatus) {
        if (!audioMode) {
            return;
        }
        //开始/停止推流
        RequestParams params = new RequestParams();
        RequestOptions option = new RequestOptions(2);
        String url = "v2/rooms/" + roomId + "/pushStatus?pushStatus=" + pushStatus;
        url = HttpRequest2.buildUrl(url, 1);
        HttpRequest2 request = new HttpRequest2(url, params, option, this);
        request.execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object response) {
            }
        });
    }

    /**
     * Not cancelable; confirming closes the screen. The chat sender is released as soon as the
     * dialog is shown.
     */
    private void showExitDialog(String text) {
        if (isFinishing()) return;
        Utils.showCustomDialog(this, getResources().getString(R.string.prompt), text, null,
                0, getResources().getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean hasAction) {
                        finish();
                    }
                }, false);
        if (messageSender != null) {
            messageSender.release();
        }
    }

    /**
     * Pay asks visitors to log in, and for everyone else opens the VIP store and closes the
     * screen. Leave closes the screen. The chat sender is released right away.
     */
    private void showLeaveOrPayDialog(String text) {
        if (isFinishing()) return;
        Utils.showCustomDialog(this, null, text,
                getString(R.string.dialog_button_leave),
                getResources().getColor(
                        R.color.custom_dialog_negative),
                getString(R.string.dialog_button_pay),
                getResources()
                        .getColor(
                                R.color.custom_dialog_positive),
                new UserActionListener() {

                    @Override
                    public void userAction(boolean hasAction) {
                        if (hasAction) {
                            if (Utils.isVisitor()) {
                                showLoginDialog();
                            } else {
                                openVipPage();
                                finish();
                            }
                        } else
                            finish();
                    }
                }, false);
        if (messageSender != null) {
            messageSender.release();
        }
    }

    /**
     * Either button closes the screen. The positive one first broadcasts session expiry with
     * skip_to_page 1.
     */
    private void showLoginDialog() {
        Utils.showCustomDialog(this, null, getString(R.string.immediately_login),
                getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative),
                getString(R.string.positive), getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean hasAction) {
                        if (hasAction) {
                            Intent intent = new Intent();
                            intent.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
                            intent.setPackage(Utils.getAppPackageName());
                            intent.putExtra("skip_to_page", 1);
                            sendBroadcast(intent);
                            finish();
                        } else {
                            finish();
                        }
                    }
                }, true);
    }

    private void openVipPage() {
        Intent intent = new Intent(this, StorActivity.class);
        intent.putExtra("enter_vip", true);
        startActivity(intent);
    }

    /**
     * Used for fatal errors: confirming closes the screen, and the sender is released at once.
     */
    private void showErrorDialog(int error) {
        if (isFinishing()) return;
        Utils.showCustomDialog(this, getString(R.string.dialog_title_notice), getString(error), null,
                0, getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean hasAction) {
                        finish();
                    }
                }, false);
        if (messageSender != null) {
            messageSender.release();
        }
    }

    /**
     * Has no listener, so the screen stays open after confirming.
     */
    private void showNoticeMessage(int msg) {
        if (isFinishing()) return;
        Utils.showCustomDialog(this, getString(R.string.dialog_title_notice), getString(msg), null,
                0, getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive),
                null, false);
    }

    /**
     * type is 1 or 2, as chosen in the click handler; the dialog is 290 × 304 dp.
     */
    private void showInteractionDialog(int type, AudienceInfo audience) {
        DialogBuilder dialog = new DialogBuilder();
        AttackDialog caView = new AttackDialog(this, dialog, type, audience, getRoomId());
        View contentView = caView.createView();
        dialog.showDialog(this, contentView, 1.0F, Gravity.CENTER, DensityUtils.dp2px(290.0F), DensityUtils.dp2px(304.0F), 0);
    }

    /**
     * Posts task 20004; refresh() handles the result by its action code.
     */
    public void sendRoomAction(int action, int fuid, String note) {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("fuid", fuid);
        params.put("action", action);
        params.put("note", note);
        addTask(new TaskRequest(20004, params), this);
    }

    private void showLiveStopFragment(int top1Rid1, int top1Rid2, int hotVisitCount, String hotNikeName, String hotAvararUrl,
                                      int score, int recommendScore, String nickname1, String nikename2, int attention_status,
                                      String attention_obj_url1, String attention_obj_url2) {
        // The stop fragment is reused by tag: a new one is made only the first time, otherwise its
        // data is updated. If it is already added, showing the container is enough.
        LiveStopAudienceFragment fragment = (LiveStopAudienceFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = LiveStopAudienceFragment.newInstance(top1Rid1, top1Rid2, hotVisitCount,
                    hotNikeName, hotAvararUrl, score, recommendScore, nickname1, nikename2,
                    attention_status, attention_obj_url1, attention_obj_url2);
        } else {
            fragment.updateData(top1Rid1, top1Rid2, hotVisitCount,
                    hotNikeName, hotAvararUrl, score, recommendScore, nickname1, nikename2,
                    attention_status, attention_obj_url1, attention_obj_url2);
        }
        if (fragment.isAdded()) {
            contentLayout.setVisibility(View.VISIBLE);
            return;
        }
        fragmentManager.beginTransaction().replace(R.id.fl_stop_content2, fragment, fragmentTag).commit();
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
        contentLayout.setVisibility(View.VISIBLE);
    }

    public void hideStopContainer() {
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Sends the half/full layout to the fragment of the current mode and lets the live fragment
     * redraw its bottom buttons.
     */
    private void syncPlayerFragmentState() {
        if (audioMode) {
            if (pushFragment != null) {
                pushFragment.updateLayout(isHalfScreen);
            }
            if (liveShowFragment != null) {
                liveShowFragment.updateBottomButtons();
            }
        } else {
            if (playerFragment != null) {
                playerFragment.updatePlayerSize(isHalfScreen);
            }
            if (liveShowFragment != null) {
                liveShowFragment.updateBottomButtons();
            }
        }
    }

    /**
     * Resolves the message's templates into regions and routes each one. Animation goes to
     * loadAndPlayAnimation, ArAnimation to the face prop queue when pushing, and PublicMessage to
     * the chat list. FlyingMessage and FlyingSuperMessage go to the fly manager, and FlipIn to
     * flip messages. A message without a templates key does nothing, and any exception drops the
     * remaining regions.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void handleGiftTemplates(int roomId, JSONObject data, String jsonData) {
        try {
            DefaultResourceProvider resourceProvider = DefaultResourceProvider.getInstance();
            MessageResolver resolver = new MessageResolver();
            resolver.setResourceProvider(resourceProvider);

            Map<String, Object> messageMap = JsonUtil.fromJson(jsonData, Map.class);
            if (messageMap.containsKey("templates")) {
                List<ResolvedMessage> messageList = resolver.resolve(messageMap);
                for (int i = 0; i < messageList.size(); i++) {
                    ResolvedMessage resolvedMessage = messageList.get(i);
                    String region = resolvedMessage.getRegion().name();
                    List<ResolvedMessage.Fragment> fragmentList = resolvedMessage.getFragments();
                    if (fragmentList == null || fragmentList.size() == 0) {
                        continue;
                    }
                    // params takes the Animation fragment's own entries plus any Param fragment's
                    // JSON; url ends up as the last Animation fragment's value.
                    if (RegionType.Animation.name().equals(region)) {
                        HashMap params = new HashMap();
                        String url = "";
                        int faceDetection = 0;
                        for (ResolvedMessage.Fragment fragment : fragmentList) {
                            String fragmentType = fragment.getType().name();
                            if (FragmentType.Animation.name().equals(fragmentType)) {
                                url = (String) fragment.getValue();
                                if (fragment.containsKey("faceDetection")) {
                                    faceDetection = ((Integer) fragment.get("faceDetection")).intValue();
                                }
                                params.putAll(fragment);
                            } else if (FragmentType.Param.name().equals(fragmentType)) {
                                String jsonStr = (String) fragment.getValue();
                                if (!TextUtils.isEmpty(jsonStr)) {
                                    params.putAll(JsonUtil.fromJson(jsonStr, HashMap.class));
                                }
                            }
                        }
                        // Animations that need face detection are not played here. A missing or 0
                        // animationTimes still plays once.
                        if (!TextUtils.isEmpty(url) && faceDetection == 0) {
                            loadAndPlayAnimation(roomId, url,
                                    Math.max(1, data.optInt("animationTimes")),
                                    "gift",
                                    params);
                        }
                    } else if (RegionType.ArAnimation.name().equals(region)) {
                        // AR props apply only to this room's messages, and only while pushing.
                        if (roomId != this.roomId) continue;

                        String url = null;
                        for (ResolvedMessage.Fragment fragment : fragmentList) {
                            String fragmentType = fragment.getType().name();
                            if (FragmentType.Animation.name().equals(fragmentType)) {
                                url = (String) fragment.getValue();
                            }
                        }
                        int faceUnityType = Math.max(1, data.optInt("faceUnityType"));
                        int duration = Math.max(1, data.optInt("duration"));
                        if (audioMode && !TextUtils.isEmpty(url)) queueFaceUnityItem(url, duration, faceUnityType);
                    } else if (RegionType.PublicMessage.name().equals(region)) {
                        if (roomId != this.roomId) continue;
                        // The message's bg field goes to the chat list along with the fragments.
                        String content = data.optString("bg");
                        liveShowFragment.postFragments(fragmentList, content, true);
                    } else if (RegionType.PrivateMessage.name().equals(region)) {
                        // Private messages for this room produce nothing here.
                        if (roomId != this.roomId) continue;
                    } else if (RegionType.FlyingMessage.name().equals(region)) {
                        // Flying messages are shown only while flyScreenMode is 1, which is the
                        // initial value.
                        if (flyScreenMode == 1) {
                            flyingMessageView.showMessage(data, fragmentList);
                        }
                    } else if (RegionType.FlyingSuperMessage.name().equals(region)) {
                        String flyStyle = data.optString("flyStyle");
                        String optString2 = data.optString("avatar");
                        Object obj = messageMap.get("templates");
                        String optString3 = data.optString("refer");
                        this.flyingMessageView.showBottomMessage(fragmentList, flyStyle, optString3, optString2, obj);
                    } else if (RegionType.FlipIn.name().equals(region)) {
                        String url = null;
                        String content = null;
                        for (ResolvedMessage.Fragment fragment : fragmentList) {
                            String fragmentType = fragment.getType().name();
                            if (FragmentType.Text.name().equals(fragmentType)) {
                                content = (String) fragment.getValue();
                            } else if (FragmentType.Image.name().equals(fragmentType)) {
                                url = (String) fragment.getValue();
                            }
                        }
                        MessageData messageData = new MessageData();
                        messageData.imageUrl = url;
                        messageData.text = content;
                        messageData.subcategory = data.optInt("subcategory");
                        messageData.toNickname = data.optString("to_nickname");
                        messageData.uid = data.optInt("uid");
                        messageData.giftId = data.optInt("giftid");
                        // Takes the larger of num and realnum. Avatar and nickname fall back to
                        // the from_ fields when the plain ones are empty.
                        messageData.num = Math.max(data.optInt("num"), data.optInt("realnum"));
                        messageData.avatar = optStringOrFallback(data, "avatar", "from_avatar");
                        messageData.nickname = optStringOrFallback(data, "nickname", "from_nickname");
                        messageData.flipType = data.optInt("flipType");
                        JSONArray reward_nums = data.optJSONArray("reward_nums");
                        JSONArray reward_times = data.optJSONArray("reward_times");
                        // Without reward lists or an image, one flip is shown. Otherwise, for each
                        // index below the shorter list's length, reward_nums[i] flips are shown
                        // with the image URL formatted by reward_times[i]. For example, nums [2,
                        // 1], times [5, 10] and "x_%s" show x_5 twice, then x_10 once.
                        if (reward_nums == null || reward_times == null || TextUtils.isEmpty(url)) {
                            showFlipMessage(messageData);
                        } else {
                            int min = Math.min(reward_nums.length(), reward_times.length());
                            for (int i2 = 0; i2 < min; i2++) {
                                for (int i3 = 0; i3 < reward_nums.getInt(i2); i3++) {
                                    messageData.imageUrl = String.format(url, String.valueOf(reward_times.optInt(i2)));
                                    showFlipMessage(messageData);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first field, or the second when the first is missing or empty.
     */
    private String optStringOrFallback(JSONObject data, String leftName, String rightName) {
        String optString = data.optString(leftName);
        if (!TextUtils.isEmpty(optString)) {
            return optString;
        }
        return data.optString(rightName);
    }

    /**
     * A packet whose countdown ended, or that had none, goes on the wait list, and
     * advanceGiftQueue decides where it shows.
     */
    private void enqueueGiftMessage(RedPacketBean message) {
        this.giftQueue.add(message);
        advanceGiftQueue();
    }

    /**
     * The countdown length in ms is (endTime − currentTime) × 1000, so 1060 and 1000 give 60000
     * ms, ticking each second. Only the first waiting view sits in the container;
     * RedPacketCountdownTimer.onFinish swaps later ones in.
     */
    public void showRedPacketCountdown(RedPacketBean redPacketBean) {
        if (redPacketBean != null) {
            contentLayout2.setVisibility(View.VISIBLE);
            RedPacketCountdownView rpView = new RedPacketCountdownView(this);
            RedPacketCountdownTimer timer = new RedPacketCountdownTimer(
                    1000L * (redPacketBean.getEndTime() - redPacketBean.getCurrentTime()), 1000L, redPacketBean, rpView);
            redPacketViews.add(rpView);
            countDownTimers.add(timer);
            // Only the first countdown view is shown in the container.
            if (contentLayout2.getChildAt(0) == null) {
                contentLayout2.addView(redPacketViews.get(0));
            }
            timer.start();
        }
    }

    /**
     * Maps each user to a ResultItem (uid → code, avatar → title, nickname → text). Subtype 1
     * replaces the whole list and subtype 2 adds only the first user; the total count is set
     * either way.
     */
    public void updateAudienceList(JSONObject data) {
        JSONArray jsonAudiences = data.optJSONArray("users");
        int totalCount = data.optInt("totalCount");
        this.liveShowFragment.setAudiencesNum(totalCount);
        if (jsonAudiences != null) {
            ArrayList<ResultItem> audiencesList = new ArrayList<>();
            for (int i = 0; i < jsonAudiences.length(); i++) {
                JSONObject userInfoJson = jsonAudiences.optJSONObject(i);
                ResultItem user = new ResultItem();
                user.code = userInfoJson.optInt("uid");
                user.title = userInfoJson.optString("avatar");
                user.text = userInfoJson.optString("nickname");
                user.userShowValue = userInfoJson.optString("userShowValue");
                user.url = userInfoJson.optString("verifiedUrl");
                user.count = userInfoJson.optInt("guardianState");
                audiencesList.add(user);
            }

            if (data.optInt("subtype") == 1) {//第一次全量
                this.liveShowFragment.setRoomMemberInfos(audiencesList);
            } else if (data.optInt("subtype") == 2 && audiencesList.size() > 0) {//增量
                this.liveShowFragment.addRoomMember(audiencesList.get(0));
            }
        }
    }

    /**
     * Parses the gift rank and updates the top three when the list is non-empty. When the new list
     * differs from the last one, vipHandler's messages are reset and posted again. The new list is
     * then stored, even when empty.
     */
    public void updateGiftRank(JSONObject data) {
        JSONArray array = data.optJSONArray("giftRank");
        List<GiftRankBean> arrayList = new ArrayList<>();
        int i = 0;
        if (array != null && array.length() > 0) {
            int length = array.length();
            while (i < length) {
                GiftRankBean rankBean = new GiftRankBean();
                try {
                    JSONObject jSONObject = array.optJSONObject(i);
                    rankBean.setGiftUrl(jSONObject.optString("giftUrl"));
                    rankBean.setUid(jSONObject.optInt("uid"));
                    rankBean.setNickname(jSONObject.optString("nickname"));
                    rankBean.setGiftNum(jSONObject.optInt("giftNum"));
                    arrayList.add(rankBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
        }
        if (arrayList.size() > 0) {
            this.liveShowFragment.updateTopThree(arrayList);
        }
        if (!isSameRankList(this.giftRankList, arrayList)) {
            this.vipHandler.removeMessages(1);
            this.vipHandler.removeMessages(2);
            this.vipHandler.sendEmptyMessage(2);
            this.vipHandler.sendEmptyMessageDelayed(1, 5000L);
        }
        this.giftRankList = arrayList;
    }

    public void showFlipMessage(MessageData messageData) {
        if (this.liveShowFragment != null) {
            this.liveShowFragment.onRoomEvent(messageData);
        }
    }

    /**
     * An empty new list counts as the same, so it triggers nothing. An empty old list or a
     * different size counts as different; otherwise entries are compared in order with isSameAs.
     */
    private boolean isSameRankList(List<GiftRankBean> list, List<GiftRankBean> list2) {
        if (list2.size() == 0) {
            return true;
        }
        if (list.size() == 0 || list.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isSameAs(list2.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Task 10052 with the anchor's uid; action 1 follows and 2 unfollows, as refresh() reads the
     * result. The busy flag drops a second tap until the result arrives.
     */
    public void sendAnchorRelationRequest(int action) {
        if (!isInitialized) {
            isInitialized = true;
            HashMap<Object, Object> params = new HashMap<>();
            params.put("fuid", anchorInfo.getAnchor_uid());
            params.put("type", action);
            addTask(new TaskRequest(10052, params), this);
        }
    }

    public void setRelationFollowed() {
        roomInfo2.setRelation(2);
        liveShowFragment.setRelation(2);
        if (followView != null) {
            followView.updateFollowState(2);
        }
    }

    /**
     * Same as sendAnchorRelationRequest, for any uid.
     */
    public void sendRelationRequest(int action, int id) {
        if (!isInitialized) {
            isInitialized = true;
            HashMap<Object, Object> params = new HashMap<>();
            params.put("fuid", id);
            params.put("type", action);
            addTask(new TaskRequest(10052, params), this);
        }
    }

    /**
     * Blocks only the Gift and Vehicle templates, and only when the user's setting for that kind
     * is 0. Any other template, null included, is allowed.
     */
    private boolean isGiftOrVehicleBlocked(String md) {
        return ("Gift".equals(md) && AppPreferenceStore.getInstance().getGiftEffect(userInfo.getUserId()) == 0)
                || ("Vehicle".equals(md) && AppPreferenceStore.getInstance().getVehicleEffect(userInfo.getUserId()) == 0);
    }

    /**
     * Drops animations for another room, blocked kinds, non-http URLs and anything while the
     * screen is stopped. AppPaths loads the template. The callback checks the room again, since it
     * may have changed meanwhile, and then runs the template `times` times through handleTemplate.
     */
    public void loadAndPlayAnimation(int roomId, String url, int playCount, String business, HashMap<String, String> params) {
        if (roomId != this.roomId) return;
        String playTemplate = (params == null) ? null : params.get("playTemplate");

        if (!this.isAnimationBlocked && !isGiftOrVehicleBlocked(playTemplate)
                && !TextUtils.isEmpty(url) && url.startsWith("http") && !this.isLoadingAnimation) {
            new AppPaths(url, new AppPaths.Callback() {
                @Override
                public void onLoaded(JSONObject result, int times) {
                    if (result != null && result.optInt("roomid") == AudioShowActivity.this.roomId) {
                        for (int i2 = 0; i2 < times; i2++) {
                            AudioShowActivity.this.handleTemplate(result);
                        }
                    }
                }
            }, playCount, business, roomId, params).load();
        }
    }

    public void notifyCocosXmppState(int state, int cocoaId) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                appToCocoXMPPState(state, cocoaId);
            }
        });
    }

    public boolean liveFlag;
    public DialogBuilder giftDialog;
    ChatMenuView chatMenu;
    private TreasureBoxView dialogHelper;
    public boolean isActive;
    /**
     * true while a game sits minimized as the plane button (set by cocosDisplayButton);
     * sendGameAction refuses new games while it is set.
     */
    public boolean gameRunning = false;
    public int pendingCount2 = 0;
    public int roomState = 1;
    public List<BoxItemBean> treasureItems = new ArrayList<>();
    /**
     * false when sendGameAction found no GL surface; ShowTimerTask then asks for action 1 every
     * second until a surface exists.
     */
    private boolean glReady2 = true;
    /**
     * Main-thread handler that ShowTimerTask uses to end each face prop after its duration.
     */
    public Handler defaultHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };
    /**
     * 横竖版标志位:[1:竖版显示,2,横版显示]
     */
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Acts only with game data loaded. On the GL thread the animation is removed, and ids below 10
     * also post AnimationEvent(1, id).
     */
    public void stopAnimation(final int animationId) {
        if (ShowSelfApp.getInstance().testMode) {
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    AudioShowActivity.this.removeAnimation(animationId);
                    if (animationId < 10) {
                        EventBus.getDefault().post(new AnimationEvent(1, Integer.valueOf(animationId)));
                    }
                }
            });
        }
    }

    @Override
    public void onCocoEngineReady() {
        ShowSelfApp.getInstance().offlineMode = true;
        this.sendGameAction(1);
    }

    @Override
    public void onGameReady(int state) {
        // State 1 means game data is loaded: testMode is set, enterListener.tryLogin is called and
        // the room theme plays on the UI thread. Any other state clears testMode and shows a
        // toast.
        if (state == 1) {
            ShowSelfApp.getInstance().testMode = true;
            if (this.enterListener != null) {
                this.enterListener.tryLogin();
            }

            this.runOnUiThread(this::applyRoomTheme);
        } else {
            ShowSelfApp.getInstance().testMode = false;
            Utils.showToast(com.mifeng.ui.R.string.toast_text_game_data_exception);
        }

    }

    @Override
    protected void onGameClose() {
        this.gameFullscreen = false;
        this.gameRunning = false;
        if (this.liveShowFragment != null) {
            this.liveShowFragment.hidePlaneButton();
        }

        this.currentMode = -1;
        this.hideBackground();
    }

    private void hideBackground() {
        if (this.liveShowFragment != null && this.liveShowFragment.minimizedGameIcon != null) {
            this.liveShowFragment.minimizedGameIcon.setVisibility(View.GONE);
            this.liveShowFragment.minimizedGameIcon.setBackground(null);
        }
    }

    @Override
    protected void onGotoRoomLiveShow(int roomId, int type) {
        AudioShowLauncher.enterRoomWithAvatar(this, roomId, "");
    }

    /**
     * Launches or requests a game. Without game data, only action 1 gets through. While a game
     * runs, 42 leaves it and anything else shows the busy dialog. Otherwise the level gate
     * applies, the game config is filled in and initSmallHostGm runs on the GL thread.
     */
    public void sendGameAction(final int action) {
        if (action != 1 && !ShowSelfApp.getInstance().testMode) {
            Utils.showToast(com.mifeng.ui.R.string.init_cocos_tex);
        } else if (this.gameRunning) {
            if (action == 42) {
                this.leaveRoom();
            } else {
                this.showGamingDialog();
            }

        } else {
            JSONObject gameConfig = AppPreferences.getGameResource(action);
            int minLevel = gameConfig.optInt("minLevel");
            String wealthName = ResourceManager.getWealthName(minLevel);
            // Actions 1 and 61 skip the level check; others need grade (extraFlag) ≥ minLevel.
            // With minLevel 5 and grade 3, the dialog shows level 5's wealth name.
            if (action == 1 || action == 61 || this.extraFlag >= minLevel) {
                if (this.moreDialog != null && this.moreDialog.isShowing()) {
                    this.moreDialog.dismiss();
                }

                try {
                    gameConfig.put("roomid", this.getRoomId());
                    gameConfig.put("uid", this.userInfo.getUid());
                    gameConfig.put("action", action);
                    gameConfig.put("app_show", 0);
                    gameConfig.put("serviceType", 1);
                    gameConfig.put("httpType", "POST");
                    gameConfig.put("device", "ANDROID");

                    gameConfig.put("appVersion", Utils.getPackageInfo(ShowSelfApp.getInstance().getApplicationContext()).versionName);
                    gameConfig.put("appType", 4);

                    final String params = gameConfig.toString();
                    // Games other than the base one take the full screen and the touches.
                    if (action != 1) {
                        this.gameFullscreen = true;
                        this.setShouldHandleTouch(true);
                    }

                    // With no surface, glReady2 false makes ShowTimerTask retry action 1.
                    if (this.mGLSurfaceView == null) {
                        this.glReady2 = false;
                        return;
                    }

                    this.glReady2 = true;
                    this.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            AudioShowActivity.this.initSmallHostGm(params);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showToast(com.mifeng.ui.R.string.toast_text_game_exception);
                }

            } else {
                this.showEnterRoomDialog(wealthName);
            }
        }
    }

    public boolean isShouldExit() {
        return this.shouldExitActivity;
    }

    /**
     * The exit flag is set first so that handlers and timer tasks stop acting. Then the engine's
     * game is released, and the background download resumes unless preloading is on.
     */
    @Override
    public void finish() {
        LogUtils.logWarn(this.getClass().getName(), "finish");
        this.shouldExitActivity = true;
        this.releaseGame();
        if (!ResourceManager.getPreLoadEnterRoom()) {
            EventBus.getDefault().post(new ServiceCommand(ServiceCommand.ServiceAction.START_DOWNLOAD));
        }
        super.finish();
    }

    /**
     * The root layer is released on the GL thread and testMode cleared there afterwards, so
     * GL-thread work queued later sees the engine as unloaded.
     */
    public void releaseGame() {
        if (ShowSelfApp.getInstance().testMode) {
            AudioShowActivity activity = this;
            this.runOnGLThread(() -> activity.releaseRootLayerOnGl());
        }
    }

    private void releaseRootLayerOnGl() {
        this.releaseRootLayer();
        ShowSelfApp.getInstance().testMode = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key (first press only) closes layers in order: full-screen game, input panel,
        // song search, chat menu, and finally, when pushing, a stop confirmation. Otherwise the
        // default back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            if (this.gameFullscreen) {
                this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AudioShowActivity.this.removeGmLayer();
                    }
                });
                this.gameFullscreen = false;
                return true;
            }

            if (this.inputFragment != null && this.inputFragment.inputLayout != null && this.inputFragment.inputLayout.isShown()) {
                this.inputFragment.hideInputPanel();
                return true;
            }

            if (this.searchSongView != null && this.searchSongView.isSearchShowing()) {
                this.showContentPanel();
                return true;
            }

            if (this.chatMenu != null && this.chatMenu.isShown()) {
                this.hideChatMenu();
                return true;
            }

            if (this.audioMode) {
                this.showStopConfirm();
                return true;
            }
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Confirming sends live status 4 over IM, opens the stop screen as master and closes this one.
     */
    public void showStopConfirm() {
        Utils.showConfirmDialog(this, null, "确认要停播吗？", this.getString(com.mifeng.ui.R.string.negative), this.getResources().getColor(com.mifeng.ui.R.color.custom_dialog_negative), this.getString(com.mifeng.ui.R.string.positive), this.getResources().getColor(com.mifeng.ui.R.color.custom_dialog_positive), new UserActionListener() {
            @Override
            public void userAction(boolean confirmed) {
                //确定
                if (confirmed) {
                    AudioShowActivity.this.sendEndStatus();
                    Intent intent = new Intent(AudioShowActivity.this, LiveStopActivity.class);
                    intent.putExtra("isMaster", true);
                    AudioShowActivity.this.startActivity(intent);
                    AudioShowActivity.this.finish();
                }
            }
        }, true);
    }

    public void dismissProgress(Context context) {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            this.progressDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Request from the engine, dropped while the busy flag is set. The body gets the room id, and
     * isHUD 2 skips the loading indicator. serviceType 2 picks base 1 and any other picks base 0.
     * An httpType of GET uses get; any other value posts.
     */
    @Override
    public void sendGameRequest(String body, String path) {
        if (!this.isInitialized) {
            this.isInitialized = true;
            RequestParams params = new RequestParams();

            JSONObject jsonObject;
            int serviceType;
            String httpType;
            try {
                jsonObject = new JSONObject(body);
                jsonObject.put("roomid", this.getRoomId());
                if (jsonObject.optInt("isHUD") != 2) {
                    Utils.showLoading(this, false, false);
                }

                serviceType = jsonObject.optInt("serviceType");
                httpType = jsonObject.optString("httpType");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            params.setBody(jsonObject.toString());
            String url;
            if (serviceType == 2) {
                url = HttpRequest2.buildUrl(path, 1);
            } else {
                url = HttpRequest2.buildUrl(path, 0);
            }

            RequestOptions options = new RequestOptions(1);
            HttpRequest2 httpRequest2 = new HttpRequest2(url, params, options, this);
            if (httpType.equals("GET")) {
                httpRequest2.get(new OnRequestFinishListener() {
                    @Override
                    public void onRequestFinish(HttpRequest2 request, Object result) {
                        JSONObject response = (JSONObject) result;
                        AudioShowActivity.this.onGameResponse(response);
                    }
                });
            } else {
                httpRequest2.post(new OnRequestFinishListener() {
                    @Override
                    public void onRequestFinish(HttpRequest2 request, Object result) {
                        JSONObject response = (JSONObject) result;
                        AudioShowActivity.this.onGameResponse(response);
                    }
                });
            }
        }

    }

    /**
     * -4050 and -300 are shown as a toast, other non-zero codes as an error. Every non-null reply
     * is logged and returned to the engine on the GL thread.
     */
    protected void onGameResponse(final JSONObject response) {
        Utils.dismissLoading();
        this.isInitialized = false;
        if (response != null) {
            String message = response.optString("message");
            if (response.optInt("statuscode") != -4050 && response.optInt("statuscode") != -300) {
                if (response.optInt("statuscode") != 0) {
                    Utils.showErrorMessage(this, message);
                }
            } else {
                Utils.showToastMessage(this, message);
            }

            LogUtils.writeLogFile(null, response.toString(), "AgameLog");
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    AudioShowActivity.this.toSendRequestCallback(response.toString());
                }
            });
        }
    }

    /**
     * Reopens a minimized game full screen.
     */
    public void maximizeGame() {
        this.gameRunning = false;
        this.setShouldHandleTouch(true);
        this.gameFullscreen = true;
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AudioShowActivity.this.showPlaneGmMaximize();
            }
        });
    }

    public void openGiftFragment() {
        if (this.liveShowFragment != null) {
            this.liveShowFragment.showShareDialog();
        }

    }

    public void closeGiftFragment() {
        if (this.liveShowFragment != null) {
            this.liveShowFragment.openContributionRank();
        }

    }

    @Override
    protected void cocosAction() {
        this.nativeSetGiftGameAppType();
    }

    /**
     * The engine minimized its game: the views take the touches back and the plane button shows.
     */
    @Override
    protected void cocosDisplayButton() {
        this.setShouldHandleTouch(false);
        this.liveShowFragment.showPlaneButton();
        this.gameRunning = true;
    }

    /**
     * A bubble message from the engine, shown as a flip message; num takes the larger of num and
     * realnum.
     */
    @Override
    public void onCocosToAppPlayBubbleMsg(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            MessageData messageData = new MessageData();
            messageData.num = Math.max(jsonObject.optInt("num"), jsonObject.optInt("realnum"));
            messageData.avatar = jsonObject.optString("avatar");
            messageData.flipInType = jsonObject.optInt("flipInType");
            messageData.flipinText = jsonObject.optString("flipinText");
            messageData.flipinUrl = jsonObject.optString("flipinUrl");

            messageData.nickname = jsonObject.optString("nickname");
            this.showFlipMessage(messageData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCocosToAppMinimize(int mode, String icon) {
        // mode stays in currentMode until onGameClose resets it to -1.
        this.currentMode = mode;
        if (this.liveShowFragment != null) {
            this.liveShowFragment.setMinimizedGame(true, icon);
        }

    }

    /**
     * Immersive full screen: hides the status and navigation bars until the user swipes them in
     * from an edge.
     */
    private void handleDelayedEnter() {
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    private void showSystemUi() {
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus changes can bring the system bars back, so in landscape the immersive flags are
        // applied again 200 ms later.
        if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.activityHandler.sendEmptyMessageDelayed(MSG_SCREENTAP_ENTER, 200L);
        }

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Acts only when room info is loaded and the relation is 2 or 3.
     */
    public void startCountdown(int type) {
        if (this.roomInfo2 == null) {
        } else {
            if (this.roomInfo2.getRelation() == 2 || this.roomInfo2.getRelation() == 3) {
                scheduleTimer.schedule(new TimerTask() {
                    int count = 0;

                    @Override
                    public void run() {
                        AudioShowActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (count < 5) {
                                    count++;
                                }
                            }
                        });
                    }
                }, 0L, 200L);
            }
        }
    }

    /**
     * giftsByType is filled by loadGiftData on a background thread, so an early tap only gets the
     * toast.
     */
    public void showGiftPanel() {
        if (this.giftsByType == null) {
            Utils.showToast(com.mifeng.ui.R.string.gift_data_not_ready);
        } else {
            this.inputFragment.requestGiftBag();
        }
    }

    public void showBottomBar() {
        if (this.liveShowFragment != null) {
            this.liveShowFragment.showBottomBar();
        }
        // The replay bar is shown only when replayId is non-zero.
        if (!bottomBar.isShown() && replayId != 0) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    public void notifyLiveEnded() {
        this.liveShowFragment.onLiveEnded();
    }

    /**
     * Function panel from the bottom; on dismiss the bottom bar and bubble come back. A second
     * call while it shows does nothing.
     */
    public void showMoreDialog() {
        if (this.moreDialog == null) {
            this.moreDialog = new DialogBuilder();
        }

        if (!this.moreDialog.isShowing()) {
            this.dialogHelper = new TreasureBoxView(this);
            this.moreDialog.showDialogFull(this, this.dialogHelper.createFunctionView(), 1.0F, Gravity.BOTTOM, -1, -2, 0, com.mifeng.ui.R.style.dialog_transparent);
            this.moreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AudioShowActivity.this.showBottomBar();
                    AudioShowActivity.this.pauseFragmentPlayer();
                }
            });
        }

    }

    public void hideMoreDialog() {
        if (this.moreDialog != null && this.moreDialog.isShowing()) {
            this.moreDialog.dismiss();
        }
        this.liveShowFragment.dismissRecommend();
    }

    /**
     * The dismiss listener is removed first, so the bar stays hidden; onDialogDismissed does that
     * work later.
     */
    public void hideMoreDialogSilently() {
        if (this.moreDialog != null && this.moreDialog.isShowing()) {
            this.moreDialog.setOnDismissListener(null);
            this.moreDialog.dismiss();
        }

        this.liveShowFragment.dismissRecommend();
    }

    /**
     * Same as showMoreDialog, with the chest view.
     */
    public void showMenuDialog() {
        if (this.menuDialog == null) {
            this.menuDialog = new DialogBuilder();
        }

        if (!this.menuDialog.isShowing()) {
            this.dialogHelper = new TreasureBoxView(this);
            this.menuDialog.showDialogFull(this, this.dialogHelper.createChestView(), 1.0F, Gravity.BOTTOM, -1, -2, 0, com.mifeng.ui.R.style.dialog_transparent);
            this.menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AudioShowActivity.this.showBottomBar();
                    AudioShowActivity.this.pauseFragmentPlayer();
                }
            });
        }

    }

    public void hideMenuDialog() {
        if (this.menuDialog != null && this.menuDialog.isShowing()) {
            this.menuDialog.dismiss();
        }
        this.liveShowFragment.dismissRecommend();
    }

    public void applyFullscreen(int layoutMode, boolean showEmoji) {
        this.checkBottomLayout(layoutMode);
        this.showSystemUi();
        this.inputFragment.setEmojiMode(showEmoji);
    }

    /**
     * Built with the viewer's room role; a second call while it shows does nothing.
     */
    public void showRoleDialog(int uid) {
        if (this.confirmDialog == null) {
            this.confirmDialog = new DialogBuilder();
        }

        if (!this.confirmDialog.isShowing()) {
            RoleDialogView roleDialogView = new RoleDialogView(this, uid, this.roomInfo2.getRole());
            this.confirmDialog.showDialogFull(this, roleDialogView.getView(), 1.0F, Gravity.BOTTOM, -1, -2, 0, com.mifeng.ui.R.style.dialog_transparent);
        }

    }

    public void showUserCardDialog() {
        if (this.giftDialog == null) {
            this.giftDialog = new DialogBuilder();
        }

        if (!this.giftDialog.isShowing()) {

            RoomManageDialog roomManageDialog = new RoomManageDialog(this, anchorInfo);
            // Portrait uses the bottom sheet. Any other value uses the landscape style at a width of
            // 219 dp.
            if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.giftDialog.showDialogFull(this, roomManageDialog.createView(), 1.0F, Gravity.BOTTOM, -1, -2, 0, com.mifeng.ui.R.style.dialog_transparent);
            } else {
                this.giftDialog.showDialogFull(this, roomManageDialog.createView(), 1.0F, Gravity.RIGHT, DensityUtils.dpToPx(this, 219.0F), -1, 0, com.mifeng.ui.R.style.dialog_transparent_land);
            }

            this.giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AudioShowActivity.this.liveShowFragment.showBottomBar();
                }
            });
        }

    }

    /**
     * Stores the anchor's greeting and starts the show (task 20001 with startshow 1). isPaused
     * true lets notifications show while pushing.
     */
    public void setPendingTitle(String greetings) {
        this.greetings = greetings;
        this.requestStartShow(1);
        this.isPaused = true;
        this.showNextNewsDialog();
    }

    /**
     * Needs room info; the profile card is set up for the viewer's role and the target uid.
     */
    public void showGiftSender(int uid) {
        if (this.roomInfo2 == null) {
        } else {
            if (this.followView == null) {
                this.followView = new ProfileDialogController(this, this);
            }

            this.followView.setProfileMode(this.roomInfo2.getRole());
            this.followView.setTargetUid(uid);
        }
    }

    public void openChat(int uid, String nickname, String avatar) {
        this.openChatWithMessage(uid, nickname, avatar, null);
    }

    /**
     * Opens a private chat dialog for uid, with message as the optional text to start with.
     */
    public void openChatWithMessage(final int uid, final String nickname, final String avatar, String message) {
        // Chat always opens in portrait.
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Opening a chat with the anchor marks its first message as read.
        if (uid == this.anchorInfo.getAnchor_uid()) {
            AppPreferences.saveMsgReadFirst(uid, true);
        }

        final ChatMessage chatMessage = new ChatMessage();
        chatMessage.setUid(uid);
        chatMessage.setNickname(nickname);
        chatMessage.setAvatarUrl(avatar);
        chatMessage.setType(1);
        chatMessage.setMessage(message);
        // A service-center uid is first resolved to a real service uid, and only a positive result
        // opens the chat.
        if (BlockedUserChecker.isServiceCenter(uid)) {
            BlockedUserChecker.getInstance().check(this, new BlockedUserChecker.Listener() {
                @Override
                public void onResult(int serviceUid) {
                    if (serviceUid > 0) {
                        chatMessage.setUid(serviceUid);
                        AudioShowActivity.this.dialogView = new ChatServiceCenterView(AudioShowActivity.this, chatMessage, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (AudioShowActivity.this.chatDialog != null && AudioShowActivity.this.chatDialog.isShowing()) {
                                    AudioShowActivity.this.chatDialog.dismiss();
                                }

                            }
                        });
                        AudioShowActivity.this.showChatDialog();
                    }
                }
            });
        } else {
            this.dialogView = new ChatView(this, chatMessage, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AudioShowActivity.this.chatDialog != null && AudioShowActivity.this.chatDialog.isShowing()) {
                        AudioShowActivity.this.chatDialog.dismiss();
                    }

                }
            });
            this.showChatDialog();
        }

    }

    /**
     * A showing chat dialog is closed and the new view shown full screen. On dismiss, message and
     * notification counts are refreshed by broadcast, and a service-center view is released.
     */
    private void showChatDialog() {
        if (this.chatDialog == null) {
            this.chatDialog = new DialogBuilder();
        }

        if (this.chatDialog.isShowing()) {
            this.chatDialog.dismiss();
        }

        this.chatDialog.showDialogFull(this, (View) this.dialogView, 1.0F, Gravity.BOTTOM, -1, -1, 0, com.mifeng.ui.R.style.dialog_transparent);
        this.chatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AudioShowActivity.this.sendOrderedBroadcast(new Intent("com.alsania.action_openfire_msg_refresh"), null);
                AudioShowActivity.this.sendBroadcast(new Intent(AppConstants2.notificationNumAction));
                if (AudioShowActivity.this.dialogView != null && AudioShowActivity.this.dialogView instanceof ChatServiceCenterView) {
                    ((ChatServiceCenterView) AudioShowActivity.this.dialogView).release();
                }
            }
        });
    }

    private FrameLayout contentFrame;
    public boolean gameLandscape = false;

    /**
     * Opens only once at a time, turning landscape into portrait first. The list is 350 dp tall
     * when the height below the status bar exceeds 646 dp; otherwise it is that height minus 296
     * dp, so 600 dp gives 304 dp.
     */
    public void showChatMenu() {
        if (chatListParent.getVisibility() == View.VISIBLE) return;
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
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
            public void onItemSelected(ChatMessage message) {

                openChatWithMessage(message.getUid(), message.getNickname(), message.getAvatar(), null);
            }
        });
        chatList.addView(chatMenu);
    }

    /**
     * The overlay hides when the exit animation ends, while the unread broadcast goes out at once.
     */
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
                chatListParent.setVisibility(View.GONE);
                pauseFragmentPlayer();
            }
        });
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

    /**
     * Task 200036; refresh() passes the members and count to the live fragment.
     */
    public void requestRoomInfo() {
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        args.put("roomid", roomId);
        TaskRequest req = new TaskRequest(200036, args);
        addTask(req, this);
    }

    /**
     * Starts the 3-2-1 countdown; see showCountdown.
     */
    public void postUiRefresh() {
        activityHandler.sendEmptyMessage(MSG_SHOW_COUNTDOWN);
    }

    /**
     * 通过IM消息上报直播状态
     */
    public void onPushSucceeded() {
        // Reports the started push to the room over IM with type 221, status 3 and live_status 1,
        // then sets pushStatus=true over HTTP. sendEndStatus uses the same type with status 4.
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

    /**
     * String.format fills the room id into the %s after buildUrl, e.g. room 123 gives
     * v2/rooms/123/pushStatus?pushStatus=true; the reply is not read.
     */
    private void requestPushStatus() {
        RequestParams params = new RequestParams();
        RequestOptions options = new RequestOptions(1);
        String addr = "v2/rooms/%s/pushStatus?pushStatus=true";
        addr = HttpRequest2.buildUrl(addr, 1);
        String _rid = "" + roomId;
        addr = String.format(addr, _rid);
        HttpRequest2 request = new HttpRequest2(addr, params, options, this);
        request.execute(new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest2 request, Object data) {
            }
        });
    }

    // 每2秒把累计的点赞数发出去
    private void startLikeSendTimer() {
        // Runs on the timer's thread every two seconds from the start, and sends only when likes
        // are waiting in pendingCount2.
        cleanupTimer = new Timer();
        cleanupTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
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

    /**
     * Same type 221 as onPushSucceeded, with status 4 and no live_status.
     */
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

    /**
     * The first flush after entering also sends type 115, once. The like count is capped at 5 per
     * message and then reset to 0, so extra likes are not carried over; 8 waiting likes send a
     * count of 5.
     */
    public void sendViewerCount() {

        // 进入房间消息
        if (!isEnterPending) {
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

            pendingCount2 = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushing asks before stopping; watching closes at once.
     */
    public void exitOrClose() {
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
        // The push start page creates publishBeautyDialog together with the controller that sets
        // listener, so only publishBeautyDialog is checked here.
        if (publishBeautyDialog != null) {
            listener.onPhotoPath(main);
        }
    }

    /**
     * Same guard as sendTextToPanel.
     */
    public void sendFile(File file) {
        if (publishBeautyDialog != null) {
            listener.onPhotoFile(file);
        }
    }

    public void showSongSearch(String roomId, String anchorId, SearchSongView searchSongView) {
        showContentPanel();
    }

    public void refreshPlayer() {
        liveShowFragment.showTopBar();
    }


    private void registerLiveReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants2.ACTION_UPDATE_UNREAD);
        filter.addAction("com.alsania.receive_openfiremsg");
        registerReceiver(liveReceiver, filter);
    }

    public boolean isLandscape() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public void stopMediaPlayer() {
        if (mediaPlayer != null) mediaPlayer.stop();
    }


    public void applyVolume(int level) {
        if (liveShowFragment != null) liveShowFragment.updatePkState(level);
        flyingMessageView.setFlyingLevel(level);
    }

    /**
     * A running game is ended first; then the requested orientation flips between landscape and
     * portrait.
     */
    public void toggleOrientation() {
        if (gameRunning) {
            liveShowFragment.hidePlaneButton();
            gameRunning = false;
            runOnGLThread(this::removeGmLayer);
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
     * Width and height come from the usable display area here, not the real size used in init. In
     * portrait the stream container leaves out the navigation bar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);// 获取当前屏幕信息
        layoutMode = metrics.widthPixels;
        pendingCount = metrics.heightPixels;
        orientation = newConfig.orientation;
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


    /**
     * Removes the game layer and animation on the GL thread once glReady, and resizes the push
     * preview or restarts playback. It also moves the red packet container and places the replay
     * bar. Landscape puts the bar 75 dp in and 7 dp up, in immersive mode; portrait puts it 8 dp
     * in and 44 dp up, with the system bars back.
     */
    private void applyLayoutForOrientation() {
        if (glReady) {
            runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    if (glReady && ShowSelfApp.getInstance().testMode) {
                        removeGmLayer();
                        stopAnimation(0);
                    }
                }
            });
        }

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
        // The anchor uid falls back to the user's own uid when no anchor is known.
        int uid = AppPreferences.loadLoginInfo(getContext()).getUid();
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

    /**
     * An audience share of a show that ended: reported as type 5, as LiveStopActivity does.
     */
    public void prepareShare() {
        shareType = 5;
    }

    public void openShareDialog(){
        bottomBar.setVisibility(View.GONE);
        AudioShowLauncher.enterRoomWithAvatar(this, getRoomId(), getBigAvatar());
    }

    /** 检查相机是否可用
     * */
    public void checkCameraPermission() {
        // Opening and releasing the camera tests that it can be used; a failure shows a toast and
        // stops.
        Camera camera = null;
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
        // Action 20 asks to start a show. Success re-enters the returned room with its quality,
        // -4108 opens the real-name page, and anything else shows the message.
        String url = HttpRequest2.buildUrl("serv_interact_shall.php", 0);

        RequestOptions options = new RequestOptions(1);
        HttpRequest2 request2 = new HttpRequest2(url, params, options, this);
        request2.execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object data) {
                JSONObject jsonObject = (JSONObject) data;
                if (jsonObject != null) {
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
                currentQueue = giftQueue;
                giftQueue = new ArrayList<RedPacketBean>();
            }
        }
    }

    /**
     * state is the newest view's index (0 when there are no views). At 0, the newest waiting
     * packet joins currentQueue; if five are already shown, the oldest shown packet first goes
     * back to the wait list. If nothing is shown, the wait list is shifted instead, and the views
     * are rebuilt. Otherwise the newest waiting packet moves to finishedQueue.
     */
    public void advanceGiftQueue() {
        int state = 0;
        if (giftViews != null && giftViews.size() > 0) {
            state = giftViews.get(giftViews.size() - 1).getIndex();
        }
        if (state == 0) {
            if (currentQueue != null && currentQueue.size() > 0) {
                RedPacketBean giftBean = giftQueue.get(giftQueue.size() - 1);
                // Example: with currentQueue [a, b, c, d, e] and giftQueue [f], f is taken and a
                // goes to giftQueue. currentQueue becomes [b, c, d, e, f] and giftQueue becomes
                // [a].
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
     * Drops the newest shown packet and refills from the newest finished packet, or else puts the
     * newest waiting one at the front, then rebuilds the views.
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
                currentQueue.add(0, giftBean2);
            }
        }
        rebuildGiftViews();
    }

    /**
     * Old views are handled newest first with showCustomDialog and dropped. Then one view per
     * shown packet is created with its index and the total. canGet is 1 when the relation is
     * neither 0 nor 1, or when the viewer is the anchor.
     */
    public void rebuildGiftViews() {
        if (giftViews != null && giftViews.size() > 0) {
            for (int i = giftViews.size() - 1; i > -1; i--) {
                RedPacketDialog2 view = giftViews.get(i);
                view.showCustomDialog();
                giftViews.remove(view);
            }
        }
        if (currentQueue != null && currentQueue.size() > 0) {
            for (int i = 0; i < currentQueue.size(); i++) {
                RedPacketBean redPacketBean = currentQueue.get(i);
                boolean canGet = roomInfo2.getRelation() != 0 && roomInfo2.getRelation() != 1
                        || anchorInfo.getAnchor_uid() == userInfo.getUid();
                RedPacketDialog2 view = new RedPacketDialog2(this,
                        roomId, redPacketBean.getNickname(), redPacketBean.getAvatar(),
                        AppPreferences.loadLoginInfo(this).getUid(), redPacketBean.getGameId(), redPacketBean.getUid(),
                        currentQueue.size(), i, canGet ? 1 : 0);
                giftViews.add(view);
            }
        }
    }

    AudienceInfo audienceInfo;
    public int keyboardHeight;
    private RelativeLayout redPacketLayout;
    private Timer heartbeatTimer;
    private Timer refreshTimer;
    private RelativeLayout giftLayout;
    public boolean isAnchor;
    public AnchorBean anchorBean;
    public int micStatus;
    public int currentGameCode = -1;
    public int onlineCount = 0;
    public int fanCount = 0;
    private List<RoomListItem> roomItems = new ArrayList<>();
    /**
     * Read by handleGiftTemplates and toggleFlyScreen; starts at 1.
     */
    public int flyScreenMode = 1;
    /** true: taps on global fly messages do not leave this room. */
    public boolean roomSwitchLocked = false;
    /** The room's top bar: 0 compact, 1 expanded (see Utils.getTopBarHeight). */
    public int topBarMode = 0;
    private boolean gamePublishing = false;

	/**
	 * Native engine entry points. Each call in this class goes through runOnGLThread, except
	 * nativeSetGiftGameAppType, which is called from the cocosAction callback.
	 */
	public native void appToCocoMaximize();

	public native void appToCocoXmppMessage(String msg);

	// 调用中间层
	public native void appToCocoXMPPState(int state, int h5);

	public native void toSendRequestCallback(String param);

	public native void initSmallHostGm(String data);

	private native static void nativeStartAnimation(String str);

	public native void removeAnimation(int type);

	public native void playSVGAAnimationFinish(String type);

	public native void removeGmLayer();

	public native void releaseRootLayer();

	// 调用中间层显示SELFGAME
	public native void showPlaneGmMaximize();

	public native void hideRootWebView();

	public native void nativeSetGiftGameAppType();

	/**
	 * 调用cocos的函数,将消息传递给cocos层.
	 *
	 * @param msg 消息参数
	 */
	public void sendToCocos(final JSONObject msg) {
		// Acts only with game data loaded. The JSON is turned to text on the calling thread and
		// delivered on the GL thread.
		if (ShowSelfApp.getInstance().testMode) {
			final String message = msg.toString();
			// 将消息传递给cocos层
			runOnGLThread(new Runnable() {

				@Override
				public void run() {
					appToCocoXmppMessage(message);
				}
			});
		}
	}

	@Override
	protected void sendCocosXmppMsg(String msg) {
		if (this.enterListener != null) {
			this.enterListener.sendMessage(msg);
		}
	}

	/**
	 * When the theme's spineMap JSON names this room, it is played through handleGiftTemplates
	 * like a gift message.
	 */
	public void applyRoomTheme() {
		if (roomInfo == null) {
			return;
		}
		RoomInfo.RoomThemeBean roomThemeBean = this.roomInfo.getRoomTheme();
		if (roomThemeBean == null) {
			return;
		}
		String spineMap = roomThemeBean.getSpineMap();
		if (!TextUtils.isEmpty(spineMap)) {
			JSONObject object = null;
			try {
				object = new JSONObject(spineMap);
				int roomId = object.optInt("roomid");
				if (roomId != getRoomId()) {
					return;
				}
				handleGiftTemplates(roomId, object, spineMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onToAppPlaySvgaAnimation(JSONObject msg) {
		EventBus.getDefault().post(new SvgaAnimationEvent(0, msg));
	}

	/**
	 * 发起游戏
	 *
	 * @param gameCode
	 */
	public void startGame(int gameCode) {
		// Only the first box with that gameCode is acted on.
		for (int j = 0; j < boxItems.size(); j++) {
			if (boxItems.get(j).gameCode == gameCode) {
				onListItemClick(boxItems.get(j));
				break;
			}
		}
	}

    /**
     * State 0 starts the download (state 1 while it runs). State 2 (ready) launches the game
     * unless another one runs: the same game is reopened from its minimized state, and a different
     * one shows a dialog. State 1 is ignored.
     */
    private void onListItemClick(BoxItemBean bean) {
        switch (bean.downloadState) {
            case 0:
                bean.downloadState = 1;
                GameResourceDownloader.getInstance().startDownload(bean, getRoomId());
                break;
            case 2:
                if (gameType != GameType.NONE) {
                    if (currentGameCode == bean.gameCode) {
                        EventBus.getDefault()
                                .post(new EventMessage(EventMessage.EventType.RESUME_MINIMIZED_GAME));
                        break;
                    }
                    Utils.showDialog(this, Utils.getString(com.mifeng.ui.R.string.prompt),
                            "您还有游戏未结束！", "",
                            Utils.getString(com.mifeng.ui.R.string.positive),
                            getResources().getColor(com.mifeng.ui.R.color.custom_dialog_positive_btn), null, true);
                    break;
                }
                sendGameAction(bean.gameCode);
                break;
            default:
                break;
        }
    }

	/**
	 * The URL's MD5 names the cache folder. A cached bundle is queued i times with its path, type
	 * and time from the .json config (seconds to ms, so 5 → 5000). Otherwise the zip is downloaded
	 * and queued when done.
	 */
	public void queueFaceUnityItem(String faceUnitUrl, int i, int faceUnitType) {
        String md5 = HashUtils.md5(faceUnitUrl);
        if (hasFaceUnityBundle(md5)) {
            String pathFaceunity = findFaceUnityBundle(md5);
            String pathData = findFaceUnityConfig(md5);
            int faceTime = readFaceUnityTime(pathData);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("faceUnityPath", pathFaceunity);
				jsonObject.put("faceUnitType", faceUnitType);
                jsonObject.put("faceTime", faceTime*1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int a = 0; a < i; a++) {
                this.faceUnityQueue.add(jsonObject);
            }

        } else {
            downloadFaceUnityZip(faceUnitUrl, i);
        }
    }

    private boolean hasFaceUnityBundle(String id) {
        String path = findFaceUnityBundle(id);
        if (path != null) {
            return new File(path).exists();
        }
        return false;
    }

    /**
     * The last .bundle in the folder listing wins; the result is null when the folder or the file
     * is missing.
     */
    private String findFaceUnityBundle(String key) {
        String path = AppConstants2.cacheDir+"magicDrop" + File.separator + "Faceunity"
                + File.separator + key;
        File file = new File(path);
        String result = null;
        if (file.exists()) {
            File Subfiles[] = file.listFiles();
            if (Subfiles != null && Subfiles.length > 0) {
                for (File f : Subfiles) {
                    if (f.getAbsolutePath().endsWith(".bundle")) {
                        result = f.getAbsolutePath();
                    }
                }
            }
        }
        return result;

    }

    /**
     * Same as findFaceUnityBundle, for the .json config.
     */
    private String findFaceUnityConfig(String key) {
        String path = AppConstants2.cacheDir+"magicDrop" + File.separator + "Faceunity"
                + File.separator + key;
        File file = new File(path);
        String result = null;
        if (file.exists()) {
            File Subfiles[] = file.listFiles();
            if (Subfiles != null && Subfiles.length > 0) {
                for (File f : Subfiles) {
                    if (f.getAbsolutePath().endsWith(".json")) {
                        result = f.getAbsolutePath();
                    }
                }
            }
        }
        return result;
    }

	/**
	 * After download, the zip is unpacked and its bundle queued i times. These entries have no
	 * faceUnitType, so ShowTimerTask uses its default of 1.
	 */
	protected void downloadFaceUnityZip(String url, final int i) {
		final String hash = HashUtils.md5(url);
		CachedDownloader downloader = new CachedDownloader(url, ".zip",hash,AppConstants2.faceunityDir, new CachedDownloader.DownloadListener2() {

			@Override
			public void onProgress(int progress, int length) {

			}

			@Override
			public void onDownloaded(String filePath) {
				File zipFile = new File(filePath);
				Utils.unzip(zipFile);
				String pathFaceunity = findFaceUnityBundle(hash);
				String path = findFaceUnityConfig(hash);
				int faceTime = readFaceUnityTime(path);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("faceUnityPath", pathFaceunity);
					jsonObject.put("faceTime", faceTime*1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				for (int a = 0; a < i; a++) {
					faceUnityQueue.add(jsonObject);
				}
			}
		});
		downloader.start();

	}

	/**
	 * The config's time field, in seconds; 0 when the file is missing or not JSON.
	 */
	private int readFaceUnityTime(String pathData) {
		int faceTime = 0;
		try {
			JSONObject object = null;

			object = new JSONObject(readFileText(pathData));
			faceTime = object.optInt("time");
			LogUtils.logDebug("faceTime", object.toString() + faceTime);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return faceTime;
	}

	/**
	 * Joins the lines with no separator and returns the text read so far if reading fails.
	 */
	private String readFileText(String pathData) {
		String pathName = pathData;
		String result = "";
		try {
			FileInputStream fin = new FileInputStream(pathName);
			BufferedReader reader=new BufferedReader(new InputStreamReader(fin));
			String line = null;
			while ((line = reader.readLine()) != null) {
				result = result + line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


    /**
     * 飞屏切换
     */
    public void toggleFlyScreen() {
        Utils.showToast(getApplicationContext(),
                this.flyScreenMode == 1 ? "打开飞屏" : "关闭飞屏");
        if (flyingMessageView != null) {
            flyingMessageView.release();
        }
    }

    /**
     * Version sync. The local cache is loaded when empty, and a valid server version (not -1) that
     * differs is fetched. The fetch starts from the local version when the server is newer and
     * from 0 when local is ahead: local 10, server 12 fetches from 10; local 15, server 12 fetches
     * from 0.
     */
    public void checkResourceVersion() {
        DefaultResourceProvider defaultResourceProvider = ResourceManager.getProvider();
        if (defaultResourceProvider.getResourceMap().getDataLists() == null) {
            defaultResourceProvider.refreshAndgetVersion();//1 获取本地版本号
        }
        final long localVersion = defaultResourceProvider.getResourceMap().getVersion();//2 获取本地版本号
        ResourceManager.getProvider().getRsVersion(new DefaultResourceProvider.GetVersionCallBack() {
            @Override
            public void callBackVersion(int serverVersion) { //3 第一个回调，获取此次返回的最新版本号
                if (serverVersion != -1 && serverVersion != localVersion) {//过滤无效版本号和当前版本号
                    long start = localVersion > serverVersion ? 0 : localVersion;
                    ResourceManager.getProvider().getRsData(serverVersion, (int) start, new DefaultResourceProvider.GetDataCallBack() {
                        @Override
                        public void callBackData() { //4 第二个回调，获取此次刷新的数据

                        }
                    });
                }
            }
        });
    }

    /**
     * Ignored unless this screen is the current one. Poster events open the poster, and gift
     * events open the gift dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNews(NewsClickEvent event) {
        if (event == null) {
            return;
        }

        if (!TrackUtils.isCurrentActivity(getClass().getCanonicalName())) {
            return;
        }

        switch (event.getType()) {
            case PULL_UP_POSTER:
                showChatMessage(event.getUrl());
                break;
            case PULL_UP_GIFT:
                if (liveShowFragment != null) {
                    liveShowFragment.showGiftDialog();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNews(NewsHandleEvent event) {
        if (event == null) {
            return;
        }

        if (!TrackUtils.isCurrentActivity(getClass().getCanonicalName())) {
            return;
        }

        showNextNewsDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(EventMessage eventMessage) {
        switch (eventMessage.getType()) {
            case SHOW_TOP_CHAT: // 显示顶部聊天信息
                // 输入框弹出时直接返回
                if (inputFragment != null && inputFragment.isInputShown()) {
                    return;
                }
                TopChatNotice.show((String) eventMessage.getExtra(), view -> onTopChatClicked(view));
                break;
            case RECALLED_MESSAGE:
                if (dialogView != null && dialogView instanceof ChatServiceCenterView) {
                    int sellerId = eventMessage.getValue();
                    ((ChatServiceCenterView) dialogView).reload(sellerId);
                }
                //刷新聊天室消息信息
                if (chatMenuView != null && chatMenuView.isShown()) {
                    chatMenuView.reloadMessages();
                }
                break;
            case SHOW_CHAT: // 关闭聊天窗口
                if (liveShowFragment != null) {
                    liveShowFragment.closeChatAndBar();
                }
                break;
            case RESUME_MINIMIZED_GAME: // 展开游戏区域
                if (liveShowFragment != null) {
                    liveShowFragment.minimizeGame();
                }
                break;
			case FIGHTKING_START:
				if (liveShowFragment != null) {
					liveShowFragment.updateMessageListHeight();
				}
				break;
			case FIGHTKING_END:
				if (liveShowFragment != null) {
					liveShowFragment.updateMessageListHeight();
				}
				break;
			case AUDIO_SHOW_ITEM_BEAUTY_DIALOG_DISMISS: // 美颜弹窗关闭
				if (liveStartController != null) {
					liveStartController.showStartLayout();
				}
				break;

			default:
                break;
        }
    }
    
	/**
	 * With this room screen on top, the chat and bar close; otherwise the message list opens.
	 */
	private void onTopChatClicked(View view) {
    	if (Utils.isFastClick()) {
    		return;
    	}
        TopChatNotice.dismiss();
        if (Utils.isActivityOnTop(AudioShowActivity.class.getCanonicalName())) {
            if (liveShowFragment != null) {
                liveShowFragment.closeChatAndBar();
            }
        } else {
            Intent intent = new Intent(AudioShowActivity.this,
                    MessageActivity.class);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JuvenileModeEvent event) {
        switch (event.getAction()) {
            case FINISH_ACTIVITY:
                finish();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(CodedCommand cmd) {
        BoxItemBean boxItemBean = findBoxItemByKey((String) cmd.params[0]);
        if (boxItemBean != null) {
            boxItemBean.progress = (Integer) cmd.params[1];
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(DownloadResultEvent msg) {
        String gameCode = (String) msg.params[0];
        BoxItemBean boxItemBean = findBoxItemByKey(gameCode);
        if (boxItemBean != null) {
            boolean result = (Boolean) msg.params[2];
            if (result) {
                if (!gameFullscreen && roomId == ((Integer) msg.params[3]).intValue()) {
                    try {
                        sendGameAction(Integer.parseInt(gameCode));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            boxItemBean.downloadState = result ? 2 : 0;
            boxItemBean.progress = result ? 100 : 0;
        }
    }

    private BoxItemBean findBoxItemByKey(String gameCode) {
        return findBoxItemByGameCode(gameCode);
    }

    /**
     * Skips in four cases: no notification is stored, one is already showing, a pushing anchor has
     * not started (isPaused false), or the audience stop screen is up. Entries are walked in
     * stored order: expired ones are removed, and the first unexpired one for room or all is
     * shown. Its dismissal calls this method again for the next one.
     */
    public void showNextNewsDialog() {
		try {
	        if (TextUtils.isEmpty(AppPreferences.getNotifications())
	                || NotificationDialog.getInstance().isShowing()
	                || (audioMode && !isPaused)
	                || (!audioMode && hasRoomChanged)) {
	            return;
	        }
	
			Map<String, NewsHandleInfo> notifications = JsonUtil.fromJson(AppPreferences.getNotifications(),
	                LinkedHashMap.class, String.class, NewsHandleInfo.class);
	        for (Iterator<Map.Entry<String, NewsHandleInfo>> i = notifications.entrySet()
	                .iterator(); i.hasNext(); ) {
	            Map.Entry<String, NewsHandleInfo> entry = i.next();
	            String id = entry.getKey();
	            NewsHandleInfo info = entry.getValue();
	            String location = info.getLocation();
	            long now = System.currentTimeMillis() / 1000;
	            if (now > info.getExpiretime()) {
	                TrackUtils.removeNotification(id);
	                i.remove();
	            }
	            if (("room".equals(location) || "all".equals(location))
	                    && now < info.getExpiretime()) {
	                NotificationDialog.getInstance()
	                        .showDialog(this, info.getH5url(), info.isCloseable(), id,
	                                new NotificationDialog.DismissCallback() {
	                                    @Override
	                                    public void onDismissed() {
	                                        showNextNewsDialog();
	                                    }
	                                });
	                return;
	            }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void exitGame() {
        if (playerFragment != null) {
            playerFragment.onPlayerPause();
        }
        finish();
    }

    /**
     * Compares the code as text, so "7" matches gameCode 7.
     */
    public BoxItemBean findBoxItemByGameCode(String gameCode) {
        if (boxItems != null && boxItems.size() > 0) {
            for (int j = 0; j < boxItems.size(); j++) {
                BoxItemBean bean = boxItems.get(j);
                if (("" + bean.gameCode).equals(gameCode)) {
                    return bean;
                }
            }
        }
        return null;
    }

    public void pauseFragmentPlayer() {
        if (liveShowFragment != null) {
            liveShowFragment.showBubbleIfNeeded();
        }
    }

    /**
     * A prop dialog opened after hideMoreDialogSilently was closed: does what the more dialog's
     * own dismiss would have done.
     */
    public void onDialogDismissed() {
        showBottomBar();
        pauseFragmentPlayer();
    }

    public void hideSoftKeyboardPanel() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public boolean isTopMaskVisible() {
        if (this.chatListParent != null) {
            return this.chatListParent.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    public boolean isDialogShowing() {
        if (menuDialog != null && menuDialog.isShowing()) {
            return true;
        }
        return false;
    }

    public boolean isInputShowing() {
        if (inputFragment != null) {
            return inputFragment.isGiftDialogShowing();
        }
        return false;
    }

    public boolean isPopupShowing() {
        return moreDialog != null && moreDialog.isShowing();
    }

    /**
     * Acts only when pushing. The engine's JSON gives the channel and duration; isChangeGameType
     * (default true) marks an anchor game. The push restarts on the UI thread.
     */
    @Override
    public void startPublishGame(String message) {
        if (pushFragment != null) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                final String url = jsonObject.optString("channel");
                final int duration = jsonObject.optInt("duration");
                final boolean isChangeGameType = jsonObject.optBoolean("isChangeGameType", true);
                if (isChangeGameType) {
                    this.gameType = GameType.ANCHOR_GAME;                        // 开启SelfGame直播
                }
                gamePublishing = true;

                runOnUiThread(() -> startGamePublish(duration, url));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the PK page, starts the publish countdown and restarts the push to the game channel.
     */
    private void startGamePublish(int duration, String url) {
        hidePkWebView();
        enterListener.startPublishCountdown(duration);
        pushFragment.restartPush(url);
    }

    /**
     * The countdown and game type are reset on every call; the preview is stopped only when a
     * publish had started.
     */
    @Override
    public void stopPublishGame() {
        enterListener.cancelPublishCountdown();
        this.gameType = GameType.NONE;                                            // 停止SelfGame直播

        if (gamePublishing) {
            gamePublishing = false;
            if (pushFragment != null) {
                runOnUiThread(() -> {
                    stopGameFragment();
                });
            }
        }
    }

    private void stopGameFragment() {
        pushFragment.stopPreview();
    }

    // 吞掉触摸事件
    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    public void resetRoomView() {
    }

    public void refreshRoomView() {
    }

    @Override
    protected void onCocosInitDone() {
    }

    /**
     * One countdown per delayed red packet. onFinish queues the packet for display and drops its
     * view. If that view was the one shown, it swaps in the next waiting view, or hides the
     * container when none is left.
     */
    class RedPacketCountdownTimer extends CountDownTimer {
        RedPacketBean redPacket;
        RedPacketCountdownView countdownView;

        public RedPacketCountdownTimer(long millisInFuture, long countDownInterval, RedPacketBean redPacket,
                RedPacketCountdownView countdownView) {
            super(millisInFuture, countDownInterval);
            this.redPacket = redPacket;
            this.countdownView = countdownView;
        }

        @Override
        public void onFinish() {
            enqueueGiftMessage(redPacket);
            redPacketViews.remove(countdownView);
            if (redPacketLayout.getChildAt(0) != null && redPacketLayout.getChildAt(0) == countdownView) {
                redPacketLayout.removeView(countdownView);
                if (redPacketViews.size() > 0) {
                    redPacketLayout.addView(redPacketViews.get(0));
                } else {
                    redPacketLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Formats the remaining time as mm:ss with zero padding: 125 s → 02:05, 600 s → 10:00,
            // 45 s → 00:45. At 0 s the text is left as it was.
            int seconds = Integer.parseInt(String.valueOf(millisUntilFinished)) / 1000;
            if (seconds == 0) {
                return;
            }
            StringBuffer buffer = new StringBuffer();
            int minutes = seconds / 60;
            if (minutes >= 10) {
                buffer.append(minutes + ":");
            } else if (minutes < 10 && minutes > 0) {
                buffer.append("0" + minutes + ":");
            } else {
                buffer.append("00:");
            }
            int rest = seconds % 60;
            if (rest >= 10) {
                buffer.append(rest);
            } else if (rest < 10 && rest > 0) {
                buffer.append("0" + rest);
            } else {
                buffer.append("00");
            }
            countdownView.setTimeData(buffer.toString());
            if (redPacketLayout.getVisibility() != View.VISIBLE) {
                redPacketLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Face props waiting to play, filled by queueFaceUnityItem and the download callback and
     * drained one at a time by ShowTimerTask; synchronized for those threads.
     */
    private List<JSONObject> faceUnityQueue = Collections.synchronizedList(new ArrayList<>());

    private DialogBuilder gameDialog;
    public int selectedGiftId;
    public int richLevel;
    public int giftPageIndex = 0;
    public int followState = 0;
    public int giftNum = 1;

    private static final int MSG_SHOW_COUNTDOWN = 1001;
    private static final int MSG_HIDE_COUNTDOWN = 1003;
    private static final int MSG_SCREENTAP_ENTER = 1007;

    /**
     * Parses one room message on the UI thread. Messages that arrive before roomInfo2 is loaded,
     * or with an empty body, are ignored, and any exception ends handling of that message.
     */
    private class PacketDispatchTask implements Runnable {
        private Packet packet;

        public PacketDispatchTask(Packet dataStr) {
            this.packet = dataStr;
        }

        @Override
        public void run() {
            try {
                String body = ((org.jivesoftware.smack.packet.Message) this.packet).getBody();
                if (!TextUtils.isEmpty(body) && AudioShowActivity.this.roomInfo2 != null) {
                    // CDATA markers are stripped from the body before it is parsed as JSON.
                    String dataString = body.replaceAll("<!\\[CDATA\\[", "").replaceAll("\\]\\]>", "");
                    JSONObject json = new JSONObject(dataString);
                    int type = json.optInt("type");
                    int msgRoomId = json.optInt("roomid");
                    // Only type 222 is accepted from other rooms
                    if (type != 222 && msgRoomId != AudioShowActivity.this.roomId) {
                        return;
                    }
                    Log.e(">>>", dataString);
                    // Every accepted message first goes through the template resolver, so display
                    // templates run whatever the type.
                    AudioShowActivity.this.handleGiftTemplates(msgRoomId, json, dataString);
                    switch (type) {
                        // Flower count.
                        case 104:
                            liveShowFragment.setPaoPaoCount(json.optInt("flowerCount"));
                            return;
                        // Likes. Another user's like shows with its count and colour index subtype
                        // − 1, and with an avatar only when showAvatar is set. The viewer's own
                        // like shows a single effect, and only with an avatar. Count 3 and subtype
                        // 2 from someone else give effect(3, 1, …).
                        case 105:
                            {
                                liveShowFragment.setPaoPaoCount(json.optInt("flowerCount"));
                                int textData = json.optInt("count");
                                int textColor = json.optInt("subtype");
                                String directAvatarUrl = json.optString("avatar");
                                boolean highlighted = json.optBoolean("showAvatar");
                                if (userInfo.getUserId() != json.optInt("uid")) {
                                    String plainAvatarUrl = !highlighted ? "" : directAvatarUrl;
                                    liveShowFragment.showFlowerEffect(textData, textColor - 1, plainAvatarUrl);
                                    return;
                                }
                                if (userInfo.getUserId() == json.optInt("uid") && highlighted) {
                                    liveShowFragment.showFlowerEffect(1, textColor - 1, directAvatarUrl);
                                }
                                return;
                            }
                        case 107:
                        case 208:
                            {
                                // isAppShow 2 is ignored; the member count updates only when both
                                // fields are non-empty.
                                if (json.optInt("isAppShow") == 2) {
                                    return;
                                }
                                String memberNumString = json.optString("vnum_plus_guest");
                                String newGuestUserString = json.optString("guest");
                                if (!TextUtils.isEmpty(memberNumString) && !TextUtils.isEmpty(newGuestUserString)) {
                                    roomInfo2.setMember_num(memberNumString);
                                }
                                return;
                            }
                        case 114:
                            {
                                // dataJson is itself JSON text, and its taskUrl opens a poster.
                                JSONObject checkbox = new JSONObject(json.optString("dataJson"));
                                if (checkbox.optString("taskUrl") != null) {
                                    String url = checkbox.optString("taskUrl");
                                    showChatMessage(url);
                                }
                                return;
                            }
                        case 116:
                            // Audience only. The data is URL-encoded and appended as alertData
                            // after ? or &, so "p?a=1" becomes "p?a=1&alertData=…", then shown as
                            // a room poster.
                            if (!audioMode) {
                                String popUrl = json.optString("popUrl");
                                String data = json.optString("data");
                                String encodedData = !TextUtils.isEmpty(data) ? URLEncoder.encode(data) : data;
                                int width = json.optInt("width");
                                int height = json.optInt("height");
                                StringBuilder builder;
                                if (popUrl.contains("?")) {
                                    builder = new StringBuilder();
                                    builder.append(popUrl);
                                    builder.append("&alertData=");
                                    builder.append(encodedData);
                                } else {
                                    builder = new StringBuilder();
                                    builder.append(popUrl);
                                    builder.append("?alertData=");
                                    builder.append(encodedData);
                                }
                                String fullUrl = builder.toString();
                                showHelper.showRoomPoster(AudioShowActivity.this, fullUrl, encodedData, width, height,
                                        roomId);
                            }
                            return;
                        case 121:
                            {
                                String posterUrl = json.optString("subposterurl");
                                if (!TextUtils.isEmpty(posterUrl)) {
                                    liveShowFragment.showSubPoster(posterUrl, json.optString("data"));
                                }
                                return;
                            }
                        case 201:
                            {
                                // Live status 2 goes to the room and the player, and the player
                                // gets playMedia(null).
                                roomInfo.setLive_status(2);
                                playerFragment.setLiveStatus(2);
                                playerFragment.playMedia(null);
                                json.put("uid", "");
                                return;
                            }
                        case 202:
                            {
                                JSONObject anchorPowerObject = json.optJSONObject("anchorPower");
                                if (anchorPowerObject != null) {
                                    liveShowFragment.updateAnchorPower(anchorPowerObject);
                                }
                                updateAudienceList(json);
                                updateGiftRank(json);
                                return;
                            }
                        case 203:
                            {
                                // The viewer was silenced: the server gets a type 215
                                // acknowledgement, and silent is set to 1.
                                if (userInfo.getUserId() == json.optInt("uid")) {
                                    if (messageSender != null) {
                                        // Acknowledgements echo responseid in a type 215 message
                                        // whose subtype is the handled type.
                                        JSONObject response = new JSONObject();
                                        response.put("type", 215);
                                        response.put("subtype", 203);
                                        response.put("uid", userInfo.getUserId());
                                        response.put("responseid", json.optString("responseid"));
                                        response.put("roomid", roomId);
                                        ImMessage snedMesg = new ImMessage(response.toString());
                                        messageSender.send(snedMesg);
                                    }
                                    roomInfo2.setSilent(1);
                                }
                                json.put("uid", "");
                                return;
                            }
                        case 204:
                            // The viewer was kicked: a toast is shown and the screen closes.
                            if (userInfo.getUserId() == json.optInt("uid") && messageSender != null) {
                                Toast.makeText(getApplicationContext(), com.mifeng.ui.R.string.dialog_text_get_kicked, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            return;
                        case 205:
                            // Every viewer acknowledges; the one named becomes a room controller
                            // (role 1).
                            if (messageSender != null) {
                                JSONObject response = new JSONObject();
                                response.put("type", 215);
                                response.put("subtype", 205);
                                response.put("uid", userInfo.getUserId());
                                response.put("responseid", json.optString("responseid"));
                                response.put("roomid", roomId);
                                ImMessage mess = new ImMessage(response.toString());
                                messageSender.send(mess);
                            }
                            if (userInfo.getUserId() == json.optInt("uid")) {
                                roomInfo2.setRole(1);
                                Toast.makeText(AudioShowActivity.this, "主播把你设置为场控", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        case 206:
                            // The named viewer loses the controller role (role 0); every viewer
                            // acknowledges.
                            if (userInfo.getUserId() == json.optInt("uid")) {
                                roomInfo2.setRole(0);
                                Toast.makeText(AudioShowActivity.this, "您已被取消场控身份", Toast.LENGTH_SHORT).show();
                            }
                            if (messageSender != null) {
                                JSONObject response = new JSONObject();
                                response.put("type", 215);
                                response.put("subtype", 206);
                                response.put("uid", userInfo.getUserId());
                                response.put("responseid", json.optString("responseid"));
                                response.put("roomid", roomId);
                                ImMessage mess = new ImMessage(response.toString());
                                messageSender.send(mess);
                            }
                            return;
                        case 209:
                            {
                                long delta2 = json.optLong("gift_add_hostvalue");
                                String uid2 = json.optString("to_uid");
                                // The host value grows only for gifts to this room's anchor.
                                if (anchorInfo != null && uid2.equals("" + anchorInfo.getAnchor_uid())) {
                                    liveShowFragment.addHostValue(delta2);
                                }
                                return;
                            }
                        case 213:
                            // Silence lifted: every viewer acknowledges, and the named one gets
                            // silent 0.
                            if (messageSender != null) {
                                JSONObject response = new JSONObject();
                                response.put("type", 215);
                                response.put("subtype", 213);
                                response.put("uid", userInfo.getUserId());
                                response.put("responseid", json.optString("responseid"));
                                response.put("roomid", roomId);
                                ImMessage mess = new ImMessage(response.toString());
                                messageSender.send(mess);
                            }
                            if (userInfo.getUserId() == json.optInt("uid")) {
                                roomInfo2.setSilent(0);
                            }
                            return;
                        case 220:
                            {
                                String memberNumString2 = json.optString("vnum_plus_guest");
                                String newGuestUserString2 = json.optString("guest");
                                if (!TextUtils.isEmpty(memberNumString2) && !TextUtils.isEmpty(newGuestUserString2)) {
                                    roomInfo2.setMember_num(memberNumString2);
                                }
                                return;
                            }
                        case 221:
                            {
                                // Live status 3 ends the show. The pushing side shows a dialog
                                // that closes on confirm and sends status 4. A live audience sees
                                // the stop screen when roomlist has two entries, and open dialogs
                                // close. A replay audience loses the switch-to-live control. For
                                // every status, the room and the player are updated, and status 1
                                // on a replay brings the switch back.
                                int newLiveStatus = json.optInt("liveStatus");
                                if (newLiveStatus == 3) {
                                    if (audioMode) {
                                        showExitDialog(getString(com.mifeng.ui.R.string.dialog_text_get_kicked));
                                        sendEndStatus();
                                    }
                                    if (!audioMode && replayId == 0) {
                                        notifyLiveEnded();
                                        int visitorCount = json.optInt("visitCount");
                                        int incomeValue = json.optInt("money");
                                        JSONArray roomlistArray = json.optJSONArray("roomlist");
                                        if (roomlistArray != null && roomlistArray.length() == 2) {
                                            JSONObject jsonobject0 = roomlistArray.optJSONObject(0);
                                            JSONObject jsonobject1 = roomlistArray.optJSONObject(1);
                                            int newroomId0 = jsonobject0.optInt("roomid");
                                            int newroomId1 = jsonobject1.optInt("roomid");
                                            int visitor0 = jsonobject0.optInt("visitor");
                                            int visitor1 = jsonobject1.optInt("visitor");
                                            String username0 = jsonobject0.optString("nickname");
                                            String username1 = jsonobject1.optString("nickname");
                                            String photo0 = jsonobject0.optString("big_avatar");
                                            String photo1 = jsonobject1.optString("big_avatar");
                                            String drawable0 = jsonobject0.optString("levelUrl");
                                            String drawable1 = jsonobject1.optString("levelUrl");
                                            // A landscape screen is turned upright before the stop
                                            // screen is shown.
                                            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                            }
                                            hasRoomChanged = true;
                                            showLiveStopFragment(visitorCount, newroomId0, newroomId1, photo0, photo1, visitor0,
                                                    visitor1, username0, username1, incomeValue, drawable0, drawable1);
                                        }
                                        if (inputFragment != null) {
                                            inputFragment.hideKeyboard();
                                            inputFragment.dismissSongDialog();
                                            inputFragment.dismissGiftDialog();
                                        }
                                        if (confirmDialog != null && confirmDialog.isShowing()) {
                                            confirmDialog.dismiss();
                                        }
                                        if (giftDialog != null && giftDialog.isShowing()) {
                                            giftDialog.dismiss();
                                        }
                                        if (followView != null) {
                                            followView.dismissProfile();
                                        }
                                    }
                                    if (!audioMode && replayId != 0) {
                                        liveShowFragment.hideAnchorSwitch();
                                    }
                                }
                                roomInfo.setLive_status(newLiveStatus);
                                liveShowFragment.notifyAudienceChanged();
                                playerFragment.setLiveStatus(newLiveStatus);
                                playerFragment.playMedia(null);
                                if (newLiveStatus == 1 && replayId != 0) {
                                    liveShowFragment.showAnchorSwitch();
                                }
                                return;
                            }
                        case 222:
                            // Base64 rich text wins when present and is decoded to JSON with text
                            // and redirecturl; otherwise the plain richtext is shown with no link.
                            if (!TextUtils.isEmpty(json.optString("base64RichText"))) {
                                String str1 = new String(Base64.decode(json.optString("base64RichText"), 0));
                                JSONObject richText = new JSONObject(str1);
                                liveShowFragment.showBigMessage(richText.optString("text"), richText.optString("redirecturl"));
                                return;
                            }
                            liveShowFragment.showBigMessage(json.optString("richtext"), null);
                            return;
                        case 223:
                            {
                                String small_richtext = json.optString("base64RichText");
                                // Subtype 6 starts game 56, and 3 handles a room notice. 41 and 42
                                // are level-ups: the viewer's own sets extraFlag, and 41 also
                                // updates the level icon. 4 or 5 show a small message, preferring
                                // the Base64 rich text.
                                int sub_subtype = json.optInt("subtype");
                                if (sub_subtype == 6) {
                                    sendGameAction(56);
                                }
                                if (sub_subtype == 3) {
                                    String roomid = json.toString();
                                    Utils.handleRoomNotice(AudioShowActivity.this, roomid);
                                }
                                if (sub_subtype != 4 && sub_subtype != 5) {
                                    if (sub_subtype != 41 && sub_subtype != 42) {
                                        return;
                                    }
                                    int grade = json.optInt("newlevel");
                                    if (userInfo.getUserId() == json.optInt("uid")) {
                                        extraFlag = grade;
                                    }
                                    if (sub_subtype == 41 && liveShowFragment != null) {
                                        String url = json.optString("normal_level_url");
                                        liveShowFragment.updateLevelIcon(url);
                                    }
                                    return;
                                }
                                if (!TextUtils.isEmpty(small_richtext)) {
                                    String str2 = new String(Base64.decode(small_richtext, 0));
                                    JSONObject richText = new JSONObject(str2);
                                    liveShowFragment.showSmallMessage(richText.optString("text"),
                                            richText.optString("redirecturl"));
                                } else {
                                    liveShowFragment.showSmallMessage(json.optString("richtext"), null);
                                }
                                return;
                            }
                        case 232:
                            // Pushing posts START_STREAM with no id and false; the audience player
                            // gets a null URL and the replay bar hides.
                            if (audioMode) {
                                postStartStream(null, false);
                                return;
                            }
                            playerFragment.playMedia(null);
                            bottomBar.setVisibility(View.GONE);
                            return;
                        case 234:
                            // PK state for the panel, the live fragment and the board. break (not
                            // return) lets the red packet code below run.
                            refreshPkWebView();
                            liveShowFragment.onPkMessage(json);
                            // the PK board: rounds, time left and each room's score
                            roomSwitchHelper.setRoom(roomId);
                            roomSwitchHelper.onPkState(json);
                            roomSwitchHelper.onPkMessage(json);
                            break;
                        case 235:
                            break;
                        case 236:
                            // the two-sided PK bar: start, result, punish phase, end
                            roomSwitchHelper.onPkEvent(json);
                            return;
                        case 238:
                            // the one-key gift of a PK, sent to this room's anchor
                            roomSwitchHelper.handleLinkData(json, anchorInfo.getAnchor_uid());
                            return;
                        case 241:
                            // Subtype 1 refreshes the free bullet-comment count and adds the
                            // gift's host value.
                            if (json.optInt("subtype") == 1) {
                                inputFragment.requestFreeDanmuCount();
                                long delta3 = json.optLong("gift_add_hostvalue");
                                liveShowFragment.addHostValue(delta3);
                            }
                            return;
                        case 252:
                            if (liveShowFragment != null) {
                                // getInt throws when roomid or uid is missing; the outer catch
                                // absorbs it.
                                int targetRoomId = json.getInt("roomid");
                                if (targetRoomId != 0 && targetRoomId == roomId) {
                                    liveShowFragment.updateUser(json.getInt("uid"));
                                    return;
                                }
                            }
                            return;
                        case 255:
                            // Pushing: a game started, so its code is saved with the red dot on,
                            // and an open game dialog refreshes its pages.
                            if (audioMode) {
                                liveShowFragment.onGameStart();
                                int gameCode = json.optInt("gameCode", -1);
                                AppPreferenceStore.getInstance().setChestDotGameCode(gameCode);
                                AppPreferenceStore.getInstance().setChestRedDot(Boolean.valueOf(true));
                                if (gameDialog != null && gameDialog.isShowing()
                                        && dialogHelper != null) {
                                    dialogHelper.refreshPager();
                                    return;
                                }
                            }
                            return;
                        case 260:
                            {
                                int textColor3 = json.optInt("subtype");
                                // Pushing, subtype 11. Single quotes become double quotes so the
                                // text parses, and the original text is URL-encoded for the
                                // dialog.
                                if (audioMode && textColor3 == 11) {
                                    String dataJson = json.optString("dataJson");
                                    String dataString4 = dataJson.replace("'", "\"");
                                    if (!TextUtils.isEmpty(dataJson)) {
                                        dataJson = URLEncoder.encode(dataJson);
                                    }
                                    String dialogueUrl = new JSONObject(dataString4).optString("dialogueUrl");
                                    if (!TextUtils.isEmpty(dialogueUrl)) {
                                        showHelper.showPosterDialog(AudioShowActivity.this, dialogueUrl, dataJson,
                                                roomId);
                                        return;
                                    }
                                }
                                return;
                            }
                        case 270:
                            liveShowFragment.onActivityMessage(json);
                            return;
                        case 273:
                            if (liveShowFragment != null) {
                                liveShowFragment.onPaoPaoUpdate(json);
                            }
                            return;
                        case 274:
                            if (liveShowFragment != null) {
                                liveShowFragment.onPopularityChanged(json);
                            }
                            return;
                        case 276:
                            if (json.optInt("subtype") == 1) {
                                inputFragment.requestFreeDanmuCount();
                            }
                            return;
                        case 278:
                            if (liveShowFragment != null) {
                                liveShowFragment.onMultiPopularityChanged(json);
                            }
                            return;
                        case 299:
                            // Game messages go to the engine on the GL thread when game data is
                            // loaded.
                            if (ShowSelfApp.getInstance().testMode) {
                                runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        appToCocoXmppMessage(json.toString());
                                    }
                                });
                            }
                            return;
                        case 334:
                            if (liveShowFragment != null) {
                                liveShowFragment.onRecommend(json);
                            }
                            return;
                        case 335:
                            if (liveShowFragment != null) {
                                liveShowFragment.onAnchorMessage(json, anchorInfo.getAnchor_uid());
                            }
                            return;
                        case 337:
                            {
                                String secretName = json.optString("dataJson");
                                // The text half_screen selects half screen; anything else selects
                                // full screen.
                                isHalfScreen = secretName.equals("half_screen");
                                syncPlayerFragmentState();
                                return;
                            }
                        default:
                            return;
                    }
                    // Types 234 and 235 go on here and read the red packets they carry
                    long delta = new JSONObject(json.optString("dataJson")).optLong("basetime");
                    // Red packets apply only to product 7612, and only when not turned off. A
                    // packet with dateline − basetime > 0 starts a countdown; otherwise it is
                    // queued at once. Dateline 1060 and basetime 1000 give a countdown.
                    if (json.optInt("productId") == 7612 && !AppPreferenceStore.isRedPacketDisabled()) {
                        int packetRoomId = json.optInt("roomid");
                        JSONArray undefineArray = json.optJSONArray("packetList");
                        if (undefineArray != null) {
                            for (int r = 0; r < undefineArray.length(); r++) {
                                JSONObject object = undefineArray.optJSONObject(r);
                                if (object != null) {
                                    String avatar = object.optString("avatar");
                                    String nickName = object.optString("nickname");
                                    int uid = object.optInt("uid");
                                    int giftType = object.optInt("gameId");
                                    long sendTime = object.optLong("dateline");
                                    RedPacketBean redPacketBean = new RedPacketBean();
                                    redPacketBean.setAvatar(avatar);
                                    redPacketBean.setNickname(nickName);
                                    redPacketBean.setGameId(giftType);
                                    redPacketBean.setRoomId(packetRoomId);
                                    redPacketBean.setUid(uid);
                                    redPacketBean.setDateline(sendTime);
                                    redPacketBean.setBaseTime(delta);
                                    if (sendTime - delta > 0L) {
                                        showRedPacketCountdown(redPacketBean);
                                    } else {
                                        enqueueGiftMessage(redPacketBean);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    private boolean faceUnityReady = true;

    /**
     * Runs on the timer's thread once per second. Each run retries the base game when needed,
     * replays one pending template and starts one queued face prop. Every fifteenth run it also
     * sends a type 109 keep-alive.
     */
    private class ShowTimerTask extends TimerTask {
        String requestJson = "";
        private final int ticksPerCheck = 15;
        int tickCount = -1;

        @Override
        public void run() {
            try {
                // Starts at -1, so the first run sees 0 and sends the keep-alive at once.
                tickCount++;
                if (AudioShowActivity.this.isFinishing()) {
                    if (AudioShowActivity.this.infoTimer != null) {
                        AudioShowActivity.this.infoTimer.cancel();
                    }
                    return;
                }
                if (!AudioShowActivity.this.glReady2)
                    AudioShowActivity.this.sendGameAction(1);
                if (AudioShowActivity.this.pendingMessages != null && !AudioShowActivity.this.pendingMessages.isEmpty()) {
                    // While the left page shows, waiting templates are dropped; otherwise one is
                    // replayed per run once the engine can play it.
                    if (AudioShowActivity.this.isAnimationBlocked) {
                        AudioShowActivity.this.pendingMessages.clear();
                    } else if (AudioShowActivity.this.glReady && AudioShowActivity.this.mGLSurfaceView != null && ShowSelfApp.getInstance().testMode) {
                        JSONObject object = AudioShowActivity.this.pendingMessages.remove(0);
                        AudioShowActivity.this.handleTemplate(object);
                    }
                }
                // faceUnityReady false means a prop is playing, so only one runs at a time. A prop
                // is used only when gift effects are on (setting 1) and animations are not
                // blocked; otherwise it is taken off the queue and dropped.
                if (AudioShowActivity.this.faceUnityQueue != null && !AudioShowActivity.this.faceUnityQueue.isEmpty() && AudioShowActivity.this.faceUnityReady) {
                    final JSONObject faceParams = AudioShowActivity.this.faceUnityQueue.remove(0);
                    if (AppPreferenceStore.getInstance().getGiftEffect(AudioShowActivity.this.userInfo.getUserId()) == 1
                            && !AudioShowActivity.this.isAnimationBlocked)
                        AudioShowActivity.this.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                if (faceParams != null) {
                                    AudioShowActivity.this.faceUnityReady = false;
                                    String faceUnityPath = faceParams.optString("faceUnityPath");
                                    final int faceTime = faceParams.optInt("faceTime");
                                    int faceUnitType = faceParams.optInt("faceUnitType", 1);
                                    final int faceMaxFace = faceParams.optInt("faceUnitMaxFace", 1);
                                    EffectListener effect = new EffectListener("",
                                            faceUnityPath, faceMaxFace, faceUnitType);
                                    EventBus.getDefault().post(new RtcCommand(RtcCommand.RtcAction.USE_FACE_UNITY_PROP, effect, faceTime));
                                    if (AudioShowActivity.this.defaultHandler != null) {
                                        // After faceTime ms the next prop may start. When the
                                        // queue is empty, the user's saved prop is restored, or
                                        // "none" clears the effect.
                                        AudioShowActivity.this.defaultHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                AudioShowActivity.this.faceUnityReady = true;
                                                if (AudioShowActivity.this.faceUnityQueue.size() == 0) {
                                                    String savedPath = AppPreferences.getPropUrl();
                                                    if (savedPath == null || TextUtils.isEmpty(savedPath)) {
                                                        EffectListener effect = new EffectListener("none",
                                                                "none", 1, 0);
                                                        EventBus.getDefault().post(new RtcCommand(RtcCommand.RtcAction.USE_FACE_UNITY_PROP, effect,
                                                                faceTime));
                                                        return;
                                                    }
                                                    EffectListener effect = new EffectListener("",
                                                            savedPath, faceMaxFace, faceUnitType);
                                                    EventBus.getDefault().post(new RtcCommand(RtcCommand.RtcAction.USE_FACE_UNITY_PROP, effect,
                                                            faceTime));
                                                }
                                            }
                                        }, faceTime);
                                    }
                                }
                            }
                        });
                }
                // Checks run when the count is a multiple of 15 and reset it to 0, so they repeat
                // every 15 s. With no network, the run returns before the reset and the count
                // keeps rising to the next multiple.
                if (tickCount % ticksPerCheck == 0) {
                    if (!Utils.isNetworkAvailable(AudioShowActivity.this.getApplicationContext()))
                        return;
                    if (AudioShowActivity.this.userInfo == null)
                        AudioShowActivity.this.userInfo = AppPreferences.loadLoginInfo(AudioShowActivity.this.getApplicationContext());
                    // The packet listener is added back if the connection lost it.
                    if (AudioShowActivity.this.messageSender != null) {
                        boolean registered = AudioShowActivity.this.messageSender.hasPacketListener(packetListener);
                        if (!registered)
                            AudioShowActivity.this.messageSender.addPacketListener(packetListener);
                    }
                    tickCount = 0;
                    // Built once per task; restartInfoTimer and sendOnlineIq create a new task,
                    // and so a new request, for each room.
                    if (TextUtils.isEmpty(requestJson))
                        requestJson = new JSONObject().put("type", 109)
                                .put("uid", AudioShowActivity.this.userInfo.getUserId())
                                .put("roomid", AudioShowActivity.this.roomId).toString();
                    ImMessage response = new ImMessage(requestJson) {
                        @Override
                        public void onResponse(JSONObject object) {
                            // A non-null reply means the connection is alive. A null one
                            // reconnects with the viewer's uid and adds the packet listener back.
                            LogUtils.logWarn("ShowTimerTask", "+++++++++++++++++++++++++++++++.");
                            if (object != null)
                                return;
                            if (AudioShowActivity.this.userInfo != null && !AudioShowActivity.this.isFinishing()) {
                                LogUtils.logDebug("ShowTimerTask", "empty response. Try to recover connection.");
                                if (AudioShowActivity.this.messageSender != null) {
                                    AudioShowActivity.this.messageSender.disconnect();
                                    AudioShowActivity.this.messageSender.connect(AudioShowActivity.this.userInfo.getUserId());
                                    boolean registered = AudioShowActivity.this.messageSender.hasPacketListener(packetListener);
                                    if (!registered)
                                        AudioShowActivity.this.messageSender.addPacketListener(packetListener);
                                }
                                LogUtils.logDebug("ShowTimerTask", "7777777777777777777777777777");
                            }
                        }
                    };
                    if (AudioShowActivity.this.messageSender != null) {
                        LogUtils.logWarn("ShowTimerTask", "----------------------------------");
                        AudioShowActivity.this.messageSender.send(response);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
