/*
 * Builds the XML fragments of one NFC-e document as plain strings: the header, issuer and
 * recipient groups, each item's product and tax groups, the totals, transport, payment and closing
 * blocks, and the intermediary and technical-contact groups. Methods read their values either from
 * a String[] of stored parts through procurarTagPersistencia or from setup paths through
 * pesquisarValor. They then wrap those values in fixed tag text in schema order. The setup value
 * CONFIGURACAO\NT\VersaoNT, parsed as an integer, switches many tags on or off at 400.
 * fnGerarTotal stores nonzero vFCP and vFCPST totals in two fields that fnGerarEncerramento reads
 * into infAdFisco and then clears, so the totals must be built before the closing block.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.CsrtKeyComposer;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.TagSequenceWriter;
import br.com.tellevia.framework.mobile.gne.nfce.TagWriter;
import br.com.tellevia.framework.mobile.StringBufferFactory;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Every value lookup and emptiness test below goes through the inherited procurarTagPersistencia,
 * pesquisarValor and fnTaVazio. One instance carries the FCP totals from fnGerarTotal to
 * fnGerarEncerramento, so the same instance has to build both parts of a document for those totals
 * to reach infAdFisco.
 */
public class Xml_ElementosEnvioNFCe extends Utils{
	/**
	 * Holds the vFCP total from the last fnGerarTotal call whose value was not the exact text
	 * "0.00". It is null before any such call and again after fnGerarEncerramento runs.
	 */
	private String strTotalFCP		= null;
	/**
	 * Holds the vFCPST total, set by fnGerarTotal only from version 400 and only when it differs
	 * from "0.00". It is cleared by fnGerarEncerramento on each of its return paths.
	 */
	private String strTotalFCPST	= null;
	
	private String 	getTotalFCP(){
		return strTotalFCP;
	}
	
	/**
	 * Private setter for vFCP. fnGerarEncerramento calls it with null to end the hand-off once the
	 * closing block has been decided.
	 */
	private void 	setTotalFCP(String strTotalFCP){
		this.strTotalFCP = strTotalFCP;
	}
	
	/**
	 * Builds the imposto group for one item. It then appends infAdProd and the three leiImposto
	 * tags after the closing </imposto>, so those sit outside the tax group in the returned text.
	 * fnGerarDet calls it after the prod group.
	 */
	private String fnGerarImpostos(String[] vPartesValor, Context Context)
	{
		
		StringBuffer sbImpostos 	= new StringBuffer("");		
		String sTotalImpostos 		= null;
		String sVersao				= null;
		String sTagInformacoes		= null;
		
		sbImpostos.append("<imposto>");
		
		// vTotTrib is the first child and is skipped when fnTaVazio returns true for it.
		// sTotalImpostos is reused further down to hold each of the three leiImposto values in
		// turn.
		if(!fnTaVazio(sTotalImpostos = procurarTagPersistencia("LeiImpostovTotTrib", vPartesValor))){
			TagWriter.writeTag(sbImpostos, "<vTotTrib>", sTotalImpostos, "</vTotTrib>");            
		}
		
		// Whether an ICMS code is stored decides the branch. With a code the item gets an ICMS
		// group; without one it gets an ISSQN group instead, never both.
		if(!fnTaVazio(procurarTagPersistencia("pszImpostoICMS", vPartesValor)))
		{
			String strICMS = null;
			// fnTratarICMS returns an empty string for a code it does not recognize. The ICMS
			// wrapper is still written around that result, because no emptiness test guards this
			// call.
			strICMS = fnTratarICMS(vPartesValor, Context);
			TagWriter.writeTag(sbImpostos, "<ICMS>", strICMS, "</ICMS>");
		}		
		else{
			// fnTratarISSQN returns a complete ISSQN element, so it is appended directly instead
			// of being wrapped like ICMS.
			sbImpostos.append(fnTratarISSQN(vPartesValor));
		}
			
		String strPIS = null;
		// fnTratarPIS returns an empty string for an unknown code, and the PIS tag is then written
		// only if fnTaVazio returns false for that result.
		strPIS = fnTratarPIS(vPartesValor);
		if(!fnTaVazio(strPIS))
			TagWriter.writeTag(sbImpostos, "<PIS>", strPIS, "</PIS>");				
		
		String strCOFINS = null;
		// COFINS is built here but appended only after the optional PISST group, to keep the tags
		// in schema order.
		strCOFINS = fnTratarCOFINS(vPartesValor);
		
		// PISST and COFINSST follow PIS and COFINS respectively, each written only when its own
		// code key is present.
		if(!fnTaVazio(procurarTagPersistencia("pszImpostoPISST", vPartesValor)))
		{
			// fnGerarPISST writes its own PISST wrapper, so its result is appended as is.
			sbImpostos.append(fnGerarPISST(vPartesValor));
		}		
		
		if(!fnTaVazio(strCOFINS))
			TagWriter.writeTag(sbImpostos, "<COFINS>", strCOFINS, "</COFINS>");
		
		if(!fnTaVazio(procurarTagPersistencia("pszImpostoCOFINSST", vPartesValor)))
		{
			// fnGerarCOFINSST also supplies its own wrapper, which is why no writeTag is needed
			// here.
			sbImpostos.append(fnGerarCOFINSST(vPartesValor));
		}
		
		
		// Closing the tax group at this point places infAdProd and the leiImposto tags after
		// </imposto> in the returned text.
		sbImpostos.append("</imposto>");
		
		// a partir da NT 4.00 os valores de FCP sao levados para infAdProd
		sVersao 		= pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		// Below version 400, sTagInformacoes stays empty, so only LeiImpostoinfAdProd can fill
		// infAdProd. Integer.parseInt throws NumberFormatException if the stored version is not an
		// integer.
		sTagInformacoes = "";
		if(Integer.parseInt(sVersao)>=400){
			// Each FCP value that is present adds a labelled part with a leading space, and the
			// trim below removes that space when earlier parts are missing. Example: only pFCP
			// 2.00 and vFCP 4.00 give " pFCP: 2.00 vFCP: 4.00", which trims to "pFCP: 2.00 vFCP:
			// 4.00".
			if(!fnTaVazio(procurarTagPersistencia("ICMSvBCFCP", vPartesValor))){
				sTagInformacoes = "vBCFCP: "+procurarTagPersistencia("ICMSvBCFCP", vPartesValor);
			}
			if(!fnTaVazio(procurarTagPersistencia("ICMSpFCP", vPartesValor))){
				sTagInformacoes = sTagInformacoes+" pFCP: "+procurarTagPersistencia("ICMSpFCP", vPartesValor);	
			}
			if(!fnTaVazio(procurarTagPersistencia("ICMSvFCP", vPartesValor))){
				sTagInformacoes = sTagInformacoes+" vFCP: "+procurarTagPersistencia("ICMSvFCP", vPartesValor);	
			}
			if(!fnTaVazio(procurarTagPersistencia("ICMSvBCFCPST", vPartesValor))){
				sTagInformacoes = sTagInformacoes+" vBCFCPST: "+procurarTagPersistencia("ICMSvBCFCPST", vPartesValor);	
			}
			if(!fnTaVazio(procurarTagPersistencia("ICMSpFCPST", vPartesValor))){
				sTagInformacoes = sTagInformacoes+" pFCPST: "+procurarTagPersistencia("ICMSpFCPST", vPartesValor);	
			}
			if(!fnTaVazio(procurarTagPersistencia("ICMSvFCPST", vPartesValor))){
				sTagInformacoes = sTagInformacoes+" vFCPST: "+procurarTagPersistencia("ICMSvFCPST", vPartesValor);	
			}
			// Trimming also makes a text holding only spaces empty, so the emptiness checks below
			// treat it as absent.
			sTagInformacoes = sTagInformacoes.trim();
		}

		// When stored product text exists, any FCP text is joined after "; ". Example: "Lote 5"
		// with vFCP 4.00 becomes "Lote 5; vFCP: 4.00". Without product text, the FCP text alone
		// fills infAdProd, if there is any.
		if(!fnTaVazio(procurarTagPersistencia("LeiImpostoinfAdProd", vPartesValor)))
		{
			sbImpostos.append("<infAdProd>");
			sbImpostos.append(procurarTagPersistencia("LeiImpostoinfAdProd", vPartesValor));
			if(!fnTaVazio(sTagInformacoes)){
				sbImpostos.append("; ");
				sbImpostos.append(sTagInformacoes);						
			}
			sbImpostos.append("</infAdProd>");
		}
		else{
			if(!fnTaVazio(sTagInformacoes)){
				TagWriter.writeTag(sbImpostos, "<infAdProd>", sTagInformacoes, "</infAdProd>");	
			}
		}
		
		// Each of the three leiImposto tags is optional and written on its own, in federal, state,
		// municipal order.
		if(!fnTaVazio(sTotalImpostos = procurarTagPersistencia("LeiImpostoFederal", vPartesValor))){
			TagWriter.writeTag(sbImpostos, "<leiImpostoFederal>", sTotalImpostos, "</leiImpostoFederal>");            
		}
		if(!fnTaVazio(sTotalImpostos = procurarTagPersistencia("LeiImpostoEstadual", vPartesValor))){
			TagWriter.writeTag(sbImpostos, "<leiImpostoEstadual>", sTotalImpostos, "</leiImpostoEstadual>");            
		}
		if(!fnTaVazio(sTotalImpostos = procurarTagPersistencia("LeiImpostoMunicipal", vPartesValor))){
			TagWriter.writeTag(sbImpostos, "<leiImpostoMunicipal>", sTotalImpostos, "</leiImpostoMunicipal>");            
		}
		
		return sbImpostos.toString();
	}
	 
	/**
	 * Builds the ISSQN group used when no ICMS code is stored. vBC, vAliq, vISSQN, cMunFG,
	 * cListServ, indISS and indIncentivo are written as read, with no emptiness test. The other
	 * values appear only when fnTaVazio returns false for them.
	 */
	private String fnTratarISSQN(String[] vpartesValor){
		
		StringBuffer sb = new StringBuffer("<ISSQN><vBC>");
		String strVBC = null, strVAliq = null, strVISSQN = null, strCodMunFatoGerador = null;
		String strCListsrv = null, strVDedus = null, strVOutr = null, strVDescIncond = null;
		String strVDescCond = null, strVISSRet = null, strIndISS = null, strCServico = null;
		String strcMun = null;
		String strcPais = null;
		String strnProcesso = null;
		String strIndIncentivo = null;
		
		
		// All sixteen values are read up front from the same parts array, each by its fixed key.
		strVBC 					 = procurarTagPersistencia("ISSQNvBC", vpartesValor);
		strVAliq 				 = procurarTagPersistencia("ISSQNvAliq", vpartesValor);
		strVISSQN 				 = procurarTagPersistencia("ISSQNvISSQN", vpartesValor);
		strCodMunFatoGerador 	 = procurarTagPersistencia("ISSQNcMunFG", vpartesValor);
		strCListsrv 			 = procurarTagPersistencia("ISSQNcListServ", vpartesValor);
		strVDedus 				 = procurarTagPersistencia("ISSQNvDeducao", vpartesValor);
		strVOutr 				 = procurarTagPersistencia("ISSQNvOutro", vpartesValor);
		strVDescIncond 			 = procurarTagPersistencia("ISSQNvDescIncond", vpartesValor);
		strVDescCond 			 = procurarTagPersistencia("ISSQNvDescCond", vpartesValor);
		strVISSRet 				 = procurarTagPersistencia("ISSQNvISSRet", vpartesValor);
		strIndISS 				 = procurarTagPersistencia("ISSQNindISS", vpartesValor);
		strCServico 			 = procurarTagPersistencia("ISSQNcServico", vpartesValor);
		strcMun 			     = procurarTagPersistencia("ISSQNcMun", vpartesValor);
		strcPais 			     = procurarTagPersistencia("ISSQNcPais", vpartesValor);
		strnProcesso 			 = procurarTagPersistencia("ISSQNnProcesso", vpartesValor);
		strIndIncentivo 		 = procurarTagPersistencia("ISSQNindIncentivo", vpartesValor);
		
		// The buffer already ends with <vBC>, so the first value fills that tag. The chain of
		// fragments then runs through cMunFG and leaves cListServ open for the line after.
		TagSequenceWriter.appendSequence(sb, strVBC, "</vBC><vAliq>", strVAliq, "</vAliq><vISSQN>");
		sb = TagSequenceWriter.appendSequence(sb, strVISSQN, "</vISSQN><cMunFG>", strCodMunFatoGerador, "</cMunFG><cListServ>");
		// cListServ is closed here without a check, so an empty service code still produces the
		// tag.
		sb.append(strCListsrv).append("</cListServ>");
		
		// The optional deduction, other, discount and retention tags keep this fixed order between
		// cListServ and indISS.
		if(!fnTaVazio(strVDedus))
			TagWriter.writeTag(sb, "<vDeducao>", strVDedus, "</vDeducao>");		

		if(!fnTaVazio(strVOutr))
			TagWriter.writeTag(sb, "<vOutro>", strVOutr, "</vOutro>");		
		if(!fnTaVazio(strVDescIncond))
			TagWriter.writeTag(sb, "<vDescIncond>", strVDescIncond, "</vDescIncond>");			
		if(!fnTaVazio(strVDescCond))
			TagWriter.writeTag(sb, "<vDescCond>", strVDescCond, "</vDescCond>");		
		if(!fnTaVazio(strVISSRet))
			TagWriter.writeTag(sb, "<vISSRet>", strVISSRet, "</vISSRet>");		
		// indISS is mandatory in this layout and is written as read.
		sb.append("<indISS>").append(strIndISS).append("</indISS>");
		
		
		// cServico, cMun, cPais and nProcesso are optional and sit between indISS and
		// indIncentivo.
		if(!fnTaVazio(strCServico))
			TagWriter.writeTag(sb, "<cServico>", strCServico, "</cServico>");		
		if(!fnTaVazio(strcMun))
			TagWriter.writeTag(sb, "<cMun>", strcMun, "</cMun>");		
		if(!fnTaVazio(strcPais))
			TagWriter.writeTag(sb, "<cPais>", strcPais, "</cPais>");		
		if(!fnTaVazio(strnProcesso))
			TagWriter.writeTag(sb, "<nProcesso>", strnProcesso, "</nProcesso>");		
		// indIncentivo is written without a check and closes the ISSQN element.
		sb.append("<indIncentivo>").append(strIndIncentivo).append("</indIncentivo>").append("</ISSQN>");
		
		return sb.toString();
		
	}
	
	
	/**
	 * Maps the stored PIS code to one of five builders by exact, case-sensitive comparison, and
	 * leaves the result empty for any other code. Calling equals on the code needs a non-null
	 * lookup result.
	 */
	private String fnTratarPIS(String[] vpartesValor)
	{
		String strRetorno = "";
		String strPISImpostoNT = procurarTagPersistencia("pszImpostoPIS", vpartesValor);
		
		if(strPISImpostoNT.equals("PISAliq")) {
			strRetorno = fnGerarPISAliq(vpartesValor);
		}
		else{
			if(strPISImpostoNT.equals("PISQtde")) {
				strRetorno = fnGerarPISQtde(vpartesValor);
			}
			else{
				if(strPISImpostoNT.equals("PISNT")) {
					strRetorno = fnGerarPISNT(vpartesValor);
				}
				else{
					if(strPISImpostoNT.equals("PISOutr")) {
						strRetorno = fnGerarPISOutr(vpartesValor);
					}
					else{
						if(strPISImpostoNT.equals("PISSN")) {
							strRetorno = fnGerarPISSN(vpartesValor);
						}
					}
				}
			}
		}
		
		// An empty result tells fnGerarImpostos to leave PIS out.
		return strRetorno;
		
	}
	 
	/**
	 * Builds PISAliq from the CST, base, rate and value. Float.parseFloat throws
	 * NumberFormatException on an empty or non-numeric rate, so this layout needs a numeric pPIS.
	 */
	private String fnGerarPISAliq(String[] vpartesValor)
	{
		StringBuffer sb = new StringBuffer("<PISAliq><CST>");
		String strCST = 		  procurarTagPersistencia("PISCST", vpartesValor);
		String strVBC = 		  procurarTagPersistencia("PISvBC", vpartesValor);
		String strAliquotaPIS =  procurarTagPersistencia("PISpPIS", vpartesValor);
		String strValorPIS =     procurarTagPersistencia("PISvPIS", vpartesValor);
		// aliquota menor que 1 e convertida para porcentagem
		float flValor = Float.parseFloat(strAliquotaPIS);
		if(flValor < 1)
		{
			// Locale.US keeps a dot as the decimal separator, and %.04f gives four decimals. A
			// stored 0.0165 becomes 1.6500, while a stored 1.65 is not below 1 and keeps its
			// original text.
			strAliquotaPIS = String.format(Locale.US, "%.04f", flValor * 100);
		}

		// The buffer already holds <PISAliq><CST>, so the CST value comes first, and the last
		// fragment leaves pPIS open for the rate.
		TagSequenceWriter.appendSequence(sb, strCST, "</CST><vBC>", strVBC, "</vBC><pPIS>");
		// The rate written here is either the converted one or the original text, depending on the
		// check above.
		XmlSequenceWriter.writeSequence(sb, strAliquotaPIS, "</pPIS><vPIS>", strValorPIS, "</vPIS></PISAliq>");

		return sb.toString();
	}

	
	/**
	 * Quantity form of PIS: the CST, quantity base, unit rate and value are all written as read,
	 * with no checks.
	 */
	private String fnGerarPISQtde(String[] vpartesValor)
	{
		StringBuffer sb = new StringBuffer("<PISQtde><CST>");
		String strCST = 			procurarTagPersistencia("PISCST", vpartesValor);
		String strQuantBCProd =     procurarTagPersistencia("PISqBCProd", vpartesValor);
		String strValorAliqProd = procurarTagPersistencia("PISvAliqProd", vpartesValor);
		String strValorPis = 	  procurarTagPersistencia("PISvPIS", vpartesValor);

		TagSequenceWriter.appendSequence(sb, strCST, "</CST><qBCProd>", strQuantBCProd, "</qBCProd><vAliqProd>");
		XmlSequenceWriter.writeSequence(sb, strValorAliqProd, "</vAliqProd><vPIS>", strValorPis, "</vPIS></PISQtde>");

		return sb.toString();
	}

	
	/**
	 * Carries only the CST; fnGerarPISSN below has the same shape under a different element name.
	 */
	private String fnGerarPISNT(String[] vpartesValor)
	{
		StringBuffer sb = new StringBuffer("<PISNT><CST>");
		String strCST = procurarTagPersistencia("PISCST", vpartesValor);
		sb.append(strCST).append("</CST></PISNT>");
		return sb.toString();
	}

	
	/**
	 * PISOutr chooses between percent and quantity form by whether the pPIS rate is present. With
	 * a rate it writes vBC and pPIS; otherwise it writes qBCProd and vAliqProd. vPIS closes both
	 * forms.
	 */
	private String fnGerarPISOutr(String[] vpartesValor)
	{
		StringBuffer sb = new StringBuffer("<PISOutr><CST>");
		String strCST = procurarTagPersistencia("PISCST", vpartesValor);
		String strVBC = procurarTagPersistencia("PISvBC", vpartesValor);
		String strAliquotaPIS = procurarTagPersistencia("PISpPIS", vpartesValor);
		String strQuantVBCProd = procurarTagPersistencia("PISqBCProd", vpartesValor);
		String strValorAliqProd = procurarTagPersistencia("PISvAliqProd", vpartesValor);
		String strValorPis = procurarTagPersistencia("PISvPIS", vpartesValor);
		
		sb.append(strCST).append("</CST>");
		// The percent-form values are ignored when the rate is empty, and the quantity-form values
		// are ignored when it is present.
		if(!fnTaVazio(strAliquotaPIS))
			TagSequenceWriter.appendSequence(sb, "<vBC>", strVBC, "</vBC><pPIS>", strAliquotaPIS).append("</pPIS>");		
		else
			TagSequenceWriter.appendSequence(sb, "<qBCProd>", strQuantVBCProd, "</qBCProd><vAliqProd>", strValorAliqProd).append("</vAliqProd>");		
		sb.append("<vPIS>").append(strValorPis).append("</vPIS></PISOutr>");
		return sb.toString();
	}

