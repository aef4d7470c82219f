/*
 * Hosts the gift ranking's top three entries, each with an arrow, and one expandable panel of two
 * rows that shows the sub-ranking of the selected entry. initViews binds the three headers, two
 * rows and three arrows by position. It tags headers and arrows with that position so one shared
 * listener can tell them apart. setData stores the groups, fills the headers and shows the arrows
 * of groups that have a sub-list. It then resets to a collapsed state with the first group's
 * sub-list preloaded. Clicks toggle or switch the panel, and selectedIndex and expanded record
 * which group is open.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mifeng.ui.R;
import com.alsania.data.RankResult;
import com.alsania.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 自定义ViewGroup，用于展示礼物榜头部
 */
public class RankingListGiftHeader extends RelativeLayout {
    private ItemClickListener clickListener;

    /**
     * The id arrays line up by position: index 0 is the champion's header and arrow, 1 the
     * runner-up's, 2 third place's.
     */
    private int[] itemIds = {R.id.ll_ranking_list_champion, R.id.ll_ranking_list_runner_up, R.id.ll_ranking_list_third_winner};
    private int[] expandItemIds = { R.id.ll_ranking_list_expand_0, R.id.ll_ranking_list_expand_1};
    private int[] arrowIds = { R.id.view_ranking_list_gift_champion_arrow, R.id.view_ranking_list_gift_runner_up_arrow, R.id.view_ranking_list_gift_third_winner_arrow};

    private ArrayList<RankingListGiftBaseHeader> baseHeaders = new ArrayList<>();
    private ArrayList<RankingListGiftExpandItem> expandItems = new ArrayList<>();
    private ArrayList<View> arrowViews = new ArrayList<>();
    /**
     * Holds at most three groups in practice, since each index is also used on baseHeaders and
     * arrowViews.
     */
    private ArrayList<RankResult> rankingGroups = new ArrayList<>();

    /**
     * Window x of each header plus 11dp, filled on the first switch to a new group and kept from
     * then on.
     */
    private int[] itemXPositions;
    private View expandContainer;

    /**
     * -1 means no group is selected, so the next arrow click always takes the switching branch and
     * refills the rows.
     */
    private int selectedIndex = -1;
    private boolean expanded;

    public RankingListGiftHeader(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
        initViews();
    }

    public RankingListGiftHeader(Context context) {
        this(context, null);
    }

