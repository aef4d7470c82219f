/*
 * Binds each ConvertItem to a grid cell showing the amount and name, such as 100 followed by the
 * item name, with the cost under it. Background and amount colors switch between a selected pair
 * and an unselected pair. Both colors are set on every bind, so a recycled cell never keeps an old
 * highlight.
 */
package com.alsania.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mifeng.ui.R;
import com.alsania.data.ConvertItem;

import java.util.List;

/**
 * 兑换选项的格子：得到的数量和花费，选中的格子高亮。
 */
public class ConvertItemAdapter extends BaseQuickAdapter<ConvertItem, BaseViewHolder> {

    public ConvertItemAdapter(int layoutResId, List<ConvertItem> items) {
        super(layoutResId, items);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConvertItem item) {
        View cell = helper.getView(R.id.ll_convert_item);
        TextView amount = helper.getView(R.id.tv_convert_item_money);
        TextView cost = helper.getView(R.id.tv_convert_item_diamond);
        amount.setText(item.getAmount() + " " + item.getName());
        cost.setText("花费 " + item.getCost());
        cell.setBackgroundColor(item.isSelected() ? Color.parseColor("#ffd9e6") : Color.parseColor("#f5f5f5"));
        amount.setTextColor(item.isSelected() ? Color.parseColor("#ff5a8c") : Color.parseColor("#333333"));
    }
}
