/*
 * Holds the current user's army membership summary: group id, army name, role and access status.
 * jsonToBean reads these from the nested "custArmyMemberForHome" object of a response.
 */
package com.alsania.show.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ArmyCreateBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int armyGroupId;//军团Id
	private String armyName;// 军团名称
	private int armyRole;//角色----"-1"是军长权限,"0"是一般军团成员,"1"是将军权限,"2","3","4"是参谋权限 
	private int userStatus;//0、军团未有分配 1、已分配但是不能查看军团首页,只能自己个人首页 2、 已分配可以进入军团首页

	public int getArmyGroupId() {
		return armyGroupId;
	}
	public void setArmyGroupId(int armyGroupId) {
		this.armyGroupId = armyGroupId;
	}
	public int getArmyRole() {
		return armyRole;
	}
	public void setArmyRole(int armyRole) {
		this.armyRole = armyRole;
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

	/**
	 * Always returns a bean, never null. If the response or its "custArmyMemberForHome" object is
	 * missing, every int stays 0 and armyName stays null, which the field notes read as an
	 * ordinary member role with userStatus 0, not assigned.
	 */
	public static ArmyCreateBean jsonToBean(JSONObject jsonObject) throws JSONException{
		ArmyCreateBean bean = new ArmyCreateBean();
		if(jsonObject!=null){
			JSONObject json = jsonObject.optJSONObject("custArmyMemberForHome");
			if(json!=null){
			bean.setArmyGroupId(json.optInt("armyGroupId"));
			bean.setArmyName(json.optString("armyName"));
			bean.setArmyRole(json.optInt("armyRole"));
			bean.setUserStatus(json.optInt("userStatus"));
			}
		}
		return bean;
	}
}
