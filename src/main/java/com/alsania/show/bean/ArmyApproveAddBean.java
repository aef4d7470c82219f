/*
 * Describes one entry in an army's member activity list: a join or removal request with its
 * applicant, handling manager, dates and status. jsonToBean turns the response object's
 * "memberDynamicList" array into a list of these beans, one per element in array order, using the
 * setters. The class is Serializable with serialVersionUID fixed at 1, which getSerialversionuid
 * exposes.
 */
package com.alsania.show.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmyApproveAddBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int userUid;//申请人id
	/**
	 * applyDate and disposeDate are int values read by optInt, so they hold whatever whole number
	 * the server sends, and a missing key gives 0.
	 */
	private int applyDate;//申请时间
	private String avatar;//申请人头像
	private int managerUid;//管理人员id
	private String managerNickName;// 管理人员昵称
	private int disposeDate;// 处理时间
	private int status;// 申请状态 0 是审核中 1 是通过 2是未通过；
	/**
	 * Filled from the JSON key normalImage, not from a key spelled like the field.
	 */
	private String normallmage;// 军衔名称
	private int type;//1加入 2踢出
	private String userNickName;
	
	public int getManagerUid() {
		return managerUid;
	}
	public void setManagerUid(int managerUid) {
		this.managerUid = managerUid;
	}
	public String getNormallmage() {
		return normallmage;
	}
	public void setNormallmage(String normallmage) {
		this.normallmage = normallmage;
	}
	public String getManagerNickName() {
		return managerNickName;
	}
	public void setManagerNickName(String managerNickName) {
		this.managerNickName = managerNickName;
	}
	public int getDisposeDate() {
		return disposeDate;
	}
	public void setDisposeDate(int disposeDate) {
		this.disposeDate = disposeDate;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getApplyDate() {
		return applyDate;
	}
	public void setApplyDate(int applyDate) {
		this.applyDate = applyDate;
	}
	public int getUserUid() {
		return userUid;
	}
	public void setUserUid(int userUid) {
		this.userUid = userUid;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUserNickName() {
		return userNickName;
	}
	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}
	
	/**
	 * Always returns a list, never null: a null object or a missing or non-array
	 * "memberDynamicList" gives an empty list. Each missing key inside an element becomes 0 or an
	 * empty string, so an element {"type":2} yields type 2 with status 0 and userUid 0.
	 */
	public static ArrayList<ArmyApproveAddBean> jsonToBean(JSONObject jsonObject) throws JSONException {
		ArrayList<ArmyApproveAddBean> list = new ArrayList<ArmyApproveAddBean>();
		if(jsonObject != null ){
			JSONArray array = jsonObject.optJSONArray("memberDynamicList");
			for(int i = 0; array != null && i < array.length(); i++){
				ArmyApproveAddBean bean = new ArmyApproveAddBean();
				 JSONObject json = array.optJSONObject(i);
				 bean.setType(json.optInt("type"));
				 bean.setManagerUid(json.optInt("managerUid"));
				 bean.setNormallmage(json.optString("normalImage"));
				 bean.setManagerNickName(json.optString("managerNickName"));
				 bean.setUserNickName(json.optString("userNickName"));
				 bean.setDisposeDate(json.optInt("disposeDate"));
				 bean.setStatus(json.optInt("status"));
				 bean.setAvatar(json.optString("avatar"));
				 bean.setApplyDate(json.optInt("applyDate"));
				 bean.setUserUid(json.optInt("userUid"));
				 list.add(bean);
			}
			
		}
		return list;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
