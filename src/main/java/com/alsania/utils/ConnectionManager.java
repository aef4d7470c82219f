package com.alsania.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.alsania.chat.ChatDao;
import com.alsania.data.AppConfig;
import com.alsania.data.BadgeManager;
import com.alsania.data.ChatMessage;
import com.alsania.data.UserInfo;
import com.alsania.show.command.EventMessage;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.notificationbox.DelayedTaskScheduler;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;

/**
 * The private-message client: one XMPP connection to the chat server of the logged-in user,
 * logged in as im{uid} with the session. Bodies are MessageFormatter's JSON. Incoming messages are
 * stored and announced by ordered broadcast; the chat screens re-read the store when they hear it.
 */
public class ConnectionManager {
    private static final String ACTION_RECEIVE = "com.alsania.receive_openfiremsg";
    private static final String ACTION_SEND_SUCCESS = "com.alsania.send_openfiremsg_success";
    private static final String ACTION_LOGIN_SUCCESS = "com.alsania.action_openfire_login_success";
    private static final String ACTION_CONNECT_CLOSE = "com.alsania.action_openfire_connect_close";
    private static final String ACTION_SEND_FAIL = "com.alsania.action_openfire_msg_sendfail";
    private static final String JID_PREFIX = "im";
    private static final String RESOURCE = "android";
    /** Type of the read acknowledgement, which is never stored. */
    private static final int TYPE_ACK = 4;
    private static final int TYPE_TEXT = 1;
    private static final int STATE_UNREAD = 0;
    private static final int STATE_SENDING = 2;
    private static final int STATE_SENT = 3;
    private static final int STATE_FAILED = 4;

    private static ConnectionManager instance;

    /** The application this manager belongs to; a new process gets a new manager. */
    private final Context appContext = ShowSelfApp.getAppContext();
    private final PacketListener receiver = new MessageReceiver();
    private final ConnectionListener closeListener = new CloseListener();
    private final ArrayDeque<Intent> pendingBroadcasts = new ArrayDeque<>();
    private boolean broadcasting;
    private XMPPConnection connection;
    private final XmppSockets sockets = new XmppSockets();
    private int loginUid;
    private int retryCount;

