/*
 * Holds the CST and per-unit rate fields of a quantity-based COFINS entry as strings, and formats
 * and checks them when it is built from values. The value constructor formats vAliqProd with
 * trataParametro. ValidaParametros then throws TelleviaCheckedException with code -99 on the first
 * bad field, so the fields are stored only once both pass. qBCProd is not set there;
 * completaDadosImposto fills it afterwards. completaXml swaps a null CST or vAliqProd for an empty
 * string.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import xml.ElementOrder;
import xml.ErrorMessageBuilder;
import xml.LogMessageBuilder;

@ElementOrder(elements = {"CST","qBCProd","vAliqProd"})
@LogMessageBuilder
public class Cofinsqtde
{
    @ErrorMessageBuilder
    private String CST;
    @ErrorMessageBuilder
    private String qBCProd;
    @ErrorMessageBuilder
    private String vAliqProd;

    public Cofinsqtde()
    {
        //Construtor utilizado para conversao de objeto
    }

    public Cofinsqtde(String CST, String vAliqProd) throws TelleviaCheckedException
    {
        // Formatting runs before validation, so input with a comma or fewer than four decimals
        // passes once padded; for example 12,5 becomes 12.5000.
        vAliqProd = trataParametro(vAliqProd);
        ValidaParametros(CST, vAliqProd);

        this.CST = CST;
        this.vAliqProd = vAliqProd;
    }

    // The flag's value is ignored: any call gives empty CST and vAliqProd, skips validation and
    // leaves qBCProd null.
    public Cofinsqtde(boolean nulo)
    {
        this.CST = "";
        this.vAliqProd = "";
    }

    private String trataParametro(String vAliqProd)
    {
        vAliqProd = vAliqProd.replace(',','.');
        // Pads to exactly four decimals when the integer part has 1 to 11 digits: 7 becomes 7.0000
        // and 3.25 becomes 3.2500. Anything else, such as 1.23456, is returned unchanged for
        // validation to reject.
        if (vAliqProd.matches("\\d{1,11}"))
            vAliqProd = vAliqProd.concat(".0000");
        else if (vAliqProd.matches("\\d{1,11}\\.\\d"))
            vAliqProd = vAliqProd.concat("000");
        else if (vAliqProd.matches("\\d{1,11}\\.\\d{2}"))
            vAliqProd = vAliqProd.concat("00");
        else if (vAliqProd.matches("\\d{1,11}\\.\\d{3}"))
            vAliqProd = vAliqProd.concat("0");
        return vAliqProd;
    }

    private void ValidaParametros(String CST,String vAliqProd) throws TelleviaCheckedException
    {
        // CST must be exactly two digits, and vAliqProd must be 1 to 11 digits, a dot and four
        // decimals. CST is checked first, so its error is the one thrown when both are bad.
        if (CST.matches("\\d{2}"))
        {
            if (vAliqProd.matches("\\d{1,11}\\.\\d{4}"));
            else
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (vAliqProd).");
        }
        else
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
    }

    // Gives null CST or vAliqProd, as left by the no-argument constructor, an empty string;
    // qBCProd is not defaulted.
    public void completaXml()
    {
        if (this.CST == null)
            this.CST = "";
        if (this.vAliqProd == null)
            this.vAliqProd = "";
    }

    public void completaDadosImposto(String qBCProd)
    {
        this.qBCProd = qBCProd;
    }

    public String getCST()
    {
        return CST;
    }

    public void setCST(String CST)
    {
        this.CST = CST;
    }

    public String getvAliqProd()
    {
        return vAliqProd;
    }

    public void setvAliqProd(String vAliqProd)
    {
        this.vAliqProd = vAliqProd;
    }

    public String getqBCProd()
    {
        return qBCProd;
    }

    public void setqBCProd(String qBCProd)
    {
        this.qBCProd = qBCProd;
    }
}
