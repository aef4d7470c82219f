/*
 * Store screen that loads the user's balance and store lists with task 200025, then builds a
 * ViewPager of vehicle, VIP and guard pages under a sliding tab strip. The request goes out from
 * initViews, and the answer reaches handleResponse through the handler. handleResponse fills the
 * lists, creates the page fragments, attaches the adapter and jumps to the tab given to
 * newInstance. Tab titles are fixed in onCreate, and the adapter reads page fragments from a
 * separate list by position, so the two orders must line up.
 */
package com.alsania.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mifeng.ui.R;
import com.alsania.data.BadgeManager;
import com.alsania.data.PropItem;
import com.alsania.data.UserInfo;
import com.alsania.data.VipInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.StorePropBean;
import com.alsania.show.bean.StoreVehicleBean;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.fragments.StoreFragment;
import com.alsania.ui.fragments.VehicleFragment;
import com.alsania.ui.fragments.VipFragment;
import com.alsania.ui.fragments.WardFragment;
import com.alsania.utils.AppConstants;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.view.PagerSlidingAnchorRankStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreShowFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	private BaseActivity activity;
	private Context context;
	private Button navLeftButton;
	public TextView moneyView;
	private PagerSlidingAnchorRankStrip tabStrip;
	private ViewPager viewPager;
	private StorePagerAdapter pagerAdapter;
	private ArrayList<String> titles = new ArrayList<>();
	private int indicatorColor = Color.RED;
	private UserInfo userManager;
	private ArrayList<Fragment> fragments=new ArrayList<>();
	private Drawable background = null;
	private List<PropItem> props = new ArrayList<>();
	private List<StoreVehicleBean> vehicles = new ArrayList<>();
	private List<StorePropBean> wards = new ArrayList<>();
	private List<VipInfo> vips = new ArrayList<>();
	private TextView notificationNumView;
	/**
	 * Tab index to open once the pages exist; it is 0 when the argument is missing.
	 */
	private int currentItem;
	public static StoreShowFragment newInstance(int currentItem){
		StoreShowFragment fragment = new StoreShowFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("currentItem", currentItem);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Forwards each task result to handleResponse with the action code first and the response map
	 * second.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			switch (msg.what) {
			default:
				handleResponse(msg.what, msg.obj, msg.arg1);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		currentItem = getArguments().getInt("currentItem",0);
		activity = (BaseActivity) getActivity();
		context = activity.getApplicationContext();
		// Title order is cars, VIP, guard; the adapter takes its page count from this list and
		// each title by index.
		titles.add(getResources().getString(R.string.store_tab_cars));
		titles.add(getResources().getString(R.string.store_tab_vip));
		titles.add(getResources().getString(R.string.store_tab_guard));
		// The login info supplies the uid sent with the store request.
		userManager = AppPreferences.loadLoginInfo(context);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		viewPager.removeAllViews();
		super.onDestroy();
	}

	@Override
	protected View createContentView() {
		return LayoutInflater.from(context).inflate(R.layout.store_content, null);
	}

	@Override
	protected void initViews() {
		notificationNumView = (TextView) findContentView(R.id.tv_notification_num);
		navLeftButton = (Button) findContentView(R.id.btn_nav_left);
		moneyView = (TextView) findContentView(R.id.textView_store_my_money);
		TextView titleView = (TextView) findContentView(R.id.tv_nav_title);
		titleView.setText(getResources().getString(R.string.store_title_right));
		navLeftButton.setOnClickListener(clickListener);

		tabStrip = (PagerSlidingAnchorRankStrip) findContentView(R.id.tab);
		viewPager = (ViewPager) findContentView(R.id.viewpager);
		
		indicatorColor = AppConstants.themeColor;
		tabStrip.setTextColor(getResources().getColor(R.color.ccapl_gray_font));

		// Requested once from initViews; the pages are built only when the answer arrives.
		requestStoreData();
	}
	
	private void requestStoreData(){
		HashMap<Object, Object> args = new HashMap<Object, Object>();
		args.put("uid", userManager.getUid());
		TaskRequest taskRequest = new TaskRequest(200025, args);
		activity.addTask(taskRequest, context, handler);
	}
	/**
	 * Lets the host switch tabs; viewPager is assigned in initViews, so this works only after
	 * that.
	 */
	public void setCurrentTab(int id){
		viewPager.setCurrentItem(id);
	}
	public void handleResponse(Object... msg) {

		int action = (Integer) msg[0];
		@SuppressWarnings("unchecked")
		HashMap<String, Object> response = (HashMap<String, Object>) msg[1];

		// an answer that comes after the screen closed finds no pages to build
		if (response != null && isAdded()) {
			Integer statusCode = (Integer) response.get(ApiConfig.statusCodeKey);
			String message = (String) response.get(ApiConfig.messageKey);

			switch (action) {
			case 200025:
				// On failure the message is shown, but the pages below are still built over
				// whatever lists the fields hold.
				if (statusCode == 0) {
					int money = (Integer) response.get("money");
					moneyView.setText(""+money);
					props = (List<PropItem>) response.get("props");
					vehicles = (List<StoreVehicleBean>) response.get("vehiclePropsBean");
					vips = ((List<VipInfo>) response.get("vips"));
					wards = (List<StorePropBean>) response.get("wardPropsBean");
				} else {
					Utils.showMessage(context, message);
				}

				// Each page gets its list and this fragment. The add order, cars then VIP then
				// ward, matches the titles, and getItem reads this list by index, so page 0 is
				// cars, 1 is VIP and 2 is guard.
				Fragment carsFragment = new VehicleFragment(vehicles, this);
				Fragment vipFragment = new VipFragment(vips, this);
				Fragment storeFragment = new StoreFragment(props, this);
				Fragment wardFragment = new WardFragment(wards, this);
				fragments.add(carsFragment);
				fragments.add(vipFragment);
				fragments.add(wardFragment);
				
				if (titles.size() > 0) {
					pagerAdapter = new StorePagerAdapter(getChildFragmentManager(), titles);
					viewPager.setAdapter(pagerAdapter);
					// Converts 4 dp to pixels for the current screen, for example 8 px at a
					// density of 2.0.
					int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
					getResources().getDisplayMetrics());
					viewPager.setPageMargin(pageMargin);
					tabStrip.setViewPager(viewPager);
					applyIndicatorColor(indicatorColor);
					// The strip is first set to tab 0, then the pager moves to the requested tab.
					tabStrip.setCurrentPosition(0);
					viewPager.setCurrentItem(currentItem);
				}
				break;
			default:
				break;
			}
		}
	}
	
	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only the back button is handled; it closes the host activity.
			if (view.getId() == R.id.btn_nav_left) {
				activity.finish();
			}
		}
	};
	

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void loadData() {
		// The badge is hidden without a notification count and shows the count otherwise.
		String num = BadgeManager.getInstance().getNotificationNum();
		if (num == null) {
			notificationNumView.setVisibility(View.GONE);
		} else {
			notificationNumView.setText(num);
			notificationNumView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Routes drawable scheduling through the handler: scheduleDrawable posts the runnable at the
	 * given uptime, unscheduleDrawable removes it, and invalidation does nothing.
	 */
	private Drawable.Callback drawableCallback = new Drawable.Callback() {
		@Override
		@SuppressLint("NewApi")
		public void invalidateDrawable(Drawable who) {
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};

	/**
	 * Always sets the strip's indicator color and records it in indicatorColor. From HONEYCOMB on
	 * it also stacks the solid color under the actionbar_bottom drawable. The first call stores
	 * that stack as background; later calls start a 200 ms crossfade from the previous background
	 * to the new stack, then store the new one.
	 */
	@SuppressLint("NewApi")
	private void applyIndicatorColor(int color) {
		tabStrip.setIndicatorColor(color);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ColorDrawable colorDrawable = new ColorDrawable(color);
			Drawable colorDrawable1 = getResources().getDrawable(R.drawable.actionbar_bottom);
			LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{colorDrawable, colorDrawable1});
			if (background == null) {
				// Below JELLY_BEAN_MR1 the drawable gets the handler-backed callback, so its
				// scheduled frames are posted on the handler.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					layerDrawable.setCallback(drawableCallback);
				}
				background = layerDrawable;
			} else {
				TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{background, layerDrawable});
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					transitionDrawable.setCallback(drawableCallback);
				}
				transitionDrawable.startTransition(200);
				background = layerDrawable;
			}
		}
		this.indicatorColor = color;
	}

	/**
	 * Page count and titles come from the title list passed in, while the pages come from the
	 * outer fragment's list.
	 */
	public class StorePagerAdapter extends FragmentPagerAdapter {
		private ArrayList<String> titles = new ArrayList<>();

		public StorePagerAdapter(FragmentManager fm,ArrayList<String> titles) {
			super(fm);
			// Keeps a reference to the caller's title list rather than a copy.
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
			// The position indexes the outer fragments list directly, so that list needs at least
			// as many entries as there are titles.
			return fragments.get(position);
		}
	}
	
}
