/*
 * Shows the guard props for the user whose id arrives in the "id" extra. When that id is the
 * logged-in user, the right nav button also switches the server's ward_switch flag. The list comes
 * from a direct HttpRequest2 call whose result sets the switch label and the adapter data. The
 * buttons in each row enter that prop's room or open a renew dialog. A renewal is sent as task
 * 10085 through addTask with this screen's handler, and its reply returns through refresh, which
 * reloads the list on success. wardSwitch is shared by the load and the toggle, and each change is
 * saved in AppPreferences.
 */
package com.alsania.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.adapter.WardAdapter;
import com.alsania.data.ManageRoomsResponse;
import com.alsania.data.UserInfo;
import com.alsania.net.ApiConfig;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.PropShallBean;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.GoldHelper;
import com.alsania.view.DialogBuilder;
import com.alsania.view.LoadingMoreView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 守护车列表
 */
public class WardMoreActivity extends BaseActivity {
    /**
     * Replaced as a whole on each successful load; becomes null when the result has no
     * "wardPropsBean" entry.
     */
    private ArrayList<PropShallBean> wardProps = new ArrayList();
    private UserInfo userInfo;
    private WardAdapter wardAdapter; 
    private ListView gloryUserList;
    private ImageLoader imageLoader;
    private Button navLeftButton;
    private TextView titleView;
    private Button navRightButton; 
    /**
     * Defaults to 0 when the extra is missing; it decides ownerMode and is sent as fuid when
     * loading and as uid when renewing.
     */
    private int targetUid;
    private WardClickListener clickListener;
    /**
     * Mirrors the server's ward_switch: 1 shows the "off" label, anything else the "on" label.
     */
    private int wardSwitch; 
    /**
     * 1 only when viewing one's own list; the adapter receives this int when init builds it, so
     * later changes do not reach the adapter.
     */
    private int ownerMode = 0; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motoring_more_layout);
        targetUid = getIntent().getIntExtra("id", 0);
        imageLoader = ImageLoader.getInstance(this);
        // init reads the user id from this object, so it must be loaded before init runs.
        userInfo = AppPreferences.loadLoginInfo(this);
        clickListener = new WardClickListener();
        init();
    }

    @Override
    protected void onResume() { 
        super.onResume();
    }

    @Override
    protected void onStop() { 
        super.onStop();
    }

    @Override
    public void init() {  
        navLeftButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) this.findViewById(R.id.tv_nav_title);
        navRightButton = (Button) findViewById(R.id.btn_nav_right);
        titleView.setText("守护");
        titleView.setSelected(true);
        navRightButton.setTextColor(Color.parseColor("#FF3380"));
        // Only the owner sees the switch button, so toggleWardSwitch can only be reached from
        // one's own list.
        if (targetUid == userInfo.getUserId()) {
            ownerMode = 1;
            navRightButton.setVisibility(View.VISIBLE);
        } else {
            navRightButton.setVisibility(View.GONE);
        } 
        navLeftButton.setOnClickListener(clickListener);
        navRightButton.setOnClickListener(clickListener);
        gloryUserList = (ListView) findViewById(R.id.lv_glory_user);
        // Row buttons share clickListener, so their taps arrive in the same onClick as the nav
        // buttons.
        wardAdapter = new WardAdapter(this, ownerMode, clickListener); // 只考虑是自己，然后显示开启关闭列表的情况
        gloryUserList.setAdapter(wardAdapter);
        // The switch label stays unset until this load answers.
        loadWardProps();
    } 

    /**
     * 守护座驾显示和隐藏开关控制
     */
    public void toggleWardSwitch() {
        Utils.showProgressDialog(WardMoreActivity.this, null, false, false);
        RequestParams params = new RequestParams();
        // The current value is sent, not the flipped one; for example, with wardSwitch 1 the
        // request carries 1, and success then makes it 0 and shows the "on" label.
        params.put("ward_switch", wardSwitch);
        String url = HttpRequest2.buildUrl(ApiConfig.updateWardSwitchScript, 0);
        RequestOptions options = new RequestOptions(2);
        HttpRequest2 request = new HttpRequest2(url, params, options, WardMoreActivity.this);
        OnRequestFinishListener onRequestFinishListener = new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 httpRequest, Object result) {
                HashMap map = (HashMap<Object, Object>) result;
                // The progress dialog closes before the result is checked, so it also closes when
                // the result is null.
                Utils.dismissProgressDialog(WardMoreActivity.this);
                if (map != null) {
                    // The null check comes before unboxing; only a status equal to
                    // ApiConfig.reservedIntA flips the local state.
                    if (map.get("statuscode") != null && (Integer) map.get("statuscode") == ApiConfig.reservedIntA) {
                        if (wardSwitch == 1) {
                            wardSwitch = 0;
                            navRightButton.setText(R.string.ward_car_switch_on);
                        } else {
                            wardSwitch = 1;
                            navRightButton.setText(R.string.ward_car_switch_off);
                        } 
                        // Saved so that AppPreferences.getCardSwitch matches the state that is now
                        // shown.
                        AppPreferences.saveCardSwitch(wardSwitch); 
                    }
                    // The server message is shown on success and on failure alike.
                    if (map.get("message") != null) {
                        Utils.showToast(WardMoreActivity.this, (String) map.get("message"));
                    }
                }
            }
        }; 
        request.execute(onRequestFinishListener); 
    }

    private class WardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Row buttons carry their PropShallBean in the view tag; the two "use" ids and the two
            // "cancel user" ids are handled the same way.
            switch (v.getId()) {
            case R.id.btn_nav_left:
                WardMoreActivity.this.finish();
                break;
            case R.id.btn_nav_right: // 这里只考虑自己的守护车，开启和关闭会改变服务器的值，请求开关接口
                toggleWardSwitch();
                break;
            case R.id.user_card_motoring_use1:
            case R.id.user_card_motoring_use2:
                PropShallBean bean = (PropShallBean) v.getTag();
                enterRoom(bean);
                break;
            case R.id.user_card_motoring_cancleuser1:
            case R.id.user_card_motoring_cancleuser2:
                PropShallBean bean1 = (PropShallBean) v.getTag();
                showPropDialog(bean1);
                break;
            } 
        }
    }

    private void enterRoom(PropShallBean bean) {
        // Opens the prop's room with its large avatar.
        AudioShowLauncher.enterRoomWithAvatar(this, bean.getRoomid(), bean.getBigAvatar());
    }

    /**
     * Fills a detail view from the bean, showing picture, name, buy and renew prices with unit
     * text, and description, and relabels the buy button as renew. That button opens a confirm
     * dialog: when the listener reports negative as true, the detail dialog closes and renewProp
     * runs; otherwise it only closes.
     */
    public void showPropDialog(final PropShallBean bean) {
        View detailView = null;
        final DialogBuilder dialog = new DialogBuilder();
        detailView = View.inflate(this, R.layout.show_prop_dialog, null);
        ImageView propIV = (ImageView) detailView.findViewById(R.id.iv_show_prop_pic);
        imageLoader.displayImage(bean.getPic_url(), propIV);
        TextView textView2 = (TextView) detailView.findViewById(R.id.tv_content);
        textView2.setText(bean.getName());
        TextView propGold = (TextView) detailView.findViewById(R.id.tv_show_prop_gold);
        TextView propRenewals = (TextView) detailView.findViewById(R.id.tv_show_prop_renewals);
        // Label, price and unit are joined with no separators, for example label + 100 + unit.
        propGold.setText(getString(R.string.text_buy_price) + bean.getPrice() + getString(R.string.text_buy_unit));
        propRenewals.setText(getString(R.string.text_renew_price) + bean.getRenew_price() + getString(R.string.text_buy_unit));
        TextView propDescr = (TextView) detailView.findViewById(R.id.show_prop_descr);
        propDescr.setText(bean.getDesc());
        Button button = (Button) detailView.findViewById(R.id.bt_buy);
        button.setText(R.string.text_renew);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap is dropped when Utils.isFastClick reports a repeat, which keeps double
                // taps from sending two renewals.
                if (Utils.isFastClick())
                    return;
                Utils.showCustomDialog(WardMoreActivity.this, null, getString(R.string.dialog_text_ask_renew), getString(R.string.negative), getResources().getColor(
                        R.color.custom_dialog_negative), getString(R.string.positive), getResources().getColor(R.color.custom_dialog_positive),
                        new UserActionListener() {
                            @Override
                            public void userAction(boolean negative) {
                                if (negative) {
                                    if (Utils.isFastClick()) {
                                        return;
                                    } else {
                                        dialog.cancel();
                                        renewProp(bean);
                                    }
                                } else {
                                    if (Utils.isFastClick()) {
                                        return;
                                    } else {
                                        dialog.cancel();
                                    }
                                }

                            }
                        }, true);
            }
        });
        View closeIV = detailView.findViewById(R.id.iv_close);
        closeIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // The close icon cancels the same DialogBuilder that the renew path cancels.
        dialog.showWithAnimation(this, detailView, 1, Gravity.CENTER, R.style.anim_sclae_inout_style);
    }

    private void renewProp(final PropShallBean bean) {
        // Sends the viewed user as uid, the bean's fuid, room id and renew pid, with type 2 and
        // used 2.
        HashMap<Object, Object> propParams = new HashMap<Object, Object>();
        propParams.put("uid", targetUid);
        propParams.put("fuid", bean.getFuid());
        propParams.put("type", 2);
        propParams.put("admin_pid", bean.getRenew_pid());
        propParams.put("used", 2);
        propParams.put("roomid", bean.getRoomid());

        // Passing handler sends the reply to refresh on this screen instead of to a registered
        // activity.
        addTask(new TaskRequest(10085, propParams), this, handler);
    }

    // 加载守护座驾，判断是否是自己，显示开关情况
    private void loadWardProps() {
        RequestParams params = new RequestParams();
        // The viewed user's id goes as fuid with category 3; ManageRoomsResponse turns the reply
        // into the map that handleWardResult reads.
        params.put("fuid", targetUid); // 被查看的人
        params.put("category", 3);
        String url = HttpRequest2.buildUrl(ApiConfig.getProfilePropScript, 0);
        ManageRoomsResponse manageRoomsResponse = new ManageRoomsResponse();
        HttpRequest2 httpRequest = new HttpRequest2(url, params, manageRoomsResponse, this);
        OnRequestFinishListener listener = new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 httpRequest, Object object) {
                HashMap resultMap = (HashMap<Object, Object>) object;
                // Runs in the request callback, which also touches views, so the response is
                // expected on the UI thread.
                handleWardResult(resultMap);
            }
        };
        httpRequest.execute(listener);
    }

    /**
     * A null map is ignored. On success the switch is saved and shown, the adapter is refreshed
     * and given the new list, and a placeholder footer appears when the list is empty. On failure
     * the placeholder is added only if the current list is empty, and the message is shown.
     */
    private void handleWardResult(HashMap<Object, Object> params) {
        if (params != null) {
            int statusCode = (Integer) params.get(ApiConfig.statusCodeKey);
            String message = (String) params.get(ApiConfig.messageKey);
            if (statusCode == ApiConfig.reservedIntA) {
                // The value is saved and then read back, so the label follows the stored value.
                AppPreferences.saveCardSwitch((Integer)params.get("ward_switch"));
                wardSwitch = AppPreferences.getCardSwitch();
                if (wardSwitch == 1) {
                    navRightButton.setText(R.string.ward_car_switch_off);
                } else {
                    navRightButton.setText(R.string.ward_car_switch_on);
                } 
                wardAdapter.notifyDataSetChanged();
                wardProps = (ArrayList<PropShallBean>) params.get("wardPropsBean");
                if (wardProps == null || wardProps.size() == 0) {
                    LoadingMoreView loadingMoreView = new LoadingMoreView(WardMoreActivity.this);
                    // showEmpty takes the drawable, the text and the number 175.
                    gloryUserList.addFooterView(loadingMoreView.createView());
                    loadingMoreView.showEmpty(R.drawable.fish_nothing, "木有发现您守护的其他人呢~",
                            175);
                }
                wardAdapter.setData(wardProps);
            } else {
                if (wardProps == null || wardProps.size() == 0) {
                    LoadingMoreView loadingMoreView = new LoadingMoreView(WardMoreActivity.this);
                    gloryUserList.addFooterView(loadingMoreView.createView());
                    loadingMoreView.showEmpty(R.drawable.fish_nothing, "木有发现您守护的其他人呢~",
                            175);
                }
                Utils.showToast(this, message);
            }
        }
    }

    @Override
    public void refresh(Object... param) {
        int type = (Integer) param[0];
        HashMap<Object, Object> s = (HashMap<Object, Object>) param[1];

        if (s != null) {
            int statuscode = (Integer) s.get(ApiConfig.statusCodeKey);
            String message = (String) s.get(ApiConfig.messageKey);
            if (statuscode == 0) {
                loadWardProps();
                Utils.showToast(this, message);
            } else if (statuscode == -300 || statuscode == -310) { // 余额不足
                showNoFundsDialog(message);
            } else {
                Utils.showToast(this, message);
            }
        }
    }

    private void showNoFundsDialog(String message) {
        Utils.showCustomDialog(WardMoreActivity.this, getString(R.string.send_gift_alert), message, getString(R.string.negative), getResources().getColor(
                R.color.custom_dialog_negative), getString(R.string.get_money_free), getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean negative) {
                        // Only when negative is true does the user go to recharge, after the
                        // fast-click guard.
                        if (negative) {
                            if (Utils.isFastClick())
                                return;

                            GoldHelper.openRecharge(WardMoreActivity.this);
                        }
                    }
                }, true);
    }

    /**
     * Bound to the looper of the thread that builds the activity; every message goes to refresh
     * with what, obj and arg1, and refresh reads only the first two.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (handler == null)
                return;
            switch (msg.what) {
            default:
                refresh(msg.what, msg.obj, msg.arg1);
            }
        }
    };
}
