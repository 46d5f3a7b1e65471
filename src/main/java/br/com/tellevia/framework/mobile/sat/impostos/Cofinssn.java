/*
 * Holds the CST of a COFINS entry; the value constructor stores it only after validaParametros
 * accepts it as exactly two digits, and completaXml replaces a null CST with an empty string.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import xml.ErrorMessageBuilder;

public class Cofinssn
{
    @ErrorMessageBuilder
    private String CST;

    public Cofinssn()
    {
        //Contrutor utilizado para conversão de objeto
    }

    public Cofinssn(String CST) throws TelleviaCheckedException
    {
        validaParametros(CST);

        this.CST = CST;
    }

    /**
     * Any flag value gives an empty CST, with no validation.
     */
    public Cofinssn(boolean nulo)
    {
        this.CST = "";
    }

    /**
     * CST must be exactly two digits. A null CST throws NullPointerException instead of
     * TelleviaCheckedException.
     */
    private void validaParametros(String CST) throws TelleviaCheckedException
    {
        if (CST.matches("\\d{2}"));
        else
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
    }

    /**
     * Only a null CST is replaced, so a value set through setCST is kept as given, even if it is
     * not two digits.
     */
    public void completaXml()
    {
        if (this.CST == null)
            this.CST = "";
    }

    public String getCST()
    {
        return CST;
    }

    public void setCST(String CST)
    {
        this.CST = CST;
    }
}
