/*
 * Holds one user's profile page as a flat set of fields on top of PartnerInfo2. The static
 * fromJson factory fills it from a server JSON object, and callers read it back through the
 * getters. fromJson maps JSON keys to setters, and several keys land in fields with a different
 * name. Nested arrays become lists of AlbumPhoto, Medal and MediaItem, while nested objects are
 * kept as raw JSON text. equals and hashCode work over the same subset of this class's own fields,
 * so pages that differ only in inherited or room, family and anchor values compare equal.
 */
package com.alsania.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alsania.utils.JsonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页
 * 
 */
public class UserPageInfo extends PartnerInfo2 implements Serializable {
	/**
	 * Filled with optString like the other string fields, so a missing key leaves the empty string
	 * here rather than null.
	 */
	private String referee_showid;
	private Date birthday;
	private String intro;
	private String welcome;
	/**
	 * Read from the JSON key aid, not from a key named after the field.
	 */
	private int activityId;
	private int beautyValue;
	private int wealthValue;
	private int affinityValue;
	private int followings;
	private int followers;
	private int giftNum;
	private int praiseNum;
	private int photoNum;
	/**
	 * Null when the album key is missing, JSON null or not an array; a present but empty array
	 * yields an empty list.
	 */
	private List<AlbumPhoto> album;
	private int mediaNum;
	/**
	 * Built from the media array with the same null and empty-list rules as album.
	 */
	private List<MediaItem> medias;
	private String interest;
	private String occupation;
	private String affectivestatus;
	private String location;
	private String location_full_str;
	private String oftenhauntedplaces;
	private String education;
	private String measurements;
	/**
	 * height and weight stay 0 unless both keys are present and non-null in the JSON.
	 */
	private int height;
	private int weight;
	private String bloodtype;
	private String company;
	private String salary;
	/**
	 * Filled from the graduateschool key.
	 */
	private String school;
	private String mobile;
	private String tags;
	private int relation;
	private int grade;
	private int money;
	private String email;
	private String grade_image;
	private String credit_image;
	/**
	 * Built from the rcv_medals array; null when that key is missing or null, an empty list when
	 * the array is empty.
	 */
	private List<Medal> medals;
	private int approve;
	private int max_video;
	private int max_voice;
	private String is_v_str;
	private String not_v_str;
	private int dancer_trend;
	private int dancer_level;
	/** 是不是主播 */
	private int is_anchor;
	private String big_avatar;
	/** 主播状态 */
	private int anchor_status;
	private int category;
	/**
	 * Receives the thumb_avatar value; its setter is private, so only fromJson fills it.
	 */
	private String note;
	/**
	 * Receives the raw_avatar value through a private setter called from fromJson.
	 */
	private String hint;
	private int verified;
	private String verifiedReason;
	private String verifiedUrl;
	private int roomid;
	/**
	 * Taken from the media_url_android key.
	 */
	private String media_url;
	private String member_num;
	/**
	 * Taken from the notice key.
	 */
	private String room_notice;
	private String max_num;
	private int online;
	private String anchor_level;
	private String msg;
	/**
	 * Filled from the exp_url key.
	 */
	private String memo;
	private int count;
	/**
	 * Filled from the isgender key, while the inherited rank setter receives gender.
	 */
	private int rank2;
	/**
	 * Filled from spendmoney and read back through getScore.
	 */
	private int score2;
	private int familyId;
	private String familyIcon;
	private String familyPosition;
	private int visitorNum;
	/**
	 * The gift_list array serialized back to JSON text; null when the key is missing or its value
	 * is not an array.
	 */
	private String giftList;
	/** 魅力值分项数据 */
	private String beautyInfo;
	/** 亲密值分项数据 */
	private String affinityInfo;
	/** 财富值分项数据 */
	private String wealthInfo;
	/**
	 * Null unless small_medals is a non-empty array, so unlike album an empty array leaves it null
	 * rather than an empty list.
	 */
	private List<String> smallMedals; //小勋章

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getRank2() {
		return rank2;
	}

	public void setRank2(int rank2) {
		this.rank2 = rank2;
	}

	/**
	 * Returns score2, the value setScore2 stores, despite the shorter name.
	 */
	public int getScore() {
		return score2;
	}

