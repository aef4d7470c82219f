/*
 * Feeds a list of strings to a dropdown, one per row, in a layout whose root view is itself the
 * TextView that holds the text.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mifeng.ui.R;

import java.util.List;

/**
 * 红包份数或金额的下拉选项，每行一个数字。
 */
public class NumberAdapter extends BaseAdapter {
    private List<String> options;
    private LayoutInflater inflater;

    public NumberAdapter(Context context, List<String> options) {
        this.options = options;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty dropdown.
        return options == null ? 0 : options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered; the text set below assumes the root
            // view is a TextView.
            convertView = inflater.inflate(R.layout.item_simple_text, parent, false);
        }
        ((TextView) convertView).setText(options.get(position));
        return convertView;
    }
}
