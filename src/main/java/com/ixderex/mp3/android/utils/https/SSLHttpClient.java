/*
 * An HttpClient 4 client whose https connections are opened in two steps: a plain TCP socket is
 * connected with the timeouts from the request params, then wrapped in a TLS socket from the
 * platform's default factory, with host-name checking turned on and the handshake run at once.
 * createClientConnectionManager, which DefaultHttpClient calls when it first needs a manager, ties
 * the "https" scheme to this factory and "http" to plain sockets.
 */
package com.ixderex.mp3.android.utils.https;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpInetSocketAddress;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * An http and https client. Server certificates are checked against the platform's trusted
 * certificates, host names included. The https sockets come from the platform's default
 * SSLSocketFactory, not from org.apache.http.conn.ssl, whose older copy in the platform lacks the
 * interfaces this client version calls.
 */
public class SSLHttpClient extends DefaultHttpClient {

    /**
     * The constructor is private, so clients come only from getInstance.
     */
    private SSLHttpClient(HttpParams params) {
        super(params);
    }

    /**
     * A new client on each call: a reply that the caller leaves unread never blocks the next
     * request.
     */
    public static SSLHttpClient getInstance() {
        // The params start out empty, so neither timeout is set, and both read as 0 in
        // connectSocket unless a caller sets them.
        return new SSLHttpClient(new BasicHttpParams());
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        final SchemeRegistry registry = new SchemeRegistry();
        // 80 and 443 are the default ports, used when a URL names no port.
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", 443, new TrustedSocketFactory()));
        // BasicClientConnectionManager keeps a single connection, so one client runs one request
        // at a time.
        return new BasicClientConnectionManager(registry);
    }

    private static class TrustedSocketFactory implements SchemeLayeredSocketFactory {

        @Override
        public Socket createSocket(HttpParams params) {
            // This is an unconnected plain socket; TLS is added in connectSocket once the TCP
            // connection is up.
            return new Socket();
        }

        @Override
        public Socket connectSocket(Socket sock, InetSocketAddress remoteAddress, InetSocketAddress localAddress,
                HttpParams params) throws IOException {
            // sock may be null when the manager did not create one beforehand.
            final Socket socket = sock != null ? sock : new Socket();
            if (localAddress != null) {
                socket.bind(localAddress);
            }
            // A timeout of 0 means waiting with no limit, both for the connect here and for reads
            // under SoTimeout.
            socket.connect(remoteAddress, HttpConnectionParams.getConnectionTimeout(params));
            socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
            // the host name of the request, not one looked up from the address
            final String host = remoteAddress instanceof HttpInetSocketAddress
                    ? ((HttpInetSocketAddress) remoteAddress).getHttpHost().getHostName()
                    : remoteAddress.getHostString();
            // The socket is handed over already connected, so createLayeredSocket only adds TLS on
            // top of it.
            return createLayeredSocket(socket, host, remoteAddress.getPort(), params);
        }

        @Override
        public boolean isSecure(Socket sock) {
            // Every socket this factory returns is TLS, so it answers true without looking at
            // sock.
            return true;
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params)
                throws IOException {
            // autoClose is true, so closing the TLS socket also closes the TCP socket under it.
            // target is the name the certificate is checked against.
            final SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            final SSLParameters sslParameters = sslSocket.getSSLParameters();
            // With "HTTPS", the handshake checks the server certificate's names against target, so
            // a certificate that is valid for another host makes the connection fail with an
            // exception.
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(sslParameters);
            // Running the handshake now makes a certificate or host-name failure surface as an
            // IOException from the connect, rather than at the first read or write.
            sslSocket.startHandshake();
            return sslSocket;
        }
    }
}
