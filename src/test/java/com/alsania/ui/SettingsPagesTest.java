/*
 * Drives the app's settings screens end to end against the stub backend. Each test signs a seeded
 * account in, then starts the settings fragment inside FragmentContainerActivity. It moves through
 * rows with open(), which taps a row and waits until another activity becomes current. The tests
 * check texts on screen, the intents recorded by the host, the latest toast and the records held
 * in the backend's store. The privacy test walks from permission states into account removal,
 * where a wrong SMS code must fail and leave the user before the right one deletes it.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alsania.fragment.SettingFragment;
import com.alsania.ui.login.LoginListActivity;
import com.mifeng.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.backend.BackendServer;
import stubs.backend.LoginApi;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Privacy settings and account removal; about, feedback and network diagnosis. */
@RunWith(AppRunner.class)
public class SettingsPagesTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own host.
     */
    private final AppHost host = new AppHost();

    /** Statics live on across the tests of one sandbox: they start as in a new process. */
    @Before
    public void newProcess() {
        // The SDK-ready flag is static, so a true value set by an earlier test in the same sandbox
        // would otherwise carry over and skip the app's start-up path.
        ShowSelfApp.setSdkReady(false);
    }

    /**
     * The className extra names the fragment class, here SettingFragment, that the container
     * activity is started with.
     */
    private Activity settings() {
        return host.start(FragmentContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FragmentContainerActivity.class).putExtra("className", SettingFragment.class.getName()));
    }

    /** Taps a row of a screen and returns the screen it opens. */
    private Activity open(Activity from, int row) {
        // The app drops taps that come within half a second of the last one, so without this pause
        // a tap right after an earlier one could be ignored and the wait below would time out.
        SignedIn.pause(host);
        SignedIn.tap(from, row);
        // The activity counts as opened only once the current activity is no longer the one tapped
        // from, and the test fails if that takes longer than 5 seconds.
        assertTrue(host.runUntil(() -> host.current() != from, 5000));
        return host.current();
    }

    private static String text(Activity a, int id) {
        // The cast fails for any view that is not a TextView, and String.valueOf turns a null text
        // into "null" rather than throwing.
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    @Test
    public void privacyShowsTheGrantsAndRemovingTheAccountTakesTheSmsCode() {
        SignedIn.as("13800003303");
        // Only the camera is granted, so the camera row reads as on while the microphone row
        // offers a link to the settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity privacy = open(settings(), R.id.setting_privacy_set);
        assertEquals("已开启", text(privacy, R.id.tv_camera_state));
        assertEquals("去设置", text(privacy, R.id.tv_record_audio_state));
        // the app's page of the system settings, where the user allows the microphone
        SignedIn.tap(privacy, R.id.rl_record_audio);
        // The host records the settings intent instead of leaving the app, so the test waits until
        // that request has been recorded.
        assertTrue(host.runUntil(() -> !host.externalRequests().isEmpty(), 3000));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.externalRequests().get(0).getAction());
        // Grants the microphone while the user is away and then returns with RESULT_CANCELED, as
        // the system settings page does. The label still changes to on, which shows the page
        // rechecks the permission rather than the result code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.answer(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Activity.RESULT_CANCELED, null);
        assertEquals("已开启", text(privacy, R.id.tv_record_audio_state));

        Activity remove = open(privacy, R.id.rl_remove_account);
        // Waits for the balance line filled from the backend, with the seeded 880 gold and 66
        // diamonds and the warning that removal clears them.
        assertTrue(host.runUntil(() -> text(remove, R.id.tv_remove_account_wealth).equals("账户剩余：880 金币，66 钻石。注销后将全部清空且无法恢复。"), 5000));
        SignedIn.tap(remove, R.id.btn_remove_account_code);
        // The backend logs each SMS it sends to a number, and the list stops being empty once the
        // code request has reached it.
        assertTrue(host.runUntil(() -> !LoginApi.smsTo("13800003303").isEmpty(), 5000));
        // The button's countdown label shows that it entered its resend wait after the request.
        assertTrue(host.runUntil(() -> text(remove, R.id.btn_remove_account_code).endsWith("秒后重发"), 5000));
        // Takes the first run of six digits in the first message as the code.
        Matcher code = Pattern.compile("\\d{6}").matcher(LoginApi.smsTo("13800003303").getString(0));
        assertTrue(code.find());
        // The wrong code must differ from the real one, so it is "111111" when the real code is
        // "000000" and "000000" in every other case.
        String wrong = code.group().equals("000000") ? "111111" : "000000";
        ((EditText) remove.findViewById(R.id.et_remove_account_code)).setText(wrong);
        SignedIn.tap(remove, R.id.btn_remove_account_submit);
        // Submitting first opens a confirmation dialog, and only its confirm button sends the
        // code.
        assertTrue(host.click("确定"));
        assertTrue(host.runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After a rejected code the seeded user 10303 must still exist in the backend store.
        assertNotNull(BackendServer.get().store.user(10303));

        ((EditText) remove.findViewById(R.id.et_remove_account_code)).setText(code.group());
        SignedIn.tap(remove, R.id.btn_remove_account_submit);
        assertTrue(host.click("确定"));
        // With the right code the app returns to the login list, shows the removed-account toast,
        // and the backend no longer holds the user.
        assertTrue(host.runUntil(() -> host.current() instanceof LoginListActivity, 5000));
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
        assertNull(BackendServer.get().store.user(10303));
    }

    @Test
    public void aboutFeedbackAndNetworkDiagnosis() {
        SignedIn.as("13800003301");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity settings = settings();
        Activity about = open(settings, R.id.setting_about);
        assertEquals("版本号 1.0.0", text(about, R.id.tv_about_version));
        // Finishing the about page returns to the settings activity, and the next step waits for
        // that before tapping again.
        about.finish();

        // open() compares against the activity it taps from, so settings must be current again
        // before it is used.
        assertTrue(host.runUntil(() -> host.current() == settings, 3000));
        Activity advice = open(settings, R.id.setting_idea_back);
        // Submitting with empty content only raises the enter-content toast, and the page stays
        // open.
        assertTrue(host.click("提交"));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) advice.findViewById(R.id.et_advice_content)).setText("直播间偶尔卡顿");
        ((EditText) advice.findViewById(R.id.et_advice_contact)).setText("13800003301");
        assertTrue(host.click("提交"));
        // A successful submit finishes the feedback page.
        assertTrue(host.runUntil(advice::isFinishing, 5000));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The feedback record is looked up by its content. It must carry the signed-in uid 10301,
        // type 1 and the contact that was typed.
        JSONObject feedback = BackendServer.get().store.find("feedback", "content", "直播间偶尔卡顿");
        assertEquals(10301, feedback.getIntValue("uid"));
        assertEquals(1, feedback.getIntValue("type"));
        assertEquals("13800003301", feedback.getString("contact"));

        assertTrue(host.runUntil(() -> host.current() == settings, 3000));
        Activity diagnosis = open(settings, R.id.setting_network_diagnosis);
        // The diagnosis runs several checks in turn, so it gets up to 15 seconds to print its end
        // marker.
        assertTrue(host.runUntil(() -> text(diagnosis, R.id.tv_diagnosis_result).contains("诊断结束"), 15000));
        String port = BackendServer.get().baseUrl().replaceAll(".*:", "");
        String result = text(diagnosis, R.id.tv_diagnosis_result);
        // Passing the result as the message puts the whole diagnosis text into the failure report.
        assertTrue(result, result.contains("连接 127.0.0.1:" + port + " 成功"));
        assertTrue(result, result.contains("接口访问正常"));
    }
}
