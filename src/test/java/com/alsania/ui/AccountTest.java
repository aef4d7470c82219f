/*
 * Covers account flows against the test backend. The first test registers a Hong Kong number with
 * an SMS code, an avatar and a nickname. The second binds and unbinds a phone and checks the
 * account-removal page. The third reads a saved login from another thread while it is still being
 * written. SMS codes are read from the backend's outbox with codeIn, screens are reached by
 * tapping rows through open, and counting treats the code button's countdown as the sign that a
 * code request was answered. Each test first sets the preferences it relies on, since the process
 * keeps them between tests.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alsania.data.AreaInfo;
import com.alsania.fragment.SettingFragment;
import com.alsania.net.ApiUrlProvider;
import com.alsania.service.RequestTask;
import com.alsania.service.TaskRequest;
import com.alsania.ui.fragments.PhoneRegFragment;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.backend.BackendServer;
import stubs.backend.LoginApi;
import stubs.host.AppHost;
import stubs.host.AppRunner;
import stubs.host.DeviceApps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new number registers with an SMS code and a nickname; binding a phone. */
@RunWith(AppRunner.class)
public class AccountTest {
    private final AppHost host = new AppHost();

    @Test
    public void newNumberRegistersWithSmsCodeNicknameAndAvatar() throws Exception {
        // Marks the message rule note as not yet shown.
        AppPreferences.saveMsgRuleShown(false);
        // a new install holds no session (the other test of this process leaves one)
        ApiUrlProvider.getInstance().session = null;
        PhoneRegActivity reg = host.start(PhoneRegActivity.class);
        // The pager creates the registration fragment's view some time after the activity starts,
        // so the tab is polled for.
        assertTrue(host.runUntil(() -> tab(reg) != null, 3000));
        View tab = tab(reg);

        // the country picker: Hong Kong numbers go out as "852-..."
        tab.findViewById(R.id.tv_reg_phone_tag).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ChooseAreaActivity, 3000));
        ListView areas = host.current().findViewById(R.id.lv_country_content);
        // Every row named 中国香港 is clicked; the label must then show the +852 code.
        for (int i = 0; i < areas.getCount(); i++) {
            if ("中国香港".equals(((AreaInfo) areas.getItemAtPosition(i)).getName())) {
                areas.performItemClick(null, i, i);
            }
        }
        TextView area = tab.findViewById(R.id.tv_reg_phone_tag);
        assertTrue(host.runUntil(() -> "+852   中国香港".equals(area.getText().toString()), 3000));

        ((EditText) tab.findViewById(R.id.et_phone_reg_num)).setText("55501234");
        tab.findViewById(R.id.btn_reg_get_pin).performClick();
        // The number reaches the backend as 852-55501234, with the area code and a dash, and its
        // SMS is recorded under that form.
        assertTrue(host.runUntil(() -> !LoginApi.smsTo("852-55501234").isEmpty(), 5000));
        String code = codeIn(LoginApi.smsTo("852-55501234").getString(0));
        TextView getPin = tab.findViewById(R.id.btn_reg_get_pin);
        // The button label starts with 重新获取 once the code request has been answered.
        assertTrue(host.runUntil(() -> getPin.getText().toString().startsWith("重新获取"), 5000));

        // a wrong code is refused with the server's message
        ((EditText) tab.findViewById(R.id.et_reg_pin)).setText(code.equals("111111") ? "222222" : "111111");
        tab.findViewById(R.id.btn_phone_reg).performClick();
        assertTrue(host.runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));

        ((EditText) tab.findViewById(R.id.et_reg_pin)).setText(code);
        tab.findViewById(R.id.btn_phone_reg).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof NickNamAfterRegisterActivity, 5000));
        Activity nick = host.current();

        // an avatar from the gallery, cropped
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        nick.findViewById(R.id.iv_register_avatar).performClick();
        assertTrue(host.click("从相册选择"));
        // The picked image is written into the app's storage folder so DeviceApps.pick can return
        // it as the gallery's result.
        File picked = new File(Utils.getStorageDir(), "picked.png");
        writeImage(picked);
        assertTrue(host.runUntil(() -> DeviceApps.pick(host, picked), 3000));
        // crop() wraps DeviceApps.crop's IOException so the call can run inside the polled lambda.
        assertTrue(host.runUntil(() -> crop(), 3000));

        // the nickname must be 2 to 20 characters
        EditText name = nick.findViewById(R.id.et_register_nickname);
        // One character is below the 2 to 20 range, so the toast must be showing at once.
        name.setText("王");
        nick.findViewById(R.id.btn_register_finish).performClick();
        assertEquals("昵称长度需为2-20个字", ShadowToast.getTextOfLatestToast());
        name.setText("港岛小王");
        // Choosing woman is stored as gender 2, which is checked below.
        nick.findViewById(R.id.ll_register_gender_woman).performClick();
        nick.findViewById(R.id.btn_register_finish).performClick();
        // the start's permission note, not seen yet, holds back the login: the service's first requests go without a session and get -100
        assertTrue(host.runUntil(() -> BackendServer.get().log().stream().anyMatch(l -> l.startsWith("POST /task/10089 {}")
                && !l.contains("uid=")) && host.click("我知道了"), 15000));
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 15000));

        JSONObject user = BackendServer.get().store.find("users", "mobile", "852-55501234");
        assertEquals("港岛小王", user.getString("nickname"));
        assertEquals(2, user.getIntValue("gender"));
        // The uploaded avatar is stored at a path named after the new uid.
        assertTrue(user.getString("avatar").endsWith("/files/avatar/" + user.getIntValue("uid") + ".jpg"));
        assertEquals(user.getIntValue("uid"), AppPreferences.loadLoginInfo(reg).getUserId());
        // the number is the stored login of the next start
        assertEquals("852-55501234", AppPreferenceStore.getInstance().getLoginInfo(0).get("account"));
    }

    @Test
    public void bindsAndUnbindsAPhoneWithSmsCodes() {
        AppPreferences.saveMsgRuleShown(false);
        // The permission note is marked as seen, and a stored account login for 10102 lets
        // LoadingActivity sign in by itself.
        AppPreferences.saveMsgPermissionsShown(true);
        AppPreferenceStore.getInstance().setLoginType(0);
        AppPreferenceStore.getInstance().saveAccount(0, "10102", "pass5678");
        host.start(LoadingActivity.class);
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 15000));

        Activity settings = host.start(FragmentContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FragmentContainerActivity.class).putExtra("className", SettingFragment.class.getName()));
        Activity bind = open(settings, R.id.setting_bind_phone);
        EditText phone = bind.findViewById(R.id.et_findpass_account);
        // a number of another account is refused
        phone.setText("13700000101");
        host.click("获取验证码");
        assertTrue(host.runUntil(() -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()), 5000));
        phone.setText("13900000051");
        host.click("获取验证码");
        assertTrue(host.runUntil(() -> !LoginApi.smsTo("13900000051").isEmpty(), 5000));
        // Waits for the countdown so the code request's answer has arrived before the code is
        // entered.
        assertTrue(host.runUntil(() -> counting(bind), 5000));
        ((EditText) bind.findViewById(R.id.et_findpass_pin)).setText(codeIn(LoginApi.smsTo("13900000051").getString(0)));
        host.click("确定");
        assertTrue(host.runUntil(bind::isFinishing, 5000));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000051", BackendServer.get().store.user(10102).getString("mobile"));
        // Both the backend record and the locally saved login must carry the bound number.
        assertEquals("13900000051", AppPreferences.loadLoginInfo(bind).getPhone());

        assertTrue(host.runUntil(() -> host.current() == settings && host.visibleTexts().contains("13900000051"), 5000));
        Activity unbind = open(settings, R.id.setting_bind_phone);
        assertTrue(host.visibleTexts().contains("解绑手机"));
        host.click("获取验证码");
        // The unbind code is the second SMS sent to the same number, read at index 1.
        assertTrue(host.runUntil(() -> LoginApi.smsTo("13900000051").size() == 2, 5000));
        assertTrue(host.runUntil(() -> counting(unbind), 5000));
        ((EditText) unbind.findViewById(R.id.et_findpass_pin)).setText(codeIn(LoginApi.smsTo("13900000051").getString(1)));
        host.click("解除绑定");
        assertTrue(host.runUntil(unbind::isFinishing, 5000));
        assertNull(BackendServer.get().store.user(10102).getString("mobile"));
        assertEquals(0, AppPreferences.loadLoginInfo(unbind).getBindPhoneStatus());

        // the removal page then names no phone and sends no code
        assertTrue(host.runUntil(() -> host.current() == settings, 5000));
        // The removal screen is reached through the privacy screen's remove-account row.
        Activity remove = open(open(settings, R.id.setting_privacy_set), R.id.rl_remove_account);
        assertTrue(host.visibleTexts().contains("请先绑定手机号后再注销账号"));
        remove.findViewById(R.id.btn_remove_account_code).performClick();
        assertEquals("请先绑定手机号后再注销账号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoginSavedWhileAScreenLoadsTheLoginKeepsItsUserAndSession() throws Exception {
        // Clears the saved login, so the user id read later can only come from this login.
        AppPreferences.clearLoginInfo(RuntimeEnvironment.getApplication());
        // the login's answer is being saved (on its network thread) when a screen loads the login
        CountDownLatch saving = new CountDownLatch(1);
        // Every read of the login_info preferences through this context first releases the latch,
        // then sleeps 300 ms. This keeps the login thread inside its save while the main thread
        // loads the login.
        Context slowDisk = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                if ("login_info".equals(name)) {
                    saving.countDown();
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return super.getSharedPreferences(name, mode);
            }
        };
        HashMap<Object, Object> params = new HashMap<>();
        params.put("account", "13800007004");
        params.put("password", "abc123456");
        // Runs the login task, type 10000, on its own thread with slowDisk.
        Thread login = new Thread(new RequestTask(slowDisk, null, new TaskRequest(10000, params)));
        login.start();
        // Blocks until the login thread opens login_info, then reads the login from this thread at
        // the same time.
        saving.await();
        AppPreferences.loadLoginInfo(RuntimeEnvironment.getApplication());
        login.join();
        // After the join, the saved login must still hold user 10704, and the backend must map the
        // current session to that user.
        assertEquals(10704, AppPreferences.loadLoginInfo(RuntimeEnvironment.getApplication()).getUserId());
        assertEquals(Integer.valueOf(10704), BackendServer.get().store.uidOfSession(ApiUrlProvider.getInstance().session));
    }

    /** Taps a row of a screen and returns the screen it opens. */
    private Activity open(Activity from, int row) {
        // Waits for the row, taps it, and returns whichever screen becomes current.
        assertTrue(host.runUntil(() -> from.findViewById(row) != null, 5000));
        from.findViewById(row).performClick();
        assertTrue(host.runUntil(() -> host.current() != from, 5000));
        return host.current();
    }

    /** Whether the screen has the code request's answer: its code button counts down. */
    private static boolean counting(Activity screen) {
        // The label ends with 秒后重发 only while the resend countdown runs.
        return ((TextView) screen.findViewById(R.id.btn_get_pin)).getText().toString().endsWith("秒后重发");
    }

    /** The code tab of the phone login screen, once the pager has made it. */
    private static View tab(FragmentActivity reg) {
        // Returns the first registration fragment that has a view, or null while none has been
        // created.
        for (Fragment f : reg.getSupportFragmentManager().getFragments()) {
            if (f instanceof PhoneRegFragment && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    private static String codeIn(String sms) {
        // The first run of six digits in the message is taken as the code; when there is none, the
        // assert fails and shows the message text.
        Matcher m = Pattern.compile("\\d{6}").matcher(sms);
        assertTrue(sms, m.find());
        return m.group();
    }

    private boolean crop() {
        try {
            return DeviceApps.crop(host);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 40x40 single-colour PNG gives the gallery pick an image that can be decoded.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
