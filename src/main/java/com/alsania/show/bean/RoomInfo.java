/*
 * Holds a live room's status flags, the server ip, port and domain, a chest resource URL, two
 * layout flags, an optional bubble and an optional theme, all parsed from one JSON string by
 * jsonToBean. Parsing also has a side effect: it stores fan_board_def through AppPreferences
 * rather than in this object's field, so getFan_board_def stays null unless a caller sets it.
 * RoomThemeBean is nested here because the parser builds it from the "roomTheme" sub-object.
 */
package com.alsania.show.bean;

import com.alsania.data.PlayBoxBubble;
import com.alsania.utils.AppPreferences;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomInfo implements Serializable {

    private int live_status;//0:直播停止；1：直播开始
    private int app_live_status;//0:关闭手机主播直播间； 1：开放手机主播直播间
    private String shall_serv_ip;
    private int shall_serv_port;
    private String shall_serv_domain;
    private String chest_rs_url;//宝箱相关资源
    private String fan_board_def;//开关数值，0代表开 非0关
    private PlayBoxBubble playBoxBubble;//boxListPop提示气泡
    private RoomThemeBean roomTheme;
    private String paramQuality;
    /**
     * These two flags are set only inside jsonToBean, and no setter exists for either.
     */
    private boolean horizontal;//横屏直播间
    private boolean oneScreen;//半屏海报是否占满一屏

    public RoomThemeBean getRoomTheme() {
        return roomTheme;
    }

    public void setRoomTheme(RoomThemeBean roomTheme) {
        this.roomTheme = roomTheme;
    }

    /**
     * Returns null for a null or malformed string, because roomInfo is assigned only after new
     * JSONObject succeeds; the opt calls that follow do not throw JSONException.
     */
    public static RoomInfo jsonToBean(String str) {
        RoomInfo roomInfo = null;
        if (str != null) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                roomInfo = new RoomInfo();
                roomInfo.setLive_status(jsonObject.optInt("live_status"));
                roomInfo.setApp_live_status(jsonObject.optInt("app_live_status"));
                roomInfo.setShall_serv_ip(jsonObject.optString("shall_serv_ip"));
                roomInfo.setShall_serv_port(jsonObject.optInt("shall_serv_port"));
                roomInfo.setShall_serv_domain(jsonObject.optString("shall_serv_domain"));
                // The chest_rs_url key is written through setBoxData into the chest_rs_url field
                // and read back with getBoxData.
                roomInfo.setBoxData(jsonObject.optString("chest_rs_url"));
                // Only the exact value 1 gives true: 1 gives true, while 0, 2 or a missing key all
                // give false.
                roomInfo.horizontal = jsonObject.optInt("horizontal") == 1;
                roomInfo.oneScreen = jsonObject.optInt("one_screen") == 1;
                JSONObject jsonBubble = jsonObject.optJSONObject("playBoxBubble");
                if (jsonBubble != null) {
                    PlayBoxBubble playBoxBubble = new PlayBoxBubble();
                    playBoxBubble.setBg(jsonBubble.optString("bg"));
                    playBoxBubble.setShow(jsonBubble.optInt("show"));
                    playBoxBubble.setText(jsonBubble.optString("text"));
                    roomInfo.setPlayBoxBubble(playBoxBubble);
                } else {
                    // Set to null explicitly when the sub-object is missing or not an object, so
                    // callers must null-check getPlayBoxBubble.
                    roomInfo.setPlayBoxBubble(null);
                }

                JSONObject jsonObjectForRoomTheme = jsonObject.optJSONObject("roomTheme");
                // Without a roomTheme object, roomTheme keeps its default null. Only spineMap is
                // copied, so theme is left null.
                if (jsonObjectForRoomTheme!=null){
                    RoomThemeBean bean = new RoomThemeBean();
                    bean.setSpineMap(jsonObjectForRoomTheme.optString("spineMap"));
                    roomInfo.setRoomTheme(bean);
                }
                // Runs last, so preferences are updated only when parsing got this far; an empty
                // string is saved when the key is absent.
                AppPreferences.saveSwitchNum(jsonObject.optString("fan_board_def"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return roomInfo;

    }

    public static class RoomThemeBean implements Serializable{
        private String theme;
        private String spineMap;

        public String getTheme() {
            return theme;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }

        public String getSpineMap() {
            return spineMap;
        }

        public void setSpineMap(String spineMap) {
            this.spineMap = spineMap;
        }
    }

    public PlayBoxBubble getPlayBoxBubble() {
        return playBoxBubble;
    }

    public void setPlayBoxBubble(PlayBoxBubble playBoxBubble) {
        this.playBoxBubble = playBoxBubble;
    }

    public int getApp_live_status() {
        return app_live_status;
    }

    public void setApp_live_status(int app_live_status) {
        this.app_live_status = app_live_status;
    }

    public int getLive_status() {
        return live_status;
    }

    public void setLive_status(int live_status) {
        this.live_status = live_status;
    }

    public String getShall_serv_ip() {
        return shall_serv_ip;
    }

    public void setShall_serv_ip(String shall_serv_ip) {
        this.shall_serv_ip = shall_serv_ip;
    }

    public int getShall_serv_port() {
        return shall_serv_port;
    }

    public void setShall_serv_port(int shall_serv_port) {
        this.shall_serv_port = shall_serv_port;
    }

    public String getShall_serv_domain() {
        return shall_serv_domain;
    }

    public void setShall_serv_domain(String shall_serv_domain) {
        this.shall_serv_domain = shall_serv_domain;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isOneScreen() {
        return oneScreen;
    }

    public String getBoxData() {
        return chest_rs_url;
    }

    public void setBoxData(String boxData) {
        this.chest_rs_url = boxData;
    }

    public String getFan_board_def() {
        return fan_board_def;
    }

    public void setFan_board_def(String fan_board_def) {
        this.fan_board_def = fan_board_def;
    }
}
