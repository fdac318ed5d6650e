/*
 * Wraps a connection in TLS, sends a chosen domain as SNI, and then checks the certificate against
 * the requested host with the process default hostname verifier. HttpUtils.getSslSocketFactory
 * supplies the domain and the trust and key managers for HTTPS requests sent to an IP. The layered
 * createSocket(Socket, String, int, boolean) is where the TLS socket is built.
 */
package com.talvetra.momodns.utils;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TlsSniSocketFactory extends SSLSocketFactory{

    /**
     * The domain sent as SNI. When it is null, the first layered call fills it with that call's
     * host, and it is kept for later sockets from this factory.
     */
    private String peerHost;
    private TrustManager[] trustManager;
    private KeyManager[] mKeyManagers;

    public TlsSniSocketFactory(String peerHost, TrustManager[] trustManager,KeyManager[] mKeyManagers) {
        this.peerHost = peerHost;
        this.trustManager = trustManager;
        this.mKeyManagers = mKeyManagers;
    }

    @Override
    public Socket createSocket() {
        DnsLogger.i("xiaoming createSocket1");
        return null;
    }

    @Override
    public Socket createSocket(String host, int port) {
        DnsLogger.i("xiaoming createSocket2");
        return null;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
        DnsLogger.i("xiaoming createSocket3");
        return null;
    }

    @Override
    public Socket createSocket(InetAddress address, int port) {
        DnsLogger.i("xiaoming createSocket4");
        return null;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) {
        DnsLogger.i("xiaoming createSocket5");
        return null;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        DnsLogger.i("xiaoming getDefaultCipherSuites");
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        DnsLogger.i("xiaoming getSupportedCipherSuites");
        return new String[0];
    }

    /**
     * Opens a new TLS connection to the plain socket's remote address and the given port rather
     * than layering over its streams.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        DnsLogger.i("xiaoming createSocket6");

        if (peerHost == null) {
            peerHost = host;
        }

        InetAddress address = socket.getInetAddress();
        // With autoClose false, the caller's plain socket stays open next to the new connection.
        if (autoClose) {
            // we don't need the plainSocket
            socket.close();
        }

        // create and connect SSL socket, but don't do hostname/certificate verification yet
        SSLCertificateSocketFactory sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);

        // These trust and key managers decide certificate acceptance and the client identity
        // during the handshake.
        sslSocketFactory.setTrustManagers(trustManager);
        sslSocketFactory.setKeyManagers(mKeyManagers);

        SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(address, port);

        // enable TLSv1.1/1.2 if available
        ssl.setEnabledProtocols(ssl.getSupportedProtocols());

        // set up SNI before the handshake
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DnsLogger.i("xiaoming Setting SNI hostname " +peerHost );
            // Must run before getSession starts the handshake, or the hello message carries no
            // server name.
            sslSocketFactory.setHostname(ssl, peerHost);
        } else {
            DnsLogger.i(" xiaoming No documented SNI support on Android <4.2, trying with reflection");
            try {
                java.lang.reflect.Method setHostnameMethod = ssl.getClass().getMethod("setHostname", String.class);
                // A reflection failure is only logged, and the handshake then proceeds without
                // SNI.
                setHostnameMethod.invoke(ssl, peerHost);
            } catch (Exception e) {
                DnsLogger.e("xiaoming SNI not useable", e);
            }
        }

        // verify hostname and certificate
        SSLSession session = ssl.getSession();

        // 依据ip的真实域名验证
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)) {
            // getSession above performs the handshake. The verifier is the one HttpUtils installs
            // when it loads, which happens before this factory is built; it accepts an IP host
            // when a domain mapped to it matches the certificate. On a mismatch, the TLS socket is
            // closed before throwing.
            ssl.close();
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
        }

        return ssl;
    }

}
