package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado SE (URLS\SE). */
public class SE extends UrlsUF {

	public SE() {
		super("SE");
	}

	public String getProdSE() {
		return getProducao();
	}

	public String getHomoSE() {
		return getHomologacao();
	}
}
