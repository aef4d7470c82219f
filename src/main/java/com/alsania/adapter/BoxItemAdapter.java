/*
 * Binds each BoxItemBean to a cell of the given layout for BaseQuickAdapter. A 1-based
 * displayState picks one BoxBean from appearances, and its text and icon fill the cell.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mifeng.ui.R;
import com.alsania.show.bean.box.BoxBean;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 房间"更多"面板里的一排功能按钮。displayState 选出当前外观（1 或 2），外观给出图标和文字。
 */
public class BoxItemAdapter extends BaseQuickAdapter<BoxItemBean, BaseViewHolder> {

    public BoxItemAdapter(Context context, int layoutResId, List<BoxItemBean> items) {
        super(layoutResId, items);
        // mContext is the base adapter's context field, used here for image loading.
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BoxItemBean item) {
        ImageView icon = helper.getView(R.id.iv_function_icon);
        TextView text = helper.getView(R.id.tv_function_text);
        int state = item.displayState;
        // With two appearances, a state of 0 or 3 falls back to 1 and shows the first one.
        if (state < 1 || state > item.appearances.size()) {
            // Items without a state show their first appearance.
            state = 1;
        }
        // Checked after the clamp because an empty list would make get(0) throw. The cell is
        // cleared so a recycled view shows nothing left over.
        if (item.appearances.isEmpty()) {
            text.setText("");
            icon.setImageDrawable(null);
            return;
        }
        // displayState is 1-based, so state 2 reads index 1.
        BoxBean look = item.appearances.get(state - 1);
        text.setText(look.text);
        // A downloaded icon file wins over the icon URL.
        if (!TextUtils.isEmpty(look.iconPath)) {
            // If the file can't be decoded, decodeFile returns null and the icon is left empty.
            icon.setImageBitmap(BitmapFactory.decodeFile(look.iconPath));
        } else {
            GlideImageLoader.loadImageWithContext(mContext, look.icon, icon);
        }
    }
}
