/*
 * Plain holder that pairs a title with a list of TaskAwardBean entries.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

public class AllTaskAwardBean {
  private String taskaward_title;
  private ArrayList<TaskAwardBean> roomInfos;

  public String getTaskaward_title() {
    return taskaward_title;
  }

  public void setTaskaward_title(String taskaward_title) {
    this.taskaward_title = taskaward_title;
  }

  public ArrayList<TaskAwardBean> getRoomInfos() {
    return roomInfos;
  }

  /**
   * Stores the caller's list reference itself, so later changes to that list show through
   * getRoomInfos, which returns null until this is called.
   */
  public void setRoomInfos(ArrayList<TaskAwardBean> roomInfos) {
    this.roomInfos = roomInfos;
  }
}
