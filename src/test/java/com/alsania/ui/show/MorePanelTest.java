package com.alsania.ui.show;

import com.alibaba.fastjson.JSONObject;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.show.utils.download.cache.FileCache;
import com.alsania.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.Store;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The room's more panel: its switches, the pretty-number, clothes and ticket shops, and the chest games. */
@RunWith(AppRunner.class)
public class MorePanelTest {
    private final AppHost host = new AppHost();
    private final Store store = BackendServer.get().store;

    private int gold(int uid) {
        return store.user(uid).getIntValue("gold");
    }

    /** Enters the room and waits until the room's own data is in. */
    private AudioShowActivity enter(String mobile, int uid) {
        AudioShowActivity room = InRoom.enter(host, mobile, uid, 5401);
        assertTrue(host.runUntil(() -> room.roomInfo2 != null && !room.boxItems.isEmpty(), 10000));
        return room;
    }

    /** Taps text in the topmost panel showing it, waiting for it, then lets the fast-tap guard pass. */
    private void tap(String text) {
        assertTrue("no " + text + " in " + RoomScreen.texts(host), RoomScreen.tap(host, text));
    }

    private boolean shown(String... texts) {
        return RoomScreen.texts(host).containsAll(List.of(texts));
    }

    @Test
    public void switchesAndShopsChangeWhatTheServerStores() {
        AudioShowActivity room = enter("13800014001", 11401);
        tap("更多");
        assertTrue(RoomScreen.texts(host).toString(), host.runUntil(() -> shown("玩法", "设置", "靓号", "时装", "游戏券", "飞屏：开"), 5000));

        // the fly-screen switch, confirmed: off in the room
        tap("飞屏：开");
        tap("确定");
        assertEquals(0, room.flyScreenMode);
        assertTrue(host.runUntil(() -> shown("飞屏：关"), 3000));

        // the live-notice and anonymity switches of the chest panel: kept by the server
        RoomScreen.closePanels(host);
        tap("宝箱");
        tap("开播提醒：关");
        assertTrue(host.runUntil(() -> shown("开播提醒：开"), 5000));
        assertEquals(1, store.findAll("roomSubscribes", "roomid", 5401).stream()
                .filter(r -> ((JSONObject) r).getIntValue("uid") == 11401).count());
        tap("匿名：关");
        assertTrue(host.runUntil(() -> shown("匿名：开") && store.find("roomAnonymous", "uid", 11401) != null, 5000));
        RoomScreen.closePanels(host);

        // a pretty number bought from the shop: the balance falls by its price, the number is the buyer's
        tap("更多");
        tap("靓号");
        tap("1314520");
        tap("确定");
        assertTrue(host.runUntil(() -> gold(11401) == 3000 - 800, 5000));
        assertEquals(11401, store.find("prettyNumbers", "adminPropId", 11).getIntValue("uid"));
        assertTrue(host.runUntil(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()), 3000));

        // clothes: bought from the detail; the room's balance follows and the room hears of it
        RoomScreen.closePanels(host);
        tap("更多");
        tap("时装");
        tap("星空礼服");
        tap("购买");
        tap("确定");
        assertTrue(host.runUntil(() -> room.roomInfo2.getMoney() == 2200 - 600, 5000));
        assertEquals(1600, gold(11401));
        assertTrue(host.runUntil(() -> shown("恭喜 小北 获得时装「星空礼服」"), 5000));

        // the tickets held
        RoomScreen.closePanels(host);
        tap("更多");
        tap("游戏券");
        assertTrue(host.runUntil(() -> shown("转盘券 x2"), 5000));
        assertFalse(shown("金蛋券 x0"));
    }

    @Test
    public void chestOpenedAgainShowsTheAnonymitySwitchAsSet() {
        enter("13800014004", 11404);
        tap("宝箱");
        tap("匿名：关");
        assertTrue(host.runUntil(() -> shown("匿名：开"), 5000));
        RoomScreen.closePanels(host);
        tap("宝箱");
        assertTrue(host.runUntil(() -> shown("匿名：开"), 5000));
    }

    @Test
    public void chestGameDownloadsWithProgressAndUnzips() {
        AudioShowActivity room = enter("13800014003", 11403);
        tap("宝箱");
        assertTrue(host.runUntil(() -> shown("幸运转盘", "砸金蛋"), 5000));
        assertFalse(shown("已下架游戏"));
        tap("幸运转盘");
        BoxItemBean wheel = room.boxItems.stream().filter(b -> b.gameCode == 7001).findFirst().get();
        assertTrue(host.runUntil(() -> wheel.downloadState == 2, 20000));
        // progress was shown on the way, the package is unpacked and its version kept
        assertTrue(wheel.progress > 0);
        File unpacked = new File(FileCache.CACHE_DIR, "lucky-wheel/res/lucky-wheel.bin");
        assertEquals(unpacked.getPath(), 1200 * 1024, unpacked.length());
        assertEquals("3", AppPreferences.getCocos2dxPrefs().get(BackendServer.get().baseUrl() + "/files/games/lucky-wheel.zip"));
    }

    @Test
    public void aNumberAboveTheBalanceIsRefusedWithTheRechargePrompt() {
        enter("13800014002", 11402);
        tap("更多");
        tap("靓号");
        tap("高大上");
        tap("7758258");
        tap("确定");
        assertTrue(host.runUntil(() -> shown("余额不足，请先充值"), 5000));
        assertEquals(20, gold(11402));
        assertEquals(0, store.find("prettyNumbers", "adminPropId", 12).getIntValue("uid"));
    }
}
