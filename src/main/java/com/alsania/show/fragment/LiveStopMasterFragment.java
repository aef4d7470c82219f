/*
 * Shows the anchor's end-of-show summary inside LiveStopActivity: tickets and visitors received,
 * share buttons and a back button. initViews loads the logged-in UserInfo, wires
 * MasterClickListener and calls requestStats, whose reply comes back through MessageHandler into
 * handleStatsResponse, which fills ticketCount and visitorCount and their views. Sharing goes
 * through shareTo and then buildShareInfo, which reads those two counts and userInfo, so a share
 * made before the stats reply carries 0 for both. ShareResultHandler turns share outcomes posted
 * by shareCallback into toasts, holding the activity only through a weak reference.
 */
package com.alsania.show.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.ShareData;
import com.alsania.data.UserInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.LiveStopActivity;
import com.alsania.ui.image.ShareHelper;
import com.alsania.ui.share.callback.ShareCallback;
import com.alsania.ui.share.callback.ShareListener;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveStopMasterFragment extends BaseFragment {
	private LiveStopActivity activity;
	private Button backButton;
	private ImageView friendGroupShareImage;
	private ImageView weiboShareImage;
	private ImageView weixinShareImage;
	private ImageView qzoneShareImage;
	private ImageView qqShareImage;
	private int ticketCount;
	private TextView audienceNumView,yupiaoNumView;
	private int visitorCount;
	/**
	 * Created with the fragment, on the thread that instantiates it, and passed to addTask so the
	 * stats reply is handled here.
	 */
	private MessageHandler messageHandler = new MessageHandler();
	private ShareResultHandler shareHandler;
	private UserInfo userInfo;
	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.fragment_stop_live_master, null);
	}

	@Override
	protected void initViews() {
		activity = (LiveStopActivity) getActivity();
		shareHandler = new ShareResultHandler(activity);
		// Login info is loaded once here; the nickname, room id and avatar used for sharing all
		// come from it.
		userInfo = AppPreferences.loadLoginInfo(activity);
		// 控件引用
		MasterClickListener listener = new MasterClickListener();
		audienceNumView = (TextView) findContentView(R.id.tv_audience_num);
		yupiaoNumView = (TextView) findContentView(R.id.tv_yupiao_num);
		backButton = (Button) findContentView(R.id.btn_back);
		
		friendGroupShareImage = (ImageView) findContentView(R.id.iv_share_friend_group);
		qqShareImage = (ImageView) findContentView(R.id.iv_share_qq);
		qzoneShareImage = (ImageView) findContentView(R.id.iv_share_qzone);
		weiboShareImage = (ImageView) findContentView(R.id.iv_share_weibo);
		weixinShareImage = (ImageView) findContentView(R.id.iv_share_weixin);
		backButton.setOnClickListener(listener);
		friendGroupShareImage.setOnClickListener(listener);
		qqShareImage.setOnClickListener(listener);
		qzoneShareImage.setOnClickListener(listener);
		weiboShareImage.setOnClickListener(listener);
		weixinShareImage.setOnClickListener(listener);
		// Stats are requested as the last step, after every view the reply writes to has been
		// bound.
		requestStats();
	}
	
	
    /**
     * Sends task 21000 with type 3; the activity runs it and reports back to messageHandler, whose
     * what carries 21000 and obj the result map.
     */
    public void requestStats() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("type", 3);
        TaskRequest taskReq = new TaskRequest(21000, params);
        activity.addTask(taskReq, activity, messageHandler);
    }
    /**
     * values[0] is the task type and values[1] the result map; a null map is ignored, and a
     * missing or wrongly typed key throws during the cast, which MessageHandler catches.
     */
    private void handleStatsResponse(Object... values) {
        int type = (Integer) values[0];
        HashMap<?, ?> result = (HashMap<?, ?>) values[1];
        if (result == null)
            return;
        int statuscode = (Integer) result.get(ApiConfig.statusCodeKey);
        String message = (String) result.get(ApiConfig.messageKey);
        switch (type) {
        case 21000:
            if (statuscode == 0) {
            	ticketCount = ((Integer) result.get("tickets")).intValue(); // 直播期间收到鱼票 
            	visitorCount = (Integer) result.get("visitors");
            	yupiaoNumView.setText(""+ticketCount);
        		audienceNumView.setText(""+visitorCount);
            } else {
                Utils.showToast(activity, message);
            }
            break;

        }
    }

	
	//主播退出分享
	private ShareData buildShareInfo(){
		Random random = new Random();
		String sInfo = AppPreferences.getLiveEnd();
		if(!TextUtils.isEmpty(sInfo)){
			try {
				JSONArray shareInfoArray = new JSONArray(sInfo);
				if (shareInfoArray.length() == 0) {
					return null;
				}
				JSONObject item = shareInfoArray.optJSONObject(random.nextInt(shareInfoArray.length()));
				ShareData shareData = new ShareData();
				// Same template scheme as the audience screen but filled from the anchor's own
				// login info; a nickname placeholder becomes userInfo.getNickname().
				shareData.content = item.optString("content").replace("{nickname}", userInfo.getNickname());
				shareData.content = shareData.content.replace("{visitCount}", visitorCount+"");
				shareData.content = shareData.content.replace("{tickeCount}", ticketCount+"");
				shareData.title = item.optString("title").replace("{nickname}", userInfo.getNickname());
				// The room id serves both as the {showid} value and as the source parameter.
				shareData.url = item.optString("url").replace("{showid}", userInfo.getRoomId()+"")+"&source="+userInfo.getRoomId();
				shareData.imageUrl = userInfo.getAvatar();
				// The filled content is also stored on the activity for later use there.
				activity.shareContent = shareData.content;
				return shareData;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private void shareTo(final int shareSource,final int shareLocation){
		// shareSource is stored on the activity before the share starts, so the activity can read
		// it when share() runs in the completion callback.
		activity.shareSource=shareSource;
		ShareHelper.startShare(shareLocation,100003,activity, buildShareInfo(),new ShareListener(activity,new ShareListener.ShareDoneCallback() {
			@Override
			public void onDone() {
				if (activity!=null&&!activity.isFinishing()) {
					activity.share();
				}
			}
		}));
	}

	/**
	 * Holds LiveStopActivity weakly so a queued message does not keep a finished activity alive;
	 * what 0, 1 and 2 mean failure, success and cancel, and only success also calls share().
	 */
	class ShareResultHandler extends Handler {
		WeakReference<LiveStopActivity> activityRef;

		ShareResultHandler(LiveStopActivity act) {
			activityRef = new WeakReference<LiveStopActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			LiveStopActivity act = activityRef.get();
			switch (msg.what) {
			case 0: // failed
				Utils.showToast(act, R.string.share_fail);
				break;
			case 1: // successfully
				Utils.showToast(act, R.string.share_success);
				act.share();
				break;
			case 2: // cancelled
				Utils.showToast(act, R.string.share_cancel);
				break;

			}
		}

	}


	/**
	 * 分享回调.
	 */
	private ShareCallback shareCallback = new ShareCallback() {

		@Override
		public void onSuccess() {
			Utils.hideLoadingDialog(activity);
			shareHandler.sendEmptyMessage(1);
		}

		@Override
		public void onFailure() {
			Utils.hideLoadingDialog(activity);
			shareHandler.sendEmptyMessage(0);

		}

		@Override
		public void onCancel() {
			Utils.hideLoadingDialog(activity);
			shareHandler.sendEmptyMessage(2);
		}
	};
	
	
	
	//监听
	public class MasterClickListener implements View.OnClickListener{			
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.iv_share_friend_group:
				shareTo(2,22);
				break;
			case R.id.iv_share_qq:
				shareTo(4,1);
				break;
			case R.id.iv_share_qzone:
				shareTo(5,11);
				break;
			case R.id.iv_share_weibo:
				shareTo(1,3);
				break;
			case R.id.iv_share_weixin:
				shareTo(3,2);
				break;
			case R.id.btn_back://返回
				intent = new Intent(activity, HomeActivity.class);
				activity.startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void loadData() {
		
	}

	private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (messageHandler == null)
                return;
            try {
                // msg.what, msg.obj and msg.arg1 become values[0], values[1] and values[2]; any
                // exception while handling is printed and the message dropped.
                handleStatsResponse(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
