package com.alsania.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alsania.ui.CardActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.MessageActivity;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.StorActivity;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.AudioShowLauncher;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The app's links, "showself://&lt;page&gt;/&lt;argument&gt;[?key=value...]", turned into the
 * Intent of the screen they name:
 * <ul>
 * <li>room/&lt;roomid&gt;: the room (extra roomid)</li>
 * <li>user/&lt;uid&gt;: the user's card (extra id)</li>
 * <li>web/&lt;url&gt; (also webview): the web page (extra url)</li>
 * <li>halfwebview/&lt;url&gt;: a page shown over the room (extra halfwebview), else full</li>
 * <li>recharge/&lt;action&gt;: recharge (extra action)</li>
 * <li>store, vip: the store, vip opens its VIP tab</li>
 * <li>army/&lt;id&gt;: an army's home (extra jid)</li>
 * <li>message: the message list</li>
 * <li>upgrade/&lt;url&gt;, closedialog, pullupposter/&lt;url&gt;, pullupgift: commands
 * for the page that shows them (extra type, plus upgradeUrl or webUrl); they open no screen.</li>
 * </ul>
 * A &lt;url&gt; argument is the rest of the link, as is or percent-encoded. For the other pages,
 * query values are added as string extras as well.
 */
public class DeepLinkUtils {
    public static final String SCHEME = "showself";

    public static Intent parseIntent(String link, Context context) {
        return parseIntent(link, context, false);
    }

    /**
     * @param allowWeb when true, an http(s) link becomes the web page for it; otherwise only app
     *                 links are read and anything else gives null.
     * @return the intent, or null for an empty or unknown link
     */
    public static Intent parseIntent(String link, Context context, boolean allowWeb) {
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        link = link.trim();
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            if (!allowWeb) {
                return null;
            }
            Intent web = new Intent(context, HtmlDisplayActivity.class);
            web.putExtra("url", link);
            return web;
        }
        if (!SCHEME.equalsIgnoreCase(scheme) || uri.getHost() == null) {
            return null;
        }
        String page = uri.getHost().toLowerCase();
        String arg = firstSegment(uri);
        String urlArg = urlArgument(link, uri.getHost());
        Intent intent;
        switch (page) {
            case "room":
                intent = new Intent(context, AudioShowActivity.class);
                intent.putExtra("roomid", toInt(arg));
                break;
            case "user":
                intent = new Intent(context, CardActivity.class);
                intent.putExtra("id", toInt(arg));
                break;
            case "web":
            case "webview":
                if (TextUtils.isEmpty(urlArg)) {
                    return null;
                }
                intent = new Intent(context, HtmlDisplayActivity.class);
                intent.putExtra("url", urlArg);
                return intent;
            case "halfwebview":
                if (TextUtils.isEmpty(urlArg)) {
                    return null;
                }
                intent = new Intent(context, HtmlDisplayActivity.class);
                intent.putExtra("url", urlArg);
                intent.putExtra("halfwebview", urlArg);
                return intent;
            case "recharge":
                intent = new Intent(context, ProductsActivity.class);
                intent.putExtra("action", arg == null ? "" : arg);
                break;
            case "store":
                intent = new Intent(context, StorActivity.class);
                break;
            case "vip":
                intent = new Intent(context, StorActivity.class);
                intent.putExtra("enter_vip", true);
                break;
            case "army":
                intent = new Intent(context, TeamPersonActivity.class);
                intent.putExtra("jid", toInt(arg));
                break;
            case "message":
                intent = new Intent(context, MessageActivity.class);
                break;
            case "upgrade":
                intent = new Intent();
                intent.putExtra("type", page);
                intent.putExtra("upgradeUrl", urlArg);
                return intent;
            case "pullupposter":
                intent = new Intent();
                intent.putExtra("type", page);
                intent.putExtra("webUrl", urlArg);
                return intent;
            case "closedialog":
            case "pullupgift":
                intent = new Intent();
                intent.putExtra("type", page);
                break;
            default:
                return null;
        }
        for (String key : uri.getQueryParameterNames()) {
            if (!intent.hasExtra(key)) {
                intent.putExtra(key, uri.getQueryParameter(key));
            }
        }
        return intent;
    }

    /**
     * Opens the screen of a parsed link. A room is entered through AudioShowLauncher (with the
     * intent's contextMap); an intent that names no screen is ignored.
     */
    @SuppressWarnings("unchecked")
    public static void startIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getComponent() != null
                && AudioShowActivity.class.getName().equals(intent.getComponent().getClassName())) {
            Serializable contextMap = intent.getSerializableExtra("contextMap");
            AudioShowLauncher.enterRoomWithContext(context, intent.getIntExtra("roomid", 0), 0, "",
                    contextMap instanceof HashMap ? (HashMap<String, String>) contextMap : null);
            return;
        }
        if (intent.getComponent() == null && intent.getAction() == null && intent.getData() == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logWarn("DeepLinkUtils", "no activity for " + intent);
        }
    }

    private static String firstSegment(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? null : segments.get(0);
    }

    /**
     * Everything after "showself://page/", percent-decoded when the url was sent encoded.
     */
    private static String urlArgument(String link, String host) {
        int start = link.indexOf("://") + 3 + host.length();
        if (start >= link.length() || link.charAt(start) != '/') {
            return null;
        }
        String raw = link.substring(start + 1);
        if (raw.contains("://")) {
            return raw;
        }
        return Uri.decode(raw);
    }

    private static int toInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
