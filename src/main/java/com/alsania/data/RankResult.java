/*
 * Combines one ranked user with a list of sub-ranked users, both parsed from the same JSON object.
 * The top-level keys describe the main user, and "subRankDataList" holds the others.
 */
package com.alsania.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankResult {

	/**
	 * These defaults keep the getters non-null when parse skips a part. For example, the list
	 * stays empty if the JSON has no "subRankDataList".
	 */
	private RankUser user = new RankUser();
	private ArrayList<RankUser> subRankList = new ArrayList<RankUser>();

	public static RankResult parse(JSONObject json) {
		RankResult rankResult = null;
		if (json != null) {
			try {
				rankResult = new RankResult();

				RankUser rankUser = RankUser.parse(json);
				if (rankUser != null) {
					rankResult.setUser(rankUser);
				}
				JSONArray jsonArr = json.optJSONArray("subRankDataList");
				if (jsonArr != null) {
					ArrayList<RankUser> list = new ArrayList<RankUser>();
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonItem = jsonArr.optJSONObject(i);
						// A non-object entry gives null from optJSONObject, RankUser.parse returns
						// null for it, and the check below skips it rather than failing.
						RankUser subRankUser = RankUser.parse(jsonItem);
						if (subRankUser != null) {
							list.add(subRankUser);
						}
					}
					rankResult.setSubRankList(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
				rankResult = null;
			}
		}
		return rankResult;
	}

	public RankUser getUser() {
		return user;
	}

	public void setUser(RankUser user) {
		this.user = user;
	}

	public ArrayList<RankUser> getSubRankList() {
		return subRankList;
	}

	public void setSubRankList(ArrayList<RankUser> subRankList) {
		this.subRankList = subRankList;
	}
}
