/*
 * Holds the single CST code of the COFINSNT group. The String constructor checks that it is two
 * digits, and the boolean constructor and completaXml default it to "07".
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import xml.ErrorMessageBuilder;

public class Cofinsnt {

    /** Atributos **/
    @ErrorMessageBuilder
    private String CST;

    public Cofinsnt(boolean xmlTeste) {
        this.CST = "07";
    }

    public Cofinsnt() {
    }

    /** Construtor original que recebe o CST a ser utilizado **/
    public Cofinsnt(String CST) throws TelleviaCheckedException {
        validaParametros(CST);
        this.CST = CST;
    }

    private void validaParametros(String CST) throws TelleviaCheckedException {
        // A null CST fails with a NullPointerException from matches rather than this exception,
        // and "7" or "007" are rejected.
        if(CST.matches("\\d{2}")) {
        } else {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
        }
    }

    public void completaXml() {
        if(CST == null) {
            CST = "07";
        }
    }



    /** GETS e SETS **/

    public String getCST() {
        return CST;
    }

    public void setCST(String CST) {
        this.CST = CST;
    }
}
