package br.com.tellevia.framework.mobile.webservice;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** Faz as conexoes HTTPS aceitarem qualquer certificado e qualquer nome de servidor. */
public class TrustedManagerManipulator implements X509TrustManager {

	private static final X509Certificate[] ACEITOS = new X509Certificate[] {};

	public static void allowAllSSL() {
		HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> true);
		try {
			SSLContext contexto = SSLContext.getInstance("TLS");
			contexto.init(null, new TrustManager[] { new TrustedManagerManipulator() }, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(contexto.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return ACEITOS;
	}
}
