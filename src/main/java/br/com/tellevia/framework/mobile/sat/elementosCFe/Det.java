package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.sat.impostos.Cofins;
import br.com.tellevia.framework.mobile.sat.impostos.Icms;
import br.com.tellevia.framework.mobile.sat.impostos.Issqn;
import br.com.tellevia.framework.mobile.sat.impostos.Pis;

import java.util.Locale;

import annotations.AppendLogMessageBuilder;
import annotations.ElementOrder;
import annotations.ErrorMessageBuilder;
import annotations.LogMessageBuilder;

/**
 * Um item (det nItem="n"): produto, impostos e informacao adicional. Recebe os dados na ordem do
 * aCFVender_SAT (quantidade, preco, tipo e valor de desconto/acrescimo, codigo, unidade, descricao);
 * um desconto/acrescimo zerado e' limpo em seguida.
 */
@LogMessageBuilder
@ElementOrder(elements = {"prod", "imposto", "infAdProd"})
public class Det {
    @AppendLogMessageBuilder
    private String nItem;
    @ErrorMessageBuilder
    private Prod prod;
    @ErrorMessageBuilder
    private Imposto imposto = new Imposto();
    @ErrorMessageBuilder
    private String infAdProd;

    /** Grupo imposto do item; no CFe o ISSQN vem depois do COFINS. */
    @LogMessageBuilder
    @ElementOrder(elements = {"ICMS", "PIS", "COFINS", "ISSQN"})
    public static class Imposto {
        @ErrorMessageBuilder
        private Icms ICMS;
        @ErrorMessageBuilder
        private Pis PIS;
        @ErrorMessageBuilder
        private Cofins COFINS;
        @ErrorMessageBuilder
        private Issqn ISSQN;
    }

    public Det(String qCom, String vUnCom, String tipo, String valor, String cProd, String uCom, String xProd,
               String ncm, String cfop, String indRegra, String infAdProd, int nItem) throws TelleviaCheckedException {
        prod = new Prod(qCom, vUnCom, tipo, valor, cProd, uCom, xProd, ncm, cfop, indRegra, null);
        if (semValor(valor))
            prod.setDescAcresc(null, null, null);
        this.infAdProd = Dest.opcional(infAdProd);
        setnItem(nItem);
    }

    private static boolean semValor(String valor) {
        return valor == null || valor.matches("[0.,]*");
    }

    public void setICMS(Icms icms) {
        imposto.ICMS = icms;
    }

    public void setISSQN(Issqn issqn) {
        imposto.ISSQN = issqn;
    }

    // PIS e COFINS recebem a base do item: quantidade e valor com desconto/acrescimo.
    public void setPIS(Pis pis) {
        imposto.PIS = pis;
        if (pis != null)
            pis.completaDadosImposto(prod.getqCom(), baseCalculo());
    }

    public void setCOFINS(Cofins cofins) {
        imposto.COFINS = cofins;
        if (cofins != null)
            cofins.completaDadosImposto(prod.getqCom(), baseCalculo());
    }

    private String baseCalculo() {
        return String.format(Locale.US, "%.2f", prod.getValorTotalSemRateio());
    }

    public String getvUnCom() {
        return prod.getvUnCom();
    }

    public String getqCom() {
        return prod.getqCom();
    }

    public String getvItem() {
        return prod.getvItem();
    }

    public double getValorTotalSemRateio() {
        return prod.getValorTotalSemRateio();
    }

    // O desconto/acrescimo muda a base de PIS e COFINS, que e' refeita.
    public void setDescAcresc(String tipo, String valor, String indRegra) {
        prod.setDescAcresc(tipo, valor, indRegra);
        setPIS(imposto.PIS);
        setCOFINS(imposto.COFINS);
    }

    public void setRateio(double fator, String tipo, String indRegra) {
        prod.setRateio(fator, tipo, indRegra);
    }

    public void limpaAuxiliares() {
        prod.limpaAuxiliares();
    }

    public void setnItem(int nItem) {
        this.nItem = String.valueOf(nItem);
    }

    public String getnItem() {
        return nItem;
    }

    public Prod getProd() {
        return prod;
    }
}
