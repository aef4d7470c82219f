// Store area of the backend stand-in: the store's tabs and balance (200025), buying vehicles and VIP
// with the balance (200042, 200043) and store items for someone through 10085 (type 1 buy, 2 renew),
// owned vehicles and guards (serv_getprofile_prop.php, serv_update_wardswitch.php), VIP details,
// props and their holders (10086, serv_buyprop.php), balance conversion (20011; its list is 1008 of
// ProfileApi), the gift pack and gift logs (20014, received/sended gifts), and the web pages the app's
// web host opens, with the page sign check (v2/code/check/result).
// Real-money recharge (10008, 10075, 10076, the Alipay and WeChat order paths, v2/ypay/order) only
// makes orders: no payment service stands behind them, so every order stays unpaid and no balance
// changes. Balances are the users' rows: gold (蜜钻, spent in the store) and diamond (蜜金).
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class StoreApi {
    private static final long DAY = 86400L;
    private static final int NO_FUNDS = -300;
    private static final String NO_FUNDS_MESSAGE = "蜜钻不足，请先充值";
    private static final int ALIPAY = 116;
    private static final int WECHAT = 131;

    public static void register(BackendServer server) {
        Store store = server.store;
        // Pages under web/h5/ and web/userInfo/ carry a sign that the app checks before showing them.
        synchronized (store) {
            JSONObject constants = store.find("resourceLists", "name", "constants");
            if (constants != null) {
                JSONObject row = new JSONObject();
                row.put("key", "strict.url.pattern");
                row.put("value", Pattern.quote(server.baseUrl()) + "/web/+(h5|userInfo)/.*");
                constants.getJSONArray("rows").add(row);
            }
        }

        // The store: the caller's balance and what the tabs offer, marked with what the caller holds.
        server.task(200025, call -> {
            int me = call.requireUid();
            JSONObject data = new JSONObject();
            synchronized (store) {
                data.put("money", store.user(me).getIntValue("gold"));
                JSONArray props = new JSONArray();
                for (JSONObject p : rows(store.table("storeProps"))) {
                    props.add(propJson(server, p, heldCount(store, me, p.getIntValue("id"))));
                }
                data.put("props", props);
                JSONArray vehicles = new JSONArray();
                for (JSONObject v : rows(store.table("storeVehicles"))) {
                    JSONObject owned = activeVehicle(store, me, v.getIntValue("admin_pid"));
                    vehicles.add(itemJson(server, v, owned == null ? "" : String.valueOf(daysLeft(owned))));
                }
                data.put("vehiclePropsBean", vehicles);
                JSONArray vips = new JSONArray();
                for (JSONObject v : rows(store.table("vipOffers"))) {
                    vips.add(vipJson(server, v));
                }
                data.put("vips", vips);
                JSONArray wards = new JSONArray();
                for (JSONObject w : rows(store.table("storeWards"))) {
                    wards.add(itemJson(server, w, ""));
                }
                data.put("wardPropsBean", wards);
            }
            return BackendServer.ok(data);
        });

        // A vehicle for the caller (or fuid): bought at its price, or renewed at the renewal price
        // while one is held.
        server.task(200042, call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject vehicle = item(store, "storeVehicles", call.getInt("admin_pid", 0));
                if (vehicle == null) {
                    return BackendServer.reply(-1, "座驾不存在", null);
                }
                return buyVehicle(store, me, call.getInt("fuid", me), vehicle);
            }
        });

        // A VIP product: its level for its duration, renewed at the renewal price while held.
        server.task(200043, call -> {
            int me = call.requireUid();
            synchronized (store) {
                for (JSONObject offer : rows(store.table("vipOffers"))) {
                    for (JSONObject product : rows(offer.getJSONArray("products"))) {
                        if (product.getIntValue("productid") == call.getInt("product_id", 0)) {
                            return buyVip(store, me, offer.getIntValue("vip"), product);
                        }
                    }
                }
                return BackendServer.reply(-1, "商品不存在", null);
            }
        });

        // Store items bought for someone (type 1) or renewed (type 2): a guard on an anchor, or a
        // vehicle for the user named by fuid.
        for (String type : new String[]{"1", "2"}) {
            server.taskWhen(10085, "type", type, call -> {
                int me = call.requireUid();
                int fuid = call.getInt("fuid", me);
                synchronized (store) {
                    int pid = call.getInt("admin_pid", 0);
                    JSONObject ward = item(store, "storeWards", pid);
                    if (ward != null) {
                        return buyWard(store, me, fuid, ward);
                    }
                    JSONObject vehicle = item(store, "storeVehicles", pid);
                    if (vehicle != null) {
                        return buyVehicle(store, me, fuid, vehicle);
                    }
                    return BackendServer.reply(-1, "道具不存在", null);
                }
            });
        }

        // What a user holds: 1 rooms they manage, 2 vehicles, 3 guards (with the show switch).
        server.route("serv_getprofile_prop\\.php", call -> {
            call.requireUid();
            int fuid = call.getInt("fuid", call.requireUid());
            JSONObject user = store.user(fuid);
            if (user == null) {
                return BackendServer.reply(-1, "用户不存在", null);
            }
            JSONObject data = new JSONObject();
            synchronized (store) {
                int category = call.getInt("category", 0);
                if (category == 1) {
                    data.put("manage_props", managedRooms(server, fuid));
                } else if (category == 2) {
                    JSONArray vehicles = new JSONArray();
                    for (JSONObject owned : rows(store.findAll("userVehicles", "uid", fuid))) {
                        JSONObject vehicle = item(store, "storeVehicles", owned.getIntValue("admin_pid"));
                        if (vehicle != null && owned.getLongValue("expire") > ProfileApi.now()) {
                            vehicles.add(itemJson(server, vehicle, String.valueOf(daysLeft(owned))));
                        }
                    }
                    data.put("vehiclePropsBean", vehicles);
                } else if (category == 3) {
                    JSONArray wards = new JSONArray();
                    for (JSONObject guard : rows(store.findAll("guards", "uid", fuid))) {
                        JSONObject ward = item(store, "storeWards", guard.getIntValue("admin_pid"));
                        JSONObject anchor = store.user(guard.getIntValue("anchorUid"));
                        if (ward != null && anchor != null && guard.getLongValue("expire") > ProfileApi.now()) {
                            wards.add(guardJson(server, ward, anchor, guard));
                        }
                    }
                    data.put("ward_props", wards);
                }
                data.put("ward_switch", wardSwitch(user));
            }
            return BackendServer.ok(data);
        });

        // The caller's guard-car switch: the app sends the value it shows, the stand-in flips it.
        server.route("serv_update_wardswitch\\.php", call -> {
            int me = call.requireUid();
            synchronized (store) {
                int next = call.getInt("ward_switch", wardSwitch(store.user(me))) == 1 ? 0 : 1;
                store.user(me).put("wardSwitch", next);
                return BackendServer.reply(0, next == 1 ? "守护座驾已开启" : "守护座驾已关闭", null);
            }
        });

        // A user's VIP level with its name and privileges; vip 0 when none is held.
        server.route("serv_getvipdetail\\.php", call -> {
            call.requireUid();
            int fuid = call.getInt("fuid", call.requireUid());
            JSONObject data = new JSONObject();
            synchronized (store) {
                int level = vipLevel(store, fuid);
                JSONObject offer = level == 0 ? null : store.find("vipOffers", "vip", level);
                if (offer == null) {
                    data.put("vip", 0);
                } else {
                    data = vipJson(server, offer);
                    data.remove("products");
                }
            }
            return BackendServer.ok(data);
        });

        // A prop, how many the caller holds, and who else holds it.
        server.task(10086, call -> {
            int me = call.requireUid();
            JSONObject data = new JSONObject();
            synchronized (store) {
                JSONObject prop = store.find("storeProps", "id", call.get("admin_pid"));
                if (prop == null) {
                    return BackendServer.reply(-1, "道具不存在", null);
                }
                data.put("prop", propJson(server, prop, heldCount(store, me, prop.getIntValue("id"))));
                List<JSONObject> persons = new ArrayList<>();
                for (JSONObject held : rows(store.findAll("userStoreProps", "pid", prop.getIntValue("id")))) {
                    JSONObject user = store.user(held.getIntValue("uid"));
                    if (user != null && held.getIntValue("count") > 0) {
                        JSONObject person = new JSONObject();
                        person.put("uid", user.getIntValue("uid"));
                        person.put("nickname", user.getString("nickname"));
                        person.put("avatar", user.getString("avatar"));
                        person.put("remain", held.getIntValue("count"));
                        person.put("unit", prop.getString("unit"));
                        persons.add(person);
                    }
                }
                int count = call.getInt("record_num", 0);
                data.put("persons", page(persons, call.getInt("start_index", 0), count > 0 ? count : persons.size()));
            }
            return BackendServer.ok(data);
        });

        // Buys props with the balance; a prop with a VIP level needs that level.
        server.route("serv_buyprop\\.php", call -> {
            int me = call.requireUid();
            int count = call.getInt("count", 1);
            synchronized (store) {
                JSONObject prop = store.find("storeProps", "id", call.get("pid"));
                if (prop == null || count < 1) {
                    return BackendServer.reply(-1, "道具不存在", null);
                }
                if (vipLevel(store, me) < prop.getIntValue("vipLevel")) {
                    return BackendServer.reply(-1, "需要VIP" + prop.getIntValue("vipLevel") + "才能购买", null);
                }
                JSONObject user = store.user(me);
                int price = prop.getIntValue("price") * count;
                if (user.getIntValue("gold") < price) {
                    return BackendServer.reply(NO_FUNDS, NO_FUNDS_MESSAGE, null);
                }
                user.put("gold", user.getIntValue("gold") - price);
                JSONObject held = heldRow(store, me, prop.getIntValue("id"));
                if (held == null) {
                    held = new JSONObject();
                    held.put("uid", me);
                    held.put("pid", prop.getIntValue("id"));
                    held.put("count", 0);
                    store.table("userStoreProps").add(held);
                }
                held.put("count", held.getIntValue("count") + count);
                JSONObject data = new JSONObject();
                data.put("money", user.getIntValue("gold"));
                return BackendServer.reply(0, "购买成功", data);
            }
        });

        // One balance into the other at the option's rate: diamond (or goldingot) for gold.
        server.task(20011, call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject option = store.find("rechargeProducts", "c_id", call.get("c_id"));
                if (option == null) {
                    return BackendServer.reply(-1, "兑换项不存在", null);
                }
                String from = option.containsKey("goldingot") ? "goldingot" : "diamond";
                JSONObject user = store.user(me);
                int cost = option.getIntValue(from);
                if (user.getIntValue(from) < cost) {
                    return BackendServer.reply(-1, "goldingot".equals(from) ? "元宝不足" : "蜜金不足", null);
                }
                user.put(from, user.getIntValue(from) - cost);
                user.put("gold", user.getIntValue("gold") + option.getIntValue("money"));
                JSONObject data = new JSONObject();
                data.put("money", user.getIntValue("gold"));
                data.put("diamonds", user.getIntValue("diamond"));
                data.put("goldingot", user.getIntValue("goldingot"));
                return BackendServer.reply(0, "兑换成功", data);
            }
        });

        // The gift pack (type 1: the caller's bag) and a room's gift notices (type 2: gifts to the anchor).
        server.task(20014, call -> {
            int me = call.requireUid();
            int start = call.getInt("startindex", 0);
            int count = call.getInt("recordnum", 20);
            JSONObject data = new JSONObject();
            synchronized (store) {
                if (call.getInt("type", 1) == 1) {
                    List<JSONObject> pack = new ArrayList<>();
                    for (JSONObject held : rows(store.findAll("giftBag", "uid", me))) {
                        JSONObject gift = gift(store, held.getIntValue("giftid"));
                        if (gift != null && held.getIntValue("count") > 0) {
                            JSONObject out = new JSONObject();
                            out.put("giftid", gift.getIntValue("giftid"));
                            out.put("name", gift.getString("name"));
                            out.put("image", giftImage(server, gift));
                            out.put("num", held.getIntValue("count"));
                            out.put("expire_time", held.getLongValue("expire"));
                            pack.add(out);
                        }
                    }
                    data.put("giftpack", page(pack, start, count));
                } else {
                    data.put("giftnotice", page(giftLog(server, "toUid", call.getInt("anchor_uid", 0), "fromUid"), start, count));
                }
            }
            return BackendServer.ok(data);
        });

        // The caller's gift logs: gifts received (from whom) and sent (to whom), newest first.
        server.route("v2/users/(\\d+)/(receivedgifts|sendedgifts)", call -> {
            int me = call.requireUid();
            if (call.pathInt(1) != me) {
                return BackendServer.reply(-1, "只能查看自己的礼单", null);
            }
            boolean sent = "sendedgifts".equals(call.match.group(2));
            JSONObject data = new JSONObject();
            synchronized (store) {
                data.put("items", page(giftLog(server, sent ? "fromUid" : "toUid", me, sent ? "toUid" : "fromUid"),
                        call.getInt("start", 0), call.getInt("count", 20)));
            }
            return BackendServer.ok(data);
        });

        // Recharge products (real money) and the caller's balance.
        server.task(10008, call -> {
            int me = call.requireUid();
            JSONObject data = new JSONObject();
            synchronized (store) {
                data.put("money", store.user(me).getIntValue("gold"));
                JSONArray products = new JSONArray();
                for (JSONObject p : rows(store.table("payProducts"))) {
                    if (call.get("subcategory") == null || call.get("subcategory").equals(p.getString("subcategory"))) {
                        products.add(p);
                    }
                }
                data.put("product_list", products);
            }
            return BackendServer.ok(data);
        });

        // An order for a recharge product through one of its channels.
        server.route("v2/pay/(alipay|weixin)/app/channel", call -> {
            int me = call.requireUid();
            int payType = "alipay".equals(call.match.group(1)) ? ALIPAY : WECHAT;
            synchronized (store) {
                JSONObject product = store.find("payProducts", "productid", call.get("productId"));
                if (product == null || !hasChannel(product, payType, call.getInt("channelId", 0))) {
                    return BackendServer.reply(-1, "暂不支持此支付方式", null);
                }
                return BackendServer.ok(order(store, me, product, payType, product.getIntValue("coin")));
            }
        });

        // An order made by a web page's pay link: the page's product for a pay type.
        server.route("v2/ypay/order", call -> {
            int me = call.requireUid();
            int payType = call.getInt("type", 0);
            synchronized (store) {
                JSONObject product = store.find("payProducts", "productid", call.get("productId"));
                if (product == null || (payType != ALIPAY && payType != WECHAT) || !hasChannel(product, payType, -1)) {
                    return BackendServer.reply(-1, "暂不支持此支付方式", null);
                }
                return BackendServer.ok(order(store, me, product, payType, call.getInt("spend", product.getIntValue("coin"))));
            }
        });

        // The web cashier: its products, and an order whose pay page is on this server.
        server.task(10075, call -> {
            call.requireUid();
            JSONArray list = new JSONArray();
            synchronized (store) {
                for (JSONObject p : rows(store.table("cashierProducts"))) {
                    if (p.getIntValue("type") == call.getInt("type", 0) && p.getIntValue("category") == call.getInt("category", 0)) {
                        list.add(p);
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("recharge_list", list);
            return BackendServer.ok(data);
        });
        server.task(10076, call -> {
            int me = call.requireUid();
            synchronized (store) {
                JSONObject product = store.find("cashierProducts", "productid", call.get("product_id"));
                if (product == null || product.getIntValue("type") != call.getInt("type", 0)) {
                    return BackendServer.reply(-1, "商品不存在", null);
                }
                JSONObject order = newOrder(store, me, product.getIntValue("productid"), product.getIntValue("type"),
                        product.getIntValue("money"), product.getIntValue("gold"));
                JSONObject data = new JSONObject();
                data.put("ret", 0);
                data.put("retmsg", server.baseUrl() + "/web/pay/cashier?order=" + order.getString("orderId"));
                return BackendServer.ok(data);
            }
        });
        server.route("web/+pay/cashier", call -> {
            JSONObject order;
            synchronized (store) {
                order = store.find("payOrders", "orderId", call.get("order"));
            }
            if (order == null) {
                return html("收银台", "<p>订单不存在</p>");
            }
            return html("收银台", "<p>订单号 " + order.getString("orderId") + "</p>"
                    + "<p>金额 ¥" + order.getIntValue("amount") + "，到账 " + order.getIntValue("coin") + " 蜜钻</p>"
                    + "<p>状态：" + ("paid".equals(order.getString("status")) ? "已支付" : "待支付") + "</p>"
                    + "<p>银行支付暂不可用，请稍后再试</p>"
                    + "<a href=\"http://www.alsania.com/pay/return?order=" + order.getString("orderId") + "\">完成</a>");
        });

        // The H5 mall: each package with its pay link (showself://appPay/<base64 json>).
        server.route("web/+h5/mall", call -> {
            StringBuilder body = new StringBuilder("<h1>蜜钻商城</h1>");
            synchronized (store) {
                for (JSONObject p : rows(store.table("payProducts"))) {
                    JSONArray ids = new JSONArray();
                    for (JSONObject c : rows(p.getJSONArray("channels"))) {
                        JSONObject id = new JSONObject();
                        id.put("type", c.getIntValue("paytype"));
                        id.put("productId", p.getIntValue("productid"));
                        ids.add(id);
                    }
                    for (JSONObject c : rows(p.getJSONArray("channels"))) {
                        JSONObject link = new JSONObject();
                        link.put("type", c.getIntValue("paytype"));
                        link.put("spend", p.getIntValue("coin"));
                        link.put("productIdObj", ids);
                        String b64 = linkData(link.toJSONString());
                        body.append("<p>").append(p.getString("name")).append(" ¥").append(p.getIntValue("price"))
                                .append(" <a href=\"showself://appPay/").append(b64).append("\">")
                                .append(c.getIntValue("paytype") == ALIPAY ? "支付宝支付" : "微信支付").append("</a></p>");
                    }
                }
            }
            return signedPage(store, "蜜钻商城", body.toString());
        });

        // The monthly live-time page of the own card: the caller's broadcast time, with app links.
        server.route("web/+userInfo/tongji", call -> {
            JSONObject user = pageUser(store, call);
            if (user == null) {
                return html("直播时长", "<p>请先登录</p>");
            }
            long seconds = 0;
            synchronized (store) {
                for (JSONObject s : rows(store.findAll("liveSessions", "uid", user.getIntValue("uid")))) {
                    seconds += s.getLongValue("end") - s.getLongValue("start");
                }
            }
            return signedPage(store, "直播时长", "<h1>" + user.getString("nickname") + "的直播时长</h1>"
                    + "<p>累计直播 " + seconds / 3600 + " 小时 " + seconds % 3600 / 60 + " 分钟</p>"
                    + "<a href=\"showself://store\">去商城</a> <a href=\"showself://getgold\">去充值</a> "
                    + "<a href=\"showself://web/" + server.baseUrl() + "/web/h5/mall\">蜜钻商城</a>");
        });

        // The sign a page carries is valid when this server put it on a page it served.
        server.route("v2/code/check/result", call -> {
            JSONObject data = new JSONObject();
            synchronized (store) {
                data.put("success", call.get("code") != null && store.find("pageSigns", "code", call.get("code")) != null);
            }
            return BackendServer.ok(data);
        });
    }

    /**
     * A pay link's data: the JSON in Base64, which the app reads as one path segment, so it must
     * hold no "/". Blanks after the JSON's commas (which JSON ignores) move the Base64 groups
     * until none comes out as "/".
     */
    static String linkData(String json) {
        java.util.Random random = new java.util.Random(json.hashCode());
        String text = json;
        String b64 = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        while (b64.contains("/")) {
            StringBuilder spaced = new StringBuilder();
            for (char c : json.toCharArray()) {
                spaced.append(c);
                if (c == ',' || c == '{') {
                    spaced.append("   ", 0, random.nextInt(3));
                }
            }
            text = spaced.toString();
            b64 = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        }
        return b64;
    }

    private static JSONObject buyVehicle(Store store, int me, int fuid, JSONObject vehicle) {
        JSONObject owner = store.user(fuid);
        if (owner == null) {
            return BackendServer.reply(-1, "用户不存在", null);
        }
        JSONObject owned = activeVehicle(store, fuid, vehicle.getIntValue("admin_pid"));
        int price = owned == null ? vehicle.getIntValue("price") : vehicle.getIntValue("renew_price");
        JSONObject user = store.user(me);
        if (user.getIntValue("gold") < price) {
            return BackendServer.reply(NO_FUNDS, NO_FUNDS_MESSAGE, null);
        }
        user.put("gold", user.getIntValue("gold") - price);
        String message = owned == null ? "购买成功" : "续费成功";
        if (owned == null) {
            owned = new JSONObject();
            owned.put("uid", fuid);
            owned.put("admin_pid", vehicle.getIntValue("admin_pid"));
            owned.put("expire", ProfileApi.now());
            store.table("userVehicles").add(owned);
        }
        owned.put("expire", owned.getLongValue("expire") + vehicle.getIntValue("duration") * DAY);
        return BackendServer.reply(0, message, paid(user));
    }

    private static JSONObject buyWard(Store store, int me, int anchorUid, JSONObject ward) {
        JSONObject anchor = store.user(anchorUid);
        if (anchor == null || anchor.getIntValue("anchor") != 1 || anchorUid == me) {
            return BackendServer.reply(-1, "只能守护其他主播", null);
        }
        JSONObject guard = null;
        for (JSONObject g : rows(store.findAll("guards", "uid", me))) {
            if (g.getIntValue("anchorUid") == anchorUid && g.getIntValue("admin_pid") == ward.getIntValue("admin_pid")
                    && g.getLongValue("expire") > ProfileApi.now()) {
                guard = g;
            }
        }
        int price = guard == null ? ward.getIntValue("price") : ward.getIntValue("renew_price");
        JSONObject user = store.user(me);
        if (user.getIntValue("gold") < price) {
            return BackendServer.reply(NO_FUNDS, NO_FUNDS_MESSAGE, null);
        }
        user.put("gold", user.getIntValue("gold") - price);
        String message = guard == null ? "守护成功" : "续费成功";
        if (guard == null) {
            guard = new JSONObject();
            guard.put("uid", me);
            guard.put("anchorUid", anchorUid);
            guard.put("admin_pid", ward.getIntValue("admin_pid"));
            guard.put("expire", ProfileApi.now());
            store.table("guards").add(guard);
        }
        guard.put("expire", guard.getLongValue("expire") + ward.getIntValue("duration") * DAY);
        return BackendServer.reply(0, message, paid(user));
    }

    private static JSONObject buyVip(Store store, int me, int level, JSONObject product) {
        JSONObject held = null;
        for (JSONObject v : rows(store.findAll("vips", "uid", me))) {
            if (v.getIntValue("level") == level && v.getLongValue("expire") > ProfileApi.now()) {
                held = v;
            }
        }
        int price = held == null ? product.getIntValue("spend") : product.getIntValue("renew_price");
        JSONObject user = store.user(me);
        if (user.getIntValue("gold") < price) {
            return BackendServer.reply(NO_FUNDS, NO_FUNDS_MESSAGE, null);
        }
        user.put("gold", user.getIntValue("gold") - price);
        String message = held == null ? "开通成功" : "续费成功";
        if (held == null) {
            held = new JSONObject();
            held.put("uid", me);
            held.put("level", level);
            held.put("expire", ProfileApi.now());
            store.table("vips").add(held);
        }
        held.put("expire", held.getLongValue("expire") + product.getIntValue("duration") * DAY);
        return BackendServer.reply(0, message, paid(user));
    }

    /** The balance after a purchase (event_cost: a store purchase starts no room event). */
    private static JSONObject paid(JSONObject user) {
        JSONObject data = new JSONObject();
        data.put("money", user.getIntValue("gold"));
        data.put("event_cost", 0);
        return data;
    }

    /** An unpaid order, in the form the pay channel's app takes it. */
    private static JSONObject order(Store store, int me, JSONObject product, int payType, int coin) {
        JSONObject order = newOrder(store, me, product.getIntValue("productid"), payType, product.getIntValue("price"), coin);
        JSONObject data = new JSONObject();
        data.put("orderId", order.getString("orderId"));
        if (payType == ALIPAY) {
            // The order string names no app id and carries no sign, unlike the signed order string
            // Alipay's app payment expects, so the Alipay SDK cannot complete a payment with it.
            data.put("orderInfo", "out_trade_no=" + order.getString("orderId") + "&total_amount=" + product.getIntValue("price")
                    + ".00&subject=" + coin + "蜜钻");
        } else {
            // The app id and partner id are fixed, the prepay id is made here rather than by
            // WeChat Pay, and the sign is left empty. Real WeChat Pay prepay data comes signed for
            // a registered app, so a payment the WeChat SDK starts with these fields cannot go
            // through.
            data.put("appid", "wx0000000000000000");
            data.put("partnerid", "0000000000");
            data.put("prepayid", "prepay" + order.getString("orderId"));
            data.put("package", "Sign=WXPay");
            data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.put("timestamp", String.valueOf(ProfileApi.now()));
            data.put("sign", "");
        }
        return data;
    }

    private static JSONObject newOrder(Store store, int me, int productId, int payType, int amount, int coin) {
        JSONObject order = new JSONObject();
        order.put("orderId", String.valueOf(store.nextId("payOrders", "orderId")));
        order.put("uid", me);
        order.put("productid", productId);
        order.put("payType", payType);
        order.put("amount", amount);
        order.put("coin", coin);
        order.put("status", "unpaid");
        order.put("dateline", ProfileApi.now());
        store.table("payOrders").add(order);
        return order;
    }

    private static boolean hasChannel(JSONObject product, int payType, int channelId) {
        for (JSONObject c : rows(product.getJSONArray("channels"))) {
            if (c.getIntValue("paytype") == payType && (channelId < 0 || c.getIntValue("channelid") == channelId)) {
                return true;
            }
        }
        return false;
    }

    /** A store row by its admin_pid or its renewal id. */
    private static JSONObject item(Store store, String table, int pid) {
        for (JSONObject row : rows(store.table(table))) {
            if (row.getIntValue("admin_pid") == pid || row.getIntValue("renew_pid") == pid) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject activeVehicle(Store store, int uid, int adminPid) {
        for (JSONObject v : rows(store.findAll("userVehicles", "uid", uid))) {
            if (v.getIntValue("admin_pid") == adminPid && v.getLongValue("expire") > ProfileApi.now()) {
                return v;
            }
        }
        return null;
    }

    private static long daysLeft(JSONObject held) {
        return (held.getLongValue("expire") - ProfileApi.now() + DAY - 1) / DAY;
    }

    private static JSONObject itemJson(BackendServer server, JSONObject row, String remain) {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"admin_pid", "renew_pid", "name", "descr", "price", "renew_price", "duration", "type"}) {
            out.put(key, row.get(key));
        }
        out.put("pic_url", image(server, row.getString("pic")));
        out.put("unit", "天");
        out.put("remain", remain);
        return out;
    }

    private static JSONObject guardJson(BackendServer server, JSONObject ward, JSONObject anchor, JSONObject guard) {
        JSONObject out = itemJson(server, ward, "");
        out.put("remain", daysLeft(guard));
        out.put("fuid", anchor.getIntValue("uid"));
        out.put("roomid", ProfileApi.roomOf(server.store, anchor));
        out.put("nickname", anchor.getString("nickname"));
        out.put("anchor_nickname", anchor.getString("nickname"));
        out.put("avatar", anchor.getString("avatar"));
        out.put("anchor_avatar", anchor.getString("avatar"));
        out.put("big_avatar", anchor.getString("avatar"));
        return out;
    }

    private static JSONArray managedRooms(BackendServer server, int uid) {
        JSONArray out = new JSONArray();
        for (JSONObject admin : rows(server.store.findAll("roomAdmins", "uid", uid))) {
            JSONObject owner = ProfileApi.roomOwner(server.store, admin.get("roomid"));
            if (owner != null) {
                JSONObject room = new JSONObject();
                room.put("roomid", admin.getIntValue("roomid"));
                room.put("fuid", owner.getIntValue("uid"));
                room.put("nickname", owner.getString("nickname"));
                room.put("anchor_nickname", owner.getString("nickname"));
                room.put("avatar", owner.getString("avatar"));
                room.put("big_avatar", owner.getString("avatar"));
                out.add(room);
            }
        }
        return out;
    }

    private static JSONObject vipJson(BackendServer server, JSONObject offer) {
        JSONObject out = new JSONObject();
        out.put("vip", offer.getIntValue("vip"));
        out.put("name", offer.getString("name"));
        out.put("vimage", image(server, offer.getString("pic")));
        JSONArray perms = new JSONArray();
        for (JSONObject p : rows(offer.getJSONArray("perms"))) {
            JSONObject perm = new JSONObject();
            perm.put("p_name", p.getString("p_name"));
            perm.put("p_des", p.getString("p_des"));
            perm.put("p_image", image(server, p.getString("p_image")));
            perms.add(perm);
        }
        out.put("perms", perms);
        JSONArray products = new JSONArray();
        for (JSONObject p : rows(offer.getJSONArray("products"))) {
            JSONObject product = new JSONObject();
            product.put("productid", p.getIntValue("productid"));
            product.put("name", p.getString("name"));
            product.put("spend", p.getIntValue("spend"));
            product.put("renew_price", p.getIntValue("renew_price"));
            product.put("iap_product_id", "");
            product.put("duration", p.getIntValue("duration"));
            products.add(product);
        }
        out.put("products", products);
        return out;
    }

    private static JSONObject propJson(BackendServer server, JSONObject prop, int held) {
        JSONObject out = new JSONObject();
        out.put("id", prop.getIntValue("id"));
        out.put("name", prop.getString("name"));
        out.put("image", image(server, prop.getString("pic")));
        out.put("type", prop.getIntValue("type"));
        out.put("price", prop.getIntValue("price"));
        out.put("count", held);
        out.put("vip_level", prop.getIntValue("vipLevel"));
        return out;
    }

    private static JSONObject heldRow(Store store, int uid, int pid) {
        for (JSONObject row : rows(store.findAll("userStoreProps", "uid", uid))) {
            if (row.getIntValue("pid") == pid) {
                return row;
            }
        }
        return null;
    }

    private static int heldCount(Store store, int uid, int pid) {
        JSONObject row = heldRow(store, uid, pid);
        return row == null ? 0 : row.getIntValue("count");
    }

    private static int vipLevel(Store store, int uid) {
        int level = 0;
        for (JSONObject v : rows(store.findAll("vips", "uid", uid))) {
            if (v.getLongValue("expire") > ProfileApi.now()) {
                level = Math.max(level, v.getIntValue("level"));
            }
        }
        return level;
    }

    private static int wardSwitch(JSONObject user) {
        return user.containsKey("wardSwitch") ? user.getIntValue("wardSwitch") : 1;
    }

    private static JSONObject gift(Store store, int giftId) {
        JSONObject list = store.find("resourceLists", "name", "gifts");
        for (JSONObject g : rows(list == null ? new JSONArray() : list.getJSONArray("rows"))) {
            if (g.getIntValue("giftid") == giftId) {
                return g;
            }
        }
        return null;
    }

    private static String giftImage(BackendServer server, JSONObject gift) {
        return server.baseUrl() + "/files/badge/gift_" + gift.getIntValue("giftid") + ".png";
    }

    /** Gift records whose field is uid, newest first, each with the user of otherField. */
    private static List<JSONObject> giftLog(BackendServer server, String field, int uid, String otherField) {
        List<JSONObject> records = rows(server.store.findAll("giftRecords", field, uid));
        records.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("dateline")).reversed());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : records) {
            JSONObject other = server.store.user(r.getIntValue(otherField));
            JSONObject gift = gift(server.store, r.getIntValue("giftId"));
            if (other != null && gift != null) {
                JSONObject item = new JSONObject();
                item.put("uid", other.getIntValue("uid"));
                item.put("nickname", other.getString("nickname"));
                item.put("avatar", other.getString("avatar"));
                item.put("giftid", gift.getIntValue("giftid"));
                item.put("gift_name", gift.getString("name"));
                item.put("gift_image", giftImage(server, gift));
                item.put("num", r.getIntValue("count"));
                item.put("dateline", r.getLongValue("dateline"));
                out.add(item);
            }
        }
        return out;
    }

    /** The user a web page is for: the session in its activity (or idCheckData) parameter. */
    private static JSONObject pageUser(Store store, BackendServer.Call call) {
        String param = call.get("activity") != null ? call.get("activity") : call.get("idCheckData");
        if (param == null) {
            return null;
        }
        try {
            JSONObject activity = JSON.parseObject(new String(Base64.getUrlDecoder().decode(param.trim()), StandardCharsets.UTF_8));
            Integer uid = store.uidOfSession(activity.getString("sessionid"));
            return uid == null ? null : store.user(uid);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A page with a new sign in its AppIdUrlSign element, kept so that the check can accept it. */
    private static BackendServer.Raw signedPage(Store store, String title, String body) {
        String code = UUID.randomUUID().toString().replace("-", "");
        synchronized (store) {
            JSONObject sign = new JSONObject();
            sign.put("code", code);
            store.table("pageSigns").add(sign);
        }
        return html(title, body + "<div id=\"AppIdUrlSign\" style=\"display:none\">" + code + "</div>");
    }

    private static BackendServer.Raw html(String title, String body) {
        String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        return new BackendServer.Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String image(BackendServer server, String pic) {
        return pic == null ? "" : server.baseUrl() + "/files/badge/" + pic.replaceAll("[^a-z_0-9]", "") + ".png";
    }

    private static <T> List<T> page(List<T> list, int start, int count) {
        int from = Math.max(0, Math.min(start, list.size()));
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(0, count))));
    }

    private static List<JSONObject> rows(JSONArray array) {
        return ProfileApi.rows(array == null ? new JSONArray() : array);
    }
}
