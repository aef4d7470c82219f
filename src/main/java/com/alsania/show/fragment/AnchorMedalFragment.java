/*
 * Shows the medals of a given user id in a list whose adapter receives data from the host
 * activity. The host must be a MedalMoreActivitys: it pushes medal lists in through updateMedals
 * and receives show and hide changes through manageMedal. onCreate reads the target uid and the
 * stored login info, which initViews uses to choose viewerType. updateMedals needs initViews to
 * have run first, since that is where medalAdapter is created.
 */
package com.alsania.show.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mifeng.ui.R;
import com.alsania.adapter.MedalAdapter;
import com.alsania.data.UserInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.show.bean.AnchorMedal;
import com.alsania.ui.MedalMoreActivitys;
import com.alsania.utils.AppPreferences;

import java.util.ArrayList;

/**
 * @ClassName: AnchorMedalFragment 
 * @Description: 主播勋章
 */
public class AnchorMedalFragment extends BaseFragment {
	private MedalMoreActivitys activity;
	private ListView listView;
	private MedalClickListener clickListener;
	private int viewerType;
	private MedalAdapter medalAdapter;
	private UserInfo userInfo;
	private int uid;

	/**
	 * Same as createWithUid; the uid is stored under the "fuid" key that onCreate reads.
	 */
	public static AnchorMedalFragment newInstance(int uid) {
		return createWithUid(uid);
	}
	
	public static AnchorMedalFragment createWithUid(int uid){
		AnchorMedalFragment fragment = new AnchorMedalFragment();
		Bundle args = new Bundle();
		args.putInt("fuid", uid);
		fragment.setArguments(args);
		return fragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = getArguments().getInt("fuid");
		// The host is cast to MedalMoreActivitys, so this fragment works only inside that
		// activity; clicks are forwarded to its manageMedal.
		activity = (MedalMoreActivitys) getTaskHost();
		userInfo = AppPreferences.loadLoginInfo(activity);

	}

	@Override
	public void loadData() {

	}

	@Override
	protected View createContentView() {
		return View.inflate(getTaskHost(), R.layout.medal_sensation_layout,
				null);
	}

	@Override
	protected void initViews() {
		listView = (ListView) findContentView(R.id.lv_medal_sensation);
		clickListener = new MedalClickListener();
		// viewerType 1 means the logged-in user is viewing their own medals; any other uid gets 2.
		if (userInfo.getUid() == uid)
			viewerType = 1;
		else {
			viewerType = 2;
		}
		medalAdapter = new MedalAdapter(this.getActivity(),viewerType,clickListener);
		listView.setAdapter(medalAdapter);
	}
	
	public void updateMedals(ArrayList<AnchorMedal> anchorMedals,int index) {
		medalAdapter.setData(anchorMedals,index);
	}
	

	/**
	 * Both button ids are handled the same way and expect the clicked view's tag to hold an
	 * AnchorMedal.
	 */
	private class MedalClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AnchorMedal anchorMedal;
			int medalId;
			int isShow;
			switch (v.getId()) {
			case R.id.user_card_motoring_use1:
				anchorMedal = (AnchorMedal) v.getTag();
				medalId = anchorMedal.getMedalId();
				isShow = anchorMedal.getIsShow();
				// Maps the current isShow to the value sent: 1 becomes 2, 0 becomes 1, and any
				// other value becomes 0.
				isShow = isShow==1?2:isShow==0?1:0;
				activity.manageMedal(medalId, isShow);
				break;
			case R.id.user_card_motoring_use2:
				anchorMedal = (AnchorMedal) v.getTag();
				medalId = anchorMedal.getMedalId();
				isShow = anchorMedal.getIsShow();
				isShow = isShow==1?2:isShow==0?1:0;
				activity.manageMedal(medalId, isShow);
				break;
			}
		}
	}
}
