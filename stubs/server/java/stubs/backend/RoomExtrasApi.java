// Backend stand-in, live room part 3: the room's more panel and chest games (the resource tables
// treasureBoxes and gameResources, the game packages), the pretty-number shop (v2/prettyno; buying
// is ProfileApi's 20111), clothes (v2/users/clothes, 20118, my/useclothes/cancelclothes), game
// tickets (20116), the bag through 20004 action 33, the side panel (v2/yrooms/{id}/slide), the
// one-key gift (v2/yrooms/{id}/sendGift), PKs between two rooms and their punish gift
// (v2/ygames/{pk}/punishGift/{gift}), reward cards (dealt 10089, picked 10087), the fox's
// notices (10090) and the preload lists (the table preloads and v2/users/setting) with their files.
// Seed: stubs/data/room_extras.json. Room messages go out through the room server (RoomHub):
// type 107 with a template (gifts, punish), 222 a site-wide notice (to every room), 223 subtype 4
// a room notice, 116 a room poster, 234 the PK board, 236 the PK bar, 238 the one-key gift offer.
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.xmpp.XmppServer;

public class RoomExtrasApi {
    /** A gift worth this much gold asks to be confirmed once and is announced in every room. */
    static final int BIG_GIFT = 1000;
    /** Seconds of a PK's result and punish phases. */
    static final int RESULT_SECONDS = 10, PUNISH_SECONDS = 30;

