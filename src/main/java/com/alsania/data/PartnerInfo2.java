/*
 * Serializable record of one partner's uid, nickname, avatar, rank and score, kept in private
 * fields and reached through accessors. No setter checks its input, so any value passed in, null
 * included, is stored as given.
 */
package com.alsania.data;

import java.io.Serializable;

public class PartnerInfo2 implements Serializable {
	private int uid;
	private String nickname;
	private String avatar;
	private int rank;
	private int score;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
