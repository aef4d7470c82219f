/*
 * Robolectric tests drive the army screens through AppHost and check both what appears on screen
 * and what the BackendServer's Store holds afterwards. Each test signs in as a user via signIn,
 * starts an activity, then polls with host.runUntil until the expected text, toast or current
 * activity shows up, because the screens fill from backend answers rather than at once. Helpers
 * count matching lines in the backend request log, read labels from list rows or the visible pager
 * fragment, and run the host for a short time between taps. Tests that switch users call
 * host.closeAll before signing in as the next one.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alsania.fragment.ArmyPagerFragment;
import com.alsania.utils.AppPreferences;
import com.alsania.ui.show.InRoom;
import com.alibaba.fastjson.JSONObject;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.Store;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The army ranking, title menu, joining, approvals, army home, announcement, contributions, rooms I control. */
@RunWith(AppRunner.class)
public class ArmyTest {
    /**
     * JUnit 4 makes a new test-class instance for every test method, so each test gets its own
     * AppHost and no activity stack carries over from another test.
     */
    private final AppHost host = new AppHost();
    /**
     * Read directly to check what a tap changed on the backend side, such as whether a user has an
     * armyMembers row after applying, approval, rejection or leaving.
     */
    private final Store store = BackendServer.get().store;

    /**
     * Besides the sign-in done by SignedIn.as, this saves the privacy status as accepted before
     * any screen starts.
     */
    private static void signIn(String mobile) {
        SignedIn.as(mobile);
        AppPreferences.savePrivacyStatus(true);
    }

