// Backend stand-in, army area: the caller's army (baseinfo), the army list, search, create,
// applications (saved pending until a leader approves or rejects them), the army home with its
// members and guarded anchors, the badge switch, the announcement, quitting, the weekly army
// ranking (20020) and the member contributions (20021 this week, 20023 in all); and giving up
// control of a room (serv_interact_shall.php action 45; StoreApi lists the rooms). Tables:
// armies {armyGroupId, showId, armyName, announcement, createUid, containPerson}, armyMembers
// {uid, armyGroupId, role (1 commander, 2 deputy, 0 member), dateline (joined), showBadge},
// armyApplies {armyGroupId, uid, status (0 waiting, 1 approved, 2 rejected), dateline,
// disposeUid} and roomAdmins {roomid, uid}. A member's contribution is the gold of the gifts he
// sent (giftRecords) since he joined.
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the app's army screens from in-memory Store tables. register attaches each endpoint to
 * the BackendServer, either as a path pattern or as a numbered task, and every handler reads and
 * changes the tables while holding the store's lock. The caller's membership, role and waiting
 * applications decide what each endpoint allows, and the private helpers answer who leads an army
 * and which applications still wait. No contribution is stored: an army's gold, level, rankings
 * and held anchors are all recomputed on each call from giftRecords. Only gifts that each current
 * member sent after joining count, so a member who quits takes his gifts out of his army's totals
 * and level.
 */
public class ArmyApi {
    /**
     * Prefix of the army paths; the routes after it are regular expressions, so their dots are
     * escaped.
     */
    static final String BASE = "armyservice11/";
    static final int COMMANDER = 1;
    static final int DEPUTY = 2;
    /**
     * Inclusive upper bound on a new army's name length; the lower bound of 2 is checked beside it
     * when an army is created.
     */
    static final int MAX_NAME = 10;
    /**
     * Applied only when a leader changes the announcement; creation checks only that an
     * announcement is given.
     */
    static final int MAX_ANNOUNCEMENT = 100;

