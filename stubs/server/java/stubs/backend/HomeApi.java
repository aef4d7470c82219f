// Backend stand-in, home and discovery area: the live tabs (v2/homepage/alltags), the hall with its
// posters and themed sections (20017, 20018), hot and tag rooms (v2/homepage/rooms/1, 200091), room
// and user search (v2/homepage/searchroom, serv_searchuser.php, 1007), guess-you-like, the watch
// history (viewHistorygroupbydate, viewHistory, viewHistory/del) and the activity posters (10040).
// Rooms are rows of table rooms {roomid, uid (the anchor), live_status, member_num, tags}; a room
// entered is written to table viewHistory {uid, roomid, time} through recordView. Follows are the
// rows {uid, fuid} of table follows (10015 and 10052 are ProfileApi's).
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Keeps no state of its own: register installs routes and task handlers on the shared server, and
 * they read the server's Store, mostly inside synchronized (store), so that other requests cannot
 * change a table while it is copied, sorted and paged.
 */
public class HomeApi {
    /** Tag type of the hall tab; themes with tag 1 (hot) list every live room. */
    static final int TAG_HALL = 8, TAG_HOT = 1;
    /** Rooms a hall section shows before it is paged with 20018. */
    static final int THEME_FIRST_PAGE = 6;

    /**
     * Each path pattern must match the whole path, so v2/homepage/viewHistory does not catch
     * v2/homepage/viewHistory/del, and the two may be added in either order.
     */
    public static void register(BackendServer server) {
        Store store = server.store;

        // Room covers and posters: a plain coloured picture each.
        server.route("files/home/(cover|poster)-(\\d+)\\.png", call -> picture(call.match.group(1), call.pathInt(2)));
        // An activity's page.
        server.route("web/activity/(\\d+)", call -> {
            // An unknown activity id answers null, which lets dispatch try any later route and
            // otherwise ends in a 404 reply.
            JSONObject row = store.find("activities", "id", call.pathInt(1));
            if (row == null) {
                return null;
            }
            String html = "<html><head><title>" + row.getString("title") + "</title></head><body><h1>"
                    + row.getString("title") + "</h1><p>" + row.getString("content") + "</p></body></html>";
            // A Raw result is sent as it is with this content type, not wrapped in the status/data
            // envelope; its pace stays 0, so the page goes out in one write.
            return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });

        server.route("v2/homepage/alltags", call -> {
            JSONArray tags = new JSONArray();
            synchronized (store) {
                // rows copies the table into a new list, so this sort never reorders the stored
                // table itself.
                List<JSONObject> rows = rows(store.table("roomTags"));
                // A tag without an "order" field reads as 0 and sorts first; List.sort is stable,
                // so equal orders keep the table's order.
                rows.sort(Comparator.comparingInt(t -> t.getIntValue("order")));
                for (JSONObject t : rows) {
                    JSONObject tag = new JSONObject();
                    tag.put("type", t.getIntValue("type"));
                    tag.put("name", t.getString("name"));
                    tags.add(tag);
                }
            }
            JSONObject data = new JSONObject();
            data.put("tag", tags);
            return BackendServer.ok(data);
        });

        // The hall: its posters and each theme with the first rooms of its tag.
        server.task(20017, call -> {
            // uid is null when the session is missing or unknown; the hall is still served, and
            // every relation field then comes out 0.
            Integer me = call.uid;
            JSONArray themes = new JSONArray();
            JSONArray posters = new JSONArray();
            synchronized (store) {
                List<JSONObject> rows = rows(store.table("hallThemes"));
                rows.sort(Comparator.comparingInt(t -> t.getIntValue("order")));
                for (JSONObject t : rows) {
                    JSONObject theme = new JSONObject();
                    theme.put("theme_id", t.getIntValue("theme_id"));
                    theme.put("theme_name", t.getString("theme_name"));
                    // Each theme shows at most THEME_FIRST_PAGE live rooms, busiest first. For
                    // example, a theme of tag 3 with 10 live rooms tagged 3 lists the 6 with the
                    // most members, and 20018 pages the rest.
                    theme.put("roominfolist", roomsJson(server, me, page(liveRooms(store, t.getIntValue("tag")), 0, THEME_FIRST_PAGE)));
                    themes.add(theme);
                }
                // Only homePosters rows whose place is "hall" appear here; the hot page uses the
                // rows of place "hot".
                for (JSONObject p : rows(store.findAll("homePosters", "place", "hall"))) {
                    JSONObject poster = new JSONObject();
                    poster.put("app_type", 0);
                    // Both images point at the same generated picture, which the files/home route
                    // above draws in a colour chosen by the poster id.
                    poster.put("highImage", url(server, "files/home/poster-" + p.getIntValue("id") + ".png"));
                    poster.put("highBackImage", url(server, "files/home/poster-" + p.getIntValue("id") + ".png"));
                    poster.put("backColor", p.getString("backColor"));
                    // pullImage goes through url, so a stored relative path becomes an address on
                    // this server, while an http link, empty text or null passes through
                    // unchanged.
                    poster.put("pullImage", url(server, p.getString("pullImage")));
                    poster.put("action", p.getString("action"));
                    posters.add(poster);
                }
            }
            JSONObject data = new JSONObject();
            data.put("themelist", themes);
            data.put("poster", posters);
            data.put("poster2", new JSONArray());
            return BackendServer.ok(data);
        });
        // More rooms of one theme, from startindex.
        server.task(20018, call -> {
            // A missing theme_id reads as 0. An unknown theme gives a normal reply with code -1,
            // not a Refusal.
            JSONObject theme = store.find("hallThemes", "theme_id", call.getInt("theme_id", 0));
            if (theme == null) {
                return BackendServer.reply(-1, "分区不存在", null);
            }
            JSONObject data = new JSONObject();
            synchronized (store) {
                // startindex and recordnum default to 0 and 20, and page clamps both. For example,
                // startindex 4 on 10 rooms gives rooms 4 to 9.
                data.put("rooms", roomsJson(server, call.uid, page(liveRooms(store, theme.getIntValue("tag")),
                        call.getInt("startindex", 0), call.getInt("recordnum", 20))));
            }
            return BackendServer.ok(data);
        });

        // Hot rooms (type 1) with the hot page's posters; another type lists the rooms of that tag.
        server.route("v2/homepage/rooms/(\\d+)", call -> {
            JSONObject data = new JSONObject();
            synchronized (store) {
                JSONArray posters = new JSONArray();
                for (JSONObject p : rows(store.findAll("homePosters", "place", "hot"))) {
                    JSONObject poster = new JSONObject();
                    poster.put("image", url(server, "files/home/poster-" + p.getIntValue("id") + ".png"));
                    poster.put("action", p.getString("action"));
                    posters.add(poster);
                }
                data.put("posters", posters);
                data.put("location", 0);
                data.put("rooms", roomsJson(server, call.uid, page(liveRooms(store, call.pathInt(1)),
                        call.getInt("startindex", 0), call.getInt("recordnum", 20))));
            }
            return BackendServer.ok(data);
        });
        // Does the same listing as the route above, but takes the tag from the field tag_id, which
        // defaults to the hot tag.
        server.task(200091, call -> {
            JSONObject data = new JSONObject();
            synchronized (store) {
                data.put("rooms", roomsJson(server, call.uid, page(liveRooms(store, call.getInt("tag_id", TAG_HOT)),
                        call.getInt("startindex", 0), call.getInt("recordnum", 20))));
            }
            return BackendServer.ok(data);
        });

        // Rooms whose anchor's name holds the keyword, or whose anchor id or room id is the keyword.
        server.route("v2/homepage/searchroom", call -> {
            // keyword throws a Refusal when the field is missing or blank, and serve answers that
            // with code -1 and its message.
            String keyword = keyword(call);
            List<JSONObject> found = new ArrayList<>();
            synchronized (store) {
                for (JSONObject room : rows(store.table("rooms"))) {
                    JSONObject anchor = store.user(room.getIntValue("uid"));
                    // A room whose anchor is not in users is never found. An anchor matches on its
                    // nickname or on an exact uid.
                    if (anchor != null && (matches(anchor, keyword) || room.getString("roomid").equals(keyword))) {
                        found.add(room);
                    }
                }
                // Live rooms come first, then the busiest within each group. For example, a live
                // room with 5 members sorts ahead of an offline room with 50.
                found.sort(Comparator.comparingInt((JSONObject r) -> r.getIntValue("live_status") == 1 ? 0 : 1)
                        .thenComparing(Comparator.comparingInt((JSONObject r) -> r.getIntValue("member_num")).reversed()));
                // The whole result list is built as JSON first; searchPage then cuts one page from
                // it and works out is_next.
                return searchPage(call, "rooms", roomsJson(server, call.uid, found));
            }
        });
        // Users whose name holds the keyword or whose id is the keyword.
        server.route("serv_searchuser\\.php", call -> {
            synchronized (store) {
                JSONArray users = new JSONArray();
                for (JSONObject user : searchUsers(store, keyword(call))) {
                    users.add(userJson(server, call.uid, user));
                }
                return searchPage(call, "users", users);
            }
        });
        server.task(1007, call -> {
            // Unlike the two searches above, this one needs a logged-in caller: requireUid refuses
            // an unknown session with code -100.
            int me = call.requireUid();
            JSONArray friends = new JSONArray();
            synchronized (store) {
                // These results are paged, but no is_next is sent, so the caller cannot tell
                // whether more follow.
                for (JSONObject user : page(searchUsers(store, keyword(call)), call.getInt("startindex", 0), call.getInt("recordnum", 20))) {
                    JSONObject friend = new JSONObject();
                    friend.put("uid", user.getIntValue("uid"));
                    friend.put("nickname", user.getString("nickname"));
                    friend.put("avatar", user.getString("avatar"));
                    friend.put("gender", user.getIntValue("gender"));
                    friend.put("signature", user.getString("intro"));
                    friend.put("level", user.getIntValue("level"));
                    friend.put("relation", relation(store, me, user.getIntValue("uid")));
                    // anchor_status comes from the user's own "live" field, not from any room's
                    // live_status.
                    friend.put("anchor_status", user.getIntValue("live"));
                    friends.add(friend);
                }
            }
            JSONObject data = new JSONObject();
            data.put("friends", friends);
            return BackendServer.ok(data);
        });
        // Live rooms the caller does not follow yet, the busiest first.
        server.route("v2/homepage/guessyoulike", call -> {
            List<JSONObject> rooms = new ArrayList<>();
            synchronized (store) {
                for (JSONObject room : liveRooms(store, TAG_HOT)) {
                    // relation below 2 means the caller does not follow the anchor; being followed
                    // by the anchor (1) does not exclude a room. A caller without a session sees
                    // every live room.
                    if (call.uid == null || relation(store, call.uid, room.getIntValue("uid")) < 2) {
                        rooms.add(room);
                    }
                }
                JSONObject data = new JSONObject();
                // page keeps at most the six busiest of the rooms that are left.
                data.put("entities", roomsJson(server, call.uid, page(rooms, 0, 6)));
                return BackendServer.ok(data);
            }
        });

        // The caller's watch history by day, newest first; a room shows once a day.
        server.route("v2/homepage/viewHistorygroupbydate", call -> {
            int me = call.requireUid();
            // A new formatter per request avoids sharing SimpleDateFormat across the server's
            // threads. It uses the JVM's default time zone, so days split at local midnight.
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            Map<String, Set<Integer>> days = new LinkedHashMap<>();
            JSONArray groups = new JSONArray();
            synchronized (store) {
                for (JSONObject view : history(store, me)) {
                    // Times are stored in seconds, hence the factor 1000. history is newest first
                    // and both collections keep insertion order, so days run newest first and a
                    // day's rooms are ordered by their latest view. For example, views of room 7
                    // at 10:00, room 3 at 9:00 and room 7 at 8:00 on one day give [7, 3].
                    days.computeIfAbsent(day.format(new Date(view.getLongValue("time") * 1000)), d -> new LinkedHashSet<>())
                            .add(view.getIntValue("roomid"));
                }
                for (Map.Entry<String, Set<Integer>> e : days.entrySet()) {
                    JSONObject group = new JSONObject();
                    group.put("date", e.getKey());
                    // roomsById drops ids of deleted rooms and roomsJson drops rooms without an
                    // anchor, so a day's rooms array can come out empty.
                    group.put("rooms", roomsJson(server, me, roomsById(store, e.getValue())));
                    groups.add(group);
                }
            }
            JSONObject data = new JSONObject();
            data.put("entities", groups);
            return BackendServer.ok(data);
        });
        // The rooms the caller watched, the latest first, each once.
        server.route("v2/homepage/viewHistory", call -> {
            int me = call.requireUid();
            // The set keeps each room at its first, and so latest, appearance and ignores its
            // older views.
            Set<Integer> ids = new LinkedHashSet<>();
            JSONObject data = new JSONObject();
            synchronized (store) {
                for (JSONObject view : history(store, me)) {
                    ids.add(view.getIntValue("roomid"));
                }
                // This list pages by 100 by default, not the 20 the other lists use.
                data.put("rooms", roomsJson(server, me, page(roomsById(store, ids), call.getInt("startindex", 0), call.getInt("recordnum", 100))));
            }
            return BackendServer.ok(data);
        });
        server.route("v2/homepage/viewHistory/del", call -> {
            int me = call.requireUid();
            synchronized (store) {
                // Removes every history row of the caller. The same message is answered when there
                // was nothing to clear.
                store.table("viewHistory").removeAll(store.findAll("viewHistory", "uid", me));
            }
            return BackendServer.reply(0, "观看记录已清空", null);
        });

        // Activity posters, by their display order.
        server.task(10040, call -> {
            JSONArray posters = new JSONArray();
            synchronized (store) {
                List<JSONObject> rows = rows(store.table("activities"));
                rows.sort(Comparator.comparingInt(a -> a.getIntValue("display_order")));
                // A missing display_order counts as 0. Paging follows the sort, so startindex
                // counts in display order.
                for (JSONObject a : page(rows, call.getInt("startindex", 0), call.getInt("recordnum", 20))) {
                    JSONObject poster = new JSONObject();
                    poster.put("id", a.getIntValue("id"));
                    poster.put("title", a.getString("title"));
                    // The picture number is id + 100. For example, activity 2 gets poster-102.png,
                    // a different file name from home poster 2.
                    poster.put("image", url(server, "files/home/poster-" + (100 + a.getIntValue("id")) + ".png"));
                    // The link opens the web/activity route above, which renders the activity's
                    // title and content.
                    poster.put("app_url", url(server, "web/activity/" + a.getIntValue("id")));
                    poster.put("activity_start_date", a.getLongValue("activity_start_date"));
                    poster.put("activity_end_date", a.getLongValue("activity_end_date"));
                    poster.put("activity_status", a.getIntValue("activity_status"));
                    posters.add(poster);
                }
            }
            JSONObject data = new JSONObject();
            data.put("posters", posters);
            return BackendServer.ok(data);
        });
    }

