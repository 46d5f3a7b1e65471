package br.com.tellevia.framework.mobile.gne;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import br.com.tellevia.framework.mobile.StringBufferFactory;
import br.com.tellevia.framework.mobile.StringConcat;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.EPSON;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.imp.M10;
import br.com.tellevia.framework.mobile.gne.imp.Q4;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe Utils e utilizada para descrever as operacoes a serem executadas para
 * auxiliar os dados enviados e retornados pela aplicacao.
 *
 */
public class Utils {

	public static final ArrayList<String> valoresConfCombustivel = new ArrayList<String>();

	/* Codigos de retorno */
	public static final int D_RET_CONT_ONLINE = 3;

	public static final int D_RET_CONT_OFFLINE = 2;

	/* Resultado de operação */
	public static final int D_RET_OK = 1;

	public static final int D_RET_ERRO = 0;

	public static final int D_RET_ERRO_METODO = -1;

	public static final int D_RET_ERRO_CHAVE_INVALIDA = -2;

	public static final int D_RET_ERRO_FALHA_SCHEMA = -3;

	public static final int D_RET_ERRO_TIMEOUT_SAT = -7;
	
	public static final int D_RET_ERRO_USER_AUTORIZED = -8;
	
	public static final int D_RET_ERRO_PADRAO_XML = -4;
	
	public static final int D_RET_ERRO_USER_LICENCE = -9;
	
	public static final int D_RET_ERRO_INDICE_NULL = -11;
	
	public static final int D_RET_ERRO_CONEXAO = -14;
	
	public static final int D_RET_ERRO_DESCACRES_APLIC =-20;
	
	public static final int D_RET_ERRO_DESCACRES_CANC =-21;
	
	public static final int D_RET_ERRO_QTD_ITEM =-31;
	
	public static final int D_RET_ERRO_DESC_ACRESC =-35;
	
	public static final int D_RET_ERRO_ARQUIVO = -52;
	/***********************************
	 * Tags de Retorno
	 ************************************/

	public static final int D_RET_PONTEIRO_NULO = -99;
	
	public static final int D_RET_ERRO_ESTADO_INVALIDO = -100;
	
	public static final int D_RET_ERRO_IDE_TRANSP = -109;
	
	public static final int D_RET_ERRO_TAG_INVALIDA = -120;

	public static final int D_RET_ERRO_TAG_NAO_INFORMADA = -122;

	public static final int D_RET_ERRO_TAG_OBRIGATORIA = -123;

	public static final int D_RET_ERRO_TAG_SERIE = -124;
	
	public static final int D_RET_ERRO_TAG_SERIE_CTG = -125;
	
	public static final int D_RET_ERRO_NCFE_JA_ABERTA = -130;
	
	public static final int D_RET_ERRO_ABERTURA = -131;
	
	public static final int D_RET_ERRO_VENDA = -132;
	
	public static final int D_RET_ERRO_TOTALIZACAO = -133;
	
	public static final int D_RET_ERRO_PAGAMENTO = -134;
	
	public static final int D_RET_ERRO_ENCERRAMENTO = -135;
	
	/***********************************
	 * Estados de CFe
	 ************************************/
	public static final int CFE_ESTADO_INATIVO = 0;

	public static final int CFE_ESTADO_ABERTO = 1;

	public static final int CFE_ESTADO_VENDA_ITEM = 2;
	
	public static final int CFE_ESTADO_CONF_IMPOSTO = 21;

	public static final int CFE_ESTADO_TOTALIZACAO = 3;

	public static final int CFE_ESTADO_PAGAMENTO = 4;

	public static final int CFE_ESTADO_ENCERRADO = 5;

	public static final int CFE_ESTADO_CANCELAMENTO = 6;

	public static final int CFE_ESTADO_CANCELAMENTO_OFF = 61;

	public static final int CFE_ESRADO_CANCELAMENTO_ITEM = 62;
	
	public static final int CFE_ESTADO_CANCELAMENTO_PARCIAL_ITEM = 63;
	
	public static final int CFE_ESTADO_CANCELAMENTO_DESC_ACRESC_ITEM = 64;
	
	public static final int CFE_ESTADO_LANCAR_DESC_ACRESC_ITEM = 65;
	
	/* Metodos de Geracao do XML */
	public static final int GERAR_ABERTURA = 1;
	
	public static final int GERAR_VENDA_ITEM = 2;
	
