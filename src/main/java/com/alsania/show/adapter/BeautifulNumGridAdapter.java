/*
 * Binds one page of number items from a ShowProp list into the shared goods cell and sends taps
 * back to the owning number dialog. Each cell shows only the name and a price line, since the
 * picture view is hidden. The adapter keeps no selection of its own: a tap passes the item
 * straight to confirmBuy.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.show.bean.ShowProp;
import com.alsania.show.view.PropNumberDialog;

import java.util.List;

/**
 * 靓号面板的一页（6 个）：号码和价格，已售出的显示"已售"；点击交给面板确认购买。
 */
public class BeautifulNumGridAdapter extends BaseAdapter {
    private Context context;
    private List<ShowProp> items;
    /**
     * Receives confirmBuy with the tapped item; it is the only way a tap leaves this adapter.
     */
    private PropNumberDialog listener;
    private LayoutInflater inflater;

    public BeautifulNumGridAdapter(PropNumberDialog listener, Context context, List<ShowProp> items) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty page. getItem and getView index the list directly, so they
        // rely on the list being non-null whenever the count is above zero.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled. The name, price and click target are set again on every call, so a
        // reused cell never keeps an earlier item's values.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_goods_cell, parent, false);
        }
        final ShowProp item = items.get(position);
        ImageView pic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
        TextView name = (TextView) convertView.findViewById(R.id.tv_goods_name);
        TextView price = (TextView) convertView.findViewById(R.id.tv_goods_price);
        // Number cells carry no image, so the picture view is hidden on every bind.
        pic.setVisibility(View.GONE);
        // On the price line that follows, price 520 and duration 30 read "520蜜钻/30天", while an
        // item with status 2 shows only 已售.
        name.setText(item.name);
        // Status 2 is sold; the dialog refuses those itself.
        price.setText(item.status == 2 ? "已售" : item.price + "蜜钻/" + item.duration + "天");
        // A fresh listener is attached on each bind and captures this position's item, so a
        // recycled cell buys the item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.confirmBuy(item);
            }
        });
        return convertView;
    }
}
