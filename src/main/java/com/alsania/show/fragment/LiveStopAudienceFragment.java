/*
 * Shows the end-of-show screen a viewer sees inside AudioShowActivity. It shows the viewer count
 * and two recommended rooms, each with its avatar, name, visitor count and grade icon, along with
 * share, follow, back and close buttons. newInstance packs every value into the argument Bundle,
 * initViews reads it back into fields, binds the views and wires one shared AudienceClickListener,
 * and updateData later overwrites the same fields and views in place. The click listener, shareTo
 * and buildShareInfo read those fields and the host activity's anchorInfo, userInfo and roomInfo2,
 * so initViews must run before updateData or any click.
 */
package com.alsania.show.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.data.ShareData;
import com.alsania.fragment.BaseFragment;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.image.ShareHelper;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.ui.share.callback.ShareListener;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;

import java.text.DecimalFormat;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 观众退出直播间
 */
public class LiveStopAudienceFragment extends BaseFragment {
	private AudioShowActivity activity;
	private TextView audienceNumView;
	private Button backButton;
	private Button stopCloseButton;
	private Button attentionButton;
	private ImageView friendGroupShareImage;
	private ImageView weiboShareImage;
	private ImageView weixinShareImage;
	private ImageView qzoneShareImage;
	private ImageView qqShareImage;
	private RelativeLayout recommendRoom1Layout;
	private RelativeLayout recommendRoom2Layout;
	private TextView recommendName1View;
	private TextView recommendNum1View;
	private TextView recommendName2View;
	private TextView recommendNum2View;
	private String room1Avatar;
	private String room2Avatar;
	private int room1Id;
	private int room2Id;
	private String room1Name;
	private String room2Name;
	private int room1Visitors;
	private int room2Visitors;
	private ImageView recommendRoom1Image;
	private ImageView recommendRoom2Image;
	/**
	 * Count passed in as yupiao; besides being stored it is only used to fill the {tickeCount}
	 * placeholder of the share text.
	 */
	private int ticketCount;
	/**
	 * Viewer total shown in audienceNumView and substituted for {visitCount} when building the
	 * share text.
	 */
	private int audienceNum;
	
	private ImageView firstAnchorStatusImage;
	private ImageView twoAnchorStatusImage;
	private ImageView firstAnchorGradeImage;
    private ImageView twoAnchorGradeImage;

	/**
	 * 
	 * @param audienceNum 观众人数
	 * @param room1_roomid 推荐房间号1
	 * @param room2_roomid 推荐房间号2
	 * @param room1_avatar 推荐房间1头像
	 * @param room2_avatar 推荐房间2头像
	 * @param room1_visitor  房间1人数
	 * @param room2_visitor  房间2人数
	 * @param room1_name 房间1 名字
	 * @param room2_name 房间2 名字
	 * @param yupiao 鱼票
	 * @param levelUrl1 房间1 等级图标
	 * @param levelUrl2 房间2 等级图标
	 */
	public static LiveStopAudienceFragment newInstance(int audienceNum,
			int room1_roomid, int room2_roomid, String room1_avatar, String room2_avatar,
			int room1_visitor, int room2_visitor, String room1_name, String room2_name,int yupiao,String levelUrl1,String levelUrl2) {
		// Room names go in with putSerializable while initViews reads them back with getString;
		// the stored object is still a String, so the pair round-trips.
		LiveStopAudienceFragment liveStop = new LiveStopAudienceFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("yupiao", yupiao);
		bundle.putInt("audienceNum", audienceNum);
		bundle.putInt("room1_roomid", room1_roomid);
		bundle.putInt("room2_roomid", room2_roomid);
		bundle.putString("room1_avatar", room1_avatar);
		bundle.putString("room2_avatar", room2_avatar);
		bundle.putString("level_url1", levelUrl1);
		bundle.putString("level_url2", levelUrl2);
		bundle.putInt("room1_visitor", room1_visitor);
		bundle.putInt("room2_visitor", room2_visitor);
		bundle.putSerializable("room1_name", room1_name);
		bundle.putSerializable("room2_name", room2_name);
		liveStop.setArguments(bundle);
		return liveStop;
	}
	@Override
	protected View createContentView() {
		// The layout is inflated without a parent; BaseFragment presumably looks up views in it
		// through findContentView.
		return View.inflate(getActivity(), R.layout.fragment_stop_live_audience, null);
	}

