/*
 * Shows the juvenile-mode pop-ups, all built from one layout and kept open until a button is
 * pressed. The entry prompt is limited to once per user per day by JuvenilePrefs and uses its own
 * local builder. The out-of-hours and time-limit dialogs share the static dialog field: each one
 * closes whatever is held there before showing itself on the top activity, and dismissDialog
 * closes and clears it. isOutsideSupervisionHours compares the current hour with the configured
 * window from JuvenileModeHelper.
 */
package com.alsania.ui.juvenile.supervision;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.UserInfo;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.juvenile.activity.JuvenileChangePasswordActivity;
import com.alsania.ui.juvenile.activity.JuvenileStateActivity;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.view.DialogBuilder;

import java.util.Date;

public class JuvenileDialogs {
	/**
	 * Holds only the out-of-hours or time-limit dialog, so at most one of those is shown at a
	 * time.
	 */
	private static DialogBuilder dialog;

	/**
	 * 进入未成年模式提示弹窗
	 */
	public static void showEnterDialog(final BaseActivity activity) {
		// Visitor logins never get the entry prompt.
		if(AppPreferenceStore.isVisitorLogin())
			return ;
		try {
			UserInfo userInfo = AppPreferences.loadLoginInfo(activity);
			if (JuvenileModeHelper.isEnabled()) {
				// Shown only to users whose supervision state is not 1 and whose credit is below
				// the configured minimum. For example, with a minimum of 60, a credit of 40
				// qualifies and a credit of 60 does not.
				if (userInfo.getSupervisionState() != 1 && userInfo.getCredit() < JuvenileModeHelper.getMinCredit()){
					//如果今天弹过窗就不再弹
					if (JuvenilePrefs.checkAndMarkEnterDialog(userInfo.getUserId())) {
						return;
					}
					// This local builder shadows the static field, so dismissDialog does not close
					// the entry prompt.
					final DialogBuilder dialog = new DialogBuilder();
					dialog.setCancelable(false);
					dialog.setCancelOnTouchOutside(false);
					View contentView = View.inflate(activity, R.layout.juvenile_dialog_layout, null);
					contentView.findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, JuvenileStateActivity.class);
							activity.startActivity(intent);
							dialog.dismiss();
						}
					});
					((TextView) contentView.findViewById(R.id.tv_prompt)).setText(String.format(activity.getString(R.string.juvenile_enter_prompt), activity.getString(R.string.app_name)));
					contentView.findViewById(R.id.tv_dismiss).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// Any exception while building or showing the prompt is caught below and only
					// printed.
					dialog.showDialogFull(activity, contentView, 1, Gravity.CENTER, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style, R.style.dialog);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 非托管时段开启应用弹窗
	 */
	public static void showCloseDialog() {
		try {
			final Activity activity = ShowSelfApp.getInstance().getTopActivity();
			// Closes the previous shared dialog before replacing it, so two blocking dialogs never
			// stack.
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
			dialog = new DialogBuilder();
			dialog.setCancelable(false);
			dialog.setCancelOnTouchOutside(false);
			View contentView = View.inflate(activity, R.layout.juvenile_dialog_layout, null);
			// The divider and dismiss button are hidden, leaving the action button as the only
			// control.
			contentView.findViewById(R.id.view_divider_line).setVisibility(View.GONE);
			contentView.findViewById(R.id.tv_dismiss).setVisibility(View.GONE);
			((TextView) contentView.findViewById(R.id.tv_prompt)).setText(String.format(activity.getString(R.string.juvenile_close_prompt),
					JuvenileModeHelper.getLastHour(), JuvenileModeHelper.getFirstHour(), activity.getString(R.string.app_name)));
			((TextView) contentView.findViewById(R.id.tv_action)).setText(R.string.juvenile_close_juvenile);
			// This button opens the state screen but does not dismiss. The dialog stays until
			// dismissDialog or another show call replaces it.
			contentView.findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, JuvenileStateActivity.class);
					activity.startActivity(intent);
				}
			});
			dialog.showDialogFull(activity, contentView, 1, Gravity.CENTER, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style, R.style.dialog);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * 时长限制弹窗
	 */
	public static void showTimeLimitDialog() {
		try {
			final Activity activity = ShowSelfApp.getInstance().getTopActivity();
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
			dialog = new DialogBuilder();
			dialog.setCancelable(false);
			dialog.setCancelOnTouchOutside(false);
			View contentView = View.inflate(activity, R.layout.juvenile_dialog_layout, null);
			contentView.findViewById(R.id.view_divider_line).setVisibility(View.GONE);
			contentView.findViewById(R.id.tv_dismiss).setVisibility(View.GONE);
			((TextView) contentView.findViewById(R.id.tv_prompt)).setText(String.format(activity.getString(R.string.juvenile_time_limit_prompt), activity.getString(R.string.app_name), JuvenileModeHelper.getMaxMins()));
			((TextView) contentView.findViewById(R.id.tv_action)).setText(R.string.input_password);
			contentView.findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, JuvenileChangePasswordActivity.class);
					// The extra tells the password screen to clear the time limit once the
					// password is entered.
					intent.putExtra("clearTimeLimit", true);
					activity.startActivity(intent);
					dialog.dismiss();
					// Clearing the field after dismissing means a later dismissDialog call has
					// nothing to close.
					dialog = null;
				}
			});
			dialog.showDialogFull(activity, contentView, 1, Gravity.CENTER, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style, R.style.dialog);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Does nothing when no shared dialog is held. Otherwise it dismisses a showing dialog and
	 * always clears the field.
	 */
	public static void dismissDialog(){
		if(dialog!=null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	/**
	 * 当前是否是非托管时段
	 */
	public static boolean isOutsideSupervisionHours(){
		Date date = new Date();
		// Uses the device's local hour. For example, with first hour 6 and last hour 22, 5 and 22
		// are outside the window while 6 and 21 are inside. If both settings resolve to 0, every
		// hour counts as outside.
		if(date.getHours()<JuvenileModeHelper.getFirstHour() || date.getHours() >= JuvenileModeHelper.getLastHour()){
			return true;
		}else{
			return false;
		}
	}
}
