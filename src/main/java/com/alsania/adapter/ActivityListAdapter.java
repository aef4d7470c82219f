/*
 * Binds a list of activity entries to rows of poster, title and date range, recycling each row's
 * views through a holder kept in the view's tag. The list is held as passed and read again on
 * every getView.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.ActivityInfo2;
import com.alsania.utils.GlideImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 活动列表，每行一张活动海报、标题和活动时间。
 */
public class ActivityListAdapter extends BaseAdapter {
    private Context context;
    private List<ActivityInfo2> items;
    private LayoutInflater inflater;
    /**
     * One formatter is shared by all rows and gives year.month.day, so a range reads as two such
     * dates joined by a dash.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);

    public ActivityListAdapter(Context context, List<ActivityInfo2> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an entry when the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and searched for its views; a recycled row brings back the
        // holder set in its tag here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_activity_list, parent, false);
            holder = new ViewHolder();
            holder.poster = (ImageView) convertView.findViewById(R.id.iv_activity_poster);
            holder.title = (TextView) convertView.findViewById(R.id.tv_activity_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_activity_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ActivityInfo2 info = items.get(position);
        GlideImageLoader.loadImageWithContext(context, info.getImage(), holder.poster);
        holder.title.setText(info.getTitle());
        // Dates come in seconds; an entry without dates shows no time line.
        if (info.getStartDate() > 0 && info.getEndDate() > 0) {
            holder.time.setVisibility(View.VISIBLE);
            // Each second count is multiplied by 1000L in long arithmetic, giving the milliseconds
            // Date takes.
            holder.time.setText(dateFormat.format(new Date(info.getStartDate() * 1000L)) + " - "
                    + dateFormat.format(new Date(info.getEndDate() * 1000L)));
        } else {
            // Hiding the line also clears a time left visible by whatever entry this recycled row
            // showed before.
            holder.time.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView poster;
        TextView title;
        TextView time;
    }
}
