/*
 * Shows one army group's page: header details, up to five member avatars, up to three guarded
 * anchors and a ranking of up to ten contributors, and lets the user join, switch badge display or
 * open related screens. onCreate loads the logged-in user and binds every view in init, and
 * onResume starts two fetches. An HTTP request feeds showTeamPerson, which fills teamPerson. A
 * task of type 20021 is queued with the handler, which passes messages to refresh and then
 * showContributions. Join and badge actions report through handleActionResult, which on success
 * starts both fetches again. Several click branches read teamPerson, anchorList and
 * contributionList.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.adapter.MassListAdapter;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.data.BadgeManager;
import com.alsania.data.StatusRequest;
import com.alsania.data.TeamPersonParser;
import com.alsania.data.UserInfo;
import com.alsania.net.ApiConfig;
import com.alsania.resource.ResourceManager;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.TeamContributionBean;
import com.alsania.show.bean.TeamMemberListBean;
import com.alsania.show.bean.TeamPersonBean;
import com.alsania.show.bean.TeamProtectAnchorBean;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.ArmyBadgeView;
import com.alsania.view.DialogBuilder;
import com.alsania.view.TeamMenuView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements TeamMenuListener so the bottom menu opened by showRightMenu can call close() on this
 * screen.
 */
public class TeamPersonActivity extends BaseActivity implements View.OnClickListener, TeamMenuView.TeamMenuListener{
	private TextView titleText;
	private RelativeLayout rightLayout;
	private ImageView redDotImage;
	private ArmyBadgeView groupBadge;
	private ArmyBadgeView personLevelBadge;
	private RelativeLayout medalUseLayout;
	/**
	 * Ten ranking-row ids; slot i shows contributionList entry i, and onClick's default branch
	 * searches this array to turn a tapped row back into that index.
	 */
	private int[] contributionLayoutIds;
	/**
	 * Rows are looked up once in init, in the same order as the ids, so every ranking array shares
	 * one index.
	 */
	private RelativeLayout[] contributionLayouts;
	private RelativeLayout memberLayout;
	private ImageView armyIconImage;
	private ImageView levelImage;
	private TextView honorValueText;
	private int[] rankIconIds;
	private ImageView[] rankIcons;
	/**
	 * The first three slots hold -1, so those rows get no level icon; init turns -1 into a null
	 * entry in rankLevelIcons, and showContributions skips null entries.
	 */
	private int[] rankLevelIconIds;
	private ImageView[] rankLevelIcons;
	private int[] rankNameIds;
	private TextView[] rankNameViews;
	private int[] rankContributionIds;
	private TextView[] rankContributionViews;
	/**
	 * The first four slots hold -1; showContributions only reveals a foreground view for slots
	 * five to ten.
	 */
	private int[] rankFgIds;
	private LinearLayout memberIdLayout;
	private ImageView memberOneImage;
	private ImageView memberTwoImage;
	private ImageView memberThreeImage;
	private ImageView memberFourImage;
	private ImageView memberFiveImage;
	private ImageView announcementUpdateImage;
	private TextView noMassText;
	private TextView joinOrSignText;
	private TextView nicknameText;
	private TextView jidText;
	private TextView memberNumText;
	private TextView commanderNameText;
	private TextView announcementContentText;
	private TextView badgeUseText;
	private TextView managerNumText;
	/**
	 * Comes from the launching Intent's "jid" extra, defaulting to 0, and is sent as armyGroupId
	 * by the info, contribution and join requests.
	 */
	private int armyId;//军团ID
	private ListView massListView;
	private MassListAdapter massAdapter;
	private int userId;
	private UserInfo user;
	/**
	 * Set while a contribution task is pending so requestContribution won't queue a second one;
	 * refresh clears it on any reply, whatever the API type.
	 */
	private boolean requesting;
	// 守护模块
	private ImageView protectHeadOne, protectHeadTwo, protectHeadThree;
	private ImageView protectStatusOne, protectStatusTwo, protectStatusThree;
	private TextView protectRankNameOne, protectRankNameTwo, protectRankNameThree;
	private TextView protectContributionOne, protectContributionTwo, protectContributionThree;
	private RelativeLayout protectContributionLayoutOne, protectContributionLayoutTwo, protectContributionLayoutThree;
	private RelativeLayout protectNumLayout;//全部守护页面
	private TextView protectAnchorNumText;//守护主播人数文本
	/**
	 * Stays -1 until showTeamPerson stores the group id from the server; the member-screen click
	 * passes this value, not armyId.
	 */
	private int groupId = -1;//军团ID
	/**
	 * JOIN, SIGN and REFRESH only choose which success toast handleActionResult shows.
	 */
	private final int JOIN = 1;
	private final int SIGN = 2;
	private final int REFRESH = 3;
	private TeamPersonBean teamPerson;
	/**
	 * The three lists are replaced whole by each response and can become null if a key is absent,
	 * so every reader checks for null.
	 */
	private ArrayList<TeamMemberListBean> memberList = new ArrayList<TeamMemberListBean>();
	private ArrayList<TeamContributionBean> contributionList = new ArrayList<TeamContributionBean>();
	private ArrayList<TeamProtectAnchorBean> anchorList = new ArrayList<TeamProtectAnchorBean>();

