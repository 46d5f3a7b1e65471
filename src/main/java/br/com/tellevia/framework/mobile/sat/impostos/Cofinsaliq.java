package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import xml.LogMessageBuilder;
import xml.ErrorMessageBuilder;
import xml.ElementOrder;

/**
 * Rate-based COFINS group. vBC is set later through completaDadosImposto.
 */
@LogMessageBuilder
@ElementOrder(elements = {
    "CST",
    "vBC",
    "pCOFINS",
})
public class Cofinsaliq {

    /** Atributos **/
    @ErrorMessageBuilder
    private String CST;
    @ErrorMessageBuilder        
    private String vBC;
    @ErrorMessageBuilder        
    private String pCOFINS; //deve estar no formato 0.0000, exemplo: 0.9900


    /** Construtores **/
    /** Cria o grupo com campos vazios para completar o XML. **/
    public Cofinsaliq(boolean xmlTeste) {
        // These are placeholders for a complete XML; vBC stays null.
        this.CST = "";
        this.pCOFINS = "";
    }

    public Cofinsaliq() {
    }

    /** O construtor abaixo é o original que recebe os parâmetros **/
    public Cofinsaliq(String CST, String pCOFINS) throws TelleviaCheckedException {
        // Normalizing before validating pads the rate to four decimals: "0,5" becomes "0.5000" and
        // "0.12" becomes "0.1200". Anything else passes unchanged to validation. A null rate
        // throws a NullPointerException.
        pCOFINS = trataParametro(pCOFINS); //normaliza o formato decimal
        validaParametros(CST, pCOFINS); //aplica regras de verificação de string
        this.CST = CST;
        this.pCOFINS = pCOFINS;
    }

    private String trataParametro(String par) {
        String resultado = par.replace(',', '.');
        if (resultado.matches("0\\.\\d")) {
            resultado = resultado.concat("000");
        } else if (resultado.matches("0\\.\\d{2}")) {
            resultado = resultado.concat("00");
        } else if (resultado.matches("0\\.\\d{3}")) {
            resultado = resultado.concat("0");
        }
        return resultado;
    }

    private void validaParametros(String CST, String pCOFINS) throws TelleviaCheckedException {
        // The rate must be below 1 in the form 0.dddd; "1.0000" and "0.12345" are rejected.
        if (CST.matches("\\d{2}")) { //precisa conter dois dígitos numéricos
            if (!pCOFINS.matches("0\\.\\d{4}")) {
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (pCOFINS).");
            }
        } else {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
        }
    }

    /** Preenche com valores em branco os atributos não definidos.
     */
    public void completaXml() {
        // Only null fields are replaced, so values that are already set survive.
        if(CST == null) {
            CST = "";
        }
        if(pCOFINS == null) {
            pCOFINS = "";
        }
    }

    /** Define a base de cálculo.
     */
    public void completaDadosImposto(String vBC) {
        this.vBC = vBC;
    }




    /** GETS e SETS **/

    public String getvBC() {
        return vBC;
    }

    public void setvBC(String vBC) {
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
}
