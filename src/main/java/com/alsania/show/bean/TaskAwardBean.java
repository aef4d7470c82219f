/*
 * Turns one named JSON array of tasks into a flat list, optionally led by a title row. For the
 * names "permanentTask" and "dailyTask", json2Bean first creates a title bean that carries only a
 * fixed heading. It then creates one bean per array entry and copies the task fields across. Title
 * beans have no other fields set and entries never set the title, so a non-null taskaward_tile
 * tells the two kinds apart.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskAwardBean {
	private int requirdId;
	private String appJumpUrl;
	private String rewardDesc;
	private int rewardStatus;
	private int sn;
	private String taskaward_tile;
	private String taskDesc;
	private int taskStatus;
	private int userTaskId;

	/**
	 * jsonObj must be non-null because optJSONArray is called on it. A missing or empty array
	 * yields an empty list, while "dailyTask" with two entries yields three beans with the title
	 * first.
	 */
	public static ArrayList<TaskAwardBean> json2Bean(JSONObject jsonObj, String ObjName) throws JSONException {
		ArrayList<TaskAwardBean> beans = new ArrayList<TaskAwardBean>();

		JSONArray jsonarr = jsonObj.optJSONArray(ObjName);
		if (jsonarr != null && jsonarr.length()>0) {
			TaskAwardBean titile_bean=new TaskAwardBean();
			// Any other name gets no title row, only the entries.
			if (ObjName.equals("permanentTask")) {
				titile_bean.setTaskaward_tile("高级任务");
				beans.add(titile_bean);
			}else if(ObjName.equals("dailyTask")) {
				titile_bean.setTaskaward_tile("每日任务");
				beans.add(titile_bean);
			}
			if (jsonarr != null && jsonarr.length() > 0) {
				for (int i = 0; i < jsonarr.length(); i++) {
					TaskAwardBean taskAwardBean = new TaskAwardBean();

					JSONObject bean_obj = jsonarr.optJSONObject(i);

					// requirdId is filled from the key "requireId".
					taskAwardBean.setRequirdId(bean_obj.optInt("requireId"));
					taskAwardBean.setRewardDesc(bean_obj.optString("rewardDesc"));
					taskAwardBean.setRewardStatus(bean_obj.optInt("rewardStatus"));
					taskAwardBean.setSn(bean_obj.optInt("sn"));
					taskAwardBean.setTaskDesc(bean_obj.optString("taskDesc"));
					taskAwardBean.setAppJumpUrl(bean_obj.optString("appJumpUrl"));
					taskAwardBean.setTaskStatus(bean_obj.optInt("taskStatus"));
					taskAwardBean.setUserTaskId(bean_obj.optInt("userTaskId"));


					beans.add(taskAwardBean);
				}
			}
		}

		return beans;
	}

	public int getRequirdId() {
		return requirdId;
	}

	public void setRequirdId(int requirdId) {
		this.requirdId = requirdId;
	}

	public String getAppJumpUrl() {
		return appJumpUrl;
	}

	public void setAppJumpUrl(String appJumpUrl) {
		this.appJumpUrl = appJumpUrl;
	}

	public String getRewardDesc() {
		return rewardDesc;
	}

	public void setRewardDesc(String rewardDesc) {
		this.rewardDesc = rewardDesc;
	}

	public int getRewardStatus() {
		return rewardStatus;
	}

	public void setRewardStatus(int rewardStatus) {
		this.rewardStatus = rewardStatus;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public String getTaskaward_tile() {
		return taskaward_tile;
	}

	public void setTaskaward_tile(String taskaward_tile) {
		this.taskaward_tile = taskaward_tile;
	}

	public String getTaskDesc() {
		return taskDesc;
	}

	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public int getUserTaskId() {
		return userTaskId;
	}

	public void setUserTaskId(int userTaskId) {
		this.userTaskId = userTaskId;
	}
}
