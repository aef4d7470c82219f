package com.alsania.data;

/**
 * 模型对象：连麦中的游戏的状态
 */
public enum GameType {

    /**
     * Appending new states after NORMAL_GAME keeps the existing ordinal values unchanged.
     */
    NONE,//没有游戏
    ANCHOR_GAME,//主播游戏
    NORMAL_GAME//美女、观众游戏

}
