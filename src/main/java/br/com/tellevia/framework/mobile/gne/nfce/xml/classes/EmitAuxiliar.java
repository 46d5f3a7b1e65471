package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

/** Dados do emitente, grupo EMIT do arquivo FRAMEWORKGNE. */
public class EmitAuxiliar extends GrupoTags {

	public EmitAuxiliar() {
		super("EMIT");
	}

	public String getCNPJ() {
		return valor("CNPJ");
	}
}
