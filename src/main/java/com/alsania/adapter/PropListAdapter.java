/*
 * Feeds a list with one left-aligned text row per description string, numbering the rows from 1. A
 * null list shows no rows.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mifeng.ui.R;

import java.util.List;

/**
 * VIP 购买弹窗里的特权说明，每行一条。
 */
public class PropListAdapter extends BaseAdapter {
    private List<String> descriptions;
    private LayoutInflater inflater;

    public PropListAdapter(Context context, List<String> descriptions) {
        this.descriptions = descriptions;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return descriptions == null ? 0 : descriptions.size();
    }

    @Override
    public Object getItem(int position) {
        return descriptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions start at 0, so the row text adds one. Position 2 holding "X" shows "3. X".
        if (convertView == null) {
            // The inflated root is cast straight to TextView, so item_simple_text must have a
            // TextView as its root. Gravity is set only at inflation because a recycled row keeps
            // it.
            convertView = inflater.inflate(R.layout.item_simple_text, parent, false);
            ((TextView) convertView).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        ((TextView) convertView).setText((position + 1) + ". " + descriptions.get(position));
        return convertView;
    }
}
