/*
 * Hosts a StoreShowFragment opened on tab 1 and hands every activity result on to it.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;

import com.mifeng.ui.R;
import com.alsania.fragment.StoreShowFragment;

/**
 * 开通会员：打开商城的会员页，在那里用余额购买或续费会员（200043）。
 */
public class VIPActivity extends BaseActivity {
    /**
     * Tab index given to StoreShowFragment.newInstance.
     */
    private static final int VIP_TAB = 1;

    private StoreShowFragment storeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        init();
    }

    @Override
    public void init() {
        // Looks the fragment up by tag first, so that after the activity is recreated the restored
        // fragment is reused and no second one is added.
        storeFragment = (StoreShowFragment) getSupportFragmentManager().findFragmentByTag("vip");
        if (storeFragment == null) {
            storeFragment = StoreShowFragment.newInstance(VIP_TAB);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_vip_content, storeFragment, "vip").commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // storeFragment is set in init() during onCreate, so it exists by the time any result is
        // delivered.
        storeFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refresh(Object... params) {
    }
}
