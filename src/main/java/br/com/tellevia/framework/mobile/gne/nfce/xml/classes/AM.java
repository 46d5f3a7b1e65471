package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado AM (URLS\AM). */
public class AM extends UrlsUF {

	public AM() {
		super("AM");
	}

	public String getProdAM() {
		return getProducao();
	}

	public String getHomoAM() {
		return getHomologacao();
	}
}
