/*
 * Shows a room red-packet dialog that moves between three prepared screens: claim, success and
 * empty. All three are inflated once and swapped into one AudioShowDialog. Construction stores the
 * packet details, inflates the screens, wires every clickable view to one shared listener and at
 * once shows the claim screen, placed by showInDialog from this packet's position among the total.
 * Tapping the claim button queues request 200027 through the activity, and requestHandler reads
 * the reply to switch to the success or empty screen or to toast the server message. The
 * requesting flag is shared by the click path and the handler, so only one claim request is
 * pending at a time.
 */
package com.alsania.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.data.RedPacketInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.CardActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * 房间红包
 */
public class RedPacketDialog2 {

    /**
     * Values held by index and read back through getIndex; these are public static fields and are
     * not final.
     */
    public static int STATE_NONE = 0;
    public static int STATE_IDLE = 1;
    /**
     * Replaced by every showRedPacket call; the handler, click listener and dismiss methods all
     * act on whichever dialog was created last.
     */
    private AudioShowDialog dialog;

    private AudioShowActivity activity;

    /**
     * Amount taken from the claim reply and shown as plain text on the success screen.
     */
    private int money;
    /**
     * Caller's follow flag, sent as isFollowed with the claim request and compared with the
     * isFollowed value in the reply.
     */
    private int followed;
    private int uid;
    private int roomId;
    private int gameId;
    /**
     * Id passed to CardActivity when any avatar is tapped, unless it equals
     * ApiConfig.reservedIntB.
     */
    private int anchorId;
    /**
     * total and position are used only by showInDialog to offset the window.
     */
    private int total;
    private int position;
    /**
     * Per-position pixel offsets used by showInDialog: packets fan out 12 px sideways per step
     * around the centre and 16 px upward.
     */
    private int pixelStepX = 12;
    private int pixelStepY = 16;
    private int index = STATE_NONE;

    /**
     * True means a claim may be sent; requestGetPacket clears it when it queues a request and
     * requestHandler sets it back on each 200027 reply, so repeated taps while a reply is pending
     * do nothing.
     */
    private boolean requesting = true;

    private View successView;
    private TextView successNameText;
    private TextView successMoneyText;
    private ImageView successIconView;

    private View getView;
    private Button getButton;
    private TextView getNameText;
    private ImageView getIconView;

    private View nothingView;
    private TextView nothingNameText;
    private ImageView nothingIconView;

    private ImageButton nothingCloseButton;
    private ImageButton successCloseButton;
    private ImageButton getCloseButton;

