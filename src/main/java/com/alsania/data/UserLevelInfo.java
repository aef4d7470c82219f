package com.alsania.data;

import java.io.Serializable;

/**
 * A wealth or star level with its score: score is the current score (the level's lower bound on
 * the level page), scoreUp the score of the next level and shortScore what is still missing.
 */
public class UserLevelInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long score;
    private long scoreUp;
    private long shortScore;
    private long grade;
    private String image;

    public void setScore(long score) {
        this.score = score;
    }

    public long getScoreDown() {
        return score;
    }

    public long getScoreUp() {
        return scoreUp;
    }

    public void setScoreUp(long scoreUp) {
        this.scoreUp = scoreUp;
    }

    public long getShortScore() {
        return shortScore;
    }

    public void setShortScore(long shortScore) {
        this.shortScore = shortScore;
    }

    public long getLevel() {
        return grade;
    }

    public void setGrade(long grade) {
        this.grade = grade;
    }

    public String getLevelImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
