/*
 * Parses an XML document whose root holds an infCFe element and copies fields from its ide, emit,
 * dest, entrega, det, total, pgto and infAdic children into this instance's maps and lists. The
 * cancellation reader takes a smaller set of fields. Both readers find the file the same way and
 * turn any failure into TelleviaException code -52. The maps are fields shared by all three
 * methods. fnPreencherInfoEstendida reads retIde, retTotal and retDest, so it writes anything only
 * after a reader has filled them. Nothing clears the maps or lists, so repeated reads on one
 * instance overwrite keys and append list entries.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import xmlmodel.AttributeType;
import xmlmodel.XmlDocument;
import xmlmodel.XmlElement;

import xmlparser.XmlDocumentBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Op_XmlRetorno extends Utils{
	
	/**
	 * Each map keys a tag name to the text getValue returned for it; keys stored without a null
	 * check can hold null.
	 */
	protected HashMap<String, String> retIde = new HashMap();
	protected HashMap<String, String> retEmit = new HashMap();
	protected HashMap<String, String> retDest = new HashMap();
	protected HashMap<String, String> retEntrega = new HashMap();
	protected HashMap<String, String> retTotal = new HashMap();
	protected HashMap<String, String> retMsg = new HashMap();
	protected HashMap<String, String> retSignature = new HashMap();
	/**
	 * One map per det element, in document order, holding that item's prod fields; only
	 * lerXMLVendaTellevia fills it.
	 */
	public ArrayList<HashMap<String, String>> listaDetArray = new ArrayList();
	/**
	 * One map per MP element under pgto, holding its cMP and vMP.
	 */
	public ArrayList<HashMap<String, String>> listaPagArray = new ArrayList();
	public String vTroco = "";
	public String[] infoEstendida = null;
	
	/**
	 * Reads a sale document; s is either a path (any string containing "/") or a bare file name
	 * resolved against the configured folder. infCFe, ide, emit, enderEmit, dest, total, ICMSTot,
	 * pgto and infAdic are dereferenced without a null check, so a missing one throws inside the
	 * try and surfaces as the -52 exception; entrega and DescAcrEntr are optional.
	 */
	public void lerXMLVendaTellevia(String s, Context context) {
		
		try {
			XmlDocumentBuilder xmldocumentbuilder = new XmlDocumentBuilder(0);
			XmlDocument retorno;
			
			if (s.contains("/")) {
				retorno = xmldocumentbuilder.buildFrom(new File(s));
				
			} else {
				// The folder comes from the LocalArquivos setting; when it is empty, finding the
				// file is left to fnLerLocalArquivoRetornaFile.
				String s1 = Utils.pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, context);
				
				if (Utils.fnTaVazio(s1)) {
					retorno = xmldocumentbuilder.buildFrom(Utils.fnLerLocalArquivoRetornaFile(s, "", 2, context));
					
				} else {
					// The setting value "./" is taken to mean the external storage root.
					if (s1.equals("./")) {
						s1 = Environment.getExternalStorageDirectory().toString();
					}				
					
					try {
						retorno = xmldocumentbuilder.buildFrom(new File(s1, s));
						
					} catch (Exception exception1) {
						
						// If opening under the configured folder throws, the same name is tried at
						// the external storage root; a failure there reaches the outer catch.
						retorno = xmldocumentbuilder.buildFrom(new File(Environment.getExternalStorageDirectory(), s));
					}											
				}
			}
			
			retorno.getRoot();
			XmlElement xmlelement = retorno.getRoot().getChild("infCFe", AttributeType.DEFAULT);
			XmlElement xmlelement1 = xmlelement.getChild("ide", AttributeType.DEFAULT);
			
			retIde.put("nserieSAT", xmlelement1.getValue("nserieSAT"));
			retIde.put("dEmi", xmlelement1.getValue("dEmi"));
			retIde.put("hEmi", xmlelement1.getValue("hEmi"));
			retIde.put("tpAmb", xmlelement1.getValue("tpAmb"));
			retIde.put("nCFe", xmlelement1.getValue("nCFe"));
			retIde.put("assinaturaQRCODE", xmlelement1.getValue("assinaturaQRCODE"));
			// The key is the Id attribute with every "CFe" removed, e.g. Id "CFe123" gives "123";
			// fnPreencherInfoEstendida adds the prefix back when it builds the QR code text.
			retIde.put("chave", xmlelement.getAttribute("Id").replace("CFe", ""));
			
			XmlElement xmlelement2 = xmlelement.getChild("emit", AttributeType.DEFAULT);
			
			retEmit.put("CNPJ", xmlelement2.getValue("CNPJ"));
			
			// Name and address texts pass through fnTratarCaracteresEspeciais and are stored only
			// when present, so an absent xNome leaves no key, whereas nro, CEP and IE are stored
			// even when null.
			if (xmlelement2.getValue("xNome") != null)
				retEmit.put("xNome",  Utils.fnTratarCaracteresEspeciais(xmlelement2.getValue("xNome"), 0));
			
			if (xmlelement2.getValue("xFant") != null) 
				retEmit.put("xFant", Utils.fnTratarCaracteresEspeciais(xmlelement2.getValue("xFant"), 0));
			
			XmlElement xmlelement3 = xmlelement2.getChild("enderEmit", AttributeType.DEFAULT);
			
			if (xmlelement3.getValue("xLgr") != null) 
				retEmit.put("xLgr", Utils.fnTratarCaracteresEspeciais(xmlelement3.getValue("xLgr"), 0));

			retEmit.put("nro", xmlelement3.getValue("nro"));
			
			if (xmlelement3.getValue("xBairro") != null)
				retEmit.put("xBairro", Utils.fnTratarCaracteresEspeciais(xmlelement3.getValue("xBairro"), 0));
			
			if (xmlelement3.getValue("xMun") != null)
				retEmit.put("xMun", Utils.fnTratarCaracteresEspeciais(xmlelement3.getValue("xMun"), 0));
			
			retEmit.put("CEP", xmlelement3.getValue("CEP"));
			retEmit.put("IE", xmlelement2.getValue("IE"));		
			// Among the emit fields only IM falls back to an empty string when absent.
			retEmit.put("IM", xmlelement2.getValue("IM") == null ? "" : xmlelement2.getValue("IM"));
			
			XmlElement xmlelement4 = xmlelement.getChild("dest", AttributeType.DEFAULT);
			
			// CPF and CNPJ are tested by child existence, so either, both or neither may be
			// stored.
			if (xmlelement4.getChild("CPF", AttributeType.DEFAULT) != null)
				retDest.put("CPF", xmlelement4.getValue("CPF"));
			
			if (xmlelement4.getChild("CNPJ", AttributeType.DEFAULT) != null)
				retDest.put("CNPJ", xmlelement4.getValue("CNPJ"));
			
			if (xmlelement4.getValue("xNome") != null) 
				retDest.put("xNome", Utils.fnTratarCaracteresEspeciais(xmlelement4.getValue("xNome"), 0));
			
			XmlElement xmlelement5 = xmlelement.getChild("entrega", AttributeType.DEFAULT);
	
			// Without an entrega element, retEntrega is left as it was.
			if (xmlelement5 != null) {
				if (xmlelement5.getValue("xLgr") != null) 
					retEntrega.put("xLgr", Utils.fnTratarCaracteresEspeciais(xmlelement5.getValue("xLgr"), 0));
				
				retEntrega.put("nro", xmlelement5.getValue("nro"));
				
				if (xmlelement5.getValue("xBairro") != null)
					retEntrega.put("xBairro", Utils.fnTratarCaracteresEspeciais(xmlelement5.getValue("xBairro"), 0));
				
				if (xmlelement5.getValue("xMun") != null)
					retEntrega.put("xMun", Utils.fnTratarCaracteresEspeciais(xmlelement5.getValue("xMun"), 0));
				
				retEntrega.put("UF", xmlelement5.getValue("UF"));
			}
			
			Iterator iter = xmlelement.getChildren("det", AttributeType.DEFAULT).iterator();
			
			while (iter.hasNext()) {
				XmlElement tag = (XmlElement) iter.next();
				
				// Only children named det become maps; every prod value is stored even when null,
				// except xProd, which is stored only when present.
				if (tag.name.equals("det")) {
					XmlElement xmlelement6 = tag.getChild("prod", AttributeType.DEFAULT);
					HashMap HmDet = new HashMap();
					
					HmDet.put("cProd", xmlelement6.getValue("cProd"));
					
					if (xmlelement6.getValue("xProd") != null)
						HmDet.put("xProd", Utils.fnTratarCaracteresEspeciais(xmlelement6.getValue("xProd"), 0));
					
					HmDet.put("uCom", xmlelement6.getValue("uCom"));
					HmDet.put("qCom", xmlelement6.getValue("qCom"));
					HmDet.put("vUnCom", xmlelement6.getValue("vUnCom"));
					HmDet.put("vProd", xmlelement6.getValue("vProd"));	
					HmDet.put("vDesc", xmlelement6.getValue("vDesc"));
					HmDet.put("vRatDesc", xmlelement6.getValue("vRatDesc"));
					HmDet.put("vRatAcr", xmlelement6.getValue("vRatAcr"));
					HmDet.put("vOutro", xmlelement6.getValue("vOutro"));
					listaDetArray.add(HmDet);
				}
			}
			
			XmlElement xmlelement7 = xmlelement.getChild("total", AttributeType.DEFAULT);
			XmlElement xmlelement8 = xmlelement7.getChild("ICMSTot", AttributeType.DEFAULT);
			
			retTotal.put("vProd", xmlelement8.getValue("vProd"));
			// DescAcrEntr is optional, and each of its two values is added only when present.
			XmlElement xmlelement9 = xmlelement7.getChild("DescAcrEntr", AttributeType.DEFAULT);
			
			if (xmlelement9 != null) {
				if (xmlelement9.getValue("vDescSubtot") != null)
					retTotal.put("vDescSubtot", xmlelement9.getValue("vDescSubtot"));
				
				if (xmlelement9.getValue("vAcresSubtot") != null)
					retTotal.put("vAcresSubtot", xmlelement9.getValue("vAcresSubtot"));
			}
			
			retTotal.put("vCFeLei12741", xmlelement7.getValue("vCFeLei12741"));
			retTotal.put("vCFe", xmlelement7.getValue("vCFe"));

			XmlElement xmlelement10 = xmlelement.getChild("pgto", AttributeType.DEFAULT);

			Iterator iter1 = xmlelement10.getChildren("MP", AttributeType.DEFAULT).iterator();

			while (iter1.hasNext()) {				
				XmlElement tag1 = (XmlElement) iter1.next();
				
				if (tag1.name.equals("MP")) {
					HashMap HmMp = new HashMap();
					
					HmMp.put("cMP", tag1.getValue("cMP"));
					HmMp.put("vMP", tag1.getValue("vMP"));
					
					listaPagArray.add(HmMp);
				}
			}
			
			xmlelement10 = xmlelement.getChild("pgto", AttributeType.DEFAULT);
			// vTroco is overwritten with the pgto change value, which may be null.
			vTroco = xmlelement10.getValue("vTroco");
			// xmlelement9 is reused for infAdic, which is required; a missing infAdic throws into
			// the catch.
			xmlelement9 = xmlelement.getChild("infAdic", AttributeType.DEFAULT);
			
			if (xmlelement9.getValue("infCpl") != null)
				retMsg.put("infCpl", Utils.fnTratarCaracteresEspeciais(xmlelement9.getValue("infCpl"), 0));
			
		} catch (Exception e) {
			// Every exception, including null dereferences from missing required elements, is
			// replaced by this single code -52.
			throw new TelleviaException(-52, "Erro encontrado: Erros ao ler arquivo XML informado");
		}
	}
	
	/**
	 * Reads a cancellation document with the same file lookup as lerXMLVendaTellevia. It takes
	 * CNPJ from ide, defaults both IE and IM to an empty string, reads no entrega, det or pgto,
	 * and keeps only vCFe from total.
	 */
	public void lerXMLCancelamentoTellevia(String s, Context context) {
		
		try {
			XmlDocumentBuilder xmldocumentbuilder = new XmlDocumentBuilder();
			XmlDocument sorting;
			
			if (s.contains("/")) {
				sorting = xmldocumentbuilder.buildFrom(new File(s));
				
			} else {
				String s1 = Utils.pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, context);
				
				if (Utils.fnTaVazio(s1)) {
					sorting = xmldocumentbuilder.buildFrom(Utils.fnLerLocalArquivoRetornaFile(s, "", 2, context));
					
				} else {
					if (s1.equals("./")) {
						s1 = Environment.getExternalStorageDirectory().toString();
					}
					
					try {
						sorting = xmldocumentbuilder.buildFrom(new File(s1, s));
						
					} catch (Exception exception1) {
						sorting = xmldocumentbuilder.buildFrom(new File(Environment.getExternalStorageDirectory(), s));
					}
				}
			}
						
			sorting.getRoot();
			XmlElement xmlelement = sorting.getRoot().getChild("infCFe", AttributeType.DEFAULT);
			XmlElement xmlelement1 = xmlelement.getChild("ide", AttributeType.DEFAULT);

			retIde.put("nserieSAT", xmlelement1.getValue("nserieSAT"));
			retIde.put("nCFe", xmlelement1.getValue("nCFe"));
			retIde.put("dEmi", xmlelement1.getValue("dEmi"));
			retIde.put("hEmi", xmlelement1.getValue("hEmi"));
			retIde.put("CNPJ", xmlelement1.getValue("CNPJ"));
			retIde.put("assinaturaQRCODE", xmlelement1.getValue("assinaturaQRCODE"));
			retIde.put("chave", xmlelement.getAttribute("Id").replace("CFe", ""));
			
			XmlElement xmlelement2 = xmlelement.getChild("emit", AttributeType.DEFAULT);
			
			retEmit.put("CNPJ", xmlelement2.getValue("CNPJ"));
			
			if (xmlelement2.getValue("xNome") != null)
				retEmit.put("xNome", Utils.fnTratarCaracteresEspeciais(xmlelement2.getValue("xNome"), 0));
			
			retEmit.put("IE", (xmlelement2.getValue("IE") == null) ? "" : xmlelement2.getValue("IE"));
			retEmit.put("IM", (xmlelement2.getValue("IM") == null) ? "" : xmlelement2.getValue("IM"));
			XmlElement xmlelement3 = xmlelement2.getChild("enderEmit", AttributeType.DEFAULT);
			
			if (xmlelement2.getValue("xFant") != null)
				retEmit.put("xFant", Utils.fnTratarCaracteresEspeciais(xmlelement2.getValue("xFant"), 0));
			
			if (xmlelement3.getValue("xLgr") != null)
				retEmit.put("xLgr", Utils.fnTratarCaracteresEspeciais(xmlelement3.getValue("xLgr"), 0));
			
			retEmit.put("nro", xmlelement3.getValue("nro"));
			
			if (xmlelement3.getValue("xBairro") != null)
				retEmit.put("xBairro", Utils.fnTratarCaracteresEspeciais(xmlelement3.getValue("xBairro"), 0));
			
			if (xmlelement3.getValue("xMun") != null)
				retEmit.put("xMun", Utils.fnTratarCaracteresEspeciais(xmlelement3.getValue("xMun"), 0));
			
			retEmit.put("CEP", xmlelement3.getValue("CEP"));
			XmlElement xmlelement4 = xmlelement.getChild("dest", AttributeType.DEFAULT);
			
			if (xmlelement4.getChild("CPF", AttributeType.DEFAULT) != null)
				retDest.put("CPF", xmlelement4.getValue("CPF"));
			
			if (xmlelement4.getChild("CNPJ", AttributeType.DEFAULT) != null)
				retDest.put("CNPJ", xmlelement4.getValue("CNPJ"));
			
			if (xmlelement4.getValue("xNome") != null)
				retDest.put("xNome", Utils.fnTratarCaracteresEspeciais(xmlelement4.getValue("xNome"), 0));
			XmlElement xmlelement5 = xmlelement.getChild("total", AttributeType.DEFAULT);
			
			retTotal.put("vCFe", xmlelement5.getValue("vCFe"));
			
		} catch (Exception e) {
			throw new TelleviaException(-52, "Erro encontrado: Erros ao ler arquivo XML informado");
		}
	}
	
	/**
	 * Copies the fields read above into stored settings. Each write is skipped if its source is
	 * null. Always returns 1, and TelleviaException from a write propagates.
	 */
	public int fnPreencherInfoEstendida (Context context) {
		
		try {
			String s;
			
			if (retIde.get("nCFe") != null)
				Utils.RegAlterarValor("IDENTIFICACAO_CFE\\nNF", retIde.get("nCFe"), 2, context);
			
			if (retIde.get("nserieSAT") != null)
				Utils.RegAlterarValor("IDENTIFICACAO_CFE\\nSerie", retIde.get("nserieSAT"), 2, context);
			
			// DataHoraEmissao is dEmi followed directly by hEmi with no separator, e.g. "D" and
			// "H" give "DH".
			if (retIde.get("dEmi") != null && retIde.get("hEmi") != null) {
				s = retIde.get("dEmi") + retIde.get("hEmi");
				
				Utils.RegAlterarValor("IDENTIFICACAO_CFE\\DataHoraEmissao", s, 2, context);
			}
			
			if (retTotal.get("vCFe") != null)
				Utils.RegAlterarValor("IDENTIFICACAO_CFE\\vTotalCfe", retTotal.get("vCFe"), 2, context);
			
			// The QR text is "CFe" + chave, then dEmi+hEmi, vCFe, the buyer's CPF and/or CNPJ, and
			// assinaturaQRCODE, all joined by "|"; with chave "123" and no buyer document it reads
			// CFe123|<dEmi><hEmi>|<vCFe>||<assinaturaQRCODE>.
			if (retIde.get("chave") != null) {
				String s1 = "CFe" + retIde.get("chave") + "|" + retIde.get("dEmi") + retIde.get("hEmi") + "|" + retTotal.get("vCFe") + "|";
								
				if (retDest.get("CPF") != null)
					s1 = s1 + retDest.get("CPF");
				
				// If both CPF and CNPJ were stored, they land in the same field with no separator
				// between them.
				if (retDest.get("CNPJ") != null)
					s1 = s1 + retDest.get("CNPJ");
				
				s1 = s1 + "|" + retIde.get("assinaturaQRCODE");
								
				Utils.RegAlterarValor("PROD\\urlQRCode", s1, 2, context);
			}
			
			return 1;
			
		} catch (TelleviaException exc) {
			// Only TelleviaException is caught, and it is rethrown unchanged; other runtime
			// exceptions propagate as well.
			throw exc;
		}
	} 
}