	@Override
	protected void initViews() {
		// The cast ties this fragment to AudioShowActivity; the fields roomInfo2, anchorInfo and
		// userInfo read later all come from it.
		activity = (AudioShowActivity) getActivity();
		// 控件引用
		int width = (activity.getWindowManager().getDefaultDisplay().getWidth()-DensityUtils.dip2px(activity, 60.0F))/2;
		AudienceClickListener listener =  new AudienceClickListener();
		ticketCount = getArguments().getInt("yupiao");
		audienceNum = getArguments().getInt("audienceNum");
		room1Id =getArguments().getInt("room1_roomid");
		room2Id =getArguments().getInt("room2_roomid");
		room1Avatar = getArguments().getString("room1_avatar");
		room2Avatar = getArguments().getString("room2_avatar");
		room1Visitors = getArguments().getInt("room1_visitor");
		room2Visitors = getArguments().getInt("room2_visitor");
		room1Name = getArguments().getString("room1_name");
		room2Name = getArguments().getString("room2_name");
		String level1Url = getArguments().getString("level_url1");
		String level2Url = getArguments().getString("level_url2");
		
		audienceNumView = (TextView) findContentView(R.id.tv_audience_num);
		backButton = (Button) findContentView(R.id.btn_back);
		stopCloseButton = (Button) findContentView(R.id.btn_stop_close);
		attentionButton = (Button) findContentView(R.id.btn_attention);
		friendGroupShareImage = (ImageView) findContentView(R.id.iv_share_friend_group);
		qqShareImage = (ImageView) findContentView(R.id.iv_share_qq);
		qzoneShareImage = (ImageView) findContentView(R.id.iv_share_qzone);
		weiboShareImage = (ImageView) findContentView(R.id.iv_share_weibo);
		weixinShareImage = (ImageView) findContentView(R.id.iv_share_weixin);
		firstAnchorGradeImage = (ImageView)findContentView(R.id.iv_stop_live_first_anchor_grade);
        // Grade icons are loaded here with whatever URL was passed, while updateData only reloads
        // them when both URLs are non-empty.
        ImageLoader.getInstance(activity).displayImage(level1Url, firstAnchorGradeImage);
        twoAnchorGradeImage = (ImageView)findContentView(R.id.iv_stop_live_two_anchor_grade);
        ImageLoader.getInstance(activity).displayImage(level2Url, twoAnchorGradeImage);
		firstAnchorStatusImage = (ImageView)findContentView(R.id.iv_stop_live_first_anchor_status);
		// Setting the frame-animation resource and then stopping a running drawable before start
		// makes each status animation begin from its first frame; the cast requires
		// R.anim.video_room_showing to inflate to an AnimationDrawable.
		firstAnchorStatusImage.setImageResource(R.anim.video_room_showing);
		AnimationDrawable drawable = (AnimationDrawable) firstAnchorStatusImage.getDrawable();
		if (drawable.isRunning()) {
			drawable.stop();
		}
		drawable.start();
		twoAnchorStatusImage = (ImageView)findContentView(R.id.iv_stop_live_two_anchor_status);
		twoAnchorStatusImage.setImageResource(R.anim.video_room_showing);
		AnimationDrawable drawable1 = (AnimationDrawable) twoAnchorStatusImage.getDrawable();
		if (drawable1.isRunning()) {
			drawable1.stop();
		}
		drawable1.start();
		recommendName1View = (TextView) findContentView(R.id.tv_recommend_name1);
		recommendName2View = (TextView) findContentView(R.id.tv_recommend_name2);
		recommendNum1View = (TextView) findContentView(R.id.tv_recommend_num1);
		recommendNum2View = (TextView) findContentView(R.id.tv_recommend_num2);
		recommendRoom1Image = (ImageView) findContentView(R.id.iv_recommend_room1);
		recommendRoom2Image = (ImageView) findContentView(R.id.iv_recommend_room2);
		recommendRoom2Layout = (RelativeLayout) findContentView(R.id.rl_recommend_room2);
		recommendRoom1Layout = (RelativeLayout) findContentView(R.id.rl_recommend_room1);
		
		// Concatenating with "" turns the int into text; passing the bare int to setText would be
		// taken as a string resource id.
		audienceNumView.setText(""+audienceNum);
		recommendName1View.setText(room1Name);
		recommendName2View.setText(room2Name);
		String visitor1 = room1Visitors+"";
		// Counts of 10000 and up are shown in units of 万 with one decimal: 12345 becomes 1.2345,
		// formatted by ".0" as "1.2万"; 9999 stays "9999".
		if(room1Visitors >= 10000){//大于10000 显示以万为单位
			DecimalFormat format = new DecimalFormat(".0");  
			visitor1 = (format.format(room1Visitors/10000.0F))+"万";
		}
		recommendNum1View.setText(visitor1);
		String visitor2 = room2Visitors+"";
		if(room2Visitors >= 10000){//大于10000 显示以万为单位
			DecimalFormat format = new DecimalFormat(".0");  
			visitor2 = (format.format(room2Visitors/10000.0F))+"万";
		}
		recommendNum2View.setText(visitor2);
		backButton.setOnClickListener(listener);
		friendGroupShareImage.setOnClickListener(listener);
		qqShareImage.setOnClickListener(listener);
		qzoneShareImage.setOnClickListener(listener);
		weiboShareImage.setOnClickListener(listener);
		weixinShareImage.setOnClickListener(listener);
		attentionButton.setOnClickListener(listener);
		recommendRoom2Layout.setOnClickListener(listener);
		recommendRoom1Layout.setOnClickListener(listener);
		stopCloseButton.setOnClickListener(listener);
		
		// Both tiles are forced to width by width squares using the value computed at the top of
		// this method.
		recommendRoom1Layout.getLayoutParams().height = width;
		recommendRoom1Layout.getLayoutParams().width = width;
		recommendRoom2Layout.getLayoutParams().height = width;
		recommendRoom2Layout.getLayoutParams().width = width;
		
		// Avatars load only when both URLs are non-empty; if either is empty, neither image is
		// requested.
		if (!TextUtils.isEmpty(room1Avatar) && !TextUtils.isEmpty(room2Avatar)) {
			ImageLoader.getInstance(activity).displayImage(room1Avatar, recommendRoom1Image);
			ImageLoader.getInstance(activity).displayImage(room2Avatar, recommendRoom2Image);
		}
		// Relation 2 or 3 always hides the follow button; for any other value it shows only when
		// the login is not a visitor login.
		switch (activity.roomInfo2.getRelation()) {
		case 2:
		case 3:
			attentionButton.setVisibility(View.GONE);
			break;
		default:
		{
			if(!AppPreferenceStore.isVisitorLogin()){
				attentionButton.setVisibility(View.VISIBLE);
			}else{
				attentionButton.setVisibility(View.GONE);
			}
		}
			break;
		}
	}
	
