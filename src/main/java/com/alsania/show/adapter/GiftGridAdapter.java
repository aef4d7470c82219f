/*
 * Fills one page of the gift panel and handles picking a gift. A tap first asks the pager adapter,
 * if one was set, to reset gift states across pages. It then marks the tapped gift with state 1
 * and redraws this page. Finally it hands the gift's id, bag count, tag, name, note, type, cell
 * view and picture to whichever owner the public constructor received: the room input fragment or
 * the private chat activity. The selection is stored on the GiftBean objects themselves, so the
 * highlight follows the beans rather than the cells.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.fragment.InputFragment;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 礼物面板的一页（最多 8 个）。点选一个礼物时清掉所有页的选中状态，标记这个礼物，
 * 再把它交给房间输入栏或私聊页（setGiftPanelState）。"背包"标签下的礼物显示剩余数量。
 */
public class GiftGridAdapter extends BaseAdapter {
    /**
     * Compared with sourceTag. Only this tag makes cells show a remaining count and makes taps
     * pass that count. Every other tag hides the count and passes 0.
     */
    private static final String BAG_TAG = "背包";

    private List<GiftBean> gifts;
    private String sourceTag;
    private Context context;
    /**
     * Exactly one of these two owners is set, depending on which public constructor was used. The
     * other stays null.
     */
    private InputFragment inputFragment;
    private ChatActivity chatActivity;
    private GridView gridView;
    private GiftPagerAdapter pagerAdapter;
    private LayoutInflater inflater;

    /**
     * Room variant: it runs the shared setup and then records the input fragment as the tap
     * target.
     */
    public GiftGridAdapter(List<GiftBean> gifts, String sourceTag, Context context, InputFragment inputFragment, GridView gridView) {
        this(gifts, sourceTag, context, gridView);
        this.inputFragment = inputFragment;
    }

    /**
     * Chat variant: it runs the same shared setup, but taps go to the chat activity instead.
     */
    public GiftGridAdapter(List<GiftBean> gifts, String sourceTag, Context context, ChatActivity chatActivity, GridView gridView) {
        this(gifts, sourceTag, context, gridView);
        this.chatActivity = chatActivity;
    }

    /**
     * Shared by both public constructors, so the list, tag, context and inflater are set up the
     * same way in both.
     */
    private GiftGridAdapter(List<GiftBean> gifts, String sourceTag, Context context, GridView gridView) {
        this.gifts = gifts;
        this.sourceTag = sourceTag;
        this.context = context;
        this.gridView = gridView;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The pager clears the selection on every page when a gift is picked.
     */
    public void setPagerAdapter(GiftPagerAdapter pagerAdapter) {
        // If this is never called, a tap marks the new gift without clearing any gift marked
        // earlier.
        this.pagerAdapter = pagerAdapter;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_goods_cell, parent, false);
        }
        // A final copy, so the click listener can pass this exact cell to setGiftPanelState.
        final View cell = convertView;
        final GiftBean gift = gifts.get(position);
        GlideImageLoader.loadImageWithContext(context, gift.getPic_url(), (ImageView) cell.findViewById(R.id.iv_goods_pic));
        ((TextView) cell.findViewById(R.id.tv_goods_name)).setText(gift.getName());
        ((TextView) cell.findViewById(R.id.tv_goods_price)).setText(gift.getPrice() + "蜜钻");
        // Worked out on every bind from the tag given at construction. The same value drives both
        // the count's visibility and the count passed on tap.
        final boolean bag = BAG_TAG.equals(sourceTag);
        TextView count = (TextView) cell.findViewById(R.id.tv_show_gift_count);
        // Visibility is set in both branches because a recycled cell may come from an earlier
        // bind.
        if (bag) {
            count.setVisibility(View.VISIBLE);
            count.setText(String.valueOf(gift.getGiftNum()));
        } else {
            count.setVisibility(View.GONE);
        }
        // State 1 is the selected gift.
        cell.setBackgroundColor(gift.getState() == 1 ? Color.parseColor("#33ff5a8c") : Color.TRANSPARENT);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset has to run before the new gift is marked; otherwise it would clear the
                // selection that was just made.
                if (pagerAdapter != null) {
                    pagerAdapter.resetGiftStates();
                }
                gift.setState(1);
                // Only this page is notified here; the background colour of the new selection
                // shows after this redraw.
                notifyDataSetChanged();
                // Integer.parseInt throws NumberFormatException unless the id is a plain integer
                // string. For example, "12" gives 12, while an empty or null id throws.
                int giftId = Integer.parseInt(gift.getId());
                // Gifts outside the bag tab always pass 0, even if their bean holds a count.
                int bagCount = bag ? gift.getGiftNum() : 0;
                // The input fragment is checked first. If neither owner is set, a tap only changes
                // the highlight.
                if (inputFragment != null) {
                    inputFragment.setGiftPanelState(giftId, bagCount, sourceTag, gift.getName(), gift.getNote(),
                            gift.getType(), cell, gift.getPic_url());
                } else if (chatActivity != null) {
                    chatActivity.setGiftPanelState(giftId, bagCount, sourceTag, gift.getName(), gift.getNote(),
                            gift.getType(), cell, gift.getPic_url());
                }
            }
        });
        return convertView;
    }
}
