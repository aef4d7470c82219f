package com.alsania.ui.show;

import android.view.KeyEvent;
import android.view.View;

import com.alsania.show.fragment.JinshanPlayerFragment;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.SignedIn;
import com.alsania.view.VerticalViewPager;
import com.blankj.utilcode.util.ThreadUtils;
import com.media.zego.ZegoEngine;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Set;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.host.AppRunner;
import stubs.xmpp.XmppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Entering a room from the hall, watching it (room server, stream, audience), leaving it. */
@RunWith(AppRunner.class)
public class RoomTest {
    private final AppHost host = new AppHost();

    @Test
    public void tapInHallEntersRoomWatchesStreamAndBackLeaves() {
        // the library's timer thread (made once) lives as long as the process
        ThreadUtils.getMainHandler();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AudioShowActivity room = InRoom.enterFromHall(host, "13800012001", "阿凯");
        // entered on the room server, then kept alive
        assertTrue(host.runUntil(() -> InRoom.roomServerGot("im12001", "&quot;type&quot;:109", "&quot;roomid&quot;:5002"), 15000));
        assertTrue(InRoom.roomServerGot("im12001", "&quot;type&quot;:104"));
        // the anchor, the viewer in the audience, and the stream playing (no loading overlay)
        assertTrue(host.runUntil(() -> host.visibleTexts().containsAll(List.of("阿凯", "1人")), 5000));
        assertTrue(host.runUntil(() -> !host.visibleTexts().contains("正在加载中…"), 5000));
        // following the anchor (not followed yet: 关注 shows) keeps the room running and takes the 关注 button away
        assertEquals(View.VISIBLE, room.findViewById(R.id.tv_yj_follow).getVisibility());
        room.findViewById(R.id.tv_yj_follow).performClick();
        assertTrue(host.runUntil(() -> room.findViewById(R.id.tv_yj_follow).getVisibility() == View.GONE, 5000));
        // the anchor's name opens the anchor's rooms: a replay plays with the replay bar and 回到直播
        room.findViewById(R.id.tv_yj_anchor_name).performClick();
        assertTrue(host.runUntil(() -> RoomScreen.texts(host).containsAll(List.of("房间管理", "直播", "回放")), 5000));
        assertTrue(RoomScreen.tap(host, "周末爬山回放"));
        JinshanPlayerFragment player = (JinshanPlayerFragment) room.getSupportFragmentManager().findFragmentByTag("jinshan");
        assertTrue(host.runUntil(() -> room.findViewById(R.id.player_panel).isShown() && host.visibleTexts().contains("回到直播")
                && "rtmp://127.0.0.1/vod/replay801".equals(player.mediaUrl), 15000));
        assertTrue(BackendServer.get().log().stream().anyMatch(l -> l.contains("/task/20001") && l.contains("replay_id=801")));
        // the play button plays the replay's address, a second tap pauses it
        room.findViewById(R.id.player_start).performClick();
        assertTrue(host.runUntil(() -> playing().equals(List.of("rtmp://127.0.0.1/vod/replay801")), 5000));
        room.findViewById(R.id.player_start).performClick();
        assertTrue(host.runUntil(() -> playing().isEmpty(), 5000));
        room.findViewById(R.id.player_start).performClick();
        assertTrue(host.runUntil(() -> playing().equals(List.of("rtmp://127.0.0.1/vod/replay801")), 5000));
        // the next replay, entered while one plays, plays its own address at the first tap
        room.findViewById(R.id.tv_yj_anchor_name).performClick();
        assertTrue(RoomScreen.tap(host, "夜爬回放"));
        assertTrue(host.runUntil(() -> "rtmp://127.0.0.1/vod/replay802".equals(player.mediaUrl), 15000));
        room.findViewById(R.id.player_start).performClick();
        assertTrue(host.runUntil(() -> playing().equals(List.of("rtmp://127.0.0.1/vod/replay802")), 5000));
        // 回到直播 enters the room's live show
        assertTrue(host.click("回到直播"));
        assertTrue(host.runUntil(() -> room.getReplayId() == 0 && !room.findViewById(R.id.player_panel).isShown()
                && !host.visibleTexts().contains("回到直播") && playing().equals(List.of("rtmp://127.0.0.1/live/room5002")), 15000));
        // music mode shows the disc until it is left
        assertTrue(RoomScreen.tap(host, "音乐模式"));
        assertTrue(RoomScreen.tap(host, "退出音乐模式"));
        assertTrue(host.runUntil(() -> !host.visibleTexts().contains("退出音乐模式"), 5000));

        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 5000));
        assertTrue(host.runUntil(() -> !XmppServer.get().rooms.usersIn(5002).contains(12001), 5000));
        // the room's timers and fly-screen threads end with it
        assertTrue(host.runUntil(() -> room.isDestroyed() && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && (t.getName().startsWith("Timer-") || t.getName().equals("FlyingScreenThread"))), 5000));
    }

    /** The addresses the stream stand-in plays now. */
    private static List<String> playing() {
        return ZegoEngine.getInstance().getLiveRoom().playingAddresses();
    }

    @Test
    public void swipeUpEntersTheNextLiveRoom() throws Exception {
        InRoom.otherDevice(12003, 20006, "roomid", "5002", "fuid", "10502", "giftid", "11", "giftcount", "1");
        AudioShowActivity room = InRoom.enterFromHall(host, "13800012001", "阿凯");
        assertTrue(host.runUntil(() -> InRoom.roomServerGot("im12001", "&quot;type&quot;:109", "&quot;roomid&quot;:5002"), 15000));
        RoomPeer peer = new RoomPeer(12011, 5002);
        peer.say("阿凯唱得好");
        peer.close();
        assertTrue(host.runUntil(() -> InRoom.messages(room).contains("热心观众：阿凯唱得好") && host.visibleTexts().contains("1. 房管阿强 ×20"), 5000));
        VerticalViewPager pager = room.findViewById(R.id.vertical_view_pager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        // the same screen takes the next live room (5001, by audience after 5002) and its room server
        assertTrue(host.runUntil(() -> InRoom.roomServerGot("im12001", "&quot;type&quot;:104", "&quot;roomid&quot;:5001"), 15000));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("糖糖"), 5000));
        assertSame(room, host.current());
        assertEquals(5001, room.getRoomId());
        // only the new room's chat and top three, its stream playing
        assertTrue(InRoom.messages(room).stream().noneMatch(m -> m.contains("阿凯唱得好")));
        assertTrue(!host.visibleTexts().contains("1. 房管阿强 ×20"));
        assertTrue(host.runUntil(() -> !host.visibleTexts().contains("正在加载中…"), 5000));
        assertTrue(host.runUntil(() -> !XmppServer.get().rooms.usersIn(5002).contains(12001), 5000));
    }

    @Test
    public void vipRoomRefusesWithThePayDialogAndLeaveCloses() {
        HomeActivity home = SignedIn.startApp(host, "13800012001");
        AudioShowLauncher.enterRoomWithAvatar(home, 5005, "");
        assertTrue(host.runUntil(() -> host.visibleTexts().containsAll(List.of("该房间为VIP专属房间，开通VIP后才能进入", "离开", "开通VIP")), 10000));
        assertTrue(XmppServer.get().rooms.usersIn(5005).isEmpty());
        host.click("离开");
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 5000));
    }
}
