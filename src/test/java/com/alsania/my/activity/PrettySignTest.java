/*
 * Opens the pretty-number screen for user 10706 and checks use, stop and renew against the backend
 * store. Using 888888 sets its useState to 1 and shows "停用", and stopping removes that label.
 * Renewing row 0 costs 500 gold, while renewing row 1 must show the recharge prompt and leave the
 * gold unchanged. open() returns only once both 888888 and 666666 are listed.
 */
package com.alsania.my.activity;

import android.app.Dialog;
import android.content.Intent;

import com.alsania.ui.SignedIn;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.backend.Store;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pretty numbers: use, stop using, renew. */
@RunWith(AppRunner.class)
public class PrettySignTest {
    private final AppHost host = new AppHost();
    private final Store store = BackendServer.get().store;

    private void open() {
        SignedIn.as("13800007006");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrettySignActivity.class).putExtra("current_user_id", 10706);
        host.start(PrettySignActivity.class, intent);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("888888") && host.visibleTexts().contains("666666"), 5000));
    }

    /** Taps "续费" on the row of the number, then the dialog's confirm button. */
    private void renew(int row) {
        // Even rows use the first renew button id and odd rows the second: row 0 hits cancleuser1
        // and row 1 hits cancleuser2.
        int id = row % 2 == 0 ? R.id.user_card_motoring_cancleuser1 : R.id.user_card_motoring_cancleuser2;
        SignedIn.pause(host);
        host.current().findViewById(id).performClick();
        SignedIn.pause(host);
        // The renew tap opens a confirm dialog, taken here as the latest dialog shown.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_artel_positive).performClick();
    }

    @Test
    public void aNumberIsUsedStoppedAndRenewed() {
        open();
        // Gold is read before the actions so the cost is checked as a difference: with 2000
        // before, 1500 is expected after.
        int gold = store.user(10706).getIntValue("gold");
        SignedIn.pause(host);
        assertTrue(host.click("使用"));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("停用"), 5000));
        // useState 1 in the store record marks the number as in use.
        assertEquals(1, store.find("prettyNumbers", "prettyNo", "888888").getIntValue("useState"));
        SignedIn.pause(host);
        assertTrue(host.click("停用"));
        assertTrue(host.runUntil(() -> !host.visibleTexts().contains("停用"), 5000));
        renew(0);
        assertTrue(host.runUntil(() -> "续费成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(gold - 500, store.user(10706).getIntValue("gold"));
    }

    @Test
    public void renewingWithTooLittleGoldOffersRecharge() {
        open();
        int gold = store.user(10706).getIntValue("gold");
        renew(1);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("余额不足，请先充值"), 5000));
        // Unchanged gold shows that the refused renewal charged nothing.
        assertEquals(gold, store.user(10706).getIntValue("gold"));
    }
}