	/**
	 * PIS ST group, chosen by fnGerarImpostos when pszImpostoPISST has a value. It has no CST and
	 * uses the same rate-or-quantity switch as fnGerarPISOutr, reading PISST-prefixed keys.
	 */
	private String fnGerarPISST(String[] vpartesValor)
	{
		StringBuffer sb = new StringBuffer("<PISST>");
		String strVBC = procurarTagPersistencia("PISSTvBC", vpartesValor);
		String strAliquotaPIS = procurarTagPersistencia("PISSTpPIS", vpartesValor);
		String strQuantVBCProd = procurarTagPersistencia("PISSTqBCProd", vpartesValor);
		String strValorAliqProd = procurarTagPersistencia("PISSTvAliqProd", vpartesValor);
		String strValorPis = procurarTagPersistencia("PISSTvPIS", vpartesValor);
		if(!fnTaVazio(strAliquotaPIS))
			TagSequenceWriter.appendSequence(sb, "<vBC>", strVBC, "</vBC><pPIS>", strAliquotaPIS).append("</pPIS>");
		else
			TagSequenceWriter.appendSequence(sb, "<qBCProd>", strQuantVBCProd, "</qBCProd><vAliqProd>", strValorAliqProd).append("</vAliqProd>");
		// vPIS is written without a check and ends the group in both forms.
		sb.append("<vPIS>").append(strValorPis).append("</vPIS></PISST>");
		return sb.toString();
	}

	
	private String fnGerarPISSN(String[] vpartesValor)
	{
		StringBuffer sb = new StringBuffer("<PISSN><CST>");
		String strCST = procurarTagPersistencia("PISCST", vpartesValor);
		sb.append(strCST).append("</CST></PISSN>");
		return sb.toString();
	}

	
	/**
	 * Same exact-match dispatch as fnTratarPIS, over the five COFINS codes. An unknown code
	 * returns an empty string, and the caller then skips the tag.
	 */
	private String fnTratarCOFINS(String[] vpartesValor)
	{		
		String strRetorno = "";
		String strCOFINSImpostoNT = procurarTagPersistencia("pszImpostoCOFINS", vpartesValor);
		if(strCOFINSImpostoNT.equals("COFINSAliq"))
		{
			strRetorno = fnGerarCOFINSAliq(vpartesValor);
		}
		else{
			if(strCOFINSImpostoNT.equals("COFINSQtde"))
			{
				strRetorno = fnGerarCOFINSQtde(vpartesValor);
			}
			else{
				if(strCOFINSImpostoNT.equals("COFINSNT"))
				{
					strRetorno = fnGerarCOFINSNT(vpartesValor);
				}
				else{
					if(strCOFINSImpostoNT.equals("COFINSOutr"))
					{
						strRetorno = fnGerarCOFINSOutr(vpartesValor);
					}
					else{
						if(strCOFINSImpostoNT.equals("COFINSSN"))
						{
							strRetorno = fnGerarCOFINSSN(vpartesValor);
						}
					}
				}
			}
		}
		return strRetorno;
	}

	/**
	 * COFINSAliq writes the pCOFINS rate exactly as read, without the below-1 conversion that
	 * fnGerarPISAliq applies.
	 */
	private String fnGerarCOFINSAliq(String[] vpartesValor){
		StringBuffer sb = new StringBuffer("<COFINSAliq><CST>");
		String strCST = procurarTagPersistencia("COFINSCST", vpartesValor);
		String strVBC = procurarTagPersistencia("COFINSvBC", vpartesValor);
		String strAliquota = procurarTagPersistencia("COFINSpCOFINS", vpartesValor);
		String strValor = procurarTagPersistencia("COFINSvCOFINS", vpartesValor);
		
		TagSequenceWriter.appendSequence(sb, strCST, "</CST><vBC>", strVBC, "</vBC><pCOFINS>");
		XmlSequenceWriter.writeSequence(sb, strAliquota, "</pCOFINS><vCOFINS>", strValor, "</vCOFINS></COFINSAliq>");
		
		return sb.toString();
	}

	/**
	 * Quantity form of COFINS, written unconditionally from its four values.
	 */
	private String fnGerarCOFINSQtde(String[] vpartesValor){
		StringBuffer sb = new StringBuffer("<COFINSQtde><CST>");
		String strCST = procurarTagPersistencia("COFINSCST", vpartesValor);
		String strQuantityVBC = procurarTagPersistencia("COFINSqBCProd", vpartesValor);
		String strValueAliq = procurarTagPersistencia("COFINSvAliqProd", vpartesValor);
		String strValor = procurarTagPersistencia("COFINSvCOFINS", vpartesValor);
		
		TagSequenceWriter.appendSequence(sb, strCST, "</CST><qBCProd>", strQuantityVBC, "</qBCProd><vAliqProd>");
		XmlSequenceWriter.writeSequence(sb, strValueAliq, "</vAliqProd><vCOFINS>", strValor, "</vCOFINS></COFINSQtde>");
		
		return sb.toString();
	}

	/**
	 * Only the CST is written, as in fnGerarCOFINSSN.
	 */
	private String fnGerarCOFINSNT(String[] vpartesValor){

		StringBuffer sb = new StringBuffer("<COFINSNT><CST>");
		String strCST = procurarTagPersistencia("COFINSCST", vpartesValor);
		sb.append(strCST).append("</CST></COFINSNT>");
		
		return sb.toString();
	}

	/**
	 * A present rate selects vBC plus pCOFINS; otherwise qBCProd plus vAliqProd is used. vCOFINS
	 * ends either form.
	 */
	private String fnGerarCOFINSOutr(String[] vpartesValor){
		StringBuffer sb = new StringBuffer("<COFINSOutr><CST>");
		String strCST = procurarTagPersistencia("COFINSCST", vpartesValor);
		String strVBC = procurarTagPersistencia("COFINSvBC", vpartesValor);
		String strAliquota = procurarTagPersistencia("COFINSpCOFINS", vpartesValor);
		String strQuantVBCProd = procurarTagPersistencia("COFINSqBCProd", vpartesValor);
		String strValorAliqProd = procurarTagPersistencia("COFINSvAliqProd", vpartesValor);
		String strValor = procurarTagPersistencia("COFINSvCOFINS", vpartesValor);
		
		sb.append(strCST).append("</CST>");
		if(!fnTaVazio(strAliquota))
			TagSequenceWriter.appendSequence(sb, "<vBC>", strVBC, "</vBC><pCOFINS>", strAliquota).append("</pCOFINS>");
		else
			TagSequenceWriter.appendSequence(sb, "<qBCProd>", strQuantVBCProd, "</qBCProd><vAliqProd>", strValorAliqProd).append("</vAliqProd>");
		sb.append("<vCOFINS>").append(strValor).append("</vCOFINS></COFINSOutr>");
		
		return sb.toString();		
	}

	/**
	 * COFINS ST group, read from COFINSST-prefixed keys. It has no CST and uses the same
	 * rate-or-quantity switch as fnGerarCOFINSOutr.
	 */
	private String fnGerarCOFINSST(String[] vpartesValor){

		StringBuffer sb = new StringBuffer("<COFINSST>");
		String strVBC = procurarTagPersistencia("COFINSSTvBC", vpartesValor);
		String strAliquota = procurarTagPersistencia("COFINSSTpCOFINS", vpartesValor);
		String strQuantVBCProd = procurarTagPersistencia("COFINSSTqBCProd", vpartesValor);
		String strValorAliqProd = procurarTagPersistencia("COFINSSTvAliqProd", vpartesValor);
		String strValor = procurarTagPersistencia("COFINSSTvCOFINS", vpartesValor);
		
		if(!fnTaVazio(strAliquota))
			TagSequenceWriter.appendSequence(sb, "<vBC>", strVBC, "</vBC><pCOFINS>", strAliquota).append("</pCOFINS>");
		else
			TagSequenceWriter.appendSequence(sb, "<qBCProd>", strQuantVBCProd, "</qBCProd><vAliqProd>", strValorAliqProd).append("</vAliqProd>");
		sb.append("<vCOFINS>").append(strValor).append("</vCOFINS></COFINSST>");
		
		return sb.toString();
	}

	private String fnGerarCOFINSSN(String[] vpartesValor){
		StringBuffer sb = new StringBuffer("<COFINSSN><CST>");
		String strCST = procurarTagPersistencia("COFINSCST", vpartesValor);
		sb.append(strCST).append("</CST></COFINSSN>");
		return sb.toString();
	}

	/**
	 * Public accessor for the vFCPST total that fnGerarTotal stores and fnGerarEncerramento reads
	 * and clears. Unlike the vFCP pair, this setter is public as well, so outside callers can
	 * replace the value between those two calls.
	 */
	public String getTotalFCPST() {
		return strTotalFCPST;
	}

	public void setTotalFCPST(String strTotalFCPST) {
		this.strTotalFCPST = strTotalFCPST;
	}
	
    /**
     * Builds the ide group entirely from setup values. dhEmi and cDV are written as empty tags
     * here, and procEmi is fixed at 0.
     */
    public String fnGerarIde(Context Context) {

		StringBuffer strIdeFinal = new StringBuffer("<ide><cUF>");

		String sTagCUF			 = "";
		String sTagCNF			 = "";
		String sTagNatOP		 = "";
		String sTagIndPag		 = "";
		String sTagMod			 = "";
		String sTagSerie		 = "";
		String sTagNNF			 = "";
		String sTagTPNF			 = "";
		String sTagCMunFG		 = "";
		String sTagTPImp		 = "";
		String sTagTPEmis		 = "";
		String sTagTPAmb		 = "";
		String sTagFinNFe		 = "";
		String sTagIndFinal		 = "";
		String sTagIndPres		 = "";
		String sTagVerProc		 = "";
		String sTagIdDest		 = "";
		String sTagIndIntermed	 = "";
		String sTagVersaoNT		 = "";
		
		// The NT version is read first because it decides below whether indPag is written at all.
		sTagVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		sTagCUF = pesquisarValor("IDE\\cUF", 1, Context);
		sTagCNF = pesquisarValor("IDE\\cNF", 1, Context);
		sTagNatOP = pesquisarValor("IDE\\natOP", 1, Context);
		sTagIndPag = pesquisarValor("IDE\\indPag", 1, Context);
		sTagMod = pesquisarValor("IDE\\Mod", 1, Context);
		sTagSerie = pesquisarValor("IDE\\Serie", 1, Context);
		sTagNNF = pesquisarValor("IDE\\nNF", 1, Context);
		sTagTPNF = pesquisarValor("IDE\\tpNF", 1, Context);
		sTagCMunFG = pesquisarValor("IDE\\cMunFG", 1, Context);
		sTagTPImp = pesquisarValor("IDE\\tpImp", 1, Context);
		sTagTPEmis = pesquisarValor("IDE\\tpEmis", 1, Context);
		sTagFinNFe = pesquisarValor("IDE\\finNfe", 1, Context);
		sTagIndFinal = pesquisarValor("IDE\\indFinal", 1, Context);
		sTagIndPres = pesquisarValor("IDE\\indPres", 1, Context);
		sTagVerProc = pesquisarValor("IDE\\verProc", 1, Context);
		sTagIndIntermed = pesquisarValor("IDE\\indIntermed", 1, Context);
		sTagIdDest = pesquisarValor("IDE\\idDest", 1, Context);
		// Setup ambient values 2 and 3 both become tpAmb 2. Any other value, such as 1, is written
		// as read.
		sTagTPAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, Context);
		if(sTagTPAmb.equals("2") || sTagTPAmb.equals("3")) {
			sTagTPAmb = "2";
		}

		// The buffer starts inside <cUF>, so the first value fills that tag.
		TagSequenceWriter.appendSequence(strIdeFinal, sTagCUF, "</cUF><cNF>", sTagCNF, "</cNF><natOp>");
		strIdeFinal.append(sTagNatOP).append("</natOp>");
		
		// indPag is written only below version 400. From 400 on, ide carries no indPag.
		if(Integer.parseInt(sTagVersaoNT) <400){
			TagWriter.writeTag(strIdeFinal, "<indPag>", sTagIndPag, "</indPag>");	
		}
		 
		// Each appendSequence call closes the previous tag in its first fragment, so these calls
		// must stay in this order.
		TagSequenceWriter.appendSequence(strIdeFinal, "<mod>", sTagMod, "</mod><serie>", sTagSerie);
		TagSequenceWriter.appendSequence(strIdeFinal, "</serie><nNF>", sTagNNF, "</nNF><dhEmi></dhEmi><tpNF>"	, sTagTPNF);
		TagSequenceWriter.appendSequence(strIdeFinal, "</tpNF><idDest>", sTagIdDest, "</idDest><cMunFG>"					, sTagCMunFG);
		TagSequenceWriter.appendSequence(strIdeFinal, "</cMunFG><tpImp>", sTagTPImp, "</tpImp><tpEmis>"					, sTagTPEmis);
		// cDV is written empty, just before tpAmb.
		TagSequenceWriter.appendSequence(strIdeFinal, "</tpEmis><cDV></cDV><tpAmb>"	, sTagTPAmb, "</tpAmb><finNFe>"			, sTagFinNFe);
		TagSequenceWriter.appendSequence(strIdeFinal, "</finNFe><indFinal>", sTagIndFinal, "</indFinal><indPres>"	, sTagIndPres).append("</indPres>");
		// indIntermed is tested with a direct null and isEmpty check rather than fnTaVazio, and it
		// is left out when blank.
		if(sTagIndIntermed != null && !sTagIndIntermed.isEmpty()) {
			TagWriter.writeTag(strIdeFinal, "<indIntermed>", sTagIndIntermed, "</indIntermed>");
		}
		strIdeFinal.append("<procEmi>0</procEmi><verProc>").append(sTagVerProc).append("</verProc>").append("</ide>");

