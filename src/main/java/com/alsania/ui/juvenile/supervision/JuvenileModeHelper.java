/*
 * Reads the juvenile-mode settings from the ResourceManager "constants" table, looking each value
 * up by its key. Integer settings go through getConfigInt, which returns 0 when the value is
 * missing, blank or not a number. So callers such as JuvenileDialogs get 0 for any setting that is
 * absent.
 */
package com.alsania.ui.juvenile.supervision;

import android.app.Activity;
import android.text.TextUtils;

import com.alsania.data.UserInfo;
import com.alsania.resource.ResourceManager;
import com.alsania.utils.AppPreferences;

public class JuvenileModeHelper {

	/**
	 * 是否开启青少年模式
	 */
	public static boolean isEnabled() {
		String value = ResourceManager.getResourceString("constants", "key", "user.supervision.enable", "value");
		// Only the exact string "true" enables the mode; a missing value or "TRUE" leaves it off.
		return "true".equals(value);
	}


	/**
	 * 模式标签id
	 */
	public static int getTagId() {
		return getConfigInt("user.supervision.tag.id");
	}

	/**
	 * 最低信誉分
	 */
	public static int getMinCredit() {
		return getConfigInt("user.supervision.min.credit");
	}

	/**
	 * 可使用时段开始时间(小时)
	 */
	public static int getFirstHour() {
		return getConfigInt("user.supervision.first.hour");
	}

	/**
	 * 可使用时段结束时间(小时)
	 */
	public static int getLastHour() {
		return getConfigInt("user.supervision.last.hour");
	}

	/**
	 * 时间限制的最大值
	 */
	public static int getMaxMins() {
		return getConfigInt("user.supervision.max.mins");
	}

	/**
	 * 邮件文本
	 */
	public static String getEmailText(Activity activity) {
		String text = ResourceManager.getResourceString("constants", "key", "user.supervision.email.text", "value");
		// A null or empty text is returned as is. Otherwise every "{showid}" is replaced with the
		// logged-in user's show id.
		if (!TextUtils.isEmpty(text)) {
			UserInfo userInfo = AppPreferences.loadLoginInfo(activity);
			text = text.replace("{showid}", userInfo.getShowId() + "");
		}
		return text;
	}


	//解析int型
	private static int getConfigInt(String key) {
		String sValue = ResourceManager.getResourceString("constants", "key", key, "value");
		// The value is trimmed, then checked again, so an all-space value also falls back to 0.
		// For example, " 22 " gives 22 and "abc" prints the parse error and gives 0.
		if (!TextUtils.isEmpty(sValue)) {
			sValue = sValue.trim();
			if (!TextUtils.isEmpty(sValue)) {
				try {
					return Integer.parseInt(sValue);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return 0;
	}
}
