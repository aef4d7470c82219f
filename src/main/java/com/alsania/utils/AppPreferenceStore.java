/*
 * Persists login state, per-account credentials, display toggles and server-sent limits in one
 * private SharedPreferences file of the application context. Each method fetches that file by the
 * shared prefsName, builds a fresh Editor and commits synchronously, so a write is visible to the
 * next read in the same process. Static helpers reach the same file through the lazily created
 * singleton. Gift and vehicle effect reads compare a stored marker with the running app's version
 * name and reset the requested entry to 1 when they differ. Login type codes tie saveAccount,
 * saveThirdPartyLogin, getLoginInfo and isVisitorLogin together: 0 and 4 hold account and
 * password, while 1, 2, 3, 5 and 8 hold account and token keys.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.alsania.show.bean.AffinityRulesBean;
import com.alsania.ui.ShowSelfApp;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.UUID;

import org.jivesoftware.smack.util.Base64;

/**
 * 手机SharedPreferences数据存储
 */
public class AppPreferenceStore
{
    /**
     * Set by the first getInstance call; being public and non-final, assigning it from outside
     * replaces the object every later caller receives.
     */
    public static AppPreferenceStore instance = null;

    /**
     * Read once when the class loads, from the package info of the running app; getGiftEffect and
     * getVehicleEffect compare it with stored markers to notice that saved values were written
     * under a different version name.
     */
    private static String appVersionName = Utils.getPackageInfo(ShowSelfApp.getInstance()).versionName;

    /**
     * Name of the preferences file every method opens; the static helpers read it through
     * getInstance so they open the same file.
     */
    public String prefsName = "myLoginInfo";

    public static final Boolean trueFlag = true;

    /**
     * Fallback for getChestDot when "chest_dot" was never written; as a mutable static, changing
     * it changes what later reads return for an absent key.
     */
    public static Boolean chestDotDefault = true;

    public static Boolean chestRedDotDefault = true;

    public static Boolean flagDefaultE = true;

    /**
     * Returned by getUserGrade until setUserGrade has stored a value.
     */
    public static int userGradeDefault = 0;

    public static int secondIntDefault = 0;

    public static int thirdIntDefault = 0;

    public static int fourthIntDefault = 0;

    private AppPreferenceStore()
    {
    }

    @SuppressWarnings("static-access")
    public static AppPreferenceStore getInstance()
    {
        // Created on the first call only; each later call returns the same object.
        if (instance == null)
        {
            instance = new AppPreferenceStore();
        }
        return instance;
    }

