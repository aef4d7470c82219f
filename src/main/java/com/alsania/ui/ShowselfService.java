package com.alsania.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.alsania.data.AppConfig;
import com.alsania.data.BadgeInfo;
import com.alsania.data.FoxMessage;
import com.alsania.data.UserInfo;
import com.alsania.ui.emoji.EmojiCache;
import com.alsania.ui.juvenile.supervision.JuvenileDialogs;
import com.alsania.ui.juvenile.supervision.JuvenileModeHelper;
import com.alsania.ui.juvenile.supervision.JuvenilePrefs;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.ConnectionManager;
import com.alsania.utils.Utils;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.view.FoxFloatManager;
import com.alsania.view.RewardDialog;
import com.alsania.view.UpdateDialogManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Background service started after login. It keeps the private-message connection logged in,
 * shows the floating fox while it has messages for the user, and in teen mode counts the minutes
 * the app is used each day, prompting when the allowed hours or the daily limit are passed.
 */
public class ShowselfService extends Service {
    /** An update is being shown by UpdateAppActivity. */
    public static boolean isUpdating;
    /** UpdateService is downloading a package. */
    public static boolean isDownloading;
    /** A forced update dialog was shown in this process. */
    public static boolean forceUpdateShown;

    /** The user whose fox messages are listed. */
    public int currentUserId;
    /** A dialog the service has up; it is closed when the app goes to the background. */
    public Dialog dialog;

    private static final long MINUTE = 60 * 1000L;
    private boolean destroyed;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable minuteTick = new Runnable() {
        @Override
        public void run() {
            checkJuvenileUsage();
            handler.postDelayed(this, MINUTE);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ShowSelfApp.getInstance().service = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final UserInfo userInfo = AppPreferences.loadLoginInfo(this);
        currentUserId = userInfo.getUid();
        new Thread() {
            @Override
            public void run() {
                try {
                    ConnectionManager.getInstance().login(userInfo.getUid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // The start's version check: an offered update shows its notice page over the top screen.
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("uid", currentUserId);
        params.put("version_str", Utils.getPackageInfo(this).versionName);
        RequestDispatcher.sendRequestWithHandler(new TaskRequest(10032, params), this, offers);
        // The emoji list the chats draw their codes with.
        EmojiCache.loadEmojiList(this);
        if (AppConfig.getInstance().getMessageCount(currentUserId) > 0 && !FoxFloatManager.isShowing()) {
            FoxFloatManager.getInstance(this).show();
        }
        // The reward cards the backend offers the user (picks go back with 10087) and the fox's notices.
        RequestDispatcher.sendRequestWithHandler(new TaskRequest(10089, new HashMap<Object, Object>()), this, offers);
        RequestDispatcher.sendRequestWithHandler(new TaskRequest(10090, new HashMap<Object, Object>()), this, offers);
        handler.removeCallbacks(minuteTick);
        handler.postDelayed(minuteTick, MINUTE);
        return START_STICKY;
    }

    private final Handler offers = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            HashMap<Object, Object> result = (HashMap<Object, Object>) msg.obj;
            if (msg.what == 10032 && result.get("data") instanceof JSONObject) {
                JSONObject data = (JSONObject) result.get("data");
                Activity top = ShowSelfApp.getInstance().getTopActivity();
                if (data.optBoolean("needUpdate") && !isUpdating && top != null) {
                    UpdateDialogManager.getInstance().showUpdateDialog(top, data, null);
                }
            } else if (msg.what == 10090 && result.get("notices") instanceof ArrayList) {
                for (FoxMessage notice : (ArrayList<FoxMessage>) result.get("notices")) {
                    AppConfig.getInstance().addMessage(currentUserId, notice);
                }
                if (AppConfig.getInstance().getMessageCount(currentUserId) > 0 && !FoxFloatManager.isShowing()) {
                    FoxFloatManager.getInstance(ShowselfService.this).show();
                }
            } else if (msg.what == 10089 && result.get("cards") instanceof ArrayList && !((ArrayList) result.get("cards")).isEmpty()) {
                ArrayList<BadgeInfo> cards = (ArrayList<BadgeInfo>) result.get("cards");
                RewardDialog rewardDialog = RewardDialog.getInstance(getApplicationContext());
                rewardDialog.setup((Integer) result.get("count"), cards, (ArrayList<BadgeInfo>) result.get("rewards"));
                rewardDialog.show(true, false);
            }
        }
    };

    /**
     * Counts one more minute of use while an activity is in front. Outside the allowed hours the
     * close prompt shows; past the daily limit the time-limit prompt shows.
     */
    private void checkJuvenileUsage() {
        UserInfo userInfo = AppPreferences.loadLoginInfo(this);
        if (!JuvenileModeHelper.isEnabled() || userInfo.getJuvenileMode() != 1) {
            return;
        }
        if (ShowSelfApp.getInstance().getTopActivity() == null) {
            return;
        }
        int uid = userInfo.getUid();
        JuvenilePrefs.addPeriodMins(uid, 1);
        if (JuvenileDialogs.isOutsideSupervisionHours()) {
            JuvenileDialogs.showCloseDialog();
        } else if (JuvenileModeHelper.getMaxMins() > 0
                && JuvenilePrefs.getPeriodMinsToday(uid) >= JuvenileModeHelper.getMaxMins()) {
            JuvenileDialogs.showTimeLimitDialog();
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        offers.removeCallbacksAndMessages(null);
        handler.removeCallbacks(minuteTick);
        // On the main thread: it waits for a login in progress and ends before the next start's login.
        ConnectionManager.getInstance().close();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (FoxFloatManager.peekInstance() != null) {
            FoxFloatManager.peekInstance().hide();
        }
        if (ShowSelfApp.getInstance().service == this) {
            ShowSelfApp.getInstance().service = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