	public static final int GERAR_TOTALIZACAO = 3;
	
	public static final int GERAR_TRANSPORTE = 4;
	
	public static final int GERAR_PAGAMENTO = 5;
	
	public static final int GERAR_ENCERRAMENTO = 6;
	
	/* Codigos das impressoras utilizadas */
	public static final int IMPRESSORA_TELLEVIA = 0;

	public static final int IMPRESSORA_DATEC350 = 1;

	public static final int IMPRESSORA_DATEC250 = 2;

	public static final int IMPRESSORA_NONUS = 3;
	
	public static final int IMPRESSORA_TELLEVIA250 = 4;
	
	public static final int IMPRESSORA_DASCOM = 5;
	
	public static final int IMPRESSORA_TELLEVIA350 = 6;
	
	public static final int IMPRESSORA_DARUMADR2100 = 7;

	public static final int IMPRESSORA_EPSON = 8;
	
	public static final int IMPRESSORA_M10 = 9;
	
	public static final int IMPRESSORA_TECTOY = 10;
	
	public static final int IMPRESSORA_Q4 = 11;

	public static final int IMPRESSORA_TECTOY_80 = 12;

	/* Tipos de documento fiscal */

	public static final int TIPO_NFSE = 0;

	public static final int TIPO_NFCE = 1;
	
	public static final int TIPO_SAT = 2;
	
	public static final String D_ASTERISCO = "\u00a4";

    public static final String D_CERQUILHA = "\u00a5";
    
    public static final String D_PIPE = "\u00a6";
	
	public static int erro = 0;
	
	/* Declaração de variaveis estaticas de infraestrutura. */
	public static String pszConfiguracaoCombustivel = "";
	
	public static String textoPersistencia = "";
	
	public static String pszValorImpostoMemoria = "";
	
	public static String pszImpostoCOFINS = "";
	
	public static String pszImpostoICMS = "";
	
	public static String pszImpostoPIS = "";
	
	public static String pszLeiImposto = "";
	
	public static boolean bConfiguracaoCombistivel = false;
	
	public static boolean bImpostoCOFINS = false;
	
	public static boolean bImpostoICMS = false;
	
	public static boolean bImpostoPIS = false;
	
	public static boolean bLeiImposto = false;
	
	public static int contadorItens = 0;
	
	public static String[] indicesInfoEst = new String[9];
	
	public static String[] indicesInfoEstSAT = new String[9];

	public static String[] retWS = new String[11];

	public static String pszTipoDescAcres = "";
	
	public static boolean bLerGNE = false;
	
	public static String pszRetornoSAT = "";
	
	public static String pszGuardaValorpICMS = "";
	
	public static boolean bConfiguradoImpostoMetodoEspecificoICMS = false;
	
	public static boolean bConfiguradoImpostoMetodoEspecificoCOFINS = false;
	
	public static boolean bConfiguradoImpostoMetodoEspecificoPIS = false;

	public static String escolha_cofins = "";

	public static String escolha_icms = "";

	public static String escolha_iss = "";

	public static String escolha_pis = "";
	
	private static int iNumeroItensVenda = 0;
	
	private static int iNumeroPagamento = 0;
	
	private static int iTotalItens = 0;
	
	public double totalInfoEst = 0.0;
	
	public double valorPago = 0.0;


	protected boolean persistenciaMemoria_flag = false;
	private String originLog = Utils.class.getSimpleName();
	/**
	 * Verifica se a String esta vazia.
	 *
	 * @param pszValor
	 *            Valor recebido.
	 * @return booleano Booleano true ou false
	 */
	public static boolean fnTaVazio(String pszValor) {
		return pszValor == null || pszValor.trim().isEmpty();

	}

	/**
	 * Normaliza a mascara decimal.
	 *
	 * @param pszValor
	 *            Valor recebido.
	 * @return pszValor String salva em pszValor no formato xxxx.xxxx.
	 */
	public static String fnNormalizarDecimais(String pszValor) {
		double dValor = 0.0;

		try {
			if (!fnTaVazio(pszValor)) {
				if (pszValor.contains(",")) {
					pszValor = pszValor.replaceAll(",", ".");
				}

				if (pszValor.matches("") && !pszValor.matches("^(.*?)\\.[0-9]{1}$")) {
					return pszValor;
				}
				dValor = Double.valueOf(pszValor);
				pszValor = String.format("", dValor).replace(",", ".");
			}
			return pszValor;
		} catch (TelleviaException de) {
			throw de;
		}
	}

