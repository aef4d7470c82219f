/*
 * Lays medals out two to a list row: row n holds medals 2n and 2n+1, and a cell with no medal
 * behind it is hidden. For each medal, status 1 and a positive indate decide whether it is owned
 * and still valid, and these flags drive the faded icon, the worn badge, the days-left label and,
 * in mode 1 only, the text and listener of the use button. setData swaps the list and the mode
 * together and refreshes the rows; the click listener comes from the page and finds the tapped
 * medal in the button's tag.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.show.bean.AnchorMedal;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 主播勋章，每行两个。看自己的勋章（模式 1）时，已获得且未过期的勋章有"佩戴/取消佩戴"按钮，
 * 按钮 tag 是该勋章，点击交给页面处理。
 */
public class MedalAdapter extends BaseAdapter {
    /**
     * Each id array is indexed by slot (0 for the left cell, 1 for the right), and getView finds
     * slot i's views through entry i; all seven arrays need two entries in the same order.
     */
    private static final int[] CELL_IDS = {R.id.rl_motoring1, R.id.rl_motoring2};
    private static final int[] ICON_IDS = {R.id.iv_card_motoring_icon1, R.id.iv_card_motoring_icon2};
    private static final int[] DESC_IDS = {R.id.tv_medal_gift_desc1, R.id.tv_medal_gift_desc2};
    private static final int[] ADORN_IDS = {R.id.iv_medal_adorn1, R.id.iv_medal_adorn2};
    private static final int[] TIME_LAYOUT_IDS = {R.id.rl_medal_time1, R.id.rl_medal_time2};
    private static final int[] TIME_IDS = {R.id.tv_medal_gift_time1, R.id.tv_medal_gift_time2};
    private static final int[] USE_IDS = {R.id.user_card_motoring_use1, R.id.user_card_motoring_use2};

    private Activity activity;
    /** 1: the viewer's own medals, 2: someone else's. */
    private int displayMode;
    /**
     * Given only to the use buttons of valid medals in mode 1; it reads the tapped medal from the
     * button's tag.
     */
    private View.OnClickListener clickListener;
    private List<AnchorMedal> medals;

    public MedalAdapter(Activity activity, int displayMode, View.OnClickListener clickListener) {
        this.activity = activity;
        this.displayMode = displayMode;
        this.clickListener = clickListener;
    }

    public void setData(List<AnchorMedal> medals, int displayMode) {
        this.medals = medals;
        this.displayMode = displayMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Two medals per row, rounded up: 5 medals give (5 + 1) / 2 = 3 rows, the last holding one
        // medal.
        return medals == null ? 0 : (medals.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns only the left medal of the row.
        return medals.get(position * 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No holder is kept, so every bind looks up each cell's views again.
            convertView = View.inflate(activity, R.layout.card_show_medal_list_item, null);
        }
        for (int i = 0; i < 2; i++) {
            int index = position * 2 + i;
            View cell = convertView.findViewById(CELL_IDS[i]);
            // With 5 medals, row 2 shows index 4 and hides index 5; INVISIBLE keeps the right
            // cell's space so the left cell keeps its width.
            if (index >= medals.size()) {
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            // Set back to visible because a recycled row may have had this cell hidden.
            cell.setVisibility(View.VISIBLE);
            AnchorMedal medal = medals.get(index);
            ImageView icon = (ImageView) convertView.findViewById(ICON_IDS[i]);
            TextView desc = (TextView) convertView.findViewById(DESC_IDS[i]);
            TextView adorn = (TextView) convertView.findViewById(ADORN_IDS[i]);
            View timeLayout = convertView.findViewById(TIME_LAYOUT_IDS[i]);
            TextView time = (TextView) convertView.findViewById(TIME_IDS[i]);
            TextView use = (TextView) convertView.findViewById(USE_IDS[i]);
            GlideImageLoader.loadImageWithContext(activity, medal.getMedalUrl(), icon);
            // Medals not owned yet are drawn faded.
            icon.setAlpha(medal.getStatus() == 1 ? 1f : 0.4f);
            desc.setText(medal.getDesc());
            boolean owned = medal.getStatus() == 1;
            // An owned medal with indate 0 or less counts as expired and is treated like one not
            // owned for the time label and the button.
            boolean valid = owned && medal.getIndate() > 0;
            boolean worn = valid && medal.getIsShow() == 1;
            // Set on every bind so a recycled row cannot keep the worn badge of another medal.
            adorn.setVisibility(worn ? View.VISIBLE : View.INVISIBLE);
            adorn.setText("佩戴中");
            adorn.setBackgroundColor(Color.parseColor("#ff5a8c"));
            if (valid) {
                timeLayout.setVisibility(View.VISIBLE);
                time.setText("剩余" + medal.getIndate() + "天");
            } else {
                timeLayout.setVisibility(View.INVISIBLE);
            }
            // For someone else's medals the button is hidden and its listener cleared, so a row
            // recycled from mode 1 cannot still send taps.
            if (displayMode != 1) {
                use.setVisibility(View.GONE);
                use.setOnClickListener(null);
                continue;
            }
            use.setVisibility(View.VISIBLE);
            if (valid) {
                use.setText(worn ? "取消佩戴" : "佩戴");
                use.setTextColor(Color.parseColor(worn ? "#ff5a8c" : "#af41cf"));
                // The tag is how the shared listener learns which medal was tapped.
                use.setTag(medal);
                use.setOnClickListener(clickListener);
            } else {
                // Not valid means either owned but expired or never owned; neither has a listener.
                use.setText(owned ? "已过期" : "未获得");
                use.setTextColor(Color.parseColor("#999999"));
                use.setOnClickListener(null);
            }
        }
        return convertView;
    }
}
