package com.alsania.ui.show;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.alsania.chat.service.BlockedUserChecker;
import com.alsania.data.ChatMessage2;
import com.alsania.data.MessageData;
import com.alsania.data.UserInfo;
import com.alsania.net.HttpRequest2;
import com.alsania.net.OnRequestFinishListener;
import com.alsania.net.RequestOptions;
import com.alsania.net.RequestParams;
import com.alsania.resource.ResourceManager;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.bean.BaseInfoInRoom;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.bean.RoomBean;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.show.event.AnimationEvent;
import com.alsania.show.command.ServiceCommand;
import com.alsania.show.fragment.InputFragment;
import com.alsania.show.fragment.JinshanPushFragment;
import com.alsania.show.fragment.YJLiveShowFragment;
import com.alsania.show.utils.GameLoginHelper;
import com.alsania.ui.LiveStopActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.view.ChatActionListener;
import com.alsania.ui.view.ChatMenuView;
import com.alsania.ui.view.ChatServiceCenterView;
import com.alsania.ui.view.ChatView;
import com.alsania.ui.view.SearchSongView;
import com.alsania.utils.AppConstants2;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LogUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.DialogBuilder;
import com.alsania.view.LiveStartController;
import com.alsania.view.ProfileDialogController;
import com.alsania.view.RedPacketCountdownView;
import com.alsania.view.RoleDialogView;
import com.alsania.view.RoomManageDialog;
import com.alsania.view.TreasureBoxView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room activity built on the Cocos2d-x engine, so game work is split between the UI thread and the
 * GL thread. ShowSelfApp.testMode marks whether the engine has game data loaded. It is set only in
 * onGameReady(1) and cleared on failure or after releaseRootLayer; stopAnimation and releaseGame
 * touch the engine only while it is true.
 */
public class AudioShowActivity extends Cocos2dxActivity {
    public LiveStartController liveStartController;
    public boolean audioMode;
    public boolean liveFlag;
    public DialogBuilder giftDialog;
    public ChatActionListener dialogView;
    ChatMenuView chatMenu;
    public int vip;
    private boolean isInitialized;
    public int pendingCount;
    private RelativeLayout topLayout;
    private DialogBuilder chatDialog;
    private ImageView logoImage;
    private ActivityHandler activityHandler;
    private DialogBuilder menuDialog;
    private TreasureBoxView dialogHelper;
    private JinshanPushFragment pushFragment;
    private Timer scheduleTimer;
    public int shareType;
    private SearchSongView searchSongView;
    private ProgressDialog progressDialog;
    private DialogBuilder moreDialog;
    private DialogBuilder confirmDialog;
    private String greetings;
    private ProfileDialogController followView;
    private RelativeLayout bottomLayout2;
    private RelativeLayout chatList;
    private ImageView playButton;
    private GameLoginHelper gameLoginHelper;
    public InputFragment inputFragment;
    public boolean isActive;
    public UserInfo userInfo;
    public BaseInfoInRoom roomInfo2;
    public AnchorBean anchorInfo;
    public HashMap<String, ArrayList<GiftBean>> giftsByType;
    public ArrayList<GiftTpls> giftTemplates;
    public int extraFlag;
    public int layoutMode;
    public YJLiveShowFragment liveShowFragment;
    public boolean gameRunning = false;
    private boolean isPaused = false;
    public int currentMode = -1;
    public int pendingCount2 = 0;
    private List<RedPacketCountdownView> redPacketViews = new ArrayList<>();
    private List<RedPacketCountdownTimer> countDownTimers = new ArrayList<>();
    public int roomState = 1;
    public int guideMessageWhat = 1;
    public int guideStep = 1;
    public int micState = 1;
    public List<BoxItemBean> boxItems = new ArrayList<>();
    public List<BoxItemBean> treasureItems = new ArrayList<>();
    private boolean glReady2 = true;
    private ArrayList<RoomBean> roomList = new ArrayList<>();
    /**
     * Returns without doing anything while the activity is live; once finish has set
     * shouldExitActivity it only logs.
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
    public Handler defaultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private boolean shouldExitActivity = false;
    public boolean gameFullscreen = false;
    public int orientation = 1;

    /**
     * Packets are re-posted to the UI thread, so the dispatch task never runs on the thread that
     * delivered the packet.
     */
    private class PacketForwarder implements PacketListener {
        @Override
        public void processPacket(Packet packet) {
            AudioShowActivity.this.runOnUiThread(new PacketDispatchTask(packet));
        }
    }

