package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado BA (URLS\BA). */
public class BA extends UrlsUF {

	public BA() {
		super("BA");
	}

	public String getProdBA() {
		return getProducao();
	}

	public String getHomoBA() {
		return getHomologacao();
	}
}
