/*
 * Hosts one ranking fragment in this screen's frame.
 */
package com.alsania.ui;

import android.os.Bundle;

import com.mifeng.ui.R;
import com.alsania.fragment.RankingListFragment;

/**
 * 排行榜页面：首页标签之外打开的榜单，带返回按钮。
 */
public class RankingListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list);
        init();
    }

    @Override
    public void init() {
        // The tag check stops a second fragment from being added when the activity is recreated
        // and the fragment manager has already restored the first one.
        if (getSupportFragmentManager().findFragmentByTag("ranking") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_ranking_list_content, new RankingListFragment(), "ranking")
                    .commit();
        }
    }

    @Override
    public void refresh(Object... params) {
    }
}
