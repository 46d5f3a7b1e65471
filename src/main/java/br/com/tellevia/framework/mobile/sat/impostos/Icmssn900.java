/*
 * Holds an ICMS entry with origin, CSOSN and rate pICMS. The value constructor pads pICMS to two
 * decimals. validaParametros then checks Orig, CSOSN and pICMS in that order and throws
 * TelleviaCheckedException with code -99 on the first failure. The boolean constructor and
 * completaXml give Orig and CSOSN empty strings, and neither of them sets pICMS.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import xml.ElementOrder;
import xml.ErrorMessageBuilder;
import xml.LogMessageBuilder;

@ElementOrder(elements = {"Orig","CSOSN","pICMS"})
@LogMessageBuilder
public class Icmssn900
{
    @ErrorMessageBuilder
    private String Orig;
    @ErrorMessageBuilder
    private String CSOSN;
    @ErrorMessageBuilder
    private String pICMS;

    public Icmssn900()
    {
        //Construtor utilizado para conversao de objeto
    }
    
    public Icmssn900(String Orig, String CSOSN, String pICMS) throws TelleviaCheckedException
    {
        // Padding before validation lets 5 pass as 5.00 and 3,5 pass as 3.50.
        pICMS = trataParametro(pICMS);
        validaParametros(Orig, CSOSN, pICMS);

        this.Orig = Orig;
        this.CSOSN = CSOSN;
        this.pICMS = pICMS;
    }
    
    // Any flag value gives empty Orig and CSOSN; pICMS stays null.
    public Icmssn900(boolean nulo)
    {
        this.Orig = "";
        this.CSOSN = "";
    }

    private String trataParametro(String pICMS)
    {
        pICMS = pICMS.replace(',','.');
        // Only 1 to 3 integer digits with zero or one decimal are padded; other shapes, such as
        // 1000 or 4.125, are returned unchanged and fail validation.
        if (pICMS.matches("\\d{1,3}"))
            pICMS = pICMS.concat(".00");
        else if (pICMS.matches("\\d{1,3}\\.\\d"))
            pICMS = pICMS.concat("0");

        return pICMS;
    }

    private void validaParametros(String Orig, String CSOSN, String pICMS) throws TelleviaCheckedException
    {
        // Orig must be one digit, CSOSN three digits, and pICMS 1 to 3 digits with exactly two
        // decimals.
        if (Orig.matches("\\d"))
        {
            if (CSOSN.matches("\\d{3}"))
            {
                if (pICMS.matches("\\d{1,3}\\.\\d{2}"));
                else
                    throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (pICMS).");
            }
            else
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CSOSN).");
        }
        else
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (Orig).");
    }

    // pICMS is not defaulted, so it stays null unless the value constructor or setpICMS set it.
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

    public String getpICMS()
    {
        return pICMS;
    }

    public void setpICMS(String pICMS)
    {
        this.pICMS = pICMS;
    }
}
