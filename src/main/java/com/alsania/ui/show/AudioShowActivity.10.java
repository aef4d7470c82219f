package com.alsania.ui.show;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import com.media.effect.model.EffectListener;
import com.alsania.data.UserInfo;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.bean.BaseInfoInRoom;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.command.RtcCommand;
import com.alsania.show.im.ImMessage;
import com.alsania.show.im.ImSender;
import com.alsania.show.fragment.InputFragment;
import com.alsania.show.fragment.YJLiveShowFragment;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.view.ChatMenuView;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.LogUtils;
import com.alsania.utils.Utils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

public class AudioShowActivity extends Cocos2dxActivity {
    /**
     * Synchronized because the timer thread removes entries while other threads may add them.
     */
    private List<JSONObject> faceUnityQueue = Collections.synchronizedList(new ArrayList<>());
    public AnchorBean anchorInfo;
    public InputFragment inputFragment;
    public int layoutMode;
    public UserInfo userInfo;
    public YJLiveShowFragment liveShowFragment;
    public BaseInfoInRoom roomInfo2;
    public int pendingCount2 = 0;
    public int pendingCount;
    public int currentMode = -1;
    public ArrayList<GiftTpls> giftTemplates;
    public boolean isAnimationBlocked;
    public int extraState;
    private int roomId;
    ChatMenuView chatMenu;
    private List<JSONObject> pendingMessages = Collections.synchronizedList(new ArrayList<>());

    private final class PacketForwarder implements PacketListener {
        @Override
        public void processPacket(Packet packet) {
            // Smack calls processPacket on its own connection thread, so each packet is handed to
            // the UI thread before anything touches views or fields.
            AudioShowActivity.this.runOnUiThread(new PacketDispatchTask(packet));
        }
    }

    private ImSender messageSender = null;
    private PacketForwarder packetListener;
    private List<RedPacketCountdownTimer> countDownTimers = new ArrayList<>();
    private AudioShowActivity.IntervalHandler intervalHandler;
    private boolean glReady2 = true;
    private boolean faceUnityReady = true;
    private Timer infoTimer;

