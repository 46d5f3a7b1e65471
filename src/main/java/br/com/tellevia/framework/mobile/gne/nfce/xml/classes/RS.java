package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado RS (URLS\RS). */
public class RS extends UrlsUF {

	public RS() {
		super("RS");
	}

	public String getProdRS() {
		return getProducao();
	}

	public String getHomoRS() {
		return getHomologacao();
	}
}
