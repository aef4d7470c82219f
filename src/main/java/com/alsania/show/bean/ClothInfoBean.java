/*
 * Plain holder for one prop entry: its owner uid, id, name, icon, remaining time, usage level and
 * status. It has no parsing or logic, so callers fill every field through the setters, and no
 * value is checked.
 */
package com.alsania.show.bean;

public class ClothInfoBean {
    private int uid;
    /**
     * 房间管理员道具id
     */
    private int adminPropId;
    /**
     * 房间管理员道具名称
     */
    private String name;
    /**
     * 房间管理员道具icon
     */
    private String icon;
    /**
     * 开启剩余时间：滴答
     */
    private int deadline;
    /**
     * 使用等级
     */
    private int useLevel;
    /**
     * 正常状态 0，未激活 1
     */
    private int status;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getAdminPropId() {
        return adminPropId;
    }

    public void setAdminPropId(int adminPropId) {
        this.adminPropId = adminPropId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getDeadline() {
        return deadline;
    }

    /**
     * Stores the value as given. Nothing here counts it down, so callers must set it again to keep
     * it current.
     */
    public void setDeadline(int deadline) {
        this.deadline = deadline;
    }

    public int getUseLevel() {
        return useLevel;
    }

    public void setUseLevel(int useLevel) {
        this.useLevel = useLevel;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is accepted; values other than the documented 0 and 1 are not rejected.
     */
    public void setStatus(int status) {
        this.status = status;
    }

}
