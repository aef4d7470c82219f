// Backend stand-in, profile and social area: user cards (1004, 200029, 200031, 1008, the achieve
// script, rankinfo, the in-room card), profile edits (20031, 10091), avatar and photo uploads
// (1013, 1005; the files are kept and served back under files/profile/), the photo wall with
// praise, comments and reports (1011, 10021, 10050, 10051, 10065), follows and fans (10052, 10015,
// 10018), the friend feed (10063), the blacklist (10058, 10059), medals, pretty numbers (20111 to
// 20114) and contribution rankings (fansrank). Levels and rankings are computed from the table
// giftRecords {fromUid, toUid, value, dateline}, where sent gifts are recorded.
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Handlers installed by register answer with JSON built from rows of the shared Store, and most of
 * them read and change those rows inside synchronized (store), so a lookup and the change it leads
 * to happen together. Shared helpers derive what many handlers show. A user's level comes from
 * summing giftRecords values and taking the highest rung of the sorted levels ladder at or below
 * that sum. Reading a profile creates its row on first use. Uploads are kept only in a static
 * in-memory map, under ids handed out by keep, and are served back by number.
 */
public class ProfileApi {
    static final int MAX_COMMENT = 50;
    /** The birthday an account gets when it is created without one (the app asks for age 12+). */
    static final String DEFAULT_BIRTHDAY = "1995-01-01";
    /** Profile fields the app edits through 20031 that live on the profiles row. */
    private static final String[] PROFILE_FIELDS = {"address", "occupation", "company", "graduateschool",
            "affectivestatus", "height", "weight", "bloodtype", "salary", "measurements", "location", "interest"};

    /** Uploaded files (photos, voice notes, avatars) by id. */
    private static final Map<Integer, byte[]> files = new ConcurrentHashMap<>();
    private static int lastFile;

