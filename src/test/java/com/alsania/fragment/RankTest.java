/*
 * Drives the rankings through AppHost against the stubbed backend. Each test signs in, opens a
 * rankings screen, clicks tabs by their labels and polls with runUntil until the expected names
 * appear. shown() finds the page the user sees by walking visible child fragments, and header()
 * reads that page's top three names. boardShows() combines them, so a poll stays false until the
 * right board has loaded.
 */
package com.alsania.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alsania.service.RequestTask;
import com.alsania.service.TaskRequest;
import com.alsania.show.fragment.AnchorListFragment;
import com.alsania.show.fragment.PkRankListFragment;
import com.alsania.ui.CardActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.RankingListActivity;
import com.alsania.ui.SignedIn;
import com.alsania.utils.AppPreferences;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.InRoom;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.RoomExtrasApi;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rankings tab of the home screen and the rankings' own screen from a room, board groups, sub-tabs and boards. */
@RunWith(AppRunner.class)
public class RankTest {
    /**
     * Champion, runner-up, third: header() reads them in this order, so comparisons check rank,
     * not just presence.
     */
    private static final int[] TOP_THREE = {R.id.tv_ranking_list_champion_nickname,
            R.id.tv_ranking_list_runner_up_nickname, R.id.tv_ranking_list_third_winner_nickname};
    private final AppHost host = new AppHost();

    /**
     * Signs in, starts HomeActivity, opens the rankings tab and waits up to 8000 ms for all five
     * board-group labels.
     */
    private HomeActivity rankingsTab(String mobile) {
        SignedIn.as(mobile);
        AppPreferences.savePrivacyStatus(true);
        HomeActivity home = host.start(HomeActivity.class);
        assertTrue(host.click("排行"));
        assertTrue(host.runUntil(() -> host.visibleTexts().containsAll(List.of("主播榜", "礼物榜", "富豪榜", "军团榜", "PK榜")), 8000));
        return home;
    }

    /** The page of this type the user sees, among the fragments under root. */
    private static <T extends Fragment> T shown(Fragment root, Class<T> cls) {
        // Goes depth first over child fragments. Pages with no view or a false user-visible hint
        // are skipped, so an off-screen pager page never matches.
        for (Fragment f : root.getChildFragmentManager().getFragments()) {
            if (f.getView() == null || !f.getUserVisibleHint()) {
                continue;
            }
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            // A visible page of another type may hold the wanted page among its own children.
            T inner = shown(f, cls);
            if (inner != null) {
                return inner;
            }
        }
        // Null when nothing visible matches yet, which callers treat as not loaded.
        return null;
    }

    private static List<String> header(Fragment board) {
        List<String> out = new ArrayList<>();
        for (int id : TOP_THREE) {
            out.add(((TextView) board.getView().findViewById(id)).getText().toString());
        }
        return out;
    }

    private <T extends Fragment> boolean boardShows(Fragment rank, Class<T> cls, List<String> top) {
        T board = shown(rank, cls);
        // A board not yet shown yields false, so runUntil keeps polling.
        return board != null && header(board).equals(top);
    }

    private static void pause(AppHost host) {
        // The condition never holds, so this always runs the looper for the full 600 ms.
        host.runUntil(() -> false, 600);
    }

    @Test
    public void anchorBoardOrdersByGoldPerPeriodAndTopUserOpensTheCard() {
        HomeActivity home = rankingsTab("13800011012");
        Fragment rank = home.getSupportFragmentManager().findFragmentByTag("rank");
        assertTrue(host.visibleTexts().containsAll(List.of("日榜", "周榜", "总榜")));

        assertTrue(host.click("周榜"));
        assertTrue(host.runUntil(() -> boardShows(rank, AnchorListFragment.class, List.of("星星", "晚风", "橙子")), 8000));
        assertTrue(InRoom.texts(shown(rank, AnchorListFragment.class).getView()).containsAll(List.of("4", "七七", "房间号:71105")));
        pause(host);
        assertTrue(host.click("总榜"));
        assertTrue(host.runUntil(() -> boardShows(rank, AnchorListFragment.class, List.of("橙子", "木木", "星星")), 8000));

        // The champion of the total board, whose id the started Intent must carry.
        shown(rank, AnchorListFragment.class).getView().findViewById(R.id.iv_ranking_list_champion_avatar).performClick();
        // Robolectric records started intents instead of launching them; this takes the next one.
        Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(11103, card.getIntExtra("id", 0));
    }

