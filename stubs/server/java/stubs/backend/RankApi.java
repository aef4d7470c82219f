// Backend stand-in, rankings area: the board groups (v2/homepage/ranks/rankDef, from table
// rankBoards), the boards (task 1002 and v2/homepage/ranks/rankInfo) and the PK board (20107).
// Every board is computed from the table giftRecords {fromUid, toUid, giftId, count, value,
// dateline[, pk]}: anchors by the gold they received, users by the gold they sent, each gift by
// who received most of it, PK anchors by the gold received in PK (rows with pk=1) in a month.
// Seed rows may give their time as "when" (now, thisWeek, lastWeek, lastMonth, old) instead of
// a dateline: it is set when the server starts, so the seeded boards stay current.
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankApi {
    static final int ANCHORS = 10;
    static final int GIFTS = 20;
    static final int RICH = 30;
    static final int PAGE = 20;

    public static void register(BackendServer server) {
        Store store = server.store;
        settleSeedTimes(store);

        server.route("v2/homepage/ranks/rankDef", call -> {
            JSONObject data = new JSONObject();
            data.put("entities", store.table("rankBoards"));
            return BackendServer.ok(data);
        });

        server.task(1002, call -> board(server, call));
        server.route("v2/homepage/ranks/rankInfo", call -> board(server, call));

        // The PK board of this month (monthBefore 0) or the month before (1).
        server.task(20107, call -> {
            int monthsBack = call.getInt("monthBefore", 0);
            long[] month = month(monthsBack);
            Map<Integer, Long> sums = new HashMap<>();
            synchronized (store) {
                for (JSONObject g : ProfileApi.rows(store.table("giftRecords"))) {
                    long at = g.getLongValue("dateline");
                    if (g.getIntValue("pk") == 1 && at >= month[0] && at < month[1]) {
                        sums.merge(g.getIntValue("toUid"), g.getLongValue("value"), Long::sum);
                    }
                }
            }
            JSONArray list = new JSONArray();
            for (int uid : page(ranked(sums), call)) {
                JSONObject user = store.user(uid);
                if (user == null) {
                    continue;
                }
                JSONObject row = new JSONObject();
                row.put("uid", uid);
                row.put("nickname", user.getString("nickname"));
                row.put("avatar", user.getString("avatar"));
                row.put("media_url", ProfileApi.level(server, "star", ProfileApi.giftSum(store, "toUid", uid, 0)).getString("image"));
                row.put("contribution", sums.get(uid));
                row.put("live_status", liveStatus(store, uid));
                list.add(row);
            }
            JSONObject data = new JSONObject();
            data.put("pkList", list);
            return BackendServer.ok(data);
        });
    }

    /** One page of a board: anchors or users by gold (subcategory 1 today, 2 this week, 3 in all), or gifts by receiver (1 this week, 2 last week). */
    private static JSONObject board(BackendServer server, BackendServer.Call call) {
        Store store = server.store;
        int category = call.getInt("category", 0);
        int sub = call.getInt("subcategory", 1);
        JSONArray items = new JSONArray();
        synchronized (store) {
            if (category == ANCHORS || category == RICH) {
                boolean anchors = category == ANCHORS;
                long since = sub == 1 ? dayStart() : sub == 2 ? weekStart(0) : 0;
                Map<Integer, Long> sums = new HashMap<>();
                for (JSONObject g : ProfileApi.rows(store.table("giftRecords"))) {
                    if (g.getLongValue("dateline") >= since) {
                        sums.merge(g.getIntValue(anchors ? "toUid" : "fromUid"), g.getLongValue("value"), Long::sum);
                    }
                }
                for (int uid : page(ranked(sums), call)) {
                    JSONObject row = rankUser(server, uid, anchors);
                    if (row != null) {
                        row.put("rank_value", String.valueOf(sums.get(uid)));
                        items.add(row);
                    }
                }
            } else if (category == GIFTS) {
                long from = weekStart(sub == 2 ? 1 : 0);
                long to = sub == 2 ? weekStart(0) : Long.MAX_VALUE;
                Map<Integer, Map<Integer, Long>> counts = new HashMap<>();
                for (JSONObject g : ProfileApi.rows(store.table("giftRecords"))) {
                    long at = g.getLongValue("dateline");
                    if (at >= from && at < to) {
                        counts.computeIfAbsent(g.getIntValue("giftId"), k -> new HashMap<>())
                                .merge(g.getIntValue("toUid"), g.getLongValue("count"), Long::sum);
                    }
                }
                Map<Integer, Long> topValue = new HashMap<>();
                for (Map.Entry<Integer, Map<Integer, Long>> e : counts.entrySet()) {
                    JSONObject gift = gift(store, e.getKey());
                    long top = e.getValue().values().stream().mapToLong(Long::longValue).max().orElse(0);
                    topValue.put(e.getKey(), top * (gift == null ? 0 : gift.getLongValue("price")));
                }
                for (int giftId : page(ranked(topValue), call)) {
                    Map<Integer, Long> byReceiver = counts.get(giftId);
                    List<Integer> receivers = ranked(byReceiver);
                    JSONObject group = giftRankUser(server, receivers.get(0), giftId, byReceiver);
                    JSONArray runnersUp = new JSONArray();
                    for (int uid : receivers.subList(1, Math.min(3, receivers.size()))) {
                        runnersUp.add(giftRankUser(server, uid, giftId, byReceiver));
                    }
                    group.put("subRankDataList", runnersUp);
                    items.add(group);
                }
            } else {
                return BackendServer.reply(-1, "榜单不存在", null);
            }
        }
        JSONObject data = new JSONObject();
        data.put("items", items);
        return BackendServer.ok(data);
    }

    /** A board row's user: an anchor with the star level, room and live state, or a user with the wealth level. */
    private static JSONObject rankUser(BackendServer server, int uid, boolean anchor) {
        Store store = server.store;
        JSONObject user = store.user(uid);
        if (user == null) {
            return null;
        }
        JSONObject row = new JSONObject();
        row.put("uid", uid);
        row.put("nickname", user.getString("nickname"));
        row.put("avatar", user.getString("avatar"));
        row.put("credit_url", ProfileApi.level(server, anchor ? "star" : "wealth",
                ProfileApi.giftSum(store, anchor ? "toUid" : "fromUid", uid, 0)).getString("image"));
        row.put("role_type", user.getIntValue("anchor"));
        JSONObject room = store.find("rooms", "uid", uid);
        row.put("roomid", room != null ? room.getIntValue("roomid") : user.getIntValue("roomid"));
        row.put("liveStatus", liveStatus(store, uid));
        return row;
    }

    private static JSONObject giftRankUser(BackendServer server, int uid, int giftId, Map<Integer, Long> counts) {
        JSONObject row = rankUser(server, uid, true);
        JSONObject gift = gift(server.store, giftId);
        row.put("giftid", giftId);
        row.put("gift_name", gift == null ? "" : gift.getString("name"));
        row.put("gift_image", server.baseUrl() + "/files/badge/gift_" + giftId + ".png");
        row.put("rank_value", String.valueOf(counts.get(uid)));
        return row;
    }

    static int liveStatus(Store store, int uid) {
        JSONObject room = store.find("rooms", "uid", uid);
        return room == null ? 0 : room.getIntValue("live_status");
    }

    static JSONObject gift(Store store, int giftId) {
        JSONObject list = store.find("resourceLists", "name", "gifts");
        return list == null ? null : ProfileApi.rows(list.getJSONArray("rows")).stream()
                .filter(g -> g.getIntValue("giftid") == giftId).findFirst().orElse(null);
    }

    /** The keys by value, largest first (ties by key). */
    static List<Integer> ranked(Map<Integer, Long> sums) {
        List<Integer> keys = new ArrayList<>(sums.keySet());
        keys.sort(Comparator.comparingLong((Integer k) -> sums.get(k)).reversed().thenComparingInt(k -> k));
        return keys;
    }

    /** The page a call asks for with startindex and recordnum. */
    static <T> List<T> page(List<T> list, BackendServer.Call call) {
        int from = Math.max(0, Math.min(call.getInt("startindex", 0), list.size()));
        return list.subList(from, Math.min(list.size(), from + Math.max(0, call.getInt("recordnum", PAGE))));
    }

    static long dayStart() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The start (epoch seconds) of this week (Monday), or of the week weeksBack before it. */
    static long weekStart(int weeksBack) {
        return LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(weeksBack).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** From and to (epoch seconds) of this month, or of the month monthsBack before it. */
    static long[] month(int monthsBack) {
        LocalDate first = LocalDate.now().withDayOfMonth(1).minusMonths(monthsBack);
        ZoneId zone = ZoneId.systemDefault();
        return new long[]{first.atStartOfDay(zone).toEpochSecond(), first.plusMonths(1).atStartOfDay(zone).toEpochSecond()};
    }

    /** Seed rows of every table that give "when" instead of a dateline get their dateline. */
    static synchronized void settleSeedTimes(Store store) {
        long now = ProfileApi.now();
        for (String table : new String[]{"giftRecords", "armyMembers", "armyApplies"}) {
            for (JSONObject row : ProfileApi.rows(store.table(table))) {
                String when = row.getString("when");
                if (when == null || row.containsKey("dateline")) {
                    continue;
                }
                long at;
                switch (when) {
                    case "now":
                        at = now - 60;
                        break;
                    case "thisWeek":
                        at = Math.min(weekStart(0) + 60, now - 1);
                        break;
                    case "lastWeek":
                        at = weekStart(1) + 3 * 86400;
                        break;
                    case "lastMonth":
                        at = month(1)[0] + 2 * 86400;
                        break;
                    default:
                        at = 1600000000L;
                        break;
                }
                row.put("dateline", at);
            }
        }
    }
}
