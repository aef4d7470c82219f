// Room part of the chat server stand-in: which connections are in which room, the room's IQs
// (a JSON message in the query of namespace urn:alsania:room) and the room's messages.
// IQ types: 104 enter (joins the room, announces the user, sends the audience), 109 keep-alive,
// 107 chat (refused for a user muted in the room), 115 and 215 (answered only), 221 the anchor's live
// status (its viewers are told, LiveApi); any other type is
// passed on to the room. Every relayed message reaches everyone in the room, the sender included.
// Messages the room shows as text carry the key of their template ("templates").
package stubs.xmpp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;
import stubs.backend.LiveApi;
import stubs.backend.RoomApi;
import stubs.backend.Store;

public class RoomHub {
    public static final String NAMESPACE = "urn:alsania:room";
    public static final String ROOM_PREFIX = "room";
    private static final String OK = "{\"status\":{\"statuscode\":0}}";

    private final XmppServer server;
    private final Map<Integer, List<XmppServer.Client>> members = new HashMap<>();
    private int nextMsgId = 1;

    RoomHub(XmppServer server) {
        this.server = server;
    }

    /** A room IQ from client: handled by its type; the answer is the reply JSON. */
    synchronized String handle(XmppServer.Client client, String json) {
        JSONObject msg = JSON.parseObject(json);
        int room = msg.getIntValue("roomid");
        int type = msg.getIntValue("type");
        if (room == 0) {
            return OK;
        }
        switch (type) {
            case 104: {
                join(room, client);
                msg.put("templates", new JSONArray(List.of("enterRoom")));
                relay(room, client.user, msg.toJSONString());
                relay(room, client.user, audience(room).toJSONString());
                return OK;
            }
            case 109:
                // a keep-alive also brings back a connection the room lost
                join(room, client);
                return OK;
            case 107: {
                if (!members.getOrDefault(room, new ArrayList<>()).contains(client)) {
                    return reply(-1, "您不在该房间");
                }
                if (muted(room, uidOf(client.user))) {
                    return reply(-203, "您已被禁言");
                }
                if (silentAll(room, uidOf(client.user))) {
                    return reply(-203, "房间已开启全场禁言");
                }
                msg.put("templates", new JSONArray(List.of("roomChat")));
                msg.put("msgid", nextMsgId++);
                relay(room, client.user, msg.toJSONString());
                JSONObject out = JSON.parseObject(OK);
                out.put("msgid", msg.getIntValue("msgid"));
                return out.toJSONString();
            }
            case 115:
            case 215:
                return OK;
            case 221: {
                // the anchor's live status (LiveApi): the room's viewers are told how the show stands
                JSONObject status = LiveApi.liveStatus(room, uidOf(client.user), msg);
                if (status != null) {
                    status.put("roomid", room);
                    relay(room, "admin", status.toJSONString(), client);
                }
                return OK;
            }
            default:
                relay(room, client.user, json);
                return OK;
        }
    }

    /** A chat message sent to room<id>@pandaof: passed on to everyone in that room. */
    synchronized void message(XmppServer.Client client, String roomName, String body) {
        int room = Integer.parseInt(roomName.substring(ROOM_PREFIX.length()));
        join(room, client);
        relay(room, client.user, body);
    }

    /** A message of the room's own (a gift, a red packet, a mute...) to everyone in the room. */
    public synchronized void broadcast(int room, JSONObject msg) {
        msg.put("roomid", room);
        relay(room, "admin", msg.toJSONString());
    }

    /** The room's audience or its top givers changed: everyone in it gets them again (202). */
    public synchronized void audienceChanged(int room) {
        relay(room, "admin", audience(room).toJSONString());
    }

    private void join(int room, XmppServer.Client client) {
        List<XmppServer.Client> list = members.computeIfAbsent(room, k -> new ArrayList<>());
        if (!list.contains(client)) {
            list.add(client);
        }
    }

    private void relay(int room, String from, String body) {
        relay(room, from, body, null);
    }

