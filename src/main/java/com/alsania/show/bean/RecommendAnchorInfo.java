/*
 * Represents one recommended anchor card and parses a list of them from a JSON array. jsonToBean
 * walks the array in order, creating a bean per element and copying twenty-one keys through the
 * setters. An element that fails is logged and skipped, so the rest of the list still loads. Ids
 * come back in mixed types: roomid and replay_id are ints, showid and uid stay strings, and end_dt
 * is read as a long. The fields carry no logic beyond storage.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendAnchorInfo {
    private String avatar;
    private String nickname;
    private int roomid;
    private String showid;
    /**
     * Kept as a string, so callers compare text rather than a number or boolean.
     */
    private String verified;
    private String location;
    private String uid;
    private String gender;
    private String greeting;//签名
    private int grade;
    private String level_url;
    private int live_status;
    private int member_num;
    private String show_duration;//直播时长
    private String big_avatar;
    private int replay_id;
    private String verified_reason;//认证原因
    private int visit_count;
    /**
     * Read with optLong, so it is not cut down to int range; a missing key gives 0.
     */
    private long end_dt;
    private String intro;
    private int relation;//0:无关系；1：好友；2：关注；3：粉丝

    /**
     * A null array returns an empty list rather than null, and an empty array skips the loop and
     * returns the same empty list.
     */
    public static ArrayList<RecommendAnchorInfo> jsonToBean(JSONArray jsonArray) {
        ArrayList<RecommendAnchorInfo> recommendInfoBeanList = new ArrayList<RecommendAnchorInfo>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element has its own try, so one bad element costs only that entry. For
                // example, if element 2 of 5 is not an object, optJSONObject returns null and the
                // first setter call throws NullPointerException. That exception is printed and the
                // result holds 4 beans.
                try {
                    RecommendAnchorInfo recommendInfoBean = new RecommendAnchorInfo();
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    recommendInfoBean.setAvatar(jsonObject.optString("avatar"));
                    recommendInfoBean.setNickname(jsonObject.optString("nickname"));
                    // A missing or non-numeric roomid becomes 0, which cannot be told apart from a
                    // real 0.
                    recommendInfoBean.setRoomid(jsonObject.optInt("roomid"));
                    recommendInfoBean.setShowid(jsonObject.optString("showid"));
                    recommendInfoBean.setVerified(jsonObject.optString("verified"));
                    recommendInfoBean.setLocation(jsonObject.optString("location"));
                    recommendInfoBean.setUid(jsonObject.optString("uid"));
                    recommendInfoBean.setGender(jsonObject.optString("gender"));
                    recommendInfoBean.setGreeting(jsonObject.optString("greeting"));
                    recommendInfoBean.setGrade(jsonObject.optInt("grade"));
                    recommendInfoBean.setLevel_url(jsonObject.optString("level_url"));
                    recommendInfoBean.setLive_status(jsonObject.optInt("live_status"));
                    recommendInfoBean.setMember_num(jsonObject.optInt("member_num"));
                    recommendInfoBean.setShow_duration(jsonObject.optString("show_duration"));
                    recommendInfoBean.setBig_avatar(jsonObject.optString("big_avatar"));
                    recommendInfoBean.setReplay_id(jsonObject.optInt("replay_id"));
                    recommendInfoBean.setVerified_reason(jsonObject.optString("verified_reason"));
                    recommendInfoBean.setVisit_count(jsonObject.optInt("visit_count"));
                    recommendInfoBean.setEnd_dt(jsonObject.optLong("end_dt"));
                    recommendInfoBean.setIntro(jsonObject.optString("intro"));
                    recommendInfoBean.setRelation(jsonObject.optInt("relation"));
                    // The add comes last, so a bean is appended only after every field was set
                    // without an exception.
                    recommendInfoBeanList.add(recommendInfoBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return recommendInfoBeanList;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRoomid() {
        return roomid;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public String getShowid() {
        return showid;
    }

    public void setShowid(String showid) {
        this.showid = showid;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getLevel_url() {
        return level_url;
    }

    public void setLevel_url(String level_url) {
        this.level_url = level_url;
    }

    public int getLive_status() {
        return live_status;
    }

    public void setLive_status(int live_status) {
        this.live_status = live_status;
    }

    public int getMember_num() {
        return member_num;
    }

    public void setMember_num(int member_num) {
        this.member_num = member_num;
    }

    public String getShow_duration() {
        return show_duration;
    }

    public void setShow_duration(String show_duration) {
        this.show_duration = show_duration;
    }

    public String getBig_avatar() {
        return big_avatar;
    }

    public void setBig_avatar(String big_avatar) {
        this.big_avatar = big_avatar;
    }

    public int getReplay_id() {
        return replay_id;
    }

    public void setReplay_id(int replay_id) {
        this.replay_id = replay_id;
    }

    public String getVerified_reason() {
        return verified_reason;
    }

    public void setVerified_reason(String verified_reason) {
        this.verified_reason = verified_reason;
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

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }
}
