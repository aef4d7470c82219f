/*
 * Holds the current user's view of their army: name, notice, owner, counts, sign-in total, icon
 * and badge, group id, the user's status and role, level images, contribution value, level numbers
 * and whether the group and badge are shown. Every field is a plain value with a setter and getter
 * pair. No field is computed from another, and nothing here checks ranges or fills the bean from
 * JSON.
 */
package com.alsania.show.bean;

/** 代表军团本人身份
 *
 */
public class TeamPersonBean {

	private int applyNum;//申请人数
	private String announcement;//军团公告
	private String armyName;//军团名称
	private int containPerson;//入团人数
	private String createArmyUserName;//拥有者
	private int totalPerson;//人数
	private int totalSignIn;//点签到
	private String armyIcon;//军团勋章Icon
	private String badge;//勋章地址

	/**
	 * armyGroupId, userStatus and armyRole are bare ints, and this class defines no allowed values
	 * for status or role.
	 */
	private int armyGroupId;
	private int userStatus;
	private int armyRole;

	//等级背景图片
	private String appLevelBgImage;
	//app等级展示图
	private String appLevelImage;
	//贡献值
	private long totalValue;



    private int level;   //等级



	/**
	 * isApply and isSign are ints rather than booleans, so which values mean applied or signed is
	 * left to the code that sets them.
	 */
	private int isApply;   // 申请状态

	private int isSign;   // 是否签到

	/**
	 * armyMemberTotalNum and armyManagerTotalNum are stored as given and are not checked against
	 * containPerson or totalPerson.
	 */
	private int armyMemberTotalNum;//成员总人数

	private int armyManagerTotalNum;//管理者总人数
	
	
	//军团等级背景index
	private int levelBgIndex;
	//军团等级数额展示
	private int armyLevel;
	
	/**
	 * levelNumShow, armyLevel and level are three separate numbers, and none is derived from
	 * another here.
	 */
	private int levelNumShow;  //等级数字展示
	
	/**
	 * Both display switches are ints, not booleans, and the class treats them as ordinary numbers.
	 */
	private int showArmyGroupId;       //军团是否显示
	private int showBadge;       //勋章是否显示

	public int getArmyLevel() {
		return armyLevel;
	}

	public void setArmyLevel(int armyLevel) {
		this.armyLevel = armyLevel;
	}

	public int getLevelBgIndex() {
		return levelBgIndex;
	}

	public void setLevelBgIndex(int levelBgIndex) {
		this.levelBgIndex = levelBgIndex;
	}

	public int getShowArmyGroupId() {
		return showArmyGroupId;
	}

	public void setShowArmyGroupId(int showArmyGroupId) {
		this.showArmyGroupId = showArmyGroupId;
	}

	public int getShowBadge() {
		return showBadge;
	}

	public void setShowBadge(int showBadge) {
		this.showBadge = showBadge;
	}

	public int getArmyMemberTotalNum() {
		return armyMemberTotalNum;
	}

	public void setArmyMemberTotalNum(int armyMemberTotalNum) {
		this.armyMemberTotalNum = armyMemberTotalNum;
	}

	public int getArmyManagerTotalNum() {
		return armyManagerTotalNum;
	}

	public void setArmyManagerTotalNum(int armyManagerTotalNum) {
		this.armyManagerTotalNum = armyManagerTotalNum;
	}



	public int getIsSign() {
		return isSign;
	}

	public void setIsSign(int isSign) {
		this.isSign = isSign;
	}

	public int getIsApply() {
		return isApply;
	}

	public void setIsApply(int isApply) {
		this.isApply = isApply;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getArmyIcon() {
		return armyIcon;
	}
	public void setArmyIcon(String armyIcon) {
		this.armyIcon = armyIcon;
	}
	public String getBadge() {
		return badge;
	}
	public void setBadge(String badge) {
		this.badge = badge;
	}
	public int getApplyNum() {
		return applyNum;
	}
	public void setApplyNum(int applyNum) {
		this.applyNum = applyNum;
	}
	public String getAnnouncement() {
		return announcement;
	}
	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}
	public String getArmyName() {
		return armyName;
	}
	public void setArmyName(String armyName) {
		this.armyName = armyName;
	}
	public int getContainPerson() {
		return containPerson;
	}
	public void setContainPerson(int containPerson) {
		this.containPerson = containPerson;
	}
	public String getCreateArmyUserName() {
		return createArmyUserName;
	}
	public void setCreateArmyUserName(String createArmyUserName) {
		this.createArmyUserName = createArmyUserName;
	}
	public int getTotalPerson() {
		return totalPerson;
	}
	public void setTotalPerson(int totalPerson) {
		this.totalPerson = totalPerson;
	}
	public int getTotalSignIn() {
		return totalSignIn;
	}
	public void setTotalSignIn(int totalSignIn) {
		this.totalSignIn = totalSignIn;
	}
	public int getArmyGroupId() {
		return armyGroupId;
	}
	public void setArmyGroupId(int armyGroupId) {
		this.armyGroupId = armyGroupId;
	}
	public int getUserStatus() {
		return userStatus;
	}
	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}
	public int getArmyRole() {
		return armyRole;
	}
	public void setArmyRole(int armyRole) {
		this.armyRole = armyRole;
	}
	public String getAppLevelBgImage() {
		return appLevelBgImage;
	}

	public void setAppLevelBgImage(String appLevelBgImage) {
		this.appLevelBgImage = appLevelBgImage;
	}

	public String getAppLevelImage() {
		return appLevelImage;
	}

	public void setAppLevelImage(String appLevelImage) {
		this.appLevelImage = appLevelImage;
	}

	/**
	 * totalValue is the only long field, so it can hold contribution values above 2,147,483,647
	 * that the int counts cannot.
	 */
	public void setTotalValue(long totalValue) {
		this.totalValue = totalValue;
	}

	public long getTotalValue() {
		return totalValue;
	}

	public int getLevelNumShow() {
		return levelNumShow;
	}

	public void setLevelNumShow(int levelNumShow) {
		this.levelNumShow = levelNumShow;
	}

}
