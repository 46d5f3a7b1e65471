package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.ClosingParenLogFormatter2;
import br.com.tellevia.framework.mobile.TagLineBuilder;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Builds the per-item ICMS tag lines for each CST group. Each line is a tag name, then
 * D_CERQUILHA, then the value. Each method returns a fixed-size array whose index is the tag's
 * position, so slots must not be reordered.
 */
public class NFCe extends Utils {

    /**
     * Passed to every arredondarTruncar and pesquisarValor call below.
     */
    private Context context;

    /**
     * Slots 13 to 18 are filled only when VersaoNT is at least 400. Below that they stay null, so
     * callers must skip null entries.
     */
    private String[] fnTratarICMS10(String[] ISM, String[] det) {
        String[] newICMS = new String[19];
        String line = null;
        String codigo;
        String cst = null;
        String modalidadeBC = null;
        double vBC = 0;
        double pICMS = 0;
        double vICMS = 0;

        String modalidadeBCST = null;
        String pMVIST = null;
        double vBCST = 0;
        double pICMSST = 0;
        double vICMSST = 0;
        double pFCP = 0;
        double vFCP = 0;
        double vBCFCP = 0;
        double pFCPST = 0;
        double vFCPST = 0;
        double vBCFCPST = 0;

        // These four det values must parse as numbers. Double.valueOf expects a dot as the decimal
        // separator, and an empty or comma-formatted value throws NumberFormatException.
        double precoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", det));
        double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", det));
        double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc", det));
        double outrasDespesas = Double.valueOf(procurarTagPersistencia("pszvOutr", det));

        vBC = ItemTaxBaseCalculator.calculate(precoUnitario, quantidade, outrasDespesas, desconto);
        // The base is reduced to 2 decimals before any tax is derived, so every value below comes
        // from the same base that is written to ICMSvBC.
        vBC = arredondarTruncar(vBC, 2, context);

        pICMS = Double.valueOf(procurarTagPersistencia("pszpICMS", ISM));
        // For example, pICMS 18 on a vBC of 100.00 gives 18.00.
        vICMS = (pICMS / 100) * vBC;
        vICMS = arredondarTruncar(vICMS, 2, context);



        pMVIST = procurarTagPersistencia("pszpMVAST", ISM);
        double pMVIDouble = 0;
        // An empty pMVAST counts as an MVA of 0, so vBCST equals vBC.
        if (!fnTaVazio(pMVIST)) {
            pMVIDouble = Double.valueOf(pMVIST);
        }
        // For example, vBC 100.00 with pMVAST 40 gives 100.00 * 0.40 + 100.00 = 140.00.
        vBCST = (vBC * (pMVIDouble / 100)) + vBC;
        vBCST = arredondarTruncar(vBCST, 2, context);

        // Unlike pMVAST, pICMSST has no empty check, so a blank value throws here.
        pICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", ISM));
        vICMSST = (pICMSST / 100) * vBCST - vBC;
        vICMSST = arredondarTruncar(vICMSST, 2, context);



        // The first source line is copied unchanged. ISM must have at least one element.
        line = ISM[0];
        newICMS[0] = line;

        codigo = D_CERQUILHA;
        line = "ICMSorig" + codigo + procurarTagPersistencia("pszOrig", ISM);
        newICMS[1] = line;

        cst = procurarTagPersistencia("pszCST", ISM);

        line = "ICMSCST" + codigo + cst;
        newICMS[2] = line;

        modalidadeBC = procurarTagPersistencia("pszModBC", ISM);
        line = "ICMSModBC" + codigo + modalidadeBC;
        newICMS[3] = line;

        line = TagValueFormatter.format(vBC, this, "%.2f", new StringBuilder("ICMSvBC").append(codigo));
        newICMS[4] = line;

        line = TagValueFormatter.format(pICMS, this, "%.2f", new StringBuilder("ICMSpICMS").append(codigo));
        newICMS[5] = line;

        line = TagValueFormatter.format(vICMS, this, "%.2f", new StringBuilder("ICMSvICMS").append(codigo));
        newICMS[6] = line;

        modalidadeBCST = procurarTagPersistencia("pszModBCST", ISM);
        line = "ICMSModBCST" + codigo + modalidadeBCST;
        newICMS[7] = line;

        // The raw pMVAST text is written here, including when it is empty and 0 was used in the
        // calculation.
        line = "ICMSpMVAST" + codigo + procurarTagPersistencia("pszpMVAST", ISM);
        newICMS[8] = line;

        line = "ICMSpRedBCST" + codigo + procurarTagPersistencia("pszpRedBCST", ISM);
        newICMS[9] = line;

        line = TagValueFormatter.format(vBCST, this, "%.2f", new StringBuilder("ICMSvBCST").append(codigo));
        newICMS[10] = line;

        line = TagValueFormatter.format(pICMSST, this, "%.2f", new StringBuilder("ICMSpICMSST").append(codigo));
        newICMS[11] = line;

        line = TagValueFormatter.format(vICMSST, this, "%.2f", new StringBuilder("ICMSvICMSST").append(codigo));
        newICMS[12] = line;

        String value = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        // VersaoNT must be an integer string, or Integer.parseInt throws.
        if (Integer.parseInt(value) >= 400) {

            String fcp = procurarTagPersistencia("pszpFCP", ISM);
            if (!fnTaVazio(fcp)) {
                pFCP = Double.valueOf(fcp);
                vFCP = (pFCP / 100) * vBC;
                vFCP = Utils.arredondarTruncar(vFCP, 2, context);

                // The FCP base is the same rounded vBC used for ICMS.
                vBCFCP = vBC;

                line = TagValueFormatter.format(vBCFCP, this, "%.2f", new StringBuilder("ICMSvBCFCP").append(codigo));
                newICMS[13] = line;

                line = TagValueFormatter.format(pFCP, this, "%.2f", new StringBuilder("ICMSpFCP").append(codigo));
                newICMS[14] = line;

                line = TagValueFormatter.format(vFCP, this, "%.2f", new StringBuilder("ICMSvFCP").append(codigo));
                newICMS[15] = line;
            } else {
                // An empty pFCP still writes the three tags with empty values, so the slot
                // positions stay filled.
                line = TagLineBuilder.build("ICMSvBCFCP", codigo, "");
                newICMS[13] = line;

                line = TagLineBuilder.build("ICMSpFCP", codigo, "");
                newICMS[14] = line;

                line = TagLineBuilder.build("ICMSvFCP", codigo, "");
                newICMS[15] = line;
            }

            String fcpst = procurarTagPersistencia("pszpFCPST", ISM);
            if (!fnTaVazio(fcpst)) {
                pFCPST = Double.valueOf(fcpst);
                vFCPST = (pFCPST / 100) * vBCST;
                vFCPST = Utils.arredondarTruncar(vFCPST, 2, context);
                // The FCP-ST base is the MVA-adjusted vBCST, not vBC.
                vBCFCPST = vBCST;

                line = TagValueFormatter.format(vBCFCPST, this, "%.2f", new StringBuilder("ICMSvBCFCPST").append(codigo));
                newICMS[16] = line;

                line = TagValueFormatter.format(pFCPST, this, "%.2f", new StringBuilder("ICMSpFCPST").append(codigo));
                newICMS[17] = line;

                line = TagValueFormatter.format(vFCPST, this, "%.2f", new StringBuilder("ICMSvFCPST").append(codigo));
                newICMS[18] = line;
            } else {
                line = TagLineBuilder.build("ICMSvBCFCPST", codigo, "");
                newICMS[16] = line;

                line = TagLineBuilder.build("ICMSpFCPST", codigo, "");
                newICMS[17] = line;

                line = TagLineBuilder.build("ICMSvFCPST", codigo, "");
                newICMS[18] = line;
            }
        }

        return newICMS;
    }

