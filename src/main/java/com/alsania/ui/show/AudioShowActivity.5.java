package com.alsania.ui.show;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galvavik.core.util.JsonUtil;
import com.galvavik.themeservice.api.resolver.FragmentType;
import com.galvavik.themeservice.api.resolver.MessageResolver;
import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.galvavik.themeservice.domain.RegionType;
import com.mifeng.ui.R;
import com.alsania.data.AudienceInfo;
import com.alsania.model.GiftRankBean;
import com.alsania.data.MessageData;
import com.alsania.data.RedPacketBean;
import com.alsania.data.ResultItem;
import com.alsania.data.UserInfo;
import com.alsania.net.HttpRequest2;
import com.alsania.net.OnRequestFinishListener;
import com.alsania.net.RequestOptions;
import com.alsania.net.RequestParams;
import com.alsania.resource.DefaultResourceProvider;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.bean.BaseInfoInRoom;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.fragment.JinshanPlayerFragment;
import com.alsania.show.fragment.JinshanPushFragment;
import com.alsania.show.fragment.LiveStopAudienceFragment;
import com.alsania.show.fragment.YJLiveShowFragment;
import com.alsania.show.im.ImSender;
import com.alsania.show.utils.FlyMessageManager;
import com.alsania.ui.StorActivity;
import com.alsania.ui.view.ChatMenuView;
import com.alsania.utils.AppPaths;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LogUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.AttackDialog;
import com.alsania.view.DialogBuilder;
import com.alsania.view.ProfileDialogController;
import com.alsania.view.RedPacketCountdownView;
import com.alsania.view.RedPacketDialog2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONObject;

public class AudioShowActivity extends Cocos2dxActivity {

    public boolean audioMode;
    public boolean isHalfScreen;
    ChatMenuView chatMenuView;
    private androidx.fragment.app.g fragmentManager;
    private int roomId;
    private boolean isInitialized;
    public int extraState;
    private FrameLayout contentLayout;
    private RelativeLayout contentLayout2;
    private RelativeLayout.LayoutParams portraitParams;
    private RelativeLayout.LayoutParams landscapeParams;
    private ArrayList<RedPacketBean> giftQueue;
    private ArrayList<RedPacketBean> redPacketBuffer;
    private ArrayList<RedPacketBean> redPacketBackup;
    private IntervalHandler intervalHandler;
    private Timer infoTimer;
    private String pendingText;
    private FlyMessageManager flyingMessageView;
    private JinshanPushFragment pushFragment;
    private JinshanPlayerFragment playerFragment;
    public int extraFlag;
    private String mediaUrl;
    private boolean isLoadingAnimation;
    private DialogBuilder moreDialog;
    private ProfileDialogController followView;
    private RelativeLayout overlayLayout;
    public boolean isAnimationBlocked;
    public UserInfo userInfo;
    public BaseInfoInRoom roomInfo2;
    public AnchorBean anchorInfo;
    public HashMap<String, ArrayList<GiftBean>> giftsByType;
    public ArrayList<GiftTpls> giftTemplates;
    public int currentMode;
    public int layoutMode;
    public YJLiveShowFragment liveShowFragment;
    public boolean isPaused2 = false;
    public int lastIndex = -1;
    private int liveStatus = 0;
    public int stateCount = 0;
    private ImSender messageSender = null;
    private List<GiftRankBean> giftRankList = new ArrayList<>();
    private List<RedPacketDialog2> giftViews = new ArrayList<>();
    private List<RedPacketCountdownView> redPacketViews = new ArrayList<>();
    private List<RedPacketCountdownTimer> countDownTimers = new ArrayList<>();
    public int flyMode = 1;

    public Handler vipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (AudioShowActivity.this == null || AudioShowActivity.this.shouldExitActivity) {
                LogUtils.logDebug("AudioShowActivity", "mVipHandler->mShouldExitActivity=true");
                return;
            }

