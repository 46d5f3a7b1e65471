package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.StringBufferFactory;
import br.com.tellevia.framework.mobile.ClosingParenLogFormatter2;
import br.com.tellevia.framework.mobile.ExceptionMessageFormatter;
import java.util.HashMap;

public class NFCe extends Utils {
	
	private Context context;
	private HashMap<String, String> parametrosAdicionais = new HashMap<>();

    public String fnGerarDescarte(String iNumeroNota, String iSerieNota) {

        // Each literal appended below closes the previous element and opens the next, so the
        // append order fixes the XML structure. For example, number "123" and series "1" end with
        // <Numero>123</Numero><Serie>1</Serie></DescartarDocumento>.
        StringBuffer xmlAEnviar = new StringBuffer("<DescartarDocumento><ModeloDocumento>NFCe</ModeloDocumento><tpAmb>");

        try {
            String numero, serie;

            numero = iNumeroNota;
            serie = iSerieNota;

            if (fnTaVazio(numero) || fnTaVazio(serie))
                throw new TelleviaException(-99, "Parametros obrigatorios nao preenchidos");

            String cnpjEmit, tpAmb = "", fimTag = "</Serie></DescartarDocumento>",
                    serieNF = "</Numero><Serie>", numeroNF = "</CNPJ_emit><Numero>",
                    cnpj = "</tpAmb><CNPJ_emit>";

            tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
            cnpjEmit = pesquisarValor("EMIT\\CNPJ", 1, context);

            xmlAEnviar.append(tpAmb).append(cnpj).append(cnpjEmit).append(numeroNF).append(numero).
                    append(serieNF).append(serie).append(fimTag);

            String arquivoEnvioStr = xmlAEnviar.toString();

            // EnvioWS.xml always holds the last generated request. It is deleted first so the new
            // content replaces it entirely.
            apagarArquivo("EnvioWS.xml", context);
            gerarArquivo(arquivoEnvioStr, "EnvioWS.xml", context);

            return arquivoEnvioStr;

        } catch (TelleviaException e) {
            throw e;
        }
    }

    public String fnGerarDescarteSubstituicao(String iNumeroNota, String iSerieNota) {

        String msgErrSerie = "Erro encontrado: Valor de Serie [", msgErrNNF = "Erro encontrado: Valor de NNF [";
        StringBuffer xmlAEnviar = new StringBuffer("<DescartarDocumento><ModeloDocumento>NFCe</ModeloDocumento><tpAmb>");

        try {
            String cnpjEmit, numero, serie, numeroSubstituta, serieSubstituta, tpAmb = "",
                    fimTag = "</SerieSubstituta></DescartarDocumento>",
                    serieSubsT = "</NumeroSubstituta><SerieSubstituta>",
                    numSubsT = "</Serie><NumeroSubstituta>",
                    serieNF = "</Numero><Serie>", numeroNF = "</CNPJ_emit><Numero>",
                    cnpj = "</tpAmb><CNPJ_emit>";

            if (fnTaVazio(iNumeroNota) || fnTaVazio(iSerieNota))
                throw new TelleviaException(-99, "Erro encontrado: Parametros obrigatorios nao informados " +
                        "[NNF ou Serie]");

            tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
            cnpjEmit = pesquisarValor("EMIT\\CNPJ", 1, context);

            // The input is expected as "number;replacement", for example "123;124". Input without
            // ";", or with nothing after it such as "123;", leaves no element 1 because split
            // drops trailing empty strings, so indexing fails with ArrayIndexOutOfBoundsException
            // rather than a TelleviaException.
            numero = iNumeroNota.split("\\;")[0];
            numeroSubstituta = iNumeroNota.split("\\;")[1];

            serie = iSerieNota.split("\\;")[0];
            serieSubstituta = iSerieNota.split("\\;")[1];

            if (fnTaVazio(numeroSubstituta) || fnTaVazio(serieSubstituta))
                throw new TelleviaException(-99, "Erro encontrado: Parametros obrigatorios de substituicao" +
                        " nao informados [NNF ou Serie]");

            // Document numbers allow 1 to 9 digits and series allow 1 to 3 digits, with no sign or
            // spaces.
            if (!numero.matches("^[0-9]{1,9}$") || !numeroSubstituta.matches("^[0-9]{1,9}$"))
                throw new TelleviaException(-99, msgErrNNF.concat(numero).concat("] ou " +
                        "NNF substituita [").concat(numeroSubstituta).concat("] invalido"));

            if (!serie.matches("^[0-9]{1,3}$") || !serieSubstituta.matches("^[0-9]{1,3}$"))
                throw new TelleviaException(-99, msgErrSerie.concat(serie).concat("] ou " +
                        "Serie substituta [").concat(serieSubstituta).concat("] invalido"));

            xmlAEnviar.append(tpAmb).append(cnpj).append(cnpjEmit).append(numeroNF).append(numero).
                    append(serieNF).append(serie).append(numSubsT).append(numeroSubstituta).
                    append(serieSubsT).append(serieSubstituta).append(fimTag);

            String arquivoEnvioStr = xmlAEnviar.toString();

            apagarArquivo("EnvioWS.xml", context);
            gerarArquivo(arquivoEnvioStr, "EnvioWS.xml", context);

            return arquivoEnvioStr;

        } catch (TelleviaException e) {
            throw e;
        }
    }

