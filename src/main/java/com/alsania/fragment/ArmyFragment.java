/*
 * Army home screen with a title bar, a tab strip over two ranking pages (this week and last week),
 * and a drop-down function menu. requestHomeInfo fetches the user's army info from initViews and
 * from each onResume. It keeps the menu button unclickable until handleHomeInfo has run.
 * handleHomeInfo copies the data into the public fields, updates the BadgeManager counts and
 * rebuilds the menu dialog. The menu's layout and actions depend on userStatus (0 means visitor)
 * and armyRole. When opened from a ranking list the title bar is hidden and no menu is built up
 * front.
 */
package com.alsania.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mifeng.ui.R;
import com.alsania.data.ArmyHomeInfoParser;
import com.alsania.data.BadgeManager;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.show.bean.ArmyHomeInfoBean;
import com.alsania.ui.ArmyApproveAdd;
import com.alsania.ui.ArmyContributionActivity;
import com.alsania.ui.ArmyCreateActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.JoinTeamGroupActivity;
import com.alsania.ui.SearchArmyActivity;
import com.alsania.ui.TeamManagerActivity;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.view.ArmyFunctionDialog;
import com.alsania.view.RankingListSubTab;

import java.util.ArrayList;
import java.util.HashMap;

public class ArmyFragment extends BaseFragment implements OnClickListener {
	/**
	 * Stays 0 until home info arrives, so any menu built earlier uses the visitor layout.
	 */
	public int userStatus = 0;// 0为游客
	// 标题栏菜单需要的参数
	public int armyRole;// 用户权限
	public int armyGroupId;
	public String armyName;
	/**
	 * Shown in the menu's badge only when armyRole is non-zero and the count is positive.
	 */
	public int memberCount = 0;// 待审批数量
	public int lastUnreadCount = 0;

	public ImageView titleRightIcon;
	public RelativeLayout titleLayout;
	public RelativeLayout titleRightLayout;
	public ImageView titleRightTag;

	// viewpager
	private ViewPager viewPager;
	private ArmyPagerAdapter pagerAdapter;
	public RankingListSubTab rankingTab;
	private ArrayList<String> titles;
	/**
	 * Read from the arguments in initViews and passed to each ranking page.
	 */
	private boolean fromRankingList;
	private RelativeLayout tabsLayout;

	private BaseActivity activity;
	/**
	 * Built in initViews and positioned and shown only by showCoverDialog.
	 */
	private Dialog coverDialog;// 蒙层dialog

	// 菜单dialog
	private ArmyFunctionDialog functionDialog;
	private LinearLayout mainMenuLayout;
	private RelativeLayout mineLayout;
	private RelativeLayout approveLayout;
	private RelativeLayout searchLayout;
	private RelativeLayout memberLayout;
	private RelativeLayout contributionLayout;
	private RelativeLayout titleRightMenuLayout;
	private ImageView dialogTagIcon;
	private Button approveNumberButton;

	// 数据
	private ArmyHomeInfoBean homeInfo;// 战队首页数据

