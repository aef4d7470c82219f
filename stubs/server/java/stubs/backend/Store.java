// The backend stand-in's state: tables of rows (JSON objects), seeded from stubs/data/*.json and
// changed by the calls the app makes. Callers lock on the store while they read and change it.
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Store {
    private final Map<String, JSONArray> tables = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();

    Store() {
        File dir = new File(System.getProperty("mifeng.stubs.data", "stubs/data"));
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IllegalStateException("no seed data in " + dir.getAbsolutePath());
        }
        for (File f : files) {
            try {
                JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                for (String name : seed.keySet()) {
                    table(name).addAll(seed.getJSONArray(name));
                }
            } catch (IOException e) {
                throw new IllegalStateException(f.getPath(), e);
            }
        }
    }

    public synchronized JSONArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JSONArray());
    }

    /** The first row of table whose field equals value (compared as text), or null. */
    public synchronized JSONObject find(String table, String field, Object value) {
        for (Object o : table(table)) {
            JSONObject row = (JSONObject) o;
            if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    public synchronized JSONArray findAll(String table, String field, Object value) {
        JSONArray out = new JSONArray();
        for (Object o : table(table)) {
            JSONObject row = (JSONObject) o;
            if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
                out.add(row);
            }
        }
        return out;
    }

    /** One more than the largest value of field in table. */
    public synchronized int nextId(String table, String field) {
        int max = 0;
        for (Object o : table(table)) {
            max = Math.max(max, ((JSONObject) o).getIntValue(field));
        }
        return max + 1;
    }

    public synchronized JSONObject user(int uid) {
        return find("users", "uid", uid);
    }

    public synchronized String newSession(int uid) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, uid);
        return session;
    }

    public synchronized Integer uidOfSession(String session) {
        return sessions.get(session);
    }

    public synchronized void endSession(String session) {
        sessions.remove(session);
    }
}
