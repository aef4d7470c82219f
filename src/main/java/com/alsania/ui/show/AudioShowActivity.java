package com.alsania.ui.show;

import android.animation.PropertyValuesHolder;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.blankj.utilcode.util.AppUtils;
import com.media.core.MediaManager;
import com.mifeng.ui.R;
import com.alsania.data.AudienceInfo;
import com.alsania.data.PlayState;
import com.alsania.data.RankInfo;
import com.alsania.data.RedPacketBean;
import com.alsania.data.RoomListItem;
import com.alsania.data.RoomStatus;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.bean.BaseInfoInRoom;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.bean.RoomBean;
import com.alsania.show.bean.RoomInfo;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.show.fragment.InputFragment;
import com.alsania.show.fragment.JinshanPlayerFragment;
import com.alsania.show.fragment.JinshanPushFragment;
import com.alsania.show.fragment.RoomUiFragment;
import com.alsania.show.fragment.YJLiveShowFragment;
import com.alsania.show.fragment.YJLiveShowLeftFragment;
import com.alsania.show.im.ImSender;
import com.alsania.show.utils.AudioShowChatConnection;
import com.alsania.show.utils.FlyMessageManager;
import com.alsania.show.utils.PosterDialogHelper;
import com.alsania.show.utils.RoomPosterManager;
import com.alsania.ui.CardActivity;
import com.alsania.ui.view.ChatActionListener;
import com.alsania.ui.view.ChatMenuView;
import com.alsania.ui.view.SearchSongView;
import com.alsania.utils.AppConstants2;
import com.alsania.utils.LogUtils;
import com.alsania.utils.Utils;
import com.alsania.view.CustomViewPager;
import com.alsania.view.DialogBuilder;
import com.alsania.view.LiveStartController;
import com.alsania.view.MusicModeView;
import com.alsania.view.ProfileDialogController;
import com.alsania.view.RedPacketCountdownView;
import com.alsania.view.RedPacketDialog2;
import com.alsania.view.TreasureBoxView;
import com.alsania.view.webview.SJWebView;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

public class AudioShowActivity extends Cocos2dxActivity {

    /**
     * Hands each received packet to the UI thread, so PacketHandlerTask can touch views and
     * activity state.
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
        public void handleMessage(Message message) {
            // Stops handling once the activity has been flagged to exit.
            if (AudioShowActivity.this == null
                    || AudioShowActivity.this.shouldExitActivity) {
                LogUtils.logDebug("AudioShowActivity",
                        "IntervalHandler->mShouldExitActivity=true");
                return;
            }
            if (AudioShowActivity.this.intervalHandler == null) {
                return;
            }
            switch (message.what) {
                default:
                    break;
            }
        }
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Warns only when either network check fails and room base info has already loaded,
            // and not when Utils.isFastClick() reports a recent call.
            if ((!Utils.isNetworkAvailable(context) || !Utils.isNetworkConnected(context))
                    && baseInfoInRoom != null && !Utils.isFastClick()) {
                showNoticeMessage(R.string.dialog_text_net_wrong);
            }
        }
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it alive after it
     * finishes.
     */
    static class ActivityHandler extends Handler {
        WeakReference<AudioShowActivity> activityRef;

