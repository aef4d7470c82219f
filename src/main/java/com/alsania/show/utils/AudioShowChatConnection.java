/*
 * Keeps one XMPP chat session for an AudioShowActivity and relays JSON messages both ways. start()
 * enables login, and tryLogin() loads the saved user on the UI thread, fetches a token over HTTP
 * (a GET by uid, with a POST fallback) and connects on the worker HandlerThread, retrying every 3
 * s on failure. After login a Timer sends a heartbeat every 5 s and logs in again when no type-400
 * reply arrived between two sends. Incoming Message packets are parsed on the worker thread and
 * forwarded. The UI, worker, Timer and Smack threads share the login flags and heartbeatReply, and
 * after release() the worker ignores new tasks.
 */
package com.alsania.show.utils;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alsania.http.HttpRequest2;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.data.AppConfig;
import com.alsania.data.UserInfo;
import com.alsania.resource.ResourceManager;
import com.alsania.show.data.ChatMessagePacket;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.util.StringUtils2;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONObject;

public class AudioShowChatConnection {
    static {
        // Class.forName initializes the class, so its static initializer has run before any
        // connection is created here.
        try {
            // 通过类名加载Class对象
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * reconnectAttempts rises only in retryLogin, which scheduleRetry posts 3 s apart, so 600
     * allows about 1800 s (30 minutes) of consecutive failures; a successful login resets it.
     */
    private final int maxReconnectAttempts = 600;
    private boolean loggedIn = false;
    /**
     * Set by tryLogin and cleared only when a token request or connect attempt has ended, so
     * overlapping tryLogin calls from the heartbeat, listener and retry paths collapse into one.
     */
    private boolean loginInProgress = false;
    private UserInfo currentUser;
    private GameXmppConnection connection = null;
    private int reconnectAttempts = 0;
    /**
     * Set by start(); tryLogin does nothing until it is true.
     */
    private boolean active = false;
    private final AudioShowActivity activity;
    private final PacketReceiver packetReceiver;
    private final ConnectionStateListener connectionStateListener;
    /**
     * Nulled by release(); runOnWorker and scheduleRetry check for null and then drop the task.
     */
    private Handler workerHandler;
    private HandlerThread workerThread;
    private Timer heartbeatTimer;//发包检测丢包

    private CountDownTimer publishTimer;
    /**
     * Heartbeat state: null means none outstanding, empty means one was sent and no reply has
     * come, any other text is the last type-400 reply.
     */
    private String heartbeatReply;

    public AudioShowChatConnection(AudioShowActivity context) {
        this.activity = context;
        packetReceiver = new PacketReceiver();
        connectionStateListener = new ConnectionStateListener();

        // The worker starts here, so runOnWorker works even before start() is called.
        workerThread = new HandlerThread("gameOfThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

    }

    // 启动连接
    public void start() {
        active = true;
        tryLogin();
    }

    // 登录尝试入口
    public void tryLogin() {
        if (!Utils.isActivityAlive(activity)) return;
        if (!active) return;
        if (loginInProgress) return;
        // Login goes ahead only when the app's testMode flag is true.
        if (!ShowSelfApp.getInstance().testMode) return;

        // Claimed before the UI-thread hop, so a second call arriving meanwhile returns at the
        // check above.
        loginInProgress = true;
        activity.runOnUiThread(this::loadUserInfo);
    }

    private void loadUserInfo() {
        currentUser = AppPreferences.loadLoginInfo(activity);
        requestToken();
    }

    //更新token
    private void requestTokenByUid() {
        // Used only when the GET returned an entity with an empty token; the uid is posted as a
        // parameter instead of being placed in the path.
        RequestParams params = new RequestParams();
        params.put("uid", currentUser.getUid());
        String url = HttpRequest2.buildUrl("v2/users/pcoftoken", 1);
        RequestOptions options = new RequestOptions(1);
        HttpRequest2 tokenRequest = new HttpRequest2(url, params, options, activity);
        tokenRequest.post(this::onRetryTokenResponse);
    }

    private void onRetryTokenResponse(HttpRequest2 caller, Object result) {
        JSONObject jsonObject = (JSONObject) result;
        if (jsonObject != null && jsonObject.optInt("statuscode") == 0) {
            JSONObject tokenData = jsonObject.optJSONObject("data");
            if (tokenData != null) {
                JSONArray entities = tokenData.optJSONArray("entities");
                try {
                    if (entities != null && entities.length() > 0) {
                        JSONObject obj = entities.getJSONObject(0);
                        String token = obj.optString("token");
                        // Unlike onTokenResponse, an empty token here ends in a retry, not another
                        // request, so the two requests can't call each other in a loop.
                        if (!StringUtils2.isEmpty(token)) {
                            // Returns with loginInProgress still set; retryConnectWithToken clears
                            // it on the worker once the connect attempt ends.
                            runOnWorker(() -> retryConnectWithToken(token));
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        loginInProgress = false;
        scheduleRetry();
    }

    private void retryConnectWithToken(String token) {
        loggedIn = connectXmpp(currentUser, token);
        loginInProgress = false;
        if (!loggedIn) {
            scheduleRetry();
        } else {
            // Reports (2, 1) to the activity and resets the count, so a later failure again gets
            // the full 600 retries.
            activity.notifyCocosXmppState(2, 1);
            reconnectAttempts = 0;
        }
    }

    private void requestToken() {
        RequestParams params = new RequestParams();
        // %d needs getUid() to return an integral type; uid 42 gives the path
        // v2/users/pcoftoken/42.
        String url = HttpRequest2.buildUrl(String.format("v2/users/pcoftoken/%d", currentUser.getUid()), 1);
        RequestOptions options = new RequestOptions(1);
        HttpRequest2 tokenRequest = new HttpRequest2(url, params, options, activity);
        tokenRequest.get(this::onTokenResponse);
    }

    private void onTokenResponse(HttpRequest2 caller, Object result) {
        JSONObject jsonObject = (JSONObject) result;
        if (jsonObject != null && jsonObject.optInt("statuscode") == 0) {
            JSONObject tokenData = jsonObject.optJSONObject("data");
            if (tokenData != null) {
                JSONArray entities = tokenData.optJSONArray("entities");
                try {
                    if (entities != null && entities.length() > 0) {
                        JSONObject obj = entities.getJSONObject(0);
                        String token = obj.optString("token");
                        // A present but empty token switches to the POST fallback, which then owns
                        // loginInProgress, so the return below skips the retry in both branches.
                        if (!StringUtils2.isEmpty(token)) {
                            runOnWorker(() -> connectWithToken(token));
                        } else {
                            requestTokenByUid();
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached for a null or failed response, no entities or a JSON error; clearing the flag
        // first lets the delayed retryLogin pass tryLogin's guard.
        loginInProgress = false;
        scheduleRetry();
    }

    private void connectWithToken(String token) {
        loggedIn = connectXmpp(currentUser, token);
        loginInProgress = false;
        if (!loggedIn) {
            scheduleRetry();
        } else {
            activity.notifyCocosXmppState(2, 1);
            reconnectAttempts = 0;
        }
    }
    // 调度登录重试
    private void scheduleRetry() {
        // At the cap nothing is posted and the flag is already clear, so only an explicit tryLogin
        // or reconnect() starts another login.
        if (reconnectAttempts < maxReconnectAttempts) {
            if (null == workerHandler) return;
            // stop() and release() drop this pending retry through removeCallbacksAndMessages.
            workerHandler.postDelayed(this::retryLogin, 3000L);
        }
    }
    // 重试逻辑
    private void retryLogin() {
        if (!Utils.isActivityAlive(activity)) return;
        // Counted before trying, so the 600th retry is the last one scheduleRetry allows.
        reconnectAttempts++;
        tryLogin();
    }
    // 建立XMPP连接
    private boolean connectXmpp(UserInfo data, String token) {
        try {
            // clear
            if (null != connection) {
                connection.disconnect();
                connection.removeConnectionListener(connectionStateListener);
                connection.removePacketListener(packetReceiver);
                connection = null;
            }

            // The token is the password; the service string, built from the app version and
            // channel, is passed as the login resource.
            String username = "im" + data.getUid() + "@pandaof";
            String service = "showspace" + "_A_" + AppConfig.getInstance().getVersion() + "_1_" + AppConfig.getInstance().getChannel();
            ConnectionConfiguration config = new ConnectionConfiguration(ResourceManager.getRoomPcOfIp(), ResourceManager.getRoomPcOfPort(), "pandaof");
            // Smack's own reconnection is also allowed; its success callback resets
            // reconnectAttempts.
            config.setReconnectionAllowed(true);
            config.setSendPresence(true);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);

            connection = new GameXmppConnection(config);
            connection.connect();
            connection.login(username, token, service);

            // The state listener is attached only after login succeeds, so a failure during
            // connect or login does not reach connectionClosedOnError.
            if (connection.isConnected()) {
                connection.addConnectionListener(connectionStateListener);
            }
            if (!connection.containPacketListener(packetReceiver)) {
                connection.addPacketListener(packetReceiver, new PacketTypeFilter(Message.class));
            }

            // Reached only if connect and login did not throw; any exception returns false and the
            // caller schedules a retry.
            startHeartbeat();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isXmppAuthenticated() {
        return null != connection && connection.isConnected() && connection.isAuthenticated();
    }

    // 发送消息
    public void sendMessage(Object message) {
        runOnWorker(() -> sendPacketNow(message));
    }

    private void sendPacketNow(Object message) {
        try {
            if (isXmppAuthenticated()) {
                // The body is message.toString(); while not authenticated the message is dropped,
                // not queued.
                ChatMessagePacket packet = new ChatMessagePacket(activity, message.toString());
                connection.sendPacket(packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 在工作线程执行
    public final void runOnWorker(Runnable task) {
        if (workerHandler == null || workerThread == null) return;
        // On the worker thread the task runs inline instead of queueing behind later posts.
        if (Thread.currentThread() != workerThread) {
            workerHandler.post(task);
        } else {
            task.run();
        }
    }

    public void reconnect() {
        try {
            // Clearing the heartbeat state makes the next tick send a fresh heartbeat instead of
            // reading the old one as unanswered.
            heartbeatReply = null;
            tryLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            stopHeartbeat();
            // Drops queued retries and packet handling; the worker thread stays alive, so tryLogin
            // can run again.
            workerHandler.removeCallbacksAndMessages(null);
            if (null != connection) {
                connection.disconnect();
                connection.removePacketListener(packetReceiver);
                connection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 释放资源
    public void release() {
        try {
            stopHeartbeat();
            cancelPublishCountdown();
            workerHandler.removeCallbacksAndMessages(null);
            // quitSafely still runs messages already due; the nulled fields below then make
            // runOnWorker and scheduleRetry do nothing.
            workerThread.quitSafely();
            workerHandler = null;
            workerThread = null;
            if (null != connection) {
                connection.disconnect();
                connection.removePacketListener(packetReceiver);
                connection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // useDady 秒之后自动结束游戏
    public void startPublishCountdown(int useDady) {
        cancelPublishCountdown();
        // Zero or a negative value only cancels the running countdown; 90 gives 90000 ms, and
        // values above 2147483 overflow the int product.
        if (useDady > 0) {
            publishTimer = new PublishCountdownTimer(useDady * 1000, 1000L);
            publishTimer.start();
        }
    }
    // 取消定时器
    public void cancelPublishCountdown() {
        if (null != publishTimer) {
            publishTimer.cancel();
        }
    }
    /**
     * 判断是否允许重试登录
     *
     * @return true 允许重试；false 不允许
     */
    public boolean canRetry() {
        // loggedIn holds the result of the last connect attempt.
        return !loggedIn && reconnectAttempts < maxReconnectAttempts;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    // 封包监听类
    private class PacketReceiver implements PacketListener {
        @Override
        public void processPacket(Packet packet) {
            // Called on Smack's packet thread; handling moves to the worker, so parsing and
            // forwarding keep one order with sends.
            if (!Utils.isActivityAlive(activity)) return;
            runOnWorker(new PacketHandlerTask(packet));
        }
    }

    // 封包处理任务
    private class PacketHandlerTask implements Runnable {
        private final Packet packet;
        public PacketHandlerTask(Packet p) {
            packet = p;
        }
        @Override
        public void run() {
            if (!Utils.isActivityAlive(activity)) return;
            try {
                Message message = (Message) packet;
                String body = message.getBody();
                if (!TextUtils.isEmpty(body)) {
                    // CDATA markers are stripped so the body parses as plain JSON.
                    body = body.replaceAll("<!\\[CDATA\\[", "").replaceAll("]]>", "");
                    JSONObject json = new JSONObject(body);
                    long timestamp = json.optLong("timestamp");
                    // A message more than 300000 ms (5 min) old is dropped, for example one sent
                    // 400 s ago; a missing timestamp (0) is kept.
                    if (timestamp != 0 && System.currentTimeMillis() - timestamp > 5 * 60 * 1000) {
                        return;
                    }
                    int messageId = json.optInt("type");
                    if (messageId == 400) {
                        // Non-empty reply text makes the next heartbeat tick send again instead of
                        // logging in.
                        heartbeatReply = json.toString();
                    } else if (messageId == 209 || messageId == 3009 || messageId == 3010) {
                        // 这些类型的消息不处理
                    } else {
                        // Malformed bodies throw and are only logged.
                        activity.sendToCocos(json);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 连接状态监听类
    private class ConnectionStateListener implements ConnectionListener {

        @Override
        public void reconnectionSuccessful() {
            reconnectAttempts = 0;
        }

        @Override
        public void connectionClosedOnError(Exception arg0) {
            // Unlike connectionClosed, an error close starts a new login and stops the heartbeat,
            // so the new connection begins a fresh cycle.
            activity.notifyCocosXmppState(2, 0);
            tryLogin();
            heartbeatReply = null;
            stopHeartbeat();
        }

        @Override
        public void connectionClosed() {
            activity.notifyCocosXmppState(2, 0);
        }

        @Override
        public void reconnectingIn(int arg0) {
        }

        @Override
        public void reconnectionFailed(Exception arg0) {
        }

    }

    // 停止心跳任务
    private void stopHeartbeat() {
        if (null != heartbeatTimer) {
            // A cancelled Timer can't be scheduled again, so it is dropped and startHeartbeat
            // creates a new one.
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    // 启动心跳任务
    private void startHeartbeat() {
        if (null != heartbeatTimer){
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        heartbeatTimer = new Timer();
        // Runs on the Timer's own thread every 1 s after a 1 s delay; HeartbeatTask acts only on
        // every fifth run.
        heartbeatTimer.schedule(new HeartbeatTask(), 1000L, 1000L);
    }

    // 心跳检测任务
    private class HeartbeatTask extends TimerTask {
        /**
         * Starts at -1, so the first run lands on 0 and sends at 1 s, then again at 6 s, 11 s and
         * so on.
         */
        int tick = -1;
        /**
         * Built once per task, so every heartbeat on this connection repeats the first timestamp.
         */
        String cachedPayload = "";

        @Override
        public void run() {
            try {
                tick++;
                if (activity.isFinishing()) {
                    if (null != heartbeatTimer) {
                        heartbeatTimer.cancel();
                        heartbeatTimer = null;
                    }
                    return;
                }
                if (tick % 5 != 0) return;
                tick = 0;
                if (TextUtils.isEmpty(cachedPayload)) {
                    cachedPayload = new JSONObject().put("messageId", 400).put("timestamp", System.currentTimeMillis()).put("type", -1).put("uid", currentUser.getUid()).put("roomId", activity.getRoomId()).toString();
                }
                // If the state is null, send and mark it empty; if it is still empty at the next
                // send time, no reply came in 5 s, so stop and log in again; if there is reply
                // text, mark it empty and send. Sent at 6 s with no reply by 11 s triggers
                // tryLogin.
                if (heartbeatReply == null) {
                    heartbeatReply = "";
                    sendMessage(cachedPayload);
                } else if ("".equals(heartbeatReply)) {
                    heartbeatReply = null;
                    stopHeartbeat();
                    tryLogin();
                } else {
                    heartbeatReply = "";
                    sendMessage(cachedPayload);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class PublishCountdownTimer extends CountDownTimer {
        public PublishCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Ends the published game when the countdown from startPublishCountdown expires.
            activity.stopPublishGame();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    };
}
