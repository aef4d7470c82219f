// Backend stand-in, live room area: a room's start data (initialRooms) and entering it (20001),
// its posters and their pages, audience (200036), room actions (20004: chat, managers, report, notice and
// greeting, subscribe, anonymity), mute all (silentall), mute and kick (20120, 20121), danmu
// (flyscreen), gifts and the bag (20006, v2/yrooms/bag), the props list (20007; buying is
// StoreApi's 10085), red packets (20101, 20102, 200027, 200028), song requests (30000 to 30002),
// the audience list (20108), an anchor's rooms and their replays (200050; a replay's 20001 plays
// its stream) and the room's part of the user card (cardFields, for ProfileApi's
// v2/yrooms/{room}/user/{uid}). Rooms are HomeApi's rows of table
// rooms; their rules are rows of roomRules {roomid, vip, note}, managers roomAdmins {roomid, uid,
// role 1}, mutes roomMutes {roomid, uid}, kicks roomKicks {roomid, uid, until}. Each effect the
// room shows goes out through the room server stand-in (RoomHub).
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
            // its combo gifts (subcategory 1) the gift list, its functions the more panel
            JSONObject gifts = store.find("resourceLists", "name", "gifts");
            if (gifts != null) {
                gifts.getJSONArray("rows").addAll(store.table("roomGifts"));
            }
            JSONObject boxes = store.find("resourceLists", "name", "treasureBoxes");
            if (boxes != null) {
                boxes.getJSONArray("rows").addAll(store.table("roomTreasureBoxes"));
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
            // the boxes of the room's more panel and chest (RoomExtrasApi); the anchor's own for the anchor only
            RoomExtrasApi.putBoxCodes(store, data, call.uid != null && call.uid == room.getIntValue("uid"));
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
                // a replay's entry plays the replay's stream
                JSONObject replay = store.find("replays", "id", call.getInt("replay_id", 0));
                if (replay != null) {
                    anchors.getJSONObject(0).put("media_url", "rtmp://127.0.0.1/vod/replay" + replay.getIntValue("id"));
                }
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

        // A room poster's page (its app_url).
        server.route("web/roomposter/(\\d+)", call -> {
            JSONObject p = store.find("roomPosters", "id", call.pathInt(1));
            if (p == null) {
                return null;
            }
            String html = "<html><head><meta charset=\"utf-8\"><title>" + p.getString("title") + "</title></head><body><h1>"
                    + p.getString("title") + "</h1></body></html>";
            return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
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

        registerGifts(server);
        registerRedPackets(server);
        registerManagement(server);
        registerSongs(server);
        registerPeople(server);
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
    public static int role(Store store, JSONObject room, int uid) {
        if (room.getIntValue("uid") == uid) {
            return 2;
        }
        return isManager(store, room.getIntValue("roomid"), uid) ? 1 : 0;
    }

    static boolean isManager(Store store, int roomid, int uid) {
        for (Object o : store.findAll("roomAdmins", "roomid", roomid)) {
            if (((JSONObject) o).getIntValue("uid") == uid) {
                return true;
            }
        }
        return false;
    }

    public static boolean muted(Store store, int roomid, int uid) {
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

    // ---- gifts, the bag and props ----

    private static void registerGifts(BackendServer server) {
        Store store = server.store;

        // The caller's bag and balance (the gift panel opens from this).
        server.route("v2/yrooms/bag", call -> {
            int me = call.requireUid();
            JSONObject data = new JSONObject();
            synchronized (store) {
                data.put("bag", bag(server, me));
                data.put("money", store.user(me).getIntValue("gold"));
            }
            return BackendServer.ok(data);
        });

        // A gift in a room: from the bag (category 999) or for its price in gold; the receiver's
        // totals grow by its value, the room sees it and its top givers.
        server.task(20006, call -> {
            int me = call.requireUid();
            int roomId = call.getInt("roomid", 0);
            int to = call.getInt("fuid", 0);
            int count = call.getInt("giftcount", 0);
            boolean fromBag = "999".equals(call.get("category"));
            synchronized (store) {
                JSONObject room = store.find("rooms", "roomid", roomId);
                JSONObject gift = RoomExtrasApi.gift(store, call.getInt("giftid", 0));
                JSONObject user = store.user(me);
                JSONObject receiver = store.user(to);
                if (room == null || gift == null || gift.getIntValue("status") != 1) {
                    return BackendServer.reply(-1, "礼物不存在", null);
                }
                if (receiver == null || to == me) {
                    return BackendServer.reply(-1, "不可以给自己赠送礼物哦", null);
                }
                if (count < 1) {
                    return BackendServer.reply(-1, "礼物数量不正确", null);
                }
                int value = gift.getIntValue("price") * count;
                if (fromBag) {
                    JSONObject held = bagRow(store, me, gift.getIntValue("giftid"));
                    if (held == null || held.getIntValue("count") < count) {
                        return BackendServer.reply(-1, "背包礼物数量不足", null);
                    }
                    held.put("count", held.getIntValue("count") - count);
                } else {
                    if (user.getIntValue("gold") < value) {
                        return BackendServer.reply(-300, "余额不足，请先充值", null);
                    }
                    user.put("gold", user.getIntValue("gold") - value);
                }
                RoomExtrasApi.giftSent(store, roomId, me, to, gift, count);
                XmppServer.get().rooms.audienceChanged(roomId);
                JSONObject data = new JSONObject();
                data.put("money", user.getIntValue("gold"));
                if (fromBag) {
                    // a send from the bag carries the bag as it is now
                    JSONObject tab = new JSONObject();
                    tab.put("name", "背包");
                    tab.put("gifts", bag(server, me));
                    data.put("gift_list", new JSONArray(List.of(tab)));
                }
                return BackendServer.reply(0, "赠送成功", data);
            }
        });

        // The props a room sells (bought through 10085, StoreApi): guards for the anchor and
        // vehicles for oneself, with what the caller holds of each.
        server.task(20007, call -> {
            int me = call.requireUid();
            int anchor = call.getInt("anchor_uid", 0);
            long now = System.currentTimeMillis() / 1000;
            JSONArray lists = new JSONArray();
            synchronized (store) {
                String[][] kinds = {{"守护", "storeWards", "guards", "1"}, {"座驾", "storeVehicles", "userVehicles", "0"}};
                for (String[] kind : kinds) {
                    JSONArray props = new JSONArray();
                    for (JSONObject item : rows(store.table(kind[1]))) {
                        JSONObject prop = new JSONObject();
                        prop.put("admin_pid", item.getIntValue("admin_pid"));
                        prop.put("renew_id", item.getIntValue("renew_pid"));
                        prop.put("name", item.getString("name"));
                        prop.put("descr", item.getString("descr"));
                        prop.put("pic_url", server.baseUrl() + "/files/home/cover-" + item.getIntValue("admin_pid") + ".png");
                        prop.put("duration", item.getIntValue("duration"));
                        prop.put("price", item.getIntValue("price"));
                        prop.put("renew_price", item.getIntValue("renew_price"));
                        prop.put("type", Integer.parseInt(kind[3]));
                        long expire = 0;
                        for (JSONObject held : rows(store.findAll(kind[2], "uid", me))) {
                            boolean forThis = !"guards".equals(kind[2]) || held.getIntValue("anchorUid") == anchor;
                            if (forThis && held.getIntValue("admin_pid") == item.getIntValue("admin_pid")) {
                                expire = Math.max(expire, held.getLongValue("expire"));
                            }
                        }
                        boolean owned = expire > now;
                        prop.put("deadline", owned ? expire : 0);
                        prop.put("remain", owned ? ((expire - now) / 86400 + 1) + "天" : "");
                        props.add(prop);
                    }
                    JSONObject list = new JSONObject();
                    list.put("name", kind[0]);
                    list.put("props", props);
                    lists.add(list);
                }
            }
            JSONObject data = new JSONObject();
            data.put("prop_list", lists);
            return BackendServer.ok(data);
        });
    }

    private static JSONObject bagRow(Store store, int uid, int giftId) {
        for (JSONObject held : rows(store.findAll("giftBag", "uid", uid))) {
            if (held.getIntValue("giftid") == giftId) {
                return held;
            }
        }
        return null;
    }

    /** The caller's bag as the gift panel reads it: each gift with the number held. */
    private static JSONArray bag(BackendServer server, int uid) {
        JSONArray out = new JSONArray();
        for (JSONObject held : rows(server.store.findAll("giftBag", "uid", uid))) {
            JSONObject gift = RoomExtrasApi.gift(server.store, held.getIntValue("giftid"));
            if (gift != null && held.getIntValue("count") > 0) {
                JSONObject g = new JSONObject();
                g.put("giftid", gift.getIntValue("giftid"));
                g.put("name", gift.getString("name"));
                g.put("note", gift.getString("note"));
                g.put("price", gift.getIntValue("price"));
                g.put("subcategory", gift.getIntValue("subcategory"));
                g.put("pic_url", server.baseUrl() + "/files/home/cover-" + (300 + gift.getIntValue("giftid")) + ".png");
                g.put("gift_num", held.getIntValue("count"));
                out.add(g);
            }
        }
        return out;
    }

    // ---- red packets ----

    private static void registerRedPackets(BackendServer server) {
        Store store = server.store;

        // The rules of a red packet: amount and copies allowed, the choices offered.
        server.task(20101, call -> {
            call.requireUid();
            JSONObject conf = store.find("redPacketRules", "packetType", 0);
            JSONObject out = new JSONObject();
            out.put("height", String.valueOf(conf.getIntValue("minValue")));
            out.put("income", String.valueOf(conf.getIntValue("unitValue")));
            out.put("school", String.valueOf(conf.getIntValue("maxCopies")));
            out.put("email", String.valueOf(conf.getIntValue("minCopies")));
            out.put("hobby", "0");
            out.put("weight", String.valueOf(REFUND_SECONDS));
            out.put("location", conf.getString("note"));
            out.put("constellation", conf.getString("values"));
            out.put("age", conf.getString("copies"));
            JSONObject data = new JSONObject();
            data.put("gameConf", out);
            return BackendServer.ok(data);
        });

        // Sending: the amount leaves the sender's gold, split into its copies at random (each at
        // least 1); the room is told a packet is there to be claimed.
        server.task(20102, call -> {
            int me = call.requireUid();
            int roomId = call.getInt("roomId", 0);
            int amount = call.getInt("coinAmount", 0);
            int copies = call.getInt("copies", 0);
            synchronized (store) {
                JSONObject conf = store.find("redPacketRules", "packetType", 0);
                JSONObject user = store.user(me);
                if (store.find("rooms", "roomid", roomId) == null) {
                    return BackendServer.reply(-1, "房间不存在", null);
                }
                if (copies < conf.getIntValue("minCopies") || copies > conf.getIntValue("maxCopies")) {
                    return BackendServer.reply(-1, "红包个数不正确", null);
                }
                if (amount < conf.getIntValue("minValue") || amount < copies) {
                    return BackendServer.reply(-1, "红包金额不能少于" + Math.max(copies, conf.getIntValue("minValue")), null);
                }
                if (user.getIntValue("gold") < amount) {
                    return BackendServer.reply(-300, "余额不足，请先充值", null);
                }
                user.put("gold", user.getIntValue("gold") - amount);
                long now = System.currentTimeMillis() / 1000;
                JSONObject packet = new JSONObject();
                packet.put("id", store.nextId("redPackets", "id"));
                packet.put("roomid", roomId);
                packet.put("uid", me);
                packet.put("amount", amount);
                packet.put("shares", split(amount, copies, new java.util.Random()));
                packet.put("claims", new JSONArray());
                packet.put("dateline", now);
                store.table("redPackets").add(packet);
                JSONObject item = new JSONObject();
                item.put("uid", me);
                item.put("nickname", user.getString("nickname"));
                item.put("avatar", user.getString("avatar"));
                item.put("gameId", packet.getIntValue("id"));
                item.put("dateline", now);
                JSONObject msg = new JSONObject();
                msg.put("type", 235);
                msg.put("productId", 7612);
                msg.put("packetList", new JSONArray(List.of(item)));
                msg.put("dataJson", "{\"basetime\":" + now + "}");
                XmppServer.get().rooms.broadcast(roomId, msg);
                JSONObject data = new JSONObject();
                data.put("money", user.getIntValue("gold"));
                data.put("gameId", packet.getIntValue("id"));
                return BackendServer.reply(0, "红包发送成功", data);
            }
        });

        // Claiming: each claim takes the next share until none is left (-2000); a user claims a
        // packet once. Claiming follows the room's anchor. After REFUND_SECONDS what is left goes
        // back to the sender.
        server.task(200027, call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject packet = store.find("redPackets", "id", call.getInt("gameId", 0));
                if (packet == null || packet.getIntValue("roomid") != call.getInt("roomId", 0)) {
                    return BackendServer.reply(-1, "红包不存在", null);
                }
                JSONArray shares = packet.getJSONArray("shares");
                JSONArray claims = packet.getJSONArray("claims");
                refundIfExpired(store, packet);
                for (Object c : claims) {
                    if (((JSONObject) c).getIntValue("uid") == me) {
                        return BackendServer.reply(-2000, "你已经抢过这个红包了", null);
                    }
                }
                if (claims.size() >= shares.size() || packet.getBooleanValue("refunded")) {
                    return BackendServer.reply(-2000, "手慢了，红包已被抢完", null);
                }
                int money = shares.getIntValue(claims.size());
                JSONObject claim = new JSONObject();
                claim.put("uid", me);
                claim.put("money", money);
                claims.add(claim);
                JSONObject user = store.user(me);
                user.put("gold", user.getIntValue("gold") + money);
                JSONObject room = store.find("rooms", "roomid", packet.getIntValue("roomid"));
                int anchor = room.getIntValue("uid");
                if (anchor != me && HomeApi.relation(store, me, anchor) < 2) {
                    JSONObject follow = new JSONObject();
                    follow.put("uid", me);
                    follow.put("fuid", anchor);
                    follow.put("dateline", System.currentTimeMillis() / 1000);
                    store.table("follows").add(follow);
                }
                JSONObject sender = store.user(packet.getIntValue("uid"));
                JSONObject info = new JSONObject();
                info.put("senderName", sender.getString("nickname"));
                info.put("iconUrl", sender.getString("avatar"));
                info.put("money", money);
                JSONObject data = new JSONObject();
                data.put("packets", new JSONArray(List.of(info)));
                data.put("isFollowed", anchor == me ? 0 : 1);
                data.put("money", user.getIntValue("gold"));
                return BackendServer.reply(0, "", data);
            }
        });

        // A packet's dialog closed without claiming: noted.
        server.task(200028, call -> {
            int me = call.requireUid();
            JSONObject row = new JSONObject();
            row.put("uid", me);
            row.put("gameId", call.getInt("gameId", 0));
            synchronized (store) {
                store.table("redPacketCloses").add(row);
            }
            return BackendServer.ok(null);
        });
    }

    /** Seconds a red packet can be claimed; what is left then goes back to its sender. */
    static final int REFUND_SECONDS = 300;

    private static void refundIfExpired(Store store, JSONObject packet) {
        if (packet.getBooleanValue("refunded") || System.currentTimeMillis() / 1000 < packet.getLongValue("dateline") + REFUND_SECONDS) {
            return;
        }
        int left = 0;
        JSONArray shares = packet.getJSONArray("shares");
        for (int i = packet.getJSONArray("claims").size(); i < shares.size(); i++) {
            left += shares.getIntValue(i);
        }
        JSONObject sender = store.user(packet.getIntValue("uid"));
        sender.put("gold", sender.getIntValue("gold") + left);
        packet.put("refunded", true);
    }

    /** amount split into copies shares of at least 1 each, in random sizes, summing to amount. */
    static JSONArray split(int amount, int copies, java.util.Random random) {
        int[] shares = new int[copies];
        int left = amount - copies;
        for (int i = 0; i < copies; i++) {
            int extra = i == copies - 1 ? left : random.nextInt(2 * left / (copies - i) + 1);
            extra = Math.min(extra, left);
            shares[i] = 1 + extra;
            left -= extra;
        }
        JSONArray out = new JSONArray();
        for (int share : shares) {
            out.add(share);
        }
        return out;
    }

    // ---- room management ----

    private static void registerManagement(BackendServer server) {
        Store store = server.store;

        // The anchor makes a viewer a manager (7) or takes it back (8); the room is told (205, 206).
        for (int action : new int[]{7, 8}) {
            server.taskAction(20004, action, call -> {
                int me = call.requireUid();
                int roomId = call.getInt("roomid", 0);
                int fuid = call.getInt("fuid", 0);
                synchronized (store) {
                    JSONObject room = store.find("rooms", "roomid", roomId);
                    if (room == null || room.getIntValue("uid") != me) {
                        return actionReply(call, -1, "只有主播可以设置场控", null);
                    }
                    if (store.user(fuid) == null || fuid == me) {
                        return actionReply(call, -1, "用户不存在", null);
                    }
                    boolean promote = call.getInt("action", 0) == 7;
                    if (promote == isManager(store, roomId, fuid)) {
                        return actionReply(call, -1, promote ? "对方已经是场控" : "对方不是场控", null);
                    }
                    if (promote) {
                        JSONObject row = new JSONObject();
                        row.put("roomid", roomId);
                        row.put("uid", fuid);
                        row.put("role", 1);
                        store.table("roomAdmins").add(row);
                    } else {
                        for (JSONObject row : rows(store.findAll("roomAdmins", "roomid", roomId))) {
                            if (row.getIntValue("uid") == fuid) {
                                store.table("roomAdmins").remove(row);
                            }
                        }
                    }
                    JSONObject msg = new JSONObject();
                    msg.put("type", promote ? 205 : 206);
                    msg.put("uid", fuid);
                    msg.put("responseid", java.util.UUID.randomUUID().toString());
                    XmppServer.get().rooms.broadcast(roomId, msg);
                    return actionReply(call, 0, promote ? "已设为场控" : "已取消场控", null);
                }
            });
        }

        // A report from a room: MessageApi keeps it; the room's screens read the action back.
        BackendServer.Handler report = server.taskHandler(20004, 3);
        if (report != null) {
            server.taskAction(20004, 3, call -> {
                Object out = report.handle(call);
                if (out instanceof JSONObject && ((JSONObject) out).get("data") instanceof JSONObject) {
                    ((JSONObject) out).getJSONObject("data").put("action", 3);
                }
                return out;
            });
        }

        // The anchor's notice (note) and greeting (note1).
        server.taskAction(20004, 21, call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject room = store.find("rooms", "roomid", call.getInt("roomid", 0));
                if (room == null || room.getIntValue("uid") != me) {
                    return actionReply(call, -1, "只有主播可以修改", null);
                }
                String notice = call.get("note") == null ? "" : call.get("note").trim();
                String greeting = call.get("note1") == null ? "" : call.get("note1").trim();
                if (notice.length() > 30 || greeting.length() > 50) {
                    return actionReply(call, -1, "公告最多30个字，欢迎语最多50个字", null);
                }
                room.put("notice", notice);
                room.put("greeting", greeting);
                return actionReply(call, 0, "保存成功", null);
            }
        });

        // Live notices of the room's anchor: on (34) or off (35).
        for (int action : new int[]{34, 35}) {
            server.taskAction(20004, action, call -> {
                int me = call.requireUid();
                int roomId = call.getInt("roomid", 0);
                synchronized (store) {
                    if (store.find("rooms", "roomid", roomId) == null) {
                        return actionReply(call, -1, "房间不存在", null);
                    }
                    boolean on = call.getInt("action", 0) == 34;
                    if (on == subscribed(store, roomId, me)) {
                        return actionReply(call, -1, on ? "已经订阅过了" : "还没有订阅", null);
                    }
                    if (on) {
                        JSONObject row = new JSONObject();
                        row.put("roomid", roomId);
                        row.put("uid", me);
                        store.table("roomSubscribes").add(row);
                    } else {
                        for (JSONObject row : rows(store.findAll("roomSubscribes", "roomid", roomId))) {
                            if (row.getIntValue("uid") == me) {
                                store.table("roomSubscribes").remove(row);
                            }
                        }
                    }
                    return actionReply(call, 0, on ? "订阅成功" : "已取消订阅", null);
                }
            });
        }

        // Anonymity in rooms: def_anonymous 1 on, 0 off.
        server.taskAction(20004, 55, call -> {
            int me = call.requireUid();
            boolean on = call.getInt("def_anonymous", 0) == 1;
            synchronized (store) {
                JSONObject row = store.find("roomAnonymous", "uid", me);
                if (on && row == null) {
                    row = new JSONObject();
                    row.put("uid", me);
                    store.table("roomAnonymous").add(row);
                } else if (!on && row != null) {
                    store.table("roomAnonymous").remove(row);
                }
            }
            JSONObject data = new JSONObject();
            data.put("anonyname", "神秘人");
            return actionReply(call, 0, on ? "已开启匿名" : "已关闭匿名", data);
        });

        // The anchor or a manager mutes everyone but the managers, or lifts it.
        server.route("v2/yrooms/(\\d+)/silentall", call -> {
            int me = call.requireUid();
            int roomId = call.pathInt(1);
            synchronized (store) {
                JSONObject room = store.find("rooms", "roomid", roomId);
                if (room == null || role(store, room, me) == 0) {
                    return BackendServer.reply(-1, "没有权限", null);
                }
                boolean on = room.getIntValue("silentAll") != 1;
                room.put("silentAll", on ? 1 : 0);
                notice(roomId, on ? "房间已开启全场禁言" : "房间已解除全场禁言");
                return BackendServer.reply(0, on ? "禁言成功" : "已解除全场禁言", null);
            }
        });

        // Mute (type 1) and kick (type 2): the operator's power against the target's; managers
        // and the anchor act on those below them, a few times a day.
        server.task(20120, call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject room = store.find("rooms", "roomid", call.getInt("roomId", 0));
                if (room == null || store.user(call.getInt("fuid", 0)) == null) {
                    return BackendServer.reply(-1, "用户不存在", null);
                }
                JSONObject data = new JSONObject();
                data.put("attackValueInfo", attackInfo(store, room, me, call.getInt("fuid", 0), call.getInt("type", 1)));
                return BackendServer.ok(data);
            }
        });
        server.task(20121, call -> {
            int me = call.requireUid();
            int fuid = call.getInt("fuid", 0);
            int type = call.getInt("type", 1);
            synchronized (store) {
                JSONObject room = store.find("rooms", "roomid", call.getInt("roomId", 0));
                if (room == null || store.user(fuid) == null) {
                    return BackendServer.reply(-1, "用户不存在", null);
                }
                int roomId = room.getIntValue("roomid");
                JSONObject attack = attackInfo(store, room, me, fuid, type);
                if (!attack.getBooleanValue("can")) {
                    return BackendServer.reply(-1, attack.getIntValue("remainTotal") == 0 ? "今天的次数已用完" : "你的权限不够", null);
                }
                JSONObject act = new JSONObject();
                act.put("roomid", roomId);
                act.put("uid", me);
                act.put("fuid", fuid);
                act.put("type", type);
                act.put("day", today());
                store.table("roomPunishments").add(act);
                String name = store.user(fuid).getString("nickname");
                JSONObject msg = new JSONObject();
                msg.put("uid", fuid);
                msg.put("responseid", java.util.UUID.randomUUID().toString());
                if (type == 1) {
                    if (!muted(store, roomId, fuid)) {
                        JSONObject row = new JSONObject();
                        row.put("roomid", roomId);
                        row.put("uid", fuid);
                        store.table("roomMutes").add(row);
                    }
                    msg.put("type", 203);
                    XmppServer.get().rooms.broadcast(roomId, msg);
                    notice(roomId, name + " 被禁言了");
                    return BackendServer.reply(0, "禁言成功", null);
                }
                JSONObject kick = new JSONObject();
                kick.put("roomid", roomId);
                kick.put("uid", fuid);
                kick.put("until", System.currentTimeMillis() / 1000 + KICK_SECONDS);
                store.table("roomKicks").add(kick);
                msg.put("type", 204);
                XmppServer.get().rooms.broadcast(roomId, msg);
                notice(roomId, name + " 被踢出了房间");
                return BackendServer.reply(0, "踢出成功", null);
            }
        });
    }

    /** Punishments a manager may hand out a day; a kick lasts this long. */
    static final int DAILY_PUNISHMENTS = 10, KICK_SECONDS = 3600;

    private static JSONObject attackInfo(Store store, JSONObject room, int me, int fuid, int type) {
        int roomId = room.getIntValue("roomid");
        int used = 0;
        for (JSONObject act : rows(store.findAll("roomPunishments", "uid", me))) {
            if (act.getIntValue("roomid") == roomId && act.getIntValue("type") == type && today().equals(act.getString("day"))) {
                used++;
            }
        }
        int myRole = role(store, room, me);
        int targetRole = role(store, room, fuid);
        JSONObject info = new JSONObject();
        info.put("operatorAttack", 100 * myRole + store.user(me).getIntValue("level"));
        info.put("targetAttack", 100 * targetRole + store.user(fuid).getIntValue("level"));
        info.put("remainTotal", Math.max(0, DAILY_PUNISHMENTS - used));
        info.put("can", myRole > targetRole && used < DAILY_PUNISHMENTS && me != fuid);
        info.put("medalurl", "");
        return info;
    }

    static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    /** A line of the room's own (a mute, a kick...) in its message list. */
    static void notice(int roomId, String text) {
        JSONObject msg = new JSONObject();
        msg.put("type", 107);
        msg.put("subtype", 4);
        msg.put("text", text);
        msg.put("templates", new JSONArray(List.of("roomNotice")));
        XmppServer.get().rooms.broadcast(roomId, msg);
    }

    // ---- song requests ----

    private static void registerSongs(BackendServer server) {
        Store store = server.store;

        // The anchor's songs, with the price of a request (pointCoin); a keyword filters them.
        server.task(30000, call -> {
            JSONObject room = store.find("rooms", "roomid", call.getInt("roomid", 0));
            if (room == null) {
                return BackendServer.reply(-1, "房间不存在", null);
            }
            String keyword = call.get("keyword") == null ? "" : call.get("keyword").trim();
            List<JSONObject> found = new ArrayList<>();
            synchronized (store) {
                for (JSONObject song : rows(store.findAll("songs", "anchorUid", room.getIntValue("uid")))) {
                    if (song.getString("songName").contains(keyword) || song.getString("author").contains(keyword)) {
                        found.add(song);
                    }
                }
            }
            JSONArray list = new JSONArray();
            for (JSONObject song : page(found, call.getInt("startindex", 0), call.getInt("recordnum", 20))) {
                JSONObject out = new JSONObject();
                out.put("songId", song.getIntValue("songId"));
                out.put("songName", song.getString("songName"));
                out.put("author", song.getString("author"));
                list.add(out);
            }
            JSONObject data = new JSONObject();
            data.put("songlist", list);
            data.put("pointCoin", SONG_PRICE);
            return BackendServer.ok(data);
        });

        // The room's requests, newest first; isclicksong 1 while the caller's own is queued.
        server.task(30001, call -> {
            int me = call.requireUid();
            int roomId = call.getInt("roomid", 0);
            List<JSONObject> requests = new ArrayList<>();
            boolean waiting = false;
            synchronized (store) {
                for (JSONObject r : rows(store.findAll("songRequests", "roomid", roomId))) {
                    requests.add(0, r);
                    waiting |= r.getIntValue("uid") == me && r.getIntValue("status") == SONG_QUEUED;
                }
            }
            JSONArray list = new JSONArray();
            for (JSONObject r : page(requests, call.getInt("startindex", 0), call.getInt("recordnum", 20))) {
                JSONObject out = new JSONObject();
                out.put("songName", r.getString("songName"));
                out.put("nickname", r.getString("nickname"));
                out.put("status", r.getIntValue("status"));
                out.put("dataline", r.getString("dataline"));
                list.add(out);
            }
            JSONObject data = new JSONObject();
            data.put("pointSongs", list);
            data.put("isclicksong", waiting ? 1 : 0);
            return BackendServer.ok(data);
        });

        // A request (a song of the list by songId, or one named in pointName) for its price; the
        // anchor and the room see it.
        server.task(30002, call -> {
            int me = call.requireUid();
            int roomId = call.getInt("roomid", 0);
            synchronized (store) {
                JSONObject room = store.find("rooms", "roomid", roomId);
                if (room == null) {
                    return BackendServer.reply(-1, "房间不存在", null);
                }
                String name;
                if (call.get("songId") != null) {
                    JSONObject song = store.find("songs", "songId", call.getInt("songId", 0));
                    if (song == null || song.getIntValue("anchorUid") != room.getIntValue("uid")) {
                        return BackendServer.reply(-1, "歌曲不存在", null);
                    }
                    name = song.getString("songName");
                } else {
                    name = call.get("pointName") == null ? "" : call.get("pointName").trim();
                }
                if (name.isEmpty()) {
                    return BackendServer.reply(-1, "请输入歌名", null);
                }
                for (JSONObject r : rows(store.findAll("songRequests", "roomid", roomId))) {
                    if (r.getIntValue("uid") == me && r.getIntValue("status") == SONG_QUEUED) {
                        return BackendServer.reply(-1, "您点的歌还没唱，请稍后再点", null);
                    }
                }
                JSONObject user = store.user(me);
                if (user.getIntValue("gold") < SONG_PRICE) {
                    return BackendServer.reply(-300, "余额不足，请先充值", null);
                }
                user.put("gold", user.getIntValue("gold") - SONG_PRICE);
                JSONObject request = new JSONObject();
                request.put("roomid", roomId);
                request.put("uid", me);
                request.put("nickname", user.getString("nickname"));
                request.put("songName", name);
                request.put("status", SONG_QUEUED);
                request.put("dataline", String.valueOf(System.currentTimeMillis() / 1000));
                store.table("songRequests").add(request);
                notice(roomId, user.getString("nickname") + " 点了一首《" + name + "》");
                JSONObject data = new JSONObject();
                data.put("newMoney", user.getIntValue("gold"));
                return BackendServer.reply(0, "点歌成功", data);
            }
        });
    }

    /** Gold a song request costs; a request's status: 1 queued, 2 agreed, 3 refused. */
    static final int SONG_PRICE = 100, SONG_QUEUED = 1;

    // ---- people: audience lists, an anchor's rooms, the user card ----

    private static void registerPeople(BackendServer server) {
        Store store = server.store;

        // The room's people by type: 3 the viewers in the room, 2 its guards, 0 its managers;
        // the anchor heads the viewers.
        server.task(20108, call -> {
            int roomId = call.getInt("roomid", 0);
            int type = call.getInt("type", 3);
            JSONObject room = store.find("rooms", "roomid", roomId);
            if (room == null) {
                return BackendServer.reply(-1, "房间不存在", null);
            }
            int anchor = room.getIntValue("uid");
            List<Integer> in = XmppServer.get().rooms.usersIn(roomId);
            List<Integer> uids = new ArrayList<>();
            synchronized (store) {
                if (type == 0) {
                    for (JSONObject m : rows(store.findAll("roomAdmins", "roomid", roomId))) {
                        uids.add(m.getIntValue("uid"));
                    }
                } else if (type == 2) {
                    for (JSONObject g : rows(store.findAll("guards", "anchorUid", anchor))) {
                        if (g.getLongValue("expire") > System.currentTimeMillis() / 1000 && !uids.contains(g.getIntValue("uid"))) {
                            uids.add(g.getIntValue("uid"));
                        }
                    }
                } else {
                    for (int uid : in) {
                        if (uid != anchor) {
                            uids.add(uid);
                        }
                    }
                    // the service staff (userType 100) sit in every room's audience
                    for (JSONObject u : rows(store.findAll("users", "userType", 100))) {
                        uids.add(u.getIntValue("uid"));
                    }
                }
                int start = call.getInt("startindex", 0);
                List<Integer> page = page(uids, start, call.getInt("recordnum", 20));
                JSONArray users = new JSONArray();
                for (int uid : page) {
                    users.add(viewerJson(store, room, uid));
                }
                JSONObject data = new JSONObject();
                JSONArray anchors = new JSONArray();
                if (type == 3 && start == 0) {
                    anchors.add(viewerJson(store, room, anchor));
                }
                data.put("anchor", anchors);
                data.put("user", users);
                data.put("hasNext", start + page.size() < uids.size() ? 1 : 0);
                data.put("vnum_plus_guest", in.size());
                data.put("wand_num", rows(store.findAll("guards", "anchorUid", anchor)).size());
                data.put("admin_num", store.findAll("roomAdmins", "roomid", roomId).size());
                return BackendServer.ok(data);
            }
        });

        // The rooms of an anchor (the room list of the anchor's card), each followed by its replays
        // (rows of replays {id, roomid, title}) with the replay's id as type.
        server.task(200050, call -> {
            int anchor = call.getInt("uid", 0);
            JSONArray out = new JSONArray();
            synchronized (store) {
                JSONObject user = store.user(anchor);
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject room : rows(store.findAll("rooms", "uid", anchor))) {
                    JSONObject item = new JSONObject();
                    item.put("roomid", room.getIntValue("roomid"));
                    item.put("type", 0);
                    item.put("nickname", user == null ? "" : user.getString("nickname"));
                    item.put("avatar", server.baseUrl() + "/files/home/cover-" + room.getIntValue("roomid") + ".png");
                    items.add(item);
                    for (JSONObject replay : rows(store.findAll("replays", "roomid", room.getIntValue("roomid")))) {
                        JSONObject r = item.clone();
                        r.put("type", replay.getIntValue("id"));
                        r.put("nickname", replay.getString("title"));
                        items.add(r);
                    }
                }
                out.addAll(page(items, call.getInt("startindex", 0), call.getInt("recordnum", 20)));
            }
            JSONObject data = new JSONObject();
            data.put("entities", out);
            return BackendServer.ok(data);
        });
    }

    /**
     * The room's part of a user's card (ProfileApi's v2/yrooms/{room}/user/{uid}): the user's role in
     * the room, anonymity, whether the viewer may manage them, a big picture when none is set.
     */
    public static void cardFields(BackendServer server, int roomId, int viewer, int uid, JSONObject card) {
        Store store = server.store;
        JSONObject room = store.find("rooms", "roomid", roomId);
        if (room == null) {
            return;
        }
        card.put("role", role(store, room, uid));
        card.put("anonymous", uid != viewer && store.find("roomAnonymous", "uid", uid) != null ? 1 : 0);
        card.put("manage_hidden", role(store, room, viewer) == 0 ? 1 : 0);
        if (card.getString("big_avatar") == null || card.getString("big_avatar").isEmpty()) {
            card.put("big_avatar", server.baseUrl() + "/files/home/cover-" + (1000 + uid % 1000) + ".png");
        }
    }

    private static JSONObject viewerJson(Store store, JSONObject room, int uid) {
        JSONObject out = memberJson(store, uid);
        out.put("role", role(store, room, uid));
        out.put("admin_flag", isManager(store, room.getIntValue("roomid"), uid) ? 1 : 0);
        out.put("user_type", store.user(uid) == null ? 0 : store.user(uid).getIntValue("userType"));
        return out;
    }

    static <T> List<T> page(List<T> list, int start, int count) {
        int from = Math.max(0, Math.min(start, list.size()));
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(0, count))));
    }
}
