package com.alsania.ui.share;

import android.content.Context;
import android.content.Intent;

import com.alsania.ui.share.callback.PlatformAuthListener;
import com.alsania.ui.share.callback.ShareCallback;
import com.alsania.ui.share.model.ShareInfo;

/**
 * Picks the platform for a type (1 QQ, 2 WeChat, 3 Weibo) and hands each call to it. Only
 * WeChat's SDK is in the app; QQ and Weibo have no platform, so they report themselves as not
 * available and a login on them fails.
 */
public class SocialLoginManager {
    private final SocialPlatform platform;
    private PlatformAuthListener loginCallback;
    private ShareCallback shareCallback;

    public SocialLoginManager(int type, Context context) {
        if (type == 2) {
            platform = WeChatShare.getInstance(context);
        } else {
            platform = null;
        }
    }

    public void setLoginCallback(PlatformAuthListener listener) {
        loginCallback = listener;
        if (platform != null) {
            platform.setLoginCallback(listener);
        }
    }

    public void setShareCallback(ShareCallback callback) {
        shareCallback = callback;
        if (platform != null) {
            platform.setShareCallback(callback);
        }
    }

    public void setShareType(int shareType) {
        if (platform != null) {
            platform.setShareType(shareType);
        }
    }

    public boolean isAvailable() {
        return platform != null && platform.isAvailable();
    }

    public void login() {
        if (platform != null) {
            platform.login();
        } else if (loginCallback != null) {
            loginCallback.onError("not available");
        }
    }

    public void share(ShareInfo info, int type) {
        if (platform != null) {
            platform.share(info, type);
        } else if (shareCallback != null) {
            shareCallback.onFailure();
        }
    }

    public void onNewIntent(Intent data) {
        if (platform != null) {
            platform.onNewIntent(data);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (platform != null) {
            platform.onActivityResult(requestCode, resultCode, data);
        }
    }
}
