/*
 * Serializable data holder for a guard product, together with the user, room and anchor details
 * shown when it is bought or renewed. It contains no parsing or behaviour: callers fill it through
 * the setters and read it back through the getters. Any field left unset keeps its Java default of
 * 0 or null. Prices, product ids and day counts are ints, while duration is kept as a text string.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class PropShallBean implements Serializable {


    private static final long serialVersionUID = 1L;

    private String medal_url;//勋章等级图标
    /**
     * productid identifies this product, while admin_pid and renew_pid are held in separate
     * fields, so each can be set independently of it.
     */
    private int productid;
    private String anchor_avatar;//头像url
    private String nickname;
    private int vip;
    private String avatar;
    private int roomid;
    private String name;//守护名称
    private String pic_url;//守护图片
    private String duration;//持续时长
    private String desc;//描述
    private int remain;//守护皇后或伯爵时，公屏需要
    private String anchor_nickname;//守护天使时，公屏需要的花魁昵称
    private int admin_pid;//皇后或伯爵被管理员踢下的productid
    private String small_url;
    private int price;
    /**
     * status is stored as a bare int, and only the values 0 and 1 are described for it.
     */
    private int status;//0：第一次开守护 1：续期，购买
    private int renew_pid;//续期对应的pid
    private int renew_price;//续期的价格
    /**
     * Remaining days are kept as a whole int, with no time-of-day part.
     */
    private int left;//剩余天数
    private String big_avatar;
    /**
     * Typed int, unlike the other url fields in this class, which are all String.
     */
    private int level_url;//等级图标
    /**
     * Held as a String, so any leading characters are kept exactly as set.
     */
    private String luck_number;//靓号
    private String v_url;//用户认证
    private int fuid;//花魁id

    public String getMedal_url() {
        return medal_url;
    }

    public void setMedal_url(String medal_url) {
        this.medal_url = medal_url;
    }

    public int getFuid() {
        return fuid;
    }

    public void setFuid(int fuid) {
        this.fuid = fuid;
    }

    public String getLuck_number() {
        return luck_number;
    }

    public void setLuck_number(String luck_number) {
        this.luck_number = luck_number;
    }

    public int getProductid() {
        return productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    public String getAnchor_avatar() {
        return anchor_avatar;
    }

    public void setAnchor_avatar(String anchor_avatar) {
        this.anchor_avatar = anchor_avatar;
    }


    public String getNickname() {
        return nickname;
    }

    public int getLevel_url() {
        return level_url;
    }

    public void setLevel_url(int level_url) {
        this.level_url = level_url;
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

    public int getRoomid() {
        return roomid;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public String getAnchor_nickname() {
        return anchor_nickname;
    }

    public void setAnchor_nickname(String anchor_nickname) {
        this.anchor_nickname = anchor_nickname;
    }

    public int getAdmin_pid() {
        return admin_pid;
    }

    public void setAdmin_pid(int admin_pid) {
        this.admin_pid = admin_pid;
    }

    public String getSmall_url() {
        return small_url;
    }

    public void setSmall_url(String small_url) {
        this.small_url = small_url;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRenew_pid() {
        return renew_pid;
    }

    public void setRenew_pid(int renew_pid) {
        this.renew_pid = renew_pid;
    }

    public int getRenew_price() {
        return renew_price;
    }

    public void setRenew_price(int renew_price) {
        this.renew_price = renew_price;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public String getV_url() {
        return v_url;
    }

    public void setV_url(String v_url) {
        this.v_url = v_url;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    /**
     * The accessors for big_avatar use the name BigAvatar rather than the field's underscore form,
     * so bean-style name matching sees a property called bigAvatar.
     */
    public String getBigAvatar(){return big_avatar;}

    public void setBigAvatar(String big_avatar) {
        this.big_avatar = big_avatar;
    }
}
