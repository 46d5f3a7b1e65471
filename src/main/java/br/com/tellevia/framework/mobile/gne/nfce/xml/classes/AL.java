package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado AL (URLS\AL). */
public class AL extends UrlsUF {

	public AL() {
		super("AL");
	}

	public String getProdAL() {
		return getProducao();
	}

	public String getHomoAL() {
		return getHomologacao();
	}
}
