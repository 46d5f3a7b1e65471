package br.com.tellevia.framework.mobile.sat.elementosCFe;

import annotations.ElementOrder;
import annotations.ErrorMessageBuilder;
import annotations.LogMessageBuilder;

/** Desconto ou acrescimo sobre o subtotal; so um dos dois vem preenchido. */
@LogMessageBuilder
@ElementOrder(elements = {"vDescSubtot", "vAcresSubtot"})
public class DescAcrEntr {
    @ErrorMessageBuilder
    private String vDescSubtot;
    @ErrorMessageBuilder
    private String vAcresSubtot;

    public DescAcrEntr(String vDescSubtot, String vAcresSubtot) {
        this.vDescSubtot = vDescSubtot;
        this.vAcresSubtot = vAcresSubtot;
    }
}
