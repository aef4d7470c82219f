/*
 * Hosts a single HomeFollowFragment, built with true and the user id from the "id" extra, to show
 * the follow list. The fragment is saved into the instance state under "mContent" and taken back
 * on recreation, and activity results are passed on to it.
 */
package com.alsania.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mifeng.ui.R;
import com.alsania.fragment.HomeFollowFragment;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.StatusBarUtils;

/**
 * 我的关注
 */
public class MyFollowActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow);
        StatusBarUtils.initStatusBar(this,null);
        userId = getIntent().getIntExtra("id",0);
        fragmentManager = getSupportFragmentManager();
        // After recreation, the fragment kept in the saved state is reused instead of a new one
        // being built.
        if (savedInstanceState != null) {
            currentFragment = fragmentManager.getFragment(savedInstanceState, "mContent");
        }
        if (currentFragment == null) {
            currentFragment = HomeFollowFragment.newInstance(true,userId);
            ((HomeFollowFragment)currentFragment).refreshStatusBar();
        }
        fragmentManager.beginTransaction().replace(R.id.fl_fragment_container, currentFragment).commit();
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the fragment reference that onCreate reads back under the same key.
        fragmentManager.putFragment(outState, "mContent", currentFragment);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the hosted fragment.
        if (currentFragment != null)
            currentFragment.onActivityResult( requestCode, resultCode, data);
    }
    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void init() {

    }
}
