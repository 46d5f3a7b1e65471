package br.com.tellevia.framework.mobile.gne.sat.xml;

/** Grupo IDENTIFICACAO_CFE do SAT_Framework.xml: o mesmo do SAT nativo. */
public class IDENTIFICACAO_CFE extends br.com.tellevia.framework.mobile.sat.xmlConfiguracao.IdentificacaoCFe {
}
