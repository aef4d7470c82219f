/*
 * Describes a song and derives its local audio and lyric file paths under the app's mp3 directory.
 * isDownloaded only checks that the audio file exists.
 */
package com.alsania.ui.audio;

import com.alsania.utils.AppConstants2;

import java.io.File;

public class SongFile {
    public int id;
    public String artist;
    public String album;
    public int type;
    public String coverUrl;
    public String lrcUrl;
    public String fileName;

    /**
     * Fields are joined by "#####". For example, artist A, album B, fileName C and id 7 give
     * mp3/A#####B#####C#####7.mp3 under rootDir.
     */
    public String getFilePath() {
        return AppConstants2.rootDir + "mp3" + File.separator +
                artist + "#####" + album + "#####" + fileName + "#####" + id + ".mp3";
    }

    public String getLyricPath() {
        return AppConstants2.rootDir + "mp3" + File.separator +
                fileName + ".lrc";
    }

    public boolean isDownloaded() {
        return (new File(getFilePath()).exists());
    }
}
