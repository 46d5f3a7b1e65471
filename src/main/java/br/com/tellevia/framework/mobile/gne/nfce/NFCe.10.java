package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.LogCallFormatter;
import br.com.tellevia.framework.mobile.gne.TagOpener;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Each method below returns a fixed-size array for one ICMS group. Index 0 is copied from the
 * first ICMS entry, and every later index holds a tag name joined to its value by D_CERQUILHA.
 */
public class NFCe extends Utils{

    /**
     * Passed to every rounding call and configuration lookup in this class.
     */
    private Context context;

    /**
     * Trata dados para impressao dos dados do ICMS da Part.
     *
     * @param straDadosIcms Tags referntes ao ICMS
     * @param straDadosItem Tags do item
     * @return String array contendo as informacoes a serem impressas
     */
    private String[] fnTratarICMSPart(String[] straDadosIcms, String[] straDadosItem) {
        // Sixteen slots, and every index from 0 to 15 is assigned below.
        String[] stra_Retorno = new String[16];
        double tempTotProd;
        double Quant;
        double tempDesc;
        double tempOutr;
        double tempIcms;
        double tempIgstRet;
        double dbl_Bc;

        // Lendo valores da tabela de persistencia
        double dbl_VUnProd = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", straDadosItem));
        Quant = Double.valueOf(procurarTagPersistencia("pszQuantidade", straDadosItem));
        tempDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", straDadosItem));
        tempOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", straDadosItem));
        double imposto = Double.valueOf(procurarTagPersistencia("pszpICMS", straDadosIcms));
        double aliquotaICMS = Double.valueOf(procurarTagPersistencia("pszpICMSST", straDadosIcms));

        tempTotProd = ItemTaxBaseCalculator.calculate(dbl_VUnProd, Quant, tempOutr, tempDesc);
        // The item total is rounded to two decimals before any rate is applied, so every tax value
        // is computed on the same value that is printed as the base.
        tempTotProd = arredondarTruncar(tempTotProd, 2, context);

        // A aliquota e arredondada antes de ser aplicada sobre o total do item
        tempIcms = arredondarTruncar((arredondarTruncar((imposto / 100), 2, context) * tempTotProd), 2, context);
        tempIgstRet = arredondarTruncar((arredondarTruncar((aliquotaICMS / 100), 2, context) *
                tempTotProd), 2, context);

        // Preenche campos
        stra_Retorno[0] = straDadosIcms[0];
        stra_Retorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", straDadosIcms);
        stra_Retorno[2] = TagOpener.open("ICMSCST", D_CERQUILHA) + procurarTagPersistencia("pszCST", straDadosIcms);
        stra_Retorno[3] = TagOpener.open("ICMSModBC", D_CERQUILHA) + procurarTagPersistencia("pszModBC", straDadosIcms);

        // The base equals the rounded item total; pszpRedBC is copied to the output but not
        // applied here.
        dbl_Bc = tempTotProd;
        stra_Retorno[4] = NumberFormatter.format(dbl_Bc, this, "%.2f", TagOpener.open("ICMSvBC", D_CERQUILHA));
        stra_Retorno[5] = TagOpener.open("ICMSpRedBC", D_CERQUILHA) + procurarTagPersistencia("pszpRedBC", straDadosIcms);
        stra_Retorno[6] = NumberFormatter.format(imposto, this, "%.2f", TagOpener.open("ICMSpICMS", D_CERQUILHA));
        stra_Retorno[7] = NumberFormatter.format(tempIcms, this, "%.2f", TagOpener.open("ICMSvICMS", D_CERQUILHA));
        // ICMSST - ICMS RETIDO
        stra_Retorno[8] = TagOpener.open("ICMSModBCST", D_CERQUILHA) + procurarTagPersistencia("pszModBCST", straDadosIcms);                           // ICMSST - Modalidade de determinacao da BC do ICMS ST
        stra_Retorno[9] = TagOpener.open("ICMSpMVAST", D_CERQUILHA) + procurarTagPersistencia("pszpMVAST", straDadosIcms);                              // ICMSST - Percentual da margem de valor Adicionado do ICMS ST
        stra_Retorno[10] = TagOpener.open("ICMSpRedBCST", D_CERQUILHA) + procurarTagPersistencia("pszpRedBCST", straDadosIcms);                         // ICMSST - Percentual da Reducao de BC do ICMS ST
        stra_Retorno[11] = TagOpener.open("ICMSvBCST", D_CERQUILHA) + procurarTagPersistencia("pszvBCST", straDadosIcms);                                // ICMSST - Valor da BC do ICMS ST
        stra_Retorno[12] = NumberFormatter.format(aliquotaICMS, this, "%.2f", TagOpener.open("ICMSpICMSST", D_CERQUILHA));        // ICMSST - Aliquota do imposto do ICMS ST
        stra_Retorno[13] = NumberFormatter.format(tempIgstRet, this, "%.2f", TagOpener.open("ICMSvICMSST", D_CERQUILHA));        // ICMSST - Valor do ICMS ST
        stra_Retorno[14] = TagOpener.open("ICMSpBCOp", D_CERQUILHA) + procurarTagPersistencia("pszpBCOp", straDadosIcms);                                // ICMSST - Percentual da BC operacao propria
        stra_Retorno[15] = TagOpener.open("ICMSUFST", D_CERQUILHA) + procurarTagPersistencia("pszmotDesICMS", straDadosIcms);

        return stra_Retorno;
    }

