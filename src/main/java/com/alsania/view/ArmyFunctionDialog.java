package com.alsania.view;

import android.app.Dialog;
import android.content.Context;

import com.alsania.fragment.ArmyFragment;
import com.alsania.ui.JoinTeamGroupActivity;

/**
 * The army title menu, dropped below the title bar. While it shows, the owning screen's dimming
 * cover is up; when it goes, the cover goes too and the title's menu icon is put back.
 */
public class ArmyFunctionDialog extends Dialog {
    private ArmyFragment armyFragment;
    private JoinTeamGroupActivity joinActivity;

    public ArmyFunctionDialog(Context context, ArmyFragment owner, int themeResId) {
        super(context, themeResId);
        this.armyFragment = owner;
    }

    public ArmyFunctionDialog(Context context, JoinTeamGroupActivity owner, int themeResId) {
        super(context, themeResId);
        this.joinActivity = owner;
    }

    @Override
    public void show() {
        // The cover goes up first so the menu sits above it.
        if (armyFragment != null) {
            armyFragment.showCoverDialog();
        } else if (joinActivity != null) {
            joinActivity.showCoverDialog();
        }
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (armyFragment != null) {
            armyFragment.dismissCoverDialog();
            armyFragment.refreshTitleIcon();
        } else if (joinActivity != null) {
            joinActivity.dismissCoverDialog();
            joinActivity.resetRightButton();
        }
    }
}
