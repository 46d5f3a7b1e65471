package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.TagAppender;
import br.com.tellevia.framework.mobile.TagJoiner;
import br.com.tellevia.framework.mobile.gne.TagBuilder;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Builds ICMS tag arrays for the NFC-e, each entry as tag name + D_CERQUILHA + value. Empty inputs
 * still emit the tag name with an empty value, so each slot keeps its position.
 */
public class NFCe extends Utils {

    /**
     * Passed to pesquisarValor and arredondarTruncar for configuration lookups and rounding.
     */
    private Context context;

    //Tratamento dos ICMS 60 e suas tags
    private String[] fnTratarICMS60(String[] valor,String[] item){

        //Posições do retorno
        //[0]  Tipo de Tributação ICMS
        //[1]  Orígem do ICMS
        //[2]  Código CST
        //[3]  Valor da BC ST retido
        //[4]  Valor do ICMS substituto
        //[5]  Valor do ICMS ST retido
        //[6]  Valor BCST Retido para FCP
        //[7]  Valor percetual FCP
        //[8]  Valor retido FCP
        //[9]  Porcentagem ST
        //[10] Aliquota de Redução BC
        //[11] Valor BC Efetiva
        //[12] ICMS Efetivo
        //[13] Valor do ICMS efetivo

        String persisteICMS[] = new String[14];
        // Stays 0 unless both vBCSTRet and vICMSSubstituto are filled, so the FCP ST base and
        // value below then come out as 0.00.
        double valorICMSSTRet=0;

        //Tipo de tributação ICMS
        persisteICMS[0] = valor[0];

        //Origem do ICMS
        persisteICMS[1] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("pszOrig",valor);

        //Código CST
        persisteICMS[2] = TagBuilder.start("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST",valor)).toString();

        // Both fields must be non-empty to be written; if either is empty, both tags go out with
        // empty values.
        String vBCSTRet = procurarTagPersistencia("pszvBCSTRet", valor);
        String vICMSSubstituto = procurarTagPersistencia("pszvICMSSubstituto", valor);

        //Verifica se a tag esta vazia, senão preenche normalmente
        if(!fnTaVazio(vBCSTRet) && !fnTaVazio(vICMSSubstituto)) {
            //Valor da BC ST
            valorICMSSTRet = Double.valueOf(vBCSTRet);
            // vBCSTRet is parsed and reformatted with 2 decimals, while vICMSSubstituto is copied
            // as text unchanged.
            persisteICMS[3] = ValueFormatter.format(valorICMSSTRet, this,"%.2f", TagBuilder.start("ICMSvBCSTRet", D_CERQUILHA));

            //Valor do ICMS substituto
            persisteICMS[4] = TagJoiner.join("ICMSvICMSSubstituto", D_CERQUILHA, vICMSSubstituto);
        }else{//Retorno vazio na tag
            //Valor da BC ST
            persisteICMS[3] = TagJoiner.join("ICMSvBCSTRet", D_CERQUILHA, "");

            //Valor do ICMS substituto
            persisteICMS[4] = TagJoiner.join("ICMSvICMSSubstituto", D_CERQUILHA, "");
        }

        //Verifica se a tag esta vazia, senão preenche normalmente
        if (!fnTaVazio(procurarTagPersistencia("pszvICMSSTRet", valor))) {
            //Valor do ICMS ST Ret
            persisteICMS[5] = ValueFormatter.format(Double.valueOf(procurarTagPersistencia("pszvICMSSTRet",valor)), this,"%.2f", TagBuilder.start("ICMSvICMSSTRet", D_CERQUILHA));
        } else {
            persisteICMS[5] = TagJoiner.join("ICMSvICMSSTRet", D_CERQUILHA, "");
        }