	/**
	 * Realiza comparação do tamanho de uma String com um valor passado por
	 * minimo e máximo do intervalo.
	 *
	 * @param pszValor
	 *            Valor recebido.
	 * @param piMinimo
	 *            Tamanho mínimo.
	 * @param piMaximo
	 *            Tamanho máximo.
	 * @return pszRetornoValor Booleano true ou false, onde true significa que
	 *         esta dentro da regra estabelecida e false não esta dentro da
	 *         regra estabelecida.
	 */

	public static boolean fnValidarParametro(String pszValor, int piMinimo, int piMaximo) {
		boolean pszRetornoValor = false;

		pszRetornoValor = pszValor.matches(".{" + piMinimo + "," + piMaximo + "}");

		return pszRetornoValor;
	}

	/**
	 * Realiza a lógica para pegar o valor de um determinado XML.
	 *
	 * @param pszXML
	 *            sXML recebido.
	 * @param pszTAG
	 *            TAG recebida.
	 * @return pszRetornoValor String com o valor do XML em pszValor.
	 */
	public static String fnRetornarValorTagXML(String pszXML, String pszTAG) {
		String pszRetornoValor = "";
		String pszRegexInicio = StringConcat.join("<", pszTAG, ">");
		String pszRegexFinal = StringConcat.join("</", pszTAG, ">");
		int inicio = pszXML.indexOf(pszRegexInicio) + pszRegexInicio.length();
		int fim = pszXML.indexOf(pszRegexFinal);

		if (inicio != -1 && fim != -1) {
			pszRetornoValor = pszXML.substring(inicio, fim);
		}

		return pszRetornoValor;
	}
	
	public static String fnAlterarValorTagXML(String pszXML, String pszTAG, String pszVALOR) {
		String psznovoXML = "";
		String pszRegexInicio = StringConcat.join("<", pszTAG, ">");
		String pszRegexFinal = StringConcat.join("</", pszTAG, ">");
		String pszTagBusca = StringBufferFactory.create(pszRegexInicio).append(Utils.fnRetornarValorTagXML(pszXML, pszTAG)).append(pszRegexFinal).toString();
		String pszTagCompleta = StringBufferFactory.create(pszRegexInicio).append(pszVALOR).append(pszRegexFinal).toString();

		psznovoXML = pszXML.replace(pszTagBusca, pszTagCompleta);	
		
		return psznovoXML;
	}

	/**
	 * Passar uma String para formato de char[] char ASCII.
	 *
	 * @param pszValor
	 *            String contendo os dados.
	 * @param pszValorASCII
	 *            char[] passado vazio que devera dar o retorno da String
	 *            convertida em ASCII.
	 */
	public static void fnStringToChar(String pszValor, char[] pszValorASCII) {
		int i = 0;

		if (!pszValor.trim().isEmpty()) {
			for (i = 0; i < pszValor.length(); i++) {
				pszValorASCII[i] = pszValor.charAt(i);
			}
		}
	}

	/**
	 * Realiza a copia de um char ASCII para outro char ASCII
	 *
	 * @param pszValor
	 *            char[] recebido contendo dados.
	 * @param pszValorASCII
	 *            char[] que ira receber a copia.
	 */
	public static void fnCharToChar(char[] pszValor, char[] pszValorASCII) {
		int i = 0;

		if (pszValor.length > 0) {
			for (i = 0; i < pszValor.length; i++) {
				pszValorASCII[i] = pszValor[i];
			}
		}
	}

	/**
	 * Converter char[] char ASCII para String
	 *
	 * @param pszValor
	 *            char[] passado para ser convertido.
	 */
	public static String fnCharToString(char[] pszValor) {
		String pszRetornoValor = "";
		pszRetornoValor = (new String(pszValor)).trim();
		return pszRetornoValor;
	}

	/**
	 * Trata caracteres especiais que nao sao permitidos serem enviados em um
	 * xml.
	 *
	 * @param pszXML
	 *            Xml recebido.
	 * @return pszRetornoValor Saida com os caracteres especiais tratados
	 */

