// Backend stand-in, settings area: the private-message limit (v2/users/privateMessage/{uid}/status
// and /block), invisibility (v2/users/{uid}/anonymous, set through "anonymous" + mode as the app
// sends it), the version check (10032) with its notice page and the package to download, logout
// (10128), feedback (v2/users/feedback), teen mode (v2/users/{uid}/juvenile/{open,close,password,
// verify}) and account removal (v2/users/delete/...). Versions are rows of table appVersions
// {version, notes, force}; the newest one is offered to older apps.
package stubs.backend;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SettingsApi {
    /** What an SMS code is for: removing the account (LoginApi's codes use 1 to 4). */
    static final int CODE_REMOVE = 5;
    static final int FEEDBACK_MAX = 200;
    /** The size of a package the stand-in builds for a version. */
    static final int PACKAGE_SIZE = 384 * 1024;
    /** The package comes as over a mobile network: 64 KB every 150 ms. */
    static final int DOWNLOAD_PACE = 150;

    private static final Map<String, byte[]> packages = new ConcurrentHashMap<>();

    public static void register(BackendServer server) {
        Store store = server.store;

        // Only the people I follow may send me private messages.
        server.route("v2/users/privateMessage/(\\d+)/status", call -> {
            JSONObject me = own(store, call);
            return success(me.getBooleanValue("privateMessageLimit"));
        });
        // The app puts the new value in the URL's query (its form also holds status=true).
        server.route("v2/users/privateMessage/(\\d+)/block", call -> {
            JSONObject me = own(store, call);
            boolean on = Boolean.parseBoolean(call.query.get("status"));
            synchronized (store) {
                me.put("privateMessageLimit", on);
            }
            return success(on);
        });

        // Invisibility: GET reads it; PUT "anonymous1" hides the caller, "anonymous2" shows them.
        server.route("v2/users/(\\d+)/anonymous([12])?", call -> {
            JSONObject me = own(store, call);
            String mode = call.match.group(2);
            if (mode == null) {
                return success(me.getBooleanValue("anonymous"));
            }
            if (!"PUT".equals(call.method)) {
                return BackendServer.reply(-1, "请求方式错误", null);
            }
            synchronized (store) {
                me.put("anonymous", "1".equals(mode));
            }
            return success("1".equals(mode));
        });

        // Version check: the caller's version against the newest one of table appVersions.
        server.task(10032, call -> {
            String current = call.get("version_str");
            JSONObject latest = latestVersion(store);
            boolean newer = latest != null && compareVersions(latest.getString("version"), current) > 0;
            JSONObject data = new JSONObject();
            data.put("currentVersion", current);
            data.put("latestVersion", latest == null ? current : latest.getString("version"));
            data.put("needUpdate", newer);
            if (newer) {
                String version = latest.getString("version");
                data.put("downloadUrl", server.baseUrl() + "/files/app/mifeng-" + version + ".apk");
                data.put("forceUpdate", latest.getBooleanValue("force"));
                data.put("framePicUrl", server.baseUrl() + "/web/update/" + version);
                data.put("base64Package", Base64.getEncoder().encodeToString(
                        ("{\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8)));
            }
            return BackendServer.ok(data);
        });
        // The notice page of a version: its notes, with the links the app's notice dialog follows.
        server.route("web/update/([0-9.]+)", call -> {
            JSONObject row = store.find("appVersions", "version", call.match.group(1));
            if (row == null) {
                return null;
            }
            String html = "<html><head><meta charset=\"utf-8\"><title>发现新版本</title></head><body>"
                    + "<h1>发现新版本 " + row.getString("version") + "</h1><p>" + row.getString("notes") + "</p>"
                    + "<a href=\"showself://download\">立即更新</a> "
                    + (row.getBooleanValue("force") ? "" : "<a href=\"showself://closedialog\">以后再说</a>")
                    + "</body></html>";
            return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
        // The package of a version.
        server.route("files/app/mifeng-([0-9.]+)\\.apk", call -> {
            String version = call.match.group(1);
            if (store.find("appVersions", "version", version) == null) {
                return null;
            }
            BackendServer.Raw apk = new BackendServer.Raw("application/vnd.android.package-archive", packageOf(version));
            apk.pace = DOWNLOAD_PACE;
            return apk;
        });

        // Logout: the caller's session ends.
        server.task(10128, call -> {
            if (call.headerSession != null) {
                store.endSession(call.headerSession);
            }
            return BackendServer.ok(null);
        });

        server.route("v2/users/feedback", call -> {
            int uid = call.requireUid();
            String content = call.get("content") == null ? "" : call.get("content").trim();
            if (content.isEmpty()) {
                return BackendServer.reply(-1, "请输入反馈内容", null);
            }
            if (content.length() > FEEDBACK_MAX) {
                return BackendServer.reply(-1, "反馈内容不能超过" + FEEDBACK_MAX + "字", null);
            }
            JSONObject row = new JSONObject();
            synchronized (store) {
                row.put("id", store.nextId("feedback", "id"));
                row.put("uid", uid);
                row.put("type", call.getInt("type", 1));
                row.put("content", content);
                row.put("contact", call.get("contact"));
                row.put("version", call.get("version"));
                row.put("phoneType", call.get("phoneType"));
                row.put("dateline", System.currentTimeMillis() / 1000);
                store.table("feedback").add(row);
            }
            return BackendServer.ok(null);
        });

        // Teen mode: opened with a new 4-digit password, which closing, changing it and lifting the
        // day's time limit ask for.
        server.route("v2/users/(\\d+)/juvenile/(open|close|password|verify)", call -> {
            JSONObject me = own(store, call);
            String action = call.match.group(2);
            String password = call.get("password");
            synchronized (store) {
                boolean on = me.getIntValue("juvenileMode") == 1;
                if ("open".equals(action)) {
                    if (on) {
                        return BackendServer.reply(-1, "青少年模式已开启", null);
                    }
                    checkFormat(password);
                    me.put("juvenileMode", 1);
                    me.put("juvenilePassword", password);
                    return BackendServer.ok(null);
                }
                if (!on) {
                    return BackendServer.reply(-1, "青少年模式未开启", null);
                }
                if (!String.valueOf(password).equals(me.getString("juvenilePassword"))) {
                    return BackendServer.reply(-1, "密码错误", null);
                }
                if ("close".equals(action)) {
                    me.put("juvenileMode", 0);
                    me.remove("juvenilePassword");
                } else if ("password".equals(action)) {
                    checkFormat(call.get("newPassword"));
                    me.put("juvenilePassword", call.get("newPassword"));
                }
            }
            return BackendServer.ok(null);
        });

        // Account removal: what the account still holds, an SMS code to the bound phone, then removal.
        server.route("v2/users/delete/(\\d+)/userWealth", call -> {
            JSONObject me = own(store, call);
            JSONObject data = new JSONObject();
            data.put("money", me.getLongValue("gold"));
            data.put("diamond", me.getLongValue("diamond"));
            return BackendServer.ok(data);
        });
        server.route("v2/users/delete/smsVerify/send", call -> {
            JSONObject me = store.user(call.requireUid());
            String mobile = me.getString("mobile");
            if (mobile == null || !mobile.equals(call.get("mobile"))) {
                return BackendServer.reply(-1, "与绑定的手机号不一致", null);
            }
            return LoginApi.sendCode(store, mobile, CODE_REMOVE, null);
        });
        server.route("v2/users/delete/(\\d+)/delete", call -> {
            JSONObject me = own(store, call);
            LoginApi.checkCode(store, me.getString("mobile"), CODE_REMOVE, call.get("code"));
            synchronized (store) {
                store.table("users").remove(me);
                JSONObject removed = new JSONObject();
                removed.put("uid", me.getIntValue("uid"));
                removed.put("mobile", me.getString("mobile"));
                removed.put("dateline", System.currentTimeMillis() / 1000);
                store.table("removedUsers").add(removed);
            }
            if (call.headerSession != null) {
                store.endSession(call.headerSession);
            }
            return BackendServer.ok(null);
        });
    }

    /** The caller's row; the uid in the path must be the caller's. */
    private static JSONObject own(Store store, BackendServer.Call call) {
        int uid = call.requireUid();
        if (call.pathInt(1) != uid) {
            throw new BackendServer.Refusal(-1, "无权操作");
        }
        return store.user(uid);
    }

    private static JSONObject success(boolean value) {
        JSONObject data = new JSONObject();
        data.put("success", value);
        return BackendServer.ok(data);
    }

    private static void checkFormat(String password) {
        if (password == null || !password.matches("\\d{4}")) {
            throw new BackendServer.Refusal(-1, "请输入4位数字密码");
        }
    }

    static JSONObject latestVersion(Store store) {
        JSONObject latest = null;
        synchronized (store) {
            for (Object o : store.table("appVersions")) {
                JSONObject row = (JSONObject) o;
                if (latest == null || compareVersions(row.getString("version"), latest.getString("version")) > 0) {
                    latest = row;
                }
            }
        }
        return latest;
    }

    /** Compares dotted versions part by part as numbers ("1.10.0" is newer than "1.9.2"). */
    static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The package of a version: a zip holding its version and stored (uncompressed) content of
     * PACKAGE_SIZE bytes, the same bytes each time.
     */
    public static byte[] packageOf(String version) {
        return packages.computeIfAbsent(version, v -> {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("version.txt"));
                    zip.write(v.getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                    byte[] content = new byte[PACKAGE_SIZE];
                    new Random(v.hashCode()).nextBytes(content);
                    ZipEntry entry = new ZipEntry("classes.dex");
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(content.length);
                    CRC32 crc = new CRC32();
                    crc.update(content);
                    entry.setCrc(crc.getValue());
                    zip.putNextEntry(entry);
                    zip.write(content);
                    zip.closeEntry();
                }
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
