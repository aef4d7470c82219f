/*
 * Shows and hides a pulsing one-tap gift button in the audio room, driven by gift messages, and
 * sends the gift when it is tapped. inflateView must run first; onGiftMessage then fills the
 * images, stores the scene for the request and starts a looping scale animation, or hides the
 * button. A tap posts a send request with flag 1; depending on the status code, the response hides
 * the button and updates the room's money, asks for confirmation and resends with flag 2, or
 * points the user to recharge. The sending flag allows one request at a time.
 */
package com.alsania.show.utils.pk;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mifeng.ui.R;
import com.alsania.image.ImageLoader2;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.resource.ResourceManager;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.GoldHelper;

import org.json.JSONObject;

/**
 * 一键送礼：工具类
 */

public class OneKeyGiftController {

    private AudioShowActivity activity;
    private RelativeLayout giftLayout;
    private ImageView giftIconView;
    private ImageView giftBackgroundView;
    private ImageView sendGiftView;
    private ImageView giftNumView;
    /**
     * Kept so the pulse can be cancelled before a new one starts or when the button hides.
     */
    private AnimatorSet animatorSet;
    /**
     * True from request start until any response arrives; taps in between are ignored.
     */
    private boolean sending;
    /**
     * Taken from the latest show message and sent with every request, including confirmed retries.
     */
    private String scene;
    private String packageId;

    public OneKeyGiftController(AudioShowActivity activity) {
        this.activity = activity;
    }

    /**
     * Attaches the inflated views to the given layout; onGiftMessage does nothing until this has
     * run.
     */
    public void inflateView(RelativeLayout oneKeyGiftLayout){
        this.giftLayout = oneKeyGiftLayout;
        LayoutInflater.from(activity).inflate(R.layout.layout_onekey_send_gift, oneKeyGiftLayout, true);
        giftIconView = (ImageView)oneKeyGiftLayout.findViewById(R.id.iv_onekey_gift);
        giftBackgroundView = (ImageView)oneKeyGiftLayout.findViewById(R.id.iv_onekey_send_gift_bg);
        sendGiftView= (ImageView)oneKeyGiftLayout.findViewById(R.id.iv_onekey_send_gift);
        giftNumView = (ImageView)oneKeyGiftLayout.findViewById(R.id.iv_onekey_gift_num);
    }

