/*
 * Describes one badge: its picture, name, id, type, level and selection state. A badge is built
 * from a JSON object plus a bitmap that is already loaded, and its type maps to a short display
 * label.
 */
package com.alsania.data;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 模型对象：徽章信息
 */
public class BadgeInfo implements Serializable {

    /**
     * 徽章图片
     */
    public Bitmap icon;
    /**
     * 徽章名称
     */
    public String badgeName;

    /**
     * 徽章id
     */
    public int badgeId;
    /**
     * 徽章类型
     */
    public int type;
    /**
     * 徽章等级
     */
    public int level;
    /**
     * 徽章选中
     */
    public boolean selected;


    /** A card the backend offers (10089), with its loaded picture. */
    public static BadgeInfo fromJson(org.json.JSONObject o, Bitmap icon) {
        // The picture never comes from the JSON; the caller passes it in. Missing keys give 0 for
        // the numbers and an empty string for the name, and selected stays false.
        BadgeInfo badge = new BadgeInfo();
        badge.badgeId = o.optInt("badgeId");
        badge.badgeName = o.optString("name");
        badge.type = o.optInt("type");
        badge.level = o.optInt("level");
        badge.icon = icon;
        return badge;
    }

    /**
     * 获取徽章类型标签
     */
    public String getTypeLabel() {

        // Types 6 and 7 both give "天". Any other type, including the default 0, falls through the
        // switch and returns the empty string.
        String typeLabel = "";
        switch (this.type) {
            case 6:
                typeLabel = "天";
                break;
            case 7:
                typeLabel = "天";
                break;
        }

        return typeLabel;
    }


}
