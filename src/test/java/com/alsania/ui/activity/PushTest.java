package com.alsania.ui.activity;

import android.content.Intent;
import android.net.Uri;

import com.alsania.ui.CardActivity;
import com.alsania.ui.SignedIn;
import com.alsania.utils.AppPreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tapped push opens the page its link names. */
@RunWith(AppRunner.class)
public class PushTest {
    private final AppHost host = new AppHost();

    @Test
    public void aTapWhileTheAppRunsOpensTheLinkedPage() {
        SignedIn.startApp(host, "13800003301");
        // the push service broadcasts that its notification was tapped, with the app's package as category
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .addCategory(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"n_extras\":{\"url\":\"showself://user/10002\"}}");
        // Android hands it to the one receiver whose filter takes it, so the page opens once
        assertEquals(1, RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(opened, 0).size());
        RuntimeEnvironment.getApplication().sendBroadcast(opened);
        assertTrue(host.runUntil(() -> host.current() instanceof CardActivity, 10000));
        assertEquals(10002, host.current().getIntent().getIntExtra("id", 0));
    }

    @Test
    public void aTapOfAClosedAppStartsItThenOpensTheLinkedPage() {
        AppPreferenceStore.getInstance().setLoginType(0);
        AppPreferenceStore.getInstance().saveAccount(0, "13800003301", "abc123456");
        // a vendor channel's notification opens the app's push page with the link as its data
        host.start(OPPOFCMJPushMsgRecieveActivity.class, new Intent(RuntimeEnvironment.getApplication(), OPPOFCMJPushMsgRecieveActivity.class)
                .setData(Uri.parse("showself://user/10002")));
        assertTrue(host.runUntil(() -> {
            host.click("同意");
            host.click("我知道了");
            return host.current() instanceof CardActivity;
        }, 20000));
        assertEquals(10002, host.current().getIntent().getIntExtra("id", 0));
    }
}
