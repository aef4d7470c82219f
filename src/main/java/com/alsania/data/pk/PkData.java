package com.alsania.data.pk;

import org.json.JSONObject;

/**
 * State of a show-panel PK from its message payload ("basedata"): which PK, its type and stage,
 * and the seconds left in the stage.
 */
public class PkData {

    private int pkId;
    private int pkType;
    private int stage;
    private int seconds;
    private int extraSeconds;
    private int winnerRoomId;

    /** Returns null when the payload has no "basedata". */
    public static PkData parse(JSONObject obj) {
        JSONObject base = obj.optJSONObject("basedata");
        if (base == null) {
            return null;
        }
        PkData data = new PkData();
        data.pkId = base.optInt("pkId");
        data.pkType = base.optInt("pkType");
        data.stage = base.optInt("stage");
        data.seconds = base.optInt("seconds");
        data.extraSeconds = base.optInt("extraSeconds");
        data.winnerRoomId = base.optInt("winnerRoomId");
        return data;
    }

    public int getPkId() {
        return pkId;
    }

    public int getPkType() {
        return pkType;
    }

    public int getStage() {
        return stage;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getExtraSeconds() {
        return extraSeconds;
    }

    /** 0 while undecided or on a draw. */
    public int getWinnerRoomId() {
        return winnerRoomId;
    }
}
