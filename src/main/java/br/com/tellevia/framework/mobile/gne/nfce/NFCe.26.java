package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {

    private Context context;
    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

    // Totaliza a venda na persistencia
    public int fnTotalizarSATPersistencia(String[] parametros) {

        // parametros[0] holds the discount/surcharge type and parametros[1] the amount. Items are
        // read from group "02" at indices 1..getContadorItens(). With no items every total stays
        // 0.00.
        int iRetorno = 0;

        try {            
            double subtotal = 0.0f;
            double vTotItem = 0.0f;
            double vProd = 0.0f;
            double vDesc = 0.0f;
            double vOutro = 0.0f;
            double vTotTrib = 0.0f;
            double vVenda = 0.0f;
            double vDescTotal = 0.0f;
            double vAcresc = 0.0f;
            String vTotInPersistencia = "";

            // parametros[1] is parsed with Double.valueOf, which accepts only a dot as decimal
            // point, so every parameter is normalised first.
            for (int ii = 0; ii < parametros.length; ii++) {
                parametros[ii] = fnTratarSeparadorDecimais(parametros[ii]);
            }

            int iQuantidadeItens = getContadorItens();

            // identificar o subtotal
            for (int ii = 1; ii <= iQuantidadeItens; ii++) {
                vProd = 0.0f;
                vDesc = 0.0f;
                vOutro = 0.0f;

                vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(ii), "vProd");
                if (!fnTaVazio(vTotInPersistencia)) {
                    vProd = Double.valueOf(vTotInPersistencia);
                }
                vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(ii), "vDesc");
                if (!fnTaVazio(vTotInPersistencia)) {
                    vDesc = Double.valueOf(vTotInPersistencia);
                }
                vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(ii), "vOutro");
                if (!fnTaVazio(vTotInPersistencia)) {
                    vOutro = Double.valueOf(vTotInPersistencia);
                }

                // Each item's net value is rounded to two places before it is added. For example,
                // vProd 10.00 + vOutro 0.50 - vDesc 1.25 adds 9.25. Missing tags count as zero.
                subtotal += arredondarTruncar(vProd + vOutro - vDesc, 2, context);
            }

            // remove vDesc/vOutro do item quando forem zero
            for (int i = 1; i <= iQuantidadeItens; i++) {
                vDesc = 0.0f;
                vOutro = 0.0f;

                vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vDesc");
                if (!fnTaVazio(vTotInPersistencia)) {
                    vDesc = Double.valueOf(vTotInPersistencia);
                }

                if (vDesc == 0.0f) {
                    objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", String.valueOf(i), "vDesc");
                }

                vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vOutro");
                if (!fnTaVazio(vTotInPersistencia)) {
                    vOutro = Double.valueOf(vTotInPersistencia);
                }

                if (vOutro == 0.0f) {
                    objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", String.valueOf(i), "vOutro");
                }
            }

            // só entrará caso a venda tenha desconto/acrescimo
            if (Double.valueOf(parametros[1]) > 0) {

                // Any type containing "%" is a percentage. Otherwise the amount is absolute.
                double percDesc = Double.valueOf(parametros[1]);

                // sem % o valor informado e convertido em percentual do subtotal
                if (!parametros[0].contains("%")) {
                    // Without "%" the amount is turned into a percentage of the subtotal: 5.00 on
                    // a subtotal of 50.00 gives 10%. A zero subtotal makes this Infinity, which
                    // fails the check below with -35.
                    percDesc = (percDesc * 100) / subtotal;
                }

                if (percDesc > 100.0) {
                    throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser igual ou maior que o valor total");
                } else {
                    // A type containing "D" is a discount. Anything else is treated as a
                    // surcharge.
                    if (parametros[0].contains("D")) {
                        // A subtotal of 50.00 at 10% gives vDescTotal 5.00 and vVenda 45.00.
                        vDescTotal = arredondarTruncar(subtotal * (percDesc / 100), 2, context);

                        vVenda = subtotal - vDescTotal;
                    } else {
                        vAcresc = arredondarTruncar(subtotal * (percDesc / 100), 2, context);

                        vVenda = subtotal + vAcresc;
                    }
                }

                for (int i = 1; i <= iQuantidadeItens; i++) {
                    
                    vTotItem = 0.0f;
                    vProd = 0.0f;
                    vDesc = 0.0f;
                    vOutro = 0.0f;

                    vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vProd");
                    if (!fnTaVazio(vTotInPersistencia)) {
                        vProd = Double.valueOf(vTotInPersistencia);
                    }
                    vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vDesc");
                    if (!fnTaVazio(vTotInPersistencia)) {
                        vDesc = Double.valueOf(vTotInPersistencia);
                    }
                    vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vOutro");
                    if (!fnTaVazio(vTotInPersistencia)) {
                        vOutro = Double.valueOf(vTotInPersistencia);
                    }

                    vTotItem = arredondarTruncar(vProd - vDesc + vOutro, 2, context);

                    double vDescItem = 0.0f;
                    double vOutrosItem = 0.0f;

                    if (parametros[0].contains("D")) {
                        // Each item gets the same percentage of its own net value, rounded on its
                        // own. The item amounts can therefore differ by a cent from
                        // vDescTotal/vAcresc, which are computed once on the subtotal.
                        vDescItem = arredondarTruncar(vTotItem * (percDesc / 100), 2, context);
                    } else {
                        vOutrosItem = arredondarTruncar(vTotItem * (percDesc / 100), 2, context);
                    }

                    vTotItem = vTotItem - vDescItem + vOutrosItem;

                    subtotal = vTotItem;

                    // Taxes are recomputed from the adjusted item value. Any return other than 1
                    // aborts with -133 before fnAtualizarPersistencia runs.
                    if (fnAtualizarImpostos(String.valueOf(i), vTotItem) != 1) {
                        throw new TelleviaException(-133, "Erro ao atualizar impostos do item " + i);
                    } else {
                        // vTotTrib is read only after fnAtualizarImpostos, so it sums the taxes of
                        // the adjusted values.
                        vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vTotTrib");
                        if (!fnTaVazio(vTotInPersistencia)) {
                            vTotTrib += arredondarTruncar(Double.valueOf(vTotInPersistencia), 2, context);
                        }
                    }
                }

            } else {
                for (int i = 1; i <= iQuantidadeItens; i++) {
                    vTotItem = 0.0f;
                    vProd = 0.0f;
                    vDesc = 0.0f;
                    vOutro = 0.0f;

                    vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vProd");
                    if (!fnTaVazio(vTotInPersistencia)) {
                        vProd = Double.valueOf(vTotInPersistencia);
                    }
                    vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vDesc");
                    if (!fnTaVazio(vTotInPersistencia)) {
                        vDesc = Double.valueOf(vTotInPersistencia);
                    }
                    vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vOutro");
                    if (!fnTaVazio(vTotInPersistencia)) {
                        vOutro = Double.valueOf(vTotInPersistencia);
                    }

                    vTotItem = arredondarTruncar(vProd - vDesc + vOutro, 2, context);

                    vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vTotTrib");
                    if (!fnTaVazio(vTotInPersistencia)) {
                        vTotTrib += arredondarTruncar(Double.valueOf(vTotInPersistencia), 2, context);
                    }

                    vVenda += vTotItem;
                }
            }

            // The item changes made above are written here, before the totals group is generated.
            objPersistenciaAuxiliar.fnAtualizarPersistencia(context);

            // Only vDesc, vOutro, vNF and vTotTrib are computed. Every other total tag is written
            // as a fixed "0.00".
            String[] textos = new String[]{
                "ICMSTotvBC" + D_CERQUILHA + "0.00",
                "ICMSTotvICMS" + D_CERQUILHA + "0.00",
                "ICMSTotvICMSDeson" + D_CERQUILHA + "0.00",
                "ICMSTotvBCST" + D_CERQUILHA + "0.00",
                "ICMSTotvST" + D_CERQUILHA + "0.00",
                "ICMSTotvProd" + D_CERQUILHA + "0.00",
                "ICMSTotvFrete" + D_CERQUILHA + "0.00",
                "ICMSTotvSeg" + D_CERQUILHA + "0.00",
                "ICMSTotvDesc" + D_CERQUILHA + fnFormatarValor("%.2f", vDescTotal),
                "ICMSTotvII" + D_CERQUILHA + "0.00",
                "ICMSTotvIPI" + D_CERQUILHA + "0.00",
                "ICMSTotvPIS" + D_CERQUILHA + "0.00",
                "ICMSTotvCOFINS" + D_CERQUILHA + "0.00",
                "ICMSTotvOutro" + D_CERQUILHA + fnFormatarValor("%.2f", vAcresc),
                "ICMSTotvNF" + D_CERQUILHA + fnFormatarValor("%.2f", vVenda),
                "ICMSTotvTotTrib" + D_CERQUILHA + fnFormatarValor("%.2f", vTotTrib),
                "ISSQNTotvServ" + D_CERQUILHA + "0.00",
                "ISSQNTotvBC" + D_CERQUILHA + "0.00",
                "ISSQNTotvISS" + D_CERQUILHA + "0.00",
                "ISSQNTotvPIS" + D_CERQUILHA + "0.00",
                "ISSQNTotvCOFINS" + D_CERQUILHA + "0.00",
                "ISSQNTotdCompet" + D_CERQUILHA + "0.00",
                "ISSQNTotvDeducao" + D_CERQUILHA + "0.00",
                "ISSQNTotvOutro" + D_CERQUILHA + "0.00",
                "ISSQNTotvDescIncond" + D_CERQUILHA + "0.00",
                "ISSQNTotvDescCond" + D_CERQUILHA + "0.00",
                "ISSQNTotvISSRet" + D_CERQUILHA + "0.00",
                "ISSQNTotcRegTrib" + D_CERQUILHA + "0.00",};

            // The result of generating group 3 becomes the method's return value.
            iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(textos, 3, context);

            // informacoes estendidas da totalizacao
            this.setInfoEstendida(8,
                    fnFormatarValor("%.2f", subtotal) + ";0.00;0.00;0.00;");
            this.setInfoEstendida(1, fnFormatarValor("%.2f", subtotal));
            this.setInfoEstendida(9, fnFormatarValor("%.2f", vTotTrib));

        } catch (TelleviaException e) {
            throw e;
        }
        
        // Reached only when nothing above threw, so the state moves to 3 only after a completed
        // totalisation.
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "3", 1, context);
        
        return iRetorno;
    }

    /**
     * Requires fnVerificarEstadoNota() below 5 and IDE\indPres equal to "4". param holds CPF/CNPJ,
     * name, IE, address, municipality and UF, in that order.
     */
    public int fnIdentificarTranspNFCePersistencia(String[] param) {

        int iRetorno = -1;
        int iQuantItensParametro = 6;

        if (fnVerificarEstadoNota() < 5) {
            try {
                String[] pszParametros = new String[]{"pszCPF_CNPJ", "pszNome", "pszIE", "pszEndereco", "pszMunicipio", "pszUF"};
                // Lengths pair by index with the minima below. For example, the CPF/CNPJ must have
                // 11 to 14 characters.
                int[] iQuantidadeMaxima = new int[]{14, 60, 14, 60, 60, 2};
                int[] iQuantidadeMinima = new int[]{11, 2, 2, 1, 1, 2};

                // A state registration (IE) is accepted only together with a UF.
                if (!fnTaVazio(param[2]) && fnTaVazio(param[5])) {
                    String erroIE = "Campo UF e obrigatorio quando informado IE";
                    throw new TelleviaException(-99, erroIE);
                }

                if (pesquisarValor("IDE\\indPres", 1, context).equals("4")) {
                    if (fnValidarParametro(pszParametros, param, iQuantidadeMinima, iQuantidadeMaxima) == 1) {
                        // The loop stops before the last element, so with six parameters the UF is
                        // not passed to fnTratarCaracteresEspeciais.
                        for (int i = 0; i < param.length - 1; i++) {
                            param[i] = fnTratarCaracteresEspeciais(param[i], 1);
                        }

                        // Only the first six entries are written. Extra entries are ignored.
                        String[] pszIdentificarTransp = new String[iQuantItensParametro];
                        for (int i = 0; i < iQuantItensParametro; i++) {
                            pszIdentificarTransp[i] = pszParametros[i] + D_CERQUILHA + param[i];
                        }

                        iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszIdentificarTransp, 4, context);

                    } else {
                        // Validation runs again only to obtain its error code for the exception.
                        int iRetorno2 = fnValidarParametro(pszParametros, param, iQuantidadeMinima, iQuantidadeMaxima);
                        throw new TelleviaException(iRetorno2, "Erro ao validar parametros de identificacao de transportadora");
                    }
                } else {
                    throw new TelleviaException(-109, "A tag indPres do grupo IDE deve ter o valor 4 para identificar transportadora");
                }

            } catch (TelleviaException e) {
                throw e;
            }
        } else {
            throw new TelleviaException(-100, "NFCe fora do estado necessario para identificar transporte");
        }

        return iRetorno;
    }
    
    /**
     * Requires fnVerificarEstadoNota(4) to return 1. params[0] is the payment form as a code or a
     * name, and params[1] is the amount paid.
     */
    public int fnPagarNFCePersistencia(String[] params) {
        int iRetorno = -1;
        int iQuantidadeMaxima[] = {60, 15};
        int iQuantidadeMinima[] = {1, 1};
        String pszPagamentos = "";
        String[] pszParametros = {"pszFormaPgto", "pszValor"};
        double dValorPago = 0.0f;
        double dValorTotalPagamento = 0.0f;
        double dValorNota = 0.0f;
        double dValor = 0.0f;
        double dTroco = 0.0f;
        String sTroco = "";
        int estadoNota = 0;
        String sVersao = "";
        
        estadoNota = fnVerificarEstadoNota(4);
        if (estadoNota == 1) {
            /* Formando o texto de retorno com a forma de pagamento,
             * valor do pagamento, troco e descricao
             */
            pszPagamentos = params[0];

            try {
                // Any empty parameter is rejected before the format of the payment form is
                // checked.
                for (String param : params) {
                    if (fnTaVazio(param)) {
                        String question = "Erro na quantidade de parametros informados";
                        throw new TelleviaException(-99, question);
                    }
                }
                // The description must not start with ';' or contain ';;'. If it contains ';' it
                // must end with one: "01;" passes, "01;02" fails.
                if (pszPagamentos.startsWith(";") || 
                    (pszPagamentos.contains(";;")) || 
                    ((pszPagamentos.contains(";")) 
                    && (!pszPagamentos.endsWith(";")))) {
                    throw new TelleviaException(-99, "Erro no formato da Forma de pagamento");
                }

                if (fnValidarParametro(pszParametros, params, iQuantidadeMinima, iQuantidadeMaxima) == 1) {
                    for (int i = 0; i < params.length; i++) {
                        // Trata os valores por possíveis separadores decimais
                        params[i] = fnTratarSeparadorDecimais(params[i]);
                    }
                    
                    // Names longer than two characters become a two-digit index. A code like "01"
                    // is kept as given.
                    if (params[0].length() > 2) {
                        params[0] = fnFormatarValor("%02d", indicesPagamento(params[0]));
                    }
                    
                    dValor = Double.valueOf(params[1]);
                    dValorPago = this.fnVerificarValorPago();
                    dValorTotalPagamento = dValor + dValorPago;
                    dValorNota = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("03", "", "vNF"));
                    dValorTotalPagamento = arredondarTruncar(dValorTotalPagamento, 2, context);
                    
                    // Payments accumulate. With vNF 45.00, 20.00 already paid and 30.00 now, the
                    // total is 50.00 and the change is 5.00. Below vNF the missing amount is
                    // reported instead.
                    if (dValorTotalPagamento >= dValorNota) {
                        dTroco = dValorTotalPagamento - dValorNota;
                        sTroco = fnFormatarValor("%.2f", dTroco);
                        RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", sTroco, 1, context);
                        
                        // versoes anteriores a 400 registram o valor pago sem o troco
                        sVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
                        // Integer.parseInt throws NumberFormatException, not TelleviaException, when
                        // VersaoNT is not numeric. Below 400 the recorded value excludes the
                        // change: paying 30.00 with 5.00 change records 25.00.
                        if (Integer.parseInt(sVersao) < 400) {
                            dValor = Double.valueOf(params[1]) - dTroco;
                        }
                        
                        // The state moves to 4 only once the note is covered, so partial payments
                        // leave it open for further payments.
                        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "4", 1, context);
                        
                        // Info 1 is "-" when change is due and "+" when an amount is still
                        // missing. Info 2 carries that amount.
                        this.setInfoEstendida(1, "-");
                        this.setInfoEstendida(2, sTroco);
                    } else {
                        double dFalta = dValorNota - dValorTotalPagamento;
                        String sFalta = fnFormatarValor("%.2f", dFalta); 
                        
                        // Informacoes estendidas de FaltaItem.
                        this.setInfoEstendida(1, "+");
                        this.setInfoEstendida(2, sFalta);
                    }
                    
                    // The amount is stored back with two decimals, after any change deduction.
                    params[1] = fnFormatarValor("%.2f", dValor);

                    String[] pszPagamento = new String[4];
                    pszPagamento[0] = pszParametros[0] + D_CERQUILHA + params[0];
                    pszPagamento[1] = pszParametros[1] + D_CERQUILHA + params[1];

                    // The change tag is written empty when there is no change.
                    if (fnTaVazio(sTroco) || (dTroco <= 0)) {
                        pszPagamento[2] = "pszTroco" + D_CERQUILHA + "";
                    } else {
                        pszPagamento[2] = "pszTroco" + D_CERQUILHA + sTroco;
                    }
                    
                    pszPagamento[3] = "pszDescricao" + D_CERQUILHA + pszPagamentos;
                    // Each payment adds one group-5 record. The description keeps the payment form
                    // as originally given.
                    iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszPagamento, 5, context);
                } else {
                    int iRetorno2 = fnValidarParametro(pszParametros, params, iQuantidadeMinima, iQuantidadeMaxima);
                    throw new TelleviaException(iRetorno2, "Erro ao validar parametros do pagamento");
                }
            } catch (TelleviaException e) {
                throw e;
            }
        } else {
            estadoNota = fnVerificarEstadoNota(4);
            throw new TelleviaException(estadoNota, "NFCe fora do estado necessario para pagar");
        }
        return iRetorno;
    }
    
    /**
     * Same flow as fnPagarNFCePersistencia, with six card fields in place of the form and value.
     */
    public int fnPagarCartaoNFCePersistencia(String[] params) {
        int iRetorno = -1;
        int iQuantidadeMaxima[] = {20, 16, 1, 14, 2, 20};
        // Min and max are both 14, so the creditor CNPJ must have exactly 14 characters.
        int iQuantidadeMinima[] = {1, 1, 1, 14, 1, 1};
        String pszPagamentos = "";
        String pszParametros[] = {"pszTipoCartao", "pszValorPgto", "pszTipoIntegracao", "pszCNPJCred", "pszCodBandeira", "pszAutorizacao"};
        double dValorPago = 0.0f;
        double dValorTotalPagamento = 0.0f;
        double dValorNota = 0.0f;
        double dValor = 0.0f;
        double dTroco = 0.0f;
        int estadoNota = 0;
        String sTroco = "";
        String sVersao;

        estadoNota = fnVerificarEstadoNota(4);
        if (estadoNota == 1) {
            pszPagamentos = params[0];         
            
            // Besides the rules used for cash payments, a description containing ';' must also
            // contain "99".
            if (pszPagamentos.startsWith(";") ||
                pszPagamentos.contains(";;") || (pszPagamentos.contains(";") 
                && !pszPagamentos.endsWith(";")) || (pszPagamentos.contains(";") 
                && !pszPagamentos.contains("99"))) {
                throw new TelleviaException(-99, "Erro no formato da Forma de pagamento");
            }

            // A payment form that is not all digits is mapped through indicesPagamento. A numeric
            // one is zero-padded to two digits, so "3" becomes "03".
            if (!pszPagamentos.matches("[0-9]*")) {
                params[0] = fnFormatarValor("%02d", Utils.indicesPagamento(pszPagamentos));
            } else {
                params[0] = fnFormatarValor("%02d", Integer.valueOf(pszPagamentos));
            }
            
            try {
                if (fnTaVazio(params[0]) || fnTaVazio(params[1])) {
                    String erroPagamento = "Erro ao pagar CF-e: Parametro obrigatorio nao preenchido.";
                    throw new TelleviaException(-123, erroPagamento);
                } 
                
                sVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
                
                // The integration type may be empty only when VersaoNT is below 400. When it is
                // given, it must be "1" or "2".
                if (fnTaVazio(params[2])) {
                    if (Integer.parseInt(sVersao) >= 400) {
                        String erroPagamento = "Erro ao pagar CF-e: Parametro obrigatorio nao preenchido.";
                        throw new TelleviaException(-123, erroPagamento);
                    }
                } else {
                    if (!(params[2].equals("1") || params[2].equals("2"))) {
                        throw new TelleviaException(-99, "Erro ao pagar CF-e: Valores de 'Tipo de Integracao' fora da especificacao.");
                    }
                }
                
                // The brand is checked only for integration type "1" and only when given. A single
                // digit is padded, so "1" becomes "01". Only 01 to 04 and 99 are accepted.
                if (params[2].equals("1") && !fnTaVazio(params[4])) {
                    if(params[4].length() < 2){
                        params[4] = fnFormatarValor("%02d", Integer.valueOf(params[4]));
                    }
                    
                    String[] sBandeiras = new String[] {"01", "02", "03", "04", "99"};
                    int validaBandeira = 0;
                    
                    for(int i = 0; i < sBandeiras.length; i++) {
                        if(params[4].equals(sBandeiras[i])) {
                            validaBandeira = 1;
                            break;
                        }
                    }
                    
                    if(validaBandeira != 1) {
                        throw new TelleviaException(-99, "Erro ao pagar CF-e: Valor da tag 'tBand' fora da especificacao.");
                    }
                }

                if (fnValidarParametro(pszParametros, params, iQuantidadeMinima, iQuantidadeMaxima) == 1) {
                    // Trata os valores por possíveis separadores decimais
                    for (int i = 0; i < params.length; i++) {
                        params[i] = fnTratarSeparadorDecimais(params[i]);
                    }

                    dValor = Double.valueOf(params[1]);
                    dValorPago = this.fnVerificarValorPago();
                    dValorTotalPagamento = dValor + dValorPago;
                    dValorNota = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("03", "", "vNF"));
                    dValorTotalPagamento = arredondarTruncar(dValorTotalPagamento, 2, context);

                    if (dValorTotalPagamento >= dValorNota) {
                        dTroco = dValorTotalPagamento - dValorNota;
                        sTroco = fnFormatarValor("%.2f", dTroco);
                        RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", sTroco, 1, context);
                        
                        // versoes anteriores a 400 registram o valor pago sem o troco
                        sVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
                        if (Integer.parseInt(sVersao) < 400) {
                            dValor = Double.valueOf(params[1]) - dTroco;
                        }
                        
                        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "4", 1, context);

                        setInfoEstendida(1, "-");
                        setInfoEstendida(2, sTroco);
                    } else {
                        double dFalta = dValorNota - dValorTotalPagamento;
                        String sFalta = fnFormatarValor("%.2f", dFalta);
                        
                        // Informacoes estendidas de FaltaItem.
                        setInfoEstendida(1, "+");
                        setInfoEstendida(2, sFalta);
                    }
                    
                    params[1] = fnFormatarValor("%.2f", dValor);

                    // Holds the six card fields, then change and description.
                    String[] pszFormaPgtoCartao = new String[8];

                    for (int i = 0; i < 6; i++) {
                        pszFormaPgtoCartao[i] = pszParametros[i] + D_CERQUILHA + params[i];
                    }
                    
                    if (fnTaVazio(sTroco) || (dTroco <= 0)) {
                        pszFormaPgtoCartao[6] = "pszTroco" + D_CERQUILHA + "";
                    } else {
                        pszFormaPgtoCartao[6] = "pszTroco" + D_CERQUILHA + sTroco;
                    }
                    
                    pszFormaPgtoCartao[7] = "pszDescricao" + D_CERQUILHA + pszPagamentos;

                    iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszFormaPgtoCartao, 5, context);
                } else {
                    int iRetorno2 = fnValidarParametro(pszParametros, params, iQuantidadeMinima, iQuantidadeMaxima);
                    throw new TelleviaException(iRetorno2, "Erro ao validar parametros do pagamento com cartao");
                }
            } catch (TelleviaException e) {
                throw e;
            }
        } else {
            estadoNota = fnVerificarEstadoNota(4);
            throw new TelleviaException(estadoNota, "NFCe fora do estado necessario para pagar com cartao");
        }
        return iRetorno;
    }
    
}
