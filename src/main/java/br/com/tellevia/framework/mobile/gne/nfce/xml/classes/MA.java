package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado MA (URLS\MA). */
public class MA extends UrlsUF {

	public MA() {
		super("MA");
	}

	public String getProdMA() {
		return getProducao();
	}

	public String getHomoMA() {
		return getHomologacao();
	}
}
