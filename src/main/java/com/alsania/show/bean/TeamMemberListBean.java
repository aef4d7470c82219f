/*
 * Holds one army member row: contribution, avatar, nickname, grade, room id, role, user id, level
 * and image. It is a plain holder with getters and setters and no parsing of its own.
 */
package com.alsania.show.bean;

public class TeamMemberListBean {
	/**
	 * Kept as a String, unlike the int total in TeamContributionBean, so no numeric conversion or
	 * check happens here.
	 */
	private String toltalContribution;//总的贡献值

	private String avatar; //头像地址


	private String nickName; //昵称

	/**
	 * grade is also text, so comparing grades as numbers needs a conversion by the caller.
	 */
	private String grade; //等级


	private int roomID; //房间id


	private int armyRole; //军团角色

	private int uid; //用户id

	private int memberLevel; //军团级别

	private String normalImage;
	
	

	public String getToltalContribution() {
		return toltalContribution;
	}

	public void setToltalContribution(String toltalContribution) {
		this.toltalContribution = toltalContribution;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getRoomID() {
		return roomID;
	}

	public void setRoomID(int roomID) {
		this.roomID = roomID;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getMemberLevel() {
		return memberLevel;
	}

	public void setMemberLevel(int memberLevel) {
		this.memberLevel = memberLevel;
	}
	public int getArmyRole() {
		return armyRole;
	}
	public void setArmyRole(int armyRole) {
		this.armyRole = armyRole;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getNormalImage() {
		return normalImage;
	}

	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}
	
	
}
