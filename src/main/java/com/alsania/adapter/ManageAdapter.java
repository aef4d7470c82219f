/*
 * Lays out managed rooms two to a row: each row has two cells, and a cell whose index is past the
 * end is made invisible. Every cell gets an enter-room button and a resign button. Both carry the
 * room item as their tag and share the page's one click listener, which tells them apart and reads
 * the item back. The resign button shows only when mode is 1. setData swaps the list and redraws;
 * until then no rows show.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.show.bean.PropShallBean;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 场控列表，每行两个房间：进入房间；看自己的列表时还可以辞去场控。按钮 tag 是该房间，点击交给页面处理。
 */
public class ManageAdapter extends BaseAdapter {
    /**
     * Parallel arrays: entry 0 holds the view ids of a row's left cell and entry 1 those of its
     * right cell.
     */
    private static final int[] CELL_IDS = {R.id.rl_motoring1, R.id.rl_motoring2};
    private static final int[] ICON_IDS = {R.id.iv_card_motoring_icon1, R.id.iv_card_motoring_icon2};
    private static final int[] NAME_IDS = {R.id.tv_prop_name1, R.id.tv_prop_name2};
    private static final int[] DESC_IDS = {R.id.tv_prop_desc1, R.id.tv_prop_desc2};
    private static final int[] USE_IDS = {R.id.user_card_motoring_use1, R.id.user_card_motoring_use2};
    private static final int[] CANCEL_IDS = {R.id.user_card_motoring_cancleuser1, R.id.user_card_motoring_cancleuser2};

    private Context context;
    /** 1 when the list is the logged-in user's own. */
    private int mode;
    private View.OnClickListener clickListener;
    private List<PropShallBean> items;
    private LayoutInflater inflater;

    public ManageAdapter(Context context, int mode, View.OnClickListener clickListener) {
        this.context = context;
        this.mode = mode;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<PropShallBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Two cells per row, rounded up: 5 items give 3 rows.
        return items == null ? 0 : (items.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns the left item of the row, so row 1 gives item 2; the right item isn't returned
        // here.
        return items.get(position * 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_prop_pair, parent, false);
        }
        for (int i = 0; i < 2; i++) {
            // Row 2 covers items 4 and 5; with 5 items its right cell is index 5, past the end,
            // and is hidden.
            int index = position * 2 + i;
            View cell = convertView.findViewById(CELL_IDS[i]);
            if (index >= items.size()) {
                // INVISIBLE rather than GONE keeps the empty cell's space in the row.
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            PropShallBean item = items.get(index);
            ImageView icon = (ImageView) convertView.findViewById(ICON_IDS[i]);
            TextView name = (TextView) convertView.findViewById(NAME_IDS[i]);
            TextView desc = (TextView) convertView.findViewById(DESC_IDS[i]);
            TextView use = (TextView) convertView.findViewById(USE_IDS[i]);
            TextView cancel = (TextView) convertView.findViewById(CANCEL_IDS[i]);
            // The page's listener reads the item back from the button's tag.
            use.setTag(item);
            cancel.setTag(item);
            use.setOnClickListener(clickListener);
            cancel.setOnClickListener(clickListener);
            GlideImageLoader.loadRounded(item.getAnchor_avatar(), icon);
            name.setText(item.getAnchor_nickname());
            desc.setText("房间号:" + item.getRoomid());
            use.setText("进入房间");
            cancel.setText("辞去场控");
            cancel.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
}