            if (AudioShowActivity.this.liveShowFragment == null) {
                return;
            }
        }
    };

    private String fragmentTag = "live_sotp_fragment";
    private boolean shouldExitActivity = false;
    public boolean isStopped = false;

    private class PacketForwarder implements PacketListener {

        @Override
        public void processPacket(Packet packet) {
            // Smack delivers packets on its own thread, so handling is moved to the UI thread.
            runOnUiThread(new PacketHandlerTask(packet));
        }
    }

    private class IntervalHandler extends Handler {
        public IntervalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Messages arriving after the exit flag is set are dropped.
            if (AudioShowActivity.this == null || AudioShowActivity.this.shouldExitActivity) {
                LogUtils.logDebug("AudioShowActivity", "IntervalHandler->mShouldExitActivity=true");
                return;
            }

            if (intervalHandler == null) {
                return;
            }
            int what = message.what;
        }
    }

    // Retries entering the show up to three times before giving up.
    private void retryShowEnter() {
        // liveStatus counts failed entries. The first and second failure retry after 500 ms; the
        // third reports pushStatus=false and shows the error dialog. Without intervalHandler it
        // gives up at once.
        liveStatus++;
        if (liveStatus < 3 && intervalHandler != null) {
            intervalHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AudioShowActivity.this == null || AudioShowActivity.this.shouldExitActivity) {
                        LogUtils.logDebug("AudioShowActivity", "TASK_SHOW_ENTER->sub thread->mShouldExitActivity=true");
                        return;
                    }

                    // A failing retry is caught so it cannot escape the handler's looper.
                    try {
                        requestShowEnter();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500L);
        } else {
            pushRoomStatus(false);
            // The dialog is shown on the UI thread because this may run on the handler's looper.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog(R.string.dialog_text_can_not_connect_serv);
                }
            });
        }
    }

    private void sendOnlineIq() {
        // Successful entry resets the failure count, so later retries get the full budget again.
        liveStatus = 0;
        // The old timer is cancelled so only one ShowTimerTask runs. It first fires after 1 s,
        // then every second.
        if (infoTimer != null) {
            infoTimer.cancel();
        }
        infoTimer = new Timer();
        infoTimer.schedule(new ShowTimerTask(), 1000L, 1000L);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestBanner();
                showRoomPlayHelp();
                if (audioMode) {
                    pushRoomStatus(true);
                    postRefresh();
                    postStartStream(mediaUrl, true);
                }
            }
        });
    }

    private void pushRoomStatus(boolean pushStatus) {
        // Only the pushing side reports stream status. The response is ignored.
        if (!audioMode) {
            return;
        }
        //开始/停止推流
        RequestParams params = new RequestParams();
        RequestOptions option = new RequestOptions(2);
        String url = "v2/rooms/" + roomId + "/pushStatus?pushStatus=" + pushStatus;
        url = HttpRequest2.buildUrl(url, 1);
        HttpRequest2 request = new HttpRequest2(url, params, option, this);
        request.execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object response) {
            }
        });
    }

    private void showExitDialog(String text) {
        // Nothing happens on a finishing activity, and the sender is then not released either.
        // Otherwise it is released while the dialog is still up, and any button finishes the
        // activity.
        if (isFinishing()) return;
        Utils.showCustomDialog(this, getResources().getString(R.string.prompt), text, null,
                0, getResources().getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean hasAction) {
                        finish();
                    }
                }, false);
        if (messageSender != null) {
            messageSender.release();
        }
    }

    private void showLeaveOrPayDialog(String text) {
        if (isFinishing()) return;
        Utils.showCustomDialog(this, null, text,
                getString(R.string.dialog_button_leave),
                getResources().getColor(
                        R.color.custom_dialog_negative),
                getString(R.string.dialog_button_pay),
                getResources()
                        .getColor(
                                R.color.custom_dialog_positive),
                new UserActionListener() {

                    @Override
                    public void userAction(boolean hasAction) {
                        // The pay button sends visitors to the login prompt without finishing.
                        // Signed-in users get the store's VIP page and this activity closes.
                        if (hasAction) {
                            if (Utils.isVisitor()) {
                                showLoginDialog();
                            } else {
                                openVipPage();
                                finish();
                            }
                        } else
                            finish();
                    }
                }, false);
        if (messageSender != null) {
            messageSender.release();
        }
    }

    private void showLoginDialog() {
        Utils.showCustomDialog(this, null, getString(R.string.immediately_login),
                getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative),
                getString(R.string.positive), getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean hasAction) {
                        if (hasAction) {
                            Intent intent = new Intent();
                            // The broadcast is limited to this app's package. Both answers finish
                            // the activity.
                            intent.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
                            intent.setPackage(Utils.getAppPackageName());
                            intent.putExtra("skip_to_page", 1);
                            sendBroadcast(intent);
                            finish();
                        } else {
                            finish();
                        }
                    }
                }, true);
    }

    private void openVipPage() {
        Intent intent = new Intent(this, StorActivity.class);
        intent.putExtra("enter_vip", true);
        startActivity(intent);
    }

    private void showErrorDialog(int error) {
        if (isFinishing()) return;
        Utils.showCustomDialog(this, getString(R.string.dialog_title_notice), getString(error), null,
                0, getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean hasAction) {
                        finish();
                    }
                }, false);
        if (messageSender != null) {
            messageSender.release();
        }
    }

    private void showNoticeMessage(int msg) {
        if (isFinishing()) return;
        Utils.showCustomDialog(this, getString(R.string.dialog_title_notice), getString(msg), null,
                0, getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive),
                null, false);
    }

    private void showInteractionDialog(int type, AudienceInfo audience) {
        DialogBuilder dialog = new DialogBuilder();
        AttackDialog caView = new AttackDialog(this, dialog, type, audience, getRoomId());
        View contentView = caView.createView();
        // The dialog is centred at 290 by 304 dp.
        dialog.show(this, contentView, 1.0F, Gravity.CENTER, DensityUtils.dp2px(290.0F), DensityUtils.dp2px(304.0F), 0);
    }

    public void sendRoomAction(int action, int fuid, String note) {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("fuid", fuid);
        params.put("action", action);
        params.put("note", note);
        addTask(new TaskRequest(20004, params), this);
    }

    private void showLiveStopFragment(int top1Rid1, int top1Rid2, int hotVisitCount, String hotNikeName, String hotAvararUrl,
                                      int score, int recommendScore, String nickname1, String nikename2, int attention_status,
                                      String attention_obj_url1, String attention_obj_url2) {
        // An existing stop fragment is found by tag and refreshed, so repeated stop events do not
        // stack fragments.
        LiveStopAudienceFragment fragment = (LiveStopAudienceFragment) fragmentManager.a(fragmentTag);
        if (fragment == null) {
            fragment = LiveStopAudienceFragment.newInstance(top1Rid1, top1Rid2, hotVisitCount,
                    hotNikeName, hotAvararUrl, score, recommendScore, nickname1, nikename2,
                    attention_status, attention_obj_url1, attention_obj_url2);
        } else {
            fragment.updateData(top1Rid1, top1Rid2, hotVisitCount,
                    hotNikeName, hotAvararUrl, score, recommendScore, nickname1, nikename2,
                    attention_status, attention_obj_url1, attention_obj_url2);
        }
        // If the fragment is already added, only the container needs showing. The more dialog is
        // dismissed only on first attach.
        if (fragment.isAdded()) {
            contentLayout.setVisibility(View.VISIBLE);
            return;
        }
        fragmentManager.a().b(R.id.fl_stop_content2, fragment, fragmentTag).c();
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
        contentLayout.setVisibility(View.VISIBLE);
    }

    public void hideStopContainer() {
        contentLayout.setVisibility(View.GONE);
    }

    private void syncPlayerFragmentState() {
        // Audio mode resizes the push fragment, otherwise the player fragment. Both refresh the
        // bottom buttons.
        if (audioMode) {
            if (pushFragment != null) {
                pushFragment.updateLayout(isHalfScreen);
            }
            if (liveShowFragment != null) {
                liveShowFragment.updateBottomButtons();
            }
        } else {
            if (playerFragment != null) {
                playerFragment.updatePlayerSize(isHalfScreen);
            }
            if (liveShowFragment != null) {
                liveShowFragment.updateBottomButtons();
            }
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void handleGiftTemplates(int roomId, JSONObject data, String jsonData) {
        try {
            DefaultResourceProvider resourceProvider = DefaultResourceProvider.getInstance();
            MessageResolver resolver = new MessageResolver();
            resolver.setResourceProvider(resourceProvider);

            // Only payloads with a "templates" key are resolved. Any exception drops the rest of
            // the messages in the payload, since the whole loop sits in one try.
            Map<String, Object> messageMap = JsonUtil.fromJson(jsonData, Map.class);
            if (messageMap.containsKey("templates")) {
                List<ResolvedMessage> messageList = resolver.resolve(messageMap);
                for (int i = 0; i < messageList.size(); i++) {
                    ResolvedMessage resolvedMessage = messageList.get(i);
                    String region = resolvedMessage.getRegion().name();
                    List<ResolvedMessage.Fragment> fragmentList = resolvedMessage.getFragments();
                    if (fragmentList == null || fragmentList.size() == 0) {
                        continue;
                    }
                    if (RegionType.Animation.name().equals(region)) {
                        HashMap params = new HashMap();
                        String url = "";
                        int faceDetection = 0;
                        // The last Animation fragment sets the url. Its entries and any Param JSON
                        // are merged into params in fragment order, so a later key overrides an
                        // earlier one.
                        for (ResolvedMessage.Fragment fragment : fragmentList) {
                            String fragmentType = fragment.getType().name();
                            if (FragmentType.Animation.name().equals(fragmentType)) {
                                url = (String) fragment.getValue();
                                if (fragment.containsKey("faceDetection")) {
                                    // faceDetection must be an Integer, or the cast throws and
                                    // aborts the payload. Nonzero values suppress playback here.
                                    faceDetection = ((Integer) fragment.get("faceDetection")).intValue();
                                }
                                params.putAll(fragment);
                            } else if (FragmentType.Param.name().equals(fragmentType)) {
                                String jsonStr = (String) fragment.getValue();
                                if (!TextUtils.isEmpty(jsonStr)) {
                                    params.putAll((HashMap) JsonUtil.fromJson(jsonStr, HashMap.class));
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(url) && faceDetection == 0) {
                            loadAndPlayAnimation(roomId, url,
                                    Math.max(1, data.optInt("animationTimes")),
                                    "gift",
                                    params);
                        }
                    } else if (RegionType.ArAnimation.name().equals(region)) {
                        // AR, public and private messages are dropped unless they belong to the
                        // current room. Flying messages carry no such check.
                        if (roomId != this.roomId) continue;

                        String url = null;
                        for (ResolvedMessage.Fragment fragment : fragmentList) {
                            String fragmentType = fragment.getType().name();
                            if (FragmentType.Animation.name().equals(fragmentType)) {
                                url = (String) fragment.getValue();
                            }
                        }
                        // Missing or zero type and duration become 1. The item is queued only in
                        // audio mode.
                        int faceUnityType = Math.max(1, data.optInt("faceUnityType"));
                        int duration = Math.max(1, data.optInt("duration"));
                        if (audioMode && !TextUtils.isEmpty(url)) queueFaceUnityItem(url, duration, faceUnityType);
                    } else if (RegionType.PublicMessage.name().equals(region)) {
                        if (roomId != this.roomId) continue;
                        String content = data.optString("bg");
                        liveShowFragment.postFragments(fragmentList, content, true);
                    } else if (RegionType.PrivateMessage.name().equals(region)) {
                        if (roomId != this.roomId) continue;
                    } else if (RegionType.FlyingMessage.name().equals(region)) {
                        // Flying messages are shown only while flyMode is 1, which is the initial
                        // value.
                        if (flyMode == 1) {
                            flyingMessageView.showMessage(data, fragmentList);
                        }
                    } else if (RegionType.FlyingSuperMessage.name().equals(region)) {
                        String flyStyle = data.optString("flyStyle");
                        String optString2 = data.optString("avatar");
                        Object obj = messageMap.get("templates");
                        String optString3 = data.optString("refer");
                        this.flyingMessageView.showBottomMessage(fragmentList, flyStyle, optString3, optString2, obj);
                    } else if (RegionType.FlipIn.name().equals(region)) {
                        String url = null;
                        String content = null;
                        for (ResolvedMessage.Fragment fragment : fragmentList) {
                            String fragmentType = fragment.getType().name();
                            if (FragmentType.Text.name().equals(fragmentType)) {
                                content = (String) fragment.getValue();
                            } else if (FragmentType.Image.name().equals(fragmentType)) {
                                url = (String) fragment.getValue();
                            }
                        }
                        MessageData messageData = new MessageData();
                        messageData.imageUrl = url;
                        messageData.text = content;
                        messageData.subcategory = data.optInt("subcategory");
                        messageData.toNickname = data.optString("to_nickname");
                        messageData.uid = data.optInt("uid");
                        messageData.giftId = data.optInt("giftid");
                        // The larger of num and realnum is used, so either field alone is enough.
                        messageData.num = Math.max(data.optInt("num"), data.optInt("realnum"));
                        messageData.avatar = optStringOrFallback(data, "avatar", "from_avatar");
                        messageData.nickname = optStringOrFallback(data, "nickname", "from_nickname");
                        messageData.flipType = data.optInt("flipType");
                        JSONArray reward_nums = data.optJSONArray("reward_nums");
                        JSONArray reward_times = data.optJSONArray("reward_times");
                        // Without both reward arrays or an image url, the message is shown once
                        // with the url left unformatted.
                        if (reward_nums == null || reward_times == null || TextUtils.isEmpty(url)) {
                            showFlipMessage(messageData);
                        } else {
                            // The image url is a format pattern filled with each reward_times
                            // entry and shown reward_nums[i] times. For example, nums [2,1] and
                            // times [5,10] give two messages with 5 and one with 10. Extra entries
                            // in the longer array are ignored.
                            int min = Math.min(reward_nums.length(), reward_times.length());
                            for (int i2 = 0; i2 < min; i2++) {
                                for (int i3 = 0; i3 < reward_nums.getInt(i2); i3++) {
                                    messageData.imageUrl = String.format(url, String.valueOf(reward_times.optInt(i2)));
                                    // The same MessageData instance is passed on every call, with
                                    // only imageUrl changed between calls.
                                    showFlipMessage(messageData);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String optStringOrFallback(JSONObject data, String leftName, String rightName) {
        // An empty first field falls through to the second one.
        String optString = data.optString(leftName);
        if (!TextUtils.isEmpty(optString)) {
            return optString;
        }
        return data.optString(rightName);
    }

    private void enqueueGiftMessage(RedPacketBean message) {
        // Each message is queued before the queue advances, so arrival order is kept.
        this.giftQueue.add(message);
        advanceGiftQueue();
    }

    public void showRedPacketCountdown(RedPacketBean redPacketBean) {
        if (redPacketBean != null) {
            contentLayout2.setVisibility(View.VISIBLE);
            RedPacketCountdownView rpView = new RedPacketCountdownView(this);
            RedPacketCountdownTimer timer = new RedPacketCountdownTimer(
                    1000L * (redPacketBean.getEndTime() - redPacketBean.getCurrentTime()), 1000L, redPacketBean, rpView);
            // Views and timers are appended together, so the same index refers to one red packet
            // in both lists.
            redPacketViews.add(rpView);
            countDownTimers.add(timer);
            // Only the first countdown view is shown in the container.
            if (contentLayout2.getChildAt(0) == null) {
                contentLayout2.addView(redPacketViews.get(0));
            }
            timer.start();
        }
    }

    public void updateAudienceList(JSONObject data) {
        JSONArray jsonAudiences = data.optJSONArray("users");
        int totalCount = data.optInt("totalCount");
        // The total count is updated even when "users" is absent.
        this.liveShowFragment.setAudiencesNum(totalCount);
        if (jsonAudiences != null) {
            ArrayList<ResultItem> audiencesList = new ArrayList<>();
            for (int i = 0; i < jsonAudiences.length(); i++) {
                JSONObject userInfoJson = jsonAudiences.optJSONObject(i);
                ResultItem user = new ResultItem();
                user.uid = userInfoJson.optInt("uid");
                user.avatar = userInfoJson.optString("avatar");
                user.nickname = userInfoJson.optString("nickname");
                user.userShowValue = userInfoJson.optString("userShowValue");
                user.verifiedUrl = userInfoJson.optString("verifiedUrl");
                user.guardianState = userInfoJson.optInt("guardianState");
                audiencesList.add(user);
            }

            // Subtype 1 replaces the whole member list. Subtype 2 adds only the first user. Other
            // subtypes change only the count.
            if (data.optInt("subtype") == 1) {//第一次全量
                this.liveShowFragment.setRoomMemberInfos(audiencesList);
            } else if (data.optInt("subtype") == 2 && audiencesList.size() > 0) {//增量
                this.liveShowFragment.addRoomMember(audiencesList.get(0));
            }
        }
    }

    public void updateGiftRank(JSONObject data) {
        JSONArray array = data.optJSONArray("giftRank");
        List<GiftRankBean> arrayList = new ArrayList<>();
        int i = 0;
        if (array != null && array.length() > 0) {
            int length = array.length();
            while (i < length) {
                GiftRankBean rankBean = new GiftRankBean();
                try {
                    // A bad entry is skipped on its own. The rest of the ranking is still built.
                    JSONObject jSONObject = array.optJSONObject(i);
                    rankBean.setGiftUrl(jSONObject.optString("giftUrl"));
                    rankBean.setUid(jSONObject.optInt("uid"));
                    rankBean.setNickname(jSONObject.optString("nickname"));
                    rankBean.setGiftNum(jSONObject.optInt("giftNum"));
                    arrayList.add(rankBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
        }
        // The top three are left as they were when the new ranking is empty.
        if (arrayList.size() > 0) {
            this.liveShowFragment.updateTopThree(arrayList);
        }
        // After an empty update giftRankList becomes empty. The next non-empty list then always
        // differs and fires the messages.
        if (!isSameRankList(this.giftRankList, arrayList)) {
            // Pending messages 1 and 2 are removed first, so repeated changes keep a single
            // pending pair: 2 now and 1 after 5 seconds.
            this.vipHandler.removeMessages(1);
            this.vipHandler.removeMessages(2);
            this.vipHandler.sendEmptyMessage(2);
            this.vipHandler.sendEmptyMessageDelayed(1, 5000L);
        }
        this.giftRankList = arrayList;
    }

    public void showFlipMessage(MessageData messageData) {
        if (this.liveShowFragment != null) {
            this.liveShowFragment.onRoomEvent(messageData);
        }
    }

    private boolean isSameRankList(List<GiftRankBean> list, List<GiftRankBean> list2) {
        // An empty new list counts as unchanged, so an empty rank update never fires the handler
        // messages. Otherwise the lists must match in size and position by position, so a reorder
        // counts as a change.
        if (list2.size() == 0) {
            return true;
        }
        if (list.size() == 0 || list.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isSameAs(list2.get(i))) {
                return false;
            }
        }
        return true;
    }

    public void sendAnchorRelationRequest(int action) {
        // isInitialized is shared with sendRelationRequest, so only the first relation request
        // from either method is sent. Nothing here sets it back to false.
        if (!isInitialized) {
            isInitialized = true;
            HashMap<Object, Object> params = new HashMap<>();
            params.put("fuid", anchorInfo.getAnchor_uid());
            params.put("type", action);
            addTask(new TaskRequest(10052, params), this);
        }
    }

    public void setRelationFollowed() {
        // Room info, the show fragment and an open follow view all take state 2 so they stay in
        // agreement.
        roomInfo2.setRelation(2);
        liveShowFragment.setRelation(2);
        if (followView != null) {
            followView.updateFollowState(2);
        }
    }

    public void sendRelationRequest(int action, int id) {
        if (!isInitialized) {
            isInitialized = true;
            HashMap<Object, Object> params = new HashMap<>();
            params.put("fuid", id);
            params.put("type", action);
            addTask(new TaskRequest(10052, params), this);
        }
    }

    private boolean isGiftOrVehicleBlocked(String md) {
        // A preference of 0 turns the effect off for the current user. A null or other template is
        // never blocked here.
        return ("Gift".equals(md) && AppPreferenceStore.getInstance().getGiftEffect(userInfo.getUserId()) == 0)
                || ("Vehicle".equals(md) && AppPreferenceStore.getInstance().getVehicleEffect(userInfo.getUserId()) == 0);
    }

    public void loadAndPlayAnimation(int roomId, String url, int playCount, String business, HashMap<String, String> params) {
        // Animations for another room are ignored.
        if (roomId != this.roomId) return;
        String playTemplate = (params == null) ? null : params.get("playTemplate");

        // The url must start with "http", so https is accepted too. Blocked, suppressed or already
        // loading animations are skipped without queueing.
        if (!this.isAnimationBlocked && !isGiftOrVehicleBlocked(playTemplate)
                && !TextUtils.isEmpty(url) && url.startsWith("http") && !this.isLoadingAnimation) {
            new AppPaths(url, new AppPaths.Callback() {
                @Override
                public void onLoaded(JSONObject result, int times) {
                    // The room is checked again when loading ends, because the user may have
                    // switched rooms meanwhile. The template is handled once per requested time.
                    if (result != null && result.optInt("roomid") == AudioShowActivity.this.roomId) {
                        for (int i2 = 0; i2 < times; i2++) {
                            AudioShowActivity.this.handleTemplate(result);
                        }
                    }
                }
            }, playCount, business, roomId, params).load();
        }
    }

    public void notifyCocosXmppState(int state, int cocoaId) {
        // Runs on the Cocos GL thread, not on the caller's thread.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                appToCocoXMPPState(state, cocoaId);
            }
        });
    }
}
