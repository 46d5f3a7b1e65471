package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Each fnConfig method follows the same order: it checks the note state, checks required entries
 * by index, normalizes decimal separators, validates lengths, and then hands a name/value list to
 * the matching setter. When a method returns, it always returns 1, because every other outcome
 * throws.
 */
public class NFCe extends Utils{ 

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

}