	/**
	 * Passes each message's what, obj and arg1 into refresh, where what is the API type and obj
	 * the response map; any exception from a malformed reply is printed instead of ending the
	 * activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			if(handler==null)
				return;
			try {
				refresh(msg.what,msg.obj,msg.arg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	

	/**
	 * user must be loaded before any request runs, since requestTeamInfo, applyJoin and
	 * updateBadgeVisibility all read user.getUserId().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_person_layout);
		user = AppPreferences.loadLoginInfo(this);//获取用户信息
		init();
	}

	/**
	 * Runs on first display and on every return from another screen, so group info and the ranking
	 * are fetched again each time; the contribution fetch is skipped while one is still pending.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		requestTeamInfo();
		requestContribution();
	}
	@Override
	public void init() {
		UserInfo info= AppPreferences.loadLoginInfo(this);//获取用户信息
		userId = info.getUserId();
		Intent mintent=getIntent();
		armyId=mintent.getIntExtra("jid",0);
		// Only the back button, right menu, member area and guard-total area get listeners here;
		// badge, join and announcement listeners are added in showTeamPerson once teamPerson
		// exists.
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_nav_title);
		rightLayout = (RelativeLayout) findViewById(R.id.rl_team_person_right);
		rightLayout.setOnClickListener(this);
		redDotImage = (ImageView) findViewById(R.id.iv_team_person_red_dot);
		groupBadge = (ArmyBadgeView) findViewById(R.id.layout_team_group_badge);
		personLevelBadge = (ArmyBadgeView) findViewById(R.id.layout_team_person_level);
		medalUseLayout = (RelativeLayout) findViewById(R.id.rl_team_medal_use);
		contributionLayoutIds = new int[] { 
				R.id.rl_team_contribution1,
				R.id.rl_team_contribution2,
				R.id.rl_team_contribution3,
				R.id.rl_team_person_rank_topfour,
				R.id.rl_team_person_rank_topfive,
				R.id.rl_team_person_rank_topsix,
				R.id.rl_team_person_rank_topseven,
				R.id.rl_team_person_rank_topeight,
				R.id.rl_team_person_rank_topnine,
				R.id.rl_team_person_rank_topten		
		};
		// All ranking arrays have ten slots, which caps how many contribution entries
		// showContributions can place.
		contributionLayouts = new RelativeLayout[contributionLayoutIds.length];
		for (int i = 0; i < contributionLayouts.length; i++) {
			contributionLayouts[i] = (RelativeLayout) findViewById(contributionLayoutIds[i]);
		}
		memberLayout = (RelativeLayout)findViewById(R.id.rl_team_person_member);
		armyIconImage = (ImageView)findViewById(R.id.iv_team_person_icon);
		levelImage = (ImageView)findViewById(R.id.iv_level_image);
		rankIconIds = new int[] { 
				R.id.iv_team_person_rank_one,
				R.id.iv_team_person_rank_two,
				R.id.iv_team_person_rank_three,
				R.id.rl_team_person_rank_topfour_icon,
				R.id.rl_team_person_rank_topfive_icon,
				R.id.rl_team_person_rank_topsix_icon,
				R.id.rl_team_person_rank_topseven_icon,
				R.id.rl_team_person_rank_topeight_icon,
				R.id.rl_team_person_rank_topnine_icon,
				R.id.rl_team_person_rank_topten_icon};
		rankIcons = new ImageView[rankIconIds.length];
		for (int i = 0; i < rankIconIds.length; i++) {
			rankIcons[i] = (ImageView) findViewById(rankIconIds[i]);
		}
		rankLevelIconIds = new int[] {
				-1,
				-1,
				-1,
				R.id.iv_team_person_rank_topfour_levelicon,
				R.id.iv_team_person_rank_topfive_levelicon,
				R.id.iv_team_person_rank_topsix_levelicon,
				R.id.iv_team_person_rank_topseven_levelicon,
				R.id.iv_team_person_rank_topeight_levelicon,
				R.id.iv_team_person_rank_topnine_levelicon,
				R.id.iv_team_person_rank_topten_levelicon};
		// Entries stay null wherever the id is -1, and showContributions checks for null before
		// loading a level image.
		rankLevelIcons = new ImageView[rankLevelIconIds.length];
		for (int i = 0; i < rankLevelIcons.length; i++) {
			if(rankLevelIconIds[i] == -1){
				rankLevelIcons[i] = null;
			}else{
				rankLevelIcons[i] = (ImageView) findViewById(rankLevelIconIds[i]);
			}
		}
		rankNameIds = new int[]{R.id.tv_team_person_rank_name1,
				R.id.tv_team_person_rank_name2,
				R.id.tv_team_person_rank_name3,
				R.id.tv_team_person_rank_topfour_name,
				R.id.tv_team_person_rank_topfive_name,
				R.id.tv_team_person_rank_topsix_name,
				R.id.tv_team_person_rank_topseven_name,
				R.id.tv_team_person_rank_topeight_name,
				R.id.tv_team_person_rank_topnine_name,
				R.id.tv_team_person_rank_topten_name};
		rankNameViews = new TextView[rankNameIds.length];
		for (int i = 0; i < rankNameViews.length; i++) {
			rankNameViews[i] = (TextView)findViewById(rankNameIds[i]);
		}
		rankContributionIds = new int[] { 
				R.id.tv_team_person_rank_contribution1,
				R.id.tv_team_person_rank_contribution2,
				R.id.tv_team_person_rank_contribution3,
				R.id.tv_team_person_rank_topfour_contribution,
				R.id.tv_team_person_rank_topfive_contribution,
				R.id.tv_team_person_rank_topsix_contribution,
				R.id.tv_team_person_rank_topseven_contribution,
				R.id.tv_team_person_rank_topeight_contribution,
				R.id.tv_team_person_rank_topnine_contribution,
				R.id.tv_team_person_rank_topten_contribution};
		rankContributionViews = new TextView[rankContributionIds.length];
		for (int i = 0; i < rankContributionViews.length; i++) {
			rankContributionViews[i] =  (TextView) findViewById(rankContributionIds[i]);
		}
		rankFgIds = new int[]{
				-1,
				-1,
				-1,
				-1,
				R.id.iv_team_person_rank_topfive_fg,
				R.id.iv_team_person_rank_topsix_fg,
				R.id.iv_team_person_rank_topseven_fg,
				R.id.iv_team_person_rank_topeight_fg,
				R.id.iv_team_person_rank_topnine_fg,
				R.id.iv_team_person_rank_topten_fg};
		memberIdLayout = (LinearLayout)findViewById(R.id.ll_member_id);
		memberOneImage = (ImageView)findViewById(R.id.iv_member1);
		memberTwoImage = (ImageView)findViewById(R.id.iv_member2);
		memberThreeImage = (ImageView)findViewById(R.id.iv_member3);
		memberFourImage = (ImageView)findViewById(R.id.iv_member4);
		memberFiveImage = (ImageView)findViewById(R.id.iv_member5);
		announcementUpdateImage = (ImageView)findViewById(R.id.iv_team_person_announcement_update);
		noMassText = (TextView)findViewById(R.id.tv_team_no_mass);
		joinOrSignText = (TextView)findViewById(R.id.tv_team_join_or_sign);
		managerNumText = (TextView)findViewById(R.id.tv_team_manager_num);
		protectAnchorNumText = (TextView)findViewById(R.id.tv_team_protect_anchor_num);
		nicknameText = (TextView)findViewById(R.id.tv_team_person_nickname);
		jidText = (TextView)findViewById(R.id.tv_team_person_jid);
		memberNumText = (TextView)findViewById(R.id.tv_team_person_num);
		commanderNameText = (TextView)findViewById(R.id.tv_team_person_commander_name);
		announcementContentText = (TextView)findViewById(R.id.iv_team_person_announcement_content);
		protectHeadOne = (ImageView) findViewById(R.id.iv_team_protect_rank_head_one);
		protectHeadTwo = (ImageView) findViewById(R.id.iv_team_protect_rank_head_two);
		protectHeadThree = (ImageView) findViewById(R.id.iv_team_protect_rank_head_three);
		protectRankNameOne = (TextView) findViewById(R.id.tv_team_protect_rank_name_one);
		protectRankNameTwo = (TextView) findViewById(R.id.tv_team_protect_rank_name_two);
		protectRankNameThree = (TextView) findViewById(R.id.tv_team_protect_rank_name_three);
		protectContributionOne = (TextView) findViewById(R.id.tv_team_protect_rank_contribution_one);
		protectContributionTwo = (TextView) findViewById(R.id.tv_team_protect_rank_contribution_two);
		protectContributionThree = (TextView) findViewById(R.id.tv_team_protect_rank_contribution_three);
		protectStatusOne = (ImageView) findViewById(R.id.iv_team_protect_rank_status_one);
		protectStatusTwo = (ImageView) findViewById(R.id.iv_team_protect_rank_status_two);
		protectStatusThree = (ImageView) findViewById(R.id.iv_team_protect_rank_status_three);
		protectContributionLayoutOne = (RelativeLayout) findViewById(R.id.rl_protect_contribution_one);
		protectContributionLayoutTwo = (RelativeLayout) findViewById(R.id.rl_protect_contribution_two);
		protectContributionLayoutThree = (RelativeLayout) findViewById(R.id.rl_protect_contribution_three);
		protectNumLayout = (RelativeLayout) findViewById(R.id.rl_team_protect_num);
		memberLayout.setOnClickListener(this);
		protectNumLayout.setOnClickListener(this);
		badgeUseText = (TextView) findViewById(R.id.team_badge_use);
		honorValueText = (TextView) findViewById(R.id.tv_team_honor_value);
		massListView = (ListView) findViewById(R.id.lv_team_mass);
		// The adapter starts with null data, and nothing shown here gives it items.
		massAdapter = new MassListAdapter(this, null);
		massListView.setAdapter(massAdapter);
	}

	/**
	 * Sends armyGroupId and the user's uid; TeamPersonParser turns the reply into a map that the
	 * callback hands straight to showTeamPerson.
	 */
	private void requestTeamInfo() {
		RequestParams params = new RequestParams();
		params.put("armyGroupId", armyId);
		params.put("uid", user.getUserId());
		String url = HttpRequest2.buildUrl(
				"armyservice11/armygroupinfo/getarmygroupjoin.do",
				1);
		TeamPersonParser parser= new TeamPersonParser();
		new HttpRequest2(url, params, parser, this).sendRequest(new OnRequestFinishListener() {
			
			@Override
			public void onRequestFinish(final HttpRequest2 request, Object result) {
				HashMap<Object,Object> resultMap = (HashMap<Object, Object>) result;
				showTeamPerson(resultMap);
			}
		});
	}

