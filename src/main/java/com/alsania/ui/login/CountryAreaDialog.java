/*
 * Shows a full-width dialog listing country calling areas so the user can pick one. On
 * construction it loads the list from Utils, gives each entry an upper-case initial letter from
 * its pinyin (or "#"), and sorts the list before handing it to AreaAdapter. A tap on an entry
 * reports its code and name to the OnAreaCodeChosenListener and closes the dialog. Touching a
 * letter on the SideBar scrolls the list to the first entry in that letter's section.
 */
package com.alsania.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.AreaAdapter;
import com.alsania.data.AreaInfo;
import com.alsania.utils.Utils;
import com.alsania.view.PinyinHelper;
import com.alsania.view.SideBar;
import com.alsania.view.SortKeyComparator;

import java.util.Collections;
import java.util.List;

/**
 * 区号选择dialog
 */
public class CountryAreaDialog extends Dialog {

    private Button backButton;
    private TextView titleView;

    /**
     * Filled and sorted by loadAreaList before the adapter is built, so the adapter always
     * receives the ordered list.
     */
    private List<AreaInfo> countryList;
    private AreaAdapter adapter;
    /**
     * May be null; item clicks then only close the dialog.
     */
    private OnAreaCodeChosenListener listener;
    private ListView listView;

    public CountryAreaDialog(Context context, OnAreaCodeChosenListener listener) {
        super(context, R.style.armydialog);
        this.listener = listener;
        initViews();
    }

    // 加载国家区号列表弹窗
    private void initViews() {
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_country_area);
        backButton = findViewById(R.id.btn_nav_left);
        titleView = findViewById(R.id.tv_nav_title);
        titleView.setText("选择分区号");

        backButton.setOnClickListener(view -> onBackClick(view));
        initList();
        // Widens the dialog window to the screen width after the content view is set.
        getWindow().getAttributes().width = Utils.getScreenWidth();
    }

    private void onBackClick(View view) {
        dismiss();
    }


    private void initList() {
        // Must run before the adapter is created, because the adapter is built from countryList.
        loadAreaList();
        listView = findViewById(R.id.lv_country_content);
        adapter = new AreaAdapter(getContext(), countryList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> onAreaItemClick(parent, view, position, id));
        SideBar sidebar = findViewById(R.id.fast_scroller);
        sidebar.setOnTouchingLetterChangedListener(s -> scrollToSection(s));
    }

    private void onAreaItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the adapter, not countryList, so the position matches what the list view
        // shows.
        AreaInfo country = (AreaInfo) adapter.getItem(position);
        if (null != listener) {
            listener.onAreaCodeChosen(country.getCode(), country.getName());
        }
        dismiss();
    }

    private void scrollToSection(String section) {
        // Only the first character of the touched section is used; -1 means no entry has that
        // letter, and the list is then left where it is.
        int sectionIndex = adapter.getPositionForSection(section.charAt(0));
        if (sectionIndex != -1) {
            listView.setSelection(sectionIndex);
        }
    }

    private void loadAreaList() {
        countryList = Utils.getCountryList();
        PinyinHelper helper = PinyinHelper.getInstance();
        int size = countryList.size();
        for (int i = 0; i < size; i++) {
            // Expects getPinyin to return at least one character, since substring(0, 1) needs it.
            String pinyin = helper.getPinyin(countryList.get(i).getName());
            pinyin = pinyin.substring(0, 1);
            pinyin = pinyin.toUpperCase();
            // Only a single Latin letter becomes the sort key: a name whose pinyin starts with "z"
            // gets "Z", and one starting with a digit or symbol gets "#".
            if (pinyin.matches("[A-Z]")) {
                countryList.get(i).setSortLetters(pinyin.toUpperCase());
            } else {
                countryList.get(i).setSortLetters("#");
            }
        }
        Collections.sort(countryList, new SortKeyComparator());
    }

    public interface OnAreaCodeChosenListener {
        public void onAreaCodeChosen(int code, String area);
    }
}
