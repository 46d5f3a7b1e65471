package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado AC (URLS\AC). */
public class AC extends UrlsUF {

	public AC() {
		super("AC");
	}

	public String getProdAC() {
		return getProducao();
	}

	public String getHomoAC() {
		return getHomologacao();
	}
}
