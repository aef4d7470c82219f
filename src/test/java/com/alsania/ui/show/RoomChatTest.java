/*
 * Tests the room's chat input, in both tests signed in as user 12004 in room 5002. The first test
 * sends a blank line, a real line and the same line again, and checks the toast, the chat list and
 * the room server's log after each. The second puts an emoji into a line through the emoji grid,
 * then sends danmu lines while watching the fly-screen texts and the stored gold. A wait of the
 * form runUntil(() -> false, ms) only lets app time pass, since its condition never holds.
 */
package com.alsania.ui.show;

import android.widget.EditText;
import android.widget.GridView;

import com.alsania.ui.SignedIn;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Room chat, an empty or repeated line, emoji, danmu (free, then paid). */
@RunWith(AppRunner.class)
public class RoomChatTest {
    private final AppHost host = new AppHost();

    @Test
    public void typedLineComesBackIntoTheListEmptyAndRepeatedAreNotSent() {
        AudioShowActivity room = InRoom.enter(host, "13800012004", 12004, 5002);
        assertTrue(host.click("聊天"));
        // Three spaces count as empty: the device refuses the line with a toast, and the last
        // check of the test confirms the room server never got it.
        InRoom.send(host, room, "   ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        InRoom.send(host, room, "大家好");
        assertTrue(host.runUntil(() -> InRoom.messages(room).contains("话痨：大家好"), 5000));
        // The room server's log keeps the message with its quotes HTML-escaped, so chat type 107
        // is matched as &quot;type&quot;:107.
        assertTrue(InRoom.roomServerGot("im12004", "&quot;type&quot;:107", "大家好"));
        // A sent line clears the input box.
        assertEquals("", ((EditText) room.findViewById(R.id.et_chat_context)).getText().toString());
        // the same line again, after the interval, is refused on the device
        host.runUntil(() -> false, 3000);
        InRoom.send(host, room, "大家好");
        assertEquals("请不要重复发言", ShadowToast.getTextOfLatestToast());
        // Exactly one copy of the line is in the chat list, so the repeat never reached it.
        assertEquals(1, InRoom.messages(room).stream().filter("话痨：大家好"::equals).count());
        assertFalse(InRoom.roomServerGot("im12004", "   "));
    }

    @Test
    public void emojiGoesIntoTheLineAndDanmuIsFreeThenPaid() {
        AudioShowActivity room = InRoom.enter(host, "13800012004", 12004, 5002);
        assertTrue(host.click("聊天"));
        SignedIn.pause(host);
        room.findViewById(R.id.iv_chat_switch).performClick();
        assertTrue(host.runUntil(() -> InRoom.find(room.findViewById(R.id.emoji_view), GridView.class) != null, 5000));
        GridView emoji = InRoom.find(room.findViewById(R.id.emoji_view), GridView.class);
        // The first emoji cell inserts its bracketed text token into the input, not a picture.
        emoji.getChildAt(0).performClick();
        assertEquals("[微笑]", ((EditText) room.findViewById(R.id.et_chat_context)).getText().toString());
        InRoom.send(host, room, ((EditText) room.findViewById(R.id.et_chat_context)).getText() + "好看");
        assertTrue(host.runUntil(() -> InRoom.messages(room).contains("话痨：[微笑]好看"), 5000));

        // danmu: the first is free, the next costs 100 of the user's 100 gold
        SignedIn.pause(host);
        room.findViewById(R.id.iv_danmu).performClick();
        // The list of flown texts is taken before the line is sent, so it catches the banner while
        // it flies.
        List<String> flown = InRoom.flyingTexts(room);
        InRoom.send(host, room, "主播好棒");
        assertTrue(host.runUntil(() -> flown.contains("话痨：主播好棒"), 8000));
        host.runUntil(() -> false, 3000);
        assertTrue(host.click("聊天"));
        InRoom.send(host, room, "再来一条");
        assertTrue(host.runUntil(() -> BackendServer.get().store.user(12004).getIntValue("gold") == 0, 5000));
        // the room takes the balance from the answer, which may come a moment after the server's change
        host.runUntil(() -> room.roomInfo2.getMoney() == 0, 5000);
        assertEquals(0, room.roomInfo2.getMoney());
    }
}
