/*
 * Binds recommended anchors as background cards: the large avatar is loaded with corners rounded
 * by 4dp, and the nickname is set.
 */
package com.alsania.show.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mifeng.ui.R;
import com.alsania.image.ImageLoader2;
import com.alsania.show.bean.RecommendAnchorInfo;
import com.alsania.utils.DensityUtils;

import java.util.List;

public class RecommendAnchorBgAdapter extends BaseQuickAdapter<RecommendAnchorInfo,BaseViewHolder> {


    public RecommendAnchorBgAdapter(int layoutResId, List<RecommendAnchorInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendAnchorInfo item) {
        ImageView imageView = helper.getView(R.id.iv_anchor_bg);
        // The radius is passed in pixels, which is why the 4dp value is converted first.
        ImageLoader2.loadRoundImage(mContext,item.getBig_avatar(), DensityUtils.dp2px(4),imageView);
        helper.setText(R.id.tv_anchor_name,item.getNickname());
    }
}
