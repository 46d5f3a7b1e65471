package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import android.util.Base64;
import darumasat.TelleviaSatLink;

/**
* Fornece metodos para utilizar BIB de comunicacao com o SAT Tellevia.
* Este BIB faz parte da Fachada para funcionamento deste componente.
*/
public class Tellevia extends Interface_Sat {

	/**
	 * Last aviso code as text, or "-7" when the response could not be parsed or a status query
	 * could not reach the SAT. It is null until a send or cancel gets a response or such a
	 * status query fails.
	 */
	private String codAvisoErro;

	private String msgAvisoErro;

	/**
	* Guarda o contexto criado para funcionamento do SAT
	*/
	private Context context;

	/**
	* Instancia da biblioteca do SAT Tellevia para realizar as comunicações
	*/
	private TelleviaSatLink TELLEVIA = null;

	// ------------------------------------ METHODS
	// ----------------------------------------
	public Tellevia(Context context) {
		super();
		this.context = context;
	}

	/**
	* Instancia um TelleviaSatLink para estabelecer comunicacao com o SAT.
	*
	*@param context Contexto.
	*/
	@Override
	public boolean abreComunicacao(final Context context) {
		boolean status = false;

		try {
			// Only "2" passes true to TelleviaSatLink; any other value passes false.
			String idmodelo = Utils.pesquisarValor("CONFIGURACAO\\Concentrador", 2, context);
			if (idmodelo.equals("2")) {
				TELLEVIA = new TelleviaSatLink(true, context);
			} else {
				TELLEVIA = new TelleviaSatLink(false, context);
			}
			status = true;
		} catch (Exception e) {
			// Any failure while reading the configuration or building the link becomes -7, and the
			// original exception is dropped.
			throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
		}

		return status;
	}

