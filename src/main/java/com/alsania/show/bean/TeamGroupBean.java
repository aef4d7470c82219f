/*
 * Holds the display data for one army group: member counts, name, icon, apply status, level images
 * and numbers, badge, a nickname and two ids. It only stores values. Nothing here parses JSON or
 * derives one field from another, so whoever fills it sets each field through its setter.
 */
package com.alsania.show.bean;

public class TeamGroupBean {
	/**
	 * totalMember and containPerson are set independently, and nothing here keeps the recruited
	 * count at or below the total.
	 */
	private int totalMember;  //总的人数
	private int containPerson;  //已招募人数
    private String  armyName; //军团名称
    private String  armyIconUrl; //军团的图标地址
    private int applystatus;  //申请状态
    private String  appLevelBgImage;  //军团等级背景
    /**
     * levelNumShow and armyLevel are separate values, and neither is derived from the other here.
     */
    private int levelNumShow;  //军团等级数字
    private int armyLevel;  //军团级别
    private String badgeUrl;
    private String nickName;
    /**
     * showId and id are two distinct int fields with no link enforced between them.
     */
    private int showId;
    private int id;

	
	public int getShowId() {
		return showId;
	}
	public void setShowId(int showId) {
		this.showId = showId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getBadgeUrl() {
		return badgeUrl;
	}
	public void setBadgeUrl(String badgeUrl) {
		this.badgeUrl = badgeUrl;
	}
	public int getArmyLevel() {
		return armyLevel;
	}
	public void setArmyLevel(int armyLevel) {
		this.armyLevel = armyLevel;
	}
	public int getApplystatus() {
		return applystatus;
	}
	public void setApplystatus(int applystatus) {
		this.applystatus = applystatus;
	}

	public int getTotalMember() {
		return totalMember;
	}
	public void setTotalMember(int totalMember) {
		this.totalMember = totalMember;
	}
	public int getContainPerson() {
		return containPerson;
	}
	public void setContainPerson(int containPerson) {
		this.containPerson = containPerson;
	}
	public String getArmyName() {
		return armyName;
	}
	public void setArmyName(String armyName) {
		this.armyName = armyName;
	}
	public String getArmyIconUrl() {
		return armyIconUrl;
	}
	public void setArmyIconUrl(String armyIconUrl) {
		this.armyIconUrl = armyIconUrl;
	}

	public String getAppLevelBgImage() {
		return appLevelBgImage;
	}
	public void setAppLevelBgImage(String appLevelBgImage) {
		this.appLevelBgImage = appLevelBgImage;
	}
	public int getLevelNumShow() {
		return levelNumShow;
	}
	public void setLevelNumShow(int levelNumShow) {
		this.levelNumShow = levelNumShow;
	}
	
	
	
}