    /** Writes a room the user entered into the watch history (the room area calls it on enter). */
    public static void recordView(Store store, int uid, int roomid) {
        // Each entry adds a new row; repeat views are kept and are only merged when the history is
        // read.
        JSONObject view = new JSONObject();
        view.put("uid", uid);
        view.put("roomid", roomid);
        view.put("time", System.currentTimeMillis() / 1000);
        // The row is built outside the lock, and only the add to the shared table is locked.
        synchronized (store) {
            store.table("viewHistory").add(view);
        }
    }

    /** The live rooms of a tag (every live room for the hot tag), the busiest first. */
    static List<JSONObject> liveRooms(Store store, int tag) {
        // Every caller in this file holds the store lock while calling this and while using the
        // list, whose rows are the stored objects themselves.
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject room : rows(store.table("rooms"))) {
            JSONArray tags = room.getJSONArray("tags");
            // A room counts as live only when live_status is exactly 1. For a tag other than hot,
            // the room's tags array must hold that number.
            if (room.getIntValue("live_status") == 1 && (tag == TAG_HOT || (tags != null && tags.contains(tag)))) {
                out.add(room);
            }
        }
        // Rooms with an equal member count keep their table order, because the sort is stable.
        out.sort(Comparator.comparingInt((JSONObject r) -> r.getIntValue("member_num")).reversed());
        return out;
    }

    private static List<JSONObject> history(Store store, int uid) {
        // Sorting the copy newest first is the base of both history routes' ordering.
        List<JSONObject> views = rows(store.findAll("viewHistory", "uid", uid));
        views.sort(Comparator.comparingLong((JSONObject v) -> v.getLongValue("time")).reversed());
        return views;
    }

    private static List<JSONObject> roomsById(Store store, Iterable<Integer> ids) {
        List<JSONObject> out = new ArrayList<>();
        for (int id : ids) {
            // An id whose room has been removed is skipped, so the list can be shorter than ids.
            JSONObject room = store.find("rooms", "roomid", id);
            if (room != null) {
                out.add(room);
            }
        }
        return out;
    }

    /** A room as the lists read it: the room's fields with its anchor's name, picture and level. */
    private static JSONArray roomsJson(BackendServer server, Integer viewer, List<JSONObject> rooms) {
        // A room whose anchor is missing from users is skipped. Paging has already happened by
        // then, so a page can hold fewer rooms than recordnum.
        JSONArray out = new JSONArray();
        for (JSONObject room : rooms) {
            JSONObject anchor = server.store.user(room.getIntValue("uid"));
            if (anchor == null) {
                continue;
            }
            // Starts from the anchor's user fields; the roomid and live_status set below then
            // overwrite the ones userJson took from the anchor's first room.
            JSONObject r = userJson(server, viewer, anchor);
            r.put("roomid", room.getIntValue("roomid"));
            r.put("live_status", room.getIntValue("live_status"));
            r.put("member_num", room.getIntValue("member_num"));
            r.put("greeting", room.getString("greeting"));
            r.put("location", room.getString("location"));
            // The cover is the generated picture numbered by the room id.
            r.put("big_avatar", url(server, "files/home/cover-" + room.getIntValue("roomid") + ".png"));
            out.add(r);
        }
        return out;
    }

    private static JSONObject userJson(BackendServer server, Integer viewer, JSONObject user) {
        int uid = user.getIntValue("uid");
        JSONObject out = new JSONObject();
        out.put("uid", uid);
        out.put("showid", uid);
        out.put("nickname", user.getString("nickname"));
        out.put("avatar", user.getString("avatar"));
        out.put("gender", user.getIntValue("gender"));
        out.put("intro", user.getString("intro"));
        out.put("grade", user.getIntValue("level"));
        // Without a session, the viewer's relation is always 0.
        out.put("relation", viewer == null ? 0 : relation(server.store, viewer, uid));
        // Takes the first room row of this uid; a user without a room gets roomid 0 and
        // live_status 0.
        JSONObject room = server.store.find("rooms", "uid", uid);
        out.put("roomid", room == null ? 0 : room.getIntValue("roomid"));
        out.put("live_status", room == null ? 0 : room.getIntValue("live_status"));
        return out;
    }

    private static List<JSONObject> searchUsers(Store store, String keyword) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject user : rows(store.table("users"))) {
            if (matches(user, keyword)) {
                out.add(user);
            }
        }
        return out;
    }

    private static boolean matches(JSONObject user, String keyword) {
        String name = user.getString("nickname");
        // Nicknames match a case-insensitive substring, and uids match only exactly. For example,
        // keyword "ab" matches "CrAbby", and "12" matches uid 12 but not uid 123 by uid. An empty
        // keyword matches nothing.
        return !keyword.isEmpty() && (name != null && name.toLowerCase().contains(keyword.toLowerCase())
                || user.getString("uid").equals(keyword));
    }

    private static String keyword(BackendServer.Call call) {
        String keyword = call.get("keyword");
        if (keyword == null || keyword.trim().isEmpty()) {
            throw new BackendServer.Refusal(-1, "搜索内容不能为空");
        }
        // The keyword is trimmed, so " 12 " searches for "12".
        return keyword.trim();
    }

    /** One page of a search's results; is_next tells whether more follow. */
    private static JSONObject searchPage(BackendServer.Call call, String key, JSONArray all) {
        // For example, startindex 20 with a page of 20 out of 45 results gives 40 < 45, so is_next
        // is 1; with 40 results it is 0.
        int start = call.getInt("startindex", 0);
        List<Object> page = page(all, start, call.getInt("recordnum", 20));
        JSONObject data = new JSONObject();
        // The page is a view of all, so it is copied into a new array before it goes into the
        // reply.
        data.put(key, new JSONArray(new ArrayList<>(page)));
        data.put("is_next", start + page.size() < all.size() ? 1 : 0);
        return BackendServer.ok(data);
    }

    /** 0 none, 1 the other follows the viewer, 2 the viewer follows the other, 3 both. */
    static int relation(Store store, int viewer, int other) {
        // For example, if the viewer follows the other but is not followed back, the result is 2 +
        // 0 = 2.
        return (follows(store, viewer, other) ? 2 : 0) + (follows(store, other, viewer) ? 1 : 0);
    }

    private static boolean follows(Store store, int uid, int fuid) {
        // Scans the follows rows of uid for one whose fuid matches; a repeated row changes
        // nothing.
        for (JSONObject f : rows(store.findAll("follows", "uid", uid))) {
            if (f.getIntValue("fuid") == fuid) {
                return true;
            }
        }
        return false;
    }

    /** A stored path (files/...) as a URL of this server; empty stays empty. */
    private static String url(BackendServer server, String path) {
        // For example, "files/x.png" becomes the base URL plus "/files/x.png", while null stays
        // null.
        return path == null || path.isEmpty() || path.startsWith("http") ? path : server.baseUrl() + "/" + path;
    }

    private static BackendServer.Raw picture(String kind, int n) throws IOException {
        // Covers are 180 by 180 pixels and posters 375 by 180.
        int w = "cover".equals(kind) ? 180 : 375, h = 180;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // The hue is n * 47 mod 360 degrees. For example, n = 2 gives 94 degrees, at fixed
        // saturation 0.45 and brightness 0.95.
        int rgb = Color.getHSBColor((n * 47 % 360) / 360f, 0.45f, 0.95f).getRGB();
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new BackendServer.Raw("image/png", out.toByteArray());
    }

    /**
     * Each element is cast to JSONObject, so any other element throws and the call is answered as
     * a server error. The new list holds the same row objects, so changing them changes the store.
     */
    static List<JSONObject> rows(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : array) {
            out.add((JSONObject) o);
        }
        return out;
    }

    private static <T> List<T> page(List<T> list, int start, int count) {
        // start is clamped to 0..size and a negative count gives an empty page. For example, size
        // 10, start 12 and count 5 give from = to = 10, an empty page. The result is a view backed
        // by list, so it must be used before that list changes.
        int from = Math.max(0, Math.min(start, list.size()));
        return list.subList(from, Math.min(list.size(), from + Math.max(0, count)));
    }
}
