/*
 * Runs the app update flow from the settings screen. With no newer row in the backend's
 * appVersions table, the check reports the current version. After a 1.1.0 row is added, the check
 * offers it, the download reports progress in notification 2, and the file goes out as an install
 * intent whose bytes must match the backend's package. The same row is then marked forced with
 * storage permission withdrawn. The next start must show the notice page, whose download link asks
 * for the permission and, once granted, opens UpdateAppActivity and a second install request. The
 * field newer keeps the added row so the @After step can remove it from the shared store.
 */
package com.alsania.service;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.alsania.fragment.SettingFragment;
import com.alsania.show.utils.ApkFileHolder;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.SignedIn;
import com.alsania.ui.WebPages;
import com.alsania.ui.activity.UpdateAppActivity;
import com.mifeng.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import stubs.backend.BackendServer;
import stubs.backend.SettingsApi;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App update: the version check offers the newer version, which downloads with its progress and goes to the installer; a forced one shows its notice at the start. */
@RunWith(AppRunner.class)
public class UpdateTest {
    private final AppHost host = new AppHost();
    private JSONObject newer;

    @After
    public void close() {
        host.closeAll();
        // The added row is removed so later tests in the same process find no newer version.
        BackendServer.get().store.table("appVersions").remove(newer);
    }

    /**
     * Opens the settings fragment directly and waits until the update row's version text is
     * visible before any tap.
     */
    private Activity settings() {
        Activity settings = host.start(FragmentContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FragmentContainerActivity.class).putExtra("className", SettingFragment.class.getName()));
        View version = settings.findViewById(R.id.setting_soft_update).findViewById(R.id.tv_setting_item_username);
        assertTrue(host.runUntil(() -> version.getVisibility() == View.VISIBLE, 5000));
        return settings;
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        SignedIn.as("13800003304");
        Activity settings = settings();
        SignedIn.tap(settings, R.id.setting_soft_update);
        // No wait is used: the toast must already be showing right after the tap.
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        host.closeAll();

        newer = new JSONObject();
        newer.put("version", "1.1.0");
        newer.put("notes", "修复了一些问题");
        BackendServer.get().store.table("appVersions").add(newer);
        // Storage permission and the right to install packages are granted before the check, ahead
        // of the download and the install hand-off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        settings = settings();
        SignedIn.tap(settings, R.id.setting_soft_update);
        assertTrue(host.visibleTexts().contains("您的版本号为1.0.0, 当前最新版本1.1.0"));
        assertTrue(host.click("立即更新"));
        assertTrue(host.runUntil(() -> "正在后台下载更新包，请稍候".equals(ShadowToast.getTextOfLatestToast()), 3000));

        // the notification follows the download until the package goes to the installer
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A TreeSet keeps each distinct progress value in order, so the failure message lists them
        // sorted.
        Set<Integer> progress = new TreeSet<>();
        assertTrue(host.runUntil(() -> {
            // Notification id 2 is the one this test reads the download's progress from.
            Notification n = shadowOf(nm).getNotification(2);
            if (n != null) {
                progress.add(n.extras.getInt(Notification.EXTRA_PROGRESS));
            }
            // The wait ends when the app sends its first external intent, the install request.
            return !host.externalRequests().isEmpty();
        }, 15000));
        // At least one value strictly between 0 and 100 shows that progress was reported
        // mid-download, not only at the ends.
        assertTrue(progress.toString(), progress.stream().anyMatch(p -> p > 0 && p < 100));
        Intent install = host.externalRequests().get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("/update/mifeng.apk"));
        // The saved file must hold exactly the bytes the backend serves for version 1.1.0.
        assertArrayEquals(SettingsApi.packageOf("1.1.0"), Files.readAllBytes(ApkFileHolder.apkFile.toPath()));
        // Once the package has been handed over, the download notification must be removed.
        assertTrue(host.runUntil(() -> shadowOf(nm).getNotification(2) == null, 3000));

        // made forced, the version's notice page shows at the next start and, storage allowed when asked, leads to the download
        host.closeAll();
        // newer is the object held in the backend table, so setting force here changes the row it
        // serves.
        newer.put("force", true);
        // Storage is denied so that the download link must ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignedIn.startApp(host, "13800003304");
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.wv_notification) != null, 10000));
        // The dialog holds the SDK WebView wrapper, and getView gives the platform WebView whose
        // HTML WebPages reads.
        WebView page = (WebView) ((com.tencent.smtt.sdk.WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_notification)).getView();
        String html = WebPages.html(page);
        // A forced update's notice must not offer "以后再说".
        assertTrue(html, html.contains("发现新版本 1.1.0") && !html.contains("以后再说"));
        // The top activity is captured before following the link so its permission request can be
        // answered.
        Activity top = host.current();
        assertTrue(WebPages.follow(page, WebPages.link(html, "showself://download")));
        // The link triggers a runtime permission request; the test grants what was asked and
        // replays the result into the same activity, as the system would.
        ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(host.runUntil(() -> host.current() instanceof UpdateAppActivity, 5000));
        // A second external request is the install intent of this download.
        assertTrue(host.runUntil(() -> host.externalRequests().size() > 1, 15000));
    }
}
