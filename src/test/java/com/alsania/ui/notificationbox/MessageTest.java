/*
 * Tests messaging between the signed-in app and other seeded users. It covers conversation rows
 * and unread counts, one-to-one chat, local history kept across restarts, messages held for a
 * logged-out user, blocking, gifts, props, the service chat, and the notice rows for comments,
 * praise and feed news. Other users are ChatPeer connections to the stub chat server, opened
 * through peer() so that the @After method disconnects them all. A peer's inbox shows what the app
 * sent it, and say() sends as that user. startApp signs in and waits for the chat connection and
 * the emoji cache, and messageTab returns the view of the message fragment. Results are checked
 * against the local ChatDao, the backend store and the visible texts.
 */
package com.alsania.ui.notificationbox;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.chat.ChatDao;
import com.alsania.data.BadgeManager;
import com.alsania.data.ChatMessage;
import com.alsania.fragment.SettingFragment;
import com.alsania.ui.FindActivity;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.FriendActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.SignedIn;
import com.alsania.ui.emoji.EmojiCache;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.ui.show.OtherViewer;
import com.alsania.utils.ConnectionManager;
import com.alsania.utils.DrawableSpan;
import com.alsania.ui.show.InRoom;
import com.mifeng.ui.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.host.AppRunner;
import stubs.xmpp.XmppServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The conversation list and its notice rows, a one-to-one chat with its local history, the emoji list. */
@RunWith(AppRunner.class)
public class MessageTest {
    private final AppHost host = new AppHost();
    /**
     * Every peer opened by a test, so that all of them are closed after it.
     */
    private final List<ChatPeer> peers = new ArrayList<>();

    @After
    public void disconnect() {
        for (ChatPeer peer : peers) {
            peer.close();
        }
    }

    /**
     * Creates a peer and records it for cleanup; tests open peers through this method rather than
     * through the constructor.
     */
    private ChatPeer peer(int uid) throws Exception {
        ChatPeer peer = new ChatPeer(uid);
        peers.add(peer);
        return peer;
    }

    private HomeActivity startApp(String mobile) {
        HomeActivity home = SignedIn.startApp(host, mobile);
        // The test goes on only when the chat connection is up and the emoji urls are loaded.
        assertTrue(host.runUntil(() -> ConnectionManager.getInstance().isConnected() && !EmojiCache.urls.isEmpty(), 10000));
        return home;
    }

    private View messageTab(HomeActivity home) {
        // Switches to the message tab and runs for 300 ms so that the fragment tagged "message"
        // has its view.
        SignedIn.pause(host);
        assertTrue(host.click("消息"));
        host.runUntil(() -> false, 300);
        return home.getSupportFragmentManager().findFragmentByTag("message").getView();
    }

