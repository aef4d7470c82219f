package com.alsania.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.alsania.data.AppConfig;
import com.alsania.data.BadgeInfo;
import com.alsania.data.FoxMessage;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.SignedIn;
import com.mifeng.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import stubs.backend.BackendServer;
import stubs.backend.Store;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** W12 the reward cards (10087) and the floating fox with its notices. */
@RunWith(AppRunner.class)
public class RewardFoxTest {
    private final AppHost host = new AppHost();
    private final Store store = BackendServer.get().store;

    /** A new start of the app's process: its process-wide dialog and fox are not made yet. */
    @Before
    public void newProcess() throws ReflectiveOperationException {
        for (Class<?> c : new Class<?>[]{RewardDialog.class, FoxFloatManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        FoxFloatManager.shown = false;
    }

    @After
    public void close() {
        host.closeAll();
    }

    /** The cards dealt, face down: the stand-in's reward badges with their pictures. */
    private ArrayList<BadgeInfo> deal() {
        ArrayList<BadgeInfo> cards = new ArrayList<>();
        for (Object o : store.table("rewardBadges")) {
            JSONObject row = (JSONObject) o;
            BadgeInfo card = new BadgeInfo();
            card.badgeId = row.getIntValue("badgeId");
            card.badgeName = row.getString("name");
            card.type = row.getIntValue("type");
            card.level = row.getIntValue("level");
            card.icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            cards.add(card);
        }
        return cards;
    }

    /** Shows count picks over the dealt cards, flips the cards at positions, and takes them. */
    private void pick(HomeActivity home, int count, int... positions) {
        ArrayList<BadgeInfo> cards = deal();
        RewardDialog dialog = RewardDialog.getInstance(home);
        dialog.setup(count, cards, new ArrayList<>(cards));
        dialog.show(true, true);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv);
        assertTrue(host.runUntil(() -> grid.getChildCount() == cards.size(), 5000));
        for (int p : positions) {
            AppHost.tap(grid.getChildAt(p));
            SignedIn.pause(host);
        }
        View commit = ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit);
        assertTrue(host.runUntil(() -> commit.getVisibility() == View.VISIBLE, 5000));
        commit.performClick();
    }

    @Test
    public void picksAreClaimedOnceADay() {
        HomeActivity home = SignedIn.startApp(host, "13800014008");
        pick(home, 2, 0, 2);
        assertTrue(host.runUntil(() -> store.find("rewardClaims", "uid", 11408) != null, 5000));
        assertEquals("[31,33]", store.find("rewardClaims", "uid", 11408).getJSONArray("badgeIds").toJSONString());

        // a second round the same day is refused: still the one claim
        pick(home, 1, 1);
        host.runUntil(() -> false, 2000);
        assertEquals(1, store.findAll("rewardClaims", "uid", 11408).size());
    }

    @Test
    public void foxFloatsWithANoticeAndOpensIt() throws Exception {
        SignedIn.startApp(host, "13800014005");
        assertFalse(FoxFloatManager.isShowing());
        String page = BackendServer.get().baseUrl() + "/web/activity/1";
        AppConfig.getInstance().addMessage(11405, new FoxMessage(1, "活动通知", "新人礼包已到账", page, System.currentTimeMillis() / 1000));

        // the app's background service, started again, floats the fox over the screens
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), ShowselfService.class));
        assertTrue(host.runUntil(FoxFloatManager::isShowing, 5000));
        Field foxView = FoxFloatManager.class.getDeclaredField("foxView");
        foxView.setAccessible(true);
        ((View) foxView.get(FoxFloatManager.peekInstance())).findViewById(R.id.iv_fox_tail).performClick();
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("新人礼包已到账"), 5000));

        // the notice opens its page; with no notice left the fox goes away
        assertTrue(host.click("活动通知"));
        assertTrue(host.runUntil(() -> host.current() instanceof HtmlDisplayActivity, 5000));
        assertEquals(page, host.current().getIntent().getStringExtra("url"));
        assertFalse(FoxFloatManager.isShowing());
    }
}
