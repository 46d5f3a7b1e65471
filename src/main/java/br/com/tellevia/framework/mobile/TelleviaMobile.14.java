package br.com.tellevia.framework.mobile;

import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Public entry points for NFC-e operations. Each one builds the NFCe helper on first use and, on a
 * TelleviaException, either returns the error code or rethrows. Only the exact config value "FALSE"
 * for TRATAEXCECAO selects returning the code; any other value rethrows.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
    private Context context;
    private Map<String, String> mpConstFramework;
    private boolean iniciadoNFCe = false;
    private StringBuilder tipoAmbiente_Nfce;
    private NFCe nf;

    /**
     * Sends pending offline-contingency notes stored as .ctg files. iFlagEnvio is how many to
     * send, and 0 means every file found. The return value is the result of the last file
     * processed, or the exception code.
     */
    public int tEnviarContingenciaOffline_NFCe(int iFlagEnvio) {
        String funcao = "tEnviarContingenciaOffline_NFCe(";
        int iRetorno = -1;
        log(1, funcao + iFlagEnvio + ")");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            // These contingency flags are cleared again only after the loop finishes. Any
            // exception thrown between here and there leaves them set.
            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");
            nf.GerarXmlAuxiliar();

            // quantidade de arquivos recusados pelo WebService
            int cont = 0;

            ArrayList<String[]> retorno;
            retorno = nf.procuraDescripto(iFlagEnvio, ".ctg");
            // A request of 0 becomes the number of files found. For example, 4 pending .ctg files
            // means 4 iterations.
            if (iFlagEnvio == 0) {
                iFlagEnvio = retorno.get(0).length;
            }
            // Code 0 signals that nothing is pending. In return-code mode the caller gets 0, not
            // an error.
            if (iFlagEnvio == 0 || retorno.get(0).length == 0) {
                throw new TelleviaException(0, "Nao existem arquivo a serem enviados");
            }
            String[] arquivosXMLCont = retorno.get(0);
            String[] nomeArquivosXMLCont = retorno.get(1);

            // Collects the entries the web service refused. They are appended to the exception
            // message after the loop.
            StringBuffer sbEntradasNaoEnviadas = new StringBuffer();

            // The loop runs iFlagEnvio times and indexes both arrays returned by procuraDescripto,
            // which are used as parallel arrays.
            for (int i = 0; i < iFlagEnvio; i++) {
                String[] arquivosNomeXML = new String[1];
                String[] retornoAux = new String[1];

                arquivosNomeXML[0] = nomeArquivosXMLCont[i];

                String cnpjCanc = "";

                // parametros de envio gravados no .ctgParam, decifrados com o CNPJ do emitente
                byte[] ContOffLine = Utils.lerArquivoBytes(nomeArquivosXMLCont[i].replace(".ctg", ".ctgParam"), context);

                if (ContOffLine != null) {
                    cnpjCanc = NFCe.fnDescriptografarContOff(ContOffLine, Utils.pesquisarValor("EMIT\\CNPJ", 1, context)).trim();
                }

                envioWSDadosXMLAuxiliar(arquivosXMLCont[i].trim(), cnpjCanc, retornoAux, true, false);

                // A file whose name contains "Descarte" is deleted after sending. It counts as
                // success whatever the web service answered.
                if (arquivosNomeXML[0].contains("Descarte")) {
                    Utils.fnApagarLocalArquivo(arquivosNomeXML[0], context);
                    iRetorno = 1;
                } else {
                    // tipoAmbiente_Nfce must hold an integer. A NumberFormatException is not
                    // caught by this method.
                    int amb = Integer.valueOf(tipoAmbiente_Nfce.toString());
                    iRetorno = nf.fnVerificarRetornoContingencia(1, amb, retornoAux, arquivosNomeXML, sbEntradasNaoEnviadas);
                    // Codes 1 and 3 count as delivered here. Every other code is counted as a
                    // refused file.
                    if (iRetorno != 1 && iRetorno != 3) {
                        log(16, "### Arquivo com erro = " + arquivosNomeXML[0] + " ###");
                        cont++;
                    }
                }
            }

            setTipoEnvio(null);
            nf.bEnvioContingenciaOffline = false;

            // If any file was refused, the code from the last file becomes the exception code,
            // even when that last file succeeded.
            if (cont <= 0) {
                log(16, funcao + iRetorno + ")");
            } else {
                log(16, "### Quantidade de arquivos com erro = " + cont + " ###");
                throw new TelleviaException(iRetorno,
                        cont + " nota(s) nao enviada(s), recusada(s) pelo WebService\n" + sbEntradasNaoEnviadas.toString());
            }

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, funcao + e.getCode() + ")");
                throw e;
            }
        }
        return iRetorno;
    }

    /**
     * Sends a single .ctg contingency file and splits the reply into the caller's char buffers.
     */
    public int tEnvioUnitContingenciaOffLine_NFCe(char[] pszParametros, char[] pszResposta, char[] pszTemporario, char[] pszXmlEnviado, char[] pszXmlStatus, char[] pszXmlRetorno) {
        String funcao = "tEnvioUnitContingenciaOffLine_NFCe(";
        int iRetorno = -1;
        log(1, funcao + " , , , , , , )");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");
            nf.GerarXmlAuxiliar();

            // [0] conteudo e [1] nome do arquivo de contingencia
            String[] nomeArquivosXMLCont = nf.procuraDescripto(".ctg");

            String[] retorno = new String[1];

            String cnpjCanc = "";
            // The send parameters sit next to the note, in a file with the same name but the
            // .ctgParam extension.
            byte[] ContOffLine = Utils.lerArquivoBytes(nomeArquivosXMLCont[1].replace(".ctg", ".ctgParam"), context);

            if (ContOffLine != null) {
                cnpjCanc = NFCe.fnDescriptografarContOff(ContOffLine, Utils.pesquisarValor("EMIT\\CNPJ", 1, context)).trim();
            }

            retorno = envioWSDadosXMLAuxiliar(nomeArquivosXMLCont[0].trim(), cnpjCanc, retorno, true, false);

            int amb = Integer.valueOf(tipoAmbiente_Nfce.toString());

            // The flags are cleared before this throw because the catch block does not clear them.
            if (retorno[0] == null) {
                setTipoEnvio(null);
                nf.bEnvioContingenciaOffline = false;
                throw new TelleviaException(-1, "Erro encontrado na execu\u00e7\u00e3o do m\u00e9todo");
            }
            iRetorno = nf.fnSepararInfoContingenciaUnit(retorno[0], pszParametros, pszResposta, pszTemporario, pszXmlEnviado,
                    pszXmlStatus, pszXmlRetorno);

            // The stored file is checked against the reply only when splitting the reply
            // succeeded.
            if (iRetorno == 1) {
                iRetorno = nf.fnVerificarRetornoContingencia(nomeArquivosXMLCont[0], retorno[0], nomeArquivosXMLCont[1], amb);
            }

            setTipoEnvio(null);
            nf.bEnvioContingenciaOffline = false;

        } catch (TelleviaException e) {
            // For any error other than 0 ("nothing pending"), the buffers are filled from the
            // pending file itself. pszXmlStatus gets the file name up to its first dot, so
            // "12345.ctg" yields "12345".
            if (e.getCode() != 0) {
                String[] nomeArquivosXMLCont = nf.procuraDescripto(".ctg");
                nf.fnSepararInfoContingenciaUnit(nomeArquivosXMLCont[0], pszParametros, pszResposta, pszTemporario, pszXmlEnviado,
                        pszXmlStatus, pszXmlRetorno);

                Utils.fnStringToChar(nomeArquivosXMLCont[1].split("\\.")[0], pszXmlStatus);
            }

            // Code -52 is reported as -1. In throw mode it is rethrown as a new exception with
            // code -1 and the same message.
            if (e.getCode() == -52) {
                iRetorno = -1;
            } else {
                iRetorno = e.getCode();
            }

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + iRetorno + ")");
                return iRetorno;
            } else {
                log(16, funcao + e.getCode() + ")");
                if (e.getCode() == -52)
                    throw new TelleviaException(iRetorno, e.getMessage());
                else {
                    throw e;
                }
            }
        }

        log(16, funcao + iRetorno + ", " +
                Utils.fnCharToString(pszParametros) + ", " +
                Utils.fnCharToString(pszResposta) + ", " +
                Utils.fnCharToString(pszTemporario) + ", " +
                Utils.fnCharToString(pszXmlEnviado) + ", " +
                Utils.fnCharToString(pszXmlStatus) + ", " +
                Utils.fnCharToString(pszXmlRetorno) + ")");

        return iRetorno;
    }

    /**
     * Single-file variant for .ctgCanc contingency files. No .ctgParam file is read, so the second
     * send argument is always an empty string.
     */
    public int tEnvioUnitContingenciaCancOffLine_NFCe(char[] pszParametros, char[] pszResposta, char[] pszTemporario, char[] pszXmlEnviado, char[] pszXmlStatus, char[] pszXmlRetorno) {
        String funcao = "tEnvioUnitContingenciaCancOffLine_NFCe(";
        int iRetorno = -1;
        log(1, funcao + " , , , , , , )");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");

            nf.GerarXmlAuxiliar();

            String[] nomeArquivosXMLCont = nf.procuraDescripto(".ctgCanc");

            String[] retorno = new String[1];
            String cnpjCanc = "";
            retorno = envioWSDadosXMLAuxiliar(nomeArquivosXMLCont[0].trim(), cnpjCanc, retorno, true, false);

            int amb = Integer.valueOf(tipoAmbiente_Nfce.toString());

            if (retorno[0] == null) {
                setTipoEnvio(null);
                nf.bEnvioContingenciaOffline = false;
                throw new TelleviaException(-1, "Erro encontrado na execu\u00e7\u00e3o do m\u00e9todo");
            }

            iRetorno = nf.fnSepararInfoContingenciaUnit(retorno[0], pszParametros, pszResposta, pszTemporario, pszXmlEnviado, pszXmlStatus,
                    pszXmlRetorno);

            if (iRetorno == 1) {
                iRetorno = nf.fnVerificarRetornoContingencia(nomeArquivosXMLCont[0], retorno[0], nomeArquivosXMLCont[1], amb);
            }

            setTipoEnvio(null);
            nf.bEnvioContingenciaOffline = false;

        } catch (TelleviaException e) {
            if (e.getCode() != 0) {
                String[] nomeArquivosXMLCont = nf.procuraDescripto(".ctgCanc");
                nf.fnSepararInfoContingenciaUnit(nomeArquivosXMLCont[0], pszParametros, pszResposta,
                        pszTemporario, pszXmlEnviado, pszXmlStatus, pszXmlRetorno);
                Utils.fnStringToChar(nomeArquivosXMLCont[1].split("\\.")[0], pszXmlStatus);
            }
            if (e.getCode() == -52)
                iRetorno = -1;
            else
                iRetorno = e.getCode();

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + iRetorno + ")");
                return iRetorno;
            } else {
                log(16, funcao + e.getCode() + ")");
                if (e.getCode() == -52)
                    throw new TelleviaException(iRetorno, e.getMessage());
                else {
                    throw e;
                }
            }
        }

        log(16, funcao + iRetorno + "," +
                Utils.fnCharToString(pszParametros) + ", " +
                Utils.fnCharToString(pszResposta) + ", " +
                Utils.fnCharToString(pszTemporario) + ", " +
                Utils.fnCharToString(pszXmlEnviado) + ", " +
                Utils.fnCharToString(pszXmlStatus) + ", " +
                Utils.fnCharToString(pszXmlRetorno) + ")");

        return iRetorno;
    }

    /**
     * Sends pending .ctgCanc files. iFlagEnvio has the same meaning as in
     * tEnviarContingenciaOffline_NFCe, where 0 means all files.
     */
    public int tEnviarContingenciaCancOffline_NFCe(int iFlagEnvio) {
        String funcao = "tEnviarContingenciaCancOffline_NFCe(";
        int iRetorno = -1;
        log(1, funcao + iFlagEnvio + ")");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");
            nf.GerarXmlAuxiliar();

            // quantidade de arquivos recusados pelo WebService
            int cont = 0;

            ArrayList<String[]> retorno;
            retorno = nf.procuraDescripto(iFlagEnvio, ".ctgCanc");
            if (iFlagEnvio == 0) {
                iFlagEnvio = retorno.get(0).length;
            }
            if (iFlagEnvio == 0 || retorno.get(0).length == 0) {
                throw new TelleviaException(0, "Nao existem arquivo a serem enviados");
            }
            String[] arquivosXMLCont = retorno.get(0);
            String[] nomeArquivosXMLCont = retorno.get(1);

            StringBuffer sbEntradasNaoEnviadas = new StringBuffer();
            for (int i = 0; i < iFlagEnvio; i++) {
                String[] arquivosNomeXML = new String[1];
                String[] retornoAux = new String[1];
                arquivosNomeXML[0] = nomeArquivosXMLCont[i];

                String arquivosXML = arquivosXMLCont[i];
                // The pattern gives the date and time followed by the zone offset. It stamps the
                // event with the moment of sending, not the moment the file was stored.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

                // atualiza a data/hora do evento para o momento do envio
                String str = arquivosXML.replace(Utils.fnRetornarValorTagXML(arquivosXMLCont[i], "EveDh"), sdf.format(new Date()));

                // Only the rewritten XML is sent; the stored file content is left untouched. Every
                // occurrence of the old EveDh text in the document is replaced, not just the tag
                // value.
                envioWSDadosXMLAuxiliar(str.trim(), "", retornoAux, true, false);

                int amb = Integer.valueOf(tipoAmbiente_Nfce.toString());

                iRetorno = nf.fnVerificarRetornoContingencia(1, amb, retornoAux, arquivosNomeXML, sbEntradasNaoEnviadas);
                // Unlike the .ctg loop, only code 1 counts as success here, so a 3 is counted as
                // refused.
                if (iRetorno != 1) {
                    log(16, "### Arquivo com erro = " + arquivosNomeXML[0] + " ###");
                    cont++;
                }
            }

            setTipoEnvio(null);
            nf.bEnvioContingenciaOffline = false;

            if (cont <= 0) {
                log(16, funcao + iRetorno + ")");
            } else {
                log(16, "### Quantidade de arquivos com erro = " + cont + " ###");
                throw new TelleviaException(iRetorno,
                        cont + " nota(s) nao enviada(s), recusada(s) pelo WebService\n" + sbEntradasNaoEnviadas.toString());
            }

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, funcao + e.getCode() + ")");
                throw e;
            }
        }
        return iRetorno;
    }

    /**
     * Sends a document supplied as XML text or as a file path. The reply is copied into pszRetorno
     * when iTipoRetorno is 1, or written to documentosRetorno.xml when it is 2.
     */
    public int tEnviar_NFCe(String pszDocumentos, String pszParametros, int iTipoEnvio, int iTipoRetorno, char[] pszRetorno) {
        String funcao = "tEnviar_NFCe(";
        log(1,
                funcao + pszDocumentos + ", " + pszParametros + ", " + iTipoEnvio + ", " + iTipoRetorno + ", )");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            String[] retorno = new String[1];

            // aceita o XML em si ou o caminho de um arquivo XML
            if (!pszDocumentos.contains("><") && !pszDocumentos.contains("/")) {
                // Text containing neither "><" nor "/" is taken as neither XML nor a path and is
                // rejected with -99.
                throw new TelleviaException(-99, "pszDocumentos esta vazia, nao foi possivel realizar o envio");
            } else {
                if (!pszDocumentos.contains("><")) {
                    pszDocumentos = Utils.fnVerificarPathArquivoXML(pszDocumentos, 1, context);
                }
            }

            // Parameters given as XML are kept as they are, and a path is replaced by the file
            // content. Anything else is sent as an empty string.
            if (!pszParametros.contains("><")) {
                String valorParameters = "";
                if (pszParametros.contains("/")) {
                    valorParameters = Utils.fnVerificarPathArquivoXML(pszParametros, 1, context);
                }
                pszParametros = valorParameters;
            }

            envioWSDadosXMLAuxiliar(pszDocumentos, pszParametros, retorno, false, true);

            // The document has already been sent at this point. An invalid iTipoRetorno still
            // transmits it and then fails with -99.
            if (iTipoRetorno == 1) {
                Utils.fnCharToChar(retorno[0].trim().toCharArray(), pszRetorno);
            } else if (iTipoRetorno == 2) {
                nf.gravarArquivoTXTXml(retorno[0].trim(), "documentosRetorno.xml", true, context);
            } else {
                throw new TelleviaException(-99, "iTipoRetorno com valor errado, apenas 1 ou 2");
            }
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, funcao + e.getCode() + ")");
                throw e;
            }
        }
        log(16,
                funcao + "1, " + "Retorno: " + Utils.fnCharToString(pszRetorno) + ")");
        return 1;
    }

    /**
     * Counts the stored .ctg files. In return-code mode any error gives -1, not the exception
     * code.
     */
    public int rNumDocsContingencia_NFCe() {
        String funcao = "rNumDocsContingencia_NFCe";
        int quantidade = -1;
        log(1, funcao + "()");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();
            ArrayList<String> listaNomesArquivos = new ArrayList<String>();
            Utils.lerArquivosMesmaExt(".ctg", listaNomesArquivos, context);
            quantidade = listaNomesArquivos.size();
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + "(-1)");
                return -1;
            } else {
                log(16, funcao + "(" + e.getCode() + ")");
                throw e;
            }
        }
        log(16, funcao + "(" + quantidade + ")");
        return quantidade;
    }

    /**
     * Counts the stored .ctgCanc files. In return-code mode any error gives -1.
     */
    public int rNumDocsContingenciaCanc_NFCe() {
        String funcao = "rNumDocsContingenciaCanc_NFCe";
        int quantidade = -1;
        log(1, funcao + "()");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            ArrayList<String> listaNomesArquivos = new ArrayList<String>();
            Utils.lerArquivosMesmaExt(".ctgCanc", listaNomesArquivos, context);
            quantidade = listaNomesArquivos.size();
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rNumDocsContingenciaCanc_NFC(-1)");
                return -1;
            } else {
                log(16, funcao + "(" + e.getCode() + ")");
                throw e;
            }
        }
        log(16, "rNumDocsContingenciaCanc_NFC(" + quantidade + ")");
        return quantidade;
    }

    public int aCFMsgPromocional_NFCe(String pszMSGPromocional, String pszURLQRCode) {
        String funcao = "aCFMsgPromocional_NFCe(";
        int iRetorno = -1;
        log(1, funcao + pszMSGPromocional + ", " + pszURLQRCode + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            iRetorno = nf.fnMensagemPromocional(pszMSGPromocional, pszURLQRCode);

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, funcao + e.getCode() + ")");
                throw e;
            }
        }
        log(16, funcao + iRetorno + ")");
        return iRetorno;
    }

    /**
     * Closes the current note. Once persistence returns 1, the note is either stored for offline
     * contingency or its XML is generated.
     */
    public int tCFEncerrar_NFCe(String pszParametros) {
        String funcao = "tCFEncerrar_NFCe(";
        int iRetorno = -1;
        log(1, funcao + pszParametros + ")");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            iRetorno = nf.fnEncerrarNFCePersistencia(pszParametros);

            // The send type is set to "NFCE" before generation, because the contingency senders
            // set it to "CTG" and then reset it.
            setTipoEnvio("NFCE");

            if (iRetorno == 1) {
                // With NFCE\EmissaoOffLine set to "1", contingency is started with code -14 and no
                // XML is generated through fnGerarXML.
                if (Utils.pesquisarValor(("NFCE\\EmissaoOffLine"), 1, context).equals("1")) {
                    iRetorno = fnIniciarContingencia(-14, "");
                } else if (Utils.pesquisarValor(("IDE\\tpEmis"), 1, context).equals("9")) {
                    iRetorno = fnGerarXML(2);
                } else {
                    iRetorno = fnGerarXML(1);
                }
            }

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, funcao + e.getCode() + ")");
                throw e;
            }
        }
        log(16, funcao + iRetorno + ")");

        return iRetorno;
    }

    /**
     * Same flow as tCFEncerrar_NFCe, but the closing message is passed along with the parameters.
     */
    public int tCFEncerrarConfigMsg_NFCe(String pszParametros, String pszMSG) {
        String funcao = "tCFEncerrarConfigMsg_NFCe(";
        int iRetorno = -1;

        log(1, funcao + pszParametros + ", " + pszMSG + ")");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            // Layout expected by fnEncerrarNFCeConfigMsgPersistencia: [0] holds the parameters and
            // [1] holds the message.
            String[] aString = new String[2];
            aString[0] = pszParametros;
            aString[1] = pszMSG;

            iRetorno = nf.fnEncerrarNFCeConfigMsgPersistencia(aString);

            setTipoEnvio("NFCE");

            if (iRetorno == 1) {
                if (Utils.pesquisarValor(("NFCE\\EmissaoOffLine"), 1, context).equals("1")) {
                    iRetorno = fnIniciarContingencia(-14, "");
                } else if (Utils.pesquisarValor(("IDE\\tpEmis"), 1, context).equals("9")) {
                    iRetorno = fnGerarXML(2);
                } else {
                    iRetorno = fnGerarXML(1);
                }
            }

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, funcao + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, funcao + e.getCode() + ")");
                throw e;
            }
        }
        log(16, funcao + iRetorno + ")");

        return iRetorno;
    }

    /**
     * Builds and sends a number-range voiding request, then maps the returned status tag to a
     * return code.
     */
    public int tCFInutilizar_NFCe(String pszNumNFI, String pszNumNFF, String pszSerie, String pszMsg) {
        String nomeMetodo = "tCFInutilizar_NFCe(";
        log(1, nomeMetodo + pszNumNFI + ", " + pszNumNFF + ", " + pszSerie + ", " + pszMsg + ")");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            // Only element [0] is read after the send.
            String[] resposta = new String[100];
            String pszXML = nf.fnGerarInutilizacao(pszNumNFI, pszNumNFF, pszSerie, pszMsg);

            envioWSDadosXMLAuxiliar(pszXML, "", resposta, false, true);

            //tag que indica o resultado do status da nota
            String status = Utils.fnRetornarValorTagXML(resposta[0], "SitCodigo");
            // When the SitCodigo tag is empty, the status is taken from cStat instead.
            if (status.isEmpty()) {
                status = Utils.fnRetornarValorTagXML(resposta[0], "cStat");
            }

            int iRetorno = NFCe.fnTrataRetornoNFCe(status);
            log(16, nomeMetodo + iRetorno + ", Inutilizacao nota " + pszNumNFI + " a nota " + pszNumNFF + " da serie " + pszSerie + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, nomeMetodo + e.getCode() + ")");
                return e.getCode();
            } else {
                log(16, nomeMetodo + e.getCode() + ")");
                throw e;
            }
        }
    }

}
