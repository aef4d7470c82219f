/*
 * Callbacks through which a fly view returns its slot to the manager.
 */
package com.alsania.show.utils;

// 监听飞行动画
public interface FlySlotListener {
    void onSlotReleased(int slotIndex); // 槽位被释放
    void onSlotFinished(int slotIndex); // 动画播放结束
}
