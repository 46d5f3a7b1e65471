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
import android.graphics.Bitmap;
import android.graphics.Color;
import br.com.tellevia.framework.mobile.ChainedLogMessageBuilder;
import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.ExceptionMessageFormatter;
import br.com.tellevia.framework.mobile.TextPrefixJoiner;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import xml.XmlDocument;
import xml.XmlElement;
import xmlio.XmlWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import pdf.Document;
import pdf.DocumentException;
import pdf.Element;
import pdf.Font;
import pdf.FontFactory;
import pdf.Image;
import pdf.MetaEntry;
import pdf.PageSize;
import pdf.TextParagraph;
import pdf.WrappedDocumentException;
import pdfwriter.PdfWriter;
import pdfwriter.QrCodeBuilder;
import a1.p_2;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Properties;
import o.c0_2;
import o.e0_2;
import o.g_2;
import o.j_2;
import o.m_2;
import o.n_2;
import o.o_2;
import u.z2;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import android.util.Base64;
import android.util.Log;
import xml.AttributeType;
import java.text.DecimalFormat;
import java.util.List;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import br.com.tellevia.framework.mobile.ChainedArgFormatter;
import br.com.tellevia.framework.mobile.ErrorMessageFormatter;
import br.com.tellevia.framework.mobile.StringPairJoiner;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import xmlparser.XmlDocumentBuilder;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Iterator;

/**
 * Classe Utils e utilizada para descrever as operacoes a serem executadas para
 * auxiliar os dados enviados e retornados pela aplicacao.
 *
 */
public class Utils {

	/**
	 * Static, so every user of the class shares the same list; final fixes only the reference, not
	 * the contents.
	 */
	public static final ArrayList<String> valoresConfCombustivel = new ArrayList<String>();

	/* Codigos de retorno */
	public static final int D_RET_CONT_ONLINE = 3;

	public static final int D_RET_CONT_OFFLINE = 2;

	/* Resultado de operação */
	public static final int D_RET_OK = 1;

	/**
	 * D_RET_OK is 1 and D_RET_ERRO is 0, and the negative constants that follow are error codes.
	 * Several methods below pass the same numbers as literals, for example -52 (the value of
	 * D_RET_ERRO_ARQUIVO) in gerarArquivo and -99 (the value of D_RET_PONTEIRO_NULO) in
	 * RegAlterarValor, so renumbering a constant does not change those calls.
	 */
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
	
	/**
	 * The codes from -100 down cover state and tag problems while building a document.
	 * XmlBase64ParaUtf_Completo throws -131, the value of D_RET_ERRO_ABERTURA, as a literal.
	 */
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

	/**
	 * The sub-states are numbered 21 and 61 to 65, so they do not fall numerically between the
	 * main steps 1 to 6; compare states by equality, not by order.
	 */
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
	
	/**
	 * Generation steps numbered 1 to 6, in the order the constant names give: opening, item,
	 * totalization, transport, payment, closing.
	 */
	public static final int GERAR_VENDA_ITEM = 2;
	
	public static final int GERAR_TOTALIZACAO = 3;
	
	public static final int GERAR_TRANSPORTE = 4;
	
	public static final int GERAR_PAGAMENTO = 5;
	
	public static final int GERAR_ENCERRAMENTO = 6;
	
	/* Codigos das impressoras utilizadas */
	public static final int IMPRESSORA_TELLEVIA = 0;

	/**
	 * Printer codes 0 to 12. These are not the numbers converterMarcaImpressora returns: there
	 * EPSON gives "1", while IMPRESSORA_EPSON is 8.
	 */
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

	/**
	 * TIPO_NFSE 0, TIPO_NFCE 1 and TIPO_SAT 2 are the same numbers that pesquisarValor,
	 * retornarValorTag and the file helpers take as tipoCFe or tipoDoc, although those callers
	 * pass them as literals.
	 */
	public static final int TIPO_NFCE = 1;
	
	public static final int TIPO_SAT = 2;
	
	/**
	 * The single character U+00A4. The layout methods turn each occurrence into padding spaces,
	 * and identificaTags and identificaTagsReg put it in place of backslashes. Regexes and splits
	 * put "\\" in front of it wherever it is compiled.
	 */
	public static final String D_ASTERISCO = "\u00a4";

    /**
     * The single character U+00A5. escreverPadrao turns it into a line break, and
     * procurarTagPersistencia uses it to separate a tag from its value.
     */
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
	
	/**
	 * Shared slots that preencherInfoRetWS fills: 1 the instance total, 4 the protocol, 6 the
	 * DocDhAut text, 7 the digest value, and 8 a copy of slot 4 when the status code is 101.
	 */
	public static String[] indicesInfoEst = new String[9];
	
	/**
	 * preencherInfoRetSAT fills slots 1 to 6: CFe number, SAT serial, emission date-time, access
	 * id, QR code text and total.
	 */
	public static String[] indicesInfoEstSAT = new String[9];

	/**
	 * Shared slots that preencherInfoRetWS fills: 0 digest, 1 protocol, 2 access key, 3 DocDhAut,
	 * 4 LinkXML, 5 status description, 6 and 7 the MensagemSefaz code and text, 9 status code. No
	 * method in this class writes slots 8 and 10.
	 */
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
	
	/**
	 * Static like iNumeroPagamento and iTotalItens, so every Utils instance shares these counts,
	 * even though only instance methods read and change them.
	 */
	private static int iNumeroItensVenda = 0;
	
	private static int iNumeroPagamento = 0;
	
	private static int iTotalItens = 0;
	
	/**
	 * Per-instance total. preencherInfoRetWS writes it into indicesInfoEst[1] through
	 * String.valueOf, so 10.5 is stored as "10.5".
	 */
	public double totalInfoEst = 0.0;
	
	public double valorPago = 0.0;


	protected boolean persistenciaMemoria_flag = false;
	/**
	 * Origin name that log passes with every message; getSimpleName yields "Utils".
	 */
	private String originLog = Utils.class.getSimpleName();
	/**
	 * Verifica se a String esta vazia.
	 *
	 * @param pszValor
	 *            Valor recebido.
	 * @return booleano Booleano true ou false
	 */
	public static boolean fnTaVazio(String pszValor) {
		// Null, empty and whitespace-only input all count as empty. trim drops every char up to
		// U+0020, so the '\0' padding left in fixed char buffers also counts as empty.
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
				// Commas become dots before parsing, so "1,5" is read as 1.5 but "1.000,50"
				// becomes "1.000.50". Double.valueOf then throws NumberFormatException, which the
				// TelleviaException catch does not intercept.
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

		// The pattern .{min,max} must match the whole string, and . excludes line terminators, so
		// text with a newline fails. With min 1 and max 3, "abc" passes and "abcd" fails. A min
		// greater than max makes Pattern throw PatternSyntaxException.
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
		// Uses the first opening and the first closing tag, both matched literally, so a tag with
		// attributes such as <a x="1"> is not found. For "<a><b>1</b></a>" and b the result is
		// "1". With nested tags of the same name, "<x><x>1</x></x>", the result is "<x>1".
		int inicio = pszXML.indexOf(pszRegexInicio);
		int fim = pszXML.indexOf(pszRegexFinal);

		if (inicio != -1 && fim != -1) {
			pszRetornoValor = pszXML.substring(inicio + pszRegexInicio.length(), fim);
		}

		return pszRetornoValor;
	}
	
	/**
	 * Rebuilds the element's current text with fnRetornarValorTag and replaces every identical
	 * occurrence of it, so setting "<v>1</v><v>1</v>" to 2 changes both. The XML comes back
	 * unchanged when that text does not occur.
	 */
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

		// Copies into the caller's array, which must be at least as long as the string or
		// ArrayIndexOutOfBoundsException is thrown. Positions past the string keep their old
		// content, and whitespace-only input copies nothing.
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

		// The destination must be at least as long as the source; destination slots past its
		// length keep their content.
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
		// trim removes the trailing '\0' padding that fixed-size buffers filled by fnStringToChar
		// or retornarValorTag leave, along with surrounding spaces.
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

		// Option 1 deletes the five characters & < > " ' rather than escaping them, so "a<b>&c"
		// becomes "abc". Any other option runs the second set of replacements. Both results are
		// trimmed.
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
		// Names are compared case-sensitively. DATEC250 and DATEC350 both build a Datec_350, and
		// DARUMADR2100 builds a Tellevia_2100. A name that matches no branch leaves imp null, and
		// reading status then throws NullPointerException.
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
		// Copies the segments marked by caracter and caracterFinal as they stand and passes only
		// the text around them through tratarAcentuacao. At most two such segments are kept; text
		// after the second one is treated in one piece.
		String caracter = "";
		String caracterFinal = "";
		int indexinicial = textoEntrada.indexOf(caracter);
		int indexfinal = textoEntrada.indexOf(caracterFinal);
		String str = "";
		String str2 = "";
		String str3 = "";
		String retorno = "";

		// Each segment is taken to end a fixed 8 characters past where caracterFinal starts.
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

