/*
 * Describes one login-and-share platform as SocialLoginManager drives it. Callbacks and the share
 * type are set through the platform, and login or share results reach those callbacks. The
 * activity's onNewIntent and onActivityResult are forwarded to the platform so it can finish its
 * flow.
 */
package com.alsania.ui.share;

import android.content.Intent;

import com.alsania.ui.share.callback.PlatformAuthListener;
import com.alsania.ui.share.callback.ShareCallback;
import com.alsania.ui.share.model.ShareInfo;

/**
 * One third-party platform that can log in and share.
 */
public interface SocialPlatform {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent data);

    void login();

    void setLoginCallback(PlatformAuthListener listener);

    void setShareCallback(ShareCallback callback);

    void setShareType(int shareType);

    void share(ShareInfo info, int type);

    boolean isAvailable();
}
