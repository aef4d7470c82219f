package com.alsania.show.command;

/**
 * A request from the game layer to play an SVGA animation; params[0] is its JSON description.
 */
public class SvgaAnimationEvent {
    public int type;
    public Object[] params;

    public SvgaAnimationEvent(int type, Object... params) {
        this.type = type;
        this.params = params;
    }
}
