/*
 * Holds the six COFINS tax groups of an item, each optional, and lists them for XML output in the
 * order given by ElementOrder. Callers can set one group through a single-argument constructor or
 * setter, or build all six at once with the boolean constructor. completaXml then makes every
 * group non-null. It creates the missing ones and has the present ones fill their own blank
 * fields. completaDadosImposto passes the calculation-base values to just one group, chosen by a
 * fixed priority.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xml.LogMessageBuilder;
import xml.ErrorMessageBuilder;
import xml.ElementOrder;

@LogMessageBuilder
@ElementOrder(elements = {
    "COFINSALIQ",
    "COFINSQTDE",
    "COFINSNT",
    "COFINSSN",
    "COFINSOUTR",
    "COFINSST"
})
public class Cofins {

    /** Atributos **/
    @ErrorMessageBuilder
    private Cofinsaliq COFINSALIQ;
    @ErrorMessageBuilder
    private Cofinsqtde COFINSQTDE;
    @ErrorMessageBuilder
    private Cofinsnt COFINSNT;
    @ErrorMessageBuilder
    private Cofinssn COFINSSN;
    @ErrorMessageBuilder
    private Cofinsoutr COFINSOUTR;
    @ErrorMessageBuilder
    private Cofinsst COFINSST;


    /** Construtores **/
    /** Cria todos os grupos com valores padrão para completar o XML **/
    public Cofins(boolean xmlTeste) {
        // All six groups are built here, so a later completaXml only delegates to each group and
        // creates none.
        this.COFINSALIQ = new Cofinsaliq(xmlTeste);
        this.COFINSQTDE = new Cofinsqtde(xmlTeste);
        this.COFINSNT = new Cofinsnt(xmlTeste);
        this.COFINSSN = new Cofinssn(xmlTeste);
        this.COFINSOUTR = new Cofinsoutr(xmlTeste);
        this.COFINSST = new Cofinsst(xmlTeste);
    }

    // Leaves every group null until a setter or completaXml fills them.
    public Cofins() {
    }

    public Cofins(Cofinsaliq cofinsaliq) {
        this.COFINSALIQ = cofinsaliq;
    }

    public Cofins(Cofinsqtde cofinsqtde) {
        this.COFINSQTDE = cofinsqtde;
    }

    public Cofins(Cofinsnt cofinsnt) {
        this.COFINSNT = cofinsnt;
    }

    public Cofins(Cofinssn cofinssn) {
        this.COFINSSN = cofinssn;
    }

    public Cofins(Cofinsoutr cofinsoutr) {
        this.COFINSOUTR = cofinsoutr;
    }

    public Cofins(Cofinsst cofinsst) {
        this.COFINSST = cofinsst;
    }

    /**
     * Cria as instâncias com valores padrão caso sejam nulas; caso contrário, completa os campos nulos de cada grupo.
     */
    public void completaXml() {
        // After this chain every field is non-null. A missing group is built with true, while a
        // present one only has its own null fields filled, so values a caller already set are
        // kept.
        if (COFINSALIQ == null) {
            COFINSALIQ = new Cofinsaliq(true);
        } else {
            COFINSALIQ.completaXml();
        }
        if (COFINSQTDE == null) {
            COFINSQTDE = new Cofinsqtde(true);
        } else {
            COFINSQTDE.completaXml();
        }
        if (COFINSNT == null) {
            COFINSNT = new Cofinsnt(true);
        } else {
            COFINSNT.completaXml();
        }
        if (COFINSSN == null) {
            COFINSSN = new Cofinssn(true);
        } else {
            COFINSSN.completaXml();
        }
        if (COFINSOUTR == null) {
            COFINSOUTR = new Cofinsoutr(true);
        } else {
            COFINSOUTR.completaXml();
        }
        if (COFINSST == null) {
            COFINSST = new Cofinsst(true);
        } else {
            COFINSST.completaXml();
        }
    }

    /** Completa os dados de base de cálculo no primeiro grupo presente (ALIQ, QTDE, OUTR ou ST).
     */
    public void completaDadosImposto(String qBCProd, String vlrBC) {
        // Only the first non-null group in the order ALIQ, QTDE, OUTR, ST receives data, so with
        // ALIQ and OUTR both set, OUTR's qBCProd and vBC stay untouched. ALIQ takes only vlrBC and
        // QTDE only qBCProd. NT and SN are never checked, and nothing happens if none of the four
        // is set. Because completaXml creates ALIQ when it is missing, calling completaXml first
        // sends the data to ALIQ every time.
        if (COFINSALIQ != null) {
            COFINSALIQ.completaDadosImposto(vlrBC);
        } else if (COFINSQTDE != null) {
            COFINSQTDE.completaDadosImposto(qBCProd);
        } else if (COFINSOUTR != null) {
            COFINSOUTR.completaDadosImposto(qBCProd, vlrBC);
        } else if (COFINSST != null) {
            COFINSST.completaDadosImposto(qBCProd, vlrBC);
        }
    }


    /** GETS e SETS **/

    public Cofinsaliq getCOFINSALIQ() {
        return COFINSALIQ;
    }

    public Cofinsqtde getCOFINSQTDE() {
        return COFINSQTDE;
    }

    public Cofinsnt getCOFINSNT() {
        return COFINSNT;
    }

    public Cofinssn getCOFINSSN() {
        return COFINSSN;
    }

    public Cofinsoutr getCOFINSOUTR() {
        return COFINSOUTR;
    }

    public Cofinsst getCOFINSST() {
        return COFINSST;
    }

    public void setCOFINSALIQ(Cofinsaliq cofinsaliq) {
        this.COFINSALIQ = cofinsaliq;
    }

    public void setCOFINSQTDE(Cofinsqtde cofinsqtde) {
        this.COFINSQTDE = cofinsqtde;
    }

    public void setCOFINSNT(Cofinsnt cofinsnt) {
        this.COFINSNT = cofinsnt;
    }

    public void setCOFINSSN(Cofinssn cofinssn) {
        this.COFINSSN = cofinssn;
    }

    public void setCOFINSOUTR(Cofinsoutr cofinsoutr) {
        this.COFINSOUTR = cofinsoutr;
    }

    public void setCOFINSST(Cofinsst cofinsst) {
        this.COFINSST = cofinsst;
    }
}
