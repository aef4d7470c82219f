/*
 * Sends a gift to the user whose id arrives as the fuid extra. Task 20025 loads the gift tabs, the
 * templates and the balance. Task 20026 sends the chosen gift and count. Both run through addTask,
 * and their replies come back through the handler to refresh, which dispatches on the task code.
 * The tabs are flattened into two parallel lists, one with the gifts and one saying whether each
 * came from the package tab. After a successful send, the list is loaded again, so package counts
 * and the balance stay current.
 */
package com.alsania.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mifeng.ui.R;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftTpls;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.GoldHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 给某个用户（fuid）送礼物：列出礼物（20025），选一个礼物和数量后用余额赠送（20026）。
 * 背包里的礼物按背包数量赠送。余额不足时提示去充值。
 */
public class GiftActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The tab key whose gifts are sent from the package instead of paid from the balance.
     */
    private static final String PACKAGE_TAB = "背包";
    /**
     * Upper limit for one send. 3344 passes; 3345 shows a toast and sends nothing.
     */
    private static final int MAX_COUNT = 3344;

    /**
     * The receiver of the gift. It is 0 when the extra is missing.
     */
    private int targetUid;
    private TextView moneyView;
    private EditText countInput;
    /**
     * gifts and fromPackage always have the same length. The same index describes the same gift,
     * because bindGifts fills both in one loop.
     */
    private final List<GiftBean> gifts = new ArrayList<>();
    private final List<Boolean> fromPackage = new ArrayList<>();
    /**
     * Only the first template's id is sent; with no templates, 0 is sent.
     */
    private ArrayList<GiftTpls> giftTpls;
    private GiftAdapter adapter;
    /**
     * The grid position of the chosen gift, or -1 for none. It is reset on every reload, so an old
     * index never points into a new list.
     */
    private int selected = -1;
    /**
     * Set while a send is pending. Any 20026 reply clears it.
     */
    private boolean sending;

    /**
     * Forwards each task reply to refresh: msg.what is the task code and msg.obj is the result
     * map.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refresh(msg.what, msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        targetUid = getIntent().getIntExtra("fuid", 0);
        init();
        loadGifts();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.gift_title);
        moneyView = (TextView) findViewById(R.id.tv_gift_money);
        moneyView.setOnClickListener(this);
        countInput = (EditText) findViewById(R.id.et_gift_count);
        findViewById(R.id.btn_gift_send).setOnClickListener(this);
        GridView gridView = (GridView) findViewById(R.id.gv_gift_list);
        adapter = new GiftAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redrawing the grid moves the highlight to the tapped cell.
                selected = position;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadGifts() {
        HashMap<Object, Object> params = new HashMap<>();
        // The list request carries the logged-in user's own uid as fuid, not the receiver's.
        params.put("fuid", AppPreferences.loadLoginInfo(this).getUid());
        addTask(new TaskRequest(20025, params), this, handler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.tv_gift_money:
                GoldHelper.openRecharge(this);
                break;
            case R.id.btn_gift_send:
                sendGift();
                break;
            default:
                break;
        }
    }

    private void sendGift() {
        if (selected < 0) {
            Utils.showToast(this, getString(R.string.gift_choose));
            return;
        }
        String countText = countInput.getText().toString().trim();
        // An empty field means 1. "0" or a negative number also becomes 1 on the next check.
        int count = TextUtils.isEmpty(countText) ? 1 : Integer.parseInt(countText);
        if (count < 1) {
            count = 1;
        }
        if (count > MAX_COUNT) {
            Utils.showToast(this, getString(R.string.gift_count_max, MAX_COUNT));
            return;
        }
        GiftBean gift = gifts.get(selected);
        HashMap<Object, Object> params = new HashMap<>();
        // A package gift may not be sent in a larger count than owned. With 3 owned, a count of 5
        // shows a toast. A valid package send adds category 999.
        if (fromPackage.get(selected)) {
            if (gift.getGiftNum() < count) {
                Utils.showToast(this, R.string.toast_text_pack_gift_lacked);
                return;
            }
            params.put("category", "999");
        }
        // Checked after validation, so input errors are still shown while a send is pending.
        if (sending) {
            return;
        }
        sending = true;
        params.put("fuid", targetUid);
        params.put("giftid", gift.getId());
        params.put("gifttpl_id", giftTpls != null && !giftTpls.isEmpty() ? giftTpls.get(0).gifttpl_id : 0);
        params.put("giftcount", count);
        addTask(new TaskRequest(20026, params), this, handler);
    }

    @Override
    public void refresh(Object... params) {
        // params[0] is the task code and params[1] the result map, in the order the handler passes
        // them.
        int what = (Integer) params[0];
        HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
        // Cleared before the null check, so even an empty reply to a send lets the user send
        // again.
        if (what == 20026) {
            sending = false;
        }
        if (result == null) {
            return;
        }
        int code = (Integer) result.get(ApiConfig.statusCodeKey);
        String message = (String) result.get(ApiConfig.messageKey);
        switch (what) {
            case 20025:
                // Success is judged by comparing the code with ApiConfig.reservedIntA.
                if (code == ApiConfig.reservedIntA) {
                    bindGifts((LinkedHashMap<String, ArrayList<GiftBean>>) result.get("gift_list"));
                    giftTpls = (ArrayList<GiftTpls>) result.get("gifttpls");
                    // The balance label is filled from the money value of the same reply.
                    moneyView.setText(getString(R.string.gift_money, result.get("money")));
                } else {
                    Utils.showToast(this, message);
                }
                break;
            case 20026:
                if (code == ApiConfig.reservedIntA) {
                    moneyView.setText(getString(R.string.gift_money, result.get("money")));
                    Utils.showToast(this, getString(R.string.gift_sent));
                    // Reloading brings in new package counts and clears the selection.
                    loadGifts();
                } else if (code == -300 || code == -310) {
                    showNoFundsDialog(message);
                } else {
                    Utils.showToast(this, message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Walks the LinkedHashMap in its insertion order, so the grid shows the tabs in reply order.
     * For example, tab A with two gifts and then the package tab with one gives positions 0 and 1
     * as paid and 2 as package. A null map leaves the grid empty.
     */
    private void bindGifts(LinkedHashMap<String, ArrayList<GiftBean>> tabs) {
        gifts.clear();
        fromPackage.clear();
        selected = -1;
        if (tabs != null) {
            for (Map.Entry<String, ArrayList<GiftBean>> tab : tabs.entrySet()) {
                boolean pack = PACKAGE_TAB.equals(tab.getKey());
                for (GiftBean gift : tab.getValue()) {
                    gifts.add(gift);
                    fromPackage.add(pack);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The positive button opens recharge; the negative one only closes the dialog.
     */
    private void showNoFundsDialog(String message) {
        Utils.showCustomDialog(this, getString(R.string.send_gift_alert), message,
                getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative),
                getString(R.string.get_money_free), getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean positive) {
                        if (positive) {
                            GoldHelper.openRecharge(GiftActivity.this);
                        }
                    }
                }, true);
    }

    /**
     * Reads the activity's two lists directly, so every change to them must be followed by
     * notifyDataSetChanged.
     */
    private class GiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused, so every field and the background are set again below for
            // each position.
            if (convertView == null) {
                convertView = View.inflate(GiftActivity.this, R.layout.item_gift_grid, null);
            }
            GiftBean gift = gifts.get(position);
            Glide.with(GiftActivity.this).load(gift.getPic_url())
                    .into((ImageView) convertView.findViewById(R.id.iv_gift_item_image));
            ((TextView) convertView.findViewById(R.id.tv_gift_item_name)).setText(gift.getName());
            ((TextView) convertView.findViewById(R.id.tv_gift_item_price)).setText(fromPackage.get(position)
                    ? getString(R.string.gift_package_count, gift.getGiftNum())
                    : getString(R.string.gift_price, gift.getPrice()));
            // Only the selected cell gets the tinted background; every other cell is cleared, so
            // highlights do not stay on recycled cells.
            convertView.setBackgroundColor(position == selected ? Color.parseColor("#33FF3380") : Color.TRANSPARENT);
            return convertView;
        }
    }
}
