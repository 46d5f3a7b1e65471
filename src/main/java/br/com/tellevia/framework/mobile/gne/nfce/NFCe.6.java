package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Builds, for each ICMS case, a String array of entries in the form name + D_CERQUILHA + value.
 * Amounts are read from aTaxValues, and item price and quantity from aTaxInfo. Optional groups
 * that are absent leave their slots null, so consumers must skip null entries.
 */
public class NFCe extends Utils {

    /**
     * Passed to every Utils.arredondarTruncar call, so all rounding here goes through it.
     */
    private Context context;

    private String[] fnCalcularImpostoICMS20(String[] aTaxInfo, String[] aTaxValues) throws TelleviaException {

        double vBC = 0.0;
        double pRedBC = 0.0;
        double pICMS = 0.0;
        double vICMS = 0.0;
        double vBCFCP = 0.0;
        double pFCP = 0.0;
        double vFCP = 0.0;

        String CST = "ICMSCST";
        String modBC = "ICMSModBC";
        String vBC_ = "ICMSvBC";
        String pRedBC_ = "ICMSpRedBC";
        String pICMS_ = "ICMSpICMS";
        String vICMS_ = "ICMSvICMS";
        String vBCFCP_ = "ICMSvBCFCP";
        String pFCP_ = "ICMSpFCP";
        String vFCP_ = "ICMSvFCP";
        String vICMSDeson_ = "ICMSvICMSDeson";
        String motDesICMS = "ICMSmotDesICMS";
        String orig = "ICMSorig";
        String pszImpostoICMS = "pszImpostoICMS";

        try {
            String[] aICMS20 = new String[13];

            // An explicit vBC wins. Otherwise the base is computed from unit price, quantity,
            // other charges and discount, then rounded or truncated to 2 places. All four item
            // tags must then parse as numbers.
            String sTag = Utils.procurarTagPersistencia("vBC", aTaxValues);

            if (Utils.fnTaVazio(sTag)) {
                String sValUnit = Utils.procurarTagPersistencia("pszPrecoUnitario", aTaxInfo);
                String sQuant = Utils.procurarTagPersistencia("pszQuantidade", aTaxInfo);
                String sValDesc = Utils.procurarTagPersistencia("pszvDesc", aTaxInfo);
                String sValAce = Utils.procurarTagPersistencia("pszvOutr", aTaxInfo);

                vBC = ItemTaxBaseCalculator.calculateBase(Double.valueOf(sValUnit),
                        Double.valueOf(sQuant), Double.valueOf(sValAce), Double.valueOf(sValDesc));
                vBC = Utils.arredondarTruncar(vBC, 2, context);
            } else
                vBC = Double.valueOf(sTag);

            // pRedBC is required for ICMS20. It has no emptiness check, so a missing or
            // non-numeric value makes Double.valueOf throw a NumberFormatException, which the
            // TelleviaException catch does not intercept.
            pRedBC = Double.valueOf(Utils.procurarTagPersistencia("pRedBC", aTaxValues));
            // The reduction must come before vICMS and vBCFCP are derived, because both use the
            // reduced base. Example: 100.00 with pRedBC 10 becomes 90.00.
            vBC -= Utils.arredondarTruncar(vBC * (pRedBC / 100), 2, context);

            String vPrecoTotal = Utils.procurarTagPersistencia("pICMS", aTaxValues);

            // rate adjusted by the base reduction percentage
            pICMS = Utils.arredondarTruncar(Double.valueOf(vPrecoTotal) / (1 - (pRedBC / 100)), 2, context);


            // An explicit vICMS is used as given and is not checked against pICMS times vBC.
            sTag = Utils.procurarTagPersistencia("vICMS", aTaxValues);

            if (!Utils.fnTaVazio(sTag))
                vICMS = Double.valueOf(sTag);
            else
                vICMS = Utils.arredondarTruncar((pICMS / 100) * vBC, 2, context);

            sTag = Utils.procurarTagPersistencia("pFCP", aTaxValues);

            // The FCP group is computed only when pFCP is present. vBCFCP defaults to the already
            // reduced vBC.
            if (!Utils.fnTaVazio(sTag)) {
                pFCP = Double.valueOf(sTag);

                sTag = Utils.procurarTagPersistencia("vBCFCP", aTaxValues);

                if (!Utils.fnTaVazio(sTag))
                    vBCFCP = Double.valueOf(sTag);
                else
                    vBCFCP = vBC;

                sTag = Utils.procurarTagPersistencia("vFCP", aTaxValues);

                if (!Utils.fnTaVazio(sTag))
                    vFCP = Double.valueOf(sTag);
                else
                    vFCP = Utils.arredondarTruncar((pFCP / 100) * vBCFCP, 2, context);
            }

            // Slot positions are fixed regardless of which optional groups are filled.
            aICMS20[0] = pszImpostoICMS + D_CERQUILHA + "ICMS20";
            aICMS20[1] = orig + D_CERQUILHA + Utils.procurarTagPersistencia("orig", aTaxValues);
            aICMS20[2] = CST + D_CERQUILHA + Utils.procurarTagPersistencia("CST", aTaxValues);
            aICMS20[3] = modBC + D_CERQUILHA + Utils.procurarTagPersistencia("modBC", aTaxValues);
            aICMS20[4] = pRedBC_ + D_CERQUILHA + fnFormatarValor("%.2f", pRedBC);
            aICMS20[5] = vBC_ + D_CERQUILHA + fnFormatarValor("%.2f", vBC);
            aICMS20[6] = pICMS_ + D_CERQUILHA + fnFormatarValor("%.2f", pICMS);
            aICMS20[7] = vICMS_ + D_CERQUILHA + fnFormatarValor("%.2f", vICMS);

            // pFCP given as 0 is treated like an absent pFCP, and slots 8 to 10 stay null.
            if (pFCP != 0) {
                aICMS20[8] = vBCFCP_ + D_CERQUILHA + fnFormatarValor("%.2f", vBCFCP);
                aICMS20[9] = pFCP_ + D_CERQUILHA + fnFormatarValor("%.2f", pFCP);
                aICMS20[10] = vFCP_ + D_CERQUILHA + fnFormatarValor("%.2f", vFCP);
            }

            sTag = Utils.procurarTagPersistencia("vICMSDeson", aTaxValues);

            // motDesICMS is written whenever vICMSDeson is present, even if motDesICMS itself is
            // empty.
            if (!Utils.fnTaVazio(sTag)) {
                aICMS20[11] = vICMSDeson_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("motDesICMS", aTaxValues);
                aICMS20[12] = motDesICMS + D_CERQUILHA + sTag;
            }
            return aICMS20;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * No arithmetic: orig and CST are always written. Slots 3 and 4 are filled only when
     * vICMSDeson is present.
     */
    private String[] fnCalcularImpostoICMS40(String[] aTaxInfo, String[] aTaxValues) throws TelleviaException {
        String CST = "ICMSCST";
        String vICMSDeson_ = "ICMSvICMSDeson";
        String motDesICMS = "ICMSmotDesICMS";
        String orig = "ICMSorig";
        String pszImpostoICMS = "pszImpostoICMS";
        String sTag;

        try {
            String[] aICMS40 = new String[5];

            aICMS40[0] = pszImpostoICMS + D_CERQUILHA + "ICMS40";
            aICMS40[1] = orig + D_CERQUILHA + Utils.procurarTagPersistencia("orig", aTaxValues);
            aICMS40[2] = CST + D_CERQUILHA + Utils.procurarTagPersistencia("CST", aTaxValues);

            sTag = Utils.procurarTagPersistencia("vICMSDeson", aTaxValues);

            if (!Utils.fnTaVazio(sTag)) {
                aICMS40[3] = vICMSDeson_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("motDesICMS", aTaxValues);
                aICMS40[4] = motDesICMS + D_CERQUILHA + sTag;
            }
            return aICMS40;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Derives vICMSMonoDif as quantity times adRemICMSDif, rounded or truncated to 2 places,
     * unless it is given explicitly. Example: 10 × 0.1234 = 1.234, which becomes 1.23.
     */
    private String[] fnCalcularImpostoICMS53(String[] aTaxInfo, String[] aTaxValues) throws TelleviaException {
        double pszQuant = 0;
        double adRemICMSDif = 0;
        double vICMSMonoDif = 0;

        String CST = "ICMSCST";
        String adRemICMSDif_ = "ICMSadRemICMSDif";
        String vICMSMonoDif_ = "ICMSvICMSMonoDif";
        String orig = "ICMSorig";
        String pszImpostoICMS = "pszImpostoICMS";
        String sTag;

        try {
            String[] aICMS53 = new String[5];

            pszQuant = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", aTaxInfo));
            // adRemICMSDif is required and must be numeric, even when vICMSMonoDif is supplied.
            adRemICMSDif = Double.valueOf(Utils.procurarTagPersistencia("adRemICMSDif", aTaxValues));

            sTag = Utils.procurarTagPersistencia("vICMSMonoDif", aTaxValues);

            if (!Utils.fnTaVazio(sTag))
                vICMSMonoDif = Double.valueOf(sTag);
            else
                vICMSMonoDif = Utils.arredondarTruncar(pszQuant * adRemICMSDif, 2, context);

            aICMS53[0] = pszImpostoICMS + D_CERQUILHA + "ICMS53";
            aICMS53[1] = orig + D_CERQUILHA + Utils.procurarTagPersistencia("orig", aTaxValues);
            aICMS53[2] = CST + D_CERQUILHA + Utils.procurarTagPersistencia("CST", aTaxValues);
            // adRemICMSDif is written as the raw input string, while vICMSMonoDif is reformatted
            // with two decimals.
            aICMS53[3] = adRemICMSDif_ + D_CERQUILHA + Utils.procurarTagPersistencia("adRemICMSDif", aTaxValues);
            aICMS53[4] = vICMSMonoDif_ + D_CERQUILHA + fnFormatarValor("%.2f", vICMSMonoDif);
            return aICMS53;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Pure pass-through: values are copied as strings without parsing or rounding. Each of the
     * three groups is written only when its first tag is non-empty. The remaining tags in a group
     * are then written even if empty.
     */
    private String[] fnCalcularImpostoICMS60(String[] aTaxInfo, String[] aTaxValues) throws TelleviaException {
        String CST = "ICMSCST";
        String vBCSTRet_ = "ICMSvBCSTRet";
        String pST_ = "ICMSpST";
        String vICMSSubstituto_ = "ICMSvICMSSubstituto";
        String vICMSSTRet_ = "ICMSvICMSSTRet";
        String vBCFCPSTRet_ = "ICMSvBCFCPSTRet";
        String pFCPSTRet_ = "ICMSpFCPSTRet";
        String vFCPSTRet_ = "ICMSvFCPSTRet";
        String pRedBCEfet_ = "ICMSpRedBCEfet";
        String vBCEfet_ = "ICMSvBCEfet";
        String pICMSEfet_ = "ICMSpICMSEfet";
        String vICMSEfet_ = "ICMSvICMSEfet";
        String orig = "ICMSorig";
        String pszImpostoICMS = "pszImpostoICMS";
        String sTag;

        try {
            String[] aICMS60 = new String[14];

            aICMS60[0] = pszImpostoICMS + D_CERQUILHA + "ICMS60";
            aICMS60[1] = orig + D_CERQUILHA + Utils.procurarTagPersistencia("orig", aTaxValues);
            aICMS60[2] = CST + D_CERQUILHA + Utils.procurarTagPersistencia("CST", aTaxValues);

            sTag = Utils.procurarTagPersistencia("vBCSTRet", aTaxValues);

            if (!Utils.fnTaVazio(sTag)) {
                aICMS60[3] = vBCSTRet_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("pST", aTaxValues);
                aICMS60[4] = pST_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("vICMSSubstituto", aTaxValues);
                aICMS60[5] = vICMSSubstituto_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("vICMSSTRet", aTaxValues);
                aICMS60[6] = vICMSSTRet_ + D_CERQUILHA + sTag;
            }

            sTag = Utils.procurarTagPersistencia("vBCFCPSTRet", aTaxValues);

            if (!Utils.fnTaVazio(sTag)) {
                aICMS60[7] = vBCFCPSTRet_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("pFCPSTRet", aTaxValues);
                aICMS60[8] = pFCPSTRet_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("vFCPSTRet", aTaxValues);
                aICMS60[9] = vFCPSTRet_ + D_CERQUILHA + sTag;
            }

            sTag = Utils.procurarTagPersistencia("pRedBCEfet", aTaxValues);

            if (!Utils.fnTaVazio(sTag)) {
                aICMS60[10] = pRedBCEfet_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("vBCEfet", aTaxValues);
                aICMS60[11] = vBCEfet_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("pICMSEfet", aTaxValues);
                aICMS60[12] = pICMSEfet_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("vICMSEfet", aTaxValues);
                aICMS60[13] = vICMSEfet_ + D_CERQUILHA + sTag;
            }
            return aICMS60;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Same structure as ICMS53, using adRemICMSRet and vICMSMonoRet.
     */
    private String[] fnCalcularImpostoICMS61(String[] aTaxInfo, String[] aTaxValues) throws TelleviaException {
        double pszQuant = 0;
        double adRemICMSRet = 0;
        double vICMSMonoRet = 0;

        String CST = "ICMSCST";
        String adRemICMSRet_ = "ICMSadRemICMSRet";
        String vICMSMonoRet_ = "ICMSvICMSMonoRet";
        String orig = "ICMSorig";
        String pszImpostoICMS = "pszImpostoICMS";
        String sTag;

        try {
            String[] aICMS61 = new String[5];

            pszQuant = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", aTaxInfo));
            adRemICMSRet = Double.valueOf(Utils.procurarTagPersistencia("adRemICMSRet", aTaxValues));

            sTag = Utils.procurarTagPersistencia("vICMSMonoRet", aTaxValues);

            if (!Utils.fnTaVazio(sTag))
                vICMSMonoRet = Double.valueOf(sTag);
            else
                vICMSMonoRet = Utils.arredondarTruncar(pszQuant * adRemICMSRet, 2, context);

            aICMS61[0] = pszImpostoICMS + D_CERQUILHA + "ICMS61";
            aICMS61[1] = orig + D_CERQUILHA + Utils.procurarTagPersistencia("orig", aTaxValues);
            aICMS61[2] = CST + D_CERQUILHA + Utils.procurarTagPersistencia("CST", aTaxValues);
            aICMS61[3] = adRemICMSRet_ + D_CERQUILHA + Utils.procurarTagPersistencia("adRemICMSRet", aTaxValues);
            aICMS61[4] = vICMSMonoRet_ + D_CERQUILHA + fnFormatarValor("%.2f", vICMSMonoRet);
            return aICMS61;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Like ICMS20, except that pRedBC, pICMS and pFCP are all optional. pICMS is used as given,
     * without the reduction adjustment.
     */
    private String[] fnCalcularImpostoICMS90(String[] aTaxInfo, String[] aTaxValues) throws TelleviaException {
        double vBC = 0.0;
        double pRedBC = 0.0;
        double pICMS = 0.0;
        double vICMS = 0.0;
        double vBCFCP = 0.0;
        double pFCP = 0.0;
        double vFCP = 0.0;

        String CST = "ICMSCST";
        String modBC = "ICMSModBC";
        String vBC_ = "ICMSvBC";
        String pRedBC_ = "ICMSpRedBC";
        String pICMS_ = "ICMSpICMS";
        String vICMS_ = "ICMSvICMS";
        String vBCFCP_ = "ICMSvBCFCP";
        String pFCP_ = "ICMSpFCP";
        String vFCP_ = "ICMSvFCP";
        String vICMSDeson_ = "ICMSvICMSDeson";
        String motDesICMS = "ICMSmotDesICMS";
        String orig = "ICMSorig";
        String pszImpostoICMS = "pszImpostoICMS";

        try {
            String[] aICMS90 = new String[13];

            String sTag = Utils.procurarTagPersistencia("vBC", aTaxValues);

            if (Utils.fnTaVazio(sTag)) {
                String sValUnit = Utils.procurarTagPersistencia("pszPrecoUnitario", aTaxInfo);
                String sQuant = Utils.procurarTagPersistencia("pszQuantidade", aTaxInfo);
                String sValDesc = Utils.procurarTagPersistencia("pszvDesc", aTaxInfo);
                String sValAce = Utils.procurarTagPersistencia("pszvOutr", aTaxInfo);

                vBC = ItemTaxBaseCalculator.calculateBase(Double.valueOf(sValUnit),
                        Double.valueOf(sQuant), Double.valueOf(sValAce), Double.valueOf(sValDesc));
                vBC = Utils.arredondarTruncar(vBC, 2, context);
            } else
                vBC = Double.valueOf(sTag);

            sTag = Utils.procurarTagPersistencia("pRedBC", aTaxValues);

            // Without pRedBC the base is left unreduced and pRedBC stays 0.
            if (!Utils.fnTaVazio(sTag)) {
                pRedBC = Double.valueOf(sTag);
                vBC -= Utils.arredondarTruncar((pRedBC / 100) * vBC, 2, context);
            }

            sTag = Utils.procurarTagPersistencia("pICMS", aTaxValues);

            // Without pICMS, vICMS stays 0 even if a vICMS tag is present.
            if (!Utils.fnTaVazio(sTag)) {
                pICMS = Double.valueOf(sTag);

                sTag = Utils.procurarTagPersistencia("vICMS", aTaxValues);

                if (!Utils.fnTaVazio(sTag))
                    vICMS = Double.valueOf(sTag);
                else
                    vICMS = Utils.arredondarTruncar((pICMS / 100) * vBC, 2, context);
            }

            sTag = Utils.procurarTagPersistencia("pFCP", aTaxValues);

            if (!Utils.fnTaVazio(sTag)) {
                pFCP = Double.valueOf(sTag);

                sTag = Utils.procurarTagPersistencia("vBCFCP", aTaxValues);

                if (!Utils.fnTaVazio(sTag))
                    vBCFCP = Double.valueOf(sTag);
                else
                    vBCFCP = vBC;

                sTag = Utils.procurarTagPersistencia("vFCP", aTaxValues);

                if (!Utils.fnTaVazio(sTag))
                    vFCP = Double.valueOf(sTag);
                else
                    vFCP = Utils.arredondarTruncar((pFCP / 100) * vBCFCP, 2, context);
            }

            aICMS90[0] = pszImpostoICMS + D_CERQUILHA + "ICMS90";
            aICMS90[1] = orig + D_CERQUILHA + Utils.procurarTagPersistencia("orig", aTaxValues);
            aICMS90[2] = CST + D_CERQUILHA + Utils.procurarTagPersistencia("CST", aTaxValues);

            sTag = Utils.procurarTagPersistencia("modBC", aTaxValues);

            // modBC controls slots 3 to 7. Without it, vBC, pICMS and vICMS are left out, although
            // vBC is still used for the FCP base.
            if (!Utils.fnTaVazio(sTag)) {
                aICMS90[3] = modBC + D_CERQUILHA + sTag;
                aICMS90[4] = vBC_ + D_CERQUILHA + fnFormatarValor("%.2f", vBC);
                // pRedBC is emitted only when non-zero, so an explicit 0 and an absent value look
                // the same.
                if (pRedBC != 0)
                    aICMS90[5] = pRedBC_ + D_CERQUILHA + fnFormatarValor("%.2f", pRedBC);

                aICMS90[6] = pICMS_ + D_CERQUILHA + fnFormatarValor("%.2f", pICMS);
                aICMS90[7] = vICMS_ + D_CERQUILHA + fnFormatarValor("%.2f", vICMS);
            }

            if (pFCP != 0) {
                aICMS90[8] = vBCFCP_ + D_CERQUILHA + fnFormatarValor("%.2f", vBCFCP);
                aICMS90[9] = pFCP_ + D_CERQUILHA + fnFormatarValor("%.2f", pFCP);
                aICMS90[10] = vFCP_ + D_CERQUILHA + fnFormatarValor("%.2f", vFCP);
            }

            sTag = Utils.procurarTagPersistencia("vICMSDeson", aTaxValues);

            if (!Utils.fnTaVazio(sTag)) {
                aICMS90[11] = vICMSDeson_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("motDesICMS", aTaxValues);
                aICMS90[12] = motDesICMS + D_CERQUILHA + sTag;
            }
            return aICMS90;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * No calculation and no null slots: the array always has exactly three entries.
     */
    private String[] fnCalcularImpostoICMSSN102(String[] aTaxInfo, String[] aTaxValues) throws TelleviaException {
        String csosn = "ICMSCSOSN";
        String orig = "ICMSorig";
        String pszImpostoICMS = "pszImpostoICMS";

        try {
            return new String[]{pszImpostoICMS + D_CERQUILHA + "ICMSSN102", orig + D_CERQUILHA + Utils.procurarTagPersistencia("orig", aTaxValues), csosn + D_CERQUILHA + Utils.procurarTagPersistencia("CSOSN", aTaxValues)};
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

}
