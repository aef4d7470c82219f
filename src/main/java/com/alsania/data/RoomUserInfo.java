package com.alsania.data;

import org.json.JSONObject;

/**
 * A user's card as seen inside a room (the profile popup): identity, counts, the relation to the
 * viewer (0 or 1 none, 2 followed, 3 mutual) and the role in the room.
 */
public class RoomUserInfo {

    public int uid;
    public String nickname;
    public String avatar;
    public int relation;
    public int role;

    private String bigAvatar;
    private int displayId;
    private int gender;
    private String city;
    private String intro;
    private String levelIcon;
    private int followCount;
    private int fansCount;
    private int adminCount;
    private int guardCount;
    private int sentDiamonds;
    private int starValue;
    private boolean anonymous;
    private boolean manageHidden;

    public static RoomUserInfo fromJson(JSONObject obj) {
        RoomUserInfo info = new RoomUserInfo();
        info.uid = obj.optInt("uid");
        info.nickname = obj.optString("nickname");
        info.avatar = obj.optString("avatar");
        info.relation = obj.optInt("relation");
        info.role = obj.optInt("role");
        info.bigAvatar = obj.optString("big_avatar");
        info.displayId = obj.optInt("showid");
        info.gender = obj.optInt("gender");
        info.city = obj.optString("city");
        info.intro = obj.optString("intro");
        info.levelIcon = obj.optString("level_icon");
        info.followCount = obj.optInt("follow_count");
        info.fansCount = obj.optInt("fans_count");
        info.adminCount = obj.optInt("admin_count");
        info.guardCount = obj.optInt("guard_count");
        info.sentDiamonds = obj.optInt("sent_diamonds");
        info.starValue = obj.optInt("star_value");
        info.anonymous = obj.optInt("anonymous") == 1;
        info.manageHidden = obj.optInt("manage_hidden") == 1;
        return info;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBigAvatar() {
        return bigAvatar;
    }

    /** The number shown as "ID:". */
    public int getDisplayId() {
        return displayId;
    }

    public int getGender() {
        return gender;
    }

    /** City code, "0" or empty when unknown. */
    public String getCity() {
        return city;
    }

    public String getIntro() {
        return intro;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getAdminCount() {
        return adminCount;
    }

    public int getGuardCount() {
        return guardCount;
    }

    public int getSentDiamonds() {
        return sentDiamonds;
    }

    public int getStarValue() {
        return starValue;
    }

    /** True when the user is in the room anonymously. */
    public boolean isAnonymous() {
        return anonymous;
    }

    /** True when the room-manage entries are hidden for this user. */
    public boolean isManageHidden() {
        return manageHidden;
    }
}