	/**
	 * Applies a fixed series of regex replacements to the whole text in order; each replacement
	 * sees the output of the ones before it.
	 */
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
		// A name containing "/" is used as a full path. A bare name is looked up in the default
		// storage folder for the Android version.
		if (pszTextoEntrada.contains("/"))
			file = new File(pszTextoEntrada);
		else{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				file = new File(context.getExternalFilesDir(null).getPath()+"", pszTextoEntrada);
				// The writers (gerarArquivo, gravarArquivoXml) keep these files in the folder that
				// fnLerLocalArquivoRetornaFile resolves; a file missing here is read from there.
				if (!file.exists()) {
					File arquivoLocal = fnLerLocalArquivoRetornaFile(pszTextoEntrada, "", 1, context);
					if (arquivoLocal != null)
						file = arquivoLocal;
				}
			}else{
				file = new File(Environment.getExternalStorageDirectory(), pszTextoEntrada);
			}
		}
		
		try {
			// The buffer is sized from File.length, filled by one read call and decoded as UTF-8.
			// Read or close failures throw code D_RET_ERRO_ARQUIVO with the file name.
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

		// For the linear types, appends in order: the type code as one char, height, width, the
		// counter flag, the data, a NUL, optional HRI text, an optional 0xFF and a newline. QRCODE
		// returns montaQrCode's command instead. Every exception, including number parsing, is
		// rethrown as a TelleviaException that keeps only the message.
		StringBuffer strbuffRetorno = new StringBuffer();
		String[] pszTipos = new String[20];
		String[] pszLimitesSuportados = new String[20];
		String[] pszConfig = new String[5];
		String tipoImpressora = "";
		int iValorTipo = 0;
		int altura = 2;
		int largura = 50;

		try {
			
			// Index i of pszTipos is the char written for that type, and the same index selects
			// its format rule in pszLimitesSuportados. For example, CODE11 at index 11 writes char
			// 11 and its data must match [0-9]*.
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
			// The configuration is split on "|". The linear branch needs exactly four fields:
			// printer type, height, width and the counter option; any other count throws.
			pszConfig = pszConfigBarras.split("\\|");
			if (pszTipoCodigoBarras.equals("") || pszTipoCodigoBarras.equals("")
					|| pszTipoCodigoBarras.equals("CODE128") || pszTipoCodigoBarras.equals("CODE39")
					|| pszTipoCodigoBarras.equals("CODE93") || pszTipoCodigoBarras.equals("CODE11")
					|| pszTipoCodigoBarras.equals("") || pszTipoCodigoBarras.equals("CODABAR")
					|| pszTipoCodigoBarras.equals("") || pszTipoCodigoBarras.equals("")
					|| pszTipoCodigoBarras.equals("")) {
				if (pszConfig.length == 4) {
					// Height and width are parsed as integers. 0 means the defaults 2 and 50;
					// otherwise height must be 2 to 5 and width 50 to 90, or the call throws. With
					// 3 and 60, the chars 3 and 60 follow the type code.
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
						// The search starts at index 1. When no entry matches, iValorTipo stays 0
						// and no type char is written.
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
					// The counter flag is written as char 0 or 1, depending on the fourth config
					// field.
					int contadores = 0;

					if (pszConfig[3].equals("")) {
						contadores = 1;
					}

					
					strbuffRetorno.append((char) contadores);
				

					// Validar no formato permitido antes de enviar.
					Pattern pattern = Pattern.compile(pszLimitesSuportados[iValorTipo]);
					// The data is checked against its type's rule when that rule is not blank. The
					// type at index 4 also needs an even number of characters, so 1234 passes and
					// 123 throws.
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
				// For QRCODE the second config field is the size and the first is the type, both
				// passed to montaQrCode. A config with fewer than two fields throws
				// ArrayIndexOutOfBoundsException, which the catch below rewraps.
				strbuffRetorno
						.append(Utils.montaQrCode(pszCodigoBarras, pszConfig[1], pszConfig[0]));
			}

		} catch (Exception e) {
			// Every failure, including the TelleviaExceptions thrown above, is rewrapped with its
			// message only, so the original error code is dropped.
			throw new TelleviaException(e.getMessage());
		}

		return strbuffRetorno.toString();
	}

	
	/**
	 * Digests the string's bytes in the platform default charset, which is UTF-8 on Android. An
	 * unknown algorithm name returns null rather than throwing.
	 */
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
		// Splits length + 3 into a high and a low byte. For a 300-char packet, 303 is 0x012F, so
		// nL[0] is 1 and nL[1] is 0x2F. The zero checks give the same result as the else branches.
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
	/**
	 * Same split as maiorMenorByteDR2100, but of length + 2: 100 chars give 102, so nL[0] is 0 and
	 * nL[1] is 102. Lengths of 65534 or more give a high part above one byte, which a char still
	 * holds.
	 */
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
	
/**
 * Concatenates the low byte and then the high byte of length + 2 from maiorMenorByte, the type
 * char parsed from pszTipoQRCode, the first char of pszSizeQRCode, and the data. For 100 chars of
 * data the two length bytes are 102 and 0. A non-numeric type throws NumberFormatException, and an
 * empty size throws ArrayIndexOutOfBoundsException.
 */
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


	/**
	 * Fills one receipt line to D_COLUNAS, turning each U+00A4 marker into spaces and each U+00A5
	 * into a line break. The free columns are D_COLUNAS minus the text length without markers,
	 * split evenly among the markers. The remainder, sobra, is handed out one extra space at a
	 * time, starting at the first marker.
	 */
	public static void escreverPadrao(String texto, StringBuffer linha, int D_COLUNAS) {
	    String padrao = "(.*?)\\" + D_ASTERISCO + "(.*?)";
	    Pattern pattern = Pattern.compile(padrao);
	    Matcher matcher = pattern.matcher(texto);
	    
	    int qtdeAsteriscos = 0;
	    
	    while (matcher.find()) {
	    	qtdeAsteriscos++;
	    }
	    
	    // With no marker the count is forced to 1, so the division below never divides by zero.
	    if(qtdeAsteriscos==0)
	    {
	    	qtdeAsteriscos = 1;
	    }
	    
	    String[] partes = texto.split("\\" + D_ASTERISCO);
		char[] CtextoChar = texto.toCharArray();
		int qtdeChar = partes.length;
		int tamLinha = texto.replace(D_ASTERISCO, "").length();
		boolean primeiro = false;
		
		if(partes.length>1){
			primeiro = partes[0].endsWith(D_CERQUILHA); //Início da última linha do item
		}
		
		int qtdeEspacos = D_COLUNAS- tamLinha;
		int tamAsterisco = 0;
		
		// When the first part ends with the line-break marker, the spaces are sized so the part
		// after the marker ends at the last column: with 48 columns and "10,00" after it, 43
		// spaces are written. Otherwise, "A¤B¤C¤D" in 11 columns has 7 free columns, which gives 2
		// per marker and sobra 1, so the first marker gets 3 spaces.
		if(primeiro){
			tamAsterisco = D_COLUNAS - (partes[1].length());
		} else {
			tamAsterisco = qtdeEspacos/qtdeAsteriscos;
		}
		
		int sobra = D_COLUNAS - (qtdeAsteriscos*tamAsterisco) - tamLinha;		
		
		//Preencher Espaços
		for (int i=0; i<texto.length(); i++) {
			char c = CtextoChar[i];
			
			if (c == D_CERQUILHA.charAt(0)){ //Quebra de Linha
				linha.append("\n");
			} else if (c == D_ASTERISCO.charAt(0)){ //Preenche espaços
				for(int j=0; j<tamAsterisco; j++){
					linha.append(" ");
					// Extras are handed out inside the inner loop, so with tamAsterisco 2 and
					// sobra 3 the first marker gets 4 spaces and the second gets 3.
					if (sobra > 0){						
						linha.append(" ");
						sobra--;
					}
				}
			} else { //Preenche com o caracter atual
				linha.append(c);
			}
				
		}	
	}
	
	/**
	 * Writes the code part a and the description b at the start of an item. Returns tamA + tamB +
	 * 1, the columns they take on one line, which escrever uses as the start column for the rest.
	 * Text longer than the line, or leaving fewer than 5 free columns, goes through
	 * escreveRestante with markers so it wraps. Otherwise "a b" is written, followed by a line
	 * break once it reaches 26 columns. For "001" and "ARROZ" in 48 columns the result is "001
	 * ARROZ" and 9.
	 */
	public static int verificaInicio(String a, String b, StringBuffer linha, int D_COLUNAS) {
		int tamA = a.length(); 
		int tamB = b.length();
		int anterior = tamA + tamB + 1;

		if (tamA > D_COLUNAS) {
			String texto = ChainedLogMessageBuilder.build(StringBufferFactory.of(a), D_ASTERISCO, b);
			escreveRestante(D_COLUNAS, 0, texto, linha);
		} else if (anterior + 5 > D_COLUNAS){
			String texto = StringBufferFactory.of(a).append(D_ASTERISCO).append(b).toString();
			
			if (texto.length() > D_COLUNAS){
				
				// The homologation notice goes to escreverPadrao with no markers, so it is copied
				// as is with a trailing newline.
				if (b.equals("NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL")) {
					escreverPadrao(a + " " + b + "\n", linha, D_COLUNAS);
				} else {
					// Every space in b becomes a marker, so each word boundary is a gap that
					// escreveRestante can stretch or wrap at.
					String au = StringBuilderAppender.appendWith(a, D_ASTERISCO).append(b.replace(" ", D_ASTERISCO)).toString();  
					escreveRestante(D_COLUNAS, 0, au, linha);
				}
			} else {
				escreveRestante(D_COLUNAS, 0, TextJoiner.join(a, D_ASTERISCO, b), linha);		
			}
		} else {
			linha.append(a);

			linha.append(" ");
			linha.append(b);
			
			if (tamA + tamB + 1 >= 26){
				linha.append("\n");
			}	
		}
		
		return tamA + tamB + 1;
	}
	
	public static void escreveRestante(int D_COLUNAS, int inicio, String texto, StringBuffer linha) {

		int tamTexto = texto.length();
		// Cuts the text into D_COLUNAS-wide chunks. f marks each chunk's end and is clamped to the
		// text length, so 100 chars in 48 columns give chunks 0-48, 48-96 and 96-100. Chunks are
		// cut at fixed widths, not at markers. Only the first chunk starts at column inicio; later
		// ones start at 0.
		int f = D_COLUNAS;
		
		for (int i = 0; i < tamTexto; i = i + D_COLUNAS){

			if(f> tamTexto)
				f = tamTexto;

			String m = texto.substring(i, f);
			
			// A chunk that begins with a marker drops it, so a new line does not open with a gap.
			if (m.startsWith(D_ASTERISCO)){
				m = m.replaceFirst(D_ASTERISCO,"");
			}
			
			escreverVenda(m, linha, inicio, D_COLUNAS);
			inicio = 0;
			
			if(f< tamTexto){
				f = f+D_COLUNAS;
			}
		}
		
		escreverVenda("", linha, inicio, D_COLUNAS);

	}
	
	/**
	 * Justifies one run of marker-separated pieces from column iniciar to D_COLUNAS. espacos is
	 * the free columns, s the spaces per gap and q the leftover, which goes one extra space at a
	 * time into the gaps from the second one on. For iniciar 9, "¤2 UN¤5,00¤10,00" and 48 columns:
	 * 13 text chars, 3 gaps, 26 free columns, s 8 and q 2. The gaps are then 8, 10 and 8, and the
	 * line ends exactly at column 48.
	 */
	public static void escreverVenda(String texto, StringBuffer linha, int iniciar, int D_COLUNAS) {
		boolean inicioLinha = false;

		int texto_tamanho = texto.replace(D_ASTERISCO, "").length();
		String[] array = texto.split("\\" + D_ASTERISCO);

		int k = 0;
		int inicioArray = 0;
		int nSpace = array.length -1;
		int espacos = D_COLUNAS - iniciar - texto_tamanho;

		//Se não couber tudo na linha atual, quebra a linha
		if (espacos < 0){
			linha.append("\n");
			espacos = D_COLUNAS - texto_tamanho;
			// Na nova linha, ignora o trecho antes do primeiro separador
			inicioArray = 1;
			inicioLinha = true;
		}
		
		// A run with no marker still divides by one.
		if(nSpace==0){
			nSpace = 1;
		}

		int s = 0;
		
		if(array[0].equals("") && array.length ==1){
			
		} else {
			// When no column is free, each gap still gets one space.
			if(espacos ==0){
				s = 1;
			} else {
				// After a forced line break array[0] is skipped, so one fewer gap is filled; zero
				// gaps again count as one.
				if (inicioLinha == true){
					s = espacos/Math.max(nSpace-1, 1);
				} else {
					s = espacos/(nSpace);
				}
			}
			
			//Quebra a linha para alinhar texto 
			if(s==0){
				// When there are too many gaps for the free columns, the line is ended and the run
				// is retried from column 0 with its first marker removed, which joins the first
				// two pieces. Each retry removes one more marker.
				linha.append("\n");
				escreverVenda(texto.replaceFirst("\\" + D_ASTERISCO, ""),linha,0, D_COLUNAS);
			} else {
				int q;
				
				if (inicioLinha == true){
					// After a forced break, array[0] is left out and no start column applies, so
					// the leftover is counted from the full width.
					q =  D_COLUNAS - (texto_tamanho + (s*(nSpace-1))); 
				}else{
					q = D_COLUNAS - (texto_tamanho + (s*(nSpace)) + iniciar); 
				}
			
				//Repete até copiar todas palavras do array
				int i = inicioArray;
				while (i < array.length){
					linha.append(array[i]);
					i++;
					
					// Preenche espaços restantes com espaços
					if(i!=array.length){
						k++;
					
						for(int l=0; l < s; l++){ //Quantidade de espaços
							linha.append(" ");
								
							if(q>0 && k>=2){
								linha.append(" ");
								q--;
							}
						}
					}
				}

				// Every justified run ends with a line break.
				linha.append("\n");
			} 
		}
	}
	
	/**
	 * Decodes only these five XML entities. &amp; is decoded first, so "&amp;lt;" ends as "<".
	 */
	public static String fnRetiraCaracteresEspeciais(String valor) {
		//Converte as entidades XML de volta para os caracteres
		if (valor.contains("&amp;")){
			valor = valor.replace("&amp;", "&");
		}
		
		if (valor.contains("&quot;")){
			valor = valor.replace("&quot;", "\"");
		}
		
		if (valor.contains("&apos;")){
			valor = valor.replace("&apos;", "'");
		}
		
		if (valor.contains("&gt;")){
			valor = valor.replace("&gt;", ">");
		}
		
		if (valor.contains("&lt;")){
			valor = valor.replace("&lt;", "<");
		}
		return valor;
	}
    
    /**
     * Lays out an item line from marker-separated fields. verificaInicio writes the start: the
     * first two fields, or, when SAT is native or HabilitarSAT is "1", the first two joined by a
     * space plus the third. The remaining fields are rejoined, each led by a marker, and
     * escreverVenda justifies them from the column verificaInicio returned. For "001¤ARROZ¤2
     * UN¤5,00¤10,00" without SAT, verificaInicio returns 9 and escreverVenda gets "¤2
     * UN¤5,00¤10,00" at column 9. Too few fields throw ArrayIndexOutOfBoundsException.
     */
    public static void escrever(String texto, StringBuffer mensagem, int D_COLUNAS, Context ctx){
        String[] vetor = texto.split("\\"+D_ASTERISCO);
        int i = 2;
        int espacosCaracteres = 0;
        if(TelleviaMobile.isSatNativo()){
            espacosCaracteres = verificaInicio((vetor[0]+" "+vetor[1]), vetor[2], mensagem, D_COLUNAS);
            i=3;
        } else {
            // Without native SAT, the HabilitarSAT setting is read through the NFC-e family on
            // every call.
            String ativaSat = pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, ctx);

            if(ativaSat.equals("1")){
                espacosCaracteres = verificaInicio((vetor[0]+" "+vetor[1]), vetor[2], mensagem, D_COLUNAS);
                i=3;
            } else {
                espacosCaracteres = verificaInicio(vetor[0], vetor[1], mensagem, D_COLUNAS);
            }

        }

        String tmpBuffer = "";

        for (; i<vetor.length; i++){
            tmpBuffer = StringBufferFactory.of(tmpBuffer).append(D_ASTERISCO).append(vetor[i]).toString();
        }

        //Se o início ocupou 26 colunas ou mais, nao faz alinhamento.
        if (espacosCaracteres >= 26){
            // verificaInicio has already ended the line in this case, so the leading marker is
            // dropped and the run starts at column 0.
            tmpBuffer = tmpBuffer.substring(1, tmpBuffer.length());
            espacosCaracteres = 0;
        }

        escreverVenda(tmpBuffer, mensagem, espacosCaracteres, D_COLUNAS);
    }
    
    /**
     * Model 1 uses the NFC-e Op_XmlAuxiliar that Objetos.getInstance(74) returns and reads the
     * auxiliary XML with the context first. Any other model uses instance 5 of the NFS-e family,
     * whose lerXmlAuxiliar takes no context.
     */
    public static void verificarMaquinStatus(String cnf, int modelo, Context ctx) {

    	if(modelo==1) {

    		Op_XmlAuxiliar xmlAux = (Op_XmlAuxiliar) Objetos.getInstance(74);    	
    		Op_XmlAuxiliar.lerXmlAuxiliar(ctx);
    		xmlAux.maquinaStatus(cnf);
    	} else {
    		br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar xmlAux = (br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar) br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos.getInstance(5);    	
    		br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();    		
    		xmlAux.maquinaStatus(cnf);
    	}
		
	}
    
    /**
     * Appends the value plus a newline, so repeated calls add lines to the same file; the bytes
     * use the platform default charset. The folder is always the default one for the Android
     * version, whatever LocalArquivos says. Any failure is reported as code -52 with the file
     * name.
     */
    public static void gerarArquivo(String valor, String nomeArquivo, Context ctx){  	
        try {

        	File arquivo;
			
			if (android.os.Build.VERSION.SDK_INT >= 30) {
				
				arquivo = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R", nomeArquivo);				
			} else {		        
		        arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
			}
	        	
            FileOutputStream o = new FileOutputStream(arquivo, true);
            o.write(valor.concat("\n").getBytes());

            o.close();
        }catch (Exception e){
            throw new TelleviaException(-52, TextPrefixJoiner.join("Erro ao gerar arquivo ", nomeArquivo));
        }
    }
    
    /**
     * Unlike gerarArquivo, the file is overwritten and gets no trailing newline. Its folder comes
     * from the SAT LocalArquivos setting, with "./" or blank meaning the default folder.
     */
    public static void gerarArquivoSAT(String valor, String nomeArquivo, Context ctx){
        try {
        	
			File arquivo;
			String diretorio;
			
	        diretorio = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, ctx);
	        
	        if(diretorio.equals("./"))
	        	diretorio = "";
	        
	        if(diretorio.trim().isEmpty()){
				if (android.os.Build.VERSION.SDK_INT >= 30) {
					arquivo = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R", nomeArquivo);				
				} else {		        
			        arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
				}
	        } else {
	        	arquivo = new File(diretorio, nomeArquivo);
	        }
        	
        	FileOutputStream o = new FileOutputStream(arquivo);
        	o.write(valor.getBytes());
        	o.close();
        }catch (Exception e){
            throw new TelleviaException(ExceptionMessageFormatter.format(e, new StringBuilder("Erro ao gerar arquivo de persistencia: ")));
        }
    }
    
    /**
     * The value is first round-tripped through a UTF-8 encoder, so text that cannot be encoded,
     * such as one with an unpaired surrogate, fails here and surfaces as code -1. The matrix is
     * copied row by row into an ARGB bitmap, black for set modules and white otherwise. When
     * caminho is not empty, the bitmap is also saved as JPEG at quality 90 in the default folder.
     */
    public static Bitmap fnGerarQrCode(String valor, String caminho, int altura, int largura, Context ctx) {
    	Charset charset = Charset.forName("UTF-8");
    	CharsetEncoder win1252Encoder = charset.newEncoder();
    	
    	try {
    	    ByteBuffer win1252ByteBuffer = win1252Encoder.encode(CharBuffer.wrap(valor));
    	    byte[] win1252Bytes = win1252ByteBuffer.array();
    	    String vtmp = new String(win1252Bytes, 0, win1252ByteBuffer.limit(), charset);
    		QRCodeWriter codeWriter = new QRCodeWriter();
    		BitMatrix bm = codeWriter.encode(vtmp, BarcodeFormat.QR_CODE, largura, altura);
    		Bitmap ImageBitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
    		int[] pixels = new int[largura * altura];
    		
    		for (int y = 0; y < altura; y++) {
    			int offset = y * largura;
                
    			for (int x = 0; x < largura; x++) {  
    				pixels[offset + x] = bm.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
    		
    		ImageBitmap.setPixels(pixels, 0, largura, 0, 0, largura, altura);
    		
    		if(!caminho.equals("")) {
    			File arquivo;
				
    			if (android.os.Build.VERSION.SDK_INT >= 30) {
					
    				arquivo = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R", caminho);				
    			} else {		        
    				arquivo = new File(Environment.getExternalStorageDirectory(), caminho);
    			}
		        
    			FileOutputStream o = new FileOutputStream(arquivo);
    			ImageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, o);
    		}
    		
    		return ImageBitmap;
    	}
    	catch (Exception e){
    		throw new TelleviaException(-1, "Erro ao geral qrCode");
    	}
    }
    
    /**
     * Picks the settings family from HabilitarSAT: "1" uses the SAT LocalArquivos, anything else
     * the NFC-e one. An empty setting or "./" means the default folder for the Android version. A
     * missing file returns null; other read errors throw code -52.
     */
    public static byte[] lerArquivoBytes(String nomeArquivo, Context ctx) {	
    	String diretorio = ""; 
    	File arquivo = null;
    	
    	String sat = pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, ctx);
    	
    	if(sat.equals("1")) {
    		
    		diretorio = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, ctx);
        	
        	if(diretorio.isEmpty()) {
        		
        		if(android.os.Build.VERSION.SDK_INT >= 30) {
        			arquivo = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R", nomeArquivo);
        		} else{
        			arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
        		}
        	} else {
        		if(diretorio.equals("./")) {
        			
        			if(android.os.Build.VERSION.SDK_INT >= 30) {
        				diretorio = ctx.getExternalFilesDir(null).getPath()+"//IT4R";
        			} else{
        				diretorio = Environment.getExternalStorageDirectory().toString();
        			}
        		}
        		
        		arquivo = new File(diretorio, nomeArquivo);
        	}
    	
    	} else {
    		
    		diretorio = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, ctx);
        	
        	if(diretorio.isEmpty()) {
        		
        		if(android.os.Build.VERSION.SDK_INT >= 30) {
        			arquivo = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R", nomeArquivo);
        		} else{
        			arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
        		}
        	} else {
        		if(diretorio.equals("./")) {
        			if(android.os.Build.VERSION.SDK_INT >= 30) {
        				diretorio = ctx.getExternalFilesDir(null).getPath()+"//IT4R";
        			} else{
        				diretorio = Environment.getExternalStorageDirectory().toString();
        			}
        		}
        		
        		arquivo = new File(diretorio, nomeArquivo);
        	}
    	}
    	
		byte[] bytes = null;
		
		try{
			FileInputStream f = new FileInputStream(arquivo);
			bytes = new byte[(int) arquivo.length()];
			
			try{
				f.read(bytes);
				f.close();
			}catch (Exception e) {
				throw new TelleviaException(-52, "Erro na leitura");
			}
		}catch (FileNotFoundException e){
			// Arquivo inexistente: retorna null
		}
		
		return bytes;
    }
    
    /**
     * Lists the resolved folder. For each file whose path ends with ext, it stores the name and
     * appends the bytes to arquivosBytes, so names and byte arrays share indices. The name array
     * is as long as the whole listing, so its tail holds nulls when some files do not match. An
     * empty folder throws, and every failure is rewrapped with its message only.
     */
    public static String[] lerArquivosMesmaExt(String ext, ArrayList<byte[]> arquivosBytes, Context ctx){
        File arquivo;
        File[] listaArquivo;
        String[] listaNomes;
        
        try{
        	
        	if(android.os.Build.VERSION.SDK_INT >= 30) {
        		File ArquivoLocal = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R");
        	} else {
    			File ArquivoLocal = new File(Environment.getExternalStorageDirectory().toString());
        	}
            
        	String diretorio = "";
        	// The folder is resolved as in lerArquivoBytes, with "./" treated as blank.
        	String sat = pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, ctx);
        	
        	if(sat.equals("1")) {
        		
        		diretorio = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, ctx);
        		
        		if(diretorio.equals("./"))
        			diretorio = "";
        		
        		if(diretorio.trim().isEmpty()){
        			if(android.os.Build.VERSION.SDK_INT >= 30) {
        				arquivo = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R");
        			}else {
        				arquivo = new File(Environment.getExternalStorageDirectory().toString());
        			}
        		}else{
        			arquivo = new File(diretorio);
        		}
        	} else {
        		diretorio = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, ctx);
        		
        		if(diretorio.equals("./"))
        			diretorio = "";
        		
        		if(diretorio.trim().isEmpty()){
        			if(android.os.Build.VERSION.SDK_INT >= 30) {
        				arquivo = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R");
        			}else {
        				arquivo = new File(Environment.getExternalStorageDirectory().toString());
        			}
        		}else{
        			arquivo = new File(diretorio);
        		}
        	}
	
        	listaArquivo = arquivo.listFiles();
        	listaNomes = new String[listaArquivo.length];
        	int j = 0;
           
        	if (listaArquivo.length > 0){
        		for (int i = 0; i < listaArquivo.length; i++){
        			arquivo = listaArquivo[i];
                    
        			if (arquivo.getPath().endsWith(ext)){
        				listaNomes[j] = arquivo.getName();
        				FileInputStream reader = new FileInputStream(arquivo);
        				byte[] bytes = new byte[(int) arquivo.length()];
        				reader.read(bytes);
        				arquivosBytes.add(bytes);
        				j++;
        			}
        		}
        	} else {
        		throw new TelleviaException(0, new StringBuilder("Nao existem arquivos com a extensao ").append(ext).toString());
        	}
        }catch (Exception e) {
        	throw new TelleviaException(e.getMessage());
        }
        
        return listaNomes;
    }
    
    /**
     * Resolves the file as lerArquivoBytes does and deletes it. The result of File.delete is
     * ignored, so a missing file raises no error.
     */
    public static void fnApagarLocalArquivo(String nomeArquivo, Context ctx){
        File file;
        String sat;
        String diretorio;
        
        sat = pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, ctx);
        
        if(sat.equals("1")) {
        	
        	diretorio = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, ctx);
        	
        	if(diretorio.equals("./"))
        		diretorio = "";
        	
        	if(diretorio.trim().isEmpty()){
        		if(android.os.Build.VERSION.SDK_INT >= 30) {
        			file = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R", nomeArquivo);        
        		} else {
        			file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
        		}
        	} else {
	        	file = new File(diretorio, nomeArquivo);
        	}
        } else {
        	
        	diretorio = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, ctx);
        	
        	if(diretorio.equals("./"))
        		diretorio = "";
        	
        	if(diretorio.trim().isEmpty()){
        		if(android.os.Build.VERSION.SDK_INT >= 30) {
        			file = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R", nomeArquivo);        
        		} else {
        			file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
        		}
        	} else {
	        	file = new File(diretorio, nomeArquivo);
        	}
        }
        
        file.delete();
    }
    
    /**
     * Only the default folder is used here, whatever LocalArquivos says.
     */
    public static void apagarArquivo(String nomeArquivo, Context ctx){
        try{
            File file;
            
            if(android.os.Build.VERSION.SDK_INT >= 30) {
            	file = new File(ctx.getExternalFilesDir(null).getPath()+"//IT4R", nomeArquivo);        
            } else {
            	file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
            }
            file.delete();
        } catch (TelleviaException e){
            throw new TelleviaException(-52, TextPrefixJoiner.join("Erro ao apagar arquivo", nomeArquivo));
        }
    }
    
    /**
     * Stores a configuration value. With native SAT and family 2, the native object stores it.
     * Otherwise identificaTagsReg splits the path, and the chosen family's auxiliary XML is read,
     * changed and written back, the NFC-e one with persistence on. A family other than 0, 1 or 2
     * changes nothing but still returns 1. TelleviaExceptions come back as code -99.
     */
    public static int RegAlterarValor(String aChave, String aValor, int dllInstalada, Context ctx){
        if (TelleviaMobile.isSatNativo() && dllInstalada == 2){
            try{
                TelleviaMobile.satNativo.RegAlterarValor_SAT(aChave, aValor);
                return 1;
            }catch (TelleviaCheckedException e){
                throw new TelleviaException(-99, e.getMessage());
            }
        } else {
            try{
                HashMap tags = identificaTagsReg(aChave);
                String obj = (String) tags.get("INICIAL");
                String tag = (String) tags.get("FINAL");
                
                if (dllInstalada == 1) {
                	Op_XmlAuxiliar.lerXmlAuxiliar(ctx);
                    Op_XmlAuxiliar.escolherObj(obj).inserirTag(tag, aValor);
                    Op_XmlAuxiliar.registrarInfoXmlAuxiliar(true, ctx);
                } else if (dllInstalada == 0) {
                	br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
                    br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.escolherObj(obj).inserirTag(tag, aValor);
                    br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.registrarInfoXmlAuxiliar(ctx);
                } else if (dllInstalada == 2) {
                	br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.lerXmlAuxiliar(ctx);
                	br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.escolherObj(obj).inserirTag(tag, aValor);
                	br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.fnGravarValorXML(ctx);
                } 
                return 1;
            }catch (TelleviaException e){
                throw new TelleviaException(-99, e.getMessage());
            }
        }
    }
    
    /**
     * Same as the four-argument form, except that persistir is passed to the NFC-e write. The
     * NFS-e and SAT families are written back whatever its value.
     */
    public static int RegAlterarValor(String aChave, String aValor, int dllInstalada, boolean persistir, Context ctx){
        if (TelleviaMobile.isSatNativo() && dllInstalada == 2){
            try{
                TelleviaMobile.satNativo.RegAlterarValor_SAT(aChave, aValor);
                return 1;
            }catch (TelleviaCheckedException e){
                throw new TelleviaException(-99, e.getMessage());
            }
        } else {
            try{
                HashMap tags = identificaTagsReg(aChave);
                String obj = (String) tags.get("INICIAL");
                String tag = (String) tags.get("FINAL");
                
                if (dllInstalada == 1) {
                	Op_XmlAuxiliar.lerXmlAuxiliar(ctx);
                    Op_XmlAuxiliar.escolherObj(obj).inserirTag(tag, aValor);
                    Op_XmlAuxiliar.registrarInfoXmlAuxiliar(persistir, ctx);
                } else if (dllInstalada == 0) {
                	br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
                	br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.escolherObj(obj).inserirTag(tag, aValor);
                	br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.registrarInfoXmlAuxiliar(ctx);
                } else if (dllInstalada == 2) {
                	br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.lerXmlAuxiliar(ctx);
                	br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.escolherObj(obj).inserirTag(tag, aValor);
                	br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.fnGravarValorXML(ctx);
                } 
                return 1;
            }catch (TelleviaException e){
                throw new TelleviaException(-99, e.getMessage());
            }
        }
    }
    
    /**
     * Writes the NFC-e auxiliary XML with persistence on, so several RegAlterarValor calls with
     * persistir false can be followed by a single write.
     */
    public static int RegPersistirXML(Context ctx){
        try{
        	Op_XmlAuxiliar.registrarInfoXmlAuxiliar(true, ctx);
            return 1;
        }catch (TelleviaException e){
            throw new TelleviaException(-99, e.getMessage());
        }
    }


    /**
     * Este método pesquisa o caminho dado na tag Reg no XMl e atualiza
     * o array de char passado por parâmetro com o valor da Tag
     *
     * @param pesquisarTagReg o caminho da Tag em que a busca deve ser feita
     * @param strReg          o array de char a ser escrito.
     * @param tipoCFe         tipo de cfe(0 = nfse, 1 = nfce ou 2 = sat)
     * @return um valor de retorno 1 indicando sucesso
     * @throws TelleviaException em caso de erro
     */
    public static int retornarValorTag(String pesquisarTagReg, char[] strReg, int tipoCFe, Context context)
    {
        // Unlike pesquisarValor, this method never consults native SAT, even for family 2.
        int retorno = 1;
        Tags tags;
        char c_valorTag[] = null;

        // Define raiz
        String TagInicial;
        String TagFinal;

        try {

            HashMap<String, String> mapRegTag = identificaTagsReg(pesquisarTagReg);

            TagInicial = mapRegTag.get("INICIAL");
            TagFinal = mapRegTag.get("FINAL");

            if (tipoCFe == 1) {
                // Objeto pai
                Op_XmlAuxiliar.lerXmlAuxiliar(context);
                tags = Op_XmlAuxiliar.escolherObj(TagInicial);
                c_valorTag = tags.pesquisarTag(TagFinal);
            } else if (tipoCFe == 0) {
                // Objeto pai
                br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
                tags = br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.escolherObj(TagInicial);
                c_valorTag = tags.pesquisarTag(TagFinal);
            } else if (tipoCFe == 2) {
                // Objeto pai
                br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.lerXmlAuxiliar(context);
                tags = br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.escolherObj(TagInicial);
                c_valorTag = tags.pesquisarTag(TagFinal);
            }

            // Copies the value into the caller's buffer without clearing it, so a fresh buffer
            // keeps '\0' after the value and String.valueOf(buf).trim() recovers the text. A value
            // longer than the buffer throws ArrayIndexOutOfBoundsException. A family other than 0,
            // 1 or 2 leaves c_valorTag null. The TelleviaException handler catches neither case.
            for (int i = 0; i < c_valorTag.length; i++) {
                strReg[i] = c_valorTag[i];
            }
        } catch (TelleviaException e) {
            throw new TelleviaException(-1, e.getMessage());
        }

        return retorno;
    }

    /**
     * Returns the whole char array from pesquisarTag as a String, untrimmed; with native SAT and
     * family 2 the native lookup answers instead. lerXmlAuxiliar runs again before every lookup. A
     * family other than 0, 1 or 2 leaves c_valorTag null, and String.valueOf then throws
     * NullPointerException.
     */
    public static String pesquisarValor(String pesquisarTagReg, int tipoCFe, Context context) {
        if (TelleviaMobile.isSatNativo() && tipoCFe == 2){
            try {
                return TelleviaMobile.satNativo.RegRetornarValor_SAT(pesquisarTagReg);
            } catch (TelleviaCheckedException e) {
                throw new TelleviaException(e.getMessage());
            }
        }
        char c_valorTag[] = null;
        Tags tags;

        // Define raiz
        String TagInicial;
        String TagFinal;

        try {
            HashMap<String, String> mapRegTag = identificaTagsReg(pesquisarTagReg);

            TagInicial =  mapRegTag.get("INICIAL");
            TagFinal = mapRegTag.get("FINAL") ;

            if(tipoCFe == 1)
            {
                Op_XmlAuxiliar.lerXmlAuxiliar(context);
                tags = Op_XmlAuxiliar.escolherObj(TagInicial);
                c_valorTag = tags.pesquisarTag(TagFinal);
            }
            else if (tipoCFe == 0)
            {
                br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
                tags = br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.escolherObj(TagInicial);
                c_valorTag = tags.pesquisarTag(TagFinal);
            }
            else if (tipoCFe == 2)
            {
                br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.lerXmlAuxiliar(context);
                tags = br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.escolherObj(TagInicial);
                c_valorTag = tags.pesquisarTag(TagFinal);
            }
        } catch (TelleviaException e) {
            throw new TelleviaException(e.getMessage());
        }

        return String.valueOf(c_valorTag);
    }


    /**
     * Este método faz a formatação e identificação das tags xml de um
     * caminho separado por \
     * <p>
     * ex, extrair :
     * <p>
     * CFe\CabMsg\cUF para o mapa:
     * <p>
     * "0" = CFe
     * "1" = CabMsg
     * "2" = cUF
     *
     * @param pesquisarTag o caminho das tags
     * @return mapa com as partes do caminho nas chaves "0", "1", ...
     */
    public static HashMap<String, String> identificaTags(final String pesquisarTag)
    {
        HashMap<String, String> mapTagrTerminais = new HashMap<String, String>();

        ArrayList<String> posicoes = new ArrayList<String>();
        Matcher m;

        // Backslashes become markers and one marker is appended, so A\B\C becomes A, B and C each
        // followed by a marker, and each lazy match is one segment ending in its marker.
        String var = pesquisarTag.replace ( "\\", D_ASTERISCO ).concat ( D_ASTERISCO );
        Pattern p = Pattern.compile ( "(.*?)\\" + D_ASTERISCO + "(.*?)" );
        m = p.matcher ( var );

        while ( m.find () ) {
            posicoes.add ( m.group ().replace ( D_ASTERISCO, "" ) );
        }

        // Three or four parts fill the keys from "0" on. Any other count keeps only "0" and "1",
        // so a five-part path loses the rest and a one-part path throws IndexOutOfBoundsException.
        if ( posicoes.size () == 3 ) //tem a tagSecundaria
        {
            mapTagrTerminais.put ( "0", posicoes.get ( 0 ) );
            mapTagrTerminais.put ( "1", posicoes.get ( 1 ) );
            mapTagrTerminais.put ( "2", posicoes.get ( 2 ) );

        } else if ( posicoes.size () == 4 ) {
            mapTagrTerminais.put ( "0", posicoes.get ( 0 ) );
            mapTagrTerminais.put ( "1", posicoes.get ( 1 ) );
            mapTagrTerminais.put ( "2", posicoes.get ( 2 ) );
            mapTagrTerminais.put ( "3", posicoes.get ( 3 ) );

        } else { //nao tem a tagSecundaria

            mapTagrTerminais.put ( "0", posicoes.get ( 0 ) );
            mapTagrTerminais.put ( "1", posicoes.get ( 1 ) );

        }
        return mapTagrTerminais;


    }

    /**
     * Este método faz a formatação e identificação das tags xml de um
     * caminho separado por \
     * <p>
     * ex, extrair :
     * <p>
     * CFe\CabMsg\cUF para o mapa:
     * <p>
     * INICIAL = CabMsg
     * FINAL = cUF
     *
     * @param pesquisarTagReg o caminho das tags
     * @return mapa com a tag inicial (INICIAL) e a última tag (FINAL)
     */
    public static HashMap<String, String> identificaTagsReg(final String pesquisarTagReg)
    {
        HashMap<String, String> mapTagrTerminais = new HashMap<String, String>();

        ArrayList<String> posicoes = new ArrayList<String>();
        int nTamanhoKey = 0;
        Matcher m;

        String var = pesquisarTagReg.replace ( "\\", D_ASTERISCO ).concat ( D_ASTERISCO );
        Pattern p = Pattern.compile ( "(.*?)\\" + D_ASTERISCO + "(.*?)" );
        m = p.matcher ( var );

        while ( m.find () ) {
            posicoes.add ( m.group ().replace ( D_ASTERISCO, "" ) );
            // nTamanhoKey ends equal to posicoes.size(), so FINAL is always the last part.
            nTamanhoKey++;
        }

        // For three and four parts, INICIAL is the parent of the last tag (index 1 and 2); for
        // other counts it is the first part. "IMPOSTO\ICMS\ICMS00\orig" gives ICMS00 and orig, and
        // "CONFIGURACAO\LocalArquivos" gives CONFIGURACAO and LocalArquivos. With five or more
        // parts, INICIAL is again the first part.
        if ( posicoes.size () == 3 ) //tem a tagSecundaria
        {
            mapTagrTerminais.put ( "INICIAL", posicoes.get ( 1 ) );

        } else if ( posicoes.size () == 4 ) {
            mapTagrTerminais.put ( "INICIAL", posicoes.get ( 2 ) );

        } else { //nao tem a tagSecundaria

            mapTagrTerminais.put ( "INICIAL", posicoes.get ( 0 ) );

        }
        //ultima chave
        mapTagrTerminais.put ( "FINAL", posicoes.get ( nTamanhoKey-1 ) );
        return mapTagrTerminais;
    }

    /**
     * Gravar o documento XML no arquivo de nome fileNameXml
     *
     * @param fileNameXml Novo nome do arquivo.
     * @param xmlDoc      documento a ser gravado
     * @return o documento escrito pelo XmlWriter
     */
    public static String gravarArquivoXml(String fileNameXml, XmlDocument xmlDoc, Context context)
    {

        try {
            XmlWriter writer = new XmlWriter();
            File arquivo;
            try {
                // Escrever o XML
                if (Build.VERSION.SDK_INT >= 30) {
                    // From Android R on, the IT4R folder is created if absent; mkdir creates only
                    // that last level.
                    File directory = new File(context.getExternalFilesDir(null).getPath(), "IT4R");
                    if (!directory.isDirectory()) {
                        directory.mkdir();
                    }
                    arquivo = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", fileNameXml);
                } else {
                    arquivo = new File(Environment.getExternalStorageDirectory(), fileNameXml);
                }

                // An existing file is deleted and recreated, so the XML replaces the old content
                // instead of being appended.
                if (!arquivo.exists()) {
                    arquivo.createNewFile();

                } else {
                    arquivo.delete();
                    arquivo.createNewFile();

                }


                writer.write(xmlDoc, new FileWriter(arquivo));
            } catch (Exception ex) {
                // Any failure at the primary location, including an unavailable external files
                // directory, retries the same steps on /storage/extSdCard. If that also fails, the
                // caller receives a TelleviaException.
                try {
                    arquivo = new File("/storage/extSdCard", fileNameXml);
                    if (!arquivo.exists()) {
                        arquivo.createNewFile();

                    } else {
                        arquivo.delete();
                        arquivo.createNewFile();

                    }


                        writer.write(xmlDoc, new FileWriter(arquivo));


                } catch (Exception e) {
                    throw e;
                }
            }

            // fileNameXml is reused to hold the text from writer.write(xmlDoc), which is what the
            // caller receives, not the file name.
            fileNameXml = writer.write(xmlDoc);
        } catch (Exception e) {
            throw new TelleviaException(ExceptionMessageFormatter.format(e, new StringBuilder("Erro ao gerar encerramento no xml.")));
        }
        return fileNameXml;
    }

    /**
     * Gravar o elemento XML no arquivo de nome fileNameXml
     *
     * @param e           elemento a ser gravado
     * @param fileNameXml Novo nome do arquivo.
     * @return o documento escrito pelo XmlWriter
     */
    public static String gravarArquivoXml(XmlElement e, String fileNameXml, Context context)
    {

        try {
            XmlDocument xmlDoc = new XmlDocument();
            XmlWriter writer = new XmlWriter();
            File arquivo;
            try {


                if (Build.VERSION.SDK_INT >= 30) {
                    File directory = new File(context.getExternalFilesDir(null).getPath(), "IT4R");
                    if (!directory.isDirectory()) {
                        directory.mkdir();
                    }
                    arquivo = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", fileNameXml);
                } else {
                    arquivo = new File(Environment.getExternalStorageDirectory(), fileNameXml);
                }

                if (!arquivo.exists()) {
                    arquivo.createNewFile();

                } else {
                    arquivo.delete();
                    arquivo.createNewFile();

                }

                xmlDoc.addElement(e);
                writer.write(xmlDoc, new FileWriter(arquivo));
            } catch (Exception ex) {
                try {

                    // The retry uses the same IT4R path from Android R on, and /storage/extSdCard
                    // only on older versions; an existing file is deleted first.
                    if (Build.VERSION.SDK_INT >= 30) {

                        arquivo = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", fileNameXml);
                        if (arquivo.exists()) {
                            arquivo.delete();
                        }
                    } else {
                        arquivo = new File("/storage/extSdCard", fileNameXml);
                        if (arquivo.exists()){
                            arquivo.delete();
                        }
                    }
                    arquivo.createNewFile();
                    xmlDoc.addElement(e);
                    writer.write(xmlDoc, new FileWriter(arquivo));

                } catch (Exception ex2) {
                    throw ex2;
                }
            }

            fileNameXml = writer.write(xmlDoc);
        } catch (Exception exc) {
            throw new TelleviaException(ExceptionMessageFormatter.format(exc, new StringBuilder("Erro ao gerar encerramento no xml: ")));
        }
        return fileNameXml;
    }

    public static void verificaArqErro(String arquivo, Context context)
    {
        File file;

        try{

            if (Build.VERSION.SDK_INT >= 30) {
                file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", arquivo);
            } else {
                file = new File(Environment.getExternalStorageDirectory(), arquivo);
            }

        }catch (Exception e){
            try {
                file = new File("/storage/extSdCard", arquivo);
            } catch (Exception ex) {
                return;
            }

        }

        try{

            // Deletes a file that cannot be read or written or is empty. The exception thrown for
            // a missing file is caught by the catch below, so callers see no error either way.
            if(!file.exists())
            {
                throw new TelleviaException(-1, "Arquivo " + arquivo + " nao existente");
            }
            else
            {
                if(!file.canRead() || !file.canWrite() || file.length() == 0)
                {
                    file.delete();
                }
            }
        }catch ( Exception e ) {

        }
    }

    /**
     * Writes arquivo as the whole file content and returns 1, or -1 on IOException. An explicit
     * pastaSalvar takes precedence. When it is empty, the LocalArquivos setting is used:
     * NFSe\LocalArquivos for tipoDoc 0, CONFIGURACAO\LocalArquivos for 1 and 2. If that setting is
     * empty too, the default storage folder is used. tipoDoc must be 0, 1 or 2, or file stays
     * null. A TelleviaException from the setting lookup propagates.
     */
    public static int fnGravarLocalArquivo(String arquivo, String nomeArquivoSemExt, String extensao,
                                              String pastaSalvar, int tipoDoc, Context context) {
        int retorno = 1;

        if (pastaSalvar.equals("./")){
            pastaSalvar = "";
        }

        File file = null;

        if (tipoDoc == 1) {
            if (pastaSalvar.isEmpty()) {

                pastaSalvar = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, context);
                if (pastaSalvar.equals("./")){
                    pastaSalvar = "";
                }
                if (pastaSalvar.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                    } else {
                        file = new File(Environment.getExternalStorageDirectory().toString(), CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                    }
                } else {
                    file = new File(pastaSalvar, CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                }

            } else {
                file = new File(pastaSalvar, CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
            }
        } else if (tipoDoc == 0) {
            if (pastaSalvar.isEmpty()) {

                pastaSalvar = pesquisarValor("NFSe\\LocalArquivos", 0, context);
                if (pastaSalvar.equals("./")){
                    pastaSalvar = "";
                }
                if (pastaSalvar.isEmpty()) {

                    if (Build.VERSION.SDK_INT >= 30) {
                        file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                    } else {
                        file = new File(Environment.getExternalStorageDirectory().toString(), CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                    }
                } else {
                    file = new File(pastaSalvar, CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                }

            } else {
                file = new File(pastaSalvar, CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
            }
        } else if (tipoDoc == 2){
            if (pastaSalvar.isEmpty()) {

                pastaSalvar = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, context);
                if (pastaSalvar.equals("./")){
                    pastaSalvar = "";
                }

                if (pastaSalvar.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                    } else {
                        file = new File(Environment.getExternalStorageDirectory().toString(), CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                    }

                } else {
                    file = new File(pastaSalvar, CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                }

            } else {
                file = new File(pastaSalvar, CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
            }
        }

        FileOutputStream out;
        try {

            // FileOutputStream replaces any existing content, and the text bytes use the platform
            // default charset. Only IOException turns into -1; a null file from an unknown tipoDoc
            // throws NullPointerException instead.
            out = new FileOutputStream(file);
            out.write(arquivo.getBytes());
            out.close();

        } catch (IOException ex) {
            retorno = -1;
        }

        return retorno;
    }

    /**
     * Resolves the folder like fnGravarLocalArquivo, except that a whitespace-only folder counts
     * as empty. Returns "" when the file does not exist; other read failures raise TelleviaException
     * "Erro na leitura".
     */
    public static String fnLerLocalArquivo(String nomeArquivo, String pastaSalvar, int tipoDoc, Context context) {
        File file = null;
        String xml = "";

        if (pastaSalvar.equals("./")){
            pastaSalvar = "";
        }

        if (tipoDoc == 1) {

            if (pastaSalvar.trim().isEmpty()) {
                pastaSalvar = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, context);
                if (pastaSalvar.equals("./")){
                    pastaSalvar = "";
                }
                if (pastaSalvar.trim().isEmpty()) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", nomeArquivo);
                    } else {
                        file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
                    }
                } else {
                    file = new File(pastaSalvar, nomeArquivo);
                }
            } else {
                file = new File(pastaSalvar, nomeArquivo);
            }
        } else if (tipoDoc == 0) {
            if (pastaSalvar.trim().isEmpty()) {
                pastaSalvar = pesquisarValor("NFSe\\LocalArquivos", 0, context);
                if (pastaSalvar.equals("./")){
                    pastaSalvar = "";
                }
                if (pastaSalvar.trim().isEmpty()) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", nomeArquivo);
                    } else {
                        file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
                    }
                } else {
                    file = new File(pastaSalvar, nomeArquivo);
                }
            } else {
                file = new File(pastaSalvar, nomeArquivo);
            }

        } else if (tipoDoc == 2){
            if (pastaSalvar.trim().isEmpty()) {

                pastaSalvar = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, context);
                if (pastaSalvar.equals("./")){
                    pastaSalvar = "";
                }

                if (pastaSalvar.trim().isEmpty()) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", nomeArquivo);
                    } else {
                        file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
                    }

                } else {
                    file = new File(pastaSalvar, nomeArquivo);
                }

            } else {
                file = new File(pastaSalvar, nomeArquivo);
            }
        }

        FileInputStream in;
        byte[] bytes;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from File.length, filled by a single read and decoded as UTF-8.
            bytes = new byte[(int) file.length()];
        } catch (FileNotFoundException ex) {
            return xml;
        }
        try {
            in.read(bytes);
            xml = new String(bytes, "UTF-8");
            in.close();
        } catch (Exception e) {
            throw new TelleviaException("Erro na leitura");
        }

        return xml;
    }


    /**
     * Only resolves the path; the file's existence is not checked. Returns null when the setting
     * lookup throws TelleviaException or tipoDoc is not 0, 1 or 2.
     */
    public static File fnLerLocalArquivoRetornaFile(String nomeArquivo, String pastaSalvar, int tipoDoc, Context context) {
        File file = null;

        try {
            if (pastaSalvar.equals("./")) {
                pastaSalvar = "";
            }

            if (tipoDoc == 1) {
                if (pastaSalvar.trim().isEmpty()) {
                    pastaSalvar = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, context);
                    if (pastaSalvar.equals("./")) {
                        pastaSalvar = "";
                    }
                    if (pastaSalvar.trim().isEmpty()) {
                        if (Build.VERSION.SDK_INT >= 30) {
                            file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", nomeArquivo);
                        } else {
                            file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
                        }
                    } else {
                        file = new File(pastaSalvar, nomeArquivo);
                    }
                } else {
                    file = new File(pastaSalvar, nomeArquivo);
                }
            } else if (tipoDoc == 0) {
                if (pastaSalvar.trim().isEmpty()) {
                    pastaSalvar = pesquisarValor("NFSe\\LocalArquivos", 0, context);
                    if (pastaSalvar.equals("./")) {
                        pastaSalvar = "";
                    }
                    if (pastaSalvar.trim().isEmpty()) {
                        if (Build.VERSION.SDK_INT >= 30) {
                            file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", nomeArquivo);
                        } else {
                            file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
                        }
                    } else {
                        file = new File(pastaSalvar, nomeArquivo);
                    }
                } else {
                    file = new File(pastaSalvar, nomeArquivo);
                }

            } else if (tipoDoc == 2){
                if (pastaSalvar.trim().isEmpty()) {

                    pastaSalvar = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, context);
                    if (pastaSalvar.equals("./")){
                        pastaSalvar = "";
                    }

                    if (pastaSalvar.trim().isEmpty()) {
                        if (Build.VERSION.SDK_INT >= 30) {
                            file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", nomeArquivo);
                        } else {
                            file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
                        }
                    } else {
                        file = new File(pastaSalvar, nomeArquivo);
                    }

                } else {
                    file = new File(pastaSalvar, nomeArquivo);
                }
            }

        } catch (TelleviaException ex){}

        return file;
    }

    /**
     * Returns the Base64-encoded SHA-1 digest of the infNFe part of the XML after it is normalized to
     * a single line. The part runs from "<infNFe" up to "<Signature", or to the end when there is
     * no signature. Without "<infNFe" the substring start is -1 and the error reaches the caller
     * as TelleviaException. Any change to the normalization steps or their order changes the digest.
     */
    public static String tratarDigValue(String xml){
        String digValue = null;
        int posRemoveSingnature = xml.indexOf("<Signature");
        int posInfNfe = xml.indexOf("<infNFe");
        String pesquisar;

        String regExpression = "\\<(.*?)\\>"; 			// Verificar se existe espaço em branco entre os caracteres < e > ************************************
        String regExpressionnItem = "nItem='(.*?)'"; 	// Verificar se existe uso de aspas simples ***************************************************
        String xmlNFeTratado = "";

        Pattern pattern;
        Matcher matcher;

        MessageDigest md;

        try{

            if ( posRemoveSingnature != -1 ){
                pesquisar = xml.substring(posInfNfe, posRemoveSingnature);
            }else{
                pesquisar = xml.substring( posInfNfe );
            }

            // A ordem da normalização do XML deve ser respeitada a seguinte ordem:
            pesquisar = pesquisar.replace("<infNFe ", "<infNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" ");
            // The closing </NFe> is removed in case the slice reaches the end of the document.
            pesquisar = pesquisar.replace("</NFe>", "");
            // Line feeds are removed before CRLF pairs, so each CRLF leaves its CR behind here;
            // the CRs are removed after the tag pass below.
            pesquisar = pesquisar.replace("\n", "");
            pesquisar = pesquisar.replace("\r\n", "");
            // Attributes written as nItem='1' are rewritten with double quotes, nItem="1", before
            // hashing.
            String regex = regExpressionnItem;
            pattern = Pattern.compile( regex );
            matcher = pattern.matcher( pesquisar );

            // Verificar se existe uso de aspas simples ***************************************************
            while ( matcher.find() ){
                String original;
                String substituido;

                original = matcher.group();
                substituido = original.replace("'", "\"");

                pesquisar = pesquisar.replace(original, substituido);
            }

            // Verificar se existe espaço em branco entre os caracteres < e > ************************************
            regex = regExpression;
            pattern = Pattern.compile( regex );
            matcher = pattern.matcher( pesquisar );

            // Each <...> is reduced to its bare name. For an element without attributes, "<vDesc>
            // </vDesc>" and "<vDesc />" both become "<vDesc></vDesc>". A tag with attributes
            // reduces to a name that matches no text, so it is left alone. The matcher scans the
            // text as it was before these replacements.
            while ( matcher.find() ){
                String original;
                String field;

                field = matcher.group();
                original = field.replace( "<", "" ).replace( "/", "" ).replace( ">", "" ).replace( " ", "" );

                if ( !field.equals( "</" + original + ">" ) ){
                    pesquisar = pesquisar.replace( "<" + original + "> </" + original + ">", "<" + original + "></" + original + ">");
                    pesquisar = pesquisar.replace( "<" + original + " />", "<" + original + "></" + original + ">" );
                }
            }

            pesquisar = pesquisar.replace("\r", "");
            pesquisar = pesquisar.replace("\n", "");
            pesquisar = pesquisar.replace("\r\n", "");

            xmlNFeTratado = pesquisar;

            //CALCULANDO DIGVALUE
            md = MessageDigest.getInstance( "SHA-1" );
            // The normalized text is hashed as UTF-8, and the digest is Base64-encoded without
            // line breaks.
            md.update( xmlNFeTratado.getBytes( "UTF-8" ) );

            digValue = Base64.encodeToString( md.digest(), Base64.NO_WRAP );

        }catch(Exception e){
            throw new TelleviaException(e.getMessage());
        }

        return digValue;
    }

    public static String procurarTagPersistencia(String tag, String[] arquivo)
    {
        String buff="";
        int cont = 0;

        for (String linha: arquivo)
        {
            // tag is used as a regex, so characters such as . or ( keep their regex meaning. A
            // line holding vTotal, the U+00A5 separator and 10.00 returns "10.00" when searched
            // for vTotal.
            if ((linha != null) && (linha.matches("(.*)" + tag + "(.*)"))) {
                String[] values = arquivo[cont].split(D_CERQUILHA);
                // The first matching line without a separator stops the search with an empty
                // result. A matching line whose first field differs from tag is skipped.
                if (values.length <= 1) {
                    break;
                }
                if(values[0].equals(tag)) {
                    buff = values[1];
                    break;
                }
            }
            cont++;
        }

        return buff;
    }

    public static void gerarPdf(String text, String name, String qrCode, int cfe, Context context){
        // Every exception, including a failed file open, is swallowed by the outer catch, so the
        // caller gets no sign of failure.
        try {
            String[] paragrafos = text.split("\\n");

            int alturaPadrao;
            // Page height grows with the line count: 30 units per line for cfe 5 and 20 otherwise,
            // on a page 400 wide, so 50 lines give 1500 or 1000.
            if (cfe == 5) {
                alturaPadrao = paragrafos.length * 30;
            }else {
                alturaPadrao = paragrafos.length * 20;
            }

            Document document = new Document(new PageSize(400, alturaPadrao), 0);
            // The folder is the NFC-e LocalArquivos setting when not blank, otherwise the default
            // folder; "./" is not mapped to the default here.
            String localArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, context);
            File file;
            if (localArquivos.trim().isEmpty()) {
                if (Build.VERSION.SDK_INT >= 30) {
                    file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", name + ".pdf");
                } else {
                    file = new File(Environment.getExternalStorageDirectory(), name + ".pdf");
                }
            } else {
                file = new File(localArquivos, name + ".pdf");
            }

            OutputStream outstream = new FileOutputStream(file);
            try {
                Font font = FontFactory.getFont("Consolas", FontFactory.ENCODING, false, 10, -1, null);

                PdfWriter.getInstance(document, outstream);
                document.open();
                document.add(new MetaEntry(1, "Danfe NFCe"));
                document.newPage();
                document.add(new MetaEntry(4, "Acme Fiscal Toolkit"));
                for (int linha = 0; linha < paragrafos.length; linha++) {
                    // A line containing QRCODE is replaced by an image built from qrCode with
                    // alignment 1. Every other line becomes a paragraph in the chosen font.
                    if (!paragrafos[linha].contains("QRCODE")) {

                        TextParagraph textParagraph = new TextParagraph(paragrafos[linha], font);
                        // Lines of 48 to 56 characters get alignment value 8.
                        if (paragrafos[linha].length() > 47 && paragrafos[linha].length() < 57) {
                            textParagraph.alignment = 8;
                        }
                        // For cfe 9, an empty line is added as TextParagraph(0) instead.
                        if (cfe == 9 && textParagraph.isEmpty()) {
                            document.add(new TextParagraph(0));
                        } else {
                            document.add(textParagraph);
                        }
                    } else {
                        QrCodeBuilder qrGenerator = new QrCodeBuilder(qrCode);

                        Image QrCode = qrGenerator.build();

                        QrCode.alignment = 1;

                        document.add((Element) QrCode);
                    }
                }

                document.close();
            } catch (DocumentException de) {
                throw new WrappedDocumentException(de);
            }
        }catch (Exception e){

        }
    }

    /**
     * Gera arquivo em formato para salvar.
     *
     * @param xml         Texto que será convertido em pdf
     * @param nomeArquivo Nome do arquivo pdf
     */
    public static void gerarPdf(String xml, String nomeArquivo, Context contexto)
    {
        // Pretty-prints the XML with two-space indentation and trimmed text, then adds it
        // character by character, each in one of three styles. Every exception is swallowed.
        j_2 documento;
        FileOutputStream arquivoSaida;
        File arquivo;

        try
        {
            documento = new j_2();

            // Local direto para salvar o arquivo
            String localArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, contexto);

            if (localArquivos.trim().isEmpty())
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                {
                    arquivo = new File(contexto.getExternalFilesDir(null).getPath() + "//" + "IT4R", nomeArquivo + ".pdf");
                }
                else
                {
                    arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo + ".pdf");
                }
            }
            else
            {
                arquivo = new File(localArquivos, nomeArquivo + ".pdf");
            }

            arquivoSaida = new FileOutputStream(arquivo);

            // Definir estilos
            String fonte = o_2.b;
            n_2 orangeStyleAtributo = o_2.a("Consolas", fonte, false, 10.0F, -1, null);
            n_2 orangeStyleValor = o_2.a("Consolas", fonte, false, 10.0F, -1, o.e_2.e);
            n_2 grayStyle = o_2.a("Consolas", fonte, false, 10.0F, -1, o.e_2.d);

            // Formatador de XML
            d1.k_2 progXmlDoc = new f1.b_2(0).a(new StringReader(xml));

            // XML endentado
            i1.b_2 settings = new i1.b_2();
            settings.a = "  ";
            settings.f = i1.b_2.e_2.TRIM;
            i1.d_2 xmlWriter = new i1.d_2(settings);

            String sXmlIdentado = xmlWriter.a(progXmlDoc);

            z2.a(documento, arquivoSaida);

            // Abrir documento
            documento.a();

            // Adicionar um Título
            String titulo = "Danfe NFCe";
            try
            {
                documento.a(new c0_2(1, titulo));
            }
            catch (o.k_2 erroDocumento)
            {
                throw new m_2(erroDocumento);
            }
            documento.c();

            String texto = "Tellevia Mobile Framework";
            try
            {
                documento.a(new c0_2(4, texto));
            }
            catch (o.k_2 erroDocumento)
            {
                throw new m_2(erroDocumento);
            }

            // State for the character loop: validaTag is set by <, dentroTag by the > that follows
            // it, and dentroValor toggles on each double quote.
            boolean dentroTag = false;
            boolean validaTag = false;
            boolean dentroValor = false;
            int controleFormatacao = 0;
            String tag;
            char[] caracteresXml = sXmlIdentado.toCharArray();
            for (int i = 0; i < caracteresXml.length; i++)
            {
                tag = String.valueOf(caracteresXml[i]);

                // Quebra de linha
                if (tag.equals("\r"))
                {
                    // Each carriage return counts a line. Until the first one, every character,
                    // quotes and < included, uses orangeStyleValor.
                    controleFormatacao++;
                    documento.a(new e0_2());
                }
                // Validação de formatação do Item 1
                else if (controleFormatacao == 0)
                {
                    documento.a(new g_2(tag, orangeStyleValor));
                }
                // Validação das aspas e determinação de dentro do valor
                else if (tag.equals("\""))
                {
                    dentroValor = !dentroValor;
                    documento.a(new g_2(tag, orangeStyleAtributo));
                }
                else if (tag.equals("<"))
                {
                    validaTag = true;
                    dentroTag = false;
                    documento.a(new g_2(tag, orangeStyleValor));
                }
                // Validação do fim da Tag
                else if (tag.equals(">") && validaTag == true)
                {
                    dentroTag = true;
                    validaTag = true;
                    documento.a(new g_2(tag, orangeStyleValor));
                }
                else if (tag.equals("/"))
                {
                    documento.a(new g_2(tag, orangeStyleValor));
                }
                // Dentro do valor
                else if (dentroValor == true)
                {
                    // Characters inside double quotes use orangeStyleAtributo, like the quotes
                    // themselves.
                    documento.a(new g_2(tag, orangeStyleAtributo));
                }
                // Dentro da Tag e fora do valor
                else if (validaTag == true && dentroTag == false)
                {
                    // Between < and >, outside quotes, tag and attribute names use grayStyle. A
                    // character that matches no branch, such as text before the first < after the
                    // first line, is not added.
                    documento.a(new g_2(tag, grayStyle));
                }
                // Fora da Tag e depois do valor
                else if (dentroTag == true && validaTag == true)
                {
                    // After >, element text uses orangeStyleAtributo until the next <.
                    documento.a(new g_2(tag, orangeStyleAtributo));
                }
            }

            // Fechar documento
            documento.close();

        }
        catch (Exception ex)
        {
            String erro = ex.getMessage();
        } // Catch
    }

    /**
     * Conversor de índice REC
     *
     * @param indices índice do pagamento REC a serem
     * @return forma de pagamento em {@link String}
     */
    public static String indicesPagamento(int indices)
    {
        // Maps payment codes to descriptions; 99 and any unlisted code give "Outros".
        String indRec = "";
        //Pesquisa a Descrição do Tipo de Pagamento
        switch (indices)
        {
            case 90:
                indRec = "Sem pagamento";
                break;
            case 1:
                indRec = "Dinheiro";
                break;
            case 2:
                indRec = "Cheque";
                break;
            case 3:
                indRec = "Cartão de Crédito";
                break;
            case 4:
                indRec = "Cartão de Débito";
                break;
            case 5:
                indRec = "Crédito Loja";
                break;
            case 10:
                indRec = "Vale Alimentação";
                break;
            case 11:
                indRec = "Vale Refeição";
                break;
            case 12:
                indRec = "Vale presente";
                break;
            case 13:
                indRec = "Vale combustível";
                break;
            case 14:
                indRec = "Duplicata Mercantil";
                break;
            case 15:
                indRec = "Boleto Bancário";
                break;
            case 16:
                indRec = "Depósito Bancário";
                break;
            case 17:
                indRec = "Pagamento Instantâneo (PIX)";
                break;
            case 18:
                indRec = "Transferência Bancária, Carteira digital";
                break;
            case 19:
                indRec = "Programa de Fidelidade,Cashback,Crédito Virtual";
                break;
            default:
                indRec = "Outros";
                break;
        }
        return indRec;
    }

    /**
     * Conversor de índice REC
     *
     * @param indices valor da forma de pagamento a ser convertida
     * @return índice a ser enviado para a tag rec
     */
    public static int indicesPagamento(String indices)
    {
        // Upper-cases with the default locale and returns the code of a matching description, so
        // "Cartão de Crédito" gives 3. Unknown text and "OUTROS" both give 99, and null throws
        // NullPointerException.
        switch (indices.toUpperCase())
        {
            case "SEM PAGAMENTO":
                return 90;
            case "DINHEIRO":
                return 1;
            case "CHEQUE":
                return 2;
            case "CARTÃO DE CRÉDITO":
                return 3;
            case "CARTÃO DE DÉBITO":
                return 4;
            case "CRÉDITO LOJA":
                return 5;
            case "VALE ALIMENTAÇÃO":
                return 10;
            case "VALE REFEIÇÃO":
                return 11;
            case "VALE PRESENTE":
                return 12;
            case "VALE COMBUSTÍVEL":
                return 13;
            case "DUPLICATA MERCANTIL":
                return 14;
            case "BOLETO BANCÁRIO":
                return 15;
            case "DEPÓSITO BANCÁRIO":
                return 16;
            case "PAGAMENTO INSTANTÂNEO (PIX)":
                return 17;
            case "TRANSFERÊNCIA BANCÁRIA, CARTEIRA DIGITAL":
                return 18;
            case "PROGRAMA DE FIDELIDADE, CASHBACK, CRÉDITO VIRTUAL":
                return 19;
            case "OUTROS":
                return 99;

        }
        return 99;
    }

    /**
     * Envia e-mail com o corpo informado.
     *
     * @param strRemetente Endereço de e-mail do destinatário
     * @param strCorpo Corpo do email
     * @param strSMTP Servidor SMTP
     * @param strEndereco Endereço de e-mail de origem, também usado como usuário
     * @param strSenha Senha do e-mail de origem
     * @param strPorta Porta do servidor SMTP
     */
    public static void sendEmail(String strRemetente, String strCorpo, String strSMTP, String strEndereco, String strSenha, String strPorta)
    {
        try
        {
            // Configurando a sessão
            Properties props = System.getProperties();
            // These settings go into the object that System.getProperties returns, so they stay in
            // the process-wide system properties after the call.
            props.put("mail.smtp.host", strSMTP);
            props.put("mail.user", strEndereco);
            props.put("mail.password", strSenha);
            props.put("mail.smtp.port", strPorta);
            props.put("mail.smtps.auth", "true");   // Flag de autenticação SMTP


            // Sessão padrão, criada uma única vez
            p_2 mailSession;
            synchronized (p_2.class)
            {
                // p_2.h is assigned only while it is null, so later calls reuse the instance built
                // from the first call's properties, even when the host or account differ.
                if (p_2.h == null)
                {
                    SecurityManager securityManager = System.getSecurityManager();
                    if (securityManager != null)
                    {
                        securityManager.checkSetFactory();
                    }
                    p_2.h = new p_2(props);
                }
                mailSession = p_2.h;
            }
            mailSession.f();
            b1.g_2 message = new b1.g_2(mailSession);

            // O e-mail tem um remetente ...
            b1.b_2 from = new b1.b_2(strEndereco);
            message.a("From", from.toString());

            // ... um destinatário.
            message.a(new b1.b_2(strRemetente));

            try
            {
                // Adicionando assunto
                message.a("Subject", b1.i_2.b(b1.i_2.a("NFC-e Tellevia", false)));

            }
            catch (UnsupportedEncodingException ex)
            {
                throw new a1.f_2(ex);
            }

            // ... e um corpo.
            message.d(strCorpo);


            p_2.Transporte transporte = mailSession.b();
            // The port string is parsed here. A non-numeric port throws NumberFormatException,
            // which the a1.f_2 catch does not handle.
            transporte.a(Integer.valueOf(strPorta).intValue(), strSMTP, strEndereco, strSenha);
            transporte.a(message);
        } // Try
        catch (a1.f_2 ex)
        {
            ex.printStackTrace();
        } // Catch

    }

    /*
     * Define o código de acordo com a marca do equipamento
     * */
    public static String converterMarcaSAT(String marca)
    {
        String codMarca;
        // ELGIN and BEMATECH share "2", and unknown brands give "-1". Matching is exact and
        // case-sensitive, and null throws NullPointerException.
        switch (marca)
        {
            case "ELGIN":
            case "BEMATECH":
                codMarca = "2";
                break;
            case "SATCR":
                codMarca = "9";
                break;
            case "URANO":
                codMarca = "8";
                break;
            case "EPSON":
                codMarca = "1";
                break;
            case "TELLEVIA":
                codMarca = "0";
                break;
            default:
                codMarca = "-1";
                break;
        }
        return codMarca;
    }

    /**
     * Define o valor da marca da impressora
     *
     * @param marcaImpressora Marca da impressora
     * @return Valor numérico da marca
     */
    public static String converterMarcaImpressora(String marcaImpressora)
    {
        String imp = "-1";
        // Unknown names keep "-1"; matching is exact and case-sensitive.
        switch (marcaImpressora)
        {
            case "EPSON":
                imp = "1";
                break;
            case "TELLEVIA":
                imp = "0";
                break;
            case "MP4200":
                imp = "2";
                break;
            case "I9":
                imp = "6";
                break;
            case "M10":
                imp = "9";
                break;
            case "MP2500":
                imp = "4";
                break;
            case "MP100S":
                imp = "5";
                break;
            case "":
                imp = "7";
                break;
        }
        return imp;
    }

    public static double arredondarTruncar(double valor, int digitos, Context contexto)
    {
        try
        {
            String tipoArredondamento = "";

            // With SAT enabled, the rule comes from PROD\indRegra in the SAT settings, otherwise
            // from CONFIGURACAO\ArredondarTruncar. The error message names only the latter.
            if (pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, contexto).equals("1"))
            {
                tipoArredondamento = pesquisarValor("PROD\\indRegra", 2, contexto);
            }
            else
            {
                tipoArredondamento = pesquisarValor("CONFIGURACAO\\ArredondarTruncar", 1, contexto);
            }

            if (tipoArredondamento.isEmpty())
                throw new TelleviaException(-99, "Valor da tag 'CONFIGURACAO\\ArredondarTruncar' nao pode estar vazio");

            // "a", in either case, rounds; any other non-empty value truncates.
            if (tipoArredondamento.equalsIgnoreCase("a"))
            {
                String s;
                // NumberFormat rounds half-even to exactly digitos decimals, and Locale.ROOT
                // groups thousands with commas, so 1234.5 with 2 digits gives "1,234.50".
                NumberFormat nf_us = NumberFormat.getNumberInstance(Locale.ROOT);
                nf_us.setMinimumFractionDigits(digitos);
                nf_us.setMaximumFractionDigits(digitos);
                s = nf_us.format(valor);

                // Commas become dots, giving "1.234.50", which has two dots.
                if(s.contains(","))
                    s = s.replace(",",".");

                int pontosEncontrados = 0;

                // Veridifca quantidade de pontos
                for( int i = 0; i < s.length() - 1; i++)
                {
                    if(s.charAt(i)=='.')
                    {
                        pontosEncontrados ++;
                    }
                }

                // With more than one dot, the reversed copy keeps only the last dot, the decimal
                // one, so "1.234.50" becomes "1234.50" and Double.valueOf returns 1234.5. The
                // counting loop skips the final character.
                if(pontosEncontrados > 1)
                {
                    boolean lastPontoEncontrado = true;
                    String inversa = "";
                    for (int i = s.length() - 1; i >= 0; i--)
                    {
                        if (s.charAt(i) == '.')
                        {
                            if(lastPontoEncontrado == true)
                            {
                                inversa = inversa + s.charAt(i);
                                lastPontoEncontrado = false;
                            }
                        }
                        else
                        {
                            inversa = inversa + s.charAt(i);
                        }
                    }
                    s = "";

                    for (int i = inversa.length() - 1; i >= 0; i--)
                    {
                        s = s + inversa.charAt(i);
                    }
                }

                s = s.trim();
                return Double.valueOf(s);
            }
            else
            {
                //Calcula quantidade de vezes a ser multiplicada
                int multiplo = 10;
                // multiplo is 10 to the power digitos; 0 digits still give 10.
                for (int i = 1; i < digitos; i++)
                {
                    multiplo *= 10;
                }

                // Arredonda valores
                double valorArredondado = Double.parseDouble(String.format("%.6f", valor * multiplo).
                        replace(",", "."));

                // The scaled value is first formatted to six decimals so binary error does not
                // drop a unit: 0.29 times 100 is 28.999999999999996, which formats to 29.000000
                // and gives 0.29, not 0.28. The int cast then truncates toward zero, so 2.349
                // gives 2.34 and -2.349 gives -2.34. Scaled values beyond the int range saturate.
                // The comma replace covers a default locale such as the pt-BR one that
                // fnFormatarMoeda sets.
                return (int)valorArredondado / (double)multiplo;
            }
        } // Try
        catch (TelleviaException ex)
        {
            // The method declares no throws, so TelleviaException is unchecked. Parse errors from
            // either branch also reach the caller.
            throw ex;
        } // Catch

    }



    // Looks for the first ICMS group that has an "orig" tag in the GNE file and configures it on the NFC-e.
    public static void fnProcuraImpostoGNE_ICMS(NFCe nfce, String valorTag, Context context) {
        char[] icmso00 = new char[2];
        char[] icmso10 = new char[2];
        char[] icmso20 = new char[2];
        char[] icmso30 = new char[2];
        char[] icmso40 = new char[2];
        char[] icmso51 = new char[2];
        char[] icmso60 = new char[2];
        char[] icmso70 = new char[2];
        char[] icmso90 = new char[2];
        char[] icmso10si = new char[2];
        char[] icmsoST = new char[2];
        char[] icmsa101 = new char[2];
        char[] icmsa102 = new char[2];
        char[] icmsa201 = new char[2];
        char[] icmsa202 = new char[2];
        char[] icmsa500 = new char[2];
        char[] icmsa900 = new char[2];
        // All seventeen orig values are probed before any choice is made, each into a 2-char
        // buffer, so every call makes seventeen configuration lookups. A stored orig longer than
        // two characters makes retornarValorTag throw ArrayIndexOutOfBoundsException.
        retornarValorTag("IMPOSTO\\ICMS\\ICMS00\\orig", icmso00, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\orig", icmso10, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS20\\orig", icmso20, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\orig", icmso30, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS40\\orig", icmso40, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\orig", icmso51, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS60\\orig", icmso60, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\orig", icmso70, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\orig", icmso90, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\orig", icmso10si, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSST\\orig", icmsoST, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN101\\orig", icmsa101, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN102\\orig", icmsa102, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\orig", icmsa201, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\orig", icmsa202, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN500\\orig", icmsa500, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\orig", icmsa900, 1, context);
        // The first group with a non-blank orig wins, in this fixed order: 00, 10, 20, 30, 40, 51,
        // 60, 70, 90, Part, ST, then SN101, SN102, SN201, SN202, SN500 and SN900. Later groups are
        // ignored even when they are also configured.
        if (!String.valueOf(icmso00).trim().isEmpty()) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] modBC = new char[20];
            // valorTag goes at index 3, after orig, CST and modBC.
            String[] tags = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS00\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS00\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS00\\modBC", modBC, 1, context, modBC),
                    valorTag};
            try {
                // The catch rethrows the same exception, so a TelleviaException from the config call
                // reaches the caller as is. The same holds in every branch below.
                nfce.fnConfigIcms00(tags);
            } catch (TelleviaException ex) {
                throw ex;
            }
        } else if (!CharArrayUtils.isBlank(icmso10)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] modBC = new char[20];
            char[] modBCST = new char[20];
            char[] pMVAST = new char[20];
            char[] pRedBCST = new char[20];
            char[] vBCST = new char[20];
            char[] pICMSST = new char[20];
            // valorTag again sits at index 3, with the five ST fields after it.
            String[] tags2 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS10\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS10\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS10\\modBC", modBC, 1, context, modBC),
                    valorTag,
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS10\\modBCST", modBCST, 1, context, modBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS10\\pMVAST", pMVAST, 1, context, pMVAST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS10\\pRedBCST", pRedBCST, 1, context, pRedBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS10\\vBCST", vBCST, 1, context, vBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS10\\pICMSST", pICMSST, 1, context, pICMSST)};
            try {
                nfce.fnConfigIcms10(tags2);
            } catch (TelleviaException ex2) {
                throw ex2;
            }
        } else if (!CharArrayUtils.isBlank(icmso20)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] modBC = new char[20];
            char[] pRedBC = new char[20];
            char[] vICMSDeson = new char[20];
            char[] motDesICMS = new char[20];
            // Here valorTag moves to index 4, after pRedBC, followed by vICMSDeson and motDesICMS.
            String[] tags3 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS20\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS20\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS20\\modBC", modBC, 1, context, modBC),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS20\\pRedBC", pRedBC, 1, context, pRedBC),
                    valorTag,
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS20\\vICMSDeson", vICMSDeson, 1, context, vICMSDeson),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS20\\motDesICMS", motDesICMS, 1, context, motDesICMS)};
            try {
                nfce.fnConfigIcms20(tags3);
            } catch (TelleviaException ex3) {
                throw ex3;
            }
        } else if (!CharArrayUtils.isBlank(icmso30)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] modBCST = new char[20];
            char[] pMVAST = new char[20];
            char[] pRedBCST = new char[20];
            char[] vBCST = new char[20];
            char[] pICMSST = new char[20];
            char[] vICMSDeson = new char[20];
            char[] motDesICMS = new char[20];
            // Group 30 sends no modBC, and its array does not include valorTag.
            String[] tags4 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\modBCST", modBCST, 1, context, modBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\pMVAST", pMVAST, 1, context, pMVAST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\pRedBCST", pRedBCST, 1, context, pRedBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\vBCST", vBCST, 1, context, vBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\pICMSST", pICMSST, 1, context, pICMSST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\vICMSDeson", vICMSDeson, 1, context, vICMSDeson),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\motDesICMS", motDesICMS, 1, context, motDesICMS)};
            try {
                nfce.fnConfigIcms30(tags4);
            } catch (TelleviaException ex4) {
                throw ex4;
            }
        } else if (!CharArrayUtils.isBlank(icmso40)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] vICMSDeson = new char[20];
            char[] motDesICMS = new char[20];
            // Group 40 sends only orig, CST and the two relief fields, without valorTag.
            String[] tags5 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS40\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS40\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS40\\vICMSDeson", vICMSDeson, 1, context, vICMSDeson),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS40\\motDesICMS", motDesICMS, 1, context, motDesICMS)};
            try {
                nfce.fnConfigIcms40(tags5);
            } catch (TelleviaException ex5) {
                throw ex5;
            }
        } else if (!CharArrayUtils.isBlank(icmso51)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] modBC = new char[20];
            char[] pRedBC = new char[20];
            char[] vICMSOp = new char[20];
            char[] pDif = new char[20];
            char[] vICMSDif = new char[20];
            // valorTag sits at index 4, between pRedBC and vICMSOp.
            String[] tags6 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS51\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS51\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS51\\modBC", modBC, 1, context, modBC),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS51\\pRedBC", pRedBC, 1, context, pRedBC),
                    valorTag,
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS51\\vICMSOp", vICMSOp, 1, context, vICMSOp),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS51\\pDif", pDif, 1, context, pDif),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS51\\vICMSDif", vICMSDif, 1, context, vICMSDif)};
            try {
                nfce.fnConfigIcms51(tags6);
            } catch (TelleviaException ex6) {
                throw ex6;
            }
        } else if (!CharArrayUtils.isBlank(icmso60)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] vBCSTRet = new char[20];
            char[] vICMSSTRet = new char[20];
            // Group 60 sends the retained ST base and value, without valorTag.
            String[] tags7 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS60\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS60\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS60\\vBCSTRet", vBCSTRet, 1, context, vBCSTRet),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS60\\vICMSSTRet", vICMSSTRet, 1, context, vICMSSTRet)};
            try {
                nfce.fnConfigIcms60(tags7);
            } catch (TelleviaException ex7) {
                throw ex7;
            }
        } else if (!CharArrayUtils.isBlank(icmso70)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] modBC = new char[20];
            char[] pRedBC = new char[20];
            char[] modBCST = new char[20];
            char[] pMVAST = new char[20];
            char[] pRedBCST = new char[20];
            char[] vBCST = new char[20];
            char[] pICMSST = new char[20];
            char[] vICMSDeson = new char[20];
            char[] motDesICMS = new char[20];
            // Twelve entries with valorTag at index 4; group 90 below uses the same layout.
            String[] tags8 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\modBC", modBC, 1, context, modBC),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\pRedBC", pRedBC, 1, context, pRedBC),
                    valorTag,
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\modBCST", modBCST, 1, context, modBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\pMVAST", pMVAST, 1, context, pMVAST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\pRedBCST", pRedBCST, 1, context, pRedBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\vBCST", vBCST, 1, context, vBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\pICMSST", pICMSST, 1, context, pICMSST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\vICMSDeson", vICMSDeson, 1, context, vICMSDeson),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\motDesICMS", motDesICMS, 1, context, motDesICMS)};
            try {
                nfce.fnConfigIcms70(tags8);
            } catch (TelleviaException ex8) {
                throw ex8;
            }
        } else if (!CharArrayUtils.isBlank(icmso90)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] modBC = new char[20];
            char[] pRedBC = new char[20];
            char[] modBCST = new char[20];
            char[] pMVAST = new char[20];
            char[] pRedBCST = new char[20];
            char[] vBCST = new char[20];
            char[] pICMSST = new char[20];
            char[] vICMSDeson = new char[20];
            char[] motDesICMS = new char[20];
            String[] tags9 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\modBC", modBC, 1, context, modBC),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\pRedBC", pRedBC, 1, context, pRedBC),
                    valorTag,
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\modBCST", modBCST, 1, context, modBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\pMVAST", pMVAST, 1, context, pMVAST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\pRedBCST", pRedBCST, 1, context, pRedBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\vBCST", vBCST, 1, context, vBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\pICMSST", pICMSST, 1, context, pICMSST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\vICMSDeson", vICMSDeson, 1, context, vICMSDeson),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\motDesICMS", motDesICMS, 1, context, motDesICMS)};
            try {
                nfce.fnConfigIcms90(tags9);
            } catch (TelleviaException ex9) {
                throw ex9;
            }
        } else if (!CharArrayUtils.isBlank(icmso10si)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] modBC = new char[20];
            char[] pRedBC = new char[20];
            char[] modBCST = new char[20];
            char[] pMVAST = new char[20];
            char[] pRedBCST = new char[20];
            char[] vBCST = new char[20];
            char[] pICMSST = new char[20];
            char[] pBCOp = new char[20];
            char[] ufST = new char[20];
            // Part keeps valorTag at index 4 and ends with pBCOp and UFST.
            String[] tags10 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\modBC", modBC, 1, context, modBC),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\pRedBC", pRedBC, 1, context, pRedBC),
                    valorTag,
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\modBCST", modBCST, 1, context, modBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\pMVAST", pMVAST, 1, context, pMVAST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\pRedBCST", pRedBCST, 1, context, pRedBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\vBCST", vBCST, 1, context, vBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\pICMSST", pICMSST, 1, context, pICMSST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\pBCOp", pBCOp, 1, context, pBCOp),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\UFST", ufST, 1, context, ufST)};
            try {
                nfce.fnConfigIcmsPart(tags10);
            } catch (TelleviaException ex10) {
                throw ex10;
            }
        } else if (!CharArrayUtils.isBlank(icmsoST)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] vBCSTRet = new char[20];
            char[] vICMSSTRet = new char[20];
            char[] vBCSTDest = new char[20];
            char[] vICMSSTDest = new char[20];
            // ST sends six values, the retained and destination bases and amounts, without
            // valorTag.
            String[] tags11 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSST\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSST\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSST\\vBCSTRet", vBCSTRet, 1, context, vBCSTRet),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSST\\vICMSSTRet", vICMSSTRet, 1, context, vICMSSTRet),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSST\\vBCSTDest", vBCSTDest, 1, context, vBCSTDest),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSST\\vICMSSTDest", vICMSSTDest, 1, context, vICMSSTDest)};
            try {
                nfce.fnConfigIcmsST(tags11);
            } catch (TelleviaException ex11) {
                throw ex11;
            }
        } else if (!CharArrayUtils.isBlank(icmsa101)) {
            char[] orig = new char[20];
            char[] csosn = new char[20];
            char[] pCredSN = new char[20];
            char[] vCredICMSSN = new char[20];
            // The SN groups send CSOSN where the other groups send CST. SN101, SN102, SN201, SN202
            // and SN500 take no valorTag.
            String[] tags12 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN101\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN101\\CSOSN", csosn, 1, context, csosn),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN101\\pCredSN", pCredSN, 1, context, pCredSN),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN101\\vCredICMSSN", vCredICMSSN, 1, context, vCredICMSSN)};
            try {
                nfce.fnConfigIcmsSN101(tags12);
            } catch (TelleviaException ex12) {
                throw ex12;
            }
        } else if (!CharArrayUtils.isBlank(icmsa102)) {
            char[] orig = new char[20];
            char[] csosn = new char[20];
            String[] tags13 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN102\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN", csosn, 1, context, csosn)};
            try {
                nfce.fnConfigIcmsSN102(tags13);
            } catch (TelleviaException ex13) {
                throw ex13;
            }
        } else if (!CharArrayUtils.isBlank(icmsa201)) {
            char[] orig = new char[20];
            char[] csosn = new char[20];
            char[] modBCST = new char[20];
            char[] pMVAST = new char[20];
            char[] pRedBCST = new char[20];
            char[] vBCST = new char[20];
            char[] pICMSST = new char[20];
            char[] pCredSN = new char[20];
            char[] vCredICMSSN = new char[20];
            String[] tags14 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\CSOSN", csosn, 1, context, csosn),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\modBCST", modBCST, 1, context, modBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\pMVAST", pMVAST, 1, context, pMVAST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\pRedBCST", pRedBCST, 1, context, pRedBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\vBCST", vBCST, 1, context, vBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\pICMSST", pICMSST, 1, context, pICMSST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\pCredSN", pCredSN, 1, context, pCredSN),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\vCredICMSSN", vCredICMSSN, 1, context, vCredICMSSN)};
            try {
                nfce.fnConfigIcmsSN201(tags14);
            } catch (TelleviaException ex14) {
                throw ex14;
            }
        } else if (!CharArrayUtils.isBlank(icmsa202)) {
            char[] orig = new char[20];
            char[] csosn = new char[20];
            char[] modBCST = new char[20];
            char[] pMVAST = new char[20];
            char[] pRedBCST = new char[20];
            char[] vBCST = new char[20];
            char[] pICMSST = new char[20];
            String[] tags15 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN202\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN202\\CSOSN", csosn, 1, context, csosn),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN202\\modBCST", modBCST, 1, context, modBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN202\\pMVAST", pMVAST, 1, context, pMVAST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN202\\pRedBCST", pRedBCST, 1, context, pRedBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN202\\vBCST", vBCST, 1, context, vBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN202\\pICMSST", pICMSST, 1, context, pICMSST)};
            try {
                nfce.fnConfigIcmsSN202(tags15);
            } catch (TelleviaException ex15) {
                throw ex15;
            }
        } else if (!CharArrayUtils.isBlank(icmsa500)) {
            char[] orig = new char[20];
            char[] csosn = new char[20];
            char[] vBCSTRet = new char[20];
            char[] vICMSSTRet = new char[20];
            String[] tags16 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN500\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN500\\CSOSN", csosn, 1, context, csosn),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN500\\vBCSTRet", vBCSTRet, 1, context, vBCSTRet),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSTRet", vICMSSTRet, 1, context, vICMSSTRet)};
            try {
                nfce.fnConfigIcmsSN500(tags16);
            } catch (TelleviaException ex16) {
                throw ex16;
            }
        } else if (!CharArrayUtils.isBlank(icmsa900)) {
            char[] orig = new char[20];
            char[] csosn = new char[20];
            char[] modBC = new char[20];
            char[] pRedBC = new char[20];
            char[] modBCST = new char[20];
            char[] pMVAST = new char[20];
            char[] pRedBCST = new char[20];
            char[] vBCST = new char[20];
            char[] pICMSST = new char[20];
            char[] pCredSN = new char[20];
            char[] vCredICMSSN = new char[20];
            // SN900 is the only SN group that takes valorTag, at index 4 after pRedBC.
            String[] tags17 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\CSOSN", csosn, 1, context, csosn),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\modBC", modBC, 1, context, modBC),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\pRedBC", pRedBC, 1, context, pRedBC),
                    valorTag,
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\modBCST", modBCST, 1, context, modBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\pMVAST", pMVAST, 1, context, pMVAST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\pRedBCST", pRedBCST, 1, context, pRedBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\vBCST", vBCST, 1, context, vBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\pICMSST", pICMSST, 1, context, pICMSST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\pCredSN", pCredSN, 1, context, pCredSN),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\vCredICMSSN", vCredICMSSN, 1, context, vCredICMSSN)};
            try {
                nfce.fnConfigIcmsSN900(tags17);
            } catch (TelleviaException ex17) {
                throw ex17;
            }
        } else {
            // Reached only when none of the seventeen orig probes held a non-blank value. The
            // method declares no throws clause, so TelleviaException is unchecked. Callers get code
            // -1 and no NFCe config method has been called.
            throw new TelleviaException(-1, "Impossivel realizar a venda sem nenhum imposto configurado.");
        }
    }


	public static void fnProcuraImpostoGNE_PIS(NFCe objNfce, Context context){
		
		char[]pisAliq = new char[3], pisQtde = new char[3], pisNt = new char[3], pisOutr = new char[3];
		
		// Probes each PIS group's CST into a 3-char buffer and configures the first group that has
		// one, in the order ALIQ, QTDE, NT, OUTR. Unlike the ICMS search, finding none does
		// nothing and raises no error.
		retornarValorTag("IMPOSTO\\PIS\\PISALIQ\\CST", pisAliq, 1, context);
		retornarValorTag("IMPOSTO\\PIS\\PISQTDE\\CST", pisQtde, 1, context);
		retornarValorTag("IMPOSTO\\PIS\\PISNT\\CST", pisNt, 1, context);
		retornarValorTag("IMPOSTO\\PIS\\PISOUTR\\CST", pisOutr, 1, context);
		
		if(!String.valueOf(pisAliq).trim().isEmpty()){
			
			// ALIQ sends CST and pPIS, QTDE sends CST and vAliqProd, NT sends only CST, and OUTR
			// sends all three. Config failures come back as code -1 with the message kept.
			String dados[] = new String[2];
			char[]value1 = new char[3], pPis = new char[8];
			
			dados[0] = CarregadorDados.fnCarregaDados("IMPOSTO\\PIS\\PISALIQ\\CST", value1, 1, context, value1);
			dados[1] = CarregadorDados.fnCarregaDados("IMPOSTO\\PIS\\PISALIQ\\pPIS", pPis, 1, context, pPis);
			
			try{
				
				objNfce.fnConfigPisAliq(dados);
				
			}catch(TelleviaException e){
				
				throw new TelleviaException(-1, e.getMessage());
			}
			
		}else if(!CharArrayUtils.isBlank(pisQtde)){
			
			char[]cstPisQtde = new char[3], vAliProd = new char[17];
			String dados[] = new String[2];
			
			dados[0] = CarregadorDados.fnCarregaDados("IMPOSTO\\PIS\\PISQTDE\\CST", cstPisQtde, 1, context, cstPisQtde);
			dados[1] = CarregadorDados.fnCarregaDados("IMPOSTO\\PIS\\PISQTDE\\vAliqProd", vAliProd, 1, context, vAliProd);
			
			try{
				
				objNfce.fnConfigPisQtde(dados);
				
			}catch(TelleviaException e){
				
				throw new TelleviaException(-1, e.getMessage());
			}
			
		}else if(!CharArrayUtils.isBlank(pisNt)){
			
			char[]cstPisNt = new char[3];
			String dados[] = new String[1];
			
			dados[0] = CarregadorDados.fnCarregaDados("IMPOSTO\\PIS\\PISNT\\CST", cstPisNt, 1, context, cstPisNt);
			
			try{
				
				objNfce.fnConfigPisNT(dados);
				
			}catch(TelleviaException e){
				
				throw new TelleviaException(-1, e.getMessage());
			}
			
		}else if(!CharArrayUtils.isBlank(pisOutr)){
			
			char[]cstPisOutr = new char[3], pPis = new char[8], vAliqProd = new char[17];
			String[]dados = new String[3];
			
			dados[0] = CarregadorDados.fnCarregaDados("IMPOSTO\\PIS\\PISOUTR\\CST", cstPisOutr, 1, context, cstPisOutr);
			dados[1] = CarregadorDados.fnCarregaDados("IMPOSTO\\PIS\\PISOUTR\\pPIS", pPis, 1, context, pPis);
			dados[2] = CarregadorDados.fnCarregaDados("IMPOSTO\\PIS\\PISOUTR\\vAliqProd", vAliqProd, 1, context, vAliqProd);
			
			try{
				
				objNfce.fnConfigPisOutr(dados);
				
			}catch(TelleviaException e){
				
				throw new TelleviaException(-1, e.getMessage());
			}
			
		}
	}
	
	/**
	 * Either a pPIS or a vAliqProd value triggers the same call with both values, so the two
	 * branches differ only in which probe matched. With neither, nothing happens.
	 */
	public static void fnProcuraImpostoGNE_PISST(NFCe objNfce, Context context){
		
		char[]cstAliq8 = new char[9], cstAliq16 = new char[17];
		
		retornarValorTag("IMPOSTO\\PIS\\PISST\\pPIS", cstAliq8, 1, context);
		retornarValorTag("IMPOSTO\\PIS\\PISST\\vAliqProd", cstAliq16, 1, context);
		
		if(!String.valueOf(cstAliq8).trim().isEmpty()){
			
			char[]dado1 = new char[8], dado2 = new char[17];
			String dados[] = new String[2];
			
			dados[0] = CarregadorDados.fnCarregaDados("IMPOSTO\\PIS\\PISST\\pPIS", dado1, 1, context, dado1);
			dados[1] = CarregadorDados.fnCarregaDados("IMPOSTO\\PIS\\PISST\\vAliqProd", dado2, 1, context, dado2);
			
			try{
				
				objNfce.fnConfigPisst(dados);
				
			}catch(TelleviaException e){
				
				throw new TelleviaException(-1, e.getMessage());
			}
			
		}else if(!CharArrayUtils.isBlank(cstAliq16)){
			
			char[]dado1 = new char[8], dado2 = new char[17];
			String dados[] = new String[2];
			
			dados[0] = CarregadorDados.fnCarregaDados("IMPOSTO\\PIS\\PISST\\pPIS", dado1, 1, context, dado1);
			dados[1] = CarregadorDados.fnCarregaDados("IMPOSTO\\PIS\\PISST\\vAliqProd", dado2, 1, context, dado2);
			
			try{
				
				objNfce.fnConfigPisst(dados);
				
			}catch(TelleviaException e){
				
				throw new TelleviaException(-1, e.getMessage());
			}
		}
	}

	/**
	 * Same search as the PIS method over COFINSALIQ, COFINSQTDE, COFINSNT and COFINSOUTR, with
	 * pCOFINS in place of pPIS. When no group is configured there is no call and no error.
	 */
	public static void fnProcuraImpostoGNE_COFINS(NFCe objNfce, Context context){
		
		char[]cofinsAliq = new char[3], cofinsQtde = new char[3], cofinsNt = new char[3], cofinsOutr = new char[3];
		
		retornarValorTag("IMPOSTO\\COFINS\\COFINSALIQ\\CST", cofinsAliq, 1, context);
		retornarValorTag("IMPOSTO\\COFINS\\COFINSQTDE\\CST", cofinsQtde, 1, context);
		retornarValorTag("IMPOSTO\\COFINS\\COFINSNT\\CST", cofinsNt, 1, context);
		retornarValorTag("IMPOSTO\\COFINS\\COFINSOUTR\\CST", cofinsOutr, 1, context);
		
		if(!String.valueOf(cofinsAliq).trim().isEmpty()){
			
			char[]cstCofinsAliq = new char[3], pctCofins = new char[8];
			String[]dados = new String[2];
			
			dados[0] = CarregadorDados.fnCarregaDados("IMPOSTO\\COFINS\\COFINSALIQ\\CST", cstCofinsAliq, 1, context, cstCofinsAliq);
			dados[1] = CarregadorDados.fnCarregaDados("IMPOSTO\\COFINS\\COFINSALIQ\\pCOFINS", pctCofins, 1, context, pctCofins);
			
			try{
				
				objNfce.fnConfigCofinsAliq(dados);
				
			}catch(TelleviaException e){
				
				throw new TelleviaException(-1, e.getMessage());
			}
			
		}else if(!CharArrayUtils.isBlank(cofinsQtde)){
			
			char[]cstCofinsQtde = new char[3], vAliqProd = new char[17];
			String[]dados = new String[2];
			
			dados[0] = CarregadorDados.fnCarregaDados("IMPOSTO\\COFINS\\COFINSQTDE\\CST", cstCofinsQtde, 1, context, cstCofinsQtde);
			dados[1] = CarregadorDados.fnCarregaDados("IMPOSTO\\COFINS\\COFINSQTDE\\vAliqProd", vAliqProd, 1, context, vAliqProd);
			
			try{
				
				objNfce.fnConfigCofinsQtde(dados);
				
			}catch(TelleviaException e){
				
				throw new TelleviaException(-1, e.getMessage());
			}
		}else if(!CharArrayUtils.isBlank(cofinsNt)){
			
			char[]cstCofinsNt = new char[3];
			String[]dados = new String[1];
			
			dados[0] = CarregadorDados.fnCarregaDados("IMPOSTO\\COFINS\\COFINSNT\\CST", cstCofinsNt, 1, context, cstCofinsNt);
			
			try{
				
				objNfce.fnConfigCofinsNT(dados);
				
			}catch(TelleviaException e){
				
				throw new TelleviaException(-1, e.getMessage());
			}
			
		}else if(!CharArrayUtils.isBlank(cofinsOutr)){
			
			char[]cstCofinsOutr = new char[3], cofinspCofins = new char[8], cofinsVAliqProd = new char[17];
			String[]dados = new String[3];
			
			dados[0] = CarregadorDados.fnCarregaDados("IMPOSTO\\COFINS\\COFINSOUTR\\CST", cstCofinsOutr, 1, context, cstCofinsOutr);
			dados[1] = CarregadorDados.fnCarregaDados("IMPOSTO\\COFINS\\COFINSOUTR\\pCOFINS", cofinspCofins, 1, context, cofinspCofins);
			dados[2] = CarregadorDados.fnCarregaDados("IMPOSTO\\COFINS\\COFINSOUTR\\vAliqProd", cofinsVAliqProd, 1, context, cofinsVAliqProd);
			
			try{
				
				objNfce.fnConfigCofinsOutr(dados);
				
			}catch(TelleviaException e){
				
				throw new TelleviaException(-1, e.getMessage());
			}
		}
	}

	/**
	 * As in the PISST method, either probe leads to the same call with pCOFINS and vAliqProd.
	 */
	public static void fnProcuraImpostoGNE_COFINSST(NFCe objNfce, Context context){
		
		char[]cofinspCofins = new char[9], cofinsVAliqProd = new char[17];
		
		retornarValorTag("IMPOSTO\\COFINS\\COFINSST\\pCOFINS", cofinspCofins, 1, context);
		retornarValorTag("IMPOSTO\\COFINS\\COFINSST\\vAliqProd", cofinsVAliqProd, 1, context);
		
		if(!String.valueOf(cofinspCofins).trim().isEmpty()){
			
			char[]dado1 = new char[8], dado2 = new char[17];
			String[]dados = new String[2];
			
			dados[0] = CarregadorDados.fnCarregaDados("IMPOSTO\\COFINS\\COFINSST\\pCOFINS", dado1, 1, context, dado1);
			dados[1] = CarregadorDados.fnCarregaDados("IMPOSTO\\COFINS\\COFINSST\\vAliqProd", dado2, 1, context, dado2);
			
			try{
				
				objNfce.fnConfigCofinsst(dados);
				
			}catch(TelleviaException e){
				
				throw new TelleviaException(-1, e.getMessage());
			}
		}else if(!CharArrayUtils.isBlank(cofinsVAliqProd)){
			
			char[]dado1 = new char[8], dado2 = new char[17];
			String[]dados = new String[2];
			
			dados[0] = CarregadorDados.fnCarregaDados("IMPOSTO\\COFINS\\COFINSST\\pCOFINS", dado1, 1, context, dado1);
			dados[1] = CarregadorDados.fnCarregaDados("IMPOSTO\\COFINS\\COFINSST\\vAliqProd", dado2, 1, context, dado2);
			
			try{
				
				objNfce.fnConfigCofinsst(dados);
				
			}catch(TelleviaException e){
				
				throw new TelleviaException(-1, e.getMessage());
			}
		}
	}
	
	public static void fnProcuraImpostoGNE_ISS(NFCe objNfce, String prodId, Context context){
		
		char[]dado1 = new char[16], dado2 = new char[10], dado3 = new char[16], dado4 = new char[7], dado5 = new char[5], 
				dado6 = new char[16], dado7 = new char[16], dado8 = new char[16], dado9 = new char[16], dado10 = new char[16];
		
		char[]dado11 = new char[2], dado12 = new char[20], dado13 = new char[7], dado14 = new char[4], dado15 = new char[30];
		char[]dado16 = new char[1];
		
		// Builds the sixteen values in the order fnConfigIssqn receives them. Index 1 holds the
		// trimmed prodId, so a null prodId becomes the text "null".
		String[]dados = new String[16];
		
		dados[0] = CarregadorDados.fnCarregaDados("IMPOSTO\\ISSQN\\vBC", dado1, 1, context, dado1);
		retornarValorTag("IMPOSTO\\ISSQN\\vAliq", dado2, 1, context);
		dados[1] = String.valueOf(prodId).trim();
		dados[2] = CarregadorDados.fnCarregaDados("IMPOSTO\\ISSQN\\vISSQN", dado3, 1, context, dado3);
		dados[3] = CarregadorDados.fnCarregaDados("IMPOSTO\\ISSQN\\cMunFG", dado4, 1, context, dado4);
		dados[4] = CarregadorDados.fnCarregaDados("IMPOSTO\\ISSQN\\cListServ", dado5, 1, context, dado5);
		dados[5] = CarregadorDados.fnCarregaDados("IMPOSTO\\ISSQN\\vDeducao", dado6, 1, context, dado6);
		dados[6] = CarregadorDados.fnCarregaDados("IMPOSTO\\ISSQN\\vOutro", dado7, 1, context, dado7);
		dados[7] = CarregadorDados.fnCarregaDados("IMPOSTO\\ISSQN\\vDescIncond", dado8, 1, context, dado8);
		dados[8] = CarregadorDados.fnCarregaDados("IMPOSTO\\ISSQN\\vDescCond", dado9, 1, context, dado9);
		dados[9] = CarregadorDados.fnCarregaDados("IMPOSTO\\ISSQN\\vISSRet", dado10, 1, context, dado10);
		dados[10] = CarregadorDados.fnCarregaDados("IMPOSTO\\ISSQN\\indISS", dado11, 1, context, dado11);
		dados[11] = CarregadorDados.fnCarregaDados("IMPOSTO\\ISSQN\\cServico", dado12, 1, context, dado12);
		dados[12] = CarregadorDados.fnCarregaDados("IMPOSTO\\ISSQN\\cMun", dado13, 1, context, dado13);
		dados[13] = CarregadorDados.fnCarregaDados("IMPOSTO\\ISSQN\\cPais", dado14, 1, context, dado14);
		dados[14] = CarregadorDados.fnCarregaDados("IMPOSTO\\ISSQN\\nProcesso", dado15, 1, context, dado15);
		dados[15] = CarregadorDados.fnCarregaDados("IMPOSTO\\ISSQN\\indIncentivo", dado16, 1, context, dado16);
		
		try{
			
			// A config failure is rethrown unchanged, keeping its code, unlike the PIS and COFINS
			// methods, which rewrap it as -1.
			objNfce.fnConfigIssqn(dados);
			
		}catch(TelleviaException e){
			
			throw e;
		}
	}
	
	/**
	 * Only input containing ".xml" is treated as a file name; other input is returned unchanged as
	 * XML text. tamBufXML is passed as the tipoDoc argument of fnLerLocalArquivo, so it picks the
	 * settings family 0, 1 or 2. An empty read throws code -52.
	 */
	public static String fnVerificarPathArquivoXML(String xml, int tamBufXML, Context context){
		
		if(xml.contains(".xml")){
		
			String caminhoPartido[] = null;
			
			if(xml.contains("/")){
				
				caminhoPartido = xml.split("/");
				// The last "/" segment is the name and the rest is the folder, so
				// "/sdcard/notas/n1.xml" reads n1.xml from "/sdcard/notas/". The folder is built
				// by removing every occurrence of the name from the path.
				xml = fnLerLocalArquivo(caminhoPartido[caminhoPartido.length-1], xml.replace(caminhoPartido[caminhoPartido.length - 1], ""), tamBufXML, context);

				if(xml.trim().isEmpty()){
					throw new TelleviaException(-52, "Erro ao ler arquivo");
				}
				
			}else{
				xml = fnLerLocalArquivo(xml, "", tamBufXML, context);

				if(xml.trim().isEmpty()){
					throw new TelleviaException(-52, "Erro ao ler arquivo");
				}
			}
				// Only a UTF-8 declaration followed by CRLF is removed; one ending in a bare line
				// feed stays.
				xml = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
		}
		
		return xml;
	}
	
	/**
	 * Returns null for blank input. Otherwise every "./" is removed and the text is split after
	 * its last "/", with that slash kept in the folder: "./dir/a.txt" gives "dir/" and "a.txt",
	 * and "a.txt" gives an empty folder and "a.txt".
	 */
	public static String[] fnTratarStringCaminhoNomeArquivo(String arg) {
		
		String[] saida;
		if(arg.trim().isEmpty()){
			return null;
		}else{
			arg = arg.replace("./", "");
			saida = new String[2];
			saida[0] = arg.substring(0, arg.lastIndexOf("/") + 1);
			saida[1] = arg.substring(arg.lastIndexOf("/") + 1, arg.length());
		}
		return saida;
	}

	public static String fnLerArquivoIBPTAX(String ibptaxFileName, Context context) {
		
		String strContent = "";
		// Removes every "INTERNO/", "EXTERNO/" and "./" anywhere in the name, then reads the file
		// from the given path or from the default folder. A missing file or a failed read gives an
		// empty string, and close errors are ignored.
		String ibpt = ibptaxFileName.replace("INTERNO/", "");
		ibpt = ibpt.replace("EXTERNO/", "");
		ibpt = ibpt.replace("./","");

		FileInputStream fin;
		byte[] buffer;
		try {
			File dir;
			if(ibpt.contains("/")){
				String fileName = ibpt.substring(ibpt.lastIndexOf("/")+1,ibpt.length());
				// The folder is the path with every occurrence of the file name removed.
				String caminho = ibpt.replace(fileName,"");
				dir = new File(caminho, fileName);
			}else {
				if(Build.VERSION.SDK_INT >= 30){
					dir = new File(context.getExternalFilesDir(null).getPath()+"//IT4R", ibpt);
				}else{
					dir = new File(Environment.getExternalStorageDirectory(), ibpt);
				}
			}

			fin = new FileInputStream(dir);
			buffer = new byte[(int) dir.length()];
		} catch (FileNotFoundException ex) {
			return strContent;
		}

		try {
			fin.read(buffer);
			strContent = new String(buffer, "UTF-8");
		} catch (Exception ex) {
			return "";
		}

		try {
			fin.close();
		} catch (Exception ex) {
		}

		return strContent;
	}

	/**
	 * Encodes the UTF-8 bytes with Base64 twice: first with DEFAULT, whose output wraps lines,
	 * then without padding. No key is involved, and descriptografarTag undoes both passes in
	 * reverse order. Any failure is logged and gives null.
	 */
	public static String criptografarTag(String token){
		
		byte[] data;
		try {
			
			data = token.getBytes("UTF-8");
			byte[] base64 = Base64.encode(data, Base64.DEFAULT);
			token = Base64.encodeToString(base64, Base64.NO_PADDING);

		} catch (Exception e) {
			Log.i("Utils", "criptografarTag: ", e);
			token = null;
		}
		
		return token;
	}


	public static String descriptografarTag(String token){
		
		try {
			   // Decodes in the reverse order of criptografarTag. The text is built with the
			   // platform default charset, which is UTF-8 on Android, and failures give null.
			   byte[] data = Base64.decode(token.getBytes("UTF-8"), Base64.NO_PADDING);
			   byte[] data2 = Base64.decode(data, Base64.DEFAULT);
			   
			   token = new String(data2);
			  
		} catch (Exception e) {
			Log.i("Utils", "descriptografarTag: ", e);
			token = null;
		}
		
		return token;
	}

	/**
	 * Formats the shared item count with at least three digits: 7 gives "007" and 1234 gives
	 * "1234".
	 */
	public String getContadorItens2String(){
		return String.format("%03d", iNumeroItensVenda);
	}
	public void fnIncrementarContadorItens(){
		iNumeroItensVenda++;
	}
	public int getContadorItens(){
		return iNumeroItensVenda;
	}
	public void fnZerarContadorItem(){
		iNumeroItensVenda = 0;
	}

    /**
     * iTotalItens is changed only through this method and fnSubtrairTotalItens; no method in this
     * class resets it.
     */
    public void fnIncrementarTotalItens(){
		iTotalItens++;
	}
	
	public int getTotalItens(){
		return iTotalItens;
	}
	public void fnSubtrairTotalItens() {
		iTotalItens--;
	}

	/**
	 * Same three-digit form as the item counter, for the shared payment count.
	 */
	public String getContadorPagamento2String(){
		return String.format("%03d", iNumeroPagamento);
	}

	public int getContadorPagamento(){
		return iNumeroPagamento;
	}

	public void fnIncrementarContadorPagamentos(){
		iNumeroPagamento++;
	}

	public void fnZerarContadorPagamento(){
		iNumeroPagamento = 0;
	}

	public String fnFormatarMoeda(int casasDecimais, Object valor){

		// The call below sets the JVM-wide default locale on every call, which also changes later
		// default-locale formatting such as String.format elsewhere in this class. With 4
		// decimals, 2.5 gives "2,5000". Counts other than 2 or 4 return null, and valor must be a
		// Number or DecimalFormat throws IllegalArgumentException.
		String retorno = null;
		Locale.setDefault(new Locale("pt","BR")); //define que sera exibido ## ponto ##, ex: 1.500,00
		
		if (casasDecimais == 2){
			retorno = new DecimalFormat("###,###,###,###,##0.00").format(valor);
		}else if(casasDecimais == 4){
			retorno = new DecimalFormat("###,###,###,###,##0.0000").format(valor);
		}
		return retorno;
	}

	/**
	 * Logs ">>> name(args)" at level 1 and skips empty arguments, so ("f", "a", "b") logs ">>>
	 * f(a, b)". The comma is added after every non-empty argument except the one in the last
	 * position.
	 */
	public void fnAbrirFuncao(String nomeFuncao, String... argumentos) {

		StringBuffer parametrosJoin = new StringBuffer(">>> ");
		parametrosJoin.append(nomeFuncao);
		parametrosJoin.append("(");
		
		for(int i = 0; i < argumentos.length; i++){	
			
			if(!argumentos[i].isEmpty()){
				
				parametrosJoin.append(argumentos[i]);
				
				if(i == argumentos.length - 1){    //na ultima iteração não adiciona a virgula no final
					break;
				}else{
					parametrosJoin.append(", ");
				}
			}
		}
		parametrosJoin.append(")");
		log(1, parametrosJoin.toString());
	}

	/**
	 * Logs "<<< name(value)" at level 1 and returns the value, so a caller can log and return in
	 * one statement.
	 */
	public String fnSairFuncao(String nomeFuncao, String arg2) {

		StringBuffer parametrosJoin = new StringBuffer("<<< ");
		
		parametrosJoin.append(nomeFuncao);
		parametrosJoin.append("(");
		
		if(!arg2.isEmpty()){
			parametrosJoin.append(arg2);
		}
		
		parametrosJoin.append(")");
		log(1, parametrosJoin.toString());
		
		return arg2;
	}

	/**
	 * Integer form of fnSairFuncao, with the same log line and pass-through return.
	 */
	public int fnSairFuncao(String nomeFuncao, int numero) {
		
		StringBuffer valorList = new StringBuffer("<<< ");
		
		valorList.append(nomeFuncao);
		valorList.append("(");
		valorList.append(numero);
		valorList.append(")");
		
		log(1, valorList.toString());
		
		return numero;
	}

	/**
	 * Logs the message as is at level 1.
	 */
	public void fnAuditar(String arg1){  //registra a mensagem no log de auditoria

		StringBuffer msg = new StringBuffer();
		msg.append(arg1);
		log(1, msg.toString());

	}

	public String fnRetornarMetaparametro(String string1, String string2){
		
		// Searches "key=value" entries separated by ";", so "a=1;b=2" with "b" gives "2". An entry
		// needs exactly one "=": "b=" (split drops the empty tail) and "b=1=2" are skipped. When a
		// key repeats, the last match wins.
		String strRet = "";
		
		try{
			if(!fnTaVazio(string1) && !fnTaVazio(string2)){
				
				for(String key : string1.split("\\;")){
					
					if(!fnTaVazio(key)){
						
						if(key.contains(string2)){
							
							if(key.split("\\=").length == 2 && (key.split("\\=")[0].equals(string2))){
								strRet = key.split("\\=")[1];
							}
							
						}
					}
				}
			}
			
		}catch(TelleviaException e){
			throw e;
		}
		
		return strRet;
	}
	
	public String fnRetornarMetaparametro(String string1, String string2, int flag){
		
		String strRet = "";
		try{
			
			if(!fnTaVazio(string1) && !fnTaVazio(string2)){
				
				for(String key : string1.split("\\;")){
					
					if(!fnTaVazio(key)){
						
						if(key.contains(string2)){
							
							// Returns the first match, and only when flag is 0; any other flag
							// gives an empty result.
							if(key.split("\\=").length == 2 && (key.split("\\=")[0].equals(string2) && flag == 0)){
								return key.split("\\=")[1];
							}
						}
					}
				}

			}
		}catch(TelleviaException e){
			throw e;
		}
		
		return strRet;
	}

	/**
	 * Replaces the comma with a dot only when the result parses as a non-negative number. For
	 * example, "1,5" gives "1.5", while "-1,5" gives "". Input without a comma, or input that
	 * fails to parse such as "1.000,50", is returned unchanged. A null value, such as an absent
	 * optional tag, gives "", so the stored entry never holds the text "null".
	 */
	public String fnTratarSeparadorDecimais(String arg1) {			
		String arg2 = "";

		if (arg1 == null) {
			return arg2;
		}
		try{
			if(!arg1.contains(",")){
				return arg1;
			}else{
				Double valor = Double.valueOf(arg1.replace(",", "."));
				if(valor >=0){
					arg2 =arg1.replace(",",".");
				}
			}
		}catch (Exception e){
			return arg1;
		}		
		return arg2;
	}

	public void completarLista(List<XmlElement> xmlElements,String[] tags, ArrayList<String> textos, AttributeType attributeType) {
		
		// Only the first list element is read, and an empty list throws IndexOutOfBoundsException.
		// A null result from findText fails in toString and is skipped by the catch.
		XmlElement xmlElement = xmlElements.get(0);
		for (int i = 0; i < tags.length; i++) {
			try {
				textos.add(xmlElement.findText(tags[i], attributeType).toString());
			} catch (Exception e) { //tag ausente é ignorada
			}
		}

	}

	public void completarLista(XmlElement xmlElement,String[] tags, ArrayList<String> textos, AttributeType attributeType) {

		for (int i = 0; i < tags.length; i++) {
			try {
				// Null results are dropped explicitly here instead of through an exception.
				String texto = xmlElement.findText(tags[i], attributeType);
				if (texto != null)
					textos.add(texto);
			} catch (Exception e) { //tag ausente é ignorada
			}
		}
	}

	/**
	 * Two decimals in the default locale with the comma replaced by a dot, so 1234.5 gives
	 * "1234.50" even after fnFormatarMoeda has set pt-BR.
	 */
	public String formatarValor(double valor){

		String valorFormatado = String.format("%.2f", valor);
		valorFormatado = valorFormatado.replace(",", ".");
		return valorFormatado;
	}

    /**
     * Every comma becomes a dot, grouping commas included, so a format with grouping can yield
     * several dots.
     */
    public String fnFormatarValor(String arg1, Object arg2) {
	 
		String d = String.format(arg1, arg2);

		if(d.contains(",")){
			d = d.replace(",", ".");
		}
		
		return d;
	}

	/**
	 * Zero-pads to three digits, like the counter strings.
	 */
	public String formatarValor(int valor){
		
		String valorFormatado = String.format("%03d", valor);
		return valorFormatado;
	}

    /**
     * Valida o texto que sera utilizado na impressao do codigo de barras, para
     * evitar enviar para a controladora da impressora dados acima da 
     * capacidade desta. Caso o dado esteja acima do maximo permitido ou
     * contenha caracteres invalidos para o tipo, a funcao retornara
     * verdadeiro (true); caso contrario retornara falso (false). 
     */
    public boolean validarTextoCodBarras(int tipo, int tamMax, String texto){

        char cTxtImpCod[]=  texto.toCharArray();

        // join is the quantifier {0,n}, where n is the text length, so each pattern allows up to n
        // characters. Applied to a single character, it accepts that one character.
        String join = TextPrefixJoiner.join("{0,", String.valueOf(cTxtImpCod.length), "}");
        
        Pattern pAlfaNum;
        Matcher mtc_AlfaNum;

        Pattern pAlfa;
        Matcher mtc_Alfa;

        Pattern pSimb;
        Matcher mtc_Simb;

        Pattern pNum;
        Matcher mtc_Num;     

        boolean fSimb;
        boolean fAlfa;
        boolean fNum;      

        boolean res = false;
        int tam = texto.getBytes().length;

        // Within tamMax, the rules depend on tipo. Longer text is accepted only for tipo 12 under
        // 600 bytes and tipo 13 under 900 bytes, counted in the platform default charset. Types
        // with no rule below are accepted.
        if(texto.length() <= tamMax){

            // These types accept digits only.
            if(tipo == 1 || tipo == 2 || tipo == 8 || tipo == 11 || tipo == 3 || 
                            tipo == 4 || tipo == 10 ){

                pNum = Pattern.compile("\\d" + join);
                mtc_Num = pNum.matcher(texto);

                if(!mtc_Num.matches()){
                    res = true;
                }else{
                    res = false;
                }

            }else if(tipo == 6 || tipo == 7 ){

                // Types 6 and 7 accept word characters outright. Otherwise only a punctuation mark
                // outside - . % / $ , + and space makes the text invalid, so other characters,
                // such as accented letters, pass.
                pAlfaNum = Pattern.compile("\\w" + join);    
                mtc_AlfaNum = pAlfaNum.matcher(texto);

                if(!mtc_AlfaNum.matches()){   
                    for(int i=0; i < cTxtImpCod.length; i++){

                        String ca = String.valueOf(cTxtImpCod[i]);

                        pSimb = Pattern.compile("[\\p{Punct}&&[^-.%/$,+ ]]" + join);
                        mtc_Simb = pSimb.matcher(ca);                      

                        pNum = Pattern.compile("\\w" + join);
                        mtc_Num = pNum.matcher(ca);

                        fSimb = mtc_Simb.matches();
                        fNum = mtc_Num.matches();

                        if(fSimb && !fNum){
                            res = true;
                            break;
                        }else{
                            res = false;
                        }
                    }
                }else{
                    res = false;
                }              

            }else if(tipo == 9){

                for(int i=0; i < cTxtImpCod.length; i++){
                    String ca = String.valueOf(cTxtImpCod[i]);

                    // The regex reads $-: in [$-:/.+] as the range from $ to :, which includes
                    // digits and marks such as & ( ) * and ,. Each character must be in that
                    // class, be a digit or be one of A, B, C or D.
                    pSimb = Pattern.compile("[$-:/.+]" + join);  
                    mtc_Simb = pSimb.matcher(ca);

                    pNum = Pattern.compile("\\d" + join);
                    mtc_Num = pNum.matcher(ca);

                    pAlfa = Pattern.compile("[ABCD]" + join);
                    mtc_Alfa = pAlfa.matcher(ca);

                    fSimb = mtc_Simb.matches();
                    fNum = mtc_Num.matches();
                    fAlfa = mtc_Alfa.matches();

                    if(!fSimb && !fNum && !fAlfa){
                            res = true;
                            break;
                    }else{
                            res = false;
                    }  
                }
            }
        }else{
            if(tipo == 12 && tam < 600){
                res = false;
            }else if(tipo == 13 && tam < 900){
                res = false;
            }else{
                res = true;	
            }
        }

        return res;
    }

    /**
     * Conta a quantidade total de Pipes do texto e devolve verdadeiro (true)
     * caso ela seja diferente da quantidade esperada
     */
    public boolean verificarQtdePipes(String txt, int qtdePipes) {
        // Inicializar valores da função
        char cTxt[] = txt.toCharArray();
        int nQtdePipes = 0;
        boolean res = false;

        // Counts "|" characters: "a|b|c" with 2 gives false and with 3 gives true.
        for (int i=0; i < txt.length(); i++) {

            String ca = String.valueOf(cTxt[i]);

            if (ca.equals("|")){  
                nQtdePipes ++;
            }

        }

        // Compara com a quantidade esperada
        if (nQtdePipes != qtdePipes) {
            res = true;
        }

        return res;
    }

    /*
     * Preenche um vetor String com base na string contendo as áreas de informação
     * separadas por "|".
     */
    public String[] retornarArrayConfig(String a_sConfig, String[]a_doubleV) {
        String[]sVConfig;
        try {
            // split drops trailing empty fields. A field of spaces is kept and stored trimmed, so
            // "A| |B" fills "A", an empty string and "B".
            sVConfig = a_sConfig.split("\\|");
            // Há um problema se usar o split com o caracter "|"
            for(int nI=0, nJ=0; nI < sVConfig.length; nI++) {
                if(!sVConfig[nI].equals("") && !sVConfig[nI].equals("|")) {
                    // Fills the caller's array in place, skipping blank and "|" entries. The array
                    // must have room for every kept entry, since the catch covers only
                    // TelleviaException.
                    a_doubleV[nJ] = sVConfig[nI].trim();
                    nJ++;
                }
            }
            return a_doubleV;
        }
        catch(TelleviaException libException) {
            throw new TelleviaException(libException.getMessage());
        }	
    }

    public String montaPDF(String a_sCodigo, String a_sCor, String a_sModo, String a_sTamImgBar) {
        // Builds an ESC 0x80 command. Two length bytes, low first, count the data plus the six
        // parameter chars that follow (N, 0, Fn, 0, sFn, 0), and the data comes last. For 20 chars
        // of data the bytes are 26 and 0. Color, mode and size are parsed as integers, and
        // non-numeric input throws NumberFormatException.
        char[] sFn = new char[1], N = new char[1], Fn = new char[1], parm1 = new char[1], parm2 = new char[1];
        String cmdBarcode;
 
        Fn[0] = (char) Integer.parseInt(a_sModo);
        sFn[0] = (char) Integer.parseInt(a_sCor);
        N[0] = (char) Integer.parseInt(a_sTamImgBar);
       
        //Comprimento dos dados
        // parm1 e parm2 conterá o número de bytes de comando mais o de dados.
        if (((a_sCodigo.length()+6)>>8)==0x00) {
            parm2[0] = 0;
        } else {
            parm2[0] = (char)((a_sCodigo.length()+6)>>8);
        }
        if (((a_sCodigo.length()+6)&0x0000ff)==0x00) {
            parm1[0] = 0;
        } else {
            parm1[0] = (char)((a_sCodigo.length()+6)&0x0000ff);
        }

        cmdBarcode = "\u001b\u0080" + parm1[0] + parm2[0] + N[0] + '\0' + Fn[0] +
            '\0' + sFn[0]+'\0' + a_sCodigo;
	
        return cmdBarcode;
    }

    /* Grava os bytes em um arquivo no local configurado */
    public void gerarArquivoBytes(byte a_arquivo[], String nome, Context contexto) 
    {
        FileOutputStream outputStream;
        String localArquivo, dir;
        dir = "";
    	
        try {
        	// The NFC-e LocalArquivos setting decides the folder, with "./" or blank meaning the
        	// default folder; an existing file is overwritten.
        	localArquivo = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, contexto);
        	
        	if (localArquivo.equals("./")) {
        		localArquivo = dir;
        	}
        	
        	if (localArquivo.trim().isEmpty()) {
	        	File file;
	        	// From Android R on, files go in an IT4R subfolder of the app-specific external
	        	// directory. That folder must already exist, or FileOutputStream fails and the
	        	// error is wrapped in TelleviaException.
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
	        		file = new File(contexto.getExternalFilesDir(null).getPath() + "//IT4R", nome);
	            } else {
					file = new File(Environment.getExternalStorageDirectory(), nome);
				}
	        	outputStream = new FileOutputStream(file);
	        	outputStream.write(a_arquivo);
        	} else {
        		File file = new File(localArquivo, nome);
        		outputStream = new FileOutputStream(file);
            	outputStream.write(a_arquivo);
        	}
        	
            outputStream.close();
        }
        catch(Exception libException) {
            throw new TelleviaException(ExceptionMessageFormatter.format(libException, 
                                 new StringBuilder("Erro ao gerar arquivo de persistencia: ")));
        }
    }

    /*Le arquivo de persistencia e atribui a arraylist*/
    public void lerPersistenciaPorLinha(ArrayList<String> array, Context contexto)
    {
        // Always reads Persistencia.txt from the default folder, whatever LocalArquivos says.
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            file = new File(contexto.getExternalFilesDir(null).getPath() + "//IT4R", "Persistencia.txt");
        } else {
            file = new File(Environment.getExternalStorageDirectory(), "Persistencia.txt");
        }         
        FileReader readePers;
        try 
        {                                       
            readePers = new FileReader(file);
            BufferedReader bffRead = new BufferedReader(readePers);
            String linhaStream = "";
            // Lines are appended to the caller's list without clearing it first. A missing file is
            // reported as TelleviaException.
            while ((linhaStream = bffRead.readLine()) != null) {
                array.add(linhaStream);
            }
            
            // trimToSize only shrinks the list's capacity; its contents stay as they are.
            array.trimToSize();
        
            bffRead.close();
        } 
        catch (Exception libException)
        {
           throw new TelleviaException(ExceptionMessageFormatter.format(libException, 
                                new StringBuilder("Erro ao ler persistencia: ")));
        }
    }

    /*Gera o hash MD5, em hexadecimal, dos dois valores concatenados (o segundo sem acentuacao) */
    public String gerarMD5 (String cnpjCaixa, String CNPJ)
    {   
        StringBuffer s = new StringBuffer();
        byte[]digest;
        
        try
        {
            // The second value is trimmed and passed through retirarAcentuacao before
            // concatenation, and the key is hashed as UTF-8.
            String chave = cnpjCaixa +Utils.retirarAcentuacao(CNPJ.trim());
            byte[]bytes=chave.getBytes("UTF-8");
            
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            digest = md.digest();
            
           for (int i = 0; i < digest.length; i++) {
        	// Each byte is masked to 0 to 255 and padded to two hex digits, so 0x0A gives "0a" and
        	// the full result has 32 lowercase hex characters. On an error, whatever was built so
        	// far is returned, which is empty if hashing never ran.
        	String b = Integer.toHexString(digest[i] & 0xFF);
               if (b.length() == 1)
                  b = "0" + b;
            	  s.append(b);
     }
        }
        catch(Exception e){}

        return String.valueOf(s);
    }

    public String gerarXmlInfo(Context contexto, int major, int minor, int patch, int modo, Context configContexto) {
    	String impressora;
    	// The Wi-Fi service comes from contexto, while every setting is read through
    	// configContexto. On recent Android releases, getMacAddress gives apps a fixed placeholder
    	// rather than the hardware address.
    	WifiManager manager = (WifiManager) contexto.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        String address = info.getMacAddress();
        // Only modo 1 reads the printer name from configuration. Any other modo reports "TELLEVIA".
        if (modo == 1)
        	impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", modo, configContexto);
        else
        	impressora = "TELLEVIA";
        
        String sat = pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, configContexto);
                
        if (sat.equals("1")) {
	        String marcaSat  = pesquisarValor("CONFIGURACAO\\marcaSAT", 2, configContexto);
	        String cnpjEmiSAT = Utils.pesquisarValor("EMIT\\CNPJ", 1, configContexto);
	        return ChainedLogMessageBuilder.build(ChainedArgFormatter.chain(new StringBuilder("<VersaoFramework>").append(major).append(".")
	        		.append(minor).append(".").append(patch).append("</VersaoFramework><Plataforma>Android</Plataforma><Impressora> ")
	        		.append(impressora).append("</Impressora><MAC>"), address, "</MAC><CNPJEmissor>", cnpjEmiSAT, "</CNPJEmissor><FabricanteSAT>"), marcaSat, "</FabricanteSAT>");
        } else {
        	return ChainedLogMessageBuilder.build(new StringBuilder("<VersaoFramework>").append(major).append(".").append(minor).append(".")
        			.append(patch).append("</VersaoFramework><Plataforma>Android</Plataforma><Impressora>").append(impressora)
        			.append("</Impressora><MAC>"), address, "</MAC>");
        }        
    }

    /**
     * Parses the text as is first and, if that fails, wrapped in <XML> and </XML>, which lets
     * fragments with several top-level elements parse. With isArquivo the default folder is used;
     * otherwise nomeArquivo is taken as a path. The file is recreated empty before writing, and
     * any failure becomes code -52.
     */
    public void gravarArquivoTXTXml(String xmlI, String nomeArquivo, boolean isArquivo, Context contexto) {
        String xml = "<XML>";
        try {
        	XmlDocumentBuilder xmlBuilder = new XmlDocumentBuilder(0);   
	        xmldom.XmlDocument doc;
	        xmlwriter.XmlWriter    writer = new xmlwriter.XmlWriter();
	        try {
	        	doc = xmlBuilder.parse(new StringReader(xmlI));
	        } catch (Exception Ex) {
				doc = xmlBuilder.parse(new StringReader(xml + xmlI + "</XML>"));
			}
	
	        File arquivo;
	        if (isArquivo) {
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
		        	arquivo =  new File(contexto.getExternalFilesDir(null).getPath() + "//IT4R", nomeArquivo);
		        } else {
		        	arquivo =  new File(Environment.getExternalStorageDirectory(), nomeArquivo);
		        }
	        } else {
	        	arquivo =  new File(nomeArquivo);
	        }
	        
	        if (!arquivo.exists()) {
	        	arquivo.createNewFile();
	        } else {
	        	arquivo.delete();
	        	arquivo.createNewFile();
	        }
	
	        writer.write(doc, new FileWriter(arquivo));
        } catch (Exception libException) {
            throw new TelleviaException(-52, StringPairJoiner.join("Erro ao gerar arquivo ", nomeArquivo));
        }
    }

    /**
     * Fills five slots from xmlBase64ParaUTF: 0 the decoded XML, 1 the text from "<protNFe
     * versao=" up to "</nfeProc>", 2 the access key, 3 the event XML or null, 4 the status code.
     * If either marker is missing, substring throws, and the error is reported as "Erro ao ler
     * DocXML".
     */
    public String[] separarXmlRet64(String a_sXmlRetorno, Context contexto) {
    	String[] mapaRetorno = new String[5];
    	try {
    		HashMap<String, String> xmlStringParaUtf = xmlBase64ParaUTF(a_sXmlRetorno, contexto);
            mapaRetorno[0] = xmlStringParaUtf.get("XML");                          // xml completo
            mapaRetorno[2] = xmlStringParaUtf.get("CHAVE");                        // chave de acesso
            mapaRetorno[3] = xmlStringParaUtf.get("XMLEVEN");                      // evento web service
            mapaRetorno[4] = xmlStringParaUtf.get("COD");                          // cod web service            
            // ------------
            // separar a assinatura
            int sPos = mapaRetorno[0].indexOf("<protNFe versao=");
            int ePos = mapaRetorno[0].indexOf("</nfeProc>");
            mapaRetorno[1] = mapaRetorno[0].substring(sPos, ePos);
            // ------------            
            return mapaRetorno;
        }
        catch(Exception e) {
            throw new TelleviaException("Erro ao ler DocXML");
        }
    }

    public HashMap <String, String> xmlBase64ParaUTF(String a_cXmlBase64, Context contexto) {
    	try {
    		// Appends the raw input to InfoCon.txt through gerarArquivo before parsing. DocXML is
    		// Base64-decoded and turned into text with the platform default charset. The event XML
    		// is decoded only when Eventos has an EventosItem child. Any failure becomes "Erro ao
    		// ler DocXML".
    		gerarArquivo(a_cXmlBase64, "InfoCon.txt", contexto);
            XmlDocumentBuilder xmlBuilder;
            xmldom.XmlDocument         doc;
            xmlBuilder         = new XmlDocumentBuilder(0); 
            doc                = xmlBuilder.parse(new StringReader(a_cXmlBase64));
            xmldom.XmlElement  nodeDoc = doc.getRoot();
            HashMap<String, String> arquivosMap = new HashMap<String, String>();            
            // ------------            
            // decodificar   
            byte[] bytxml    = Base64.decode(nodeDoc.getChild("DocXML", xmldom.AttributeType.ELEMENT).getText(), Base64.DEFAULT);
            // ------------            
            // evento
            if (nodeDoc.getChild("Eventos", xmldom.AttributeType.ELEMENT).getChild("EventosItem", xmldom.AttributeType.ELEMENT) != null) {
                byte[] bytxmlEvent  = Base64.decode(nodeDoc.getChild("Eventos", xmldom.AttributeType.ELEMENT).getChild("EventosItem", xmldom.AttributeType.ELEMENT).getChildText("DocEveXML"), Base64.DEFAULT);
                arquivosMap.put("XMLEVEN", new String(bytxmlEvent));
            }
            // ------------         
            arquivosMap.put("XML", new String(bytxml));          
            // ------------
            // chave de acesso
            arquivosMap.put("CHAVE", nodeDoc.getChildText("DocChaAcesso"));
            // ------------
            // cod web service
            arquivosMap.put("COD", nodeDoc.getChildText("DocSitCodigo"));
            return arquivosMap;
        }
        catch(Exception e) {
            throw new TelleviaException("Erro ao ler DocXML");
        }
    }
    
    public String[] XmlBase64ParaUtf_Completo(String a_cXmlBase64, Context contexto) {
    	String versao = "";
        try {
            String sVersao = "versao=\"";
            String sSubString = "<protNFe versao=\"";

            String[] mapaRetorno = new String[3];

            // ------------
            // decodificar
            mapaRetorno[0] = new String(Base64.decode(a_cXmlBase64, Base64.DEFAULT));
            // ------------
            versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, contexto);
            // VersaoNT 15002 maps to "3.10", and 400 or more maps to "4.00". Other numbers stay as
            // written, so 310 searches for versao="310". A non-numeric value throws
            // NumberFormatException, which the TelleviaException catch does not handle.
            if(versao.equals("15002")) {
				versao = "3.10";
			}else if (Integer.parseInt(versao) >= 400) {
				versao = "4.00";
			}
            
            int sPos = mapaRetorno[0].indexOf(sSubString + versao + "\">");
            int ePos = mapaRetorno[0].indexOf("</nfeProc>");
            // When the protNFe start or the nfeProc end is missing, only slot 0 is filled.
            if(sPos == -1 || ePos == -1) {
				return mapaRetorno;
			}else {
				mapaRetorno[1] = mapaRetorno[0].substring(sPos, ePos);
	            // The key is the text from the first Id=" to the first versao="<version>">, with
	            // Id="NFe and the quotes removed. For Id="NFeK" versao="4.00"> the result is K
	            // followed by the space that stood before versao.
	            int sChaveAcessoPos = mapaRetorno[0].indexOf("Id=\"");
	            int eChaveAcessoPos = mapaRetorno[0].indexOf(sVersao + versao + "\">");
	            mapaRetorno[2] = mapaRetorno[0].substring(sChaveAcessoPos, eChaveAcessoPos);
	            // ------------
	            // Tratamento string chave 
	            mapaRetorno[2] = mapaRetorno[2].replace("Id=\"NFe", "");
	            mapaRetorno[2] = mapaRetorno[2].replace("\"", "");
	            
	            return mapaRetorno;
			}
        }
        catch(TelleviaException libException) {
            throw new TelleviaException(-131, "Erro ao ler DocXML");
        }
    }
    
    public void preencherInfoRetWS(String a_sRetorno, int tipoDoc, int modoLeitura, Context contexto) {
        // Copies fields of a web service reply into the shared retWS and indicesInfoEst slots and
        // stores the protocol and access key in the settings as it goes. Types 1 and 2 parse the
        // reply as one document. Any other type wraps it in <migrate> so several top-level
        // elements parse, and takes the access key from the stored settings.
        try {
        	XmlDocumentBuilder xmlBuilder;
            xmldom.XmlDocument doc;
            xmldom.XmlElement nodeDoc;
            xmldom.XmlElement node;
            

            if (tipoDoc == 1 || tipoDoc == 2) {
	            xmlBuilder = new XmlDocumentBuilder(0); 
	            doc        = xmlBuilder.parse(new StringReader(a_sRetorno));
	            nodeDoc    = doc.getRoot();
	            // ------------
	            // busca elementos
	            Iterator children = nodeDoc.getChildren().iterator();
	            while (children.hasNext()) {
	                node = (xmldom.XmlElement)children.next();
	                if (node.name.equals("DocDigestValue")) {
	                    retWS[0] = node.getText();
	                    indicesInfoEst[7] = node.getText();
	                }else if (node.name.equals("DocProtocolo")) {
	                	// The protocol is stored under NFCE\ProtocoloAutorizacao in the NFC-e
	                	// family whatever modoLeitura is, and a blank protocol clears it. Each
	                	// RegAlterarValor call writes with persistence on.
	                	if(!node.getText().trim().isEmpty()) {
	                		retWS[1] = node.getText();
	                    	indicesInfoEst[4] = node.getText();
	                    	RegAlterarValor("NFCE\\ProtocoloAutorizacao", retWS[1], 1, contexto);
	                	}else {
	                		retWS[1] = "";
	                    	indicesInfoEst[4] = "";
	                    	RegAlterarValor("NFCE\\ProtocoloAutorizacao", "", 1, contexto);
	                	}
	                }else if (node.name.equals("DocChaAcesso")) {
	                	if(!node.getText().equals("")) {
	                		retWS[2] = node.getText();
	                		// Unlike the protocol, the access key is stored in the family that
	                		// modoLeitura selects.
	                		RegAlterarValor("NFCE\\ChaveAcesso", retWS[2], modoLeitura, contexto);
	                	}
	                }else if (node.name.equals("DocDhAut")) {
	                    retWS[3] = node.getText();
	                    indicesInfoEst[6] = node.getText();
	                }else if (node.name.equals("Situacao")) {
	                    retWS[5] = node.getChildText("SitDescricao");
	                    retWS[9] = node.getChildText("SitCodigo");
	                    // Code 101 copies indicesInfoEst[4] to slot 8, so DocProtocolo must come
	                    // before Situacao in the reply for the current protocol to be copied.
	                    if (retWS[9].equals("101")) { 
                            indicesInfoEst[8] = indicesInfoEst[4];
                        }
	                }else if (node.name.equals("DocSitCodigo")) {
	                    retWS[9] = node.getText();
	                }else if (node.name.equals("DocSitDescricao")) {
	                    retWS[5] = node.getText();
	                }else if (node.name.equals("DocXMLBase64")) {	                	
	                	// A PDF of the XML is made only when DocXMLBase64 has content and
	                	// SalvarXMLPDF is "1". It is named after the key from
	                	// XmlBase64ParaUtf_Completo plus "_XML", and skipped when no key was
	                	// found.
	                	if (!node.getContent().equals("") 
	                			&& pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", modoLeitura, contexto).equals("1")) {	                		
	                		String retXMl[] = XmlBase64ParaUtf_Completo(node.getContent(), contexto);
		                	if (retXMl[2] != null) {
	                			gerarPdf(retXMl[0], retXMl[2] + "_XML", contexto);
	                		}  
	                	}
	                } else if (node.name.equals("DocXMLLink")) {
	                	// The link is stored as NFSe\xml only when modoLeitura is 0.
	                	if (modoLeitura == 0) {
	                		RegAlterarValor("NFSe\\xml", node.getText(), 0, contexto);
	                	}
                    }else if (node.name.equals("MensagemSefaz")) {
	                    retWS[6] = node.getChildText("CodMsg");
	                    retWS[7] = node.getChildText("DscMsg");
	                }            
	            }
            } else {        	
				retWS[2] = pesquisarValor("NFCE\\ChaveAcesso", 1, contexto).trim();
                xmlBuilder = new XmlDocumentBuilder(0);            
                doc        = xmlBuilder.parse(new StringReader("<migrate>" + a_sRetorno + "</migrate>"));
                nodeDoc    = doc.getRoot();
	            // ------------
	            // busca elementos se for cupom fiscal
	            Iterator children = nodeDoc.getChildren().iterator();            
	            while (children.hasNext()) {
	                node = (xmldom.XmlElement)children.next();
	                if (node.name.equals("DocProtocolo")) {
	                    retWS[1] = node.getText();
	                    indicesInfoEst[4] = node.getText();
	                }else if (node.name.equals("LinkXML")) {
	                    retWS[4] = node.getText();
	                }else if (node.name.equals("Situacao")) {
	                    retWS[5] = node.getChildText("SitDescricao");
	                    retWS[9] = node.getChildText("SitCodigo");
	                }else if (node.name.equals("MensagemSefaz")) {
	                	retWS[6] = node.getChildText("CodMsg");
	                	retWS[7] = node.getChildText("DscMsg");
	                }
	            }
	            // ------------
            }
            // Runs after the loop for every document type and stores this instance's totalInfoEst.
            indicesInfoEst[1] = String.valueOf(totalInfoEst);
        } catch (Exception libException) {
            throw new TelleviaException(-52, ErrorMessageFormatter.format(libException, 
                                 new StringBuilder("Erro ao ler retorno WebService [ "), " ]"));
        }
    }
    
    public void preencherInfoRetSAT(Context contexto) {
        try {
        	XmlDocumentBuilder xmlBuilder;
            xmldom.XmlDocument        doc;
            xmldom.XmlElement nodeCfe;
            // The file name is CONFIGURACAO\chaveConsulta plus ".xml", with "AD" in front when
            // CopiaSeguranca is "2".
            String xmlPath = pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, contexto);
            String adXML = "AD";
            String arquivoXML;
            if (pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, contexto).equals("2")) {
            	arquivoXML = adXML + xmlPath + ".xml";
            } else {
            	arquivoXML = xmlPath + ".xml";
            }            
            if (fnTaVazio(arquivoXML)) {
    			throw new Exception ("Arquivo nao encontrado");
    		}            
            File file;                               
            xmlBuilder = new XmlDocumentBuilder(0); 
            String localArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, contexto);
            // With no LocalArquivos, /storage/extSdCard is tried first and the default folder
            // second; with a folder set, only that folder is used.
            if (localArquivos.trim().isEmpty()) {
                try {
                	doc        = xmlBuilder.parse(new File("/storage/extSdCard", arquivoXML));
                } catch (Exception e) {
                	try {
                		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                			file = new File(contexto.getExternalFilesDir(null).getPath() + "//IT4R", arquivoXML);
	                	} else {
	                		file = new File(Environment.getExternalStorageDirectory(), arquivoXML);
	                	}
                		doc        = xmlBuilder.parse(file);
                	} catch (Exception e2) {
						throw new Exception(e2.getMessage());
					}
                }
        	} else {
            	try {
            		doc        = xmlBuilder.parse(new File(localArquivos, arquivoXML));
            	} catch (Exception e) {
            		try {
						doc        = xmlBuilder.parse(new File(localArquivos, arquivoXML));
					} catch (Exception e2) {
						throw new Exception(e2.getMessage());
					}
				} 
            }
            // The root's first child is taken as the CFe element, and its ide, dest and total
            // children supply the fields.
            nodeCfe    = doc.getRoot().getChildren().get(0);
            xmldom.XmlElement subNodeIde    = nodeCfe.getChild("ide", xmldom.AttributeType.ELEMENT);
            String nCfe = subNodeIde.getChildText("nCFe");
            String serieSAT = subNodeIde.getChildText("nserieSAT");
            String dEmi = subNodeIde.getChildText("dEmi");
            // dEmi is expected as 8 digits, year then month then day, and becomes DD/MM/YYYY. hEmi
            // is expected as HHmmss and becomes HH:mm:ss. Shorter values throw and surface as
            // TelleviaException code 0.
            String dia = dEmi.substring(6, 8);
            String mes = dEmi.substring(4, 6);
            String ano = dEmi.substring(0, 4);
            String dataEmissao = dia + "/" + mes + "/" + ano;
            String hEmi = subNodeIde.getChildText("hEmi");
            String hor = hEmi.substring(0, 2);
            String min = hEmi.substring(2, 4);
            String seg = hEmi.substring(4, 6);
            String horaEmissao = hor + ":" + min + ":" + seg;
            String chAcesso = nodeCfe.getAttribute("Id");
            // The access id is the Id attribute with every "CFe" removed.
            String idAcesso = chAcesso.replace("CFe", "");
            String assinaturaQR = subNodeIde.getChildText("assinaturaQRCODE");
            xmldom.XmlElement subNodeDest = nodeCfe.getChild("dest", xmldom.AttributeType.ELEMENT);
            String textoQrcode = null;
            String cpf = null;
            if (subNodeDest.getChild("CPF", xmldom.AttributeType.ELEMENT) != null) {
            	cpf = subNodeDest.getChildText("CPF");			
            }
            // When dest has both, CNPJ replaces CPF because it is checked second.
            if (subNodeDest.getChild("CNPJ", xmldom.AttributeType.ELEMENT) != null) {
            	cpf = subNodeDest.getChildText("CNPJ");			
            }
            xmldom.XmlElement subNodeTotal = nodeCfe.getChild("total", xmldom.AttributeType.ELEMENT);
            String valorTotal = subNodeTotal.getChildText("vCFe");
            // The QR text is "CFe" and the id, "|", date and time joined, "|", the total, "|",
            // then the buyer document and "|" when present, and finally the QR signature.
            textoQrcode = "CFe" + idAcesso + "|" + dEmi + hEmi + "|" + valorTotal + "|";
            if (cpf != null) {
            	textoQrcode = textoQrcode + cpf + "|";
            }
            textoQrcode = textoQrcode + assinaturaQR;
           
            indicesInfoEstSAT[1] = nCfe;
            indicesInfoEstSAT[2] = serieSAT;
            indicesInfoEstSAT[3] = dataEmissao + "-" + horaEmissao;
            indicesInfoEstSAT[4] = idAcesso;
            indicesInfoEstSAT[5] = textoQrcode;
            indicesInfoEstSAT[6] = valorTotal;
           
        } catch (Exception libException) {
            throw new TelleviaException(0, libException.getMessage());
        }
    }
    
    /**
     * Sends the message to the shared TelleviaLogger, tagged with this class's origin name.
     */
    public void log(int level, String msg) {
        TelleviaLogger.getReference().log(level, originLog, msg);
    }
}