	/**
	* Envia uma String contendo um XML para emitir um Extrato ou Cupom através do SAT. Conforme o valor de CopiaSeguranca, o arquivo CFe e/ou o arquivo AD, nomeados com a chave de consulta do SAT, são gravados.
	* 
	*@param dados String contendo o XML com o Extrato ou Cupom a ser emitido.
	*@param tipoArquivo Diferente de 0 quando o XML deve ser convertido de NFCe para SAT.
	*@return Retorno da emissao de Cupom ou de Extrato (XML formatado previamente).
	*/
	@Override
	public String enviaDados(final String dados, final int tipoArquivo) {
		String retornoEnviaDados = "";
		String xml = "";

		try {
			verificarWs(context);
			if (tipoArquivo != 0) {
				xml = ParseNFCe_2_SAT.parseNFCe2Sat(dados, context);
			} else {
				xml = dados;
			}
			fnAuditar("XML de envio para o SAT [ " + xml + " ]");

			final String codigoAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
			String strRetorno = "";

			// Falhas na comunicacao deixam o retorno vazio
			try {
				// Any exception here leaves the return empty, which ends in the unknown-format
				// branch with -7. This includes a null TELLEVIA when abreComunicacao has not
				// succeeded.
				strRetorno = TELLEVIA.enviaDados(numeroSessao(context), codigoAtivacao, xml);
				retornoEnviaDados = strRetorno;
			} catch (Exception e) {
			}

			// Apaga o arquivo EnvioWS.xml
			Utils.apagarArquivo("EnvioWS.xml", context);

			// Tratar o filtro de cliente bloqueado
			if (retornoEnviaDados.contains("CLIENTE BLOQUEADO")) {
				// Checked on the raw text before any format test, so a blocked client is reported
				// as -8 whatever shape the response has.
				throw new TelleviaException(-8, "CLIENTE BLOQUEADO PELO SERVIDOR REMOTAMENTE");
			}

			else if (strRetorno.matches("\\d+\\|\\d+\\|\\d*\\|.*\\|.*\\|.*\\|?.*")) {
				// Retorno com codigos numericos do SAT

				final String mensagem = strRetorno.split("\\|")[3];
				if (mensagem.contains("CLIENTE BLOQUEADO")) {
					throw new TelleviaException(-8, mensagem);
				}

				// Example: "123|6000|..." gives codigo 123 and aviso 6000. The regex guarantees
				// digits here, but a run too long for int throws NumberFormatException, which
				// passes out unconverted.
				final int codigo = Integer.parseInt(strRetorno.split("\\|")[0]);
				final int aviso = Integer.parseInt(strRetorno.split("\\|")[1]);
				codAvisoErro = String.valueOf(aviso);
				msgAvisoErro = mensagem;

				fnAuditar("Retorno do SAT [ " + codigo + " | " + aviso + " | " + mensagem + " ]");

				// codAvisoErro and msgAvisoErro are set before this check, so the getters describe
				// the failure after the exception. Only aviso 6000 continues.
				if (aviso != 6000) {
					throw new TelleviaException(aviso, "Erro retornado pelo SAT: " + mensagem);
				}

				// A success response needs at least nine pipe-separated fields. Field 6 is the
				// Base64-encoded returned XML, decoded with the platform default charset, and field 8
				// is the chave.
				final byte[] decryted = Base64.decode(retornoEnviaDados.split("\\|")[6], Base64.DEFAULT);
				final String xmlrecebido = new String(decryted);

				enviarDadosEmissao(xml, xmlrecebido, context);

				// Field 8 becomes the stored chaveConsulta, which cancelaUltimaVenda reads as the
				// key of the sale to cancel, so this runs only after aviso 6000.
				strRetorno = retornoEnviaDados.split("\\|")[8];
				Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", strRetorno, 2, context);
				final String nomearquivo = strRetorno + ".xml";
				// replace changes every "CFe". For example, chave "CFe123" gives "CFe123.xml" and
				// "AD123.xml". Without "CFe" both names are equal.
				final String nomearquivo2 = nomearquivo.replace("CFe", "AD");

				// "0" writes both files, "1" only the CFe one, "2" only the AD one, and any other
				// value writes none. Both files hold the same returned XML.
				String aux = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
				if (aux.equals("0")) {
					fnAuditar("CopiaSeguranca [ 0 ]");
					fnAuditar("Gerando arquivo CFe [ " + nomearquivo + " ]");
					Utils.gerarArquivoSAT(xmlrecebido, nomearquivo, context);
					fnAuditar("Gerando arquivo AD [ " + nomearquivo2 + " ]");
					Utils.gerarArquivoSAT(xmlrecebido, nomearquivo2, context);
				} else {
					if (aux.equals("1")) {
						fnAuditar("CopiaSeguranca [ 1 ]");
						fnAuditar("Gerando arquivo CFe [ " + nomearquivo + " ]");
						Utils.gerarArquivoSAT(xmlrecebido, nomearquivo, context);

					} else {
						if (aux.equals("2")) {
							fnAuditar("CopiaSeguranca [ 2 ]");
							fnAuditar("Gerando arquivo AD [ " + nomearquivo2 + " ]");
							Utils.gerarArquivoSAT(xmlrecebido, nomearquivo2, context);
						}
					}
				}

				// On success the decoded XML is returned, not the raw SAT response.
				retornoEnviaDados = xmlrecebido;

			} else if (strRetorno.matches("\\d*\\|\\d*\\|\\d*\\|.+\\|.*\\|.*\\|?.*")) {
				// Retorno sem codigos numericos: a mensagem vem no quarto campo

				final String mensagem = strRetorno.split("\\|")[3];
				if (mensagem.contains("CLIENTE BLOQUEADO")) {
					throw new TelleviaException(-8, mensagem);
				}

				// Reached when field 0 or 1 is empty but the message field is not. This branch
				// always fails with -7.
				codAvisoErro = "-7";
				msgAvisoErro = mensagem;
				fnAuditar("Retorno do SAT [ 0 | -7 | " + msgAvisoErro + " ]");
				throw new TelleviaException(-7, "Erro retornado pelo SAT: " + msgAvisoErro);

			} else {
				// Retorno em formato desconhecido
				codAvisoErro = "-7";
				// Also covers the empty return left by a communication failure; the raw text
				// becomes the message.
				msgAvisoErro = strRetorno;
				fnAuditar("Retorno do SAT [ 0 | -7 | " + msgAvisoErro + " ]");
				throw new TelleviaException(-7, "Erro retornado pelo SAT: " + msgAvisoErro);
			}

		} catch (TelleviaException e1) {
			throw e1;
		}

		return retornoEnviaDados;
	}