    public static void register(BackendServer server) {
        Store store = server.store;

        server.route("files/profile/(\\d+)\\.(jpg|amr)", call -> {
            byte[] bytes = files.get(call.pathInt(1));
            return bytes == null ? null
                    : new BackendServer.Raw("jpg".equals(call.match.group(2)) ? "image/jpeg" : "audio/amr", bytes);
        });
        // Level and medal badges: a plain coloured square per level or medal.
        server.route("files/badge/([a-z]+)_(\\d+)\\.png", call -> badge(call.match.group(1), call.pathInt(2)));

        // The level pages the app shows in its web view: the wealth (rich) or star (anchor) level
        // with the score still missing to the next one, as the app passes them.
        server.route("web/+level/(rich|anchor)", call -> {
            boolean rich = "rich".equals(call.match.group(1));
            int level = call.getInt("level", 0) + (rich ? 1 : 0);
            String html = "<html><head><meta charset=\"utf-8\"><title>" + (rich ? "财富等级" : "明星等级") + "</title></head><body>"
                    + "<h1>" + (rich ? "财富等级" : "明星等级") + " Lv." + level + "</h1>"
                    + "<p>当前 " + call.getInt("score_down", 0) + "，升级需要 " + call.getInt("score_up", 0) + "</p>"
                    + "<p>距离下一级还差 " + call.getInt("short_score", 0) + "</p></body></html>";
            return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });

        // The card of a user as the caller sees it.
        server.task(1004, call -> {
            int me = call.requireUid();
            JSONObject user = store.user(call.getInt("fuid", me));
            if (user == null) {
                return BackendServer.reply(-1, "用户不存在", null);
            }
            JSONObject data = new JSONObject();
            synchronized (store) {
                data.put("user", card(server, me, user));
                data.put("vip_status", vipLevel(store, user.getIntValue("uid")));
            }
            data.put("v_url", "");
            return BackendServer.ok(data);
        });

        // The caller's army: whether they joined one, its id and their role in it.
        server.task(200029, call -> {
            int uid = call.getInt("uid", call.requireUid());
            JSONObject member = store.find("armyMembers", "uid", uid);
            JSONObject data = new JSONObject();
            data.put("isJoin", member == null ? 0 : 1);
            data.put("armyGroupId", member == null ? 0 : member.getIntValue("armyGroupId"));
            data.put("role", member == null ? 0 : member.getIntValue("role"));
            return BackendServer.ok(data);
        });

        // Guard, VIP, worn clothes and whether the user holds a pretty number.
        server.task(200031, call -> {
            int uid = call.getInt("uid", call.requireUid());
            JSONObject data = new JSONObject();
            synchronized (store) {
                long now = System.currentTimeMillis() / 1000;
                String guardAvatar = "";
                for (Object o : store.findAll("guards", "anchorUid", uid)) {
                    JSONObject g = (JSONObject) o;
                    JSONObject guard = store.user(g.getIntValue("uid"));
                    if (g.getLongValue("expire") > now && guard != null) {
                        guardAvatar = guard.getString("avatar") == null ? "" : guard.getString("avatar");
                    }
                }
                data.put("guardAvatar", guardAvatar);
                int vip = vipLevel(store, uid);
                data.put("vip", vip == 0 ? "" : "VIP" + vip);
                String clothes = "";
                for (Object o : store.findAll("userClothes", "uid", uid)) {
                    JSONObject c = (JSONObject) o;
                    if (c.getIntValue("wearing") == 1 && c.getLongValue("expire") > now) {
                        clothes = c.getString("image");
                    }
                }
                data.put("clothes", clothes);
                data.put("hasPrettyNo", !ownedPrettyNumbers(store, uid).isEmpty());
            }
            return BackendServer.ok(data);
        });

        // The caller's balances and the recharge products.
        server.task(1008, call -> {
            JSONObject me = store.user(call.requireUid());
            JSONObject data = new JSONObject();
            data.put("money", me.getIntValue("gold"));
            data.put("diamond", me.getIntValue("diamond"));
            JSONArray products = new JSONArray();
            for (Object o : store.table("rechargeProducts")) {
                JSONObject p = (JSONObject) o;
                if (p.getString("type") == null || p.getString("type").equals(call.get("type"))) {
                    products.add(p);
                }
            }
            data.put("convert", products);
            return BackendServer.ok(data);
        });

        // Balances and the wealth and star levels of a user.
        server.route("serv_getprofile_achieve\\.php", call -> {
            call.requireUid();
            JSONObject user = store.user(call.getInt("fuid", call.requireUid()));
            if (user == null) {
                return BackendServer.reply(-1, "用户不存在", null);
            }
            int uid = user.getIntValue("uid");
            JSONObject data = new JSONObject();
            synchronized (store) {
                data.put("money", String.valueOf(user.getIntValue("gold")));
                data.put("diamond", String.valueOf(user.getIntValue("diamond")));
                data.put("exp_info", level(server, "wealth", giftSum(store, "fromUid", uid, 0)));
                data.put("anchor_info", level(server, "star", giftSum(store, "toUid", uid, 0)));
                data.put("total", String.valueOf(giftSum(store, "fromUid", uid, 0)));
            }
            return BackendServer.ok(data);
        });

        // The top three contributors of a user, and the ranking tabs the user hides.
        server.route("v2/users/(\\d+)/rankinfo", call -> {
            int uid = call.pathInt(1);
            JSONObject data = new JSONObject();
            synchronized (store) {
                data.put("fansRanks", contributors(server, uid, "total", 0, 3));
                JSONObject profile = profile(store, uid);
                data.put("hiddenRank", profile.getString("hiddenRank") == null ? "" : profile.getString("hiddenRank"));
            }
            return BackendServer.ok(data);
        });
        // The contribution ranking of a user by day, week, month or total.
        server.route("v2/users/(\\d+)/fansrank/(day|week|month|total)", call -> {
            JSONObject data = new JSONObject();
            synchronized (store) {
                data.put("fansRanks", contributors(server, call.pathInt(1), call.match.group(2),
                        call.getInt("start", 0), call.getInt("count", 20)));
            }
            return BackendServer.ok(data);
        });

        // A user's card inside a room.
        server.route("v2/yrooms/(\\d+)/user/(\\d+)", call -> {
            int me = call.requireUid();
            int roomId = call.pathInt(1);
            JSONObject user = store.user(call.pathInt(2));
            if (user == null) {
                return BackendServer.reply(-1, "用户不存在", null);
            }
            int uid = user.getIntValue("uid");
            JSONObject data = new JSONObject();
            synchronized (store) {
                JSONObject u = new JSONObject();
                u.put("uid", uid);
                u.put("nickname", user.getString("nickname"));
                u.put("avatar", user.getString("avatar"));
                u.put("big_avatar", user.getString("avatar"));
                u.put("showid", showId(store, uid));
                u.put("gender", user.getIntValue("gender"));
                u.put("intro", user.getString("intro"));
                u.put("city", profile(store, uid).getString("location"));
                u.put("relation", relation(store, me, uid));
                int role = 0;
                for (Object o : store.findAll("roomAdmins", "roomid", roomId)) {
                    if (((JSONObject) o).getIntValue("uid") == uid) {
                        role = ((JSONObject) o).getIntValue("role");
                    }
                }
                u.put("role", role);
                // the room's part: role, anonymity, who may manage (RoomApi)
                RoomApi.cardFields(server, roomId, me, uid, u);
                u.put("follow_count", store.findAll("follows", "uid", uid).size());
                u.put("fans_count", store.findAll("follows", "fuid", uid).size());
                u.put("sent_diamonds", giftSum(store, "fromUid", uid, 0));
                u.put("star_value", giftSum(store, "toUid", uid, 0));
                u.put("level_icon", server.baseUrl() + "/files/badge/wealth_" + level(server, "wealth", giftSum(store, "fromUid", uid, 0)).getIntValue("grade") + ".png");
                data.put("user", u);
                data.put("medals", wornMedalImages(server, uid));
                JSONObject clothes = null;
                for (Object o : store.findAll("userClothes", "uid", uid)) {
                    if (((JSONObject) o).getIntValue("wearing") == 1) {
                        clothes = (JSONObject) o;
                    }
                }
                data.put("CLOTHES", clothes == null ? "" : clothes.getString("image"));
            }
            return BackendServer.ok(data);
        });

        // Edits one field of the caller's profile: "field" names it and the same key holds the value.
        server.task(20031, call -> {
            int me = call.requireUid();
            String field = String.valueOf(call.get("field"));
            String value = call.get(field) == null ? "" : call.get(field).trim();
            synchronized (store) {
                JSONObject user = store.user(me);
                switch (field) {
                    case "username":
                        if (value.length() < 2 || value.length() > 20) {
                            return BackendServer.reply(-1, "昵称长度为2-20个字", null);
                        }
                        for (Object o : store.table("users")) {
                            JSONObject other = (JSONObject) o;
                            if (other != user && value.equals(other.getString("nickname"))) {
                                return BackendServer.reply(-1, "该昵称已被使用", null);
                            }
                        }
                        user.put("nickname", value);
                        break;
                    case "intro":
                        if (value.length() > 50) {
                            return BackendServer.reply(-1, "签名不能超过50个字", null);
                        }
                        user.put("intro", value);
                        break;
                    case "gender":
                        if (!"1".equals(value) && !"2".equals(value)) {
                            return BackendServer.reply(-1, "请选择性别", null);
                        }
                        if (profile(store, me).getIntValue("genderChanged") == 1) {
                            return BackendServer.reply(-1, "性别只能修改一次", null);
                        }
                        user.put("gender", Integer.parseInt(value));
                        profile(store, me).put("genderChanged", 1);
                        break;
                    case "height":
                    case "weight":
                        try {
                            profile(store, me).put(field, Integer.parseInt(value));
                        } catch (NumberFormatException e) {
                            return BackendServer.reply(-1, "请输入数字", null);
                        }
                        break;
                    default:
                        if (!java.util.Arrays.asList(PROFILE_FIELDS).contains(field)) {
                            return BackendServer.reply(-1, "不能修改该项", null);
                        }
                        profile(store, me).put(field, value);
                        break;
                }
            }
            return BackendServer.reply(0, "修改成功", null);
        });

        // The hobbies a user can choose from.
        server.task(10091, call -> {
            call.requireUid();
            JSONObject data = new JSONObject();
            data.put("hobby", store.table("hobbies"));
            return BackendServer.ok(data);
        });

        // A new avatar for the caller.
        server.task(1013, call -> {
            int me = call.requireUid();
            byte[] image = call.files.get("imagePath");
            if (image == null || image.length == 0) {
                return BackendServer.reply(-1, "请选择图片", null);
            }
            String url = server.baseUrl() + "/files/profile/" + keep(image) + ".jpg";
            synchronized (store) {
                store.user(me).put("avatar", url);
            }
            JSONObject data = new JSONObject();
            data.put("avatar", url);
            return BackendServer.reply(0, "头像修改成功", data);
        });

        // A photo for the caller's wall, with its optional voice note.
        server.task(1005, call -> {
            int me = call.requireUid();
            byte[] image = call.files.get("imagePath");
            if (image == null || image.length == 0) {
                return BackendServer.reply(-1, "请选择照片", null);
            }
            JSONObject photo = new JSONObject();
            synchronized (store) {
                photo.put("pid", store.nextId("photos", "pid"));
                photo.put("uid", me);
                photo.put("url", "files/profile/" + keep(image) + ".jpg");
                byte[] voice = call.files.get("audiopath");
                if (voice != null && voice.length > 0) {
                    photo.put("voice_url", "files/profile/" + keep(voice) + ".amr");
                    photo.put("voice_duration", call.getInt("duration", 0));
                }
                photo.put("note", call.get("note"));
                photo.put("tags", call.get("tags"));
                photo.put("kind", call.getInt("type", 0));
                photo.put("dateline", now());
                store.table("photos").add(photo);
                MessageApi.feedNews(store, me, 1, store.user(me).getString("nickname") + "上传了新照片");
            }
            JSONObject data = new JSONObject();
            data.put("photo", photoJson(server, photo, me));
            return BackendServer.reply(0, "上传成功", data);
        });

        // A user's photo wall, newest first.
        server.task(1011, call -> {
            int me = call.requireUid();
            int uid = call.getInt("fuid", me);
            JSONArray album = new JSONArray();
            synchronized (store) {
                List<JSONObject> photos = rows(store.findAll("photos", "uid", uid));
                photos.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("dateline"))
                        .thenComparingInt(p -> p.getIntValue("pid")).reversed());
                for (JSONObject p : page(photos, call.getInt("startindex", 0), call.getInt("recordnum", 20))) {
                    album.add(photoJson(server, p, me));
                }
            }
            JSONObject data = new JSONObject();
            data.put("album", album);
            return BackendServer.ok(data);
        });

        // Praises a photo (type praisephoto) or reports it (any other type, with a reason).
        server.task(10021, call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject photo = store.find("photos", "pid", call.get("pid"));
                if (photo == null) {
                    return BackendServer.reply(-1, "照片不存在", null);
                }
                if ("praisephoto".equals(call.get("type"))) {
                    for (Object o : store.findAll("photoPraises", "pid", photo.get("pid"))) {
                        if (((JSONObject) o).getIntValue("uid") == me) {
                            return BackendServer.reply(-1, "已经赞过了", null);
                        }
                    }
                    JSONObject praise = new JSONObject();
                    praise.put("pid", photo.getIntValue("pid"));
                    praise.put("uid", me);
                    praise.put("dateline", now());
                    store.table("photoPraises").add(praise);
                    if (photo.getIntValue("uid") != me) {
                        MessageApi.notice(1000042, "赞", photo.getIntValue("uid"), store.user(me).getString("nickname") + "赞了你的照片", null);
                    }
                    return BackendServer.reply(0, "已赞", null);
                }
                String note = call.get("note") == null ? "" : call.get("note").trim();
                if (note.isEmpty()) {
                    return BackendServer.reply(-1, "请填写举报原因", null);
                }
                JSONObject report = new JSONObject();
                report.put("pid", photo.getIntValue("pid"));
                report.put("uid", me);
                report.put("type", call.get("type"));
                report.put("note", note);
                report.put("dateline", now());
                store.table("photoReports").add(report);
            }
            return BackendServer.reply(0, "举报成功", null);
        });

        // The comments under a photo, newest first.
        server.task(10050, call -> {
            call.requireUid();
            JSONArray messages = new JSONArray();
            synchronized (store) {
                List<JSONObject> comments = rows(store.findAll("photoComments", "pid", call.get("pid")));
                comments.sort(Comparator.comparingInt((JSONObject c) -> c.getIntValue("id")).reversed());
                for (JSONObject c : page(comments, call.getInt("startindex", 0), call.getInt("recordnum", 20))) {
                    JSONObject out = new JSONObject();
                    JSONObject author = store.user(c.getIntValue("uid"));
                    out.put("id", c.getIntValue("id"));
                    out.put("uid", c.getIntValue("uid"));
                    out.put("nickname", author == null ? "" : author.getString("nickname"));
                    out.put("avatar", author == null ? "" : author.getString("avatar"));
                    out.put("content", c.getString("content"));
                    out.put("reply_uid", c.getIntValue("reply_uid"));
                    JSONObject replied = store.user(c.getIntValue("reply_uid"));
                    out.put("reply_nickname", replied == null ? "" : replied.getString("nickname"));
                    out.put("dateline", c.getLongValue("dateline"));
                    messages.add(out);
                }
            }
            JSONObject data = new JSONObject();
            data.put("messages", messages);
            return BackendServer.ok(data);
        });

        // A comment on a photo by the caller; buid names the user replied to (0: the photo itself).
        server.task(10051, call -> {
            int me = call.requireUid();
            String note = call.get("note") == null ? "" : call.get("note").trim();
            if (note.isEmpty()) {
                return BackendServer.reply(-1, "评论内容不能为空", null);
            }
            if (note.length() > MAX_COMMENT) {
                return BackendServer.reply(-1, "评论不能超过" + MAX_COMMENT + "个字", null);
            }
            synchronized (store) {
                JSONObject photo = store.find("photos", "pid", call.get("pid"));
                if (photo == null) {
                    return BackendServer.reply(-1, "照片不存在", null);
                }
                int owner = photo.getIntValue("uid");
                if (blocked(store, owner, me)) {
                    return BackendServer.reply(-1, "对方已将你拉黑，无法评论", null);
                }
                int replyTo = call.getInt("buid", 0);
                JSONObject comment = new JSONObject();
                comment.put("id", store.nextId("photoComments", "id"));
                comment.put("pid", photo.getIntValue("pid"));
                comment.put("uid", me);
                comment.put("reply_uid", store.user(replyTo) == null ? 0 : replyTo);
                comment.put("content", note);
                comment.put("dateline", now());
                store.table("photoComments").add(comment);
                if (owner != me) {
                    MessageApi.notice(1000038, "评论", owner, store.user(me).getString("nickname") + "评论了你的照片：" + note, null);
                }
            }
            return BackendServer.reply(0, "评论成功", null);
        });

        // Deletes a comment: its author or the photo's owner may.
        server.task(10065, call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject comment = store.find("photoComments", "id", call.get("id"));
                if (comment == null) {
                    return BackendServer.reply(-1, "评论不存在", null);
                }
                JSONObject photo = store.find("photos", "pid", comment.get("pid"));
                if (comment.getIntValue("uid") != me && (photo == null || photo.getIntValue("uid") != me)) {
                    return BackendServer.reply(-1, "无权删除该评论", null);
                }
                store.table("photoComments").remove(comment);
            }
            return BackendServer.reply(0, "删除成功", null);
        });

        // Follows (type 1) or unfollows (type 2) a user. -770: nothing to change.
        server.task(10052, call -> {
            int me = call.requireUid();
            int other = call.getInt("fuid", 0);
            int type = call.getInt("type", 1);
            synchronized (store) {
                if (store.user(other) == null) {
                    return BackendServer.reply(-1, "用户不存在", null);
                }
                JSONObject follow = followRow(store, me, other);
                if (type == 2) {
                    if (follow == null) {
                        return BackendServer.reply(-770, "未关注该用户", null);
                    }
                    store.table("follows").remove(follow);
                    return BackendServer.reply(0, "已取消关注", null);
                }
                if (other == me) {
                    return BackendServer.reply(-1, "不能关注自己", null);
                }
                if (blocked(store, other, me)) {
                    return BackendServer.reply(-1, "对方已将你拉黑，无法关注", null);
                }
                if (follow != null) {
                    return BackendServer.reply(-770, "已经关注过了", null);
                }
                follow = new JSONObject();
                follow.put("uid", me);
                follow.put("fuid", other);
                follow.put("dateline", now());
                store.table("follows").add(follow);
                MessageApi.feedNews(store, me, 3, store.user(me).getString("nickname") + "关注了" + store.user(other).getString("nickname"));
            }
            return BackendServer.reply(0, "关注成功", null);
        });

        // The fans (type 1) or the follows (type 2) of a user, newest first.
        server.task(10015, call -> {
            int me = call.requireUid();
            int uid = call.getInt("fuid", me);
            boolean fans = call.getInt("type", 2) == 1;
            JSONArray friends = new JSONArray();
            synchronized (store) {
                List<JSONObject> follows = rows(store.findAll("follows", fans ? "fuid" : "uid", uid));
                follows.sort(Comparator.comparingLong((JSONObject f) -> f.getLongValue("dateline")).reversed());
                for (JSONObject f : page(follows, call.getInt("startindex", 0), call.getInt("recordnum", 20))) {
                    JSONObject friend = friendJson(server, me, f.getIntValue(fans ? "uid" : "fuid"));
                    if (friend != null) {
                        friends.add(friend);
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("friends", friends);
            return BackendServer.ok(data);
        });

        // Users who praised a user's photos (types praisephoto, profilepraisephoto) or who
        // started following them (type love), newest first.
        server.task(10018, call -> {
            int me = call.requireUid();
            int uid = call.getInt("fuid", me);
            Map<Integer, Long> latest = new LinkedHashMap<>();
            Map<Integer, Integer> counts = new HashMap<>();
            JSONArray friends = new JSONArray();
            synchronized (store) {
                if ("love".equals(call.get("type"))) {
                    for (JSONObject f : rows(store.findAll("follows", "fuid", uid))) {
                        latest.put(f.getIntValue("uid"), f.getLongValue("dateline"));
                    }
                } else {
                    for (JSONObject p : rows(store.findAll("photos", "uid", uid))) {
                        for (JSONObject praise : rows(store.findAll("photoPraises", "pid", p.get("pid")))) {
                            int who = praise.getIntValue("uid");
                            latest.merge(who, praise.getLongValue("dateline"), Math::max);
                            counts.merge(who, 1, Integer::sum);
                        }
                    }
                }
                List<Integer> uids = new ArrayList<>(latest.keySet());
                uids.sort(Comparator.comparingLong((Integer u) -> latest.get(u)).reversed());
                for (int who : page(uids, call.getInt("startindex", 0), call.getInt("recordnum", 20))) {
                    JSONObject friend = friendJson(server, me, who);
                    if (friend != null) {
                        friend.put("praise_count", counts.getOrDefault(who, 0));
                        friends.add(friend);
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("friends", friends);
            return BackendServer.ok(data);
        });

        // The friend feed: the followed users who lately uploaded photos (type 1), sent gifts (2),
        // followed someone (3) or won a medal (4), the most recent first.
        server.task(10063, call -> {
            int me = call.requireUid();
            int type = call.getInt("type", 1);
            Map<Integer, Long> latest = new HashMap<>();
            JSONArray users = new JSONArray();
            synchronized (store) {
                for (JSONObject f : rows(store.findAll("follows", "uid", me))) {
                    int uid = f.getIntValue("fuid");
                    long last = 0;
                    List<JSONObject> events;
                    String timeField = "dateline";
                    if (type == 1) {
                        events = rows(store.findAll("photos", "uid", uid));
                    } else if (type == 2) {
                        events = rows(store.findAll("giftRecords", "fromUid", uid));
                    } else if (type == 3) {
                        events = rows(store.findAll("follows", "uid", uid));
                    } else {
                        events = rows(store.findAll("userMedals", "uid", uid));
                        timeField = "obtained";
                    }
                    for (JSONObject e : events) {
                        last = Math.max(last, e.getLongValue(timeField));
                    }
                    if (!events.isEmpty()) {
                        latest.put(uid, last);
                    }
                }
                List<Integer> uids = new ArrayList<>(latest.keySet());
                uids.sort(Comparator.comparingLong((Integer u) -> latest.get(u)).reversed());
                for (int uid : page(uids, call.getInt("startindex", 0), call.getInt("recordnum", 20))) {
                    JSONObject user = store.user(uid);
                    JSONObject out = new JSONObject();
                    out.put("uid", uid);
                    out.put("nickname", user.getString("nickname"));
                    out.put("avatar", user.getString("avatar"));
                    out.put("roomid", roomOf(store, user));
                    out.put("live_status", user.getIntValue("live"));
                    out.put("intro", user.getString("intro"));
                    users.add(out);
                }
            }
            JSONObject data = new JSONObject();
            data.put("users", users);
            return BackendServer.ok(data);
        });

        // The caller's blacklist, newest first.
        server.task(10058, call -> {
            int me = call.requireUid();
            JSONArray out = new JSONArray();
            synchronized (store) {
                List<JSONObject> blocks = rows(store.findAll("blacklist", "uid", me));
                blocks.sort(Comparator.comparingLong((JSONObject b) -> b.getLongValue("dateline")).reversed());
                for (JSONObject b : page(blocks, call.getInt("startIndex", 0), call.getInt("recordNum", 10))) {
                    JSONObject user = store.user(b.getIntValue("buid"));
                    if (user == null) {
                        continue;
                    }
                    JSONObject row = new JSONObject();
                    row.put("uid", user.getIntValue("uid"));
                    row.put("nickname", user.getString("nickname"));
                    row.put("avatar", user.getString("avatar"));
                    row.put("gender", user.getIntValue("gender"));
                    row.put("birthday", birthday(store, user.getIntValue("uid")));
                    row.put("dateline", b.getLongValue("dateline"));
                    out.add(row);
                }
            }
            JSONObject data = new JSONObject();
            data.put("blockusers", out);
            return BackendServer.ok(data);
        });

        // Blocks (type 1) or unblocks (type 2) a user. Blocking ends the follows both ways.
        server.task(10059, call -> {
            int me = call.requireUid();
            int other = call.getInt("fuid", 0);
            synchronized (store) {
                JSONObject row = null;
                for (JSONObject b : rows(store.findAll("blacklist", "uid", me))) {
                    if (b.getIntValue("buid") == other) {
                        row = b;
                    }
                }
                if (call.getInt("type", 1) == 2) {
                    if (row == null) {
                        return BackendServer.reply(-1, "该用户不在黑名单中", null);
                    }
                    store.table("blacklist").remove(row);
                    return BackendServer.reply(0, "已解除屏蔽", null);
                }
                if (store.user(other) == null || other == me) {
                    return BackendServer.reply(-1, "不能屏蔽该用户", null);
                }
                if (row == null) {
                    row = new JSONObject();
                    row.put("uid", me);
                    row.put("buid", other);
                    row.put("dateline", now());
                    store.table("blacklist").add(row);
                }
                store.table("follows").remove(followRow(store, me, other));
                store.table("follows").remove(followRow(store, other, me));
            }
            return BackendServer.reply(0, "已加入黑名单", null);
        });

        // A user's medal walls; the owner sees every medal, others only the owned ones.
        server.route("v2/medalservice/medals/(\\d+)", call -> {
            call.requireUid();
            synchronized (store) {
                return BackendServer.ok(medals(server, call.pathInt(1)));
            }
        });
        // Wears (action 1) or takes off (action 2) one of the caller's medals.
        server.route("v2/medalservice/medals/(\\d+)/manage", call -> {
            int me = call.requireUid();
            int uid = call.pathInt(1);
            if (uid != me) {
                return BackendServer.reply(-1, "只能管理自己的勋章", null);
            }
            synchronized (store) {
                JSONObject owned = null;
                for (JSONObject m : rows(store.findAll("userMedals", "uid", me))) {
                    if (m.getIntValue("medalId") == call.getInt("medalId", 0)) {
                        owned = m;
                    }
                }
                if (owned == null) {
                    return BackendServer.reply(-1, "尚未获得该勋章", null);
                }
                if (owned.getLongValue("expire") <= now()) {
                    return BackendServer.reply(-1, "该勋章已过期", null);
                }
                if (call.getInt("action", 1) == 1) {
                    JSONObject medal = store.find("medals", "medalId", owned.get("medalId"));
                    int worn = 0;
                    for (JSONObject m : rows(store.findAll("userMedals", "uid", me))) {
                        JSONObject kind = store.find("medals", "medalId", m.get("medalId"));
                        if (m.getIntValue("isShow") == 1 && kind != null
                                && kind.getString("kind").equals(medal.getString("kind"))) {
                            worn++;
                        }
                    }
                    int max = maxShow(server, me, medal.getString("kind"));
                    if (owned.getIntValue("isShow") != 1 && worn >= max) {
                        return BackendServer.reply(-1, "最多只能佩戴" + max + "枚勋章", null);
                    }
                    owned.put("isShow", 1);
                } else {
                    owned.put("isShow", 0);
                }
                return BackendServer.ok(medals(server, me));
            }
        });

        // Buys a pretty number, or renews one the caller holds, for its price in gold.
        server.task(20111, call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject number = store.find("prettyNumbers", "adminPropId", call.get("adminPropId"));
                if (number == null) {
                    return BackendServer.reply(-1, "靓号不存在", null);
                }
                long now = now();
                boolean mine = number.getIntValue("uid") == me;
                if (!mine && number.getIntValue("uid") != 0 && number.getLongValue("expire") > now) {
                    return BackendServer.reply(-1, "该靓号已被他人使用", null);
                }
                JSONObject user = store.user(me);
                int price = number.getIntValue("price");
                if (user.getIntValue("gold") < price) {
                    return BackendServer.reply(-300, "余额不足，请先充值", null);
                }
                user.put("gold", user.getIntValue("gold") - price);
                long from = mine && number.getLongValue("expire") > now ? number.getLongValue("expire") : now;
                if (!mine) {
                    number.put("useState", 0);
                }
                number.put("uid", me);
                number.put("expire", from + number.getIntValue("days") * 86400L);
                return BackendServer.reply(0, mine ? "续费成功" : "购买成功", null);
            }
        });
        server.task(20112, call -> {
            int me = call.requireUid();
            synchronized (store) {
                return BackendServer.ok(prettyList(store, call.getInt("uid", me)));
            }
        });
        // Starts (20113) or stops (20114) using one of the caller's pretty numbers.
        server.task(20113, call -> usePrettyNumber(store, call, true));
        server.task(20114, call -> usePrettyNumber(store, call, false));
    }

    private static JSONObject usePrettyNumber(Store store, BackendServer.Call call, boolean use) {
        int me = call.requireUid();
        synchronized (store) {
            JSONObject number = store.find("prettyNumbers", "adminPropId", call.get("adminPropId"));
            if (number == null || number.getIntValue("uid") != me) {
                return BackendServer.reply(-1, "你没有这个靓号", null);
            }
            if (number.getLongValue("expire") <= now()) {
                return BackendServer.reply(-1, "靓号已过期，请先续费", null);
            }
            for (JSONObject other : ownedPrettyNumbers(store, me)) {
                other.put("useState", 0);
            }
            number.put("useState", use ? 1 : 0);
            return BackendServer.reply(0, use ? "已启用靓号" : "已停用靓号", prettyList(store, me));
        }
    }

    private static JSONObject prettyList(Store store, int uid) {
        JSONArray list = new JSONArray();
        long now = now();
        for (JSONObject n : ownedPrettyNumbers(store, uid)) {
            JSONObject out = new JSONObject();
            out.put("adminPropId", n.getIntValue("adminPropId"));
            out.put("prettyNo", n.getString("prettyNo"));
            out.put("price", n.getIntValue("price"));
            out.put("useState", n.getIntValue("useState"));
            out.put("remainDays", Math.max(0, (n.getLongValue("expire") - now + 86399) / 86400));
            list.add(out);
        }
        JSONObject data = new JSONObject();
        data.put("prettyNos", list);
        return data;
    }

    /** The pretty numbers a user holds, expired ones included (they can be renewed). */
    static List<JSONObject> ownedPrettyNumbers(Store store, int uid) {
        return rows(store.findAll("prettyNumbers", "uid", uid));
    }

    /** The number shown as the user's id: the pretty number in use, else the uid. */
    static String showId(Store store, int uid) {
        for (JSONObject n : ownedPrettyNumbers(store, uid)) {
            if (n.getIntValue("useState") == 1 && n.getLongValue("expire") > now()) {
                return n.getString("prettyNo");
            }
        }
        return String.valueOf(uid);
    }

    /** A user's room: its row of rooms, else the user's roomid (the one source of room owners, with roomOwner). */
    static int roomOf(Store store, JSONObject user) {
        JSONObject room = store.find("rooms", "uid", user.getIntValue("uid"));
        return room != null ? room.getIntValue("roomid") : user.getIntValue("roomid");
    }

    /** The owner of a room, by the rule of roomOf. */
    static JSONObject roomOwner(Store store, Object roomId) {
        JSONObject room = store.find("rooms", "roomid", roomId);
        return room != null ? store.user(room.getIntValue("uid")) : store.find("users", "roomid", roomId);
    }

    /** The card fields of user as viewer sees them (the app's UserPageInfo). */
    private static JSONObject card(BackendServer server, int viewer, JSONObject user) {
        Store store = server.store;
        int uid = user.getIntValue("uid");
        JSONObject profile = profile(store, uid);
        JSONObject out = new JSONObject();
        out.put("uid", uid);
        out.put("referee_showid", showId(store, uid));
        out.put("nickname", user.getString("nickname"));
        out.put("avatar", user.getString("avatar"));
        out.put("big_avatar", user.getString("avatar"));
        out.put("thumb_avatar", user.getString("avatar"));
        out.put("gender", user.getIntValue("gender"));
        out.put("isgender", profile.getIntValue("genderChanged"));
        out.put("intro", user.getString("intro"));
        out.put("birthday", birthday(store, uid));
        out.put("welcome", profile.getString("address"));
        for (String field : PROFILE_FIELDS) {
            if (!"address".equals(field) && profile.containsKey(field)) {
                out.put(field, profile.get(field));
            }
        }
        out.put("location_full_str", profile.getString("location"));
        out.put("relation", relation(store, viewer, uid));
        out.put("followings", store.findAll("follows", "uid", uid).size());
        out.put("followers", store.findAll("follows", "fuid", uid).size());
        out.put("is_anchor", user.getIntValue("anchor"));
        out.put("roomid", roomOf(store, user));
        out.put("online", user.getIntValue("live"));
        out.put("money", user.getIntValue("gold"));
        long spent = giftSum(store, "fromUid", uid, 0);
        long received = giftSum(store, "toUid", uid, 0);
        out.put("spendmoney", spent);
        JSONObject wealth = level(server, "wealth", spent);
        out.put("grade", wealth.getIntValue("grade"));
        out.put("exp_url", wealth.getString("image"));
        out.put("wealthvalue", spent);
        out.put("beautyvalue", received);
        out.put("affinityvalue", store.findAll("follows", "fuid", uid).size());
        out.put("wealth_info", new JSONObject().fluentPut("total", spent));
        out.put("beauty_info", new JSONObject().fluentPut("total", received));
        out.put("affinity_info", new JSONObject().fluentPut("total", out.get("affinityvalue")));
        List<JSONObject> photos = rows(store.findAll("photos", "uid", uid));
        out.put("photonum", photos.size());
        JSONArray album = new JSONArray();
        for (JSONObject p : photos) {
            album.add(photoJson(server, p, viewer));
        }
        out.put("album", album);
        int praises = 0;
        for (JSONObject p : photos) {
            praises += store.findAll("photoPraises", "pid", p.get("pid")).size();
        }
        out.put("praisenum", praises);
        out.put("small_medals", wornMedalImages(server, uid));
        // Received gifts by gift id: {giftid, name, image, count}.
        Map<Integer, Integer> gifts = new LinkedHashMap<>();
        for (JSONObject g : rows(store.findAll("giftRecords", "toUid", uid))) {
            gifts.merge(g.getIntValue("giftId"), Math.max(1, g.getIntValue("count")), Integer::sum);
        }
        JSONArray giftList = new JSONArray();
        for (Map.Entry<Integer, Integer> e : gifts.entrySet()) {
            JSONObject g = new JSONObject();
            g.put("giftid", e.getKey());
            JSONObject gift = RankApi.gift(store, e.getKey());
            g.put("name", gift == null ? "" : gift.getString("name"));
            g.put("image", server.baseUrl() + "/files/badge/gift_" + e.getKey() + ".png");
            g.put("count", e.getValue());
            giftList.add(g);
        }
        out.put("gift_list", giftList);
        out.put("giftnum", gifts.values().stream().mapToInt(Integer::intValue).sum());
        return out;
    }

    /** 0 none, 1 the other follows the viewer, 2 the viewer follows the other, 3 both. */
    static int relation(Store store, int viewer, int other) {
        return (followRow(store, viewer, other) != null ? 2 : 0) + (followRow(store, other, viewer) != null ? 1 : 0);
    }

    static JSONObject followRow(Store store, int uid, int fuid) {
        for (JSONObject f : rows(store.findAll("follows", "uid", uid))) {
            if (f.getIntValue("fuid") == fuid) {
                return f;
            }
        }
        return null;
    }

    /** Whether owner has put other on their blacklist. */
    static boolean blocked(Store store, int owner, int other) {
        for (JSONObject b : rows(store.findAll("blacklist", "uid", owner))) {
            if (b.getIntValue("buid") == other) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject friendJson(BackendServer server, int viewer, int uid) {
        Store store = server.store;
        JSONObject user = store.user(uid);
        if (user == null) {
            return null;
        }
        JSONObject out = new JSONObject();
        out.put("uid", uid);
        out.put("nickname", user.getString("nickname"));
        out.put("avatar", user.getString("avatar"));
        out.put("gender", user.getIntValue("gender"));
        out.put("birthday", birthday(store, uid));
        out.put("signature", user.getString("intro"));
        out.put("level", level(server, "wealth", giftSum(store, "fromUid", uid, 0)).getIntValue("grade"));
        out.put("relation", relation(store, viewer, uid));
        out.put("anchor_status", user.getIntValue("live"));
        return out;
    }

    /** A photo as the app reads it; its file paths become URLs of this server. */
    private static JSONObject photoJson(BackendServer server, JSONObject p, int viewer) {
        Store store = server.store;
        JSONObject out = new JSONObject();
        out.put("pid", p.getIntValue("pid"));
        out.put("url", server.baseUrl() + "/" + p.getString("url"));
        out.put("small_url", server.baseUrl() + "/" + p.getString("url"));
        out.put("voice_url", p.getString("voice_url") == null ? "" : server.baseUrl() + "/" + p.getString("voice_url"));
        out.put("voice_duration", p.getIntValue("voice_duration"));
        List<JSONObject> praises = rows(store.findAll("photoPraises", "pid", p.get("pid")));
        out.put("praise_count", praises.size());
        out.put("praised", praises.stream().anyMatch(r -> r.getIntValue("uid") == viewer) ? 1 : 0);
        out.put("comment_count", store.findAll("photoComments", "pid", p.get("pid")).size());
        out.put("tip", p.getString("note") == null ? "" : p.getString("note"));
        out.put("dateline", p.getLongValue("dateline"));
        return out;
    }

    /** The extra profile fields of a user; an account gets its row, with the default birthday, on first use. */
    static JSONObject profile(Store store, int uid) {
        synchronized (store) {
            JSONObject row = store.find("profiles", "uid", uid);
            if (row == null) {
                row = new JSONObject();
                row.put("uid", uid);
                row.put("birthday", DEFAULT_BIRTHDAY);
                store.table("profiles").add(row);
            }
            return row;
        }
    }

    static String birthday(Store store, int uid) {
        return profile(store, uid).getString("birthday");
    }

    /** Gold of the gifts a user sent (field fromUid) or received (toUid) since a time (epoch seconds). */
    static long giftSum(Store store, String field, int uid, long since) {
        long sum = 0;
        for (JSONObject g : rows(store.findAll("giftRecords", field, uid))) {
            if (g.getLongValue("dateline") >= since) {
                sum += g.getLongValue("value");
            }
        }
        return sum;
    }

    /** The level of a score on the wealth or star ladder (table levels {kind, grade, score, maxMedals}). */
    static JSONObject level(BackendServer server, String kind, long score) {
        List<JSONObject> ladder = new ArrayList<>();
        for (JSONObject l : rows(server.store.findAll("levels", "kind", kind))) {
            ladder.add(l);
        }
        ladder.sort(Comparator.comparingLong(l -> l.getLongValue("score")));
        JSONObject current = null;
        JSONObject next = null;
        for (JSONObject l : ladder) {
            if (l.getLongValue("score") <= score) {
                current = l;
            } else if (next == null) {
                next = l;
            }
        }
        int grade = current == null ? 0 : current.getIntValue("grade");
        JSONObject out = new JSONObject();
        out.put("grade", grade);
        out.put("score", score);
        out.put("score_up", next == null ? score : next.getLongValue("score"));
        out.put("short_score", next == null ? 0 : next.getLongValue("score") - score);
        out.put("image", server.baseUrl() + "/files/badge/" + kind + "_" + grade + ".png");
        out.put("maxMedals", current == null ? 1 : current.getIntValue("maxMedals"));
        return out;
    }

    private static int maxShow(BackendServer server, int uid, String kind) {
        String ladder = "anchor".equals(kind) ? "star" : "wealth";
        String field = "anchor".equals(kind) ? "toUid" : "fromUid";
        return level(server, ladder, giftSum(server.store, field, uid, 0)).getIntValue("maxMedals");
    }

    private static JSONObject medals(BackendServer server, int uid) {
        Store store = server.store;
        long now = now();
        JSONObject data = new JSONObject();
        for (String kind : new String[]{"user", "anchor"}) {
            JSONArray list = new JSONArray();
            for (JSONObject medal : rows(store.findAll("medals", "kind", kind))) {
                JSONObject owned = null;
                for (JSONObject m : rows(store.findAll("userMedals", "uid", uid))) {
                    if (m.getIntValue("medalId") == medal.getIntValue("medalId")) {
                        owned = m;
                    }
                }
                JSONObject out = new JSONObject();
                out.put("medalId", medal.getIntValue("medalId"));
                out.put("medalUrl", server.baseUrl() + "/files/badge/medal_" + medal.getIntValue("medalId") + ".png");
                out.put("desc", medal.getString("desc"));
                out.put("status", owned == null ? 0 : 1);
                out.put("indate", owned == null ? 0 : Math.max(0, (owned.getLongValue("expire") - now + 86399) / 86400));
                out.put("isShow", owned != null && owned.getLongValue("expire") > now ? owned.getIntValue("isShow") : 0);
                list.add(out);
            }
            data.put("medal_" + kind, list);
            String ladder = "user".equals(kind) ? "wealth" : "star";
            JSONObject level = level(server, ladder, giftSum(store, "user".equals(kind) ? "fromUid" : "toUid", uid, 0));
            data.put(kind + "_level", level.getIntValue("grade"));
            data.put(kind + "_max_show", level.getIntValue("maxMedals"));
            data.put(kind + "_level_url", level.getString("image"));
        }
        return data;
    }

    /** The images of the medals a user wears. */
    private static JSONArray wornMedalImages(BackendServer server, int uid) {
        JSONArray out = new JSONArray();
        for (JSONObject m : rows(server.store.findAll("userMedals", "uid", uid))) {
            if (m.getIntValue("isShow") == 1 && m.getLongValue("expire") > now()) {
                out.add(server.baseUrl() + "/files/badge/medal_" + m.getIntValue("medalId") + ".png");
            }
        }
        return out;
    }

    /** The givers to a user in a period, by the gold they gave, most first. */
    private static JSONArray contributors(BackendServer server, int uid, String period, int start, int count) {
        Store store = server.store;
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        if ("week".equals(period)) {
            from.set(Calendar.DAY_OF_WEEK, from.getFirstDayOfWeek());
        } else if ("month".equals(period)) {
            from.set(Calendar.DAY_OF_MONTH, 1);
        }
        long since = "total".equals(period) ? 0 : from.getTimeInMillis() / 1000;
        Map<Integer, Long> sums = new HashMap<>();
        for (JSONObject g : rows(store.findAll("giftRecords", "toUid", uid))) {
            if (g.getLongValue("dateline") >= since) {
                sums.merge(g.getIntValue("fromUid"), g.getLongValue("value"), Long::sum);
            }
        }
        List<Integer> givers = new ArrayList<>(sums.keySet());
        givers.sort(Comparator.comparingLong((Integer u) -> sums.get(u)).reversed().thenComparingInt(u -> u));
        JSONArray out = new JSONArray();
        for (int giver : page(givers, start, count)) {
            JSONObject user = store.user(giver);
            if (user == null) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("uid", giver);
            row.put("nickname", user.getString("nickname"));
            row.put("avatar", user.getString("avatar"));
            row.put("gender", user.getIntValue("gender"));
            row.put("level_url", level(server, "wealth", giftSum(store, "fromUid", giver, 0)).getString("image"));
            row.put("contribution", sums.get(giver));
            row.put("hidden", profile(store, giver).getIntValue("hideContribution"));
            out.add(row);
        }
        return out;
    }

    private static int vipLevel(Store store, int uid) {
        int level = 0;
        for (JSONObject v : rows(store.findAll("vips", "uid", uid))) {
            if (v.getLongValue("expire") > now()) {
                level = Math.max(level, v.getIntValue("level"));
            }
        }
        return level;
    }

    private static synchronized int keep(byte[] bytes) {
        files.put(++lastFile, bytes);
        return lastFile;
    }

    private static BackendServer.Raw badge(String kind, int n) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Color color = Color.getHSBColor(((kind.hashCode() & 0xff) + n * 37) % 360 / 360f, 0.6f, 0.9f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new BackendServer.Raw("image/png", out.toByteArray());
    }

    static List<JSONObject> rows(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : array) {
            out.add((JSONObject) o);
        }
        return out;
    }

    private static <T> List<T> page(List<T> list, int start, int count) {
        int from = Math.max(0, Math.min(start, list.size()));
        return list.subList(from, Math.min(list.size(), from + Math.max(0, count)));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
