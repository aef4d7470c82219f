/*
 * Static entry point that routes login and share requests to one SocialLoginManager held in a
 * shared static field. shareWith and startShare each show a progress dialog and replace that
 * manager. Results forwarded through dispatchNewIntent and dispatchActivityResult reach whichever
 * manager was created last, and are dropped after reset() or before the first request.
 */
package com.alsania.ui.image;

import android.content.Context;
import android.content.Intent;

import com.mifeng.ui.R;
import com.alsania.data.ShareData;
import com.alsania.ui.share.callback.PlatformAuthListener;
import com.alsania.ui.share.callback.ShareCallback;
import com.alsania.ui.share.model.ShareInfo;
import com.alsania.ui.share.SocialLoginManager;
import com.alsania.utils.Utils;

public class ShareHelper {
	
	/**
	 * 分享逻辑的管理类
	 */
	private static SocialLoginManager controller;
	
	/**
	 * After this, both dispatch methods ignore incoming results until a new login or share creates
	 * a manager.
	 */
	public static void reset() {
		controller = null;
	}
	
	/**
	 * 将 onNewIntent 收到的数据转发给当前平台
	 */
	public static void dispatchNewIntent(Intent data) {
		if (controller != null) {
			controller.onNewIntent(data);
		}
	}
	
	/**
	 * 将 onActivityResult 的结果转发给当前平台
	 */
	public static void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		if (controller != null) {
			controller.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 第三方授权登录
	 * @param type 登录平台类型
	 * @param context 上下文
	 * @param listener 授权登录的回调接口
	 */
	public static void shareWith(int type, final Context context,PlatformAuthListener listener){
		Utils.showProgressDialog(context);
		if (controller != null) {
			controller = null;
		}
		// The type is passed to the manager unchanged, whereas startShare folds 11 and 22 into 1
		// and 2.
		controller = new SocialLoginManager(type,context);
		controller.setLoginCallback(listener);
		controller.login();
	}
	
	/**QQ/微信/朋友圈/微博 分享应用的图片，内容，链接；1、11: QQ，2、22: 微信，3: 微博*/
	public static void startShare(int type, int shareType,final Context context, ShareData data, ShareCallback callback) {
		Utils.showProgressDialog(context);
		if (controller != null) {
			controller = null;
		}
		// 11 and 22 build the same platform as 1 and 2; the original type is passed to
		// setShareType below, so the platform can tell them apart (WeChatShare uses 2 versus 22 to
		// choose chat or timeline).
		switch (type) {
		case 1:
		case 11:
			controller = new SocialLoginManager(1,context);
			// When the app is missing, the dialog is dismissed and a toast is shown; the new
			// controller stays set but is not used.
			if (!controller.isAvailable()) {
				Utils.dismissProgressDialog(context);
				Utils.showToast(context.getResources().getString(R.string.no_install_qq));
				return;
			}
			break;
		case 2:
		case 22:
			controller = new SocialLoginManager(2,context);
			if (!controller.isAvailable()) {
				Utils.dismissProgressDialog(context);
				Utils.showToast(context.getResources().getString(R.string.no_install_wx_tip));
				return;
			}
			break;
		case 3:
			controller = new SocialLoginManager(3,context);
			if (!controller.isAvailable()) {
				Utils.dismissProgressDialog(context);
				Utils.showToast(context.getResources().getString(R.string.no_install_weibo));
				return;
			}
			break;
		// Other types leave controller null because it was cleared above, so the else branch below
		// only dismisses the dialog.
		default:
			break;
		}
		if (data != null && controller != null) {
			controller.setShareType(type);
			ShareInfo shareInfo = new ShareInfo();
			shareInfo.setShareTitle(data.title);
			shareInfo.setShareText(data.content);
			// data.url goes into the thumb URL field, which WeChatShare.shareWebpage uses as the
			// link target.
			shareInfo.setThumbUrl(data.url);
			shareInfo.setImageUrl(data.imageUrl);
			controller.setShareCallback(callback);
			controller.share(shareInfo, shareType);
		} else {
			Utils.dismissProgressDialog(context);
		}
	}

}
