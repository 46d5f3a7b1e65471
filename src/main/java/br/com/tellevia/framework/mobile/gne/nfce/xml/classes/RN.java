package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado RN (URLS\RN). */
public class RN extends UrlsUF {

	public RN() {
		super("RN");
	}

	public String getProdRN() {
		return getProducao();
	}

	public String getHomoRN() {
		return getHomologacao();
	}
}