    /**
     * The cast is unchecked, so id must name a TextView, or a subclass, inside a.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view with this id in the list row that shows text. */
    private static boolean tapInRow(ListView list, String text, int id) {
        // Only the rows the ListView currently has as child views are scanned, that is the rows
        // laid out on screen; an item scrolled out of view is not found and false is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The first row whose texts include text is the one tapped; any later row with the
            // same text is ignored.
            if (InRoom.texts(row).contains(text)) {
                row.findViewById(id).performClick();
                return true;
            }
        }
        return false;
    }

    private boolean shows(String... wanted) {
        // Returns runUntil's result, true only once every wanted string is visible at the same
        // time; callers wrap it in assertTrue.
        return host.runUntil(() -> host.visibleTexts().containsAll(List.of(wanted)), 8000);
    }

    /** How many requests the backend got whose log line holds all of parts. */
    private static long served(String... parts) {
        // Counts matching lines instead of only testing for one, so a caller can compare with a
        // count taken earlier (armyEntryOfOwnCard) or with an exact number (== 2 in
        // titleMenuFollowsTheUsersRoleInTheArmy).
        return BackendServer.get().log().stream().filter(l -> List.of(parts).stream().allMatch(l::contains)).count();
    }

    /** Opens the army entry of the user's own card (the "me" tab), once the card knows the user's army. */
    private void armyEntryOfOwnCard(int uid) {
        // Taken before the home screen starts, so the wait below is satisfied only by a
        // /task/200029 request made after this point, not by one from earlier in the test.
        long before = served("/task/200029", "uid=" + uid);
        HomeActivity home = host.start(HomeActivity.class);
        assertTrue(host.click("我的"));
        // The entry is clicked only after that request for this uid has been served, because
        // before then the card does not yet know the user's army.
        assertTrue(host.runUntil(() -> served("/task/200029", "uid=" + uid) > before, 8000));
        // Lets the answer be applied to the card before the click.
        pause();
        home.findViewById(R.id.ll_card_own_juntuan).performClick();
    }

    private void pause() {
        // The condition never holds, so this only keeps the host running for 600 ms.
        host.runUntil(() -> false, 600);
    }

    private TeamPersonActivity armyHome(int armyId) {
        // The army id goes in the "jid" extra; the wait ends when the member count contains "/"
        // (as in "3/50"), the sign that the army's data has arrived.
        TeamPersonActivity home = host.start(TeamPersonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeamPersonActivity.class).putExtra("jid", armyId));
        assertTrue(host.runUntil(() -> text(home, R.id.tv_team_person_num).contains("/"), 8000));
        return home;
    }

    private List<String> boardHeader(ArmyActivity activity) {
        // Searches child fragments of each top-level fragment for an ArmyPagerFragment that is
        // user-visible and has a view, then reads its first three ranking nicknames. An empty list
        // means no such page exists yet, so a runUntil comparing against an expected list simply
        // keeps waiting.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (page instanceof ArmyPagerFragment && page.getUserVisibleHint() && page.getView() != null) {
                    List<String> out = new ArrayList<>();
                    for (int id : new int[]{R.id.tv_ranking_list_champion_nickname, R.id.tv_ranking_list_runner_up_nickname,
                            R.id.tv_ranking_list_third_winner_nickname}) {
                        out.add(((TextView) page.getView().findViewById(id)).getText().toString());
                    }
                    return out;
                }
            }
        }
        return List.of();
    }

    @Test
    public void armyBoardRanksArmiesByThisAndLastWeeksContribution() {
        signIn("13800011012");
        ArmyActivity army = host.start(ArmyActivity.class);
        // This week's board must show 烈焰, 星辰, 月光 in that order; after 上周榜 the first two swap,
        // which shows the board reloads for the other week instead of keeping the first result.
        assertTrue(host.runUntil(() -> boardHeader(army).equals(List.of("烈焰", "星辰", "月光")), 8000));
        assertTrue(host.visibleTexts().contains("贡献值：32000"));
        assertTrue(host.click("上周榜"));
        assertTrue(host.runUntil(() -> boardHeader(army).equals(List.of("星辰", "烈焰", "月光")), 8000));
    }

    @Test
    public void titleMenuFollowsTheUsersRoleInTheArmy() {
        signIn("13800011004");
        ArmyActivity army = host.start(ArmyActivity.class);
        // The title menu is opened only after exactly two baseinfo requests for this uid have been
        // served, so it is built from the user's role in the army.
        assertTrue(host.runUntil(() -> served("baseinfo", "uid=11004") == 2, 8000));
        pause();
        army.findViewById(R.id.layout_army_title_right).performClick();
        assertTrue(shows("我的战队", "战队成员", "贡献榜", "审批", "搜索战队"));
        // the commander sees the applications waiting in his army
        assertEquals("" + store.findAll("armyApplies", "armyGroupId", 2).stream()
                .filter(a -> ((JSONObject) a).getIntValue("status") == 0).count(), host.visibleTexts().get(host.visibleTexts().indexOf("审批") + 1));
        host.click("我的战队");
        assertTrue(host.runUntil(() -> host.current() instanceof TeamPersonActivity, 5000));
        // 我的战队 must open the home of this user's own army, id 2.
        assertEquals(2, host.current().getIntent().getIntExtra("jid", 0));

        host.closeAll();
        signIn("13800011012");
        ArmyActivity visitor = host.start(ArmyActivity.class);
        assertTrue(host.runUntil(() -> served("baseinfo", "uid=11012") >= 2, 8000));
        pause();
        visitor.findViewById(R.id.layout_army_title_right).performClick();
        // A user without an army gets the create, join and search entries instead of the member's
        // menu.
        assertTrue(shows("创建战队", "加入战队", "搜索战队"));
        host.click("加入战队");
        assertTrue(host.runUntil(() -> host.current() instanceof JoinTeamGroupActivity, 5000));
    }

    @Test
    public void appliedUserJoinsOnceTheCommanderApproves() {
        signIn("13800011010");
        // For a user with no army, the card's army entry leads to the join list.
        armyEntryOfOwnCard(11010);
        assertTrue(host.runUntil(() -> host.current() instanceof JoinTeamGroupActivity, 5000));
        JoinTeamGroupActivity join = (JoinTeamGroupActivity) host.current();
        assertTrue(shows("星辰", "烈焰", "月光", "成员 3/50"));
        // Taps the join button in the 星辰 row, which must be on screen.
        assertTrue(tapInRow(join.findViewById(R.id.lv_store_content), "星辰", R.id.tv_team_group_join));
        assertTrue(host.runUntil(() -> "申请已提交，请等待审核".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Applying alone adds no armyMembers row; membership waits for the commander.
        assertNull(store.find("armyMembers", "uid", 11010));

        host.closeAll();
        signIn("13800011001");
        TeamPersonActivity commander = armyHome(1);
        // The count before approval, compared with "4/50" after it at the end of the test.
        assertEquals("3/50", text(commander, R.id.tv_team_person_num));
        commander.findViewById(R.id.rl_team_person_right).performClick();
        assertTrue(host.click("审核申请"));
        // Waits both for the approvals screen and for the applicant's row to be visible.
        assertTrue(host.runUntil(() -> host.current() instanceof ArmyApproveAdd && shows("新兵甲"), 8000));
        ArmyApproveAdd approvals = (ArmyApproveAdd) host.current();
        assertTrue(tapInRow(approvals.findViewById(R.id.listView_army_approveadd), "新兵甲", R.id.button_item_army_approveadd_yes));
        // After approval the applicant's row leaves the list.
        assertTrue(host.runUntil(() -> !host.visibleTexts().contains("新兵甲"), 8000));

        host.closeAll();
        signIn("13800011010");
        TeamPersonActivity member = armyHome(1);
        // The army gained one member, and the join/sign button is no longer visible to the new
        // member.
        assertEquals("4/50", text(member, R.id.tv_team_person_num));
        assertTrue(member.findViewById(R.id.tv_team_join_or_sign).getVisibility() != View.VISIBLE);
    }

    @Test
    public void searchFindsArmiesAFullOneRefusesAndARejectedApplicantStaysOut() {
        signIn("13800011011");
        SearchArmyActivity search = host.start(SearchArmyActivity.class);
        search.findViewById(R.id.btn_army_search).performClick();
        // An empty keyword is refused at once with a toast; the assertion needs no wait.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_army_search_keyword)).setText("月");
        search.findViewById(R.id.btn_army_search).performClick();
        // The keyword 月 must match 月光 and not 星辰.
        assertTrue(shows("月光"));
        assertFalse(host.visibleTexts().contains("星辰"));
        host.click("申请加入");
        // 月光 is full, so applying to it ends in the 军团人数已满 toast.
        assertTrue(host.runUntil(() -> "军团人数已满".equals(ShadowToast.getTextOfLatestToast()), 5000));

        ((EditText) search.findViewById(R.id.et_army_search_keyword)).setText("烈");
        search.findViewById(R.id.btn_army_search).performClick();
        assertTrue(shows("烈焰"));
        // Keeps the next 申请加入 tap 600 ms after the earlier one.
        pause();
        host.click("申请加入");
        assertTrue(host.runUntil(() -> "申请已提交，请等待审核".equals(ShadowToast.getTextOfLatestToast()), 5000));

        host.closeAll();
        signIn("13800011004");
        // The commander of army 2 opens its approvals list directly by jid.
        ArmyApproveAdd approvals = host.start(ArmyApproveAdd.class,
                new Intent(RuntimeEnvironment.getApplication(), ArmyApproveAdd.class).putExtra("jid", 2));
        assertTrue(shows("新兵乙"));
        assertTrue(tapInRow(approvals.findViewById(R.id.listView_army_approveadd), "新兵乙", R.id.button_item_army_approveadd_no));
        assertTrue(host.runUntil(() -> !host.visibleTexts().contains("新兵乙"), 8000));
        // Rejection removes the request from the list and leaves no armyMembers row for the
        // applicant.
        assertNull(store.find("armyMembers", "uid", 11011));
    }

    @Test
    public void leaderEditsTheAnnouncementAndAnEmptyOneIsRefused() {
        signIn("13800011002");
        TeamPersonActivity home = armyHome(1);
        // The announcement edit icon is VISIBLE for this user; for the plain member checked at the
        // end it is GONE.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_team_person_announcement_update).getVisibility());
        home.findViewById(R.id.iv_team_person_announcement_update).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ArmyAnnouncementActivity, 5000));
        Activity edit = host.current();
        edit.findViewById(R.id.button_army_announcement).performClick();
        // An empty announcement is refused at once with a toast.
        assertEquals("请输入军团公告", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.editText_army_announcement)).setText("周六晚八点团战");
        edit.findViewById(R.id.button_army_announcement).performClick();
        // Saving returns to the same home instance, which then shows the new text.
        assertTrue(host.runUntil(() -> host.current() == home && text(home, R.id.iv_team_person_announcement_content).equals("周六晚八点团战"), 8000));

        host.closeAll();
        signIn("13800011003");
        TeamPersonActivity member = armyHome(1);
        assertEquals(View.GONE, member.findViewById(R.id.iv_team_person_announcement_update).getVisibility());
    }

    @Test
    public void armyHomeShowsTopContributorsGuardedAnchorsMembersAndBadgeSwitch() {
        signIn("13800011003");
        armyEntryOfOwnCard(11003);
        // When the user has an army, the card's army entry opens its home, here army 1; the wait
        // ends once the count ends with "/50".
        assertTrue(host.runUntil(() -> host.current() instanceof TeamPersonActivity
                && text(host.current(), R.id.tv_team_person_num).endsWith("/50"), 8000));
        TeamPersonActivity home = (TeamPersonActivity) host.current();
        assertEquals(1, home.getIntent().getIntExtra("jid", 0));
        assertEquals("星辰军团", text(home, R.id.tv_nav_title));
        // The first top-contributor slot must read 小七, and the two guard slots below must read 橙子
        // then 木木.
        assertTrue(host.runUntil(() -> text(home, R.id.tv_team_person_rank_name1).equals("小七"), 5000));
        assertEquals(List.of("橙子", "木木"), List.of(text(home, R.id.tv_team_protect_rank_name_one), text(home, R.id.tv_team_protect_rank_name_two)));

        home.findViewById(R.id.rl_team_protect_num).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof TeamProtectMemberActivity, 5000));
        assertTrue(shows("橙子", "木木"));
        // Each sub-screen is finished and the test waits for home to be current again, so the next
        // tap lands on home.
        host.current().finish();
        assertTrue(host.runUntil(() -> host.current() == home, 5000));

        home.findViewById(R.id.rl_team_person_member).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof TeamManagerActivity, 5000));
        assertTrue(shows("星河", "北辰", "小七"));
        host.current().finish();
        assertTrue(host.runUntil(() -> host.current() == home, 5000));

        home.findViewById(R.id.team_badge_use).performClick();
        // The badge switch must write showBadge 0 into this member's Store row.
        assertTrue(host.runUntil(() -> store.find("armyMembers", "uid", 11003).getIntValue("showBadge") == 0, 5000));
    }

    @Test
    public void contributionListOrdersMembersByWhatTheyGave() {
        signIn("13800011002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArmyContributionActivity.class)
                .putExtra("jid", 1).putExtra("jname", "星辰");
        Activity list = host.start(ArmyContributionActivity.class, intent);
        // Order is checked by index in the decor view's texts. indexOf gives -1 for a missing
        // name, so a missing 小七 makes 星河 < -1 false and a missing 北辰 makes 小七 < -1 false; all
        // three must be present and in order.
        assertTrue(host.runUntil(() -> {
            List<String> t = InRoom.texts(list.getWindow().getDecorView());
            return t.indexOf("星河") >= 0 && t.indexOf("星河") < t.indexOf("小七") && t.indexOf("小七") < t.indexOf("北辰");
        }, 8000));
        assertTrue(InRoom.texts(list.getWindow().getDecorView()).contains("贡献 26000"));

        // an army that is gone: the server's message, no list
        host.start(ArmyContributionActivity.class, new Intent(intent).putExtra("jid", 999));
        // Waits for the toast carrying the server's message for army 999.
        assertTrue(host.runUntil(() -> "军团不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void controlledRoomsAreListedEnteredAndResigned() {
        signIn("13800011013");
        // Adds a roomAdmins row for room 5001 to the Store before the screen starts, so the list
        // must also show rooms from this row.
        store.table("roomAdmins").add(new JSONObject().fluentPut("roomid", 5001).fluentPut("uid", 11013));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageMoreActivity.class).putExtra("id", 11013);
        Activity manage = host.start(ManageMoreActivity.class, intent);
        assertTrue(shows("星星", "房间号:71101", "晚风", "房间号:71102", "糖糖", "房间号:5001"));
        host.click("辞去场控");
        // 辞去场控 on the first listed room removes that room from the list while 71102 stays, and two
        // roomAdmins rows for this uid remain.
        assertTrue(host.runUntil(() -> !host.visibleTexts().contains("房间号:71101"), 5000));
        assertTrue(host.visibleTexts().contains("房间号:71102"));
        assertEquals(2, store.findAll("roomAdmins", "uid", 11013).size());
    }

    @Test
    public void createdArmyIsLedByItsCreatorAndNamesAreChecked() {
        signIn("13800011016");
        ArmyCreateActivity create = host.start(ArmyCreateActivity.class);
        ((EditText) create.findViewById(R.id.et_army_create_name)).setText("夜");
        create.findViewById(R.id.btn_army_create_submit).performClick();
        // A one-character name fails the 2 to 10 character rule with a toast, checked at once.
        assertEquals("军团名称为2-10个字", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_army_create_name)).setText("星辰");
        ((EditText) create.findViewById(R.id.et_army_create_announcement)).setText("夜里集合");
        create.findViewById(R.id.btn_army_create_submit).performClick();
        // 星辰 is already taken, so the create is refused with 军团名称已存在.
        assertTrue(host.runUntil(() -> "军团名称已存在".equals(ShadowToast.getTextOfLatestToast()), 5000));

        ((EditText) create.findViewById(R.id.et_army_create_name)).setText("夜猫");
        create.findViewById(R.id.btn_army_create_submit).performClick();
        // A free name creates the army and opens its home, showing the creator as commander and a
        // member count of "1/50".
        assertTrue(host.runUntil(() -> host.current() instanceof TeamPersonActivity
                && text(host.current(), R.id.tv_team_person_nickname).equals("夜猫"), 8000));
        assertTrue(text(host.current(), R.id.tv_team_person_commander_name).endsWith("新兵戊"));
        assertEquals("1/50", text(host.current(), R.id.tv_team_person_num));
    }

    @Test
    public void aMemberLeavesTheArmyButItsCommanderCannot() {
        signIn("13800011006");
        TeamPersonActivity commander = armyHome(3);
        commander.findViewById(R.id.rl_team_person_right).performClick();
        assertTrue(host.click("退出战队"));
        assertTrue(host.click("确定"));
        // The commander's attempt to leave is refused by toast, and his army home stays open.
        assertTrue(host.runUntil(() -> "军团长不能退出军团".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(commander.isFinishing());

        host.closeAll();
        signIn("13800011017");
        TeamPersonActivity member = armyHome(2);
        member.findViewById(R.id.rl_team_person_right).performClick();
        assertTrue(host.click("退出战队"));
        assertTrue(host.click("确定"));
        // A member's leave finishes the home, shows 已退出军团, and removes their armyMembers row.
        assertTrue(host.runUntil(member::isFinishing, 5000));
        assertEquals("已退出军团", ShadowToast.getTextOfLatestToast());
        assertNull(store.find("armyMembers", "uid", 11017));
    }
}
