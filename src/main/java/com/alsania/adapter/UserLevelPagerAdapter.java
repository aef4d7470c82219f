/*
 * Supplies the level pager's pages. Position 0 builds a UserLevelFragment from the wealth info,
 * and every other position builds one from the star info. The page count follows the titles list,
 * so with more than two titles each extra page also shows star info.
 */
package com.alsania.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alsania.data.UserLevelInfo;
import com.alsania.ui.activity.UserLevelFragment;

import java.util.List;

/**
 * 等级页的两页：第 0 页财富等级，第 1 页明星等级。
 */
public class UserLevelPagerAdapter extends FragmentPagerAdapter {
    private List<String> titles;
    private UserLevelInfo wealthInfo;
    private UserLevelInfo starInfo;

    public UserLevelPagerAdapter(FragmentManager fm, List<String> titles, UserLevelInfo wealthInfo, UserLevelInfo starInfo) {
        super(fm);
        this.titles = titles;
        this.wealthInfo = wealthInfo;
        this.starInfo = starInfo;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment's tag 0 builds the wealth page and 1 the star page.
        return position == 0 ? UserLevelFragment.newInstance(0, wealthInfo) : UserLevelFragment.newInstance(1, starInfo);
    }

    @Override
    public int getCount() {
        // A null titles list gives zero pages.
        return titles == null ? 0 : titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
