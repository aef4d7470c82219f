/*
 * Hosts one profile card fragment in the content frame and chooses it by comparing the "id" extra
 * with the logged-in user's id. A match gets CardOwnFragment with the extras plus showBack true;
 * any other id gets CardOtherFragment built from the extras. A fragment restored from saved state
 * under "mContent" is kept instead of a new one, and onSaveInstanceState stores it under that key.
 * Activity results are passed on to the hosted fragment.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mifeng.ui.R;
import com.alsania.data.UserInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.fragment.CardOwnFragment;
import com.alsania.ui.activity.CardOtherFragment;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.StatusBarUtils;

public class CardActivity extends BaseActivity {
    private FragmentManager fragmentManager;
    private BaseFragment contentFragment;
    private UserInfo currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        StatusBarUtils.applyStatusBar(this, 0, null);

        fragmentManager = getSupportFragmentManager();
        currentUser = AppPreferences.loadLoginInfo(this);

        /*如果是又存在页面.直接恢复*/
        if (savedInstanceState != null) {
            // Reuses the fragment the FragmentManager saved under "mContent".
            contentFragment = (BaseFragment) fragmentManager.getFragment(savedInstanceState, "mContent");
        }

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getInt("id") == currentUser.getUserId()) {
                if (contentFragment == null) {
                    contentFragment = new CardOwnFragment();
                    Bundle bundle = getIntent().getExtras();
                    bundle.putBoolean("showBack", true);
                    contentFragment.setArguments(bundle);
                }
            } else {
                if (contentFragment == null) {
                    contentFragment = CardOtherFragment.newInstance(getIntent().getExtras());
                }
            }
        }
        // Replace keeps a single card fragment in the frame, even after the activity is recreated.
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, contentFragment)
                .commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragmentManager.putFragment(outState, "mContent", contentFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (contentFragment != null) {
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void init() {

    }

    @Override
    public void refresh(Object... obj) {

    }
}
