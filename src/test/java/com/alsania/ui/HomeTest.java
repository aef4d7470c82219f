/*
 * Robolectric tests of the home screen and the screens reached from it, driven through AppHost and
 * checked against the BackendServer's request log and Store. Most tests log in through login,
 * which runs the app's own RequestTask directly, then start an activity and poll with
 * host.runUntil until texts, adapter contents or started intents match. Where a tap only starts
 * another activity, the test reads the next started Intent from the application shadow instead of
 * waiting for the activity. Two tests close a screen before its answer arrives and keep the host
 * running afterwards, so a late response reaches a screen that is already gone.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsania.fragment.ActivitytFragment;
import com.alsania.fragment.LiveShowsFragment;
import com.alsania.service.RequestTask;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.AttentionRoomInfo;
import com.alsania.show.bean.ShowRoomThemeInfo;
import com.alsania.show.fragment.HotRoomFragment;
import com.alsania.show.fragment.RoomTagFragment;
import com.alsania.ui.activity.MyFollowActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.InRoom;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, its live tabs, hall, hot and tag rooms, search, history, activities, follows. */
@RunWith(AppRunner.class)
public class HomeTest {
    /**
     * A new AppHost for each test, since JUnit creates the test instance per method.
     */
    private final AppHost host = new AppHost();

    /** Logs in through the app's request layer, as a user who accepted the agreement earlier. */
    private static void login(String mobile) {
        // Puts together the account and password params for task 10000 and runs the RequestTask on
        // this thread through run(), with null as its second argument.
        HashMap<Object, Object> params = new HashMap<>();
        params.put("account", mobile);
        params.put("password", "abc123456");
        new RequestTask(RuntimeEnvironment.getApplication(), null, new TaskRequest(10000, params)).run();
        // Login type 0 and the accepted privacy status are saved after the request;
        // visitorTappingSearchGetsTheLoginSheet later switches the type to 4.
        AppPreferenceStore.getInstance().setLoginType(0);
        AppPreferences.savePrivacyStatus(true);
    }

    private static <T extends Fragment> T page(LiveShowsFragment live, Class<T> cls) {
        // Returns the first child fragment of the live tab that is of class cls, has a view and is
        // user-visible, or null if there is none. Callers test it for null inside runUntil, since
        // the wanted page may not exist yet.
        for (Fragment f : live.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null && f.getUserVisibleHint()) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** The rooms (by anchor name) and hall sections (by title) a list's adapter holds. */
    private static List<String> listed(View root, int listId) {
        ListView list = root.findViewById(listId);
        List<String> out = new ArrayList<>();
        // getAdapter() is tested on every pass, so a list with no adapter yet yields an empty list
        // instead of a NullPointerException.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // A ShowRoomThemeInfo adds its themeName followed by its rooms' nick names. A List
            // item adds the nick_name of each element, each cast to AttentionRoomInfo. Items of
            // any other type are skipped.
            if (item instanceof ShowRoomThemeInfo) {
                out.add(((ShowRoomThemeInfo) item).themeName);
                for (AttentionRoomInfo room : ((ShowRoomThemeInfo) item).roominfolist) {
                    out.add(room.nick_name);
                }
            } else if (item instanceof List) {
                for (Object room : (List<?>) item) {
                    out.add(((AttentionRoomInfo) room).nick_name);
                }
            }
        }
        return out;
    }

    /** The time a user takes between two taps (the app drops taps closer than half a second). */
    private void pause() {
        // The condition never holds, so the host just runs for 600 ms.
        host.runUntil(() -> false, 600);
    }

    /** Whether the backend got a request whose log line holds all of parts. */
    private boolean served(String... parts) {
        // Tests only whether some line matches, so it cannot tell a new request from an earlier
        // one; the tests that need that take the log size first and use SignedIn.servedSince.
        return BackendServer.get().log().stream().anyMatch(l -> List.of(parts).stream().allMatch(l::contains));
    }

