package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado GO (URLS\GO). */
public class GO extends UrlsUF {

	public GO() {
		super("GO");
	}

	public String getProdGO() {
		return getProducao();
	}

	public String getHomoGO() {
		return getHomologacao();
	}
}
