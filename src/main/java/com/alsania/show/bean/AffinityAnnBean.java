/*
 * Holds one person's closeness standing toward another uid as a serializable value object. It
 * carries display data (nickName, avatar, grade, gradeIconUrl), closeness figures (closeness,
 * closenessLevel, nextLevel, closenessToUpgrade, progress), a rank, and the two ids uid and
 * targetUid. Nothing here parses, computes or checks values: fields are filled through the full
 * constructor or one setter at a time, and each getter returns the stored value unchanged.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class AffinityAnnBean implements Serializable{
    private String nickName;
    private String avatar;
    private int grade;
    private String gradeIconUrl;
    private int closeness;
    private int closenessLevel;
    private int nextLevel;
    private int rank;
    private int uid;
    private int closenessToUpgrade;
    private int progress;
    private int targetUid;

    /**
     * The empty constructor leaves every int at 0 and every String null, so a bean built this way
     * and only partly set reports 0 for each number that was never set.
     */
    public AffinityAnnBean() {
    }

    /**
     * Arguments are positional and nine of the twelve are int, so swapping two of them, such as
     * uid and targetUid or nextLevel and rank, still compiles and silently stores the wrong
     * values.
     */
    public AffinityAnnBean(String nickName, String avatar, int grade, String gradeIconUrl, int closeness, int closenessLevel, int nextLevel, int rank, int uid, int closenessToUpgrade, int progress, int targetUid) {
        this.nickName = nickName;
        this.avatar = avatar;
        this.grade = grade;
        this.gradeIconUrl = gradeIconUrl;
        this.closeness = closeness;
        this.closenessLevel = closenessLevel;
        this.nextLevel = nextLevel;
        this.rank = rank;
        this.uid = uid;
        this.closenessToUpgrade = closenessToUpgrade;
        this.progress = progress;
        this.targetUid = targetUid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGrade() {
        return grade;
    }

    public String getGradeIconUrl() {
        return gradeIconUrl;
    }

    public int getCloseness() {
        return closeness;
    }

    public int getClosenessLevel() {
        return closenessLevel;
    }

    public int getNextLevel() {
        return nextLevel;
    }

    public int getRank() {
        return rank;
    }

    public int getUid() {
        return uid;
    }

    public int getClosenessToUpgrade() {
        return closenessToUpgrade;
    }

    public int getProgress() {
        return progress;
    }

    public int getTargetUid() {
        return targetUid;
    }

    /**
     * Setters store values as given with no range or null checks; for example, progress is not
     * tied here to closeness or closenessToUpgrade.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setGradeIconUrl(String gradeIconUrl) {
        this.gradeIconUrl = gradeIconUrl;
    }

    public void setCloseness(int closeness) {
        this.closeness = closeness;
    }

    public void setClosenessLevel(int closenessLevel) {
        this.closenessLevel = closenessLevel;
    }

    public void setNextLevel(int nextLevel) {
        this.nextLevel = nextLevel;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setClosenessToUpgrade(int closenessToUpgrade) {
        this.closenessToUpgrade = closenessToUpgrade;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTargetUid(int targetUid) {
        this.targetUid = targetUid;
    }
}