    /**
     * This selects one field of a webservice return by index 1 to 17. Index 13 returns all twelve
     * fields in one string. Indexes 14 and 15 only write files and return an empty string. A
     * non-numeric index throws NumberFormatException, which the catch does not convert.
     */
    public String fnRetornarInformacao(String iRetorno, String iIndice) {

        // sitDescL and sitDesc hold the same opening tag.
        String tagNomeDIndice,
                protocolo = "<DocProtocolo>",
                sitDescL = "<DocSitDescricao>",
                chaAcesso = "<DocChaAcesso>",
                serie = "<DocSerie>",
                docNumero = "<DocNumero>",
                docMod = "<DocModelo>",
                docVlr = "<DocVlrTotal>",
                nomeDest = "<DocNomeDestinatario>",
                CNPJDest = "<DocCNPJDestinatario>",
                docData = "<DocDataEmissao>",
                XMLLink = "<DocXMLLink>",
                sitCodigo = "<DocSitCodigo>",
                sitDesc = "<DocSitDescricao>";

        StringBuilder montarResponseXML = null;

        String retorno = "";

        try {

            int indice = Integer.valueOf(iIndice);

            switch (indice) {

                case 1:
                    tagNomeDIndice = fnRetornarValorTagXML(iRetorno, "DocSitDescricao");
                    montarResponseXML = new StringBuilder(sitDesc).append(tagNomeDIndice)
                            .append("</DocSitDescricao>");

                    break;

                case 2:
                    tagNomeDIndice = fnRetornarValorTagXML(iRetorno, "DocSitCodigo");
                    montarResponseXML = new StringBuilder(sitCodigo).append(tagNomeDIndice)
                            .append("</DocSitCodigo>");

                    break;

                case 3:
                    tagNomeDIndice = fnRetornarValorTagXML(iRetorno, "DocXMLLink");
                    montarResponseXML = new StringBuilder(XMLLink).append(tagNomeDIndice)
                            .append("</DocXMLLink>");

                    break;

                case 4:
                    tagNomeDIndice = fnRetornarValorTagXML(iRetorno, "DocDataEmissao");
                    montarResponseXML = new StringBuilder(docData).append(tagNomeDIndice)
                            .append("</DocDataEmissao>");

                    break;

                case 5:
                    tagNomeDIndice = fnRetornarValorTagXML(iRetorno, "DocCNPJDestinatario");
                    montarResponseXML = new StringBuilder(CNPJDest).append(tagNomeDIndice)
                            .append("</DocCNPJDestinatario>");

                    break;

                case 6:
                    tagNomeDIndice = fnRetornarValorTagXML(iRetorno, "DocNomeDestinatario");
                    montarResponseXML = new StringBuilder(nomeDest).append(tagNomeDIndice)
                            .append("</DocNomeDestinatario>");

                    break;

                case 7:
                    tagNomeDIndice = fnRetornarValorTagXML(iRetorno, "DocVlrTotal");
                    montarResponseXML = new StringBuilder(docVlr).append(tagNomeDIndice)
                            .append("</DocVlrTotal>");

                    break;

                case 8:
                    tagNomeDIndice = fnRetornarValorTagXML(iRetorno, "DocModelo");
                    montarResponseXML = new StringBuilder(docMod).append(tagNomeDIndice)
                            .append("</DocModelo>");

                    break;

                case 9:
                    tagNomeDIndice = fnRetornarValorTagXML(iRetorno, "DocNumero");
                    montarResponseXML = new StringBuilder(docNumero).append(tagNomeDIndice)
                            .append("</DocNumero>");

                    break;

                case 10:
                    tagNomeDIndice = fnRetornarValorTagXML(iRetorno, "DocSerie");
                    montarResponseXML = new StringBuilder(serie).append(tagNomeDIndice)
                            .append("</DocSerie>");

                    break;

                case 11:
                    tagNomeDIndice = fnRetornarValorTagXML(iRetorno, "DocChaAcesso");
                    montarResponseXML = new StringBuilder(chaAcesso).append(tagNomeDIndice)
                            .append("</DocChaAcesso>");

                    break;

                case 12:
                    // Unlike the other cases, this reads the plain dhRecbto tag, which has no Doc
                    // prefix.
                    tagNomeDIndice = fnRetornarValorTagXML(iRetorno, "dhRecbto");
                    montarResponseXML = new StringBuilder("<dhRecbto>").append(tagNomeDIndice)
                            .append("</dhRecbto>");

                    break;

                case 13:
                    tagNomeDIndice = fnRetornarValorTagXML(iRetorno, "DocSitDescricao");
                    String tagNomeDIndice2 = fnRetornarValorTagXML(iRetorno, "DocSitCodigo");
                    String tagNomeDIndice3 = fnRetornarValorTagXML(iRetorno, "DocXMLLink");
                    String tagNomeDIndice4 = fnRetornarValorTagXML(iRetorno, "DocDataEmissao");
                    String tagNomeDIndice5 = fnRetornarValorTagXML(iRetorno, "DocCNPJDestinatario");
                    String tagNomeDIndice6 = fnRetornarValorTagXML(iRetorno, "DocNomeDestinatario");
                    String tagNomeDIndice7 = fnRetornarValorTagXML(iRetorno, "DocVlrTotal");
                    String tagNomeDIndice8 = fnRetornarValorTagXML(iRetorno, "DocModelo");
                    String tagNomeDIndice9 = fnRetornarValorTagXML(iRetorno, "DocNumero");
                    String tagNomeDIndice10 = fnRetornarValorTagXML(iRetorno, "DocSerie");
                    String tagNomeDIndice11 = fnRetornarValorTagXML(iRetorno, "DocChaAcesso");
                    String tagNomeDIndice12 = fnRetornarValorTagXML(iRetorno, "dhRecbto");

                    montarResponseXML = new StringBuilder(sitDescL).append(tagNomeDIndice).
                            append("</DocSitDescricao>").
                            append("<DocSitCodigo>").append(tagNomeDIndice2).append("</DocSitCodigo>").
                            append("<DocXMLLink>").append(tagNomeDIndice3).append("</DocXMLLink>").
                            append("<DocDataEmissao>").append(tagNomeDIndice4).append("</DocDataEmissao>").
                            append("<DocCNPJDestinatario>").append(tagNomeDIndice5).append("</DocCNPJDestinatario>").
                            append("<DocNomeDestinatario>").append(tagNomeDIndice6).append("</DocNomeDestinatario>").
                            append("<DocVlrTotal>").append(tagNomeDIndice7).append("</DocVlrTotal>").
                            append("<DocModelo>").append(tagNomeDIndice8).append("</DocModelo>").
                            append("<DocNumero>").append(tagNomeDIndice9).append("</DocNumero>").
                            append("<DocSerie>").append(tagNomeDIndice10).append("</DocSerie>").
                            append("<DocChaAcesso>").append(tagNomeDIndice11).append("</DocChaAcesso>").
                            append("<dhRecbto>").append(tagNomeDIndice12).append("</dhRecbto>");

                    break;

                case 14:
                    // Element 0 of the split result is the XML content and element 2 is the base
                    // of the output file name; for example "X" gives "X_XML".
                    String[] infoDanfe64 = separarXmlRet64(iRetorno, context);
                    gerarPdf(infoDanfe64[0], infoDanfe64[2] + "_XML", context);

                    return retorno;

                case 15:

                    StringBuffer xmlPdfBuffer = new StringBuffer();
                    infoDanfe64 = separarXmlRet64(iRetorno, context);

                    // gera o arquivo xml dentro do android, para poder
                    // acessar ele dentro do metodo de gerar o pdf
                    apagarArquivo("EnvioWSConsulta.xml", context);
                    gerarArquivo(infoDanfe64[0].trim(), "EnvioWSConsulta.xml", context);

                    String xmlSemiCompletoComId = gerarArquivoFormatadoPDF_Nfce("EnvioWSConsulta.xml", infoDanfe64[1].trim(),
                            xmlPdfBuffer);

                    gerarPdf(xmlPdfBuffer.toString(), infoDanfe64[2].trim() + "_DANFE", xmlSemiCompletoComId, 1, context);

                    return retorno;

                case 16:
                    tagNomeDIndice = fnRetornarValorTagXML(iRetorno, "DocProtocolo");
                    montarResponseXML = new StringBuilder(protocolo).append(tagNomeDIndice)
                            .append("</DocProtocolo>");

                    break;

                case 17:
                    String[] infoLinkPdf;

                    infoLinkPdf = separarXmlRet64(iRetorno, context);

                    String protocoloSemPdf = infoLinkPdf[2];
                    String protocoloComPdf = infoLinkPdf[0];

                    // For status "101", element 3 is appended after three blank lines. The result
                    // joins the two protocol texts with D_PIPE.
                    if (infoLinkPdf[4].equals("101"))
                        protocoloComPdf = protocoloComPdf + "\n\n\n" + infoLinkPdf[3];

                    montarResponseXML = new StringBuilder().append(protocoloComPdf).append(D_PIPE)
                            .append(protocoloSemPdf);

                    break;

                default:
                    throw new TelleviaException(-11, "Erro ao procurar indice e/ou indice inexistente");
            }

            // This is reached only through the cases that break, so the builder is always set
            // here.
            retorno = montarResponseXML.toString();

        } catch (TelleviaException e) {
            throw e;
        }

        return retorno;
    }