    /**
     * Opens a chat with an ordinary user, relation 0 and not official, from extras alone, without
     * going through the list.
     */
    private ChatActivity openChat(int fuid, String nickname) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("fuid", fuid).putExtra("fnickname", nickname).putExtra("favatar", "")
                .putExtra("relation", 0).putExtra("f_gender", 1).putExtra("isOfficial", "0");
        return host.start(ChatActivity.class, intent);
    }

    /** The texts of a view and all it holds. */

    private static TextView rowText(View root, String text) {
        // A depth-first search that returns the first TextView whose whole text equals the given
        // one, or null; partial matches do not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView hit = rowText(((ViewGroup) root).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    @Test
    public void textWithEmojiReachesTheOtherUserAndShowsAsPicture() throws Exception {
        // The peer connects before the app starts, so it is online to receive.
        ChatPeer other = peer(10802);
        startApp("13800008001");
        ChatActivity chat = openChat(10802, "大壮");
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("大壮"), 5000));

        EditText input = chat.findViewById(R.id.et_chat_input);
        input.setText("你好");
        chat.findViewById(R.id.iv_chat_emoji).performClick();
        host.runUntil(() -> false, 300);
        // The grid of the emoji panel's first page is taken from nested first children of the
        // emoji view.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.emoji_view)).getChildAt(0)).getChildAt(0);
        // Waits until the smiley's picture is cached, so that clicking it inserts a drawn span.
        assertTrue(host.runUntil(() -> EmojiCache.isCached(EmojiCache.staticUrls.get("[微笑]")), 5000));
        grid.getChildAt(0).performClick();
        // Picking the emoji appends its code to the typed text.
        assertEquals("你好[微笑]", input.getText().toString());
        // the picked emoji shows in the input box as its picture
        assertNotNull(((BitmapDrawable) input.getText().getSpans(0, 6, DrawableSpan.class)[0].getDrawable()).getBitmap());
        chat.findViewById(R.id.btn_chat_send).performClick();

        // Type 1 is the text message in the JSON body the peer receives.
        assertTrue(host.runUntil(() -> other.got(1) != null, 8000));
        JSONObject got = other.got(1);
        assertEquals("你好[微笑]", got.getString("content"));
        assertEquals("小美", got.getString("nickname"));
        // In the chat the code is drawn as the emoji's picture.
        TextView shown = rowText(chat.findViewById(R.id.lv_chat_messages), "你好[微笑]");
        Spanned text = (Spanned) shown.getText();
        // Exactly one drawable span, so the code is drawn once.
        assertEquals(1, text.getSpans(0, text.length(), DrawableSpan.class).length);
        assertEquals("", input.getText().toString());
        // the other side's replies show in the open chat
        other.say(10801, "收到", "大壮");
        other.say(10801, "稍等", "大壮");
        assertTrue(host.runUntil(() -> rowText(chat.findViewById(R.id.lv_chat_messages), "收到") != null
                && rowText(chat.findViewById(R.id.lv_chat_messages), "稍等") != null, 8000));
        // a reply whose emoji picture can't be fetched (the server lost it) shows at once, as its code
        com.alibaba.fastjson.JSONObject cry = BackendServer.get().store.find("emoji", "id", 2);
        BackendServer.get().store.table("emoji").remove(cry);
        other.say(10801, "[大哭]", "大壮");
        assertTrue(host.runUntil(() -> rowText(chat.findViewById(R.id.lv_chat_messages), "[大哭]") != null, 5000));
        BackendServer.get().store.table("emoji").add(cry);
    }

    @Test
    public void messageFromAnotherUserIsListedUnreadOpensAndStaysAfterRestart() throws Exception {
        ChatPeer other = peer(10803);
        HomeActivity home = startApp("13800008001");
        View list = messageTab(home);
        other.say(10801, "在吗？", "阿花");
        // The row shows the sender's nickname, the text and an unread count of 1.
        assertTrue(host.runUntil(() -> InRoom.texts(list).containsAll(List.of("阿花", "在吗？", "1")), 8000));

        // The app closes and starts again: the conversation comes from the local store.
        host.closeAll();
        home = startApp("13800008001");
        View again = messageTab(home);
        assertTrue(host.runUntil(() -> InRoom.texts(again).containsAll(List.of("阿花", "在吗？", "1")), 5000));

        SignedIn.pause(host);
        host.click("在吗？");
        assertTrue(host.runUntil(() -> host.current() instanceof ChatActivity && host.visibleTexts().contains("在吗？"), 5000));
        // Opening the conversation marks its messages read in the local store.
        assertEquals(0, new ChatDao().getUnreadCount(10801, 10803));
        host.current().finish();
        // After the chat is left, the row's unread count of 1 is gone.
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity && !InRoom.texts(again).contains("1"), 5000));
    }

    @Test
    public void messageAfterLogoutWaitsAtTheServerForTheNextLogin() throws Exception {
        ChatPeer other = peer(10805);
        startApp("13800008003");
        Activity settings = host.start(FragmentContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FragmentContainerActivity.class).putExtra("className", SettingFragment.class.getName()));
        // Logs out through settings and confirms the dialog.
        SignedIn.tap(settings, R.id.btn_setting_logout);
        assertTrue(host.click("确定"));
        assertTrue(host.runUntil(() -> host.current() instanceof LoginListActivity, 5000));
        other.say(10803, "退出后还能收到吗", "路过的");
        // The chat server holds the message for im10803, and nothing is stored locally.
        assertTrue(host.runUntil(() -> !XmppServer.get().waiting("im10803").isEmpty(), 5000));
        assertEquals(0, new ChatDao().getMessageCount(10803));
        // Signing in again brings the held message into the list.
        View list = messageTab(startApp("13800008003"));
        assertTrue(host.runUntil(() -> InRoom.texts(list).containsAll(List.of("路过的", "退出后还能收到吗")), 8000));
    }

    @Test
    public void readAllClearsTheUnreadCountsAndSwipeDeletes() throws Exception {
        ChatPeer a = peer(10802);
        ChatPeer b = peer(10803);
        HomeActivity home = startApp("13800008001");
        View list = messageTab(home);
        a.say(10801, "第一条", "大壮");
        assertTrue(host.runUntil(() -> InRoom.texts(list).contains("第一条"), 5000));
        b.say(10801, "第二条", "阿花");
        assertTrue(host.runUntil(() -> InRoom.texts(list).contains("第二条"), 5000));
        b.say(10801, "第三条", "阿花");
        // 1 and 2 are the unread counts of the two conversations, three unread in all.
        assertTrue(host.runUntil(() -> InRoom.texts(list).containsAll(List.of("大壮", "阿花", "第三条", "1", "2")), 5000));
        assertEquals(3, new ChatDao().getUnreadCount(10801));

        // Read-all clears every count at once.
        list.findViewById(R.id.tv_news_all_read).performClick();
        assertTrue(host.runUntil(() -> !InRoom.texts(list).contains("1") && !InRoom.texts(list).contains("2"), 2000));
        assertEquals(0, new ChatDao().getUnreadCount(10801));
        // After read-all, peer a also receives a message of type 4.
        assertTrue(host.runUntil(() -> a.got(4) != null, 5000));

        // a conversation swiped away is deleted with its messages
        SignedIn.pause(host);
        // Clicks the first delete action the host finds.
        assertTrue(host.click("删除"));
        // Of the three messages, two belong to the second sender; 3 minus those 2 leaves 1, so
        // that conversation was deleted.
        assertEquals(1, new ChatDao().getMessageCount(10801));
        // Exactly one of the two nicknames is still listed.
        assertTrue(host.runUntil(() -> InRoom.texts(list).contains("大壮") != InRoom.texts(list).contains("阿花"), 2000));
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        ChatPeer other = peer(10802);
        startApp("13800008001");
        ChatActivity chat = openChat(10802, "大壮");
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("   ");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // Waits 1.5 s to give any send the time to happen before checking that none did.
        host.runUntil(() -> false, 1500);
        // Nothing is stored locally, nothing is received, and no row is added to the chat list.
        assertTrue(new ChatDao().queryMessages(10801, 10802, 0, 10).isEmpty());
        assertNull(other.got(1));
        assertEquals(0, ((ListView) chat.findViewById(R.id.lv_chat_messages)).getAdapter().getCount());
    }

    @Test
    public void messageToUserWhoBlockedMeIsRefused() throws Exception {
        ChatPeer other = peer(10804);
        startApp("13800008005");
        ChatActivity chat = openChat(10804, "老李");
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("交个朋友");
        chat.findViewById(R.id.btn_chat_send).performClick();
        assertTrue(host.runUntil(() -> {
            List<ChatMessage> sent = new ChatDao().queryMessages(10805, 10804, 0, 1);
            // State 4 is the state the refused message is stored with.
            return !sent.isEmpty() && sent.get(0).getState() == 4;
        }, 8000));
        assertTrue(other.inbox.isEmpty());
    }

    @Test
    public void giftFromChatIsPaidFromBalanceAndArrivesAsGiftMessage() throws Exception {
        ChatPeer other = peer(10802);
        startApp("13800008001");
        // The balance before the gift, shown on the chat's gift label.
        int gold = BackendServer.get().store.user(10801).getIntValue("gold");
        ChatActivity chat = openChat(10802, "大壮");
        assertTrue(host.runUntil(() -> String.valueOf(((TextView) chat.findViewById(R.id.tv_chat_gift_money)).getText())
                .contains(String.valueOf(gold)), 5000));
        chat.findViewById(R.id.iv_chat_gift).performClick();
        host.runUntil(() -> false, 300);
        assertTrue(host.click("玫瑰"));
        chat.findViewById(R.id.btn_chat_gift_send).performClick();
        assertTrue(host.runUntil(() -> other.got(25) != null, 8000));
        // One rose costs 10 gold, so the balance goes from gold to gold - 10.
        assertEquals(gold - 10, BackendServer.get().store.user(10801).getIntValue("gold"));
        // Type 25 is the gift message, and its extra field carries the gift name and counts
        // separated by ||.
        assertTrue(other.got(25).getString("extra").contains("||玫瑰||1||1"));
    }

    @Test
    public void reportAndBlockFromChatThenTheBlockedUsersMessagesDoNotArrive() throws Exception {
        ChatPeer other = peer(10802);
        startApp("13800008003");
        ChatActivity chat = openChat(10802, "大壮");
        chat.findViewById(R.id.iv_chat_more).performClick();
        // Retried until the menu shows the report item.
        assertTrue(host.runUntil(() -> host.click("举报此人"), 2000));
        assertTrue(host.runUntil(() -> host.click("确定"), 2000));
        // The report is stored in the backend under the reporter's uid, 10803.
        assertTrue(host.runUntil(() -> !BackendServer.get().store.findAll("reports", "uid", 10803).isEmpty(), 5000));

        SignedIn.pause(host);
        chat.findViewById(R.id.iv_chat_more).performClick();
        assertTrue(host.runUntil(() -> host.click("屏蔽此人"), 2000));
        assertTrue(host.runUntil(() -> host.click("确定"), 2000));
        assertTrue(host.runUntil(() -> "已拉黑".equals(ShadowToast.getTextOfLatestToast()), 5000));
        other.say(10803, "别屏蔽我", "大壮");
        host.runUntil(() -> false, 1500);
        // The blocked user's message is not stored in the local history.
        assertTrue(new ChatDao().queryMessages(10803, 10802, 0, 10).stream().noneMatch(m -> "别屏蔽我".equals(m.getContent())));
    }

    @Test
    public void serviceChatSendsTextPhotoAndVideo() throws Exception {
        // Account 9000 is the peer that receives what the service chat sends.
        ChatPeer other = peer(9000);
        HomeActivity home = startApp("13800008002");
        assertTrue(host.runUntil(() -> home.findViewById(R.id.iv_custom_service) != null, 5000));
        home.findViewById(R.id.iv_custom_service).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof ChatServiceCenterActivity
                && host.visibleTexts().contains("客服小助手"), 5000));
        ChatServiceCenterActivity service = (ChatServiceCenterActivity) host.current();
        ((EditText) service.findViewById(R.id.et_chat_context)).setText("充值没到账");
        service.findViewById(R.id.btn_chat_send).performClick();
        assertTrue(host.runUntil(() -> other.got(1) != null, 5000));
        assertEquals("充值没到账", other.got(1).getString("content"));

        File photo = SignedIn.galleryPhoto(64, 48);
        File video = new File(photo.getParentFile(), "clip.mp4");
        // An eight-byte file named .mp4, picked together with the photo.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        service.findViewById(R.id.btn_chat_add).performClick();
        service.findViewById(R.id.bt_chat_photo).performClick();
        // Waits for the app's content request to the system picker.
        assertTrue(host.runUntil(() -> !host.externalRequests().isEmpty(), 3000));
        // Both files answer that one request as items of the clip data.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(photo));
        picked.addItem(new ClipData.Item(Uri.fromFile(video)));
        Intent answer = new Intent();
        answer.setClipData(picked);
        assertTrue(host.answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, answer));
        // Type 2 arrives for the photo and type 8 for the video.
        assertTrue(host.runUntil(() -> other.got(2) != null && other.got(8) != null, 10000));
        String image = other.got(2).getString("image");
        // The photo was uploaded to the backend's chat files before it was sent.
        assertTrue(image.startsWith(BackendServer.get().baseUrl() + "/files/chat/"));
        String clip = other.got(8).getString("image");
        // The sent video link serves back exactly the bytes written.
        try (InputStream in = new URL(clip).openStream()) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
        }
        // The service chat also records the device model for uid 10802.
        assertEquals(android.os.Build.MODEL, BackendServer.get().store.find("serviceUserInfo", "uid", 10802).getString("phoneType"));
    }

    @Test
    public void commentPraiseAndFeedNewsByOthersShowAsRowsThatOpenTheirLists() throws Exception {
        // the news comes while the user is away and waits at the chat server for the login
        OtherViewer other = new OtherViewer(10804);
        // A comment and a praise on photo 801, made by uid 10804.
        other.post("task/10051", "pid", 801, "note", "好看");
        other.post("task/10021", "pid", 801, "type", "praisephoto");
        // 阿花 uploads a photo from her phone, then 大壮 follows 老李: feed news of two tabs
        HttpURLConnection upload = (HttpURLConnection) new URL(BackendServer.get().baseUrl() + "/task/1005").openConnection();
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        upload.getOutputStream().write(("--b\r\nContent-Disposition: form-data; name=\"session\"\r\n\r\n" + BackendServer.get().store.newSession(10803)
                + "\r\n--b\r\nContent-Disposition: form-data; name=\"imagePath\"; filename=\"p.jpg\"\r\n\r\njpeg\r\n--b--\r\n").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, upload.getResponseCode());
        // uid 10802 follows 10804.
        new OtherViewer(10802).post("task/10052", "fuid", 10804);
        HomeActivity home = startApp("13800008001");
        View list = messageTab(home);
        assertTrue(host.runUntil(() -> InRoom.texts(list).containsAll(List.of("评论", "老李评论了你的照片：好看", "赞", "老李赞了你的照片",
                "好友动态", "大壮关注了老李", "2")), 8000));
        BadgeManager.UnreadBadges feedBadges = BadgeManager.getInstance().getUnreadBadges();
        // One upload and one follow are counted for the feed's tabs.
        assertEquals(List.of(1, 1), List.of(feedBadges.getUploadCount(), feedBadges.getAttentionCount()));

        SignedIn.pause(host);
        assertTrue(host.click("老李评论了你的照片：好看"));
        assertTrue(host.runUntil(() -> host.current() instanceof DiscussNotificationAcitvity
                && host.visibleTexts().containsAll(List.of("老李", "好看", "大壮", "拍得真好")), 5000));
        assertFalse(host.visibleTexts().contains("谢谢"));
        host.current().finish();
        SignedIn.pause(host);
        assertTrue(host.click("老李赞了你的照片"));
        assertTrue(host.runUntil(() -> host.current() instanceof PariseNotificationActivity
                && host.visibleTexts().containsAll(List.of("老李", "阿花")), 5000));
        host.current().finish();
        // the opened rows are read, in the list and the badge
        assertTrue(host.runUntil(() -> host.current() instanceof HomeActivity && !InRoom.texts(list).contains("1"), 5000));
        // The badge still reads 2 after the comment and praise rows are opened, while the feed row
        // is still unopened.
        assertEquals("2", BadgeManager.getInstance().getNotificationNum());
        SignedIn.pause(host);
        assertTrue(host.click("大壮关注了老李"));
        assertTrue(host.runUntil(() -> host.current() instanceof FindActivity && host.visibleTexts().containsAll(List.of("好友动态", "阿花", "好友")), 5000));
        // Opening the feed row clears the notification badge to null.
        assertNull(BadgeManager.getInstance().getNotificationNum());
        // the feed opens on its upload tab, whose count is read; the follow tab keeps its own until opened
        assertEquals(List.of(0, 1), List.of(feedBadges.getUploadCount(), feedBadges.getAttentionCount()));
        View tabs = host.current().findViewById(R.id.custom_tab_view_friend);
        // A touch-up at 7/8 of the tab bar's width lands on its right-hand part, which selects the
        // follow tab, as the next assert shows.
        tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, tabs.getWidth() * 7 / 8f, 10, 0));
        assertEquals(0, feedBadges.getAttentionCount());
        assertTrue(host.click("好友"));
        assertTrue(host.runUntil(() -> host.current() instanceof FriendActivity, 5000));
        host.start(LoveNotificationActivity.class);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("阿花"), 5000));
        assertFalse(host.visibleTexts().contains("大壮"));
        // 大壮 sends a rose in a room and one in a chat: each counts on the feed's gift tab
        new OtherViewer(10802).post("task/20006", "roomid", 5006, "fuid", 10002, "giftid", 1, "giftcount", 1);
        new OtherViewer(10802).post("task/20026", "fuid", 10804, "giftid", 1, "giftcount", 1);
        // One rose in room 5006 plus one in a chat make a gift count of 2.
        assertTrue(host.runUntil(() -> feedBadges.getGiftCount() == 2, 8000));
    }

    @Test
    public void propCostingMoreThanTheBalanceIsRefused() throws Exception {
        startApp("13800008003");
        ChatActivity chat = openChat(10802, "大壮");
        chat.findViewById(R.id.iv_chat_prop).performClick();
        // The card costs 50 and user 10803 has 20 gold, so the purchase is refused; the balance
        // stays at 20 and no prop use is recorded.
        assertTrue(host.runUntil(() -> host.click("定位卡（50金币）"), 5000));
        assertTrue(host.runUntil(() -> host.click("确定"), 2000));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("余额不足，请先充值"), 5000));
        assertEquals(20, BackendServer.get().store.user(10803).getIntValue("gold"));
        assertTrue(BackendServer.get().store.findAll("propUses", "uid", 10803).isEmpty());
    }
}
