/*
 * Holds account, permission, balance and server-connection values for a room, plus the room's
 * anchors and room list, all parsed from one JSON string by the static jsonToBean. Flat keys are
 * copied straight into fields with org.json's opt readers. Elements of the "anchor" and "roomlist"
 * arrays are handed one by one to AnchorBean.jsonToBean and RoomBean.jsonToBean. The bean is built
 * only after the string parses as JSON, so callers must handle a null result.
 */
package com.alsania.show.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfoInRoom {

	/**
	 * Returns null when json is null or is not valid JSON. In that case new JSONObject throws
	 * before the bean is created, and the catch only prints the stack trace. Otherwise every field
	 * is set, with 0, 0L or an empty string for absent keys.
	 */
	public static BaseInfoInRoom jsonToBean(String json) {
		BaseInfoInRoom baseInfoInRoom = null;
		if (json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				baseInfoInRoom = new BaseInfoInRoom();
				baseInfoInRoom.setCategory(jsonObject.optInt("category"));
				baseInfoInRoom.setKick(jsonObject.optInt("kick"));
				baseInfoInRoom.setMsg(jsonObject.optString("msg"));
				baseInfoInRoom.setAvatar(jsonObject.optString("avatar"));
				baseInfoInRoom.setUid(jsonObject.optInt("uid"));
				baseInfoInRoom.setLevel(jsonObject.optInt("level"));
				baseInfoInRoom.setApp_live_status(jsonObject.optInt("app_live_status"));
				baseInfoInRoom.setMember_num(jsonObject.optString("member_num"));
				baseInfoInRoom.setNickname(jsonObject.optString("nickname"));
				baseInfoInRoom.setNoble(jsonObject.optInt("noble"));
				baseInfoInRoom.setNotice(jsonObject.optString("notice"));
				baseInfoInRoom.setRank(jsonObject.optInt("rank"));
				baseInfoInRoom.setRole(jsonObject.optInt("role"));
				baseInfoInRoom.setSilent(jsonObject.optInt("silent"));
				// The fly-screen fields come from keys with other names: "fly_screen_alertmessage"
				// fills the alert message and "fly_screen_words" fills the limit count.
				baseInfoInRoom.setFlyScreenAlertMsg(jsonObject.optString("fly_screen_alertmessage"));
				baseInfoInRoom.setFlyScreenLimitCount(jsonObject.optInt("fly_screen_words"));
				baseInfoInRoom.setVehicle(jsonObject.optInt("vehicle"));
				baseInfoInRoom.setWand(jsonObject.optInt("wand"));
				baseInfoInRoom.setMoney(jsonObject.optLong("money"));
				baseInfoInRoom.setShall_serv_ip(jsonObject.optString("shall_serv_ip"));
				// Port read with optInt; it is 0 when absent, and no range check is applied.
				baseInfoInRoom.setShall_serv_port(jsonObject.optInt("shall_serv_port"));
				baseInfoInRoom.setShall_serv_domain(jsonObject.optString("shall_serv_domain"));
				// Interval values are copied as given; no unit conversion or minimum is applied
				// here.
				baseInfoInRoom.setShall_notif_interval(jsonObject.optInt("shall_notif_interval"));
				baseInfoInRoom.setShall_heartbeat_interval(jsonObject.optInt("shall_heartbeat_interval"));
				baseInfoInRoom.setHtml_url(jsonObject.optString("html_url"));
				baseInfoInRoom.setRelation(jsonObject.optInt("relation"));
				baseInfoInRoom.setShow_st(jsonObject.optLong("show_st"));
				// Defaults differ here: a missing "wait_interval" gives 10 instead of 0, and
				// "use_ip" is given an explicit default of 0.
				baseInfoInRoom.setWait_interval(jsonObject.optInt("wait_interval", 10));
				baseInfoInRoom.setUse_ip(jsonObject.optInt("use_ip", 0));
				baseInfoInRoom.setArmyLevel(jsonObject.optInt("army_level"));
				baseInfoInRoom.setArmyName(jsonObject.optString("army_name"));
				// Three more keys are renamed: "isanonymous" fills isanonymous through
				// setAnonymous, "shall_credit" fills levelUrl, and "anonyname" fills
				// anonymousName.
				baseInfoInRoom.setAnonymous(jsonObject.optInt("isanonymous"));
				baseInfoInRoom.setLevelUrl(jsonObject.optString("shall_credit"));
				baseInfoInRoom.setAnonymousName(jsonObject.optString("anonyname"));
				
				// anchors stays null, not an empty list, when the "anchor" array is missing or
				// empty, so readers of getAnchors must check for null.
				JSONArray anchorArray = jsonObject.optJSONArray("anchor");
				List<AnchorBean> anchors = null;
				if (anchorArray != null && anchorArray.length() > 0) {
					anchors = new ArrayList<AnchorBean>();
					int length = anchorArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject anchorObject = anchorArray
								.optJSONObject(i);
						// Each element is turned back into a string and reparsed by
						// AnchorBean.jsonToBean, and the result is added to the list unchanged.
						AnchorBean anchorBean = AnchorBean
								.jsonToBean(anchorObject.toString());
						anchors.add(anchorBean);
					}
				}
				baseInfoInRoom.setAnchors(anchors);

				// Same pattern as the anchor list: roomlist is null when "roomlist" is missing or
				// empty. Otherwise it holds one RoomBean per element, in array order.
				JSONArray roomArray =jsonObject.optJSONArray("roomlist");
				List<RoomBean> roomBeans=null;
				if (roomArray != null && roomArray.length() > 0) {
					roomBeans = new ArrayList<RoomBean>();
					int length = roomArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject roomObject = roomArray
								.optJSONObject(i);
						RoomBean roomBean = RoomBean
								.jsonToBean(roomObject.toString());
						roomBeans.add(roomBean);
					}
				}
				baseInfoInRoom.setRoomlist(roomBeans);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return baseInfoInRoom;
	}
	private String msg;

	private int category;

	private int wand;

	private int kick;

	private  String notice;

	private  String avatar;

	private int uid;

	private  String nickname;

	private int silent;

	private int level;

	private int vehicle;

	private int role;

	private int rank;

	private int app_live_status;

	private int noble;

	/**
	 * Kept as text and read with optString, so a numeric value in the JSON arrives in its string
	 * form.
	 */
	private String member_num;

	private String shall_serv_ip;

	private int shall_serv_port;

	private String shall_serv_domain;

	private int shall_notif_interval;

	private int shall_heartbeat_interval;

	/**
	 * Read with optLong so balances beyond the int range are kept.
	 */
	private long money;

	private String html_url;

	private int relation;
	/**
	 * 服务器当前时间
	 */
	private long show_st;

	private String anonymousName;

	private int use_ip;

	private int wait_interval;

	/**
	 * Read and written through getAnonymous and setAnonymous rather than through accessors named
	 * after the field.
	 */
	private int isanonymous;

	private int armyLevel;

	private int fly_screen_limit_count;

	private String fly_screen_alertmessage;

	private List<AnchorBean> anchors;

	private String armyName;

	/**
	 * Filled from the "shall_credit" key. Only jsonToBean can set it, because setLevelUrl is
	 * private.
	 */
	private String levelUrl;

	private List<RoomBean> roomlist;

	public int getApp_live_status() {
		return app_live_status;
	}

	public void setApp_live_status(int app_live_status) {
		this.app_live_status = app_live_status;
	}

	public String getAnonymousName() {
		return anonymousName;
	}

	public void setAnonymousName(String anonymousName) {
		this.anonymousName = anonymousName;
	}

	public int getAnonymous() {
		return isanonymous;
	}

	public void setAnonymous(int isanonymous) {
		this.isanonymous = isanonymous;
	}
	private void setLevelUrl(String levelUrl){this.levelUrl=levelUrl;}
	public String getLevelUrl(){return levelUrl;}

	public String getArmyName() {
		return armyName;
	}

	/**
	 * Private, like setArmyLevel and setLevelUrl, so army name, army level and level url can be
	 * set only while parsing.
	 */
	private void setArmyName(String armyName) {
		this.armyName = armyName;
	}

	public int getArmyLevel() {
		return armyLevel;
	}

	private void setArmyLevel(int armyLevel) {
		this.armyLevel = armyLevel;
	}

	/**
	 * Returns the stored list itself, which is null when no anchors were sent.
	 */
	public List<AnchorBean> getAnchors() {
		return anchors;
	}

	public void setAnchors(List<AnchorBean> anchors) {
		this.anchors = anchors;
	}

	/**
	 * 直播间身份，0普通用户，1主播，2家族成员,1、2都是开启直播的状态
	 */
	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	/**
	 * 等级，普通直播间1-12，一起播直播间1-20
	 */
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getNoble() {
		return noble;
	}

	public void setNoble(int noble) {
		this.noble = noble;
	}

	/*
	 * 0 无坐骑，1~11 小坐骑， 12~ 13 jeep(13:限时 12:时间已经清零)
	 */
	public int getVehicle() {
		return vehicle;
	}

	public void setVehicle(int vehicle) {
		this.vehicle = vehicle;
	}

	public int getWand() {
		return wand;
	}

	public void setWand(int wand) {
		this.wand = wand;
	}

	public int getKick() {
		return kick;
	}

	public void setKick(int kick) {
		this.kick = kick;
	}

	public int getFlyScreenLimitCount() {
		return fly_screen_limit_count;
	}

	public void setFlyScreenLimitCount(int fly_screen_limit_count) {
		this.fly_screen_limit_count = fly_screen_limit_count;
	}

	public String getFlyScreenAlertMsg() {
		return fly_screen_alertmessage;
	}

	public void setFlyScreenAlertMsg(String fly_screen_alertmessage) {
		this.fly_screen_alertmessage = fly_screen_alertmessage;
	}

	/**
	 * 禁言状态,0 全禁 1 可以发言
	 */
	public int getSilent() {
		return silent;
	}

	public void setSilent(int silent) {
		this.silent = silent;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getMember_num() {
		return member_num;
	}

	public void setMember_num(String member_num) {
		this.member_num = member_num;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getShall_serv_ip() {
		return shall_serv_ip;
	}

	public void setShall_serv_ip(String shall_serv_ip) {
		this.shall_serv_ip = shall_serv_ip;
	}

	public int getShall_serv_port() {
		return shall_serv_port;
	}

	public void setShall_serv_port(int shall_serv_port) {
		this.shall_serv_port = shall_serv_port;
	}

	public String getShall_serv_domain() {
		return shall_serv_domain;
	}

	public void setShall_serv_domain(String shall_serv_domain) {
		this.shall_serv_domain = shall_serv_domain;
	}

	public int getShall_notif_interval() {
		return shall_notif_interval;
	}

	public void setShall_notif_interval(int shall_notif_interval) {
		this.shall_notif_interval = shall_notif_interval;
	}

	public int getShall_heartbeat_interval() {
		return shall_heartbeat_interval;
	}

	public void setShall_heartbeat_interval(int shall_heartbeat_interval) {
		this.shall_heartbeat_interval = shall_heartbeat_interval;
	}

	public String getHtml_url() {
		return html_url;
	}

	public void setHtml_url(String html_url) {
		this.html_url = html_url;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	/**
	 * 1 默认关系 2 关注状态 3 粉丝状态 4 好友(互相关注）
	 */
	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	/**
	 * 服务器当前时间
	 */
	public long getShow_st() {
		return show_st;
	}

	public void setShow_st(long show_st) {
		this.show_st = show_st;
	}

	/**
	 * 是否使用ip 0：不使用，1：使用
	 */
	public void setUse_ip(int use_ip) {
		this.use_ip = use_ip;
	}

	public int getUse_ip() {
		return use_ip;
	}

	/**
	 * 请求进入房间等待间隔
	 */
	public void setWait_interval(int wait_interval) {
		this.wait_interval = wait_interval;
	}

	public int getWait_interval() {
		return wait_interval;
	}
	/**
	 * Null when the JSON had no non-empty "roomlist" array.
	 */
	public List<RoomBean> getRoomlist() {
		return roomlist;
	}

	public void setRoomlist(List<RoomBean> roomlist) {
		this.roomlist = roomlist;
	}

}
