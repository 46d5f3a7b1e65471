package br.com.tellevia.framework.mobile.sat.elementosCFe;

import annotations.ElementOrder;
import annotations.ErrorMessageBuilder;
import annotations.LogMessageBuilder;

/**
 * Grupo total. vCFe e' o total calculado na totalizacao; o encerramento o limpa antes de escrever
 * o CFe de entrada, pois o SAT calcula o seu.
 */
@LogMessageBuilder
@ElementOrder(elements = {"vCFe", "DescAcrEntr"})
public class Total {
    @ErrorMessageBuilder
    private String vCFe;
    @ErrorMessageBuilder
    private DescAcrEntr DescAcrEntr;

    public Total(String vCFe, DescAcrEntr descAcrEntr) {
        this.vCFe = vCFe;
        this.DescAcrEntr = descAcrEntr;
    }

    public String getvCFe() {
        return vCFe;
    }

    public void setvCFe(String vCFe) {
        this.vCFe = vCFe;
    }
}
