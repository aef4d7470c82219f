/*
 * Shows a face-off panel between the logged-in user and a target audience member in a room, for a
 * punish action whose kind comes from type. createView inflates the panel, routes the four
 * clickable views to onClick and immediately sends request 20120. Its reply reaches onTaskResult
 * through handler and fills in values, avatars and which buttons appear. The punish button sends
 * request 20121 with the same parameters, and a successful reply closes the dialog through the
 * DialogBuilder passed in. The requesting flag is set while either request is outstanding.
 */
package com.alsania.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.AudienceInfo;
import com.alsania.data.UserInfo;
import com.alsania.net.ApiConfig;
import com.alsania.net.NetConfig;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.AttackValueInfo;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.GlideImageLoader;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class AttackDialog implements View.OnClickListener {

    private AudioShowActivity activity;
    private View rootView;
    private View detailsView;
    private ImageView attackStatusIcon;
    private TextView ownValueText;
    private ImageView ownAvatar;
    private ImageView ownMedal;
    private TextView ownNameText;
    private TextView otherValueText;
    private ImageView otherAvatar;
    private TextView otherNameText;
    private TextView residualTimesText;
    private TextView punishButton;
    private TextView cancelButton;
    private TextView cancelButton1;
    /**
     * Builder that shows this view; this class only uses it to dismiss the dialog.
     */
    private DialogBuilder listener;
    private int userId;
    private String ownAvatarUrl;
    private String ownNickname;
    private AudienceInfo target;
    private int roomId;
    private int type;
    private AttackValueInfo attackInfo;
    /**
     * True from sending a request until its reply reaches onTaskResult, including failed replies.
     */
    private boolean requesting;

    public AttackDialog(AudioShowActivity activity, DialogBuilder dialog, int type, AudienceInfo target, int roomId) {
        this.activity = activity;
        listener = dialog;
        this.type = type;
        this.target = target;
        this.roomId = roomId;
        // The user's own id, avatar and nickname are read once here from stored login info and
        // reused for both requests and the panel.
        UserInfo userInfo = AppPreferences.loadLoginInfo(activity);
        userId = userInfo.getUserId();
        ownAvatarUrl = userInfo.getAvatarUrl();
        ownNickname = userInfo.getNickname();
    }

    public View createView() {
        rootView = View.inflate(activity, R.layout.dialog_nospeak_delete, null);
        detailsView = rootView.findViewById(R.id.iv_details);
        attackStatusIcon = (ImageView) rootView.findViewById(R.id.iv_attack_status);
        ownValueText = (TextView) rootView.findViewById(R.id.tv_own_value);
        ownAvatar = (ImageView) rootView.findViewById(R.id.iv_own_avatar);
        ownMedal = (ImageView) rootView.findViewById(R.id.iv_own_medal);
        ownNameText = (TextView) rootView.findViewById(R.id.tv_own_name);
        otherValueText = (TextView) rootView.findViewById(R.id.tv_other_value);
        otherAvatar = (ImageView) rootView.findViewById(R.id.iv_other_avatar);
        otherNameText = (TextView) rootView.findViewById(R.id.tv_other_name);
        residualTimesText = (TextView) rootView.findViewById(R.id.tv_residual_times);
        punishButton = (TextView) rootView.findViewById(R.id.tv_punishment);
        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);
        cancelButton1 = (TextView) rootView.findViewById(R.id.tv_cancel1);

        detailsView.setOnClickListener(this);
        punishButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cancelButton1.setOnClickListener(this);

        // Info is requested as soon as the views exist, so every field that bindAttackInfo writes
        // to is already assigned when the reply arrives.
        requestAttackInfo();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
            case R.id.tv_cancel1:
                listener.dismiss();
                break;
            case R.id.tv_punishment: {
                // Ignores taps while a request is outstanding, so the punish request cannot be
                // sent twice or while info is still loading.
                if (!requesting) {
                    requestPunishment();
                }
            }
            break;
            case R.id.iv_details:
                openRuleDetails();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the operator id, target id, action type and room id; both requests share these four
     * parameters and differ only in request code.
     */
    public void requestAttackInfo() {
        HashMap<Object, Object> map = new HashMap<>();
        map.put("uid", userId);
        map.put("fuid", target.userId);
        map.put("type", type);
        map.put("roomId", roomId);
        activity.addTask(new TaskRequest(20120, map), activity, handler);
        requesting = true;
    }

    private void requestPunishment() {
        HashMap<Object, Object> map = new HashMap<>();
        map.put("uid", userId);
        map.put("fuid", target.userId);
        map.put("type", type);
        map.put("roomId", roomId);
        activity.addTask(new TaskRequest(20121, map), activity, handler);
        requesting = true;
    }

    /**
     * Built during construction with the no-argument constructor, so messages run on the looper of
     * the thread that creates the dialog. Any exception from onTaskResult, such as a cast failure
     * on an unexpected reply, is caught and printed here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null)
                return;
            try {
                // Passes what, obj and arg1 as the varargs; only the first two are read.
                onTaskResult(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected void onTaskResult(Object... msg) {
        // Cleared before any check, so even an empty reply re-enables the punish button.
        requesting = false;
        int what = (Integer) msg[0];
        HashMap map = (HashMap) msg[1];
        if (map == null) {
            return;
        }
        // Status 0 counts as success; any other status only shows the server message as a toast. A
        // reply with no status entry throws here, and the handler's catch absorbs it.
        int status = ((Integer) map.get(ApiConfig.statusCodeKey)).intValue();
        String tips = (String) map.get(ApiConfig.messageKey);
        if (status == 0) {
            switch (what) {
                case 20120:
                    attackInfo = (AttackValueInfo) map.get("attackValueInfo");
                    bindAttackInfo();
                    break;
                case 20121:
                    // A successful punishment closes the dialog before the server message is
                    // shown.
                    listener.dismiss();
                    Utils.showToast(tips);
                    break;
            }
        } else {
            Utils.showToast(tips);
        }
    }

    private void bindAttackInfo() {
        // Does nothing until a successful info reply has set attackInfo.
        if (attackInfo != null) {
            // A type other than the two known actions leaves the button label and remaining-count
            // text as inflated.
            if (type == RoleManageDialog.ACTION_NO_SPEAK) { //禁言
                punishButton.setText(R.string.my_room_manager_nospeak);
                residualTimesText.setText(String.format(activity.getString(R.string.silente_residual_times), attackInfo.remainTotal));
            } else if (type == RoleManageDialog.ACTION_DELETE) { //踢出房间
                punishButton.setText(R.string.delete_room_manager);
                residualTimesText.setText(String.format(activity.getString(R.string.kicked_residual_times), attackInfo.remainTotal));
            }

            String ownValue = String.format(activity.getString(R.string.attack_value), attackInfo.operatorAttack);
            SpannableString ssValue = new SpannableString(ownValue);
            // Bold runs from index 4 to the end, so the first four characters of the formatted
            // text stay regular.
            ssValue.setSpan(new StyleSpan(Typeface.BOLD), 4, ownValue.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ownValueText.setText(ssValue);
            String otherValue = String.format(activity.getString(R.string.defense_value), attackInfo.targetAttack);
            ssValue = new SpannableString(otherValue);
            ssValue.setSpan(new StyleSpan(Typeface.BOLD), 4, otherValue.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            otherValueText.setText(ssValue);

            GlideImageLoader.loadRounded(ownAvatarUrl, ownAvatar);
            GlideImageLoader.loadRounded(target.avatar, otherAvatar);
            // The medal is only loaded when a URL is present; otherwise the view keeps whatever
            // the layout gave it.
            if (!TextUtils.isEmpty(attackInfo.medalurl)) {
                GlideImageLoader.loadImage(attackInfo.medalurl, ownMedal);
            }

            ownNameText.setText(ownNickname);
            otherNameText.setText(target.nickname);

            attackStatusIcon.setImageResource(attackInfo.can ? R.drawable.attack_success : R.drawable.attack_fail);
            // When the action is allowed, punish and cancel are shown. Otherwise only the second
            // cancel button remains, so the user can only close the panel.
            if (attackInfo.can) {
                cancelButton1.setVisibility(View.GONE);
                punishButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton1.setVisibility(View.VISIBLE);
                punishButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens a web page with the rules for this action. For example, operator 7, target 9, room 3
     * and type 1 give cdnHost + /attack?operatorId=7&targetId=9&roomId=3&type=1. The title stays
     * empty for an unknown type.
     */
    private void openRuleDetails() {
        String title = "";
        if (type == RoleManageDialog.ACTION_NO_SPEAK) { //禁言
            title = activity.getString(R.string.nospeak_permission);
        } else if (type == RoleManageDialog.ACTION_DELETE) { //踢出房间
            title = activity.getString(R.string.delete_permission);
        }
        String url = NetConfig.cdnHost + "/attack?operatorId=" + userId + "&targetId=" + target.userId + "&roomId=" + roomId + "&type=" + type;
        Intent intent = new Intent(activity, HtmlDisplayActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
