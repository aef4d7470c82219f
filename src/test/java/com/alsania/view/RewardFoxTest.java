package com.alsania.view;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.alsania.data.BadgeInfo;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.SignedIn;
import com.mifeng.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.backend.BackendServer;
import stubs.backend.Store;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reward cards (offered 10089, picked 10087) and the floating fox with its notices (10090). */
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

    /** Waits for the four cards the app deals and flips the cards at positions. */
    private GridView pick(int... positions) {
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.gv) != null, 10000));
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv);
        assertTrue(host.runUntil(() -> grid.getChildCount() == 4, 5000));
        for (int p : positions) {
            AppHost.tap(grid.getChildAt(p));
            SignedIn.pause(host);
        }
        return grid;
    }

    /** The positions whose card shows its reward; every other card shows only its back. */
    private static List<Integer> faces(GridView grid) {
        List<Integer> faces = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            boolean face = grid.getChildAt(i).findViewById(R.id.rl_gift).getVisibility() == View.VISIBLE;
            ImageView back = grid.getChildAt(i).findViewById(R.id.iv_front);
            assertEquals(face, back.getVisibility() != View.VISIBLE || back.getDrawable() == null);
            if (face) faces.add(i);
        }
        return faces;
    }

    @Test
    public void offeredCardsShowAtTheStartAndAreClaimedOnceADay() {
        // the app's background service finds the stand-in's offer: two picks over the dealt cards
        SignedIn.startApp(host, "13800014009");
        // dealt face down; a pick turns its card
        GridView dealt = pick();
        assertEquals(List.of(), faces(dealt));
        pick(0);
        assertTrue(host.runUntil(() -> faces(dealt).equals(List.of(0)), 5000));
        // a password login starts the service a second time: the cards are not dealt again
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), ShowselfService.class));
        host.runUntil(() -> false, 3000);
        GridView grid = pick(2);
        View commit = ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit);
        assertTrue(host.runUntil(() -> commit.getVisibility() == View.VISIBLE, 5000));
        assertTrue(host.runUntil(() -> faces(grid).equals(List.of(0, 1, 2, 3)), 5000));
        // the picks keep their places; the unpicked cards show the two other rewards, each once
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(((BadgeInfo) grid.getAdapter().getItem(i)).badgeId);
        }
        assertEquals(List.of(31, 33), List.of(shown.get(0), shown.get(2)));
        assertEquals(Set.of(31, 33, 35, 36), new HashSet<>(shown));
        commit.performClick();
        assertTrue(host.runUntil(() -> store.find("rewardClaims", "uid", 11409) != null, 5000));
        assertEquals("[31,33]", store.find("rewardClaims", "uid", 11409).getJSONArray("badgeIds").toJSONString());

        // started again the same day, the service is offered no cards
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), ShowselfService.class));
        host.runUntil(() -> false, 3000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, store.findAll("rewardClaims", "uid", 11409).size());
    }

    @Test
    public void foxFloatsWithTheUsersNoticeAndOpensIt() throws Exception {
        // the app's background service gets the stand-in's notice for the user and floats the fox
        SignedIn.startApp(host, "13800014010");
        String page = BackendServer.get().baseUrl() + "/web/activity/1";
        assertTrue(host.runUntil(FoxFloatManager::isShowing, 10000));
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
