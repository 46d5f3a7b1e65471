package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado RR (URLS\RR). */
public class RR extends UrlsUF {

	public RR() {
		super("RR");
	}

	public String getProdRR() {
		return getProducao();
	}

	public String getHomoRR() {
		return getHomologacao();
	}
}
