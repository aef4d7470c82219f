/*
 * Feeds a list widget with one row per ward from the list it is given, filling each row's image,
 * name, description and price line. The adapter keeps a reference to the caller's list rather than
 * a copy, so the list's size and contents are read again on every call.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.show.bean.StorePropBean;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 商城"守护"页：每种守护的图片、名称、说明、价格和时长。
 */
public class WardListAdapter extends BaseAdapter {
    private Activity activity;
    private List<StorePropBean> wards;
    private LayoutInflater inflater;

    public WardListAdapter(Activity activity, List<StorePropBean> wards) {
        this.activity = activity;
        this.wards = wards;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn. getItem and getView still read the
        // list directly, which works because the widget asks only for positions below this count.
        return wards == null ? 0 : wards.size();
    }

    @Override
    public Object getItem(int position) {
        return wards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays with a row position, not with a ward,
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views, so every field below must be set on each call or
        // text from an earlier ward would stay visible.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_store_prop, parent, false);
        }
        StorePropBean ward = wards.get(position);
        GlideImageLoader.loadImageWithContext(activity, ward.pic_url, (ImageView) convertView.findViewById(R.id.iv_store_prop));
        ((TextView) convertView.findViewById(R.id.tv_store_prop_name)).setText(ward.name);
        ((TextView) convertView.findViewById(R.id.tv_store_prop_desc)).setText(ward.descr);
        // A null or empty unit falls back to "天". For example, price 30, duration 7 and unit null
        // give "30蜜钻/7天".
        String unit = ward.unit == null || ward.unit.isEmpty() ? "天" : ward.unit;
        ((TextView) convertView.findViewById(R.id.tv_store_prop_price)).setText(ward.price + "蜜钻/" + ward.duration + unit);
        return convertView;
    }
}
