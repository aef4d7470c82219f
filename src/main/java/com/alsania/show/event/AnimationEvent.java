package com.alsania.show.event;

/**
 * A room animation changed state; type 1: stopped, params[0] the animation id (Integer).
 */
public class AnimationEvent {
    public int type;
    public Object[] params;

    public AnimationEvent(int type, Object... params) {
        this.type = type;
        this.params = params;
    }
}
