/*
 * A flat bean for a chat message or a conversation row. Its fields are written by constructors or
 * setters and read through getters, many of which are aliases of the same field. Every public
 * constructor first delegates to the private ten-argument one for the core fields, then sets the
 * extras of its own form. The two conversation-row constructors store their final uid argument as
 * the peer and ignore their fuid parameter.
 */
package com.alsania.data;

/**
 * One private-chat message, or one conversation row of the message list (its last message plus
 * the peer's name, avatar and unread count). Both kinds are stored by ChatDao, so every field has
 * a getter and a setter. Times are in seconds.
 */
public class ChatMessage {

    /** Voice playing state used by the chat adapter: 1 loading, 2 playing, 3 stopped. */
    public int playState;

    /**
     * The stored row id. getMessageKey uses it when sendTime is null.
     */
    private String id;
    private int senderUid;
    /** The other party of the conversation. */
    private int fuid;
    private String message;
    private int type;
    /**
     * Read by getState and getCategory and written by setStatus.
     */
    private int state;
    /**
     * Seconds. getTime, getDateline and getLastTime all return it.
     */
    private long dateline;
    /** The logged-in user who owns the row. */
    private int ownerUid;
    /**
     * The same field backs getUrl, getImageUrl and getBigImage; setImageUrl and setBigImage both
     * overwrite it.
     */
    private String url;
    /**
     * Latitude and longitude are written only together, through setLocation or a message
     * constructor. The conversation-row constructors set both to 0.
     */
    private double latitude;
    private double longitude;
    private String senderName;
    private String avatar;
    private int gender;
    private int subType;
    /**
     * Backed by getThumbUrl, getThumbnailUrl and getSmallImage.
     */
    private String thumbUrl;
    private String extra;
    private long seq;
    private String nickname;
    private int duration;
    /**
     * When not null, this is the preferred key for updating the stored row.
     */
    private String sendTime;
    private String dateString;
    private int giftCount;
    private int winMultiple;
    private int winCoin;
    private long propId;
    private long propAction;
    /**
     * Set only through its setter; every constructor leaves it at 0.
     */
    private int unreadCount;
    private int level;
    private int relation;
    private String isOfficial;
    /**
     * setSourceType and setSessionType write this same field.
     */
    private String sourceType;
    private int anchorUid;

    /**
     * Leaves every field at its default (null or 0) for filling through the setters.
     */
    public ChatMessage() {
    }

    /** Message form used by the in-room chat. */
    public ChatMessage(int senderUid, int fuid, String message, int type, int state, long dateline,
            int ownerUid, String url, double latitude, double longitude, String senderName,
            int gender, int subType, String thumbUrl, String extra, long seq, String nickname) {
        // Differs from the next overload only in the eleventh-from-last slot: an int gender here
        // and a String avatar there, which decides which constructor is chosen.
        this(senderUid, fuid, message, type, state, dateline, ownerUid, url, latitude, longitude);
        this.senderName = senderName;
        this.gender = gender;
        this.subType = subType;
        this.thumbUrl = thumbUrl;
        this.extra = extra;
        this.seq = seq;
        this.nickname = nickname;
    }

    /** Message form used by the service-center view; subType carries the gift id. */
    public ChatMessage(int senderUid, int fuid, String message, int type, int state, long dateline,
            int ownerUid, String url, double latitude, double longitude, String senderName,
            String avatar, int subType, String thumbUrl, String extra, long seq, String nickname) {
        // In this form, gender stays 0 and the avatar is set instead.
        this(senderUid, fuid, message, type, state, dateline, ownerUid, url, latitude, longitude);
        this.senderName = senderName;
        this.avatar = avatar;
        this.subType = subType;
        this.thumbUrl = thumbUrl;
        this.extra = extra;
        this.seq = seq;
        this.nickname = nickname;
    }

    /** Message form used by the service-center screen. */
    public ChatMessage(int senderUid, int fuid, String message, int type, int state, long dateline,
            int ownerUid, String url, double latitude, double longitude, String avatar,
            String nickname, int subType, String extra, String thumbUrl, long seq, int gender) {
        // The argument order differs from the two forms above: avatar and nickname come first,
        // extra comes before thumbUrl, and gender comes last. extra and thumbUrl are both Strings,
        // so swapping them still compiles.
        this(senderUid, fuid, message, type, state, dateline, ownerUid, url, latitude, longitude);
        this.avatar = avatar;
        this.nickname = nickname;
        this.subType = subType;
        this.extra = extra;
        this.thumbUrl = thumbUrl;
        this.seq = seq;
        this.gender = gender;
    }

    /** Conversation row: avatar, nickname and level are the peer's; uid is the peer. */
    public ChatMessage(int senderUid, int fuid, String message, int type, int state, long dateline,
            int ownerUid, String avatar, String senderName, String nickname, int level, int uid) {
        // The peer uid from the last argument becomes fuid; the fuid parameter is not used. url is
        // null and the location is 0, 0.
        this(senderUid, uid, message, type, state, dateline, ownerUid, null, 0, 0);
        this.avatar = avatar;
        this.senderName = senderName;
        this.nickname = nickname;
        this.level = level;
    }

