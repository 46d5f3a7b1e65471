package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado TO (URLS\TO). */
public class TO extends UrlsUF {

	public TO() {
		super("TO");
	}

	public String getProdTO() {
		return getProducao();
	}

	public String getHomoTO() {
		return getHomologacao();
	}
}
