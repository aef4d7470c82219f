package com.alsania.ui.share;

import android.app.Activity;
import android.content.Intent;

import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.SignedIn;
import com.mifeng.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** M8: sharing a page to WeChat or QQ when the phone lacks the app. */
@RunWith(AppRunner.class)
public class ShareTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.closeAll();
    }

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
        assertTrue(!page.isFinishing());
    }
}
