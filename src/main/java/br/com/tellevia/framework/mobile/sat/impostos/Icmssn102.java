/*
 * Holds an ICMS entry made of a one-digit origin and a three-digit CSOSN. The value constructor
 * stores both only after validaParametros accepts them, and otherwise throws
 * TelleviaCheckedException with code -99. The boolean constructor and completaXml use empty
 * strings for missing values.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import xml.ElementOrder;
import xml.ErrorMessageBuilder;
import xml.LogMessageBuilder;

@ElementOrder(elements = {"Orig","CSOSN"})
@LogMessageBuilder
public class Icmssn102
{
    @ErrorMessageBuilder
    private String Orig;
    @ErrorMessageBuilder
    private String CSOSN;

    public Icmssn102()
    {
        //Construtor utilizado para conversao de objeto
    }
    
    public Icmssn102(String Orig, String CSOSN) throws TelleviaCheckedException
    {
        validaParametros(Orig, CSOSN);

        this.Orig = Orig;
        this.CSOSN = CSOSN;
    }
    
    // Any flag value gives empty Orig and CSOSN without validation; Icms uses this for its
    // placeholder.
    public Icmssn102(boolean nulo)
    {
        this.Orig = "";
        this.CSOSN = "";
    }

    private void validaParametros(String Orig, String CSOSN) throws TelleviaCheckedException
    {
        if (Orig.matches("\\d"))
        {
            // CSOSN needs exactly three digits, unlike the two-digit CST of Icms40, so an input
            // such as 10 is rejected.
            if (CSOSN.matches("\\d{3}"));
            else
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CSOSN).");
        }
        else
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (Orig).");
    }

    // Replaces only null fields, so values set through the setters are kept as given.
    public void completaXml()
    {
        if (this.Orig == null)
            this.Orig = "";
        if (this.CSOSN == null)
            this.CSOSN = "";
    }
    
    public String getOrig()
    {
        return Orig;
    }

    public void setOrig(String Orig)
    {
        this.Orig = Orig;
    }

    public String getCSOSN()
    {
        return CSOSN;
    }

    public void setCSOSN(String CSOSN)
    {
        this.CSOSN = CSOSN;
    }
}