    /**
     * Slots 10 to 12 are filled only when VersaoNT is at least 400, and are null otherwise.
     */
    private String[] fnTratarICMS20(String[] ISM, String[] det) {
        String[] newICMS = new String[13];
        String line = null;
        String codigo;
        String cst = null;
        String modalidadeBC = null;
        String pRedBC = null;
        String vICMSDeson = null;
        String motDesICMS = null;
        double vBC = 0;
        double pICMS = 0;
        double vICMS = 0;
        double vBCFCP = 0;
        double pFCP = 0;
        double vFCP = 0;

        double precoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", det));
        double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", det));
        double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc", det));
        double outrasDespesas = Double.valueOf(procurarTagPersistencia("pszvOutr", det));

        vBC = ItemTaxBaseCalculator.calculate(precoUnitario, quantidade, outrasDespesas, desconto);
        vBC = Utils.arredondarTruncar(vBC, 2, context);

        // pRedBC has no empty check, and a blank value throws NumberFormatException.
        pRedBC = procurarTagPersistencia("pszpRedBC", ISM);
        double pRedBCDouble = Double.valueOf(pRedBC) / 100;

        // The reduction amount is rounded on its own before it is subtracted. For example, 200.00
        // with pRedBC 20 gives 200.00 - 40.00 = 160.00.
        vBC = vBC - Utils.arredondarTruncar(vBC * pRedBCDouble, 2, context);
        pICMS = Double.valueOf(procurarTagPersistencia("pszpICMS", ISM));

        // Without SAT the rate is scaled up by the base reduction
        String goodValue = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context);
        if (Integer.parseInt(goodValue) != 1) {
            // For example, pICMS 18 with pRedBC 20 gives 18 / 0.8 = 22.50. A pRedBC of 100 makes
            // the divisor zero, and the double result is Infinity rather than an exception.
            pICMS = pICMS / (1 - pRedBCDouble);
            pICMS = Utils.arredondarTruncar(pICMS, 2, context);
        }

