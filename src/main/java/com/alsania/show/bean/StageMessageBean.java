/*
 * Holds one stage message decoded from a JSON object: text, a target user, image and audio links,
 * and a duration. jsonToBean fills the fields from JSON keys but leaves isPlaying and playFlag at
 * their defaults for other code to set. Identity is by msgid alone, because equals and hashCode
 * both use only it. Beans with the same msgid therefore count as the same message in hash-based
 * collections and list lookups.
 */
package com.alsania.show.bean;

import org.json.JSONObject;

public class StageMessageBean {

	public boolean isPlaying;

	private int subtype;
	private String message;
	private int to_uid;
	private String to_nickname;

	private String thumburl;

	private String bigurl;

	private String audiourl;

	private int duration;

	private int msgid;

	private int playFlag;

	/**
	 * Returns null for null input. Absent keys become 0 for numbers and an empty string for text,
	 * since optInt and optString fall back to those.
	 */
	public static StageMessageBean jsonToBean(JSONObject mJsonObject) {
		if (mJsonObject != null) {
			StageMessageBean bean = new StageMessageBean();
			bean.setSubtype(mJsonObject.optInt("subtype"));
			bean.setMessage(mJsonObject.optString("message"));
			bean.setTo_uid(mJsonObject.optInt("to_uid"));
			bean.setTo_nickname(mJsonObject.optString("to_nickname"));
			bean.setThumburl(mJsonObject.optString("thumburl"));
			bean.setBigurl(mJsonObject.optString("bigurl"));
			bean.setAudiourl(mJsonObject.optString("audiourl"));
			bean.setDuration(mJsonObject.optInt("duration"));
			bean.setMsgid(mJsonObject.optInt("msgid"));
			return bean;
		}
		return null;
	}

	public int getSubtype() {
		return subtype;
	}

	public void setSubtype(int subtype) {
		this.subtype = subtype;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getTo_uid() {
		return to_uid;
	}

	public void setTo_uid(int to_uid) {
		this.to_uid = to_uid;
	}

	public String getTo_nickname() {
		return to_nickname;
	}

	public void setTo_nickname(String to_nickname) {
		this.to_nickname = to_nickname;
	}

	public String getThumburl() {
		return thumburl;
	}

	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}

	public String getBigurl() {
		return bigurl;
	}

	public void setBigurl(String bigurl) {
		this.bigurl = bigurl;
	}

	public String getAudiourl() {
		return audiourl;
	}

	public void setAudiourl(String audiourl) {
		this.audiourl = audiourl;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	public int getPlayFlag() {
		return playFlag;
	}

	public void setPlayFlag(int playFlag) {
		this.playFlag = playFlag;
	}

	@Override
	public int hashCode() {
		// The hash is 31 * 1 + msgid, so msgid 7 gives 38, which matches equals comparing msgid
		// only.
		final int prime = 31;
		int result = 1;
		result = prime * result + msgid;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance is not equal to a plain
		// StageMessageBean even with a matching msgid.
		if (getClass() != obj.getClass())
			return false;
		StageMessageBean other = (StageMessageBean) obj;
		if (msgid != other.msgid)
			return false;
		return true;
	}

}
