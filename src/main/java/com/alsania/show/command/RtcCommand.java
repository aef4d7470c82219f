/*
 * Carries an RTC action with either a Flag or a list of arguments; each constructor fills at most
 * one of the two, so the unused one stays null.
 */
package com.alsania.show.command;

public class RtcCommand {
    private RtcAction command;
    private Flag flag;
    private Object[] params;

    public RtcCommand(RtcAction comand) {
        command = comand;
    }

    /**
     * Passing a Flag as the only extra argument selects this constructor rather than the varargs
     * one, so the Flag goes into flag and params stays null.
     */
    public RtcCommand(RtcAction comand, Flag flag) {
        command = comand;
        this.flag = flag;
    }

    public RtcCommand(RtcAction command, Object... args) {
        this.command = command;
        this.params = args;
    }

    public RtcAction getCommand() {
        return command;
    }

    public Flag getFlag() {
        return flag;
    }

    public Object[] getParams(){
        return params;
    }

    public static class Flag {
        private boolean enabled;

        public Flag(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }

    public enum RtcAction {
        SET_PARAMS, START_STREAM, STOP_STREAM,START_GAME_RTC,START_RTC,STOP_RTC,SET_MUTE_AUDIO,
        SET_CAMERA_MIRROR,TOGGLE_TORCH,SWITCH_CAMERA,SHOW_MAGIC_PROP,HIDE_MAGIC_PROP,USE_FACE_UNITY_PROP,
        ERASE_FACE_UNITY_PROP,USE_FACE_UNITY_PROP_BY_ANCHOR,IS_PK_FAILED_STATE,CHANGE_TI_LIANG,CHANGE_TI_LIANG_MODE
    }
}
