/*
 * Builds an HTTP request whose multipart/form-data body is put together in memory as text and sent
 * only when finish is called. The constructor opens the connection and fixes the method and
 * headers. addFormField and addFilePart append parts to the shared StringBuilder. finish adds the
 * closing boundary, writes the body once, reads the reply line by line and disconnects. For a GET
 * the appended parts are built but never sent.
 */
package br.com.tellevia.framework.mobile.webservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Requisicao HTTP com corpo multipart/form-data: campos de formulario e partes de arquivo (o
 * conteudo e passado como texto). Com post falso a requisicao e um GET sem corpo.
 */
public class MultipartUtility {

	private static final String LINHA = "\r\n";

	/**
	 * The boundary is fixed for each instance and must not occur inside any field or file content,
	 * or the receiver will split the body at that point.
	 */
	private final String boundary = "===" + System.currentTimeMillis() + "===";
	private final String charset;
	private final HttpURLConnection conexao;
	private final boolean post;
	private final StringBuilder corpo = new StringBuilder();

	public MultipartUtility(String requestURL, String charset, String headerName, String headerValue, boolean post)
			throws IOException {
		this.charset = charset;
		this.post = post;
		conexao = (HttpURLConnection) new URL(requestURL).openConnection();
		conexao.setUseCaches(false);
		conexao.setRequestProperty(headerName, headerValue);
		if (post) {
			conexao.setRequestMethod("POST");
			conexao.setDoOutput(true);
			conexao.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		} else {
			conexao.setRequestMethod("GET");
		}
	}

	public void addFormField(String name, String value) {
		corpo.append("--").append(boundary).append(LINHA)
				.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINHA)
				.append("Content-Type: text/plain; charset=").append(charset).append(LINHA).append(LINHA)
				.append(value).append(LINHA);
	}

	public void addFilePart(String fieldName, String conteudo) {
		// The file name is the field name plus ".xml", so a field "cfe" goes out as cfe.xml with
		// type application/xml.
		corpo.append("--").append(boundary).append(LINHA)
				.append("Content-Disposition: form-data; name=\"").append(fieldName)
				.append("\"; filename=\"").append(fieldName).append(".xml\"").append(LINHA)
				.append("Content-Type: application/xml").append(LINHA).append(LINHA)
				.append(conteudo).append(LINHA);
	}

	/** Envia a requisicao e devolve as linhas da resposta (do corpo de erro quando nao e 200). */
	public List<String> finish() throws IOException {
		if (post) {
			corpo.append("--").append(boundary).append("--").append(LINHA);
			try (OutputStream saida = conexao.getOutputStream()) {
				// A charset of "utf8", in any case, is mapped to "UTF-8" for getBytes; other names
				// pass as given, and an unknown one throws UnsupportedEncodingException.
				saida.write(corpo.toString().getBytes(charset.equalsIgnoreCase("utf8") ? "UTF-8" : charset));
			}
		}
		List<String> resposta = new ArrayList<>();
		// Any status other than 200, even another 2xx code, is read from the error stream, which
		// can be null, in which case the list stays empty.
		InputStream entrada = conexao.getResponseCode() == HttpURLConnection.HTTP_OK ? conexao.getInputStream()
				: conexao.getErrorStream();
		if (entrada != null) {
			// The reply is always decoded as UTF-8, whatever charset was given for the request.
			try (BufferedReader leitor = new BufferedReader(new InputStreamReader(entrada, "UTF-8"))) {
				String linha;
				while ((linha = leitor.readLine()) != null) {
					resposta.add(linha);
				}
			}
		}
		conexao.disconnect();
		return resposta;
	}
}
