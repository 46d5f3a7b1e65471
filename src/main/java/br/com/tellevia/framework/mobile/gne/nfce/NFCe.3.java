package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils{
	
	private Context context;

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

}
