/*
 * Tests what managers and the anchor can do in room 5006. The first test puts a RoomPeer viewer in
 * the room while the app, signed in as manager 12003, mutes and reports that viewer from the
 * profile popup; then the viewer tries to talk. The second test signs in as a viewer, who is muted
 * and then kicked through backend call 20121 made from another device. The third signs in as the
 * anchor and edits the room's notice and greeting through the settings page. Every check polls
 * with runUntil and a timeout, and RoomScreen.tap is used where the text may sit in a dialog over
 * the room.
 */
package com.alsania.ui.show;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.alsania.ui.EditActivity;
import com.alsania.ui.HomeActivity;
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

/** A manager mutes a viewer from the profile popup; a muted viewer's line is refused; a kick; the anchor's notice and greeting. */
@RunWith(AppRunner.class)
public class RoomManageTest {
    private final AppHost host = new AppHost();

    @Test
    public void managerMutesAViewerWhoseNextLineIsRefused() throws Exception {
        // The viewer enters before the app does, which makes it the first face in the audience row
        // and makes the count read 2.
        RoomPeer viewer = new RoomPeer(12008, 5006);
        try {
            AudioShowActivity room = InRoom.enter(host, "13800012003", 12003, 5006);
            assertTrue(host.runUntil(() -> host.visibleTexts().contains("2人"), 5000));
            // the viewer came in first: the first face of the audience; a tap opens the profile popup
            AppHost.tap(((LinearLayout) room.findViewById(R.id.ll_yj_audiences)).getChildAt(0));
            assertTrue(host.runUntil(() -> host.visibleTexts().containsAll(List.of("捣蛋鬼", "就爱刷屏")), 5000));
            SignedIn.pause(host);
            assertTrue(host.click("举报"));
            SignedIn.pause(host);
            // The first tap on the mute action shows how many mutes are left today, and a second
            // tap confirms it.
            assertTrue(host.click("禁言"));
            assertTrue(host.runUntil(() -> host.visibleTexts().contains("今日剩余禁言次数：10"), 5000));
            SignedIn.pause(host);
            assertTrue(host.click("禁言"));
            assertTrue(host.runUntil(() -> InRoom.messages(room).contains("捣蛋鬼 被禁言了"), 5000));
            // The viewer's own connection got a room message of type 203 naming its uid.
            assertTrue(viewer.heard(203, 12008));
            // a report of the viewer lists the reasons; the one picked is sent
            RoomScreen.closePanels(host);
            AppHost.tap(((LinearLayout) room.findViewById(R.id.ll_yj_audiences)).getChildAt(0));
            // The report action is tapped twice, once in the popup and once in the window it
            // opens. Then a reason is picked, and that reason is looked for as the note of a row
            // in the backend's reports table.
            assertTrue(RoomScreen.tap(host, "举报"));
            assertTrue(RoomScreen.tap(host, "举报"));
            assertTrue(RoomScreen.tap(host, "广告骚扰"));
            assertTrue(host.runUntil(() -> BackendServer.get().store.table("reports").stream()
                    .anyMatch(r -> "广告骚扰".equals(((JSONObject) r).getString("note"))), 5000));

            // The room server relays a chat line back to its sender too, so the viewer not hearing
            // its own line after a one-second wait means the server dropped it.
            viewer.say("刷屏啦");
            viewer.say("再刷一次");
            host.runUntil(() -> false, 1000);
            assertFalse(viewer.heardLine("刷屏啦"));
            assertTrue(InRoom.messages(room).stream().noneMatch(m -> m.contains("刷屏")));
        } finally {
            viewer.close();
        }
    }

