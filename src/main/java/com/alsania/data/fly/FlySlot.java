package com.alsania.data.fly;

/**
 * A lane of the flying screen. state -1 free, 0 its last message has finished, 1 in use (or
 * closed). useCount counts the messages still moving in the lane.
 */
public class FlySlot {

    public int state = -1;
    public int useCount;
}
