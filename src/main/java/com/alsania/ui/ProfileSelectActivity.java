/*
 * Lists the choices for the profile field named by the "title" extra and returns the chosen one
 * with RESULT_OK. init sets the title, fills options through buildOptions and shows them with an
 * ArrayAdapter; select handles each tap. In location mode the first tap swaps the list to that
 * province's cities and the second returns numeric ids; for the other fields a single tap returns
 * the chosen text.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 资料选择页：按标题列出可选项（所在地、情感状态、身高、体重、胸围、血型、月薪），选中后把结果
 * 返回给资料页。所在地先选省、再选市，返回 pid/cid/zid，其余返回文字 context；身高、体重带两位单位（如 170cm）。
 */
public class ProfileSelectActivity extends BaseActivity {
    /**
     * The adapter shows this list, so it is refilled in place to switch to cities.
     */
    private final List<String> options = new ArrayList<>();
    /**
     * Set only when the title matches the location string.
     */
    private boolean locationMode;
    /** The province chosen (from 1); 0 while the provinces are listed. */
    private int province;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_select);
        init();
    }

    @Override
    public void init() {
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_nav_title)).setText(title);
        findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here sets no result, so the caller gets RESULT_CANCELED.
                finish();
            }
        });
        // Fills options before the adapter is built around them.
        buildOptions(title);
        ListView listView = (ListView) findViewById(R.id.lv_profile_select);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, options));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(parent, position);
            }
        });
    }

    private void buildOptions(String title) {
        // The title is compared with string resources; a title that matches none leaves the list
        // empty.
        if (getString(R.string.shengzhixiashi).equals(title)) {
            locationMode = true;
            addArray(R.array.profile_provinces);
        } else if (getString(R.string.marry_status).equals(title)) {
            addArray(R.array.profile_marry_status);
        } else if (getString(R.string.stature).equals(title)) {
            // 71 choices from "140cm" to "210cm"; position 30 is "170cm".
            for (int cm = 140; cm <= 210; cm++) {
                options.add(cm + "cm");
            }
        } else if (getString(R.string.weight).equals(title)) {
            // 86 choices from "35kg" to "120kg".
            for (int kg = 35; kg <= 120; kg++) {
                options.add(kg + "kg");
            }
        } else if (getString(R.string.xiongwei).equals(title)) {
            addArray(R.array.profile_measurements);
        } else if (getString(R.string.blood).equals(title)) {
            addArray(R.array.profile_blood);
        } else if (getString(R.string.monthly_pay).equals(title)) {
            addArray(R.array.profile_salary);
        }
    }

    private void addArray(int arrayId) {
        for (String item : getResources().getStringArray(arrayId)) {
            options.add(item);
        }
    }

    private void select(AdapterView<?> list, int position) {
        if (locationMode && province == 0) {
            // Then the cities of the province chosen.
            province = position + 1;
            options.clear();
            // Takes the space-separated cities at the same index as the province, so the two
            // arrays must be in the same order. Tapping position 2 sets province 3 and reads entry
            // 2.
            options.addAll(Arrays.asList(getResources().getStringArray(R.array.profile_cities)[position].split(" ")));
            ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
            return;
        }
        Intent data = new Intent();
        Bundle extras = new Bundle();
        if (locationMode) {
            // Provinces and cities are numbered from 1 in list order; no district is chosen here.
            extras.putInt("pid", province);
            // Tapping the second city returns cid 2.
            extras.putInt("cid", position + 1);
            extras.putInt("zid", 0);
        } else {
            // Returns the text exactly as listed, for example "170cm".
            extras.putString("context", options.get(position));
        }
        data.putExtras(extras);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void refresh(Object... params) {
    }
}
