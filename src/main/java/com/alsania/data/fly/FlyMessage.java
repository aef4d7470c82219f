package com.alsania.data.fly;

/**
 * One line of the flying-screen banner: its styled text, optional background image file, and a
 * priority level (1 highest) used when all lanes are busy.
 */
public class FlyMessage {

    public CharSequence text;
    public String backgroundPath;
    public int level;
    /** Creation time in ms; stale low-priority messages are dropped from the queue. */
    public long createdAt;
}