    @Test
    public void giftBoardShowsEachGiftsTopReceiverAndPkBoardItsMonth() throws Exception {
        // another phone sends three 跑车 outside a PK, then one during a PK: only that one counts
        InRoom.otherDevice(11015, 20006, "roomid", "5401", "fuid", "11411", "giftid", "3", "giftcount", "3");
        // Opens a PK between rooms 5401 and 5402 and returns its id; the gift sent before it stays
        // outside the PK.
        int pkId = RoomExtrasApi.startPk(5401, 5402, 120);
        InRoom.otherDevice(11015, 20006, "roomid", "5402", "fuid", "11412", "giftid", "3", "giftcount", "1");
        RoomExtrasApi.closePk(pkId);
        HomeActivity home = rankingsTab("13800011012");
        Fragment rank = home.getSupportFragmentManager().findFragmentByTag("rank");
        assertTrue(host.click("礼物榜"));
        assertTrue(host.runUntil(() -> {
            UserRankListFragment gifts = shown(rank, UserRankListFragment.class);
            // The names and counts may appear anywhere in the visible board, in any order.
            return gifts != null && InRoom.texts(gifts.getView()).containsAll(List.of("星星", "20个", "晚风", "500个", "七七", "1000个"));
        }, 8000));
        pause(host);
        assertTrue(host.click("上周"));
        assertTrue(host.runUntil(() -> {
            UserRankListFragment gifts = shown(rank, UserRankListFragment.class);
            return gifts != null && InRoom.texts(gifts.getView()).containsAll(List.of("木木", "28个", "500个"));
        }, 8000));

        pause(host);
        assertTrue(host.click("PK榜"));
        assertTrue(host.runUntil(() -> boardShows(rank, PkRankListFragment.class, List.of("橙子", "晚风", "蓝队主播")), 8000));
        assertTrue(InRoom.texts(shown(rank, PkRankListFragment.class).getView()).contains("贡献：4000"));
        pause(host);
        assertTrue(host.click("上月"));
        // The previous month has one entry, so the second and third header names are empty
        // strings.
        assertTrue(host.runUntil(() -> boardShows(rank, PkRankListFragment.class, List.of("七七", "", "")), 8000));
    }

    @Test
    public void aGiftSentNowCountsOnTheWeeklyBoard() {
        SignedIn.as("13800011015");
        HashMap<Object, Object> gift = new HashMap<>();
        gift.put("fuid", 11105);
        gift.put("giftid", 3);
        gift.put("giftcount", 2);
        // Sends the gift through the app's request path directly, as the signed-in user, before
        // any screen opens.
        new RequestTask(RuntimeEnvironment.getApplication(), null, new TaskRequest(20026, gift)).run();

        // the rankings' own screen, reached from a room's slide-out boxes (a swipe to the left)
        AudioShowActivity room = InRoom.enter(host, "13800011015", 11015, 5001);
        // Waits until the room has loaded its info, so the pager has a size to swipe across.
        assertTrue(host.runUntil(() -> room.roomInfo2 != null && room.anchorInfo != null, 10000));
        View pager = room.findViewById(R.id.show_fragment_container);
        long down = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        // Presses 10 px from the right edge, makes ten moves 20 ms apart to width*(10-i)/10, and
        // lifts at x 0. With width 1080 the moves go 972, 864 and so on down to 0.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, pager.getWidth() * (10 - i) / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, 0, y, 0));
        // Clicking inside the condition retries until the box's entry can be clicked.
        assertTrue(host.runUntil(() -> host.click("排行榜"), 8000));
        assertTrue(host.runUntil(() -> host.current() instanceof RankingListActivity
                && host.visibleTexts().containsAll(List.of("主播榜", "周榜")), 8000));
        // This screen tags its fragment "ranking", while the home screen uses "rank".
        Fragment rank = ((RankingListActivity) host.current()).getSupportFragmentManager().findFragmentByTag("ranking");
        assertTrue(host.click("周榜"));
        assertTrue(host.runUntil(() -> {
            AnchorListFragment board = shown(rank, AnchorListFragment.class);
            return board != null && InRoom.texts(board.getView()).containsAll(List.of("4", "七七", "7000"));
        }, 8000));

        // the rankings left before their boards come (the backend held till then): the late answer builds no pager
        int asked = BackendServer.get().log().size();
        synchronized (BackendServer.get().store) {
            // The whole lifecycle runs inside the lock, so destroy comes before any answer.
            Robolectric.buildActivity(RankingListActivity.class).setup().pause().stop().destroy();
        }
        // Waits until the held ranks/rankDef request has been served once the lock is released.
        assertTrue(host.runUntil(() -> SignedIn.servedSince(asked, "ranks/rankDef"), 5000));
        // No assertion follows: the test fails only if handling the late answer throws during this
        // second.
        host.runUntil(() -> false, 1000);
    }
}
