package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado CE (URLS\CE). */
public class CE extends UrlsUF {

	public CE() {
		super("CE");
	}

	public String getProdCE() {
		return getProducao();
	}

	public String getHomoCE() {
		return getHomologacao();
	}
}
