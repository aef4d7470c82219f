package com.alsania.ui.show;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alsania.ui.SignedIn;
import com.mifeng.ui.R;

import java.util.ArrayList;
import java.util.List;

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
}
