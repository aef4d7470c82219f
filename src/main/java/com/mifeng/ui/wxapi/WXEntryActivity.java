/*
 * Receives the WeChat SDK's results in an activity. onCreate and onNewIntent both pass the intent
 * to IWXAPI.handleIntent, which calls onReq or onResp on this handler. An intent it does not
 * handle closes the screen at once. onResp routes by response type to the listener or callback
 * held by the WeChatShare singleton.
 */
package com.mifeng.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alsania.ui.share.WeChatShare;
import com.alsania.ui.share.callback.PlatformAuthListener;
import com.alsania.ui.share.callback.ShareCallback;
import com.alsania.ui.share.model.AuthInfo2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat returns here. A login (SendAuth) hands its code to the listener WeChatShare.login was
 * given, as platform 5 with the code in avatarUrl (where the login screens read it); a share hands
 * its outcome to WeChatShare's share callback. The screen then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest intent delivered to this running screen.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WeChatShare weChat = WeChatShare.getInstance(this);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            PlatformAuthListener listener = weChat.getListener();
            // With no listener stored, the result is dropped, but the screen still closes below.
            if (listener != null) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    AuthInfo2 info = new AuthInfo2();
                    info.setPlatform(5);
                    // The cast holds because the response type is COMMAND_SENDAUTH.
                    info.setAvatarUrl(((SendAuth.Resp) resp).code);
                    listener.onSuccess(info);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    listener.onCancel();
                } else {
                    listener.onError(resp.errStr);
                }
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // Share outcomes map to three results: success, cancel, and failure for any other
            // error code.
            ShareCallback callback = weChat.getCallback();
            if (callback != null) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    callback.onSuccess();
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    callback.onCancel();
                } else {
                    callback.onFailure();
                }
            }
        }
        // Runs for every response, including types that neither branch matches.
        finish();
    }
}
