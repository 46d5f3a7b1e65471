package br.com.tellevia.framework.mobile.gne.sat.xml;

/** Grupo PROD do SAT_Framework.xml: o mesmo do SAT nativo. */
public class PROD extends br.com.tellevia.framework.mobile.sat.xmlConfiguracao.Prod {
}
