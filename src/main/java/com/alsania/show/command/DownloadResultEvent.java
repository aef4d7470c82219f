package com.alsania.show.command;

/**
 * End of a game package download. params: [0] game code (String), [1] game name, [2] success
 * (Boolean), [3] the value given to the download (Integer).
 */
public class DownloadResultEvent {
    public int what;
    public Object[] params;

    public DownloadResultEvent(int what, Object... params) {
        this.what = what;
        this.params = params;
    }
}
