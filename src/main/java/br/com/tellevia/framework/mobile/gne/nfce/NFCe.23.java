package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;

import xmldom.AttributeType;
import xmldom.ElementList;
import xmldom.XmlDocument;
import xmldom.XmlElement;
import xmlparser.XmlDocumentBuilder;

import java.io.StringReader;
import java.util.AbstractList;

/**
 * Reads one sale item from XML, configures its taxes and records it, and removes recorded items.
 * Both public methods check the note state first and throw when it is not the one they need.
 */
public class NFCe
  extends Utils
{
  private Context context;
  PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
  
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
        // catch turns into -1. Text after a second "<imposto>" is dropped.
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
              i = fnConfigIcms51(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("modBC"), localXmlElement3.getChildText("pRedBCST"), str4, localXmlElement3.getChildText("vICMSOp"), localXmlElement3.getChildText("pDif"), localXmlElement3.getChildText("vICMSDif"), localXmlElement3.getChildText("motDesICMS"), str6 });
              continue;
            }
            if (str5.equals("ICMS60"))
            {
              if (localXmlElement3.getChildText("pFCPSTRet") != null) {
                str6 = localXmlElement3.getChildText("pFCPSTRet");
              }
              i = fnConfigIcms60(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("vBCSTRet"), localXmlElement3.getChildText("vICMSSTRet"), str6 });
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
              i = fnConfigIcms70(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("modBC"), localXmlElement3.getChildText("pRedBC"), str4, localXmlElement3.getChildText("modBCST"), localXmlElement3.getChildText("pMVAST"), localXmlElement3.getChildText("pRedBCST"), localXmlElement3.getChildText("vBCST"), localXmlElement3.getChildText("pICMSST"), localXmlElement3.getChildText("vICMSDeson"), localXmlElement3.getChildText("pszmotDesICMS"), str6, str7 });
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
              i = fnConfigIcmsST(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("vBCSTRet"), localXmlElement3.getChildText("vBCSTRet"), localXmlElement3.getChildText("vICMSSTRet"), localXmlElement3.getChildText("vBCSTDest"), localXmlElement3.getChildText("vICMSSTDest") });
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
              i = fnConfigIcmsSN202(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CSOSN"), localXmlElement3.getChildText("modBCST"), localXmlElement3.getChildText("pMVAST"), localXmlElement3.getChildText("pRedBCST"), localXmlElement3.getChildText("pICMSST"), str6 });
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
              i = fnConfigIcmsSN500(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CSOSN"), localXmlElement3.getChildText("vBCSTRet"), localXmlElement3.getChildText("vICMSSTRet"), str6, str7 });
              continue;
            }
            if (str5.equals("ICMSSN900"))
            {
              str4 = localXmlElement3.getChildText("pICMS");
              if (localXmlElement3.getChildText("pFCPST") != null) {
                str6 = localXmlElement3.getChildText("pFCPST");
              }
              i = fnConfigIcmsSN900(new String[] { localXmlElement3.getChildText("orig"), localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("modBC"), localXmlElement3.getChildText("pRedBC"), str4, localXmlElement3.getChildText("modBCST"), localXmlElement3.getChildText("pMVAST"), localXmlElement3.getChildText("pRedBCST"), localXmlElement3.getChildText("vBCST"), localXmlElement3.getChildText("pICMSST"), localXmlElement3.getChildText("pCredSN"), localXmlElement3.getChildText("vCredICMSSN"), str6 });
              continue;
            }
            if (str5.equals("PISALIQ"))
            {
              i = fnConfigPisAliq(new String[] { localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("vBC"), localXmlElement3.getChildText("pPIS"), localXmlElement3.getChildText("vPIS") });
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
              i = fnConfigPisOutr(new String[] { localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("vBC"), localXmlElement3.getChildText("pPIS"), localXmlElement3.getChildText("qBCProd"), str4, localXmlElement3.getChildText("vPIS") });
              continue;
            }
            if (str5.equals("PISQtde"))
            {
              str4 = localXmlElement3.getChildText("vAliqProd");
              i = fnConfigPisQtde(new String[] { localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("qBCProd"), str4, localXmlElement3.getChildText("vPIS") });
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
              i = fnConfigCofinsAliq(new String[] { localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("vBC"), str4, localXmlElement3.getChildText("vCOFINS") });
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
              i = fnConfigCofinsOutr(new String[] { localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("vBC"), str4, localXmlElement3.getChildText("qBCProd"), localXmlElement3.getChildText("vAliqProd"), localXmlElement3.getChildText("vCOFINS") });
              continue;
            }
            if (str5.equals("COFINSQtde"))
            {
              str4 = localXmlElement3.getChildText("vAliqProd");
              i = fnConfigCofinsQtde(new String[] { localXmlElement3.getChildText("CST"), localXmlElement3.getChildText("qBCProd"), str4, localXmlElement3.getChildText("vCOFINS") });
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
          // When the last group read no rate, str4 is whatever getChildText returned for it, or
          // "0" if no group set it.
          i = fnVenderCompletoNFCePersistencia(str4, localXmlElement1.findChildText("qCom", localAttributeType), localXmlElement1.findChildText("vUnCom", localAttributeType), str1, str2, localXmlElement1.findChildText("cProd", localAttributeType), localXmlElement1.findChildText("NCM", localAttributeType), localXmlElement1.getChildText("CFOP"), localXmlElement1.findChildText("uCom", localAttributeType), localXmlElement1.findChildText("xProd", localAttributeType), str10);
        }
      }
      catch (Exception localException)
      {
        // any failure, including an invalid tag, returns the last status obtained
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
}