	/**
	* Envia uma String contendo um XML para o SAT cancelar a última venda. Conforme o valor de CopiaSeguranca, o arquivo CFe e/ou o arquivo ADC, nomeados com a chave de consulta do SAT, são gravados.
	*
	*@param dados String contendo o XML com o Cupom a ser cancelado.
	*@return Retorno do cancelamento de Cupom.
	*/
	@Override
	public String cancelaUltimaVenda(final String dados) {
		String cancelaUltimaVenda = "";
		try {

			verificarWs(context);

			fnAuditar("XML de envio para o SAT [ " + dados + " ]");

			final String codigoAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
			// Key stored by the last successful enviaDados or cancelaUltimaVenda.
			final String chaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
			String strRetorno = "";

			// Falhas na comunicacao deixam o retorno vazio
			try {
				strRetorno = TELLEVIA.cancelaUltimaVenda(numeroSessao(context), codigoAtivacao, chaveConsulta, dados);
				cancelaUltimaVenda = strRetorno;
			} catch (Exception e) {
			}

			// Unlike enviaDados, "CLIENTE BLOQUEADO" is only detected inside the parsed message
			// field.
			if (cancelaUltimaVenda.matches("\\d+\\|\\d+\\|\\d*\\|.*\\|.*\\|.*\\|?.*")) {
				// Retorno com codigos numericos do SAT

				final String mensagem = strRetorno.split("\\|")[3];
				if (mensagem.contains("CLIENTE BLOQUEADO")) {
					throw new TelleviaException(-8, mensagem);
				}

				final int codigo = Integer.parseInt(strRetorno.split("\\|")[0]);
				final int aviso = Integer.parseInt(strRetorno.split("\\|")[1]);
				codAvisoErro = String.valueOf(aviso);
				msgAvisoErro = mensagem;

				fnAuditar("Retorno do SAT [ " + codigo + " | " + aviso + " | " + mensagem + " ]");

				// Only aviso 7000 continues. Other values are thrown with the aviso as code, after
				// the getters' fields are set.
				if (aviso != 7000) {
					throw new TelleviaException(aviso, "Erro retornado pelo SAT: " + mensagem);
				}

				final byte[] decryted = Base64.decode(cancelaUltimaVenda.split("\\|")[6], Base64.DEFAULT);
				final String xmlrecebido = new String(decryted);

				enviarDadosEmissao(dados, xmlrecebido, context);

				strRetorno = cancelaUltimaVenda.split("\\|")[8];
				// The cancel's own chave replaces the stored one, so a later cancel uses it.
				Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", strRetorno, 2, context);
				final String nomearquivo = strRetorno + ".xml";
				// Example: "CFe123.xml" gives "ADC123.xml".
				final String nomearquivo2 = nomearquivo.replace("CFe", "ADC");

				String aux = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
				if (aux.equals("0")) {
					fnAuditar("CopiaSeguranca [ 0 ]");
					fnAuditar("Gerando arquivo CFe [ " + nomearquivo + " ]");
					Utils.gerarArquivoSAT(xmlrecebido, nomearquivo, context);
					fnAuditar("Gerando arquivo ADC [ " + nomearquivo2 + " ]");
					Utils.gerarArquivoSAT(xmlrecebido, nomearquivo2, context);
				} else {
					if (aux.equals("1")) {
						fnAuditar("CopiaSeguranca [ 1 ]");
						fnAuditar("Gerando arquivo CFe [ " + nomearquivo + " ]");
						Utils.gerarArquivoSAT(xmlrecebido, nomearquivo, context);

					} else {
						if (aux.equals("2")) {
							fnAuditar("CopiaSeguranca [ 2 ]");
							fnAuditar("Gerando arquivo ADC  [ " + nomearquivo2 + " ]");
							Utils.gerarArquivoSAT(xmlrecebido, nomearquivo2, context);
						}
					}
				}

				cancelaUltimaVenda = xmlrecebido;

			} else if (cancelaUltimaVenda.matches("\\d*\\|\\d*\\|\\d*\\|.+\\|.*\\|.*\\|?.*")) {
				// Retorno sem codigos numericos: a mensagem vem no quarto campo

				final String mensagem = strRetorno.split("\\|")[3];
				if (mensagem.contains("CLIENTE BLOQUEADO")) {
					throw new TelleviaException(-8, mensagem);
				}

				codAvisoErro = "-7";
				msgAvisoErro = mensagem;
				fnAuditar("Retorno do SAT [ 0 | -7 | " + msgAvisoErro + " ]");
				throw new TelleviaException(-7, "Erro retornado pelo SAT: " + msgAvisoErro);

			} else {
				// Retorno em formato desconhecido
				codAvisoErro = "-7";
				msgAvisoErro = cancelaUltimaVenda;
				fnAuditar("Retorno do SAT [ 0 | -7 | " + msgAvisoErro + " ]");
				throw new TelleviaException(-7, "Erro retornado pelo SAT: " + msgAvisoErro);
			}

		} catch (TelleviaException e1) {
			throw e1;
		}
		return cancelaUltimaVenda;
	}

