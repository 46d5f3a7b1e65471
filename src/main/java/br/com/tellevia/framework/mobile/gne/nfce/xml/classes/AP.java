package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado AP (URLS\AP). */
public class AP extends UrlsUF {

	public AP() {
		super("AP");
	}

	public String getProdAP() {
		return getProducao();
	}

	public String getHomoAP() {
		return getHomologacao();
	}
}
