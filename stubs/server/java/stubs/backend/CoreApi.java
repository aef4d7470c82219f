// Backend stand-in, core area: the app portal and the versioned resource tables.
package stubs.backend;

import com.alibaba.fastjson.JSONObject;

import stubs.xmpp.XmppServer;

public class CoreApi {
    public static void register(BackendServer server) {
        Store store = server.store;

        // The room servers' list points at the chat server stand-in of this process.
        JSONObject pc = new JSONObject();
        pc.put("serverName", "of_server1");
        pc.put("opServerIp", "127.0.0.1");
        pc.put("opPort", XmppServer.get().port());
        JSONObject servers = new JSONObject();
        servers.put("name", "pcServers");
        servers.put("version", 1);
        servers.put("rows", new com.alibaba.fastjson.JSONArray(java.util.Collections.singletonList(pc)));
        store.table("resourceLists").add(servers);

        // The portal the app reads its hosts from: every host is this server. The tips of table
        // "tips" (each row's texts by key) sit at its top level under their ids, where the app reads them.
        server.route("app_portal\\.json", call -> {
            JSONObject data = new JSONObject();
            data.put("host", server.baseUrl());
            JSONObject out = BackendServer.ok(data);
            for (Object tip : store.table("tips")) {
                out.put(((JSONObject) tip).getString("id"), tip);
            }
            return out;
        });

        // Visitor login: a new visitor account each time.
        server.task(20015, call -> {
            JSONObject row = new JSONObject();
            synchronized (store) {
                int uid = store.nextId("users", "uid");
                row.put("uid", uid);
                row.put("nickname", "游客" + uid);
                row.put("visitor", 1);
                store.table("users").add(row);
            }
            return BackendServer.ok(loginUser(server, row, 4));
        });
        // Account login: account is the phone number (with an area prefix such as "852-", or bare) or the uid.
        server.task(10000, call -> {
            String account = LoginApi.phone(store, call.get("account"), call.get("password"));
            JSONObject row = store.find("users", "mobile", account);
            if (row == null) {
                row = store.find("users", "uid", account);
            }
            String password = String.valueOf(call.get("password"));
            // A phone login's stored key ("mb" + token + code, see LoginApi) counts as a password.
            boolean keyOk = row != null && row.getJSONArray("mobileKeys") != null
                    && row.getJSONArray("mobileKeys").contains(password);
            if (row == null || !(password.equals(row.getString("password")) || keyOk)) {
                return BackendServer.reply(-1, "账号或密码错误", null);
            }
            return BackendServer.ok(loginUser(server, row, 0));
        });
        // Token login of the third-party accounts: the stored token must match and not be expired.
        server.task(1003, call -> {
            JSONObject row = store.find("users", "accessToken", call.get("accesstoken"));
            if (row == null || !String.valueOf(row.get("tokenAccount")).equals(call.get("account"))) {
                return BackendServer.reply(-1, "登录已过期，请重新登录", null);
            }
            return BackendServer.ok(loginUser(server, row, call.getInt("type", 5)));
        });
        // The system-message switch: answered on for any session.
        server.task(10055, call -> BackendServer.ok(null));
        server.route("serv_get_notif_medium\\.php", call -> {
            JSONObject data = new JSONObject();
            data.put("web_address", server.baseUrl() + "/web/");
            data.put("pk_web_address", server.baseUrl() + "/web/pk/");
            return BackendServer.ok(data);
        });

        // A token for the chat server, for the logged-in user only.
        server.route("v2/users/pcoftoken(?:/(\\d+))?", call -> {
            int uid = call.requireUid();
            String asked = call.match.group(1) != null ? call.match.group(1) : call.get("uid");
            if (asked == null || Integer.parseInt(asked) != uid) {
                return BackendServer.reply(-1, "无权获取", null);
            }
            JSONObject token = new JSONObject();
            token.put("uid", uid);
            token.put("token", java.util.UUID.randomUUID().toString().replace("-", ""));
            store.table("xmppTokens").add(token);
            JSONObject data = new JSONObject();
            data.put("entities", new com.alibaba.fastjson.JSONArray(java.util.Collections.singletonList(token)));
            return BackendServer.ok(data);
        });

        // The resource tables: each list in table "resourceLists" carries the version it last
        // changed in; the server's version is the newest of them.
        server.route("v2/homepage/versionInfo", call -> {
            JSONObject data = new JSONObject();
            data.put("version", resourceVersion(store));
            return BackendServer.ok(data);
        });
        server.route("v2/homepage/resources", call -> {
            int since = call.getInt("startVersion", 0);
            JSONObject lists = new JSONObject();
            synchronized (store) {
                for (Object o : store.table("resourceLists")) {
                    JSONObject list = (JSONObject) o;
                    if (list.getIntValue("version") > since) {
                        lists.put(list.getString("name"), list.getJSONArray("rows"));
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("dataLists", lists);
            data.put("version", resourceVersion(store));
            data.put("locale", "zh_CN");
            return BackendServer.ok(data);
        });
    }

    /** The login answer's user: profile fields, the new session and the chat server to use. */
    static JSONObject loginUser(BackendServer server, JSONObject row, int loginType) {
        JSONObject user = new JSONObject();
        user.put("userId", row.getIntValue("uid"));
        user.put("showId", row.getIntValue("uid"));
        user.put("userName", row.getString("nickname"));
        user.put("avatar", row.getString("avatar"));
        user.put("gender", row.getIntValue("gender"));
        user.put("mobile", row.getString("mobile"));
        user.put("mobileStatus", row.getString("mobile") == null ? 0 : 1);
        user.put("intro", row.getString("intro"));
        user.put("loginType", loginType);
        user.put("juvenileMode", row.getIntValue("juvenileMode"));
        // The launch ad of table launchAds {image, ref_html, interv}, the first row.
        user.put("launchAd", server.store.table("launchAds").isEmpty() ? null : server.store.table("launchAds").get(0));
        user.put("sessionId", server.store.newSession(row.getIntValue("uid")));
        user.put("xmppServer", "127.0.0.1");
        user.put("xmppPort", XmppServer.get().port());
        user.put("link", server.baseUrl() + "/web/service");
        JSONObject data = new JSONObject();
        data.put("user", user);
        // the share texts of a room watched (mywatch), a show started (mylive) and one ended (liveend)
        JSONObject share = new JSONObject();
        for (Object o : server.store.table("shareTemplates")) {
            JSONObject t = ((JSONObject) o).clone();
            t.put("url", server.baseUrl() + "/" + t.getString("url"));
            ((com.alibaba.fastjson.JSONArray) share.computeIfAbsent(t.getString("kind"), k -> new com.alibaba.fastjson.JSONArray())).add(t);
        }
        data.put("share", share);
        return data;
    }

    static int resourceVersion(Store store) {
        int version = 0;
        synchronized (store) {
            for (Object o : store.table("resourceLists")) {
                version = Math.max(version, ((JSONObject) o).getIntValue("version"));
            }
        }
        return version;
    }
}
