package com.alsania.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a rate id and an integer rate parsed from a JSON string.
 */
public class ExchangeRate {
    private int rateId;
    private int rate;

    /**
     * Null input gives null; otherwise an object is returned even for malformed JSON, with zeros.
     * Both values are read as strings and parsed, so "3" and 3 both give 3. A missing or
     * non-integer value throws NumberFormatException out of the method.
     */
    public static ExchangeRate parse(String result) {
        ExchangeRate rate = null;
        if (result != null) {
            rate = new ExchangeRate();
            try {
                JSONObject obj = new JSONObject(result);
                int iRateId = Integer.parseInt(obj.optString("rateid"));
                rate.setRateId(iRateId);
                int iRate = Integer.parseInt(obj.optString("rate"));
                rate.setRate(iRate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rate;
    }

    public void setRateId(int id) {
        this.rateId = id;
    }

    public void setRate(int value) {
        this.rate = value;
    }
}
