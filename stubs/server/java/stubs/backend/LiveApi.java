// Backend stand-in, live room part 4: an anchor's show. It starts with the room's enter task sent
// with startshow 1 (RoomApi's 20001 hands it here); then its push address and PK state
// (v2/yrooms/{id}/pk/status), the beauty settings (v2/yrooms/{id}/anchorBeautyParam), the room's
// cover (1014 upload, 10133 and files/live/...), the switch to landscape
// (v2/rooms/switchToHorizontal), the ended show's counts (21000 type 3) and shares
// (v2/share/shareResult). The room server (RoomHub) hands over the anchor's live status (221):
// status 3 the stream is on, status 4 the show is over; the room's viewers are told (221 with
// liveStatus 1 or 3, the latter with the show's counts and two live rooms to go on to).
// Shows are rows of table shows {showId, roomid, uid, title, start, end} (seconds, end 0 while on
// air); seed: stubs/data/live.json.
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiveApi {
    public static void register(BackendServer server) {
        Store store = server.store;

        // Where the anchor pushes (only while the show is on) and whether the room is in a PK.
        server.route("v2/yrooms/(\\d+)/pk/status", call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject room = store.find("rooms", "roomid", call.pathInt(1));
                if (room == null || room.getIntValue("uid") != me) {
                    return BackendServer.reply(-1, "无权操作", null);
                }
                JSONObject show = runningShow(store, room.getIntValue("roomid"));
                if (show == null) {
                    return BackendServer.reply(-1, "当前未开播", null);
                }
                JSONObject data = new JSONObject();
                data.put("pushMediaUrl", "rtmp://127.0.0.1/zmypush/room" + room.getIntValue("roomid") + "?show=" + show.getIntValue("showId"));
                JSONObject pk = RoomExtrasApi.pkOf(store, room.getIntValue("roomid"));
                boolean fighting = pk != null && "fight".equals(pk.getString("phase"));
                data.put("linkMicType", fighting ? "PK" : "");
                data.put("inPk", fighting ? 1 : 0);
                data.put("id", fighting ? pk.getIntValue("pkId") : 0);
                data.put("refCmId", 0);
                data.put("remainSeconds", fighting ? Math.max(0, (pk.getLongValue("endsAt") - System.currentTimeMillis()) / 1000) : 0);
                return BackendServer.ok(data);
            }
        });

        // The anchor's beauty settings, kept for the next show.
        server.route("v2/yrooms/(\\d+)/anchorBeautyParam", call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject row = store.find("anchorBeauty", "uid", me);
                if (row == null) {
                    row = new JSONObject();
                    row.put("uid", me);
                    store.table("anchorBeauty").add(row);
                }
                for (String key : call.params.keySet()) {
                    if (!"session".equals(key)) {
                        row.put(key, call.params.get(key));
                    }
                }
                return BackendServer.ok(null);
            }
        });

        // A new cover for the anchor's room (the cropped picture).
        server.task(1014, call -> {
            int me = call.requireUid();
            byte[] picture = call.files.get("imagePath");
            if (picture == null || picture.length == 0) {
                return BackendServer.reply(-1, "请选择图片", null);
            }
            synchronized (store) {
                JSONObject room = store.find("rooms", "uid", me);
                if (room == null) {
                    return BackendServer.reply(-1, "您还没有直播间", null);
                }
                JSONObject cover = new JSONObject();
                cover.put("id", store.nextId("roomCovers", "id"));
                cover.put("roomid", room.getIntValue("roomid"));
                cover.put("bytes", picture);
                store.table("roomCovers").add(cover);
                room.put("cover", server.baseUrl() + "/files/live/cover-" + cover.getIntValue("id") + ".jpg");
                JSONObject data = new JSONObject();
                data.put("big_avatar", room.getString("cover"));
                return BackendServer.reply(0, "封面已更换", data);
            }
        });
        server.route("files/live/cover-(\\d+)\\.jpg", call -> {
            JSONObject cover = store.find("roomCovers", "id", call.pathInt(1));
            return cover == null ? null : new BackendServer.Raw("image/jpeg", cover.getBytes("bytes"));
        });
        // The cover of the anchor's room ("" before one was set).
        server.task(10133, call -> {
            int me = call.requireUid();
            JSONObject room = store.find("rooms", "uid", me);
            JSONObject data = new JSONObject();
            data.put("big_avatar", room == null || room.getString("cover") == null ? "" : room.getString("cover"));
            return BackendServer.ok(data);
        });

        // The anchor turns the room's picture (mode 1 portrait, 2 landscape).
        server.route("v2/rooms/switchToHorizontal", call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject room = store.find("rooms", "roomid", call.getInt("roomId", 0));
                if (room == null || room.getIntValue("uid") != me) {
                    return BackendServer.reply(-1, "无权操作", null);
                }
                room.put("orientation", call.getInt("mode", 1));
                JSONObject data = new JSONObject();
                data.put("success", true);
                return BackendServer.ok(data);
            }
        });

        // The counts of the caller's last show: tickets (gold of the gifts it brought) and visitors.
        server.task(21000, call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject last = null;
                for (JSONObject show : RoomApi.rows(store.findAll("shows", "uid", me))) {
                    if (last == null || show.getIntValue("showId") > last.getIntValue("showId")) {
                        last = show;
                    }
                }
                if (last == null) {
                    return BackendServer.reply(-1, "暂无直播记录", null);
                }
                JSONObject data = new JSONObject();
                data.put("tickets", tickets(store, last));
                data.put("visitors", visitors(store, last));
                return BackendServer.ok(data);
            }
        });

        // A share done by the app (a show's start, its end, a room...).
        server.route("v2/share/shareResult", call -> {
            int me = call.requireUid();
            JSONObject row = new JSONObject();
            row.put("uid", me);
            row.put("anchorUid", call.getInt("anchorUid", me));
            row.put("type", call.getInt("type", 0));
            row.put("shareSource", call.get("shareSource"));
            row.put("content", call.get("content"));
            row.put("dateline", call.getInt("dateline", 0));
            synchronized (store) {
                store.table("shares").add(row);
            }
            JSONObject data = new JSONObject();
            data.put("success", true);
            return BackendServer.ok(data);
        });
    }

    /** 20001 with startshow 1: the room's anchor goes on air under title; refused to anyone else. */
    static void startShow(Store store, JSONObject room, int uid, String title) {
        if (room.getIntValue("uid") != uid) {
            throw new BackendServer.Refusal(-1, "您不是该房间的主播");
        }
        int roomId = room.getIntValue("roomid");
        JSONObject show = runningShow(store, roomId);
        if (show == null) {
            show = new JSONObject();
            show.put("showId", store.nextId("shows", "showId"));
            show.put("roomid", roomId);
            show.put("uid", uid);
            show.put("start", now());
            show.put("end", 0);
            store.table("shows").add(show);
        }
        show.put("title", title == null ? "" : title);
        room.put("live_status", 1);
        store.user(uid).put("live", 1);
    }

    /**
     * The anchor's live status as the room server got it (221 from uid in room roomId). Returns
     * what the room's viewers are told, or null when the sender is not the room's anchor.
     */
    public static JSONObject liveStatus(int roomId, int uid, JSONObject msg) {
        Store store = BackendServer.get().store;
        synchronized (store) {
            JSONObject room = store.find("rooms", "roomid", roomId);
            if (room == null || room.getIntValue("uid") != uid) {
                return null;
            }
            JSONObject out = new JSONObject();
            out.put("type", 221);
            out.put("uid", uid);
            if (msg.getIntValue("status") == 3) {
                // the stream is on
                room.put("live_status", 1);
                out.put("liveStatus", 1);
                return out;
            }
            if (msg.getIntValue("status") != 4) {
                return null;
            }
            JSONObject show = runningShow(store, roomId);
            if (show != null) {
                show.put("end", now());
            }
            room.put("live_status", 0);
            store.user(uid).put("live", 0);
            out.put("liveStatus", 3);
            out.put("visitCount", show == null ? 0 : visitors(store, show));
            out.put("money", show == null ? 0 : tickets(store, show));
            JSONArray next = new JSONArray();
            for (JSONObject r : HomeApi.liveRooms(store, HomeApi.TAG_HOT)) {
                JSONObject anchor = store.user(r.getIntValue("uid"));
                if (next.size() == 2 || anchor == null) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("roomid", r.getIntValue("roomid"));
                item.put("visitor", r.getIntValue("member_num"));
                item.put("nickname", anchor.getString("nickname"));
                item.put("big_avatar", BackendServer.get().baseUrl() + "/files/home/cover-" + r.getIntValue("roomid") + ".png");
                item.put("levelUrl", "");
                next.add(item);
            }
            out.put("roomlist", next);
            return out;
        }
    }

    private static JSONObject runningShow(Store store, int roomId) {
        for (JSONObject show : RoomApi.rows(store.findAll("shows", "roomid", roomId))) {
            if (show.getLongValue("end") == 0) {
                return show;
            }
        }
        return null;
    }

    /** The users other than the anchor who entered the room while the show was on. */
    public static int visitors(Store store, JSONObject show) {
        Set<Integer> seen = new HashSet<>();
        for (JSONObject view : RoomApi.rows(store.findAll("viewHistory", "roomid", show.getIntValue("roomid")))) {
            if (view.getIntValue("uid") != show.getIntValue("uid") && during(show, view.getLongValue("time"))) {
                seen.add(view.getIntValue("uid"));
            }
        }
        return seen.size();
    }

    /** The gold of the gifts the anchor got while the show was on. */
    public static int tickets(Store store, JSONObject show) {
        int sum = 0;
        List<JSONObject> gifts = RoomApi.rows(store.findAll("giftRecords", "toUid", show.getIntValue("uid")));
        for (JSONObject gift : gifts) {
            if (during(show, gift.getLongValue("dateline"))) {
                sum += gift.getIntValue("value");
            }
        }
        return sum;
    }

    private static boolean during(JSONObject show, long time) {
        long end = show.getLongValue("end");
        return time >= show.getLongValue("start") && (end == 0 || time <= end);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
