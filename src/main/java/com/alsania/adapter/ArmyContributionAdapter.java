/*
 * Shows a legion's contribution ranking as one header row for the first three members, then
 * ordinary rank rows for the rest, from a list set through setData whose order is taken as the
 * rank order. The two row kinds use different layouts, so the adapter declares two view types and
 * the list view only hands back a recycled view of the same kind. The header looks up its views by
 * id on every bind, while ordinary rows keep theirs in a holder. Taps on a header cell open that
 * member's card.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.show.bean.ArmyContributionBean;
import com.alsania.ui.CardActivity;
import com.alsania.utils.GlideImageLoader;
import com.alsania.utils.Utils;

import java.util.List;

/**
 * 军团成员贡献榜。第 0 行并排显示前三名，之后第 p 行显示第 p+3 名（列表下标 p+2）。
 */
public class ArmyContributionAdapter extends BaseAdapter {
    private static final int TYPE_TOP = 0;
    private static final int TYPE_ROW = 1;
    /**
     * Parallel id arrays: index i of each names the view for place i+1 in the header layout.
     */
    private static final int[] TOP_CELL_IDS = {R.id.ll_top_contribution1, R.id.ll_top_contribution2, R.id.ll_top_contribution3};
    private static final int[] TOP_RANK_IDS = {R.id.tv_top_rank1, R.id.tv_top_rank2, R.id.tv_top_rank3};
    private static final int[] TOP_AVATAR_IDS = {R.id.iv_top_avatar1, R.id.iv_top_avatar2, R.id.iv_top_avatar3};
    private static final int[] TOP_NAME_IDS = {R.id.tv_top_name1, R.id.tv_top_name2, R.id.tv_top_name3};
    private static final int[] TOP_VALUE_IDS = {R.id.tv_top_value1, R.id.tv_top_value2, R.id.tv_top_value3};

    private Context context;
    private LayoutInflater inflater;
    private List<ArmyContributionBean> contributions;

    public ArmyContributionAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<ArmyContributionBean> contributions) {
        this.contributions = contributions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (contributions == null || contributions.isEmpty()) {
            return 0;
        }
        // One row for the top three, then one row per remaining member.
        return contributions.size() <= 3 ? 1 : contributions.size() - 2;
    }

    @Override
    public Object getItem(int position) {
        // Row 0 answers with a sublist of the first three members, or fewer if the list is
        // shorter; other rows answer with the member at position + 2.
        return position == 0 ? contributions.subList(0, Math.min(3, contributions.size())) : contributions.get(position + 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Declaring two types keeps the header layout from being recycled into an ordinary row,
        // and the other way round.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_TOP : TYPE_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_army_contribution_top, parent, false);
            }
            for (int i = 0; i < 3; i++) {
                View cell = convertView.findViewById(TOP_CELL_IDS[i]);
                // With fewer than three members, the missing cells go invisible, so the others
                // keep their places, and they lose their click listener so that a reused header
                // opens no old card.
                if (i < contributions.size()) {
                    final ArmyContributionBean bean = contributions.get(i);
                    cell.setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(TOP_RANK_IDS[i])).setText("NO." + (i + 1));
                    GlideImageLoader.loadRounded(bean.getAvatar(), (ImageView) convertView.findViewById(TOP_AVATAR_IDS[i]));
                    ((TextView) convertView.findViewById(TOP_NAME_IDS[i])).setText(bean.getNickName());
                    ((TextView) convertView.findViewById(TOP_VALUE_IDS[i])).setText("贡献 " + bean.getTotalContribution());
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openCard(bean.getUid());
                        }
                    });
                } else {
                    cell.setVisibility(View.INVISIBLE);
                    cell.setOnClickListener(null);
                }
            }
            return convertView;
        }
        RowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_rank_row, parent, false);
            holder = new RowHolder();
            holder.rank = (TextView) convertView.findViewById(R.id.tv_rank_position);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_rank_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_rank_nickname);
            holder.badge = (ImageView) convertView.findViewById(R.id.iv_rank_level);
            holder.subtitle = (TextView) convertView.findViewById(R.id.tv_rank_subtitle);
            holder.value = (TextView) convertView.findViewById(R.id.tv_rank_value);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        // Row 1 reads index 3 and shows rank 4, the first member after the header.
        ArmyContributionBean bean = contributions.get(position + 2);
        holder.rank.setText(String.valueOf(position + 3));
        GlideImageLoader.loadRounded(bean.getAvatar(), holder.avatar);
        holder.nickname.setText(bean.getNickName());
        // The badge URL is built by Utils.getImageUrl from the member's normal image value.
        GlideImageLoader.loadImageWithContext(context, Utils.getImageUrl(bean.getNormalImage()), holder.badge);
        // The shared rank-row layout has a subtitle line that these rows always hide.
        holder.subtitle.setVisibility(View.GONE);
        holder.value.setText("贡献 " + bean.getTotalContribution());
        return convertView;
    }

    /**
     * Starts the card screen with the adapter's context, passing the member's uid as the "id"
     * extra.
     */
    private void openCard(int uid) {
        Intent intent = new Intent(context, CardActivity.class);
        intent.putExtra("id", uid);
        context.startActivity(intent);
    }

    private static class RowHolder {
        TextView rank;
        ImageView avatar;
        TextView nickname;
        ImageView badge;
        TextView subtitle;
        TextView value;
    }
}
