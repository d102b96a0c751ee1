/*
 * Static HTTPS helpers built on the platform's defaults. There is a trust manager that passes
 * every certificate check on to the default X509ExtendedTrustManager, and an SSLSocketFactory
 * built from an SSLContext wired to that trust manager. A third helper returns
 * HttpsURLConnection's default hostname verifier. createSocketFactory makes a new context and
 * SecureRandom on every call.
 */
package com.star.sdk.data;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * https证书信任
 */
public abstract class SslUtil {

    /**
     * 交由系统默认的TrustManager校验证书
     */
    public static X509ExtendedTrustManager trustManager = new X509ExtendedTrustManager() {
        // Each check builds a fresh platform trust manager. The Socket and SSLEngine overloads
        // hand that argument on, so the platform's endpoint and algorithm checks run too.
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            platformTrustManager().checkClientTrusted(chain, authType, socket);
        }
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType, socket);
        }
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            platformTrustManager().checkClientTrusted(chain, authType, engine);
        }
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType, engine);
        }
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            platformTrustManager().checkClientTrusted(x509Certificates, s);
        }
        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            platformTrustManager().checkServerTrusted(x509Certificates, s);
        }
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Reports the issuers accepted by the default trust store, read from a newly built
            // platform manager.
            return platformTrustManager().getAcceptedIssuers();
        }
    };

    /**
     * A null KeyStore makes the factory load the system default trust store. The first
     * X509ExtendedTrustManager it yields is used.
     */
    private static X509ExtendedTrustManager platformTrustManager() {
        // Errors from getInstance or init are rethrown unchecked, so the check methods surface
        // them as IllegalStateException rather than CertificateException.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Managers of other types are skipped, and the first X509ExtendedTrustManager found is
            // returned.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509ExtendedTrustManager) {
                    return (X509ExtendedTrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // Reached only when the factory returns no X509ExtendedTrustManager at all.
        throw new IllegalStateException("No X509ExtendedTrustManager available");
    }

    public static HostnameVerifier createHostnameVerifier() {
        // Returns whatever default HttpsURLConnection holds at call time; a later change of that
        // default does not alter a verifier already returned.
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * 通过SSL上下文创建SSLSocketFactory
     */
    public static SSLSocketFactory createSocketFactory() {
        try {
            // Null key managers leave the key material to the installed providers; peer
            // certificates are judged only through trustManager.
            SSLContext tlsContext = SSLContext.getInstance("SSL");
            tlsContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            return tlsContext.getSocketFactory();
        } catch (Exception e) {
            // Any failure, including a failed algorithm lookup or context init, is wrapped in an
            // unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

}
