/*
 * Shows the fans list of the user whose id comes in the intent. The title reads as "my fans" only
 * when that id equals the logged-in uid. The list itself lives in a FansFragment, and follow or
 * unfollow actions from its rows are passed back to it.
 */
package com.alsania.ui.relation;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.fragments.FansFragment;
import com.alsania.utils.AppPreferences;

/**
 * 粉丝列表页：id 为要查看的用户。列表由 FansFragment 显示，可在行上关注或取消关注。
 */
public class RelationFansActivity extends BaseActivity {
    private FansFragment fansFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation_fans);
        init();
    }

    @Override
    public void init() {
        // With no "id" extra this is 0, and that id is what the list and the title check use.
        int targetUid = getIntent().getIntExtra("id", 0);
        findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        boolean own = AppPreferences.loadLoginInfo(this).getUid() == targetUid;
        ((TextView) findViewById(R.id.tv_nav_title)).setText(own ? R.string.relation_fans_me : R.string.relation_fans_ta);
        // After the activity is recreated, the fragment manager restores the fragment under the
        // tag "fans". Looking it up first means a second copy is not added on top of the restored
        // one.
        fansFragment = (FansFragment) getSupportFragmentManager().findFragmentByTag("fans");
        if (fansFragment == null) {
            fansFragment = FansFragment.newInstance(targetUid);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_relation_fans_content, fansFragment, "fans").commit();
        }
    }

    /**
     * @param type 1 follow, 2 unfollow
     */
    public void requestFollowStatus(int type, int uid, int position) {
        // The fragment is the one created or restored in init, so init must have run before rows
        // call this.
        fansFragment.requestFollowStatus(type, uid, position);
    }

    @Override
    public void refresh(Object... params) {
    }
}
