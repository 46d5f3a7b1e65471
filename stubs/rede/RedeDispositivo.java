/*
 * Stand-in for the network as a device on the shop's network sees it (for tests, tries and the example; the
 * library never calls it). Installed once per JVM through URL.setURLStreamHandlerFactory, for https URLs only:
 * - the fiscal web service's host names go to the loopback replacement named by the system property
 *   "rede.servidorFiscal" (host:port);
 * - a loopback address (127.0.0.1, localhost) is served as plain HTTP on the same port;
 * - every other host fails as Android fails for an unknown host: UnknownHostException with the message
 *   'Unable to resolve host "<name>": No address associated with hostname'.
 * The connection is an HttpsURLConnection, so the code's casts hold; it hands the work to an HttpURLConnection.
 */
package rede;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;

public final class RedeDispositivo {

    public static final String PROPRIEDADE_SERVIDOR = "rede.servidorFiscal";

    /** Host names of the fiscal web service that the code names. */
    private static final List<String> HOSTS_FISCAIS = Arrays.asList(
            "app.invoicy.com.br", "homolog.invoicy.com.br", "simula.invoicy.com.br",
            "upload.invoicy.com.br", "uploadhml.invoicy.com.br");

    private static boolean instalada;

    private RedeDispositivo() {
    }

    /** Installs the stand-in (once per JVM) and points the fiscal hosts at host:port. */
    public static synchronized void instalar(String servidorFiscal) {
        System.setProperty(PROPRIEDADE_SERVIDOR, servidorFiscal);
        if (instalada || Boolean.getBoolean("rede.instalada")) {
            return;
        }
        URL.setURLStreamHandlerFactory(protocolo -> !"https".equals(protocolo) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return new Conexao(u);
            }
        });
        instalada = true;
        System.setProperty("rede.instalada", "true");
    }

    private static URL destino(URL u) throws IOException {
        String host = u.getHost();
        String alvo;
        if (HOSTS_FISCAIS.contains(host)) {
            alvo = System.getProperty(PROPRIEDADE_SERVIDOR);
        } else if (host.equals("127.0.0.1") || host.equals("localhost")) {
            alvo = host + ":" + u.getPort();
        } else {
            return null;
        }
        return new URL("http://" + alvo + u.getFile());
    }

    /** An https connection that hands its work to a plain HTTP connection, or fails as an unknown host. */
    private static final class Conexao extends HttpsURLConnection {
        private final URL destino;
        private HttpURLConnection http;

        Conexao(URL u) throws IOException {
            super(u);
            destino = destino(u);
        }

        private HttpURLConnection http() throws IOException {
            if (destino == null) {
                throw new UnknownHostException("Unable to resolve host \"" + url.getHost() + "\": No address associated with hostname");
            }
            if (http == null) {
                http = (HttpURLConnection) destino.openConnection();
                http.setRequestMethod(method);
                http.setDoOutput(doOutput);
                http.setDoInput(doInput);
                http.setUseCaches(false);
                http.setConnectTimeout(getConnectTimeout());
                http.setReadTimeout(getReadTimeout());
                for (Map.Entry<String, List<String>> p : getRequestProperties().entrySet()) {
                    for (String v : p.getValue()) {
                        http.addRequestProperty(p.getKey(), v);
                    }
                }
            }
            return http;
        }

        @Override public void setRequestMethod(String m) throws ProtocolException { method = m; }
        @Override public void connect() throws IOException { http().connect(); connected = true; }
        @Override public void disconnect() { if (http != null) http.disconnect(); }
        @Override public boolean usingProxy() { return false; }
        @Override public OutputStream getOutputStream() throws IOException { return http().getOutputStream(); }
        @Override public InputStream getInputStream() throws IOException { return http().getInputStream(); }
        @Override public InputStream getErrorStream() { return http == null ? null : http.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return http().getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return http().getResponseMessage(); }
        @Override public String getHeaderField(String n) { return http == null ? null : http.getHeaderField(n); }
        @Override public String getHeaderField(int n) { return http == null ? null : http.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return http == null ? null : http.getHeaderFieldKey(n); }
        @Override public Map<String, List<String>> getHeaderFields() { return http == null ? Map.of() : http.getHeaderFields(); }
        @Override public String getContentType() { return http == null ? null : http.getContentType(); }
        @Override public String getCipherSuite() { return "TLS_AES_128_GCM_SHA256"; }
        @Override public Certificate[] getLocalCertificates() { return null; }
        @Override public Certificate[] getServerCertificates() { return new Certificate[0]; }
    }
}
