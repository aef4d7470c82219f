/*
 * Hosts a single RechargeFragment in the content_frame container and keeps the same instance
 * across recreation. It saves the fragment into the state bundle under "mContent" and reads it
 * back in onCreate. A new fragment gets a "hide_titlebar" argument of false. Activity results are
 * passed on to the fragment, and finish always reports RESULT_OK with the launching intent.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mifeng.ui.R;
import com.alsania.fragment.RechargeFragment;

public class ProductsActivity extends BaseActivity {
    
    private FragmentManager fragmentManager;
    private RechargeFragment rechargeFragment;
    private int roomId;
    
    @Override
    public void init() {
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        roomId = getIntent().getIntExtra("roomid", 0);
        fragmentManager = getSupportFragmentManager();
        // On a fresh start there is no saved bundle, so the field stays null and a new fragment is
        // built below.
        if (savedInstanceState != null) {
            rechargeFragment = (RechargeFragment) fragmentManager.getFragment(savedInstanceState, "mContent");
        }
        if (rechargeFragment == null) {
            rechargeFragment = new RechargeFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("hide_titlebar", false);
            rechargeFragment.setArguments(bundle);
        }
        // Runs on every creation; replace leaves only this fragment, tagged "gold", in the
        // container.
        fragmentManager.beginTransaction().replace(R.id.content_frame, rechargeFragment, "gold").commit();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with getFragment in onCreate, so the key must stay "mContent" in both places.
        fragmentManager.putFragment(outState, "mContent", rechargeFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (rechargeFragment != null) {
            // Forwarded by hand so the fragment receives results for activities started from this
            // screen.
            rechargeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void finish() {
        // Every exit through finish, including the default back-button path, returns RESULT_OK and
        // the original intent with its extras to the caller.
        setResult(RESULT_OK, getIntent());
        super.finish();
    }
    
    @Override
    public void refresh(Object... params) {

    }

}
