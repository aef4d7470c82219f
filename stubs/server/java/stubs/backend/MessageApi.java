// Messages area of the backend stand-in: reports from a chat (20004 action 3), the gifts of a
// private chat (20025, 20026) and its props (10083, 10085), comment notifications (10064), push
// settings (200037 to 200039), the customer-service uploads (10117, 10122) and user report
// (SAVE_USER_INFO), the emoji list that the constant enmojiJsonUrl points at, and the notices of
// comments, praises and the friend feed, sent as chat messages of the server's accounts.
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import stubs.xmpp.XmppServer;

public class MessageApi {
    /** The bag's tab in the gift panel. */
    static final String BAG_TAB = "背包";

    /** Files sent in the customer-service chat, by id. */
    private static final Map<Integer, BackendServer.Raw> uploads = new ConcurrentHashMap<>();
    private static int lastUpload;

    public static void register(BackendServer server) {
        Store store = server.store;
        // The emoji list's address is a constant of the resource tables; it names this server.
        synchronized (store) {
            JSONObject constants = store.find("resourceLists", "name", "constants");
            if (constants != null) {
                JSONObject row = new JSONObject();
                row.put("key", "enmojiJsonUrl");
                row.put("value", server.baseUrl() + "/v2/emoji/list");
                constants.getJSONArray("rows").add(row);
            }
        }

        // The emoji list: each code with its picture and still picture.
        server.route("v2/emoji/list", call -> {
            JSONArray emoji = new JSONArray();
            synchronized (store) {
                for (JSONObject e : ProfileApi.rows(store.table("emoji"))) {
                    JSONObject out = new JSONObject();
                    out.put("code", e.getString("code"));
                    out.put("url", server.baseUrl() + "/files/emoji/" + e.getIntValue("id") + ".png");
                    out.put("static_url", server.baseUrl() + "/files/emoji/" + e.getIntValue("id") + "s.png");
                    emoji.add(out);
                }
            }
            JSONObject group = new JSONObject();
            group.put("emoji", emoji);
            JSONArray groups = new JSONArray();
            groups.add(group);
            JSONObject data = new JSONObject();
            data.put("emoji_list", groups);
            return BackendServer.ok(data);
        });
        server.route("files/emoji/(\\d+)(s?)\\.png", call -> {
            JSONObject e = store.find("emoji", "id", call.pathInt(1));
            return e == null ? null : square(Color.decode(e.getString("color")), call.match.group(2).isEmpty() ? 64 : 48);
        });

        // The service center's web page: the hotline, QQ service (through the app's "mifeng"
        // object) and the link that closes the page.
        server.route("web/service", call -> {
            String html = "<html><head><meta charset=\"utf-8\"><title>客服中心</title></head><body><h1>客服中心</h1>"
                    + "<p><a href=\"javascript:mifeng.startTel('4000000000')\">客服热线 400-000-0000</a></p>"
                    + "<p><a href=\"javascript:mifeng.startQQ('800012345')\">QQ客服</a></p>"
                    + "<p><a href=\"yujia://webview/exit\">返回</a></p></body></html>";
            return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });

        // A report of a user from a private chat or a room (action 3); the room's other actions
        // belong to the room.
        server.taskAction(20004, 3, call -> {
            int me = call.requireUid();
            int fuid = call.getInt("fuid", 0);
            synchronized (store) {
                if (store.user(fuid) == null || fuid == me) {
                    return BackendServer.reply(-1, "举报对象不存在", null);
                }
                JSONObject report = new JSONObject();
                report.put("uid", me);
                report.put("fuid", fuid);
                report.put("roomid", call.getInt("roomid", 0));
                report.put("note", call.get("note"));
                report.put("dateline", ProfileApi.now());
                store.table("reports").add(report);
            }
            return BackendServer.reply(0, "举报成功，我们会尽快处理", null);
        });

        // The gift panel of a private chat: gifts by category, the caller's bag and balance.
        server.task(20025, call -> {
            int me = call.requireUid();
            JSONObject data = new JSONObject();
            synchronized (store) {
                JSONArray tabs = new JSONArray();
                List<JSONObject> categories = ProfileApi.rows(resourceRows(store, "giftCategories"));
                categories.sort(Comparator.comparingInt(c -> c.getIntValue("displayOrder")));
                for (JSONObject category : categories) {
                    if (category.getIntValue("status") != 1) {
                        continue;
                    }
                    JSONArray gifts = new JSONArray();
                    for (JSONObject g : ProfileApi.rows(resourceRows(store, "gifts"))) {
                        if (g.getIntValue("category") == category.getIntValue("categoryId") && g.getIntValue("status") == 1
                                && g.getIntValue("isTest") == 0) {
                            gifts.add(giftJson(server, g, 0));
                        }
                    }
                    tabs.add(tab(category.getString("name"), gifts));
                }
                tabs.add(tab(BAG_TAB, bag(server, me)));
                data.put("gift_list", tabs);
                JSONArray tpls = new JSONArray();
                for (JSONObject t : ProfileApi.rows(resourceRows(store, "giftTemplates"))) {
                    JSONObject out = new JSONObject();
                    out.put("gifttpl_id", t.getIntValue("tplId"));
                    out.put("count", t.getIntValue("count"));
                    out.put("note", t.getString("note"));
                    tpls.add(out);
                }
                data.put("gifttpls", tpls);
                data.put("money", store.user(me).getIntValue("gold"));
            }
            return BackendServer.ok(data);
        });

        // Sends a gift to a user: from the bag (category 999) or bought with the balance.
        server.task(20026, call -> {
            int me = call.requireUid();
            int fuid = call.getInt("fuid", 0);
            int count = call.getInt("giftcount", 1);
            boolean fromBag = "999".equals(call.get("category"));
            synchronized (store) {
                JSONObject gift = findRow(resourceRows(store, "gifts"), "giftid", call.get("giftid"));
                JSONObject user = store.user(me);
                if (gift == null || gift.getIntValue("status") != 1) {
                    return BackendServer.reply(-1, "礼物不存在", null);
                }
                if (store.user(fuid) == null || fuid == me) {
                    return BackendServer.reply(-1, "不能给该用户送礼", null);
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
                    if (held.getIntValue("count") == 0) {
                        store.table("giftBag").remove(held);
                    }
                } else {
                    if (user.getIntValue("gold") < value) {
                        return BackendServer.reply(-300, "余额不足，请先充值", null);
                    }
                    user.put("gold", user.getIntValue("gold") - value);
                }
                JSONObject record = new JSONObject();
                record.put("fromUid", me);
                record.put("toUid", fuid);
                record.put("giftId", gift.getIntValue("giftid"));
                record.put("count", count);
                record.put("value", value);
                record.put("dateline", ProfileApi.now());
                store.table("giftRecords").add(record);
                feedNews(store, me, 2, user.getString("nickname") + "送出了" + gift.getString("name"));
                JSONObject data = new JSONObject();
                data.put("money", user.getIntValue("gold"));
                data.put("giftid", gift.getIntValue("giftid"));
                data.put("giftname", gift.getString("name"));
                data.put("giftimage", giftJson(server, gift, 0).getString("pic_url"));
                data.put("giftcount", count);
                data.put("lotterycount", 0);
                data.put("lotterygold", 0);
                data.put("packagegifts", bag(server, me));
                return BackendServer.reply(0, "赠送成功", data);
            }
        });

        // The props a user may use on the person they chat with, with the number they hold.
        server.task(10083, call -> {
            int me = call.requireUid();
            JSONArray props = new JSONArray();
            synchronized (store) {
                for (JSONObject p : ProfileApi.rows(store.table("chatProps"))) {
                    JSONObject out = new JSONObject();
                    out.put("id", p.getIntValue("pid"));
                    out.put("name", p.getString("name"));
                    out.put("type", p.getIntValue("type"));
                    out.put("price", p.getIntValue("price"));
                    JSONObject held = heldProp(store, me, p.getIntValue("pid"));
                    out.put("count", held == null ? 0 : held.getIntValue("count"));
                    props.add(out);
                }
            }
            JSONObject data = new JSONObject();
            data.put("props", props);
            return BackendServer.ok(data);
        });

        // Uses a prop on a user: one held is used up, otherwise its price comes off the balance.
        // The locating prop (type 3) answers with where that user is.
        server.task(10085, call -> {
            int me = call.requireUid();
            int fuid = call.getInt("fuid", 0);
            synchronized (store) {
                JSONObject prop = store.find("chatProps", "pid", call.get("admin_pid"));
                JSONObject target = store.user(fuid);
                if (prop == null) {
                    return BackendServer.reply(-1, "道具不存在", null);
                }
                if (target == null || fuid == me) {
                    return BackendServer.reply(-1, "不能对该用户使用道具", null);
                }
                JSONObject held = heldProp(store, me, prop.getIntValue("pid"));
                JSONObject user = store.user(me);
                if (held != null && held.getIntValue("count") > 0) {
                    held.put("count", held.getIntValue("count") - 1);
                } else if (user.getIntValue("gold") < prop.getIntValue("price")) {
                    return BackendServer.reply(-300, "余额不足，请先充值", null);
                } else {
                    user.put("gold", user.getIntValue("gold") - prop.getIntValue("price"));
                }
                JSONObject use = new JSONObject();
                use.put("uid", me);
                use.put("fuid", fuid);
                use.put("pid", prop.getIntValue("pid"));
                use.put("dateline", ProfileApi.now());
                store.table("propUses").add(use);
                JSONObject data = new JSONObject();
                data.put("money", user.getIntValue("gold"));
                if (prop.getIntValue("type") == 3) {
                    data.put("latitude", String.valueOf(target.getDoubleValue("latitude")));
                    data.put("longitude", String.valueOf(target.getDoubleValue("longitude")));
                }
                return BackendServer.reply(0, prop.getString("name") + "使用成功", data);
            }
        });

        // Comments others left on the caller's photos, newest first.
        server.task(10064, call -> {
            int me = call.requireUid();
            List<JSONObject> comments = new ArrayList<>();
            synchronized (store) {
                for (JSONObject c : ProfileApi.rows(store.table("photoComments"))) {
                    JSONObject photo = store.find("photos", "pid", c.get("pid"));
                    if (photo != null && photo.getIntValue("uid") == me && c.getIntValue("uid") != me) {
                        JSONObject user = store.user(c.getIntValue("uid"));
                        JSONObject out = new JSONObject();
                        out.put("id", c.getIntValue("id"));
                        out.put("uid", c.getIntValue("uid"));
                        out.put("nickname", user == null ? "" : user.getString("nickname"));
                        out.put("avatar", user == null ? "" : user.getString("avatar"));
                        out.put("pid", photo.getIntValue("pid"));
                        out.put("photo_url", server.baseUrl() + "/" + photo.getString("url"));
                        out.put("content", c.getString("content"));
                        out.put("dateline", c.getLongValue("dateline"));
                        comments.add(out);
                    }
                }
            }
            comments.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("dateline")).reversed());
            JSONObject data = new JSONObject();
            data.put("comments", new JSONArray(new ArrayList<Object>(page(comments, call.getInt("startindex", 0),
                    call.getInt("recordnum", 20)))));
            return BackendServer.ok(data);
        });

        // Push settings: the master switch and, while it is on, the followed members with theirs.
        server.task(200037, call -> {
            int me = call.requireUid();
            JSONObject data = new JSONObject();
            synchronized (store) {
                boolean on = pushOn(store, me);
                data.put("push_switch", on ? 1 : 0);
                List<JSONObject> follows = ProfileApi.rows(store.findAll("follows", "uid", me));
                follows.sort(Comparator.comparingLong((JSONObject f) -> f.getLongValue("dateline")).reversed());
                JSONArray members = new JSONArray();
                for (JSONObject f : page(follows, call.getInt("startIndex", 0), call.getInt("recordNum", 10))) {
                    JSONObject user = store.user(f.getIntValue("fuid"));
                    if (user == null) {
                        continue;
                    }
                    JSONObject member = new JSONObject();
                    member.put("uid", user.getIntValue("uid"));
                    member.put("nickname", user.getString("nickname"));
                    member.put("avatar", user.getString("avatar"));
                    JSONObject setting = memberPush(store, me, user.getIntValue("uid"));
                    member.put("push", setting == null ? 1 : setting.getIntValue("push"));
                    members.add(member);
                }
                data.put("members", members);
            }
            return BackendServer.ok(data);
        });
        // One followed member's live notices on (push 1) or off (0).
        server.task(200038, call -> {
            int me = call.requireUid();
            int fuid = call.getInt("fuid", 0);
            int push = call.getInt("push", -1);
            synchronized (store) {
                if (push != 0 && push != 1) {
                    return BackendServer.reply(-1, "参数错误", null);
                }
                boolean follows = false;
                for (JSONObject f : ProfileApi.rows(store.findAll("follows", "uid", me))) {
                    follows |= f.getIntValue("fuid") == fuid;
                }
                if (!follows) {
                    return BackendServer.reply(-1, "未关注该用户", null);
                }
                JSONObject setting = memberPush(store, me, fuid);
                if (setting == null) {
                    setting = new JSONObject();
                    setting.put("uid", me);
                    setting.put("fuid", fuid);
                    store.table("memberPush").add(setting);
                }
                setting.put("push", push);
            }
            return BackendServer.reply(0, push == 1 ? "已开启推送" : "已关闭推送", null);
        });
        // The master switch: push_switch 1 closes every push, 0 opens them.
        server.task(200039, call -> {
            int me = call.requireUid();
            int close = call.getInt("push_switch", -1);
            synchronized (store) {
                if (close != 0 && close != 1) {
                    return BackendServer.reply(-1, "参数错误", null);
                }
                JSONObject setting = store.find("pushSettings", "uid", me);
                if (setting == null) {
                    setting = new JSONObject();
                    setting.put("uid", me);
                    store.table("pushSettings").add(setting);
                }
                setting.put("push", close == 0 ? 1 : 0);
            }
            return BackendServer.reply(0, close == 0 ? "已开启推送" : "已关闭推送", null);
        });

        // A photo (10117) or a video (10122) sent in the customer-service chat.
        server.task(10117, call -> {
            int me = call.requireUid();
            byte[] image = call.files.get("imagePath");
            if (image == null || image.length == 0) {
                return BackendServer.reply(-1, "图片上传失败", null);
            }
            String url = keepUpload(server, me, "jpg", "image/jpeg", image);
            JSONObject data = new JSONObject();
            data.put("bigImg", url);
            data.put("smallImg", url);
            return BackendServer.reply(0, "上传成功", data);
        });
        server.task(10122, call -> {
            int me = call.requireUid();
            byte[] video = call.files.get("videoPath");
            if (video == null || video.length == 0) {
                return BackendServer.reply(-1, "视频上传失败", null);
            }
            JSONObject data = new JSONObject();
            data.put("videoUrl", keepUpload(server, me, "mp4", "video/mp4", video));
            return BackendServer.reply(0, "上传成功", data);
        });
        server.route("files/chat/(\\d+)\\.(jpg|mp4)", call -> uploads.get(call.pathInt(1)));

        // The device and app details the customer-service chat reports for its agents.
        server.route("v2/users/extendibleFunction/SAVE_USER_INFO", call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject info = store.find("serviceUserInfo", "uid", me);
                if (info == null) {
                    info = new JSONObject();
                    info.put("uid", me);
                    store.table("serviceUserInfo").add(info);
                }
                for (String key : new String[]{"appVersion", "phoneType", "network", "createDateTime"}) {
                    info.put(key, call.get(key));
                }
            }
            return BackendServer.ok(null);
        });
    }

    /**
     * A notice to user to, sent through the chat server as account (1000038 comments, 1000042
     * praises, 1000048 the friend feed), whose messages the conversation list shows as those rows.
     * A feed notice's extra is its feed tab (10063's type); other notices have none (null).
     */
    static void notice(int account, String name, int to, String content, Object extra) {
        JSONObject body = new JSONObject();
        body.put("type", 1);
        body.put("content", content);
        body.put("extra", extra);
        body.put("nickname", name);
        body.put("time", ProfileApi.now());
        XmppServer.get().send(account, to, body.toJSONString());
    }

    /** News of user uid for the friend feed of each of their fans, under feed tab type (10063's). */
    static void feedNews(Store store, int uid, int type, String content) {
        for (JSONObject f : ProfileApi.rows(store.findAll("follows", "fuid", uid))) {
            notice(1000048, "好友动态", f.getIntValue("uid"), content, type);
        }
    }

    /** Whether the user's pushes are on (the default). */
    static boolean pushOn(Store store, int uid) {
        JSONObject setting = store.find("pushSettings", "uid", uid);
        return setting == null || setting.getIntValue("push") == 1;
    }

    private static JSONObject memberPush(Store store, int uid, int fuid) {
        for (JSONObject row : ProfileApi.rows(store.findAll("memberPush", "uid", uid))) {
            if (row.getIntValue("fuid") == fuid) {
                return row;
            }
        }
        return null;
    }

    private static String keepUpload(BackendServer server, int uid, String ext, String type, byte[] bytes) {
        int id;
        synchronized (uploads) {
            id = ++lastUpload;
        }
        uploads.put(id, new BackendServer.Raw(type, bytes));
        JSONObject row = new JSONObject();
        row.put("id", id);
        row.put("uid", uid);
        row.put("kind", ext);
        row.put("size", bytes.length);
        row.put("dateline", ProfileApi.now());
        server.store.table("chatUploads").add(row);
        return server.baseUrl() + "/files/chat/" + id + "." + ext;
    }

    private static JSONArray resourceRows(Store store, String name) {
        JSONObject list = store.find("resourceLists", "name", name);
        return list == null ? new JSONArray() : list.getJSONArray("rows");
    }

    private static JSONObject findRow(JSONArray rows, String field, Object value) {
        for (JSONObject row : ProfileApi.rows(rows)) {
            if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject tab(String name, JSONArray gifts) {
        JSONObject tab = new JSONObject();
        tab.put("name", name);
        tab.put("gifts", gifts);
        return tab;
    }

    private static JSONObject giftJson(BackendServer server, JSONObject g, int held) {
        JSONObject out = new JSONObject();
        out.put("giftid", g.getIntValue("giftid"));
        out.put("name", g.getString("name"));
        out.put("note", g.getString("note"));
        out.put("price", g.getIntValue("price"));
        out.put("subcategory", g.getIntValue("subcategory"));
        out.put("pic_url", server.baseUrl() + "/files/badge/gift_" + g.getIntValue("giftid") + ".png");
        out.put("gift_num", held);
        return out;
    }

    private static JSONObject bagRow(Store store, int uid, int giftId) {
        for (JSONObject row : ProfileApi.rows(store.findAll("giftBag", "uid", uid))) {
            if (row.getIntValue("giftid") == giftId) {
                return row;
            }
        }
        return null;
    }

    /** The gifts in the user's bag, with the number held. */
    private static JSONArray bag(BackendServer server, int uid) {
        JSONArray out = new JSONArray();
        for (JSONObject held : ProfileApi.rows(server.store.findAll("giftBag", "uid", uid))) {
            JSONObject gift = findRow(resourceRows(server.store, "gifts"), "giftid", held.get("giftid"));
            if (gift != null && held.getIntValue("count") > 0) {
                out.add(giftJson(server, gift, held.getIntValue("count")));
            }
        }
        return out;
    }

    private static JSONObject heldProp(Store store, int uid, int pid) {
        for (JSONObject row : ProfileApi.rows(store.findAll("userProps", "uid", uid))) {
            if (row.getIntValue("pid") == pid) {
                return row;
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> list, int start, int count) {
        int from = Math.max(0, Math.min(start, list.size()));
        return list.subList(from, Math.min(list.size(), from + Math.max(0, count)));
    }

    /** A plain square picture of this colour. */
    private static BackendServer.Raw square(Color color, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new BackendServer.Raw("image/png", out.toByteArray());
    }
}
