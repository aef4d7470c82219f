package com.alsania.data;

import android.graphics.RectF;

import org.json.JSONObject;

/**
 * A linked-mic seat of the room picture: the room on it, its anchor, and where it sits (rect in
 * parts of the screen, 0 to 1). An avatar-style seat is drawn as an avatar at a corner position.
 */
public class MicSeat {

    private int roomId;
    private String nickname;
    private String avatar;
    private RectF rect;
    private int position;
    private boolean avatarStyle;
    private boolean switchable;

    /** Returns null for a null entry. */
    public static MicSeat parse(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        MicSeat seat = new MicSeat();
        seat.roomId = obj.optInt("roomId");
        seat.nickname = obj.optString("nickname");
        seat.avatar = obj.optString("avatar");
        JSONObject r = obj.optJSONObject("rect");
        if (r != null) {
            seat.rect = new RectF((float) r.optDouble("left", 0), (float) r.optDouble("top", 0),
                    (float) r.optDouble("right", 0), (float) r.optDouble("bottom", 0));
        }
        return seat;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public RectF getRect() {
        return rect;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isAvatarStyle() {
        return avatarStyle;
    }

    public void setAvatarStyle(boolean avatarStyle) {
        this.avatarStyle = avatarStyle;
    }

    public boolean isSwitchable() {
        return switchable;
    }

    public void setSwitchable(boolean switchable) {
        this.switchable = switchable;
    }
}
