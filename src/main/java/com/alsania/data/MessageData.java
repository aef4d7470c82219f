package com.alsania.data;

/**
 * A bubble message floating over the room: a gift or reward (type, kind, sender, target, count)
 * or a flip-in message from the game layer (flip fields). Plain public fields, copied whole by
 * the copy constructor.
 */
public class MessageData {

    public int type;
    public int kind;
    public int senderId;
    public int targetId;
    public int count;
    public String avatarUrl;
    public String nickname;
    public String tag;
    public String content;
    public String contentUrl;

    public int uid;
    public String avatar;
    public String toNickname;
    public int giftId;
    public int num;
    public int subcategory;
    public String text;
    public String imageUrl;
    public int flipType;
    public int flipInType;
    public String flipinText;
    public String flipinUrl;

    public MessageData() {
    }

    public MessageData(MessageData other) {
        type = other.type;
        kind = other.kind;
        senderId = other.senderId;
        targetId = other.targetId;
        count = other.count;
        avatarUrl = other.avatarUrl;
        nickname = other.nickname;
        tag = other.tag;
        content = other.content;
        contentUrl = other.contentUrl;
        uid = other.uid;
        avatar = other.avatar;
        toNickname = other.toNickname;
        giftId = other.giftId;
        num = other.num;
        subcategory = other.subcategory;
        text = other.text;
        imageUrl = other.imageUrl;
        flipType = other.flipType;
        flipInType = other.flipInType;
        flipinText = other.flipinText;
        flipinUrl = other.flipinUrl;
    }
}
