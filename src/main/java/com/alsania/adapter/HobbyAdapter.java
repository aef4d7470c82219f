/*
 * Shows a checkable list of hobbies from ActivityConfig items, using each item's image field as
 * the label and its enabled field as the checked state. Tapping a row flips enabled on the shared
 * item and updates the checkbox with it, so the caller reads the choices straight from its own
 * list.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.ActivityConfig;

import java.util.List;

/**
 * 兴趣爱好多选列表。每项的 image 是爱好名称，enabled 是是否选中；点击一行切换选中。
 */
public class HobbyAdapter extends BaseAdapter {
    private List<ActivityConfig> hobbies;
    private LayoutInflater inflater;

    public HobbyAdapter(List<ActivityConfig> hobbies, Context context) {
        this.hobbies = hobbies;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return hobbies == null ? 0 : hobbies.size();
    }

    @Override
    public Object getItem(int position) {
        return hobbies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused without a holder, so the child views are looked up on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hobby, parent, false);
        }
        final ActivityConfig hobby = hobbies.get(position);
        ((TextView) convertView.findViewById(R.id.tv_hobby_name)).setText(hobby.image);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_hobby);
        check.setChecked(hobby.enabled);
        // The listener is replaced on each bind so a recycled row toggles its current item, not
        // the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hobby.enabled = !hobby.enabled;
                check.setChecked(hobby.enabled);
            }
        });
        return convertView;
    }
}
