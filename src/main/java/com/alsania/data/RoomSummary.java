/*
 * Summarises a room by id, nickname, avatar, level image address and live status, parsed from a
 * JSON string.
 */
package com.alsania.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomSummary implements Serializable {
	private int roomId;
	private String avatar;
	private String nickname;
	private String levelUrl;
	private int liveStatus;

	/**
	 * Here the JSON is parsed before the object is made, so both null input and malformed JSON
	 * return null. A good reply with missing keys yields 0 or empty strings.
	 */
	public static RoomSummary parse(String result) {
		RoomSummary info = null;
		if (result != null) {
			try {
				JSONObject object = new JSONObject(result);
				info = new RoomSummary();
                info.setRoomId(object.optInt("roomid"));
				info.setNickname(object.optString("nickname"));
				info.setAvatar(object.optString("avatar"));
				info.setLevelUrl(object.optString("level_url"));
				info.setLiveStatus(object.optInt("live_status"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return info;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setLevelUrl(String levelUrl) {
		this.levelUrl = levelUrl;
	}

	/**
	 * Private, so the live status can only be set through parse.
	 */
	private void setLiveStatus(int liveStatus) {
		this.liveStatus = liveStatus;
	}
}
