/*
 * Groups watch-history rooms under one date string. The caller sets both date and rooms, while
 * parseRooms only turns a JSON array into rooms and leaves any group untouched.
 */
package com.alsania.data;

import com.alsania.show.bean.RecommendAnchorInfo;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The rooms watched on one day of the watch history.
 */
public class HistoryGroup {

    private String date;
    private ArrayList<RecommendAnchorInfo> rooms;

    /**
     * Static and apart from setRooms: the caller parses first, then stores the list with setRooms.
     */
    public static ArrayList<RecommendAnchorInfo> parseRooms(JSONArray roomsJson) {
        return RecommendAnchorInfo.jsonToBean(roomsJson);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<RecommendAnchorInfo> getRooms() {
        return rooms;
    }

    public void setRooms(ArrayList<RecommendAnchorInfo> rooms) {
        this.rooms = rooms;
    }
}
