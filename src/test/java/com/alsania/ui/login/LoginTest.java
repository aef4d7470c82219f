/*
 * Covers the login list with its third-party buttons, the visitor login sheet, the code and
 * password tabs of the phone login, and a password change by SMS code. Before each test the launch
 * agreement and permission notes are marked as seen; each test then starts either the login list
 * directly or the loading screen with a stored login type. SMS codes are read back from the
 * backend stub with LoginApi.smsTo, and codeIn pulls out their six digits. logOutToPhoneLogin
 * clears the login, accepts the rules on the login list and returns the view of the requested
 * phone-login tab. Results are checked through the current activity, toasts, the saved login info,
 * and the backend's store and request log.
 */
package com.alsania.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alsania.data.AreaInfo;
import com.alsania.fragment.SettingFragment;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.ChooseAreaActivity;
import com.alsania.ui.PhoneRegActivity;
import com.alsania.ui.SignedIn;
import com.alsania.ui.fragments.PhoneRegFragment;
import com.alsania.ui.fragments.PhoneRegPassWordFragment;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.mifeng.ui.R;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.backend.BackendServer;
import stubs.backend.LoginApi;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Login list, visitor login sheet, password change (and the password tab of the phone login). */
@RunWith(AppRunner.class)
public class LoginTest {
    private final AppHost host = new AppHost();

    /**
     * Runs before each test: the agreement is saved as accepted and the permission note as shown,
     * while the message-rule note is saved as not shown.
     */
    @Before
    public void launchNotesSeen() {
        AppPreferences.saveAgreementStatus(true);
        AppPreferences.saveMsgRuleShown(false);
        AppPreferences.saveMsgPermissionsShown(true);
    }

