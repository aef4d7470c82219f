/*
 * Binds recommended anchors: it loads the avatar, sets the nickname, and shows the live marker
 * only when the live status is 1. Otherwise the marker is hidden, so recycled rows keep no stale
 * marker.
 */
package com.alsania.show.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mifeng.ui.R;
import com.alsania.image.ImageLoader2;
import com.alsania.show.bean.RecommendAnchorInfo;

import java.util.List;

public class RecommendAnchorAdapter extends BaseQuickAdapter<RecommendAnchorInfo,BaseViewHolder> {


    public RecommendAnchorAdapter(int layoutResId, List<RecommendAnchorInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendAnchorInfo item) {
        ImageView imageView = helper.getView(R.id.iv_anchor_avatar);
        ImageView imageView2 = helper.getView(R.id.iv_anchor_show);
        ImageLoader2.loadAvatar(mContext,item.getAvatar(),imageView);
        helper.setText(R.id.tv_anchor_name,item.getNickname());
        // Any status other than 1 hides the second image.
        if(item.getLive_status() == 1){
            imageView2.setVisibility(View.VISIBLE);
        }else {
            imageView2.setVisibility(View.GONE);
        }
    }
}
