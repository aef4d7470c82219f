/*
 * Runs a PK between rooms 5401 and 5402 through RoomExtrasApi while the app sits in one of them,
 * and checks the scoreboard, the result, the MVP's punish gift and the report poster. Each test
 * keeps its PK id in pkId so close can end and close that PK, leaving none running for the next
 * test. Gifts from the other side are sent with OtherViewer.
 */
package com.alsania.ui.show;

import android.app.Dialog;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alsania.view.webview.SJX5WebView;
import com.mifeng.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.RoomExtrasApi;
import stubs.backend.Store;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A PK between two rooms: the board with both scores as gifts are sent, the result, the poster, the punish gift. */
@RunWith(AppRunner.class)
public class PkTest {
    private final AppHost host = new AppHost();
    private final Store store = BackendServer.get().store;
    /**
     * Set by startPk in each test and read by close.
     */
    private int pkId;

    @After
    public void close() {
        // The PK is ended and then closed, even when the test already ended it.
        RoomExtrasApi.endPk(pkId);
        RoomExtrasApi.closePk(pkId);
        host.closeAll();
    }

    private boolean shown(String text) {
        return RoomScreen.texts(host).contains(text);
    }

    /** Taps the pulsing one-key gift of the PK. */
    private void tapOneKeyGift(AudioShowActivity room) {
        // The one-key gift appears only once the PK is on, so the test waits up to eight seconds
        // before tapping its background.
        assertTrue(host.runUntil(() -> room.findViewById(R.id.rl_show_onekey_gift).getVisibility() == View.VISIBLE, 8000));
        room.findViewById(R.id.iv_onekey_send_gift_bg).performClick();
    }

    @Test
    public void boardFollowsBothRoomsGiftsAndTheWinnersMvpPunishes() throws Exception {
        AudioShowActivity room = InRoom.enter(host, "13800014006", 11406, 5401);
        assertTrue(host.runUntil(() -> room.roomInfo2 != null, 10000));
        pkId = RoomExtrasApi.startPk(5401, 5402, 120);
        // Both teams start at 0.
        assertTrue(host.runUntil(() -> shown("PK 第1轮") && shown("红队主播  0") && shown("蓝队主播  0"), 8000));

        // this room's viewer sends the offered gift (10 roses); a viewer of the other room sends 5
        tapOneKeyGift(room);
        // Ten roses at 10 points each show as 100 for the red team, and the viewer's gold ends at
        // 2900.
        assertTrue(host.runUntil(() -> shown("红队主播  100"), 8000));
        assertTrue(host.runUntil(() -> shown("主播值 100"), 8000));
        assertEquals(2900, store.user(11406).getIntValue("gold"));
        // A viewer of room 5402 sends 5 of gift 1, giving the blue team 50.
        new OtherViewer(11407).post("v2/yrooms/5402/sendGift", "giftId", 1, "giftNum", 5, "flag", 1);
        assertTrue(host.runUntil(() -> shown("蓝队主播  50"), 8000));

        // the end: this room won, the PK report poster opens, and the MVP (this viewer) picks the punish gift
        RoomExtrasApi.endPk(pkId);
        // Waits for the win text and the MVP dialog together, since the dialog is clicked next.
        assertTrue(host.runUntil(() -> shown("胜利") && dialogWith(R.id.tv_pk_mvp_ar_use) != null, 8000));
        dialogWith(R.id.tv_pk_mvp_ar_use).findViewById(R.id.tv_pk_mvp_ar_use).performClick();
        assertTrue(host.runUntil(() -> store.find("pkPunishments", "pkId", pkId) != null, 5000));
        JSONObject punishment = store.find("pkPunishments", "pkId", pkId);
        assertEquals(11406, punishment.getIntValue("uid"));
        assertEquals(1, punishment.getIntValue("giftId"));
        assertTrue(host.runUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(PkTest::isPkReport), 5000));
    }

    /**
     * Returns the first showing dialog that holds the view, or null if none does, so callers can
     * poll.
     */
    private static Dialog dialogWith(int viewId) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(viewId) != null)
                .findFirst().orElse(null);
    }

    /** A showing room poster whose web view was told to load the PK report. */
    private static boolean isPkReport(Dialog d) {
        View web = d.findViewById(R.id.wv_show_poster_show);
        if (!d.isShowing() || !(web instanceof SJX5WebView)) {
            return false;
        }
        try {
            // The web view's url field is read by reflection and must keep that name in
            // SJX5WebView.
            java.lang.reflect.Field url = SJX5WebView.class.getDeclaredField("url");
            url.setAccessible(true);
            // String.valueOf turns a null url into "null", which does not match.
            return String.valueOf(url.get(web)).contains("/web/pkreport/" );
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aOneKeyGiftAboveTheBalanceLeadsToRecharge() {
        AudioShowActivity room = InRoom.enter(host, "13800014002", 11402, 5402);
        assertTrue(host.runUntil(() -> room.roomInfo2 != null, 10000));
        // This viewer is in room 5402, the blue side.
        pkId = RoomExtrasApi.startPk(5401, 5402, 120);
        tapOneKeyGift(room);
        assertTrue(host.runUntil(() -> shown("您的蜜钻不足，立即获取蜜钻？"), 8000));
        // Refused: the gold stays at 20 and the blue score stays 0.
        assertEquals(20, store.user(11402).getIntValue("gold"));
        assertTrue(shown("蓝队主播  0"));
    }
}
