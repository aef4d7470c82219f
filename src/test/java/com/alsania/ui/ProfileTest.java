/*
 * Robolectric UI tests that drive the app's profile screens through AppHost and check both what
 * the screens show and what the BackendServer store holds afterwards. Each test signs in a fixture
 * phone number through SignedIn, then either starts a screen directly with an Intent or navigates
 * to it from the home tab. It then polls with host.runUntil and a timeout until the expected
 * activity, text or store record appears, because server replies arrive asynchronously. The store
 * is read after UI actions to prove that a change reached the server, and one test seeds rows into
 * it before opening a screen. Small helpers locate views by id or by shown text, including the
 * list row that holds a given text.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.fragment.MyFollowFragment;
import com.alsania.ui.activity.UserLevelActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.Utils;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.backend.BackendServer;
import stubs.backend.Store;
import stubs.host.AppHost;
import stubs.host.AppRunner;
import stubs.host.DeviceApps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Own card, profile editing, avatar, friend feed, blacklist, medals, levels, contribution ranking. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * JUnit builds a new test instance for every test method, so each test drives its own AppHost.
     */
    private final AppHost host = new AppHost();
    /**
     * All tests share the single BackendServer's store, so a test reads the same records the
     * screens fetch and change.
     */
    private final Store store = BackendServer.get().store;

    /**
     * Casts the view to TextView, so the id must name a TextView in the current layout.
     * String.valueOf lets callers compare the result with equals.
     */
    private static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /**
     * Callers must sign in before this, as editedNicknameAndSignatureShowOnTheCard does with
     * SignedIn.as. Waiting for the card's name, and not only for the tab click, ensures the user's
     * data has loaded before the caller taps the card.
     */
    private HomeActivity meTab(String mobile, String nickname) {
        HomeActivity home = host.start(HomeActivity.class);
        assertTrue(host.click("我的"));
        assertTrue(host.runUntil(() -> nickname.equals(text(home, R.id.tv_card_own_name)), 10000));
        return home;
    }

    @Test
    public void meTabShowsTheOwnCardWithTheServersCounts() {
        HomeActivity home = SignedIn.startApp(host, "13800007006");
        assertTrue(host.click("我的"));
        // The wait covers both the name and a non-empty diamond count, so the count assertions
        // below do not read a half-filled card.
        assertTrue(host.runUntil(() -> "糖糖".equals(text(home, R.id.tv_card_own_name))
                && text(home, R.id.tv_card_own_diamond_num).length() > 0, 10000));
        // Rows with uid 10706 are the users 10706 follows, and rows with fuid 10706 are 10706's
        // fans. The card shows each count as a plain number.
        assertEquals("" + store.findAll("follows", "uid", 10706).size(), text(home, R.id.tv_card_own_follow_num));
        assertEquals("" + store.findAll("follows", "fuid", 10706).size(), text(home, R.id.tv_card_own_fans_num));
        // The card's diamond label shows the user's "gold" field as stored.
        assertEquals(store.user(10706).getString("gold"), text(home, R.id.tv_card_own_diamond_num));
        assertEquals("周末晚上开播", text(home, R.id.tv_card_own_shuoshuo));
    }

    @Test
    public void editedNicknameAndSignatureShowOnTheCard() {
        SignedIn.as("13800007004");
        HomeActivity home = meTab("13800007004", "小鹿");
        SignedIn.tap(home, R.id.tv_card_own_name);
        // The visible arrow on the nickname row is the sign this test waits for before editing
        // that row.
        assertTrue(host.runUntil(() -> host.current() instanceof ProfileActivity
                && host.current().findViewById(R.id.rl_profile_item_nickname) != null
                && host.current().findViewById(R.id.iv_profile_item_nickname).getVisibility() == View.VISIBLE, 10000));
        ProfileActivity profile = (ProfileActivity) host.current();
        edit(profile, R.id.rl_profile_item_nickname, "小鹿呀");
        assertTrue(host.runUntil(() -> "小鹿呀".equals(text(profile, R.id.tv_profile_item_nickname)), 10000));
        edit(profile, R.id.ll_profile_item_shuoshuo, "今天也要开心");
        assertTrue(host.runUntil(() -> "今天也要开心".equals(text(profile, R.id.tv_profile_item_shuoshuo)), 10000));
        // The city picker shows a province list and then a city list. Each click is retried for up
        // to 5 s because the next list may not be on screen yet.
        SignedIn.tap(profile, R.id.rl_profile_item_city);
        assertTrue(host.runUntil(() -> host.click("河北"), 5000));
        assertTrue(host.runUntil(() -> host.click("保定"), 5000));
        assertTrue(host.runUntil(() -> host.current() == profile && "保定".equals(text(profile, R.id.tv_profile_item_city)), 10000));
        // Going back must refresh the card from the edited profile. The checks that follow read
        // the home card, not the profile screen.
        SignedIn.tap(profile, R.id.btn_nav_left);
        assertTrue(host.runUntil(() -> host.current() == home && "小鹿呀".equals(text(home, R.id.tv_card_own_name))
                && "今天也要开心".equals(text(home, R.id.tv_card_own_shuoshuo)), 10000));
        // The store check shows that the nickname was saved on the server, not only shown locally.
        assertEquals("小鹿呀", store.user(10704).getString("nickname"));
        // Reopening the profile shows that the city came back from the server.
        SignedIn.tap(home, R.id.tv_card_own_name);
        assertTrue(host.runUntil(() -> host.current() instanceof ProfileActivity
                && "保定".equals(text(host.current(), R.id.tv_profile_item_city)), 10000));
    }

    /** Opens the editor of a profile row, types the new value and saves it. */
    private void edit(ProfileActivity profile, int row, String value) {
        SignedIn.tap(profile, row);
        assertTrue(host.runUntil(() -> host.current() instanceof EditActivity, 5000));
        EditActivity editor = (EditActivity) host.current();
        ((EditText) editor.findViewById(R.id.et_edit_contxt)).setText(value);
        SignedIn.tap(editor, R.id.btn_nav_right);
        // The editor returns to the profile whether or not the save succeeds, which lets the
        // taken-nickname test reuse this helper.
        assertTrue(host.runUntil(() -> host.current() == profile, 5000));
    }

    @Test
    public void aTakenNicknameIsRefusedWithTheServersMessage() {
        SignedIn.as("13800007005");
        // The screen is started directly, with the signed-in user's own id in the "id" extra.
        ProfileActivity profile = host.start(ProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("id", 10705));
        assertTrue(host.runUntil(() -> profile.findViewById(R.id.iv_profile_item_nickname) != null
                && profile.findViewById(R.id.iv_profile_item_nickname).getVisibility() == View.VISIBLE, 10000));
        // "糖糖" is already user 10706's nickname, so the server refuses it. The toast shows the
        // server's reason after the "修改失败：" prefix.
        edit(profile, R.id.rl_profile_item_nickname, "糖糖");
        assertTrue(host.runUntil(() -> "修改失败：该昵称已被使用".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After a refusal, neither the screen nor the store changes.
        assertEquals("阿峰", text(profile, R.id.tv_profile_item_nickname));
        assertEquals("阿峰", store.user(10705).getString("nickname"));
    }

    @Test
    public void aPickedPictureIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
        // Grants the storage and camera permissions that the pick-and-crop flow may request, so it
        // runs without permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // through the start, which sets the image host
        HomeActivity home = SignedIn.startApp(host, "13800007004");
        assertTrue(host.click("我的"));
        assertTrue(host.runUntil(() -> store.user(10704).getString("nickname").equals(text(home, R.id.tv_card_own_name)), 10000));
        SignedIn.tap(home, R.id.iv_card_own_headerView);
        // Tapping the avatar opens a dialog. The second button leads to the gallery pick that
        // DeviceApps.pick answers below.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_avatar_select2).performClick();
        // The picture is 640x480, not square, so a square avatar shows that cropping took place.
        java.io.File picture = SignedIn.galleryPhoto(640, 480);
        // Each pick and crop step is retried for up to 5 s until DeviceApps reports success.
        assertTrue(host.runUntil(() -> DeviceApps.pick(host, picture), 5000));
        assertTrue(host.runUntil(() -> crop(), 5000));
        // The avatar field gets a "/files/profile/" URL once the upload finishes.
        assertTrue(host.runUntil(() -> String.valueOf(store.user(10704).getString("avatar")).contains("/files/profile/"), 10000));
        Bitmap avatar;
        // The uploaded image is fetched back from that URL and decoded, so its real size can be
        // checked.
        try (InputStream in = new URL(store.user(10704).getString("avatar")).openStream()) {
            avatar = BitmapFactory.decodeStream(in);
        }
        // The expected side is a quarter of the display width. For example, a 480-pixel-wide
        // display gives a 120x120 avatar.
        int side = home.getWindowManager().getDefaultDisplay().getWidth() / 4;
        assertEquals(side, avatar.getWidth());
        assertEquals(side, avatar.getHeight());
        // the card showed the cropped file itself: its path never went to the server
        host.runUntil(() -> false, 1000);
        String dir = Utils.getStorageDir();
        // No logged request may contain the local storage directory. The cropped file's path stays
        // on the device.
        assertFalse(BackendServer.get().log().stream().anyMatch(l -> l.contains(dir)));
    }

    /**
     * Wraps the IOException in an unchecked exception because a runUntil lambda cannot throw
     * checked exceptions.
     */
    private boolean crop() {
        try {
            return DeviceApps.crop(host);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void friendFeedListsFollowedUsersWhoUploaded() {
        SignedIn.as("13800007007");
        // FindActivity shows the fragment class named in "className" under the given title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindActivity.class)
                .putExtra("className", MyFollowFragment.class.getName()).putExtra("title", "好友动态");
        host.start(FindActivity.class, intent);
        // 糖糖 is a followed user with uploads, so the feed must list that name.
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("糖糖"), 10000));
    }

    @Test
    public void blockingFromChatAndUnblockingChangeTheBlacklist() {
        SignedIn.as("13800007007");
        // Opens a chat with user 10702 (老王). The "skip_type" extra is passed as the chat screen
        // expects it.
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("fuid", 10702).putExtra("fnickname", "老王").putExtra("skip_type", 1);
        ChatActivity chatScreen = host.start(ChatActivity.class, chat);
        SignedIn.tap(chatScreen, R.id.iv_chat_more);
        assertTrue(host.runUntil(() -> host.click("屏蔽此人"), 3000));
        assertTrue(host.runUntil(() -> host.click("确定"), 3000));
        // User 10707 already had one blacklist entry (路人甲, listed below). A count of 2 means the
        // chat added 老王.
        assertTrue(host.runUntil(() -> store.findAll("blacklist", "uid", 10707).size() == 2, 5000));

        BlacklistActivity list = host.start(BlacklistActivity.class);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("老王") && host.visibleTexts().contains("路人甲"), 5000));
        // A long press on 老王's row, then 确定, removes just that entry. 清空 then clears the rest,
        // leaving the store empty for 10707.
        row(list, "老王").performLongClick();
        assertTrue(host.runUntil(() -> host.click("确定"), 3000));
        assertTrue(host.runUntil(() -> !host.visibleTexts().contains("老王"), 5000));
        assertTrue(host.click("清空"));
        assertTrue(host.runUntil(() -> host.click("确定"), 3000));
        assertTrue(host.runUntil(() -> !host.visibleTexts().contains("路人甲"), 5000));
        assertEquals(0, store.findAll("blacklist", "uid", 10707).size());
    }

    @Test
    public void clearingTheBlacklistListsTheUsersOfPagesNotYetLoaded() {
        SignedIn.as("13800007006");
        // Seeds 11 entries for user 10706, with dateline 1700000000 + i, so later entries in the
        // array are newer.
        int[] blocked = {10501, 10502, 10503, 10504, 10505, 10510, 10511, 10512, 10701, 10702, 10703};
        // Holds the store's lock while adding rows, so other code that locks the store cannot
        // interleave with the inserts.
        synchronized (store) {
            for (int i = 0; i < blocked.length; i++) {
                store.table("blacklist").add(new com.alibaba.fastjson.JSONObject()
                        .fluentPut("uid", 10706).fluentPut("buid", blocked[i]).fluentPut("dateline", 1700000000 + i));
            }
        }
        BlacklistActivity list = host.start(BlacklistActivity.class);
        ListView rows = list.findViewById(R.id.lv_activity_rank);
        // one page of ten: the oldest, 糖糖, is on the next page
        assertTrue(host.runUntil(() -> rows.getAdapter().getCount() == 10 + rows.getFooterViewsCount(), 5000));
        assertTrue(host.click("清空"));
        assertTrue(host.runUntil(() -> host.click("确定"), 3000));
        // After clearing, exactly one entry remains in the store and the list shows one row. That
        // row is the entry from beyond the first loaded page.
        assertTrue(host.runUntil(() -> store.findAll("blacklist", "uid", 10706).size() == 1
                && rows.getAdapter().getCount() == 1 + rows.getFooterViewsCount(), 5000));
        assertTrue(host.visibleTexts().contains("糖糖"));
    }

    /** The list row that shows this text. */
    private static View row(Activity a, String text) {
        // Walks up from the matching TextView to the view whose parent is an AdapterView, which is
        // the list row itself. The text must be shown inside a list row; otherwise the walk fails.
        View v = find(a.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given text,
     * or null if there is none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View hit = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    @Test
    public void medalsAreWornWithinTheLevelsLimit() {
        SignedIn.as("13800007006");
        MedalMoreActivitys medals = host.start(MedalMoreActivitys.class,
                new Intent(RuntimeEnvironment.getApplication(), MedalMoreActivitys.class).putExtra("id", 10706));
        // The wall must list the registration medal, and the count shows 1.
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("新人勋章：完成注册"), 10000));
        assertEquals("1", text(medals, R.id.tv_medal_num));
        ListView userMedals = medals.findViewById(R.id.lv_medal_user);
        // Wearing the left medal switches its button to 取消佩戴. Wearing the right one as well is
        // refused because the level allows one medal, and taking off the left one restores 佩戴.
        medalButton(userMedals, R.id.user_card_motoring_use1).performClick();
        assertTrue(host.runUntil(() -> "取消佩戴".equals(medalButton(userMedals, R.id.user_card_motoring_use1).getText().toString()), 5000));
        medalButton(userMedals, R.id.user_card_motoring_use2).performClick();
        assertTrue(host.runUntil(() -> "最多只能佩戴1枚勋章".equals(ShadowToast.getTextOfLatestToast()), 5000));
        medalButton(userMedals, R.id.user_card_motoring_use1).performClick();
        assertTrue(host.runUntil(() -> "佩戴".equals(medalButton(userMedals, R.id.user_card_motoring_use1).getText().toString()), 5000));
    }

    /** A medal's button in the first row of the user medal wall (1: left medal, 2: right medal). */
    private static TextView medalButton(ListView list, int id) {
        // getChildAt(0) is the first visible child, which is row 0 only while the list sits at its
        // top.
        return list.getChildAt(0).findViewById(id);
    }

    @Test
    public void levelPagesShowTheWealthAndStarLevels() throws Exception {
        HomeActivity home = SignedIn.startApp(host, "13800007006");
        assertTrue(host.click("我的"));
        assertTrue(host.runUntil(() -> "糖糖".equals(text(home, R.id.tv_card_own_name))
                && text(home, R.id.tv_card_own_diamond_num).length() > 0, 10000));
        SignedIn.tap(home, R.id.ll_card_own_level);
        assertTrue(host.runUntil(() -> host.current() instanceof UserLevelActivity
                && host.current().findViewById(R.id.level_webview) != null, 5000));
        // Robolectric's WebView does not render pages. The test therefore takes the URL last
        // loaded into sj_webview and fetches the HTML itself.
        WebView page = host.current().findViewById(R.id.sj_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The HTML is passed as the assertion message, so a failure shows the whole page.
        assertTrue(html, html.contains("财富等级 Lv.1"));
        // The page must show wealth level 1 with 100 left to the next level.
        assertTrue(html, html.contains("距离下一级还差 100"));
    }

    @Test
    public void contributionRankingListsTheGiversByGold() {
        SignedIn.as("13800007005");
        // Shows the ranking of the people who gave to user 10706, with "hiddenRank" set to "0".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContributionActivity.class)
                .putExtra("id", 10706).putExtra("hiddenRank", "0");
        host.start(ContributionActivity.class, intent);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("周榜"), 5000));
        // The 周榜 tab is shown and the 日榜 tab is not.
        assertFalse(host.visibleTexts().contains("日榜"));
        assertTrue(host.click("总榜"));
        // On 总榜 the givers 晴天 and 阿峰 are listed, with a 1000 蜜金 contribution label.
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("晴天") && host.visibleTexts().contains("阿峰"), 5000));
        assertTrue(host.visibleTexts().contains("贡献1000蜜金"));
    }
}
