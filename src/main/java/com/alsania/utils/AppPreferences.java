/*
 * Persists app state in Android SharedPreferences through static save and read pairs, each pair
 * naming one preferences file and one or more keys, so a value comes back only when both halves
 * use the same file and key strings. Some methods take the caller's Context, while others get the
 * application context from ShowSelfApp. The login record is the one place with in-memory state:
 * saveLoginInfo and loadLoginInfo share one static UserInfo, serialized by the class lock, and
 * clearLoginInfo empties the file behind it. Other values are stored as JSON text for lists, as
 * counters keyed by an id or by the current day, and as flags that are reset when the app's
 * versionName changes.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.galvavik.core.util.JsonUtil;
import com.media.effect.model.EffectListener;
import com.alsania.data.AppConfig;
import com.alsania.data.BadgeManager;
import com.alsania.data.Md5CheckResult;
import com.alsania.data.UserInfo;
import com.alsania.resource.DefaultResourceProvider;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.audio.SongFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and each call looks up its preferences file by name; Android caches one
 * SharedPreferences object per file name, so repeated lookups don't reread the disk.
 */
public class AppPreferences {

	/**
	 * The single in-memory user shared by all callers. saveLoginInfo replaces it, and
	 * loadLoginInfo refills the same instance rather than making a new one. The two take turns: a
	 * login is saved on the network thread while screens load it on the main thread.
	 */
	private static UserInfo currentUser;

