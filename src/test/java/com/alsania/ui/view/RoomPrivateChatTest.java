/*
 * Tests private chat inside an audio room against a ChatPeer playing user 10804. The user enters
 * room 5002 as 10802, and the peer's message first shows as a "name：text" banner, then in the
 * room's chat list. Tapping that message opens a chat dialog, and the reply typed there must reach
 * the peer. Opening a chat from the anchor's avatar card goes to someone who has never written, so
 * sending there brings up the chat-card prompt instead. Dialogs are found through Robolectric's
 * latest-dialog shadow, and each wait goes through host.runUntil with a timeout.
 */
package com.alsania.ui.view;

import android.app.Dialog;
import android.widget.EditText;

import com.alsania.ui.SignedIn;
import com.alsania.ui.notificationbox.ChatPeer;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.InRoom;
import com.mifeng.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The private chat of a room: its conversation list, answering a message there, and the gate toward one who has not written. */
@RunWith(AppRunner.class)
public class RoomPrivateChatTest {
    private final AppHost host = new AppHost();
    /**
     * Set by the test itself and closed in close(), so a peer made in one test never carries over
     * to another.
     */
    private ChatPeer peer;

    /**
     * Runs after each test, closing the app's open windows and the peer's connection, so the next
     * test starts fresh.
     */
    @After
    public void close() {
        host.closeAll();
        peer.close();
    }

    @Test
    public void messageReceivedIsListedInTheRoomAndAnsweredFromThere() throws Exception {
        peer = new ChatPeer(10804);
        AudioShowActivity room = InRoom.enter(host, "13800008002", 10802, 5002);
        // a message while in the room shows as a banner at the top
        peer.say(10802, "直播间见", "老李");
        // The banner joins sender and text with a full-width colon, so it is matched as one
        // string.
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("老李：直播间见"), 5000));
        SignedIn.pause(host);
        room.findViewById(R.id.tv_yj_private).performClick();
        assertTrue(host.runUntil(() -> host.visibleTexts().containsAll(java.util.List.of("老李", "直播间见")), 5000));

        SignedIn.pause(host);
        assertTrue(host.click("直播间见"));
        // The latest dialog is accepted only once it is showing and holds the send button, which
        // sets the chat dialog apart from any other dialog.
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_chat_send) != null, 5000));
        Dialog chat = ShadowDialog.getLatestDialog();
        ((EditText) chat.findViewById(R.id.et_chat_context)).setText("好的");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // The reply travels through the backend, so this wait gets 8000 ms instead of the usual
        // 5000.
        assertTrue(host.runUntil(() -> peer.got(1) != null, 8000));
        assertEquals("好的", peer.got(1).getString("content"));

        // to the anchor, who has not written, the chat gate's prompt shows instead
        chat.dismiss();
        SignedIn.pause(host);
        // The anchor's avatar opens a card whose "私聊" entry leads to the same chat dialog, retried
        // until it can be clicked.
        room.findViewById(R.id.iv_yj_anchor_avatar).performClick();
        assertTrue(host.runUntil(() -> host.click("私聊"), 5000));
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_chat_send) != null, 5000));
        Dialog gated = ShadowDialog.getLatestDialog();
        ((EditText) gated.findViewById(R.id.et_chat_context)).setText("你好");
        gated.findViewById(R.id.btn_chat_send).performClick();
        // The anchor has never written to this user, so the send is refused and the gate's prompt
        // about chat cards shows.
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("对方还没有和你聊过，使用聊天卡即可发起私聊"), 5000));
    }
}
