/*
 * Holds an ICMS entry that has only an origin and a CST. The value constructor stores them after
 * validaParametros accepts a one-digit Orig and a two-digit CST, and throws
 * TelleviaCheckedException with code -99 otherwise. The boolean constructor and completaXml use
 * empty strings in place of missing values.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import xml.ElementOrder;
import xml.ErrorMessageBuilder;
import xml.LogMessageBuilder;

@ElementOrder(elements = {"Orig","CST"})
@LogMessageBuilder
public class Icms40
{
    @ErrorMessageBuilder
    private String Orig;
    @ErrorMessageBuilder
    private String CST;

    public Icms40()
    {
        //Construtor utilizado para conversao de objeto
    }
    
    public Icms40(String Orig, String CST) throws TelleviaCheckedException
    {
        validaParametros(Orig, CST);

        this.Orig = Orig;
        this.CST = CST;
    }
    
    // Any flag value gives empty fields with no validation; Icms builds its placeholder for this
    // slot this way.
    public Icms40(boolean nulo)
    {
        this.Orig = "";
        this.CST = "";
    }

    private void validaParametros(String Orig, String CST) throws TelleviaCheckedException
    {
        // Orig is checked before CST, so when both are bad the error names Orig.
        if (Orig.matches("\\d"))
        {
            if (CST.matches("\\d{2}"));
            else
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
        }
        else
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (Orig).");
    }

    // Only null fields are replaced; values from setOrig or setCST are kept unchecked.
    public void completaXml()
    {
        if (this.Orig == null)
            this.Orig = "";
        if (this.CST == null)
            this.CST = "";
    }
    
    public String getOrig()
    {
        return Orig;
    }

    public void setOrig(String Orig)
    {
        this.Orig = Orig;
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
