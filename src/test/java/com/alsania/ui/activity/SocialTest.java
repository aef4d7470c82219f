/*
 * Drives another user's card, the follow and fan lists, and the photo wall through the app's real
 * screens, then checks each step against the stub backend's store and request log and the stub
 * chat server's room membership. Each test signs in a seeded account with SignedIn.as, starts an
 * activity chosen by an id extra, and then polls the host with runUntil and a millisecond timeout
 * until the expected text or screen appears. If the wait times out, the assertion fails. The store
 * field is the backend's data, read before and after actions so row counts can be compared.
 */
package com.alsania.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.ui.CardActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.ui.SignedIn;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.InRoom;
import com.alsania.ui.relation.RelationPraseActivity;
import com.alsania.ui.takepicture.PictrueUploadActivity;
import com.alsania.ui.takepicture.PictureAcitivityPreview;
import com.alsania.ui.takepicture.TakePictureActivity;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.Store;
import stubs.host.AppHost;
import stubs.host.AppRunner;
import stubs.host.DeviceApps;
import stubs.xmpp.XmppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's card, photo wall, follow and fan lists. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialTest {
    /**
     * One host per test instance; it tracks the current activity and the visible texts that every
     * assertion polls.
     */
    private final AppHost host = new AppHost();
    /**
     * The backend's data, read directly to check what the app's requests changed.
     */
    private final Store store = BackendServer.get().store;

    /**
     * Reads a TextView's text as a String; String.valueOf turns a null text into "null" rather
     * than throwing, so polls that compare with equals just keep waiting.
     */
    private static String text(android.app.Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    @Test
    public void followingFromTheirCardAddsThemToMyFollowsAndMeToTheirFans() {
        // The account signed in here is treated below as uid 10705: it is the id opened in
        // MyFollowActivity and the one looked for in room membership.
        SignedIn.as("13800007005");
        // The card shown is chosen only by the id extra; card 10702 starts unfollowed, as the next
        // assertion checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardActivity.class).putExtra("id", 10702);
        CardActivity card = host.start(CardActivity.class, intent);
        assertTrue(host.runUntil(() -> "老王".equals(text(card, R.id.tv_card_other_name)), 10000));
        assertEquals("关注", text(card, R.id.tv_other_follow));
        // The label change is polled rather than asserted right away, since the follow goes
        // through the backend first.
        SignedIn.tap(card, R.id.btn_other_follow);
        assertTrue(host.runUntil(() -> "已关注".equals(text(card, R.id.tv_other_follow)), 5000));

        // The fans count opens the fans list of the card's user, where the signed-in user's own
        // nickname must now appear.
        SignedIn.tap(card, R.id.tv_card_other_fans_num);
        assertTrue(host.runUntil(() -> host.current() instanceof MyFansActivity && host.visibleTexts().contains("阿峰"), 5000));
        // Opens the follow list of uid 10705, the signed-in user, to see the same follow from the
        // other side.
        host.start(MyFollowActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyFollowActivity.class).putExtra("id", 10705));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("老王"), 5000));
    }

    @Test
    public void theirAchievementsAndAlbumShowAPhotoOpensAndTheLiveEntryEntersTheRoom() {
        SignedIn.as("13800007005");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardActivity.class).putExtra("id", 10706);
        CardActivity card = host.start(CardActivity.class, intent);
        // Waits up to ten seconds for the card's charm value and gift tallies to load.
        assertTrue(host.runUntil(() -> host.visibleTexts().containsAll(List.of("魅力值：1300", "玫瑰 × 30", "跑车 × 1")), 10000));
        // Switches the card to its photo tab; the grid is only filled after this.
        assertTrue(host.click("靓照"));
        RecyclerView grid = card.findViewById(R.id.other_photo_recycler);
        assertTrue(host.runUntil(() -> grid.getChildCount() > 0, 5000));
        SignedIn.pause(host);
        grid.getChildAt(0).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof PhotoScrollActivity, 5000));
        // she is off air: her card's entry does not say 直播中 and enters her room
        assertTrue(card.findViewById(R.id.rl_other_living_status).isShown());
        assertFalse(InRoom.texts(card.getWindow().getDecorView()).contains("直播中"));
        SignedIn.tap(card, R.id.rl_other_living_status);
        // Both conditions must hold together: the room screen is on top and the chat server lists
        // uid 10705 in room 70601.
        assertTrue(host.runUntil(() -> host.current() instanceof AudioShowActivity
                && XmppServer.get().rooms.usersIn(70601).contains(10705), 15000));

        // Copies the first intent's extras but replaces the id with 10501, a user who is live, so
        // the animated living badge should become visible.
        CardActivity anchor = host.start(CardActivity.class, new Intent(intent).putExtra("id", 10501));
        assertTrue(host.runUntil(() -> anchor.findViewById(R.id.other_lottie_living).getVisibility() == View.VISIBLE, 10000));
        SignedIn.tap(anchor, R.id.btn_other_follow);
        assertTrue(host.runUntil(() -> "已关注".equals(text(anchor, R.id.tv_other_follow)), 5000));
        // Marks the log length so that only requests made after this tap are searched below.
        int logFrom = BackendServer.get().log().size();
        SignedIn.tap(anchor, R.id.other_lottie_living);
        // entered as a viewer: the room is joined (20001), the room server holds the user, and the followed anchor has no 关注
        assertTrue(host.runUntil(() -> host.current() instanceof AudioShowActivity
                && XmppServer.get().rooms.usersIn(5001).contains(10705), 15000));
        // Looked up once; the poll below rechecks this same view's visibility.
        View follow = host.current().findViewById(R.id.tv_yj_follow);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("糖糖") && follow.getVisibility() == View.GONE, 5000));
        List<String> log = BackendServer.get().log();
        // Searches only the requests since logFrom for the task call that carries room id 5001.
        assertTrue(log.subList(logFrom, log.size()).stream().anyMatch(l -> l.contains("/task/20001") && l.contains("roomid=5001")));
    }

    @Test
    public void aFanIsFollowedBackFromTheFansListAndPraisersAreListed() {
        // Signs in with the account whose fans list, uid 10704, is opened next.
        SignedIn.as("13800007004");
        host.start(MyFansActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyFansActivity.class).putExtra("id", 10704));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("晴天") && host.visibleTexts().contains("+关注"), 5000));
        assertTrue(host.click("+关注"));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("互相关注"), 5000));
        // Counting rows rather than testing for presence also catches a doubled follow row from
        // 10704 to 10701.
        assertEquals(1, store.findAll("follows", "uid", 10704).stream()
                .filter(f -> ((com.alibaba.fastjson.JSONObject) f).getIntValue("fuid") == 10701).count());

        // Opens the praise list for id 10706 and waits for the seeded nickname to appear in it.
        host.start(RelationPraseActivity.class, new Intent(RuntimeEnvironment.getApplication(), RelationPraseActivity.class).putExtra("id", 10706));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("晴天"), 5000));
    }

    @Test
    public void anUploadedPhotoJoinsTheWallAndCanBePraisedInTheViewer() throws Exception {
        // Grants storage and camera permissions before the picture flow starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SignedIn.as("13800007001");
        // Photo count before the upload, so the later check can require exactly before + 1.
        int before = store.findAll("photos", "uid", 10701).size();
        HomeActivity home = host.start(HomeActivity.class);
        assertTrue(host.click("我的"));
        assertTrue(host.runUntil(() -> "晴天".equals(text(home, R.id.tv_card_own_name)), 10000));
        SignedIn.tap(home, R.id.ll_user_card_own_liangzhao);
        assertTrue(host.runUntil(() -> host.current() instanceof MyPhotoActivity && host.visibleTexts().contains("+ 上传照片"), 5000));
        SignedIn.pause(host);
        assertTrue(host.click("+ 上传照片"));
        assertTrue(host.runUntil(() -> host.current() instanceof TakePictureActivity, 5000));
        assertTrue(host.click("从相册选择"));
        // Creates an 800 by 600 gallery image file, which the picker below hands back to the app.
        File picture = SignedIn.galleryPhoto(800, 600);
        // Retried until the picker stub accepts the file, for up to three seconds.
        assertTrue(host.runUntil(() -> DeviceApps.pick(host, picture), 3000));
        assertTrue(host.runUntil(() -> host.current() instanceof PictureAcitivityPreview, 5000));
        // Skips the preview screen and goes on to the upload screen.
        SignedIn.tap(host.current(), R.id.iv_picture_skip);
        assertTrue(host.runUntil(() -> host.current() instanceof PictrueUploadActivity, 5000));
        SignedIn.tap(host.current(), R.id.btn_nav_right);
        // Within ten seconds the wall must be back on top, the store must hold one more photo, and
        // the new photo's zero-praise label must show.
        assertTrue(host.runUntil(() -> host.current() instanceof MyPhotoActivity
                && store.findAll("photos", "uid", 10701).size() == before + 1 && host.visibleTexts().contains("♡ 0"), 10000));

        MyPhotoActivity wall = (MyPhotoActivity) host.current();
        androidx.recyclerview.widget.RecyclerView grid = wall.findViewById(R.id.photo_recycler);
        SignedIn.pause(host);
        // Opens the viewer from the grid's second cell.
        grid.getChildAt(1).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof PhotoScrollActivity, 5000));
        // A praise from the viewer moves the counter label from 0 to 1.
        assertTrue(host.click("赞 0"));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("赞 1"), 5000));
    }
}
