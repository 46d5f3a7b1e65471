package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado MT (URLS\MT). */
public class MT extends UrlsUF {

	public MT() {
		super("MT");
	}

	public String getProdMT() {
		return getProducao();
	}

	public String getHomoMT() {
		return getHomologacao();
	}
}
