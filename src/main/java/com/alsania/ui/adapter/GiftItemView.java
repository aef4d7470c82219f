package com.alsania.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.show.bean.GiftBean;
import com.alsania.utils.GlideImageLoader;

/**
 * 私聊礼物面板里的一个礼物格子：礼物图、名称、价格，背包礼物另显示剩余数量；选中时高亮。
 */
public class GiftItemView extends RelativeLayout {

    public interface GiftSelectListener {
        /**
         * packCount is the number left in the bag, 0 for a gift paid with the balance; detail is the
         * gift picture URL.
         */
        void onGiftSelected(int giftId, int packCount, String category, String title, String note, String detail);
    }

    private ImageView picture;
    private TextView name;
    private TextView price;
    private TextView count;
    private GiftBean gift;

    public GiftItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_goods_cell, this, true);
        picture = (ImageView) findViewById(R.id.iv_goods_pic);
        name = (TextView) findViewById(R.id.tv_goods_name);
        price = (TextView) findViewById(R.id.tv_goods_price);
        count = (TextView) findViewById(R.id.tv_show_gift_count);
    }

    /**
     * bagCount above 0 is shown in the corner; pass 0 for gifts bought with the balance.
     */
    public void setGift(GiftBean gift, int bagCount) {
        this.gift = gift;
        GlideImageLoader.loadImageWithContext(getContext(), gift.getPic_url(), picture);
        name.setText(gift.getName());
        price.setText(gift.getPrice() + "蜜钻");
        if (bagCount > 0) {
            count.setVisibility(View.VISIBLE);
            count.setText(String.valueOf(bagCount));
        } else {
            count.setVisibility(View.GONE);
        }
        refreshState();
    }

    /**
     * Redraws the highlight from the gift's state (1 = selected).
     */
    public void refreshState() {
        setBackgroundColor(gift != null && gift.getState() == 1 ? Color.parseColor("#33ff5a8c") : Color.TRANSPARENT);
    }
}
