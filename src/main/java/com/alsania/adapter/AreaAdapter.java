/*
 * Lists areas with their name and dialing code, and shows the sort key as a header on the first
 * row of each initial-letter group. A row is a header when searching for its own letter finds its
 * own position, so getPositionForSection serves both the headers and any caller that jumps to a
 * letter.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.AreaInfo;

import java.util.List;

/**
 * 国家/地区区号列表。列表已按首字母排好序，每组第一行显示字母标题。
 */
public class AreaAdapter extends BaseAdapter {
    private List<AreaInfo> areas;
    private LayoutInflater inflater;

    public AreaAdapter(Context context, List<AreaInfo> areas) {
        this.areas = areas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return areas == null ? 0 : areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position of the first area whose sort key starts with the letter, or -1 if none does.
     */
    public int getPositionForSection(int section) {
        // A linear scan from the top that compares the upper-cased first character of each key
        // with the letter as a char code; keys a, A, B give 0 for 'A' and 2 for 'B'.
        for (int i = 0; i < getCount(); i++) {
            String key = areas.get(i).getSortKey();
            if (key != null && key.length() > 0 && Character.toUpperCase(key.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    private int getSectionForPosition(int position) {
        String key = areas.get(position).getSortKey();
        // -1 marks a row whose key is null or empty; such a row never gets a header.
        return key == null || key.length() == 0 ? -1 : Character.toUpperCase(key.charAt(0));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_area, parent, false);
            holder = new ViewHolder();
            holder.letter = (TextView) convertView.findViewById(R.id.tv_area_letter);
            holder.name = (TextView) convertView.findViewById(R.id.tv_area_name);
            holder.code = (TextView) convertView.findViewById(R.id.tv_area_code);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AreaInfo area = areas.get(position);
        int section = getSectionForPosition(position);
        // With keys A, A, B, rows 0 and 2 show a header. This relies on the list being grouped by
        // letter; otherwise a letter shows only above its first row.
        if (section != -1 && position == getPositionForSection(section)) {
            holder.letter.setVisibility(View.VISIBLE);
            // The header text is the full sort key, not just its first letter.
            holder.letter.setText(area.getSortKey());
        } else {
            holder.letter.setVisibility(View.GONE);
        }
        holder.name.setText(area.getName());
        holder.code.setText("+" + area.getCode());
        return convertView;
    }

    private static class ViewHolder {
        TextView letter;
        TextView name;
        TextView code;
    }
}
