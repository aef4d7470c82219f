/*
 * Exercises the store screen and the prop pages against the stub backend's store. Most tests start
 * the app through the own card's mall entry with openStore and buy through buy(), which taps the
 * item, its dialog button and the confirm button with a pause between each. Every price check
 * compares the balance on screen and the backend's gold with the value read before buying. The
 * first test also holds the store's lock so that a request to the backend is still pending when
 * the screen closes. The guard and prop tests reach their pages from the card or by a direct
 * intent.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.backend.Store;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Store tabs and balance, buying a vehicle or VIP with the balance, guards, prop holders and the prop's buy page. */
@RunWith(AppRunner.class)
public class StoreTest {
    private final AppHost host = new AppHost();
    /**
     * This is the backend's shared store, read for balances and records and used as a lock to hold
     * the backend's answers.
     */
    private final Store store = BackendServer.get().store;

    /**
     * Returns "" while the balance view is missing, so openStore's non-empty check also waits for
     * the view to exist.
     */
    private static String money(Activity a) {
        TextView view = a.findViewById(R.id.textView_store_my_money);
        return view == null ? "" : String.valueOf(view.getText());
    }

    private int gold(int uid) {
        // Reads the balance from the backend rather than the screen, so the two can be compared.
        return store.user(uid).getIntValue("gold");
    }

    /** From the start, the own card's mall entry: the store with its balance shown. */
    private Activity openStore(String mobile) {
        SignedIn.startApp(host, mobile);
        assertTrue(host.click("我的"));
        // The mall entry appears only after the card has loaded, so the click is retried for up to
        // 10 seconds.
        assertTrue(host.runUntil(() -> host.click("商城"), 10000));
        assertTrue(host.runUntil(() -> host.current() instanceof FragmentContainerActivity
                && money(host.current()).length() > 0, 10000));
        return host.current();
    }

    /** Taps an item, its buy button in the detail dialog, then confirms. */
    private void buy(String item, String button) {
        assertTrue(host.runUntil(() -> host.click(item), 5000));
        SignedIn.pause(host);
        // The pauses keep each tap more than half a second after the one before, which the app
        // needs to take it.
        assertTrue(host.runUntil(() -> host.click(button), 5000));
        SignedIn.pause(host);
        assertTrue(host.runUntil(() -> host.click("确定"), 5000));
    }