    public void setChestDot(Boolean statas)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putBoolean("chest_dot", statas);
        // commit writes to persistent storage before returning; its boolean result is ignored here
        // and in every other setter.
        edit.commit();
    }

    public Boolean getChestDot()
    {

        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPre.getBoolean("chest_dot", chestDotDefault);

    }

    public void setChestRedDot(Boolean statas)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putBoolean("chest_red_dot", statas);
        edit.commit();
    }

    public Boolean getChestRedDot()
    {

        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Unlike getChestDot, an absent key reads as the literal false rather than through a
        // default field.
        return sharedPre.getBoolean("chest_red_dot", false);

    }

    public void setChestDotGameCode(int code)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putInt("chest_dot_game_code", code);
        edit.commit();
    }

    public int getChestDotGameCode()
    {

        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // -1 marks that no game code has been stored.
        return sharedPre.getInt("chest_dot_game_code", -1);

    }

    public void setUserGrade(int grade)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putInt("user_grade", grade);
        edit.commit();
    }

    public int getUserGrade()
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Uses userGradeDefault, so an absent key and a grade of 0 look the same to callers.
        return sharedPre.getInt("user_grade", userGradeDefault);
    }

    /**
     * Server-sent limits and alert texts below are stored as given; passing null to a putString
     * call removes that key, as SharedPreferences defines.
     */
    public void setMaxMsgLengthForLimitation(int length)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putInt("maxMsgLengthForLimitation", length);
        edit.commit();
    }

    public void setMinWealthCredit(int length)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putInt("minWealthCredit", length);
        edit.commit();
    }

    public void setMinSendMsgInterval(int second)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putInt("minSendMsgInterval", second);
        edit.commit();
    }

    public void setMsgToLongAlertMessage(String message)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putString("msgToLongAlertMessage", message);
        edit.commit();
    }

    public void setMinSendMsgAlertMessage(String message)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putString("minSendMsgAlertMessage", message);
        edit.commit();
    }

    public void setRepeatSendMsgAlertMessage(String message)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putString("repeatSendMsgAlertMessage", message);
        edit.commit();
    }

    /**
     * Rebuilds a map from the "affinity_rules" string: the Base64 text is decoded to bytes, then
     * Java object deserialization turns the bytes back into the stored map. Any exception while
     * building the streams or reading the object is printed and yields null, so callers must
     * handle a null return. The Base64.decode call sits before the try, so anything it throws
     * reaches the caller instead.
     */
    public HashMap<String, AffinityRulesBean> getAffinityRules()
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        String rulesAll = sharedPre.getString("affinity_rules", "");
        byte[] rulesAllBase64Bytes = Base64.decode(rulesAll);
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        // Stays null unless readObject and the cast both succeed.
        HashMap<String, AffinityRulesBean> retDatas = null;
        try
        {

            byteArrayInputStream = new ByteArrayInputStream(rulesAllBase64Bytes);
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            // readObject returns Object, so this cast is unchecked: a non-HashMap fails here and
            // is caught, but a HashMap with other value types passes and fails later with
            // ClassCastException where an entry is used.
            retDatas = (HashMap<String, AffinityRulesBean>) objectInputStream.readObject();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Errors while closing are swallowed so they cannot replace the map or null being
            // returned.
            try
            {
                if (byteArrayInputStream != null)
                {
                    byteArrayInputStream.close();
                }
                if (objectInputStream != null)
                {
                    objectInputStream.close();
                }
            }
            catch (Exception e)
            {
            }
        }
        return retDatas;
    }

    public void setAlterPwd(int flag)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        // Stored as an int, so reading this key back needs getInt; SharedPreferences throws
        // ClassCastException for getBoolean on it.
        edit.putInt("alterpwd", flag);
        edit.commit();
    }

    /**
     * 登录类型
     */
    public void setLoginType(int type)
    {
        // Overwrites whatever code was saved earlier; isVisitorLogin and appendUuid both read it.
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putInt("loginType", type);
        edit.commit();
    }

    private void resetLoginType()
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        // Writes -1, the same value getLoginType returns for an absent key, so after a reset
        // isVisitorLogin is false and getLoginInfo(-1) would return an empty map.
        edit.putInt("loginType", -1);
        edit.commit();
    }

    public int getLoginType()
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // -1 means no login type is saved; codes 0, 1, 2, 3, 4, 5 and 8 select key groups in
        // getLoginInfo.
        return sharedPre.getInt("loginType", -1);
    }

    /**
     * Red packets in rooms are on unless turned off under "red_packet_disabled".
     */
    public static boolean isRedPacketDisabled()
    {
        // Static, so the file name comes from getInstance().prefsName, which also creates the
        // singleton if nothing has yet.
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(getInstance().prefsName, Context.MODE_PRIVATE);
        return sharedPre.getBoolean("red_packet_disabled", false);
    }

    public static boolean isVisitorLogin()
    {
        // Compares the stored login type with 4, the code under which saveAccount keeps the
        // visitor account and password.
        return getInstance().getLoginType() == 4;
    }

    /**
     * 保存账号信息
     */
    public void saveAccount(int type, String account, String password)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        // Only codes 0 and 4 write anything; for any other type the edit is committed empty and
        // stored credentials stay as they were.
        if (type == 0)
        {
            edit.putString("common_account", account);
            edit.putString("common_pass", password);
        }
        else if (type == 4)
        {
            edit.putString("visitor_account", account);
            edit.putString("visitor_pass", password);
        }
        edit.commit();
    }

    /**
     * saveThirdPartyLogin <br>
     * 保存第三方登录的access_token及expires等信息
     */

    public void saveThirdPartyLogin(int type, String account, String accesstoken, String expiretime)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        // Each known code writes its own key group and commits; an unknown code writes nothing and
        // skips the commit.
        switch (type)
        {
            case 1:
                edit.putString("weibo_account", account);
                edit.putString("weibo_access_token", accesstoken);
                edit.putString("weibo_expiretime", expiretime);
                edit.commit();
                break;
            case 2:
                edit.putString("qq_account", account);
                edit.putString("qq_access_token", accesstoken);
                edit.putString("qq_expiretime", expiretime);
                edit.commit();
                break;
            case 3:
                edit.putString("renren_account", account);
                edit.putString("renren_access_token", accesstoken);
                edit.putString("renren_expiretime", expiretime);
                edit.commit();
                break;
            // Code 5 has no expiry: the account goes under "union_id" and the token under
            // "refresh_token", the same keys saveWxLogin writes, so the later of the two calls
            // wins; expiretime is ignored here and for code 8.
            case 5:
                edit.putString("union_id", account);
                edit.putString("refresh_token", accesstoken);
                edit.commit();
                break;
            case 8:
                edit.putString("one_key_ali_openId", account);
                edit.putString("one_key_ali_token", accesstoken);
                edit.commit();
                break;
            default:
                break;
        }
    }

    /**
     * saveWxLogin <br>
     * 保存微信登录信息
     * 
     * @param openid
     * @param accessToken
     * @param refreshToken
     */
    public void saveWxLogin(String openid, String accessToken, String refreshToken, String union_id)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        // Shares "union_id" and "refresh_token" with code 5 of saveThirdPartyLogin, so
        // getLoginInfo(5) returns these as account and accesstoken; "access_token" and "wxOpenid"
        // are not read by getLoginInfo.
        edit.putString("access_token", accessToken);
        edit.putString("refresh_token", refreshToken);
        edit.putString("wxOpenid", openid);
        edit.putString("union_id", union_id);
        edit.commit();
    }

    /**
     * 获取登录信息
     */
    public HashMap<Object, Object> getLoginInfo(int buttontype)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns a new map whose keys depend on the code: "account" and "password" for 0 and 4,
        // "account", "accesstoken" and "expiretime" for 1, 2 and 3, and "account" and
        // "accesstoken" for 5 and 8. Values are null for keys never saved, and any other code
        // yields an empty map, so callers should check for null values rather than missing keys.
        HashMap<Object, Object> map = new HashMap<Object, Object>();

        switch (buttontype)
        {
            case 0:
                map.put("account", sharedPre.getString("common_account", null));
                map.put("password", sharedPre.getString("common_pass", null));
                break;
            case 1:
                String weibo_account = sharedPre.getString("weibo_account", null);
                String weibo_accessToken = sharedPre.getString("weibo_access_token", null);
                String weibo_expiretime = sharedPre.getString("weibo_expiretime", null);
                map.put("account", weibo_account);
                map.put("accesstoken", weibo_accessToken);
                map.put("expiretime", weibo_expiretime);

                break;
            case 2:
                String qq_account = sharedPre.getString("qq_account", null);
                String qq_ataccessToken = sharedPre.getString("qq_access_token", null);
                String qq_expiretime = sharedPre.getString("qq_expiretime", null);
                map.put("account", qq_account);
                map.put("accesstoken", qq_ataccessToken);
                map.put("expiretime", qq_expiretime);
                break;
            case 3:
                String renren_account = sharedPre.getString("renren_account", null);
                String renren_atccessToken = sharedPre.getString("renren_access_token", null);
                String renren_expiretime = sharedPre.getString("renren_expiretime", null);
                map.put("account", renren_account);
                map.put("accesstoken", renren_atccessToken);
                map.put("expiretime", renren_expiretime);
                break;
            case 4:
                map.put("account", sharedPre.getString("visitor_account", null));
                map.put("password", sharedPre.getString("visitor_pass", null));
                break;
            case 5:
                String union_id = sharedPre.getString("union_id", null);
                String refresh_token = sharedPre.getString("refresh_token", null);
                map.put("account", union_id);
                map.put("accesstoken", refresh_token);
                break;
            case 8:
                String one_key_ali_account = sharedPre.getString("one_key_ali_openId", null);
                String one_key_ali_atccessToken = sharedPre.getString("one_key_ali_token", null);
                map.put("account", one_key_ali_account);
                map.put("accesstoken", one_key_ali_atccessToken);
                break;
            default:
                break;
        }
        return map;
    }

    /**
     * 清楚登录信息信息
     */
    public void clearLoginInfo()
    {
        // Runs first and commits on its own, so the login type is already -1 even if the
        // credential commit below fails.
        resetLoginType();
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        // Putting null removes the key. Only the code 0 password is removed, so its account name
        // survives; visitor credentials, code 3 keys, "union_id", "refresh_token", "access_token"
        // and "wxOpenid" are also left in place.
        edit.putString("common_pass", null);
        edit.putString("weibo_account", null);
        edit.putString("weibo_access_token", null);
        edit.putString("weibo_expiretime", null);
        edit.putString("qq_account", null);
        edit.putString("qq_access_token", null);
        edit.putString("qq_expiretime", null);
        // 一键登录 解绑操作
        edit.putString("one_key_ali_openId", null);
        edit.putString("one_key_ali_token", null);
        edit.commit();
    }

    /**
     * 礼物效果
     * 
     * @param giftId
     * @param effect
     */
    public void setGiftEffect(int giftId, int effect)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        // Stores the effect as an int; if putInt throws, it is stored as a boolean instead, 0
        // becoming false and anything else true, which matches how getGiftEffect maps a boolean
        // entry back.
        try
        {
            edit.putInt("gift_effect_" + giftId, effect);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (effect == 0)
            {
                edit.putBoolean("gift_effect_" + giftId, false);
            }
            else
            {
                edit.putBoolean("gift_effect_" + giftId, true);
            }
        }
        edit.commit();

    }

    public int getGiftEffect(int giftId)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns 1 by default. The "giftEffect_versionName" marker is one value for all gifts:
        // when it differs from the running version it is replaced, and only the requested gift is
        // reset to 1. Example: after the version changes, getGiftEffect(7) rewrites the marker,
        // stores 1 for gift 7 and returns 1; a following getGiftEffect(9) finds the marker current
        // and returns gift 9's older value, or 1 if none was stored.
        int effect = 1;
        if (appVersionName.equals(sharedPre.getString("giftEffect_versionName", null)))
        {
            try
            {
                // SharedPreferences throws ClassCastException when the key holds a boolean; the
                // catch then reads the boolean, defaulting to true, and maps true to 1 and false
                // to 0.
                effect = sharedPre.getInt("gift_effect_" + giftId, 1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                boolean eff = sharedPre.getBoolean("gift_effect_" + giftId, true);
                if (eff)
                {
                    effect = 1;
                }
                else
                {
                    effect = 0;
                }
            }
        }
        else
        {
            Editor edit = sharedPre.edit();
            edit.putString("giftEffect_versionName", appVersionName);
            edit.commit();
            effect = 1;
            // setGiftEffect opens its own Editor and commits a second time, after the marker
            // commit above.
            setGiftEffect(giftId, effect);
        }
        return effect;
    }

    /**
     * 座驾效果
     * 
     * @param vehicleId
     * @param effect
     */
    public void setVehicleEffect(int vehicleId, int effect)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putInt("vehicle_effect_" + vehicleId, effect);
        edit.commit();
    }

    public int getVehicleEffect(int vehicleId)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Same marker scheme as getGiftEffect with its own "vehicleEffect_versionName" key, but an
        // absent entry reads as 0 while a version change writes and returns 1. Example: with the
        // marker current and no entry for vehicle 3 it returns 0; with a stale marker it stores 1
        // for vehicle 3 and returns 1.
        int result = 0;
        if (appVersionName.equals(sharedPre.getString("vehicleEffect_versionName", null)))
        {
            result = sharedPre.getInt("vehicle_effect_" + vehicleId, 0);
        }
        else
        {
            Editor edit = sharedPre.edit();
            edit.putString("vehicleEffect_versionName", appVersionName);
            edit.putInt("vehicle_effect_" + vehicleId, 1);
            edit.commit();
            result = 1;
        }
        return result;
    }

    public void setSound(boolean sound)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putBoolean("sound", sound);
        edit.commit();
    }

    public void setTele(boolean tele)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putBoolean("tele", tele);
        edit.commit();
    }

    public boolean isTele()
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // An absent key reads as true, the same value clearUserData writes back.
        return sharedPre.getBoolean("tele", true);
    }

    public boolean isSound()
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // An absent key reads as false, so sound stays off until setSound(true) is stored.
        return sharedPre.getBoolean("sound", false);
    }

    public void setDateline(long dateline)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putLong("dateline", dateline);
        edit.commit();
    }

    public long getDateline()
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The fallback is the current time in whole seconds (milliseconds divided by 1000),
        // computed on each call; once clearUserData has stored 0, that 0 is returned instead of
        // the clock.
        return sharedPre.getLong("dateline", System.currentTimeMillis() / 1000);
    }

    /**
     * 同步时间
     * 
     * @param syncTime
     */
    public void setSyncTime(long syncTime)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putLong("sync_time", syncTime);
        edit.commit();

    }

    public long getSyncTime()
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // 0 until setSyncTime runs, and again after clearUserData.
        return sharedPre.getLong("sync_time", 0);
    }

    public void setVip(int vip)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putInt("vip", vip);
        edit.commit();
    }

    public int getVip()
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // 0 when unset; clearUserData also writes 0 back explicitly.
        return sharedPre.getInt("vip", 0);
    }

    public void setSysreplyVersion(int version)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putInt("sysreply_version", version);
        edit.commit();
    }

    public int getSysreplyVersion()
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPre.getInt("sysreply_version", 0);
    }

    public void setGlobalPpStatus(int status)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putInt("global_pp_status", status);
        edit.commit();
    }

    /**
     * clearUserData <br>
     * 清楚用户数据
     * 
     * @param clearLogin
     *            是否清楚登录信息
     */
    public void clearUserData(boolean clearLogin)
    {
        // Login data is cleared and committed first, in its own edits, before the user data below.
        if (clearLogin)
        {
            clearLoginInfo();
        }
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        // Null values remove the string keys, while numeric and boolean keys get explicit reset
        // values, so afterwards getDateline returns 0 rather than the current time and isTele
        // returns true.
        edit.putString("unsynctype", null);
        edit.putInt("vip", 0);
        edit.putLong("sync_time", 0);
        edit.putLong("dateline", 0);
        edit.putString("fox_position", null);
        edit.putBoolean("wifi", true);
        edit.putBoolean("tele", true);
        edit.putString("using_prop", null);
        edit.commit();
    }

    public void setFoxPosition(int top, int right)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        // Joins the two ints with '#': top 120 and right 30 give "120#30"; getFoxPosition returns
        // this raw string, or null after clearUserData removes it.
        edit.putString("fox_position", top + "#" + right);
        edit.commit();
    }

    public String getFoxPosition()
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPre.getString("fox_position", null);
    }

    /**
     * setActivated <br>
     * 账号激活状态
     */
    public void setActivated(boolean activated)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putBoolean("activated", activated);
        edit.commit();
    }

    public boolean isActivated()
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPre.getBoolean("activated", false);
    }

    public void setMaxVideo(int maxVideo)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putInt("max_video", maxVideo);
        edit.commit();
    }

    public void setIsShowHot(int isShow)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        // Stored as an int code, not a boolean.
        edit.putInt("isShowHot", isShow);
        edit.commit();
    }

    public void setResourceNotifInterval(int interval)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        // A stored 0 is read back as 1800 by getResourceNotifInterval, not as 0.
        edit.putInt("resource_notifinterval", interval);
        edit.commit();
    }

    public int getResourceNotifInterval()
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // An absent key gives 1810, while a stored 0 becomes 1800. Example: never set returns
        // 1810, after setResourceNotifInterval(0) it returns 1800, and after 600 it returns 600;
        // negative values pass through unchanged.
        int interval = sharedPre.getInt("resource_notifinterval", 1810);
        return interval == 0 ? 1800 : interval;
    }

    public void setAndroidNotifInterval(int interval)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putInt("android_notifinterval", interval);
        edit.commit();
    }

    public void setBpi(String bpi)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putString("bpi", bpi);
        edit.commit();
    }

    public String getBpi()
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPre.getString("bpi", null);
    }

    public void setAlias(Boolean alias)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putBoolean("isAlias", alias);
        edit.commit();
    }

    public Boolean isAlias()
    {
        SharedPreferences sharedPref = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns a boxed Boolean, false when the key is absent.
        return sharedPref.getBoolean("isAlias", false);
    }

    /**
     * 游客登录时在key后追加随机UUID
     */

    public static String appendUuid(String key)
    {
        // Outside visitor login the key comes back unchanged; for login type 4 each call appends
        // '_' and a new random UUID, so two calls with the same key give different results and a
        // caller needing that key later must keep the returned string.
        return AppPreferenceStore.isVisitorLogin() ? key + "_" + UUID.randomUUID().toString() : key;
    }


    public void setVisitorEnable(boolean enable)
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = sharedPre.edit();
        edit.putBoolean("login.visitor.enable", enable);
        edit.commit();
    }

    public Boolean isVisitorEnable()
    {
        SharedPreferences sharedPre = ShowSelfApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // An absent key reads as true, so the visitor option is on until setVisitorEnable(false)
        // is stored.
        return sharedPre.getBoolean("login.visitor.enable", true);
    }
}
