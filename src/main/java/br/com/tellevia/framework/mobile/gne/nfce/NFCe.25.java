package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Totalizes the current NFC-e from the item data stored under section "02": it spreads a discount
 * or surcharge across the items, refreshes their taxes and writes the ICMS and ISSQN totals.
 */
public class NFCe extends Utils {

    private Context context;

    /**
     * Every item field in section "02" is read and changed through this one instance, so values
     * written while distributing are what the later loops read back.
     */
    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

    /**
     * dados[0] is the type: "%" marks a percentage, "A" a surcharge and "D" a discount. dados[1]
     * is the amount. Returns the code of fnGerarPersistencia, and every rejection is thrown as a
     * TelleviaException. EstadoCFe is set to "3" only when the method reaches its end.
     */
    public int fnTotalizarNFCePersistencia(String [] dados) {

        int CodRetorno;

        // Only a note in state 3 can be totalized. Any other state is reported with the state code
        // as the exception code.
        if (fnVerificarEstadoNota(3) == 1)
        {
            if (getTotalItens() >= 1)
            {
                try
                {
                    // Each entry must be non-empty, and this check runs before separator
                    // normalization. An empty array passes here but fails on dados[1] below.
                    for (String valor : dados)
                    {
                        if (fnTaVazio(valor)) throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
                    }

                    // Entries are normalized in place, so the caller's array comes back changed.
                    for (int x=0;x<dados.length;x++)
                    {
                        dados[x] = fnTratarSeparadorDecimais(dados[x]);
                    }

                    // This needs at least two entries, or an ArrayIndexOutOfBoundsException is
                    // thrown. A value that is not numeric raises NumberFormatException, which the
                    // TelleviaException catch does not intercept. Zero is accepted and means no
                    // distribution.
                    if (Double.valueOf(dados[1])< 0) throw new TelleviaException(-99, "Parametro com valor negativo");

                    int[] Length = new int[2];
                    String[] Indexes = new String[2];

                    Indexes[0] = "pszTipoDescAcresc";
                    Indexes[1] = "pszValorDescAcresc";

                    Length[0] = 2;
                    Length[1] = 15;

                    int[] Length1 = new int[2];

                    Length1[0] = 2;
                    Length1[1] = 1;

                    // On failure the validation runs a second time only to get its result code for
                    // the exception.
                    if (fnValidarParametro(Indexes, dados, Length1, Length) != 1)
                    {
                        int resValidacao = fnValidarParametro(Indexes, dados, Length1, Length);
                        throw new TelleviaException(resValidacao, "Erro ao validar parametros da totalizacao");
                    }

                    /* Acrescentando função para verificar se o sat está habilitado! */
                    if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1"))return fnTotalizarSATPersistencia(dados);

                    // When SAT is enabled the call above has already returned, so nothing below
                    // runs and EstadoCFe is not updated here.
                    final int QtdadeItens = getContadorItens();

                    double valorSubTotal = 0;
                    double ultimoDesconto = 0;

                    // Subtotal is the sum of vProd + vOutro - vDesc over items 1..QtdadeItens,
                    // with a missing field counting as 0. For example, items 60.00 and 40.00 with
                    // 5.00 of vDesc on the first give 95.00.
                    for (int i=1;i<=QtdadeItens;i++)
                    {

                        double valorVProdItem;
                        double valorVDescItem;
                        double valorVOutroItem;

                        valorVProdItem = 0;
                        valorVDescItem = 0;
                        valorVOutroItem = 0;

                        String valorPersistencia = "";

                        if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vProd")))){
                            valorVProdItem = Double.valueOf(valorPersistencia);
                        }
                        if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vDesc")))){
                            valorVDescItem = Double.valueOf(valorPersistencia);
                        }
                        if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vOutro")))){
                            valorVOutroItem = Double.valueOf(valorPersistencia);
                        }

                        //Valor Produto + Valor Outro - Valor Desconto...
                        valorSubTotal = (valorVProdItem+valorVOutroItem-valorVDescItem) + valorSubTotal;
                        ultimoDesconto = valorVDescItem;

                    }

                    double descAcresParam = Double.valueOf(dados[1]);
                    // With amount 0 the whole distribution and the tax refresh are skipped, and
                    // only cleanup and totals run.
                    if (descAcresParam > 0)
                    {

                        double  percAcres = 0,
                                MaiorValor = 0;

                        // A value amount becomes a percentage of the subtotal. For example, 10.00
                        // over 200.00 gives 5, which later becomes the factor 0.05.
                        if (dados[0].trim().contains("%"))percAcres = descAcresParam;
                        else percAcres = (descAcresParam * 100) / valorSubTotal;

                        // Only more than 100 percent is rejected. With a subtotal of 0, a positive
                        // amount gives Infinity and lands here as -35.
                        if (percAcres > 100)throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser igual ou maior que o valor total");

                        percAcres /= 100;

                        int itemDivisao = 0;
                        // Total to hand out, cut to 2 decimals. Each item's share is taken from
                        // it, so the shares never add up to more than this.
                        double restanteAcrescDesc = Utils.arredondarTruncar((valorSubTotal * percAcres), 2,context);
                        for (int i=1;i<=QtdadeItens;i++)
                        {
                            double vProdItem = 0,
                                    vDescItem = 0,
                                    vOutroItem = 0,
                                    valorRateio = 0;

                            String valorPersistencia = "";

                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vProd")))){
                                vProdItem = Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vDesc")))){
                                vDescItem = Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vOutro")))){
                                vOutroItem = Double.valueOf(valorPersistencia);
                            }

                            // The item's share is its net value times the factor, cut to 2
                            // decimals and capped at what is still left.
                            valorRateio = Utils.arredondarTruncar(((vProdItem + vOutroItem - vDescItem) * percAcres), 2,context);

                            // Once less than a cent remains, later items keep their values
                            // untouched.
                            if (restanteAcrescDesc < 0.01D)
                            {
                                ultimoDesconto = vDescItem;
                                break;
                            }

                            else if (valorRateio > restanteAcrescDesc)valorRateio = Utils.arredondarTruncar(restanteAcrescDesc,2,context);

                            // "A" is tested before "D", so a type containing both is handled as a
                            // surcharge. A type with neither letter writes nothing and leaves the
                            // remainder unchanged.
                            if (dados[0].trim().contains("A"))
                            {
                                restanteAcrescDesc -= valorRateio;
                                Double var = vOutroItem + valorRateio;
                                objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", ""+i,"vOutro", fnFormatarValor("%.2f",var));
                            }
                            else if (dados[0].trim().contains("D"))
                            {
                                restanteAcrescDesc -= valorRateio;
                                vDescItem += valorRateio;
                                objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", ""+i,"vDesc", fnFormatarValor("%.2f",vDescItem));
                            }

                            ultimoDesconto = vDescItem;
                            // Remembers the item with the largest share. The comparison is strict,
                            // so on a tie the first item wins.
                            if (valorRateio > MaiorValor)
                            {
                                MaiorValor = valorRateio;
                                itemDivisao = i;
                            }

                        }

                        // Rounding leftovers go to one item. For example, 10 percent off three
                        // items of 33.33, 33.33 and 33.34 gives shares of 3.33 each. That leaves
                        // 0.01, which goes to item 1, so its vDesc becomes 3.34.
                        if (restanteAcrescDesc > 0)
                        {
                            //Nenhum item foi selecionado...
                            if (itemDivisao < 1)
                            {
                                // No item received a share, so the fallback is the first item
                                // whose vProd exceeds the remainder. If none qualifies,
                                // itemDivisao stays 0.
                                for (int i=1;i<=QtdadeItens;i++)
                                {
                                    double vProdItem = 0;

                                    String valorPersistencia = "";

                                    if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                            "vProd")))){
                                        vProdItem = Double.valueOf(valorPersistencia);
                                    }

