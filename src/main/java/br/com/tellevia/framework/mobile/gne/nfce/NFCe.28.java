package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class NFCe extends Utils {

	private Context context;

	public String fnGerarQRCodeNT(String xml) {
		String back;
		String chave;
		String ambiente;
		String tokenID;
		String token;
		String qrCode;
		String preToken;
		String urlWS;
		String urlChaveConsulta;
		String NT;
		// Pegamos os dados necessarios da nota para montar o QRCode
		String infoTotal = fnRetornarValorTagXML(xml, "total");
		// Chave de Acesso da Nota Fiscal Eletronica
		chave = pesquisarValor("NFCE\\ChaveAcesso", 1, context);
		// Codigo do Tipo de Ambiente (1 - Produção / 2 - Homologação)
		ambiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
		// ID do token
		tokenID = pesquisarValor("CONFIGURACAO\\IdToken", 1, context);
		// Token
		token = pesquisarValor("CONFIGURACAO\\Token", 1, context);
		// Valor Total da Nota Fiscal Eletronica
		String vNF = fnRetornarValorTagXML(infoTotal, "vNF");
		// Valor Total de ICMS
		String vICMS = fnRetornarValorTagXML(infoTotal, "vICMS");
		String nDHEmi = fnRetornarValorTagXML(xml, "dhEmi");
		String tmpNdhemi = String.format("%040x", new BigInteger(nDHEmi.getBytes()));
		// RECEBE O DIGEST VALUE TRATADO
		String digestValue = tratarDigValue(xml);
		setInfoEstendida(7, digestValue);
		String tmpDigVal = String.format("%040x", new BigInteger(digestValue.getBytes()));
		String cDest = "";
		if (xml.contains("dest")) {
			String nodoDest = fnRetornarValorTagXML(xml, "dest");
			if (nodoDest.contains("CNPJ")) {
				cDest = fnRetornarValorTagXML(nodoDest, "CNPJ");
			} else if (nodoDest.contains("CPF")) {
				cDest = fnRetornarValorTagXML(nodoDest, "CPF");
			} else if (nodoDest.contains("idEstrangeiro")) {
				cDest = fnRetornarValorTagXML(nodoDest, "idEstrangeiro");
			}
		}
		if (fnTaVazio(cDest)) {
			preToken = "chNFe=" + chave + "&nVersao=100&tpAmb=" + ambiente + "&dhEmi=" + tmpNdhemi + "&vNF=" + vNF + "&vICMS=" + vICMS + "&digVal=" + tmpDigVal + "&cIdToken=" + tokenID;
			preToken += token;
		} else {
			preToken = "chNFe=" + chave + "&nVersao=100&tpAmb=" + ambiente + "&cDest=" + cDest + "&dhEmi=" + tmpNdhemi + "&vNF=" + vNF + "&vICMS=" + vICMS + "&digVal=" + tmpDigVal + "&cIdToken=" + tokenID;
			preToken += token;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(preToken.getBytes());
			byte[] buffer = md.digest();
			preToken = "";
			for (int i = 0; i < buffer.length; i++) {
				String temp = Integer.toHexString(buffer[i] & 0xFF);
				if (temp.length() == 1) {
					temp = "0" + temp;
				}
				preToken += temp.toUpperCase();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		token = preToken;
		// Estado do Emitente
		String UF = pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);
		// chaves dos endereços de consulta conforme o ambiente
		String CHomologacao;
		String Chave;
		if (ambiente.equals("1")) {
			CHomologacao = "URLS\\" + UF + "\\Producao";
			Chave = "URLS\\" + UF + "\\ChaveConsultaProducao";
		} else {
			CHomologacao = "URLS\\" + UF + "\\Homologacao";
			Chave = "URLS\\" + UF + "\\ChaveConsultaHomologacao";
		}
		urlWS = pesquisarValor(CHomologacao, 1, context);
		urlChaveConsulta = pesquisarValor(Chave, 1, context);
		if (fnTaVazio(cDest)) {
			qrCode = urlWS + "?chNFe=" + chave + "&nVersao=100&tpAmb=" + ambiente + "&dhEmi=" + tmpNdhemi + "&vNF=" + vNF + "&vICMS=" + vICMS + "&digVal=" + tmpDigVal + "&cIdToken=" + tokenID
					+ "&cHashQRCode=" + token;
		} else {
			qrCode = urlWS + "?chNFe=" + chave + "&nVersao=100&tpAmb=" + ambiente + "&cDest=" + cDest + "&dhEmi=" + tmpNdhemi + "&vNF=" + vNF + "&vICMS=" + vICMS + "&digVal=" + tmpDigVal + "&cIdToken="
					+ tokenID + "&cHashQRCode=" + token;
		}
		NT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
		if (Integer.parseInt(NT) >= 400) {
			back = "<infNFeSupl><qrCode><![CDATA[" + qrCode + "]]></qrCode>" + "<urlChave>" + urlChaveConsulta + "</urlChave>" + "</infNFeSupl>";
		} else {
			back = "<infNFeSupl><qrCode><![CDATA[" + qrCode + "]]></qrCode></infNFeSupl>";
		}
		return back;
	}

	public String fnGerarQRCodeNT2(String xml) {
		String CHomologacao;
		String Chave;
		// Estado do Emitente
		String UF = pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);
		String CAmbiente = fnRetornarValorTagXML(xml, "tpAmb");
		// chaves dos endereços de consulta conforme o ambiente
		if (CAmbiente.equals("1")) {
			CHomologacao = "URLS\\" + UF + "\\Producao";
			Chave = "URLS\\" + UF + "\\ChaveConsultaProducao";
		} else {
			CHomologacao = "URLS\\" + UF + "\\Homologacao";
			Chave = "URLS\\" + UF + "\\ChaveConsultaHomologacao";
		}
		String uRLWS = pesquisarValor(CHomologacao, 1, context);
		String urlChaveConsulta = pesquisarValor(Chave, 1, context);
		String backNTVersao2 = "";
		String qrCode = "";
		String IDToken = "";
		String Token = "";
		String versaoQRCode = "2";
		// Chave de Acesso da Nota Fiscal Eletronica
		String ChAcesso = pesquisarValor("NFCE\\ChaveAcesso", 1, context);
		// Tipo de emissao
		String tpEmis = fnRetornarValorTagXML(xml, "tpEmis");
		// Primeira parte do QRCode
		backNTVersao2 = ChAcesso + "|" + versaoQRCode + "|" + CAmbiente;
		if (tpEmis.equals("9")) {
			// Pegamos os dados necessarios da nota para montar o QRCode
			String ide = fnRetornarValorTagXML(xml, "dhEmi");
			String data_hora_emi = ide.substring(8, 10);
			String infoTotal = fnRetornarValorTagXML(xml, "total");
			// Valor Total da Nota Fiscal Eletronica
			String vNF = fnRetornarValorTagXML(infoTotal, "vNF");
			String Digest_value = tratarDigValue(xml);
			// guardamos o digestvalue nas informacoes estendidas
			setInfoEstendida(7, Digest_value);
			String tmpDigVal = String.format("%040x", new BigInteger(Digest_value.getBytes()));
			backNTVersao2 = backNTVersao2 + "|" + data_hora_emi + "|" + vNF + "|" + tmpDigVal;
		}
		IDToken = pesquisarValor("CONFIGURACAO\\IdToken", 1, context);
		Token = pesquisarValor("CONFIGURACAO\\Token", 1, context);
		backNTVersao2 = backNTVersao2 + "|" + Integer.parseInt(IDToken);
		qrCode = backNTVersao2;
		qrCode = uRLWS + "?p=" + qrCode;
		backNTVersao2 = backNTVersao2 + Token;
		String tmpQR = backNTVersao2;
		backNTVersao2 = "";
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// gerando Hash para o QRCODE
			md.update(tmpQR.getBytes());
			byte[] buffer = md.digest();
			for (int i = 0; i < buffer.length; i++) {
				String temp = Integer.toHexString(buffer[i] & 0xFF);
				if (temp.length() == 1) {
					temp = "0" + temp;
				}
				backNTVersao2 += temp.toUpperCase();
			}
		} catch (NoSuchAlgorithmException e) {
			throw new TelleviaException(-1, "Erro encontrado: Erro ao gerar hash do QRCode");
		}
		qrCode = qrCode + "|" + backNTVersao2;
		RegAlterarValor("NFCE\\urlQRCode", qrCode, 1, context);
		String NT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
		if (Integer.parseInt(NT) >= 400) {
			backNTVersao2 = "<infNFeSupl><qrCode><![CDATA[" + qrCode + "]]></qrCode>" + "<urlChave>" + urlChaveConsulta + "</urlChave>" + "</infNFeSupl>";
		} else {
			backNTVersao2 = "<infNFeSupl><qrCode><![CDATA[" + qrCode + "]]></qrCode></infNFeSupl>";
		}
		return backNTVersao2;
	}
    public int fnVerificarSeries(String tipoSerie, String serieInformada) {
        String strRanges;
        boolean isInRange = false;
        try {
            if (fnTaVazio(serieInformada)) {
                throw new TelleviaException(-99,
                        "Erro encontrado: Numero serie/serie contingencia invalido/nulo");
            } else {
                strRanges = pesquisarValor("NFCE\\RangeCtg", 1, context);
                if (fnTaVazio(strRanges) && !strRanges.contains("\\;")) {
                    throw new TelleviaException(-99,
                            "Erro encontrado: Tag RangeCtg com valor " + strRanges + " invalido/nulo");
                } else {
                    // Criamos variáveis para receber o Range
                    // inicial e final
                    Integer nSerieInformada = Integer.valueOf(serieInformada);
                    Integer nRangeInicial = Integer.valueOf(strRanges.split("\\;")[0]);
                    Integer nRangeFinal = Integer.valueOf(strRanges.split("\\;")[1]);
                    if (nRangeInicial > nRangeFinal) {
                        throw new TelleviaException(-99,
                                "Erro encontrado: RangeCtg com valor inicial ["
                                + nRangeInicial + "] maior que valor final [" + nRangeFinal + "]");
                    } else {
                        // Verificamos se a serie informada esta
                        // entre as séries de contingencia e
                        // fora das series normais
                        if (tipoSerie.equals("Serie")) {
                            isInRange = nSerieInformada >= nRangeInicial
                                    && nSerieInformada <= nRangeFinal;
                            // Caso a serie informada esteja dentro
                            // do range avisamos que deve ser
                            // informado fora
                            if (isInRange) {
                                throw new TelleviaException(-124,
                                        "Erro encontrado: Numero " + serieInformada
                                        + " invalido para serie [Deve ser cofigurado fora do Range de "
                                        + nRangeInicial + " a " + nRangeFinal + "]");
                            }
                            
                        } else {
                            // Verificamos se a serie informada esta
                            // entre as series de contingencia
                            isInRange = nSerieInformada >= nRangeInicial
                                    && nSerieInformada <= nRangeFinal;
                            // Caso contrario lancamos erro
                            if (!isInRange) {
                                throw new TelleviaException(-125,
                                        "Erro encontrado: Numero " + serieInformada
                                        + " invalido para serie de contingencia [Range de "
                                        + nRangeInicial + " a " + nRangeFinal + "]");
                            }
                        }
                    }
                }
            }
        } catch (TelleviaException e) {
            throw e;
        }
        
        return 1;
    }

	public int fnAtualizarSerieNNF(String tipoSerie, String serie, String retornoConsultaNNF) {
		String ultimoNNFgravar;
		int back;
		try {
			if (fnTaVazio(retornoConsultaNNF)) {
				throw new TelleviaException(-14, "Erro encontrado: Webservice sem retorno para consulta");
			} else {
				String ultimoNNF = fnRetornarValorTagXML(retornoConsultaNNF, "DocNumero");
				String ultimaSerie = fnRetornarValorTagXML(retornoConsultaNNF, "DocSerie");
				if (!fnTaVazio(ultimaSerie)) {
					serie = ultimaSerie;
				}
				if (fnTaVazio(ultimoNNF)) {
					throw new TelleviaException(-99, "Erro encontrado: Tag <DocNumero> nao encontrada no retorno do webservice [" + retornoConsultaNNF + "]");
				} else {
					ultimoNNFgravar = String.valueOf(Integer.valueOf(ultimoNNF) + 1);
					if (tipoSerie.equals("Serie")) {
						RegAlterarValor("IDE\\nNF", ultimoNNFgravar, 1, context);
						back = RegAlterarValor("IDE\\Serie", serie, 1, context);
					} else {
						RegAlterarValor("IDE\\ctgNNF", ultimoNNFgravar, 1, context);
						back = RegAlterarValor("IDE\\ctgSerie", serie, 1, context);
					}
				}
			}
		} catch (TelleviaException e) {
			throw e;
		}
		return back;
	}

	public String fnRetornarDescarteSubstituicao() {
		String arquivos[];
		ArrayList<byte[]> listaCada = new ArrayList<byte[]>();
		String xmlEnvio = "";
		try {
			arquivos = lerArquivosMesmaExt(".tmp", listaCada, context);
			String cnpj = pesquisarValor("EMIT\\CNPJ", 1, context);
			if (fnTaVazio(getNNFSubstituicao()) || fnTaVazio(getSerieSubstituicao())) {
				if (listaCada.size() > 0) {
					String tmpString = fnDescriptografarContOff(listaCada.get(0), cnpj);
					xmlEnvio = tmpString.trim();
				}
			} else {
				String xml_envio_parte1 = "<SubstituirDocumento>" + "<CNPJ_emit>" + cnpj + "</CNPJ_emit>" ;
				String xml_envio_final = "<nNF>" + getNNFSubstituicao() + "</nNF>" + "<serie>" + getSerieSubstituicao() + "</serie>" + "</SubstituirDocumento>";
				xmlEnvio = xml_envio_parte1 + xml_envio_final;
			}
			if (!fnTaVazio(arquivos[0])) {
				fnApagarLocalArquivo(arquivos[0], context);
			}
			fnLimparParametrosSubstituicao();
		} catch (TelleviaException e) {
			throw e;
		}
		return xmlEnvio;
	}

	public String fnIniciarContingencia(boolean gravarArquivoContingencia) {
		// Ativando a Contingência
		RegAlterarValor("IDE\\tpEmis", "9", 1, context);
		String cnpjCTG;
		String chave_acesso_ctg = "";
		String numeroNota;
		String xmlEnvio;
		// Obtem CNPJ e chave do Emitente
		cnpjCTG = pesquisarValor("EMIT\\CNPJ", 1, context);
		chave_acesso_ctg = montarChaveAcesso();
		setInfoEstendida(3, chave_acesso_ctg);
		xmlEnvio = fnGerarXMLEnvio(2);
		// Gerar PDF com XML
		if (pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, context).equals("1")) {
			gerarPdf(xmlEnvio, chave_acesso_ctg + "_XML", context);
		}
		if (gravarArquivoContingencia) {
			fnCriptografarContOff(xmlEnvio, chave_acesso_ctg + ".ctg", cnpjCTG);
		}
		String historico = pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, context);
		historico = historico.trim();
		if (historico.equals("1") && !xmlEnvio.trim().isEmpty()) {
			fnGravarLocalArquivo(xmlEnvio, chave_acesso_ctg, ".xml", "", 1, context);
		}
		// Incrementando numeração nota contingência
		Integer nNota;
		
		if (pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context).equals("S")
				&& pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context).equals("1")) {
			log(16, "Numeracao Automatica [ 1 ]");
			numeroNota = fnRetornarValorTagXML(xmlEnvio, "nNF");
			nNota = Integer.valueOf(numeroNota);
			nNota += 1;
			numeroNota = "" + nNota;
			RegAlterarValor("IDE\\ctgNNF", numeroNota, 1, context);
			log(16, "Numero da proxima nota contingencia [ " + nNota + " ]");
		}
		return xmlEnvio;
	}

	public void fnCriptografarContOff(String xmlEnvio, String caminho, String cnpjCTG) {
		
		byte[] xmlBytes = xmlEnvio.getBytes();
		byte[] cnpjCTGBytes = cnpjCTG.getBytes();

		/*
		 * Percorremos 1 por 1 a lista de bytes do XML somando a cada um o byte
		 * correspondente do CNPJ. Quando os bytes do CNPJ acabam e a lista ainda
		 * nao terminou, voltamos a usar o primeiro byte do CNPJ.
		 */
		byte[] newBytes = new byte[xmlBytes.length];
		int indiceCnpj = 0;
		for (int in = 0; in < xmlBytes.length; in++) {
			int corrigirByte = xmlBytes[in];
			int cnpjBytes;
			// Verifica se chegou no final do CNPJBytes
			if (indiceCnpj == cnpjCTGBytes.length) {
				indiceCnpj = 0;
			}
			cnpjBytes = cnpjCTGBytes[indiceCnpj++];
			
			// Fator de criptografia e correção
			corrigirByte += 87;
			newBytes[in] = (byte) (cnpjBytes - 3 + corrigirByte);
		}
		gerarArquivoBytes(newBytes, caminho, context);
	}

	/**
	 * Gera o XML de cancelamento de uma nota fiscal. Sem parametros informados,
	 * usa os dados da ultima nota emitida.
	 * 
	 * @param nNF:
	 *            Numero da nota a ser cancelada
	 * @param serie:
	 *            Serie da nota a ser cancelada
	 * @param chAcesso:
	 *            Chave de acesso da nota a ser cancelada
	 * @param protocoloAutorizacao:
	 *            Protocolo de autorizacao da nota
	 * @param justificativa:
	 *            Justificativa do cancelamento
	 * @return XML de cancelamento
	 */
	public String fnGerarCancelamento(String nNF, String serie, String chAcesso, String protocoloAutorizacao, String justificativa) {
		String back = "";
		try {
			if (fnVerificarEstadoNota() >= 1 && fnVerificarEstadoNota() <= 4) {
				RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1, context);
				throw new TelleviaException(1, "Cancelamento realizado com sucesso");
			} else {
				justificativa = fnTratarCaracteresEspeciais(justificativa, 1);
				if (fnTaVazio(nNF) && fnTaVazio(serie) && fnTaVazio(chAcesso) && fnTaVazio(protocoloAutorizacao) && fnTaVazio(justificativa)) {
					if (fnVerificarEstadoNota() == 6) {
						throw new TelleviaException(-100, "Estado da NFCe inv\u00e1lido para utilizar o m\u00e9todo");
					}
					Integer nNota = Integer.valueOf(pesquisarValor("IDE\\nNF", 1, context)) - 1;
					nNF = String.valueOf(nNota);
					serie = pesquisarValor("IDE\\Serie", 1, context);
					chAcesso = pesquisarValor("NFCE\\ChaveAcesso", 1, context);
					protocoloAutorizacao = pesquisarValor("NFCE\\ProtocoloAutorizacao", 1, context);
					// Gerando
					back = fnGerarXMLCancelamento(nNF, serie, chAcesso, protocoloAutorizacao, justificativa, false);
				} else if (fnTaVazio(nNF) && fnTaVazio(serie) && fnTaVazio(chAcesso)) {
					throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
				} else {
					// Gerando
					back = fnGerarXMLCancelamento(nNF, serie, chAcesso, protocoloAutorizacao, justificativa, false);
				}
			}
		} catch (TelleviaException e) {
			
			throw e;
		}
		return back;
	}

	/**
	 * Gera o XML de cancelamento de uma nota fiscal emitida em contingencia
	 * off-line, grava-o cifrado e executa o cancelamento. Sem parametros
	 * informados, usa os dados da ultima nota emitida.
	 * 
	 * @param nNF:
	 *            Numero da nota a ser cancelada
	 * @param serie:
	 *            Serie da nota a ser cancelada
	 * @param chAcesso:
	 *            Chave de acesso da nota a ser cancelada
	 * @param justificativa:
	 *            Justificativa do cancelamento
	 * @return retorno do cancelamento
	 */
	public String fnGerarCancelamentoContingencia(String nNF, String serie, String chAcesso, String justificativa) {
		String back = "";
		String retorno;
		String idEmpresa;
		String retornoTag;
		String caminho;
		try {
			if (fnVerificarEstadoNota() >= 1 && fnVerificarEstadoNota() <= 4) {
				RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1, context);
				throw new TelleviaException(1, "Encerramento realizado com sucesso");
			} else {
				justificativa = fnTratarCaracteresEspeciais(justificativa, 1);
				if (fnTaVazio(nNF) && fnTaVazio(serie) && fnTaVazio(chAcesso)) {
					Integer nNota = Integer.valueOf(pesquisarValor("IDE\\nNF", 1, context)) - 1;
					nNF = String.valueOf(nNota);
					serie = pesquisarValor("IDE\\Serie", 1, context);
					chAcesso = pesquisarValor("NFCE\\ChaveAcesso", 1, context);
					retorno = fnGerarXMLCancelamento(nNF, serie, chAcesso, "", justificativa, true);
				} else {
					// Gerando
					retorno = fnGerarXMLCancelamento(nNF, serie, chAcesso, "", justificativa, true);
				}
				String XMLCancelamento = retorno;
				String historico = pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, context);
				historico = historico.trim();
				if (historico.equals("1") && XMLCancelamento != null) {
					retornoTag = fnRetornarValorTagXML(XMLCancelamento, "ChaAcesso");
					fnGravarLocalArquivo(XMLCancelamento, "Canc" + retornoTag, ".xml", "", 1, context);
				}
				// Gerar PDF com XML
				if (pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, context).equals("1")) {
					caminho = pesquisarValor("EMIT\\CNPJ", 1, context);
					gerarPdf(XMLCancelamento, caminho + nNF + serie + "_XML", context);
				}
				idEmpresa = pesquisarValor("EMIT\\CNPJ", 1, context);
				retornoTag = pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
				StringBuffer strBuffer = new StringBuffer();
				caminho = idEmpresa + "_" + serie + nNF + ".ctgCanc";
				fnCriptografarContOff(XMLCancelamento, caminho, idEmpresa);
				cancelarNFCe(nNF, serie, chAcesso, "", strBuffer, retornoTag, true);
				back = strBuffer.toString();
			}
		} catch (TelleviaException e) {
			
			throw e;
		}
		return back;
	}

	public String fnGerarInutilizacao(String numeroInicial, String numeroFinal, String serie, String justificativa){
		String XMLInutilizacao = "";
		StringBuffer strBuffer = new StringBuffer("<Inutilizacao><ModeloDocumento>NFCe</ModeloDocumento><Versao>");
		try{
			if(!fnTaVazio(numeroInicial) && !fnTaVazio(numeroFinal) && !fnTaVazio(serie) && !fnTaVazio(justificativa)){
				String tipoAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
				String CNPJEmitente = pesquisarValor("EMIT\\CNPJ", 1, context);
				justificativa = fnTratarCaracteresEspeciais(justificativa, 1);
				String versaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
				if(versaoNT.equals("15002")){
					strBuffer.append("3.10").append("</Versao><CnpjEmissor>")
					         .append(CNPJEmitente).append("</CnpjEmissor><tpAmb>")
					         .append(tipoAmbiente).append("</tpAmb><NumeroInicial>")
					         .append(numeroInicial).append("</NumeroInicial><NumeroFinal>")
					         .append(numeroFinal).append("</NumeroFinal><Serie>")
					         .append(serie).append("</Serie><Justificativa>")
					         .append(justificativa).append("</Justificativa></Inutilizacao>");
				}else{
					strBuffer.append("4.00").append("</Versao><CnpjEmissor>")
					         .append(CNPJEmitente).append("</CnpjEmissor><tpAmb>")
					         .append(tipoAmbiente).append("</tpAmb><NumeroInicial>")
					         .append(numeroInicial).append("</NumeroInicial><NumeroFinal>")
					         .append(numeroFinal).append("</NumeroFinal><Serie>")
					         .append(serie).append("</Serie><Justificativa>")
					         .append(justificativa).append("</Justificativa></Inutilizacao>");
				}
				XMLInutilizacao = strBuffer.toString();
				
				String nomeArquivo = "XML_Inutilizacao.xml";
				apagarArquivo(nomeArquivo,context);
				gerarArquivo(XMLInutilizacao, nomeArquivo,context);
			}else{
				throw new TelleviaException(-99, "Parametros obrigatorios nao preenchidos");
			}
		} catch (TelleviaException e) {
			throw e;
		}
		
		return XMLInutilizacao;
	}
}
