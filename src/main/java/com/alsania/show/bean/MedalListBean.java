/*
 * Plain serializable holder for one medal's id, name, description, icon URL and status flags. It
 * has no parsing or logic, so every field keeps its Java default (0 or null) until a caller sets
 * it.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class MedalListBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private int medal_id;        //勋章物品id
    private String desc;            //描述
    private String medal_url;//勋章等级图标
    private int status;  //1:开启获取途径 0  未开启
    private int is_use; // 1: 佩戴 0:摘下
    /**
     * Because 0 marks a permanent medal, a value of 0 here is not a zero-day period.
     */
    private int validity; // 有效期，单位天 0:永久勋章
    private String medal_name; // 勋章名称
    /**
     * Callers check this count to decide whether the item is held; an unset field reads 0.
     */
    private int num; // 背包中数量 根据此值判断是否有物品

    public String getMedal_url() {
        return medal_url;
    }

    public void setMedal_url(String medal_url) {
        this.medal_url = medal_url;
    }

    public int getMedal_id() {
        return medal_id;
    }

    public void setMedal_id(int medal_id) {
        this.medal_id = medal_id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIs_use() {
        return is_use;
    }

    public void setIs_use(int is_use) {
        this.is_use = is_use;
    }

    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public String getMedal_name() {
        return medal_name;
    }

    public void setMedal_name(String medal_name) {
        this.medal_name = medal_name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
