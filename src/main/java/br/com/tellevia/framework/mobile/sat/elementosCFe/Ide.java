/*
 * Holds the three identification values of the input CFe group, CNPJ, signAC and numeroCaixa, in
 * the order fixed by ElementOrder.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import annotations.ElementOrder;
import annotations.ErrorMessageBuilder;
import annotations.LogMessageBuilder;

/** Grupo ide do CFe de entrada: software house e caixa. */
@LogMessageBuilder
@ElementOrder(elements = {"CNPJ", "signAC", "numeroCaixa"})
public class Ide {
    @ErrorMessageBuilder
    private String CNPJ;
    @ErrorMessageBuilder
    private String signAC;
    @ErrorMessageBuilder
    private String numeroCaixa;

    // Arguments are stored unchanged, so a null stays null.
    public Ide(String CNPJ, String signAC, String numeroCaixa) {
        this.CNPJ = CNPJ;
        this.signAC = signAC;
        this.numeroCaixa = numeroCaixa;
    }
}
