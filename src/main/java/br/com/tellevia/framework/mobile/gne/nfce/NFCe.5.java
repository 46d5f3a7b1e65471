package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils
{
    private Context context;

    /**
     * This validates the ISSQN fields and stores them as key and value pairs joined by
     * Utils.D_CERQUILHA. It returns 1 on success. Any rejected field throws TelleviaException -99,
     * and nothing is stored through setImpostoISS in that case.
     */
    private int fnConfImpostoISSQN(String pszvBC, String pszvAliq, String pszvISSQN, String pszcMunFG,
                                   String pszcListServ, String pszvDeducao, String pszvOutro, String pszvDescIncond,
                                   String pszvDescCond, String pszvISSRet, String pszindISS, String pszcServico,
                                   String pszcMun, String pszcPais, String pszNProcesso, String pszindIncentivo)
    {
        final String d_szImpostoISS      = "pszImpostoISS";
        final String d_szConfImposto     = "ConfImposto";
        final String d_szvBC             = "pszvBC";
        final String d_szvAliq           = "pszvAliq";
        final String d_szvISSQN          = "pszvISSQN";
        final String d_szcMunFG          = "pszcMunFG";
        final String d_szcListServ       = "pszcListServ";
        final String d_szvDeducao        = "pszvDeducao";
        final String d_szvOutro          = "pszvOutro";
        final String d_szvDescIncond     = "pszvDescIncond";
        final String d_szvDescCond       = "pszvDescCond";
        final String d_szvISSRet         = "pszvISSRet";
        final String d_szindISS          = "pszindISS";
        final String d_szcServico        = "pszcServico";
        final String d_szcMun            = "pszcMun";
        final String d_szcPais           = "pszcPais";
        final String d_szNProcesso       = "psznProcesso";
        final String d_szindIncentivo    = "pszindIncentivo";

        try
        {
            // Normalization must run before the empty checks and patterns below. The decimal
            // patterns expect a dot and a fixed number of decimals.
            pszvBC = Utils.fnNormalizarDecimais(pszvBC);
            pszvAliq = Utils.fnNormalizarDecimais(pszvAliq);
            pszvISSQN = Utils.fnNormalizarDecimais(pszvISSQN);
            pszvDeducao = Utils.fnNormalizarDecimais(pszvDeducao);
            pszvOutro = Utils.fnNormalizarDecimais(pszvOutro);
            pszvDescIncond = Utils.fnNormalizarDecimais(pszvDescIncond);
            pszvDescCond = Utils.fnNormalizarDecimais(pszvDescCond);
            pszvISSRet = Utils.fnNormalizarDecimais(pszvISSRet);

            // There is one fixed slot per field. Slots 0 and 1 are always filled. An optional
            // field left empty leaves its slot null, and the array still goes to setImpostoISS
            // with those nulls.
            String vTaTags[] = new String[18];

            vTaTags[0] = d_szConfImposto + Utils.D_CERQUILHA + "1";
            vTaTags[1] = d_szImpostoISS + Utils.D_CERQUILHA + "ISSQN";

            // Campos obrigatorios do ISSQN
            if(Utils.fnTaVazio(pszvAliq) || Utils.fnTaVazio(pszcMunFG) || Utils.fnTaVazio(pszcListServ) || Utils.fnTaVazio(pszindISS) || Utils.fnTaVazio(pszindIncentivo))
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ISSQN invalidos/nulos");

            // This stores the raw vBC before it is checked, so whatever was passed is kept even
            // when the vBC pattern below throws, and an empty vBC is stored too.
            this.setvBCISSQN(pszvBC);

            // The else pairs with the inner if, so an empty vBC is skipped. A non-empty vBC needs
            // 1 to 13 integer digits and exactly two decimals: 1234.50 passes and 1234.5 throws.
            if(!Utils.fnTaVazio(pszvBC))
                if(!pszvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                else
                    vTaTags[2] = d_szvBC + Utils.D_CERQUILHA + pszvBC;

            // pszvAliq is non-empty here because of the mandatory check above, so matches is
            // called without a null guard. It allows 1 to 3 integer digits and 2 to 4 decimals,
            // e.g. 5.00 or 2.0125.
            if(pszvAliq.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                vTaTags[3] = d_szvAliq + Utils.D_CERQUILHA + pszvAliq;
            else
                throw new TelleviaException(-99, "Erro encontrado: vAliq invalido");

            if(!Utils.fnTaVazio(pszvISSQN))
                if(!pszvISSQN.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vISSQN invalido");
                else
                    vTaTags[4] = d_szvISSQN + Utils.D_CERQUILHA + pszvISSQN;

            // This must be exactly seven digits. cMun below follows the same rule but is optional.
            if(pszcMunFG.matches("^[0-9]{7}$"))
                vTaTags[5] = d_szcMunFG + Utils.D_CERQUILHA + pszcMunFG;
            else
                throw new TelleviaException(-99, "Erro encontrado: cMunFG invalido");

            // Any five characters are accepted, not only digits.
            if(pszcListServ.matches("^.{5}$"))
                vTaTags[6] = d_szcListServ + Utils.D_CERQUILHA + pszcListServ;
            else
                throw new TelleviaException(-99, "Erro encontrado: cListServ invalido");

            if(!Utils.fnTaVazio(pszvDeducao))
                if(!pszvDeducao.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vDeducao invalido");
                else
                    vTaTags[7] = d_szvDeducao + Utils.D_CERQUILHA + pszvDeducao;

            if(!Utils.fnTaVazio(pszvOutro))
                if(!pszvOutro.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vOutro invalido");
                else
                    vTaTags[8] = d_szvOutro + Utils.D_CERQUILHA + pszvOutro;

            if(!Utils.fnTaVazio(pszvDescIncond))
                if(!pszvDescIncond.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vDescIncond invalido");
                else
                    vTaTags[9] = d_szvDescIncond + Utils.D_CERQUILHA + pszvDescIncond;

            if(!Utils.fnTaVazio(pszvDescCond))
                if(!pszvDescCond.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vDescCond invalido");
                else
                    vTaTags[10] = d_szvDescCond + Utils.D_CERQUILHA + pszvDescCond;

            if(!Utils.fnTaVazio(pszvISSRet))
                if(!pszvISSRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vISSRet invalido");
                else
                    vTaTags[11] = d_szvISSRet + Utils.D_CERQUILHA + pszvISSRet;

            // One or two digits are accepted.
            if(pszindISS.matches("^[0-9]{1,2}$"))
                vTaTags[12] = d_szindISS + Utils.D_CERQUILHA + pszindISS;
            else
                throw new TelleviaException(-99, "Erro encontrado: indISS invalido");

            // Any 1 to 20 characters are accepted.
            if(!Utils.fnTaVazio(pszcServico))
                if(!pszcServico.matches("^.{1,20}$"))
                    throw new TelleviaException(-99, "Erro encontrado: cServico invalido");
                else
                    vTaTags[13] = d_szcServico + Utils.D_CERQUILHA + pszcServico;

            if(!Utils.fnTaVazio(pszcMun))
                if(!pszcMun.matches("^[0-9]{7}$"))
                    throw new TelleviaException(-99, "Erro encontrado: cMun invalido");
                else
                    vTaTags[14] = d_szcMun + Utils.D_CERQUILHA + pszcMun;

            // This must be exactly four digits when given.
            if(!Utils.fnTaVazio(pszcPais))
                if(!pszcPais.matches("^[0-9]{4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: cPais invalido");
                else
                    vTaTags[15] = d_szcPais + Utils.D_CERQUILHA + pszcPais;

            // Any 1 to 30 characters are accepted. The tag key is spelled with a lowercase n.
            if(!Utils.fnTaVazio(pszNProcesso))
                if(!pszNProcesso.matches("^.{1,30}$"))
                    throw new TelleviaException(-99, "Erro encontrado: nProcesso invalido");
                else
                    vTaTags[16] = d_szNProcesso + Utils.D_CERQUILHA + pszNProcesso;

            // Exactly one digit is accepted.
            if(pszindIncentivo.matches("^[0-9]$"))
                vTaTags[17] = d_szindIncentivo + Utils.D_CERQUILHA + pszindIncentivo;
            else
                throw new TelleviaException(-99, "Erro encontrado: indIncentivo invalido");

            this.setImpostoISS(vTaTags);

            return 1;
        }
        catch(TelleviaException ex)
        {
            // This is rethrown unchanged. Only TelleviaException is caught, and other exceptions
            // pass through as well.
            throw ex;
        }
    }

    /**
     * This dispatches on the stored ImpostoICMS tag with an exact, case-sensitive match. Any name
     * not listed throws TelleviaException -99.
     */
    private String[] fnCalcularImpostoICMS(String vTaTagsItem[], String vTaTags[])
    {
        try
        {
            String szImposto;

            szImposto = Utils.procurarTagPersistencia("ImpostoICMS", vTaTags);

            if(szImposto.equals("ICMS00"))
                return fnCalcularImpostoICMS00(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMS02"))
                return fnCalcularImpostoICMS02(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMS15"))
                return fnCalcularImpostoICMS15(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMS20"))
                return fnCalcularImpostoICMS20(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMS40"))
                return fnCalcularImpostoICMS40(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMS60"))
                return fnCalcularImpostoICMS60(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMS61"))
                return fnCalcularImpostoICMS61(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMS90"))
                return fnCalcularImpostoICMS90(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMSSN102"))
                return fnCalcularImpostoICMSSN102(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMSSN500"))
                return fnCalcularImpostoICMSSN500(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMSSN900"))
                return fnCalcularImpostoICMSSN900(vTaTagsItem, vTaTags);
            else
                throw new TelleviaException(-99, "Erro encontrado: ICMS informado nao encontrado");
        }
        catch(TelleviaException ex)
        {
            throw ex;
        }
    }

    /**
     * If vBC is stored, it is used as given. Otherwise it is derived from the item and passed
     * through arredondarTruncar to two places. vICMS follows the same pattern: with a base of
     * 100.00 and a pICMS of 18, vICMS is 18.00. A stored vICMS is used as given and not checked
     * against pICMS times the base.
     */
    private String[] fnCalcularImpostoICMS00(String[] vTaTagsItem, String[] vTaTags)
    {
        final String d_szpszImpostoICMS = "pszImpostoICMS";
        final String d_szorig           = "ICMSorig";
        final String d_szCST            = "ICMSCST";
        final String d_szModBC          = "ICMSModBC";
        final String d_szvBC            = "ICMSvBC";
        final String d_szpICMS          = "ICMSpICMS";
        final String d_szvICMS          = "ICMSvICMS";
        final String d_szpFCP           = "ICMSpFCP";
        final String d_szvFCP           = "ICMSvFCP";

        try
        {
            String vTaICMS00[] = new String[9];
            String szBC;
            double dBC = 0.0, dpICMS = 0.0, dvICMS = 0.0, dpFCP = 0.0, dvFCP = 0.0;

            // Base de calculo informada ou calculada a partir dos valores do item
            if(!Utils.fnTaVazio(szBC = Utils.procurarTagPersistencia("vBC", vTaTags)))
                dBC = Double.valueOf(szBC);
            else
            {
                // These item tags must parse as numbers. Double.valueOf throws
                // NumberFormatException on an empty or non-numeric value, and the TelleviaException
                // catch does not stop it.
                double dPrecoUnitario = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", vTaTagsItem));
                double dQuantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", vTaTagsItem));
                double dvDesc = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", vTaTagsItem));
                double dvOutr = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", vTaTagsItem));
                // The arguments go in the order price, quantity, other charges, discount, which
                // differs from the order they are read in.
                dBC = ItemTaxBaseCalculator.calculate(dPrecoUnitario, dQuantidade, dvOutr, dvDesc);
                dBC = Utils.arredondarTruncar(dBC, 2, context);
            }

            // pICMS is always required, even when vICMS is supplied.
            dpICMS = Double.valueOf(Utils.procurarTagPersistencia("pICMS", vTaTags));

            // szBC is reused here as scratch for each optional tag.
            if(!Utils.fnTaVazio(szBC = Utils.procurarTagPersistencia("vICMS", vTaTags)))
                dvICMS = Double.valueOf(szBC);
            else
                dvICMS = Utils.arredondarTruncar((dpICMS / 100.0) * dBC, 2, context);

            // FCP is computed only when pFCP is stored. vFCP then comes from the stored value or
            // from pFCP percent of the base, e.g. 2 percent of 100.00 gives 2.00.
            if(!Utils.fnTaVazio(szBC = Utils.procurarTagPersistencia("pFCP", vTaTags)))
            {
                dpFCP = Double.valueOf(szBC);

                if(!Utils.fnTaVazio(szBC = Utils.procurarTagPersistencia("vFCP", vTaTags)))
                    dvFCP = Double.valueOf(szBC);
                else
                    dvFCP = Utils.arredondarTruncar((dpFCP / 100.0) * dBC, 2, context);
            }

            vTaICMS00[0] = d_szpszImpostoICMS + Utils.D_CERQUILHA + "ICMS00";
            vTaICMS00[1] = d_szorig + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("orig", vTaTags);
            vTaICMS00[2] = d_szCST + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("CST", vTaTags);
            vTaICMS00[3] = d_szModBC + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("modBC", vTaTags);
            vTaICMS00[4] = d_szvBC + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dBC));
            vTaICMS00[5] = d_szpICMS + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dpICMS));
            vTaICMS00[6] = d_szvICMS + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dvICMS));

            // An explicit pFCP of 0 also drops both FCP entries, leaving slots 7 and 8 null.
            if(dpFCP != 0.0)
            {
                vTaICMS00[7] = d_szpFCP + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dpFCP));
                vTaICMS00[8] = d_szvFCP + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dvFCP));
            }

            return vTaICMS00;
        }
        catch(TelleviaException ex)
        {
            throw ex;
        }
    }

    /**
     * The amount is quantity times the ad rem rate unless vICMSMono is stored, e.g. 10 units at
     * 1.50 gives 15.00.
     */
    private String[] fnCalcularImpostoICMS02(String[] vTaTagsItem, String[] vTaTags)
    {
        final String d_szpszImpostoICMS     = "pszImpostoICMS";
        final String d_szorig               = "ICMSorig";
        final String d_szCST                = "ICMSCST";
        final String d_szadRemICMS          = "ICMSadRemICMS";
        final String d_szvICMSMono          = "ICMSvICMSMono";

        try
        {
            String vTaICMS02[] = new String[5];
            double dAux, dpAdRem, dvMono;
            String szAux;

            dAux = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", vTaTagsItem));

            dpAdRem = Double.valueOf(Utils.procurarTagPersistencia("adRemICMS", vTaTags));

            if(!Utils.fnTaVazio(szAux = Utils.procurarTagPersistencia("vICMSMono", vTaTags)))
                dvMono = Double.valueOf(szAux);
            else
                dvMono = Utils.arredondarTruncar(dAux * dpAdRem, 2, context);

            vTaICMS02[0] = d_szpszImpostoICMS + Utils.D_CERQUILHA + "ICMS02";
            vTaICMS02[1] = d_szorig + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("orig", vTaTags);
            vTaICMS02[2] = d_szCST + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("CST", vTaTags);
            // adRemICMS is copied as the stored string, not reformatted like vICMSMono.
            vTaICMS02[3] = d_szadRemICMS + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("adRemICMS", vTaTags);
            vTaICMS02[4] = d_szvICMSMono + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dvMono));

            return vTaICMS02;
        }
        catch(TelleviaException ex)
        {
            throw ex;
        }
    }

    private String[] fnCalcularImpostoICMS15(String[] vTaTagsItem, String[] vTaTags)
    {
        final String d_szpszImpostoICMS         = "pszImpostoICMS";
        final String d_szorig                   = "ICMSorig";
        final String d_szCST                    = "ICMSCST";
        final String d_szadRemICMS              = "ICMSadRemICMS";
        final String d_szvICMSMono              = "ICMSvICMSMono";
        final String d_szadRemICMSReten         = "ICMSadRemICMSReten";
        final String d_szvICMSMonoReten         = "ICMSvICMSMonoReten";


        try
        {
            String vTaICMS15[] = new String[7];
            double dAux, dpAdRem, dvMono;
            String szAux;

            dAux = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", vTaTagsItem));

            // Both ad rem rates are parsed even when vICMSMono and vICMSMonoReten are given, so
            // both tags must hold numbers.
            dpAdRem = Double.valueOf(Utils.procurarTagPersistencia("adRemICMS", vTaTags));
            // The retention amount is computed like the main one, e.g. quantity 10 at
            // adRemICMSReten 0.75 gives 7.50.
            double dpAdRemReten = Double.valueOf(Utils.procurarTagPersistencia("adRemICMSReten", vTaTags));

            if(!Utils.fnTaVazio(szAux = Utils.procurarTagPersistencia("vICMSMono", vTaTags)))
                dvMono = Double.valueOf(szAux);
            else
                dvMono = Utils.arredondarTruncar(dAux * dpAdRem, 2, context);

            double dvMonoReten;
            if(!Utils.fnTaVazio(szAux = Utils.procurarTagPersistencia("vICMSMonoReten", vTaTags)))
                dvMonoReten = Double.valueOf(szAux);
            else
                dvMonoReten = Utils.arredondarTruncar(dAux * dpAdRemReten, 2, context);


            vTaICMS15[0] = d_szpszImpostoICMS + Utils.D_CERQUILHA + "ICMS15";
            vTaICMS15[1] = d_szorig + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("orig", vTaTags);
            vTaICMS15[2] = d_szCST + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("CST", vTaTags);
            vTaICMS15[3] = d_szadRemICMS + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("adRemICMS", vTaTags);
            vTaICMS15[4] = d_szvICMSMono + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dvMono));
            vTaICMS15[5] = d_szadRemICMSReten + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("adRemICMSReten", vTaTags);
            vTaICMS15[6] = d_szvICMSMonoReten + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dvMonoReten));

            return vTaICMS15;
        }
        catch(TelleviaException ex)
        {
            throw ex;
        }
    }
}
