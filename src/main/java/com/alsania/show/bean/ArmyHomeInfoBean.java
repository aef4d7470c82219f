/*
 * Holds an army's home page summary: group id, name, the current user's role and status, member
 * count and a popularity count. Unlike the membership summary read from a nested object,
 * jsonToBean reads its keys straight from the given object; serialVersionUID is fixed at 1.
 */
package com.alsania.show.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ArmyHomeInfoBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int armyGroupId;//军团Id
	private String armyName;// 军团名称
	private int armyRole;//角色----"-1"是军长权限,"0"是一般军团成员,"1"是将军权限,"2","3","4"是参谋权限 
	private int userStatus;//0、军团未有分配 1、已分配但是不能查看军团首页,只能自己个人首页 2、 已分配可以进入军团首页
	private int memberCount;//军团人数
	private int massCount;//人气值

	public int getMemberCount() {
		return memberCount;
	}
	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
	public int getMassCount() {
		return massCount;
	}
	public void setMassCount(int massCount) {
		this.massCount = massCount;
	}
	/**
	 * Returns a bean even for a null object, leaving ints at 0 and armyName null. Missing keys
	 * fall back the same way, so {"armyName":"A"} gives memberCount 0 and userStatus 0.
	 */
	public static ArmyHomeInfoBean jsonToBean(JSONObject jsonObject) throws JSONException{
		ArmyHomeInfoBean bean = new ArmyHomeInfoBean();
		if(jsonObject!=null){
			bean.setMemberCount(jsonObject.optInt("memberCount"));
			bean.setArmyGroupId(jsonObject.optInt("armyGroupId"));
			bean.setArmyRole(jsonObject.optInt("armyRole"));
			bean.setArmyName(jsonObject.optString("armyName"));
			bean.setUserStatus(jsonObject.optInt("userStatus"));
		}
		return bean;
	}
	public int getArmyRole() {
		return armyRole;
	}
	public void setArmyRole(int armyRole) {
		this.armyRole = armyRole;
	}
	public int getArmyGroupId() {
		return armyGroupId;
	}
	public void setArmyGroupId(int armyGroupId) {
		this.armyGroupId = armyGroupId;
	}
	public String getArmyName() {
		return armyName;
	}
	public void setArmyName(String armyName) {
		this.armyName = armyName;
	}
	public int getUserStatus() {
		return userStatus;
	}
	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
