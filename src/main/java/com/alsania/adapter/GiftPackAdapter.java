/*
 * Fills the gift backpack grid from a list in which null entries are blank cells. When the footer
 * is on, the last null is a status cell. The adapter never adds or removes nulls itself; the list
 * passed in decides where blanks and the footer slot fall. setFooterVisible and setFooterState
 * redraw at once. getView picks gift content, a blank cell or footer text from those two fields
 * and the item.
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
import com.alsania.show.bean.ShowGiftPack;
import com.alsania.utils.GlideImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 礼物背包的格子（每行 4 个）。列表里的 null 是补齐最后一行的空格子；显示尾部时，最后一个 null 是"加载更多"格子。
 */
public class GiftPackAdapter extends BaseAdapter {
    public static final int FOOTER_IDLE = 0;
    public static final int FOOTER_LOADING = 1;
    public static final int FOOTER_NO_MORE = 2;

    private Context context;
    private List<ShowGiftPack> gifts;
    private LayoutInflater inflater;
    private boolean footerVisible;
    /**
     * One of the FOOTER_ constants; any other value shows the footer with empty text, as
     * FOOTER_IDLE does.
     */
    private int footerState = FOOTER_IDLE;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);

    public GiftPackAdapter(Context context, List<ShowGiftPack> gifts) {
        this.context = context;
        this.gifts = gifts;
        inflater = LayoutInflater.from(context);
    }

    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
        notifyDataSetChanged();
    }

    public void setFooterState(int state) {
        footerState = state;
        notifyDataSetChanged();
    }

    /**
     * True when the last slot of the list is the footer cell.
     */
    public boolean hasFooter() {
        // All conditions are needed, because a footer flag that is on means nothing unless the
        // list ends in a null slot. With the flag on, [gift, gift, null] gives true and [gift,
        // gift] gives false.
        return footerVisible && gifts != null && !gifts.isEmpty() && gifts.get(gifts.size() - 1) == null;
    }

    @Override
    public int getCount() {
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Null cells, whether padding or footer, can't be clicked or selected.
        return gifts.get(position) != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gift_pack, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_pack_gift);
            holder.name = (TextView) convertView.findViewById(R.id.tv_pack_name);
            holder.count = (TextView) convertView.findViewById(R.id.tv_pack_count);
            holder.footer = (TextView) convertView.findViewById(R.id.tv_pack_footer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShowGiftPack gift = gifts.get(position);
        if (gift != null) {
            holder.footer.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            holder.count.setVisibility(View.VISIBLE);
            GlideImageLoader.loadImageWithContext(context, gift.getImage(), holder.image);
            holder.name.setText(gift.getName());
            // Expiry is in seconds, and 0 or less means no expiry, so only the count shows; count
            // 3 gives "x3".
            if (gift.getExpireTime() > 0) {
                holder.count.setText("x" + gift.getCount() + "  " + dateFormat.format(new Date(gift.getExpireTime() * 1000L)) + "到期");
            } else {
                holder.count.setText("x" + gift.getCount());
            }
            return convertView;
        }
        // INVISIBLE rather than GONE keeps the blank cell's layout space, so the grid keeps its
        // shape.
        holder.image.setVisibility(View.INVISIBLE);
        holder.name.setVisibility(View.INVISIBLE);
        holder.count.setVisibility(View.INVISIBLE);
        // Only the last null is the footer; the others pad the last row.
        if (footerVisible && position == gifts.size() - 1) {
            holder.footer.setVisibility(View.VISIBLE);
            if (footerState == FOOTER_LOADING) {
                holder.footer.setText("加载中...");
            } else if (footerState == FOOTER_NO_MORE) {
                // A list of exactly one entry here holds only the footer, so the no-more state
                // reads as an empty backpack.
                holder.footer.setText(gifts.size() == 1 ? "背包空空如也" : "没有更多了");
            } else {
                holder.footer.setText("");
            }
        } else {
            holder.footer.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView count;
        TextView footer;
    }
}
