/*
 * Holds a snapshot of five room status values (kick, silent, live status, room status and a
 * message), all set together by the constructor and changeable one at a time through setters.
 */
package com.alsania.show.bean;

public class SyncStatus {

	private int kick;
	private int silent;
	private int live_status;
	private int room_status;
	private String msg;

	/**
	 * There is no no-argument constructor, so every instance needs all five values at creation.
	 */
	public SyncStatus(int kick, int silent, int live_status, int room_status,
			String msg) {
		super();
		this.kick = kick;
		this.silent = silent;
		this.live_status = live_status;
		this.room_status = room_status;
		this.msg = msg;
	}

	public int getKick() {
		return kick;
	}

	public void setKick(int kick) {
		this.kick = kick;
	}

	public int getSilent() {
		return silent;
	}

	public void setSilent(int silent) {
		this.silent = silent;
	}

	public int getLive_status() {
		return live_status;
	}

	public void setLive_status(int live_status) {
		this.live_status = live_status;
	}

	public int getRoom_status() {
		return room_status;
	}

	public void setRoom_status(int room_status) {
		this.room_status = room_status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
