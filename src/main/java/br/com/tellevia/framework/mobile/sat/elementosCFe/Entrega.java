/*
 * Holds the six address values of a delivery group, each passed through Dest.opcional when built;
 * the ElementOrder annotation lists them as street, number, complement, district, city and state.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import annotations.ElementOrder;
import annotations.ErrorMessageBuilder;
import annotations.LogMessageBuilder;

/** Grupo entrega: endereco de entrega da venda. */
@LogMessageBuilder
@ElementOrder(elements = {"xLgr", "nro", "xCpl", "xBairro", "xMun", "UF"})
public class Entrega {
    @ErrorMessageBuilder
    private String xLgr;
    @ErrorMessageBuilder
    private String nro;
    @ErrorMessageBuilder
    private String xCpl;
    @ErrorMessageBuilder
    private String xBairro;
    @ErrorMessageBuilder
    private String xMun;
    @ErrorMessageBuilder
    private String UF;

    // Every argument goes through the same Dest.opcional call used for cAdmC in MeioDePagamento,
    // unlike the fields of Ide, which are stored as given.
    public Entrega(String xLgr, String nro, String xCpl, String xBairro, String xMun, String UF) {
        this.xLgr = Dest.opcional(xLgr);
        this.nro = Dest.opcional(nro);
        this.xCpl = Dest.opcional(xCpl);
        this.xBairro = Dest.opcional(xBairro);
        this.xMun = Dest.opcional(xMun);
        this.UF = Dest.opcional(UF);
    }
}
