package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado PI (URLS\PI). */
public class PI extends UrlsUF {

	public PI() {
		super("PI");
	}

	public String getProdPI() {
		return getProducao();
	}

	public String getHomoPI() {
		return getHomologacao();
	}
}