        // vICMS applies the possibly scaled rate to the already reduced base.
        vICMS = (pICMS / 100) * vBC;
        vICMS = Utils.arredondarTruncar(vICMS, 2, context);

        line = ISM[0];
        newICMS[0] = line;

        codigo = D_CERQUILHA;
        line = "ICMSorig" + codigo + procurarTagPersistencia("pszOrig", ISM);
        newICMS[1] = line;

        cst = procurarTagPersistencia("pszCST", ISM);
        line = "ICMSCST" + codigo + cst;
        newICMS[2] = line;

        modalidadeBC = procurarTagPersistencia("pszModBC", ISM);
        line = "ICMSModBC" + codigo + modalidadeBC;
        newICMS[3] = line;

        line = "ICMSpRedBC" + codigo + pRedBC;
        newICMS[4] = line;

        line = TagValueFormatter.format(vBC, this, "%.2f", new StringBuilder("ICMSvBC").append(codigo));
        newICMS[5] = line;

        line = TagValueFormatter.format(pICMS, this, "%.2f", new StringBuilder("ICMSpICMS").append(codigo));
        newICMS[6] = line;

        line = TagValueFormatter.format(vICMS, this, "%.2f", new StringBuilder("ICMSvICMS").append(codigo));
        newICMS[7] = line;

        vICMSDeson = procurarTagPersistencia("pszvICMSDeson", ISM);
        motDesICMS = procurarTagPersistencia("pszmotDesICMS", ISM);

        if (!fnTaVazio(vICMSDeson) && !fnTaVazio(vICMSDeson)) {
            line = TagLineBuilder.build("ICMSvICMSDeson", codigo, vICMSDeson);
            newICMS[8] = line;

            line = "ICMSmotDesICMS" + codigo + motDesICMS;
            newICMS[9] = line;
        } else {
            // The empty values keep slots 8 and 9 filled.
            line = TagLineBuilder.build("ICMSvICMSDeson", codigo, "");
            newICMS[8] = line;

            line = TagLineBuilder.build("ICMSmotDesICMS", codigo, "");
            newICMS[9] = line;
        }

