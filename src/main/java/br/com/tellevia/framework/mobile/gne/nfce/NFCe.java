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

public class NFCe extends Utils{

	public boolean bEnvioContingenciaOffline = false;
	public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(74);
	Op_XmlContingencia xmlContingencia;
	Layout objlay;
	
	PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

	ArrayList<String> listICMSvBC = new ArrayList<String>();
	ArrayList<String> listPISvBC = new ArrayList<String>();
	ArrayList<String> listCOFINSvBC = new ArrayList<String>();
	ArrayList<String> listISSQNvBC = new ArrayList<String>();
	
	private Context context;
	private String originLog = "NFCE";
	//Lista de formas de pagamentos passadas pelo metodo cPag()
	private ArrayList<String[]> listaPag;
	// parametrosAdicionais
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
}
