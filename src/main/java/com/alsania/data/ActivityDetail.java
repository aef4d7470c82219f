/*
 * Builds an activity's detail view from a JSON string: its identity, status, join data, photo and
 * video limits, and an optional list of partners. fromJson is the only path that fills the fields
 * from data; each setter only stores its argument. Numeric keys that are absent become 0 through
 * optInt, so callers cannot tell a missing limit from a zero limit.
 */
package com.alsania.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetail implements Serializable{
	private int activityId;
	private int status;
	private String title;
	private int joinId;
	private String image;
	private String ruleUrl;
	private String noActDetail;
    private int joinFlag;
    private int joinType;
    
    public int hasPhoto;
    public int minPhotoNum;
    public int maxPhotoNum;
    public int hasVideo;
    public int minVideoNum;
    public int maxVideoNum;
    public int maxVideoDuration;
	private List<FriendInfo> partners;

	public void setJoinType(int jointype) {
		joinType = jointype;
	}

	/**
	 * Returns null only when the string itself is null. Every other input yields an object, even
	 * when parsing fails.
	 */
	public static ActivityDetail fromJson(String json) {
		ActivityDetail detail = null;
		if (json!=null) {
			// The object is created before parsing starts. Malformed JSON is only logged, so it
			// returns a detail with default field values instead of null.
			detail = new ActivityDetail();
			try {
				JSONObject jsonObject = new JSONObject(json);
				detail.setActivityId(jsonObject.optInt("aid"));
				detail.setStatus(jsonObject.optInt("status"));
				detail.setTitle(jsonObject.optString("title"));
				detail.setJoinId(jsonObject.optInt("joinid"));
				detail.setImage(jsonObject.optString("image"));
				detail.setRuleUrl(jsonObject.optString("ruleurl"));
				detail.setJoinFlag(jsonObject.optInt("joinflag"));
				detail.setJoinType(jsonObject.optInt("jointype"));
				detail.hasPhoto = jsonObject.optInt("has_photo");
				detail.hasVideo = jsonObject.optInt("has_video");
				detail.maxPhotoNum = jsonObject.optInt("max_photo_num");
				detail.maxVideoDuration = jsonObject.optInt("max_video_duration");
				detail.maxVideoNum = jsonObject.optInt("max_video_num");
				detail.minVideoNum = jsonObject.optInt("min_video_num");
				detail.minPhotoNum = jsonObject.optInt("min_photo_num");
				// isNull is true both for a missing key and for an explicit JSON null, so in
				// either case noActDetail stays null instead of receiving placeholder text.
				if (!jsonObject.isNull("no_act_detail")) {
					detail.setNoActDetail(jsonObject.optString("no_act_detail"));
				}
				// The partner list is set only when the key holds a non-null value. Otherwise
				// partners stays null, which callers must tell apart from an empty list.
				if (!jsonObject.isNull("partner")) {
					List<FriendInfo> partners = new ArrayList<FriendInfo>();
					JSONArray jArray = jsonObject.optJSONArray("partner");
					// A "partner" value that is not an array gives null here, so an empty list is
					// stored.
					if (jArray!=null) {
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject object = jArray.optJSONObject(i);
							// Entries that are not objects, such as numbers or strings in the
							// array, are skipped. For example, [{"uid":5}, 3] yields one partner
							// with uid 5.
							if (object!=null) {
								FriendInfo f = new FriendInfo();
								f.setUid(object.optInt("uid"));
								// Nickname and winner image stay null when absent or JSON null,
								// while avatar always gets optString's result.
								if (!object.isNull("nickname")) {
									f.setNickname(object.optString("nickname"));
								}
								f.setAvatar(object.optString("avatar"));
								if (!object.isNull("winner_image")) {
									f.setWinnerImage(object.optString("winner_image"));
								}
								partners.add(f);
							}
						}
					}
					detail.setPartners(partners);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return detail;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setJoinId(int joinId) {
		this.joinId = joinId;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setRuleUrl(String ruleUrl) {
		this.ruleUrl = ruleUrl;
	}

	public void setPartners(List<FriendInfo> partners) {
		this.partners = partners;
	}

	public void setJoinFlag(int joinFlag) {
		this.joinFlag = joinFlag;
	}

	public void setNoActDetail(String no_act_detail) {
		this.noActDetail = no_act_detail;
	}
}