    @Test
    public void loginListAsksForTheRulesThenOffersEachLogin() {
        // a visitor's session ended: the list offers the visitor link again
        AppPreferenceStore.getInstance().setLoginType(4);
        // Clicking a login before the rules are agreed shows the agreement prompt instead of
        // logging in.
        LoginListActivity list = host.start(LoginListActivity.class);
        assertTrue(host.click("手机号登录"));
        assertTrue(host.visibleTexts().contains("同意并继续"));
        assertTrue(host.click("同意并继续"));
        // Agreeing through the prompt also ticks the list's agreement checkbox.
        assertTrue(((CheckBox) list.findViewById(R.id.agreement_check_box)).isChecked());

        assertTrue(host.click("微信登录"));
        // With no WeChat client on the test device, the expected result is a toast.
        assertTrue(host.runUntil(() -> "您还没有安装该客户端，无法使用此功能".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertTrue(host.click("QQ登录"));
        assertTrue(host.runUntil(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()), 3000));

        assertTrue(host.click("手机号登录"));
        assertTrue(host.runUntil(() -> host.current() instanceof PhoneRegActivity, 3000));
        // Leaving the phone login returns to the same list instance.
        host.current().findViewById(R.id.iv_exit).performClick();
        assertTrue(host.runUntil(() -> host.current() == list, 3000));
        assertTrue(host.click("游客登录"));
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 15000));
        // A visitor login ends on home with the session marked as a visitor.
        assertTrue(AppPreferenceStore.isVisitorLogin());
    }

    @Test
    public void weChatAuthorizationCodeLogsIn() {
        LoginListActivity list = host.start(LoginListActivity.class);
        // The first click shows the agreement prompt; after agreeing, the second click starts the
        // WeChat login.
        host.click("微信登录");
        host.click("同意并继续");
        assertTrue(host.click("微信登录"));
        // WeChat hands the app a code for its user, which the backend exchanges
        JSONObject wx = new JSONObject();
        wx.put("code", "wx-code-7");
        wx.put("unionId", "union-7");
        wx.put("openId", "open-7");
        wx.put("nickname", "微信小熊");
        // Seeds the backend row that links code wx-code-7 to this WeChat user.
        BackendServer.get().store.table("wxAuthCodes").add(wx);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-7";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = list.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // Delivered to the app's own package with MMessageActV2.send, in the way the WeChat client
        // would send its reply.
        MMessageActV2.send(list, args);

        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 15000));
        // After a WeChat login the saved login type is 5, and the nickname comes from the seeded
        // WeChat row.
        assertEquals(5, AppPreferenceStore.getInstance().getLoginType());
        assertEquals("微信小熊", AppPreferences.loadLoginInfo(list).getNickname());
    }

    @Test
    public void visitorSheetLogsInWithAnSmsCode() {
        // Type 4 is the visitor login, so the loading screen enters home as a visitor.
        AppPreferenceStore.getInstance().setLoginType(4);
        host.start(LoadingActivity.class);
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 15000));
        // the history button of the live shows tab asks a visitor to log in first
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.iv_history) != null, 5000));
        // For a visitor this opens the login sheet instead of the history.
        host.current().findViewById(R.id.iv_history).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof LoginListDialogActivity, 3000));
        Activity sheet = host.current();
        // the same number in Hong Kong is another account, whose owner was sent a code too
        BackendServer.get().store.table("users").add(new JSONObject().fluentPut("uid", 10190).fluentPut("mobile", "852-912345678")
                .fluentPut("password", "hk123456"));
        BackendServer.get().store.table("smsCodes").add(new JSONObject().fluentPut("mobile", "852-912345678").fluentPut("type", 3)
                .fluentPut("code", "000000").fluentPut("sent", System.currentTimeMillis()));

        // Opens the country picker dialog; the latest dialog's list is then searched for Taiwan.
        tap(sheet, R.id.tv_area_code);
        pickArea(ShadowDialog.getLatestDialog().findViewById(R.id.lv_country_content));
        assertEquals("+ 886", ((TextView) sheet.findViewById(R.id.tv_area_code)).getText().toString());

        ((EditText) sheet.findViewById(R.id.et_phone)).setText("912345678");
        tap(sheet, R.id.tv_get_pin);
        // The backend stores numbers as area-number, so the sent code is looked up under
        // 886-912345678.
        assertTrue(host.runUntil(() -> !LoginApi.smsTo("886-912345678").isEmpty(), 5000));
        ((EditText) sheet.findViewById(R.id.et_pin)).setText(codeIn(LoginApi.smsTo("886-912345678").getString(0)));
        tap(sheet, R.id.v_icon_articles);
        // Uses tap for both clicks, so each one waits out the sheet's rate check first.
        tap(sheet, R.id.v_login_pin);
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity && !AppPreferenceStore.isVisitorLogin(), 15000));
        // The account found under 886-912345678 must be the one saved locally, not uid 10190.
        JSONObject user = BackendServer.get().store.find("users", "mobile", "886-912345678");
        assertEquals(user.getIntValue("uid"), AppPreferences.loadLoginInfo(sheet).getUserId());

        // the same phone on the code tab of the login list's phone login is the same account
        View tab = logOutToPhoneLogin(PhoneRegFragment.class);
        // On the full phone login the area picker is a separate activity rather than a dialog.
        tab.findViewById(R.id.tv_reg_phone_tag).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ChooseAreaActivity, 3000));
        pickArea(host.current().findViewById(R.id.lv_country_content));
        assertTrue(host.runUntil(() -> ((TextView) tab.findViewById(R.id.tv_reg_phone_tag)).getText().toString().startsWith("+886"), 3000));
        ((EditText) tab.findViewById(R.id.et_phone_reg_num)).setText("912345678");
        tab.findViewById(R.id.btn_reg_get_pin).performClick();
        // The resend text on the button shows that the code request was answered.
        assertTrue(host.runUntil(() -> ((TextView) tab.findViewById(R.id.btn_reg_get_pin)).getText().toString().startsWith("重新获取"), 5000));
        ((EditText) tab.findViewById(R.id.et_reg_pin)).setText(codeIn(LoginApi.smsTo("886-912345678").getString(1)));
        tab.findViewById(R.id.btn_phone_reg).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 15000));
        assertEquals(user.getIntValue("uid"), AppPreferences.loadLoginInfo(sheet).getUserId());
        // the bare number with the Hong Kong account's password is that account
        View password = logOutToPhoneLogin(PhoneRegPassWordFragment.class);
        ((EditText) password.findViewById(R.id.et_phone_reg_num)).setText("912345678");
        ((EditText) password.findViewById(R.id.et_reg_password)).setText("hk123456");
        password.findViewById(R.id.btn_phone_reg).performClick();
        // The wait also requires the saved user id to become 10190, because home alone would match
        // the previous login.
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity && AppPreferences.loadLoginInfo(sheet).getUserId() == 10190, 15000));
    }

    @Test
    public void changesThePasswordWithAnSmsCodeAndLogsInWithIt() {
        // A stored mobile login for uid 10101 with its current password, used by the loading
        // screen to sign in.
        AppPreferenceStore.getInstance().setLoginType(0);
        AppPreferenceStore.getInstance().saveAccount(0, "13700000101", "pass1234");
        host.start(LoadingActivity.class);
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 15000));

        Activity settings = host.start(FragmentContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FragmentContainerActivity.class).putExtra("className", SettingFragment.class.getName()));
        // Polled because the settings fragment's views may not exist right after the start.
        assertTrue(host.runUntil(() -> settings.findViewById(R.id.setting_modification_password) != null, 5000));
        settings.findViewById(R.id.setting_modification_password).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof FindPassGetIdentifyActivity, 5000));
        Activity change = host.current();
        // The phone field is prefilled with the signed-in account's mobile.
        assertEquals("13700000101", ((TextView) change.findViewById(R.id.et_find_pass_phone)).getText().toString());
        change.findViewById(R.id.btn_find_pass_code).performClick();
        assertTrue(host.runUntil(() -> !LoginApi.smsTo("13700000101").isEmpty(), 5000));
        // the screen has the answer (its button counts down) before the form is sent
        assertTrue(host.runUntil(() -> ((TextView) change.findViewById(R.id.btn_find_pass_code)).getText().toString().endsWith("秒后重发"), 5000));
        ((EditText) change.findViewById(R.id.et_find_pass_code)).setText(codeIn(LoginApi.smsTo("13700000101").getString(0)));
        ((EditText) change.findViewById(R.id.et_find_pass_password)).setText("newpass88");
        ((EditText) change.findViewById(R.id.et_find_pass_confirm)).setText("newpass88");
        change.findViewById(R.id.btn_find_pass_submit).performClick();
        // The screen finishing marks success, and the toast text then confirms it.
        assertTrue(host.runUntil(change::isFinishing, 5000));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // log out, then in again on the password tab: the old password is refused
        View tab = logOutToPhoneLogin(PhoneRegPassWordFragment.class);
        ((EditText) tab.findViewById(R.id.et_phone_reg_num)).setText("13700000101");
        ((EditText) tab.findViewById(R.id.et_reg_password)).setText("pass1234");
        tab.findViewById(R.id.btn_phone_reg).performClick();
        // The old password is refused with a toast.
        assertTrue(host.runUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        ((EditText) tab.findViewById(R.id.et_reg_password)).setText("newpass88");
        tab.findViewById(R.id.btn_phone_reg).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 15000));
        // uid 10101 is the account of mobile 13700000101.
        assertEquals(10101, AppPreferences.loadLoginInfo(change).getUserId());

        // the tab closed while its login is on its way (the backend held till then): the late answer is not used
        View again = logOutToPhoneLogin(PhoneRegPassWordFragment.class);
        ((EditText) again.findViewById(R.id.et_phone_reg_num)).setText("13700000101");
        ((EditText) again.findViewById(R.id.et_reg_password)).setText("newpass88");
        // Log length before the login request, used by servedSince below.
        int asked = BackendServer.get().log().size();
        // Holding the store's lock is what keeps the backend from answering, so the tap and the
        // back press both happen before any answer.
        synchronized (BackendServer.get().store) {
            again.findViewById(R.id.btn_phone_reg).performClick();
            host.current().onBackPressed();
            // Polled inside the lock: the login list must be on top before the answer can come.
            assertTrue(host.runUntil(() -> host.current() instanceof LoginListActivity, 3000));
        }
        // After the lock is released, waits until the backend logs the login request as served.
        assertTrue(host.runUntil(() -> SignedIn.servedSince(asked, "/task/10000"), 5000));
        // Runs one more second so the late answer reaches the app while the login list is on top.
        host.runUntil(() -> false, 1000);
    }

    /** The sheet drops taps that come faster than a person's, so each waits a moment first. */
    private void tap(Activity activity, int id) {
        // The condition never holds, so this only runs the host for 550 ms before the tap.
        host.runUntil(() -> false, 550);
        activity.findViewById(id).performClick();
    }

    /** Taiwan in a country list. */
    private static void pickArea(ListView areas) {
        // Clicks every row named Taiwan, passing its position as both the position and the id.
        for (int i = 0; i < areas.getCount(); i++) {
            if ("中国台湾".equals(((AreaInfo) areas.getItemAtPosition(i)).getName())) {
                areas.performItemClick(null, i, i);
            }
        }
    }

    /** Logs out to the login list and opens its phone login on this tab. */
    private View logOutToPhoneLogin(Class<? extends Fragment> type) {
        // Clearing the saved login must bring the app back to the login list.
        Utils.clearLoginState();
        assertTrue(host.runUntil(() -> host.current() instanceof LoginListActivity, 5000));
        // The first click asks for the rules, the second agrees, and the third opens the phone
        // login.
        host.click("手机号登录");
        host.click("同意并继续");
        host.click("手机号登录");
        assertTrue(host.runUntil(() -> tab(host.current(), type) != null, 5000));
        return tab(host.current(), type);
    }

    /**
     * Returns null until the phone login screen is on top, so callers can poll on it.
     */
    private static View tab(Activity activity, Class<? extends Fragment> type) {
        if (!(activity instanceof PhoneRegActivity)) {
            return null;
        }
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of the wanted class that has a view; tabs not created yet
            // have no view and are skipped.
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    private static String codeIn(String sms) {
        // Takes the first run of six digits in the SMS text: for "code 482913, valid 5 min" it
        // returns "482913". If there is none, the assert fails with the SMS text as its message.
        Matcher m = Pattern.compile("\\d{6}").matcher(sms);
        assertTrue(sms, m.find());
        return m.group();
    }
}
