/*
 * Tests that requesting a song in an audio room charges the requester and queues the song for the
 * anchor. The user enters room 5006, opens the song dialog from the "更多" menu, picks the first
 * listed song and confirms a 100-gold prompt. The charge is checked against the user's gold in
 * BackendServer's store, and the request is checked in the room's messages, in the anchor's song
 * list fetched from another device, and in the dialog's queued tab. A second request is then
 * refused with a toast, and no more gold is taken.
 */
package com.alsania.ui.show;

import android.app.Dialog;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.alsania.ui.SignedIn;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A song of the anchor's list requested for its price appears in the anchor's list; one at a time. */
@RunWith(AppRunner.class)
public class SongTest {
    private final AppHost host = new AppHost();

    /**
     * Reads the balance from BackendServer's store rather than the screen, so the charge is
     * checked where the app's request lands.
     */
    private static int gold(int uid) {
        return BackendServer.get().store.user(uid).getIntValue("gold");
    }

    @Test
    public void requestedSongIsPaidAndShowsInTheAnchorsList() throws Exception {
        AudioShowActivity room = InRoom.enter(host, "13800012009", 12009, 5006);
        // Taken before any request, so later checks can compare with before - 100; with 500 gold
        // they expect 400.
        int before = gold(12009);
        assertTrue(host.click("更多"));
        // The click is retried until it succeeds, since the menu entry may not be shown yet;
        // runUntil fails the assertion after 5000 ms.
        assertTrue(host.runUntil(() -> host.click("点歌"), 5000));
        assertTrue(host.runUntil(() -> host.visibleTexts().containsAll(List.of("小幸运", "晴天")), 5000));
        // Kept so its "已点" tab can be opened after the confirm prompt and the request have gone
        // through.
        Dialog songs = ShadowDialog.getLatestDialog();
        SignedIn.pause(host);
        ((ListView) songs.findViewById(R.id.lv_clicksong)).getChildAt(0).findViewById(R.id.bt_clicksong).performClick();
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("点歌需要花费100金币，确定点歌吗？"), 5000));
        assertTrue(host.click("确定"));
        assertTrue(host.runUntil(() -> gold(12009) == before - 100, 5000));
        // The room message names the requester by nickname, the same one the anchor's list reports
        // below.
        assertTrue(host.runUntil(() -> InRoom.messages(room).contains("麦霸 点了一首《小幸运》"), 5000));

        // the anchor's phone lists it; so does the dialog's "已点" tab
        JSONObject list = InRoom.otherDevice(10002, 30001, "roomid", "5006", "startindex", "0", "recordnum", "20");
        // The list is read from start index 0, so the song just requested must come first.
        JSONObject first = list.getJSONObject("data").getJSONArray("pointSongs").getJSONObject(0);
        assertEquals("小幸运", first.getString("songName"));
        assertEquals("麦霸", first.getString("nickname"));
        SignedIn.pause(host);
        songs.findViewById(R.id.tv_select_song).performClick();
        assertTrue(host.runUntil(() -> InRoom.texts(songs.getWindow().getDecorView()).containsAll(List.of("小幸运", "麦霸", "排队中")), 5000));

        // while it waits, another request is turned down
        songs.dismiss();
        SignedIn.pause(host);
        assertTrue(host.click("更多"));
        assertTrue(host.runUntil(() -> host.click("点歌"), 5000));
        // The first song is still queued, so opening the song entry again gives this toast instead
        // of the dialog.
        assertTrue(host.runUntil(() -> "你已点过歌了，请稍后再点".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A plain check, not a wait: the refused request must leave the balance at before - 100,
        // not take a second 100.
        assertEquals(before - 100, gold(12009));
    }
}
