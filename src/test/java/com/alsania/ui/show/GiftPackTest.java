/*
 * Opens the gift pack screen three ways: from the "我的" tab, directly with a room id and anchor
 * uid, and from a room's more panel. The first two tests check the received, sent and bag lists
 * against what the backend returns. The last test checks only that the room passes its anchor's
 * uid in the intent.
 */
package com.alsania.ui.show;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.ui.SignedIn;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The gift pack of a room and the own gift log (received and sent). */
@RunWith(AppRunner.class)
public class GiftPackTest {
    private final AppHost host = new AppHost();

    @Test
    public void ownGiftLogShowsGiftsReceivedAndSent() {
        SignedIn.startApp(host, "13800009006");
        assertTrue(host.click("我的"));
        // The click is retried until the entry has appeared.
        assertTrue(host.runUntil(() -> host.click("礼包"), 10000));
        assertTrue(host.runUntil(() -> host.current() instanceof GiftPackActivity
                && host.visibleTexts().contains("买买 送出") && host.visibleTexts().contains("棒棒糖 x2"), 10000));
        // Switches to the sent list, where entries read "送给 <nickname>" and name the gift with its
        // count.
        assertTrue(host.click("送礼"));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("送给 甜甜") && host.visibleTexts().contains("玫瑰 x9"), 10000));
    }

    @Test
    public void roomGiftPackShowsTheBagAndTheAnchorsGifts() {
        SignedIn.as("13800009006");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftPackActivity.class)
                .putExtra("roomid", 90401).putExtra("anchor_uid", 10904);
        host.start(GiftPackActivity.class, intent);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("礼物控 送出"), 10000));
        assertTrue(host.click("礼物包"));
        // Name and count are separate texts in the bag list, so each one is checked on its own.
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("玫瑰") && host.visibleTexts().contains("x5"), 10000));
    }

    @Test
    public void roomMorePanelOpensTheGiftPack() {
        InRoom.enter(host, "13800012005", 12005, 5006);
        assertTrue(RoomScreen.tap(host, "更多"));
        // 礼单 is the row's last entry: scrolled to, as a user swipes
        RecyclerView row = ShadowDialog.getLatestDialog().findViewById(R.id.play_recycler);
        // Scrolls the row to its last position so the "礼单" item is bound and can be tapped.
        row.scrollToPosition(row.getAdapter().getItemCount() - 1);
        assertTrue(RoomScreen.tap(host, "礼单"));
        assertTrue(host.runUntil(() -> host.current() instanceof GiftPackActivity, 5000));
        // Expects 10002, not the entering user's 12005, so the extra carries the room's anchor
        // rather than the viewer. The default 0 would mean the extra is missing.
        assertEquals(10002, host.current().getIntent().getIntExtra("anchor_uid", 0));
    }
}