    @Test
    public void mutedViewerIsToldAndAKickSendsThemOut() throws Exception {
        AudioShowActivity room = InRoom.enter(host, "13800012010", 12010, 5006);
        // a viewer has no power over a manager
        JSONObject refused = InRoom.otherDevice(12010, 20121, "uid", "12010", "fuid", "12003", "type", "1", "roomId", "5006");
        assertEquals("你的权限不够", refused.getJSONObject("status").getString("message"));
        // the room's manager mutes this viewer from another phone
        InRoom.otherDevice(12003, 20121, "uid", "12003", "fuid", "12010", "type", "1", "roomId", "5006");
        // The mute reaches the app through its room info. Only after that is the line refused on
        // the device with a toast, and one second later the room server's log still lacks it.
        assertTrue(host.runUntil(() -> room.roomInfo2.getSilent() == 1, 5000));
        assertTrue(host.click("聊天"));
        InRoom.send(host, room, "还能说话吗");
        assertEquals("您已被禁言", ShadowToast.getTextOfLatestToast());
        host.runUntil(() -> false, 1000);
        assertFalse(InRoom.roomServerGot("im12010", "还能说话吗"));

        // then kicks them: the room closes, and coming back is refused for a while
        InRoom.otherDevice(12003, 20121, "uid", "12003", "fuid", "12010", "type", "2", "roomId", "5006");
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 5000));
        // Coming straight back into the same room after the kick is refused with a message.
        AudioShowLauncher.enterRoomWithAvatar(host.current(), 5006, "");
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("您已被踢出房间，请稍后再来"), 8000));
    }

    @Test
    public void anchorEditsTheNoticeAndGreetingFromTheMorePanel() {
        AudioShowActivity room = InRoom.enter(host, "13800000002", 10002, 5006);
        // The room info and the box items must be loaded before the More panel offers its settings
        // entry.
        assertTrue(host.runUntil(() -> room.roomInfo2 != null && !room.boxItems.isEmpty(), 10000));
        assertTrue(RoomScreen.tap(host, "更多"));
        assertTrue(RoomScreen.tap(host, "房间设置"));
        assertTrue(host.runUntil(() -> host.current() instanceof ShowSettingActivity && host.visibleTexts().contains("每晚八点开播"), 5000));
        ShowSettingActivity page = (ShowSettingActivity) host.current();
        // The right nav button is tapped once before any row is opened, and again after both
        // edits, after which the backend store is polled for the new values.
        SignedIn.tap(page, R.id.btn_nav_right);
        // a one-character notice is refused and the editor stays
        SignedIn.tap(page, R.id.layout1);
        assertTrue(host.runUntil(() -> host.current() instanceof EditActivity, 5000));
        ((EditText) host.current().findViewById(R.id.et_edit_contxt)).setText("好");
        SignedIn.tap(host.current(), R.id.btn_nav_right);
        // The notice must be 5 to 30 characters long, so one character is refused and the editor
        // stays open; the six characters of 今晚九点唱歌 are accepted later.
        assertEquals("公告长度需为5-30个字", ShadowToast.getTextOfLatestToast());
        // The left nav button leaves the editor without saving and returns to the settings page.
        SignedIn.tap(host.current(), R.id.btn_nav_left);
        assertTrue(host.runUntil(() -> host.current() == page, 5000));
        edit(page, R.id.layout1, "今晚九点唱歌");
        edit(page, R.id.layout2, "欢迎来听歌的朋友");
        SignedIn.tap(page, R.id.btn_nav_right);
        // The room's row is found by roomid in the rooms table and polled until both fields hold
        // the new text.
        JSONObject stored = BackendServer.get().store.find("rooms", "roomid", 5006);
        assertTrue(host.runUntil(() -> "今晚九点唱歌".equals(stored.getString("notice")) && "欢迎来听歌的朋友".equals(stored.getString("greeting")), 5000));
        SignedIn.tap(page, R.id.btn_nav_left);
        // the room keeps the new values: its settings entry opens with them
        assertTrue(host.runUntil(() -> host.current() == room, 5000));
        assertTrue(RoomScreen.tap(host, "更多"));
        assertTrue(RoomScreen.tap(host, "房间设置"));
        assertTrue(host.runUntil(() -> host.current() instanceof ShowSettingActivity
                && host.visibleTexts().containsAll(List.of("今晚九点唱歌", "欢迎来听歌的朋友")), 5000));
    }

    /** Opens the editor of a settings row, types the new value and saves it. */
    private void edit(ShowSettingActivity page, int row, String value) {
        // Each save must bring the settings page back; a value the editor refuses keeps it open,
        // and the final wait fails.
        SignedIn.tap(page, row);
        assertTrue(host.runUntil(() -> host.current() instanceof EditActivity, 5000));
        ((EditText) host.current().findViewById(R.id.et_edit_contxt)).setText(value);
        SignedIn.tap(host.current(), R.id.btn_nav_right);
        assertTrue(host.runUntil(() -> host.current() == page, 5000));
    }
}
