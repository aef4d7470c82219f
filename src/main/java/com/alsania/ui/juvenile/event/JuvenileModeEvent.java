package com.alsania.ui.juvenile.event;

/**
 * Posted when teen mode changes what open screens may do; FINISH_ACTIVITY closes them.
 */
public class JuvenileModeEvent {

    public enum Action {
        FINISH_ACTIVITY
    }

    private final Action action;

    public JuvenileModeEvent(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }
}
