package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.TextPrefixJoiner;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils{
	
	private Context context;
	
	PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
	
	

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
	
}
