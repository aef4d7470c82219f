/*
 * Binds followed-room entries into square grid cells sized so two fit across the screen. Each cell
 * shows a rounded cover, an optional corner badge, a viewer count or replay label, a level icon
 * and the nickname. The count font is loaded once in the constructor and reused on every bind.
 */
package com.alsania.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mifeng.ui.R;
import com.alsania.image.ImageLoader2;
import com.alsania.resource.ResourceManager;
import com.alsania.show.bean.AttentionRoomInfo;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.GlideImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class AttentionRoomAdapter extends BaseQuickAdapter<AttentionRoomInfo, BaseViewHolder> {
    /**
     * Side of each square cell in pixels, fixed at construction.
     */
    private int itemWidth;
    private AssetManager assets;
    private Typeface typeface;

    public AttentionRoomAdapter(int layoutResId, List<AttentionRoomInfo> data, Context context) {
        super(layoutResId, data);
        // Set here because the next line reads screen metrics from it.
        this.mContext = context;
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // Five 5dp gaps come off the screen width and the two columns share the rest; if 5dp is
        // 15px, a 1080px screen gives (1080 - 75) / 2 = 502px.
        itemWidth = (screenWidth - DensityUtils.dp2px(5) * 5) / 2;
        assets = context.getAssets();
        typeface = Typeface.createFromAsset(assets, "fonts/OSWALDREGULAR.TTF");
    }

    @SuppressLint("ResourceType")
    @Override
    protected void convert(final BaseViewHolder helper, AttentionRoomInfo item) {
        RelativeLayout rl_search_recommend = helper.getView(R.id.rl_search_recommend);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
        layoutParams.setMargins(DensityUtils.dp2px(2.5f), DensityUtils.dp2px(2.5f), DensityUtils.dp2px(2.5f), DensityUtils.dp2px(2.5f));
        // Applied on every bind so recycled cells keep the square size and the 2.5dp margins.
        rl_search_recommend.setLayoutParams(layoutParams);

        ImageView ivAnchorAvatar = helper.getView(R.id.iv_room_list_anchor_avatar);
        ImageView ivAnchorTag = helper.getView(R.id.iv_room_list_anchor_tag);
        TextView tvAnchorMember = helper.getView(R.id.iv_room_list_anchor_member_num);
        ImageView ivGrade = helper.getView(R.id.iv_room_list_anchor_grade);
        TextView tvNickName = helper.getView(R.id.iv_room_list_anchor_nickname);
        tvAnchorMember.setTypeface(typeface);

        ImageLoader2.loadRoundImageWithPlaceholder(mContext, item.getBig_avatar(), DensityUtils.dp2px(10)
                , R.drawable.defalt_big_image, R.drawable.defalt_big_image, ivAnchorAvatar);
        //主播角标
        String resourcesUrl = ResourceManager.getCornerMarkUrl(item.getCornerMarkId());
        // When no URL is found for the corner mark id, the badge is hidden, so a recycled cell
        // shows no stale badge.
        if (!TextUtils.isEmpty(resourcesUrl)) {
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            // Badge side is 180 of 750 screen units; a 1080px screen gives 194400 / 750 = 259px
            // after integer division.
            int markWidth = 180 * screenWidth / 750;
            ivAnchorTag.getLayoutParams().width = markWidth;
            ivAnchorTag.getLayoutParams().height = markWidth;
            GlideImageLoader.loadImageWithContext(mContext, resourcesUrl, ivAnchorTag);
            ivAnchorTag.setVisibility(View.VISIBLE);
        } else {
            ivAnchorTag.setVisibility(View.GONE);
        }
        // Status 3 shows the replay label instead of a count.
        if (item.live_status == 3) {
            tvAnchorMember.setText("回放");
        } else {
            // From 10000 up, the count is shown in ten-thousands with one decimal, so 12345
            // becomes 1.2万.
            if (item.member_num >= 10000) {
                DecimalFormat df = new DecimalFormat(".0");
                float memberNum = (float) item.member_num;
                tvAnchorMember.setText(df.format(memberNum / 10000) + "万");
            } else {
                tvAnchorMember.setText(item.member_num + "");
            }
        }
        GlideImageLoader.loadImageWithContext(mContext, item.level_url, ivGrade);
        tvNickName.setText(item.nick_name);
    }

}