    public static void register(BackendServer server) {
        Store store = server.store;
        RankApi.settleSeedTimes(store);

        // The caller's army for the army screen's title menu. The app appends "&uid=N" to the path.
        server.route(BASE + "armygroupmemberinfo/baseinfo(&.*)?", call -> {
            int me = call.requireUid();
            JSONObject data = new JSONObject();
            // The store's monitor guards every read and write of its tables, here and in the other
            // handlers, so each reply is built from one consistent state.
            synchronized (store) {
                JSONObject member = store.find("armyMembers", "uid", me);
                // A member row whose army row is missing is answered as no army at all, with every
                // field zero or empty.
                JSONObject army = member == null ? null : army(store, member.getIntValue("armyGroupId"));
                data.put("armyGroupId", army == null ? 0 : army.getIntValue("armyGroupId"));
                data.put("armyName", army == null ? "" : army.getString("armyName"));
                data.put("armyRole", army == null ? 0 : member.getIntValue("role"));
                data.put("userStatus", army == null ? 0 : 2);
                // Only a commander or deputy sees the count of waiting applications; plain members
                // and users with no army get 0.
                data.put("memberCount", army == null || !leader(member) ? 0 : pending(store, army.getIntValue("armyGroupId")).size());
            }
            return BackendServer.ok(data);
        });

        // Armies to join, the strongest first, with whether the caller has applied to each.
        server.route(BASE + "armygroupinfo/getarmygrouplist\\.do", call -> {
            int me = call.requireUid();
            JSONArray list = new JSONArray();
            synchronized (store) {
                List<JSONObject> armies = ProfileApi.rows(store.table("armies"));
                // Armies are ordered by the all-time gold of their current members, highest first,
                // and the lower armyGroupId comes first on a tie; the sum is recomputed on each
                // comparison.
                armies.sort(Comparator.comparingLong((JSONObject a) -> contribution(store, a.getIntValue("armyGroupId"), 0, Long.MAX_VALUE))
                        .reversed().thenComparingInt(a -> a.getIntValue("armyGroupId")));
                for (JSONObject a : RankApi.page(armies, call)) {
                    int id = a.getIntValue("armyGroupId");
                    JSONObject row = new JSONObject();
                    row.put("id", id);
                    row.put("showId", a.getIntValue("showId"));
                    row.put("armyName", a.getString("armyName"));
                    row.put("armyIconUrl", icon(server, id));
                    row.put("nickName", nickname(store, a.getIntValue("createUid")));
                    // totalMember carries the army's capacity and containPerson the current member
                    // count, the reverse of what containPerson means in the table.
                    row.put("totalMember", a.getIntValue("containPerson"));
                    row.put("containPerson", members(store, id).size());
                    // applystatus is 1 only while the caller's application to this army still
                    // waits; an approved or rejected one shows 0.
                    row.put("applystatus", pendingOf(store, id, me) != null ? 1 : 0);
                    int level = level(store, id);
                    row.put("armyLevel", level);
                    row.put("levelNumShow", level);
                    row.put("badgeUrl", badge(server, level));
                    row.put("appLevelBgImage", badge(server, level));
                    list.add(row);
                }
            }
            JSONObject data = new JSONObject();
            data.put("armyGroupList", list);
            return BackendServer.ok(data);
        });

        // Armies whose name holds the keyword, or whose shown id is the keyword.
        server.route(BASE + "armygroupinfo/searcharmygroup\\.do", call -> {
            call.requireUid();
            // A missing keyword is treated as empty, and surrounding blanks are cut before the
            // emptiness check.
            String keyword = call.get("keyword") == null ? "" : call.get("keyword").trim();
            if (keyword.isEmpty()) {
                return BackendServer.reply(-1, "请输入搜索内容", null);
            }
            JSONArray list = new JSONArray();
            synchronized (store) {
                for (JSONObject a : ProfileApi.rows(store.table("armies"))) {
                    // A name matches on any substring, but the shown id must equal the whole
                    // keyword as text, so "12" finds showId 12 and not 120. The results are not
                    // paged.
                    if (a.getString("armyName").contains(keyword) || keyword.equals(a.getString("showId"))) {
                        int id = a.getIntValue("armyGroupId");
                        int level = level(store, id);
                        JSONObject row = new JSONObject();
                        row.put("id", id);
                        row.put("showArmyGroupId", a.getIntValue("showId"));
                        row.put("armyName", a.getString("armyName"));
                        row.put("armyIcon", icon(server, id));
                        row.put("level", level);
                        row.put("levelNumShow", level);
                        row.put("badge_url", badge(server, level));
                        row.put("appLevelBgImage", badge(server, level));
                        list.add(row);
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("armyGroupList", list);
            return BackendServer.ok(data);
        });

        // A new army, led by the caller.
        server.route(BASE + "armygroupinfo/savearmygroupinfo\\.do", call -> {
            int me = call.requireUid();
            String name = call.get("armyName") == null ? "" : call.get("armyName").trim();
            String announcement = call.get("armyAnnouncement") == null ? "" : call.get("armyAnnouncement").trim();
            synchronized (store) {
                // Checks run in this order, and the first failure is the reply: the caller is
                // already in an army, the name length is outside 2 to MAX_NAME, another army has
                // the name, or the announcement is empty.
                if (store.find("armyMembers", "uid", me) != null) {
                    return BackendServer.reply(-1, "你已经加入了军团", null);
                }
                if (name.length() < 2 || name.length() > MAX_NAME) {
                    return BackendServer.reply(-1, "军团名称为2-" + MAX_NAME + "个字", null);
                }
                if (store.find("armies", "armyName", name) != null) {
                    return BackendServer.reply(-1, "军团名称已存在", null);
                }
                if (announcement.isEmpty()) {
                    return BackendServer.reply(-1, "请输入军团公告", null);
                }
                JSONObject army = new JSONObject();
                int id = store.nextId("armies", "armyGroupId");
                army.put("armyGroupId", id);
                army.put("showId", store.nextId("armies", "showId"));
                army.put("armyName", name);
                army.put("announcement", announcement);
                army.put("createUid", me);
                // Each new army may hold 50 members; the apply and approve routes check member
                // counts against this value.
                army.put("containPerson", 50);
                store.table("armies").add(army);
                // Joining as commander also closes any application the creator still had waiting
                // for another army.
                join(store, me, id, COMMANDER);
                // The reply describes the creator's new membership with the same keys baseinfo
                // uses, where userStatus 2 marks a member.
                JSONObject member = new JSONObject();
                member.put("armyGroupId", id);
                member.put("armyName", name);
                member.put("armyRole", COMMANDER);
                member.put("userStatus", 2);
                JSONObject data = new JSONObject();
                data.put("custArmyMemberForHome", member);
                return BackendServer.reply(0, "创建成功", data);
            }
        });

        // An application to join an army: it waits for a leader of the army.
        server.route(BASE + "custarmygroupmemberapply/savearmygroupmemberapply\\.do", call -> {
            int me = call.requireUid();
            int id = call.getInt("armyGroupId", 0);
            synchronized (store) {
                // The capacity test counts current members only, so waiting applications reserve
                // no places; an army of 50 with 49 members accepts any number of applications.
                JSONObject army = army(store, id);
                if (army == null) {
                    return BackendServer.reply(-1, "军团不存在", null);
                }
                if (store.find("armyMembers", "uid", me) != null) {
                    return BackendServer.reply(-1, "你已经加入了军团", null);
                }
                // An earlier application that was approved or rejected does not block a new one;
                // only one still at status 0 does.
                if (pendingOf(store, id, me) != null) {
                    return BackendServer.reply(-1, "已经申请过了，请等待审核", null);
                }
                if (members(store, id).size() >= army.getIntValue("containPerson")) {
                    return BackendServer.reply(-1, "军团人数已满", null);
                }
                JSONObject apply = new JSONObject();
                apply.put("armyGroupId", id);
                apply.put("uid", me);
                apply.put("status", 0);
                // dateline records when the application was made; the leaders' list returns it as
                // applyDate.
                apply.put("dateline", ProfileApi.now());
                store.table("armyApplies").add(apply);
            }
            return BackendServer.reply(0, "申请已提交", null);
        });

        // The applications waiting in an army, for its leaders.
        server.route(BASE + "custarmygroupmemberapply/armyGroupMemberApply\\.do", call -> {
            int me = call.requireUid();
            int id = call.getInt("armyGroupId", 0);
            JSONArray list = new JSONArray();
            synchronized (store) {
                // leaderOf requires the caller to be a commander or deputy of this army in
                // particular, not of any army.
                if (!leaderOf(store, me, id)) {
                    return BackendServer.reply(-1, "没有审批权限", null);
                }
                // Only status-0 applications are listed, which is why each row's status is written
                // as 0.
                for (JSONObject apply : RankApi.page(pending(store, id), call)) {
                    int uid = apply.getIntValue("uid");
                    JSONObject user = store.user(uid);
                    JSONObject row = new JSONObject();
                    row.put("userUid", uid);
                    row.put("userNickName", user.getString("nickname"));
                    row.put("avatar", user.getString("avatar"));
                    row.put("applyDate", apply.getIntValue("dateline"));
                    row.put("status", 0);
                    // The applicant's picture is the image of his wealth level, computed from all
                    // the gold he has ever sent.
                    row.put("normalImage", ProfileApi.level(server, "wealth", ProfileApi.giftSum(store, "fromUid", uid, 0)).getString("image"));
                    list.add(row);
                }
            }
            JSONObject data = new JSONObject();
            data.put("applyList", list);
            return BackendServer.ok(data);
        });

        // A leader approves (status 1) or rejects (2) applications; an approved applicant joins.
        server.route(BASE + "custarmygroupmemberapply/updatearmygroupmemberapplystatus\\.do", call -> {
            int me = call.requireUid();
            int id = call.getInt("armyGroupId", 0);
            int status = call.getInt("status", 0);
            // Any status other than 1 or 2, including a missing one read as 0, is refused before
            // the lock is taken.
            if (status != 1 && status != 2) {
                return BackendServer.reply(-1, "参数错误", null);
            }
            synchronized (store) {
                if (!leaderOf(store, me, id)) {
                    return BackendServer.reply(-1, "没有审批权限", null);
                }
                // uids is a comma list handled in order, and blank entries are skipped. The first
                // entry that fails ends the call, but what was done for earlier entries stays
                // done, because nothing is rolled back.
                for (String each : String.valueOf(call.get("uids")).split(",")) {
                    if (each.trim().isEmpty()) {
                        continue;
                    }
                    int uid = Integer.parseInt(each.trim());
                    JSONObject apply = pendingOf(store, id, uid);
                    // An application that was already approved or rejected, or never made, is
                    // reported as handled.
                    if (apply == null) {
                        return BackendServer.reply(-1, "申请已处理", null);
                    }
                    if (status == 1) {
                        // If the applicant has joined another army since applying, this
                        // application is set to rejected and the call stops.
                        if (store.find("armyMembers", "uid", uid) != null) {
                            apply.put("status", 2);
                            return BackendServer.reply(-1, "该用户已加入其他军团", null);
                        }
                        // When the army is full, the application stays waiting and the call stops,
                        // so a leader can approve it after a place frees up.
                        if (members(store, id).size() >= army(store, id).getIntValue("containPerson")) {
                            return BackendServer.reply(-1, "军团人数已满", null);
                        }
                        // join closes every waiting application of the new member, including this
                        // one; the next line then sets this one's status to 1, so the order of
                        // these two steps matters.
                        join(store, uid, id, 0);
                    }
                    apply.put("status", status);
                    apply.put("disposeUid", me);
                }
            }
            return BackendServer.reply(0, "操作成功", null);
        });

        // An army's home as the caller sees it.
        server.route(BASE + "armygroupinfo/getarmygroupjoin\\.do", call -> {
            int me = call.requireUid();
            int id = call.getInt("armyGroupId", 0);
            JSONObject data = new JSONObject();
            synchronized (store) {
                JSONObject army = army(store, id);
                if (army == null) {
                    return BackendServer.reply(-1, "军团不存在", null);
                }
                JSONObject mine = store.find("armyMembers", "uid", me);
                // The caller counts as a member only of this army; a member of another army sees
                // it as an outsider, with role, badge and memberCount all 0.
                boolean member = mine != null && mine.getIntValue("armyGroupId") == id;
                List<JSONObject> members = members(store, id);
                // The commander (1) comes first, then deputies (2), then plain members, who sort
                // as 9; within a role, the earliest to join comes first.
                members.sort(Comparator.comparingInt((JSONObject m) -> m.getIntValue("role") == 0 ? 9 : m.getIntValue("role"))
                        .thenComparingLong(m -> m.getLongValue("dateline")));
                int level = level(store, id);
                JSONObject info = new JSONObject();
                info.put("armyGroupId", id);
                info.put("showArmyGroupId", army.getIntValue("showId"));
                info.put("armyName", army.getString("armyName"));
                info.put("armyIcon", icon(server, id));
                info.put("badge", badge(server, level));
                info.put("announcement", army.getString("announcement"));
                info.put("createArmyUserName", nickname(store, army.getIntValue("createUid")));
                info.put("totalPerson", members.size());
                info.put("containPerson", army.getIntValue("containPerson"));
                // totalValue is the all-time gold of the current members, the same sum that drives
                // the level and the order of the army list.
                info.put("totalValue", contribution(store, id, 0, Long.MAX_VALUE));
                info.put("applyNum", pending(store, id).size());
                info.put("userStatus", member ? 2 : 0);
                info.put("armyRole", member ? mine.getIntValue("role") : 0);
                info.put("isApply", pendingOf(store, id, me) != null ? 1 : 0);
                info.put("level", level);
                info.put("armyLevel", level);
                info.put("levelNumShow", level);
                info.put("levelBgIndex", level);
                info.put("showBadge", member ? mine.getIntValue("showBadge") : 0);
                info.put("armyMemberTotalNum", members.size());
                info.put("armyManagerTotalNum", members.stream().filter(ArmyApi::leader).count());
                info.put("appLevelBgImage", badge(server, level));
                info.put("appLevelImage", badge(server, level));
                data.put("armyInfo", info);

                JSONArray memberList = new JSONArray();
                for (JSONObject m : members) {
                    int uid = m.getIntValue("uid");
                    JSONObject user = store.user(uid);
                    JSONObject row = new JSONObject();
                    row.put("uid", uid);
                    row.put("nickName", user.getString("nickname"));
                    row.put("avatar", user.getString("avatar"));
                    // roomId is the member's own room, or 0 when he has none.
                    JSONObject room = store.find("rooms", "uid", uid);
                    row.put("roomId", room == null ? 0 : room.getIntValue("roomid"));
                    row.put("armyRole", m.getIntValue("role"));
                    JSONObject wealth = ProfileApi.level(server, "wealth", ProfileApi.giftSum(store, "fromUid", uid, 0));
                    row.put("memberLevel", wealth.getIntValue("grade"));
                    row.put("grade", String.valueOf(wealth.getIntValue("grade")));
                    row.put("normalImage", wealth.getString("image"));
                    // The value is everything he gave since joining, sent here as text, while the
                    // contributor and anchor lists send it as a number.
                    row.put("toltalContribution", String.valueOf(memberContribution(store, m, 0, Long.MAX_VALUE)));
                    memberList.add(row);
                }
                data.put("memberList", memberList);

                // guardedAnchors runs while this handler still holds the store lock, which it
                // depends on because it takes no lock itself.
                JSONArray anchors = guardedAnchors(server, id);
                data.put("anchorMemberList", anchors);
                data.put("totalAnchorNum", anchors.size());
                // An anchor whose liveStatus is 1 counts as showing now.
                data.put("onshowAnchorNum", anchors.stream().filter(a -> RankApi.liveStatus(store, ((JSONObject) a).getIntValue("uid")) == 1).count());
                // As in baseinfo, only a leader of this army sees the number of waiting
                // applications.
                data.put("memberCount", member && leader(mine) ? pending(store, id).size() : 0);
            }
            return BackendServer.ok(data);
        });

        // Whether the caller wears the army's badge.
        server.route(BASE + "armygroupinfo/updateisShowBadge\\.do", call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject member = store.find("armyMembers", "uid", me);
                if (member == null) {
                    return BackendServer.reply(-1, "你还没有加入军团", null);
                }
                // Any value other than 1, including a missing one, turns the badge off.
                member.put("showBadge", call.getInt("isShowBadge", 0) == 1 ? 1 : 0);
            }
            return BackendServer.reply(0, "更新成功", null);
        });

        // A leader's new announcement.
        server.route(BASE + "armygroupinfo/updateCustArmyGroupInfoAnnouncement\\.do", call -> {
            int me = call.requireUid();
            int id = call.getInt("armyGroupId", 0);
            String text = call.get("armyAnnouncement") == null ? "" : call.get("armyAnnouncement").trim();
            synchronized (store) {
                // Only the commander or a deputy of this army may change the announcement, and the
                // text is checked only after that.
                if (!leaderOf(store, me, id)) {
                    return BackendServer.reply(-1, "只有军团长和副军团长可以修改公告", null);
                }
                if (text.isEmpty()) {
                    return BackendServer.reply(-1, "请输入军团公告", null);
                }
                if (text.length() > MAX_ANNOUNCEMENT) {
                    return BackendServer.reply(-1, "公告不能超过" + MAX_ANNOUNCEMENT + "个字", null);
                }
                army(store, id).put("announcement", text);
            }
            return BackendServer.reply(0, "更新成功", null);
        });

        // A member leaves; the commander can't.
        server.route(BASE + "custarmygroupmember/quitarmygroup\\.do", call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject member = store.find("armyMembers", "uid", me);
                // The armyGroupId sent must be the caller's own army.
                if (member == null || member.getIntValue("armyGroupId") != call.getInt("armyGroupId", 0)) {
                    return BackendServer.reply(-1, "你不是该军团成员", null);
                }
                if (member.getIntValue("role") == COMMANDER) {
                    return BackendServer.reply(-1, "军团长不能退出军团", null);
                }
                // Only the member row is removed. His gifts stop counting for the army at once,
                // because every total sums over current members, and his old applications keep
                // their status.
                store.table("armyMembers").remove(member);
            }
            return BackendServer.reply(0, "已退出军团", null);
        });

