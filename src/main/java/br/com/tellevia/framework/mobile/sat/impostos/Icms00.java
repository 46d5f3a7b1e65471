/*
 * Holds an ICMS entry with origin, CST and rate pICMS. The value constructor pads pICMS to two
 * decimals. validaParametros then checks Orig, CST and pICMS in that order and throws
 * TelleviaCheckedException with code -99 for the first that fails. The boolean constructor and
 * completaXml default Orig to 0 and CST to 00, but neither of them touches pICMS.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import xml.ElementOrder;
import xml.ErrorMessageBuilder;
import xml.LogMessageBuilder;

@ElementOrder(elements = {"Orig","CST","pICMS"})
@LogMessageBuilder
public class Icms00
{
    @ErrorMessageBuilder
    private String Orig;
    @ErrorMessageBuilder
    private String CST;
    @ErrorMessageBuilder
    private String pICMS;

    public Icms00()
    {
        //Construtor utilizado para conversao de objeto
    }

    public Icms00(String Orig, String CST, String pICMS) throws TelleviaCheckedException
    {
        // Padding first lets whole or one-decimal rates pass: 7 becomes 7.00, and 12,5 becomes
        // 12.5 and then 12.50.
        pICMS = trataParametro(pICMS);
        validaParametros(Orig, CST, pICMS);

        this.Orig = Orig;
        this.CST = CST;
        this.pICMS = pICMS;
    }
    
    // Unlike the other variants' placeholders, this one uses 0 and 00 rather than empty strings;
    // pICMS stays null.
    public Icms00(boolean nulo)
    {
        this.Orig = "0";
        this.CST = "00";
    }

    private String trataParametro(String pICMS)
    {
        pICMS = pICMS.replace(',','.');
        // Only 1 to 3 integer digits with zero or one decimal are padded; 18.000 or 1000 are
        // returned as given and then fail the two-decimal check.
        if (pICMS.matches("\\d{1,3}"))
            pICMS = pICMS.concat(".00");
        else if (pICMS.matches("\\d{1,3}\\.\\d"))
            pICMS = pICMS.concat("0");

        return pICMS;
    }

    private void validaParametros(String Orig, String CST, String pICMS) throws TelleviaCheckedException
    {
        // Orig must be one digit, CST two digits, and pICMS 1 to 3 digits with exactly two
        // decimals.
        if (Orig.matches("\\d"))
        {
            if (CST.matches("\\d{2}"))
            {
                if (pICMS.matches("\\d{1,3}\\.\\d{2}"));
                else
                    throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (pICMS)");
            }
            else
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
        }
        else
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (Orig).");
    }
    
    public void completaXml()
    {
        if (this.Orig == null)
            this.Orig = "0";
        if (this.CST == null)
            this.CST = "00";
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

    public String getpICMS()
    {
        return pICMS;
    }

    public void setpICMS(String pICMS)
    {
        this.pICMS = pICMS;
    }
}
