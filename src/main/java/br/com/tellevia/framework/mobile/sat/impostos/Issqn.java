/*
 * Holds an ISSQN entry: deduction, base value, rate, municipality code, service list and municipal
 * codes, operation nature and a one-digit indicator. The value constructor first formats
 * vDeducISSQN, vAliq and cMunFG. validaParametros then checks the fields in order and throws
 * TelleviaCheckedException with code -99 naming the first that fails. vBC is not a constructor
 * argument, and no constructor or completaXml sets it, so it is filled only through setvBC. The
 * boolean constructor and completaXml give the other seven fields empty strings.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import xml.ElementOrder;
import xml.ErrorMessageBuilder;
import xml.LogMessageBuilder;

@ElementOrder(elements = {"vDeducISSQN","vBC","vAliq","cMunFG","cListServ","cServTribMun","cNatOp","indIncFisc"})
@LogMessageBuilder
public class Issqn
{
    @ErrorMessageBuilder
    private String vDeducISSQN;
    @ErrorMessageBuilder
    private String vBC;
    @ErrorMessageBuilder
    private String vAliq;
    @ErrorMessageBuilder
    private String cMunFG;
    @ErrorMessageBuilder
    private String cListServ;
    @ErrorMessageBuilder
    private String cServTribMun;
    @ErrorMessageBuilder
    private String cNatOp;
    @ErrorMessageBuilder
    private String indIncFisc;

    public Issqn()
    {
        //Construtor utilizado para conversao de objeto
    }

    // Any flag value gives empty strings for every field except vBC, which stays null.
    public Issqn(boolean nulo)
    {
        this.vDeducISSQN = "";
        this.vAliq = "";
        this.cMunFG = "";
        this.cListServ = "";
        this.cServTribMun = "";
        this.cNatOp = "";
        this.indIncFisc = "";
    }

    public Issqn(String vDeducISSQN, String vAliq, String cMunFG, String cListServ, String cServTribMun, String cNatOp, String indIncFisc) throws TelleviaCheckedException
    {
        // No comma is replaced in these formatters, so a value such as 10,5 reaches validation
        // unchanged and is rejected.
        vDeducISSQN = trataParametrovDeducISSQN(vDeducISSQN);
        vAliq = trataParametrovAliq(vAliq);
        cMunFG = trataParametrocMunFG(cMunFG);

        validaParametros(vDeducISSQN, vAliq, cMunFG, cListServ, cServTribMun, cNatOp, indIncFisc);

        this.vDeducISSQN = vDeducISSQN;
        this.vAliq = vAliq;
        this.cMunFG = cMunFG;
        this.cListServ = cListServ;
        this.cServTribMun = cServTribMun;
        this.cNatOp = cNatOp;
        this.indIncFisc = indIncFisc;
    }

    private String trataParametrovDeducISSQN(String vDeducISSQN)
    {
        // Pads to two decimals: 150 becomes 150.00 and 150.5 becomes 150.50. Longer shapes are
        // returned as given for validation to judge.
        if (vDeducISSQN.matches("\\d{1,13}"))
            vDeducISSQN = vDeducISSQN.concat(".00");
        else if (vDeducISSQN.matches("\\d{1,13}\\.\\d"))
            vDeducISSQN = vDeducISSQN.concat("0");

        return vDeducISSQN;
    }

    private String trataParametrovAliq(String vAliq)
    {
        //DEIXAR O TAMANHO DO CAMPO CONFORME ESPECIFICACAO
        if (vAliq.matches("\\d"))
            vAliq = "00".concat(vAliq).concat(".00");
        else if (vAliq.matches("\\d{2}"))
            vAliq = "0".concat(vAliq).concat(".00");
        else if (vAliq.matches("\\d{3}"))
            vAliq = vAliq.concat(".00");
        else if (vAliq.matches("\\d{3}\\.\\d"))
            vAliq = vAliq.concat("0");
        else if (vAliq.matches("\\d\\.\\d"))
            vAliq = "00".concat(vAliq).concat("0");
        else if (vAliq.matches("\\d{2}\\.\\d"))
            vAliq = "0".concat(vAliq).concat("0");

        return vAliq;
    }

    private String trataParametrocMunFG(String cMunFG)
    {
        // Strips every hyphen, so 1234-567 becomes 1234567; an empty input stays empty, which
        // validation allows.
        cMunFG = cMunFG.replace("-", "");
        return cMunFG;
    }

    private void validaParametros(String vDeducISSQN, String vAliq, String cMunFG, String cListServ, String cServTribMun, String cNatOp, String indIncFisc) throws TelleviaCheckedException
    {
        // vDeducISSQN needs 1 to 13 integer digits with two decimals, and vAliq exactly three
        // integer digits with two decimals. Both are required.
        if (vDeducISSQN.matches("\\d{1,13}\\.\\d{2}"))
        {
            if (vAliq.matches("\\d{3}\\.\\d{2}"))
            {
                // cMunFG, cListServ and cServTribMun are optional: empty passes. Otherwise cMunFG
                // needs seven digits, cListServ at most five characters of any kind, and
                // cServTribMun exactly twenty characters. The else-if chain reports only the first
                // of these that fails.
                if (!cMunFG.isEmpty() && !cMunFG.matches("\\d{7}"))
                    throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (cMunFG).");
                else if (!cListServ.isEmpty() && (cListServ.length() > 5))
                    throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (cListServ).");
                else if (!cServTribMun.isEmpty() && (cServTribMun.length() != 20))
                    throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (cServTribMun).");
                else
                {
                    // cNatOp must be two digits and indIncFisc one digit; both are required, so an
                    // empty string fails.
                    if (cNatOp.matches("\\d{2}"))
                    {
                        if (!indIncFisc.matches("\\d"))
                            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (indIncFisc).");
                    }
                    else
                        throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (cNatOp).");
                }
            }
            else
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (vAliq).");
        }
        else
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (vDeducISSQN).");
    }

    // vBC is not defaulted here, so it stays null unless setvBC was called.
    public void completaXml()
    {
        if (this.vDeducISSQN == null)
            this.vDeducISSQN = "";
        if (this.vAliq == null)
            this.vAliq = "";
        if (this.cMunFG == null)
            this.cMunFG = "";
        if (this.cListServ == null)
            this.cListServ = "";
        if (this.cServTribMun == null)
            this.cServTribMun = "";
        if (this.cNatOp == null)
            this.cNatOp = "";
        if (this.indIncFisc == null)
            this.indIncFisc = "";
    }
    
    public String getvDeducISSQN()
    {
        return vDeducISSQN;
    }

    public void setvDeducISSQN(String vDeducISSQN)
    {
        this.vDeducISSQN = vDeducISSQN;
    }

    public String getvAliq()
    {
        return vAliq;
    }

    public void setvAliq(String vAliq)
    {
        this.vAliq = vAliq;
    }

    public String getcMunFG()
    {
        return cMunFG;
    }

    public void setcMunFG(String cMunFG)
    {
        this.cMunFG = cMunFG;
    }

    public String getcListServ()
    {
        return cListServ;
    }

    public void setcListServ(String cListServ)
    {
        this.cListServ = cListServ;
    }

    public String getcServTribMun()
    {
        return cServTribMun;
    }

    public void setcServTribMun(String cServTribMun)
    {
        this.cServTribMun = cServTribMun;
    }

    public String getcNatOp()
    {
        return cNatOp;
    }

    public void setcNatOp(String cNatOp)
    {
        this.cNatOp = cNatOp;
    }

    public String getIndIncFisc()
    {
        return indIncFisc;
    }

    public void setIndIncFisc(String indIncFisc)
    {
        this.indIncFisc = indIncFisc;
    }

    public String getvBC()
    {
        return vBC;
    }

    public void setvBC(String vBC)
    {
        this.vBC = vBC;
    }
}
