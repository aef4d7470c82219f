/*
 * Shows either the follow list or the fans list for the user id passed as "fuid", chosen by the
 * "tab" extra (1 for follow, 2 for fans). selectTab maps the tab number to a fragment tag, and
 * showFragment swaps fragments by tag. It detaches the current fragment, then reattaches an
 * existing fragment with the new tag or creates one for fuid. Detaching rather than removing keeps
 * the fragment in the manager, so a later switch back can reattach it.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mifeng.ui.R;
import com.alsania.ui.fragments.FansFragment;
import com.alsania.ui.fragments.FollowFragment;

public class FriendActivity extends BaseActivity {
    /**
     * Defaults to 0 when the caller passes no "fuid".
     */
    private int fuid;
    int tab = 1; // 关注：1 粉丝：2
    /**
     * Public so other code can reach the navigation bar's right button; it gets no listener here.
     */
    public Button rightButton;
    /**
     * Tag of the fragment now shown; it is null until the first showFragment call.
     */
    private String currentTag = null;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend);
        fuid = getIntent().getIntExtra("fuid", 0);
        tab = getIntent().getIntExtra("tab", 1);
        init();
    }

    public void init() {
        TextView title = (TextView)findViewById(R.id.tv_nav_title);
        if (tab == 1) {
            title.setText("关注");
        } else if (tab == 2) {
            title.setText("粉丝");
        }
        Button backButton = (Button)findViewById(R.id.btn_nav_left);
        backButton.setOnClickListener(navClickListener);

        rightButton = (Button)findViewById(R.id.btn_nav_right);

        selectTab(tab);
    }


    private View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;

            default:
                break;
            }
        }
    };

    public void refresh(Object... params) {

    }

    private void selectTab(int position) {
        String tag = null;
        switch (position) {
            case 1: // 关注
                tag = "follow";
                break;
            case 2: // 粉丝
                tag = "fans";
                break;
        }

        showFragment(tag);
    }

    private void showFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Skipped on the first call, when nothing is shown yet.
        if (!TextUtils.isEmpty(currentTag)) {
            Fragment fragment = fm.findFragmentByTag(currentTag);
            if (fragment != null) {
                ft.detach(fragment);
            }
        }

        currentTag = tag;
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            // Picks the fragment type from the tag suffix and passes fuid to its factory method.
            if (tag.endsWith("follow")) {
                FollowFragment followFragment = FollowFragment.newInstance(fuid);// 关注
                ft.add(R.id.fl_friend_content, followFragment, tag);
            } else if (tag.endsWith("fans")) {
                FansFragment fragmentFans = FansFragment.newInstance(fuid);// 粉丝
                ft.add(R.id.fl_friend_content, fragmentFans, tag);
            }
        } else {
            ft.attach(fragment);
        }
        // The detach and the add or attach are committed together in one transaction.
        ft.commit();
    }
}
