/*
 * Mutable holder for the logged-in user's session and profile, with plain getters and setters and
 * no checks of its own. Several private fields sit behind more than one accessor, so a value
 * written through one name is read back through every other name for that field. The eight
 * chat-rule fields start with fixed defaults and have getters only. Nothing here is synchronised,
 * so callers on different threads must order their own reads and writes.
 */
package com.alsania.data;

/**
 * The logged-in user's session and profile. AppPreferences saves and loads it field by field; the
 * login parser fills it from the login answer. Some values are read under more than one name:
 * uid and userId, nickname and userName, avatar and avatarUrl, phone and mobile.
 */
public class UserInfo {

    // Tab positions and popup settings are read and written directly by AppPreferences.
    public int discoverIndex;
    public int homepageIndex;
    public int liveshowIndex;
    public int messageboxIndex;
    /**
     * popSeconds and popTimes are 0 until assigned; nothing in this class reads or limits them.
     */
    public int popSeconds;
    public int popTimes;
    /**
     * announcement starts null, not empty, until written.
     */
    public String announcement;
    /** Launch ad of the login answer; kept in memory only. */
    public LaunchAd launchAd;

    /**
     * Reference fields in this list start null and numeric ones start at 0, so an unset value
     * reads the same as a real 0 or absent text.
     */
    private String sessionId;
    /**
     * userName backs getUserName, getNickname, setUserName and setNickname; setting either name
     * replaces what both getters return.
     */
    private String userName;
    private int gender;
    /**
     * Read by getUserId and getUid; setUserId is its only writer.
     */
    private int userId;
    /**
     * getShowId and getRoomId return this same value, so the room number cannot differ from the
     * show id.
     */
    private int showId;
    private String email;
    /**
     * Four accessors share avatar: getAvatar, getAvatarUrl, setAvatar and setAvatarUrl, so the
     * last setter called decides what both getters return.
     */
    private String avatar;
    private int photoNum;
    /**
     * getMobile and getPhone read it; setMobile and setPhone write it.
     */
    private String mobile;
    /**
     * getAccount is a second reader; there is no second setter.
     */
    private String accountString;
    private int emailStatus;
    /** 1 when a phone is bound. */
    private int mobileStatus;
    private int notificationInterval;
    private int skyVersion;
    private String skey;
    private String appVersion;
    private int alterPwd;
    private String appUrl;
    private int xmppPort;
    private String xmppServer;
    /**
     * clientTimeout and clientRetryTimes are stored as given; nothing here turns a 0 into a
     * default.
     */
    private int clientTimeout;
    private int clientRetryTimes;
    private String sinaWeiboId;
    private String wxOpenId;
    private String qqOpenId;
    private String renrenId;
    private int loginType;
    /**
     * Also returned by getToken.
     */
    private String accessToken;
    private int partner;
    private String intro;
    private int taskDef;
    private int privLetterUploadSwitch;
    private int shallPublicTalkNode;
    /**
     * crHours is a long, the only long among the profile numbers apart from intervalMillis.
     */
    private long crHours;
    private int customerLevel;
    /**
     * Also returned by getCustomerService.
     */
    private String audiencePayQq;
    private String discoverPayQq;
    /** Customer-service page; empty means the service chat is used instead. */
    private String link;
    /** Supervision (parental) switch, 1 when supervised. */
    private int spvSwitch;
    /**
     * getCredit returns the same value as getCreditLevel.
     */
    private int creditLevel;
    /** 1 while teen mode is on for this account. */
    private int juvenileMode;
    private int anchorFlag;
    private int micStatus;
    private int mode;
    private int recommendType;
    private String createDateTime;

    // Chat rules for users below frequencyLimit grade (room input).
    private int frequencyLimit = 10;
    /**
     * Gap between messages in milliseconds: 3000 ms is three seconds.
     */
    private long intervalMillis = 3000;
    /**
     * maxLength and chatLengthLimit are separate fields that both default to 30.
     */
    private int maxLength = 30;
    private int chatLengthLimit = 30;
    /**
     * The tip texts spell out the limit 30 themselves, so changing maxLength or chatLengthLimit
     * needs the matching tip changed too.
     */
    private String maxLengthTip = "发言内容不能超过30个字";
    private String lengthLimitTip = "弹幕内容不能超过30个字";
    private String repeatTip = "请不要重复发言";
    private String intervalTip = "发言太快了，请稍后再试";

    /**
     * Fields are public and filled directly; an unfilled ad has a null image and ref_html and an
     * interv of 0.
     */
    public static class LaunchAd {
        public String image;
        public String ref_html;
        /** Seconds the ad stays on screen. */
        public int interv;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickname() {
        return userName;
    }

