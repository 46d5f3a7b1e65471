package br.com.tellevia.framework.mobile;

import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import java.util.ArrayList;
import java.util.Map;

/**
 * Facade over the NFCe, NFSe and SAT engines. Each entry point builds its engine on first use and
 * then calls GerarXmlAuxiliar. On TelleviaException it returns an error code when TRATAEXCECAO is
 * "FALSE" and rethrows for any other value.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

	private Context context;
	private Map<String, String> mpConstFramework;
	private Sat sat;
	private NFCe nf;
	private NFSe ns;
	private boolean iniciadoNFCe = false;
	private boolean iniciadoNFSe = false;
	private boolean iniciadoSAT = false;
	private StringBuilder empCK_Nfse;
	private StringBuilder empPK_Nfse;
	private StringBuilder empCO_Nfse;

	public int iTEF_ImprimirResposta_NFCe(String strRespostaTEF, int indiceImagem, int via, int pagina) {

		int eRetorno;
		String sBuffer;

		log(1, "iTEF_ImprimirResposta_NFCe(" + strRespostaTEF + ", " + indiceImagem + ", " + via + ", " + pagina + ")");

		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();
			sBuffer = nf.geraLayoutTef(strRespostaTEF, indiceImagem);

			log(16, "Buffer gerado para impressao [ " + sBuffer + " ]");

			eRetorno = enviarComando(sBuffer);
		} catch (TelleviaException excecao) {
			// Only the exact text "FALSE" turns exceptions into return codes. Any other value
			// rethrows, and a missing key fails with NullPointerException.
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "iTEF_ImprimirResposta_NFCe(" + excecao.getMessage() + ")");
				return excecao.getCode();
			}

			log(16, "iTEF_ImprimirResposta_NFCe(" + excecao.toString() + ")");
			throw excecao;
		}

		log(16, "iTEF_ImprimirResposta_NFCe(" + eRetorno + ")");
		return eRetorno;
	}

	public int eGerarQrCode_NFCe(String strUrlQrCode, String strNota) {

		log(1, "eGerarQrCode_NFCe(" + strUrlQrCode + ", " + strNota + ")");

		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}

			// The 650 limit counts the untrimmed text, so 640 characters plus 20 spaces is
			// rejected even though the trimmed URL would fit.
			if (strUrlQrCode.length() > 650) {
				throw new TelleviaException(-99, "Parametro strUrlQrcode deve conter no maximo 650 caracteres");
			}

			Utils.fnGerarQrCode(strUrlQrCode.trim(), strNota, 400, 400, context);
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "eGerarQrCode_NFCe(" + excecao.getMessage() + ")");
				return excecao.getCode();
			}

			log(16, "eGerarQrCode_NFCe(" + excecao.toString() + ")");
			throw excecao;
		}

		log(16, "eGerarQrCode_NFCe(" + 1 + ")");
		return 1;
	}

	public int tEnviarEmail_NFCe(String strDadosEmail) {

		int eRetorno;

		log(1, "tEnviarEmail_NFCe(" + strDadosEmail + ")");

		try {
			if (!iniciadoNFCe) {
				construtorNFCe();
			}

			nf.GerarXmlAuxiliar();
			eRetorno = nf.fnEnviarEmail(strDadosEmail);
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tEnviarEmail_NFCe(" + excecao.getMessage() + ")");
				return excecao.getCode();
			}

			log(16, "tEnviarEmail_NFCe(Erro: " + excecao.toString() + ")");
			throw excecao;
		}

		log(16, "tEnviarEmail_NFCe(" + eRetorno + ")");
		return eRetorno;
	}

	public int RegAlterarValor_NFSe(String strCaminhoRegistro, String strConteudo) {

		// Stays -1 if Utils.RegAlterarValor throws. In that case the error branch logs Utils.erro
		// but returns this -1.
		int eRetorno = -1;

		log(1, "RegAlterarValor_NFSe(" + strCaminhoRegistro + ", " + strConteudo + ")");

		try {
			if (!iniciadoNFSe) {
				construtorNFSe();
			}

			ns.GerarXmlAuxiliar();
			eRetorno = Utils.RegAlterarValor(strCaminhoRegistro, strConteudo, 0, context);

			log(16, "RegAlterarValor_NFSe(" + eRetorno + ", Tag: " + strCaminhoRegistro + " | Valor: " + strConteudo + ")");
			return eRetorno;
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "RegAlterarValor_NFSe(" + Utils.erro + ")");
				return eRetorno;
			}

			log(16, "RegAlterarValor_NFSe(" + excecao.toString() + ")");
			throw excecao;
		}
	}

	/**
	 * strConteudo is a caller-supplied buffer that receives the value. Its contents are not logged
	 * on entry.
	 */
	public int RegRetornarValor_NFSe(String strCaminhoRegistro, char[] strConteudo) {

		int eRetorno = -1;

		log(1, "RegRetornarValor_NFSe(" + strCaminhoRegistro + ", " + ")");

		try {
			if (!iniciadoNFSe) {
				construtorNFSe();
			}

			ns.GerarXmlAuxiliar();
			eRetorno = Utils.retornarValorTag(strCaminhoRegistro, strConteudo, 0, context);

			log(16, "RegRetornarValor_NFSe(" + eRetorno + ", Tag: " + strCaminhoRegistro + " | Retorno: " + Utils.fnCharToString(strConteudo) + ")");
			return eRetorno;
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "RegRetornarValor_NFSe(" + Utils.erro + ")");
				return eRetorno;
			}

			log(16, "RegRetornarValor_NFSe(" + excecao.toString() + ")");
			throw excecao;
		}
	}

	public int aCFAbrir_NFSe(String strRpsNumero, String strRpsSerie, String strRpsLote, String strRpsTipo, String strRpsDataEmissao, String strRpsStatus, String strPrestCNPJCPF,
			String strPrestInscricaoMunicipal, String strTomaCNPJCPF, String strTomaInscricaoMunicipal, String strTomaRazaoSocial, String strInscricaoEstadual) {

		int eRetorno;

		log(1, "aCFAbrir_NFSe(" + strRpsNumero + ", " + strRpsSerie + ", " + strRpsTipo + ", " + strRpsDataEmissao + ", " + strRpsStatus + ", " + strPrestCNPJCPF
				+ ", " + strPrestInscricaoMunicipal + ", " + strTomaCNPJCPF + ", " + strTomaInscricaoMunicipal + ", " + strTomaRazaoSocial + ", " + strInscricaoEstadual + ")");

		try {
			if (!iniciadoNFSe) {
				construtorNFSe();
			}

			ns.GerarXmlAuxiliar();
			// Array positions must match what abrirNFSePersistencia reads, so reordering these
			// assignments changes the meaning of each field.
			String[] dados = new String[12];

			dados[0] = strRpsNumero;
			dados[1] = strRpsSerie;
			dados[2] = strRpsLote;
			dados[3] = strRpsTipo;
			dados[4] = strRpsDataEmissao;
			dados[5] = strRpsStatus;
			dados[6] = strPrestCNPJCPF;
			dados[7] = strPrestInscricaoMunicipal;
			dados[8] = strTomaCNPJCPF;
			dados[9] = strTomaInscricaoMunicipal;
			dados[10] = strTomaRazaoSocial;
			dados[11] = strInscricaoEstadual;

			eRetorno = ns.abrirNFSePersistencia(dados);
			log(16, "aCFAbrir_NFSe(" + eRetorno + ")");
			return eRetorno;
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "aCFAbrir_NFSe(" + excecao.getMessage() + ")");
				return excecao.getCode();
			}

			log(16, "aCFAbrir_NFSe(" + excecao.toString() + ")");
			throw excecao;
		}
	}

	public int acfVender_NFSe(String strNFSeCodigoServico, String strNFSeAliquotaServicos, String strNFSeDiscriminacaoServicos, String strItemNumero,
			String strItemDescricao, String strItemValorUnitario, String strItemQuantidade, String strItemUnidadeMedida, String strItemDesconto, String strItemTabelaPrecos, String strCNAE,
			String strTributacaoMunicipal, String strValorTributosAprox) {

		int eRetorno;

		log(1, "acfVender_NFSe(" + strNFSeCodigoServico + ", " + strNFSeAliquotaServicos + ", " + strNFSeDiscriminacaoServicos + ", " + strItemNumero + ", " + strItemDescricao + ", "
				+ strItemValorUnitario + ", " + strItemQuantidade + ", " + strItemUnidadeMedida + ", " + strItemDesconto + ", " + strItemTabelaPrecos + ", " + strCNAE + ", "
				+ strTributacaoMunicipal + ", " + strValorTributosAprox + ")");

		try {
			if (!iniciadoNFSe) {
				construtorNFSe();
			}

			ns.GerarXmlAuxiliar();
			String[] dadosItem = new String[13];

			dadosItem[0] = strNFSeCodigoServico;
			dadosItem[1] = strNFSeAliquotaServicos;
			dadosItem[2] = strNFSeDiscriminacaoServicos;
			dadosItem[3] = strItemNumero;
			dadosItem[4] = strItemDescricao;
			dadosItem[5] = strItemValorUnitario;
			dadosItem[6] = strItemQuantidade;
			dadosItem[7] = strItemUnidadeMedida;
			dadosItem[8] = strItemDesconto;
			dadosItem[9] = strItemTabelaPrecos;
			dadosItem[10] = strCNAE;
			dadosItem[11] = strTributacaoMunicipal;
			dadosItem[12] = strValorTributosAprox;

			eRetorno = ns.venderNFCePersistencia(dadosItem);
			log(16, "acfVender_NFSe(" + eRetorno + ")");
			return eRetorno;
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "acfVender_NFSe(" + Utils.erro + ")");
				// This method returns Utils.erro, not the exception's own code.
				return Utils.erro;
			}

			log(16, "acfVender_NFSe(" + excecao.toString() + ")");
			throw excecao;
		}
	}

	public int tcfEncerrar_NFSe(String strRpsChaveIdentificacao) {

		String RpsNumero;
		int count;
		int cont = 0;
		String situation = null;
		String hist = "NFSe\\HistoricoXML";
		int eRetorno;

		String strXmlConsulta;
		String strConsulta = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>N</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
		String timeout = "NFSe\\TimeoutRet";

		log(1, "tcfEncerrar_NFSe(" + strRpsChaveIdentificacao + ")");

		try {
			if (!iniciadoNFSe) {
				construtorNFSe();
			}

			ns.GerarXmlAuxiliar();
			String[] pRetorno = new String[1];
			ns.encerrarNFSePersistencia(strRpsChaveIdentificacao);
			String strXml = ns.gerarXmlEnvio();
			// Removes the declaration only when it is followed by CRLF, then joins all lines. The
			// sent XML and the saved history copy are therefore single-line.
			strXml = strXml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "").replace("\r\n", "");

			String pagarHist = Utils.pesquisarValor(hist, 0, context);

			// History is saved only when the setting is exactly "1". The file is named
			// CNPJ_RPSNumero_RPSSerie.xml, e.g. prestador 123, RPS 45, series 1 gives
			// 123_45_1.xml.
			if (pagarHist.equals("1")) {
				log(16, "HistoricoXML [ 1 ]");
				String CNPJ = Utils.fnRetornarValorTagXML(strXml, "CNPJ_prest");
				String RPSNumero = Utils.fnRetornarValorTagXML(strXml, "RPSNumero");
				String RPSSerie = Utils.fnRetornarValorTagXML(strXml, "RPSSerie");
				String NomeArquivo = (CNPJ + "_" + RPSNumero + "_" + RPSSerie);

				log(16, "Nome do arquivo gravado [ " + NomeArquivo + ".xml" + " ]");
				Utils.fnGravarLocalArquivo(strXml, NomeArquivo, ".xml", "", 0, context);
			}

			// Must run before the send. The three empX_Nfse builders are read just below and have
			// no other assignment in this class.
			this.memorizarInformacoesEnvioNfse();

			eRetorno = wsEnviarCupomNFSe(strXml, empPK_Nfse.toString(), empCO_Nfse.toString(), empCK_Nfse.toString(), pRetorno, "", true, false);

			String[] txt = new String[1];

			txt[0] = "";

			// Any result other than 1 sets Utils.erro to -1 and aborts before polling. The stored
			// rpsNumero is then not advanced.
			if (ns.fnVerificarRetornoWebServiceNFSe(pRetorno[0], txt) != 1) {
				Utils.erro = -1;
				log(16, "Erro ao enviar nota ao WebService [ " + txt[0] + " ]");
				throw new TelleviaException(txt[0]);
			}

			RpsNumero = Utils.pesquisarValor("NFSe\\rpsNumero", 0, context);
			String sRpsSerie = Utils.pesquisarValor("NFSe\\rpsSerie", 0, context);

			// Queries by the number and series stored in the settings, with the same number as
			// both start and end of the range.
			strXmlConsulta = ns.consultaNFSe("NUM", RpsNumero, RpsNumero, sRpsSerie, "");
			strXmlConsulta = strXmlConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "").replace("\r\n", "");

			// TimeoutRet is a count of query attempts, not seconds. Each answered query that is
			// not 100 waits 3 s, so 10 allows about 30 s plus request time. A non-numeric value
			// throws NumberFormatException, which bypasses the TRATAEXCECAO handling.
			count = Integer.valueOf(Utils.pesquisarValor(timeout, 0, context));

			// Consulta a situacao da nota ate obter o codigo 100 ou esgotar as tentativas
			while (cont < count) {
				String strRetornoConsulta = fnConsultaNFSe(strXmlConsulta, strConsulta);

				// A null reply uses up an attempt without waiting.
				if (strRetornoConsulta != null) {
					situation = Utils.fnRetornarValorTagXML(strRetornoConsulta, "DocSitCodigo");

					if (situation.trim().equals("100")) {
						break;
					}

					// An interruption is ignored and polling carries on.
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
				}

				cont++;
			}

			// situation keeps the last code read, and only 100 counts as success. On success the
			// stored rpsNumero goes up by one, e.g. "57" becomes "58", and the method returns the
			// result of GerarArquivoFormatadoNF_NFSe.
			if (situation != null && situation.trim().equals("100")) {
				int newRpsNumero = Integer.valueOf(RpsNumero) + 1;

				Utils.RegAlterarValor("NFSe\\rpsNumero", String.valueOf(newRpsNumero), 0, context);
				log(16, "rpsNumero [ " + newRpsNumero + " ]");
				eRetorno = GerarArquivoFormatadoNF_NFSe();
			} else {
				throw new TelleviaException(-1, "Nao foi possivel obter retorno desta nota. Falha na comunicacao com servidor.");
			}

			log(16, "tcfEncerrar_NFSe(" + eRetorno + ")");
			return eRetorno;
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tcfEncerrar_NFSe(" + excecao.getMessage() + ")");
				return excecao.getCode();
			}

			log(16, "tcfEncerrar_NFSe(" + excecao.toString() + ")");
			throw excecao;
		}
	}

	public void memorizarInformacoesEnvioNfse() {
		// Fixed 100-character buffers. trim also removes trailing NUL padding, since '\0' is below
		// space.
		char[] empCK = new char[100];
		char[] empCO = new char[100];
		char[] empPK = new char[100];

		Utils.retornarValorTag("NFSe\\EmpCK", empCK, 0, context);
		Utils.retornarValorTag("NFSe\\EmpPK", empPK, 0, context);
		Utils.retornarValorTag("NFSe\\EmpCO", empCO, 0, context);

		this.empCK_Nfse = new StringBuilder(String.valueOf(empCK).trim());
		this.empPK_Nfse = new StringBuilder(String.valueOf(empPK).trim());
		this.empCO_Nfse = new StringBuilder(String.valueOf(empCO).trim());
	}

	public int ImprimeCodBarras(String strTipoCodBarras, String strCodBarras, String strAlturaCodBarras, String strCaracteresCodBarras) {

		int eRetorno;
		char[] pRetorno;

		log(1, "ImprimeCodBarras(" + strTipoCodBarras + ", " + strCodBarras + ", " + strAlturaCodBarras + ", " + strCaracteresCodBarras + ")");

		try {
			String Erro = ":E00";
			eRetorno = enviarComando(Utils.ImprimeCodBarras(strTipoCodBarras, strCodBarras, strAlturaCodBarras, strCaracteresCodBarras));

			// -1 from enviarComando means the command was not sent, so no response is read.
			if (eRetorno == -1) {
				throw new TelleviaException(-1, "Erro encontrado: Erro ao enviar comando");
			}

			// A response is expected only for non-QRCODE types whose character parameter has no
			// 'H'. It is read into 6 characters and must contain ":E00". In that case the returned
			// value is the one from respostaComando.
			if (!strTipoCodBarras.equals("QRCODE") && (!strCaracteresCodBarras.contains("H"))) {
				pRetorno = new char[6];

				eRetorno = respostaComando(pRetorno);

				String sRetorno = String.valueOf(pRetorno);

				if (sRetorno.contains(Erro) == false) {
					throw new TelleviaException(-1, "Erro encontrado: Resposta do comando incompleta");
				}
			}

			log(16, "ImprimeCodBarras(" + eRetorno + ")");
			return eRetorno;
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "ImprimeCodBarras(" + excecao.getMessage() + ")");
				return excecao.getCode();
			}

			log(16, "ImprimeCodBarras(" + excecao.toString() + ")");
			throw excecao;
		}
	}

	public int tEnviarXML_SAT_Tellevia(String strXML) {

		int eRetorno;

		log(1, "tEnviarXML_SAT_Tellevia(" + strXML + ")");

		try {
			if (!iniciadoSAT) {
				construtorSAT();
			}

			sat.GerarXmlAuxiliar();
			eRetorno = sat.fnEnviarXML_SAT(strXML, context, getTimeout());
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tEnviarXML_SAT_Tellevia(" + excecao.getMessage() + ")");
				return excecao.getCode();
			}

			log(16, "tEnviarXML_SAT_Tellevia(" + excecao.toString() + ")");
			throw excecao;
		}

		log(16, "tEnviarXML_SAT_Tellevia(" + eRetorno + ")");
		return eRetorno;
	}

	/**
	 * @return Retorna o numero de documentos fiscais emitidos em contingencia
	 */
	public int rNumDocsContingencia_SAT() {

		int eRetorno;

		log(1, "rNumDocsContingencia_SAT()");

		try {
			if (!iniciadoSAT) {
				construtorSAT();
			}

			sat.GerarXmlAuxiliar();

			ArrayList<byte[]> lista = new ArrayList<byte[]>();
			Utils.lerArquivosMesmaExt(".ctgSAT", lista, context);
			eRetorno = lista.size();

			// No files is reported as code 0. With TRATAEXCECAO "FALSE" the caller gets 0, just as
			// an empty count would look.
			if (eRetorno == 0) {
				throw new TelleviaException(0, "Nenhum arquivo encontrado");
			}
		} catch (TelleviaException excecao) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "rNumDocsContingencia_SAT(" + excecao.getMessage() + ")");
				return excecao.getCode();
			}

			log(16, "rNumDocsContingencia_SAT(" + excecao.toString() + ")");
			throw excecao;
		}

		log(16, "rNumDocsContingencia_SAT(" + eRetorno + ")");
		return eRetorno;
	}

	public int tEnviarContingencia_SAT(int indice) {
	    log(1, "tEnviarContingencia_SAT(" + indice + ")");

	    int eRetorno = -1;
	    try {
	        if (!iniciadoSAT) {
	            construtorSAT();
	        }

	        sat.GerarXmlAuxiliar();

	        ArrayList<byte[]> lista = new ArrayList<byte[]>();
	        String[] vetSaida = Utils.lerArquivosMesmaExt(".ctgSAT", lista, context);
	        if (lista.size() == 0) {
	            throw new TelleviaException(0, "Nao existem notas em contingencia");
	        }

	        // 0 means send every stored file. A nonzero indice limits how many entries are sent
	        // and sizes saida.
	        if (indice == 0) {
	            indice = lista.size();
	        }

	        String[] saida = new String[indice];

	        for (int i = 0; i < lista.size(); i++) {
	            try {
	                // Files are decoded as ISO-8859-1. If decoding fails the entry stays null and
	                // is skipped when sending.
	                saida[i] = new String(lista.get(i), "ISO-8859-1");
	            } catch (Exception ex) {
	            }
	        }

	        // eRetorno keeps only the result of the last file sent, and stays -1 if nothing was
	        // sent.
	        for (int i = 0; i < indice; i++) {
	            if (saida[i] != null) {
	                eRetorno = sat.fnEnviarXML_SAT(saida[i], getContext(), getTimeout());
	            }
	        }

	        // The follow-up check runs only when that last send returned 1. It receives the file
	        // list from lerArquivosMesmaExt.
	        if(eRetorno == 1) {
	            int tipoAmbiente = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context));
	            sat.fnVerificaRetornoCont_SAT(indice, tipoAmbiente, vetSaida);
	        }

	        // A null file list forces a return of 0 whatever the sends returned.
	        if (vetSaida == null)
	            eRetorno = 0;
	    } catch (TelleviaException excecao) {
	        if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	            log(16, "tEnviarContingencia_SAT(" + excecao.getMessage() + ")");
	            return excecao.getCode();
	        }

	        log(16, "tEnviarContingencia_SAT(" + excecao.toString() + ")");
	        throw excecao;
	    }

	    log(16, "tEnviarContingencia_SAT(" + eRetorno + ")");
	    return eRetorno;
	}

}
