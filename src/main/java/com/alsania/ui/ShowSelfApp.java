/*
 * Holds process-wide state: the application context, the single Application instance reachable
 * statically, and many static and instance flags read by other screens. activityStarted and
 * activityStopped keep a count of started activities. They broadcast the step from none to one and
 * from one to none, so other components learn when the app finishes launching, returns to the
 * foreground or goes to the background. A static block registers default pull-to-refresh header
 * and footer factories before any layout is built, and onCreate installs the crash handler,
 * Glide's tag id and the shared context holder. Other helpers cache affinity rules, lazily create
 * a Cocos2dx renderer, and turn encrypted resource strings into the mic link configuration.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.AppContextHolder;
import com.bumptech.glide.request.target.ViewTarget;
import com.mifeng.ui.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.alsania.crypto.CipherHelper;
import com.alsania.resource.ResourceManager;
import com.alsania.show.bean.AffinityRulesBean;
import com.alsania.show.view.BaseHeaders;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.CrashHandler;
import com.alsania.utils.Utils;
import com.alsania.view.FoxFloatManager;
import com.alsania.view.RewardDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class ShowSelfApp extends MultiDexApplication {
    /**
     * Assigned in onCreate, so it is null before the application has been created.
     */
    public static Context appContext;
    public static Boolean debugMode = false;
    public String sessionKey;
    private boolean alreadyChecked = false;
    /**
     * Set by the constructor, which Android runs when it creates the application for the process.
     */
    private static ShowSelfApp instance;//单例模式
    public ShowselfService service;
    private static Boolean useNewUi = true;
    private Cocos2dxRenderer cocosRenderer;
    public static boolean analyticsEnabled = true;
    public static boolean pushEnabled = true;
    public int displayMode = 1;
    public String environment = "androidtest";
    public int pageSize = 20;
    public int refreshThreshold = 300;
    public int maxCacheSize = 500;
    public int imageQuality = 200;
    public int thumbnailSize = 48;
    public int retryCount = 0;
    public boolean offlineMode = false;
    public boolean testMode = false;
    /**
     * Starts true, so the first activity start broadcasts the finish-launch action; it is cleared
     * once every activity has stopped, so later returns broadcast entering the foreground instead.
     */
    private boolean launchFinished = true;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Boolean enableCrash = true;
    private static boolean firstLaunch = true;
    private static Boolean enableLogs = true;
    private static boolean pendingAppReady = false;
    private static boolean sdkReady = false;
    private static boolean splashShown = true;
    private static boolean featureEnabled = true;
    private boolean activityVisible = false;
    private boolean initDone = false;
    public boolean showFlag = false;
    // Set by the settings screen once the media cache has been cleared.
    public boolean wifiOnly = false;

    public static ArrayList<CardActivity> cardActivities = new ArrayList<>();
    public static int unreadCount = 0;
    /**
     * Held weakly, so recording the top activity does not keep a finished activity alive;
     * getTopActivity returns null once it has been collected.
     */
    private WeakReference<Activity> topActivityRef;

    /**
     * Number of started but not yet stopped activities, changed only by activityStarted and
     * activityStopped, which callers must pair.
     */
    private int startedCount;
    private String referrer;
    private String campaign;
    public static String currentUserId = null;
    public static String currentUserName = null;
    /**
     * Affinity rules keyed by activity id, refilled from AppPreferenceStore by getAffinityValue
     * whenever it is empty.
     */
    public static HashMap<String, AffinityRulesBean> affinityRules = new HashMap<>();
    public static String globalBackgroundKey = "public.bg.global";

    public ShowSelfApp() {
        instance = this;
    }

    public void setActivityVisible(boolean visible) {
        activityVisible = visible;
    }

    public static boolean isSdkReady() {
        return sdkReady;
    }

    public static void setSdkReady(boolean isReady) {
        sdkReady = isReady;
    }

    public static void setPendingAppReady(boolean isPending) {
        pendingAppReady = isPending;
    }

    public static void setSplashShown(boolean isShown) {
        splashShown = isShown;
    }

    public static void setEnableLogs(Boolean enable) {
        ShowSelfApp.enableLogs = enable;
    }

    public static void setEnableCrash(boolean enable) {
        ShowSelfApp.enableCrash = enable;
    }

    public void activityStarted() {
        int previousCount = startedCount;
        startedCount++;
        // Only the step from zero to one broadcasts: with launchFinished still true it is the
        // finish-launch action, and after a trip to the background it is the enter-foreground
        // action.
        if (previousCount == 0 && startedCount == 1) {
            if (launchFinished) {
                Intent intent = new Intent();
                intent.setAction("com.alsania.action_finish_launch");
                sendBroadcast(intent);
            } else {
                //进入前台
                Intent intent = new Intent();
                intent.setAction("com.alsania.action_enter_foreground");
                sendBroadcast(intent);
            }
        }
    }

    public void activityStopped() {
        startedCount--;
        // At zero started activities, a floating window that FoxFloatManager reports as showing is
        // hidden.
        if (startedCount <= 0) {
            //当前所有Activity都离开了前台
            if (FoxFloatManager.isShowing() && FoxFloatManager.peekInstance() != null) {
                FoxFloatManager.peekInstance().hide();
            }
        }
        // The less-or-equal test treats any count at or below zero as background; reaching it
        // clears launchFinished, broadcasts enter-background and pause-play, and dismisses the
        // reward dialog and the service dialog when present.
        if (startedCount <= 0) {
            launchFinished = false;
            //进入后台
            Intent intent = new Intent();
            intent.setAction("com.alsania.action_enter_background");
            sendBroadcast(intent);
            RewardDialog rewardDialog = RewardDialog.getInstance(this);
            if (rewardDialog.isShowing()) {
                rewardDialog.dismiss();
            }
            Intent pauseVideoIntent = new Intent("com.alsania.pause_play");
            sendBroadcast(pauseVideoIntent);
            if (service != null && service.dialog != null) {
                service.dialog.dismiss();
            }
        }
    }

    public Activity getTopActivity() {
        if (topActivityRef != null) {
            return topActivityRef.get();
        }
        return null;
    }

    public void setTopActivity(Activity act) {
        topActivityRef = new WeakReference<Activity>(act);
    }

    static {
        // Runs when the class loads, before any SmartRefreshLayout is inflated, so layouts that
        // set no header or footer of their own get BaseHeaders and a ClassicsFooter with drawable
        // size 20.
        com.scwang.smart.refresh.layout.SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new BaseHeaders(context);
            }
        });
        com.scwang.smart.refresh.layout.SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that getAppContext returns a value for everything that runs afterwards.
        this.appContext = getApplicationContext();
        // The crash handler is registered before the remaining setup steps run.
        CrashHandler catchHandler = CrashHandler.getInstance(getApplicationContext());
        catchHandler.register();

        // Glide keeps its request on views under this id instead of the plain view tag, which
        // leaves setTag free for app code.
        ViewTarget.setTagId(R.id.glide_tag);

        AppContextHolder.getInstance().init(this);

        Utils.init();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Normally returns the Application that Android created, since the constructor stores itself
     * in instance.
     */
    public static ShowSelfApp getInstance() {
        if (instance == null) {
            instance = new ShowSelfApp();
        }
        return instance;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public static int getAffinityValue(String activityId) {
        // 本地规则为空时从存储中加载
        if (affinityRules != null && affinityRules.isEmpty()) {
            affinityRules = AppPreferenceStore.getInstance().getAffinityRules();
        }
        // An id with no rule yields 0, so a lookup for an unknown activity id returns 0 rather
        // than throwing.
        return affinityRules != null && affinityRules.containsKey(activityId) ? affinityRules.get(activityId).getValue() : 0;
    }

    /**
     * 第一次调用返回false，之后都返回true
     */
    public boolean alreadyChecked() {
        // The flag lives on the instance, so the first-call result resets only with a new process.
        if (alreadyChecked) {
            return true;
        }
        alreadyChecked = true;
        return false;
    }

    public Cocos2dxRenderer getCocosRenderer() {
        // Created on first request and shared by every later caller.
        if (cocosRenderer == null) {
            cocosRenderer = new Cocos2dxRenderer();
        }
        return cocosRenderer;
    }

    public void initMicLink() {
        // The id stays 0 and the key stays null unless decryption and parsing succeed, and both
        // are passed to AppContextHolder either way.
        long taobaoAppId = 0;
        String encodeAppId = ResourceManager.getResourceString("constants", "key", "mic.link.app.id", "value");
        if (!TextUtils.isEmpty(encodeAppId)) {
            try {
                String decodeText = CipherHelper.decrypt(encodeAppId, Utils.getCipherKey());
                // Decrypted text that is not a decimal long throws NumberFormatException, which
                // the catch logs, so the id stays 0.
                taobaoAppId = Long.parseLong(decodeText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        byte[] taobaoAppKey = null;

        String encodeAppKey = ResourceManager.getResourceString("constants", "key", "mic.link.app.key", "value");
        if (!TextUtils.isEmpty(encodeAppKey)) {
            try {
                //解密后是逗号分隔的十六进制字节
                encodeAppKey = CipherHelper.decrypt(encodeAppKey, Utils.getCipherKey());
                String[] strings = null;
                if (!TextUtils.isEmpty(encodeAppKey)) {
                    // Prefixes are stripped and the text split on commas, so "0x1F,0x2A" gives
                    // "1F" and "2A", parsed base 16 into bytes 31 and 42; values up to FF fit
                    // through the cast, e.g. "C8" becomes (byte) 200, which is -56.
                    encodeAppKey = encodeAppKey.replaceAll("0x", "");
                    strings = encodeAppKey.split(",");
                }
                if (strings != null) {
                    taobaoAppKey = new byte[strings.length];
                }

                // Empty decrypted text leaves strings null, and reading its length throws into the
                // catch, so the key stays null; a bad entry partway through leaves the already
                // allocated array with zeros in the unparsed slots.
                for (int i = 0; i < strings.length; i++) {
                    taobaoAppKey[i] = (byte) (Integer.valueOf(strings[i], 16).intValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppContextHolder.getInstance().setMicLinkConfig(taobaoAppId, taobaoAppKey);
    }

}
