/*
 * Shows the contribution rank of one user under a title bar with a back button. onCreate reads the
 * "id" and "hiddenRank" extras, which must be present, and init hands them to
 * ContributionRankFragments.newInstance, then places that fragment in the rank container under a
 * fixed tag.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.mifeng.ui.R;
import com.alsania.fragment.BaseFragment;
import com.alsania.fragment.ContributionRankFragments;

public class ContributionActivity extends BaseActivity {
	private TextView titleView;
	private RelativeLayout titleLayout;
	private Button backButton;
	/**
	 * Public handle on the hosted rank fragment.
	 */
	public BaseFragment rankFragment;
	private int userId;
	private Bundle arguments;
	private FragmentManager fragmentManager;
	private String hiddenRank;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contributionactivity);
		arguments = getIntent().getExtras();
		userId = arguments.getInt("id");
		hiddenRank=arguments.getString("hiddenRank");
		init();
	}

	@Override
	public void init() {
		fragmentManager = getSupportFragmentManager();
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        backButton = (Button) findViewById(R.id.btn_nav_left);
        titleView.setText(getResources().getString(R.string.contribution_rank_text));
        titleLayout = (RelativeLayout) findViewById(R.id.btn_title_relative);
        String rankTag="ContributionListActivity";
        BaseFragment tempRankFragment = (BaseFragment) fragmentManager.findFragmentByTag(rankTag);

    	BaseFragment ContributionRankFragment = ContributionRankFragments.newInstance(userId,hiddenRank);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        if(fragmentManager!=null&&ContributionRankFragment!=null){
        	rankFragment=ContributionRankFragment;
        	// A fragment that is already added skips the transaction.
        	if(ContributionRankFragment.isAdded()){
        		return;
        	}
        	// commitAllowingStateLoss lets the replace go through even after the state has been
        	// saved.
        	fragmentManager.beginTransaction().replace(R.id.anchor_rank_container, ContributionRankFragment, rankTag).commitAllowingStateLoss();
        }
		findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void refresh(Object... obj) {

	}
}