    public String fnValidarParamentrosImpressao(String iXMLSemiCompletoComId,
                                                String iCaminhoArquivoXML,
                                                String iNomeImpressoraVirtualDisplay,
                                                int iIndiceImpressora,
                                                String iNomeImpressoraFisica,
                                                int iTipo,
                                                String iParametrosAdicionais) {

        // The length checks cap the free-text parameters at 500 characters. They also reject any
        // int whose decimal text is longer than two characters, such as 100 or -10, before the 1
        // to 5 range check.
        if (iNomeImpressoraVirtualDisplay.length() > 500 || iParametrosAdicionais.length() > 500
                || String.valueOf(iTipo).length() > 2 || String.valueOf(iIndiceImpressora).length() > 2 ||
                iXMLSemiCompletoComId.trim().equals(""))
            throw new TelleviaException("Erro no preenchimento dos parametros.");

        if (iTipo < 1 || iTipo > 5)
            throw new TelleviaException("Valor iTipoNF apenas entre 1 e 5.");

        if (!iParametrosAdicionais.trim().equals("")) {

            //ValorPgto=1.00;Troco=0.50;TxtLivre=nada;QtdLinhas=20
            String parametro[] = iParametrosAdicionais.split("\\;");

            for (String arquivoTmp : parametro) {

                if (arquivoTmp.toUpperCase().contains("VALORPGTO")) {

                    String item[] = arquivoTmp.split("\\=");
                    parametrosAdicionais.put("VALORPGTO", item[1]);

                } else if (arquivoTmp.toUpperCase().contains("TROCO")) {

                    String item[] = arquivoTmp.split("\\=");
                    parametrosAdicionais.put("TROCO", item[1]);
                    // The change amount is also persisted to the configuration, so it outlives
                    // this object.
                    RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", arquivoTmp.split("\\=")[1], 1, context);

                } else if (arquivoTmp.toUpperCase().contains("TXTLIVRE")) {

                    String item[] = arquivoTmp.split("\\=");
                    parametrosAdicionais.put("TXTLIVRE", item[1]);

                } else if (arquivoTmp.toUpperCase().contains("QTDLINHAS")) {

                    String item[] = arquivoTmp.split("\\=");
                    parametrosAdicionais.put("QTDLINHAS", item[1]);

                } else if (arquivoTmp.toUpperCase().contains("LEIIMP")) {

                    String item[] = arquivoTmp.split("\\=");
                    parametrosAdicionais.put("LEIIMP", item[1]);
                }
            }

        }

        // Inline XML (containing "><"), a blank value or "OFFLINE" is returned unchanged and
        // untrimmed. Anything else is treated as a path and resolved.
        if (iCaminhoArquivoXML.trim().contains("><") || iCaminhoArquivoXML.trim().equals("")
                || iCaminhoArquivoXML.trim().equals("OFFLINE")) {

            return iCaminhoArquivoXML;
        } else {

            return fnVerificarPathArquivoXML(iCaminhoArquivoXML, 1, context);
        }
    }

