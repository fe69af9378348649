/*
 * Socket factory for the Apache HTTP client that makes TLS sockets from one lazily built
 * SSLContext. connectSocket opens a new connection with timeouts and optional local binding, while
 * the four-argument createSocket wraps a socket that is already connected. Both paths end in
 * verifyHostname, which closes the socket and throws when the server's name does not match.
 */
package com.core.android.common.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory, SocketFactory {



    private SSLContext sslContext = null;

    private static SSLContext createSslContext() throws IOException {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null arguments select the platform's default key managers, trust managers and random
            // source.
            sslContext.init(null, null, null);
            return sslContext;
        } catch (Exception e) {
            // Only the message is carried over; the original exception is not attached as the
            // cause.
            throw new IOException(e.getMessage());
        }
    }

    private static void verifyHostname(SSLSocket sslSocket, String host) throws IOException {
        // The handshake is forced first so the session holds the peer certificates that the
        // default verifier checks.
        sslSocket.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
            sslSocket.close();
            throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
        }
    }

    private SSLContext getSslContext() throws IOException {
        if (sslContext == null) {
            sslContext = createSslContext();
        }
        return sslContext;
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A socket passed in must already be an SSLSocket because of the cast; null means a new
        // unconnected socket is made.
        SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket : createSocket());

        // Binding happens only when a local address or a positive port is given; a negative port
        // is turned into 0 so the system picks an ephemeral port.
        if ((localAddress != null) || (localPort > 0)) {
            // we need to bind explicitly
            if (localPort < 0) {
                // explicitly allow the implementation to choose
                localPort = 0;
            }
            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            sslSocket.bind(isa);
        }

        // connTimeout limits the connect and soTimeout then limits each read; for
        // HttpConnectionParams a value of 0 means no limit.
        sslSocket.connect(remoteAddress, connTimeout);
        sslSocket.setSoTimeout(soTimeout);
        verifyHostname(sslSocket, host);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSslContext().getSocketFactory().createSocket();
    }

    @Override
    public boolean isSecure(Socket socket) {
        // Always true, whatever socket is passed.
        return true;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        verifyHostname(sslSocket, host);
        return sslSocket;
    }

    @Override
    public boolean equals(Object obj) {
        // All instances compare equal and share one hash code, so any two of these factories count
        // as the same.
        return ((obj != null) && obj.getClass().equals(TlsSocketFactory.class));
    }

    @Override
    public int hashCode() {
        return TlsSocketFactory.class.hashCode();
    }

}