    /**
     * Trata dados para impressao dos dados do ICMSST.
     *
     * @param straDadosIcms Tags referntes ao ICMS
     * @param straDadosItem Tags do item
     * @return String array com as tags para emissao do ICMSST
     */
    private String[] fnTratarICMSST(String[] straDadosIcms, String[] straDadosItem) {
        // Array para preenchimento dos dados de saida
        String[] stra_Retorno = new String[7];

        // Preenche campos
        stra_Retorno[0] = straDadosIcms[0];
        // All values in this group are copied as stored, without parsing, so empty tags produce
        // empty values rather than exceptions.
        stra_Retorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", straDadosIcms);
        stra_Retorno[2] = TagOpener.open("ICMSCST", D_CERQUILHA) + procurarTagPersistencia("pszCST", straDadosIcms);
        stra_Retorno[3] = TagOpener.open("ICMSvBCSTRet", D_CERQUILHA) + procurarTagPersistencia("pszvBCSTRet", straDadosIcms);
        stra_Retorno[4] = TagOpener.open("ICMSvICMSSTRet", D_CERQUILHA) + procurarTagPersistencia("pszvICMSSTRet", straDadosIcms);
        stra_Retorno[5] = TagOpener.open("ICMSvBCSTDest", D_CERQUILHA) + procurarTagPersistencia("pszvBCSTDest", straDadosIcms);
        stra_Retorno[6] = TagOpener.open("ICMSvICMSSTDest", D_CERQUILHA) + procurarTagPersistencia("pszvICMSSTDest", straDadosIcms);

        return stra_Retorno;
    }

    /**
     * Empresa do Simples Nacional (101) - Trata dados para impressao dos dados ICMS.
     *
     * @param straDadosIcms Tags referntes ao ICMS
     * @param straDadosItem Tags do item
     * @return String array contendo as informacoes a serem impressas
     */
    private String[] fnTratarICMSSN101(String[] straDadosIcms, String[] straDadosItem) {
        String[] stra_Retorno = new String[5];

        // Lendo valores da tabela de persistencia
        double dbl_CredSN;                    // Percentual de credito do ICMS

        // pszpCredSN must be numeric, because it is reformatted with two decimals. pszvCredICMSSN
        // below is copied as stored.
        dbl_CredSN = Double.valueOf(procurarTagPersistencia("pszpCredSN", straDadosIcms));

        // Preenche campos
        stra_Retorno[0] = straDadosIcms[0];
        stra_Retorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", straDadosIcms);
        stra_Retorno[2] = TagOpener.open("ICMSCSOSN", D_CERQUILHA) + procurarTagPersistencia("pszCSOSN", straDadosIcms);                               // CSOSN - Codigo de Situacao da Operacao
        stra_Retorno[3] = NumberFormatter.format(dbl_CredSN, this, "%.2f", TagOpener.open("ICMSpCredSN", D_CERQUILHA));    // Alíquota aplicavel ao calculo do valor do credito
        stra_Retorno[4] = TagOpener.open("ICMSvCredICMSSN", D_CERQUILHA) + procurarTagPersistencia("pszvCredICMSSN", straDadosIcms);                    // Valor do credito do ICMS

        return stra_Retorno;
    }