	/**
	 * Hides the progress dialog first, whatever the outcome; a null map then changes nothing else,
	 * and a non-success status only shows the server message as a toast.
	 */
	private void showTeamPerson(HashMap<Object, Object> resultMap) {
		Utils.hideProgressDialog(this);
		if(resultMap!=null){
			// The cast expects an Integer under the status key; a missing key would throw here.
			int status = (Integer) resultMap.get(ApiConfig.statusCodeKey);
			String message = (String) resultMap.get(ApiConfig.messageKey);
			if(status == ApiConfig.successCode){//返回数据正确
				// Both lists are stored even when empty or null, but avatars and guard rows are
				// only redrawn when non-empty, so an empty reply leaves the old content on screen.
				memberList = (ArrayList<TeamMemberListBean>) resultMap.get("memberList");//获取成员
				anchorList = (ArrayList<TeamProtectAnchorBean>)resultMap.get("anchorMemberList");//获取守护主播
				if(memberList != null && memberList.size() >0){
					showMembers(memberList);
				}
				if(anchorList != null && anchorList.size() > 0){
					showProtectAnchors(anchorList);
				}
				// On success the parser's map is expected to carry "teamperson"; every later line
				// dereferences it.
				teamPerson = (TeamPersonBean) resultMap.get("teamperson");//获取军团人员信息
				titleText.setText(teamPerson.getArmyName() + getResources().getString(R.string.army_guard));
				groupId = teamPerson.getArmyGroupId();
				nicknameText.setText(teamPerson.getArmyName());
				jidText.setText("ID:" + teamPerson.getShowArmyGroupId());
				commanderNameText.setText(getResources().getString(R.string.army_team_commander) + teamPerson.getCreateArmyUserName());
				// Shows total members over capacity, e.g. 12 and 50 give "12/50"; the same text is
				// written again to managerNumText below.
				memberNumText.setText(teamPerson.getTotalPerson() + "/" + teamPerson.getContainPerson());
				honorValueText.setText(teamPerson.getTotalValue() + "");
				//人数：总人数/可容纳人数
				String divisionNum = teamPerson.getTotalPerson() + "/" + teamPerson.getContainPerson();
				managerNumText.setText(divisionNum);
				//守护：在播主播数/主播总数
				String onshowAnchorNum = resultMap.get("onshowAnchorNum") + "/" + resultMap.get("totalAnchorNum");
				protectAnchorNumText.setText(onshowAnchorNum);
				//红点数
				if(teamPerson.getArmyRole() == 0){//团员
					BadgeManager.getInstance().setArmyRedDotCount(0);
				}else{//团长副团长
					int newJoinCount = (Integer)resultMap.get("memberCount");
					BadgeManager.getInstance().setArmyRedDotCount(newJoinCount);
				}
				
				if(BadgeManager.getInstance().getArmyRedDotCount()>0){
					redDotImage.setVisibility(View.VISIBLE);
				}else{
					redDotImage.setVisibility(View.INVISIBLE);
				}
				
				announcementContentText.setText(teamPerson.getAnnouncement());
				ImageLoader.getInstance(this).displayImage(teamPerson.getArmyIcon(),
						armyIconImage, new AvatarImageListener(armyIconImage));
				ImageLoader.getInstance(this).displayImage(teamPerson.getAppLevelImage(),
						levelImage);
				
				// Status 0 shows a Join button, 1 hides it, and 2 also reveals the right menu; any
				// other value leaves these views unchanged.
				if(teamPerson.getUserStatus() == 0){//0表示未加入
					joinOrSignText.setVisibility(View.VISIBLE);
					joinOrSignText.setBackgroundResource(R.drawable.army_sign_btn);
					joinOrSignText.setText(getResources().getString(R.string.join));
					rightLayout.setVisibility(View.GONE);
				}else if(teamPerson.getUserStatus() == 1){//1表示加入
					joinOrSignText.setVisibility(View.INVISIBLE);
					rightLayout.setVisibility(View.GONE);
				}else if(teamPerson.getUserStatus() == 2){//2表示已签约
					rightLayout.setVisibility(View.VISIBLE);
					joinOrSignText.setVisibility(View.INVISIBLE);
				}
				//0未开启1开启
				if(teamPerson.getShowBadge() == 0){
					badgeUseText.setBackgroundResource(R.drawable.team_person_open);
				}else if(teamPerson.getShowBadge() == 1){
					badgeUseText.setBackgroundResource(R.drawable.team_person_close);
				}
				badgeUseText.setOnClickListener(this);
				//军团徽章
				personLevelBadge.setBadge(teamPerson.getArmyLevel(),teamPerson.getLevelNumShow(), teamPerson.getArmyName(), ResourceManager.getNewArmyUrl(teamPerson.getLevelBgIndex()));
				groupBadge.setBadge(teamPerson.getArmyLevel(),teamPerson.getLevelNumShow(), teamPerson.getArmyName(), ResourceManager.getNewArmyUrl(teamPerson.getLevelBgIndex()));
				joinOrSignText.setOnClickListener(this);
				memberIdLayout.setOnClickListener(this);
				announcementUpdateImage.setOnClickListener(this);
				// Only roles 1 and 2 see the announcement edit button; onClick repeats this check
				// before opening the editor.
				if(teamPerson.getArmyRole() == 2 || teamPerson.getArmyRole() == 1){
					announcementUpdateImage.setVisibility(View.VISIBLE);
				}else{
					announcementUpdateImage.setVisibility(View.GONE);
				}
				// The medal switch row only appears for status 2.
				if(teamPerson.getUserStatus() == 2){
					medalUseLayout.setVisibility(View.VISIBLE);
				}else{
					medalUseLayout.setVisibility(View.GONE);
				}
			}else{
				Utils.showToast(this, message);
			}
		}
	}

