/*
 * Drives an anchor's show from start to stop through the app under Robolectric, against a backend
 * server and room (XMPP) server that stay up across tests, then checks the live-end screens seen
 * by anchor and viewer. keepSeed snapshots room 5006, user 10002 and the shows table as JSON text
 * before each test, and close writes them back in place afterwards, so the live flags a test flips
 * do not reach later tests. The backend log size is also noted at the start, so backendGot sees
 * only this test's requests. Other phones act through call over HTTP with a fresh session each
 * time, and the viewer test logs in a separate XMPP client as the anchor's phone, which close
 * disconnects.
 */
package com.alsania.ui.show;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alsania.show.im.ImMessage;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.LiveStopActivity;
import com.alsania.ui.SignedIn;
import com.mifeng.ui.R;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;
import stubs.backend.LiveApi;
import stubs.backend.Store;
import stubs.host.AppHost;
import stubs.host.AppRunner;
import stubs.host.DeviceApps;
import stubs.xmpp.XmppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The anchor starts a show from the own card and stops it; the live-end screens of anchor and viewer. */
@RunWith(AppRunner.class)
public class LiveTest {
    /**
     * The anchor 10002's room; the literal 5006 in request paths and assertions must match it.
     */
    private static final int ROOM = 5006;
    private final AppHost host = new AppHost();
    private final Store store = BackendServer.get().store;
    /**
     * A JSON array taken in keepSeed and read back in close: index 0 is the room, 1 the user, 2
     * the shows table.
     */
    private String seed;
    /**
     * The backend log outlives the test, so backendGot scans only entries from this index onward.
     */
    private int logStart;
    /**
     * Set only by the viewer test and null otherwise, which is why close checks it before
     * disconnecting.
     */
    private XMPPConnection anchorPhone;

    /** The anchor's room, user and shows as seeded: put back after the test (the stand-ins outlive it). */
    @Before
    public void keepSeed() {
        // Snapshot taken under the store's lock, the same lock close takes to restore, so the
        // three records are read as one unit.
        synchronized (store) {
            // Turning the records into text gives a copy that later puts on the live objects
            // cannot change.
            seed = JSON.toJSONString(new Object[]{room(), store.user(10002), store.table("shows")});
        }
        logStart = BackendServer.get().log().size();
    }

    @After
    public void close() {
        host.closeAll();
        if (anchorPhone != null) {
            anchorPhone.disconnect();
        }
        // Parsed back into the same order keepSeed wrote: room, user, shows.
        JSONArray kept = JSON.parseArray(seed);
        synchronized (store) {
            JSONObject room = room();
            // The record is cleared and refilled rather than replaced, because room() and
            // store.user return the objects the store itself holds; reassigning a local would
            // leave the store unchanged. Clearing first also drops keys the test added.
            room.clear();
            room.putAll(kept.getJSONObject(0));
            JSONObject anchor = store.user(10002);
            anchor.clear();
            anchor.putAll(kept.getJSONObject(1));
            // Emptying and refilling the table removes shows the test created and undoes the end
            // values offAir wrote.
            store.table("shows").clear();
            store.table("shows").addAll(kept.getJSONArray(2));
        }
    }

    /** Her last show is over: she and her room are off air. */
    private void offAir() {
        synchronized (store) {
            // With the room, the user and every show of the room marked over, the live entry
            // starts a new show; anchorOnAirCannotStartASecondShow skips this and keeps the seeded
            // on-air state.
            room().put("live_status", 0);
            store.user(10002).put("live", 0);
            // findAll yields plain objects, so each is cast to JSONObject and changed in place in
            // the table.
            store.findAll("shows", "roomid", ROOM).forEach(s -> ((JSONObject) s).put("end", 1734000000));
        }
    }

    private JSONObject room() {
        // Looked up on every call, so callers see values the server changed after keepSeed.
        return store.find("rooms", "roomid", ROOM);
    }

