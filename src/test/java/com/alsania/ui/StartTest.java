/*
 * Starts the app from LoadingActivity with an account already stored and checks where the start
 * leads. A first launch shows the agreement and a notice, then logs in, fetches constants and
 * opens home with the launch ad. A wrong password lands on the login list with the server's
 * message. A session that the backend ends logs the user out on the next request and clears the
 * stored session.
 */
package com.alsania.ui;

import android.view.View;

import com.alsania.net.ApiUrlProvider;
import com.alsania.resource.ResourceManager;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Launch and auto-login, forced logout. */
@RunWith(AppRunner.class)
public class StartTest {
    private final AppHost host = new AppHost();

    /**
     * Login type 0 together with the saved slot 0 account is what the start uses to log in by
     * itself.
     */
    private void storeAccount(String account, String password) {
        AppPreferenceStore.getInstance().setLoginType(0);
        AppPreferenceStore.getInstance().saveAccount(0, account, password);
    }

    @Test
    public void firstLaunchAgreesThenLogsInSyncsAndOpensHome() {
        storeAccount("13800000001", "abc123456");
        host.start(LoadingActivity.class);
        // The agreement dialog has appeared once its text is among the visible texts.
        assertTrue(host.runUntil(() -> host.visibleTexts().toString().contains("阅读完整的"), 5000));
        assertTrue(host.click("同意"));
        // The second notice can appear only after the agreement is handled, so the click is
        // retried until it succeeds.
        assertTrue(host.runUntil(() -> host.click("我知道了"), 5000));
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 15000));
        // the launch ad of the login answer covers home for its seconds
        View ad = host.current().findViewById(R.id.rl_home_ad);
        // The ad is visible straight after home opens and must hide by itself within 8 seconds.
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(host.runUntil(() -> ad.getVisibility() == View.GONE, 8000));
        assertTrue(AppPreferences.getAgreementStatus());
        // The login answer's constants are stored, and the visitor-enable value read from them is
        // 1.
        assertEquals(1, ResourceManager.getConstantsInt("login.visitor.enable"));
        assertEquals(10001, AppPreferences.loadLoginInfo(RuntimeEnvironment.getApplication()).getUserId());
        // The backend log must hold an account login request carrying the stored account.
        assertTrue(BackendServer.get().log().stream().anyMatch(l -> l.contains("/task/10000") && l.contains("account=13800000001")));
    }

    @Test
    public void wrongPasswordOpensLoginListWithServerMessage() {
        // These tests click nothing, so these first-launch flags must let the start reach login
        // without waiting on the agreement dialogs.
        AppPreferences.saveMsgRuleShown(false);
        AppPreferences.saveMsgPermissionsShown(true);
        storeAccount("13800000001", "wrong");
        host.start(LoadingActivity.class);
        assertTrue(host.runUntil(() -> host.current() instanceof LoginListActivity, 15000));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sessionExpiryLogsOut() {
        AppPreferences.saveMsgRuleShown(false);
        AppPreferences.saveMsgPermissionsShown(true);
        storeAccount("13800000002", "abc123456");
        host.start(LoadingActivity.class);
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 15000));
        // the server ends the session: the next request (the me tab's card) logs the user out
        BackendServer.get().store.endSession(ApiUrlProvider.getInstance().session);
        host.current().findViewById(R.id.tv_home_tab_me).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof LoginListActivity, 5000));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // The forced logout also clears the session the app keeps for its requests.
        assertNull(ApiUrlProvider.getInstance().session);
    }
}
