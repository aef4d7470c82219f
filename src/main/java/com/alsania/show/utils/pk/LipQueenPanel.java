/*
 * Builds an overlay in the given container with tappable shortcuts into other rooms and an
 * animated treasure icon that sends a gift to the current anchor. Seat markers come from
 * showMicLinks, the enter-room text from showEnterRoomText, and the treasure from updateTreasure.
 * updateTreasure only shows the treasure after showEnterRoomText has set isActive. Tapping the
 * treasure requests the gift list through mainHandler, and onResponse then either sends at once or
 * asks the user to confirm the price. isSendingGift blocks repeat taps until a reply arrives, and
 * reset, clearAll and end clear that state and empty both handlers.
 */
package com.alsania.show.utils.pk;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.data.MicSeat;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.GiftBean;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.GoldHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class LipQueenPanel {

    /**
     * Supplies audioMode, the room id, gift templates, room info and the task queue that every
     * request here goes through.
     */
    private AudioShowActivity activity;

    private View rootView;
    private RelativeLayout micContainer;

    private View enterOtherRoomLayout;
    private TextView enterOtherRoomText;
    private ImageView treasureImage;

    /**
     * Room opened by both enter-room views; while it is 0 their click handlers do nothing.
     */
    private int targetRoomId;
    /**
     * Gift offered by the treasure; 0 disables the treasure tap, and the value is matched against
     * gift list ids and the send reply.
     */
    private int giftId;
    /**
     * Taken once from the activity's first gift template while still 0, then kept and sent with
     * every gift request.
     */
    private int giftTemplateId;
    private int giftPrice;
    private String giftName;
    /**
     * Cleared before each gift-list request and set when the reply lists the current gift id; it
     * selects which parameter set sendGift builds.
     */
    private boolean hasBackpackGift;
    /**
     * Set on a treasure tap; cleared when the gift-list reply arrives or is empty, and by reset.
     */
    private boolean isSendingGift;
    /**
     * Set only by showEnterRoomText and cleared only by reset; while false, updateTreasure hides
     * the treasure.
     */
    private boolean isActive;

    private ImageLoader imageLoader;

    public LipQueenPanel(AudioShowActivity activity, RelativeLayout addTo) {
        this.activity = activity;
        this.imageLoader = ImageLoader.getInstance(this.activity);

        // Inflated without a parent and then added, so rootView gets its layout params from addTo;
        // the cast to MarginLayoutParams holds because RelativeLayout params extend it.
        rootView = View.inflate(activity, R.layout.rl_pk_lip_queen_layout, null);
        addTo.addView(rootView);
        micContainer = (RelativeLayout) rootView.findViewById(R.id.arrange_mic_container);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Offsets the panel by the status bar height, which showMicLinks subtracts again when it
        // places arrows from screen coordinates.
        lp.topMargin = Utils.getStatusBarHeight();
        micContainer.getLayoutParams().height = Utils.getScreenHeight() / 2;
        // Both init methods look views up through rootView, so they must run after the inflation
        // above.
        initEnterOtherRoom();
        initViews();
    }

    private View findView(int resId) {
        return rootView.findViewById(resId);
    }

    public void initEnterOtherRoom() {
        enterOtherRoomLayout = findView(R.id.ll_pk_enter_other_room);
        enterOtherRoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored in audio mode, and also while no target room has been set.
                if (!activity.audioMode) {
                    if (targetRoomId != 0) {
                        AudioShowLauncher.enterRoomWithAvatar(activity, targetRoomId, "");
                    }
                }
            }
        });
        // Stays hidden until showEnterOtherRoom supplies a room.
        enterOtherRoomLayout.setVisibility(View.GONE);
    }

    public void showEnterOtherRoom(int roomId) {
        targetRoomId = roomId;
        enterOtherRoomLayout.setVisibility(View.VISIBLE);
    }

    public void hideEnterOtherRoom() {
        enterOtherRoomLayout.setVisibility(View.GONE);
    }



    /**
     * Replaces all markers with one per switchable seat: avatar-style seats get an avatar and
     * nickname item placed by position, the others a 15dp arrow above the seat's bottom-left
     * corner, and each marker opens its seat's room when tapped.
     */
    public void showMicLinks(ArrayList<MicSeat> micSeats) {
        clearMics();
        int size = micSeats.size();
        for (int i=0; i<size; i++) {
            final MicSeat ms = micSeats.get(i);
            // Null seats and seats not marked switchable are skipped; PkController marks the
            // current room's own seat this way.
            if(ms == null || !ms.isSwitchable())
                continue;

            View view;
            if (ms.isAvatarStyle()) {
                view = LayoutInflater.from(activity).inflate(R.layout.arrange_mic_switch_room_item, null);
                // Added before its params are read so the container supplies
                // RelativeLayout.LayoutParams that the rules below can change.
                micContainer.addView(view);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();

                ImageView avatar = (ImageView) view.findViewById(R.id.iv_avatar);
                imageLoader.displayImage(ms.getAvatar(), avatar, new ScaledImageListener(avatar));
                TextView nickname = (TextView) view.findViewById(R.id.tv_nickname);
                nickname.setText(ms.getNickname());

                // Position 1 pins the item to the bottom right, position 2 keeps the top-left
                // default with small margins, and any other value keeps the inflated defaults.
                switch (ms.getPosition()) {
                    case 1:
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.bottomMargin = DensityUtils.dp2px(4.0F);
                        // A rect right of exactly 1 keeps the item 8dp from the right edge;
                        // otherwise it moves left by half the screen, e.g. dp2px(8) = 24 on a 1080
                        // px screen gives 24 + 540 = 564.
                        if (ms.getRect().right == 1){
                            params.rightMargin = DensityUtils.dp2px(8.0F);
                        } else {
                            params.rightMargin = DensityUtils.dp2px(8.0F) + Utils.getScreenWidth()/2;
                        }

                        break;
                    case 2:
                        params.topMargin = DensityUtils.dp2px(15.0F);
                        params.leftMargin = DensityUtils.dp2px(5.0F);
                        break;
                    default:
                }
                view.setLayoutParams(params);
            } else {
                Utils.toScreenRect(ms.getRect());
                RectF seatLoc = ms.getRect();
                if (seatLoc.right <= 0 || seatLoc.bottom <= 0) {
                    return;
                }
                view = new View(activity);
                int size15dp = DensityUtils.dp2px(15.0F);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size15dp, size15dp);
                params.leftMargin = Math.round(seatLoc.left);
                int size5dp = DensityUtils.dp2px(5.0F);
                int topOffset = Utils.getStatusBarHeight();
                // Places the arrow's top so its bottom sits 5dp above the seat bottom, in panel
                // coordinates: bottom 900, status bar 75, 15dp = 45 and 5dp = 15 give 900 - 75 -
                // 45 - 15 = 765.
                params.topMargin  = Math.round(seatLoc.bottom - topOffset - params.height - size5dp);
                micContainer.addView(view, params);
                view.setBackgroundResource(R.drawable.arrange_mic_switch_room_arrow_bg);
            }

            // Read now, so each listener opens its own seat's room.
            final int roomId = ms.getRoomId();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioShowLauncher.enterRoomWithAvatar(activity, roomId, "");
                }
            });
        }
    }

    public void clearMics() {
        micContainer.removeAllViews();
    }


    public void initViews() {
        enterOtherRoomText = (TextView) findView(R.id.tv_enter_other_room);
        // Behaves like the enter-other-room layout's handler, but uses the room set by
        // showEnterRoomText.
        enterOtherRoomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.audioMode) {
                    if (targetRoomId != 0) {
                        AudioShowLauncher.enterRoomWithAvatar(activity, targetRoomId, "");
                    }
                }
            }
        });
        enterOtherRoomText.setVisibility(View.GONE);

        treasureImage = (ImageView) findView(R.id.iv_chun_huang_bao_ji);
        treasureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing without a gift or while a request is pending; onResponse or reset
                // clears the flag again.
                if (giftId != 0 && !isSendingGift) {
                    isSendingGift = true;
                    requestGiftList();
                }
            }
        });
        treasureImage.setVisibility(View.GONE);
    }

    /**
     * The only place that activates the panel, which lets updateTreasure show the treasure.
     */
    public void showEnterRoomText(int roomId, String text) {
        isActive = true;
        targetRoomId = roomId;
        enterOtherRoomText.setText(text);
        enterOtherRoomText.setVisibility(View.VISIBLE);
    }

    public void hideEnterRoomText() {
        enterOtherRoomText.setVisibility(View.GONE);
    }

    /**
     * Drops pending request replies and stops the animation loop, then hides and forgets the gift;
     * markers and enter views are left for clearAll and end.
     */
    public void reset() {
        isActive = false;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (animationHandler != null) {
            animationHandler.removeCallbacksAndMessages(null);
        }
        treasureImage.setVisibility(View.GONE);
        giftId = 0;
        isSendingGift = false;
    }

    /**
     * Full teardown, used by PkController.reset.
     */
    public void clearAll() {
        clearMics();
        hideEnterOtherRoom();
        hideEnterRoomText();
        reset();
    }

    public void resetState() {
        reset();
    }

    /**
     * Hides only the enter text; seat markers and the enter-other-room layout stay.
     */
    public void end() {
        hideEnterRoomText();
        reset();
    }

    /**
     * Stores the gift details even when it hides the treasure, so a later tap uses the newest id,
     * price and name.
     */
    public void updateTreasure(int giftId, boolean show, int price, String name) {
        if(!isActive){
            treasureImage.setVisibility(View.GONE);
            return;
        }
        if (giftTemplateId == 0 && activity.giftTemplates != null && activity.giftTemplates.size() > 0) {
            giftTemplateId = activity.giftTemplates.get(0).gifttpl_id;
        }
        this.giftId = giftId;
        this.giftPrice = price;
        this.giftName = name;
        if (show) {
            // Clearing pending frames before sending frame 0 keeps one loop running; without it,
            // repeated show calls would start parallel loops and change the images faster.
            if (animationHandler != null) {
                animationHandler.removeCallbacksAndMessages(null);
                Message msg = new Message();
                msg.what = 0;
                animationHandler.sendMessage(msg);
            }
            treasureImage.setVisibility(View.VISIBLE);
        } else {
            if (animationHandler != null) {
                animationHandler.removeCallbacksAndMessages(null);
            }
            treasureImage.setVisibility(View.GONE);
        }
    }

    // Alternates the two treasure images every 250 ms
    private Handler animationHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each frame posts the other after 250 ms, so the loop only stops when this handler is
            // emptied by reset, a hide in updateTreasure or a matching send reply.
            switch (msg.what) {
                case 0:
                    treasureImage.setBackgroundResource(R.drawable.chun_huang_bao_ji);
                    Message msg0 = new Message();
                    msg0.what = 1;
                    animationHandler.sendMessageDelayed(msg0, 250);
                    break;
                case 1:
                    treasureImage.setBackgroundResource(R.drawable.chun_huang_bao_ji_littile);
                    Message msg1 = new Message();
                    msg1.what = 0;
                    animationHandler.sendMessageDelayed(msg1, 250);
                    break;
                default:
            }
        }
    };

    /**
     * Receives replies for requests queued with it: what holds the request id and obj the reply
     * map.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mainHandler == null) {
                return;
            }
            switch (msg.what) {
                default:
                    // onResponse reads only the first two of these values.
                    onResponse(msg.what, msg.obj, msg.arg1);
            }
        }
    };

    private void requestGiftList() {
        // Cleared first so only this reply can set it.
        hasBackpackGift = false;
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("roomid", activity.getRoomId());
        map.put("fuid", AppPreferences.loadLoginInfo(activity).getUserId());
        map.put("action", 33);
        // Request 20004 with action 33; onResponse ignores 20004 replies that carry another
        // action.
        TaskRequest taskRequest = new TaskRequest(20004, map);
        activity.addTask(taskRequest, activity, mainHandler);
    }

    private void sendGift() {
        // The anchor cannot send to themselves, so the request stops with a toast.
        if (activity.anchorInfo.getAnchor_uid() == activity.userInfo.getUserId()){
            Utils.showToast(activity.getString(R.string.send_gift_myself));
            return;
        }
        // Both branches send one copy of giftId to the anchor as request 20006; the matching-gift
        // branch also sends a category.
        if (hasBackpackGift) {
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("giftcount", 1);
            map.put("category", "999");
            map.put("type", 2);
            map.put("roomid", activity.getRoomId());
            map.put("fuid", activity.anchorInfo.getAnchor_uid());
            map.put("giftid", giftId);
            map.put("roomid", activity.getRoomId());
            map.put("gifttpl_id", giftTemplateId);
            TaskRequest taskRequest = new TaskRequest(20006, map);
            activity.addTask(taskRequest, activity, mainHandler);
        } else {
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("giftcount", 1);
            map.put("type", 2);
            map.put("roomid", activity.getRoomId());
            map.put("fuid", activity.anchorInfo.getAnchor_uid());
            map.put("giftid", giftId);
            map.put("gifttpl_id", giftTemplateId);
            TaskRequest taskRequest = new TaskRequest(20006, map);
            activity.addTask(taskRequest, activity, mainHandler);
        }
    }

    /**
     * Every reply first dismisses the loading indicator and unregisters the activity from the
     * dispatcher, whatever its outcome.
     */
    private void onResponse(Object... args) {
        Utils.dismissLoading(activity);
        RequestDispatcher.removeActivity(activity);
        int requestId = (Integer)args[0];
        HashMap<String, Object> map = (HashMap<String, Object>)args[1];
        // An empty reply re-enables the treasure tap and changes nothing else.
        if (map == null) {
            isSendingGift = false;
            return;
        }
        int statusCode = (Integer)map.get(ApiConfig.statusCodeKey);
        String message = (String)map.get(ApiConfig.messageKey);
        switch (requestId) {
            case 20004:
                int action = (Integer)map.get("action");
                if (action != 33) {
                    return;
                }
                if (statusCode == 0) {
                    if (activity == null) {
                        return;
                    }
                    // The stored balance is updated from the reply before the price check below
                    // reads it.
                    if (map.containsKey("money")) {
                        int userMoney = (Integer) map.get("money");
                        if (activity.roomInfo2 != null) {
                            activity.roomInfo2.setMoney(userMoney);
                        }
                    }
                    LinkedHashMap<?, ?> giftListMap = (LinkedHashMap<?, ?>) map.get("gift_list");
                    if (giftListMap == null) {
                        return;
                    }
                    // Ids are compared as text, so gift id 105 matches an entry with id "105"; any
                    // match sets the flag.
                    ArrayList<GiftBean> backpackGifts = (ArrayList<GiftBean>) giftListMap.get("背包");
                    if (backpackGifts != null && backpackGifts.size() > 0) {
                        for (GiftBean gift : backpackGifts) {
                            if (gift.getId().equals(giftId + "")) {
                                hasBackpackGift = true;
                            }
                        }
                    }
                    // Cleared before any dialog, so cancelling the confirmation leaves the
                    // treasure tappable.
                    isSendingGift = false;
                    if (hasBackpackGift) {
                        sendGift();
                    } else {
                        showPayConfirm(giftPrice, giftName, new UserActionListener() {
                            @Override
                            public void userAction(boolean isConfirm) {
                                if (isConfirm) {
                                    // The balance must be strictly greater than the price. A
                                    // balance equal to the price, or no room info, leads to the
                                    // recharge prompt.
                                    if (activity.roomInfo2 != null && activity.roomInfo2.getMoney() > giftPrice) {
                                        sendGift();
                                    } else {
                                        // Declining the recharge prompt just closes it.
                                        showNotEnoughDialog(new UserActionListener() {
                                            @Override
                                            public void userAction(boolean isConfirmed) {
                                                if (isConfirmed) {
                                                    GoldHelper.openRecharge(activity);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                } else {
                    isSendingGift = false;
                    Utils.showToast(message);
                }
                break;
            case 20006:
                if (statusCode == 0) {
                    isSendingGift = false;
                    int giftId = (Integer)map.get("giftid");
                    // The treasure is hidden only when the reply is for the current gift, so a
                    // late reply for an earlier gift leaves a newer one showing.
                    if (giftId == this.giftId) {
                        if (animationHandler != null) {
                            animationHandler.removeCallbacksAndMessages(null);
                        }
                        treasureImage.setVisibility(View.GONE);
                    }
                } else {
                    Utils.showToast(message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the prompt from the given price and gift name and shows it through the shared
     * two-button dialog.
     */
    public void showPayConfirm(int price, String giftName, UserActionListener listener) {
        String message = "是否花费" + price +"蜜钻送出" + giftName + "礼物？";
        showConfirmDialog(message, listener);
    }

    public void showNotEnoughDialog(UserActionListener listener) {
        String message = "对不起，您的蜜钻余额不足。立即获取蜜钻？";
        showConfirmDialog(message, listener);
    }

    /**
     * Shows a dialog with an empty title and negative and positive buttons; the listener receives
     * which one was chosen.
     */
    private void showConfirmDialog(String message, UserActionListener listener) {
        Utils.showCustomDialog(activity, "",
                message,
                Utils.getResString(R.string.negative), Utils.getResColor(R.color.custom_dialog_negative), Utils.getResString(R.string.positive), Utils.getResColor(R.color.custom_dialog_positive),
                listener, true);
    }

    /**
     * Read by PkController.isInPk.
     */
    public boolean isActive() {
        return isActive;
    }
}
