/*
 * Wraps the single infCpl text of the additional information group, stored exactly as given when
 * built.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import annotations.ErrorMessageBuilder;
import annotations.LogMessageBuilder;

/** Grupo infAdic: informacoes complementares do contribuinte. */
@LogMessageBuilder
public class InfAdic {
    @ErrorMessageBuilder
    private String infCpl;

    public InfAdic(String infCpl) {
        this.infCpl = infCpl;
    }
}
