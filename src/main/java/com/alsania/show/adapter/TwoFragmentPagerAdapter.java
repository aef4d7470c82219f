/*
 * Serves exactly two fragments, supplied by the caller, at positions 0 and 1 of a view pager.
 */
package com.alsania.show.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TwoFragmentPagerAdapter extends FragmentPagerAdapter {

    Fragment firstFragment;
    Fragment secondFragment;

    public TwoFragmentPagerAdapter(FragmentManager fm, Fragment firstFragment, Fragment secondFragment) {
        super(fm);
        this.firstFragment = firstFragment;
        this.secondFragment = secondFragment;
    }
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Only positions 0 and 1 are requested, because the count is 2; any other position falls
        // through to null.
        switch (position){
            case 0:
                fragment = firstFragment;
                break;
            case 1:
                fragment = secondFragment;
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