    /**
     * Bound to whatever looper it is given; after finish it only logs.
     */
    private class IntervalHandler extends Handler {
        public IntervalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (AudioShowActivity.this != null && !AudioShowActivity.this.shouldExitActivity) {
                if (AudioShowActivity.this.intervalHandler == null) {
                    return;
                }
                int what = msg.what;
                return;
            }
            LogUtils.logDebug("AudioShowActivity", "IntervalHandler->mShouldExitActivity=true");
        }
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((!Utils.isWifiConnected(context) || !Utils.isMobileConnected(context)) && AudioShowActivity.this.roomInfo2 != null && !Utils.isConnectedToServer()) {
                AudioShowActivity.this.showNoticeMessage(com.mifeng.ui.R.string.dialog_text_net_wrong);
            }
        }
    }

    /**
     * Holds the activity weakly so a delayed message, such as the 200 ms 1007 sent from
     * onWindowFocusChanged, does not keep a finished activity alive.
     */
    static class ActivityHandler extends Handler {
        WeakReference<AudioShowActivity> activityRef;

        ActivityHandler(AudioShowActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioShowActivity activity = this.activityRef.get();
            switch (msg.what) {
                case 1007:
                    activity.handleDelayedEnter();
                    return;
                case 1001:
                    activity.showCountdown();
                    return;
                case 1003:
                    activity.scheduleCountdownHide();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Runs only while the engine is loaded. Removal happens on the GL thread, and ids below 10 are
     * also posted on EventBus as an AnimationEvent of type 1.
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

    /**
     * Action 1 is the one action sendGameAction accepts before testMode is true, so the engine can
     * load its data.
     */
    @Override
    public void onCocoEngineReady() {
        ShowSelfApp.getInstance().offlineMode = true;
        this.sendGameAction(1);
    }

    @Override
    public void onGameReady(int state) {
        // Any state other than 1 leaves testMode false, so later non-1 actions only show the init
        // toast.
        if (state == 1) {
            ShowSelfApp.getInstance().testMode = true;
            if (this.gameLoginHelper != null) {
                this.gameLoginHelper.tryLogin();
            }

            // Posted to the UI thread because the theme touches views.
            this.runOnUiThread(this::applyRoomTheme);
        } else {
            ShowSelfApp.getInstance().testMode = false;
            Utils.showToast(com.mifeng.ui.R.string.toast_text_game_data_exception);
        }

    }

    @Override
    protected void onGameClose() {
        // Resets every game flag. currentMode -1 means no minimized game, and the minimized icon
        // is hidden and its image dropped.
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
     * Checks run in a fixed order. First, any action but 1 needs testMode. Next, while a game
     * runs, 42 leaves the room and anything else shows the gaming dialog. Last, the level gate
     * applies.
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
            // Actions 1 and 61 skip the level gate. For example, with minLevel 5 and extraFlag 3,
            // the enter-room dialog names the wealth title for level 5. A missing minLevel reads
            // as 0 and lets everyone through.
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
                    // Action 1 loads in the background, so it leaves fullscreen and touch handling
                    // alone.
                    if (action != 1) {
                        this.gameFullscreen = true;
                        this.setShouldHandleTouch(true);
                    }

                    // With no GL surface nothing is sent, and glReady2 records that the request
                    // was dropped.
                    if (this.mGLSurfaceView == null) {
                        this.glReady2 = false;
                        return;
                    }

                    this.glReady2 = true;
                    // initSmallHostGm must run on the GL thread; the config goes across as a final
                    // JSON string.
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

    @Override
    public void finish() {
        LogUtils.logWarn(this.getClass().getName(), "finish");
        // Set first so handlers that check shouldExitActivity stop working before teardown starts.
        this.shouldExitActivity = true;
        this.releaseGame();
        if (!ResourceManager.getPreLoadEnterRoom()) {
            EventBus.getDefault().post(new ServiceCommand(ServiceCommand.Type.START_DOWNLOAD));
        }
        super.finish();
    }

    public void releaseGame() {
        if (ShowSelfApp.getInstance().testMode) {
            AudioShowActivity activity = this;
            this.runOnGLThread(() -> activity.releaseRootLayerOnGl());
        }
    }

    /**
     * testMode is cleared only after releaseRootLayer has run on the GL thread, so later calls
     * cannot reach a released layer.
     */
    private void releaseRootLayerOnGl() {
        this.releaseRootLayer();
        ShowSelfApp.getInstance().testMode = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Keycode 4 is KEYCODE_BACK, and only the first press counts, not key repeats. Layers
        // close in priority order: fullscreen game, input panel, song search, chat menu, then the
        // stop-broadcast prompt in audio mode. Each one consumes the event.
        if (keyCode == 4 && keyEvent.getRepeatCount() == 0) {
            if (this.gameFullscreen) {
                this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AudioShowActivity.this.removeGmLayer();
                    }
                });
                // Cleared here on the UI thread right away, without waiting for the GL-thread
                // removal.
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

    public void showStopConfirm() {
        Utils.showConfirmDialog(this, null, "确认要停播吗？", this.getString(com.mifeng.ui.R.string.negative), this.getResources().getColor(com.mifeng.ui.R.color.custom_dialog_negative), this.getString(com.mifeng.ui.R.string.positive), this.getResources().getColor(com.mifeng.ui.R.color.custom_dialog_positive), new UserActionListener() {
            @Override
            public void userAction(boolean confirmed) {
                //确定
                if (confirmed) {
                    // The end status goes out before the stop screen opens and this activity
                    // finishes.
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

            // The reference is cleared even when the dialog was not showing, so the next progress
            // dialog is always created fresh.
            this.progressDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void sendGameRequest(String body, String path) {
        // isInitialized guards an in-flight request. While it is set, further calls are dropped
        // without notice, and onGameResponse clears it.
        if (!this.isInitialized) {
            this.isInitialized = true;
            RequestParams params = new RequestParams();

            JSONObject jsonObject;
            int serviceType;
            String httpType;
            try {
                jsonObject = new JSONObject(body);
                // roomid is always overwritten with this room's id, whatever the engine sent.
                jsonObject.put("roomid", this.getRoomId());
                // isHUD 2 suppresses the loading spinner; any other value, including missing,
                // shows it.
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
            // serviceType 2 selects URL variant 1; anything else, including missing, uses variant
            // 0.
            if (serviceType == 2) {
                url = HttpRequest2.buildUrl(path, 1);
            } else {
                url = HttpRequest2.buildUrl(path, 0);
            }

            RequestOptions options = new RequestOptions(1);
            HttpRequest2 httpRequest2 = new HttpRequest2(url, params, options, this);
            // Only the exact string "GET" uses GET. Anything else, including an empty or missing
            // httpType, is sent as POST.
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

    protected void onGameResponse(final JSONObject response) {
        // The spinner and the in-flight guard are cleared before the null check, so a null
        // response still allows the next request.
        Utils.dismissLoading();
        this.isInitialized = false;
        if (response != null) {
            String message = response.optString("message");
            // Status codes -4050 and -300 show as a toast, any other nonzero code as an error
            // message, and 0 shows nothing.
            if (response.optInt("statuscode") != -4050 && response.optInt("statuscode") != -300) {
                if (response.optInt("statuscode") != 0) {
                    Utils.showErrorMessage(this, message);
                }
            } else {
                Utils.showToastMessage(this, message);
            }

            LogUtils.writeLogFile(null, response.toString(), "AgameLog");
            // Every non-null response goes back to the engine on the GL thread, errors included. A
            // null response never reaches the engine.
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    AudioShowActivity.this.toSendRequestCallback(response.toString());
                }
            });
        }
    }

    public void maximizeGame() {
        // gameRunning stays false while the game is maximized; cocosDisplayButton sets it true
        // again.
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

    @Override
    protected void cocosDisplayButton() {
        // Touch returns to the app. gameRunning true makes sendGameAction show the gaming dialog
        // instead of starting another game.
        this.setShouldHandleTouch(false);
        this.liveShowFragment.showPlaneButton();
        this.gameRunning = true;
    }

    @Override
    public void onCocosToAppPlayBubbleMsg(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            MessageData messageData = new MessageData();
            // Uses the larger of the two counts; num 3 and realnum 10 gives 10. Missing fields
            // read as 0 or "".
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
        // Kept until onGameClose resets it to -1.
        this.currentMode = mode;
        if (this.liveShowFragment != null) {
            this.liveShowFragment.setMinimizedGame(true, icon);
        }

    }

    private void handleDelayedEnter() {
        // 2566 is the sum of the platform SYSTEM_UI_FLAG bits HIDE_NAVIGATION (2), FULLSCREEN (4),
        // LAYOUT_HIDE_NAVIGATION (512) and IMMERSIVE_STICKY (2048).
        this.getWindow().getDecorView().setSystemUiVisibility(2566);
    }

    private void showSystemUi() {
        this.getWindow().getDecorView().setSystemUiVisibility(0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus changes can bring the system bars back, so when orientation is 2 the immersive
        // flags are applied again 200 ms later.
        if (this.orientation == 2) {
            this.activityHandler.sendEmptyMessageDelayed(1007, 200L);
        }

        super.onWindowFocusChanged(hasFocus);
    }

    public void startCountdown(int type) {
        if (this.roomInfo2 == null) {
        } else {
            // Runs only for relations 2 and 3. The task repeats every 200 ms with no initial
            // delay, and its counter, changed on the UI thread, stops at 5.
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

    public void showGiftPanel() {
        // A null map means gift data has not arrived yet.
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

    }

    public void notifyLiveEnded() {
        this.liveShowFragment.onLiveEnded();
    }

    public void showMoreDialog() {
        if (this.moreDialog == null) {
            this.moreDialog = new DialogBuilder();
        }

        if (!this.moreDialog.isShowing()) {
            // The DialogBuilder is reused, but a new TreasureBoxView is built each time the dialog
            // is shown.
            this.dialogHelper = new TreasureBoxView(this);
            this.moreDialog.showDialogFull(this, this.dialogHelper.createMoreView(), 1.0F, 80, -1, -2, 0, com.mifeng.ui.R.style.dialog_transparent);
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

    public void hideMoreDialogSilently() {
        if (this.moreDialog != null && this.moreDialog.isShowing()) {
            // The listener is removed first so this dismiss neither restores the bottom bar nor
            // pauses the player. showMoreDialog sets it again next time.
            this.moreDialog.setOnDismissListener(null);
            this.moreDialog.dismiss();
        }

        this.liveShowFragment.dismissRecommend();
    }

    public void showMenuDialog() {
        if (this.menuDialog == null) {
            this.menuDialog = new DialogBuilder();
        }

        if (!this.menuDialog.isShowing()) {
            this.dialogHelper = new TreasureBoxView(this);
            this.menuDialog.showDialogFull(this, this.dialogHelper.createMenuView(), 1.0F, 80, -1, -2, 0, com.mifeng.ui.R.style.dialog_transparent);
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
        // Flags 0 undo the immersive flags set by handleDelayedEnter.
        this.showSystemUi();
        this.inputFragment.setEmojiMode(showEmoji);
    }

    public void showRoleDialog(int uid) {
        if (this.confirmDialog == null) {
            this.confirmDialog = new DialogBuilder();
        }

        if (!this.confirmDialog.isShowing()) {
            RoleDialogView roleDialogView = new RoleDialogView(this, uid, this.roomInfo2.getRole());
            this.confirmDialog.showDialogFull(this, roleDialogView.getView(), 1.0F, 80, -1, -2, 0, com.mifeng.ui.R.style.dialog_transparent);
        }

    }

    public void showUserCardDialog() {
        if (this.giftDialog == null) {
            this.giftDialog = new DialogBuilder();
        }

        if (!this.giftDialog.isShowing()) {

            RoomManageDialog roomManageDialog = new RoomManageDialog(this, anchorInfo);
            // Orientation 1 uses the bottom sheet. Any other value uses the landscape style at a
            // width of 219 dp.
            if (this.orientation == 1) {
                this.giftDialog.showDialogFull(this, roomManageDialog.createView(), 1.0F, 80, -1, -2, 0, com.mifeng.ui.R.style.dialog_transparent);
            } else {
                this.giftDialog.showDialogFull(this, roomManageDialog.createView(), 1.0F, 5, DensityUtils.dpToPx(this, 219.0F), -1, 0, com.mifeng.ui.R.style.dialog_transparent_land);
            }

            this.giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AudioShowActivity.this.liveShowFragment.showBottomBar();
                }
            });
        }

    }

    public void setPendingTitle(String greetings) {
        this.greetings = greetings;
        this.requestStartShow(1);
        this.isPaused = true;
        this.showNextNewsDialog();
    }

    public void showGiftSender(int uid) {
        if (this.roomInfo2 == null) {
        } else {
            if (this.followView == null) {
                // Created once and reused; only the role and target uid change per call.
                this.followView = new ProfileDialogController(this, this);
            }

            this.followView.setProfileMode(this.roomInfo2.getRole());
            this.followView.setTargetUid(uid);
        }
    }

    public void openChat(int uid, String avatar, String nickname) {
        this.openChatWithMessage(uid, avatar, nickname, null);
    }

    public void openChatWithMessage(final int uid, final String avatar, final String nickname, String message) {
        // 0 is SCREEN_ORIENTATION_LANDSCAPE; chat always opens in portrait.
        if (this.getRequestedOrientation() == 0) {
            this.setRequestedOrientation(1);
        }

        // Opening the anchor's own chat records the read-first flag for that uid.
        if (uid == this.anchorInfo.getAnchor_uid()) {
            AppPreferences.saveMsgReadFirst(uid, true);
        }

        final ChatMessage2 chatMessage = new ChatMessage2();
        chatMessage.setUid(uid);
        chatMessage.setNickname(nickname);
        chatMessage.setAvatarUrl(avatar);
        chatMessage.setType(1);
        chatMessage.setMessage(message);
        // For a blocked uid the checker supplies a service uid. The message is readdressed to it
        // and the service-center view opens. A result of 0 or less opens nothing.
        if (BlockedUserChecker.isBlocked(uid)) {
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

    private void showChatDialog() {
        if (this.chatDialog == null) {
            this.chatDialog = new DialogBuilder();
        }

        // A showing dialog is closed first so the current dialogView replaces the old content.
        if (this.chatDialog.isShowing()) {
            this.chatDialog.dismiss();
        }

        this.chatDialog.showDialogFull(this, (View) this.dialogView, 1.0F, 80, -1, -1, 0, com.mifeng.ui.R.style.dialog_transparent);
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
}
