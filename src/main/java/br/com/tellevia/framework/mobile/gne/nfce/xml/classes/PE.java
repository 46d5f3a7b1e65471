package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado PE (URLS\PE). */
public class PE extends UrlsUF {

	public PE() {
		super("PE");
	}

	public String getProdPE() {
		return getProducao();
	}

	public String getHomoPE() {
		return getHomologacao();
	}
}