	/**
	 * true:从排行榜跳入
	 */
	public static ArmyFragment newInstance(boolean isFromRankingList) {
		ArmyFragment armyFragment = new ArmyFragment();
		Bundle bundle = new Bundle();
		// initViews reads this argument, so the fragment must be built here. Otherwise
		// getArguments() is null.
		bundle.putBoolean("isFromRankingList", isFromRankingList);
		armyFragment.setArguments(bundle);
		return armyFragment;
	}

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.fragment_army_main, null);
	}

	@Override
	protected void initViews() {
		findContentView(R.id.btn_nav_left).setOnClickListener(this);
		activity = (BaseActivity) getActivity();
		// The cover dialog is created once here and reused by each showCoverDialog call.
		coverDialog = new Dialog(activity, R.style.armydialog);
		coverDialog.setContentView(R.layout.dialog_army_cover);

		titleLayout = (RelativeLayout) findContentView(R.id.layout_army_title);
		titleRightLayout = (RelativeLayout) findContentView(R.id.layout_army_title_right);
		titleRightIcon = (ImageView) findContentView(R.id.imageView_army_title_right);
		titleRightTag = (ImageView) findContentView(R.id.textView_army_title_right_tag);

		titleRightLayout.setOnClickListener(this);

		// 获取Bundle
		fromRankingList = getArguments().getBoolean("isFromRankingList", false);
		tabsLayout = (RelativeLayout) findContentView(R.id.rl_tabs);
		if (!fromRankingList) {
			titleLayout.setVisibility(View.VISIBLE);
			// The tabs are pushed down by the title bar height so they sit below the visible
			// title. The existing params object is changed before the first layout.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabsLayout
					.getLayoutParams();
			int topMargin = (int) getResources().getDimension(R.dimen.titlebar_high);
			layoutParams.topMargin = topMargin;
			// A menu is built right away with the default fields, so the dialog exists before
			// server data arrives. handleHomeInfo rebuilds it later.
			showFunctionDialog();
		} else {
			titleLayout.setVisibility(View.GONE);
		}
		titles = new ArrayList<String>();
		titles.add(getString(R.string.army_army_this_week_list));
		// Two titles give two pages. getItem passes position+1, so the pages get indices 1 and 2.
		titles.add(getString(R.string.army_army_last_week_list));

		viewPager = (ViewPager) findContentView(R.id.pagers);
		pagerAdapter = new ArmyPagerAdapter(getChildFragmentManager(), titles);
		viewPager.setAdapter(pagerAdapter);
		rankingTab = (RankingListSubTab) findContentView(R.id.tab);
		rankingTab.setUpPager(viewPager);

		// 请求服务器刷新主页数据
		requestHomeInfo();
	}

	private void requestHomeInfo() {
		RequestParams params = new RequestParams();
		// The logged-in user's ID is appended to the built URL as the uid parameter.
		String url = HttpRequest2.buildUrl("armyservice11/armygroupmemberinfo/baseinfo", 1) + "&uid="
				+ AppPreferences.loadLoginInfo(getActivity()).getUserId();

		ArmyHomeInfoParser parser = new ArmyHomeInfoParser();
		HttpRequest2 request = new HttpRequest2(url, params, parser, getTaskHost());
		request.execute(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest2 request, Object result) {
				HashMap<Object, Object> mapResult = (HashMap<Object, Object>) result;
				handleHomeInfo(mapResult);
			}
		});
		// The menu button stays disabled until handleHomeInfo runs. Both of its branches re-enable
		// it.
		titleRightLayout.setClickable(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests again on each resume so the role, counts and menu reflect what changed while
		// another screen was in front.
		requestHomeInfo();
	}

	private void handleHomeInfo(HashMap<Object, Object> mapResult) {
		int statusCode = (Integer) mapResult.get(ApiConfig.statusCodeKey);
		String message = (String) mapResult.get(ApiConfig.messageKey);
		if (statusCode == 0) {
			homeInfo = (ArmyHomeInfoBean) mapResult.get("armyhomeinfo");
			// When the info object is missing, the fields keep their earlier values but the rest
			// of the success path still runs.
			if (homeInfo != null) {
				armyGroupId = homeInfo.getArmyGroupId();
				armyRole = homeInfo.getArmyRole();
				userStatus = homeInfo.getUserStatus();
				armyName = homeInfo.getArmyName();
				memberCount = homeInfo.getMemberCount();
			}

			titleRightIcon.setImageResource(R.drawable.icon_army_title_open);

			// Members with role 0 never carry an approve badge, whatever memberCount says.
			if (armyRole == 0) {
				BadgeManager.getInstance().setArmyApproveCount(0);
			} else {
				BadgeManager.getInstance().setArmyApproveCount(memberCount);
			}

			if (BadgeManager.getInstance().getArmyBadgeCount() > 0) {
				titleRightTag.setVisibility(View.VISIBLE);
			} else {
				titleRightTag.setVisibility(View.GONE);
			}

			// Writes the current lastUnreadCount, which this class never changes from 0.
			BadgeManager.getInstance().setArmyUnreadCount(lastUnreadCount);

			// The menu is rebuilt so its layout matches the userStatus just received.
			showFunctionDialog();
		} else {
			Utils.showMessage(activity, message);
		}
		titleRightLayout.setClickable(true);
	}

	/**
	 * 创建战队功能菜单dialog
	 */
	public void showFunctionDialog() {
		// Creates a new dialog each call and rebinds every menu view field to it.
		functionDialog = new ArmyFunctionDialog(activity, this, R.style.armydialog);
		functionDialog.setCanceledOnTouchOutside(true);

		/* 判断游客还是战员 */
		if (userStatus == 0) {
			functionDialog.setContentView(R.layout.dialog_army_function_visitor);
		} else {
			functionDialog.setContentView(R.layout.dialog_army_function);
			dialogTagIcon = (ImageView) functionDialog
					.findViewById(R.id.textView_army_title_right_tag_dialog);
			approveNumberButton = (Button) functionDialog
					.findViewById(R.id.button_dialog_army_frunction_approve_number);
			// Example: role 1 with 3 pending members shows the tag and a button reading "3". Role
			// 0, or a count of 0, hides both.
			if (armyRole != 0 && memberCount > 0) {
				dialogTagIcon.setVisibility(View.VISIBLE);
				approveNumberButton.setVisibility(View.VISIBLE);
				approveNumberButton.setText("" + memberCount);
			} else {
				dialogTagIcon.setVisibility(View.INVISIBLE);
				approveNumberButton.setVisibility(View.GONE);
			}
		}
		searchLayout = (RelativeLayout) functionDialog
				.findViewById(R.id.layout_dialog_army_function_search);
		mainMenuLayout = (LinearLayout) functionDialog
				.findViewById(R.id.layout_dialog_army_function_main);
		memberLayout = (RelativeLayout) functionDialog
				.findViewById(R.id.layout_dialog_army_function_member);
		contributionLayout = (RelativeLayout) functionDialog
				.findViewById(R.id.layout_dialog_army_function_contribution);
		titleRightMenuLayout = (RelativeLayout) functionDialog
				.findViewById(R.id.layout_dialog_army_title_right);

		approveLayout = (RelativeLayout) functionDialog
				.findViewById(R.id.layout_dialog_army_function_approve);

		mineLayout = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_mine);

		mainMenuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				functionDialog.dismiss();
			}
		});

		titleRightMenuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				functionDialog.dismiss();
			}
		});

		// A visitor goes to army creation. A member opens their team page with the army ID and
		// name.
		mineLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userStatus == 0) {
					Intent intent = new Intent(activity, ArmyCreateActivity.class);
					activity.startActivity(intent);
					functionDialog.dismiss();
				} else {
					Intent intent = new Intent(activity, TeamPersonActivity.class);
					intent.putExtra("jid", armyGroupId);
					intent.putExtra("name", armyName);
					activity.startActivity(intent);
				}
				functionDialog.dismiss();
			}
		});

		// Visitors only close the menu. Members open the approval screen, which also clears the
		// approve badge count.
		approveLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userStatus != 0) {
					Intent intent = new Intent(activity, ArmyApproveAdd.class);
					intent.putExtra("jid", armyGroupId);
					activity.startActivity(intent);
					BadgeManager.getInstance().setArmyApproveCount(0);
				}
				functionDialog.dismiss();
			}
		});

		// A visitor is sent to join a team. A member opens team management for their army.
		memberLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userStatus == 0) {
					Intent intent = new Intent(activity, JoinTeamGroupActivity.class);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity, TeamManagerActivity.class);
					intent.putExtra("jid", armyGroupId);
					activity.startActivity(intent);
				}
				functionDialog.dismiss();
			}
		});

		searchLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SearchArmyActivity.class);
				activity.startActivity(intent);
				functionDialog.dismiss();
			}
		});

		contributionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userStatus != 0) {
					Intent intent = new Intent(activity, ArmyContributionActivity.class);
					intent.putExtra("jid", armyGroupId);
					intent.putExtra("jname", armyName);
					activity.startActivity(intent);
				}
				functionDialog.dismiss();
			}
		});

		// Applies only to members. Role values other than 0, 1 and 2 keep the visibility the
		// layout defines.
		if (userStatus != 0) {
			switch (armyRole) {
				case 0:
					approveLayout.setVisibility(View.GONE);
					break;
				case 1:
				case 2:
					approveLayout.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}

		// The dialog sits just below the title bar and fills the rest of the screen. Example:
		// screen height 1920, status bar 75 and title bar 144 give y = 219 and height 1920-144-75
		// = 1701.
		int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		Rect frame = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		Window functionDialogWindow = functionDialog.getWindow();
		functionDialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
		LayoutParams functionDialogParams = functionDialogWindow.getAttributes();
		functionDialogWindow.setGravity(Gravity.TOP);
		functionDialogParams.x = 0;
		int height = (int) getResources().getDimension(R.dimen.titlebar_high);
		functionDialogParams.y = height + statusBarHeight;
		functionDialogParams.width = LayoutParams.MATCH_PARENT;
		functionDialogParams.height = screenHeight - height - statusBarHeight;
		functionDialogWindow.setAttributes(functionDialogParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_nav_left:
				activity.finish();
				break;
			case R.id.layout_army_title_right:
				// The menu opens only after a successful reply has supplied homeInfo. Before that
				// a no-data message is shown.
				if (homeInfo != null) {
					if (userStatus == 0) {
						titleRightIcon.setImageResource(R.drawable.icon_army_title_close);
					} else {
						titleRightIcon.setImageResource(R.drawable.icon_army_title_close);
					}
					functionDialog.show();
				} else {
					Utils.showMessage(getActivity(), getResources().getString(R.string.army_dialog_nodata));
				}
				break;
			default:
				break;
		}
	}

	public void refreshTitleIcon() {
		// Restores the open icon once a menu exists. onClick sets the close icon when it opens the
		// menu.
		if (functionDialog != null) {
			if (userStatus == 0) {
				titleRightIcon.setImageResource(R.drawable.icon_army_title_open);
			} else {
				titleRightIcon.setImageResource(R.drawable.icon_army_title_open);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The menu is closed when the fragment pauses so it does not remain over the next screen.
		if (functionDialog != null) {
			functionDialog.dismiss();
		}
	}

	/**
	 * 显示蒙层dialog
	 */
	public void showCoverDialog() {
		// Uses the same below-the-title-bar geometry as the function menu, but with its own window
		// animation.
		int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		Rect frame = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		Window coverDialogWindow = coverDialog.getWindow();
		coverDialogWindow.setWindowAnimations(R.style.dialogWindowAnimCover);
		LayoutParams coverDialogParams = coverDialogWindow.getAttributes();
		coverDialogWindow.setGravity(Gravity.TOP);
		coverDialogParams.x = 0;
		int height = (int) getResources().getDimension(R.dimen.titlebar_high);
		coverDialogParams.y = height + statusBarHeight;
		coverDialogParams.width = LayoutParams.MATCH_PARENT;
		coverDialogParams.height = screenHeight - height - statusBarHeight;
		coverDialogWindow.setAttributes(coverDialogParams);
		coverDialog.show();
	}

	public void dismissCoverDialog() {
		if (coverDialog != null) {
			coverDialog.dismiss();
		}
	}

	public class ArmyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<String> titles;

		public ArmyPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
			super(fm);
			this.titles = titles;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Pages get 1-based indices, along with whether this screen came from a ranking list.
			return ArmyPagerFragment.newInstance(position + 1, fromRankingList);
		}
	}

	@Override
	public void loadData() {
	}

}
