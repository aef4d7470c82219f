/*
 * Drives the settings screen for user 10301 against the test backend. One test flips each switch,
 * checks the backend record, and checks that a reopened screen shows the saved states. Another
 * writes dummy files into the image and media caches and checks that the two clear buttons empty
 * them. A third logs out. openFromCard reaches the screen through the home screen's own-card tab
 * and only returns once loaded() holds, so switch reads that follow see loaded values.
 */
package com.alsania.fragment;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.alsania.net.ApiUrlProvider;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.SignedIn;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.utils.AppConstants2;
import com.alsania.view.SlipButton;
import com.mifeng.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings: the switches, the cache, logout. */
@RunWith(AppRunner.class)
public class SettingsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host.
     */
    private final AppHost host = new AppHost();
    /**
     * The waits below poll this record for changes the app sends, so it must reflect backend
     * updates without a refetch.
     */
    private final JSONObject me = BackendServer.get().store.user(10301);

    /** Statics live on across the tests of one sandbox: they start as in a new process. */
    @Before
    public void newProcess() {
        ShowSelfApp.setSdkReady(false);
        // Glide.tearDown drops Glide's singleton, so the next use builds a fresh one.
        Glide.tearDown();
    }

    /** The own card's settings icon opens the settings screen. */
    private Activity openFromCard(HomeActivity home) {
        SignedIn.pause(host);
        assertTrue(host.click("我的"));
        // The settings icon is only found and shown once the own-card tab has been laid out.
        assertTrue(host.runUntil(() -> home.findViewById(R.id.iv_setting) != null && home.findViewById(R.id.iv_setting).isShown(), 5000));
        SignedIn.tap(home, R.id.iv_setting);
        assertTrue(host.runUntil(() -> host.current() instanceof FragmentContainerActivity, 5000));
        Activity settings = host.current();
        // the switches that the stand-in keeps are read back first
        assertTrue(host.runUntil(() -> loaded(settings), 5000));
        return settings;
    }

    /**
     * Loaded means three things hold together: the backend has logged 10301's private message
     * status request, the content layout is in the window, and the host sees some visible text. An
     * earlier request in the log also counts, so on a second open the first condition already
     * holds.
     */
    private boolean loaded(Activity settings) {
        return BackendServer.get().log().stream().filter(l -> l.contains("/privateMessage/10301/status")).count() > 0
                && settings.getWindow().getDecorView().findViewById(R.id.ll_setting_content) != null
                && !host.visibleTexts().isEmpty();
    }

    /**
     * Every row reuses one layout whose toggle has the id slipbutton_telephone, so the row id
     * decides which toggle is returned.
     */
    private static SlipButton slip(Activity settings, int row) {
        return settings.findViewById(row).findViewById(R.id.slipbutton_telephone);
    }

    @Test
    public void eachSwitchIsStoredAndShownWhenTheScreenReopens() {
        HomeActivity home = SignedIn.startApp(host, "13800003301");
        Activity settings = openFromCard(home);
        // The chat limit starts off for this user, and the anonymous status request is awaited so
        // the hider switch holds its loaded value before the clicks.
        assertFalse(slip(settings, R.id.set_chat_limit).getState());
        assertTrue(host.runUntil(() -> BackendServer.get().log().stream().anyMatch(l -> l.contains("GET /v2/users/10301/anonymous")), 5000));

        SignedIn.pause(host);
        slip(settings, R.id.set_chat_limit).performClick();
        // The backend record is polled until the app's request has set the flag, and only then
        // does the next switch get clicked.
        assertTrue(host.runUntil(() -> me.getBooleanValue("privateMessageLimit"), 5000));
        SignedIn.pause(host);
        slip(settings, R.id.set_hider).performClick();
        assertTrue(host.runUntil(() -> me.getBooleanValue("anonymous"), 5000));
        // The earpiece switch's starting state is read rather than assumed, and the reopened
        // screen must show its inverse. The reminder is expected on after one click, so it starts
        // off.
        boolean earpiece = slip(settings, R.id.telephone).getState();
        slip(settings, R.id.telephone).performClick();
        slip(settings, R.id.setting_message_reminder).performClick();

        // Back returns to the same home instance, whose card then opens a new settings screen.
        SignedIn.tap(settings, R.id.btn_nav_left);
        assertTrue(host.runUntil(() -> host.current() == home, 5000));
        Activity again = openFromCard(home);
        // Only the chat limit is waited for, since it arrives from the backend after reopening;
        // the other three are checked at once.
        assertTrue(host.runUntil(() -> slip(again, R.id.set_chat_limit).getState(), 5000));
        assertTrue(slip(again, R.id.set_hider).getState());
        assertEquals(!earpiece, slip(again, R.id.telephone).getState());
        assertTrue(slip(again, R.id.setting_message_reminder).getState());

        // and off again: the stand-in takes the value the app sends
        SignedIn.pause(host);
        slip(again, R.id.set_chat_limit).performClick();
        assertTrue(host.runUntil(() -> !me.getBooleanValue("privateMessageLimit"), 5000));
        // The switch shows off once the backend has taken the value.
        assertFalse(slip(again, R.id.set_chat_limit).getState());
    }

    @Test
    public void clearingTheCachesEmptiesThem() throws IOException {
        SignedIn.as("13800003301");
        // This is Glide's default disk cache folder inside the app cache directory; the file
        // written there must be gone after the image clear.
        File images = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache");
        // A nested file under the media cache path checks that the clear leaves no subfolders
        // behind.
        File media = new File(AppConstants2.cacheDir);
        write(new File(images, "a1b2c3.0"));
        write(new File(media, "magicDrop/effect.zip"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra("className", SettingFragment.class.getName());
        Activity settings = host.start(FragmentContainerActivity.class, open);

        SignedIn.tap(settings, R.id.setting_delete_image);
        assertTrue(host.runUntil(() -> "清除图片缓存成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(new File(images, "a1b2c3.0").exists());
        SignedIn.tap(settings, R.id.setting_delete_media);
        assertTrue(host.runUntil(() -> "清除多媒体缓存成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        String[] left = media.list();
        // list() returns null when the folder itself was removed, so both a deleted folder and an
        // emptied one pass.
        assertTrue(left == null || left.length == 0);

        // closed before its version answer comes (the backend held till then): the late answer is not used
        int asked = BackendServer.get().log().size();
        synchronized (BackendServer.get().store) {
            host.start(FragmentContainerActivity.class, open);
            host.closeAll();
        }
        // The version request (task 10032) must still reach the backend once the store's lock is
        // released.
        assertTrue(host.runUntil(() -> SignedIn.servedSince(asked, "/task/10032"), 5000));
        // Runs the loop one more second so the held answer is delivered after the screen has
        // closed.
        host.runUntil(() -> false, 1000);
    }

    @Test
    public void logoutReturnsToTheLoginList() {
        HomeActivity home = SignedIn.startApp(host, "13800003301");
        Activity settings = openFromCard(home);
        SignedIn.tap(settings, R.id.btn_setting_logout);
        assertTrue(host.click("确定"));
        assertTrue(host.runUntil(() -> host.current() instanceof LoginListActivity, 5000));
        // The logout must have sent task 10128 to the backend and must leave no session behind.
        assertTrue(BackendServer.get().log().stream().anyMatch(l -> l.contains("/task/10128")));
        assertNull(ApiUrlProvider.getInstance().session);
    }

    /**
     * Writes 1 KB of zero bytes after creating the parent folders, so each cache holds a non-empty
     * file.
     */
    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
    }
}
