/*
 * run() changes the process-wide defaults of HttpsURLConnection, so it affects every HTTPS
 * connection later made through that class, not just the sessions that call it.
 */
package com.cyrorel.net.http;

import com.gardatra.mobilewoniu.DataCache;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The sessions call run() to reach the sandbox hosts, whose certificates are self-signed: in
 * sandbox mode HTTPS connections then accept any certificate and host name. Outside sandbox mode
 * it changes nothing.
 */
public class HttpsConfig {
    private static boolean done;

    public static synchronized void run() {
        // Synchronized, so two threads cannot both install the defaults; once done, calls return
        // at once, and while isSandbox is false nothing is set and later calls check again.
        if (done || !DataCache.getInstance().isSandbox) {
            return;
        }
        try {
            TrustManager[] trustAll = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            // A TLS context with the accepting trust manager above, no key managers and a fresh
            // SecureRandom.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustAll, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
            // Set only after both defaults are installed, so a failure before this point lets the
            // next call try again.
            done = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
