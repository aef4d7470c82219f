// Stand-in for the app's backend servers (not available here): a small HTTP server that answers the
// paths and TaskRequest ids the app calls, doing the work on the state it keeps (Store), seeded
// from stubs/data/*.json. Modules (one file per area) register their routes in MODULES.
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    /** The areas of the backend; each registers its routes. */
    private static final String[] MODULES = {"stubs.backend.CoreApi", "stubs.backend.LoginApi", "stubs.backend.ProfileApi", "stubs.backend.HomeApi", "stubs.backend.MessageApi", "stubs.backend.SettingsApi", "stubs.backend.StoreApi", "stubs.backend.RoomApi", "stubs.backend.RankApi", "stubs.backend.ArmyApi", "stubs.backend.RoomExtrasApi", "stubs.backend.LiveApi"};

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** One request: its path, fields (query and form or JSON body), the caller's user id. */
    public static class Call {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** The fields of the URL's query alone (params also holds the body's, which win). */
        public final Map<String, String> query = new LinkedHashMap<>();
        /** The file parts of a multipart/form-data request, by field name. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public String body;
        public Integer uid;
        public Matcher match;
        public String headerSession;

        public String get(String key) {
            return params.get(key);
        }

        public int getInt(String key, int def) {
            String v = params.get(key);
            try {
                return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public int pathInt(int group) {
            return Integer.parseInt(match.group(group));
        }

        /** The caller's user id; refuses the call when the session is unknown. */
        public int requireUid() {
            if (uid == null) {
                throw new Refusal(-100, "登录已失效，请重新登录");
            }
            return uid;
        }
    }

    /** A refused call: answered with this status code and message. */
    public static class Refusal extends RuntimeException {
        public final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A reply that is not JSON (a file). */
    public static class Raw {
        public final String contentType;
        public final byte[] bytes;
        /** Milliseconds between 64 KB pieces of the body, as over a slow network; 0 sends it at once. */
        public int pace;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static BackendServer instance;

    public final Store store;
    private final HttpServer http;
    private final Map<Integer, Handler> tasks = new HashMap<>();
    /** Handlers of one value of a task's "action" field, for tasks that several areas share (20004). */
    private final Map<String, Handler> taskActions = new HashMap<>();
    private final List<Object[]> routes = new ArrayList<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private BackendServer(int port) throws IOException {
        store = new Store();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        for (String module : MODULES) {
            try {
                Class.forName(module).getMethod("register", BackendServer.class).invoke(null, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(module, e);
            }
        }
        http.start();
    }

    /** The one server of this process, started on a free loopback port on first use. */
    public static synchronized BackendServer get() {
        if (instance == null) {
            try {
                instance = new BackendServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void task(int id, Handler handler) {
        tasks.put(id, handler);
    }

    /** A handler for the calls of task id whose field "action" is action; other actions go to task(id). */
    public void taskAction(int id, int action, Handler handler) {
        taskActions.put(id + "/" + action, handler);
    }

    /** The handler registered so far for task id's action, or null (for a module that wraps it). */
    public Handler taskHandler(int id, int action) {
        return taskActions.get(id + "/" + action);
    }

    /** A handler for the calls of task id whose field has this value (a task that several areas share, e.g. 10085 by "type"). */
    public void taskWhen(int id, String field, String value, Handler handler) {
        taskActions.put(id + "/" + field + "=" + value, handler);
    }

    /** A route by path pattern (regex on the path after the first slash, e.g. "v2/yrooms/(\\d+)/enter"). */
    public void route(String pathRegex, Handler handler) {
        routes.add(new Object[]{Pattern.compile(pathRegex), handler});
    }

    /** The requests served so far, one line each: method, path and fields. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public static JSONObject ok(Object data) {
        return reply(0, "", data);
    }

    public static JSONObject reply(int code, String message, Object data) {
        JSONObject status = new JSONObject();
        status.put("statuscode", String.valueOf(code));
        status.put("message", message);
        JSONObject out = new JSONObject();
        out.put("status", status);
        out.put("data", data == null ? new JSONObject() : data);
        return out;
    }

    private void serve(HttpExchange ex) throws IOException {
        Call call = new Call();
        call.method = ex.getRequestMethod();
        String rawPath = ex.getRequestURI().getRawPath();
        call.path = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
        parseForm(ex.getRequestURI().getRawQuery(), call.params);
        parseForm(ex.getRequestURI().getRawQuery(), call.query);
        byte[] body = readAll(ex.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json") && !text.isEmpty()) {
            call.body = text;
            Object parsed = JSON.parse(text);
            if (parsed instanceof JSONObject) {
                for (Map.Entry<String, Object> e : ((JSONObject) parsed).entrySet()) {
                    call.params.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text, call.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9), body, call);
        } else if (body.length > 0) {
            call.body = text;
        }
        call.headerSession = ex.getRequestHeaders().getFirst("X-Session");
        String session = call.headerSession != null ? call.headerSession : call.params.get("session");
        call.uid = session == null ? null : store.uidOfSession(session);
        log.add(call.method + " /" + call.path + " " + call.params + (call.uid != null ? " uid=" + call.uid : ""));
        System.out.println("[backend] " + call.method + " /" + call.path + " " + call.params);
        Object result;
        try {
            result = dispatch(call);
        } catch (Refusal r) {
            result = reply(r.code, r.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            result = reply(-1, "服务器错误", null);
        }
        byte[] out;
        String contentType;
        int status = 200;
        if (result instanceof Raw) {
            out = ((Raw) result).bytes;
            contentType = ((Raw) result).contentType;
        } else if (result == null) {
            out = "{\"status\":{\"statuscode\":\"404\",\"message\":\"no such path\"}}".getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=utf-8";
            status = 404;
        } else {
            out = JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        int pace = result instanceof Raw ? ((Raw) result).pace : 0;
        try (OutputStream os = ex.getResponseBody()) {
            if (pace == 0) {
                os.write(out);
            } else {
                for (int at = 0; at < out.length; at += 64 * 1024) {
                    os.write(out, at, Math.min(64 * 1024, out.length - at));
                    os.flush();
                    try {
                        Thread.sleep(pace);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    private Object dispatch(Call call) throws Exception {
        Matcher task = Pattern.compile("task/(\\d+)").matcher(call.path);
        if (task.matches()) {
            Handler h = taskActions.get(task.group(1) + "/" + call.get("action"));
            for (Map.Entry<String, String> field : call.params.entrySet()) {
                if (h == null) {
                    h = taskActions.get(task.group(1) + "/" + field.getKey() + "=" + field.getValue());
                }
            }
            if (h == null) {
                h = tasks.get(Integer.parseInt(task.group(1)));
            }
            return h == null ? reply(-1, "unknown task " + task.group(1), null) : h.handle(call);
        }
        for (Object[] r : routes) {
            Matcher m = ((Pattern) r[0]).matcher(call.path);
            if (m.matches()) {
                call.match = m;
                // A route that answers null leaves the call to the next route of the same path.
                Object out = ((Handler) r[1]).handle(call);
                if (out != null) {
                    return out;
                }
            }
        }
        return null;
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to the call's params, file parts (those with a filename) to its files. */
    static void parseMultipart(String boundary, byte[] body, Call call) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, mark, 0);
        while (start >= 0) {
            int headStart = start + mark.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, mark, headStart);
            if (headEnd < 0 || next < 0) {
                return;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (head.contains("filename=")) {
                    call.files.put(name.group(1), content);
                } else {
                    call.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in alone: prints its address and serves until killed. */
    public static void main(String[] args) {
        System.out.println("backend stand-in at " + get().baseUrl());
    }
}