    /**
     * Start as the constructor values; a successful claim overwrites them with the packet's sender
     * and icon, and the empty screen shows whatever values are current.
     */
    private String senderName;
    private String iconUrl;



    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds this object; only what 200027 is acted on.
     */
    private Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200027:
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    if (map != null) {
                        // Unboxing assumes the status entry is present and is an Integer.
                        int sCode = (Integer) map.get(ApiConfig.statusCodeKey);
                        String message = (String) map.get(ApiConfig.messageKey);
                        if (sCode == ApiConfig.reservedIntA) {
                            List<RedPacketInfo> infos = (List<RedPacketInfo>) map.get("packets");
                            // Only the first packet in the reply is displayed.
                            RedPacketInfo info = infos.get(0);
                            int isFollowed = (Integer) map.get("isFollowed");
                            // The activity is told about the follow relation only when the caller
                            // passed 0 and the reply reports 1.
                            if (followed == 0 & isFollowed == 1) {
                                activity.setRelationFollowed();
                            }
                            senderName = info.getSenderName();
                            iconUrl = info.getIconUrl();
                            money = info.getMoney();
                            successNameText.setText(senderName+activity.getResources().getString(R.string.red_packet_get_first_suffix));
                            ImageLoader.getInstance(activity).
                                    displayImage(iconUrl, successIconView, new RedPacketImageListener(successIconView));

                            successMoneyText.setText(money + "");
                            // Swaps the claim screen for the success screen inside the same dialog
                            // window.
                            dialog.setContentView(successView);
                        } else if (sCode == -2000) {
                            // no packet left for this user
                            ImageLoader.getInstance(activity).
                                    displayImage(iconUrl, nothingIconView, new RedPacketImageListener(nothingIconView));
                            nothingNameText.setText(senderName);
                            dialog.setContentView(nothingView);
                        } else {
                            Utils.showToast(activity.getApplicationContext(), message);
                        }
                        // index moves to STATE_IDLE after any reply that had a body, whatever its
                        // status.
                        setIndex(STATE_IDLE);
                    }
                    // Reset even when the reply map is null, so a reply with no body still lets
                    // the claim button send again.
                    requesting = true;
                    break;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that Utils.isFastClick flags are dropped before the view id is checked.
            if (Utils.isFastClick())
                return;
            switch (v.getId()) {
                // Close button on the success screen.
                case R.id.imageButton_close:
                    dismissDialog();
                    break;
                // All three avatars open CardActivity for the anchor, passing anchorId as the id
                // extra.
                case R.id.imageView_icon:
                case R.id.imageView_icon_redpacket_get:
                case R.id.imageView_icon_redpacket_nothing:
                    if (anchorId != ApiConfig.reservedIntB) {
                        Intent intent = new Intent(activity, CardActivity.class);
                        intent.putExtra("id", anchorId);
                        activity.startActivity(intent);
                    }
                    break;
                case R.id.button_redpacket_get:
                    if (dialog != null) {
                        requestGetPacket(roomId, uid, gameId);
                    }
                    break;
                // Closing the claim screen without claiming also queues request 200028; no reply
                // handler is given for it.
                case R.id.imageButton_redpacket_get_close:
                    reportClose(roomId, uid, gameId);
                    dismissDialog();
                    break;
                case R.id.imageButton_redpacket_nothing_close:
                    dismissDialog();
                    break;
            }
        }
    };

    /**
     * Ends by calling initViews, which shows the dialog, so creating an instance is enough to put
     * the claim screen on screen.
     */
    public RedPacketDialog2(AudioShowActivity activity, int roomId, String senderName, String iconUrl, int uid,
                           int gameId, int anchorId, int total, int position, int followed) {
        this.activity = activity;
        this.senderName = senderName;
        this.iconUrl = iconUrl;
        this.uid = uid;
        this.roomId = roomId;
        this.gameId = gameId;
        this.anchorId = anchorId;
        this.total = total;
        this.position = position;
        this.followed = followed;

        initViews();
    }

    /**
     * Each call makes a new AudioShowDialog, fills the claim screen with the sender name and
     * avatar, and shows it; the old dialog reference is replaced, not dismissed.
     */
    public void showRedPacket() {
        dialog = new AudioShowDialog(activity, R.style.red_packet_dialog_style, activity);

        // Taps outside the window do not close it.
        dialog.setCanceledOnTouchOutside(false);
        getNameText.setText(senderName);
        ImageLoader.getInstance(activity).
                displayImage(iconUrl, getIconView, new RedPacketImageListener(getIconView));
        showInDialog(dialog, getView);

    }

    /**
     * Inflates all three screens up front so the handler only has to swap a prepared view into the
     * dialog.
     */
    private void initViews() {
        successView = View.inflate(activity, R.layout.dialog_redpacket_success, null);
        getView = View.inflate(activity, R.layout.dialog_redpacket_get, null);
        nothingView = View.inflate(activity, R.layout.dialog_redpacket_nothing, null);

        getButton = (Button) getView.findViewById(R.id.button_redpacket_get);
        nothingNameText = (TextView) nothingView.findViewById(R.id.textView_redpacket_nothing_name);
        nothingIconView = (ImageView) nothingView.findViewById(R.id.imageView_icon_redpacket_nothing);
        getCloseButton = (ImageButton) getView.findViewById(R.id.imageButton_redpacket_get_close);
        getIconView = (ImageView) getView.findViewById(R.id.imageView_icon_redpacket_get);
        getNameText = (TextView)getView.findViewById(R.id.textView_redpacket_get_name);

        nothingCloseButton = (ImageButton) nothingView.findViewById(R.id.imageButton_redpacket_nothing_close);
        successNameText = (TextView) successView.findViewById(R.id.textView_name);
        successMoneyText = (TextView) successView.findViewById(R.id.textView_money);
        successIconView= (ImageView)successView.findViewById(R.id.imageView_icon);
        nothingIconView = (ImageView)nothingView.findViewById(R.id.imageView_icon_redpacket_nothing);
        successCloseButton = (ImageButton)successView.findViewById(R.id.imageButton_close);

        nothingIconView.setOnClickListener(clickListener);
        getIconView.setOnClickListener(clickListener);
        successIconView.setOnClickListener(clickListener);
        nothingCloseButton.setOnClickListener(clickListener);
        successCloseButton.setOnClickListener(clickListener);
        getButton.setOnClickListener(clickListener);
        getCloseButton.setOnClickListener(clickListener);

        // Runs last because showRedPacket needs the views found above.
        showRedPacket();
    }

    // Places the dialog near the bottom, offset by this packet's position among all packets.
    public void showInDialog(Dialog dialog, View view) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Fixed height of 353 dp converted to pixels; the width follows the content.
        attributes.height = DensityUtils.dpToPx(activity, 353.0f);
        // Centres the fan horizontally: with total 3, positions 0, 1 and 2 get x offsets of -12, 0
        // and 12 px; with total 2 they get -6 and 6.
        attributes.x = (int) ((position - (total - 1) / 2.0) * pixelStepX);
        // With bottom gravity, y lifts the window from the bottom edge, so positions 0, 1 and 2
        // sit 0, 16 and 32 px up.
        attributes.y = position * pixelStepY;
        window.setAttributes(attributes);
        dialog.setContentView(view);

        if (!(activity instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }

    /**
     * Dismisses through the dialog's dismissSilently rather than dismiss.
     */
    public void showCustomDialog() {
        dialog.dismissSilently();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * The click listener passes the stored room, user and game ids; packetType is always 0 in this
     * request.
     */
    private void requestGetPacket(int roomId, int uid, int gid) {
        if (requesting) {
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("uid", uid);
            map.put("roomId", roomId);
            map.put("gameId", gid);
            map.put("isFollowed", followed);
            map.put("packetType", 0);

            // The activity queues the task and sends the reply to requestHandler; requesting is
            // cleared only after the task is queued.
            activity.addTask(new TaskRequest(200027, map), activity, requestHandler);
            requesting = false;
        }
    }

    private void reportClose(int roomId, int uid, int gid) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("uid", uid);
        map.put("roomId", roomId);
        map.put("gameId", gid);
        activity.addTask(new TaskRequest(200028, map), activity);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Rounds each loaded avatar with Utils.toRoundBitmap and sets it on the view it was created
     * for; load errors are ignored, so the view keeps its previous image.
     */
    public class RedPacketImageListener implements ImageLoader.ImageListener {

        private ImageView imageView;

        public RedPacketImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0.0f));
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }
}
