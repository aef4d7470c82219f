/*
 * Holds one promotional activity entry with its image, links, dates, status, banner settings and
 * room filters. Two factories read differently shaped JSON. fromJson parses a string, reads the
 * dates and status under activity-prefixed keys, and leaves both room lists null. fromJsonObject
 * reads startDate and endDate instead, skips status and appUrl, and always sets both room lists,
 * possibly empty. Callers must know which factory produced an instance before relying on those
 * fields.
 */
package com.alsania.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInfo2 implements Serializable{
	private int id;
	private String image;  // 活动图片
	private String title;  // 标题
	private String refHtml;  // 链接
	private int displayOrder;  // 展示顺序
	private long startDate;
	private long endDate;
	private int status;
	private String appUrl;
	private int hasBanner;
	private String refBannerHtml;
	private String redirectUrl;
	/**
	 * Both room lists are null unless fromJsonObject or a setter supplied them.
	 */
	private ArrayList<Integer> excludedRooms;
	private ArrayList<Integer> includedRooms;

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRefHtml() {
		return refHtml;
	}

	public void setRefHtml(String refHtml) {
		this.refHtml = refHtml;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	
	/**
	 * A null string returns null. Unparseable JSON is logged and returns an instance with whatever
	 * defaults were set before the failure, here all defaults, since the parse is the first step.
	 */
	public static ActivityInfo2 fromJson(String json) {
		ActivityInfo2 activityInfo = null;
		if (json!=null) {
			activityInfo = new ActivityInfo2();
			try {
				JSONObject jsonObject = new JSONObject(json);
				activityInfo.setId(jsonObject.optInt("id"));
				activityInfo.setImage(jsonObject.optString("image"));
				activityInfo.setRefHtml(jsonObject.optString("ref_html"));
				activityInfo.setDisplayOrder(jsonObject.optInt("display_order"));
				activityInfo.setTitle(jsonObject.optString("title"));
				// These three keys differ from the "startDate"/"endDate" keys read by
				// fromJsonObject, and only this factory reads status and app_url.
				activityInfo.setStartDate(jsonObject.optLong("activity_start_date"));
				activityInfo.setEndDate(jsonObject.optLong("activity_end_date"));
				activityInfo.setStatus(jsonObject.optInt("activity_status"));
				activityInfo.setAppUrl(jsonObject.optString("app_url"));
				activityInfo.setHasBanner(jsonObject.optInt("has_banner"));
				activityInfo.setRefBannerHtml(jsonObject.optString("ref_banner_html"));
				activityInfo.setRedirectUrl(jsonObject.optString("redirectUrl"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return activityInfo;
	}

	/**
	 * Unlike fromJson, there is no null guard, so a null argument throws NullPointerException.
	 * Parsing errors in the room strings are not caught either.
	 */
	public static ActivityInfo2 fromJsonObject(JSONObject jsonObject) {
		ActivityInfo2 activityInfo = new ActivityInfo2();
		activityInfo.setId(jsonObject.optInt("id"));
		activityInfo.setImage(jsonObject.optString("image"));
		activityInfo.setTitle(jsonObject.optString("title"));
		activityInfo.setStartDate(jsonObject.optLong("startDate"));
		activityInfo.setEndDate(jsonObject.optLong("endDate"));
		activityInfo.setRefHtml(jsonObject.optString("ref_html"));
		activityInfo.setDisplayOrder(jsonObject.optInt("display_order"));
		activityInfo.setHasBanner(jsonObject.optInt("has_banner"));
		activityInfo.setRefBannerHtml(jsonObject.optString("ref_banner_html"));
		activityInfo.setRedirectUrl(jsonObject.optString("redirectUrl"));
		// room ids come as comma-separated strings
		String excludedRoomsString = jsonObject.optString("excludedRooms");
		ArrayList<Integer> excludedRooms = new ArrayList<>();
		// A missing key gives optString's empty result, which leaves an empty list rather than
		// null.
		if (!TextUtils.isEmpty(excludedRoomsString)) {
			// split drops trailing empty parts, so "12,15," gives [12, 15]. A leading comma, an
			// inner space as in "12, 15", or any non-digit part makes parseInt throw
			// NumberFormatException out of this method.
			String[] ids = excludedRoomsString.split(",");
			int size = ids.length;
			for (int i = 0; i < size; i++){
				excludedRooms.add(Integer.parseInt(ids[i]));
			}
		}
		String includedRoomsString = jsonObject.optString("includedRooms");
		ArrayList<Integer> includedRooms = new ArrayList<>();
		// The same rules as the excluded list apply: for example, "4,9" becomes [4, 9], and an
		// absent key gives an empty list.
		if (!TextUtils.isEmpty(includedRoomsString)) {
			String[] ids = includedRoomsString.split(",");
			int size = ids.length;
			for (int i = 0; i < size; i++){
				includedRooms.add(Integer.parseInt(ids[i]));
			}
		}
		// Both lists are assigned only after both strings parse, so an exception in either parse
		// leaves no partly built instance returned.
		activityInfo.setExcludedRooms(excludedRooms);
		activityInfo.setIncludedRooms(includedRooms);
		return activityInfo;
	}

	public ArrayList<Integer> getExcludedRooms() {
		return excludedRooms;
	}

	public void setExcludedRooms(ArrayList<Integer> excludedRooms) {
		this.excludedRooms = excludedRooms;
	}

	public ArrayList<Integer> getIncludedRooms() {
		return includedRooms;
	}

	public void setIncludedRooms(ArrayList<Integer> includedRooms) {
		this.includedRooms = includedRooms;
	}

	public int getHasBanner() {
		return hasBanner;
	}

	public void setHasBanner(int hasBanner) {
		this.hasBanner = hasBanner;
	}

	public String getRefBannerHtml() {
		return refBannerHtml;
	}

	public void setRefBannerHtml(String refBannerHtml) {
		this.refBannerHtml = refBannerHtml;
	}
}
