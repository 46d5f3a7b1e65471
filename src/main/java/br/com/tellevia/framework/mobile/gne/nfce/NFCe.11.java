package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.ClosingParenLogFormatter2;
import br.com.tellevia.framework.mobile.TagValueJoiner;
import br.com.tellevia.framework.mobile.gne.TagPrefixBuilder;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {

    private Context context;

    /**
     * Trata os valores do imposto ICMSSN900
     *
     * @param vs_Imposto Vetor contendo as tags que compoem o imposto ICMS
     * @param vs_Item Vetor contendo as tags de item da NFCe
     * @return Retorna um vetor contendo as informacoes dos impostos ICMS
     */
    private String[] fnTratarICMSSN900(String[] vs_Imposto, String[] vs_Item) {
        // Slot positions are fixed and do not follow the order of assignment: 0 is the group
        // header, 1 orig, 2 CSOSN, 3 to 7 ICMS, 8 to 13 ST, 14 and 15 credit, 16 to 18 FCP.
        String[] vetor = new String[19];
        double valorTotal;
        double valorImposto;
        String modBC;
        String modBCST;

        // The four item fields are parsed before any branch, so each must be numeric even when no
        // ICMS or ST mode is given. Double.valueOf throws on empty or non-numeric text.
        double precoUnit = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", vs_Item));
        double qtd = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", vs_Item));
        double vlDesc = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", vs_Item));
        double vlOutr = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", vs_Item));
        // The base is rounded to two decimals once, and that same rounded value serves as the
        // ICMS, ST and FCP base. For example, 50.00 at pICMS 18 gives a vICMS of 9.00.
        valorTotal = Utils.arredondarTruncar(ItemTaxBaseCalculator.calculate(precoUnit, qtd, vlOutr, vlDesc), 2, context);

        //ICMS BC
        modBC = Utils.procurarTagPersistencia("pszModBC", vs_Imposto);
        if (!Utils.fnTaVazio(modBC)) {
            double pICMS = Double.valueOf(Utils.procurarTagPersistencia("pszpICMS", vs_Imposto));
            valorImposto = Utils.arredondarTruncar(valorTotal * (pICMS / 100), 2, context);

            vetor[3] = ClosingParenLogFormatter2.build(new StringBuilder("ICMSModBC"), D_CERQUILHA, modBC);
            // pRedBC is copied from the input as text. The vBC written below is the unreduced item
            // base.
            vetor[5] = TagPrefixBuilder.create("ICMSpRedBC", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpRedBC", vs_Imposto)).toString();
            vetor[4] = TagValueFormatter.format(valorTotal, this, "%.2f", TagPrefixBuilder.create("ICMSvBC", D_CERQUILHA));
            vetor[6] = TagValueFormatter.format(pICMS, this, "%.2f", TagPrefixBuilder.create("ICMSpICMS", D_CERQUILHA));
            vetor[7] = TagValueFormatter.format(valorImposto, this, "%.2f", TagPrefixBuilder.create("ICMSvICMS", D_CERQUILHA));
        } else {
            // With no mode, the tags are still emitted with an empty value, so every slot holds an
            // entry and the positions stay stable.
            vetor[3] = ClosingParenLogFormatter2.build(new StringBuilder("ICMSModBC"), D_CERQUILHA, "");
            vetor[5] = TagValueJoiner.join("ICMSpRedBC", D_CERQUILHA, "");
            vetor[4] = TagValueJoiner.join("ICMSvBC", D_CERQUILHA, "");
            vetor[6] = TagValueJoiner.join("ICMSpICMS", D_CERQUILHA, "");
            vetor[7] = TagValueJoiner.join("ICMSvICMS", D_CERQUILHA, "");
        }

        //ICMSST
        modBCST = Utils.procurarTagPersistencia("pszModBCST", vs_Imposto);
        if (!Utils.fnTaVazio(modBCST)) {
            double pICMSST = Double.valueOf(Utils.procurarTagPersistencia("pszpICMSST", vs_Imposto));
            valorImposto = Utils.arredondarTruncar(valorTotal * (pICMSST / 100), 2, context);

            vetor[8] = ClosingParenLogFormatter2.build(new StringBuilder("ICMSModBCST"), D_CERQUILHA, modBCST);
            // pMVAST and pRedBCST are copied from the input as text. vBCST below is the same item
            // base used for ICMS.
            vetor[9] = TagPrefixBuilder.create("ICMSpMVAST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpMVAST", vs_Imposto)).toString();
            vetor[10] = TagPrefixBuilder.create("ICMSpRedBCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpRedBCST", vs_Imposto)).toString();
            vetor[11] = TagValueFormatter.format(valorTotal, this, "%.2f", TagPrefixBuilder.create("ICMSvBCST", D_CERQUILHA));
            vetor[12] = TagValueFormatter.format(pICMSST, this, "%.2f", TagPrefixBuilder.create("ICMSpICMSST", D_CERQUILHA));
            vetor[13] = TagValueFormatter.format(valorImposto, this, "%.2f", TagPrefixBuilder.create("ICMSvICMSST", D_CERQUILHA));
        } else {
            vetor[8] = ClosingParenLogFormatter2.build(new StringBuilder("ICMSModBCST"), D_CERQUILHA, "");
            vetor[9] = TagValueJoiner.join("ICMSpMVAST", D_CERQUILHA, "");
            vetor[10] = TagValueJoiner.join("ICMSpRedBCST", D_CERQUILHA, "");
            vetor[11] = TagValueJoiner.join("ICMSvBCST", D_CERQUILHA, "");
            vetor[12] = TagValueJoiner.join("ICMSpICMSST", D_CERQUILHA, "");
            vetor[13] = TagValueJoiner.join("ICMSvICMSST", D_CERQUILHA, "");
        }

        //ICMSSN
        vetor[0] = vs_Imposto[0];
        vetor[1] = "ICMSorig" + D_CERQUILHA + Utils.procurarTagPersistencia("pszOrig", vs_Imposto);
        vetor[2] = TagPrefixBuilder.create("ICMSCSOSN", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszCSOSN", vs_Imposto)).toString();

        String pszPCREDSN = Utils.procurarTagPersistencia("pszpCredSN", vs_Imposto);
        String pszVCREDICMSSN = Utils.procurarTagPersistencia("pszvCredICMSSN", vs_Imposto);
        // The credit pair is written only when both values are present. If either one is empty,
        // both tags go out empty.
        if (!Utils.fnTaVazio(pszPCREDSN) && !Utils.fnTaVazio(pszVCREDICMSSN)) {
            vetor[14] = TagValueJoiner.join("ICMSpCredSN", D_CERQUILHA, pszPCREDSN);
            vetor[15] = TagValueJoiner.join("ICMSvCredICMSSN", D_CERQUILHA, pszVCREDICMSSN);
        } else {
            vetor[14] = TagValueJoiner.join("ICMSpCredSN", D_CERQUILHA, "");
            vetor[15] = TagValueJoiner.join("ICMSvCredICMSSN", D_CERQUILHA, "");
        }

        // Integer.parseInt throws if the stored VersaoNT is not an integer. Below 400, slots 16 to
        // 18 are never assigned and stay null in the returned array.
        int versaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
        if (versaoNT >= 400) {
            //ICMSFCP
            String pFCP = Utils.procurarTagPersistencia("pszpFCPST", vs_Imposto);
            if (!Utils.fnTaVazio(pFCP)) {
                double dpFCP = Double.valueOf(pFCP);
                double vFCP = Utils.arredondarTruncar(valorTotal * (dpFCP / 100), 2, context);

                vetor[16] = TagValueFormatter.format(valorTotal, this, "%.2f", TagPrefixBuilder.create("ICMSvBCFCPST", D_CERQUILHA));
                vetor[17] = TagValueFormatter.format(dpFCP, this, "%.2f", TagPrefixBuilder.create("ICMSpFCPST", D_CERQUILHA));
                vetor[18] = TagValueFormatter.format(vFCP, this, "%.2f", TagPrefixBuilder.create("ICMSvFCPST", D_CERQUILHA));
            } else {
                vetor[16] = TagValueJoiner.join("ICMSvBCFCPST", D_CERQUILHA, "");
                vetor[17] = TagValueJoiner.join("ICMSpFCPST", D_CERQUILHA, "");
                vetor[18] = TagValueJoiner.join("ICMSvFCPST", D_CERQUILHA, "");
            }
        }

        return vetor;
    }

    /**
     * Trata as tags do imposto PIS
     * @param vs_Imposto Vetor contendo as tags do imposto PIS
     * @param vs_Item Vetor contendo as tags de item da NFCe
     * @return Retorna um vetor contendo as informacoes dos impostos PIS
     */
    private String[] fnTratarImpostoPIS(String[] vs_Imposto, String[] vs_Item) {
        // Stays null when pszImpostoPIS matches none of the five names, so callers receive null
        // for an unknown group.
        String[] vetor = null;
        String nomeImposto = Utils.procurarTagPersistencia("pszImpostoPIS", vs_Imposto);

        if (nomeImposto.equals("PISAliq"))
            vetor = fnTratarPISAliq(vs_Imposto, vs_Item);
        else if (nomeImposto.equals("PISQtde"))
            vetor = fnTratarPISQtde(vs_Imposto, vs_Item);
        else if (nomeImposto.equals("PISNT"))
            vetor = fnTratarPISNT(vs_Imposto, vs_Item);
        else if (nomeImposto.equals("PISOutr"))
            vetor = fnTratarPISOutr(vs_Imposto, vs_Item);
        else if (nomeImposto.equals("PISSN"))
            vetor = fnTratarPISSN(vs_Imposto, vs_Item);

        return vetor;
    }

    private String[] fnTratarPISAliq(String[] vs_Imposto, String[] vs_Item) {
        String[] vetor = new String[5];
        String valorBC;
        double baseCalc;
        double aliquota;
        double valor;

        // The item fields are parsed even when pszvBC is supplied, so they must be numeric
        // regardless.
        double precoUnit = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", vs_Item));
        double qtd = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", vs_Item));
        double vlDesc = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", vs_Item));
        double vlOutr = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", vs_Item));

        valorBC = Utils.procurarTagPersistencia("pszvBC", vs_Imposto);
        // An explicit pszvBC is used as given. Only the computed base goes through the two-decimal
        // rounding.
        if (!Utils.fnTaVazio(valorBC))
            baseCalc = Double.valueOf(valorBC);
        else
            baseCalc = Utils.arredondarTruncar(ItemTaxBaseCalculator.calculate(precoUnit, qtd, vlOutr, vlDesc), 2, context);

        // aliquota >= 1 vem em percentual, abaixo disso ja e a fracao
        aliquota = Double.valueOf(Utils.procurarTagPersistencia("pszpPIS", vs_Imposto));
        // Values of 1 or more are read as a percentage and divided by 100; smaller values are used
        // as the fraction itself. With a base of 200.00, both 1.65 and 0.0165 give 3.30.
        if (aliquota >= 1)
            valor = Utils.arredondarTruncar(baseCalc * (aliquota / 100), 2, context);
        else
            valor = Utils.arredondarTruncar(baseCalc * aliquota, 2, context);

        vetor[0] = vs_Imposto[0];
        vetor[1] = "PISCST" + D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", vs_Imposto);
        vetor[2] = TagValueFormatter.format(baseCalc, this, "%.2f", TagPrefixBuilder.create("PISvBC", D_CERQUILHA));
        // The rate is written exactly as entered, with four decimals. So 1.65 and 0.0165 produce
        // different pPIS strings even though vPIS is the same.
        vetor[3] = TagValueFormatter.format(aliquota, this, "%.4f", TagPrefixBuilder.create("PISpPIS", D_CERQUILHA));
        vetor[4] = TagValueFormatter.format(valor, this, "%.2f", TagPrefixBuilder.create("PISvPIS", D_CERQUILHA));

        return vetor;
    }

    private String[] fnTratarPISQtde(String[] vs_Imposto, String[] vs_Item) {
        String[] vetor = new String[5];
        String qtde;
        String aliquota;
        double quantidade;
        double valor;

        aliquota = Utils.procurarTagPersistencia("pszvAliqProd", vs_Imposto);
        qtde = Utils.procurarTagPersistencia("pszQuantidade", vs_Item);
        quantidade = Double.valueOf(qtde);
        // The rate here is an amount per unit, not a percentage. For example, 3 units at 0.25 give
        // 0.75.
        valor = Utils.arredondarTruncar(Double.valueOf(aliquota) * quantidade, 2, context);

        vetor[0] = vs_Imposto[0];
        vetor[1] = "PISCST" + D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", vs_Imposto);
        // The quantity and the rate are written as the original strings, not reformatted.
        vetor[2] = TagValueJoiner.join("PISqBCProd", D_CERQUILHA, qtde);
        vetor[3] = TagValueJoiner.join("PISvAliqProd", D_CERQUILHA, aliquota);
        vetor[4] = TagValueFormatter.format(valor, this, "%.2f", TagPrefixBuilder.create("PISvPIS", D_CERQUILHA));

        return vetor;
    }

    /**
     * Carries only the header and the CST. No base or value tags are produced.
     */
    private String[] fnTratarPISNT(String[] vs_Imposto, String[] vs_Item) {
        String[] vetor = new String[2];

        vetor[0] = vs_Imposto[0];
        vetor[1] = "PISCST" + D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", vs_Imposto);

        return vetor;
    }

    /**
     * Exactly one pair is filled and the other is left empty. vBC and pPIS are used when pszpPIS
     * is present; otherwise qBCProd and vAliqProd. Slot 6 always carries vPIS.
     */
    private String[] fnTratarPISOutr(String[] vs_Imposto, String[] vs_Item) {
        String qtde;
        String aliquota;
        double quantidade;
        double valor;
        double aliq;
        double baseCalc;
        String valorBC;
        String[] vetor = new String[7];

        vetor[0] = vs_Imposto[0];
        vetor[1] = "PISCST" + D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", vs_Imposto);

        // com aliquota percentual calcula sobre a base; sem ela, por quantidade
        String pisAliq = Utils.procurarTagPersistencia("pszpPIS", vs_Imposto);
        if (!Utils.fnTaVazio(pisAliq)) {
            valorBC = Utils.procurarTagPersistencia("pszvBC", vs_Imposto);
            // Unlike PISAliq, the item price, discount and other values are parsed only when no
            // explicit base is given.
            if (!Utils.fnTaVazio(valorBC))
                baseCalc = Double.valueOf(valorBC);
            else {
                String valorUnit = Utils.procurarTagPersistencia("pszPrecoUnitario", vs_Item);
                double precoUnit = Double.valueOf(valorUnit);

                String qtd = Utils.procurarTagPersistencia("pszQuantidade", vs_Item);
                double qt = Double.valueOf(qtd);

                String vDesc = Utils.procurarTagPersistencia("pszvDesc", vs_Item);
                double vlDesc = Double.valueOf(vDesc);

                String pszvOutr = Utils.procurarTagPersistencia("pszvOutr", vs_Item);
                double vlOutr = Double.valueOf(pszvOutr);

                baseCalc = Utils.arredondarTruncar(ItemTaxBaseCalculator.calculate(precoUnit, qt, vlOutr, vlDesc), 2, context);
            }
            aliq = Double.valueOf(pisAliq);
            if (aliq >= 1)
                valor = Utils.arredondarTruncar(baseCalc * (aliq / 100), 2, context);
            else
                valor = Utils.arredondarTruncar(baseCalc * aliq, 2, context);

            vetor[2] = TagValueFormatter.format(baseCalc, this, "%.2f", TagPrefixBuilder.create("PISvBC", D_CERQUILHA));
            vetor[3] = TagValueFormatter.format(aliq, this, "%.4f", TagPrefixBuilder.create("PISpPIS", D_CERQUILHA));
            vetor[4] = TagValueJoiner.join("PISqBCProd", D_CERQUILHA, "");
            vetor[5] = TagValueJoiner.join("PISvAliqProd", D_CERQUILHA, "");
        } else {
            qtde = Utils.procurarTagPersistencia("pszQuantidade", vs_Item);
            aliquota = Utils.procurarTagPersistencia("pszvAliqProd", vs_Imposto);

            quantidade = Double.valueOf(qtde);
            valor = Utils.arredondarTruncar(Double.valueOf(aliquota) * quantidade, 2, context);

            vetor[2] = TagValueJoiner.join("PISvBC", D_CERQUILHA, "");
            vetor[3] = TagValueJoiner.join("PISpPIS", D_CERQUILHA, "");
            vetor[4] = TagValueJoiner.join("PISqBCProd", D_CERQUILHA, qtde);
            vetor[5] = TagValueJoiner.join("PISvAliqProd", D_CERQUILHA, aliquota);
        }

        vetor[6] = TagValueFormatter.format(valor, this, "%.2f", TagPrefixBuilder.create("PISvPIS", D_CERQUILHA));

        return vetor;
    }

    /**
     * There is no CST slot: 0 is the header, 1 to 4 are the pairs and 5 is vPIS. The quantity is
     * parsed first and must be numeric in both branches.
     */
    private String[] fnTratarPISST(String[] vs_Imposto, String[] vs_Item) {

        String[] vetor = new String[6];
        double valor;
        double aliquota;
        double qtde;
        double baseCalc;

        String qtdeAux = Utils.procurarTagPersistencia("pszQuantidade", vs_Item);
        qtde = Double.valueOf(qtdeAux);

        vetor[0] = vs_Imposto[0];
        String pisAliq = Utils.procurarTagPersistencia("pszpPIS", vs_Imposto);
        if (!Utils.fnTaVazio(pisAliq)) {
            String valorUnit = Utils.procurarTagPersistencia("pszPrecoUnitario", vs_Item);
            double precoUnit = Double.valueOf(valorUnit);

            String vDesc = Utils.procurarTagPersistencia("pszvDesc", vs_Item);
            double vlDesc = Double.valueOf(vDesc);

            String pszvOutr = Utils.procurarTagPersistencia("pszvOutr", vs_Item);
            double vlOutr = Double.valueOf(pszvOutr);

            // The base is always computed from the item here, because pszvBC is not consulted.
            baseCalc = Utils.arredondarTruncar(ItemTaxBaseCalculator.calculate(precoUnit, qtde, vlOutr, vlDesc), 2, context);

            aliquota = Double.valueOf(pisAliq);
            if (aliquota >= 1)
                valor = Utils.arredondarTruncar(baseCalc * (aliquota / 100), 2, context);
            else
                valor = Utils.arredondarTruncar(baseCalc * aliquota, 2, context);

            vetor[1] = TagValueFormatter.format(baseCalc, this, "%.2f", new StringBuilder("PISSTvBC").append(D_CERQUILHA));
            // Two decimals here, whereas the Aliq handlers write the rate with four.
            vetor[2] = TagValueFormatter.format(aliquota, this, "%.2f", TagPrefixBuilder.create("PISSTpPIS", D_CERQUILHA));
            vetor[3] = TagValueJoiner.join("PISSTqBCProd", D_CERQUILHA, "");
            vetor[4] = TagValueJoiner.join("PISSTvAliqProd", D_CERQUILHA, "");
        } else {
            aliquota = Double.valueOf(Utils.procurarTagPersistencia("pszvAliqProd", vs_Imposto));
            valor = Utils.arredondarTruncar(qtde * aliquota, 2, context);

            vetor[1] = ClosingParenLogFormatter2.build(new StringBuilder("PISSTvBC"), D_CERQUILHA, "");
            vetor[2] = TagValueJoiner.join("PISSTpPIS", D_CERQUILHA, "");
            // In this branch the quantity and the rate are reformatted to four decimals rather
            // than copied as text.
            vetor[3] = TagValueFormatter.format(qtde, this, "%.4f", TagPrefixBuilder.create("PISSTqBCProd", D_CERQUILHA));
            vetor[4] = TagValueFormatter.format(aliquota, this, "%.4f", TagPrefixBuilder.create("PISSTvAliqProd", D_CERQUILHA));
        }
        vetor[5] = TagValueFormatter.format(valor, this, "%.2f", new StringBuilder("PISSTvPIS").append(D_CERQUILHA));

        return vetor;
    }

    /**
     * Carries only the header and the CST, the same as PISNT.
     */
    private String[] fnTratarPISSN(String[] vs_Imposto, String[] vs_Item) {
        String[] vetor = new String[2];

        vetor[0] = vs_Imposto[0];
        vetor[1] = "PISCST" + D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", vs_Imposto);

        return vetor;
    }

    /**
     * Trata as tags do imposto COFINS
     * @param vs_Imposto Vetor contendo as tags do imposto COFINS
     * @param vs_Item Vetor contendo as tags de item da NFCe
     * @return Retorna um vetor contendo as informacoes dos impostos COFINS
     */
    private String[] fnTratarImpostoCOFINS(String[] vs_Imposto, String[] vs_Item) {
        // Stays null when pszImpostoCOFINS matches none of the five names.
        String[] vetor = null;
        String nomeImposto = Utils.procurarTagPersistencia("pszImpostoCOFINS", vs_Imposto);

        if (nomeImposto.equals("COFINSAliq"))
            vetor = fnTratarCOFINSAliq(vs_Imposto, vs_Item);
        else if (nomeImposto.equals("COFINSQtde"))
            vetor = fnTratarCOFINSQtde(vs_Imposto, vs_Item);
        else if (nomeImposto.equals("COFINSNT"))
            vetor = fnTratarCOFINSNT(vs_Imposto, vs_Item);
        else if (nomeImposto.equals("COFINSOutr"))
            vetor = fnTratarCOFINSOutr(vs_Imposto, vs_Item);
        else if (nomeImposto.equals("COFINSSN"))
            vetor = fnTratarCOFINSSN(vs_Imposto, vs_Item);

        return vetor;
    }

    private String[] fnTratarCOFINSAliq(String[] vs_Imposto, String[] vs_Item) {
        String[] vetor = new String[5];
        String valorBC;
        double baseCalc;
        double aliquota;
        double valor;

        // All four item fields must be numeric, even when pszvBC supplies the base.
        double precoUnit = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", vs_Item));
        double qtd = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", vs_Item));
        double vlDesc = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", vs_Item));
        double vlOutr = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", vs_Item));

        valorBC = Utils.procurarTagPersistencia("pszvBC", vs_Imposto);
        if (!Utils.fnTaVazio(valorBC))
            baseCalc = Double.valueOf(valorBC);
        else
            baseCalc = Utils.arredondarTruncar(ItemTaxBaseCalculator.calculate(precoUnit, qtd, vlOutr, vlDesc), 2, context);

        // aliquota >= 1 vem em percentual, abaixo disso ja e a fracao
        aliquota = Double.valueOf(Utils.procurarTagPersistencia("pszpCOFINS", vs_Imposto));
        // Values of 1 or more are a percentage and smaller ones a fraction. For example, a base of
        // 100.00 at 7.6 or at 0.076 gives 7.60.
        if (aliquota >= 1)
            valor = Utils.arredondarTruncar(baseCalc * (aliquota / 100), 2, context);
        else
            valor = Utils.arredondarTruncar(baseCalc * aliquota, 2, context);

        vetor[0] = vs_Imposto[0];
        vetor[1] = "COFINSCST" + D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", vs_Imposto);
        vetor[2] = TagValueFormatter.format(baseCalc, this, "%.2f", TagPrefixBuilder.create("COFINSvBC", D_CERQUILHA));
        // The rate is written as entered, with four decimals.
        vetor[3] = TagValueFormatter.format(aliquota, this, "%.4f", TagPrefixBuilder.create("COFINSpCOFINS", D_CERQUILHA));
        vetor[4] = TagValueFormatter.format(valor, this, "%.2f", TagPrefixBuilder.create("COFINSvCOFINS", D_CERQUILHA));

        return vetor;
    }

    private String[] fnTratarCOFINSQtde(String[] vs_Imposto, String[] vs_Item) {
        String[] vetor = new String[5];
        String qtde;
        String aliquota;
        double quantidade;
        double valor;

        aliquota = Utils.procurarTagPersistencia("pszvAliqProd", vs_Imposto);
        qtde = Utils.procurarTagPersistencia("pszQuantidade", vs_Item);
        quantidade = Double.valueOf(qtde);
        // Amount per unit times the quantity. For example, 2 units at 0.50 give 1.00.
        valor = Utils.arredondarTruncar(Double.valueOf(aliquota) * quantidade, 2, context);

        vetor[0] = vs_Imposto[0];
        vetor[1] = "COFINSCST" + D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", vs_Imposto);
        vetor[2] = TagValueJoiner.join("COFINSqBCProd", D_CERQUILHA, qtde);
        vetor[3] = TagValueJoiner.join("COFINSvAliqProd", D_CERQUILHA, aliquota);
        vetor[4] = TagValueFormatter.format(valor, this, "%.2f", TagPrefixBuilder.create("COFINSvCOFINS", D_CERQUILHA));

        return vetor;
    }

    /**
     * Carries only the header and the CST.
     */
    private String[] fnTratarCOFINSNT(String[] vs_Imposto, String[] vs_Item) {
        String[] vetor = new String[2];

        vetor[0] = vs_Imposto[0];
        vetor[1] = "COFINSCST" + D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", vs_Imposto);

        return vetor;
    }

}
