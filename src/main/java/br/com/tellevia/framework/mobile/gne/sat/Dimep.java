package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import android.util.Base64;
import dimep.DimepSat;

/**
* Fornece metodos para utilizar BIB de comunicacao com o SAT Dimep.
* Este BIB faz parte da Fachada para funcionamento deste componente.
*/
public class Dimep extends Interface_Sat {

	private String codAvisoErro;
	private String msgAvisoErro;
	private boolean status = false;
	private DimepSat dimep;
	private Context context;

	/**
	* Construtor da classe.
	*/
	public Dimep(Context context, DimepSat dimepSat) {
		super();
		this.context = context;
		this.dimep = dimepSat;
	}

	/**
	* Registra a abertura da comunicacao com o SAT Dimep.
	*
	*@param context Contexto.
	*/
	@Override
	public boolean abreComunicacao(final Context context) {

		// Only writes log entries and returns true. The context argument is not used and nothing
		// contacts the device.
		log(1, "abreComunicacao()");

		try {
			log(1, "abreComunicacao(CANAL GERADO, USB SAT)");
		} catch (Exception e) {
			log(16, "abreComunicacao(-7)");
			throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
		}
		log(16, "abreComunicacao(1)");
		return true;
	}

	/**
	* Envia uma String contendo um XML para emitir um Extrato ou Cupom através do SAT.
	* 
	*@param dados String contendo o XML com o Extrato ou Cupom a ser emitido.
	*@param tipoArquivo Diferente de 0 quando o XML deve ser convertido de NFCe para SAT.
	*@return Retorno da emissao de Cupom ou de Extrato.
	*/
	@Override
	public String enviaDados(final String dados, final int tipoArquivo) {
		String strRetorno = "";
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
			// The raw response is returned: there is no aviso check and no file is written.
			// Field 8, when present, is stored as chaveConsulta for the next cancel.
			strRetorno = dimep.enviaDados(numeroSessao(context), codigoAtivacao, xml);
			final String[] partes = strRetorno.split("\\|");
			if (partes.length > 8 && partes[8].length() > 0) {
				Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", partes[8], 2, context);
			}

		} catch (TelleviaException e) {
			throw e;
		} catch (Exception e) {
			// Other exceptions are wrapped in RuntimeException, keeping the cause; TelleviaException
			// passes unchanged.
			throw new RuntimeException(e);
		}

		return strRetorno;

	}

	/**
	* Envia uma String contendo um XML para o SAT cancelar a última venda. Conforme o valor de CopiaSeguranca, o arquivo CFe e/ou o arquivo ADC, nomeados com a chave de consulta do SAT, são gravados.
	*
	*@param dados String contendo o XML com o Cupom a ser cancelado.
	*@return Retorno do cancelamento de Cupom.
	*/
	@Override
	public String cancelaUltimaVenda(final String dados) {
		String strRetorno = null;
		try {
			verificarWs(context);
			log(16, "XML de envio para o SAT [ " + dados + " ] ");
			String codigoAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
			String chaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
			strRetorno = "";

			// Falhas na comunicacao deixam o retorno vazio
			try {
				strRetorno = dimep.cancelaUltimaVenda(numeroSessao(context), codigoAtivacao, chaveConsulta, dados);
			} catch (Exception e) {
			}

			// An empty response, including one left by a swallowed failure, is reported with code
			// 0.
			if (strRetorno.length() < 1) {
				throw new TelleviaException(0, "Erro retornado pelo SAT: Erro de comunicacao com o SAT");
			}

			// There is no format check. Fields 0 and 1 must be integers and fields 3, 6 and 8 must
			// exist, or NumberFormatException or ArrayIndexOutOfBoundsException escapes
			// unconverted.
			int retorno = Integer.parseInt(strRetorno.split("\\|")[0]);
			int valor = Integer.parseInt(strRetorno.split("\\|")[1]);

			String mensagem = strRetorno.split("\\|")[3];
			codAvisoErro = String.valueOf(valor);
			msgAvisoErro = mensagem;

			log(16, "Retorno do SAT [ " + retorno + " | " + valor + " | " + mensagem + " ] ");

			// Only 7000 continues; codAvisoErro and msgAvisoErro are already set for the getters.
			if (valor != 7000) {
				throw new TelleviaException(valor, "Erro retornado pelo SAT: " + mensagem);
			}

			String xmlcfe = strRetorno.split("\\|")[6];
			byte[] decryted = Base64.decode(xmlcfe, Base64.DEFAULT);
			String xmlrecebido = new String(decryted);

			enviarDadosEmissao(dados, xmlrecebido, this.context);

			// Field 8 becomes the stored chaveConsulta read by the next cancel.
			strRetorno = strRetorno.split("\\|")[8];

			Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", strRetorno, 2, context);
			String nomearquivo = strRetorno + ".xml";

			String aux = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
			// "0" writes both files, "1" only the CFe one, "2" only the ADC one, and other values
			// write none.
			if (aux.equals("0")) {
				Utils.gerarArquivoSAT(xmlrecebido, nomearquivo, this.context);
				log(16, "Arquivo gerado [ " + nomearquivo + " ]");

				// Example: "CFe123.xml" becomes "123.xml" and then "ADC123.xml".
				nomearquivo = nomearquivo.replace("CFe", "");
				nomearquivo = "ADC" + nomearquivo;
				Utils.gerarArquivoSAT(xmlrecebido, nomearquivo, this.context);
				log(16, "Arquivo gerado [ " + nomearquivo + " ]");

			} else if (aux.equals("1")) {
				Utils.gerarArquivoSAT(xmlrecebido, nomearquivo, this.context);
				log(16, "Arquivo gerado [ " + nomearquivo + " ]");

			} else if (aux.equals("2")) {
				nomearquivo = nomearquivo.replace("CFe", "");
				nomearquivo = "ADC" + nomearquivo;
				Utils.gerarArquivoSAT(xmlrecebido, nomearquivo, this.context);
				log(16, "Arquivo gerado [ " + nomearquivo + " ]");

			}

			strRetorno = xmlrecebido;

		} catch (TelleviaException e) {
			throw e;
		}
		return strRetorno;
	}

	/**
	* Verifica o Status do SAT
	*
	*@return Retorno do Status do Sat.
	*/
	@Override
	public int ConsultarStatusOperacional() {
		try {
			log(1, "ConsultarStatusOperacional()");
			String strRetorno = "";
			strRetorno = dimep.consultarStatusOperacional(numeroSessao(context),
					Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context));
			String[] parts = strRetorno.split("\\|");
			// Here field 1 is the returned code and field 2 the message. No value raises an error,
			// and codAvisoErro is not updated.
			int esn = Integer.parseInt(parts[1]);
			String mens = parts[2];
			msgAvisoErro = mens;
			return esn;

		} catch (TelleviaException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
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
		String strRetorno = null;
		try {
			log(1, "ConsultarStatusOperacional()");
			strRetorno = "";
			// Returns the raw response without any status check or VersaoDadosEnt update.
			strRetorno = dimep.consultarStatusOperacional(numeroSessao(context),
					Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context));
			return strRetorno;
		} catch (TelleviaException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
