package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils{
	
	// Contexto usado nas pesquisas de valores de configuracao
	private  Context context;

	/**
	 * Configura o imposto ICMS15
	 * @param orig Origem da mercadoria, um digito, obrigatorio.
	 * @param CST Código de Situação Tributária, dois digitos, obrigatorio.
	 * @param adRemICMS percentual de adicional do ICMS, obrigatorio, String.
	 * @param vICMSMono valor mono, campo Opcional, String
	 * @param adRemICMSReten percentual adicional retenção, obrigatorio, String
	 * @param vICMSMonoReten valor mono retenção, campo Opcional, String
	 * @return 1
	 * 	 @throws TelleviaException
	 */
	private int fnConfImpostoICMS15(String orig, String CST, String adRemICMS, String vICMSMono, String adRemICMSReten, String vICMSMonoReten) throws TelleviaException {
		// Configures ICMS15. orig, CST and adRemICMS are required, and adRemICMSReten is required
		// by its pattern. The two mono values are optional. Returns 1 on success and otherwise
		// throws.
		try {
			pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
			
            String TAG_CONF = "ConfImposto";
            String TAG_CFG = "ICMS15";
            String TAG_ICMS = "ImpostoICMS";
            String TAG_ORIG = "orig";
            String TAG_CST = "CST";
            String TAG_ADREMICMS = "adRemICMS";
            String TAG_VICMSMONO = "vICMSMono";
            String TAG_ADREMICMSRETEN = "adRemICMSReten";
            String TAG_VICMSMONORETEN = "vICMSMonoReten";
            
            // Normalization runs before the empty checks and patterns, so every check below sees
            // the normalized string, not the caller's input.
            adRemICMS = fnNormalizarDecimais(adRemICMS);
            vICMSMono = fnNormalizarDecimais(vICMSMono);
            adRemICMSReten = fnNormalizarDecimais(adRemICMSReten);
            vICMSMonoReten = fnNormalizarDecimais(vICMSMonoReten);
            
            // Ten slots, of which only 0 to 7 are ever filled. Slots 8 and 9, and the slot of any
            // optional field left empty, stay null when handed to setImpostoICMS.
            String[] valores = new String[10];
			
            // Each entry is the tag, D_CERQUILHA, then the value. The first two entries are fixed
            // and name the group being configured.
            valores[0] = TAG_CONF + D_CERQUILHA + "1";
            valores[1] = TAG_ICMS + D_CERQUILHA + TAG_CFG;
            
            // Required fields are checked together before any format check. An empty one gives the
            // generic error rather than a field-specific one.
            if (fnTaVazio(orig) || fnTaVazio(CST) || fnTaVazio(adRemICMS)) {
    			throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS15 invalidos/nulos");
    		} 
			
    		// orig must be exactly one digit, e.g. "0". CST must be exactly two, so "0" is
    		// rejected and "00" accepted.
    		if (!orig.matches("^[0-9]$")) {
    			throw new TelleviaException(-99, "Erro encontrado: orig invalido");
    		}else {valores[2] = TAG_ORIG + D_CERQUILHA + orig;}
    		
    		if (!CST.matches("^[0-9]{2}$")) {
    			throw new TelleviaException(-99, "Erro encontrado: CST invalido");
    		} else {valores[3] = TAG_CST + D_CERQUILHA + CST;} 					
			
    		// Percent pattern: 1 to 3 integer digits, a dot, and 2 to 4 decimals. "18.00" and
    		// "100.0000" pass; "18", "18.5" and "1000.00" fail.
    		if (!adRemICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
    			throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
    		} else {valores[4] = TAG_ADREMICMS + D_CERQUILHA + adRemICMS;}  
				
		    if (!fnTaVazio(vICMSMono)) 
		    {
		        // Value pattern: 1 to 13 integer digits and exactly 2 decimals. "1234.56" passes;
		        // "1234.5" and "1234" fail.
		        if (!vICMSMono.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
		            throw new TelleviaException(-99,"Erro encontrado: vICMSMono invalido");
		        } else { valores[5] = TAG_VICMSMONO + D_CERQUILHA + vICMSMono;}
		    }
		    
		    // Unlike vICMSMonoReten, this field has no empty check, so it is required in practice:
		    // an empty value fails the pattern and throws.
		    if (!adRemICMSReten.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) { 
    			throw new TelleviaException(-99, "Erro encontrado: adRemICMSReten invalido");
    		} else {valores[6] = TAG_ADREMICMSRETEN + D_CERQUILHA + adRemICMSReten;}
			
    		if (!fnTaVazio(vICMSMonoReten))
            {
                if (!vICMSMonoReten.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
                    throw new TelleviaException(-99,"Erro encontrado: vICMSMonoReten invalido");
                } else { valores[7] = TAG_VICMSMONORETEN + D_CERQUILHA + vICMSMonoReten;}
            }
    		
    		// Reached only after every check passes, so a throw above leaves nothing stored for
    		// this call.
    		setImpostoICMS(valores);
		
			
		} catch(TelleviaException e){
			// Only TelleviaException is caught, and it is rethrown unchanged; any other exception
			// passes through the same way.
			throw e;
		}

		return 1;
	}
	
	/**
	 * Configura o imposto ICMS20
	 * @param orig Origem da mercadoria, um digito, obrigatorio.
	 * @param CST Código de Situação Tributária, dois digitos, obrigatorio.
	 * @param modBC Modalidade de determinação da Base de Cálculo do ICMS, um digito, obrigatorio, String.
	 * @param pRedBC Percentual da redução de BC, obrigatorio, String.
	 * @param vBC valor BC, campo Opcional, String.
	 * @param pICMS percentual do ICMS, obrigatorio, String.
	 * @param vICMS valor ICMS, campo Opcional, String.
	 * @param vBCFCP valor base de calculo FCP, String.
	 * @param pFCP percentual do FCP, String
	 * @param vFCP valor FCP, String
	 * @param vICMSDeson valor ICMS Desonerado, String
	 * @param motDesICMS motivo da desoneração do ICMS, String.
	 * @return 1
	 * 	 @throws TelleviaException
	 */
	private int fnConfImpostoICMS20(String orig, String CST, String modBC, String pRedBC, String vBC, String pICMS, String vICMS, String vBCFCP, String pFCP, String vFCP, String vICMSDeson, String motDesICMS) throws TelleviaException {
		// Configures ICMS20 and stores vBC through setvBCICMS. orig, CST, modBC, pRedBC and pICMS
		// are required. FCP fields depend on the NT version, and desoneration fields depend on
		// being given as a pair.
		try {
			String versaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
			
			String TAG_CONF = "ConfImposto";
            String TAG_CFG = "ICMS20";
            String TAG_ICMS = "ImpostoICMS";
            String TAG_ORIG = "orig";
            String TAG_CST = "CST";
            String TAG_MODBC = "modBC";
            String TAG_PREDBC = "pRedBC";
            String TAG_VBC = "vBC";
            String TAG_PICMS = "pICMS";
            String TAG_VICMS = "vICMS";
            String TAG_VBCFCP = "vBCFCP";
            String TAG_PFCP = "pFCP";
            String TAG_VFCP = "vFCP";
            String TAG_VICMSDESON = "vICMSDeson";
            String TAG_MOTDESICMS = "motDesICMS";
            
            pRedBC = fnNormalizarDecimais(pRedBC);
            vBC = fnNormalizarDecimais(vBC);
            pICMS = fnNormalizarDecimais(pICMS);
            vICMS = fnNormalizarDecimais(vICMS);
            vBCFCP = fnNormalizarDecimais(vBCFCP);
            pFCP = fnNormalizarDecimais(pFCP);
            vFCP = fnNormalizarDecimais(vFCP);
            vICMSDeson = fnNormalizarDecimais(vICMSDeson);
            // Slots 9 to 11 are filled only from NT 400 on, and slots 12 and 13 only when
            // desoneration is given as a pair.
            String[] valores = new String[14];
			
            valores[0] = TAG_CONF + D_CERQUILHA + "1";
            valores[1] = TAG_ICMS + D_CERQUILHA + TAG_CFG;
            
            if (fnTaVazio(orig) ||  fnTaVazio(CST) || fnTaVazio(modBC) || fnTaVazio(pRedBC) || fnTaVazio(pICMS)) {
    			throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS20 invalidos/nulos");
    		} 
    		
    		if (!orig.matches("^[0-9]$")) {
    			throw new TelleviaException(-99, "Erro encontrado: orig invalido");
    		} else {valores[2] = TAG_ORIG + D_CERQUILHA + orig;}
    		
    		if (!CST.matches("^[0-9]{2}$")) {
    			throw new TelleviaException(-99, "Erro encontrado: CST invalido");
    		} else {valores[3] = TAG_CST + D_CERQUILHA + CST;} 
    		
    		// modBC must be a single digit, e.g. "3".
    		if (!modBC.matches("^[0-9]$")) {
    			throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
    		} else {valores[4] = TAG_MODBC + D_CERQUILHA + modBC;}
    		
    		if (!pRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) { 
    			throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
    		} else {valores[5] = TAG_PREDBC + D_CERQUILHA + pRedBC;}
    		
    		// This runs before the format check below, so the normalized vBC is stored even when
    		// that check throws, and an empty vBC is stored as well. fnConfImpostoICMS40 and
    		// fnConfImpostoICMS60 reset it to "".
    		setvBCICMS(vBC);
    		
    		if (!fnTaVazio(vBC))
	        {
	            if (!vBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
	            	throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
	            } else { valores[6] = TAG_VBC + D_CERQUILHA + vBC;}
	        }
    		
    		if (!pICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
    			throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
    		} else { valores[7] = TAG_PICMS + D_CERQUILHA + pICMS;}
    		
    		if (!fnTaVazio(vICMS))
	        {
	            if (!vICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
	            	throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
	            } else {valores[8] = TAG_VICMS + D_CERQUILHA + vICMS;}
	        }
    		
    		// A VersaoNT of "400" or more enables the FCP fields; below that they are ignored even
    		// when filled. A non-numeric VersaoNT makes parseInt throw NumberFormatException,
    		// which is not a TelleviaException and so is not caught below.
    		if (Integer.parseInt(versaoNT) >= 400){
		        if (!fnTaVazio(vBCFCP))
		        {
		            if (!vBCFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
		            	throw new TelleviaException(-99, "Erro encontrado: vBCFCP invalido");
		            } else {valores[9] = TAG_VBCFCP + D_CERQUILHA + vBCFCP;}
		        }

		        if (!fnTaVazio(pFCP))
		        {
		            if (!pFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
		            	throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
		            } else {valores[10] = TAG_PFCP + D_CERQUILHA + pFCP;}
		        }

		        if (!fnTaVazio(vFCP))
		        {
		            if (!vFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
		            	throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
		            } else {valores[11] = TAG_VFCP + D_CERQUILHA + vFCP;}
		        }
		    }

		    // Desoneration is recorded only as a pair. If either vICMSDeson or motDesICMS is
		    // empty, both are dropped without error. motDesICMS takes one or two digits, e.g. "9"
		    // or "12".
		    if (!fnTaVazio(vICMSDeson) && !fnTaVazio(motDesICMS))
		    {
		        if (!vICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
		        { 
		        	throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
		        } else {valores[12] = TAG_VICMSDESON + D_CERQUILHA + vICMSDeson;}
		        
		        if (!motDesICMS.matches("^[0-9]{1,2}$"))
		        {
		        	throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
		        } else {valores[13] = TAG_MOTDESICMS + D_CERQUILHA + motDesICMS;}
		    }

		    setImpostoICMS(valores);
		    
	       
		} catch(TelleviaException e){
					throw e;
		}
		
		
		return 1;
	}

	/**
	 * Configura o imposto ICMS40
	 * @param orig Origem da mercadoria, um digito, obrigatorio.
	 * @param CST Código de Situação Tributária, dois digitos, obrigatorio.
	 * @param vICMSDeson valor ICMS Desonerado, String
	 * @param motDesICMS motivo da desoneração do ICMS, campo opcional, String.
	 * @return 1
	 * 	 @throws TelleviaException
	 */
	private int fnConfImpostoICMS40(String orig, String CST, String vICMSDeson, String motDesICMS) throws TelleviaException {
		// Configures ICMS40. Only orig and CST are required. Desoneration depends on the SAT
		// setting, and the stored base value is always cleared.
		try {
			
			
			String TAG_CONF = "ConfImposto";
            String TAG_CFG = "ICMS40";
            String TAG_ICMS = "ImpostoICMS";
            String TAG_ORIG = "orig";
            String TAG_CST = "CST";
            String TAG_VICMSDESON = "vICMSDeson";
            String TAG_MOTDESICMS = "motDesICMS";
            
            vICMSDeson = fnNormalizarDecimais(vICMSDeson);
            // Slots 4 and 5 are filled only when SAT is disabled and both desoneration fields are
            // given.
            String[] valores = new String[6];
			
            valores[0] = TAG_CONF + D_CERQUILHA + "1";
            valores[1] = TAG_ICMS + D_CERQUILHA + TAG_CFG;
            
            if (fnTaVazio(orig) || fnTaVazio(CST)) {
    			throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS40 invalidos/nulos");
    		} 
    		
    		if (!orig.matches("^[0-9]$")) {
    			throw new TelleviaException(-99, "Erro encontrado: orig invalido");
    		} else {valores[2] = TAG_ORIG + D_CERQUILHA + orig;}
    		
    		if (!CST.matches("^[0-9]{2}$")) {
    			throw new TelleviaException(-99, "Erro encontrado: CST invalido");
    		} else {valores[3] = TAG_CST + D_CERQUILHA + CST;} 
    		
    		// Desoneracao so e informada com o SAT desabilitado
    		if (pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("0")){
    			// With SAT enabled, vICMSDeson and motDesICMS are ignored entirely. With SAT
    			// disabled, they are written only when both are filled.
    			if(!fnTaVazio(vICMSDeson) && !fnTaVazio(motDesICMS)){
		            if (!vICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
		            	throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
		            }else {valores[4] = TAG_VICMSDESON + D_CERQUILHA + vICMSDeson;}
		            if (!motDesICMS.matches("^[0-9]{1,2}$")) {
		            	throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
		            }else {valores[5] = TAG_MOTDESICMS + D_CERQUILHA + motDesICMS;}
		        }
    		}
    		
    		// Resets the base value that fnConfImpostoICMS20 stores from vBC. This group passes no
    		// base of its own.
    		setvBCICMS("");

		    setImpostoICMS(valores);
		    
	       
		} catch(TelleviaException e){
			throw e;
		}
		
		
		return 1;
	}

	/**
	 * Configura o imposto ICMS53
	 * @param orig Origem da mercadoria, um digito, obrigatorio.
	 * @param CST Código de Situação Tributária, dois digitos, obrigatorio.
	 * @param adRemICMS percentual de adicional do ICMS Diferido, obrigatorio, String.
	 * @param vICMSMonoDif valor mono, campo Opcional, String
	 * @return 1
	 * 	 @throws TelleviaException
	 */
	private int fnConfImpostoICMS53(String orig, String CST, String adRemICMS, String vICMSMonoDif) throws TelleviaException {
		// Configures ICMS53. orig, CST and adRemICMS are required; vICMSMonoDif is optional.
		try {
			pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
			
			
			String TAG_CONF = "ConfImposto";
            String TAG_CFG = "ICMS53";
            String TAG_ICMS = "ImpostoICMS";
            String TAG_ORIG = "orig";
            String TAG_CST = "CST";
            String TAG_ADREMICMSDIF = "adRemICMSDif";
            String TAG_VICMSMONODIF = "vICMSMonoDif";
            
            adRemICMS = fnNormalizarDecimais(adRemICMS);
            vICMSMonoDif = fnNormalizarDecimais(vICMSMonoDif);
            // Only slots 0 to 5 are ever filled; the rest stay null.
            String[] valores = new String[10];
			
            valores[0] = TAG_CONF + D_CERQUILHA + "1";
            valores[1] = TAG_ICMS + D_CERQUILHA + TAG_CFG;
            
            if (fnTaVazio(orig) || fnTaVazio(CST) || fnTaVazio(adRemICMS)) {
    			throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS53 invalidos/nulos");
    		} 
    		
    		if (!orig.matches("^[0-9]$")) {
    			throw new TelleviaException(-99, "Erro encontrado: orig invalido");
    		} else {valores[2] = TAG_ORIG + D_CERQUILHA + orig;}
    		
    		if (!CST.matches("^[0-9]{2}$")) {
    			throw new TelleviaException(-99, "Erro encontrado: CST invalido");
    		} else {valores[3] = TAG_CST + D_CERQUILHA + CST;} 
    		
    		// The value arrives as adRemICMS but is written under the adRemICMSDif tag.
    		if (!adRemICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) { 
    			throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
    		} else {valores[4] = TAG_ADREMICMSDIF + D_CERQUILHA + adRemICMS;}
    		
    		if (!fnTaVazio(vICMSMonoDif))
            {
                if (!vICMSMonoDif.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
                    throw new TelleviaException(-99,"Erro encontrado: vICMSMonoDif invalido");
                } else { valores[5] = TAG_VICMSMONODIF + D_CERQUILHA + vICMSMonoDif;}
            }
    		
    		setImpostoICMS(valores);
		
		} catch(TelleviaException e){
			throw e;
		}
		
		
		return 1;
	}
	
	/**
	 * Configura o imposto ICMS60
	 * @param orig Origem da mercadoria, um digito, obrigatorio.
	 * @param CST Código de Situação Tributária, dois digitos, obrigatorio.
	 * @param vBCSTRet Valor da BC do ICMS ST retido, String.
	 * @param pST Alíquota do ICMS ST retido, String.
	 * @param vICMSSTRet Valor do ICMS ST retido, String.
	 * @param vBCFCPSTRet valor base de calculo FCP, String.
	 * @param pFCPSTRet Percentual do FCP retido, String
	 * @param vFCPSTRet valor FCP retido, String
	 * @param pRedBCEfet Percentual de redução de BC efetivo, String
	 * @param vBCEfet Valor da base de cálculo efetiva, String
	 * @param pICMSEfet Alíquota do ICMS efetiva, String
	 * @param vICMSEfet Valor do ICMS efetivo, String
	 * @param vICMSSubstituto Valor do ICMS substituto, String.
	 * @return 1, ou -1 com o SAT habilitado
	 * 	 @throws TelleviaException
	 */
	private int fnConfImpostoICMS60(String orig, String CST, String vBCSTRet, String pST, String vICMSSTRet,
			String vBCFCPSTRet, String pFCPSTRet, String vFCPSTRet, String pRedBCEfet, String vBCEfet, String pICMSEfet,
			String vICMSEfet, String vICMSSubstituto) throws TelleviaException {
		// Returns -1 without storing anything when HabilitarSAT is not "0". Only the "0" path
		// reaches setImpostoICMS, so callers must check the result as well as catch
		// TelleviaException. orig and CST are still checked first, so bad values throw whether SAT
		// is enabled or not.
		try {
			String versaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
			
			
			String TAG_CONF = "ConfImposto";
            String TAG_CFG = "ICMS60";
            String TAG_ICMS = "ImpostoICMS";
            String TAG_ORIG = "orig";
            String TAG_CST = "CST";
            String TAG_VBCSTRet = "vBCSTRet";
            String TAG_PST = "pST";
            String TAG_VICMSSTRET = "vICMSSTRet";
            String TAG_VBCFCPSTRET = "vBCFCPSTRet";
            String TAG_PFCPSTRET = "pFCPSTRet";
            String TAG_VFCPSUBRET = "vFCPSTRet";
            String TAG_PREDBCEFET = "pRedBCEfet";
            String TAG_VBCEFET = "vBCEfet";
            String TAG_PICMSEFET = "pICMSEfet";
            String TAG_VICMSEFET = "vICMSEfet";
            String TAG_VICMSSUBSTITUTO = "vICMSSubstituto";
            
            vBCSTRet = fnNormalizarDecimais(vBCSTRet);
            pST = fnNormalizarDecimais(pST);
            vICMSSubstituto = fnNormalizarDecimais(vICMSSubstituto);
            vICMSSTRet = fnNormalizarDecimais(vICMSSTRet);
            vBCFCPSTRet = fnNormalizarDecimais(vBCFCPSTRet);
            pFCPSTRet = fnNormalizarDecimais(pFCPSTRet);
            vFCPSTRet = fnNormalizarDecimais(vFCPSTRet);
            pRedBCEfet = fnNormalizarDecimais(pRedBCEfet);
            vBCEfet = fnNormalizarDecimais(vBCEfet);
            pICMSEfet = fnNormalizarDecimais(pICMSEfet);
            vICMSEfet = fnNormalizarDecimais(vICMSEfet);
            // Slots 4 to 7 are for retained ST, 8 to 10 for retained FCP, and 11 to 14 for
            // effective values. Each group is filled only under its own conditions.
            String[] valores = new String[15];
			
            valores[0] = TAG_CONF + D_CERQUILHA + "1";
            valores[1] = TAG_ICMS + D_CERQUILHA + TAG_CFG;
            
            if (fnTaVazio(orig) || fnTaVazio(CST)) {
    			throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS60 invalidos/nulos");
    		} 
    		
    		if (!orig.matches("^[0-9]$")) {
    			throw new TelleviaException(-99, "Erro encontrado: orig invalido");
    		} else {valores[2] = TAG_ORIG + D_CERQUILHA + orig;}
    		
    		if (!CST.matches("^[0-9]{2}$")) {
    			throw new TelleviaException(-99, "Erro encontrado: CST invalido");
    		} else {valores[3] = TAG_CST + D_CERQUILHA + CST;} 
    		
    		// Com o SAT habilitado nada e configurado
    		if (pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("0")){
    			// If any one of these four retained-ST fields is filled, vBCSTRet and vICMSSTRet
    			// become mandatory and an empty one fails its pattern. pST is checked only from NT
    			// 400 on.
    			if (!fnTaVazio(vBCSTRet) || !fnTaVazio(pST) || !fnTaVazio(vICMSSubstituto) || !fnTaVazio(vICMSSTRet)){
		            if (!vBCSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
		            	throw new TelleviaException(-99, "Erro encontrado: vBCSTRet invalido");
		            }else {valores[4] = TAG_VBCSTRet + D_CERQUILHA + vBCSTRet;}
		
		            if (Integer.parseInt(versaoNT) >=400){
		                if (!pST.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
		                	throw new TelleviaException(-99, "Erro encontrado: pST invalido");
		                }else {valores[5] = TAG_PST + D_CERQUILHA + pST;}
		            }
		
		            // vICMSSubstituto is the one field here that never throws: a malformed or
		            // empty value is simply left out of valores[6].
		            if (vICMSSubstituto.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
		            	valores[6] = TAG_VICMSSUBSTITUTO + D_CERQUILHA + vICMSSubstituto;
		            }
		
		            if (!vICMSSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
		            	throw new TelleviaException(-99, "Erro encontrado: vICMSSTRet invalido");
		            }else {valores[7] = TAG_VICMSSTRET + D_CERQUILHA + vICMSSTRet;}
		        }
    			
    			if (Integer.parseInt(versaoNT) >= 400){
    				// Same rule for the retained FCP group: filling any one of the three makes all
    				// three required. This group and the next are read only when VersaoNT is at
    				// least 400.
    				if (!fnTaVazio(vBCFCPSTRet) || !fnTaVazio(pFCPSTRet) || !fnTaVazio(vFCPSTRet)){
				        if (!vBCFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
				        	throw new TelleviaException(-99, "Erro encontrado: vBCFCPSTRet invalido");
				        } else {valores[8] = TAG_VBCFCPSTRET + D_CERQUILHA + vBCFCPSTRet;}
				
				        if (!pFCPSTRet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
				        	throw new TelleviaException(-99, "Erro encontrado: pFCPSTRet invalido");
				        }else {valores[9] = TAG_PFCPSTRET + D_CERQUILHA + pFCPSTRet;}
				
				        if (!vFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
				        	throw new TelleviaException(-99, "Erro encontrado: vFCPSTRet invalido");
				        }else {valores[10] = TAG_VFCPSUBRET + D_CERQUILHA + vFCPSTRet;}
				
				    }
				
				    // Filling any one of the four effective-value fields makes all four required.
				    // For example, giving only vBCEfet throws on the empty pRedBCEfet.
				    if (!fnTaVazio(pRedBCEfet) || !fnTaVazio(vBCEfet) || !fnTaVazio(pICMSEfet) || !fnTaVazio(vICMSEfet)){
				        if (!pRedBCEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
				        	throw new TelleviaException(-99, "Erro encontrado: pRedBCEfet invalido");
				        }else {valores[11] = TAG_PREDBCEFET + D_CERQUILHA + pRedBCEfet;}
				
				        if (!vBCEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
				        	throw new TelleviaException(-99, "Erro encontrado: vBCEfet invalido");
				        }else {valores[12] = TAG_VBCEFET + D_CERQUILHA + vBCEfet;}
				
				        if (!pICMSEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
				        	throw new TelleviaException(-99, "Erro encontrado: pICMSEfet invalido");
				        }else {valores[13] = TAG_PICMSEFET + D_CERQUILHA + pICMSEfet;}
				
				        if (!vICMSEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
				        	throw new TelleviaException(-99, "Erro encontrado: vICMSEfet invalido");
				        }else {valores[14] = TAG_VICMSEFET + D_CERQUILHA + vICMSEfet;}
				
				    }

    			}
    			// Clears the base value stored by fnConfImpostoICMS20; this happens only on the
    			// SAT-disabled path.
    			setvBCICMS("");
    			setImpostoICMS(valores);
    			return 1;
    		}else{return -1;}
			
		} catch(TelleviaException e){
			throw e;
		}
	}

	/**
	 * Configura o imposto ICMS61
	 * @param orig Origem da mercadoria, um digito, obrigatorio.
	 * @param CST Código de Situação Tributária, dois digitos, obrigatorio.
	 * @param adRemICMSRet percentual de adicional retenção do ICMS Retido Anteriormente, obrigatorio, String.
	 * @param vICMSMonoRet valor mono retenção, campo Opcional, String.
	 * @return 1
	 * 	 @throws TelleviaException
	 */
	private int fnConfImpostoICMS61(String orig, String CST, String adRemICMSRet, String vICMSMonoRet) throws TelleviaException {
		// Configures ICMS61. orig, CST and adRemICMSRet are required; vICMSMonoRet is optional.
		// Its shape matches fnConfImpostoICMS53, with Ret tags instead of Dif.
		try {
			pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

			
			String TAG_CONF = "ConfImposto";
            String TAG_CFG = "ICMS61";
            String TAG_ICMS = "ImpostoICMS";
            String TAG_ORIG = "orig";
            String TAG_CST = "CST";
            String TAG_ADREMICMSRET = "adRemICMSRet";
            String TAG_VICMSMONORET = "vICMSMonoRet";
            
            adRemICMSRet = fnNormalizarDecimais(adRemICMSRet);
            vICMSMonoRet = fnNormalizarDecimais(vICMSMonoRet);
            String[] valores = new String[10];
			
            valores[0] = TAG_CONF + D_CERQUILHA + "1";
            valores[1] = TAG_ICMS + D_CERQUILHA + TAG_CFG;
            
            if (fnTaVazio(orig) || fnTaVazio(CST) || fnTaVazio(adRemICMSRet)) {
    			throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS61 invalidos/nulos");
    		} 
    		
    		if (!orig.matches("^[0-9]$")) {
    			throw new TelleviaException(-99, "Erro encontrado: orig invalido");
    		} else {valores[2] = TAG_ORIG + D_CERQUILHA + orig;}
    		
    		if (!CST.matches("^[0-9]{2}$")) {
    			throw new TelleviaException(-99, "Erro encontrado: CST invalido");
    		} else {valores[3] = TAG_CST + D_CERQUILHA + CST;} 
    		
    		if (!adRemICMSRet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")){ 
    			throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
    		} else {valores[4] = TAG_ADREMICMSRET + D_CERQUILHA + adRemICMSRet;}
    		
    		// An empty vICMSMonoRet is skipped, leaving slot 5 null; a filled one must match the
    		// value pattern or the call throws.
    		if (!fnTaVazio(vICMSMonoRet))
            {
                if (!vICMSMonoRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
                    throw new TelleviaException(-99,"Erro encontrado: vICMSMonoRet invalido");
                } else { valores[5] = TAG_VICMSMONORET + D_CERQUILHA + vICMSMonoRet;}
            }
    		
    		setImpostoICMS(valores);
		
			
		} catch(TelleviaException e){
			throw e;
		}
		
		
		return 1;
	}

		
}
