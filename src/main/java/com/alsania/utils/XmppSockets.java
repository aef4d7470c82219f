package com.alsania.utils;

import org.jivesoftware.smack.XMPPConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Makes the sockets of an XMPP connection (ConnectionConfiguration.setSocketFactory) and keeps the
 * newest for disconnect(): Smack's writer can miss the stop and keep the socket open, and
 * XMPPConnection.disconnect() would then wait for ever to close the reader, which waits on that
 * socket.
 */
public class XmppSockets extends SocketFactory {
    private volatile Socket socket;

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return socket = new Socket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return socket = new Socket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return socket = new Socket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
        return socket = new Socket(host, port, localHost, localPort);
    }

    /** Disconnects c, closing its socket when disconnect() has not ended within a second. */
    public void disconnect(XMPPConnection c) {
        final Socket open = socket;
        Thread unblock = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    open.close();
                } catch (InterruptedException | IOException ignored) {
                }
            }
        };
        unblock.start();
        c.disconnect();
        unblock.interrupt();
    }
}