        // The army ranking of this week (type 1) or last week (2), by the members' contributions.
        server.task(20020, call -> {
            // type 2 means last week; any other value, including a missing one, means this week.
            int weeksBack = call.getInt("type", 1) == 2 ? 1 : 0;
            long from = RankApi.weekStart(weeksBack);
            // Last week is the half-open span [weekStart(1), weekStart(0)); this week runs
            // open-ended from weekStart(0).
            long to = weeksBack == 0 ? Long.MAX_VALUE : RankApi.weekStart(0);
            JSONArray list = new JSONArray();
            synchronized (store) {
                // Every army gets a sum, even a sum of 0, so all armies are ranked.
                Map<Integer, Long> sums = new HashMap<>();
                for (JSONObject a : ProfileApi.rows(store.table("armies"))) {
                    sums.put(a.getIntValue("armyGroupId"), contribution(store, a.getIntValue("armyGroupId"), from, to));
                }
                List<Integer> ranked = RankApi.ranked(sums);
                for (int id : RankApi.page(ranked, call)) {
                    JSONObject army = army(store, id);
                    int level = level(store, id);
                    // The commander shown is the army's creator, whose user row supplies the name
                    // and avatar and whose room supplies roomId.
                    JSONObject commander = store.user(army.getIntValue("createUid"));
                    JSONObject room = store.find("rooms", "uid", army.getIntValue("createUid"));
                    JSONObject row = new JSONObject();
                    row.put("id", id);
                    // rank is the place in the whole ranked list, not in the page, so rows on
                    // later pages keep counting from where the earlier pages stopped.
                    row.put("rank", ranked.indexOf(id) + 1);
                    row.put("armyName", army.getString("armyName"));
                    row.put("armyIconUrl", icon(server, id));
                    row.put("armyLevel", level);
                    row.put("levelNumShow", level);
                    row.put("badgeUrl", badge(server, level));
                    row.put("conValue", sums.get(id));
                    row.put("showArmyGroupId", army.getIntValue("showId"));
                    row.put("nickName", commander == null ? "" : commander.getString("nickname"));
                    row.put("anchorUrl", commander == null ? "" : commander.getString("avatar"));
                    row.put("roomId", room == null ? 0 : room.getIntValue("roomid"));
                    list.add(row);
                }
            }
            JSONObject data = new JSONObject();
            data.put("rankList", list);
            return BackendServer.ok(data);
        });

