/*
 * Lists a user's medals and forwards taps on medal buttons to the host MedalMoreActivitys.
 * onCreate reads the target user id and the logged-in user, and initViews compares them to pick
 * the adapter mode. The host later supplies medal data through updateMedals. Each tap is turned
 * into a code from the medal's show flag and passed to manageMedal.
 */
package com.alsania.show.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mifeng.ui.R;
import com.alsania.adapter.MedalListAdapter;
import com.alsania.data.UserInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.show.bean.MedalListBean;
import com.alsania.show.bean.UserMedal;
import com.alsania.ui.MedalMoreActivitys;
import com.alsania.utils.AppPreferences;

import java.util.ArrayList;

public class UserMedalFragment extends BaseFragment {
	private ListView listView;
	private MedalListAdapter medalAdapter;
	private MedalClickListener clickListener;

	private int userId;
	private UserInfo userInfo;// 登录成功后的个人信息

	private MedalMoreActivitys activity;

	private int mode = 1;// 查看模式
	/** 1：	from_uid==to_uid								*/
	/** 2：	from_uid!=to_uid								*/

	private ArrayList<MedalListBean> medals = new ArrayList<MedalListBean>();

	public static UserMedalFragment newInstance(int fuid) {
		return newInstanceByUid(fuid);
	}
	public static UserMedalFragment newInstanceByUid(int fuid) {
		UserMedalFragment fragment = new UserMedalFragment();
		Bundle args = new Bundle();
		args.putInt("fuid", fuid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getArguments().getInt("fuid");
		// The host must be a MedalMoreActivitys. userInfo is read here and dereferenced in
		// initViews, so it has to be non-null by then.
		activity = (MedalMoreActivitys) getTaskHost();
		userInfo = AppPreferences.loadLoginInfo(activity);
	}

	@Override
	public void loadData() {
	}

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.medal_user_layout, null);
	}

	@Override
	protected void initViews() {
		listView = (ListView) findContentView(R.id.lv_medal_user);
		clickListener = new MedalClickListener();

		// Compares the logged-in user's id with the fuid argument to choose the mode.
		if (userInfo.getUserId() == userId) {
			mode = 1;
		} else {
			mode = 2;
		}
		medalAdapter = new MedalListAdapter(getActivity(), mode, clickListener);
		listView.setAdapter(medalAdapter);
	}

	/**
	 * Valid only after initViews, because the adapter is created there.
	 */
	public void updateMedals(ArrayList<UserMedal> medals, int fuid) {
		medalAdapter.setMedals(medals, fuid);
	}

	/**
	 * Both medal buttons handle taps the same way: show flag 1 gives code 2, 0 gives code 1, and
	 * anything else gives 0. For example, a medal with isShow 1 calls manageMedal(id, 2).
	 */
	private class MedalClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int code;
			int id = view.getId();
			switch (id) {
				case R.id.user_card_motoring_use1:
					// The tapped view's tag must hold the UserMedal it belongs to, or the cast
					// fails.
					UserMedal userMedal=(UserMedal)view.getTag();
					int medalId=userMedal.getMedalId();
					int isShowInfoPage=userMedal.getIsShow();
					if(isShowInfoPage==1){
						code = 2;
					}
					else if(isShowInfoPage==0){
						code = 1;
					}
				else{
						code=0;
					}
						activity.manageMedal(medalId,code);
					break;
				case R.id.user_card_motoring_use2:
					UserMedal userMedal2 =(UserMedal)view.getTag();
					int medalId2=userMedal2.getMedalId();
					int isShowInfoPage2=userMedal2.getIsShow();
					if(isShowInfoPage2==1){
						code = 2;
					}
					else if(isShowInfoPage2==0){
						code = 1;
					}
					else{
						code=0;
					}
					activity.manageMedal(medalId2,code);

					break;
			}

		}

	}

}
