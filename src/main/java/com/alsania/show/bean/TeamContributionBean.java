/*
 * Represents one entry of a contribution ranking and builds a list of them from a JSON object.
 * jsonToContributionBean reads the "rankDataList" array and copies each entry's uid, names,
 * avatar, rank, total and image into a new bean, keeping the server's order. The stored rank comes
 * from the JSON, not from the entry's position in the list.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 代表军团贡献
 *
 */
public class TeamContributionBean {
    /** 用户编号 */
    private int uid;

    /** 军团名称 */
    private String armyName;

    /** 用户头像 */
    private String avatar;

    /** 用户昵称 */
    private String nickName;

    /** 总的贡献值 */
    private int totalContribution;
    /** 排名 */
    private int rank;
    /**
     * Image link read from the "normalImage" key of each ranking entry.
     */
    private String normalImage;
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public String getNormalImage() {
		return normalImage;
	}
	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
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
	public int getTotalContribution() {
		return totalContribution;
	}
	public void setTotalContribution(int totalContribution) {
		this.totalContribution = totalContribution;
	}
	public String getArmyName() {
		return armyName;
	}
	public void setArmyName(String armyName) {
		this.armyName = armyName;
	}
	
    /** 排行榜信息转成类 */
	public static ArrayList<TeamContributionBean> jsonToContributionBean(JSONObject jsonObject) throws JSONException {
		ArrayList<TeamContributionBean> list=new ArrayList<TeamContributionBean>();
		// A null object gives an empty list, so the method returns a list in every case.
		if (jsonObject!=null) {
			// optJSONArray returns null when rankDataList is missing; the list then stays
			// empty.
			JSONArray rankDataList=jsonObject.optJSONArray("rankDataList");
			for (int i = 0; rankDataList != null && i < rankDataList.length(); i++) {
				// Each entry has its own try. An entry that is not a JSON object makes
				// optJSONObject return null and the next call throws, so only that entry is
				// skipped and later ones are still read.
				try {
					TeamContributionBean teamContributionBean=new TeamContributionBean();
					JSONObject partJsonObject=rankDataList.optJSONObject(i);
					teamContributionBean.setUid(partJsonObject.optInt("uid"));
					teamContributionBean.setArmyName(partJsonObject.optString("armyName"));
					teamContributionBean.setNickName(partJsonObject.optString("nickName"));
					teamContributionBean.setAvatar(partJsonObject.optString("avatar"));
					teamContributionBean.setRank(partJsonObject.optInt("rank"));
					// The total is read from the key "toltalContribution", and an absent key gives
					// 0.
					teamContributionBean.setTotalContribution(partJsonObject.optInt("toltalContribution"));
					teamContributionBean.setNormalImage(partJsonObject.optString("normalImage"));
					list.add(teamContributionBean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return list;
	}
    
}