        //Verifica a versao NT
        int versaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
        // Below version 400, slots 6 to 13 are never assigned and stay null in the returned array.
        // A non-numeric VersaoNT makes Integer.parseInt throw NumberFormatException.
        if (versaoNT >= 400) {

            //Verifica se a tag esta vazia, senão preenche normalmente
            if (!fnTaVazio(procurarTagPersistencia("pszpFCPSTRet", valor))) {
                //Valor BCST Retido para FCP
                persisteICMS[6] = ValueFormatter.format(valorICMSSTRet, this,"%.2f", TagBuilder.start("ICMSvBCFCPSTRet", D_CERQUILHA));

                //Valor percentual FCP
                persisteICMS[7] = ValueFormatter.format(Double.valueOf(procurarTagPersistencia("pszpFCPSTRet",valor)), this,"%.2f", TagBuilder.start("ICMSpFCPSTRet", D_CERQUILHA));

                //Valor FCP retido
                double valorRetidoFCP = arredondarTruncar((Double.valueOf(procurarTagPersistencia("pszpFCPSTRet",valor)) / 100) * valorICMSSTRet, 2, context);
                // Retained FCP is pFCPSTRet percent of vBCSTRet, e.g. base 100.00 at 2 gives 2.00.
                persisteICMS[8] = ValueFormatter.format(valorRetidoFCP, this,"%.2f", TagBuilder.start("ICMSvFCPSTRet", D_CERQUILHA));
            }else{
                //Valor BCST Retido para FCP
                persisteICMS[6] = TagJoiner.join("ICMSvBCFCPSTRet", D_CERQUILHA, "");

                //Valor percentual FCP
                persisteICMS[7] = TagJoiner.join("ICMSpFCPSTRet", D_CERQUILHA, "");

                //Valor FCP retido
                persisteICMS[8] = TagJoiner.join("ICMSvFCPSTRet", D_CERQUILHA, "");
            }

            //Porcentagem ST
            persisteICMS[9] = TagBuilder.start("ICMSpST", D_CERQUILHA).append(procurarTagPersistencia("pszpST", valor)).toString();

            //Verifica se a tag esta exixte, senão preenche normalmente
            if (!fnTaVazio(procurarTagPersistencia("pszpRedBCEfet", valor))) {
                //Aliquota de redução BC
                persisteICMS[10] = TagJoiner.join("ICMSpRedBCEfet", D_CERQUILHA, procurarTagPersistencia("pszpRedBCEfet",valor));

                //Valor da BC efetivo
                persisteICMS[11] = TagBuilder.start("ICMSvBCEfet", D_CERQUILHA).append(procurarTagPersistencia("pszvBCEfet", valor)).toString();

                //Valor ICMS efetivo
                persisteICMS[12] = TagBuilder.start("ICMSpICMSEfet", D_CERQUILHA).append(procurarTagPersistencia("pszpICMSEfet", valor)).toString();

                //Valor do ICMS efetivo
                persisteICMS[13] = TagBuilder.start("ICMSvICMSEfet", D_CERQUILHA).append(procurarTagPersistencia("pszvICMSEfet", valor)).toString();
            }else{
                //Aliquota de redução BC
                persisteICMS[10] = TagJoiner.join("ICMSpRedBCEfet", D_CERQUILHA, "");

                //Valor da BC efetivo
                persisteICMS[11] = TagJoiner.join("ICMSvBCEfet", D_CERQUILHA, "");

                //Valor ICMS efetivo
                persisteICMS[12] = TagJoiner.join("ICMSpICMSEfet", D_CERQUILHA, "");

                //Valor do ICMS efetivo
                persisteICMS[13] = TagJoiner.join("ICMSvICMSEfet", D_CERQUILHA, "");
            }
        }