	//观众退出分享
		private void shareTo(final int shareLocation){
			// The host activity is told to prepare before ShareHelper starts; the content comes
			// from buildShareInfo and is null when no share template is stored.
			activity.prepareShare();
			ShareHelper.startShare(shareLocation,100003,activity, buildShareInfo(),new ShareListener(activity, new ShareListener.ShareDoneCallback() {
				@Override
				public void onDone() {
					// The completion callback can arrive after the activity started exiting, so
					// the share result is requested only while it is still present and
					// isShouldExit is false.
					if (activity!=null&&!activity.isShouldExit()) {
						activity.requestShareResult();
					}
				}
			}));
		}

	private ShareData buildShareInfo(){
		// Picks one template at random from the JSON array saved through AppPreferences.getLiveEnd
		// and fills its placeholders; it returns null for an empty string, an empty array or
		// unparseable JSON.
		Random random = new Random();
		String sInfo = AppPreferences.getLiveEnd();
		if(!TextUtils.isEmpty(sInfo)){
			try {
				JSONArray shareInfoArray = new JSONArray(sInfo);
				if (shareInfoArray.length() == 0) {
					return null;
				}
				// nextInt(length) yields 0 to length-1, so with three templates each has a
				// one-in-three chance.
				JSONObject item = shareInfoArray.optJSONObject(random.nextInt(shareInfoArray.length()));
				ShareData shareData = new ShareData();
				// Placeholders are plain text replacements; with audienceNum 35 and ticketCount 8,
				// "{visitCount}" becomes "35" and "{tickeCount}" becomes "8", and any other braces
				// stay untouched.
				shareData.content = item.optString("content").replace("{nickname}", activity.anchorInfo.getAnchor_nickname());
				shareData.content = shareData.content.replace("{visitCount}", audienceNum+"");
				shareData.content = shareData.content.replace("{tickeCount}", ticketCount+"");
				shareData.title = item.optString("title").replace("{nickname}", activity.anchorInfo.getAnchor_nickname());
				// After {showid} is replaced, "&source=" and the viewer's room id are appended
				// directly, so the template URL must already carry a query string.
				shareData.url = item.optString("url").replace("{showid}", activity.anchorInfo.getShowId()+"")+"&source="+activity.userInfo.getRoomId();
				shareData.imageUrl = activity.anchorInfo.getAnchor_avatar();
				return shareData;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	
	
	
	
	//监听
	public class AudienceClickListener implements View.OnClickListener{			
		/**
		 * One listener serves every clickable view: the five share images pass their own location
		 * code to shareTo, the two tiles enter their rooms, and the buttons go home, follow or
		 * close.
		 */
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.iv_share_friend_group:
				shareTo(22);
				break;
			case R.id.iv_share_qq:
				shareTo(1);
				break;
			case R.id.iv_share_qzone:
				shareTo(11);
				break;
			case R.id.iv_share_weibo:
				shareTo(3);
				break;
			case R.id.iv_share_weixin:
				shareTo(2);
				break;
			case R.id.rl_recommend_room1://跳转房间1
				// The stored avatar goes along with the room id, so the room opens with the same
				// picture shown on the tile.
				AudioShowLauncher.enterRoomWithAvatar(activity, room1Id, room1Avatar);
				break;
			case R.id.rl_recommend_room2://跳转房间2
				AudioShowLauncher.enterRoomWithAvatar(activity, room2Id, room2Avatar);
				break;
			case R.id.btn_back://返回
				// Starts HomeActivity without finishing the current activity.
				intent = new Intent(activity, HomeActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.btn_attention://关注
				// The follow button hides as soon as the request is sent, without waiting for its
				// reply.
				activity.sendAnchorRelationRequest(1);//发送关注请求
				attentionButton.setVisibility(View.GONE);
				break;
			case R.id.btn_stop_close://关闭
				// Close does not finish anything here; the activity hides the container that holds
				// this fragment.
				activity.hideStopContainer();
				break;
			}
		}
	}
	@Override
	public void loadData() {
		
	}
	
	//更新界面
	public void updateData(int audienceNum,
			int room1_roomid, int room2_roomid, String room1_avatar, String room2_avatar,
			int room1_visitor, int room2_visitor, String room1_name, String room2_name,int yupiao,String levelUrl1,String levelUrl2){
		// Refreshes the screen with new values after initViews has bound the views; it repeats the
		// same formatting, avatar and follow-button rules as initViews.
		ticketCount = yupiao;
		this.audienceNum = audienceNum;
		this.room1Id = room1_roomid;
		this.room2Id = room2_roomid;
		this.room1Avatar = room1_avatar;
		this.room2Avatar = room2_avatar;
		this.room1Visitors = room1_visitor;
		this.room2Visitors = room2_visitor;
		this.room1Name = room1_name;
		this.room2Name = room2_name;
		
		audienceNumView.setText(""+this.audienceNum);
		recommendName1View.setText(this.room1Name);
		recommendName2View.setText(this.room2Name);
		String visitor1 = this.room1Visitors+"";
		if(this.room1Visitors >= 10000){//大于10000 显示以万为单位
			visitor1 = (new DecimalFormat(".0").format(this.room1Visitors/10000.0F))+"万";
		}
		recommendNum1View.setText(visitor1);
		String visitor2 = this.room2Visitors+"";
		if(this.room2Visitors >= 10000){//大于10000 显示以万为单位
			visitor2 = (new DecimalFormat(".0").format(this.room2Visitors/10000.0F))+"万";
		}
		recommendNum2View.setText(visitor2);

		
		// As in initViews, tile avatars change only when both URLs are non-empty, otherwise the
		// previous images stay.
		if (!TextUtils.isEmpty(this.room1Avatar) && !TextUtils.isEmpty(this.room2Avatar)) {
			ImageLoader.getInstance(activity).displayImage(this.room1Avatar, recommendRoom1Image);
			ImageLoader.getInstance(activity).displayImage(this.room2Avatar, recommendRoom2Image);
		}
		// Level URLs are not kept in fields; they are shown only when both are non-empty, leaving
		// earlier icons in place otherwise.
		if(!TextUtils.isEmpty(levelUrl1) && !TextUtils.isEmpty(levelUrl2)) {
			ImageLoader.getInstance(activity).displayImage(levelUrl1, firstAnchorGradeImage);
			ImageLoader.getInstance(activity).displayImage(levelUrl2, twoAnchorGradeImage);
		}
		
		//关注刷新
		switch (activity.roomInfo2.getRelation()) {
		case 2:
		case 3:
			attentionButton.setVisibility(View.GONE);
			break;
		default:
		{
			if(!AppPreferenceStore.isVisitorLogin()){
				attentionButton.setVisibility(View.VISIBLE);
			}else{
				attentionButton.setVisibility(View.GONE);
			}
		}
			break;
		}
		
	}

}
