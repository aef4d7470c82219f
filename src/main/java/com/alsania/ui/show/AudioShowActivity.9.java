package com.alsania.ui.show;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.alsania.data.RedPacketBean;
import com.alsania.data.UserInfo;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.bean.BaseInfoInRoom;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.bean.RoomInfo;
import com.alsania.show.fragment.InputFragment;
import com.alsania.show.fragment.JinshanPlayerFragment;
import com.alsania.show.fragment.YJLiveShowFragment;
import com.alsania.show.im.ImMessage;
import com.alsania.show.im.ImMessageSender;
import com.alsania.show.utils.PosterDialogHelper;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.view.ChatMenuView;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.view.CustomDialog;
import com.alsania.view.ProfileDialogController;
import com.alsania.view.RedPacketDialog2;
import com.alsania.view.TreasureBoxView;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Live show screen built on a Cocos2d-x activity. Room messages arrive as XMPP packets, and
 * PacketDispatchTask handles them on the UI thread.
 */
public class AudioShowActivity extends Cocos2dxActivity {

    public boolean audioMode;
    public boolean isHalfScreen;
    public RoomInfo roomInfo;
    public CustomDialog giftDialog;
    ChatMenuView chatMenu;
    public int shareType;
    private int roomId;
    public int screenWidth;
    private TreasureBoxView dialogHelper;
    private AudioShowActivity.IntervalHandler intervalHandler;
    private JinshanPlayerFragment playerFragment;
    public int screenHeight;
    private int replayId;
    private LinearLayout bottomBar;
    private CustomDialog gameDialog;
    private CustomDialog confirmDialog;
    private ProfileDialogController followView;
    private PosterDialogHelper showHelper;
    public InputFragment inputFragment;
    public boolean isActive;
    public UserInfo userInfo;
    public BaseInfoInRoom roomInfo2;
    public AnchorBean anchorInfo;
    public HashMap<String, ArrayList<GiftBean>> giftsByType;
    public ArrayList<GiftTpls> giftTemplates;
    public int selectedGiftId;
    public int richLevel;
    public int extraFlag;
    public YJLiveShowFragment liveShowFragment;
    private boolean hasRoomChanged = false;
    public int giftPageIndex = 0;
    public int followState = 0;
    private ImMessageSender messageSender = null;
    private List<RedPacketDialog2> redPacketDialogs = new ArrayList<>();
    public int giftNum = 1;
    public int sendCount = 1;

    /**
     * Message ids handled by ActivityHandler.
     */
    private static final int MSG_SHOW_COUNTDOWN = 1001;
    private static final int MSG_HIDE_COUNTDOWN = 1003;
    private static final int MSG_SCREENTAP_ENTER = 1007;

