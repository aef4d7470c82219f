/*
 * Inflates the menu and routes its three buttons through onClick. The approve button, shown only
 * for roles 1 and 2, opens ArmyApproveAdd with the army id. Quit closes the menu and shows a
 * confirm dialog, and a positive answer there posts the leave request. Any other click only
 * dismisses the menu. The quitting flag keeps one leave request in flight, and a reply with status
 * 0 calls listener.close().
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.mifeng.ui.R;
import com.alsania.data.StatusRequest;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.ui.ArmyApproveAdd;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * Bottom menu of an army's home page. Leaders (role 1 and 2) can open the join applications;
 * every member can leave the army, after confirming, which closes the army page.
 */
public class TeamMenuView implements View.OnClickListener {
    private final Activity activity;
    /**
     * The dialog that holds this menu; every button dismisses it.
     */
    private final DialogBuilder dialog;
    private final int armyRole;
    private final int userId;
    private final int armyId;
    private final String armyName;
    private final TeamMenuListener listener;
    /**
     * True while the leave request is out, so repeated confirmations are dropped until the reply
     * arrives.
     */
    private boolean quitting;

    public TeamMenuView(Activity activity, DialogBuilder dialog, int armyRole, int userId, int armyId,
                        String armyName, TeamMenuListener listener) {
        this.activity = activity;
        this.dialog = dialog;
        this.armyRole = armyRole;
        this.userId = userId;
        this.armyId = armyId;
        this.armyName = armyName;
        this.listener = listener;
    }

    public View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_team_menu, null);
        View approve = view.findViewById(R.id.tv_team_menu_approve);
        approve.setVisibility(armyRole == 1 || armyRole == 2 ? View.VISIBLE : View.GONE);
        approve.setOnClickListener(this);
        view.findViewById(R.id.tv_team_menu_quit).setOnClickListener(this);
        view.findViewById(R.id.tv_team_menu_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_team_menu_approve) {
            Intent intent = new Intent(activity, ArmyApproveAdd.class);
            // The approval screen is given the army id under the key jid.
            intent.putExtra("jid", armyId);
            activity.startActivity(intent);
            dialog.dismiss();
        } else if (id == R.id.tv_team_menu_quit) {
            // The menu is dismissed before the confirm dialog is shown.
            dialog.dismiss();
            confirmQuit();
        } else {
            dialog.dismiss();
        }
    }

    private void confirmQuit() {
        // A null army name becomes an empty string, so the message never shows the word null.
        String message = activity.getString(R.string.team_menu_quit_confirm, armyName == null ? "" : armyName);
        Utils.showCustomDialog(activity, null, message,
                activity.getString(R.string.negative), activity.getResources().getColor(R.color.custom_dialog_negative),
                activity.getString(R.string.positive), activity.getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean positive) {
                        // Only the positive answer leaves the army; the negative one does nothing.
                        if (positive) {
                            quitArmy();
                        }
                    }
                }, true);
    }

    private void quitArmy() {
        if (quitting) {
            return;
        }
        quitting = true;
        RequestParams params = new RequestParams();
        params.put("uid", userId);
        params.put("armyGroupId", armyId);
        String url = HttpRequest2.buildUrl("armyservice11/custarmygroupmember/quitarmygroup.do", 1);
        new HttpRequest2(url, params, new StatusRequest(), activity).sendRequest(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                // Cleared first so the user can try again after any reply, failed or not.
                quitting = false;
                HashMap<Object, Object> map = (HashMap<Object, Object>) result;
                // No reply, or a reply without an integer status, is reported as no connection.
                if (map == null || !(map.get(ApiConfig.statusCodeKey) instanceof Integer)) {
                    Utils.showToast(activity, R.string.no_connectivity_internet);
                    return;
                }
                // The server's message is shown for success and failure alike; only status 0
                // closes the army page.
                Utils.showToast(activity, (String) map.get(ApiConfig.messageKey));
                if ((Integer) map.get(ApiConfig.statusCodeKey) == 0 && listener != null) {
                    listener.close();
                }
            }
        });
    }

    /**
     * The army page, closed once the user has left the army.
     */
    public interface TeamMenuListener {
        void close();
    }
}
