/*
 * Plain serializable holder for one army search result: name, icon, badge and background image
 * URLs, level values and ids. It has no parsing or logic, and unset fields stay 0 or null.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class SearchArmyBean implements Serializable {
    private String armyIcon;
    private String armyName;
    /**
     * level and levelNumShow are separate ints set by separate setters, so nothing here keeps them
     * equal.
     */
    private int level;
    /**
     * showArmyGroupId is distinct from id, and the two are never derived from each other in this
     * class.
     */
    private int showArmyGroupId;
    private String badge_url;
    private String appLevelBgImage;
    private int levelNumShow;
    private int id;
    public String getBadge_url() {
        return badge_url;
    }

    public void setBadge_url(String badge_url) {
        this.badge_url = badge_url;
    }

    public String getArmyIcon() {
        return armyIcon;
    }

    public void setArmyIcon(String armyIcon) {
        this.armyIcon = armyIcon;
    }

    public String getArmyName() {
        return armyName;
    }

    public void setArmyName(String armyName) {
        this.armyName = armyName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getShowArmyGroupId() {
        return showArmyGroupId;
    }

    public void setShowArmyGroupId(int showArmyGroupId) {
        this.showArmyGroupId = showArmyGroupId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppLevelBgImage() {
        return appLevelBgImage;
    }

    public void setAppLevelBgImage(String appLevelBgImage) {
        this.appLevelBgImage = appLevelBgImage;
    }

    public int getLevelNumShow() {
        return levelNumShow;
    }

    public void setLevelNumShow(int levelNumShow) {
        this.levelNumShow = levelNumShow;
    }
}
