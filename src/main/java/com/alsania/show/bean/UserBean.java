/*
 * Holds a gift receiver as plain settable fields. Identity rests on uid alone, so beans with
 * different nicknames, avatars or roles are still one receiver in sets and maps.
 */
package com.alsania.show.bean;

/**
 * A gift receiver of the room's gift panel. Two beans are equal when their uid is.
 */
public class UserBean {

    private int uid;
    private String nickname;
    private String avatar;
    private int role;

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

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails the instanceof test and gives false.
        return o instanceof UserBean && ((UserBean) o).uid == uid;
    }

    @Override
    public int hashCode() {
        // The uid itself is the hash, which matches equals: equal uids give equal hashes.
        return uid;
    }
}
