/*
 * Lists recharge tiers for a web checkout, each row showing the diamonds received and a price
 * button. All buttons share one click listener supplied by the page. setData replaces the tier
 * list and refreshes, and a null list shows no rows.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.RechargeProduct;

import java.util.List;

/**
 * 网页收银台的充值档位：得到的蜜钻和价格按钮。按钮的 tag 是该档位，点击交给页面提交充值。
 */
public class RechargeAdapter extends BaseAdapter {
    private View.OnClickListener clickListener;
    private List<RechargeProduct> products;
    private LayoutInflater inflater;

    public RechargeAdapter(Context context, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<RechargeProduct> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recharge, parent, false);
        }
        RechargeProduct product = products.get(position);
        ((TextView) convertView.findViewById(R.id.tv_recharge_gold)).setText(product.getGold() + "蜜钻");
        TextView buy = (TextView) convertView.findViewById(R.id.tv_local_city_num);
        buy.setText("¥" + product.getMoney());
        // The tier is set as the button's tag so the shared listener can tell which tier was
        // tapped. The tag is reset on every bind, so a recycled row always points at the tier it
        // now shows.
        buy.setTag(product);
        buy.setOnClickListener(clickListener);
        return convertView;
    }
}