    /** Conversation row of the in-room chat. */
    public ChatMessage(int senderUid, int fuid, String message, int type, int state, long dateline,
            int ownerUid, String avatar, int gender, String nickname, int level, int uid) {
        // This overload and the previous one differ only in the ninth parameter: an int gender
        // here and a String senderName there.
        this(senderUid, uid, message, type, state, dateline, ownerUid, null, 0, 0);
        this.avatar = avatar;
        this.gender = gender;
        this.nickname = nickname;
        this.level = level;
    }

    /**
     * Private, so all construction of the core fields goes through here, and the public forms add
     * their extras afterwards.
     */
    private ChatMessage(int senderUid, int fuid, String message, int type, int state, long dateline,
            int ownerUid, String url, double latitude, double longitude) {
        this.senderUid = senderUid;
        this.fuid = fuid;
        this.message = message;
        this.type = type;
        this.state = state;
        this.dateline = dateline;
        this.ownerUid = ownerUid;
        this.url = url;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getId() {
        return id;
    }

    public String getMessageId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSenderUid() {
        return senderUid;
    }

    public int getSenderId() {
        return senderUid;
    }

    public void setSenderUid(int senderUid) {
        this.senderUid = senderUid;
    }

    public int getUid() {
        return fuid;
    }

    public int getUserId() {
        return fuid;
    }

    public int getFuid() {
        return fuid;
    }

    public int getFriendId() {
        return fuid;
    }

    public int getFriendUid() {
        return fuid;
    }

    public int getTargetUid() {
        return fuid;
    }

    public int getTo() {
        return fuid;
    }

    /**
     * Writes the peer field that all of its getters read.
     */
    public void setUid(int uid) {
        this.fuid = uid;
    }

    public String getMessage() {
        return message;
    }

    public String getContent() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public int getMessageType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public int getCategory() {
        return state;
    }

    /**
     * The only setter for state; getState and getCategory read it.
     */
    public void setStatus(int state) {
        this.state = state;
    }

    public long getTime() {
        return dateline;
    }

    public long getDateline() {
        return dateline;
    }

    public long getLastTime() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public int getOwnerUid() {
        return ownerUid;
    }

    public void setOwnerUid(int ownerUid) {
        this.ownerUid = ownerUid;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return url;
    }

    public String getBigImage() {
        return url;
    }

    public void setImageUrl(String url) {
        this.url = url;
    }

    public void setBigImage(String url) {
        this.url = url;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Sets both coordinates at once, since they have no separate setters.
     */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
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

    public void setAvatarUrl(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getThumbnailUrl() {
        return thumbUrl;
    }

    public String getSmallImage() {
        return thumbUrl;
    }

    public void setThumbnailUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setSmallImage(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /** Extra text: gift info ("image||nickname||name||count"), video url or button text. */
    public String getExtra() {
        return extra;
    }

    /**
     * getGiftInfo and getGiftNote return the same text as getExtra.
     */
    public String getGiftInfo() {
        return extra;
    }

    public String getGiftNote() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getSeq() {
        return seq;
    }

    public long getSequence() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    /** Key of the stored row for status and media updates: the send time, else the row id. */
    public String getMessageKey() {
        // Prefers sendTime even when it is empty. For example, sendTime null and id "42" give
        // "42", while sendTime "x" gives "x" whatever the id.
        return sendTime != null ? sendTime : id;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    /**
     * Same field as setDateString.
     */
    public void setDateTime(String dateTime) {
        this.dateString = dateTime;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public int getWinMultiple() {
        return winMultiple;
    }

    public void setWinMultiple(int winMultiple) {
        this.winMultiple = winMultiple;
    }

    public int getWinCoin() {
        return winCoin;
    }

    public void setWinCoin(int winCoin) {
        this.winCoin = winCoin;
    }

    public long getPropId() {
        return propId;
    }

    public void setPropId(long propId) {
        this.propId = propId;
    }

    /** 1 means the guide button uses the prop. */
    public long getPropAction() {
        return propAction;
    }

    public void setPropAction(long propAction) {
        this.propAction = propAction;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public String getIsOfficial() {
        return isOfficial;
    }

    public String getOfficialFlag() {
        return isOfficial;
    }

    /**
     * Stored as a String, unlike the int fields around it.
     */
    public void setIsOfficial(String isOfficial) {
        this.isOfficial = isOfficial;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Overwrites the source type, so the last of setSourceType or setSessionType to be called
     * wins.
     */
    public void setSessionType(String sessionType) {
        this.sourceType = sessionType;
    }

    public int getAnchorUid() {
        return anchorUid;
    }

    /**
     * Set only through this setter; every constructor leaves it at 0.
     */
    public void setAnchorUid(int anchorUid) {
        this.anchorUid = anchorUid;
    }
}