	/**
	 * 保存登陆信息
	 * 
	 * @param context
	 * @param userInfo
	 */
	public static synchronized void saveLoginInfo(Context context, UserInfo userInfo) {
		// The static reference is replaced before anything is written, so the caller's userInfo
		// object becomes the shared instance; a later loadLoginInfo refills that same object in
		// place. userInfo must not be null, since its getters are called right below.
		currentUser = userInfo;
        // login_info is also the file clearLoginInfo empties and deletes, and the file where
        // saveHideGame keeps its flag.
        SharedPreferences sharedPreferences = context.getSharedPreferences("login_info",
                Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        // Each key written here must match the key read in loadLoginInfo. A key renamed on only
        // one side makes that field fall back to the reader's default after the next load.
        editor.putString("sessionId", currentUser.getSessionId());
        editor.putString("userName", currentUser.getUserName());
        editor.putInt("gender", currentUser.getGender());
        editor.putInt("userId", currentUser.getUserId());
        editor.putInt("showid", currentUser.getShowId());
        editor.putString("email", currentUser.getEmail());
        editor.putString("avatar", currentUser.getAvatar());
        editor.putInt("photoNum", currentUser.getPhotoNum());
        editor.putString("mobile", currentUser.getMobile());
        editor.putString("accountString", currentUser.getAccountString());
        editor.putInt("emailstatus", currentUser.getEmailStatus());
        editor.putInt("mobilestatus", currentUser.getMobileStatus());
        editor.putInt("notificationInterval", currentUser.getNotificationInterval());
        editor.putInt("skyVersion", currentUser.getSkyVersion());
        editor.putString("skey", currentUser.getSkey());
        editor.putString("appVersion", currentUser.getAppVersion());
        editor.putInt("alterpwd", currentUser.getAlterPwd());
        editor.putString("appUrl", currentUser.getAppUrl());
        editor.putInt("xmppPort", currentUser.getXmppPort());
        editor.putString("xmppServer", currentUser.getXmppServer());
        editor.putInt("client_timeout", currentUser.getClientTimeout());
        editor.putInt("client_retry_times", currentUser.getClientRetryTimes());
        editor.putString("sinaWeiboId", currentUser.getSinaWeiboId());
        editor.putString("wxOpenId", currentUser.getWxOpenId());
        editor.putString("qqOpenId", currentUser.getQqOpenId());
        editor.putString("renrenId", currentUser.getRenrenId());
        editor.putInt("loginType", currentUser.getLoginType());
        editor.putString("accessToken", currentUser.getAccessToken());
        editor.putInt("partner", currentUser.getPartner());
        editor.putInt("discover_index", currentUser.discoverIndex);
        editor.putInt("homepage_index", currentUser.homepageIndex);
        editor.putInt("liveshow_index", currentUser.liveshowIndex);
        editor.putInt("messagebox_index", currentUser.messageboxIndex);
        editor.putString("intro", currentUser.getIntro());
        editor.putInt("taskDef", currentUser.getTaskDef());
        editor.putInt("pop_senconds", currentUser.popSeconds);
        editor.putInt("pop_times", currentUser.popTimes);
        editor.putString("annoucement", currentUser.announcement);
        editor.putInt("priv_letter_upload_switch", currentUser.getPrivLetterUploadSwitch());
        editor.putInt("shall_public_talk_node", currentUser.getShallPublicTalkNode());
        editor.putLong("cr_hours", currentUser.getCrHours());
        editor.putInt("customer_level", currentUser.getCustomerLevel());
		editor.putString("audience_pay_qq",currentUser.getAudiencePayQq());
		editor.putString("discover_pay_qq",currentUser.getDiscoverPayQq());
		editor.putString("service_link", currentUser.getLink());
        editor.putInt("spvswitch", currentUser.getSpvSwitch());        
        editor.putInt("credit_level", currentUser.getCreditLevel());
        // commit writes to disk before it returns, so the login survives the process being stopped
        // right afterwards; its boolean result is ignored.
        editor.commit();
	}

	/**
	 * 读取登陆信息
	 * 
	 * @param context
	 * @return UserInfo
	 */
	public static synchronized UserInfo loadLoginInfo(Context context) {
		// The object is created once and then reused: every call overwrites all of its fields and
		// returns the same reference, so any object a caller got from an earlier call also shows
		// the new values.
		if (currentUser == null) 
			currentUser = new UserInfo();
		// If the file is empty, for example after clearLoginInfo, each field takes the default
		// given on its line: null for most strings, 0 for numbers, and an empty string for intro,
		// the two pay fields and the service link.
		SharedPreferences sharedPreferences = context.getSharedPreferences("login_info",
				Context.MODE_PRIVATE);		
		// 当前用户，登陆信息
		currentUser.setSessionId(sharedPreferences.getString("sessionId", null));
		currentUser.setUserName(sharedPreferences.getString("userName", null));
		currentUser.setGender(sharedPreferences.getInt("gender", 0));
		currentUser.setUserId(sharedPreferences.getInt("userId", 0));
		currentUser.setShowId(sharedPreferences.getInt("showid", 0));
		currentUser.setAlterPwd(sharedPreferences.getInt("alterpwd", 0));
		currentUser.setEmail(sharedPreferences.getString("email", null));
		currentUser.setAvatar(sharedPreferences.getString("avatar", null));
		currentUser.setPhotoNum(sharedPreferences.getInt("photoNum", 0));
		currentUser.setMobile(sharedPreferences.getString("mobile", null));
		currentUser.setAccountString(sharedPreferences.getString("accountString", null));
		currentUser.setEmailStatus(sharedPreferences.getInt("emailstatus", 0));
		currentUser.setMobileStatus(sharedPreferences.getInt("mobilestatus", 0));
		currentUser.setNotificationInterval(sharedPreferences.getInt("notificationInterval", 0));
		currentUser.setSkyVersion(sharedPreferences.getInt("skyVersion", 0));
		currentUser.setSkey(sharedPreferences.getString("skey", null));
		currentUser.setAppVersion(sharedPreferences.getString("appVersion", null));
		currentUser.setAppUrl(sharedPreferences.getString("appUrl", null));
        currentUser.setXmppPort(sharedPreferences.getInt("xmppPort", 0));
        currentUser.setXmppServer(sharedPreferences.getString("xmppServer", null));
		currentUser.setClientTimeout(sharedPreferences.getInt("client_timeout", 0));
		currentUser.setClientRetryTimes(sharedPreferences.getInt("client_retry_times", 0));
		currentUser.setSinaWeiboId(sharedPreferences.getString("sinaWeiboId", null));
		currentUser.setWxOpenId(sharedPreferences.getString("wxOpenId", null));
		currentUser.setQqOpenId(sharedPreferences.getString("qqOpenId", null));
		currentUser.setRenrenId(sharedPreferences.getString("renrenId", null));
		currentUser.setLoginType(sharedPreferences.getInt("loginType", 0));
		currentUser.setAccessToken(sharedPreferences.getString("accessToken", null));
		currentUser.setPartner(sharedPreferences.getInt("partner",0));
		currentUser.discoverIndex = sharedPreferences.getInt("discover_index", 0);
		currentUser.homepageIndex = sharedPreferences.getInt("homepage_index", 0);
		currentUser.liveshowIndex = sharedPreferences.getInt("liveshow_index", 0);
		currentUser.messageboxIndex = sharedPreferences.getInt("messagebox_index", 0);
		currentUser.setIntro(sharedPreferences.getString("intro", ""));
		currentUser.setTaskDef(sharedPreferences.getInt("taskDef", 0));
		// cr_hours is the one value saveLoginInfo stores as a long, so it has to be read with
		// getLong; reading it with getInt would throw ClassCastException.
		currentUser.setCrHours(sharedPreferences.getLong("cr_hours", 0));
		currentUser.setCustomerLevel(sharedPreferences.getInt("customer_level", 0));
		currentUser.popSeconds = sharedPreferences.getInt("pop_senconds", 0);
		currentUser.popTimes = sharedPreferences.getInt("pop_times", 0);
        currentUser.announcement = sharedPreferences.getString("annoucement", null);
        currentUser.setPrivLetterUploadSwitch(sharedPreferences.getInt("priv_letter_upload_switch", 0));
        currentUser.setShallPublicTalkNode(sharedPreferences.getInt("shall_public_talk_node",0));
        currentUser.setAudiencePayQq(sharedPreferences.getString("audience_pay_qq",""));
        currentUser.setDiscoverPayQq(sharedPreferences.getString("discover_pay_qq",""));
        currentUser.setLink(sharedPreferences.getString("service_link", ""));
        currentUser.setSpvSwitch(sharedPreferences.getInt("spvswitch", 0));
		currentUser.setCreditLevel(sharedPreferences.getInt("credit_level", 0));
		// Callers get the shared instance, not a copy, so changing its fields changes what every
		// other holder sees until the next load overwrites them.
		return currentUser;
	}

	/**
	 * 清除登陆信息
	 * 
	 * @param context
	 */
	public static void clearLoginInfo(Context context) {
		// Not synchronized, and it leaves the static user object alone: its fields keep the old
		// login until the next loadLoginInfo refills them with the defaults.
		SharedPreferences sharedPreferences = context.getSharedPreferences("login_info",
				Context.MODE_PRIVATE);
		// clear plus commit empties every key in login_info, including isHideGame, which
		// saveHideGame keeps in the same file.
		sharedPreferences.edit().clear().commit();
        // The backing XML file is then removed from the shared_prefs directory under the package's
        // data path. File.delete returns false rather than throwing when it can't delete, and that
        // result is not checked.
        String dirName="/data/data/"+context.getPackageName().toString()+"/shared_prefs";
        String localSrc = "login_info.xml";
        File srcFile = new File(dirName,localSrc);
        if (srcFile.exists()) {
        	srcFile.delete();
        }
	}

	/**
	 * md5值存储在md5_info里
	 * @param context
	 * @param md5
	 */
	public static void saveMd5(Context context, String md5){
		// md5_info also holds the three check-result keys; saving the md5 leaves them in place,
		// because only this one key goes into the edit.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"md5_info", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString("md5", md5);
		editor.commit();
	}
	
	public static String getMd5(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"md5_info", Context.MODE_PRIVATE);
		// null when no md5 was ever saved.
		String md5 = sharedPreferences.getString("md5", null);
		return md5;
	}