    @Test
    public void storeShowsTheBalanceAndTheVehicleVipAndGuardTabs() {
        Activity storeScreen = openStore("13800009001");
        // The balance shown must equal the backend's gold for the user.
        assertEquals(String.valueOf(gold(10901)), money(storeScreen));
        assertTrue(host.visibleTexts().containsAll(java.util.Arrays.asList("座驾", "VIP", "守护", "小绵羊", "红色跑车")));
        assertTrue(host.click("守护"));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("青铜守护"), 5000));

        // left before its list comes (the backend held till then): the late answer builds no pages
        storeScreen.finish();
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 5000));
        // Log entries from this index onward belong to the visit below.
        int asked = BackendServer.get().log().size();
        // Holding the store's lock keeps the backend from answering, so this second visit is
        // opened and closed before its list request returns.
        synchronized (store) {
            assertTrue(host.click("商城"));
            assertTrue(host.runUntil(() -> host.current() instanceof FragmentContainerActivity, 5000));
            host.current().finish();
            assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 5000));
        }
        // After the lock is released, waits for the held request to be served, then idles a second
        // so its answer reaches a screen that is already closed.
        assertTrue(host.runUntil(() -> SignedIn.servedSince(asked, "/task/200025"), 5000));
        host.runUntil(() -> false, 1000);
    }

    @Test
    public void buyingAVehicleLowersTheBalanceByItsPriceAndItShowsAsOwned() {
        Activity storeScreen = openStore("13800009001");
        int before = gold(10901);
        buy("红色跑车", "购买");
        // The car costs 1500, so a balance of 2000 must read "500" both on screen and in the
        // backend.
        assertTrue(host.runUntil(() -> money(storeScreen).equals(String.valueOf(before - 1500)), 10000));
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before - 1500, gold(10901));
        // Opened again, the store offers to renew it.
        host.current().finish();
        // Home must be current again before the mall entry can be tapped, so both are checked in
        // one retried condition.
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity && host.click("商城"), 10000));
        assertTrue(host.runUntil(() -> host.current() instanceof FragmentContainerActivity && host.click("红色跑车"), 10000));
        // An owned vehicle offers renewal instead of purchase.
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("续费"), 5000));
    }

    @Test
    public void buyingVipTakesItsPrice() {
        Activity storeScreen = openStore("13800009001");
        int before = gold(10901);
        assertTrue(host.click("VIP"));
        buy("VIP1", "购买");
        // VIP1 costs 300, and one VIP record must exist for the user afterwards.
        assertTrue(host.runUntil(() -> money(storeScreen).equals(String.valueOf(before - 300)), 10000));
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, store.findAll("vips", "uid", 10901).size());
    }

    @Test
    public void thirdCardOfAVipOfferShowsAndBuysThatCard() {
        Activity storeScreen = openStore("13800009003");
        int before = gold(10903);
        assertTrue(host.runUntil(() -> host.click("VIP"), 5000));
        // Picking the 180-day card shows its price of 200, which is what the buy must then take.
        assertTrue(host.runUntil(() -> host.click("180天"), 5000));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("200蜜钻"), 5000));
        buy("180天", "购买");
        assertTrue(host.runUntil(() -> gold(10903) == before - 200 && money(storeScreen).equals(String.valueOf(before - 200)), 10000));
    }

    @Test
    public void tooSmallABalanceShowsTheRechargePrompt() {
        openStore("13800009002");
        buy("小绵羊", "购买");
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("蜜钻不足，请先充值"), 10000));
        // A balance of 20 is too small for the item, so the backend must keep it at 20.
        assertEquals(20, gold(10902));
        assertTrue(host.click("去充值"));
        assertTrue(host.runUntil(() -> host.current() instanceof ProductsActivity, 5000));
    }

    @Test
    public void guardsShowTheirAnchorSwitchTheGuardCarAndRenew() {
        SignedIn.startApp(host, "13800009003");
        assertTrue(host.click("我的"));
        assertTrue(host.runUntil(() -> host.click("守护"), 10000));
        // Waits for the guard page and its switch label together, since the switch comes with the
        // loaded list.
        assertTrue(host.runUntil(() -> host.current() instanceof WardMoreActivity && host.visibleTexts().contains("关闭座驾"), 10000));
        JSONObject guard = store.find("guards", "uid", 10903);
        assertTrue(host.visibleTexts().contains("青铜守护"));
        assertTrue(host.visibleTexts().contains("甜甜 剩余" + days(guard) + "天"));
        assertTrue(host.click("关闭座驾"));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("开启座驾"), 5000));
        // Closing the guard car sets the user's wardSwitch to 0 on the backend.
        assertEquals(0, store.user(10903).getIntValue("wardSwitch"));

        int before = gold(10903);
        // The days are taken before renewing, so the expected label is the old count plus 30.
        long days = days(guard);
        buy("续费", "续费");
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("甜甜 剩余" + (days + 30) + "天"), 10000));
        assertEquals("续费成功", ShadowToast.getTextOfLatestToast());
        // Renewing a guard for 30 days costs 280.
        assertEquals(before - 280, gold(10903));
    }

    private static long days(JSONObject held) {
        // Rounds the seconds left up to whole days: 86401 seconds gives (86401 + 86399) / 86400 =
        // 2, and exactly 86400 gives 1.
        return (held.getLongValue("expire") - System.currentTimeMillis() / 1000 + 86399) / 86400;
    }

    @Test
    public void propHoldersPageLeadsToTheBuyPageAndTheBoughtPropCounts() {
        SignedIn.as("13800009007");
        // Opens the holders page for prop 501 directly, without going through the app's screens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginNotifyPropDetialActivity.class).putExtra("admin_pid", 501);
        LoginNotifyPropDetialActivity page = host.start(LoginNotifyPropDetialActivity.class, intent);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("买买"), 10000));
        // The user holds none of the prop, while 3 cards of it are still on sale.
        assertEquals("剩余：0个", ((TextView) page.findViewById(R.id.tv_prop_sell)).getText().toString());
        assertTrue(host.visibleTexts().contains("剩余：3张"));
        int before = gold(10907);
        assertTrue(host.click("购买"));
        // Buying with none held shows a no-usable-prop dialog, and confirming it opens the prop's
        // buy page.
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("暂无可用的道具"), 5000));
        assertTrue(host.click("确定"));
        assertTrue(host.runUntil(() -> host.current() instanceof StorePropDetialActivity, 5000));
        SignedIn.pause(host);
        assertTrue(host.click("购买"));
        SignedIn.pause(host);
        assertTrue(host.runUntil(() -> host.click("确定"), 5000));
        // The buy returns to the same holders page, which then shows one held.
        assertTrue(host.runUntil(() -> host.current() == page
                && "剩余：1个".equals(((TextView) page.findViewById(R.id.tv_prop_sell)).getText().toString()), 10000));
        // The prop costs 50, and the buyer's name joins the holders shown.
        assertEquals(before - 50, gold(10907));
        assertTrue(host.visibleTexts().contains("道具迷"));
    }
}