    /**
     * Only emission types 1 and 2 are accepted, and anything else throws -1. The emitter CNPJ and
     * access key come from the document being cancelled, the rest from the query return. The
     * output arrays are filled in place.
     */
    public int fnSeparaInformacaoCancelamento(String iNFeParaCancelar,
                                              String iRetornoConsulta,
                                              int iTipoEmissao,
                                              char cnpjEmitente[],
                                              char numeroSerie[],
                                              char numeroDocumento[],
                                              char chaveCancelamento[],
                                              char protocolo[],
                                              char codigoDocumento[]) {

        try {

            if (iTipoEmissao == 1 || iTipoEmissao == 2) {

                String cnpjEmitente2 = fnRetornarValorTagXML(iNFeParaCancelar, "NtfCnpjEmissor"),
                        chaveCancelamento2 = fnRetornarValorTagXML(iNFeParaCancelar, "ChaAcesso"),
                        numeroDocumento2 = fnRetornarValorTagXML(iRetornoConsulta, "DocNumero"),
                        serie = fnRetornarValorTagXML(iRetornoConsulta, "DocSerie"),
                        protocolo2 = fnRetornarValorTagXML(iRetornoConsulta, "DocProtocolo"),
                        codigoDocumento2 = fnRetornarValorTagXML(iRetornoConsulta, "SitCodigo");

                fnStringToChar(cnpjEmitente2, cnpjEmitente);
                fnStringToChar(chaveCancelamento2, chaveCancelamento);
                fnStringToChar(serie, numeroSerie);
                fnStringToChar(numeroDocumento2, numeroDocumento);
                fnStringToChar(protocolo2, protocolo);
                fnStringToChar(codigoDocumento2, codigoDocumento);

                return 1;
            } else {

                throw new TelleviaException(-1, "Erro ao efetuar leitura do XML de cancelamento");
            }

        } catch (TelleviaException e) {
            throw e;
        }
    }

