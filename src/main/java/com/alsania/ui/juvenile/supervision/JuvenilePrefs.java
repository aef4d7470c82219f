/*
 * Keeps per-user daily state in the private "juvenile" SharedPreferences file, with each key
 * suffixed by the user id. One date string records when the entry prompt was last shown, so
 * checkAndMarkEnterDialog reports a repeat on the same day. A second date string marks which day
 * the minute counter belongs to; getPeriodMinsToday resets the counter to 0 when that day has
 * passed. addPeriodMins therefore always adds to today's total. Dates are local "yyyy-MM-dd"
 * strings compared for equality, and writes use commit, so they are stored before the call
 * returns.
 */
package com.alsania.ui.juvenile.supervision;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsania.ui.ShowSelfApp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JuvenilePrefs {

    //保存进入青少年模式弹窗的日期
    private static void saveEnterDialogDate(int userId,String dialogDate) {
        SharedPreferences preferences = ShowSelfApp.getAppContext().getApplicationContext().getSharedPreferences("juvenile", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("enter_juvenile_dialog_"+userId, dialogDate);
        edit.commit();
    }

    //获取进入青少年模式弹窗的日期
    private static String getEnterDialogDate(int userId) {
        SharedPreferences preferences = ShowSelfApp.getAppContext().getApplicationContext().getSharedPreferences("juvenile", Context.MODE_PRIVATE);
        return preferences.getString("enter_juvenile_dialog_"+userId, "");
    }

    /**
     * 检查进入青少年模式的弹窗 返回是否弹过
     */
    public static boolean checkAndMarkEnterDialog(int userId) {
        // The first call on a given day stores today's date and returns false; later calls that
        // day return true. A user with no stored date gets "" and is treated as not yet prompted.
        if (today().equals(getEnterDialogDate(userId))) {
            return true;
        }else{
            saveEnterDialogDate(userId,today());
            return false;
        }
    }

    // 保存时间限制的日期
    private static void saveTimeLimitDialogDate(int userId,String dataText) {
        SharedPreferences preferences = ShowSelfApp.getAppContext().getApplicationContext().getSharedPreferences("juvenile", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("time_limit_dialog_"+userId, dataText);
        edit.commit();
    }

    //获取时间限制的日期
    private static String getTimeLimitDialogDate(int userId) {
        SharedPreferences preferences = ShowSelfApp.getAppContext().getApplicationContext().getSharedPreferences("juvenile", Context.MODE_PRIVATE);
        return preferences.getString("time_limit_dialog_"+userId, "");
    }

    private static void savePeriodMins(int userId, int periodMins) {
        SharedPreferences preferences = ShowSelfApp.getAppContext().getApplicationContext().getSharedPreferences("juvenile", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("juvenile_period_"+userId, periodMins);
        edit.commit();
    }

    private static int getPeriodMins(int userId) {
        SharedPreferences preferences = ShowSelfApp.getAppContext().getApplicationContext().getSharedPreferences("juvenile", Context.MODE_PRIVATE);
        return preferences.getInt("juvenile_period_"+userId, 0);
    }

    /**
     * 获取今天累计的时间
     */
    public static int getPeriodMinsToday(int userId) {

        // A stored date other than today, including none, starts a new day: the date is updated
        // and the counter reset to 0 before it is read.
        if (!today().equals(getTimeLimitDialogDate(userId))) {
            saveTimeLimitDialogDate(userId,today());
            savePeriodMins(userId,0);
        }
        return getPeriodMins(userId);
    }

    /**
     * 添加时间
     */
    public static void addPeriodMins(int userId,int mins) {
        // Goes through getPeriodMinsToday, so a day rollover is applied first. For example, 30
        // minutes today plus 15 stores 45, while yesterday's 30 plus 15 stores 15.
        int periodMins = getPeriodMinsToday(userId)+mins;
        savePeriodMins(userId,periodMins);
    }

    /**
     * 重置时间
     */
    public static void resetPeriodMins(int userId) {
        // Only the counter is reset; the stored day is left as is, so more minutes added today
        // keep counting from 0.
        savePeriodMins(userId,0);
    }

    private static String today() {
        Date date = new Date();
        // Formats in the default time zone, so a new day starts at local midnight.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String dateText = df.format(date);
        return dateText;
    }


}
