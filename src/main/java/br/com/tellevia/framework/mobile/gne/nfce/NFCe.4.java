package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Builds the PIS, COFINS and ISSQN tax groups as arrays of "tag" + D_CERQUILHA + "value" strings.
 * Every value is checked before the array is stored, so a rejected call leaves the stored group as
 * it was.
 */
public class NFCe extends Utils {

	/**
	 * PIS by quantity. CST and vAliqProd are required, while qBCProd and vPIS may be empty.
	 * Returns 1 on success and throws TelleviaException (-99) otherwise.
	 */
	private int     fnConfImpostoPISQtde(String pszCST, String pszqBCProd, String pszvAliqProd, String pszvPIS)
			throws TelleviaException {

		final String tagImposto = "pszImpostoPIS";
		final String tagCST = "pszCST";
		final String tagQBCProd = "pszqBCProd";
		final String tagVAliqProd = "pszvAliqProd";
		final String tagVPIS = "pszvPIS";
		try {
			String qbcProd = fnNormalizarDecimais(pszqBCProd);
			String vAliqProd = fnNormalizarDecimais(pszvAliqProd);
			String vPis = fnNormalizarDecimais(pszvPIS);

			String tagPISQtde = tagImposto + D_CERQUILHA + "PISQtde";
			// Slot layout is fixed: 0 group, 1 CST, 2 qBCProd, 3 vAliqProd, 4 vPIS. An omitted
			// optional field stays null.
			String[] vpszPis = { tagPISQtde, null, null, null, null };
			
			// The emptiness check runs on the normalized vAliqProd, but on the raw CST.
			if (fnTaVazio(pszCST) || fnTaVazio(vAliqProd))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISQTDE invalidos/nulos");
			}
			else
			{
				// Confere CST
				if(!pszCST.matches("^[0-9]{2}$"))
				{
					// CST must be exactly two digits: "01" passes, while "1" or "001" throws.
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");
				}
				else
				{
					String tagPISQtde_CST = tagCST + D_CERQUILHA + pszCST;
					vpszPis[1] = tagPISQtde_CST;
				}

				if (!fnTaVazio(qbcProd))
				{
					// Confere qBCProd
					if(!qbcProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$"))
					{
						// One to 12 integer digits, a dot, then up to 4 decimals. "10." and
						// "10.5000" pass, but "10" without a dot throws.
						throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
					}
					else
					{
						String tagPISQtde_qBCProd = tagQBCProd + D_CERQUILHA + qbcProd;
						vpszPis[2] = tagPISQtde_qBCProd;
					}
				}

				// Confere vAliqProd
				if(!vAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$"))
				{
					// Same shape as qBCProd but with at most 11 integer digits.
					throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
				}
				else
				{
					String tagPISQtde_vAliqProd = tagVAliqProd + D_CERQUILHA + vAliqProd;
					vpszPis[3] = tagPISQtde_vAliqProd;
				}			

				if (!fnTaVazio(vPis))
				{
					// Confere vPIS
					if(!vPis.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						// Exactly two decimals: "3.30" passes and "3.3" throws.
						throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");
					}
					else
					{
						String tagPISQtde_vPIS = tagVPIS + D_CERQUILHA + vPis;
						vpszPis[4] = tagPISQtde_vPIS;
					}
				}

				// The quantity form has no base value, so any PIS base stored by an earlier call
				// is cleared.
				setvBCPIS("");
				// Reached only after every check above passed.
				setImpostoPIS(vpszPis);
			}

			return 1;
		} catch (TelleviaException e) {
			throw e;
		}
	}
	/**
	 * PIS not taxed. Only a two-digit CST is taken, and the stored PIS base is cleared.
	 */
	private int fnConfImpostoPISNT(String pszCST) throws TelleviaException {
		final String tagImposto = "pszImpostoPIS";
		final String tagCST = "pszCST";
		try {
			String tagPISNT = tagImposto + D_CERQUILHA + "PISNT";
			String[] vpszPis = { tagPISNT, null};

			if (fnTaVazio(pszCST))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISNT invalidos/nulos");
			}
			else
			{
				// Confere CST
				if(!pszCST.matches("^[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");
				}
				else
				{
					String tagPISNT_CST = tagCST + D_CERQUILHA + pszCST;
					vpszPis[1] = tagPISNT_CST;
				}

				setvBCPIS("");
				setImpostoPIS(vpszPis);
			}			

			return 1;
		} catch (TelleviaException e) {
			throw e;
		}
	}

