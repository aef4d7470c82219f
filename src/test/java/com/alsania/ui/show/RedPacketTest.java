/*
 * Tests red packets against the stub backend. In one test the room sends a 50-gold packet from its
 * bottom sheet and two other devices claim it. In the other, another device sends a 100-gold
 * packet and the room claims it. gold reads balances straight from the backend store, so each step
 * is checked both on screen and in the stored user rows. Every wait polls through host.runUntil
 * with a timeout, and SignedIn.pause sits between taps that open or change a dialog.
 */
package com.alsania.ui.show;

import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.alsania.ui.SignedIn;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A red packet sent from the room with an amount and copies, claimed share by share until none is left. */
@RunWith(AppRunner.class)
public class RedPacketTest {
    private final AppHost host = new AppHost();

    /**
     * Reads the balance stored for uid in the backend's user row, not the room's copy of it, so it
     * changes as soon as the server has applied a send or a claim.
     */
    private static int gold(int uid) {
        return BackendServer.get().store.user(uid).getIntValue("gold");
    }

    @Test
    public void packetIsSplitIntoItsCopiesAndClaimsEndWithNoneLeft() throws Exception {
        AudioShowActivity room = InRoom.enter(host, "13800012005", 12005, 5006);
        assertTrue(host.click("更多"));
        assertTrue(host.runUntil(() -> host.click("发红包"), 5000));
        // the rules come from the server: 10, 50 or 100 gold, in 2, 5 or 10 copies
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("红包金额将随机分给抢到的人"), 5000));
        // The packet sheet is the newest dialog, so its value row and send button are reached
        // through the dialog's own views rather than through host.click.
        Dialog sheet = ShadowDialog.getLatestDialog();
        SignedIn.pause(host);
        sheet.findViewById(R.id.rl_packet_value).performClick();
        SignedIn.pause(host);
        assertTrue(host.click("50"));
        SignedIn.pause(host);
        sheet.findViewById(R.id.button_red_packet_send_send).performClick();
        // The stored balance reaching 950 is how the test knows the 50-gold packet has gone out.
        assertTrue(host.runUntil(() -> gold(12005) == 950, 5000));

        // the room shows the packet; two other phones in the room take its two shares
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("开"), 5000));
        // The packet's id is looked up in the backend's redPackets table by its sender, and each
        // claim below passes it as gameId.
        int gameId = BackendServer.get().store.find("redPackets", "uid", 12005).getIntValue("id");
        JSONObject first = InRoom.otherDevice(12006, 200027, "roomId", "5006", "gameId", "" + gameId, "uid", "12006");
        JSONObject second = InRoom.otherDevice(12007, 200027, "roomId", "5006", "gameId", "" + gameId, "uid", "12007");
        int a = first.getJSONObject("data").getJSONArray("packets").getJSONObject(0).getIntValue("money");
        int b = second.getJSONObject("data").getJSONArray("packets").getJSONObject(0).getIntValue("money");
        // A two-copy packet is split at random, so only the sum and the lower bound are fixed: for
        // example, shares of 31 and 19 pass because each is at least 1 and they add up to 50.
        assertEquals(50, a + b);
        assertTrue(a >= 1 && b >= 1);
        // The first claimant's balance equals its share exactly, so the claim credited that amount
        // and nothing else.
        assertEquals(a, gold(12006));

        // the sender's own claim now finds none left
        SignedIn.pause(host);
        // Both copies are already taken, so the sender's own tap gets the none-left text and adds
        // no gold, and the balance stays at 950.
        assertTrue(host.click("开"));
        assertTrue(host.runUntil(() -> host.visibleTexts().containsAll(List.of("红包达人", "手慢了，红包派完了")), 5000));
        assertEquals(950, gold(12005));
    }

    @Test
    public void packetFromAnotherPhoneIsClaimedInTheRoom() throws Exception {
        AudioShowActivity room = InRoom.enter(host, "13800012009", 12009, 5006);
        int before = gold(12009);
        // 100 gold in 5 copies with at least 1 per copy means one share is at most 100 - 4 = 96,
        // which is the upper bound checked below.
        JSONObject sent = InRoom.otherDevice(12003, 20102, "roomId", "5006", "coinAmount", "100", "copies", "5", "packetType", "0");
        assertEquals("0", sent.getJSONObject("status").getString("statuscode"));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("开"), 5000));
        SignedIn.pause(host);
        assertTrue(host.click("开"));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("房管阿强的红包"), 5000));
        assertTrue(host.runUntil(() -> gold(12009) > before, 5000));
        int share = gold(12009) - before;
        assertTrue(share >= 1 && share <= 96);
        // The claimed amount also appears on screen as a plain text of its own.
        assertTrue(host.visibleTexts().contains(String.valueOf(share)));
        // copies outside the rules are refused
        JSONObject refused = InRoom.otherDevice(12003, 20102, "roomId", "5006", "coinAmount", "100", "copies", "50", "packetType", "0");
        // 50 copies is not among the 2, 5 or 10 allowed, so the send is refused with a message.
        assertEquals("红包个数不正确", refused.getJSONObject("status").getString("message"));
    }
}
