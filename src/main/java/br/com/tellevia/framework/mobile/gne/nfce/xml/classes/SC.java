package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado SC (URLS\SC). */
public class SC extends UrlsUF {

	public SC() {
		super("SC");
	}

	public String getProdSC() {
		return getProducao();
	}

	public String getHomoSC() {
		return getHomologacao();
	}
}