		return strIdeFinal.toString();
	}

	/**
	 * Returns infIntermed only when setup indIntermed equals "1"; any other value, including
	 * empty, gives an empty string. It reads the same setup key that fnGerarIde uses for the
	 * indIntermed tag.
	 */
	public String fnGerarInfIntermed(Context Context){

		StringBuffer strIdeFinal 	 = new StringBuffer();
		String sTagIndIntermed		 	= "";
		String sTagCNPJ			 		= "";
		String sTagIdCadIntTran			= "";
		
		sTagIndIntermed 	= pesquisarValor("IDE\\indIntermed",    1, Context);
		if(sTagIndIntermed.equals("1")) {

			sTagCNPJ 		  		= pesquisarValor("infIntermed\\CNPJ",    1, Context);
			sTagIdCadIntTran 		= pesquisarValor("infIntermed\\idCadIntTran",    1, Context);

			// The CNPJ and idCadIntTran values are written as read, without emptiness checks.
			TagSequenceWriter.appendSequence(strIdeFinal, "<infIntermed><CNPJ>", sTagCNPJ, "</CNPJ><idCadIntTran>", sTagIdCadIntTran);

			strIdeFinal.append("</idCadIntTran></infIntermed>");
		}
		return strIdeFinal.toString();
	} 

	/**
	 * Builds emit from setup paths under EMIT. The address fields and IE are written without
	 * checks; only IM is optional.
	 */
	public String fnGerarEmit(Context Context){
		
		StringBuffer strEmitFinal = new StringBuffer("<emit><CNPJ>");
		
		String sTagCNPJ			 		= "";
		String sTagXNome				= "";
		String sTagXLgr					= "";
		String sTagNro					= "";
		String sTagXBairro				= "";
		String sTagCMun					= "";
		String sTagXMun					= "";
		String sTagUF					= "";
		String sTagCEP					= "";
		String sTagIE					= "";
		String sTagIM					= "";
		String sTagCRT					= "";
		
		
		sTagCNPJ 		  		= pesquisarValor("EMIT\\CNPJ",    1, Context);		
		sTagXNome 		  		= pesquisarValor("EMIT\\xNome",    1, Context);
		sTagXLgr 		  		= pesquisarValor("EMIT\\ENDEREMIT\\xLgr",    1, Context);
		sTagNro 		  		= pesquisarValor("EMIT\\ENDEREMIT\\Nro",    1, Context);
		sTagXBairro 		  	= pesquisarValor("EMIT\\ENDEREMIT\\xBairro",    1, Context);
		sTagCMun 		  		= pesquisarValor("EMIT\\ENDEREMIT\\cMun",    1, Context);
		sTagXMun 		  		= pesquisarValor("EMIT\\ENDEREMIT\\xMun",    1, Context);
		sTagUF 		  			= pesquisarValor("EMIT\\ENDEREMIT\\UF",    1, Context);
		sTagCEP 		  		= pesquisarValor("EMIT\\ENDEREMIT\\CEP",    1, Context);
		sTagIE 		  			= pesquisarValor("EMIT\\IE",    1, Context);
		sTagIM 		  			= pesquisarValor("EMIT\\IM",    1, Context);
		sTagCRT 		  		= pesquisarValor("EMIT\\CRT",    1, Context);
		
		// The buffer starts inside <CNPJ>, and each call closes one tag and opens the next, with
		// enderEmit opened partway through the first call.
		TagSequenceWriter.appendSequence(strEmitFinal, sTagCNPJ, "</CNPJ><xNome>", sTagXNome, "</xNome><enderEmit><xLgr>");
		TagSequenceWriter.appendSequence(strEmitFinal, sTagXLgr, "</xLgr><nro>", sTagNro, "</nro><xBairro>");
		TagSequenceWriter.appendSequence(strEmitFinal, sTagXBairro, "</xBairro><cMun>", sTagCMun, "</cMun><xMun>");
		TagSequenceWriter.appendSequence(strEmitFinal, sTagXMun, "</xMun><UF>", sTagUF, "</UF><CEP>");
		// The CEP fragment also closes enderEmit, so IE follows outside the address.
		XmlSequenceWriter.writeSequence(strEmitFinal, sTagCEP, "</CEP></enderEmit><IE>", sTagIE, "</IE>");

		if(!fnTaVazio(sTagIM))
			TagWriter.writeTag(strEmitFinal, "<IM>", sTagIM, "</IM>");	
		// CRT is written as read and ends the group.
		strEmitFinal.append("<CRT>").append(sTagCRT).append("</CRT>").append("</emit>");
	
		
		return strEmitFinal.toString();
	}
	
	/**
	 * Returns an empty string when pszCPF is empty, which leaves dest out. Otherwise the tag
	 * follows the length: 14 characters give CNPJ, 11 give CPF, and more than 14 give
	 * idEstrangeiro. Lengths 1 to 10, 12 and 13 throw TelleviaException.
	 */
	public String fnGerarDest(String[] vpartesValor){

		String strCPFCNPJ 		 = "";	
		String strNomeDest 		 = "";
		String strXlgr 		 	 = "";
		String strNro 		 	 = "";
		String strBairro 		 = "";
		String strCMun 		 	 = "";
		String strMun 		 	 = "";
		String strUF 		 	 = "";
		String strEmail 		 = "";
		String strCEP 		 	 = "";
		
		// The result stays empty when pszCPF is empty, so the caller receives an empty string and
		// no dest group.
		StringBuffer  sbDest 	 = new StringBuffer("");
		
		
		strCPFCNPJ   =  procurarTagPersistencia("pszCPF", vpartesValor);	
		
		if(!fnTaVazio(strCPFCNPJ)){
			sbDest.append("<dest>");
			// caracteres aceitos no ID estrangeiro
			int tamArray = 44;
			// Holds the 44 characters an idEstrangeiro may contain. It is consulted only for
			// values longer than 14 characters.
			char carac[] = new char[tamArray];
		
			carac[0] = 'A';
			carac[1] = 'B';
			carac[2] = 'C';
			carac[3] = 'D';
			carac[4] = 'E';
			carac[5] = 'F';
			carac[6] = 'G';
			carac[7] = 'H';
			carac[8] = 'I';
			carac[9] = 'J';
			carac[10] = 'K';
			carac[11] = 'L';
			carac[12] = 'M';
			carac[13] = 'N';
			carac[14] = 'O';
			carac[15] = 'P';
			carac[16] = 'Q';
			carac[17] = 'R';
			carac[18] = 'S';
			carac[19] = 'T';
			carac[20] = 'U';
			carac[21] = 'V';
			carac[22] = 'X';
			carac[23] = 'W';
			carac[24] = 'Y';
			carac[25] = 'Z';
			carac[26] = '0';
			carac[27] = '1';
			carac[28] = '2';
			carac[29] = '3';
			carac[30] = '4';
			carac[31] = '5';
			carac[32] = '6';
			carac[33] = '7';
			carac[34] = '8';
			carac[35] = '9';
			carac[36] = '[';
			carac[37] = ':';
			carac[38] = '.';
			carac[39] = '+';
			carac[40] = '/';		
			carac[41] = '(';			
			carac[42] = ')';
			carac[43] = ']';
						
			if(strCPFCNPJ.length() == 14){
				TagWriter.writeTag(sbDest, "<CNPJ>", strCPFCNPJ, "</CNPJ>");				
			}else{
				if(strCPFCNPJ.length() == 11){
					TagWriter.writeTag(sbDest, "<CPF>", strCPFCNPJ, "</CPF>");					
				}else{
					if(strCPFCNPJ.length() > 14){
						// Uppercasing first lets lowercase letters pass the table check, and the
						// uppercased form is what gets written.
						strCPFCNPJ = strCPFCNPJ.toUpperCase();
						// soma starts at the length and drops by one for every character found in
						// the table. No table entry repeats, so what remains counts the characters
						// outside it. Example: "AB-123456789012" has 15 characters, 14 of them in
						// the table, leaving 1, so it throws. "ab1234567890123" leaves 0 and is
						// written as AB1234567890123.
						int soma = strCPFCNPJ.length();
						for (int i = 0; i < tamArray; i++) {							
							for (int j = 0; j < strCPFCNPJ.length(); j++) {								
								if (strCPFCNPJ.charAt(j) == carac[i]) {									
									soma = soma - 1;
								}
							}
						}						
						if(soma > 0){
							throw new TelleviaException(-99, "Conteudo da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificacao");
						}else{
						TagWriter.writeTag(sbDest, "<idEstrangeiro>", strCPFCNPJ, "</idEstrangeiro>");					
						}
					}else{
						throw new TelleviaException(-99, "Tamanho da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificacao");
					}					
				}				
			}

			// The other dest values are read only after the document tag is chosen, so an invalid
			// document throws before any of them is used.
			strNomeDest   =  procurarTagPersistencia("pszNome", vpartesValor);
			strXlgr   =  procurarTagPersistencia("pszLgr", vpartesValor);
			strNro   =  procurarTagPersistencia("pszNro", vpartesValor);
			strBairro   =  procurarTagPersistencia("pszBairro", vpartesValor);
			strCMun   =  procurarTagPersistencia("pszcMun", vpartesValor);
			strMun   =  procurarTagPersistencia("pszMunicipio", vpartesValor);
			strUF   =  procurarTagPersistencia("pszUF", vpartesValor); 
			strCEP   =  procurarTagPersistencia("pszCEP", vpartesValor);
			strEmail   =  procurarTagPersistencia("pszEmail", vpartesValor);

			// xNome is optional and comes before the address.
			if(!fnTaVazio(strNomeDest)){
				TagWriter.writeTag(sbDest, "<xNome>", strNomeDest, "</xNome>");	
			}

			// enderDest is written only when the street is present. Number, district, city code,
			// city and UF then follow without checks, and CEP is optional.
			if(!fnTaVazio(strXlgr)){
				TagSequenceWriter.appendSequence(sbDest, "<enderDest><xLgr>", strXlgr, "</xLgr><nro>", strNro);	
				TagSequenceWriter.appendSequence(sbDest, "</nro><xBairro>", strBairro, "</xBairro><cMun>", strCMun);	
				TagSequenceWriter.appendSequence(sbDest, "</cMun><xMun>", strMun, "</xMun><UF>", strUF);	
				sbDest.append("</UF>");
				if(!fnTaVazio(strCEP)){
					TagWriter.writeTag(sbDest, "<CEP>", strCEP, "</CEP>");	
				}	
				
				sbDest.append("</enderDest>");
			}
			// indIEDest is fixed at 9 for every recipient written here, after the address and
			// before email.
			sbDest.append("<indIEDest>9</indIEDest>");

			if(!fnTaVazio(strEmail)){
				TagWriter.writeTag(sbDest, "<email>", strEmail, "</email>");	
			}	

			sbDest.append("</dest>");
		}		

		return sbDest.toString();
	}

	/**
	 * Returns the prod group followed by the imposto group for one item, both built from the same
	 * parts array.
	 */
	public String fnGerarDet(String[] vpartesValor, Context Context)
	{
		StringBuilder sDetFinal = new StringBuilder("");
		sDetFinal.append(fnGerarProd(vpartesValor,Context));
		// Only the prod text passes through StringBufferFactory.normalize. The tax text is
		// appended afterwards and is not normalized.
		sDetFinal = StringBufferFactory.normalize(sDetFinal.toString());
		sDetFinal.append(fnGerarImpostos(vpartesValor, Context));
		return sDetFinal.toString();
	}
	

	/**
	 * Builds prod for one item from the parts array, with indTot and the NT version taken from
	 * setup. Tags are appended in schema order, so optional tags must stay in their slots.
	 */
	public String fnGerarProd(String[] vpartesValor, Context Context){

		String sTagCProd				= "";
		String sTagXProd				= "";
		String sTagNCM					= "";
		String sTagCEST					= "";
		String sTagCFOP					= "";
		String sTagUCom					= "";
		String sTagQCom					= "";
		String sTagVUnCom				= "";
		String sTagVProd				= "";
		String sTagCEAN					= "";
		String sTagCBarra				= "";
		String sTagUTrib				= "";
		String sTagQTrib				= "";
		String sTagVUnTrib				= "";
		String sTagCEANTrib				= "";
		String sTagCBTrib				= "";
		String sTagVFrete				= "";
		String sTagVDesc				= "";
		String sTagVOutr				= "";
		String sTagIndTot				= "";
		String sTagXPed					= "";
		String sTagNItemPed				= "";
		String sTagTpCombust			= "";
		String sTagConfRastro			= "";
		String sTagIndEscala			= "";
		String sTagCNPJFab				= "";
		String sTagCBenef				= "";
		String sVersao					= "";
		
		StringBuffer sbProd = new StringBuffer("<prod><cProd>");	
		
		sVersao 		= pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		sTagCProd		= procurarTagPersistencia("pszCodigoItem", vpartesValor);
		sTagXProd		= procurarTagPersistencia("pszDescricaoItem", vpartesValor);
		sTagNCM			= procurarTagPersistencia("pszNCM", vpartesValor);
		sTagCEST		= procurarTagPersistencia("pszCEST", vpartesValor);
		sTagCFOP		= procurarTagPersistencia("pszCFOP", vpartesValor);
		sTagUCom		= procurarTagPersistencia("pszUnidadeMedida", vpartesValor);
		sTagQCom		= procurarTagPersistencia("pszQuantidade", vpartesValor);
		sTagVUnCom		= procurarTagPersistencia("pszPrecoUnitario", vpartesValor);
		sTagVProd		= procurarTagPersistencia("pszvProd", vpartesValor);
		// indTot comes from setup, not from the item, so every item gets the same value.
		sTagIndTot		= pesquisarValor("PROD\\indTot", 1, Context);
		sTagTpCombust	= procurarTagPersistencia("pszImpostoCombustivel", vpartesValor);
		sTagConfRastro	= procurarTagPersistencia("ConfRastro", vpartesValor);
		sTagUTrib		= procurarTagPersistencia("pszuTrib", vpartesValor);
		sTagVDesc		= procurarTagPersistencia("pszvDesc", vpartesValor);
		sTagVOutr		= procurarTagPersistencia("pszvOutr", vpartesValor);
		
		// The taxable unit, quantity and unit price fall back to their commercial counterparts
		// when absent, so uTrib, qTrib and vUnTrib are always written.
		if (fnTaVazio(sTagUTrib))
			sTagUTrib = sTagUCom;
		
		sTagQTrib		= procurarTagPersistencia("pszqTrib", vpartesValor);
		
		if (fnTaVazio(sTagQTrib))
			sTagQTrib = sTagQCom;
		
		sTagVUnTrib			= procurarTagPersistencia("pszvUnTrib", vpartesValor);
		
		if (fnTaVazio(sTagVUnTrib))
			sTagVUnTrib = sTagVUnCom;
		
		// The buffer ends with <cProd>, so the item code fills that tag.
		sbProd.append(sTagCProd).append("</cProd>");
		
		// An absent cEAN is written as a single space between the tags, which keeps the tag
		// present, as is done for cEANTrib below.
		if(!fnTaVazio((sTagCEAN			= procurarTagPersistencia("pszcEAN", vpartesValor))))
			TagWriter.writeTag(sbProd, "<cEAN>", sTagCEAN, "</cEAN>");
		else
			sbProd.append("<cEAN> </cEAN>");
		
		if(!fnTaVazio((sTagCBarra		= procurarTagPersistencia("pszcBarra", vpartesValor))))
			TagWriter.writeTag(sbProd, "<cBarra>", sTagCBarra, "</cBarra>");

		// xProd and NCM are written without checks; CEST after them is optional.
		TagSequenceWriter.appendSequence(sbProd, "<xProd>", sTagXProd, "</xProd><NCM>", sTagNCM).append("</NCM>");
		
		if(!fnTaVazio(sTagCEST))
			TagWriter.writeTag(sbProd, "<CEST>", sTagCEST, "</CEST>");
		
		// indEscala, CNPJFab and cBenef exist only from version 400, and each is optional.
		if(Integer.parseInt(sVersao)>=400){
			if(!fnTaVazio(sTagIndEscala		= procurarTagPersistencia("pszindEscala", vpartesValor)))
				TagWriter.writeTag(sbProd, "<indEscala>", sTagIndEscala, "</indEscala>");
			
			if(!fnTaVazio(sTagCNPJFab		= procurarTagPersistencia("pszCNPJFab", vpartesValor)))
				TagWriter.writeTag(sbProd, "<CNPJFab>", sTagCNPJFab, "</CNPJFab>");
			
			if(!fnTaVazio(sTagCBenef		= procurarTagPersistencia("pszcBenef", vpartesValor)))
				TagWriter.writeTag(sbProd, "<cBenef>", sTagCBenef, "</cBenef>");		
		}

		
		// CFOP, uCom, qCom and vUnCom are written as read.
		TagSequenceWriter.appendSequence(sbProd, "<CFOP>", sTagCFOP, "</CFOP><uCom>", sTagUCom);
		TagSequenceWriter.appendSequence(sbProd, "</uCom><qCom>", sTagQCom, "</qCom><vUnCom>", sTagVUnCom);
		// writeTag receives the close of vUnCom as its opening fragment, which continues the chain
		// from the line above.
		TagWriter.writeTag(sbProd, "</vUnCom><vProd>", sTagVProd, "</vProd>");
		
		/* cEANTrib vazia e enviada com espaco para manter a tag preenchida */
		if(!fnTaVazio( sTagCEANTrib = procurarTagPersistencia("pszcEANTrib", vpartesValor)))
			TagWriter.writeTag(sbProd, "<cEANTrib>", sTagCEANTrib, "</cEANTrib>");
		else
			sbProd.append("<cEANTrib> </cEANTrib>");
		
		// cBarraTrib is optional and sits between cEANTrib and uTrib.
		if(!fnTaVazio(sTagCBTrib		= procurarTagPersistencia("pszcBarraTrib", vpartesValor)))
			TagWriter.writeTag(sbProd, "<cBarraTrib>", sTagCBTrib, "</cBarraTrib>");
		
		TagSequenceWriter.appendSequence(sbProd, "<uTrib>", sTagUTrib, "</uTrib><qTrib>", sTagQTrib);
		TagWriter.writeTag(sbProd, "</qTrib><vUnTrib>", sTagVUnTrib, "</vUnTrib>");
		
		// vFrete is optional, but vDesc and vOutro below are written even when empty.
		if(!fnTaVazio(sTagVFrete		= procurarTagPersistencia("pszvFrete", vpartesValor)))
			TagWriter.writeTag(sbProd, "<vFrete>", sTagVFrete, "</vFrete>");			
		
		TagSequenceWriter.appendSequence(sbProd, "<vDesc>", sTagVDesc, "</vDesc><vOutro>", sTagVOutr);
		// indTot is written after vOutro with the setup value read above.
		TagWriter.writeTag(sbProd, "</vOutro><indTot>", sTagIndTot, "</indTot>");		
		
		// xPed and nItemPed are each optional.
		if(!fnTaVazio(sTagXPed		= procurarTagPersistencia("pszxPed", vpartesValor)))
			TagWriter.writeTag(sbProd, "<xPed>", sTagXPed, "</xPed>"); 
			
		if(!fnTaVazio(sTagNItemPed		= procurarTagPersistencia("psznItemPed", vpartesValor)))
			TagWriter.writeTag(sbProd, "<nItemPed>" , sTagNItemPed , "</nItemPed>"); 
			
		// rastro is added only when ConfRastro has a value, and fnGerarRastro itself returns
		// nothing below version 400.
		if(!fnTaVazio(sTagConfRastro))
			sbProd.append(fnGerarRastro(vpartesValor, Context));
		
		// comb is added when pszImpostoCombustivel has a value, after any rastro group and before
		// </prod>.
		if(!fnTaVazio(sTagTpCombust))
			sbProd.append(fnGerarCombustivel(vpartesValor,Context));
				
		sbProd.append("</prod>");
		
        return sbProd.toString();
	}

	/**
	 * Returns the rastro group only from version 400. Below that the result is an empty string,
	 * even though the values are read.
	 */
	public String fnGerarRastro(String[] vpartesValor, Context Context){

		String strRetorno			= "";
		StringBuffer sbRastro		= new StringBuffer("");
		String sVersao  			= "";
		String sTagNLote			= "";
		String strQLote				= "";
		String strDFab 				= "";
		String strDVal 				= "";
		String strcAgreg 			= "";

		sbRastro = new StringBuffer("<rastro><nLote>");
		sVersao 		= pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		sTagNLote		= procurarTagPersistencia("nLote", vpartesValor);
		strQLote		= procurarTagPersistencia("qLote", vpartesValor);

		strDFab 		= procurarTagPersistencia("dFab", vpartesValor);
		strDVal 		= procurarTagPersistencia("dVal", vpartesValor);

		strcAgreg		= procurarTagPersistencia("cAgreg", vpartesValor);
		
		if(Integer.parseInt(sVersao)>=400){
			// nLote, qLote, dFab and dVal are written as read; only cAgreg is optional.
			TagSequenceWriter.appendSequence(sbRastro, sTagNLote, "</nLote><qLote>", strQLote, "</qLote><dFab>");
			XmlSequenceWriter.writeSequence(sbRastro, strDFab, "</dFab><dVal>", strDVal, "</dVal>");		
	
			if(!fnTaVazio(strcAgreg))
				TagWriter.writeTag(sbRastro, "<cAgreg>", strcAgreg, "</cAgreg>");	
			
			sbRastro.append("</rastro>");
			strRetorno = sbRastro.toString();
		}
		
		return strRetorno;	
	}		
	
	/**
	 * Builds comb for fuel items. The version decides which product description fields appear
	 * after cProdANP.
	 */
	public String fnGerarCombustivel(String[] vpartesValor, Context Context){

		StringBuffer strCombus = new StringBuffer("<comb><cProdANP>");
		String sVersao				= "";
		String strCProdANP			= "";
		String strPMixGN			= "";
		String strCodif				= "";
		String strQTemp				= "";
		String strUFCons			= "";
		String strQBCProd			= "";
		String strVAliqProd			= "";
		String strVCIDE				= "";
		String strNBico				= "";
		String strNBomba			= "";
		String strNTanque			= "";
		String strVEncInicial		= "";
		String strVEncFinal			= "";
		String strPBio				= "";
		String strIndImport			= "";
		String strCUFOrig			= "";
		String strPOrig				= "";
		String strDescANP			= "";
		String strpGLP				= "";
		String strpGNn				= "";
		String strpGNi				= "";
		String strvPart				= "";
			
		sVersao 		= pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		strCProdANP		= procurarTagPersistencia("COMBcProdANP", vpartesValor);
		strPMixGN		= procurarTagPersistencia("COMBpMixGN", vpartesValor);
		strCodif		= procurarTagPersistencia("COMBCODIF", vpartesValor);
		strQTemp		= procurarTagPersistencia("COMBqTemp", vpartesValor);
		strUFCons		= procurarTagPersistencia("COMBUFCons", vpartesValor);
		strQBCProd		= procurarTagPersistencia("COMBqBCProd", vpartesValor);
		strVAliqProd	= procurarTagPersistencia("COMBvAliqProd", vpartesValor);
		strVCIDE		= procurarTagPersistencia("COMBvCIDE", vpartesValor);
		strNBico		= procurarTagPersistencia("COMBnBico", vpartesValor);
		strNBomba		= procurarTagPersistencia("COMBnBomba", vpartesValor);
		strNTanque		= procurarTagPersistencia("COMBnTanque", vpartesValor);
		strVEncInicial	= procurarTagPersistencia("COMBvEncInicial", vpartesValor);
		strVEncFinal	= procurarTagPersistencia("COMBvEncFinal", vpartesValor);
		
		
		strDescANP			= procurarTagPersistencia("COMBdescANP", vpartesValor);
		strpGLP				= procurarTagPersistencia("COMBpGLP", vpartesValor);
		strpGNn				= procurarTagPersistencia("COMBpGNn", vpartesValor);
		strpGNi				= procurarTagPersistencia("COMBpGNi", vpartesValor);
		strvPart			= procurarTagPersistencia("COMBvPart", vpartesValor);
		

		// cProdANP is written without a check and always comes first.
		strCombus.append(strCProdANP).append("</cProdANP>");
		
		// Below 400, only pMixGN is possible here, and it is optional. From 400, descANP is always
		// written, and pGLP, pGNn, pGNi and vPart are each optional.
		if(Integer.parseInt(sVersao)<400){
			
			if(!fnTaVazio(strPMixGN))
				TagWriter.writeTag(strCombus, "<pMixGN>", strPMixGN, "</pMixGN>");
		}else{
			TagWriter.writeTag(strCombus, "<descANP>", strDescANP, "</descANP>");
			if(!fnTaVazio(strpGLP))
				TagWriter.writeTag(strCombus, "<pGLP>", strpGLP, "</pGLP>");
			if(!fnTaVazio(strpGNn))
				TagWriter.writeTag(strCombus, "<pGNn>", strpGNn, "</pGNn>");
			if(!fnTaVazio(strpGNi))
				TagWriter.writeTag(strCombus, "<pGNi>", strpGNi, "</pGNi>");
			if(!fnTaVazio(strvPart))
				TagWriter.writeTag(strCombus, "<vPart>", strvPart, "</vPart>");
		}

		// CODIF and qTemp are each optional.
		if(!fnTaVazio(strCodif))
				TagWriter.writeTag(strCombus, "<CODIF>", strCodif, "</CODIF>");		
		
		if(!fnTaVazio(strQTemp))
			TagWriter.writeTag(strCombus, "<qTemp>", strQTemp, "</qTemp>");
		 
		// UFCons is written without a check.
		strCombus.append("<UFCons>").append(strUFCons).append("</UFCons>");
	
		/*Validação para grupo de tag CIDE não enviar vCIDE vazia */
		if(!fnTaVazio(strVCIDE)){
			// CIDE is written only when vCIDE, qBCProd and vAliqProd are all present. A missing
			// quantity or rate drops the whole group.
			if(!fnTaVazio(strQBCProd) && !fnTaVazio(strVAliqProd)){
				TagWriter.writeTag(TagSequenceWriter.appendSequence(strCombus, "<CIDE><qBCProd>", strQBCProd, "</qBCProd><vAliqProd>", strVAliqProd), "</vAliqProd><vCIDE>", strVCIDE, "</vCIDE></CIDE>");
			}
		}
		
		// encerrante needs nBico, nTanque, vEncIni and vEncFin. nBomba is optional inside it, and
		// pBio is read and written only when this group is.
		if(!fnTaVazio(strNBico) && !fnTaVazio(strNTanque)&& !fnTaVazio(strVEncInicial)&& !fnTaVazio(strVEncFinal)) {
		
			strCombus.append("<encerrante><nBico>").append(strNBico).append("</nBico>");
			if(!fnTaVazio(strNBomba))
				TagWriter.writeTag(strCombus, "<nBomba>", strNBomba, "</nBomba>");
			TagWriter.writeTag(TagSequenceWriter.appendSequence(strCombus, "<nTanque>", strNTanque, "</nTanque><vEncIni>", strVEncInicial), "</vEncIni><vEncFin>", strVEncFinal, "</vEncFin></encerrante>");
		
			strPBio = procurarTagPersistencia("COMBpBio", vpartesValor);
			if(!fnTaVazio(strPBio))
				TagWriter.writeTag(strCombus, "<pBio>", strPBio, "</pBio>");
		}
		
		// origComb needs all three of indImport, cUFOrig and pOrig; if any one is missing the
		// group is left out.
		strIndImport	= procurarTagPersistencia("COMBindImport", vpartesValor);
		strCUFOrig		= procurarTagPersistencia("COMBcUFOrig", vpartesValor);
		strPOrig		= procurarTagPersistencia("COMBpOrig", vpartesValor);
		
		if(!fnTaVazio(strIndImport) && !fnTaVazio(strCUFOrig)&& !fnTaVazio(strPOrig))
			TagWriter.writeTag(TagSequenceWriter.appendSequence(strCombus, "<origComb><indImport>", strIndImport, "</indImport><cUFOrig>", strCUFOrig), "</cUFOrig><pOrig>", strPOrig, "</pOrig></origComb>");
		strCombus.append("</comb>");
		
		return strCombus.toString();	
	}

	/**
	 * Dispatches on the stored ICMS code by exact string match. It recognizes 21 codes, 15 regular
	 * and 6 Simples Nacional, and returns an empty string for anything else. Only the builders
	 * whose output depends on the NT version receive the Context.
	 */
	public String fnTratarICMS(String[] vpartesValor, Context Context){

		String strRetorno = "";
		String strImpostoNT = procurarTagPersistencia("pszImpostoICMS", vpartesValor);

		if(strImpostoNT.equals("ICMS00"))
			strRetorno = fnGerarICMS00(vpartesValor, Context);
		else if(strImpostoNT.equals("ICMS02"))
			strRetorno = fnGerarICMS02(vpartesValor, Context);
		else if(strImpostoNT.equals("ICMS10"))
			strRetorno = fnGerarICMS10(vpartesValor, Context);
		else if(strImpostoNT.equals("ICMS15"))
			strRetorno = fnGerarICMS15(vpartesValor, Context);		
		else 	if(strImpostoNT.equals("ICMS20"))
			strRetorno = fnGerarICMS20(vpartesValor, Context);
		else 	if(strImpostoNT.equals("ICMS30"))
			strRetorno = fnGerarICMS30(vpartesValor, Context);	
		else 	if(strImpostoNT.equals("ICMS40"))
			strRetorno = fnGerarICMS40(vpartesValor);
		else 	if(strImpostoNT.equals("ICMS51"))
			strRetorno = fnGerarICMS51(vpartesValor, Context);
		else 	if(strImpostoNT.equals("ICMS53"))
			strRetorno = fnGerarICMS53(vpartesValor, Context);
		else 	if(strImpostoNT.equals("ICMS60"))
			strRetorno = fnGerarICMS60(vpartesValor, Context);
		else 	if(strImpostoNT.equals("ICMS70"))
			strRetorno = fnGerarICMS70(vpartesValor, Context);
		else 	if(strImpostoNT.equals("ICMS61"))
			strRetorno = fnGerarICMS61(vpartesValor, Context);
		else 	if(strImpostoNT.equals("ICMS90"))
			strRetorno = fnGerarICMS90(vpartesValor, Context);	
		else 	if(strImpostoNT.equals("ICMSPart"))
			strRetorno = fnGerarICMSPart(vpartesValor);
		else 	if(strImpostoNT.equals("ICMSST"))
			strRetorno = fnGerarICMSST(vpartesValor);
		/*	Simples Nacional  */
		else if(strImpostoNT.equals("ICMSSN101"))
			strRetorno = fnGerarICMSSN101(vpartesValor);
		else if(strImpostoNT.equals("ICMSSN102"))
			strRetorno = fnGerarICMSSN102(vpartesValor);
		else if(strImpostoNT.equals("ICMSSN201"))
			strRetorno = fnGerarICMSSN201(vpartesValor, Context);
		else if(strImpostoNT.equals("ICMSSN202"))
			strRetorno = fnGerarICMSSN202(vpartesValor, Context);
		else if(strImpostoNT.equals("ICMSSN500"))
			strRetorno = fnGerarICMSSN500(vpartesValor, Context);
		else if(strImpostoNT.equals("ICMSSN900"))
			strRetorno = fnGerarICMSSN900(vpartesValor, Context);
		
		// An unknown code reaches here with the empty string from the start of the method.
		return strRetorno;
	}
	

	/**
	 * Builds ICMS00. The origin, CST, base mode, base, rate and value are always written. From
	 * version 400, pFCP and vFCP are added only as a pair; vBCFCP is not written in this group.
	 */
	public String fnGerarICMS00(String[] vpartesValor, Context Context)
	{	
		StringBuffer sbICMS00 = new StringBuffer("");	
		String sVersao  = "";
		String strOrig  = "";
		String strCST   = "";
		String strModBC = "";
		String strVBC   = "";
		String strPICMS = "";
		String strVICMS = "";

		String strPFCP 		= "";
		String strVFCP		= "";

		sbICMS00 = new StringBuffer("<ICMS00><orig>");		
		sVersao 		= pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		strOrig			= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCST			= procurarTagPersistencia("ICMSCST", vpartesValor);
		strModBC		= procurarTagPersistencia("ICMSModBC", vpartesValor);
		strVBC			= procurarTagPersistencia("ICMSvBC", vpartesValor); 
		strPICMS		= procurarTagPersistencia("ICMSpICMS", vpartesValor);
		strVICMS		= procurarTagPersistencia("ICMSvICMS", vpartesValor);
		
		// The inner call closes orig and CST and opens modBC. The outer call continues from there
		// through vBC and opens pICMS.
		TagSequenceWriter.appendSequence(TagSequenceWriter.appendSequence(sbICMS00, strOrig, "</orig><CST>", strCST, "</CST><modBC>"), strModBC, "</modBC><vBC>", strVBC, "</vBC><pICMS>"); 
		XmlSequenceWriter.writeSequence(sbICMS00, strPICMS, "</pICMS><vICMS>", strVICMS, "</vICMS>");

		if(Integer.parseInt(sVersao)>=400){
			strPFCP = procurarTagPersistencia("ICMSpFCP", vpartesValor);
			strVFCP = procurarTagPersistencia("ICMSvFCP", vpartesValor);
			
			// If either pFCP or vFCP is missing, neither is written.
			if(!fnTaVazio(strPFCP) && !fnTaVazio(strVFCP)){
				TagSequenceWriter.appendSequence(sbICMS00, "<pFCP>", strPFCP, "</pFCP><vFCP>", strVFCP).append("</vFCP>");
			}
		}
		
		sbICMS00.append("</ICMS00>");
		  
		return sbICMS00.toString();

	}

	/**
	 * Monophasic ICMS02: the origin, CST, adRemICMS and vICMSMono are chained in one expression
	 * with no optional parts.
	 */
	public String fnGerarICMS02(String[] vpartesValor, Context Context)
	{

		StringBuffer sbICMS02 = new StringBuffer("");
		String strOrig = "";
		String strCST = "";
		String strAdREMICMS = "";
		String strVICMSMonno = "";

		sbICMS02 = new StringBuffer("<ICMS02><orig>");
		strOrig 		= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCST			= procurarTagPersistencia("ICMSCST", vpartesValor);
		strAdREMICMS	= procurarTagPersistencia("ICMSadRemICMS", vpartesValor);
		strVICMSMonno	= procurarTagPersistencia("ICMSvICMSMono", vpartesValor);
		
		XmlSequenceWriter.writeSequence(TagSequenceWriter.appendSequence(sbICMS02, strOrig, "</orig><CST>", strCST, "</CST><adRemICMS>"), strAdREMICMS, "</adRemICMS><vICMSMono>", strVICMSMonno, "</vICMSMono></ICMS02>");
		
		return sbICMS02.toString();
	}

	/**
	 * ICMS15 adds the retained pair adRemICMSReten and vICMSMonoReten after the own monophasic
	 * pair. All six values are written as read.
	 */
	public String fnGerarICMS15(String[] vpartesValor, Context Context)
	{

		StringBuffer sbICMS15 = new StringBuffer("");
		String strOrig = "";
		String strCST = "";
		String strAdREMICMS = "";
		String strVICMSMonno = "";
		String strAdREMICMSReten = "";
		String strVICMSMonnoReten = "";

		sbICMS15 = new StringBuffer("<ICMS15><orig>");
		strOrig 		= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCST			= procurarTagPersistencia("ICMSCST", vpartesValor);
		strAdREMICMS	= procurarTagPersistencia("ICMSadRemICMS", vpartesValor);
		strVICMSMonno	= procurarTagPersistencia("ICMSvICMSMono", vpartesValor);
		strAdREMICMSReten	= procurarTagPersistencia("ICMSadRemICMSReten", vpartesValor);
		strVICMSMonnoReten	= procurarTagPersistencia("ICMSvICMSMonoReten", vpartesValor);
		
		TagSequenceWriter.appendSequence(TagSequenceWriter.appendSequence(sbICMS15, strOrig, "</orig><CST>", strCST, "</CST><adRemICMS>"), strAdREMICMS, "</adRemICMS><vICMSMono>", strVICMSMonno, "</vICMSMono><adRemICMSReten>");
		XmlSequenceWriter.writeSequence(sbICMS15, strAdREMICMSReten, "</adRemICMSReten><vICMSMonoReten>", strVICMSMonnoReten, "</vICMSMonoReten></ICMS15>");
		return sbICMS15.toString();
	}
	
	/**
	 * ICMS53 writes the origin, CST and the deferred pair adRemICMSDif and vICMSMonoDif, all
	 * unconditionally.
	 */
	public String fnGerarICMS53(String[] vpartesValor, Context Context)
	{

		StringBuffer sbICMS53 = new StringBuffer("");
		String strOrig = "";
		String strCST = "";
		String strAdREMICMSDif = "";
		String strVICMSMonnoDif = "";

		sbICMS53 = new StringBuffer("<ICMS53><orig>");
		strOrig 			= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCST				= procurarTagPersistencia("ICMSCST", vpartesValor);
		strAdREMICMSDif		= procurarTagPersistencia("ICMSadRemICMSDif", vpartesValor);
		strVICMSMonnoDif	= procurarTagPersistencia("ICMSvICMSMonoDif", vpartesValor);

		
		XmlSequenceWriter.writeSequence(TagSequenceWriter.appendSequence(sbICMS53, strOrig, "</orig><CST>", strCST, "</CST><adRemICMSDif>"), strAdREMICMSDif, "</adRemICMSDif><vICMSMonoDif>", strVICMSMonnoDif, "</vICMSMonoDif></ICMS53>");
		
		return sbICMS53.toString();
	}
	
	/**
	 * ICMS61 writes the origin, CST and the retained pair adRemICMSRet and vICMSMonoRet, all
	 * unconditionally.
	 */
	public String fnGerarICMS61(String[] vpartesValor, Context Context)
	{

		StringBuffer sbICMS61 = new StringBuffer("");
		String strOrig = "";
		String strCST = "";
		String strAdREMICMSRet = "";
		String strVICMSMonnoRet = "";

		sbICMS61 = new StringBuffer("<ICMS61><orig>");
		strOrig 			= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCST			= procurarTagPersistencia("ICMSCST", vpartesValor);
		strAdREMICMSRet		= procurarTagPersistencia("ICMSadRemICMSRet", vpartesValor);
		strVICMSMonnoRet	= procurarTagPersistencia("ICMSvICMSMonoRet", vpartesValor);

		
		XmlSequenceWriter.writeSequence(TagSequenceWriter.appendSequence(sbICMS61, strOrig, "</orig><CST>", strCST, "</CST><adRemICMSRet>"), strAdREMICMSRet, "</adRemICMSRet><vICMSMonoRet>", strVICMSMonnoRet, "</vICMSMonoRet></ICMS61>");
		
		return sbICMS61.toString();
	}

	/**
	 * ICMS10 writes the own ICMS block and then the ST block. From version 400, each FCP value is
	 * optional on its own, unlike ICMS20, where all three must be present.
	 */
	public String fnGerarICMS10(String[] vpartesValor, Context Context)
	{
		StringBuffer sbICMS10 = new StringBuffer("");
		String sVersao   = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		String strOrig   = "";
		String strCST    = "";
		String strModBC  = "";
		String strVBC    = "";
		String strPICMS  = "";
		String strVICMS  = "";
		String strModBCST = "";
		String strPMVAST  = "";
		String strPRedBCST = "";
		String strVBCST = "";
		String strPICMSST = "";
		String strVICMSST = "";

		String strVBCFCP = "";
		String strPFCP = "";
		String strVFCP  = "";
		
		String strVBCFCPST = "";
		String strPFCPST = "";
		String strVFCPST  = "";
		
		sbICMS10 = new StringBuffer("<ICMS10><orig>");
		strOrig 		= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCST  		= procurarTagPersistencia("ICMSCST", vpartesValor);
		strModBC  		= procurarTagPersistencia("ICMSModBC", vpartesValor);
		strVBC			= procurarTagPersistencia("ICMSvBC", vpartesValor);
		strPICMS		= procurarTagPersistencia("ICMSpICMS", vpartesValor);
		strVICMS		= procurarTagPersistencia("ICMSvICMS", vpartesValor);
		strModBCST		= procurarTagPersistencia("ICMSModBCST", vpartesValor);
		strPMVAST		= procurarTagPersistencia("ICMSpMVAST", vpartesValor);
		strPRedBCST		= procurarTagPersistencia("ICMSpRedBCST", vpartesValor);
		strVBCST		= procurarTagPersistencia("ICMSvBCST", vpartesValor);
		strPICMSST		= procurarTagPersistencia("ICMSpICMSST", vpartesValor);
		strVICMSST		= procurarTagPersistencia("ICMSvICMSST", vpartesValor);
		
		TagSequenceWriter.appendSequence(TagSequenceWriter.appendSequence(sbICMS10, strOrig, "</orig><CST>", strCST, "</CST><modBC>"), strModBC, "</modBC><vBC>", strVBC, "</vBC><pICMS>");
		XmlSequenceWriter.writeSequence(sbICMS10, strPICMS, "</pICMS><vICMS>", strVICMS, "</vICMS>");
		
		// vBCFCP, pFCP and vFCP sit between vICMS and modBCST, so this block must stay before the
		// ST part.
		if(Integer.parseInt(sVersao)>=400){
			strVBCFCP = procurarTagPersistencia("ICMSvBCFCP", vpartesValor);
			strPFCP = procurarTagPersistencia("ICMSpFCP", vpartesValor);
			strVFCP = procurarTagPersistencia("ICMSvFCP", vpartesValor);
			
			if(!fnTaVazio(strVBCFCP))
				TagWriter.writeTag(sbICMS10, "<vBCFCP>", strVBCFCP, "</vBCFCP>");
			
			if(!fnTaVazio(strPFCP))
				TagWriter.writeTag(sbICMS10, "<pFCP>", strPFCP, "</pFCP>");
			
			if(!fnTaVazio(strVFCP))
				TagWriter.writeTag(sbICMS10, "<vFCP>", strVFCP, "</vFCP>");
		}
		
		// modBCST is always written; pMVAST and pRedBCST after it are optional.
		sbICMS10.append("<modBCST>").append(strModBCST).append("</modBCST>");
		
		if(!fnTaVazio(strPMVAST))
			TagWriter.writeTag(sbICMS10, "<pMVAST>", strPMVAST, "</pMVAST>");
		
		if(!fnTaVazio(strPRedBCST))
			TagWriter.writeTag(sbICMS10, "<pRedBCST>", strPRedBCST, "</pRedBCST>");
		
		// vBCST, pICMSST and vICMSST are always written.
		TagSequenceWriter.appendSequence(sbICMS10, "<vBCST>", strVBCST, "</vBCST><pICMSST>", strPICMSST).append("</pICMSST><vICMSST>").append(strVICMSST).append("</vICMSST>");
		
		
		// The ST FCP values follow vICMSST, and each is optional on its own.
		if(Integer.parseInt(sVersao)>=400){
			strVBCFCPST = procurarTagPersistencia("ICMSvBCFCPST", vpartesValor);
			strPFCPST = procurarTagPersistencia("ICMSpFCPST", vpartesValor);
			strVFCPST = procurarTagPersistencia("ICMSvFCPST", vpartesValor);
			
			if(!fnTaVazio(strVBCFCPST))
				TagWriter.writeTag(sbICMS10, "<vBCFCPST>", strVBCFCPST, "</vBCFCPST>");
			
			if(!fnTaVazio(strPFCPST))
				TagWriter.writeTag(sbICMS10, "<pFCPST>", strPFCPST, "</pFCPST>");
			
			if(!fnTaVazio(strVFCPST))
				TagWriter.writeTag(sbICMS10, "<vFCPST>", strVFCPST, "</vFCPST>");
		}

		sbICMS10.append("</ICMS10>");

		return sbICMS10.toString();
	}

	/**
	 * ICMS20 places the reduced base pRedBC between modBC and vBC and has no ST part.
	 */
	public String fnGerarICMS20(String[] vpartesValor, Context Context)
	{

		StringBuffer sbICMS20= new StringBuffer("");
		String sVersao   = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		String strOrig   = "";
		String strCST    = "";
		String strModBC  = "";
		String strPredBC = "";
		String strVBC    = "";
		String strPICMS  = "";
		String strVICMS  = "";

		String strVBCFCP = "";
		String strPFCP = "";
		String strVFCP  = "";
		
		String strVICMSDes = "";
		String strmotDesICMS = ""; 
		
		sbICMS20 = new StringBuffer("<ICMS20><orig>");
		strOrig 		= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCST			= procurarTagPersistencia("ICMSCST", vpartesValor);
		strModBC		= procurarTagPersistencia("ICMSModBC", vpartesValor);
		strPredBC		= procurarTagPersistencia("ICMSpRedBC", vpartesValor);
		strVBC			= procurarTagPersistencia("ICMSvBC", vpartesValor);
		strPICMS		= procurarTagPersistencia("ICMSpICMS", vpartesValor);
		strVICMS		= procurarTagPersistencia("ICMSvICMS", vpartesValor);

		// The FCP values are read here but written after vICMS, as a trio and only when all three
		// are present.
		if(Integer.parseInt(sVersao)>=400){
			strVBCFCP = procurarTagPersistencia("ICMSvBCFCP", vpartesValor);
			strPFCP = procurarTagPersistencia("ICMSpFCP", vpartesValor);
			strVFCP = procurarTagPersistencia("ICMSvFCP", vpartesValor);
		}

		TagSequenceWriter.appendSequence(TagSequenceWriter.appendSequence(sbICMS20, strOrig, "</orig><CST>", strCST, "</CST><modBC>"), strModBC, "</modBC><pRedBC>", strPredBC, "</pRedBC><vBC>");
		// vBC, pICMS and vICMS are appended directly without checks.
		sbICMS20.append(strVBC).append("</vBC><pICMS>").append(strPICMS).append("</pICMS><vICMS>").append(strVICMS).append("</vICMS>");
		
		if(Integer.parseInt(sVersao)>=400){
			if(!fnTaVazio(strVBCFCP) && !fnTaVazio(strPFCP) && !fnTaVazio(strVFCP)){
				TagWriter.writeTag(TagSequenceWriter.appendSequence(sbICMS20, "<vBCFCP>", strVBCFCP, "</vBCFCP><pFCP>", strPFCP), "</pFCP><vFCP>", strVFCP, "</vFCP>");
			}
		}
		
		strVICMSDes = procurarTagPersistencia("ICMSvICMSDeson", vpartesValor);
		strmotDesICMS = procurarTagPersistencia("ICMSmotDesICMS", vpartesValor);
		
		// Desoneration needs both the value and the reason; with only one of them, neither is
		// written.
		if(!fnTaVazio(strVICMSDes) && !fnTaVazio(strmotDesICMS)){
			TagSequenceWriter.appendSequence(sbICMS20, "<vICMSDeson>", strVICMSDes, "</vICMSDeson><motDesICMS>", strmotDesICMS).append("</motDesICMS>");
		}

		sbICMS20.append("</ICMS20>");

		return sbICMS20.toString();
	}

	/**
	 * ICMS30 has no own ICMS base or value. After the origin and CST it goes straight to the ST
	 * fields.
	 */
	public String fnGerarICMS30(String[] vpartesValor, Context Context)
	{
	
		StringBuffer sbICMS30 = new StringBuffer("");
		String sVersao  	= pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		String strOrig = "";
		String strCST = "";
		String strModBCST = "";
		String strPMVAST = "";
		String strPRedBCST = "";
		String strVBCST = "";
		String strPICMSST = "";
		String strVICMSST = "";
		String strVICMSDes = "";
		String strMotDesICMS = "";

		String strVBCFCPST = "";
		String strPFCPST = "";
		String strVFCPST  = "";

		sbICMS30 = new StringBuffer("<ICMS30><orig>");
		strOrig 		= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCST			= procurarTagPersistencia("ICMSCST", vpartesValor);
		strModBCST		= procurarTagPersistencia("ICMSModBCST", vpartesValor);
		strPMVAST		= procurarTagPersistencia("ICMSpMVAST", vpartesValor);
		strPRedBCST		= procurarTagPersistencia("ICMSpRedBCST", vpartesValor);
		strVBCST		= procurarTagPersistencia("ICMSvBCST", vpartesValor);
		strPICMSST		= procurarTagPersistencia("ICMSpICMSST", vpartesValor);
		strVICMSST		= procurarTagPersistencia("ICMSvICMSST", vpartesValor);
		strVICMSDes		= procurarTagPersistencia("ICMSvICMSDeson", vpartesValor);
		strMotDesICMS	= procurarTagPersistencia("ICMSmotDesICMS", vpartesValor);

		
		// modBCST is always written; pMVAST and pRedBCST are optional and come before vBCST.
		TagSequenceWriter.appendSequence(sbICMS30, strOrig, "</orig><CST>", strCST, "</CST><modBCST>").append(strModBCST).append("</modBCST>");
		
		if(!fnTaVazio(strPMVAST))
			TagWriter.writeTag(sbICMS30, "<pMVAST>", strPMVAST, "</pMVAST>");
		
		if(!fnTaVazio(strPRedBCST))
			TagWriter.writeTag(sbICMS30, "<pRedBCST>", strPRedBCST, "</pRedBCST>");
		
		TagSequenceWriter.appendSequence(sbICMS30,"<vBCST>", strVBCST, "</vBCST><pICMSST>", strPICMSST).append("</pICMSST><vICMSST>").append(strVICMSST).append("</vICMSST>");

		// Each ST FCP value is optional on its own, as in ICMS10.
		if(Integer.parseInt(sVersao)>=400){
			strVBCFCPST = procurarTagPersistencia("ICMSvBCFCPST", vpartesValor);
			strPFCPST = procurarTagPersistencia("ICMSpFCPST", vpartesValor);
			strVFCPST = procurarTagPersistencia("ICMSvFCPST", vpartesValor);
			
			if(!fnTaVazio(strVBCFCPST))
				TagWriter.writeTag(sbICMS30, "<vBCFCPST>", strVBCFCPST, "</vBCFCPST>");
			
			if(!fnTaVazio(strPFCPST))
				TagWriter.writeTag(sbICMS30, "<pFCPST>", strPFCPST, "</pFCPST>");
			
			if(!fnTaVazio(strVFCPST))
				TagWriter.writeTag(sbICMS30, "<vFCPST>", strVFCPST, "</vFCPST>");
		}
		
		// vICMSDeson and motDesICMS come last and only as a pair.
		if(!fnTaVazio(strVICMSDes) && !fnTaVazio(strMotDesICMS)){
			TagSequenceWriter.appendSequence(sbICMS30, "<vICMSDeson>", strVICMSDes, "</vICMSDeson><motDesICMS>", strMotDesICMS).append("</motDesICMS>");
		}
		
		sbICMS30.append("</ICMS30>");

		return sbICMS30.toString();
	}

	/**
	 * ICMS40 writes the origin and CST, then the desoneration pair when both values are present.
	 * It takes no Context because nothing here depends on the version.
	 */
	public String fnGerarICMS40(String[] vpartesValor)
	{
		StringBuffer	sbICMS40	= new StringBuffer("");
		String 			strOrig 	= "";
		String			strCST 		= "";
		String 			strvICMSDes	= "";
		String 			strmotDesICMS = ""; 
		
		sbICMS40 = new StringBuffer("<ICMS40><orig>");
		strOrig 		= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCST			= procurarTagPersistencia("ICMSCST", vpartesValor);


		// Unlike most builders, the fragment here stops at </CST>, so later tags open their own
		// elements.
		XmlSequenceWriter.writeSequence(sbICMS40, strOrig, "</orig><CST>", strCST, "</CST>");
		
		strvICMSDes = procurarTagPersistencia("ICMSvICMSDeson", vpartesValor);
		strmotDesICMS = procurarTagPersistencia("ICMSmotDesICMS", vpartesValor);
		
		if(!fnTaVazio(strvICMSDes) && !fnTaVazio(strmotDesICMS)){
			TagSequenceWriter.appendSequence(sbICMS40, "<vICMSDeson>", strvICMSDes, "</vICMSDeson><motDesICMS>", strmotDesICMS).append("</motDesICMS>");
		}
		
		sbICMS40.append("</ICMS40>");

		return sbICMS40.toString();
	}

	/**
	 * ICMS51 treats every value after the CST as optional and writes each one on its own, in
	 * schema order, so an item can carry any subset.
	 */
	public String fnGerarICMS51(String[] vpartesValor, Context Context)
	{
		StringBuffer sbICMS51 = new StringBuffer("");
		String sVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		String strOrig = "";
		String strCST = "";
		String strModBC = "";
		String strPRedBC = "";
		String strVBC = ""; 
		String strPICMS = "";
		String strVICMSOp = "";
		String strPDif = "";
		String strVICMSDif = "";
		String strVICMS = "";
		
		String strVBCFCP = "";
		String strPFCP = "";
		String strVFCP  = "";

		sbICMS51 = new StringBuffer("<ICMS51><orig>");
		strOrig 		= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCST			= procurarTagPersistencia("ICMSCST", vpartesValor);
		strModBC		= procurarTagPersistencia("ICMSModBC", vpartesValor);
		strPRedBC		= procurarTagPersistencia("ICMSpRedBC", vpartesValor);
		strVBC			= procurarTagPersistencia("ICMSvBC", vpartesValor);
		strPICMS		= procurarTagPersistencia("ICMSpICMS", vpartesValor);
		strVICMSOp		= procurarTagPersistencia("ICMSvICMSOp", vpartesValor);
		strPDif			= procurarTagPersistencia("ICMSpDif", vpartesValor);
		strVICMSDif		= procurarTagPersistencia("ICMSvICMSDif", vpartesValor);
		strVICMS		= procurarTagPersistencia("ICMSvICMS", vpartesValor);
		
		// Only the origin and CST are mandatory here.
		XmlSequenceWriter.writeSequence(sbICMS51, strOrig, "</orig><CST>", strCST, "</CST>");

		if(!fnTaVazio(strModBC))
			TagWriter.writeTag(sbICMS51, "<modBC>", strModBC, "</modBC>");
			
		if(!fnTaVazio(strPRedBC))
			TagWriter.writeTag(sbICMS51, "<pRedBC>", strPRedBC, "</pRedBC>");
		
		if(!fnTaVazio(strVBC))
			TagWriter.writeTag(sbICMS51, "<vBC>", strVBC, "</vBC>");
		
		if(!fnTaVazio(strPICMS))
			TagWriter.writeTag(sbICMS51, "<pICMS>", strPICMS, "</pICMS>");
		
		if(!fnTaVazio(strVICMSOp))
			TagWriter.writeTag(sbICMS51, "<vICMSOp>", strVICMSOp, "</vICMSOp>");
		
		if(!fnTaVazio(strPDif))
			TagWriter.writeTag(sbICMS51, "<pDif>", strPDif, "</pDif>");
		
		if(!fnTaVazio(strVICMSDif))
			TagWriter.writeTag(sbICMS51, "<vICMSDif>", strVICMSDif, "</vICMSDif>");
		
		if(!fnTaVazio(strVICMS))
			TagWriter.writeTag(sbICMS51, "<vICMS>", strVICMS, "</vICMS>");
		
		// The FCP values come after vICMS from version 400, and each is optional.
		if(Integer.parseInt(sVersao)>=400){
			strVBCFCP = procurarTagPersistencia("ICMSvBCFCP", vpartesValor);
			strPFCP = procurarTagPersistencia("ICMSpFCP", vpartesValor);
			strVFCP = procurarTagPersistencia("ICMSvFCP", vpartesValor);
			
			if(!fnTaVazio(strVBCFCP))
				TagWriter.writeTag(sbICMS51, "<vBCFCP>", strVBCFCP, "</vBCFCP>");
			
			if(!fnTaVazio(strPFCP))
				TagWriter.writeTag(sbICMS51, "<pFCP>", strPFCP, "</pFCP>");
			
			if(!fnTaVazio(strVFCP))
				TagWriter.writeTag(sbICMS51, "<vFCP>", strVFCP, "</vFCP>");
		}
		
		sbICMS51.append("</ICMS51>");

		return sbICMS51.toString();
	}

	/**
	 * ICMS60 writes retained-ST data in up to three independent groups: the retained base and
	 * value, the retained FCP ST trio, and the effective-values quartet. The last two exist only
	 * from version 400.
	 */
	public String fnGerarICMS60(String[] vpartesValor, Context Context)
	{
		StringBuffer sbICMS60 = new StringBuffer("");
		String sVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		String strOrig = ""; 
		String strCST = ""; 
		String strVBCSTRet = ""; 
		String strPICMSSTRet = "";
		String strICMSSubs = ""; 
		String strVICMSSTRet = ""; 
		
		String strVBCFCP = "";
		String strPFCP = "";
		String strVFCP  = "";

		String strpRedBCEfet = ""; 
		String strVBCEfet = ""; 
		String strPICMSEfet = "";
		String strVICMSEfet = ""; 

		
		sbICMS60 = new StringBuffer("<ICMS60><orig>");
		strOrig 			= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCST				= procurarTagPersistencia("ICMSCST", vpartesValor);
		strVBCSTRet			= procurarTagPersistencia("ICMSvBCSTRet", vpartesValor);
		strVICMSSTRet		= procurarTagPersistencia("ICMSvICMSSTRet", vpartesValor);

		
		XmlSequenceWriter.writeSequence(sbICMS60, strOrig, "</orig><CST>", strCST, "</CST>");
		
		// The retained group needs both vBCSTRet and vICMSSTRet. Inside it, pST is written from
		// version 400 with no emptiness check, and vICMSSubstituto is optional.
		if(!fnTaVazio(strVBCSTRet) && !fnTaVazio(strVICMSSTRet)){
			sbICMS60.append("<vBCSTRet>").append(strVBCSTRet).append("</vBCSTRet>");
			
			if(Integer.parseInt(sVersao)>=400){
				strPICMSSTRet	= procurarTagPersistencia("ICMSpST", vpartesValor);

				TagWriter.writeTag(sbICMS60, "<pST>", strPICMSSTRet, "</pST>");
			}
			 strICMSSubs	= procurarTagPersistencia("ICMSvICMSSubstituto", vpartesValor);

			if(!fnTaVazio(strICMSSubs))
				TagWriter.writeTag(sbICMS60,"<vICMSSubstituto>", strICMSSubs, "</vICMSSubstituto>");
			
			// vICMSSTRet closes the group after pST and vICMSSubstituto, matching schema order.
			TagWriter.writeTag(sbICMS60,"<vICMSSTRet>", strVICMSSTRet, "</vICMSSTRet>");
		}
		
		if(Integer.parseInt(sVersao)>=400){
			
			strVBCFCP = procurarTagPersistencia("ICMSvBCFCPSTRet", vpartesValor);
			strPFCP = procurarTagPersistencia("ICMSpFCPSTRet", vpartesValor);
			strVFCP = procurarTagPersistencia("ICMSvFCPSTRet", vpartesValor);

			// The three retained FCP ST values are written only together.
			if(!fnTaVazio(strVBCFCP) && !fnTaVazio(strPFCP) && !fnTaVazio(strVFCP))
				TagSequenceWriter.appendSequence(sbICMS60, "<vBCFCPSTRet>", strVBCFCP, "</vBCFCPSTRet><pFCPSTRet>", strPFCP)
				.append("</pFCPSTRet><vFCPSTRet>").append(strVFCP).append("</vFCPSTRet>");

			strpRedBCEfet = 	procurarTagPersistencia("ICMSpRedBCEfet", vpartesValor);
			strVBCEfet = 	procurarTagPersistencia("ICMSvBCEfet", vpartesValor);
			strPICMSEfet = 	procurarTagPersistencia("ICMSpICMSEfet", vpartesValor);
			strVICMSEfet = 	procurarTagPersistencia("ICMSvICMSEfet", vpartesValor);
														
														
			// All four effective values must be present for any of them to be written.
			if(!fnTaVazio(strpRedBCEfet) && !fnTaVazio(strVBCEfet) && !fnTaVazio(strPICMSEfet) && !fnTaVazio(strVICMSEfet))
				TagSequenceWriter.appendSequence(sbICMS60, "<pRedBCEfet>", strpRedBCEfet, "</pRedBCEfet><vBCEfet>", strVBCEfet)
				.append("</vBCEfet><pICMSEfet>").append(strPICMSEfet).append("</pICMSEfet><vICMSEfet>").append(strVICMSEfet).append("</vICMSEfet>");
		}
		
		sbICMS60.append("</ICMS60>");
		

		return sbICMS60.toString();
	}

	/**
	 * ICMS70 combines a reduced base with ST. Everything from the origin through vICMS, including
	 * pRedBC, is written with no checks. Then come the optional FCP values, the ST block, the ST
	 * FCP values and the desoneration pair.
	 */
	public String fnGerarICMS70(String[] vpartesValor, Context Context)
	{
		StringBuffer sbICMS70 = new StringBuffer("");
		String sVersao  	= pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		String strOrig = "";
		String strCST = "";
		String strModBC = "";
		String strPredBC = ""; 
		String strVBC = "";
		String strPICMS = ""; 
		String strVICMS = "";
		String strModBCST = "";
		String strPMVAST = "";
		String strPRedBCST = "";
		String strVBCST = "";
		String strPICMSST = "";
		String strVICMSST = "";
		String strVICMSDes = ""; 
		String strMotDesICMS = "";
		
		String strVBCFCP = "";
		String strPFCP = "";
		String strVFCP  = "";

		String strVBCFCPST = "";
		String strPFCPST = "";
		String strVFCPST  = "";
		
		sbICMS70 = new StringBuffer("<ICMS70><orig>");
		strOrig 		= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCST			= procurarTagPersistencia("ICMSCST", vpartesValor);
		strModBC		= procurarTagPersistencia("ICMSModBC", vpartesValor);
		strPredBC		= procurarTagPersistencia("ICMSpRedBC", vpartesValor);
		strVBC			= procurarTagPersistencia("ICMSvBC", vpartesValor);
		strPICMS		= procurarTagPersistencia("ICMSpICMS", vpartesValor);
		strVICMS		= procurarTagPersistencia("ICMSvICMS", vpartesValor);
		strModBCST		= procurarTagPersistencia("ICMSModBCST", vpartesValor);
		strPMVAST		= procurarTagPersistencia("ICMSpMVAST", vpartesValor);
		strPRedBCST		= procurarTagPersistencia("ICMSpRedBCST", vpartesValor);
		strVBCST		= procurarTagPersistencia("ICMSvBCST", vpartesValor);
		strPICMSST		= procurarTagPersistencia("ICMSpICMSST", vpartesValor);
		strVICMSST		= procurarTagPersistencia("ICMSvICMSST", vpartesValor);
		strVICMSDes		= procurarTagPersistencia("ICMSvICMSDeson", vpartesValor);
		strMotDesICMS	= procurarTagPersistencia("ICMSmotDesICMS", vpartesValor);
		
		TagSequenceWriter.appendSequence(sbICMS70, strOrig, "</orig><CST>", strCST, "</CST><modBC>")
		.append(strModBC).append("</modBC><pRedBC>")
		.append(strPredBC).append("</pRedBC><vBC>")
		.append(strVBC).append("</vBC><pICMS>")
		.append(strPICMS).append("</pICMS><vICMS>")
		.append(strVICMS).append("</vICMS>");

		// From version 400, each of vBCFCP, pFCP and vFCP is written on its own when present.
		if(Integer.parseInt(sVersao)>=400){
			strVBCFCP = procurarTagPersistencia("ICMSvBCFCP", vpartesValor);
			strPFCP = procurarTagPersistencia("ICMSpFCP", vpartesValor);
			strVFCP = procurarTagPersistencia("ICMSvFCP", vpartesValor);
			
			if(!fnTaVazio(strVBCFCP))
				TagWriter.writeTag(sbICMS70, "<vBCFCP>", strVBCFCP, "</vBCFCP>");
			
			if(!fnTaVazio(strPFCP))
				TagWriter.writeTag(sbICMS70, "<pFCP>", strPFCP, "</pFCP>");
			
			if(!fnTaVazio(strVFCP))
				TagWriter.writeTag(sbICMS70, "<vFCP>", strVFCP, "</vFCP>");
		}
		
		// modBCST, vBCST, pICMSST and vICMSST are written unconditionally; pMVAST and pRedBCST are
		// optional.
		sbICMS70.append("<modBCST>").append(strModBCST).append("</modBCST>");
		
		if(!fnTaVazio(strPMVAST))
			TagWriter.writeTag(sbICMS70, "<pMVAST>", strPMVAST, "</pMVAST>");
		
		if(!fnTaVazio(strPRedBCST))
			TagWriter.writeTag(sbICMS70, "<pRedBCST>", strPRedBCST, "</pRedBCST>");
		
		TagSequenceWriter.appendSequence(sbICMS70, "<vBCST>", strVBCST, "</vBCST><pICMSST>", strPICMSST).append("</pICMSST><vICMSST>").append(strVICMSST).append("</vICMSST>");
		
		
		if(Integer.parseInt(sVersao)>=400){
			strVBCFCPST = procurarTagPersistencia("ICMSvBCFCPST", vpartesValor);
			strPFCPST = procurarTagPersistencia("ICMSpFCPST", vpartesValor);
			strVFCPST = procurarTagPersistencia("ICMSvFCPST", vpartesValor);
			

			if(!fnTaVazio(strVBCFCPST))
				TagWriter.writeTag(sbICMS70, "<vBCFCPST>", strVBCFCPST, "</vBCFCPST>");
			
			if(!fnTaVazio(strPFCPST))
				TagWriter.writeTag(sbICMS70, "<pFCPST>", strPFCPST, "</pFCPST>");
			
			if(!fnTaVazio(strVFCPST))
				TagWriter.writeTag(sbICMS70, "<vFCPST>", strVFCPST, "</vFCPST>");
		}
		
		// The desoneration pair closes the group and is written only when both values are present.
		if(!fnTaVazio(strVICMSDes) && !fnTaVazio(strMotDesICMS)){
			TagSequenceWriter.appendSequence(sbICMS70, "<vICMSDeson>", strVICMSDes, "</vICMSDeson><motDesICMS>", strMotDesICMS).append("</motDesICMS>");
		}

		sbICMS70.append("</ICMS70>");
		
		return sbICMS70.toString();
	}

	/**
	 * ICMS90 is built from optional groups: own ICMS, FCP, ST, ST FCP and desoneration. Each is
	 * written only when all its required values are present, so an item may end up with only the
	 * origin and CST.
	 */
	public String fnGerarICMS90(String[] vpartesValor, Context Context)
	{
		StringBuffer sbICMS90 = new StringBuffer("");
		String sVersao  	= pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		String strOrig = ""; 
		String strCST = "";
		String strModBC = "";
		String strVBC = ""; 
		String strPRedBC = "";
		String strPICMS = "";
		String strVICMS = "";
		String strModBCST = "";
		String strVBCST = "";
		String strPICMSST = "";
		String strVICMSST = ""; 
		String strVICMSDes = "";
		String strMotDesICMS = ""; 
		
		String strPMVAST = ""; 
		String strPRedBCST = ""; 
		
		String strVBCFCP = "";
		String strPFCP = "";
		String strVFCP  = "";

		String strVBCFCPST = "";
		String strPFCPST = "";
		String strVFCPST  = "";

		sbICMS90 = new StringBuffer("<ICMS90><orig>");
		strOrig 		= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCST			= procurarTagPersistencia("ICMSCST", vpartesValor);
		
		XmlSequenceWriter.writeSequence(sbICMS90, strOrig, "</orig><CST>", strCST, "</CST>");

		strModBC		= procurarTagPersistencia("ICMSModBC", vpartesValor);
		strVBC			= procurarTagPersistencia("ICMSvBC", vpartesValor);
		strPICMS		= procurarTagPersistencia("ICMSpICMS", vpartesValor);
		strVICMS		= procurarTagPersistencia("ICMSvICMS", vpartesValor);

		// The own ICMS block needs modBC, vBC, pICMS and vICMS. pRedBC is optional and goes
		// between vBC and pICMS, which is why the block is split into two calls.
		if(!fnTaVazio(strModBC) && !fnTaVazio(strVBC)&& !fnTaVazio(strPICMS)&& !fnTaVazio(strVICMS)){
			TagSequenceWriter.appendSequence(sbICMS90, "<modBC>", strModBC, "</modBC><vBC>", strVBC).append("</vBC>");
			strPRedBC		= procurarTagPersistencia("ICMSpRedBC", vpartesValor);
			if(!fnTaVazio(strPRedBC)){
				TagWriter.writeTag(sbICMS90, "<pRedBC>", strPRedBC, "</pRedBC>");
			}
			TagSequenceWriter.appendSequence(sbICMS90, "<pICMS>", strPICMS, "</pICMS><vICMS>", strVICMS).append("</vICMS>");
		}

		// FCP is written as a trio only when all three values exist, and only from version 400.
		if(Integer.parseInt(sVersao)>=400){
			strVBCFCP = procurarTagPersistencia("ICMSvBCFCP", vpartesValor);
			strPFCP = procurarTagPersistencia("ICMSpFCP", vpartesValor);
			strVFCP = procurarTagPersistencia("ICMSvFCP", vpartesValor);
			
			if(!fnTaVazio(strVBCFCP) && !fnTaVazio(strPFCP) && !fnTaVazio(strVFCP)){
				TagWriter.writeTag(TagSequenceWriter.appendSequence(sbICMS90, 	"<vBCFCP>", strVBCFCP, "</vBCFCP><pFCP>", strPFCP), "</pFCP><vFCP>", strVFCP, "</vFCP>");
			}
		}

		strModBCST		= procurarTagPersistencia("ICMSModBCST", vpartesValor);
		strVBCST		= procurarTagPersistencia("ICMSvBCST", vpartesValor);
		strPICMSST		= procurarTagPersistencia("ICMSpICMSST", vpartesValor);
		strVICMSST		= procurarTagPersistencia("ICMSvICMSST", vpartesValor);

		// The ST block needs modBCST, vBCST, pICMSST and vICMSST. pMVAST and pRedBCST are read
		// only when the block is written.
		if(!fnTaVazio(strModBCST) && !fnTaVazio(strVBCST)&& !fnTaVazio(strPICMSST)&& !fnTaVazio(strVICMSST)){
			TagWriter.writeTag(sbICMS90, "<modBCST>", strModBCST, "</modBCST>");
			strPMVAST	= procurarTagPersistencia("ICMSpMVAST", vpartesValor);
			strPRedBCST = procurarTagPersistencia("ICMSpRedBCST", vpartesValor);
			
			if(!fnTaVazio(strPMVAST))
				TagWriter.writeTag(sbICMS90, "<pMVAST>", strPMVAST, "</pMVAST>");
			
			if(!fnTaVazio(strPRedBCST))
				TagWriter.writeTag(sbICMS90, "<pRedBCST>", strPRedBCST, "</pRedBCST>");

			TagWriter.writeTag(TagSequenceWriter.appendSequence(sbICMS90, "<vBCST>", strVBCST, "</vBCST><pICMSST>", strPICMSST), "</pICMSST><vICMSST>", strVICMSST, "</vICMSST>");
		}

		// The ST FCP trio appears from version 400, all or nothing.
		if(Integer.parseInt(sVersao)>=400){
			strVBCFCPST = procurarTagPersistencia("ICMSvBCFCPST", vpartesValor);
			strPFCPST = procurarTagPersistencia("ICMSpFCPST", vpartesValor);
			strVFCPST = procurarTagPersistencia("ICMSvFCPST", vpartesValor);

			if(!fnTaVazio(strVBCFCPST) && !fnTaVazio(strPFCPST) && !fnTaVazio(strVFCPST)){
				TagWriter.writeTag(TagSequenceWriter.appendSequence(sbICMS90, "<vBCFCPST>", strVBCFCPST, "</vBCFCPST><pFCPST>", strPFCPST), "</pFCPST><vFCPST>", strVFCPST, "</vFCPST>");
			}
		}

		// The desoneration pair is read last and written only when both values exist.
		strVICMSDes		= procurarTagPersistencia("ICMSvICMSDeson", vpartesValor);
		strMotDesICMS	= procurarTagPersistencia("ICMSmotDesICMS", vpartesValor);
		
		if(!fnTaVazio(strVICMSDes) && !fnTaVazio(strMotDesICMS)){
			TagSequenceWriter.appendSequence(sbICMS90, "<vICMSDeson>", strVICMSDes, "</vICMSDeson><motDesICMS>", strMotDesICMS).append("</motDesICMS>");
		}
		
		sbICMS90.append("</ICMS90>");
		
		return sbICMS90.toString();
	}

	/**
	 * ICMSPart writes the own and ST values plus pBCOp and UFST. Only pRedBC, pMVAST and pRedBCST
	 * are optional; the rest are written as read.
	 */
	public String fnGerarICMSPart(String[] vpartesValor)
	{
		StringBuffer sbICMSPart = new StringBuffer("");
		String strOrig = "";
		String strCST = "";
		String strModBC = "";
		String strVBC = "";
		String strPredBC = "";
		String strPICMS = "";
		String strVICMS = ""; 
		String strModBCST = "";
		String strPMVAST = ""; 
		String strPRedBCST = ""; 
		String strVBCST = "";
		String strPICMSST = "";
		String strVICMSST = ""; 
		String strPBCOp = ""; 
		String strUFST = ""; 

		sbICMSPart = new StringBuffer("<ICMSPart><orig>");
		strOrig 		= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCST			= procurarTagPersistencia("ICMSCST", vpartesValor);
		strModBC		= procurarTagPersistencia("ICMSModBC", vpartesValor);
		strVBC			= procurarTagPersistencia("ICMSvBC", vpartesValor);
		strPredBC		= procurarTagPersistencia("ICMSpRedBC", vpartesValor);
		strPICMS		= procurarTagPersistencia("ICMSpICMS", vpartesValor);
		strVICMS		= procurarTagPersistencia("ICMSvICMS", vpartesValor);
		strModBCST		= procurarTagPersistencia("ICMSModBCST", vpartesValor);
		strPMVAST		= procurarTagPersistencia("ICMSpMVAST", vpartesValor);
		strPRedBCST		= procurarTagPersistencia("ICMSpRedBCST", vpartesValor);
		strVBCST		= procurarTagPersistencia("ICMSvBCST", vpartesValor);
		strPICMSST		= procurarTagPersistencia("ICMSpICMSST", vpartesValor);
		strVICMSST		= procurarTagPersistencia("ICMSvICMSST", vpartesValor);
		strPBCOp		= procurarTagPersistencia("ICMSpBCOp", vpartesValor);
		strUFST			= procurarTagPersistencia("ICMSUFST", vpartesValor);

		// The chain closes vBC here so that the optional pRedBC can follow.
		XmlSequenceWriter.writeSequence(TagSequenceWriter.appendSequence(sbICMSPart, strOrig, "</orig><CST>", strCST, "</CST><modBC>"), strModBC, "</modBC><vBC>", strVBC, "</vBC>");

		if(!fnTaVazio(strPredBC))
			TagWriter.writeTag(sbICMSPart, "<pRedBC>", strPredBC, "</pRedBC>");
		
		TagSequenceWriter.appendSequence(sbICMSPart, "<pICMS>", strPICMS, "</pICMS><vICMS>", strVICMS).append("</vICMS><modBCST>").append(strModBCST).append("</modBCST>");
		
		if(!fnTaVazio(strPMVAST))
			TagWriter.writeTag(sbICMSPart, "<pMVAST>", strPMVAST, "</pMVAST>");
		
		if(!fnTaVazio(strPRedBCST))
			TagWriter.writeTag(sbICMSPart, "<pRedBCST>", strPRedBCST, "</pRedBCST>");
		
		// These two calls continue one chain: the second opens with the close of pICMSST and
		// leaves pBCOp open.
		TagSequenceWriter.appendSequence(sbICMSPart, "<vBCST>", strVBCST, "</vBCST><pICMSST>", strPICMSST);
		TagSequenceWriter.appendSequence(sbICMSPart, "</pICMSST><vICMSST>", strVICMSST, "</vICMSST><pBCOp>", strPBCOp).append("</pBCOp><UFST>").append(strUFST).append("</UFST></ICMSPart>");
		
		return sbICMSPart.toString();
	}

	/**
	 * ICMSST writes the origin, CST, retained base and value, and destination base and value in
	 * one chained expression with no optional parts.
	 */
	public String fnGerarICMSST(String[] vpartesValor)
	{
		StringBuffer sbICMSST = new StringBuffer("");
		String strOrig = ""; 
		String strCST = ""; 
		String strVBCSTRet = ""; 
		String strVICMSSTRet = ""; 
		String strVBCSTDest = ""; 
		String strVICMSSTDest = ""; 

		sbICMSST = new StringBuffer("<ICMSST><orig>");
		strOrig 			= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCST				= procurarTagPersistencia("ICMSCST", vpartesValor);
		strVBCSTRet			= procurarTagPersistencia("ICMSvBCSTRet", vpartesValor);
		strVICMSSTRet		= procurarTagPersistencia("ICMSvICMSSTRet", vpartesValor);
		strVBCSTDest		= procurarTagPersistencia("ICMSvBCSTDest", vpartesValor);
		strVICMSSTDest		= procurarTagPersistencia("ICMSvICMSSTDest", vpartesValor);
			
		XmlSequenceWriter.writeSequence(TagSequenceWriter.appendSequence(TagSequenceWriter.appendSequence(sbICMSST, strOrig, "</orig><CST>", strCST, "</CST><vBCSTRet>"), strVBCSTRet, "</vBCSTRet><vICMSSTRet>", strVICMSSTRet, "</vICMSSTRet><vBCSTDest>"), strVBCSTDest, "</vBCSTDest><vICMSSTDest>",strVICMSSTDest, "</vICMSSTDest></ICMSST>");

		return sbICMSST.toString();
	}

	/**
	 * Simples Nacional 101: the origin, CSOSN, credit rate pCredSN and credit value vCredICMSSN
	 * are all written unconditionally.
	 */
	public String fnGerarICMSSN101(String[] vpartesValor)
	{
		StringBuffer sbICMSSN = new StringBuffer("");
		String strOrig = "";
		String strCSOSN = "";
		String strPCredSN = "";
		String strVCredICMSSN = "";

		sbICMSSN = new StringBuffer("<ICMSSN101><orig>");
		strOrig 				= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCSOSN				= procurarTagPersistencia("ICMSCSOSN", vpartesValor);
		strPCredSN				= procurarTagPersistencia("ICMSpCredSN", vpartesValor);
		strVCredICMSSN			= procurarTagPersistencia("ICMSvCredICMSSN", vpartesValor);
		
		XmlSequenceWriter.writeSequence(TagSequenceWriter.appendSequence(sbICMSSN, strOrig, "</orig><CSOSN>", strCSOSN, "</CSOSN><pCredSN>"), strPCredSN, "</pCredSN><vCredICMSSN>", strVCredICMSSN, "</vCredICMSSN></ICMSSN101>");
		
		return sbICMSSN.toString();
	}

	/**
	 * Writes only the origin and CSOSN.
	 */
	public String fnGerarICMSSN102(String[] vpartesValor)
	{
		StringBuffer sbICMSSN = new StringBuffer("");
		String strOrig = "";
		String strCSOSN = "";

		sbICMSSN = new StringBuffer("<ICMSSN102><orig>");
		strOrig 				= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCSOSN				= procurarTagPersistencia("ICMSCSOSN", vpartesValor);
					
		sbICMSSN.append(strOrig).append("</orig><CSOSN>").append(strCSOSN).append("</CSOSN></ICMSSN102>");

		
		return sbICMSSN.toString();
	}

	/**
	 * ICMSSN201 writes the CSOSN and ST block, then, from version 400, the optional ST FCP values
	 * and the credit pair. pCredSN and vCredICMSSN are written only inside the version 400 branch,
	 * so below 400 the group carries no credit tags.
	 */
	public String fnGerarICMSSN201(String[] vpartesValor, Context Context)
	{
		StringBuffer sbICMSSN = new StringBuffer("");
		String sVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		String strOrig = "";
		String strCSOSN = "";
		String strModBCST = "";
		String strPMVAST = "";
		String strPRedBCST = "";
		String strVBCST = "";
		String strPICMSST = "";
		String strVICMSST = "";
		String strPCredSN = "";
		String strVCredICMSSN = "";

		String strVBCFCPST = "";
		String strPFCPST = "";
		String strVFCPST  = "";

		sbICMSSN = new StringBuffer("<ICMSSN201><orig>");
		strOrig 				= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCSOSN				= procurarTagPersistencia("ICMSCSOSN", vpartesValor);
		strModBCST				= procurarTagPersistencia("ICMSModBCST", vpartesValor);
		strPMVAST				= procurarTagPersistencia("ICMSpMVAST", vpartesValor);
		strPRedBCST				= procurarTagPersistencia("ICMSpRedBCST", vpartesValor);
		strVBCST				= procurarTagPersistencia("ICMSvBCST", vpartesValor);
		strPICMSST				= procurarTagPersistencia("ICMSpICMSST", vpartesValor);
		strVICMSST				= procurarTagPersistencia("ICMSvICMSST", vpartesValor);
		strPCredSN				= procurarTagPersistencia("ICMSpCredSN", vpartesValor);
		strVCredICMSSN			= procurarTagPersistencia("ICMSvCredICMSSN", vpartesValor);
		
		// modBCST is written without a check; pMVAST and pRedBCST follow as optional tags.
		TagSequenceWriter.appendSequence(sbICMSSN, strOrig, "</orig><CSOSN>", strCSOSN, "</CSOSN><modBCST>").append(strModBCST).append("</modBCST>");
		
		if(!fnTaVazio(strPMVAST))
			TagWriter.writeTag(sbICMSSN, "<pMVAST>", strPMVAST, "</pMVAST>");
		
		if(!fnTaVazio(strPRedBCST))
			TagWriter.writeTag(sbICMSSN, "<pRedBCST>", strPRedBCST, "</pRedBCST>");
		
		TagSequenceWriter.appendSequence(sbICMSSN, "<vBCST>", strVBCST, "</vBCST><pICMSST>", strPICMSST).append("</pICMSST><vICMSST>").append(strVICMSST).append("</vICMSST>");
		
		if(Integer.parseInt(sVersao)>=400){
			strVBCFCPST = procurarTagPersistencia("ICMSvBCFCPST", vpartesValor);
			strPFCPST = procurarTagPersistencia("ICMSpFCPST", vpartesValor);
			strVFCPST = procurarTagPersistencia("ICMSvFCPST", vpartesValor);
			

			if(!fnTaVazio(strVBCFCPST))
				TagWriter.writeTag(sbICMSSN, "<vBCFCPST>", strVBCFCPST, "</vBCFCPST>");
			
			if(!fnTaVazio(strPFCPST))
				TagWriter.writeTag(sbICMSSN, "<pFCPST>", strPFCPST, "</pFCPST>");
			
			if(!fnTaVazio(strVFCPST))
				TagWriter.writeTag(sbICMSSN, "<vFCPST>", strVFCPST, "</vFCPST>");
			
			// Within this branch the credit pair is written unconditionally, after any ST FCP
			// values.
			TagSequenceWriter.appendSequence(sbICMSSN, "<pCredSN>", strPCredSN, "</pCredSN><vCredICMSSN>", strVCredICMSSN).append("</vCredICMSSN>");
		}

		sbICMSSN.append("</ICMSSN201>");
		

		return sbICMSSN.toString();
	}

	/**
	 * ICMSSN202 has the same ST layout as ICMSSN201 but no credit pair in either version.
	 */
	public String fnGerarICMSSN202(String[] vpartesValor, Context Context)
	{
		StringBuffer sbICMSSN = new StringBuffer("");
		String sVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		String strOrig = "";
		String strCSOSN = "";
		String strModBCST = "";
		String strPMVAST = "";
		String strPRedBCST = "";
		String strVBCST = "";
		String strPICMSST = "";
		String strVICMSST = "";

		String strVBCFCPST = "";
		String strPFCPST = "";
		String strVFCPST  = "";

		sbICMSSN = new StringBuffer("<ICMSSN202><orig>");
		strOrig 				= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCSOSN				= procurarTagPersistencia("ICMSCSOSN", vpartesValor);
		strModBCST				= procurarTagPersistencia("ICMSModBCST", vpartesValor);
		strPMVAST				= procurarTagPersistencia("ICMSpMVAST", vpartesValor);
		strPRedBCST				= procurarTagPersistencia("ICMSpRedBCST", vpartesValor);
		strVBCST				= procurarTagPersistencia("ICMSvBCST", vpartesValor);
		strPICMSST				= procurarTagPersistencia("ICMSpICMSST", vpartesValor);
		strVICMSST				= procurarTagPersistencia("ICMSvICMSST", vpartesValor);

	
		
		TagSequenceWriter.appendSequence(sbICMSSN, strOrig, "</orig><CSOSN>", strCSOSN, "</CSOSN><modBCST>").append(strModBCST).append("</modBCST>");
		
		if(!fnTaVazio(strPMVAST))
			TagWriter.writeTag(sbICMSSN, "<pMVAST>", strPMVAST, "</pMVAST>");
		
		if(!fnTaVazio(strPRedBCST))
			TagWriter.writeTag(sbICMSSN, "<pRedBCST>", strPRedBCST, "</pRedBCST>");
		
		TagSequenceWriter.appendSequence(sbICMSSN, "<vBCST>", strVBCST, "</vBCST><pICMSST>", strPICMSST).append("</pICMSST><vICMSST>").append(strVICMSST).append("</vICMSST>");
		
		if(Integer.parseInt(sVersao)>=400){
			strVBCFCPST = procurarTagPersistencia("ICMSvBCFCPST", vpartesValor);
			strPFCPST = procurarTagPersistencia("ICMSpFCPST", vpartesValor);
			strVFCPST = procurarTagPersistencia("ICMSvFCPST", vpartesValor);
			

			if(!fnTaVazio(strVBCFCPST))
				TagWriter.writeTag(sbICMSSN, "<vBCFCPST>", strVBCFCPST, "</vBCFCPST>");
			
			if(!fnTaVazio(strPFCPST))
				TagWriter.writeTag(sbICMSSN, "<pFCPST>", strPFCPST, "</pFCPST>");
			
			if(!fnTaVazio(strVFCPST))
				TagWriter.writeTag(sbICMSSN, "<vFCPST>", strVFCPST, "</vFCPST>");
		}

		sbICMSSN.append("</ICMSSN202>");
		

		return sbICMSSN.toString();
	}

	/**
	 * ICMSSN500 has the layout of ICMS60 with CSOSN in place of CST: the retained pair with
	 * optional substitute value and pST from 400, then, from 400, the retained FCP ST trio and the
	 * effective quartet.
	 */
	public String fnGerarICMSSN500(String[] vpartesValor, Context Context)
	{
		StringBuffer sbICMSSN = new StringBuffer("");
		String sVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		String strOrig = "";
		String strCSOSN = "";
		String strVBCSTRet = "";
		String strVICMSSTRet = "";
		String strPICMSSTRet = "";
		String strICMSSubs = "";
		
		String strVBCFCP = "";
		String strPFCP = "";
		String strVFCP  = "";

		String strpRedBCEfet = ""; 
		String strVBCEfet = ""; 
		String strPICMSEfet = "";
		String strVICMSEfet = ""; 
		
		sbICMSSN = new StringBuffer("<ICMSSN500><orig>");
		strOrig 				= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCSOSN				= procurarTagPersistencia("ICMSCSOSN", vpartesValor);
		
		XmlSequenceWriter.writeSequence(sbICMSSN, strOrig, "</orig><CSOSN>", strCSOSN, "</CSOSN>");

		strVBCSTRet				= procurarTagPersistencia("ICMSvBCSTRet", vpartesValor);
		strVICMSSTRet			= procurarTagPersistencia("ICMSvICMSSTRet", vpartesValor);

		// Needs both vBCSTRet and vICMSSTRet. pST is written from version 400 without an emptiness
		// check.
		if(!fnTaVazio(strVBCSTRet) && !fnTaVazio(strVICMSSTRet)){
			sbICMSSN.append("<vBCSTRet>").append(strVBCSTRet).append("</vBCSTRet>");

			if(Integer.parseInt(sVersao)>=400){
				strPICMSSTRet = procurarTagPersistencia("ICMSpST", vpartesValor);
				TagWriter.writeTag(sbICMSSN , "<pST>", strPICMSSTRet, "</pST>");
			}

			strICMSSubs = procurarTagPersistencia("ICMSvICMSSubstituto", vpartesValor);
			if(!fnTaVazio(strICMSSubs))
				TagWriter.writeTag(sbICMSSN, "<vICMSSubstituto>", strICMSSubs, "</vICMSSubstituto>");

			TagWriter.writeTag(sbICMSSN, "<vICMSSTRet>", strVICMSSTRet, "</vICMSSTRet>");
		}
		
		if(Integer.parseInt(sVersao)>=400){
			strVBCFCP = procurarTagPersistencia("ICMSvBCFCPSTRet", vpartesValor);
			strPFCP = procurarTagPersistencia("ICMSpFCPSTRet", vpartesValor);
			strVFCP = procurarTagPersistencia("ICMSvFCPSTRet", vpartesValor);

			// All three retained FCP ST values or none.
			if(!fnTaVazio(strVBCFCP) && !fnTaVazio(strPFCP) && !fnTaVazio(strVFCP))
				TagSequenceWriter.appendSequence(sbICMSSN, "<vBCFCPSTRet>", strVBCFCP, "</vBCFCPSTRet><pFCPSTRet>", strPFCP)
				.append("</pFCPSTRet><vFCPSTRet>").append(strVFCP).append("</vFCPSTRet>");

			strpRedBCEfet = 	procurarTagPersistencia("ICMSpRedBCEfet", vpartesValor);
			strVBCEfet = 	procurarTagPersistencia("ICMSvBCEfet", vpartesValor);
			strPICMSEfet = 	procurarTagPersistencia("ICMSpICMSEfet", vpartesValor);
			strVICMSEfet = 	procurarTagPersistencia("ICMSvICMSEfet", vpartesValor);
														
														
			// All four effective values or none.
			if(!fnTaVazio(strpRedBCEfet) && !fnTaVazio(strVBCEfet) && !fnTaVazio(strPICMSEfet) && !fnTaVazio(strVICMSEfet))
				TagSequenceWriter.appendSequence(sbICMSSN, "<pRedBCEfet>", strpRedBCEfet, "</pRedBCEfet><vBCEfet>", strVBCEfet)
					.append("</vBCEfet><pICMSEfet>").append(strPICMSEfet).append("</pICMSEfet><vICMSEfet>").append(strVICMSEfet).append("</vICMSEfet>");
		}
		
		sbICMSSN.append("</ICMSSN500>");

		return sbICMSSN.toString();
	}

	/**
	 * ICMSSN900 has the optional own-ICMS and ST groups of ICMS90 under CSOSN, but no own FCP trio
	 * and no desoneration pair. The credit pair pCredSN and vCredICMSSN comes last, only when both
	 * values are present.
	 */
	public String fnGerarICMSSN900(String[] vpartesValor, Context Context)
	{
		StringBuffer sbICMSSN = new StringBuffer("");
		String sVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		String strOrig = "";
		String strCSOSN = "";
		String strModBC = "";
		String strVBC = ""; 
		String strPRedBC = "";
		String strPICMS = "";
		String strVICMS = "";
		String strModBCST = "";
		String strVBCST = "";
		String strPICMSST = "";
		String strVICMSST = ""; 
		String strPMVAST = ""; 
		String strPRedBCST = ""; 
		String strPCredSN = "";
		String strVCredICMSSN = "";
		
		String strVBCFCPST = "";
		String strPFCPST = "";
		String strVFCPST  = "";

		
		sbICMSSN = new StringBuffer("<ICMSSN900><orig>");
		strOrig 		= procurarTagPersistencia("ICMSorig", vpartesValor);
		strCSOSN		= procurarTagPersistencia("ICMSCSOSN", vpartesValor);
			
		XmlSequenceWriter.writeSequence(sbICMSSN, strOrig, "</orig><CSOSN>", strCSOSN, "</CSOSN>");

		strModBC		= procurarTagPersistencia("ICMSModBC", vpartesValor);
		strVBC			= procurarTagPersistencia("ICMSvBC", vpartesValor);
		strPICMS		= procurarTagPersistencia("ICMSpICMS", vpartesValor);
		strVICMS		= procurarTagPersistencia("ICMSvICMS", vpartesValor);

		// The own ICMS block requires all four values; the optional pRedBC goes between vBC and
		// pICMS.
		if(!fnTaVazio(strModBC) && !fnTaVazio(strVBC) && !fnTaVazio(strPICMS) && !fnTaVazio(strVICMS)){
			TagSequenceWriter.appendSequence(sbICMSSN, "<modBC>", strModBC, "</modBC><vBC>", strVBC).append("</vBC>");
			strPRedBC		= procurarTagPersistencia("ICMSpRedBC", vpartesValor);	
			if(!fnTaVazio(strPRedBC)){
				TagWriter.writeTag(sbICMSSN, "<pRedBC>", strPRedBC, "</pRedBC>");
			}
			TagSequenceWriter.appendSequence(sbICMSSN, "<pICMS>", strPICMS, "</pICMS><vICMS>", strVICMS).append("</vICMS>");
		}

		strModBCST		= procurarTagPersistencia("ICMSModBCST", vpartesValor);
		strVBCST		= procurarTagPersistencia("ICMSvBCST", vpartesValor);
		strPICMSST		= procurarTagPersistencia("ICMSpICMSST", vpartesValor);
		strVICMSST		= procurarTagPersistencia("ICMSvICMSST", vpartesValor);

		// The ST block requires all four ST values; pMVAST and pRedBCST inside it are optional.
		if(!fnTaVazio(strModBCST) && !fnTaVazio(strVBCST)&& !fnTaVazio(strPICMSST)&& !fnTaVazio(strVICMSST)){
			TagWriter.writeTag(sbICMSSN,"<modBCST>", strModBCST, "</modBCST>");
			
			strPMVAST	= procurarTagPersistencia("ICMSpMVAST", vpartesValor);
			strPRedBCST = procurarTagPersistencia("ICMSpRedBCST", vpartesValor);
			
			if(!fnTaVazio(strPMVAST))
				TagWriter.writeTag(sbICMSSN,"<pMVAST>", strPMVAST, "</pMVAST>");
			
			if(!fnTaVazio(strPRedBCST))
				TagWriter.writeTag(sbICMSSN,"<pRedBCST>", strPRedBCST, "</pRedBCST>");

			TagWriter.writeTag(TagSequenceWriter.appendSequence(sbICMSSN,"<vBCST>", strVBCST, "</vBCST><pICMSST>", strPICMSST), "</pICMSST><vICMSST>", strVICMSST, "</vICMSST>");
		}
		
		if(Integer.parseInt(sVersao)>=400){
			strVBCFCPST = procurarTagPersistencia("ICMSvBCFCPST", vpartesValor);
			strPFCPST = procurarTagPersistencia("ICMSpFCPST", vpartesValor);
			strVFCPST = procurarTagPersistencia("ICMSvFCPST", vpartesValor);

			if(!fnTaVazio(strVBCFCPST) && !fnTaVazio(strPFCPST) && !fnTaVazio(strVFCPST)){
				TagWriter.writeTag(TagSequenceWriter.appendSequence(sbICMSSN, "<vBCFCPST>", strVBCFCPST, "</vBCFCPST><pFCPST>", strPFCPST), "</pFCPST><vFCPST>", strVFCPST, "</vFCPST>");
			}
		}

		strPCredSN		= procurarTagPersistencia("ICMSpCredSN", vpartesValor);
		strVCredICMSSN	= procurarTagPersistencia("ICMSvCredICMSSN", vpartesValor);
		
		// The credit pair is written only when both values are present.
		if(!fnTaVazio(strPCredSN) && !fnTaVazio(strVCredICMSSN)){
			TagSequenceWriter.appendSequence(sbICMSSN, "<pCredSN>", strPCredSN, "</pCredSN><vCredICMSSN>", strVCredICMSSN).append("</vCredICMSSN>");
		}
		
		sbICMSSN.append("</ICMSSN900>");

		return sbICMSSN.toString();
	}

	/**
	 * Builds total with ICMSTot and, when dCompet is present, ISSQNtot. Besides returning XML, it
	 * stores nonzero vFCP and vFCPST in the instance fields for fnGerarEncerramento.
	 */
	public String fnGerarTotal(String[] vpartesValor, Context Context)
	{
		StringBuffer sbTotal = new StringBuffer("");
		String sVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		String strTBC = ""; 
		String strTICMS = ""; 
		String strTICMSDes = ""; 
		String strTvBCSt = ""; 
		String strTvSt = ""; 
		String strVProd = ""; 
		String strVFrete = ""; 
		String strVSeg = ""; 
		String strVDesc = ""; 
		String strVII = ""; 
		String strVIPI = ""; 
		String strVPIS = ""; 
		String strVCofins = ""; 
		String strVOutro = ""; 
		String strVtot = "";
		String strTotTrib = "";
		
		String strVFCP = "";
		String strVFCPST = "";
		String strVFCPSTRet = "";
		
		String strVICMSMono = "";
		String strVICMSMonoRet = "";
		String strVICMSMonoReten = "";
		
		String strVServ = "";
		String strVBCISS	= ""; 
		String strVISS	= ""; 
		String strVPISISS	= ""; 
		String strVCOFINSISS	= ""; 
		String strDCompet	= ""; 
		String strVDeducao	= ""; 
		String strVOutroISSQN	= ""; 
		String strVDescIncond	= ""; 
		String strVDescCond	= ""; 
		String strVISSRet	= ""; 
		String strCRegTrib	= "";

		// The buffer starts inside <vBC>, so the first value is the ICMS base total.
		sbTotal = new StringBuffer("<total><ICMSTot><vBC>");
		strTBC 			= procurarTagPersistencia("ICMSTotvBC", vpartesValor);
		strTICMS 		= procurarTagPersistencia("ICMSTotvICMS", vpartesValor);
		strTICMSDes 	= procurarTagPersistencia("ICMSTotvICMSDeson", vpartesValor);
		strTvBCSt 		= procurarTagPersistencia("ICMSTotvBCST", vpartesValor);
		strTvSt 		= procurarTagPersistencia("ICMSTotvST", vpartesValor);
		strVProd 		= procurarTagPersistencia("ICMSTotvProd", vpartesValor);
		strVFrete 		= procurarTagPersistencia("ICMSTotvFrete", vpartesValor);
		strVSeg 		= procurarTagPersistencia("ICMSTotvSeg", vpartesValor);
		strVDesc 		= procurarTagPersistencia("ICMSTotvDesc", vpartesValor);
		strVII 			= procurarTagPersistencia("ICMSTotvII", vpartesValor);
		strVIPI 		= procurarTagPersistencia("ICMSTotvIPI", vpartesValor);
		strVPIS 		= procurarTagPersistencia("ICMSTotvPIS", vpartesValor);
		strVCofins 		= procurarTagPersistencia("ICMSTotvCOFINS", vpartesValor);
		strVOutro 		= procurarTagPersistencia("ICMSTotvOutro", vpartesValor);
		strVtot 		= procurarTagPersistencia("ICMSTotvNF", vpartesValor);
		strTotTrib 		= procurarTagPersistencia("ICMSTotvTotTrib", vpartesValor);
		
		strVISS 		= procurarTagPersistencia("ISSQNTotvISS", vpartesValor);
		strVBCISS 		= procurarTagPersistencia("ISSQNTotvBC", vpartesValor);
		strVServ		= procurarTagPersistencia("ISSQNTotvServ", vpartesValor);
		strVPISISS 		= procurarTagPersistencia("ISSQNTotvPIS", vpartesValor);
		strVCOFINSISS 	= procurarTagPersistencia("ISSQNTotvCOFINS", vpartesValor);
		strDCompet 		= procurarTagPersistencia("ISSQNTotdCompet", vpartesValor);
		strVDeducao 	= procurarTagPersistencia("ISSQNTotvDeducao", vpartesValor);
		strVOutroISSQN 	= procurarTagPersistencia("ISSQNTotvOutro", vpartesValor);
		strVDescIncond 	= procurarTagPersistencia("ISSQNTotvDescIncond", vpartesValor);
		strVDescCond 	= procurarTagPersistencia("ISSQNTotvDescCond", vpartesValor);
		strVISSRet 	= procurarTagPersistencia("ISSQNTotvISSRet", vpartesValor);
		strCRegTrib 	= procurarTagPersistencia("ISSQNTotcRegTrib", vpartesValor);
		
		// vBC, vICMS and vICMSDeson are always written.
		TagSequenceWriter.appendSequence(sbTotal, strTBC, "</vBC><vICMS>", strTICMS, "</vICMS><vICMSDeson>").append(strTICMSDes).append("</vICMSDeson>");
		
		// From version 400, vFCP is always written, even when it is "0.00". The field is set only
		// when the text differs from "0.00", so "0" or "0.000" would still be stored.
		if(Integer.parseInt(sVersao)>=400){
			strVFCP		= procurarTagPersistencia("ICMSTotvFCP", vpartesValor);
			sbTotal.append("<vFCP>").append(strVFCP).append("</vFCP>");
								
			if (!strVFCP.equals("0.00")) {
				setTotalFCP(strVFCP);
			}
		}
		
		TagSequenceWriter.appendSequence(sbTotal, "<vBCST>", strTvBCSt, "</vBCST><vST>", strTvSt).append("</vST>");
		
		if(Integer.parseInt(sVersao)>=400){
			strVFCPST		= procurarTagPersistencia("ICMSTotvFCPST", vpartesValor);
			strVFCPSTRet	= procurarTagPersistencia("ICMSTotvFCPSTRet", vpartesValor);
			strVICMSMono	= procurarTagPersistencia("ICMSTotvICMSMono", vpartesValor);
			strVICMSMonoRet	= procurarTagPersistencia("ICMSTotvICMSMonoRet", vpartesValor);
			strVICMSMonoReten = procurarTagPersistencia("ICMSTotvICMSMonoReten", vpartesValor);

			// From 400, vFCPST and vFCPSTRet are always written. The three monophasic totals are
			// written only when their text is not exactly "0.00", in the order Mono, MonoReten,
			// MonoRet.
			TagSequenceWriter.appendSequence(sbTotal, "<vFCPST>", strVFCPST, "</vFCPST><vFCPSTRet>", strVFCPSTRet).append("</vFCPSTRet>");

			
			if (!strVICMSMono.equals("0.00")) {
			 TagWriter.writeTag(sbTotal, "<vICMSMono>", strVICMSMono, "</vICMSMono>");
			}
			
			if (!strVICMSMonoReten.equals("0.00")) {
				 TagWriter.writeTag(sbTotal, "<vICMSMonoReten>", strVICMSMonoReten, "</vICMSMonoReten>");
				}
			
			if (!strVICMSMonoRet.equals("0.00")) {
				 TagWriter.writeTag(sbTotal, "<vICMSMonoRet>", strVICMSMonoRet, "</vICMSMonoRet>");
				}
			
			// Only a vFCPST other than "0.00" is stored. A value stored earlier stays until
			// fnGerarEncerramento clears it.
			if (!strVFCPST.equals("0.00")) {
				setTotalFCPST(strVFCPST);
			}
		}

		// vProd, vFrete, vSeg, vDesc, vII and vIPI are written as read.
		TagSequenceWriter.appendSequence(sbTotal,"<vProd>", strVProd, "</vProd><vFrete>", strVFrete);
		TagSequenceWriter.appendSequence(sbTotal,"</vFrete><vSeg>", strVSeg, "</vSeg><vDesc>", strVDesc);
		sbTotal.append("</vDesc><vII>").append(strVII).append("</vII><vIPI>").append(strVIPI).append("</vIPI>");
		
		// vIPIDevol exists from version 400 and is written straight from the lookup, without a
		// check.
		if(Integer.parseInt(sVersao)>=400){
			TagWriter.writeTag(sbTotal, "<vIPIDevol>", procurarTagPersistencia("ICMSTotvIPIDevol", vpartesValor), "</vIPIDevol>");
		}
		
		TagSequenceWriter.appendSequence(sbTotal, "<vPIS>", strVPIS, "</vPIS><vCOFINS>", strVCofins).append("</vCOFINS><vOutro>")
		.append(strVOutro).append("</vOutro><vNF>")
		.append(strVtot).append("</vNF>");
		
		// vTotTrib is written only when it parses to a positive number. Double.valueOf throws
		// NumberFormatException on text that is not a number, so this total must always be
		// numeric; "0.00" leaves it out.
		if(Double.valueOf(strTotTrib)>0){
			TagWriter.writeTag(sbTotal, "<vTotTrib>", strTotTrib, "</vTotTrib>");
		}

		sbTotal.append("</ICMSTot>");

		// ISSQNtot appears only when dCompet is present. vServ, vBC and vISS are then always
		// written.
		if(!fnTaVazio(strDCompet)){
			TagSequenceWriter.appendSequence(sbTotal, "<ISSQNtot><vServ>", strVServ, "</vServ><vBC>", strVBCISS).append("</vBC><vISS>")
			.append(strVISS).append("</vISS>");
			
			// Each optional ISSQN total is written only when it parses to more than zero, so each
			// must hold a number whenever dCompet is set; "0.00" leaves the tag out.
			if(Double.valueOf(strVPISISS)>0){
				TagWriter.writeTag(sbTotal, "<vPIS>", strVPISISS, "</vPIS>");
			}
			
			if(Double.valueOf(strVCOFINSISS)>0){
				TagWriter.writeTag(sbTotal, "<vCOFINS>", strVCOFINSISS, "</vCOFINS>");
			}

			sbTotal.append("<dCompet>").append(strDCompet).append("</dCompet>");
			
			if(Double.valueOf(strVDeducao)>0){
				TagWriter.writeTag(sbTotal, "<vDeducao>", strVDeducao, "</vDeducao>");
			}
			
			if(Double.valueOf(strVOutroISSQN)>0){
				TagWriter.writeTag(sbTotal, "<vOutro>", strVOutroISSQN, "</vOutro>");
			}
			
			if(Double.valueOf(strVDescIncond)>0){
				TagWriter.writeTag(sbTotal, "<vDescIncond>", strVDescIncond, "</vDescIncond>");
			}
			
			if(Double.valueOf(strVDescCond)>0){
				TagWriter.writeTag(sbTotal, "<vDescCond>", strVDescCond, "</vDescCond>");
			}
			
			if(Double.valueOf(strVISSRet)>0){
				TagWriter.writeTag(sbTotal, "<vISSRet>", strVISSRet, "</vISSRet>");
			}

			// cRegTrib is compared as a number too. A code of 0 is left out, and a code such as 5
			// is written as read.
			if(Double.valueOf(strCRegTrib)>0){
				TagWriter.writeTag(sbTotal, "<cRegTrib>", strCRegTrib, "</cRegTrib>");
			}

			sbTotal.append("</ISSQNtot>");
		}
		
		sbTotal.append("</total>");

		return sbTotal.toString();
	}

	/**
	 * Builds transp from the carrier values in the parts array, plus modFrete from setup.
	 */
	public String fnGerarTransp(String[] vpartesValor, Context Context)
	{
		StringBuffer sbTransp  	= new StringBuffer("");	
		String strCPFCNPJ 		= "";
		String strNome 			= "";
		String strIE 			= "";
		String strTranpEndereco = "";
		String strTranspMun 	= "";
		String strTranspUF 		= "";
		String strModFrete 		= ""; 
		
		strCPFCNPJ 				= procurarTagPersistencia("pszCPF_CNPJ", vpartesValor); 
		strNome 				= procurarTagPersistencia("pszNome", vpartesValor); 
		strIE 		 			= procurarTagPersistencia("pszIE", vpartesValor); 
		strTranpEndereco 		= procurarTagPersistencia("pszEndereco", vpartesValor); 
		strTranspMun 			= procurarTagPersistencia("pszMunicipio", vpartesValor); 
		strTranspUF 			= procurarTagPersistencia("pszUF", vpartesValor); 
		strModFrete  			= pesquisarValor("TRANSP\\modFrete", 1, Context);

		// Only hyphens are stripped, so a formatted document keeps its dots and slash.
		// "12.345.678/0001-90" becomes 17 characters and is rejected below, while "123456789-09"
		// becomes 11 and is taken as a CPF.
		if(strCPFCNPJ.contains("-"))
			strCPFCNPJ = strCPFCNPJ.replace("-", "");
		
		
		
		sbTransp = new StringBuffer("");
		
		// The IE value is not part of this test, so a record with only an IE still counts as
		// having no carrier. In that case modFrete is fixed at 9 and the setup value is ignored.
		if(fnTaVazio(strCPFCNPJ) && fnTaVazio(strNome) && fnTaVazio(strTranpEndereco) && fnTaVazio(strTranspMun) && fnTaVazio(strTranspUF)) {
			// sem dados do transportador
			sbTransp.append("<transp><modFrete>9</modFrete></transp>");

		}else {
			// Here modFrete comes from setup, and transporta is opened for the carrier data.
			sbTransp.append("<transp><modFrete>").append(strModFrete).append("</modFrete><transporta>") ;

			// Once any carrier field is present, the document must be 11 or 14 characters after
			// hyphen removal, or TelleviaException is thrown. This includes an empty document given
			// with only a name.
			if (strCPFCNPJ.length() == 11) {
				TagWriter.writeTag(sbTransp, "<CPF>", strCPFCNPJ, "</CPF>");
			} else if (strCPFCNPJ.length() == 14) {
				TagWriter.writeTag(sbTransp, "<CNPJ>", strCPFCNPJ, "</CNPJ>");
			} else {
				throw new TelleviaException("Valor de CPF/CNPJ do transportador fora da especificacao");
			}
			// Once a carrier is present, xNome is always written, even if empty. IE is optional,
			// and xEnder, xMun and UF follow without checks.
			TagWriter.writeTag(sbTransp, "<xNome>", strNome, "</xNome>");
			if(!fnTaVazio(strIE))
				TagWriter.writeTag(sbTransp, "<IE>", strIE, "</IE>");
			sbTransp.append("<xEnder>").append(strTranpEndereco);
			TagSequenceWriter.appendSequence(sbTransp, "</xEnder><xMun>", strTranspMun, "</xMun><UF>", strTranspUF).append("</UF></transporta></transp>");
		}
		
		return sbTransp.toString();
	}

	/**
	 * Builds one payment entry. The length of the parts array picks the layout: 3 or 4 parts mean
	 * a plain payment read from pszFormaPgto, pszDescricao and pszValor; any other length is read
	 * as a card payment with integration type, acquirer CNPJ, brand and authorization.
	 */
	public String fnGerarPag(String[] vpartesValor, Context Context)
	{
		StringBuffer sbPag 		= new StringBuffer("");
		String sVersao   	= pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		String strFormaPagto= "";
		String strVPag	 	= ""; 
		String strIntegracao= "";
		String strCNPJ	 	= ""; 
		String strBandeira	= ""; 
		String strAutorizacao= ""; 
		String strVTroco	 = ""; 
		String strId		= "";
		String strDescricao	= "";
		String[] adicao		= null;
		
	if(vpartesValor.length == 3 || vpartesValor.length == 4){
			
			strFormaPagto = procurarTagPersistencia("pszFormaPgto", vpartesValor);
			strDescricao  = procurarTagPersistencia("pszDescricao",vpartesValor);
			strVPag 	  = procurarTagPersistencia("pszValor", vpartesValor);
			
				
			// Below version 400 the entry is a bare tPag and vPag, with no detPag wrapper and no
			// change value.
			if(Integer.parseInt(sVersao)<400){
				TagSequenceWriter.appendSequence(sbPag, "<tPag>", strFormaPagto , "</tPag><vPag>", strVPag).append("</vPag>");
			}	
			else {
				
				sbPag.append("<detPag><tPag>").append(strFormaPagto).append("</tPag>");
				if (strFormaPagto.equals("99"))					
				{
					// Code 99 takes its xPag text from the second ';'-separated part of the
					// description. "99;Vale" gives xPag "Vale", a description without ';' gives no
					// xPag, and parts after the second are ignored.
					adicao = strDescricao.split(";");
					if (adicao.length >1)
					sbPag.append("<xPag>").append(adicao[1]).append("</xPag>");
					
				}
				// vPag closes detPag, so vTroco, when present, is written after the entry rather
				// than inside it.
				TagWriter.writeTag(sbPag, "<vPag>", strVPag, "</vPag></detPag>");
				strVTroco = procurarTagPersistencia("pszTroco", vpartesValor);
				if(!fnTaVazio(strVTroco)){
					TagWriter.writeTag(sbPag, "<vTroco>", strVTroco, "</vTroco>");
				}				
			}


	}else{
		
		// The card layout reads the payment type and amount from keys different from those of the
		// plain layout.
		strFormaPagto = procurarTagPersistencia("pszTipoCartao", vpartesValor);
		strVPag 	  = procurarTagPersistencia("pszValorPgto", vpartesValor);
		strIntegracao = procurarTagPersistencia("pszTipoIntegracao", vpartesValor);
		strCNPJ 	  = procurarTagPersistencia("pszCNPJCred", vpartesValor);
		strBandeira   = procurarTagPersistencia("pszCodBandeira", vpartesValor);
		strAutorizacao= procurarTagPersistencia("pszAutorizacao", vpartesValor);
		strId		  = procurarTagPersistencia("pszDescricao",vpartesValor);
		
		
		if(Integer.parseInt(sVersao)<400){
			TagSequenceWriter.appendSequence(sbPag, "<tPag>", strFormaPagto, "</tPag><vPag>", strVPag).append("</vPag>");
		
			// Below 400, a card group is added only when at least one of the four card values
			// exists, and each tag inside it is optional.
			if(!fnTaVazio(strIntegracao) || !fnTaVazio(strCNPJ) || !fnTaVazio(strBandeira) || !fnTaVazio(strAutorizacao)){
				
				sbPag.append("<card>");
				if(!fnTaVazio(strIntegracao))
					TagWriter.writeTag(sbPag, "<tpIntegra>", strIntegracao, "</tpIntegra>");					
				if(!fnTaVazio(strCNPJ))
					TagWriter.writeTag(sbPag, "<CNPJ>", strCNPJ, "</CNPJ>");					
				if(!fnTaVazio(strBandeira))
					TagWriter.writeTag(sbPag, "<tBand>", strBandeira, "</tBand>");					
				if(!fnTaVazio(strAutorizacao))
					TagWriter.writeTag(sbPag, "<cAut>", strAutorizacao, "</cAut>");
				
				sbPag.append("</card>");
			}
		}	
		else {
			
			sbPag.append("<detPag><tPag>").append(strFormaPagto).append("</tPag>");
			if (strFormaPagto.equals("99"))					
			{
				// The same ';' split as the plain path, applied to pszDescricao read into strId.
				adicao = strId.split(";");
				if (adicao.length >1)
				sbPag.append("<xPag>").append(adicao[1]).append("</xPag>");
				
			}
			// From version 400 the card group is always written, with tpIntegra inside it written
			// without a check; CNPJ, tBand and cAut are optional.
			TagSequenceWriter.appendSequence(sbPag, "<vPag>", strVPag, "</vPag><card><tpIntegra>", strIntegracao).append("</tpIntegra>");
			if(!fnTaVazio(strCNPJ)){
				TagWriter.writeTag(sbPag, "<CNPJ>", strCNPJ, "</CNPJ>");					
			}
			if(!fnTaVazio(strBandeira)){
				TagWriter.writeTag(sbPag, "<tBand>", strBandeira, "</tBand>");					
			}
			if(!fnTaVazio(strAutorizacao)){
				TagWriter.writeTag(sbPag, "<cAut>", strAutorizacao, "</cAut>");					
			}
			sbPag.append("</card></detPag>");			
			// The change value follows the closed detPag, as in the plain path.
			strVTroco = procurarTagPersistencia("pszTroco", vpartesValor);
			if(!fnTaVazio(strVTroco)){
				TagWriter.writeTag(sbPag, "<vTroco>", strVTroco, "</vTroco>");
			}
		}
	}
			return sbPag.toString();
	}
	
	/**
	 * Builds infAdic, the closing block, and resets both FCP total fields on every return path, so
	 * it must run after fnGerarTotal for the same document. Returns an empty string when there is
	 * neither additional text nor a process reference.
	 */
	public String fnGerarEncerramento(String[] vpartesValor, Context Context)
	{
		StringBuffer sbInfoAdic = new StringBuffer("");	
		String strInformacoesAdic	= "";
		String strInformacoesFisco	= "";
		String strNProc				= "";
		String strIndProc			= "";
		String tpAto			    = "";
		String sVersao				= "";		
		String strTagInformacoes	= "";		
		String sTotalFCP			= null;
		String sTotalFCPST			= null;
		
		// The procRef values come from setup; a non-blank NProc alone is enough to produce
		// infAdic.
		strNProc = pesquisarValor("NFCE\\PROCREF\\NProc", 1, Context);
		strIndProc = pesquisarValor("NFCE\\PROCREF\\IndProc", 1, Context);
		tpAto = pesquisarValor("NFCE\\PROCREF\\tpAto", 1, Context); 
		
		sVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, Context);
		
		// A single-part array carries only pszInfoAdic, and the FCP totals then form infAdFisco on
		// their own. Larger arrays also carry pszInfoFisco, and the totals are only appended to
		// that text.
		if(vpartesValor.length == 1){			
			strInformacoesAdic = procurarTagPersistencia("pszInfoAdic", vpartesValor);
			
			if(Integer.parseInt(sVersao)>=400){
				// Example: stored vFCP 4.00 and vFCPST 1.20 give "vFCP: 4.00 vFCPST: 1.20". With
				// only vFCPST, the text starts with a space that the trim below removes.
				if(!fnTaVazio(sTotalFCP = getTotalFCP())){					
					strTagInformacoes = "vFCP: "+sTotalFCP;
				}
				if(!fnTaVazio(sTotalFCPST = getTotalFCPST())){					
					strTagInformacoes = strTagInformacoes+" vFCPST: "+sTotalFCPST;
				}
			}		
			
			// When infAdic is skipped, the totals are cleared anyway, so they cannot carry over
			// into the next document built by this instance.
			if(fnTaVazio(strInformacoesAdic) && strNProc.trim().length() <= 0){
				setTotalFCP(null);
				setTotalFCPST(null);
				return sbInfoAdic.toString();
			}
			
			sbInfoAdic.append("<infAdic>");
			
			if(!fnTaVazio(strTagInformacoes.trim())){
				TagWriter.writeTag(sbInfoAdic, "<infAdFisco>", strTagInformacoes.trim(), "</infAdFisco>");
			}				
			
			// On this path infCpl is written even when pszInfoAdic is empty, since infAdic can be
			// reached through a process reference alone.
			sbInfoAdic.append("<infCpl>").append(strInformacoesAdic).append("</infCpl>");
		
		}else{
			strInformacoesAdic = procurarTagPersistencia("pszInfoAdic", vpartesValor);
			strInformacoesFisco = procurarTagPersistencia("pszInfoFisco", vpartesValor);
			
			// On this path, the additional text, the fiscal text and the process number must all
			// be absent for infAdic to be skipped.
			if(fnTaVazio(strInformacoesAdic) && fnTaVazio(strInformacoesFisco) && strNProc.trim().length() <= 0){
				setTotalFCP(null);
				setTotalFCPST(null);
				return sbInfoAdic.toString();
			}
			
			sbInfoAdic.append("<infAdic>");
			
			if(!fnTaVazio(strInformacoesFisco)){
				sbInfoAdic.append("<infAdFisco>");
				sbInfoAdic.append(strInformacoesFisco);
				
				// The totals are added only when fiscal text exists; without pszInfoFisco they are
				// dropped even if stored. Example: fiscal text "Obs" with vFCP 4.00 gives "Obs;
				// vFCP: 4.00".
				if(Integer.parseInt(sVersao)>=400){
					if(!fnTaVazio(sTotalFCP = getTotalFCP())){					
						strTagInformacoes = " vFCP: "+sTotalFCP;
					}
					if(!fnTaVazio(sTotalFCPST = getTotalFCPST())){					
						strTagInformacoes = strTagInformacoes+" vFCPST: "+sTotalFCPST;
					}
				}
				if(!fnTaVazio(strTagInformacoes.trim())){
					sbInfoAdic.append("; ").append(strTagInformacoes.trim());
				}	
				
				sbInfoAdic.append("</infAdFisco>");
			}				
			
			// infCpl is optional on this path.
			if(!fnTaVazio(strInformacoesAdic))
				TagWriter.writeTag(sbInfoAdic, "<infCpl>", strInformacoesAdic, "</infCpl>");				
		}
		
		// procRef is written, with indProc and tpAto as read, whenever NProc is non-blank after
		// trimming.
		if (strNProc.trim().length() > 0){
			sbInfoAdic.append("<procRef><nProc>");
			sbInfoAdic.append(strNProc).append("</nProc><indProc>");
			sbInfoAdic.append(strIndProc).append("</indProc><tpAto>");
			sbInfoAdic.append(tpAto).append("</tpAto></procRef>");
		}
		sbInfoAdic.append("</infAdic>");
		// Clearing after a completed build ends the hand-off from fnGerarTotal.
		setTotalFCP(null);
		setTotalFCPST(null); 
		
		return sbInfoAdic.toString();
	}
	

	/*
	 * Informacoes do responsavel tecnico, com o hash do CSRT quando informado
	 */
	public String fnGerarInfRespTec(Context Context)
    {
		
		StringBuffer sbInfRespTec = new StringBuffer("");	
		String strCNPJ				= "";
		String strXContato			= "";
		String strEmail				= "";
		String strFone				= "";
		String strIdCSRT			= "";
		String strCSRT				= "";
		String strHashCSRT			= "";
		String strCSRTFormatado		= "";
		String strChaveAcesso		= "";
		
		strCNPJ				= pesquisarValor("infRespTec\\CNPJ", 1, Context);		
		strXContato			= pesquisarValor("infRespTec\\xContato", 1, Context);
		strEmail			= pesquisarValor("infRespTec\\email", 1, Context);
		strFone				= pesquisarValor("infRespTec\\Fone", 1, Context);
		strIdCSRT			= pesquisarValor("infRespTec\\idCSRT", 1, Context);
		strCSRT				= pesquisarValor("infRespTec\\CSRT", 1, Context);
		
		// infRespTec is written only when CNPJ, contact, email and phone are all present in setup;
		// otherwise the result is an empty string.
		if(!fnTaVazio(strCNPJ) && !fnTaVazio(strXContato) && !fnTaVazio(strEmail) && !fnTaVazio(strFone)){
			sbInfRespTec.append("<infRespTec><CNPJ>").append(strCNPJ).append("</CNPJ><xContato>")
			.append(strXContato).append("</xContato><email>")
			.append(strEmail).append("</email><fone>");
			sbInfRespTec.append(strFone).append("</fone>");
			
			// The hash needs both idCSRT and CSRT. It is the SHA-1, Base64-encoded, of the string
			// composed from CSRT and the access key that is read from setup at call time, so the
			// key stored at that moment decides the hash.
			if(!fnTaVazio(strIdCSRT) && !fnTaVazio(strCSRT)){
				strChaveAcesso		= pesquisarValor("NFCE\\ChaveAcesso", 1, Context);
				strCSRTFormatado = CsrtKeyComposer.compose(strCSRT, strChaveAcesso);

				try {
		        	//Obtemos a instancia do objeto MessageDigest para executar o algoritmo SHA-1
		            MessageDigest md = MessageDigest.getInstance("SHA-1");
		            //Criamos o HASH da string CSRT Formatada com a Chave de Acesso
		            md.update(strCSRTFormatado.getBytes());
		            // SHA-1 yields 20 bytes, which Base64 turns into 28 characters. NO_WRAP keeps
		            // them on one line with no trailing newline, and getBytes() uses the platform
		            // default charset.
		            byte[] resultado = md.digest();
		            //Mostra o HASH em Base64
		            strHashCSRT = Base64.encodeToString(resultado, Base64.NO_WRAP);
		        } catch (NoSuchAlgorithmException e) {
		        	// A missing SHA-1 provider is reported as a TelleviaException with code -1.
		        	throw new TelleviaException(-1, "Erro encontrado: " + "Erro ao gerar hash do CSRT");
		        }
				// The exception above stops the build before these tags, so idCSRT and hashCSRT
				// are only ever written together.
				sbInfRespTec.append("<idCSRT>").append(strIdCSRT).append("</idCSRT><hashCSRT>");

				sbInfRespTec.append(strHashCSRT).append("</hashCSRT>");
			}
			// Closing happens whether or not the CSRT pair was added.
			sbInfRespTec.append("</infRespTec>");

		}
		return sbInfRespTec.toString();
    }
	
}
