/*
 * Watches the views added to a room's fly-screen container while another user, OtherViewer, posts
 * to the backend, and checks which banner views appear and with what text. The first test covers a
 * fly-screen message in the same room, and a big gift sent in another room that also fills the
 * room's notice line. The second turns the fly-screen switch off in the more panel and expects
 * nothing to be added. The third stores the poster switch as off before entering, switches it on
 * and follows the poster banner to its web page.
 */
package com.alsania.ui.show;

import android.view.View;
import android.widget.TextView;

import com.alsania.show.view.SingleBgFlyScreenEffectView;
import com.alsania.show.view.SuperFlyScreenEffectView;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.utils.AppPreferences;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Fly-screen banners and the room's notices, sent by other users in this room and in another. */
@RunWith(AppRunner.class)
public class FlyScreenTest {
    private final AppHost host = new AppHost();

    /** Whether a banner of cls with text was put on the room's fly-screen layers. */
    private static boolean banner(List<View> added, Class<?> cls, String text) {
        // True if any added view is an instance of cls and its text, as RoomScreen.textOf reads
        // it, contains the given text. A partial match is enough.
        return added.stream().anyMatch(v -> cls.isInstance(v) && RoomScreen.textOf(v).contains(text));
    }

    @Test
    public void flyScreenInThisRoomAndBigGiftInAnotherShowAsBanners() throws Exception {
        AudioShowActivity room = InRoom.enter(host, "13800014005", 11405, 5402);
        // The room info must be loaded before the container is read.
        assertTrue(host.runUntil(() -> room.roomInfo2 != null, 10000));
        // Read again after the posts below, so this list collects views added after this call.
        List<View> added = RoomScreen.added(room.findViewById(R.id.fl_flying_screen_view_container));
        OtherViewer other = new OtherViewer(11403);

        // Status code "0" means the backend accepted the post.
        assertEquals("0", other.post("v2/yrooms/5402/flyscreen", "text", "大家晚上好").getJSONObject("status").getString("statuscode"));
        assertTrue(host.runUntil(() -> banner(added, SingleBgFlyScreenEffectView.class, "小西：大家晚上好"), 8000));

        // a gift worth a site-wide notice, in the other room: confirmed once, then announced everywhere
        assertEquals("-165001", other.post("v2/yrooms/5401/sendGift", "giftId", 3, "giftNum", 1, "flag", 1).getJSONObject("status").getString("statuscode"));
        assertEquals("0", other.post("v2/yrooms/5401/sendGift", "giftId", 3, "giftNum", 1, "flag", 2).getJSONObject("status").getString("statuscode"));
        // A site-wide gift uses SuperFlyScreenEffectView, a different class from the in-room
        // SingleBgFlyScreenEffectView.
        assertTrue(host.runUntil(() -> banner(added, SuperFlyScreenEffectView.class, "小西 送出 1个跑车，全站沸腾！"), 8000));
        TextView notice = room.findViewById(R.id.tv_yj_big_message);
        // The room's notice line names the sender, the other room's anchor and the gift.
        assertEquals("小西 在 红队主播 的直播间送出 1个跑车", String.valueOf(notice.getText()));
    }

    @Test
    public void noBannerWhileTheFlyScreenSwitchIsOff() throws Exception {
        AudioShowActivity room = InRoom.enter(host, "13800014008", 11408, 5402);
        assertTrue(host.runUntil(() -> room.roomInfo2 != null, 10000));
        List<View> added = RoomScreen.added(room.findViewById(R.id.fl_flying_screen_view_container));
        assertTrue(RoomScreen.tap(host, "更多"));
        // Tapping the label that reads "开" switches the option, and "确定" applies it.
        assertTrue(RoomScreen.tap(host, "飞屏：开"));
        assertTrue(RoomScreen.tap(host, "确定"));

        new OtherViewer(11407).post("v2/yrooms/5402/flyscreen", "text", "看不到我");
        // The condition is never true, so this only runs the host for the full 3 seconds to give a
        // banner time to arrive.
        host.runUntil(() -> false, 3000);
        // No view may have been added in that time.
        assertTrue(added.isEmpty());
    }

    @Test
    public void posterSwitchShowsTheRoomsStoredStateAndOneTapBringsTheBannerThatOpensItsPage() {
        // this user switched the room's posters off on an earlier visit
        AppPreferences.getRoomPosterState(RuntimeEnvironment.getApplication(), 5402);
        // Stores state 0 for room 5402, so the panel opens showing "活动海报：关".
        AppPreferences.saveRoomPosterState(RuntimeEnvironment.getApplication(), 5402, 0);
        AudioShowActivity room = InRoom.enter(host, "13800014005", 11405, 5402);
        // Waits for the room's boxItems as well as its info before the banner view is read.
        assertTrue(host.runUntil(() -> room.roomInfo2 != null && !room.boxItems.isEmpty(), 10000));
        View banner = room.findViewById(R.id.iv_yj_banner);
        assertTrue(RoomScreen.tap(host, "更多"));
        assertTrue(RoomScreen.tap(host, "活动海报：关"));
        assertTrue(RoomScreen.tap(host, "确定"));
        // After confirming, the banner must be visible and the panel label must read "开".
        assertTrue(host.runUntil(() -> banner.isShown() && RoomScreen.texts(host).contains("活动海报：开"), 10000));
        // The panels are closed first, then the banner is clicked.
        RoomScreen.closePanels(host);
        banner.performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof HtmlDisplayActivity, 5000));
        // The opened page's "url" extra must point at poster 1.
        assertTrue(host.current().getIntent().getStringExtra("url").endsWith("/web/roomposter/1"));
    }
}
