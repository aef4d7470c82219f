// Backend stand-in, live room area: a room's start data (initialRooms) and entering it (20001),
// its posters, audience (200036), room actions (20004), danmu (flyscreen), gifts and the bag
// (20006, v2/yrooms/bag), props (20007, 10085 with a roomid), red packets (20101, 20102, 200027,
// 200028), notice and greeting (20120, 20121), song requests (30000 to 30002), the audience list
// (20108), an anchor's rooms (200050) and the user card (v2/yrooms/{room}/user/{uid}).
// Rooms are HomeApi's rows of table rooms; their rules are rows of roomRules {roomid, vip, note},
// managers roomManagers {roomid, uid}, mutes roomMutes {roomid, uid}, kicks roomKicks {roomid, uid,
// until}. Each effect the room shows goes out through the room server stand-in (RoomHub).
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubs.xmpp.XmppServer;

public class RoomApi {
    /** Free danmus a user has in a room; each one after them costs DANMU_PRICE gold. */
    static final int FREE_DANMU = 1, DANMU_PRICE = 100;

    public static void register(BackendServer server) {
        Store store = server.store;
        // The room's message templates join the resource table of templates.
        synchronized (store) {
            JSONObject templates = store.find("resourceLists", "name", "messageTemplates");
            if (templates != null) {
                templates.getJSONArray("rows").addAll(store.table("roomMessageTemplates"));
            }
        }

        // The room's stream and the room server it talks to.
        server.route("v2/yrooms/(\\d+)/initialRooms", call -> {
            JSONObject room = store.find("rooms", "roomid", call.pathInt(1));
            if (room == null) {
                return BackendServer.reply(-1, "房间不存在", null);
            }
            JSONObject anchor = store.user(room.getIntValue("uid"));
            boolean live = room.getIntValue("live_status") == 1;
            JSONObject data = new JSONObject();
            data.put("roomid", room.getIntValue("roomid"));
            data.put("live_status", live ? 1 : 2);
            data.put("media_url_app", live ? streamUrl(room) : "");
            data.put("dataJson", "");
            data.put("param_quality", "");
            data.put("l_avatar", anchor == null ? "" : anchor.getString("avatar"));
            data.put("shall_serv_ip", "127.0.0.1");
            data.put("shall_serv_port", XmppServer.get().port());
            data.put("shall_serv_domain", XmppServer.DOMAIN);
            // the boxes of the room's more panel and chest (RoomExtrasApi)
            RoomExtrasApi.putBoxCodes(store, data);
            return BackendServer.ok(data);
        });
        // The pushing side reports its stream on or off.
        server.route("v2/rooms/(\\d+)/pushStatus", call -> {
            int me = call.requireUid();
            JSONObject room = store.find("rooms", "roomid", call.pathInt(1));
            if (room == null || room.getIntValue("uid") != me) {
                return BackendServer.reply(-1, "无权操作", null);
            }
            room.put("live_status", "true".equals(call.get("pushStatus")) ? 1 : 0);
            return BackendServer.ok(null);
        });

        // Entering a room: its rule may refuse (-4004, a VIP room); a kicked user gets kick 1.
        server.task(20001, call -> {
            int me = call.requireUid();
            int id = call.getInt("roomid", 0);
            synchronized (store) {
                JSONObject room = store.find("rooms", "roomid", id);
                if (room == null) {
                    return BackendServer.reply(-1, "房间不存在", null);
                }
                JSONObject user = store.user(me);
                JSONObject rule = store.find("roomRules", "roomid", id);
                if (rule != null && rule.getIntValue("vip") == 1 && user.getIntValue("vip") != 1
                        && room.getIntValue("uid") != me) {
                    return BackendServer.reply(-4004, rule.getString("note"), null);
                }
                // the anchor's own entry with startshow 1 starts the show (LiveApi)
                if (call.getInt("startshow", 0) == 1) {
                    LiveApi.startShow(store, room, me, call.get("greetings"));
                }
                HomeApi.recordView(store, me, id);
                JSONObject info = new JSONObject();
                info.put("category", 2);
                JSONObject kick = kickOf(store, id, me);
                info.put("kick", kick == null ? 0 : 1);
                info.put("msg", kick == null ? "" : "您已被踢出房间，请稍后再来");
                info.put("uid", me);
                info.put("nickname", user.getString("nickname"));
                info.put("avatar", user.getString("avatar"));
                info.put("level", user.getIntValue("level"));
                info.put("member_num", String.valueOf(room.getIntValue("member_num")));
                info.put("notice", room.getString("notice"));
                info.put("role", role(store, room, me));
                info.put("silent", muted(store, id, me) ? 1 : 0);
                info.put("money", user.getIntValue("gold"));
                info.put("shall_serv_ip", "127.0.0.1");
                info.put("shall_serv_port", XmppServer.get().port());
                info.put("shall_serv_domain", XmppServer.DOMAIN);
                info.put("relation", HomeApi.relation(store, me, room.getIntValue("uid")));
                info.put("isanonymous", store.find("roomAnonymous", "uid", me) != null ? 1 : 0);
                info.put("anonyname", "神秘人");
                JSONArray anchors = new JSONArray();
                anchors.add(anchorJson(server, room));
                info.put("anchor", anchors);
                info.put("roomlist", roomList(server, room));
                JSONObject data = new JSONObject();
                data.put("roominfo", info);
                data.put("wand", 0);
                data.put("vip", user.getIntValue("vip"));
                data.put("grade", user.getIntValue("level"));
                data.put("shall_chests", new JSONArray());
                data.put("has_subscribed", subscribed(store, id, me) ? 1 : 0);
                if (user.getIntValue("visitor") == 1) {
                    JSONObject token = new JSONObject();
                    token.put("uid", me);
                    token.put("token", java.util.UUID.randomUUID().toString().replace("-", ""));
                    store.table("xmppTokens").add(token);
                    data.put("visitor_uid", me);
                    data.put("resource_id", "v" + me);
                    data.put("visitor_pass", token.getString("token"));
                }
                return BackendServer.ok(data);
            }
        });

        // The room's activity posters; those with a banner show over the room.
        server.route("v2/yrooms/posters", call -> {
            JSONArray posters = new JSONArray();
            synchronized (store) {
                for (JSONObject p : HomeApi.rows(store.table("roomPosters"))) {
                    JSONObject out = new JSONObject();
                    out.put("id", p.getIntValue("id"));
                    out.put("title", p.getString("title"));
                    out.put("image", server.baseUrl() + "/files/home/poster-" + (200 + p.getIntValue("id")) + ".png");
                    out.put("has_banner", p.getIntValue("hasBanner"));
                    out.put("app_url", server.baseUrl() + "/web/roomposter/" + p.getIntValue("id"));
                    posters.add(out);
                }
            }
            JSONObject data = new JSONObject();
            data.put("take_turn_time", 5);
            data.put("posters", posters);
            return BackendServer.ok(data);
        });

        // Who is in the room now (as the room server knows them).
        server.task(200036, call -> {
            int id = call.getInt("roomid", 0);
            JSONArray members = new JSONArray();
            List<Integer> uids = XmppServer.get().rooms.usersIn(id);
            synchronized (store) {
                for (int uid : uids) {
                    members.add(memberJson(store, uid));
                }
            }
            JSONObject data = new JSONObject();
            data.put("memberList", members);
            data.put("count", members.size());
            return BackendServer.ok(data);
        });

        // Chat through the server (actions 53 and 12): shown in the room as a chat line.
        BackendServer.Handler serverChat = call -> {
            int me = call.requireUid();
            int id = call.getInt("roomid", 0);
            String note = call.get("note");
            synchronized (store) {
                if (note == null || note.trim().isEmpty()) {
                    return actionReply(call, -1, "请输入内容", null);
                }
                if (muted(store, id, me)) {
                    return actionReply(call, -203, "您已被禁言", null);
                }
                JSONObject user = store.user(me);
                JSONObject msg = new JSONObject();
                msg.put("type", 107);
                msg.put("subtype", 1);
                msg.put("uid", me);
                msg.put("from_uid", me);
                msg.put("nickname", user.getString("nickname"));
                msg.put("text", note);
                msg.put("templates", new JSONArray(List.of("roomChat")));
                XmppServer.get().rooms.broadcast(id, msg);
                JSONObject data = new JSONObject();
                data.put("money", user.getIntValue("gold"));
                data.put("eventTypeId", 0);
                data.put("event_cost", 0);
                return actionReply(call, 0, "发送成功", data);
            }
        };
        server.taskAction(20004, 53, serverChat);
        server.taskAction(20004, 12, serverChat);

        // Danmu: GET tells the free ones left; POST sends one, free first, then for its price.
        server.route("v2/yrooms/(\\d+)/flyscreen", call -> {
            int me = call.requireUid();
            int id = call.pathInt(1);
            synchronized (store) {
                int used = store.findAll("flyScreens", "uid", me).size();
                int free = Math.max(0, FREE_DANMU - used);
                JSONObject user = store.user(me);
                JSONObject data = new JSONObject();
                if ("GET".equals(call.method)) {
                    data.put("count", free);
                    return BackendServer.ok(data);
                }
                String text = call.get("text");
                if (text == null || text.trim().isEmpty()) {
                    return BackendServer.reply(-1, "请输入弹幕内容", null);
                }
                if (muted(store, id, me)) {
                    return BackendServer.reply(-203, "您已被禁言", null);
                }
                if (free == 0) {
                    if (user.getIntValue("gold") < DANMU_PRICE) {
                        return BackendServer.reply(-300, "余额不足，请先充值", null);
                    }
                    user.put("gold", user.getIntValue("gold") - DANMU_PRICE);
                }
                JSONObject row = new JSONObject();
                row.put("uid", me);
                row.put("roomid", id);
                row.put("text", text);
                row.put("paid", free == 0 ? DANMU_PRICE : 0);
                store.table("flyScreens").add(row);
                JSONObject msg = new JSONObject();
                msg.put("type", 107);
                msg.put("isAppShow", 2);
                msg.put("uid", me);
                msg.put("nickname", user.getString("nickname"));
                msg.put("avatar", user.getString("avatar"));
                msg.put("text", text);
                msg.put("templates", new JSONArray(List.of("flyScreen")));
                XmppServer.get().rooms.broadcast(id, msg);
                data.put("money", user.getIntValue("gold"));
                data.put("count", Math.max(0, free - 1));
                return BackendServer.reply(0, "弹幕发送成功", data);
            }
        });
    }