	/**
	 * Sends only the army id; the reply arrives in refresh under API type 20021, and the flag
	 * stays set until it does.
	 */
	private void requestContribution(){
		if(!requesting){
			requesting = true;
			HashMap<Object, Object> request = new HashMap<Object, Object>();
			request.put("armyGroupId", armyId);//军团ID
			addTask(new TaskRequest(20021, request),TeamPersonActivity.this,handler);
		}
	}

	/**
	 * Badge, join and announcement branches use teamPerson without a null check, which holds
	 * because their listeners are only attached inside showTeamPerson after teamPerson is set.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_nav_left://返回
			finish();
			break;
		case R.id.team_badge_use://徽章使用
			// Asks the server for the opposite of the current state; the button image changes only
			// after the follow-up fetch redraws the page.
			if(teamPerson.getShowBadge() == 0){//未开启
				updateBadgeVisibility(true);
			}else if(teamPerson.getShowBadge() == 1){//开启
				updateBadgeVisibility(false);
			}
			break;
		case R.id.tv_team_join_or_sign://加入或签约
			// Only status 0 sends a join request; the button is hidden for the other statuses
			// handled in showTeamPerson.
			if(teamPerson.getUserStatus() == 0){
				applyJoin();//加入
			}
			break;
		case R.id.ll_member_id://团员id
		case R.id.rl_team_person_member://团成员
			if(teamPerson == null){
				break;
			}
			Intent mintent = new Intent(this,TeamManagerActivity.class);//跳转管理页面
			mintent.putExtra("jid", groupId);
			mintent.putExtra("name", teamPerson.getArmyName());
			startActivity(mintent);
			break;
		case R.id.iv_team_person_announcement_update:
			if(teamPerson.getArmyRole() == 2 || teamPerson.getArmyRole() == 1){
				teamPerson.getArmyGroupId();
				Intent intent = new Intent(this, ArmyAnnouncementActivity.class);
				intent.putExtra("armyGroupId", teamPerson.getArmyGroupId());
				startActivity(intent);
			}
			break;
		case R.id.rl_protect_contribution_one://贡献人1点击事件
			// Each guard row checks that its list index exists and skips entering the room when
			// the anchor is the current user.
			if (anchorList != null && anchorList.size() > 0 && anchorList.get(0).getUid() != userId) {
				AudioShowLauncher.enterRoomWithAvatar(this, anchorList.get(0).getRoomId(), "");
			}
			break;
		case R.id.rl_protect_contribution_two://贡献人2点击事件
			if (anchorList != null && anchorList.size() > 1 && anchorList.get(1).getUid() != userId) {
				AudioShowLauncher.enterRoomWithAvatar(this, anchorList.get(1).getRoomId(), "");
			}
			break;
		case R.id.rl_protect_contribution_three://贡献人3点击事件
			if (anchorList != null && anchorList.size() > 2 && anchorList.get(2).getUid() != userId) {
				AudioShowLauncher.enterRoomWithAvatar(this, anchorList.get(2).getRoomId(), "");
			}
			break;
		case R.id.rl_team_protect_num://全部守护点击事件
			if(teamPerson == null){
				break;
			}
			// Passes armyId and the viewer's role, so the full guard list can depend on the role.
			Intent intent = new Intent(this, TeamProtectMemberActivity.class);
			intent.putExtra("armyId", armyId);
			intent.putExtra("armyRole", teamPerson.getArmyRole());
			startActivity(intent);
			break;
		case R.id.rl_team_person_right://右键
			showRightMenu();
			break;
		default:
			// The ranking rows have no case of their own, so the tapped id is searched for; e.g.
			// the fourth row gives i = 3 and opens the card for contributionList.get(3), provided
			// the list has at least four entries.
			for(int i = 0; i < contributionLayoutIds.length; i ++){
				if(v.getId() == contributionLayoutIds[i]){
					if(contributionList != null && i < contributionList.size() && contributionList.get(i) != null){
						Intent intent2 = new Intent(this,CardActivity.class);
						intent2.putExtra("id", contributionList.get(i).getUid());
						startActivity(intent2);
					}
					break;
				}
			}
			break;
		}
	}
	/**
	 * Opens the menu full width at the bottom with wrapped height, passing this activity as
	 * listener so the menu can end the screen through close().
	 */
	private void showRightMenu(){
		DialogBuilder db = new DialogBuilder();
		db.showDialog(this, new TeamMenuView(this, db, teamPerson.getArmyRole(), user.getUserId(), armyId, teamPerson.getArmyName(),this).createView(), 1.0F, Gravity.BOTTOM, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
	}

	/**
	 * 徽章
	 * isShowBadge(是否显示)int
	 * uid(用户Id)int
	 * @param show
	 */
	private void updateBadgeVisibility(boolean show) {
		RequestParams params = new RequestParams();
		params.put("uid", user.getUserId());
		if(show){
			params.put("isShowBadge", 1);
		}else{
			params.put("isShowBadge", 0);
		}
		String url = HttpRequest2.buildUrl("armyservice11/armygroupinfo/updateisShowBadge.do",
				1);
		StatusRequest statusRequest = new StatusRequest();
		new HttpRequest2(url, params, statusRequest, this).sendRequest(new OnRequestFinishListener() {

			@Override
			public void onRequestFinish(HttpRequest2 httpRequest, Object result) {

				HashMap<Object,Object> resultMap = (HashMap<Object, Object>) result;
				handleActionResult(resultMap, REFRESH);

			}

		});
	}

	/**
	 * 加入军团
	 * uid:用户id,armyGroupId;军团Id
	 */
	private void applyJoin() {
		RequestParams params = new RequestParams();
		params.put("uid", user.getUserId());
		params.put("armyGroupId", armyId);
		String url = HttpRequest2.buildUrl("armyservice11/custarmygroupmemberapply/savearmygroupmemberapply.do",
				1);
		StatusRequest statusRequest = new StatusRequest();
		new HttpRequest2(url, params, statusRequest, this).sendRequest(new OnRequestFinishListener() {

			@Override
			public void onRequestFinish(HttpRequest2 httpRequest, Object result) {
				HashMap<Object,Object> resultMap = (HashMap<Object, Object>) result;
				handleActionResult(resultMap, JOIN);

			}

		});

	}

	/**
	 * 操作结果处理
	 * @param resultMap
	 * @param type
	 */
	private void handleActionResult(HashMap<Object, Object> resultMap, int type) {
		if (resultMap != null) {
			int status = (Integer) resultMap.get(ApiConfig.statusCodeKey);
			String message = (String) resultMap.get(ApiConfig.messageKey);
			if (status == 0) {
				if (type == JOIN) {
					Utils.showToast(this, getResources().getString(R.string.army_team_apply_success_tip));
				} else if (type == SIGN) {
					Utils.showToast(this, getResources().getString(R.string.army_team_sign_success_tip));
				} else if (type == REFRESH) {
					Utils.showToast(this, getResources().getString(R.string.army_team_update_success_tip));
				}
				requestTeamInfo();
				requestContribution();
			} else {
				Utils.showToast(this, message);
			}
		}
	}
	/**
	 * Receives the handler's what, obj and arg1 as params 0 to 2; arg1 is ignored. requesting is
	 * cleared first, so a failed reply still allows the next fetch.
	 */
	@Override
	public void refresh(Object... params) {
		requesting = false;
		int apiType = (Integer) params[0];
		HashMap<Object, Object> response = (HashMap<Object, Object>) params[1];
		if(response!=null){
			int status= (Integer)response.get(ApiConfig.statusCodeKey);
			String msg = (String)response.get(ApiConfig.messageKey);
			if(apiType == 20021){
				if(status == 0){
					// A null or empty list leaves the ranking rows as they were, but later row
					// clicks use the new value.
					contributionList = (ArrayList<TeamContributionBean>) response.get("armyContribution");
					if(contributionList != null && contributionList.size() > 0){
						showContributions(contributionList);//显示贡献榜
					}
				}else{
					Utils.showToast(this, msg);
				}
			}
		}
	}

	/**
	 * 成员头像展示
	 * @param memberList
	 */
	private void showMembers(ArrayList<TeamMemberListBean> memberList) {
		if(memberList != null){
			for(int i = 0; i < memberList.size(); i++){
				TeamMemberListBean member = memberList.get(i);
				switch(i){
				case 0:
					if(member != null){
						ImageLoader.getInstance(this).displayImage(member.getAvatar(),
								memberOneImage, new AvatarImageListener(memberOneImage));
						memberOneImage.setVisibility(View.VISIBLE);
					}else{
						memberOneImage.setBackgroundResource(R.drawable.family_owner);
					}
					break;
				case 1:
					if(member != null){
						ImageLoader.getInstance(this).displayImage(member.getAvatar(),
								memberTwoImage, new AvatarImageListener(memberTwoImage));
						memberTwoImage.setVisibility(View.VISIBLE);
					}else{
						memberTwoImage.setBackgroundResource(R.drawable.family_owner);
					}
					break;
				case 2:
					if(member != null){
						ImageLoader.getInstance(this).displayImage(member.getAvatar(),
								memberThreeImage, new AvatarImageListener(memberThreeImage));
						memberThreeImage.setVisibility(View.VISIBLE);
					}else{
						memberThreeImage.setBackgroundResource(R.drawable.family_owner);
					}
					break;
				case 3:
					if(member != null){
						ImageLoader.getInstance(this).displayImage(member.getAvatar(),
								memberFourImage, new AvatarImageListener(memberFourImage));
						memberFourImage.setVisibility(View.VISIBLE);
					}else{
						memberFourImage.setBackgroundResource(R.drawable.family_owner);
					}
					break;
				case 4:
					if(member != null){
						ImageLoader.getInstance(this).displayImage(member.getAvatar(),
								memberFiveImage, new AvatarImageListener(memberFiveImage));
						memberFiveImage.setVisibility(View.VISIBLE);
					}else{
						memberFiveImage.setBackgroundResource(R.drawable.family_owner);
					}
					break;
				}
				
			}
		}
	}

	/**
	 * 显示贡献榜单
	 * @param list
	 */
	private void showContributions(ArrayList<TeamContributionBean> list) {
		if(list != null){
			for(int i = 0; i < list.size(); i++){
				TeamContributionBean contribution = list.get(i);
				if(contribution != null){
					if(contributionLayouts[i] != null){
						contributionLayouts[i].setVisibility(View.VISIBLE);
						// The click listener is added only when the row is shown, so hidden rows
						// can't open a card.
						contributionLayouts[i].setOnClickListener(this);//必须在可用的条件下
					}else{
						contributionLayouts[i].setOnClickListener(null);
					}
					rankNameViews[i].setText(contribution.getNickName());
					rankContributionViews[i].setText(contribution.getTotalContribution() + "");
					ImageLoader.getInstance(this).displayImage(contribution.getAvatar(),
							rankIcons[i], new AvatarImageListener(rankIcons[i]));
					// Rows four to ten load the level image with BadgeImageListener, which resizes
					// the view to the image's proportions.
					if(rankLevelIcons[i] != null){
						ImageLoader.getInstance(this).displayImage(Utils.getImageUrl(contribution.getNormalImage()),
							rankLevelIcons[i], new BadgeImageListener(rankLevelIcons[i]));
					}
					// Only slots five to ten have a foreground view to reveal.
					if(rankFgIds[i] != -1){
						findViewById(rankFgIds[i]).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	// 守护展示
	private void showProtectAnchors(ArrayList<TeamProtectAnchorBean> protectMembers) {
		if(protectMembers != null){//重置数据
			resetProtectRank();
		}
		for(int i = 0; i < protectMembers.size(); i++){
			TeamProtectAnchorBean protectMember = protectMembers.get(i);
			switch (i){
			case 0://第1个
				if(protectMembers != null){
					int status = protectMember.getOccupyStatus();
					protectStatusOne.setVisibility(View.VISIBLE);
					if(status == 1){
						protectStatusOne.setBackgroundResource(R.drawable.icon_team_protect_status_new);
					}else if(status == 2){
						protectStatusOne.setBackgroundResource(R.drawable.icon_team_protect_status_have);
					}else if(status == 3){
						protectStatusOne.setBackgroundResource(R.drawable.icon_team_protect_status_gone);
					}else{
						protectStatusOne.setVisibility(View.GONE);
					}
					protectRankNameOne.setText(protectMember.getNickName());
					if(protectMember.getToltalContribution() == 0){
						protectContributionOne.setVisibility(View.INVISIBLE);
					}else{
						protectContributionOne.setVisibility(View.VISIBLE);
						protectContributionOne.setText(protectMember.getToltalContribution() + "");
					}
					protectHeadOne.setVisibility(View.VISIBLE);
					ImageLoader.getInstance(this).displayImage(protectMember.getAvatar(),
							protectHeadOne, new AvatarImageListener(protectHeadOne));
					// A row becomes clickable only when filled; rows already clickable from an
					// earlier reply keep their listener, and onClick's size checks stop those
					// taps.
					protectContributionLayoutOne.setOnClickListener(this);
				}
				break;
			case 1://第2个
				if(protectMembers != null){
					int status = protectMember.getOccupyStatus();
					protectStatusTwo.setVisibility(View.VISIBLE);
					if(status == 1){
						protectStatusTwo.setBackgroundResource(R.drawable.icon_team_protect_status_new);
					}else if(status == 2){
						protectStatusTwo.setBackgroundResource(R.drawable.icon_team_protect_status_have);
					}else if(status == 3){
						protectStatusTwo.setBackgroundResource(R.drawable.icon_team_protect_status_gone);
					}else{
						protectStatusTwo.setVisibility(View.GONE);
					}
					protectRankNameTwo.setText(protectMember.getNickName());
					if(protectMember.getToltalContribution() == 0){
						protectContributionTwo.setVisibility(View.INVISIBLE);
					}else{
						protectContributionTwo.setVisibility(View.VISIBLE);
						protectContributionTwo.setText(protectMember.getToltalContribution() + "");
					}
					protectHeadTwo.setVisibility(View.VISIBLE);
					ImageLoader.getInstance(this).displayImage(protectMember.getAvatar(),
							protectHeadTwo, new AvatarImageListener(protectHeadTwo));
					protectContributionLayoutTwo.setOnClickListener(this);
				}
				break;
			case 2://第3个
				if(protectMembers != null){
					int status = protectMember.getOccupyStatus();
					protectStatusThree.setVisibility(View.VISIBLE);
					if(status == 1){
						protectStatusThree.setBackgroundResource(R.drawable.icon_team_protect_status_new);
					}else if(status == 2){
						protectStatusThree.setBackgroundResource(R.drawable.icon_team_protect_status_have);
					}else if(status == 3){
						protectStatusThree.setBackgroundResource(R.drawable.icon_team_protect_status_gone);
					}else{
						protectStatusThree.setVisibility(View.GONE);
					}
					protectRankNameThree.setText(protectMember.getNickName());
					if(protectMember.getToltalContribution() == 0){
						protectContributionThree.setVisibility(View.INVISIBLE);
					}else{
						protectContributionThree.setVisibility(View.VISIBLE);
						protectContributionThree.setText(protectMember.getToltalContribution() + "");
					}
					protectHeadThree.setVisibility(View.VISIBLE);
					ImageLoader.getInstance(this).displayImage(protectMember.getAvatar(),
							protectHeadThree, new AvatarImageListener(protectHeadThree));
					protectContributionLayoutThree.setOnClickListener(this);
				}
				break;
			}		
		}
	}

	//重置守护主播信息
	private void resetProtectRank() {
		protectStatusOne.setBackgroundResource(0);
		protectStatusTwo.setBackgroundResource(0);
		protectStatusThree.setBackgroundResource(0);
		protectRankNameOne.setText("虚位以待");
		protectRankNameTwo.setText("虚位以待");
		protectRankNameThree.setText("虚位以待");
		protectContributionOne.setText("");
		protectContributionTwo.setText("");
		protectContributionThree.setText("");
		protectHeadOne.setVisibility(View.INVISIBLE);
		protectHeadTwo.setVisibility(View.INVISIBLE);
		protectHeadThree.setVisibility(View.INVISIBLE);
	}
	/**
	 * Called by the bottom menu through TeamMenuListener and finishes the activity.
	 */
	@Override
	public void close() {
		finish();
	}
	
	/**
	 * Fits a loaded badge image to a fixed 15dp height with width scaled to the image's aspect
	 * ratio; load errors are ignored and the view keeps whatever it had.
	 */
	private class BadgeImageListener implements ImageLoader.ImageListener{
		private ImageView imageView;
		private LinearLayout.LayoutParams lp;
		public BadgeImageListener(ImageView imageView){
			this.imageView = imageView;
			lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			if (response != null && response.getBitmap() != null){
				lp.height = DensityUtils.dip2px(TeamPersonActivity.this, 15.0F);
				// Integer arithmetic: a 60x20 bitmap gives 60*15/20 = 45, then dip2px(45); a 61x20
				// bitmap also gives 45 because the division truncates.
				lp.width = DensityUtils.dip2px(TeamPersonActivity.this, response.getBitmap().getWidth() * 15 / response.getBitmap().getHeight());
				lp.rightMargin = DensityUtils.dip2px(TeamPersonActivity.this, 4.0F);
				imageView.setLayoutParams(lp);
				imageView.setImageBitmap(response.getBitmap());
			}
		}
	}
	
	/**
	 * Replaces each loaded avatar with the result of Utils.toRoundBitmap (second argument 0.0F);
	 * errors are ignored, leaving the view as it was.
	 */
	public class AvatarImageListener implements ImageLoader.ImageListener {

		private ImageView imageView;

		public AvatarImageListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0.0F));
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}

	}

}
