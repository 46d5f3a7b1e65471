/*
 * Holds one payment entry: a payment code, an amount and an optional card accreditor code; of
 * these, only the amount can be replaced after construction.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import annotations.ElementOrder;
import annotations.ErrorMessageBuilder;
import annotations.LogMessageBuilder;

/** Um meio de pagamento (MP): codigo, valor e, opcional, a credenciadora do cartao. */
@LogMessageBuilder
@ElementOrder(elements = {"cMP", "vMP", "cAdmC"})
public class MeioDePagamento {
    @ErrorMessageBuilder
    private String cMP;
    @ErrorMessageBuilder
    private String vMP;
    @ErrorMessageBuilder
    private String cAdmC;

    public MeioDePagamento(String cMP, String vMP, String cAdmC) {
        this.cMP = cMP;
        this.vMP = vMP;
        // Only cAdmC goes through Dest.opcional; cMP and vMP are stored as given.
        this.cAdmC = Dest.opcional(cAdmC);
    }

    public String getcMP() {
        return cMP;
    }

    public String getvMP() {
        return vMP;
    }

    // The amount is a String, so a new value must already be formatted as text.
    public void setvMP(String vMP) {
        this.vMP = vMP;
    }
}
