package com.alsania.show.im;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

/**
 * One room message: an IQ set to the room server whose query holds the message JSON. The server
 * passes the message on to the room and answers with a JSON reply, handed to onResponse (null
 * when no reply came).
 */
public class ImMessage extends IQ {
    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "urn:alsania:room";

    private final String json;

    public ImMessage(String json) {
        this.json = json;
        setType(IQ.Type.SET);
    }

    public String getJson() {
        return json;
    }

    /**
     * Runs on the sending thread, not on the main thread.
     */
    public void onResponse(JSONObject response) {
    }

    @Override
    public String getChildElementXML() {
        return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\">" + StringUtils.escapeForXML(json) + "</" + ELEMENT + ">";
    }
}
