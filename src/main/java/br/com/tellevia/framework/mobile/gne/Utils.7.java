package br.com.tellevia.framework.mobile.gne;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import br.com.tellevia.framework.mobile.ChainedArgFormatter;
import br.com.tellevia.framework.mobile.ChainedLogMessageBuilder;
import br.com.tellevia.framework.mobile.ErrorMessageFormatter;
import br.com.tellevia.framework.mobile.ExceptionMessageFormatter;
import br.com.tellevia.framework.mobile.StringPairJoiner;
import br.com.tellevia.framework.mobile.TextPrefixJoiner;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import crypto.Base64Decoder;

import xmldom.AttributeType;
import xmldom.XmlDocument;
import xmldom.XmlElement;

import xmlparser.XmlDocumentBuilder;

import xmlwriter.XmlWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    
    /**
     * These arrays are static, so every Utils instance and every caller shares them. The fill
     * methods overwrite only the slots whose tags they find, so a slot whose tag is absent keeps
     * the value from the previous call.
     */
    public static String[] retWS = new String[11];
    public static String[] indicesInfoEst = new String[9];
    public static String[] indicesInfoEstSAT = new String[9];
    public double totalInfoEst = 0.0; 
    
    private String originLog = "Utils";
    
    /**
     * Valida o texto que sera utilizado na impressao do codigo de barras, para
     * evitar enviar para a controladora da impressora dados acima da 
     * capacidade desta. Caso o dado esteja acima do maximo permitido ou
     * contenha caracteres invalidos para o tipo, a funcao retornara
     * verdadeiro (true); caso contrario retornara falso (false). 
     */
    public boolean validarTextoCodBarras(int tipo, int tamMax, String texto){

        char cTxtImpCod[]=  texto.toCharArray();

        // Builds a quantifier such as "{0,5}" for a 5-character text, so each whole-text pattern
        // accepts from zero up to the actual length.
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
        // This counts bytes in the default charset, not characters, so accented text can reach the
        // 600 or 900 limits sooner than its length suggests.
        int tam = texto.getBytes().length;

        if(texto.length() <= tamMax){

            // Returns true when the text is invalid. For example, "12a" is rejected for these
            // numeric types. A tipo not named in any branch is accepted whenever its length is
            // within tamMax.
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

                pAlfaNum = Pattern.compile("\\w" + join);    
                mtc_AlfaNum = pAlfaNum.matcher(texto);

                // If the text is not all word characters, it is rejected only when some character
                // is punctuation outside "-.%/$,+" and space. Other non-word characters still
                // pass.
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

                // Every character must match one of the three classes, or the text is rejected at
                // the first one that fails. An empty text passes.
                for(int i=0; i < cTxtImpCod.length; i++){
                    String ca = String.valueOf(cTxtImpCod[i]);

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
            // Over tamMax, only tipo 12 (under 600 bytes) and tipo 13 (under 900 bytes) are still
            // accepted. Any other tipo is rejected.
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
            sVConfig = a_sConfig.split("|");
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
        char[] sFn = new char[1], N = new char[1], Fn = new char[1], parm1 = new char[1], parm2 = new char[1];
        String cmdBarcode;
 
        // Integer.parseInt throws NumberFormatException on non-numeric mode, color or size text.
        Fn[0] = (char) Integer.parseInt(a_sModo);
        sFn[0] = (char) Integer.parseInt(a_sCor);
        N[0] = (char) Integer.parseInt(a_sTamImgBar);
       
        //Comprimento dos dados
        // parm1 e parm2 conterá o número de bytes de comando mais o de dados.
        if (((a_sCodigo.length()+6)>>8)==0x00) {
            parm2[0] = 0;
        } else {
            // The high part is not masked, so a total of 65536 or more does not fit in one byte.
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
        	localArquivo = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, contexto);
        	
        	// A configured "./" is treated like no setting, so the default folder is used.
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
            String chave = cnpjCaixa +Utils.retirarAcentuacao(CNPJ.trim());
            byte[]bytes=chave.getBytes("UTF-8");
            
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            digest = md.digest();
            
           for (int i = 0; i < digest.length; i++) {
        	// Each byte becomes two lowercase hex digits, for example 0x0A gives "0a", so a full
        	// digest is 32 characters.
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
    	WifiManager manager = (WifiManager) contexto.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        String address = info.getMacAddress();
        // Only modo 1 reads the printer name from configuration. Any other modo reports "TELLEVIA".
        if (modo == 1)
        	impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", modo, configContexto);
        else
        	impressora = "TELLEVIA";
        
        String sat = pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, configContexto);
                
        // CNPJ and SAT maker are added only when HabilitarSAT is exactly "1".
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

    public void gravarArquivoTXTXml(String xmlI, String nomeArquivo, boolean isArquivo, Context contexto) {
        String xml = "<XML>";
        try {
        	XmlDocumentBuilder xmlBuilder = new XmlDocumentBuilder(0);   
	        XmlDocument doc;
	        XmlWriter    writer = new XmlWriter();
	        // Input is first parsed as a complete document. If that fails, it is wrapped in
	        // <XML>…</XML> so fragments with several roots are still accepted.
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
	        	// When isArquivo is false, nomeArquivo is used as given, as an absolute or
	        	// relative path.
	        	arquivo =  new File(nomeArquivo);
	        }
	        
	        // An existing file is deleted and recreated so the new XML replaces its content.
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

    public String[] separarXmlRet64(String a_sXmlRetorno, Context contexto) {
    	// Layout: 0 is the full XML, 1 is the protNFe part, 2 is the access key, 3 is the event
    	// XML, and 4 is the web service code.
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
            // Index 1 runs from the protNFe tag up to, but not including, </nfeProc>. If either is
            // missing, substring throws and the error is reported as "Erro ao ler DocXML".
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
    		gerarArquivo(a_cXmlBase64, "InfoCon.txt", contexto);
            XmlDocumentBuilder xmlBuilder;
            XmlDocument         doc;
            xmlBuilder         = new XmlDocumentBuilder(0); 
            doc                = xmlBuilder.parse(new StringReader(a_cXmlBase64));
            XmlElement  nodeDoc = (XmlElement) doc.getRoot();
            HashMap<String, String> arquivosMap = new HashMap<String, String>();            
            // ------------            
            // decodificar   
            byte[] bytxml    = Base64Decoder.decode(nodeDoc.getChild("DocXML", AttributeType.ELEMENT).getText());
            // ------------            
            // evento
            if (nodeDoc.getChild("Eventos", AttributeType.ELEMENT).getChild("EventosItem", AttributeType.ELEMENT) != null) {
                byte[] bytxmlEvent  = Base64Decoder.decode(nodeDoc.getChild("Eventos", AttributeType.ELEMENT).getChild("EventosItem", AttributeType.ELEMENT).getChildText("DocEveXML"));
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
            mapaRetorno[0] = new String(Base64Decoder.decode(a_cXmlBase64));
            // ------------
            versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, contexto);
            if(versao.equals("15002")) {
				versao = "3.10";
			}else if (Integer.parseInt(versao) >= 400) {
				versao = "4.00";
			}
            
            // Only the marker for the resolved version is searched for. If it or </nfeProc> is
            // missing, the method returns with only index 0 filled and indexes 1 and 2 left null.
            int sPos = mapaRetorno[0].indexOf(sSubString + versao + "\">");
            int ePos = mapaRetorno[0].indexOf("</nfeProc>");
            if(sPos == -1 || ePos == -1) {
				return mapaRetorno;
			}else {
				mapaRetorno[1] = mapaRetorno[0].substring(sPos, ePos);
	            int sChaveAcessoPos = mapaRetorno[0].indexOf("Id=\"");
	            // The key is the text from the first Id=" up to the first versao="…">. The
	            // replaces that follow strip the Id="NFe prefix and the quotes.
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
        try {
        	XmlDocumentBuilder xmlBuilder;
            XmlDocument doc;
            XmlElement nodeDoc;
            XmlElement node;
            

            if (tipoDoc == 1 || tipoDoc == 2) {
	            xmlBuilder = new XmlDocumentBuilder(0); 
	            doc        = xmlBuilder.parse(new StringReader(a_sRetorno));
	            nodeDoc    = (XmlElement) doc.getRoot();
	            // ------------
	            // busca elementos
	            Iterator children = nodeDoc.getChildren().iterator();
	            while (children.hasNext()) {
	                node = (XmlElement)children.next();
	                if (node.name.equals("DocDigestValue")) {
	                    retWS[0] = node.getText();
	                    indicesInfoEst[7] = node.getText();
	                }else if (node.name.equals("DocProtocolo")) {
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
	                	// An empty DocChaAcesso leaves both retWS[2] and the stored key unchanged.
	                	if(!node.getText().equals("")) {
	                		retWS[2] = node.getText();
	                		RegAlterarValor("NFCE\\ChaveAcesso", retWS[2], modoLeitura, contexto);
	                	}
	                }else if (node.name.equals("DocDhAut")) {
	                    retWS[3] = node.getText();
	                    indicesInfoEst[6] = node.getText();
	                }else if (node.name.equals("Situacao")) {
	                    retWS[5] = node.getChildText("SitDescricao");
	                    retWS[9] = node.getChildText("SitCodigo");
	                    if (retWS[9].equals("101")) { 
                            // This relies on DocProtocolo coming before Situacao among the
                            // children: it copies whatever indicesInfoEst[4] holds at this point,
                            // which may be a value left over from an earlier call.
                            indicesInfoEst[8] = indicesInfoEst[4];
                        }
	                }else if (node.name.equals("DocSitCodigo")) {
	                    retWS[9] = node.getText();
	                }else if (node.name.equals("DocSitDescricao")) {
	                    retWS[5] = node.getText();
	                }else if (node.name.equals("DocXMLBase64")) {	                	
	                	// The XML is decoded and turned into a PDF only when SalvarXMLPDF is "1".
	                	// The PDF is made only if the access key could be extracted.
	                	if (!node.getContent().equals("") 
	                			&& pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", modoLeitura, contexto).equals("1")) {	                		
	                		String retXMl[] = XmlBase64ParaUtf_Completo(node.getContent(), contexto);
		                	if (retXMl[2] != null) {
	                			gerarPdf(retXMl[0], retXMl[2] + "_XML", contexto);
	                		}  
	                	}
	                } else if (node.name.equals("DocXMLLink")) {
	                	// The link is stored only when reading in mode 0.
	                	if (modoLeitura == 0) {
	                		RegAlterarValor("NFSe\\xml", node.getText(), 0, contexto);
	                	}
                    }else if (node.name.equals("MensagemSefaz")) {
	                    retWS[6] = node.getChildText("CodMsg");
	                    retWS[7] = node.getChildText("DscMsg");
	                }            
	            }
            } else {        	
				// In this branch the access key comes from configuration, not from the reply.
				retWS[2] = pesquisarValor("NFCE\\ChaveAcesso", 1, contexto).trim();
                xmlBuilder = new XmlDocumentBuilder(0);            
                // The reply is wrapped in a root so that several top-level elements can be parsed
                // as one document.
                doc        = xmlBuilder.parse(new StringReader("<migrate>" + a_sRetorno + "</migrate>"));
                nodeDoc    = (XmlElement) doc.getRoot();
	            // ------------
	            // busca elementos se for cupom fiscal
	            Iterator children = nodeDoc.getChildren().iterator();            
	            while (children.hasNext()) {
	                node = (XmlElement)children.next();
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
            // This copies the instance field totalInfoEst into the shared static array, so
            // whichever instance called last decides the value.
            indicesInfoEst[1] = String.valueOf(totalInfoEst);
        } catch (Exception libException) {
            throw new TelleviaException(-52, ErrorMessageFormatter.format(libException, 
                                 new StringBuilder("Erro ao ler retorno WebService [ "), " ]"));
        }
    }
    
    public void preencherInfoRetSAT(Context contexto) {
        try {
        	XmlDocumentBuilder xmlBuilder;
            XmlDocument        doc;
            XmlElement nodeCfe;
            String xmlPath = pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, contexto);
            String adXML = "AD";
            String arquivoXML;
            // When CopiaSeguranca is "2", the file name gets the "AD" prefix.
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
            if (localArquivos.trim().isEmpty()) {
                try {
                	// With no configured folder, the SD card path is tried first, then the
                	// app-specific or external storage folder.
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
            // The first child of the root is taken as the CFe element.
            nodeCfe    = (XmlElement) doc.getRoot().getChildren().get(0);
            XmlElement subNodeIde    = nodeCfe.getChild("ide", AttributeType.ELEMENT);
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
            String idAcesso = chAcesso.replace("CFe", "");
            String assinaturaQR = subNodeIde.getChildText("assinaturaQRCODE");
            XmlElement subNodeDest = nodeCfe.getChild("dest", AttributeType.ELEMENT);
            String textoQrcode = null;
            String cpf = null;
            if (subNodeDest.getChild("CPF", AttributeType.ELEMENT) != null) {
            	cpf = subNodeDest.getChildText("CPF");			
            }
            // When both CPF and CNPJ are present, CNPJ wins.
            if (subNodeDest.getChild("CNPJ", AttributeType.ELEMENT) != null) {
            	cpf = subNodeDest.getChildText("CNPJ");			
            }
            XmlElement subNodeTotal = nodeCfe.getChild("total", AttributeType.ELEMENT);
            String valorTotal = subNodeTotal.getChildText("vCFe");
            // QR text layout: "CFe" + id | dEmi + hEmi | total | [CPF or CNPJ |] signature.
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
    
    public void log(int level, String msg) {
        TelleviaLogger.getReference().log(level, originLog, msg);
    }
}
