// Stand-in for the room and chat server (an XMPP server of the app's makers, not available here):
// takes Smack 3's connection and non-SASL login (im<uid> with the user's session id, a token from
// v2/users/pcoftoken, or a visitor's pass), routes chat messages between the users connected to it
// (keeping them until the addressee connects), and hands the room's IQs (namespace
// urn:alsania:room) to RoomHub.
package stubs.xmpp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import stubs.backend.BackendServer;

public class XmppServer {
    public static final String DOMAIN = "pandaof";
    private static XmppServer instance;

    private final ServerSocket socket;
    final List<Client> clients = Collections.synchronizedList(new ArrayList<Client>());
    private final Map<String, List<String>> offline = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    public final RoomHub rooms = new RoomHub(this);

    private XmppServer() throws IOException {
        // Listens on a free loopback port chosen by the system rather than on 5222, where XMPP
        // clients usually connect, so a client reaches it only through port().
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "xmpp-accept");
        t.setDaemon(true);
        t.start();
    }

    /** The one server of this process, started on a free loopback port on first use. */
    public static synchronized XmppServer get() {
        if (instance == null) {
            try {
                instance = new XmppServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** What the server received, one line per stanza. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The stanzas kept for user (bare name such as im10001) until they log in. */
    public List<String> waiting(String user) {
        synchronized (offline) {
            return new ArrayList<>(offline.getOrDefault(user, Collections.<String>emptyList()));
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Client c = new Client(s);
                Thread t = new Thread(c::run, "xmpp-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Sends a stanza to every connection of user (bare name such as im10001), or keeps it. */
    void deliver(String user, String stanza) {
        boolean sent = false;
        synchronized (clients) {
            for (Client c : clients) {
                if (user.equals(c.user)) {
                    c.send(stanza);
                    sent = true;
                }
            }
        }
        if (!sent) {
            synchronized (offline) {
                offline.computeIfAbsent(user, k -> new ArrayList<>()).add(stanza);
            }
        }
    }

    /** Closes every logged-in connection, as when the app's process ends (the host, after each test). */
    public void dropClients() {
        for (Client c : clients.toArray(new Client[0])) {
            c.close();
        }
    }

    /** Sends a chat message with this body to im<to> from im<from>, an account of the server's own. */
    public void send(int from, int to, String body) {
        deliver("im" + to, "<message type='chat' from='im" + from + "@" + DOMAIN + "/server' to='im" + to + "@" + DOMAIN
                + "'><body>" + esc(body) + "</body></message>");
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    static Element child(Element e, String name) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getLocalName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    /**
     * Whether user (im<uid>) refuses sender (im<uid>): sender is on user's blacklist in the backend,
     * or user takes private messages only from the people they follow (the settings' limit).
     */
    static boolean blocks(String user, String sender) {
        if (!user.startsWith("im") || !sender.startsWith("im")) {
            return false;
        }
        String blocked = sender.substring(2);
        for (Object row : BackendServer.get().store.findAll("blacklist", "uid", user.substring(2))) {
            if (blocked.equals(String.valueOf(((com.alibaba.fastjson.JSONObject) row).get("buid")))) {
                return true;
            }
        }
        com.alibaba.fastjson.JSONObject me = BackendServer.get().store.find("users", "uid", user.substring(2));
        if (me != null && me.getBooleanValue("privateMessageLimit")) {
            for (Object row : BackendServer.get().store.findAll("follows", "uid", user.substring(2))) {
                if (blocked.equals(String.valueOf(((com.alibaba.fastjson.JSONObject) row).get("fuid")))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /** Whether password lets user (im<uid>) in: a live session, a chat token or a visitor pass. */
    static boolean accepts(String user, String password) {
        if (user == null || !user.startsWith("im") || password == null) {
            return false;
        }
        int uid;
        try {
            uid = Integer.parseInt(user.substring(2));
        } catch (NumberFormatException e) {
            return false;
        }
        BackendServer backend = BackendServer.get();
        Integer sessionUid = backend.store.uidOfSession(password);
        if (sessionUid != null && sessionUid == uid) {
            return true;
        }
        com.alibaba.fastjson.JSONObject token = backend.store.find("xmppTokens", "token", password);
        return token != null && token.getIntValue("uid") == uid;
    }

    /** One connected stream. */
    class Client {
        final Socket s;
        final String streamId = UUID.randomUUID().toString().substring(0, 8);
        String user;
        String resource;
        private OutputStream out;

        Client(Socket s) {
            this.s = s;
        }

        String jid() {
            return user + "@" + DOMAIN + "/" + resource;
        }

        synchronized void send(String xml) {
            try {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            rooms.leaveAll(this);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }

        void run() {
            try {
                out = s.getOutputStream();
                Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
                StringBuilder stanza = new StringBuilder();
                int depth = 0;
                while (true) {
                    int ch = in.read();
                    if (ch < 0) {
                        break;
                    }
                    if (ch != '<') {
                        if (depth >= 1) {
                            stanza.append((char) ch);
                        }
                        continue;
                    }
                    StringBuilder tag = new StringBuilder("<");
                    int c;
                    char quote = 0;
                    while ((c = in.read()) >= 0) {
                        tag.append((char) c);
                        if (quote != 0) {
                            if (c == quote) {
                                quote = 0;
                            }
                        } else if (c == '"' || c == '\'') {
                            quote = (char) c;
                        } else if (c == '>') {
                            break;
                        }
                    }
                    String t = tag.toString();
                    if (t.startsWith("<?")) {
                        continue;
                    }
                    if (t.startsWith("</")) {
                        if (t.startsWith("</stream:stream")) {
                            // On the client's closing stream tag the socket is closed without
                            // sending the server's own closing stream tag, which RFC 6120 has each
                            // side send.
                            break;
                        }
                        stanza.append(t);
                        depth--;
                        if (depth == 1) {
                            handle(stanza.toString());
                            stanza.setLength(0);
                        }
                    } else if (t.startsWith("<stream:stream")) {
                        depth = 1;
                        // The stream features are empty: no TLS, SASL or resource binding is
                        // offered as by an RFC 6120 server, so the only login is the legacy
                        // jabber:iq:auth exchange in auth.
                        send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' "
                                + "xmlns:stream='http://etherx.jabber.org/streams' from='" + DOMAIN + "' id='" + streamId
                                + "' version='1.0'><stream:features></stream:features>");
                    } else {
                        stanza.append(t);
                        if (t.endsWith("/>")) {
                            if (depth == 1) {
                                handle(stanza.toString());
                                stanza.setLength(0);
                            }
                        } else {
                            depth++;
                        }
                    }
                }
            } catch (Exception e) {
                // the stream ends with the connection
            } finally {
                close();
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void handle(String xml) throws Exception {
            log.add((user == null ? "?" : user) + " " + xml);
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            String wrapped = "<w xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>" + xml + "</w>";
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(wrapped.getBytes(StandardCharsets.UTF_8)));
            Node first = doc.getDocumentElement().getFirstChild();
            while (first != null && !(first instanceof Element)) {
                first = first.getNextSibling();
            }
            if (first == null) {
                return;
            }
            Element e = (Element) first;
            String id = attr(e, "id");
            switch (e.getLocalName()) {
                case "iq": {
                    Element q = child(e, "query");
                    String ns = q == null ? "" : q.getNamespaceURI();
                    if ("jabber:iq:auth".equals(ns)) {
                        auth(e, q, id);
                    } else if ("jabber:iq:roster".equals(ns)) {
                        // The roster is always answered empty, as no contact list is stored.
                        send("<iq type='result' id='" + esc(id) + "'><query xmlns='jabber:iq:roster'/></iq>");
                    } else if (RoomHub.NAMESPACE.equals(ns) && user != null) {
                        String reply = rooms.handle(this, q.getTextContent());
                        send("<iq type='result' id='" + esc(id) + "' to='" + esc(jid()) + "'><query xmlns='" + RoomHub.NAMESPACE + "'>"
                                + esc(reply) + "</query></iq>");
                    } else if ("get".equals(attr(e, "type")) || "set".equals(attr(e, "type"))) {
                        // Any other get or set IQ gets an empty result, where RFC 6120 has a
                        // server answer a payload it does not support with an error; result and
                        // error IQs from the client get no answer.
                        send("<iq type='result' id='" + esc(id) + "'/>");
                    }
                    break;
                }
                case "message": {
                    String to = attr(e, "to");
                    if (user == null || to == null) {
                        break;
                    }
                    String bare = to.contains("@") ? to.substring(0, to.indexOf('@')) : to;
                    Element body = child(e, "body");
                    if (bare.startsWith(RoomHub.ROOM_PREFIX)) {
                        rooms.message(this, bare, body == null ? "" : body.getTextContent());
                    } else if (blocks(bare, user)) {
                        // The addressee blocked the sender: the message goes back as refused.
                        send("<message type='error' from='" + esc(to) + "' to='" + esc(jid()) + "'"
                                + (id != null ? " id='" + esc(id) + "'" : "") + "><error code='403' type='cancel'>"
                                + "<forbidden xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></message>");
                    } else {
                        String type = attr(e, "type");
                        deliver(bare, "<message type='" + (type == null ? "chat" : esc(type)) + "' from='" + esc(jid()) + "' to='"
                                + esc(to) + "'" + (id != null ? " id='" + esc(id) + "'" : "") + "><body>"
                                + esc(body == null ? "" : body.getTextContent()) + "</body></message>");
                    }
                    break;
                }
                // Presence and every other stanza are dropped: no presence is stored, broadcast or
                // probed, unlike a server following RFC 6121.
                default:
                    break;
            }
        }

        private void auth(Element iq, Element q, String id) {
            Element u = child(q, "username");
            // The answer to the get offers only the plain password field and no digest, so the
            // client sends its password as text.
            if ("get".equals(attr(iq, "type"))) {
                send("<iq type='result' id='" + esc(id) + "'><query xmlns='jabber:iq:auth'><username>"
                        + esc(u == null ? "" : u.getTextContent()) + "</username><password/><resource/></query></iq>");
                return;
            }
            Element p = child(q, "password");
            Element r = child(q, "resource");
            String name = u == null ? null : u.getTextContent();
            if (!accepts(name, p == null ? null : p.getTextContent())) {
                send("<iq type='error' id='" + esc(id) + "'><error code='401' type='auth'>"
                        + "<not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
                return;
            }
            user = name;
            resource = r == null || r.getTextContent().isEmpty() ? "app" : r.getTextContent();
            send("<iq type='result' id='" + esc(id) + "'/>");
            // A second login with the same name and resource is taken alongside the first, where
            // XEP-0078 has a server refuse the conflict or end the older session; deliver then
            // reaches both connections.
            clients.add(this);
            List<String> queued;
            synchronized (offline) {
                // Kept messages go out right after login, not after the first available presence
                // as under XEP-0160 offline delivery.
                queued = offline.remove(user);
            }
            if (queued != null) {
                for (String stanza : queued) {
                    send(stanza);
                }
            }
        }
    }
}
