// Room part of the chat server stand-in: which connections are in which room, the room's IQs
// (a JSON message in the query of namespace urn:alsania:room) and the room's chat messages.
package stubs.xmpp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomHub {
    public static final String NAMESPACE = "urn:alsania:room";
    public static final String ROOM_PREFIX = "room";

    private final XmppServer server;
    private final Map<Integer, List<XmppServer.Client>> members = new HashMap<>();

    RoomHub(XmppServer server) {
        this.server = server;
    }

    /** A room IQ from client: joins it to the message's room, relays the message, answers status 0. */
    synchronized String handle(XmppServer.Client client, String json) {
        JSONObject msg = JSON.parseObject(json);
        int room = msg.getIntValue("roomid");
        if (room != 0) {
            List<XmppServer.Client> list = members.computeIfAbsent(room, k -> new ArrayList<>());
            if (!list.contains(client)) {
                list.add(client);
            }
            relay(room, client, json);
        }
        return "{\"status\":{\"statuscode\":0}}";
    }

    /** A chat message sent to room<id>@pandaof: passed on to everyone in that room. */
    synchronized void message(XmppServer.Client client, String roomName, String body) {
        int room = Integer.parseInt(roomName.substring(ROOM_PREFIX.length()));
        List<XmppServer.Client> list = members.computeIfAbsent(room, k -> new ArrayList<>());
        if (!list.contains(client)) {
            list.add(client);
        }
        relay(room, client, body);
    }

    private void relay(int room, XmppServer.Client from, String body) {
        String stanza = "<message type='groupchat' from='" + ROOM_PREFIX + room + "@" + XmppServer.DOMAIN + "/" + from.user
                + "'><body>" + XmppServer.esc(body) + "</body></message>";
        for (XmppServer.Client c : new ArrayList<>(members.get(room))) {
            c.send(stanza);
        }
    }

    synchronized void leaveAll(XmppServer.Client client) {
        for (List<XmppServer.Client> list : members.values()) {
            list.remove(client);
        }
    }

    /** The users now in room (bare names). */
    public synchronized List<String> usersIn(int room) {
        List<String> out = new ArrayList<>();
        for (XmppServer.Client c : members.getOrDefault(room, new ArrayList<>())) {
            out.add(c.user);
        }
        return out;
    }
}
