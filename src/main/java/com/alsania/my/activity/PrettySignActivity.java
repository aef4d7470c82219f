/*
 * Shows the pretty-number list for the user id passed in the launching intent and lets the user
 * switch, stop or renew them. onCreate reads the id and the saved login info, then init builds the
 * views and adapter and sends request 20112 for the list. Every request goes through addTask with
 * the same handler, which hands the request code and result map to refresh; refresh switches on
 * that code to update the adapter, show a toast, reload, or open the recharge dialog. The shared
 * CardClickListener routes use buttons to usePrettyNo, and renew buttons to a confirm dialog that
 * then calls cancelPrettyNo.
 */
package com.alsania.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.PrettyNoItem;
import com.alsania.data.UserInfo;
import com.alsania.my.adapter.PrettySignAdapter;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.GoldHelper;
import com.alsania.view.AlterDialog;
import com.alsania.view.LoadingMoreView;

import java.util.ArrayList;
import java.util.HashMap;

public class PrettySignActivity extends BaseActivity {
    private Button backButton;
    private TextView titleView;

    private ListView listView;
    private PrettySignAdapter adapter;
    /**
     * Starts empty so the adapter has a list before the first response arrives; successful
     * responses replace the reference rather than adding to it.
     */
    private ArrayList<PrettyNoItem> prettyList = new ArrayList();
    /**
     * Set to 1 only when the viewed user id equals the logged-in user's id, and passed to the
     * adapter as is.
     */
    private int isOwner = 0;
    private CardClickListener clickListener;
    private UserInfo userInfo;
    private String emptyText;
    private int userId;

    /**
     * The user id goes into the "current_user_id" extra, which onCreate reads back with a default
     * of 0.
     */
    public static void start2(Context context, int user_id) {
        Intent i = new Intent(context, PrettySignActivity.class);
        i.putExtra("current_user_id", user_id);
        context.startActivity(i);
    }


    /**
     * Forwards msg.what as the request code and msg.obj as the result map to refresh; refresh
     * reads only those two and ignores arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            refresh(msg.what, msg.obj, msg.arg1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motoring_more_layout);
        // A missing extra gives 0, so isOwner becomes 1 only if the logged-in id is also 0.
        userId = getIntent().getIntExtra("current_user_id", 0);
        // init calls getUserId on this value without a null check.
        userInfo = AppPreferences.loadLoginInfo(this);
        clickListener = new CardClickListener();
        emptyText = getResources().getText(R.string.tex_no_pretty).toString();
        init();
    }

    @Override
    public void init() {
        backButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText("我的靓号");
        titleView.setSelected(true);
        backButton.setOnClickListener(clickListener);
        listView = (ListView) findViewById(R.id.lv_glory_user);
        if (userId == userInfo.getUserId()) {
            isOwner = 1;
        }
        adapter = new PrettySignAdapter(this, isOwner, clickListener);
        listView.setAdapter(adapter);
        // Binds the initial empty list before the load request is sent.
        adapter.setData(prettyList);
        loadPrettyList();
    }

    private void loadPrettyList() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("uid", userId);
        addTask(new TaskRequest(20112, params), this, handler);
    }

    private void usePrettyNo(PrettyNoItem prettyNo) {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("adminPropId", prettyNo.getAdminPropId());
        // A use state of 0 sends request 20113 and any other value sends 20114; refresh handles
        // both codes the same way.
        if (prettyNo.getUseState() == 0) {
            addTask(new TaskRequest(20113, params), this, handler);
        } else {
            addTask(new TaskRequest(20114, params), this, handler);
        }
    }

    private void cancelPrettyNo(PrettyNoItem prettyNo) {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("adminPropId", prettyNo.getAdminPropId());
        addTask(new TaskRequest(20111, params), this, handler);
    }

    @Override
    public void refresh(Object... params) {
        // A null result map drops the response silently, with no toast and no empty view.
        int key_code = (Integer) params[0];
        HashMap hashMap = (HashMap) params[1];
        if (hashMap == null) {
            return;
        }
        // The map must contain the status-code key, because a missing value would fail when
        // unboxed to int.
        int code = (Integer) hashMap.get(ApiConfig.statusCodeKey);
        String message = (String) hashMap.get(ApiConfig.messageKey);
        switch (key_code) {
            // For request 20111, status 0 shows a toast and reloads the list, -300 opens the
            // recharge dialog, and any other status only shows the server message.
            case 20111:
                if (code == 0) {
                    Utils.showToast(this, message);
                    loadPrettyList();
                } else if (code == -300) {
                    showRechargeDialog(message);
                } else {
                    Utils.showToast(this, message);
                }
                break;
            case 20112:
                if (code == 0) {
                    // A success with no "data" entry keeps the list already shown.
                    if (hashMap.get("data") != null) {
                        prettyList = (ArrayList<PrettyNoItem>) hashMap.get("data");
                        adapter.setData(prettyList);
                    }
                } else {
                    Utils.showToast(this, message);
                }

                // Runs after every list response, whether it succeeded or failed, and adds a
                // footer showing the empty icon at 110dp by 110dp with emptyText.
                if (prettyList == null || prettyList.size() == 0) {
                    LoadingMoreView loadMoreView = new LoadingMoreView(this);
                    listView.addFooterView(loadMoreView.createView());
                    loadMoreView.showEmptyWithSize(R.drawable.icon_no_manager, emptyText, DensityUtils.dp2px(110.0F), DensityUtils.dp2px(110.0F), 175);
                }
                break;
            // Both use requests share this handling: the returned data replaces the whole list.
            case 20113:
            case 20114:
                if (code == 0) {
                    if (hashMap.get("data") != null) {
                        prettyList = (ArrayList<PrettyNoItem>) hashMap.get("data");
                        adapter.setData(prettyList);
                    }
                } else {
                    Utils.showToast(this, message);
                }
        }
    }

    private class CardClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A click that comes too soon after the previous one is dropped.
            if (Utils.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.user_card_motoring_cancleuser1:
                case R.id.user_card_motoring_cancleuser2:
                    // The clicked view's tag must hold the PrettyNoItem for that row; the dialog
                    // shows its number and price.
                    final PrettyNoItem item = (PrettyNoItem) v.getTag();
                    Utils.showConfirmDialog(PrettySignActivity.this, "确定续费靓号 ", item.getPrettyNo(), "" + item.getPrice(), new AlterDialog.ButtonCallback() {
                        @Override
                        public void onPressed() {
                            // Checked again here so the dialog's confirm button cannot send the
                            // request twice.
                            if (Utils.isFastDoubleClick()) {
                                return;
                            }
                            cancelPrettyNo(item);
                        }
                    },null);
                    break;
                case R.id.user_card_motoring_use1:
                case R.id.user_card_motoring_use2:
                    PrettyNoItem useItem = (PrettyNoItem) v.getTag();
                    usePrettyNo(useItem);
                    break;
                case R.id.btn_nav_left:
                    finish();
                    break;
            }
        }
    }

    /**
     * The title comes from the sweet_hint string, the text is the server message, and the button
     * opens the recharge screen through GoldHelper.
     */
    private void showRechargeDialog(String message) {
        String buy = getResources().getString(R.string.get_money_free);
        String cancel = getResources().getString(R.string.sweet_hint);
        Utils.showAlertDialog(this, cancel, message, buy, new AlterDialog.ButtonCallback() {
            @Override
            public void onPressed() {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                GoldHelper.openRecharge(PrettySignActivity.this);

            }
        });
    }
}
