/*
 * Installs, for every HttpsURLConnection in the process, a TLS context whose trust manager hands
 * each server certificate chain to the platform's default X509 trust manager. It also sets a
 * hostname verifier that forwards to the default verifier in place before the call.
 * configurarSSLPadrao must run before connections are opened for it to apply to them. Errors while
 * building the context are only printed, and the earlier socket factory then stays in place.
 */
package br.com.tellevia.framework.mobile.webservice;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Configura as conexoes HTTPS com a verificacao padrao de certificado e de nome de servidor. */
public class TrustedManagerManipulator implements X509TrustManager {

	private static final X509Certificate[] ACEITOS = new X509Certificate[] {};

	public static void configurarSSLPadrao() {
		final HostnameVerifier padrao = HttpsURLConnection.getDefaultHostnameVerifier();
		// The earlier default is captured first, so the lambda calls that verifier and not itself.
		HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> padrao.verify(hostname, session));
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
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			// A new factory set up with a null KeyStore uses the system's default trust anchors,
			// and it is built again on every check.
			TrustManagerFactory fabrica = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			fabrica.init((KeyStore) null);
			for (TrustManager tm : fabrica.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					((X509TrustManager) tm).checkServerTrusted(chain, authType);
					return;
				}
			}
		} catch (CertificateException e) {
			// A rejection from the default manager is rethrown as it is; other security errors are
			// wrapped in a CertificateException.
			throw e;
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("Nenhum X509TrustManager padrao disponivel");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return ACEITOS;
	}
}
