package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {
    private Context context;

    /**
     * Builds the six entries for this item's approximate-tax fields: the token's first element,
     * the total, the text line, then the federal, state and municipal percentages. Slots whose
     * data is absent stay null.
     */
    private String[] fnTratarImpostoLei(String[] pstrToken, String[] pstrProduto){
        String percentualNacional = "",
                percentualImportado = "",
                percentualEstadual = "",
                percentualMunicipal = "",
                origemMercadoria = "",
                stringImpostoLei = "";
        String[] arrretImpostoLei = new String[6];

        // With no ICMS group loaded there is no goods origin, so every slot is returned null.
        if (getImpostoICMS() == null) {
            return arrretImpostoLei;
        }

        origemMercadoria = Utils.procurarTagPersistencia("pszOrig", getImpostoICMS());

        percentualNacional = Utils.procurarTagPersistencia("pszNacionalFed", pstrToken);
        percentualImportado = Utils.procurarTagPersistencia("pszImportadoFed", pstrToken);
        percentualEstadual = Utils.procurarTagPersistencia("pszEstadual", pstrToken);
        percentualMunicipal = Utils.procurarTagPersistencia("pszMun", pstrToken);

        // The federal percentage drives the whole calculation, so without either rate nothing is
        // filled.
        if (Utils.fnTaVazio(percentualNacional) && Utils.fnTaVazio(percentualImportado)) {
            return arrretImpostoLei;
        }

        String szPrecoUnitario = Utils.procurarTagPersistencia("pszPrecoUnitario", pstrProduto);
        String szQuantidade = Utils.procurarTagPersistencia("pszQuantidade", pstrProduto);
        String szvDesc = Utils.procurarTagPersistencia("pszvDesc", pstrProduto);
        String szvOutr = Utils.procurarTagPersistencia("pszvOutr", pstrProduto);

        // Price, quantity, discount, other charges and the state percentage must be numeric text
        // here, or Double.valueOf throws.
        double precoUnitario = Double.valueOf(szPrecoUnitario);
        double quantidade = Double.valueOf(szQuantidade);
        double vDesc = Double.valueOf(szvDesc);
        double vOutr = Double.valueOf(szvOutr);
        double baseCalculoImposto = ItemTaxBaseCalculator.calcularBase(precoUnitario, quantidade, vOutr, vDesc);
        // The base is cut to two decimals before any percentage is applied.
        baseCalculoImposto = Utils.arredondarTruncar(baseCalculoImposto, 2, context);

        double valorImpostoNacional = 0.0, valorImpostoEstadual= 0.0, valorImpostoMunicipal = 0.0, valorImpostoTotal = 0.0;
        // Origins 0, 3, 4 and 5 take the national rate and any other value takes the imported
        // rate. For example, 13.45 on a base of 10.00 gives 1.345 before the two-decimal cut.
        if (origemMercadoria.trim().equals("0") || origemMercadoria.trim().equals("3") ||
                origemMercadoria.trim().equals("4") || origemMercadoria.trim().equals("5")) {
            valorImpostoNacional = Double.valueOf(percentualNacional) / 100 * baseCalculoImposto;
        } else {
            valorImpostoNacional = Double.valueOf(percentualImportado) / 100 * baseCalculoImposto;
        }
        valorImpostoNacional = Utils.arredondarTruncar(valorImpostoNacional, 2, context);
        valorImpostoEstadual = Double.valueOf(percentualEstadual) / 100 * baseCalculoImposto;
        valorImpostoEstadual = Utils.arredondarTruncar(valorImpostoEstadual, 2, context);
        // Each part is rounded before summing, so the total matches the printed parts.
        valorImpostoTotal = valorImpostoNacional + valorImpostoEstadual;

        // The municipal share is computed and printed only when the emitter's municipal
        // registration is set.
        String ufInscrMun = Utils.pesquisarValor("EMIT\\IM", 1, context);
        if(!Utils.fnTaVazio(ufInscrMun)) {
            valorImpostoMunicipal  = Double.valueOf(percentualMunicipal) / 100 * baseCalculoImposto;
            valorImpostoMunicipal = Utils.arredondarTruncar(valorImpostoMunicipal, 2, context);
            valorImpostoTotal += valorImpostoMunicipal;
        }
        String szSiglaUF = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);

        StringBuilder sbImpostoLei = new StringBuilder("Trib aprox R$: ");
        sbImpostoLei.append(fnFormatarValor("%.2f", valorImpostoNacional));
        sbImpostoLei.append(" Federal, ");

        sbImpostoLei.append(fnFormatarValor("%.2f", valorImpostoEstadual));
        sbImpostoLei.append(" Estadual");

        if(!Utils.fnTaVazio(ufInscrMun)) {
            sbImpostoLei.append(" e ");
            sbImpostoLei.append(fnFormatarValor("%.2f", valorImpostoMunicipal));
            sbImpostoLei.append(" Municipal");
        }

        sbImpostoLei.append(" Fonte: IBPT/");
        sbImpostoLei.append(szSiglaUF);

        stringImpostoLei = sbImpostoLei.toString();

        arrretImpostoLei[0] = pstrToken[0];

        //<vTotTrib>
        arrretImpostoLei[1] = "LeiImpostovTotTrib" + D_CERQUILHA + fnFormatarValor("%.2f", valorImpostoTotal);

        // Modes 2, 3 and 4 put the text in infAdProd; any other mode still fills the slot, with an
        // empty value.
        String itemNfceModo = Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, context);
        if ( (itemNfceModo.equals("2")) || (itemNfceModo.equals("3")) || (itemNfceModo.equals("4")) ) {
            //<infAdProd>
            String campoleiimposto = stringImpostoLei;
            arrretImpostoLei[2] = "LeiImpostoinfAdProd" + D_CERQUILHA + campoleiimposto;
        }
        else{
            arrretImpostoLei[2] = "LeiImpostoinfAdProd" + D_CERQUILHA + "";
        }


        // Only the untrimmed origins "1" and "2" report the imported percentage.
        if (origemMercadoria.equals("1") || origemMercadoria.equals("2")) {
            //<pFedImportado>
            arrretImpostoLei[3] = "LeiImpostoFederal" + D_CERQUILHA + percentualImportado;
        } else {
            //<pFedNacional>
            arrretImpostoLei[3] = "LeiImpostoFederal" + D_CERQUILHA + percentualNacional;
        }

        if(!Utils.fnTaVazio(percentualEstadual)) {
            //<pEstadual>
            arrretImpostoLei[4] = "LeiImpostoEstadual" + D_CERQUILHA + percentualEstadual;
        }
        if(!Utils.fnTaVazio(percentualMunicipal)) {
            //<pMunicipal>
            arrretImpostoLei[5] = "LeiImpostoMunicipal" + D_CERQUILHA + percentualMunicipal;
        }
        return arrretImpostoLei;
    }

    /**
     * Loads each tax group only if it is not already set, so the first rate seen wins. It always
     * returns 1.
     */
    private int fnCarregarImpostos(String pszAliquota) throws TelleviaException {
        String allAliquota = fnTratarSeparadorDecimais(pszAliquota);
        int iRetorno = 1;

        // "S" is tested before "T", so a code containing both is treated as ISS.
        if (allAliquota.contains("S")) {
            // ISS como: S0500 -> 5,00
            allAliquota = allAliquota.replace("S", "");    // remove o S
            // Dropping the point and dividing by 100 gives "S05.00" → 500 → 5.00, but "S5.0" → 50
            // → 0.50.
            allAliquota = allAliquota.replace(".", "");    // remove ponto decimal

            Double aliquotaFormatada = Double.parseDouble (allAliquota) / 100;
            allAliquota = fnFormatarValor("%.2f", aliquotaFormatada);

            if (getImpostoISS() == null) {
                fnCarregarISS(allAliquota);
            }
        } else {
            if (allAliquota.contains("T")) {
                // ICMS como: T01800 -> 18,00
                allAliquota = allAliquota.replace("T", "");    // remove o T
                allAliquota = allAliquota.replace(".", "");    // remove ponto decimal

                Double aliquotaFormatada = Double.parseDouble (allAliquota) / 100;
                allAliquota = fnFormatarValor("%.2f", aliquotaFormatada);

                if (getImpostoICMS() == null) {
                    fnCarregarICMS(allAliquota);
                }
            } else if ( (allAliquota.contains("I")) || (allAliquota.contains("F"))){
                // I ou F: ICMS com alíquota zero
                if (getImpostoICMS() == null) {
                    fnCarregarICMS("0.00");
                }
            } else {
                // Codes with none of these letters are passed to ICMS unchanged.
                if (getImpostoICMS() == null) {
                    fnCarregarICMS(allAliquota);
                }
            }
        }

        if (getImpostoPIS() == null) {
            fnCarregarPIS();
        }

        if (getImpostoPISST() == null) {
            fnCarregarPISST();
        }
        if (getImpostoCOFINS() == null) {
            fnCarregarCOFINS();
        }

        if (getImpostoCOFINSST() == null) {
            fnCarregarCOFISST();
        }

        if (getCombustivel() == null) {
            fnCarregarCombustivel();
        }

        return iRetorno;
    }
}
