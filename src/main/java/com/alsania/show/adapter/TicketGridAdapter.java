/*
 * Binds one page of game tickets into the shared goods cell: picture, name, and cost price. A tap
 * hands the ticket to the ticket dialog's showTicketDetail. The adapter holds only the list, so
 * the detail view and any purchase are left entirely to the dialog.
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
import com.alsania.data.Ticket;
import com.alsania.show.view.TicketDialog;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 游戏券面板的一页（6 张）：券图、名称和价格，点击打开券的详情。
 */
public class TicketGridAdapter extends BaseAdapter {
    private Context context;
    private List<Ticket> items;
    /**
     * The dialog that receives showTicketDetail with the tapped ticket.
     */
    private TicketDialog listener;
    private LayoutInflater inflater;

    public TicketGridAdapter(TicketDialog listener, Context context, List<Ticket> items) {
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
        // Recycled cells are reused, and every view below is set again on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_goods_cell, parent, false);
        }
        final Ticket item = items.get(position);
        ImageView pic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
        TextView name = (TextView) convertView.findViewById(R.id.tv_goods_name);
        TextView price = (TextView) convertView.findViewById(R.id.tv_goods_price);
        // The picture is requested on every bind so a recycled cell asks for this ticket's image.
        GlideImageLoader.loadImageWithContext(context, item.getPicUrl(), pic);
        name.setText(item.getName());
        // Only the cost price is shown, without a duration; for example, a cost price of 50 reads
        // "50蜜钻".
        price.setText(item.getCostPrice() + "蜜钻");
        // A new listener captures this position's ticket on each bind.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showTicketDetail(item);
            }
        });
        return convertView;
    }
}
