package com.quavodor.application.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTPS socket factory for the Apache HttpClient used by FileDownloaderService. The TLS socket is
 * created for the host name, so the server gets the name via SNI and can pick the right
 * certificate on shared hosts. Every TLS version the platform supports from 1.2 up is enabled, and
 * after the handshake the certificate is checked against the host name with the platform's
 * default verifier.
 */
public class TlsSniSocketFactory implements LayeredSocketFactory {

    private final SSLSocketFactory sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * The plain socket that connectSocket then connects and wraps in TLS.
     */
    @Override
    public Socket createSocket() throws IOException {
        return new Socket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
        Socket plainSocket = sock != null ? sock : createSocket();
        if (localAddress != null || localPort > 0) {
            plainSocket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        int connectTimeout = params != null ? HttpConnectionParams.getConnectionTimeout(params) : 0;
        int soTimeout = params != null ? HttpConnectionParams.getSoTimeout(params) : 0;
        try {
            plainSocket.connect(new InetSocketAddress(host, port), connectTimeout);
        } catch (java.net.SocketTimeoutException e) {
            throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
        }
        plainSocket.setSoTimeout(soTimeout);
        return createSocket(plainSocket, host, port, true);
    }

    /**
     * Layers TLS over a connected socket, handshakes and verifies the host name.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, host, port, autoClose);
        enableModernProtocols(sslSocket);
        sslSocket.startHandshake();
        if (!hostnameVerifier.verify(host, sslSocket.getSession())) {
            sslSocket.close();
            throw new SSLPeerUnverifiedException("Certificate does not match host " + host);
        }
        return sslSocket;
    }

    @Override
    public boolean isSecure(Socket sock) throws IllegalArgumentException {
        if (!(sock instanceof SSLSocket)) {
            return false;
        }
        if (sock.isClosed()) {
            throw new IllegalArgumentException("Socket is closed");
        }
        return true;
    }

    /**
     * Keeps only TLS 1.2 and newer when the socket supports them; otherwise its defaults stay.
     */
    private void enableModernProtocols(SSLSocket sslSocket) {
        List<String> modern = new ArrayList<>();
        for (String protocol : sslSocket.getSupportedProtocols()) {
            if (protocol.startsWith("TLSv1.") && !protocol.equals("TLSv1.0") && !protocol.equals("TLSv1.1")) {
                modern.add(protocol);
            }
        }
        if (!modern.isEmpty()) {
            sslSocket.setEnabledProtocols(modern.toArray(new String[0]));
        }
    }
}
