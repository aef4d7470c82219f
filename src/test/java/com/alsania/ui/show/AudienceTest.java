/*
 * Enters a room while a second connection, RoomPeer, is already in it. It then checks the audience
 * count and list, the managers' tab, and that closing the peer lowers the room's count from "2人"
 * to "1人". The finally block closes the peer again so it is released even when an assertion fails.
 */
package com.alsania.ui.show;

import com.alsania.ui.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertTrue;

/** The audience list shows who is in the room, and the room's managers; an anchor's rooms. */
@RunWith(AppRunner.class)
public class AudienceTest {
    private final AppHost host = new AppHost();

    @Test
    public void audienceListShowsWhoIsInTheRoom() throws Exception {
        RoomPeer peer = new RoomPeer(12011, 5006);
        try {
            AudioShowActivity room = InRoom.enter(host, "13800012001", 12001, 5006);
            // "2人" counts this user plus the peer.
            assertTrue(host.runUntil(() -> host.visibleTexts().contains("2人"), 5000));
            assertTrue(host.click("2人"));
            assertTrue(host.runUntil(() -> host.visibleTexts().containsAll(List.of("观众(2)", "小雨", "热心观众", "小明")), 5000));
            // the managers' tab
            SignedIn.pause(host);
            assertTrue(host.click("房管(1)"));
            assertTrue(host.runUntil(() -> host.visibleTexts().contains("房管阿强"), 5000));
            // the peer leaves: the room's count follows
            peer.close();
            room.runOnUiThread(() -> { });
            // The count view is looked up again on every poll and checked for null before its text
            // is read.
            assertTrue(host.runUntil(() -> room.findViewById(com.mifeng.ui.R.id.tv_yj_audience_count) != null
                    && "1人".equals(((android.widget.TextView) room.findViewById(com.mifeng.ui.R.id.tv_yj_audience_count)).getText().toString()), 5000));
        } finally {
            peer.close();
        }
    }
}
