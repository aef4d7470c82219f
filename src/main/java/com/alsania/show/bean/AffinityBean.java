/*
 * Serializable value holder for a closeness status: level, next level, points needed, progress,
 * current points, following days, rank and a level name. It has no logic; values arrive through
 * the seven-argument constructor or the setters, and getters return them unchanged.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class AffinityBean implements Serializable {

    // 当前等级
    private int currentLevel;

    // 下一等级
    private int nextLevel;

    // 升级所需的亲密度
    private int closenessToUpgrade;

    // 进度
    private int progress;

    // 当前亲密度
    private int closeness;

    // 关注天数
    private int followingDays;

    // 等级排名
    private int rank;

    // 等级名称
    private String closenessLevelName;

    /**
     * closenessLevelName is the one field the constructor does not take, so it stays null until
     * this setter is called, even on a bean built with every other value.
     */
    public String getClosenessLevelName() {
        return closenessLevelName;
    }

    public void setClosenessLevelName(String closenessLevelName) {
        this.closenessLevelName = closenessLevelName;
    }

    /**
     * Leaves all ints at 0 and closenessLevelName null.
     */
    public AffinityBean() {
    }

    /**
     * Arguments are positional ints in the order of the fields above; swapping two of them, such
     * as progress and closeness, compiles but stores the wrong values.
     */
    public AffinityBean(int currentLevel, int nextLevel, int closenessToUpgrade, int progress, int closeness, int followingDays, int rank) {
        this.currentLevel = currentLevel;
        this.nextLevel = nextLevel;
        this.closenessToUpgrade = closenessToUpgrade;
        this.progress = progress;
        this.closeness = closeness;
        this.followingDays = followingDays;
        this.rank = rank;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getNextLevel() {
        return nextLevel;
    }

    public int getClosenessToUpgrade() {
        return closenessToUpgrade;
    }

    public int getProgress() {
        return progress;
    }

    public int getCloseness() {
        return closeness;
    }

    public int getFollowingDays() {
        return followingDays;
    }

    public int getRank() {
        return rank;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setNextLevel(int nextLevel) {
        this.nextLevel = nextLevel;
    }

    public void setClosenessToUpgrade(int closenessToUpgrade) {
        this.closenessToUpgrade = closenessToUpgrade;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setCloseness(int closeness) {
        this.closeness = closeness;
    }

    public void setFollowingDays(int followingDays) {
        this.followingDays = followingDays;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
