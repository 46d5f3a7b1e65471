package br.com.tellevia.framework.mobile;
import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import crypto.HexEncoder;
import java.util.Map;

/**
 * Entry point for NFCe operations. Each public method builds nf on first use and reports
 * TelleviaException according to the TRATAEXCECAO setting.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

    private Map<String, String> mpConstFramework;

    private Context context;
    private AComunicacao comm;
    private NFCe nf;

    /**
     * Set by construtorNFCe, which every public entry point calls before using nf.
     */
    private boolean iniciadoNFCe = false;
    private StringBuilder nomeImpressora_Nfce;
    /**
     * In reprint, either flag makes the saved text be split at a second QR Code marker.
     */
    private boolean contingenciaOnline = false, contingenciaOffline = false;

    /**
     * Descarta uma nota informada por numero e serie.
     *
     * @param nNF   Lista separada por ";" para substituicao, Ex 000001;000002
     * @param serie Lista separada por ";" para substituicao, Ex 0001;0002
     * @param opcao "C" cancela, "I" inutiliza, "CI" ou vazio gera o descarte
     * @return resultado do cancelamento ou da inutilizacao, -1 nos demais casos, ou o codigo do erro
     * quando TRATAEXCECAO for FALSE
     */

    public int tDescartarNota_NFCe(String nNF, String serie, String opcao) {

        // nNF, serie and opcao must not be null, because contains and equals are called on them
        // directly. A number list and a series list must both hold ";" or neither may.
        log(1, "tDescartarNota_NFCe(" + nNF + ", " + serie + ", " + opcao + ")");
        int result = -1;
        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            String xmlAux;
            if (opcao.contains("C") || opcao.contains("CI")) {

                // Replacement by lists is only done when opcao contains "C". With "" or "I", lists
                // go to the branches below.
                if (nNF.contains(";") && serie.contains(";")) {
                    xmlAux = nf.fnGerarDescarteSubstituicao(nNF, serie);
                    envioWSDadosXMLAuxiliar(xmlAux, "", null, false, false);
                } else {
                    if ((nNF.contains(";") && !serie.contains(";")) || (!nNF.contains(";") && serie.contains(";"))) {
                        throw new TelleviaException(-99, "Erro encontrado: Parametros para substituicao NNF [" + nNF + "] e/ou Serie [" + serie + "] invalidos");
                    }
                    // "CI" and the empty string generate the discard XML. Only here does result
                    // stay -1 after a send.
                    if (opcao.equals("CI") || opcao.equals("")) {
                        xmlAux = nf.fnGerarDescarte(nNF, serie);
                        envioWSDadosXMLAuxiliar(xmlAux, "", null, false, false);
                    } else {
                        if (opcao.equals("C")) {
                            result = tCFCancelar_NFCe(nNF, serie, "", "", "Cancelado por entrada em contingencia");
                        } else if (opcao.equals("I")) {
                            // The same nNF is used as both the start and the end of the range, so
                            // a single number is voided.
                            result = tCFInutilizar_NFCe(nNF, nNF, serie, "Inutilizado por entrada em contingencia");
                        } else {
                            throw new TelleviaException(-99, "Erro encontrado: Opcao invalida/nula");
                        }
                    }
                }
            } 
            else {
                if ((nNF.contains(";") && !serie.contains(";")) || (!nNF.contains(";") && serie.contains(";"))) {
                    throw new TelleviaException(-99, "Erro encontrado: Parametros para substituicao NNF [" + nNF + "] e/ou Serie [" + serie + "] invalidos");
                }

                if (opcao.equals("CI") || opcao.equals("")) {
                    xmlAux = nf.fnGerarDescarte(nNF, serie);
                    envioWSDadosXMLAuxiliar(xmlAux, "", null, false, false);
                } else {
                    if (opcao.equals("C")) {
                        result = tCFCancelar_NFCe(nNF, serie, "", "", "Cancelado por entrada em contingencia");
                    } else if (opcao.equals("I")) {
                        result = tCFInutilizar_NFCe(nNF, nNF, serie, "Inutilizado por entrada em contingencia");
                    } else {
                        throw new TelleviaException(-99, "Erro encontrado: Opcao invalida/nula");
                    }
                }
            }
        } catch (TelleviaException error) {
            // With TRATAEXCECAO set to "FALSE" the error code is returned. Any other value logs
            // and rethrows. TelleviaException needs no throws clause here, so it is unchecked. Only
            // this exception is translated, so the map must hold the key TRATAEXCECAO.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tDescartarNota_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "tDescartarNota_NFCe(" + error + ")");
                throw error;
            }
        }
        log(16, "tDescartarNota_NFCe(" + result + ")");
        return result;
    }

    /**************** CANCELAMENTO **************************/

    /**
     * Cancela uma NFCe através do Protocolo de Autorização, Chave de Acesso,
     * justificativa de cancelamento informados.
     *
     * @param Nf
     * @param serie
     * @param chave         Chave de acesso da NFCE que será cancelada.
     * @param justificativa
     * @param motivo
     * @return 1 quando nao ha XML de cancelamento, senao o tratamento do retorno da SEFAZ,
     * ou o codigo do erro quando TRATAEXCECAO for FALSE
     */
    public int tCFCancelar_NFCe(String Nf, String serie, String chave, String justificativa, String motivo) {
        int result = -1;

        String arqCance = "Canc";

        log(1, "tCFCancelar_NFCe(" + Nf + ", " + serie + ", " + chave + ", " + justificativa + ", " + motivo + ")");

        try {
            String impressora;

            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            /**
             * Com o SAT habilitado, o cancelamento e feito pela ultima venda do SAT
             */
            if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1")) {
                log(16, "HabilitarSAT [ 1 ]");
                result = cancelarUltimaVenda_SAT(chave);
            } 
            else {
                nf.GerarXmlAuxiliar();

                String[] msgResposta = new String[1];
                String xmlDeCancelar = "";

                //GERAR XML CANCELAMENTO NFCE----------------------
                xmlDeCancelar = nf.fnGerarCancelamento(Nf, serie, chave, justificativa, motivo);
                // The send type is set after the cancellation XML is built and before it is sent.
                setTipoEnvio("CANC");

                //ENVIO AO WS-------------------------------------
                if (!xmlDeCancelar.isEmpty()) {
                    envioWSDadosXMLAuxiliar(xmlDeCancelar, "", msgResposta, true, true);

                    if ((Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, context)).trim().equals("1")) {
                        log(16, "HistoricoXML [ 1 ]");

                        String xmlRet64 = Utils.fnRetornarValorTagXML(msgResposta[0].trim(), "DocXMLBase64");

                        //Grava arquivo XML.
                        if (!xmlRet64.trim().isEmpty()) {
                            byte[] xmlNormal;
                            // The content of DocXMLBase64 is decoded as hex by HexEncoder,
                            // whatever the tag name says. new String uses the platform default
                            // charset.
                            xmlNormal = HexEncoder.decode(xmlRet64);

                            String xmlRetorno = new String(xmlNormal);
                            String chaveAcesso = Utils.fnRetornarValorTagXML(msgResposta[0].trim(), "DocChaAcesso");
                            // The file name is "Canc" plus the access key, so key "X" is saved as
                            // "CancX.xml".
                            String nomeArq = arqCance + chaveAcesso;
                            log(16, "Resposta do webservice OK, gravando arquivo [ " + nomeArq + ".xml ]");
                            Utils.fnGravarLocalArquivo(xmlRetorno, nomeArq, ".xml", "", 1, context);
                        }

                    }

                    if (Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, context).equals("1")) {
                        String nomePdf = "";
                        String cnpj = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
                        String numeroNFCE = Utils.fnRetornarValorTagXML(msgResposta[0].trim(), "DocNumero");
                        String serieNFCE = Utils.fnRetornarValorTagXML(msgResposta[0].trim(), "DocSerie");

                        // For example, CNPJ "12345678000199", number "42" and series "1" give
                        // "12345678000199421_XML".
                        nomePdf = cnpj + numeroNFCE + serieNFCE + "_XML";
                        Utils.gerarPdf(msgResposta[0].trim(), nomePdf, context);

                    }

                    // This check comes after the history and PDF steps, which already read
                    // msgResposta[0].
                    if (msgResposta[0] == null) {
                        if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                            log(16, "tCFCancelar_NFCe(Erro ao cancelar NFCe)");
                            return -1;
                        } else {
                            log(16, "tCFCancelar_NFCe(Erro ao cancelar NFCe)");
                            throw new TelleviaException(-1, "tCFCancelar_NFCe(Erro ao cancelar NFCe)");
                        }
                    }

                    //FORMATA E IMPRIME CANCELAMENTO ----------------------------------------------------
                    impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
                    String format = "XMl_Cancelamento.xml";
                    int resultadoImpressao = GerarArquivoFormatadoCanc_NFCe(format, msgResposta[0], impressora, false);

                    // The state is set to "6" before the print result is checked, so a printer
                    // failure leaves it set.
                    Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1, context);
                    if (resultadoImpressao == 1) {
                        // The SEFAZ return is taken from position 9 of Utils.retWS, not from
                        // msgResposta.
                        result = NFCe.fnTrataRetornoNFCe(Utils.retWS[9]);
                    } else {
                        throw new TelleviaException(0, "Falha na comunicacao com a impressora");
                    }

                } else {
                    // An empty cancellation XML is not sent and is reported as 1.
                    result = 1;
                }
            }

        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tCFCancelar_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "tCFCancelar_NFCe(" + error + ")");
                throw error;
            }
        }
        log(16, "tCFCancelar_NFCe(" + result + ")");
        return result;
    }

    /**
     * Cancela uma NFCe em contingência off-line através do Protocolo de Autorização,
     * Chave de Acesso e justificativa de cancelamento informados.
     *
     * @param nNF
     * @param serie
     * @param chave         Chave de acesso da NFCE que será cancelada.
     * @param justificativa Justificativa de cancelamento da NFCE.
     * @return Caso seja bem sucedido, o retorno é 1, caso Contrário é 0 ou o codigo do erro
     */
    public int tCFCancelarOffLine_NFCe(String nNF, String serie, String chave, String justificativa) {
        int result = -1;
        String xmlDeCancelar = null, impressora;

        log(1, "tCFCancelarOffLine_NFCe(" + nNF + ", " + serie + ", " + chave + ", " + justificativa + ")");
        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            //GERAR XML CANCELAMENTO NFCE----------------------
            xmlDeCancelar = nf.fnGerarCancelamentoContingencia(nNF, serie, chave, justificativa);

            impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
            // These printers receive the text without accents.
            if (impressora.equals("DARUMADR2100") || impressora.equals("DRM380") || impressora.equals("EPSON") ||
                    impressora.equals("TECTOY") || impressora.equals("Q4") || impressora.equals("TECTOY_80")) {
                xmlDeCancelar = Utils.retirarAcentuacao(xmlDeCancelar);
            }
            // ImpressaoCompleta "2" skips printing and reports 1.
            if ((Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context)).equals("2")) {
                result = 1;
            } else {
                //BMP----------------------------------------------------
                if (xmlDeCancelar.contains("<BMP></BMP>")) {

                    this.fnImprimirLogoBMP();
                    xmlDeCancelar = xmlDeCancelar.replace("<BMP></BMP>", "");
                }
                int tx = enviarComando(xmlDeCancelar);
                // Only -1 from enviarComando counts as failure (0). Any other value gives 1.
                if (tx == -1) {
                    result = 0;
                } else {
                    result = 1;
                }
            }
        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tCFCancelarOffLine_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "tCFCancelarOffLine_NFCe(" + error + ")");
                throw error;
            }
        }
        log(16, "tCFCancelarOffLine_NFCe(" + result + ")");
        return result;
    }

    /******************** INFORMACOES NFCE  ***********************/


    /**
     * Retorna as informações dos índices passados pelo parâmetro índice.
     *
     * @param indice    O índice está correlacionado com a informação que será retornada pela String resposta.
     * @param resposta: Resposta para a Indice.
     * @return resultado da consulta ou o codigo do erro quando TRATAEXCECAO for FALSE
     */

    public int rInfoEstendida_NFCe(String indice, char[] resposta) {
        int result = -1;

        log(1, "rInfoEstendida_NFCe(" + indice + ", )");

        // The SAT path runs before the try, so its result is logged and returned without the
        // TRATAEXCECAO handling below.
        if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1")) {
            result = rInfoEstendida_SAT(indice, resposta);
            log(16, "rInfoEstendida_NFCe(" + result + ")");
            return result;
        }

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            result = nf.fnRetornarInfoEstendida(indice, resposta);

            log(16, "rInfoEstendida_NFCe(" + result + ",  Indice: " + indice + " | Retorno: " + Utils.fnCharToString(resposta) + ")");
        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rInfoEstendida_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "rInfoEstendida_NFCe(" + error + ")");
                throw error;
            }
        }
        return result;
    }

    /**
     * Retorno do Estado Atual da Nota Fiscal.
     *
     * @return estado atual da nota ou o codigo do erro quando TRATAEXCECAO for FALSE
     */
    public int rCFVerificarStatus_NFCe() {
        // -2 is returned only if an unchecked exception other than TelleviaException escapes, and it
        // never does.
        int result = -2;
        log(1, "rCFVerificarStatus_NFCe()");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            result = nf.fnRetornarEstadoNFCe();
            log(16, "rCFVerificarStatus_NFCe(Estado atual: " + result + ")");
        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rCFVerificarStatus_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "rCFVerificarStatus_NFCe(" + error + ")");
                throw error;
            }
        }

        return result;
    }

    /**
     * Gerencia a impressão de extrato de cancelamento, resumido ou detalhado, de uma
     * NFCe.
     *
     * @param Nf
     * @param nNF
     * @param chave
     * @param numCopias   O valor informado determina a quantidade de impressões.
     * @param tipoExtrato
     * @return resultado da impressao ou o codigo do erro quando TRATAEXCECAO for FALSE
     */
    public int iCFImprimir_NFCe(String Nf, String nNF, String chave, int numCopias, int tipoExtrato) {
        log(1, "iCFImprimir_NFCe(" + Nf + ", " + nNF + ", " + chave + ", " + numCopias + ", " + tipoExtrato + ")");

        // configuracao is left empty so the parametrized call uses its default layout.
        int result = -2;
        String configuracao = "";

        try {
            result = iCFImprimirParametrizado_NFCe(Nf, nNF, chave, numCopias, tipoExtrato, configuracao);
        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "iCFImprimir_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "iCFImprimir_NFCe(Erro: " + error + ")");
                throw error;
            }
        }

        log(16, "iCFImprimir_NFCe(" + result + ")");
        return result;
    }

    /**
     * Same as iCFImprimir_NFCe with an explicit configuracao. Only tipoExtrato 1 (NFCe) and 5
     * (cancellation) print. Any other value returns -1 without printing.
     */
    public int iCFImprimirParametrizado_NFCe(String Nf, String nNF, String chave, int numCopias, int tipoExtrato, String configuracao) {
        log(1, "iCFImprimirParametrizado_NFCe(" + Nf + ", " + nNF + ", " + chave + ", " + numCopias + ", " + tipoExtrato + ", " + configuracao + ")");
        int result = -1, impressoras = -2;

        try {
            if (!iniciadoNFCe) {
                // This must run before nomeImpressora_Nfce is read in the next line and in the
                // extract branches below.
                construtorNFCe();
            }

            StringBuffer bufferFormatado = new StringBuffer();

            nf.GerarXmlAuxiliar();
            memorizarInformacoesEnvioNfce();
            String pszXML = nf.fnValidarParamentrosImpressao(Nf, nNF, chave, numCopias, nomeImpressora_Nfce.toString(), tipoExtrato, configuracao);
            String endereco = Utils.fnVerificarPathArquivoXML(Nf, 1, context);

            /***************** EXTRATOS **************************/

            // XML LOCAL
            if (tipoExtrato == 1) {
                impressoras = GerarArquivoFormatadoNF_NFCe(endereco, pszXML, 48, 1, bufferFormatado, nomeImpressora_Nfce.toString(), chave);
                result = impressoras;
            }
            else if (tipoExtrato == 5) {
                impressoras = GerarArquivoFormatadoCanc_NFCe(Nf, pszXML, nomeImpressora_Nfce.toString(), false);
                result = impressoras;
            }

        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "iCFImprimirParametrizado_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "iCFImprimirParametrizado_NFCe(" + error + ")");
                throw error;
            }
        }

        log(16, "iCFImprimirParametrizado_NFCe(" + result + ")");
        return result;
    }

    /**
     * Reimprime uma NFCe consultada no webservice ou, sem parametros, a ultima danfe gerada
     *
     * @param Nf
     * @param nNF
     * @param chave
     * @return resultado da impressao ou o codigo do erro quando TRATAEXCECAO for FALSE
     */
    public int iCFReImprimir_NFCe(String Nf, String nNF, String chave) {
        log(1, "iCFReImprimir_NFCe(" + Nf + ", " + nNF + ", " + chave + ")");

        int result = -1;
        String caminhoArquivo = "ultimaDanfe.bin";

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            // This return skips the closing log line of this method.
            if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1")) {
                return reimpressao_SAT(Nf, nNF, chave);
            }

            // && binds tighter than ||, so this branch runs when both Nf and nNF are filled or
            // when chave alone is filled. All three empty reprints the last saved file. Any other
            // mix, such as Nf without nNF, ends in the -99 error.
            if (!Nf.trim().isEmpty() && !nNF.trim().isEmpty() || !chave.trim().isEmpty()) {

                nf.GerarXmlAuxiliar();
                String xmlStatus;
                String[] msgRet;
                String xmlEnvio;
                String[] msgResposta = new String[1];
                String[] xmlRet64;
                int resultadoImpressao;
                StringBuffer impressora = new StringBuffer();

                xmlEnvio = nf.consultaNFCe_ReImprimir(Nf, nNF, chave);

                // The XML declaration with its CRLF is removed before the query is sent, so an
                // exact match on that text is required.
                xmlStatus = xmlEnvio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\r\n", "");
                String config = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto>" +
                        "<XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
                msgRet = envioWSDadosXMLAuxiliar(xmlStatus, config, msgResposta, true, true);
                xmlRet64 = nf.separarXmlRet64(msgRet[0], context);
                String xmlCNCELA = "XMl_Cancelamento.xml";
                String xmlNFCE = "EnvioWS.xml";

                // The old EnvioWS.xml is deleted before the queried XML is written under the same
                // name for printing.
                Utils.apagarArquivo(xmlNFCE, context);
                Utils.gerarArquivo(xmlRet64[0], xmlNFCE, context);
                resultadoImpressao = GerarArquivoFormatadoNF_NFCe(xmlNFCE, msgRet[0], 48, 0, impressora, nomeImpressora_Nfce.toString(), "");
                String proNFCe_Canc = xmlRet64[4];

                // Only when xmlRet64[4] is "101" is the cancellation extract also printed. Its
                // result then replaces the result of the NFCe print.
                if (proNFCe_Canc.equals("101")) {
                    Utils.gerarArquivo(xmlRet64[3], xmlCNCELA, context);
                    resultadoImpressao = GerarArquivoFormatadoCanc_NFCe(xmlCNCELA, msgResposta[0], nomeImpressora_Nfce.toString(), false);
                }

                result = resultadoImpressao;

            } else if (Nf.trim().isEmpty() && nNF.trim().isEmpty() && chave.trim().isEmpty()) {
                int resultado;
                String conteudoArquivo = Utils.fnLerArquivoTexto(caminhoArquivo, context);
                String impressora = nomeImpressora_Nfce.toString();

                if ((impressora.equals("DARUMADR2100") || impressora.equals("DRM380") || impressora.equals("EPSON") ||
                        impressora.equals("TECTOY") || impressora.equals("Q4") || impressora.equals("TECTOY_80")) && Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context).equals("1")) {

                    // O QR Code e impresso como BMP entre as partes do texto separadas por "QRCODEBMP"
                    conteudoArquivo = conteudoArquivo.replace("--------------------------", "");
                    // When QrcodeBMP is "1" for these printers, the saved text must contain
                    // "QRCODEBMP", or indexOf returns -1 and substring throws an exception that
                    // the catch below does not translate. For "A QRCODEBMP B", "A " is sent first,
                    // the QR Code is printed, and " B" is left for the final send.
                    String Prim_conteudo = conteudoArquivo.substring(0, conteudoArquivo.indexOf("QRCODEBMP"));
                    conteudoArquivo = conteudoArquivo.substring(conteudoArquivo.indexOf("QRCODEBMP") + "QRCODEBMP".length());
                    String fnRetornarCaminhoQrcode = Utils.pesquisarValor("NFCE\\urlQRCode", 1, context);

                    enviarComando(Prim_conteudo);
                    // A failure to print the QR Code is ignored, so the rest of the text still
                    // prints.
                    try {
                        fnImprimirQrcodeBMP(fnRetornarCaminhoQrcode);
                    } catch (Exception error2) {

                    }

                    // In contingency the text is cut a second time, so it must then hold a second
                    // "QRCODEBMP" marker.
                    if (contingenciaOnline || contingenciaOffline || conteudoArquivo.contains("QRCODEBMP")) {
                        String Prim_conteudo2 = conteudoArquivo.substring(0, conteudoArquivo.indexOf("QRCODEBMP"));
                        conteudoArquivo = conteudoArquivo.substring(conteudoArquivo.indexOf("QRCODEBMP") + "QRCODEBMP".length());

                        enviarComando(Prim_conteudo2);

                        try {
                            fnImprimirQrcodeBMP(fnRetornarCaminhoQrcode);
                        } catch (Exception error4) {

                        }

                    }
                }

                resultado = this.enviarComando(conteudoArquivo);

                // Both 0 and 1 from enviarComando are reported as success (1).
                if (resultado == 0) {
                    resultado = 1;
                }
                result = resultado;
            } else {
                throw new TelleviaException(-99, "Parametros informados incorretamente");
            }

        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "iCFReImprimir_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "iCFReImprimir_NFCe(" + error + ")");
                throw error;
            }


        }

        log(16, "iCFReImprimir_NFCe(" + result + ")");
        return result;

    }

    /**
     * Método que faz o envio do comando Status Impressora
     *
     * @return Retorna o Status da Impressora ou o codigo do erro quando TRATAEXCECAO for FALSE
     */

    public int rStatusImpressora_NFCe() {

        int result = -2;
        log(1, "rStatusImpressora_NFCe()");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            String impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
            String comando = nf.statusImp(impressora);
            String tipoConexao = comm.getPszTipoComunicacao();
            char[] echar = new char[5];
            int retorno = enviarResponderComando(comando, echar);
            if (retorno == -1) {
                throw new TelleviaException(0, "Falha na comunicacao com a impressora");
            }

            // The status char is turned into its binary digits, for example 5 gives "101".
            String strStatus = Integer.toBinaryString(echar[0]);

            //BLUETOOTH
            if (tipoConexao.equals("BLUETOOTH")) {
                // Over Bluetooth, a space in the first status position is reported as printer
                // error -51.
                if (echar[0] == ' ') {
                    throw new TelleviaException(-51, "Impressora em erro");
                }
                // The binary digits are parsed as a decimal number only to pad them to eight
                // digits: "101" becomes 101, then "00000101". A status of 1024 or more gives
                // eleven or more digits, and Integer.valueOf then throws NumberFormatException.
                int numero = Integer.valueOf(strStatus);
                strStatus = String.format("%08d", numero);
            }

            //SERIAL
            else if (tipoConexao.equals("SERIAL")) {
                // This keeps only the digits after the first eight. A status below 128 has fewer
                // than eight digits, and substring then throws. A status from 128 to 255 leaves an
                // empty string.
                strStatus = strStatus.substring(8, strStatus.length());
            }

            //USB
            else if (tipoConexao.equals("USB")) {
                int numero = Integer.valueOf(strStatus);
                strStatus = String.format("%08d", numero);
            }

            // Any other connection type passes the unpadded binary string.
            result = nf.fnStatusImpressora(strStatus, impressora);
            log(16, "rStatusImpressora_NFCe(" + result + ")");
        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rStatusImpressora_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "rStatusImpressora_NFCe(" + error + ")");
                throw error;
            }
        }

        return result;
    }

    /**
     * Retorna em ret a URL do QR Code da NFCe
     *
     * @return resultado da consulta ou o codigo do erro quando TRATAEXCECAO for FALSE
     */

    public int rURLQrcode_NFCe(char[] ret) {
        int result = -1;
        log(1, "rURLQrcode_NFCe()");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            result = nf.fnUrlQrCode(ret);
        } catch (TelleviaException error) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rURLQrcode_NFCe(" + error.getMessage() + ")");
                return error.getCode();
            } else {
                log(16, "rURLQrcode_NFCe(" + error + ")");
                throw error;
            }
        }
        // ret is logged after the call, so it shows the URL filled in by fnUrlQrCode.
        log(16, "rURLQrcode_NFCe(" + result + ", " + Utils.fnCharToString(ret) + ")");
        return result;
    }

}