    private static final Map<String, byte[]> zips = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pk-timer");
        t.setDaemon(true);
        return t;
    });
    private static BackendServer server;

    public static void register(BackendServer s) {
        server = s;
        Store store = s.store;
        synchronized (store) {
            // The room's constants and message templates join the resource tables; the game
            // packages and preload files are listed with this server's address.
            appendRows(store, "constants", store.table("extrasConstants"));
            appendRows(store, "messageTemplates", store.table("extrasMessageTemplates"));
            JSONArray games = new JSONArray();
            for (JSONObject g : rows(store.table("games"))) {
                JSONObject row = new JSONObject();
                row.put("code", g.getIntValue("code"));
                row.put("gameName", g.getString("gameName"));
                row.put("au", s.baseUrl() + "/files/games/" + g.getString("file") + ".zip");
                row.put("gameVersion", g.getIntValue("gameVersion"));
                row.put("minLevel", g.getIntValue("minLevel"));
                games.add(row);
            }
            addList(store, "gameResources", games);
            JSONArray preloads = new JSONArray();
            for (JSONObject p : rows(store.table("preloadFiles"))) {
                if (p.getIntValue("uid") == 0) {
                    preloads.add(preloadJson(p));
                }
            }
            addList(store, "preloads", preloads);
        }

        // The packages: small real zip files, made once per name.
        s.route("files/(games|preload)/([a-z0-9-]+)\\.zip", call -> {
            String name = call.match.group(2);
            JSONObject spec = "games".equals(call.match.group(1))
                    ? store.find("games", "file", name) : store.find("preloadFiles", "name", name);
            if (spec == null) {
                return null;
            }
            return new BackendServer.Raw("application/zip", zips.computeIfAbsent(call.match.group(1) + "/" + name,
                    k -> zip(name, spec.getIntValue("sizeKb"))));
        });
        // A poster page (PK report) opened in the room's poster dialog.
        s.route("web/pkreport/(\\d+)", call -> {
            JSONObject pk = store.find("pks", "pkId", call.pathInt(1));
            if (pk == null) {
                return null;
            }
            String html = "<html><head><title>PK战报</title></head><body><h1>PK战报</h1><p>"
                    + pk.getJSONObject("scores").toJSONString() + "</p></body></html>";
            return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });

        // The user's own resources to preload, besides the common list.
        s.route("v2/users/setting", call -> {
            int me = call.requireUid();
            JSONArray list = new JSONArray();
            synchronized (store) {
                for (JSONObject p : rows(store.findAll("preloadFiles", "uid", me))) {
                    list.add(preloadJson(p));
                }
            }
            JSONObject data = new JSONObject();
            data.put("userResources", list);
            return BackendServer.ok(data);
        });

        // Pretty numbers on sale, by category; one held by someone else is sold (status 2).
        s.route("v2/prettyno", call -> {
            call.requireUid();
            JSONObject byCategory = new JSONObject(true);
            for (String c : new String[]{"热门", "高大上", "奢华"}) {
                byCategory.put(c, new JSONArray());
            }
            synchronized (store) {
                long now = now();
                for (JSONObject n : rows(store.table("prettyNumbers"))) {
                    String category = n.getString("category") == null ? "热门" : n.getString("category");
                    JSONObject prop = new JSONObject();
                    prop.put("admin_pid", n.getIntValue("adminPropId"));
                    prop.put("name", n.getString("prettyNo"));
                    prop.put("price", n.getIntValue("price"));
                    prop.put("duration", n.getIntValue("days"));
                    prop.put("status", n.getIntValue("uid") != 0 && n.getLongValue("expire") > now ? 2 : 1);
                    byCategory.getJSONArray(category).add(prop);
                }
            }
            JSONObject data = new JSONObject();
            data.put("prop_list", byCategory);
            return BackendServer.ok(data);
        });

        // Clothes on sale, with what the caller holds of each.
        s.route("v2/users/clothes", call -> {
            int me = call.requireUid();
            JSONArray list = new JSONArray();
            synchronized (store) {
                for (JSONObject c : rows(store.table("clothes"))) {
                    JSONObject held = heldClothes(store, me, c.getIntValue("adminPropId"));
                    JSONObject prop = new JSONObject();
                    prop.put("admin_pid", c.getIntValue("adminPropId"));
                    prop.put("renew_id", c.getIntValue("adminPropId"));
                    prop.put("name", c.getString("name"));
                    prop.put("pic_url", s.baseUrl() + "/files/home/poster-" + (300 + c.getIntValue("adminPropId")) + ".png");
                    prop.put("descr", c.getString("descr"));
                    prop.put("price", c.getIntValue("price"));
                    prop.put("renew_price", c.getIntValue("renewPrice"));
                    prop.put("duration", c.getIntValue("days"));
                    prop.put("deadline", held == null ? 0 : held.getLongValue("expire"));
                    prop.put("remain", held == null ? "" : remain(held.getLongValue("expire")));
                    list.add(prop);
                }
            }
            JSONObject byCategory = new JSONObject();
            byCategory.put("时装", list);
            JSONObject data = new JSONObject();
            data.put("prop_list", byCategory);
            return BackendServer.ok(data);
        });
        // Buying (or renewing) clothes with the balance; the room the buyer is in hears of it.
        s.task(20118, call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject c = store.find("clothes", "adminPropId", call.get("adminPropId"));
                if (c == null) {
                    return BackendServer.reply(-1, "该时装已下架", null);
                }
                JSONObject user = store.user(me);
                JSONObject held = heldClothes(store, me, c.getIntValue("adminPropId"));
                boolean renew = held != null && held.getLongValue("expire") > now();
                int price = renew ? c.getIntValue("renewPrice") : c.getIntValue("price");
                if (user.getIntValue("gold") < price) {
                    return BackendServer.reply(-300, "您的蜜钻不足，请先充值", null);
                }
                user.put("gold", user.getIntValue("gold") - price);
                if (held == null) {
                    held = new JSONObject();
                    held.put("uid", me);
                    held.put("adminPropId", c.getIntValue("adminPropId"));
                    held.put("image", s.baseUrl() + "/files/home/poster-" + (300 + c.getIntValue("adminPropId")) + ".png");
                    held.put("wearing", 0);
                    store.table("userClothes").add(held);
                }
                held.put("expire", (renew ? held.getLongValue("expire") : now()) + c.getIntValue("days") * 86400L);
                for (int room : roomsOf(me)) {
                    roomNotice(room, "恭喜 " + user.getString("nickname") + " 获得时装「" + c.getString("name") + "」");
                }
                JSONObject data = new JSONObject();
                data.put("money", user.getIntValue("gold"));
                return BackendServer.reply(0, renew ? "续费成功" : "购买成功", data);
            }
        });
        // A user's clothes, and wearing one (only one at a time) or taking it off.
        s.route("v2/users/clothes/my/(\\d+)", call -> {
            call.requireUid();
            int uid = call.pathInt(1);
            JSONArray list = new JSONArray();
            synchronized (store) {
                for (JSONObject held : rows(store.findAll("userClothes", "uid", uid))) {
                    JSONObject c = store.find("clothes", "adminPropId", held.getIntValue("adminPropId"));
                    if (c == null || held.getLongValue("expire") <= now()) {
                        continue;
                    }
                    JSONObject e = new JSONObject();
                    e.put("uid", uid);
                    e.put("adminPropId", c.getIntValue("adminPropId"));
                    e.put("name", c.getString("name"));
                    e.put("icon", held.getString("image"));
                    e.put("deadline", held.getLongValue("expire"));
                    e.put("status", held.getIntValue("wearing") == 1 ? 0 : 1);
                    list.add(e);
                }
            }
            JSONObject data = new JSONObject();
            data.put("entities", list);
            return BackendServer.ok(data);
        });
        s.route("v2/users/clothes/(useclothes|cancelclothes)", call -> {
            int me = call.requireUid();
            boolean use = "useclothes".equals(call.match.group(1));
            synchronized (store) {
                JSONObject held = heldClothes(store, me, call.getInt("adminPropId", 0));
                if (held == null || held.getLongValue("expire") <= now()) {
                    return BackendServer.reply(-1, "您没有这件时装", null);
                }
                if (use) {
                    for (JSONObject other : rows(store.findAll("userClothes", "uid", me))) {
                        other.put("wearing", 0);
                    }
                }
                held.put("wearing", use ? 1 : 0);
            }
            return BackendServer.reply(0, use ? "已穿上" : "已取下", null);
        });

        // The caller's game tickets.
        s.task(20116, call -> {
            int me = call.requireUid();
            JSONArray list = new JSONArray();
            synchronized (store) {
                for (JSONObject t : rows(store.findAll("gameTickets", "uid", me))) {
                    if (t.getIntValue("count") <= 0) {
                        continue;
                    }
                    JSONObject out = new JSONObject();
                    out.put("name", t.getString("name") + " x" + t.getIntValue("count"));
                    out.put("pic_url", s.baseUrl() + "/files/home/poster-" + (400 + t.getIntValue("id")) + ".png");
                    out.put("cost_price", t.getIntValue("costPrice"));
                    out.put("description", t.getString("description"));
                    list.add(out);
                }
            }
            JSONObject data = new JSONObject();
            data.put("ticket", list);
            return BackendServer.ok(data);
        });

        // The caller's bag (tab 背包) and balance, asked before a gift is sent from a PK treasure.
        s.taskAction(20004, 33, call -> {
            int me = call.requireUid();
            JSONArray gifts = new JSONArray();
            JSONObject data = new JSONObject();
            synchronized (store) {
                for (JSONObject held : rows(store.findAll("giftBag", "uid", me))) {
                    JSONObject gift = gift(store, held.getIntValue("giftid"));
                    if (gift != null && held.getIntValue("count") > 0) {
                        JSONObject g = new JSONObject();
                        g.put("giftid", gift.getIntValue("giftid"));
                        g.put("name", gift.getString("name"));
                        g.put("price", gift.getIntValue("price"));
                        g.put("note", gift.getString("note"));
                        g.put("gift_num", held.getIntValue("count"));
                        gifts.add(g);
                    }
                }
                data.put("money", store.user(me).getIntValue("gold"));
            }
            JSONObject tab = new JSONObject();
            tab.put("name", "背包");
            tab.put("gifts", gifts);
            data.put("gift_list", new JSONArray(List.of(tab)));
            return RoomApi.actionReply(call, 0, "", data);
        });

        // The side panel: activity posters, the room's chest boxes, followed live rooms and others.
        s.route("v2/yrooms/(\\d+)/slide", call -> {
            int id = call.pathInt(1);
            JSONObject data = new JSONObject();
            synchronized (store) {
                JSONArray posters = new JSONArray();
                for (JSONObject p : rows(store.table("roomPosters"))) {
                    JSONObject out = new JSONObject();
                    out.put("image", s.baseUrl() + "/files/home/poster-" + (200 + p.getIntValue("id")) + ".png");
                    out.put("action", s.baseUrl() + "/web/roomposter/" + p.getIntValue("id"));
                    posters.add(out);
                }
                data.put("posterDataList", posters);
                JSONArray boxes = new JSONArray();
                for (int code : boxIds(store)) {
                    boxes.add(String.valueOf(code));
                }
                data.put("boxIdList", boxes);
                JSONArray follow = new JSONArray();
                JSONArray others = new JSONArray();
                for (JSONObject room : HomeApi.liveRooms(store, HomeApi.TAG_HOT)) {
                    if (room.getIntValue("roomid") == id) {
                        continue;
                    }
                    boolean followed = call.uid != null && HomeApi.relation(store, call.uid, room.getIntValue("uid")) >= 2;
                    (followed ? follow : others).add(slideRoom(room));
                }
                data.put("followRooms", follow);
                data.put("recommendRooms", others);
            }
            return BackendServer.ok(data);
        });

        // The one-key gift of a PK: a big one asks once (flag 1) to be confirmed.
        s.route("v2/yrooms/(\\d+)/sendGift", call -> {
            int me = call.requireUid();
            int roomId = call.pathInt(1);
            synchronized (store) {
                JSONObject room = store.find("rooms", "roomid", roomId);
                JSONObject gift = gift(store, call.getInt("giftId", 0));
                int num = Math.max(1, call.getInt("giftNum", 1));
                if (room == null || gift == null) {
                    return BackendServer.reply(-1, "礼物不存在", null);
                }
                JSONObject user = store.user(me);
                int value = gift.getIntValue("price") * num;
                if (user.getIntValue("gold") < value) {
                    return BackendServer.reply(-161003, "您的蜜钻不足，立即获取蜜钻？", null);
                }
                if (value >= BIG_GIFT && call.getInt("flag", 1) == 1) {
                    return BackendServer.reply(-165001, "本次将花费" + value + "蜜钻送出" + num + "个" + gift.getString("name") + "，确定送出吗？", null);
                }
                user.put("gold", user.getIntValue("gold") - value);
                giftSent(store, roomId, me, room.getIntValue("uid"), gift, num);
                JSONObject data = new JSONObject();
                data.put("money", user.getIntValue("gold"));
                return BackendServer.reply(0, "赠送成功", data);
            }
        });

        // The MVP of a PK's winning side punishes the losers with one of the punish gifts.
        s.route("v2/ygames/(\\d+)/punishGift/(\\d+)", call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject pk = store.find("pks", "pkId", call.pathInt(1));
                if (pk == null || !"punish".equals(pk.getString("phase"))) {
                    return BackendServer.reply(-1, "惩罚时间已结束", null);
                }
                if (pk.getIntValue("mvp") != me) {
                    return BackendServer.reply(-1, "只有本场MVP可以使用惩罚礼物", null);
                }
                int giftId = call.pathInt(2);
                if (!punishGiftIds(store).contains(giftId) || store.find("pkPunishments", "pkId", pk.getIntValue("pkId")) != null) {
                    return BackendServer.reply(-1, "不能使用该惩罚礼物", null);
                }
                JSONObject row = new JSONObject();
                row.put("pkId", pk.getIntValue("pkId"));
                row.put("uid", me);
                row.put("giftId", giftId);
                store.table("pkPunishments").add(row);
                JSONObject msg = new JSONObject();
                msg.put("type", 107);
                msg.put("subtype", 3);
                msg.put("nickname", store.user(me).getString("nickname"));
                msg.put("giftname", gift(store, giftId).getString("name"));
                msg.put("templates", new JSONArray(List.of("pkPunish")));
                for (int room : pkRooms(pk)) {
                    XmppServer.get().rooms.broadcast(room, msg.clone());
                }
            }
            return BackendServer.reply(0, "惩罚礼物已送出", null);
        });

        // The reward cards offered to the caller (rewardOffers: how many to pick of how many cards
        // dealt), dealt once a day: the first badges are the cards, the others the rewards shown on
        // the cards left unpicked. Each card's picture is a plain coloured one.
        s.task(10089, call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject offer = store.find("rewardOffers", "uid", me);
                String today = RoomApi.today();
                JSONArray cards = new JSONArray();
                JSONArray rewards = new JSONArray();
                if (offer != null && !claimedToday(store, me) && !today.equals(offer.getString("dealt"))) {
                    offer.put("dealt", today);
                    for (JSONObject badge : rows(store.table("rewardBadges"))) {
                        JSONObject card = badge.clone();
                        card.put("icon", s.baseUrl() + "/files/home/cover-" + badge.getIntValue("badgeId") + ".png");
                        (cards.size() < offer.getIntValue("cards") ? cards : rewards).add(card);
                    }
                }
                JSONObject data = new JSONObject();
                data.put("count", offer == null ? 0 : offer.getIntValue("count"));
                data.put("cards", cards);
                data.put("rewards", rewards);
                return BackendServer.ok(data);
            }
        });
        // The fox's notices for the caller (foxNotices), each handed out once.
        s.task(10090, call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONArray notices = new JSONArray();
                for (JSONObject notice : rows(store.findAll("foxNotices", "uid", me))) {
                    if (!notice.getBooleanValue("delivered")) {
                        notice.put("delivered", true);
                        JSONObject out = notice.clone();
                        out.put("url", s.baseUrl() + "/" + notice.getString("url"));
                        notices.add(out);
                    }
                }
                JSONObject data = new JSONObject();
                data.put("notices", notices);
                return BackendServer.ok(data);
            }
        });
        // Reward cards: the picked badge ids, at most the offered count, once a day.
        s.task(10087, call -> {
            int me = call.requireUid();
            String[] ids = String.valueOf(call.get("reward_ids")).split(",");
            synchronized (store) {
                JSONObject offer = store.find("rewardOffers", "uid", me);
                if (offer == null) {
                    return BackendServer.reply(-1, "没有可领取的奖励", null);
                }
                if (claimedToday(store, me)) {
                    return BackendServer.reply(-1, "今天已经领过奖励了", null);
                }
                String today = RoomApi.today();
                if (ids.length == 0 || ids.length > offer.getIntValue("count")) {
                    return BackendServer.reply(-1, "选择的奖励数量不对", null);
                }
                JSONArray picked = new JSONArray();
                for (String id : ids) {
                    JSONObject badge = store.find("rewardBadges", "badgeId", id.trim());
                    if (badge == null) {
                        return BackendServer.reply(-1, "奖励不存在", null);
                    }
                    picked.add(badge.getIntValue("badgeId"));
                }
                JSONObject claim = new JSONObject();
                claim.put("uid", me);
                claim.put("date", today);
                claim.put("badgeIds", picked);
                store.table("rewardClaims").add(claim);
            }
            return BackendServer.reply(0, "领取成功", null);
        });
    }

    /**
     * A gift sent in a room (any way it was sent): added to the receiver's value, logged for the
     * room's givers and the levels, shown in the room (with the anchor's value when the anchor
     * receives it), counted for a PK the room is in, and a big one announced in every room.
     */
    public static void giftSent(Store store, int roomId, int from, int to, JSONObject gift, int num) {
        synchronized (store) {
            int value = gift.getIntValue("price") * num;
            JSONObject log = new JSONObject();
            log.put("room", roomId);
            log.put("from", from);
            log.put("to", to);
            log.put("giftid", gift.getIntValue("giftid"));
            log.put("price", gift.getIntValue("price"));
            log.put("count", num);
            store.table("giftLog").add(log);
            JSONObject record = new JSONObject();
            record.put("fromUid", from);
            record.put("toUid", to);
            record.put("giftId", gift.getIntValue("giftid"));
            record.put("count", num);
            record.put("value", value);
            record.put("dateline", now());
            store.table("giftRecords").add(record);
            JSONObject sender = store.user(from);
            MessageApi.feedNews(store, from, 2, sender.getString("nickname") + "送出了" + gift.getString("name"));
            JSONObject anchor = store.user(to);
            anchor.put("hostvalue", anchor.getLongValue("hostvalue") + value);
            anchor.put("received", anchor.getLongValue("received") + value);
            JSONObject msg = new JSONObject();
            msg.put("type", 107);
            msg.put("subtype", 2);
            msg.put("from_uid", from);
            msg.put("from_nickname", sender.getString("nickname"));
            msg.put("to_nickname", anchor == null ? "" : anchor.getString("nickname"));
            msg.put("giftname", gift.getString("name"));
            msg.put("giftid", gift.getIntValue("giftid"));
            msg.put("num", num);
            msg.put("templates", new JSONArray(List.of("giftSent")));
            XmppServer.get().rooms.broadcast(roomId, msg);
            JSONObject pk = pkOf(store, roomId);
            if (pk != null && "fight".equals(pk.getString("phase"))) {
                record.put("pk", 1);
                JSONObject scores = pk.getJSONObject("scores");
                scores.put(String.valueOf(roomId), scores.getLongValue(String.valueOf(roomId)) + value);
                JSONObject givers = pk.getJSONObject("givers");
                String key = roomId + "/" + from;
                givers.put(key, givers.getLongValue(key) + value);
                pkBoard(store, pk, 4);
            }
            if (value >= BIG_GIFT) {
                String text = sender.getString("nickname") + " 在 " + (anchor == null ? "" : anchor.getString("nickname"))
                        + " 的直播间送出 " + num + "个" + gift.getString("name");
                JSONObject notice = new JSONObject();
                notice.put("type", 222);
                notice.put("richtext", text);
                notice.put("from_nickname", sender.getString("nickname"));
                notice.put("to_nickname", anchor == null ? "" : anchor.getString("nickname"));
                notice.put("giftname", gift.getString("name"));
                notice.put("num", num);
                notice.put("avatar", sender.getString("avatar") == null ? "" : sender.getString("avatar"));
                notice.put("refer", "showself://room/" + roomId);
                notice.put("templates", new JSONArray(List.of("superFlyScreen")));
                for (JSONObject room : rows(store.table("rooms"))) {
                    XmppServer.get().rooms.broadcast(room.getIntValue("roomid"), notice.clone());
                }
            }
            JSONObject room = store.find("rooms", "roomid", roomId);
            if (room != null && to == room.getIntValue("uid")) {
                // the anchor's value grows in the room
                JSONObject host = new JSONObject();
                host.put("type", 209);
                host.put("to_uid", String.valueOf(to));
                host.put("gift_add_hostvalue", value);
                XmppServer.get().rooms.broadcast(roomId, host);
            }
        }
    }

    /**
     * Starts a PK between two live rooms (the game server's own doing): both rooms see the board
     * and the bar, and their viewers get the one-key gift offer. It ends after seconds.
     */
    public static int startPk(int roomA, int roomB, int seconds) {
        Store store = server.store;
        JSONObject pk = new JSONObject();
        synchronized (store) {
            pk.put("pkId", store.nextId("pks", "pkId") + 700);
            pk.put("rooms", new JSONArray(List.of(roomA, roomB)));
            JSONObject scores = new JSONObject();
            scores.put(String.valueOf(roomA), 0L);
            scores.put(String.valueOf(roomB), 0L);
            pk.put("scores", scores);
            pk.put("givers", new JSONObject());
            pk.put("phase", "fight");
            pk.put("seconds", seconds);
            pk.put("endsAt", System.currentTimeMillis() + seconds * 1000L);
            store.table("pks").add(pk);
            pkBoard(store, pk, 1);
            pkBar(store, pk, 4);
            for (int room : pkRooms(pk)) {
                JSONObject offer = new JSONObject();
                offer.put("type", 238);
                offer.put("subtype", 1);
                offer.put("scene", "pk");
                offer.put("pkId", String.valueOf(pk.getIntValue("pkId")));
                offer.put("giftId", 1);
                offer.put("giftTplId", 1);
                offer.put("giftNum", 10);
                offer.put("bg", server.baseUrl() + "/files/home/poster-501.png");
                XmppServer.get().rooms.broadcast(room, offer);
            }
        }
        final int pkId = pk.getIntValue("pkId");
        timers.schedule(() -> endPk(pkId), seconds, TimeUnit.SECONDS);
        return pkId;
    }

    /** The fight is over: the result, then the punish phase with the winner's MVP, then the end. */
    public static void endPk(int pkId) {
        Store store = server.store;
        synchronized (store) {
            JSONObject pk = store.find("pks", "pkId", pkId);
            if (pk == null || !"fight".equals(pk.getString("phase"))) {
                return;
            }
            List<Integer> rooms = pkRooms(pk);
            JSONObject scores = pk.getJSONObject("scores");
            long a = scores.getLongValue(String.valueOf(rooms.get(0)));
            long b = scores.getLongValue(String.valueOf(rooms.get(1)));
            int winner = a == b ? 0 : a > b ? rooms.get(0) : rooms.get(1);
            pk.put("winner", winner);
            int mvp = 0;
            long best = 0;
            for (Map.Entry<String, Object> e : pk.getJSONObject("givers").entrySet()) {
                String[] key = e.getKey().split("/");
                long v = ((Number) e.getValue()).longValue();
                if (Integer.parseInt(key[0]) == winner && v > best) {
                    best = v;
                    mvp = Integer.parseInt(key[1]);
                }
            }
            pk.put("mvp", mvp);
            pk.put("phase", "punish");
            pkBar(store, pk, 5);
            pkBar(store, pk, 10);
            pkBoard(store, pk, 8);
            for (int room : rooms) {
                JSONObject poster = new JSONObject();
                poster.put("type", 116);
                poster.put("popUrl", server.baseUrl() + "/web/pkreport/" + pkId);
                poster.put("data", "pk" + pkId);
                poster.put("width", 280);
                poster.put("height", 320);
                XmppServer.get().rooms.broadcast(room, poster);
                JSONObject offerEnd = new JSONObject();
                offerEnd.put("type", 238);
                offerEnd.put("subtype", 2);
                XmppServer.get().rooms.broadcast(room, offerEnd);
            }
        }
        timers.schedule(() -> closePk(pkId), PUNISH_SECONDS, TimeUnit.SECONDS);
    }

    /** The punish phase is over: the panels close in both rooms. */
    public static void closePk(int pkId) {
        Store store = server.store;
        synchronized (store) {
            JSONObject pk = store.find("pks", "pkId", pkId);
            if (pk == null || "over".equals(pk.getString("phase"))) {
                return;
            }
            pk.put("phase", "over");
            pkBar(store, pk, 6);
            pkBoard(store, pk, 6);
        }
    }

    /** Type 234: the PK board (rounds, time left, each room's score), to both rooms. */
    private static void pkBoard(Store store, JSONObject pk, int subtype) {
        List<Integer> rooms = pkRooms(pk);
        JSONObject scores = pk.getJSONObject("scores");
        JSONObject base = new JSONObject();
        base.put("pkId", pk.getIntValue("pkId"));
        base.put("pkType", 1);
        base.put("stage", 1);
        base.put("seconds", Math.max(0, (int) ((pk.getLongValue("endsAt") - System.currentTimeMillis() + 999) / 1000)));
        base.put("winnerRoomId", pk.getIntValue("winner"));
        JSONArray items = new JSONArray();
        for (int room : rooms) {
            JSONObject anchor = anchorOf(store, room);
            JSONObject item = new JSONObject();
            item.put("roomId", room);
            item.put("uid", anchor.getIntValue("uid"));
            item.put("nickname", anchor.getString("nickname"));
            item.put("avatar", anchor.getString("avatar") == null ? "" : anchor.getString("avatar"));
            item.put("score", scores.getLongValue(String.valueOf(room)));
            items.add(item);
        }
        JSONObject dataJson = new JSONObject();
        dataJson.put("basedata", base);
        dataJson.put("items", items);
        for (int i = 0; i < rooms.size(); i++) {
            int room = rooms.get(i);
            int other = rooms.get(1 - i);
            JSONObject msg = new JSONObject();
            msg.put("type", 234);
            msg.put("subtype", subtype);
            msg.put("dataJson", dataJson.toJSONString());
            // the bar of the room's own view: this room left, the other right
            msg.put("status", subtype == 6 ? 0 : "over".equals(pk.getString("phase")) || subtype == 8 ? 2 : 1);
            msg.put("leftName", anchorOf(store, room).getString("nickname"));
            msg.put("leftScore", scores.getLongValue(String.valueOf(room)));
            msg.put("rightName", anchorOf(store, other).getString("nickname"));
            msg.put("rightScore", scores.getLongValue(String.valueOf(other)));
            XmppServer.get().rooms.broadcast(room, msg);
        }
    }

    /** Type 236: the two-sided PK bar (start 4, result 5, punish 10, close 6). */
    private static void pkBar(Store store, JSONObject pk, int subtype) {
        JSONObject base = new JSONObject();
        base.put("pkId", pk.getIntValue("pkId"));
        base.put("pkType", 1);
        base.put("endType", 1);
        base.put("pkSeconds", pk.getIntValue("seconds"));
        base.put("resultSeconds", RESULT_SECONDS);
        base.put("punishSeconds", PUNISH_SECONDS);
        base.put("streakStatus", 0);
        int mvp = pk.getIntValue("mvp");
        if (mvp != 0) {
            JSONObject user = store.user(mvp);
            JSONObject first = new JSONObject();
            first.put("uid", mvp);
            first.put("nickname", user.getString("nickname"));
            first.put("avatar", user.getString("avatar") == null ? "" : user.getString("avatar"));
            first.put("display", 5);
            first.put("countDown", subtype == 10 ? PUNISH_SECONDS : 0);
            base.put("firstUser", first);
        }
        JSONArray users = new JSONArray();
        for (int room : pkRooms(pk)) {
            JSONObject anchor = anchorOf(store, room);
            JSONObject u = new JSONObject();
            u.put("roomId", room);
            u.put("avatar", anchor.getString("avatar") == null ? "" : anchor.getString("avatar"));
            u.put("score", pk.getJSONObject("scores").getLongValue(String.valueOf(room)));
            u.put("winStreak", 0);
            users.add(u);
        }
        JSONObject dataJson = new JSONObject();
        dataJson.put("basedata", base);
        dataJson.put("users", users);
        for (int room : pkRooms(pk)) {
            JSONObject msg = new JSONObject();
            msg.put("type", 236);
            msg.put("subtype", subtype);
            msg.put("dataJson", dataJson.toJSONString());
            XmppServer.get().rooms.broadcast(room, msg);
        }
    }

    /** Type 223 subtype 4: a line of notice over the room. */
    static void roomNotice(int room, String text) {
        JSONObject msg = new JSONObject();
        msg.put("type", 223);
        msg.put("subtype", 4);
        msg.put("richtext", text);
        XmppServer.get().rooms.broadcast(room, msg);
    }

    /** The rooms the user is in now. */
    static List<Integer> roomsOf(int uid) {
        List<Integer> out = new ArrayList<>();
        for (JSONObject room : rows(server.store.table("rooms"))) {
            if (XmppServer.get().rooms.usersIn(room.getIntValue("roomid")).contains(uid)) {
                out.add(room.getIntValue("roomid"));
            }
        }
        return out;
    }

    /** The PK the room is in, unless it is over. */
    static JSONObject pkOf(Store store, int roomId) {
        for (JSONObject pk : rows(store.table("pks"))) {
            if (!"over".equals(pk.getString("phase")) && pkRooms(pk).contains(roomId)) {
                return pk;
            }
        }
        return null;
    }

    private static List<Integer> pkRooms(JSONObject pk) {
        return pk.getJSONArray("rooms").toJavaList(Integer.class);
    }

    private static JSONObject anchorOf(Store store, int roomId) {
        JSONObject room = store.find("rooms", "roomid", roomId);
        JSONObject anchor = room == null ? null : store.user(room.getIntValue("uid"));
        return anchor == null ? new JSONObject() : anchor;
    }

    /** The chest and panel boxes every room has: the ids of the treasureBoxes table. */
    static List<Integer> boxIds(Store store) {
        List<Integer> out = new ArrayList<>();
        JSONObject list = store.find("resourceLists", "name", "treasureBoxes");
        if (list != null) {
            for (JSONObject box : rows(list.getJSONArray("rows"))) {
                out.add(box.getIntValue("id"));
            }
        }
        return out;
    }

    /** The boxes a room shows, as initialRooms gives them: play box codes and treasure box ids (anchorOnly ones to the anchor). */
    public static void putBoxCodes(Store store, JSONObject data, boolean anchor) {
        JSONArray play = new JSONArray();
        JSONArray treasure = new JSONArray();
        JSONObject list = store.find("resourceLists", "name", "treasureBoxes");
        if (list != null) {
            for (JSONObject box : rows(list.getJSONArray("rows"))) {
                if (box.getBooleanValue("anchorOnly") && !anchor) {
                    continue;
                }
                (box.getIntValue("category") == 4 ? treasure : play).add(box.getIntValue("id"));
            }
        }
        data.put("playBoxCodes", play);
        data.put("treasureBoxes", treasure);
    }

    private static List<Integer> punishGiftIds(Store store) {
        List<Integer> out = new ArrayList<>();
        JSONObject list = store.find("resourceLists", "name", "constants");
        for (JSONObject c : rows(list.getJSONArray("rows"))) {
            if ("pk.punish.gift.ids".equals(c.getString("key"))) {
                for (String id : c.getString("value").split(",")) {
                    out.add(Integer.parseInt(id.trim()));
                }
            }
        }
        return out;
    }

    static JSONObject gift(Store store, int giftId) {
        JSONObject list = store.find("resourceLists", "name", "gifts");
        if (list != null) {
            for (JSONObject g : rows(list.getJSONArray("rows"))) {
                if (g.getIntValue("giftid") == giftId) {
                    return g;
                }
            }
        }
        return null;
    }

    private static JSONObject heldClothes(Store store, int uid, int adminPropId) {
        for (JSONObject held : rows(store.findAll("userClothes", "uid", uid))) {
            if (held.getIntValue("adminPropId") == adminPropId) {
                return held;
            }
        }
        return null;
    }

    private static JSONObject slideRoom(JSONObject room) {
        JSONObject anchor = server.store.user(room.getIntValue("uid"));
        JSONObject out = new JSONObject();
        out.put("roomid", room.getIntValue("roomid"));
        out.put("uid", String.valueOf(room.getIntValue("uid")));
        out.put("nickname", anchor == null ? "" : anchor.getString("nickname"));
        out.put("avatar", anchor == null ? "" : anchor.getString("avatar"));
        out.put("live_status", room.getIntValue("live_status"));
        out.put("member_num", room.getIntValue("member_num"));
        out.put("big_avatar", server.baseUrl() + "/files/home/cover-" + room.getIntValue("roomid") + ".png");
        return out;
    }

    private static JSONObject preloadJson(JSONObject p) {
        JSONObject out = new JSONObject();
        out.put("id", p.getIntValue("id"));
        out.put("url", server.baseUrl() + "/files/preload/" + p.getString("name") + ".zip");
        out.put("code", p.getString("name"));
        out.put("version", p.getIntValue("version"));
        out.put("category", p.getIntValue("category"));
        out.put("sourceType", 0);
        out.put("priority", p.getIntValue("priority"));
        return out;
    }

    /** A zip holding a manifest and, in folder res, a data file of sizeKb KB (incompressible, as media are). */
    private static byte[] zip(String name, int sizeKb) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(bytes)) {
                out.putNextEntry(new ZipEntry("manifest.json"));
                out.write(("{\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
                out.putNextEntry(new ZipEntry("res/"));
                out.closeEntry();
                out.putNextEntry(new ZipEntry("res/" + name + ".bin"));
                byte[] data = new byte[sizeKb * 1024];
                new Random(name.hashCode()).nextBytes(data);
                out.write(data);
                out.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String remain(long expire) {
        long days = Math.max(0, (expire - now() + 86399) / 86400);
        return "剩余" + days + "天";
    }

    private static void appendRows(Store store, String listName, JSONArray extra) {
        JSONObject list = store.find("resourceLists", "name", listName);
        if (list != null) {
            list.getJSONArray("rows").addAll(extra);
        }
    }

    private static void addList(Store store, String name, JSONArray rows) {
        JSONObject list = new JSONObject();
        list.put("name", name);
        list.put("version", 1);
        list.put("rows", rows);
        store.table("resourceLists").add(list);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean claimedToday(Store store, int uid) {
        String today = RoomApi.today();
        return rows(store.findAll("rewardClaims", "uid", uid)).stream().anyMatch(c -> today.equals(c.getString("date")));
    }

    static List<JSONObject> rows(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : array) {
            out.add((JSONObject) o);
        }
        return out;
    }
}
