/*
 * Expandable list of gift-ranking rows after the first three. Each group row shows one
 * RankResult's user with a rank counted from 4, and when subcategory is 1 that group's sub-rank
 * users become its child rows. children() is the one place that decides whether a group has
 * children; getChildrenCount, getChild and the group arrow all go through it. bindUser fills both
 * group and child rows. setData replaces the groups and the subcategory together and refreshes.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.RankResult;
import com.alsania.data.RankUser;
import com.alsania.ui.CardActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 礼物榜第四名以后的分组。子分类 1 的分组可以展开，子项是该组里排在后面的用户。点击头像打开名片。
 */
public class RankListAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private List<RankResult> groups;
    /**
     * Child rows exist only when this is 1; any other value leaves every group without children.
     */
    private int subcategory;
    private LayoutInflater inflater;

    public RankListAdapter(Activity activity, List<RankResult> groups, int subcategory) {
        this.activity = activity;
        this.groups = groups;
        this.subcategory = subcategory;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * The list holds only the rows below the header's top three; null empties the list.
     */
    public void setData(List<RankResult> groups, int subcategory) {
        this.groups = groups;
        this.subcategory = subcategory;
        notifyDataSetChanged();
    }

    /**
     * Returns null outside subcategory 1, so every caller must treat null as no children, as
     * getChildrenCount does.
     */
    private List<RankUser> children(int groupPosition) {
        return subcategory == 1 ? groups.get(groupPosition).getSubRankList() : null;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<RankUser> children = children(groupPosition);
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Assumes children() is non-null here, which holds only in subcategory 1.
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, and hasStableIds reports false for that reason.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_rank_row, parent, false);
        }
        // Group 0 is fourth place overall because the top three are shown elsewhere, so the label
        // is position + 4. Group 2 shows "6".
        bindUser(convertView, groups.get(groupPosition).getUser(), String.valueOf(groupPosition + 4));
        ImageView arrow = (ImageView) convertView.findViewById(R.id.iv_anchor_rank_arrow);
        // The arrow appears only for groups with children, and its drawable follows the expanded
        // state. The GONE branch stops a recycled row from keeping another group's arrow.
        if (getChildrenCount(groupPosition) > 0) {
            arrow.setVisibility(View.VISIBLE);
            arrow.setBackgroundResource(isExpanded ? R.drawable.expandable_arrows_sel : R.drawable.expandable_arrows_dissel);
        } else {
            arrow.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_rank_row, parent, false);
            convertView.setBackgroundColor(0xfff7f7f7);
        }
        // Child rows get an empty rank label and no arrow, since only groups have a position or
        // expand.
        bindUser(convertView, children(groupPosition).get(childPosition), "");
        convertView.findViewById(R.id.iv_anchor_rank_arrow).setVisibility(View.GONE);
        return convertView;
    }

    private void bindUser(View row, final RankUser user, String rank) {
        ((TextView) row.findViewById(R.id.tv_rank_position)).setText(rank);
        ImageView avatar = (ImageView) row.findViewById(R.id.iv_rank_avatar);
        GlideImageLoader.loadRounded(user.getAvatar(), avatar);
        ((TextView) row.findViewById(R.id.tv_rank_nickname)).setText(user.getNickname());
        GlideImageLoader.loadImageWithContext(activity, user.getCreditUrl(), (ImageView) row.findViewById(R.id.iv_rank_level));
        row.findViewById(R.id.tv_rank_subtitle).setVisibility(View.GONE);
        ((TextView) row.findViewById(R.id.tv_rank_value)).setText(user.getRankValue());
        // A fresh listener is attached on each bind so that a recycled row opens the card of the
        // user it now shows. When startDefault returns true the click ends there; the card opens
        // only when it returns false.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginListDialogActivity.startDefault(activity)) {
                    return;
                }
                Intent intent = new Intent(activity, CardActivity.class);
                intent.putExtra("id", user.getUid());
                activity.startActivity(intent);
            }
        });
    }
}
