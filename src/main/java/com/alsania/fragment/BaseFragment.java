/*
 * Base for fragments that build their view once and reuse it. On the first onCreateView it calls
 * createContentView and then initViews, so subclasses may call findContentView inside initViews.
 * Later calls skip both and return the same view after detaching it from its old parent.
 */
package com.alsania.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alsania.ui.BaseActivity;

public abstract class BaseFragment extends Fragment {
    protected View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A View can have only one parent, so the cached view is detached before it is returned
        // again.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        } else {
            contentView = createContentView();
            initViews();
        }
        return contentView;
    }

    public View findContentView(int viewId) {
        return contentView.findViewById(viewId);
    }

    protected abstract View createContentView();

    protected abstract void initViews();

    public abstract void loadData();

    /**
     * Requires the host to be a BaseActivity, or the cast throws.
     */
    protected BaseActivity getTaskHost() {
        return (BaseActivity) getActivity();
    }


    /**
     * Results come back to the activity's onActivityResult, not this fragment's.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        getActivity().startActivityForResult(intent, requestCode);
    }
}