	/**
	 * Metodo responsavel por retornar o codigo e a descricao do ultimo erro do webservice.
	 * @param cCodErro            Retorna o codigo referente ao erro.
	 * @param cMsgErro            Retorna a descricao do erro.
     * @return 1
     */
	public int fnAvisoErro(StringBuilder cCodErro, StringBuilder cMsgErro) {
		try {
			// Index 9 holds the code and index 5 the message of the last return. Both are
			// appended, so callers should pass empty builders.
			if (fnTaVazio(retWS[9]) || fnTaVazio(retWS[5]))
				throw new TelleviaException(-1, "Erro ao retornar codigo e descricao");

			cCodErro.append(retWS[9]);
			cMsgErro.append(retWS[5]);

			return 1;

		} catch (TelleviaException e) {
			throw e;
		}
	}

    public int fnVerificarRetornoContingencia(String iRetorno, String iTagErro, String iCaminhoIN, int iModoOperacao) {

        int codigo = 0;

        try {

            codigo = verificaCodigo(iModoOperacao, iTagErro);

            // Only these return codes are accepted. Each one deletes the contingency file and its
            // companion; for example "a/b.ctg" becomes "a/b.ctgParam". Any other code throws -1
            // and keeps both files.
            if (codigo == 100 || codigo == 101 || codigo == 102 || codigo == 105 || codigo == 109 || codigo == 150) {

                fnApagarLocalArquivo(iCaminhoIN, context);
                fnApagarLocalArquivo(iCaminhoIN.replace(".ctg", ".ctgParam"), context);

            } else {

                throw new TelleviaException(-1, "Erro encontrado: Erro ao executar o metodo");
            }

        } catch (TelleviaException e) {
            throw e;
        }

        // 105 and 150 return 3, and the other accepted codes return 1.
        if (codigo == 105 || codigo == 150)
            return 3;
        else
            return 1;
    }

