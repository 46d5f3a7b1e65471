package br.com.tellevia.framework.mobile.gne;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import xml.AttributeType;
import xml.XmlElement;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The three counters are static, so every Utils instance reads and changes the same values; the
 * instance methods below only reach them through an object.
 */
public class Utils {

	private static int iNumeroItensVenda = 0;
	private static int iNumeroPagamento = 0;
	private static int iTotalItens = 0;

	/**
	 * Reads the four PIS CST tags and configures only the first non-blank group, in the order
	 * ALIQ, QTDE, NT, OUTR. Reordering the checks changes which group wins when several are
	 * filled; if none is filled, nothing is configured.
	 */
	public static void fnProcuraImpostoGNE_PIS(NFCe objNfce, Context context){
		
		char[]pisAliq = new char[3], pisQtde = new char[3], pisNt = new char[3], pisOutr = new char[3];
		
		retornarValorTag("IMPOSTO\\PIS\\PISALIQ\\CST", pisAliq, 1, context);
		retornarValorTag("IMPOSTO\\PIS\\PISQTDE\\CST", pisQtde, 1, context);
		retornarValorTag("IMPOSTO\\PIS\\PISNT\\CST", pisNt, 1, context);
		retornarValorTag("IMPOSTO\\PIS\\PISOUTR\\CST", pisOutr, 1, context);
		
		if(!String.valueOf(pisAliq).trim().isEmpty()){
			
			String dados[] = new String[2];
			char[]value1 = new char[3], pPis = new char[8];
			
			dados[0] = CarregadorDados.fnCarregaDados("IMPOSTO\\PIS\\PISALIQ\\CST", value1, 1, context, value1);
			dados[1] = CarregadorDados.fnCarregaDados("IMPOSTO\\PIS\\PISALIQ\\pPIS", pPis, 1, context, pPis);
			
			try{
				
				objNfce.fnConfigPisAliq(dados);
				
			}catch(TelleviaException e){
				
				// Rethrown with code -1, so callers see only the message of the original error,
				// not its code.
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
	 * Both branches make the same call with both values, so either tag being filled is enough to
	 * configure PISST with pPIS and vAliqProd together.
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
	 * Same rule as PISST: either tag being filled configures COFINSST with both values.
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
		
		// The position of each value in dados is the order passed to fnConfigIssqn. Slot 1 carries
		// prodId, and a null prodId becomes the text "null".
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
			
			objNfce.fnConfigIssqn(dados);
			
		}catch(TelleviaException e){
			
			throw e;
		}
	}
	
	/**
	 * Only input containing ".xml" is treated as a file path and replaced by the file's content;
	 * any other input is returned unchanged as XML text.
	 */
	public static String fnVerificarPathArquivoXML(String xml, int tamBufXML, Context context){
		
		if(xml.contains(".xml")){
		
			String caminhoPartido[] = null;
			
			if(xml.contains("/")){
				
				caminhoPartido = xml.split("/");
				// The last "/" segment is the file name, and the rest of the string with that name
				// removed is the directory.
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
				// Removes the declaration only when it is written exactly like this and followed
				// by CRLF.
				xml = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
		}
		
		return xml;
	}
	
	/**
	 * Splits a path into directory, keeping the trailing "/", and file name. For example,
	 * "./dir/a.xml" gives {"dir/", "a.xml"}. Without "/", lastIndexOf is -1, so the directory is
	 * "" and the name is the whole string. Blank input returns null.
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
		// The INTERNO/, EXTERNO/ and ./ markers are removed wherever they appear before the path
		// is resolved.
		String ibpt = ibptaxFileName.replace("INTERNO/", "");
		ibpt = ibpt.replace("EXTERNO/", "");
		ibpt = ibpt.replace("./","");

		FileInputStream fin;
		byte[] buffer;
		try {
			File dir;
			if(ibpt.contains("/")){
				String fileName = ibpt.substring(ibpt.lastIndexOf("/")+1,ibpt.length());
				String caminho = ibpt.replace(fileName,"");
				dir = new File(caminho, fileName);
			}else {
				// A bare file name is looked up in the app's external files directory under IT4R
				// on API 30 and above, and at the external storage root on older versions.
				if(Build.VERSION.SDK_INT >= 30){
					dir = new File(context.getExternalFilesDir(null).getPath()+"//IT4R", ibpt);
				}else{
					dir = new File(Environment.getExternalStorageDirectory(), ibpt);
				}
			}

			fin = new FileInputStream(dir);
			buffer = new byte[(int) dir.length()];
		} catch (FileNotFoundException ex) {
			// A missing file yields "", as does a read or decoding failure below, so callers
			// cannot tell an empty file from an error.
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
	 * Base64-encodes twice: first with DEFAULT, whose output includes padding and line breaks,
	 * then again without padding. descriptografarTag undoes the two steps in reverse order.
	 * Returns null on failure.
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
			   byte[] data = Base64.decode(token.getBytes("UTF-8"), Base64.NO_PADDING);
			   byte[] data2 = Base64.decode(data, Base64.DEFAULT);
			   
			   token = new String(data2);
			  
		} catch (Exception e) {
			Log.i("Utils", "descriptografarTag: ", e);
			token = null;
		}
		
		return token;
	}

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

    public void fnIncrementarTotalItens(){
		iTotalItens++;
	}
	
	public int getTotalItens(){
		return iTotalItens;
	}
	public void fnSubtrairTotalItens() {
		iTotalItens--;
	}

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

	/**
	 * Changes the default locale of the whole process to pt-BR as a side effect, which also
	 * affects String.format elsewhere. Only 2 or 4 decimal places are handled; any other count
	 * returns null. For example, 1500 with 2 places gives "1.500,00".
	 */
	public String fnFormatarMoeda(int casasDecimais, Object valor){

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
	 * Empty arguments are left out. For example, ("f", "a", "b") logs ">>> f(a, b)". A null
	 * argument throws NullPointerException.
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
	 * Returns arg2 unchanged, so the call can wrap a return value while logging it.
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

	public int fnSairFuncao(String nomeFuncao, int numero) {
		
		StringBuffer valorList = new StringBuffer("<<< ");
		
		valorList.append(nomeFuncao);
		valorList.append("(");
		valorList.append(numero);
		valorList.append(")");
		
		log(1, valorList.toString());
		
		return numero;
	}

	public void fnAuditar(String arg1){  //registra a mensagem no log de auditoria

		StringBuffer msg = new StringBuffer();
		msg.append(arg1);
		log(1, msg.toString());

	}

	/**
	 * string1 holds "key=value" pairs separated by ";". A key matches only when it equals string2
	 * exactly, and entries with more than one "=" are ignored. The last match wins, and "" is
	 * returned when nothing matches. For example, ("A=1;B=2", "B") gives "2".
	 */
	public String fnRetornarMetaparametro(String string1, String string2){
		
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
	
	/**
	 * Unlike the two-argument form, this returns the first match, and only when flag is 0; any
	 * other flag always gives "".
	 */
	public String fnRetornarMetaparametro(String string1, String string2, int flag){
		
		String strRet = "";
		try{
			
			if(!fnTaVazio(string1) && !fnTaVazio(string2)){
				
				for(String key : string1.split("\\;")){
					
					if(!fnTaVazio(key)){
						
						if(key.contains(string2)){
							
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
	 * fails to parse such as "1.000,50", is returned unchanged.
	 */
	public String fnTratarSeparadorDecimais(String arg1) {			
		String arg2 = "";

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
		
		// Only the first element is read. An empty list throws here, outside the try.
		XmlElement xmlElement = xmlElements.get(0);
		for (int i = 0; i < tags.length; i++) {
			try {
				// A missing tag adds nothing, so later texts shift position in textos rather than
				// leaving a gap.
				textos.add(xmlElement.findText(tags[i], attributeType).toString());
			} catch (Exception e) { //tag ausente é ignorada
			}
		}

	}

	public void completarLista(XmlElement xmlElement,String[] tags, ArrayList<String> textos, AttributeType attributeType) {

		for (int i = 0; i < tags.length; i++) {
			try {
				String texto = xmlElement.findText(tags[i], attributeType);
				if (texto != null)
					textos.add(texto);
			} catch (Exception e) { //tag ausente é ignorada
			}
		}
	}

	/**
	 * String.format follows the default locale, which may use a comma after fnFormatarMoeda has
	 * run. Replacing it keeps a dot. For example, 2.5 gives "2.50".
	 */
	public String formatarValor(double valor){

		String valorFormatado = String.format("%.2f", valor);
		valorFormatado = valorFormatado.replace(",", ".");
		return valorFormatado;
	}

    public String fnFormatarValor(String arg1, Object arg2) {
	 
		String d = String.format(arg1, arg2);

		// Every comma becomes a dot, including any grouping separators the format produced.
		if(d.contains(",")){
			d = d.replace(",", ".");
		}
		
		return d;
	}

	/**
	 * Zero-pads to three characters. 7 gives "007", values above 999 print in full, and -1 gives
	 * "-01".
	 */
	public String formatarValor(int valor){
		
		String valorFormatado = String.format("%03d", valor);
		return valorFormatado;
	}

}
