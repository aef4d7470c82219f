package com.alsania.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One requested song: its name, the requester's nickname, a status code and a time string, read
 * from the "pointSongs" array of a JSON object.
 */
public class PointSong {

	private String songName;
	private String nickname;

	private int status;
	private String dataline;

	public String getDataline() {
		return dataline;
	}

	public String getNickname() {
		return nickname;
	}

	public int getStatus() {
		return status;
	}

	public String getSongName() {
		return songName;
	}

	/**
	 * Returns an empty list, never null, when the array is absent or empty. json must be non-null
	 * and each element a JSON object. Fields are assigned directly because the class has no
	 * setters.
	 */
	public static ArrayList<PointSong> parseList(JSONObject json) {
		ArrayList<PointSong> pointSongList = new ArrayList<PointSong>();
		JSONArray jsonArr = json.optJSONArray("pointSongs");
		if (jsonArr != null && jsonArr.length() > 0) {
			for (int i = 0; i < jsonArr.length(); i++) {
				PointSong pointSong = new PointSong();
				JSONObject jsonObj = jsonArr.optJSONObject(i);
				pointSong.songName = jsonObj.optString("songName");
				pointSong.nickname = jsonObj.optString("nickname");
				pointSong.dataline = jsonObj.optString("dataline");
				pointSong.status = jsonObj.optInt("status");
				pointSongList.add(pointSong);
			}
		}
		return pointSongList;
	}
}
