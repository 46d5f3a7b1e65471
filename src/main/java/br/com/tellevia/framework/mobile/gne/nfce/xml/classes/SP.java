package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Enderecos de consulta da NFC-e do estado SP (URLS\SP). */
public class SP extends UrlsUF {

	public SP() {
		super("SP");
	}

	public String getProdSP() {
		return getProducao();
	}

	public String getHomoSP() {
		return getHomologacao();
	}
}
