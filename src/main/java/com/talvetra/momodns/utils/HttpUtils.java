/*
 * Performs GET requests for the DNS layer, including requests sent straight to an IP address in
 * place of a domain. When the URL host is an IP, the request carries the original domain in the
 * Host header. For HTTPS to an IP, it builds a socket factory that trusts the system store plus a
 * bundled root certificate and sends the domain as SNI. The hostname verifier installed when the
 * class loads lets a certificate pass for an IP host if it matches any domain the DNS manager maps
 * to that IP. The helpers that load certificates and client keys log their failures and return
 * null.
 */
package com.talvetra.momodns.utils;

import android.text.TextUtils;

import com.talvetra.mmutil.NetUtils;
import com.talvetra.momodns.datalayer.HostDataManager;
import com.talvetra.momodns.search.DNSManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.AbstractVerifier;

/**
 * Loading this class replaces the process-wide default hostname verifier for every
 * HttpsURLConnection, not only for requests made here. TlsSniSocketFactory also calls that default
 * verifier after its handshake.
 */
public class HttpUtils {

    static {
        //setting default hostnameverifier use android
        javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(new HttpsVerifier());
    }

    /**
     * Matches certificate names against domains rather than a bare IP. AbstractVerifier's
     * four-argument verify, with strict set to true, does the actual name matching and throws
     * SSLException on a mismatch.
     */
    static class HttpsVerifier extends AbstractVerifier {

        private HttpsVerifier() {
        }