        // The army's top ten contributors this week, for its home.
        server.task(20021, call -> contributors(server, call.getInt("armyGroupId", 0), RankApi.weekStart(0), 10));
        // Every member of the army by what he contributed since joining.
        server.task(20023, call -> contributors(server, call.getInt("armyGroupId", 0), 0, Integer.MAX_VALUE));

        // Action 45: the caller gives up controlling the rooms of roomid_arr.
        server.route("serv_interact_shall\\.php", call -> {
            // Only action 45 is handled here; any other action gets null from this handler.
            if (call.getInt("action", 0) != 45) {
                return null;
            }
            int me = call.requireUid();
            synchronized (store) {
                // roomid_arr is a comma list, and blank entries are skipped. As in the approval
                // route, the first room the caller doesn't control ends the call, and rooms
                // handled before it stay given up.
                for (String each : String.valueOf(call.get("roomid_arr")).split(",")) {
                    if (each.trim().isEmpty()) {
                        continue;
                    }
                    int roomId = Integer.parseInt(each.trim());
                    JSONObject admin = null;
                    // If the caller has more than one admin row for a room, the last one found is
                    // the only one removed.
                    for (JSONObject row : ProfileApi.rows(store.findAll("roomAdmins", "roomid", roomId))) {
                        if (row.getIntValue("uid") == me) {
                            admin = row;
                        }
                    }
                    if (admin == null) {
                        return BackendServer.reply(-1, "你不是该房间的场控", null);
                    }
                    store.table("roomAdmins").remove(admin);
                }
            }
            return BackendServer.reply(0, "已辞去场控", null);
        });
    }

    /**
     * Ranks the army's current members by the gold they sent since the later of since and their
     * joining, and returns up to count rows. Task 20021 passes the week's start and 10; task 20023
     * passes 0 and Integer.MAX_VALUE to list everyone.
     */
    private static JSONObject contributors(BackendServer server, int id, long since, int count) {
        Store store = server.store;
        JSONArray list = new JSONArray();
        synchronized (store) {
            JSONObject army = army(store, id);
            if (army == null) {
                return BackendServer.reply(-1, "军团不存在", null);
            }
            Map<Integer, Long> sums = new HashMap<>();
            // Members who sent nothing still get a sum of 0, so they still appear in the list.
            for (JSONObject m : members(store, id)) {
                sums.put(m.getIntValue("uid"), memberContribution(store, m, since, Long.MAX_VALUE));
            }
            List<Integer> ranked = RankApi.ranked(sums);
            // subList limits the rows to count, and rank is the place in the full list, so with
            // count 10 the ranks run from 1 to 10.
            for (int uid : ranked.subList(0, Math.min(count, ranked.size()))) {
                JSONObject user = store.user(uid);
                JSONObject row = new JSONObject();
                row.put("uid", uid);
                row.put("armyName", army.getString("armyName"));
                row.put("nickName", user.getString("nickname"));
                row.put("avatar", user.getString("avatar"));
                row.put("rank", ranked.indexOf(uid) + 1);
                row.put("toltalContribution", sums.get(uid));
                row.put("normalImage", ProfileApi.level(server, "wealth", ProfileApi.giftSum(store, "fromUid", uid, 0)).getString("image"));
                list.add(row);
            }
        }
        JSONObject data = new JSONObject();
        data.put("rankDataList", list);
        return BackendServer.ok(data);
    }

    /**
     * The anchors the army's members gave to this week or last, with what they gave this week. The
     * army holds an anchor in a week when no other army gave her more: occupyStatus 1 newly taken
     * (held this week, not last), 2 held (both weeks), 3 lost (last week only).
     */
    private static JSONArray guardedAnchors(BackendServer server, int id) {
        Store store = server.store;
        long thisWeek = RankApi.weekStart(0);
        long lastWeek = RankApi.weekStart(1);
        // Both maps cover every army, because an anchor's holder is decided against all armies,
        // not just this one.
        Map<Integer, Map<Integer, Long>> now = anchorSums(store, thisWeek, Long.MAX_VALUE);
        Map<Integer, Map<Integer, Long>> before = anchorSums(store, lastWeek, thisWeek);
        Map<Integer, Long> given = new HashMap<>();
        // given keeps each anchor this army gave to in either week, valued by this week's gold
        // only, so an anchor that got gifts only last week shows 0.
        for (int anchor : union(now.keySet(), before.keySet())) {
            if (now.getOrDefault(anchor, Map.of()).containsKey(id) || before.getOrDefault(anchor, Map.of()).containsKey(id)) {
                given.put(anchor, now.getOrDefault(anchor, Map.of()).getOrDefault(id, 0L));
            }
        }
        JSONArray out = new JSONArray();
        // For example, if this week only army 3 gave anchor 7 any gold (500) and last week only
        // army 4 did, then for army 3 holds is true and held is false, giving status 1 with 500.
        // For army 4 held is true, giving status 3 with 0.
        for (int anchor : RankApi.ranked(given)) {
            boolean holds = holder(now.get(anchor)) == id;
            boolean held = holder(before.get(anchor)) == id;
            // An anchor this army gave to but held in neither week is dropped; the rows follow
            // RankApi.ranked's order of given.
            if (!holds && !held) {
                continue;
            }
            JSONObject user = store.user(anchor);
            JSONObject room = store.find("rooms", "uid", anchor);
            JSONObject row = new JSONObject();
            row.put("uid", anchor);
            row.put("roomId", room == null ? 0 : room.getIntValue("roomid"));
            row.put("nickName", user.getString("nickname"));
            row.put("avatar", user.getString("avatar"));
            row.put("toltalContribution", given.get(anchor));
            // Status 2 means held both weeks, 1 means held only this week, and 3 means held only
            // last week.
            row.put("occupyStatus", holds && held ? 2 : holds ? 1 : 3);
            out.add(row);
        }
        return out;
    }

    /** Per anchor, the gold each army gave her in [from, to). */
    private static Map<Integer, Map<Integer, Long>> anchorSums(Store store, long from, long to) {
        Map<Integer, Map<Integer, Long>> out = new HashMap<>();
        for (JSONObject m : ProfileApi.rows(store.table("armyMembers"))) {
            // A gift counts only from the member's joining onward and goes to his current army, so
            // a gift made before he joined counts for no army.
            long since = Math.max(from, m.getLongValue("dateline"));
            for (JSONObject g : ProfileApi.rows(store.findAll("giftRecords", "fromUid", m.getIntValue("uid")))) {
                long at = g.getLongValue("dateline");
                // to is exclusive, so a gift made exactly at the start of this week belongs to
                // this week, not last.
                if (at >= since && at < to) {
                    out.computeIfAbsent(g.getIntValue("toUid"), k -> new HashMap<>())
                            .merge(m.getIntValue("armyGroupId"), g.getLongValue("value"), Long::sum);
                }
            }
        }
        return out;
    }

    /**
     * Returns the first army of RankApi.ranked for one anchor's sums, or 0 when no army gave her
     * anything in that span.
     */
    private static int holder(Map<Integer, Long> byArmy) {
        return byArmy == null || byArmy.isEmpty() ? 0 : RankApi.ranked(byArmy).get(0);
    }

    /**
     * Keeps a's order and appends the entries of b that are not already present, so an anchor seen
     * in both weeks appears once.
     */
    private static List<Integer> union(Iterable<Integer> a, Iterable<Integer> b) {
        List<Integer> out = new ArrayList<>();
        a.forEach(out::add);
        for (int x : b) {
            if (!out.contains(x)) {
                out.add(x);
            }
        }
        return out;
    }

    /** The gold of the gifts the army's members sent in [from, to) while they were members. */
    static long contribution(Store store, int id, long from, long to) {
        long sum = 0;
        for (JSONObject m : members(store, id)) {
            sum += memberContribution(store, m, from, to);
        }
        return sum;
    }

    /**
     * Counts the gifts in [max(from, joined), to). For example, a member who joined at 1000, with
     * from 500 and to 2000, has gifts at 1000 and 1999 counted and gifts at 999 and 2000 left out.
     */
    private static long memberContribution(Store store, JSONObject member, long from, long to) {
        long since = Math.max(from, member.getLongValue("dateline"));
        long sum = 0;
        for (JSONObject g : ProfileApi.rows(store.findAll("giftRecords", "fromUid", member.getIntValue("uid")))) {
            long at = g.getLongValue("dateline");
            if (at >= since && at < to) {
                sum += g.getLongValue("value");
            }
        }
        return sum;
    }

    /** An army's level: one more for each ten thousand gold it holds, up to ten. */
    private static int level(Store store, int id) {
        // Uses integer division: 0 to 9,999 gold is level 1, 25,000 is level 3, and 90,000 or more
        // is capped at level 10.
        return (int) Math.min(10, 1 + contribution(store, id, 0, Long.MAX_VALUE) / 10000);
    }

    /**
     * New members start out wearing the badge, and their joining time, set to now, is the lower
     * bound for their contributions.
     */
    private static void join(Store store, int uid, int id, int role) {
        JSONObject member = new JSONObject();
        member.put("uid", uid);
        member.put("armyGroupId", id);
        member.put("role", role);
        member.put("dateline", ProfileApi.now());
        member.put("showBadge", 1);
        store.table("armyMembers").add(member);
        // The other applications of a new member are closed.
        for (JSONObject apply : ProfileApi.rows(store.findAll("armyApplies", "uid", uid))) {
            // Only waiting applications change, including one to the army just joined;
            // applications already decided keep their status.
            if (apply.getIntValue("status") == 0) {
                apply.put("status", 2);
            }
        }
    }

    private static JSONObject army(Store store, int id) {
        return store.find("armies", "armyGroupId", id);
    }

    private static List<JSONObject> members(Store store, int id) {
        return ProfileApi.rows(store.findAll("armyMembers", "armyGroupId", id));
    }

    /**
     * Collects the army's applications that are still at status 0.
     */
    private static List<JSONObject> pending(Store store, int id) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject apply : ProfileApi.rows(store.findAll("armyApplies", "armyGroupId", id))) {
            if (apply.getIntValue("status") == 0) {
                out.add(apply);
            }
        }
        return out;
    }

    /**
     * The apply route refuses a second waiting application, so an applicant has at most one per
     * army; this returns the first one found.
     */
    private static JSONObject pendingOf(Store store, int id, int uid) {
        for (JSONObject apply : pending(store, id)) {
            if (apply.getIntValue("uid") == uid) {
                return apply;
            }
        }
        return null;
    }

    /**
     * Both commander and deputy count as leaders; the row's army is not checked here.
     */
    private static boolean leader(JSONObject member) {
        return member.getIntValue("role") == COMMANDER || member.getIntValue("role") == DEPUTY;
    }

    /**
     * A member row of another army, or no member row at all, gives false.
     */
    private static boolean leaderOf(Store store, int uid, int id) {
        JSONObject member = store.find("armyMembers", "uid", uid);
        return member != null && member.getIntValue("armyGroupId") == id && leader(member);
    }

    /**
     * An unknown uid gives an empty name instead of failing.
     */
    private static String nickname(Store store, int uid) {
        JSONObject user = store.user(uid);
        return user == null ? "" : user.getString("nickname");
    }

    /**
     * The icon path is built from the army id alone, without checking that such a file exists.
     */
    private static String icon(BackendServer server, int id) {
        return server.baseUrl() + "/files/badge/armyicon_" + id + ".png";
    }

    /**
     * Badge images are chosen by level, so levels 1 to 10 map to army_1 through army_10.
     */
    private static String badge(BackendServer server, int level) {
        return server.baseUrl() + "/files/badge/army_" + level + ".png";
    }
}
