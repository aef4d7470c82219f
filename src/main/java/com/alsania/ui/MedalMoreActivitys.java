/*
 * Shows the medals of the user from the "id" extra on two pager tabs, user medals and anchor
 * medals, under a header with a level icon, a count and a label. role is 1 when that id is the
 * logged-in user and 2 otherwise, and it goes into every MedalResponse and every fragment update.
 * After the pager first lays out, loadMedals fetches the medals, and handleMedalsResult stores the
 * counts, levels and level image urls. It then hands non-empty lists to the two page fragments and
 * fills the header with the user values. manageMedal posts a change for one medal and refreshes
 * the same lists, but leaves the header alone.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.data.MedalResponse;
import com.alsania.data.UserInfo;
import com.alsania.net.ApiConfig;
import com.alsania.show.bean.AnchorMedal;
import com.alsania.show.bean.UserMedal;
import com.alsania.show.fragment.AnchorMedalFragment;
import com.alsania.show.fragment.UserMedalFragment;
import com.alsania.utils.AppConstants2;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;

public class MedalMoreActivitys extends com.alsania.ui.BaseActivity{
	private LinearLayout userMedalLayout;
	private ViewPager viewPager;
	private MedalPagerAdapter pagerAdapter;
	private ImageLoader imageLoader ;
    private PagerSlidingTabStrip tabStrip;
    private Button backButton;
    private ArrayList<String> tabTitles = new ArrayList<String>();
    private TextView titleView;
    /**
     * Screen width in pixels, handed to the tab strip when it is bound to the pager.
     */
    private int screenWidth;
    private int indicatorColor;
    private int medalUserId;
    /**
     * 1 for your own medals, 2 for someone else's; passed to the response parser and to both
     * fragments.
     */
    private int role;
    /**
     * The max-show counts and levels keep their last value when a reply leaves their key out, and
     * start at 0.
     */
    private int userMaxShow;
    private int userLevel;
    private int anchorMaxShow;
    private int anchorLevel;
    private ArrayList<UserMedal> userMedals;
    private ArrayList<AnchorMedal> anchorMedals;
    /**
     * Stays false unless onCreate finds the id equals the logged-in user's id.
     */
    private boolean isSelf;
    private TextView levelLabel;
    private TextView medalNumView;
    private ImageView levelIcon;
    private String userLevelUrl;
    private String anchorLevelUrl;
    private UserInfo userInfo;
    /**
     * Both fragment fields are filled by MedalPagerAdapter, so they stay null until the pager
     * creates or restores its pages.
     */
    private AnchorMedalFragment anchorFragment;
    private UserMedalFragment userFragment;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medal_more_layout);

        medalUserId = getIntent().getIntExtra("id", 0);
        imageLoader = ImageLoader.getInstance(this);
        userInfo = AppPreferences.loadLoginInfo(this);
        // Example: a missing "id" extra gives 0, which means role 2 unless the logged-in id is
        // also 0.
        if(userInfo.getUserId() == medalUserId){
            role = 1;
            isSelf = true;
        }else{
            role = 2;
        }
        init();
	}
	@Override
	public void init() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.pager);
		titleView = (TextView) this.findViewById(R.id.tv_nav_title);
        backButton = (Button) this.findViewById(R.id.btn_nav_left);
        userMedalLayout = (LinearLayout) this.findViewById(R.id.ll_user_medal);
        levelLabel = (TextView) this.findViewById(R.id.tv_medal_more_level);
        levelIcon = (ImageView) this.findViewById(R.id.iv_medal_level);
        medalNumView = (TextView) this.findViewById(R.id.tv_medal_num);
        indicatorColor = AppConstants2.themeColor;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // isSelf chooses the title and whether the level header is visible; for other users the
        // header is GONE, though showUserMedals still writes into it.
        if(isSelf){
            titleView.setText(getResources().getString(R.string.anchor_medal_tip));
            userMedalLayout.setVisibility(View.VISIBLE);
        }else{
            titleView.setText(getResources().getString(R.string.user_medal_tip));
            userMedalLayout.setVisibility(View.GONE);
        }
        tabTitles.add("用户勋章");
        tabTitles.add("狐狸勋章");
		// Two titles make two pages: position 0 is the user medal page and position 1 the anchor
		// page.
		pagerAdapter = new MedalPagerAdapter(getSupportFragmentManager(),tabTitles);
		viewPager.setAdapter(pagerAdapter);
		// Attaches the strip with 1 here; onDestroy detaches it with 0.
		tabStrip.setAttached(1, this);
		tabStrip.setViewPager(viewPager, this, screenWidth);
		tabStrip.initTabs();
		tabStrip.setDividerStyle(1);
        tabStrip.setIndicatorColor(indicatorColor);
        // The strip and the pager both start on the first tab so the indicator matches the page
        // shown.
        tabStrip.setCurrentPosition(0);
        viewPager.setCurrentItem(0);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // userFragment and anchorFragment are set only when the pager adapter instantiates the pages.
        // handleMedalsResult calls into both of them, so the medals are asked for once the pager
        // has laid out its pages.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the load run on the first layout pass only;
                // otherwise every later layout would send the request again.
                viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                loadMedals();
            }
        });
	}

	@Override
	public void refresh(Object... params) {

	}

    public void loadMedals(){
        RequestParams params = new RequestParams();
        // Example: medalUserId 42 builds "v2/medalservice/medals/42", which is fetched with GET.
        String url = HttpRequest2.buildUrl(String.format("v2/medalservice/medals/%s",medalUserId+""), 1);
        // The parser gets role as well, so the reply is read for the same viewer type that the
        // fragments are given.
        MedalResponse response = new MedalResponse(role);
        new HttpRequest2(url, params, response, this).sendGet(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object object) {
                final HashMap<Object, Object> map = (HashMap<Object, Object>) object;
                handleMedalsResult(map);
            }
        });
    }
    private void handleMedalsResult(HashMap<Object, Object> map) {
        if (map != null) {
            int statusCode = (Integer) map.get(ApiConfig.statusCodeKey);
            String message = (String) map.get(ApiConfig.messageKey);
            if (statusCode == ApiConfig.reservedIntA) {
                // Each value is written only when its key is present, so a reply without, say,
                // "user_level" keeps the earlier value.
                if(map.get("user_max_show")!=null){
                    userMaxShow = (int) map.get("user_max_show");
                }
                if(map.get("user_level")!=null) {
                    userLevel = (int) map.get("user_level");
                }
                if(map.get("anchor_max_show")!=null){
                    anchorMaxShow  = (int) map.get("anchor_max_show");
                }
                if(map.get("anchor_level")!=null) {
                    anchorLevel = (int) map.get("anchor_level");
                }
                if(map.get("user_level_url") != null){
                    userLevelUrl = (String) map.get("user_level_url");
                }
                if(map.get("anchor_level_url") != null){
                    anchorLevelUrl = (String) map.get("anchor_level_url");
                }
                userMedals = (ArrayList<UserMedal>)map.get("medal_user");
                anchorMedals = (ArrayList<AnchorMedal>)map.get("medal_anchor");
                // A null or empty list is not passed on, so that page keeps what it showed before.
                if(userMedals != null && userMedals.size() > 0){
                    userFragment.updateMedals(userMedals,role);
                }
                if(anchorMedals != null && anchorMedals.size()>0){
                    anchorFragment.updateMedals(anchorMedals,role);
                }
                // After every successful load the header shows the user values, whichever tab is
                // selected.
                showUserMedals();
            } else {
                Utils.showToast(this,message);
            }
        }
    }

    /**
     * Posts medalId and action to the manage path; for medalUserId 42 this is
     * "v2/medalservice/medals/42/manage".
     */
    public void manageMedal(int medalId,int action){
        RequestParams params = new RequestParams();
        params.put("medalId",medalId);
        params.put("action",action);
        String url = HttpRequest2.buildUrl(String.format("v2/medalservice/medals/%s",medalUserId+"/manage"), 1);
        MedalResponse response = new MedalResponse(role);
        new HttpRequest2(url, params, response, this).sendPost(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object object) {
                final HashMap<Object, Object> map = (HashMap<Object, Object>) object;
                handleManageResult(map);
            }
        });
    }

    /**
     * Unlike handleMedalsResult, it does not read the level urls or redraw the header, so the
     * header keeps its last counts.
     */
    private void handleManageResult(HashMap<Object, Object> map) {
        if (map != null) {
            int statusCode = (Integer) map.get(ApiConfig.statusCodeKey);
            String message = (String) map.get(ApiConfig.messageKey);
            if (statusCode == ApiConfig.reservedIntA) {
                if(map.get("user_max_show")!=null){
                    userMaxShow = (int) map.get("user_max_show");
                }
                if(map.get("user_level")!=null) {
                    userLevel = (int) map.get("user_level");
                }
                if(map.get("anchor_max_show")!=null){
                    anchorMaxShow  = (int) map.get("anchor_max_show");
                }
                if(map.get("anchor_level")!=null) {
                    anchorLevel = (int) map.get("anchor_level");
                }
                userMedals = (ArrayList<UserMedal>)map.get("medal_user");
                anchorMedals = (ArrayList<AnchorMedal>)map.get("medal_anchor");
                if(userMedals != null && userMedals.size() > 0){
                    userFragment.updateMedals(userMedals,role);
                }

                if(anchorMedals != null && anchorMedals.size()>0){
                    anchorFragment.updateMedals(anchorMedals,role);
                }

            } else {
                Utils.showToast(this,message);
            }
        }
    }

    /**
     * showUserMedals and showAnchorMedals write into the same three header views, so the one
     * called last decides what is shown. The count becomes text by string concatenation, e.g. 5
     * becomes "5".
     */
    public void showUserMedals(){
        imageLoader.displayImage(userLevelUrl, levelIcon);
        medalNumView.setText(userMaxShow+"");
        levelLabel.setText(getResources().getString(R.string.medal_more_user_level));
    }
    public void showAnchorMedals(){
        imageLoader.displayImage(anchorLevelUrl, levelIcon);
        medalNumView.setText(anchorMaxShow+"");
        levelLabel.setText(getResources().getString(R.string.medal_more_star_level));
    }

    public class MedalPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<String> tabTitles = new ArrayList<String>();

		public MedalPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
			super(fm);
			this.tabTitles = titles;
		}

		// page title
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position);
		}

		// page count
		@Override
		public int getCount() {
			return tabTitles.size();
		}

		// keeps the page references for restored pages as well as new ones
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter gives back a fragment the FragmentManager already holds for
			// this position and calls getItem only when there is none. So the cast runs in both
			// cases, and any position other than 0 is taken as the anchor page.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if(position == 0){
				userFragment = (UserMedalFragment) fragment;
			}else{
				anchorFragment = (AnchorMedalFragment) fragment;
			}
			return fragment;
		}

		// page fragment
		@Override
		public Fragment getItem(int position) {
            // Both pages are built for medalUserId, and each new one is stored in its field as
            // soon as it is made.
            if(position == 0){
                userFragment = UserMedalFragment
                        .newInstance(medalUserId);
                return userFragment;
            }else{
                anchorFragment = AnchorMedalFragment
                        .newInstance(medalUserId);
                return anchorFragment;
            }
		}

	}

    @Override
    protected void onDestroy() {
        // Detaches the tab strip before the base class tears the activity down, matching the
        // setAttached(1, this) in init.
        tabStrip.setAttached(0, this);
        super.onDestroy();
    }

}
