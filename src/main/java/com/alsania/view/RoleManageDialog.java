/*
 * Shows a moderation menu for one user in an audio room. Each button sends a role request, opens a
 * second dialog, or closes the menu. The operator's and target's role numbers, stored by the
 * constructor, decide which buttons createView hides and which action code onClick sends. Every
 * role request goes through sendRoleRequest as task 20004 on the hosting BaseActivity, with this
 * object's handler taking the reply. That includes the report note that arrives through
 * submitNote. handleResult then toasts the server message. createView must run before any click,
 * because it binds the buttons and listeners.
 */
package com.alsania.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.mifeng.ui.R;
import com.alsania.data.AudienceInfo;
import com.alsania.data.RoomUserInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class RoleManageDialog implements View.OnClickListener{
    /**
     * Passed to AttackDialog by showActionDialog so that dialog knows which of the two buttons
     * opened it.
     */
    public static int ACTION_NO_SPEAK = 1;
	public static int ACTION_DELETE = 2;
	private Context context;
	private AudioShowActivity activity;
	private DialogBuilder popup;
	private View rootView;
	private Button btnManager;
	private Button btnManagerList;
	private Button btnNoSpeak;
	private Button btnReport;
	private Button btnDelete;
	private Button btnCancel;
	private View divider1;
	private View divider2;
	private View divider3;
	private View divider4;
	private boolean sending;
	/**
	 * Role numbers are compared against 0, 1 and 2 in createView and onClick; the operator's role
	 * decides which target roles keep the manager button.
	 */
	private int operatorRole;
	private int targetRole;
	private int roomId;
	private RoomUserInfo targetUser;
	/**
	 * Messages sent to this handler, which sendRoleRequest registers with addTask, reach
	 * handleResult with what, obj and arg1 as requestCode, data and statusCode.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null)
				return;
			int requestCode = msg.what;
			handleResult(msg.what, msg.obj, msg.arg1);
		}
	};

	/**
	 * context must be a BaseActivity, since sendRoleRequest casts it to queue tasks; popup is the
	 * DialogBuilder showing this menu and is dismissed after most buttons.
	 */
	public RoleManageDialog(Context context,AudioShowActivity activity,DialogBuilder popup,int operatorRole,int targetRole,int roomId,RoomUserInfo targetUser) {
		this.context = context;
		this.popup = popup;
		sending = false;
		this.operatorRole = operatorRole;
		this.targetRole = targetRole;
		this.activity = activity;
		this.roomId = roomId;
		this.targetUser = targetUser;
	}

	/**
	 * Hides buttons in two passes: first by role, then the manager entries when the target is
	 * flagged manage-hidden. Example: operator role 1 with target role 2 hides manager, delete and
	 * no-speak with their dividers, leaving manager list, report and cancel.
	 */
	public View createView() {
		rootView = View.inflate(context, R.layout.role_manage_dialog, null);
		btnManager = (Button) rootView.findViewById(R.id.btn_role_manager);
		btnManagerList = (Button) rootView.findViewById(R.id.btn_role_manager_list);
		btnNoSpeak = (Button) rootView.findViewById(R.id.btn_role_manager_nospeak);
		btnReport = (Button) rootView.findViewById(R.id.btn_role_manager_report);
		btnDelete = (Button) rootView.findViewById(R.id.btn_role_manager_delete);
		divider1 = rootView.findViewById(R.id.btn_role_manager_fg1);
		divider2 = rootView.findViewById(R.id.btn_role_manager_fg2);
		divider3 = rootView.findViewById(R.id.btn_role_manager_fg3);
		divider4 = rootView.findViewById(R.id.btn_role_manager_fg4);
		btnCancel = (Button) rootView.findViewById(R.id.btn_manage_army_dialog_cancel);
		// Operator role 2 keeps every button; for a target of role 1 only the manager button's
		// label changes.
		if (operatorRole == 2) {
			if (targetRole == 1) {
				btnManager.setText("取消场控");
			}
		} else if (targetRole == 0 || targetRole == 1) {
			btnManager.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
		} else if (targetRole == 2) {
			btnManager.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			divider3.setVisibility(View.GONE);
			btnNoSpeak.setVisibility(View.GONE);
			divider4.setVisibility(View.GONE);
		}

		btnManager.setOnClickListener(this);
		btnManagerList.setOnClickListener(this);
		btnNoSpeak.setOnClickListener(this);
		btnReport.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// Runs after the role checks, so it hides the manager and manager-list buttons even where
		// the role rules would show them.
		if(targetUser.isManageHidden()) {
			btnManager.setVisibility(View.GONE);
			btnManagerList.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
		}
		return rootView;
	}

	/**
	 * Every button but report dismisses this menu; report leaves it open, and submitNote dismisses
	 * it once the note is sent.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.btn_role_manager:
				// Operator 2 sends 7 for target role 0 and 8 for target role 1; operator 1 sends 6
				// whatever the target; other combinations send nothing but still dismiss.
				if (operatorRole == 2) {
					if (targetRole == 0) {
						sendRoleRequest(7, targetUser.uid, "");
					} else if (targetRole == 1) {
						sendRoleRequest(8, targetUser.uid, "");
					}
				} else if (operatorRole == 1) {
					sendRoleRequest(6, targetUser.uid, "");
				}
				popup.dismiss();
				break;
			case R.id.btn_role_manager_delete:
				showActionDialog(ACTION_DELETE, targetUser);
				popup.dismiss();
				break;
			case R.id.btn_role_manager_list:
				activity.showRoleDialog(1);
				popup.dismiss();
				break;
			case R.id.btn_role_manager_nospeak:
				showActionDialog(ACTION_NO_SPEAK, targetUser);
				popup.dismiss();
				break;
			case R.id.btn_role_manager_report:
				showReportDialog();
				break;
			case R.id.btn_manage_army_dialog_cancel:
			default:
				popup.dismiss();
				break;
		}
	}

	/**
	 * Copies uid, nickname and avatar into an AudienceInfo because AttackDialog takes that type,
	 * then shows it centered at 290 by 304 dp in its own DialogBuilder.
	 */
	private void showActionDialog(int action, RoomUserInfo aif) {
        DialogBuilder adb = new DialogBuilder();
        AudienceInfo audienceInfo = new AudienceInfo();
        audienceInfo.userId = aif.uid;
        audienceInfo.nickname = aif.nickname;
        audienceInfo.avatar = aif.avatar;
        AttackDialog attackDialog = new AttackDialog(activity,adb, action, audienceInfo, roomId);
        adb.showDialog(context, attackDialog.createView(), 1f, Gravity.CENTER, (DensityUtils.dp2px(context, 290.0f)), DensityUtils.dp2px(context, 304.0f), 0);
    }

	/**
	 * The report dialog is given this object, so it can reach submitNote.
	 */
	private void showReportDialog(){
		DialogBuilder adb = new DialogBuilder();
		ReportDialog reportDialog = new ReportDialog(context, adb, this, targetUser.uid );
		adb.showDialog(context, reportDialog.createView(), 1f, Gravity.BOTTOM, -1, -2, 0);
	}

	/**
	 * Sends a report note about targetUid as action 3, then closes this menu.
	 */
	public void submitNote(String note, int targetUid) {
		sendRoleRequest(3, targetUid, note);
		popup.dismiss();
	}

	/**
	 * Each request carries room id, target uid, action and note; only action 3 adds flag 0. It is
	 * queued as 20004 on the context, with handler set to receive the reply.
	 */
	private void sendRoleRequest(int action, int targetUid, String note) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("roomid", roomId);
        map.put("fuid", targetUid);
        map.put("action", action);
        map.put("note", note);
        if(action == 3) {
            map.put("flag", 0);
        }
        TaskRequest request = new TaskRequest(20004, map);
        ((BaseActivity) context).addTask(request, context, handler);
    }

	/**
	 * @param values requestCode, data, statusCode
	 *               <br />具体数据格式参照业务
	 */
	public void handleResult(Object... values) {
		// values[0] is the request code and values[1] the response map; a null map ends handling
		// without any toast.
		int requestCode = (Integer) values[0];
		HashMap<Object, Object> data = (HashMap<Object, Object>) values[1];
		if (data == null) {
			return;
		}
		String message = (String) data.get(ApiConfig.messageKey);
		// For request 20004 the reply's action field picks the case: actions 3, 5, 6, 7 and 8 each
		// toast the server message, and any other action shows nothing.
		if (requestCode == 20004) {
			int action = (Integer) data.get("action");
			switch (action) {
				case 3: // 举报
					Utils.showToast(context, message);
					break;
				case 5:
					Utils.showToast(context, message);
					break;
				case 6:
					Utils.showToast(context, message);
					break;
				case 7:
					Utils.showToast(context, message);
					break;
				case 8:
					Utils.showToast(context, message);
					break;
			}
		}
	}
}
