/*
 * Holds one game-level entry (download URLs, level gate, version, script name and two keys) and
 * builds lists of them from a JSON array. json2Bean is the only parsing path: it reads a named
 * array from the given object and copies each element's fields through the setters, so list order
 * matches array order. The instance has no other logic, and callers read values through the
 * getters after parsing.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameGradeInfo {
    private String url;//游戏下载地址
    private int code;//格子标识
    private int miniLevel;//用户达到此等级可见
    private int version;//游戏版本信息 当大于0时更新此游戏
    private String levelName;//关卡名称
    private String luaName;//lua文件名称
    private String showselfKey;//下载游戏zip运算所用的key
    private String showselfSign;//下载游戏运算所用的key
    /**
     * Filled from the JSON key "newGameUrl", not "newZipUrl", so renaming either side breaks the
     * mapping.
     */
    private String newZipUrl;

    /**
     * Returns an empty list, never null, when field is missing, is not an array, or is empty; each
     * element is read as a JSON object.
     */
    public static ArrayList<GameGradeInfo> json2Bean(JSONObject jsonObject, String field) {
        ArrayList<GameGradeInfo> gameGradeInfoList = new ArrayList<>();
        JSONArray gameGradeInfoJson = jsonObject.optJSONArray(field);
        if (gameGradeInfoJson != null && gameGradeInfoJson.length() > 0) {
            for (int i = 0; i < gameGradeInfoJson.length(); i++) {
                GameGradeInfo gameGradeInfo = new GameGradeInfo();
                JSONObject data = gameGradeInfoJson.optJSONObject(i);
                // Missing keys fall back to the org.json defaults: 0 for the int fields and an
                // empty string for the string fields, so a missing version reads the same as a
                // version of 0.
                gameGradeInfo.setCode(data.optInt("code"));
                gameGradeInfo.setVersion(data.optInt("version"));
                gameGradeInfo.setUrl(data.optString("url"));
                gameGradeInfo.setMiniLevel(data.optInt("miniLevel"));
                gameGradeInfo.setNewZipUrl(data.optString("newGameUrl"));
                gameGradeInfo.setLevelName(data.optString("levelName"));
                gameGradeInfo.setLuaName(data.optString("luaName"));
                gameGradeInfo.setShowselfSign(data.optString("showselfSign"));
                gameGradeInfo.setShowselfKey(data.optString("showselfKey"));
                gameGradeInfoList.add(gameGradeInfo);
            }
        }
        return gameGradeInfoList;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getMiniLevel() {
        return miniLevel;
    }

    public void setMiniLevel(int miniLevel) {
        this.miniLevel = miniLevel;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getLuaName() {
        return luaName;
    }

    public void setLuaName(String luaName) {
        this.luaName = luaName;
    }

    public String getShowselfKey() {
        return showselfKey;
    }

    public void setShowselfKey(String showselfKey) {
        this.showselfKey = showselfKey;
    }

    public String getShowselfSign() {
        return showselfSign;
    }

    public void setShowselfSign(String showselfSign) {
        this.showselfSign = showselfSign;
    }

    public String getNewZipUrl() {
        return newZipUrl;
    }

    public void setNewZipUrl(String newZipUrl) {
        this.newZipUrl = newZipUrl;
    }
}
