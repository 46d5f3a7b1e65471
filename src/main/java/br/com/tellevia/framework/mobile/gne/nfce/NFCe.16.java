package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.util.HashMap;

/**
 * Recomputes the value tags of NFC-e item XML fragments from a given base. Each tax amount is rate
 * / 100 * base, cut to 2 decimals by arredondarTruncar and written with "%.2f". Every fragment is
 * handled as a string, so each fnAlterarValorTagXML call returns a new string that the next call
 * must use.
 */
public class NFCe extends Utils{

	/**
	 * Passed to every configuration lookup and rounding call in this class.
	 */
	private Context context;
	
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
		double vBCST = 0; //base do ICMS ST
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
			vBCST = Double.valueOf(pMVAST) * baseCalculo + baseCalculo;
		}
		
		//calcula o ICMS ST
		pICMSST = Double.valueOf(fnRetornarValorTagXML(ICMS, "pICMSST"));
	
		valorICMSST = (pICMSST * vBCST) - baseCalculo;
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
}
