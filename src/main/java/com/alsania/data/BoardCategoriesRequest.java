/*
 * Parses the board-category response into nested ChannelGroup and ChannelItem lists.
 * parseResponseToHashMap hands the raw response to the static parseBoards, which records connect,
 * status code and message, and on status 0 builds one group per category with its subcategories as
 * items.
 */
package com.alsania.data;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardCategoriesRequest extends RequestOptions {

    public BoardCategoriesRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> resultMap = null;
        if (mResponse != null) {
            resultMap = parseBoards(mResponse);
        }
        return resultMap;
    }

    /**
     * The literal "fail" marks a failed connection and gives a map holding only connect=1.
     * Otherwise connect=0 is stored first, so if the JSON or its status object cannot be read, the
     * exception is printed and the map keeps only that entry.
     */
    public static HashMap<Object, Object> parseBoards(String jsonStr) {
        HashMap<Object, Object> map = new HashMap<>();
        if (jsonStr.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject resJson = new JSONObject(jsonStr);
                JSONObject status = resJson.getJSONObject(STATUS_KEY);
                if (status == null) {
                    return null;
                }
                // The status code arrives as a string and is parsed to an int; only 0 leads on to
                // reading the data.
                int statuscode = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                map.put(ApiConfig.statusCodeKey, statuscode);
                map.put(ApiConfig.messageKey, message);
                if (statuscode == 0) {
                    JSONObject entityObject = resJson.optJSONObject(DATA_KEY);
                    if (entityObject != null) {
                        // The boards key is set only when entities is a non-empty array; elements
                        // that are not objects are skipped.
                        JSONArray array = entityObject.optJSONArray("entities");
                        if (array != null && array.length() > 0) {
                            ArrayList<ChannelGroup> channelGroups = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject groupObj = array.optJSONObject(i);
                                if (groupObj != null) {
                                    ChannelGroup channelGroup = new ChannelGroup();
                                    channelGroup.setGroupId(groupObj.optInt("category"));
                                    channelGroup.setGroupName(groupObj.optString("category_name"));
                                    // style_type is stored through setCount; the group name and
                                    // the item names both come from category_name.
                                    channelGroup.setCount(groupObj.optInt("style_type"));
                                    // A category without a non-empty subCategorys array is still
                                    // added, with no items set.
                                    JSONArray subArray = groupObj.optJSONArray("subCategorys");
                                    if (subArray != null && subArray.length() > 0) {
                                        ArrayList<ChannelItem> items = new ArrayList<>();
                                        for (int j = 0; j < subArray.length(); j++) {
                                            JSONObject subObj = subArray.optJSONObject(j);
                                            if (subObj != null) {
                                                ChannelItem item = new ChannelItem();
                                                item.setItemId(subObj.optInt("subcategory"));
                                                item.setItemName(subObj.optString("category_name"));
                                                items.add(item);
                                            }
                                        }
                                        channelGroup.setItems(items);
                                    }
                                    channelGroups.add(channelGroup);
                                }
                            }
                            map.put("boards", channelGroups);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