	public static String fnTratarCaracteresEspeciais(String pszXML, int piOpcao) {
		String pszRetornoValor = "";

		if (piOpcao == 1) {

			if (pszXML.contains("<") || pszXML.contains(">") || pszXML.contains("&") || pszXML.contains("\"")
					|| pszXML.contains("'")) {

				pszRetornoValor = pszXML.replace("&", "").replace("<", "").replace(">", "").replace("\"", "")
						.replace("'", "");
			} else {
				pszRetornoValor = pszXML;
			}

		} else {

			if (pszXML.contains("") || pszXML.contains("") || pszXML.contains("") || pszXML.contains("&quot;")
					|| pszXML.contains("&#39;")) {

				pszRetornoValor = pszXML.replace("", "<").replace("", ">").replace("&quot;", "\"")
						.replace("&#39;", "'").replace("", "&");
			} else {
				pszRetornoValor = pszXML;
			}
		}

		return pszRetornoValor.trim();
	}

	/**
	 * Retorna o status da impressora.
	 *
	 * @param nomeImpressora
	 *            Nome da impressora.
	 * @param contexto
	 *            Contexto da aplicacao.
	 * @return Status da impressora.
	 */
	public static String fnStatusImpressora(String nomeImpressora,Context contexto) {
		Formatacao imp = null;
		if (nomeImpressora.equals("TELLEVIA")){
			imp = new Tellevia(contexto);
		}else if (nomeImpressora.equals("DATEC250")) {
			imp = new Datec_350(contexto);
		} else if (nomeImpressora.equals("DATEC350")) {
			imp = new Datec_350(contexto);
		} else if (nomeImpressora.equals("DARUMADR2100")) {
			imp = new Tellevia_2100(contexto);
		} else if (nomeImpressora.equals("")) {
			imp = new Tellevia_2100(contexto);
		} else if (nomeImpressora.equals("EPSON")) {
			imp = new EPSON(contexto);
		} else if (nomeImpressora.equals("")) {
			imp = new M10(contexto);
		} else if (nomeImpressora.equals("")) {
			imp = new Q4(contexto);
		}
		return imp.status;
	}

	/**
	 * Retirar caracteres especiais de uma String.
	 *
	 * @param textoEntrada
	 *            Texto a ser modificado.
	 * @return Texto modificado
	 */
	public static String retirarAcentuacao(String textoEntrada) {
		String caracter = "";
		String caracterFinal = "";
		int indexinicial = textoEntrada.indexOf(caracter);
		int indexfinal = textoEntrada.indexOf(caracterFinal);
		String str = "";
		String str2 = "";
		String str3 = "";
		String retorno = "";

		indexfinal += 8;
		
		if (indexinicial != -1 && textoEntrada.contains(caracterFinal)) {
			str2 = textoEntrada.substring(indexinicial, indexfinal);
			retorno = textoEntrada.substring(0, indexinicial);
			retorno = tratarAcentuacao(retorno);
			textoEntrada = textoEntrada.substring(indexfinal);
			if (textoEntrada.contains(caracter)) {
				indexinicial = textoEntrada.indexOf(caracter);
				indexfinal = textoEntrada.indexOf(caracterFinal);
				indexfinal += 8;
				str3 = textoEntrada.substring(indexinicial, indexfinal);
				str = textoEntrada.substring(0, indexinicial);
				str = tratarAcentuacao(str);
				textoEntrada = textoEntrada.substring(indexfinal);
				retorno += str2 + str + str3;
				retorno += tratarAcentuacao(textoEntrada);
			} else {
				retorno += str2;
				str2 = textoEntrada;
				str2 = tratarAcentuacao(str2);
				retorno += str2;
			}

		} else {
			retorno = tratarAcentuacao(textoEntrada);
		}

		return retorno;
	}

	private static String tratarAcentuacao(String textoEntrada) {
		String retorno = textoEntrada;
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");
		retorno = retorno.replaceAll("", "");

		return retorno;

	}

	/**
	 * Le o conteudo de um arquivo texto.
	 *
	 * @param pszTextoEntrada
	 *            Caminho do arquivo a ser lido.
	 * @return Conteudo do arquivo, ou texto vazio se o arquivo nao existir
	 */
	@SuppressWarnings("resource")
	public static String fnLerArquivoTexto(String pszTextoEntrada,Context context) {

		File file;
		String xSubRetorno = "";
		if (pszTextoEntrada.contains("/"))
			file = new File(pszTextoEntrada);
		else{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				file = new File(context.getExternalFilesDir(null).getPath()+"", pszTextoEntrada);
			}else{
				file = new File(Environment.getExternalStorageDirectory(), pszTextoEntrada);
			}
		}
		
