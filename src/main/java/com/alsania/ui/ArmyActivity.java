/*
 * Hosts a single ArmyFragment in the activity's container and keeps that instance across
 * recreation. onCreate reuses the fragment saved under "mContent" when there is one, and
 * onSaveInstanceState stores it back. onActivityResult passes results on to the fragment, and init
 * colors the status bar.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mifeng.ui.R;
import com.alsania.fragment.ArmyFragment;
import com.alsania.utils.StatusBarUtils;

public class ArmyActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private Fragment content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_army_alyout);
        StatusBarUtils.initStatusBar(this, null);
        fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager returns the instance stored in onSaveInstanceState,
        // so a new ArmyFragment is built only when nothing was stored.
        if (savedInstanceState != null) {
            content = fragmentManager.getFragment(savedInstanceState,"mContent");
        }
        if (content == null)
            content = ArmyFragment.newInstance(false);
        fragmentManager.beginTransaction().replace(R.id.fl_fragment_container, content).commit();
        init();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragmentManager.putFragment(outState, "mContent", content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result the activity receives is also handed to the hosted fragment.
        if (content != null)
            content.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void init() {
        StatusBarUtils.setStatusBarColor(this, findViewById(R.id.status_bar), R.color.ranking_list_tab_refresh_color, true);
    }

    @Override
    public void refresh(Object... params) {

    }
}
