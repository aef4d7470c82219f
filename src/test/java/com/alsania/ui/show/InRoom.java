package com.alsania.ui.show;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.ui.SignedIn;
import com.mifeng.ui.R;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.xmpp.XmppServer;

import static org.junit.Assert.assertTrue;

/** Steps of the room tests: entering a room as a user would, reading what the room shows. */
public class InRoom {
    /** Where the room server's log stood when this test started the app (the server lives on across tests). */
    private static int logStart;

    /** Whether the room server got from user, in this test, a stanza holding every part. */
    public static boolean roomServerGot(String user, String... parts) {
        List<String> log = XmppServer.get().log();
        return log.subList(Math.min(logStart, log.size()), log.size()).stream()
                .anyMatch(l -> l.startsWith(user + " ") && List.of(parts).stream().allMatch(l::contains));
    }

    private static void startApp(AppHost host, String mobile) {
        logStart = XmppServer.get().log().size();
        SignedIn.startApp(host, mobile);
    }

    /** Starts the app signed in and taps the room of anchor in the hall. */
    public static AudioShowActivity enterFromHall(AppHost host, String mobile, String anchor) {
        startApp(host, mobile);
        assertTrue(host.runUntil(() -> host.click(anchor), 10000));
        assertTrue(host.runUntil(() -> host.current() instanceof AudioShowActivity, 10000));
        return (AudioShowActivity) host.current();
    }

    /** Starts the app signed in, opens room roomId as a room list does, and waits until the room server keeps the user in. */
    public static AudioShowActivity enter(AppHost host, String mobile, int uid, int roomId) {
        startApp(host, mobile);
        AudioShowLauncher.enterRoomWithAvatar(host.current(), roomId, "");
        assertTrue(host.runUntil(() -> host.current() instanceof AudioShowActivity, 10000));
        assertTrue(host.runUntil(() -> roomServerGot("im" + uid, "&quot;type&quot;:109", "&quot;roomid&quot;:" + roomId), 15000));
        return (AudioShowActivity) host.current();
    }

    /** The lines of the room's message list. */
    public static List<String> messages(AudioShowActivity room) {
        ListView list = room.findViewById(R.id.lv_yj_messages);
        List<String> out = new ArrayList<>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return out;
    }

    /** Types text into the chat input and taps send. */
    public static void send(AppHost host, AudioShowActivity room, String text) {
        ((EditText) room.findViewById(R.id.et_chat_context)).setText(text);
        SignedIn.pause(host);
        room.findViewById(R.id.btn_chat_send).performClick();
    }

    /** The first view of type cls under v that has children (a list or grid filled by its adapter). */
    public static <T extends ViewGroup> T find(View v, Class<T> cls) {
        if (cls.isInstance(v) && ((ViewGroup) v).getChildCount() > 0) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the danmu that fly over the room from now on (each is up a few seconds only). */
    public static List<String> flyingTexts(AudioShowActivity room) {
        List<String> out = new ArrayList<>();
        ViewGroup lanes = (ViewGroup) ((ViewGroup) room.findViewById(R.id.fl_flying_screen_view_container)).getChildAt(0);
        lanes.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                out.add(String.valueOf(((TextView) child.findViewById(R.id.tv_singlepic_tex)).getText()));
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return out;
    }

    /**
     * A request of another user's device (another phone in the same room): task id with fields,
     * sent to the backend stand-in under a session of uid. Returns the answer.
     */
    public static com.alibaba.fastjson.JSONObject otherDevice(int uid, int task, String... fields) throws java.io.IOException {
        StringBuilder form = new StringBuilder("session=" + BackendServer.get().store.newSession(uid));
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.append('&').append(fields[i]).append('=').append(java.net.URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BackendServer.get().baseUrl() + "/task/" + task).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return com.alibaba.fastjson.JSON.parseObject(new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The texts shown under v (visible views only). */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
                out.add(((TextView) v).getText().toString().trim());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return out;
    }
}
