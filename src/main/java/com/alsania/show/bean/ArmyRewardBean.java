/*
 * Describes one gift reward and parses a JSON array of rewards. Every setter is private, so a bean
 * is filled only by jsonToBean and is read-only to other classes. Several fields take their value
 * from keys with other names: id from "giftId", pic_url from "giftIcon" and expireTime from
 * "giftDate".
 */
package com.alsania.show.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArmyRewardBean implements Serializable {

	/**
	 * A null or empty array gives an empty list, never null. Missing keys leave 0 or an empty
	 * string; for example, an element with no "giftNum" yields giftNum 0.
	 */
	public static ArrayList<ArmyRewardBean> jsonToBean(JSONArray json) {

		ArrayList<ArmyRewardBean> armyRewardBeans = new ArrayList<ArmyRewardBean>();
		if (json != null && json.length() > 0) {
			for (int i = 0; i < json.length(); i++) {
				ArmyRewardBean armyRewardBean = new ArmyRewardBean();
				JSONObject jsonObject = json.optJSONObject(i);
				armyRewardBean.setId(jsonObject.optInt("giftId"));
				armyRewardBean.setName(jsonObject.optString("name"));
				armyRewardBean.setPic_url(jsonObject.optString("giftIcon"));
				armyRewardBean.setGiftNum(jsonObject.optInt("giftNum"));
				armyRewardBean.setExpireTime(jsonObject.optInt("giftDate"));
				armyRewardBean.setGiftType(jsonObject.optInt("giftType"));
				armyRewardBeans.add(armyRewardBean);
			}
		}
		return armyRewardBeans;
	}

	/**
	 * Java serialization compares this id when a stored bean is read back, so change it only when
	 * a field change breaks old data.
	 */
	private static final long serialVersionUID = 4L;

	private int id;
	private String name;
	private String pic_url;
	private int giftNum;
	private int expireTime;
	private int giftType;

	public int getExpireTime() {
		return expireTime;
	}

	private void setExpireTime(int expireTime) {
		this.expireTime = expireTime;
	}

	public String getPic_url() {
		return pic_url;
	}

	private void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public int getGiftNum() {
		return giftNum;
	}

	private void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	public int getId() {
		return id;
	}

	private void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	private void setName(String name) {
		this.name = name;
	}

	public int getGiftType() {
		return giftType;
	}

	private void setGiftType(int giftType) {
		this.giftType = giftType;
	}

}
