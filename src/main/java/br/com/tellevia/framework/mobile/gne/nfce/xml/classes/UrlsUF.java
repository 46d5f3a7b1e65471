package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/**
 * Enderecos de consulta de um estado, grupo URLS\&lt;UF&gt; do arquivo FRAMEWORKGNE: Producao e
 * Homologacao (base do QR Code), ChaveConsultaProducao e ChaveConsultaHomologacao.
 */
public abstract class UrlsUF extends GrupoTags {

	protected UrlsUF(String uf) {
		super(uf);
	}

	protected String getProducao() {
		return valor("Producao");
	}

	protected String getHomologacao() {
		return valor("Homologacao");
	}
}