    public Handler defaultHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };
    private boolean glReady = false;
    private boolean shouldExitActivity = false;

    private class IntervalHandler extends Handler {
        public IntervalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (AudioShowActivity.this == null || AudioShowActivity.this.shouldExitActivity) {
                LogUtils.logDebug("AudioShowActivity", "IntervalHandler->mShouldExitActivity=true");
                return;
            }
            if (AudioShowActivity.this.intervalHandler == null)
                return;
            int what = msg.what;
        }
    }

    /**
     * Runs on the Timer thread. Each tick takes at most one entry from pendingMessages and one
     * from faceUnityQueue, and every ticksPerCheck ticks it sends the type-109 keep-alive.
     */
    private class ShowTimerTask extends TimerTask {
        String requestJson = "";
        private final int ticksPerCheck = 15;
        /**
         * Starts at -1 so the first tick makes it 0 and runs the keep-alive check at once. After
         * that it is reset to 0, so the next check is 15 ticks later.
         */
        int tickCount = -1;

        @Override
        public void run() {
            try {
                tickCount++;
                // Stops the timer from inside its own task once the activity is finishing, so no
                // further ticks reach a dead activity.
                if (AudioShowActivity.this.isFinishing()) {
                    if (AudioShowActivity.this.infoTimer != null) {
                        AudioShowActivity.this.infoTimer.cancel();
                    }
                    return;
                }
                if (!AudioShowActivity.this.glReady2)
                    AudioShowActivity.this.sendGameAction(1);
                if (AudioShowActivity.this.pendingMessages != null && !AudioShowActivity.this.pendingMessages.isEmpty()) {
                    // While animations are blocked, queued templates are discarded rather than
                    // kept for later.
                    if (AudioShowActivity.this.isAnimationBlocked) {
                        AudioShowActivity.this.pendingMessages.clear();
                    } else if (AudioShowActivity.this.glReady && AudioShowActivity.this.mGLSurfaceView != null && ShowSelfApp.getInstance().testMode) {
                        // FIFO order, one template per tick; it is removed only once GL is ready,
                        // so earlier ticks leave it queued.
                        JSONObject object = AudioShowActivity.this.pendingMessages.remove(0);
                        AudioShowActivity.this.handleTemplate(object);
                    }
                }
                // faceUnityReady gates the queue so only one prop plays at a time. The entry is
                // removed even when the gift-effect setting is off or animations are blocked, so
                // it is dropped.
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
                                        // Copied into a final local so the delayed anonymous
                                        // Runnable can capture it.
                                        final int finalFaceUnitType = faceUnitType;
                                        // After faceTime milliseconds the gate reopens on
                                        // defaultHandler's thread. Example: faceTime 3000 keeps
                                        // the next queued prop waiting for at least 3 s.
                                        AudioShowActivity.this.defaultHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                AudioShowActivity.this.faceUnityReady = true;
                                                // The saved prop is restored only when nothing else
                                                // is queued; otherwise the next queued entry
                                                // replaces the current one.
                                                if (AudioShowActivity.this.faceUnityQueue.size() == 0) {
                                                    String savedPath = AppPreferences.getPropUrl();
                                                    // With no saved prop URL, a "none" effect is posted
                                                    // to clear the prop.
                                                    if (savedPath == null || TextUtils.isEmpty(savedPath)) {
                                                        EffectListener effect = new EffectListener("none",
                                                                "none", 1, 0);
                                                        EventBus.getDefault().post(new RtcCommand(RtcCommand.RtcAction.USE_FACE_UNITY_PROP, effect,
                                                                faceTime));
                                                        return;
                                                    }
                                                    EffectListener effect = new EffectListener("",
                                                            savedPath, faceMaxFace, finalFaceUnitType);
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
                if (tickCount % ticksPerCheck == 0) {
                    // Returning here skips the reset of tickCount, so the check runs again 15
                    // ticks later.
                    if (!Utils.isNetworkAvailable(AudioShowActivity.this.getApplicationContext()))
                        return;
                    if (AudioShowActivity.this.userInfo == null)
                        AudioShowActivity.this.userInfo = AppPreferences.loadLoginInfo(AudioShowActivity.this.getApplicationContext());
                    if (AudioShowActivity.this.messageSender != null) {
                        boolean registered = AudioShowActivity.this.messageSender.hasPacketListener(packetListener);
                        if (!registered)
                            AudioShowActivity.this.messageSender.addPacketListener(packetListener);
                    }
                    tickCount = 0;
                    // Built once and reused, so uid and roomid keep the values from the first
                    // build.
                    if (TextUtils.isEmpty(requestJson))
                        requestJson = new JSONObject().put("type", 109)
                                .put("uid", AudioShowActivity.this.userInfo.getUserId())
                                .put("roomid", AudioShowActivity.this.roomId).toString();
                    ImMessage response = new ImMessage(requestJson) {
                        @Override
                        public void onResponse(JSONObject object) {
                            LogUtils.logWarn("ShowTimerTask", "+++++++++++++++++++++++++++++++.");
                            // Any non-null reply counts as a live connection; only a null reply
                            // triggers the reconnect below.
                            if (object != null)
                                return;
                            if (AudioShowActivity.this.userInfo != null && !AudioShowActivity.this.isFinishing()) {
                                LogUtils.logDebug("ShowTimerTask", "empty response. Try to recover connection.");
                                if (AudioShowActivity.this.messageSender != null) {
                                    AudioShowActivity.this.messageSender.disconnect();
                                    AudioShowActivity.this.messageSender.connect(AudioShowActivity.this.userInfo.getUserId());
                                    // The hasPacketListener check keeps packetListener from being
                                    // registered twice after the reconnect.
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

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The notice is shown only once room info is loaded and notices are not suppressed.
            if (!Utils.isNetworkAvailable(context) || !Utils.isNetworkConnected(context))
                if (AudioShowActivity.this.roomInfo2 != null)
                    if (!Utils.isNetworkNoticeSuppressed())
                        AudioShowActivity.this.showNoticeMessage(com.mifeng.ui.R.string.dialog_text_net_wrong);
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep it from being collected.
     */
    static class ActivityHandler extends Handler {
        WeakReference<AudioShowActivity> activityRef;

        ActivityHandler(AudioShowActivity activity) {
            this.activityRef = new WeakReference<AudioShowActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioShowActivity activity = this.activityRef.get();
            // the activity may already have been collected
            if (activity == null)
                return;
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
}