        @Override
        public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
            // Looked up before the IP test, so it also runs for domain hosts. A null set means the
            // DNS manager knows no domain for this address.
            Set<String> hosts = DNSManager.getInstance().findHostByIp(host);
            // Domain hosts, and IPs with no known mapping, are checked directly against the
            // certificate.
            if (!NetUtils.isIPHost(host) || hosts == null) {
                verify(host, cns, subjectAlts, true);
            } else {
                // accept if any domain mapped to this ip matches the certificate
                boolean match = false;
                // The first mapped domain that verifies wins, and each mismatch is swallowed so
                // the next domain is tried. Example: the IP maps to {a.com, b.com} and the
                // certificate covers b.com; a.com throws, b.com passes, and match becomes true.
                for (String modifyHost : hosts) {
                    try {
                        verify(modifyHost, cns, subjectAlts, true);
                        match = true;
                        break;
                    } catch (SSLException e) {
                    }

                }
                // When no mapped domain matched, the IP itself is verified, so the SSLException
                // that escapes names the real host.
                if (!match) {
                    verify(host, cns, subjectAlts, true);
                }
            }
        }
    }

    /**
     * Checks server chains against the system trust store first. It consults the supplied local
     * trust manager only when the system rejects the chain. An exception from the local manager
     * propagates and fails the handshake.
     */
    static class MyTrustManager implements X509TrustManager {
        private X509TrustManager defaultTrustManager;
        private X509TrustManager localTrustManager;


        /**
         * Initialising the factory with a null KeyStore loads the platform's default CA set, and
         * the first X509TrustManager from it becomes the primary checker.
         */
        public MyTrustManager(X509TrustManager localTrustManager) throws KeyStoreException, NoSuchAlgorithmException {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            defaultTrustManager = chooseTrustManager(trustManagerFactory.getTrustManagers());
            this.localTrustManager = localTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                defaultTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException ce) {
                localTrustManager.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[]{};
        }
    }

    /**
     * Returns the response body as UTF-8 text. oriHost is the domain that an IP in urlstr stands
     * for, and it may be empty when the URL already names a domain. A listed host, a status
     * outside 200..299 or an I/O error is thrown to the caller.
     */
    public static String execute(String oriHost, String urlstr, Map<String, String> params) throws Exception {

        if (params != null) {
            StringBuilder paramsStr = new StringBuilder(urlstr);
            Set<String> keys = params.keySet();
            paramsStr.append("?");
            for (String key : keys) {
                paramsStr.append(key).append("=").append(params.get(key)).append("&");
            }
            String tmp = paramsStr.toString();
            tmp = tmp.substring(0, tmp.length() - 1);
            urlstr = tmp;

        }
        DnsLogger.i("DnsHttpUtils execute url:" + urlstr + " params: " + params + " oriHost:" + oriHost);

        URL url = new URL(urlstr);
        String host = url.getHost();

        // Checked before any connection is opened, so a listed host causes no network traffic.
        if (DNSManager.bandedIps.contains(host)) {
            //如果ip被洗，那么拒绝请求
            throw new Exception("IP is banded by DQ System");
        }

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(8 * 1000);
        conn.setConnectTimeout(8 * 1000);
        conn.setRequestMethod("GET");
        //设置header的host
        if (NetUtils.isIPHost(host) && !HostDataManager.isLocalIp(host) && !TextUtils.isEmpty(oriHost)) {
            // The Host header carries the domain so a server hosting several sites can route the
            // request. Local-network IPs, and requests with no oriHost, keep the IP as Host.
            conn.setRequestProperty("Host", oriHost);
        }

        // Only HTTPS to an IP gets a custom socket factory. HTTPS to a domain uses the default
        // factory together with the global verifier installed above.
        if (urlstr.startsWith("https://")) {
            if (NetUtils.isIPHost(host)) {
                //https://ip/xxx的形式，需要特殊处理
                BufferedInputStream in = new BufferedInputStream(Utils.getContext().getAssets().open("MomoRootCA.der"));
                // The bundled root certificate is the only extra trusted certificate, and
                // prepareTrustManager closes its stream once it is parsed. No key store is passed,
                // so no client certificate is presented.
                SSLSocketFactory sslSocketFactory = getSslSocketFactory(null, null, host, oriHost, in);
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
            }
        }

        InputStream is = null;
        try {
            // getResponseCode opens the connection and, for HTTPS, runs the handshake, so
            // connection and certificate errors surface here.
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new Exception("HttpSpeedChecker request failed:response code:" + code);
            }
            is = new BufferedInputStream(conn.getInputStream());
            // Reads in 2 KB chunks until end of stream, so the whole body is held in memory before
            // decoding.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            // The stream is closed here and again in finally; a second close of a
            // BufferedInputStream has no effect.
            is.close();
            byte[] data = outStream.toByteArray();
            return new String(data, "utf-8");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    DnsLogger.e(e);
                }
            }
            // Runs on success and on failure, so the connection is always released.
            conn.disconnect();
        }
    }


    /**
     * Takes an optional client BKS key store and zero or more trusted certificate streams. With
     * certificates, trust goes through MyTrustManager; with none, or if they fail to load, only
     * the system store is used. For a non-local IP host it returns a TlsSniSocketFactory that
     * sends oriHost as SNI, and otherwise a plain TLS context factory. Algorithm and key store
     * errors become AssertionError.
     */
    public static SSLSocketFactory getSslSocketFactory(InputStream bksFile, String password, String host, String oriHost, InputStream... certificates) {
        DnsLogger.i("xiaoming getSslSocketFactory " + host + " - " + oriHost + " - ");
        try {

            KeyManager[] keyManagers = prepareKeyManager(bksFile, password);
            TrustManager[] trustManagers = prepareTrustManager(certificates);
            TrustManager trustManager;
            if (trustManagers != null) {
                trustManager = new MyTrustManager(chooseTrustManager(trustManagers));
            } else {
                // fall back to the system trust store
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                trustManager = chooseTrustManager(trustManagerFactory.getTrustManagers());
            }

            //https://ip/xxx  &&  非内网ip
            if (NetUtils.isIPHost(host) && !HostDataManager.isLocalIp(host)) {
                // oriHost lets the server pick and present the certificate for the domain. If
                // oriHost is null, the factory uses the host it is given at connect time.
                TlsSniSocketFactory tlsSniSocketFactory = new TlsSniSocketFactory(oriHost,new TrustManager[]{trustManager},keyManagers);
                return tlsSniSocketFactory;
            }

            // Used for domain hosts and local-network IPs, where the connection's own host name is
            // enough for SNI and verification.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }


    /**
     * Loads each stream as an X.509 certificate into an empty in-memory key store and returns
     * trust managers backed only by those certificates. Returns null for no streams or on any
     * failure, and the caller then falls back to the system store.
     */
    private static TrustManager[] prepareTrustManager(InputStream... certificates) {
        if (certificates == null || certificates.length <= 0) return null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initialises an empty store; setCertificateEntry fails on a store that was
            // never loaded.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                // Aliases "0", "1", ... only need to be distinct within this store.
                keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(certificate));
                if (certificate != null) {
                    try {
                        certificate.close();
                    } catch (IOException e) {
                        DnsLogger.e(e);
                    }
                }
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            return trustManagerFactory.getTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            DnsLogger.e(e);
        } catch (CertificateException e) {
            DnsLogger.e(e);
        } catch (KeyStoreException e) {
            DnsLogger.e(e);
        } catch (Exception e) {
            DnsLogger.e(e);
        }

        return null;
    }

    /**
     * Builds client-certificate key managers from a BKS key store, using one password both for the
     * store and for its keys. Returns null if either argument is null or loading fails.
     */
    private static KeyManager[] prepareKeyManager(InputStream bksFile, String password) {
        if (bksFile == null || password == null) return null;
        try {
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            clientKeyStore.load(bksFile, password.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(clientKeyStore, password.toCharArray());
            return keyManagerFactory.getKeyManagers();
        } catch (KeyStoreException e) {
            DnsLogger.e(e);
        } catch (NoSuchAlgorithmException e) {
            DnsLogger.e(e);
        } catch (UnrecoverableKeyException e) {
            DnsLogger.e(e);
        } catch (CertificateException e) {
            DnsLogger.e(e);
        } catch (IOException e) {
            DnsLogger.e(e);
        } catch (Exception e) {
            DnsLogger.e(e);
        }
        return null;
    }


    /**
     * Returns the first X509TrustManager in the array, or null when there is none. The array
     * itself must not be null.
     */
    private static X509TrustManager chooseTrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

}
