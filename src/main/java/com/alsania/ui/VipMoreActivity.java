/*
 * Shows the VIP level and privilege list of the user named by the "id" extra. It reloads on every
 * onResume, so coming back from VIPActivity shows the current level. init() builds the views once,
 * and loadVip() posts the target uid as fuid and hands the data object to bindVip(). bindVip()
 * updates the header and replaces the perms list that PermAdapter reads. The buy button is visible
 * only when the target is the logged-in user, and it opens VIPActivity.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mifeng.ui.R;
import com.alsania.data.PropDescr;
import com.alsania.data.VipInfo;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员详情：用户当前的会员等级和享有的特权（serv_getvipdetail.php），自己的页面可去开通或续费。
 * id 为要查看的用户。
 */
public class VipMoreActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 0 when the "id" extra is missing.
     */
    private int targetUid;
    private ImageView vipImage;
    private TextView vipName;
    /**
     * Backing list for PermAdapter, replaced in place by bindVip().
     */
    private final List<PropDescr> perms = new ArrayList<>();
    private PermAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_more);
        targetUid = getIntent().getIntExtra("id", 0);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the page after a purchase page returns.
        loadVip();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.vip_more_title);
        vipImage = (ImageView) findViewById(R.id.iv_vip_more_image);
        vipName = (TextView) findViewById(R.id.tv_vip_more_name);
        Button buyButton = (Button) findViewById(R.id.btn_vip_more_buy);
        buyButton.setOnClickListener(this);
        // Decided once at creation; on another user's page the buy button is hidden.
        buyButton.setVisibility(targetUid == AppPreferences.loadLoginInfo(this).getUid() ? View.VISIBLE : View.GONE);
        ListView listView = (ListView) findViewById(R.id.lv_vip_more_perms);
        adapter = new PermAdapter();
        listView.setAdapter(adapter);
    }

    private void loadVip() {
        RequestParams params = new RequestParams();
        params.put("fuid", targetUid);
        String url = HttpRequest2.buildUrl(ApiConfig.getVipDetailScript, 0);
        new HttpRequest2(url, params, new RequestOptions(1), this).execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                // A result that is not a JSONObject, null included, is dropped with no message and
                // leaves the earlier content.
                if (!(result instanceof JSONObject)) {
                    return;
                }
                JSONObject json = (JSONObject) result;
                JSONObject data = json.optJSONObject("data");
                // A non-zero status and a missing data object both show the message and keep the
                // old content.
                if (json.optInt("statuscode") != 0 || data == null) {
                    Utils.showToast(VipMoreActivity.this, json.optString("message"));
                    return;
                }
                bindVip(VipInfo.fromJson(data.toString()));
            }
        });
    }

    private void bindVip(VipInfo vip) {
        // A vip value of 0 means no level: vip_more_none is shown and the badge hidden; any other
        // value shows the level name and loads its image.
        if (vip.getVip() == 0) {
            vipName.setText(R.string.vip_more_none);
            vipImage.setVisibility(View.GONE);
        } else {
            vipName.setText(vip.getName());
            vipImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(vip.getVimage()).into(vipImage);
        }
        // Clearing before adding means a null perms list empties the list view.
        perms.clear();
        if (vip.getPerms() != null) {
            perms.addAll(vip.getPerms());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.btn_vip_more_buy:
                startActivity(new Intent(this, VIPActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    private class PermAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return perms.size();
        }

        @Override
        public Object getItem(int position) {
            return perms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses the army list row layout; its icon, name and info views hold the
                // privilege's image, name and description.
                convertView = View.inflate(VipMoreActivity.this, R.layout.item_army_list, null);
            }
            PropDescr perm = perms.get(position);
            Glide.with(VipMoreActivity.this).load(perm.getImage())
                    .into((ImageView) convertView.findViewById(R.id.iv_army_item_icon));
            ((TextView) convertView.findViewById(R.id.tv_army_item_name)).setText(perm.getName());
            ((TextView) convertView.findViewById(R.id.tv_army_item_info)).setText(perm.getDescr());
            return convertView;
        }
    }
}
