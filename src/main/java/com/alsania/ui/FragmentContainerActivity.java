/*
 * Shows one fragment chosen by the "className" extra and created with the intent's extras as its
 * arguments. After recreation, the fragment saved under "mContent" in onSaveInstanceState is
 * reused instead of building a new one. Activity results are also passed on to it.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mifeng.ui.R;

public class FragmentContainerActivity extends BaseActivity {

    private Fragment content;
    private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            content = fragmentManager.getFragment(savedInstanceState, "mContent");
        }
        if(content == null) {
            String className = getIntent().getStringExtra("className");
            content = Fragment.instantiate(getApplicationContext(), className, getIntent().getExtras());
        }
        // Uses replace rather than add, so the frame holds only this fragment even when one was
        // restored into it.
        fragmentManager.beginTransaction().replace(R.id.content_frame, content).commit();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a reference under the same "mContent" key that onCreate reads back.
        fragmentManager.putFragment(outState, "mContent", content);
    }

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to the hosted fragment as well.
        if (content != null) {
            content.onActivityResult(requestCode, resultCode, data);
        }
	}
}