    /**
     * This is the batch form. Failures are collected instead of thrown, and the loop goes on to
     * the next entry. The result reflects only the last successful entry (3 for 105/150, 1
     * otherwise), or -1 if none succeeded. iTagErro and iCaminhoIN need at least iNumeroDeRetorno
     * elements.
     */
    public int fnVerificarRetornoContingencia(int iNumeroDeRetorno,
                                              int iModoOperacao,
                                              String iTagErro[],
                                              String iCaminhoIN[],
                                              StringBuffer cCodErro) {

        int codigo = 0, index = 0, qtdeErro = 0, retorno = -1;
        String aux = "";
        // This is sized to the entry count, so qtdeErro can never pass its length.
        String tagsErro[] = new String[iNumeroDeRetorno];

        for (int indexRetorno = 0; indexRetorno < iNumeroDeRetorno; indexRetorno++) {

            try {

                codigo = verificaCodigo(iModoOperacao, iTagErro[indexRetorno]);

                if (codigo == 100 || codigo == 101 || codigo == 102 || codigo == 105 || codigo == 109 || codigo == 150) {

                    fnApagarLocalArquivo(iCaminhoIN[indexRetorno], context);
                    fnApagarLocalArquivo(iCaminhoIN[indexRetorno].replace(".ctg", ".ctgParam"), context);

                } else {

                    throw new TelleviaException(-1, "Erro encontrado: Erro ao executar o metodo");
                }

            } catch (TelleviaException e) {

                // Each message is prefixed with its file path and "-" so that failures can be told
                // apart in the combined text.
                tagsErro[qtdeErro] = ExceptionMessageFormatter.format(e,
                        new StringBuilder().append(iCaminhoIN[indexRetorno]).append("-"));
                qtdeErro = qtdeErro + 1;
                continue;
            }

            if (codigo == 105 || codigo == 150) {

                retorno = 3;

            } else {

                retorno = 1;
            }
        }

        if (qtdeErro > 0) {

            while (index < qtdeErro) {

                // The messages are accumulated in failure order with "|", and a newline is
                // appended once at the end.
                aux = ClosingParenLogFormatter2.format(StringBufferFactory.create(aux), tagsErro[index], "|");
                index++;
            }

            cCodErro.append(aux);
            cCodErro.append("\n");
        }

        return retorno;
    }

