/*
 * Checks the background preload that starts after sign-in. With Wi-Fi active, the listed zips are
 * fetched and unpacked into the file cache. Once the daily download count passes 1 MB, room-theme
 * is never requested. With mobile data active, no preload file is requested at all. Requests are
 * judged from the backend log past the size it had when the test instance was made.
 */
package com.alsania.show.utils.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alsania.show.utils.download.cache.FileCache;
import com.alsania.ui.SignedIn;
import com.alsania.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background preload of room resources after the start: on Wi-Fi only, within the daily limit (1 MB here). */
@RunWith(AppRunner.class)
public class PreloadTest {
    private final AppHost host = new AppHost();
    /**
     * The log length at construction lets asked() ignore requests from earlier tests in this
     * process.
     */
    private final int logFrom = BackendServer.get().log().size();

    /**
     * Makes a connected network of the given type the active one the app reads.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** Whether the app asked the stand-in for path since this test began. */
    private boolean asked(String path) {
        List<String> log = BackendServer.get().log();
        // The path is wrapped in spaces, so only that exact path in a request line matches, not a
        // longer path that starts with it.
        return log.subList(logFrom, log.size()).stream().anyMatch(l -> l.contains(" /" + path + " "));
    }

    /**
     * The unpacked file lies at res/<name>.bin under the cache folder that FileCache derives from
     * the zip's URL.
     */
    private static File unpacked(String name) {
        return new File(FileCache.getCachePathForUrl(BackendServer.get().baseUrl() + "/files/preload/" + name + ".zip"),
                "res/" + name + ".bin");
    }

    @Test
    public void onWifiTheListedFilesArriveByPriorityUntilTheDailyLimit() {
        network(ConnectivityManager.TYPE_WIFI);
        SignedIn.startApp(host, "13800014004");
        // the common list and the user's own file, highest priority first, each unpacked
        assertTrue(host.runUntil(() -> unpacked("gift-rocket").length() == 600 * 1024 && unpacked("my-badge").isFile()
                && unpacked("vehicle-car").isFile(), 20000));
        // past 1 MB the preload stops for the day
        host.runUntil(() -> false, 2000);
        assertFalse(asked("files/preload/room-theme.zip"));
        assertTrue(AppPreferences.getDailyDownloads() > 1024 * 1024);
    }

    @Test
    public void onMobileDataNothingIsFetched() {
        network(ConnectivityManager.TYPE_MOBILE);
        SignedIn.startApp(host, "13800014004");
        // Waits for the settings request as a sign that the start has run, then for three more
        // seconds before checking.
        assertTrue(host.runUntil(() -> asked("v2/users/setting"), 10000));
        host.runUntil(() -> false, 3000);
        assertFalse(asked("files/preload/gift-rocket.zip"));
        assertFalse(unpacked("gift-rocket").exists());
    }
}