	/**
	* Verifica o Status do SAT
	*
	*@return Retorno do Status do Sat.
	*/
	@Override
	public int ConsultarStatusOperacional() {
		int retornoConsultarStatusOperacional = 0;
		String strRetorno = null;

		try {
			final String codigoAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
			try {
				// Communication failures are reported as TelleviaException with code -7.
				strRetorno = TELLEVIA.consultarStatusOperacional(numeroSessao(context), codigoAtivacao);
			} catch (Exception e) {
				codAvisoErro = "-7";
				msgAvisoErro = "Nao foi possivel comunicar com o SAT";
				throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
			}

			fnAuditar("Retorno do SAT [ " + strRetorno + "]");

			// Field 1 is the status code and field 2 its message; only 10000 passes.
			retornoConsultarStatusOperacional = Integer.parseInt(strRetorno.split("\\|")[1]);
			final String sMensagemRetorno = strRetorno.split("\\|")[2];
			if (retornoConsultarStatusOperacional != 10000) {
				throw new TelleviaException(retornoConsultarStatusOperacional, "Erro retornado pelo SAT: " + sMensagemRetorno);
			}

			String versaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);

			// Grava a versao dos dados de entrada informada pelo SAT quando ainda nao configurada
			if ((versaoDadosEnt.trim().equals("xx.xx")) || (Utils.fnTaVazio(versaoDadosEnt))) {

				// Field 19 is stored, so the response must have at least twenty fields when this
				// runs.
				versaoDadosEnt = strRetorno.split("\\|")[19];
				fnAuditar("VersaoDadosEnt [ " + versaoDadosEnt + "]");
				Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", versaoDadosEnt, 2, context);

			}

		} catch (TelleviaException e1) {
			throw e1;
		}

		// Returns 10000 whenever it returns normally.
		return retornoConsultarStatusOperacional;
	}

	@Override
	public String getCodAvisoErro() {
		return this.codAvisoErro;
	}

	@Override
	public String getMsgAvisoErro() {
		return this.msgAvisoErro;
	}

	@Override
	public String ConsultarStatusOperacionalStr() {
		// Used only for the 10000 check; the raw response is what gets returned.
		int retornoConsultarStatusOperacional = 0;
		String strRetorno = null;

		try {
			final String codigoAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
			try {
				strRetorno = TELLEVIA.consultarStatusOperacional(numeroSessao(context), codigoAtivacao);
			} catch (Exception e) {
				codAvisoErro = "-7";
				msgAvisoErro = "Nao foi possivel comunicar com o SAT";
				throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
			}

			fnAuditar("Retorno do SAT [ " + strRetorno + "]");

			retornoConsultarStatusOperacional = Integer.parseInt(strRetorno.split("\\|")[1]);
			final String sMensagemRetorno = strRetorno.split("\\|")[2];
			if (retornoConsultarStatusOperacional != 10000) {
				throw new TelleviaException(retornoConsultarStatusOperacional, "Erro retornado pelo SAT: " + sMensagemRetorno);
			}

			String versaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);

			// Grava a versao dos dados de entrada informada pelo SAT quando ainda nao configurada
			if ((versaoDadosEnt.trim().equals("xx.xx")) || (Utils.fnTaVazio(versaoDadosEnt))) {

				versaoDadosEnt = strRetorno.split("\\|")[19];
				fnAuditar("VersaoDadosEnt [ " + versaoDadosEnt + "]");
				Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", versaoDadosEnt, 2, context);

			}

		} catch (TelleviaException e1) {
			throw e1;
		}

		return strRetorno;
	}
}

//Fim.
