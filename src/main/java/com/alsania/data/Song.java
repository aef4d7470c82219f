/*
 * Immutable song entry, built either directly or through fromJson; its three fields never change
 * after construction.
 */
package com.alsania.data;

import org.json.JSONObject;

/**
 * A song the anchor offers for paid requests.
 */
public class Song {

    private final int songId;
    private final String songName;
    private final String author;

    public Song(int songId, String songName, String author) {
        this.songId = songId;
        this.songName = songName;
        this.author = author;
    }

    /**
     * Reads songId, songName and author. A missing key gives 0 for the id and empty text for the
     * names.
     */
    public static Song fromJson(JSONObject obj) {
        return new Song(obj.optInt("songId"), obj.optString("songName"), obj.optString("author"));
    }

    public int getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public String getAuthor() {
        return author;
    }
}
