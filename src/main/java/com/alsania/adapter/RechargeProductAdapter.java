/*
 * Renders recharge product cells with the diamond count and price, and colours each cell from that
 * item's own selected flag. Nothing here changes the flag, so after the page flips it the grid
 * must redraw before the highlight moves.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.ProductItem;

import java.util.List;

/**
 * 充值页的商品格子：蜜钻数量和价格，选中的格子高亮。选中由页面的格子点击处理。
 */
public class RechargeProductAdapter extends BaseAdapter {
    private List<ProductItem> products;
    private LayoutInflater inflater;

    public RechargeProductAdapter(Context context, List<ProductItem> products, View.OnClickListener clickListener) {
        this.products = products;
        inflater = LayoutInflater.from(context);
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
            convertView = inflater.inflate(R.layout.item_recharge_product, parent, false);
        }
        ProductItem product = products.get(position);
        TextView coin = (TextView) convertView.findViewById(R.id.tv_product_gold);
        TextView price = (TextView) convertView.findViewById(R.id.tv_product_price);
        // Reads the public fields directly. A product with coin 10 and price 1 shows "10蜜钻" and
        // "¥1".
        coin.setText(product.coin + "蜜钻");
        price.setText("¥" + product.price);
        // Background and text colour are set in both states on every bind, so a recycled cell does
        // not keep the highlight of the item it showed before.
        convertView.setBackgroundColor(product.selected ? Color.parseColor("#ffd9e6") : Color.parseColor("#f5f5f5"));
        coin.setTextColor(product.selected ? Color.parseColor("#ff5a8c") : Color.parseColor("#333333"));
        return convertView;
    }
}
