package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds NFC-e records as lists of name and value pairs joined by D_CERQUILHA. Sale records are
 * handed to PersistenciaAuxiliar, and fuel configuration is stored through setCombistuvel.
 */
public class NFCe extends Utils
{
    //Atributo utilizado com o contexto da aplicação
    private Context context;

    //Atributo que instanciará a classe utilizada para realizar a persistencia
    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
    
    /**
     * Funcao Utilizada para Configurar um ou mais itens, com perfil combustivel na NFCe.
     * @param pszConfCombustivel - Array de parâmetros, na ordem:
     * cProdANP, pMixGN, CODIF, qTemp, UFCons, qBCProd, vAliqProd, vCIDE, nBico, nBomba, nTanque,
     * vEncInicial, vEncFinal e UsoFuturo (metaparametros, como descANP).
     * cProdANP e UFCons sao obrigatorios.
     * @return ret - retorno da função ConfigurarCombustivel
     */ 
    public int fnConfCombustivel(String[] pszConfCombustivel){
        //Verifica o estado da nota
        if (fnVerificarEstadoNota(21) == 1)
        {
            // Only TelleviaException is caught and rethrown. A stored VersaoNT that is not an
            // integer raises NumberFormatException. An array with fewer than 14 elements raises
            // ArrayIndexOutOfBoundsException when index 13 is read.
            try
            {
                //Verifica se o parâmtro é diferente de nulo
                if((!Utils.fnTaVazio(pszConfCombustivel[0])) && (!Utils.fnTaVazio(pszConfCombustivel[4])))
                {
                    //A partir da versao 400 da NT o metaparametro descANP e obrigatorio
                    if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400
                            && Utils.fnTaVazio(fnRetornarMetaparametro(pszConfCombustivel[13], "descANP")))
                    {
                        // The descANP check reads the raw slot 13 before separators are
                        // normalized. Its code -122 differs from -123, which is used when cProdANP
                        // or UFCons is empty.
                        throw new TelleviaException(-122,"Parametro obrigatorio nao preenchido");
                    }
                    
                    //Chama a função que irá tratar os separadores decimais utilizados com "," ou "."
                    for (int i = 0; i < pszConfCombustivel.length; i++)
                    {
                        // This rewrites the caller's array in place. It runs before
                        // fnValidarParametro, so validation sees the normalized values.
                        pszConfCombustivel[i] = fnTratarSeparadorDecimais(pszConfCombustivel[i]);
                    }
                    
                    //Lista de string com os nomes dos parâmetros de configuração do combustivel
                    String[] pszNomesConfCombustivel = new String[14];
                    // Names follow the input order listed in the javadoc. The stored record puts
                    // the function id tag in slot 0 and pairs name i with value i in slot i + 1,
                    // so reordering either side swaps fields.
                    pszNomesConfCombustivel[0] = "pszcProdANP";
                    pszNomesConfCombustivel[1] = "pszpMixGN";
                    pszNomesConfCombustivel[2] = "pszCODIF";
                    pszNomesConfCombustivel[3] = "pszqTemp";
                    pszNomesConfCombustivel[4] = "pszUFCons";
                    pszNomesConfCombustivel[5] = "pszqBCProd";
                    pszNomesConfCombustivel[6] = "pszvAliqProd";
                    pszNomesConfCombustivel[7] = "pszvCIDE";
                    pszNomesConfCombustivel[8] = "psznBico";
                    pszNomesConfCombustivel[9] = "psznBomba";
                    pszNomesConfCombustivel[10] = "psznTanque";
                    pszNomesConfCombustivel[11] = "pszvEncInicial";
                    pszNomesConfCombustivel[12] = "pszvEncFinal";
                    pszNomesConfCombustivel[13] = "pszUsoFuturo";
                    
                    // Both size arrays go to fnValidarParametro with the same indexing as the
                    // names. For example, index 0 is cProdANP with 9 in both arrays, and index 13
                    // is UsoFuturo with 600 and 0.
                    int[] vszTamanhoStringCombustivel = {9,6,21,17,2,17,16,16,3,3,3,15,15,600};
                    int[] vszTamanhoFixoCombustivel = {9,1,1,1,2,1,1,1,1,1,1,1,1,0};
                    
                    //Verifica a validade dos parâmetros a serem utilizados da Configuração
                    if(fnValidarParametro(
                            pszNomesConfCombustivel,
                            pszConfCombustivel,
                            vszTamanhoFixoCombustivel,
                            vszTamanhoStringCombustivel) == 1)
                    {
                    
                        //Cria um array de string para preencher as informações relativas ao Combustivel
                        String[] vszEncapsulaCombustivel = new String[15];
                        
                        //Loop para preencher a lista vszEncapsulaCombustivel
                        for (int i = 0; i < vszEncapsulaCombustivel.length; i++)
                        {
                            //Verifica a posição atual no array
                            if(i==0)
                            {
                                //Na primeira posição da lista sempre será a tag de id da função
                                vszEncapsulaCombustivel[i] = "pszImpostoCombustivel" + D_CERQUILHA + "ConfCombustivel";
                            }
                            else
                            {
                                //Associa cada nome de parâmetro ao valor recebido nesta função
                                vszEncapsulaCombustivel[i] = pszNomesConfCombustivel[i - 1] + D_CERQUILHA + pszConfCombustivel[i - 1];
                            }
                        }
                    
                        //Armazena os dados de configuração do combustivel
                        setCombistuvel(vszEncapsulaCombustivel);
                        
                        //Retorna sucesso
                        return 1;
                        
                    }
                    else
                    {
                        //A validação dos parâmetros apresentou erro
                        int iRetMetodo = fnValidarParametro(
                                pszNomesConfCombustivel,
                                pszConfCombustivel,
                                vszTamanhoFixoCombustivel,
                                vszTamanhoStringCombustivel);
                        
                        //Monta a mensagem de erro
                        throw new TelleviaException(iRetMetodo, "Erro ao validar parametros de configuracao de Combustivel");
                    }	
                }
                else
                {
                    //Parâmetro obrigatório não preenchido
                    throw new TelleviaException(-123,"Parametro obrigatorio nao preenchido");
                }
            }
            catch(TelleviaException ex)
            {
                //Repassa a excecao
                throw ex;
            }
        }
        else
        {
            //O estado atual da nota não contempla o necessário para a função ser utilizada
            int iRetorno = fnVerificarEstadoNota(21);
            // The state is queried again only to use its result as the exception code. The value
            // 21 must stay equal to the one in the check at the top.
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar Combustivel");
        }
    }
    
    /**
     * Funcao Utilizada para Vender um ou mais itens com perfil completo na NFCe,
     * o campo NCM é obrigatorio, nao podendo ser opcional.
     * @param pszCargaTributaria – Carga Tributária 
     * @param pszQuantidade – Quantidade de itens
     * @param pszPrecoUnitario – Preço unidario dos itens
     * @param pszTipoDescAcresc – Tipo do desconto ou acrescimo dos items (D ou A, com $ ou %).
     * @param pszValorDescAcresc – Valor do desconto ou acrescimo dos items 
     * @param pszCodigoItem – Codigo do item
     * @param pszNCM – Codigo NCM (8 caracteres)
     * @param pszCFOP – Codigo CFOP (4 Caracteres) 
     * @param pszUnidadeMedida – Unidade de medida dos itens
     * @param pszDescricaoItem – Descricao dos itens
     * @param metaParametro - Parametro para o TAG [Produto]
     * CEST, indEscala, CNPJFab, cBenef, cEAN, cBarra, cEANTrib, cBarraTrib, xPed, nItemPed,
     * vFrete, uTrib, qTrib, vUnTrib - Opcionais
     * @return ret - retorno da função
     */
    public int fnVenderCompletoNFCePersistencia(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario, 
            String pszTipoDescAcresc, String pszValorDescAcresc, String pszCodigoItem,
            String pszNCM, String pszCFOP, String pszUnidadeMedida, String pszDescricaoItem,
            String metaParametro)
	{
    	//Inteiro utilizado para retorno
    	int iRetorno;
    	
        //Verifica o estado da nota
        if (fnVerificarEstadoNota(2) == 1)
        {
            // Only TelleviaException is caught. NumberFormatException from the Double parsing below
            // propagates unchanged.
            try
            {
                //Carrega os impostos configurados para a carga tributária informada
                int iArrayImposto = fnCarregarImpostos(pszCargaTributaria);

                // Any result other than 1 aborts the sale before any parameter is read, and that
                // result becomes the exception code.
                if (iArrayImposto != 1)
                {                      
                	 //Monta a mensagem de erro
                	throw new TelleviaException(iArrayImposto, "Erro encontrado: Erro ao verificar impostos configurados");
                }

                //Verifica a carga tributária para limpar esses caracteres do parâmetro recebido
                if (pszCargaTributaria.contains("S") || pszCargaTributaria.contains("T"))
                {
                    // Strips S, T and every dot, then divides by 100, so the rate is read with two
                    // implied decimals. "T18.00" and "T1800" both become "18.00", while "T18"
                    // becomes "0.18". This runs only after fnCarregarImpostos has accepted the raw
                    // value.
                    String vrCargaTributaria = pszCargaTributaria.replace("S", "").replace("T", "").replace(".", "");

                    //Atribui o valor tratado para o parâmetro pszCargaTributaria
                    pszCargaTributaria = fnFormatarValor("%.2f", Double.parseDouble(vrCargaTributaria) / 100.0);
                }

                //Verifica se a carga tributária é isenta ou substituída
                if (pszCargaTributaria.contains("I") || pszCargaTributaria.contains("F"))
                {
                    pszCargaTributaria = "0.00";
                }

                //Declara a string que irá obter o valor que será atribuido na variavel pszEAN
                //através do método fnRetornarMetaparametro
                String pszEAN = fnRetornarMetaparametro(metaParametro, "cEAN");

                // The metaparameter wins, and the stored PROD default is read only when it is
                // empty. cBarra, cEANTrib, cBarraTrib, CEST, indEscala, CNPJFab and cBenef follow
                // the same pattern. xPed, nItemPed, vFrete, uTrib, qTrib and vUnTrib have no
                // stored default.
                if (Utils.fnTaVazio(pszEAN))
                {
                    pszEAN = pesquisarValor("PROD\\cEAN", 1, context);
                }

                //Declara a string que irá obter o valor que será atribuido na variavel pszCodigoBarra
                //através do método fnRetornarMetaparametro
                String pszCodigoBarra = fnRetornarMetaparametro(metaParametro, "cBarra");

                if (Utils.fnTaVazio(pszCodigoBarra))
                {
                    pszCodigoBarra = pesquisarValor("PROD\\cBarra", 1, context);
                }

                //Declara a string que irá obter o valor que será atribuido na variavel pszEANTribut
                //através do método fnRetornarMetaparametro
                String pszEANTribut = fnRetornarMetaparametro(metaParametro, "cEANTrib");

                if (Utils.fnTaVazio(pszEANTribut))
                {
                    pszEANTribut = pesquisarValor("PROD\\cEANTrib", 1, context);
                }

                //Declara a string que irá obter o valor que será atribuido na variavel pszBarraTribut
                //através do método fnRetornarMetaparametro
                String pszBarraTribut = fnRetornarMetaparametro(metaParametro, "cBarraTrib");

                if (Utils.fnTaVazio(pszBarraTribut))
                {
                    pszBarraTribut = pesquisarValor("PROD\\cBarraTrib", 1, context);
                }

                //Declara a string que irá obter o valor que será atribuido na variavel pszNumPedido
                //através do método fnRetornarMetaparametro
                String pszNumPedido = fnRetornarMetaparametro(metaParametro, "xPed");

                //Declara a string que irá obter o valor que será atribuido na variavel pszNumItemPedido
                //através do método fnRetornarMetaparametro
                String pszNumItemPedido = fnRetornarMetaparametro(metaParametro, "nItemPed");

                //Declara a string que irá obter o valor que será atribuido na variavel cCEST
                //através do método fnRetornarMetaparametro
                String cCEST = fnRetornarMetaparametro(metaParametro, "CEST");

                // CEST is the only metaparameter that also goes into the validated base fields
                // (slot 10). The other metaparameters are appended at the end without length
                // validation.
                if (Utils.fnTaVazio(cCEST))
                {
                    cCEST = pesquisarValor("PROD\\CEST", 1, context);
                }

                //Verifica se o CFOP é vazio
                if (Utils.fnTaVazio(pszCFOP))
                {
                    // Empty CFOP and NCM arguments are replaced by stored defaults before the
                    // mandatory-field check. A call that leaves them blank therefore fails only
                    // when PROD\CFOP or PROD\NCM is also empty.
                    pszCFOP = pesquisarValor("PROD\\CFOP", 1, context);
                }

                //Verifica se o NCM é vazio
                if (Utils.fnTaVazio(pszNCM))
                {
                    pszNCM = pesquisarValor("PROD\\NCM", 1, context);
                }

                //Declara a string que irá obter o valor que será atribuido na variavel vFrete
                //através do método fnRetornarMetaparametro
                String vFrete = fnRetornarMetaparametro(metaParametro, "vFrete");
                
                String indEscala = fnRetornarMetaparametro(metaParametro, "indEscala");

                if (Utils.fnTaVazio(indEscala))
                {
                    indEscala = pesquisarValor("PROD\\indEscala", 1, context);
                }
                
                String vCNPJFab = fnRetornarMetaparametro(metaParametro, "CNPJFab");

                if (Utils.fnTaVazio(vCNPJFab))
                {
                    vCNPJFab = pesquisarValor("PROD\\CNPJFab", 1, context);
                }

                String vcBenef = fnRetornarMetaparametro(metaParametro, "cBenef");

                if (Utils.fnTaVazio(vcBenef))
                {
                    vcBenef = pesquisarValor("PROD\\cBenef", 1, context);
                }

                //Declara a string que irá obter o valor que será atribuido na variavel uTrib
                //através do método fnRetornarMetaparametro
                String uTrib = fnRetornarMetaparametro(metaParametro, "uTrib");

                //Declara a string que irá obter o valor que será atribuido na variavel qTrib
                //através do método fnRetornarMetaparametro
                String qTrib = fnRetornarMetaparametro(metaParametro, "qTrib");

                //Declara a string que irá obter o valor que será atribuido na variavel vUnTrib
                //através do método fnRetornarMetaparametro
                String vUnTrib = fnRetornarMetaparametro(metaParametro, "vUnTrib");

                //Declara uma lista de string com os nomes dos parâmtros recebidos da função
                String[] pszEncapsulaVarias = new String[]
                                                         {
                                                             "pszCargaTributaria", "pszQuantidade", "pszPrecoUnitario", "pszTipoDescAcresc", "pszValorDescAcresc", "pszCodigoItem",
                                                             "pszNCM", "pszCFOP", "pszUnidadeMedida", "pszDescricaoItem", "pszCEST", ""
                                                         };

                //Estancia um array de strings
                String[] vszEncapsulaVarias;

                //Estancia um array de string com os valores dos parâmetros recebidos
                vszEncapsulaVarias = new String[]
                                                {
                                                    pszCargaTributaria, pszQuantidade, pszPrecoUnitario, pszTipoDescAcresc, pszValorDescAcresc, pszCodigoItem, pszNCM, pszCFOP,
                                                    pszUnidadeMedida, pszDescricaoItem, cCEST, ""
                                                };

                // Normalization has to run before the checks below, which parse slots 0, 1, 2 and
                // 4 with Double.valueOf. A value they cannot parse escapes as
                // NumberFormatException, not TelleviaException. Slot 10 (CEST) and slot 11 (the
                // later vProd placeholder) are also passed through.
                for (int i = 0; i < vszEncapsulaVarias.length; i++)
                {
                    //Configura o separador dos parâmetros
                    vszEncapsulaVarias[i] = fnTratarSeparadorDecimais(vszEncapsulaVarias[i]);
                }

                //Cria um array de inteiros e atribui os valores de cada informação
                //para os tipos de parâmetros dos campos
                int[] vrTamanhoFixo = new int[]
                                               {
                                                   1, 1, 1, 2, 1, 1, 2, 4, 1, 1, 1, 0
                                               };

                //Cria um array de inteiros e atribui os valores de cada informação
                //para os tamanhos dos campos
                int[] vrTamanhoString = new int[]
                                                 {
                                                     5, 15, 15, 2, 15, 60, 8, 4, 6, 120, 500, 0
                                                 };

                //Condição para a quantidade de parâmetros a serem validados
                //caso algum parâmetro obrigatório esteja vazio será retornado parâmetro inválido
                if (Utils.fnTaVazio(vszEncapsulaVarias[0]) || Utils.fnTaVazio(vszEncapsulaVarias[1]) || Utils.fnTaVazio(vszEncapsulaVarias[2]) || Utils.fnTaVazio(vszEncapsulaVarias[3]) || Utils.fnTaVazio(vszEncapsulaVarias[4]) || Utils.fnTaVazio(vszEncapsulaVarias[5])
                        || Utils.fnTaVazio(vszEncapsulaVarias[6]) || Utils.fnTaVazio(vszEncapsulaVarias[7]) || Utils.fnTaVazio(vszEncapsulaVarias[8]) || Utils.fnTaVazio(vszEncapsulaVarias[9]))
                {
                    //Monta a mensagem de erro
                    throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
                }

                //Se um dos valores informados na encapsulação for menor que zero será retornado parâmetro com valor negativo
                else if (((Double.valueOf(vszEncapsulaVarias[0]).doubleValue() < 0)) || (((Double.valueOf(vszEncapsulaVarias[1]).doubleValue() < 0)))
                        || (((Double.valueOf(vszEncapsulaVarias[2]).doubleValue() < 0))) || ((Double.valueOf(vszEncapsulaVarias[4]).doubleValue() < 0)))
                {
                    //Monta a mensagem de erro
                    throw new TelleviaException(-99, "Parametro com valor negativo");
                }

                //Trata os caracteres especiais da descrição do item
                vszEncapsulaVarias[9] = Utils.fnTratarCaracteresEspeciais(vszEncapsulaVarias[9], 1);

                //Recebe o retorno da função fnValidarParametro
                if (fnValidarParametro(pszEncapsulaVarias,vszEncapsulaVarias, vrTamanhoFixo, vrTamanhoString) == 1)
                {
                    //Inicializa as variaveis com valor 0
                    double vrDescParcial = 0;  double vrAcreParcial = 0;

                    //Valor do desconto/acrescimo informado
                    double vrDescAcresc = 0;

                    //Variavel inicial sem o desconto
                    double vrSubTotalSem = 0;

                    //Calcula o subtotal
                    vrSubTotalSem = Utils.arredondarTruncar(Double.valueOf(vszEncapsulaVarias[2]).doubleValue() * Double.valueOf(vszEncapsulaVarias[1]).doubleValue(), 2, context);

                    //Verificar a forma de entrada de desconto/acrescimo ($/%)
                    if (vszEncapsulaVarias[3].contains("$"))
                    {
                        // "$" takes the value as an amount. "%" takes it as a percentage of the
                        // subtotal, which has already been rounded or truncated to two decimals.
                        // With neither symbol the amount stays 0, and with neither D nor A both
                        // vDesc and vOutr end as 0.00. So the type string needs one symbol and one
                        // letter for the value to have any effect.
                        vrDescAcresc = Double.valueOf(vszEncapsulaVarias[4]).doubleValue();
                    }
                    else if (vszEncapsulaVarias[3].contains("%"))
                    {
                        //Calcula o desconto/acrescimo a partir da porcentagem sobre o subtotal
                        vrDescAcresc = (Double.valueOf(vszEncapsulaVarias[4]).doubleValue() / 100) *
                                                    vrSubTotalSem;
                    }
                    //Verifar (D-Desconto/A-Acrescimo) 
                    if (vszEncapsulaVarias[3].contains("D"))
                    {
                        //Arredonda a parcela do desconto
                        vrDescParcial = Utils.arredondarTruncar(vrDescAcresc, 2, context);
                    }
                    else if (vszEncapsulaVarias[3].contains("A"))
                    {
                        //Arredonda a parcela do acréscimo
                        vrAcreParcial = Utils.arredondarTruncar(vrDescAcresc, 2, context);
                    }

                    //Formata o valor do desconto
                    vszEncapsulaVarias[3] = fnFormatarValor("%.2f", vrDescParcial);

                    // From here on, slots 3, 4 and 11 change meaning. The type and value become
                    // the discount (pszvDesc) and the surcharge (pszvOutr), and the placeholder
                    // becomes the product value (pszvProd). Names and values are relabeled
                    // together because name i is always paired with value i. Example: price 2.50,
                    // quantity 3, type "D%" with value 10 gives vProd 7.50, vDesc 0.75 and vOutr
                    // 0.00, and the item total stored at the end is 7.50 + 0.00 - 0.75 = 6.75.
                    pszEncapsulaVarias[3] = "pszvDesc";

                    //Formata o valor do acrescimo
                    vszEncapsulaVarias[4] = fnFormatarValor("%.2f", vrAcreParcial);

                    pszEncapsulaVarias[4] = "pszvOutr";

                    //Formata o valor do produto
                    vszEncapsulaVarias[11] = fnFormatarValor("%.2f", vrSubTotalSem);

                    pszEncapsulaVarias[11] = "pszvProd";

                    //Lista de strings para poder encapsular os dados dos itens 
                    List<String> listaCompleta = new ArrayList<String>();

                    //Loop que irá encapsular as informações dentro da lista de strings
                    //usando o método add
                    for (int i = 0; i < pszEncapsulaVarias.length; i++)
                    {
                        // The twelve base entries are added in field order. Everything appended
                        // below (law tax, fuel, lot, taxes and optional product tags) follows them
                        // in the order written.
                        listaCompleta.add(pszEncapsulaVarias[i] + D_CERQUILHA + vszEncapsulaVarias[i]);
                    }

                    //Passa a lista de strings para um array de strings as informações
                    //que foram passadas e devidamente validadas
                    String[] vszEncapsulaCompleta = listaCompleta.toArray(new String[listaCompleta.size()]);

                    //Obtem os arrays de strings com as informações configuradas
                    //dos impostos
                    String[] vszImpostoLeimpostos = getLeiImposto();
                    // A null result from any of these getters means that block is not configured,
                    // and its entries are left out. Every tax handler below receives
                    // vszEncapsulaCompleta. That array was copied from the list before any tax
                    // entries were added, so it holds only the twelve base entries.
                    String[] vszImpostoCombustivel = getCombustivel();
                    String[] vszImpostoICMS = getImpostoICMS();
                    String[] vszImpostoISS = getImpostoISS();
                    String[] vszImpostoPIS = getImpostoPIS();
                    String[] vszPISST = getImpostoPISST();
                    String[] vszImpostoCOFINS = getImpostoCOFINS();
                    String[] vszCOFINSST = getImpostoCOFINSST();
                    String[] vszRastro = getRastro();

                    //Obtem as informações da tag NFCE\LEIDOIMPOSTO\Habilitar
                    String vrTagNFCEHablitar = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, context);
                    
                    //Verifica o array dos impostos da lei for diferente de nulo
                    if (vszImpostoLeimpostos != null)
                    {
                        //Lista de strings que irá encapsular os valores que foram preenchidos no array de strings
                        String[] vszTratarLei = fnTratarImpostoLei(vszImpostoLeimpostos, vszEncapsulaCompleta);

                        //Preenche a lista de string com as informações do array vszTratarLei
                        for (int i = 0; i < vszTratarLei.length; i++)
                        {
                            // A stored LeiImposto configuration takes precedence. The NCM-based
                            // path below runs only when it is null and NFCE\LEIDOIMPOSTO\Habilitar
                            // is "1" to "4". Empty strings from the handler are dropped, and the
                            // same rule applies to every block below.
                            if(!Utils.fnTaVazio(vszTratarLei[i]))         	
                            	listaCompleta.add(vszTratarLei[i]);
                        }
                    }
                    //Verifica a tag NFCEHabilitar 
                    else if (vrTagNFCEHablitar.equals("1") || vrTagNFCEHablitar.equals("2") || vrTagNFCEHablitar.equals("3") ||
                              vrTagNFCEHablitar.equals("4"))
                    {
                        //Lista de strings que irá encapsular os valores que foram preenchidos no array de strings fnTratarTagLeiImposto
                        String[] vrTratarLei = fnTratarImpostoLei(fnTratarTagLeiImposto(pszNCM), vszEncapsulaCompleta);

                        //Preenche a lista de string com as informações do array vrTratarLei
                        for (int i = 0; i < vrTratarLei.length; i++)
                        {
                        	// This path uses pszNCM after the PROD\NCM fallback but before
                        	// decimal-separator normalization. The normalized copy is
                        	// vszEncapsulaVarias[6].
                        	if(!Utils.fnTaVazio(vrTratarLei[i]))
                            	listaCompleta.add(vrTratarLei[i]);
                        }
                    }
                    //Verifica se o array vszImpostoCombustivel é diferente de nulo
                    if (vszImpostoCombustivel != null)
                    {
                        //Lista de strings que irá encapsular os valores que foram preenchidos no array de strings vszTratarCombustivel
                        String[] vszTratarCombustivel = fnTratarImpostoCombustivel(vszImpostoCombustivel, vszEncapsulaCompleta);

                        //Preenche a lista de string com as informações do array vszTratarCombustivel
                        for (int i = 0; i < vszTratarCombustivel.length; i++)
                        {
                        	if(!Utils.fnTaVazio(vszTratarCombustivel[i]))
                            	listaCompleta.add(vszTratarCombustivel[i]);
                        }
                    }
                    //Verifica se o array vszRastro é diferente de nulo
                    if (vszRastro != null)
                    {
                        // Rastro entries are appended exactly as stored, with no handler applied,
                        // unlike the tax blocks.
                        String[] vszTratarRastro = vszRastro;

                        //Preenche a lista de string com as informações do array vszTratarRastro
                        for (int i = 0; i < vszTratarRastro.length; i++)
                        {
                        	if(!Utils.fnTaVazio(vszTratarRastro[i]))
                            	listaCompleta.add(vszTratarRastro[i]);
                        }
                    }
                    //Verifica se o array do imposto é nulo.
                    if (vszImpostoICMS == null)
                    {
                        //Verifica se o array do imposto é nulo.
                        if (vszImpostoISS != null)
                        {
							
                            //Verifica qual o imposto está configurado na persistencia
                            String vrImpostoISS = Utils.procurarTagPersistencia("ConfImposto", vszImpostoISS);

                            // ISS is consulted only when ICMS is not configured, so ICMS wins when
                            // both are. A ConfImposto value of "1" selects fnCalcularImpostoISSQN,
                            // and any other value selects fnTratarImpostoISS.
                            String[] vrTratarISS;

                            //Verifica se o imposto configurado é o 1
                            if (vrImpostoISS.equals("1"))
                            {
                                //Calcula o imposto ISSQN
                                vrTratarISS = fnCalcularImpostoISSQN(vszEncapsulaCompleta, vszImpostoISS);
                            }
                            else
                            {
                                //Trata o imposto ISS configurado
                                vrTratarISS = fnTratarImpostoISS(vszImpostoISS, vszEncapsulaCompleta);
                            }

                            for (int i = 0; i < vrTratarISS.length; i++)
                            {
                            	if(!Utils.fnTaVazio(vrTratarISS[i])){
                                	listaCompleta.add(vrTratarISS[i]);
                            	}
                            }
                        }
                        else
                        {
                            // With neither ICMS nor ISS configured, the sale fails here. Nothing
                            // has been persisted yet, so the entries gathered so far are
                            // discarded.
                            throw new TelleviaException(-99, "Erro encontrado: ICMS/ISSQN nao configurado para venda");
                        }
                        
                    }
                    else
                    {
                        //Verifica qual o imposto está configurado na persistencia
                        String vrImpostoICMS = Utils.procurarTagPersistencia("ConfImposto", vszImpostoICMS);

                        // Same "1" rule as for ISS: "1" selects fnCalcularImpostoICMS, and
                        // anything else selects fnTratarImpostoICMS.
                        String[] vrTratarICMS;

                        //Verifica se o imposto configurado é o 1
                        if (vrImpostoICMS.equals("1"))
                        {
                            //Calcula o imposto ICMS
                            vrTratarICMS = fnCalcularImpostoICMS(vszEncapsulaCompleta, vszImpostoICMS);
                        }
                        else
                        {
                            //Trata o imposto ICMS configurado
                            vrTratarICMS = fnTratarImpostoICMS(vszImpostoICMS, vszEncapsulaCompleta);
                        }                    
                        
						for (int i = 0; i < vrTratarICMS.length; i++)
                        {
                        	if(!Utils.fnTaVazio(vrTratarICMS[i]))
                            	listaCompleta.add(vrTratarICMS[i]);
                        }
                    }
                    // PIS, PIS-ST, COFINS and COFINS-ST are each optional and independent. When
                    // present they are appended in that order, after the ICMS/ISS block.
                    if (vszImpostoPIS != null)
                    {
                        //Lista de strings que irá encapsular os valores que foram preenchidos no array de strings vrTratarPIS
                        String[] vrTratarPIS = fnTratarImpostoPIS(vszImpostoPIS, vszEncapsulaCompleta);

                        for (int i = 0; i < vrTratarPIS.length; i++)
                        {
                        	if(!Utils.fnTaVazio(vrTratarPIS[i]))
                            	listaCompleta.add(vrTratarPIS[i]);
                        }
                    }

                    if (vszPISST != null)
                    {
                        //Lista de strings que irá encapsular os valores que foram preenchidos no array de strings vrTratarPISST
                        String[] vrTratarPISST = fnTratarPISST(vszPISST, vszEncapsulaCompleta);

                        for (int i = 0; i < vrTratarPISST.length; i++)
                        {
                        	if(!Utils.fnTaVazio(vrTratarPISST[i]))
                            	listaCompleta.add(vrTratarPISST[i]);
                        }    
                    }
                    if (vszImpostoCOFINS != null)
                    {
                        //Lista de strings que irá encapsular os valores que foram preenchidos no array de strings vrTratarCOFICINS
                        String[] vrTratarCOFICINS = fnTratarImpostoCOFINS(vszImpostoCOFINS, vszEncapsulaCompleta);

                        for (int i = 0; i < vrTratarCOFICINS.length; i++)
                        {
                        	if(!Utils.fnTaVazio(vrTratarCOFICINS[i]))
                        		listaCompleta.add(vrTratarCOFICINS[i]);
                        }
                    }

                    if (vszCOFINSST != null)
                    {
                        //Lista de strings que irá encapsular os valores que foram preenchidos no array de strings vrTratarCOFINS
                        String[] vrTratarCOFINS = fnTratarCOFINSST(vszCOFINSST, vszEncapsulaCompleta);

                        for (int i = 0; i < vrTratarCOFINS.length; i++)
                        {
                        	if(!Utils.fnTaVazio(vrTratarCOFINS[i]))
                            	listaCompleta.add(vrTratarCOFINS[i]);
                        }
                    }

                    for(int i = 0; i < 11; i++)
                    {
                        vszEncapsulaVarias[i] = Utils.fnTratarCaracteresEspeciais(vszEncapsulaVarias[i], 1);
                    }

                    //Verifica se vEAN é diferente de nulo
                    if (!Utils.fnTaVazio(pszEAN))
                    {
                        //Adiciona o parâmetro cEAN na lista
						listaCompleta.add("pszcEAN" + D_CERQUILHA + pszEAN);
                    }
                    //Verifica se vcBarra é diferente de nulo
                    if (!Utils.fnTaVazio(pszCodigoBarra))
                    {
                        //Adiciona o parâmetro cBarra na lista
                        listaCompleta.add("pszcBarra" + D_CERQUILHA + pszCodigoBarra);
                    }
                    //Verifica se vcEANTrib é diferente de nulo
                    if (!Utils.fnTaVazio(pszEANTribut))
                    {
                        //Adiciona o parâmetro pszEANTribut na lista
                        listaCompleta.add("pszcEANTrib" + D_CERQUILHA + pszEANTribut);
                    }

                    //Verifica se vcBarraTrib é diferente de nulo
                    if (!Utils.fnTaVazio(pszBarraTribut))
                    {
                        //Adiciona o parâmetro pszBarraTribut na lista
                        listaCompleta.add("pszcBarraTrib" + D_CERQUILHA + pszBarraTribut);
                    }

                    //Verifica se pszNumPedido é diferente de nulo
                    if (!Utils.fnTaVazio(pszNumPedido))
                    {
                        //Adiciona o parâmetro pszNumPedido na lista
                        listaCompleta.add("pszxPed" + D_CERQUILHA + pszNumPedido);
                    }
                    //Verifica se pszNumItemPedido é diferente de nulo
                    if (!Utils.fnTaVazio(pszNumItemPedido))
                    {
                        //Adiciona o parâmetro pszNumItemPedido na lista
                        listaCompleta.add("psznItemPed" + D_CERQUILHA + pszNumItemPedido);
                    }

                    //Verifica se vFrete é diferente de nulo
                    if (!Utils.fnTaVazio(vFrete))
                    {
                        //Adiciona o parâmetro vFrete na lista
                        listaCompleta.add("pszvFrete" + D_CERQUILHA + vFrete);
                    }
                    
                    //Verifica se indEscala é diferente de nulo
                    if (!Utils.fnTaVazio(indEscala))
                    {
                        //Adiciona o parâmetro pszindEscala na lista
                        listaCompleta.add("pszindEscala" + D_CERQUILHA + indEscala);
                    }
                    
                    //Verifica se vCNPJFab é diferente de nulo
                    if (!Utils.fnTaVazio(vCNPJFab))
                    {
                        //Adiciona o parâmetro vCNPJFab na lista
                        listaCompleta.add("pszCNPJFab" + D_CERQUILHA + vCNPJFab);
                    }

                    //Verifica se cBenef é diferente de nulo
                    if (!Utils.fnTaVazio(vcBenef))
                    {
                        //Adiciona o parâmetro cBenef na lista
                        listaCompleta.add("pszcBenef" + D_CERQUILHA + vcBenef);
                    }
					//Verifica se uTrib é diferente de nulo
                    if (!Utils.fnTaVazio(uTrib))
                    {
                        //Adiciona o parâmetro uTrib na lista
                        listaCompleta.add("pszuTrib" + D_CERQUILHA + uTrib);
                    }
                    //Verifica se qTrib é diferente de nulo
                    if (!Utils.fnTaVazio(qTrib))
                    {
                        //Adiciona o parâmetro qTrib na lista
                        listaCompleta.add("pszqTrib" + D_CERQUILHA + qTrib);
                    }
                    
					//Verifica se vUnTrib é diferente de nulo
                    if (!Utils.fnTaVazio(vUnTrib))
                    {
                        //Adiciona o parâmetro vUnTrib na lista
                        listaCompleta.add("pszvUnTrib" + D_CERQUILHA + vUnTrib);
                    }
                    
                    //Passa a lista de strings para um array de strings as informações
                    //que foram passadas e devidamente validadas
                    String[] vrVendaCompletaParametros = listaCompleta.toArray(new String[listaCompleta.size()]);

                    //Chama função para gerar pacote de persistencia
                    iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(vrVendaCompletaParametros, 0x02, context);
                    
                    //Limpa as propriedades resposáveis por armazenar as informações da venda
                    fnLimparPropriedadesVenda();

                    //Define o valor total do item
                    double vrSubTotal = (Double.valueOf(vszEncapsulaVarias[11])) + (Double.valueOf(vszEncapsulaVarias[4])) - (Double.valueOf(vszEncapsulaVarias[3]));

                    //Registra o contador de itens na informação estendida 1
                    setInfoEstendida(1, getContadorItens2String());
                    //Registra o tipo de desconto/acrescimo na informação estendida 2
                    setInfoEstendida(2, pszTipoDescAcresc);
                    //Registra o valor total do item na informação estendida 3
                    setInfoEstendida(3, fnFormatarValor("%.2f", vrSubTotal));
                }

                else
                {
                    //A validação apresentou erro
                    int ret = fnValidarParametro(
                                pszEncapsulaVarias,
                                    vszEncapsulaVarias,
                                     vrTamanhoFixo,
                                     vrTamanhoString);

                    // The validator runs a second time only to obtain its error code for the
                    // exception.
                    throw new TelleviaException(ret, "Erro ao validar parametros da venda");
                }

            }
            catch (TelleviaException ex)
            {
            	// Only TelleviaException passes through here, and any exception skips the state
            	// write below. Once persistence returns, the state is written as "2" whatever
            	// iRetorno holds, and iRetorno goes back to the caller unchanged.
            	throw ex;
            }

            //Atualiza o estado da nota
            Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "2", 1, context);
        }
         else
        {
            //O estado atual da nota não contempla o necessário para a função ser utilizada
            int iRetornoEstado = fnVerificarEstadoNota(2);
            //Mensagem de erro
            throw new TelleviaException(iRetornoEstado, "NFCe fora do estado necessario para vender");
        }
        
        //Retorno da geração da persistencia
        return iRetorno;
       }  
}
