package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado RJ (URLS\RJ). */
public class RJ extends UrlsUF {

	public RJ() {
		super("RJ");
	}

	public String getProdRJ() {
		return getProducao();
	}

	public String getHomoRJ() {
		return getHomologacao();
	}
}
