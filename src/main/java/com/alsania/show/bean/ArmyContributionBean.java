/*
 * Holds one row of an army contribution ranking, with member identity, rank, total contribution
 * and image, plus the army name. jsonToContributionBean reads the "rankDataList" array from a
 * response object and builds one bean per element, keeping array order.
 */
package com.alsania.show.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmyContributionBean implements Serializable{
	
	private int uid;
	private String nickName;
	private String avatar;
	private int rank;
	private int totalContribution;
	private String normalImage;

    private String armyName;

	public int getUid() {
		return uid;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getRank() {
		return rank;
	}

	public int getTotalContribution() {
		return totalContribution;
	}

    public String getNormalImage() {
        return normalImage;
    }

    public void setUid(int uid) {
		this.uid = uid;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setRank(int rank) {
		this.rank = rank;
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

    public void setNormalImage(String normalImage) {
        this.normalImage = normalImage;
    }

    /**
     * Returns an empty list, not null, when the object is null or has no "rankDataList" array.
     * Each element is read inside its own try block, so an element that throws is printed and left
     * out while the rest are still added; with three elements where the second fails, two beans
     * come back.
     */
    public static ArrayList<ArmyContributionBean> jsonToContributionBean(JSONObject jsonObejct) throws JSONException{
		ArrayList<ArmyContributionBean> list = new ArrayList<ArmyContributionBean>();
		if(jsonObejct != null){
			JSONArray array = jsonObejct.optJSONArray("rankDataList");
			for (int i = 0; array != null && i < array.length(); i++) {
				try {
					ArmyContributionBean bean = new ArmyContributionBean();
					 JSONObject json = array.optJSONObject(i);
					 bean.setUid(json.optInt("uid"));
					 bean.setArmyName(json.optString("armyName"));
					 bean.setNickName(json.optString("nickName"));
					 bean.setAvatar(json.optString("avatar"));
					 bean.setRank(json.optInt("rank"));
					 // Reads the key toltalContribution as spelled here; a response that uses any
					 // other spelling leaves the total at 0.
					 bean.setTotalContribution(json.optInt("toltalContribution"));
					 bean.setNormalImage(json.optString("normalImage"));
					 list.add(bean);
				} catch (Exception e) {
                    e.printStackTrace();
				}
			}
		}
		return list;
	}
}
