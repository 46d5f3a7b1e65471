package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado PR (URLS\PR). */
public class PR extends UrlsUF {

	public PR() {
		super("PR");
	}

	public String getProdPR() {
		return getProducao();
	}

	public String getHomoPR() {
		return getHomologacao();
	}
}
