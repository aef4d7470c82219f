/*
 * Tests the app's web host, HtmlDisplayActivity, using WebPages in place of a browser engine. The
 * page is fetched from the stub server by its last loaded URL, loading is finished by hand, and
 * the sign is handed to the app's script bridge. The app must then hide the progress bar and show
 * or hide its error view. Links are followed through the app's web client to check which screen
 * opens. A direct call to the chrome client drives the file chooser, and the host answers its
 * chooser request with a gallery file.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alsania.net.NetworkService;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web host: the server's pages, their sign check, the app's link schemes, the file chooser. */
@RunWith(AppRunner.class)
public class WebPageTest {
    private final AppHost host = new AppHost();

    /**
     * True only for GONE, so an INVISIBLE view does not count.
     */
    private static boolean gone(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.GONE;
    }

    /**
     * Starts the web host with a title and the server's address plus path, without going through
     * the app's screens.
     */
    private Activity openPage(String title, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlDisplayActivity.class)
                .putExtra("title", title).putExtra("url", BackendServer.get().baseUrl() + path);
        return host.start(HtmlDisplayActivity.class, intent);
    }

    @Test
    public void cardEntryOpensTheServersPageWhoseAppLinksOpenPagesAndScreens() throws Exception {
        SignedIn.startApp(host, "13800009008");
        assertTrue(host.click("我的"));
        assertTrue(host.runUntil(() -> host.click("麦时"), 10000));
        assertTrue(host.runUntil(() -> host.current() instanceof HtmlDisplayActivity, 10000));
        Activity page = host.current();
        WebView view = page.findViewById(R.id.sj_webview);
        // The web view loads nothing itself, so the page is fetched from the URL it was last told
        // to load.
        String html = WebPages.html(view);
        assertTrue(html, html.contains("网页君的直播时长") && html.contains("累计直播 2 小时 0 分钟"));
        // Handing over the sign found in the page itself must count as valid, so the progress bar
        // goes away and no error view shows.
        WebPages.finishLoading(view, WebPages.sign(html));
        assertTrue(host.runUntil(() -> gone(page, R.id.js_webview_progress_bar), 5000));
        assertTrue(gone(page, R.id.sj_error_view));
        // The page's app link to another page opens it in a new web host.
        assertTrue(WebPages.follow(view, WebPages.link(html, "showself://web/")));
        assertTrue(host.runUntil(() -> host.current() != page && host.current() instanceof HtmlDisplayActivity, 5000));
        String mall = WebPages.html(host.current().findViewById(R.id.sj_webview));
        assertTrue(mall, mall.contains("蜜钻商城"));
        host.current().finish();
        assertTrue(host.runUntil(() -> host.current() == page, 5000));
        // The store link opens a native screen instead of a web page.
        assertTrue(WebPages.follow(view, WebPages.link(html, "showself://store")));
        assertTrue(host.runUntil(() -> host.current() instanceof StorActivity, 5000));
    }

    @Test
    public void aPageWithAForgedSignShowsTheErrorView() throws Exception {
        SignedIn.startApp(host, "13800009008");
        Activity page = openPage("商城", "/web/h5/mall");
        WebView view = page.findViewById(R.id.sj_webview);
        // A sign that was not taken from the page must fail the check and show the error view.
        WebPages.finishLoading(view, "0123456789abcdef");
        assertTrue(host.runUntil(() -> !gone(page, R.id.sj_error_view), 5000));
    }

    @Test
    public void aSignCheckThatGetsNoAnswerShowsTheErrorView() throws Exception {
        SignedIn.as("13800009008");
        Activity page = openPage("商城", "/web/h5/mall");
        WebView view = page.findViewById(R.id.sj_webview);
        String sign = WebPages.sign(WebPages.html(view));
        // the backend held, the check is on its way when the app drops every call (as its service chat does on closing)
        synchronized (BackendServer.get().store) {
            WebPages.finishLoading(view, sign);
            // Waits until the check call is actually running in the client's dispatcher, so the
            // cancel below hits a call in flight.
            assertTrue(host.runUntil(() -> NetworkService.client().dispatcher().runningCalls().stream()
                    .anyMatch(call -> call.request().url().encodedPath().contains("code/check/result")), 5000));
            NetworkService.cancelAll();
            // A cancelled check must still end the loading state.
            assertTrue(host.runUntil(() -> gone(page, R.id.js_webview_progress_bar), 5000));
        }
        // Because the check never got its answer, the error view stays shown.
        assertTrue(!gone(page, R.id.sj_error_view));
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() throws Exception {
        SignedIn.as("13800009008");
        Activity page = openPage("直播时长", "/web/userInfo/tongji");
        WebView view = page.findViewById(R.id.sj_webview);
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        ValueCallback<Uri[]> callback = chosen::set;
        // Calls the chrome client directly, as the engine would for a file input that accepts any
        // type.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, new FileInput("*/*"));
        // The outcome is not asserted, since this wait only gives the app time to record its
        // chooser request.
        host.runUntil(() -> !host.externalRequests().isEmpty(), 2000);
        Uri file = Uri.fromFile(SignedIn.galleryPhoto(40, 40));
        // Answers the chooser request with a real JPEG written to the gallery folder.
        assertTrue(host.answer(Intent.ACTION_CHOOSER, Activity.RESULT_OK, new Intent().setData(file)));
        assertTrue(host.runUntil(() -> chosen.get() != null, 2000));
        // The page's callback must get an array holding exactly that file, and the page stays
        // current.
        assertArrayEquals(new Uri[]{file}, chosen.get());
        assertEquals(page, host.current());
    }

    /** What the engine hands the app for a page's file input. */
    private static class FileInput extends WebChromeClient.FileChooserParams {
        /**
         * The single accept type that getAcceptTypes reports.
         */
        private final String accept;

        FileInput(String accept) {
            this.accept = accept;
        }

        @Override
        public int getMode() {
            // MODE_OPEN asks for one existing file.
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{accept};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return null;
        }
    }
}