    public int fnRetornarInfoEstendida(String iIndice, char[] cRetorno) {
        try {
            if (fnTaVazio(iIndice))
                throw new TelleviaException(-99, "Parametro invalido e/ou ponteiro nulo");

            try {
                int indice = Integer.parseInt(iIndice);

                if (indice < 1 || indice > 12)
                    throw new TelleviaException(-99, "Parametro invalido e/ou ponteiro nulo");

            } catch (NumberFormatException e) {
                throw new TelleviaException(-99, "Parametro invalido e/ou ponteiro nulo");
            }

            int index = Integer.valueOf(iIndice);

            // Index 12 re-reads RetornoWS.xml on every call. Other indexes are refreshed only
            // while their cached value is null, so they can return data from an earlier document.
            if (getInfoEstendida(index) == null || index == 12)
                fnPreencherInfoEstendida();

            String retorno = getInfoEstendida(index);

            if (!fnTaVazio(retorno)) {
                fnStringToChar(retorno, cRetorno);
            } else {
                // Only index 12 may be empty. An empty value at any other index throws -99.
                if (index == 12)
                    fnStringToChar("", cRetorno);
                else
                    throw new TelleviaException(-99, "Indice para InfoEstendida vazio");
            }
        } catch (TelleviaException e) {
            throw e;
        }

        return 1;
    }

