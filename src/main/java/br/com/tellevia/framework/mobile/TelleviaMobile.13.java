package br.com.tellevia.framework.mobile;

import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import java.util.HashMap;
import java.util.Map;

/**
 * Facade over NFC-e and SAT operations. Each public method builds the NFCe helper on first use and
 * returns 1 on success. On a TelleviaException it either returns the error code or rethrows,
 * depending on TRATAEXCECAO.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

	private boolean iniciadoNFCe = false;
	private boolean iniciadoSAT = false;

	private NFCe nf;
	private Sat sat;
	private Context context;
	private Map<String, String> mpConstFramework;

	private StringBuilder nomeImpressora_Nfce;
	private StringBuilder tipoAmbiente_Nfce;
	private StringBuilder empCK_Nfce;
	private StringBuilder empPK_Nfce;
	private StringBuilder empCO_Nfce;

	/**
	 * Reads the sending settings into fields. Each value is read into a 100-char buffer and
	 * trimmed.
	 */
	public void memorizarInformacoesEnvioNfce() {

		char[] psz_NomeImpressora = new char[100];
		char[] psz_EmpCK = new char[100];
		char[] psz_EmpCO = new char[100];
		char[] psz_EmpPK = new char[100];
		char[] psz_Ambiente = new char[100];
		Utils.retornarValorTag("CONFIGURACAO\\TipoAmbiente", psz_Ambiente, 1,
				context);
		Utils.retornarValorTag("CONFIGURACAO\\EmpCK", psz_EmpCK, 1, context);
		Utils.retornarValorTag("CONFIGURACAO\\EmpPK", psz_EmpPK, 1, context);
		Utils.retornarValorTag("CONFIGURACAO\\EmpCO", psz_EmpCO, 1, context);
		Utils.retornarValorTag("CONFIGURACAO\\Impressora", psz_NomeImpressora,
				1, context);

		// trim also removes the trailing '\0' padding of the 100-char buffers, because String.trim
		// strips every character up to U+0020.
		empCK_Nfce = new StringBuilder(String.valueOf(psz_EmpCK).trim());
		empPK_Nfce = new StringBuilder(String.valueOf(psz_EmpPK).trim());
		empCO_Nfce = new StringBuilder(String.valueOf(psz_EmpCO).trim());
		tipoAmbiente_Nfce = new StringBuilder(String.valueOf(psz_Ambiente)
				.trim());
		nomeImpressora_Nfce = new StringBuilder(String.valueOf(
				psz_NomeImpressora).trim());
	}

	public int rAvisoErro_NFCe(char[] pszCodigo, char[] pszDescricao) {
		StringBuilder szCodigo = null;
		StringBuilder szDescricao = null;
		String emissor = null;

		this.log(1, "rAvisoErro_NFCe( , )");

		int iRetorno = -1;

		try {
			// NFCe is built lazily on the first call that needs it.
			if (!iniciadoNFCe)
				construtorNFCe();

			szCodigo = new StringBuilder();
			szDescricao = new StringBuilder();

			nf.GerarXmlAuxiliar();

			emissor = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1,
					context);
			// Com o SAT habilitado, o aviso vem do SAT
			if (emissor.equals("1")) {
				// The SAT is only constructed when the SAT emissor is enabled.
				if (!iniciadoSAT) {
					construtorSAT();
				}
				
				Utils.fnStringToChar(sat.getCodAvisoErro(), pszCodigo);
				Utils.fnStringToChar(sat.getMsgAvisoErro(), pszDescricao);
				
				// On the SAT path success is always reported. The texts come from the SAT, not
				// from the NFC-e reply.
				iRetorno = 1;
			} else {
				iRetorno = nf.fnAvisoErro(szCodigo, szDescricao);

				Utils.fnStringToChar(String.valueOf(szCodigo), pszCodigo);
				Utils.fnStringToChar(String.valueOf(szDescricao), pszDescricao);
			}
			

		} catch (TelleviaException e) {
			// With "FALSE" the error code is returned. Any other value logs the error and rethrows
			// it.
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				this.log(16, ExceptionCallFormatter.format(e, new StringBuilder("rAvisoErro_NFCe("),")"));
				return e.getCode();
			} else {
				this.log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder("rAvisoErro_NFCe("),")"));
				throw e;
			}
		}

		this.log(16, CallAppendFormatter.format("rAvisoErro_NFCe(", iRetorno, ", Codigo: ").append(Utils.fnCharToString(pszCodigo)).append(" | Descricao: ").append(Utils.fnCharToString(pszDescricao)).append(")").toString());

		return iRetorno;
	}

	public int eCompararDataHora_NFCe(char[] pszRetorno) {
		this.log(1, "eCompararDataHora_NFCe()");

		String[] pszRetSefaz;
		int iRetorno = -1;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			char[] psz_Emissor = new char[100];

			Utils.retornarValorTag("CONFIGURACAO\\Emissor", psz_Emissor, 1,
					context);

			// Verifica qual emissor está sendo usado
			if (!new String(psz_Emissor).trim().equals("ELGIN")) {
				String pszParametroAdicionais = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";

				// Only the exact UTF-8 declaration followed by "\r\n" is removed, so the query
				// goes out without a declaration; any other form of the header stays in the text.
				String temp = nf
						.fnGerarConsulta("", "", "", "", "", 0)
						.replace(
								"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n",
								"");

				pszRetSefaz = envioWSDadosXMLAuxiliar(temp,
						pszParametroAdicionais, new String[1], false, true);
				nf.retornaConfHora(pszRetSefaz[0], pszRetorno);

				String tagNT = Utils.fnRetornarValorTagXML(pszRetSefaz[0],
						"NTEmVigor");

				// Empty tags leave the stored configuration unchanged.
				if (!tagNT.trim().isEmpty()) {
					// iRetorno is set only by the NT and QR code updates. With neither tag
					// present, or with the ELGIN emissor, the method returns -1 even when nothing
					// failed.
					iRetorno = Utils.RegAlterarValor(
							"CONFIGURACAO\\NT\\VersaoNT",
							tagNT.replaceAll("[^0-9]+", ""), 1, context);
				}

				String tagVersao = Utils.fnRetornarValorTagXML(pszRetSefaz[0],
						"VersaoQRCode");

				if (!tagVersao.trim().isEmpty()) {
					iRetorno = Utils.RegAlterarValor(
							"CONFIGURACAO\\VersaoQRCode", tagVersao, 1, context);
				}

				String tagResponsavelTecnico = Utils.fnRetornarValorTagXML(
						pszRetSefaz[0], "ResponsavelTecnico");

				// The technical-responsible subfields are copied only when the block is present.
				if (!tagResponsavelTecnico.trim().isEmpty()) {

					Utils.RegAlterarValor("infRespTec\\CNPJ",
							Utils.fnRetornarValorTagXML(tagResponsavelTecnico,
									"CNPJ"), 1, context);
					Utils.RegAlterarValor("infRespTec\\xContato",
							Utils.fnRetornarValorTagXML(tagResponsavelTecnico,
									"Contato"), 1, context);
					Utils.RegAlterarValor("infRespTec\\email",
							Utils.fnRetornarValorTagXML(tagResponsavelTecnico,
									"Email"), 1, context);
					Utils.RegAlterarValor("infRespTec\\Fone",
							Utils.fnRetornarValorTagXML(tagResponsavelTecnico,
									"Fone"), 1, context);
					Utils.RegAlterarValor("infRespTec\\idCSRT",
							Utils.fnRetornarValorTagXML(tagResponsavelTecnico,
									"IdCSRT"), 1, context);
					Utils.RegAlterarValor("infRespTec\\CSRT",
							Utils.fnRetornarValorTagXML(tagResponsavelTecnico,
									"CSRT"), 1, context);

				}

				String tagSerieContingencia = Utils.fnRetornarValorTagXML(
						pszRetSefaz[0], "SerieContingencia");

				if (!tagSerieContingencia.trim().isEmpty()) {
					Utils.RegAlterarValor("CONFIGURACAO\\SerieContingencia",
							tagSerieContingencia, 1, context);
				}
			}
			
			this.log(16, "eCompararDataHora_NFCe(" + iRetorno + ", "
					+ Utils.fnCharToString(pszRetorno) + ")");

		} catch (TelleviaException e) {
			// Both "TRUE" and "FALSE" return the error code here; the exception is rethrown only
			// when TRATAEXCECAO holds any other value. mpConstFramework must contain the key, or
			// the lookup yields null before the comparison.
			if (mpConstFramework.get("TRATAEXCECAO").equals("TRUE")
					|| mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				this.log(16, ExceptionCallFormatter.format(e, new StringBuilder("eCompararDataHora_NFCe("),")"));
				return e.getCode();
			} else {
				this.log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder("eCompararDataHora_NFCe("),")"));
				throw e;
			}
		}

		return iRetorno;
	}

	public int confNumSeriesNF_NFCe(String pszSerie, String pszSerie_NFHE) {
		String pszNomeMetodo = "confNumSeriesNF_NFCe(";

		this.log(1, ArgListLogFormatter.format("confNumSeriesNF_NFCe(", pszSerie, ", ", pszSerie_NFHE, ")"));

		int iRetorno = -1;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			// Verifica a série
			iRetorno = nf.fnVerificarSeries("Serie", pszSerie);
			// Both series are validated before any web service call, and the first failure is
			// returned unchanged.
			if (iRetorno != 1) {
				this.log(16, new StringBuilder(pszNomeMetodo).append(iRetorno).append(")").toString());
				return iRetorno;
			}

			// Verifica a série de contingência
			iRetorno = nf.fnVerificarSeries("ctgSerie", pszSerie_NFHE);
			if (iRetorno != 1) {
				this.log(16, new StringBuilder(pszNomeMetodo).append(iRetorno).append(")").toString());
				return iRetorno;
			}

			// Atualiza o número da série
			String pszParametrosConsulta = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";

			String[] pszRetSefaz = new String[1];

			String temp = nf
					.fnGerarConsulta("NUM", "0", "0", pszSerie, "", 1)
					.replace(
							"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n",
							"");

			// The return value is ignored and the reply is read back from pszRetSefaz, so this
			// call must fill the array it is given.
			envioWSDadosXMLAuxiliar(temp, pszParametrosConsulta,
					pszRetSefaz, true, true);

			// The contingency series is only updated after the main series succeeded.
			iRetorno = nf.fnAtualizarSerieNNF("Serie", pszSerie,
					pszRetSefaz[0]);
			if (iRetorno != 1) {
				this.log(16, new StringBuilder(pszNomeMetodo).append(iRetorno).append(")").toString());
				return iRetorno;
			}

			// Atualiza o número da série de contingência
			String[] pszRetSefazCtg = new String[1];

			temp = nf.fnGerarConsulta("NUM", "0", "0", pszSerie_NFHE, "", 1)
					.replace(
							"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n",
							"");

			envioWSDadosXMLAuxiliar(temp, pszParametrosConsulta,
					pszRetSefazCtg, true, true);

			iRetorno = nf.fnAtualizarSerieNNF("ctgSerie", pszSerie_NFHE,
					pszRetSefazCtg[0]);
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				this.log(16, ExceptionCallFormatter.format(e, new StringBuilder("confNumSeriesNF_NFCe("),")"));
				return e.getCode();
			} else {
				this.log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder("confNumSeriesNF_NFCe("),")"));
				throw e;
			}
		}

		this.log(16, IntArgLogFormatter.format("confNumSeriesNF_NFCe(", iRetorno, ")"));

		return iRetorno;
	}

	public int rRetornarInformacao_NFCe(String pszTipoIntervalo,
			String pszInfo1, String pszCnpj, String pszTagNFe,
			String pszIdentificador, String pszCampo, char[] pszRetorno) {

		this.log(1, ClosingParenLogFormatter.format(ChainedArgFormatter.format(ArgListFormatter.format("rRetornarInformacao_NFCe(", pszTipoIntervalo, ", ", pszInfo1, ", "), pszCnpj, ", ", pszTagNFe, ", "), pszIdentificador, ", ", pszCampo, ", )"));

		int iRetorno = -1;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			// These branches only validate pszTipoIntervalo. Values other than DATA, CHAVE or NUM
			// fail with -99 before any request is built.
			if (pszTipoIntervalo.equals("DATA")) {

			} else if (pszTipoIntervalo.equals("CHAVE")) {

			} else if (pszTipoIntervalo.equals("NUM")) {

			} else {
				throw new TelleviaException(-99,
						"Deve ser informato um tipo de intervalo valido no parametro 'pszTipoIntervalo'.");
			}

			nf.GerarXmlAuxiliar();

			String pszParametrosConsulta = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";

			String temp = nf
					.fnGerarConsulta(pszTipoIntervalo, pszInfo1, pszCnpj,
							pszTagNFe, pszIdentificador, 1)
					.replace(
							"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n",
							"");

			String[] pszRetSefaz = new String[100];

			pszRetSefaz = envioWSDadosXMLAuxiliar(temp, pszParametrosConsulta,
					pszRetSefaz, false, false);

			// An empty reply is an error here, rather than an empty result.
			if (pszRetSefaz[0] == null)
				throw new TelleviaException(-1, "Erro ao pesquisar dados da(s) nota(s).");

			String pszRetornoAux = "";
			String[] pszCampoSplitted = null;
			iRetorno = -1;
			// Replies fill the array from index 0, so the first null marks the end.
			for (String temp2 : pszRetSefaz) {
				if (temp2 == null)
					break;

				// split takes a regular expression, so the plus sign is escaped. With pszCampo
				// "1+5", each note adds the values of fields 1 and 5 with no separator between
				// them.
				if (pszCampo.trim().contains("+"))
					pszCampoSplitted = pszCampo.split("\\+");

				if (pszCampoSplitted != null) {
					for (String campos : pszCampoSplitted) {
						pszRetornoAux += nf.fnRetornarInformacao(
								temp2.trim(), campos);
					}
				} else {
					pszRetornoAux += nf.fnRetornarInformacao(temp2.trim(),
							pszCampo);
				}

				// Every note ends with ";", even the last one. Two notes with fields "1+5" give
				// "a1b1;a2b2;".
				pszRetornoAux += ";";

				iRetorno = 1;
			}

			Utils.fnStringToChar(pszRetornoAux, pszRetorno);
			this.log(16, "rRetornarInformacao_NFCe(" + iRetorno
					+ ", Retorno: " + Utils.fnCharToString(pszRetorno) + ")");

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				this.log(16, ExceptionCallFormatter.format(e, new StringBuilder("rRetornarInformacao_NFCe("),")"));
				return e.getCode();
			} else {
				this.log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder("rRetornarInformacao_NFCe("),")"));
				throw e;
			}
		}

		return iRetorno;
	}

	public int rRecuperarXML_NFCe(String pszDataI, String pszDataF,
			String pszCnpj, String pszPathArqResposta) {

		this.log(1, ClosingParenLogFormatter.format(ArgListFormatter.format("rRecuperarXML_NFCe(", pszDataI, ", ", pszDataF, ", "), pszCnpj, ", ", pszPathArqResposta, ")"));

		int iRetorno = -1;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			String pszParametrosConsulta = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>N</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>N</Eventos></ParametrosConsulta>";

			String temp = nf
					.fnGerarConsulta("DATA", pszDataI, pszDataF, "", "", 1)
					.replace(
							"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n",
							"");

			// The reply buffer holds up to 50000 notes for a date range.
			String[] pszRetSefaz = new String[50000];

			pszRetSefaz = envioWSDadosXMLAuxiliar(temp, pszParametrosConsulta,
					pszRetSefaz, false, true);

			HashMap<String, String> retTags = null;

			for (int count = 0; count < pszRetSefaz.length; count++) {
				String temp2 = pszRetSefaz[count];

				if (temp2 == null)
					break;

				retTags = nf.xmlBase64ParaUTF(temp2, context);

				// Grava o XML da nota cujo código confere
				if (retTags.get("COD").equals(pszCnpj)) {
					nf.gravarArquivoTXTXml(retTags.get("XML"),
							retTags.get("CHAVE") + ".xml", pszPathArqResposta
									.equals("INTERNO") ? true : false, context);
					iRetorno = 1;
				}
			}

			this.log(16, "rRecuperarXML_NFCe(" + iRetorno + ")");

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				this.log(16, ExceptionCallFormatter.format(e, new StringBuilder("rRecuperarXML_NFCe("),")"));
				return e.getCode();
			} else {
				this.log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder("rRecuperarXML_NFCe("),")"));
				throw e;
			}
		}

		return iRetorno;
	}

	public int eAtualizarEnviarXML_NFCe_Tellevia(String pszCaminhoLocalArquivo,
			String pszNrNotaNfce, String pszEnviarLote) {

		this.log(1, ClosingParenLogFormatter2.format(ArgListFormatter.format("eAtualizarEnviarXML_NFCe_Tellevia(", pszCaminhoLocalArquivo, ", ", pszNrNotaNfce, ", "), pszEnviarLote, ")"));

		String[] pszRetSefaz = new String[1];
		int iRetorno = -1;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			String pszCaminhoArquivoCompleto = nf.atualizarXML(
					pszCaminhoLocalArquivo, pszNrNotaNfce);

			String pszParametrosTransmissao = "";

			pszRetSefaz = new String[1];

			this.log(16, "XML atualizado para envio [ " + pszCaminhoArquivoCompleto + " ]");

			// Only "1" transmits. Any other value leaves the XML updated on disk but unsent, and
			// the method returns -1.
			if (pszEnviarLote.equals("1")) {
				// Unlike the queries, this removes the declaration without a line break and then
				// removes every "\r\n" in the file.
				envioWSDadosXMLAuxiliar(
						pszCaminhoArquivoCompleto.replace(
								"<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
								"").replace("\r\n", ""),
						pszParametrosTransmissao, pszRetSefaz, true, true);
				iRetorno = 1;
			}

			this.log(16, "eAtualizarEnviarXML_NFCe_Tellevia(" + iRetorno + ")");

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				this.log(16, ExceptionCallFormatter.format(e, new StringBuilder("eAtualizarEnviarXML_NFCe_Tellevia("),")"));
				return e.getCode();
			} else {
				this.log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder("eAtualizarEnviarXML_NFCe_Tellevia("),")"));
				throw e;
			}
		}

		return iRetorno;
	}

	public int rRetornarInformacaoArq_NFCe(String pszTipoIntervalo,
			String pszInfo1, String pszCnpj, String pszTagNFe,
			String pszIdentificador, String pszCampo,
			String pszPathArqResposta) {

		this.log(1, ClosingParenLogFormatter2.format(ChainedArgFormatter.format(ChainedArgFormatter.format(ArgListFormatter.format("rRetornarInformacaoArq_NFCe(", pszTipoIntervalo, ", ", pszInfo1, ", "), pszCnpj, ", ", pszTagNFe, ", "), pszIdentificador, ", ", pszCampo, ", "), pszPathArqResposta, ")"));

		int iRetorno = -1;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			if (pszTipoIntervalo.equals("DATA")) {

			} else if (pszTipoIntervalo.equals("CHAVE")) {

			} else if (pszTipoIntervalo.equals("NUM")) {

			} else {
				throw new TelleviaException(-99, "Deve ser informado um tipo de intervalo valido no parametro 'pszTipoIntervalo'.");
			}

			// The answer is written to a file, so a blank path is rejected before any request.
			if (pszPathArqResposta.trim().isEmpty())
				throw new TelleviaException(-99,
						"O campo 'pszPathArqResposta' deve ser preenchido");

			nf.GerarXmlAuxiliar();

			String pszParametrosConsulta = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";

			String temp = nf
					.fnGerarConsulta(pszTipoIntervalo, pszInfo1, pszCnpj,
							pszTagNFe, pszIdentificador, 1)
					.replace(
							"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n",
							"");

			String[] pszRetSefaz = new String[100];

			pszRetSefaz = envioWSDadosXMLAuxiliar(temp, pszParametrosConsulta,
					pszRetSefaz, false, true);

			// An empty reply is reported as a web service communication error (-14).
			if (pszRetSefaz[0] == null)
				throw new TelleviaException(-14,
						"Erro de Comunicacao com o WebService");

			String[] pszCaminhoNomeArquivo = null;
			pszCaminhoNomeArquivo = Utils
					.fnTratarStringCaminhoNomeArquivo(pszPathArqResposta);
			String pszCaminhoLocal = "";
			String pszNomeArquivo = "";
			// When the path cannot be split, both the folder and the file name stay empty.
			if (pszCaminhoNomeArquivo != null) {
				pszCaminhoLocal = pszCaminhoNomeArquivo[0];
				pszNomeArquivo = pszCaminhoNomeArquivo[1];
			}

			String pszRetornoAux = "";
			String pszPipe = Utils.D_PIPE;
			String[] nomeXMLeArray = null;
			String[] pszCampoSplitted = null;
			iRetorno = -1;
			for (String temp2 : pszRetSefaz) {
				if (temp2 == null)
					break;

				if (pszCampo.trim().contains("+"))
					pszCampoSplitted = pszCampo.split("\\+");

				if (pszCampoSplitted != null) {
					for (String campos : pszCampoSplitted) {
						pszRetornoAux += nf.fnRetornarInformacao(
								temp2.trim(), campos);
					}
				} else {
					pszRetornoAux += nf.fnRetornarInformacao(temp2.trim(),
							pszCampo);

					// Campo 17: grava o XML da nota em arquivo próprio
					if (pszCampo.equals("17")) {
						// The text before the first D_PIPE is written as the file body, and the
						// text after it becomes the file name.
						nomeXMLeArray = pszRetornoAux.split(pszPipe);

						iRetorno = Utils.fnGravarLocalArquivo(
								pszRetornoAux.split(pszPipe)[0],
								nomeXMLeArray[1], ".xml", pszCaminhoLocal, 1,
								context);
						if (iRetorno != 1)
							throw new TelleviaException(iRetorno,
									"Erro ao tentar gerar arquivo XML ");
					}
				}

				// Separa as informações de cada nota
				pszRetornoAux += "; ";
			}

			// With field 17 the notes are already written one file each, so no .txt summary is
			// created and iRetorno comes from the last write.
			if (!pszCampo.equals("17")) {
				iRetorno = Utils.fnGravarLocalArquivo(pszRetornoAux,
						pszNomeArquivo, ".txt", pszCaminhoLocal, 1, context);
				if (iRetorno != 1)
					throw new TelleviaException(iRetorno,
							"Erro ao tentar gerar arquivo");
			}

			this.log(16, "rRetornarInformacaoArq_NFCe(" + iRetorno + ")");

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				this.log(16, ExceptionCallFormatter.format(e, new StringBuilder("rRetornarInformacaoArq_NFCe("),")"));
				return e.getCode();
			} else {
				this.log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder("rRetornarInformacaoArq_NFCe("),")"));
				throw e;
			}
		}

		return iRetorno;
	}

	public int rRetornarInformacaoContingencia_NFCe(String pszChaveAcesso,
			String pszNumeroNota, String pszSerie, String pszIndice,
			char[] pszRetorno) {

		String pszNomeMetodo = "rRetornarInformacaoContingencia_NFCe(";
		this.log(1, ClosingParenLogFormatter.format(ArgListFormatter.format("rRetornarInformacaoContingencia_NFCe(", pszChaveAcesso, ", ", pszNumeroNota, ", "), pszSerie, ", ", pszIndice, ", )"));

		int iRetorno = -1;

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			// Either the access key, or both the number and the series, must be given.
			if (pszChaveAcesso.trim().isEmpty()
					&& (pszNumeroNota.trim().isEmpty() || pszSerie.trim()
							.isEmpty()))
				throw new TelleviaException(-99,
						"Deve ser informado a chave de acesso ou o numero e a serie para obter a informacao de alguma nota.");

			// The index selects which piece of the contingency data is returned, so it cannot be
			// blank.
			if (pszIndice.trim().isEmpty())
				throw new TelleviaException(-99,
						"Deve ser informado o indice para informacao");

			String temp = nf.fnConsultarContingencia(pszNumeroNota, pszSerie,
					pszChaveAcesso);

			// A null consultation result returns -1 without an exception and leaves pszRetorno
			// untouched.
			if (temp != null) {
				Utils.fnCharToChar(nf.consultaInfoRetorno(temp, pszIndice,
						true), pszRetorno);

				iRetorno = 1;
			}

			this.log(16, new StringBuilder(pszNomeMetodo).append(iRetorno).append(", Retorno: ").append(Utils.fnCharToString(pszRetorno)).append(")").toString());

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				this.log(16, ExceptionCallFormatter.format(e, new StringBuilder(pszNomeMetodo),")"));
				return e.getCode();
			} else {
				this.log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder(pszNomeMetodo),")"));
				throw e;
			}
		}

		return iRetorno;
	}

}
