// Backend stand-in, login and account area: SMS codes (serv_getcode.php, 10034; the SMS goes to the
// stand-in's log and its outbox), phone login and registration (1000, serv_loginmobile.php, 10054,
// 10030), binding and unbinding a phone (10035), WeChat code login (serv_loginweixin.php; the codes
// WeChat would issue are rows of table wxAuthCodes) and the password change (serv_edit_password.php).
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginApi {
    /** What a code is for, as the app's "type" field. */
    static final int CODE_BIND = 1, CODE_PASSWORD = 2, CODE_LOGIN = 3, CODE_UNBIND = 4;
    static final long CODE_LIFE_MS = 10 * 60 * 1000L;

    private static final SecureRandom random = new SecureRandom();
    /** Uploaded avatars by uid (JPEG or PNG bytes as sent). */
    private static final Map<Integer, byte[]> avatars = new ConcurrentHashMap<>();

    public static void register(BackendServer server) {
        Store store = server.store;

        server.route("serv_getcode\\.php", call -> {
            String mobile = call.get("mobile");
            int type = call.getInt("type", CODE_LOGIN);
            if (type == CODE_PASSWORD && store.find("users", "mobile", mobile) == null) {
                return BackendServer.reply(-1, "该手机号未注册", null);
            }
            return sendCode(store, mobile, type, call.get("country"));
        });
        // Code for binding (type 1) or unbinding (type 4) the caller's phone.
        server.task(10034, call -> {
            JSONObject me = store.user(call.requireUid());
            String mobile = call.get("mobile");
            int type = call.getInt("type", CODE_BIND);
            if (type == CODE_UNBIND) {
                if (me.getString("mobile") == null || !me.getString("mobile").equals(mobile)) {
                    return BackendServer.reply(-1, "与绑定的手机号不一致", null);
                }
            } else {
                JSONObject owner = store.find("users", "mobile", mobile);
                if (owner != null) {
                    return BackendServer.reply(-1, owner == me ? "已绑定该手机号" : "该手机号已绑定其他账号", null);
                }
            }
            return sendCode(store, mobile, type, null);
        });

        // Code login of the phone tab: a known number logs in; a new one is held until the
        // nickname step (10030) finishes its registration. "mb" + token + code becomes a password
        // of the account, which the app stores for its next logins (10000).
        server.task(1000, call -> {
            String account = call.get("account");
            checkCode(store, account, CODE_LOGIN, call.get("pass"));
            String key = "mb" + call.get("token") + call.get("pass");
            JSONObject data;
            synchronized (store) {
                JSONObject row = store.find("users", "mobile", account);
                if (row == null) {
                    store.table("pendingRegs").removeIf(o -> account.equals(((JSONObject) o).getString("mobile")));
                    JSONObject pending = new JSONObject();
                    pending.put("mobile", account);
                    pending.put("key", key);
                    store.table("pendingRegs").add(pending);
                    data = new JSONObject();
                    data.put("isnewreg", 1);
                } else {
                    addKey(row, key);
                    data = CoreApi.loginUser(server, row, 0);
                    data.put("isnewreg", 0);
                }
            }
            data.put("downroom", 0);
            return BackendServer.ok(data);
        });
        // Code login of the visitor sheet: a new number is registered at once under a default
        // nickname.
        server.route("serv_loginmobile\\.php", call -> {
            String account = phone(store, call.get("account"), call.get("pass"));
            checkCode(store, account, CODE_LOGIN, call.get("pass"));
            JSONObject row;
            synchronized (store) {
                row = store.find("users", "mobile", account);
                if (row == null) {
                    row = newUser(store, account);
                    row.put("nickname", "手机用户" + row.getIntValue("uid"));
                }
                addKey(row, "mb" + call.get("token") + call.get("pass"));
            }
            return BackendServer.ok(CoreApi.loginUser(server, row, 0));
        });

        server.task(10054, call -> {
            checkNickname(store, call.get("value"));
            return BackendServer.ok(null);
        });
        // The nickname step: the held number becomes an account with nickname, gender and avatar.
        server.task(10030, call -> {
            String account = call.get("account");
            String nickname = checkNickname(store, call.get("nickname"));
            int gender = call.getInt("gender", 1);
            if (gender != 1 && gender != 2) {
                return BackendServer.reply(-1, "请选择性别", null);
            }
            JSONObject row;
            synchronized (store) {
                JSONObject pending = store.find("pendingRegs", "mobile", account);
                if (pending == null || !pending.getString("key").equals(call.get("password"))) {
                    return BackendServer.reply(-1, "注册已失效，请重新获取验证码", null);
                }
                if (store.find("users", "mobile", account) != null) {
                    return BackendServer.reply(-1, "该手机号已注册", null);
                }
                store.table("pendingRegs").remove(pending);
                row = newUser(store, account);
                row.put("nickname", nickname);
                row.put("gender", gender);
                addKey(row, pending.getString("key"));
                byte[] avatar = call.files.get("avatar");
                if (avatar != null && avatar.length > 0) {
                    avatars.put(row.getIntValue("uid"), avatar);
                    row.put("avatar", server.baseUrl() + "/files/avatar/" + row.getIntValue("uid") + ".jpg");
                }
            }
            JSONObject data = new JSONObject();
            data.put("uid", row.getIntValue("uid"));
            return BackendServer.reply(0, "注册成功", data);
        });
        server.route("files/avatar/(\\d+)\\.jpg", call -> {
            byte[] bytes = avatars.get(call.pathInt(1));
            return bytes == null ? null : new BackendServer.Raw("image/jpeg", bytes);
        });

        // Bind (type 1) or unbind (type 4) the caller's phone with the code sent by 10034.
        server.task(10035, call -> {
            JSONObject me = store.user(call.requireUid());
            String mobile = call.get("mobile");
            int type = call.getInt("type", CODE_BIND);
            synchronized (store) {
                if (type == CODE_UNBIND) {
                    if (!String.valueOf(mobile).equals(me.getString("mobile"))) {
                        return BackendServer.reply(-1, "与绑定的手机号不一致", null);
                    }
                    checkCode(store, mobile, CODE_UNBIND, call.get("yz"));
                    me.remove("mobile");
                    return BackendServer.reply(0, "解绑成功", null);
                }
                JSONObject owner = store.find("users", "mobile", mobile);
                if (owner != null && owner != me) {
                    return BackendServer.reply(-1, "该手机号已绑定其他账号", null);
                }
                checkCode(store, mobile, CODE_BIND, call.get("yz"));
                me.put("mobile", mobile);
            }
            return BackendServer.reply(0, "绑定成功", null);
        });

        // Sets a new password for the account of the number, with a code of type 2.
        server.route("serv_edit_password\\.php", call -> {
            String password = String.valueOf(call.get("password"));
            if (password.length() < 6 || password.length() > 16) {
                return BackendServer.reply(-1, "密码长度为6-16位", null);
            }
            JSONObject row = store.find("users", "mobile", call.get("mobile"));
            if (row == null) {
                return BackendServer.reply(-1, "该手机号未注册", null);
            }
            checkCode(store, call.get("mobile"), CODE_PASSWORD, call.get("yz"));
            synchronized (store) {
                row.put("password", password);
            }
            return BackendServer.reply(0, "密码修改成功", null);
        });

        // WeChat login: the code WeChat handed the app is exchanged for the WeChat account, which
        // logs in (or is registered) and gets a refresh token for the token login (1003, type 5).
        server.route("serv_loginweixin\\.php", call -> {
            JSONObject wx;
            JSONObject row;
            String refresh = token();
            synchronized (store) {
                wx = store.find("wxAuthCodes", "code", call.get("code"));
                if (wx == null) {
                    return BackendServer.reply(-1, "微信授权已失效，请重新授权", null);
                }
                store.table("wxAuthCodes").remove(wx);
                String unionId = wx.getString("unionId");
                row = store.find("users", "wxUnionId", unionId);
                if (row == null) {
                    row = newUser(store, null);
                    row.put("wxUnionId", unionId);
                    row.put("nickname", wx.getString("nickname"));
                    row.put("gender", wx.getIntValue("gender"));
                }
                row.put("tokenAccount", unionId);
                row.put("accessToken", refresh);
            }
            JSONObject data = new JSONObject();
            data.put("open_id", wx.getString("openId"));
            data.put("union_id", wx.getString("unionId"));
            data.put("access_token", token());
            data.put("refresh_token", refresh);
            return BackendServer.ok(data);
        });
    }

    /**
     * Sends a new code to the number by SMS (the stand-in's log and outbox); it replaces older ones of its type.
     * The visitor sheet sends the area apart (country) and logs in with the bare number: the code is kept under
     * the number with its area, as the phone tab sends it, and phone() finds it from the bare number.
     */
    static Object sendCode(Store store, String mobile, int type, String country) {
        String number = country == null || "86".equals(country) ? mobile : country + "-" + mobile;
        if (mobile == null || !number.matches("1\\d{10}|\\d{1,4}-\\d{5,15}")) {
            return BackendServer.reply(-1, "请输入正确的手机号", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (store) {
            store.table("smsCodes").removeIf(o -> number.equals(((JSONObject) o).getString("mobile"))
                    && ((JSONObject) o).getIntValue("type") == type);
            JSONObject row = new JSONObject();
            row.put("mobile", number);
            row.put("type", type);
            row.put("code", code);
            row.put("sent", System.currentTimeMillis());
            store.table("smsCodes").add(row);
            JSONObject sms = new JSONObject();
            sms.put("mobile", number);
            sms.put("text", "【验证码】" + code + "，10分钟内有效，请勿告诉他人。");
            store.table("smsOutbox").add(sms);
        }
        System.out.println("[sms] to " + number + ": " + code);
        return BackendServer.reply(0, "验证码已发送", null);
    }

    /**
     * The phone a bare number of the visitor sheet stands for: of the numbers with an area that a code was sent to or
     * an account has, the one whose code or password (or stored key) is secret, else the first.
     */
    static String phone(Store store, String mobile, String secret) {
        String first = null;
        synchronized (store) {
            for (String table : new String[]{"smsCodes", "users"}) {
                for (Object o : store.table(table)) {
                    JSONObject row = (JSONObject) o;
                    String known = row.getString("mobile");
                    if (known != null && known.endsWith("-" + mobile)) {
                        JSONArray keys = row.getJSONArray("mobileKeys");
                        if (secret != null && (secret.equals(row.getString("code")) || secret.equals(row.getString("password"))
                                || keys != null && keys.contains(secret))) {
                            return known;
                        }
                        first = first == null ? known : first;
                    }
                }
            }
        }
        return first == null ? mobile : first;
    }

    /** Accepts the newest code sent to the number for this use, once; refuses a wrong or old one. */
    static void checkCode(Store store, String mobile, int type, String code) {
        synchronized (store) {
            for (Iterator<Object> it = store.table("smsCodes").iterator(); it.hasNext(); ) {
                JSONObject row = (JSONObject) it.next();
                if (row.getString("mobile").equals(mobile) && row.getIntValue("type") == type) {
                    if (System.currentTimeMillis() - row.getLongValue("sent") > CODE_LIFE_MS) {
                        it.remove();
                        throw new BackendServer.Refusal(-1, "验证码已过期，请重新获取");
                    }
                    if (!row.getString("code").equals(code)) {
                        throw new BackendServer.Refusal(-1, "验证码错误");
                    }
                    it.remove();
                    return;
                }
            }
        }
        throw new BackendServer.Refusal(-1, "请先获取验证码");
    }

    /** The trimmed nickname if it may be taken: 2 to 20 characters and no one else's. */
    static String checkNickname(Store store, String value) {
        String nickname = value == null ? "" : value.trim();
        if (nickname.length() < 2 || nickname.length() > 20) {
            throw new BackendServer.Refusal(-1, "昵称长度为2-20个字符");
        }
        if (store.find("users", "nickname", nickname) != null) {
            throw new BackendServer.Refusal(-1, "该昵称已被使用");
        }
        return nickname;
    }

    /** The texts of the SMS sent so far to a number, oldest first (what the phone would show). */
    public static JSONArray smsTo(String mobile) {
        JSONArray out = new JSONArray();
        for (Object o : BackendServer.get().store.findAll("smsOutbox", "mobile", mobile)) {
            out.add(((JSONObject) o).getString("text"));
        }
        return out;
    }

    private static JSONObject newUser(Store store, String mobile) {
        JSONObject row = new JSONObject();
        row.put("uid", store.nextId("users", "uid"));
        if (mobile != null) {
            row.put("mobile", mobile);
        }
        row.put("gender", 1);
        row.put("level", 1);
        row.put("gold", 0);
        store.table("users").add(row);
        return row;
    }

    private static void addKey(JSONObject row, String key) {
        JSONArray keys = row.getJSONArray("mobileKeys");
        if (keys == null) {
            keys = new JSONArray();
            row.put("mobileKeys", keys);
        }
        keys.add(key);
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