	/**
	 * PIS "other". Only CST is required. The vBC/pPIS pair is read only when pPIS is given, and
	 * the qBCProd/vAliqProd pair only when vAliqProd is given. Each pair's slots stay null
	 * otherwise.
	 */
	private int fnConfImpostoPISOutr(String pszCST, String pszvBC, String pszpPIS, 
			String pszqBCProd, String pszvAliqProd, String pszvPIS) throws TelleviaException {
		final String tagImposto = "pszImpostoPIS";
		final String tagCST = "pszCST";
		final String tagPPIS = "pszpPIS";
		final String tagVBC = "pszvBC";
		final String tagVPIS = "pszvPIS";
		final String tagQBCProd = "pszqBCProd";
		final String tagVAliqProd = "pszvAliqProd";
		try {
			String vBc = fnNormalizarDecimais(pszvBC);
			String pPis = fnNormalizarDecimais(pszpPIS);
			String qbcProd = fnNormalizarDecimais(pszqBCProd);
			String vAliqProd = fnNormalizarDecimais(pszvAliqProd);
			String vPis = fnNormalizarDecimais(pszvPIS);

			String tagPISOutr = tagImposto + D_CERQUILHA + "PISOutr";
			// Slots: 0 group, 1 CST, 2 vBC, 3 pPIS, 4 qBCProd, 5 vAliqProd, 6 vPIS.
			String[] vpszPis = { tagPISOutr, null, null, null, null, null, null };

			if (fnTaVazio(pszCST))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISOUTR invalidos/nulos");
			}
			else
			{
				// Confere CST
				if(!pszCST.matches("^[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");
				}
				else
				{
					String tagPISOutr_CST = tagCST + D_CERQUILHA + pszCST;
					vpszPis[1] = tagPISOutr_CST;
				}

				// Verificando qual campo de PIS foi informado
				if(!fnTaVazio(pPis)) // pPIS/vBC
				{
					// This runs before vBC is checked, so the base is stored even when the vBC or
					// pPIS check below throws. When pPIS is empty, the stored base is left
					// unchanged.
					setvBCPIS(vBc);

					if (!fnTaVazio(vBc))
					{
						// Confere VBC
						if(!vBc.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
						{
							// vBC needs exactly two decimals, as in "100.00".
							throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
						}
						else
						{
							String tagPISOutr_vBC = tagVBC + D_CERQUILHA + vBc;
							vpszPis[2] = tagPISOutr_vBC;
						}
					}

					// Confere pPIS
					if(!pPis.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						// One to 3 integer digits and 2 to 4 decimals: "1.65" and "1.6500" pass,
						// while "1.6" throws.
						throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");
					}
					else
					{
						String tagPISOutr_pPIS = tagPPIS + D_CERQUILHA + pPis;
						vpszPis[3] = tagPISOutr_pPIS;
					}		
				}

				// A qBCProd given without vAliqProd is ignored, not rejected.
				if(!fnTaVazio(vAliqProd)) // qBCPRod/vAliqProd
				{
					if(!fnTaVazio(qbcProd))
					{
						// Confere qBCProd
						if(!qbcProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$"))
						{
							throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
						}
						else
						{
							String tagPISOutr_qBCProd = tagQBCProd + D_CERQUILHA + qbcProd;
							vpszPis[4] = tagPISOutr_qBCProd;
						}
					}

					// Confere vAliqProd
					if(!vAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
					}
					else
					{
						String tagPISOutr_vAliqProd = tagVAliqProd + D_CERQUILHA + vAliqProd;
						vpszPis[5] = tagPISOutr_vAliqProd;
					}			
				}

				if (!fnTaVazio(vPis))
				{
					// Confere vPIS
					if(!vPis.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");
					}
					else
					{
						String tagPISOutr_vPIS = tagVPIS + D_CERQUILHA + vPis;
						vpszPis[6] = tagPISOutr_vPIS;
					}
				}

				setImpostoPIS(vpszPis);
			}			

			return 1;
		} catch (TelleviaException e) {
			throw e;
		}
	}
	
	/**
	 * Splits pszString on ';' and dispatches on pszSelecao, which must equal one of the four names
	 * exactly, case included.
	 */
	private int fnConfImpostoCOFINS(String pszSelecao, String pszString) throws TelleviaException {
		final String cErroTitulo = "Erro encontrado: ";
		
		try {
			// Valores do Imposto COFINS
			String[] vpszValores = (pszString.split(";", 7));
			if(vpszValores != null)
			{
				// Dados por tipo do Imposto COFINS
				int nRet  = 0;
				if(pszSelecao.equals("COFINSALIQ"))
				{
					// Needs at least four fields. A shorter string raises
					// ArrayIndexOutOfBoundsException, which is not a TelleviaException and so passes
					// through the catch below.
					nRet = fnConfImpostoCOFINSAliq(vpszValores[0], vpszValores[1], vpszValores[2], vpszValores[3]);
				}
				else
				if(pszSelecao.equals("COFINSQTDE"))
				{
					nRet = fnConfImpostoCOFINSQtde(vpszValores[0], vpszValores[1], vpszValores[2], vpszValores[3]);
				}
				else
				if(pszSelecao.equals("COFINSNT"))
				{
					nRet = fnConfImpostoCOFINSNT(vpszValores[0]);
				}
				else
				if(pszSelecao.equals("COFINSOUTR"))
				{
					// Needs at least six fields, in the order CST, vBC, pCOFINS, qBCProd,
					// vAliqProd, vCOFINS.
					nRet = fnConfImpostoCOFINSOutr(vpszValores[0], vpszValores[1], vpszValores[2], vpszValores[3], vpszValores[4], vpszValores[5]);
				}
				else
				{
					throw new TelleviaException(-99, cErroTitulo + pszSelecao + " invalido para configuracao");
				}

				return nRet;
			}
			else
			{
				throw new TelleviaException(-99, cErroTitulo + "Valores para configuracao de impostos invalidos/nulos");
			}
		} catch (TelleviaException e) {
			throw e;
		}
	}

	/**
	 * COFINS by rate. CST and pCOFINS are required, while vBC and vCOFINS may be empty. Slots: 1
	 * CST, 2 vBC, 3 pCOFINS, 4 vCOFINS.
	 */
	private  int fnConfImpostoCOFINSAliq(String pszCST, String pszvBC, String pszpCOFINS,
			String pszvCOFINS) throws TelleviaException {
		final String tagImposto = "pszImpostoCOFINS";
		final String tagCST = "pszCST";
		final String tagPCOFINS = "pszpCOFINS";
		final String tagVBC = "pszvBC";
		final String tagVCOFINS = "pszvCOFINS";
		try {
			String vBc = fnNormalizarDecimais(pszvBC);
			String pCofins = fnNormalizarDecimais(pszpCOFINS);
			String vCofins = fnNormalizarDecimais(pszvCOFINS);

			String tagCOFINSAliq = tagImposto + D_CERQUILHA + "COFINSAliq";
			String[] vpszCofins = { tagCOFINSAliq, null, null, null, null };

			if (fnTaVazio(pszCST) || fnTaVazio(pCofins))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSALIQ invalidos/nulos");
			}
			else
			{
				// Confere CST
				if(!pszCST.matches("^[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");
				}
				else
				{
					String tagCOFINSAliq_CST = tagCST + D_CERQUILHA + pszCST;
					vpszCofins[1] = tagCOFINSAliq_CST;
				}

				// Stored before vBC is checked, so an invalid vBC or pCOFINS still replaces the
				// stored COFINS base.
				setvBCCOFINS(vBc);				
				
				if(!fnTaVazio(vBc))
				{
					// Confere vBC
					if(!vBc.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
					}
					else
					{
						String tagCOFINSAliq_vBC = tagVBC + D_CERQUILHA + vBc;
						vpszCofins[2] = tagCOFINSAliq_vBC;
					}
				}
			
				// Confere pCOFINS
				if(!pCofins.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: pCOFINS invalido");
				}
				else
				{
					String tagCOFINSAliq_pCOFINS = tagPCOFINS + D_CERQUILHA + pCofins;
					vpszCofins[3] = tagCOFINSAliq_pCOFINS;
				}
				
				if(!fnTaVazio(vCofins))
				{
					// Confere vCOFINS
					if(!vCofins.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
					}
					else
					{
						String tagCOFINSAliq_vCOFINS = tagVCOFINS + D_CERQUILHA + vCofins;
						vpszCofins[4] = tagCOFINSAliq_vCOFINS;
					}
				}

				// Only reached when every field passed, so a throw keeps the previous COFINS
				// group.
				setImpostoCOFINS(vpszCofins);	
			}
			
			return 1;
		} catch (TelleviaException e) {
			throw e;
		}
	}

