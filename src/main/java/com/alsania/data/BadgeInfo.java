package com.alsania.data;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 模型对象：徽章信息
 */
public class BadgeInfo implements Serializable {

    /**
     * 徽章图片
     */
    public Bitmap icon;
    /**
     * 徽章名称
     */
    public String badgeName;

    /**
     * 徽章id
     */
    public int badgeId;
    /**
     * 徽章类型
     */
    public int type;
    /**
     * 徽章等级
     */
    public int level;
    /**
     * 徽章选中
     */
    public boolean selected;


    /**
     * 获取徽章类型标签
     */
    public String getTypeLabel() {

        String typeLabel = "";
        // Only types 6 and 7 get a label, and both get the same one. Every other type returns an
        // empty string.
        switch (this.type) {
            case 6:
                typeLabel = "天";
                break;
            case 7:
                typeLabel = "天";
                break;
        }

        return typeLabel;
    }


}
