/*
 * Shows a list of pretty-number items two to a row: row position p draws items 2p and 2p+1, and
 * with an odd count the right cell of the last row is hidden. Each cell's two buttons carry their
 * item as tag and share the one click listener passed in by the page, which tells the cells apart
 * by that tag. getCount reports no rows until setData gives a list, so getView is only asked for
 * rows once items is set.
 */
package com.alsania.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.PrettyNoItem;

import java.util.List;

/**
 * 我的靓号，每行两个：号码和剩余天数。本人可以使用/停用和续费，按钮 tag 是该靓号，点击交给页面处理。
 */
public class PrettySignAdapter extends BaseAdapter {
    /**
     * These six arrays run in parallel: index 0 is the left cell and index 1 the right cell of the
     * item_prop_pair layout.
     */
    private static final int[] CELL_IDS = {R.id.rl_motoring1, R.id.rl_motoring2};
    private static final int[] ICON_IDS = {R.id.iv_card_motoring_icon1, R.id.iv_card_motoring_icon2};
    private static final int[] NAME_IDS = {R.id.tv_prop_name1, R.id.tv_prop_name2};
    private static final int[] DESC_IDS = {R.id.tv_prop_desc1, R.id.tv_prop_desc2};
    private static final int[] USE_IDS = {R.id.user_card_motoring_use1, R.id.user_card_motoring_use2};
    private static final int[] CANCEL_IDS = {R.id.user_card_motoring_cancleuser1, R.id.user_card_motoring_cancleuser2};

    private Context context;
    /** 1 when the list is the logged-in user's own; others see no buttons. */
    private int mode;
    private View.OnClickListener clickListener;
    private List<PrettyNoItem> items;
    private LayoutInflater inflater;

    public PrettySignAdapter(Context context, int mode, View.OnClickListener clickListener) {
        this.context = context;
        this.mode = mode;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<PrettyNoItem> items) {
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
        // Only the row's left item is returned: row 2 gives item 4.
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
            // For row 2 of 5 items, index 4 fills the left cell and index 5 is past the end, so
            // the right cell is hidden.
            int index = position * 2 + i;
            View cell = convertView.findViewById(CELL_IDS[i]);
            if (index >= items.size()) {
                // INVISIBLE keeps the empty cell's space in the row's layout, unlike GONE.
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            // A recycled row may arrive with this cell hidden by an earlier row, so visibility is
            // set again every time.
            cell.setVisibility(View.VISIBLE);
            PrettyNoItem item = items.get(index);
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
            // The icon is hidden for every item.
            icon.setVisibility(View.GONE);
            name.setText(item.getPrettyNo());
            desc.setText("剩余" + item.getRemainDays() + "天");
            // useState 0 means the number is not in use yet.
            use.setText(item.getUseState() == 0 ? "使用" : "停用");
            cancel.setText("续费");
            // Button visibility is set on every bind, because a recycled view keeps whatever state
            // it last had.
            use.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
            cancel.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
}
