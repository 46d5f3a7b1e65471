package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.TagBuilderJoiner;
import br.com.tellevia.framework.mobile.TagJoiner;
import br.com.tellevia.framework.mobile.gne.TagOpener;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Builds the tag entries for the item taxes. Each entry is a tag name, then Utils.D_CERQUILHA,
 * then the value. Slots with no value still carry the tag with an empty value. The context is
 * needed by the rounding helper and the configuration lookups.
 */
public class NFCe extends Utils {
    private Context context;

    /**
     * Builds the seven COFINS entries for an item. Entry 0 is copied from the first element of
     * pszListaDadosCOFINS, so an empty array throws ArrayIndexOutOfBoundsException. Each field
     * read with Double.valueOf must hold a number, since an empty or non-numeric value throws
     * NumberFormatException.
     */
    private String[] fnTratarCOFINSOutr(String[] pszListaDadosCOFINS, String[] pszListaDadosItem) {
        double dValorCOFINS;
        String[] ret = new String[7];
        String[] pszListaViewParamsValue = pszListaDadosCOFINS;
        String sSeparador = Utils.D_CERQUILHA;
        ret[0] = pszListaViewParamsValue[0];
        ret[1] = "COFINSCST" + sSeparador + Utils.procurarTagPersistencia("pszCST", pszListaViewParamsValue);
        String sAliquota = Utils.procurarTagPersistencia("pszpCOFINS", pszListaViewParamsValue);
        // With no percentage rate, the value is quantity × amount per unit, e.g. 3 × 0.50 = 1.50,
        // and the percentage tags are written empty. On the other path the per-unit tags are
        // written empty instead. Every slot is filled on both paths, so the positions in the array
        // stay fixed.
        if (Utils.fnTaVazio(sAliquota)) {
            String sQuantidade = Utils.procurarTagPersistencia("pszQuantidade", pszListaDadosItem);
            String sAliqProd = Utils.procurarTagPersistencia("pszvAliqProd", pszListaViewParamsValue);
            double dQuantidade = Double.valueOf(sQuantidade).doubleValue();
            dValorCOFINS = Utils.arredondarTruncar(Double.valueOf(sAliqProd).doubleValue() * dQuantidade, 2, this.context);
            ret[2] = TagJoiner.join("COFINSvBC", sSeparador, "");
            ret[3] = TagJoiner.join("COFINSpCOFINS", sSeparador, "");
            ret[4] = TagJoiner.join("COFINSqBCProd", sSeparador, sQuantidade);
            ret[5] = TagJoiner.join("COFINSvAliqProd", sSeparador, sAliqProd);
        } else {
            double dBaseCalculo;
            String sBaseCalculo = Utils.procurarTagPersistencia("pszvBC", pszListaViewParamsValue);
            // A base given in pszvBC is used exactly as parsed; only a computed base is reduced to
            // two decimals.
            if (Utils.fnTaVazio(sBaseCalculo)) {
                double dPrecoUnitario = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", pszListaDadosItem)).doubleValue();
                double dQuantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", pszListaDadosItem)).doubleValue();
                double dVDesc = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", pszListaDadosItem)).doubleValue();
                dBaseCalculo = Utils.arredondarTruncar(ItemTaxBaseCalculator.calculate(dPrecoUnitario, dQuantidade, Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", pszListaDadosItem)).doubleValue(), dVDesc), 2, this.context);
            } else {
                dBaseCalculo = Double.valueOf(sBaseCalculo).doubleValue();
            }
            double dAliquota = Double.valueOf(sAliquota).doubleValue();
            // an aliquota of 1 or more is a percentage, below 1 it is already a fraction
            if (dAliquota >= 1.0d) {
                dValorCOFINS = Utils.arredondarTruncar((dAliquota / 100.0d) * dBaseCalculo, 2, this.context);
            } else {
                dValorCOFINS = Utils.arredondarTruncar(dBaseCalculo * dAliquota, 2, this.context);
            }
            ret[2] = TagValueFormatter.format(dBaseCalculo, this, "%.2f", TagOpener.open("COFINSvBC", sSeparador));
            ret[3] = TagValueFormatter.format(dAliquota, this, "%.4f", TagOpener.open("COFINSpCOFINS", sSeparador));
            ret[4] = TagJoiner.join("COFINSqBCProd", sSeparador, "");
            ret[5] = TagJoiner.join("COFINSvAliqProd", sSeparador, "");
        }
        ret[6] = TagValueFormatter.format(dValorCOFINS, this, "%.2f", TagOpener.open("COFINSvCOFINS", sSeparador));
        return ret;
    }

    /**
     * Unlike fnTratarCOFINSOutr, the base is always computed from the item's price, quantity,
     * other charges and discount, and no pszvBC value is read. When pszpCOFINS is empty, the value
     * is quantity × vAliqProd instead.
     */
    private String[] fnTratarCOFINSST(String[] pszListaDadosCOFINSST, String[] pszListaDadosItem) {
        double dValorCOFINS;
        String[] ret = new String[6];
        String[] pszListaViewParamsValue = pszListaDadosCOFINSST;
        double dQuantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", pszListaDadosItem)).doubleValue();
        ret[0] = pszListaViewParamsValue[0];
        String sSeparador = Utils.D_CERQUILHA;
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszpCOFINS", pszListaViewParamsValue))) {
            double dAliqProd = Double.valueOf(Utils.procurarTagPersistencia("pszvAliqProd", pszListaViewParamsValue)).doubleValue();
            dValorCOFINS = Utils.arredondarTruncar(dQuantidade * dAliqProd, 2, this.context);
            ret[1] = TagBuilderJoiner.join(new StringBuilder("COFINSSTvBC"), sSeparador, "");
            ret[2] = TagJoiner.join("COFINSSTpCOFINS", sSeparador, "");
            ret[3] = TagValueFormatter.format(dQuantidade, this, "%.4f", TagOpener.open("COFINSSTqBCProd", sSeparador));
            ret[4] = TagValueFormatter.format(dAliqProd, this, "%.4f", TagOpener.open("COFINSSTvAliqProd", sSeparador));
        } else {
            double dPrecoUnitario = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", pszListaDadosItem)).doubleValue();
            double dVDesc = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", pszListaDadosItem)).doubleValue();
            double dVOutr = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", pszListaDadosItem)).doubleValue();
            double dAliquota = Double.valueOf(Utils.procurarTagPersistencia("pszpCOFINS", pszListaViewParamsValue)).doubleValue();
            double dBaseCalculo = Utils.arredondarTruncar(ItemTaxBaseCalculator.calculate(dPrecoUnitario, dQuantidade, dVOutr, dVDesc), 2, this.context);
            // This is the same rule as in fnTratarCOFINSOutr: a rate of 1 or more is read as a
            // percentage, and below 1 as a fraction. Rates of 7.6 and 0.076 on a base of 100.00
            // both give 7.60. A rate of exactly 1 means 1%, not 100%.
            if (dAliquota >= 1.0d) {
                dValorCOFINS = Utils.arredondarTruncar((dAliquota / 100.0d) * dBaseCalculo, 2, this.context);
            } else {
                dValorCOFINS = Utils.arredondarTruncar(dBaseCalculo * dAliquota, 2, this.context);
            }
            ret[1] = TagValueFormatter.format(dBaseCalculo, this, "%.2f", new StringBuilder("COFINSSTvBC").append(sSeparador));
            ret[2] = TagValueFormatter.format(dAliquota, this, "%.2f", TagOpener.open("COFINSSTpCOFINS", sSeparador));
            ret[3] = TagJoiner.join("COFINSSTqBCProd", sSeparador, "");
            ret[4] = TagJoiner.join("COFINSSTvAliqProd", sSeparador, "");
        }
        ret[5] = TagValueFormatter.format(dValorCOFINS, this, "%.2f", new StringBuilder("COFINSSTvCOFINS").append(Utils.D_CERQUILHA));
        return ret;
    }

    /**
     * Only the CST is carried over, and the result always has two entries.
     */
    private String[] fnTratarCOFINSSN(String[] pszListaDadosCOFINSSN, String[] pszListaDadosItem) {
        String[] ret = new String[2];
        ret[0] = pszListaDadosCOFINSSN[0];
        ret[1] = "COFINSCST" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", pszListaDadosCOFINSSN);
        return ret;
    }

    /**
     * Returns null for any value of pszImpostoISS other than "ISSQN", so callers must check for
     * null before using the result.
     */
    private String[] fnTratarImpostoISS(String[] pszListaDadosISS, String[] pszListaDadosItem) {
        if (Utils.procurarTagPersistencia("pszImpostoISS", pszListaDadosISS).equals("ISSQN")) {
            return fnTratarISSQN(pszListaDadosISS, pszListaDadosItem);
        }
        return null;
    }

    /**
     * Builds the 17 ISSQN entries. Price, quantity, discount, other charges and pszvAliq are
     * parsed and must be numeric. The optional amounts from pszvDeducao to pszvISSRet are written
     * with an empty value when absent and with two decimals otherwise. The code fields are
     * appended as text, unchanged.
     */
    private String[] fnTratarISSQN(String[] pszListaDadosISSQN, String[] pszListaDadosItem) {
        String[] ret = new String[17];
        String[] pszListaViewParamsValue = pszListaDadosISSQN;
        double dPrecoUnitario = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", pszListaDadosItem)).doubleValue();
        double dQuantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", pszListaDadosItem)).doubleValue();
        double dVDesc = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", pszListaDadosItem)).doubleValue();
        double dVBC = Utils.arredondarTruncar(ItemTaxBaseCalculator.calculate(dPrecoUnitario, dQuantidade, Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", pszListaDadosItem)).doubleValue(), dVDesc), 2, this.context);
        double dAliq = Double.valueOf(Utils.procurarTagPersistencia("pszvAliq", pszListaViewParamsValue)).doubleValue();
        // The rate is turned into a fraction and reduced to two decimals before it is multiplied,
        // and the product is reduced again. For a rate of 5 and a base of 200.00 this gives 0.05 ×
        // 200.00 = 10.00.
        double dVISSQN = Utils.arredondarTruncar(Utils.arredondarTruncar(dAliq / 100.0d, 2, this.context) * dVBC, 2, this.context);
        ret[0] = pszListaViewParamsValue[0];
        String sSeparador = Utils.D_CERQUILHA;
        ret[1] = TagValueFormatter.format(dVBC, this, "%.2f", new StringBuilder("ISSQNvBC").append(sSeparador));
        ret[2] = TagValueFormatter.format(dAliq, this, "%.4f", TagOpener.open("ISSQNvAliq", sSeparador));
        ret[3] = TagValueFormatter.format(dVISSQN, this, "%.2f", TagOpener.open("ISSQNvISSQN", sSeparador));
        ret[4] = TagOpener.open("ISSQNcMunFG", sSeparador).append(Utils.procurarTagPersistencia("pszcMunFG", pszListaViewParamsValue)).toString();
        ret[5] = TagOpener.open("ISSQNcListServ", sSeparador).append(Utils.procurarTagPersistencia("pszcListServ", pszListaViewParamsValue)).toString();
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvDeducao", pszListaViewParamsValue))) {
            ret[6] = TagJoiner.join("ISSQNvDeducao", sSeparador, "");
        } else {
            ret[6] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszvDeducao", pszListaViewParamsValue)).doubleValue(), this, "%.2f", TagOpener.open("ISSQNvDeducao", sSeparador));
        }
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvOutro", pszListaViewParamsValue))) {
            ret[7] = TagJoiner.join("ISSQNvOutro", sSeparador, "");
        } else {
            ret[7] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszvOutro", pszListaViewParamsValue)).doubleValue(), this, "%.2f", TagOpener.open("ISSQNvOutro", sSeparador));
        }
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvDescIncond", pszListaViewParamsValue))) {
            ret[8] = TagJoiner.join("ISSQNvDescIncond", sSeparador, "");
        } else {
            ret[8] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszvDescIncond", pszListaViewParamsValue)).doubleValue(), this, "%.2f", TagOpener.open("ISSQNvDescIncond", sSeparador));
        }
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvDescCond", pszListaViewParamsValue))) {
            ret[9] = TagJoiner.join("ISSQNvDescCond", sSeparador, "");
        } else {
            ret[9] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszvDescCond", pszListaViewParamsValue)).doubleValue(), this, "%.2f", TagOpener.open("ISSQNvDescCond", sSeparador));
        }
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvISSRet", pszListaViewParamsValue))) {
            ret[10] = TagJoiner.join("ISSQNvISSRet", sSeparador, "");
        } else {
            ret[10] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszvISSRet", pszListaViewParamsValue)).doubleValue(), this, "%.2f", TagOpener.open("ISSQNvISSRet", sSeparador));
        }
        ret[11] = TagOpener.open("ISSQNindISS", sSeparador).append(Utils.procurarTagPersistencia("pszindISS", pszListaViewParamsValue)).toString();
        ret[12] = TagOpener.open("ISSQNcServico", sSeparador).append(Utils.procurarTagPersistencia("pszcServico", pszListaViewParamsValue)).toString();
        ret[13] = TagOpener.open("ISSQNcMun", sSeparador).append(Utils.procurarTagPersistencia("pszcMun", pszListaViewParamsValue)).toString();
        ret[14] = TagOpener.open("ISSQNcPais", sSeparador).append(Utils.procurarTagPersistencia("pszcPais", pszListaViewParamsValue)).toString();
        ret[15] = TagOpener.open("ISSQNnProcesso", sSeparador).append(Utils.procurarTagPersistencia("psznProcesso", pszListaViewParamsValue)).toString();
        ret[16] = TagOpener.open("ISSQNindIncentivo", sSeparador).append(Utils.procurarTagPersistencia("pszindIncentivo", pszListaViewParamsValue)).toString();
        return ret;
    }

    /**
     * Returns 19 entries, or 23 when the version is 400 or higher and pszUsoFuturo is filled, so
     * callers must go by the returned length rather than a fixed size. Entry 0 is passed through
     * from the input list.
     */
    private String[] fnTratarImpostoCombustivel(String[] pszListaDadosImpostoCombustivel, String[] pszListaDadosItem) {
        String[] ret = new String[19];
        String[] pszListaViewParamsValue = pszListaDadosImpostoCombustivel;
        double dQuantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", pszListaDadosItem)).doubleValue();
        ret[0] = pszListaViewParamsValue[0];
        String sSeparador = Utils.D_CERQUILHA;
        ret[1] = "COMBcProdANP" + sSeparador + Utils.procurarTagPersistencia("pszcProdANP", pszListaViewParamsValue);
        // Optional numeric fields are written empty when absent and with four decimals otherwise,
        // while the quantity is written with two.
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszpMixGN", pszListaViewParamsValue))) {
            ret[2] = TagJoiner.join("COMBpMixGN", sSeparador, "");
        } else {
            ret[2] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszpMixGN", pszListaViewParamsValue)).doubleValue(), this, "%.4f", TagOpener.open("COMBpMixGN", sSeparador));
        }
        ret[3] = TagOpener.open("COMBCODIF", sSeparador).append(Utils.procurarTagPersistencia("pszCODIF", pszListaViewParamsValue)).toString();
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszqTemp", pszListaViewParamsValue))) {
            ret[4] = TagJoiner.join("COMBqTemp", sSeparador, "");
        } else {
            ret[4] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszqTemp", pszListaViewParamsValue)).doubleValue(), this, "%.4f", TagOpener.open("COMBqTemp", sSeparador));
        }
        ret[5] = TagOpener.open("COMBUFCons", sSeparador).append(Utils.procurarTagPersistencia("pszUFCons", pszListaViewParamsValue)).toString();
        ret[6] = TagValueFormatter.format(dQuantidade, this, "%.2f", TagOpener.open("COMBqBCProd", sSeparador));
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvAliqProd", pszListaViewParamsValue))) {
            ret[7] = TagJoiner.join("COMBvAliqProd", sSeparador, "");
        } else {
            ret[7] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszvAliqProd", pszListaViewParamsValue)).doubleValue(), this, "%.4f", TagOpener.open("COMBvAliqProd", sSeparador));
        }
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvCIDE", pszListaViewParamsValue))) {
            ret[8] = TagJoiner.join("COMBvCIDE", sSeparador, "");
        } else {
            ret[8] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszvCIDE", pszListaViewParamsValue)).doubleValue(), this, "%.4f", TagOpener.open("COMBvCIDE", sSeparador));
        }
        ret[9] = TagOpener.open("COMBnBico", sSeparador).append(Utils.procurarTagPersistencia("psznBico", pszListaViewParamsValue)).toString();
        ret[10] = TagOpener.open("COMBnBomba", sSeparador).append(Utils.procurarTagPersistencia("psznBomba", pszListaViewParamsValue)).toString();
        ret[11] = TagOpener.open("COMBnTanque", sSeparador).append(Utils.procurarTagPersistencia("psznTanque", pszListaViewParamsValue)).toString();
        ret[12] = TagOpener.open("COMBvEncInicial", sSeparador).append(Utils.procurarTagPersistencia("pszvEncInicial", pszListaViewParamsValue)).toString();
        ret[13] = TagOpener.open("COMBvEncFinal", sSeparador).append(Utils.procurarTagPersistencia("pszvEncFinal", pszListaViewParamsValue)).toString();
        // Integer.parseInt throws NumberFormatException when the stored version is empty or not a
        // whole number. At 400 or above, the five tags from COMBdescANP to COMBvPart get values.
        // Below it they are written empty, so the array keeps 19 entries either way unless the
        // meta-parameter branch grows it.
        if (Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) >= 400) {
            // When pszUsoFuturo is filled, the values come from it through
            // fnRetornarMetaparametro. Otherwise the five values are read from the stored
            // configuration.
            String sUsoFuturo = Utils.procurarTagPersistencia("pszUsoFuturo", pszListaViewParamsValue);
            if (Utils.fnTaVazio(sUsoFuturo)) {
                ret[14] = TagOpener.open("COMBdescANP", sSeparador).append(Utils.pesquisarValor("PROD\\COMB\\descANP", 1, this.context)).toString();
                ret[15] = TagOpener.open("COMBpGLP", sSeparador).append(Utils.pesquisarValor("PROD\\COMB\\pGLP", 1, this.context)).toString();
                ret[16] = TagOpener.open("COMBpGNn", sSeparador).append(Utils.pesquisarValor("PROD\\COMB\\pGNn", 1, this.context)).toString();
                ret[17] = TagOpener.open("COMBpGNi", sSeparador).append(Utils.pesquisarValor("PROD\\COMB\\pGNi", 1, this.context)).toString();
                ret[18] = TagOpener.open("COMBvPart", sSeparador).append(Utils.pesquisarValor("PROD\\COMB\\vPart", 1, this.context)).toString();
            } else {
                // the meta-parameters fill four more tags than the default layout holds
                ret = Arrays.copyOf(ret, 23);
                ret[14] = TagOpener.open("COMBdescANP", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "descANP")).toString();
                ret[15] = TagOpener.open("COMBpGLP", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "pGLP")).toString();
                ret[16] = TagOpener.open("COMBpGNn", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "pGNn")).toString();
                ret[17] = TagOpener.open("COMBpGNi", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "pGNi")).toString();
                ret[18] = TagOpener.open("COMBvPart", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "vPart")).toString();
                ret[19] = TagOpener.open("COMBpBio", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "pBio")).toString();
                ret[20] = TagOpener.open("COMBindImport", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "indImport")).toString();
                ret[21] = TagOpener.open("COMBcUFOrig", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "cUFOrig")).toString();
                ret[22] = TagOpener.open("COMBpOrig", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "pOrig")).toString();
            }
        } else {
            ret[14] = TagJoiner.join("COMBdescANP", sSeparador, "");
            ret[15] = TagJoiner.join("COMBpGLP", sSeparador, "");
            ret[16] = TagJoiner.join("COMBpGNn", sSeparador, "");
            ret[17] = TagJoiner.join("COMBpGNi", sSeparador, "");
            ret[18] = TagJoiner.join("COMBvPart", sSeparador, "");
        }
        return ret;
    }

    /**
     * Builds the seven entries for the tag from the NCM table. The column names come from the
     * configured list split on ";". pszEx is always empty and pszTipo is always "0".
     */
    private String[] fnTratarTagLeiImposto(String sNCM) {
        String musNCM = sNCM;
        String[][] pszTabelaNCM = fnTratarTabelaNCM();
        String[] pszColunas = Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\ColunasArquivo", 1, this.context).split(";");
        HashMap<String, String> pszValoresNCM = retInfoNcm(musNCM, pszTabelaNCM, pszColunas);
        String sValorAliqNAC = (String) pszValoresNCM.get("ALIQNAC");
        // Any rate the lookup leaves empty is written as an empty value, so all four rate tags are
        // always present.
        if (Utils.fnTaVazio(sValorAliqNAC)) {
            sValorAliqNAC = "";
        }
        String sValorAliqIMP = (String) pszValoresNCM.get("ALIQIMP");
        if (Utils.fnTaVazio(sValorAliqIMP)) {
            sValorAliqIMP = "";
        }
        String sValorAliqEST = (String) pszValoresNCM.get("ALIQEST");
        if (Utils.fnTaVazio(sValorAliqEST)) {
            sValorAliqEST = "";
        }
        String sValorAliqMUN = (String) pszValoresNCM.get("ALIQMUN");
        if (Utils.fnTaVazio(sValorAliqMUN)) {
            sValorAliqMUN = "";
        }
        String sSeparador = Utils.D_CERQUILHA;
        String[] strArr = new String[]{TagBuilderJoiner.join(new StringBuilder("pszNCM"), sSeparador, musNCM), TagJoiner.join("pszEx", sSeparador, ""), TagJoiner.join("pszTipo", sSeparador, "0"), TagJoiner.join("pszNacionalFed", sSeparador, sValorAliqNAC), TagJoiner.join("pszImportadoFed", sSeparador, sValorAliqIMP), TagJoiner.join("pszEstadual", sSeparador, sValorAliqEST), TagJoiner.join("pszMun", sSeparador, sValorAliqMUN)};
        return strArr;
    }
}