        String value = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        if (Integer.parseInt(value) >= 400) {

            String fcp = procurarTagPersistencia("pszpFCP", ISM);
            if (!fnTaVazio(fcp)) {
                pFCP = Double.valueOf(fcp);
                vFCP = (pFCP / 100) * vBC;
                vFCP = Utils.arredondarTruncar(vFCP, 2, context);

                // vBC was reassigned after the reduction, so the FCP base is the reduced base.
                vBCFCP = vBC;

                line = TagValueFormatter.format(vBCFCP, this, "%.2f", new StringBuilder("ICMSvBCFCP").append(codigo));
                newICMS[10] = line;

                line = TagValueFormatter.format(pFCP, this, "%.2f", new StringBuilder("ICMSpFCP").append(codigo));
                newICMS[11] = line;

                line = TagValueFormatter.format(vFCP, this, "%.2f", new StringBuilder("ICMSvFCP").append(codigo));
                newICMS[12] = line;
            } else {
                line = TagLineBuilder.build("ICMSvBCFCP", codigo, "");
                newICMS[10] = line;

                line = TagLineBuilder.build("ICMSpFCP", codigo, "");
                newICMS[11] = line;

                line = TagLineBuilder.build("ICMSvFCP", codigo, "");
                newICMS[12] = line;
            }
        }

