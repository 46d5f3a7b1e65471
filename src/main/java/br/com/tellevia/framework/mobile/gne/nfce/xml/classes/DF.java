package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado DF (URLS\DF). */
public class DF extends UrlsUF {

	public DF() {
		super("DF");
	}

	public String getProdDF() {
		return getProducao();
	}

	public String getHomoDF() {
		return getHomologacao();
	}
}
