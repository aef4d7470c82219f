/*
 * Describes one store vehicle item: price, duration, picture, name, description, remaining text,
 * type, renewal id and price, and unit. Its fields are public and also have getters and setters,
 * so either route changes the same value. jsonToBean is the only code here that fills a bean from
 * data.
 */
package com.alsania.show.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreVehicleBean {
	public int admin_pid;
	public int price;
	public int duration;
	public String pic_url;
	public String name;
	public String descr;
	public String remain;
	public int type;
	public int renew_id;
	public int renew_price;
	public String unit;

	public static StoreVehicleBean jsonToBean(String response) {
		// Null input returns null. Any other input returns a bean, even when parsing fails.
		if (response != null) {
			StoreVehicleBean storeVehicleBean = new StoreVehicleBean();
			try {
				// If the string is not a valid JSON object this throws before any setter runs. The
				// returned bean then keeps Java defaults (0 for ints, null for strings), whereas
				// an absent key would give an empty string.
				JSONObject jsonObject = new JSONObject(response);
				storeVehicleBean.setAdmin_pid(jsonObject.optInt("admin_pid"));
				storeVehicleBean.setDescr(jsonObject.optString("descr"));
				storeVehicleBean.setDuration(jsonObject.optInt("duration"));
				storeVehicleBean.setName(jsonObject.optString("name"));
				storeVehicleBean.setPic_url(jsonObject.optString("pic_url"));
				storeVehicleBean.setPrice(jsonObject.optInt("price"));
				storeVehicleBean.setRemain(jsonObject.optString("remain"));
				storeVehicleBean.setType(jsonObject.optInt("type"));
				// renew_id is read from the key "renew_pid", not "renew_id", so renaming either
				// side breaks this mapping.
				storeVehicleBean.setRenew_id(jsonObject.optInt("renew_pid"));
				storeVehicleBean.setRenew_price(jsonObject.optInt("renew_price"));
				storeVehicleBean.setUnit(jsonObject.optString("unit"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return storeVehicleBean;
		}
		return null;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getAdmin_pid() {
		return admin_pid;
	}

	public void setAdmin_pid(int admin_pid) {
		this.admin_pid = admin_pid;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getRemain() {
		return remain;
	}

	public void setRemain(String remain) {
		this.remain = remain;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRenew_id() {
		return renew_id;
	}

	public void setRenew_id(int renew_id) {
		this.renew_id = renew_id;
	}

	public int getRenew_price() {
		return renew_price;
	}

	public void setRenew_price(int renew_price) {
		this.renew_price = renew_price;
	}
}
