/*
 * Lists the clothes of the user given by the id extra and, on the user's own page, lets each one
 * be worn or taken off. onCreate works out own from the login uid, builds the list and loads once.
 * toggleCloth posts the change and, on statuscode 0, calls loadClothes again so the rows show the
 * new status. ClothAdapter reads the shared clothes list and tags each action button with its
 * ClothInfoBean, which onClick reads back, and the requesting flag lets only one toggle run at a
 * time.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mifeng.ui.R;
import com.alsania.data.ClothListRequest;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.show.bean.ClothInfoBean;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 我的装扮：列出用户的装扮（v2/users/clothes/my/{uid}），自己可穿上（useclothes）或取下
 * （cancelclothes）。status 0 为穿戴中，1 为未穿戴；deadline 为到期时间（秒）。id 为要查看的用户。
 */
public class MyClothActivity extends BaseActivity implements View.OnClickListener {
    private int targetUid;
    /**
     * Decided once in onCreate; it hides the action buttons on other users' pages.
     */
    private boolean own;
    private final List<ClothInfoBean> clothes = new ArrayList<>();
    private ClothAdapter adapter;
    private TextView emptyView;
    /**
     * True from the start of a toggle until its response arrives, so taps in between are ignored.
     */
    private boolean requesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prop_list);
        targetUid = getIntent().getIntExtra("id", 0);
        own = targetUid == AppPreferences.loadLoginInfo(this).getUid();
        init();
        // Loaded once here; after that, only a successful toggle reloads.
        loadClothes();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.cloth_title);
        findViewById(R.id.tv_prop_list_right).setVisibility(View.GONE);
        emptyView = (TextView) findViewById(R.id.tv_prop_list_empty);
        emptyView.setText(R.string.cloth_empty);
        ListView listView = (ListView) findViewById(R.id.lv_prop_list);
        adapter = new ClothAdapter();
        listView.setAdapter(adapter);
    }

    private void loadClothes() {
        // The viewed uid is formatted into the path, so each user's list has its own URL.
        String url = HttpRequest2.buildUrl(String.format(ApiConfig.myClothesUrl, targetUid), 1);
        new HttpRequest2(url, new RequestParams(), new ClothListRequest(), this).get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                // The result is cast to a map; null returns without any message.
                HashMap<Object, Object> map = (HashMap<Object, Object>) result;
                if (map == null) {
                    return;
                }
                // Status 0 replaces the rows with entities. Any other status shows the message and
                // keeps the old rows.
                if ((Integer) map.get(ApiConfig.statusCodeKey) == 0) {
                    clothes.clear();
                    ArrayList<ClothInfoBean> list = (ArrayList<ClothInfoBean>) map.get("entities");
                    if (list != null) {
                        clothes.addAll(list);
                    }
                    emptyView.setVisibility(clothes.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    Utils.showToast(MyClothActivity.this, (String) map.get(ApiConfig.messageKey));
                }
            }
        });
    }

    /** Wears the cloth, or takes it off when it is worn now. */
    private void toggleCloth(ClothInfoBean cloth) {
        if (requesting) {
            return;
        }
        requesting = true;
        Utils.showProgressDialog(this);
        RequestParams params = new RequestParams();
        // uid is the viewed user's, which is the logged-in user, because the action button only
        // shows on one's own page.
        params.put("uid", targetUid);
        params.put("adminPropId", cloth.getAdminPropId());
        // Status 0 means worn now, so it takes the cancel path; any other status wears the cloth.
        String path = cloth.getStatus() == 0 ? ApiConfig.cancelClothesUrl : ApiConfig.useClothesUrl;
        new HttpRequest2(HttpRequest2.buildUrl(path, 1), params, new RequestOptions(1), this).post(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                // The flag and dialog are reset before any check, so a failed or malformed
                // response still allows the next toggle.
                requesting = false;
                Utils.dismissProgressDialog(MyClothActivity.this);
                if (!(result instanceof JSONObject)) {
                    // A result that is not JSON is reported as a connectivity error.
                    Utils.showToast(MyClothActivity.this, getString(R.string.no_connectivity_internet));
                    return;
                }
                JSONObject json = (JSONObject) result;
                // The server message is shown whether or not the change worked; only statuscode 0
                // reloads.
                Utils.showToast(MyClothActivity.this, json.optString("message"));
                if (json.optInt("statuscode") == 0) {
                    loadClothes();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.tv_army_item_action:
                toggleCloth((ClothInfoBean) v.getTag());
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    private class ClothAdapter extends BaseAdapter {
        /**
         * One formatter is reused for every row, and getView runs on the UI thread; dates come out
         * in the device's default time zone.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        @Override
        public int getCount() {
            return clothes.size();
        }

        @Override
        public Object getItem(int position) {
            return clothes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(MyClothActivity.this, R.layout.item_army_list, null);
            }
            ClothInfoBean cloth = clothes.get(position);
            // The row also shows the deadline, which is in seconds. Multiplying by 1000L as a long
            // turns it into milliseconds without int overflow.
            Glide.with(MyClothActivity.this).load(cloth.getIcon())
                    .into((ImageView) convertView.findViewById(R.id.iv_army_item_icon));
            ((TextView) convertView.findViewById(R.id.tv_army_item_name)).setText(cloth.getName());
            ((TextView) convertView.findViewById(R.id.tv_army_item_info)).setText(getString(R.string.cloth_deadline,
                    dateFormat.format(new Date(cloth.getDeadline() * 1000L))));
            TextView action = (TextView) convertView.findViewById(R.id.tv_army_item_action);
            action.setVisibility(own ? View.VISIBLE : View.GONE);
            // Worn clothes offer cancel and the rest offer use, matching the path toggleCloth
            // picks from the same status.
            action.setText(cloth.getStatus() == 0 ? R.string.cloth_cancel : R.string.cloth_use);
            // The tag carries the row's cloth to onClick, since one listener serves every row.
            action.setTag(cloth);
            action.setOnClickListener(MyClothActivity.this);
            return convertView;
        }
    }
}