    /** To everyone in the room but except (when not null). */
    private void relay(int room, String from, String body, XmppServer.Client except) {
        String stanza = "<message type='groupchat' from='" + ROOM_PREFIX + room + "@" + XmppServer.DOMAIN + "/" + from
                + "'><body>" + XmppServer.esc(body) + "</body></message>";
        for (XmppServer.Client c : new ArrayList<>(members.getOrDefault(room, new ArrayList<>()))) {
            if (c != except) {
                c.send(stanza);
            }
        }
    }

    synchronized void leaveAll(XmppServer.Client client) {
        for (Map.Entry<Integer, List<XmppServer.Client>> e : members.entrySet()) {
            if (e.getValue().remove(client) && !e.getValue().isEmpty()) {
                relay(e.getKey(), "admin", audience(e.getKey()).toJSONString());
            }
        }
    }

    /** The user ids now in room, each once, in the order they came. */
    public synchronized List<Integer> usersIn(int room) {
        List<Integer> out = new ArrayList<>();
        for (XmppServer.Client c : members.getOrDefault(room, new ArrayList<>())) {
            int uid = uidOf(c.user);
            if (!out.contains(uid)) {
                out.add(uid);
            }
        }
        return out;
    }

    /** Message 202: the audience (full list) and the room's top givers. */
    private JSONObject audience(int room) {
        Store store = BackendServer.get().store;
        JSONArray users = new JSONArray();
        for (int uid : usersIn(room)) {
            JSONObject row = store.user(uid);
            JSONObject u = new JSONObject();
            u.put("uid", uid);
            u.put("nickname", row == null ? "im" + uid : row.getString("nickname"));
            u.put("avatar", row == null ? "" : row.getString("avatar"));
            users.add(u);
        }
        JSONObject msg = new JSONObject();
        msg.put("type", 202);
        msg.put("subtype", 1);
        msg.put("roomid", room);
        msg.put("users", users);
        msg.put("totalCount", users.size());
        msg.put("giftRank", topGivers(store, room));
        return msg;
    }

    /** The room's givers by the gold their gifts cost, most first, at most three. */
    public static JSONArray topGivers(Store store, int room) {
        Map<Integer, Integer> totals = new LinkedHashMap<>();
        synchronized (store) {
            for (Object o : store.findAll("giftLog", "room", room)) {
                JSONObject g = (JSONObject) o;
                totals.merge(g.getIntValue("from"), g.getIntValue("price") * g.getIntValue("count"), Integer::sum);
            }
        }
        List<Map.Entry<Integer, Integer>> sorted = new ArrayList<>(totals.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray out = new JSONArray();
        for (Map.Entry<Integer, Integer> e : sorted.subList(0, Math.min(3, sorted.size()))) {
            JSONObject row = store.user(e.getKey());
            JSONObject rank = new JSONObject();
            rank.put("uid", e.getKey());
            rank.put("nickname", row == null ? "" : row.getString("nickname"));
            rank.put("giftNum", e.getValue());
            out.add(rank);
        }
        return out;
    }

    private static boolean muted(int room, int uid) {
        Store store = BackendServer.get().store;
        synchronized (store) {
            return RoomApi.muted(store, room, uid);
        }
    }

    /** Whether the room is muted as a whole and uid is neither its anchor nor a manager. */
    private static boolean silentAll(int room, int uid) {
        Store store = BackendServer.get().store;
        synchronized (store) {
            JSONObject row = store.find("rooms", "roomid", room);
            return row != null && row.getIntValue("silentAll") == 1 && RoomApi.role(store, row, uid) == 0;
        }
    }

    private static int uidOf(String user) {
        try {
            return Integer.parseInt(user.substring(2));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String reply(int code, String message) {
        JSONObject status = new JSONObject();
        status.put("statuscode", code);
        status.put("message", message);
        JSONObject out = new JSONObject();
        out.put("status", status);
        return out.toJSONString();
    }
}