    /**
     * After setUserName("a") and then setNickname("b"), both getUserName and getNickname return
     * "b".
     */
    public void setNickname(String nickname) {
        this.userName = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * There is no setUid; writes go through setUserId.
     */
    public int getUid() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getShowId() {
        return showId;
    }

    /** The user's own room number is the show id. */
    public int getRoomId() {
        return showId;
    }

    public void setShowId(int showId) {
        this.showId = showId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Example: setAvatar(x) followed by setAvatarUrl(y) leaves getAvatar returning y.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatar = avatarUrl;
    }

    public int getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(int photoNum) {
        this.photoNum = photoNum;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Same field as setMobile, so setPhone(null) also clears getMobile.
     */
    public void setPhone(String phone) {
        this.mobile = phone;
    }

    public String getAccountString() {
        return accountString;
    }

    public String getAccount() {
        return accountString;
    }

    public void setAccountString(String accountString) {
        this.accountString = accountString;
    }

    public int getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(int emailStatus) {
        this.emailStatus = emailStatus;
    }

    public int getMobileStatus() {
        return mobileStatus;
    }

    public int getBindPhoneStatus() {
        return mobileStatus;
    }

    /**
     * Returns mobileStatus unchanged, the same number that getMobileStatus and getBindPhoneStatus
     * give.
     */
    public int getBindType() {
        return mobileStatus;
    }

    public void setMobileStatus(int mobileStatus) {
        this.mobileStatus = mobileStatus;
    }

    /**
     * setBindStatus(1) makes getMobileStatus, getBindPhoneStatus and getBindType all return 1.
     */
    public void setBindStatus(int bindStatus) {
        this.mobileStatus = bindStatus;
    }

    public int getNotificationInterval() {
        return notificationInterval;
    }

    public void setNotificationInterval(int notificationInterval) {
        this.notificationInterval = notificationInterval;
    }

    public int getSkyVersion() {
        return skyVersion;
    }

    public void setSkyVersion(int skyVersion) {
        this.skyVersion = skyVersion;
    }

    public String getSkey() {
        return skey;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getAlterPwd() {
        return alterPwd;
    }

    public void setAlterPwd(int alterPwd) {
        this.alterPwd = alterPwd;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public int getXmppPort() {
        return xmppPort;
    }

    public void setXmppPort(int xmppPort) {
        this.xmppPort = xmppPort;
    }

    public String getXmppServer() {
        return xmppServer;
    }

    public void setXmppServer(String xmppServer) {
        this.xmppServer = xmppServer;
    }

    public int getClientTimeout() {
        return clientTimeout;
    }

    public void setClientTimeout(int clientTimeout) {
        this.clientTimeout = clientTimeout;
    }

    public int getClientRetryTimes() {
        return clientRetryTimes;
    }

    public void setClientRetryTimes(int clientRetryTimes) {
        this.clientRetryTimes = clientRetryTimes;
    }

    public String getSinaWeiboId() {
        return sinaWeiboId;
    }

    public void setSinaWeiboId(String sinaWeiboId) {
        this.sinaWeiboId = sinaWeiboId;
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    public void setWxOpenId(String wxOpenId) {
        this.wxOpenId = wxOpenId;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
    }

    public String getRenrenId() {
        return renrenId;
    }

    public void setRenrenId(String renrenId) {
        this.renrenId = renrenId;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Same field as getAccessToken; there is no setToken.
     */
    public String getToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getPartner() {
        return partner;
    }

    public void setPartner(int partner) {
        this.partner = partner;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getTaskDef() {
        return taskDef;
    }

    public void setTaskDef(int taskDef) {
        this.taskDef = taskDef;
    }

    public int getPrivLetterUploadSwitch() {
        return privLetterUploadSwitch;
    }

    public void setPrivLetterUploadSwitch(int privLetterUploadSwitch) {
        this.privLetterUploadSwitch = privLetterUploadSwitch;
    }

    public int getShallPublicTalkNode() {
        return shallPublicTalkNode;
    }

    public void setShallPublicTalkNode(int shallPublicTalkNode) {
        this.shallPublicTalkNode = shallPublicTalkNode;
    }

    public long getCrHours() {
        return crHours;
    }

    public void setCrHours(long crHours) {
        this.crHours = crHours;
    }

    public int getCustomerLevel() {
        return customerLevel;
    }

    public void setCustomerLevel(int customerLevel) {
        this.customerLevel = customerLevel;
    }

    public String getAudiencePayQq() {
        return audiencePayQq;
    }

    /** The customer-service contact shown on the recharge page is the audience pay QQ. */
    public String getCustomerService() {
        return audiencePayQq;
    }

    public void setAudiencePayQq(String audiencePayQq) {
        this.audiencePayQq = audiencePayQq;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDiscoverPayQq() {
        return discoverPayQq;
    }

    public void setDiscoverPayQq(String discoverPayQq) {
        this.discoverPayQq = discoverPayQq;
    }

    public int getSpvSwitch() {
        return spvSwitch;
    }

    public int getSupervisionState() {
        return spvSwitch;
    }

    public void setSpvSwitch(int spvSwitch) {
        this.spvSwitch = spvSwitch;
    }

    public int getCreditLevel() {
        return creditLevel;
    }

    public int getCredit() {
        return creditLevel;
    }

    public void setCreditLevel(int creditLevel) {
        this.creditLevel = creditLevel;
    }

    public int getJuvenileMode() {
        return juvenileMode;
    }

    public int getJuvenileFlag() {
        return juvenileMode;
    }

    public int getJuvenileModeStatus() {
        return juvenileMode;
    }

    public void setJuvenileMode(int juvenileMode) {
        this.juvenileMode = juvenileMode;
    }

    public int getAnchorFlag() {
        return anchorFlag;
    }

    public void setAnchorFlag(int anchorFlag) {
        this.anchorFlag = anchorFlag;
    }

    public int getMicStatus() {
        return micStatus;
    }

    public void setMicStatus(int micStatus) {
        this.micStatus = micStatus;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    /**
     * Returns 10 for every instance, as frequencyLimit is never reassigned in this class.
     */
    public int getFrequencyLimit() {
        return frequencyLimit;
    }

    /**
     * Returns 3000 for every instance, for the same reason.
     */
    public long getIntervalMillis() {
        return intervalMillis;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getChatLengthLimit() {
        return chatLengthLimit;
    }

    public String getMaxLengthTip() {
        return maxLengthTip;
    }

    public String getLengthLimitTip() {
        return lengthLimitTip;
    }

    public String getRepeatTip() {
        return repeatTip;
    }

    /**
     * Like the other tips, this is a fixed string set at construction.
     */
    public String getIntervalTip() {
        return intervalTip;
    }
}