	public void setScore2(int score) {
		this.score2 = score;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Returns null only for a null argument; otherwise a new object is returned even when the text
	 * does not parse, in which case the JSONException is printed and every field keeps its default
	 * of 0 or null. Keys read through optInt and optString fall back to 0 and the empty string
	 * when missing, so {"roomid":7} gives roomid 7, online 0 and an empty msg.
	 */
	public static UserPageInfo fromJson(String jsonStr) {
		UserPageInfo info = null;
		if (null != jsonStr) {
			info = new UserPageInfo();
			try {
				JSONObject json = new JSONObject(jsonStr);
				// setUid, setNickname, setAvatar and setRank are not declared in this class, so
				// their values live in PartnerInfo2 state.
				info.setUid(JsonUtils.getInt(json, "uid"));
				info.setRefereeShowid(json.optString("referee_showid"));
				info.setCategory(json.optInt("category"));
				// The isgender key goes into rank2, while gender goes into the inherited rank
				// further down.
				info.setRank2(JsonUtils.getInt(json, "isgender"));
				info.setVerified(json.optInt("verified"));
				// spendmoney is stored as score2.
				info.setScore2(json.optInt("spendmoney"));
				info.setIsAnchor(json.optInt("is_anchor"));
				info.setAnchorStatus(json.optInt("anchor_status"));
				info.setRoomid(json.optInt("roomid"));
				// Only the Android-specific media URL key is read.
				info.setMediaUrl(json.optString("media_url_android"));
				info.setVerifiedReason(json.optString("verified_reason"));
				info.setVerifiedUrl(json.optString("verified_url"));
				info.setMemberNum(json.optString("member_num"));
				info.setRoomNotice(json.optString("notice"));
				info.setMaxNum(json.optString("max_num"));
				info.setOnline(json.optInt("online"));
				info.setAnchorLevel(json.optString("anchor_level"));
				info.setMsg(json.optString("msg"));
				info.setFamilyId(json.optInt("family_id"));
				info.setFamilyIcon(json.optString("family_icon"));
				info.setFamilyPosition(json.optString("family_position"));
				info.setVisitorNum(json.optInt("visitor_num"));
				// exp_url is stored in memo.
				info.setMemo(json.optString("exp_url"));
				info.setNickname(json.optString("nickname"));
				info.setAvatar(json.optString("avatar"));
				info.setEmail(json.optString("email"));
				info.setBigAvatar(json.optString("big_avatar"));
				// The thumb and raw avatar URLs land in note and hint; of the two, only note has a
				// getter here.
				info.setNote(json.optString("thumb_avatar"));
				info.setHint(json.optString("raw_avatar"));
				info.setRank(JsonUtils.getInt(json, "gender"));
				info.setIntro(json.optString("intro"));
				info.setWelcome(json.optString("welcome"));
				info.setInterest(json.optString("interest"));
				info.setBirthday(JsonUtils.getDate(json, "birthday"));
				info.setMaxVideo(json.optInt("max_video"));
				info.setDancerTrend(json.optInt("dancer_trend"));
				info.setDancerLevel(json.optInt("dancer_level"));
				info.setOccupation(json.optString("occupation"));
				info.setAffectiveStatus(json.optString("affectivestatus"));
				info.setLocation(json.optString("location"));
				info.setLocationFullStr(json.optString("location_full_str"));
				info.setOftenHauntedPlaces(json.optString("oftenhauntedplaces"));
				info.setApprove(JsonUtils.getInt(json, "approve"));
				info.setEducation(json.optString("education"));
				info.setMeasurements(json.optString("measurements"));
				// isNull is true both for a missing key and for an explicit JSON null, so the pair
				// is set only when both are present; {"height":170} with no weight leaves height
				// and weight at 0.
				if (json.isNull("height") || json.isNull("weight")) {
				} else {
					info.setHeight(JsonUtils.getInt(json, "height"));
					info.setWeight(JsonUtils.getInt(json, "weight"));
				}
				info.setTags(json.optString("tags"));
				info.setBloodtype(json.optString("bloodtype"));
				info.setCompany(json.optString("company"));
				info.setSalary(json.optString("salary"));
				info.setSchool(json.optString("graduateschool"));
				info.setMobile(json.optString("mobile"));
				info.setRelation(JsonUtils.getInt(json, "relation"));
				info.setGrade(JsonUtils.getInt(json, "grade"));
				info.setMoney(JsonUtils.getInt(json, "money"));
				info.setBeautyValue(JsonUtils.getInt(json, "beautyvalue"));
				info.setWealthValue(JsonUtils.getInt(json, "wealthvalue"));
				info.setAffinityValue(JsonUtils.getInt(json, "affinityvalue"));
				info.setFollowings(JsonUtils.getInt(json, "followings"));
				info.setFollowers(JsonUtils.getInt(json, "followers"));
				info.setGiftNum(JsonUtils.getInt(json, "giftnum"));
				info.setIsVStr(json.optString("is_v_str"));
				info.setNotVStr(json.optString("not_v_str"));
				// The role key is stored as isRedPerson.
				info.setIsRedPerson(json.optInt("role"));
				info.setPraiseNum(JsonUtils.getInt(json, "praisenum"));
				info.setPhotoNum(JsonUtils.getInt(json, "photonum"));
				info.setMediaNum(json.optInt("medianum"));
				info.setActivityId(JsonUtils.getInt(json, "aid"));
				info.setGradeImage(json.optString("grade_image"));
				info.setCreditImage(json.optString("credit_image"));
				// gift_list is kept as raw JSON text rather than parsed; optJSONArray returns null
				// for a non-array value, leaving giftList null.
				JSONArray arr = json.optJSONArray("gift_list");
				if (arr != null) {
					info.setGiftList(arr.toString());
				}

				// giftArray holds the small_medals array; each element is read with optString, and
				// a list is set only when the array has at least one element.
				JSONArray giftArray = json.optJSONArray("small_medals");

				if (null != giftArray && giftArray.length() > 0) {
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < giftArray.length(); i++) {
						list.add(giftArray.optString(i));
					}
					info.setSmallMedals(list);
				}

				// The beauty_info, affinity_info and wealth_info objects are each kept as their
				// JSON text; each stays null when its key is missing or not an object.
				JSONObject beautyInfoJson = json.optJSONObject("beauty_info");
				if (beautyInfoJson != null) {
					info.setBeautyInfo(beautyInfoJson.toString());
				}

				JSONObject affinityInfoJson = json.optJSONObject("affinity_info");
				if (affinityInfoJson != null) {
					info.setAffinityInfo(affinityInfoJson.toString());
				}

				JSONObject wealthInfoJson = json.optJSONObject("wealth_info");
				if (wealthInfoJson != null) {
					info.setWealthInfo(wealthInfoJson.toString());
				}

				// isNull rejects a missing or JSON-null album, and optJSONArray then rejects a
				// non-array value. Each element is turned back into text and passed to
				// AlbumPhoto.fromJson. Null results are skipped, so the list can be shorter than
				// the array.
				if (!json.isNull("album")) {
					JSONArray jsonList = json.optJSONArray("album");
					if (jsonList != null) {
						List<AlbumPhoto> photos = new ArrayList<AlbumPhoto>();
						for (int i = 0; i < jsonList.length(); i++) {
							JSONObject item = jsonList.optJSONObject(i);
							AlbumPhoto p = AlbumPhoto.fromJson(item.toString());
							if (p != null)
								photos.add(p);
						}
						info.setAlbum(photos);
					}
				}
				// rcv_medals follows the album pattern: each object is re-serialized and parsed by
				// Medal.fromJson, null results are dropped, and an empty array still sets an empty
				// list.
				if (!json.isNull("rcv_medals")) {
					JSONArray objArray = json.optJSONArray("rcv_medals");
					if (objArray != null) {
						List<Medal> medals = new ArrayList<Medal>();
						for (int i = 0; i < objArray.length(); i++) {
							JSONObject item = objArray.optJSONObject(i);
							Medal m = Medal.fromJson(item.toString());
							if (m != null) {
								medals.add(m);
							}
						}
						info.setMedals(medals);
					}
				}

				// media follows the same pattern with MediaItem.fromJson; the array length is read
				// once into n before the loop.
				if (!json.isNull("media")) {
					JSONArray objArray1 = json.optJSONArray("media");
					if (objArray1 != null) {
						List<MediaItem> medias = new ArrayList<MediaItem>();
						for (int i = 0, n = objArray1.length(); i < n; i++) {
							JSONObject item = objArray1.optJSONObject(i);
							MediaItem mi = MediaItem.fromJson(item.toString());
							if (mi != null) {
								medias.add(mi);
							}
						}
						info.setMedias(medias);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	private void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	private void setHint(String hint) {
		this.hint = hint;
	}


	public void setVerified(int verified) {
		this.verified = verified;
	}

	public void setVerifiedReason(String verifiedReason) {
		this.verifiedReason = verifiedReason;
	}

	public void setVerifiedUrl(String verifiedUrl) {
		this.verifiedUrl = verifiedUrl;
	}

	/**
	 * The raw is_anchor integer, 0 when the key was missing.
	 */
	public int getIsAnchor() {
		return is_anchor;
	}

	public void setIsAnchor(int isAnchor) {
		this.is_anchor = isAnchor;
	}

	/**
	 * Concatenates many of this class's own fields, with nested lists printed through their own
	 * toString. Inherited values such as uid and nickname are not printed, nor are giftList, the
	 * three info strings or smallMedals.
	 */
	@Override
	public String toString() {
		return "UserPageInfo [bigAvatar=" + big_avatar + ", birthday=" + birthday + ", intro=" + intro + ", activityId=" + activityId + ", referee_showid=" + referee_showid + ", beautyValue=" + beautyValue + ", wealthValue=" + wealthValue + ", affinityValue="
				+ affinityValue + ", followings=" + followings + ", followers=" + followers + ", giftNum=" + giftNum + ", praiseNum=" + praiseNum + ", photoNum=" + photoNum + ", album=" + album + ", mediaNum=" + mediaNum + ", medias=" + medias + ", interest="
				+ interest + ", occupation=" + occupation + ", affectivestatus=" + affectivestatus + ", location=" + location + ", location_full_str=" + location_full_str + ", oftenHauntedPlaces=" + oftenhauntedplaces + ", education=" + education + ", measurements="
				+ measurements + ", height=" + height + ", weight=" + weight + ", bloodtype=" + bloodtype + ", company=" + company + ", salary=" + salary + ", school=" + school + ", mobile=" + mobile + ", tags=" + tags + ", relation=" + relation + ", grade=" + grade
				+ ", money=" + money + ", email=" + email + ", grade_image=" + grade_image + ", credit_image=" + credit_image + ", medals=" + medals + ", isRedPerson=" + isRedPerson + ", approve=" + approve + ", max_video=" + max_video + ", max_voice=" + max_voice + ", is_v_str=" + is_v_str
				+ ", not_v_str=" + not_v_str + ", dancer_trend=" + dancer_trend + ", dancer_level=" + dancer_level + ", is_anchor=" + is_anchor + ", anchor_status=" + anchor_status + ", roomid=" + roomid + ", media_url=" + media_url + ", member_num=" + member_num
				+ ", room_notice=" + room_notice + ", max_num=" + max_num + ", online=" + online + ", anchor_level=" + anchor_level + ", msg=" + msg + ", category=" + category + ", familyId=" + familyId + ", familyIcon" + familyIcon + ", familyPosition"
				+ familyPosition + ", visitorNum" + visitorNum + "]";
	}

	public void setAnchorStatus(int anchorStatus) {
		this.anchor_status = anchorStatus;
	}

	public void setMediaUrl(String mediaUrl) {
		this.media_url = mediaUrl;
	}

	public int getRoomid() {
		return roomid;
	}

	public void setRoomid(int roomid) {
		this.roomid = roomid;
	}

	public void setMemberNum(String member_num) {
		this.member_num = member_num;
	}

	public void setRoomNotice(String room_notice) {
		this.room_notice = room_notice;
	}

	public void setMaxNum(String max_num) {
		this.max_num = max_num;
	}

	/**
	 * 0 when online was missing from the JSON, since it is read with optInt.
	 */
	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public void setAnchorLevel(String anchor_level) {
		this.anchor_level = anchor_level;
	}

	public void setFamilyId(int familyId) {
		this.familyId = familyId;
	}

	public void setFamilyIcon(String familyIcon) {
		this.familyIcon = familyIcon;
	}

	public void setFamilyPosition(String familyPosition) {
		this.familyPosition = familyPosition;
	}

	public void setVisitorNum(int visitorNum) {
		this.visitorNum = visitorNum;
	}

	public void setMaxVideo(int maxVideo) {
		this.max_video = maxVideo;
	}

	/**
	 * Set from the role key; equals, hashCode and toString all include it.
	 */
	private int isRedPerson;

	public int getIsRedPerson() {
		return isRedPerson;
	}

	public void setIsRedPerson(int isRedPerson) {
		this.isRedPerson = isRedPerson;
	}

	public int getApprove() {
		return approve;
	}

	public void setApprove(int approve) {
		this.approve = approve;
	}

	public void setGradeImage(String grade_image) {
		this.grade_image = grade_image;
	}

	public void setCreditImage(String credit_image) {
		this.credit_image = credit_image;
	}

	public void setMedals(List<Medal> medals) {
		this.medals = medals;
	}

	public String getBigAvatar() {
		return big_avatar;
	}

	public void setBigAvatar(String bigAvatar) {
		this.big_avatar = bigAvatar;
	}

	public String getRefereeShowid() {
		return referee_showid;
	}

	public void setRefereeShowid(String refereeShowid) {
		this.referee_showid = refereeShowid;
	}

	/**
	 * Returns the stored Date object itself, so changing it changes this object's equality and
	 * hash.
	 */
	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/** Age worked out from the birthday by the profile editor; fromJson does not fill it. */
	private int age;

	public void setAge(int age) {
		this.age = age;
	}

	public void setWelcome(String welcome) {
		this.welcome = welcome;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public void setBeautyValue(int beautyValue) {
		this.beautyValue = beautyValue;
	}

	public void setWealthValue(int wealthValue) {
		this.wealthValue = wealthValue;
	}

	public void setAffinityValue(int affinityValue) {
		this.affinityValue = affinityValue;
	}

	public int getFollowings() {
		return followings;
	}

	public void setFollowings(int followings) {
		this.followings = followings;
	}

	public int getFollowers() {
		return followers;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}

	public void setAlbum(List<AlbumPhoto> album) {
		this.album = album;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getAffectiveStatus() {
		return affectivestatus;
	}

	public void setAffectiveStatus(String affectiveStatus) {
		this.affectivestatus = affectiveStatus;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocationFullStr() {
		return location_full_str;
	}

	public void setLocationFullStr(String locationFullStr) {
		this.location_full_str = locationFullStr;
	}

	public void setOftenHauntedPlaces(String oftenHauntedPlaces) {
		this.oftenhauntedplaces = oftenHauntedPlaces;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getMeasurements() {
		return measurements;
	}

	public void setMeasurements(String measurements) {
		this.measurements = measurements;
	}

	/**
	 * 0 both when the server sent 0 and when height or weight was missing or null.
	 */
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getBloodtype() {
		return bloodtype;
	}

	public void setBloodtype(String bloodtype) {
		this.bloodtype = bloodtype;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMedias(List<MediaItem> medias) {
		this.medias = medias;
	}

	public void setMediaNum(int mediaNum) {
		this.mediaNum = mediaNum;
	}

	public void setIsVStr(String is_v_str) {
		this.is_v_str = is_v_str;
	}

	public void setNotVStr(String not_v_str) {
		this.not_v_str = not_v_str;
	}

	public void setDancerTrend(int dancer_trend) {
		this.dancer_trend = dancer_trend;
	}

	public void setDancerLevel(int dancer_level) {
		this.dancer_level = dancer_level;
	}

	/**
	 * fromJson passes the gift_list array's JSON text here.
	 */
	public void setGiftList(String giftList) {
		this.giftList = giftList;
	}

	public String getGiftList() {
		return giftList;
	}

	/**
	 * fromJson passes the beauty_info object's JSON text, which the getter returns unparsed.
	 */
	public void setBeautyInfo(String info) {
		this.beautyInfo = info;
	}

	public String getBeautyInfo() {
		return beautyInfo;
	}

	public void setAffinityInfo(String info) {
		this.affinityInfo = info;
	}

	public String getAffinityInfo() {
		return affinityInfo;
	}

	public void setWealthInfo(String info) {
		this.wealthInfo = info;
	}

	public String getWealthInfo() {
		return wealthInfo;
	}

	/**
	 * Stores the caller's list as given, and getSmallMedals returns that same reference.
	 */
	public void setSmallMedals(List<String> smallMedals) {
		this.smallMedals = smallMedals;
	}

	public List<String> getSmallMedals() {
		return smallMedals;
	}

	/**
	 * Folds the same fields equals compares using multiplier 31, with a null reference
	 * contributing 0; int arithmetic wraps on overflow. Starting from 1, an activityId of 5 gives
	 * 31*1+5 = 36, and a null affectivestatus then gives 31*36+0 = 1116. Lists and the Date fold
	 * in through their own hashCode, so list contents change the result.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + activityId;
		result = prime * result + ((affectivestatus == null) ? 0 : affectivestatus.hashCode());
		result = prime * result + affinityValue;
		result = prime * result + ((album == null) ? 0 : album.hashCode());
		result = prime * result + approve;
		result = prime * result + beautyValue;
		result = prime * result + ((big_avatar == null) ? 0 : big_avatar.hashCode());
		result = prime * result + ((birthday == null) ? 0 : birthday.hashCode());
		result = prime * result + ((bloodtype == null) ? 0 : bloodtype.hashCode());
		result = prime * result + ((company == null) ? 0 : company.hashCode());
		result = prime * result + ((credit_image == null) ? 0 : credit_image.hashCode());
		result = prime * result + dancer_level;
		result = prime * result + dancer_trend;
		result = prime * result + ((education == null) ? 0 : education.hashCode());
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		result = prime * result + followers;
		result = prime * result + followings;
		result = prime * result + giftNum;
		result = prime * result + grade;
		result = prime * result + ((grade_image == null) ? 0 : grade_image.hashCode());
		result = prime * result + height;
		result = prime * result + ((interest == null) ? 0 : interest.hashCode());
		result = prime * result + ((intro == null) ? 0 : intro.hashCode());
		result = prime * result + isRedPerson;
		result = prime * result + ((is_v_str == null) ? 0 : is_v_str.hashCode());
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		result = prime * result + ((location_full_str == null) ? 0 : location_full_str.hashCode());
		result = prime * result + max_video;
		result = prime * result + max_voice;
		result = prime * result + ((measurements == null) ? 0 : measurements.hashCode());
		result = prime * result + ((medals == null) ? 0 : medals.hashCode());
		result = prime * result + mediaNum;
		result = prime * result + ((medias == null) ? 0 : medias.hashCode());
		result = prime * result + ((mobile == null) ? 0 : mobile.hashCode());
		result = prime * result + money;
		result = prime * result + ((not_v_str == null) ? 0 : not_v_str.hashCode());
		result = prime * result + ((occupation == null) ? 0 : occupation.hashCode());
		result = prime * result + ((oftenhauntedplaces == null) ? 0 : oftenhauntedplaces.hashCode());
		result = prime * result + photoNum;
		result = prime * result + praiseNum;
		result = prime * result + ((referee_showid == null) ? 0 : referee_showid.hashCode());
		result = prime * result + relation;
		result = prime * result + ((salary == null) ? 0 : salary.hashCode());
		result = prime * result + ((school == null) ? 0 : school.hashCode());
		result = prime * result + ((tags == null) ? 0 : tags.hashCode());
		result = prime * result + wealthValue;
		result = prime * result + weight;
		return result;
	}

	/**
	 * Requires the exact same runtime class, so a subclass instance never equals a UserPageInfo.
	 * Inherited state such as uid, and fields such as roomid, is_anchor, giftList and smallMedals,
	 * are not compared, so two pages differing only there are equal. A nullable field matches when
	 * both sides are null or its equals holds, and lists compare element by element.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserPageInfo other = (UserPageInfo) obj;
		// Fields are checked in the same order hashCode uses, and the first mismatch returns
		// false.
		if (activityId != other.activityId)
			return false;
		if (affectivestatus == null) {
			if (other.affectivestatus != null)
				return false;
		} else if (!affectivestatus.equals(other.affectivestatus))
			return false;
		if (affinityValue != other.affinityValue)
			return false;
		if (album == null) {
			if (other.album != null)
				return false;
		} else if (!album.equals(other.album))
			return false;
		if (approve != other.approve)
			return false;
		if (beautyValue != other.beautyValue)
			return false;
		if (big_avatar == null) {
			if (other.big_avatar != null)
				return false;
		} else if (!big_avatar.equals(other.big_avatar))
			return false;
		if (birthday == null) {
			if (other.birthday != null)
				return false;
		} else if (!birthday.equals(other.birthday))
			return false;
		if (bloodtype == null) {
			if (other.bloodtype != null)
				return false;
		} else if (!bloodtype.equals(other.bloodtype))
			return false;
		if (company == null) {
			if (other.company != null)
				return false;
		} else if (!company.equals(other.company))
			return false;
		if (credit_image == null) {
			if (other.credit_image != null)
				return false;
		} else if (!credit_image.equals(other.credit_image))
			return false;
		if (dancer_level != other.dancer_level)
			return false;
		if (dancer_trend != other.dancer_trend)
			return false;
		if (education == null) {
			if (other.education != null)
				return false;
		} else if (!education.equals(other.education))
			return false;
		if (email == null) {
			if (other.email != null)
				return false;
		} else if (!email.equals(other.email))
			return false;
		if (followers != other.followers)
			return false;
		if (followings != other.followings)
			return false;
		if (giftNum != other.giftNum)
			return false;
		if (grade != other.grade)
			return false;
		if (grade_image == null) {
			if (other.grade_image != null)
				return false;
		} else if (!grade_image.equals(other.grade_image))
			return false;
		if (height != other.height)
			return false;
		if (interest == null) {
			if (other.interest != null)
				return false;
		} else if (!interest.equals(other.interest))
			return false;
		if (intro == null) {
			if (other.intro != null)
				return false;
		} else if (!intro.equals(other.intro))
			return false;
		if (isRedPerson != other.isRedPerson)
			return false;
		if (is_v_str == null) {
			if (other.is_v_str != null)
				return false;
		} else if (!is_v_str.equals(other.is_v_str))
			return false;
		if (location == null) {
			if (other.location != null)
				return false;
		} else if (!location.equals(other.location))
			return false;
		if (location_full_str == null) {
			if (other.location_full_str != null)
				return false;
		} else if (!location_full_str.equals(other.location_full_str))
			return false;
		if (max_video != other.max_video)
			return false;
		if (max_voice != other.max_voice)
			return false;
		if (measurements == null) {
			if (other.measurements != null)
				return false;
		} else if (!measurements.equals(other.measurements))
			return false;
		if (medals == null) {
			if (other.medals != null)
				return false;
		} else if (!medals.equals(other.medals))
			return false;
		if (mediaNum != other.mediaNum)
			return false;
		if (medias == null) {
			if (other.medias != null)
				return false;
		} else if (!medias.equals(other.medias))
			return false;
		if (mobile == null) {
			if (other.mobile != null)
				return false;
		} else if (!mobile.equals(other.mobile))
			return false;
		if (money != other.money)
			return false;
		if (not_v_str == null) {
			if (other.not_v_str != null)
				return false;
		} else if (!not_v_str.equals(other.not_v_str))
			return false;
		if (occupation == null) {
			if (other.occupation != null)
				return false;
		} else if (!occupation.equals(other.occupation))
			return false;
		if (oftenhauntedplaces == null) {
			if (other.oftenhauntedplaces != null)
				return false;
		} else if (!oftenhauntedplaces.equals(other.oftenhauntedplaces))
			return false;
		if (photoNum != other.photoNum)
			return false;
		if (praiseNum != other.praiseNum)
			return false;
		if (referee_showid == null) {
			if (other.referee_showid != null)
				return false;
		} else if (!referee_showid.equals(other.referee_showid))
			return false;
		if (relation != other.relation)
			return false;
		if (salary == null) {
			if (other.salary != null)
				return false;
		} else if (!salary.equals(other.salary))
			return false;
		if (school == null) {
			if (other.school != null)
				return false;
		} else if (!school.equals(other.school))
			return false;
		if (tags == null) {
			if (other.tags != null)
				return false;
		} else if (!tags.equals(other.tags))
			return false;
		if (wealthValue != other.wealthValue)
			return false;
		if (weight != other.weight)
			return false;
		return true;
	}

}
