/*
 * Drives the photo comment screens against the in-process backend. openComments opens the comment
 * list for photo 1 and waits until it shows every stored comment, and write fills the compose
 * screen and taps its send button. One test posts a top-level comment, a reply to another user's
 * comment and a reply to the photo owner's own comment, then files a report. The other test checks
 * that whitespace-only text is rejected. Both tests seed and count rows through the backend's
 * store.
 */
package com.alsania.ui.photo;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.alsania.ui.SignedIn;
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

/** Photo comments, replies and report. */
@RunWith(AppRunner.class)
public class PhotoCommentTest {
    private final AppHost host = new AppHost();
    /**
     * The backend's shared store. The tests add rows to it and count its "photoComments" and
     * "photoReports" tables to check what the screens sent.
     */
    private final Store store = BackendServer.get().store;

    /** The comments of photo 1 of 糖糖, as the photo viewer opens them. */
    private PhotoCommentsActivity openComments() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCommentsActivity.class)
                .putExtra("pid", 1).putExtra("fuid", 10706).putExtra("type", 1).putExtra("fnickname", "糖糖");
        PhotoCommentsActivity comments = host.start(PhotoCommentsActivity.class, intent);
        ListView list = comments.findViewById(R.id.lv_photo_comment);
        int stored = store.findAll("photoComments", "pid", 1).size();
        // Waits until the adapter holds at least as many rows as the store has for photo 1,
        // footers excluded, and the list has more than one child laid out. For example, with 3
        // stored comments and one footer, the adapter count must reach 4.
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() >= stored
                && list.getChildCount() > 1, 5000));
        return comments;
    }

    private void write(String text) {
        // The compose screen must be in the foreground, so the caller must already have tapped
        // something that opens it.
        assertTrue(host.runUntil(() -> host.current() instanceof AddPhotoCommentActivity, 5000));
        AddPhotoCommentActivity add = (AddPhotoCommentActivity) host.current();
        ((EditText) add.findViewById(R.id.et_share_photo_content)).setText(text);
        // The right nav button submits the text. The caller checks the result.
        SignedIn.tap(add, R.id.btn_nav_right);
    }

    @Test
    public void aCommentAndAReplyAppearUnderThePhotoAndAReportIsTaken() {
        SignedIn.as("13800007005");
        // Seeds a comment by uid 10706, the same uid passed as "fuid" when the list is opened, so
        // replying to it covers the reply-to-owner case checked later.
        store.table("photoComments").add(new JSONObject().fluentPut("id", 90).fluentPut("pid", 1).fluentPut("uid", 10706)
                .fluentPut("content", "谢谢喜欢").fluentPut("dateline", 1700000750));
        PhotoCommentsActivity comments = openComments();
        // The right nav button on the list opens the compose screen that write fills in.
        SignedIn.tap(comments, R.id.btn_nav_right);
        write("拍得真好");
        assertTrue(host.runUntil(() -> host.current() == comments && host.visibleTexts().contains("拍得真好"), 5000));
        // Clicking an existing comment's text opens the compose screen as a reply, so the expected
        // text then carries the "回复 <nickname>: " prefix.
        assertTrue(host.click("好看！"));
        write("同意");
        assertTrue(host.runUntil(() -> host.current() == comments && host.visibleTexts().contains("回复 晴天: 同意"), 5000));
        assertTrue(host.click("谢谢喜欢"));
        write("不客气");
        assertTrue(host.runUntil(() -> host.current() == comments && host.visibleTexts().contains("回复 糖糖: 不客气"), 5000));

        // The report screen is started directly, not reached through the comment list.
        host.start(ReportPhotoActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReportPhotoActivity.class).putExtra("pid", 1));
        ((EditText) host.current().findViewById(R.id.et_report_photo_content)).setText("盗用别人的照片");
        SignedIn.tap(host.current(), R.id.btn_nav_right);
        assertTrue(host.runUntil(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Exactly one report row for photo 1 must have reached the store.
        assertEquals(1, store.findAll("photoReports", "pid", 1).size());
    }

    @Test
    public void anEmptyCommentIsRefusedWithTheAppsMessage() {
        SignedIn.as("13800007005");
        PhotoCommentsActivity comments = openComments();
        int before = store.findAll("photoComments", "pid", 1).size();
        SignedIn.tap(comments, R.id.btn_nav_right);
        // Three spaces, which must be treated the same as empty text.
        write("   ");
        assertTrue(host.runUntil(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertTrue(host.current() instanceof AddPhotoCommentActivity);
        // The compose screen stays open and the store gains no comment row.
        assertEquals(before, store.findAll("photoComments", "pid", 1).size());
    }
}
