package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado PB (URLS\PB). */
public class PB extends UrlsUF {

	public PB() {
		super("PB");
	}

	public String getProdPB() {
		return getProducao();
	}

	public String getHomoPB() {
		return getHomologacao();
	}
}
