package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.TagOpener;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.LogCallFormatter;

/**
 * Builds the per-item tax tag arrays for an NFC-e. Each entry is a tag name joined by D_CERQUILHA
 * to its value.
 */
public class NFCe extends Utils {

    /**
     * Passed to arredondarTruncar and pesquisarValor, which depend on it for rounding and
     * configuration lookups.
     */
    private Context context;

    /**
     * Copies the SN500 tags from pszxImposto without computing anything; pszConteudoICMS is not
     * read here.
     */
    private String[] fnCalcularImpostoICMSSN500(String[] pszConteudoICMS, String[] pszxImposto) {
        try {
            String[] pszTagsImposto = new String[14];
            String nTag = "ICMS";

            pszTagsImposto[0] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN500";

            String nSubTag = "orig";
            String pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            pszTagsImposto[1] = nTag + "orig" + D_CERQUILHA + pszcValor;

            nSubTag = "CSOSN";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            pszTagsImposto[2] = nTag + "CSOSN" + D_CERQUILHA + pszcValor;

            nSubTag = "vBCSTRet";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            // The ST-retained group is all or nothing: vBCSTRet gates pST, vICMSSubstituto and
            // vICMSSTRet, and the other two groups below are gated the same way by their first
            // tag.
            if(!fnTaVazio(pszcValor)) {
                pszTagsImposto[3] = nTag + "vBCSTRet" + D_CERQUILHA + pszcValor;

                nSubTag = "pST";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[4] = nTag + "pST" + D_CERQUILHA + pszcValor;

                nSubTag = "vICMSSubstituto";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[5] = nTag + "vICMSSubstituto" + D_CERQUILHA + pszcValor;

                nSubTag = "vICMSSTRet";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[6] = nTag + "vICMSSTRet" + D_CERQUILHA + pszcValor;
            }

            nSubTag = "vBCFCPSTRet";
            if(!fnTaVazio(procurarTagPersistencia(nSubTag, pszxImposto))) {
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[7] = nTag + "vBCFCPSTRet" + D_CERQUILHA + pszcValor;

                nSubTag = "pFCPSTRet";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[8] = nTag + "pFCPSTRet" + D_CERQUILHA + pszcValor;

                nSubTag = "vFCPSTRet";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[9] = nTag + "vFCPSTRet" + D_CERQUILHA + pszcValor;
            }

            nSubTag = "pRedBCEfet";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if(!fnTaVazio(pszcValor)) {
                pszTagsImposto[10] = nTag + "pRedBCEfet" + D_CERQUILHA + pszcValor;

                nSubTag = "vBCEfet";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[11] = nTag + "vBCEfet" + D_CERQUILHA + pszcValor;

                nSubTag = "pICMSEfet";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[12] = nTag + "pICMSEfet" + D_CERQUILHA + pszcValor;

                nSubTag = "vICMSEfet";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[13] = nTag + "vICMSEfet" + D_CERQUILHA + pszcValor;
            }

            return pszTagsImposto;

        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Builds the SN900 tags. It takes vBC, pRedBC, pICMS and vICMS from pszxImposto when they are
     * supplied and derives the missing ones from the item values.
     */
    private String[] fnCalcularImpostoICMSSN900(String[] pszConteudoICMS, String[] pszxImposto) {
        try {
            double vBC = 0.0;
            double pRedBC = 0.0;
            double pICMS = 0.0;
            double vICMS = 0.0;

            // Each slot holds one tag at a fixed position; optional tags that are absent leave
            // their slot null, so callers must tolerate null entries.
            String[] pszTagsImposto = new String[10];
            String nSubTag = "vBC";
            String nTag = "ICMS";

            String pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if(!fnTaVazio(pszcValor)) {
                vBC = Double.valueOf(pszcValor);
            } else {
                // When no vBC is supplied, all four item fields must be numeric strings;
                // Double.valueOf throws NumberFormatException otherwise, and that passes through
                // the catch, which handles only TelleviaException.
                double vlUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszConteudoICMS));
                double qQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszConteudoICMS));
                double vDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszConteudoICMS));
                double vOutro = Double.valueOf(procurarTagPersistencia("pszvOutr", pszConteudoICMS));
                double vBruto = ItemTaxBaseCalculator.calculateGrossValue(vlUnitario, qQuantidade, vOutro, vDesc);
                vBC = arredondarTruncar(vBruto, 2, context);
            }

            nSubTag = "pRedBC";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if(!fnTaVazio(pszcValor)) {
                pRedBC = Double.valueOf(pszcValor);
                // The reduction must come before the vICMS step below, which taxes the reduced
                // base: vBC 100.00 with pRedBC 10 becomes 100.00 - 10.00 = 90.00.
                vBC = vBC - arredondarTruncar((pRedBC / 100) * vBC, 2, context);
            }

            nSubTag = "pICMS";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if(!fnTaVazio(pszcValor)) {
                pICMS = Double.valueOf(pszcValor);

                nSubTag = "vICMS";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                if(!fnTaVazio(pszcValor)) {
                    vICMS = Double.valueOf(pszcValor);
                } else {
                    // A supplied vICMS wins over this computed one; 18% of a 90.00 base gives
                    // 16.20. Without pICMS, vICMS stays 0.0 and the supplied vICMS is never read.
                    vICMS = arredondarTruncar((pICMS / 100) * vBC, 2, context);
                }
            }

            pszTagsImposto[0] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN900";

            nSubTag = "orig";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            pszTagsImposto[1] = nTag + "orig" + D_CERQUILHA + pszcValor;

            nSubTag = "CSOSN";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            pszTagsImposto[2] = nTag + "CSOSN" + D_CERQUILHA + pszcValor;

            nSubTag = "modBC";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            // All of the computed vBC, pRedBC, pICMS and vICMS are written only when modBC is
            // present; without it, slots 3 to 7 stay null even if the values were computed.
            if(!fnTaVazio(pszcValor)) {

                pszTagsImposto[3] = nTag + "ModBC" + D_CERQUILHA + pszcValor;

                pszTagsImposto[4] = nTag + "vBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(vBC));

                // A supplied pRedBC of 0 is treated as absent, so slot 5 stays null.
                if(pRedBC != 0) {
                    pszTagsImposto[5] = nTag + "pRedBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(pRedBC));
                }

                pszTagsImposto[6] = nTag + "pICMS" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(pICMS));
                pszTagsImposto[7] = nTag + "vICMS" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(vICMS));
            }

            nSubTag = "pCredSN";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if(!fnTaVazio(pszcValor)) {

                pszTagsImposto[8] = nTag + "pCredSN" + D_CERQUILHA + pszcValor;

                nSubTag = "vCredICMSSN";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);

                pszTagsImposto[9] = nTag + "vCredICMSSN" + D_CERQUILHA + pszcValor;
            }

            return pszTagsImposto;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Builds the ISSQN tags. vBC comes from pszvBC when it is supplied or from the item totals
     * otherwise, and vISSQN is derived from the aliquot.
     */
    private String[] fnCalcularImpostoISSQN(String[] pszConteudoIssqn, String[] pszxImposto) {
        try {

            String[] pszTagsImposto = new String[17];
            String nSubTag = "pszvBC";
            String nTag = "ISSQN";

            String pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            double vBC;
            if (!fnTaVazio(pszcValor)) {
                vBC = Double.valueOf(pszcValor);
            } else {
                double vlUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszConteudoIssqn));
                double qQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszConteudoIssqn));
                double vDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszConteudoIssqn));
                double vOutro = Double.valueOf(procurarTagPersistencia("pszvOutr", pszConteudoIssqn));
                double vBruto = ItemTaxBaseCalculator.calculateGrossValue(vlUnitario, qQuantidade, vOutro, vDesc);
                vBC = arredondarTruncar(vBruto, 2, context);
            }

            double vAliq = 0.0;
            double vISSQN = 0.0;
            nSubTag = "pszvAliq";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                vAliq = Double.valueOf(pszcValor);
                // With no aliquot, vISSQN stays 0.0 and slots 1 to 3 are still written. For
                // example, vBC 200.00 at vAliq 5 gives 10.00.
                vISSQN = arredondarTruncar((vAliq / 100) * vBC, 2, context);
            }

            pszTagsImposto[0] = "pszImpostoISS" + D_CERQUILHA + nTag;

            pszTagsImposto[1] = nTag + "vBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(vBC));

            // The aliquot keeps 4 decimals while the money values keep 2.
            pszTagsImposto[2] = nTag + "vAliq" + D_CERQUILHA + fnFormatarValor("%.4f", Double.valueOf(vAliq));

            pszTagsImposto[3] = nTag + "vISSQN" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(vISSQN));

            nSubTag = "pszcMunFG";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            // cMunFG, cListServ, indISS and indIncentivo are always written, even when empty; the
            // remaining optional tags are written only when present.
            pszTagsImposto[4] = nTag + "cMunFG" + D_CERQUILHA + pszcValor;

            nSubTag = "pszcListServ";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            pszTagsImposto[5] = nTag + "cListServ" + D_CERQUILHA + pszcValor;

            nSubTag = "pszvDeducao";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[6] = nTag + "vDeducao" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(pszcValor));
            }

            nSubTag = "pszvOutro";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[7] = nTag + "vOutro" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(pszcValor));
            }

            nSubTag = "pszvDescIncond";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[8] = nTag + "vDescIncond" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(pszcValor));
            }

            nSubTag = "pszvDescCond";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[9] = nTag + "vDescCond" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(pszcValor));
            }

            nSubTag = "pszvISSRet";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[10] = nTag + "vISSRet" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(pszcValor));
            }

            nSubTag = "pszindISS";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            pszTagsImposto[11] = nTag + "indISS" + D_CERQUILHA + pszcValor;

            nSubTag = "pszcServico";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[12] = nTag + "cServico" + D_CERQUILHA + pszcValor;
            }

            nSubTag = "pszcMun";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[13] = nTag + "cMun" + D_CERQUILHA + pszcValor;
            }

            nSubTag = "pszcPais";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[14] = nTag + "cPais" + D_CERQUILHA + pszcValor;
            }

            nSubTag = "psznProcesso";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[15] = nTag + "nProcesso" + D_CERQUILHA + pszcValor;
            }

            nSubTag = "pszindIncentivo";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            pszTagsImposto[16] = nTag + "indIncentivo" + D_CERQUILHA + pszcValor;

            return pszTagsImposto;

        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Validates the trace fields and stores them with setRastro. nLote must be 1 to 20 characters,
     * qLote 1 to 12, and dFab and dVal exactly 10.
     */
    private int fnConfRastro(String nLote,
                             String qLote,
                             String dFab,
                             String dVal,
                             String cAgreg) {
        try {
            String[] value = new String[6];

            value[0] = "ConfRastro" + D_CERQUILHA + "1";

            if(!fnValidarParametro(nLote, 1, 20))
                throw new TelleviaException(-99,"Erro encontrado: nLote invalido");
            value[1] = "nLote" + D_CERQUILHA + nLote;

            if(!fnValidarParametro(qLote, 1, 12))
                throw new TelleviaException(-99,"Erro encontrado: qLote invalido");

            // qLote may have at most 3 decimal places: "1.2345" is rejected and "2.5" is written
            // as "2.500".
            String decimais = null;
            if(qLote.contains("."))
                decimais = qLote.split("\\.")[1];

            if(decimais != null) {
                if(decimais.length() > 3)
                    throw new TelleviaException(-99,"Erro encontrado: qLote invalido");
            }

            value[2] = "qLote" + D_CERQUILHA + fnFormatarValor("%.3f", Double.valueOf(qLote));

            if(!fnValidarParametro(dFab, 10, 10))
                throw new TelleviaException(-99,"Erro encontrado: dFab invalido");
            // Only the length of 10 and the presence of a hyphen are checked here, not a full date
            // format.
            if(!dFab.contains("-"))
                throw new TelleviaException(-99,"Erro encontrado: dFab invalido");
            value[3] = "dFab" + D_CERQUILHA + dFab;

            if(!fnValidarParametro(dVal, 10, 10))
                throw new TelleviaException(-99,"Erro encontrado: dVal invalido");
            if(!dVal.contains("-"))
                throw new TelleviaException(-99,"Erro encontrado: dVal invalido");
            value[4] = "dVal" + D_CERQUILHA + dVal;

            // cAgreg is optional; the last slot stays null without it
            if(!fnTaVazio(cAgreg)) {
                if(!fnValidarParametro(cAgreg, 1, 20))
                    throw new TelleviaException(-99, "Erro encontrado: cAgreg invalido");
                value[5] = "cAgreg" + D_CERQUILHA + cAgreg;
            }

            // The trace data is stored only after every check has passed, so a rejected parameter
            // never leaves partial trace data behind.
            setRastro(value);

            // Success always returns 1; every validation failure throws TelleviaException with code
            // -99.
            return 1;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    private String[] fnTratarImpostoICMS(String[] pszConteudoICMS, String[] pszxImposto) {
        String[] impostoICMS = null;

        // The dispatch matches the exact, case-sensitive type name. An unknown name returns null,
        // and a missing tag value that is null would throw NullPointerException at equals.
        String nImposto = procurarTagPersistencia("pszImpostoICMS", pszConteudoICMS);
        if(nImposto.equals("ICMS00")) {
            impostoICMS = fnTratarICMS00(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMS10")) {
            impostoICMS = fnTratarICMS10(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMS20")) {
            impostoICMS = fnTratarICMS20(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMS30")) {
            impostoICMS = fnTratarICMS30(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMS40")) {
            impostoICMS = fnTratarICMS40(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMS51")) {
            impostoICMS = fnTratarICMS51(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMS60")) {
            impostoICMS = fnTratarICMS60(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMS70")) {
            impostoICMS = fnTratarICMS70(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMS90")) {
            impostoICMS = fnTratarICMS90(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMSPart")) {
            impostoICMS = fnTratarICMSPart(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMSST")) {
            impostoICMS = fnTratarICMSST(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMSSN101")) {
            impostoICMS = fnTratarICMSSN101(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMSSN102")) {
            impostoICMS = fnTratarICMSSN102(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMSSN201")) {
            impostoICMS = fnTratarICMSSN201(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMSSN202")) {
            impostoICMS = fnTratarICMSSN202(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMSSN500")) {
            impostoICMS = fnTratarICMSSN500(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMSSN900")) {
            impostoICMS = fnTratarICMSSN900(pszConteudoICMS, pszxImposto);
        }

        return impostoICMS;
    }

    /**
     * Computes ICMS00: vBC is the rounded gross item value and vICMS is pICMS percent of it.
     */
    private String[] fnTratarICMS00(String[] pszConteudoICMS, String[] pszxImposto) {
        String[] pszTagsImposto = new String[9];

        double pszPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszxImposto));
        double pszQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszxImposto));
        double pszvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszxImposto));
        double pszvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszxImposto));

        double vBruto = ItemTaxBaseCalculator.calculateGrossValue(pszPrecoUnitario,
                pszQuantidade, pszvOutr, pszvDesc);
        double vBC = arredondarTruncar(vBruto, 2, context);

        String nSubTag = "pszpICMS";
        double pICMS = Double.valueOf(procurarTagPersistencia(nSubTag, pszConteudoICMS));

        // The rate is rounded to 4 decimals before it is applied: pICMS 17.5 gives 0.1750, and
        // 0.1750 * 90.00 gives 15.75 after rounding to 2 places.
        double pLiquido = arredondarTruncar(pICMS / 100, 4, context);
        double vICMS = arredondarTruncar(pLiquido * vBC, 2, context);

        // The first entry of pszConteudoICMS is copied as is, so callers must place the tax-type
        // tag first.
        pszTagsImposto[0] = pszConteudoICMS[0];

        nSubTag = "pszOrig";
        String nTag = "ICMS";
        String pszcValor = procurarTagPersistencia(nSubTag, pszConteudoICMS);
        pszTagsImposto[1] = nTag + "orig" + D_CERQUILHA + pszcValor;

        nSubTag = "pszCST";
        pszcValor = procurarTagPersistencia(nSubTag, pszConteudoICMS);
        pszTagsImposto[2] = TagOpener.open("ICMSCST", D_CERQUILHA).append(pszcValor).toString();

        nSubTag = "pszModBC";
        pszcValor = procurarTagPersistencia(nSubTag, pszConteudoICMS);
        pszTagsImposto[3] = TagOpener.open("ICMSModBC", D_CERQUILHA).append(pszcValor).toString();

        pszTagsImposto[4] = TagValueFormatter.format(vBC, this, "%.2f", TagOpener.open("ICMSvBC", D_CERQUILHA));

        pszTagsImposto[5] = TagValueFormatter.format(pICMS, this, "%.2f", TagOpener.open("ICMSpICMS", D_CERQUILHA));

        pszTagsImposto[6] = TagValueFormatter.format(vICMS, this, "%.2f", TagOpener.open("ICMSvICMS", D_CERQUILHA));

        // FCP tags are only written from NT version 400 on
        int vrs = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
        // Below 400, slots 7 and 8 stay null; from 400 on, they are always written, as empty tags
        // when there is no pFCP. Integer.parseInt throws NumberFormatException if the stored
        // version is not an integer.
        if(vrs >= 400)
        {
            nSubTag = "pszpFCP";
            pszcValor = procurarTagPersistencia(nSubTag, pszConteudoICMS);
            if(!fnTaVazio(pszcValor))
            {
                double pszpFCP = Double.valueOf(pszcValor);
                // For example, pFCP 2 on a vBC of 90.00 gives vFCP 1.80.
                double vFCP = arredondarTruncar((pszpFCP / 100) * vBC, 2, context);

                pszTagsImposto[7] = TagValueFormatter.format(pszpFCP, this, "%.2f", TagOpener.open("ICMSpFCP", D_CERQUILHA));
                pszTagsImposto[8] = TagValueFormatter.format(vFCP, this, "%.2f", TagOpener.open("ICMSvFCP", D_CERQUILHA));
            }
            else
            {
                pszTagsImposto[7] = LogCallFormatter.format("ICMSpFCP", D_CERQUILHA, "");
                pszTagsImposto[8] = LogCallFormatter.format("ICMSvFCP", D_CERQUILHA, "");
            }
        }

        return pszTagsImposto;
    }

}
