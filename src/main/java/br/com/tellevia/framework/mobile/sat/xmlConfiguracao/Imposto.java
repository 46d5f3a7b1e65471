/*
 * Groups the four tax objects ICMS, ISSQN, PIS and COFINS. The boolean constructor builds all four
 * and passes the autoPreenchimento flag to each one. The no-argument constructor leaves all four
 * null until a setter or completaXml fills them. Unlike the other groups here, it does not extend
 * GrupoTags.
 */
package br.com.tellevia.framework.mobile.sat.xmlConfiguracao;

import br.com.tellevia.framework.mobile.sat.impostos.Cofins;
import br.com.tellevia.framework.mobile.sat.impostos.Icms;
import br.com.tellevia.framework.mobile.sat.impostos.Issqn;
import br.com.tellevia.framework.mobile.sat.impostos.Pis;

import r1.b_2;
import r1.d_2;
import r1.m_2;

@b_2
@m_2(
        elements = {"ICMS", "ISSQN", "PIS", "COFINS"})
public class Imposto {

    @d_2
    private  Icms ICMS;

    @d_2
    private Issqn ISSQN;

    @d_2
    private Pis PIS;

    @d_2
    private Cofins COFINS;

    public Imposto(final boolean autoPreenchimento){
        ICMS    = new Icms(autoPreenchimento);
        ISSQN   = new Issqn(autoPreenchimento);
        PIS     = new Pis(autoPreenchimento);
        COFINS  = new Cofins(autoPreenchimento);
    }

    public Imposto(){
    }

    // A missing tax object is created with autoPreenchimento set to true. An existing one instead
    // fills its own gaps through its own completaXml, so values already set on it are not
    // discarded by replacing the object.
    public void completaXml(){
        if(ICMS == null){
            ICMS = new Icms(true);
        } else {
            ICMS.completaXml();
        }

        if(ISSQN == null) {
            ISSQN = new Issqn(true);
        } else {
            ISSQN.completaXml();
        }

        if(PIS == null) {
            PIS = new Pis(true);
        } else {
            PIS.completaXml();
        }

        if(COFINS == null) {
            COFINS = new Cofins(true);
        } else {
            COFINS.completaXml();
        }
    }

    public Icms getICMS(){
        return this.ICMS;
    }

    public Issqn getISSQN(){
        return this.ISSQN;
    }

    public Pis getPIS(){
        return this.PIS;
    }

    public Cofins getCOFINS(){
        return this.COFINS;
    }

    public void setICMS(Icms ICMS){
        this.ICMS = ICMS;
    }

    public void setISSQN(Issqn ISSQN){
        this.ISSQN = ISSQN;
    }

    public void setPIS(Pis PIS){
        this.PIS = PIS;
    }

    public void setCOFINS(Cofins COFINS){
        this.COFINS = COFINS;
    }
}
