/*
 * Holds one account's avatar address, user name, nickname and remember flag as a plain
 * serializable bean. Each getter returns what its setter last stored. Fields stay null or false
 * until they are set.
 */
package com.alsania.data;

import java.io.Serializable;

public class AccountInfo implements Serializable {
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    private String avatarUrl;
	private String userName;
	private String nickName;
	private boolean remember;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public boolean isRemember() {
		return remember;
	}

	public void setRemember(boolean remember) {
		this.remember = remember;
	}

}
