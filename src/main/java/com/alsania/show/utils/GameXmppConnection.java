package com.alsania.show.utils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * The game chat's XMPP connection: Smack's, plus a check whether a listener already hears the
 * received packets.
 */
public class GameXmppConnection extends XMPPConnection {

    public GameXmppConnection(ConnectionConfiguration config) {
        super(config);
    }

    public boolean containPacketListener(PacketListener listener) {
        return recvListeners.containsKey(listener);
    }
}