    public int fnPreencherInfoEstendida() {
        String retornoWS = fnLerArquivoTexto("RetornoWS.xml", context);

        // A discard acknowledgement returns 1 before any InfoEstendida slot is touched, so the
        // values from the previous document stay cached.
        if (retornoWS.contains("Solicita\u00e7\u00e3o de descarte de documento recebido")) {
            return 1;
        }

        if (!fnTaVazio(retornoWS)) {

            String sitCodigo = fnRetornarValorTagXML(retornoWS, "SitCodigo");

            // An older-style return has no SitCodigo, so cStat is used instead.
            if (sitCodigo.isEmpty())
                sitCodigo = fnRetornarValorTagXML(retornoWS, "cStat");

            // With code 100, slots 1 to 7, 9 and 12 are filled, and each Doc* tag falls back to
            // the plain tag name. Slots 8, 10 and 11 are left as they were.
            if (sitCodigo.equals("100")) {

                String NNF = fnRetornarValorTagXML(retornoWS, "DocNumero");

                if (NNF.isEmpty())
                    NNF = fnRetornarValorTagXML(retornoWS, "nNF");

                setInfoEstendida(2, NNF);

                String chaNFe = fnRetornarValorTagXML(retornoWS, "DocChaAcesso");

                if (chaNFe.isEmpty())
                    chaNFe = fnRetornarValorTagXML(retornoWS, "chNFe");

                setInfoEstendida(3, chaNFe);

                String protocolo = fnRetornarValorTagXML(retornoWS, "DocProtocolo");

                if (protocolo.isEmpty())
                    protocolo = fnRetornarValorTagXML(retornoWS, "nProt");

                // The authorization protocol is also persisted to the configuration, not only
                // cached.
                RegAlterarValor("NFCE\\ProtocoloAutorizacao", protocolo, 1, context);
                setInfoEstendida(4, protocolo);

                String serie = fnRetornarValorTagXML(retornoWS, "DocSerie");

                if (serie.isEmpty())
                    serie = fnRetornarValorTagXML(retornoWS, "serie");

                setInfoEstendida(5, serie);

                String dtEmissao = fnRetornarValorTagXML(retornoWS, "DocDhAut");

                if (dtEmissao.isEmpty())
                    dtEmissao = fnRetornarValorTagXML(retornoWS, "dhRecbto");

                setInfoEstendida(6, dtEmissao);

                String digestValue = fnRetornarValorTagXML(retornoWS, "DocDigestValue");

                if (digestValue.isEmpty())
                    digestValue = fnRetornarValorTagXML(retornoWS, "digVal");

                setInfoEstendida(7, digestValue);

                String cDesc = fnRetornarValorTagXML(retornoWS, "DscMsg");

                if (cDesc.isEmpty())
                    cDesc = fnRetornarValorTagXML(retornoWS, "digVal");

                setInfoEstendida(12, cDesc);

                //Get do valor de vNF
                String envioWS = fnLerArquivoTexto("EnvioWS.xml", context);

                if (fnTaVazio(envioWS))
                    throw new TelleviaException(-52, "Erro ao ler XML de retorno do webservice");

                String vTotal = fnRetornarValorTagXML(envioWS, "total");

                vTotal = fnRetornarValorTagXML(vTotal, "vNF");
                setInfoEstendida(1, vTotal);

                //Get do valor de vTotTrib
                String vTotTrib = fnRetornarValorTagXML(envioWS, "total");

                vTotTrib = fnRetornarValorTagXML(vTotTrib, "vTotTrib");
                setInfoEstendida(9, vTotTrib);

            } else if (sitCodigo.equals("101")) {

                setInfoEstendida(1, "");
                setInfoEstendida(2, "");
                setInfoEstendida(3, "");
                setInfoEstendida(4, "");
                setInfoEstendida(5, "");
                setInfoEstendida(6, "");
                setInfoEstendida(7, "");
                setInfoEstendida(8, "");
                setInfoEstendida(10, "");
                setInfoEstendida(11, "");
                setInfoEstendida(12, "");

                String xmlCanc = fnRetornarValorTagXML(retornoWS, "DocProtocolo");
                setInfoEstendida(9, xmlCanc);


            } else {

                //extrai codigo e descricao do retorno de erro
                int iniCod = retornoWS.indexOf("Codigo=");
                // This takes the first ";" in the whole text, not the first one after "Codigo=",
                // so the code must come before any other ";".
                int fimCod = retornoWS.indexOf(";");

                if (iniCod != -1 && fimCod != -1) {
                    // The offsets 7 and 10 are the lengths of "Codigo=" and "Descricao=". For
                    // example, "Codigo=123;Descricao=abc;" yields code "123" and message "abc". If
                    // either marker or its ending ";" is missing, nothing is thrown and the method
                    // still returns 1.
                    int codTrata = fnTrataRetornoNFCe(retornoWS.substring(iniCod + 7, fimCod));

                    int iniDesc = retornoWS.indexOf("Descricao=");
                    int fimDesc = retornoWS.indexOf(";", iniDesc);

                    if (iniDesc != -1 && fimDesc != -1) {
                        String mensagem = retornoWS.substring(iniDesc + 10, fimDesc);
                        throw new TelleviaException(codTrata, mensagem);
                    }
                }
            }

            // This runs after codes 100 and 101 and after an error response that was not thrown.
            // The XML is written only when element 2 of the split result is not null.
            if (pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, context).equals("1")) {

                String XMLBase64 = fnRetornarValorTagXML(retornoWS, "DocXMLBase64");
                String pdfSeparado[] = XmlBase64ParaUtf_Completo(XMLBase64, context);

                if (pdfSeparado[2] != null) {

                    gerarPdf(pdfSeparado[0], ClosingParenLogFormatter2.format(new StringBuilder(), pdfSeparado[2], "_XML"), context);
                }
            }
        } else
            throw new TelleviaException(-52, "Erro ao ler XML de retorno do webservice");

        return 1;
    }
}
