/*
 * Represents one user in an online list: room, identity, gender, relation, two avatar addresses,
 * intro, level and vip image addresses, and live status. A static method builds a list of them
 * from a JSON array found under a key the caller chooses.
 */
package com.alsania.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineUser {
	private int roomId;// 房间ID
	private String nickname;// 昵称
	private int uid;// id
	private int gender;// 性别
	private int showId;// showID
	private int relation;// 关系
	private String avatar;// 头像
	private String largeAvatar;// 新头像
	private String intro;// 简介
	private String levelUrl;// 等级
	private String vipUrl;// vip
	private int liveStatus;// 是否开播

	/**
	 * Never returns null: a missing key, a value that is not an array, or an empty array all give
	 * an empty list. The json argument itself must be non-null, since optJSONArray is called on it
	 * directly.
	 */
	public static ArrayList<OnlineUser> parseList(JSONObject json, String key) {
		ArrayList<OnlineUser> onlineList = new ArrayList<OnlineUser>();
		JSONArray jsonArr = json.optJSONArray(key);
		if (jsonArr != null && jsonArr.length() > 0) {
			for (int i = 0; i < jsonArr.length(); i++) {
				OnlineUser onlineUser = new OnlineUser();
				// Each array element must be a JSON object. For any other element, optJSONObject
				// returns null and the next line throws NullPointerException, ending the whole
				// parse.
				JSONObject jsonObj = jsonArr.optJSONObject(i);
				// Keys mix styles, such as "roomid" and "live_status". A missing key leaves 0 or
				// an empty string, so an element with no known fields still adds an entry.
				onlineUser.setRoomId(jsonObj.optInt("roomid"));
				onlineUser.setGender(jsonObj.optInt("gender"));
				onlineUser.setUid(jsonObj.optInt("uid"));
				onlineUser.setShowId(jsonObj.optInt("showid"));
				onlineUser.setRelation(jsonObj.optInt("relation"));
				onlineUser.setAvatar(jsonObj.optString("avatar"));
				// The "l_avatar" value goes to largeAvatar, kept apart from the ordinary avatar
				// read just above.
				onlineUser.setLargeAvatar(jsonObj.optString("l_avatar"));
				onlineUser.setIntro(jsonObj.optString("intro"));
				onlineUser.setLiveStatus(jsonObj.optInt("live_status"));
				onlineUser.setNickname(jsonObj.optString("nickname"));
				onlineUser.setLevelUrl(jsonObj.optString("level_url"));
				onlineUser.setVipUrl(jsonObj.optString("vip_url"));
				onlineList.add(onlineUser);
			}
		}
		return onlineList;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setShowId(int showid) {
		this.showId = showid;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setLargeAvatar(String largeAvatar) {
		this.largeAvatar = largeAvatar;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getLevelUrl() {
		return levelUrl;
	}

	public void setLevelUrl(String levelUrl) {
		this.levelUrl = levelUrl;
	}

	public String getVipUrl() {
		return vipUrl;
	}

	public void setVipUrl(String vipUrl) {
		this.vipUrl = vipUrl;
	}

	public int getLiveStatus() {
		return liveStatus;
	}

	public void setLiveStatus(int liveStatus) {
		this.liveStatus = liveStatus;
	}
}