    @Test
    public void startOpensHomeWithItsTabsAndEntersRoomPassedAtStart() {
        // Sets the two message flags and saves an account with login type 0 before LoadingActivity
        // starts; the test then waits for HomeActivity to become current.
        AppPreferences.saveMsgRuleShown(false);
        AppPreferences.saveMsgPermissionsShown(true);
        AppPreferenceStore.getInstance().setLoginType(0);
        AppPreferenceStore.getInstance().saveAccount(0, "13800000001", "abc123456");
        host.start(LoadingActivity.class);
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity, 15000));
        assertTrue(host.visibleTexts().containsAll(List.of("直播", "排行", "消息", "我的")));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("大厅"), 5000));
        HomeActivity home = (HomeActivity) host.current();
        // Each pair maps a tab label to the fragment tag it must show; 直播 is last so the live tab
        // is selected again at the end of the loop.
        for (String[] tab : new String[][]{{"消息", "message"}, {"我的", "me"}, {"直播", "live"}}) {
            pause();
            assertTrue(host.click(tab[0]));
            // Runs the host 200 ms so the tab switch has taken effect before isVisible is read.
            host.runUntil(() -> false, 200);
            assertTrue(home.getSupportFragmentManager().findFragmentByTag(tab[1]).isVisible());
        }

        // Starting home with room id 5002 must enter that room, which the initialRooms request for
        // 5002 shows.
        HomeActivity.startHome(host.current(), null, 5002, null);
        assertTrue(host.runUntil(() -> served("/v2/yrooms/5002/initialRooms"), 5000));
        // the room entered is in the watch history
        assertTrue(host.runUntil(() -> BackendServer.get().store.findAll("viewHistory", "uid", 10001).stream()
                .anyMatch(v -> ((com.alibaba.fastjson.JSONObject) v).getIntValue("roomid") == 5002), 10000));

        // the home left before its tags arrive: the late answer builds no tabs on its detached fragment
        int asked = BackendServer.get().log().size();
        // This home is built outside AppHost and taken through create, start, stop and destroy at
        // once.
        Robolectric.buildActivity(HomeActivity.class).create().start().stop().destroy();
        // Waits only for an alltags request logged from position asked on, that is one made by the
        // short-lived home, not by the earlier one.
        assertTrue(host.runUntil(() -> SignedIn.servedSince(asked, "/v2/homepage/alltags"), 5000));
        // A further second with no condition lets the late answer be handled; the test passes as
        // long as nothing throws.
        host.runUntil(() -> false, 1000);
    }

    @Test
    public void liveTabsComeFromTagListAndHallShowsBannerAndSections() {
        login("13800000001");
        HomeActivity home = host.start(HomeActivity.class);
        LiveShowsFragment live = (LiveShowsFragment) home.getSupportFragmentManager().findFragmentByTag("live");
        // The live tab's labels come from the tag list; 大厅 and the four tags must all appear.
        assertTrue(host.runUntil(() -> InRoom.texts(live.getView()).containsAll(List.of("大厅", "热门", "唱歌", "颜值", "户外")), 5000));
        // the hall: two posters in the banner, then each theme with its live rooms
        assertTrue(host.runUntil(() -> InRoom.texts(live.getView()).containsAll(List.of("人气推荐", "阿凯")), 8000));
        // The hall adapter must hold section titles and a room name from the sections.
        assertTrue(listed(live.getView(), R.id.lv_store_content_cr).containsAll(List.of("人气推荐", "好声音", "颜值担当", "月亮姐姐")));
        // One dot per banner poster, so two dots for the two posters.
        assertEquals(2, ((ViewGroup) live.getView().findViewById(R.id.ll_dots)).getChildCount());
        // flung to its end, the hall asks for more rooms of its last section
        ((ListView) live.getView().findViewById(R.id.lv_store_content_cr)).fling(20000);
        // A /task/20018 request with theme_id=3 is the load for more rooms of the last section.
        assertTrue(host.runUntil(() -> served("/task/20018", "theme_id=3"), 5000));

        live.getView().findViewById(R.id.rl_search_layout).performClick();
        // The tap only asks to start SearchRoomActivity; its Intent is read from the application
        // shadow and must carry searchType 1.
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchRoomActivity.class.getName(), search.getComponent().getClassName());
        // The history icon must likewise ask for HistoryRecordActivity.
        assertEquals(1, search.getIntExtra("searchType", 0));
        live.getView().findViewById(R.id.iv_history).performClick();
        assertEquals(HistoryRecordActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // search, 月亮姐姐, back before her room's answer: her room still opens, and after it the hall's rooms
        ActivityController<SearchRoomActivity> picked = Robolectric.buildActivity(SearchRoomActivity.class, search).setup();
        ((EditText) picked.get().findViewById(R.id.et_search_key)).setText("月亮");
        ListView found = picked.get().findViewById(R.id.lv_search_content);
        // Typing 月亮 alone must list 月亮姐姐, without a search action.
        assertTrue(host.runUntil(() -> InRoom.texts(found).contains("月亮姐姐"), 5000));
        // Taps the first result, which must be 月亮姐姐 because the wait above saw her in the list.
        AppHost.tap(found.getChildAt(0));
        picked.get().onBackPressed();
        // This controller is paused, stopped and destroyed by hand because the activity was built
        // outside AppHost.
        picked.pause().stop().destroy();
        assertTrue(host.runUntil(() -> host.current() instanceof AudioShowActivity, 10000));
        host.current().finish();
        // the hall scrolled back to its top (the fling above may have left it anywhere)
        ((ListView) live.getView().findViewById(R.id.lv_store_content_cr)).setSelection(0);
        // host.click fails until 阿凯 is laid out, so the click is retried inside runUntil.
        assertTrue(host.runUntil(() -> host.click("阿凯"), 5000));
        assertTrue(host.runUntil(() -> host.current() instanceof AudioShowActivity, 10000));
    }

    @Test
    public void visitorTappingSearchGetsTheLoginSheet() {
        login("13800000001");
        HomeActivity home = host.start(HomeActivity.class);
        LiveShowsFragment live = (LiveShowsFragment) home.getSupportFragmentManager().findFragmentByTag("live");
        assertTrue(host.runUntil(() -> InRoom.texts(live.getView()).contains("热门"), 5000));
        // Login type 4 is set after the home has loaded, so only the search tap is affected; it
        // must open LoginListDialogActivity.
        AppPreferenceStore.getInstance().setLoginType(4);
        live.getView().findViewById(R.id.rl_search_layout).performClick();
        assertEquals(LoginListDialogActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hotAndTagPagesListTheirLiveRooms() {
        login("13800000001");
        HomeActivity home = host.start(HomeActivity.class);
        LiveShowsFragment live = (LiveShowsFragment) home.getSupportFragmentManager().findFragmentByTag("live");
        assertTrue(host.runUntil(() -> InRoom.texts(live.getView()).contains("热门"), 5000));
        host.click("热门");
        // Waits until the hot page exists, is visible and its adapter holds the four rooms.
        assertTrue(host.runUntil(() -> page(live, HotRoomFragment.class) != null
                && listed(page(live, HotRoomFragment.class).getView(), R.id.lv_store_content).containsAll(List.of("阿凯", "糖糖", "小雨", "大熊")), 8000));
        assertTrue(InRoom.texts(page(live, HotRoomFragment.class).getView()).contains("阿凯"));
        // 小鱼儿 must not be among the hot rooms.
        assertFalse(listed(page(live, HotRoomFragment.class).getView(), R.id.lv_store_content).contains("小鱼儿"));

        pause();
        host.click("户外");
        assertTrue(host.runUntil(() -> page(live, RoomTagFragment.class) != null
                && listed(page(live, RoomTagFragment.class).getView(), R.id.lv_store_content).containsAll(List.of("阿凯", "大熊")), 8000));
        // The 户外 page lists 阿凯 and 大熊 but not 糖糖, so its list differs from the hot one.
        assertFalse(listed(page(live, RoomTagFragment.class).getView(), R.id.lv_store_content).contains("糖糖"));

        // 热门 again, the home closed before its rooms come (the backend held till then): the late answer shows nothing
        pause();
        int asked = BackendServer.get().log().size();
        // The click and closeAll run inside a block synchronized on the Store, so the answer to 热门
        // is delivered only after the home has closed.
        synchronized (BackendServer.get().store) {
            host.click("热门");
            host.closeAll();
        }
        // Confirms the rooms/1 request was made after asked, then runs one more second so the late
        // answer is handled.
        assertTrue(host.runUntil(() -> SignedIn.servedSince(asked, "/v2/homepage/rooms/1"), 5000));
        host.runUntil(() -> false, 1000);
    }

    private SearchRoomActivity openSearch() {
        // Opens search as the live tab's search bar does, with searchType 1, plus a hint text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchRoomActivity.class);
        intent.putExtra("hint", "输入主播名称、ID、房间号");
        intent.putExtra("searchType", 1);
        return host.start(SearchRoomActivity.class, intent);
    }

    @Test
    public void searchFindsRoomKeepsKeywordAndClearsHistory() {
        login("13800005511");
        // History is cleared first so it holds only this test's keyword afterwards.
        AppPreferences.clearSearchHistory();
        SearchRoomActivity search = openSearch();
        RecyclerView guess = search.findViewById(R.id.recommend_recycler);
        // The recommended rooms must load before any keyword is typed.
        assertTrue(host.runUntil(() -> guess.getAdapter().getItemCount() > 0, 5000));

        EditText edit = search.findViewById(R.id.et_search_key);
        edit.setText("月亮");
        // The IME search action must leave exactly ["月亮"] in the search history.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("月亮姐姐"), 5000));
        assertEquals(List.of("月亮"), AppPreferences.getSearchHistory());
        // the room number finds its room too
        edit.setText("5005");
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("大熊"), 5000));

        edit.setText("");
        // With the field empty again, the history view must show the saved 月亮.
        assertTrue(InRoom.texts(search.findViewById(R.id.m_search_view)).contains("月亮"));
        pause();
        // Taps are spaced 600 ms apart because the app drops taps that come closer than half a
        // second.
        search.findViewById(R.id.tv_clear_history).performClick();
        pause();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_clear_confirm).performClick();
        // Confirming clears both the stored history and the history view.
        assertTrue(AppPreferences.getSearchHistory().isEmpty());
        assertTrue(InRoom.texts(search.findViewById(R.id.m_search_view)).isEmpty());
    }

    @Test
    public void searchWithoutMatchShowsEmptyStateAndBlankIsRefused() {
        login("13800005511");
        SearchRoomActivity search = openSearch();
        EditText edit = search.findViewById(R.id.et_search_key);
        edit.setText("没有这个人");
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("没有找到相关主播"), 5000));
        // A keyword of only spaces is refused at once with a toast.
        edit.setText("   ");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followingOwnerFromSearchPutsThemInFollowList() {
        login("13800005510");
        SearchRoomActivity search = openSearch();
        ((EditText) search.findViewById(R.id.et_search_key)).setText("糖糖");
        // The result must show both 糖糖 and the follow button before it is tapped.
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("糖糖") && host.visibleTexts().contains("+关注"), 5000));
        host.click("+关注");
        // Following changes the button to 已关注.
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("已关注"), 5000));

        Intent follows = new Intent(RuntimeEnvironment.getApplication(), MyFollowActivity.class).putExtra("id", 10510);
        Activity list = host.start(MyFollowActivity.class, follows);
        // The follow list of user 10510 must then include 糖糖 as followed.
        assertTrue(host.runUntil(() -> InRoom.texts(list.getWindow().getDecorView()).containsAll(List.of("糖糖", "已关注")), 5000));
    }

    @Test
    public void followListTogglesFollow() {
        login("13800005512");
        Intent follows = new Intent(RuntimeEnvironment.getApplication(), MyFollowActivity.class).putExtra("id", 10512);
        Activity list = host.start(MyFollowActivity.class, follows);
        assertTrue(host.runUntil(() -> InRoom.texts(list.getWindow().getDecorView()).containsAll(List.of("月亮姐姐", "已关注")), 5000));
        // Unfollowing from the list flips the button and must leave no follows row for this user
        // in the Store; following again flips it back.
        host.click("已关注");
        assertTrue(host.runUntil(() -> InRoom.texts(list.getWindow().getDecorView()).contains("+关注"), 5000));
        assertTrue(BackendServer.get().store.findAll("follows", "uid", 10512).isEmpty());
        host.click("+关注");
        assertTrue(host.runUntil(() -> InRoom.texts(list.getWindow().getDecorView()).contains("已关注"), 5000));
    }

    @Test
    public void userSearchFindsUserAndOpensTheirCard() {
        login("13800005510");
        SearchUserActivity search = host.start(SearchUserActivity.class);
        ((EditText) search.findViewById(R.id.et_search_key)).setText("阿杰");
        search.findViewById(R.id.btn_nav_right).performClick();
        assertTrue(host.runUntil(() -> host.visibleTexts().containsAll(List.of("搜索结果", "阿杰")), 5000));
        ((ListView) search.findViewById(R.id.lv_search_content)).performItemClick(null, 0, 0);
        Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), card.getComponent().getClassName());
        // The card Intent must carry the found user's id 10001 in "id".
        assertEquals(10001, card.getIntExtra("id", 0));
    }

    @Test
    public void watchHistoryIsGroupedByDateRecentlyViewedAndCleared() {
        login("13800005511");
        Activity recent = host.start(LatelyWatchAnchorActivity.class);
        // The recently-viewed screen must list the three rooms under 最近浏览.
        assertTrue(host.runUntil(() -> InRoom.texts(recent.getWindow().getDecorView()).containsAll(List.of("最近浏览", "糖糖", "小鱼儿", "月亮姐姐")), 5000));

        HistoryRecordActivity history = host.start(HistoryRecordActivity.class);
        // History groups the same rooms under two date headings.
        assertTrue(host.runUntil(() -> host.visibleTexts().containsAll(List.of("2024-12-12", "2024-12-11", "糖糖", "小鱼儿", "月亮姐姐")), 5000));
        history.findViewById(R.id.tv_clear_record).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_clear_confirm).performClick();
        // Confirming the clear shows the empty state and removes the date headings.
        assertTrue(host.runUntil(() -> history.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE, 5000));
        assertFalse(host.visibleTexts().contains("2024-12-12"));
        // The user's viewHistory rows must be gone from the Store too.
        assertTrue(BackendServer.get().store.findAll("viewHistory", "uid", 10511).isEmpty());
    }

    @Test
    public void activityPostersOpenTheirPages() {
        login("13800005510");
        // FragmentContainerActivity is told by the className extra to host ActivitytFragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra("className", ActivitytFragment.class.getName());
        FragmentContainerActivity activity = host.start(FragmentContainerActivity.class, intent);
        assertTrue(host.runUntil(() -> host.visibleTexts().containsAll(List.of("新人主播扶持计划", "周末唱歌擂台")), 5000));
        ListView list = activity.findViewById(R.id.lv_activity_list);
        // Tapping the first poster must ask for HtmlDisplayActivity with a url ending in
        // /web/activity/1.
        list.performItemClick(null, 0, 0);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HtmlDisplayActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/web/activity/1"));
    }
}