                                    if (vProdItem > restanteAcrescDesc)
                                    {
                                        itemDivisao = i;
                                        break;
                                    }
                                }
                            }


                            double vProdItem = 0,
                                    vOutroItem = 0;


                            String valorPersistencia = "";

                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+itemDivisao,
                                    "vProd")))){
                                vProdItem = Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+itemDivisao,
                                    "vDesc")))){
                                ultimoDesconto = Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+itemDivisao,
                                    "vOutro")))){
                                vOutroItem = Double.valueOf(valorPersistencia);
                            }

                            // For a discount the leftover is added to the chosen item's current
                            // vDesc.
                            if (dados[0].trim().contains("D"))
                            {
                                Double var = ultimoDesconto+restanteAcrescDesc;
                                objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",""+itemDivisao,"vDesc"
                                        , fnFormatarValor("%.2f",var));

                            }
                            else if (dados[0].trim().contains("A"))
                            {
                                objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",""+itemDivisao,"vDesc"
                                        , fnFormatarValor("%.2f",ultimoDesconto));
                            }

                        }

                    }

                    //Fim do processo de desconto/acrescimo...
                    //Removendo valores zerados...
                    for (int i=1;i<=QtdadeItens;i++)
                    {
                        // Zero vDesc and vOutro fields are removed. Every read treats a missing
                        // field as 0, so the totals below do not change.
                        double vDesc = 0,
                               vOutro = 0;

                        String valorPersistencia = "";

                        if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                "vDesc")))){
                            vDesc = Double.valueOf(valorPersistencia);
                        }
                        if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                "vOutro")))){
                            vOutro = Double.valueOf(valorPersistencia);
                        }

                        if (vDesc == 0)objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", ""+i, "vDesc");
                        if (vOutro == 0)objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", ""+i, "vOutro");

                    }



                    // Item taxes are recomputed on the new net value only when a discount or
                    // surcharge was applied. Any failure aborts with -133.
                    if (descAcresParam > 0)
                    {

                        //Atualizando impostos dos itens...
                        for (int i=1;i<=QtdadeItens;i++)
                        {
                            double vProdItem = 0,
                                    vDescItem = 0,
                                    vOutroItem = 0;


                            String valorPersistencia = "";

                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vProd")))){
                                vProdItem = Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vDesc")))){
                                vDescItem = Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vOutro")))){
                                vOutroItem = Double.valueOf(valorPersistencia);
                            }

                            int resAtualizarImp = fnAtualizarImpostos(""+i, (vProdItem+vOutroItem)-vDescItem);
                            if (resAtualizarImp != 1)throw new TelleviaException(-133, "Erro ao atualizar impostos do item " + i);


                        }
                    }

                    //Removendo impostos Lei da tag ICMS...
                    for (int i=1;i<=QtdadeItens;i++)
                    {
                        // The lei* fields are removed from every item before the item data is
                        // persisted below.
                        objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", ""+i, "leiImpostoFederal");
                        objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", ""+i, "leiImpostoEstadual");
                        objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", ""+i, "leiImpostoMunicipal");
                    }

                    //Persistindo informacoes modificadas no MANIFESTO...
                    objPersistenciaAuxiliar.fnAtualizarPersistencia(context);

                    //Totalizando valores...
                    double vBC = 0,
                            vICMS = 0,
                            vICMSDeson = 0,
                            vBCST = 0,
                            vST = 0,
                            vProd = 0,
                            vFrete = 0,
                            vSeg = 0,
                            vDesc = 0,
                            vII = 0,
                            vIPI = 0,
                            vPIS = 0,
                            vCOFINS = 0,
                            vOutro = 0,
                            vTotTrib = 0,
                            vFCP = 0,
                            vFCPST = 0,
                            vFCPSTRet = 0,
                            vIPIDevol = 0,
                            vICMSMono = 0,
                            vICMSMonoReten = 0,
                            vICMSMonoRet = 0;

                    double vBCISS = 0,
                            vISS = 0,
                            vISSPIS = 0,
                            vISSCOFINS = 0;

                    String dCompet = "";

                    double vDeducao = 0,
                            vDescIncond = 0,
                            vDescCond = 0,
                            vISSRet = 0,
                            cRegTrib = 0;

                    double vOutroISSQN = 0;
                    double vServ = 0;
                    double vDescISSQN = 0;
                    String nfceLinha = "";

                    String TipoICMS = "";

                    // VersaoNT must parse as an integer, since a non-numeric value raises
                    // NumberFormatException at each comparison below. From 400 upward the FCP,
                    // IPIDevol and ICMSMono totals are written.
                    String NT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
                    for (int i=1;i<=QtdadeItens;i++)
                    {

                        nfceLinha = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", ""+i);

                        // A line is classed as ICMS first and ISSQN otherwise. A line containing
                        // neither word adds nothing to any total.
                        if (nfceLinha.contains("ICMS"))
                        {
                            TipoICMS = Utils.fnRetornarValorTagXML(nfceLinha, "ICMS");

                            // The listed ICMS groups add nothing to vBC. The other groups add
                            // their own vBC tag, or the item net value when that tag is absent.
                            if (!TipoICMS.contains("ICMS30") && !TipoICMS.contains("ICMS40") && !TipoICMS.contains("ICMS60") && !TipoICMS.contains("ICMSSN102") && !TipoICMS.contains("ICMS02") && !TipoICMS.contains("ICMS15") && !TipoICMS.contains("ICMS53") && !TipoICMS.contains("ICMS61") && !TipoICMS.contains("ICMSSN500")){

                                String valorPersistencia = "";
                                if(!fnTaVazio(valorPersistencia = (Utils.fnRetornarValorTagXML(TipoICMS, "vBC")))){
                                    vBC += Double.valueOf(valorPersistencia);
                                }else{
                                    double vProdItem = 0,
                                            vDescItem = 0,
                                            vOutroItem = 0;


                                    if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                            "vProd")))){
                                        vProdItem = Double.valueOf(valorPersistencia);
                                    }
                                    if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                            "vDesc")))){
                                        vDescItem = Double.valueOf(valorPersistencia);
                                    }
                                    if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                            "vOutro")))){
                                        vOutroItem = Double.valueOf(valorPersistencia);
                                    }

                                    //vProd + vOutro - vDesc
                                    vBC += (vProdItem + vOutroItem) - vDescItem;
                                }
                            }

                            String valorPersistencia = "";
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vICMSMono")))){
                                vICMSMono += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vICMSMonoReten")))){
                                vICMSMonoReten += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vICMSMonoRet")))){
                                vICMSMonoRet += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vICMS")))){
                                vICMS += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vICMSDeson")))){
                                vICMSDeson += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vBCST")))){
                                vBCST += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vICMSST")))){
                                vST += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vProd")))){
                                vProd += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vFrete")))){
                                vFrete += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vDesc")))){
                                vDesc += Double.valueOf(valorPersistencia);
                            }
                            /* PIS E COFINS FORA DE ISSQN DEVEM SOMAR AQUI, CASO CONTRARIO DEVEM SOMAR APENAS EM ISSQN ISSPIS ISSCOFINS */
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vPIS")))){
                                vPIS += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vCOFINS")))){
                                vCOFINS += Double.valueOf(valorPersistencia);
                            }

                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vOutro")))){
                                vOutro += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vTotTrib")))){
                                vTotTrib += Double.valueOf(valorPersistencia);
                            }

                            // The FCP and IPIDevol sums are gathered only for NT 400 and up,
                            // matching the slots filled at the end.
                            if (Integer.parseInt(NT) >= 400)
                            {
                                if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vFCP")))){
                                    vFCP += Double.valueOf(valorPersistencia);
                                }
                                if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vFCPST")))){
                                    vFCPST += Double.valueOf(valorPersistencia);
                                }
                                if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vFCPSTRet")))){
                                    vFCPSTRet += Double.valueOf(valorPersistencia);
                                }
                                if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vIPIDevol")))){
                                    vIPIDevol += Double.valueOf(valorPersistencia);
                                }
                            }
                        }
                        else if (nfceLinha.contains("ISSQN"))
                        {
                            String valorPersistencia = "";
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vProd")))){
                                vServ += Double.valueOf(valorPersistencia);
                            }

                            double vProdItem = 0,
                                    vDescItem = 0,
                                    vOutroItem = 0;


                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vProd")))){

                                vProdItem = Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vDesc")))){
                                vDescItem = Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vOutro")))){
                                vOutroItem = Double.valueOf(valorPersistencia);
                            }

                            // getvBCISSQN is indexed from 0 while items are numbered from 1.
                            if(!fnTaVazio(valorPersistencia = (getvBCISSQN(i-1)))){
                                vBCISS += Double.valueOf(valorPersistencia);
                            }else vBCISS += vProdItem + vOutroItem - vDescItem; //vProd + vOutro - vDesc

                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vISSQN")))){
                                vISS += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vPIS")))){
                                vISSPIS += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vCOFINS")))){
                                vISSCOFINS += Double.valueOf(valorPersistencia);
                            }

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


                            // The competence date is the device's current date as yyyy-MM-dd. It
                            // stays empty when there is no ISSQN item.
                            dCompet = dateFormat.format(new Date(System.currentTimeMillis()));
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vDeducao")))){
                                vDeducao += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vOutro")))){
                                Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vDescIncond")))){
                                vDescIncond += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vDescCond")))){
                                vDescCond += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""
                                    + i,"vISSRet")))){
                                vISSRet += Double.valueOf(valorPersistencia);
                            }

                            // Service discounts and other charges are kept apart here and later
                            // merged into ICMSTotvDesc and ICMSTotvOutro.
                            vDescISSQN += vDescItem;
                            vOutroISSQN += vOutroItem;
                        }
                    }

                    // vSeg, vII and vIPI are never accumulated and stay 0. vICMSMonoReten is added
                    // for every NT. For example, an ICMS item with vProd 50.00 and vDesc 5.00 plus
                    // a service of 30.00 with vOutro 2.00 gives vNF 77.00.
                    double vNF = (vProd - vDesc) - vICMSDeson + vST + vFCPST + vFrete + vSeg + vOutro + vII + vIPI + vServ - vDescISSQN + vOutroISSQN + vICMSMonoReten;

                    // Slots 28 to 34 are filled only for NT 400 and up, and stay null otherwise.
                    String[] dados2 = new String[35];

                    dados2[0] = "ICMSTotvBC" + D_CERQUILHA + fnFormatarValor("%.2f",vBC);
                    dados2[1] = "ICMSTotvICMS" + D_CERQUILHA + fnFormatarValor("%.2f",vICMS);
                    dados2[2] = "ICMSTotvICMSDeson" + D_CERQUILHA + fnFormatarValor("%.2f",vICMSDeson);
                    dados2[3] = "ICMSTotvBCST" + D_CERQUILHA + fnFormatarValor("%.2f",vBCST);
                    dados2[4] = "ICMSTotvST" + D_CERQUILHA + fnFormatarValor("%.2f",vST);
                    dados2[5] = "ICMSTotvProd" + D_CERQUILHA + fnFormatarValor("%.2f",vProd);
                    dados2[6] = "ICMSTotvFrete" + D_CERQUILHA + fnFormatarValor("%.2f",vFrete);
                    dados2[7] = "ICMSTotvSeg" + D_CERQUILHA + fnFormatarValor("%.2f",vSeg);
                    dados2[8] = "ICMSTotvDesc" + D_CERQUILHA + fnFormatarValor("%.2f",vDesc + vDescISSQN);
                    dados2[9] = "ICMSTotvII" + D_CERQUILHA + fnFormatarValor("%.2f",vII);
                    dados2[10] = "ICMSTotvIPI" + D_CERQUILHA + fnFormatarValor("%.2f",vIPI);
                    dados2[11] = "ICMSTotvPIS" + D_CERQUILHA + fnFormatarValor("%.2f",vPIS);
                    dados2[12] = "ICMSTotvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f",vCOFINS);
                    dados2[13] = "ICMSTotvOutro" + D_CERQUILHA + fnFormatarValor("%.2f",vOutro + vOutroISSQN);
                    dados2[14] = "ICMSTotvNF" + D_CERQUILHA + fnFormatarValor("%.2f",vNF);
                    dados2[15] = "ICMSTotvTotTrib" + D_CERQUILHA + fnFormatarValor("%.2f",vTotTrib);
                    dados2[16] = "ISSQNTotvServ" + D_CERQUILHA + fnFormatarValor("%.2f", vServ);
                    dados2[17] = "ISSQNTotvBC" + D_CERQUILHA + fnFormatarValor("%.2f", vBCISS);
                    dados2[18] = "ISSQNTotvISS" + D_CERQUILHA + fnFormatarValor("%.2f", vISS);
                    dados2[19] = "ISSQNTotvPIS" + D_CERQUILHA + fnFormatarValor("%.2f", vISSPIS);
                    dados2[20] = "ISSQNTotvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", vISSCOFINS);
                    dados2[21] = "ISSQNTotdCompet" + D_CERQUILHA + dCompet;
                    dados2[22] = "ISSQNTotvDeducao" + D_CERQUILHA + fnFormatarValor("%.2f", vDeducao);
                    // Service vOutro is already counted in ICMSTotvOutro, and this field is always
                    // written as 0.00.
                    dados2[23] = "ISSQNTotvOutro" + D_CERQUILHA + fnFormatarValor("%.2f", 0D);
                    dados2[24] = "ISSQNTotvDescIncond" + D_CERQUILHA + fnFormatarValor("%.2f", vDescIncond);
                    dados2[25] = "ISSQNTotvDescCond" + D_CERQUILHA + fnFormatarValor("%.2f", vDescCond);
                    dados2[26] = "ISSQNTotvISSRet" + D_CERQUILHA + fnFormatarValor("%.2f", vISSRet);
                    dados2[27] = "ISSQNTotcRegTrib" + D_CERQUILHA + fnFormatarValor("%.2f", cRegTrib);

                    if (Integer.parseInt(NT) >= 400){
                        dados2[28] = "ICMSTotvFCP" + D_CERQUILHA + fnFormatarValor("%.2f",vFCP);
                        dados2[29] = "ICMSTotvFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",vFCPST
                        );
                        dados2[30] = "ICMSTotvFCPSTRet" + D_CERQUILHA + fnFormatarValor("%.2f",vFCPSTRet);
                        dados2[31] = "ICMSTotvIPIDevol" + D_CERQUILHA + fnFormatarValor("%.2f",vIPIDevol);
                        dados2[32] = "ICMSTotvICMSMono" + D_CERQUILHA + fnFormatarValor("%.2f",vICMSMono);
                        dados2[33] = "ICMSTotvICMSMonoReten" + D_CERQUILHA + fnFormatarValor("%.2f",vICMSMonoReten);
                        dados2[34] = "ICMSTotvICMSMonoRet" + D_CERQUILHA + fnFormatarValor("%.2f",vICMSMonoRet);
                    }

                    // Group 3 receives the totals. Its code is returned as is, whatever its value.
                    CodRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(dados2, 3, context);
                    // Extended info 8 holds "vBC;vICMS;vPIS;vCOFINS", 1 holds vNF and 9 holds
                    // vTotTrib, each with two decimals.
                    setInfoEstendida(8, fnFormatarValor("%.2f",vBC)+";"+fnFormatarValor("%.2f",vICMS)+";"+fnFormatarValor("%.2f",vPIS)+";"+fnFormatarValor("%.2f",vCOFINS));
                    setInfoEstendida(1, fnFormatarValor("%.2f",vNF));
                    setInfoEstendida(9, fnFormatarValor("%.2f",vTotTrib));
                    fnLimparvBC();

                }

                catch (TelleviaException e)
                {
                    throw e;
                }
            }

            else throw new TelleviaException(-133, "Nao ha itens a serem totalizados");

        }

        else
        {
            // The state is queried again only to use it as the exception code.
            int estadoCupom = fnVerificarEstadoNota(3);
            throw new TelleviaException(estadoCupom, "NFCe fora do estado necessario para totalizar");
        }

        // This is reached only after the totals were generated without an exception, and the SAT
        // path returns before it.
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "3", 1, context);
        return CodRetorno;
    }

}
