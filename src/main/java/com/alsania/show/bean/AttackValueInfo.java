package com.alsania.show.bean;

import org.json.JSONObject;

/**
 * Odds of a silence or kick attempt in a room: both sides' attack values, whether the operator
 * wins, how many attempts are left today, and the operator's medal.
 */
public class AttackValueInfo {

    public int operatorAttack;
    public int targetAttack;
    public boolean can;
    public int remainTotal;
    public String medalurl;

    public static AttackValueInfo fromJson(JSONObject obj) {
        AttackValueInfo info = new AttackValueInfo();
        info.operatorAttack = obj.optInt("operatorAttack");
        info.targetAttack = obj.optInt("targetAttack");
        info.can = obj.optBoolean("can");
        info.remainTotal = obj.optInt("remainTotal");
        info.medalurl = obj.optString("medalurl");
        return info;
    }
}
