/*
 * Base class for the app's screens. It keeps a static list of live instances and reports each
 * screen's start, stop and top position to the application. It pushes a context map when a screen
 * is created and pops it when the screen is destroyed, and it passes network tasks to
 * RequestDispatcher. Subclasses supply init to build views and refresh to take task results.
 * onCreate must run first in a subclass, because a screen that the system recreates from saved
 * state restarts the whole app instead of continuing. It also runs the install-permission request
 * and reacts to its result.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.mifeng.ui.R;
import com.alsania.PermissionHelper.PermissionCallback;
import com.alsania.PermissionHelper.PermissionDenialNotifier;
import com.alsania.PermissionHelper.PermissionRequester;
import com.alsania.context.ContextManager;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.show.command.ApkCommand;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.LogUtils;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Subclasses shown call this themselves from their onCreate after setContentView; BaseActivity
     * never calls it.
     */
    public abstract void init();

    /**
     * In the subclasses shown, param[0] is the request code and param[1] is the result map.
     */
    public abstract void refresh(Object... params);

    /**
     * Static list in creation order, shared by every screen; getTopActivity reads its last entry
     * and exit finishes each entry.
     */
    public static ArrayList<BaseActivity> activityList = new ArrayList<BaseActivity>();

    /**
     * Reads the platform's internal Window styleable array by reflection, applies it to this
     * activity's theme and calls the hidden ActivityInfo.isTranslucentOrFloating; any reflection
     * failure is printed and gives false, and the TypedArray is recycled in every case.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        TypedArray ta = null;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }
        return isTranslucentOrFloating;
    }

    /**
     * Sets the private mActivityInfo orientation to unspecified so a fixed orientation is no
     * longer requested; returns false if reflection fails, and onCreate ignores the result.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The reset has to happen before super.onCreate, because that is where the platform
        // rejects a fixed orientation for a translucent or floating activity on this release.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {//解决8.0系统透明主题不能设置方向方向问题
            if (isTranslucentOrFloating()) {
                fixOrientation();
            }
        }
        // finish() plays the matching reverse pair, left_in and right_out.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        super.onCreate(savedInstanceState);
        // Restarting from LoadingActivity with a cleared task and then killing the process means
        // nothing after this block, including the subclass's onCreate, runs on a restore.
        if (savedInstanceState != null) {//判断是否由于进程被杀导致当前的activity被重新创建
            //需要重启app
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
        // The check keeps exactly one entry per instance even if onCreate runs again.
        if (!activityList.contains(this)) {
            activityList.add(this);
        }
        // The map may be absent; the class name pushed here is the same one that onDestroy passes
        // to popIfMatches.
        HashMap<String, String> contextMap = (HashMap<String, String>) getIntent().getSerializableExtra("contextMap");
        ContextManager.pushContext(contextMap, getClass().getName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Assumes the application object is a ShowSelfApp; activityStarted here is paired with
        // activityStopped in onStop.
        ShowSelfApp application = (ShowSelfApp) getApplication();
        application.activityStarted();
        application.setTopActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 9 triggers a check-and-install APK command over EventBus; all other
            // codes are ignored here.
            case 9:
                EventBus.getDefault().post(new ApkCommand(ApkCommand.ApkAction.CHECKANDINSTALL_APK));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ShowSelfApp application = (ShowSelfApp) getApplication();
        application.activityStopped();
    }

    @Override
    protected void onDestroy() {
        Log.e("BaseActivity", "onDestroy baseActivity");
        // Teardown unregisters the context, the list entry and the dispatcher entry before the
        // platform destroy.
        ContextManager.popIfMatches(getClass().getName());
        activityList.remove(this);
        RequestDispatcher.removeActivity(this);
        Log.e("BaseActivity", "onDestroy baseActivity end");
        super.onDestroy();
    }

    public static void exit() {
        if (activityList.size() > 0) {
            // finish() does not remove entries at once; removal happens later in onDestroy, so the
            // indexes stay stable during this loop.
            for (int i = 0; i < activityList.size(); i++) {
                activityList.get(i).finish();
            }
        }
        // PhotoUtils.init and then release run on a separate thread, so exit returns without
        // waiting for them.
        new Thread() {
            public void run() {
                PhotoUtils.init();
                PhotoUtils.release();
            }
        }.start();
    }

    // 强制登出
    public void onSessionExpired() {
        // Only AudioShowActivity instances are acted on, each by leaving its game; other screens
        // stay open.
        if (activityList.size() > 0) {
            for (int i = 0; i < activityList.size(); i++) {// 离开游戏
                if (activityList.get(i) instanceof AudioShowActivity) {
                    ((AudioShowActivity) activityList.get(i)).exitGame();
                }
            }
        }
    }

    /**
     * Registers this screen with the dispatcher, then adds the simple class name as "activityName"
     * to the caller's own params map before sending.
     */
    public void addTask(TaskRequest request, Context context) {
        RequestDispatcher.addActivity(this);
        HashMap<Object, Object> params = request.getParams();
        params.put("activityName", this.getClass().getSimpleName()); // 活动名称给参数
        RequestDispatcher.sendRequest(request, context);
    }

    /**
     * A missing network only shows a toast, and the request is still sent; results go to the given
     * handler, and this variant does not register the screen.
     */
    public void addTask(TaskRequest request, Context context, Handler handler) {
        if (!Utils.isNetworkAvailable(this.getApplicationContext())) {
            Utils.showToast(BaseActivity.this, getResources().getString(R.string.no_connectivity_internet));
        }
        HashMap<Object, Object> params = request.getParams();
        params.put("activityName", this.getClass().getSimpleName()); // 活动名称给参数
        LogUtils.logInfo("activityName----->", this.getClass().getSimpleName());
        RequestDispatcher.sendRequestWithHandler(request, context, handler);
    }

    /**
     * Also registers this screen, but runs the request for the activity that was passed in rather
     * than for this one.
     */
    public void executeTask(TaskRequest request, BaseActivity activity) {
        RequestDispatcher.addActivity(this);
        HashMap<Object, Object> params = request.getParams();
        params.put("activityName", this.getClass().getSimpleName()); // 活动名称给参数
        RequestDispatcher.runRequestForActivity(request, activity);
    }

    // 分享后调用
    public void shareCallBack(int shareType, BaseActivity activity, int taskId, int type) {
        // Sends request 10088 with the share details, then broadcasts the share-finish action at
        // once without waiting for the request's result.
        HashMap<Object, Object> appTaskParams = new HashMap<Object, Object>();
        appTaskParams.put("type", type);
        appTaskParams.put("task_id", taskId);
        appTaskParams.put("share_type", shareType);

        addTask(new TaskRequest(10088, appTaskParams), activity);
        Intent i = new Intent("com.alsania.sharefinish");
        sendBroadcast(i);
    }

    /**
     * Returns the most recently created tracked screen, which may not be in the foreground;
     * returns null when the list is empty or Utils.isActivityValid rejects that screen.
     */
    public static Activity getTopActivity() {
        int size = activityList.size();
        if (size > 0) {
            Activity activity = activityList.get(size - 1);
            if (Utils.isActivityValid(activity)) {
                return activity;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Created lazily and set back to null after a denial or a handled result, so the next request
     * builds a fresh requester.
     */
    public PermissionRequester mPermissionHelper;

    /**
     * Asks for REQUEST_INSTALL_PACKAGES; a grant posts INSTALL_APK over EventBus, and a denial
     * shows the notifier dialog.
     */
    public void requestPermission() {//安装权限申请
        if (mPermissionHelper == null) {
            mPermissionHelper = new PermissionRequester(this);
        }
        mPermissionHelper.requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, new PermissionCallback() {
            @Override
            public void onGranted() {
                EventBus.getDefault().post(new ApkCommand(ApkCommand.ApkAction.INSTALL_APK));
            }

            @Override
            public void onDenied(String permission) {
                new PermissionDenialNotifier(BaseActivity.this).showDialog(BaseActivity.this, "安装权限");
                mPermissionHelper = null;
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded only while a request is pending; the helper is dropped only when
        // handleResult reports true.
        if (mPermissionHelper != null) {
            boolean isOk = mPermissionHelper.handleResult(requestCode, permissions, grantResults);
            if (isOk) {
                mPermissionHelper = null;
                return;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set right after super.finish so that it replaces the default
        // transition.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
