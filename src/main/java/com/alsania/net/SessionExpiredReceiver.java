/*
 * Responds to a session-expired broadcast by clearing the saved session, login data, badges and
 * WebView cookies. If the app is in the foreground, it then opens the login or loading screen and
 * notifies the top activity. Work happens only when the action matches, ignoring case, and
 * ShowSelfApp.isSdkReady() is false. The flag is set to true right after cleanup, so further
 * broadcasts are ignored while it stays true. The two services are stopped at the end, whether or
 * not the app is in the foreground.
 */
package com.alsania.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alsania.data.BadgeManager;
import com.alsania.show.utils.download.service.DownloadService;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.view.FoxFloatManager;

public class SessionExpiredReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("SHOWSELF_SESSION_EXPIRED_ACTION".equalsIgnoreCase(intent.getAction())) {
            if (!ShowSelfApp.isSdkReady()) {
                Bundle bundle = intent.getExtras();
                try {
                    // The session is cleared first, before the steps that follow it in this try
                    // block.
                    ApiUrlProvider.getInstance().session = null;
                    if (bundle != null && bundle.containsKey("message")) {
                        if (!ShowSelfApp.isSdkReady()) {
                            Utils.showToast(context, bundle.getString("message"));
                        }
                    }
                    if (FoxFloatManager.peekInstance() != null){
                        FoxFloatManager.peekInstance().hide();
                    }
                    AppPreferences.clearLoginInfo(context);
                    // A "rapid_sign" extra skips clearUserData entirely. An "error_session" extra
                    // passes false, and every other case passes true.
                    if (bundle == null || !bundle.containsKey("rapid_sign")) {
                        if (bundle != null && bundle.containsKey("error_session")) {
                            AppPreferenceStore.getInstance().clearUserData(false);
                        } else {
                            AppPreferenceStore.getInstance().clearUserData(true);
                        }
                    }
                    BadgeManager.getInstance().clear();
                    // Creates the sync manager instance before all WebView cookies are removed.
                    CookieSyncManager.createInstance(context);
                    CookieManager.getInstance().removeAllCookie();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                ShowSelfApp.setSdkReady(true);
                try {
                    if (Utils.isAppForeground(context)) {
                        Intent callIntent = new Intent();
                        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // A roomid of 0, whether given or defaulted, falls back to the room of a
                        // top AudioShowActivity and sets that activity's isPaused2 flag.
                        int roomid = bundle != null ? bundle.getInt("roomid", 0) : 0;
                        if (roomid == 0) {
                            if (ShowSelfApp.getInstance().getTopActivity() instanceof AudioShowActivity) {
                                AudioShowActivity audioShowActivity = (AudioShowActivity) ShowSelfApp.getInstance().getTopActivity();
                                roomid = audioShowActivity.getRoomId();
                                audioShowActivity.isPaused2 = true;
                            }
                        }
                        callIntent.putExtra("roomid", roomid);
                        // A skip_to_page of 2 opens LoadingActivity and 1 opens LoginListActivity;
                        // any other value sets no target class. Without the extra,
                        // LoginListActivity is used.
                        if (bundle != null && bundle.containsKey("skip_to_page")) {
                            int skipPage = bundle.getInt("skip_to_page");
                            if (skipPage == 2) {
                                callIntent.setClass(context, LoadingActivity.class);
                            } else if (skipPage == 1) {
                                callIntent.setClass(context, LoginListActivity.class);
                            }
                        } else {
                            callIntent.setClass(context, LoginListActivity.class);
                        }
                        context.startActivity(callIntent);
                        // The top activity is cast to BaseActivity; if the cast or the start
                        // fails, the exception is caught below and onSessionExpired is not called.
                        BaseActivity baseActivity = (BaseActivity) ShowSelfApp.getInstance().getTopActivity();
                        baseActivity.onSessionExpired();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These services are stopped on every handled broadcast, even when the foreground
                // step failed.
                Intent broadCustIntent = new Intent(context, ShowselfService.class);
                context.stopService(broadCustIntent);
                Intent broadCustIntent2 = new Intent(context, DownloadService.class);
                context.stopService(broadCustIntent2);
            }
        }
    }
}
