package com.alsania.show.im;

import com.alsania.data.UserInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.LogUtils;
import com.alsania.utils.XmppSockets;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The room's sender: one XMPP connection to the room server named by the room (host and port),
 * logged in as im{uid} with the room resource. Messages go out as ImMessage IQs, in order, on the
 * sender's own thread; the room's messages reach the packet listeners.
 */
public class ImSender {
    /** First part of the room resource: {ROOM_PREFIX}_{roomId}_{chatType}. */
    public static final String ROOM_PREFIX = "room";
    private static final String SERVICE_NAME = "pandaof";
    private static final long REPLY_TIMEOUT_MS = 10000L;
    private static final int VISITOR_LOGIN_TYPE = 4;
    private static final PacketFilter MESSAGE_FILTER = new PacketTypeFilter(Message.class);

    static {
        ProviderManager.getInstance().addIQProvider(ImMessage.ELEMENT, ImMessage.NAMESPACE, new ReplyProvider());
    }

    private String host;
    private int port;
    private int userId;
    private String resource;
    private XMPPConnection connection;
    private final XmppSockets sockets = new XmppSockets();
    private final Set<PacketListener> listeners = new HashSet<>();
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, queue);

    public ImSender() {
        // The thread ends when idle, so a sender left behind by a closed room holds none.
        worker.allowCoreThreadTimeOut(true);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * The user a dropped connection logs in again as before the next message goes out.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    /**
     * Connects and logs in on the calling thread, which must not be the main thread. Returns false
     * when the room has no server, or the server could not be reached or refused the login.
     */
    public synchronized boolean connect(int uid) {
        userId = uid;
        closeConnection();
        if (host == null || host.isEmpty()) {
            return false;
        }
        ConnectionConfiguration config = new ConnectionConfiguration(host, port, SERVICE_NAME);
        config.setReconnectionAllowed(false);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSocketFactory(sockets);
        XMPPConnection newConnection = new XMPPConnection(config);
        try {
            newConnection.connect();
            newConnection.login("im" + uid, password(), resource);
        } catch (Exception e) {
            LogUtils.logDebug("ImSender", "connect failed: " + e);
            sockets.disconnect(newConnection);
            return false;
        }
        connection = newConnection;
        for (PacketListener listener : listeners) {
            connection.addPacketListener(listener, MESSAGE_FILTER);
        }
        return true;
    }

    public synchronized void disconnect() {
        closeConnection();
    }

    private synchronized boolean isLoggedIn() {
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    /**
     * The listener hears the room's messages; it stays registered across reconnects.
     */
    public synchronized void addPacketListener(PacketListener listener) {
        if (listeners.add(listener) && connection != null) {
            connection.addPacketListener(listener, MESSAGE_FILTER);
        }
    }

    public synchronized void removePacketListener(PacketListener listener) {
        listeners.remove(listener);
        if (connection != null) {
            connection.removePacketListener(listener);
        }
    }

    public synchronized boolean hasPacketListener(PacketListener listener) {
        return listeners.contains(listener);
    }

    /**
     * Queues the message behind those not yet sent.
     */
    public void send(final ImMessage message) {
        if (worker.isShutdown()) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (!isLoggedIn() && userId != 0) {
                    connect(userId);
                }
                sendIq(message);
            }
        });
    }

    /**
     * Sends on the calling thread, which must not be the main thread, and waits for the reply.
     */
    public void sendIq(ImMessage message) {
        XMPPConnection current;
        synchronized (this) {
            current = isLoggedIn() ? connection : null;
        }
        if (current == null) {
            message.onResponse(null);
            return;
        }
        message.setTo(SERVICE_NAME);
        PacketCollector collector = current.createPacketCollector(new PacketIDFilter(message.getPacketID()));
        JSONObject response = null;
        try {
            current.sendPacket(message);
            Packet reply = collector.nextResult(REPLY_TIMEOUT_MS);
            if (reply instanceof RoomReply && ((RoomReply) reply).getType() == IQ.Type.RESULT) {
                response = new JSONObject(((RoomReply) reply).json);
            }
        } catch (JSONException | IllegalStateException e) {
            LogUtils.logDebug("ImSender", "no reply: " + e);
        } finally {
            collector.cancel();
        }
        message.onResponse(response);
    }

    /**
     * Drops the messages still queued, as when leaving a room; the sender stays usable.
     */
    public void cleanup() {
        queue.clear();
    }

    /**
     * Stops the sender: queued messages are dropped and later ones are not sent.
     */
    public void cancel() {
        worker.shutdownNow();
    }

    /**
     * Stops the sender and closes its connection.
     */
    public void release() {
        cancel();
        disconnect();
    }

    private void closeConnection() {
        if (connection != null) {
            for (PacketListener listener : listeners) {
                connection.removePacketListener(listener);
            }
            sockets.disconnect(connection);
            connection = null;
        }
    }

    /**
     * Visitors log in with the pass the room gave them, members with their session.
     */
    private static String password() {
        if (AppPreferenceStore.isVisitorLogin()) {
            Object pass = AppPreferenceStore.getInstance().getLoginInfo(VISITOR_LOGIN_TYPE).get("password");
            return pass == null ? "" : pass.toString();
        }
        UserInfo user = AppPreferences.loadLoginInfo(ShowSelfApp.getAppContext());
        return user.getSessionId() == null ? "" : user.getSessionId();
    }

    /**
     * The room server's answer to an ImMessage.
     */
    private static class RoomReply extends IQ {
        private final String json;

        RoomReply(String json) {
            this.json = json;
        }

        @Override
        public String getChildElementXML() {
            return null;
        }
    }

    private static class ReplyProvider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            // The parser stands on <query>; its text is the reply JSON.
            return new RoomReply(parser.nextText());
        }
    }
}