    /**
     * Empresa do Simples Nacional (102) - Trata dados para impressao dos dados ICMS.
     *
     * @param straDadosIcms Tags referntes ao ICMS
     * @param straDadosItem Tags do item
     * @return String array contendo as informacoes a serem impressas
     */
    private String[] fnTratarICMSSN102(String[] straDadosIcms, String[] straDadosItem) {
        // Only origin and CSOSN are written; no numeric value is read, so nothing here can fail to
        // parse.
        String[] stra_Retorno = new String[3];

        // Preenche campos
        stra_Retorno[0] = straDadosIcms[0];
        stra_Retorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", straDadosIcms);
        stra_Retorno[2] = TagOpener.open("ICMSCSOSN", D_CERQUILHA) + procurarTagPersistencia("pszCSOSN", straDadosIcms);                               // CSOSN - Codigo de Situacao da Operacao

        return stra_Retorno;
    }

    /**
     * Empresa do Simples Nacional (201) - Trata dados para impressao dos dados ICMS.
     *
     * @param straDadosIcms Tags referntes ao ICMS
     * @param straDadosItem Tags do item
     * @return String array contendo as informacoes a serem impressas
     */
    private String[] fnTratarICMSSN201(String[] straDadosIcms, String[] straDadosItem) {
        String[] stra_Retorno = new String[14];
        double tempTotProd;
        double Quant;
        double tempDesc;
        double tempOutr;
        double tempIgstRet;
        double dbl_Bc;

        // Lendo valores da tabela de persistencia
        double dbl_VUnProd = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", straDadosItem));
        Quant = Double.valueOf(procurarTagPersistencia("pszQuantidade", straDadosItem));
        tempDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", straDadosItem));
        tempOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", straDadosItem));
        String str_AliqMva;
        double dblAliqMva;
        if (!fnTaVazio(str_AliqMva = procurarTagPersistencia("pszpMVAST", straDadosIcms)))
            dblAliqMva = Double.valueOf(str_AliqMva);
        else
            dblAliqMva = 0;

        // pszpICMSST must be numeric; unlike the MVA, it has no empty fallback.
        double imposto = Double.valueOf(procurarTagPersistencia("pszpICMSST", straDadosIcms));

        tempTotProd = ItemTaxBaseCalculator.calculate(dbl_VUnProd, Quant, tempOutr, tempDesc);
        tempTotProd = arredondarTruncar(tempTotProd, 2, context);
        dblAliqMva = dblAliqMva / 100;
        // The MVA margin raises the item total to form the ST base. An empty pszpMVAST leaves the
        // margin at 0, so the base equals the rounded item total.
        dbl_Bc = tempTotProd + (tempTotProd * dblAliqMva);
        dbl_Bc = arredondarTruncar(dbl_Bc, 2, context);
        // Here the rate is not cut to two decimals first, unlike fnTratarICMSPart; only the
        // product is rounded. Example: total 100.00 with MVA 40 gives base 140.00, and 18% of that
        // gives 25.20.
        tempIgstRet = arredondarTruncar(((imposto / 100) * dbl_Bc), 2, context);

        // Preenche campos
        stra_Retorno[0] = straDadosIcms[0];
        stra_Retorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", straDadosIcms);
        stra_Retorno[2] = TagOpener.open("ICMSCSOSN", D_CERQUILHA) + procurarTagPersistencia("pszCSOSN", straDadosIcms);                               // CSOSN - Codigo de Situacao da Operacao

        // ICMSST - ICMS RETIDO
        stra_Retorno[3] = TagOpener.open("ICMSModBCST", D_CERQUILHA) + procurarTagPersistencia("pszModBCST", straDadosIcms);                           // ICMSST - Modalidade de determinacao da BC do ICMS ST
        stra_Retorno[4] = TagOpener.open("ICMSpMVAST", D_CERQUILHA) + procurarTagPersistencia("pszpMVAST", straDadosIcms);                              // ICMSST - Percentual da margem de valor Adicionado do ICMS ST
        stra_Retorno[5] = TagOpener.open("ICMSpRedBCST", D_CERQUILHA) + procurarTagPersistencia("pszpRedBCST", straDadosIcms);                         // ICMSST - Percentual da Reducao de BC do ICMS ST
        stra_Retorno[6] = TagOpener.open("ICMSvBCST", D_CERQUILHA) + procurarTagPersistencia("pszvBCST", straDadosIcms);                                // ICMSST - Valor da BC do ICMS ST
        stra_Retorno[7] = NumberFormatter.format(imposto, this, "%.2f", TagOpener.open("ICMSpICMSST", D_CERQUILHA));        // ICMSST - Aliquota do imposto do ICMS ST
        stra_Retorno[8] = NumberFormatter.format(tempIgstRet, this, "%.2f", TagOpener.open("ICMSvICMSST", D_CERQUILHA));        // ICMSST - Valor do ICMS ST
        // Campos de FCP ST apenas a partir da versao 400 da NT
        String stra_fcpst;
        double dblVBCFCPST = 0;
        double dlb_PFCPST = 0;
        double dbl_VFCPST = 0;
        // VersaoNT must parse as an integer, or Integer.parseInt throws. Below 400, indexes 9 to
        // 13 are never assigned and stay null, so readers of this array must allow null entries.
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
            //FCPST
            if (!fnTaVazio(stra_fcpst = procurarTagPersistencia("pszpFCPST", straDadosIcms))) {
                dlb_PFCPST = Double.valueOf(stra_fcpst);
                dblVBCFCPST = dbl_Bc;
                // The FCP ST base is the same MVA-raised base used for ICMS ST. Example: base
                // 140.00 at 2% gives 2.80.
                dbl_VFCPST = arredondarTruncar(dblVBCFCPST * (dlb_PFCPST / 100), 2, context);
                // The credit fields are copied as stored, without parsing.
                stra_Retorno[9] = TagOpener.open("ICMSpCredSN", D_CERQUILHA) + procurarTagPersistencia("pszpCredSN", straDadosIcms);
                stra_Retorno[10] = TagOpener.open("ICMSvCredICMSSN", D_CERQUILHA) + procurarTagPersistencia("pszvCredICMSSN", straDadosIcms);
                stra_Retorno[11] = NumberFormatter.format(dblVBCFCPST, this, "%.2f", TagOpener.open("ICMSvBCFCPST", D_CERQUILHA));
                stra_Retorno[12] = NumberFormatter.format(dlb_PFCPST, this, "%.2f", TagOpener.open("ICMSpFCPST", D_CERQUILHA));
                stra_Retorno[13] = NumberFormatter.format(dbl_VFCPST, this, "%.2f", TagOpener.open("ICMSvFCPST", D_CERQUILHA));
            } else {
                stra_Retorno[9] = LogCallFormatter.format("ICMSpCredSN", D_CERQUILHA, "");
                stra_Retorno[10] = LogCallFormatter.format("ICMSvCredICMSSN", D_CERQUILHA, "");
                stra_Retorno[11] = LogCallFormatter.format("ICMSvBCFCPST", D_CERQUILHA, "");
                stra_Retorno[12] = LogCallFormatter.format("ICMSpFCPST", D_CERQUILHA, "");
                stra_Retorno[13] = LogCallFormatter.format("ICMSvFCPST", D_CERQUILHA, "");
            }
        }
        return stra_Retorno;
    }

    /**
     * Empresa do Simples Nacional (202) - Trata dados para impressao dos dados ICMS.
     *
     * @param straDadosIcms Tags referntes ao ICMS
     * @param straDadosItem Tags do item
     * @return String array contendo as informacoes a serem impressas
     */
    private String[] fnTratarICMSSN202(String[] straDadosIcms, String[] straDadosItem) {
        String[] stra_Retorno = new String[12];

        // Lendo valores da tabela de persistencia
        double dbl_PropCargaTrib = Double.valueOf(procurarTagPersistencia("pszCargaTributaria", straDadosItem));
        double dbl_VUnProd = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", straDadosItem));
        double Quant = Double.valueOf(procurarTagPersistencia("pszQuantidade", straDadosItem));
        double tempDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", straDadosItem));
        double tempOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", straDadosItem));

        double dbl_Bc;
        double tempTotProd = ItemTaxBaseCalculator.calculate(dbl_VUnProd, Quant, tempOutr, tempDesc);
        tempTotProd = arredondarTruncar(tempTotProd, 2, context);
        // This part of the ST is computed on the item total before the MVA margin and is
        // subtracted from the ST value below.
        double tempIcmsST = arredondarTruncar(((dbl_PropCargaTrib / 100) * tempTotProd), 2, context);// ICMS deduzido do ICMS ST

        String str_AliqMva;
        double dblAliqMva;
        if (!fnTaVazio(str_AliqMva = procurarTagPersistencia("pszpMVAST", straDadosIcms)))
            dblAliqMva = Double.valueOf(str_AliqMva);
        else
            dblAliqMva = 0;
        dblAliqMva = dblAliqMva / 100;
        // Example: total 100.00 with MVA 40 gives 100.00 + 40.00 = 140.00; an empty MVA keeps the
        // base at 100.00.
        dbl_Bc = tempTotProd + (tempTotProd * dblAliqMva);
        dbl_Bc = arredondarTruncar(dbl_Bc, 2, context);

        double dbl_IcmsST = Double.valueOf(procurarTagPersistencia("pszpICMSST", straDadosIcms));//ICMS ST a ser recolhido
        // The deducted amount is subtracted before rounding, so only one rounding applies to the
        // difference. Example: total 100.00, carga 7 gives 7.00, MVA 40 gives base 140.00, 18%
        // gives 25.20, and 25.20 - 7.00 = 18.20.
        double dbl_IgstRet = arredondarTruncar(((dbl_IcmsST / 100) * dbl_Bc) - tempIcmsST, 2, context);

        // Preenche campos
        stra_Retorno[0] = straDadosIcms[0];
        stra_Retorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", straDadosIcms);
        stra_Retorno[2] = TagOpener.open("ICMSCSOSN", D_CERQUILHA) + procurarTagPersistencia("pszCSOSN", straDadosIcms);                               // CSOSN - Codigo de Situacao da Operacao

        // ICMSST - ICMS RETIDO
        stra_Retorno[3] = TagOpener.open("ICMSModBCST", D_CERQUILHA) + procurarTagPersistencia("pszModBCST", straDadosIcms);                           // ICMSST - Modalidade de determinacao da BC do ICMS ST
        stra_Retorno[4] = TagOpener.open("ICMSpMVAST", D_CERQUILHA) + procurarTagPersistencia("pszpMVAST", straDadosIcms);                              // ICMSST - Percentual da margem de valor Adicionado do ICMS ST
        stra_Retorno[5] = TagOpener.open("ICMSpRedBCST", D_CERQUILHA) + procurarTagPersistencia("pszpRedBCST", straDadosIcms);                         // ICMSST - Percentual da Reducao de BC do ICMS ST
        stra_Retorno[6] = TagOpener.open("ICMSvBCST", D_CERQUILHA) + procurarTagPersistencia("pszvBCST", straDadosIcms);                                // ICMSST - Valor da BC do ICMS ST
        stra_Retorno[7] = NumberFormatter.format(dbl_IcmsST, this, "%.2f", TagOpener.open("ICMSpICMSST", D_CERQUILHA));        // ICMSST - Aliquota do imposto do ICMS ST
        stra_Retorno[8] = NumberFormatter.format(dbl_IgstRet, this, "%.2f", TagOpener.open("ICMSvICMSST", D_CERQUILHA));        // ICMSST - Valor do ICMS ST
        // Campos de FCP ST apenas a partir da versao 400 da NT
        String stra_fcpst;
        double dblVBCFCPST = 0;
        double dlb_PFCPST = 0;
        double dbl_VFCPST = 0;
        // Below NT version 400, indexes 9 to 11 are never assigned and stay null.
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
            //FCPST
            if (!fnTaVazio(stra_fcpst = procurarTagPersistencia("pszpFCPST", straDadosIcms))) {
                dlb_PFCPST = Double.valueOf(stra_fcpst);
                dblVBCFCPST = dbl_Bc;
                dbl_VFCPST = arredondarTruncar(dblVBCFCPST * (dlb_PFCPST / 100), 2, context);
                stra_Retorno[9] = NumberFormatter.format(dblVBCFCPST, this, "%.2f", TagOpener.open("ICMSvBCFCPST", D_CERQUILHA));
                stra_Retorno[10] = NumberFormatter.format(dlb_PFCPST, this, "%.2f", TagOpener.open("ICMSpFCPST", D_CERQUILHA));
                stra_Retorno[11] = NumberFormatter.format(dbl_VFCPST, this, "%.2f", TagOpener.open("ICMSvFCPST", D_CERQUILHA));
            } else {
                stra_Retorno[9] = LogCallFormatter.format("ICMSvBCFCPST", D_CERQUILHA, "");
                stra_Retorno[10] = LogCallFormatter.format("ICMSpFCPST", D_CERQUILHA, "");
                stra_Retorno[11] = LogCallFormatter.format("ICMSvFCPST", D_CERQUILHA, "");
            }
        }
        return stra_Retorno;
    }

    /**
     * Empresa do Simples Nacional (500) - Trata dados para impressao dos dados ICMS.
     *
     * @param straDadosIcms Tags referntes ao ICMS
     * @param straDadosItem Tags do item
     * @return String array contendo as informacoes a serem impressas
     */
    private String[] fnTratarICMSSN500(String[] straDadosIcms, String[] straDadosItem) {
        String[] stra_Retorno = new String[14];

        // Lendo valores da tabela de persistencia
        double dbl_BaseCalcST_Ret = 0;
        String str_BaseCalcST_Ret;

        // Preenche campos
        stra_Retorno[0] = straDadosIcms[0];
        stra_Retorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", straDadosIcms);
        stra_Retorno[2] = TagOpener.open("ICMSCSOSN", D_CERQUILHA) + procurarTagPersistencia("pszCSOSN", straDadosIcms);                               // CSOSN - Codigo de Situacao da Operacao

        // ICMSST - ICMS RETIDO
        if (!fnTaVazio(str_BaseCalcST_Ret = procurarTagPersistencia("pszvBCSTRet", straDadosIcms))) {
            // Parsed only to feed the FCP ST retained calculation; the tag itself prints the
            // stored text unchanged.
            dbl_BaseCalcST_Ret = Double.valueOf(str_BaseCalcST_Ret);
            stra_Retorno[3] = LogCallFormatter.format("ICMSvBCSTRet", D_CERQUILHA, str_BaseCalcST_Ret);                  // Valor da BC do ICMS ST retido
            stra_Retorno[4] = TagOpener.open("ICMSpST", D_CERQUILHA) + procurarTagPersistencia("pszpST", straDadosIcms);
            stra_Retorno[5] = TagOpener.open("ICMSvICMSSTRet", D_CERQUILHA) + procurarTagPersistencia("pszvICMSSTRet", straDadosIcms);
            stra_Retorno[6] = TagOpener.open("ICMSvICMSSubstituto", D_CERQUILHA) + procurarTagPersistencia("pszvICMSSubstituto", straDadosIcms);
        } else {
            // Empty values keep indexes 3 to 6 assigned when no retained base exists.
            stra_Retorno[3] = LogCallFormatter.format("ICMSvBCSTRet", D_CERQUILHA, "");
            stra_Retorno[4] = LogCallFormatter.format("ICMSpST", D_CERQUILHA, "");
            stra_Retorno[5] = LogCallFormatter.format("ICMSvICMSSTRet", D_CERQUILHA, "");
            stra_Retorno[6] = LogCallFormatter.format("ICMSvICMSSubstituto", D_CERQUILHA, "");
        }
        // Campos de FCP ST retido e de BC efetiva apenas a partir da versao 400 da NT
        String stra_fcpst;
        // Below NT version 400, indexes 7 to 13 are never assigned and stay null.
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
            //FCPST
            if (!fnTaVazio(stra_fcpst = procurarTagPersistencia("pszpFCPSTRet", straDadosIcms))) {

                double dblAliqST_FCPST_Ret = Double.valueOf(stra_fcpst);
                // dbl_BaseCalcST_Ret stays 0 when pszvBCSTRet was empty, so a filled pszpFCPSTRet
                // then yields 0.00 for the retained FCP ST value. Example: base 200.00 at 2% gives
                // 4.00.
                double dbl_VFCPST = arredondarTruncar(dbl_BaseCalcST_Ret * (dblAliqST_FCPST_Ret / 100), 2, context);
                stra_Retorno[7] = NumberFormatter.format(dbl_BaseCalcST_Ret, this, "%.2f", TagOpener.open("ICMSvBCFCPSTRet", D_CERQUILHA));
                stra_Retorno[8] = NumberFormatter.format(dblAliqST_FCPST_Ret, this, "%.2f", TagOpener.open("ICMSpFCPSTRet", D_CERQUILHA));
                stra_Retorno[9] = NumberFormatter.format(dbl_VFCPST, this, "%.2f", TagOpener.open("ICMSvFCPSTRet", D_CERQUILHA));
            } else {
                stra_Retorno[7] = LogCallFormatter.format("ICMSvBCFCPSTRet", D_CERQUILHA, "");
                stra_Retorno[8] = LogCallFormatter.format("ICMSpFCPSTRet", D_CERQUILHA, "");
                stra_Retorno[9] = LogCallFormatter.format("ICMSvFCPSTRet", D_CERQUILHA, "");
            }
            // The effective base group is written or emptied as a whole, depending only on
            // pszpRedBCEfet.
            if (!fnTaVazio(stra_fcpst = procurarTagPersistencia("pszpRedBCEfet", straDadosIcms))) {

                // stra_fcpst now holds the pszpRedBCEfet value, not an FCP ST rate; it is written
                // as given, without numeric parsing.
                stra_Retorno[10] = LogCallFormatter.format("ICMSpRedBCEfet", D_CERQUILHA, stra_fcpst);
                stra_Retorno[11] = TagOpener.open("ICMSvBCEfet", D_CERQUILHA) + procurarTagPersistencia("pszvBCEfet", straDadosIcms);
                stra_Retorno[12] = TagOpener.open("ICMSpICMSEfet", D_CERQUILHA) + procurarTagPersistencia("pszpICMSEfet", straDadosIcms);
                stra_Retorno[13] = TagOpener.open("ICMSvICMSEfet", D_CERQUILHA) + procurarTagPersistencia("pszvICMSEfet", straDadosIcms);
            } else {
                stra_Retorno[10] = LogCallFormatter.format("ICMSpRedBCEfet", D_CERQUILHA, "");
                stra_Retorno[11] = LogCallFormatter.format("ICMSvBCEfet", D_CERQUILHA, "");
                stra_Retorno[12] = LogCallFormatter.format("ICMSpICMSEfet", D_CERQUILHA, "");
                stra_Retorno[13] = LogCallFormatter.format("ICMSvICMSEfet", D_CERQUILHA, "");
            }
        }

        return stra_Retorno;
    }

}
