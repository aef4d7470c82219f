/*
 * Implements the SocialPlatform contract for WeChat on top of the Open SDK's IWXAPI, built from
 * the application context. login sends an authorization request when the app is installed and new
 * enough. share picks the target scene from the stored share type, then dispatchShare picks text,
 * image or webpage content from its type argument and sends a SendMessageToWX request. The scene
 * and share type are instance fields, so setShareType must be called before share.
 * onActivityResult and onNewIntent are empty, and the stored callbacks are only exposed through
 * getters.
 */
package com.alsania.ui.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.mifeng.ui.R;
import com.alsania.ui.share.callback.PlatformAuthListener;
import com.alsania.ui.share.callback.ShareCallback;
import com.alsania.ui.image.BitmapLoader;
import com.alsania.ui.image.ImageUtils;
import com.alsania.ui.share.model.ShareInfo;
import com.alsania.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WeChatShare implements SocialPlatform {

	/**
	 * Set by setShareType: 2, 22 or 222 select the scene in share(), and any other value makes
	 * share send nothing.
	 */
	private int shareType;
	private Context context;
	/**
	 * Written by share() just before dispatchShare and read by the builders when each request is
	 * made, possibly on the worker thread.
	 */
	private int scene;
	private ShareCallback callback;
	private PlatformAuthListener listener;
	private final IWXAPI api;

	/**
	 * Created lazily by getInstance; the public constructor can still make separate instances.
	 */
	private static WeChatShare instance;

	public WeChatShare(Context context) {
		// Only the application context is kept, so the object holds no activity.
		this.context = context.getApplicationContext();
		api = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
	}
	
	public static WeChatShare getInstance(Context context) {
		if (instance == null) {
			instance = new WeChatShare(context);
		}
		return instance;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onNewIntent(Intent data) {

	}

	
	@Override
	public void login() {
		// Without the app installed, the caller's progress dialog is closed and a toast is shown.
		if (!isWxInstalled()) {
			Utils.dismissProgressDialog(context);
			Toast.makeText(context, context.getResources().getString(R.string.no_install_wx_tip), Toast.LENGTH_SHORT).show();
			return;
		}
		// The request is sent only when the installed app reports a supported API level above this
		// constant; otherwise a version-too-low toast appears and the dialog is not dismissed
		// here.
		if (api.getWXAppSupportAPI() > 0x21020001) {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			String state = String.valueOf("123");
			req.state = state;
			api.sendReq(req);
		}else {
			Toast.makeText(context, context.getResources().getString(R.string.wx_verson_low_tip), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setLoginCallback(PlatformAuthListener listener) {
		this.listener = listener;
	}

	public PlatformAuthListener getListener() {
		return listener;
	}

	@Override
	public void setShareCallback(ShareCallback callback) {
		this.callback = callback;
	}

	public ShareCallback getCallback() {
		return callback;
	}
	
	@Override
	public void setShareType(int shareType) {
		this.shareType = shareType;
	}



	/**
	 * type is the content kind (100001 text, 100002 image, 100003 webpage) and is separate from
	 * shareType, which picks the scene; for example, shareType 22 with type 100003 posts a link to
	 * the timeline.
	 */
	@Override
	public void share(ShareInfo info, int type) {
		/**
		 * 根据分享类型选择微信好友、朋友圈或收藏。
		 */
		if (shareType == 2) {
			scene = SendMessageToWX.Req.WXSceneSession;
			dispatchShare(info, type);
		} else if (shareType == 22) {
			scene = SendMessageToWX.Req.WXSceneTimeline;
			dispatchShare(info, type);
		}else if (shareType == 222) {
			scene = SendMessageToWX.Req.WXSceneFavorite;
			dispatchShare(info, type);
		}
	}

	@Override
	public boolean isAvailable() {
		// Any exception from the SDK check is reported as unavailable instead of being thrown.
		try {
			return isWxInstalled();
		}catch (Exception e) {
			return false;
		}
	}
	
	public boolean isWxInstalled(){
		return api.isWXAppInstalled();
	}

	// 100001: 文本, 100002: 图片, 100003: 网页；有网络图片时在子线程中分享
	private void dispatchShare(final ShareInfo info,final int type) {
		// Checked again because share can be called without isAvailable; on this path no progress
		// dialog is dismissed.
		if (!isWxInstalled()) {
			Toast.makeText(context, context.getResources().getString(R.string.no_install_wx_tip), Toast.LENGTH_SHORT).show();
			return;
		}
		// With no image URL nothing is fetched, so the request is built and sent on the calling
		// thread; an unmatched type sends nothing.
		if (TextUtils.isEmpty(info.getImageUrl())) {
			if (type == 100001) {
				shareText(info);
			}else if (type == 100002) {
				shareImage(info);
			}else if (type == 100003) {
				shareWebpage(info);
			}
			return;
		}
		// With an image URL, the builders may fetch it through BitmapLoader, so the work runs on a
		// new thread instead of the caller's.
		Thread shareThread = new Thread(){
			public void run() {
				super.run();
				if (type == 100001) {
					shareText(info);
				}else if (type == 100002) {
					shareImage(info);
				}else if (type == 100003) {
					shareWebpage(info);
				}
			};
		};
		shareThread.start();
	}
	
	private void shareText(ShareInfo info){
		WXTextObject textObj = new WXTextObject();
		textObj.text = info.getShareText();
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.title = info.getShareTitle();
		msg.description = info.getShareText();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	private void shareImage(ShareInfo info){
		Bitmap image = null;
		WXImageObject imgObj = null;
		// getLinkUrl is used as a local file path; when it is set, it wins over the image URL.
		String localImagePath = info.getLinkUrl();
		String url = info.getImageUrl();
		if (TextUtils.isEmpty(localImagePath)) {
			if (!TextUtils.isEmpty(url)) {
				image = loadBitmap(url);
			}
			// If the URL is empty or loading fails, image is null and the image object is built
			// from null.
			imgObj = new WXImageObject(image);
		}else {
			imgObj = new WXImageObject();
			// The full image is downsampled toward 1280 by 720 and sent by path, while a separate
			// 200-pixel-box copy below becomes the thumbnail.
			imgObj.setImagePath(ImageUtils.compressToPath(localImagePath));
		}
		WXMediaMessage msg = new WXMediaMessage(imgObj);
		if (!TextUtils.isEmpty(localImagePath)) {
			// Each call writes another temp file; decoding it gives the thumbnail bitmap.
			File f = ImageUtils.compressToFile(localImagePath);
			Bitmap shareBitmap = BitmapFactory.decodeFile(f.getPath());//图片压缩
			msg.setThumbImage(shareBitmap);
		}else {
			if (image != null) msg.setThumbImage(image);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
	
	private void shareWebpage(ShareInfo info){
		WXWebpageObject webObj = new WXWebpageObject();
		// The thumb URL field holds the link target, which ShareHelper fills from ShareData.url.
		webObj.webpageUrl = info.getThumbUrl();
		WXMediaMessage msg = new WXMediaMessage(webObj);
		String localImagePath = info.getLinkUrl();
		String url = info.getImageUrl();
		if (!TextUtils.isEmpty(localImagePath)) {
			File f = ImageUtils.compressToFile(localImagePath);
			Bitmap shareBitmap = BitmapFactory.decodeFile(f.getPath());//图片压缩
			msg.setThumbImage(shareBitmap);
		}else {
			// A remote thumbnail is attached only if loading returns a bitmap; otherwise the link
			// is sent without one.
			if (!TextUtils.isEmpty(url)){
				Bitmap image = null;
				image = loadBitmap(url);
				if (image != null) {
						msg.setThumbImage(image);
				}
			}
		}
		msg.title = info.getShareTitle();
		msg.description = info.getShareText();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");;
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	private Bitmap loadBitmap(String to) {
		return BitmapLoader.loadBitmap(context,to);
	}
	
	/**
	 * Builds a request tag from the type prefix plus the current millisecond count, for example
	 * "img" followed by the millis; a null type yields the millis alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
