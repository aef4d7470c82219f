/*
 * Hosts one content fragment in message_frame: a ChatMenuFragment built with true, or the fragment
 * restored under "mContent". It saves that fragment back on onSaveInstanceState and forwards
 * activity results to it.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mifeng.ui.R;
import com.alsania.fragment.BaseFragment;
import com.alsania.ui.notificationbox.ChatMenuFragment;
import com.alsania.utils.StatusBarUtils;

public class MessageActivity extends com.alsania.ui.BaseActivity {

    private FragmentManager fragmentManager;
    private BaseFragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

	    StatusBarUtils.applyStatusBar(this, 0, null);

        fragmentManager = getSupportFragmentManager();
        // Only a recreated activity has saved state; getFragment looks up the instance stored
        // under "mContent".
        if (savedInstanceState != null) {
            contentFragment = (BaseFragment)fragmentManager.getFragment(savedInstanceState, "mContent");
        }
        if (contentFragment == null) {
        	contentFragment = ChatMenuFragment.newInstance(true);
        }
        // The fragment is placed with replace both when it is new and when it was restored, so
        // message_frame ends up holding exactly this one.
        fragmentManager.beginTransaction()
                .replace(R.id.message_frame, contentFragment)
                .commit();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment needs the fragment to be attached to this manager, which the replace in
        // onCreate takes care of.
        fragmentManager.putFragment(outState, "mContent", contentFragment);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on by hand, so the hosted fragment sees the results of activities
        // started from here.
        if (contentFragment != null)
            contentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void init() {
    }

    @Override
    public void refresh(Object... params) {

    }

}
