/*
 * Exercises teen mode from start to finish: turning it on from settings with a password typed
 * twice, the hall screen that replaces home at launch, turning it off, changing the password, and
 * the daily time limit. Passwords go in through type(), which requires the password screen to be
 * on top; the screen treats each entry as one step of its current flow. The backend store's user
 * rows are read directly to check the saved mode and password. restart() closes every activity and
 * relaunches from the loading screen to show that the setting lasts.
 */
package com.alsania.ui.juvenile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.alsania.fragment.SettingFragment;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.SignedIn;
import com.alsania.ui.juvenile.supervision.JuvenilePrefs;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Teen mode: turning it on and off with a password, the hall at start, password change, hours and time limit. */
@RunWith(AppRunner.class)
public class JuvenileTest {
    private final AppHost host = new AppHost();

    /**
     * Fails at once if another screen is on top, so a step that has not navigated yet is caught
     * before any text is set.
     */
    private void type(String password) {
        Activity page = host.current();
        assertTrue(page instanceof JuvenileChangePasswordActivity);
        ((EditText) page.findViewById(R.id.et_juvenile_password)).setText(password);
    }

    /** Starts the app from its first screen with this account stored, agreeing to the first-launch notes. */
    private Activity startAs(String mobile) {
        // Stores a mobile login for this account so that the loading screen starts already signed
        // in.
        AppPreferenceStore.getInstance().setLoginType(0);
        AppPreferenceStore.getInstance().saveAccount(0, mobile, "abc123456");
        host.start(LoadingActivity.class);
        // Each pass clicks the two first-launch buttons if they are there, then checks for the
        // hall; the account must already be in teen mode for this wait to succeed.
        assertTrue(host.runUntil(() -> {
            host.click("同意");
            host.click("我知道了");
            return host.current() instanceof JuvenileHallActivity;
        }, 20000));
        return host.current();
    }

    /**
     * Either screen ends the wait, and the caller asserts which one it expected.
     */
    private Activity restart() {
        host.closeAll();
        host.start(LoadingActivity.class);
        assertTrue(host.runUntil(() -> host.current() instanceof JuvenileHallActivity || host.current() instanceof HomeActivity, 20000));
        return host.current();
    }

    @Test
    public void turnedOnWithAPasswordTheHallShowsOnTheNextStart() {
        // The store row of the account started below; its juvenileMode field is read after the
        // backend has handled the request.
        JSONObject parent = BackendServer.get().store.user(10305);
        SignedIn.startApp(host, "13800003305");
        Activity settings = host.start(FragmentContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FragmentContainerActivity.class).putExtra("className", SettingFragment.class.getName()));
        assertTrue(host.visibleTexts().contains("未开启"));
        SignedIn.tap(settings, R.id.setting_juvenile_mode);
        assertTrue(host.runUntil(() -> host.current() instanceof JuvenileStateActivity, 5000));
        assertTrue(host.click("开启青少年模式"));
        assertTrue(host.runUntil(() -> host.current() instanceof JuvenileChangePasswordActivity, 5000));
        // The first entry sets the password, and the screen then asks for it again.
        type("1357");
        assertTrue(host.visibleTexts().contains("请再次输入密码"));
        // A second entry that does not match is refused with a toast, and the next two entries
        // start the pair over.
        type("7531");
        assertEquals("两次输入的密码不一致，请重新设置", ShadowToast.getTextOfLatestToast());
        type("1357");
        type("1357");
        assertTrue(host.runUntil(() -> host.current() instanceof JuvenileHallActivity, 5000));
        // A value of 1 means teen mode is on in the backend.
        assertEquals(1, parent.getIntValue("juvenileMode"));

        assertTrue(restart() instanceof JuvenileHallActivity);
        // the hall lists the rooms of the teen tag (2): 糖糖's room
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("糖糖"), 10000));

        // the parent turns it off again with the password
        assertTrue(host.click("设置"));
        // The click is retried until the settings screen shows the turn-off button.
        assertTrue(host.runUntil(() -> host.click("关闭青少年模式"), 5000));
        assertTrue(host.runUntil(() -> host.current() instanceof JuvenileChangePasswordActivity, 5000));
        // One correct entry turns the mode off and returns to home, and the backend flag goes to
        // 0.
        type("1357");
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 5000));
        assertEquals(0, parent.getIntValue("juvenileMode"));
        assertTrue(restart() instanceof HomeActivity);
    }

    @Test
    public void aWrongPasswordNeitherTurnsItOffNorChangesIt() {
        // This seeded account starts in teen mode with password 2468, as the later asserts show.
        JSONObject teen = BackendServer.get().store.user(10302);
        startAs("13800003302");
        assertTrue(host.click("设置"));
        assertTrue(host.runUntil(() -> host.click("关闭青少年模式"), 5000));
        assertTrue(host.runUntil(() -> host.current() instanceof JuvenileChangePasswordActivity, 5000));
        // A wrong password keeps the screen open, and both the backend flag and the locally saved
        // login info stay at 1.
        type("1111");
        assertTrue(host.runUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(host.current() instanceof JuvenileChangePasswordActivity);
        assertEquals(1, teen.getIntValue("juvenileMode"));
        assertEquals(1, AppPreferences.loadLoginInfo(host.current()).getJuvenileMode());

        // changing it asks for the old one first
        host.current().finish();
        assertTrue(host.runUntil(() -> host.click("修改密码"), 5000));
        assertTrue(host.runUntil(() -> host.current() instanceof JuvenileChangePasswordActivity, 5000));
        // The old password is wrong here, so the two new entries after it change nothing.
        type("1111");
        type("8642");
        type("8642");
        // the answer is in when the screen asks for the old password again (the toast is the first step's too)
        assertTrue(host.runUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()) && host.visibleTexts().contains("请输入原密码"), 5000));
        // The stored password is still the original one.
        assertEquals("2468", teen.getString("juvenilePassword"));
        // With the right old password, 2468, followed by 8642 twice, the stored password is
        // updated.
        type("2468");
        type("8642");
        type("8642");
        assertTrue(host.runUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("8642", teen.getString("juvenilePassword"));
    }

    @Test
    public void pastTheDailyLimitThePasswordIsAsked() {
        startAs("13800003306");
        // 39 recorded minutes plus the one minute idled below come to 40, the daily limit that the
        // message states.
        JuvenilePrefs.addPeriodMins(10306, 39);
        // a minute of use later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        String app = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        // The expected text depends on the wall-clock hour: from 22:00 until before 06:00 the
        // rest-hours block shows instead, and the test stops there.
        int hour = LocalTime.now().getHour();
        if (hour < 6 || hour >= 22) {
            // outside the allowed hours only the guardian can go on, by turning the mode off
            assertTrue(host.visibleTexts().contains("为保障休息，每日22时至次日6时无法使用" + app + "。如需继续使用，请由监护人关闭青少年模式。"));
            return;
        }
        // Passing the visible texts as the message shows what was on screen if the limit text is
        // missing.
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("你今日使用" + app
                + "已满40分钟，达到青少年模式的时长上限。如需继续使用，请输入监护密码。"));
        assertTrue(host.click("输入密码"));
        assertTrue(host.runUntil(() -> host.current() instanceof JuvenileChangePasswordActivity, 5000));
        // The guardian password 1234 resets today's counted minutes to 0 and returns to the hall.
        type("1234");
        assertTrue(host.runUntil(() -> host.current() instanceof JuvenileHallActivity, 5000));
        assertEquals(0, JuvenilePrefs.getPeriodMinsToday(10306));
    }
}
