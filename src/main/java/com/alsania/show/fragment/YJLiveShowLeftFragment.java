/*
 * Left-hand panel of the live show. Its only job here is an exit button that asks the host
 * AudioShowActivity to exit or close.
 */
package com.alsania.show.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mifeng.ui.R;
import com.alsania.fragment.BaseFragment;
import com.alsania.ui.show.AudioShowActivity;

public class YJLiveShowLeftFragment extends BaseFragment {
	private AudioShowActivity activity;
	private ImageView exitButton;

	@Override
	public void loadData() {

	}

	@Override
	protected View createContentView() {
		return View.inflate(activity,R.layout.show_left_fragment_layout, null);
	}

	@Override
	protected void initViews() {
		exitButton=(ImageView)findContentView(R.id.btn_live_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.exitOrClose();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the views are created, because createContentView inflates with it and the
		// exit button calls into it.
		activity = (AudioShowActivity)getTaskHost();
	}

}
