/*
 * Turns a raw server response string into a HashMap of keyed results: a connect flag, the status
 * code and message, and, when the status code is 0, poster items, box ids and two room lists. The
 * instance method overrides the RequestOptions hook and hands its stored mResponse to the static
 * parser, which can also be called directly.
 */
package com.alsania.show.bean;

import android.text.TextUtils;

import com.alsania.request.RequestOptions;
import com.alsania.net.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideRecommendAnchorParser extends RequestOptions {
	public SlideRecommendAnchorParser() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseResponseToHashMap() {
		// Without a stored response there is nothing to parse, so null is returned instead of a
		// map with a connect flag.
		if (mResponse != null) {
			return parseSlideRecommendAnchorList(mResponse);
		}
		return null;
	}

	public static HashMap<Object, Object> parseSlideRecommendAnchorList(
			String response) {
		HashMap<Object, Object> result = new HashMap<Object, Object>();

		// The literal "fail" marks a connection failure, and the map then holds only connect=1.
		// The response must be non-null because equals is called on it; the instance method checks
		// this first.
		if (response.equals("fail")) {
			result.put("connect", 1);
			return result;
		}
		result.put("connect", 0);
		JSONObject dataObj = null;
		JSONArray jsonArr = null;
		try {
			JSONObject jsonObj = new JSONObject(response);
			JSONObject statusObj = jsonObj.optJSONObject(STATUS_KEY);
			// A missing status object discards the map built so far and returns null, so callers
			// can get null as well as a connect=0 map.
			if (statusObj == null) {
				return null;
			}
			int statuscode = Integer.parseInt(statusObj
					.optString("statuscode"));
			String message = statusObj.optString("message");
			result.put(ApiConfig.statusCodeKey, statuscode);
			result.put(ApiConfig.messageKey, message);
			// Any non-zero status code stops here, leaving connect, status code and message as the
			// only entries.
			if (statuscode == 0) {
				dataObj = jsonObj.optJSONObject(DATA_KEY);
				if (dataObj != null) {
					jsonArr = dataObj.optJSONArray("posterDataList");
					if (jsonArr != null) {
						JSONObject itemObject;
						List<SlidePosterBean> posterList = new ArrayList<SlidePosterBean>();
						for (int i = 0; i < jsonArr.length(); i++) {
							itemObject = jsonArr.optJSONObject(i);
							// Array entries that are not JSON objects are skipped rather than
							// added as empty posters.
							if (itemObject != null) {
								SlidePosterBean posterInfo = new SlidePosterBean();
								posterInfo.setAction(itemObject
										.optString("action"));
								posterInfo.setImage(itemObject
										.optString("image"));
								posterList.add(posterInfo);
							}
						}

						result.put("posterList", posterList);
					}

					JSONArray boxIdArray = dataObj.optJSONArray("boxIdList");
					if (boxIdArray != null) {
						List<String> boxIdList = new ArrayList<String>();
						for (int i = 0; i < boxIdArray.length(); i++) {
							String id = boxIdArray.optString(i);
							// Empty ids, including what optString returns for an absent index, are
							// dropped, so ["a", "", "b"] yields [a, b].
							if (!TextUtils.isEmpty(id)) {
								boxIdList.add(id);
							}
						}
						result.put("boxIdList", boxIdList);
					}

					// Both room keys are put whenever the data object exists, even if the array is
					// absent.
					result.put(
							"followRooms",
							RecommendAnchorInfo.jsonToBean(dataObj
									.optJSONArray("followRooms")));

					result.put(
							"recommendRooms",
							RecommendAnchorInfo.jsonToBean(dataObj
									.optJSONArray("recommendRooms")));
				}
			}
		} catch (JSONException e) {
			// On a JSON error the map is still returned with whatever keys were added before the
			// failure, including connect=0.
			e.printStackTrace();
		}
		return result;
	}
}
