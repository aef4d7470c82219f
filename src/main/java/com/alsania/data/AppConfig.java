/*
 * Keeps process-wide settings in one lazily created instance. It holds the build version and
 * channel read by init, request settings set by callers, the server policy JSON, chat flags saved
 * in SharedPreferences, and in-memory fox assistant message lists keyed by uid. Server texts are
 * found by definition id and key, and fill then replaces their {0}, {1}... placeholders with the
 * arguments in order. Methods that touch serverConfig or foxMessages are synchronized on the
 * instance; the request-setting fields and the flag preferences are not.
 */
package com.alsania.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alsania.net.ApiConfig;
import com.alsania.resource.ResourceManager;
import com.alsania.ui.ShowSelfApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide settings: build version and channel, the request settings kept by AppPreferences, the
 * server policy config, per-conversation chat flags and the fox assistant's messages.
 * The server config is a JSON object keyed by definition id:
 * {"131":{"photo_tag":"a,b"},"116":{"0":"text {0} {1}"}}. Texts may hold {0}, {1}... which the
 * lookups fill with their arguments.
 */
public class AppConfig {

    /**
     * Name of the SharedPreferences file that holds the chat flags; flagKey builds the key inside
     * it.
     */
    private static final String FLAG_PREFS = "chat_flags";
    /** This client's terminal type on the server (2: Android). */
    private static final int TERMINAL_ANDROID = 2;

    private static AppConfig instance;

    private String sKeyString;
    private int sKeyVersion;
    private int defaultTimeOutSeconds;
    private int repeatRequestCount;

    private int version;
    private String versionName = "";
    private String channel = "";
    private JSONObject serverConfig = new JSONObject();
    private final HashMap<Integer, List<FoxMessage>> foxMessages = new HashMap<>();

    /**
     * Synchronized so that simultaneous first calls still create only one instance.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /** Reads the build version and the channel; runs once at launch. */
    public void init() {
        Context context = ShowSelfApp.getAppContext();
        try {
            // If the package lookup fails, version stays 0 and versionName stays "".
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
            versionName = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The channel is read even when the package lookup failed.
        channel = ApiConfig.getChannel(context);
    }

    /** Drops the logged-out user's state. */
    public synchronized void reset() {
        // Only the fox messages are cleared. The server config, request settings and saved chat
        // flags remain after logout.
        foxMessages.clear();
    }

    public int getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getChannel() {
        return channel;
    }

    public int getTerminal() {
        return TERMINAL_ANDROID;
    }

    public synchronized void setServerConfig(String json) {
        // A null argument keeps the previous config. Malformed JSON is logged and also keeps it.
        if (json == null) {
            return;
        }
        try {
            // The whole config is replaced, not merged, so ids missing from the new JSON
            // disappear.
            serverConfig = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized String getConfigValue(int id, String key) {
        // A missing id or key yields "". With the config from the class comment, (131,
        // "photo_tag") gives "a,b" and (131, "x") gives "".
        JSONObject node = serverConfig.optJSONObject(String.valueOf(id));
        return node == null ? "" : node.optString(key, "");
    }

    public String getConfig(int id, int arg0, int arg1, String key) {
        // For example, with "116":{"0":"text {0} {1}"}, getConfig(116, 3, 5, "0") gives "text 3
        // 5".
        return fill(getConfigValue(id, key), arg0, arg1);
    }

    public String getMedalUrl(int id, int arg0, int arg1, String key) {
        return getConfig(id, arg0, arg1, key);
    }

    public String getTipText(int id, int arg0, int arg1, String key) {
        return getConfig(id, arg0, arg1, key);
    }

    public String getTipText(int id, String key) {
        return getConfigValue(id, key);
    }

    /** Tip text "0" of the definition filled with the given words. */
    public String buildTip(int id, String... args) {
        // The cast passes the strings as the varargs array itself. buildTip(116, "a", "b") gives
        // "text a b", while buildTip(116, "a") leaves "{1}" in the text.
        return fill(getConfigValue(id, "0"), (Object[]) args);
    }

    public String getVipIconUrl(int vipLevel, int style) {
        // Keys have the form "vip.icon.<level>.<style>", for example "vip.icon.3.1" for level 3
        // and style 1.
        return ResourceManager.getConstantsString("vip.icon." + vipLevel + "." + style);
    }

    public String getVipMedalUrl(int vipStatus, int style) {
        return ResourceManager.getConstantsString("vip.medal." + vipStatus + "." + style);
    }

    public String getImageUrl(int vipLevel, int style) {
        return ResourceManager.getConstantsString("vip.image." + vipLevel + "." + style);
    }

    /** Chat flags of one user towards one peer, e.g. "4": has written to the peer. */
    public boolean isFlagSet(String flag, int uid, int fuid) {
        // Returns false for a flag that was never set. setFlag only ever writes true, so a set
        // flag stays set.
        return flagPrefs().getBoolean(flagKey(uid, fuid, flag), false);
    }

    public boolean hasPrivilege(String flag, int uid, int fuid) {
        return isFlagSet(flag, uid, fuid);
    }

    public void setFlag(int uid, int fuid, String flag) {
        // apply writes to disk asynchronously, but later reads through the same preferences
        // already see the new value.
        flagPrefs().edit().putBoolean(flagKey(uid, fuid, flag), true).apply();
    }

    public synchronized void addMessage(int uid, FoxMessage message) {
        // The list for a uid is created on its first message.
        List<FoxMessage> list = foxMessages.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            foxMessages.put(uid, list);
        }
        list.add(message);
    }

    public synchronized List<FoxMessage> getMessages(int uid) {
        List<FoxMessage> list = foxMessages.get(uid);
        // For an unknown uid this returns a new empty list that is not stored, so adding to it
        // changes nothing. For a known uid it returns the live stored list.
        return list == null ? new ArrayList<FoxMessage>() : list;
    }

    public synchronized int getMessageCount(int uid) {
        List<FoxMessage> list = foxMessages.get(uid);
        return list == null ? 0 : list.size();
    }

    public String getSKeyString() {
        return sKeyString;
    }

    public void setSKeyString(String sKeyString) {
        this.sKeyString = sKeyString;
    }

    public int getSKeyVersion() {
        return sKeyVersion;
    }

    public void setSKeyVersion(int sKeyVersion) {
        this.sKeyVersion = sKeyVersion;
    }

    public int getDefaultTimeOutSeconds() {
        return defaultTimeOutSeconds;
    }

    public void setDefaultTimeOutSeconds(int defaultTimeOutSeconds) {
        this.defaultTimeOutSeconds = defaultTimeOutSeconds;
    }

    public int getRepeatRequestCount() {
        return repeatRequestCount;
    }

    public void setRepeatRequestCount(int repeatRequestCount) {
        this.repeatRequestCount = repeatRequestCount;
    }

    private static SharedPreferences flagPrefs() {
        return ShowSelfApp.getAppContext().getSharedPreferences(FLAG_PREFS, Context.MODE_PRIVATE);
    }

    private static String flagKey(int uid, int fuid, String flag) {
        // For example, uid 10, fuid 20 and flag "4" give the key "10#20#4". The order matters
        // because uid is the user and fuid is the peer.
        return uid + "#" + fuid + "#" + flag;
    }

    private static String fill(String text, Object... args) {
        if (text == null) {
            return "";
        }
        for (int i = 0; i < args.length; i++) {
            // Every occurrence of each {i} is replaced. Arguments without a matching placeholder
            // are ignored, and placeholders without an argument stay as written.
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}