        ActivityHandler(AudioShowActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioShowActivity activity = activityRef.get();
            // Routes message codes 1001, 1003 and 1007 to their activity methods; other codes are
            // ignored.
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

    public LiveStartController publishBeautyDialog;
    public boolean audioMode;
    public boolean isHalfScreen;
    public RoomInfo roomInfo;
    AudienceInfo chatManager;
    public String roomParam;
    public DialogBuilder dialogView;
    public ChatActionListener chatActionListener;
    ChatMenuView chatMenuView;
    public MusicModeView musicModeView;
    public int roomType;
    private androidx.fragment.app.g fragmentManager;
    private int currentPage;
    private boolean isInitialized;
    private PacketForwarder packetListener;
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
    private RelativeLayout.LayoutParams portraitParams;
    private RelativeLayout.LayoutParams landscapeParams;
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
    private Timer infoTimer;
    private String roomNotice;
    private ImageView guideImage;
    private Timer cleanupTimer;
    private RelativeLayout chatLayout;
    private FlyMessageManager flyMessageManager;
    private JinshanPushFragment pushFragment;
    private JinshanPlayerFragment playerFragment;
    private Timer scheduleTimer;
    public int shareType;
    private PropertyValuesHolder scaleYHolder;
    private DialogBuilder songDialog;
    private SearchSongView searchSongView;
    private int selectedSongId;
    private String shareTitle;
    private String shareUrl;
    private int retryCount;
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
    private RelativeLayout chestBoxLayout;
    private RelativeLayout giftPanel;
    private RelativeLayout fansZhouxingLayout;
    private RelativeLayout plusOneCountLayout;
    private RelativeLayout guardLayout;
    private ImageView countdownImage;
    private SJWebView noticeWebView;
    private RoomUiFragment roomUiFragment;
    private MediaManager mediaManager;
    private String streamUrl;
    private boolean isReconnecting;
    private PosterDialogHelper posterDialogHelper;
    private RoomPosterManager roomPosterManager;
    private int liveStatus;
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
     * Starts true, so a code-100 message before any effect is shown does nothing.
     */
    public boolean vipEffectHidden = true;
    private boolean isPaused = false;
    private boolean isStopped = false;
    public int selectedPosition = -1;
    public PlayState playState = PlayState.NONE;
    /**
     * Ordered 3, 2, 1 to match the on-screen countdown; countdownIndex steps through it and must
     * stay within 0 to 2.
     */
    private int[] countdownImages = {R.drawable.start_count_3, R.drawable.start_count_2,
            R.drawable.start_count_1};
    /**
     * Wrapped with Collections.synchronizedList so adds from other threads are serialized;
     * iterating it still needs a lock on the list itself.
     */
    private List<JSONObject> messageBuffer = Collections.synchronizedList(new ArrayList<>());
    private int countdownIndex = 0;
    public int sendCount = 0;
    public int comboCount = 0;
    private ImSender imSender = null;
    public ArrayList<Integer> managerIds = new ArrayList<>();
    private List<RankInfo> rankList = new ArrayList<>();
    private int rankIndex = 0;
    private List<RedPacketDialog2> redPacketDialogs = new ArrayList<>();
    private List<RedPacketCountdownView> countdownViews = new ArrayList<>();
    private List<RedPacketTimer> redPacketTimers = new ArrayList<>();
    public int giftPage = 1;
    public int rankPage = 1;
    /**
     * guideHandler reacts only to this message code; guideCountdown and guideStep start at 3 and 1
     * so the guide begins with its first step.
     */
    public int guideMessageWhat = 1;
    public int guideCountdown = 3;
    public int guideStep = 1;
    public List<BoxItemBean> boxList = new ArrayList<>();
    public List<BoxItemBean> openedBoxList = new ArrayList<>();
    private boolean isFirstEnter = true;
    private ArrayList<RoomBean> roomList = new ArrayList<>();
    private ArrayList<Integer> giftIdList = new ArrayList<>();
    private boolean isRecording = false;
    // Steps through the room guide hints, one step every three seconds.
    public Handler guideHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (AudioShowActivity.this != null && !shouldExitActivity) {
                try {
                    // Only messages whose what equals guideMessageWhat drive the guide; every
                    // other code is ignored.
                    if (message.what == guideMessageWhat) {
                        if (guideCountdown > 0) {
                            sendEmptyMessageDelayed(guideMessageWhat, 1000L);
                        } else {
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
                                    // Only an exact match on this app version name adds a fifth
                                    // step showing fansZhouxingLayout; any other version ends the
                                    // guide here by hiding the overlays.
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
                                // The fans layout from step 4 stays visible after the timer stops;
                                // only a tap on rl_fensi_zhouxing hides it.
                                case 5:
                                    removeMessages(guideMessageWhat);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The decrement also runs right after a step resets the counter to 3, so
                        // later steps last three one-second ticks (2, 1, 0) while the first step
                        // waits four (3, 2, 1, 0).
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
    public Handler vipHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (AudioShowActivity.this != null && !shouldExitActivity) {
                if (mainFragment == null) {
                    return;
                }
                return;
            }
            LogUtils.logDebug("AudioShowActivity", "mVipHandler->mShouldExitActivity=true");
        }
    };
    public Handler vipEffectHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (AudioShowActivity.this != null && !shouldExitActivity) {
                if (mainFragment == null) {
                    return;
                }
                // Code 100 hides the VIP effect only if it is currently shown; code 101 hides it
                // and marks it hidden unconditionally.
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
    private WebChromeClient chromeClient = new WebChromeClient() {
        private View customView = null;
        private WebChromeClient.CustomViewCallback customViewCallback = null;

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // A second show request while a custom view is up only releases the earlier callback
            // and returns; the new view is not attached.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                return;
            }
            // The fullscreen view takes noticeWebView's place in the same parent, and
            // onHideCustomView puts noticeWebView back, so noticeWebView must have a parent when
            // this runs.
            ViewGroup parent = (ViewGroup) noticeWebView.getParent();
            parent.removeView(noticeWebView);
            parent.addView(view);
            customView = view;
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            // Nothing is restored unless onShowCustomView swapped a view in first.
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
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeat taps are dropped before any dialog action runs.
            if (Utils.isFastClick()) {
                return;
            }
            int isPC = 0;
            switch (v.getId()) {
                case R.id.ll_talkto_other: {
                    // Audience rows keep their AudienceInfo as the tag of the clicked item's
                    // grandparent view; the handlers below read it from there.
                    AudienceInfo openChatUserInfo = (AudienceInfo) ((View) v.getParent().getParent()).getTag();
                    openChat(openChatUserInfo.userId, openChatUserInfo.nickname, openChatUserInfo.avatar);
                    confirmDialog.dismiss();
                    break;
                }
                case R.id.ll_his_home: {
                    // A tag of 1 on the clicked view marks an anonymous user, whose profile cannot
                    // be opened; an untagged view counts as 0.
                    if (v.getTag() != null) {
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
                            // Opens the profile card with request code 100 so the result comes
                            // back to this activity.
                            startActivityForResult(it, 100);
                        }
                    }
                    // The dialog is dismissed whether or not the profile opened.
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                    break;
                }
                case R.id.ll_promote_manager: {
                    AudienceInfo tmp1 = (AudienceInfo) ((View) v.getParent()
                            .getParent()).getTag();
                    if (tmp1 != null) {
                        // These fields are overwritten on every tap and keep the last user and
                        // that row's text and icon views.
                        chatManager = tmp1;
                        manageText = (TextView) v
                                .findViewById(R.id.tv_promote_manager);
                        coverImage = (ImageView) v
                                .findViewById(R.id.iv_promote_manager);
                        // Role 0 sends room action 7 and role 1 sends action 8; role 2 is the
                        // anchor and only gets a toast. Any other role does nothing.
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
                        inputFragment.showSongMenu(tipOffUserInfo.userId);
                    }
                    break;
                }
                case R.id.ll_kicking_user: {
                    AudienceInfo kickUser = (AudienceInfo) ((View) v.getParent().getParent()).getTag();
                    if (kickUser != null) {
                        // Type 2 is used for kicking and type 1 below for muting, both through the
                        // same dialog.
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
                    // Tapping any of the top three rank entries puts that user's name into the
                    // input panel.
                    if (v.getTag() != null) {
                        RankInfo rank = ((RankInfo) v
                                .getTag());
                        if (rank != null) {
                            sendTextToPanel(rank.getName());
                        }
                    }
                    break;
                // Tapping the fans layout stops the guide timer and hides the whole guide overlay.
                case R.id.rl_fensi_zhouxing:
                    if (guideHandler != null) {
                        guideHandler.removeMessages(guideMessageWhat);
                    }
                    fansZhouxingLayout.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);
                    bottomLayout2.setVisibility(View.GONE);
                    break;
                // A tap jumps ahead: it shows the layout for the current guideStep, restarts the
                // countdown at 3 and then increments guideStep, so the timer carries on from the
                // following step.
                case R.id.rl_room_play_help:
                    switch (guideStep) {
                        case 1:
                            if (guideHandler != null) {
                                guideHandler.removeMessages(guideMessageWhat);
                            }
                            guideCountdown = 3;
                            // The message is sent without a delay, so the first tick lands at once
                            // with guideCountdown at 3.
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
                            if (AppUtils.getAppVersionName().equals("2.6.0")) {
                                if (guideHandler != null) {
                                    guideHandler.removeMessages(guideMessageWhat);
                                }
                                guideCountdown = 3;
                                guideHandler.sendEmptyMessage(guideMessageWhat);
                                likeMeShareLayout.setVisibility(View.GONE);
                                fansZhouxingLayout.setVisibility(View.VISIBLE);
                            } else {
                                // Outside the matching version this tap ends the guide, and the
                                // increment below moves guideStep to 5.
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
                    guideStep++;
                    break;
                default:
                    break;
            }
        }
    };
    private String liveStopFragmentTag = "live_sotp_fragment";
    /**
     * Every handler in this class checks this flag first and does no work once it is set.
     */
    private boolean shouldExitActivity = false;
    public boolean isClosing = false;
    private boolean hasRegistered = false;
    public boolean isBackground = false;
    private BroadcastReceiver liveReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the app's own new-message action and the openfire message broadcast refresh the
            // unread badge.
            if ((AppConstants2.ACTION_NEW_MESSAGE.equals(intent.getAction())
                    || "com.alsania.receive_openfiremsg".equals(intent.getAction()))
                    && mainFragment != null) {
                mainFragment.updateUnreadBadge();
            }
        }
    };
    public int volumeLevel = 1;
    private int seekProgress = 0;
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Programmatic progress updates are ignored, so playback updates cannot overwrite the
            // position the user is dragging to.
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
}
