/*
 * Shows the teen-mode hall: one RoomTagFragment filtered by the teen tag id from
 * JuvenileModeHelper, plus a settings link that opens JuvenileStateActivity.
 */
package com.alsania.ui.juvenile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.show.fragment.RoomTagFragment;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.juvenile.supervision.JuvenileModeHelper;

/**
 * 青少年模式大厅：只列出青少年标签下的房间，右上角进入模式设置（可关闭模式）。
 */
public class JuvenileHallActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_juvenile_hall);
        init();
    }

    @Override
    public void init() {
        ((TextView) findViewById(R.id.tv_juvenile_hall_title)).setText(R.string.juvenile_hall_title);
        findViewById(R.id.tv_juvenile_hall_setting).setOnClickListener(this);
        // The fragment is looked up by its tag so that, when the activity is re-created, the
        // restored fragment is reused rather than a second one being added on top.
        if (getSupportFragmentManager().findFragmentByTag("rooms") == null) {
            RoomTagFragment rooms = RoomTagFragment.newInstance(JuvenileModeHelper.getTagId());
            // The list loads when it is shown to the user, here at once (there is no pager).
            rooms.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_juvenile_hall_content, rooms, "rooms")
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_juvenile_hall_setting) {
            // Opens the state page, from which teen mode can be closed or its password changed.
            startActivity(new Intent(this, JuvenileStateActivity.class));
        }
    }

    @Override
    public void refresh(Object... params) {
    }
}
