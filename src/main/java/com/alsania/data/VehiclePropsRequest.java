/*
 * Parses the vehicle-prop list response into PropShallBean objects. parseVehicleProps records
 * connect, status code and message, and on status 0 reads the vehicle_props array of the data
 * object.
 */
package com.alsania.data;

import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.show.bean.PropShallBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehiclePropsRequest extends RequestOptions {

    public VehiclePropsRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> resultMap = null;
        if (mResponse != null) {
            resultMap = parseVehicleProps(mResponse);
        }
        return resultMap;
    }

    /**
     * "fail" yields only connect=1 and a missing status object yields null; JSON that cannot be
     * parsed is printed and leaves the entries stored so far.
     */
    public static HashMap<Object, Object> parseVehicleProps(String jsonStr) {
        HashMap<Object, Object> map = new HashMap<>();
        if (jsonStr.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject resJson = new JSONObject(jsonStr);
                JSONObject status = resJson.optJSONObject(STATUS_KEY);
                if (status == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(status.optString("statuscode"));
                String message = status.optString("message");
                map.put(ApiConfig.statusCodeKey, statuscode);
                map.put(ApiConfig.messageKey, message);
                // Only status 0 carries data; any other code leaves the map with connect, status
                // code and message alone.
                if (statuscode == 0) {
                    JSONObject dataJson = resJson.optJSONObject(DATA_KEY);
                    JSONArray vehicles = dataJson.optJSONArray("vehicle_props");

                    // The list is created before the check but stored under tag only when the
                    // array is non-empty, so an empty or absent array leaves tag out of the map.
                    ArrayList<PropShallBean> shalls = new ArrayList<>();
                    if (vehicles != null && vehicles.length()>0) {
                        for (int i = 0; i < vehicles.length(); i++) {
                            JSONObject vehicleObj = vehicles.optJSONObject(i);
                            // One bean per element, with each field copied through opt getters so
                            // absent numbers become 0 and absent strings empty; the JSON key descr
                            // feeds setDesc.
                            PropShallBean prop = new PropShallBean();
                            prop.setAdmin_pid(vehicleObj.optInt("admin_pid"));
                            prop.setRenew_pid(vehicleObj.optInt("renew_pid"));
                            prop.setDesc(vehicleObj.optString("descr"));
                            prop.setDuration(vehicleObj.optString("duration"));
                            prop.setPic_url(vehicleObj.optString("pic_url"));
                            prop.setName(vehicleObj.optString("name"));
                            prop.setPrice(vehicleObj.optInt("price"));
                            prop.setRenew_price(vehicleObj.optInt("renew_price"));
                            prop.setRemain(vehicleObj.optInt("remain"));
                            prop.setSmall_url(vehicleObj.optString("small_url"));
                            prop.setStatus(vehicleObj.optInt("status"));
                            shalls.add(prop);
                        }
                        map.put("tag",shalls);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