	/**
	 * COFINS by quantity. It uses the same rules and slot layout as the PIS quantity form, and CST
	 * and vAliqProd are required.
	 */
	private  int fnConfImpostoCOFINSQtde(String pszCST, String pszqBCProd, String pszvAliqProd,
			String pszvCOFINS) throws TelleviaException {
		final String tagImposto = "pszImpostoCOFINS";
		final String tagCST = "pszCST";
		final String tagQBCProd = "pszqBCProd";
		final String tagVAliqProd = "pszvAliqProd";
		final String tagVCOFINS = "pszvCOFINS";
		try {
			String qbcProd = fnNormalizarDecimais(pszqBCProd);
			String vAliqProd = fnNormalizarDecimais(pszvAliqProd);
			String vCofins = fnNormalizarDecimais(pszvCOFINS);

			String tagCOFINSQtde = tagImposto + D_CERQUILHA + "COFINSQtde";
			String[] vpszCofins = { tagCOFINSQtde, null, null, null, null };

			if (fnTaVazio(pszCST) || fnTaVazio(vAliqProd))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSQTDE invalidos/nulos");
			}
			else
			{
				// Confere CST
				if(!pszCST.matches("^[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");
				}
				else
				{
					String tagCOFINSQtde_CST = tagCST + D_CERQUILHA + pszCST;
					vpszCofins[1] = tagCOFINSQtde_CST;
				}

				if (!fnTaVazio(qbcProd))
				{
					// Confere qBCProd
					if(!qbcProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
					}
					else
					{
						String tagCOFINSQtde_qBCProd = tagQBCProd + D_CERQUILHA + qbcProd;
						vpszCofins[2] = tagCOFINSQtde_qBCProd;
					}
				}

				// Confere vAliqProd
				if(!vAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
				}
				else
				{
					String tagCOFINSQtde_vAliqProd = tagVAliqProd + D_CERQUILHA + vAliqProd;
					vpszCofins[3] = tagCOFINSQtde_vAliqProd;
				}			

				if (!fnTaVazio(vCofins))
				{
					// Confere vCOFINS
					if(!vCofins.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
					}
					else
					{
						String tagCOFINSQtde_vCOFINS = tagVCOFINS + D_CERQUILHA + vCofins;
						vpszCofins[4] = tagCOFINSQtde_vCOFINS;
					}
				}

				// The quantity form carries no base value, so the stored COFINS base is cleared.
				setvBCCOFINS("");
				setImpostoCOFINS(vpszCofins);		
			}

			return 1;
		} catch (TelleviaException e) {
			throw e;
		}
	}

	/**
	 * COFINS not taxed. Only a two-digit CST is taken, and the stored COFINS base is cleared.
	 */
	private  int fnConfImpostoCOFINSNT(String pszCST) throws TelleviaException {
		final String tagImposto = "pszImpostoCOFINS";
		final String tagCST = "pszCST";
		try {
			String tagCOFINSNT = tagImposto + D_CERQUILHA + "COFINSNT";
			String[] vpszCofins = { tagCOFINSNT, null};

			if (fnTaVazio(pszCST))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSNT invalidos/nulos");
			}
			else
			{
				// Confere CST
				if(!pszCST.matches("^[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");
				}
				else
				{
					String tagCOFINSNT_CST = tagCST + D_CERQUILHA + pszCST;
					vpszCofins[1] = tagCOFINSNT_CST;
				}

				setvBCCOFINS("");
				setImpostoCOFINS(vpszCofins);		
			}			

			return 1;
		} catch (TelleviaException e) {
			throw e;
		}
	}

	/**
	 * COFINS "other". It uses the same pair rules and slot layout as the PIS "other" form.
	 */
	private  int fnConfImpostoCOFINSOutr(String pszCST, String pszvBC, String pszpCOFINS, 
			String pszqBCProd, String pszvAliqProd, String pszvCOFINS) throws TelleviaException {
		final String tagImposto = "pszImpostoCOFINS";
		final String tagCST = "pszCST";
		final String tagPCOFINS = "pszpCOFINS";
		final String tagVBC = "pszvBC";
		final String tagVCOFINS = "pszvCOFINS";
		final String tagQBCProd = "pszqBCProd";
		final String tagVAliqProd = "pszvAliqProd";

		try {
			String vBc = fnNormalizarDecimais(pszvBC);
			String pCofins = fnNormalizarDecimais(pszpCOFINS);
			String qbcProd = fnNormalizarDecimais(pszqBCProd);
			String vAliqProd = fnNormalizarDecimais(pszvAliqProd);
			String vCofins = fnNormalizarDecimais(pszvCOFINS);

			String tagCOFINSOutr = tagImposto + D_CERQUILHA + "COFINSOutr";
			String[] vpszCofins = { tagCOFINSOutr, null, null, null, null, null, null };

			if (fnTaVazio(pszCST))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSOUTR invalidos/nulos");
			}
			else
			{
				// Confere CST
				if(!pszCST.matches("^[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");
				}
				else
				{
					String tagCOFINSOutr_CST = tagCST + D_CERQUILHA + pszCST;
					vpszCofins[1] = tagCOFINSOutr_CST;
				}

				// Verificando qual campo de COFINS foi informado
				if(!fnTaVazio(pCofins)) // pCOFINS/vBC
				{
					// This runs before vBC is checked. When pCOFINS is empty, this is skipped and
					// the stored base stays as it was.
					setvBCCOFINS(vBc);					
					
					if(!fnTaVazio(vBc))
					{
						if(!vBc.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
						{
							throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
						}
						else
						{
							String tagCOFINSOutr_vBC = tagVBC + D_CERQUILHA + vBc;
							vpszCofins[2] = tagCOFINSOutr_vBC;
						}						
					}

					// Confere pCOFINS
					if(!pCofins.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: pCOFINS invalido");
					}
					else
					{
						String tagCOFINSOutr_pCOFINS = tagPCOFINS + D_CERQUILHA + pCofins;
						vpszCofins[3] = tagCOFINSOutr_pCOFINS;
					}		
				}

				if(!fnTaVazio(vAliqProd)) // qBCPRod/vAliqProd
				{
					if(!fnTaVazio(qbcProd))
					{
						// Confere qBCProd
						if(!qbcProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$"))
						{
							throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
						}
						else
						{
							String tagCOFINSOutr_qBCProd = tagQBCProd + D_CERQUILHA + qbcProd;
							vpszCofins[4] = tagCOFINSOutr_qBCProd;
						}
					}

					// Confere vAliqProd
					if(!vAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
					}
					else
					{
						String tagCOFINSOutr_vAliqProd = tagVAliqProd + D_CERQUILHA + vAliqProd;
						vpszCofins[5] = tagCOFINSOutr_vAliqProd;
					}			
				}

				if (!fnTaVazio(vCofins))
				{
					// Confere vCOFINS
					if(!vCofins.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
					}
					else
					{
						String tagCOFINSOutr_vCOFINS = tagVCOFINS + D_CERQUILHA + vCofins;
						vpszCofins[6] = tagCOFINSOutr_vCOFINS;
					}
				}

				setImpostoCOFINS(vpszCofins);
			}			

			return 1;
		} catch (TelleviaException e) {
			throw e;
		}
	}
	
	/**
	 * Splits pszString on ';' with a limit of 17 and passes the first 16 fields to the 16-argument
	 * overload. Fewer than 16 fields raise ArrayIndexOutOfBoundsException from the array access.
	 * The 17th element, holding any further text, is not used.
	 */
	private int fnConfImpostoISSQN(String pszString) throws TelleviaException {
		// Valores do Imposto ISSQN
		String[] vpszValores = (pszString.split(";", 17));
		
		try {
			int iRet = fnConfImpostoISSQN(vpszValores[0], vpszValores[1], vpszValores[2], vpszValores[3], vpszValores[4], vpszValores[5],
										  vpszValores[6], vpszValores[7], vpszValores[8], vpszValores[9], vpszValores[10], vpszValores[11],
					                      vpszValores[12], vpszValores[13], vpszValores[14], vpszValores[15]);
		
			// Only reached when the overload returned without throwing.
			setvBCICMS("");

			return iRet;
		} catch (TelleviaException e) {
			throw e;
		}
	}
}
