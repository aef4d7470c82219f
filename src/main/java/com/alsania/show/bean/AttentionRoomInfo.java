/*
 * Describes one room entry in a room list, parsed from server JSON by the static json2Bean. Each
 * array element becomes one bean. Its nested "framePicList" array becomes FramePic objects, each
 * with a type and a url. Its nested "carouselList" array is parsed by the same method into child
 * beans of this class, so a room can carry further rooms. The contextMap handed to json2Bean is
 * stored by reference in every bean built in that call, children included, so all of them share
 * one map. Most fields are public and also have getters and setters, so callers may use either.
 */
package com.alsania.show.bean;

import com.alsania.data.FramePic;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttentionRoomInfo {

    public String nick_name;
    public String location;
    public int gender;
    public int member_num;
    public int roomid;
    /**
     * Null when the element had no "framePicList" array; an empty list when the array was present
     * but empty.
     */
    private ArrayList<FramePic> framePicList;
    private int uid;

    /**
     * Read for every element with optString, so it is an empty string rather than null when the
     * key is absent.
     */
    private String carouselDesc;

    /**
     * 房间轮询图标
     */
    private ArrayList<AttentionRoomInfo> carouselList;


    public String getCarouselDesc() {
        return carouselDesc;
    }

    public void setCarouselDesc(String carouselDesc) {
        this.carouselDesc = carouselDesc;
    }

    /**
     * Null unless the element had a "carouselList" array. Each child is a full bean parsed with
     * the same keys and the same contextMap as its parent.
     */
    public ArrayList<AttentionRoomInfo> getCarouselList() {
        return carouselList;
    }

    public void setCarouselList(ArrayList<AttentionRoomInfo> carouselList) {
        this.carouselList = carouselList;
    }

    public int getReplay_id() {
        return replay_id;
    }

    public String getVerified_url() {
        return verified_url;
    }

    public void setVerified_url(String verified_url) {
        this.verified_url = verified_url;
    }

    public int getVisit_count() {
        return visit_count;
    }

    public void setVisit_count(int visit_count) {
        this.visit_count = visit_count;
    }

    public long getEnd_dt() {
        return end_dt;
    }

    public void setEnd_dt(long end_dt) {
        this.end_dt = end_dt;
    }

    public void setReplay_id(int replay_id) {
        this.replay_id = replay_id;

    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public ArrayList<FramePic> getFramePicList() {
        return framePicList;
    }

    public void setFramePicList(ArrayList<FramePic> framePicList) {
        this.framePicList = framePicList;
    }

    public String avatar;
    public String big_avatar;
    public String level_url;
    public String greeting;
    public int live_status;
    /**
     * json2Bean fills this with the string under the "vip_url" key, so it holds whatever text that
     * key carries, or an empty string when absent.
     */
    public String is_vip;
    public String verified_url;
    public int replay_id;
    /**
     * Read with optLong, so values beyond the int range are kept; 0 when the key is absent.
     */
    public long end_dt;
    public int visit_count;
    //角标
    private int cornerMarkId;
    /**
     * 当前pk段位，0：没有pk段位；1：对应pk段位设置中的1段（四星图标）；以此类推
     */
    private int pkType;
    /**
     * 连胜次数
     */
    private int winTimes;
    /**
     * 跨房PK中显示高等级主播形象,3,4,5,6为对应等级,直接显示不需要做别的处理
     */
    private String pkGradeImage;
    private int isVideoPk;
    /**
     * 是否推荐
     */
    private int recommend;
    /**
     * 是否优先推荐
     */
    private int highRecommend;
    /**
     * 直播状态 （火热，1v1,多人,派对)
     */
    private String tag;
    /**
     * 家族管理员昵称
     */
    private String familyAgentName;
    /**
     * 本播主播所属家族
     */
    private String familyName;
    /**
     * 跨房PK房间id
     */
    private String interRoomid;
    /**
     * Map supplied by the caller of json2Bean. Every bean from one call, carousel children
     * included, points to the same instance, so a change made through one bean is seen by all of
     * them.
     */
    private HashMap<String, String> contextMap;

    /**
     * jsonObject must not be null. listName picks which array to read, which lets the same method
     * parse both the top list and each nested "carouselList". Returns an empty list, never null,
     * when the array is absent or empty.
     */
    public static ArrayList<AttentionRoomInfo> json2Bean(JSONObject jsonObject, String listName, HashMap<String, String> contextMap) {
        ArrayList<AttentionRoomInfo> list = new ArrayList<AttentionRoomInfo>();
        JSONArray array = jsonObject.optJSONArray(listName);
        if (array != null && array.length() > 0) {
            int size = array.length();
            for (int i = 0; i < size; ++i) {
                AttentionRoomInfo info = new AttentionRoomInfo();
                JSONObject subObject = array.optJSONObject(i);
                // optJSONArray gives null both for a missing key and for a value that is not an
                // array; in either case framePicList stays null.
                JSONArray framePicListJsonArray = subObject.optJSONArray("framePicList");
                if (framePicListJsonArray != null) {
                    ArrayList<FramePic> framePicArrayList = new ArrayList<>();
                    for (int j = 0; j < framePicListJsonArray.length(); j++) {
                        FramePic framePic = new FramePic();
                        JSONObject framePicListJsonObject = framePicListJsonArray.optJSONObject(j);
                        framePic.setType(framePicListJsonObject.optInt("type"));
                        framePic.setUrl(framePicListJsonObject.optString("url"));
                        framePicArrayList.add(framePic);
                    }
                    info.setFramePicList(framePicArrayList);
                }

                // The element itself is passed as the parent object with "carouselList" as the
                // list name, so children are parsed exactly like top-level rooms. The recursion
                // goes as deep as the JSON nesting.
                if (subObject.optJSONArray("carouselList") != null) {
                    info.setCarouselList(json2Bean(subObject, "carouselList", contextMap));
                }
                info.setCarouselDesc(subObject.optString("carouselDesc"));
                // Keys mostly match the field names; the exceptions are "vip_url" to is_vip and
                // "nickname" to nick_name. Missing numeric keys give 0 and missing text keys give
                // an empty string.
                info.setRoomid(subObject.optInt("roomid"));
                info.setUid(subObject.optInt("uid"));
                info.setLive_status(subObject.optInt("live_status"));
                info.setIs_vip(subObject.optString("vip_url"));
                info.setGender(subObject.optInt("gender"));
                info.setMember_num(subObject.optInt("member_num"));
                info.setAvatar(subObject.optString("avatar"));
                info.setGreeting(subObject.optString("greeting"));
                info.setNick_name(subObject.optString("nickname"));
                info.setLocation(subObject.optString("location"));
                info.setBig_avatar(subObject.optString("big_avatar"));
                info.setLevel_url(subObject.optString("level_url"));
                info.setReplay_id(subObject.optInt("replay_id"));
                info
                        .setEnd_dt(subObject.optLong("end_dt"));
                info
                        .setVisit_count(subObject.optInt("visit_count"));
                info.setVerified_url(subObject.optString("verified_url"));
                info.setCornerMarkId(subObject.optInt("cornerMarkId"));
                info.setPkType(subObject.optInt("pkType"));
                info.setWinTimes(subObject.optInt("winTimes"));
                info.setPkGradeImage(subObject.optString("pkGradeImage"));
                info.setIsVideoPk(subObject.optInt("isVideoPk"));
                info.setRecommend(subObject.optInt("recommend"));
                info.setHighRecommend(subObject.optInt("highRecommend"));
                info.setTag(subObject.optString("tag"));
                info.setFamilyAgentName(subObject.optString("familyAgentName"));
                info.setFamilyName(subObject.optString("familyName"));
                // Kept as text, unlike roomid, which is parsed as an int.
                info.setInterRoomid(subObject.optString("interRoomid"));
                info.setContextMap(contextMap);
                list.add(info);
            }
        }
        return list;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getMember_num() {
        return member_num;
    }

    public void setMember_num(int member_num) {
        this.member_num = member_num;
    }

    public int getRoomid() {
        return roomid;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBig_avatar() {
        return big_avatar;
    }

    public void setBig_avatar(String big_avatar) {
        this.big_avatar = big_avatar;
    }

    public String getLevel_url() {
        return level_url;
    }

    public void setLevel_url(String level_url) {
        this.level_url = level_url;
    }

    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public int getLive_status() {
        return live_status;
    }

    public void setLive_status(int live_status) {
        this.live_status = live_status;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public int getCornerMarkId() {
        return cornerMarkId;
    }

    public void setCornerMarkId(int cornerMarkId) {
        this.cornerMarkId = cornerMarkId;
    }

    public int getPkType() {
        return pkType;
    }

    /**
     * No range check: any int from the JSON is stored, including values outside the tiers the
     * field comment lists.
     */
    public void setPkType(int pkType) {
        this.pkType = pkType;
    }

    public int getWinTimes() {
        return winTimes;
    }

    public void setWinTimes(int winTimes) {
        this.winTimes = winTimes;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public int getHighRecommend() {
        return highRecommend;
    }

    public void setHighRecommend(int highRecommend) {
        this.highRecommend = highRecommend;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFamilyAgentName() {
        return familyAgentName;
    }

    public void setFamilyAgentName(String familyAgentName) {
        this.familyAgentName = familyAgentName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getInterRoomid() {
        return interRoomid;
    }

    public void setInterRoomid(String interRoomid) {
        this.interRoomid = interRoomid;
    }

    public String getPkGradeImage() {
        return pkGradeImage;
    }

    public void setPkGradeImage(String pkGradeImage) {
        this.pkGradeImage = pkGradeImage;
    }

    public int getIsVideoPk() {
        return isVideoPk;
    }

    public void setIsVideoPk(int isVideoPk) {
        this.isVideoPk = isVideoPk;
    }

    /**
     * Returns the shared map itself, not a copy, so changes made through it reach every bean from
     * the same json2Bean call.
     */
    public HashMap<String, String> getContextMap() {
        return contextMap;
    }

    /**
     * Replaces the map for this bean only; other beans from the same parse keep the map they were
     * given.
     */
    public void setContextMap(HashMap<String, String> contextMap) {
        this.contextMap = contextMap;
    }
}
