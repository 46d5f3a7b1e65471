package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado RO (URLS\RO). */
public class RO extends UrlsUF {

	public RO() {
		super("RO");
	}

	public String getProdRO() {
		return getProducao();
	}

	public String getHomoRO() {
		return getHomologacao();
	}
}
