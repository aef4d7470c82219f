/*
 * Routes PK socket messages from AudioShowActivity to four panels: PkView, ShowPanel,
 * LipQueenPanel and the OneKeyGiftController link panel. onPkMessage drives ShowPanel; onPkEvent
 * drives PkView and the seat markers and enter views of LipQueenPanel. onPkInvite drives the enter
 * text and treasure, and onPkState and onLinkState only switch two flags. One handler holds the
 * delayed PkView step of subtype 5, and reset clears it together with every panel; isInPk combines
 * panel visibility with both flags.
 */
package com.alsania.show.utils.pk;

import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.alsania.data.MicSeat;
import com.alsania.data.PkInfo;
import com.alsania.data.pk.PkData;
import com.alsania.data.pk.PkItem;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PkController {

    /**
     * Holds only the delayed countdown posted by event subtype 5; it is emptied by reset and at
     * the start of subtypes 4, 8 and 10, so a stale step cannot restart a countdown.
     */
    private Handler handler = new Handler();

    private PkView roomPanel;
    private LipQueenPanel lipQueenPanel;
    private AudioShowActivity activity;
    private OneKeyGiftController linkPanel;
    private ShowPanel showPanel;

    /**
     * Written only by onPkState and onLinkState, read by isInPk, and cleared by reset.
     */
    private boolean pkActive = false;
    private boolean pkLinkActive = false;

    public PkController(AudioShowActivity activity, RelativeLayout pkLayoutContainer, RelativeLayout lipQueenLayoutContainer, RelativeLayout linkPanelContainer) {
        this.activity = activity;
        // PkView and ShowPanel are added to the same container.
        this.roomPanel = new PkView(activity, pkLayoutContainer);
        this.lipQueenPanel = new LipQueenPanel(activity, lipQueenLayoutContainer);
        this.showPanel = new ShowPanel(activity, pkLayoutContainer);
        this.linkPanel = new OneKeyGiftController(activity);
        linkPanel.inflateView(linkPanelContainer);
    }

    /**
     * Hides the link panel, which reset leaves alone, then resets everything else.
     */
    public void destroy() {
        if (this.linkPanel != null) {
            this.linkPanel.hide();
        }
        reset();
    }

    public void reset() {
        this.lipQueenPanel.clearAll();
        this.showPanel.hide();
        this.roomPanel.hidePk();
        this.pkActive = false;
        this.pkLinkActive = false;
        // Drops a pending subtype 5 countdown so it cannot run after the reset.
        this.handler.removeCallbacksAndMessages(null);
    }

    public void setRoom(int roomId) {
        this.showPanel.setRoom(roomId);
        this.roomPanel.setDisplayHeight(roomId);
    }

    public void onPkMessage(JSONObject data) throws Exception {
        int subtype = data.optInt("subtype");
        String dataJson = data.optString("dataJson");
        // An absent dataJson gives an empty string, which org.json rejects, so this throws to the
        // caller.
        JSONObject dataJsonObject = new JSONObject(dataJson);
        final PkData pkData = PkData.parse(dataJsonObject);
        if (pkData == null) {
            return;
        }
        // Subtypes 1, 4, 7 and 8 parse the items relative to the current room before handing them
        // to ShowPanel; 6 hides it; 12 and 13 start and end the extra stage.
        switch (subtype) {
            case 1:
                ArrayList<PkItem> pkItems = PkItem.parseList(dataJsonObject, this.activity.getRoomId());
                showPanel.onPkStart(pkData, pkItems);
                break;
            case 4:
                final ArrayList<PkItem> pkItems2 = PkItem.parseList(dataJsonObject, this.activity.getRoomId());
                showPanel.onPkUpdate(pkData, pkItems2);
                break;
            case 5:
                PkItem.parseList(dataJsonObject, this.activity.getRoomId());
                showPanel.onPkRefresh(pkData);
                break;
            case 6:
                showPanel.hide();
                break;
            case 7:
                ArrayList<PkItem> items = PkItem.parseList(dataJsonObject, this.activity.getRoomId());
                showPanel.onPkStage(pkData, items, true);
                break;
            case 8:
                ArrayList<PkItem> items5 = PkItem.parseList(dataJsonObject, this.activity.getRoomId());
                showPanel.onPkEnd(pkData, items5);
                break;
            case 12:
                showPanel.onPkExtra(pkData);
                break;
            case 13:
                showPanel.onPkExtraEnd();
                break;
            default:
        }
    }

    /**
     * Any exception is printed and swallowed, so a malformed message only aborts its own handling.
     */
    public void onPkEvent(JSONObject data) {
        try {
            int subtype = data.optInt("subtype");
            switch (subtype) {
                case 3:
                    // The toast appears only in audio mode, and only when the payload names this
                    // room.
                    if (activity.audioMode) {
                        // JSONObject accepts single-quoted payloads as they are.
                        String dataJson = data.optString("dataJson");
                        JSONObject dataJo = new JSONObject(dataJson);
                        int roomId = dataJo.optInt("roomId");
                        if (roomId == activity.getRoomId()) {
                            Utils.showToast("对方正忙，婉拒了您的邀请！");
                        }
                    }
                    break;
                case 21:
                    // Builds a seat list with one slot per linkItems entry; entries that fail to
                    // parse stay null and are skipped below.
                    JSONObject totalItems = data.optJSONObject("data");
                    int videoMod = totalItems.optInt("videoMod");
                    if (totalItems  != null) {
                        JSONArray linkItemsArray = totalItems.optJSONArray("linkItems");
                        if (linkItemsArray != null) {
                            int count = linkItemsArray.length();
                            ArrayList<MicSeat> seatList = new ArrayList<>();
                            for (int i=0; i<count; i++) {
                                MicSeat seat = MicSeat.parse(linkItemsArray.optJSONObject(i));
                                seatList.add(seat);
                            }

                            for (int i=0; i<count; i++) {
                                MicSeat seat = seatList.get(i);
                                if (seat != null) {
                                    // In videoMod 0 every seat becomes avatar style at position 1;
                                    // the width check runs afterwards and wins, so a rect width of
                                    // exactly 1 gives position 2.
                                    if (videoMod == 0) {
                                        seat.setAvatarStyle(true);
                                        seat.setPosition(1);
                                    }
                                    RectF bounds = seat.getRect();
                                    if (bounds != null ) {
                                        if (bounds.width() == 1) {
                                            seat.setAvatarStyle(true);
                                            seat.setPosition(2);
                                        }
                                    }
                                    // The seat for this room is not switchable, so showMicLinks
                                    // draws no marker for it.
                                    if (seat.getRoomId() == activity.getRoomId()) {
                                        seat.setSwitchable(false);
                                    } else {
                                        seat.setSwitchable(true);
                                    }
                                }
                            }
                            lipQueenPanel.showMicLinks(seatList);
                        }
                    }
                    break;
                case 4:
                case 8:
                case 10: {
                    handler.removeCallbacksAndMessages(null);
                    final PkInfo pkInfo = new PkInfo(data);
                    int cmId = pkInfo.getCmId();
                    // Durations arrive in seconds and are passed in ms, e.g. 180 becomes 180000;
                    // subtype 10 counts down punish time, 8 chooses by end type, and 4 starts the
                    // PK.
                    if (subtype == 10) {
                        roomPanel.startPkCountDown(pkInfo, pkInfo.getPunishSeconds()*1000, true, true);
                    } else if (subtype == 8) {
                        int endResult = pkInfo.getEndType();
                        // End type 1 restarts the PK and 2 counts down; other values start
                        // nothing, but the lines below still apply.
                        if (endResult == 1) {
                            roomPanel.startPk(pkInfo, pkInfo.getPkSeconds() * 1000);
                        } else if (endResult == 2) {
                            roomPanel.startPkCountDown(pkInfo, pkInfo.getPkSeconds() * 1000, true, true);
                        }
                    } else {
                        roomPanel.startPk(pkInfo, pkInfo.getPkSeconds() * 1000);
                    }
                    roomPanel.setDisplayHeight(pkInfo.getDisplayHeight());
                    if (!activity.audioMode) {
                        lipQueenPanel.hideEnterOtherRoom();
                    }
                    String key;
                    // A positive cmId keys the stream, otherwise the PK id does: cmId 0 with PK id
                    // 57 gives "mifeng_pk_57".
                    if (cmId > 0) {
                        key = "mifeng_pk_" + cmId;
                    } else {
                        key = "mifeng_pk_" + pkInfo.getPkId();
                    }
                    roomPanel.showPk(key, pkInfo.getPkId(), subtype);
                    break;
                }
                case 5:
                    final PkInfo pkInfo2 = new PkInfo(data);
                    roomPanel.showResult(pkInfo2);
                    // The result stays for 5 s, and the countdown then covers the rest:
                    // resultSeconds 20 gives (20 - 5) * 1000 = 15000 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            roomPanel.startPkCountDown(pkInfo2, (pkInfo2.getResultSeconds() - 5) * 1000, true, false);
                            roomPanel.setDisplayHeight(pkInfo2.getDisplayHeight());
                        }
                    }, 5 * 1000);
                    break;
                case 6:
                    roomPanel.hidePk();
                    break;
                case 7:
                    PkInfo pkInfo1 = new PkInfo(data);
                    roomPanel.setDisplayHeight(pkInfo1.getDisplayHeight());
                    break;
                case 33:
                case 36: {
                    String dataJson = data.optString("dataJson");
                    JSONObject dataJsonObject = new JSONObject(dataJson);
                    JSONObject baseDataJson = dataJsonObject.optJSONObject("basedata");
                    // In audio mode the stream keyed by cmId is pushed, at once for 33 and after
                    // 500 ms for 36; that delay uses a new Handler, so reset does not cancel it.
                    if (activity.audioMode) {
                        final int cmId = baseDataJson.optInt("cmId");
                        if (subtype == 33) {
                            activity.pushLiveMessage("mifeng_pk_" + cmId);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.pushLiveMessage("mifeng_pk_" + cmId);
                                }
                            }, 500);
                        }
                    } else {
                        int isCm = data.optInt("isCm");
                        if (isCm == 1) {
                            int targetRoom = baseDataJson.optInt("roomId");
                            int toRoom = baseDataJson.optInt("toRoomIds");
                            // The shortcut always points at the other side: when roomId is this
                            // room, toRoomIds is used instead.
                            lipQueenPanel.showEnterOtherRoom(targetRoom == activity.getRoomId() ? toRoom : targetRoom);
                        }
                    }
                    break;
                }
                case 34:
                case 35: {
                    int isCm = data.optInt("isCm");
                    // isCm 1 hides the enter-other-room layout; any other value clears the seat
                    // markers instead.
                    if (isCm == 1) {
                        lipQueenPanel.hideEnterOtherRoom();
                    } else {
                        lipQueenPanel.clearMics();
                    }
                    String dataJson = data.optString("dataJson");
                    if (!TextUtils.isEmpty(dataJson)) {
                        JSONObject dataJsonObject = new JSONObject(dataJson);
                        int refPkId = dataJsonObject.optJSONObject("basedata").optInt("refPkId", 0);
                        // Pushing restarts only for subtype 35 in audio mode, when refPkId is
                        // absent or 0.
                        if (subtype == 35 && activity.audioMode && refPkId == 0) {
                            activity.startPush();
                        }
                    }
                }
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPkInvite(JSONObject data) {
        try {
            int subtype = data.optInt("subtype");
            switch (subtype) {
                case 1:
                    String dataJson = data.optString("dataJson");
                    JSONObject dataJsonObject = new JSONObject(dataJson);
                    JSONArray pkItems = dataJsonObject.optJSONArray("pkItems");
                    if (!activity.audioMode && pkItems != null) {
                        String text = "";
                        int roomId = 0;
                        // The last item whose roomId differs from this room wins; if none differs,
                        // roomId stays 0 and nothing is shown.
                        for (int i = 0; i < pkItems.length(); i++) {
                            JSONObject pkItem = pkItems.optJSONObject(i);
                            if (pkItem.optInt("roomId") != activity.getRoomId()) {
                                text = pkItem.optString("nickName");
                                roomId = pkItem.optInt("roomId");
                            }
                        }
                        if (roomId > 0) {
                            lipQueenPanel.showEnterRoomText(roomId, text);
                        }
                    }
                    break;
                case 2:
                    // Subtype 2 keeps the enter text, while 3 also hides it.
                    lipQueenPanel.resetState();
                    break;
                case 3:
                    lipQueenPanel.end();
                    break;
                case 4:
                    String dataJson4 = data.optString("dataJson");
                    if (!TextUtils.isEmpty(dataJson4)) {
                        JSONObject dataJsonObject4 = new JSONObject(dataJson4);
                        // Missing fields default to 0 or an empty string, and only a show value of
                        // exactly 1 counts as true.
                        lipQueenPanel.updateTreasure(dataJsonObject4.optInt("giftId"), dataJsonObject4.optInt("show") == 1, dataJsonObject4.optInt("price"), dataJsonObject4.optString("giftName"));
                    }
                    break;
                case 6:
                    String dataJson6 = data.optString("dataJson");
                    JSONObject dataJsonObject6 = new JSONObject(dataJson6);
                    JSONArray pkItems6 = dataJsonObject6.optJSONArray("pkItems");
                    if (!activity.audioMode && pkItems6 != null) {
                        String text = "";
                        int roomId = 0;
                        // Same selection as subtype 1.
                        for (int i = 0; i < pkItems6.length(); i++) {
                            JSONObject pkItem = pkItems6.optJSONObject(i);
                            if (pkItem.optInt("roomId") != activity.getRoomId()) {
                                text = pkItem.optString("nickName");
                                roomId = pkItem.optInt("roomId");
                            }
                        }
                        if (roomId > 0) {
                            lipQueenPanel.showEnterRoomText(roomId, text);
                        }
                    }
                    break;
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subtypes 1 and 8 set the flag and 6 clears it; any other subtype leaves it unchanged.
     */
    public void onPkState(JSONObject data) {
        int subtype = data.optInt("subtype");
        switch (subtype) {
            case 1:
            case 8:
                pkActive = true;
                break;
            case 6:
                pkActive = false;
                break;
        }
    }
    /**
     * Same subtype rules as onPkState, applied to the link flag.
     */
    public void onLinkState(JSONObject data) {
        int subtype = data.optInt("subtype");
        switch (subtype) {
            case 1:
            case 8:
                pkLinkActive = true;
                break;
            case 6:
                pkLinkActive = false;
                break;
        }
    }


    public void handleLinkData(JSONObject data, int today) {
        if (linkPanel != null) {
            // The link panel receives the raw message together with the caller's today value.
            linkPanel.onGiftMessage(data, today);
        }
    }

    public boolean isShowing() {
        if (showPanel != null) {
            return showPanel.isShowing();
        }
        return false;
    }

    public boolean isInPk() {
        // Any missing panel reports not in PK; otherwise any visible panel, an active overlay or
        // either flag is enough.
        if (roomPanel == null || showPanel == null || lipQueenPanel == null) {
            return false;
        }
        return roomPanel.isShowing() || showPanel.isShowing() || lipQueenPanel.isActive() || pkActive || pkLinkActive;
     }
}
