/*
 * Binds one page of clothing props into the shared goods cell: picture, name, and a price line of
 * price per duration. A tap hands the item to the clothing dialog's showClothDetail. The adapter
 * keeps no state beyond the list, so what happens after a tap is decided by the dialog.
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
import com.alsania.show.view.ClothPropDialog;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 服饰道具面板的一页：道具图、名称和价格，点击打开该道具的详情。
 */
public class PropGridAdapter extends BaseAdapter {
    private Context context;
    private List<ShowProp> items;
    /**
     * The dialog that receives showClothDetail with the tapped item.
     */
    private ClothPropDialog listener;
    private LayoutInflater inflater;

    public PropGridAdapter(List<ShowProp> items, Context context, ClothPropDialog listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty page. getItem and getView index the list directly.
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
        // Recycled cells are reused. The picture, name, price and listener are all set again
        // below, so no earlier item's data remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_goods_cell, parent, false);
        }
        final ShowProp item = items.get(position);
        ImageView pic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
        TextView name = (TextView) convertView.findViewById(R.id.tv_goods_name);
        TextView price = (TextView) convertView.findViewById(R.id.tv_goods_price);
        // The image is requested on every bind, so a recycled cell asks for this item's picture
        // rather than keeping the old one.
        GlideImageLoader.loadImageWithContext(context, item.pic_url, pic);
        name.setText(item.name);
        // For example, price 300 with duration 7 reads "300蜜钻/7天".
        price.setText(item.price + "蜜钻/" + item.duration + "天");
        // A new listener captures this position's item on each bind.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showClothDetail(item);
            }
        });
        return convertView;
    }
}
