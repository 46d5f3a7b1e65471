package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado ES (URLS\ES). */
public class ES extends UrlsUF {

	public ES() {
		super("ES");
	}

	public String getProdES() {
		return getProducao();
	}

	public String getHomoES() {
		return getHomologacao();
	}
}
