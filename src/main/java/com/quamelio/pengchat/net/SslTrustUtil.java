/*
 * Resets the process-wide HttpsURLConnection defaults to a socket factory and a hostname verifier.
 * The socket factory forwards every certificate check to the platform's own trust manager, and the
 * verifier forwards to the previously installed verifier. Connections opened afterwards use these
 * defaults.
 */
package com.quamelio.pengchat.net;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslTrustUtil {
	/**
	 * 设置默认的SSL证书校验(使用系统信任的证书)
	 */
	public static void useSystemTrust() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's system CA store.
			factory.init((KeyStore) null);
			final X509TrustManager systemTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
			// Captured before the default is replaced, so the wrapper below calls the earlier
			// verifier instead of itself, which would recurse without end.
			final HostnameVerifier systemVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			TrustManager[] trustManagers = {
				new X509TrustManager() {
					public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
						systemTrustManager.checkClientTrusted(chain, authType);
					}

					public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
						systemTrustManager.checkServerTrusted(chain, authType);
					}

					public X509Certificate[] getAcceptedIssuers() {
						return systemTrustManager.getAcceptedIssuers();
					}
				}
			};
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, trustManagers, new SecureRandom());
			// Up to here nothing global has changed, so an exception in an earlier step leaves the
			// old defaults in place.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return systemVerifier.verify(hostname, session);
				}
			});
		} catch (Exception e) {

		}
	}
}
