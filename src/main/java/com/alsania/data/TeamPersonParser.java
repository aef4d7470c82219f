/*
 * Reads an army's home page. After the base class builds the map, a success status (the Integer 0)
 * adds the army's info bean, its member and guarded-anchor lists and three counts. A missing data
 * object is replaced by an empty one, so on success all seven keys are put, with default values
 * where the reply lacks them.
 */
package com.alsania.data;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.show.bean.TeamMemberListBean;
import com.alsania.show.bean.TeamPersonBean;
import com.alsania.show.bean.TeamProtectAnchorBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An army's home page (getarmygroupjoin.do). Adds "teamperson" (TeamPersonBean of data
 * "armyInfo"), "memberList" (TeamMemberListBean list), "anchorMemberList" (TeamProtectAnchorBean
 * list) and the Integers "onshowAnchorNum", "totalAnchorNum" and "memberCount" (pending joins).
 */
public class TeamPersonParser extends RequestOptions {

    public TeamPersonParser() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> map = super.parseResponseToHashMap();
        if (map == null || !Integer.valueOf(0).equals(map.get(ApiConfig.statusCodeKey))) {
            return map;
        }
        JSONObject data = toJsonObject(mResponse).optJSONObject(DATA_KEY);
        if (data == null) {
            data = new JSONObject();
        }
        // parsePerson never returns null, so "teamperson" always holds a bean, which is blank when
        // "armyInfo" is absent.
        map.put("teamperson", parsePerson(data.optJSONObject("armyInfo")));

        ArrayList<TeamMemberListBean> members = new ArrayList<>();
        JSONArray array = data.optJSONArray("memberList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Entries that are not objects are skipped. The rest are copied key by key, with
                // grade and toltalContribution read as text rather than numbers.
                if (obj == null) {
                    continue;
                }
                TeamMemberListBean member = new TeamMemberListBean();
                member.setUid(obj.optInt("uid"));
                member.setNickName(obj.optString("nickName"));
                member.setAvatar(obj.optString("avatar"));
                member.setRoomID(obj.optInt("roomId"));
                member.setArmyRole(obj.optInt("armyRole"));
                member.setMemberLevel(obj.optInt("memberLevel"));
                member.setGrade(obj.optString("grade"));
                member.setNormalImage(obj.optString("normalImage"));
                member.setToltalContribution(obj.optString("toltalContribution"));
                members.add(member);
            }
        }
        // The member list is put even when empty, so a success map always carries a list under
        // this key.
        map.put("memberList", members);

        ArrayList<TeamProtectAnchorBean> anchors = new ArrayList<>();
        // The same local array is reused for the anchor list. Each object entry goes to
        // TeamProtectAnchorBean.fromJson and non-objects are skipped.
        array = data.optJSONArray("anchorMemberList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    anchors.add(TeamProtectAnchorBean.fromJson(obj));
                }
            }
        }
        map.put("anchorMemberList", anchors);
        // The three counts are read with optInt, so each is stored as an Integer and is 0 when
        // missing. memberCount is the number of pending joins.
        map.put("onshowAnchorNum", data.optInt("onshowAnchorNum"));
        map.put("totalAnchorNum", data.optInt("totalAnchorNum"));
        map.put("memberCount", data.optInt("memberCount"));
        return map;
    }

    /**
     * Builds the army info bean from armyInfo. A null object returns a fresh bean with no setter
     * called, never null.
     */
    private static TeamPersonBean parsePerson(JSONObject obj) {
        TeamPersonBean bean = new TeamPersonBean();
        if (obj == null) {
            return bean;
        }
        bean.setArmyGroupId(obj.optInt("armyGroupId"));
        bean.setShowArmyGroupId(obj.optInt("showArmyGroupId"));
        bean.setArmyName(obj.optString("armyName"));
        bean.setArmyIcon(obj.optString("armyIcon"));
        bean.setBadge(obj.optString("badge"));
        bean.setAnnouncement(obj.optString("announcement"));
        bean.setCreateArmyUserName(obj.optString("createArmyUserName"));
        bean.setTotalPerson(obj.optInt("totalPerson"));
        bean.setContainPerson(obj.optInt("containPerson"));
        bean.setTotalSignIn(obj.optInt("totalSignIn"));
        // totalValue is the only field read as a long, so values beyond the int range are kept.
        bean.setTotalValue(obj.optLong("totalValue"));
        bean.setApplyNum(obj.optInt("applyNum"));
        bean.setUserStatus(obj.optInt("userStatus"));
        bean.setArmyRole(obj.optInt("armyRole"));
        bean.setIsApply(obj.optInt("isApply"));
        bean.setIsSign(obj.optInt("isSign"));
        bean.setLevel(obj.optInt("level"));
        bean.setArmyLevel(obj.optInt("armyLevel"));
        bean.setLevelNumShow(obj.optInt("levelNumShow"));
        bean.setLevelBgIndex(obj.optInt("levelBgIndex"));
        bean.setShowBadge(obj.optInt("showBadge"));
        bean.setArmyMemberTotalNum(obj.optInt("armyMemberTotalNum"));
        bean.setArmyManagerTotalNum(obj.optInt("armyManagerTotalNum"));
        bean.setAppLevelBgImage(obj.optString("appLevelBgImage"));
        bean.setAppLevelImage(obj.optString("appLevelImage"));
        return bean;
    }
}