    /** A room reply of task 20004: its data carries the action it answers. */
    static JSONObject actionReply(BackendServer.Call call, int code, String message, JSONObject data) {
        JSONObject out = data == null ? new JSONObject() : data;
        out.put("action", call.getInt("action", 0));
        return BackendServer.reply(code, message, out);
    }

    static String streamUrl(JSONObject room) {
        return "rtmp://127.0.0.1/live/room" + room.getIntValue("roomid");
    }

    /** 2 the room's anchor, 1 a manager of the room, 0 anyone else. */
    static int role(Store store, JSONObject room, int uid) {
        if (room.getIntValue("uid") == uid) {
            return 2;
        }
        return isManager(store, room.getIntValue("roomid"), uid) ? 1 : 0;
    }

    static boolean isManager(Store store, int roomid, int uid) {
        for (Object o : store.findAll("roomManagers", "roomid", roomid)) {
            if (((JSONObject) o).getIntValue("uid") == uid) {
                return true;
            }
        }
        return false;
    }

    static boolean muted(Store store, int roomid, int uid) {
        for (Object o : store.findAll("roomMutes", "roomid", roomid)) {
            if (((JSONObject) o).getIntValue("uid") == uid) {
                return true;
            }
        }
        return false;
    }

    private static boolean subscribed(Store store, int roomid, int uid) {
        for (Object o : store.findAll("roomSubscribes", "roomid", roomid)) {
            if (((JSONObject) o).getIntValue("uid") == uid) {
                return true;
            }
        }
        return false;
    }