        return newICMS;
    }

    /**
     * The item base is used directly as vBCST. pMVAST and pRedBCST are only echoed as text and do
     * not change the calculation.
     */
    private String[] fnTratarICMS30(String[] ISM, String[] det) {
        String[] newICMS = new String[14];
        String line = null;
        String codigo;
        String cst = null;
        String modalidadeBCST = null;
        double pICMSST = 0;
        String vICMSDeson = null;
        double vICMSST = 0;
        double vBCST = 0;
        double vFCPST = 0;
        double pFCPST = 0;
        double vBCFCPST = 0;

        double precoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", det));
        double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", det));
        double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc", det));
        double outrasDespesas = Double.valueOf(procurarTagPersistencia("pszvOutr", det));

        vBCST = ItemTaxBaseCalculator.calculate(precoUnitario, quantidade, outrasDespesas, desconto);
        vBCST = Utils.arredondarTruncar(vBCST, 2, context);

        pICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", ISM));

        // For example, pICMSST 18 on a vBCST of 100.00 gives 18.00.
        vICMSST = (pICMSST / 100) * vBCST;
        vICMSST = Utils.arredondarTruncar(vICMSST, 2, context);

        line = ISM[0];
        newICMS[0] = line;

        codigo = D_CERQUILHA;
        line = "ICMSorig" + codigo + procurarTagPersistencia("pszOrig", ISM);
        newICMS[1] = line;

        cst = procurarTagPersistencia("pszCST", ISM);
        line = "ICMSCST" + codigo + cst;
        newICMS[2] = line;

        modalidadeBCST = procurarTagPersistencia("pszModBCST", ISM);
        line = "ICMSModBCST" + codigo + modalidadeBCST;
        newICMS[3] = line;

        line = "ICMSpMVAST" + codigo + procurarTagPersistencia("pszpMVAST", ISM);
        newICMS[4] = line;

        line = "ICMSpRedBCST" + codigo + procurarTagPersistencia("pszpRedBCST", ISM);
        newICMS[5] = line;

        line = TagValueFormatter.format(vBCST, this, "%.2f", new StringBuilder("ICMSvBCST").append(codigo));
        newICMS[6] = line;

        line = TagValueFormatter.format(pICMSST, this, "%.2f", new StringBuilder("ICMSpICMSST").append(codigo));
        newICMS[7] = line;

        line = TagValueFormatter.format(vICMSST, this, "%.2f", new StringBuilder("ICMSvICMSST").append(codigo));
        newICMS[8] = line;

        vICMSDeson = procurarTagPersistencia("pszvICMSDeson", ISM);
        // motDesICMS is read only when vICMSDeson is present. Otherwise both tags are written
        // empty.
        if (!fnTaVazio(vICMSDeson)) {
            // The value is written as given, not reformatted to 2 decimals as it is in
            // fnTratarICMS40.
            line = TagLineBuilder.build("ICMSvICMSDeson", codigo, vICMSDeson);
            newICMS[9] = line;

            line = "ICMSmotDesICMS" + codigo + procurarTagPersistencia("pszmotDesICMS", ISM);
            newICMS[10] = line;
        } else {
            line = TagLineBuilder.build("ICMSvICMSDeson", codigo, "");
            newICMS[9] = line;

            line = TagLineBuilder.build("ICMSmotDesICMS", codigo, "");
            newICMS[10] = line;
        }

        String value = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        if (Integer.parseInt(value) >= 400) {

            String fcpst = procurarTagPersistencia("pszpFCPST", ISM);
            if (!fnTaVazio(fcpst)) {
                pFCPST = Double.valueOf(fcpst);
                vFCPST = (pFCPST / 100) * vBCST;
                vFCPST = Utils.arredondarTruncar(vFCPST, 2, context);
                vBCFCPST = vBCST;

                line = TagValueFormatter.format(vBCFCPST, this, "%.2f", new StringBuilder("ICMSvBCFCPST").append(codigo));
                newICMS[11] = line;

                line = TagValueFormatter.format(pFCPST, this, "%.2f", new StringBuilder("ICMSpFCPST").append(codigo));
                newICMS[12] = line;

                line = TagValueFormatter.format(vFCPST, this, "%.2f", new StringBuilder("ICMSvFCPST").append(codigo));
                newICMS[13] = line;
            } else {
                line = TagLineBuilder.build("ICMSvBCFCPST", codigo, "");
                newICMS[11] = line;

                line = TagLineBuilder.build("ICMSpFCPST", codigo, "");
                newICMS[12] = line;

                line = TagLineBuilder.build("ICMSvFCPST", codigo, "");
                newICMS[13] = line;
            }
        }

        return newICMS;
    }

    /**
     * No tax is calculated here and det is not read. Only the origin, CST and relief fields are
     * copied.
     */
    private String[] fnTratarICMS40(String[] ISM, String[] det) {
        String[] newICMS = new String[5];
        String line = null;
        String codigo;
        String cst = null;

        line = ISM[0];
        newICMS[0] = line;

        codigo = D_CERQUILHA;
        line = "ICMSorig" + codigo + procurarTagPersistencia("pszOrig", ISM);
        newICMS[1] = line;

        cst = procurarTagPersistencia("pszCST", ISM);
        line = "ICMSCST" + codigo + cst;
        newICMS[2] = line;

        String vICMSDeson = procurarTagPersistencia("pszvICMSDeson", ISM);
        if (!fnTaVazio(vICMSDeson)) {
            // A non-empty vICMSDeson must parse as a number, and it is rewritten with 2 decimals.
            line = TagValueFormatter.format(Double.valueOf(vICMSDeson), this, "%.2f",
                    new StringBuilder("ICMSvICMSDeson").append(codigo));
            newICMS[3] = line;
        } else {
            line = TagLineBuilder.build("ICMSvICMSDeson", codigo, "");
            newICMS[3] = line;
        }

        // motDesICMS is written whether or not vICMSDeson is present.
        line = "ICMSmotDesICMS" + codigo + procurarTagPersistencia("pszmotDesICMS", ISM);
        newICMS[4] = line;

        return newICMS;
    }

    /**
     * Slots are filled out of index order, and vICMS belongs in slot 10, after the deferral fields
     * in 7 to 9.
     */
    private String[] fnTratarICMS51(String[] ISM, String[] det) {
        String[] newICMS = new String[14];
        String line = null;
        String codigo;
        String cst = null;
        String modalidadeBC = null;

        double vBC = 0;
        double pICMS = 0;
        double vICMS = 0;
        double vFCP = 0;
        double vBCFCP = 0;
        double pFCP = 0;

        double precoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", det));
        double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", det));
        double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc", det));
        double outrasDespesas = Double.valueOf(procurarTagPersistencia("pszvOutr", det));

        // The base is computed even when pICMS is empty, because the FCP block below still uses
        // it.
        vBC = ItemTaxBaseCalculator.calculate(precoUnitario, quantidade, outrasDespesas, desconto);

        vBC = Utils.arredondarTruncar(vBC, 2, context);

        String pICMSStr = procurarTagPersistencia("pszpICMS", ISM);
        // An empty pICMS writes vBC, pICMS and vICMS as empty tags even though a base was
        // computed.
        if (!fnTaVazio(pICMSStr)) {
            pICMS = Double.valueOf(pICMSStr);

            vICMS = (pICMS / 100) * vBC;
            vICMS = Utils.arredondarTruncar(vICMS, 2, context);

            // codigo is set in both branches because it is used before the common assignment
            // further down.
            codigo = D_CERQUILHA;
            line = TagValueFormatter.format(vBC, this, "%.2f", new StringBuilder("ICMSvBC").append(codigo));
            newICMS[5] = line;

            line = TagValueFormatter.format(pICMS, this, "%.2f", new StringBuilder("ICMSpICMS").append(codigo));
            newICMS[6] = line;

            line = TagValueFormatter.format(vICMS, this, "%.2f", new StringBuilder("ICMSvICMS").append(codigo));
            newICMS[10] = line;

        } else {
            codigo = D_CERQUILHA;
            line = ClosingParenLogFormatter2.concat(new StringBuilder("ICMSvBC"), codigo, "");
            newICMS[5] = line;

            line = TagLineBuilder.build("ICMSpICMS", codigo, "");
            newICMS[6] = line;

            line = TagLineBuilder.build("ICMSvICMS", codigo, "");
            newICMS[10] = line;
        }

        line = ISM[0];
        newICMS[0] = line;

        codigo = D_CERQUILHA;
        line = "ICMSorig" + codigo + procurarTagPersistencia("pszOrig", ISM);
        newICMS[1] = line;

        cst = procurarTagPersistencia("pszCST", ISM);
        line = "ICMSCST" + codigo + cst;
        newICMS[2] = line;

        modalidadeBC = procurarTagPersistencia("pszModBC", ISM);
        line = "ICMSModBC" + codigo + modalidadeBC;
        newICMS[3] = line;

        // pRedBC, vICMSOp, pDif and vICMSDif are copied as text only. None of them changes vBC or
        // vICMS.
        line = "ICMSpRedBC" + codigo + procurarTagPersistencia("pszpRedBC", ISM);
        newICMS[4] = line;

        line = "ICMSvICMSOp" + codigo + procurarTagPersistencia("pszvICMSOp", ISM);
        newICMS[7] = line;

        line = "ICMSpDif" + codigo + procurarTagPersistencia("pszpDif", ISM);
        newICMS[8] = line;

        line = "ICMSvICMSDif" + codigo + procurarTagPersistencia("pszvICMSDif", ISM);
        newICMS[9] = line;

        String value = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        if (Integer.parseInt(value) >= 400) {

            // FCP uses the unreduced item base, whether or not pICMS was given.
            String fcp = procurarTagPersistencia("pszpFCP", ISM);
            if (!fnTaVazio(fcp)) {
                pFCP = Double.valueOf(fcp);
                vFCP = (pFCP / 100) * vBC;
                vFCP = Utils.arredondarTruncar(vFCP, 2, context);

                vBCFCP = vBC;

                line = TagValueFormatter.format(vBCFCP, this, "%.2f", new StringBuilder("ICMSvBCFCP").append(codigo));
                newICMS[11] = line;

                line = TagValueFormatter.format(pFCP, this, "%.2f", new StringBuilder("ICMSpFCP").append(codigo));
                newICMS[12] = line;

                line = TagValueFormatter.format(vFCP, this, "%.2f", new StringBuilder("ICMSvFCP").append(codigo));
                newICMS[13] = line;
            } else {
                line = TagLineBuilder.build("ICMSvBCFCP", codigo, "");
                newICMS[11] = line;

                line = TagLineBuilder.build("ICMSpFCP", codigo, "");
                newICMS[12] = line;

                line = TagLineBuilder.build("ICMSvFCP", codigo, "");
                newICMS[13] = line;
            }
        }
        return newICMS;
    }


}
