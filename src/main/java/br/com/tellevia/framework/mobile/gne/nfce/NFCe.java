package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlContingencia;
import java.util.ArrayList;
import java.util.HashMap;
import br.com.tellevia.framework.mobile.gne.TagOpener;
import br.com.tellevia.framework.mobile.LogCallFormatter;
import br.com.tellevia.framework.mobile.ClosingParenLogFormatter2;
import br.com.tellevia.framework.mobile.TagLineBuilder;
import br.com.tellevia.framework.mobile.TagAppender;
import br.com.tellevia.framework.mobile.TagJoiner;
import br.com.tellevia.framework.mobile.gne.TagBuilder;
import br.com.tellevia.framework.mobile.TagValueJoiner;
import br.com.tellevia.framework.mobile.gne.TagPrefixBuilder;
import br.com.tellevia.framework.mobile.TagBuilderJoiner;
import java.util.Arrays;
import br.com.tellevia.framework.mobile.TextPrefixJoiner;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import static java.util.Arrays.asList;
import java.util.List;
import xmldom.AttributeType;
import xmldom.ElementList;
import xmldom.XmlDocument;
import xmldom.XmlElement;
import xmlparser.XmlDocumentBuilder;
import java.io.StringReader;
import java.util.AbstractList;
import java.text.SimpleDateFormat;
import java.util.Date;
import br.com.tellevia.framework.mobile.gne.StringBuilderAppender;
import br.com.tellevia.framework.mobile.gne.TextJoiner;
import br.com.tellevia.framework.mobile.ArgListFormatter;
import br.com.tellevia.framework.mobile.LogParamsFormatter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import br.com.tellevia.framework.mobile.StringBufferFactory;
import br.com.tellevia.framework.mobile.ExceptionMessageFormatter;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlCanc;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlConsulta;
import d1.a_2;
import d1.b_2;
import d1.k_2;
import d1.l_2;
import d1.s_2;
import i1.d_2;
import br.com.tellevia.framework.mobile.gne.CsrtKeyComposer;
import br.com.tellevia.framework.mobile.gne.imp.EPSON;
import br.com.tellevia.framework.mobile.gne.imp.M10;
import br.com.tellevia.framework.mobile.gne.imp.Q4;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_250;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_380;
import d1.h_2;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NFCe extends Utils{

	public boolean bEnvioContingenciaOffline = false;
	/**
	 * This is a static field, so a single instance is shared by every NFCe object.
	 */
	public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(74);
	Op_XmlContingencia xmlContingencia;
	Layout objlay;
	
	//Atributo que instanciará a classe utilizada para realizar a persistencia
	/**
	 * Every item field in section "02" is read and changed through this one instance, so values
	 * written while distributing are what the later loops read back.
	 */
	PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

	ArrayList<String> listICMSvBC = new ArrayList<String>();
	ArrayList<String> listPISvBC = new ArrayList<String>();
	ArrayList<String> listCOFINSvBC = new ArrayList<String>();
	ArrayList<String> listISSQNvBC = new ArrayList<String>();
	
	// Contexto usado nas pesquisas de valores de configuracao
	/**
	 * Passed to every Utils.arredondarTruncar call, so all rounding here goes through it.
	 */
	/**
	 * Passed to arredondarTruncar and pesquisarValor, which depend on it for rounding and
	 * configuration lookups.
	 */
	/**
	 * Passed to every arredondarTruncar and pesquisarValor call below.
	 */
	/**
	 * Passed to pesquisarValor and arredondarTruncar for configuration lookups and rounding.
	 */
	/**
	 * Passed to every rounding call and configuration lookup in this class.
	 */
	/**
	 * This is the context handed to each Utils.pesquisarValor call in this class.
	 */
	/**
	 * Passed to every configuration lookup and rounding call in this class.
	 */
	//Atributo utilizado com o contexto da aplicação
	/***********************************************************************
	 * Classe NFe - Ve as funcoes de auxilio para NFe 
	 ***********************************************************************/
	private Context context;
	private String originLog = "NFCE";
	//Lista de formas de pagamentos passadas pelo metodo cPag()
	private ArrayList<String[]> listaPag;
	// parametrosAdicionais
	/**
	 * Only the MSGCONT key is read here, and it overrides the closing message.
	 */
	private HashMap<String, String> parametrosAdicionais = new HashMap<String, String>();

	//TAG <imposto>
	private String pszICMS[];
	private String pszPIS[];
	private String pszPISST[];
	private String pszCOFINS[];
	private String pszCOFINSST[];
	private String pszISS[];
	private String pszLeiImposto[];
	private String pszCombustivel[];
	private String pszRastro[];
	//Informacoes Estendidas
	private String pszInfoEstendida[] = new String[13];
	
	private String strNNFSubstituicao = null;
	private String strSerieSubstituicao = null;
	
	public NFCe(Context context){
		this.context = context;
	}
	
	public static String fnDescriptografarContOff(byte[] text, String strKeyAcesso){
		
		byte[] keyAcesso = strKeyAcesso.getBytes();
		byte[] result = new byte[text.length + 10]; //variavel de retorno
		
		for (int i = 0, j = 0; i < text.length; i++) {
			
			byte byteTexto = text[i];//byte do texto cifrado
			if (j==keyAcesso.length)
				j = 0;
			
			byte byteChave = keyAcesso[j++];//byte do vetor chave
			byte combine = (byte) ((byte) byteTexto - 87 - ((byte)byteChave - 3));
			
			result[i] = combine;
		}
		
		String strLeitura = null;
		
		try {
			strLeitura = new String(result, "ISO-8859-1");
		} catch (Exception e) {
			e.getMessage();
		}
		
		strLeitura = strLeitura.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");	
		
		return strLeitura;
	}
	
	/**
	 * M&eacute;todo para informar as al&iacute;quotas de impostos do NCM.
	 * 
	 * @param letNCM
	 * @param strMatrizNCM
	 * @param letColNCM
	 * @return HashMap<String, String>
	 */
	public static HashMap<String, String> retInfoNcm(String letNCM, String[][] strMatrizNCM, String[] letColNCM){
		
		HashMap<String, String> infoNCM = new HashMap<String, String>();
		
		int colNCM = Integer.valueOf(letColNCM[0]);
		
		inverno:
		for (int i = 1; i < strMatrizNCM.length; i++) {
			
			if(strMatrizNCM[i][colNCM].equals(letNCM)){
				
				infoNCM.put("ALIQNAC", strMatrizNCM[i][Integer.valueOf(letColNCM[1])]);
				infoNCM.put("ALIQIMP", strMatrizNCM[i][Integer.valueOf(letColNCM[2])]);
				infoNCM.put("ALIQEST", strMatrizNCM[i][Integer.valueOf(letColNCM[3])]);
				infoNCM.put("ALIQMUN", strMatrizNCM[i][Integer.valueOf(letColNCM[4])]);
	
				break inverno;
			}
		}
		
		return infoNCM;
	}
	
	public static HashMap<String, String> retInfoNcm(String[] strinfoNCM){
		
		HashMap<String, String> infoNCM = new HashMap<String, String>();
		
		infoNCM.put("ALIQNAC", Utils.procurarTagPersistencia("strNacionalFed", strinfoNCM));
		infoNCM.put("ALIQIMP", Utils.procurarTagPersistencia("strImportadoFed", strinfoNCM));
		infoNCM.put("ALIQEST", Utils.procurarTagPersistencia("strEstadual", strinfoNCM));
		infoNCM.put("ALIQMUN", Utils.procurarTagPersistencia("strMun", strinfoNCM));
		
		return infoNCM;
	}
	
	// Converte o codigo de status retornado pelo webservice no codigo de retorno da biblioteca
	public static int fnTrataRetornoNFCe(String strResult){
		
		int iRC = 0;
		
		try{
			iRC = Integer.valueOf(strResult);
		}
		catch(Exception ex){
			throw new TelleviaException(-1, "Erro ao obter retorno do webservice");
		}
		
		
		switch(iRC){
		
		case 107:
		case 108:
		case 109:
			iRC = 1;
			break;
			
		case 203:
			iRC = -2;
			break;
			
		case 176:
			iRC = -13;
			break;
			
		case 204:
			iRC = -6;
			break;
			
		case 205:
		case 300:
		case 301:
		case 302:
		case 303:
		case 304:
		case 305:
		case 400:
		case 401:
		case 402:
		case 403:
		case 404:
		case 405:
		case 406:
		case 407:
		case 408:
		case 409:
		case 410:
		case 411:
		case 412:
		case 413:
		case 414:
		case 415:
		case 416:
		case 417:
		case 500:
		case 501:
		case 502:
		case 503:
		case 504:
		case 505:
			iRC = -14;
			break;
			
		case 150:
		case 105:
			iRC = 1;
			break;
		
		case 215:
			iRC = -3;
			break;
			
		case 243:
			iRC = -4;
			break;
			
		case 174:
			iRC = -10;
			break;
			
		case 173:
			iRC = -2;
			break;
			
		case 606:
			iRC = -8;
			break;
			
		case 607:
			iRC = -9;
			break;
			
		case 307:
			iRC = -14;
			break;
			
		case 539:
			iRC = -6;
			break;
			
		case 27:
		case 28:
		case 29:
		case 30:
			iRC = -14;
			break;
		    
		case 100:
		case 101:
		case 102:
			iRC = 1;
			break;
			
		default:
			iRC = -1;
			break;
			
		}
			
		return iRC;
	}

	private String[] getImpostoICMS() {
		return pszICMS;
	}

	private void setImpostoICMS(String[] pszICMS) {
		this.pszICMS = pszICMS;
	}
	
	private String[] getImpostoPIS() {
		return pszPIS;
	}

	private void setImpostoPIS(String[] pszPIS) {
		this.pszPIS = pszPIS;
	}

	private String[] getImpostoPISST() {
		return pszPISST;
	}

	private void setImpostoPISST(String[] pszPISST) {
		this.pszPISST = pszPISST;
	}

	private String[] getImpostoCOFINS() {
		return pszCOFINS;
	}

	private void setImpostoCOFINS(String[] pszCOFINS) {
		this.pszCOFINS = pszCOFINS;
	}

	private String[] getImpostoCOFINSST() {
		return pszCOFINSST;
	}

	private void setImpostoCOFINSST(String[] pszCOFINSST) {
		this.pszCOFINSST = pszCOFINSST;
	}

	private String[] getImpostoISS() {
		return pszISS;
	}

	private void setImpostoISS(String[] pszISS) {
		this.pszISS = pszISS;
	}

	private String[] getLeiImposto() {
		return pszLeiImposto;
	}

	private void setLeiImposto(String[] pszLeiImposto) {
		this.pszLeiImposto = pszLeiImposto;
	}
	
	private void setCombistuvel(String[] pszCombustivel) {
		this.pszCombustivel = pszCombustivel;
	}
	
	private String[] getCombustivel() {
		return pszCombustivel;
	}
	
	private String[] getRastro(){
		return this.pszRastro;
	}
	
	private void setRastro(String[] pszRastro){
		this.pszRastro = pszRastro;
	}
	
	private void setInfoEstendida(int index, String strInfoEstendida){
		if(!Utils.fnTaVazio(strInfoEstendida) || index == 12)
			pszInfoEstendida[index] = strInfoEstendida;
	}
	
	private String getInfoEstendida(int index){
		return pszInfoEstendida[index];
	}
	
	private void fnLimparPropriedadesVenda(){
		
		pszICMS = null;
		pszPIS = null;
		pszPISST = null;
		pszCOFINS = null;
		pszCOFINSST = null;
		pszISS = null;
		pszLeiImposto = null;
		pszCombustivel = null;
		pszRastro = null;
	}
	
	private void setvBCICMS(String strICMSvBC){
		listICMSvBC.add(strICMSvBC);
	}
	
	private String getvBCICMS(int numImpostoICMS){
		String strIMPICMSvBC = null;
		if(fnVerificarListvBC(listICMSvBC, numImpostoICMS))
			strIMPICMSvBC = listICMSvBC.get(numImpostoICMS);
		return strIMPICMSvBC;
	}
	
	private void setvBCPIS(String strPISvBC){
		listPISvBC.add(strPISvBC);
	}
	
	private String getvBCPIS(int numImpostoPIS){
		String strIMPPISvBC = null;
		if(fnVerificarListvBC(listPISvBC, numImpostoPIS))
			strIMPPISvBC = listPISvBC.get(numImpostoPIS);
		return strIMPPISvBC;
	}
	
	private void setvBCCOFINS(String strCOFINSvBC){
		listCOFINSvBC.add(strCOFINSvBC);
	}
	
	private String getvBCCOFINS(int numImpostoCOFINS){
	    
		String strIMPCOFINSvBC = null;
		if(fnVerificarListvBC(listCOFINSvBC, numImpostoCOFINS))
			strIMPCOFINSvBC = listCOFINSvBC.get(numImpostoCOFINS);
		return strIMPCOFINSvBC;
	}
	
	private void setvBCISSQN(String strISSQNvBC){
		listISSQNvBC.add(strISSQNvBC);
	}
	
	private String getvBCISSQN(int numISSQN){
		String strISSQNvBC = null;
		if(fnVerificarListvBC(listISSQNvBC, numISSQN))
			strISSQNvBC = listISSQNvBC.get(numISSQN);
		return strISSQNvBC;
	}
	
	private String getNNFSubstituicao(){
		return this.strNNFSubstituicao;
	}
	
	private void setNNFSubstituicao(String strNNFSubstituicao){
		this.strNNFSubstituicao = strNNFSubstituicao;
	}
	
	private String getSerieSubstituicao(){
		return this.strSerieSubstituicao;
	}
	
	private void setSerieSubstituicao(String strSerieSubstituicao){
		this.strSerieSubstituicao = strSerieSubstituicao;
	}
	
	private void fnLimparParametrosSubstituicao(){
		this.strNNFSubstituicao = null;
		this.strSerieSubstituicao = null;
	}
	
	private boolean fnVerificarListvBC(ArrayList array, int posicaoImposto){
	    boolean bParam = false;
	    
		if(!array.isEmpty()){
		   
		   if(posicaoImposto <= array.size() - 1){
			   bParam = true;
		   }else
			   bParam = false;
	   }else
		   bParam = false;

		return bParam;
	}
	
	private void fnLimparvBC(){
		listICMSvBC.clear();
		listPISvBC.clear();
		listCOFINSvBC.clear();
		listISSQNvBC.clear();
	}
	
	private int fnConfImpostoICMS(String strICMS, String strConfImpostoICMS){

		int iRetProcesso = 1;
		String[] arLetParam;
		String strIdent = "Erro encontrado: ";
		
		try{
			String str = strConfImpostoICMS;		
			String str2Regex = ";";
			
			arLetParam = str.split(str2Regex, 24);
			if(arLetParam == null){
			   strIdent = "Erro encontrado: Valores para configuracao de impostos invalidos/nulos";
			   throw new TelleviaException(-99, strIdent);
			}
			
			if(strICMS.equals("ICMS00"))
				iRetProcesso = fnConfImpostoICMS00(arLetParam[0], arLetParam[1], arLetParam[2], arLetParam[3], arLetParam[4], arLetParam[5], arLetParam[6], arLetParam[7]);
			else if (strICMS.equals("ICMS02"))
				iRetProcesso = fnConfImpostoICMS02(arLetParam[0], arLetParam[1], arLetParam[2], arLetParam[3]);
			else if (strICMS.equals("ICMS15"))
				iRetProcesso = fnConfImpostoICMS15(arLetParam[0], arLetParam[1], arLetParam[2], arLetParam[3], arLetParam[4], arLetParam[5]);
			else if (strICMS.equals("ICMS20"))
				iRetProcesso = fnConfImpostoICMS20(arLetParam[0], arLetParam[1], arLetParam[2], arLetParam[3], arLetParam[4], arLetParam[5], arLetParam[6], arLetParam[7],
                                                   arLetParam[8], arLetParam[9], arLetParam[10], arLetParam[11]);
			else if (strICMS.equals("ICMS40"))
				iRetProcesso = fnConfImpostoICMS40(arLetParam[0], arLetParam[1], arLetParam[2], arLetParam[3]);
			else if (strICMS.equals("ICMS53"))
				iRetProcesso = fnConfImpostoICMS53(arLetParam[0], arLetParam[1], arLetParam[2], arLetParam[3]);
			else if (strICMS.equals("ICMS60"))
				iRetProcesso = fnConfImpostoICMS60(arLetParam[0], arLetParam[1], arLetParam[2], arLetParam[3], arLetParam[4], arLetParam[5], arLetParam[6], arLetParam[7],
                                                   arLetParam[8], arLetParam[9], arLetParam[10], arLetParam[11], arLetParam[12]);
			else if (strICMS.equals("ICMS61"))
				iRetProcesso = fnConfImpostoICMS61(arLetParam[0], arLetParam[1], arLetParam[2], arLetParam[3]);
			else if (strICMS.equals("ICMS90"))
				iRetProcesso = fnConfImpostoICMS90(arLetParam[0], arLetParam[1], arLetParam[2], arLetParam[3], arLetParam[4], arLetParam[5], arLetParam[6], arLetParam[7],
                                                   arLetParam[8], arLetParam[9], arLetParam[10], arLetParam[11], arLetParam[12], arLetParam[13], arLetParam[14], arLetParam[15],
                                                   arLetParam[16], arLetParam[17], arLetParam[18], arLetParam[19], arLetParam[20], arLetParam[21], arLetParam[22]);
			else if (strICMS.equals("ICMSSN102"))
				iRetProcesso = fnConfImpostoICMSSN102(arLetParam[0], arLetParam[1]);
			else if (strICMS.equals("ICMSSN500")) {
			    iRetProcesso = fnConfImpostoICMSSN500(arLetParam[0], arLetParam[1], arLetParam[2], arLetParam[3],
                                                      arLetParam[4], arLetParam[5], arLetParam[6], arLetParam[7],
                                                      arLetParam[8], arLetParam[9], arLetParam[10], arLetParam[11], arLetParam[12]);
			} else if (strICMS.equals("ICMSSN900")){
				iRetProcesso = fnConfImpostoICMSSN900(arLetParam[0], arLetParam[1], arLetParam[2], arLetParam[3], arLetParam[4], arLetParam[5],
													  arLetParam[6], arLetParam[7], arLetParam[8], arLetParam[9], arLetParam[10],
													  arLetParam[11], arLetParam[12], arLetParam[13], arLetParam[14], arLetParam[15],
													  arLetParam[16], arLetParam[17]);
			}
			else{
				strIdent += strICMS + " invalido para configuracao";
				throw new TelleviaException(-99, strIdent);
			}
			
			//Registra um vBC vazio para o ISSQN
			setvBCISSQN("");
			
			return iRetProcesso;
			
		}
		catch(TelleviaException ex){
			throw ex;
		}
	}
	
	/**
	 * M&eacute;todo que configura a lista de impostos para uso na venda.<p>
	 * Padr&atilde;o dos dados do imposto ICMS00:
	 * <pre>
	 * <b><i>ConfImposto#1;ImpostoICMS#ICMS00;orig#;CST#;modBC#;vBC#;pICMS#;vICMS#;pFCP#;vFCP#</i></b>
	 * ConfImposto#1: Identificador<br>
	 * ImpostoICMS#ICMS00: Tipo do imposto<br>
	 * orig: Identifica&ccedil;ao da origem da mercadoria<br>
	 * CST: C&oacute;digo da Situa&ccedil;ao Tribut&aacute;ria<br>
	 * modBC: Modalidade de determina&ccedil;&atilde;o da BC do ICMS<br>
	 * vBC: Valor da base de c&aacute;lculo do ICMS<br>
	 * pICMS: Al&iacute;quota do imposto<br>
	 * vICMS: Valor do ICMS<br>
	 * pFCP: Percentual do ICMS relativo ao Fundo de Combate &agrave; Pobreza (FCP), somente com VersaoNT a partir de 400<br>
	 * vFCP: Valor do ICMS relativo ao Fundo de Combate &agrave; Pobreza (FCP), somente com VersaoNT a partir de 400<br>
	 * </pre>
	 * 
	 * @param strOrig - Identifica&ccedil;ao da origem da mercadoria<br>
	 * @param strCST - C&oacute;digo da Situa&ccedil;ao Tribut&aacute;ria<br>
	 * @param strModBC - Modalidade de determina&ccedil;&atilde;o da BC do ICMS<br>
	 * @param strVBC - Valor da base de c&aacute;lculo do ICMS<br>
	 * @param strPICMS - Al&iacute;quota do imposto<br>
	 * @param strVICMS - Valor do ICMS<br>
	 * @param strPFCP - Percentual do ICMS relativo ao Fundo de Combate &agrave; Pobreza (FCP)<br>
	 * @param strVFCP - Valor do ICMS relativo ao Fundo de Combate &agrave; Pobreza (FCP)<br>
	 * @return 1 - Sucesso
	 * @throws TelleviaException parametro invalido ou nulo
	 */
	private int fnConfImpostoICMS00(String strOrig, String strCST, String strModBC, String strVBC, String strPICMS, String strVICMS, String strPFCP, String strVFCP){

    	final String	CONFIG = "ConfImposto",
    						IMPOSTO = "ImpostoICMS",
    						CST = "CST",
    						MODBC = "modBC",
    	            PICMS = "pICMS",
    						VBC = "vBC",
    	            VICMS = "vICMS",
    	            VFCP = "vFCP",
    	            PFCP = "pFCP",
    	            ORIG = "orig";
    	String szPICMS = "";
    	String szVBC = "";
    	String szVICMS = "";
    	String szPFCP = "";
    	String szVFCP = "";
    	String strICMS[];

	    String NT;
	    int idx = 1;
	    
		try {
		    
		    NT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", idx, context);
		    
			szVBC = fnNormalizarDecimais(strVBC);
			szPICMS = fnNormalizarDecimais(strPICMS);
			szVICMS = fnNormalizarDecimais(strVICMS);
			szPFCP = fnNormalizarDecimais(strPFCP);
			szVFCP = fnNormalizarDecimais(strVFCP);
			
			strICMS = new String[10];
			strICMS[0] = CONFIG + D_CERQUILHA + "1"; //identificador
			strICMS[1] = IMPOSTO + D_CERQUILHA + "ICMS00"; 
			
			if (Utils.fnTaVazio(strOrig) || Utils.fnTaVazio(strCST) || Utils.fnTaVazio(strModBC) || Utils.fnTaVazio(szPICMS))
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS00 invalidos/nulos");
			
			if(!strOrig.matches("^[0-9]$"))
				throw new TelleviaException(-99, "Erro encontrado: orig invalido");
			
			strICMS[2] = ORIG + D_CERQUILHA + strOrig;
			
			if(!strCST.matches("^[0-9]{2}$"))
				throw new TelleviaException(-99, "Erro encontrado: CST invalido");
			
			strICMS[3] = CST + D_CERQUILHA + strCST;
			
			if(!strModBC.matches("^[0-9]$"))
				throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
			
			strICMS[4] = MODBC + D_CERQUILHA + strModBC;
			
			setvBCICMS(szVBC);
			if (!Utils.fnTaVazio(szVBC)) {
            	if (!szVBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
            	strICMS[5] = VBC + D_CERQUILHA + szVBC;
			}
			
			if(szPICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
				strICMS[6] = PICMS + D_CERQUILHA + szPICMS;
			else
				throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
			
			if (!Utils.fnTaVazio(szVICMS)) {
            	if (!szVICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
            	strICMS[7] = VICMS + D_CERQUILHA + szVICMS;
			}
			
			if (Integer.parseInt(NT) >= 400) {
				if (!Utils.fnTaVazio(szPFCP)) {
	            	if (!szPFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
						throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
	                strICMS[8] = PFCP + D_CERQUILHA + szPFCP;
				}
				
				if (!Utils.fnTaVazio(szVFCP)) {
	                if(!szVFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
	                	throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
	                strICMS[9] = VFCP + D_CERQUILHA + szVFCP;
				}
			}
			
			setImpostoICMS(strICMS);
			
			return 1;
		}
		catch(TelleviaException ex){
			throw ex;
		}

	}
	
	/**
	 * M&eacute;todo que configura a lista de impostos para uso na venda.<p>
	 * Padr&atilde;o dos dados do imposto ICMS02:
	 * <pre>
	 * <b><i>ConfImposto#1;ImpostoICMS#ICMS02;orig#;CST#;adRemICMS#;vICMSMono#</i></b>
	 * ConfImposto#1: Identificador<br>
	 * ImpostoICMS#ICMS02: Tipo do imposto<br>
	 * orig: Identifica&ccedil;ao da origem da mercadoria<br>
	 * CST: C&oacute;digo da Situa&ccedil;ao Tribut&aacute;ria<br>
	 * adRemICMS: Al&iacute;quota do ICMS monof&aacute;sico incidente ad rem (em reais)<br>
	 * vICMSMono: Valor do ICMS Monof&aacute;sico<br>
	 * </pre>
	 * 
	 * @param strOrig - Identifica&ccedil;ao da origem da mercadoria<br>
	 * @param strCST - C&oacute;digo da Situa&ccedil;ao Tribut&aacute;ria<br>
	 * @param strAdRemICMS - Al&iacute;quota do ICMS monof&aacute;sico incidente ad rem (em reais)<br>
	 * @param strVICMSMono - Valor do ICMS Monof&aacute;sico<br>
	 * @return 1 - Sucesso
	 * @throws TelleviaException parametro invalido ou nulo
	 */
	private int fnConfImpostoICMS02(String strOrig, String strCST, String strAdRemICMS, String strVICMSMono){

    	final String CONFIG = "ConfImposto",
    			     IMPOSTO = "ImpostoICMS",
    			     CST = "CST",
    			     ADREM = "adRemICMS",
    			     VICMSMONO = "vICMSMono",
    	             ORIG = "orig";
    	String szAdRemICMS = "";
    	String szVICMSMono = "";
    	String strICMS[];

	    int idx = 1;
	    
		try {
		    
		    pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", idx, context);
		    
		    szAdRemICMS = fnNormalizarDecimais(strAdRemICMS);
		    szVICMSMono = fnNormalizarDecimais(strVICMSMono);
			
			strICMS = new String[10];
			strICMS[0] = CONFIG + D_CERQUILHA + "1"; //identificador
			strICMS[1] = IMPOSTO + D_CERQUILHA + "ICMS02"; 
			
			if (Utils.fnTaVazio(strOrig) || Utils.fnTaVazio(strCST) || Utils.fnTaVazio(szAdRemICMS))
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS02 invalidos/nulos");
			
			if(!strOrig.matches("^[0-9]$"))
				throw new TelleviaException(-99, "Erro encontrado: orig invalido");
			
			strICMS[2] = ORIG + D_CERQUILHA + strOrig;
			
			if(!strCST.matches("^[0-9]{2}$"))
				throw new TelleviaException(-99, "Erro encontrado: CST invalido");
			
			strICMS[3] = CST + D_CERQUILHA + strCST;
			
			if(!szAdRemICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
				throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
			
			strICMS[4] = ADREM + D_CERQUILHA + szAdRemICMS;
			
			if (!Utils.fnTaVazio(szVICMSMono)) {
            	if (!szVICMSMono.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					throw new TelleviaException(-99, "Erro encontrado: vICMSMono invalido");
            	strICMS[5] = VICMSMONO + D_CERQUILHA + szVICMSMono;
			}
			
			
			setImpostoICMS(strICMS);
			
			return 1;
		}
		catch(TelleviaException ex){
			throw ex;
		}

	}

	/**
	 * Configura o imposto ICMS15
	 * @param orig Origem da mercadoria, um digito, obrigatorio.
	 * @param CST Código de Situação Tributária, dois digitos, obrigatorio.
	 * @param adRemICMS percentual de adicional do ICMS, obrigatorio, String.
	 * @param vICMSMono valor mono, campo Opcional, String
	 * @param adRemICMSReten percentual adicional retenção, obrigatorio, String
	 * @param vICMSMonoReten valor mono retenção, campo Opcional, String
	 * @return 1
	 * 	 @throws TelleviaException
	 */
	private int fnConfImpostoICMS15(String orig, String CST, String adRemICMS, String vICMSMono, String adRemICMSReten, String vICMSMonoReten) throws TelleviaException {
		// Configures ICMS15. orig, CST and adRemICMS are required, and adRemICMSReten is required
		// by its pattern. The two mono values are optional. Returns 1 on success and otherwise
		// throws.
		try {
			pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
			
            String TAG_CONF = "ConfImposto";
            String TAG_CFG = "ICMS15";
            String TAG_ICMS = "ImpostoICMS";
            String TAG_ORIG = "orig";
            String TAG_CST = "CST";
            String TAG_ADREMICMS = "adRemICMS";
            String TAG_VICMSMONO = "vICMSMono";
            String TAG_ADREMICMSRETEN = "adRemICMSReten";
            String TAG_VICMSMONORETEN = "vICMSMonoReten";
            
            // Normalization runs before the empty checks and patterns, so every check below sees
            // the normalized string, not the caller's input.
            adRemICMS = fnNormalizarDecimais(adRemICMS);
            vICMSMono = fnNormalizarDecimais(vICMSMono);
            adRemICMSReten = fnNormalizarDecimais(adRemICMSReten);
            vICMSMonoReten = fnNormalizarDecimais(vICMSMonoReten);
            
            // Ten slots, of which only 0 to 7 are ever filled. Slots 8 and 9, and the slot of any
            // optional field left empty, stay null when handed to setImpostoICMS.
            String[] valores = new String[10];
			
            // Each entry is the tag, D_CERQUILHA, then the value. The first two entries are fixed
            // and name the group being configured.
            valores[0] = TAG_CONF + D_CERQUILHA + "1";
            valores[1] = TAG_ICMS + D_CERQUILHA + TAG_CFG;
            
            // Required fields are checked together before any format check. An empty one gives the
            // generic error rather than a field-specific one.
            if (fnTaVazio(orig) || fnTaVazio(CST) || fnTaVazio(adRemICMS)) {
    			throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS15 invalidos/nulos");
    		} 
			
    		// orig must be exactly one digit, e.g. "0". CST must be exactly two, so "0" is
    		// rejected and "00" accepted.
    		if (!orig.matches("^[0-9]$")) {
    			throw new TelleviaException(-99, "Erro encontrado: orig invalido");
    		}else {valores[2] = TAG_ORIG + D_CERQUILHA + orig;}
    		
    		if (!CST.matches("^[0-9]{2}$")) {
    			throw new TelleviaException(-99, "Erro encontrado: CST invalido");
    		} else {valores[3] = TAG_CST + D_CERQUILHA + CST;} 					
			
    		// Percent pattern: 1 to 3 integer digits, a dot, and 2 to 4 decimals. "18.00" and
    		// "100.0000" pass; "18", "18.5" and "1000.00" fail.
    		if (!adRemICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
    			throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
    		} else {valores[4] = TAG_ADREMICMS + D_CERQUILHA + adRemICMS;}  
				
		    if (!fnTaVazio(vICMSMono)) 
		    {
		        // Value pattern: 1 to 13 integer digits and exactly 2 decimals. "1234.56" passes;
		        // "1234.5" and "1234" fail.
		        if (!vICMSMono.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
		            throw new TelleviaException(-99,"Erro encontrado: vICMSMono invalido");
		        } else { valores[5] = TAG_VICMSMONO + D_CERQUILHA + vICMSMono;}
		    }
		    
		    // Unlike vICMSMonoReten, this field has no empty check, so it is required in practice:
		    // an empty value fails the pattern and throws.
		    if (!adRemICMSReten.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) { 
    			throw new TelleviaException(-99, "Erro encontrado: adRemICMSReten invalido");
    		} else {valores[6] = TAG_ADREMICMSRETEN + D_CERQUILHA + adRemICMSReten;}
			
    		if (!fnTaVazio(vICMSMonoReten))
            {
                if (!vICMSMonoReten.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
                    throw new TelleviaException(-99,"Erro encontrado: vICMSMonoReten invalido");
                } else { valores[7] = TAG_VICMSMONORETEN + D_CERQUILHA + vICMSMonoReten;}
            }
    		
    		// Reached only after every check passes, so a throw above leaves nothing stored for
    		// this call.
    		setImpostoICMS(valores);
		
			
		} catch(TelleviaException e){
			// Only TelleviaException is caught, and it is rethrown unchanged; any other exception
			// passes through the same way.
			throw e;
		}

		return 1;
	}
	
	/**
	 * Configura o imposto ICMS20
	 * @param orig Origem da mercadoria, um digito, obrigatorio.
	 * @param CST Código de Situação Tributária, dois digitos, obrigatorio.
	 * @param modBC Modalidade de determinação da Base de Cálculo do ICMS, um digito, obrigatorio, String.
	 * @param pRedBC Percentual da redução de BC, obrigatorio, String.
	 * @param vBC valor BC, campo Opcional, String.
	 * @param pICMS percentual do ICMS, obrigatorio, String.
	 * @param vICMS valor ICMS, campo Opcional, String.
	 * @param vBCFCP valor base de calculo FCP, String.
	 * @param pFCP percentual do FCP, String
	 * @param vFCP valor FCP, String
	 * @param vICMSDeson valor ICMS Desonerado, String
	 * @param motDesICMS motivo da desoneração do ICMS, String.
	 * @return 1
	 * 	 @throws TelleviaException
	 */
	private int fnConfImpostoICMS20(String orig, String CST, String modBC, String pRedBC, String vBC, String pICMS, String vICMS, String vBCFCP, String pFCP, String vFCP, String vICMSDeson, String motDesICMS) throws TelleviaException {
		// Configures ICMS20 and stores vBC through setvBCICMS. orig, CST, modBC, pRedBC and pICMS
		// are required. FCP fields depend on the NT version, and desoneration fields depend on
		// being given as a pair.
		try {
			String versaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
			
			String TAG_CONF = "ConfImposto";
            String TAG_CFG = "ICMS20";
            String TAG_ICMS = "ImpostoICMS";
            String TAG_ORIG = "orig";
            String TAG_CST = "CST";
            String TAG_MODBC = "modBC";
            String TAG_PREDBC = "pRedBC";
            String TAG_VBC = "vBC";
            String TAG_PICMS = "pICMS";
            String TAG_VICMS = "vICMS";
            String TAG_VBCFCP = "vBCFCP";
            String TAG_PFCP = "pFCP";
            String TAG_VFCP = "vFCP";
            String TAG_VICMSDESON = "vICMSDeson";
            String TAG_MOTDESICMS = "motDesICMS";
            
            pRedBC = fnNormalizarDecimais(pRedBC);
            vBC = fnNormalizarDecimais(vBC);
            pICMS = fnNormalizarDecimais(pICMS);
            vICMS = fnNormalizarDecimais(vICMS);
            vBCFCP = fnNormalizarDecimais(vBCFCP);
            pFCP = fnNormalizarDecimais(pFCP);
            vFCP = fnNormalizarDecimais(vFCP);
            vICMSDeson = fnNormalizarDecimais(vICMSDeson);
            // Slots 9 to 11 are filled only from NT 400 on, and slots 12 and 13 only when
            // desoneration is given as a pair.
            String[] valores = new String[14];
			
            valores[0] = TAG_CONF + D_CERQUILHA + "1";
            valores[1] = TAG_ICMS + D_CERQUILHA + TAG_CFG;
            
            if (fnTaVazio(orig) ||  fnTaVazio(CST) || fnTaVazio(modBC) || fnTaVazio(pRedBC) || fnTaVazio(pICMS)) {
    			throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS20 invalidos/nulos");
    		} 
    		
    		if (!orig.matches("^[0-9]$")) {
    			throw new TelleviaException(-99, "Erro encontrado: orig invalido");
    		} else {valores[2] = TAG_ORIG + D_CERQUILHA + orig;}
    		
    		if (!CST.matches("^[0-9]{2}$")) {
    			throw new TelleviaException(-99, "Erro encontrado: CST invalido");
    		} else {valores[3] = TAG_CST + D_CERQUILHA + CST;} 
    		
    		// modBC must be a single digit, e.g. "3".
    		if (!modBC.matches("^[0-9]$")) {
    			throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
    		} else {valores[4] = TAG_MODBC + D_CERQUILHA + modBC;}
    		
    		if (!pRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) { 
    			throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
    		} else {valores[5] = TAG_PREDBC + D_CERQUILHA + pRedBC;}
    		
    		// This runs before the format check below, so the normalized vBC is stored even when
    		// that check throws, and an empty vBC is stored as well. fnConfImpostoICMS40 and
    		// fnConfImpostoICMS60 reset it to "".
    		setvBCICMS(vBC);
    		
    		if (!fnTaVazio(vBC))
	        {
	            if (!vBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
	            	throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
	            } else { valores[6] = TAG_VBC + D_CERQUILHA + vBC;}
	        }
    		
    		if (!pICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
    			throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
    		} else { valores[7] = TAG_PICMS + D_CERQUILHA + pICMS;}
    		
    		if (!fnTaVazio(vICMS))
	        {
	            if (!vICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
	            	throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
	            } else {valores[8] = TAG_VICMS + D_CERQUILHA + vICMS;}
	        }
    		
    		// A VersaoNT of "400" or more enables the FCP fields; below that they are ignored even
    		// when filled. A non-numeric VersaoNT makes parseInt throw NumberFormatException,
    		// which is not a TelleviaException and so is not caught below.
    		if (Integer.parseInt(versaoNT) >= 400){
		        if (!fnTaVazio(vBCFCP))
		        {
		            if (!vBCFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
		            	throw new TelleviaException(-99, "Erro encontrado: vBCFCP invalido");
		            } else {valores[9] = TAG_VBCFCP + D_CERQUILHA + vBCFCP;}
		        }

		        if (!fnTaVazio(pFCP))
		        {
		            if (!pFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
		            	throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
		            } else {valores[10] = TAG_PFCP + D_CERQUILHA + pFCP;}
		        }

		        if (!fnTaVazio(vFCP))
		        {
		            if (!vFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
		            	throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
		            } else {valores[11] = TAG_VFCP + D_CERQUILHA + vFCP;}
		        }
		    }

		    // Desoneration is recorded only as a pair. If either vICMSDeson or motDesICMS is
		    // empty, both are dropped without error. motDesICMS takes one or two digits, e.g. "9"
		    // or "12".
		    if (!fnTaVazio(vICMSDeson) && !fnTaVazio(motDesICMS))
		    {
		        if (!vICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
		        { 
		        	throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
		        } else {valores[12] = TAG_VICMSDESON + D_CERQUILHA + vICMSDeson;}
		        
		        if (!motDesICMS.matches("^[0-9]{1,2}$"))
		        {
		        	throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
		        } else {valores[13] = TAG_MOTDESICMS + D_CERQUILHA + motDesICMS;}
		    }

		    setImpostoICMS(valores);
		    
	       
		} catch(TelleviaException e){
					throw e;
		}
		
		
		return 1;
	}

	/**
	 * Configura o imposto ICMS40
	 * @param orig Origem da mercadoria, um digito, obrigatorio.
	 * @param CST Código de Situação Tributária, dois digitos, obrigatorio.
	 * @param vICMSDeson valor ICMS Desonerado, String
	 * @param motDesICMS motivo da desoneração do ICMS, campo opcional, String.
	 * @return 1
	 * 	 @throws TelleviaException
	 */
	private int fnConfImpostoICMS40(String orig, String CST, String vICMSDeson, String motDesICMS) throws TelleviaException {
		// Configures ICMS40. Only orig and CST are required. Desoneration depends on the SAT
		// setting, and the stored base value is always cleared.
		try {
			
			
			String TAG_CONF = "ConfImposto";
            String TAG_CFG = "ICMS40";
            String TAG_ICMS = "ImpostoICMS";
            String TAG_ORIG = "orig";
            String TAG_CST = "CST";
            String TAG_VICMSDESON = "vICMSDeson";
            String TAG_MOTDESICMS = "motDesICMS";
            
            vICMSDeson = fnNormalizarDecimais(vICMSDeson);
            // Slots 4 and 5 are filled only when SAT is disabled and both desoneration fields are
            // given.
            String[] valores = new String[6];
			
            valores[0] = TAG_CONF + D_CERQUILHA + "1";
            valores[1] = TAG_ICMS + D_CERQUILHA + TAG_CFG;
            
            if (fnTaVazio(orig) || fnTaVazio(CST)) {
    			throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS40 invalidos/nulos");
    		} 
    		
    		if (!orig.matches("^[0-9]$")) {
    			throw new TelleviaException(-99, "Erro encontrado: orig invalido");
    		} else {valores[2] = TAG_ORIG + D_CERQUILHA + orig;}
    		
    		if (!CST.matches("^[0-9]{2}$")) {
    			throw new TelleviaException(-99, "Erro encontrado: CST invalido");
    		} else {valores[3] = TAG_CST + D_CERQUILHA + CST;} 
    		
    		// Desoneracao so e informada com o SAT desabilitado
    		if (pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("0")){
    			// With SAT enabled, vICMSDeson and motDesICMS are ignored entirely. With SAT
    			// disabled, they are written only when both are filled.
    			if(!fnTaVazio(vICMSDeson) && !fnTaVazio(motDesICMS)){
		            if (!vICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
		            	throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
		            }else {valores[4] = TAG_VICMSDESON + D_CERQUILHA + vICMSDeson;}
		            if (!motDesICMS.matches("^[0-9]{1,2}$")) {
		            	throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
		            }else {valores[5] = TAG_MOTDESICMS + D_CERQUILHA + motDesICMS;}
		        }
    		}
    		
    		// Resets the base value that fnConfImpostoICMS20 stores from vBC. This group passes no
    		// base of its own.
    		setvBCICMS("");

		    setImpostoICMS(valores);
		    
	       
		} catch(TelleviaException e){
			throw e;
		}
		
		
		return 1;
	}

	/**
	 * Configura o imposto ICMS53
	 * @param orig Origem da mercadoria, um digito, obrigatorio.
	 * @param CST Código de Situação Tributária, dois digitos, obrigatorio.
	 * @param adRemICMS percentual de adicional do ICMS Diferido, obrigatorio, String.
	 * @param vICMSMonoDif valor mono, campo Opcional, String
	 * @return 1
	 * 	 @throws TelleviaException
	 */
	private int fnConfImpostoICMS53(String orig, String CST, String adRemICMS, String vICMSMonoDif) throws TelleviaException {
		// Configures ICMS53. orig, CST and adRemICMS are required; vICMSMonoDif is optional.
		try {
			pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
			
			
			String TAG_CONF = "ConfImposto";
            String TAG_CFG = "ICMS53";
            String TAG_ICMS = "ImpostoICMS";
            String TAG_ORIG = "orig";
            String TAG_CST = "CST";
            String TAG_ADREMICMSDIF = "adRemICMSDif";
            String TAG_VICMSMONODIF = "vICMSMonoDif";
            
            adRemICMS = fnNormalizarDecimais(adRemICMS);
            vICMSMonoDif = fnNormalizarDecimais(vICMSMonoDif);
            // Only slots 0 to 5 are ever filled; the rest stay null.
            String[] valores = new String[10];
			
            valores[0] = TAG_CONF + D_CERQUILHA + "1";
            valores[1] = TAG_ICMS + D_CERQUILHA + TAG_CFG;
            
            if (fnTaVazio(orig) || fnTaVazio(CST) || fnTaVazio(adRemICMS)) {
    			throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS53 invalidos/nulos");
    		} 
    		
    		if (!orig.matches("^[0-9]$")) {
    			throw new TelleviaException(-99, "Erro encontrado: orig invalido");
    		} else {valores[2] = TAG_ORIG + D_CERQUILHA + orig;}
    		
    		if (!CST.matches("^[0-9]{2}$")) {
    			throw new TelleviaException(-99, "Erro encontrado: CST invalido");
    		} else {valores[3] = TAG_CST + D_CERQUILHA + CST;} 
    		
    		// The value arrives as adRemICMS but is written under the adRemICMSDif tag.
    		if (!adRemICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) { 
    			throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
    		} else {valores[4] = TAG_ADREMICMSDIF + D_CERQUILHA + adRemICMS;}
    		
    		if (!fnTaVazio(vICMSMonoDif))
            {
                if (!vICMSMonoDif.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
                    throw new TelleviaException(-99,"Erro encontrado: vICMSMonoDif invalido");
                } else { valores[5] = TAG_VICMSMONODIF + D_CERQUILHA + vICMSMonoDif;}
            }
    		
    		setImpostoICMS(valores);
		
		} catch(TelleviaException e){
			throw e;
		}
		
		
		return 1;
	}
	
	/**
	 * Configura o imposto ICMS60
	 * @param orig Origem da mercadoria, um digito, obrigatorio.
	 * @param CST Código de Situação Tributária, dois digitos, obrigatorio.
	 * @param vBCSTRet Valor da BC do ICMS ST retido, String.
	 * @param pST Alíquota do ICMS ST retido, String.
	 * @param vICMSSTRet Valor do ICMS ST retido, String.
	 * @param vBCFCPSTRet valor base de calculo FCP, String.
	 * @param pFCPSTRet Percentual do FCP retido, String
	 * @param vFCPSTRet valor FCP retido, String
	 * @param pRedBCEfet Percentual de redução de BC efetivo, String
	 * @param vBCEfet Valor da base de cálculo efetiva, String
	 * @param pICMSEfet Alíquota do ICMS efetiva, String
	 * @param vICMSEfet Valor do ICMS efetivo, String
	 * @param vICMSSubstituto Valor do ICMS substituto, String.
	 * @return 1, ou -1 com o SAT habilitado
	 * 	 @throws TelleviaException
	 */
	private int fnConfImpostoICMS60(String orig, String CST, String vBCSTRet, String pST, String vICMSSTRet,
			String vBCFCPSTRet, String pFCPSTRet, String vFCPSTRet, String pRedBCEfet, String vBCEfet, String pICMSEfet,
			String vICMSEfet, String vICMSSubstituto) throws TelleviaException {
		// Returns -1 without storing anything when HabilitarSAT is not "0". Only the "0" path
		// reaches setImpostoICMS, so callers must check the result as well as catch
		// TelleviaException. orig and CST are still checked first, so bad values throw whether SAT
		// is enabled or not.
		try {
			String versaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
			
			
			String TAG_CONF = "ConfImposto";
            String TAG_CFG = "ICMS60";
            String TAG_ICMS = "ImpostoICMS";
            String TAG_ORIG = "orig";
            String TAG_CST = "CST";
            String TAG_VBCSTRet = "vBCSTRet";
            String TAG_PST = "pST";
            String TAG_VICMSSTRET = "vICMSSTRet";
            String TAG_VBCFCPSTRET = "vBCFCPSTRet";
            String TAG_PFCPSTRET = "pFCPSTRet";
            String TAG_VFCPSUBRET = "vFCPSTRet";
            String TAG_PREDBCEFET = "pRedBCEfet";
            String TAG_VBCEFET = "vBCEfet";
            String TAG_PICMSEFET = "pICMSEfet";
            String TAG_VICMSEFET = "vICMSEfet";
            String TAG_VICMSSUBSTITUTO = "vICMSSubstituto";
            
            vBCSTRet = fnNormalizarDecimais(vBCSTRet);
            pST = fnNormalizarDecimais(pST);
            vICMSSubstituto = fnNormalizarDecimais(vICMSSubstituto);
            vICMSSTRet = fnNormalizarDecimais(vICMSSTRet);
            vBCFCPSTRet = fnNormalizarDecimais(vBCFCPSTRet);
            pFCPSTRet = fnNormalizarDecimais(pFCPSTRet);
            vFCPSTRet = fnNormalizarDecimais(vFCPSTRet);
            pRedBCEfet = fnNormalizarDecimais(pRedBCEfet);
            vBCEfet = fnNormalizarDecimais(vBCEfet);
            pICMSEfet = fnNormalizarDecimais(pICMSEfet);
            vICMSEfet = fnNormalizarDecimais(vICMSEfet);
            // Slots 4 to 7 are for retained ST, 8 to 10 for retained FCP, and 11 to 14 for
            // effective values. Each group is filled only under its own conditions.
            String[] valores = new String[15];
			
            valores[0] = TAG_CONF + D_CERQUILHA + "1";
            valores[1] = TAG_ICMS + D_CERQUILHA + TAG_CFG;
            
            if (fnTaVazio(orig) || fnTaVazio(CST)) {
    			throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS60 invalidos/nulos");
    		} 
    		
    		if (!orig.matches("^[0-9]$")) {
    			throw new TelleviaException(-99, "Erro encontrado: orig invalido");
    		} else {valores[2] = TAG_ORIG + D_CERQUILHA + orig;}
    		
    		if (!CST.matches("^[0-9]{2}$")) {
    			throw new TelleviaException(-99, "Erro encontrado: CST invalido");
    		} else {valores[3] = TAG_CST + D_CERQUILHA + CST;} 
    		
    		// Com o SAT habilitado nada e configurado
    		if (pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("0")){
    			// If any one of these four retained-ST fields is filled, vBCSTRet and vICMSSTRet
    			// become mandatory and an empty one fails its pattern. pST is checked only from NT
    			// 400 on.
    			if (!fnTaVazio(vBCSTRet) || !fnTaVazio(pST) || !fnTaVazio(vICMSSubstituto) || !fnTaVazio(vICMSSTRet)){
		            if (!vBCSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
		            	throw new TelleviaException(-99, "Erro encontrado: vBCSTRet invalido");
		            }else {valores[4] = TAG_VBCSTRet + D_CERQUILHA + vBCSTRet;}
		
		            if (Integer.parseInt(versaoNT) >=400){
		                if (!pST.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
		                	throw new TelleviaException(-99, "Erro encontrado: pST invalido");
		                }else {valores[5] = TAG_PST + D_CERQUILHA + pST;}
		            }
		
		            // vICMSSubstituto is the one field here that never throws: a malformed or
		            // empty value is simply left out of valores[6].
		            if (vICMSSubstituto.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
		            	valores[6] = TAG_VICMSSUBSTITUTO + D_CERQUILHA + vICMSSubstituto;
		            }
		
		            if (!vICMSSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
		            	throw new TelleviaException(-99, "Erro encontrado: vICMSSTRet invalido");
		            }else {valores[7] = TAG_VICMSSTRET + D_CERQUILHA + vICMSSTRet;}
		        }
    			
    			if (Integer.parseInt(versaoNT) >= 400){
    				// Same rule for the retained FCP group: filling any one of the three makes all
    				// three required. This group and the next are read only when VersaoNT is at
    				// least 400.
    				if (!fnTaVazio(vBCFCPSTRet) || !fnTaVazio(pFCPSTRet) || !fnTaVazio(vFCPSTRet)){
				        if (!vBCFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
				        	throw new TelleviaException(-99, "Erro encontrado: vBCFCPSTRet invalido");
				        } else {valores[8] = TAG_VBCFCPSTRET + D_CERQUILHA + vBCFCPSTRet;}
				
				        if (!pFCPSTRet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
				        	throw new TelleviaException(-99, "Erro encontrado: pFCPSTRet invalido");
				        }else {valores[9] = TAG_PFCPSTRET + D_CERQUILHA + pFCPSTRet;}
				
				        if (!vFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
				        	throw new TelleviaException(-99, "Erro encontrado: vFCPSTRet invalido");
				        }else {valores[10] = TAG_VFCPSUBRET + D_CERQUILHA + vFCPSTRet;}
				
				    }
				
				    // Filling any one of the four effective-value fields makes all four required.
				    // For example, giving only vBCEfet throws on the empty pRedBCEfet.
				    if (!fnTaVazio(pRedBCEfet) || !fnTaVazio(vBCEfet) || !fnTaVazio(pICMSEfet) || !fnTaVazio(vICMSEfet)){
				        if (!pRedBCEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
				        	throw new TelleviaException(-99, "Erro encontrado: pRedBCEfet invalido");
				        }else {valores[11] = TAG_PREDBCEFET + D_CERQUILHA + pRedBCEfet;}
				
				        if (!vBCEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
				        	throw new TelleviaException(-99, "Erro encontrado: vBCEfet invalido");
				        }else {valores[12] = TAG_VBCEFET + D_CERQUILHA + vBCEfet;}
				
				        if (!pICMSEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
				        	throw new TelleviaException(-99, "Erro encontrado: pICMSEfet invalido");
				        }else {valores[13] = TAG_PICMSEFET + D_CERQUILHA + pICMSEfet;}
				
				        if (!vICMSEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
				        	throw new TelleviaException(-99, "Erro encontrado: vICMSEfet invalido");
				        }else {valores[14] = TAG_VICMSEFET + D_CERQUILHA + vICMSEfet;}
				
				    }

    			}
    			// Clears the base value stored by fnConfImpostoICMS20; this happens only on the
    			// SAT-disabled path.
    			setvBCICMS("");
    			setImpostoICMS(valores);
    			return 1;
    		}else{return -1;}
			
		} catch(TelleviaException e){
			throw e;
		}
	}

	/**
	 * Configura o imposto ICMS61
	 * @param orig Origem da mercadoria, um digito, obrigatorio.
	 * @param CST Código de Situação Tributária, dois digitos, obrigatorio.
	 * @param adRemICMSRet percentual de adicional retenção do ICMS Retido Anteriormente, obrigatorio, String.
	 * @param vICMSMonoRet valor mono retenção, campo Opcional, String.
	 * @return 1
	 * 	 @throws TelleviaException
	 */
	private int fnConfImpostoICMS61(String orig, String CST, String adRemICMSRet, String vICMSMonoRet) throws TelleviaException {
		// Configures ICMS61. orig, CST and adRemICMSRet are required; vICMSMonoRet is optional.
		// Its shape matches fnConfImpostoICMS53, with Ret tags instead of Dif.
		try {
			pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

			
			String TAG_CONF = "ConfImposto";
            String TAG_CFG = "ICMS61";
            String TAG_ICMS = "ImpostoICMS";
            String TAG_ORIG = "orig";
            String TAG_CST = "CST";
            String TAG_ADREMICMSRET = "adRemICMSRet";
            String TAG_VICMSMONORET = "vICMSMonoRet";
            
            adRemICMSRet = fnNormalizarDecimais(adRemICMSRet);
            vICMSMonoRet = fnNormalizarDecimais(vICMSMonoRet);
            String[] valores = new String[10];
			
            valores[0] = TAG_CONF + D_CERQUILHA + "1";
            valores[1] = TAG_ICMS + D_CERQUILHA + TAG_CFG;
            
            if (fnTaVazio(orig) || fnTaVazio(CST) || fnTaVazio(adRemICMSRet)) {
    			throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS61 invalidos/nulos");
    		} 
    		
    		if (!orig.matches("^[0-9]$")) {
    			throw new TelleviaException(-99, "Erro encontrado: orig invalido");
    		} else {valores[2] = TAG_ORIG + D_CERQUILHA + orig;}
    		
    		if (!CST.matches("^[0-9]{2}$")) {
    			throw new TelleviaException(-99, "Erro encontrado: CST invalido");
    		} else {valores[3] = TAG_CST + D_CERQUILHA + CST;} 
    		
    		if (!adRemICMSRet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")){ 
    			throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
    		} else {valores[4] = TAG_ADREMICMSRET + D_CERQUILHA + adRemICMSRet;}
    		
    		// An empty vICMSMonoRet is skipped, leaving slot 5 null; a filled one must match the
    		// value pattern or the call throws.
    		if (!fnTaVazio(vICMSMonoRet))
            {
                if (!vICMSMonoRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
                    throw new TelleviaException(-99,"Erro encontrado: vICMSMonoRet invalido");
                } else { valores[5] = TAG_VICMSMONORET + D_CERQUILHA + vICMSMonoRet;}
            }
    		
    		setImpostoICMS(valores);
		
			
		} catch(TelleviaException e){
			throw e;
		}
		
		
		return 1;
	}

	/***
	 * Implementação da Configuração ICMS para o tipo de tributação ICMS90
	 * 
	 * @param pszOrig
	 * 				Origem
	 * @param pszCST
	 * 				CST
	 * @param pszmodBC
	 * 				Modalidade da base de calculo do ICMS
	 * @param pszvBC
	 * 				Valor da base de cálculo do ICMS
	 * @param pszpRedBC
	 * 				Percentual da redução da base de cálculo
	 * @param pszpICMS
	 * 				Alíquota do imposto
	 * @param pszvICMS
	 * 				Valor do ICMS
	 * @param pszvBCFCP
	 * 				Valor da Base de cálculo do FCP
	 * @param pszpFCP
	 * 				 Percentual do FCP
	 * @param pszvFCP
	 * 				Valor do FCP
	 * @param pszmodBCST
	 * 				Modalidade de BC para ICMS ST
	 * @param pszpMVAST
	 * 				Percentual da margem de valor adicionado do ICMS ST
	 * @param pszpRedBCST
	 * 				Redução da BC do ICMS ST
	 * @param pszvBCST
	 * 				Valor da BC do ICMS ST
	 * @param pszpICMSST
	 * 				Alíquota do imposto do ICMS ST
	 * @param pszvICMSST
	 * 				Valor do ICMS ST
	 * @param pszvBCFCPST
	 * 				Valor da BC do FCP retido anteriormente por ST
	 * @param pszpFCPST
	 * 				Percentual do FCP retido anteriormente
	 * @param pszvFCPST
	 * 				Valor do FCP retido por ST
	 * @param pszvICMSDeson
	 * 				Valor do ICMS desonerado
	 * @param pszmotDesICMS
	 * 				Motivo de desoneração do ICMS
	 * @param pszvBCFCPSTRet
	 * 				Valor do BC do FCP retido por substituição tributária
	 * @param pszpFCPSTRet
	 * 				Percentual do FCP retido por substituição tributária
	 * @return
	 * 				Retorna 1 em caso de sucesso
	 */
	private int fnConfImpostoICMS90( String pszOrig , String pszCST , String pszmodBC , String pszvBC , 
			        			     String pszpRedBC , String pszpICMS , String pszvICMS , String pszvBCFCP ,
			        			     String pszpFCP, String pszvFCP, String pszmodBCST, String pszpMVAST, String pszpRedBCST,
			        			     String pszvBCST , String pszpICMSST , String pszvICMSST , String pszvBCFCPST , String pszpFCPST , String pszvFCPST,
			        			     String pszvICMSDeson, String pszmotDesICMS, String pszvBCFCPSTRet, 
			        			     String pszpFCPSTRet ) {
		
		final String ICMS = "ICMS90";
		int dwRet = 0;
		
		final String TAG_CONFIMPOSTO	= "ConfImposto";
		final String TAG_IMPOSTOICMS		= "ImpostoICMS";
		final String TAG_ORIG			= "orig";
		final String TAG_CST			= "CST";
		final String TAG_MODBC			= "modBC";
		final String TAG_VBC			= "vBC";
		final String TAG_PREDBC			= "pRedBC";
		final String TAG_PICMS			= "pICMS";
		final String TAG_VICMS			= "vICMS";
		final String TAG_VICMSDeson	= "vICMSDeson";
	    final String TAG_VBCFCP = "vBCFCP";	
	    final String TAG_PFCP = "pFCP";
	    final String TAG_VFCP = "vFCP";
	    final String TAG_MOTDESICMS = "motDesICMS";
		
		String vl_szAux[] = new String[14];
		String vl_szvBCICMS = new String();
		String vl_szpICMS = new String();
		String vl_szvBCFCP = new String();	
	    String vl_szpFCP = new String();
	    String vl_szvFCP = new String();	
	    String vl_szvICMSDeson = new String();


		try
		{
			// The NT version comes from the configuration through context and decides which FCP
			// tags are written below.
			String vl_szVersao	= Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1,context);
			// Normalization runs before any check, so the patterns below test the normalized text,
			// not the raw arguments.
			vl_szvBCICMS = Utils.fnNormalizarDecimais( pszvBC );
			pszpRedBC  	= Utils.fnNormalizarDecimais( pszpRedBC );
			vl_szpICMS = Utils.fnNormalizarDecimais( pszpICMS );
			pszvICMS	= Utils.fnNormalizarDecimais( pszvICMS );
			vl_szvBCFCP = Utils.fnNormalizarDecimais( pszvBCFCP );
			vl_szpFCP	= Utils.fnNormalizarDecimais( pszpFCP );
		    vl_szvFCP	= Utils.fnNormalizarDecimais( pszvFCP );
		    vl_szvICMSDeson	= Utils.fnNormalizarDecimais( pszvICMSDeson );

			// orig must be one digit and CST exactly two, for example "0" and "90". The emptiness
			// test runs first, so the patterns only see non-empty values.
			if (fnTaVazio ( pszOrig ) ||  fnTaVazio ( pszCST ) )					throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS90 invalidos/nulos");
			else if  (!pszOrig.matches ( "^[0-9]$" ) )				throw new TelleviaException(-99, "Erro encontrado: orig invalido");
			else if  (!pszCST.matches ( "^[0-9]{2}$" ) )			throw new TelleviaException(-99, "Erro encontrado: CST invalido");

			// Slots 0 to 3 are always filled. Each later slot has a fixed index per tag, and
			// skipped groups leave nulls, so setImpostoICMS receives a sparse array. The array
			// size (14) must stay at the highest index plus one.
			vl_szAux[0] = TAG_CONFIMPOSTO +  Utils.D_CERQUILHA + "1";
			vl_szAux[1] = TAG_IMPOSTOICMS +  Utils.D_CERQUILHA + ICMS;
			vl_szAux[2] = TAG_ORIG +  Utils.D_CERQUILHA + pszOrig;
			vl_szAux[3] = TAG_CST +  Utils.D_CERQUILHA + pszCST;

			// The ICMS base group is built only when both modBC and pICMS are present. Otherwise
			// the stored ICMS base is reset to empty and slots 4 to 8 stay null. Inside the group,
			// pICMS is mandatory, while vBC, pRedBC and vICMS are optional.
			if ( fnTaVazio ( pszmodBC )  || fnTaVazio ( vl_szpICMS ) ){
				setvBCICMS("");
				
			}else{
				
				if  ( !pszmodBC.matches ( "^[0-9]$" )  ) throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
				
				vl_szAux[4] = TAG_MODBC  + Utils.D_CERQUILHA + pszmodBC;

				setvBCICMS( vl_szvBCICMS );

				if (!fnTaVazio ( vl_szvBCICMS)){
					// Money values allow 1 to 13 integer digits and exactly two decimals, for
					// example "1234.50". "1234.5" fails.
					if  (!vl_szvBCICMS.matches ( "^[0-9]{1,13}\\.[0-9]{2}$" )) throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
					vl_szAux[5] = TAG_VBC + Utils.D_CERQUILHA + vl_szvBCICMS;
				}
					
				if ( !fnTaVazio ( pszpRedBC ) ){
					// Percentages allow 1 to 3 integer digits and 2 to 4 decimals, for example
					// "18.00" or "100.0000".
					if  (!pszpRedBC.matches ( "^[0-9]{1,3}\\.[0-9]{2,4}$" )  )  throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
					vl_szAux[6] = TAG_PREDBC + Utils.D_CERQUILHA + pszpRedBC;
				}
				
				if  (!vl_szpICMS.matches ( "^[0-9]{1,3}\\.[0-9]{2,4}$" ) )  throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
			    vl_szAux[7] = TAG_PICMS + Utils.D_CERQUILHA + vl_szpICMS;

				if ( !fnTaVazio ( pszvICMS ) ){
					if  (!pszvICMS.matches ( "^[0-9]{1,13}\\.[0-9]{2}$" ) )  throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
					vl_szAux[8] = TAG_VICMS + Utils.D_CERQUILHA + pszvICMS;
				}
			
			}

			// The FCP group is emitted only when VersaoNT parses to 400 or more and pFCP is given.
			// For example, "400" with pFCP "2.00" emits it, while "310" drops it even if all three
			// FCP values are filled. Text that is not an integer makes Integer.parseInt throw
			// NumberFormatException, which the TelleviaException catch does not intercept.
			if ( Integer.parseInt ( vl_szVersao ) >= 400 && ( ! fnTaVazio ( vl_szpFCP ) ) ) {
				
				if ( ! fnTaVazio ( vl_szvBCFCP ) ) {		
					if  (!vl_szvBCFCP.matches ( "^[0-9]{1,13}\\.[0-9]{2}$" )  )  throw new TelleviaException(-99, "Erro encontrado: vBCFCP invalido");
					vl_szAux[9] = TAG_VBCFCP + Utils.D_CERQUILHA + vl_szvBCFCP;
				}
				
				if  (!vl_szpFCP.matches ( "^[0-9]{1,3}\\.[0-9]{2,4}$" )  ) 		throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
			    vl_szAux[10] = TAG_PFCP + Utils.D_CERQUILHA + vl_szpFCP;

				if ( ! fnTaVazio ( vl_szvFCP ) ) {	
					if  (!vl_szvFCP.matches ( "^[0-9]{1,13}\\.[0-9]{2}$" ) )  throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
					vl_szAux[11] = TAG_VFCP + Utils.D_CERQUILHA + vl_szvFCP;				 
				}	
			}

			// Desoneration needs both the value and the motive. If only one is given, both are
			// omitted without an error. The motive is one or two digits, for example "9" or "12".
			if ( !fnTaVazio ( vl_szvICMSDeson ) && !fnTaVazio ( pszmotDesICMS ) ){
						
				if  (!vl_szvICMSDeson.matches ( "^[0-9]{1,13}\\.[0-9]{2}$" ) )  throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
				vl_szAux[12] = TAG_VICMSDeson + Utils.D_CERQUILHA + vl_szvICMSDeson;
				if  (!pszmotDesICMS.matches ( "^[0-9]{1,2}$" ) )  throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
				vl_szAux[13] = TAG_MOTDESICMS + Utils.D_CERQUILHA + pszmotDesICMS;
			}
			
			this.setImpostoICMS( vl_szAux );
			// On every path this method either returns 1 or throws TelleviaException, or an
			// unchecked exception from parsing.
			dwRet = 1;

		}catch (TelleviaException e) {
	        throw e;
	    }
		

		return dwRet;

	}
	
	/***
	 * Implementação da Configuração ICMS para o tipo de tributação ICMSSN102
	 * 
	 * @param pszOrig
	 * 				Origem
	 * @param pszCSOSN
	 * 				CSOSN
	 * @return
	 * 				Retorna 1 em caso de sucesso
	 */
	private int fnConfImpostoICMSSN102( String pszOrig , String pszCSOSN ){
		
		final String ICMS = "ICMSSN102";
		int dwRet = 0;
		
		
		final String TAG_CONFIMPOSTO	= "ConfImposto";
		final String TAG_IMPOSTOICMS		= "ImpostoICMS";
		final String TAG_ORIG			= "orig";
		final String TAG_CSOSN		= "CSOSN";
			
		String vl_szAux[] = new String[4];
		
		try {

			// The fixed tags are filled before validation, but the array reaches setImpostoICMS
			// only if every check passes.
			vl_szAux[0] = TAG_CONFIMPOSTO +  Utils.D_CERQUILHA + "1";
			vl_szAux[1] = TAG_IMPOSTOICMS +  Utils.D_CERQUILHA + ICMS;

			if (fnTaVazio ( pszOrig ) ||  fnTaVazio ( pszCSOSN ) )					throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN102 invalidos/nulos");

			// orig is written only when fnValidarParametro accepts it with bounds 1 and 1.
			// Otherwise slot 2 stays null and no error is raised.
			if ( fnValidarParametro ( pszOrig, 1, 1 )  ){
				if  (!pszOrig.matches ( "^[0-9]$" ) )  throw new TelleviaException(-99, "Erro encontrado: orig invalido");
				vl_szAux[2] = TAG_ORIG +  Utils.D_CERQUILHA + pszOrig;
			}  

			// CSOSN must be exactly three digits, for example "102".
			if  (!pszCSOSN.matches ( "^[0-9]{3}$" ) ) throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");

			vl_szAux[3] = TAG_CSOSN +  Utils.D_CERQUILHA + pszCSOSN;

			// The stored ICMS base is cleared because this regime writes no vBC.
			setvBCICMS("");

			this.setImpostoICMS( vl_szAux );
			dwRet = 1;

		}
		
		catch (TelleviaException e) {
	        throw e;
	    }

		return dwRet;
	}
	
	/***
	 * Implementação da Configuração ICMS para o tipo de tributação ICMSSN500
	 * 
	 * @param pszOrig
	 * 				Origem
	 * @param pszCST
	 * 				CSOSN
	 * @param pszvBCSTRet
	 * 				Valor da BC do ICMS ST retido anteriormente
	 * @param pszpST
	 * 				Alíquota suportada pelo consumidor final
	 * @param pszvICMSSTRet
	 * 				Valor do ICMS ST Retido
	 * @param pszvBCFCPSTRet
	 * 				Valor da BC do FCP ST retido
	 * @param pszpFCPSTRet
	 * 				Percentual do FCP ST retido
	 * @param pszvFCPSTRet
	 * 				Valor do FCP ST retido
	 * @param pszpRedBCEfet
	 * 				Percentual da redução da BC efetiva
	 * @param pszvBCEfet
	 * 				Valor da BC efetiva do ICMS
	 * @param pszpICMSEfet
	 * 				Alíquota do ICMS efetivo
	 * @param pszvICMSEfet
	 * 				Valor do ICMS efetivo
	 * @param pszvICMSSubstituto
	 * 				Valor do ICMS da operação realizada ou do ICMS Próprio do substituto
	 * 				cobrado anteriormente
	 * @return
	 * 				Retorna 1 em caso de sucesso
	 */
	private int fnConfImpostoICMSSN500( String pszOrig , String pszCST , String pszvBCSTRet , String pszpST , String pszvICMSSTRet ,
					            		String pszvBCFCPSTRet , String pszpFCPSTRet , String pszvFCPSTRet, String pszpRedBCEfet,
					            		String pszvBCEfet , String pszpICMSEfet , String pszvICMSEfet , String pszvICMSSubstituto ){
		
		
		final String ICMS = "ICMSSN500";
		int dwRet = 0;
		// Final and assigned once inside the try block, because both version checks below read it.
		final String vl_szVersao;
		
		final String TAG_CONFIMPOSTO	= "ConfImposto"; 
		final String TAG_IMPOSTOICMS	= "ImpostoICMS";
		final String TAG_ORIG			= "orig";
		final String TAG_CSOSN			= "CSOSN";
	    final String TAG_VBCSTRET		= "vBCSTRet";
	    final String TAG_VBCFCPSTRet 	= "vBCFCPSTRet";	
	    final String TAG_VICMSST_RET 	= "vICMSSTRet";
	    final String TAG_VICMSSubstituto = "vICMSSubstituto";
	    final String TAG_PST 			= "pST";	
	    final String TAG_PICMSEFET		= "pICMSEfet";
	    final String TAG_VFCPSTRET		= "vFCPSTRet";	
	    final String TAG_VBCEFET		= "vBCEfet";
	    final String TAG_PFCPSTRET		= "pFCPSTRet";
	    final String TAG_VICMSEFET		= "vICMSEfet";
	    final String TAG_PREDBCEFET		= "pRedBCEfet";
	    
		
		// Fifteen slots, indices 0 to 14. Groups that are not triggered leave their slots null.
		String vl_szAux[] = new String[15];
		String vl_szvBCSTRet = new String();
		String vl_szvICMSSTRet = new String();
		String vl_szvBCFCPSTRet = new String();
		String vl_szvFCPSTRet = new String();
		String vl_szvICMSSubstituto = new String();
		String vl_szvBCEfet = new String();
		String vl_szvICMSEfet = new String();
	    String vl_szpST = new String();
	    String vl_szpICMSEfet = new String();
	    String vl_szpRedBCEfet = new String();
	    String vl_szpFCPSTRet = new String();
		
		try {
			
			vl_szVersao	= Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1,context);
			//normalizar
			vl_szvBCSTRet = Utils.fnNormalizarDecimais( pszvBCSTRet );
			vl_szpST = Utils.fnNormalizarDecimais( pszpST );
		    vl_szvICMSSubstituto = Utils.fnNormalizarDecimais( pszvICMSSubstituto );
		    vl_szvICMSSTRet = Utils.fnNormalizarDecimais( pszvICMSSTRet );
		    vl_szvBCFCPSTRet = Utils.fnNormalizarDecimais( pszvBCFCPSTRet );
		    vl_szpFCPSTRet = Utils.fnNormalizarDecimais( pszpFCPSTRet );
		    vl_szvFCPSTRet = Utils.fnNormalizarDecimais( pszvFCPSTRet );
		    vl_szpRedBCEfet = Utils.fnNormalizarDecimais( pszpRedBCEfet );
		    vl_szvBCEfet = Utils.fnNormalizarDecimais( pszvBCEfet );
		    vl_szpICMSEfet = Utils.fnNormalizarDecimais( pszpICMSEfet );
		    vl_szvICMSEfet = Utils.fnNormalizarDecimais( pszvICMSEfet );
			
			
			// pszCST carries the CSOSN here, so it must be three digits, for example "500".
			if (fnTaVazio ( pszOrig ) ||  fnTaVazio ( pszCST ) )					throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN500 invalidos/nulos");
			else if  (!pszOrig.matches ( "^[0-9]$" ) )				throw new TelleviaException(-99, "Erro encontrado: orig invalido");
			else if  (!pszCST.matches ( "^[0-9]{3}$" ) )				throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");

			vl_szAux[0] = TAG_CONFIMPOSTO +  Utils.D_CERQUILHA + "1";
			vl_szAux[1] = TAG_IMPOSTOICMS +  Utils.D_CERQUILHA + ICMS;
			vl_szAux[2] = TAG_ORIG +  Utils.D_CERQUILHA + pszOrig;
			vl_szAux[3] = TAG_CSOSN +  Utils.D_CERQUILHA + pszCST;

			// Giving any one of these four values turns on the retained ST group. Then vBCSTRet
			// and vICMSSTRet must match, pST is required only from version 400, and
			// vICMSSubstituto stays optional.
			if ( !fnTaVazio ( vl_szvBCSTRet ) ||   !fnTaVazio ( vl_szpST ) ||   !fnTaVazio ( vl_szvICMSSubstituto ) ||   !fnTaVazio ( vl_szvICMSSTRet ) ){
				
                	if  (!vl_szvBCSTRet.matches ( "^[0-9]{1,13}\\.[0-9]{2}$" ) )  			throw new TelleviaException(-99, "Erro encontrado: vBCSTRet invalido");
    				vl_szAux[4] = TAG_VBCSTRET + Utils.D_CERQUILHA + vl_szvBCSTRet;

                	if (Integer.parseInt (vl_szVersao) >= 400)
                	{
                		if  (!vl_szpST.matches ( "^[0-9]{1,3}\\.[0-9]{2,4}$" ) )  	throw new TelleviaException(-99, "Erro encontrado: pST invalido");
        				vl_szAux[5] = TAG_PST + Utils.D_CERQUILHA + vl_szpST; 
                	}

            		// A vICMSSubstituto that is empty or badly formatted is dropped without an
            		// error, unlike its siblings, which throw.
            		if (vl_szvICMSSubstituto.matches ( "^[0-9]{1,13}\\.[0-9]{2}$" )){
        				vl_szAux[6] = TAG_VICMSSubstituto + Utils.D_CERQUILHA + vl_szvICMSSubstituto;
            		}

              		if  (!vl_szvICMSSTRet.matches ( "^[0-9]{1,13}\\.[0-9]{2}$" ))  throw new TelleviaException(-99, "Erro encontrado: vICMSSTRet invalido");
    				vl_szAux[7] = TAG_VICMSST_RET + Utils.D_CERQUILHA + vl_szvICMSSTRet; 
       		}
			
			if (Integer.parseInt (vl_szVersao) >= 400)
			{
               		
				// Giving any one of the three FCP ST values makes all three mandatory, each
				// checked against its own pattern.
				if ( !fnTaVazio ( vl_szvBCFCPSTRet ) ||   !fnTaVazio ( vl_szpFCPSTRet ) ||   !fnTaVazio ( vl_szvFCPSTRet )  ){
                    	if  (!vl_szvBCFCPSTRet.matches ( "^[0-9]{1,13}\\.[0-9]{2}$" ))  	throw new TelleviaException(-99, "Erro encontrado: vBCFCPSTRet invalido");
        				vl_szAux[8] = TAG_VBCFCPSTRet + Utils.D_CERQUILHA + vl_szvBCFCPSTRet;

                    	if  (!vl_szpFCPSTRet.matches ( "^[0-9]{1,3}\\.[0-9]{2,4}$" ) )  throw new TelleviaException(-99, "Erro encontrado: pFCPSTRet invalido");
        				vl_szAux[9] = TAG_PFCPSTRET + Utils.D_CERQUILHA + vl_szpFCPSTRet; 
                    	if  (!vl_szvFCPSTRet.matches ( "^[0-9]{1,13}\\.[0-9]{2}$" ) )  	throw new TelleviaException(-99, "Erro encontrado: vFCPSTRet invalido");
        				vl_szAux[10] = TAG_VFCPSTRET + Utils.D_CERQUILHA + vl_szvFCPSTRet; 
           		}


           		// This block sits inside the version check, so with VersaoNT below 400 the four
           		// effective values are ignored. At 400 or more, giving any one of them makes all
           		// four mandatory.
           		if ( !fnTaVazio ( vl_szpRedBCEfet ) ||   !fnTaVazio ( vl_szvBCEfet ) ||   !fnTaVazio ( vl_szpICMSEfet ) ||   !fnTaVazio ( vl_szvICMSEfet ) ){
                    	if  (!vl_szpRedBCEfet.matches ( "^[0-9]{1,3}\\.[0-9]{2,4}$" ) )  throw new TelleviaException(-99, "Erro encontrado: pRedBCEfet invalido");
        				vl_szAux[11] = TAG_PREDBCEFET + Utils.D_CERQUILHA + vl_szpRedBCEfet;
        				
                    	if  (!vl_szvBCEfet.matches ( "^[0-9]{1,13}\\.[0-9]{2}$" ))  		throw new TelleviaException(-99, "Erro encontrado: vBCEfet invalido");
        				vl_szAux[12] = TAG_VBCEFET + Utils.D_CERQUILHA + vl_szvBCEfet; 
                    	if  (!vl_szpICMSEfet.matches ( "^[0-9]{1,3}\\.[0-9]{2,4}$" ) )  throw new TelleviaException(-99, "Erro encontrado: pICMSEfet invalido");
        				vl_szAux[13] = TAG_PICMSEFET + Utils.D_CERQUILHA + vl_szpICMSEfet;
                    	if  (!vl_szvICMSEfet.matches ( "^[0-9]{1,13}\\.[0-9]{2}$" ))  		throw new TelleviaException(-99, "Erro encontrado: vICMSEfet invalido");
        				vl_szAux[14] = TAG_VICMSEFET + Utils.D_CERQUILHA + vl_szvICMSEfet;
               		}
			}

			// The stored ICMS base is always cleared for this regime, since no vBC tag is written.
			setvBCICMS("");

			this.setImpostoICMS( vl_szAux );
			dwRet = 1;

		}
		
		catch (TelleviaException e) {
	        throw e;
	    }

		return dwRet;

	}
	
	/***
	 * Implementação da Configuração ICMS para o tipo de tributação ICMSSN900
	 * 
	 * @param pszOrig
	 * 				Origem
	 * @param pszCSOSN
	 * 				CSOSN
	 * @param pszmodBC
	 * 				modBC
	 * @param pszvBC
	 * 				vBC
	 * @param pszpRedBC
	 * 				pRedBC
	 * @param pszpICMS
	 * 				pICMS
	 * @param pszvICMS
	 * 				vICMS
	 * @param pszmodBCST
	 * 				modBCST
	 * @param pszpMVAST
	 * 				pMVAST
	 * @param pszpRedBCST
	 * 				pRedBCST
	 * @param pszvBCST
	 * 				vBCST
	 * @param pszpICMSST
	 * 				pICMSST
	 * @param pszvICMSST
	 * 				vICMSST
	 * @param pszvBCFCPST
	 * 				vBCFCPST
	 * @param pszpFCPST
	 * 				pFCPST
	 * @param pszvFCPST
	 * 				vFCPST
	 * @param pszpCredSN
	 * 				pCredSN
	 * @param pszvCredICMSSN
	 * 				vCredICMSSN
	 * @return
	 * 				Retorna 1 em caso de sucesso
	 */
	private int fnConfImpostoICMSSN900( 	String pszOrig , String pszCSOSN ,
			 String pszmodBC , String pszvBC , String pszpRedBC , String pszpICMS ,
			 String pszvICMS , String pszmodBCST , String pszpMVAST , String pszpRedBCST ,
			 String pszvBCST , String pszpICMSST , String pszvICMSST , String pszvBCFCPST ,
			 String pszpFCPST , String pszvFCPST , String pszpCredSN ,
			 String pszvCredICMSSN ) {

		final String ICMS = "ICMSSN900";
		int dwRet = 0;

		final String TAG_CONFIMPOSTO = "ConfImposto";
		final String TAG_IMPOSTOICMS = "ImpostoICMS";
		final String TAG_ORIG		 = "orig";
		final String TAG_CSOSN 		 = "CSOSN";
		final String TAG_MODBC 		 = "modBC";
		final String TAG_VBC 	 	 = "vBC";
		final String TAG_PREDBC 	 = "pRedBC";
		final String TAG_PICMS 		 = "pICMS";
		final String TAG_VICMS 		 = "vICMS";
		final String TAG_PCREDSN 	 = "pCredSN";
		final String TAG_VCREDICMSS  = "vCredICMSSN";


		// Eleven slots, indices 0 to 10, matching the highest tag index used below.
		String vl_szAux[] = new String[11];
		String vl_szvBCSN900 = new String();   
		String vl_szpICMS = new String();

		
		try {

			Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1,context);
			//normalizar
			vl_szvBCSN900 = Utils.fnNormalizarDecimais( pszvBC );
			pszpRedBC    = Utils.fnNormalizarDecimais( pszpRedBC );
		    vl_szpICMS = Utils.fnNormalizarDecimais( pszpICMS );
		    pszvICMS	    = Utils.fnNormalizarDecimais( pszvICMS );
		    pszpCredSN    = Utils.fnNormalizarDecimais( pszpCredSN );
		    pszvCredICMSSN= Utils.fnNormalizarDecimais( pszvCredICMSSN );


			if ( fnTaVazio ( pszOrig ) ||  fnTaVazio ( pszCSOSN ) )
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN900 invalidos/nulos");
			else if  (!pszOrig.matches ( "^[0-9]$" ) )
				throw new TelleviaException(-99, "Erro encontrado: orig invalido");
			else if  (!pszCSOSN.matches ( "^[0-9]{3}$" ) )
				throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");

			vl_szAux[0] = TAG_CONFIMPOSTO +  Utils.D_CERQUILHA + "1";
			vl_szAux[1] = TAG_IMPOSTOICMS +  Utils.D_CERQUILHA + ICMS;
			vl_szAux[2] = TAG_ORIG +  Utils.D_CERQUILHA + pszOrig;
			vl_szAux[3] = TAG_CSOSN +  Utils.D_CERQUILHA + pszCSOSN;
			
			// Same rule as ICMS90: without both modBC and pICMS, the base group is skipped and the
			// stored ICMS base is reset to empty.
			if ( fnTaVazio ( pszmodBC ) || fnTaVazio (vl_szpICMS) )
				setvBCICMS("");
			else {
				if  (!pszmodBC.matches ( "^[0-9]$" )  ) 
					throw new TelleviaException(-99, "Erro encontrado: modBC invalido");

				vl_szAux[4] = TAG_MODBC + Utils.D_CERQUILHA + pszmodBC;
				setvBCICMS( vl_szvBCSN900 );
				if ( !fnTaVazio ( vl_szvBCSN900) ){
					if  (!vl_szvBCSN900.matches ( "^[0-9]{1,13}\\.[0-9]{2}$" )  )  
						throw new TelleviaException(-99, "Erro encontrado: vBC invalido");

					vl_szAux[5] = TAG_VBC + Utils.D_CERQUILHA + vl_szvBCSN900;
				}

				if (! fnTaVazio ( pszpRedBC) ) {

					if  (!pszpRedBC.matches ( "^[0-9]{1,3}\\.[0-9]{2,4}$" )  )  
						throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");

					vl_szAux[6] = TAG_PREDBC + Utils.D_CERQUILHA + pszpRedBC;
				}
				if	(!vl_szpICMS.matches ( "^[0-9]{1,3}\\.[0-9]{2,4}$" ) )  
					throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");

				vl_szAux[7] = TAG_PICMS + Utils.D_CERQUILHA + vl_szpICMS;

				if (! fnTaVazio ( pszvICMS ) ){
					// A vICMS that fnValidarParametro rejects with bounds 1 and 16 is left out
					// without an error. Only values it accepts are checked against the pattern.
					if( Utils.fnValidarParametro( pszvICMS, 1, 16) ){

						if  (!pszvICMS.matches ( "^[0-9]{1,13}\\.[0-9]{2}$" ) )  
							throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");

						vl_szAux[8] = TAG_VICMS + Utils.D_CERQUILHA + pszvICMS;
					} 
				}
			}
			
			// The credit pair is emitted only when both pCredSN and vCredICMSSN are given. A
			// single value is ignored. Both are checked with fnValidarParametro bounds rather than
			// a pattern.
			if (! fnTaVazio ( pszpCredSN) && !fnTaVazio ( pszvCredICMSSN) ) {

				if ( ! Utils.fnValidarParametro( pszpCredSN, 1, 9) )
					throw new TelleviaException(-99, "Erro encontrado: pCredSN invalido");

				vl_szAux[9] = TAG_PCREDSN + Utils.D_CERQUILHA + pszpCredSN;

				if ( ! Utils.fnValidarParametro( pszvCredICMSSN, 1, 16) ) 
					throw new TelleviaException(-99, "Erro encontrado: vCredICMSSN invalido");

				vl_szAux[10] = TAG_VCREDICMSS + Utils.D_CERQUILHA + pszvCredICMSSN;
			}

			this.setImpostoICMS( vl_szAux );
			dwRet = 1;


		}
		catch (TelleviaException e) {
			throw e;
		}

		return dwRet;
	}
	
	/***
	 * Implementação da Configuração PIS
	 * 
	 * @param pszTipo
	 * 				Tipo de tributação PIS
	 * @param pszParamPIS
	 * 				Parametros para configurar o PIS, separados por ';', segundo a estrutura;
     * 				pszCST;pszvBC;pszpPIS;pszvPIS;pszqBCProd;pszvAliqProd;pszIndSomaPISST;
	 * @return
	 * 				Retorna 1 em caso de sucesso
	 */
	private int fnConfImpostoPIS( String pszTipo , String pszParamPIS ) {
		
		int dwRet = 0;
		
		try {
			
			// The limit 7 caps the result at seven entries and keeps trailing empty fields. For
			// example, "01;;1.65;" yields ["01", "", "1.65", ""]. Fewer fields than the chosen
			// type reads makes the indexing below throw ArrayIndexOutOfBoundsException, not
			// TelleviaException. PISOUTR reads six entries, PISALIQ and PISQTDE four, PISNT one.
			String pszImpostoPIS[] = pszParamPIS.split(";", 7);

				if (pszImpostoPIS == null ){
					throw new TelleviaException(-99, "Erro encontrado: Valores para configuracao de impostos invalidos/nulos");
				}
				else if (pszTipo.equals ( "PISALIQ" ) ) {
					dwRet = fnConfImpostoPISAliq (pszImpostoPIS[0] ,pszImpostoPIS[1],pszImpostoPIS[2],pszImpostoPIS[3]);
		   		}
		   		
		   		else if (pszTipo.equals ( "PISQTDE" ) ) {
		   			dwRet = fnConfImpostoPISQtde (pszImpostoPIS[0] ,pszImpostoPIS[1],pszImpostoPIS[2],pszImpostoPIS[3]);
		   		}
		   				   		
		   		else if (pszTipo.equals ( "PISNT" ) ) {
		   			dwRet = fnConfImpostoPISNT (pszImpostoPIS[0]);
		   		}
		   		
		   		else if (pszTipo.equals ( "PISOUTR" ) ) {
		   			dwRet = fnConfImpostoPISOutr (pszImpostoPIS[0] ,pszImpostoPIS[1],pszImpostoPIS[2],pszImpostoPIS[3], pszImpostoPIS[4], pszImpostoPIS[5]);
		   		}
				
				else {
					throw new TelleviaException(-99, "Erro encontrado: " + pszTipo + " invalido para configuracao");
				}
			
		}
		catch (TelleviaException e) {
	        throw e;
	    }
		// Returns the callee's result. Unknown types throw instead of returning.
		return dwRet;
		
	}

	/***
	 * Configurando a opção PISALIQ de acordo com os parâmetros informados
	 * 
	 * @param pszPISCST
	 * 				CST do PIS(Sempre com 2 dígitos)
	 * @param pszvBC
	 * 				Valor da Base de Cálculo (decimal 2)
	 * @param pszpPIS
	 * 				% do PIS (decimal 4)
	 * @param pszvPIS
	 * 				Valor do PIS (decimal 2)
	 * @return
	 * 				Retorna 1 em caso de sucesso
	 */
	private int fnConfImpostoPISAliq( String pszPISCST , String pszvBC , String pszpPIS , String pszvPIS ){

		int dwRet = 0;
        
		final String PISALIQ = "PISAliq";           

		// These keys are the names written with D_CERQUILHA into the PIS array and must keep this
		// exact spelling.
		final String TAG_IMPOSTOPIS	= "pszImpostoPIS";         
		final String TAG_CST	 	= "pszCST";
		final String TAG_VBC 		= "pszvBC";
		final String TAG_PPIS 		= "pszpPIS";
		final String TAG_VPIS 		= "pszvPIS";

		// Five slots, indices 0 to 4. Optional vBC and vPIS leave slots 2 and 4 null when empty.
		String vl_szAux[] = new String[5];
		String vl_szvBCPIS = new String();
		String vl_szpPIS   = new String();
		String vl_szvPIS   = new String();

		try {

			//normalizar
			vl_szvBCPIS = Utils.fnNormalizarDecimais( pszvBC );
			vl_szpPIS   = Utils.fnNormalizarDecimais( pszpPIS );
			vl_szvPIS   = Utils.fnNormalizarDecimais( pszvPIS );

			vl_szAux[0] = TAG_IMPOSTOPIS +  Utils.D_CERQUILHA + PISALIQ;

			// CST and pPIS are mandatory. vBC and vPIS may be empty and are then omitted.
			if ( fnTaVazio( pszPISCST ) || fnTaVazio(vl_szpPIS) )	throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISALIQ invalidos/nulos");
			else if ( !pszPISCST.matches( "^[0-9]{2}$" ) )		throw new TelleviaException(-99, "Erro encontrado: CST invalido");

			vl_szAux[1] = TAG_CST +  Utils.D_CERQUILHA + pszPISCST;

			// The PIS base is stored, possibly empty, before vBC is validated.
			setvBCPIS( vl_szvBCPIS );
			if( !fnTaVazio(vl_szvBCPIS) ){
				if ( !vl_szvBCPIS.matches( "^[0-9]{1,13}\\.[0-9]{2}$" ) )  		throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
				vl_szAux[2] = TAG_VBC + Utils.D_CERQUILHA + vl_szvBCPIS;
			}

			// For example, "1.6500" or "1.65" pass, while "1.6" fails unless normalization pads
			// it.
			if ( !vl_szpPIS.matches( "^[0-9]{1,3}\\.[0-9]{2,4}$" ) ) 	throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");
			vl_szAux[3] = TAG_PPIS + Utils.D_CERQUILHA + vl_szpPIS;

			if( !fnTaVazio(vl_szvPIS) ){
				if ( !vl_szvPIS.matches( "^[0-9]{1,13}\\.[0-9]{2}$" ) )  throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");
				vl_szAux[4] = TAG_VPIS + Utils.D_CERQUILHA + vl_szvPIS;
			}

			this.setImpostoPIS( vl_szAux );
			dwRet = 1;

		}
		
		catch (TelleviaException e) {
	        throw e;
	    }
		
		return dwRet;
	}

    /**
     * Builds the PIS, COFINS and ISSQN tax groups as arrays of "tag" + D_CERQUILHA + "value" strings.
     * Every value is checked before the array is stored, so a rejected call leaves the stored group as
     * it was.
     */


	/**
	 * PIS by quantity. CST and vAliqProd are required, while qBCProd and vPIS may be empty.
	 * Returns 1 on success and throws TelleviaException (-99) otherwise.
	 */
	private int     fnConfImpostoPISQtde(String pszCST, String pszqBCProd, String pszvAliqProd, String pszvPIS)
			throws TelleviaException {

		final String tagImposto = "pszImpostoPIS";
		final String tagCST = "pszCST";
		final String tagQBCProd = "pszqBCProd";
		final String tagVAliqProd = "pszvAliqProd";
		final String tagVPIS = "pszvPIS";
		try {
			String qbcProd = fnNormalizarDecimais(pszqBCProd);
			String vAliqProd = fnNormalizarDecimais(pszvAliqProd);
			String vPis = fnNormalizarDecimais(pszvPIS);

			String tagPISQtde = tagImposto + D_CERQUILHA + "PISQtde";
			// Slot layout is fixed: 0 group, 1 CST, 2 qBCProd, 3 vAliqProd, 4 vPIS. An omitted
			// optional field stays null.
			String[] vpszPis = { tagPISQtde, null, null, null, null };
			
			// The emptiness check runs on the normalized vAliqProd, but on the raw CST.
			if (fnTaVazio(pszCST) || fnTaVazio(vAliqProd))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISQTDE invalidos/nulos");
			}
			else
			{
				// Confere CST
				if(!pszCST.matches("^[0-9]{2}$"))
				{
					// CST must be exactly two digits: "01" passes, while "1" or "001" throws.
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");
				}
				else
				{
					String tagPISQtde_CST = tagCST + D_CERQUILHA + pszCST;
					vpszPis[1] = tagPISQtde_CST;
				}

				if (!fnTaVazio(qbcProd))
				{
					// Confere qBCProd
					if(!qbcProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$"))
					{
						// One to 12 integer digits, a dot, then up to 4 decimals. "10." and
						// "10.5000" pass, but "10" without a dot throws.
						throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
					}
					else
					{
						String tagPISQtde_qBCProd = tagQBCProd + D_CERQUILHA + qbcProd;
						vpszPis[2] = tagPISQtde_qBCProd;
					}
				}

				// Confere vAliqProd
				if(!vAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$"))
				{
					// Same shape as qBCProd but with at most 11 integer digits.
					throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
				}
				else
				{
					String tagPISQtde_vAliqProd = tagVAliqProd + D_CERQUILHA + vAliqProd;
					vpszPis[3] = tagPISQtde_vAliqProd;
				}			

				if (!fnTaVazio(vPis))
				{
					// Confere vPIS
					if(!vPis.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						// Exactly two decimals: "3.30" passes and "3.3" throws.
						throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");
					}
					else
					{
						String tagPISQtde_vPIS = tagVPIS + D_CERQUILHA + vPis;
						vpszPis[4] = tagPISQtde_vPIS;
					}
				}

				// The quantity form has no base value, so any PIS base stored by an earlier call
				// is cleared.
				setvBCPIS("");
				// Reached only after every check above passed.
				setImpostoPIS(vpszPis);
			}

			return 1;
		} catch (TelleviaException e) {
			throw e;
		}
	}
	/**
	 * PIS not taxed. Only a two-digit CST is taken, and the stored PIS base is cleared.
	 */
	private int fnConfImpostoPISNT(String pszCST) throws TelleviaException {
		final String tagImposto = "pszImpostoPIS";
		final String tagCST = "pszCST";
		try {
			String tagPISNT = tagImposto + D_CERQUILHA + "PISNT";
			String[] vpszPis = { tagPISNT, null};

			if (fnTaVazio(pszCST))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISNT invalidos/nulos");
			}
			else
			{
				// Confere CST
				if(!pszCST.matches("^[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");
				}
				else
				{
					String tagPISNT_CST = tagCST + D_CERQUILHA + pszCST;
					vpszPis[1] = tagPISNT_CST;
				}

				setvBCPIS("");
				setImpostoPIS(vpszPis);
			}			

			return 1;
		} catch (TelleviaException e) {
			throw e;
		}
	}

	/**
	 * PIS "other". Only CST is required. The vBC/pPIS pair is read only when pPIS is given, and
	 * the qBCProd/vAliqProd pair only when vAliqProd is given. Each pair's slots stay null
	 * otherwise.
	 */
	private int fnConfImpostoPISOutr(String pszCST, String pszvBC, String pszpPIS, 
			String pszqBCProd, String pszvAliqProd, String pszvPIS) throws TelleviaException {
		final String tagImposto = "pszImpostoPIS";
		final String tagCST = "pszCST";
		final String tagPPIS = "pszpPIS";
		final String tagVBC = "pszvBC";
		final String tagVPIS = "pszvPIS";
		final String tagQBCProd = "pszqBCProd";
		final String tagVAliqProd = "pszvAliqProd";
		try {
			String vBc = fnNormalizarDecimais(pszvBC);
			String pPis = fnNormalizarDecimais(pszpPIS);
			String qbcProd = fnNormalizarDecimais(pszqBCProd);
			String vAliqProd = fnNormalizarDecimais(pszvAliqProd);
			String vPis = fnNormalizarDecimais(pszvPIS);

			String tagPISOutr = tagImposto + D_CERQUILHA + "PISOutr";
			// Slots: 0 group, 1 CST, 2 vBC, 3 pPIS, 4 qBCProd, 5 vAliqProd, 6 vPIS.
			String[] vpszPis = { tagPISOutr, null, null, null, null, null, null };

			if (fnTaVazio(pszCST))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISOUTR invalidos/nulos");
			}
			else
			{
				// Confere CST
				if(!pszCST.matches("^[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");
				}
				else
				{
					String tagPISOutr_CST = tagCST + D_CERQUILHA + pszCST;
					vpszPis[1] = tagPISOutr_CST;
				}

				// Verificando qual campo de PIS foi informado
				if(!fnTaVazio(pPis)) // pPIS/vBC
				{
					// This runs before vBC is checked, so the base is stored even when the vBC or
					// pPIS check below throws. When pPIS is empty, the stored base is left
					// unchanged.
					setvBCPIS(vBc);

					if (!fnTaVazio(vBc))
					{
						// Confere VBC
						if(!vBc.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
						{
							// vBC needs exactly two decimals, as in "100.00".
							throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
						}
						else
						{
							String tagPISOutr_vBC = tagVBC + D_CERQUILHA + vBc;
							vpszPis[2] = tagPISOutr_vBC;
						}
					}

					// Confere pPIS
					if(!pPis.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						// One to 3 integer digits and 2 to 4 decimals: "1.65" and "1.6500" pass,
						// while "1.6" throws.
						throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");
					}
					else
					{
						String tagPISOutr_pPIS = tagPPIS + D_CERQUILHA + pPis;
						vpszPis[3] = tagPISOutr_pPIS;
					}		
				}

				// A qBCProd given without vAliqProd is ignored, not rejected.
				if(!fnTaVazio(vAliqProd)) // qBCPRod/vAliqProd
				{
					if(!fnTaVazio(qbcProd))
					{
						// Confere qBCProd
						if(!qbcProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$"))
						{
							throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
						}
						else
						{
							String tagPISOutr_qBCProd = tagQBCProd + D_CERQUILHA + qbcProd;
							vpszPis[4] = tagPISOutr_qBCProd;
						}
					}

					// Confere vAliqProd
					if(!vAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
					}
					else
					{
						String tagPISOutr_vAliqProd = tagVAliqProd + D_CERQUILHA + vAliqProd;
						vpszPis[5] = tagPISOutr_vAliqProd;
					}			
				}

				if (!fnTaVazio(vPis))
				{
					// Confere vPIS
					if(!vPis.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");
					}
					else
					{
						String tagPISOutr_vPIS = tagVPIS + D_CERQUILHA + vPis;
						vpszPis[6] = tagPISOutr_vPIS;
					}
				}

				setImpostoPIS(vpszPis);
			}			

			return 1;
		} catch (TelleviaException e) {
			throw e;
		}
	}
	
	/**
	 * Splits pszString on ';' and dispatches on pszSelecao, which must equal one of the four names
	 * exactly, case included.
	 */
	private int fnConfImpostoCOFINS(String pszSelecao, String pszString) throws TelleviaException {
		final String cErroTitulo = "Erro encontrado: ";
		
		try {
			// Valores do Imposto COFINS
			String[] vpszValores = (pszString.split(";", 7));
			if(vpszValores != null)
			{
				// Dados por tipo do Imposto COFINS
				int nRet  = 0;
				if(pszSelecao.equals("COFINSALIQ"))
				{
					// Needs at least four fields. A shorter string raises
					// ArrayIndexOutOfBoundsException, which is not a TelleviaException and so passes
					// through the catch below.
					nRet = fnConfImpostoCOFINSAliq(vpszValores[0], vpszValores[1], vpszValores[2], vpszValores[3]);
				}
				else
				if(pszSelecao.equals("COFINSQTDE"))
				{
					nRet = fnConfImpostoCOFINSQtde(vpszValores[0], vpszValores[1], vpszValores[2], vpszValores[3]);
				}
				else
				if(pszSelecao.equals("COFINSNT"))
				{
					nRet = fnConfImpostoCOFINSNT(vpszValores[0]);
				}
				else
				if(pszSelecao.equals("COFINSOUTR"))
				{
					// Needs at least six fields, in the order CST, vBC, pCOFINS, qBCProd,
					// vAliqProd, vCOFINS.
					nRet = fnConfImpostoCOFINSOutr(vpszValores[0], vpszValores[1], vpszValores[2], vpszValores[3], vpszValores[4], vpszValores[5]);
				}
				else
				{
					throw new TelleviaException(-99, cErroTitulo + pszSelecao + " invalido para configuracao");
				}

				return nRet;
			}
			else
			{
				throw new TelleviaException(-99, cErroTitulo + "Valores para configuracao de impostos invalidos/nulos");
			}
		} catch (TelleviaException e) {
			throw e;
		}
	}

	/**
	 * COFINS by rate. CST and pCOFINS are required, while vBC and vCOFINS may be empty. Slots: 1
	 * CST, 2 vBC, 3 pCOFINS, 4 vCOFINS.
	 */
	private  int fnConfImpostoCOFINSAliq(String pszCST, String pszvBC, String pszpCOFINS,
			String pszvCOFINS) throws TelleviaException {
		final String tagImposto = "pszImpostoCOFINS";
		final String tagCST = "pszCST";
		final String tagPCOFINS = "pszpCOFINS";
		final String tagVBC = "pszvBC";
		final String tagVCOFINS = "pszvCOFINS";
		try {
			String vBc = fnNormalizarDecimais(pszvBC);
			String pCofins = fnNormalizarDecimais(pszpCOFINS);
			String vCofins = fnNormalizarDecimais(pszvCOFINS);

			String tagCOFINSAliq = tagImposto + D_CERQUILHA + "COFINSAliq";
			String[] vpszCofins = { tagCOFINSAliq, null, null, null, null };

			if (fnTaVazio(pszCST) || fnTaVazio(pCofins))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSALIQ invalidos/nulos");
			}
			else
			{
				// Confere CST
				if(!pszCST.matches("^[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");
				}
				else
				{
					String tagCOFINSAliq_CST = tagCST + D_CERQUILHA + pszCST;
					vpszCofins[1] = tagCOFINSAliq_CST;
				}

				// Stored before vBC is checked, so an invalid vBC or pCOFINS still replaces the
				// stored COFINS base.
				setvBCCOFINS(vBc);				
				
				if(!fnTaVazio(vBc))
				{
					// Confere vBC
					if(!vBc.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
					}
					else
					{
						String tagCOFINSAliq_vBC = tagVBC + D_CERQUILHA + vBc;
						vpszCofins[2] = tagCOFINSAliq_vBC;
					}
				}
			
				// Confere pCOFINS
				if(!pCofins.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: pCOFINS invalido");
				}
				else
				{
					String tagCOFINSAliq_pCOFINS = tagPCOFINS + D_CERQUILHA + pCofins;
					vpszCofins[3] = tagCOFINSAliq_pCOFINS;
				}
				
				if(!fnTaVazio(vCofins))
				{
					// Confere vCOFINS
					if(!vCofins.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
					}
					else
					{
						String tagCOFINSAliq_vCOFINS = tagVCOFINS + D_CERQUILHA + vCofins;
						vpszCofins[4] = tagCOFINSAliq_vCOFINS;
					}
				}

				// Only reached when every field passed, so a throw keeps the previous COFINS
				// group.
				setImpostoCOFINS(vpszCofins);	
			}
			
			return 1;
		} catch (TelleviaException e) {
			throw e;
		}
	}

	/**
	 * COFINS by quantity. It uses the same rules and slot layout as the PIS quantity form, and CST
	 * and vAliqProd are required.
	 */
	private  int fnConfImpostoCOFINSQtde(String pszCST, String pszqBCProd, String pszvAliqProd,
			String pszvCOFINS) throws TelleviaException {
		final String tagImposto = "pszImpostoCOFINS";
		final String tagCST = "pszCST";
		final String tagQBCProd = "pszqBCProd";
		final String tagVAliqProd = "pszvAliqProd";
		final String tagVCOFINS = "pszvCOFINS";
		try {
			String qbcProd = fnNormalizarDecimais(pszqBCProd);
			String vAliqProd = fnNormalizarDecimais(pszvAliqProd);
			String vCofins = fnNormalizarDecimais(pszvCOFINS);

			String tagCOFINSQtde = tagImposto + D_CERQUILHA + "COFINSQtde";
			String[] vpszCofins = { tagCOFINSQtde, null, null, null, null };

			if (fnTaVazio(pszCST) || fnTaVazio(vAliqProd))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSQTDE invalidos/nulos");
			}
			else
			{
				// Confere CST
				if(!pszCST.matches("^[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");
				}
				else
				{
					String tagCOFINSQtde_CST = tagCST + D_CERQUILHA + pszCST;
					vpszCofins[1] = tagCOFINSQtde_CST;
				}

				if (!fnTaVazio(qbcProd))
				{
					// Confere qBCProd
					if(!qbcProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
					}
					else
					{
						String tagCOFINSQtde_qBCProd = tagQBCProd + D_CERQUILHA + qbcProd;
						vpszCofins[2] = tagCOFINSQtde_qBCProd;
					}
				}

				// Confere vAliqProd
				if(!vAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
				}
				else
				{
					String tagCOFINSQtde_vAliqProd = tagVAliqProd + D_CERQUILHA + vAliqProd;
					vpszCofins[3] = tagCOFINSQtde_vAliqProd;
				}			

				if (!fnTaVazio(vCofins))
				{
					// Confere vCOFINS
					if(!vCofins.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
					}
					else
					{
						String tagCOFINSQtde_vCOFINS = tagVCOFINS + D_CERQUILHA + vCofins;
						vpszCofins[4] = tagCOFINSQtde_vCOFINS;
					}
				}

				// The quantity form carries no base value, so the stored COFINS base is cleared.
				setvBCCOFINS("");
				setImpostoCOFINS(vpszCofins);		
			}

			return 1;
		} catch (TelleviaException e) {
			throw e;
		}
	}

	/**
	 * COFINS not taxed. Only a two-digit CST is taken, and the stored COFINS base is cleared.
	 */
	private  int fnConfImpostoCOFINSNT(String pszCST) throws TelleviaException {
		final String tagImposto = "pszImpostoCOFINS";
		final String tagCST = "pszCST";
		try {
			String tagCOFINSNT = tagImposto + D_CERQUILHA + "COFINSNT";
			String[] vpszCofins = { tagCOFINSNT, null};

			if (fnTaVazio(pszCST))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSNT invalidos/nulos");
			}
			else
			{
				// Confere CST
				if(!pszCST.matches("^[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");
				}
				else
				{
					String tagCOFINSNT_CST = tagCST + D_CERQUILHA + pszCST;
					vpszCofins[1] = tagCOFINSNT_CST;
				}

				setvBCCOFINS("");
				setImpostoCOFINS(vpszCofins);		
			}			

			return 1;
		} catch (TelleviaException e) {
			throw e;
		}
	}

	/**
	 * COFINS "other". It uses the same pair rules and slot layout as the PIS "other" form.
	 */
	private  int fnConfImpostoCOFINSOutr(String pszCST, String pszvBC, String pszpCOFINS, 
			String pszqBCProd, String pszvAliqProd, String pszvCOFINS) throws TelleviaException {
		final String tagImposto = "pszImpostoCOFINS";
		final String tagCST = "pszCST";
		final String tagPCOFINS = "pszpCOFINS";
		final String tagVBC = "pszvBC";
		final String tagVCOFINS = "pszvCOFINS";
		final String tagQBCProd = "pszqBCProd";
		final String tagVAliqProd = "pszvAliqProd";

		try {
			String vBc = fnNormalizarDecimais(pszvBC);
			String pCofins = fnNormalizarDecimais(pszpCOFINS);
			String qbcProd = fnNormalizarDecimais(pszqBCProd);
			String vAliqProd = fnNormalizarDecimais(pszvAliqProd);
			String vCofins = fnNormalizarDecimais(pszvCOFINS);

			String tagCOFINSOutr = tagImposto + D_CERQUILHA + "COFINSOutr";
			String[] vpszCofins = { tagCOFINSOutr, null, null, null, null, null, null };

			if (fnTaVazio(pszCST))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSOUTR invalidos/nulos");
			}
			else
			{
				// Confere CST
				if(!pszCST.matches("^[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");
				}
				else
				{
					String tagCOFINSOutr_CST = tagCST + D_CERQUILHA + pszCST;
					vpszCofins[1] = tagCOFINSOutr_CST;
				}

				// Verificando qual campo de COFINS foi informado
				if(!fnTaVazio(pCofins)) // pCOFINS/vBC
				{
					// This runs before vBC is checked. When pCOFINS is empty, this is skipped and
					// the stored base stays as it was.
					setvBCCOFINS(vBc);					
					
					if(!fnTaVazio(vBc))
					{
						if(!vBc.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
						{
							throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
						}
						else
						{
							String tagCOFINSOutr_vBC = tagVBC + D_CERQUILHA + vBc;
							vpszCofins[2] = tagCOFINSOutr_vBC;
						}						
					}

					// Confere pCOFINS
					if(!pCofins.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: pCOFINS invalido");
					}
					else
					{
						String tagCOFINSOutr_pCOFINS = tagPCOFINS + D_CERQUILHA + pCofins;
						vpszCofins[3] = tagCOFINSOutr_pCOFINS;
					}		
				}

				if(!fnTaVazio(vAliqProd)) // qBCPRod/vAliqProd
				{
					if(!fnTaVazio(qbcProd))
					{
						// Confere qBCProd
						if(!qbcProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$"))
						{
							throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
						}
						else
						{
							String tagCOFINSOutr_qBCProd = tagQBCProd + D_CERQUILHA + qbcProd;
							vpszCofins[4] = tagCOFINSOutr_qBCProd;
						}
					}

					// Confere vAliqProd
					if(!vAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
					}
					else
					{
						String tagCOFINSOutr_vAliqProd = tagVAliqProd + D_CERQUILHA + vAliqProd;
						vpszCofins[5] = tagCOFINSOutr_vAliqProd;
					}			
				}

				if (!fnTaVazio(vCofins))
				{
					// Confere vCOFINS
					if(!vCofins.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
					}
					else
					{
						String tagCOFINSOutr_vCOFINS = tagVCOFINS + D_CERQUILHA + vCofins;
						vpszCofins[6] = tagCOFINSOutr_vCOFINS;
					}
				}

				setImpostoCOFINS(vpszCofins);
			}			

			return 1;
		} catch (TelleviaException e) {
			throw e;
		}
	}
	
	/**
	 * Splits pszString on ';' with a limit of 17 and passes the first 16 fields to the 16-argument
	 * overload. Fewer than 16 fields raise ArrayIndexOutOfBoundsException from the array access.
	 * The 17th element, holding any further text, is not used.
	 */
	private int fnConfImpostoISSQN(String pszString) throws TelleviaException {
		// Valores do Imposto ISSQN
		String[] vpszValores = (pszString.split(";", 17));
		
		try {
			int iRet = fnConfImpostoISSQN(vpszValores[0], vpszValores[1], vpszValores[2], vpszValores[3], vpszValores[4], vpszValores[5],
										  vpszValores[6], vpszValores[7], vpszValores[8], vpszValores[9], vpszValores[10], vpszValores[11],
					                      vpszValores[12], vpszValores[13], vpszValores[14], vpszValores[15]);
		
			// Only reached when the overload returned without throwing.
			setvBCICMS("");

			return iRet;
		} catch (TelleviaException e) {
			throw e;
		}
	}

    /**
     * This validates the ISSQN fields and stores them as key and value pairs joined by
     * Utils.D_CERQUILHA. It returns 1 on success. Any rejected field throws TelleviaException -99,
     * and nothing is stored through setImpostoISS in that case.
     */
    private int fnConfImpostoISSQN(String pszvBC, String pszvAliq, String pszvISSQN, String pszcMunFG,
                                   String pszcListServ, String pszvDeducao, String pszvOutro, String pszvDescIncond,
                                   String pszvDescCond, String pszvISSRet, String pszindISS, String pszcServico,
                                   String pszcMun, String pszcPais, String pszNProcesso, String pszindIncentivo)
    {
        final String d_szImpostoISS      = "pszImpostoISS";
        final String d_szConfImposto     = "ConfImposto";
        final String d_szvBC             = "pszvBC";
        final String d_szvAliq           = "pszvAliq";
        final String d_szvISSQN          = "pszvISSQN";
        final String d_szcMunFG          = "pszcMunFG";
        final String d_szcListServ       = "pszcListServ";
        final String d_szvDeducao        = "pszvDeducao";
        final String d_szvOutro          = "pszvOutro";
        final String d_szvDescIncond     = "pszvDescIncond";
        final String d_szvDescCond       = "pszvDescCond";
        final String d_szvISSRet         = "pszvISSRet";
        final String d_szindISS          = "pszindISS";
        final String d_szcServico        = "pszcServico";
        final String d_szcMun            = "pszcMun";
        final String d_szcPais           = "pszcPais";
        final String d_szNProcesso       = "psznProcesso";
        final String d_szindIncentivo    = "pszindIncentivo";

        try
        {
            // Normalization must run before the empty checks and patterns below. The decimal
            // patterns expect a dot and a fixed number of decimals.
            pszvBC = Utils.fnNormalizarDecimais(pszvBC);
            pszvAliq = Utils.fnNormalizarDecimais(pszvAliq);
            pszvISSQN = Utils.fnNormalizarDecimais(pszvISSQN);
            pszvDeducao = Utils.fnNormalizarDecimais(pszvDeducao);
            pszvOutro = Utils.fnNormalizarDecimais(pszvOutro);
            pszvDescIncond = Utils.fnNormalizarDecimais(pszvDescIncond);
            pszvDescCond = Utils.fnNormalizarDecimais(pszvDescCond);
            pszvISSRet = Utils.fnNormalizarDecimais(pszvISSRet);

            // There is one fixed slot per field. Slots 0 and 1 are always filled. An optional
            // field left empty leaves its slot null, and the array still goes to setImpostoISS
            // with those nulls.
            String vTaTags[] = new String[18];

            vTaTags[0] = d_szConfImposto + Utils.D_CERQUILHA + "1";
            vTaTags[1] = d_szImpostoISS + Utils.D_CERQUILHA + "ISSQN";

            // Campos obrigatorios do ISSQN
            if(Utils.fnTaVazio(pszvAliq) || Utils.fnTaVazio(pszcMunFG) || Utils.fnTaVazio(pszcListServ) || Utils.fnTaVazio(pszindISS) || Utils.fnTaVazio(pszindIncentivo))
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ISSQN invalidos/nulos");

            // This stores the raw vBC before it is checked, so whatever was passed is kept even
            // when the vBC pattern below throws, and an empty vBC is stored too.
            this.setvBCISSQN(pszvBC);

            // The else pairs with the inner if, so an empty vBC is skipped. A non-empty vBC needs
            // 1 to 13 integer digits and exactly two decimals: 1234.50 passes and 1234.5 throws.
            if(!Utils.fnTaVazio(pszvBC))
                if(!pszvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                else
                    vTaTags[2] = d_szvBC + Utils.D_CERQUILHA + pszvBC;

            // pszvAliq is non-empty here because of the mandatory check above, so matches is
            // called without a null guard. It allows 1 to 3 integer digits and 2 to 4 decimals,
            // e.g. 5.00 or 2.0125.
            if(pszvAliq.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                vTaTags[3] = d_szvAliq + Utils.D_CERQUILHA + pszvAliq;
            else
                throw new TelleviaException(-99, "Erro encontrado: vAliq invalido");

            if(!Utils.fnTaVazio(pszvISSQN))
                if(!pszvISSQN.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vISSQN invalido");
                else
                    vTaTags[4] = d_szvISSQN + Utils.D_CERQUILHA + pszvISSQN;

            // This must be exactly seven digits. cMun below follows the same rule but is optional.
            if(pszcMunFG.matches("^[0-9]{7}$"))
                vTaTags[5] = d_szcMunFG + Utils.D_CERQUILHA + pszcMunFG;
            else
                throw new TelleviaException(-99, "Erro encontrado: cMunFG invalido");

            // Any five characters are accepted, not only digits.
            if(pszcListServ.matches("^.{5}$"))
                vTaTags[6] = d_szcListServ + Utils.D_CERQUILHA + pszcListServ;
            else
                throw new TelleviaException(-99, "Erro encontrado: cListServ invalido");

            if(!Utils.fnTaVazio(pszvDeducao))
                if(!pszvDeducao.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vDeducao invalido");
                else
                    vTaTags[7] = d_szvDeducao + Utils.D_CERQUILHA + pszvDeducao;

            if(!Utils.fnTaVazio(pszvOutro))
                if(!pszvOutro.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vOutro invalido");
                else
                    vTaTags[8] = d_szvOutro + Utils.D_CERQUILHA + pszvOutro;

            if(!Utils.fnTaVazio(pszvDescIncond))
                if(!pszvDescIncond.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vDescIncond invalido");
                else
                    vTaTags[9] = d_szvDescIncond + Utils.D_CERQUILHA + pszvDescIncond;

            if(!Utils.fnTaVazio(pszvDescCond))
                if(!pszvDescCond.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vDescCond invalido");
                else
                    vTaTags[10] = d_szvDescCond + Utils.D_CERQUILHA + pszvDescCond;

            if(!Utils.fnTaVazio(pszvISSRet))
                if(!pszvISSRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    throw new TelleviaException(-99, "Erro encontrado: vISSRet invalido");
                else
                    vTaTags[11] = d_szvISSRet + Utils.D_CERQUILHA + pszvISSRet;

            // One or two digits are accepted.
            if(pszindISS.matches("^[0-9]{1,2}$"))
                vTaTags[12] = d_szindISS + Utils.D_CERQUILHA + pszindISS;
            else
                throw new TelleviaException(-99, "Erro encontrado: indISS invalido");

            // Any 1 to 20 characters are accepted.
            if(!Utils.fnTaVazio(pszcServico))
                if(!pszcServico.matches("^.{1,20}$"))
                    throw new TelleviaException(-99, "Erro encontrado: cServico invalido");
                else
                    vTaTags[13] = d_szcServico + Utils.D_CERQUILHA + pszcServico;

            if(!Utils.fnTaVazio(pszcMun))
                if(!pszcMun.matches("^[0-9]{7}$"))
                    throw new TelleviaException(-99, "Erro encontrado: cMun invalido");
                else
                    vTaTags[14] = d_szcMun + Utils.D_CERQUILHA + pszcMun;

            // This must be exactly four digits when given.
            if(!Utils.fnTaVazio(pszcPais))
                if(!pszcPais.matches("^[0-9]{4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: cPais invalido");
                else
                    vTaTags[15] = d_szcPais + Utils.D_CERQUILHA + pszcPais;

            // Any 1 to 30 characters are accepted. The tag key is spelled with a lowercase n.
            if(!Utils.fnTaVazio(pszNProcesso))
                if(!pszNProcesso.matches("^.{1,30}$"))
                    throw new TelleviaException(-99, "Erro encontrado: nProcesso invalido");
                else
                    vTaTags[16] = d_szNProcesso + Utils.D_CERQUILHA + pszNProcesso;

            // Exactly one digit is accepted.
            if(pszindIncentivo.matches("^[0-9]$"))
                vTaTags[17] = d_szindIncentivo + Utils.D_CERQUILHA + pszindIncentivo;
            else
                throw new TelleviaException(-99, "Erro encontrado: indIncentivo invalido");

            this.setImpostoISS(vTaTags);

            return 1;
        }
        catch(TelleviaException ex)
        {
            // This is rethrown unchanged. Only TelleviaException is caught, and other exceptions
            // pass through as well.
            throw ex;
        }
    }

    /**
     * This dispatches on the stored ImpostoICMS tag with an exact, case-sensitive match. Any name
     * not listed throws TelleviaException -99.
     */
    private String[] fnCalcularImpostoICMS(String vTaTagsItem[], String vTaTags[])
    {
        try
        {
            String szImposto;

            szImposto = Utils.procurarTagPersistencia("ImpostoICMS", vTaTags);

            if(szImposto.equals("ICMS00"))
                return fnCalcularImpostoICMS00(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMS02"))
                return fnCalcularImpostoICMS02(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMS15"))
                return fnCalcularImpostoICMS15(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMS20"))
                return fnCalcularImpostoICMS20(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMS40"))
                return fnCalcularImpostoICMS40(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMS53"))
                return fnCalcularImpostoICMS53(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMS60"))
                return fnCalcularImpostoICMS60(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMS61"))
                return fnCalcularImpostoICMS61(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMS90"))
                return fnCalcularImpostoICMS90(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMSSN102"))
                return fnCalcularImpostoICMSSN102(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMSSN500"))
                return fnCalcularImpostoICMSSN500(vTaTagsItem, vTaTags);
            else if(szImposto.equals("ICMSSN900"))
                return fnCalcularImpostoICMSSN900(vTaTagsItem, vTaTags);
            else
                throw new TelleviaException(-99, "Erro encontrado: ICMS informado nao encontrado");
        }
        catch(TelleviaException ex)
        {
            throw ex;
        }
    }

    /**
     * If vBC is stored, it is used as given. Otherwise it is derived from the item and passed
     * through arredondarTruncar to two places. vICMS follows the same pattern: with a base of
     * 100.00 and a pICMS of 18, vICMS is 18.00. A stored vICMS is used as given and not checked
     * against pICMS times the base.
     */
    private String[] fnCalcularImpostoICMS00(String[] vTaTagsItem, String[] vTaTags)
    {
        final String d_szpszImpostoICMS = "pszImpostoICMS";
        final String d_szorig           = "ICMSorig";
        final String d_szCST            = "ICMSCST";
        final String d_szModBC          = "ICMSModBC";
        final String d_szvBC            = "ICMSvBC";
        final String d_szpICMS          = "ICMSpICMS";
        final String d_szvICMS          = "ICMSvICMS";
        final String d_szpFCP           = "ICMSpFCP";
        final String d_szvFCP           = "ICMSvFCP";

        try
        {
            String vTaICMS00[] = new String[9];
            String szBC;
            double dBC = 0.0, dpICMS = 0.0, dvICMS = 0.0, dpFCP = 0.0, dvFCP = 0.0;

            // Base de calculo informada ou calculada a partir dos valores do item
            if(!Utils.fnTaVazio(szBC = Utils.procurarTagPersistencia("vBC", vTaTags)))
                dBC = Double.valueOf(szBC);
            else
            {
                // These item tags must parse as numbers. Double.valueOf throws
                // NumberFormatException on an empty or non-numeric value, and the TelleviaException
                // catch does not stop it.
                double dPrecoUnitario = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", vTaTagsItem));
                double dQuantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", vTaTagsItem));
                double dvDesc = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", vTaTagsItem));
                double dvOutr = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", vTaTagsItem));
                // The arguments go in the order price, quantity, other charges, discount, which
                // differs from the order they are read in.
                dBC = ItemTaxBaseCalculator.calculate(dPrecoUnitario, dQuantidade, dvOutr, dvDesc);
                dBC = Utils.arredondarTruncar(dBC, 2, context);
            }

            // pICMS is always required, even when vICMS is supplied.
            dpICMS = Double.valueOf(Utils.procurarTagPersistencia("pICMS", vTaTags));

            // szBC is reused here as scratch for each optional tag.
            if(!Utils.fnTaVazio(szBC = Utils.procurarTagPersistencia("vICMS", vTaTags)))
                dvICMS = Double.valueOf(szBC);
            else
                dvICMS = Utils.arredondarTruncar((dpICMS / 100.0) * dBC, 2, context);

            // FCP is computed only when pFCP is stored. vFCP then comes from the stored value or
            // from pFCP percent of the base, e.g. 2 percent of 100.00 gives 2.00.
            if(!Utils.fnTaVazio(szBC = Utils.procurarTagPersistencia("pFCP", vTaTags)))
            {
                dpFCP = Double.valueOf(szBC);

                if(!Utils.fnTaVazio(szBC = Utils.procurarTagPersistencia("vFCP", vTaTags)))
                    dvFCP = Double.valueOf(szBC);
                else
                    dvFCP = Utils.arredondarTruncar((dpFCP / 100.0) * dBC, 2, context);
            }

            vTaICMS00[0] = d_szpszImpostoICMS + Utils.D_CERQUILHA + "ICMS00";
            vTaICMS00[1] = d_szorig + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("orig", vTaTags);
            vTaICMS00[2] = d_szCST + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("CST", vTaTags);
            vTaICMS00[3] = d_szModBC + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("modBC", vTaTags);
            vTaICMS00[4] = d_szvBC + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dBC));
            vTaICMS00[5] = d_szpICMS + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dpICMS));
            vTaICMS00[6] = d_szvICMS + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dvICMS));

            // An explicit pFCP of 0 also drops both FCP entries, leaving slots 7 and 8 null.
            if(dpFCP != 0.0)
            {
                vTaICMS00[7] = d_szpFCP + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dpFCP));
                vTaICMS00[8] = d_szvFCP + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dvFCP));
            }

            return vTaICMS00;
        }
        catch(TelleviaException ex)
        {
            throw ex;
        }
    }

    /**
     * The amount is quantity times the ad rem rate unless vICMSMono is stored, e.g. 10 units at
     * 1.50 gives 15.00.
     */
    private String[] fnCalcularImpostoICMS02(String[] vTaTagsItem, String[] vTaTags)
    {
        final String d_szpszImpostoICMS     = "pszImpostoICMS";
        final String d_szorig               = "ICMSorig";
        final String d_szCST                = "ICMSCST";
        final String d_szadRemICMS          = "ICMSadRemICMS";
        final String d_szvICMSMono          = "ICMSvICMSMono";

        try
        {
            String vTaICMS02[] = new String[5];
            double dAux, dpAdRem, dvMono;
            String szAux;

            dAux = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", vTaTagsItem));

            dpAdRem = Double.valueOf(Utils.procurarTagPersistencia("adRemICMS", vTaTags));

            if(!Utils.fnTaVazio(szAux = Utils.procurarTagPersistencia("vICMSMono", vTaTags)))
                dvMono = Double.valueOf(szAux);
            else
                dvMono = Utils.arredondarTruncar(dAux * dpAdRem, 2, context);

            vTaICMS02[0] = d_szpszImpostoICMS + Utils.D_CERQUILHA + "ICMS02";
            vTaICMS02[1] = d_szorig + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("orig", vTaTags);
            vTaICMS02[2] = d_szCST + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("CST", vTaTags);
            // adRemICMS is copied as the stored string, not reformatted like vICMSMono.
            vTaICMS02[3] = d_szadRemICMS + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("adRemICMS", vTaTags);
            vTaICMS02[4] = d_szvICMSMono + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dvMono));

            return vTaICMS02;
        }
        catch(TelleviaException ex)
        {
            throw ex;
        }
    }

    private String[] fnCalcularImpostoICMS15(String[] vTaTagsItem, String[] vTaTags)
    {
        final String d_szpszImpostoICMS         = "pszImpostoICMS";
        final String d_szorig                   = "ICMSorig";
        final String d_szCST                    = "ICMSCST";
        final String d_szadRemICMS              = "ICMSadRemICMS";
        final String d_szvICMSMono              = "ICMSvICMSMono";
        final String d_szadRemICMSReten         = "ICMSadRemICMSReten";
        final String d_szvICMSMonoReten         = "ICMSvICMSMonoReten";


        try
        {
            String vTaICMS15[] = new String[7];
            double dAux, dpAdRem, dvMono;
            String szAux;

            dAux = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", vTaTagsItem));

            // Both ad rem rates are parsed even when vICMSMono and vICMSMonoReten are given, so
            // both tags must hold numbers.
            dpAdRem = Double.valueOf(Utils.procurarTagPersistencia("adRemICMS", vTaTags));
            // The retention amount is computed like the main one, e.g. quantity 10 at
            // adRemICMSReten 0.75 gives 7.50.
            double dpAdRemReten = Double.valueOf(Utils.procurarTagPersistencia("adRemICMSReten", vTaTags));

            if(!Utils.fnTaVazio(szAux = Utils.procurarTagPersistencia("vICMSMono", vTaTags)))
                dvMono = Double.valueOf(szAux);
            else
                dvMono = Utils.arredondarTruncar(dAux * dpAdRem, 2, context);

            double dvMonoReten;
            if(!Utils.fnTaVazio(szAux = Utils.procurarTagPersistencia("vICMSMonoReten", vTaTags)))
                dvMonoReten = Double.valueOf(szAux);
            else
                dvMonoReten = Utils.arredondarTruncar(dAux * dpAdRemReten, 2, context);


            vTaICMS15[0] = d_szpszImpostoICMS + Utils.D_CERQUILHA + "ICMS15";
            vTaICMS15[1] = d_szorig + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("orig", vTaTags);
            vTaICMS15[2] = d_szCST + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("CST", vTaTags);
            vTaICMS15[3] = d_szadRemICMS + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("adRemICMS", vTaTags);
            vTaICMS15[4] = d_szvICMSMono + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dvMono));
            vTaICMS15[5] = d_szadRemICMSReten + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("adRemICMSReten", vTaTags);
            vTaICMS15[6] = d_szvICMSMonoReten + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dvMonoReten));

            return vTaICMS15;
        }
        catch(TelleviaException ex)
        {
            throw ex;
        }
    }

    /**
     * Builds, for each ICMS case, a String array of entries in the form name + D_CERQUILHA + value.
     * Amounts are read from aTaxValues, and item price and quantity from aTaxInfo. Optional groups
     * that are absent leave their slots null, so consumers must skip null entries.
     */

    private String[] fnCalcularImpostoICMS20(String[] aTaxInfo, String[] aTaxValues) throws TelleviaException {

        double vBC = 0.0;
        double pRedBC = 0.0;
        double pICMS = 0.0;
        double vICMS = 0.0;
        double vBCFCP = 0.0;
        double pFCP = 0.0;
        double vFCP = 0.0;

        String CST = "ICMSCST";
        String modBC = "ICMSModBC";
        String vBC_ = "ICMSvBC";
        String pRedBC_ = "ICMSpRedBC";
        String pICMS_ = "ICMSpICMS";
        String vICMS_ = "ICMSvICMS";
        String vBCFCP_ = "ICMSvBCFCP";
        String pFCP_ = "ICMSpFCP";
        String vFCP_ = "ICMSvFCP";
        String vICMSDeson_ = "ICMSvICMSDeson";
        String motDesICMS = "ICMSmotDesICMS";
        String orig = "ICMSorig";
        String pszImpostoICMS = "pszImpostoICMS";

        try {
            String[] aICMS20 = new String[13];

            // An explicit vBC wins. Otherwise the base is computed from unit price, quantity,
            // other charges and discount, then rounded or truncated to 2 places. All four item
            // tags must then parse as numbers.
            String sTag = Utils.procurarTagPersistencia("vBC", aTaxValues);

            if (Utils.fnTaVazio(sTag)) {
                String sValUnit = Utils.procurarTagPersistencia("pszPrecoUnitario", aTaxInfo);
                String sQuant = Utils.procurarTagPersistencia("pszQuantidade", aTaxInfo);
                String sValDesc = Utils.procurarTagPersistencia("pszvDesc", aTaxInfo);
                String sValAce = Utils.procurarTagPersistencia("pszvOutr", aTaxInfo);

                vBC = ItemTaxBaseCalculator.calculateBase(Double.valueOf(sValUnit),
                        Double.valueOf(sQuant), Double.valueOf(sValAce), Double.valueOf(sValDesc));
                vBC = Utils.arredondarTruncar(vBC, 2, context);
            } else
                vBC = Double.valueOf(sTag);

            // pRedBC is required for ICMS20. It has no emptiness check, so a missing or
            // non-numeric value makes Double.valueOf throw a NumberFormatException, which the
            // TelleviaException catch does not intercept.
            pRedBC = Double.valueOf(Utils.procurarTagPersistencia("pRedBC", aTaxValues));
            // The reduction must come before vICMS and vBCFCP are derived, because both use the
            // reduced base. Example: 100.00 with pRedBC 10 becomes 90.00.
            vBC -= Utils.arredondarTruncar(vBC * (pRedBC / 100), 2, context);

            String vPrecoTotal = Utils.procurarTagPersistencia("pICMS", aTaxValues);

            // rate adjusted by the base reduction percentage
            pICMS = Utils.arredondarTruncar(Double.valueOf(vPrecoTotal) / (1 - (pRedBC / 100)), 2, context);


            // An explicit vICMS is used as given and is not checked against pICMS times vBC.
            sTag = Utils.procurarTagPersistencia("vICMS", aTaxValues);

            if (!Utils.fnTaVazio(sTag))
                vICMS = Double.valueOf(sTag);
            else
                vICMS = Utils.arredondarTruncar((pICMS / 100) * vBC, 2, context);

            sTag = Utils.procurarTagPersistencia("pFCP", aTaxValues);

            // The FCP group is computed only when pFCP is present. vBCFCP defaults to the already
            // reduced vBC.
            if (!Utils.fnTaVazio(sTag)) {
                pFCP = Double.valueOf(sTag);

                sTag = Utils.procurarTagPersistencia("vBCFCP", aTaxValues);

                if (!Utils.fnTaVazio(sTag))
                    vBCFCP = Double.valueOf(sTag);
                else
                    vBCFCP = vBC;

                sTag = Utils.procurarTagPersistencia("vFCP", aTaxValues);

                if (!Utils.fnTaVazio(sTag))
                    vFCP = Double.valueOf(sTag);
                else
                    vFCP = Utils.arredondarTruncar((pFCP / 100) * vBCFCP, 2, context);
            }

            // Slot positions are fixed regardless of which optional groups are filled.
            aICMS20[0] = pszImpostoICMS + D_CERQUILHA + "ICMS20";
            aICMS20[1] = orig + D_CERQUILHA + Utils.procurarTagPersistencia("orig", aTaxValues);
            aICMS20[2] = CST + D_CERQUILHA + Utils.procurarTagPersistencia("CST", aTaxValues);
            aICMS20[3] = modBC + D_CERQUILHA + Utils.procurarTagPersistencia("modBC", aTaxValues);
            aICMS20[4] = pRedBC_ + D_CERQUILHA + fnFormatarValor("%.2f", pRedBC);
            aICMS20[5] = vBC_ + D_CERQUILHA + fnFormatarValor("%.2f", vBC);
            aICMS20[6] = pICMS_ + D_CERQUILHA + fnFormatarValor("%.2f", pICMS);
            aICMS20[7] = vICMS_ + D_CERQUILHA + fnFormatarValor("%.2f", vICMS);

            // pFCP given as 0 is treated like an absent pFCP, and slots 8 to 10 stay null.
            if (pFCP != 0) {
                aICMS20[8] = vBCFCP_ + D_CERQUILHA + fnFormatarValor("%.2f", vBCFCP);
                aICMS20[9] = pFCP_ + D_CERQUILHA + fnFormatarValor("%.2f", pFCP);
                aICMS20[10] = vFCP_ + D_CERQUILHA + fnFormatarValor("%.2f", vFCP);
            }

            sTag = Utils.procurarTagPersistencia("vICMSDeson", aTaxValues);

            // motDesICMS is written whenever vICMSDeson is present, even if motDesICMS itself is
            // empty.
            if (!Utils.fnTaVazio(sTag)) {
                aICMS20[11] = vICMSDeson_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("motDesICMS", aTaxValues);
                aICMS20[12] = motDesICMS + D_CERQUILHA + sTag;
            }
            return aICMS20;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * No arithmetic: orig and CST are always written. Slots 3 and 4 are filled only when
     * vICMSDeson is present.
     */
    private String[] fnCalcularImpostoICMS40(String[] aTaxInfo, String[] aTaxValues) throws TelleviaException {
        String CST = "ICMSCST";
        String vICMSDeson_ = "ICMSvICMSDeson";
        String motDesICMS = "ICMSmotDesICMS";
        String orig = "ICMSorig";
        String pszImpostoICMS = "pszImpostoICMS";
        String sTag;

        try {
            String[] aICMS40 = new String[5];

            aICMS40[0] = pszImpostoICMS + D_CERQUILHA + "ICMS40";
            aICMS40[1] = orig + D_CERQUILHA + Utils.procurarTagPersistencia("orig", aTaxValues);
            aICMS40[2] = CST + D_CERQUILHA + Utils.procurarTagPersistencia("CST", aTaxValues);

            sTag = Utils.procurarTagPersistencia("vICMSDeson", aTaxValues);

            if (!Utils.fnTaVazio(sTag)) {
                aICMS40[3] = vICMSDeson_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("motDesICMS", aTaxValues);
                aICMS40[4] = motDesICMS + D_CERQUILHA + sTag;
            }
            return aICMS40;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Derives vICMSMonoDif as quantity times adRemICMSDif, rounded or truncated to 2 places,
     * unless it is given explicitly. Example: 10 × 0.1234 = 1.234, which becomes 1.23.
     */
    private String[] fnCalcularImpostoICMS53(String[] aTaxInfo, String[] aTaxValues) throws TelleviaException {
        double pszQuant = 0;
        double adRemICMSDif = 0;
        double vICMSMonoDif = 0;

        String CST = "ICMSCST";
        String adRemICMSDif_ = "ICMSadRemICMSDif";
        String vICMSMonoDif_ = "ICMSvICMSMonoDif";
        String orig = "ICMSorig";
        String pszImpostoICMS = "pszImpostoICMS";
        String sTag;

        try {
            String[] aICMS53 = new String[5];

            pszQuant = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", aTaxInfo));
            // adRemICMSDif is required and must be numeric, even when vICMSMonoDif is supplied.
            adRemICMSDif = Double.valueOf(Utils.procurarTagPersistencia("adRemICMSDif", aTaxValues));

            sTag = Utils.procurarTagPersistencia("vICMSMonoDif", aTaxValues);

            if (!Utils.fnTaVazio(sTag))
                vICMSMonoDif = Double.valueOf(sTag);
            else
                vICMSMonoDif = Utils.arredondarTruncar(pszQuant * adRemICMSDif, 2, context);

            aICMS53[0] = pszImpostoICMS + D_CERQUILHA + "ICMS53";
            aICMS53[1] = orig + D_CERQUILHA + Utils.procurarTagPersistencia("orig", aTaxValues);
            aICMS53[2] = CST + D_CERQUILHA + Utils.procurarTagPersistencia("CST", aTaxValues);
            // adRemICMSDif is written as the raw input string, while vICMSMonoDif is reformatted
            // with two decimals.
            aICMS53[3] = adRemICMSDif_ + D_CERQUILHA + Utils.procurarTagPersistencia("adRemICMSDif", aTaxValues);
            aICMS53[4] = vICMSMonoDif_ + D_CERQUILHA + fnFormatarValor("%.2f", vICMSMonoDif);
            return aICMS53;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Pure pass-through: values are copied as strings without parsing or rounding. Each of the
     * three groups is written only when its first tag is non-empty. The remaining tags in a group
     * are then written even if empty.
     */
    private String[] fnCalcularImpostoICMS60(String[] aTaxInfo, String[] aTaxValues) throws TelleviaException {
        String CST = "ICMSCST";
        String vBCSTRet_ = "ICMSvBCSTRet";
        String pST_ = "ICMSpST";
        String vICMSSubstituto_ = "ICMSvICMSSubstituto";
        String vICMSSTRet_ = "ICMSvICMSSTRet";
        String vBCFCPSTRet_ = "ICMSvBCFCPSTRet";
        String pFCPSTRet_ = "ICMSpFCPSTRet";
        String vFCPSTRet_ = "ICMSvFCPSTRet";
        String pRedBCEfet_ = "ICMSpRedBCEfet";
        String vBCEfet_ = "ICMSvBCEfet";
        String pICMSEfet_ = "ICMSpICMSEfet";
        String vICMSEfet_ = "ICMSvICMSEfet";
        String orig = "ICMSorig";
        String pszImpostoICMS = "pszImpostoICMS";
        String sTag;

        try {
            String[] aICMS60 = new String[14];

            aICMS60[0] = pszImpostoICMS + D_CERQUILHA + "ICMS60";
            aICMS60[1] = orig + D_CERQUILHA + Utils.procurarTagPersistencia("orig", aTaxValues);
            aICMS60[2] = CST + D_CERQUILHA + Utils.procurarTagPersistencia("CST", aTaxValues);

            sTag = Utils.procurarTagPersistencia("vBCSTRet", aTaxValues);

            if (!Utils.fnTaVazio(sTag)) {
                aICMS60[3] = vBCSTRet_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("pST", aTaxValues);
                aICMS60[4] = pST_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("vICMSSubstituto", aTaxValues);
                aICMS60[5] = vICMSSubstituto_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("vICMSSTRet", aTaxValues);
                aICMS60[6] = vICMSSTRet_ + D_CERQUILHA + sTag;
            }

            sTag = Utils.procurarTagPersistencia("vBCFCPSTRet", aTaxValues);

            if (!Utils.fnTaVazio(sTag)) {
                aICMS60[7] = vBCFCPSTRet_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("pFCPSTRet", aTaxValues);
                aICMS60[8] = pFCPSTRet_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("vFCPSTRet", aTaxValues);
                aICMS60[9] = vFCPSTRet_ + D_CERQUILHA + sTag;
            }

            sTag = Utils.procurarTagPersistencia("pRedBCEfet", aTaxValues);

            if (!Utils.fnTaVazio(sTag)) {
                aICMS60[10] = pRedBCEfet_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("vBCEfet", aTaxValues);
                aICMS60[11] = vBCEfet_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("pICMSEfet", aTaxValues);
                aICMS60[12] = pICMSEfet_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("vICMSEfet", aTaxValues);
                aICMS60[13] = vICMSEfet_ + D_CERQUILHA + sTag;
            }
            return aICMS60;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Same structure as ICMS53, using adRemICMSRet and vICMSMonoRet.
     */
    private String[] fnCalcularImpostoICMS61(String[] aTaxInfo, String[] aTaxValues) throws TelleviaException {
        double pszQuant = 0;
        double adRemICMSRet = 0;
        double vICMSMonoRet = 0;

        String CST = "ICMSCST";
        String adRemICMSRet_ = "ICMSadRemICMSRet";
        String vICMSMonoRet_ = "ICMSvICMSMonoRet";
        String orig = "ICMSorig";
        String pszImpostoICMS = "pszImpostoICMS";
        String sTag;

        try {
            String[] aICMS61 = new String[5];

            pszQuant = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", aTaxInfo));
            adRemICMSRet = Double.valueOf(Utils.procurarTagPersistencia("adRemICMSRet", aTaxValues));

            sTag = Utils.procurarTagPersistencia("vICMSMonoRet", aTaxValues);

            if (!Utils.fnTaVazio(sTag))
                vICMSMonoRet = Double.valueOf(sTag);
            else
                vICMSMonoRet = Utils.arredondarTruncar(pszQuant * adRemICMSRet, 2, context);

            aICMS61[0] = pszImpostoICMS + D_CERQUILHA + "ICMS61";
            aICMS61[1] = orig + D_CERQUILHA + Utils.procurarTagPersistencia("orig", aTaxValues);
            aICMS61[2] = CST + D_CERQUILHA + Utils.procurarTagPersistencia("CST", aTaxValues);
            aICMS61[3] = adRemICMSRet_ + D_CERQUILHA + Utils.procurarTagPersistencia("adRemICMSRet", aTaxValues);
            aICMS61[4] = vICMSMonoRet_ + D_CERQUILHA + fnFormatarValor("%.2f", vICMSMonoRet);
            return aICMS61;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Like ICMS20, except that pRedBC, pICMS and pFCP are all optional. pICMS is used as given,
     * without the reduction adjustment.
     */
    private String[] fnCalcularImpostoICMS90(String[] aTaxInfo, String[] aTaxValues) throws TelleviaException {
        double vBC = 0.0;
        double pRedBC = 0.0;
        double pICMS = 0.0;
        double vICMS = 0.0;
        double vBCFCP = 0.0;
        double pFCP = 0.0;
        double vFCP = 0.0;

        String CST = "ICMSCST";
        String modBC = "ICMSModBC";
        String vBC_ = "ICMSvBC";
        String pRedBC_ = "ICMSpRedBC";
        String pICMS_ = "ICMSpICMS";
        String vICMS_ = "ICMSvICMS";
        String vBCFCP_ = "ICMSvBCFCP";
        String pFCP_ = "ICMSpFCP";
        String vFCP_ = "ICMSvFCP";
        String vICMSDeson_ = "ICMSvICMSDeson";
        String motDesICMS = "ICMSmotDesICMS";
        String orig = "ICMSorig";
        String pszImpostoICMS = "pszImpostoICMS";

        try {
            String[] aICMS90 = new String[13];

            String sTag = Utils.procurarTagPersistencia("vBC", aTaxValues);

            if (Utils.fnTaVazio(sTag)) {
                String sValUnit = Utils.procurarTagPersistencia("pszPrecoUnitario", aTaxInfo);
                String sQuant = Utils.procurarTagPersistencia("pszQuantidade", aTaxInfo);
                String sValDesc = Utils.procurarTagPersistencia("pszvDesc", aTaxInfo);
                String sValAce = Utils.procurarTagPersistencia("pszvOutr", aTaxInfo);

                vBC = ItemTaxBaseCalculator.calculateBase(Double.valueOf(sValUnit),
                        Double.valueOf(sQuant), Double.valueOf(sValAce), Double.valueOf(sValDesc));
                vBC = Utils.arredondarTruncar(vBC, 2, context);
            } else
                vBC = Double.valueOf(sTag);

            sTag = Utils.procurarTagPersistencia("pRedBC", aTaxValues);

            // Without pRedBC the base is left unreduced and pRedBC stays 0.
            if (!Utils.fnTaVazio(sTag)) {
                pRedBC = Double.valueOf(sTag);
                vBC -= Utils.arredondarTruncar((pRedBC / 100) * vBC, 2, context);
            }

            sTag = Utils.procurarTagPersistencia("pICMS", aTaxValues);

            // Without pICMS, vICMS stays 0 even if a vICMS tag is present.
            if (!Utils.fnTaVazio(sTag)) {
                pICMS = Double.valueOf(sTag);

                sTag = Utils.procurarTagPersistencia("vICMS", aTaxValues);

                if (!Utils.fnTaVazio(sTag))
                    vICMS = Double.valueOf(sTag);
                else
                    vICMS = Utils.arredondarTruncar((pICMS / 100) * vBC, 2, context);
            }

            sTag = Utils.procurarTagPersistencia("pFCP", aTaxValues);

            if (!Utils.fnTaVazio(sTag)) {
                pFCP = Double.valueOf(sTag);

                sTag = Utils.procurarTagPersistencia("vBCFCP", aTaxValues);

                if (!Utils.fnTaVazio(sTag))
                    vBCFCP = Double.valueOf(sTag);
                else
                    vBCFCP = vBC;

                sTag = Utils.procurarTagPersistencia("vFCP", aTaxValues);

                if (!Utils.fnTaVazio(sTag))
                    vFCP = Double.valueOf(sTag);
                else
                    vFCP = Utils.arredondarTruncar((pFCP / 100) * vBCFCP, 2, context);
            }

            aICMS90[0] = pszImpostoICMS + D_CERQUILHA + "ICMS90";
            aICMS90[1] = orig + D_CERQUILHA + Utils.procurarTagPersistencia("orig", aTaxValues);
            aICMS90[2] = CST + D_CERQUILHA + Utils.procurarTagPersistencia("CST", aTaxValues);

            sTag = Utils.procurarTagPersistencia("modBC", aTaxValues);

            // modBC controls slots 3 to 7. Without it, vBC, pICMS and vICMS are left out, although
            // vBC is still used for the FCP base.
            if (!Utils.fnTaVazio(sTag)) {
                aICMS90[3] = modBC + D_CERQUILHA + sTag;
                aICMS90[4] = vBC_ + D_CERQUILHA + fnFormatarValor("%.2f", vBC);
                // pRedBC is emitted only when non-zero, so an explicit 0 and an absent value look
                // the same.
                if (pRedBC != 0)
                    aICMS90[5] = pRedBC_ + D_CERQUILHA + fnFormatarValor("%.2f", pRedBC);

                aICMS90[6] = pICMS_ + D_CERQUILHA + fnFormatarValor("%.2f", pICMS);
                aICMS90[7] = vICMS_ + D_CERQUILHA + fnFormatarValor("%.2f", vICMS);
            }

            if (pFCP != 0) {
                aICMS90[8] = vBCFCP_ + D_CERQUILHA + fnFormatarValor("%.2f", vBCFCP);
                aICMS90[9] = pFCP_ + D_CERQUILHA + fnFormatarValor("%.2f", pFCP);
                aICMS90[10] = vFCP_ + D_CERQUILHA + fnFormatarValor("%.2f", vFCP);
            }

            sTag = Utils.procurarTagPersistencia("vICMSDeson", aTaxValues);

            if (!Utils.fnTaVazio(sTag)) {
                aICMS90[11] = vICMSDeson_ + D_CERQUILHA + sTag;
                sTag = Utils.procurarTagPersistencia("motDesICMS", aTaxValues);
                aICMS90[12] = motDesICMS + D_CERQUILHA + sTag;
            }
            return aICMS90;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * No calculation and no null slots: the array always has exactly three entries.
     */
    private String[] fnCalcularImpostoICMSSN102(String[] aTaxInfo, String[] aTaxValues) throws TelleviaException {
        String csosn = "ICMSCSOSN";
        String orig = "ICMSorig";
        String pszImpostoICMS = "pszImpostoICMS";

        try {
            return new String[]{pszImpostoICMS + D_CERQUILHA + "ICMSSN102", orig + D_CERQUILHA + Utils.procurarTagPersistencia("orig", aTaxValues), csosn + D_CERQUILHA + Utils.procurarTagPersistencia("CSOSN", aTaxValues)};
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Builds the per-item tax tag arrays for an NFC-e. Each entry is a tag name joined by D_CERQUILHA
     * to its value.
     */

    /**
     * Copies the SN500 tags from pszxImposto without computing anything; pszConteudoICMS is not
     * read here.
     */
    private String[] fnCalcularImpostoICMSSN500(String[] pszConteudoICMS, String[] pszxImposto) {
        try {
            String[] pszTagsImposto = new String[14];
            String nTag = "ICMS";

            pszTagsImposto[0] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN500";

            String nSubTag = "orig";
            String pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            pszTagsImposto[1] = nTag + "orig" + D_CERQUILHA + pszcValor;

            nSubTag = "CSOSN";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            pszTagsImposto[2] = nTag + "CSOSN" + D_CERQUILHA + pszcValor;

            nSubTag = "vBCSTRet";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            // The ST-retained group is all or nothing: vBCSTRet gates pST, vICMSSubstituto and
            // vICMSSTRet, and the other two groups below are gated the same way by their first
            // tag.
            if(!fnTaVazio(pszcValor)) {
                pszTagsImposto[3] = nTag + "vBCSTRet" + D_CERQUILHA + pszcValor;

                nSubTag = "pST";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[4] = nTag + "pST" + D_CERQUILHA + pszcValor;

                nSubTag = "vICMSSubstituto";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[5] = nTag + "vICMSSubstituto" + D_CERQUILHA + pszcValor;

                nSubTag = "vICMSSTRet";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[6] = nTag + "vICMSSTRet" + D_CERQUILHA + pszcValor;
            }

            nSubTag = "vBCFCPSTRet";
            if(!fnTaVazio(procurarTagPersistencia(nSubTag, pszxImposto))) {
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[7] = nTag + "vBCFCPSTRet" + D_CERQUILHA + pszcValor;

                nSubTag = "pFCPSTRet";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[8] = nTag + "pFCPSTRet" + D_CERQUILHA + pszcValor;

                nSubTag = "vFCPSTRet";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[9] = nTag + "vFCPSTRet" + D_CERQUILHA + pszcValor;
            }

            nSubTag = "pRedBCEfet";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if(!fnTaVazio(pszcValor)) {
                pszTagsImposto[10] = nTag + "pRedBCEfet" + D_CERQUILHA + pszcValor;

                nSubTag = "vBCEfet";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[11] = nTag + "vBCEfet" + D_CERQUILHA + pszcValor;

                nSubTag = "pICMSEfet";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[12] = nTag + "pICMSEfet" + D_CERQUILHA + pszcValor;

                nSubTag = "vICMSEfet";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                pszTagsImposto[13] = nTag + "vICMSEfet" + D_CERQUILHA + pszcValor;
            }

            return pszTagsImposto;

        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Builds the SN900 tags. It takes vBC, pRedBC, pICMS and vICMS from pszxImposto when they are
     * supplied and derives the missing ones from the item values.
     */
    private String[] fnCalcularImpostoICMSSN900(String[] pszConteudoICMS, String[] pszxImposto) {
        try {
            double vBC = 0.0;
            double pRedBC = 0.0;
            double pICMS = 0.0;
            double vICMS = 0.0;

            // Each slot holds one tag at a fixed position; optional tags that are absent leave
            // their slot null, so callers must tolerate null entries.
            String[] pszTagsImposto = new String[10];
            String nSubTag = "vBC";
            String nTag = "ICMS";

            String pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if(!fnTaVazio(pszcValor)) {
                vBC = Double.valueOf(pszcValor);
            } else {
                // When no vBC is supplied, all four item fields must be numeric strings;
                // Double.valueOf throws NumberFormatException otherwise, and that passes through
                // the catch, which handles only TelleviaException.
                double vlUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszConteudoICMS));
                double qQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszConteudoICMS));
                double vDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszConteudoICMS));
                double vOutro = Double.valueOf(procurarTagPersistencia("pszvOutr", pszConteudoICMS));
                double vBruto = ItemTaxBaseCalculator.calculateGrossValue(vlUnitario, qQuantidade, vOutro, vDesc);
                vBC = arredondarTruncar(vBruto, 2, context);
            }

            nSubTag = "pRedBC";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if(!fnTaVazio(pszcValor)) {
                pRedBC = Double.valueOf(pszcValor);
                // The reduction must come before the vICMS step below, which taxes the reduced
                // base: vBC 100.00 with pRedBC 10 becomes 100.00 - 10.00 = 90.00.
                vBC = vBC - arredondarTruncar((pRedBC / 100) * vBC, 2, context);
            }

            nSubTag = "pICMS";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if(!fnTaVazio(pszcValor)) {
                pICMS = Double.valueOf(pszcValor);

                nSubTag = "vICMS";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
                if(!fnTaVazio(pszcValor)) {
                    vICMS = Double.valueOf(pszcValor);
                } else {
                    // A supplied vICMS wins over this computed one; 18% of a 90.00 base gives
                    // 16.20. Without pICMS, vICMS stays 0.0 and the supplied vICMS is never read.
                    vICMS = arredondarTruncar((pICMS / 100) * vBC, 2, context);
                }
            }

            pszTagsImposto[0] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN900";

            nSubTag = "orig";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            pszTagsImposto[1] = nTag + "orig" + D_CERQUILHA + pszcValor;

            nSubTag = "CSOSN";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            pszTagsImposto[2] = nTag + "CSOSN" + D_CERQUILHA + pszcValor;

            nSubTag = "modBC";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            // All of the computed vBC, pRedBC, pICMS and vICMS are written only when modBC is
            // present; without it, slots 3 to 7 stay null even if the values were computed.
            if(!fnTaVazio(pszcValor)) {

                pszTagsImposto[3] = nTag + "ModBC" + D_CERQUILHA + pszcValor;

                pszTagsImposto[4] = nTag + "vBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(vBC));

                // A supplied pRedBC of 0 is treated as absent, so slot 5 stays null.
                if(pRedBC != 0) {
                    pszTagsImposto[5] = nTag + "pRedBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(pRedBC));
                }

                pszTagsImposto[6] = nTag + "pICMS" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(pICMS));
                pszTagsImposto[7] = nTag + "vICMS" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(vICMS));
            }

            nSubTag = "pCredSN";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if(!fnTaVazio(pszcValor)) {

                pszTagsImposto[8] = nTag + "pCredSN" + D_CERQUILHA + pszcValor;

                nSubTag = "vCredICMSSN";
                pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);

                pszTagsImposto[9] = nTag + "vCredICMSSN" + D_CERQUILHA + pszcValor;
            }

            return pszTagsImposto;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Builds the ISSQN tags. vBC comes from pszvBC when it is supplied or from the item totals
     * otherwise, and vISSQN is derived from the aliquot.
     */
    private String[] fnCalcularImpostoISSQN(String[] pszConteudoIssqn, String[] pszxImposto) {
        try {

            String[] pszTagsImposto = new String[17];
            String nSubTag = "pszvBC";
            String nTag = "ISSQN";

            String pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            double vBC;
            if (!fnTaVazio(pszcValor)) {
                vBC = Double.valueOf(pszcValor);
            } else {
                double vlUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszConteudoIssqn));
                double qQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszConteudoIssqn));
                double vDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszConteudoIssqn));
                double vOutro = Double.valueOf(procurarTagPersistencia("pszvOutr", pszConteudoIssqn));
                double vBruto = ItemTaxBaseCalculator.calculateGrossValue(vlUnitario, qQuantidade, vOutro, vDesc);
                vBC = arredondarTruncar(vBruto, 2, context);
            }

            double vAliq = 0.0;
            double vISSQN = 0.0;
            nSubTag = "pszvAliq";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                vAliq = Double.valueOf(pszcValor);
                // With no aliquot, vISSQN stays 0.0 and slots 1 to 3 are still written. For
                // example, vBC 200.00 at vAliq 5 gives 10.00.
                vISSQN = arredondarTruncar((vAliq / 100) * vBC, 2, context);
            }

            pszTagsImposto[0] = "pszImpostoISS" + D_CERQUILHA + nTag;

            pszTagsImposto[1] = nTag + "vBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(vBC));

            // The aliquot keeps 4 decimals while the money values keep 2.
            pszTagsImposto[2] = nTag + "vAliq" + D_CERQUILHA + fnFormatarValor("%.4f", Double.valueOf(vAliq));

            pszTagsImposto[3] = nTag + "vISSQN" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(vISSQN));

            nSubTag = "pszcMunFG";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            // cMunFG, cListServ, indISS and indIncentivo are always written, even when empty; the
            // remaining optional tags are written only when present.
            pszTagsImposto[4] = nTag + "cMunFG" + D_CERQUILHA + pszcValor;

            nSubTag = "pszcListServ";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            pszTagsImposto[5] = nTag + "cListServ" + D_CERQUILHA + pszcValor;

            nSubTag = "pszvDeducao";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[6] = nTag + "vDeducao" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(pszcValor));
            }

            nSubTag = "pszvOutro";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[7] = nTag + "vOutro" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(pszcValor));
            }

            nSubTag = "pszvDescIncond";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[8] = nTag + "vDescIncond" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(pszcValor));
            }

            nSubTag = "pszvDescCond";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[9] = nTag + "vDescCond" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(pszcValor));
            }

            nSubTag = "pszvISSRet";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[10] = nTag + "vISSRet" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(pszcValor));
            }

            nSubTag = "pszindISS";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            pszTagsImposto[11] = nTag + "indISS" + D_CERQUILHA + pszcValor;

            nSubTag = "pszcServico";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[12] = nTag + "cServico" + D_CERQUILHA + pszcValor;
            }

            nSubTag = "pszcMun";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[13] = nTag + "cMun" + D_CERQUILHA + pszcValor;
            }

            nSubTag = "pszcPais";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[14] = nTag + "cPais" + D_CERQUILHA + pszcValor;
            }

            nSubTag = "psznProcesso";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            if (!fnTaVazio(pszcValor)) {
                pszTagsImposto[15] = nTag + "nProcesso" + D_CERQUILHA + pszcValor;
            }

            nSubTag = "pszindIncentivo";
            pszcValor = procurarTagPersistencia(nSubTag, pszxImposto);
            pszTagsImposto[16] = nTag + "indIncentivo" + D_CERQUILHA + pszcValor;

            return pszTagsImposto;

        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Validates the trace fields and stores them with setRastro. nLote must be 1 to 20 characters,
     * qLote 1 to 12, and dFab and dVal exactly 10.
     */
    private int fnConfRastro(String nLote,
                             String qLote,
                             String dFab,
                             String dVal,
                             String cAgreg) {
        try {
            String[] value = new String[6];

            value[0] = "ConfRastro" + D_CERQUILHA + "1";

            if(!fnValidarParametro(nLote, 1, 20))
                throw new TelleviaException(-99,"Erro encontrado: nLote invalido");
            value[1] = "nLote" + D_CERQUILHA + nLote;

            if(!fnValidarParametro(qLote, 1, 12))
                throw new TelleviaException(-99,"Erro encontrado: qLote invalido");

            // qLote may have at most 3 decimal places: "1.2345" is rejected and "2.5" is written
            // as "2.500".
            String decimais = null;
            if(qLote.contains("."))
                decimais = qLote.split("\\.")[1];

            if(decimais != null) {
                if(decimais.length() > 3)
                    throw new TelleviaException(-99,"Erro encontrado: qLote invalido");
            }

            value[2] = "qLote" + D_CERQUILHA + fnFormatarValor("%.3f", Double.valueOf(qLote));

            if(!fnValidarParametro(dFab, 10, 10))
                throw new TelleviaException(-99,"Erro encontrado: dFab invalido");
            // Only the length of 10 and the presence of a hyphen are checked here, not a full date
            // format.
            if(!dFab.contains("-"))
                throw new TelleviaException(-99,"Erro encontrado: dFab invalido");
            value[3] = "dFab" + D_CERQUILHA + dFab;

            if(!fnValidarParametro(dVal, 10, 10))
                throw new TelleviaException(-99,"Erro encontrado: dVal invalido");
            if(!dVal.contains("-"))
                throw new TelleviaException(-99,"Erro encontrado: dVal invalido");
            value[4] = "dVal" + D_CERQUILHA + dVal;

            // cAgreg is optional; the last slot stays null without it
            if(!fnTaVazio(cAgreg)) {
                if(!fnValidarParametro(cAgreg, 1, 20))
                    throw new TelleviaException(-99, "Erro encontrado: cAgreg invalido");
                value[5] = "cAgreg" + D_CERQUILHA + cAgreg;
            }

            // The trace data is stored only after every check has passed, so a rejected parameter
            // never leaves partial trace data behind.
            setRastro(value);

            // Success always returns 1; every validation failure throws TelleviaException with code
            // -99.
            return 1;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    private String[] fnTratarImpostoICMS(String[] pszConteudoICMS, String[] pszxImposto) {
        String[] impostoICMS = null;

        // The dispatch matches the exact, case-sensitive type name. An unknown name returns null,
        // and a missing tag value that is null would throw NullPointerException at equals.
        String nImposto = procurarTagPersistencia("pszImpostoICMS", pszConteudoICMS);
        if(nImposto.equals("ICMS00")) {
            impostoICMS = fnTratarICMS00(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMS10")) {
            impostoICMS = fnTratarICMS10(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMS20")) {
            impostoICMS = fnTratarICMS20(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMS30")) {
            impostoICMS = fnTratarICMS30(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMS40")) {
            impostoICMS = fnTratarICMS40(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMS51")) {
            impostoICMS = fnTratarICMS51(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMS60")) {
            impostoICMS = fnTratarICMS60(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMS70")) {
            impostoICMS = fnTratarICMS70(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMS90")) {
            impostoICMS = fnTratarICMS90(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMSPart")) {
            impostoICMS = fnTratarICMSPart(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMSST")) {
            impostoICMS = fnTratarICMSST(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMSSN101")) {
            impostoICMS = fnTratarICMSSN101(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMSSN102")) {
            impostoICMS = fnTratarICMSSN102(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMSSN201")) {
            impostoICMS = fnTratarICMSSN201(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMSSN202")) {
            impostoICMS = fnTratarICMSSN202(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMSSN500")) {
            impostoICMS = fnTratarICMSSN500(pszConteudoICMS, pszxImposto);
        } else if(nImposto.equals("ICMSSN900")) {
            impostoICMS = fnTratarICMSSN900(pszConteudoICMS, pszxImposto);
        }

        return impostoICMS;
    }

    /**
     * Computes ICMS00: vBC is the rounded gross item value and vICMS is pICMS percent of it.
     */
    private String[] fnTratarICMS00(String[] pszConteudoICMS, String[] pszxImposto) {
        String[] pszTagsImposto = new String[9];

        double pszPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszxImposto));
        double pszQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszxImposto));
        double pszvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszxImposto));
        double pszvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszxImposto));

        double vBruto = ItemTaxBaseCalculator.calculateGrossValue(pszPrecoUnitario,
                pszQuantidade, pszvOutr, pszvDesc);
        double vBC = arredondarTruncar(vBruto, 2, context);

        String nSubTag = "pszpICMS";
        double pICMS = Double.valueOf(procurarTagPersistencia(nSubTag, pszConteudoICMS));

        // The rate is rounded to 4 decimals before it is applied: pICMS 17.5 gives 0.1750, and
        // 0.1750 * 90.00 gives 15.75 after rounding to 2 places.
        double pLiquido = arredondarTruncar(pICMS / 100, 4, context);
        double vICMS = arredondarTruncar(pLiquido * vBC, 2, context);

        // The first entry of pszConteudoICMS is copied as is, so callers must place the tax-type
        // tag first.
        pszTagsImposto[0] = pszConteudoICMS[0];

        nSubTag = "pszOrig";
        String nTag = "ICMS";
        String pszcValor = procurarTagPersistencia(nSubTag, pszConteudoICMS);
        pszTagsImposto[1] = nTag + "orig" + D_CERQUILHA + pszcValor;

        nSubTag = "pszCST";
        pszcValor = procurarTagPersistencia(nSubTag, pszConteudoICMS);
        pszTagsImposto[2] = TagOpener.open("ICMSCST", D_CERQUILHA).append(pszcValor).toString();

        nSubTag = "pszModBC";
        pszcValor = procurarTagPersistencia(nSubTag, pszConteudoICMS);
        pszTagsImposto[3] = TagOpener.open("ICMSModBC", D_CERQUILHA).append(pszcValor).toString();

        pszTagsImposto[4] = TagValueFormatter.format(vBC, this, "%.2f", TagOpener.open("ICMSvBC", D_CERQUILHA));

        pszTagsImposto[5] = TagValueFormatter.format(pICMS, this, "%.2f", TagOpener.open("ICMSpICMS", D_CERQUILHA));

        pszTagsImposto[6] = TagValueFormatter.format(vICMS, this, "%.2f", TagOpener.open("ICMSvICMS", D_CERQUILHA));

        // FCP tags are only written from NT version 400 on
        int vrs = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
        // Below 400, slots 7 and 8 stay null; from 400 on, they are always written, as empty tags
        // when there is no pFCP. Integer.parseInt throws NumberFormatException if the stored
        // version is not an integer.
        if(vrs >= 400)
        {
            nSubTag = "pszpFCP";
            pszcValor = procurarTagPersistencia(nSubTag, pszConteudoICMS);
            if(!fnTaVazio(pszcValor))
            {
                double pszpFCP = Double.valueOf(pszcValor);
                // For example, pFCP 2 on a vBC of 90.00 gives vFCP 1.80.
                double vFCP = arredondarTruncar((pszpFCP / 100) * vBC, 2, context);

                pszTagsImposto[7] = TagValueFormatter.format(pszpFCP, this, "%.2f", TagOpener.open("ICMSpFCP", D_CERQUILHA));
                pszTagsImposto[8] = TagValueFormatter.format(vFCP, this, "%.2f", TagOpener.open("ICMSvFCP", D_CERQUILHA));
            }
            else
            {
                pszTagsImposto[7] = LogCallFormatter.format("ICMSpFCP", D_CERQUILHA, "");
                pszTagsImposto[8] = LogCallFormatter.format("ICMSvFCP", D_CERQUILHA, "");
            }
        }

        return pszTagsImposto;
    }

    /**
     * Builds the per-item ICMS tag lines for each CST group. Each line is a tag name, then
     * D_CERQUILHA, then the value. Each method returns a fixed-size array whose index is the tag's
     * position, so slots must not be reordered.
     */

    /**
     * Slots 13 to 18 are filled only when VersaoNT is at least 400. Below that they stay null, so
     * callers must skip null entries.
     */
    private String[] fnTratarICMS10(String[] ISM, String[] det) {
        String[] newICMS = new String[19];
        String line = null;
        String codigo;
        String cst = null;
        String modalidadeBC = null;
        double vBC = 0;
        double pICMS = 0;
        double vICMS = 0;

        String modalidadeBCST = null;
        String pMVIST = null;
        double vBCST = 0;
        double pICMSST = 0;
        double vICMSST = 0;
        double pFCP = 0;
        double vFCP = 0;
        double vBCFCP = 0;
        double pFCPST = 0;
        double vFCPST = 0;
        double vBCFCPST = 0;

        // These four det values must parse as numbers. Double.valueOf expects a dot as the decimal
        // separator, and an empty or comma-formatted value throws NumberFormatException.
        double precoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", det));
        double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", det));
        double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc", det));
        double outrasDespesas = Double.valueOf(procurarTagPersistencia("pszvOutr", det));

        vBC = ItemTaxBaseCalculator.calculate(precoUnitario, quantidade, outrasDespesas, desconto);
        // The base is reduced to 2 decimals before any tax is derived, so every value below comes
        // from the same base that is written to ICMSvBC.
        vBC = arredondarTruncar(vBC, 2, context);

        pICMS = Double.valueOf(procurarTagPersistencia("pszpICMS", ISM));
        // For example, pICMS 18 on a vBC of 100.00 gives 18.00.
        vICMS = (pICMS / 100) * vBC;
        vICMS = arredondarTruncar(vICMS, 2, context);



        pMVIST = procurarTagPersistencia("pszpMVAST", ISM);
        double pMVIDouble = 0;
        // An empty pMVAST counts as an MVA of 0, so vBCST equals vBC.
        if (!fnTaVazio(pMVIST)) {
            pMVIDouble = Double.valueOf(pMVIST);
        }
        // For example, vBC 100.00 with pMVAST 40 gives 100.00 * 0.40 + 100.00 = 140.00.
        vBCST = (vBC * (pMVIDouble / 100)) + vBC;
        vBCST = arredondarTruncar(vBCST, 2, context);

        // Unlike pMVAST, pICMSST has no empty check, so a blank value throws here.
        pICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", ISM));
        vICMSST = (pICMSST / 100) * vBCST - vICMS;
        vICMSST = arredondarTruncar(vICMSST, 2, context);



        // The first source line is copied unchanged. ISM must have at least one element.
        line = ISM[0];
        newICMS[0] = line;

        codigo = D_CERQUILHA;
        line = "ICMSorig" + codigo + procurarTagPersistencia("pszOrig", ISM);
        newICMS[1] = line;

        cst = procurarTagPersistencia("pszCST", ISM);

        line = "ICMSCST" + codigo + cst;
        newICMS[2] = line;

        modalidadeBC = procurarTagPersistencia("pszModBC", ISM);
        line = "ICMSModBC" + codigo + modalidadeBC;
        newICMS[3] = line;

        line = TagValueFormatter.format(vBC, this, "%.2f", new StringBuilder("ICMSvBC").append(codigo));
        newICMS[4] = line;

        line = TagValueFormatter.format(pICMS, this, "%.2f", new StringBuilder("ICMSpICMS").append(codigo));
        newICMS[5] = line;

        line = TagValueFormatter.format(vICMS, this, "%.2f", new StringBuilder("ICMSvICMS").append(codigo));
        newICMS[6] = line;

        modalidadeBCST = procurarTagPersistencia("pszModBCST", ISM);
        line = "ICMSModBCST" + codigo + modalidadeBCST;
        newICMS[7] = line;

        // The raw pMVAST text is written here, including when it is empty and 0 was used in the
        // calculation.
        line = "ICMSpMVAST" + codigo + procurarTagPersistencia("pszpMVAST", ISM);
        newICMS[8] = line;

        line = "ICMSpRedBCST" + codigo + procurarTagPersistencia("pszpRedBCST", ISM);
        newICMS[9] = line;

        line = TagValueFormatter.format(vBCST, this, "%.2f", new StringBuilder("ICMSvBCST").append(codigo));
        newICMS[10] = line;

        line = TagValueFormatter.format(pICMSST, this, "%.2f", new StringBuilder("ICMSpICMSST").append(codigo));
        newICMS[11] = line;

        line = TagValueFormatter.format(vICMSST, this, "%.2f", new StringBuilder("ICMSvICMSST").append(codigo));
        newICMS[12] = line;

        String value = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        // VersaoNT must be an integer string, or Integer.parseInt throws.
        if (Integer.parseInt(value) >= 400) {

            String fcp = procurarTagPersistencia("pszpFCP", ISM);
            if (!fnTaVazio(fcp)) {
                pFCP = Double.valueOf(fcp);
                vFCP = (pFCP / 100) * vBC;
                vFCP = Utils.arredondarTruncar(vFCP, 2, context);

                // The FCP base is the same rounded vBC used for ICMS.
                vBCFCP = vBC;

                line = TagValueFormatter.format(vBCFCP, this, "%.2f", new StringBuilder("ICMSvBCFCP").append(codigo));
                newICMS[13] = line;

                line = TagValueFormatter.format(pFCP, this, "%.2f", new StringBuilder("ICMSpFCP").append(codigo));
                newICMS[14] = line;

                line = TagValueFormatter.format(vFCP, this, "%.2f", new StringBuilder("ICMSvFCP").append(codigo));
                newICMS[15] = line;
            } else {
                // An empty pFCP still writes the three tags with empty values, so the slot
                // positions stay filled.
                line = TagLineBuilder.build("ICMSvBCFCP", codigo, "");
                newICMS[13] = line;

                line = TagLineBuilder.build("ICMSpFCP", codigo, "");
                newICMS[14] = line;

                line = TagLineBuilder.build("ICMSvFCP", codigo, "");
                newICMS[15] = line;
            }

            String fcpst = procurarTagPersistencia("pszpFCPST", ISM);
            if (!fnTaVazio(fcpst)) {
                pFCPST = Double.valueOf(fcpst);
                vFCPST = (pFCPST / 100) * vBCST;
                vFCPST = Utils.arredondarTruncar(vFCPST, 2, context);
                // The FCP-ST base is the MVA-adjusted vBCST, not vBC.
                vBCFCPST = vBCST;

                line = TagValueFormatter.format(vBCFCPST, this, "%.2f", new StringBuilder("ICMSvBCFCPST").append(codigo));
                newICMS[16] = line;

                line = TagValueFormatter.format(pFCPST, this, "%.2f", new StringBuilder("ICMSpFCPST").append(codigo));
                newICMS[17] = line;

                line = TagValueFormatter.format(vFCPST, this, "%.2f", new StringBuilder("ICMSvFCPST").append(codigo));
                newICMS[18] = line;
            } else {
                line = TagLineBuilder.build("ICMSvBCFCPST", codigo, "");
                newICMS[16] = line;

                line = TagLineBuilder.build("ICMSpFCPST", codigo, "");
                newICMS[17] = line;

                line = TagLineBuilder.build("ICMSvFCPST", codigo, "");
                newICMS[18] = line;
            }
        }

        return newICMS;
    }

    /**
     * Slots 10 to 12 are filled only when VersaoNT is at least 400, and are null otherwise.
     */
    private String[] fnTratarICMS20(String[] ISM, String[] det) {
        String[] newICMS = new String[13];
        String line = null;
        String codigo;
        String cst = null;
        String modalidadeBC = null;
        String pRedBC = null;
        String vICMSDeson = null;
        String motDesICMS = null;
        double vBC = 0;
        double pICMS = 0;
        double vICMS = 0;
        double vBCFCP = 0;
        double pFCP = 0;
        double vFCP = 0;

        double precoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", det));
        double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", det));
        double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc", det));
        double outrasDespesas = Double.valueOf(procurarTagPersistencia("pszvOutr", det));

        vBC = ItemTaxBaseCalculator.calculate(precoUnitario, quantidade, outrasDespesas, desconto);
        vBC = Utils.arredondarTruncar(vBC, 2, context);

        // pRedBC has no empty check, and a blank value throws NumberFormatException.
        pRedBC = procurarTagPersistencia("pszpRedBC", ISM);
        double pRedBCDouble = Double.valueOf(pRedBC) / 100;

        // The reduction amount is rounded on its own before it is subtracted. For example, 200.00
        // with pRedBC 20 gives 200.00 - 40.00 = 160.00.
        vBC = vBC - Utils.arredondarTruncar(vBC * pRedBCDouble, 2, context);
        pICMS = Double.valueOf(procurarTagPersistencia("pszpICMS", ISM));

        // Without SAT the rate is scaled up by the base reduction
        String goodValue = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context);
        if (Integer.parseInt(goodValue) != 1) {
            // For example, pICMS 18 with pRedBC 20 gives 18 / 0.8 = 22.50. A pRedBC of 100 makes
            // the divisor zero, and the double result is Infinity rather than an exception.
            pICMS = pICMS / (1 - pRedBCDouble);
            pICMS = Utils.arredondarTruncar(pICMS, 2, context);
        }

        // vICMS applies the possibly scaled rate to the already reduced base.
        vICMS = (pICMS / 100) * vBC;
        vICMS = Utils.arredondarTruncar(vICMS, 2, context);

        line = ISM[0];
        newICMS[0] = line;

        codigo = D_CERQUILHA;
        line = "ICMSorig" + codigo + procurarTagPersistencia("pszOrig", ISM);
        newICMS[1] = line;

        cst = procurarTagPersistencia("pszCST", ISM);
        line = "ICMSCST" + codigo + cst;
        newICMS[2] = line;

        modalidadeBC = procurarTagPersistencia("pszModBC", ISM);
        line = "ICMSModBC" + codigo + modalidadeBC;
        newICMS[3] = line;

        line = "ICMSpRedBC" + codigo + pRedBC;
        newICMS[4] = line;

        line = TagValueFormatter.format(vBC, this, "%.2f", new StringBuilder("ICMSvBC").append(codigo));
        newICMS[5] = line;

        line = TagValueFormatter.format(pICMS, this, "%.2f", new StringBuilder("ICMSpICMS").append(codigo));
        newICMS[6] = line;

        line = TagValueFormatter.format(vICMS, this, "%.2f", new StringBuilder("ICMSvICMS").append(codigo));
        newICMS[7] = line;

        vICMSDeson = procurarTagPersistencia("pszvICMSDeson", ISM);
        motDesICMS = procurarTagPersistencia("pszmotDesICMS", ISM);

        if (!fnTaVazio(vICMSDeson) && !fnTaVazio(vICMSDeson)) {
            line = TagLineBuilder.build("ICMSvICMSDeson", codigo, vICMSDeson);
            newICMS[8] = line;

            line = "ICMSmotDesICMS" + codigo + motDesICMS;
            newICMS[9] = line;
        } else {
            // The empty values keep slots 8 and 9 filled.
            line = TagLineBuilder.build("ICMSvICMSDeson", codigo, "");
            newICMS[8] = line;

            line = TagLineBuilder.build("ICMSmotDesICMS", codigo, "");
            newICMS[9] = line;
        }

        String value = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        if (Integer.parseInt(value) >= 400) {

            String fcp = procurarTagPersistencia("pszpFCP", ISM);
            if (!fnTaVazio(fcp)) {
                pFCP = Double.valueOf(fcp);
                vFCP = (pFCP / 100) * vBC;
                vFCP = Utils.arredondarTruncar(vFCP, 2, context);

                // vBC was reassigned after the reduction, so the FCP base is the reduced base.
                vBCFCP = vBC;

                line = TagValueFormatter.format(vBCFCP, this, "%.2f", new StringBuilder("ICMSvBCFCP").append(codigo));
                newICMS[10] = line;

                line = TagValueFormatter.format(pFCP, this, "%.2f", new StringBuilder("ICMSpFCP").append(codigo));
                newICMS[11] = line;

                line = TagValueFormatter.format(vFCP, this, "%.2f", new StringBuilder("ICMSvFCP").append(codigo));
                newICMS[12] = line;
            } else {
                line = TagLineBuilder.build("ICMSvBCFCP", codigo, "");
                newICMS[10] = line;

                line = TagLineBuilder.build("ICMSpFCP", codigo, "");
                newICMS[11] = line;

                line = TagLineBuilder.build("ICMSvFCP", codigo, "");
                newICMS[12] = line;
            }
        }

        return newICMS;
    }

    /**
     * The item base is used directly as vBCST. pMVAST and pRedBCST are only echoed as text and do
     * not change the calculation.
     */
    private String[] fnTratarICMS30(String[] ISM, String[] det) {
        String[] newICMS = new String[14];
        String line = null;
        String codigo;
        String cst = null;
        String modalidadeBCST = null;
        double pICMSST = 0;
        String vICMSDeson = null;
        double vICMSST = 0;
        double vBCST = 0;
        double vFCPST = 0;
        double pFCPST = 0;
        double vBCFCPST = 0;

        double precoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", det));
        double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", det));
        double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc", det));
        double outrasDespesas = Double.valueOf(procurarTagPersistencia("pszvOutr", det));

        vBCST = ItemTaxBaseCalculator.calculate(precoUnitario, quantidade, outrasDespesas, desconto);
        vBCST = Utils.arredondarTruncar(vBCST, 2, context);

        pICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", ISM));

        // For example, pICMSST 18 on a vBCST of 100.00 gives 18.00.
        vICMSST = (pICMSST / 100) * vBCST;
        vICMSST = Utils.arredondarTruncar(vICMSST, 2, context);

        line = ISM[0];
        newICMS[0] = line;

        codigo = D_CERQUILHA;
        line = "ICMSorig" + codigo + procurarTagPersistencia("pszOrig", ISM);
        newICMS[1] = line;

        cst = procurarTagPersistencia("pszCST", ISM);
        line = "ICMSCST" + codigo + cst;
        newICMS[2] = line;

        modalidadeBCST = procurarTagPersistencia("pszModBCST", ISM);
        line = "ICMSModBCST" + codigo + modalidadeBCST;
        newICMS[3] = line;

        line = "ICMSpMVAST" + codigo + procurarTagPersistencia("pszpMVAST", ISM);
        newICMS[4] = line;

        line = "ICMSpRedBCST" + codigo + procurarTagPersistencia("pszpRedBCST", ISM);
        newICMS[5] = line;

        line = TagValueFormatter.format(vBCST, this, "%.2f", new StringBuilder("ICMSvBCST").append(codigo));
        newICMS[6] = line;

        line = TagValueFormatter.format(pICMSST, this, "%.2f", new StringBuilder("ICMSpICMSST").append(codigo));
        newICMS[7] = line;

        line = TagValueFormatter.format(vICMSST, this, "%.2f", new StringBuilder("ICMSvICMSST").append(codigo));
        newICMS[8] = line;

        vICMSDeson = procurarTagPersistencia("pszvICMSDeson", ISM);
        // motDesICMS is read only when vICMSDeson is present. Otherwise both tags are written
        // empty.
        if (!fnTaVazio(vICMSDeson)) {
            // The value is written as given, not reformatted to 2 decimals as it is in
            // fnTratarICMS40.
            line = TagLineBuilder.build("ICMSvICMSDeson", codigo, vICMSDeson);
            newICMS[9] = line;

            line = "ICMSmotDesICMS" + codigo + procurarTagPersistencia("pszmotDesICMS", ISM);
            newICMS[10] = line;
        } else {
            line = TagLineBuilder.build("ICMSvICMSDeson", codigo, "");
            newICMS[9] = line;

            line = TagLineBuilder.build("ICMSmotDesICMS", codigo, "");
            newICMS[10] = line;
        }

        String value = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        if (Integer.parseInt(value) >= 400) {

            String fcpst = procurarTagPersistencia("pszpFCPST", ISM);
            if (!fnTaVazio(fcpst)) {
                pFCPST = Double.valueOf(fcpst);
                vFCPST = (pFCPST / 100) * vBCST;
                vFCPST = Utils.arredondarTruncar(vFCPST, 2, context);
                vBCFCPST = vBCST;

                line = TagValueFormatter.format(vBCFCPST, this, "%.2f", new StringBuilder("ICMSvBCFCPST").append(codigo));
                newICMS[11] = line;

                line = TagValueFormatter.format(pFCPST, this, "%.2f", new StringBuilder("ICMSpFCPST").append(codigo));
                newICMS[12] = line;

                line = TagValueFormatter.format(vFCPST, this, "%.2f", new StringBuilder("ICMSvFCPST").append(codigo));
                newICMS[13] = line;
            } else {
                line = TagLineBuilder.build("ICMSvBCFCPST", codigo, "");
                newICMS[11] = line;

                line = TagLineBuilder.build("ICMSpFCPST", codigo, "");
                newICMS[12] = line;

                line = TagLineBuilder.build("ICMSvFCPST", codigo, "");
                newICMS[13] = line;
            }
        }

        return newICMS;
    }

    /**
     * No tax is calculated here and det is not read. Only the origin, CST and relief fields are
     * copied.
     */
    private String[] fnTratarICMS40(String[] ISM, String[] det) {
        String[] newICMS = new String[5];
        String line = null;
        String codigo;
        String cst = null;

        line = ISM[0];
        newICMS[0] = line;

        codigo = D_CERQUILHA;
        line = "ICMSorig" + codigo + procurarTagPersistencia("pszOrig", ISM);
        newICMS[1] = line;

        cst = procurarTagPersistencia("pszCST", ISM);
        line = "ICMSCST" + codigo + cst;
        newICMS[2] = line;

        String vICMSDeson = procurarTagPersistencia("pszvICMSDeson", ISM);
        if (!fnTaVazio(vICMSDeson)) {
            // A non-empty vICMSDeson must parse as a number, and it is rewritten with 2 decimals.
            line = TagValueFormatter.format(Double.valueOf(vICMSDeson), this, "%.2f",
                    new StringBuilder("ICMSvICMSDeson").append(codigo));
            newICMS[3] = line;
        } else {
            line = TagLineBuilder.build("ICMSvICMSDeson", codigo, "");
            newICMS[3] = line;
        }

        // motDesICMS is written whether or not vICMSDeson is present.
        line = "ICMSmotDesICMS" + codigo + procurarTagPersistencia("pszmotDesICMS", ISM);
        newICMS[4] = line;

        return newICMS;
    }

    /**
     * Slots are filled out of index order, and vICMS belongs in slot 10, after the deferral fields
     * in 7 to 9.
     */
    private String[] fnTratarICMS51(String[] ISM, String[] det) {
        String[] newICMS = new String[14];
        String line = null;
        String codigo;
        String cst = null;
        String modalidadeBC = null;

        double vBC = 0;
        double pICMS = 0;
        double vICMS = 0;
        double vFCP = 0;
        double vBCFCP = 0;
        double pFCP = 0;

        double precoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", det));
        double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", det));
        double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc", det));
        double outrasDespesas = Double.valueOf(procurarTagPersistencia("pszvOutr", det));

        // The base is computed even when pICMS is empty, because the FCP block below still uses
        // it.
        vBC = ItemTaxBaseCalculator.calculate(precoUnitario, quantidade, outrasDespesas, desconto);

        vBC = Utils.arredondarTruncar(vBC, 2, context);

        String pICMSStr = procurarTagPersistencia("pszpICMS", ISM);
        // An empty pICMS writes vBC, pICMS and vICMS as empty tags even though a base was
        // computed.
        if (!fnTaVazio(pICMSStr)) {
            pICMS = Double.valueOf(pICMSStr);

            vICMS = (pICMS / 100) * vBC;
            vICMS = Utils.arredondarTruncar(vICMS, 2, context);

            // codigo is set in both branches because it is used before the common assignment
            // further down.
            codigo = D_CERQUILHA;
            line = TagValueFormatter.format(vBC, this, "%.2f", new StringBuilder("ICMSvBC").append(codigo));
            newICMS[5] = line;

            line = TagValueFormatter.format(pICMS, this, "%.2f", new StringBuilder("ICMSpICMS").append(codigo));
            newICMS[6] = line;

            line = TagValueFormatter.format(vICMS, this, "%.2f", new StringBuilder("ICMSvICMS").append(codigo));
            newICMS[10] = line;

        } else {
            codigo = D_CERQUILHA;
            line = ClosingParenLogFormatter2.concat(new StringBuilder("ICMSvBC"), codigo, "");
            newICMS[5] = line;

            line = TagLineBuilder.build("ICMSpICMS", codigo, "");
            newICMS[6] = line;

            line = TagLineBuilder.build("ICMSvICMS", codigo, "");
            newICMS[10] = line;
        }

        line = ISM[0];
        newICMS[0] = line;

        codigo = D_CERQUILHA;
        line = "ICMSorig" + codigo + procurarTagPersistencia("pszOrig", ISM);
        newICMS[1] = line;

        cst = procurarTagPersistencia("pszCST", ISM);
        line = "ICMSCST" + codigo + cst;
        newICMS[2] = line;

        modalidadeBC = procurarTagPersistencia("pszModBC", ISM);
        line = "ICMSModBC" + codigo + modalidadeBC;
        newICMS[3] = line;

        // pRedBC, vICMSOp, pDif and vICMSDif are copied as text only. None of them changes vBC or
        // vICMS.
        line = "ICMSpRedBC" + codigo + procurarTagPersistencia("pszpRedBC", ISM);
        newICMS[4] = line;

        line = "ICMSvICMSOp" + codigo + procurarTagPersistencia("pszvICMSOp", ISM);
        newICMS[7] = line;

        line = "ICMSpDif" + codigo + procurarTagPersistencia("pszpDif", ISM);
        newICMS[8] = line;

        line = "ICMSvICMSDif" + codigo + procurarTagPersistencia("pszvICMSDif", ISM);
        newICMS[9] = line;

        String value = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        if (Integer.parseInt(value) >= 400) {

            // FCP uses the unreduced item base, whether or not pICMS was given.
            String fcp = procurarTagPersistencia("pszpFCP", ISM);
            if (!fnTaVazio(fcp)) {
                pFCP = Double.valueOf(fcp);
                vFCP = (pFCP / 100) * vBC;
                vFCP = Utils.arredondarTruncar(vFCP, 2, context);

                vBCFCP = vBC;

                line = TagValueFormatter.format(vBCFCP, this, "%.2f", new StringBuilder("ICMSvBCFCP").append(codigo));
                newICMS[11] = line;

                line = TagValueFormatter.format(pFCP, this, "%.2f", new StringBuilder("ICMSpFCP").append(codigo));
                newICMS[12] = line;

                line = TagValueFormatter.format(vFCP, this, "%.2f", new StringBuilder("ICMSvFCP").append(codigo));
                newICMS[13] = line;
            } else {
                line = TagLineBuilder.build("ICMSvBCFCP", codigo, "");
                newICMS[11] = line;

                line = TagLineBuilder.build("ICMSpFCP", codigo, "");
                newICMS[12] = line;

                line = TagLineBuilder.build("ICMSvFCP", codigo, "");
                newICMS[13] = line;
            }
        }
        return newICMS;
    }

    /**
     * Builds ICMS tag arrays for the NFC-e, each entry as tag name + D_CERQUILHA + value. Empty inputs
     * still emit the tag name with an empty value, so each slot keeps its position.
     */

    //Tratamento dos ICMS 60 e suas tags
    private String[] fnTratarICMS60(String[] valor,String[] item){

        //Posições do retorno
        //[0]  Tipo de Tributação ICMS
        //[1]  Orígem do ICMS
        //[2]  Código CST
        //[3]  Valor da BC ST retido
        //[4]  Valor do ICMS substituto
        //[5]  Valor do ICMS ST retido
        //[6]  Valor BCST Retido para FCP
        //[7]  Valor percetual FCP
        //[8]  Valor retido FCP
        //[9]  Porcentagem ST
        //[10] Aliquota de Redução BC
        //[11] Valor BC Efetiva
        //[12] ICMS Efetivo
        //[13] Valor do ICMS efetivo

        String persisteICMS[] = new String[14];
        // Stays 0 unless both vBCSTRet and vICMSSubstituto are filled, so the FCP ST base and
        // value below then come out as 0.00.
        double valorICMSSTRet=0;

        //Tipo de tributação ICMS
        persisteICMS[0] = valor[0];

        //Origem do ICMS
        persisteICMS[1] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("pszOrig",valor);

        //Código CST
        persisteICMS[2] = TagBuilder.start("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST",valor)).toString();

        // Both fields must be non-empty to be written; if either is empty, both tags go out with
        // empty values.
        String vBCSTRet = procurarTagPersistencia("pszvBCSTRet", valor);
        String vICMSSubstituto = procurarTagPersistencia("pszvICMSSubstituto", valor);

        //Verifica se a tag esta vazia, senão preenche normalmente
        if(!fnTaVazio(vBCSTRet) && !fnTaVazio(vICMSSubstituto)) {
            //Valor da BC ST
            valorICMSSTRet = Double.valueOf(vBCSTRet);
            // vBCSTRet is parsed and reformatted with 2 decimals, while vICMSSubstituto is copied
            // as text unchanged.
            persisteICMS[3] = ValueFormatter.format(valorICMSSTRet, this,"%.2f", TagBuilder.start("ICMSvBCSTRet", D_CERQUILHA));

            //Valor do ICMS substituto
            persisteICMS[4] = TagJoiner.join("ICMSvICMSSubstituto", D_CERQUILHA, vICMSSubstituto);
        }else{//Retorno vazio na tag
            //Valor da BC ST
            persisteICMS[3] = TagJoiner.join("ICMSvBCSTRet", D_CERQUILHA, "");

            //Valor do ICMS substituto
            persisteICMS[4] = TagJoiner.join("ICMSvICMSSubstituto", D_CERQUILHA, "");
        }

        //Verifica se a tag esta vazia, senão preenche normalmente
        if (!fnTaVazio(procurarTagPersistencia("pszvICMSSTRet", valor))) {
            //Valor do ICMS ST Ret
            persisteICMS[5] = ValueFormatter.format(Double.valueOf(procurarTagPersistencia("pszvICMSSTRet",valor)), this,"%.2f", TagBuilder.start("ICMSvICMSSTRet", D_CERQUILHA));
        } else {
            persisteICMS[5] = TagJoiner.join("ICMSvICMSSTRet", D_CERQUILHA, "");
        }

        //Verifica a versao NT
        int versaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
        // Below version 400, slots 6 to 13 are never assigned and stay null in the returned array.
        // A non-numeric VersaoNT makes Integer.parseInt throw NumberFormatException.
        if (versaoNT >= 400) {

            //Verifica se a tag esta vazia, senão preenche normalmente
            if (!fnTaVazio(procurarTagPersistencia("pszpFCPSTRet", valor))) {
                //Valor BCST Retido para FCP
                persisteICMS[6] = ValueFormatter.format(valorICMSSTRet, this,"%.2f", TagBuilder.start("ICMSvBCFCPSTRet", D_CERQUILHA));

                //Valor percentual FCP
                persisteICMS[7] = ValueFormatter.format(Double.valueOf(procurarTagPersistencia("pszpFCPSTRet",valor)), this,"%.2f", TagBuilder.start("ICMSpFCPSTRet", D_CERQUILHA));

                //Valor FCP retido
                double valorRetidoFCP = arredondarTruncar((Double.valueOf(procurarTagPersistencia("pszpFCPSTRet",valor)) / 100) * valorICMSSTRet, 2, context);
                // Retained FCP is pFCPSTRet percent of vBCSTRet, e.g. base 100.00 at 2 gives 2.00.
                persisteICMS[8] = ValueFormatter.format(valorRetidoFCP, this,"%.2f", TagBuilder.start("ICMSvFCPSTRet", D_CERQUILHA));
            }else{
                //Valor BCST Retido para FCP
                persisteICMS[6] = TagJoiner.join("ICMSvBCFCPSTRet", D_CERQUILHA, "");

                //Valor percentual FCP
                persisteICMS[7] = TagJoiner.join("ICMSpFCPSTRet", D_CERQUILHA, "");

                //Valor FCP retido
                persisteICMS[8] = TagJoiner.join("ICMSvFCPSTRet", D_CERQUILHA, "");
            }

            //Porcentagem ST
            persisteICMS[9] = TagBuilder.start("ICMSpST", D_CERQUILHA).append(procurarTagPersistencia("pszpST", valor)).toString();

            //Verifica se a tag esta exixte, senão preenche normalmente
            if (!fnTaVazio(procurarTagPersistencia("pszpRedBCEfet", valor))) {
                //Aliquota de redução BC
                persisteICMS[10] = TagJoiner.join("ICMSpRedBCEfet", D_CERQUILHA, procurarTagPersistencia("pszpRedBCEfet",valor));

                //Valor da BC efetivo
                persisteICMS[11] = TagBuilder.start("ICMSvBCEfet", D_CERQUILHA).append(procurarTagPersistencia("pszvBCEfet", valor)).toString();

                //Valor ICMS efetivo
                persisteICMS[12] = TagBuilder.start("ICMSpICMSEfet", D_CERQUILHA).append(procurarTagPersistencia("pszpICMSEfet", valor)).toString();

                //Valor do ICMS efetivo
                persisteICMS[13] = TagBuilder.start("ICMSvICMSEfet", D_CERQUILHA).append(procurarTagPersistencia("pszvICMSEfet", valor)).toString();
            }else{
                //Aliquota de redução BC
                persisteICMS[10] = TagJoiner.join("ICMSpRedBCEfet", D_CERQUILHA, "");

                //Valor da BC efetivo
                persisteICMS[11] = TagJoiner.join("ICMSvBCEfet", D_CERQUILHA, "");

                //Valor ICMS efetivo
                persisteICMS[12] = TagJoiner.join("ICMSpICMSEfet", D_CERQUILHA, "");

                //Valor do ICMS efetivo
                persisteICMS[13] = TagJoiner.join("ICMSvICMSEfet", D_CERQUILHA, "");
            }
        }

        return persisteICMS;
    }

    //Tratamento dos ICMS 70 e suas tags
    private String[] fnTratarICMS70(String[] valor,String[] item){
        // Slots 16 to 21 are only filled when VersaoNT is 400 or more; otherwise they stay null.
        String valorICMS70[] = new String[22];

        // All four item fields must parse as numbers. An empty discount or vOutr makes
        // Double.valueOf throw NumberFormatException.
        double valorUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", item));
        double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", item));
        double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc", item));
        double vOutros = Double.valueOf(procurarTagPersistencia("pszvOutr", item));
        double valorsTotal = ItemCalculator.total(valorUnitario, quantidade, vOutros, desconto);

        //Valor Total
        double valorTotal;
        // The item total, passed through arredondarTruncar with 2 places, becomes the ICMS base.
        valorTotal = Utils.arredondarTruncar(valorsTotal, 2, context);

        //ICMS
        double vICMS = Double.valueOf(procurarTagPersistencia("pszpICMS", valor));
        // pRedBC is not applied to this base; it is only echoed into its tag in slot 4.
        double vBC = valorTotal;
        // Own ICMS, e.g. base 100.00 at 18 percent gives 18.00. It is needed before the ST value,
        // which subtracts it.
        double vPICMS = Utils.arredondarTruncar((vBC * (vICMS / 100)), 2, context);

        //Base de Calculo do ICMS ST
        double vMVAST=0;
        // pMVAST is optional; when empty the margin is 0 and the ST base equals the item total.
        if (!fnTaVazio(procurarTagPersistencia("pszpMVAST", valor)))
            vMVAST = Double.valueOf(procurarTagPersistencia("pszpMVAST", valor));

        // e.g. total 100.00 with MVA 40 gives an ST base of 140.00.
        double vBCST = (valorTotal * (vMVAST / 100)) + valorTotal;
        vBCST = arredondarTruncar(vBCST, 2, context);

        //Valor ICMS ST
        double vICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", valor));
        // ST is charged only on the part not covered by own ICMS, e.g. 140.00 at 18 percent is
        // 25.20, minus 18.00 gives 7.20.
        double vPICMSST = Utils.arredondarTruncar((vBCST * (vICMSST / 100)) - vPICMS, 2, context);

        valorICMS70[0] = valor[0];
        valorICMS70[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", valor);
        valorICMS70[2] = TagBuilder.start("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", valor)).toString();
        valorICMS70[3] = TagBuilder.start("ICMSModBC", D_CERQUILHA).append(procurarTagPersistencia("pszModBC", valor)).toString();
        valorICMS70[4] = TagBuilder.start("ICMSpRedBC", D_CERQUILHA).append(procurarTagPersistencia("pszpRedBC", valor)).toString();
        valorICMS70[5] = ValueFormatter.format(vBC, this,"%.2f", TagBuilder.start("ICMSvBC", D_CERQUILHA));
        valorICMS70[6] = ValueFormatter.format(vICMS, this,"%.2f", TagBuilder.start("ICMSpICMS", D_CERQUILHA));
        valorICMS70[7] = ValueFormatter.format(vPICMS, this,"%.2f", TagBuilder.start("ICMSvICMS", D_CERQUILHA));

        valorICMS70[8] = TagBuilder.start("ICMSModBCST", D_CERQUILHA).append(procurarTagPersistencia("pszModBCST", valor)).toString();
        // The raw pMVAST text is written even when empty, although 0 was used in the calculation.
        valorICMS70[9] = TagBuilder.start("ICMSpMVAST", D_CERQUILHA).append(procurarTagPersistencia("pszpMVAST", valor)).toString();
        valorICMS70[10] = TagBuilder.start("ICMSpRedBCST", D_CERQUILHA).append(procurarTagPersistencia("pszpRedBCST", valor)).toString();
        valorICMS70[11] = ValueFormatter.format(vBCST, this,"%.2f", TagBuilder.start("ICMSvBCST", D_CERQUILHA));
        valorICMS70[12] = ValueFormatter.format(vICMSST, this,"%.2f", TagBuilder.start("ICMSpICMSST", D_CERQUILHA));
        valorICMS70[13] = ValueFormatter.format(vPICMSST, this,"%.2f", TagBuilder.start("ICMSvICMSST", D_CERQUILHA));

        //Verifica se a tag esta vazia, senão preenche normalmente
        if(!fnTaVazio(procurarTagPersistencia("pszvICMSDeson", valor)) && !fnTaVazio(procurarTagPersistencia("pszmotDesICMS", valor))){
            //Valor ICMS deson
            valorICMS70[14] = TagJoiner.join("ICMSvICMSDeson", D_CERQUILHA, procurarTagPersistencia("pszvICMSDeson", valor));

            //Motivo desonerar ICMS
            valorICMS70[15] = TagJoiner.join("ICMSmotDesICMS", D_CERQUILHA, procurarTagPersistencia("pszmotDesICMS", valor));
        }else{
            //Valor ICMS deson
            valorICMS70[14] = TagJoiner.join("ICMSvICMSDeson", D_CERQUILHA, "");

            //Motivo desonerar ICMS
            valorICMS70[15] = TagJoiner.join("ICMSmotDesICMS", D_CERQUILHA, "");
        }

        //Verifica a versao NT
        int versaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
        if (versaoNT >= 400) {
            // vFCPX stays 0 when pFCP is empty, so the FCP ST value below is then not reduced.
            double vBCFCPX=0, vFCPX=0;
            //Verifica se a tag esta vazia, senão preenche normalmente
            if (!fnTaVazio(procurarTagPersistencia("pszpFCP", valor))){
                //vBC
                vBCFCPX = vBC;
                // The FCP base is the same as the ICMS base vBC.
                valorICMS70[16] = ValueFormatter.format(vBCFCPX, this,"%.2f", TagBuilder.start("ICMSvBCFCP", D_CERQUILHA));

                //PBCFCP
                valorICMS70[17] = ValueFormatter.format(Double.valueOf(procurarTagPersistencia("pszpFCP", valor)), this,"%.2f", TagBuilder.start("ICMSpFCP", D_CERQUILHA));

                //Valor FCP
                vFCPX = Utils.arredondarTruncar(vBC * (Double.valueOf(procurarTagPersistencia("pszpFCP", valor)) / 100), 2, context);
                valorICMS70[18] = ValueFormatter.format(vFCPX, this,"%.2f", TagBuilder.start("ICMSvFCP", D_CERQUILHA));
            }else{
                //vBC
                valorICMS70[16] = TagJoiner.join("ICMSvBCFCP", D_CERQUILHA, "");

                //PBCFCP
                valorICMS70[17] = TagJoiner.join("ICMSpFCP", D_CERQUILHA, "");

                //Valor FCP
                valorICMS70[18] = TagJoiner.join("ICMSvFCP", D_CERQUILHA, "");
            }

            //Verifica se a tag esta vazia, senão preenche normalmente
            if (!fnTaVazio(procurarTagPersistencia("pszpFCPST", valor))){
                //vBCFCPST
                valorICMS70[19] = ValueFormatter.format(vBCST, this,"%.2f", TagBuilder.start("ICMSvBCFCPST", D_CERQUILHA));

                //pFCPST
                valorICMS70[20] = ValueFormatter.format(Double.valueOf(procurarTagPersistencia("pszpFCPST", valor)), this,"%.2f", TagBuilder.start("ICMSpFCPST", D_CERQUILHA));

                //vFCPST
                double vFCPST = Utils.arredondarTruncar(vBCST * (Double.valueOf(procurarTagPersistencia("pszpFCPST", valor)) / 100) - vFCPX, 2, context);
                // FCP ST is net of plain FCP, e.g. 140.00 at 2 percent is 2.80, minus FCP 2.00 on
                // 100.00 gives 0.80.
                valorICMS70[21] = ValueFormatter.format(vFCPST, this,"%.2f", TagBuilder.start("ICMSvFCPST", D_CERQUILHA));
            }else{
                //vBCFCPST
                valorICMS70[19] = TagJoiner.join("ICMSvBCFCPST", D_CERQUILHA, "");

                //pFCPST
                valorICMS70[20] = TagJoiner.join("ICMSpFCPST", D_CERQUILHA, "");

                //vFCPST
                valorICMS70[21] = TagJoiner.join("ICMSvFCPST", D_CERQUILHA, "");
            }
        }

        return valorICMS70;
    }

    //Tratamento dos ICMS 90 e suas tags
    private String[] fnTratarICMS90(String[] valor,String[] item){
        // Slots 16 to 21 stay null when VersaoNT is below 400.
        String valorICMS90[] = new String[22];

        //Valores do produto
        double valorUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", item));
        double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", item));
        double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc", item));
        // Item total rounded to 2 places. It is reused as the ICMS base and later overwritten with
        // the ST base.
        double totalBCICMS = arredondarTruncar(ItemCalculator.total(valorUnitario, quantidade, Double.valueOf(procurarTagPersistencia("pszvOutr", item)), desconto), 2, context);

        //Base do ICMS, valor do ICMS e base do ICMS ST, reaproveitados no FCP
        double vBCPenRet=0, valorICMS=0, vBCST=0;

        // Own ICMS is computed only when a modBC is given; otherwise slots 3 to 7 are written
        // empty and valorICMS stays 0.
        String modBC = procurarTagPersistencia("pszModBC", valor);
        if(!fnTaVazio(modBC)){
            //Porcentagem de redução BC
            String pRedBC = procurarTagPersistencia("pszpRedBC", valor);
            // A reduction lowers the base, e.g. 100.00 with pRedBC 20 gives 80.00. At 18 percent
            // ICMS that is 14.40.
            if(!fnTaVazio(pRedBC))
                vBCPenRet = arredondarTruncar(totalBCICMS - (Double.valueOf(pRedBC)/100) * totalBCICMS, 2, context);
            else
                vBCPenRet = totalBCICMS;

            //Calculo para ICMS
            double pICMS = Double.valueOf(procurarTagPersistencia("pszpICMS", valor));
            // pszpICMS must parse as a number whenever modBC is present.
            valorICMS = arredondarTruncar((pICMS/100) * vBCPenRet, 2, context);

            valorICMS90[3] = TagAppender.append(new StringBuilder("ICMSModBC"), D_CERQUILHA, modBC);
            valorICMS90[4] = ValueFormatter.format(vBCPenRet, this,"%.2f", TagBuilder.start("ICMSvBC", D_CERQUILHA));
            valorICMS90[5] = TagJoiner.join("ICMSpRedBC", D_CERQUILHA, pRedBC);
            valorICMS90[6] = ValueFormatter.format(pICMS, this,"%.2f", TagBuilder.start("ICMSpICMS", D_CERQUILHA));
            valorICMS90[7] = ValueFormatter.format(valorICMS, this,"%.2f", TagBuilder.start("ICMSvICMS", D_CERQUILHA));
        }else{//Retorno vazio na tag
            valorICMS90[3] = TagAppender.append(new StringBuilder("ICMSModBC"), D_CERQUILHA, "");
            valorICMS90[4] = TagJoiner.join("ICMSvBC", D_CERQUILHA, "");
            valorICMS90[5] = TagJoiner.join("ICMSpRedBC", D_CERQUILHA, "");
            valorICMS90[6] = TagJoiner.join("ICMSpICMS", D_CERQUILHA, "");
            valorICMS90[7] = TagJoiner.join("ICMSvICMS", D_CERQUILHA, "");
        }

        // From here totalBCICMS holds the ST base; the own ICMS base remains in vBCPenRet.
        String modBCST = procurarTagPersistencia("pszModBCST", valor);
        if(!fnTaVazio(modBCST)){
            String pMVAST = procurarTagPersistencia("pszpMVAST", valor);
            String pRedBCST = procurarTagPersistencia("pszpRedBCST", valor);

            //O MVA tem prioridade sobre a redução da BC ST
            if (!fnTaVazio(pMVAST))
                totalBCICMS = arredondarTruncar((Double.valueOf(pMVAST) / 100) * totalBCICMS + totalBCICMS, 2, context);
            else if (!fnTaVazio(pRedBCST))
                totalBCICMS = arredondarTruncar(totalBCICMS - (Double.valueOf(pRedBCST) / 100) * totalBCICMS, 2, context);

            double pST = Double.valueOf(procurarTagPersistencia("pszpICMSST", valor));
            // Own ICMS is subtracted, e.g. an ST base of 140.00 at 18 percent is 25.20, minus
            // 14.40 gives 10.80. It uses 0 when modBC was empty, so this block must run after the
            // modBC block.
            double vICMSST = arredondarTruncar((pST/100) * totalBCICMS - valorICMS, 2, context);

            valorICMS90[8] = TagAppender.append(new StringBuilder("ICMSModBCST"), D_CERQUILHA, modBCST);
            valorICMS90[9] = TagJoiner.join("ICMSpMVAST", D_CERQUILHA, pMVAST);
            valorICMS90[10] = TagJoiner.join("ICMSpRedBCST", D_CERQUILHA, pRedBCST);
            valorICMS90[11] = ValueFormatter.format(totalBCICMS, this,"%.2f", TagBuilder.start("ICMSvBCST", D_CERQUILHA));
            valorICMS90[12] = ValueFormatter.format(pST, this,"%.2f", TagBuilder.start("ICMSpICMSST", D_CERQUILHA));
            valorICMS90[13] = ValueFormatter.format(vICMSST, this,"%.2f", TagBuilder.start("ICMSvICMSST", D_CERQUILHA));
            // The adjusted ST base is kept for FCP ST; it stays 0 when modBCST is empty.
            vBCST = totalBCICMS;
        }else{//Retorno vazio na tag
            valorICMS90[8] = TagAppender.append(new StringBuilder("ICMSModBCST"), D_CERQUILHA, "");
            valorICMS90[9] = TagJoiner.join("ICMSpMVAST", D_CERQUILHA, "");
            valorICMS90[10] = TagJoiner.join("ICMSpRedBCST", D_CERQUILHA, "");
            valorICMS90[11] = TagJoiner.join("ICMSvBCST", D_CERQUILHA, "");
            valorICMS90[12] = TagJoiner.join("ICMSpICMSST", D_CERQUILHA, "");
            valorICMS90[13] = TagJoiner.join("ICMSvICMSST", D_CERQUILHA, "");
        }

        // Origin and CST do not depend on the calculations above, so their position in the method
        // does not matter.
        valorICMS90[0] = valor[0];
        valorICMS90[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", valor);
        valorICMS90[2] = TagBuilder.start("ICMSCST", D_CERQUILHA).append(procurarTagPersistencia("pszCST", valor)).toString();

        //Verifica se a tag esta vazia, senão preenche normalmente
        if(!fnTaVazio(procurarTagPersistencia("pszvICMSDeson", valor)) && !fnTaVazio(procurarTagPersistencia("pszmotDesICMS", valor))){
            valorICMS90[14] = TagJoiner.join("ICMSvICMSDeson", D_CERQUILHA, procurarTagPersistencia("pszvICMSDeson", valor));
            valorICMS90[15] = TagJoiner.join("ICMSmotDesICMS", D_CERQUILHA, procurarTagPersistencia("pszmotDesICMS", valor));
        }else{//Retorno vazio na tag
            valorICMS90[14] = TagJoiner.join("ICMSvICMSDeson", D_CERQUILHA, "");
            valorICMS90[15] = TagJoiner.join("ICMSmotDesICMS", D_CERQUILHA, "");
        }

        //Verifica a versao NT
        int versaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
        if (versaoNT >= 400) {
            //Verifica se a tag esta vazia, senão preenche normalmente
            if (!fnTaVazio(procurarTagPersistencia("pszpFCP", valor))){
                double pFCP = Double.valueOf(procurarTagPersistencia("pszpFCP", valor));
                // The FCP base is the reduced ICMS base vBCPenRet, not the raw item total.
                double vFCPX = Utils.arredondarTruncar((pFCP / 100) * vBCPenRet, 2, context);

                //vBC
                valorICMS90[16] = ValueFormatter.format(vBCPenRet, this,"%.2f", TagBuilder.start("ICMSvBCFCP", D_CERQUILHA));

                //PBCFCP
                valorICMS90[17] = ValueFormatter.format(pFCP, this,"%.2f", TagBuilder.start("ICMSpFCP", D_CERQUILHA));

                //Valor FCP
                valorICMS90[18] = ValueFormatter.format(vFCPX, this,"%.2f", TagBuilder.start("ICMSvFCP", D_CERQUILHA));
            }else{
                //vBC
                valorICMS90[16] = TagJoiner.join("ICMSvBCFCP", D_CERQUILHA, "");

                //PBCFCP
                valorICMS90[17] = TagJoiner.join("ICMSpFCP", D_CERQUILHA, "");

                //Valor FCP
                valorICMS90[18] = TagJoiner.join("ICMSvFCP", D_CERQUILHA, "");
            }

            //Verifica se a tag esta vazia, senão preenche normalmente
            if (!fnTaVazio(procurarTagPersistencia("pszpFCPST", valor))){
                double pFCPST = Double.valueOf(procurarTagPersistencia("pszpFCPST", valor));
                // Unlike ICMS 70, plain FCP is not subtracted here, e.g. 140.00 at 2 percent gives
                // 2.00.
                double vFCPST = Utils.arredondarTruncar((pFCPST / 100) * vBCST, 2, context);
                //vBCFCPST
                valorICMS90[19] = ValueFormatter.format(vBCST, this,"%.2f", TagBuilder.start("ICMSvBCFCPST", D_CERQUILHA));

                //pFCPST
                valorICMS90[20] = ValueFormatter.format(pFCPST, this,"%.2f", TagBuilder.start("ICMSpFCPST", D_CERQUILHA));

                //vFCPST
                valorICMS90[21] = ValueFormatter.format(vFCPST, this,"%.2f", TagBuilder.start("ICMSvFCPST", D_CERQUILHA));
            }else{
                //vBCFCPST
                valorICMS90[19] = TagJoiner.join("ICMSvBCFCPST", D_CERQUILHA, "");

                //pFCPST
                valorICMS90[20] = TagJoiner.join("ICMSpFCPST", D_CERQUILHA, "");

                //vFCPST
                valorICMS90[21] = TagJoiner.join("ICMSvFCPST", D_CERQUILHA, "");
            }
        }

        return valorICMS90;
    }

    /**
     * Each method below returns a fixed-size array for one ICMS group. Index 0 is copied from the
     * first ICMS entry, and every later index holds a tag name joined to its value by D_CERQUILHA.
     */

    /**
     * Trata dados para impressao dos dados do ICMS da Part.
     *
     * @param straDadosIcms Tags referntes ao ICMS
     * @param straDadosItem Tags do item
     * @return String array contendo as informacoes a serem impressas
     */
    private String[] fnTratarICMSPart(String[] straDadosIcms, String[] straDadosItem) {
        // Sixteen slots, and every index from 0 to 15 is assigned below.
        String[] stra_Retorno = new String[16];
        double tempTotProd;
        double Quant;
        double tempDesc;
        double tempOutr;
        double tempIcms;
        double tempIgstRet;
        double dbl_Bc;

        // Lendo valores da tabela de persistencia
        double dbl_VUnProd = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", straDadosItem));
        Quant = Double.valueOf(procurarTagPersistencia("pszQuantidade", straDadosItem));
        tempDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", straDadosItem));
        tempOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", straDadosItem));
        double imposto = Double.valueOf(procurarTagPersistencia("pszpICMS", straDadosIcms));
        double aliquotaICMS = Double.valueOf(procurarTagPersistencia("pszpICMSST", straDadosIcms));

        tempTotProd = ItemTaxBaseCalculator.calculate(dbl_VUnProd, Quant, tempOutr, tempDesc);
        // The item total is rounded to two decimals before any rate is applied, so every tax value
        // is computed on the same value that is printed as the base.
        tempTotProd = arredondarTruncar(tempTotProd, 2, context);

        // A aliquota e arredondada antes de ser aplicada sobre o total do item
        tempIcms = arredondarTruncar((arredondarTruncar((imposto / 100), 2, context) * tempTotProd), 2, context);
        tempIgstRet = arredondarTruncar((arredondarTruncar((aliquotaICMS / 100), 2, context) *
                tempTotProd), 2, context);

        // Preenche campos
        stra_Retorno[0] = straDadosIcms[0];
        stra_Retorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", straDadosIcms);
        stra_Retorno[2] = TagOpener.open("ICMSCST", D_CERQUILHA) + procurarTagPersistencia("pszCST", straDadosIcms);
        stra_Retorno[3] = TagOpener.open("ICMSModBC", D_CERQUILHA) + procurarTagPersistencia("pszModBC", straDadosIcms);

        // The base equals the rounded item total; pszpRedBC is copied to the output but not
        // applied here.
        dbl_Bc = tempTotProd;
        stra_Retorno[4] = NumberFormatter.format(dbl_Bc, this, "%.2f", TagOpener.open("ICMSvBC", D_CERQUILHA));
        stra_Retorno[5] = TagOpener.open("ICMSpRedBC", D_CERQUILHA) + procurarTagPersistencia("pszpRedBC", straDadosIcms);
        stra_Retorno[6] = NumberFormatter.format(imposto, this, "%.2f", TagOpener.open("ICMSpICMS", D_CERQUILHA));
        stra_Retorno[7] = NumberFormatter.format(tempIcms, this, "%.2f", TagOpener.open("ICMSvICMS", D_CERQUILHA));
        // ICMSST - ICMS RETIDO
        stra_Retorno[8] = TagOpener.open("ICMSModBCST", D_CERQUILHA) + procurarTagPersistencia("pszModBCST", straDadosIcms);                           // ICMSST - Modalidade de determinacao da BC do ICMS ST
        stra_Retorno[9] = TagOpener.open("ICMSpMVAST", D_CERQUILHA) + procurarTagPersistencia("pszpMVAST", straDadosIcms);                              // ICMSST - Percentual da margem de valor Adicionado do ICMS ST
        stra_Retorno[10] = TagOpener.open("ICMSpRedBCST", D_CERQUILHA) + procurarTagPersistencia("pszpRedBCST", straDadosIcms);                         // ICMSST - Percentual da Reducao de BC do ICMS ST
        stra_Retorno[11] = TagOpener.open("ICMSvBCST", D_CERQUILHA) + procurarTagPersistencia("pszvBCST", straDadosIcms);                                // ICMSST - Valor da BC do ICMS ST
        stra_Retorno[12] = NumberFormatter.format(aliquotaICMS, this, "%.2f", TagOpener.open("ICMSpICMSST", D_CERQUILHA));        // ICMSST - Aliquota do imposto do ICMS ST
        stra_Retorno[13] = NumberFormatter.format(tempIgstRet, this, "%.2f", TagOpener.open("ICMSvICMSST", D_CERQUILHA));        // ICMSST - Valor do ICMS ST
        stra_Retorno[14] = TagOpener.open("ICMSpBCOp", D_CERQUILHA) + procurarTagPersistencia("pszpBCOp", straDadosIcms);                                // ICMSST - Percentual da BC operacao propria
        stra_Retorno[15] = TagOpener.open("ICMSUFST", D_CERQUILHA) + procurarTagPersistencia("pszmotDesICMS", straDadosIcms);

        return stra_Retorno;
    }

    /**
     * Trata dados para impressao dos dados do ICMSST.
     *
     * @param straDadosIcms Tags referntes ao ICMS
     * @param straDadosItem Tags do item
     * @return String array com as tags para emissao do ICMSST
     */
    private String[] fnTratarICMSST(String[] straDadosIcms, String[] straDadosItem) {
        // Array para preenchimento dos dados de saida
        String[] stra_Retorno = new String[7];

        // Preenche campos
        stra_Retorno[0] = straDadosIcms[0];
        // All values in this group are copied as stored, without parsing, so empty tags produce
        // empty values rather than exceptions.
        stra_Retorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", straDadosIcms);
        stra_Retorno[2] = TagOpener.open("ICMSCST", D_CERQUILHA) + procurarTagPersistencia("pszCST", straDadosIcms);
        stra_Retorno[3] = TagOpener.open("ICMSvBCSTRet", D_CERQUILHA) + procurarTagPersistencia("pszvBCSTRet", straDadosIcms);
        stra_Retorno[4] = TagOpener.open("ICMSvICMSSTRet", D_CERQUILHA) + procurarTagPersistencia("pszvICMSSTRet", straDadosIcms);
        stra_Retorno[5] = TagOpener.open("ICMSvBCSTDest", D_CERQUILHA) + procurarTagPersistencia("pszvBCSTDest", straDadosIcms);
        stra_Retorno[6] = TagOpener.open("ICMSvICMSSTDest", D_CERQUILHA) + procurarTagPersistencia("pszvICMSSTDest", straDadosIcms);

        return stra_Retorno;
    }

    /**
     * Empresa do Simples Nacional (101) - Trata dados para impressao dos dados ICMS.
     *
     * @param straDadosIcms Tags referntes ao ICMS
     * @param straDadosItem Tags do item
     * @return String array contendo as informacoes a serem impressas
     */
    private String[] fnTratarICMSSN101(String[] straDadosIcms, String[] straDadosItem) {
        String[] stra_Retorno = new String[5];

        // Lendo valores da tabela de persistencia
        double dbl_CredSN;                    // Percentual de credito do ICMS

        // pszpCredSN must be numeric, because it is reformatted with two decimals. pszvCredICMSSN
        // below is copied as stored.
        dbl_CredSN = Double.valueOf(procurarTagPersistencia("pszpCredSN", straDadosIcms));

        // Preenche campos
        stra_Retorno[0] = straDadosIcms[0];
        stra_Retorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", straDadosIcms);
        stra_Retorno[2] = TagOpener.open("ICMSCSOSN", D_CERQUILHA) + procurarTagPersistencia("pszCSOSN", straDadosIcms);                               // CSOSN - Codigo de Situacao da Operacao
        stra_Retorno[3] = NumberFormatter.format(dbl_CredSN, this, "%.2f", TagOpener.open("ICMSpCredSN", D_CERQUILHA));    // Alíquota aplicavel ao calculo do valor do credito
        stra_Retorno[4] = TagOpener.open("ICMSvCredICMSSN", D_CERQUILHA) + procurarTagPersistencia("pszvCredICMSSN", straDadosIcms);                    // Valor do credito do ICMS

        return stra_Retorno;
    }

    /**
     * Empresa do Simples Nacional (102) - Trata dados para impressao dos dados ICMS.
     *
     * @param straDadosIcms Tags referntes ao ICMS
     * @param straDadosItem Tags do item
     * @return String array contendo as informacoes a serem impressas
     */
    private String[] fnTratarICMSSN102(String[] straDadosIcms, String[] straDadosItem) {
        // Only origin and CSOSN are written; no numeric value is read, so nothing here can fail to
        // parse.
        String[] stra_Retorno = new String[3];

        // Preenche campos
        stra_Retorno[0] = straDadosIcms[0];
        stra_Retorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", straDadosIcms);
        stra_Retorno[2] = TagOpener.open("ICMSCSOSN", D_CERQUILHA) + procurarTagPersistencia("pszCSOSN", straDadosIcms);                               // CSOSN - Codigo de Situacao da Operacao

        return stra_Retorno;
    }

    /**
     * Empresa do Simples Nacional (201) - Trata dados para impressao dos dados ICMS.
     *
     * @param straDadosIcms Tags referntes ao ICMS
     * @param straDadosItem Tags do item
     * @return String array contendo as informacoes a serem impressas
     */
    private String[] fnTratarICMSSN201(String[] straDadosIcms, String[] straDadosItem) {
        String[] stra_Retorno = new String[14];
        double tempTotProd;
        double Quant;
        double tempDesc;
        double tempOutr;
        double tempIgstRet;
        double dbl_Bc;

        // Lendo valores da tabela de persistencia
        double dbl_VUnProd = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", straDadosItem));
        Quant = Double.valueOf(procurarTagPersistencia("pszQuantidade", straDadosItem));
        tempDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", straDadosItem));
        tempOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", straDadosItem));
        String str_AliqMva;
        double dblAliqMva;
        if (!fnTaVazio(str_AliqMva = procurarTagPersistencia("pszpMVAST", straDadosIcms)))
            dblAliqMva = Double.valueOf(str_AliqMva);
        else
            dblAliqMva = 0;

        // pszpICMSST must be numeric; unlike the MVA, it has no empty fallback.
        double imposto = Double.valueOf(procurarTagPersistencia("pszpICMSST", straDadosIcms));

        tempTotProd = ItemTaxBaseCalculator.calculate(dbl_VUnProd, Quant, tempOutr, tempDesc);
        tempTotProd = arredondarTruncar(tempTotProd, 2, context);
        dblAliqMva = dblAliqMva / 100;
        // The MVA margin raises the item total to form the ST base. An empty pszpMVAST leaves the
        // margin at 0, so the base equals the rounded item total.
        dbl_Bc = tempTotProd + (tempTotProd * dblAliqMva);
        dbl_Bc = arredondarTruncar(dbl_Bc, 2, context);
        // Here the rate is not cut to two decimals first, unlike fnTratarICMSPart; only the
        // product is rounded. Example: total 100.00 with MVA 40 gives base 140.00, and 18% of that
        // gives 25.20.
        tempIgstRet = arredondarTruncar(((imposto / 100) * dbl_Bc), 2, context);

        // Preenche campos
        stra_Retorno[0] = straDadosIcms[0];
        stra_Retorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", straDadosIcms);
        stra_Retorno[2] = TagOpener.open("ICMSCSOSN", D_CERQUILHA) + procurarTagPersistencia("pszCSOSN", straDadosIcms);                               // CSOSN - Codigo de Situacao da Operacao

        // ICMSST - ICMS RETIDO
        stra_Retorno[3] = TagOpener.open("ICMSModBCST", D_CERQUILHA) + procurarTagPersistencia("pszModBCST", straDadosIcms);                           // ICMSST - Modalidade de determinacao da BC do ICMS ST
        stra_Retorno[4] = TagOpener.open("ICMSpMVAST", D_CERQUILHA) + procurarTagPersistencia("pszpMVAST", straDadosIcms);                              // ICMSST - Percentual da margem de valor Adicionado do ICMS ST
        stra_Retorno[5] = TagOpener.open("ICMSpRedBCST", D_CERQUILHA) + procurarTagPersistencia("pszpRedBCST", straDadosIcms);                         // ICMSST - Percentual da Reducao de BC do ICMS ST
        stra_Retorno[6] = TagOpener.open("ICMSvBCST", D_CERQUILHA) + procurarTagPersistencia("pszvBCST", straDadosIcms);                                // ICMSST - Valor da BC do ICMS ST
        stra_Retorno[7] = NumberFormatter.format(imposto, this, "%.2f", TagOpener.open("ICMSpICMSST", D_CERQUILHA));        // ICMSST - Aliquota do imposto do ICMS ST
        stra_Retorno[8] = NumberFormatter.format(tempIgstRet, this, "%.2f", TagOpener.open("ICMSvICMSST", D_CERQUILHA));        // ICMSST - Valor do ICMS ST
        // Campos de FCP ST apenas a partir da versao 400 da NT
        String stra_fcpst;
        double dblVBCFCPST = 0;
        double dlb_PFCPST = 0;
        double dbl_VFCPST = 0;
        // VersaoNT must parse as an integer, or Integer.parseInt throws. Below 400, indexes 9 to
        // 13 are never assigned and stay null, so readers of this array must allow null entries.
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
            //FCPST
            if (!fnTaVazio(stra_fcpst = procurarTagPersistencia("pszpFCPST", straDadosIcms))) {
                dlb_PFCPST = Double.valueOf(stra_fcpst);
                dblVBCFCPST = dbl_Bc;
                // The FCP ST base is the same MVA-raised base used for ICMS ST. Example: base
                // 140.00 at 2% gives 2.80.
                dbl_VFCPST = arredondarTruncar(dblVBCFCPST * (dlb_PFCPST / 100), 2, context);
                // The credit fields are copied as stored, without parsing.
                stra_Retorno[9] = TagOpener.open("ICMSpCredSN", D_CERQUILHA) + procurarTagPersistencia("pszpCredSN", straDadosIcms);
                stra_Retorno[10] = TagOpener.open("ICMSvCredICMSSN", D_CERQUILHA) + procurarTagPersistencia("pszvCredICMSSN", straDadosIcms);
                stra_Retorno[11] = NumberFormatter.format(dblVBCFCPST, this, "%.2f", TagOpener.open("ICMSvBCFCPST", D_CERQUILHA));
                stra_Retorno[12] = NumberFormatter.format(dlb_PFCPST, this, "%.2f", TagOpener.open("ICMSpFCPST", D_CERQUILHA));
                stra_Retorno[13] = NumberFormatter.format(dbl_VFCPST, this, "%.2f", TagOpener.open("ICMSvFCPST", D_CERQUILHA));
            } else {
                stra_Retorno[9] = LogCallFormatter.format("ICMSpCredSN", D_CERQUILHA, "");
                stra_Retorno[10] = LogCallFormatter.format("ICMSvCredICMSSN", D_CERQUILHA, "");
                stra_Retorno[11] = LogCallFormatter.format("ICMSvBCFCPST", D_CERQUILHA, "");
                stra_Retorno[12] = LogCallFormatter.format("ICMSpFCPST", D_CERQUILHA, "");
                stra_Retorno[13] = LogCallFormatter.format("ICMSvFCPST", D_CERQUILHA, "");
            }
        }
        return stra_Retorno;
    }

    /**
     * Empresa do Simples Nacional (202) - Trata dados para impressao dos dados ICMS.
     *
     * @param straDadosIcms Tags referntes ao ICMS
     * @param straDadosItem Tags do item
     * @return String array contendo as informacoes a serem impressas
     */
    private String[] fnTratarICMSSN202(String[] straDadosIcms, String[] straDadosItem) {
        String[] stra_Retorno = new String[12];

        // Lendo valores da tabela de persistencia
        double dbl_PropCargaTrib = Double.valueOf(procurarTagPersistencia("pszCargaTributaria", straDadosItem));
        double dbl_VUnProd = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", straDadosItem));
        double Quant = Double.valueOf(procurarTagPersistencia("pszQuantidade", straDadosItem));
        double tempDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", straDadosItem));
        double tempOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", straDadosItem));

        double dbl_Bc;
        double tempTotProd = ItemTaxBaseCalculator.calculate(dbl_VUnProd, Quant, tempOutr, tempDesc);
        tempTotProd = arredondarTruncar(tempTotProd, 2, context);
        // This part of the ST is computed on the item total before the MVA margin and is
        // subtracted from the ST value below.
        double tempIcmsST = arredondarTruncar(((dbl_PropCargaTrib / 100) * tempTotProd), 2, context);// ICMS deduzido do ICMS ST

        String str_AliqMva;
        double dblAliqMva;
        if (!fnTaVazio(str_AliqMva = procurarTagPersistencia("pszpMVAST", straDadosIcms)))
            dblAliqMva = Double.valueOf(str_AliqMva);
        else
            dblAliqMva = 0;
        dblAliqMva = dblAliqMva / 100;
        // Example: total 100.00 with MVA 40 gives 100.00 + 40.00 = 140.00; an empty MVA keeps the
        // base at 100.00.
        dbl_Bc = tempTotProd + (tempTotProd * dblAliqMva);
        dbl_Bc = arredondarTruncar(dbl_Bc, 2, context);

        double dbl_IcmsST = Double.valueOf(procurarTagPersistencia("pszpICMSST", straDadosIcms));//ICMS ST a ser recolhido
        // The deducted amount is subtracted before rounding, so only one rounding applies to the
        // difference. Example: total 100.00, carga 7 gives 7.00, MVA 40 gives base 140.00, 18%
        // gives 25.20, and 25.20 - 7.00 = 18.20.
        double dbl_IgstRet = arredondarTruncar(((dbl_IcmsST / 100) * dbl_Bc) - tempIcmsST, 2, context);

        // Preenche campos
        stra_Retorno[0] = straDadosIcms[0];
        stra_Retorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", straDadosIcms);
        stra_Retorno[2] = TagOpener.open("ICMSCSOSN", D_CERQUILHA) + procurarTagPersistencia("pszCSOSN", straDadosIcms);                               // CSOSN - Codigo de Situacao da Operacao

        // ICMSST - ICMS RETIDO
        stra_Retorno[3] = TagOpener.open("ICMSModBCST", D_CERQUILHA) + procurarTagPersistencia("pszModBCST", straDadosIcms);                           // ICMSST - Modalidade de determinacao da BC do ICMS ST
        stra_Retorno[4] = TagOpener.open("ICMSpMVAST", D_CERQUILHA) + procurarTagPersistencia("pszpMVAST", straDadosIcms);                              // ICMSST - Percentual da margem de valor Adicionado do ICMS ST
        stra_Retorno[5] = TagOpener.open("ICMSpRedBCST", D_CERQUILHA) + procurarTagPersistencia("pszpRedBCST", straDadosIcms);                         // ICMSST - Percentual da Reducao de BC do ICMS ST
        stra_Retorno[6] = TagOpener.open("ICMSvBCST", D_CERQUILHA) + procurarTagPersistencia("pszvBCST", straDadosIcms);                                // ICMSST - Valor da BC do ICMS ST
        stra_Retorno[7] = NumberFormatter.format(dbl_IcmsST, this, "%.2f", TagOpener.open("ICMSpICMSST", D_CERQUILHA));        // ICMSST - Aliquota do imposto do ICMS ST
        stra_Retorno[8] = NumberFormatter.format(dbl_IgstRet, this, "%.2f", TagOpener.open("ICMSvICMSST", D_CERQUILHA));        // ICMSST - Valor do ICMS ST
        // Campos de FCP ST apenas a partir da versao 400 da NT
        String stra_fcpst;
        double dblVBCFCPST = 0;
        double dlb_PFCPST = 0;
        double dbl_VFCPST = 0;
        // Below NT version 400, indexes 9 to 11 are never assigned and stay null.
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
            //FCPST
            if (!fnTaVazio(stra_fcpst = procurarTagPersistencia("pszpFCPST", straDadosIcms))) {
                dlb_PFCPST = Double.valueOf(stra_fcpst);
                dblVBCFCPST = dbl_Bc;
                dbl_VFCPST = arredondarTruncar(dblVBCFCPST * (dlb_PFCPST / 100), 2, context);
                stra_Retorno[9] = NumberFormatter.format(dblVBCFCPST, this, "%.2f", TagOpener.open("ICMSvBCFCPST", D_CERQUILHA));
                stra_Retorno[10] = NumberFormatter.format(dlb_PFCPST, this, "%.2f", TagOpener.open("ICMSpFCPST", D_CERQUILHA));
                stra_Retorno[11] = NumberFormatter.format(dbl_VFCPST, this, "%.2f", TagOpener.open("ICMSvFCPST", D_CERQUILHA));
            } else {
                stra_Retorno[9] = LogCallFormatter.format("ICMSvBCFCPST", D_CERQUILHA, "");
                stra_Retorno[10] = LogCallFormatter.format("ICMSpFCPST", D_CERQUILHA, "");
                stra_Retorno[11] = LogCallFormatter.format("ICMSvFCPST", D_CERQUILHA, "");
            }
        }
        return stra_Retorno;
    }

    /**
     * Empresa do Simples Nacional (500) - Trata dados para impressao dos dados ICMS.
     *
     * @param straDadosIcms Tags referntes ao ICMS
     * @param straDadosItem Tags do item
     * @return String array contendo as informacoes a serem impressas
     */
    private String[] fnTratarICMSSN500(String[] straDadosIcms, String[] straDadosItem) {
        String[] stra_Retorno = new String[14];

        // Lendo valores da tabela de persistencia
        double dbl_BaseCalcST_Ret = 0;
        String str_BaseCalcST_Ret;

        // Preenche campos
        stra_Retorno[0] = straDadosIcms[0];
        stra_Retorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", straDadosIcms);
        stra_Retorno[2] = TagOpener.open("ICMSCSOSN", D_CERQUILHA) + procurarTagPersistencia("pszCSOSN", straDadosIcms);                               // CSOSN - Codigo de Situacao da Operacao

        // ICMSST - ICMS RETIDO
        if (!fnTaVazio(str_BaseCalcST_Ret = procurarTagPersistencia("pszvBCSTRet", straDadosIcms))) {
            // Parsed only to feed the FCP ST retained calculation; the tag itself prints the
            // stored text unchanged.
            dbl_BaseCalcST_Ret = Double.valueOf(str_BaseCalcST_Ret);
            stra_Retorno[3] = LogCallFormatter.format("ICMSvBCSTRet", D_CERQUILHA, str_BaseCalcST_Ret);                  // Valor da BC do ICMS ST retido
            stra_Retorno[4] = TagOpener.open("ICMSpST", D_CERQUILHA) + procurarTagPersistencia("pszpST", straDadosIcms);
            stra_Retorno[5] = TagOpener.open("ICMSvICMSSTRet", D_CERQUILHA) + procurarTagPersistencia("pszvICMSSTRet", straDadosIcms);
            stra_Retorno[6] = TagOpener.open("ICMSvICMSSubstituto", D_CERQUILHA) + procurarTagPersistencia("pszvICMSSubstituto", straDadosIcms);
        } else {
            // Empty values keep indexes 3 to 6 assigned when no retained base exists.
            stra_Retorno[3] = LogCallFormatter.format("ICMSvBCSTRet", D_CERQUILHA, "");
            stra_Retorno[4] = LogCallFormatter.format("ICMSpST", D_CERQUILHA, "");
            stra_Retorno[5] = LogCallFormatter.format("ICMSvICMSSTRet", D_CERQUILHA, "");
            stra_Retorno[6] = LogCallFormatter.format("ICMSvICMSSubstituto", D_CERQUILHA, "");
        }
        // Campos de FCP ST retido e de BC efetiva apenas a partir da versao 400 da NT
        String stra_fcpst;
        // Below NT version 400, indexes 7 to 13 are never assigned and stay null.
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
            //FCPST
            if (!fnTaVazio(stra_fcpst = procurarTagPersistencia("pszpFCPSTRet", straDadosIcms))) {

                double dblAliqST_FCPST_Ret = Double.valueOf(stra_fcpst);
                // dbl_BaseCalcST_Ret stays 0 when pszvBCSTRet was empty, so a filled pszpFCPSTRet
                // then yields 0.00 for the retained FCP ST value. Example: base 200.00 at 2% gives
                // 4.00.
                double dbl_VFCPST = arredondarTruncar(dbl_BaseCalcST_Ret * (dblAliqST_FCPST_Ret / 100), 2, context);
                stra_Retorno[7] = NumberFormatter.format(dbl_BaseCalcST_Ret, this, "%.2f", TagOpener.open("ICMSvBCFCPSTRet", D_CERQUILHA));
                stra_Retorno[8] = NumberFormatter.format(dblAliqST_FCPST_Ret, this, "%.2f", TagOpener.open("ICMSpFCPSTRet", D_CERQUILHA));
                stra_Retorno[9] = NumberFormatter.format(dbl_VFCPST, this, "%.2f", TagOpener.open("ICMSvFCPSTRet", D_CERQUILHA));
            } else {
                stra_Retorno[7] = LogCallFormatter.format("ICMSvBCFCPSTRet", D_CERQUILHA, "");
                stra_Retorno[8] = LogCallFormatter.format("ICMSpFCPSTRet", D_CERQUILHA, "");
                stra_Retorno[9] = LogCallFormatter.format("ICMSvFCPSTRet", D_CERQUILHA, "");
            }
            // The effective base group is written or emptied as a whole, depending only on
            // pszpRedBCEfet.
            if (!fnTaVazio(stra_fcpst = procurarTagPersistencia("pszpRedBCEfet", straDadosIcms))) {

                // stra_fcpst now holds the pszpRedBCEfet value, not an FCP ST rate; it is written
                // as given, without numeric parsing.
                stra_Retorno[10] = LogCallFormatter.format("ICMSpRedBCEfet", D_CERQUILHA, stra_fcpst);
                stra_Retorno[11] = TagOpener.open("ICMSvBCEfet", D_CERQUILHA) + procurarTagPersistencia("pszvBCEfet", straDadosIcms);
                stra_Retorno[12] = TagOpener.open("ICMSpICMSEfet", D_CERQUILHA) + procurarTagPersistencia("pszpICMSEfet", straDadosIcms);
                stra_Retorno[13] = TagOpener.open("ICMSvICMSEfet", D_CERQUILHA) + procurarTagPersistencia("pszvICMSEfet", straDadosIcms);
            } else {
                stra_Retorno[10] = LogCallFormatter.format("ICMSpRedBCEfet", D_CERQUILHA, "");
                stra_Retorno[11] = LogCallFormatter.format("ICMSvBCEfet", D_CERQUILHA, "");
                stra_Retorno[12] = LogCallFormatter.format("ICMSpICMSEfet", D_CERQUILHA, "");
                stra_Retorno[13] = LogCallFormatter.format("ICMSvICMSEfet", D_CERQUILHA, "");
            }
        }

        return stra_Retorno;
    }

    /**
     * Trata os valores do imposto ICMSSN900
     *
     * @param vs_Imposto Vetor contendo as tags que compoem o imposto ICMS
     * @param vs_Item Vetor contendo as tags de item da NFCe
     * @return Retorna um vetor contendo as informacoes dos impostos ICMS
     */
    private String[] fnTratarICMSSN900(String[] vs_Imposto, String[] vs_Item) {
        // Slot positions are fixed and do not follow the order of assignment: 0 is the group
        // header, 1 orig, 2 CSOSN, 3 to 7 ICMS, 8 to 13 ST, 14 and 15 credit, 16 to 18 FCP.
        String[] vetor = new String[19];
        double valorTotal;
        double valorImposto;
        String modBC;
        String modBCST;

        // The four item fields are parsed before any branch, so each must be numeric even when no
        // ICMS or ST mode is given. Double.valueOf throws on empty or non-numeric text.
        double precoUnit = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", vs_Item));
        double qtd = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", vs_Item));
        double vlDesc = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", vs_Item));
        double vlOutr = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", vs_Item));
        // The base is rounded to two decimals once, and that same rounded value serves as the
        // ICMS, ST and FCP base. For example, 50.00 at pICMS 18 gives a vICMS of 9.00.
        valorTotal = Utils.arredondarTruncar(ItemTaxBaseCalculator.calculate(precoUnit, qtd, vlOutr, vlDesc), 2, context);

        //ICMS BC
        modBC = Utils.procurarTagPersistencia("pszModBC", vs_Imposto);
        if (!Utils.fnTaVazio(modBC)) {
            double pICMS = Double.valueOf(Utils.procurarTagPersistencia("pszpICMS", vs_Imposto));
            valorImposto = Utils.arredondarTruncar(valorTotal * (pICMS / 100), 2, context);

            vetor[3] = ClosingParenLogFormatter2.build(new StringBuilder("ICMSModBC"), D_CERQUILHA, modBC);
            // pRedBC is copied from the input as text. The vBC written below is the unreduced item
            // base.
            vetor[5] = TagPrefixBuilder.create("ICMSpRedBC", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpRedBC", vs_Imposto)).toString();
            vetor[4] = TagValueFormatter.format(valorTotal, this, "%.2f", TagPrefixBuilder.create("ICMSvBC", D_CERQUILHA));
            vetor[6] = TagValueFormatter.format(pICMS, this, "%.2f", TagPrefixBuilder.create("ICMSpICMS", D_CERQUILHA));
            vetor[7] = TagValueFormatter.format(valorImposto, this, "%.2f", TagPrefixBuilder.create("ICMSvICMS", D_CERQUILHA));
        } else {
            // With no mode, the tags are still emitted with an empty value, so every slot holds an
            // entry and the positions stay stable.
            vetor[3] = ClosingParenLogFormatter2.build(new StringBuilder("ICMSModBC"), D_CERQUILHA, "");
            vetor[5] = TagValueJoiner.join("ICMSpRedBC", D_CERQUILHA, "");
            vetor[4] = TagValueJoiner.join("ICMSvBC", D_CERQUILHA, "");
            vetor[6] = TagValueJoiner.join("ICMSpICMS", D_CERQUILHA, "");
            vetor[7] = TagValueJoiner.join("ICMSvICMS", D_CERQUILHA, "");
        }

        //ICMSST
        modBCST = Utils.procurarTagPersistencia("pszModBCST", vs_Imposto);
        if (!Utils.fnTaVazio(modBCST)) {
            double pICMSST = Double.valueOf(Utils.procurarTagPersistencia("pszpICMSST", vs_Imposto));
            valorImposto = Utils.arredondarTruncar(valorTotal * (pICMSST / 100), 2, context);

            vetor[8] = ClosingParenLogFormatter2.build(new StringBuilder("ICMSModBCST"), D_CERQUILHA, modBCST);
            // pMVAST and pRedBCST are copied from the input as text. vBCST below is the same item
            // base used for ICMS.
            vetor[9] = TagPrefixBuilder.create("ICMSpMVAST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpMVAST", vs_Imposto)).toString();
            vetor[10] = TagPrefixBuilder.create("ICMSpRedBCST", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszpRedBCST", vs_Imposto)).toString();
            vetor[11] = TagValueFormatter.format(valorTotal, this, "%.2f", TagPrefixBuilder.create("ICMSvBCST", D_CERQUILHA));
            vetor[12] = TagValueFormatter.format(pICMSST, this, "%.2f", TagPrefixBuilder.create("ICMSpICMSST", D_CERQUILHA));
            vetor[13] = TagValueFormatter.format(valorImposto, this, "%.2f", TagPrefixBuilder.create("ICMSvICMSST", D_CERQUILHA));
        } else {
            vetor[8] = ClosingParenLogFormatter2.build(new StringBuilder("ICMSModBCST"), D_CERQUILHA, "");
            vetor[9] = TagValueJoiner.join("ICMSpMVAST", D_CERQUILHA, "");
            vetor[10] = TagValueJoiner.join("ICMSpRedBCST", D_CERQUILHA, "");
            vetor[11] = TagValueJoiner.join("ICMSvBCST", D_CERQUILHA, "");
            vetor[12] = TagValueJoiner.join("ICMSpICMSST", D_CERQUILHA, "");
            vetor[13] = TagValueJoiner.join("ICMSvICMSST", D_CERQUILHA, "");
        }

        //ICMSSN
        vetor[0] = vs_Imposto[0];
        vetor[1] = "ICMSorig" + D_CERQUILHA + Utils.procurarTagPersistencia("pszOrig", vs_Imposto);
        vetor[2] = TagPrefixBuilder.create("ICMSCSOSN", D_CERQUILHA).append(Utils.procurarTagPersistencia("pszCSOSN", vs_Imposto)).toString();

        String pszPCREDSN = Utils.procurarTagPersistencia("pszpCredSN", vs_Imposto);
        String pszVCREDICMSSN = Utils.procurarTagPersistencia("pszvCredICMSSN", vs_Imposto);
        // The credit pair is written only when both values are present. If either one is empty,
        // both tags go out empty.
        if (!Utils.fnTaVazio(pszPCREDSN) && !Utils.fnTaVazio(pszVCREDICMSSN)) {
            vetor[14] = TagValueJoiner.join("ICMSpCredSN", D_CERQUILHA, pszPCREDSN);
            vetor[15] = TagValueJoiner.join("ICMSvCredICMSSN", D_CERQUILHA, pszVCREDICMSSN);
        } else {
            vetor[14] = TagValueJoiner.join("ICMSpCredSN", D_CERQUILHA, "");
            vetor[15] = TagValueJoiner.join("ICMSvCredICMSSN", D_CERQUILHA, "");
        }

        // Integer.parseInt throws if the stored VersaoNT is not an integer. Below 400, slots 16 to
        // 18 are never assigned and stay null in the returned array.
        int versaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
        if (versaoNT >= 400) {
            //ICMSFCP
            String pFCP = Utils.procurarTagPersistencia("pszpFCPST", vs_Imposto);
            if (!Utils.fnTaVazio(pFCP)) {
                double dpFCP = Double.valueOf(pFCP);
                double vFCP = Utils.arredondarTruncar(valorTotal * (dpFCP / 100), 2, context);

                vetor[16] = TagValueFormatter.format(valorTotal, this, "%.2f", TagPrefixBuilder.create("ICMSvBCFCPST", D_CERQUILHA));
                vetor[17] = TagValueFormatter.format(dpFCP, this, "%.2f", TagPrefixBuilder.create("ICMSpFCPST", D_CERQUILHA));
                vetor[18] = TagValueFormatter.format(vFCP, this, "%.2f", TagPrefixBuilder.create("ICMSvFCPST", D_CERQUILHA));
            } else {
                vetor[16] = TagValueJoiner.join("ICMSvBCFCPST", D_CERQUILHA, "");
                vetor[17] = TagValueJoiner.join("ICMSpFCPST", D_CERQUILHA, "");
                vetor[18] = TagValueJoiner.join("ICMSvFCPST", D_CERQUILHA, "");
            }
        }

        return vetor;
    }

    /**
     * Trata as tags do imposto PIS
     * @param vs_Imposto Vetor contendo as tags do imposto PIS
     * @param vs_Item Vetor contendo as tags de item da NFCe
     * @return Retorna um vetor contendo as informacoes dos impostos PIS
     */
    private String[] fnTratarImpostoPIS(String[] vs_Imposto, String[] vs_Item) {
        // Stays null when pszImpostoPIS matches none of the five names, so callers receive null
        // for an unknown group.
        String[] vetor = null;
        String nomeImposto = Utils.procurarTagPersistencia("pszImpostoPIS", vs_Imposto);

        if (nomeImposto.equals("PISAliq"))
            vetor = fnTratarPISAliq(vs_Imposto, vs_Item);
        else if (nomeImposto.equals("PISQtde"))
            vetor = fnTratarPISQtde(vs_Imposto, vs_Item);
        else if (nomeImposto.equals("PISNT"))
            vetor = fnTratarPISNT(vs_Imposto, vs_Item);
        else if (nomeImposto.equals("PISOutr"))
            vetor = fnTratarPISOutr(vs_Imposto, vs_Item);
        else if (nomeImposto.equals("PISSN"))
            vetor = fnTratarPISSN(vs_Imposto, vs_Item);

        return vetor;
    }

    private String[] fnTratarPISAliq(String[] vs_Imposto, String[] vs_Item) {
        String[] vetor = new String[5];
        String valorBC;
        double baseCalc;
        double aliquota;
        double valor;

        // The item fields are parsed even when pszvBC is supplied, so they must be numeric
        // regardless.
        double precoUnit = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", vs_Item));
        double qtd = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", vs_Item));
        double vlDesc = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", vs_Item));
        double vlOutr = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", vs_Item));

        valorBC = Utils.procurarTagPersistencia("pszvBC", vs_Imposto);
        // An explicit pszvBC is used as given. Only the computed base goes through the two-decimal
        // rounding.
        if (!Utils.fnTaVazio(valorBC))
            baseCalc = Double.valueOf(valorBC);
        else
            baseCalc = Utils.arredondarTruncar(ItemTaxBaseCalculator.calculate(precoUnit, qtd, vlOutr, vlDesc), 2, context);

        // aliquota >= 1 vem em percentual, abaixo disso ja e a fracao
        aliquota = Double.valueOf(Utils.procurarTagPersistencia("pszpPIS", vs_Imposto));
        // Values of 1 or more are read as a percentage and divided by 100; smaller values are used
        // as the fraction itself. With a base of 200.00, both 1.65 and 0.0165 give 3.30.
        if (aliquota >= 1)
            valor = Utils.arredondarTruncar(baseCalc * (aliquota / 100), 2, context);
        else
            valor = Utils.arredondarTruncar(baseCalc * aliquota, 2, context);

        vetor[0] = vs_Imposto[0];
        vetor[1] = "PISCST" + D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", vs_Imposto);
        vetor[2] = TagValueFormatter.format(baseCalc, this, "%.2f", TagPrefixBuilder.create("PISvBC", D_CERQUILHA));
        // The rate is written exactly as entered, with four decimals. So 1.65 and 0.0165 produce
        // different pPIS strings even though vPIS is the same.
        vetor[3] = TagValueFormatter.format(aliquota, this, "%.4f", TagPrefixBuilder.create("PISpPIS", D_CERQUILHA));
        vetor[4] = TagValueFormatter.format(valor, this, "%.2f", TagPrefixBuilder.create("PISvPIS", D_CERQUILHA));

        return vetor;
    }

    private String[] fnTratarPISQtde(String[] vs_Imposto, String[] vs_Item) {
        String[] vetor = new String[5];
        String qtde;
        String aliquota;
        double quantidade;
        double valor;

        aliquota = Utils.procurarTagPersistencia("pszvAliqProd", vs_Imposto);
        qtde = Utils.procurarTagPersistencia("pszQuantidade", vs_Item);
        quantidade = Double.valueOf(qtde);
        // The rate here is an amount per unit, not a percentage. For example, 3 units at 0.25 give
        // 0.75.
        valor = Utils.arredondarTruncar(Double.valueOf(aliquota) * quantidade, 2, context);

        vetor[0] = vs_Imposto[0];
        vetor[1] = "PISCST" + D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", vs_Imposto);
        // The quantity and the rate are written as the original strings, not reformatted.
        vetor[2] = TagValueJoiner.join("PISqBCProd", D_CERQUILHA, qtde);
        vetor[3] = TagValueJoiner.join("PISvAliqProd", D_CERQUILHA, aliquota);
        vetor[4] = TagValueFormatter.format(valor, this, "%.2f", TagPrefixBuilder.create("PISvPIS", D_CERQUILHA));

        return vetor;
    }

    /**
     * Carries only the header and the CST. No base or value tags are produced.
     */
    private String[] fnTratarPISNT(String[] vs_Imposto, String[] vs_Item) {
        String[] vetor = new String[2];

        vetor[0] = vs_Imposto[0];
        vetor[1] = "PISCST" + D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", vs_Imposto);

        return vetor;
    }

    /**
     * Exactly one pair is filled and the other is left empty. vBC and pPIS are used when pszpPIS
     * is present; otherwise qBCProd and vAliqProd. Slot 6 always carries vPIS.
     */
    private String[] fnTratarPISOutr(String[] vs_Imposto, String[] vs_Item) {
        String qtde;
        String aliquota;
        double quantidade;
        double valor;
        double aliq;
        double baseCalc;
        String valorBC;
        String[] vetor = new String[7];

        vetor[0] = vs_Imposto[0];
        vetor[1] = "PISCST" + D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", vs_Imposto);

        // com aliquota percentual calcula sobre a base; sem ela, por quantidade
        String pisAliq = Utils.procurarTagPersistencia("pszpPIS", vs_Imposto);
        if (!Utils.fnTaVazio(pisAliq)) {
            valorBC = Utils.procurarTagPersistencia("pszvBC", vs_Imposto);
            // Unlike PISAliq, the item price, discount and other values are parsed only when no
            // explicit base is given.
            if (!Utils.fnTaVazio(valorBC))
                baseCalc = Double.valueOf(valorBC);
            else {
                String valorUnit = Utils.procurarTagPersistencia("pszPrecoUnitario", vs_Item);
                double precoUnit = Double.valueOf(valorUnit);

                String qtd = Utils.procurarTagPersistencia("pszQuantidade", vs_Item);
                double qt = Double.valueOf(qtd);

                String vDesc = Utils.procurarTagPersistencia("pszvDesc", vs_Item);
                double vlDesc = Double.valueOf(vDesc);

                String pszvOutr = Utils.procurarTagPersistencia("pszvOutr", vs_Item);
                double vlOutr = Double.valueOf(pszvOutr);

                baseCalc = Utils.arredondarTruncar(ItemTaxBaseCalculator.calculate(precoUnit, qt, vlOutr, vlDesc), 2, context);
            }
            aliq = Double.valueOf(pisAliq);
            if (aliq >= 1)
                valor = Utils.arredondarTruncar(baseCalc * (aliq / 100), 2, context);
            else
                valor = Utils.arredondarTruncar(baseCalc * aliq, 2, context);

            vetor[2] = TagValueFormatter.format(baseCalc, this, "%.2f", TagPrefixBuilder.create("PISvBC", D_CERQUILHA));
            vetor[3] = TagValueFormatter.format(aliq, this, "%.4f", TagPrefixBuilder.create("PISpPIS", D_CERQUILHA));
            vetor[4] = TagValueJoiner.join("PISqBCProd", D_CERQUILHA, "");
            vetor[5] = TagValueJoiner.join("PISvAliqProd", D_CERQUILHA, "");
        } else {
            qtde = Utils.procurarTagPersistencia("pszQuantidade", vs_Item);
            aliquota = Utils.procurarTagPersistencia("pszvAliqProd", vs_Imposto);

            quantidade = Double.valueOf(qtde);
            valor = Utils.arredondarTruncar(Double.valueOf(aliquota) * quantidade, 2, context);

            vetor[2] = TagValueJoiner.join("PISvBC", D_CERQUILHA, "");
            vetor[3] = TagValueJoiner.join("PISpPIS", D_CERQUILHA, "");
            vetor[4] = TagValueJoiner.join("PISqBCProd", D_CERQUILHA, qtde);
            vetor[5] = TagValueJoiner.join("PISvAliqProd", D_CERQUILHA, aliquota);
        }

        vetor[6] = TagValueFormatter.format(valor, this, "%.2f", TagPrefixBuilder.create("PISvPIS", D_CERQUILHA));

        return vetor;
    }

    /**
     * There is no CST slot: 0 is the header, 1 to 4 are the pairs and 5 is vPIS. The quantity is
     * parsed first and must be numeric in both branches.
     */
    private String[] fnTratarPISST(String[] vs_Imposto, String[] vs_Item) {

        String[] vetor = new String[6];
        double valor;
        double aliquota;
        double qtde;
        double baseCalc;

        String qtdeAux = Utils.procurarTagPersistencia("pszQuantidade", vs_Item);
        qtde = Double.valueOf(qtdeAux);

        vetor[0] = vs_Imposto[0];
        String pisAliq = Utils.procurarTagPersistencia("pszpPIS", vs_Imposto);
        if (!Utils.fnTaVazio(pisAliq)) {
            String valorUnit = Utils.procurarTagPersistencia("pszPrecoUnitario", vs_Item);
            double precoUnit = Double.valueOf(valorUnit);

            String vDesc = Utils.procurarTagPersistencia("pszvDesc", vs_Item);
            double vlDesc = Double.valueOf(vDesc);

            String pszvOutr = Utils.procurarTagPersistencia("pszvOutr", vs_Item);
            double vlOutr = Double.valueOf(pszvOutr);

            // The base is always computed from the item here, because pszvBC is not consulted.
            baseCalc = Utils.arredondarTruncar(ItemTaxBaseCalculator.calculate(precoUnit, qtde, vlOutr, vlDesc), 2, context);

            aliquota = Double.valueOf(pisAliq);
            if (aliquota >= 1)
                valor = Utils.arredondarTruncar(baseCalc * (aliquota / 100), 2, context);
            else
                valor = Utils.arredondarTruncar(baseCalc * aliquota, 2, context);

            vetor[1] = TagValueFormatter.format(baseCalc, this, "%.2f", new StringBuilder("PISSTvBC").append(D_CERQUILHA));
            // Two decimals here, whereas the Aliq handlers write the rate with four.
            vetor[2] = TagValueFormatter.format(aliquota, this, "%.2f", TagPrefixBuilder.create("PISSTpPIS", D_CERQUILHA));
            vetor[3] = TagValueJoiner.join("PISSTqBCProd", D_CERQUILHA, "");
            vetor[4] = TagValueJoiner.join("PISSTvAliqProd", D_CERQUILHA, "");
        } else {
            aliquota = Double.valueOf(Utils.procurarTagPersistencia("pszvAliqProd", vs_Imposto));
            valor = Utils.arredondarTruncar(qtde * aliquota, 2, context);

            vetor[1] = ClosingParenLogFormatter2.build(new StringBuilder("PISSTvBC"), D_CERQUILHA, "");
            vetor[2] = TagValueJoiner.join("PISSTpPIS", D_CERQUILHA, "");
            // In this branch the quantity and the rate are reformatted to four decimals rather
            // than copied as text.
            vetor[3] = TagValueFormatter.format(qtde, this, "%.4f", TagPrefixBuilder.create("PISSTqBCProd", D_CERQUILHA));
            vetor[4] = TagValueFormatter.format(aliquota, this, "%.4f", TagPrefixBuilder.create("PISSTvAliqProd", D_CERQUILHA));
        }
        vetor[5] = TagValueFormatter.format(valor, this, "%.2f", new StringBuilder("PISSTvPIS").append(D_CERQUILHA));

        return vetor;
    }

    /**
     * Carries only the header and the CST, the same as PISNT.
     */
    private String[] fnTratarPISSN(String[] vs_Imposto, String[] vs_Item) {
        String[] vetor = new String[2];

        vetor[0] = vs_Imposto[0];
        vetor[1] = "PISCST" + D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", vs_Imposto);

        return vetor;
    }

    /**
     * Trata as tags do imposto COFINS
     * @param vs_Imposto Vetor contendo as tags do imposto COFINS
     * @param vs_Item Vetor contendo as tags de item da NFCe
     * @return Retorna um vetor contendo as informacoes dos impostos COFINS
     */
    private String[] fnTratarImpostoCOFINS(String[] vs_Imposto, String[] vs_Item) {
        // Stays null when pszImpostoCOFINS matches none of the five names.
        String[] vetor = null;
        String nomeImposto = Utils.procurarTagPersistencia("pszImpostoCOFINS", vs_Imposto);

        if (nomeImposto.equals("COFINSAliq"))
            vetor = fnTratarCOFINSAliq(vs_Imposto, vs_Item);
        else if (nomeImposto.equals("COFINSQtde"))
            vetor = fnTratarCOFINSQtde(vs_Imposto, vs_Item);
        else if (nomeImposto.equals("COFINSNT"))
            vetor = fnTratarCOFINSNT(vs_Imposto, vs_Item);
        else if (nomeImposto.equals("COFINSOutr"))
            vetor = fnTratarCOFINSOutr(vs_Imposto, vs_Item);
        else if (nomeImposto.equals("COFINSSN"))
            vetor = fnTratarCOFINSSN(vs_Imposto, vs_Item);

        return vetor;
    }

    private String[] fnTratarCOFINSAliq(String[] vs_Imposto, String[] vs_Item) {
        String[] vetor = new String[5];
        String valorBC;
        double baseCalc;
        double aliquota;
        double valor;

        // All four item fields must be numeric, even when pszvBC supplies the base.
        double precoUnit = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", vs_Item));
        double qtd = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", vs_Item));
        double vlDesc = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", vs_Item));
        double vlOutr = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", vs_Item));

        valorBC = Utils.procurarTagPersistencia("pszvBC", vs_Imposto);
        if (!Utils.fnTaVazio(valorBC))
            baseCalc = Double.valueOf(valorBC);
        else
            baseCalc = Utils.arredondarTruncar(ItemTaxBaseCalculator.calculate(precoUnit, qtd, vlOutr, vlDesc), 2, context);

        // aliquota >= 1 vem em percentual, abaixo disso ja e a fracao
        aliquota = Double.valueOf(Utils.procurarTagPersistencia("pszpCOFINS", vs_Imposto));
        // Values of 1 or more are a percentage and smaller ones a fraction. For example, a base of
        // 100.00 at 7.6 or at 0.076 gives 7.60.
        if (aliquota >= 1)
            valor = Utils.arredondarTruncar(baseCalc * (aliquota / 100), 2, context);
        else
            valor = Utils.arredondarTruncar(baseCalc * aliquota, 2, context);

        vetor[0] = vs_Imposto[0];
        vetor[1] = "COFINSCST" + D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", vs_Imposto);
        vetor[2] = TagValueFormatter.format(baseCalc, this, "%.2f", TagPrefixBuilder.create("COFINSvBC", D_CERQUILHA));
        // The rate is written as entered, with four decimals.
        vetor[3] = TagValueFormatter.format(aliquota, this, "%.4f", TagPrefixBuilder.create("COFINSpCOFINS", D_CERQUILHA));
        vetor[4] = TagValueFormatter.format(valor, this, "%.2f", TagPrefixBuilder.create("COFINSvCOFINS", D_CERQUILHA));

        return vetor;
    }

    private String[] fnTratarCOFINSQtde(String[] vs_Imposto, String[] vs_Item) {
        String[] vetor = new String[5];
        String qtde;
        String aliquota;
        double quantidade;
        double valor;

        aliquota = Utils.procurarTagPersistencia("pszvAliqProd", vs_Imposto);
        qtde = Utils.procurarTagPersistencia("pszQuantidade", vs_Item);
        quantidade = Double.valueOf(qtde);
        // Amount per unit times the quantity. For example, 2 units at 0.50 give 1.00.
        valor = Utils.arredondarTruncar(Double.valueOf(aliquota) * quantidade, 2, context);

        vetor[0] = vs_Imposto[0];
        vetor[1] = "COFINSCST" + D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", vs_Imposto);
        vetor[2] = TagValueJoiner.join("COFINSqBCProd", D_CERQUILHA, qtde);
        vetor[3] = TagValueJoiner.join("COFINSvAliqProd", D_CERQUILHA, aliquota);
        vetor[4] = TagValueFormatter.format(valor, this, "%.2f", TagPrefixBuilder.create("COFINSvCOFINS", D_CERQUILHA));

        return vetor;
    }

    /**
     * Carries only the header and the CST.
     */
    private String[] fnTratarCOFINSNT(String[] vs_Imposto, String[] vs_Item) {
        String[] vetor = new String[2];

        vetor[0] = vs_Imposto[0];
        vetor[1] = "COFINSCST" + D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", vs_Imposto);

        return vetor;
    }

    /**
     * Builds the tag entries for the item taxes. Each entry is a tag name, then Utils.D_CERQUILHA,
     * then the value. Slots with no value still carry the tag with an empty value. The context is
     * needed by the rounding helper and the configuration lookups.
     */

    /**
     * Builds the seven COFINS entries for an item. Entry 0 is copied from the first element of
     * pszListaDadosCOFINS, so an empty array throws ArrayIndexOutOfBoundsException. Each field
     * read with Double.valueOf must hold a number, since an empty or non-numeric value throws
     * NumberFormatException.
     */
    private String[] fnTratarCOFINSOutr(String[] pszListaDadosCOFINS, String[] pszListaDadosItem) {
        double dValorCOFINS;
        String[] ret = new String[7];
        String[] pszListaViewParamsValue = pszListaDadosCOFINS;
        String sSeparador = Utils.D_CERQUILHA;
        ret[0] = pszListaViewParamsValue[0];
        ret[1] = "COFINSCST" + sSeparador + Utils.procurarTagPersistencia("pszCST", pszListaViewParamsValue);
        String sAliquota = Utils.procurarTagPersistencia("pszpCOFINS", pszListaViewParamsValue);
        // With no percentage rate, the value is quantity × amount per unit, e.g. 3 × 0.50 = 1.50,
        // and the percentage tags are written empty. On the other path the per-unit tags are
        // written empty instead. Every slot is filled on both paths, so the positions in the array
        // stay fixed.
        if (Utils.fnTaVazio(sAliquota)) {
            String sQuantidade = Utils.procurarTagPersistencia("pszQuantidade", pszListaDadosItem);
            String sAliqProd = Utils.procurarTagPersistencia("pszvAliqProd", pszListaViewParamsValue);
            double dQuantidade = Double.valueOf(sQuantidade).doubleValue();
            dValorCOFINS = Utils.arredondarTruncar(Double.valueOf(sAliqProd).doubleValue() * dQuantidade, 2, this.context);
            ret[2] = TagJoiner.join("COFINSvBC", sSeparador, "");
            ret[3] = TagJoiner.join("COFINSpCOFINS", sSeparador, "");
            ret[4] = TagJoiner.join("COFINSqBCProd", sSeparador, sQuantidade);
            ret[5] = TagJoiner.join("COFINSvAliqProd", sSeparador, sAliqProd);
        } else {
            double dBaseCalculo;
            String sBaseCalculo = Utils.procurarTagPersistencia("pszvBC", pszListaViewParamsValue);
            // A base given in pszvBC is used exactly as parsed; only a computed base is reduced to
            // two decimals.
            if (Utils.fnTaVazio(sBaseCalculo)) {
                double dPrecoUnitario = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", pszListaDadosItem)).doubleValue();
                double dQuantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", pszListaDadosItem)).doubleValue();
                double dVDesc = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", pszListaDadosItem)).doubleValue();
                dBaseCalculo = Utils.arredondarTruncar(ItemTaxBaseCalculator.calculate(dPrecoUnitario, dQuantidade, Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", pszListaDadosItem)).doubleValue(), dVDesc), 2, this.context);
            } else {
                dBaseCalculo = Double.valueOf(sBaseCalculo).doubleValue();
            }
            double dAliquota = Double.valueOf(sAliquota).doubleValue();
            // an aliquota of 1 or more is a percentage, below 1 it is already a fraction
            if (dAliquota >= 1.0d) {
                dValorCOFINS = Utils.arredondarTruncar((dAliquota / 100.0d) * dBaseCalculo, 2, this.context);
            } else {
                dValorCOFINS = Utils.arredondarTruncar(dBaseCalculo * dAliquota, 2, this.context);
            }
            ret[2] = TagValueFormatter.format(dBaseCalculo, this, "%.2f", TagOpener.open("COFINSvBC", sSeparador));
            ret[3] = TagValueFormatter.format(dAliquota, this, "%.4f", TagOpener.open("COFINSpCOFINS", sSeparador));
            ret[4] = TagJoiner.join("COFINSqBCProd", sSeparador, "");
            ret[5] = TagJoiner.join("COFINSvAliqProd", sSeparador, "");
        }
        ret[6] = TagValueFormatter.format(dValorCOFINS, this, "%.2f", TagOpener.open("COFINSvCOFINS", sSeparador));
        return ret;
    }

    /**
     * Unlike fnTratarCOFINSOutr, the base is always computed from the item's price, quantity,
     * other charges and discount, and no pszvBC value is read. When pszpCOFINS is empty, the value
     * is quantity × vAliqProd instead.
     */
    private String[] fnTratarCOFINSST(String[] pszListaDadosCOFINSST, String[] pszListaDadosItem) {
        double dValorCOFINS;
        String[] ret = new String[6];
        String[] pszListaViewParamsValue = pszListaDadosCOFINSST;
        double dQuantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", pszListaDadosItem)).doubleValue();
        ret[0] = pszListaViewParamsValue[0];
        String sSeparador = Utils.D_CERQUILHA;
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszpCOFINS", pszListaViewParamsValue))) {
            double dAliqProd = Double.valueOf(Utils.procurarTagPersistencia("pszvAliqProd", pszListaViewParamsValue)).doubleValue();
            dValorCOFINS = Utils.arredondarTruncar(dQuantidade * dAliqProd, 2, this.context);
            ret[1] = TagBuilderJoiner.join(new StringBuilder("COFINSSTvBC"), sSeparador, "");
            ret[2] = TagJoiner.join("COFINSSTpCOFINS", sSeparador, "");
            ret[3] = TagValueFormatter.format(dQuantidade, this, "%.4f", TagOpener.open("COFINSSTqBCProd", sSeparador));
            ret[4] = TagValueFormatter.format(dAliqProd, this, "%.4f", TagOpener.open("COFINSSTvAliqProd", sSeparador));
        } else {
            double dPrecoUnitario = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", pszListaDadosItem)).doubleValue();
            double dVDesc = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", pszListaDadosItem)).doubleValue();
            double dVOutr = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", pszListaDadosItem)).doubleValue();
            double dAliquota = Double.valueOf(Utils.procurarTagPersistencia("pszpCOFINS", pszListaViewParamsValue)).doubleValue();
            double dBaseCalculo = Utils.arredondarTruncar(ItemTaxBaseCalculator.calculate(dPrecoUnitario, dQuantidade, dVOutr, dVDesc), 2, this.context);
            // This is the same rule as in fnTratarCOFINSOutr: a rate of 1 or more is read as a
            // percentage, and below 1 as a fraction. Rates of 7.6 and 0.076 on a base of 100.00
            // both give 7.60. A rate of exactly 1 means 1%, not 100%.
            if (dAliquota >= 1.0d) {
                dValorCOFINS = Utils.arredondarTruncar((dAliquota / 100.0d) * dBaseCalculo, 2, this.context);
            } else {
                dValorCOFINS = Utils.arredondarTruncar(dBaseCalculo * dAliquota, 2, this.context);
            }
            ret[1] = TagValueFormatter.format(dBaseCalculo, this, "%.2f", new StringBuilder("COFINSSTvBC").append(sSeparador));
            ret[2] = TagValueFormatter.format(dAliquota, this, "%.2f", TagOpener.open("COFINSSTpCOFINS", sSeparador));
            ret[3] = TagJoiner.join("COFINSSTqBCProd", sSeparador, "");
            ret[4] = TagJoiner.join("COFINSSTvAliqProd", sSeparador, "");
        }
        ret[5] = TagValueFormatter.format(dValorCOFINS, this, "%.2f", new StringBuilder("COFINSSTvCOFINS").append(Utils.D_CERQUILHA));
        return ret;
    }

    /**
     * Only the CST is carried over, and the result always has two entries.
     */
    private String[] fnTratarCOFINSSN(String[] pszListaDadosCOFINSSN, String[] pszListaDadosItem) {
        String[] ret = new String[2];
        ret[0] = pszListaDadosCOFINSSN[0];
        ret[1] = "COFINSCST" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", pszListaDadosCOFINSSN);
        return ret;
    }

    /**
     * Returns null for any value of pszImpostoISS other than "ISSQN", so callers must check for
     * null before using the result.
     */
    private String[] fnTratarImpostoISS(String[] pszListaDadosISS, String[] pszListaDadosItem) {
        if (Utils.procurarTagPersistencia("pszImpostoISS", pszListaDadosISS).equals("ISSQN")) {
            return fnTratarISSQN(pszListaDadosISS, pszListaDadosItem);
        }
        return null;
    }

    /**
     * Builds the 17 ISSQN entries. Price, quantity, discount, other charges and pszvAliq are
     * parsed and must be numeric. The optional amounts from pszvDeducao to pszvISSRet are written
     * with an empty value when absent and with two decimals otherwise. The code fields are
     * appended as text, unchanged.
     */
    private String[] fnTratarISSQN(String[] pszListaDadosISSQN, String[] pszListaDadosItem) {
        String[] ret = new String[17];
        String[] pszListaViewParamsValue = pszListaDadosISSQN;
        double dPrecoUnitario = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", pszListaDadosItem)).doubleValue();
        double dQuantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", pszListaDadosItem)).doubleValue();
        double dVDesc = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", pszListaDadosItem)).doubleValue();
        double dVBC = Utils.arredondarTruncar(ItemTaxBaseCalculator.calculate(dPrecoUnitario, dQuantidade, Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", pszListaDadosItem)).doubleValue(), dVDesc), 2, this.context);
        double dAliq = Double.valueOf(Utils.procurarTagPersistencia("pszvAliq", pszListaViewParamsValue)).doubleValue();
        // The rate is turned into a fraction and reduced to two decimals before it is multiplied,
        // and the product is reduced again. For a rate of 5 and a base of 200.00 this gives 0.05 ×
        // 200.00 = 10.00.
        double dVISSQN = Utils.arredondarTruncar(Utils.arredondarTruncar(dAliq / 100.0d, 2, this.context) * dVBC, 2, this.context);
        ret[0] = pszListaViewParamsValue[0];
        String sSeparador = Utils.D_CERQUILHA;
        ret[1] = TagValueFormatter.format(dVBC, this, "%.2f", new StringBuilder("ISSQNvBC").append(sSeparador));
        ret[2] = TagValueFormatter.format(dAliq, this, "%.4f", TagOpener.open("ISSQNvAliq", sSeparador));
        ret[3] = TagValueFormatter.format(dVISSQN, this, "%.2f", TagOpener.open("ISSQNvISSQN", sSeparador));
        ret[4] = TagOpener.open("ISSQNcMunFG", sSeparador).append(Utils.procurarTagPersistencia("pszcMunFG", pszListaViewParamsValue)).toString();
        ret[5] = TagOpener.open("ISSQNcListServ", sSeparador).append(Utils.procurarTagPersistencia("pszcListServ", pszListaViewParamsValue)).toString();
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvDeducao", pszListaViewParamsValue))) {
            ret[6] = TagJoiner.join("ISSQNvDeducao", sSeparador, "");
        } else {
            ret[6] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszvDeducao", pszListaViewParamsValue)).doubleValue(), this, "%.2f", TagOpener.open("ISSQNvDeducao", sSeparador));
        }
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvOutro", pszListaViewParamsValue))) {
            ret[7] = TagJoiner.join("ISSQNvOutro", sSeparador, "");
        } else {
            ret[7] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszvOutro", pszListaViewParamsValue)).doubleValue(), this, "%.2f", TagOpener.open("ISSQNvOutro", sSeparador));
        }
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvDescIncond", pszListaViewParamsValue))) {
            ret[8] = TagJoiner.join("ISSQNvDescIncond", sSeparador, "");
        } else {
            ret[8] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszvDescIncond", pszListaViewParamsValue)).doubleValue(), this, "%.2f", TagOpener.open("ISSQNvDescIncond", sSeparador));
        }
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvDescCond", pszListaViewParamsValue))) {
            ret[9] = TagJoiner.join("ISSQNvDescCond", sSeparador, "");
        } else {
            ret[9] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszvDescCond", pszListaViewParamsValue)).doubleValue(), this, "%.2f", TagOpener.open("ISSQNvDescCond", sSeparador));
        }
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvISSRet", pszListaViewParamsValue))) {
            ret[10] = TagJoiner.join("ISSQNvISSRet", sSeparador, "");
        } else {
            ret[10] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszvISSRet", pszListaViewParamsValue)).doubleValue(), this, "%.2f", TagOpener.open("ISSQNvISSRet", sSeparador));
        }
        ret[11] = TagOpener.open("ISSQNindISS", sSeparador).append(Utils.procurarTagPersistencia("pszindISS", pszListaViewParamsValue)).toString();
        ret[12] = TagOpener.open("ISSQNcServico", sSeparador).append(Utils.procurarTagPersistencia("pszcServico", pszListaViewParamsValue)).toString();
        ret[13] = TagOpener.open("ISSQNcMun", sSeparador).append(Utils.procurarTagPersistencia("pszcMun", pszListaViewParamsValue)).toString();
        ret[14] = TagOpener.open("ISSQNcPais", sSeparador).append(Utils.procurarTagPersistencia("pszcPais", pszListaViewParamsValue)).toString();
        ret[15] = TagOpener.open("ISSQNnProcesso", sSeparador).append(Utils.procurarTagPersistencia("psznProcesso", pszListaViewParamsValue)).toString();
        ret[16] = TagOpener.open("ISSQNindIncentivo", sSeparador).append(Utils.procurarTagPersistencia("pszindIncentivo", pszListaViewParamsValue)).toString();
        return ret;
    }

    /**
     * Returns 19 entries, or 23 when the version is 400 or higher and pszUsoFuturo is filled, so
     * callers must go by the returned length rather than a fixed size. Entry 0 is passed through
     * from the input list.
     */
    private String[] fnTratarImpostoCombustivel(String[] pszListaDadosImpostoCombustivel, String[] pszListaDadosItem) {
        String[] ret = new String[19];
        String[] pszListaViewParamsValue = pszListaDadosImpostoCombustivel;
        double dQuantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", pszListaDadosItem)).doubleValue();
        ret[0] = pszListaViewParamsValue[0];
        String sSeparador = Utils.D_CERQUILHA;
        ret[1] = "COMBcProdANP" + sSeparador + Utils.procurarTagPersistencia("pszcProdANP", pszListaViewParamsValue);
        // Optional numeric fields are written empty when absent and with four decimals otherwise,
        // while the quantity is written with two.
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszpMixGN", pszListaViewParamsValue))) {
            ret[2] = TagJoiner.join("COMBpMixGN", sSeparador, "");
        } else {
            ret[2] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszpMixGN", pszListaViewParamsValue)).doubleValue(), this, "%.4f", TagOpener.open("COMBpMixGN", sSeparador));
        }
        ret[3] = TagOpener.open("COMBCODIF", sSeparador).append(Utils.procurarTagPersistencia("pszCODIF", pszListaViewParamsValue)).toString();
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszqTemp", pszListaViewParamsValue))) {
            ret[4] = TagJoiner.join("COMBqTemp", sSeparador, "");
        } else {
            ret[4] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszqTemp", pszListaViewParamsValue)).doubleValue(), this, "%.4f", TagOpener.open("COMBqTemp", sSeparador));
        }
        ret[5] = TagOpener.open("COMBUFCons", sSeparador).append(Utils.procurarTagPersistencia("pszUFCons", pszListaViewParamsValue)).toString();
        ret[6] = TagValueFormatter.format(dQuantidade, this, "%.2f", TagOpener.open("COMBqBCProd", sSeparador));
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvAliqProd", pszListaViewParamsValue))) {
            ret[7] = TagJoiner.join("COMBvAliqProd", sSeparador, "");
        } else {
            ret[7] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszvAliqProd", pszListaViewParamsValue)).doubleValue(), this, "%.4f", TagOpener.open("COMBvAliqProd", sSeparador));
        }
        if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvCIDE", pszListaViewParamsValue))) {
            ret[8] = TagJoiner.join("COMBvCIDE", sSeparador, "");
        } else {
            ret[8] = TagValueFormatter.format(Double.valueOf(Utils.procurarTagPersistencia("pszvCIDE", pszListaViewParamsValue)).doubleValue(), this, "%.4f", TagOpener.open("COMBvCIDE", sSeparador));
        }
        ret[9] = TagOpener.open("COMBnBico", sSeparador).append(Utils.procurarTagPersistencia("psznBico", pszListaViewParamsValue)).toString();
        ret[10] = TagOpener.open("COMBnBomba", sSeparador).append(Utils.procurarTagPersistencia("psznBomba", pszListaViewParamsValue)).toString();
        ret[11] = TagOpener.open("COMBnTanque", sSeparador).append(Utils.procurarTagPersistencia("psznTanque", pszListaViewParamsValue)).toString();
        ret[12] = TagOpener.open("COMBvEncInicial", sSeparador).append(Utils.procurarTagPersistencia("pszvEncInicial", pszListaViewParamsValue)).toString();
        ret[13] = TagOpener.open("COMBvEncFinal", sSeparador).append(Utils.procurarTagPersistencia("pszvEncFinal", pszListaViewParamsValue)).toString();
        // Integer.parseInt throws NumberFormatException when the stored version is empty or not a
        // whole number. At 400 or above, the five tags from COMBdescANP to COMBvPart get values.
        // Below it they are written empty, so the array keeps 19 entries either way unless the
        // meta-parameter branch grows it.
        if (Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) >= 400) {
            // When pszUsoFuturo is filled, the values come from it through
            // fnRetornarMetaparametro. Otherwise the five values are read from the stored
            // configuration.
            String sUsoFuturo = Utils.procurarTagPersistencia("pszUsoFuturo", pszListaViewParamsValue);
            if (Utils.fnTaVazio(sUsoFuturo)) {
                ret[14] = TagOpener.open("COMBdescANP", sSeparador).append(Utils.pesquisarValor("PROD\\COMB\\descANP", 1, this.context)).toString();
                ret[15] = TagOpener.open("COMBpGLP", sSeparador).append(Utils.pesquisarValor("PROD\\COMB\\pGLP", 1, this.context)).toString();
                ret[16] = TagOpener.open("COMBpGNn", sSeparador).append(Utils.pesquisarValor("PROD\\COMB\\pGNn", 1, this.context)).toString();
                ret[17] = TagOpener.open("COMBpGNi", sSeparador).append(Utils.pesquisarValor("PROD\\COMB\\pGNi", 1, this.context)).toString();
                ret[18] = TagOpener.open("COMBvPart", sSeparador).append(Utils.pesquisarValor("PROD\\COMB\\vPart", 1, this.context)).toString();
            } else {
                // the meta-parameters fill four more tags than the default layout holds
                ret = Arrays.copyOf(ret, 23);
                ret[14] = TagOpener.open("COMBdescANP", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "descANP")).toString();
                ret[15] = TagOpener.open("COMBpGLP", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "pGLP")).toString();
                ret[16] = TagOpener.open("COMBpGNn", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "pGNn")).toString();
                ret[17] = TagOpener.open("COMBpGNi", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "pGNi")).toString();
                ret[18] = TagOpener.open("COMBvPart", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "vPart")).toString();
                ret[19] = TagOpener.open("COMBpBio", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "pBio")).toString();
                ret[20] = TagOpener.open("COMBindImport", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "indImport")).toString();
                ret[21] = TagOpener.open("COMBcUFOrig", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "cUFOrig")).toString();
                ret[22] = TagOpener.open("COMBpOrig", sSeparador).append(fnRetornarMetaparametro(sUsoFuturo, "pOrig")).toString();
            }
        } else {
            ret[14] = TagJoiner.join("COMBdescANP", sSeparador, "");
            ret[15] = TagJoiner.join("COMBpGLP", sSeparador, "");
            ret[16] = TagJoiner.join("COMBpGNn", sSeparador, "");
            ret[17] = TagJoiner.join("COMBpGNi", sSeparador, "");
            ret[18] = TagJoiner.join("COMBvPart", sSeparador, "");
        }
        return ret;
    }

    /**
     * Builds the seven entries for the tag from the NCM table. The column names come from the
     * configured list split on ";". pszEx is always empty and pszTipo is always "0".
     */
    private String[] fnTratarTagLeiImposto(String sNCM) {
        String musNCM = sNCM;
        String[][] pszTabelaNCM = fnTratarTabelaNCM();
        String[] pszColunas = Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\ColunasArquivo", 1, this.context).split(";");
        HashMap<String, String> pszValoresNCM = retInfoNcm(musNCM, pszTabelaNCM, pszColunas);
        String sValorAliqNAC = pszValoresNCM.get("ALIQNAC");
        // Any rate the lookup leaves empty is written as an empty value, so all four rate tags are
        // always present.
        if (Utils.fnTaVazio(sValorAliqNAC)) {
            sValorAliqNAC = "";
        }
        String sValorAliqIMP = pszValoresNCM.get("ALIQIMP");
        if (Utils.fnTaVazio(sValorAliqIMP)) {
            sValorAliqIMP = "";
        }
        String sValorAliqEST = pszValoresNCM.get("ALIQEST");
        if (Utils.fnTaVazio(sValorAliqEST)) {
            sValorAliqEST = "";
        }
        String sValorAliqMUN = pszValoresNCM.get("ALIQMUN");
        if (Utils.fnTaVazio(sValorAliqMUN)) {
            sValorAliqMUN = "";
        }
        String sSeparador = Utils.D_CERQUILHA;
        String[] strArr = new String[]{TagBuilderJoiner.join(new StringBuilder("pszNCM"), sSeparador, musNCM), TagJoiner.join("pszEx", sSeparador, ""), TagJoiner.join("pszTipo", sSeparador, "0"), TagJoiner.join("pszNacionalFed", sSeparador, sValorAliqNAC), TagJoiner.join("pszImportadoFed", sSeparador, sValorAliqIMP), TagJoiner.join("pszEstadual", sSeparador, sValorAliqEST), TagJoiner.join("pszMun", sSeparador, sValorAliqMUN)};
        return strArr;
    }

    /**
     * Builds the six entries for this item's approximate-tax fields: the token's first element,
     * the total, the text line, then the federal, state and municipal percentages. Slots whose
     * data is absent stay null.
     */
    private String[] fnTratarImpostoLei(String[] pstrToken, String[] pstrProduto){
        String percentualNacional = "",
                percentualImportado = "",
                percentualEstadual = "",
                percentualMunicipal = "",
                origemMercadoria = "",
                stringImpostoLei = "";
        String[] arrretImpostoLei = new String[6];

        // With no ICMS group loaded there is no goods origin, so every slot is returned null.
        if (getImpostoICMS() == null) {
            return arrretImpostoLei;
        }

        origemMercadoria = Utils.procurarTagPersistencia("pszOrig", getImpostoICMS());

        percentualNacional = Utils.procurarTagPersistencia("pszNacionalFed", pstrToken);
        percentualImportado = Utils.procurarTagPersistencia("pszImportadoFed", pstrToken);
        percentualEstadual = Utils.procurarTagPersistencia("pszEstadual", pstrToken);
        percentualMunicipal = Utils.procurarTagPersistencia("pszMun", pstrToken);

        // The federal percentage drives the whole calculation, so without either rate nothing is
        // filled.
        if (Utils.fnTaVazio(percentualNacional) && Utils.fnTaVazio(percentualImportado)) {
            return arrretImpostoLei;
        }

        String szPrecoUnitario = Utils.procurarTagPersistencia("pszPrecoUnitario", pstrProduto);
        String szQuantidade = Utils.procurarTagPersistencia("pszQuantidade", pstrProduto);
        String szvDesc = Utils.procurarTagPersistencia("pszvDesc", pstrProduto);
        String szvOutr = Utils.procurarTagPersistencia("pszvOutr", pstrProduto);

        // Price, quantity, discount, other charges and the state percentage must be numeric text
        // here, or Double.valueOf throws.
        double precoUnitario = Double.valueOf(szPrecoUnitario);
        double quantidade = Double.valueOf(szQuantidade);
        double vDesc = Double.valueOf(szvDesc);
        double vOutr = Double.valueOf(szvOutr);
        double baseCalculoImposto = ItemTaxBaseCalculator.calcularBase(precoUnitario, quantidade, vOutr, vDesc);
        // The base is cut to two decimals before any percentage is applied.
        baseCalculoImposto = Utils.arredondarTruncar(baseCalculoImposto, 2, context);

        double valorImpostoNacional = 0.0, valorImpostoEstadual= 0.0, valorImpostoMunicipal = 0.0, valorImpostoTotal = 0.0;
        // Origins 0, 3, 4 and 5 take the national rate and any other value takes the imported
        // rate. For example, 13.45 on a base of 10.00 gives 1.345 before the two-decimal cut.
        if (origemMercadoria.trim().equals("0") || origemMercadoria.trim().equals("3") ||
                origemMercadoria.trim().equals("4") || origemMercadoria.trim().equals("5")) {
            valorImpostoNacional = Double.valueOf(percentualNacional) / 100 * baseCalculoImposto;
        } else {
            valorImpostoNacional = Double.valueOf(percentualImportado) / 100 * baseCalculoImposto;
        }
        valorImpostoNacional = Utils.arredondarTruncar(valorImpostoNacional, 2, context);
        valorImpostoEstadual = Double.valueOf(percentualEstadual) / 100 * baseCalculoImposto;
        valorImpostoEstadual = Utils.arredondarTruncar(valorImpostoEstadual, 2, context);
        // Each part is rounded before summing, so the total matches the printed parts.
        valorImpostoTotal = valorImpostoNacional + valorImpostoEstadual;

        // The municipal share is computed and printed only when the emitter's municipal
        // registration is set.
        String ufInscrMun = Utils.pesquisarValor("EMIT\\IM", 1, context);
        if(!Utils.fnTaVazio(ufInscrMun)) {
            valorImpostoMunicipal  = Double.valueOf(percentualMunicipal) / 100 * baseCalculoImposto;
            valorImpostoMunicipal = Utils.arredondarTruncar(valorImpostoMunicipal, 2, context);
            valorImpostoTotal += valorImpostoMunicipal;
        }
        String szSiglaUF = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);

        StringBuilder sbImpostoLei = new StringBuilder("Trib aprox R$: ");
        sbImpostoLei.append(fnFormatarValor("%.2f", valorImpostoNacional));
        sbImpostoLei.append(" Federal, ");

        sbImpostoLei.append(fnFormatarValor("%.2f", valorImpostoEstadual));
        sbImpostoLei.append(" Estadual");

        if(!Utils.fnTaVazio(ufInscrMun)) {
            sbImpostoLei.append(" e ");
            sbImpostoLei.append(fnFormatarValor("%.2f", valorImpostoMunicipal));
            sbImpostoLei.append(" Municipal");
        }

        sbImpostoLei.append(" Fonte: IBPT/");
        sbImpostoLei.append(szSiglaUF);

        stringImpostoLei = sbImpostoLei.toString();

        arrretImpostoLei[0] = pstrToken[0];

        //<vTotTrib>
        arrretImpostoLei[1] = "LeiImpostovTotTrib" + D_CERQUILHA + fnFormatarValor("%.2f", valorImpostoTotal);

        // Modes 2, 3 and 4 put the text in infAdProd; any other mode still fills the slot, with an
        // empty value.
        String itemNfceModo = Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, context);
        if ( (itemNfceModo.equals("2")) || (itemNfceModo.equals("3")) || (itemNfceModo.equals("4")) ) {
            //<infAdProd>
            String campoleiimposto = stringImpostoLei;
            arrretImpostoLei[2] = "LeiImpostoinfAdProd" + D_CERQUILHA + campoleiimposto;
        }
        else{
            arrretImpostoLei[2] = "LeiImpostoinfAdProd" + D_CERQUILHA + "";
        }


        // Only the untrimmed origins "1" and "2" report the imported percentage.
        if (origemMercadoria.equals("1") || origemMercadoria.equals("2")) {
            //<pFedImportado>
            arrretImpostoLei[3] = "LeiImpostoFederal" + D_CERQUILHA + percentualImportado;
        } else {
            //<pFedNacional>
            arrretImpostoLei[3] = "LeiImpostoFederal" + D_CERQUILHA + percentualNacional;
        }

        if(!Utils.fnTaVazio(percentualEstadual)) {
            //<pEstadual>
            arrretImpostoLei[4] = "LeiImpostoEstadual" + D_CERQUILHA + percentualEstadual;
        }
        if(!Utils.fnTaVazio(percentualMunicipal)) {
            //<pMunicipal>
            arrretImpostoLei[5] = "LeiImpostoMunicipal" + D_CERQUILHA + percentualMunicipal;
        }
        return arrretImpostoLei;
    }

    /**
     * Loads each tax group only if it is not already set, so the first rate seen wins. It always
     * returns 1.
     */
    private int fnCarregarImpostos(String pszAliquota) throws TelleviaException {
        String allAliquota = fnTratarSeparadorDecimais(pszAliquota);
        int iRetorno = 1;

        // "S" is tested before "T", so a code containing both is treated as ISS.
        if (allAliquota.contains("S")) {
            // ISS como: S0500 -> 5,00
            allAliquota = allAliquota.replace("S", "");    // remove o S
            // Dropping the point and dividing by 100 gives "S05.00" → 500 → 5.00, but "S5.0" → 50
            // → 0.50.
            allAliquota = allAliquota.replace(".", "");    // remove ponto decimal

            Double aliquotaFormatada = Double.parseDouble (allAliquota) / 100;
            allAliquota = fnFormatarValor("%.2f", aliquotaFormatada);

            if (getImpostoISS() == null) {
                fnCarregarISS(allAliquota);
            }
        } else {
            if (allAliquota.contains("T")) {
                // ICMS como: T01800 -> 18,00
                allAliquota = allAliquota.replace("T", "");    // remove o T
                allAliquota = allAliquota.replace(".", "");    // remove ponto decimal

                Double aliquotaFormatada = Double.parseDouble (allAliquota) / 100;
                allAliquota = fnFormatarValor("%.2f", aliquotaFormatada);

                if (getImpostoICMS() == null) {
                    fnCarregarICMS(allAliquota);
                }
            } else if ( (allAliquota.contains("I")) || (allAliquota.contains("F"))){
                // I ou F: ICMS com alíquota zero
                if (getImpostoICMS() == null) {
                    fnCarregarICMS("0.00");
                }
            } else {
                // Codes with none of these letters are passed to ICMS unchanged.
                if (getImpostoICMS() == null) {
                    fnCarregarICMS(allAliquota);
                }
            }
        }

        if (getImpostoPIS() == null) {
            fnCarregarPIS();
        }

        if (getImpostoPISST() == null) {
            fnCarregarPISST();
        }
        if (getImpostoCOFINS() == null) {
            fnCarregarCOFINS();
        }

        if (getImpostoCOFINSST() == null) {
            fnCarregarCOFISST();
        }

        if (getCombustivel() == null) {
            fnCarregarCombustivel();
        }

        return iRetorno;
    }

    /**
     * The tax values used here come from configuration keys such as IMPOSTO\ICMS\ICMS00\orig. Every
     * lookup passes the context field to Utils.pesquisarValor.
     */

    /**
     * <b>Metodo acInterno</b><br>
     * Carrega o primeiro grupo de ICMS configurado e repassa os dados ao metodo correspondente.<br>
     * <br>
     * <b>@fornecer</b> ret Retorno obtido (1 quando nenhum grupo esta configurado).
     */
    private int fnCarregarICMS(String vBCICMS) {

        // Groups are tried in a fixed order: ICMS00, 10, 20, 30, 40, 51, 60, 70, 90, Part, ST,
        // SN101, SN102, SN201, SN202, SN500, SN900. The first group whose orig fnTaVazio does not
        // report as empty is used, and the later groups are never read even if they are also
        // configured. The value 1 is returned only when every orig is empty.
        int ret = 1;
        // VersaoNT is read once here but parsed only inside the branch that is taken. ICMS40,
        // ICMSPart, ICMSST, ICMSSN101 and ICMSSN102 have no layout-dependent fields and never
        // parse it. Where it is parsed, a value that is not a plain integer makes Integer.parseInt
        // throw NumberFormatException, and this method does not catch it.
        String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        String sTemp = "";

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // The array length already counts the layout 4.00 slot, so it is the same for both
            // layouts. Below layout 400, index 4 is left null instead of holding pFCP.
            String[] sDatas = new String[5];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\CST", 1, context); //CST
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\modBC", 1, context); //modBC
            // vBCICMS is stored exactly as received, without fnNormalizarDecimais, unlike the
            // decimal values read from configuration.
            sDatas[3] = vBCICMS; //vBC

            // The threshold compares the parsed number, so a VersaoNT of "400" gives 400 and fills
            // the 4.00 fields, while "310" gives 310 and skips them.
            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00
                sDatas[4] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\pFCP", 1, context)); //pFCP
            }

            // The field is cleared after vBCICMS has already been copied into sDatas[3], so the
            // array passed on still carries the caller's value. Only ICMS00, 20, 40, 60, 90,
            // SN102, SN500 and SN900 clear it; the other branches leave the field as it was.
            this.setvBCICMS("");

            return fnConfigIcms00(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // Indices 9 and 10, pFCP and pFCPST, stay null below layout 400.
            String[] sDatas = new String[11];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\CST", 1, context); //CST
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\modBC", 1, context); //modBC
            sDatas[3] = vBCICMS; //vBC
            sDatas[4] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\modBCST", 1, context); //modBCST
            sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pMVAST", 1, context)); //pMVAST
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pRedBCST", 1, context)); //pRedBCST
            sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\vBCST", 1, context)); //vBCST
            sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pICMSST", 1, context)); //pICMSST

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00                
                sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCP", 1, context)); //pFCP                   
                sDatas[10] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCPST", 1, context)); //pFCPST
            }

            return fnConfigIcms10(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // Here pRedBC takes index 3 and vBC moves to index 4. ICMS51, ICMS70, ICMS90, ICMSPart
            // and ICMSSN900 use the same shifted positions, while ICMS00 and ICMS10 keep vBC at
            // index 3, so indices are not interchangeable between groups.
            String[] sDatas = new String[8];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\CST", 1, context); //CST
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\modBC", 1, context); //modBC
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pRedBC", 1, context)); //pRedBC
            sDatas[4] = vBCICMS; //vBC
            sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\vICMSDeson", 1, context));//vICMSDeson
            sDatas[6] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\motDesICMS", 1, context);//motDesICMS

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00                
                sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pFCP", 1, context)); //pFCP                      
            }

            this.setvBCICMS("");

            return fnConfigIcms20(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // ICMS30 has no modBC or vBC, so vBCICMS is not placed in the array. The field is also
            // left uncleared on this path.
            String[] sDatas = new String[10];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\CST", 1, context); //CST          
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\modBCST", 1, context); //modBCST
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pMVAST", 1, context)); //pMVAST
            sDatas[4] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pRedBCST", 1, context)); //pRedBCST
            sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\vBCST", 1, context)); //vBCST
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pICMSST", 1, context)); //pICMSST
            sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\vICMSDeson", 1, context)); //vICMSDeson
            sDatas[8] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\motDesICMS", 1, context); //motDesICMS

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00                
                sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pFCPST", 1, context)); //pFCPST                   
            }

            return fnConfigIcms30(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // ICMS40 ignores vBCICMS and has no 4.00 fields, so VersaoNT is never parsed here, yet
            // the field is still cleared.
            String[] sDatas = new String[4];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\CST", 1, context); //CST          
            sDatas[2] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\vICMSDeson", 1, context)); //vICMSDeson
            sDatas[3] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\motDesICMS", 1, context); //motDesICMS                   

            this.setvBCICMS("");

            return fnConfigIcms40(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            String[] sDatas = new String[9];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\CST", 1, context); //CST
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\modBC", 1, context); //modBC
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pRedBC", 1, context)); //pRedBC 
            sDatas[4] = vBCICMS; //vBC
            sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\vICMSOp", 1, context));//vICMSOp        
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pDif", 1, context));//pDif
            sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\vICMSDif", 1, context));//vICMSDif

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00                
                sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pFCP", 1, context)); //pFCP                
            }

            return fnConfigIcms51(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // Slots 4 to 10 are filled only from layout 400. Below that, the array holds orig,
            // CST, vBCSTRet and vICMSSTRet followed by seven nulls.
            String[] sDatas = new String[11];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\CST", 1, context); //CST
            sDatas[2] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCSTRet", 1, context));
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSTRet", 1, context));

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00    
                sDatas[4] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pFCPSTRet", 1, context)); //pFCPSTRet     
                sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pST", 1, context)); //pST
                sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSubstituto", 1, context)); //vICMSSubstituto
                sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pRedBCEfet", 1, context)); //pRedBCEfet
                sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCEfet", 1, context)); //vBCEfet
                sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pICMSEfet", 1, context)); //pICMSEfet                
                sDatas[10] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSEfet", 1, context)); //vICMSEfet                    
            }

            this.setvBCICMS("");

            return fnConfigIcms60(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // ICMS70 and ICMS90 share this 14-slot layout. Indices 12 and 13 are filled only from
            // layout 400.
            String[] sDatas = new String[14];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\CST", 1, context); //CST
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\modBC", 1, context); //modBC
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pRedBC", 1, context)); //pRedBC
            sDatas[4] = vBCICMS; //vBC
            sDatas[5] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\modBCST", 1, context); //modBCST
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pMVAST", 1, context)); //pMVAST
            sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pRedBCST", 1, context)); //pRedBCST
            sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\vBCST", 1, context)); //vBCST
            sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pICMSST", 1, context)); //pICMSST
            sDatas[10] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\vICMSDeson", 1, context)); //vICMSDeson
            sDatas[11] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\motDesICMS", 1, context); //motDesICMS

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00
                sDatas[12] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCP", 1, context)); //pFCP   
                sDatas[13] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCPST", 1, context)); //pFCPST   
            }

            return fnConfigIcms70(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            String[] sDatas = new String[14];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\CST", 1, context); //CST
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\modBC", 1, context); //modBC
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pRedBC", 1, context)); //pRedBC
            sDatas[4] = vBCICMS; //vBC
            sDatas[5] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\modBCST", 1, context); //modBCST
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pMVAST", 1, context)); //pMVAST
            sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pRedBCST", 1, context)); //pRedBCST
            sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\vBCST", 1, context)); //vBCST
            sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pICMSST", 1, context)); //pICMSST
            sDatas[10] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\vICMSDeson", 1, context)); //vICMSDeson
            sDatas[11] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\motDesICMS", 1, context); //motDesICMS

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00
                sDatas[12] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCP", 1, context)); //pFCP   
                sDatas[13] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCPST", 1, context)); //pFCPST   
            }

            this.setvBCICMS("");

            return fnConfigIcms90(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // ICMSPart has no layout-dependent fields, so every one of the 12 slots is filled
            // regardless of VersaoNT.
            String[] sDatas = new String[12];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\CST", 1, context); //CST
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\modBC", 1, context); //modBC
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pRedBC", 1, context)); //pRedBC
            sDatas[4] = vBCICMS; //vBC

            sDatas[5] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\modBCST", 1, context); //modBCST
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pMVAST", 1, context)); //pMVAST
            sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pRedBCST", 1, context)); //pRedBCST
            sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\vBCST", 1, context)); //vBCST
            sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pICMSST", 1, context)); //pICMSST
            sDatas[10] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pBCOp", 1, context)); //pBCOp
            sDatas[11] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\UFST", 1, context); //UFST   

            return fnConfigIcmsPart(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // ICMSST uses neither vBCICMS nor VersaoNT. Every slot is read from configuration.
            String[] sDatas = new String[6];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\CST", 1, context); //CST
            sDatas[2] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vBCSTRet", 1, context)); //vBCSTRet
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vICMSSTRet", 1, context)); //vICMSSTRet
            sDatas[4] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vBCSTDest", 1, context)); //vBCSTDest
            sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vICMSSTDest", 1, context)); //vICMSSTDest

            return fnConfigIcmsST(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // The Simples Nacional groups from here on read CSOSN into index 1, where the earlier
            // groups read CST.
            String[] sDatas = new String[4];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\CSOSN", 1, context); //CSOSN
            sDatas[2] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\pCredSN", 1, context)); //pCredSN
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\vCredICMSSN", 1, context)); //vCredICMSSN

            return fnConfigIcmsSN101(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN102\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // Only orig and CSOSN are passed. Neither vBCICMS nor VersaoNT is used, but the field
            // is still cleared.
            String[] sDatas = new String[2];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN", 1, context); //CSOSN

            this.setvBCICMS("");

            return fnConfigIcmsSN102(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // Index 9, pFCPST, stays null below layout 400. This group does not clear the field.
            String[] sDatas = new String[10];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\CSOSN", 1, context); //CSOSN
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\modBCST", 1, context); //modBCST
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pMVAST", 1, context)); //pMVAST
            sDatas[4] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pRedBCST", 1, context)); //pRedBCST
            sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\vBCST", 1, context)); //vBCST
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pICMSST", 1, context)); //pICMSST
            sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pCredSN", 1, context)); //pCredSN
            sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\vCredICMSSN", 1, context)); //vCredICMSSN

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00
                sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pFCPST", 1, context)); //pFCPST   
            }

            return fnConfigIcmsSN201(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // Index 7, pFCPST, stays null below layout 400. This group does not clear the field.
            String[] sDatas = new String[8];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\CSOSN", 1, context); //CSOSN
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\modBCST", 1, context); //modBCST
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pMVAST", 1, context)); //pMVAST
            sDatas[4] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pRedBCST", 1, context)); //pRedBCST
            sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\vBCST", 1, context)); //vBCST
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pICMSST", 1, context)); //pICMSST

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00
                sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pFCPST", 1, context)); //pFCPST   
            }

            return fnConfigIcmsSN202(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // Same slot layout as ICMS60, with CSOSN in place of CST at index 1. Slots 4 to 10
            // stay null below layout 400.
            String[] sDatas = new String[11];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\CSOSN", 1, context); //CSOSN
            sDatas[2] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCSTRet", 1, context)); //vBCSTRet
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSTRet", 1, context)); //vICMSSTRet

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00    
                sDatas[4] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pFCPSTRet", 1, context)); //pFCPSTRet     
                sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pST", 1, context)); //pST
                sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSubstituto", 1, context)); //vICMSSubstituto
                sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pRedBCEfet", 1, context)); //pRedBCEfet
                sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCEfet", 1, context)); //vBCEfet
                sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pICMSEfet", 1, context)); //pICMSEfet                
                sDatas[10] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSEfet", 1, context)); //vICMSEfet                    
            }

            this.setvBCICMS("");

            return fnConfigIcmsSN500(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // vBC sits at index 4, after pRedBC, as in ICMS90. pFCPST at index 12 is filled only
            // from layout 400.
            String[] sDatas = new String[13];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\CSOSN", 1, context); //CSOSN
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\modBC", 1, context); //modBC
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pRedBC", 1, context)); //pRedBC
            sDatas[4] = vBCICMS; //vBC

            sDatas[5] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\modBCST", 1, context); //modBCST
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pMVAST", 1, context)); //pMVAST
            sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pRedBCST", 1, context)); //pRedBCST
            sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\vBCST", 1, context)); //vBCST
            sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pICMSST", 1, context)); //pICMSST
            sDatas[10] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pCredSN", 1, context)); //pCredSN
            sDatas[11] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\vCredICMSSN", 1, context)); //vCredICMSSN

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00
                sDatas[12] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pFCPST", 1, context)); //pFCPST   
            }

            this.setvBCICMS("");

            return fnConfigIcmsSN900(sDatas);
        }

        // Reached only when fnTaVazio reports every group's orig as empty. In that case no
        // fnConfig method is called and the vBCICMS field is left untouched.
        return ret;

    }

	

	/**
	 * Loads the item's ISSQN fields from stored values and passes them to fnConfigIssqn as 16
	 * positional fields, so the order of the array slots must match what fnConfigIssqn reads.
	 * strItem goes into slot 1 unchanged.
	 */
	private int fnCarregarISS(String strItem)throws TelleviaException{
		
		int nRetorno = 1;

		String[] strLeiISS = new String[16];

		try{
			// Money fields go through fnNormalizarDecimais. Code fields such as cMunFG, indISS and
			// cPais are passed as read.
			strLeiISS[0] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ISSQN\\vBC", 1, context));
			strLeiISS[1] = strItem;
			strLeiISS[2] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ISSQN\\vISSQN", 1, context));
			strLeiISS[3] = Utils.pesquisarValor("IMPOSTO\\ISSQN\\cMunFG", 1, context);
			strLeiISS[4] = Utils.pesquisarValor("IMPOSTO\\ISSQN\\cListServ", 1, context);
			strLeiISS[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ISSQN\\vDeducao", 1, context));
			strLeiISS[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ISSQN\\vOutro", 1, context));
			strLeiISS[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ISSQN\\vDescIncond", 1, context));
			strLeiISS[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ISSQN\\vDescCond", 1, context));
			strLeiISS[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ISSQN\\vISSRet", 1, context));
			strLeiISS[10] = Utils.pesquisarValor("IMPOSTO\\ISSQN\\indISS", 1, context);
			strLeiISS[11] = Utils.pesquisarValor("IMPOSTO\\ISSQN\\cServico", 1, context);
			strLeiISS[12] = Utils.pesquisarValor("IMPOSTO\\ISSQN\\cMun", 1, context);
			strLeiISS[13] = Utils.pesquisarValor("IMPOSTO\\ISSQN\\cPais", 1, context);
			strLeiISS[14] = Utils.pesquisarValor("IMPOSTO\\ISSQN\\nProcesso", 1, context);
			strLeiISS[15] = Utils.pesquisarValor("IMPOSTO\\ISSQN\\indIncentivo", 1, context);
			// Resets the stored ISSQN base to empty before fnConfigIssqn runs.
			setvBCISSQN("");
			nRetorno = fnConfigIssqn(strLeiISS);
			
		}catch(TelleviaException nErro){
			throw nErro;
		}
		
		return nRetorno;
	}

	/**
	 * Only the first PIS group with a non-empty CST is configured, in the order ALIQ, QTDE, NT,
	 * OUTR. If none has a CST, nothing is configured and 1 is returned.
	 */
	private int fnCarregarPIS()throws TelleviaException{
	
		int nRetorno = 1;
	
		String strPisALIQ = "";
		String[] strLeiPisALIQ = new String[2];
		String strPisQTDE = "";
		String[] strLeiPisQTDE = new String[2];	
		String strPisNT = "";
		String[] strLeiPisNT = new String[1];	
		String strPisOUTR = "";
		String[] strLeiPisOUTR = new String[3];
		
		try{
			strPisALIQ = Utils.pesquisarValor("IMPOSTO\\PIS\\PISALIQ\\CST", 1, context);
			if (!Utils.fnTaVazio(strPisALIQ)){
				strLeiPisALIQ[0] = strPisALIQ;
				strLeiPisALIQ[1] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\PIS\\PISALIQ\\pPIS", 1, context));
				setvBCPIS("");
				nRetorno = fnConfigPisAliq(strLeiPisALIQ);
			} else {
				strPisQTDE = Utils.pesquisarValor("IMPOSTO\\PIS\\PISQTDE\\CST", 1, context);
				if (!Utils.fnTaVazio(strPisQTDE)){
					strLeiPisQTDE[0] = strPisQTDE;
					// The per-unit value vAliqProd is passed without fnNormalizarDecimais, unlike
					// the percentage fields.
					strLeiPisQTDE[1] = Utils.pesquisarValor("IMPOSTO\\PIS\\PISQTDE\\vAliqProd", 1, context);
					setvBCPIS("");
					nRetorno = fnConfigPisQtde(strLeiPisQTDE);
				} else {
					strPisNT = Utils.pesquisarValor("IMPOSTO\\PIS\\PISNT\\CST", 1, context);
					if (!Utils.fnTaVazio(strPisNT)){
						strLeiPisNT[0] = strPisNT;
						setvBCPIS("");
						nRetorno = fnConfigPisNT(strLeiPisNT);
					} else {
						strPisOUTR = Utils.pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\CST", 1, context);
						if (!Utils.fnTaVazio(strPisOUTR)){
							strLeiPisOUTR[0] = strPisOUTR;
							strLeiPisOUTR[1] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\pPIS", 1, context));
							strLeiPisOUTR[2] = Utils.pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\vAliqProd", 1, context);
							setvBCPIS("");
							nRetorno = fnConfigPisOutr(strLeiPisOUTR);
						} 
					}
				}
			}
			
		}catch(TelleviaException nErro){
			throw nErro;
		}
		
		return nRetorno;
	
	}
	
	/**
	 * pPIS takes priority over vAliqProd. Only the matching slot is filled (0 for the percentage,
	 * 1 for the unit value), and the other slot stays null. If both are empty, returns 1 without
	 * configuring.
	 */
	private int fnCarregarPISST()throws TelleviaException{
		int nRetorno = 1;
		String[] strLeiPisST = new String[2];
		String strAliquota = "";
		
		try{
			strAliquota = Utils.pesquisarValor("IMPOSTO\\PIS\\PISST\\pPIS", 1, context);
			if (!Utils.fnTaVazio(strAliquota)){
				strLeiPisST[0] = Utils.fnNormalizarDecimais(strAliquota);
				nRetorno = fnConfigPisst(strLeiPisST);
			}else {
				strAliquota = Utils.pesquisarValor("IMPOSTO\\PIS\\PISST\\vAliqProd", 1, context);
				if (!Utils.fnTaVazio(strAliquota)){
					strLeiPisST[1] = strAliquota;
					nRetorno = fnConfigPisst(strLeiPisST);
				}
			}
		}catch (TelleviaException objErro){
			throw objErro;
		}
		
		return nRetorno;
	}
	
	/**
	 * Same priority as fnCarregarPIS. Here the default result is 0, so a sale with no COFINS group
	 * returns 0 rather than 1.
	 */
	private int fnCarregarCOFINS()throws TelleviaException{
	
		int nRetorno = 0;
	
		String strCofinsALIQ = "";
		String[] strLeiCofinsALIQ = new String[2];
		String strCofinsQTDE = "";
		String[] strLeiCofinsQTDE = new String[2];	
		String strCofinsNT = "";
		String[] strLeiCofinsNT = new String[1];	
		String strCofinsOUTR = "";
		String[] strLeiCofinsOUTR = new String[3];
		
		try{
			strCofinsALIQ = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSALIQ\\CST", 1, context);
			if (!Utils.fnTaVazio(strCofinsALIQ)){
				strLeiCofinsALIQ[0] = strCofinsALIQ;
				strLeiCofinsALIQ[1] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSALIQ\\pCOFINS", 1, context));
				setvBCCOFINS("");
				nRetorno = fnConfigCofinsAliq(strLeiCofinsALIQ);
			} else {
				strCofinsQTDE = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSQTDE\\CST", 1, context);
				if (!Utils.fnTaVazio(strCofinsQTDE)){
					strLeiCofinsQTDE[0] = strCofinsQTDE;
					strLeiCofinsQTDE[1] = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSQTDE\\vAliqProd", 1, context);
					setvBCCOFINS("");
					nRetorno = fnConfigCofinsQtde(strLeiCofinsQTDE);
				} else {
					strCofinsNT = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSNT\\CST", 1, context);
					if (!Utils.fnTaVazio(strCofinsNT)){
						strLeiCofinsNT[0] = strCofinsNT;
						setvBCCOFINS("");
						nRetorno = fnConfigCofinsNT(strLeiCofinsNT);
					} else {
						strCofinsOUTR = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSOUTR\\CST", 1, context);
						if (!Utils.fnTaVazio(strCofinsOUTR)){
							strLeiCofinsOUTR[0] = strCofinsOUTR;
							strLeiCofinsOUTR[1] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSOUTR\\pCOFINS", 1, context));
							strLeiCofinsOUTR[2] = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSOUTR\\vAliqProd", 1, context);
							setvBCCOFINS("");
							nRetorno = fnConfigCofinsOutr(strLeiCofinsOUTR);
						} 
					}
				}
			}
			
		}catch(TelleviaException nErro){
			throw nErro;
		}
		
		return nRetorno;
	
	}
	
	private int fnCarregarCOFISST()throws TelleviaException{
		int nRetorno = 1;
		String[] strLeiCofistST = new String[2];
		String strAliquota = "";
		
		try{
			strAliquota = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSST\\pCOFINS", 1, context);
			if (!Utils.fnTaVazio(strAliquota)){
				strLeiCofistST[0] = Utils.fnNormalizarDecimais(strAliquota);
				nRetorno = fnConfigCofinsst(strLeiCofistST);
			}else {
				strAliquota = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSST\\vAliqProd", 1, context);
				if (!Utils.fnTaVazio(strAliquota)){
					strLeiCofistST[1] = strAliquota;
					nRetorno = fnConfigCofinsst(strLeiCofistST);
				}
			}
		}catch (TelleviaException objErro){
			throw objErro;
		}
		
		return nRetorno;
	}
	
	/**
	 * Fuel data is configured only when cProdANP is present; otherwise returns 1. Slots 1 and 8 to
	 * 12 are always sent empty.
	 */
	private int fnCarregarCombustivel()throws TelleviaException{
		int nRetorno = 1;
		String[] dadosComb = new String[14];
		String descAdc = "";
		String prodAnp = "";
		String descAnp = "";
		String aliqGlp = "";
		String aliqNNn = "";
		String aliqNi = "";
		String vPart = "";
		
		try{
			prodAnp = Utils.pesquisarValor("PROD\\COMB\\cProdANP", 1, context);
			if(!Utils.fnTaVazio(prodAnp)){
				dadosComb[0] = prodAnp;
				dadosComb[1] = "";
				dadosComb[2] = Utils.pesquisarValor("PROD\\COMB\\CODIF", 1, context);
				dadosComb[3] = Utils.pesquisarValor("PROD\\COMB\\qTemp", 1, context);
				dadosComb[4] = Utils.pesquisarValor("PROD\\COMB\\UFCons", 1, context);
				dadosComb[5] = Utils.pesquisarValor("PROD\\CIDE\\qBCProd", 1, context);
				dadosComb[6] = Utils.pesquisarValor("PROD\\CIDE\\vAliqProd", 1, context);
				dadosComb[7] = Utils.pesquisarValor("PROD\\CIDE\\vCIDE", 1, context);
				dadosComb[8]= "";
				dadosComb[9]= "";
				dadosComb[10]= "";
				dadosComb[11]= "";
				dadosComb[12]= "";
				
				// Optional fields are packed into slot 13 as "key=value;" pairs in a fixed order.
				// For example, descANP "GLP" and pGLP "10" give "descANP=GLP;pGLP=10;".
				descAnp = Utils.pesquisarValor("PROD\\COMB\\descANP", 1, context);
				if(!Utils.fnTaVazio(descAnp)){
					descAdc ="descANP="+descAnp+";";
				}
				aliqGlp = Utils.pesquisarValor("PROD\\COMB\\pGLP", 1, context);
				if(!Utils.fnTaVazio(aliqGlp)){
					descAdc += "pGLP="+aliqGlp+";";
				}
				aliqNNn = Utils.pesquisarValor("PROD\\COMB\\pGNn", 1, context);
				if(!Utils.fnTaVazio(aliqNNn)){
					descAdc += "pGNn="+aliqNNn+";";
				}
				aliqNi = Utils.pesquisarValor("PROD\\COMB\\pGNi", 1, context);
				if(!Utils.fnTaVazio(aliqNi)){
					descAdc += "pGNi="+aliqNi+";";
				}
				vPart = Utils.pesquisarValor("PROD\\COMB\\vPart", 1, context);
				if(!Utils.fnTaVazio(vPart)){
					descAdc += "vPart="+vPart+";";
				}
				
				dadosComb[13]= descAdc;
				
				nRetorno = fnConfCombustivel(dadosComb);
			}
		}catch (TelleviaException objErro){
			throw objErro;
		}
		
		return nRetorno;
	}
		
	/**
	 * Recomputes the stored taxes of item nItem (1-based; the vBC getters take nItem-1) from
	 * dpChecaValor. The return value is the result of the last write or early exit, or -1 if
	 * nothing was written and no branch set it. nItem must parse as an integer, otherwise
	 * Integer.valueOf throws.
	 */
	private int fnAtualizarImpostos(String nItem, double dpChecaValor)throws TelleviaException{
		int nRetorno = -1;
		
		String sLinha = "";
		String sImposto = "";
		String sICMS = "";
		String sValorBase = "";
		double dbBase = 0;
		
		sLinha = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", nItem+"");
		if (sLinha.isEmpty()) return 1; // a cancelled item leaves its slot empty: nothing to update
		if(sLinha.contains("ICMS")){
			sImposto = Utils.fnRetornarValorTagXML(sLinha, "ICMS");
			// Only these CSTs use a stored base, falling back to dpChecaValor when none is stored.
			// The other CSTs take dpChecaValor directly, and dbBase stays 0 for them.
			if(sImposto.contains("ICMS00") || sImposto.contains("ICMS20") || sImposto.contains("ICMS90") || sImposto.contains("ICMSSN900")){
				sValorBase = getvBCICMS(((Integer.valueOf(nItem)).intValue()-1));
				if (!(Utils.fnTaVazio(sValorBase))){
					dbBase = Double.valueOf(sValorBase);
				} else{
					dbBase = dpChecaValor;
				}
			} 
			
			// Matching is by substring on the tag content, and the first match wins, so the order
			// of these checks matters.
			if (sImposto.contains("ICMS00")){
				sICMS = fnAtualizarICMS00(dbBase, sImposto);
			} else if (sImposto.contains("ICMS10")){
				sICMS = fnAtualizarICMS10(dpChecaValor, sImposto);
			} else if (sImposto.contains("ICMS20")){
				sICMS = fnAtualizarICMS20(dbBase, sImposto);
			} else if (sImposto.contains("ICMS30")){
				sICMS = fnAtualizarICMS30(dpChecaValor, sImposto);
			} else if (sImposto.contains("ICMS40")){
				// No recalculation is needed here. Reports success and continues to the PIS and
				// COFINS steps.
				nRetorno = 1;
			} else if (sImposto.contains("ICMS51")){
				sICMS = fnAtualizarICMS51(dpChecaValor, sImposto);
				// An empty result from this update counts as success, not failure.
				if (Utils.fnTaVazio(sICMS)){
					nRetorno = 1;
				}
			} else if (sImposto.contains("ICMS60")){
				nRetorno = 1;
			} else if (sImposto.contains("ICMS70")){
				sICMS = fnAtualizarICMS70(dpChecaValor, sImposto);
			} else if (sImposto.contains("ICMS90")){
				sICMS = fnAtualizarICMS90(dbBase, sImposto);
				if (Utils.fnTaVazio(sICMS)){
					nRetorno = 1;
				}
			} else if (sImposto.contains("ICMSPart")){
				sICMS = fnAtualizarICMSPart(dpChecaValor, sImposto);
			} else if (sImposto.contains("ICMSSN102")){
				// Returns immediately, so for ICMSSN102 and ICMSSN500 the law-tag, PIS, COFINS,
				// PISST and COFINSST updates below do not run.
				return 1;
			} else if (sImposto.contains("ICMSSN201")){
				sICMS = fnAtualizarICMSSN201(dpChecaValor, sImposto);
			} else if (sImposto.contains("ICMSSN202")){
				sICMS = fnAtualizarICMSSN202(dpChecaValor, sImposto);
			} else if (sImposto.contains("ICMSSN500")){
				return 1;
			} else if (sImposto.contains("ICMSSN900")){
				sICMS = fnAtualizarICMSSN900(dbBase, sImposto);
				if (Utils.fnTaVazio(sICMS)){
					nRetorno = 1;
				}
			} 
			if(!(Utils.fnTaVazio(sICMS))){
				nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", TextPrefixJoiner.join("", nItem), "ICMS", sICMS);
				sICMS = "";
			}
		} else if (sLinha.contains("ISSQN")) {
			sImposto = Utils.fnRetornarValorTagXML(sLinha, "ISSQN");
			sValorBase = getvBCISSQN(((Integer.valueOf(nItem)).intValue()-1));
			if (!(Utils.fnTaVazio(sValorBase))){
				dbBase =  Double.valueOf(sValorBase);
			} else{
				dbBase = dpChecaValor;
			}
			sICMS = fnAtualizarISSQN(dbBase, sImposto);
			if(!(Utils.fnTaVazio(sICMS))){
				nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", TextPrefixJoiner.join("", nItem), "ISSQN", sICMS);
				sICMS = "";
			}
		} else {
			// Every item must carry ICMS or ISSQN. Otherwise error -133 is raised before anything
			// else is updated.
			throw new TelleviaException(-133, TextPrefixJoiner.join("Deve haver ICMS ou ISS na venda do item ", nItem));
		}
	
		// The line is read again after each write, because the previous step may have changed the
		// stored line.
		sLinha = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", nItem+"");
		if(sLinha.contains("vTotTrib") || sLinha.contains("infAdProd")){
			// The law-tag totals are recalculated from dpChecaValor, not from a stored base.
			sICMS = fnAtualizarLeiImposto(dpChecaValor, sLinha);
			if(!(Utils.fnTaVazio(sICMS))){
				nRetorno = objPersistenciaAuxiliar.fnAlterarLinhaPersistencia("02", nItem+"", sICMS);
				sICMS = "";
			}
		} else {
			// strips the law tags from a copy of the line; the result is not stored
			sImposto = Utils.fnRetornarValorTagXML(sLinha, "leiImpostoFederal");
			sICMS = sLinha.replaceAll("<leiImpostoFederal>"+sImposto+"</leiImpostoFederal>", "");
			sImposto = Utils.fnRetornarValorTagXML(sICMS, "leiImpostoEstadual");
			sICMS = sICMS.replaceAll("<leiImpostoEstadual>"+sImposto+"</leiImpostoEstadual>", "");
			sImposto = Utils.fnRetornarValorTagXML(sICMS, "leiImpostoMunicipal");
			sICMS = sICMS.replaceAll("<leiImpostoMunicipal>"+sImposto+"</leiImpostoMunicipal>", "");
			sICMS = "";
		}
		
		sLinha = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", nItem+"");
		// This is a substring test, so a line containing PISST also satisfies it.
		if(sLinha.contains("PIS")){
			sImposto = Utils.fnRetornarValorTagXML(sLinha, "PIS");
			sValorBase = getvBCPIS(((Integer.valueOf(nItem)).intValue()-1));
			if (!(Utils.fnTaVazio(sValorBase))){
				dbBase = Double.valueOf(sValorBase);
			} else {
				dbBase = dpChecaValor;
			}
			if (sImposto.contains("PISAliq")){
				sICMS = fnAtualizarPISAliq(dbBase, sImposto);
			} else if (sImposto.contains("PISOutr")){
				sICMS = fnAtualizarPISOutr(dbBase, sImposto);
			}
		}
		// sICMS is cleared after every write, so this only stores a value produced in this PIS
		// step.
		if(!(Utils.fnTaVazio(sICMS))){
			nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", TextPrefixJoiner.join("", nItem), "PIS", sICMS);
			sICMS = "";
		}
		
		sLinha = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", nItem+"");
		if(sLinha.contains("COFINS")){
			sImposto = Utils.fnRetornarValorTagXML(sLinha, "COFINS");
			sValorBase = getvBCCOFINS(((Integer.valueOf(nItem)).intValue()-1));
			if (!(Utils.fnTaVazio(sValorBase))){
				dbBase = Double.valueOf(sValorBase);
			} else {
				dbBase = dpChecaValor;
			}
			if (sImposto.contains("COFINSAliq")){
				sICMS = fnAtualizarCOFINSAliq(dbBase, sImposto);
			} else if (sImposto.contains("COFINSOutr")){
				sICMS = fnAtualizarCOFINSOutr(dbBase, sImposto);
			}
		}
		if(!(Utils.fnTaVazio(sICMS))){
			nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", TextPrefixJoiner.join("", nItem), "COFINS", sICMS);
			sICMS = "";
		}
		
		sLinha = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", nItem+"");
		// PISST and COFINSST always use dpChecaValor, with no stored base.
		if(sLinha.contains("PISST")){
			sImposto = Utils.fnRetornarValorTagXML(sLinha, "PISST");
			sICMS = fnAtualizarPISST(dpChecaValor, sImposto);
		}
		if(!(Utils.fnTaVazio(sICMS))){
			nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", TextPrefixJoiner.join("", nItem), "PISST", sICMS);
			sICMS = "";
		}
		
		sLinha = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", nItem+"");
		if(sLinha.contains("COFINSST")){
			sImposto = Utils.fnRetornarValorTagXML(sLinha, "COFINSST");
			sICMS = fnAtualizarCOFINSST(dpChecaValor, sImposto);
		} 
		if(!(Utils.fnTaVazio(sICMS))){
			nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", TextPrefixJoiner.join("", nItem), "COFINSST", sICMS);
		}
		
		return nRetorno;
		
	}

    /**
     * Recomputes the value tags of NFC-e item XML fragments from a given base. Each tax amount is rate
     * / 100 * base, cut to 2 decimals by arredondarTruncar and written with "%.2f". Every fragment is
     * handled as a string, so each fnAlterarValorTagXML call returns a new string that the next call
     * must use.
     */

	//metodo de atualizacao do ICMS00
	private String fnAtualizarICMS00(double baseCalculo, String ICMS)
	{
		String ICMSAtualizado;
		double valorICMS;
		String baseCalculoCalculado, icmsCalculado;
		String pICMS = fnRetornarValorTagXML(ICMS,"pICMS");

		valorICMS = arredondarTruncar(Double.valueOf(pICMS)/100 * baseCalculo , 2, context);

		baseCalculoCalculado = fnFormatarValor("%.2f", baseCalculo);
		icmsCalculado = fnFormatarValor("%.2f", valorICMS);
		
		ICMSAtualizado = fnAlterarValorTagXML(ICMS, "vBC", baseCalculoCalculado);
		ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, "vICMS", icmsCalculado);
		
		// FCP tags are only touched when VersaoNT is 400 or more. A non-numeric VersaoNT makes
		// parseInt throw.
		if(Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
		{
			//verifica se tem fcp
			if(!fnTaVazio(pICMS = fnRetornarValorTagXML(ICMS, "pFCP"))){
				valorICMS = arredondarTruncar(Double.valueOf(pICMS)/100 * baseCalculo,2,context);
				
				ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, 
													"vFCP", fnFormatarValor("%.2f", valorICMS));
				
			}
		}
		
		return ICMSAtualizado;
	}
	
		
	//metodo de atualizacao dos impostos referente ao campo Lei do Imposto
	private String fnAtualizarLeiImposto(double vProd, String detIcmsRatiado )
	{
		
		double aliqNac = 0;
		double aliqImp = 0;
		
		double aliqEst = 0;

		double impostoFederal = 0;
		double impostoEstadual = 0;
		double impostoMunicipal = 0;
		
		double totalImposto = 0;				

		String detIcmsRatiadoAtualizado = "";
		String detIcmsRatiadoFinal = detIcmsRatiado;
		String cnpjEmit = "";

		String codNCM = fnRetornarValorTagXML(detIcmsRatiado, "NCM");
		
		String tabelaNCM[][] = fnTratarTabelaNCM();
		
		String colArquivo = Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\ColunasArquivo", 1, context);

		String []colunasArray = colArquivo.split(";");

		
		HashMap<String, String> result = retInfoNcm(codNCM, tabelaNCM , colunasArray);
		
		//pesquisa o cod ncm na tabela lida (caso seja preenchida a ncm)
		if(!result.isEmpty()) {

			// Origins 0, 3, 4 and 5 take the national rate; any other origin takes the import
			// rate. Example: rate 10, vProd 50.00 gives a federal part of 5.00.
			if(fnRetornarValorTagXML(detIcmsRatiado, "orig").trim().equals("0") || 
					fnRetornarValorTagXML(detIcmsRatiado, "orig").trim().equals("3") || 
					fnRetornarValorTagXML(detIcmsRatiado, "orig").trim().equals("4") || 
					fnRetornarValorTagXML(detIcmsRatiado, "orig").trim().equals("5"))
			{
				aliqImp = Double.valueOf(result.get("ALIQNAC"));
			
			}
			else
			{
				aliqImp = Double.valueOf(result.get("ALIQIMP"));	
			}
	
			aliqEst = Double.valueOf(result.get("ALIQEST"));

			impostoFederal = arredondarTruncar(aliqImp /100 * vProd, 2, context);
						
			impostoEstadual = arredondarTruncar(aliqEst / 100 * vProd, 2, context);
			
			totalImposto = impostoFederal + impostoEstadual;
			
			cnpjEmit = Utils.pesquisarValor("EMIT\\IM", 1, context);	

			// The municipal part is added only when EMIT\IM is not empty. The same check later
			// decides whether the text names a municipal value.
			if(!fnTaVazio(cnpjEmit))
			{
				aliqNac= Double.valueOf(result.get("ALIQMUN"));		
				impostoMunicipal = arredondarTruncar(aliqNac / 100 * vProd, 2, context);
				totalImposto = totalImposto + impostoMunicipal;	
			}
		}
		else {
	
			String partLeiImposto; 
	
			//IMPOSTO FEDERAL
	
			partLeiImposto = fnRetornarValorTagXML(detIcmsRatiado, "leiImpostoFederal"); 
			
			if(!fnTaVazio(partLeiImposto))
			{
				aliqImp = Double.valueOf(partLeiImposto);
			}
			else{
				aliqImp = 0;
			}
			
			impostoFederal = arredondarTruncar(aliqImp/100 * vProd, 2, context);
			
			//IMPOSTO ESTADUAL
			
			
			detIcmsRatiadoFinal = detIcmsRatiado.replaceAll("<leiImpostoFederal>"+partLeiImposto+"</leiImpostoFederal>", ""); 
			partLeiImposto = fnRetornarValorTagXML(detIcmsRatiadoFinal, "leiImpostoEstadual"); 
			
			if(!fnTaVazio(partLeiImposto))
			{
				aliqEst = Double.valueOf(partLeiImposto);	
			}
			else{
				aliqEst = 0;
			}
			
			impostoEstadual = arredondarTruncar(aliqEst/100 * vProd, 2, context);
			totalImposto = impostoFederal + impostoEstadual;
			
			//IMPOSTO MUNICIPAL
			
			detIcmsRatiadoFinal = detIcmsRatiadoFinal.replaceAll("<leiImpostoEstadual>"+partLeiImposto+"</leiImpostoEstadual>", ""); 			
			partLeiImposto = fnRetornarValorTagXML(detIcmsRatiadoFinal, "leiImpostoMunicipal"); 
			
			if(!fnTaVazio(partLeiImposto))
			{
				aliqNac = Double.valueOf(partLeiImposto);	
			}
			else{
				aliqNac = 0;
			}

			impostoMunicipal = arredondarTruncar(aliqNac/100 * vProd, 2, context);
			totalImposto = totalImposto + impostoMunicipal;
						
			detIcmsRatiadoFinal = detIcmsRatiadoFinal.replaceAll("<leiImpostoMunicipal>"+partLeiImposto+"</leiImpostoMunicipal>", "");
		}								
		

		// The municipal rate is held in aliqNac here. In the NCM branch, aliqImp holds the
		// national or import rate.
		detIcmsRatiadoAtualizado = detIcmsRatiadoFinal;

		
		//atualiza a tag com o valor referente aos impostos dos produtos
		String detIcmsRatiadoAtualizado2 = "";
		// vTotTrib is only replaced when the fragment already has a non-empty value in it; the tag
		// is never added.
		if(!fnTaVazio(fnRetornarValorTagXML(detIcmsRatiadoAtualizado, "vTotTrib")))
		{
			detIcmsRatiadoAtualizado2 = fnAlterarValorTagXML(detIcmsRatiadoAtualizado, "vTotTrib", fnFormatarValor("%.2f", totalImposto));
		}

		if(!fnTaVazio(detIcmsRatiadoAtualizado2))
		{
			detIcmsRatiadoAtualizado = detIcmsRatiadoAtualizado2;
		}

		//atualiza a tag <infAdProd> caso existente
		if(!fnTaVazio(fnRetornarValorTagXML(detIcmsRatiadoAtualizado, "infAdProd")))
		{
			String infAdProd = "";
			
			if((impostoFederal > 0 ||
					impostoEstadual > 0 ||
					impostoMunicipal > 0) && !Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, context).equals("0") &&  !Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, context).equals("1")){

				// Example of the text: "Trib aprox R$: 5.00 Federal, 2.00 Estadual Fonte: IBPT/"
				// followed by the UF from EMIT\ENDEREMIT\UF.
				infAdProd = "Trib aprox R$: " +
										fnFormatarValor("%.2f", Double.valueOf(impostoFederal)) +
										" Federal, " +
										fnFormatarValor("%.2f", Double.valueOf(impostoEstadual)) + 
										" Estadual";
			
			
							String uf = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);
				
				
							if(!fnTaVazio(cnpjEmit))
							{
								infAdProd +=" e " + 
										fnFormatarValor("%.2f", Double.valueOf(impostoMunicipal)) +
										" Municipal Fonte: IBPT/"+ uf;
							}
							else
							{
								infAdProd += " Fonte: IBPT/"+ uf;
							}
			}
			String fcp = "";

			if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
			{
			
						if(!fnTaVazio(fnRetornarValorTagXML(detIcmsRatiadoAtualizado, "vBCFCP"))){
							fcp = "vBCFCP: " + fnRetornarValorTagXML(detIcmsRatiadoAtualizado, "vBCFCP");
						}
						
						
						if(!fnTaVazio(fnRetornarValorTagXML(detIcmsRatiadoAtualizado, "pFCP"))){
							fcp = fcp + " pFCP: " + fnRetornarValorTagXML(detIcmsRatiadoAtualizado, "pFCP");
						}
							
						if(!fnTaVazio(fnRetornarValorTagXML(detIcmsRatiadoAtualizado, "vFCP")))
						{
							fcp += " vFCP: " +  fnRetornarValorTagXML(detIcmsRatiadoAtualizado, "vFCP");
						}
				
						if(!fnTaVazio(fnRetornarValorTagXML(detIcmsRatiadoAtualizado, "vBCFCPST"))){
							fcp += " vBCFCPST: " + fnRetornarValorTagXML(detIcmsRatiadoAtualizado, "vBCFCPST");
						}
				
						if(!fnTaVazio(fnRetornarValorTagXML(detIcmsRatiadoAtualizado, "pFCPST"))){
							fcp += " pFCPST: " +  fnRetornarValorTagXML(detIcmsRatiadoAtualizado, "pFCPST");
						}
				
						if(!fnTaVazio(fnRetornarValorTagXML(detIcmsRatiadoAtualizado, "vFCPST"))){
							fcp +=" vFCPST: " +  fnRetornarValorTagXML(detIcmsRatiadoAtualizado, "vFCPST");
						}
						fcp = fcp.trim();
			}	
			// When both texts exist they are joined with "; ". When there is only FCP text, it is
			// used alone.
			if(!fnTaVazio(infAdProd))
			{
				
				if(!fnTaVazio(fcp)){
					infAdProd +="; "+fcp;	
				}
			}
			
			else {
				if(!fnTaVazio(fcp)){
					infAdProd = infAdProd.concat(fcp);
				}
			}
			

			detIcmsRatiadoAtualizado = fnAlterarValorTagXML(detIcmsRatiadoAtualizado, "infAdProd", infAdProd);
		
			
		}
		else {
			detIcmsRatiadoAtualizado = detIcmsRatiadoAtualizado2;
		}
		
		return detIcmsRatiadoAtualizado;
	}
	
	//metodo de atualizacao do ICMS10
	private String fnAtualizarICMS10(double baseCalculo, String ICMS)
	{
		String ICMSAtualizado;
		double vBCST = baseCalculo; //base do ICMS ST
		String baseCalculoCalculado, icmsCalculado, vBCSTCalculado, icmsSTCalculado; //valores
		double valorICMS, pICMSST, valorICMSST;
		
		//campos recebem o valor dos campos DETALHE 
		String pICMS = fnRetornarValorTagXML(ICMS, "pICMS");
		
		String pMVAST = fnRetornarValorTagXML(ICMS, "pMVAST");
		
		//calcula o ICMS
		valorICMS = Double.valueOf(pICMS)/100 * baseCalculo;
		valorICMS = arredondarTruncar(valorICMS, 2, context);
	
		if(!fnTaVazio(pMVAST))
		{
			vBCST = Double.valueOf(pMVAST) / 100 * baseCalculo + baseCalculo;
		}
		
		//calcula o ICMS ST
		pICMSST = Double.valueOf(fnRetornarValorTagXML(ICMS, "pICMSST"));
	
		valorICMSST = (pICMSST / 100 * vBCST) - valorICMS;
		valorICMSST = arredondarTruncar(valorICMSST, 2, context);
		
		
		baseCalculoCalculado = fnFormatarValor("%.2f", baseCalculo);
		icmsCalculado = fnFormatarValor("%.2f", valorICMS);
		vBCSTCalculado = fnFormatarValor("%.2f", vBCST);
		icmsSTCalculado = fnFormatarValor("%.2f", valorICMSST);
		
		//altera nas tags
		ICMSAtualizado = fnAlterarValorTagXML(ICMS, "vBC", baseCalculoCalculado);
		ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, "vICMS", icmsCalculado);
		ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, "vBCST", vBCSTCalculado);
		ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, "vICMSST", icmsSTCalculado);

		if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
		{
			
			//verifica se tem fcp
			if(!fnTaVazio(pICMS = fnRetornarValorTagXML(ICMS, "pFCP"))){
				valorICMS = arredondarTruncar(Double.valueOf(pICMS)/100 * baseCalculo,2,context);

				ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, 
						"vBCFCP", fnFormatarValor("%.2f", baseCalculo));
						
				ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, 
						"vFCP", fnFormatarValor("%.2f", valorICMS));

				
			}
			//verifica se tem fcpst
			if(!fnTaVazio(pICMS = fnRetornarValorTagXML(ICMS, "pFCPST"))){
				valorICMS = arredondarTruncar(Double.valueOf(pICMS)/100 * vBCST,2,context);
				
				ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, 
						"vBCFCPST", fnFormatarValor("%.2f", vBCST));

				ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, 
						"vFCPST", fnFormatarValor("%.2f", valorICMS));
			}
		}
		return ICMSAtualizado;
	}
		
	//metodo de atualizacao do ICMS20
	private String fnAtualizarICMS20(double baseCalculo, String ICMS)
	{
		String ICMSAtualizado;
		double valorICMS, pICMS, baseCalculoReduzida;
		String baseCalculoCalculado, icmsCalculado, pICMSCalculo, pFCP;
		String pRedBC = fnRetornarValorTagXML(ICMS, "pRedBC");
		
		//arredonda a parcela de reducao da base de calculo
		baseCalculoReduzida = baseCalculo - arredondarTruncar(Double.valueOf(pRedBC) / 100 * baseCalculo, 2, context);

		pICMS = Double.valueOf(fnRetornarValorTagXML(ICMS, "pICMS"));
		
		valorICMS = pICMS / 100 * baseCalculoReduzida;
		
		valorICMS = arredondarTruncar(valorICMS, 2, context);

		baseCalculoCalculado = fnFormatarValor("%.2f", baseCalculoReduzida);
		icmsCalculado = fnFormatarValor("%.2f", valorICMS);
		pICMSCalculo = fnFormatarValor("%.2f", pICMS);
		
		ICMSAtualizado = fnAlterarValorTagXML(ICMS, "vBC", baseCalculoCalculado);
		ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, "vICMS", icmsCalculado);
		// pICMS is written back formatted to 2 decimals.
		ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, "pICMS", pICMSCalculo);
		
		//verifica se tem fcp
		if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
		{
			if(!fnTaVazio(pFCP = fnRetornarValorTagXML(ICMS, "pFCP"))){
				valorICMS = arredondarTruncar(Double.valueOf(pFCP)/100 * baseCalculoReduzida,2,context);

				ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, 
						"vBCFCP", fnFormatarValor("%.2f", baseCalculoReduzida));
						
				ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, 
						"vFCP", fnFormatarValor("%.2f", valorICMS));

			}

		}
		return ICMSAtualizado;
	}

	//metodo de atualizacao do ICMS30
	private String fnAtualizarICMS30(double baseCalculo, String ICMS)
	{
		String ICMSAtualizado;
		double valorICMSST = 0, pICMSST;
		String icmsST, baseCalculoCalculado;

		pICMSST = Double.valueOf(fnRetornarValorTagXML(ICMS, "pICMSST"));		

		valorICMSST = pICMSST / 100 * baseCalculo;
		valorICMSST = arredondarTruncar(valorICMSST, 2, context);
		
		icmsST = fnFormatarValor("%.2f", valorICMSST);
		baseCalculoCalculado = fnFormatarValor("%.2f", baseCalculo);
		
		ICMSAtualizado = fnAlterarValorTagXML(ICMS, "vICMSST", icmsST);
		ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, "vBCST", baseCalculoCalculado);

		//verifica se tem fcpst
		if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
		{
			String pICMS = null;
			if(!fnTaVazio(pICMS = fnRetornarValorTagXML(ICMS, "pFCPST"))){
				valorICMSST = arredondarTruncar(Double.valueOf(pICMS)/100 * baseCalculo,2,context);
				
				ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, 
						"vBCFCPST", fnFormatarValor("%.2f", baseCalculo));

				ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, 
						"vFCPST", fnFormatarValor("%.2f", valorICMSST));
			}
		}
		return ICMSAtualizado;
	}
	
	//metodo de atualizacao do ICMS51
	//se houver pICMS (alíquota) calcula
	private String fnAtualizarICMS51(double baseCalculo, String ICMS)
	{
		String ICMSAtualizado = "";
		
		String pICMS = "", icmsCalculado = "", baseCalculoCalculado = "";
				
		
		if(!fnTaVazio(pICMS = fnRetornarValorTagXML(ICMS, "pICMS"))){
			
			double icms = arredondarTruncar(Double.valueOf(pICMS) / 100 * baseCalculo, 2, context);
			
			baseCalculoCalculado = fnFormatarValor("%.2f", baseCalculo);
			icmsCalculado = fnFormatarValor("%.2f", icms);

			ICMSAtualizado = fnAlterarValorTagXML(ICMS, "vBC", baseCalculoCalculado);
			ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, "vICMS", icmsCalculado);
		
		}

		
		//verifica se tem fcp
		if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
		{
			if(!fnTaVazio(pICMS = fnRetornarValorTagXML(ICMS, "pFCP"))){
				double fcp = arredondarTruncar(Double.valueOf(pICMS)/100 * baseCalculo,2,context);

				String vlBcFcp = fnFormatarValor("%.2f", baseCalculo);
				String vlFcp = fnFormatarValor("%.2f", fcp);
				
				ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, 
						"vBCFCP", vlBcFcp);
						
				ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, 
						"vFCP", vlFcp);

			}

		}		
		
		return ICMSAtualizado;
	}
	
	//metodo de atualizacao do ICMS 70
	private String fnAtualizarICMS70(double baseCalculo, String ICMS)
	{
		String ICMSAtualizado;
		double pICMS, icms, pICMSST, valorICMSST, pMVAST = 0.0, baseCalculoST;
		String baseCalculoCalculado, partICMS, partICMSST, partPMVAST, partBCST;
		
		partICMS = fnRetornarValorTagXML(ICMS, "pICMS");
		pICMS = Double.valueOf(partICMS);
	
		icms = pICMS / 100 * baseCalculo;
		icms = arredondarTruncar(icms, 2, context);

		partPMVAST = fnRetornarValorTagXML(ICMS, "pMVAST");
		
		// An empty pMVAST leaves the margin at 0, so vBCST equals the base.
		if(!fnTaVazio(partPMVAST))
		{
			pMVAST = Double.valueOf(partPMVAST);
		}
		
		baseCalculoST = ((pMVAST / 100) * baseCalculo) + baseCalculo;
		baseCalculoST = arredondarTruncar(baseCalculoST, 2, context);
		
		partICMSST = fnRetornarValorTagXML(ICMS, "pICMSST");
		pICMSST = Double.valueOf(partICMSST);

		valorICMSST = (pICMSST / 100) * baseCalculoST - icms;
		valorICMSST = arredondarTruncar(valorICMSST, 2, context);
		
		baseCalculoCalculado = fnFormatarValor("%.2f", baseCalculo);
		partICMS = fnFormatarValor("%.2f", icms);
		partICMSST = fnFormatarValor("%.2f", valorICMSST);
		partBCST = fnFormatarValor("%.2f", baseCalculoST);

		ICMSAtualizado = fnAlterarValorTagXML(ICMS, "vBC", baseCalculoCalculado);
		ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, "vICMS", partICMS);
		ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, "vBCST", partBCST);
		ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, "vICMSST", partICMSST);	
		
		if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
		{
			double fcp = 0;

			if(!fnTaVazio(fnRetornarValorTagXML(ICMS, "pFCP")))
			{
				fcp = arredondarTruncar(Double.valueOf(fnRetornarValorTagXML(ICMS, "pFCP")) / 100 * baseCalculo, 2, context);
				
				ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, 
						"vBCFCP", fnFormatarValor("%.2f", baseCalculo));
				
				ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, 
						"vFCP", fnFormatarValor("%.2f", fcp));
			}

			if(!fnTaVazio(fnRetornarValorTagXML(ICMS, "pFCPST")))
			{
				// FCP ST takes off the FCP computed just above, which stays 0 when pFCP is empty.
				double fcpST = arredondarTruncar(Double.valueOf(fnRetornarValorTagXML(ICMS, "pFCPST")) / 100 * baseCalculoST - fcp, 2, context);
				
				ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, 
						"vBCFCPST", fnFormatarValor("%.2f", baseCalculoST));
				
				ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, 
						"vFCPST", fnFormatarValor("%.2f", fcpST));

			}
		}
		
		return ICMSAtualizado;
	}
	
	//metodo de atualizacao do ICMS 90
	private String fnAtualizarICMS90(double baseCalculo, String ICMS){

		String ICMSAtualizado = "";
		
		double baseReduzida = 0.0, icms = 0.0, vlBCST = 0.0, icmsST =0.0, pMVAST = 0.0, pRedBCST = 0.0;
		double baseCalculoTEMP = 0.0;
	
		if(!fnTaVazio(fnRetornarValorTagXML(ICMS, "modBC")))
		{

			if(!fnTaVazio(fnRetornarValorTagXML(ICMS, "pRedBC")))
			{
				baseReduzida = arredondarTruncar(baseCalculo - (Double.valueOf(fnRetornarValorTagXML(ICMS, "pRedBC"))/100 * baseCalculo),2,context);
				baseCalculoTEMP = baseReduzida;
			}
			else
			{
				baseReduzida = baseCalculo;
				baseCalculoTEMP = baseReduzida;
			}
			
			icms = arredondarTruncar(Double.valueOf(fnRetornarValorTagXML(ICMS, "pICMS"))/ 100 * baseReduzida,2, context);
		
			String vlBcCalculado = fnFormatarValor("%.2f",baseReduzida);
			String icmsCalculado = fnFormatarValor("%.2f", icms);
			
			ICMSAtualizado = fnAlterarValorTagXML(ICMS, "vBC", vlBcCalculado);
			ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, "vICMS", icmsCalculado);
			ICMS = ICMSAtualizado;
		}
		
		if(!fnTaVazio(fnRetornarValorTagXML(ICMS,"modBCST"))){
			
			String pMva = fnRetornarValorTagXML(ICMS,"pMVAST");//pMVAST
			
			String partReducao = fnRetornarValorTagXML(ICMS,"pRedBCST");//pRedBCST
			
			
			// pMVAST takes precedence over pRedBCST. Both are applied to the full base, not the
			// base reduced by pRedBC.
			if(!fnTaVazio(pMva)){//Verifica pMVAST
				pMVAST = Double.valueOf(pMva);
				vlBCST = arredondarTruncar(pMVAST/100 * baseCalculo +baseCalculo, 2, context);
			}
			else if(!fnTaVazio(partReducao))//Verifica campo redução
			{
				pRedBCST = Double.valueOf(partReducao);
				vlBCST = arredondarTruncar(baseCalculo - (pRedBCST / 100 * baseCalculo), 2, context);
			}
			else {
				vlBCST = baseCalculo;
			}

			String vlICMSST = fnRetornarValorTagXML(ICMS, "pICMSST");
			// ST subtracts the own ICMS from the block above. icms is 0 when modBC is absent.
			icmsST = arredondarTruncar(Double.valueOf(vlICMSST) / 100 * vlBCST - icms , 2, context);

			String vlBCSTCalculado = fnFormatarValor("%.2f", vlBCST);
			String vlICMSSTCalculado = fnFormatarValor("%.2f", icmsST);

			ICMSAtualizado = fnAlterarValorTagXML(ICMS, "vBCST", vlBCSTCalculado);
			ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, "vICMSST", vlICMSSTCalculado);
			ICMS = ICMSAtualizado;
		}
		
		if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
		{		
			// baseCalculoTEMP is only set in the modBC block. A value of 0 falls back to the full
			// base, including a base reduced to 0 by pRedBC.
			if(baseCalculoTEMP == 0){
				baseCalculoTEMP = baseCalculo;
			}
			
			if(!fnTaVazio(fnRetornarValorTagXML(ICMS, "pFCP")))
			{
				icms = arredondarTruncar(Double.valueOf(fnRetornarValorTagXML(ICMS, "pFCP")) / 100 * baseCalculoTEMP,2, context);
				String vlBcCalculado = fnFormatarValor("%.2f",baseCalculoTEMP);
				String icmsCalculado = fnFormatarValor("%.2f", icms);

					ICMSAtualizado = fnAlterarValorTagXML(ICMS, "vBCFCP", vlBcCalculado);
					ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, "vFCP", icmsCalculado);
					ICMS = ICMSAtualizado;

			}
			
			// FCP ST uses the ST base when one was computed, and the item base otherwise.
			if(vlBCST != 0)
				baseCalculo= vlBCST;
			
			if(!fnTaVazio(fnRetornarValorTagXML(ICMS, "pFCPST")))
			{
				icms = arredondarTruncar(Double.valueOf(fnRetornarValorTagXML(ICMS, "pFCPST")) / 100 * baseCalculo,2, context);
				String vlBcCalculado = fnFormatarValor("%.2f",baseCalculo);
				String icmsCalculado = fnFormatarValor("%.2f", icms);

					ICMSAtualizado = fnAlterarValorTagXML(ICMS, "vBCFCPST", vlBcCalculado);
					ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, "vFCPST", icmsCalculado);

			}
		}
		
		return ICMSAtualizado;
	}
	
	/**
	 * ICMS and ST are both computed on the same given base, and vBCST is left unchanged. pICMS and
	 * pICMSST must both be numeric.
	 */
	private String fnAtualizarICMSPart(double baseCalculo, String ICMS){

		double pICMS = 0, pICMSST = 0;
		
		pICMS = Double.valueOf(fnRetornarValorTagXML(ICMS, "pICMS"));
		pICMSST = Double.valueOf(fnRetornarValorTagXML(ICMS, "pICMSST"));
		
		double icms = arredondarTruncar(Double.valueOf(pICMS) / 100 * baseCalculo, 2, context);
		double icmsST = arredondarTruncar(Double.valueOf(pICMSST) / 100 * baseCalculo, 2, context);
		
		String baseCalculoCal = fnFormatarValor("%.2f",baseCalculo);
		String icmsCal = fnFormatarValor("%.2f", icms);
		String icmsSTCal = fnFormatarValor("%.2f", icmsST);
		
		String ICMSAtualizado = fnAlterarValorTagXML(ICMS, "vBC", baseCalculoCal);
		ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, "vICMS", icmsCal);
		ICMSAtualizado = fnAlterarValorTagXML(ICMSAtualizado, "vICMSST", icmsSTCal);
		
		return ICMSAtualizado;
	}


	private String fnAtualizarICMSSN201(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pMVAST = 0;
		double vBCST = 0;
		double pICMSST = 0;
		double vICMSST = 0;
		double vBCFCPST = 0;
		double pFCPST = 0;
		double vFCPST = 0;
		String auxNumero = "";

		auxNumero = fnRetornarValorTagXML(tagXML, "pMVAST");
		if (!fnTaVazio(auxNumero)) {
			pMVAST = Double.valueOf(auxNumero);
		}

		// The ST base is the item base raised by the MVA margin. For example, a base of 100.00
		// with pMVAST 40 gives 140.00. With no pMVAST, the base is used unchanged.
		vBCST = dblVB * (pMVAST / 100.00) + dblVB;

		auxNumero = fnRetornarValorTagXML(tagXML, "pICMSST");
		// pICMSST is parsed with no empty check, so the tag must hold a number. With a base of
		// 140.00 and a rate of 18, vICMSST is 25.20.
		pICMSST = Double.valueOf(auxNumero);

		// The tax uses the unrounded ST base. Only the text written to vBCST is cut to two places.
		vICMSST = vBCST * (pICMSST / 100.00);

		vICMSST = arredondarTruncar(vICMSST, 2, context);

		String vBCST_S = fnFormatarValor("%.2f", vBCST);
		String vICMSST_S = fnFormatarValor("%.2f", vICMSST);

		tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBCST", vBCST_S);
		tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vICMSST", vICMSST_S);

		// VersaoNT must be an integer string, or parseInt throws. FCP-ST fields are filled only
		// from version 400 on, and only when pFCPST is present.
		int versao = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
		if(versao >= 400){
			auxNumero = fnRetornarValorTagXML(tagXML, "pFCPST");
			if (!fnTaVazio(auxNumero)) {
				// FCP-ST reuses the MVA-adjusted ST base, not the plain item base.
				vBCFCPST = vBCST;
				pFCPST = Double.valueOf(auxNumero);
				vFCPST = vBCFCPST * (pFCPST / 100.00);

				vFCPST = arredondarTruncar(vFCPST, 2, context);

				String vBCFCPST_S = fnFormatarValor("%.2f", vBCFCPST);
				String vFCPST_S = fnFormatarValor("%.2f", vFCPST);

				tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vBCFCPST", vBCFCPST_S);
				tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vFCPST", vFCPST_S);
			}
		}

		return tagXMLMontada;
	}

	private String fnAtualizarICMSSN202(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pMVAST = 0;
		double vBCST = 0;
		double pICMSST = 0;
		double vICMSST = 0;
		double vBCFCPST = 0;
		double pFCPST = 0;
		double vFCPST = 0;
		String auxNumero = "";

		auxNumero = fnRetornarValorTagXML(tagXML, "pMVAST");
		if (!fnTaVazio(auxNumero)) {
			pMVAST = Double.valueOf(auxNumero);
		}

		vBCST = dblVB * (pMVAST / 100.00) + dblVB;

		auxNumero = fnRetornarValorTagXML(tagXML, "pICMSST");
		pICMSST = Double.valueOf(auxNumero);

		vICMSST = vBCST * (pICMSST / 100.00);

		vICMSST = arredondarTruncar(vICMSST, 2, context);

		String vBCST_S = fnFormatarValor("%.2f", vBCST);
		String vICMSST_S = fnFormatarValor("%.2f", vICMSST);

		tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBCST", vBCST_S);
		tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vICMSST", vICMSST_S);

		int versao = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
		if(versao >= 400){
			auxNumero = fnRetornarValorTagXML(tagXML, "pFCPST");
			if (!fnTaVazio(auxNumero)) {
				vBCFCPST = vBCST;
				pFCPST = Double.valueOf(auxNumero);
				vFCPST = vBCFCPST * (pFCPST / 100.00);

				vFCPST = arredondarTruncar(vFCPST, 2, context);

				String vBCFCPST_S = fnFormatarValor("%.2f", vBCFCPST);
				String vFCPST_S = fnFormatarValor("%.2f", vFCPST);

				tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vBCFCPST", vBCFCPST_S);
				tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vFCPST", vFCPST_S);
			}
		}

		return tagXMLMontada;
	}

	private String fnAtualizarICMSSN900(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pRedBC = 0;
		double pICMS = 0;
		double pICMSST = 0;
		double vBC = 0;
		double vICMS = 0;
		double vBCST = 0;
		double vICMSST = 0;
		double vBCFCPST = 0;
		double pFCPST = 0;
		double vFCPST = 0;
		String auxNumero = "";

		if(!fnTaVazio(fnRetornarValorTagXML(tagXML, "modBC"))){
			auxNumero = fnRetornarValorTagXML(tagXML, "pRedBC");
			if(!fnTaVazio(auxNumero)){
				// pRedBC reduces the base by a percentage. For example, 100.00 with pRedBC 20
				// gives 80.00, and pICMS 18 then gives vICMS 14.40.
				vBC = dblVB - (Double.valueOf(auxNumero)/100) * dblVB;
				vBC = arredondarTruncar(vBC, 2, context);
			}
			else{
				vBC = dblVB;
			}
			pICMS = Double.valueOf(fnRetornarValorTagXML(tagXML, "pICMS"));
			vICMS = vBC * (pICMS / 100.00);
			vICMS = arredondarTruncar(vICMS, 2, context);

			String vBC_S = fnFormatarValor("%.2f", vBC);
			String vICMS_S = fnFormatarValor("%.2f", vICMS);
			tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBC", vBC_S);
			tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vICMS", vICMS_S);
			// tagXML is reassigned so that the ST and FCP steps edit the XML that already carries
			// vBC and vICMS.
			tagXML = tagXMLMontada;
		}

		if(!fnTaVazio(fnRetornarValorTagXML(tagXML, "modBCST"))){
			// Unlike SN201/202, the ST base here is the plain item base, with no MVA margin.
			vBCST = dblVB;
			pICMSST = Double.valueOf(fnRetornarValorTagXML(tagXML, "pICMSST"));
			vICMSST = vBCST * (pICMSST / 100.00);
			vICMSST = arredondarTruncar(vICMSST, 2, context);

			String vBCST_S = fnFormatarValor("%.2f", vBCST);
			String vICMSST_S = fnFormatarValor("%.2f", vICMSST);
			tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBCST", vBCST_S);
			tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vICMSST", vICMSST_S);
			tagXML = tagXMLMontada;
		}

		int versao = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
		if(versao >= 400){
			auxNumero = fnRetornarValorTagXML(tagXML, "pFCPST");
			if (!fnTaVazio(auxNumero)) {
				vBCFCPST = dblVB;
				pFCPST = Double.valueOf(auxNumero);
				vFCPST = vBCFCPST * (pFCPST / 100.00);

				vFCPST = arredondarTruncar(vFCPST, 2, context);

				String vBCFCPST_S = fnFormatarValor("%.2f", vBCFCPST);
				String vFCPST_S = fnFormatarValor("%.2f", vFCPST);

				// This builds from tagXML, which already holds the ICMS and ST edits above.
				tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBCFCPST", vBCFCPST_S);
				tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vFCPST", vFCPST_S);
			}
		}

		return tagXMLMontada;
	}

	private String fnAtualizarISSQN(double dblVB, String tagXML) {
		double vBC = 0.0;
		double vAliq = 0.0;
		double vISSQN = 0.0;


		vBC = dblVB;
		// vAliq is a percentage. For example, a base of 50.00 at 5 gives vISSQN 2.50.
		vAliq = Double.valueOf(fnRetornarValorTagXML(tagXML, "vAliq"));
		vISSQN = vBC * (vAliq / 100.00);
		vISSQN = arredondarTruncar(vISSQN, 2, context);

		String vBC_S = fnFormatarValor("%.2f", vBC);
		String vISSQN_S = fnFormatarValor("%.2f", vISSQN);

		String tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBC", vBC_S);
		tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vISSQN", vISSQN_S);

		return tagXMLMontada;
	}

	private String fnAtualizarPISAliq(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pPIS = 0;
		double vBC = 0;
		double vPIS = 0;

		vBC = dblVB;
		pPIS = Double.valueOf(fnRetornarValorTagXML(tagXML, "pPIS"));
		// A rate above 1 is read as a percentage and a rate of 1 or less as a fraction, so 1.65
		// and 0.0165 on a base of 100.00 both give 1.65. A rate of exactly 1 counts as a fraction
		// and yields the whole base.
		if(pPIS > 1){
			vPIS = vBC * (pPIS / 100.00);
			vPIS = arredondarTruncar(vPIS, 2, context);
		}
		else{
			vPIS = vBC * pPIS;
			vPIS = arredondarTruncar(vPIS, 2, context);
		}

		String vBC_S = fnFormatarValor("%.2f", vBC);
		String vPIS_S = fnFormatarValor("%.2f", vPIS);
		tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBC", vBC_S);
		tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vPIS", vPIS_S);

		return tagXMLMontada;
	}

	private String fnAtualizarPISOutr(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pPIS = 0;
		double vBC = 0;
		double vPIS = 0;

		// When pPIS is empty, nothing is computed and an empty string is returned.
		if(!fnTaVazio(fnRetornarValorTagXML(tagXML, "pPIS"))){
			vBC = dblVB;
			pPIS = Double.valueOf(fnRetornarValorTagXML(tagXML, "pPIS"));
			// Same rule as the Aliq variant: above 1 is a percentage, otherwise a fraction of the
			// base.
			if(pPIS > 1){
				vPIS = vBC * (pPIS / 100.00);
				vPIS = arredondarTruncar(vPIS, 2, context);
			}
			else{
				vPIS = vBC * pPIS;
				vPIS = arredondarTruncar(vPIS, 2, context);
			}

			String vBC_S = fnFormatarValor("%.2f", vBC);
			String vPIS_S = fnFormatarValor("%.2f", vPIS);
			tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBC", vBC_S);
			tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vPIS", vPIS_S);
		}

		return tagXMLMontada;
	}

	private String fnAtualizarCOFINSAliq(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pCOFINS = 0;
		double vBC = 0;
		double vCOFINS = 0;

		vBC = dblVB;
		pCOFINS = Double.valueOf(fnRetornarValorTagXML(tagXML, "pCOFINS"));
		// A rate above 1 is a percentage and 1 or less is a fraction. For example, 7.6 and 0.076
		// on 100.00 both give 7.60.
		if(pCOFINS > 1){
			vCOFINS = vBC * (pCOFINS / 100.00);
			vCOFINS = arredondarTruncar(vCOFINS, 2, context);
		}
		else{
			vCOFINS = vBC * pCOFINS;
			vCOFINS = arredondarTruncar(vCOFINS, 2, context);
		}

		String vBC_S = fnFormatarValor("%.2f", vBC);
		String vCOFINS_S = fnFormatarValor("%.2f", vCOFINS);
		tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBC", vBC_S);
		tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vCOFINS", vCOFINS_S);

		return tagXMLMontada;
	}

	private String fnAtualizarCOFINSOutr(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pCOFINS = 0;
		double vBC = 0;
		double vCOFINS = 0;

		// When pCOFINS is empty, nothing is computed and an empty string is returned.
		if(!fnTaVazio(fnRetornarValorTagXML(tagXML, "pCOFINS"))){
			vBC = dblVB;
			pCOFINS = Double.valueOf(fnRetornarValorTagXML(tagXML, "pCOFINS"));
			// Same rule as the Aliq variant: above 1 is a percentage, otherwise a fraction of the
			// base.
			if(pCOFINS > 1){
				vCOFINS = vBC * (pCOFINS / 100.00);
				vCOFINS = arredondarTruncar(vCOFINS, 2, context);
			}
			else{
				vCOFINS = vBC * pCOFINS;
				vCOFINS = arredondarTruncar(vCOFINS, 2, context);
			}

			String vBC_S = fnFormatarValor("%.2f", vBC);
			String vCOFINS_S = fnFormatarValor("%.2f", vCOFINS);
			tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBC", vBC_S);
			tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vCOFINS", vCOFINS_S);
		}

		return tagXMLMontada;
	}

	@SuppressWarnings("unused")
	private String fnAtualizarPISST(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pPIS = 0;
		double vBC = 0;
		double vPIS = 0;

		if(!fnTaVazio(fnRetornarValorTagXML(tagXML, "pPIS"))){
			vBC = dblVB;
			pPIS = Double.valueOf(fnRetornarValorTagXML(tagXML, "pPIS"));
			if(pPIS > 1){
				vPIS = vBC * (pPIS / 100.00);
				vPIS = arredondarTruncar(vPIS, 2, context);
			}
			else{
				vPIS = vBC * pPIS;
				vPIS = arredondarTruncar(vPIS, 2, context);
			}

			String vBC_S = fnFormatarValor("%.2f", vBC);
			String vPIS_S = fnFormatarValor("%.2f", vPIS);
			tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBC", vBC_S);
			tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vPIS", vPIS_S);
		}

		return tagXMLMontada;
	}

	@SuppressWarnings("unused")
	private String fnAtualizarCOFINSST(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pCOFINS = 0;
		double vBC = 0;
		double vCOFINS = 0;

		if(!fnTaVazio(fnRetornarValorTagXML(tagXML, "pCOFINS"))){
			vBC = dblVB;
			pCOFINS = Double.valueOf(fnRetornarValorTagXML(tagXML, "pCOFINS"));
			if(pCOFINS > 1){
				vCOFINS = vBC * (pCOFINS / 100.00);
				vCOFINS = arredondarTruncar(vCOFINS, 2, context);
			}
			else{
				vCOFINS = vBC * pCOFINS;
				vCOFINS = arredondarTruncar(vCOFINS, 2, context);
			}

			String vBC_S = fnFormatarValor("%.2f", vBC);
			String vCOFINS_S = fnFormatarValor("%.2f", vCOFINS);
			tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBC", vBC_S);
			tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vCOFINS", vCOFINS_S);
		}

		return tagXMLMontada;
	}

	// Soma os valores pagos (vPag) de todos os pagamentos registrados na persistencia
	private double fnVerificarValorPago(){
		double valorPago = 0;
		// Payments are stored in persistence section "05" under keys 1 to the counter value. Each
		// vPag must parse as a double.
		int quantidadePagamentos = getContadorPagamento();

		if(quantidadePagamentos > 0){
			for(int i = 1; i <= quantidadePagamentos; i++){
				valorPago = Double.parseDouble(objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", "" + i, "vPag")) + valorPago;
			}
		}

		return valorPago;
	}

	public String[][] fnTratarTabelaNCM(){
		try{
			String caminho =  pesquisarValor("NFCE\\LEIDOIMPOSTO\\LocalArquivoNCM", 1, context);
			String ArquivoNCM = fnLerArquivoIBPTAX(caminho, context);
			// Lines are split only on CRLF. A file with bare LF line endings comes through as a
			// single header line.
			String[] linhas = ArquivoNCM.split("\r\n");
			// Row 0 belongs to the header and stays null, so data starts at row 1.
			String[][] ArquivoNCM_TABELA = new String[linhas.length][12];

			int posicao, posicaoNova;
			String linhaAtual;

			if (fnTaVazio(linhas[0]))
				return ArquivoNCM_TABELA; // Arquivo vazio: retorna a tabela sem preencher
			else {

				// A primeira linha e o cabecalho; cada linha tem 12 campos separados por ";"
				for (int i = 1; i < linhas.length; i++) {
					linhaAtual = linhas[i];
					for (int j = 0; j < 12; j++) {

						// Each field is taken up to and including its ";", and then the separator
						// is removed. Once no ";" is left, indexOf returns -1, the cut length
						// becomes 0, and the remaining columns are filled with empty strings.
						posicao = linhaAtual.indexOf(";");
						posicao++;

						if (posicao > linhaAtual.length())
							posicao--;

						ArquivoNCM_TABELA[i][j] = linhaAtual.substring(0, posicao).replace(";", "");

						linhaAtual = linhaAtual.substring(posicao);

					}
				}
			}

			return ArquivoNCM_TABELA;
		} catch (TelleviaException e){
			throw e;
		}
	}

	public void verificarMaquinStatus(String codigoMT){
		Op_XmlAuxiliar.lerXmlAuxiliar(context);
		xmlAuxi.maquinaStatus(codigoMT);
	}

	@Override
	public void log(int level, String message) {
		TelleviaLogger.getReference().log(level, originLog, message);
	}

	/**
	 * Returns 1 if any name is non-empty and -99 if all are empty. pszRowValue, tamMin and tamMax
	 * must be at least as long as pszRowName.
	 */
	public int fnValidarParametro(String[] pszRowName, String[] pszRowValue, int[] tamMin, int[] tamMax) {

		int RetFunc=-99;
		String strRegex = "";
		int vTamMin;
		int vTamMax;

		for (int i = 0; i < pszRowName.length; i++) {
			// Avalia se o nome do parâmetro é não nulo
			if (!fnTaVazio(pszRowName[i])) {
				// Avalia se o valor do parâmetro é não nulo
				if (!fnTaVazio(pszRowValue[i])) {

						vTamMin = tamMin[i];
						vTamMax = tamMax[i];
						// Empty values skip this length check. The "." in the pattern does not
						// match line terminators, so a value containing a newline always fails.
						strRegex = ".{" + vTamMin + "," + vTamMax + "}";
						// Avalia se o valor do parâmetro não é conforme a
						// especificação

						if (!pszRowValue[i].matches(strRegex)) {
							// Foge da especificação
							throw new TelleviaException(-99, "Parametro fora da especificacao: " + pszRowName[i]);
						}
				}
				RetFunc = 1;
			}
		}
		return RetFunc;
	}

	/**
	 * Returns 1 when the current state allows the command, a command-specific negative code when
	 * it does not, and -1 for an unknown command. Command 6 returns 0 instead of an error when no
	 * note is in states 1 to 5.
	 */
	public int fnVerificarEstadoNota(int tipoComando){
			int estadoAtual = fnVerificarEstadoNota();
			int iRet = -1;

			Integer[] listEstados;
			switch (tipoComando) {
				// Abrir Cupom
				case 1:
					listEstados = new Integer[]{0, 5, 6};
					if (asList(listEstados).contains(estadoAtual)) {
						iRet = 1;
					} else {
						iRet = -130;
					}
					break;
				case 2:
					listEstados = new Integer[]{1, 2};
					if (asList(listEstados).contains(estadoAtual)) {
						iRet = 1;
					} else {
						iRet = -132;
					}
					break;
				// Accepts the same states as command 2 and differs only in the error code.
				case 21:
					listEstados = new Integer[]{1, 2};
					if (asList(listEstados).contains(estadoAtual)) {
						iRet = 1;
					} else {
						iRet = -100;
					}
					break;
				case 3:
					if (estadoAtual == 2) {
						iRet = 1;
					} else {
						iRet = -133;
					}
					break;
				case 4:
					if (estadoAtual == 3) {
						iRet = 1;
					} else {
						iRet = -134;
					}
					break;
				case 5:
					if (estadoAtual == 4) {
						iRet = 1;
					} else {
						iRet = -135;
					}
					break;
				case 6:
					if (estadoAtual >= 1 && estadoAtual <= 5) {
						iRet = 1;
					} else {
						iRet = 0;
					}
					break;
				// Comandos que exigem o estado 2
				case 62:
				case 63:
				case 64:
				case 65:
					if (estadoAtual == 2) {
						iRet = 1;
					} else {
						iRet = -100;
					}
					break;
			}


		return iRet;
	}

	public int fnVerificarEstadoNota() {
		// EstadoCFe must hold an integer string, or valueOf throws.
		return Integer.valueOf(pesquisarValor("CONFIGURACAO\\EstadoCFe", 1, context));
	}

	public int fnAbrirNFCePersistencia(String[] parCPF){

		if(fnVerificarEstadoNota(1) == 1){

			// Counters and persisted data are cleared before validation. A call that fails
			// validation still discards the previous note's items and payments.
			fnZerarContadorItem();
			fnZerarContadorPagamento();

            objPersistenciaAuxiliar.fnApagaArquivoPersistencia();
            objPersistenciaAuxiliar.fnZerarPersistenciaMemoria();

			parametrosAdicionais.clear();

			try{

				// Os campos de endereco (2 a 7) devem estar todos vazios ou todos preenchidos
				boolean enderecoVazio = fnTaVazio(parCPF[2]) && fnTaVazio(parCPF[3]) && fnTaVazio(parCPF[4])
						&& fnTaVazio(parCPF[5]) && fnTaVazio(parCPF[6]) && fnTaVazio(parCPF[7]);
				boolean enderecoCompleto = !fnTaVazio(parCPF[2]) && !fnTaVazio(parCPF[3]) && !fnTaVazio(parCPF[4])
						&& !fnTaVazio(parCPF[5]) && !fnTaVazio(parCPF[6]) && !fnTaVazio(parCPF[7]);

				if(!enderecoVazio && !enderecoCompleto){
					throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
				}

				String tipoAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
				// In ambient 2 or 3, whenever a CPF is given, the name is overwritten with the
				// fixed homologation text.
				if((tipoAmbiente.equals("2") || tipoAmbiente.equals("3")) && !fnTaVazio(parCPF[0])){
					parCPF[1] = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
				}

				String[] pszRowName = {"pszCPF", "pszNome", "pszLgr", "pszNro", "pszBairro", "pszcMun", "pszMunicipio", "pszUF", "pszCEP"};
				int[] tamMax = {21, 60, 60, 60, 60, 7, 60, 2, 8};
				// parCPF must have at least 9 entries, matching pszRowName. The minimum and
				// maximum lengths are paired by index, so cMun must be exactly 7 characters, UF 2
				// and CEP 8.
				int[] tamMin = {11, 2, 2, 1, 1, 7, 2, 2, 8};

				int iRet = fnValidarParametro(pszRowName, parCPF, tamMin, tamMax);
				if(iRet != 1){
					throw new TelleviaException(fnValidarParametro(pszRowName, parCPF, tamMin, tamMax), "Erro ao validar parametros de abertura");
				}

				// The last element is not passed through special-character treatment.
				for(int i = 0; i < parCPF.length - 1; i++){
					parCPF[i] = fnTratarCaracteresEspeciais(parCPF[i], 1);
				}

				String szPersistencia[] = new String[pszRowName.length];
				for(int i=0;i<pszRowName.length;i++){
					szPersistencia[i] = pszRowName[i] + D_CERQUILHA + parCPF[i];
				}

				iRet = objPersistenciaAuxiliar.fnGerarPersistencia(szPersistencia,1,context);

				// The state moves to 1 only after persistence is generated. An exception on any
				// earlier step leaves the state unchanged.
				RegAlterarValor("CONFIGURACAO\\EstadoCFe", "1", 1, context);

				return iRet;

			}catch(TelleviaException e){
				throw e;
			}

		}else{
			throw new TelleviaException(fnVerificarEstadoNota(1), "NFCe fora do estado necessario para abertura");
		}

	}

	public int fnAbrirNumSeriePersistencia(String[] parCPF){

		if(fnVerificarEstadoNota(1) == 1){

			fnZerarContadorItem();
			fnZerarContadorPagamento();

			String sCPF[] = new String[9];

            objPersistenciaAuxiliar.fnApagaArquivoPersistencia();
            objPersistenciaAuxiliar.fnZerarPersistenciaMemoria();

			parametrosAdicionais.clear();

			int iQuantPar = 0;

			// parCPF[0] is nNF and parCPF[1] is the series. The rest shifts into a 9-slot array,
			// so more than 11 entries overflows it, and fewer leaves trailing nulls.
			for(int i = 2; i < parCPF.length; i++){
				sCPF[iQuantPar] = parCPF[i];
				iQuantPar++;
			}

			try{

				if(fnTaVazio(parCPF[0]) || fnTaVazio(parCPF[1])){
					throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
				}else{
					// nNF and Serie are written before the opening is attempted. They stay changed
					// even if fnAbrirNFCePersistencia throws.
					RegAlterarValor("IDE\\nNF", parCPF[0], 1, context);
					RegAlterarValor("IDE\\Serie", parCPF[1], 1, context);

				}
				// This re-checks the state and clears the counters and persistence again before
				// opening.
				int iRet = fnAbrirNFCePersistencia(sCPF);

				RegAlterarValor("CONFIGURACAO\\EstadoCFe", "1", 1, context);

				return iRet;

			}catch(TelleviaException e){
				throw e;
			}

		}else{
			throw new TelleviaException(fnVerificarEstadoNota(1), "NFCe fora do estado necessario para abertura");
		}

	}

    /**
     * Builds NFC-e data as "name" + D_CERQUILHA + value entries and hands them to persistence or to
     * setImpostoICMS. Every public method rethrows TelleviaException unchanged.
     */

    /**
     * Expects at least ten entries in this order: CPF, name, street, number, district, cMun, city,
     * UF, CEP, e-mail. The array is modified in place, so the caller sees the altered values.
     */
    public int fnIdentificarConsumidorNFCePersistencia(String[] pszIdentificarConsumidorNFCe) {
        int iRetorno;
        try {
            String pszTipoAmbiente = "";

            // Campos de endereco: todos vazios ou todos preenchidos
            if (((fnTaVazio(pszIdentificarConsumidorNFCe[2]) && fnTaVazio(pszIdentificarConsumidorNFCe[3]) && fnTaVazio(pszIdentificarConsumidorNFCe[4]) && fnTaVazio(pszIdentificarConsumidorNFCe[5]) && fnTaVazio(pszIdentificarConsumidorNFCe[6]) && fnTaVazio(pszIdentificarConsumidorNFCe[7]))) || (!fnTaVazio(pszIdentificarConsumidorNFCe[2]) && !fnTaVazio(pszIdentificarConsumidorNFCe[3]) && !fnTaVazio(pszIdentificarConsumidorNFCe[4]) && !fnTaVazio(pszIdentificarConsumidorNFCe[5]) && !fnTaVazio(pszIdentificarConsumidorNFCe[6]) && !fnTaVazio(pszIdentificarConsumidorNFCe[7]))) {

            } else {
                throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
            }
            // When TipoAmbiente is "2" or "3" and a CPF is given, the name is replaced by the
            // fixed test text. This happens before validation, so that 58-character text must stay
            // within the name maximum of 60.
            pszTipoAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);
            if ((pszTipoAmbiente.equals("2")) || (pszTipoAmbiente.equals("3"))) {
                if (fnTaVazio(pszIdentificarConsumidorNFCe[0]) == false) {
                    pszIdentificarConsumidorNFCe[1] = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
                }
            }

            // pszNome, MaxTamanho and MinTamanho are parallel to the input array: entry i of each
            // describes input i.
            String[] pszNome = {"pszCPF", "pszNome", "pszLgr",
                    "pszNro", "pszBairro", "pszcMun",
                    "pszMunicipio", "pszUF", "pszCEP",
                    "pszEmail"};

            /// Tamanho máximo
            int[] MaxTamanho = {21, 60, 60,
                    60, 60, 7,
                    60, 2, 8,
                    60};

            /// Tamanho minimo
            int[] MinTamanho = {11, 2, 2,
                    1, 1, 7,
                    2, 2, 8,
                    0};

            if (fnValidarParametro(pszNome, pszIdentificarConsumidorNFCe, MinTamanho, MaxTamanho) == 1) {

                // Stops at length - 1, so the last entry is not passed through character
                // treatment. With exactly ten entries, that is the e-mail.
                for (int i = 0; i < pszIdentificarConsumidorNFCe.length - 1; i++) {
                    pszIdentificarConsumidorNFCe[i] = fnTratarCaracteresEspeciais(pszIdentificarConsumidorNFCe[i], 1);
                }

                String[] pszIdentificarConsumidor = new String[pszNome.length];

                for (int i = 0; i < pszNome.length; i++) {
                    pszIdentificarConsumidor[i] = pszNome[i] + D_CERQUILHA + pszIdentificarConsumidorNFCe[i]; /// Concatenando parametros
                }

                iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszIdentificarConsumidor, 1, this.context); /// Chama função para gerar persistencia

                // The persistence update runs only when generation returned 1. Any other code is
                // returned as is.
                if (iRetorno == 1) {
                    iRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia(this.context); /// Atualiza a persistencia
                }
            } else {
                ///Erro nos parametros
                iRetorno = fnValidarParametro(pszNome, pszIdentificarConsumidorNFCe, MinTamanho, MaxTamanho);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de abertura");
            }

        } catch (TelleviaException dE) {
            throw dE;
        }

        return iRetorno;
    }


    /**
     * Faz a configuração dos impostos ICMS, PIS, COFINS e ISSQN
     *
     * @param pszImposto         {@link String} Tipo de imposto a ser configurado
     * @param pszPersistenciaHex {@link String} Valores para configuracao do imposto
     * @return {@link Integer} Retorna 'Integer' de acordo com o resultado da operação
     */
    public int fnConfImposto(String pszImposto, String pszPersistenciaHex) {
        int iRet = 1;
        String pszMensErro = "Erro encontrado: ";

        try {
            // Taxes can be configured only while the note is in state 21.
            if (fnVerificarEstadoNota(21) != 1) {
                throw new TelleviaException(-100, pszMensErro + "NFC-e fora do estado de configuracao de impostos");
            }

            // Every comma becomes a dot, so "12,50" is stored as "12.50".
            pszPersistenciaHex = pszPersistenciaHex.replaceAll(",", ".");

            // Upper-casing makes the tax name case-insensitive. The contains checks below then
            // match it anywhere in the string.
            pszImposto = pszImposto.toUpperCase();

            // Order decides the target: a name containing "ICMS" goes to ICMS even if it also
            // contains "PIS". "PIS" is tested before "COFINS". Only ISSQN is handled without the
            // tax name.
            if (pszImposto.contains("ICMS")) {
                iRet = fnConfImpostoICMS(pszImposto, pszPersistenciaHex);
            } else if (pszImposto.contains("ISSQN")) {
                iRet = fnConfImpostoISSQN(pszPersistenciaHex);
            } else if (pszImposto.contains("PIS")) {
                iRet = fnConfImpostoPIS(pszImposto, pszPersistenciaHex);
            } else if (pszImposto.contains("COFINS")) {
                iRet = fnConfImpostoCOFINS(pszImposto, pszPersistenciaHex);
            } else {
                throw new TelleviaException(-99, pszMensErro + pszImposto + " invalido para configuracao de imposto");
            }

        } catch (TelleviaException e) {
            throw e;
        }

        return iRet;
    }

    /**
     * Faz a configuração do rastro
     *
     * @param pszPersistenciaHex {@link String} Valores do rastro separados por ';'
     * @return {@link Integer} Retorna 'Integer' de acordo com o resultado da operação
     */
    public int fnConfRastro(String pszPersistenciaHex) {
        int iRet = 1;

        try {
            // Tracking is configured only when VersaoNT is 400 or higher. Below that, the method
            // returns 1 without touching anything. A non-numeric VersaoNT throws
            // NumberFormatException, which the catch below does not handle.
            if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) >= 400) {

                if (fnVerificarEstadoNota(21) != 1) {
                    throw new TelleviaException(-100, "Erro encontrado: NFC-e fora do estado de configuracao de Rastro");
                }

                if (fnTaVazio(pszPersistenciaHex)) {
                    throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar Rastro invalidos/nulos");
                }

                pszPersistenciaHex = pszPersistenciaHex.replaceAll(",", ".");

                // The limit of 6 keeps any further ';' inside the sixth piece, and only the first
                // five are used. Fewer than five pieces raise ArrayIndexOutOfBoundsException. For
                // example, "a;b;c;d;e;f;g" gives a sixth piece "f;g" that is ignored.
                String pszRastro[] = pszPersistenciaHex.split(";", 6);

                iRet = fnConfRastro(pszRastro[0], pszRastro[1], pszRastro[2], pszRastro[3], pszRastro[4]);
            }

        } catch (TelleviaException e) {
            throw e;
        }

        return iRet;
    }

    /*
     * ************************************************************
     * ********** Funcoes fnConfigIcms00 ate fnConfigIcms40 *******
     * ************************************************************
     * Configuracao dos impostos de ICMS a partir dos parametros
     * informados pelo usuario
     */
    public int fnConfigIcms00(String[] pszParametro) {
        // Outside state 21, the exception carries the code returned by fnVerificarEstadoNota(21).
        if (fnVerificarEstadoNota(21) == 1) {
            try {
                // Orig, CST, ModBC and pICMS are required; pFCP may be empty. The copy loop below
                // reads index 4, so the array needs at least five entries.
                if (fnTaVazio(pszParametro[0]) || fnTaVazio(pszParametro[1]) ||
                        fnTaVazio(pszParametro[2]) || fnTaVazio(pszParametro[3])) {
                    throw new TelleviaException(-99, "Erro encontrado: Quantidade de parametros informados e invalido para ICMS00");
                }

                for (int i = 0; i < pszParametro.length; i++) {
                    pszParametro[i] = fnTratarSeparadorDecimais(pszParametro[i]);
                }

                String[] pszICMS00 = {"pszOrig", "pszCST", "pszModBC", "pszpICMS", "pszpFCP"};
                int[] iMaxTamanho = {1, 2, 1, 8, 8};
                int[] iMinTamanho = {1, 2, 1, 1, 0};

                // Validation runs a second time only to get the error code.
                if (fnValidarParametro(pszICMS00, pszParametro, iMinTamanho, iMaxTamanho) != 1) {
                    int iRetorno = fnValidarParametro(pszICMS00, pszParametro, iMinTamanho, iMaxTamanho);
                    throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS00");
                }

                // Slot 0 holds the group tag, so the entry for parameter i goes to slot i + 1. For
                // ICMS00, six entries are built: the tag "ICMS00", then pszOrig through pszpFCP.
                String[] pszContencao = new String[pszICMS00.length + 1];

                for (int i = 0; i < pszContencao.length; i++) {
                    if (i == 0) {
                        pszContencao[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS00";
                    } else {
                        pszContencao[i] = pszICMS00[i - 1] + D_CERQUILHA + pszParametro[i - 1];
                    }
                }
                setImpostoICMS(pszContencao);

            } catch (TelleviaException e) {
                throw e;
            }
        } else {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        return 1;
    }

    public int fnConfigIcms10(String[] pszParametro) {

        if (fnVerificarEstadoNota(21) == 1) {
            try {

                // Indices 0-4, 7 and 8 are required (through ModBCST, then vBCST and pICMSST).
                // pMVAST and pRedBCST may be empty here but still face a minimum of 1 in
                // validation. Eleven entries are read.
                if (fnTaVazio(pszParametro[0]) || fnTaVazio(pszParametro[1]) ||
                        fnTaVazio(pszParametro[2]) || fnTaVazio(pszParametro[3]) ||
                        fnTaVazio(pszParametro[4]) || fnTaVazio(pszParametro[7]) ||
                        fnTaVazio(pszParametro[8])) {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS10");
                }

                for (int i = 0; i < pszParametro.length; i++) {
                    pszParametro[i] = fnTratarSeparadorDecimais(pszParametro[i]);
                }

                String[] pszICMS10 = {"pszOrig", "pszCST", "pszModBC", "pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszpFCP", "pszpFCPST"};
                int[] iMaxTamanho = {1, 2, 1, 8, 1, 8, 8, 16, 8, 8, 8};
                int[] iMinTamanho = {1, 2, 1, 1, 1, 1, 1, 1, 1, 0, 0};

                if (fnValidarParametro(pszICMS10, pszParametro, iMinTamanho, iMaxTamanho) != 1) {
                    int iRetorno = fnValidarParametro(pszICMS10, pszParametro, iMinTamanho, iMaxTamanho);
                    throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS10");
                }

                String[] pszContencao = new String[pszICMS10.length + 1];

                for (int i = 0; i < pszContencao.length; i++) {
                    if (i == 0) {
                        pszContencao[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS10";
                    } else {
                        pszContencao[i] = pszICMS10[i - 1] + D_CERQUILHA + pszParametro[i - 1];
                    }
                }

                setImpostoICMS(pszContencao);

            } catch (TelleviaException e) {
                throw e;
            }
        } else {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        return 1;
    }

    public int fnConfigIcms20(String[] pszParametro) {

        if (fnVerificarEstadoNota(21) == 1) {
            try {

                // vICMSDeson (index 5) without motDesICMS (index 6) is rejected before the
                // required-field check.
                if (!fnTaVazio(pszParametro[5]) && fnTaVazio(pszParametro[6])) {
                    throw new TelleviaException(-99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
                }

                // Orig, CST, ModBC, pRedBC and pICMS are required. Eight entries are read.
                if (fnTaVazio(pszParametro[0]) || fnTaVazio(pszParametro[1]) ||
                        fnTaVazio(pszParametro[2]) || fnTaVazio(pszParametro[3]) ||
                        fnTaVazio(pszParametro[4])) {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS20");
                }

                for (int i = 0; i < pszParametro.length; i++) {
                    pszParametro[i] = fnTratarSeparadorDecimais(pszParametro[i]);
                }

                String[] pszICMS20 = {"pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszvICMSDeson", "pszmotDesICMS", "pszpFCP"};
                int[] iMaxTamanho = {1, 2, 1, 8, 8, 16, 2, 8};
                int[] iMinTamanho = {1, 2, 1, 1, 1, 1, 1, 0};

                if (fnValidarParametro(pszICMS20, pszParametro, iMinTamanho, iMaxTamanho) != 1) {
                    int iRetorno = fnValidarParametro(pszICMS20, pszParametro, iMinTamanho, iMaxTamanho);
                    throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS20");
                }

                String[] pszContencao = new String[pszICMS20.length + 1];

                for (int i = 0; i < pszContencao.length; i++) {
                    if (i == 0) {
                        pszContencao[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS20";
                    } else {
                        pszContencao[i] = pszICMS20[i - 1] + D_CERQUILHA + pszParametro[i - 1];
                    }
                }
                setImpostoICMS(pszContencao);

            } catch (TelleviaException e) {
                throw e;
            }
        } else {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        return 1;
    }

    public int fnConfigIcms30(String[] pszParametro) {

        if (fnVerificarEstadoNota(21) == 1) {
            try {

                // Here the vICMSDeson/motDesICMS pair sits at indices 7 and 8.
                if (!fnTaVazio(pszParametro[7]) && fnTaVazio(pszParametro[8])) {
                    throw new TelleviaException(-99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
                }

                // Only Orig, CST, ModBCST and pICMSST (index 6) are checked for emptiness. Ten
                // entries are read.
                if (fnTaVazio(pszParametro[0]) || fnTaVazio(pszParametro[1]) ||
                        fnTaVazio(pszParametro[2]) || fnTaVazio(pszParametro[6])) {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS30");
                }

                for (int i = 0; i < pszParametro.length; i++) {
                    pszParametro[i] = fnTratarSeparadorDecimais(pszParametro[i]);
                }

                String[] pszICMS30 = {"pszOrig", "pszCST", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszvICMSDeson", "pszmotDesICMS", "pszpFCPST"};
                int[] iMaxTamanho = {1, 2, 1, 8, 8, 16, 8, 16, 2, 8};
                int[] iMinTamanho = {1, 2, 1, 1, 1, 1, 1, 1, 1, 0};

                if (fnValidarParametro(pszICMS30, pszParametro, iMinTamanho, iMaxTamanho) != 1) {
                    int iRetorno = fnValidarParametro(pszICMS30, pszParametro, iMinTamanho, iMaxTamanho);
                    throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS30");
                }

                String[] pszContencao = new String[pszICMS30.length + 1];

                for (int i = 0; i < pszContencao.length; i++) {
                    if (i == 0) {
                        pszContencao[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS30";
                    } else {
                        pszContencao[i] = pszICMS30[i - 1] + D_CERQUILHA + pszParametro[i - 1];
                    }
                }

                setImpostoICMS(pszContencao);
            } catch (TelleviaException e) {
                throw e;
            }
        } else {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        return 1;
    }

    public int fnConfigIcms40(String[] pszParametro) {

        if (fnVerificarEstadoNota(21) == 1) {
            try {

                // Here the pair sits at indices 2 and 3.
                if (!fnTaVazio(pszParametro[2]) && fnTaVazio(pszParametro[3])) {
                    throw new TelleviaException(-99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
                }

                if (fnTaVazio(pszParametro[0]) ||
                        fnTaVazio(pszParametro[1])) {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS40");
                }

                for (int i = 0; i < pszParametro.length; i++) {
                    pszParametro[i] = fnTratarSeparadorDecimais(pszParametro[i]);
                }

                String[] pszICMS40 = {"pszOrig", "pszCST", "pszvICMSDeson", "pszmotDesICMS"};
                // vICMSDeson allows 13 characters here, against 16 in ICMS20 and ICMS30.
                int[] iMaxTamanho = {1, 2, 13, 2};
                int[] iMinTamanho = {1, 2, 1, 1};

                if (fnValidarParametro(pszICMS40, pszParametro, iMinTamanho, iMaxTamanho) != 1) {
                    int iRetorno = fnValidarParametro(pszICMS40, pszParametro, iMinTamanho, iMaxTamanho);
                    throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS40");
                }

                String[] pszContencao = new String[pszICMS40.length + 1];

                for (int i = 0; i < pszContencao.length; i++) {
                    if (i == 0) {
                        pszContencao[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS40";
                    } else {
                        pszContencao[i] = pszICMS40[i - 1] + D_CERQUILHA + pszParametro[i - 1];
                    }
                }

                setImpostoICMS(pszContencao);
            } catch (TelleviaException e) {
                throw e;
            }
        } else {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        }

        return 1;
    }

    /**
     * Each fnConfigIcms* method follows the same order: it checks the note state, checks the required
     * fields, converts decimal separators in place, validates against the tag tables, and passes a
     * tag#value list to setImpostoICMS. It returns 1 on success and throws TelleviaException otherwise.
     */


	/**
	 * Configura o imposto ICMS51.
	 * 
	 * @param pszICMS51
	 *            [0] - Origem da mercadoria<br />
	 *            [1] - Código de situação tributária<br />
	 *            [2] - Modalidade de determinação da BC do ICMS<br />
	 *            [3] - Alíquota de redução da base de cálculo<br />
	 *            [4] - Alíquota do imposto<br />
	 *            [5] - Valor do ICMS da operação<br />
	 *            [6] - Percentual do diferimento<br />
	 *            [7] - Valor do ICMS Diferido<br />
	 *             [8] - Alíquota do FCP<br />
	 * @return Status.
	 * @throws TelleviaException
	 */
	public int fnConfigIcms51(final String[] pszICMS51)
	{
		// The note state is checked before the input is touched, so nothing in the array is read
		// or changed unless fnVerificarEstadoNota(21) returns 1. When it fails, the state is
		// queried a second time and that result becomes the exception code.
		if (fnVerificarEstadoNota(21) == 1)
		{
			try
			{
				// Only orig and CST are checked at this point. An array shorter than 2 entries
				// fails with an index error rather than a TelleviaException, and that error is not
				// caught by the catch below.
				if (fnTaVazio(pszICMS51[0]) || fnTaVazio(pszICMS51[1]))
					throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS51");

				// This loop writes the converted values back into the caller's array, so the
				// caller's strings are changed even if validation fails later. It runs after the
				// emptiness checks, so those checks see the raw values.
				for (int iK = 0; iK < pszICMS51.length; iK++)
					pszICMS51[iK] = fnTratarSeparadorDecimais(pszICMS51[iK]);

				// The tag names, size limits and required flags are read index by index alongside
				// the input array. All three arrays must keep the same length and the same order
				// as the documented parameter positions.
				final String[] pszTagsICMS51 = new String[] { "pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszvICMSOp", "pszpDif", "pszvICMSDif", "pszpFCP" };
				final int[] iaTamTagsICMS51 = new int[] { 1, 2, 1, 8, 8, 16, 8, 16, 8 };
				final int[] iaTagsObrigICMS51 = new int[] { 1, 2, 1, 1, 1, 1, 1, 1, 0 };

				// fnValidarParametro runs a second time in the else branch to obtain the error
				// code, so a failing input is validated twice.
				if (fnValidarParametro(pszTagsICMS51, pszICMS51, iaTagsObrigICMS51, iaTamTagsICMS51) == 1)
				{
					// There is one slot more than there are tags because slot 0 holds the ICMS
					// group name. Slot i then holds tag i-1, D_CERQUILHA and value i-1. With the 9
					// ICMS51 tags this gives 10 entries, and entry 1 is "pszOrig" + D_CERQUILHA +
					// pszICMS51[0]. The input therefore needs at least 9 entries by this point.
					final String[] pszParamICMS51 = new String[pszTagsICMS51.length + 1];

					for (int i = 0; i < pszParamICMS51.length; i++)
					{
						if (i == 0)
							pszParamICMS51[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS51";
						else
							pszParamICMS51[i] = pszTagsICMS51[i-1] + D_CERQUILHA + pszICMS51[i-1];
					}

					// The list is handed over only after full validation, so setImpostoICMS never
					// receives a partly checked group.
					setImpostoICMS(pszParamICMS51);

					return 1;
				}
				else
					throw new TelleviaException(fnValidarParametro(pszTagsICMS51, pszICMS51, iaTagsObrigICMS51, iaTamTagsICMS51), "Erro ao validar parametros de ICMS51");
			}
			catch (final TelleviaException e)
			{
				// The exception is rethrown unchanged. Exceptions of other types are not caught
				// here and propagate as they are.
				throw e;
			}
		}
		else
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
	}

	/**
	 * Configura o imposto ICMS60.
	 * 
	 * @param pszICMS60
	 *            [0] - Origem da mercadoria<br />
	 *            [1] - Código da situação tributária<br />
	 *            [2] - Valor da BC do ICMS ST retido<br />
	 *            [3] - Valor do ICMS ST retido<br />
	 *            [4] - Percentual do FCP retido por ST<br />
	 *         [5] - Alíquota suportada pelo Consumidor Final<br />
	 *            [6] - Valor do ICMS Substituto<br />
	 *            [7] - Percentual de redução da BC efetiva<br />
	 *            [8] - Valor da BC efetiva<br />
	 *            [9] - Alíquota do ICMS na operação própria do substituído<br />
	 *            [10] - Valor do ICMS efetivo<br />
	 * @return Status.
	 * @throws TelleviaException
	 */
	public int fnConfigIcms60(final String[] pszICMS60)
	{
		if (fnVerificarEstadoNota(21) == 1)
		{
			try
			{
				// Same rule as ICMS51: orig and CST must be filled, and the remaining required
				// fields are left to fnValidarParametro.
				if (fnTaVazio(pszICMS60[0]) || fnTaVazio(pszICMS60[1]))
					throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS60");

				for (int iK = 0; iK < pszICMS60.length; iK++)
					pszICMS60[iK] = fnTratarSeparadorDecimais(pszICMS60[iK]);

				final String[] pszTagsICMS60 = new String[] { "pszOrig", "pszCST", "pszvBCSTRet", "pszvICMSSTRet", "pszpFCPSTRet", "pszpST", "pszvICMSSubstituto", "pszpRedBCEfet", "pszvBCEfet", "pszpICMSEfet", "pszvICMSEfet" };
				final int[] iaTamTagsICMS60 = new int[] { 1, 2, 13, 13, 8, 8, 13, 8, 16, 8, 16 };
				final int[] iaTagsObrigICMS60 = new int[] { 1, 2, 1, 1, 0, 0, 1, 0, 0, 0, 0 };

				if (fnValidarParametro(pszTagsICMS60, pszICMS60, iaTagsObrigICMS60, iaTamTagsICMS60) == 1)
				{
					final String[] pszParamICMS60 = new String[pszTagsICMS60.length + 1];

					for (int i = 0; i < pszParamICMS60.length; i++)
					{
						if (i == 0)
							pszParamICMS60[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS60";
						else
							pszParamICMS60[i] = pszTagsICMS60[i-1] + D_CERQUILHA + pszICMS60[i-1];
					}

					setImpostoICMS(pszParamICMS60);

					return 1;
				}
				else
					throw new TelleviaException(fnValidarParametro(pszTagsICMS60, pszICMS60, iaTagsObrigICMS60, iaTamTagsICMS60), "Erro ao validar parametros de ICMS60");
			}
			catch (final TelleviaException e)
			{
				throw e;
			}
		}
		else
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
	}

	/**
	 * Configura o imposto ICMS70.
	 * 
	 * @param pszICMS70
	 *            [0] - Origem da mercadoria<br />
	 *            [1] - Código de situação tributária<br />
	 *            [2] - Modalidade de determinação da BC do ICMS<br />
	 *            [3] - Alíquota de redução da base de cálculo<br />
	 *            [4] - Alíquota do imposto<br />
	 *            [5] - Modalidade de determinação da BC do ICMS ST<br />
	 *            [6] - Alíquota de margem de valor do ICMS ST<br />
	 *            [7] - Alíquota de redução da base de cálculo do ICMS ST<br />
	 *            [8] - Valor da base de cálculo do ICMS ST<br />
	 *            [9] - Alíquota do imposto do ICMS ST<br />
	 *             [10] - Valor do ICMS desonerado<br />
	 *             [11] - Motivo da desoneração<br />
	 *             [12] - Alíquota do FCP<br />
	 *             [13] - Alíquota do FCP ST<br />
	 * @return Status.
	 * @throws TelleviaException
	 */
	public int fnConfigIcms70(final String[] pszICMS70)
	{
		if (fnVerificarEstadoNota(21) == 1)
		{
			try
			{
				// This pairing check runs before the required-field check, so a filled vICMSDeson
				// without motDesICMS reports this message first. Reading index 11 needs an array
				// of at least 12 entries.
				if (!fnTaVazio(pszICMS70[10]) && fnTaVazio(pszICMS70[11]))
					throw new TelleviaException(-99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");

				// Only positions 0 to 5 and 9 are required here. Positions 6, 7, 8, 10 and 11 may
				// be empty at this stage.
				if (fnTaVazio(pszICMS70[0]) || fnTaVazio(pszICMS70[1]) || fnTaVazio(pszICMS70[2]) ||
					fnTaVazio(pszICMS70[3]) || fnTaVazio(pszICMS70[4]) || fnTaVazio(pszICMS70[5]) || fnTaVazio(pszICMS70[9]))
					throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS70");

				for (int iK = 0; iK < pszICMS70.length; iK++)
					pszICMS70[iK] = fnTratarSeparadorDecimais(pszICMS70[iK]);

				final String[] pszTagsICMS70 = new String[] { "pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszvICMSDeson", "pszmotDesICMS", "pszpFCP", "pszpFCPST" };
				final int[] iaTamTagsICMS70 = new int[] { 1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 16, 2, 8, 8 };
				final int[] iaTagsObrigICMS70 = new int[] { 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0 };

				if (fnValidarParametro(pszTagsICMS70, pszICMS70, iaTagsObrigICMS70, iaTamTagsICMS70) == 1)
				{
					final String[] pszParamICMS70 = new String[pszTagsICMS70.length + 1];

					for (int i = 0; i < pszParamICMS70.length; i++)
					{
						if (i == 0)
							pszParamICMS70[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS70";
						else
							pszParamICMS70[i] = pszTagsICMS70[i-1] + D_CERQUILHA + pszICMS70[i-1];
					}

					setImpostoICMS(pszParamICMS70);

					return 1;
				}
				else
					throw new TelleviaException(fnValidarParametro(pszTagsICMS70, pszICMS70, iaTagsObrigICMS70, iaTamTagsICMS70), "Erro ao validar parametros de ICMS70");
			}
			catch (final TelleviaException e)
			{
				throw e;
			}
		}
		else
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
	}

	/**
	 * Configura o imposto ICMS90.
	 * 
	 * @param pszICMS90
	 *            [0] - Origem da mercadoria<br />
	 *            [1] - Código de situação tributária<br />
	 *            [2] - Modalidade de determinação da BC do ICMS<br />
	 *            [3] - Alíquota de redução da base de cálculo<br />
	 *            [4] - Alíquota do imposto<br />
	 *            [5] - Modalidade de determinação da BC do ICMS ST<br />
	 *            [6] - Alíquota de margem de valor do ICMS ST<br />
	 *            [7] - Alíquota de redução da base de cálculo do ICMS ST<br />
	 *            [8] - Valor da base de cálculo do ICMS ST<br />
	 *            [9] - Alíquota do imposto do ICMS ST<br />
	 *             [10] - Valor do ICMS desonerado<br />
	 *             [11] - Motivo da desoneração<br />
	 *             [12] - Alíquota do FCP<br />
	 *             [13] - Alíquota do FCP ST<br />
	 * @return Status.
	 * @throws TelleviaException
	 */
	public int fnConfigIcms90(final String[] pszICMS90)
	{
		if (fnVerificarEstadoNota(21) == 1)
		{
			try
			{
				// In ICMS90 only orig and CST are always required. The other fields are required
				// in pairs: modBC needs pICMS, modBCST needs vBCST and pICMSST, and vICMSDeson
				// needs motDesICMS. The pairs are checked in that order, and the first one that
				// fails decides the message.
				if (!fnTaVazio(pszICMS90[2]) && fnTaVazio(pszICMS90[4]))
					throw new TelleviaException(-99, "Se a tag modBC for preenchida, a tag pICMS tambem deve ser preenchida");

				// The emptiness of modBCST is stored once and used only for the vBCST/pICMSST
				// pairing below.
				boolean bTaVazioModBCST = fnTaVazio(pszICMS90[5]);

				if(bTaVazioModBCST == false && (fnTaVazio(pszICMS90[8]) || fnTaVazio(pszICMS90[9])))
					throw new TelleviaException(-99, "Se a tag modBCST for preenchida, as tags vBCST e pICMSST tambem devem ser preenchidas");

				if (!fnTaVazio(pszICMS90[10]) && fnTaVazio(pszICMS90[11]))
					throw new TelleviaException(-99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");

				// This check comes after the pairing checks, so a missing orig or CST is reported
				// only when every pair is consistent.
				if (fnTaVazio(pszICMS90[0]) || fnTaVazio(pszICMS90[1]))
					throw new TelleviaException(-99, "Tag orig e CST sempre devem ser preenchidas.");

				for (int iK = 0; iK < pszICMS90.length; iK++)
					pszICMS90[iK] = fnTratarSeparadorDecimais(pszICMS90[iK]);

				String[] pszTagsICMS90 = new String[] { "pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszvICMSDeson", "pszmotDesICMS", "pszpFCP", "pszpFCPST" };
				int[] iaTamTagsICMS90 = new int[] { 1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 16, 2, 8, 8 };
				int[] iaTagsObrigICMS90 = new int[] { 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0 };

				if (fnValidarParametro(pszTagsICMS90, pszICMS90, iaTagsObrigICMS90, iaTamTagsICMS90) == 1)
				{
					String[] pszParamICMS90 = new String[pszTagsICMS90.length + 1];
					for (int i = 0; i < pszParamICMS90.length; i++)
					{
						if (i == 0)
							pszParamICMS90[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS90";
						else
							pszParamICMS90[i] = pszTagsICMS90[i-1] + D_CERQUILHA + pszICMS90[i-1];
					}
					setImpostoICMS(pszParamICMS90);

					return 1;
				}
				else
					throw new TelleviaException(fnValidarParametro(pszTagsICMS90, pszICMS90, iaTagsObrigICMS90, iaTamTagsICMS90), "Erro ao validar parametros de ICMS90");
			}
			catch (TelleviaException e)
			{
				throw e;
			}
		}
		else
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
	}

	/**
	 * Configura o imposto ICMSPart.
	 * 
	 * @param pszICMSPart
	 *            [0] - Origem da mercadoria<br />
	 *            [1] - Código de situação tributária<br />
	 *            [2] - Modalidade de determinação da BC do ICMS<br />
	 *            [3] - Alíquota de redução da base de cálculo<br />
	 *            [4] - Alíquota do imposto<br />
	 *            [5] - Modalidade de determinação da BC do ICMS ST<br />
	 *            [6] - Alíquota de margem de valor do ICMS ST<br />
	 *            [7] - Alíquota de redução da base de cálculo do ICMS ST<br />
	 *            [8] - Valor da base de cálculo do ICMS ST<br />
	 *            [9] - Alíquota do imposto do ICMS ST<br />
	 *             [10] - Percentual da BC operação própria<br />
	 *             [11] - UF para qual é devido o ICMS ST<br />
	 * @return Status.
	 * @throws TelleviaException
	 */
	public int fnConfigIcmsPart(final String[] pszICMSPart)
	{
		if (fnVerificarEstadoNota(21) == 1)
		{
			try
			{
				// Positions 3, 6 and 7 (pRedBC, pMVAST, pRedBCST) are the only ones that may be
				// empty here. Every other position up to UFST at 11 must be filled.
				if (fnTaVazio(pszICMSPart[0]) || fnTaVazio(pszICMSPart[1]) || fnTaVazio(pszICMSPart[2]) ||
					fnTaVazio(pszICMSPart[4]) || fnTaVazio(pszICMSPart[5]) || fnTaVazio(pszICMSPart[8]) ||
					fnTaVazio(pszICMSPart[9]) || fnTaVazio(pszICMSPart[10]) || fnTaVazio(pszICMSPart[11]))
					throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSPart");

				for (int iK = 0; iK < pszICMSPart.length; iK++)
					pszICMSPart[iK] = fnTratarSeparadorDecimais(pszICMSPart[iK]);

				final String[] pszTagsICMSPart = new String[] { "pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszpBCOp", "pszUFST" };
				final int[] iaTamTagsICMSPart = new int[] { 1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 8, 2 };
				final int[] iaTagsObrigICMSPart = new int[] { 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2 };

				if (fnValidarParametro(pszTagsICMSPart, pszICMSPart, iaTagsObrigICMSPart, iaTamTagsICMSPart) == 1)
				{
					final String[] pszParamICMSPart = new String[pszTagsICMSPart.length + 1];

					for (int i = 0; i < pszParamICMSPart.length; i++)
					{
						if (i == 0)
							pszParamICMSPart[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSPart";
						else
							pszParamICMSPart[i] = pszTagsICMSPart[i-1] + D_CERQUILHA + pszICMSPart[i-1];
					}

					setImpostoICMS(pszParamICMSPart);

					return 1;
				}
				else
					throw new TelleviaException(fnValidarParametro(pszTagsICMSPart, pszICMSPart, iaTagsObrigICMSPart, iaTamTagsICMSPart), "Erro ao validar parametros de ICMSPart");
			}
			catch (final TelleviaException e)
			{
				throw e;
			}
		}
		else
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
	}

	/**
	 * Configura o imposto ICMSST.
	 * 
	 * @param pszICMSST
	 *            [0] - Origem da mercadoria<br />
	 *            [1] - Código de situação tributária<br />
	 *            [2] - Valor da BC do ICMS ST retido<br />
	 *            [3] - Valor do ICMS ST retido<br />
	 *            [4] - Valor da base de cálculo do ICMS ST<br />
	 *            [5] - Valor do ICMS ST<br />
	 * @return Status.
	 * @throws TelleviaException
	 */
	public int fnConfigIcmsST(final String[] pszICMSST)
	{
		if (fnVerificarEstadoNota(21) == 1)
		{
			try
			{
				// All six ICMSST positions are required, so the array must have at least 6
				// entries.
				if (fnTaVazio(pszICMSST[0]) || fnTaVazio(pszICMSST[1]) || fnTaVazio(pszICMSST[2]) ||
					fnTaVazio(pszICMSST[3]) || fnTaVazio(pszICMSST[4]) || fnTaVazio(pszICMSST[5]))
					throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSST");

				for (int iK = 0; iK < pszICMSST.length; iK++)
					pszICMSST[iK] = fnTratarSeparadorDecimais(pszICMSST[iK]);

				String[] pszTagsICMSST = new String[] { "pszOrig", "pszCST", "pszvBCSTRet", "pszvICMSSTRet", "pszvBCSTDest", "pszvICMSSTDest" };
				int[] iaTamTagsICMSST = new int[] { 1, 2, 16, 16, 16, 16 };
				int[] iaTagsObrigICMSST = new int[] { 1, 2, 1, 1, 1, 1 };

				if (fnValidarParametro(pszTagsICMSST, pszICMSST, iaTagsObrigICMSST, iaTamTagsICMSST) == 1)
				{
					final String[] pszParamICMSST = new String[pszTagsICMSST.length + 1];

					for (int i = 0; i < pszParamICMSST.length; i++)
					{
						if (i == 0)
							pszParamICMSST[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSST";
						else
							pszParamICMSST[i] = pszTagsICMSST[i-1] + D_CERQUILHA + pszICMSST[i-1];
					}

					setImpostoICMS(pszParamICMSST);

					return 1;
				}
				else
					throw new TelleviaException(fnValidarParametro(pszTagsICMSST, pszICMSST, iaTagsObrigICMSST, iaTamTagsICMSST), "Erro ao validar parametros de ICMSST");
			}
			catch (final TelleviaException e)
			{
				throw e;
			}
		}
		else
		{
			fnVerificarEstadoNota(21);
			// Here the exception is built from the message alone, so no state code reaches the
			// caller.
			throw new TelleviaException("NFCe fora do estado necessario para configurar imposto");
		}
	}

	/**
	 * Configura o imposto ICMSSN101.
	 * 
	 * @param pszICMSSN101
	 *            [0] - Origem da mercadoria<br />
	 *            [1] - Código de situação da operação<br />
	 *            [2] - Alíquota aplicável de cálculo do crédito<br />
	 *            [3] - Valor do crédito do ICMS<br />
	 * @return Status.
	 * @throws TelleviaException
	 */
	public int fnConfigIcmsSN101(final String[] pszICMSSN101)
	{
		if (fnVerificarEstadoNota(21) == 1)
		{
			try
			{
				// All four ICMSSN101 positions are required. CSOSN has a size limit of 3, while
				// CST in the other groups has a limit of 2.
				if (fnTaVazio(pszICMSSN101[0]) || fnTaVazio(pszICMSSN101[1]) || fnTaVazio(pszICMSSN101[2]) || fnTaVazio(pszICMSSN101[3]))
					throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN101");

				for (int iK = 0; iK < pszICMSSN101.length; iK++)
					pszICMSSN101[iK] = fnTratarSeparadorDecimais(pszICMSSN101[iK]);

				String[] pszTagsICMSSN101 = new String[] { "pszOrig", "pszCSOSN", "pszpCredSN", "pszvCredICMSSN" };
				int[] iaTamTagsICMSSN101 = new int[] { 1, 3, 8, 16 };
				int[] iaTagsObrigICMSSN101 = new int[] { 1, 3, 1, 1 };

				if (fnValidarParametro(pszTagsICMSSN101, pszICMSSN101, iaTagsObrigICMSSN101, iaTamTagsICMSSN101) == 1)
				{
					String[] pszParamICMSSN101 = new String[pszTagsICMSSN101.length + 1];
					for (int i = 0; i < pszParamICMSSN101.length; i++)
					{
						if (i == 0)
							pszParamICMSSN101[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN101";
						else
							pszParamICMSSN101[i] = pszTagsICMSSN101[i-1] + D_CERQUILHA + pszICMSSN101[i-1];
					}
					setImpostoICMS(pszParamICMSSN101);

					return 1;
				}
				else
					throw new TelleviaException(fnValidarParametro(pszTagsICMSSN101, pszICMSSN101, iaTagsObrigICMSSN101, iaTamTagsICMSSN101), "Erro ao validar parametros de ICMSSN101");
			}
			catch (TelleviaException e)
			{
				throw e;
			}
		}
		else
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
	}

    /**
     * Each fnConfig method follows the same order: it checks the note state, checks required entries
     * by index, normalizes decimal separators, validates lengths, and then hands a name/value list to
     * the matching setter. When a method returns, it always returns 1, because every other outcome
     * throws.
     */


	public int fnConfigIcmsSN102(String[] pszICMSSN102) {	
		
		// Tax configuration is only allowed while fnVerificarEstadoNota(21) reports 1. Any other
		// result is thrown as the exception code.
		if(fnVerificarEstadoNota(21)!= 1)
		{
			int nErro = fnVerificarEstadoNota(21);
			
			throw new TelleviaException( nErro, "NFCe fora do estado necessario para configurar imposto");
		}		

		try{		
			// The caller's array needs at least two entries, or indexing throws
			// ArrayIndexOutOfBoundsException before any validation runs.
			if(fnTaVazio(pszICMSSN102[0])||fnTaVazio(pszICMSSN102[1]))
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN102");
		}catch (TelleviaException e) {	
			throw e;
		}
		// The names, minimum lengths and maximum lengths are parallel arrays. Position k in each
		// must describe input entry k, so reordering one means reordering all three.
		String[] pszICMSSN102Nome = {"pszOrig",
							"pszCSOSN"};    

		int[] pnICMSSN102TamMax = {1,3};
		int[] pnICMSSN102TamMin = {1,3};

		int nRetorno = fnValidarParametro(pszICMSSN102Nome, pszICMSSN102, pnICMSSN102TamMin, pnICMSSN102TamMax);

		if(nRetorno == 1)
		{
			// Entry 0 carries the group tag, and entries 1..n join each name to its value with
			// D_CERQUILHA. For example, input {"0","102"} yields three entries: the group tag,
			// then pszOrig with "0", then pszCSOSN with "102".
			String[]	pszImpostoICMS = new String[1+pszICMSSN102Nome.length];
			
			// Only as many input entries as there are names are read. Any extra entries are
			// ignored.
			for(int i= 0; i < pszImpostoICMS.length; i++)
			{
				if(i==0)
					pszImpostoICMS[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMSSN102";
				else
					pszImpostoICMS[i] = pszICMSSN102Nome[i-1]+D_CERQUILHA+pszICMSSN102[i-1];
			}

			setImpostoICMS(pszImpostoICMS);

		}else
		{
			nRetorno = fnValidarParametro(pszICMSSN102Nome, pszICMSSN102, pnICMSSN102TamMin, pnICMSSN102TamMax);
			
			throw new TelleviaException("Erro ao validar parametros de ICMSSN102");
		}
		return nRetorno;
	}
	public int fnConfigIcmsSN201(String[] pszICMSSN201) {

		if(fnVerificarEstadoNota(21)!= 1)
		{
			int nErro = fnVerificarEstadoNota(21);
			throw new TelleviaException( nErro, "NFCe fora do estado necessario para configurar imposto");	
		}			

		try{
			// The required entries are Orig, CSOSN, ModBCST, pICMSST and pCredSN (indices 0, 1, 2,
			// 5, 6). The array needs at least seven entries for this check alone.
			if(fnTaVazio(pszICMSSN201[0])||fnTaVazio(pszICMSSN201[1])||fnTaVazio(pszICMSSN201[2])||fnTaVazio(pszICMSSN201[5])||fnTaVazio(pszICMSSN201[6]))
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN201");
		}catch (TelleviaException e) {
			throw e;
		}

		// This overwrites the caller's array in place. Separators are normalized before
		// validation, so the length limits apply to the treated text.
		for(int i = 0;i<pszICMSSN201.length;i++){

			pszICMSSN201[i] = fnTratarSeparadorDecimais(pszICMSSN201[i]);

		}

		String[] pszICMSSN201Nome = {"pszOrig",
								"pszCSOSN",
								"pszModBCST",
								"pszpMVAST",
								"pszpRedBCST",
								"pszpICMSST",
								"pszpCredSN",
								"pszvCredICMSSN",
								"pszpFCPST"};    

		// pFCPST is the only field here with a minimum length of 0.
		int[] pnICMSSN201TamMax = {1,3,1,8,8,8,8,16,8};
		int[] pnICMSSN201TamMin = {1,3,1,1,1,1,1,1,0};

		int nRetorno = fnValidarParametro(pszICMSSN201Nome, pszICMSSN201, pnICMSSN201TamMin, pnICMSSN201TamMax);

		if(nRetorno == 1)
		{
			// The input must have at least nine entries, one per name, or this loop reads past its
			// end.
			String[]	pszImpostoICMS = new String[1+pszICMSSN201Nome.length];
			for(int i= 0; i < pszImpostoICMS.length; i++){
				if(i==0)
					pszImpostoICMS[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMSSN201";
				else
					pszImpostoICMS[i] = pszICMSSN201Nome[i-1]+D_CERQUILHA+pszICMSSN201[i-1];
			}

			setImpostoICMS(pszImpostoICMS);

		}else
		{
			nRetorno = fnValidarParametro(pszICMSSN201Nome, pszICMSSN201, pnICMSSN201TamMin, pnICMSSN201TamMax);
			
			throw new TelleviaException(nRetorno, "Erro ao validar parametros de ICMSSN201");
		}
		return nRetorno;
	}
	public int fnConfigIcmsSN202(String[] pszICMSSN202) {

		if(fnVerificarEstadoNota(21)!= 1)
		{
			int nErro = fnVerificarEstadoNota(21);
			throw new TelleviaException( nErro, "NFCe fora do estado necessario para configurar imposto");
		}
				

		try{  
			// The required entries are Orig, CSOSN, ModBCST, vBCST and pICMSST (indices 0, 1, 2,
			// 5, 6).
			if(fnTaVazio(pszICMSSN202[0])||fnTaVazio(pszICMSSN202[1])||fnTaVazio(pszICMSSN202[2])||fnTaVazio(pszICMSSN202[5])||fnTaVazio(pszICMSSN202[6]))
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN202");   
		}catch (TelleviaException e) {
			throw e;
		}  
		for(int i = 0;i<pszICMSSN202.length;i++){

			pszICMSSN202[i] = fnTratarSeparadorDecimais(pszICMSSN202[i]);

		}

		String[] pszICMSSN202Nome = {"pszOrig",
							"pszCSOSN",
							"pszModBCST",
							"pszpMVAST",
							"pszpRedBCST",
							"pszvBCST",
							"pszpICMSST",
							"pszpFCPST"};    

		int[] pnICMSSN202TamMax = {1,3,1,8,8,16,8,8};
		int[] pnICMSSN202TamMin = {1,3,1,1,1,1,1,0};

		int nRetorno = fnValidarParametro(pszICMSSN202Nome, pszICMSSN202, pnICMSSN202TamMin, pnICMSSN202TamMax);

		if(nRetorno == 1)
		{
			// The input must have at least eight entries, one per name.
			String[]	pszImpostoICMS = new String[1+pszICMSSN202Nome.length];
			
			for(int i= 0; i < pszImpostoICMS.length; i++){
				if(i==0)
					pszImpostoICMS[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMSSN202";
				else
					pszImpostoICMS[i] = pszICMSSN202Nome[i-1]+D_CERQUILHA+pszICMSSN202[i-1];

			}

			setImpostoICMS(pszImpostoICMS);

		}else
		{
			nRetorno = fnValidarParametro(pszICMSSN202Nome, pszICMSSN202, pnICMSSN202TamMin, pnICMSSN202TamMax);
			throw new TelleviaException(nRetorno, "Erro ao validar parametros de ICMSSN202");
		}
		return nRetorno;
	}

	public int fnConfigIcmsSN500(String[] pszICMSSN500) {

		if(fnVerificarEstadoNota(21)!= 1)
		{
			int nErro = fnVerificarEstadoNota(21);				
			throw new TelleviaException( nErro, "NFCe fora do estado necessario para configurar imposto");
		}		
		try {
			// Only Orig and CSOSN are required. The retained-tax and effective-value fields can be
			// empty where their minimum length is 0.
			if(fnTaVazio(pszICMSSN500[0])||fnTaVazio(pszICMSSN500[1]))
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN500");
		} catch (TelleviaException e) {
			throw e;
		}

		for(int i = 0;i<pszICMSSN500.length;i++){

			pszICMSSN500[i] = fnTratarSeparadorDecimais(pszICMSSN500[i]);

		}

		String[] pszICMSSN500Nome = {"pszOrig",
							"pszCSOSN",
							"pszvBCSTRet",
							"pszvICMSSTRet",
							"pszpFCPSTRet",
							"pszpST",
							"pszvICMSSubstituto",
							"pszpRedBCEfet",
							"pszvBCEfet",
							"pszpICMSEfet",
							"pszvICMSEfet"};    

		int[] pnICMSSN500TamMax = {1,3,13,13,8,8,13,8,16,8,16};
		int[] pnICMSSN500TamMin = {1,3,1,1,0,0,1,0,0,0,0};

		int nRetorno = fnValidarParametro(pszICMSSN500Nome, pszICMSSN500, pnICMSSN500TamMin, pnICMSSN500TamMax);

		if(nRetorno == 1)
		{
			// The input must have at least eleven entries, one per name.
			String[]	pszImpostoICMS = new String[1+pszICMSSN500Nome.length];
			
			for(int i= 0; i < pszImpostoICMS.length; i++)
			{
				if(i==0)
					pszImpostoICMS[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMSSN500";
				else
					pszImpostoICMS[i] = pszICMSSN500Nome[i-1]+D_CERQUILHA+pszICMSSN500[i-1];

			}
			setImpostoICMS(pszImpostoICMS);

		}else
		{
			nRetorno = fnValidarParametro(pszICMSSN500Nome, pszICMSSN500, pnICMSSN500TamMin, pnICMSSN500TamMax);
			throw new TelleviaException(nRetorno, "Erro ao validar parametros de ICMSSN500");
		}
		return nRetorno;
	}

	public int fnConfigIcmsSN900(String[] pszICMSSN900) {

		if(fnVerificarEstadoNota(21)!= 1)
		{
			int nErro = fnVerificarEstadoNota(21);				
			throw new TelleviaException( nErro, "NFCe fora do estado necessario para configurar imposto");
		}  
		  	
		try {
			// These are dependency rules between fields: modBC needs pICMS, modBCST needs vBCST
			// and pICMSST, and pCredSN needs vCredICMSSN. Orig and CSOSN are always required.
			// Reading index 11 needs at least twelve entries.
			if(!fnTaVazio(pszICMSSN900[2])&&fnTaVazio(pszICMSSN900[4]))			
				throw new TelleviaException(-99, "Se a tag modBC for preenchida, a tag pICMS tambem deve ser preenchida");
			boolean b1 = fnTaVazio(pszICMSSN900[5]);			
			if(!b1)
				if(fnTaVazio(pszICMSSN900[8])||fnTaVazio(pszICMSSN900[9]))
					throw new TelleviaException(-99, "Se a tag modBCST for preenchida, as tags vBCST e pICMSST tambem devem ser preenchidas");
			if(!fnTaVazio(pszICMSSN900[10])&&fnTaVazio(pszICMSSN900[11]))
				throw new TelleviaException(-99, "Quando pCredSN for preenchido, vCredICMSSN tambem deve ser preenchido");
			if(fnTaVazio(pszICMSSN900[0])||fnTaVazio(pszICMSSN900[1]))
				throw new TelleviaException(-99, "Tag orig e CST sempre devem ser preenchidas");
		} catch (TelleviaException e) {
			throw e;
		}

		for(int i = 0;i<pszICMSSN900.length;i++){

			pszICMSSN900[i] = fnTratarSeparadorDecimais(pszICMSSN900[i]);

		}
		 
		String[] pszICMSSN900Nome = {"pszOrig",
							"pszCSOSN",
							"pszModBC",
							"pszpRedBC",
							"pszpICMS",
							"pszModBCST",
							"pszpMVAST",
							"pszpRedBCST",
							"pszvBCST",
							"pszpICMSST",
							"pszpCredSN",
							"pszvCredICMSSN",
							"pszpFCPST"};    

		int[] pnICMSSN900TamMax = {1,3,1,8,8,1,8,8,8,16,8,16,8};
		int[] pnICMSSN900TamMin = {1,3,1,1,1,1,1,1,1,1,1,1,0};

		int nRetorno = fnValidarParametro(pszICMSSN900Nome, pszICMSSN900, pnICMSSN900TamMin, pnICMSSN900TamMax);

		if(nRetorno == 1)
		{
			// The input must have at least thirteen entries, one per name, because pFCPST sits at
			// index 12.
			String[]	pszImpostoICMS = new String[1+pszICMSSN900Nome.length];
				
			for(int i= 0; i < pszImpostoICMS.length; i++)
			{
				if(i==0)
					pszImpostoICMS[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMSSN900";
				else
					pszImpostoICMS[i] = pszICMSSN900Nome[i-1]+D_CERQUILHA+pszICMSSN900[i-1];

			}

			setImpostoICMS(pszImpostoICMS);

		}else
		{
			nRetorno = fnValidarParametro(pszICMSSN900Nome, pszICMSSN900, pnICMSSN900TamMin, pnICMSSN900TamMax);
			throw new TelleviaException(nRetorno, "Erro ao validar parametros de ICMSSN900");
		}
		return nRetorno;
	}
	

	public int fnConfigPisAliq(String[] pszPISAliq){
		
		if(fnVerificarEstadoNota(21)!= 1)
		{
			int nErro = fnVerificarEstadoNota(21);
			throw new TelleviaException( nErro, "NFCe fora do estado necessario para configurar imposto");
		}		
		
		try{
			// CST and pPIS are both required. The array needs at least two entries.
			if(fnTaVazio(pszPISAliq[0])||fnTaVazio(pszPISAliq[1]))
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISAliq");
		}catch(TelleviaException e){
			throw e;
		}
		
		for(int i = 0; i<pszPISAliq.length; i++){
			
			pszPISAliq[i] = fnTratarSeparadorDecimais(pszPISAliq[i]);
			
		}
		
		// The fixed two-character CST is enforced by setting both its minimum and maximum length
		// to 2.
		String[] pszPISAliqNome = {
									 "pszCST"
									,"pszpPIS"};
		
		int[] pnPISAliqTamMax = {2, 8};
		int[] pnPISAliqTamMin = {2, 1};
		
		int nRetorno = fnValidarParametro(pszPISAliqNome, pszPISAliq, pnPISAliqTamMin, pnPISAliqTamMax);
		
		if(nRetorno == 1){
			
			String[] pszImpostoPIS = new String[1+pszPISAliqNome.length];
			
			for(int i = 0; i<pszImpostoPIS.length ; i++){
				
				if(i==0){
					pszImpostoPIS[i] = "pszImpostoPIS" + D_CERQUILHA + "PISAliq";
				}
				else{
					pszImpostoPIS[i] = pszPISAliqNome[i-1] + D_CERQUILHA + pszPISAliq[i-1];
				}
				
			}
			
			// PIS groups go through setImpostoPIS rather than setImpostoICMS, so they are stored
			// apart from the ICMS group.
			setImpostoPIS(pszImpostoPIS);
			
		}
		else{
			
			nRetorno = fnValidarParametro(pszPISAliqNome, pszPISAliq, pnPISAliqTamMin, pnPISAliqTamMax);
			
			throw new TelleviaException("Erro ao validar parametros de PISAliq");
		}
		return nRetorno;
	}
	
	public int fnConfigPisQtde(String[] pszPISQtde){
		
		if(fnVerificarEstadoNota(21)!= 1)
		{
			int nErro = fnVerificarEstadoNota(21);
			throw new TelleviaException( nErro, "NFCe fora do estado necessario para configurar imposto");
	   }
		try{
			// CST and vAliqProd are both required. The array needs at least two entries.
			if(fnTaVazio(pszPISQtde[0])||fnTaVazio(pszPISQtde[1]))
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISQtde");
		}catch(TelleviaException e){
			throw e;
		}
		
		for(int i = 0; i<pszPISQtde.length; i++){
			
			pszPISQtde[i] = fnTratarSeparadorDecimais(pszPISQtde[i]);
			
		}
		
		String[] pszPISQtdeNome = {
									 "pszCST"
									,"pszvAliqProd"};
										
		int[] pnPISQtdeTamMax = {2, 14};
		int[] pnPISQtdeTamMin = {2, 1};
		
		int nRetorno = fnValidarParametro(pszPISQtdeNome, pszPISQtde, pnPISQtdeTamMin, pnPISQtdeTamMax);
		
		if(nRetorno == 1){
			
			String[] pszImpostoPIS = new String[1+pszPISQtdeNome.length];
			
			for(int i = 0; i<pszImpostoPIS.length ; i++){
				
				if(i==0){
					pszImpostoPIS[i] = "pszImpostoPIS" + D_CERQUILHA + "PISQtde";
				}
				else{
					pszImpostoPIS[i] = pszPISQtdeNome[i-1] + D_CERQUILHA + pszPISQtde[i-1];
				}
				
			}
			
			setImpostoPIS(pszImpostoPIS);
			
		}else
		{
			nRetorno = fnValidarParametro(pszPISQtdeNome, pszPISQtde, pnPISQtdeTamMin, pnPISQtdeTamMax);
			throw new TelleviaException(nRetorno, "Erro ao validar parametros de PISQtde");
		}
		return nRetorno;
	}
	
	public int fnConfigPisNT(String[] pszPISNT){
		
		if(fnVerificarEstadoNota(21)!= 1)
		{
			int nErro = fnVerificarEstadoNota(21);
			throw new TelleviaException( nErro, "NFCe fora do estado necessario para configurar imposto");
		}
				
		try{
			// Only the CST is taken, and no separator treatment is applied because the group has
			// no decimal fields.
			if(fnTaVazio(pszPISNT[0]))
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISNT");
		}catch(TelleviaException e){
			throw e;
		}
		// A single-name list means the result holds just the group tag and the CST pair.
		String[] pszPISNTNome = {
									 "pszCST"};
										
		int[] pnPISNTTamMax = {2};
		int[] pnPISNTTamMin = {2};
		int nRetorno = fnValidarParametro(pszPISNTNome, pszPISNT, pnPISNTTamMin, pnPISNTTamMax);
		
		if(nRetorno == 1){
			
			String[] pszImpostoPIS = new String[1+pszPISNTNome.length];
			
			for(int i = 0; i<pszImpostoPIS.length ; i++){
				
				if(i==0){
					pszImpostoPIS[i] = "pszImpostoPIS" + D_CERQUILHA + "PISNT";
				}
				else{
					pszImpostoPIS[i] = pszPISNTNome[i-1] + D_CERQUILHA + pszPISNT[i-1];
				}
				
			}
			
			setImpostoPIS(pszImpostoPIS);
			
		}else
		{
			nRetorno = fnValidarParametro(pszPISNTNome, pszPISNT, pnPISNTTamMin, pnPISNTTamMax);
			throw new TelleviaException(nRetorno, "Erro ao validar parametros de PISNT");
		}
		return nRetorno;
	}
	
	public int fnConfigPisOutr(String[] pszPISOutr){
		
		if(fnVerificarEstadoNota(21)!= 1)
		{
			int nErro = fnVerificarEstadoNota(21);
			throw new TelleviaException( nErro, "NFCe fora do estado necessario para configurar imposto");
		}

		try{
			// CST is required; pPIS and vAliqProd may not both be filled
			if((fnTaVazio(pszPISOutr[0]))||(!fnTaVazio(pszPISOutr[1])&&!fnTaVazio(pszPISOutr[2])))
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISOutr");
		}catch(TelleviaException e){
			throw e;
		}
		
		for(int i = 0; i<pszPISOutr.length; i++){
			
			pszPISOutr[i] = fnTratarSeparadorDecimais(pszPISOutr[i]);
			
		}
		
		String[] pszPISOutrNome = {
									 "pszCST"
									,"pszpPIS"
									,"pszvAliqProd"};
										
		// pPIS and vAliqProd each allow a minimum length of 0, so one of them can stay empty. The
		// check above rejects filling both.
		int[] pnPISOutrTamMax = {2, 6, 14};
		int[] pnPISOutrTamMin = {2, 0, 0};
		
		int nRetorno = fnValidarParametro(pszPISOutrNome, pszPISOutr, pnPISOutrTamMin, pnPISOutrTamMax);
		
		if(nRetorno == 1){
			
			String[] pszImpostoPIS = new String[1+pszPISOutrNome.length];
			
			for(int i = 0; i<pszImpostoPIS.length ; i++){
				
				if(i==0){
					pszImpostoPIS[i] = "pszImpostoPIS" + D_CERQUILHA + "PISOutr";
				}
				else{
					pszImpostoPIS[i] = pszPISOutrNome[i-1] + D_CERQUILHA + pszPISOutr[i-1];
				}
				
			}
			
			setImpostoPIS(pszImpostoPIS);
			
		}else
		{
			nRetorno = fnValidarParametro(pszPISOutrNome, pszPISOutr, pnPISOutrTamMin, pnPISOutrTamMax);
			throw new TelleviaException(nRetorno, "Erro ao validar parametros de PISOutr");
		}
		return nRetorno;
	}

    /**
     * Each fnConfig* method follows the same order: check that the note is in state 21, reject missing
     * required fields, normalize decimal separators, validate lengths, then build a header entry plus
     * one name/value entry per field and hand it to a setter. Success always returns 1, and every
     * failure throws TelleviaException.
     */


    /**
     * Expects one element, the CST, exactly 2 characters long because min and max are both 2.
     * Other elements are normalized but are not validated or stored.
     */
    public int fnConfigPissn(String[] pszConfigPissn) {

        // Nothing is validated or stored unless fnVerificarEstadoNota(21) returns exactly 1. Any
        // other result becomes the code of the thrown exception.
        if (fnVerificarEstadoNota(21) == 1) {

            try {

                // Only element 0 is checked here, so an empty array throws
                // ArrayIndexOutOfBoundsException before any TelleviaException.
                boolean temCampoVazio = fnTaVazio(pszConfigPissn[0]);

                if (!temCampoVazio) {

                    for (int i = 0; i < pszConfigPissn.length; i++) {
                        // The result is written back into the caller's array, so the caller sees
                        // normalized values after the call, even if validation then fails.
                        pszConfigPissn[i] = fnTratarSeparadorDecimais(pszConfigPissn[i]);
                    }

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[1];
                    pszValidarParametro[0] = "pszCST";

                    int[] nMaxSize = new int[1];
                    nMaxSize[0] = 2;

                    int[] nMinSize = new int[1];
                    nMinSize[0] = 2;

                    // The field names, the min sizes and the max sizes are parallel arrays. Index
                    // i of each describes input element i, so all three must stay the same length
                    // and order.
                    if (fnValidarParametro(pszValidarParametro, pszConfigPissn, nMinSize, nMaxSize) == 1) {

                        int nQtdeParam = 2;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            // Entry 0 is the header naming the tax group and variant. Entry i
                            // pairs field name i-1 with input i-1, joined by D_CERQUILHA. For a
                            // CST of "49" the result is {"pszImpostoPIS"+D_CERQUILHA+"PISSN",
                            // "pszCST"+D_CERQUILHA+"49"}.
                            pszParamTemp[indice] =
                                    indice == 0
                                            ? "pszImpostoPIS" + D_CERQUILHA + "PISSN"
                                            : (pszValidarParametro[indice - 1] + D_CERQUILHA + pszConfigPissn[indice - 1]);

                        }

                        setImpostoPIS(pszParamTemp);

                        return 1;

                    } else {
                        // Validation is run a second time to obtain its result code for the
                        // exception.
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigPissn, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de PISSN");
                    }

                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISSN");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            // The state check is repeated to get its result code, because the first call's value
            // was not kept.
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    /**
     * Two fields, pPIS (1 to 8 characters) and vAliqProd (1 to 16 characters).
     */
    public int fnConfigPisst(String[] pszConfigPisst) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                // Uses && here, so this check rejects only when both fields are empty. Rejecting a
                // single empty field is left to fnValidarParametro's min size of 1.
                boolean temCampoVazio = (fnTaVazio(pszConfigPisst[0]) && (fnTaVazio(pszConfigPisst[1])));

                if (!temCampoVazio) {

                    for (int i = 0; i < pszConfigPisst.length; i++) {
                        pszConfigPisst[i] = fnTratarSeparadorDecimais(pszConfigPisst[i]);
                    }

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[2];
                    pszValidarParametro[0] = "pszpPIS";
                    pszValidarParametro[1] = "pszvAliqProd";

                    int[] nMaxSize = new int[2];
                    nMaxSize[0] = 8;
                    nMaxSize[1] = 16;

                    int[] nMinSize = new int[2];
                    nMinSize[0] = 1;
                    nMinSize[1] = 1;

                    if (fnValidarParametro(pszValidarParametro, pszConfigPisst, nMinSize, nMaxSize) == 1) {

                        // 3 = one header plus two fields.
                        int nQtdeParam = 3;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            if (indice == 0) {
                                pszParamTemp[indice] = "pszImpostoPISST" + D_CERQUILHA + "PISST";
                            } else {
                                String parametro = pszConfigPisst[indice - 1];
                                // A null value would concatenate as the text "null", so it is
                                // stored as an empty value instead.
                                if (parametro == null) {
                                    parametro = "";
                                }
                                pszParamTemp[indice] = pszValidarParametro[indice - 1] + D_CERQUILHA + parametro;
                            }

                        }

                        // PIS-ST goes to its own setter, separate from the plain PIS
                        // configuration.
                        setImpostoPISST(pszParamTemp);

                        return 1;

                    } else {
                        fnValidarParametro(pszValidarParametro, pszConfigPisst, nMinSize, nMaxSize);
                        throw new TelleviaException("Erro ao validar parametros de PISST");
                    }

                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISST");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    public int fnConfigCofinsAliq(String[] pszConfigCofinsAliq) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                // Uses ||, so both CST and pCOFINS must be non-empty. The CST must be exactly 2
                // characters and pCOFINS 1 to 8.
                boolean temCampoVazio = (fnTaVazio(pszConfigCofinsAliq[0]) || (fnTaVazio(pszConfigCofinsAliq[1])));

                if (!temCampoVazio) {

                    for (int i = 0; i < pszConfigCofinsAliq.length; i++) {
                        pszConfigCofinsAliq[i] = fnTratarSeparadorDecimais(pszConfigCofinsAliq[i]);
                    }

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[2];
                    pszValidarParametro[0] = "pszCST";
                    pszValidarParametro[1] = "pszpCOFINS";

                    int[] nMaxSize = new int[2];
                    nMaxSize[0] = 2;
                    nMaxSize[1] = 8;

                    int[] nMinSize = new int[2];
                    nMinSize[0] = 2;
                    nMinSize[1] = 1;

                    if (fnValidarParametro(pszValidarParametro, pszConfigCofinsAliq, nMinSize, nMaxSize) == 1) {

                        int nQtdeParam = 3;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            // The header variant "COFINSAliq" is what distinguishes this
                            // configuration, since every COFINS variant except ST goes through
                            // setImpostoCOFINS.
                            pszParamTemp[indice] =
                                    indice == 0
                                            ? "pszImpostoCOFINS" + D_CERQUILHA + "COFINSAliq"
                                            : (pszValidarParametro[indice - 1] + D_CERQUILHA + pszConfigCofinsAliq[indice - 1]);

                        }

                        setImpostoCOFINS(pszParamTemp);

                        return 1;

                    } else {
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigCofinsAliq, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de COFINSAliq");
                    }

                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSAliq");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    public int fnConfigCofinsQtde(String[] pszConfigCofinsQtde) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                // Both CST and vAliqProd are required. vAliqProd may be 1 to 14 characters here,
                // against 16 in the ST variants.
                boolean temCampoVazio = (fnTaVazio(pszConfigCofinsQtde[0]) || (fnTaVazio(pszConfigCofinsQtde[1])));

                if (!temCampoVazio) {

                    for (int i = 0; i < pszConfigCofinsQtde.length; i++) {
                        pszConfigCofinsQtde[i] = fnTratarSeparadorDecimais(pszConfigCofinsQtde[i]);
                    }

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[2];
                    pszValidarParametro[0] = "pszCST";
                    pszValidarParametro[1] = "pszvAliqProd";

                    int[] nMaxSize = new int[2];
                    nMaxSize[0] = 2;
                    nMaxSize[1] = 14;

                    int[] nMinSize = new int[2];
                    nMinSize[0] = 2;
                    nMinSize[1] = 1;

                    if (fnValidarParametro(pszValidarParametro, pszConfigCofinsQtde, nMinSize, nMaxSize) == 1) {

                        int nQtdeParam = 3;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            pszParamTemp[indice] =
                                    indice == 0
                                            ? "pszImpostoCOFINS" + D_CERQUILHA + "COFINSQtde"
                                            : (pszValidarParametro[indice - 1] + D_CERQUILHA + pszConfigCofinsQtde[indice - 1]);

                        }

                        setImpostoCOFINS(pszParamTemp);

                        return 1;

                    } else {
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigCofinsQtde, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de COFINSQtde");
                    }

                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSQtde");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    /**
     * Unlike the other variants, this one does not pass values through fnTratarSeparadorDecimais.
     * The CST is validated and stored exactly as given.
     */
    public int fnConfigCofinsNT(String[] pszConfigCofinsNT) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                boolean temCampoVazio = fnTaVazio(pszConfigCofinsNT[0]);

                if (!temCampoVazio) {

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[1];
                    pszValidarParametro[0] = "pszCST";

                    int[] nMaxSize = new int[1];
                    nMaxSize[0] = 2;

                    int[] nMinSize = new int[1];
                    nMinSize[0] = 2;

                    if (fnValidarParametro(pszValidarParametro, pszConfigCofinsNT, nMinSize, nMaxSize) == 1) {

                        int nQtdeParam = 2;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            pszParamTemp[indice] =
                                    indice == 0
                                            ? "pszImpostoCOFINS" + D_CERQUILHA + "COFINSNT"
                                            : (pszValidarParametro[indice - 1] + D_CERQUILHA + pszConfigCofinsNT[indice - 1]);

                        }

                        setImpostoCOFINS(pszParamTemp);

                        return 1;

                    } else {
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigCofinsNT, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de COFINSNT");
                    }

                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSNT");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    /**
     * Three fields: CST (exactly 2), pCOFINS (up to 6) and vAliqProd (up to 14). The condition
     * below requires the array to have at least 3 elements, otherwise an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public int fnConfigCofinsOutr(String[] pszConfigCofinsOutr) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                boolean temCampoVazio = fnTaVazio(pszConfigCofinsOutr[0]);

                // requires the CST and at least one of pCOFINS / vAliqProd left empty
                if (!temCampoVazio && (fnTaVazio(pszConfigCofinsOutr[1]) || fnTaVazio(pszConfigCofinsOutr[2]))) {

                    for (int i = 0; i < pszConfigCofinsOutr.length; i++) {
                        pszConfigCofinsOutr[i] = fnTratarSeparadorDecimais(pszConfigCofinsOutr[i]);
                    }

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[3];
                    pszValidarParametro[0] = "pszCST";
                    pszValidarParametro[1] = "pszpCOFINS";
                    pszValidarParametro[2] = "pszvAliqProd";

                    int[] nMaxSize = new int[3];
                    nMaxSize[0] = 2;
                    nMaxSize[1] = 6;
                    nMaxSize[2] = 14;

                    int[] nMinSize = new int[3];
                    nMinSize[0] = 2;
                    // Min size 0 on pCOFINS and vAliqProd lets the field left empty by the earlier
                    // check pass validation.
                    nMinSize[1] = 0;
                    nMinSize[2] = 0;

                    if (fnValidarParametro(pszValidarParametro, pszConfigCofinsOutr, nMinSize, nMaxSize) == 1) {

                        // 4 = one header plus CST, pCOFINS and vAliqProd. The empty field is still
                        // stored, with an empty value.
                        int nQtdeParam = 4;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            pszParamTemp[indice] =
                                    indice == 0
                                            ? "pszImpostoCOFINS" + D_CERQUILHA + "COFINSOutr"
                                            : (pszValidarParametro[indice - 1] + D_CERQUILHA + pszConfigCofinsOutr[indice - 1]);

                        }

                        setImpostoCOFINS(pszParamTemp);

                        return 1;

                    } else {
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigCofinsOutr, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de COFINSOutr");
                    }

                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSOutr");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    /**
     * Same shape as fnConfigCofinsNT: CST only, with no separator normalization. It differs only
     * in the header variant "COFINSSN".
     */
    public int fnConfigCofinssn(String[] pszConfigCofinsSN) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                boolean temCampoVazio = fnTaVazio(pszConfigCofinsSN[0]);

                if (!temCampoVazio) {

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[1];
                    pszValidarParametro[0] = "pszCST";

                    int[] nMaxSize = new int[1];
                    nMaxSize[0] = 2;

                    int[] nMinSize = new int[1];
                    nMinSize[0] = 2;

                    if (fnValidarParametro(pszValidarParametro, pszConfigCofinsSN, nMinSize, nMaxSize) == 1) {

                        int nQtdeParam = 2;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            pszParamTemp[indice] =
                                    indice == 0
                                            ? "pszImpostoCOFINS" + D_CERQUILHA + "COFINSSN"
                                            : (pszValidarParametro[indice - 1] + D_CERQUILHA + pszConfigCofinsSN[indice - 1]);

                        }

                        setImpostoCOFINS(pszParamTemp);

                        return 1;

                    } else {
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigCofinsSN, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de COFINSSN");
                    }

                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados a invalido para COFINSSN");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    /**
     * Mirrors fnConfigPisst with COFINS field names and the same sizes, 8 and 16.
     */
    public int fnConfigCofinsst(String[] pszConfigCofinsst) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                // Rejects only when both fields are empty, the same rule as PIS-ST.
                boolean temCampoVazio = (fnTaVazio(pszConfigCofinsst[0]) && (fnTaVazio(pszConfigCofinsst[1])));

                if (!temCampoVazio) {

                    for (int i = 0; i < pszConfigCofinsst.length; i++) {
                        pszConfigCofinsst[i] = fnTratarSeparadorDecimais(pszConfigCofinsst[i]);
                    }

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[2];
                    pszValidarParametro[0] = "pszpCOFINS";
                    pszValidarParametro[1] = "pszvAliqProd";

                    int[] nMaxSize = new int[2];
                    nMaxSize[0] = 8;
                    nMaxSize[1] = 16;

                    int[] nMinSize = new int[2];
                    nMinSize[0] = 1;
                    nMinSize[1] = 1;

                    if (fnValidarParametro(pszValidarParametro, pszConfigCofinsst, nMinSize, nMaxSize) == 1) {

                        int nQtdeParam = 3;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            if (indice == 0) {
                                pszParamTemp[indice] = "pszImpostoCOFINSST" + D_CERQUILHA + "COFINSST";
                            } else {
                                // A null value becomes an empty string so the stored entry never
                                // holds the text "null".
                                String parametro = pszConfigCofinsst[indice - 1];
                                if (parametro == null) {
                                    parametro = "";
                                }
                                pszParamTemp[indice] = pszValidarParametro[indice - 1] + D_CERQUILHA + parametro;
                            }

                        }

                        // COFINS-ST uses its own setter, not setImpostoCOFINS.
                        setImpostoCOFINSST(pszParamTemp);

                        return 1;

                    } else {
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigCofinsst, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de COFINSST");
                    }

                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSST");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    /**
     * Expects 16 elements in the fixed order of the names below. A shorter array throws
     * ArrayIndexOutOfBoundsException at the required-field check or inside validation.
     */
    public int fnConfigIssqn(String[] pszConfigISSQN) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                // Required fields: cMunFG (index 3), cListServ (4), indISS (10) and indIncentivo
                // (15). All other fields may be empty here but are still subject to their min
                // sizes below.
                boolean temCampoVazio = (fnTaVazio(pszConfigISSQN[3]) || fnTaVazio(pszConfigISSQN[4]) || fnTaVazio(pszConfigISSQN[10]) || fnTaVazio(pszConfigISSQN[15]));

                if (!temCampoVazio) {

                    for (int i = 0; i < pszConfigISSQN.length; i++) {
                        pszConfigISSQN[i] = fnTratarSeparadorDecimais(pszConfigISSQN[i]);
                    }

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[16];
                    pszValidarParametro[0] = "pszvBC";
                    pszValidarParametro[1] = "pszvAliq";
                    pszValidarParametro[2] = "pszvISSQN";
                    pszValidarParametro[3] = "pszcMunFG";
                    pszValidarParametro[4] = "pszcListServ";
                    pszValidarParametro[5] = "pszvDeducao";
                    pszValidarParametro[6] = "pszvOutro";
                    pszValidarParametro[7] = "pszvDescIncond";
                    pszValidarParametro[8] = "pszvDescCond";
                    pszValidarParametro[9] = "pszvISSRet";
                    pszValidarParametro[10] = "pszindISS";
                    pszValidarParametro[11] = "pszcServico";
                    pszValidarParametro[12] = "pszcMun";
                    pszValidarParametro[13] = "pszcPais";
                    pszValidarParametro[14] = "psznProcesso";
                    pszValidarParametro[15] = "pszindIncentivo";

                    int[] nMaxSize = new int[16];
                    nMaxSize[0] = 15;
                    nMaxSize[1] = 9;
                    nMaxSize[2] = 15;
                    // cMunFG and cMun (index 12) must be exactly 7 characters and cPais exactly 4,
                    // because min equals max for each.
                    nMaxSize[3] = 7;
                    nMaxSize[4] = 5;
                    nMaxSize[5] = 15;
                    nMaxSize[6] = 15;
                    nMaxSize[7] = 15;
                    nMaxSize[8] = 15;
                    nMaxSize[9] = 15;
                    nMaxSize[10] = 2;
                    nMaxSize[11] = 20;
                    nMaxSize[12] = 7;
                    nMaxSize[13] = 4;
                    nMaxSize[14] = 30;
                    nMaxSize[15] = 1;

                    int[] nMinSize = new int[16];
                    nMinSize[0] = 1;
                    nMinSize[1] = 1;
                    nMinSize[2] = 1;
                    nMinSize[3] = 7;
                    nMinSize[4] = 5;
                    nMinSize[5] = 1;
                    nMinSize[6] = 1;
                    nMinSize[7] = 1;
                    nMinSize[8] = 1;
                    nMinSize[9] = 1;
                    nMinSize[10] = 1;
                    nMinSize[11] = 1;
                    nMinSize[12] = 7;
                    nMinSize[13] = 4;
                    nMinSize[14] = 1;
                    nMinSize[15] = 1;

                    if (fnValidarParametro(pszValidarParametro, pszConfigISSQN, nMinSize, nMaxSize) == 1) {

                        // 17 = one header plus the 16 fields, in the same order as
                        // pszValidarParametro.
                        int nQtdeParam = 17;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            pszParamTemp[indice] =
                                    indice == 0
                                            ? "pszImpostoISS" + D_CERQUILHA + "ISSQN"
                                            : (pszValidarParametro[indice - 1] + D_CERQUILHA + pszConfigISSQN[indice - 1]);

                        }

                        setImpostoISS(pszParamTemp);

                        return 1;

                    } else {
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigISSQN, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de ISSQN");
                    }
                } else {
                    // Unlike the other methods, this message does not name the tax group.
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido.");
                }

        } catch (TelleviaException e) {
            throw e;
        }


        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar imposto");
        }
    }

    /**
     * Expects 7 elements: NCM, Ex, Tipo and four percentages. Numeric range checks come before the
     * length validation.
     */
    public int fnConfLeiImposto(String[] pszConfigLeiImposto) {

        if (fnVerificarEstadoNota(21) == 1) {

            try {

                boolean temValorValido;

                // These values are parsed with Double.valueOf before fnTratarSeparadorDecimais
                // runs, so they must already be in a form Double.valueOf accepts. A comma decimal
                // or other non-numeric text throws NumberFormatException, and null throws
                // NullPointerException; neither is a TelleviaException. Tipo (index 2) must equal 0
                // or 1. The values at indexes 4 to 6 must lie between 0 and 99 inclusive, so 99.5
                // is rejected and 99 is accepted.
                temValorValido =
                        (
                                ( ( Double.valueOf(pszConfigLeiImposto[2]) == 0) || ( Double.valueOf(pszConfigLeiImposto[2]) == 1) ) &&
                                        !( ( Double.valueOf(pszConfigLeiImposto[4]) > 99) || ( Double.valueOf(pszConfigLeiImposto[4]) < 0) ) &&
                                        !( ( Double.valueOf(pszConfigLeiImposto[5]) > 99) || ( Double.valueOf(pszConfigLeiImposto[5]) < 0) ) &&
                                        !( ( Double.valueOf(pszConfigLeiImposto[6]) > 99) || ( Double.valueOf(pszConfigLeiImposto[6]) < 0) )
                        );

                if (temValorValido) {

                    // Ex (index 1) is optional. It is range-checked only when present, with the
                    // same 0 to 99 bounds.
                    boolean temCampoVazio = fnTaVazio(pszConfigLeiImposto[1]);

                    if (!temCampoVazio && ( ( Double.valueOf(pszConfigLeiImposto[1]) > 99) || ( Double.valueOf(pszConfigLeiImposto[1]) < 0) )) {
                        throw new TelleviaException(-99, "Valor invalido para Configuracao de Lei do Imposto");
                    }

                    // Normalization happens only after the numeric checks above have passed.
                    for (int i = 0; i < pszConfigLeiImposto.length; i++) {
                        pszConfigLeiImposto[i] = fnTratarSeparadorDecimais(pszConfigLeiImposto[i]);
                    }

                    String[] pszValidarParametro;
                    pszValidarParametro = new String[7];
                    pszValidarParametro[0] = "pszNCM";
                    pszValidarParametro[1] = "pszEx";
                    pszValidarParametro[2] = "pszTipo";
                    pszValidarParametro[3] = "pszNacionalFed";
                    pszValidarParametro[4] = "pszImportadoFed";
                    pszValidarParametro[5] = "pszEstadual";
                    pszValidarParametro[6] = "pszMun";

                    int[] nMaxSize = new int[7];
                    nMaxSize[0] = 8;
                    // The limit of 99 on Ex is a string length, separate from the 0 to 99 value
                    // range checked above.
                    nMaxSize[1] = 99;
                    nMaxSize[2] = 1;
                    nMaxSize[3] = 5;
                    nMaxSize[4] = 5;
                    nMaxSize[5] = 5;
                    nMaxSize[6] = 5;

                    int[] nMinSize = new int[7];
                    nMinSize[0] = 0;
                    nMinSize[1] = 0;
                    nMinSize[2] = 1;
                    // Each percentage must be 4 or 5 characters long after normalization.
                    nMinSize[3] = 4;
                    nMinSize[4] = 4;
                    nMinSize[5] = 4;
                    nMinSize[6] = 4;

                    if (fnValidarParametro(pszValidarParametro, pszConfigLeiImposto, nMinSize, nMaxSize) == 1) {

                        // 8 = one header plus the 7 fields.
                        int nQtdeParam = 8;
                        String[] pszParamTemp = new String[nQtdeParam];

                        for (int indice = 0; indice < nQtdeParam; indice++) {

                            pszParamTemp[indice] =
                                    indice == 0
                                            ? "pszImpostoLei" + D_CERQUILHA + "LeiImposto"
                                            : (pszValidarParametro[indice - 1] + D_CERQUILHA + pszConfigLeiImposto[indice - 1]);

                        }

                        setLeiImposto(pszParamTemp);

                        return 1;

                    } else {
                        int fnValidarParametroResult = fnValidarParametro(pszValidarParametro, pszConfigLeiImposto, nMinSize, nMaxSize);
                        throw new TelleviaException(fnValidarParametroResult, "Erro ao validar parametros de configuracao da Lei do Imposto");
                    }

                } else {
                    throw new TelleviaException(-99, "Valor invalido para Configuracao de Lei do Imposto");
                }

            } catch (TelleviaException e) {
                throw e;
            }

        } else {
            int fnVerificarEstadoNotaResult = fnVerificarEstadoNota(21);
            throw new TelleviaException(fnVerificarEstadoNotaResult, "NFCe fora do estado necessario para configurar Lei do Imposto");
        }
    }

    /**
     * Builds NFC-e records as lists of name and value pairs joined by D_CERQUILHA. Sale records are
     * handed to PersistenciaAuxiliar, and fuel configuration is stored through setCombistuvel.
     */

    /**
     * Funcao Utilizada para Configurar um ou mais itens, com perfil combustivel na NFCe.
     * @param pszConfCombustivel - Array de parâmetros, na ordem:
     * cProdANP, pMixGN, CODIF, qTemp, UFCons, qBCProd, vAliqProd, vCIDE, nBico, nBomba, nTanque,
     * vEncInicial, vEncFinal e UsoFuturo (metaparametros, como descANP).
     * cProdANP e UFCons sao obrigatorios.
     * @return ret - retorno da função ConfigurarCombustivel
     */ 
    public int fnConfCombustivel(String[] pszConfCombustivel){
        //Verifica o estado da nota
        if (fnVerificarEstadoNota(21) == 1)
        {
            // Only TelleviaException is caught and rethrown. A stored VersaoNT that is not an
            // integer raises NumberFormatException. An array with fewer than 14 elements raises
            // ArrayIndexOutOfBoundsException when index 13 is read.
            try
            {
                //Verifica se o parâmtro é diferente de nulo
                if((!Utils.fnTaVazio(pszConfCombustivel[0])) && (!Utils.fnTaVazio(pszConfCombustivel[4])))
                {
                    //A partir da versao 400 da NT o metaparametro descANP e obrigatorio
                    if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400
                            && Utils.fnTaVazio(fnRetornarMetaparametro(pszConfCombustivel[13], "descANP")))
                    {
                        // The descANP check reads the raw slot 13 before separators are
                        // normalized. Its code -122 differs from -123, which is used when cProdANP
                        // or UFCons is empty.
                        throw new TelleviaException(-122,"Parametro obrigatorio nao preenchido");
                    }
                    
                    //Chama a função que irá tratar os separadores decimais utilizados com "," ou "."
                    for (int i = 0; i < pszConfCombustivel.length; i++)
                    {
                        // This rewrites the caller's array in place. It runs before
                        // fnValidarParametro, so validation sees the normalized values.
                        pszConfCombustivel[i] = fnTratarSeparadorDecimais(pszConfCombustivel[i]);
                    }
                    
                    //Lista de string com os nomes dos parâmetros de configuração do combustivel
                    String[] pszNomesConfCombustivel = new String[14];
                    // Names follow the input order listed in the javadoc. The stored record puts
                    // the function id tag in slot 0 and pairs name i with value i in slot i + 1,
                    // so reordering either side swaps fields.
                    pszNomesConfCombustivel[0] = "pszcProdANP";
                    pszNomesConfCombustivel[1] = "pszpMixGN";
                    pszNomesConfCombustivel[2] = "pszCODIF";
                    pszNomesConfCombustivel[3] = "pszqTemp";
                    pszNomesConfCombustivel[4] = "pszUFCons";
                    pszNomesConfCombustivel[5] = "pszqBCProd";
                    pszNomesConfCombustivel[6] = "pszvAliqProd";
                    pszNomesConfCombustivel[7] = "pszvCIDE";
                    pszNomesConfCombustivel[8] = "psznBico";
                    pszNomesConfCombustivel[9] = "psznBomba";
                    pszNomesConfCombustivel[10] = "psznTanque";
                    pszNomesConfCombustivel[11] = "pszvEncInicial";
                    pszNomesConfCombustivel[12] = "pszvEncFinal";
                    pszNomesConfCombustivel[13] = "pszUsoFuturo";
                    
                    // Both size arrays go to fnValidarParametro with the same indexing as the
                    // names. For example, index 0 is cProdANP with 9 in both arrays, and index 13
                    // is UsoFuturo with 600 and 0.
                    int[] vszTamanhoStringCombustivel = {9,6,21,17,2,17,16,16,3,3,3,15,15,600};
                    int[] vszTamanhoFixoCombustivel = {9,1,1,1,2,1,1,1,1,1,1,1,1,0};
                    
                    //Verifica a validade dos parâmetros a serem utilizados da Configuração
                    if(fnValidarParametro(
                            pszNomesConfCombustivel,
                            pszConfCombustivel,
                            vszTamanhoFixoCombustivel,
                            vszTamanhoStringCombustivel) == 1)
                    {
                    
                        //Cria um array de string para preencher as informações relativas ao Combustivel
                        String[] vszEncapsulaCombustivel = new String[15];
                        
                        //Loop para preencher a lista vszEncapsulaCombustivel
                        for (int i = 0; i < vszEncapsulaCombustivel.length; i++)
                        {
                            //Verifica a posição atual no array
                            if(i==0)
                            {
                                //Na primeira posição da lista sempre será a tag de id da função
                                vszEncapsulaCombustivel[i] = "pszImpostoCombustivel" + D_CERQUILHA + "ConfCombustivel";
                            }
                            else
                            {
                                //Associa cada nome de parâmetro ao valor recebido nesta função
                                vszEncapsulaCombustivel[i] = pszNomesConfCombustivel[i - 1] + D_CERQUILHA + pszConfCombustivel[i - 1];
                            }
                        }
                    
                        //Armazena os dados de configuração do combustivel
                        setCombistuvel(vszEncapsulaCombustivel);
                        
                        //Retorna sucesso
                        return 1;
                        
                    }
                    else
                    {
                        //A validação dos parâmetros apresentou erro
                        int iRetMetodo = fnValidarParametro(
                                pszNomesConfCombustivel,
                                pszConfCombustivel,
                                vszTamanhoFixoCombustivel,
                                vszTamanhoStringCombustivel);
                        
                        //Monta a mensagem de erro
                        throw new TelleviaException(iRetMetodo, "Erro ao validar parametros de configuracao de Combustivel");
                    }	
                }
                else
                {
                    //Parâmetro obrigatório não preenchido
                    throw new TelleviaException(-123,"Parametro obrigatorio nao preenchido");
                }
            }
            catch(TelleviaException ex)
            {
                //Repassa a excecao
                throw ex;
            }
        }
        else
        {
            //O estado atual da nota não contempla o necessário para a função ser utilizada
            int iRetorno = fnVerificarEstadoNota(21);
            // The state is queried again only to use its result as the exception code. The value
            // 21 must stay equal to the one in the check at the top.
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar Combustivel");
        }
    }
    
    /**
     * Funcao Utilizada para Vender um ou mais itens com perfil completo na NFCe,
     * o campo NCM é obrigatorio, nao podendo ser opcional.
     * @param pszCargaTributaria – Carga Tributária 
     * @param pszQuantidade – Quantidade de itens
     * @param pszPrecoUnitario – Preço unidario dos itens
     * @param pszTipoDescAcresc – Tipo do desconto ou acrescimo dos items (D ou A, com $ ou %).
     * @param pszValorDescAcresc – Valor do desconto ou acrescimo dos items 
     * @param pszCodigoItem – Codigo do item
     * @param pszNCM – Codigo NCM (8 caracteres)
     * @param pszCFOP – Codigo CFOP (4 Caracteres) 
     * @param pszUnidadeMedida – Unidade de medida dos itens
     * @param pszDescricaoItem – Descricao dos itens
     * @param metaParametro - Parametro para o TAG [Produto]
     * CEST, indEscala, CNPJFab, cBenef, cEAN, cBarra, cEANTrib, cBarraTrib, xPed, nItemPed,
     * vFrete, uTrib, qTrib, vUnTrib - Opcionais
     * @return ret - retorno da função
     */
    public int fnVenderCompletoNFCePersistencia(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario, 
            String pszTipoDescAcresc, String pszValorDescAcresc, String pszCodigoItem,
            String pszNCM, String pszCFOP, String pszUnidadeMedida, String pszDescricaoItem,
            String metaParametro)
	{
    	//Inteiro utilizado para retorno
    	int iRetorno;
    	
        //Verifica o estado da nota
        if (fnVerificarEstadoNota(2) == 1)
        {
            // Only TelleviaException is caught. NumberFormatException from the Double parsing below
            // propagates unchanged.
            try
            {
                //Carrega os impostos configurados para a carga tributária informada
                int iArrayImposto = fnCarregarImpostos(pszCargaTributaria);

                // Any result other than 1 aborts the sale before any parameter is read, and that
                // result becomes the exception code.
                if (iArrayImposto != 1)
                {                      
                	 //Monta a mensagem de erro
                	throw new TelleviaException(iArrayImposto, "Erro encontrado: Erro ao verificar impostos configurados");
                }

                //Verifica a carga tributária para limpar esses caracteres do parâmetro recebido
                if (pszCargaTributaria.contains("S") || pszCargaTributaria.contains("T"))
                {
                    // Strips S, T and every dot, then divides by 100, so the rate is read with two
                    // implied decimals. "T18.00" and "T1800" both become "18.00", while "T18"
                    // becomes "0.18". This runs only after fnCarregarImpostos has accepted the raw
                    // value.
                    String vrCargaTributaria = pszCargaTributaria.replace("S", "").replace("T", "").replace(".", "");

                    //Atribui o valor tratado para o parâmetro pszCargaTributaria
                    pszCargaTributaria = fnFormatarValor("%.2f", Double.parseDouble(vrCargaTributaria) / 100.0);
                }

                //Verifica se a carga tributária é isenta ou substituída
                if (pszCargaTributaria.contains("I") || pszCargaTributaria.contains("F"))
                {
                    pszCargaTributaria = "0.00";
                }

                //Declara a string que irá obter o valor que será atribuido na variavel pszEAN
                //através do método fnRetornarMetaparametro
                String pszEAN = fnRetornarMetaparametro(metaParametro, "cEAN");

                // The metaparameter wins, and the stored PROD default is read only when it is
                // empty. cBarra, cEANTrib, cBarraTrib, CEST, indEscala, CNPJFab and cBenef follow
                // the same pattern. xPed, nItemPed, vFrete, uTrib, qTrib and vUnTrib have no
                // stored default.
                if (Utils.fnTaVazio(pszEAN))
                {
                    pszEAN = pesquisarValor("PROD\\cEAN", 1, context);
                }

                //Declara a string que irá obter o valor que será atribuido na variavel pszCodigoBarra
                //através do método fnRetornarMetaparametro
                String pszCodigoBarra = fnRetornarMetaparametro(metaParametro, "cBarra");

                if (Utils.fnTaVazio(pszCodigoBarra))
                {
                    pszCodigoBarra = pesquisarValor("PROD\\cBarra", 1, context);
                }

                //Declara a string que irá obter o valor que será atribuido na variavel pszEANTribut
                //através do método fnRetornarMetaparametro
                String pszEANTribut = fnRetornarMetaparametro(metaParametro, "cEANTrib");

                if (Utils.fnTaVazio(pszEANTribut))
                {
                    pszEANTribut = pesquisarValor("PROD\\cEANTrib", 1, context);
                }

                //Declara a string que irá obter o valor que será atribuido na variavel pszBarraTribut
                //através do método fnRetornarMetaparametro
                String pszBarraTribut = fnRetornarMetaparametro(metaParametro, "cBarraTrib");

                if (Utils.fnTaVazio(pszBarraTribut))
                {
                    pszBarraTribut = pesquisarValor("PROD\\cBarraTrib", 1, context);
                }

                //Declara a string que irá obter o valor que será atribuido na variavel pszNumPedido
                //através do método fnRetornarMetaparametro
                String pszNumPedido = fnRetornarMetaparametro(metaParametro, "xPed");

                //Declara a string que irá obter o valor que será atribuido na variavel pszNumItemPedido
                //através do método fnRetornarMetaparametro
                String pszNumItemPedido = fnRetornarMetaparametro(metaParametro, "nItemPed");

                //Declara a string que irá obter o valor que será atribuido na variavel cCEST
                //através do método fnRetornarMetaparametro
                String cCEST = fnRetornarMetaparametro(metaParametro, "CEST");

                // CEST is the only metaparameter that also goes into the validated base fields
                // (slot 10). The other metaparameters are appended at the end without length
                // validation.
                if (Utils.fnTaVazio(cCEST))
                {
                    cCEST = pesquisarValor("PROD\\CEST", 1, context);
                }

                //Verifica se o CFOP é vazio
                if (Utils.fnTaVazio(pszCFOP))
                {
                    // Empty CFOP and NCM arguments are replaced by stored defaults before the
                    // mandatory-field check. A call that leaves them blank therefore fails only
                    // when PROD\CFOP or PROD\NCM is also empty.
                    pszCFOP = pesquisarValor("PROD\\CFOP", 1, context);
                }

                //Verifica se o NCM é vazio
                if (Utils.fnTaVazio(pszNCM))
                {
                    pszNCM = pesquisarValor("PROD\\NCM", 1, context);
                }

                //Declara a string que irá obter o valor que será atribuido na variavel vFrete
                //através do método fnRetornarMetaparametro
                String vFrete = fnRetornarMetaparametro(metaParametro, "vFrete");
                
                String indEscala = fnRetornarMetaparametro(metaParametro, "indEscala");

                if (Utils.fnTaVazio(indEscala))
                {
                    indEscala = pesquisarValor("PROD\\indEscala", 1, context);
                }
                
                String vCNPJFab = fnRetornarMetaparametro(metaParametro, "CNPJFab");

                if (Utils.fnTaVazio(vCNPJFab))
                {
                    vCNPJFab = pesquisarValor("PROD\\CNPJFab", 1, context);
                }

                String vcBenef = fnRetornarMetaparametro(metaParametro, "cBenef");

                if (Utils.fnTaVazio(vcBenef))
                {
                    vcBenef = pesquisarValor("PROD\\cBenef", 1, context);
                }

                //Declara a string que irá obter o valor que será atribuido na variavel uTrib
                //através do método fnRetornarMetaparametro
                String uTrib = fnRetornarMetaparametro(metaParametro, "uTrib");

                //Declara a string que irá obter o valor que será atribuido na variavel qTrib
                //através do método fnRetornarMetaparametro
                String qTrib = fnRetornarMetaparametro(metaParametro, "qTrib");

                //Declara a string que irá obter o valor que será atribuido na variavel vUnTrib
                //através do método fnRetornarMetaparametro
                String vUnTrib = fnRetornarMetaparametro(metaParametro, "vUnTrib");

                //Declara uma lista de string com os nomes dos parâmtros recebidos da função
                String[] pszEncapsulaVarias = new String[]
                                                         {
                                                             "pszCargaTributaria", "pszQuantidade", "pszPrecoUnitario", "pszTipoDescAcresc", "pszValorDescAcresc", "pszCodigoItem",
                                                             "pszNCM", "pszCFOP", "pszUnidadeMedida", "pszDescricaoItem", "pszCEST", ""
                                                         };

                //Estancia um array de strings
                String[] vszEncapsulaVarias;

                //Estancia um array de string com os valores dos parâmetros recebidos
                vszEncapsulaVarias = new String[]
                                                {
                                                    pszCargaTributaria, pszQuantidade, pszPrecoUnitario, pszTipoDescAcresc, pszValorDescAcresc, pszCodigoItem, pszNCM, pszCFOP,
                                                    pszUnidadeMedida, pszDescricaoItem, cCEST, ""
                                                };

                // Normalization has to run before the checks below, which parse slots 0, 1, 2 and
                // 4 with Double.valueOf. A value they cannot parse escapes as
                // NumberFormatException, not TelleviaException. Slot 10 (CEST) and slot 11 (the
                // later vProd placeholder) are also passed through.
                for (int i = 0; i < vszEncapsulaVarias.length; i++)
                {
                    //Configura o separador dos parâmetros
                    vszEncapsulaVarias[i] = fnTratarSeparadorDecimais(vszEncapsulaVarias[i]);
                }

                //Cria um array de inteiros e atribui os valores de cada informação
                //para os tipos de parâmetros dos campos
                int[] vrTamanhoFixo = new int[]
                                               {
                                                   1, 1, 1, 2, 1, 1, 2, 4, 1, 1, 1, 0
                                               };

                //Cria um array de inteiros e atribui os valores de cada informação
                //para os tamanhos dos campos
                int[] vrTamanhoString = new int[]
                                                 {
                                                     5, 15, 15, 2, 15, 60, 8, 4, 6, 120, 500, 0
                                                 };

                //Condição para a quantidade de parâmetros a serem validados
                //caso algum parâmetro obrigatório esteja vazio será retornado parâmetro inválido
                if (Utils.fnTaVazio(vszEncapsulaVarias[0]) || Utils.fnTaVazio(vszEncapsulaVarias[1]) || Utils.fnTaVazio(vszEncapsulaVarias[2]) || Utils.fnTaVazio(vszEncapsulaVarias[3]) || Utils.fnTaVazio(vszEncapsulaVarias[4]) || Utils.fnTaVazio(vszEncapsulaVarias[5])
                        || Utils.fnTaVazio(vszEncapsulaVarias[6]) || Utils.fnTaVazio(vszEncapsulaVarias[7]) || Utils.fnTaVazio(vszEncapsulaVarias[8]) || Utils.fnTaVazio(vszEncapsulaVarias[9]))
                {
                    //Monta a mensagem de erro
                    throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
                }

                //Se um dos valores informados na encapsulação for menor que zero será retornado parâmetro com valor negativo
                else if (((Double.valueOf(vszEncapsulaVarias[0]).doubleValue() < 0)) || (((Double.valueOf(vszEncapsulaVarias[1]).doubleValue() < 0)))
                        || (((Double.valueOf(vszEncapsulaVarias[2]).doubleValue() < 0))) || ((Double.valueOf(vszEncapsulaVarias[4]).doubleValue() < 0)))
                {
                    //Monta a mensagem de erro
                    throw new TelleviaException(-99, "Parametro com valor negativo");
                }

                //Trata os caracteres especiais da descrição do item
                vszEncapsulaVarias[9] = Utils.fnTratarCaracteresEspeciais(vszEncapsulaVarias[9], 1);

                //Recebe o retorno da função fnValidarParametro
                if (fnValidarParametro(pszEncapsulaVarias,vszEncapsulaVarias, vrTamanhoFixo, vrTamanhoString) == 1)
                {
                    //Inicializa as variaveis com valor 0
                    double vrDescParcial = 0;  double vrAcreParcial = 0;

                    //Valor do desconto/acrescimo informado
                    double vrDescAcresc = 0;

                    //Variavel inicial sem o desconto
                    double vrSubTotalSem = 0;

                    //Calcula o subtotal
                    vrSubTotalSem = Utils.arredondarTruncar(Double.valueOf(vszEncapsulaVarias[2]).doubleValue() * Double.valueOf(vszEncapsulaVarias[1]).doubleValue(), 2, context);

                    //Verificar a forma de entrada de desconto/acrescimo ($/%)
                    if (vszEncapsulaVarias[3].contains("$"))
                    {
                        // "$" takes the value as an amount. "%" takes it as a percentage of the
                        // subtotal, which has already been rounded or truncated to two decimals.
                        // With neither symbol the amount stays 0, and with neither D nor A both
                        // vDesc and vOutr end as 0.00. So the type string needs one symbol and one
                        // letter for the value to have any effect.
                        vrDescAcresc = Double.valueOf(vszEncapsulaVarias[4]).doubleValue();
                    }
                    else if (vszEncapsulaVarias[3].contains("%"))
                    {
                        //Calcula o desconto/acrescimo a partir da porcentagem sobre o subtotal
                        vrDescAcresc = (Double.valueOf(vszEncapsulaVarias[4]).doubleValue() / 100) *
                                                    vrSubTotalSem;
                    }
                    //Verifar (D-Desconto/A-Acrescimo) 
                    if (vszEncapsulaVarias[3].contains("D"))
                    {
                        //Arredonda a parcela do desconto
                        vrDescParcial = Utils.arredondarTruncar(vrDescAcresc, 2, context);
                    }
                    else if (vszEncapsulaVarias[3].contains("A"))
                    {
                        //Arredonda a parcela do acréscimo
                        vrAcreParcial = Utils.arredondarTruncar(vrDescAcresc, 2, context);
                    }

                    //Formata o valor do desconto
                    vszEncapsulaVarias[3] = fnFormatarValor("%.2f", vrDescParcial);

                    // From here on, slots 3, 4 and 11 change meaning. The type and value become
                    // the discount (pszvDesc) and the surcharge (pszvOutr), and the placeholder
                    // becomes the product value (pszvProd). Names and values are relabeled
                    // together because name i is always paired with value i. Example: price 2.50,
                    // quantity 3, type "D%" with value 10 gives vProd 7.50, vDesc 0.75 and vOutr
                    // 0.00, and the item total stored at the end is 7.50 + 0.00 - 0.75 = 6.75.
                    pszEncapsulaVarias[3] = "pszvDesc";

                    //Formata o valor do acrescimo
                    vszEncapsulaVarias[4] = fnFormatarValor("%.2f", vrAcreParcial);

                    pszEncapsulaVarias[4] = "pszvOutr";

                    //Formata o valor do produto
                    vszEncapsulaVarias[11] = fnFormatarValor("%.2f", vrSubTotalSem);

                    pszEncapsulaVarias[11] = "pszvProd";

                    //Lista de strings para poder encapsular os dados dos itens 
                    List<String> listaCompleta = new ArrayList<String>();

                    //Loop que irá encapsular as informações dentro da lista de strings
                    //usando o método add
                    for (int i = 0; i < pszEncapsulaVarias.length; i++)
                    {
                        // The twelve base entries are added in field order. Everything appended
                        // below (law tax, fuel, lot, taxes and optional product tags) follows them
                        // in the order written.
                        listaCompleta.add(pszEncapsulaVarias[i] + D_CERQUILHA + vszEncapsulaVarias[i]);
                    }

                    //Passa a lista de strings para um array de strings as informações
                    //que foram passadas e devidamente validadas
                    String[] vszEncapsulaCompleta = listaCompleta.toArray(new String[listaCompleta.size()]);

                    //Obtem os arrays de strings com as informações configuradas
                    //dos impostos
                    String[] vszImpostoLeimpostos = getLeiImposto();
                    // A null result from any of these getters means that block is not configured,
                    // and its entries are left out. Every tax handler below receives
                    // vszEncapsulaCompleta. That array was copied from the list before any tax
                    // entries were added, so it holds only the twelve base entries.
                    String[] vszImpostoCombustivel = getCombustivel();
                    String[] vszImpostoICMS = getImpostoICMS();
                    String[] vszImpostoISS = getImpostoISS();
                    String[] vszImpostoPIS = getImpostoPIS();
                    String[] vszPISST = getImpostoPISST();
                    String[] vszImpostoCOFINS = getImpostoCOFINS();
                    String[] vszCOFINSST = getImpostoCOFINSST();
                    String[] vszRastro = getRastro();

                    //Obtem as informações da tag NFCE\LEIDOIMPOSTO\Habilitar
                    String vrTagNFCEHablitar = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, context);
                    
                    //Verifica o array dos impostos da lei for diferente de nulo
                    if (vszImpostoLeimpostos != null)
                    {
                        //Lista de strings que irá encapsular os valores que foram preenchidos no array de strings
                        String[] vszTratarLei = fnTratarImpostoLei(vszImpostoLeimpostos, vszEncapsulaCompleta);

                        //Preenche a lista de string com as informações do array vszTratarLei
                        for (int i = 0; i < vszTratarLei.length; i++)
                        {
                            // A stored LeiImposto configuration takes precedence. The NCM-based
                            // path below runs only when it is null and NFCE\LEIDOIMPOSTO\Habilitar
                            // is "1" to "4". Empty strings from the handler are dropped, and the
                            // same rule applies to every block below.
                            if(!Utils.fnTaVazio(vszTratarLei[i]))         	
                            	listaCompleta.add(vszTratarLei[i]);
                        }
                    }
                    //Verifica a tag NFCEHabilitar 
                    else if (vrTagNFCEHablitar.equals("1") || vrTagNFCEHablitar.equals("2") || vrTagNFCEHablitar.equals("3") ||
                              vrTagNFCEHablitar.equals("4"))
                    {
                        //Lista de strings que irá encapsular os valores que foram preenchidos no array de strings fnTratarTagLeiImposto
                        String[] vrTratarLei = fnTratarImpostoLei(fnTratarTagLeiImposto(pszNCM), vszEncapsulaCompleta);

                        //Preenche a lista de string com as informações do array vrTratarLei
                        for (int i = 0; i < vrTratarLei.length; i++)
                        {
                        	// This path uses pszNCM after the PROD\NCM fallback but before
                        	// decimal-separator normalization. The normalized copy is
                        	// vszEncapsulaVarias[6].
                        	if(!Utils.fnTaVazio(vrTratarLei[i]))
                            	listaCompleta.add(vrTratarLei[i]);
                        }
                    }
                    //Verifica se o array vszImpostoCombustivel é diferente de nulo
                    if (vszImpostoCombustivel != null)
                    {
                        //Lista de strings que irá encapsular os valores que foram preenchidos no array de strings vszTratarCombustivel
                        String[] vszTratarCombustivel = fnTratarImpostoCombustivel(vszImpostoCombustivel, vszEncapsulaCompleta);

                        //Preenche a lista de string com as informações do array vszTratarCombustivel
                        for (int i = 0; i < vszTratarCombustivel.length; i++)
                        {
                        	if(!Utils.fnTaVazio(vszTratarCombustivel[i]))
                            	listaCompleta.add(vszTratarCombustivel[i]);
                        }
                    }
                    //Verifica se o array vszRastro é diferente de nulo
                    if (vszRastro != null)
                    {
                        // Rastro entries are appended exactly as stored, with no handler applied,
                        // unlike the tax blocks.
                        String[] vszTratarRastro = vszRastro;

                        //Preenche a lista de string com as informações do array vszTratarRastro
                        for (int i = 0; i < vszTratarRastro.length; i++)
                        {
                        	if(!Utils.fnTaVazio(vszTratarRastro[i]))
                            	listaCompleta.add(vszTratarRastro[i]);
                        }
                    }
                    //Verifica se o array do imposto é nulo.
                    if (vszImpostoICMS == null)
                    {
                        //Verifica se o array do imposto é nulo.
                        if (vszImpostoISS != null)
                        {
							
                            //Verifica qual o imposto está configurado na persistencia
                            String vrImpostoISS = Utils.procurarTagPersistencia("ConfImposto", vszImpostoISS);

                            // ISS is consulted only when ICMS is not configured, so ICMS wins when
                            // both are. A ConfImposto value of "1" selects fnCalcularImpostoISSQN,
                            // and any other value selects fnTratarImpostoISS.
                            String[] vrTratarISS;

                            //Verifica se o imposto configurado é o 1
                            if (vrImpostoISS.equals("1"))
                            {
                                //Calcula o imposto ISSQN
                                vrTratarISS = fnCalcularImpostoISSQN(vszEncapsulaCompleta, vszImpostoISS);
                            }
                            else
                            {
                                //Trata o imposto ISS configurado
                                vrTratarISS = fnTratarImpostoISS(vszImpostoISS, vszEncapsulaCompleta);
                            }

                            for (int i = 0; i < vrTratarISS.length; i++)
                            {
                            	if(!Utils.fnTaVazio(vrTratarISS[i])){
                                	listaCompleta.add(vrTratarISS[i]);
                            	}
                            }
                        }
                        else
                        {
                            // With neither ICMS nor ISS configured, the sale fails here. Nothing
                            // has been persisted yet, so the entries gathered so far are
                            // discarded.
                            throw new TelleviaException(-99, "Erro encontrado: ICMS/ISSQN nao configurado para venda");
                        }
                        
                    }
                    else
                    {
                        //Verifica qual o imposto está configurado na persistencia
                        String vrImpostoICMS = Utils.procurarTagPersistencia("ConfImposto", vszImpostoICMS);

                        // Same "1" rule as for ISS: "1" selects fnCalcularImpostoICMS, and
                        // anything else selects fnTratarImpostoICMS.
                        String[] vrTratarICMS;

                        //Verifica se o imposto configurado é o 1
                        if (vrImpostoICMS.equals("1"))
                        {
                            //Calcula o imposto ICMS
                            vrTratarICMS = fnCalcularImpostoICMS(vszEncapsulaCompleta, vszImpostoICMS);
                        }
                        else
                        {
                            //Trata o imposto ICMS configurado
                            vrTratarICMS = fnTratarImpostoICMS(vszImpostoICMS, vszEncapsulaCompleta);
                        }                    
                        
						for (int i = 0; i < vrTratarICMS.length; i++)
                        {
                        	if(!Utils.fnTaVazio(vrTratarICMS[i]))
                            	listaCompleta.add(vrTratarICMS[i]);
                        }
                    }
                    // PIS, PIS-ST, COFINS and COFINS-ST are each optional and independent. When
                    // present they are appended in that order, after the ICMS/ISS block.
                    if (vszImpostoPIS != null)
                    {
                        //Lista de strings que irá encapsular os valores que foram preenchidos no array de strings vrTratarPIS
                        String[] vrTratarPIS = fnTratarImpostoPIS(vszImpostoPIS, vszEncapsulaCompleta);

                        for (int i = 0; i < vrTratarPIS.length; i++)
                        {
                        	if(!Utils.fnTaVazio(vrTratarPIS[i]))
                            	listaCompleta.add(vrTratarPIS[i]);
                        }
                    }

                    if (vszPISST != null)
                    {
                        //Lista de strings que irá encapsular os valores que foram preenchidos no array de strings vrTratarPISST
                        String[] vrTratarPISST = fnTratarPISST(vszPISST, vszEncapsulaCompleta);

                        for (int i = 0; i < vrTratarPISST.length; i++)
                        {
                        	if(!Utils.fnTaVazio(vrTratarPISST[i]))
                            	listaCompleta.add(vrTratarPISST[i]);
                        }    
                    }
                    if (vszImpostoCOFINS != null)
                    {
                        //Lista de strings que irá encapsular os valores que foram preenchidos no array de strings vrTratarCOFICINS
                        String[] vrTratarCOFICINS = fnTratarImpostoCOFINS(vszImpostoCOFINS, vszEncapsulaCompleta);

                        for (int i = 0; i < vrTratarCOFICINS.length; i++)
                        {
                        	if(!Utils.fnTaVazio(vrTratarCOFICINS[i]))
                        		listaCompleta.add(vrTratarCOFICINS[i]);
                        }
                    }

                    if (vszCOFINSST != null)
                    {
                        //Lista de strings que irá encapsular os valores que foram preenchidos no array de strings vrTratarCOFINS
                        String[] vrTratarCOFINS = fnTratarCOFINSST(vszCOFINSST, vszEncapsulaCompleta);

                        for (int i = 0; i < vrTratarCOFINS.length; i++)
                        {
                        	if(!Utils.fnTaVazio(vrTratarCOFINS[i]))
                            	listaCompleta.add(vrTratarCOFINS[i]);
                        }
                    }

                    for(int i = 0; i < 11; i++)
                    {
                        vszEncapsulaVarias[i] = Utils.fnTratarCaracteresEspeciais(vszEncapsulaVarias[i], 1);
                    }

                    //Verifica se vEAN é diferente de nulo
                    if (!Utils.fnTaVazio(pszEAN))
                    {
                        //Adiciona o parâmetro cEAN na lista
						listaCompleta.add("pszcEAN" + D_CERQUILHA + pszEAN);
                    }
                    //Verifica se vcBarra é diferente de nulo
                    if (!Utils.fnTaVazio(pszCodigoBarra))
                    {
                        //Adiciona o parâmetro cBarra na lista
                        listaCompleta.add("pszcBarra" + D_CERQUILHA + pszCodigoBarra);
                    }
                    //Verifica se vcEANTrib é diferente de nulo
                    if (!Utils.fnTaVazio(pszEANTribut))
                    {
                        //Adiciona o parâmetro pszEANTribut na lista
                        listaCompleta.add("pszcEANTrib" + D_CERQUILHA + pszEANTribut);
                    }

                    //Verifica se vcBarraTrib é diferente de nulo
                    if (!Utils.fnTaVazio(pszBarraTribut))
                    {
                        //Adiciona o parâmetro pszBarraTribut na lista
                        listaCompleta.add("pszcBarraTrib" + D_CERQUILHA + pszBarraTribut);
                    }

                    //Verifica se pszNumPedido é diferente de nulo
                    if (!Utils.fnTaVazio(pszNumPedido))
                    {
                        //Adiciona o parâmetro pszNumPedido na lista
                        listaCompleta.add("pszxPed" + D_CERQUILHA + pszNumPedido);
                    }
                    //Verifica se pszNumItemPedido é diferente de nulo
                    if (!Utils.fnTaVazio(pszNumItemPedido))
                    {
                        //Adiciona o parâmetro pszNumItemPedido na lista
                        listaCompleta.add("psznItemPed" + D_CERQUILHA + pszNumItemPedido);
                    }

                    //Verifica se vFrete é diferente de nulo
                    if (!Utils.fnTaVazio(vFrete))
                    {
                        //Adiciona o parâmetro vFrete na lista
                        listaCompleta.add("pszvFrete" + D_CERQUILHA + vFrete);
                    }
                    
                    //Verifica se indEscala é diferente de nulo
                    if (!Utils.fnTaVazio(indEscala))
                    {
                        //Adiciona o parâmetro pszindEscala na lista
                        listaCompleta.add("pszindEscala" + D_CERQUILHA + indEscala);
                    }
                    
                    //Verifica se vCNPJFab é diferente de nulo
                    if (!Utils.fnTaVazio(vCNPJFab))
                    {
                        //Adiciona o parâmetro vCNPJFab na lista
                        listaCompleta.add("pszCNPJFab" + D_CERQUILHA + vCNPJFab);
                    }

                    //Verifica se cBenef é diferente de nulo
                    if (!Utils.fnTaVazio(vcBenef))
                    {
                        //Adiciona o parâmetro cBenef na lista
                        listaCompleta.add("pszcBenef" + D_CERQUILHA + vcBenef);
                    }
					//Verifica se uTrib é diferente de nulo
                    if (!Utils.fnTaVazio(uTrib))
                    {
                        //Adiciona o parâmetro uTrib na lista
                        listaCompleta.add("pszuTrib" + D_CERQUILHA + uTrib);
                    }
                    //Verifica se qTrib é diferente de nulo
                    if (!Utils.fnTaVazio(qTrib))
                    {
                        //Adiciona o parâmetro qTrib na lista
                        listaCompleta.add("pszqTrib" + D_CERQUILHA + qTrib);
                    }
                    
					//Verifica se vUnTrib é diferente de nulo
                    if (!Utils.fnTaVazio(vUnTrib))
                    {
                        //Adiciona o parâmetro vUnTrib na lista
                        listaCompleta.add("pszvUnTrib" + D_CERQUILHA + vUnTrib);
                    }
                    
                    //Passa a lista de strings para um array de strings as informações
                    //que foram passadas e devidamente validadas
                    String[] vrVendaCompletaParametros = listaCompleta.toArray(new String[listaCompleta.size()]);

                    //Chama função para gerar pacote de persistencia
                    iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(vrVendaCompletaParametros, 0x02, context);
                    
                    //Limpa as propriedades resposáveis por armazenar as informações da venda
                    fnLimparPropriedadesVenda();

                    //Define o valor total do item
                    double vrSubTotal = (Double.valueOf(vszEncapsulaVarias[11])) + (Double.valueOf(vszEncapsulaVarias[4])) - (Double.valueOf(vszEncapsulaVarias[3]));

                    //Registra o contador de itens na informação estendida 1
                    setInfoEstendida(1, getContadorItens2String());
                    //Registra o tipo de desconto/acrescimo na informação estendida 2
                    setInfoEstendida(2, pszTipoDescAcresc);
                    //Registra o valor total do item na informação estendida 3
                    setInfoEstendida(3, fnFormatarValor("%.2f", vrSubTotal));
                }

                else
                {
                    //A validação apresentou erro
                    int ret = fnValidarParametro(
                                pszEncapsulaVarias,
                                    vszEncapsulaVarias,
                                     vrTamanhoFixo,
                                     vrTamanhoString);

                    // The validator runs a second time only to obtain its error code for the
                    // exception.
                    throw new TelleviaException(ret, "Erro ao validar parametros da venda");
                }

            }
            catch (TelleviaException ex)
            {
            	// Only TelleviaException passes through here, and any exception skips the state
            	// write below. Once persistence returns, the state is written as "2" whatever
            	// iRetorno holds, and iRetorno goes back to the caller unchanged.
            	throw ex;
            }

            //Atualiza o estado da nota
            Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "2", 1, context);
        }
         else
        {
            //O estado atual da nota não contempla o necessário para a função ser utilizada
            int iRetornoEstado = fnVerificarEstadoNota(2);
            //Mensagem de erro
            throw new TelleviaException(iRetornoEstado, "NFCe fora do estado necessario para vender");
        }
        
        //Retorno da geração da persistencia
        return iRetorno;
       }

    /**
     * Reads one sale item from XML, configures its taxes and records it, and removes recorded items.
     * Both public methods check the note state first and throw when it is not the one they need.
     */

  /**
   * paramString must hold the item fields, then an "<imposto>" element with the tax groups.
   * Returns the last status obtained, or -1 when no tax group set a status.
   */
  public int fnLerXmlVenda(String paramString)
  {
    int i = -1;
    // The state is read again when building the exception, so the thrown code comes from a second
    // call.
    if (fnVerificarEstadoNota(2) == 1) {
      try
      {
        XmlDocumentBuilder localXmlDocumentBuilder = new XmlDocumentBuilder();
        // split drops the delimiter, so the tax part is re-prefixed below to give it back its root
        // element. Without "<imposto>" there is no second piece and the index fails, which the
        // catch reports as error -1. Text after a second "<imposto>" is dropped.
        String[] arrayOfString = paramString.split("<imposto>");
        XmlDocument localXmlDocument1 = localXmlDocumentBuilder.build(new StringReader(arrayOfString[0]));
        XmlDocument localXmlDocument2 = localXmlDocumentBuilder.build(new StringReader("<imposto>" + arrayOfString[1]));
        XmlElement localXmlElement1 = localXmlDocument1.getRootElement();
        XmlElement localXmlElement2 = localXmlDocument2.getRootElement();
        AttributeType localAttributeType = localXmlElement1.getAttributeType();
        // Adjustment defaults to mode "D$" with value "0". vDesc wins over vOutro when both are
        // present; only vOutro switches the mode to "A$".
        String str1 = "D$";
        String str2 = "0";
        // Holds the rate of the last tax group read, in document order. PIS and COFINS groups
        // overwrite the ICMS value, so the rate passed to the sale depends on which group comes
        // last.
        String str4 = "0";
        
        if (localXmlElement1.getChild("vDesc") != null)
        {
          str2 = localXmlElement1.getChildText("vDesc");
        }
        else if (localXmlElement1.getChild("vOutro") != null)
        {
          str1 = "A$";
          str2 = localXmlElement1.getChildText("vOutro");
        }
        // Each child of "<imposto>" wraps one tax group as its first child. For example ICMS wraps
        // ICMS00, whose name picks the branch below.
        for (int j = 0; j < ((ElementList)localXmlElement2.getContentList()).size(); j++)
        {
          // A value directly under "<imposto>", such as vTotTrib, wraps no group and is skipped.
          if (((AbstractList)((XmlElement)((AbstractList)localXmlElement2.getChildren()).get(j)).getChildren()).isEmpty()) {
            continue;
          }
          XmlElement localXmlElement3 = (XmlElement)((AbstractList)((XmlElement)((AbstractList)localXmlElement2.getChildren()).get(j)).getChildren()).get(0);
          String str5 = String.valueOf(localXmlElement3.getName());
          // Optional FCP values reset for each group and are sent as empty strings, not null, when
          // the tag is absent.
          String str6 = "";
          String str7 = "";
          if (str5.equals("ICMS00"))
          {
            str4 = localXmlElement3.getChildText("pICMS");
            if (localXmlElement3.getChildText("pFCP") != null) {
              str6 = localXmlElement3.getChildText("pFCP");
            }
            // i is overwritten by every recognised group, so only the status of the last one
            // decides whether the sale is recorded.
            i = fnConfigIcms00(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("modBC"), str4, str6 });
          }
          else if (str5.equals("ICMS10"))
          {
            str4 = localXmlElement3.getChildText("pICMS");
            if (localXmlElement3.getChildText("pFCP") != null) {
              str6 = localXmlElement3.getChildText("pFCP");
            }
            if (localXmlElement3.getChildText("pFCPST") != null) {
              str7 = localXmlElement3.getChildText("pFCPST");
            }
            i = fnConfigIcms10(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("modBC"), str4, localXmlElement3.getChildText("modBCST"), localXmlElement3.getChildText("pMVAST"), localXmlElement3.getChildText("pRedBCST"), localXmlElement3.getChildText("vBCST"), localXmlElement3.getChildText("pICMSST"), str6, str7 });
          }
          else if (str5.equals("ICMS20"))
          {
            str4 = localXmlElement3.getChildText("pICMS");
            if (localXmlElement3.getChildText("pFCP") != null) {
              str6 = localXmlElement3.getChildText("pFCP");
            }
            i = fnConfigIcms20(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("modBC"), localXmlElement3.getChildText("pRedBC"), str4, localXmlElement3.getChildText("vICMSDeson"), localXmlElement3.getChildText("motDesICMS"), str6 });
          }
          else
          {
            if (str5.equals("ICMS30"))
            {
              // In this group pFCPST goes in the first optional slot, which other groups use for
              // pFCP.
              if (localXmlElement3.getChildText("pFCPST") != null) {
                str6 = localXmlElement3.getChildText("pFCPST");
              }
              i = fnConfigIcms30(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("modBCST"), localXmlElement3.getChildText("pMVAST"), localXmlElement3.getChildText("pRedBCST"), localXmlElement3.getChildText("vBCST"), localXmlElement3.getChildText("pICMSST"), localXmlElement3.getChildText("vICMSDeson"), localXmlElement3.getChildText("motDesICMS"), str6 });
              continue;
            }
            if (str5.equals("ICMS40"))
            {
              i = fnConfigIcms40(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("vICMSDeson"), localXmlElement3.getChildText("motDesICMS") });
              continue;
            }
            if (str5.equals("ICMS51"))
            {
              str4 = localXmlElement3.getChildText("pICMS");
              if (localXmlElement3.getChildText("pFCP") != null) {
                str6 = localXmlElement3.getChildText("pFCP");
              }
              i = fnConfigIcms51(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("modBC"), localXmlElement3.getChildText("pRedBC"), str4, localXmlElement3.getChildText("vICMSOp"), localXmlElement3.getChildText("pDif"), localXmlElement3.getChildText("vICMSDif"), str6 });
              continue;
            }
            if (str5.equals("ICMS60"))
            {
              if (localXmlElement3.getChildText("pFCPSTRet") != null) {
                str6 = localXmlElement3.getChildText("pFCPSTRet");
              }
              i = fnConfigIcms60(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("vBCSTRet"), localXmlElement3.getChildText("vICMSSTRet"), str6, localXmlElement3.getChildText("pST"), localXmlElement3.getChildText("vICMSSubstituto"), localXmlElement3.getChildText("pRedBCEfet"), localXmlElement3.getChildText("vBCEfet"), localXmlElement3.getChildText("pICMSEfet"), localXmlElement3.getChildText("vICMSEfet") });
              continue;
            }
            if (str5.equals("ICMS70"))
            {
              str4 = localXmlElement3.getChildText("pICMS");
              if (localXmlElement3.getChildText("pFCP") != null) {
                str6 = localXmlElement3.getChildText("pFCP");
              }
              if (localXmlElement3.getChildText("pFCPST") != null) {
                str7 = localXmlElement3.getChildText("pFCPST");
              }
              i = fnConfigIcms70(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("modBC"), localXmlElement3.getChildText("pRedBC"), str4, localXmlElement3.getChildText("modBCST"), localXmlElement3.getChildText("pMVAST"), localXmlElement3.getChildText("pRedBCST"), localXmlElement3.getChildText("vBCST"), localXmlElement3.getChildText("pICMSST"), localXmlElement3.getChildText("vICMSDeson"), localXmlElement3.getChildText("motDesICMS"), str6, str7 });
              continue;
            }
            if (str5.equals("ICMS90"))
            {
              str4 = localXmlElement3.getChildText("pICMS");
              if (localXmlElement3.getChildText("pFCP") != null) {
                str6 = localXmlElement3.getChildText("pFCP");
              }
              if (localXmlElement3.getChildText("pFCPST") != null) {
                str7 = localXmlElement3.getChildText("pFCPST");
              }
              i = fnConfigIcms90(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("modBC"), localXmlElement3.getChildText("pRedBC"), str4, localXmlElement3.getChildText("modBCST"), localXmlElement3.getChildText("pMVAST"), localXmlElement3.getChildText("pRedBCST"), localXmlElement3.getChildText("vBCST"), localXmlElement3.getChildText("pICMSST"), localXmlElement3.getChildText("vICMSDeson"), localXmlElement3.getChildText("motDesICMS"), str6, str7 });
              continue;
            }
            if (str5.equals("ICMSPart"))
            {
              str4 = localXmlElement3.getChildText("pICMS");
              i = fnConfigIcmsPart(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("modBC"), localXmlElement3.getChildText("pRedBC"), str4, localXmlElement3.getChildText("modBCST"), localXmlElement3.getChildText("pMVAST"), localXmlElement3.getChildText("pRedBCST"), localXmlElement3.getChildText("vBCST"), localXmlElement3.getChildText("pICMSST"), localXmlElement3.getChildText("pBCOp"), localXmlElement3.getChildText("UFST") });
              continue;
            }
            if (str5.equals("ICMSST"))
            {
              i = fnConfigIcmsST(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("vBCSTRet"), localXmlElement3.getChildText("vICMSSTRet"), localXmlElement3.getChildText("vBCSTDest"), localXmlElement3.getChildText("vICMSSTDest") });
              continue;
            }
            if (str5.equals("ICMSSN101"))
            {
              i = fnConfigIcmsSN101(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CSOSN"), localXmlElement3.getChildText("pCredSN"), localXmlElement3.getChildText("vCredICMSSN")});
              continue;
            }
            if (str5.equals("ICMSSN102"))
            {
              i = fnConfigIcmsSN102(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CSOSN")});
              continue;
            }
            if (str5.equals("ICMSSN201"))
            {
              str4 = localXmlElement3.getChildText("pICMS");
              if (localXmlElement3.getChildText("pFCPST") != null) {
                str6 = localXmlElement3.getChildText("pFCPST");
              }
              i = fnConfigIcmsSN201(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CSOSN"), localXmlElement3.getChildText("modBCST"), localXmlElement3.getChildText("pMVAST"), localXmlElement3.getChildText("pRedBCST"), localXmlElement3.getChildText("pICMSST"), localXmlElement3.getChildText("pCredSN"), localXmlElement3.getChildText("vCredICMSSN"), str6 });
              continue;
            }
            if (str5.equals("ICMSSN202"))
            {
              str4 = localXmlElement3.getChildText("pICMS");
              if (localXmlElement3.getChildText("pFCPST") != null) {
                str6 = localXmlElement3.getChildText("pFCPST");
              }
              i = fnConfigIcmsSN202(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CSOSN"), localXmlElement3.getChildText("modBCST"), localXmlElement3.getChildText("pMVAST"), localXmlElement3.getChildText("pRedBCST"), localXmlElement3.getChildText("vBCST"), localXmlElement3.getChildText("pICMSST"), str6 });
              continue;
            }
            if (str5.equals("ICMSSN500"))
            {
              if (localXmlElement3.getChildText("pFCPSTRet") != null) {
                str6 = localXmlElement3.getChildText("pFCPSTRet");
              }
              if (localXmlElement3.getChildText("pST") != null) {
                str7 = localXmlElement3.getChildText("pST");
              }
              i = fnConfigIcmsSN500(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CSOSN"), localXmlElement3.getChildText("vBCSTRet"), localXmlElement3.getChildText("vICMSSTRet"), str6, str7, localXmlElement3.getChildText("vICMSSubstituto"), localXmlElement3.getChildText("pRedBCEfet"), localXmlElement3.getChildText("vBCEfet"), localXmlElement3.getChildText("pICMSEfet"), localXmlElement3.getChildText("vICMSEfet") });
              continue;
            }
            if (str5.equals("ICMSSN900"))
            {
              str4 = localXmlElement3.getChildText("pICMS");
              if (localXmlElement3.getChildText("pFCPST") != null) {
                str6 = localXmlElement3.getChildText("pFCPST");
              }
              i = fnConfigIcmsSN900(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CSOSN"), localXmlElement3.getChildText("modBC"), localXmlElement3.getChildText("pRedBC"), str4, localXmlElement3.getChildText("modBCST"), localXmlElement3.getChildText("pMVAST"), localXmlElement3.getChildText("pRedBCST"), localXmlElement3.getChildText("vBCST"), localXmlElement3.getChildText("pICMSST"), localXmlElement3.getChildText("pCredSN"), localXmlElement3.getChildText("vCredICMSSN"), str6 });
              continue;
            }
            if (str5.equals("PISAliq"))
            {
              i = fnConfigPisAliq(new String[] { localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("pPIS") });
              continue;
            }
            if (str5.equals("PISNT"))
            {
              // the result of this call does not change the returned status
              fnConfigPisNT(new String[] { localXmlElement3.getChildText("CST") });
              continue;
            }
            if (str5.equals("PISOutr"))
            {
              str4 = localXmlElement3.getChildText("vAliqProd");
              i = fnConfigPisOutr(new String[] { localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("pPIS"), str4 });
              continue;
            }
            if (str5.equals("PISQtde"))
            {
              str4 = localXmlElement3.getChildText("vAliqProd");
              i = fnConfigPisQtde(new String[] { localXmlElement3.getChildText("CST"), str4 });
              continue;
            }
            if (str5.equals("PISST"))
            {
              str4 = localXmlElement3.getChildText("vAliqProd");
              i = fnConfigPisst(new String[] { localXmlElement3.getChildText("vBC"), localXmlElement3.getChildText("pPIS"), localXmlElement3.getChildText("qBCProd"), str4, localXmlElement3.getChildText("vPIS") });
              continue;
            }
            if (str5.equals("COFINSAliq"))
            {
              str4 = localXmlElement3.getChildText("pCOFINS");
              i = fnConfigCofinsAliq(new String[] { localXmlElement3.getChildText("CST"), str4 });
              continue;
            }
            if (str5.equals("COFINSNT"))
            {
              i = fnConfigCofinsNT(new String[] { localXmlElement3.getChildText("CST") });
              continue;
            }
            if (str5.equals("COFINSOutr"))
            {
              str4 = localXmlElement3.getChildText("pCOFINS");
              i = fnConfigCofinsOutr(new String[] { localXmlElement3.getChildText("CST"), str4, localXmlElement3.getChildText("vAliqProd") });
              continue;
            }
            if (str5.equals("COFINSQtde"))
            {
              str4 = localXmlElement3.getChildText("vAliqProd");
              i = fnConfigCofinsQtde(new String[] { localXmlElement3.getChildText("CST"), str4 });
              continue;
            }
            if (str5.equals("COFINSST"))
            {
              str4 = localXmlElement3.getChildText("vAliqProd");
              i = fnConfigCofinsst(new String[] { localXmlElement3.getChildText("vBC"), localXmlElement3.getChildText("pPIS"), localXmlElement3.getChildText("qBCProd"), str4, localXmlElement3.getChildText("vPIS") });
              continue;
            }
            // Unrecognised group names are skipped and leave i and str4 unchanged.
            if (!str5.equals("ISSQN")) {
              continue;
            }
            str4 = localXmlElement3.getChildText("vAliqProd");
            i = fnConfigIssqn(new String[] { localXmlElement3.getChildText("vBC"), str4, localXmlElement3.getChildText("vISSQN"), localXmlElement3.getChildText("cMunFG"), localXmlElement3.getChildText("cListServ"), localXmlElement3.getChildText("vDeducao"), localXmlElement3.getChildText("vOutro"), localXmlElement3.getChildText("vDescIncond"), localXmlElement3.getChildText("vDescCond"), localXmlElement3.getChildText("vISSRet"), localXmlElement3.getChildText("indISS"), localXmlElement3.getChildText("cServico"), localXmlElement3.getChildText("cMun"), localXmlElement3.getChildText("cPais"), localXmlElement3.getChildText("nProcesso"), localXmlElement3.getChildText("indIncentivo") });
          }
        }
       
        // CEST is optional but must be exactly 7 characters. Any other length throws before the
        // sale is recorded.
        String str8 = localXmlElement1.findChildText("CEST", localAttributeType);
        // Extra fields are collected as "KEY=value;" pairs. For example CEST "1234567" and cEAN
        // "7891234567895" give "CEST=1234567;cEAN=7891234567895;".
        String str10;
        if (str8 == null) {
        	str10 ="";
        } else if (str8.length() == 7) {
        	str10="CEST=" + str8 + ";";
        } else {
      	  throw new TelleviaException(-120, "TAG invalida encontrada");
        }
        
        String str9 = localXmlElement1.findChildText("cEAN", localAttributeType);
        
        
        if (str9 != null) {
          // cEAN and cEANTrib allow at most 14 characters, cBarra and cBarraTrib at most 30. An
          // empty value passes and still adds its key.
          if (str9.length() <= 14) {
        	  str10 = str10 + "cEAN=" + str9 + ";";
          } else {
        	  throw new TelleviaException(-120, "TAG invalida encontrada");
          }
        }
        
        str9 = localXmlElement1.findChildText("cBarra", localAttributeType);
        if (str9 != null) {
          if (str9.length() <= 30) {
        	  str10 = str10 + "cBarra=" + str9 + ";";
          } else {
        	  throw new TelleviaException(-120, "TAG invalida encontrada");
          }
        }
        
        str9 = localXmlElement1.findChildText("cEANTrib", localAttributeType);
        if (str9 != null) {
          if (str9.length() <= 14) {
        	  str10 = str10 + "cEANTrib=" + str9 + ";";
          } else {
        	  throw new TelleviaException(-120, "TAG invalida encontrada");
          }
        }
        
        str9 = localXmlElement1.findChildText("cBarraTrib", localAttributeType);
        if (str9 != null) {
          if (str9.length() <= 30) {
        	  str10 = str10 + "cBarraTrib=" + str9 + ";";
          } else {
        	  throw new TelleviaException(-120, "TAG invalida encontrada");
          }
        }
        
        // The sale is recorded only when the last tax group reported 1. If no group was
        // recognised, i is still -1 and nothing is recorded.
        if (i == 1)
        {
          // When the last group that reads a rate has no such tag, as ICMSSN201 and ICMSSN202
          // never carry pICMS, the rate is "0", as when no group set it.
          if (str4 == null) {
            str4 = "0";
          }
          i = fnVenderCompletoNFCePersistencia(str4, localXmlElement1.findChildText("qCom", localAttributeType), localXmlElement1.findChildText("vUnCom", localAttributeType), str1, str2, localXmlElement1.findChildText("cProd", localAttributeType), localXmlElement1.findChildText("NCM", localAttributeType), localXmlElement1.getChildText("CFOP"), localXmlElement1.findChildText("uCom", localAttributeType), localXmlElement1.findChildText("xProd", localAttributeType), str10);
        }
      }
      catch (TelleviaException localTelleviaException)
      {
        throw localTelleviaException;
      }
      catch (Exception localException)
      {
        throw new TelleviaException(-1, "Erro ao ler XML de venda: " + localException.getMessage());
      }
    } else {
      throw new TelleviaException(fnVerificarEstadoNota(2), "NFCe fora do estado necessario para vender");
    }
    return i;
  }
  
  /**
   * Removes the recorded item identified by paramString. Returns the removal status, or the update
   * status when removal returned 1.
   */
  public int fnCancelarItemNFCePersistencia(String paramString)
  {
    int result = -1;
    if (fnVerificarEstadoNota(62) == 1)
    {
      result = this.objPersistenciaAuxiliar.fnRemoverLinhaPersistencia("02", paramString);
      // The persistence is rewritten only after a removal that returned 1, so a failed removal
      // leaves it as it was.
      if (result == 1) {
        result = this.objPersistenciaAuxiliar.fnAtualizarPersistencia(this.context);
      }
    }
    else
    {
      // As in the sale, the exception code comes from a second state check.
      throw new TelleviaException(fnVerificarEstadoNota(62), "NFCe fora do estado necessario para cancelar itens");
    }
    return result;
  }

    /**
     * Each public method needs fnVerificarEstadoNota to return 1 for its own code. Otherwise it throws
     * a TelleviaException carrying the code returned by a second call.
     */

    /**
     * Lowers the quantity of one item and recalculates its value and taxes. Returns the result of
     * the last step that ran.
     */
    public int fnCancelarItemParcialNFCePersistencia(String pszNumItem,String pszQuantidade)
    {
        if(fnVerificarEstadoNota(63) == 1)
        { 
            if(Utils.fnTaVazio(pszNumItem) == true)
            {
                pszNumItem = getContadorItens2String();
            }

            // A non-numeric item number makes parseInt throw NumberFormatException, which is not a
            // TelleviaException and leaves the catch below untouched. "0" passes this check and is
            // mapped to the last item further down.
            if (Integer.parseInt(pszNumItem) <= getContadorItens())
            {
                int nRetorno = -1;
                String stX = pszNumItem;
                String stQuantidade = pszQuantidade ;
                double dQuantidade = 0.00;
                double dQuantidadeAtual = 0;
                double vDesc = 0.00;
                double vOutro = 0.00;
                double dValorUnit = 0;
                double dValorTotal = 0;

                try
                {
                    stQuantidade = fnTratarSeparadorDecimais(stQuantidade);

                    dQuantidade = Double.valueOf(stQuantidade);

                    // an empty or zero item number means the last item
                    if(Utils.fnTaVazio(stX) == true || pszNumItem.equals("0") || pszNumItem.equals("00") || pszNumItem.equals("000"))
                    {
                        pszNumItem = getContadorItens2String();
                    }

                    dQuantidadeAtual = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszNumItem,"qCom"));

                    // A partial cancel must leave a positive quantity, so cancelling the whole
                    // stored quantity or more is refused with -31. For example, a stored 3.0000
                    // minus 1 leaves 2.0000.
                    if(dQuantidade >= dQuantidadeAtual)
                    {
                        throw new TelleviaException(-31,"Quantidade informada maior ou igual a existente na persistencia");
                    }
                    else
                    {
                        double dQuantidadeFinal = dQuantidadeAtual - dQuantidade;

                        // The remaining quantity is stored with four decimal places.
                        stQuantidade = fnFormatarValor("%.4f",dQuantidadeFinal);

                        String stValorUnitario = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem,
                                "vUnCom");
                        if (!Utils.fnTaVazio(stValorUnitario)) {
                            dValorUnit = Double.valueOf(stValorUnitario);
                        }

                        // The item value is recalculated from the remaining quantity and cut to
                        // two places by arredondarTruncar. For example, 3 × 1.333 = 3.999 becomes
                        // 3.99 or 4.00, depending on the mode.
                        dValorTotal = Utils.arredondarTruncar(dQuantidadeFinal * dValorUnit, 2,context);

                        String stNovoValorProd = fnFormatarValor("%.2f",dValorTotal);

                        // vProd is written first. The quantities, taxes and save run only when
                        // this write returns 1.
                        nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",pszNumItem,"vProd",stNovoValorProd);

                        if(nRetorno == 1)
                        {
                            nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",pszNumItem,"qCom",stQuantidade);

                            // qCom and qTrib always get the same remaining quantity.
                            nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",pszNumItem,"qTrib",stQuantidade);

                            String stVDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszNumItem,"vDesc");
                            if (!Utils.fnTaVazio(stVDesc)) {
                                vDesc = Double.valueOf(stVDesc);
                            }

                            String stVOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszNumItem,"vOutro");
                            if (!Utils.fnTaVazio(stVOutro)) {
                                vOutro = Double.valueOf(stVOutro);
                            }

                            // The tax base is the net item value. For example, vProd 3.99 plus
                            // vOutro 0.50 minus vDesc 0.20 gives 4.29.
                            nRetorno = fnAtualizarImpostos(pszNumItem, dValorTotal + vOutro - vDesc);

                            if(nRetorno == 1)
                            {
                                // The persistence is saved only after the tax update returns 1.
                                nRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia(context);
                            }
                        }
                    }
                }
                catch(TelleviaException objTelleviaException)
                {
                    throw objTelleviaException;
                }

                return nRetorno;
            }
            else
            {
                throw new TelleviaException(-11,"pszNumItem e maior que o total de itens");
            }
        }
        else
        {
            int nEstadoNota = fnVerificarEstadoNota(63);

            throw new TelleviaException(nEstadoNota , "NFCe fora do estado necessario para cancelar itens parcialmente");
        }
    }

    /**
     * pszTipoCancelamento must equal "DESCONTO" or "ACRESCIMO". Any other value changes nothing
     * and returns -1.
     */
    public int fnCancelarDescAcresItemPersistencia(String pszItem, String pszTipoCancelamento)
    {
        if(fnVerificarEstadoNota(64) == 1)
        {
            int nRetorno = -1;

            String stItem = pszItem;
            double dTotal=0;
            // the cancelled value no longer counts and stays zero; the other one is read below
            double dDesconto = 0.00;
            double dAcrescimo = 0.00;

            String stTotal="0";

            try
            {
                if(Utils.fnTaVazio(stItem) == true)
                {
                    pszItem = getContadorItens2String();
                }


                stTotal = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszItem,"vProd");
                if(!Utils.fnTaVazio(stTotal))
                {
                    dTotal=Double.valueOf(stTotal);
                }

                if(pszTipoCancelamento.equals("DESCONTO"))
                {
                    String stVDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszItem,"vDesc");
                    if (!Utils.fnTaVazio(stVDesc)) {
                        // If the stored value is empty this check is skipped, and the field is
                        // still set to 0.00.
                        if (Double.valueOf(stVDesc) == 0) {
                            throw new TelleviaException(-21, "Nao existe desconto a ser cancelado");
                        }
                    }

                    nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszItem, "vDesc", "0.00");

                    String stVOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszItem,"vOutro");
                    if (!Utils.fnTaVazio(stVOutro)) {
                        dAcrescimo = Double.valueOf(stVOutro);
                    }
                }
                else
                {
                    if(pszTipoCancelamento.equals("ACRESCIMO"))
                    {
                        String stVOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszItem,"vOutro");
                        if (!Utils.fnTaVazio(stVOutro)) {
                            if (Double.valueOf(stVOutro) == 0) {
                                throw new TelleviaException(-21, "Nao existe acrescimo a ser cancelado");
                            }
                        }

                        nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",pszItem,"vOutro","0.00");

                        String stVDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszItem,"vDesc");
                        if (!Utils.fnTaVazio(stVDesc)) {
                            dDesconto = Double.valueOf(stVDesc);
                        }

                    }
                }

                if(nRetorno == 1)
                {
                    // A failed write above leaves nRetorno unchanged, so the taxes and save are
                    // skipped.
                    nRetorno = fnAtualizarImpostos(pszItem, dTotal + dAcrescimo - dDesconto);

                    if (nRetorno == 1) {
                        nRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia(context);
                    }
                }
            }
            catch(TelleviaException objTelleviaException)
            {
                throw objTelleviaException;
            }
            return nRetorno;
        }
        else
        {
            int nEstadoNota = fnVerificarEstadoNota(64);

            throw new TelleviaException(nEstadoNota , "NFCe fora do estado necessario para cancelar desconto/acrescimo dos itens");
        }
    }

    /**
     * The indicator is matched with contains. "$" or "%" picks the value type, and "D" or "A"
     * picks the kind, with "D" checked first. If it has neither "D" nor "A", nothing is written
     * and -1 is returned.
     */
    public int fnLancarDescAcresItemNFCePersistencia(String pszNumeroItem, String pszIndicadorAcrescimo, String pszValorDesconto)
    {
        int nRetorno = -1;

        if(fnVerificarEstadoNota(65) == 1)
        {
            try
            {
                // In this method an empty item number is used as given and is not replaced by the
                // last item.
                String stNumeroItem = pszNumeroItem;
                String stValorDesconto = pszValorDesconto;

                stValorDesconto = fnTratarSeparadorDecimais(stValorDesconto);

                double dValorDesconto = 0;

                double dValorProduto = 0;
                double dVDesc = 0;
                double dVOutro = 0;

                String stValorProduto = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",stNumeroItem,"vProd");
                if (!Utils.fnTaVazio(stValorProduto)) {
                    dValorProduto = Double.valueOf(stValorProduto);
                }

                String stVDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",stNumeroItem,"vDesc");
                if (!Utils.fnTaVazio(stVDesc)) {
                    dVDesc = Double.valueOf(stVDesc);
                }

                String stVOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",stNumeroItem,"vOutro");
                if (!Utils.fnTaVazio(stVOutro)) {
                    dVOutro = Double.valueOf(stVOutro);
                }

                // "$" means an absolute value, "%" a percentage of the item value
                if(pszIndicadorAcrescimo.contains("$"))
                {
                    dValorDesconto = Double.valueOf(stValorDesconto);
                }
                else
                {
                    if(pszIndicadorAcrescimo.contains("%"))
                    {
                        // For example, "10" with vProd 25.00 gives 2.50.
                        dValorDesconto = ((Double.valueOf(stValorDesconto)/100));
                        dValorDesconto *= dValorProduto;
                    }
                }

                // This check covers surcharges too: the computed value must stay strictly below
                // the current vProd.
                if(dValorDesconto >= dValorProduto)
                {
                    throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser maior que o valor do item");
                }

                if(pszIndicadorAcrescimo.contains("D"))
                {
                    double dNovoVDesc = 0;

                    // An item holds only one discount, so an existing one must be cancelled first,
                    // e.g. through fnCancelarDescAcresItemPersistencia.
                    if(dVDesc > 0)
                    {
                        throw new TelleviaException(-20, "Item ja possui desconto");
                    }
                    else
                    {
                        dNovoVDesc = dValorDesconto;

                        dNovoVDesc = Utils.arredondarTruncar(dNovoVDesc, 2, context);
                        dVDesc = dNovoVDesc;

                        String stNovoVDesc = fnFormatarValor("%.2f",dNovoVDesc);

                        nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",stNumeroItem,"vDesc",stNovoVDesc);
                    }
                }
                else
                {
                    if(pszIndicadorAcrescimo.contains("A"))
                    {
                        double dNovoVOutro = 0;

                        if(dVOutro > 0)
                        {
                            throw new TelleviaException(-20, "Item ja possui acrescimo");
                        }
                        else
                        {
                            dNovoVOutro = dValorDesconto;

                            dNovoVOutro = Utils.arredondarTruncar(dNovoVOutro, 2, context);
                            dVOutro = dNovoVOutro;

                            String stNovoVOutro = fnFormatarValor("%.2f",dNovoVOutro);

                            nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",stNumeroItem,"vOutro",stNovoVOutro);
                        }
                    }
                }

                if(nRetorno == 1)
                {
                    // The tax base uses the value just written, so a new discount lowers it and a
                    // new surcharge raises it.
                    nRetorno = fnAtualizarImpostos(stNumeroItem, dValorProduto + dVOutro - dVDesc);

                    if(nRetorno == 1)
                    {
                        nRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia(context);
                    }
                }
            }
            catch(TelleviaException objTelleviaException)
            {
                throw objTelleviaException;
            }

            return nRetorno;
        }
        else
        {
            int nEstadoNota = fnVerificarEstadoNota(65);

            throw new TelleviaException(nEstadoNota , "NFCe fora do estado necessario para lancar desconto/acrescimo nos itens");
        }
    }

    /**
     * Totalizes the current NFC-e from the item data stored under section "02": it spreads a discount
     * or surcharge across the items, refreshes their taxes and writes the ICMS and ISSQN totals.
     */

    /**
     * dados[0] is the type: "%" marks a percentage, "A" a surcharge and "D" a discount. dados[1]
     * is the amount. Returns the code of fnGerarPersistencia, and every rejection is thrown as a
     * TelleviaException. EstadoCFe is set to "3" only when the method reaches its end.
     */
    public int fnTotalizarNFCePersistencia(String [] dados) {

        int CodRetorno;

        // Only a note in state 3 can be totalized. Any other state is reported with the state code
        // as the exception code.
        if (fnVerificarEstadoNota(3) == 1)
        {
            if (getTotalItens() >= 1)
            {
                try
                {
                    // Each entry must be non-empty, and this check runs before separator
                    // normalization. An empty array passes here but fails on dados[1] below.
                    for (String valor : dados)
                    {
                        if (fnTaVazio(valor)) throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
                    }

                    // Entries are normalized in place, so the caller's array comes back changed.
                    for (int x=0;x<dados.length;x++)
                    {
                        dados[x] = fnTratarSeparadorDecimais(dados[x]);
                    }

                    // This needs at least two entries, or an ArrayIndexOutOfBoundsException is
                    // thrown. A value that is not numeric raises NumberFormatException, which the
                    // TelleviaException catch does not intercept. Zero is accepted and means no
                    // distribution.
                    if (Double.valueOf(dados[1])< 0) throw new TelleviaException(-99, "Parametro com valor negativo");

                    int[] Length = new int[2];
                    String[] Indexes = new String[2];

                    Indexes[0] = "pszTipoDescAcresc";
                    Indexes[1] = "pszValorDescAcresc";

                    Length[0] = 2;
                    Length[1] = 15;

                    int[] Length1 = new int[2];

                    Length1[0] = 2;
                    Length1[1] = 1;

                    // On failure the validation runs a second time only to get its result code for
                    // the exception.
                    if (fnValidarParametro(Indexes, dados, Length1, Length) != 1)
                    {
                        int resValidacao = fnValidarParametro(Indexes, dados, Length1, Length);
                        throw new TelleviaException(resValidacao, "Erro ao validar parametros da totalizacao");
                    }

                    /* Acrescentando função para verificar se o sat está habilitado! */
                    if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1"))return fnTotalizarSATPersistencia(dados);

                    // When SAT is enabled the call above has already returned, so nothing below
                    // runs and EstadoCFe is not updated here.
                    final int QtdadeItens = getContadorItens();

                    double valorSubTotal = 0;
                    double ultimoDesconto = 0;

                    // Subtotal is the sum of vProd + vOutro - vDesc over items 1..QtdadeItens,
                    // with a missing field counting as 0. For example, items 60.00 and 40.00 with
                    // 5.00 of vDesc on the first give 95.00.
                    for (int i=1;i<=QtdadeItens;i++)
                    {

                        double valorVProdItem;
                        double valorVDescItem;
                        double valorVOutroItem;

                        valorVProdItem = 0;
                        valorVDescItem = 0;
                        valorVOutroItem = 0;

                        String valorPersistencia = "";

                        if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vProd")))){
                            valorVProdItem = Double.valueOf(valorPersistencia);
                        }
                        if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vDesc")))){
                            valorVDescItem = Double.valueOf(valorPersistencia);
                        }
                        if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vOutro")))){
                            valorVOutroItem = Double.valueOf(valorPersistencia);
                        }

                        //Valor Produto + Valor Outro - Valor Desconto...
                        valorSubTotal = (valorVProdItem+valorVOutroItem-valorVDescItem) + valorSubTotal;
                        ultimoDesconto = valorVDescItem;

                    }

                    double descAcresParam = Double.valueOf(dados[1]);
                    // With amount 0 the whole distribution and the tax refresh are skipped, and
                    // only cleanup and totals run.
                    if (descAcresParam > 0)
                    {

                        double  percAcres = 0,
                                MaiorValor = 0;

                        // A value amount becomes a percentage of the subtotal. For example, 10.00
                        // over 200.00 gives 5, which later becomes the factor 0.05.
                        if (dados[0].trim().contains("%"))percAcres = descAcresParam;
                        else percAcres = (descAcresParam * 100) / valorSubTotal;

                        // Only more than 100 percent is rejected. With a subtotal of 0, a positive
                        // amount gives Infinity and lands here as -35.
                        if (percAcres > 100)throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser igual ou maior que o valor total");

                        percAcres /= 100;

                        int itemDivisao = 0;
                        // Total to hand out, cut to 2 decimals. Each item's share is taken from
                        // it, so the shares never add up to more than this.
                        double restanteAcrescDesc = Utils.arredondarTruncar((valorSubTotal * percAcres), 2,context);
                        for (int i=1;i<=QtdadeItens;i++)
                        {
                            double vProdItem = 0,
                                    vDescItem = 0,
                                    vOutroItem = 0,
                                    valorRateio = 0;

                            String valorPersistencia = "";

                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vProd")))){
                                vProdItem = Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vDesc")))){
                                vDescItem = Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vOutro")))){
                                vOutroItem = Double.valueOf(valorPersistencia);
                            }

                            // The item's share is its net value times the factor, cut to 2
                            // decimals and capped at what is still left.
                            valorRateio = Utils.arredondarTruncar(((vProdItem + vOutroItem - vDescItem) * percAcres), 2,context);

                            // Once less than a cent remains, later items keep their values
                            // untouched.
                            if (restanteAcrescDesc < 0.01D)
                            {
                                ultimoDesconto = vDescItem;
                                break;
                            }

                            else if (valorRateio > restanteAcrescDesc)valorRateio = Utils.arredondarTruncar(restanteAcrescDesc,2,context);

                            // "A" is tested before "D", so a type containing both is handled as a
                            // surcharge. A type with neither letter writes nothing and leaves the
                            // remainder unchanged.
                            if (dados[0].trim().contains("A"))
                            {
                                restanteAcrescDesc -= valorRateio;
                                Double var = vOutroItem + valorRateio;
                                objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", ""+i,"vOutro", fnFormatarValor("%.2f",var));
                            }
                            else if (dados[0].trim().contains("D"))
                            {
                                restanteAcrescDesc -= valorRateio;
                                vDescItem += valorRateio;
                                objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", ""+i,"vDesc", fnFormatarValor("%.2f",vDescItem));
                            }

                            ultimoDesconto = vDescItem;
                            // Remembers the item with the largest share. The comparison is strict,
                            // so on a tie the first item wins.
                            if (valorRateio > MaiorValor)
                            {
                                MaiorValor = valorRateio;
                                itemDivisao = i;
                            }

                        }

                        // Rounding leftovers go to one item. For example, 10 percent off three
                        // items of 33.33, 33.33 and 33.34 gives shares of 3.33 each. That leaves
                        // 0.01, which goes to item 1, so its vDesc becomes 3.34.
                        if (restanteAcrescDesc > 0)
                        {
                            //Nenhum item foi selecionado...
                            if (itemDivisao < 1)
                            {
                                // No item received a share, so the fallback is the first item
                                // whose vProd exceeds the remainder. If none qualifies,
                                // itemDivisao stays 0.
                                for (int i=1;i<=QtdadeItens;i++)
                                {
                                    double vProdItem = 0;

                                    String valorPersistencia = "";

                                    if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                            "vProd")))){
                                        vProdItem = Double.valueOf(valorPersistencia);
                                    }

                                    if (vProdItem > restanteAcrescDesc)
                                    {
                                        itemDivisao = i;
                                        break;
                                    }
                                }
                            }


                            double vProdItem = 0,
                                    vOutroItem = 0;


                            String valorPersistencia = "";

                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+itemDivisao,
                                    "vProd")))){
                                vProdItem = Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+itemDivisao,
                                    "vDesc")))){
                                ultimoDesconto = Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+itemDivisao,
                                    "vOutro")))){
                                vOutroItem = Double.valueOf(valorPersistencia);
                            }

                            // For a discount the leftover is added to the chosen item's current
                            // vDesc.
                            if (dados[0].trim().contains("D"))
                            {
                                Double var = ultimoDesconto+restanteAcrescDesc;
                                objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",""+itemDivisao,"vDesc"
                                        , fnFormatarValor("%.2f",var));

                            }
                            else if (dados[0].trim().contains("A"))
                            {
                                Double var = vOutroItem+restanteAcrescDesc;
                                objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",""+itemDivisao,"vOutro"
                                        , fnFormatarValor("%.2f",var));
                            }

                        }

                    }

                    //Fim do processo de desconto/acrescimo...
                    //Removendo valores zerados...
                    for (int i=1;i<=QtdadeItens;i++)
                    {
                        // Zero vDesc and vOutro fields are removed. Every read treats a missing
                        // field as 0, so the totals below do not change.
                        double vDesc = 0,
                               vOutro = 0;

                        String valorPersistencia = "";

                        if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                "vDesc")))){
                            vDesc = Double.valueOf(valorPersistencia);
                        }
                        if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                "vOutro")))){
                            vOutro = Double.valueOf(valorPersistencia);
                        }

                        if (vDesc == 0)objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", ""+i, "vDesc");
                        if (vOutro == 0)objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", ""+i, "vOutro");

                    }



                    // Item taxes are recomputed on the new net value only when a discount or
                    // surcharge was applied. Any failure aborts with -133.
                    if (descAcresParam > 0)
                    {

                        //Atualizando impostos dos itens...
                        for (int i=1;i<=QtdadeItens;i++)
                        {
                            double vProdItem = 0,
                                    vDescItem = 0,
                                    vOutroItem = 0;


                            String valorPersistencia = "";

                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vProd")))){
                                vProdItem = Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vDesc")))){
                                vDescItem = Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vOutro")))){
                                vOutroItem = Double.valueOf(valorPersistencia);
                            }

                            int resAtualizarImp = fnAtualizarImpostos(""+i, (vProdItem+vOutroItem)-vDescItem);
                            if (resAtualizarImp != 1)throw new TelleviaException(-133, "Erro ao atualizar impostos do item " + i);


                        }
                    }

                    //Removendo impostos Lei da tag ICMS...
                    for (int i=1;i<=QtdadeItens;i++)
                    {
                        // The lei* fields are removed from every item before the item data is
                        // persisted below.
                        objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", ""+i, "leiImpostoFederal");
                        objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", ""+i, "leiImpostoEstadual");
                        objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", ""+i, "leiImpostoMunicipal");
                    }

                    //Persistindo informacoes modificadas no MANIFESTO...
                    objPersistenciaAuxiliar.fnAtualizarPersistencia(context);

                    //Totalizando valores...
                    double vBC = 0,
                            vICMS = 0,
                            vICMSDeson = 0,
                            vBCST = 0,
                            vST = 0,
                            vProd = 0,
                            vFrete = 0,
                            vSeg = 0,
                            vDesc = 0,
                            vII = 0,
                            vIPI = 0,
                            vPIS = 0,
                            vCOFINS = 0,
                            vOutro = 0,
                            vTotTrib = 0,
                            vFCP = 0,
                            vFCPST = 0,
                            vFCPSTRet = 0,
                            vIPIDevol = 0,
                            vICMSMono = 0,
                            vICMSMonoReten = 0,
                            vICMSMonoRet = 0;

                    double vBCISS = 0,
                            vISS = 0,
                            vISSPIS = 0,
                            vISSCOFINS = 0;

                    String dCompet = "";

                    double vDeducao = 0,
                            vDescIncond = 0,
                            vDescCond = 0,
                            vISSRet = 0,
                            cRegTrib = 0;

                    double vOutroISSQN = 0;
                    double vServ = 0;
                    double vDescISSQN = 0;
                    String nfceLinha = "";

                    String TipoICMS = "";

                    // VersaoNT must parse as an integer, since a non-numeric value raises
                    // NumberFormatException at each comparison below. From 400 upward the FCP,
                    // IPIDevol and ICMSMono totals are written.
                    String NT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
                    for (int i=1;i<=QtdadeItens;i++)
                    {

                        nfceLinha = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", ""+i);

                        // A line is classed as ICMS first and ISSQN otherwise. A line containing
                        // neither word adds nothing to any total.
                        if (nfceLinha.contains("ICMS"))
                        {
                            TipoICMS = Utils.fnRetornarValorTagXML(nfceLinha, "ICMS");

                            // The listed ICMS groups add nothing to vBC. The other groups add
                            // their own vBC tag, or the item net value when that tag is absent.
                            if (!TipoICMS.contains("ICMS30") && !TipoICMS.contains("ICMS40") && !TipoICMS.contains("ICMS60") && !TipoICMS.contains("ICMSSN102") && !TipoICMS.contains("ICMS02") && !TipoICMS.contains("ICMS15") && !TipoICMS.contains("ICMS53") && !TipoICMS.contains("ICMS61") && !TipoICMS.contains("ICMSSN500")){

                                String valorPersistencia = "";
                                if(!fnTaVazio(valorPersistencia = (Utils.fnRetornarValorTagXML(TipoICMS, "vBC")))){
                                    vBC += Double.valueOf(valorPersistencia);
                                }else{
                                    double vProdItem = 0,
                                            vDescItem = 0,
                                            vOutroItem = 0;


                                    if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                            "vProd")))){
                                        vProdItem = Double.valueOf(valorPersistencia);
                                    }
                                    if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                            "vDesc")))){
                                        vDescItem = Double.valueOf(valorPersistencia);
                                    }
                                    if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                            "vOutro")))){
                                        vOutroItem = Double.valueOf(valorPersistencia);
                                    }

                                    //vProd + vOutro - vDesc
                                    vBC += (vProdItem + vOutroItem) - vDescItem;
                                }
                            }

                            String valorPersistencia = "";
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vICMSMono")))){
                                vICMSMono += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vICMSMonoReten")))){
                                vICMSMonoReten += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vICMSMonoRet")))){
                                vICMSMonoRet += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vICMS")))){
                                vICMS += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vICMSDeson")))){
                                vICMSDeson += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vBCST")))){
                                vBCST += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vICMSST")))){
                                vST += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vProd")))){
                                vProd += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vFrete")))){
                                vFrete += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vDesc")))){
                                vDesc += Double.valueOf(valorPersistencia);
                            }
                            /* PIS E COFINS FORA DE ISSQN DEVEM SOMAR AQUI, CASO CONTRARIO DEVEM SOMAR APENAS EM ISSQN ISSPIS ISSCOFINS */
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vPIS")))){
                                vPIS += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vCOFINS")))){
                                vCOFINS += Double.valueOf(valorPersistencia);
                            }

                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vOutro")))){
                                vOutro += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vTotTrib")))){
                                vTotTrib += Double.valueOf(valorPersistencia);
                            }

                            // The FCP and IPIDevol sums are gathered only for NT 400 and up,
                            // matching the slots filled at the end.
                            if (Integer.parseInt(NT) >= 400)
                            {
                                if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vFCP")))){
                                    vFCP += Double.valueOf(valorPersistencia);
                                }
                                if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vFCPST")))){
                                    vFCPST += Double.valueOf(valorPersistencia);
                                }
                                if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vFCPSTRet")))){
                                    vFCPSTRet += Double.valueOf(valorPersistencia);
                                }
                                if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vIPIDevol")))){
                                    vIPIDevol += Double.valueOf(valorPersistencia);
                                }
                            }
                        }
                        else if (nfceLinha.contains("ISSQN"))
                        {
                            String valorPersistencia = "";
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,"vProd")))){
                                vServ += Double.valueOf(valorPersistencia);
                            }

                            double vProdItem = 0,
                                    vDescItem = 0,
                                    vOutroItem = 0;


                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vProd")))){

                                vProdItem = Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vDesc")))){
                                vDescItem = Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vOutro")))){
                                vOutroItem = Double.valueOf(valorPersistencia);
                            }

                            // getvBCISSQN is indexed from 0 while items are numbered from 1.
                            if(!fnTaVazio(valorPersistencia = (getvBCISSQN(i-1)))){
                                vBCISS += Double.valueOf(valorPersistencia);
                            }else vBCISS += vProdItem + vOutroItem - vDescItem; //vProd + vOutro - vDesc

                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vISSQN")))){
                                vISS += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vPIS")))){
                                vISSPIS += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vCOFINS")))){
                                vISSCOFINS += Double.valueOf(valorPersistencia);
                            }

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


                            // The competence date is the device's current date as yyyy-MM-dd. It
                            // stays empty when there is no ISSQN item.
                            dCompet = dateFormat.format(new Date(System.currentTimeMillis()));
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vDeducao")))){
                                vDeducao += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vOutro")))){
                                Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vDescIncond")))){
                                vDescIncond += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""+i,
                                    "vDescCond")))){
                                vDescCond += Double.valueOf(valorPersistencia);
                            }
                            if(!fnTaVazio(valorPersistencia = (objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", ""
                                    + i,"vISSRet")))){
                                vISSRet += Double.valueOf(valorPersistencia);
                            }

                            // Service discounts and other charges are kept apart here and later
                            // merged into ICMSTotvDesc and ICMSTotvOutro.
                            vDescISSQN += vDescItem;
                            vOutroISSQN += vOutroItem;
                        }
                    }

                    // vSeg, vII and vIPI are never accumulated and stay 0. vICMSMonoReten is added
                    // for every NT. For example, an ICMS item with vProd 50.00 and vDesc 5.00 plus
                    // a service of 30.00 with vOutro 2.00 gives vNF 77.00.
                    double vNF = (vProd - vDesc) - vICMSDeson + vST + vFCPST + vFrete + vSeg + vOutro + vII + vIPI + vServ - vDescISSQN + vOutroISSQN + vICMSMonoReten;

                    // Slots 28 to 34 are filled only for NT 400 and up, and stay null otherwise.
                    String[] dados2 = new String[35];

                    dados2[0] = "ICMSTotvBC" + D_CERQUILHA + fnFormatarValor("%.2f",vBC);
                    dados2[1] = "ICMSTotvICMS" + D_CERQUILHA + fnFormatarValor("%.2f",vICMS);
                    dados2[2] = "ICMSTotvICMSDeson" + D_CERQUILHA + fnFormatarValor("%.2f",vICMSDeson);
                    dados2[3] = "ICMSTotvBCST" + D_CERQUILHA + fnFormatarValor("%.2f",vBCST);
                    dados2[4] = "ICMSTotvST" + D_CERQUILHA + fnFormatarValor("%.2f",vST);
                    dados2[5] = "ICMSTotvProd" + D_CERQUILHA + fnFormatarValor("%.2f",vProd);
                    dados2[6] = "ICMSTotvFrete" + D_CERQUILHA + fnFormatarValor("%.2f",vFrete);
                    dados2[7] = "ICMSTotvSeg" + D_CERQUILHA + fnFormatarValor("%.2f",vSeg);
                    dados2[8] = "ICMSTotvDesc" + D_CERQUILHA + fnFormatarValor("%.2f",vDesc + vDescISSQN);
                    dados2[9] = "ICMSTotvII" + D_CERQUILHA + fnFormatarValor("%.2f",vII);
                    dados2[10] = "ICMSTotvIPI" + D_CERQUILHA + fnFormatarValor("%.2f",vIPI);
                    dados2[11] = "ICMSTotvPIS" + D_CERQUILHA + fnFormatarValor("%.2f",vPIS);
                    dados2[12] = "ICMSTotvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f",vCOFINS);
                    dados2[13] = "ICMSTotvOutro" + D_CERQUILHA + fnFormatarValor("%.2f",vOutro + vOutroISSQN);
                    dados2[14] = "ICMSTotvNF" + D_CERQUILHA + fnFormatarValor("%.2f",vNF);
                    dados2[15] = "ICMSTotvTotTrib" + D_CERQUILHA + fnFormatarValor("%.2f",vTotTrib);
                    dados2[16] = "ISSQNTotvServ" + D_CERQUILHA + fnFormatarValor("%.2f", vServ);
                    dados2[17] = "ISSQNTotvBC" + D_CERQUILHA + fnFormatarValor("%.2f", vBCISS);
                    dados2[18] = "ISSQNTotvISS" + D_CERQUILHA + fnFormatarValor("%.2f", vISS);
                    dados2[19] = "ISSQNTotvPIS" + D_CERQUILHA + fnFormatarValor("%.2f", vISSPIS);
                    dados2[20] = "ISSQNTotvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", vISSCOFINS);
                    dados2[21] = "ISSQNTotdCompet" + D_CERQUILHA + dCompet;
                    dados2[22] = "ISSQNTotvDeducao" + D_CERQUILHA + fnFormatarValor("%.2f", vDeducao);
                    // Service vOutro is already counted in ICMSTotvOutro, and this field is always
                    // written as 0.00.
                    dados2[23] = "ISSQNTotvOutro" + D_CERQUILHA + fnFormatarValor("%.2f", 0D);
                    dados2[24] = "ISSQNTotvDescIncond" + D_CERQUILHA + fnFormatarValor("%.2f", vDescIncond);
                    dados2[25] = "ISSQNTotvDescCond" + D_CERQUILHA + fnFormatarValor("%.2f", vDescCond);
                    dados2[26] = "ISSQNTotvISSRet" + D_CERQUILHA + fnFormatarValor("%.2f", vISSRet);
                    dados2[27] = "ISSQNTotcRegTrib" + D_CERQUILHA + fnFormatarValor("%.2f", cRegTrib);

                    if (Integer.parseInt(NT) >= 400){
                        dados2[28] = "ICMSTotvFCP" + D_CERQUILHA + fnFormatarValor("%.2f",vFCP);
                        dados2[29] = "ICMSTotvFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",vFCPST
                        );
                        dados2[30] = "ICMSTotvFCPSTRet" + D_CERQUILHA + fnFormatarValor("%.2f",vFCPSTRet);
                        dados2[31] = "ICMSTotvIPIDevol" + D_CERQUILHA + fnFormatarValor("%.2f",vIPIDevol);
                        dados2[32] = "ICMSTotvICMSMono" + D_CERQUILHA + fnFormatarValor("%.2f",vICMSMono);
                        dados2[33] = "ICMSTotvICMSMonoReten" + D_CERQUILHA + fnFormatarValor("%.2f",vICMSMonoReten);
                        dados2[34] = "ICMSTotvICMSMonoRet" + D_CERQUILHA + fnFormatarValor("%.2f",vICMSMonoRet);
                    }

                    // Group 3 receives the totals. Its code is returned as is, whatever its value.
                    CodRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(dados2, 3, context);
                    // Extended info 8 holds "vBC;vICMS;vPIS;vCOFINS", 1 holds vNF and 9 holds
                    // vTotTrib, each with two decimals.
                    setInfoEstendida(8, fnFormatarValor("%.2f",vBC)+";"+fnFormatarValor("%.2f",vICMS)+";"+fnFormatarValor("%.2f",vPIS)+";"+fnFormatarValor("%.2f",vCOFINS));
                    setInfoEstendida(1, fnFormatarValor("%.2f",vNF));
                    setInfoEstendida(9, fnFormatarValor("%.2f",vTotTrib));
                    fnLimparvBC();

                }

                catch (TelleviaException e)
                {
                    objPersistenciaAuxiliar.fnDescartarAlteracoes(); // a refused total leaves no share behind
                    throw e;
                }
            }

            else throw new TelleviaException(-133, "Nao ha itens a serem totalizados");

        }

        else
        {
            // The state is queried again only to use it as the exception code.
            int estadoCupom = fnVerificarEstadoNota(3);
            throw new TelleviaException(estadoCupom, "NFCe fora do estado necessario para totalizar");
        }

        // This is reached only after the totals were generated without an exception, and the SAT
        // path returns before it.
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "3", 1, context);
        return CodRetorno;
    }

    // Totaliza a venda na persistencia
    public int fnTotalizarSATPersistencia(String[] parametros) {

        // parametros[0] holds the discount/surcharge type and parametros[1] the amount. Items are
        // read from group "02" at indices 1..getContadorItens(). With no items every total stays
        // 0.00.
        int iRetorno = 0;

        try {            
            double subtotal = 0.0f;
            double vTotItem = 0.0f;
            double vProd = 0.0f;
            double vDesc = 0.0f;
            double vOutro = 0.0f;
            double vTotTrib = 0.0f;
            double vVenda = 0.0f;
            double vDescTotal = 0.0f;
            double vAcresc = 0.0f;
            String vTotInPersistencia = "";

            // parametros[1] is parsed with Double.valueOf, which accepts only a dot as decimal
            // point, so every parameter is normalised first.
            for (int ii = 0; ii < parametros.length; ii++) {
                parametros[ii] = fnTratarSeparadorDecimais(parametros[ii]);
            }

            int iQuantidadeItens = getContadorItens();

            // identificar o subtotal
            for (int ii = 1; ii <= iQuantidadeItens; ii++) {
                vProd = 0.0f;
                vDesc = 0.0f;
                vOutro = 0.0f;

                vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(ii), "vProd");
                if (!fnTaVazio(vTotInPersistencia)) {
                    vProd = Double.valueOf(vTotInPersistencia);
                }
                vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(ii), "vDesc");
                if (!fnTaVazio(vTotInPersistencia)) {
                    vDesc = Double.valueOf(vTotInPersistencia);
                }
                vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(ii), "vOutro");
                if (!fnTaVazio(vTotInPersistencia)) {
                    vOutro = Double.valueOf(vTotInPersistencia);
                }

                // Each item's net value is rounded to two places before it is added. For example,
                // vProd 10.00 + vOutro 0.50 - vDesc 1.25 adds 9.25. Missing tags count as zero.
                subtotal += arredondarTruncar(vProd + vOutro - vDesc, 2, context);
            }

            // remove vDesc/vOutro do item quando forem zero
            for (int i = 1; i <= iQuantidadeItens; i++) {
                vDesc = 0.0f;
                vOutro = 0.0f;

                vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vDesc");
                if (!fnTaVazio(vTotInPersistencia)) {
                    vDesc = Double.valueOf(vTotInPersistencia);
                }

                if (vDesc == 0.0f) {
                    objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", String.valueOf(i), "vDesc");
                }

                vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vOutro");
                if (!fnTaVazio(vTotInPersistencia)) {
                    vOutro = Double.valueOf(vTotInPersistencia);
                }

                if (vOutro == 0.0f) {
                    objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", String.valueOf(i), "vOutro");
                }
            }

            // só entrará caso a venda tenha desconto/acrescimo
            if (Double.valueOf(parametros[1]) > 0) {

                // Any type containing "%" is a percentage. Otherwise the amount is absolute.
                double percDesc = Double.valueOf(parametros[1]);

                // sem % o valor informado e convertido em percentual do subtotal
                if (!parametros[0].contains("%")) {
                    // Without "%" the amount is turned into a percentage of the subtotal: 5.00 on
                    // a subtotal of 50.00 gives 10%. A zero subtotal makes this Infinity, which
                    // fails the check below with -35.
                    percDesc = (percDesc * 100) / subtotal;
                }

                if (percDesc > 100.0) {
                    throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser igual ou maior que o valor total");
                } else {
                    // A type containing "D" is a discount. Anything else is treated as a
                    // surcharge.
                    if (parametros[0].contains("D")) {
                        // A subtotal of 50.00 at 10% gives vDescTotal 5.00 and vVenda 45.00.
                        vDescTotal = arredondarTruncar(subtotal * (percDesc / 100), 2, context);

                        vVenda = subtotal - vDescTotal;
                    } else {
                        vAcresc = arredondarTruncar(subtotal * (percDesc / 100), 2, context);

                        vVenda = subtotal + vAcresc;
                    }
                }

                for (int i = 1; i <= iQuantidadeItens; i++) {
                    
                    vTotItem = 0.0f;
                    vProd = 0.0f;
                    vDesc = 0.0f;
                    vOutro = 0.0f;

                    vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vProd");
                    if (!fnTaVazio(vTotInPersistencia)) {
                        vProd = Double.valueOf(vTotInPersistencia);
                    }
                    vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vDesc");
                    if (!fnTaVazio(vTotInPersistencia)) {
                        vDesc = Double.valueOf(vTotInPersistencia);
                    }
                    vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vOutro");
                    if (!fnTaVazio(vTotInPersistencia)) {
                        vOutro = Double.valueOf(vTotInPersistencia);
                    }

                    vTotItem = arredondarTruncar(vProd - vDesc + vOutro, 2, context);

                    double vDescItem = 0.0f;
                    double vOutrosItem = 0.0f;

                    if (parametros[0].contains("D")) {
                        // Each item gets the same percentage of its own net value, rounded on its
                        // own. The item amounts can therefore differ by a cent from
                        // vDescTotal/vAcresc, which are computed once on the subtotal.
                        vDescItem = arredondarTruncar(vTotItem * (percDesc / 100), 2, context);
                    } else {
                        vOutrosItem = arredondarTruncar(vTotItem * (percDesc / 100), 2, context);
                    }

                    vTotItem = vTotItem - vDescItem + vOutrosItem;

                    // Taxes are recomputed from the adjusted item value. Any return other than 1
                    // aborts with -133 before fnAtualizarPersistencia runs.
                    if (fnAtualizarImpostos(String.valueOf(i), vTotItem) != 1) {
                        throw new TelleviaException(-133, "Erro ao atualizar impostos do item " + i);
                    } else {
                        // vTotTrib is read only after fnAtualizarImpostos, so it sums the taxes of
                        // the adjusted values.
                        vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vTotTrib");
                        if (!fnTaVazio(vTotInPersistencia)) {
                            vTotTrib += arredondarTruncar(Double.valueOf(vTotInPersistencia), 2, context);
                        }
                    }
                }

            } else {
                for (int i = 1; i <= iQuantidadeItens; i++) {
                    vTotItem = 0.0f;
                    vProd = 0.0f;
                    vDesc = 0.0f;
                    vOutro = 0.0f;

                    vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vProd");
                    if (!fnTaVazio(vTotInPersistencia)) {
                        vProd = Double.valueOf(vTotInPersistencia);
                    }
                    vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vDesc");
                    if (!fnTaVazio(vTotInPersistencia)) {
                        vDesc = Double.valueOf(vTotInPersistencia);
                    }
                    vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vOutro");
                    if (!fnTaVazio(vTotInPersistencia)) {
                        vOutro = Double.valueOf(vTotInPersistencia);
                    }

                    vTotItem = arredondarTruncar(vProd - vDesc + vOutro, 2, context);

                    vTotInPersistencia = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", String.valueOf(i), "vTotTrib");
                    if (!fnTaVazio(vTotInPersistencia)) {
                        vTotTrib += arredondarTruncar(Double.valueOf(vTotInPersistencia), 2, context);
                    }

                    vVenda += vTotItem;
                }
            }

            // The item changes made above are written here, before the totals group is generated.
            objPersistenciaAuxiliar.fnAtualizarPersistencia(context);

            // Only vDesc, vOutro, vNF and vTotTrib are computed. Every other total tag is written
            // as a fixed "0.00".
            String[] textos = new String[]{
                "ICMSTotvBC" + D_CERQUILHA + "0.00",
                "ICMSTotvICMS" + D_CERQUILHA + "0.00",
                "ICMSTotvICMSDeson" + D_CERQUILHA + "0.00",
                "ICMSTotvBCST" + D_CERQUILHA + "0.00",
                "ICMSTotvST" + D_CERQUILHA + "0.00",
                "ICMSTotvProd" + D_CERQUILHA + "0.00",
                "ICMSTotvFrete" + D_CERQUILHA + "0.00",
                "ICMSTotvSeg" + D_CERQUILHA + "0.00",
                "ICMSTotvDesc" + D_CERQUILHA + fnFormatarValor("%.2f", vDescTotal),
                "ICMSTotvII" + D_CERQUILHA + "0.00",
                "ICMSTotvIPI" + D_CERQUILHA + "0.00",
                "ICMSTotvPIS" + D_CERQUILHA + "0.00",
                "ICMSTotvCOFINS" + D_CERQUILHA + "0.00",
                "ICMSTotvOutro" + D_CERQUILHA + fnFormatarValor("%.2f", vAcresc),
                "ICMSTotvNF" + D_CERQUILHA + fnFormatarValor("%.2f", vVenda),
                "ICMSTotvTotTrib" + D_CERQUILHA + fnFormatarValor("%.2f", vTotTrib),
                "ISSQNTotvServ" + D_CERQUILHA + "0.00",
                "ISSQNTotvBC" + D_CERQUILHA + "0.00",
                "ISSQNTotvISS" + D_CERQUILHA + "0.00",
                "ISSQNTotvPIS" + D_CERQUILHA + "0.00",
                "ISSQNTotvCOFINS" + D_CERQUILHA + "0.00",
                "ISSQNTotdCompet" + D_CERQUILHA + "0.00",
                "ISSQNTotvDeducao" + D_CERQUILHA + "0.00",
                "ISSQNTotvOutro" + D_CERQUILHA + "0.00",
                "ISSQNTotvDescIncond" + D_CERQUILHA + "0.00",
                "ISSQNTotvDescCond" + D_CERQUILHA + "0.00",
                "ISSQNTotvISSRet" + D_CERQUILHA + "0.00",
                "ISSQNTotcRegTrib" + D_CERQUILHA + "0.00",};

            // The result of generating group 3 becomes the method's return value.
            iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(textos, 3, context);

            // informacoes estendidas da totalizacao
            this.setInfoEstendida(8,
                    fnFormatarValor("%.2f", subtotal) + ";0.00;0.00;0.00;");
            this.setInfoEstendida(1, fnFormatarValor("%.2f", subtotal));
            this.setInfoEstendida(9, fnFormatarValor("%.2f", vTotTrib));

        } catch (TelleviaException e) {
            throw e;
        }
        
        // Reached only when nothing above threw, so the state moves to 3 only after a completed
        // totalisation.
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "3", 1, context);
        
        return iRetorno;
    }

    /**
     * Requires fnVerificarEstadoNota() below 5 and IDE\indPres equal to "4". param holds CPF/CNPJ,
     * name, IE, address, municipality and UF, in that order.
     */
    public int fnIdentificarTranspNFCePersistencia(String[] param) {

        int iRetorno = -1;
        int iQuantItensParametro = 6;

        if (fnVerificarEstadoNota() < 5) {
            try {
                String[] pszParametros = new String[]{"pszCPF_CNPJ", "pszNome", "pszIE", "pszEndereco", "pszMunicipio", "pszUF"};
                // Lengths pair by index with the minima below. For example, the CPF/CNPJ must have
                // 11 to 14 characters.
                int[] iQuantidadeMaxima = new int[]{14, 60, 14, 60, 60, 2};
                int[] iQuantidadeMinima = new int[]{11, 2, 2, 1, 1, 2};

                // A state registration (IE) is accepted only together with a UF.
                if (!fnTaVazio(param[2]) && fnTaVazio(param[5])) {
                    String erroIE = "Campo UF e obrigatorio quando informado IE";
                    throw new TelleviaException(-99, erroIE);
                }

                if (pesquisarValor("IDE\\indPres", 1, context).equals("4")) {
                    if (fnValidarParametro(pszParametros, param, iQuantidadeMinima, iQuantidadeMaxima) == 1) {
                        // The loop stops before the last element, so with six parameters the UF is
                        // not passed to fnTratarCaracteresEspeciais.
                        for (int i = 0; i < param.length - 1; i++) {
                            param[i] = fnTratarCaracteresEspeciais(param[i], 1);
                        }

                        // Only the first six entries are written. Extra entries are ignored.
                        String[] pszIdentificarTransp = new String[iQuantItensParametro];
                        for (int i = 0; i < iQuantItensParametro; i++) {
                            pszIdentificarTransp[i] = pszParametros[i] + D_CERQUILHA + param[i];
                        }

                        iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszIdentificarTransp, 4, context);

                    } else {
                        // Validation runs again only to obtain its error code for the exception.
                        int iRetorno2 = fnValidarParametro(pszParametros, param, iQuantidadeMinima, iQuantidadeMaxima);
                        throw new TelleviaException(iRetorno2, "Erro ao validar parametros de identificacao de transportadora");
                    }
                } else {
                    throw new TelleviaException(-109, "A tag indPres do grupo IDE deve ter o valor 4 para identificar transportadora");
                }

            } catch (TelleviaException e) {
                throw e;
            }
        } else {
            throw new TelleviaException(-100, "NFCe fora do estado necessario para identificar transporte");
        }

        return iRetorno;
    }
    
    /**
     * Requires fnVerificarEstadoNota(4) to return 1. params[0] is the payment form as a code or a
     * name, and params[1] is the amount paid.
     */
    public int fnPagarNFCePersistencia(String[] params) {
        int iRetorno = -1;
        int iQuantidadeMaxima[] = {60, 15};
        int iQuantidadeMinima[] = {1, 1};
        String pszPagamentos = "";
        String[] pszParametros = {"pszFormaPgto", "pszValor"};
        double dValorPago = 0.0f;
        double dValorTotalPagamento = 0.0f;
        double dValorNota = 0.0f;
        double dValor = 0.0f;
        double dTroco = 0.0f;
        String sTroco = "";
        int estadoNota = 0;
        String sVersao = "";
        
        estadoNota = fnVerificarEstadoNota(4);
        if (estadoNota == 1) {
            /* Formando o texto de retorno com a forma de pagamento,
             * valor do pagamento, troco e descricao
             */
            pszPagamentos = params[0];

            try {
                // Any empty parameter is rejected before the format of the payment form is
                // checked.
                for (String param : params) {
                    if (fnTaVazio(param)) {
                        String question = "Erro na quantidade de parametros informados";
                        throw new TelleviaException(-99, question);
                    }
                }
                // The description must not start with ';' or contain ';;'. If it contains ';' it
                // must end with one: "01;" passes, "01;02" fails.
                if (pszPagamentos.startsWith(";") || 
                    (pszPagamentos.contains(";;")) || 
                    ((pszPagamentos.contains(";")) 
                    && (!pszPagamentos.endsWith(";")))) {
                    throw new TelleviaException(-99, "Erro no formato da Forma de pagamento");
                }

                if (fnValidarParametro(pszParametros, params, iQuantidadeMinima, iQuantidadeMaxima) == 1) {
                    for (int i = 0; i < params.length; i++) {
                        // Trata os valores por possíveis separadores decimais
                        params[i] = fnTratarSeparadorDecimais(params[i]);
                    }
                    
                    // Names longer than two characters become a two-digit index. A code like "01"
                    // is kept as given.
                    if (params[0].length() > 2) {
                        params[0] = fnFormatarValor("%02d", indicesPagamento(params[0]));
                    }
                    
                    dValor = Double.valueOf(params[1]);
                    dValorPago = this.fnVerificarValorPago();
                    dValorTotalPagamento = dValor + dValorPago;
                    dValorNota = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("03", "", "vNF"));
                    dValorTotalPagamento = arredondarTruncar(dValorTotalPagamento, 2, context);
                    
                    // Payments accumulate. With vNF 45.00, 20.00 already paid and 30.00 now, the
                    // total is 50.00 and the change is 5.00. Below vNF the missing amount is
                    // reported instead.
                    if (dValorTotalPagamento >= dValorNota) {
                        dTroco = dValorTotalPagamento - dValorNota;
                        sTroco = fnFormatarValor("%.2f", dTroco);
                        RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", sTroco, 1, context);
                        
                        // versoes anteriores a 400 registram o valor pago sem o troco
                        sVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
                        // Integer.parseInt throws NumberFormatException, not TelleviaException, when
                        // VersaoNT is not numeric. Below 400 the recorded value excludes the
                        // change: paying 30.00 with 5.00 change records 25.00.
                        if (Integer.parseInt(sVersao) < 400) {
                            dValor = Double.valueOf(params[1]) - dTroco;
                        }
                        
                        // The state moves to 4 only once the note is covered, so partial payments
                        // leave it open for further payments.
                        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "4", 1, context);
                        
                        // Info 1 is "-" when change is due and "+" when an amount is still
                        // missing. Info 2 carries that amount.
                        this.setInfoEstendida(1, "-");
                        this.setInfoEstendida(2, sTroco);
                    } else {
                        double dFalta = dValorNota - dValorTotalPagamento;
                        String sFalta = fnFormatarValor("%.2f", dFalta); 
                        
                        // Informacoes estendidas de FaltaItem.
                        this.setInfoEstendida(1, "+");
                        this.setInfoEstendida(2, sFalta);
                    }
                    
                    // The amount is stored back with two decimals, after any change deduction.
                    params[1] = fnFormatarValor("%.2f", dValor);

                    String[] pszPagamento = new String[4];
                    pszPagamento[0] = pszParametros[0] + D_CERQUILHA + params[0];
                    pszPagamento[1] = pszParametros[1] + D_CERQUILHA + params[1];

                    // The change tag is written empty when there is no change.
                    if (fnTaVazio(sTroco) || (dTroco <= 0)) {
                        pszPagamento[2] = "pszTroco" + D_CERQUILHA + "";
                    } else {
                        pszPagamento[2] = "pszTroco" + D_CERQUILHA + sTroco;
                    }
                    
                    pszPagamento[3] = "pszDescricao" + D_CERQUILHA + pszPagamentos;
                    // Each payment adds one group-5 record. The description keeps the payment form
                    // as originally given.
                    iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszPagamento, 5, context);
                } else {
                    int iRetorno2 = fnValidarParametro(pszParametros, params, iQuantidadeMinima, iQuantidadeMaxima);
                    throw new TelleviaException(iRetorno2, "Erro ao validar parametros do pagamento");
                }
            } catch (TelleviaException e) {
                throw e;
            }
        } else {
            estadoNota = fnVerificarEstadoNota(4);
            throw new TelleviaException(estadoNota, "NFCe fora do estado necessario para pagar");
        }
        return iRetorno;
    }
    
    /**
     * Same flow as fnPagarNFCePersistencia, with six card fields in place of the form and value.
     */
    public int fnPagarCartaoNFCePersistencia(String[] params) {
        int iRetorno = -1;
        int iQuantidadeMaxima[] = {20, 16, 1, 14, 2, 20};
        // Min and max are both 14, so the creditor CNPJ must have exactly 14 characters.
        int iQuantidadeMinima[] = {1, 1, 1, 14, 1, 1};
        String pszPagamentos = "";
        String pszParametros[] = {"pszTipoCartao", "pszValorPgto", "pszTipoIntegracao", "pszCNPJCred", "pszCodBandeira", "pszAutorizacao"};
        double dValorPago = 0.0f;
        double dValorTotalPagamento = 0.0f;
        double dValorNota = 0.0f;
        double dValor = 0.0f;
        double dTroco = 0.0f;
        int estadoNota = 0;
        String sTroco = "";
        String sVersao;

        estadoNota = fnVerificarEstadoNota(4);
        if (estadoNota == 1) {
            pszPagamentos = params[0];         
            
            // Besides the rules used for cash payments, a description containing ';' must also
            // contain "99".
            if (pszPagamentos.startsWith(";") ||
                pszPagamentos.contains(";;") || (pszPagamentos.contains(";") 
                && !pszPagamentos.endsWith(";")) || (pszPagamentos.contains(";") 
                && !pszPagamentos.contains("99"))) {
                throw new TelleviaException(-99, "Erro no formato da Forma de pagamento");
            }

            // A payment form that is not all digits is mapped through indicesPagamento. A numeric
            // one is zero-padded to two digits, so "3" becomes "03".
            if (!pszPagamentos.matches("[0-9]*")) {
                params[0] = fnFormatarValor("%02d", Utils.indicesPagamento(pszPagamentos));
            } else {
                params[0] = fnFormatarValor("%02d", Integer.valueOf(pszPagamentos));
            }
            
            try {
                if (fnTaVazio(params[0]) || fnTaVazio(params[1])) {
                    String erroPagamento = "Erro ao pagar CF-e: Parametro obrigatorio nao preenchido.";
                    throw new TelleviaException(-123, erroPagamento);
                } 
                
                sVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
                
                // The integration type may be empty only when VersaoNT is below 400. When it is
                // given, it must be "1" or "2".
                if (fnTaVazio(params[2])) {
                    if (Integer.parseInt(sVersao) >= 400) {
                        String erroPagamento = "Erro ao pagar CF-e: Parametro obrigatorio nao preenchido.";
                        throw new TelleviaException(-123, erroPagamento);
                    }
                } else {
                    if (!(params[2].equals("1") || params[2].equals("2"))) {
                        throw new TelleviaException(-99, "Erro ao pagar CF-e: Valores de 'Tipo de Integracao' fora da especificacao.");
                    }
                }
                
                // The brand is checked only for integration type "1" and only when given. A single
                // digit is padded, so "1" becomes "01". Only 01 to 04 and 99 are accepted.
                if (params[2].equals("1") && !fnTaVazio(params[4])) {
                    if(params[4].length() < 2){
                        params[4] = fnFormatarValor("%02d", Integer.valueOf(params[4]));
                    }
                    
                    String[] sBandeiras = new String[] {"01", "02", "03", "04", "99"};
                    int validaBandeira = 0;
                    
                    for(int i = 0; i < sBandeiras.length; i++) {
                        if(params[4].equals(sBandeiras[i])) {
                            validaBandeira = 1;
                            break;
                        }
                    }
                    
                    if(validaBandeira != 1) {
                        throw new TelleviaException(-99, "Erro ao pagar CF-e: Valor da tag 'tBand' fora da especificacao.");
                    }
                }

                if (fnValidarParametro(pszParametros, params, iQuantidadeMinima, iQuantidadeMaxima) == 1) {
                    // Trata os valores por possíveis separadores decimais
                    for (int i = 0; i < params.length; i++) {
                        params[i] = fnTratarSeparadorDecimais(params[i]);
                    }

                    dValor = Double.valueOf(params[1]);
                    dValorPago = this.fnVerificarValorPago();
                    dValorTotalPagamento = dValor + dValorPago;
                    dValorNota = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("03", "", "vNF"));
                    dValorTotalPagamento = arredondarTruncar(dValorTotalPagamento, 2, context);

                    if (dValorTotalPagamento >= dValorNota) {
                        dTroco = dValorTotalPagamento - dValorNota;
                        sTroco = fnFormatarValor("%.2f", dTroco);
                        RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", sTroco, 1, context);
                        
                        // versoes anteriores a 400 registram o valor pago sem o troco
                        sVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
                        if (Integer.parseInt(sVersao) < 400) {
                            dValor = Double.valueOf(params[1]) - dTroco;
                        }
                        
                        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "4", 1, context);

                        setInfoEstendida(1, "-");
                        setInfoEstendida(2, sTroco);
                    } else {
                        double dFalta = dValorNota - dValorTotalPagamento;
                        String sFalta = fnFormatarValor("%.2f", dFalta);
                        
                        // Informacoes estendidas de FaltaItem.
                        setInfoEstendida(1, "+");
                        setInfoEstendida(2, sFalta);
                    }
                    
                    params[1] = fnFormatarValor("%.2f", dValor);

                    // Holds the six card fields, then change and description.
                    String[] pszFormaPgtoCartao = new String[8];

                    for (int i = 0; i < 6; i++) {
                        pszFormaPgtoCartao[i] = pszParametros[i] + D_CERQUILHA + params[i];
                    }
                    
                    if (fnTaVazio(sTroco) || (dTroco <= 0)) {
                        pszFormaPgtoCartao[6] = "pszTroco" + D_CERQUILHA + "";
                    } else {
                        pszFormaPgtoCartao[6] = "pszTroco" + D_CERQUILHA + sTroco;
                    }
                    
                    pszFormaPgtoCartao[7] = "pszDescricao" + D_CERQUILHA + pszPagamentos;

                    iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszFormaPgtoCartao, 5, context);
                } else {
                    int iRetorno2 = fnValidarParametro(pszParametros, params, iQuantidadeMinima, iQuantidadeMaxima);
                    throw new TelleviaException(iRetorno2, "Erro ao validar parametros do pagamento com cartao");
                }
            } catch (TelleviaException e) {
                throw e;
            }
        } else {
            estadoNota = fnVerificarEstadoNota(4);
            throw new TelleviaException(estadoNota, "NFCe fora do estado necessario para pagar com cartao");
        }
        return iRetorno;
    }

	//Gera arquivo de persistencia de estornar maio de pagamento
	public int fnEstornarPagamentoNFCePersistencia(String strMeioPagamentoVelho, String strMeioPagamentoNovo, String strvPag) {		
		int intRetorno = -1;
		String strRetorno = "";
		String strMensagem="";
		String strCodigoPagamentoNovo;
		int intIndiceMeioPagamento;		
		int intIndiceMeioPagEncontrado;			
		double dbTrocoUltiVenda, dbPagAtual;		
		try{
			/** VALIDACAO DE PARAMETROS **/			
			if(strMeioPagamentoNovo.startsWith(";") || strMeioPagamentoNovo.contains(";;") || (strMeioPagamentoNovo.contains(";") && (!strMeioPagamentoNovo.endsWith(";") || !strMeioPagamentoNovo.contains("99")))){
				strMensagem = "Erro no formato da Forma de pagamento";
				throw new TelleviaException(-99, strMensagem);
			}
			strvPag = fnTratarSeparadorDecimais(strvPag);//Tratar separador decimais
			intIndiceMeioPagamento = indicesPagamento(strMeioPagamentoVelho);
			intIndiceMeioPagEncontrado = indicesPagamento(strMeioPagamentoNovo);			
			// Codes are zero-padded to two digits to match stored tPag values, e.g. index 3
			// becomes "03".
			strMeioPagamentoVelho = fnFormatarValor("%02d", intIndiceMeioPagamento);
			strCodigoPagamentoNovo = fnFormatarValor("%02d", intIndiceMeioPagEncontrado);
						
			dbTrocoUltiVenda = Double.parseDouble(pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, context));
			dbPagAtual = Double.parseDouble(strvPag);
			
			// Every payment record with the old code is changed, not just the first.
			for(int i = 1; i <= getContadorPagamento(); i++) {				
				strRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", i+"", "tPag");
				if(strRetorno.equals(strMeioPagamentoVelho)) {
					strRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", i+"", "vPag");
					double dbValorTotalAtualPag = Double.parseDouble(strRetorno);
					if(strCodigoPagamentoNovo.equals("99") && strMeioPagamentoNovo.split(";").length > 1) {//Devera ter separador de vetor onde o primeiro e o meio de pagamento e o segundo e o nome 
						String strXPag = strMeioPagamentoNovo.split(";")[1];
						// A record already coded 99 already carries xPag, so only its text is
						// replaced.
						if(strMeioPagamentoVelho.equals("99")) {
							objPersistenciaAuxiliar.fnAlterarValorPersistencia("05", i+"", "xPag", strXPag);
						}
						else {
							// Rebuilding the record is needed because the old line has no xPag
							// tag. Field 2 of the pipe-split line is the XML content, and the key
							// is rebuilt with the padded sequence, e.g. i=1 gives "05|001".
							String strRegistroPag = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", i+"");
							String strConteudoLinha = strRegistroPag.split(Utils.D_PIPE)[2];
							strXPag = "<xPag>"+strMeioPagamentoNovo.split(";")[1]+"</xPag>";
							String strIdentificador="05";
							String strSequencia = fnFormatarValor("%03d", i);
							String strChave = strIdentificador + Utils.D_PIPE + strSequencia;
							
							strConteudoLinha = fnAlterarValorTagXML(strConteudoLinha, "tPag", strCodigoPagamentoNovo);
							// xPag is inserted right before <vPag>, so the stored payment content
							// must contain a <vPag> tag.
							strMensagem = strConteudoLinha.substring(0, strConteudoLinha.indexOf("<vPag>")) + strXPag + strConteudoLinha.substring(strConteudoLinha.indexOf("<vPag>")); 
							// The old line is removed before writing so the payment record is not
							// duplicated under the same key.
							objPersistenciaAuxiliar.fnRemoverLinhaPersistencia("05", strSequencia);
							intRetorno = objPersistenciaAuxiliar.fnGravarPersistencia(strChave, strChave + Utils.D_PIPE + strMensagem,context);
						}
					}
				 	else {
						// Only code 99 carries xPag, so leaving 99 also drops that tag.
						intRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("05", i+"", "tPag", strCodigoPagamentoNovo);
						if(strMeioPagamentoVelho.equals("99")) {
							objPersistenciaAuxiliar.fnRemoverValorPersistencia("05", i+"", "xPag");
						}
					}	
				}
			}			
			// intRetorno stays -1 when no record had the old payment code, which ends in the
			// exception below. Persistence is flushed once, after every matching record was
			// changed.
			if(intRetorno == 1) {
				intRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia(context);
			}
			else {
				throw new TelleviaException(intRetorno, "Erro ao estornar meio pagamento");
			}
			return intRetorno;
		}
		catch(TelleviaException e) {
			throw e;
		}
	}
	
	/*
	 * Gera arquivo de persistencia EnviarCFe (Encerrar NFCe)
	 */
	public int fnEncerrarNFCePersistencia(String strInfoAdic){		

		int intResultado;
		String[] strSaida = new String[1];
		String[] strParametros = new String[1];
		strParametros[0] = "pszInfoAdic";
		int[] intTamanhoMax = new int[1];
		intTamanhoMax[0] = 5000;
		int[] intTamanhoMin = new int[1];
		intTamanhoMin[0] = 0;

		if(fnVerificarEstadoNota(5) == 1) /* Verifica estado da NFCE */
		{
			// Everything from "SUBSTITUIR=" to the end is cut, then ';' is removed from the text.
			// "Obs;SUBSTITUIR=123;1" leaves "Obs" with nNF "123" and serie "1". Both values are
			// required, or dados[1] throws ArrayIndexOutOfBoundsException.
			if(strInfoAdic.contains("SUBSTITUIR=")){
				int iPosicao = strInfoAdic.indexOf("SUBSTITUIR=");
				if(iPosicao != -1){
					String substituir = strInfoAdic.substring(iPosicao);
					if(!Utils.fnTaVazio(substituir)){
						strInfoAdic = strInfoAdic.replace(substituir, "").replace(";", "");
						substituir = substituir.replace("SUBSTITUIR=", "");
						String[] dados = substituir.split("\\;");
						setNNFSubstituicao(dados[0]);
						setSerieSubstituicao(dados[1]);
					}
				}
			}

			// MSGCONT replaces the whole text, after the substitution data was taken.
			if(parametrosAdicionais.containsKey("MSGCONT")){
				strInfoAdic = parametrosAdicionais.get("MSGCONT");
			}
			strSaida[0] = strInfoAdic;
			try
			{
				if (fnValidarParametro(strParametros, strSaida, intTamanhoMin, intTamanhoMax) == 1)
				{
					strSaida[0] = Utils.fnTratarCaracteresEspeciais(strSaida[0], 1);
					strSaida = new String[] { strParametros[0] + Utils.D_CERQUILHA + strSaida[0] };
					intResultado = objPersistenciaAuxiliar.fnGerarPersistencia(strSaida, 6, context);
				}
				else
				{
					// Validation is run again only to get its error code.
					intResultado = fnValidarParametro(strParametros, strSaida, intTamanhoMin, intTamanhoMax);
					throw new TelleviaException(intResultado, "Erro ao validar parametros do encerramento");
				}
			}
			catch (TelleviaException Ex){throw Ex;}
			// State 5 is stored only after the persistence was generated.
			Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "5", 1, context);
		}
		else
		{
			// The state check's own code is carried in the exception.
			intResultado = fnVerificarEstadoNota(5);
			throw new TelleviaException(intResultado, "NFCe fora do estado necessario para encerrar");
		}		
		return intResultado;
	}

	/*
	 * Gera arquivo de persistencia EnviarCFe (Encerrar NFCe) com informacao adicional e informacao ao fisco
	 */
	public int fnEncerrarNFCeConfigMsgPersistencia(String[] strMensagens){

		int intResultado;
		String[] strParametros = new String[2];
		strParametros[0] = "pszInfoAdic";
		strParametros[1] = "pszInfoFisco";
		int[] intTamanhoMax = new int[2];
		// Info adicional allows up to 2000 characters and info fisco up to 5000. Both may be
		// empty.
		intTamanhoMax[0] = 2000;
		intTamanhoMax[1] = 5000;
		int[] intTamanhoMin = new int[2];
		intTamanhoMin[0] = 0;
		intTamanhoMin[1] = 0;

		if(fnVerificarEstadoNota(5) == 1) /* Verifica estado da NFCE */
		{
			// The caller's array is changed in place and needs at least two entries.
			if(strMensagens[0].contains("SUBSTITUIR=")){
				int iPosicao = strMensagens[0].indexOf("SUBSTITUIR=");
				if(iPosicao != -1){
					String substituir = strMensagens[0].substring(iPosicao);
					if(!Utils.fnTaVazio(substituir)){
						strMensagens[0] = strMensagens[0].replace(substituir, "").replace(";", "");
						substituir = substituir.replace("SUBSTITUIR=", "");
						String[] dados = substituir.split("\\;");
						setNNFSubstituicao(dados[0]);
						setSerieSubstituicao(dados[1]);
					}
				}
			}

			if(parametrosAdicionais.containsKey("MSGCONT")){
				strMensagens[0] = parametrosAdicionais.get("MSGCONT");
			}
			try
			{
				if (fnValidarParametro(strParametros, strMensagens, intTamanhoMin, intTamanhoMax) == 1)
				{
					// O ultimo parametro nao passa pelo tratamento de caracteres especiais
					for(int i = 0; i < strMensagens.length - 1; i++) {
						strMensagens[i] = Utils.fnTratarCaracteresEspeciais(strMensagens[i], 1);
					}
					String[] strSaida = new String[strMensagens.length];
					strSaida[0] = strParametros[0] + Utils.D_CERQUILHA + strMensagens[0];
					strSaida[1] = strParametros[1] + Utils.D_CERQUILHA + strMensagens[1];
					intResultado = objPersistenciaAuxiliar.fnGerarPersistencia(strSaida, 6, context);
				}
				else
				{
					intResultado = fnValidarParametro(strParametros, strMensagens, intTamanhoMin, intTamanhoMax);
					throw new TelleviaException(intResultado, "Erro ao validar parametros do encerramento");
				}
			}
			catch (TelleviaException Ex){throw Ex;}
			Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "5", 1, context);
		}
		else
		{
			intResultado = fnVerificarEstadoNota(5);
			throw new TelleviaException(intResultado, "NFCe fora do estado necessario para encerrar");
		}
		return intResultado;
	}


	/**
	 *  Gera o XML de envio da NFCe e grava o arquivo EnvioWS.xml
	 *  de acordo com a flag tipo:
	 *  - tipo = 1 -> Gera XML para envio normal;
	 *  - tipo = 2 -> Gera XML para envio por contingencia.
	 * */
	public String fnGerarXMLEnvio(int tipo)
	{
		StringBuffer xmlCompleto = new StringBuffer("");
		String strXml = "";
		if(tipo == 1) {
			//recebe a chave de acesso
			String strChAcesso = montarChaveAcesso();		
			String strAux = strChAcesso.substring(strChAcesso.length()-1,  strChAcesso.length());//Pega digito verificador
			setInfoEstendida(3, strChAcesso);

			String strId = "NFe" + strChAcesso;
			String iVersao;
			String cVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
			// "15002" maps to "3.10", numeric values from 400 up map to "4.00", and others pass
			// through. A non-numeric value makes parseInt throw.
			if(cVersaoNT.equals("15002"))
				iVersao = "3.10";
			else if(Integer.parseInt(cVersaoNT) >= 400 )
				iVersao = "4.00";
			else
				iVersao = cVersaoNT;

			xmlCompleto.append("<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">")
					.append(LogParamsFormatter.format("<infNFe Id=\"", strId, "\" versao=\"", iVersao, "\">"));

			// Horário de Verão
			Calendar gc = new GregorianCalendar();
			long TempoTotal = System.currentTimeMillis();
			TimeZone tz = gc.getTimeZone();
			// Offset in whole hours, e.g. UTC-3 gives -3. "%03d" then yields "-03", so dhEmi ends
			// in "-03:00".
			int nLimitHora = tz.getOffset(TempoTotal) / 3600000;//Horário de verão

			String strDataEmi = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
			strDataEmi = strDataEmi.replace(" ", "T");
			strDataEmi = strDataEmi + String.format("%03d", nLimitHora) + ":00";

			String strNfc = pesquisarValor("IDE\\cNF", 1, context);
			objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "dhEmi", strDataEmi);
			objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "cDV", strAux);
			objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "cNF", strNfc);
			objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "dhCont", strDataEmi);

			String cTpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);

			//O substring abaixo retorna apenas a tag <ide> toda, pois o retorno da linha contem a linha inteira com os dados de Id e Chave de acesso.
			strXml = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("01", "").split("\\" + Utils.D_PIPE, 2)[1];
			String strNumero;

			// With SerieContingencia "S", serie and nNF are replaced only when the series check
			// returns 1. Otherwise the persisted values stay.
			if( pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context).equals("S")) {
				strNumero   = pesquisarValor("IDE\\Serie", 1, context);
				if(fnVerificarSeries("Serie", strNumero) == 1){
					strXml = fnAlterarValorTagXML(strXml, "serie", strNumero);
					strNumero = pesquisarValor("IDE\\nNF", 1, context);
					strXml = fnAlterarValorTagXML(strXml, "nNF", strNumero);
				}
			}
			else {
				strNumero = pesquisarValor("IDE\\nNF", 1, context);
				strXml = fnAlterarValorTagXML(strXml, "nNF", strNumero);
			}

			xmlCompleto.append(strXml);

			String strRegistro;
			// x walks every item slot while y counts only non-empty ones, so nItem stays
			// contiguous. With slots 1 and 3 filled, nItem is 1 and 2.
			for(int x = 1, y = 1 ; x <= getContadorItens(); x++)
			{
				strRegistro = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", x + "");
				if(!Utils.fnTaVazio(strRegistro)){
					strXml = strRegistro.split("\\" + Utils.D_PIPE, 3)[2];
					// In environments 2 and 3 only the first written item gets the homologation
					// xProd text.
					if(y == 1) {
						//Envia xProd Errado para somente um produto, tratar outras demanda para outros cenarios!
						if(cTpAmb.equals("2") || cTpAmb.equals("3")){
							strXml = fnAlterarValorTagXML(strXml, "xProd", "NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
						}
					}
					strNumero = "<det nItem=\"" + y + "\">";
					xmlCompleto.append(strNumero).append(strXml).append("</det>");
					y++;
				}
			}
			strXml = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("03", "");
			strXml = strXml.split("\\" + Utils.D_PIPE, 2)[1];
			xmlCompleto.append(strXml);	
			
			strXml = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("04", "");
			if(!Utils.fnTaVazio(strXml)){
				strXml = strXml.split("\\" + Utils.D_PIPE, 2)[1];
				xmlCompleto.append(strXml);
			}
			else{
				// Without a record 04, freight defaults to modFrete 9.
				xmlCompleto.append("<transp><modFrete>9</modFrete></transp>");
			}

			// Version 4.00 wraps all payments in a single <pag>. Older versions wrap each payment
			// separately.
			if(iVersao.matches("4\\.?00")) {
				xmlCompleto.append("<pag>");
				for(int x = 1; x <= getContadorPagamento(); x++){
					strXml = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", x + "").split("\\" + Utils.D_PIPE, 3)[2];
					xmlCompleto.append(strXml);
				}
				xmlCompleto.append("</pag>");
			}
			else {		
				for(int x = 1; x <= getContadorPagamento(); x++)
				{
					strXml = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", x + "").split("\\" + Utils.D_PIPE, 3)[2];
					xmlCompleto.append("<pag>").append(strXml).append("</pag>");
				}
			}

			strXml = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("06", "");
			strXml = strXml.split("\\" + Utils.D_PIPE, 2)[1];
			xmlCompleto.append(strXml);

			xmlCompleto.append("</infNFe>").append("</NFe>");//Body	

			strXml = Utils.retirarAcentuacao(xmlCompleto.toString());
			String strQRCode;

			// With VersaoNT "0" no QR code is appended.
			if(!cVersaoNT.equals("0") ) {
				String versaoQRCode = pesquisarValor("CONFIGURACAO\\VersaoQRCode", 1, context);

				// Only "2" or "2.00" selects the NT2 QR code generator.
				if(versaoQRCode.matches("2\\.00") || versaoQRCode.matches("2")) {
					//QR CODE 2.00
					strQRCode = fnGerarQRCodeNT2(strXml);
				}
				else {
					strQRCode = fnGerarQRCodeNT(strXml);	
				}
				strXml = xmlCompleto.toString().replace("</NFe>", strQRCode + "</NFe>");
			}
		}

		else if(tipo == 2) {  // Gerar XML Contigencia OffLine

			// Contingency reuses the full tipo 1 build, which also rewrites record 01 and writes
			// EnvioWS.xml once before the final write below.
			String strTempXML = fnGerarXMLEnvio(1);
			String strAux;
			String strRegistro;
			String strNumero;
			String strQRCode;

			strAux = "<dhCont>";
			Calendar gc = new GregorianCalendar();
			TimeZone tz = gc.getTimeZone();
			int nLimitHora = tz.getOffset(System.currentTimeMillis()) / 3600000;		
			String strDataEmi = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
			strAux += strDataEmi.replace(" ", "T") + String.format("%03d", nLimitHora) + ":00" + "</dhCont>";				
			String strJust = "<xJust>" + pesquisarValor("IDE\\xJust", 1, context) + "</xJust>";           
			strRegistro = fnRetornarValorTagXML(strTempXML, "ide");
			// dhCont and xJust are appended after the existing ide content.
			strRegistro = TextJoiner.join(strRegistro, strAux, strJust);

			if( pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context).equals("S")){

				strNumero = pesquisarValor("IDE\\ctgSerie", 1, context);   
				if(fnVerificarSeries("ctgSerie", strNumero) == 1){ 
					strRegistro = fnAlterarValorTagXML(strRegistro, "serie",  strNumero);
					strAux = pesquisarValor("IDE\\ctgNNF", 1, context);   
					strRegistro = fnAlterarValorTagXML(strRegistro, "nNF", strAux);
				}
			}

			strTempXML = fnAlterarValorTagXML(strTempXML, "ide",  strRegistro);
			strRegistro = "9";
			// tpEmis 9 marks offline contingency emission.
			strTempXML  = fnAlterarValorTagXML(strTempXML, "tpEmis", strRegistro);
			// The check digit comes from the access key stored as info 3 by the tipo 1 build.
			strAux = getInfoEstendida(3);
			strRegistro = strAux.substring(strAux.length() - 1, strAux.length());	
			strTempXML =  fnAlterarValorTagXML(strTempXML, "cDV", strRegistro);

			String cVersaoNT;
			cVersaoNT =  pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);//Pega versão notas técnicas
			if(cVersaoNT.equals("15002"))
				cVersaoNT = "3.10";
			else if(Integer.parseInt(cVersaoNT) >= 400)
				cVersaoNT = "4.00";
			// The body is cut between the versao attribute and </infNFe>, so cVersaoNT must be
			// mapped exactly as in tipo 1. infNFe is then rebuilt around it.
			int iIndexXML = strTempXML.indexOf("=\"" + cVersaoNT + "\">");
			String strBody = strTempXML.substring(iIndexXML + ("=\"" + cVersaoNT + "\">").length(), strTempXML.indexOf("</infNFe>"));

			strXml = ArgListFormatter.format(
					"<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe Id=\"",
					"NFe" + strAux, "\" versao=\"", cVersaoNT, "\">")
					.append(strBody)
					.append("</infNFe></NFe>").toString();

			strXml = Utils.retirarAcentuacao(strXml);
			if(!cVersaoNT.equals("0"))
			{
				String versaoQRCode = pesquisarValor("CONFIGURACAO\\VersaoQRCode", 1, context);
	
				if(versaoQRCode.matches("2\\.00") || versaoQRCode.matches("2")) {
					//QR CODE 2.00
					strQRCode = fnGerarQRCodeNT2(strXml);
				}
				else {
					strQRCode = fnGerarQRCodeNT(strXml);	
				}
				strXml = strXml.replace("</NFe>", strQRCode + "</NFe>");
			}
		}

		// Info 1, 2 and 5 are read from the final XML, so contingency series and number are the
		// ones reported.
		String strVNF = Utils.fnRetornarValorTagXML(strXml, "vNF");
		String strNNF = Utils.fnRetornarValorTagXML(strXml, "nNF");
		String strSerie = Utils.fnRetornarValorTagXML(strXml, "serie");

		//Gera a infoEstendida
		setInfoEstendida(1, strVNF);
		setInfoEstendida(2, strNNF);
		setInfoEstendida(5, strSerie);
		// Any previous file is deleted before writing.
		apagarArquivo("EnvioWS.xml", context);
		gerarArquivo(strXml, "EnvioWS.xml", context);

		return strXml;
	}

	/**
	 * Retorna o arquivo para efetuar o Cancelamento da NFC-e.    */
	public String fnGerarXMLCancelamento(String pszNumeroNota,
			String pszSerieNota,
			String pszChaveAcesso,
			String pszInsEstadual,
			String pszMsgCancel,
			boolean bSeparador)
	{

		StringBuffer body = new StringBuffer();
		String strCNPJ = "";
		String strambiente = "";
		/* Montagem do XML de cancelamento */

		body.append("<EnvioEvento><ModeloDocumento>NFCe</ModeloDocumento><Versao>1.00</Versao><Evento><NtfCnpjEmissor>");
		strCNPJ = pesquisarValor("EMIT\\CNPJ", 1, context);
		strambiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
		// Environment 3 is sent as 2.
		if(strambiente.equals("3")) {
			strambiente = "2";
		}

		int nSerie;
		int nNota;

		if(!(Utils.fnTaVazio(pszChaveAcesso))){//caso exista a chave de acesso sera montado a nota a partir dela
			// Series is taken from key positions 22-24 and number from 25-33 (zero-based), so the
			// key needs at least 34 characters. parseInt drops leading zeros, e.g. "001" becomes
			// 1.
			String strSerie = pszChaveAcesso.substring(22, 25);	
			String strNota = pszChaveAcesso.substring(25,34);

			nSerie = Integer.parseInt(strSerie);
			nNota = Integer.parseInt(strNota);
		}
		else{
			nSerie = Integer.parseInt(pszSerieNota);
			nNota = Integer.parseInt(pszNumeroNota);
		}

		// Horário de Verão
		Calendar gc = new GregorianCalendar();
		gc.setTimeZone(TimeZone.getDefault());
		TimeZone tz = gc.getTimeZone();
		// Whole-hour offset with "-" padded, e.g. -3 becomes "-03:00".
		String strTemp = String.valueOf((tz.getOffset(gc.getTimeInMillis()) / 3600000)).replace("-", "-0") + ":00";

		Date agora = new Date(System.currentTimeMillis());
		String strDataEmi = new SimpleDateFormat("yyyy-MM-dd").format(agora);
		String strHoraEmi = new SimpleDateFormat("HH").format(agora);
		String strMinutosEmi = new SimpleDateFormat("mm").format(agora);

		// Horario do evento: 5 segundos antes do horario atual
		int nSegundosEmi = Integer.valueOf(new SimpleDateFormat("ss").format(agora));
		if(nSegundosEmi < 5) {
			nSegundosEmi = (nSegundosEmi - 5) + 60;

			int minuto = Integer.valueOf(strMinutosEmi);
			int hora = Integer.valueOf(strHoraEmi);
			if(minuto == 0) {
				minuto = 59;
				hora = (hora - 1);
				if(hora < 0) {
					hora = 23;
					strDataEmi = new SimpleDateFormat("yyyy-MM-dd").format(new Date(agora.getTime() - 5000));
				}
			}
			else {
				minuto = minuto - 1;  
			}

			strDataEmi = StringBuilderAppender.append(strDataEmi, "T")
					.append(fnFormatarValor("%02d", Integer.valueOf(hora))).append(":")
					.append(fnFormatarValor("%02d", Integer.valueOf(minuto))).append(":")
					.append(fnFormatarValor("%02d", Integer.valueOf(nSegundosEmi))).toString();
		}
		else {
			strDataEmi = strDataEmi + "T" + 
					strHoraEmi + ":" +
					strMinutosEmi + ":" +	
					fnFormatarValor("%02d", Integer.valueOf(nSegundosEmi - 5));
		}

		body.append(strCNPJ).append("</NtfCnpjEmissor><NtfNumero>").
		append(nNota).append("</NtfNumero><NtfSerie>").append(nSerie).
		append("</NtfSerie><tpAmb>").append(strambiente).append("</tpAmb>");	

		if(!Utils.fnTaVazio(pszChaveAcesso))
			TagWriter.write(body, "<ChaAcesso>", pszChaveAcesso, "</ChaAcesso>");

		TagSequenceWriter.write(body, "<EveInf><EveDh>",
				strDataEmi,
				"</EveDh><EveFusoHorario>",
				strTemp)
		.append("</EveFusoHorario><EveTp>110111</EveTp>")
		.append("<EvenSeq>1</EvenSeq><Evedet><EveDesc>Cancelamento</EveDesc>");

		if(!Utils.fnTaVazio(pszMsgCancel))
			TagWriter.write(body, "<EvexJust>", pszMsgCancel, "</EvexJust>");
		else
			body.append("<EvexJust>Cancelamento de NFCe</EvexJust>");

		// EvenProt is written only when bSeparador is false and pszInsEstadual is not empty.
		if((bSeparador != true) &&(!(Utils.fnTaVazio(pszInsEstadual))))
			TagWriter.write(body, "<EvenProt>", pszInsEstadual, "</EvenProt>");

		body.append("</Evedet></EveInf></Evento></EnvioEvento>");	

		String xml = body.toString();			

		String strLocalArquivo = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, context);	
		// The previous cancellation file is removed before the new one is saved under
		// LocalArquivos.
		fnApagarLocalArquivo("XMl_Cancelamento.xml", context);
		fnGravarLocalArquivo(xml, "XMl_Cancelamento", ".xml", strLocalArquivo, 1, context);//salva o xml de cancelamento

		return xml;
	}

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


    //Obtem o estado atual da NF.
    public int fnRetornarEstadoNFCe() {
        int estado = 0;
        String retorno;

        try {
            retorno = pesquisarValor("CONFIGURACAO\\EstadoCFe", 1, context);
            // A non-numeric state throws NumberFormatException, which passes through; only lookup
            // failures become -1.
            estado = Integer.valueOf(retorno);
        } catch (TelleviaException e) {
            throw new TelleviaException(-1, "Erro ao verificar estado da nota");
        }

        return estado;
    }


    //Preenche o XML de consulta.
    public String fnGerarConsulta(String tipoConsulta, String numInicial, String numFinal, String serie, String chaveAcces, int posicao) {
        Op_XmlConsulta xmlConsulta = new Op_XmlConsulta();
        String xmlConsul;

        /****DADOS EMITENTES**********/
        //Pesquisa o CNPJ do emitente no arquivo de configuração.
        String cnpj = pesquisarValor("EMIT\\CNPJ", 1, context);

        //Identificar o Ambiente
        String ambiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);

        try {
            //Preenche a consulta por data.
            if (tipoConsulta.equals("DATA")) {
                if (numInicial.trim().isEmpty() || numFinal.trim().isEmpty())
                    throw new TelleviaException(-99, "Para consulta por DATA deve ser informado valor da data inicial e final do intervalo de pesquisa");
                else {
                    // The input must be ddMMyyyy with at least 8 characters. It becomes
                    // yyyy-MM-ddT00:00:01, and a shorter string throws
                    // StringIndexOutOfBoundsException, which the catch below does not handle.
                    numInicial = numInicial.substring(4, 8) + "-" + numInicial.substring(2, 4) + "-" + numInicial.substring(0, 2) + "T" + "00:00:01";

                    // The end time is 23:59:59 so that the whole final day falls inside the range.
                    numFinal = numFinal.substring(4, 8) + "-" + numFinal.substring(2, 4) + "-" + numFinal.substring(0, 2) + "T" + "23:59:59";

                    xmlConsul = xmlConsulta.preencherXmlConsultaNFCe("NFCe", "0", "0", "0", "", numInicial, numFinal, cnpj, ambiente, context);
                }
            } //Preenche a consulta por chave de acesso
            else if (tipoConsulta.equals("CHAVE")) {
                if (chaveAcces.trim().isEmpty())
                    throw new TelleviaException(-99, "Para consulta por CHAVE DE ACESSO deve ser informado a chave de acesso");

                else {
                    xmlConsul = xmlConsulta.preencherXmlConsultaNFCe("NFCe", "0", "0", "0", chaveAcces, "", "", cnpj, ambiente, context);
                }
            } else if (tipoConsulta.equals("NUM")) {
                if (numInicial.trim().isEmpty() || (numFinal.trim().isEmpty() || serie.trim().isEmpty()))
                    throw new TelleviaException(-99, "Para consulta por NUM deve ser informado valor inicial, final e a serie a consultar");
                else
                    xmlConsul = xmlConsulta.preencherXmlConsultaNFCe("NFCe", numInicial, numFinal, serie, "", "", "", cnpj, ambiente, context);
            } else
                xmlConsul = xmlConsulta.preencherXmlConsultaNFCe("NFCe", "0", "0", "", "", "", "", cnpj, ambiente, context);

        } catch (
                TelleviaException e) {
            throw e;
        }

        return xmlConsul;
    }

    //Lê o arquivo .ctg ou descriptografa passando o numero e serie da nota.
    public String fnConsultarContingencia(String num, String serie, String chaveAcess) {
        String desc = "";
        f1.b_2 xdb = new f1.b_2(0);
        l_2 root;
        l_2 infNFe;
        b_2 atributos;
        a_2 chaveCTG;
        String chavLimpa;
        int numNF = 0;
        int serieCTG = 0;

        try {
            // A limit of 0 decrypts every .ctg file; index 0 of the result holds the decrypted
            // contents. With no files this throws code 0.
            String[] nomeArquiv = procuraDescripto(0, ".ctg").get(0);

            for (int i = 0; i < nomeArquiv.length; i++) {
                desc = nomeArquiv[i].trim();
                // CR and LF are removed before parsing; the first child of the root is taken as
                // infNFe.
                desc = desc.replace("\r", "");
                desc = desc.replace("\n", "");

                StringReader strrdr = new StringReader(desc);
                root = xdb.a(strrdr).c();
                infNFe = root.g().get(0);

                //Busca o atributo Id do primeiro elemento filho.
                if (infNFe.f != null) {
                    atributos = infNFe.f();
                    int posId = atributos.a("Id", s_2.d);
                    if (posId >= 0)
                        chaveCTG = atributos.a[posId];
                    else
                        chaveCTG = null;
                } else
                    chaveCTG = null;

                // Relies on the attribute's text form being [Attribute: Id="NFe..."]; stripping
                // "NFe" and that wrapper leaves the bare access key, which is then compared with
                // chaveAcess and cut by position.
                chavLimpa = chaveCTG.toString().replace("NFe", "");
                chavLimpa = chavLimpa.replace("[Attribute: Id=\"", "");
                chavLimpa = chavLimpa.replace("\"]", "");

                //Guarda o número da nota no arquivo .ctg
                numNF = Integer.valueOf(chavLimpa.substring(25, 34));
                serieCTG = Integer.valueOf(chavLimpa.substring(22, 25));

                // The access key is checked first. The number and series are compared only when
                // both num and serie are non-empty. A non-numeric num or serie throws, and that is
                // reported as -1.
                if (chavLimpa.equals(chaveAcess)) {
                    return desc;
                } else if (!num.isEmpty() && (!serie.isEmpty() && (numNF == Integer.valueOf(num) && serieCTG == Integer.valueOf(serie)))) {
                    return desc;
                }
            }

        } catch (Exception e) {
            // Every failure in the search, including parse and number errors, is reported as code
            // -1 with the original message.
            throw new TelleviaException(-1, e.getMessage());
        }
        return null;
    }

    //Método responsável por buscar a URL do QR CODE ONLINE
    public int fnUrlQrCode(char[] DataHora) {
        try {
            int retorno = retornarValorTag("NFCE\\urlQRCode", DataHora, 1, context);
            // Any result other than 1 is thrown with that result as the error code.
            if (retorno != 1)
                throw new TelleviaException(retorno, "Erro ao retornar URL do QRCODE");
        } catch (
                TelleviaException e) {
            throw e;
        }

        return 1;
    }

    //Método que guarda as mensagens em parametrosAdicionais para uso na geração do layout
    public int fnMensagemPromocional(String mensagemCont, String mensagemPromo) {
        try {
            // A null message throws NullPointerException here, which the catch does not handle.
            if (mensagemCont.equals("") && mensagemPromo.equals(""))
                throw new TelleviaException(-99, "Pelo menos um parametro deve ser preenchido");

            //Checa tamanho da mensagem Promocional e Contingencia
            if (!mensagemCont.equals("") && (mensagemCont.length() >= 1 && mensagemCont.length() <= 5000))
                parametrosAdicionais.put("MSGCONT", mensagemCont);
            if (!mensagemPromo.equals("") && (mensagemPromo.length() >= 1 && mensagemPromo.length() <= 5000))
                parametrosAdicionais.put("MSGPROMO", mensagemPromo);
        } catch (TelleviaException e) {
            // Every validation error is reported as -100 whatever its inner code.
            throw new TelleviaException(-100, e.getMessage());
        }
        return 1;
    }


    //Faz checagem do status da ultima venda impressa atraves da marca impressora.
    public int fnStatusImpressora(String dados, String impressora) {
        Formatacao imp = null;

        //Instancia o objeto referente a impressora.
        if (impressora.equals("TELLEVIA"))
            imp = new Tellevia(context);
        else if (impressora.equals("DATEC250") || impressora.equals("DATEC350"))
            imp = new Datec_350(context);
        else if (impressora.equals("DARUMADR2100"))
            imp = new Tellevia_2100(context);

        //Retorna o status da ultima impressão realizada.
        HashMap result = imp.identificaStatus(dados);

        //Inicializada a variavel como Operacional (1)
        int statusImpressora = 1;

        //Verifica se a impressora esta operacional.
        if (!result.get("IMP").equals("OPERACIONAL"))
            statusImpressora = 0;

        //Verifica status do papel.
        if (result.get("PAPEL") != null && result.get("PAPEL").equals("POUCO")) {
            // Low paper reports -49 only when the printer is operational; otherwise the result
            // stays 0.
            if (statusImpressora != 0)
                statusImpressora = -49;
            else
                statusImpressora = 0;
        }

        // No paper overrides every other state with -51. Results: 1 operational, 0 not
        // operational, -49 low paper, -51 no paper.
        if (result.get("PAPEL") != null && result.get("PAPEL").equals("SEM"))
            statusImpressora = -51;

        return statusImpressora;
    }

    //Método que separa informações da NF em contingencia nos arrays informados.
    public int fnSepararInfoContingenciaUnit(String xml, char[] cnpj, char[] serieNf, char[] numNf, char[] prot, char[] chave, char[] status) {
        String cnpjEmit, serie, num, protocolo, chaveAcess, situacao;

        cnpjEmit = pesquisarValor("EMIT\\CNPJ", 1, context);

        serie = fnRetornarValorTagXML(xml, "DocSerie");
        num = fnRetornarValorTagXML(xml, "DocNumero");
        protocolo = fnRetornarValorTagXML(xml, "DocProtocolo");
        chaveAcess = fnRetornarValorTagXML(xml, "DocChaAcesso");
        situacao = fnRetornarValorTagXML(xml, "SitCodigo");

        // An empty value leaves the caller's array unchanged, so earlier contents remain; the
        // method always returns 1.
        if (!fnTaVazio(cnpjEmit))
            fnStringToChar(cnpjEmit, cnpj);

        if (!fnTaVazio(serie))
            fnStringToChar(serie, serieNf);

        if (!fnTaVazio(num))
            fnStringToChar(num, numNf);

        if (!fnTaVazio(protocolo))
            fnStringToChar(protocolo, prot);

        if (!fnTaVazio(chaveAcess))
            fnStringToChar(chaveAcess, chave);

        if (!fnTaVazio(situacao))
            fnStringToChar(situacao, status);

        return 1;
    }

    //Método que gera e salvar layout da danfe em formato .bin e cria o PDF.
    public void gerarArquivoFormatado_Nfce(String cf, String protocolo, StringBuffer danfe, String impressora, String data, int escala) {

        try {
            objlay = new Layout();

            //Extrai os dados da nota e preenche o buffer E instacia o layout da NFC-e
            objlay.inicializaProcesso(impressora, cf, "", protocolo,context);

            // Index 7 of retIde is read as the saved layout number; 9 produces two copies of the
            // DANFE.
            int layoutSalvo = Integer.valueOf(objlay.retIde.get(7));

            //Checa se a nota é modelo 9, se for sim, gera as 2 vias dela.
            if (layoutSalvo == 9) {
                objlay.fnGerarLayoutNFCe(danfe, parametrosAdicionais, escala, false,context);
                // trataLayoutNonus finds the second copy by a run of 26 dashes, which this 48-dash
                // line contains; a separator shorter than 26 dashes would no longer split the two
                // copies.
                danfe.append("\n------------------------------------------------\n");
                objlay.fnGerarLayoutNFCe(danfe, parametrosAdicionais, escala, true,context);
            } else
                objlay.fnGerarLayoutNFCe(danfe, parametrosAdicionais, escala, false,context);

            apagarArquivo("ultimaDanfe.bin",context);

            gerarArquivo(String.valueOf(danfe), "ultimaDanfe.bin",context);

            //Pesquisa se o usuario deseja salvar a danfe em PDF.
            String config = pesquisarValor("CONFIGURACAO\\SalvarDanfePDF", 1,context);

            if (config.equals("1")) {
                // The PDF uses its own buffer, and its two copies have no separator between them.
                StringBuffer danfePDF = new StringBuffer();
                String chaveNF = pesquisarValor("NFCE\\ChaveAcesso", 1,context);
                String urlPDF = pesquisarValor("NFCE\\urlQRCode", 1,context);

                if (layoutSalvo == 9) {
                    objlay.fnGerarLayoutNFCePDF(danfePDF, parametrosAdicionais, escala, false, context);
                    objlay.fnGerarLayoutNFCePDF(danfePDF, parametrosAdicionais, escala, true, context);
                } else
                    objlay.fnGerarLayoutNFCePDF(danfePDF, parametrosAdicionais, escala, false, context);

                String nomeArquivo = chaveNF + "_DANFE";
                gerarPdf(danfePDF.toString(), nomeArquivo, urlPDF, layoutSalvo, context);
            }

            //Limpando o parametros adicionais
            parametrosAdicionais = new HashMap<>();
        } catch (TelleviaException e) {
            throw e;
        }
    }

    //Gera o QRCode a partir do XML da NFCe.
    public String gerarQRCodeNFCe(String chaveAcess, String protocolo, String dataHora, String impressora) {
        try {
            objlay = new Layout();

            //Verifica se o ultimo retorno do webservice indica nota autorizada
            if (!retWS[9].equals("100"))
                if (!retWS[9].equals("101"))
                    if (!retWS[9].equals("102"))
                        if (!retWS[9].equals("105"))
                            if (!retWS[9].equals("109"))
                                if (!retWS[9].equals("150"))
                                    throw new TelleviaException(-1, "Erro ao gerar QRCODE");

            int statusInicializar = objlay.inicializaProcesso(impressora, chaveAcess, protocolo, dataHora,context);

            return objlay.gerarQRCodeXMl(statusInicializar,context);
        } catch (TelleviaException e) {
            throw e;
        }
    }

    //Gera PDF a partir do xml da NFC-e.
    public String gerarArquivoFormatadoPDF_Nfce(String cf, String protocolo, StringBuffer danfe) {
        try {
            int statusInicializar;
            objlay = new Layout();

            //Extrai os dados da nota e preenche o buffer E instacia o layout da NFC-e
            statusInicializar = objlay.inicializaProcesso("TELLEVIA", cf, "", protocolo,context);
            String xmlPdf = "";

            xmlPdf = objlay.xmlVendaSemFormatacao(danfe, 1, statusInicializar, parametrosAdicionais,context);

            if (xmlPdf.isEmpty())
                throw new TelleviaException(-1, "Erro ao gerar PDF");

            return xmlPdf;
        } catch (TelleviaException e) {
            throw e;
        }
    }

    //Gera e imprime layout para cancelamento de uma NFC-e
    public int cancelarNFCe(String num, String serie, String chaveAcess, String prot, StringBuffer layoutCanc, String impressora, boolean isContingencia) {
        String[] param = {num, serie, chaveAcess, prot};
        int contPreen = 0;
        int contVaz = 0;

        //Verifica quais parametros tem valor.
        for (int i = 0; i < 4; i++) {
            if (fnTaVazio(param[i]))
                contVaz++;
            else
                contPreen++;
        }

        objlay = new Layout();

        objlay.inicializaProcesso(impressora,context);

        //Seleciona método caso tenha parametros vazios.
        if (!isContingencia) {
            // Outside contingency, 3 or 4 filled fields use the values given. All 4 empty reads
            // the last note from the configuration. 1 or 2 filled throws -99.
            if (contPreen == 4 || contPreen == 3)
                objlay.fnGerarLayoutCancelamentoNFCe(layoutCanc, num, serie, chaveAcess, prot, false,context);
            else if (contVaz == 4) {
                String nNF = "", Serie = "", chave = "", protocol = "";

                nNF = pesquisarValor("IDE\\nNF", 1,context);
                Serie = pesquisarValor("IDE\\Serie", 1,context);
                protocol = pesquisarValor("NFCE\\ProtocoloAutorizacao", 1,context);
                chave = pesquisarValor("NFCE\\ChaveAcesso", 1,context);

                objlay.fnGerarLayoutCancelamentoNFCe(layoutCanc, nNF, Serie, chave, protocol, false,context);

                if (layoutCanc.length() == 0)
                    throw new TelleviaException(-1, "Erro ao gerar layout de impressao de cancelamento");
            } else
                throw new TelleviaException(-99, "Favor preencher os parametros corretamente");
        } else {
            // In contingency the protocol is never passed on. 2 or 3 filled fields use the values
            // given, and all 4 empty reads the last note from the configuration.
            if (contPreen == 3 || contPreen == 2)
                objlay.fnGerarLayoutCancelamentoNFCe(layoutCanc, num, serie, chaveAcess, "", true,context);
            else if (contVaz == 4) {
                String nNF = "", Serie = "", chave = "";

                nNF = pesquisarValor("IDE\\nNF", 1,context);
                Serie = pesquisarValor("IDE\\Serie", 1,context);
                chave = pesquisarValor("NFCE\\ChaveAcesso", 1,context);

                objlay.fnGerarLayoutCancelamentoNFCe(layoutCanc, nNF, Serie, chave, "", true,context);

                if (layoutCanc.length() == 0)
                    throw new TelleviaException(-1, "Erro ao gerar layout de impressao de cancelamento");
            }
        }

        String salvar = pesquisarValor("CONFIGURACAO\\SalvarDanfePDF", 1,context);

        //Verifica se o cancelamento tem de ser salvo em PDF
        if (salvar.equals("1")) {
            StringBuffer cancelPDF = new StringBuffer();
            String cnpj = pesquisarValor("EMIT\\CNPJ", 1,context);
            String nomeArquivo = cnpj + num + serie + "_DANFE";

            objlay.fnGerarLayoutCancelamentoNFCePDF(cancelPDF, num, serie, chaveAcess, prot, isContingencia,context);

            gerarPdf(cancelPDF.toString(), nomeArquivo, "", 5,context);
        }

        // The cancellation layout replaces the last DANFE stored in ultimaDanfe.bin.
        apagarArquivo("ultimaDanfe.bin",context);
        gerarArquivo(String.valueOf(layoutCanc), "ultimaDanfe.bin",context);

        return 1;
    }

    //Método responsável por separar em array o layout NonUS (NFC-e),
    //deixando cada parte em um indice diferente.
    public String[] trataLayoutNonus(String layout) {
        String[] layoutFragmentado = new String[4];
        String layoutAux = "";
        int posInicialAux = 0;
        int posFinalAux = 0;

        //Indice 0 de layoutFragmentado sempre sera o cabeçalho + os itens.
        layoutFragmentado[0] = layout.substring(0, layout.indexOf("QR Code") + 7);

        //Verifica se o layout tem o casos de 2 vias, se sim, quebra a string.
        if ((posFinalAux = layout.indexOf("--------------------------")) != -1) {
            // Skips 27 characters from the start of the dash run, so if the run starts at 500 the
            // second copy is read from 527 onward.
            posInicialAux = posFinalAux + 27;
            layoutAux = layout.substring(posInicialAux);

            posFinalAux = layoutAux.indexOf("QR Code") + 7;

            layoutFragmentado[2] = layoutAux.substring(0, posFinalAux);
            layoutFragmentado[3] = layoutAux.substring(posFinalAux);
        } else//Caso seja uma layout nao e de 2 vias
            posInicialAux = layout.length();

        // Index 1 is the text between the first "QR Code" and the separator, or up to the end for
        // a single copy. Indices 2 and 3 stay null when there is only one copy.
        layoutFragmentado[1] = layout.substring(layoutFragmentado[0].length(), posInicialAux);
        layoutFragmentado[1] = layoutFragmentado[1].replace("--------------------------", "");

        return layoutFragmentado;
    }

    //Gera o layout de cancelamento a partir do xml de cancelamento e do protocolo do evento
    public int gerarArquivoFormatadoCancNFCe(String xmlCanc, String protEvento, StringBuffer danfeCanc, String impressora, boolean isContingencia) {

        Op_XmlCanc cancelamento = new Op_XmlCanc();
        String prot = null;

        //Pega informações do xml de cancelamento
        String[] param = cancelamento.separarInfo(cancelamento.fnLerXmlCanc(xmlCanc,context));

        // When there is no protEvento, prot stays null. Missing <nProt> tags, or a protocol of
        // exactly "0", fall back to the DocProtocolo tag after the extended information is filled.
        if (protEvento != null) {
            protEvento = protEvento.replace("\r\n", "");
            protEvento = protEvento.trim();

            int posInicio = protEvento.indexOf("<nProt>");
            int posFinal = protEvento.indexOf("</nProt>");

            if (posInicio != -1 && posFinal != -1)
                prot = protEvento.substring(posInicio, posFinal).replace("<nProt>", "");
            else
                prot = "0";

            if (prot.equals("0")) {
                fnPreencherInfoEstendida();
                prot = fnRetornarValorTagXML(protEvento, "DocProtocolo");
            }
        }
        // Index 3 carries the access key into cancelarNFCe; it is taken from the event protocol
        // only when the cancellation XML lacks it.
        if (param[3] == null && protEvento != null) {
            param[3] = fnRetornarValorTagXML(protEvento, "DocChaAcesso");
        }

        //Gera o layout do cancelamento, caso nao seja em contingencia, utilizando os dados recebidos no protocolo
        int val = 0;

        if (!isContingencia)
            val = cancelarNFCe(param[0], param[1], param[3], prot, danfeCanc, impressora, isContingencia);
            //Cancelamento em contingencia nao retorna o protocolo
        else
            val = cancelarNFCe(param[0], param[1], param[3], "", danfeCanc, impressora, isContingencia);

        // cancelarNFCe has already written this same layout to ultimaDanfe.bin.
        gerarArquivo(String.valueOf(danfeCanc), "ultimaDanfe.bin",context);

        return val;
    }

    public void GerarXmlAuxiliar() {
        try {
            xmlAuxi.GerarXmlAuxiliar(context);
        } catch (TelleviaException e) {
            throw e;
        }
    }

    public String contingenciaCanc(String xmlCanc) {
        String xmlCancelamento = null;

        try {
            Op_XmlCanc cancelamento = new Op_XmlCanc();
            d_2 xmlw = new d_2();
            xmlmodel.XmlDocument documentoCanc;
            String[] param;
            String caminhoChaveXmlCanc;

            //Preenche o xml
            documentoCanc = cancelamento.fnLerXmlCanc(xmlCanc,context);

            //Grava a infomacao da contencia.
            Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1,context);

            //Pega parametros do xml de cancelamento
            param = cancelamento.separarInfo(documentoCanc);

            //Preenche a string para criptografia do xml
            xmlCancelamento = xmlw.a(documentoCanc).replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");

            if (xmlCancelamento.isEmpty()) {
                throw new TelleviaException(-1, "Erro ao XML de cancelamento em contingencia");
            }

            // The file name is param[2]_param[1]param[0].ctgCanc.
            caminhoChaveXmlCanc = param[2] + "_" + param[1] + param[0] + ".ctgCanc";

            //Criptografa o xml de cancelamento
            fnCriptografarContOff(xmlCancelamento, caminhoChaveXmlCanc, param[2]);

        } catch (TelleviaException e) {
            throw e;
        }

        return xmlCancelamento;
    }

    public int verificaCodigo(int tipoXML, String XMLRetorno) {
        f1.b_2 xdb = new f1.b_2(0);
        l_2 xmlSitu;
        String XMLMig = "";

        try {
            // Types 1 and 2 are parsed as they arrive; any other type is wrapped in <migrate> so
            // several top-level elements still form one document. Any failure, including a missing
            // Situacao or a non-numeric SitCodigo, becomes -1.
            if (tipoXML == 1 || tipoXML == 2) {
                //Preenche o xml quando ha mais de 1 retorno.
                xmlSitu = xdb.a(new StringReader(XMLRetorno)).c();
            } else {
                //Coloca em um xml migrate para facilitar parser.
                XMLMig = "<migrate>";
                XMLMig += XMLRetorno;
                XMLMig += "</migrate>";

                //Preenche o xml quando nao ha mais de 1 retorno.
                xmlSitu = xdb.a(new StringReader(XMLMig)).c();
            }

            xmlSitu = xmlSitu.a("Situacao", s_2.d);

            return Integer.valueOf(xmlSitu.c("SitCodigo"));
        } catch (Exception ex) {
            throw new TelleviaException(-1, "Erro ao verificar codigo do retorno do webservice");
        }
    }


    //Preenche os arrays com as informações da nota e do retorno do webservice.
    public void separarInfoCont(String xmlErro, String xmlRetorno, int numAssinaturas, char[] cnpjEmit, char[] serie, char[] numero, char[] protocolo, char[] chave, char[] situacao) {
        Op_XmlContingencia conting = new Op_XmlContingencia(context);

        //Preenche cnpj, serie e numero da NF a partir do xml
        conting.sepraraInfoXML(xmlErro, cnpjEmit, serie, numero);

        //Coloca em um xml migrate para facilitar parser
        String XMLMig = "";
        XMLMig = "<migrate>";
        XMLMig += xmlRetorno;
        XMLMig += "</migrate>";

        f1.b_2 xdb = new f1.b_2(0);
        l_2 xmlElementRetorno;
        Exception ex = null;
        String chave_ = "";
        // Any parse or lookup failure here ends the method without an error; arrays filled before
        // the failure keep their new values and the rest stay unchanged.
        try {
            // With 1 or 2 signatures the response is a single document carrying its own
            // DocChaAcesso. Otherwise the response is wrapped, and the key comes from the
            // configuration.
            if (numAssinaturas == 1 || numAssinaturas == 2) {
                //Preenche o xml
                xmlElementRetorno = xdb.a(new StringReader(xmlRetorno)).c();

                chave_ = xmlElementRetorno.c("DocChaAcesso");
            } else {
                //Preenche o xml
                xmlElementRetorno = xdb.a(new StringReader(XMLMig)).c();

                chave_ = pesquisarValor("NFCE\\ChaveAcesso", 1,context);
                chave_ = chave_.trim();
            }

            char[] chaveDocumento = chave_.toCharArray();

            l_2 xmlSituacao = xmlElementRetorno.a("Situacao", s_2.d);
            char[] codSituacao = xmlSituacao.c("SitCodigo").toCharArray();
            char[] protocoloErro = xmlElementRetorno.c("DocProtocolo").toCharArray();

            //Verifica se o status da nota esta autorizada conforme sefaz.
            String statusNota = String.valueOf(codSituacao);
            // The protocol is copied only for codes 100, 101, 102 and 150; for any other situation
            // the protocolo array keeps its previous content.
            if (statusNota.equals("100"))
                fnCharToChar(protocoloErro, protocolo);
            else if (statusNota.equals("101"))
                fnCharToChar(protocoloErro, protocolo);
            else if (statusNota.equals("102"))
                fnCharToChar(protocoloErro, protocolo);
            else if (statusNota.equals("150"))
                fnCharToChar(protocoloErro, protocolo);

            //Preenche as informações com chave, codigo situacao e protocolo
            fnCharToChar(codSituacao, situacao);
            fnCharToChar(chaveDocumento, chave);
        } catch (Exception ex2) {
            ex = ex2;
        }
    }

    //Verifica arquivo do mesmo tipo da extensao informada e descriptografa o primeiro.
    public String[] procuraDescripto(String extensao) {
        ArrayList<byte[]> conteudoArquivos = new ArrayList<>();
        String[] desc = new String[2];
        String cnpj;
        String[] nomeArquiv = lerArquivosMesmaExt(extensao, conteudoArquivos,context);

        //Verificar se tem alguma nota armazenada.
        if (nomeArquiv[0] != null) {
            //Pega CNPJ do Emitente
            cnpj = pesquisarValor("EMIT\\CNPJ", 1,context);

            //Descriptografa a 1 nota da lista
            desc[0] = fnDescriptografarContOff(conteudoArquivos.get(0), cnpj);
            desc[1] = nomeArquiv[0];
        } else
            throw new TelleviaException(0, "Nao existem notas em contingencia");

        return desc;
    }

    //Método que preenche o array de string do conteudo dos arquivos
    //lidos e descriptografados.
    public ArrayList<String[]> procuraDescripto(int valorLimite, String extensao) {
        ArrayList<byte[]> conteudoArquivos = new ArrayList<>();
        ArrayList<String[]> resultConteudo = new ArrayList<>();
        String[] nomeArquivos, tmpResultDescript;
        String cnpj;

        //Captura o nome dos arquivos do mesmo tipo da extensão informada.
        nomeArquivos = lerArquivosMesmaExt(extensao, conteudoArquivos,context);

        //Verificar se tem alguma nota armazenada.
        if (nomeArquivos[0] != null) {
            //Pega CNPJ do Emitente
            cnpj = pesquisarValor("EMIT\\CNPJ", 1,context);

            //Verifica se caso valor limite seja maior que quantidade de arquivos.
            if (valorLimite == 0 || valorLimite > conteudoArquivos.size())
                valorLimite = conteudoArquivos.size();

            //Inicializa o tamanho da array da quantidade de arquivos.
            tmpResultDescript = new String[valorLimite];

            //Descriptografa a notas
            for (int cont = 0; cont < valorLimite; cont++) {
                tmpResultDescript[cont] = fnDescriptografarContOff(conteudoArquivos.get(cont), cnpj);
            }

            //grava o resultado descriptografado.
            resultConteudo.add(tmpResultDescript);
            //grava o nomes dos arquivos encontrados.
            resultConteudo.add(nomeArquivos);
        } else
            throw new TelleviaException(0, "Nao existem notas em contingencia");

        return resultConteudo;
    }

    /**
     * Classe utilizada para processar funções específicas do objeto NFC-e
     */

    /**
     * Consulta uma NFC-e para reimpressão.
     *
     * @param nNotaFiscal Número da nota
     * @param serie       Série da nota
     * @param chave       Chave de acesso; se os três parâmetros forem vazios, usa a última chave gravada
     */
    public String consultaNFCe_ReImprimir(String nNotaFiscal, String serie, String chave) {
        Op_XmlConsulta nfceOp = new Op_XmlConsulta();

        try {
            String cABRIRTAGCONSULTA = "NFCe";
            String cProtocolo = "";
            String versaoDados = "";

            // A key may be given alone, but the number and series must be given together. If all
            // three are empty, the last key stored by montarChaveAcesso is used.
            if (!nNotaFiscal.equals("") || !serie.equals("") || !chave.equals("")) {
                if (!nNotaFiscal.equals("") && serie.equals("") || nNotaFiscal.equals("") && !serie.equals("")) {
                    throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
                }
            } else {
                chave = pesquisarValor("NFCE\\ChaveAcesso", 1, context);
            }
            String xml_data = nfceOp.preencherXmlConsultaNFCe(cABRIRTAGCONSULTA, nNotaFiscal, nNotaFiscal, serie, chave, cProtocolo, versaoDados,
                    pesquisarValor("EMIT\\CNPJ", 1, context), pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context), context);

            return xml_data;

        } catch (TelleviaException e) {
            // Any TelleviaException, including the -99 above, reaches the caller as -2 with its
            // original message.
            throw new TelleviaException(-2, e.getMessage());
        }
    }

    /**
     * Função utilizada para gerar os comprovantes TEF.
     *
     * @param arquivoEnvio                 Nome do arquivo de envio.
     * @param tipoDeRelatorioQueSeraGerado Quantidade de vezes que o conteúdo é repetido.
     */
    public String geraLayoutTef(String arquivoEnvio, int tipoDeRelatorioQueSeraGerado) {

        String retorno = "";
        String cLinhasQueContenhamAsepas = "";

        String conteudoArquivo = fnLerArquivoTexto(arquivoEnvio, context);
        String strArray_retTEF[] = conteudoArquivo.split("\n");

        StringBuffer tmp1 = new StringBuffer("");

        for (int i = 0; i < strArray_retTEF.length; i++) {

            if (strArray_retTEF[i].contains("\"")) {

                // Each line is kept from its first double quote to the end, including the trailing
                // "\r" left by splitting on "\n". Lines without a quote are dropped.
                cLinhasQueContenhamAsepas = strArray_retTEF[i].substring(strArray_retTEF[i].indexOf("\""), strArray_retTEF[i].length());
                tmp1.append(cLinhasQueContenhamAsepas);
            }
        }

        // A count of zero or less leaves retorno empty here and in the loop below, so the result
        // is an empty string.
        for (int i = 0; i < tipoDeRelatorioQueSeraGerado; i++) {
            retorno = StringBufferFactory.of(retorno).append(String.valueOf(tmp1)).toString();
        }

        // Sem linhas entre aspas, repete o arquivo inteiro
        if (retorno.equals("")) {
            for (int i = 0; i < tipoDeRelatorioQueSeraGerado; i++) {
                retorno = CsrtKeyComposer.concat(CsrtKeyComposer.concat(retorno, conteudoArquivo), "\n\n\n\n");
            }
        }

        // Quotes are removed only after the lines were selected by them. For example, `
        // "TEXTO"\r` becomes `TEXTO\r\n`.
        retorno = retorno.replace("\r", "\r\n");
        retorno = retorno.replace("\"", "");

        return retorno;
    }

    /**
     * Atualiza um arquivo XML com os pares respondidos.
     *
     * @param xml         Caminho do arquivo a editar/atualizar.
     * @param sValoresPar Pares separados por ";", com "IGUAL" ("=") separando tag e valor.
     * @return O resultado do arquivo XML atualizado
     */
    public String atualizarXML(String xml, String sValoresPar) {
        k_2 doc;
        f1.b_2 docBuilder = new f1.b_2(0);
        d_2 xmlWriterRetorno = new d_2();
        l_2 raiz;
        l_2 ele;
        s_2 att;
        HashMap<String, String> aInfo;

        try {
            String xml_data = fnLerArquivoTexto(xml, context);
            doc = docBuilder.a(new StringReader(xml_data));
            raiz = doc.c();
            att = raiz.d;

            // Every pair's tag path is applied starting from ele, reached through NFe and then
            // infNFe under the root.
            ele = raiz.a("NFe", att).a("infNFe", att);

            // Each pair is split at its first "=", so a value may itself contain "=" but not ";".
            // A pair without "=" makes indexOf return -1, substring throws, and the method reports
            // -1.
            String linhas[] = sValoresPar.split(";");
            int p_igual = 0;

            for (int l = 0; l < linhas.length; l++) {
                p_igual = linhas[l].indexOf("=");

                aInfo = Utils.identificaTags(linhas[l].substring(0, p_igual));

                // Only tag paths of 2, 3 or 4 parts are applied. A pair with any other part count
                // is skipped without error.
                if (aInfo.size() == 4)
                    ele.a(aInfo.get("0"), att).a(aInfo.get("1"), att).a(aInfo.get("2"), att).a(aInfo.get("3"), att).e(
                            linhas[l].substring(p_igual + 1));
                else if (aInfo.size() == 3)
                    ele.a(aInfo.get("0"), att).a(aInfo.get("1"), att).a(aInfo.get("2"), att).e(linhas[l].substring(p_igual + 1));
                else if (aInfo.size() == 2)
                    ele.a(aInfo.get("0"), att).a(aInfo.get("1"), att).e(linhas[l].substring(p_igual + 1));
            }

            //REMOVER TAGS ABAIXO
            int id = 1;
            // Position 1 is the second entry of the list, so this depends on the element order in
            // the file. The edits from the pairs are made before this step.
            h_2.c_2 xmlNfe = raiz.a("NFe", att).g();
            l_2 xmlDados = xmlNfe.get(id);
            xmlDados.e();

            raiz.a("protNFe", att).e();

            String xml_temp = xmlWriterRetorno.a(doc);

            // Dropping everything before "<NFe" and the closing "</nfeProc>" makes NFe the
            // outermost element when the text is read again on the next lines.
            xml_temp = xml_temp.substring(xml_temp.indexOf("<NFe"));
            xml_temp = xml_temp.replace("</nfeProc>", "");
            s_2 namespaceVazio = s_2.a("", "http://www.portalfiscal.inf.br/nfe");
            doc = docBuilder.a(new StringReader(xml_temp));
            raiz = doc.c();
            raiz.a(att);
            raiz.b(namespaceVazio);

            raiz.a("infNFe", s_2.d).a(att);

            // The same two calls made on the root are repeated on every element down to six levels
            // below it. Elements deeper than that are not visited.
            xmlNfe = raiz.g();
            for (Iterator<?> i = xmlNfe.iterator(); i.hasNext(); ) {
                ele = (l_2) i.next();
                ele.a(att);
                ele.b(namespaceVazio);
                xmlNfe = ele.g();
                for (Iterator<?> ii = xmlNfe.iterator(); ii.hasNext(); ) {
                    ele = (l_2) ii.next();
                    ele.a(att);
                    ele.b(namespaceVazio);
                    xmlNfe = ele.g();
                    for (Iterator<?> iii = xmlNfe.iterator(); iii.hasNext(); ) {
                        ele = (l_2) iii.next();
                        ele.a(att);
                        ele.b(namespaceVazio);
                        xmlNfe = ele.g();
                        for (Iterator<?> iiii = xmlNfe.iterator(); iiii.hasNext(); ) {
                            ele = (l_2) iiii.next();
                            ele.a(att);
                            ele.b(namespaceVazio);
                            xmlNfe = ele.g();
                            for (Iterator<?> iiiii = xmlNfe.iterator(); iiiii.hasNext(); ) {
                                ele = (l_2) iiiii.next();
                                ele.a(att);
                                ele.b(namespaceVazio);
                                xmlNfe = ele.g();
                                for (Iterator<?> iiiiii = xmlNfe.iterator(); iiiiii.hasNext(); ) {
                                    ele = (l_2) iiiiii.next();
                                    ele.a(att);
                                    ele.b(namespaceVazio);
                                }
                            }
                        }
                    }
                }
            }

            xml_data = xmlWriterRetorno.a(doc);

            return xml_data;
        } catch (Exception e) {
            throw new TelleviaException(-1, e.getMessage());
        }
    }

    /**
     * Retorna o status da impressora do modelo informado.
     *
     * @param Modelo
     * @return String contendo o status
     */
    public String statusImp(String Modelo) {
        String status = null;
        Formatacao forma = null;
        if (Modelo.equals("TELLEVIA")) {
            forma = new Tellevia(context);
        } else if (Modelo.equals("DATEC350")) {
            forma = new Datec_350(context);
        } else if (Modelo.equals("DATEC250")) {
            forma = new Datec_350(context);
        } else if (Modelo.equals("DARUMADR2100")) {
            forma = new Tellevia_2100(context);
        } else if (Modelo.equals("DRM380")) {
            forma = new Tellevia_2100(context);
        } else if (Modelo.equals("EPSON")) {
            forma = new EPSON(context);
        } else if (Modelo.equals("Q4")) {
            forma = new Q4(context);
        } else if (Modelo.equals("TECTOY")) {
            forma = new TECTOY_250(context);
        } else if(Modelo.equals("TECTOY_80")){
            forma = new TECTOY_380(context);
        }else if (Modelo.equals("M10")) {
            forma = new M10(context);
        }
        status = forma.status;
        return status;
    }

    /**
     * Calcula a diferença entre a data/hora atual e a data/hora do XML,
     * campo a campo (ano, mês, dia, hora, minuto).
     *
     * @param xml
     * @param c   Recebe o resultado
     */
    public void retornaConfHora(String xml, char[] c) {
        SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmm");
        Date dt = new Date(System.currentTimeMillis());
        String dataHoraFormatada = ft.format(dt);
        String data_hora_xml;
        int[] TDiferentes = new int[5];
        int[] ParImpar = new int[5];
        String resultado = "";

        try {
            // Pega a data da tag correta
            int id = 11;
            f1.b_2 documentBuilder = new f1.b_2(0);
            l_2 root = documentBuilder.a(new StringReader(xml)).c();
            h_2.c_2 dados = root.g();
            l_2 cont;

            cont = dados.get(id);

            // Cutting at 19 characters keeps the "yyyy-MM-ddTHH:mm:ss" part and drops any offset
            // suffix, and removing the separators leaves "yyyyMMddHHmmss". The first 12 characters
            // then line up with the local "yyyyMMddHHmm" string, so both times are compared as
            // wall-clock fields with no time-zone conversion. Text shorter than 19 characters
            // throws, and the exception is rethrown as -2.
            data_hora_xml = cont.m().substring(0, 19).replace("-", "").replace(":", "").replace(" ", "").replace("T", "");

            TDiferentes[0] = Integer.valueOf(data_hora_xml.substring(0, 4));
            TDiferentes[1] = Integer.valueOf(data_hora_xml.substring(4, 6));
            TDiferentes[2] = Integer.valueOf(data_hora_xml.substring(6, 8));
            TDiferentes[3] = Integer.valueOf(data_hora_xml.substring(8, 10));
            TDiferentes[4] = Integer.valueOf(data_hora_xml.substring(10, 12));

            ParImpar[0] = Integer.valueOf(dataHoraFormatada.substring(0, 4));
            ParImpar[1] = Integer.valueOf(dataHoraFormatada.substring(4, 6));
            ParImpar[2] = Integer.valueOf(dataHoraFormatada.substring(6, 8));
            ParImpar[3] = Integer.valueOf(dataHoraFormatada.substring(8, 10));
            ParImpar[4] = Integer.valueOf(dataHoraFormatada.substring(10, 12));

            // Each field is subtracted on its own, with no borrowing between fields. For example,
            // a current time of 10:05 against an XML time of 09:55 gives "+1-50" for hour and
            // minute, not ten minutes. A zero difference is written as "+0", so a result looks
            // like "+0+0+0+1-50".
            for (int i = 0; i < TDiferentes.length; i++) {

                int split = ParImpar[i] - TDiferentes[i];

                if (split > 0)
                    resultado += "+" + split;
                else if (split >= 0)
                    resultado += "+" + "0";
                else if (split < 0)
                    resultado += split;
            }

            char[] saida = resultado.toCharArray();

            // c must be at least as long as the result, or this throws. Positions past the result
            // are left as they were.
            for (int i = 0; i < saida.length; i++)
                c[i] = saida[i];

        } catch (Exception e) {
            throw new TelleviaException(-2, e.getMessage());
        }

    }

    /**
     * Este método retorna os dados do XML de retorno.
     *
     * @param xml
     * @param codigoInformacao     Códigos separados por "+"; "0" retorna todos
     * @param containsContingencia
     * @return Os campos solicitados
     */
    public char[] consultaInfoRetorno(String xml, String codigoInformacao, boolean containsContingencia) {
        try {
            String[] codigosArray = codigoInformacao.split("\\+");
            int tamanhoVetor = codigosArray.length;

            // Wrapping the list in "+" on both ends lets the "[+]code[+]" patterns match the first
            // and last codes too. For example, "1+0+3" becomes "+1+0+3+", which matches "+0+".
            codigoInformacao = "+" + codigoInformacao + "+";

            String codigo_campo = "";
            int numero_de_pares = 0;
            StringBuilder nStringBuffer = new StringBuilder();

            Pattern r = Pattern.compile("(.*?)[+]0[+](.*?)");
            Matcher m = r.matcher(codigoInformacao);

            // A "0" anywhere in the list returns every field and ignores the other codes. Without
            // contingency this includes code 14, which writes files as a side effect.
            if (m.find()) {
                if (!containsContingencia) {
                    for (int i = 1; i <= 14; i++)
                        nStringBuffer.append(separarCod(i, xml));
                } else {
                    for (int i = 1; i <= 8; i++)
                        nStringBuffer.append(separarCodCont(i, xml));
                }
            } else {
                // Fields are appended in the order the codes were given. Codes that separarCod or
                // separarCodCont do not handle contribute an empty string.
                for (int n = 0; n < tamanhoVetor; n++) {
                    codigo_campo = codigosArray[n];

                    r = Pattern.compile("(.*?)[+]" + codigo_campo + "[+](.*?)");
                    m = r.matcher(codigoInformacao);

                    while (m.find()) {
                        numero_de_pares++;

                        if (numero_de_pares > 1)
                            codigoInformacao = codigoInformacao.replace("+" + codigo_campo + "+", "+");
                    }

                    if (numero_de_pares != 0) {
                        numero_de_pares = 0;

                        if (!containsContingencia)
                            nStringBuffer.append(separarCod(Integer.valueOf(codigo_campo), xml));
                        else
                            nStringBuffer.append(separarCodCont(Integer.valueOf(codigo_campo), xml));
                    }
                }
            }

            String responseString = nStringBuffer.toString().trim();
            return responseString.toCharArray();

        } catch (TelleviaException e) {
            throw new TelleviaException(-1, e.getMessage());
        }
    }

    /**
     * Método especifico para utilizar com o método consultaInfoRetorno.
     */
    public String separarCod(int codigo, String xml) {
        String encerramento;
        String retorno = "";
        String cInicio_SitDescricao = "<DocSitDescricao>";
        String cFim_SitDescricao = "</DocSitDescricao>";
        String cInicio_SitCodigo = "<DocSitCodigo>";
        String cFim_SitCodigo = "</DocSitCodigo>";
        String cInicio_xml = "<DocXML>";
        String cFim_xml = "</DocXML>";
        String cInicio_DhEmi = "<DocDataEmissao>";
        String cFim_DhEmi = "</DocDataEmissao>";
        String cInicio_Modelo = "<DocModelo>";
        String cFim_Modelo = "</DocModelo>";
        String cInicio_CNPJDestinatario = "<DocCNPJDestinatario>";
        String cFim_CNPJDestinatario = "</DocCNPJDestinatario>";
        String cInicio_VLRTotal = "<DocVlrTotal>";
        String cFim_VLRTotal = "</DocVlrTotal>";
        String cInicio_Serie = "<DocSerie>";
        String cFim_Serie = "</DocSerie>";
        String cInicio_NNF = "<DocNumero>";
        String cFim_NNF = "</DocNumero>";
        String cInicio_ChvAcesso = "<DocChaAcesso>";
        String cFim_ChvAcesso = "</DocChaAcesso>";
        String cInicio_DhRecbto = "<dhRecbto>";
        String cFim_DhRecbto = "</dhRecbto>";
        String cInicio_DocProtocolo = "<DocProtocolo>";
        String cFim_DocProtocolo = "</DocProtocolo>";

        String namespace = "Resumo";
        try {
            f1.b_2 parser = new f1.b_2(0);
            k_2 doc = parser.a(new StringReader(xml));
            l_2 ele = doc.c();

            // Each case returns "<Tag>value</Tag>". Code 5 has no case and returns an empty
            // string.
            switch (codigo) {
                case 1:
                    cInicio_SitDescricao = cInicio_SitDescricao + ele.c("DocSitDescricao");
                    encerramento = cFim_SitDescricao;
                    retorno = cInicio_SitDescricao + encerramento;

                    break;

                case 2:
                    cInicio_SitCodigo = cInicio_SitCodigo + ele.c("DocSitCodigo");
                    encerramento = cFim_SitCodigo;
                    retorno = cInicio_SitCodigo + encerramento;
                    break;

                case 3:
                    cInicio_xml = cInicio_xml + ele.c("DocXML");
                    encerramento = cFim_xml;
                    retorno = cInicio_xml + encerramento;
                    break;

                case 4:
                    // Codes 4, 6 and 7 read from the "Resumo" element. The other codes read
                    // directly from the root.
                    cInicio_DhEmi = cInicio_DhEmi + ele.a(namespace, s_2.d).c("DocDataEmissao");
                    encerramento = cFim_DhEmi;
                    retorno = cInicio_DhEmi + encerramento;
                    break;

                case 6:
                    cInicio_CNPJDestinatario = cInicio_CNPJDestinatario + ele.a(namespace, s_2.d).c("DocCNPJDestinatario");
                    encerramento = cFim_CNPJDestinatario;
                    retorno = cInicio_CNPJDestinatario + encerramento;
                    break;

                case 7:
                    cInicio_VLRTotal = cInicio_VLRTotal + ele.a(namespace, s_2.d).c("DocVlrTotal");
                    encerramento = cFim_VLRTotal;
                    retorno = cInicio_VLRTotal + encerramento;
                    break;

                case 8:
                    cInicio_Modelo = cInicio_Modelo + ele.c("DocModelo");
                    encerramento = cFim_Modelo;
                    retorno = cInicio_Modelo + encerramento;
                    break;

                case 9:
                    cInicio_NNF = cInicio_NNF + ele.c("DocNumero");
                    encerramento = cFim_NNF;
                    retorno = cInicio_NNF + encerramento;
                    break;

                case 10:
                    cInicio_Serie = cInicio_Serie + ele.c("DocSerie");
                    encerramento = cFim_Serie;
                    retorno = cInicio_Serie + encerramento;
                    break;

                case 11:
                    cInicio_ChvAcesso = cInicio_ChvAcesso + ele.c("DocChaAcesso");
                    encerramento = cFim_ChvAcesso;
                    retorno = cInicio_ChvAcesso + encerramento;
                    break;

                case 12:
                    cInicio_DhRecbto = cInicio_DhRecbto + ele.c("dhRecbto");
                    encerramento = cFim_DhRecbto;
                    retorno = cInicio_DhRecbto + encerramento;
                    break;

                case 13:
                    cInicio_DocProtocolo = cInicio_DocProtocolo + ele.c("DocProtocolo");
                    encerramento = cFim_DocProtocolo;
                    retorno = cInicio_DocProtocolo + encerramento;
                    break;

                case 14:
                    // Gera os arquivos PDF do DANFE e do XML
                    StringBuffer strb = new StringBuffer();

                    String cMeses;
                    // The array from separarXmlRet64 is used as follows: index 0 is written to
                    // EnvioWSConsulta.xml and to the XML PDF, index 1 is the formatting input, and
                    // index 2 prefixes both PDF names.
                    String[] separar = separarXmlRet64(xml, context);
                    Utils.gerarArquivo(separar[0], "EnvioWSConsulta.xml", context);
                    cMeses = gerarArquivoFormatadoPDF_Nfce("EnvioWSConsulta.xml", separar[1], strb);
                    Utils.gerarPdf(String.valueOf(strb), separar[2] + "_DANFE", cMeses, 1, context);

                    Utils.gerarPdf(separar[0], separar[2] + "_XML", context);

                    // Code 14 produces files only, and its text result stays empty.
                    break;
                default:
                    break;
            }
            return retorno;

        } catch (Exception e) {
            // Every failure, including the file steps of code 14, is reported with this fixed
            // message, and the original message is lost.
            throw new TelleviaException(-1, "Erro ao executar o metodo");
        }
    }

    /**
     * Método especifico para utilizar com o método consultaInfoRetorno caso o XML contenha contingência.
     */
    public String separarCodCont(int codigo, String xml) {
        String cInicio_ChvAcesso = "<DocChaAcesso>";
        String cFim_ChvAcesso = "</DocChaAcesso>";
        String cInicio_NumeroNota = "<DocNumero>";
        String cFim_NumeroNota = "</DocNumero>";
        String cInicio_SerieNota = "<DocSerie>";
        String cFim_SerieNota = "</DocSerie>";
        String cInicio_DhEmi = "<DocDataEmissao>";
        String cFim_DhEmi = "</DocDataEmissao>";
        String cInicio_VLRTotal = "<DocVlrTotal>";
        String cFim_VLRTotal = "</DocVlrTotal>";
        String cInicio_LinkQR = "<LinkQRCode>";
        String cFim_LinkQR = "</LinkQRCode>";
        String cInicio_DestxNome = "<DestxNome>";
        String cFim_DestxNome = "</DestxNome>";

        String cInicio_DestCPF = "<DestCPF>";
        String cFim_DestCPF = "</DestCPF>";
        String cInicio_DestCNPJ = "<DestCNPJ>";
        String cFim_DestCNPJ = "</DestCNPJ>";
        String cInicio_DestId = "<DestID>";
        String cFim_DestId = "</DestID>";
        String referencia;

        String retorno = "";
        try {
            f1.b_2 parser = new f1.b_2(0);
            k_2 doc = parser.a(new StringReader(xml));
            l_2 ele = doc.c();
            s_2 att = ele.d;
            String infNFe_Name = "infNFe";
            ele = ele.a(infNFe_Name, att);

            switch (codigo) {
                case 1:
                    // "NFe" is removed wherever it occurs in the value, along with the
                    // "[Attribute: Id=\"" and "\"]" wrapper text if present.
                    referencia = ele.a("Id");
                    referencia = referencia.replace("NFe", "");
                    referencia = referencia.replace("[Attribute: Id=\"", "");
                    referencia = referencia.replace("\"]", "");

                    cInicio_ChvAcesso = cInicio_ChvAcesso + referencia;
                    referencia = cFim_ChvAcesso;
                    retorno = cInicio_ChvAcesso + referencia;
                    break;

                case 2:
                    retorno = ele.a("ide", att).b("nNF", att);
                    cInicio_NumeroNota = cInicio_NumeroNota + retorno;
                    referencia = cFim_NumeroNota;
                    retorno = cInicio_NumeroNota + referencia;
                    break;

                case 3:
                    retorno = ele.a("ide", att).b("serie", att);
                    cInicio_SerieNota = cInicio_SerieNota + retorno;
                    referencia = cFim_SerieNota;
                    retorno = cInicio_SerieNota + referencia;
                    break;

                case 4:
                    retorno = ele.a("ide", att).b("dhEmi", att);
                    cInicio_DhEmi = cInicio_DhEmi + retorno;
                    referencia = cFim_DhEmi;
                    retorno = cInicio_DhEmi + referencia;
                    break;

                case 5:
                    if (ele != null) {
                        String cCPF = ele.a("dest", att).b("CPF", att);
                        String cCNPJ = ele.a("dest", att).b("CNPJ", att);
                        String cIdEstrangeiro = ele.a("dest", att).b("idEstrangeiro", att);

                        // When several identifiers are present, the last assignment wins, so
                        // idEstrangeiro takes precedence over CNPJ, and CNPJ over CPF.
                        if (cCPF != null)
                            retorno = cInicio_DestCPF + cCPF + cFim_DestCPF;

                        if (cCNPJ != null)
                            retorno = cInicio_DestCNPJ + cCNPJ + cFim_DestCNPJ;

                        if (cIdEstrangeiro != null)
                            retorno = cInicio_DestId + cIdEstrangeiro + cFim_DestId;
                    }
                    break;

                case 6:
                    if (ele != null) {
                        String cDest_name = ele.a("dest", att).b("xNome", att);

                        if (cDest_name != null)
                            retorno = cInicio_DestxNome + cDest_name + cFim_DestxNome;
                    }
                    break;

                case 7:
                    String nVlrTotal;
                    int id = 0;

                    // vNF is read from the first entry of the first "total" element.
                    ele = ele.c("total", att).get(id);
                    id = 0;
                    h_2.c_2 xmlle = ele.g();
                    ele = xmlle.get(id);

                    nVlrTotal = ele.b("vNF", att);

                    retorno = cInicio_VLRTotal + nVlrTotal;
                    referencia = cFim_VLRTotal;
                    retorno += referencia;
                    break;

                case 8:
                    // The QR code is looked up in the raw xml text, not through ele.
                    String cLinkQR = Utils.fnRetornarValorTagXML(xml, "qrCode");
                    retorno = cInicio_LinkQR + cLinkQR;
                    referencia = cFim_LinkQR;
                    retorno += referencia;
                    break;
                default:
                    break;
            }
            return retorno;

        } catch (Exception e) {
            throw new TelleviaException(-1, "Erro ao executar o metodo");
        }
    }

    /**
     * Envia ao e-mail informado uma mensagem com os dados da NFC-e emitida.
     */
    public int fnEnviarEmail(String strEmail) {
        try {
            // The address must be 6 to 200 characters long, inclusive.
            if (strEmail.length() > 200 || strEmail.length() < 6)
                throw new TelleviaException(-99, "strEmail deve conter entre 6 a 200 caracteres");

            String parametros = "Uma NFC-e foi emitida com o seu email! \r\nEstabelecimento emissor: ";
            String corpo = "", servidorSMTP = "", Conta = "", Senha = "", porta = "", dataHora = "", tipoEmissao = "", qrCodeURL = "", NumeroNota = "", serie = "", nomeEmpresa = "",
                    valorTotal = "";

            servidorSMTP = pesquisarValor("CONFIGURACAO\\EMAIL\\ServidorSMTP", 1, context);
            Conta = pesquisarValor("CONFIGURACAO\\EMAIL\\Conta", 1, context);
            Senha = pesquisarValor("CONFIGURACAO\\EMAIL\\Senha", 1, context);
            porta = pesquisarValor("CONFIGURACAO\\EMAIL\\Porta", 1, context);

            tipoEmissao = pesquisarValor("IDE\\tpEmis", 1, context);
            qrCodeURL = pesquisarValor("NFCE\\urlQRCode", 1, context);
            NumeroNota = String.valueOf(Integer.valueOf(pesquisarValor("IDE\\nNF", 1, context)) - 1);
            serie = pesquisarValor("IDE\\Serie", 1, context);
            nomeEmpresa = pesquisarValor("EMIT\\xNome", 1, context);

            // When TipoAmbiente is "3", dataHora stays empty in the message body.
            if (!pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context).equals("3")) {
                char[] c = new char[30];
                fnRetornarInfoEstendida("6", c);
                // The 30-character buffer is zero-filled, and trim removes the trailing '\0'
                // characters along with any spaces.
                dataHora = String.valueOf(c).trim();
            }

            char[] valorTotalNota = new char[30];
            int result = fnRetornarInfoEstendida("1", valorTotalNota);

            valorTotal = String.valueOf(valorTotalNota).trim();

            // Sem configuração completa de e-mail, usa a conta padrão
            if (servidorSMTP.equals("") || Conta.equals("") || Senha.equals("") || porta.equals("")) {
                servidorSMTP = "smtp.mail.example";
                Conta = "notificacao@mail.example";
                Senha = "<SMTP_PASSWORD>";
                porta = "587";
            }

            corpo = parametros + nomeEmpresa + "\r\nData/Hora emissao: " + dataHora + "\r\nTipo de emissao: " + tipoEmissao + "\r\nNumero da nota: " + NumeroNota + "\r\nSerie: " + serie
                    + "\r\nValor: " + valorTotal + "\r\nLink QrCode: " + qrCodeURL;

            // Mail is sent only when the total was read with result 1. The result is returned
            // either way.
            if (result == 1)
                Utils.sendEmail(strEmail, corpo, servidorSMTP, Conta, Senha, porta);

            return result;
        } catch (TelleviaException e) {
            throw e;
        }
    }

    /**
     * Gera uma chave de acesso, grava-a no registro e a retorna.
     *
     * @return Chave gerada
     */
    public String montarChaveAcesso() {
        String a2Chave = xmlAuxi.gerarChaveAcesso(context);

        // consultaNFCe_ReImprimir reads this stored key when it is called with all arguments
        // empty.
        Utils.RegAlterarValor("NFCE\\ChaveAcesso", a2Chave, 1, context);
        Utils.retWS[2] = a2Chave;

        return a2Chave;
    }
}