    /**
     * fuid is the receiver sent with the request. Subtype 1 shows, 2 hides, and any other value is
     * ignored.
     */
    public void onGiftMessage(JSONObject jsonObject, int fuid){
        if (giftLayout == null){
            return;
        }
        int subType = jsonObject.optInt("subtype");
        if (subType == 1) {
            // 显示界面
            giftLayout.setVisibility(View.VISIBLE);
            scene = jsonObject.optString("scene");
            packageId = jsonObject.optString("pkId");
            final int giftId = jsonObject.optInt("giftId");
            int giftTplId = jsonObject.optInt("giftTplId");
            final int giftNum = jsonObject.optInt("giftNum");
            String countPic = jsonObject.optString("countPic");
            String bg = jsonObject.optString("bg");
            String strikePic = jsonObject.optString("strikePic");
            // uid and roomId are read when the button is shown, so a tap sends the values current
            // at that moment.
            final int uid = AppPreferences.loadLoginInfo(activity).getUserId();
            final int roomId = activity.getRoomId();
            ImageLoader2.displayImage(ResourceManager.getGiftUtl(Integer.toString(giftId)), giftIconView);
            ImageLoader2.displayImage(countPic, giftNumView);
            ImageLoader2.displayImage(bg, giftBackgroundView);
            ImageLoader2.displayImage(strikePic, sendGiftView);
            // 点中后的响应
            giftBackgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each show replaces this listener, so a tap always sends the gift from the
                    // latest message, with flag 1.
                    sendGift(giftId, giftTplId, giftNum, uid, fuid, roomId, 1);
                }
            });

            // Cancels the previous pulse so two sets never animate the same view.
            stopAnimation();
            // Each cycle scales from 0.9 up to 1.4 and back to 0.9 over 1000 ms at constant speed,
            // repeating until cancelled.
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(giftLayout, "ScaleX", new float[]{0.9f, 1.4f, 0.9f});
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(giftLayout, "ScaleY", new float[]{0.9f, 1.4f, 0.9f});
            objectAnimatorX.setDuration(1000);
            objectAnimatorX.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimatorX.setInterpolator(new LinearInterpolator());
            objectAnimatorY.setDuration(1000);
            objectAnimatorY.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimatorY.setInterpolator(new LinearInterpolator());
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(objectAnimatorX,objectAnimatorY);
            animatorSet.start();
        }else if (subType == 2){
            // 隐藏界面
            stopAnimation();
            giftLayout.setVisibility(View.GONE);
        }
    }

    private void stopAnimation(){
        if (animatorSet == null){
            return;
        }
        // Before the first show animatorSet is null and this returns early; only a started set is
        // cancelled.
        boolean start = animatorSet.isRunning() ||  animatorSet.isStarted();
        if (start){
            animatorSet.cancel();
        }
    }

    private void sendGift(final int giftId, int giftTplId, int giftNum, int uid, int fuid, int roomId, int flag){
        // A tap while a request is in flight is dropped.
        if (sending){
            return;
        }
        sending = true;
        RequestParams requestParams = new RequestParams();
        requestParams.put("scene", scene);
        requestParams.put("giftId", giftId);
        requestParams.put("giftTplId", giftTplId);
        requestParams.put("giftNum", giftNum);
        requestParams.put("uid", uid);
        requestParams.put("fuid", fuid);
        requestParams.put("roomid", roomId);
        requestParams.put("flag", flag);
        RequestOptions requestOptions = new RequestOptions(1);
        // For room 123 the path becomes v2/yrooms/123/sendGift.
        String requestUrl = String.format("v2/yrooms/%d/sendGift", roomId);
        String url = HttpRequest2.buildUrl(requestUrl,1);
        HttpRequest2 httpRequest2 = new HttpRequest2(url, requestParams, requestOptions, activity);
        httpRequest2.start(new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest2 request,Object result) {
                // Cleared before branching so the retry dialog can send again.
                sending = false;
                // A non-JSON result ends with only the flag reset and the button still shown.
                if (result instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) result;
                    int statuscode = jsonObject.optInt("statuscode");
                    String message = jsonObject.optString("message");
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (statuscode == 0 && dataObject != null) {
                        stopAnimation();
                        giftLayout.setVisibility(View.GONE);
                        int money = dataObject.optInt("money");
                        // A zero money value leaves the room balance unchanged.
                        if (money != 0){
                            activity.roomInfo2.setMoney(money);
                        }
                        onSendFinished(true);
                    }else {
                        // -165001、-165002：弹窗确认后重新送礼；-161003：弹窗引导获取金币
                        if (statuscode == -165001 || statuscode == -165002) {
                            showRetryDialog(giftId, giftTplId, giftNum, uid, fuid, roomId, message);
                        } else if(statuscode == -161003) {
                            showRechargeDialog(message);
                        } else {
                            Utils.showToast(message);
                            onSendFinished(false);
                        }
                    }
                }
            }
        });
    }

    private void showRetryDialog(final int giftId, final int giftTplId, final int giftNum, final int uid, final int fuid, final int roomId, String message){
        new AlertDialog.Builder(activity)
                .setTitle(R.string.send_gift_alert)
                .setMessage(message)
                .setPositiveButton(R.string.positive, (dialog, which) -> {
                    // Fast repeat clicks are ignored; otherwise the same gift is resent with flag
                    // 2, which goes through the sending guard again.
                    if (Utils.isFastClick()){
                        return;
                    }
                    sendGift(giftId, giftTplId, giftNum, uid, fuid, roomId, 2);
                })
                .setNegativeButton(R.string.negative, (dialog, which) -> {
                    onSendFinished(false);
                })
                .show();
    }

    private void showRechargeDialog(String message){
        // The send ends before the dialog opens, so cancelling the dialog needs no callback.
        onSendFinished(false);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.send_gift_alert)
                .setMessage(message)
                .setPositiveButton(R.string.get_money_free, (dialog, which) -> {
                    // Fast repeat clicks are ignored before the recharge screen opens.
                    if (Utils.isFastClick()){
                        return;
                    }
                    GoldHelper.openRecharge(activity);
                })
                .setNegativeButton(R.string.negative, null)
                .show();
    }

    /**
     * Does nothing before inflateView; otherwise it stops the pulse and hides the button.
     */
    public void hide(){
        if (giftLayout != null) {
            stopAnimation();
            giftLayout.setVisibility(View.GONE);
        }
    }

    //送礼结束
    private void onSendFinished(boolean success){
    }

}