		try {
			FileInputStream fin = new FileInputStream(file);
			byte fileContent[] = new byte[(int) file.length()];
			try {
				fin.read(fileContent);
				xSubRetorno = new String(fileContent, "UTF-8");
			} catch (Exception e) {
				throw new TelleviaException(D_RET_ERRO_ARQUIVO, "Erro encontrado: Erro na leitura do arquivo " + pszTextoEntrada);
			}
			try {
				fin.close();
			} catch (Exception e) {
				throw new TelleviaException(D_RET_ERRO_ARQUIVO, "Erro encontrado: Erro na leitura do arquivo " + pszTextoEntrada);
			}
		} catch (FileNotFoundException e) {
			// Arquivo inexistente: retorna texto vazio
		}
		return xSubRetorno;
	}

	/**
	 * Metodo utilizado para formatacao do codigo de barras a ser impresso
	 * 
	 * @param pszTipoCodigoBarras
	 *            Tipo do codigo de barras.
	 * @param pszCodigoBarras
	 *            Codigo de barras.
	 * @param pszConfiguracao
	 *            Configuracao do codigo de barras.
	 * @param pszHRI
	 *            HRI(Human Readable).
	 * @return Codigo de barras formatado */
	public static String ImprimeCodBarras(String pszTipoCodigoBarras, String pszCodigoBarras, String pszHRI,
			String pszConfiguracao) {

		StringBuffer strbuffRetorno = new StringBuffer();
		String[] pszTipos = new String[20];
		String[] pszLimitesSuportados = new String[20];
		String[] pszConfig = new String[5];
		String tipoImpressora = "";
		int iValorTipo = 0;
		int altura = 2;
		int largura = 50;

		try {
			
			pszTipos[1] = "";
			pszTipos[2] = "";
			pszTipos[3] = "";
			pszTipos[4] = "";
			pszTipos[5] = "CODE128";
			pszTipos[6] = "CODE39";
			pszTipos[7] = "CODE93";
			pszTipos[8] = "";
			pszTipos[9] = "CODABAR";
			pszTipos[10] = "";
			pszTipos[11] = "CODE11";
			pszTipos[12] = "QRCODE";
			pszTipos[13] = "PDF417";

			// Formato suportado pela Impressora para cada codigo de barras
			// descrito acima.
			pszLimitesSuportados[1] = "[0-9]{12}";
			pszLimitesSuportados[2] = "[0-9]{7}";
			pszLimitesSuportados[3] = "[0-9]*";
			pszLimitesSuportados[4] = "[0-9]*";
			pszLimitesSuportados[5] = "";
			pszLimitesSuportados[6] = "";
			pszLimitesSuportados[7] = "";
			pszLimitesSuportados[8] = "[0-9]{11}";
			pszLimitesSuportados[9] = "[[$-:/.+][ABCDabcd][0-9]]*";
			pszLimitesSuportados[10] = "[0-9]*";
			pszLimitesSuportados[11] = "[0-9]*";
		

			String pszConfigBarras = pszConfiguracao;
			pszConfig = pszConfigBarras.split("\\|");
			if (pszTipoCodigoBarras.equals("") || pszTipoCodigoBarras.equals("")
					|| pszTipoCodigoBarras.equals("CODE128") || pszTipoCodigoBarras.equals("CODE39")
					|| pszTipoCodigoBarras.equals("CODE93") || pszTipoCodigoBarras.equals("CODE11")
					|| pszTipoCodigoBarras.equals("") || pszTipoCodigoBarras.equals("CODABAR")
					|| pszTipoCodigoBarras.equals("") || pszTipoCodigoBarras.equals("")
					|| pszTipoCodigoBarras.equals("")) {
				if (pszConfig.length == 4) {
					altura = Integer.valueOf(pszConfig[1]);
					largura = Integer.valueOf(pszConfig[2]);
					tipoImpressora = pszConfig[0];

					if ((!tipoImpressora.equals("") && !tipoImpressora.equals(""))
							|| (altura != 0 && (altura < 2 || altura > 5)) || (largura != 0 && (largura < 50 || largura > 90))
							|| (!pszConfig[3].equals("") && !pszConfig[3].equals(""))) {
						throw new TelleviaException("Erro no(s) parametro(s) enviado(s).");
					}

					
					strbuffRetorno.append("");

					if (tipoImpressora.equals("")) {

						strbuffRetorno.append("");
					} else {
						strbuffRetorno.append("");
					}

					// Procurar o tipo nas opções de código de barras
					for (int i = 1; i < pszTipos.length; i++) {
						if (pszTipoCodigoBarras.equals(pszTipos[i])) {

							strbuffRetorno.append((char) i);
							iValorTipo = i;

							break;
						}
					}

					if (altura == 0) {
						altura = 2;
					}

					strbuffRetorno.append((char) altura);
					if (largura == 0) {
						largura = 50;
					}

					strbuffRetorno.append((char) largura);
					int contadores = 0;

					if (pszConfig[3].equals("")) {
						contadores = 1;
					}

					
					strbuffRetorno.append((char) contadores);
				

					// Validar no formato permitido antes de enviar.
					Pattern pattern = Pattern.compile(pszLimitesSuportados[iValorTipo]);
					Matcher matcher = pattern.matcher(pszCodigoBarras);

					if (!(pszLimitesSuportados[iValorTipo].equals(""))) {
						// Condição que irá validar qual método usar de acordo
						// com o código informado.
						if (matcher.matches()) {
							if ((iValorTipo == 4) && (pszCodigoBarras.length() % 2 != 0)) {
								throw new TelleviaException("Erro no formato do texto inserido.");
							}
						} else {
							throw new TelleviaException("Erro no formato do texto inserido.");
						}

					}

					strbuffRetorno.append(pszCodigoBarras);

					strbuffRetorno.append('\0');

					if (tipoImpressora.equals("")) {

						if (!(Utils.fnTaVazio(pszHRI))) {

							strbuffRetorno.append(pszHRI);
							
						}
					}

					
					
					if (tipoImpressora.equals("")) {
						
						strbuffRetorno.append((char) 0xFF);
						
					}
					strbuffRetorno.append('\n');

				} else {
					throw new TelleviaException("Erro na quantidade de parametros de configuracao.");
				}
			} else if (pszTipoCodigoBarras.equals("QRCODE")) {
				strbuffRetorno
						.append(Utils.montaQrCode(pszCodigoBarras, pszConfig[1], pszConfig[0]));
			}

		} catch (Exception e) {
			throw new TelleviaException(e.getMessage());
		}

		return strbuffRetorno.toString();
	}

	
	public static byte[] gerarHash(String msg, String algoritmo) {
		byte[] bHash = null;

		try {
			MessageDigest md = MessageDigest.getInstance(algoritmo);
			md.update(msg.getBytes());
			bHash = md.digest();
		} catch (NoSuchAlgorithmException e) {}
		
		return bHash;
	}
	
	/**
	 * DR2100
	 * Descreve maior e menor byte para impressão no preambulo.
	 */
	public static char[] maiorMenorByteDR2100(String pacote) {
		char nL[] = new char[2];
		if (((pacote.length() + 3) >> 8) == 0) {
			nL[0] = 0x00;
		} else {
			nL[0] = (char) ((pacote.length() + 3) >> 8);
		}

		if (((pacote.length() + 3) & 0x00FF) == 0) {
			nL[1] = 0x00;
		} else {
			nL[1] = (char) ((pacote.length() + 3) & 0x00FF);
		}

		return nL;
	}
	public static char[] maiorMenorByte(String pacote) {
		char nL[] = new char[2];
		if (((pacote.length() + 2) >> 8) == 0) {
			nL[0] = 0x00;
		} else {
			nL[0] = (char) ((pacote.length() + 2) >> 8);
		}

		if (((pacote.length() + 2) & 0x00FF) == 0) {
			nL[1] = 0x00;
		} else {
			nL[1] = (char) ((pacote.length() + 2) & 0x00FF);
		}

		return nL;
	}
	
public static String montaQrCode(String pszCodQRCode, String pszSizeQRCode, String pszTipoQRCode) {
		
		String sSubRetorno = "";
		char nL[] = new char[2];
		char imimg[] = new char[1];
		char tipoQRcode[] = pszSizeQRCode.toCharArray();

		
		imimg[0] = (char) Integer.parseInt(pszTipoQRCode);

				
		nL = Utils.maiorMenorByte(pszCodQRCode);
		
		   sSubRetorno = sSubRetorno + ""
		            + nL[1] + nL[0]
		            + imimg[0]
		            + tipoQRcode[0]
		            + pszCodQRCode;
		return sSubRetorno ;
		

	}
	
}
