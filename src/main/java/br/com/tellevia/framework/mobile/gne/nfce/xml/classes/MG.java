package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado MG (URLS\MG). */
public class MG extends UrlsUF {

	public MG() {
		super("MG");
	}

	public String getProdMG() {
		return getProducao();
	}

	public String getHomoMG() {
		return getHomologacao();
	}
}
