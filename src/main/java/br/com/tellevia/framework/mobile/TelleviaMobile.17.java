package br.com.tellevia.framework.mobile;
import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.sat.SatNativo;
import br.com.brirelor.tectoy.TecToy;

import com.google.zxing.WriterException;
import java.util.Map;

/**
 * Facade over SAT and NFC-e calls. Each public method logs "name(args)" with level 1 on entry and
 * "name(result)" with level 16 on exit. mpConstFramework must hold SATNATIVO and TRATAEXCECAO,
 * because a missing key throws NullPointerException at the equals call. When TRATAEXCECAO is
 * "FALSE", errors come back as negative return codes. Otherwise they surface as TelleviaException.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
    /****************************************************************************************************************************/
    /********************************** Declarações de variaveis para uso de métodos  *******************************************/
    /****************************************************************************************************************************/

    public static SatNativo satNativo;

    /**
     * Created lazily by construtorSAT and used only after the iniciadoSAT check.
     */
    private Sat sat;

    /**
     * Created lazily by construtorNFCe and used only after the iniciadoNFCe check.
     */
    private NFCe nf;

    private boolean iniciadoSAT = false,
            iniciadoNFCe = false;

    private Context context;

    private AComunicacao comm;

    private Map<String, String> mpConstFramework;

    /*****************************************************************************************************************************/
    /********************************** Declarações de objetos para uso em bibliotecas específicas *******************************/
    /*****************************************************************************************************************************/
    TecToy tectoy = null;

    /*****************************************************************************************************************************/
    /*************************************************** Funções de interface com o SAT ******************************************/
    /*****************************************************************************************************************************/

    /**
     * Função utilizada para envio de um ou mais Cupom Fiscais Eletrônico SAT.
     *
     * @param pszDados Parâmetro requerido no método, pode ser um xml ou um
     *                 arquivo ".xml".
     * @return int -> Retorna um inteiro.
     * @throws TelleviaException
     */
    public int tCFeEnviar_SAT(String pszDados) {
        final String FUNCAO = "tCFeEnviar_SAT(";
        // Only pszDados is logged, whether it holds the XML content or a file path.
        final String PARAMETROS = pszDados + ")";
        log(1, FUNCAO + PARAMETROS);
        int iRetorno = -1;
        try {
            if (pszDados != null) {
                // The native path calls construtorSatNativo on every call with no flag check, and
                // it skips GerarXmlAuxiliar. The other path builds the SAT object once per
                // instance, guarded by iniciadoSAT.
                if (mpConstFramework.get("SATNATIVO").equals("TRUE")) {
                    construtorSatNativo();
                } else {
                    if (!iniciadoSAT) construtorSAT();
                    sat.GerarXmlAuxiliar();
                }
                String string;
                // Inline XML is checked first, so content holding both "><" and ".xml" is taken as
                // XML, not as a path. Anything with neither is rejected with -99.
                if (pszDados.contains("><")) {
                    string = pszDados;
                } else {
                    if (pszDados.contains(".xml")) {
                        string = Utils.fnLerArquivoTexto(pszDados, context);
                    } else
                        throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
                }

                int retorno = envioSATDadosXMLAuxiliar(string, 0, false);
                iRetorno = retorno;

                // -51 means the printer is out of paper. It becomes an exception so the
                // TRATAEXCECAO rule decides whether the caller gets a code or a throw.
                if (retorno == -51) {
                    throw new TelleviaException(retorno, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
                }
            } else {
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            }
        } catch (TelleviaException ex) {
            // With TRATAEXCECAO "FALSE", the error code is returned as the result and nothing is
            // thrown.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = ex.getCode();
                log(16, FUNCAO + iRetorno + ")");
                return iRetorno;
            } else {
                log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
                throw ex;
            }
        } catch (TelleviaCheckedException ex) {
            log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = ex.getCode();
                return iRetorno;
            } else {
                // The checked exception is rethrown as an unchecked TelleviaException with the same
                // code and message, so callers only ever catch TelleviaException.
                throw new TelleviaException(ex.getCode(), ex.getMessage());
            }
        }
        log(16, FUNCAO + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Imprimir o CFe através de um pszDados,xml ou arquivo.xml , pszTipo
     * 1=cupom de venda 2=cancelamento
     * <p>
     * 1=cupom de venda 2=cancelamento
     *
     * @param pszDados String
     * @param pszTipo  String
     * @return int
     * @throws TelleviaException
     */
    public int iImprimirCFe_SAT(String pszDados, String pszTipo) {
        final String FUNCAO = "iImprimirCFe_SAT(";
        final String PARAMETROS = pszDados + ", " + pszTipo + ")";
        log(1, FUNCAO + PARAMETROS);
        int iRetorno = -1;
        try {
            if (pszDados != null && pszTipo != null) {
                if (!iniciadoSAT) construtorSAT();
                sat.GerarXmlAuxiliar();
                StringBuffer pszRetorno = new StringBuffer();
                String string;
                if (pszDados.contains("><")) {
                    // The fixed name means each inline-XML call overwrites temp.xml. The
                    // formatters below always read a file path, never the XML string itself.
                    iRetorno = Utils.fnGravarLocalArquivo(pszDados, "temp", ".xml", "", 2, context);
                    string = "temp.xml";
                } else {
                    if (pszDados.contains(".xml")) {
                        string = pszDados;
                    } else
                        throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
                }
                // "1" formats a sale receipt and "2" formats a cancellation. Both append their
                // output to pszRetorno.
                if (pszTipo.equals("1")) {
                    sat.gerarArquivoFormatado_Sat(string, pszRetorno);
                } else if (pszTipo.equals("2")) {
                    sat.gerarArquivoFormatadoCanc_Sat(string, pszRetorno);
                } else {
                    // The temporary file is removed before the -99 is thrown, so an invalid
                    // pszTipo leaves no temp.xml behind.
                    if (iRetorno == 1) Utils.fnApagarLocalArquivo(string, context);
                    throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
                }
                // iRetorno is 1 only when the inline XML was written to temp.xml. A caller's own
                // .xml path leaves it at -1, so the caller's file is never deleted. Deleting here
                // is possible because pszRetorno already holds the formatted output.
                if (iRetorno == 1) Utils.fnApagarLocalArquivo(string, context);
                // Sem conteudo formatado, devolve o retorno da gravacao do arquivo temporario
                if (pszRetorno.length() > 0) {
                    // The printer model is read from the CONFIGURACAO\Impressora key on every
                    // call, so changing it takes effect without rebuilding this object.
                    String modelo = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);
                    if (modelo.equals("DARUMADR2100") || modelo.equals("DRM380") || modelo.equals("EPSON") || modelo.equals("TECTOY") || modelo.equals("Q4") || modelo.equals("TECTOY_80")) {
                        // Accents are removed only for the models listed above. Any other model
                        // gets the formatted text unchanged.
                        string = Utils.retirarAcentuacao(pszRetorno.toString());

                        if ((!modelo.equals("EPSON") || !modelo.equals("TECTOY") || !modelo.equals("Q4") || modelo.equals("TECTOY_80")) && string.contains("<BMP></BMP>")) {
                            fnImprimirLogoBMP();
                            string = string.replace("<BMP></BMP>", "");
                        }
                        // The QR split path requires the QRCODEBMP marker in the text. The print
                        // goes out through enviarComando even when tectoy is set.
                        if (Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context).equals("1")) {
                            String parteint;
                            String parteFin;
                            // QRCODEBMP is 9 characters long. For "ABCQRCODEBMPXYZ", posi is 3, so
                            // "ABC" is sent, the QR bitmap is printed, and then "XYZ" is sent.
                            // Only the result of the final chunk is returned.
                            int posi = string.indexOf("QRCODEBMP");
                            parteint = string.substring(0, posi);
                            parteFin = string.substring(posi + 9);
                            String urlqrcode = Utils.pesquisarValor("PROD\\urlQRCode", 2, context);

                            enviarComando(parteint);
                            // A WriterException is swallowed so the text after the marker is still
                            // printed. The receipt then has no QR code.
                            try {
                                fnImprimirQrcodeBMP(urlqrcode);
                            } catch (WriterException e) {
                                // falha na geracao do QR Code nao interrompe a impressao
                            }
                            iRetorno = enviarComando(parteFin);
                        } else if (tectoy != null) {
                            tectoy.imprimir(string);
                        } else
                            iRetorno = enviarComando(string);
                    } else {
                        string = pszRetorno.toString();
                        if (tectoy != null) {
                            tectoy.imprimir(string);

                            // For models outside the list, TecToy prints and then cuts. Without
                            // TecToy, ESC m is sent after the text in the same position, and only
                            // its result is kept.
                            tectoy.acionarGuilhotina();

                        } else {
                            enviarComando(string);
                            iRetorno = enviarComando("\u001bm");
                        }

                    }

                    if ((!comm.getPszTipoComunicacao().equals("BLUETOOTH"))
                            && (!modelo.equals("EPSON") || !modelo.equals("TECTOY") || !modelo.equals("Q4") || !modelo.equals("TECTOY_80"))) {
                        // Printing is awaited only off Bluetooth. -51 from the wait is the
                        // out-of-paper code and is rethrown.
                        iRetorno = comm.fnAguardarTerminoImpressao();
                        if (iRetorno == -51) {
                            throw new TelleviaException(iRetorno, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
                        }
                    } else {
                        // On this path, 0 from the last command is mapped to 1 and any other value
                        // to 0. When TecToy printed, iRetorno still holds the earlier value,
                        // either the temp-file result or -1.
                        if (modelo.equals("EPSON") || modelo.equals("Q4") || modelo.equals("TECTOY_80")) {
                            iRetorno = enviarComando("\u001bm");
                        }
                        if (iRetorno == 0)
                            iRetorno = 1;
                        else
                            iRetorno = 0;
                    }
                }
            } else {
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            }
        } catch (TelleviaException ex) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                iRetorno = ex.getCode();
                log(16, FUNCAO + iRetorno + ")");
                return iRetorno;
            } else {
                log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
                throw ex;
            }
        }
        log(16, FUNCAO + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Método para configuração dos parâmetros de PIS/ALÍQUOTA e PIS/SITUAÇÃO TRIBUTÁRIA.
     *
     * @param pszConf 1- Aliquota. 2- Situacao Tributaria.
     * @return int
     * @throws TelleviaException
     */
    public int aCFConfPisSn_SAT(String pszConf) {
        final String FUNCAO = "aCFConfPISSN_SAT(";
        log(1, "aCFConfPisSn_SAT(" + pszConf + ")");
        int iRetorno;
        try {
            // PIS configuration for SAT goes through the NFCe object, which is built once per
            // instance via iniciadoNFCe. Only TelleviaException is caught here.
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            // The single setting is wrapped in a one-element array for fnConfigPissn.
            iRetorno = nf.fnConfigPissn(new String[]{pszConf});
            log(16, FUNCAO + iRetorno + ")");
        } catch (TelleviaException ex) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, FUNCAO + ex.getCode() + ")");
                iRetorno = ex.getCode();
            } else {
                log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
                throw ex;
            }
        }
        return iRetorno;
    }

    /**
     * Método para configuração dos parâmetros de COFINS/ALÍQUOTA e COFINS/SITUAÇÃO TRIBUTÁRIA.
     *
     * @param pszConf 1- Aliquota. 2- Situacao Tributaria.
     * @return int 1-Sucesso
     * @throws TelleviaException
     */
    public int aCFConfCofinsSn_SAT(String pszConf) {
        final String FUNCAO = "aCFConfCofinsSn_SAT(";
        log(1, FUNCAO + pszConf + ")");
        int iRetorno;
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            // The single setting is wrapped in a one-element array for fnConfigCofinssn.
            iRetorno = nf.fnConfigCofinssn(new String[]{pszConf});
            log(16, FUNCAO + iRetorno + ")");
        } catch (TelleviaException ex) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, FUNCAO + ex.getCode() + ")");
                iRetorno = ex.getCode();
            } else {
                log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
                throw ex;
            }
        }
        return iRetorno;
    }

    /**
     * Método para Atribuir configurações para um respectivo Registry.
     *
     * @param pszChave Chave no Registry
     * @param pszValor Valor do Registry
     * @return int
     * @throws TelleviaException
     */
    public int RegAlterarValor_SAT(String pszChave, String pszValor) {
        final String FUNCAO = "RegAlterarValor_SAT(";
        final String PARAMETROS = "Tag: " + pszChave + " | Valor: " + pszValor + ")";
        log(1, FUNCAO + pszChave + ", " + pszValor + ")");
        // On the native path, null key or value is sent as "". Success always returns 1, and
        // errors arrive only as TelleviaCheckedException.
        if (mpConstFramework.get("SATNATIVO").equals("TRUE")) {
            try {
                construtorSatNativo();
                satNativo.RegAlterarValor_SAT(pszChave == null ? "" : pszChave, pszValor == null ? "" : pszValor);
                log(16, FUNCAO + "1, " + PARAMETROS);
                return 1;
            } catch (TelleviaCheckedException ex) {
                log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
                if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                    return ex.getCode();
                } else {
                    throw new TelleviaException(ex.getCode(), ex.getMessage());
                }
            }
        }
        try {
            if (!iniciadoSAT) construtorSAT();
            sat.GerarXmlAuxiliar();
            // Outside the native path, the value is written through Utils with the auxiliary XML
            // regenerated first. Its return code is passed through unchanged.
            int iResult = Utils.RegAlterarValor(pszChave, pszValor, 2, context);
            log(16, FUNCAO + iResult + ", " + PARAMETROS);
            return iResult;
        } catch (TelleviaException ex) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, FUNCAO + ex.getCode() + ")");
                return ex.getCode();
            } else {
                log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
                throw ex;
            }
        }
    }

    /**
     * Método utilizado para fazer uma leitura de um Registry especifico.
     *
     * @param pszChave Chave no Registry
     * @param pszValor retorno do Registry
     * @return int
     * @throws TelleviaException
     */
    public int RegRetornarValor_SAT(String pszChave, char[] pszValor) {
        final String FUNCAO = "RegRetornarValor_SAT(";
        log(1, FUNCAO + pszChave + ", )");
        if (mpConstFramework.get("SATNATIVO").equals("TRUE")) {
            try {
                construtorSatNativo();
                String satnativovalor = satNativo.RegRetornarValor_SAT(pszChave == null ? "" : pszChave);
                // The value is copied into the caller's char array, so pszValor must be allocated
                // by the caller.
                Utils.fnStringToChar(satnativovalor, pszValor);
                log(16, FUNCAO + "1, Tag: " + pszChave + " | Valor: " + satnativovalor + ")");
                return 1;
            } catch (TelleviaCheckedException ex) {
                log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
                if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                    return ex.getCode();
                } else {
                    throw new TelleviaException(ex.getCode(), ex.getMessage());
                }
            }
        }
        try {
            if (!iniciadoSAT) construtorSAT();
            sat.GerarXmlAuxiliar();
            // pszValor is filled by Utils.retornarValorTag and converted back to a String only for
            // the log line.
            int iResult = Utils.retornarValorTag(pszChave, pszValor, 2, context);

            log(16, FUNCAO + iResult + ", Tag: " + pszChave + " | Retorno: " + Utils.fnCharToString(pszValor) + ")");
            return iResult;
        } catch (TelleviaException ex) {

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, FUNCAO + ex.getCode() + ")");
                return ex.getCode();
            } else {
                log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
                throw ex;
            }
        }
    }

    /**
     * Método para abrir um cupo fiscal.
     *
     * @param pszCpf            CPF/CNPJ do consumidor.
     * @param pszxNome          Nome do Consumidor.
     * @param pszxLogradouro    Endereço do Consumidor.
     * @param pszxNumero        Número do endereço do consumidor.
     * @param pszxComplemento   Complemento da residência. Ex: Bloco, Ap, Casa.
     * @param pszxBairro        Bairro do endereço do consumidor.
     * @param pszxCidade        Cidade do endereço do consumidor.
     * @param pszxUf            Estado do endereço do consumidor.
     * @return int
     * @throws TelleviaException
     */
    public int aCFAbrir_SAT(String pszCpf,
                            String pszxNome,
                            String pszxLogradouro,
                            String pszxNumero,
                            String pszxComplemento,
                            String pszxBairro,
                            String pszxCidade,
                            String pszxUf) {
        final String FUNCAO = "aCFAbrir_SAT(";
        final String PARAMETROS = pszCpf + ", " +
                pszxNome + ", " +
                pszxLogradouro + ", " +
                pszxNumero + ", " +
                pszxComplemento + ", " +
                pszxBairro + ", " +
                pszxCidade + ", " +
                pszxUf + ")";
        log(1, FUNCAO + PARAMETROS);
        try {
            construtorSatNativo();
            // Every null argument becomes "". The method returns 1 whenever the backend does not
            // throw, so errors are reported only through TelleviaCheckedException.
            satNativo.aCFAbrir_SAT_Backend(pszCpf == null ? "" : pszCpf,
                    pszxNome == null ? "" : pszxNome,
                    pszxLogradouro == null ? "" : pszxLogradouro,
                    pszxNumero == null ? "" : pszxNumero,
                    pszxComplemento == null ? "" : pszxComplemento,
                    pszxBairro == null ? "" : pszxBairro,
                    pszxCidade == null ? "" : pszxCidade,
                    pszxUf == null ? "" : pszxUf);
            log(16, FUNCAO + 1 + ")");
            return 1;
        } catch (TelleviaCheckedException ex) {
            log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return ex.getCode();
            } else {
                throw new TelleviaException(ex.getCode(), ex.getMessage());
            }
        }
    }

    /**
     * Método para configuração do imposto.
     *
     * @param pszImposto_codigo Nome do imposto que será configurado.
     * @param pszImposto_aliq   Valor da aliquota de acordo com o imposto escolhido.
     * @return int 1-Sucesso.
     * @throws TelleviaException
     */
    public int aCFConfImposto_SAT(String pszImposto_codigo, String pszImposto_aliq) {
        final String FUNCAO = "aCFConfImposto_SAT(";
        final String PARAMETROS = pszImposto_codigo + ", " + pszImposto_aliq + ")";
        log(1, FUNCAO + PARAMETROS);
        try {
            construtorSatNativo();
            // Same contract as aCFAbrir_SAT: nulls become "" and success is always 1.
            satNativo.aCFConfImposto_SAT_Backend(
                    pszImposto_codigo == null ? "" : pszImposto_codigo,
                    pszImposto_aliq == null ? "" : pszImposto_aliq);
            log(16, FUNCAO + 1 + ")");
            return 1;
        } catch (TelleviaCheckedException ex) {
            log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return ex.getCode();
            } else {
                throw new TelleviaException(ex.getCode(), ex.getMessage());
            }
        }
    }

    /**
     * Método para registrar uma venda no CFe.
     *
     * @param pszCodigo           Codigo do produto.
     * @param pszDescricao        Descrição do Produto.
     * @param pszAliquota         Caso o método CFConfImposto_SAT tenha sido passado uma letra, coloque-a neste. Caso seja um número, insira a alíquota.
     * @param pszQuantidade       Dessa maneira, ao pedir para inserir a quantidade,
     *                            informar se é um preço específico (por exemplo: R$1,50/kg) e quantidade de acordo (5Kg;2,5Kg).
     * @param pszUnidade          Unidade do produto (Ex:Kg, UND, etc...).
     * @param pszValorUnitario    Valor do Produto.
     * @param pszValorDesconto    Modificador percentual/centavos utilizado para subtrair um valor do produto.
     * @param pszValorAcrescimo   Modificador percentual/centavos utilizado para acrescentar um valor ao produto.
     * @return int Código de retorno do SAT de acordo a tabela de erros.
     * @throws TelleviaException
     */
    public int aCFVender_SAT(String pszCodigo,
                             String pszDescricao,
                             String pszAliquota,
                             String pszQuantidade,
                             String pszUnidade,
                             String pszValorUnitario,
                             String pszValorDesconto,
                             String pszValorAcrescimo) {
        final String FUNCAO = "aCFVender_SAT(";
        final String PARAMETROS = "" +
                pszCodigo + ", " +
                pszDescricao + ", " +
                pszAliquota + ", " +
                pszQuantidade + ", " +
                pszUnidade + ", " +
                pszValorUnitario + ", " +
                pszValorDesconto + ", " +
                pszValorAcrescimo + ")";
        log(1, FUNCAO + PARAMETROS);
        try {
            construtorSatNativo();
            // Description is passed through trataParametroContabil with 4, and aliquota and unit
            // with 2. The three trailing "" fill the slots that aCFVenderCompleto_SAT uses for
            // desconto, acrescimo and PisCofins.
            satNativo.aCFVender_SAT_Backend(
                    pszCodigo == null ? "" : pszCodigo,
                    pszDescricao == null ? "" : trataParametroContabil(4, pszDescricao),
                    pszAliquota == null ? "" : trataParametroContabil(2, pszAliquota),
                    pszQuantidade == null ? "" : pszQuantidade,
                    pszUnidade == null ? "" : trataParametroContabil(2, pszUnidade),
                    pszValorUnitario == null ? "" : pszValorUnitario,
                    pszValorDesconto == null ? "" : pszValorDesconto,
                    pszValorAcrescimo == null ? "" : pszValorAcrescimo,
                    "",
                    "",
                    "");
            log(16, FUNCAO + 1 + ")");
            return 1;
        } catch (TelleviaCheckedException ex) {
            log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return ex.getCode();
            } else {
                throw new TelleviaException(ex.getCode(), ex.getMessage());
            }
        }
    }

    /**
     * @param pszCodigo             Codigo do produto.
     * @param pszDescricao          Descrição do Produto.
     * @param pszAliquota           Caso o método CFConfImposto_SAT tenha sido passado uma letra, coloque-a neste. Caso seja um número, insira a alíquota.
     * @param pszQuantidade         Dessa maneira, ao pedir para inserir a quantidade,
     *                              informar se é um preço específico (por exemplo: R$1,50/kg) e quantidade de acordo (5Kg;2,5Kg).
     * @param pszUnidade            Unidade do produto (Ex:Kg, UND, etc...).
     * @param pszValorUnitario      Valor do Produto.
     * @param pszValorDesconto      Valor do desconto
     * @param pszValorAcrescimo     Valor do acrescimo
     * @param pszValorDescAcrescimo Valor descrecimo
     * @param pszEAN                Código EAN ou GTIN.
     * @param pszPisCofins          Valor da PISCONFI
     * @return int
     * @throws TelleviaException
     */
    public int aCFVenderCompleto_SAT(String pszCodigo,
                                     String pszDescricao,
                                     String pszAliquota,
                                     String pszQuantidade,
                                     String pszUnidade,
                                     String pszValorUnitario,
                                     String pszValorDesconto,
                                     String pszValorAcrescimo,
                                     String pszValorDescAcrescimo,
                                     String pszEAN,
                                     String pszPisCofins) {
        final String FUNCAO = "aCFVenderCompleto_SAT(";
        // Only eight of the eleven arguments go into the log line. Desconto, acrescimo and
        // PisCofins are not logged.
        final String PARAMETROS = pszCodigo + ", " +
                pszDescricao + ", " +
                pszAliquota + ", " +
                pszQuantidade + ", " +
                pszUnidade + ", " +
                pszValorUnitario + ", " +
                pszValorDescAcrescimo + ", " +
                pszEAN + ")";
        log(1, FUNCAO + PARAMETROS);
        try {
            construtorSatNativo();
            // Unlike aCFVender_SAT, positions seven and eight carry pszValorDescAcrescimo and
            // pszEAN, and desconto, acrescimo and PisCofins fill the last three slots. The two
            // entry points therefore put different values in the same backend positions.
            satNativo.aCFVender_SAT_Backend(
                    pszCodigo == null ? "" : pszCodigo,
                    pszDescricao == null ? "" : trataParametroContabil(4, pszDescricao),
                    pszAliquota == null ? "" : trataParametroContabil(2, pszAliquota),
                    pszQuantidade == null ? "" : pszQuantidade,
                    pszUnidade == null ? "" : trataParametroContabil(2, pszUnidade),
                    pszValorUnitario == null ? "" : pszValorUnitario,
                    pszValorDescAcrescimo == null ? "" : pszValorDescAcrescimo,
                    pszEAN == null ? "" : pszEAN,
                    pszValorDesconto == null ? "" : pszValorDesconto,
                    pszValorAcrescimo == null ? "" : pszValorAcrescimo,
                    pszPisCofins == null ? "" : pszPisCofins);
            log(16, FUNCAO + 1 + ")");
            return 1;
        } catch (TelleviaCheckedException ex) {
            log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return ex.getCode();
            } else {
                throw new TelleviaException(ex.getCode(), ex.getMessage());
            }
        }
    }

    /**
     * Método utilizado para lançar desconto ou acréscimo para o item.
     *
     * @param pszNItem          Seleciona o item que receberá o desconto ou acréscimo
     * @param pszTipoAcrecismo  Seleciona a opção desconto/acréscimo de acordo com os atributos abaixo:
     *                          <p>
     *                          1 - Desconto
     *                          2 - Desconto %
     *                          3 - Desconto Com Item Cancelado
     *                          4 - Acréscimo
     *                          5 - Acréscimo %
     *                          6 - Acréscimo Com Item Cancelado
     *                          </p>
     * @param pszValorAcrescimo Atributo que é utilizado para informar o valor a ser descontado/acrescido ou o valor percentual. Os atributos devem ser despertos com pontos (Ex:
     *                          valor para desconto/acréscimo de porcentagem = 0,20%. Valor para desconto/acréscimo nominal = 20,00
     * @return int
     * @throws TelleviaException
     */
    public int aCFLancarAcrescimoItem_SAT(String pszNItem, String pszTipoAcrecismo, String pszValorAcrescimo) {
        final String FUNCAO = "aCFLancarAcrescimoItem_SAT(";
        final String PARAMETROS = pszNItem + ", " + pszTipoAcrecismo + ", " + pszValorAcrescimo + ")";
        log(1, FUNCAO + PARAMETROS);
        try {
            construtorSatNativo();
            // Only the value goes through trataParametroContabil. Item number and type are passed
            // as given, with the type following the 1 to 6 codes in the Javadoc.
            satNativo.aCFLancarAcrescimoItem_SAT_Backend(
                    pszNItem == null ? "" : pszNItem,
                    pszTipoAcrecismo == null ? "" : pszTipoAcrecismo,
                    pszValorAcrescimo == null ? "" : trataParametroContabil(2, pszValorAcrescimo));
            log(16, FUNCAO + 1 + ")");
            return 1;
        } catch (TelleviaCheckedException ex) {
            log(16, FUNCAO + ex.getCode() + ": " + ex.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return ex.getCode();
            } else {
                throw new TelleviaException(ex.getCode(), ex.getMessage());
            }
        }
    }

}
