package com.alsania.show.data;

import com.alsania.ui.show.AudioShowActivity;

import org.jivesoftware.smack.packet.Message;

/**
 * A room chat message sent over the room's XMPP connection: a group-chat message to the room
 * "room{roomId}@pandaof" whose body is the JSON text of the message.
 */
public class ChatMessagePacket extends Message {

    public ChatMessagePacket(AudioShowActivity activity, String body) {
        super("room" + activity.getRoomId() + "@pandaof", Message.Type.groupchat);
        setBody(body);
    }
}
