package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado MS (URLS\MS). */
public class MS extends UrlsUF {

	public MS() {
		super("MS");
	}

	public String getProdMS() {
		return getProducao();
	}

	public String getHomoMS() {
		return getHomologacao();
	}
}
