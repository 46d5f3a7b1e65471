/*
 * Holds the single cNatOp value of the ISSQN group, starting as an empty string, through a plain
 * getter and setter.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.sat.xmlConfiguracao.GrupoTags;

/** Grupo IMPOSTO\ISSQN do SAT_Framework.xml: natureza da operacao. */
public class ISSQN extends GrupoTags {

    private String cNatOp = "";

    public String getcNatOp() {
        return cNatOp;
    }

    public void setcNatOp(String cNatOp) {
        this.cNatOp = cNatOp;
    }
}
