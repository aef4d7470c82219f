/*
 * Robolectric tests for the push-management screen and the customer-service web page, driven
 * through AppHost and checked against the BackendServer store. touch sends a raw down/up pair to a
 * view that is switched by touch events, and memberPush finds the stored push row for one followed
 * user. The service test reaches the web page from a room's audience list. It then calls the
 * page's JavaScript interface and WebViewClient directly, as links on the page would.
 */
package com.alsania.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.InRoom;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push management, the web service page. */
@RunWith(AppRunner.class)
public class PushServiceTest {
    /**
     * Each test method gets its own AppHost, because JUnit creates a new instance per test.
     */
    private final AppHost host = new AppHost();

    private static void touch(View v) {
        // The touch lands in the left quarter of the view at y = 1, with the up event 10 ms after
        // the down event.
        float x = v.getWidth() / 4f;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /**
     * Scans the user's memberPush rows and returns the first one whose fuid matches, or null if
     * there is none.
     */
    private static JSONObject memberPush(int uid, int fuid) {
        for (Object o : BackendServer.get().store.findAll("memberPush", "uid", uid)) {
            if (((JSONObject) o).getIntValue("fuid") == fuid) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void pushSwitchesChangeWhatTheServerKeeps() {
        SignedIn.as("13800008001");
        MessageManageActivity screen = host.start(MessageManageActivity.class);
        assertTrue(host.runUntil(() -> host.visibleTexts().containsAll(List.of("推送管理", "大壮", "阿花")), 5000));
        ListView list = screen.findViewById(R.id.lv_message_manage);
        // Row 1 is 大壮, whose push starts on, and row 0 is 阿花, whose push starts off.
        CheckBox strong = list.getChildAt(1).findViewById(R.id.cb_push_switch);
        CheckBox flower = list.getChildAt(0).findViewById(R.id.cb_push_switch);
        assertTrue(strong.isChecked());
        assertTrue(!flower.isChecked());

        // 阿花's live notices are turned on
        flower.performClick();
        // The click must store push = 1 on user 10801's row for 10803 (阿花).
        assertTrue(host.runUntil(() -> memberPush(10801, 10803).getIntValue("push") == 1, 5000));

        // the master switch turns every push off: the list empties
        SignedIn.pause(host);
        // A touch on the master switch turns every push off. The list is replaced by its empty
        // message, and the user's pushSettings row stores push = 0.
        touch(screen.findViewById(R.id.slipbutton_manage_all));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("暂时木有推送，快去关注主播吧~"), 5000));
        assertEquals(0, BackendServer.get().store.find("pushSettings", "uid", 10801).getIntValue("push"));
    }

    @Test
    public void servicePageOpensFromTheRoomsAudienceAndItsLinksWork() {
        // the service staff's row in a room's audience list opens the page
        AudioShowActivity room = InRoom.enter(host, "13800008002", 10802, 5002);
        room.findViewById(R.id.tv_yj_audience_count).performClick();
        assertTrue(host.runUntil(() -> host.click("客服小助手"), 5000));
        // The service page must load this URL with an "activity" query parameter.
        String link = BackendServer.get().baseUrl() + "/web/service";
        assertTrue(host.runUntil(() -> host.current() instanceof ServiceCenterActivity, 3000));
        Activity page = host.current();
        assertTrue(host.visibleTexts().contains("客服中心"));
        WebView web = page.findViewById(R.id.sj_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(link + "?activity="));

        // the page's QQ link: without QQ on the phone the user is told to install it
        ServiceCenterActivity.ServiceJsInterface js = (ServiceCenterActivity.ServiceJsInterface) shadowOf(web).getJavascriptInterface("mifeng");
        js.startQQ("800012345");
        assertEquals("您还没有安装QQ，请先安装QQ客户端", ShadowToast.getTextOfLatestToast());
        // the page's close link closes it
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yujia://webview/exit");
        assertTrue(host.runUntil(() -> host.current() == room, 3000));
    }
}