        return persisteICMS;
    }

    //Tratamento dos ICMS 70 e suas tags
    private String[] fnTratarICMS70(String[] valor,String[] item){
        // Slots 16 to 21 are only filled when VersaoNT is 400 or more; otherwise they stay null.
        String valorICMS70[] = new String[22];

        // All four item fields must parse as numbers. An empty discount or vOutr makes
        // Double.valueOf throw NumberFormatException.
        double valorUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", item));
        double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", item));
        double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc", item));
        double vOutros = Double.valueOf(procurarTagPersistencia("pszvOutr", item));
        double valorsTotal = ItemCalculator.total(valorUnitario, quantidade, vOutros, desconto);

        //Valor Total
        double valorTotal;
        // The item total, passed through arredondarTruncar with 2 places, becomes the ICMS base.
        valorTotal = Utils.arredondarTruncar(valorsTotal, 2, context);

        //ICMS
        double vICMS = Double.valueOf(procurarTagPersistencia("pszpICMS", valor));
        // pRedBC is not applied to this base; it is only echoed into its tag in slot 4.
        double vBC = valorTotal;
        // Own ICMS, e.g. base 100.00 at 18 percent gives 18.00. It is needed before the ST value,
        // which subtracts it.
        double vPICMS = Utils.arredondarTruncar((vBC * (vICMS / 100)), 2, context);

        //Base de Calculo do ICMS ST
        double vMVAST=0;
        // pMVAST is optional; when empty the margin is 0 and the ST base equals the item total.
        if (!fnTaVazio(procurarTagPersistencia("pszpMVAST", valor)))
            vMVAST = Double.valueOf(procurarTagPersistencia("pszpMVAST", valor));

        // e.g. total 100.00 with MVA 40 gives an ST base of 140.00.
        double vBCST = (valorTotal * (vMVAST / 100)) + valorTotal;
        vBCST = arredondarTruncar(vBCST, 2, context);

        //Valor ICMS ST
        double vICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", valor));
        // ST is charged only on the part not covered by own ICMS, e.g. 140.00 at 18 percent is
        // 25.20, minus 18.00 gives 7.20.
        double vPICMSST = Utils.arredondarTruncar((vBCST * (vICMSST / 100)) - vPICMS, 2, context);

        valorICMS70[0] = valor[0];
        valorICMS70[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", valor);
        valorICMS70[2] = TagBuilder.start("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", valor)).toString();
        valorICMS70[3] = TagBuilder.start("ICMSModBC", D_CERQUILHA).append(procurarTagPersistencia("pszModBC", valor)).toString();
        valorICMS70[4] = TagBuilder.start("ICMSpRedBC", D_CERQUILHA).append(procurarTagPersistencia("pszpRedBC", valor)).toString();
        valorICMS70[5] = ValueFormatter.format(vBC, this,"%.2f", TagBuilder.start("ICMSvBC", D_CERQUILHA));
        valorICMS70[6] = ValueFormatter.format(vICMS, this,"%.2f", TagBuilder.start("ICMSpICMS", D_CERQUILHA));
        valorICMS70[7] = ValueFormatter.format(vPICMS, this,"%.2f", TagBuilder.start("ICMSvICMS", D_CERQUILHA));

        valorICMS70[8] = TagBuilder.start("ICMSModBCST", D_CERQUILHA).append(procurarTagPersistencia("pszModBCST", valor)).toString();
        // The raw pMVAST text is written even when empty, although 0 was used in the calculation.
        valorICMS70[9] = TagBuilder.start("ICMSpMVAST", D_CERQUILHA).append(procurarTagPersistencia("pszpMVAST", valor)).toString();
        valorICMS70[10] = TagBuilder.start("ICMSpRedBCST", D_CERQUILHA).append(procurarTagPersistencia("pszpRedBCST", valor)).toString();
        valorICMS70[11] = ValueFormatter.format(vBCST, this,"%.2f", TagBuilder.start("ICMSvBCST", D_CERQUILHA));
        valorICMS70[12] = ValueFormatter.format(vICMSST, this,"%.2f", TagBuilder.start("ICMSpICMSST", D_CERQUILHA));
        valorICMS70[13] = ValueFormatter.format(vPICMSST, this,"%.2f", TagBuilder.start("ICMSvICMSST", D_CERQUILHA));

        //Verifica se a tag esta vazia, senão preenche normalmente
        if(!fnTaVazio(procurarTagPersistencia("pszvICMSDeson", valor)) && !fnTaVazio(procurarTagPersistencia("pszmotDesICMS", valor))){
            //Valor ICMS deson
            valorICMS70[14] = TagJoiner.join("ICMSvICMSDeson", D_CERQUILHA, procurarTagPersistencia("pszvICMSDeson", valor));

            //Motivo desonerar ICMS
            valorICMS70[15] = TagJoiner.join("ICMSmotDesICMS", D_CERQUILHA, procurarTagPersistencia("pszmotDesICMS", valor));
        }else{
            //Valor ICMS deson
            valorICMS70[14] = TagJoiner.join("ICMSvICMSDeson", D_CERQUILHA, "");

            //Motivo desonerar ICMS
            valorICMS70[15] = TagJoiner.join("ICMSmotDesICMS", D_CERQUILHA, "");
        }

        //Verifica a versao NT
        int versaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
        if (versaoNT >= 400) {
            // vFCPX stays 0 when pFCP is empty, so the FCP ST value below is then not reduced.
            double vBCFCPX=0, vFCPX=0;
            //Verifica se a tag esta vazia, senão preenche normalmente
            if (!fnTaVazio(procurarTagPersistencia("pszpFCP", valor))){
                //vBC
                vBCFCPX = vBC;
                // The FCP base is the same as the ICMS base vBC.
                valorICMS70[16] = ValueFormatter.format(vBCFCPX, this,"%.2f", TagBuilder.start("ICMSvBCFCP", D_CERQUILHA));

                //PBCFCP
                valorICMS70[17] = ValueFormatter.format(Double.valueOf(procurarTagPersistencia("pszpFCP", valor)), this,"%.2f", TagBuilder.start("ICMSpFCP", D_CERQUILHA));

                //Valor FCP
                vFCPX = Utils.arredondarTruncar(vBC * (Double.valueOf(procurarTagPersistencia("pszpFCP", valor)) / 100), 2, context);
                valorICMS70[18] = ValueFormatter.format(vFCPX, this,"%.2f", TagBuilder.start("ICMSvFCP", D_CERQUILHA));
            }else{
                //vBC
                valorICMS70[16] = TagJoiner.join("ICMSvBCFCP", D_CERQUILHA, "");

                //PBCFCP
                valorICMS70[17] = TagJoiner.join("ICMSpFCP", D_CERQUILHA, "");

                //Valor FCP
                valorICMS70[18] = TagJoiner.join("ICMSvFCP", D_CERQUILHA, "");
            }

            //Verifica se a tag esta vazia, senão preenche normalmente
            if (!fnTaVazio(procurarTagPersistencia("pszpFCPST", valor))){
                //vBCFCPST
                valorICMS70[19] = ValueFormatter.format(vBCST, this,"%.2f", TagBuilder.start("ICMSvBCFCPST", D_CERQUILHA));

                //pFCPST
                valorICMS70[20] = ValueFormatter.format(Double.valueOf(procurarTagPersistencia("pszpFCPST", valor)), this,"%.2f", TagBuilder.start("ICMSpFCPST", D_CERQUILHA));

                //vFCPST
                double vFCPST = Utils.arredondarTruncar(vBCST * (Double.valueOf(procurarTagPersistencia("pszpFCPST", valor)) / 100) - vFCPX, 2, context);
                // FCP ST is net of plain FCP, e.g. 140.00 at 2 percent is 2.80, minus FCP 2.00 on
                // 100.00 gives 0.80.
                valorICMS70[21] = ValueFormatter.format(vFCPST, this,"%.2f", TagBuilder.start("ICMSvFCPST", D_CERQUILHA));
            }else{
                //vBCFCPST
                valorICMS70[19] = TagJoiner.join("ICMSvBCFCPST", D_CERQUILHA, "");

                //pFCPST
                valorICMS70[20] = TagJoiner.join("ICMSpFCPST", D_CERQUILHA, "");

                //vFCPST
                valorICMS70[21] = TagJoiner.join("ICMSvFCPST", D_CERQUILHA, "");
            }
        }

        return valorICMS70;
    }

    //Tratamento dos ICMS 90 e suas tags
    private String[] fnTratarICMS90(String[] valor,String[] item){
        // Slots 16 to 21 stay null when VersaoNT is below 400.
        String valorICMS90[] = new String[22];

        //Valores do produto
        double valorUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", item));
        double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", item));
        double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc", item));
        // Item total rounded to 2 places. It is reused as the ICMS base and later overwritten with
        // the ST base.
        double totalBCICMS = arredondarTruncar(ItemCalculator.total(valorUnitario, quantidade, Double.valueOf(procurarTagPersistencia("pszvOutr", item)), desconto), 2, context);

        //Base do ICMS, valor do ICMS e base do ICMS ST, reaproveitados no FCP
        double vBCPenRet=0, valorICMS=0, vBCST=0;

        // Own ICMS is computed only when a modBC is given; otherwise slots 3 to 7 are written
        // empty and valorICMS stays 0.
        String modBC = procurarTagPersistencia("pszModBC", valor);
        if(!fnTaVazio(modBC)){
            //Porcentagem de redução BC
            String pRedBC = procurarTagPersistencia("pszpRedBC", valor);
            // A reduction lowers the base, e.g. 100.00 with pRedBC 20 gives 80.00. At 18 percent
            // ICMS that is 14.40.
            if(!fnTaVazio(pRedBC))
                vBCPenRet = arredondarTruncar(totalBCICMS - (Double.valueOf(pRedBC)/100) * totalBCICMS, 2, context);
            else
                vBCPenRet = totalBCICMS;

            //Calculo para ICMS
            double pICMS = Double.valueOf(procurarTagPersistencia("pszpICMS", valor));
            // pszpICMS must parse as a number whenever modBC is present.
            valorICMS = arredondarTruncar((pICMS/100) * vBCPenRet, 2, context);

            valorICMS90[3] = TagAppender.append(new StringBuilder("ICMSModBC"), D_CERQUILHA, modBC);
            valorICMS90[4] = ValueFormatter.format(vBCPenRet, this,"%.2f", TagBuilder.start("ICMSvBC", D_CERQUILHA));
            valorICMS90[5] = TagJoiner.join("ICMSpRedBC", D_CERQUILHA, pRedBC);
            valorICMS90[6] = ValueFormatter.format(pICMS, this,"%.2f", TagBuilder.start("ICMSpICMS", D_CERQUILHA));
            valorICMS90[7] = ValueFormatter.format(valorICMS, this,"%.2f", TagBuilder.start("ICMSvICMS", D_CERQUILHA));
        }else{//Retorno vazio na tag
            valorICMS90[3] = TagAppender.append(new StringBuilder("ICMSModBC"), D_CERQUILHA, "");
            valorICMS90[4] = TagJoiner.join("ICMSvBC", D_CERQUILHA, "");
            valorICMS90[5] = TagJoiner.join("ICMSpRedBC", D_CERQUILHA, "");
            valorICMS90[6] = TagJoiner.join("ICMSpICMS", D_CERQUILHA, "");
            valorICMS90[7] = TagJoiner.join("ICMSvICMS", D_CERQUILHA, "");
        }

        // From here totalBCICMS holds the ST base; the own ICMS base remains in vBCPenRet.
        String modBCST = procurarTagPersistencia("pszModBCST", valor);
        if(!fnTaVazio(modBCST)){
            String pMVAST = procurarTagPersistencia("pszpMVAST", valor);
            String pRedBCST = procurarTagPersistencia("pszpRedBCST", valor);

            //O MVA tem prioridade sobre a redução da BC ST
            if (!fnTaVazio(pMVAST))
                totalBCICMS = arredondarTruncar((Double.valueOf(pMVAST) / 100) * totalBCICMS + totalBCICMS, 2, context);
            else if (!fnTaVazio(pRedBCST))
                totalBCICMS = arredondarTruncar(totalBCICMS - (Double.valueOf(pRedBCST) / 100) * totalBCICMS, 2, context);

            double pST = Double.valueOf(procurarTagPersistencia("pszpICMSST", valor));
            // Own ICMS is subtracted, e.g. an ST base of 140.00 at 18 percent is 25.20, minus
            // 14.40 gives 10.80. It uses 0 when modBC was empty, so this block must run after the
            // modBC block.
            double vICMSST = arredondarTruncar((pST/100) * totalBCICMS - valorICMS, 2, context);

            valorICMS90[8] = TagAppender.append(new StringBuilder("ICMSModBCST"), D_CERQUILHA, modBCST);
            valorICMS90[9] = TagJoiner.join("ICMSpMVAST", D_CERQUILHA, pMVAST);
            valorICMS90[10] = TagJoiner.join("ICMSpRedBCST", D_CERQUILHA, pRedBCST);
            valorICMS90[11] = ValueFormatter.format(totalBCICMS, this,"%.2f", TagBuilder.start("ICMSvBCST", D_CERQUILHA));
            valorICMS90[12] = ValueFormatter.format(pST, this,"%.2f", TagBuilder.start("ICMSpICMSST", D_CERQUILHA));
            valorICMS90[13] = ValueFormatter.format(vICMSST, this,"%.2f", TagBuilder.start("ICMSvICMSST", D_CERQUILHA));
            // The adjusted ST base is kept for FCP ST; it stays 0 when modBCST is empty.
            vBCST = totalBCICMS;
        }else{//Retorno vazio na tag
            valorICMS90[8] = TagAppender.append(new StringBuilder("ICMSModBCST"), D_CERQUILHA, "");
            valorICMS90[9] = TagJoiner.join("ICMSpMVAST", D_CERQUILHA, "");
            valorICMS90[10] = TagJoiner.join("ICMSpRedBCST", D_CERQUILHA, "");
            valorICMS90[11] = TagJoiner.join("ICMSvBCST", D_CERQUILHA, "");
            valorICMS90[12] = TagJoiner.join("ICMSpICMSST", D_CERQUILHA, "");
            valorICMS90[13] = TagJoiner.join("ICMSvICMSST", D_CERQUILHA, "");
        }

        // Origin and CST do not depend on the calculations above, so their position in the method
        // does not matter.
        valorICMS90[0] = valor[0];
        valorICMS90[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", valor);
        valorICMS90[2] = TagBuilder.start("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", valor)).toString();

        //Verifica se a tag esta vazia, senão preenche normalmente
        if(!fnTaVazio(procurarTagPersistencia("pszvICMSDeson", valor)) && !fnTaVazio(procurarTagPersistencia("pszmotDesICMS", valor))){
            valorICMS90[14] = TagJoiner.join("ICMSvICMSDeson", D_CERQUILHA, procurarTagPersistencia("pszvICMSDeson", valor));
            valorICMS90[15] = TagJoiner.join("ICMSmotDesICMS", D_CERQUILHA, procurarTagPersistencia("pszmotDesICMS", valor));
        }else{//Retorno vazio na tag
            valorICMS90[14] = TagJoiner.join("ICMSvICMSDeson", D_CERQUILHA, "");
            valorICMS90[15] = TagJoiner.join("ICMSmotDesICMS", D_CERQUILHA, "");
        }

        //Verifica a versao NT
        int versaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
        if (versaoNT >= 400) {
            //Verifica se a tag esta vazia, senão preenche normalmente
            if (!fnTaVazio(procurarTagPersistencia("pszpFCP", valor))){
                double pFCP = Double.valueOf(procurarTagPersistencia("pszpFCP", valor));
                // The FCP base is the reduced ICMS base vBCPenRet, not the raw item total.
                double vFCPX = Utils.arredondarTruncar((pFCP / 100) * vBCPenRet, 2, context);

                //vBC
                valorICMS90[16] = ValueFormatter.format(vBCPenRet, this,"%.2f", TagBuilder.start("ICMSvBCFCP", D_CERQUILHA));

                //PBCFCP
                valorICMS90[17] = ValueFormatter.format(pFCP, this,"%.2f", TagBuilder.start("ICMSpFCP", D_CERQUILHA));

                //Valor FCP
                valorICMS90[18] = ValueFormatter.format(vFCPX, this,"%.2f", TagBuilder.start("ICMSvFCP", D_CERQUILHA));
            }else{
                //vBC
                valorICMS90[16] = TagJoiner.join("ICMSvBCFCP", D_CERQUILHA, "");

                //PBCFCP
                valorICMS90[17] = TagJoiner.join("ICMSpFCP", D_CERQUILHA, "");

                //Valor FCP
                valorICMS90[18] = TagJoiner.join("ICMSvFCP", D_CERQUILHA, "");
            }

            //Verifica se a tag esta vazia, senão preenche normalmente
            if (!fnTaVazio(procurarTagPersistencia("pszpFCPST", valor))){
                double pFCPST = Double.valueOf(procurarTagPersistencia("pszpFCPST", valor));
                // Unlike ICMS 70, plain FCP is not subtracted here, e.g. 140.00 at 2 percent gives
                // 2.00.
                double vFCPST = Utils.arredondarTruncar((pFCPST / 100) * vBCST, 2, context);
                //vBCFCPST
                valorICMS90[19] = ValueFormatter.format(vBCST, this,"%.2f", TagBuilder.start("ICMSvBCFCPST", D_CERQUILHA));

                //pFCPST
                valorICMS90[20] = ValueFormatter.format(pFCPST, this,"%.2f", TagBuilder.start("ICMSpFCPST", D_CERQUILHA));

                //vFCPST
                valorICMS90[21] = ValueFormatter.format(vFCPST, this,"%.2f", TagBuilder.start("ICMSvFCPST", D_CERQUILHA));
            }else{
                //vBCFCPST
                valorICMS90[19] = TagJoiner.join("ICMSvBCFCPST", D_CERQUILHA, "");

                //pFCPST
                valorICMS90[20] = TagJoiner.join("ICMSpFCPST", D_CERQUILHA, "");

                //vFCPST
                valorICMS90[21] = TagJoiner.join("ICMSvFCPST", D_CERQUILHA, "");
            }
        }

        return valorICMS90;
    }
}
