/*
 * Shows photo tags as a single-choice grid of text cells and colours each cell from its own
 * selected flag. Selection is changed elsewhere, and the grid reflects a change only after it
 * redraws.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.ChoiceItem;

import java.util.List;

/**
 * 上传照片时的标签单选格子，选中的标签高亮。选中由页面的格子点击处理。
 */
public class TagGridAdapter extends BaseAdapter {
    private List<ChoiceItem> tags;
    private LayoutInflater inflater;

    public TagGridAdapter(Context context, List<ChoiceItem> tags) {
        this.tags = tags;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout root must be a TextView, because the row view itself is cast and filled
            // below.
            convertView = inflater.inflate(R.layout.item_simple_text, parent, false);
        }
        ChoiceItem tag = tags.get(position);
        TextView text = (TextView) convertView;
        text.setText(tag.label);
        // Text and background colours are set in both states so a recycled cell keeps no stale
        // highlight.
        text.setTextColor(tag.selected ? Color.WHITE : Color.parseColor("#666666"));
        text.setBackgroundColor(tag.selected ? Color.parseColor("#ff5a8c") : Color.parseColor("#eeeeee"));
        return convertView;
    }
}
