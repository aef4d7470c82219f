/*
 * Holds one entry of a ranked army list and builds a list of these entries from a server JSON
 * reply. The static jsonToBean reads the "rankList" array and copies each element's fields into a
 * new bean through the setters. Each JSON key has the same name as the field it fills. Fields
 * missing from an element take org.json's defaults: 0 for numbers and an empty string for text.
 * The beans are Serializable, so a parsed list can be passed on whole.
 */
package com.alsania.show.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmyListBean implements Serializable {
	
	/**
	 * Returns an empty list, never null, when jsonObject is null or has no "rankList" array.
	 * Otherwise it returns one bean per array element.
	 */
	public static ArrayList<ArmyListBean> jsonToBean(
			JSONObject jsonObject) throws JSONException {

		ArrayList<ArmyListBean> armyListBeans = new ArrayList<ArmyListBean>();
		if (jsonObject != null) {
			JSONArray json = jsonObject.optJSONArray("rankList");
			if (json != null) {
				for (int i = 0; i < json.length(); i++) {
					ArmyListBean armyListBean = new ArmyListBean();
					JSONObject jo = json.optJSONObject(i);
					armyListBean.setArmyIconUrl(jo.optString("armyIconUrl"));
					armyListBean.setArmyLevel(jo.optInt("armyLevel"));
					armyListBean.setArmyName(jo.optString("armyName"));
					armyListBean.setBadgeUrl(jo.optString("badgeUrl"));
					armyListBean.setConValue(jo.optInt("conValue"));
					armyListBean.setId(jo.optInt("id"));
					armyListBean.setRank(jo.optInt("rank"));
					armyListBean.setShowArmyGroupId(jo
							.optInt("showArmyGroupId"));
					armyListBean.setLevelNumShow(jo.optInt("levelNumShow"));
					armyListBean.setNickName(jo.optString("nickName"));
					armyListBean.setAnchorUrl(jo.optString("anchorUrl"));
					armyListBean.setRoomId(jo.optInt("roomId"));
					// Appending inside the loop keeps the list in the same order as the JSON
					// array.
					armyListBeans.add(armyListBean);
				}
			}
		}
		return armyListBeans;
	}

	/**
	 * Java serialization rejects a stored bean whose id differs from this value, so change it only
	 * when a field change breaks old serialized data.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 军团图标地址
	 */
	private String armyIconUrl;
	/**
	 * 军团等级
	 */
	private int armyLevel;
	/**
	 * 军团名称
	 */
	private String armyName;
	/**
	 * 徽章图标地址
	 */
	private String badgeUrl;
	/**
	 * 得分C值
	 */
	private int conValue;
	/**
	 * ID
	 */
	private int id;
	/**
	 * 排名
	 */
	private int rank;

	private int showArmyGroupId;

	/**
	 * 等级数字显示
	 */
	private int levelNumShow;
	/**
	 * nickName
	 */
	private String nickName;
	/**
	 * 主播头像url
	 */
	private String anchorUrl;
	/**
	 * 房间号
	 */
	private int roomId;

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getAnchorUrl() {
		return anchorUrl;
	}

	public void setAnchorUrl(String anchorUrl) {
		this.anchorUrl = anchorUrl;
	}

	/**
	 * Private, like setNickName, so army level and nickname can only be filled in by jsonToBean
	 * and not by other classes.
	 */
	private void setArmyLevel(int armyLevel) {
		this.armyLevel = armyLevel;
	}

	public  int getArmyLevel() {
		return armyLevel;
	}

	private void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return nickName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getArmyIconUrl() {
		return armyIconUrl;
	}

	public void setArmyIconUrl(String armyIconUrl) {
		this.armyIconUrl = armyIconUrl;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getBadgeUrl() {
		return badgeUrl;
	}

	public void setBadgeUrl(String badgeUrl) {
		this.badgeUrl = badgeUrl;
	}

	public int getConValue() {
		return conValue;
	}

	public void setConValue(int conValue) {
		this.conValue = conValue;
	}

	public String getArmyName() {
		return armyName;
	}

	public void setArmyName(String armyName) {
		this.armyName = armyName;
	}

	public int getShowArmyGroupId() {
		return showArmyGroupId;
	}

	public void setShowArmyGroupId(int showArmyGroupId) {
		this.showArmyGroupId = showArmyGroupId;
	}

	public int getLevelNumShow() {
		return levelNumShow;
	}

	public void setLevelNumShow(int levelNumShow) {
		this.levelNumShow = levelNumShow;
	}

}