    public RankingListGiftHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void initLayout() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.ranking_list_gift_layout, this);
    }

    private void initViews() {
        clickListener = new ItemClickListener();
        // Each header gets its rank and tag from its position; ItemClickListener reads the tag
        // back as an int.
        for (int i = 0; i < itemIds.length; i++) {
            RankingListGiftBaseHeader item = (RankingListGiftBaseHeader) findViewById(itemIds[i]);
            item.setRank(i);
            item.setTag(i);
            item.setOnClickListener(clickListener);
            baseHeaders.add(item);
        }
        for (int i = 0; i < expandItemIds.length; i++) {
            RankingListGiftExpandItem item = (RankingListGiftExpandItem) findViewById(expandItemIds[i]);
            item.setRank(i);
            expandItems.add(item);
        }
        // Arrows start hidden and become visible only in setData, for groups with a non-empty
        // sub-list.
        for (int i = 0; i < arrowIds.length; i++) {
            View arrow = findViewById(arrowIds[i]);
            arrow.setTag(i);
            arrow.setVisibility(GONE);
            arrowViews.add(arrow);
            arrowViews.get(i).setOnClickListener(clickListener);
        }
        expandContainer = findViewById(R.id.ll_expand_items);
        expandContainer.setVisibility(GONE);
    }

    private void computeItemXPositions(int index) {
        // Runs only while the array is null, so the positions reflect the layout at the first
        // group switch.
        if (itemXPositions == null) {
            itemXPositions = new int[baseHeaders.size()];
            int location[] = new int[2];
            for (int i = 0; i < baseHeaders.size(); i++) {
                baseHeaders.get(i).getLocationInWindow(location);
                itemXPositions[i] = location[0] + DensityUtils.dpToPx(11.0F);
            }
        }
    }

    private class ItemClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Headers and arrows both carry their position as an Integer tag, which this cast
            // depends on.
            int index = (int)v.getTag();
            if(v instanceof RankingListGiftBaseHeader){
                //点击header项，自动触发相应arrow点击事件，简化处理
                if(arrowViews.get(index).isShown()){
                    arrowViews.get(index).performClick();
                }
                return;
            }
            // Tapping the open group's arrow again toggles the panel without refilling the rows:
            // arrow 1 tapped three times opens, closes and reopens group 1 with the same data.
            if (index == selectedIndex) {
                if (expanded) {
                    expandContainer.setVisibility(GONE);
                    v.setBackgroundResource(R.drawable.ranking_list_gift_arrow_down);
                    expanded = false;
                } else {
                    expandContainer.setVisibility(VISIBLE);
                    v.setBackgroundResource(R.drawable.ranking_list_gift_arrow_up);
                    expanded = true;
                }
            } else {
                // Switching group: every arrow goes back to the down state, and only the clicked
                // one is flipped up below.
                computeItemXPositions(index);
                for (int i = 0; i < arrowViews.size(); i++) {
                    arrowViews.get(i).setBackgroundResource(R.drawable.ranking_list_gift_arrow_down);
                }
                if(rankingGroups.get(index) != null && rankingGroups.get(index).getSubRankList() !=null && rankingGroups.get(index).getSubRankList().size() > 0) {
                    // Fills no more rows than exist or than the sub-list holds. A sub-list of 3
                    // fills both rows; a sub-list of 1 fills only row 0, and row 1 keeps its
                    // previous content.
                    for (int j = 0; j < expandItems.size() && j < rankingGroups.get(index).getSubRankList().size(); j++) {
                        expandItems.get(j).setData(rankingGroups.get(index).getSubRankList().get(j));
                    }
                    // One entry needs a single 75dp row, two or more the full 150dp. The height is
                    // written into the panel's existing LayoutParams object.
                    if(rankingGroups.get(index).getSubRankList().size() == 1){
                        expandContainer.getLayoutParams().height = DensityUtils.dpToPx(75.0F);//仅展开top2
                        expandItems.get(0).setExpanded(false);
                    } else {
                        expandContainer.getLayoutParams().height = DensityUtils.dpToPx(150.0F);//top2-3
                        expandItems.get(0).setExpanded(true);
                    }

                }

                expandContainer.setVisibility(VISIBLE);
                v.setBackgroundResource(R.drawable.ranking_list_gift_arrow_up);
                expanded = true;
                // The clicked arrow's group becomes the open one, so its next click takes the
                // toggle branch.
                selectedIndex = index;
            }
        }
    }

    /**
     * Null data keeps the previously stored groups. The list must hold one to three groups,
     * because index 0 is read unconditionally and each index is used on baseHeaders.
     */
    public void setData(List<RankResult> data) {
        if (data != null) {
            rankingGroups.clear();
            rankingGroups.addAll(data);
        }
        if (rankingGroups != null) {
            for (int i = 0; i < rankingGroups.size(); i++) {
                baseHeaders.get(i).setData(rankingGroups.get(i).getUser());
                // An arrow is made visible here only for a group with a non-empty sub-list.
                if (rankingGroups.get(i).getSubRankList() != null && rankingGroups.get(i).getSubRankList().size() > 0) {
                    arrowViews.get(i).setVisibility(VISIBLE);
                }
            }
            // Any previous selection is discarded: the panel collapses and every arrow points
            // down.
            selectedIndex = -1;
            expanded = false;
            expandContainer.setVisibility(GONE);
            for (int i = 0; i < arrowViews.size(); i++) {
                arrowViews.get(i).setBackgroundResource(R.drawable.ranking_list_gift_arrow_down);
            }
            // Rows are preloaded from the first group so the panel height already fits it.
            // Selecting group 0 later still refills them, because selectedIndex is -1.
            if (rankingGroups.get(0).getSubRankList() != null && rankingGroups.get(0).getSubRankList().size() > 0) {
                for (int j = 0; j < expandItems.size() && j < rankingGroups.get(0).getSubRankList().size(); j++) {
                    expandItems.get(j).setData(rankingGroups.get(0).getSubRankList().get(j));
                }
                if(rankingGroups.get(0).getSubRankList().size() == 1){
                    expandContainer.getLayoutParams().height = DensityUtils.dpToPx(75.0F);
                    expandItems.get(0).setExpanded(false);
                } else {
                    expandContainer.getLayoutParams().height = DensityUtils.dpToPx(150.0F);
                    expandItems.get(0).setExpanded(true);
                }
            }
        }
    }
}