	/**
	 * 启动页md5和存储结果
	 * @param context
	 * @param md5CheckResult
	 */

	public static void saveMd5CheckResult(Context context, Md5CheckResult md5CheckResult){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"md5_info", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// These three key names must match loadMd5CheckResult's reads, or the loaded result falls
		// back to its defaults.
		editor.putBoolean("md5ChecktResult", md5CheckResult.checkResult);
		editor.putString("md5Msg", md5CheckResult.msg);
		editor.putString("md5Url", md5CheckResult.url);
		editor.commit();
	}

	public static Md5CheckResult loadMd5CheckResult(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"md5_info", Context.MODE_PRIVATE);
		Md5CheckResult md5CheckResult = new Md5CheckResult();
		// With nothing saved, the check counts as passed (true), and the url and message are null.
		md5CheckResult.setCheckResult(sharedPreferences.getBoolean("md5ChecktResult", true));
		md5CheckResult.setUrl(sharedPreferences.getString("md5Url", null));
		md5CheckResult.setMsg(sharedPreferences.getString("md5Msg", null));
		return md5CheckResult;
	}
	
	/**
	 * 获取其他开关状态是否显示
	 */
	public static boolean getOtherSwitch(Context context, String switchKey){
		// A key that was never written, including any key saveOtherSwitches doesn't know about,
		// reads as off.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"lehai_other_switch", Context.MODE_PRIVATE);
		boolean isOpen = sharedPreferences.getBoolean(switchKey, false);
		return isOpen;
	}
	
	/**
	 * 保存其他开关状态：逗号分隔的开关值，出现的值对应的开关打开，其余默认关闭
	 * @param context
	 * @param switchValue
	 */
	public static void saveOtherSwitches(Context context, String switchValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"lehai_other_switch", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		
		// These five are reset first, so any of them missing from switchValue ends up off. A null
		// or empty switchValue leaves all five off.
		editor.putBoolean("reg_switch", false);
		editor.putBoolean("mission_switch", false);
		editor.putBoolean("song_switch", false);
		editor.putBoolean("goldingot_switch", false);
		editor.putBoolean("customer_service_switch", false);
		
		// Worked example: "1,3" sets reg_switch and song_switch to true and leaves the other three
		// false. Tokens are compared exactly, so " 3" with a space, or any value not listed, is
		// ignored. A repeated token only writes the same key again.
		if(!TextUtils.isEmpty(switchValue)){
			String[] tempKey = switchValue.split(",");
			for(int i = 0;i<tempKey.length;i++){
				if(tempKey[i].equals("1")){
					editor.putBoolean("reg_switch", true);
				}else if(tempKey[i].equals("2")){
					editor.putBoolean("mission_switch", true);
				}else if(tempKey[i].equals("3")){
					editor.putBoolean("song_switch", true);
				}else if(tempKey[i].equals("4")){
					editor.putBoolean("goldingot_switch", true);
				}else if(tempKey[i].equals("5311")){  //个人资料---在线客服
					editor.putBoolean("customer_service_switch", true);
				}
			}
		}
		
		// The resets and the matches all go through one editor and one commit, so a reader never
		// sees the reset without the new values.
		editor.commit();
	}
	
	/**
	 * 保存米蜂搜索跳转开关
	 * @param context
	 * @param switchValue
	 */
	public static void saveMifengSearchSwitch(Context context, String switchValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"mifeng_search_switch", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// The value is stored as given; putString with null removes the key instead of storing a
		// null.
		editor.putString("search_switch", switchValue);
		editor.commit();
	}

	/**
	 * 保存系统配置
	 * @param appConfig
	 */
	public static void saveSystemConfig(Context context, AppConfig appConfig) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("system_info",
				Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// These keys must match loadSystemConfig's reads; the play_url and play_uid keys live in
		// the same system_info file.
		editor.putString("sKeyString", appConfig.getSKeyString());
		editor.putInt("sKeyVersion", appConfig.getSKeyVersion());
		editor.putInt("defaultTimeOutSeconds", appConfig.getDefaultTimeOutSeconds());
		editor.putInt("repeatRequestCount", appConfig.getRepeatRequestCount());
		editor.commit();
	}

	/**
	 * 读取系统配置
	 * 
	 * @return AppConfig
	 */
	public static AppConfig loadSystemConfig(Context context) {
		// Fills and returns the AppConfig singleton instead of building a new object, so every
		// holder of that instance sees the loaded values.
		AppConfig appConfig = AppConfig.getInstance();
		SharedPreferences sharedPreferences = context.getSharedPreferences("system_info",
				Context.MODE_PRIVATE);
		// Defaults for a first run: a fixed key string, key version 5, a 15-second timeout and 1
		// repeated request.
		appConfig.setSKeyString(sharedPreferences.getString("sKeyString", "aaaaaaaaaaaaaaaa"));
		appConfig.setSKeyVersion(sharedPreferences.getInt("sKeyVersion", 5));
		appConfig.setDefaultTimeOutSeconds(sharedPreferences.getInt("defaultTimeOutSeconds", 15));
		appConfig.setRepeatRequestCount(sharedPreferences.getInt("repeatRequestCount", 1));
		return appConfig;
	}

	/**
	 * 保存是否隐藏游戏状态
	 * 
	 * @param isHide
	 */
	public static void saveHideGame(int isHide, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("login_info",
				Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// Kept in login_info, so clearLoginInfo wipes it with the login; loadLoginInfo does not
		// read it.
		editor.putInt("isHideGame", isHide);
		editor.commit();
	}

	/**
	 * 保存play_url
	 * 
	 * @param playUrl
	 */
	public static void savePlayUrl(String playUrl, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("system_info",
				Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// Stored next to the system config keys in system_info; saveSystemConfig writes only its
		// own four keys, so it leaves this value alone.
		editor.putString("play_url", playUrl);
		editor.commit();
	}

	public static void savePlayUid(int playUid, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("system_info",
				Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt("play_uid", playUid);
		editor.commit();
	}

	/**
	 * 保存中奖用户通知时间
	 * 
	 */
	public static void saveLuckNotifyTime(int key) {
		// Keys join the id with a suffix: key 7 keeps its time under "7#notifi_time", so each id
		// has its own timestamp, in milliseconds since the epoch.
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("luckuser_info", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putLong(key + "#notifi_time", System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * 得到中奖用户上次通知时间
	 * 
	 * @return
	 */
	public static long getLuckNotifyTime(int key) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("luckuser_info", Context.MODE_PRIVATE);
		// 0 when this id has never been saved, which is earlier than any real timestamp.
		return sharedPreferences.getLong(key + "#notifi_time", 0);
	}
	/**
	 * 保存中奖总人数
	 * 
	 */
	public static void saveLuckNum(int key, int num) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("luckuser_info", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// The in-memory count on BadgeManager is set before the write. The persisted copy goes
		// under "<key>#luck_num", for example "7#luck_num", in the same file as the notify times.
		BadgeManager.getInstance().setLuckNum(num);
		editor.putInt(key + "#luck_num", num);
		editor.commit();
	}

	/**
	 * 保存当前时间
	 * 
	 */
	public static void saveNearByDate() {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("luckuser_info", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// Wall-clock milliseconds, read back by getNearByDate.
		editor.putLong("NearByDate", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * 读取保存的时间
	 * 
	 */
	public static long getNearByDate() {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("luckuser_info", Context.MODE_PRIVATE);
		// 0 when saveNearByDate has never run.
		return sharedPreferences.getLong("NearByDate", 0);
	}


    /**
     * 保存资源版本
     * 
     */
    public static void saveResVersion(int resVersion) {
        SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
                .getApplicationContext()
                .getSharedPreferences("show_res", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        // show_res is the same file isShowAlert reads from; the two use different keys.
        editor.putInt("res_ver", resVersion);
        editor.commit();
    }
    
	/**
	 * 保存播放音乐的状态
	 * 
	 */
	public static void saveMusicStatus(int status) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("music_status", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt("music_status", status);
		editor.commit();
	}

	/**
	 * 得到音乐播放状态
	 * 
	 * @return
	 */
	public static int getMusicStatus() {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("music_status", Context.MODE_PRIVATE);
		// Reads 1 until a status has been saved.
		return sharedPreferences.getInt("music_status", 1);
	}

	/**
	 * 男性进度条读取
	 * 
	 * @return
	 */
	public static int getManSongProgress() {

		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("man_song_progress", Context.MODE_PRIVATE);
		// Reads 5 until a value is stored under man_song_progress.
		return sharedPreferences.getInt("man_song_progress", 5);

	}

	/**
	 * 男性进度条读取
	 * 
	 * @return
	 */
	public static int getManVoiceProgress() {

		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("man_voice_progress", Context.MODE_PRIVATE);
		// Uses its own file and key, separate from the song progress, and also reads 5 when unset.
		return sharedPreferences.getInt("man_voice_progress", 5);

	}

	/**
	 * 是否显示弹出框
	 */
	public static boolean isShowAlert(int value) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("show_res", Context.MODE_PRIVATE);
		// The key is built from the argument: value 3 reads "isShowAlert3". It is true when that
		// key has never been written.
		return sharedPreferences.getBoolean("isShowAlert" + value, true);
	}

	/**
	 * 保存卡片开关
	 * 
	 * @param value
	 */
	public static void saveCardSwitch(int value) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("cardswitch", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// The card switch is a single int under the key "switch"; getCardSwitch reads 0 until it
		// is saved.
		editor.putInt("switch", value);
		editor.commit();
	}

	/**
	 * 读取卡片开关
	 */
	public static int getCardSwitch() {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("cardswitch", Context.MODE_PRIVATE);
		return sharedPreferences.getInt("switch", 0);
	}

	/**
	 * 保存私信第一次是否可读
	 * 
	 * @param id
	 * @param isRead
	 */
	public static void saveMsgReadFirst(int id, boolean isRead) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("msg_read_first", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// The id is appended to the key: id 42 writes "msg_read_first42", so each conversation
		// keeps its own flag.
		editor.putBoolean("msg_read_first" + id, isRead);
		editor.commit();
	}

	/**
	 * 保存房间玩法帮助是否首次使用
	 */
	public static void saveRoomPlayHelp(boolean isFirt) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("help", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// Stored under its own key next to room_play_help_new in the help file; both read true
		// until saved.
		editor.putBoolean("room_play_help", isFirt);
		editor.commit();
	}

	public static boolean getRoomPlayHelp() {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("help", Context.MODE_PRIVATE);
		return sharedPreferences
				.getBoolean("room_play_help", true);
	}
	/**
	 * 保存房间玩法帮助是否首次使用(新版)
	 */
	public static void saveRoomPlayHelpNew(boolean isFirt) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("help", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("room_play_help_new", isFirt);
		editor.commit();
	}
	
	public static boolean getRoomPlayHelpNew() {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("help", Context.MODE_PRIVATE);
		return sharedPreferences
				.getBoolean("room_play_help_new", true);
	}

	/**
	 * 保存歌曲列表
	 */
	public static void saveSongList(ArrayList<SongFile> songList) {
		// songList must not be null, because size() is called on it. Each SongFile becomes an
		// object with songId, singer and name; a JSONException drops only that song.
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < songList.size(); i++) {
			JSONObject object = new JSONObject();
			try {
				object.put("songId", songList.get(i).id);
				object.put("singer", songList.get(i).artist);
				object.put("name", songList.get(i).fileName);
				jsonArray.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("song", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// The whole list replaces the previous string; an empty list stores an empty JSON array.
		editor.putString("song", jsonArray.toString());
		editor.commit();
	}

	/**
	 * 保存我的直播
	 * 
	 * @param objectArray
	 */
	public static void saveMyLive(JSONArray objectArray) {
		// A null array is ignored and the earlier value is kept. The my-live, watched,
		// picture-share and live-end lists all share the share file under different keys.
		if (objectArray != null) {
			SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
					.getApplicationContext()
					.getSharedPreferences("share", Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putString("mylive", objectArray.toString());
			editor.commit();
		}
	}

	/**
	 * 获取我的直播
	 * 
	 * @return
	 */
	public static String getMyLive() {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("share", Context.MODE_PRIVATE);
		// Returns the raw JSON text for the caller to parse, or null when nothing was saved.
		String lists = sharedPreferences.getString("mylive", null);
		return lists;
	}

	/**
	 * 保存看过直播
	 * 
	 * @param objectArray
	 */
	public static void saveMyWatch(JSONArray objectArray) {
		// Same rules as saveMyLive, but under the mywatch key.
		if (objectArray != null) {
			SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
					.getApplicationContext()
					.getSharedPreferences("share", Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putString("mywatch", objectArray.toString());
			editor.commit();
		}
	}

	/**
	 * 获取看过直播
	 * 
	 * @return
	 */
	public static String getMyWatch() {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("share", Context.MODE_PRIVATE);
		// Raw JSON text, or null when unset.
		String lists = sharedPreferences.getString("mywatch", null);
		return lists;
	}

	/**
	 * 保存im未读数量
	 * 
	 * @param imUnReadNum
	 */
	public static void saveImUnReadNum(int imUnReadNum) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("imUnReadNum", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt("imUnReadNum", imUnReadNum);
		editor.commit();
	}

	/**
	 * 获取im未读数量
	 * 
	 * @return
	 */
	public static int getImUnReadNum() {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("imUnReadNum", Context.MODE_PRIVATE);
		// 0 until a count has been saved.
		int imUnReadNum = sharedPreferences.getInt("imUnReadNum", 0);
		return imUnReadNum;
	}

	/**
	 * 保存图集
	 * 
	 * @param objectArray
	 */
	public static void savePicShare(JSONArray objectArray) {
		// A null array leaves the previous picshare value in place.
		if (objectArray != null) {
			SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
					.getApplicationContext()
					.getSharedPreferences("share", Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putString("picshare", objectArray.toString());
			editor.commit();
		}
	}

	/**
	 * 获取图集
	 * 
	 * @return
	 */
	public static String getPicShare() {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("share", Context.MODE_PRIVATE);
		String lists = sharedPreferences.getString("picshare", null);
		return lists;
	}

	/**
	 * 保存直播结束信息
	 * 
	 * @param objectArray
	 */
	public static void saveLiveEnd(JSONArray objectArray) {
		// A null array leaves the previous liveend value in place.
		if (objectArray != null) {
			SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
					.getApplicationContext()
					.getSharedPreferences("share", Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putString("liveend", objectArray.toString());
			editor.commit();
		}
	}

	/**
	 * 获取直播结束信息
	 * 
	 * @return
	 */
	public static String getLiveEnd() {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("share", Context.MODE_PRIVATE);
		String liveEnd = sharedPreferences.getString("liveend", null);
		return liveEnd;
	}

	/**
	 * 保存web地址
	 */
	public static void saveWebAddress(String url, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"web_address", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString("web_address", url);
		editor.commit();
	}

	public static String getWebAddress(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"web_address", Context.MODE_PRIVATE);
		// Returns an empty string, not null, when no address was saved.
		String url = sharedPreferences.getString("web_address", "");
		return url;
	}
	
	/**
	 * 保存广告地址
	 */
	public static void saveAdPath(Context context, String adPath) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"ad_path", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString("ad_path", adPath);
		editor.commit();
	}
	
	public static String getAdPath(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"ad_path", Context.MODE_PRIVATE);
		// Returns an empty string, not null, when no path was saved.
		String url = sharedPreferences.getString("ad_path", "");
		return url;
	}

	/**
	 * 保存switchNum
	 */
	public static void saveSwitchNum(String switchNum) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("switchNum", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// Stored as given; putString with null removes the key.
		editor.putString("switchNum", switchNum);
		editor.commit();
	}
	
	/**
	 * 取房间海报状态，版本变化时重置为1
	 * @param ctx
	 * @param rid
	 * @return
	 */
	public static int getRoomPosterState(Context ctx, int rid){
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("roomposterstate", Context.MODE_PRIVATE);
		String vName = Utils.getPackageInfo(ctx).versionName;
		String oldVName = sharedPreferences.getString("versionName", null);
		// The first call after install or after a versionName change clears the whole file,
		// dropping every room's saved state, then records the new name. Example: after the version
		// changes, room 9 had 0, so the file is cleared, poster_9 is written as 1 and 1 is
		// returned. A later saveRoomPosterState(ctx, 9, 0) makes the next call return 0 until the
		// version changes again.
		if(!vName.equals(oldVName)){
			Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.putString("versionName", vName);
			editor.putInt("poster_" + rid, 1);
			editor.commit();
		}
		// A room with no saved state reads 1.
		return sharedPreferences.getInt("poster_" + rid, 1);
	}
	
	/**
	 * 保存房间海报状态
	 * @param ctx
	 * @param rid
	 * @param state
	 */
	public static void saveRoomPosterState(Context ctx, int rid, int state){
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("roomposterstate", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// Each room has its own key, such as "poster_9". It lasts only until the next version
		// change, when getRoomPosterState clears the file.
		editor.putInt("poster_" + rid, state);
		editor.commit();
	}
	
	/**
	 * 保存设置选项卡中聊天限制的开关状态
	 * @param isOpen true：聊天开关打开；false：聊天开关关闭
	 */
	public static void saveChatLimitState(Context context, boolean isOpen){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"settingfragment", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// Shares the settingfragment file with the hider state, under a different key.
		editor.putBoolean("chatlimitstate", isOpen);
		editor.commit();
	}
	
	/**
	 * 读取设置选项卡中聊天限制的开关状态
	 * @return true：聊天开关打开；false：聊天开关关闭
	 */
	public static boolean getChatLimitState(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"settingfragment", Context.MODE_PRIVATE);
		// false until saved.
		boolean isOpen = sharedPreferences.getBoolean("chatlimitstate", false);
		return isOpen;
	}
	
	/**
	 * 保存设置选项卡中隐身设置状态
	 */
	public static void saveHiderState(Context context, int state){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"settingfragment", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt("hiderstate", state);
		editor.commit();
	}
	
	/**
	 * 读取设置选项卡中隐身状态
	 * @param context
	 * @return
	 */
	public static int getHiderState(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"settingfragment", Context.MODE_PRIVATE);
		// 0 until saved.
		return sharedPreferences.getInt("hiderstate", 0);
	}
	
	/**
	 * 保存道具数据
	 * 
	 */
	public static void savePropData(EffectListener effectListener) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("prop_data", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// When the listener is null or its status is 0, both keys are stored as empty strings,
		// which clears any earlier prop; otherwise the URLs are stored as the listener returns
		// them.
		String propUrl = effectListener != null && effectListener.getStatus()!=0 ? effectListener
				.getPropUrl() : "";
		editor.putString("prop_url", propUrl);
		String propDownloadUrl = effectListener != null && effectListener.getStatus()!=0 ? effectListener
				.getDownloadUrl() : "";
		editor.putString("prop_download_url", propDownloadUrl);
		editor.commit();
	}

	/**
	 * 读取道具数据
	 */
	public static String getPropUrl() {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("prop_data", Context.MODE_PRIVATE);
		// An empty string when no prop was saved or when it was cleared.
		String propUrl = sharedPreferences.getString("prop_url", "");
		return propUrl;
	}
	
	/**
	 * 保存消息推送开关
	 * 
	 * @param value
	 */
	public static void saveNotifications(String value) {
		// The file is per user: user id 42 gives "42notifications", and before any login the id
		// reads 0, giving "0notifications". Calling loadLoginInfo here also refills the shared
		// user object.
		UserInfo userInfo = AppPreferences.loadLoginInfo(ShowSelfApp.getAppContext());
		String spStr = "notifications";
		if(userInfo != null)
			spStr = userInfo.getUserId() +spStr;
		SharedPreferences sharedPreferences = ShowSelfApp.getAppContext()
				.getApplicationContext()
				.getSharedPreferences(spStr, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString("notifications", value);
		editor.commit();
	}

	/**
	 * 获取消息推送开关
	 * 
	 */
	public static String getNotifications() {
		// Uses the same per-user file name as saveNotifications, so it sees the value only while
		// the same user id is loaded; an empty string when unset.
		UserInfo userInfo = AppPreferences.loadLoginInfo(ShowSelfApp.getAppContext());
		String spStr = "notifications";
		if(userInfo != null)
			spStr = userInfo.getUserId() +spStr;
		SharedPreferences sharedPreferences = ShowSelfApp.getAppContext()
				.getApplicationContext()
				.getSharedPreferences(spStr, Context.MODE_PRIVATE);
		String notifications = sharedPreferences.getString("notifications",
				"");
		return notifications;
	}
	
	/**
	 * 保存设备id
	 * 
	 * @param value
	 */
	public static void saveDeviceId(String value) {
		SharedPreferences sharedPreferences = ShowSelfApp.getAppContext()
				.getSharedPreferences("sp_device_id", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString("sp_device_id", value);
		editor.commit();
	}
	
	/**
	 * 获取设备id
	 * 
	 */
	public static String getDeviceId() {
		SharedPreferences sharedPreferences = ShowSelfApp.getAppContext()
				.getSharedPreferences("sp_device_id", Context.MODE_PRIVATE);
		// null until a device id has been saved.
		String deviceId = sharedPreferences.getString("sp_device_id", null);
		return deviceId;
	}
	
	/**
	 * 获取uuid
	 * 
	 */
	public static String getUuid() {
		SharedPreferences sharedPreferences = ShowSelfApp.getAppContext()
				.getSharedPreferences("sp_device_id", Context.MODE_PRIVATE);
		// Reads the sp_uuid key from the same file saveDeviceId writes to; null when that key is
		// absent.
		String deviceId = sharedPreferences.getString("sp_uuid", null);
		return deviceId;
	}

	/**
	 * 保存礼物tab值
	 * 
	 * @param value
	 */
	public static void saveGiftTab(String value) {
		SharedPreferences sharedPreferences = ShowSelfApp.getAppContext()
				.getSharedPreferences("sp_gift_tab", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString("sp_gift_tab", value);
		editor.commit();
	}

	/**
	 * 获取礼物tab值
	 * 
	 */
	public static String getGiftTab() {
		SharedPreferences sharedPreferences = ShowSelfApp.getAppContext()
				.getSharedPreferences("sp_gift_tab", Context.MODE_PRIVATE);
		// null until a tab has been saved.
		String giftTab = sharedPreferences.getString("sp_gift_tab", null);
		return giftTab;
	}
	
	/**
	 * 保存数美更新标志
	 */
	public static void saveShumeiState(boolean shumei) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("deviceId_update", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("shumei", shumei);
		editor.commit();
	}
	
	/**
	 * 取数美更新标志
	 */
	public static boolean getShumeiState() {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("deviceId_update", Context.MODE_PRIVATE);
		// false until saved.
		boolean shumei = sharedPreferences.getBoolean("shumei", false);
		return shumei;
	}

	/**
	 * 保存用户守则首次是否显示
	 */
	public static void saveMsgRuleShown(boolean isShow) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("msg_is_show_rule", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("msg_is_show_rule", isShow);
		editor.commit();
	}

	/**
	 * 取用户守则首次是否显示
	 */
	public static boolean isMsgRuleShown() {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("msg_is_show_rule", Context.MODE_PRIVATE);
		// Reads true until saveMsgRuleShown stores a value, unlike the permissions flag below,
		// which reads false.
		boolean isShown = sharedPreferences.getBoolean(
				"msg_is_show_rule", true);
		return isShown;
	}
	
	/**
	 * 保存权限提示是否显示
	 */
	public static void saveMsgPermissionsShown(boolean isShow) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("msg_is_show_permissions", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("msg_is_show_permissions", isShow);
		editor.commit();
	}

	/**
	 * 取权限提示是否显示
	 */
	public static boolean isMsgPermissionsShown() {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("msg_is_show_permissions", Context.MODE_PRIVATE);
		// false until saved.
		boolean isShown = sharedPreferences.getBoolean(
				"msg_is_show_permissions", false);
		return isShown;
	}
	/**
	 * 左滑提示是否显示：未关闭过或版本变化时显示
	 */
	public static boolean isLeftSlideShown() {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("left_slide", Context.MODE_PRIVATE);
		String vName = Utils.getPackageInfo(ShowSelfApp.getInstance()).versionName;
		// Defaulting the stored name to the current one means a missing record is not treated as a
		// version change.
		String oldVName = sharedPreferences.getString("versionName", vName);
		boolean isShown = sharedPreferences.getBoolean("state", true);
		// The hint shows while state is still true, meaning it was never dismissed, or when the
		// recorded version differs. Example: dismissed under version A, then the app updates to B,
		// so the names differ and it shows again until markLeftSlideShown records B.
		if(isShown || !vName.equals(oldVName)){
			return true;
		}
		return false;
	}
	
	/**
	 * 保存左滑提示已显示
	 */
	public static void markLeftSlideShown() {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("left_slide", Context.MODE_PRIVATE);
		String vName = Utils.getPackageInfo(ShowSelfApp.getInstance()).versionName;
		Editor editor = sharedPreferences.edit();
		// Writing false with the current versionName hides the hint until versionName changes.
		editor.putBoolean("state", false);
		editor.putString("versionName", vName);
		editor.commit();
	}
	
	/**
	 * 保存超级飞屏消息
	 * @param key
	 * @param msg
	 */
	public static void saveSuperFlyMsg(String key, String msg) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("super_fly_msg", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// The caller picks the key, so each message can be stored and read on its own.
		editor.putString(key, msg);
		editor.commit();
	}
	
	/**
	 * 获取超级飞屏消息
	 * @param key
	 * @return
	 */
	public static String getSuperFlyMsg(String key) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getApplicationContext()
				.getSharedPreferences("super_fly_msg", Context.MODE_PRIVATE);
		// An empty string for an unknown key.
		String msg = sharedPreferences.getString(key, "");
		return msg;
	}
	/**
	 * 获取游戏中心基础信息
	 * @param code
	 * @return
	 */
	public static JSONObject getGameResource(int code) {
		Map<String, List<Map<String, Object>>> dataLists =
                DefaultResourceProvider.getInstance().getResourceMap().getDataLists();
		if (dataLists != null){
			List<Map<String, Object>> gameResources = dataLists.get("gameResources");
			if (gameResources != null){
				// The list of maps is turned into JSON text with JsonUtil and parsed back into
				// org.json objects, so a matching entry can be returned as a JSONObject.
				String json = JsonUtil.toJson(gameResources);
				try {
					JSONArray array = new JSONArray(json);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						// optInt gives 0 for a missing or non-numeric code, so asking for code 0
						// can match such an entry; the first match wins.
						int gameCode = jsonObject.optInt("code");
						if (code == gameCode) {
							return jsonObject;
						}
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
		// Never null: an empty object when there is no data list, no gameResources entry, no
		// matching code, or a parse failure.
		return new JSONObject();
	}

	public static boolean isOneKeyRuleChecked(){
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getSharedPreferences("rule_check_status", Context.MODE_PRIVATE);
		// false until saveOneKeyRuleChecked stores a value.
		return sharedPreferences.getBoolean("onekey_rule_check_status", false);
	}

	public static void saveOneKeyRuleChecked(boolean isChecked){
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getSharedPreferences("rule_check_status", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("onekey_rule_check_status", isChecked);
		editor.commit();
	}
	


	/**
	 * 保存上次日志上传时间
	 */
	public static void saveLastUploadLogTime(long lastUploadLogTime) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getSharedPreferences("LastUploadLogTime", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putLong("", lastUploadLogTime);
		editor.commit();
	}
	

	public static long getLastUploadLogTime(){
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getSharedPreferences("LastUploadLogTime", Context.MODE_PRIVATE);
		// 0 when no upload time has been saved.
		return sharedPreferences.getLong("", 0);
	}
	/**
	 * 保存日志文件名称
	 */
	public static void saveLogName(String logName) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getSharedPreferences("logName", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString("logName", logName);
		editor.commit();
	}
	
	/**
	 * 读取日志文件名称
	 */
	public static String getLogName(){
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getSharedPreferences("logName", Context.MODE_PRIVATE);
		// An empty string until a name is saved.
		return sharedPreferences.getString("logName", "");
	}

	/*
	* 保存搜索历史
	 */
	public static void saveSearchHistory(List<String> history) {
		SharedPreferences config = ShowSelfApp.getInstance().getApplicationContext()
				.getSharedPreferences("SearchHistory", Context.MODE_PRIVATE);
		JSONArray array = new JSONArray();
		// A null or empty history stores an empty array, replacing the previous history; otherwise
		// the list order is kept.
		if (history != null && history.size() > 0) {
			for (String text : history) {
				try {
					JSONObject obj = new JSONObject();
					obj.put("text", text);
					array.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		Editor editor = config.edit();
		editor.putString("data", array.toString());
		editor.commit();
	}

	public static void clearSearchHistory() {
		SharedPreferences config = ShowSelfApp.getInstance().getApplicationContext()
				.getSharedPreferences("SearchHistory", Context.MODE_PRIVATE);
		Editor editor = config.edit();
		// putString with null removes the key, so the next getSearchHistory reads the default as
		// if nothing had been saved.
		editor.putString("data", null);
		editor.commit();
	}

	public static List<String> getSearchHistory() {
		List<String> history = new ArrayList<>();
		SharedPreferences config = ShowSelfApp.getInstance().getApplicationContext()
				.getSharedPreferences("SearchHistory", Context.MODE_PRIVATE);
		String json = config.getString("data", "");
		// A parse failure is caught and the method returns what it collected so far, which is an
		// empty list if parsing failed at once.
		try {
			JSONArray array = new JSONArray(json);
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					// Entries come back in the order saveSearchHistory wrote them.
					history.add(array.optJSONObject(i).optString("text"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return history;
	}

	/**
	 * 保存隐私政策弹窗状态
	 * @param isShow
	 */
	public static void savePrivacyStatus(Boolean isShow) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getSharedPreferences("PrivacyInfo", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("privacy_status", isShow);
		editor.commit();
	}

	/**
	 * 获取隐私政策弹窗状态
	 */
	public static boolean getPrivacyStatus(){
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getSharedPreferences("PrivacyInfo", Context.MODE_PRIVATE);
		// false until saved; shares the PrivacyInfo file with the agreement flag.
		return sharedPreferences.getBoolean("privacy_status", false);
	}

	/**
	 * 保存用户协议弹窗状态
	 * @param isShow
	 */
	public static void saveAgreementStatus(Boolean isShow) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getSharedPreferences("PrivacyInfo", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("agreement_status", isShow);
		editor.commit();
	}

	/**
	 * 获取用户协议弹窗状态
	 */
	public static boolean getAgreementStatus(){
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getSharedPreferences("PrivacyInfo", Context.MODE_PRIVATE);
		// false until saved.
		return sharedPreferences.getBoolean("agreement_status", false);
	}

	/**
	 * 保存商城道具更新状态
	 * @param effectID
	 * @param updateStatus
	 */
	public static void saveMallUpdate(int effectID, int updateStatus) {
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getSharedPreferences("mallUpdate", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// One key per effect: effectID 12 writes "mallUpdate_12"; getMallUpdate reads 0 until
		// then.
		editor.putInt("mallUpdate_"+effectID, updateStatus);
		editor.commit();
	}

	/**
	 * 获取商城道具更新状态
	 */
	public static int getMallUpdate(int effectID){
		SharedPreferences sharedPreferences = ShowSelfApp.getInstance()
				.getSharedPreferences("mallUpdate", Context.MODE_PRIVATE);
		return sharedPreferences.getInt("mallUpdate_"+effectID, 0);
	}

	/**
	 * 从本地获取每天下载流量
	 * @return
	 */
    public static long getDailyDownloads() {
        SharedPreferences preferences = ShowSelfApp.getInstance()
                .getSharedPreferences("daily_downloads", Context.MODE_PRIVATE);

        // The key is the date string from DateUtils.today(), so each day starts at 0 and earlier
        // days' totals stay in the file.
        String today = DateUtils.today();
        return preferences.getLong(today, 0);
    }

	/**
	 * 每天下载流量同时保存到本地
	 * @param size 字节数
	 */
    public static void addDailyDownloads(long size) {
        SharedPreferences preferences = ShowSelfApp.getInstance()
                .getSharedPreferences("daily_downloads", Context.MODE_PRIVATE);

        String today = DateUtils.today();
        // Read, add, write: with 1000 bytes stored for today and size 500, 1500 is stored.
        long download = preferences.getLong(today, 0);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(today, download + size);
        // apply updates the in-memory copy at once and writes to disk in the background, so an
        // immediate getDailyDownloads already sees the new total.
        editor.apply();
    }

    public static Map<String, ?> getCocos2dxPrefs() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        // getAll returns every key in the file with the type it was stored as; the returned map
        // must not be modified.
        Map<String, ?> stringMap = preferences.getAll();
        return stringMap;
    }

    public static void saveCocos2dxPref(String k, String v) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(k, v);
        // apply makes the value visible to getCocos2dxPrefs right away and writes it to disk in
        // the background.
        editor.apply();
    }

    public static void clearCocos2dxPrefs() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // clear followed by apply removes every key in the file.
        editor.clear();
        editor.apply();
    }
}
