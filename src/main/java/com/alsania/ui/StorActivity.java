/*
 * Hosts a single StoreShowFragment in the content_frame layout, creating it with argument 1 when
 * the "enter_vip" extra is true and 0 otherwise. The same fragment is kept across recreation by
 * saving it under "mContent", and activity results are forwarded to it.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mifeng.ui.R;
import com.alsania.fragment.StoreShowFragment;

public class StorActivity extends BaseActivity {

	private StoreShowFragment storeFragment;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		fragmentManager = getSupportFragmentManager();
		Intent intent = getIntent();
		// After recreation the manager hands back the saved instance, so a new fragment is built
		// only on first launch or when that lookup returns null.
		if (savedInstanceState != null) {
			// Restore last state.
			storeFragment = (StoreShowFragment) fragmentManager.getFragment(
					savedInstanceState, "mContent");
		}
		if (storeFragment == null) {

			if (intent.getBooleanExtra("enter_vip", false)) {
				storeFragment = StoreShowFragment.newInstance(1);

			} else {
				storeFragment = StoreShowFragment.newInstance(0);

			}
		}
        // The replace runs on every create, reattaching a restored fragment under the tag "store".
        fragmentManager.beginTransaction().replace(R.id.content_frame,
                storeFragment, "store").commit();
	}

	@Override
	public void init() {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment requires the fragment to belong to this manager, which the replace committed
		// in onCreate provides.
		fragmentManager.putFragment(outState, "mContent",
				storeFragment);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (storeFragment!=null) {
			// Results are forwarded explicitly, so the fragment also sees results for requests
			// this activity started.
			storeFragment.onActivityResult(requestCode, resultCode, data);
		}

	}
	@Override
	public void refresh(Object... params) {
		
	}

}