    private class PacketForwarder implements PacketListener {
        @Override
        public void processPacket(Packet paramPacket) {
            // Packets are handed to the UI thread because handling them touches views and
            // fragments.
            AudioShowActivity.this.runOnUiThread(new PacketDispatchTask(paramPacket));
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity in memory.
     */
    static class ActivityHandler extends Handler {
        WeakReference<AudioShowActivity> activityRef;

        ActivityHandler(AudioShowActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioShowActivity activity = activityRef.get();
            int what = msg.what;
            // MSG_SCREENTAP_ENTER is checked first. Ids other than it and the two countdown ids
            // are ignored.
            if (what != AudioShowActivity.MSG_SCREENTAP_ENTER) {
                switch (what) {
                    case AudioShowActivity.MSG_SHOW_COUNTDOWN:
                        activity.showCountdown();
                        break;
                    case AudioShowActivity.MSG_HIDE_COUNTDOWN:
                        activity.scheduleCountdownHide();
                        break;
                    default:
                        break;
                }
            } else {
                activity.handleDelayedEnter();
            }
        }
    }

    /**
     * Parses one packet body as JSON and updates the room by its type. Every branch returns except
     * 234 and 235, which go on to the red packet code.
     */
    private class PacketDispatchTask implements Runnable {
        private Packet packet;

        public PacketDispatchTask(Packet dataStr) {
            this.packet = dataStr;
        }

        @Override
        public void run() {
            try {
                String body = ((org.jivesoftware.smack.packet.Message) this.packet).getBody();
                // Messages that arrive before roomInfo2 is set are dropped, not kept for later.
                if (!TextUtils.isEmpty(body) && AudioShowActivity.this.roomInfo2 != null) {
                    // Bodies may wrap their JSON in CDATA markers, and both are stripped before
                    // parsing, so "<![CDATA[{...}]]>" becomes "{...}".
                    String dataString = body.replaceAll("<!\\[CDATA\\[", "").replaceAll("\\]\\]>", "");
                    JSONObject json = new JSONObject(dataString);
                    int type = json.optInt("type");
                    int msgRoomId = json.optInt("roomid");
                    // Only type 222 is accepted from other rooms
                    if (type != 222 && msgRoomId != AudioShowActivity.this.roomId) {
                        return;
                    }
                    Log.e(">>>", dataString);
                    // Gift templates see every accepted message, including type 222 from another
                    // room. The call runs before the type switch, so it also sees types the switch
                    // ignores.
                    AudioShowActivity.this.handleGiftTemplates(msgRoomId, json, dataString);
                    switch (type) {
                        case 104:
                            liveShowFragment.setPaoPaoCount(json.optInt("flowerCount"));
                            return;
                        case 105:
                            {
                                liveShowFragment.setPaoPaoCount(json.optInt("flowerCount"));
                                int textData = json.optInt("count");
                                int textColor = json.optInt("subtype");
                                String directAvatarUrl = json.optString("avatar");
                                boolean highlighted = json.optBoolean("showAvatar");
                                if (userInfo.getUserId() != json.optInt("uid")) {
                                    // Another user's flower shows their avatar only when
                                    // showAvatar is set. The subtype is shifted down by one, so
                                    // subtype 1 becomes index 0.
                                    String plainAvatarUrl = !highlighted ? "" : directAvatarUrl;
                                    liveShowFragment.showFlowerEffect(textData, textColor - 1, plainAvatarUrl);
                                    return;
                                }
                                // For this user's own flowers the effect appears only with the
                                // avatar, and always with a count of 1 instead of the message
                                // count.
                                if (userInfo.getUserId() == json.optInt("uid") && highlighted) {
                                    liveShowFragment.showFlowerEffect(1, textColor - 1, directAvatarUrl);
                                }
                                return;
                            }
                        case 107:
                        case 208:
                            {
                                // Messages with isAppShow 2 are ignored. The member count changes
                                // only when both vnum_plus_guest and guest are present.
                                if (json.optInt("isAppShow") == 2) {
                                    return;
                                }
                                String memberNumString = json.optString("vnum_plus_guest");
                                String newGuestUserString = json.optString("guest");
                                if (!TextUtils.isEmpty(memberNumString) && !TextUtils.isEmpty(newGuestUserString)) {
                                    roomInfo2.setMember_num(memberNumString);
                                }
                                return;
                            }
                        case 114:
                            {
                                JSONObject checkbox = new JSONObject(json.optString("dataJson"));
                                if (checkbox.optString("taskUrl") != null) {
                                    String url = checkbox.optString("taskUrl");
                                    showChatMessage(url);
                                }
                                return;
                            }
                        case 116:
                            if (!audioMode) {
                                String popUrl = json.optString("popUrl");
                                String data = json.optString("data");
                                String encodedData = !TextUtils.isEmpty(data) ? URLEncoder.encode(data) : data;
                                int width = json.optInt("width");
                                int height = json.optInt("height");
                                StringBuilder builder;
                                // alertData is joined with & when popUrl already has a query
                                // string, otherwise with ?. So "page?a=1" becomes
                                // "page?a=1&alertData=...". The data is URL-encoded only when it
                                // is non-empty.
                                if (popUrl.contains("?")) {
                                    builder = new StringBuilder();
                                    builder.append(popUrl);
                                    builder.append("&alertData=");
                                    builder.append(encodedData);
                                } else {
                                    builder = new StringBuilder();
                                    builder.append(popUrl);
                                    builder.append("?alertData=");
                                    builder.append(encodedData);
                                }
                                String fullUrl = builder.toString();
                                showHelper.showPopDialog(AudioShowActivity.this, fullUrl, encodedData, width, height,
                                        roomId);
                            }
                            return;
                        case 121:
                            {
                                String posterUrl = json.optString("subposterurl");
                                if (!TextUtils.isEmpty(posterUrl)) {
                                    liveShowFragment.showSubPoster(posterUrl, json.optString("data"));
                                }
                                return;
                            }
                        case 201:
                            {
                                roomInfo.setLive_status(2);
                                // Status 2 is set on both the room and the player before the
                                // player restarts.
                                playerFragment.setLiveStatus(2);
                                playerFragment.playMedia(null);
                                json.put("uid", "");
                                return;
                            }
                        case 202:
                            {
                                JSONObject anchorPowerObject = json.optJSONObject("anchorPower");
                                if (anchorPowerObject != null) {
                                    liveShowFragment.updateAnchorPower(anchorPowerObject);
                                }
                                updateAudienceList(json);
                                updateGiftRank(json);
                                return;
                            }
                        case 203:
                            {
                                if (userInfo.getUserId() == json.optInt("uid")) {
                                    if (messageSender != null) {
                                        // Acknowledgements go back as type 215, with the incoming
                                        // type as subtype and the incoming responseid and room id.
                                        // For 203 only the named user replies; for 205, 206 and
                                        // 213 every client replies, whatever uid the message
                                        // names.
                                        JSONObject response = new JSONObject();
                                        response.put("type", 215);
                                        response.put("subtype", 203);
                                        response.put("uid", userInfo.getUserId());
                                        response.put("responseid", json.optString("responseid"));
                                        response.put("roomid", roomId);
                                        ImMessage snedMesg = new ImMessage(response.toString());
                                        messageSender.send(snedMesg);
                                    }
                                    roomInfo2.setSilent(1);
                                }
                                json.put("uid", "");
                                return;
                            }
                        case 204:
                            // The user leaves the room only when the kick names them and a message
                            // sender exists.
                            if (userInfo.getUserId() == json.optInt("uid") && messageSender != null) {
                                Toast.makeText(getApplicationContext(), com.mifeng.ui.R.string.dialog_text_get_kicked, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            return;
                        case 205:
                            if (messageSender != null) {
                                JSONObject response = new JSONObject();
                                response.put("type", 215);
                                response.put("subtype", 205);
                                response.put("uid", userInfo.getUserId());
                                response.put("responseid", json.optString("responseid"));
                                response.put("roomid", roomId);
                                ImMessage mess = new ImMessage(response.toString());
                                messageSender.send(mess);
                            }
                            if (userInfo.getUserId() == json.optInt("uid")) {
                                roomInfo2.setRole(1);
                                Toast.makeText(AudioShowActivity.this, "主播把你设置为场控", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        case 206:
                            if (userInfo.getUserId() == json.optInt("uid")) {
                                roomInfo2.setRole(0);
                                Toast.makeText(AudioShowActivity.this, "您已被取消场控身份", Toast.LENGTH_SHORT).show();
                            }
                            if (messageSender != null) {
                                JSONObject response = new JSONObject();
                                response.put("type", 215);
                                response.put("subtype", 206);
                                response.put("uid", userInfo.getUserId());
                                response.put("responseid", json.optString("responseid"));
                                response.put("roomid", roomId);
                                ImMessage mess = new ImMessage(response.toString());
                                messageSender.send(mess);
                            }
                            return;
                        case 209:
                            {
                                long delta2 = json.optLong("gift_add_hostvalue");
                                String uid2 = json.optString("to_uid");
                                // to_uid is compared as a string against the anchor uid, so the
                                // host value grows only for gifts sent to this room's anchor.
                                if (anchorInfo != null && uid2.equals("" + anchorInfo.getAnchor_uid())) {
                                    liveShowFragment.addHostValue(delta2);
                                }
                                return;
                            }
                        case 213:
                            if (messageSender != null) {
                                JSONObject response = new JSONObject();
                                response.put("type", 215);
                                response.put("subtype", 213);
                                response.put("uid", userInfo.getUserId());
                                response.put("responseid", json.optString("responseid"));
                                response.put("roomid", roomId);
                                ImMessage mess = new ImMessage(response.toString());
                                messageSender.send(mess);
                            }
                            if (userInfo.getUserId() == json.optInt("uid")) {
                                roomInfo2.setSilent(0);
                            }
                            return;
                        case 220:
                            {
                                String memberNumString2 = json.optString("vnum_plus_guest");
                                String newGuestUserString2 = json.optString("guest");
                                if (!TextUtils.isEmpty(memberNumString2) && !TextUtils.isEmpty(newGuestUserString2)) {
                                    roomInfo2.setMember_num(memberNumString2);
                                }
                                return;
                            }
                        case 221:
                            {
                                int newLiveStatus = json.optInt("liveStatus");
                                // Status 3 ends the show. In audio mode it shows the exit dialog
                                // and reports the end. Otherwise, outside a replay, the stop
                                // screen appears only when roomlist holds exactly two rooms, while
                                // the input, gift, confirm and profile dialogs are closed in any
                                // case.
                                if (newLiveStatus == 3) {
                                    if (audioMode) {
                                        showExitDialog(getString(com.mifeng.ui.R.string.dialog_text_get_kicked));
                                        sendEndStatus();
                                    }
                                    if (!audioMode && replayId == 0) {
                                        int visitorCount = json.optInt("visitCount");
                                        int incomeValue = json.optInt("money");
                                        JSONArray roomlistArray = json.optJSONArray("roomlist");
                                        if (roomlistArray != null && roomlistArray.length() == 2) {
                                            JSONObject jsonobject0 = roomlistArray.optJSONObject(0);
                                            JSONObject jsonobject1 = roomlistArray.optJSONObject(1);
                                            int newroomId0 = jsonobject0.optInt("roomid");
                                            int newroomId1 = jsonobject1.optInt("roomid");
                                            int visitor0 = jsonobject0.optInt("visitor");
                                            int visitor1 = jsonobject1.optInt("visitor");
                                            String username0 = jsonobject0.optString("nickname");
                                            String username1 = jsonobject1.optString("nickname");
                                            String photo0 = jsonobject0.optString("big_avatar");
                                            String photo1 = jsonobject1.optString("big_avatar");
                                            String drawable0 = jsonobject0.optString("levelUrl");
                                            String drawable1 = jsonobject1.optString("levelUrl");
                                            // Requested orientation 0 is landscape and 1 is
                                            // portrait, so a landscape screen is turned upright
                                            // before the stop screen is shown.
                                            if (getRequestedOrientation() == 0) {
                                                setRequestedOrientation(1);
                                            }
                                            hasRoomChanged = true;
                                            showLiveStopFragment(visitorCount, newroomId0, newroomId1, photo0, photo1, visitor0,
                                                    visitor1, username0, username1, incomeValue, drawable0, drawable1);
                                        }
                                        if (inputFragment != null) {
                                            inputFragment.hideKeyboard();
                                            inputFragment.dismissSongDialog();
                                            inputFragment.dismissGiftDialog();
                                        }
                                        if (confirmDialog != null && confirmDialog.isShowing()) {
                                            confirmDialog.dismiss();
                                        }
                                        if (giftDialog != null && giftDialog.isShowing()) {
                                            giftDialog.dismiss();
                                        }
                                        if (followView != null) {
                                            followView.dismissProfile();
                                        }
                                    }
                                    if (!audioMode && replayId != 0) {
                                        liveShowFragment.hideAnchorSwitch();
                                    }
                                }
                                // Whatever the status, it is stored and the player is restarted.
                                // Status 1 during a replay also brings back the anchor switch.
                                roomInfo.setLive_status(newLiveStatus);
                                liveShowFragment.notifyAudienceChanged();
                                playerFragment.setLiveStatus(newLiveStatus);
                                playerFragment.playMedia(null);
                                if (newLiveStatus == 1 && replayId != 0) {
                                    liveShowFragment.showAnchorSwitch();
                                }
                                return;
                            }
                        case 222:
                            if (!TextUtils.isEmpty(json.optString("base64RichText"))) {
                                // base64RichText decodes, with flag 0 as in Base64.DEFAULT, to a
                                // JSON object holding text and a redirect link. Without it, plain
                                // richtext is shown with no link.
                                String str1 = new String(Base64.decode(json.optString("base64RichText"), 0));
                                JSONObject richText = new JSONObject(str1);
                                liveShowFragment.showBigMessage(richText.optString("text"), richText.optString("redirecturl"));
                                return;
                            }
                            liveShowFragment.showBigMessage(json.optString("richtext"), null);
                            return;
                        case 223:
                            {
                                String small_richtext = json.optString("base64RichText");
                                int sub_subtype = json.optInt("subtype");
                                if (sub_subtype == 6) {
                                    sendGameAction(56);
                                }
                                if (sub_subtype == 3) {
                                    String roomid = json.toString();
                                    Utils.handleRoomNotice(AudioShowActivity.this, roomid);
                                }
                                // Subtypes 6 and 3 do their action above and then return here.
                                // Only 4 and 5 show a small message, and only 41 and 42 change
                                // levels, with the icon updated for 41 alone.
                                if (sub_subtype != 4 && sub_subtype != 5) {
                                    if (sub_subtype != 41 && sub_subtype != 42) {
                                        return;
                                    }
                                    int grade = json.optInt("newlevel");
                                    // extraFlag takes the new level only when the message names
                                    // this user.
                                    if (userInfo.getUserId() == json.optInt("uid")) {
                                        extraFlag = grade;
                                    }
                                    if (sub_subtype == 41 && liveShowFragment != null) {
                                        String url = json.optString("normal_level_url");
                                        liveShowFragment.updateLevelIcon(url);
                                    }
                                    return;
                                }
                                if (!TextUtils.isEmpty(small_richtext)) {
                                    String str2 = new String(Base64.decode(small_richtext, 0));
                                    JSONObject richText = new JSONObject(str2);
                                    liveShowFragment.showSmallMessage(richText.optString("text"),
                                            richText.optString("redirecturl"));
                                } else {
                                    liveShowFragment.showSmallMessage(json.optString("richtext"), null);
                                }
                                return;
                            }
                        case 232:
                            // Audio mode restarts its own stream. Otherwise the player restarts
                            // and the bottom bar is hidden.
                            if (audioMode) {
                                postStartStream(null, false);
                                return;
                            }
                            playerFragment.playMedia(null);
                            bottomBar.setVisibility(View.GONE);
                            return;
                        case 234:
                            refreshPkWebView();
                            liveShowFragment.onPkMessage(json);
                            // This break, unlike the return in every other case, is what lets type
                            // 234 reach the red packet code after the switch. Turning it into a
                            // return would drop the packets the message carries.
                            break;
                        case 235:
                            // Type 235 does nothing inside the switch. It is listed only so it
                            // reaches the red packet handling below.
                            break;
                        case 241:
                            if (json.optInt("subtype") == 1) {
                                inputFragment.requestFreeDanmuCount();
                                // Unlike type 209, this adds to the host value without checking
                                // who received the gift.
                                long delta3 = json.optLong("gift_add_hostvalue");
                                liveShowFragment.addHostValue(delta3);
                            }
                            return;
                        case 252:
                            if (liveShowFragment != null) {
                                // getInt throws when roomid or uid is missing, which drops the
                                // message through the outer catch. A room id of 0 never matches.
                                int targetRoomId = json.getInt("roomid");
                                if (targetRoomId != 0 && targetRoomId == roomId) {
                                    liveShowFragment.updateUser(json.getInt("uid"));
                                    return;
                                }
                            }
                            return;
                        case 255:
                            if (audioMode) {
                                liveShowFragment.onGameStart();
                                // gameCode falls back to -1 when absent. The game dialog is
                                // refreshed only while it is showing.
                                int gameCode = json.optInt("gameCode", -1);
                                AppPreferenceStore.getInstance().setGameCode(gameCode);
                                AppPreferenceStore.getInstance().setGameStarted(Boolean.valueOf(true));
                                if (gameDialog != null && gameDialog.isShowing()
                                        && dialogHelper != null) {
                                    dialogHelper.refresh();
                                    return;
                                }
                            }
                            return;
                        case 260:
                            {
                                int textColor3 = json.optInt("subtype");
                                if (audioMode && textColor3 == 11) {
                                    String dataJson = json.optString("dataJson");
                                    // The payload uses single quotes, so a double-quoted copy is
                                    // made for parsing. It must be taken before dataJson is
                                    // URL-encoded, because the dialog receives the encoded
                                    // original, not this copy.
                                    String dataString4 = dataJson.replace("'", "\"");
                                    if (!TextUtils.isEmpty(dataJson)) {
                                        dataJson = URLEncoder.encode(dataJson);
                                    }
                                    String dialogueUrl = new JSONObject(dataString4).optString("dialogueUrl");
                                    if (!TextUtils.isEmpty(dialogueUrl)) {
                                        showHelper.showDialogueDialog(AudioShowActivity.this, dialogueUrl, dataJson,
                                                roomId);
                                        return;
                                    }
                                }
                                return;
                            }
                        case 270:
                            liveShowFragment.onActivityMessage(json);
                            return;
                        case 273:
                            if (liveShowFragment != null) {
                                liveShowFragment.onPaoPaoUpdate(json);
                            }
                            return;
                        case 274:
                            if (liveShowFragment != null) {
                                liveShowFragment.onPopularityChanged(json);
                            }
                            return;
                        case 276:
                            if (json.optInt("subtype") == 1) {
                                inputFragment.requestFreeDanmuCount();
                            }
                            return;
                        case 278:
                            if (liveShowFragment != null) {
                                liveShowFragment.onMultiPopularityChanged(json);
                            }
                            return;
                        case 299:
                            if (ShowSelfApp.getInstance().testMode) {
                                // The raw JSON is passed to the Cocos side on its GL thread, and
                                // only in test mode.
                                runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        appToCocoXmppMessage(json.toString());
                                    }
                                });
                            }
                            return;
                        case 334:
                            if (liveShowFragment != null) {
                                liveShowFragment.onRecommend(json);
                            }
                            return;
                        case 335:
                            if (liveShowFragment != null) {
                                liveShowFragment.onAnchorMessage(json, anchorInfo.getAnchor_uid());
                            }
                            return;
                        case 337:
                            {
                                String secretName = json.optString("dataJson");
                                // Any value other than exactly "half_screen", including an absent
                                // one, switches half-screen off.
                                isHalfScreen = secretName.equals("half_screen");
                                syncPlayerFragmentState();
                                return;
                            }
                        default:
                            return;
                    }
                    // Types 234 and 235 go on here and read the red packets they carry
                    long delta = new JSONObject(json.optString("dataJson")).optLong("basetime");
                    if (json.optInt("productId") == 7612 && !AppPreferenceStore.isRedPacketDisabled()) {
                        // All packets take the room id of the outer message. The whole block is
                        // skipped for any other productId or when red packets are turned off in
                        // preferences, and null entries in packetList are skipped.
                        int packetRoomId = json.optInt("roomid");
                        JSONArray undefineArray = json.optJSONArray("packetList");
                        if (undefineArray != null) {
                            for (int r = 0; r < undefineArray.length(); r++) {
                                JSONObject object = undefineArray.optJSONObject(r);
                                if (object != null) {
                                    String avatar = object.optString("avatar");
                                    String nickName = object.optString("nickname");
                                    int uid = object.optInt("uid");
                                    int giftType = object.optInt("gameId");
                                    long sendTime = object.optLong("dateline");
                                    RedPacketBean redPacketBean = new RedPacketBean();
                                    redPacketBean.setAvatar(avatar);
                                    redPacketBean.setNickname(nickName);
                                    redPacketBean.setGameId(giftType);
                                    redPacketBean.setRoomId(packetRoomId);
                                    redPacketBean.setUid(uid);
                                    redPacketBean.setDateline(sendTime);
                                    redPacketBean.setBaseTime(delta);
                                    // A packet whose dateline is later than the basetime is not
                                    // due yet and gets a countdown; one at or before the basetime
                                    // is queued at once. For example, dateline 1010 with basetime
                                    // 1000 leaves 10, so a countdown is shown, while dateline 1000
                                    // leaves 0 and is queued.
                                    if (sendTime - delta > 0L) {
                                        showRedPacketCountdown(redPacketBean);
                                    } else {
                                        enqueueGiftMessage(redPacketBean);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception localException) {
                // Any parse error or missing value ends here, such as a key read with getInt in
                // type 252. That message is dropped, and later packets are still processed.
                localException.printStackTrace();
            }
        }
    }
}
