/*
 * Binds each chest-bar item using the quick-adapter library's convert callback. It picks one of
 * the item's appearances by a 1-based displayState and loads the icon from a local file if a path
 * is present, otherwise from its URL. It then decides the red dot from shared preferences and, for
 * games other than 58, from the hosting activity.
 */
package com.alsania.show.adapter;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mifeng.ui.R;
import com.alsania.show.bean.box.BoxBean;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 左划宝箱栏的格子：按 displayState 取外观（图标和文字）。红点规则与宝箱面板相同：
 * 游戏 58 看宝箱红点开关，语音房里看记下的提醒游戏。
 */
public class ShowActionHelper extends BaseQuickAdapter<BoxItemBean, BaseViewHolder> {

    public ShowActionHelper(int layoutResId, List<BoxItemBean> items) {
        super(layoutResId, items);
    }

    @Override
    protected void convert(BaseViewHolder helper, BoxItemBean item) {
        ImageView icon = helper.getView(R.id.iv_chest_item);
        TextView text = helper.getView(R.id.tv_chest_item);
        View dot = helper.getView(R.id.dot_chest_box);
        int state = item.displayState;
        // displayState is 1-based. Out-of-range values fall back to the first appearance: with 3
        // appearances, a state of 0 or 5 becomes 1.
        if (state < 1 || state > item.appearances.size()) {
            state = 1;
        }
        // With no appearances nothing is looked up, and the text and icon are left as they are.
        if (!item.appearances.isEmpty()) {
            BoxBean look = item.appearances.get(state - 1);
            text.setText(look.text);
            if (!TextUtils.isEmpty(look.iconPath)) {
                // BitmapFactory.decodeFile returns null when the file cannot be decoded, and the
                // icon is then set to no image.
                icon.setImageBitmap(BitmapFactory.decodeFile(look.iconPath));
            } else {
                GlideImageLoader.loadImageWithContext(mContext, look.icon, icon);
            }
        }
        AppPreferenceStore store = AppPreferenceStore.getInstance();
        boolean showDot;
        // Game 58 uses the global chest-dot flag, whatever room it is shown in.
        if (item.gameCode == 58) {
            showDot = store.getChestDot();
        } else {
            // Other games show the dot only inside AudioShowActivity with audioMode on, and only
            // when their game code equals the stored reminder code.
            showDot = mContext instanceof AudioShowActivity && ((AudioShowActivity) mContext).audioMode
                    && item.gameCode == store.getChestDotGameCode();
        }
        dot.setVisibility(showDot ? View.VISIBLE : View.GONE);
    }
}
