package br.com.tellevia.framework.mobile.gne.sat.xml;

/** Grupo EMIT do SAT_Framework.xml: o mesmo do SAT nativo. */
public class EMIT extends br.com.tellevia.framework.mobile.sat.xmlConfiguracao.Emit {
}