    public static synchronized ConnectionManager getInstance() {
        if (instance != null && instance.appContext != ShowSelfApp.getAppContext()) {
            instance.close();
            instance = null;
        }
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * Connects and logs in on the calling thread, which must not be the main thread. Nothing
     * happens while this user is already logged in. A failed login leaves the manager
     * disconnected; the messages waiting to be resent try again later.
     */
    public synchronized void login(int uid) {
        if (isConnected() && loginUid == uid) {
            return;
        }
        close();
        Context context = ShowSelfApp.getAppContext();
        UserInfo user = AppPreferences.loadLoginInfo(context);
        if (TextUtils.isEmpty(user.getXmppServer())) {
            return;
        }
        ConnectionConfiguration config = new ConnectionConfiguration(user.getXmppServer(), user.getXmppPort());
        config.setReconnectionAllowed(false);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSocketFactory(sockets);
        XMPPConnection newConnection = new XMPPConnection(config);
        // The server sends the messages waiting for the user right after the login: the receiver
        // and the uid it stores them under are in place before it.
        newConnection.addPacketListener(receiver, new OrFilter(new MessageTypeFilter(Message.Type.chat),
                new MessageTypeFilter(Message.Type.error)));
        loginUid = uid;
        try {
            newConnection.connect();
            newConnection.login(JID_PREFIX + uid, user.getSessionId() == null ? "" : user.getSessionId(), RESOURCE);
        } catch (XMPPException e) {
            LogUtils.logDebug("ConnectionManager", "login failed: " + e);
            sockets.disconnect(newConnection);
            return;
        }
        newConnection.addConnectionListener(closeListener);
        connection = newConnection;
        broadcast(context, new Intent(ACTION_LOGIN_SUCCESS));
        // Messages that could not go out while offline are sent now.
        DelayedTaskScheduler.getInstance(context).resumePending();
    }

    public synchronized boolean isConnected() {
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    /**
     * How many times the next message has been sent before; a resend logs in again first when the
     * connection has dropped.
     */
    public synchronized void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Sends a chat message to im{toUid}. When the body carries a msgid, the stored message moves
     * from sending to sent and the chat screens are told. Without a connection nothing is sent and
     * the message stays "sending" for the resend scheduler.
     */
    public void sendMessage(String toUid, String body, Context context) {
        XMPPConnection current;
        synchronized (this) {
            if (!isConnected() && retryCount > 0 && loginUid != 0 && Looper.myLooper() != Looper.getMainLooper()) {
                login(loginUid);
            }
            current = isConnected() ? connection : null;
        }
        if (current == null) {
            return;
        }
        Message message = new Message(JID_PREFIX + toUid + "@" + current.getServiceName(), Message.Type.chat);
        message.setBody(body);
        String msgId = msgIdOf(body);
        if (!TextUtils.isEmpty(msgId)) {
            // A refusal from the server names the message by this id.
            message.setPacketID(msgId);
        }
        current.sendPacket(message);
        if (!TextUtils.isEmpty(msgId)) {
            new ChatDao().updateMessageState(msgId, STATE_SENDING, STATE_SENT);
            Intent intent = new Intent(ACTION_SEND_SUCCESS);
            intent.putExtra("msgid", Long.parseLong(msgId));
            broadcast(context, intent);
        }
    }

    /** Logs out of the chat server: messages for the user wait there for the next login. */
    public synchronized void close() {
        if (connection != null) {
            connection.removeConnectionListener(closeListener);
            connection.removePacketListener(receiver);
            sockets.disconnect(connection);
            connection = null;
        }
    }

    private static String msgIdOf(String body) {
        try {
            return new JSONObject(body).optString("msgid");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Ordered broadcasts go out one at a time from the main thread, as the system delivers them:
     * the next one once the main thread is idle, when every receiver has had the one before (or
     * one aborted it, which skips a result receiver on this host).
     */
    private void broadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        synchronized (pendingBroadcasts) {
            pendingBroadcasts.add(intent);
            if (broadcasting) {
                return;
            }
            broadcasting = true;
        }
        sendNextBroadcast();
    }

    private void sendNextBroadcast() {
        final Intent next;
        synchronized (pendingBroadcasts) {
            next = pendingBroadcasts.poll();
            if (next == null) {
                broadcasting = false;
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                appContext.sendOrderedBroadcast(next, null);
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        sendNextBroadcast();
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Stores a message from im{uid} with its conversation row, then announces it with the sender
     * ("from") and the message type ("type").
     */
    private void onMessage(Message message) {
        if (message.getType() == Message.Type.error) {
            onRefused(message.getPacketID());
            return;
        }
        String body = message.getBody();
        String name = StringUtils.parseName(message.getFrom());
        if (TextUtils.isEmpty(body) || !name.startsWith(JID_PREFIX)) {
            return;
        }
        String fromUid = name.substring(JID_PREFIX.length());
        JSONObject json;
        try {
            json = new JSONObject(body.replaceAll("<!\\[CDATA\\[", "").replaceAll("]]>", ""));
        } catch (JSONException e) {
            LogUtils.logDebug("ConnectionManager", "bad message body from " + fromUid);
            return;
        }
        int type = json.optInt("type");
        int from;
        try {
            from = Integer.parseInt(fromUid);
        } catch (NumberFormatException e) {
            return;
        }
        if (type != TYPE_ACK) {
            store(from, type, json);
            if (from == 1000048) {
                // A friend feed notice names its tab in "extra".
                BadgeManager.getInstance().getUnreadBadges().addNews(json.optInt("extra"));
            }
            // Screens that show a banner for new messages (the room) hear of it.
            String nickname = json.optString("nickname");
            String text = type == TYPE_TEXT ? json.optString("content") : "给你发来一条消息";
            EventBus.getDefault().post(new EventMessage(EventMessage.EventType.SHOW_TOP_CHAT,
                    (TextUtils.isEmpty(nickname) ? fromUid : nickname) + "：" + text));
        }
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.putExtra("from", fromUid);
        intent.putExtra("type", type);
        broadcast(ShowSelfApp.getAppContext(), intent);
    }

    /**
     * The server refused a message (the addressee blocked this user): the stored message becomes
     * failed and the chat screens are told, as when the resends run out.
     */
    private void onRefused(String msgId) {
        if (TextUtils.isEmpty(msgId) || !TextUtils.isDigitsOnly(msgId)) {
            return;
        }
        new ChatDao().updateMessageState(msgId, STATE_SENT, STATE_FAILED);
        Intent intent = new Intent(ACTION_SEND_FAIL);
        intent.putExtra("msgid", Long.parseLong(msgId));
        broadcast(ShowSelfApp.getAppContext(), intent);
    }

    private void store(int from, int type, JSONObject json) {
        long time = json.optLong("time", System.currentTimeMillis() / 1000);
        String content = json.optString("content");
        String nickname = json.optString("nickname");
        ChatMessage message = new ChatMessage();
        message.setSenderUid(from);
        message.setUid(from);
        message.setOwnerUid(loginUid);
        message.setType(type);
        message.setStatus(STATE_UNREAD);
        message.setMessage(content);
        message.setDateline(time);
        message.setImageUrl(json.optString("image"));
        message.setThumbnailUrl(json.optString("thumb"));
        message.setDuration(json.optInt("duration"));
        message.setExtra(json.optString("extra"));
        message.setNickname(nickname);
        message.setAvatar(json.optString("avatar"));
        message.setGender(json.optInt("gender"));
        message.setLevel(json.optInt("level"));
        ChatDao chatDao = new ChatDao();
        chatDao.insertMessage(message);
        ChatMessage row = new ChatMessage(from, from, content, type, STATE_UNREAD, time, loginUid,
                json.optString("avatar"), nickname, nickname, json.optInt("level"), from);
        row.setGender(json.optInt("gender"));
        // false: a received message, which counts as unread in the conversation list.
        chatDao.saveConversation(row, false);
        // The chat with the sender is open: the room's private chat lets the user answer.
        AppConfig.getInstance().setFlag(loginUid, from, "4");
    }

    private class MessageReceiver implements PacketListener {
        @Override
        public void processPacket(Packet packet) {
            onMessage((Message) packet);
        }
    }

    private class CloseListener implements ConnectionListener {
        @Override
        public void connectionClosed() {
            broadcast(ShowSelfApp.getAppContext(), new Intent(ACTION_CONNECT_CLOSE));
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            broadcast(ShowSelfApp.getAppContext(), new Intent(ACTION_CONNECT_CLOSE));
        }

        @Override
        public void reconnectingIn(int seconds) {
        }

        @Override
        public void reconnectionSuccessful() {
        }

        @Override
        public void reconnectionFailed(Exception e) {
        }
    }
}
