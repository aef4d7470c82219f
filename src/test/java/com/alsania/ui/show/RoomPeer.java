package com.alsania.ui.show;

import com.alsania.show.im.ImMessage;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.xmpp.XmppServer;

/** Another user in the room on a phone of their own: enters it on the room server, hears it, talks in it. */
public class RoomPeer {
    /** The room's messages this phone got, oldest first. */
    public final List<JSONObject> heard = Collections.synchronizedList(new ArrayList<>());
    private final XMPPConnection connection;
    private final int uid;
    private final int room;

    public RoomPeer(int uid, int room) throws Exception {
        this.uid = uid;
        this.room = room;
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", XmppServer.get().port(), XmppServer.DOMAIN);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        connection = new XMPPConnection(config);
        connection.connect();
        connection.login("im" + uid, BackendServer.get().store.newSession(uid), "room_" + room + "_2");
        connection.addPacketListener(p -> {
            try {
                heard.add(new JSONObject(((Message) p).getBody()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, new PacketTypeFilter(Message.class));
        send(new JSONObject().put("type", 104).put("uid", uid).put("roomid", room)
                .put("nickname", BackendServer.get().store.user(uid).getString("nickname")));
    }

    /** A chat line in the room (the room server relays it to everyone in the room, this phone too). */
    public void say(String text) throws Exception {
        send(new JSONObject().put("type", 107).put("subtype", 1).put("uid", uid).put("from_uid", uid).put("roomid", room)
                .put("nickname", BackendServer.get().store.user(uid).getString("nickname")).put("text", text));
    }

    /** Whether this phone heard a room message of this type naming uid. */
    public boolean heard(int type, int about) {
        synchronized (heard) {
            return heard.stream().anyMatch(m -> m.optInt("type") == type && m.optInt("uid") == about);
        }
    }

    /** Sends a room IQ and waits for the room server's answer. */
    private void send(JSONObject json) throws Exception {
        ImMessage message = new ImMessage(json.toString());
        message.setTo(XmppServer.DOMAIN);
        PacketCollector replies = connection.createPacketCollector(new PacketIDFilter(message.getPacketID()));
        connection.sendPacket(message);
        replies.nextResult(5000);
        replies.cancel();
    }

    /** Whether this phone heard a chat line with this text. */
    public boolean heardLine(String text) {
        synchronized (heard) {
            return heard.stream().anyMatch(m -> m.optInt("type") == 107 && text.equals(m.optString("text")));
        }
    }

    public void close() {
        connection.disconnect();
    }
}
