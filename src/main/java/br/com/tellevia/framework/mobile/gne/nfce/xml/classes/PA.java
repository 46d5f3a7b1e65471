package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado PA (URLS\PA). */
public class PA extends UrlsUF {

	public PA() {
		super("PA");
	}

	public String getProdPA() {
		return getProducao();
	}

	public String getHomoPA() {
		return getHomologacao();
	}
}