    /** The user's kick from the room while it lasts, or null. */
    static JSONObject kickOf(Store store, int roomid, int uid) {
        for (Object o : store.findAll("roomKicks", "roomid", roomid)) {
            JSONObject k = (JSONObject) o;
            if (k.getIntValue("uid") == uid && k.getLongValue("until") > System.currentTimeMillis() / 1000) {
                return k;
            }
        }
        return null;
    }

    /** The anchor as the room reads it, with the gold the room's gifts brought them. */
    static JSONObject anchorJson(BackendServer server, JSONObject room) {
        Store store = server.store;
        JSONObject anchor = store.user(room.getIntValue("uid"));
        JSONObject out = new JSONObject();
        out.put("anchor_uid", room.getIntValue("uid"));
        out.put("showid", room.getIntValue("uid"));
        out.put("anchor_nickname", anchor == null ? "" : anchor.getString("nickname"));
        out.put("anchor_avatar", anchor == null ? "" : anchor.getString("avatar"));
        out.put("anchor_grade", anchor == null ? "" : String.valueOf(anchor.getIntValue("level")));
        out.put("greetings", room.getString("greeting"));
        out.put("welcome", room.getString("greeting"));
        out.put("media_url", room.getIntValue("live_status") == 1 ? streamUrl(room) : "");
        out.put("hostvalue", anchor == null ? 0 : anchor.getLongValue("hostvalue"));
        return out;
    }

    /** This room and the next live one (the room a swipe up leads to). */
    private static JSONArray roomList(BackendServer server, JSONObject room) {
        List<JSONObject> live = HomeApi.liveRooms(server.store, HomeApi.TAG_HOT);
        JSONObject next = null;
        int at = live.indexOf(room);
        for (int i = 1; i <= live.size() && next == null; i++) {
            JSONObject r = live.get(((at < 0 ? -1 : at) + i) % live.size());
            if (r != room) {
                next = r;
            }
        }
        JSONArray out = new JSONArray();
        out.add(roomItem(server, room));
        out.add(roomItem(server, next == null ? room : next));
        return out;
    }

    private static JSONObject roomItem(BackendServer server, JSONObject room) {
        JSONObject anchor = server.store.user(room.getIntValue("uid"));
        JSONObject out = new JSONObject();
        out.put("roomid", room.getIntValue("roomid"));
        out.put("nickname", anchor == null ? "" : anchor.getString("nickname"));
        out.put("big_avatar", server.baseUrl() + "/files/home/cover-" + room.getIntValue("roomid") + ".png");
        return out;
    }

    static JSONObject memberJson(Store store, int uid) {
        JSONObject user = store.user(uid);
        JSONObject out = new JSONObject();
        out.put("uid", uid);
        out.put("nickname", user == null ? "" : user.getString("nickname"));
        out.put("avatar", user == null ? "" : user.getString("avatar"));
        out.put("level", user == null ? 0 : user.getIntValue("level"));
        out.put("gender", user == null ? 0 : user.getIntValue("gender"));
        return out;
    }

    static List<JSONObject> rows(JSONArray array) {
        return new ArrayList<>(HomeApi.rows(array));
    }
}
