/*
 * Holds the emitter identification written in the emit group of the input CFe, with output order
 * fixed by ElementOrder rather than by field or argument order.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import annotations.ElementOrder;
import annotations.ErrorMessageBuilder;
import annotations.LogMessageBuilder;

/** Grupo emit do CFe de entrada. Valores vazios nao sao escritos. */
@LogMessageBuilder
@ElementOrder(elements = {"CNPJ", "IE", "IM", "cRegTribISSQN", "indRatISSQN"})
public class Emit {
    @ErrorMessageBuilder
    private String CNPJ;
    @ErrorMessageBuilder
    private String IE;
    @ErrorMessageBuilder
    private String IM;
    @ErrorMessageBuilder
    private String cRegTribISSQN;
    @ErrorMessageBuilder
    private String indRatISSQN;

    // Each argument passes through Dest.opcional, so null or empty text is stored as null;
    // Emit("1", "", null, "", "") keeps only CNPJ.
    public Emit(String CNPJ, String IE, String IM, String cRegTribISSQN, String indRatISSQN) {
        this.CNPJ = Dest.opcional(CNPJ);
        this.IE = Dest.opcional(IE);
        this.IM = Dest.opcional(IM);
        this.cRegTribISSQN = Dest.opcional(cRegTribISSQN);
        this.indRatISSQN = Dest.opcional(indRatISSQN);
    }
}
