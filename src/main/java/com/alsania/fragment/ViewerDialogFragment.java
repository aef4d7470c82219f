/*
 * Shows a dialog pinned to the bottom of the screen with three tabs, each backed by a child
 * ViewerListDialogFragment created with a different type argument. Tapping a tab stores the choice
 * in selectedTab, restyles all three labels and icons, then swaps the visible child through the
 * child fragment manager by hiding the current one and showing or adding the target. Child lists
 * push totals back through setCounts, which rewrites all three tab labels. initViews runs from
 * onCreateView and must finish before any tab click, because it creates the children and the
 * fragment manager that the click handlers use.
 */
package com.alsania.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mifeng.ui.R;

public class ViewerDialogFragment extends DialogFragment {
    private ImageView viewerIcon, wardIcon, controlorIcon;
    private RelativeLayout viewerTab, wardTab, controlorTab;
    private TextView viewerText, wardText, controlorText;

    private FrameLayout listContainer;

    /**
     * selectedTab counts from 1 (1 viewer, 2 ward, 3 controlor) while tabNames counts from 0, so
     * tab n uses tabNames[n - 1] as its fragment tag.
     */
    private int selectedTab = 1;
    private String[] tabNames = new String[]{"ViewerFragment", "WardFragment", "ControlorFragment"};
    /**
     * The child now on screen; switchFragment hides it before showing another, so at most one
     * child is visible.
     */
    private BaseFragment currentFragment;

    private FragmentManager fragmentManager;
    private ViewerListDialogFragment viewerFragment, wardFragment, controlorFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_yjliveshow_viewer, container);
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is built, which is why this happens in
        // onCreate and not later.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_transparent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The height is 56% of the screen height in pixels, e.g. a 1920 px screen gives 1075.2,
        // which the int cast below truncates to 1075.
        float dialogHeigth = dm.heightPixels * 0.56f;
        // Sized here, after onCreateView, when the dialog's window exists; width fills the screen
        // and gravity anchors it to the bottom edge.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (dialogHeigth));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

    private void initViews(View view) {
        listContainer = view.findViewById(R.id.fl_dialog_list);
        viewerTab = view.findViewById(R.id.rl_dialog_viewer);
        viewerText = view.findViewById(R.id.tv_dialog_viewer);
        viewerIcon = view.findViewById(R.id.iv_dialog_viewer);

        wardTab = view.findViewById(R.id.rl_dialog_ward);
        wardText = view.findViewById(R.id.tv_dialog_ward);
        wardIcon = view.findViewById(R.id.iv_dialog_ward);

        controlorTab = view.findViewById(R.id.rl_dialog_controlor);
        controlorText = view.findViewById(R.id.tv_dialog_controlor);
        controlorIcon = view.findViewById(R.id.iv_dialog_controlor);

        viewerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, so no redundant restyle
                // or fragment transaction runs.
                if (selectedTab != 1) {
                    selectedTab = 1;
                    updateTabStyle();
                    switchFragment(viewerFragment, tabNames[0]);
                }
            }
        });

        wardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab != 2) {
                    selectedTab = 2;
                    updateTabStyle();
                    switchFragment(wardFragment, tabNames[1]);
                }
            }
        });

        controlorTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab != 3) {
                    selectedTab = 3;
                    updateTabStyle();
                    switchFragment(controlorFragment, tabNames[2]);
                }
            }
        });
        // Applies the style for the initial selection 1 and shows zero counts until the first list
        // reply calls setCounts.
        updateTabStyle();
        setCounts(0, 0, 0);

        fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The type values 3, 2 and 0 are passed through unchanged as the "type" field of each
        // child's request.
        viewerFragment = ViewerListDialogFragment.newInstance(3);
        wardFragment = ViewerListDialogFragment.newInstance(2);
        controlorFragment = ViewerListDialogFragment.newInstance(0);
        // Only the viewer child is added now; the ward and controlor children join the manager on
        // their first selection in switchFragment.
        currentFragment = viewerFragment;
        transaction.add(R.id.fl_dialog_list, viewerFragment, tabNames[0]);
        // commitAllowingStateLoss lets the commit go ahead even after state has been saved,
        // accepting that the change may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds the target under its tag the first time, otherwise only shows it; hidden children keep
     * their state and get onHiddenChanged, which the list fragment uses to reload its first page.
     */
    private void switchFragment(BaseFragment targetFragment, String tag) {
        if (currentFragment != targetFragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!targetFragment.isAdded()) {
                transaction.hide(currentFragment).add(R.id.fl_dialog_list, targetFragment, tag).show(targetFragment);
            } else {
                transaction.hide(currentFragment).show(targetFragment);
            }
            currentFragment = targetFragment;
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The selected label gets search_cancel_color and fake bold, the other two the normal color
     * without bold, and only the selected icon stays visible; any selectedTab outside 1 to 3
     * leaves the styles unchanged.
     */
    private void updateTabStyle() {
        if (selectedTab == 1) {
            viewerText.setTextColor(getActivity().getResources().getColor(R.color.search_cancel_color));
            wardText.setTextColor(getActivity().getResources().getColor(R.color.dialog_select_normal_color));
            controlorText.setTextColor(getActivity().getResources().getColor(R.color.dialog_select_normal_color));
            viewerText.getPaint().setFakeBoldText(true);
            wardText.getPaint().setFakeBoldText(false);
            controlorText.getPaint().setFakeBoldText(false);

            viewerIcon.setVisibility(View.VISIBLE);
            wardIcon.setVisibility(View.GONE);
            controlorIcon.setVisibility(View.GONE);
        } else if (selectedTab == 2) {
            wardText.setTextColor(getActivity().getResources().getColor(R.color.search_cancel_color));
            viewerText.setTextColor(getActivity().getResources().getColor(R.color.dialog_select_normal_color));
            controlorText.setTextColor(getActivity().getResources().getColor(R.color.dialog_select_normal_color));
            wardText.getPaint().setFakeBoldText(true);
            viewerText.getPaint().setFakeBoldText(false);
            controlorText.getPaint().setFakeBoldText(false);

            wardIcon.setVisibility(View.VISIBLE);
            viewerIcon.setVisibility(View.GONE);
            controlorIcon.setVisibility(View.GONE);
        } else if (selectedTab == 3) {
            controlorText.setTextColor(getActivity().getResources().getColor(R.color.search_cancel_color));
            viewerText.setTextColor(getActivity().getResources().getColor(R.color.dialog_select_normal_color));
            wardText.setTextColor(getActivity().getResources().getColor(R.color.dialog_select_normal_color));
            controlorText.getPaint().setFakeBoldText(true);
            viewerText.getPaint().setFakeBoldText(false);
            wardText.getPaint().setFakeBoldText(false);

            controlorIcon.setVisibility(View.VISIBLE);
            viewerIcon.setVisibility(View.GONE);
            wardIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Formats each count into its own string resource; it uses getActivity(), so it must only be
     * called while the dialog is attached, as it is from the child lists' replies.
     */
    public void setCounts(int viewerCount, int wardCount, int controlorCount) {
        viewerText.setText(String.format(getActivity().getString(R.string.viewerlist_viewer), viewerCount));
        wardText.setText(String.format(getActivity().getString(R.string.viewerlist_ward), wardCount));
        controlorText.setText(String.format(getActivity().getString(R.string.viewerlist_controlor), controlorCount));
    }
}
