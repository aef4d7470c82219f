/*
 * Acts as another user of the test backend: the constructor opens one session for uid and every
 * post reuses it. post turns alternating name and value arguments into a URL-encoded form, POSTs
 * it to the base URL plus "/" plus path, and parses the reply as JSON.
 */
package com.alsania.ui.show;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubs.backend.BackendServer;

/** Another user of the stand-in, acting from their own phone: plain calls with their own session. */
public class OtherViewer {
    /**
     * One session per object, unlike LiveTest.call, which makes a new one per request.
     */
    private final String session;

    public OtherViewer(int uid) {
        session = BackendServer.get().store.newSession(uid);
    }

    /** POSTs the form fields (name, value, ...) to path; returns the stand-in's answer. */
    public JSONObject post(String path, Object... fields) throws IOException {
        StringBuilder form = new StringBuilder("session=" + session);
        // Fields must come in pairs; with an odd count, fields[i + 1] runs past the end and
        // throws. Values pass through String.valueOf, so ("giftId", 1) gives giftId=1; names are
        // not encoded.
        for (int i = 0; i < fields.length; i += 2) {
            form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.get().baseUrl() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
