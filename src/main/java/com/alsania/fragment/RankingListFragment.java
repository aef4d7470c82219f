/*
 * Top-level ranking screen that fetches the ranking board groups once the views exist, then builds
 * a pager with one page per group and binds it to a tab bar. getItem chooses each group's page
 * type and hands down the group's id and sub-boards. The back button is shown only outside
 * HomeActivity, where it closes the activity. The status bar is tinted with the ranking tab color.
 */
package com.alsania.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mifeng.ui.R;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.data.BoardCategoriesRequest;
import com.alsania.data.ChannelGroup;
import com.alsania.data.ChannelItem;
import com.alsania.net.ApiConfig;
import com.alsania.ui.HomeActivity;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.ImmersiveStatusBar;
import com.alsania.view.RankingListTab;

import java.util.ArrayList;
import java.util.HashMap;

public class RankingListFragment extends BaseFragment {

    private RankingListTab tabs;
    private ViewPager pager;
    private RankingPagerAdapter pagerAdapter;
    private ArrayList<ChannelGroup> boards;
    /**
     * Guards requestBoards so only one board request is in flight; cleared when the reply arrives.
     */
    private boolean loading;
    private ImmersiveStatusBar statusBar;

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), R.layout.layout_ranking_list_fragment, null);
    }

    @Override
    protected void initViews() {
        tabs = (RankingListTab) findContentView(R.id.tabs);
        pager = (ViewPager) findContentView(R.id.pager);
        // The request starts before the status bar and back button are set up; its reply builds
        // the pager later through onBoardsLoaded.
        requestBoards();
        statusBar = (ImmersiveStatusBar) findContentView(R.id.status_bar);
        View btnBack = findContentView(R.id.btn_nav_left);
        if (getActivity() instanceof HomeActivity) {
            btnBack.setVisibility(View.GONE);
        } else {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        applyStatusBarColor();
    }

    public void applyStatusBarColor() {
        // Does nothing until initViews has found the status bar view.
        if (statusBar != null) StatusBarUtils.setStatusBarColor(getActivity(), statusBar, R.color.ranking_list_tab_refresh_color, true);
    }

    @Override
    public void loadData() {

    }

    /**
     * Needs boards from a successful reply; tabs and pager get the same list so tab i matches page
     * i.
     */
    public void setupPager() {
        pagerAdapter = new RankingPagerAdapter(getChildFragmentManager(), boards);
        pager.setAdapter(pagerAdapter);
        tabs.bind(pager, boards);
    }

    public class RankingPagerAdapter extends FragmentPagerAdapter {
        /**
         * Each adapter keeps the list it was built with; a later reply builds a new adapter rather
         * than changing this one.
         */
        private ArrayList<ChannelGroup> boards;

        public RankingPagerAdapter(FragmentManager fm, ArrayList<ChannelGroup> boards) {
            super(fm);
            this.boards = boards;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return boards.get(position).getGroupName();
        }

        @Override
        public int getCount() {
            return boards.size();
        }

        @Override
        public Fragment getItem(int position) {
            ChannelGroup group = boards.get(position);
            // The group's count chooses the page type: 1 anchor, 2 star, 3 army, 4 PK. Any other
            // value gets an empty page. The army page does not take the category.
            int type = group.getCount();
            int category = group.getGroupId();
            ArrayList<ChannelItem> subBoards = group.getItems();
            switch (type) {
                case 1:
                    return AnchorRankFragments.newInstance(category, subBoards);
                case 2:
                    return StarRankFragments.newInstance(category, subBoards); // 明星展
                case 3:
                    return ArmyFragment.newInstance(true); // 军团
                case 4:
                    return PkRankFragments.newInstance(category, subBoards); // PK赛
                default:
                    return new Fragment();
            }
        }

    }

    private void requestBoards() {
        if (!loading) {
            // Set before the request is built, so a second call made meanwhile returns at once.
            loading = true;
            RequestParams params = new RequestParams();
            String url = HttpRequest2.buildUrl(ApiConfig.rankDefUrl, 1);
            BoardCategoriesRequest boardCategoriesRequest = new BoardCategoriesRequest();
            new HttpRequest2(url,params,boardCategoriesRequest,getTaskHost()).setOnRequestFinishListener(new OnRequestFinishListener() {
                @Override
                public void onRequestFinish(HttpRequest2 request, Object params) {
                    // The flag is cleared here and again in onBoardsLoaded.
                    loading = false;
                    HashMap<Object, Object> jsonObject = (HashMap<Object, Object>) params;
                    onBoardsLoaded(jsonObject);
                }
            });
        }
    }

    /**
     * A failed status shows the server message and leaves any existing pager unchanged.
     */
    private void onBoardsLoaded(HashMap<Object, Object> jsonObject) {
        loading = false;
        // A reply that comes after the fragment has gone (its screen closed first) is not used.
        if (isAdded() && jsonObject != null) {
            int code = (Integer) jsonObject.get(ApiConfig.statusCodeKey);
            String msg = (String) jsonObject.get(ApiConfig.messageKey);
            if (code == ApiConfig.successCode) {
                boards = (ArrayList<ChannelGroup>) jsonObject.get("boards");
                setupPager();
            } else {
                Utils.showToast(getActivity(), msg);
            }
        }
        // The loading indicator is hidden whether or not the reply was used.
        Utils.hideLoading(getActivity());
    }

}
