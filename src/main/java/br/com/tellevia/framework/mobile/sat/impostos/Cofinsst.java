/*
 * Holds a COFINS entry given either as a percentage (pCOFINS) or as a per-unit amount (vAliqProd),
 * with vBC and qBCProd added later through completaDadosImposto. The value constructor pads
 * whichever of the two inputs is non-empty. validaParametros then picks which one to check by
 * whether pCOFINS is empty, and throws TelleviaCheckedException with code -99 on failure.
 * completaXml turns a null pCOFINS or vAliqProd into an empty string and leaves vBC and qBCProd as
 * they are.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import xml.ElementOrder;
import xml.ErrorMessageBuilder;
import xml.LogMessageBuilder;

@ElementOrder(elements = {"vBC","pCOFINS","qBCProd","vAliqProd"})
@LogMessageBuilder
public class Cofinsst
{
    @ErrorMessageBuilder
    private String vBC;
    @ErrorMessageBuilder
    private String pCOFINS;
    @ErrorMessageBuilder
    private String qBCProd;
    @ErrorMessageBuilder
    private String vAliqProd;

    public Cofinsst()
    {
        //Construtor utilizado para conversao de objeto
    }

    public Cofinsst(String pCOFINS, String vAliqProd) throws TelleviaCheckedException
    {
        //IDENTIFICA QUAL DOS PARAMETROS DE COFINS FOI PREENCHIDO
        if (!pCOFINS.isEmpty())
            pCOFINS = trataParametropCOFINS(pCOFINS);
        // Empty inputs skip formatting, so validaParametros can still tell which of the two
        // options the caller filled.
        if (!vAliqProd.isEmpty())
            vAliqProd = trataParametrovAliqProd(vAliqProd);

        // Both arguments are stored even though only one of them is checked.
        validaParametros(pCOFINS, vAliqProd);

        this.pCOFINS = pCOFINS;
        this.vAliqProd = vAliqProd;
    }

    // Any flag value gives empty pCOFINS and vAliqProd without validation; vBC and qBCProd stay
    // null.
    public Cofinsst(boolean nulo)
    {
        this.pCOFINS = "";
        this.vAliqProd = "";
    }

    private String trataParametropCOFINS(String pCOFINS)
    {
        pCOFINS = pCOFINS.replace(',','.');
        // Pads a fraction below one to four decimals: 0,65 becomes 0.65 and then 0.6500. A value
        // with a nonzero integer part, such as 1.5, is not padded and then fails validation.
        if (pCOFINS.matches("0\\.\\d"))
            pCOFINS = pCOFINS.concat("000");
        else if (pCOFINS.matches("0\\.\\d{2}"))
            pCOFINS = pCOFINS.concat("00");
        else if (pCOFINS.matches("0\\.\\d{3}"))
            pCOFINS = pCOFINS.concat("0");

        return pCOFINS;
    }

    private String trataParametrovAliqProd(String vAliqProd)
    {
        //Troca a virgula decimal por ponto e completa as casas decimais
        vAliqProd = vAliqProd.replace(',','.');
        // Uses the same padding as the quantity-based rate: 4 becomes 4.0000 and 4.1 becomes
        // 4.1000.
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

    // An empty pCOFINS selects the vAliqProd check; otherwise only pCOFINS is checked and
    // vAliqProd may hold anything. When both are empty, the vAliqProd check fails, so the error
    // names vAliqProd.
    private void validaParametros(String pCOFINS, String vAliqProd) throws TelleviaCheckedException
    {
        //VERIFICA QUAL DOS PARAMETROS DE COFINS FOI PREENCHIDO
        if (pCOFINS.isEmpty())
        {
            //SE O VALOR DE vAliqProd FOR INVALIDO
            if (vAliqProd.matches("\\d{1,11}\\.\\d{4}"));
            else
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (vAliqProd).");
        }
        else
        {
            //SE O VALOR DE pCOFINS FOR INVALIDO
            if (pCOFINS.matches("0\\.\\d{4}"));
            else
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (pCOFINS).");
        }
    }

    public void completaXml()
    {
        if (this.pCOFINS == null)
            this.pCOFINS = "";
        if (this.vAliqProd == null)
            this.vAliqProd = "";
    }

    // Sets the quantity and base value that the constructors leave null; nothing is validated
    // here.
    public void completaDadosImposto(String qBCProd, String vBC)
    {
        this.qBCProd = qBCProd;
        this.vBC = vBC;
    }

    public String getpCOFINS()
    {
        return pCOFINS;
    }

    public void setpCOFINS(String pCOFINS)
    {
        this.pCOFINS = pCOFINS;
    }

    public String getvAliqProd()
    {
        return vAliqProd;
    }

    public void setvAliqProd(String vAliqProd)
    {
        this.vAliqProd = vAliqProd;
    }

    public String getvBC()
    {
        return vBC;
    }

    public void setvBC(String vBC)
    {
        this.vBC = vBC;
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
