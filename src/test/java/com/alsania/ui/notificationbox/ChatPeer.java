package com.alsania.ui.notificationbox;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.xmpp.XmppServer;

/** Another seeded user on the chat server, on a phone of their own: what they get, what they say. */
public class ChatPeer {
    /** The bodies of the chat messages received, oldest first. */
    public final List<JSONObject> inbox = Collections.synchronizedList(new ArrayList<>());
    private final XMPPConnection connection;

    public ChatPeer(int uid) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", XmppServer.get().port());
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        connection = new XMPPConnection(config);
        connection.connect();
        connection.login("im" + uid, BackendServer.get().store.newSession(uid), "phone");
        connection.addPacketListener(p -> {
            try {
                inbox.add(new JSONObject(((Message) p).getBody()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, new MessageTypeFilter(Message.Type.chat));
    }

    /** Sends a text to user to, as the app does. */
    public void say(int to, String text, String nickname) throws Exception {
        Message m = new Message("im" + to + "@" + XmppServer.DOMAIN, Message.Type.chat);
        m.setBody(new JSONObject().put("type", 1).put("content", text).put("nickname", nickname)
                .put("time", System.currentTimeMillis() / 1000).toString());
        connection.sendPacket(m);
    }

    /** The first received message of this type, or null. */
    public JSONObject got(int type) {
        synchronized (inbox) {
            return inbox.stream().filter(m -> m.optInt("type") == type).findFirst().orElse(null);
        }
    }

    public void close() {
        connection.disconnect();
    }
}
