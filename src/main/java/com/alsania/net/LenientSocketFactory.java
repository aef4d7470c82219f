/*
 * Implements a Commons HttpClient ProtocolSocketFactory that opens TLS sockets from an SSLContext
 * built the first time one is needed. That context's trust manager first checks the leaf
 * certificate's validity dates, then defers to the platform's default X509 trust manager. All
 * three createSocket overloads pass their socket to verifyHost, which forces the handshake and
 * checks the host name with the default HostnameVerifier, closing the socket if either step fails.
 */
package com.alsania.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

public class LenientSocketFactory implements ProtocolSocketFactory {

    /**
     * Shared by every socket this instance creates; null until getSslContext first runs.
     */
    private SSLContext sslContext = null;

    private SSLContext createSslContext() {
        SSLContext context = null;
        try {
            // If this or init fails, the error is printed and null is returned. The field then
            // stays null, so createSocket throws NullPointerException at getSocketFactory, and the
            // next call tries to build the context again.
            context = SSLContext.getInstance("TLS");
            // Passing null key managers means no client certificate is offered.
            context.init(null, new TrustManager[]{new CertValidityTrustManager()}, new SecureRandom());

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return context;
    }

    private SSLContext getSslContext() {
        if (sslContext == null) {
            sslContext = createSslContext();
        }
        return sslContext;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return verifyHost(getSslContext().getSocketFactory().createSocket(host, port), host);
    }

    /**
     * Starting the handshake explicitly makes TLS failures surface here, and ensures the session
     * holds the peer certificates before the host name check.
     */
    private static Socket verifyHost(Socket socket, String host) throws IOException {
        SSLSocket sslSocket = (SSLSocket) socket;
        try {
            sslSocket.startHandshake();
        } catch (IOException e) {
            sslSocket.close();
            throw e;
        }
        // The host passed by the caller is matched against the server certificate's names through
        // the platform's default verifier.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
            sslSocket.close();
            throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
        }
        return sslSocket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress inetAddress,
                               int localPort) throws IOException, UnknownHostException {
        return verifyHost(getSslContext().getSocketFactory().createSocket(host, port,
                inetAddress, localPort), host);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress inetAddress,
                               int localPort, HttpConnectionParams httpConnectionParams)
            throws IOException, UnknownHostException, ConnectTimeoutException {
        // A null parameter object is rejected before any connection is attempted.
        if (httpConnectionParams == null) {
            throw new IllegalArgumentException(
                    "Parameters may not be null");
        }
        int connectionTimeout = httpConnectionParams.getConnectionTimeout();
        SocketFactory socketfactory = getSslContext().getSocketFactory();
        // A timeout of 0 connects directly with no limit; otherwise an unconnected socket is bound
        // to the local address and then connected with the timeout in milliseconds.
        if (connectionTimeout == 0) {
            return verifyHost(socketfactory.createSocket(host, port, inetAddress, localPort), host);
        } else {
            Socket socket = socketfactory.createSocket();
            // A null local address binds the wildcard address, and a local port of 0 lets the
            // system pick a port.
            InetSocketAddress localaddr = new InetSocketAddress(inetAddress, localPort);
            InetSocketAddress remoteaddr = new InetSocketAddress(host, port);
            try {
                socket.bind(localaddr);
                socket.connect(remoteaddr, connectionTimeout);
            } catch (IOException e) {
                // Closed before rethrowing so a socket that failed to bind or connect is not left
                // open.
                socket.close();
                throw e;
            }
            return verifyHost(socket, host);
        }
    }

    private static class CertValidityTrustManager implements X509TrustManager {

        /**
         * The body is empty, so a client chain is never rejected; this factory only creates
         * client-side sockets.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] arg0, String arg1)
                throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
            // These argument checks throw IllegalArgumentException before the try block, so they
            // are not converted into CertificateException.
            if (cert == null || cert.length == 0) {
                throw new IllegalArgumentException("parameter is not used");
            }
            if (authType == null || authType.length() == 0) {
                throw new IllegalArgumentException("parameter is not used");
            }

            try {
                // cert[0] is the server's own certificate, checked against the current time. Any
                // failure here or in the trust-store lookup becomes the same generic
                // CertificateException, and the cause is lost.
                cert[0].checkValidity();
                // the chain must also be trusted by the system trust store
                platformTrustManager().checkServerTrusted(cert, authType);
            } catch (Exception e) {
                throw new CertificateException(
                        "Certificate not valid or trusted.");
            }

        }

        /**
         * Builds a new factory on every call, which means on every handshake. Passing a null
         * KeyStore loads the system default trust store, and the first X509TrustManager found is
         * returned.
         */
        private static X509TrustManager platformTrustManager() throws Exception {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
            throw new CertificateException("No system trust manager");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Advertises no accepted issuers.
            return new X509Certificate[0];
        }
    }
}
