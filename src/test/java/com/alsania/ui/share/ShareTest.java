/*
 * Checks the share flow from two entry points. The first is a web page opened with its share
 * option, on a device with neither target app installed; that test reads the toast text after each
 * share icon is tapped. The second is a live room after WeChatApp.install. That test captures the
 * outgoing SendMessageToWX request, checks its scene, title and link, then answers with success
 * and waits for the app's result toast.
 */
package com.alsania.ui.share;

import android.app.Activity;
import android.content.Intent;

import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.SignedIn;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.InRoom;
import com.mifeng.ui.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.host.AppRunner;
import stubs.host.WeChatApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sharing to WeChat (its stand-in) or QQ, or when the phone lacks the app. */
@RunWith(AppRunner.class)
public class ShareTest {
    private final AppHost host = new AppHost();

    @Test
    public void sharingToAnAppThePhoneLacksTellsTheUser() {
        SignedIn.as("13800008001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlDisplayActivity.class)
                .putExtra("title", "活动").putExtra("url", BackendServer.get().baseUrl() + "/web/activity/1")
                .putExtra("showShare", true);
        Activity page = host.start(HtmlDisplayActivity.class, intent);
        page.findViewById(R.id.tv_nav_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_wx_friend).performClick();
        assertEquals("您还没有安装该客户端，无法使用此功能", ShadowToast.getTextOfLatestToast());
        SignedIn.pause(host);
        page.findViewById(R.id.tv_nav_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_qq).performClick();
        assertEquals("未安装该客户端，无法分享", ShadowToast.getTextOfLatestToast());
        // Neither failed share attempt closes the page.
        assertTrue(!page.isFinishing());
    }

    @Test
    public void roomSharedToWeChatReachesItAndItsResultComesBack() {
        // Installed before the room is entered, so the share below has an app to reach.
        WeChatApp.install();
        AudioShowActivity room = InRoom.enter(host, "13800008002", 10802, 5002);
        room.findViewById(R.id.tv_yj_share).performClick();
        // Retried until the share dialog has shown the option.
        assertTrue(host.runUntil(() -> host.click("微信好友"), 3000));
        assertTrue(host.runUntil(() -> WeChatApp.shareRequest(host) != null, 8000));
        SendMessageToWX.Req request = WeChatApp.shareRequest(host);
        // WXSceneSession sends to a single chat, which matches the "微信好友" option that was tapped.
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.scene);
        assertTrue(request.message.title.endsWith("正在直播"));
        assertTrue(((WXWebpageObject) request.message.mediaObject).webpageUrl.contains("/web/share?showid="));
        // Answers the captured request with ERR_OK. The app must turn that answer into its success
        // toast.
        assertTrue(WeChatApp.answerShare(host, BaseResp.ErrCode.ERR_OK));
        assertTrue(host.runUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
