/*
 * Sends gifts from the room's gift panel and checks the outcome in the chat, in the backend store
 * and in the room's own balance. pick waits for the room's gift list, opens the panel, then taps a
 * tab and a gift, pausing after each so the panel can update. One test sends a 20-gold gift twice,
 * the second time through the combo badge. The other tries a gift that costs more than a 5-gold
 * balance and follows the recharge prompt to the products page.
 */
package com.alsania.ui.show;

import android.widget.TextView;

import com.alsania.ui.ProductsActivity;
import com.alsania.ui.SignedIn;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Gifts from the panel with the balance, the combo, the room's top three; the recharge prompt. */
@RunWith(AppRunner.class)
public class RoomGiftTest {
    private final AppHost host = new AppHost();

    /** Opens the gift panel from the room's bottom bar and picks gift of tab. */
    static void pick(AppHost host, AudioShowActivity room, String tab, String gift) {
        // The panel is opened only after the room has its gifts by type, so the tab and gift texts
        // exist to be tapped.
        assertTrue(host.runUntil(() -> room.giftsByType != null, 5000));
        assertTrue(host.click("礼物"));
        // The click is retried inside runUntil until the tab text shows and the tap lands.
        assertTrue(host.runUntil(() -> host.click(tab), 5000));
        SignedIn.pause(host);
        assertTrue(host.runUntil(() -> host.click(gift), 5000));
        SignedIn.pause(host);
    }

    @Test
    public void giftTakesItsPriceShowsInTheRoomAndCombos() {
        AudioShowActivity room = InRoom.enter(host, "13800012001", 12001, 5006);
        pick(host, room, "豪华", "烟花");
        assertTrue(host.visibleTexts().contains("2000"));
        assertTrue(host.click("赠送"));
        assertTrue(host.runUntil(() -> InRoom.messages(room).contains("小明 送给 小雨 1个烟花"), 8000));
        // Each send takes 20 gold: the stored balance and the room's balance both drop to 1980,
        // then to 1960 after the combo send.
        assertEquals(1980, BackendServer.get().store.user(12001).getIntValue("gold"));
        assertEquals(1980, room.roomInfo2.getMoney());
        // the combo badge counts the sends; a tap on it sends again
        TextView combo = room.findViewById(R.id.tv_gift_combo_count);
        // The badge reads 1 after the first send, and tapping it sends the same gift again.
        assertEquals("1", combo.getText().toString());
        SignedIn.pause(host);
        AppHost.tap(combo);
        assertTrue(host.runUntil(() -> "2".equals(combo.getText().toString()), 5000));
        assertEquals(1960, BackendServer.get().store.user(12001).getIntValue("gold"));
        // the anchor's value and the room's top three follow
        assertTrue(host.runUntil(() -> host.visibleTexts().containsAll(List.of("主播值 40", "1. 小明 ×40")), 5000));
    }

    @Test
    public void tooSmallABalanceBringsTheRechargePrompt() {
        AudioShowActivity room = InRoom.enter(host, "13800012002", 12002, 5006);
        pick(host, room, "礼物", "玫瑰");
        assertTrue(host.click("赠送"));
        assertTrue(host.runUntil(() -> host.visibleTexts().containsAll(List.of("送礼提示", "余额不足，请先充值")), 5000));
        // The refused gift leaves the stored balance of 5 as it was and writes no line about the
        // gift into the chat.
        assertEquals(5, BackendServer.get().store.user(12002).getIntValue("gold"));
        assertTrue(InRoom.messages(room).stream().noneMatch(m -> m.contains("玫瑰")));
        SignedIn.pause(host);
        assertTrue(host.click("去充值"));
        assertTrue(host.runUntil(() -> host.current() instanceof ProductsActivity, 5000));
    }
}
