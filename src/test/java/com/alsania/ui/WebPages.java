package com.alsania.ui;

import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device's browser engine does with a page in a web view (Robolectric's web view loads
 * nothing): fetch the page it was told to load, finish loading it, run its sign script, follow
 * one of its links.
 */
public class WebPages {
    /** The page the web view was last told to load, fetched from its server. */
    public static String html(WebView view) throws IOException {
        try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The first link of the page whose address starts with prefix. */
    public static String link(String html, String prefix) {
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(html);
        return m.find() ? m.group(1) : null;
    }

    /** The sign a page carries in its AppIdUrlSign element ("" for none). */
    public static String sign(String html) {
        Matcher m = Pattern.compile("id=\"AppIdUrlSign\"[^>]*>([^<]*)<").matcher(html);
        return m.find() ? m.group(1) : "";
    }

    /** The page has loaded: the client hears of it, and the page's script hands sign to the app's bridge. */
    public static void finishLoading(WebView view, String sign) throws ReflectiveOperationException {
        shadowOf(view).performSuccessfulPageLoadClientCallbacks();
        Object bridge = shadowOf(view).getJavascriptInterface("local_obj");
        Method show = bridge.getClass().getDeclaredMethod("showSource", String.class);
        show.setAccessible(true);
        show.invoke(bridge, sign);
    }

    /** The user taps a link of the page: the app's client decides where it goes. */
    public static boolean follow(WebView view, String url) {
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }
}