    /** A request of another user's phone to the backend stand-in; returns the reply text. */
    private static String call(int uid, String path, String form) throws Exception {
        // A slash is added after the base URL, so path has no leading slash, e.g.
        // "v2/homepage/rooms/1".
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.get().baseUrl() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // A new session for uid is made on every call; call(11501, "task/20001",
            // "roomid=5006") sends session=<new>&roomid=5006. An empty form leaves a trailing
            // ampersand.
            out.write(("session=" + BackendServer.get().store.newSession(uid) + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an HTTP error status, so a failed request fails the
        // test instead of returning text.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Whether the backend got, during this test, a request holding every part. */
    private boolean backendGot(String... parts) {
        List<String> log = BackendServer.get().log();
        // One log line must hold every part, in any order; backendGot("/task/20001",
        // "startshow=1") needs a single request carrying both.
        return log.subList(logStart, log.size()).stream().anyMatch(l -> List.of(parts).stream().allMatch(l::contains));
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String text(android.app.Activity a, int id) {
        // String.valueOf turns a null text into "null" rather than throwing.
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    @Test
    public void anchorStartsFromTheOwnCardAndStopsToHerLiveEndScreen() throws Exception {
        offAir();
        // Camera and audio are granted first, so the live entry goes straight to the start
        // overlay; the refused-camera test takes the other branch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SignedIn.startApp(host, "13800000002");
        assertTrue(host.click("我的"));
        // her card has her page (the live entry does nothing before it)
        assertTrue(host.runUntil(() -> "小雨".equals(text(host.current(), R.id.tv_card_own_name)) && host.click("我要直播"), 10000));
        // On failure the message names the current activity and its visible texts, showing where
        // the flow stopped.
        assertTrue("not the start overlay: " + host.current() + " " + host.visibleTexts(),
                host.runUntil(() -> host.current() instanceof AudioShowActivity && host.visibleTexts().contains("开始直播"), 10000));
        AudioShowActivity live = (AudioShowActivity) host.current();
        // the camera previews (the start button takes the show only then)
        assertTrue(host.runUntil(() -> live.isRecording, 10000));
        // a new cover from the gallery is uploaded and shown on the start page
        SignedIn.pause(host);
        live.findViewById(R.id.iv_avatar).performClick();
        live.findViewById(R.id.btn_avatar_select2).performClick();
        java.io.File picture = SignedIn.galleryPhoto(640, 480);
        // Picking and cropping run inside runUntil, so each is retried for up to five seconds
        // until it returns true.
        assertTrue(host.runUntil(() -> DeviceApps.pick(host, picture), 5000));
        assertTrue(host.runUntil(() -> {
            try {
                return DeviceApps.crop(host);
            } catch (java.io.IOException e) {
                // The lambda cannot throw the checked IOException from crop, so it is rethrown
                // unchecked and fails the test.
                throw new IllegalStateException(e);
            }
        }, 5000));
        // Waits for both sides: a cover row for room 5006 on the server and a drawable on the
        // start page.
        assertTrue(host.runUntil(() -> !store.findAll("roomCovers", "roomid", 5006).isEmpty()
                && ((ImageView) live.findViewById(R.id.iv_avatar_back)).getDrawable() != null, 10000));
        // the beauty panel changes the preview's settings and hands them on when it closes
        SignedIn.pause(host);
        assertTrue(host.click("美颜"));
        // The start layout stays hidden while the beauty panel is open.
        assertFalse(live.findViewById(R.id.rl_live_start).isShown());
        Dialog panel = ShadowDialog.getLatestDialog();
        ((SeekBar) ((ViewGroup) panel.findViewById(R.id.ll_beauty_items)).getChildAt(1)).setProgress(60);
        ((ViewGroup) panel.findViewById(R.id.rg_beauty_filter)).getChildAt(2).performClick();
        // Private fields liveView.renderer.effectManager are read by reflection, so these names
        // must match the app's classes.
        Object effects = field(field(live.findViewById(R.id.liveView), "renderer"), "effectManager");
        // Compared as objects: the map must hold the Float 0.6F; a Double 0.6 would not be equal.
        assertEquals(0.6F, ((Map<?, ?>) field(effects, "beauty")).get("smooth"));
        assertEquals("qingxin", field(effects, "filter"));
        // Dismissing is what sends anchorBeautyParam and brings the start layout back, so the wait
        // below checks both.
        panel.dismiss();
        assertTrue(host.runUntil(() -> backendGot("/v2/yrooms/5006/anchorBeautyParam", "smooth=0.6", "filter=qingxin")
                && live.findViewById(R.id.rl_live_start).isShown(), 5000));
        // opened and closed once more, the start layout comes back again
        SignedIn.pause(host);
        assertTrue(host.click("美颜"));
        // A second opening builds a new dialog instance, not the first one shown again.
        assertTrue(ShadowDialog.getLatestDialog() != panel && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(host.runUntil(() -> live.findViewById(R.id.rl_live_start).isShown(), 5000));
        ((EditText) live.findViewById(R.id.et_live_title)).setText("周五唱歌");
        SignedIn.pause(host);
        assertTrue(host.click("开始直播"));
        // Starting sends task 20001 with the typed title as greetings, then the push status and
        // the PK status query; all three are awaited together, in any order.
        assertTrue(host.runUntil(() -> backendGot("/task/20001", "startshow=1", "greetings=周五唱歌")
                && backendGot("/v2/rooms/5006/pushStatus", "pushStatus=true") && backendGot("/v2/yrooms/5006/pk/status"), 15000));
        // the stream is on: the room server heard it and the hall lists the room as live
        assertTrue(host.runUntil(() -> XmppServer.get().log().stream().anyMatch(l -> l.startsWith("im10002 ")
                && l.contains("&quot;type&quot;:221") && l.contains("&quot;status&quot;:3")), 10000));
        // Viewed by another user, 10001, the hall's first page now lists room 5006.
        assertTrue(call(10001, "v2/homepage/rooms/1", "").contains("\"roomid\":5006"));

        // a viewer comes in and sends two roses (10 each)
        call(11501, "task/20001", "roomid=5006");
        // Two of gift 1 at 10 each make the 20 checked on the end screen; the status code is
        // matched as the string "0" in the raw reply.
        assertTrue(call(11501, "v2/yrooms/5006/sendGift", "giftId=1&giftNum=2").contains("\"statuscode\":\"0\""));

        // Back is sent as a down and up pair, like a real key press, and brings up the stop
        // confirmation.
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("确认要停播吗？"), 5000));
        // The click result is not asserted; the wait for LiveStopActivity below checks that
        // stopping worked.
        host.click("确定");
        // An audience of 1 is the single viewer, 11501, who joined through task 20001.
        assertTrue(host.runUntil(() -> host.current() instanceof LiveStopActivity
                && "1".equals(text(host.current(), R.id.tv_audience_num)), 10000));
        // 20 is the two roses at 10 each.
        assertEquals("20", text(host.current(), R.id.tv_yupiao_num));
        // off air again: the hall no longer lists the room
        assertTrue(host.runUntil(() -> room().getIntValue("live_status") == 0, 5000));
        assertFalse(call(10001, "v2/homepage/rooms/1", "").contains("\"roomid\":5006"));
    }

    @Test
    public void refusedCameraLeavesTheAnchorOffAirWithTheSettingsPrompt() {
        // Marked off air so the live entry takes the permission path rather than the
        // already-on-air toast.
        offAir();
        HomeActivity home = SignedIn.startApp(host, "13800000002");
        assertTrue(host.click("我的"));
        assertTrue(host.runUntil(() -> "小雨".equals(text(host.current(), R.id.tv_card_own_name)) && host.click("我要直播"), 10000));
        // The test answers the permission request that Robolectric recorded on the home activity.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertTrue(List.of(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        // Answers with two denials, one for each result slot passed.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("缺少相机权限，该功能无法使用。请前往设置开启相机权限。"), 5000));
        assertTrue(host.current() instanceof HomeActivity);
        // No initialRooms request shows the room was never set up after the refusal.
        assertFalse(backendGot("/v2/yrooms/5006/initialRooms"));
    }

    @Test
    public void anchorOnAirCannotStartASecondShow() {
        HomeActivity home = SignedIn.startApp(host, "13800000002");
        assertTrue(host.click("我的"));
        // The badge is tapped next, so the test waits until her card shows it.
        assertTrue(host.runUntil(() -> home.findViewById(R.id.lottie_living).isShown(), 10000));
        SignedIn.pause(host);
        AppHost.tap(home.findViewById(R.id.lottie_living));
        assertEquals("您已开播，不允许重复开播", ShadowToast.getTextOfLatestToast());
        // A condition that is never true makes runUntil simply run the app for one second; its
        // false result is ignored, then the test checks no room opened.
        host.runUntil(() -> false, 1000);
        assertTrue(host.current() instanceof HomeActivity);
    }

    @Test
    public void viewerInTheRoomGetsTheLiveEndPanelWhenTheAnchorStops() throws Exception {
        // InRoom.enter returns only once the room server keeps viewer 11501 in room 5006.
        AudioShowActivity room = InRoom.enter(host, "13800015001", 11501, ROOM);
        // the anchor's phone tells the room server the show is over
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", XmppServer.get().port());
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        anchorPhone = new XMPPConnection(config);
        anchorPhone.connect();
        anchorPhone.login("im10002", store.newSession(10002), "phone");
        // The start test waited for this type with status 3 from the anchor; here status 4 is
        // sent.
        ImMessage stop = new ImMessage("{\"type\":221,\"uid\":10002,\"roomid\":5006,\"status\":4}");
        // Addressed to the server's domain, not to a user.
        stop.setTo(XmppServer.DOMAIN);
        anchorPhone.sendPacket(stop);

        // fl_stop_content2 may be absent until the end panel is built, so the null check comes
        // before isShown.
        assertTrue(host.runUntil(() -> room.findViewById(R.id.fl_stop_content2) != null
                && room.findViewById(R.id.fl_stop_content2).isShown() && host.visibleTexts().contains("阿凯"), 10000));
        JSONObject show = store.find("shows", "showId", 1);
        // The audience number must equal what LiveApi.visitors computes for show 1.
        assertEquals(String.valueOf(LiveApi.visitors(store, show)), text(room, R.id.tv_audience_num));
        assertTrue(host.visibleTexts().contains("糖糖"));
        // The stop also took the room off air on the server.
        assertEquals(0, room().getIntValue("live_status"));
        // a room of the panel is entered with its bottom bar
        assertTrue(host.click("糖糖"));
        // Tapping the name in the panel must make the viewer send a type 104 stanza for room 5001.
        assertTrue(host.runUntil(() -> InRoom.roomServerGot("im11501", "&quot;type&quot;:104", "&quot;roomid&quot;:5001"), 15000));
        assertTrue(host.runUntil(() -> host.visibleTexts().containsAll(List.of("聊天", "礼物", "更多")), 5000));
    }
}
