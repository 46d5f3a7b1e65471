/*
 * Holds the COFINSOUTR group: a two-digit CST with either a rate pCOFINS or a per-unit value
 * vAliqProd, plus the base values qBCProd and vBC. The String constructor normalizes both rates to
 * four decimals, validates them, then stores them. qBCProd and vBC arrive later through
 * completaDadosImposto, which Cofins calls on this group only when ALIQ and QTDE are absent.
 * completaXml turns a null CST, pCOFINS or vAliqProd into an empty string but leaves the base
 * values as they are.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import xml.LogMessageBuilder;
import xml.ErrorMessageBuilder;
import xml.ElementOrder;

@LogMessageBuilder
@ElementOrder(elements = {
    "CST",
    "vBC",
    "pCOFINS",
    "qBCProd",
    "vAliqProd",
})
public class Cofinsoutr {

    @ErrorMessageBuilder
    private String CST;
    @ErrorMessageBuilder
    private String vBC; //atributo pode ser nulo
    @ErrorMessageBuilder
    private String pCOFINS; //atributo pode ser nulo
    @ErrorMessageBuilder
    private String qBCProd; //atributo pode ser nulo
    @ErrorMessageBuilder
    private String vAliqProd; //atributo pode ser nulo


    public Cofinsoutr(boolean xmlTeste) {
        this.CST = "";
        this.pCOFINS = "";
        this.vAliqProd = "";
    }

    public Cofinsoutr() {
    }

    public Cofinsoutr(String CST, String pCOFINS, String vAliqProd) throws TelleviaCheckedException {
        // A null pCOFINS or vAliqProd throws a NullPointerException here. An empty one skips
        // normalization, so that validaParametros can tell which rate was chosen.
        if(!pCOFINS.isEmpty()) {
            pCOFINS = trataParametropCOFINS(pCOFINS);
        }
        if(!vAliqProd.isEmpty()) {
            vAliqProd = trataParametrovAliqProd(vAliqProd);
        }
        validaParametros(CST, pCOFINS, vAliqProd);
        this.CST = CST;
        this.pCOFINS = pCOFINS;
        this.vAliqProd = vAliqProd;
    }

    private String trataParametropCOFINS(String par) {
        String resultado = par.replace(',', '.');
        // Pads to four decimals only when the integer part is 0: "0,65" becomes "0.65" and then
        // "0.6500". Inputs such as "1.5" or "0.12345" come back with only the comma swapped, and
        // then fail validation.
        if (resultado.matches("0\\.\\d")) {
            resultado = resultado.concat("000");
        } else if (resultado.matches("0\\.\\d{2}")) {
            resultado = resultado.concat("00");
        } else if (resultado.matches("0\\.\\d{3}")) {
            resultado = resultado.concat("0");
        }
        return resultado;
    }

    private String trataParametrovAliqProd(String par) {
        String resultado = par.replace(',', '.');
        // A bare integer gets ".0000", so "12" becomes "12.0000", and "3,5" becomes "3.5000". More
        // than 11 integer digits, or five or more decimals, pass through unchanged and then fail
        // validation.
        if (resultado.matches("\\d{1,11}")) {
            resultado = resultado.concat(".0000");
        } else if (resultado.matches("\\d{1,11}\\.\\d")) {
            resultado = resultado.concat("000");
        } else if (resultado.matches("\\d{1,11}\\.\\d{2}")) {
            resultado = resultado.concat("00");
        } else if (resultado.matches("\\d{1,11}\\.\\d{3}")) {
            resultado = resultado.concat("0");
        }
        return resultado;
    }    

    /** Valida o CST e, conforme o que foi informado, pCOFINS ou (quando pCOFINS estiver vazio) vAliqProd.
     */
    private void validaParametros(String CST, String pCOFINS, String vAliqProd) throws TelleviaCheckedException {
        if (CST.matches("\\d{2}")) {
            // An empty pCOFINS means vAliqProd must be valid. Otherwise only pCOFINS is checked
            // and vAliqProd is stored as given, even when empty. If both are empty, the check
            // fails on vAliqProd.
            if (pCOFINS.isEmpty()) {
                if(!vAliqProd.matches("\\d{1,11}\\.\\d{4}")) {
                    throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (vAliqProd).");
                }
            } else {
                if(!pCOFINS.matches("0\\.\\d{4}")) {
                    throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (pCOFINS).");
                }
            }
        } else {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
        }
    }

    public void completaXml() {
        if(CST == null) {
            CST = "";
        }
        if(pCOFINS == null) {
            pCOFINS = "";
        }
        if(vAliqProd == null) {
            vAliqProd = "";
        }
    }


    // Overwrites both base values on each call, so a null argument clears its field.
    public void completaDadosImposto(String qBCProd, String vBC) {
        this.qBCProd = qBCProd;
        this.vBC = vBC;
    }

    public String getCST() {
        return CST;
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public String getpCOFINS() {
        return pCOFINS;
    }

    public void setpCOFINS(String pCOFINS) {
        this.pCOFINS = pCOFINS;
    }

    public String getvAliqProd() {
        return vAliqProd;
    }

    public void setvAliqProd(String vAliqProd) {
        this.vAliqProd = vAliqProd;
    }

    public String getvBC() {
        return vBC;
    }

    public void setvBC(String vBC) {
        this.vBC = vBC;
    }

    public String getqBCProd() {
        return qBCProd;
    }

    public void setqBCProd(String qBCProd) {
        this.qBCProd = qBCProd;
    }
}
