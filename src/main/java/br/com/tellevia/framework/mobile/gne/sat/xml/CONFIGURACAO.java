package br.com.tellevia.framework.mobile.gne.sat.xml;

/** Grupo CONFIGURACAO do SAT_Framework.xml: o mesmo do SAT nativo. */
public class CONFIGURACAO extends br.com.tellevia.framework.mobile.sat.xmlConfiguracao.Configuracao {
}
