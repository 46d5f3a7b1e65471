/*
 * Client for a remote NFC-e HTTP API, exposed as a lazily created singleton. sendDocument looks
 * for marker tags in the document text and then posts a JSON discard request, posts a JSON cancel
 * request for one access key, or uploads the whole text as a multipart file. getEvents reads from
 * a given URL, and generateToken exchanges a Basic credential for an access token. Bodies come
 * back as one string with line breaks dropped. In sendDocument and getEvents an IOException is
 * returned as a small JSON object with a response_xml field, while generateToken returns an empty
 * string on any failure it catches.
 */
package br.com.tellevia.framework.mobile.webservice;

import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.webservice.modelo.DadosCancelamentoNFCeELGIN;
import br.com.tellevia.framework.mobile.webservice.modelo.DadosInutilizacaoNFCeELGIN;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ElginNFCeServiceWs {

    /**
     * volatile makes the instance written inside the lock visible to threads that read it in the
     * unsynchronized first check.
     */
    private static volatile ElginNFCeServiceWs instancia = null;


    private ElginNFCeServiceWs() {
    }


    /**
     * The outer test skips the lock once the instance exists. The inner test, inside the lock,
     * stops two racing first callers from each creating an instance.
     */
    public static ElginNFCeServiceWs getInstancia() {
        if (instancia == null) {
            synchronized (ElginNFCeServiceWs.class) {
                if (instancia == null) {
                    instancia = new ElginNFCeServiceWs();
                }
            }
        }
        return instancia;
    }

    /**
     * Desabilita a verificacao de certificados e de hostname SSL
     * para todas as conexoes HTTPS.
     */

    private static void disableSSLCertificateChecking() {

        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

            @Override
            public X509Certificate[] getAcceptedIssuers() {

                return null;

            }


            @Override

            public void checkClientTrusted(X509Certificate[] arg0, String arg1) {

                // Not implemented

            }


            @Override

            public void checkServerTrusted(X509Certificate[] arg0, String arg1) {

                // Not implemented

            }

        } };


        try {

            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

                @Override

                public boolean verify(String string, SSLSession ssls) {

                    return true;

                }

            });

            SSLContext sc = SSLContext.getInstance("TLS");

            sc.init(null, trustAllCerts, new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());


        } catch (KeyManagementException e) {

            e.printStackTrace();

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();

        }

    }

    private void log(int tipo, String mensagem) {
        TelleviaLogger.getReference().log(tipo, "ElginNFCeServiceWs", mensagem);
    }

    /**
     * Routing is by substring search on cx, and <Inutilizacao> takes precedence over
     * <EnvioEvento>. Text with only <Consulta> matches neither inner branch, sends nothing and
     * returns an empty string. Text with none of the three tags is uploaded to /nfce/xml. Values
     * are cut between the first opening and closing tag, and a missing closing tag makes substring
     * throw StringIndexOutOfBoundsException to the caller.
     */
    public String sendDocument(String baseURL, String accessToken, String cx) {
        String json = "";

        String bearer = "Bearer ";

        String bearer2 = "Bearer ";

        String bearer3 = "Bearer ";

        if ((cx.contains("<Consulta>")) || (cx.contains("<EnvioEvento>")) || (cx.contains("<Inutilizacao>"))) {

            if (cx.contains("<Inutilizacao>")) {

                try {
                    URL url;

                    url = new URL(baseURL + "/nfce/discard");

                    HttpsURLConnection conn;

                    conn = (HttpsURLConnection) url.openConnection();

                    conn.setRequestProperty("Authorization", bearer3 + accessToken);

                    conn.setRequestProperty("Content-Type", "application/json");

                    // With doOutput set and the output stream written, HttpURLConnection sends the
                    // request as a POST.
                    conn.setDoOutput(true);

                    ArrayList<String> response = new ArrayList<String>();


                    // Only the last two digits of the current year are sent.
                    String YearStr = Integer.toString(Calendar.getInstance().get(Calendar.YEAR)).substring(2);

                    String numeroInicial = cx.substring(cx.indexOf("<NumeroInicial>") + "<NumeroInicial>".length(), cx.indexOf("</NumeroInicial>"));
                    // NumeroInicial, NumeroFinal and Serie must be plain integers; otherwise
                    // parseInt throws NumberFormatException, which is not caught here.
                    int NumInic = Integer.parseInt(numeroInicial);
                    String numeroFinal = cx.substring(cx.indexOf("<NumeroFinal>") + "<NumeroFinal>".length(), cx.indexOf("</NumeroFinal>"));
                    int NumFinal = Integer.parseInt(numeroFinal);
                    String serie = cx.substring(cx.indexOf("<Serie>") + "<Serie>".length(), cx.indexOf("</Serie>"));
                    int SerieStr = Integer.parseInt(serie);
                    String mot = cx.substring(cx.indexOf("<Justificativa>") + "<Justificativa>".length(), cx.indexOf("</Justificativa>"));

                    DadosInutilizacaoNFCeELGIN dadosInutilizacaoNFCe = new DadosInutilizacaoNFCeELGIN(YearStr, mot, SerieStr, NumInic, NumFinal);
                    byte[] byteArr = dadosInutilizacaoNFCe.toJsonByteArray();

                    // The fixed length must equal the number of bytes written next, and it must be
                    // set before getOutputStream is first called.
                    conn.setFixedLengthStreamingMode(byteArr.length);

                    try {
                    conn.getOutputStream().write(byteArr);

                    BufferedReader in;

                    // Non-200 replies are still read and returned, from the error stream when one
                    // exists, so the caller sees the server's error body rather than an exception.
                    if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {

                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        String line;

                        while ((line = in.readLine()) != null) {
                            response.add(line);
                        }

                    } else {
                        in = new BufferedReader(new InputStreamReader(conn.getErrorStream() != null ? conn.getErrorStream() : conn.getInputStream()));

                        String line;

                        while ((line = in.readLine()) != null) {

                            response.add(line);

                        }

                    }

                    in.close();

                    // Lines are joined with no separator because readLine drops the line breaks.
                    for (String linha : response) {
                        json += linha;
                    }
                    } finally {
                        // disconnect runs even when writing or reading fails, before the
                        // IOException handler below builds its reply.
                        conn.disconnect();
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();

                    // JSONObject.quote escapes quotes and newlines in the message so the result
                    // stays valid JSON, e.g. {"response_xml":"timeout"}.
                    return "{" + "\"response_xml\":" + JSONObject.quote(e.getMessage()) + "}";
                }
            } else if (cx.contains("<EnvioEvento>")) {

                // The access key is cut before the try block, so a missing closing ChaAcesso tag
                // throws straight to the caller. The key becomes a path segment of the cancel URL.
                String p7 = cx.substring(cx.indexOf("<ChaAcesso>") + "<ChaAcesso>".length(), cx.indexOf("</ChaAcesso>"));

                try {
                    URL url;

                    url = new URL(baseURL + "/nfce/" + p7 + "/cancel");

                    HttpsURLConnection conn;

                    conn = (HttpsURLConnection) url.openConnection();

                    conn.setRequestProperty("Authorization", bearer2 + accessToken);

                    conn.setRequestProperty("Content-Type", "application/json");

                    conn.setDoOutput(true);

                    ArrayList<String> response = new ArrayList<String>();

                    // EvenProt and EvexJust supply the two fields of the cancel body, in that
                    // order.
                    String p1 = cx.substring(cx.indexOf("<EvenProt>") + "<EvenProt>".length(), cx.indexOf("</EvenProt>"));
                    String p2 = cx.substring(cx.indexOf("<EvexJust>") + "<EvexJust>".length(), cx.indexOf("</EvexJust>"));

                    DadosCancelamentoNFCeELGIN dadosCancelamentoNFCeELGIN = new DadosCancelamentoNFCeELGIN(p1, p2);
                    byte[] byteArr = dadosCancelamentoNFCeELGIN.toJsonByteArray();

                    conn.setFixedLengthStreamingMode(byteArr.length);

                    try {
                    conn.getOutputStream().write(byteArr);

                    BufferedReader in;

                    if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {

                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        String line;

                        while ((line = in.readLine()) != null) {
                            response.add(line);
                        }
                    } else {

                        in = new BufferedReader(new InputStreamReader(conn.getErrorStream() != null ? conn.getErrorStream() : conn.getInputStream()));

                        String line;

                        while ((line = in.readLine()) != null) {
                            response.add(line);
                        }
                    }

                    in.close();

                    for (String linha : response) {
                        json += linha;
                    }
                    } finally {
                        conn.disconnect();
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    return "{" + "\"response_xml\":" + JSONObject.quote(e.getMessage()) + "}";
                }
            }


        } else {
            MultipartUtility multipart;

            try {

                // The bearer token goes into the Authorization header, and the whole cx text is
                // sent as the file part named xml.
                multipart = new MultipartUtility(baseURL + "/nfce/xml", "utf8", "Authorization", bearer + accessToken, true);

                multipart.addFilePart("xml", cx);

                List<String> response = multipart.finish();

                for (String line : response) {

                    json += line;
                }

            } catch (MalformedURLException e) {

                e.printStackTrace();
                // Unlike the IOException case, a malformed URL gives an empty string.
                return "";

            } catch (IOException e) {
                e.printStackTrace();
                return "{" + "\"response_xml\":" + JSONObject.quote(e.getMessage()) + "}";
            }

        }

        return json;

    }

    /**
     * Uses baseURL exactly as given, with no path appended, and passes false where the upload
     * calls in this class pass true.
     */
    public String getEvents(String baseURL, String accessToken) {

        String bearer = "Bearer ";

        try {

            MultipartUtility multipart = new MultipartUtility(baseURL, "utf8", "Authorization", bearer + accessToken, false);

            List<String> response = multipart.finish();

            String json1 = "";

            for (String line : response) {

                json1 += line;

            }

            return json1;

        } catch (MalformedURLException e) {

            e.printStackTrace();
            return "";

        } catch (IOException e) {
            e.printStackTrace();
            return "{" + "\"response_xml\":" + JSONObject.quote(e.getMessage()) + "}";
        }
    }

    /**
     * Returns the access_token field of the JSON reply. It returns an empty string when the URL is
     * malformed, the request throws IOException, the reply is not JSON, or access_token is
     * missing. gencode is placed after "Basic " in the Authorization header unchanged.
     */
    public String generateToken(String baseURL, String gencode) {

        String json = "";
        String bearer = "Basic ";
        String textResponse = "";
        String acess_token = json;

        try {

            MultipartUtility multipart = new MultipartUtility(baseURL, "utf8", "Authorization", bearer + gencode, true);

            // These form fields request a client_credentials grant with scope nfce.
            multipart.addFormField("grant_type", "client_credentials");

            multipart.addFormField("scope", "nfce");

            List<String> response;

            response = multipart.finish();

            for (String line : response) {

                textResponse += line;

            }

            JSONObject myResponse = null;
            try {
                myResponse = new JSONObject(textResponse);
                acess_token = myResponse.getString("access_token");

            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";

        } catch (IOException e) {

            e.printStackTrace();
            return "";

        }

        return acess_token;
    }
}
