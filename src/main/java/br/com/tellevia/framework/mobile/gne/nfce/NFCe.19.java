package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Each fnConfigIcms* method follows the same order: it checks the note state, checks the required
 * fields, converts decimal separators in place, validates against the tag tables, and passes a
 * tag#value list to setImpostoICMS. It returns 1 on success and throws TelleviaException otherwise.
 */
public class NFCe extends Utils {

	/**
	 * Configura o imposto ICMS51.
	 * 
	 * @param pszICMS51
	 *            [0] - Origem da mercadoria<br />
	 *            [1] - Código de situação tributária<br />
	 *            [2] - Modalidade de determinação da BC do ICMS<br />
	 *            [3] - Alíquota de redução da base de cálculo<br />
	 *            [4] - Alíquota do imposto<br />
	 *            [5] - Valor do ICMS da operação<br />
	 *            [6] - Percentual do diferimento<br />
	 *            [7] - Valor do ICMS Diferido<br />
	 *             [8] - Alíquota do FCP<br />
	 * @return Status.
	 * @throws TelleviaException
	 */
	public int fnConfigIcms51(final String[] pszICMS51)
	{
		// The note state is checked before the input is touched, so nothing in the array is read
		// or changed unless fnVerificarEstadoNota(21) returns 1. When it fails, the state is
		// queried a second time and that result becomes the exception code.
		if (fnVerificarEstadoNota(21) == 1)
		{
			try
			{
				// Only orig and CST are checked at this point. An array shorter than 2 entries
				// fails with an index error rather than a TelleviaException, and that error is not
				// caught by the catch below.
				if (fnTaVazio(pszICMS51[0]) || fnTaVazio(pszICMS51[1]))
					throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS51");

				// This loop writes the converted values back into the caller's array, so the
				// caller's strings are changed even if validation fails later. It runs after the
				// emptiness checks, so those checks see the raw values.
				for (int iK = 0; iK < pszICMS51.length; iK++)
					pszICMS51[iK] = fnTratarSeparadorDecimais(pszICMS51[iK]);

				// The tag names, size limits and required flags are read index by index alongside
				// the input array. All three arrays must keep the same length and the same order
				// as the documented parameter positions.
				final String[] pszTagsICMS51 = new String[] { "pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszvICMSOp", "pszpDif", "pszvICMSDif", "pszpFCP" };
				final int[] iaTamTagsICMS51 = new int[] { 1, 2, 1, 8, 8, 16, 8, 16, 8 };
				final int[] iaTagsObrigICMS51 = new int[] { 1, 2, 1, 1, 1, 1, 1, 1, 0 };

				// fnValidarParametro runs a second time in the else branch to obtain the error
				// code, so a failing input is validated twice.
				if (fnValidarParametro(pszTagsICMS51, pszICMS51, iaTagsObrigICMS51, iaTamTagsICMS51) == 1)
				{
					// There is one slot more than there are tags because slot 0 holds the ICMS
					// group name. Slot i then holds tag i-1, D_CERQUILHA and value i-1. With the 9
					// ICMS51 tags this gives 10 entries, and entry 1 is "pszOrig" + D_CERQUILHA +
					// pszICMS51[0]. The input therefore needs at least 9 entries by this point.
					final String[] pszParamICMS51 = new String[pszTagsICMS51.length + 1];

					for (int i = 0; i < pszParamICMS51.length; i++)
					{
						if (i == 0)
							pszParamICMS51[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS51";
						else
							pszParamICMS51[i] = pszTagsICMS51[i-1] + D_CERQUILHA + pszICMS51[i-1];
					}

					// The list is handed over only after full validation, so setImpostoICMS never
					// receives a partly checked group.
					setImpostoICMS(pszParamICMS51);

					return 1;
				}
				else
					throw new TelleviaException(fnValidarParametro(pszTagsICMS51, pszICMS51, iaTagsObrigICMS51, iaTamTagsICMS51), "Erro ao validar parametros de ICMS51");
			}
			catch (final TelleviaException e)
			{
				// The exception is rethrown unchanged. Exceptions of other types are not caught
				// here and propagate as they are.
				throw e;
			}
		}
		else
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
	}

	/**
	 * Configura o imposto ICMS60.
	 * 
	 * @param pszICMS60
	 *            [0] - Origem da mercadoria<br />
	 *            [1] - Código da situação tributária<br />
	 *            [2] - Valor da BC do ICMS ST retido<br />
	 *            [3] - Valor do ICMS ST retido<br />
	 *            [4] - Percentual do FCP retido por ST<br />
	 *         [5] - Alíquota suportada pelo Consumidor Final<br />
	 *            [6] - Valor do ICMS Substituto<br />
	 *            [7] - Percentual de redução da BC efetiva<br />
	 *            [8] - Valor da BC efetiva<br />
	 *            [9] - Alíquota do ICMS na operação própria do substituído<br />
	 *            [10] - Valor do ICMS efetivo<br />
	 * @return Status.
	 * @throws TelleviaException
	 */
	public int fnConfigIcms60(final String[] pszICMS60)
	{
		if (fnVerificarEstadoNota(21) == 1)
		{
			try
			{
				// Same rule as ICMS51: orig and CST must be filled, and the remaining required
				// fields are left to fnValidarParametro.
				if (fnTaVazio(pszICMS60[0]) || fnTaVazio(pszICMS60[1]))
					throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS60");

				for (int iK = 0; iK < pszICMS60.length; iK++)
					pszICMS60[iK] = fnTratarSeparadorDecimais(pszICMS60[iK]);

				final String[] pszTagsICMS60 = new String[] { "pszOrig", "pszCST", "pszvBCSTRet", "pszvICMSSTRet", "pszpFCPSTRet", "pszpST", "pszvICMSSubstituto", "pszpRedBCEfet", "pszvBCEfet", "pszpICMSEfet", "pszvICMSEfet" };
				final int[] iaTamTagsICMS60 = new int[] { 1, 2, 13, 13, 8, 8, 13, 8, 16, 8, 16 };
				final int[] iaTagsObrigICMS60 = new int[] { 1, 2, 1, 1, 0, 0, 1, 0, 0, 0, 0 };

				if (fnValidarParametro(pszTagsICMS60, pszICMS60, iaTagsObrigICMS60, iaTamTagsICMS60) == 1)
				{
					final String[] pszParamICMS60 = new String[pszTagsICMS60.length + 1];

					for (int i = 0; i < pszParamICMS60.length; i++)
					{
						if (i == 0)
							pszParamICMS60[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS60";
						else
							pszParamICMS60[i] = pszTagsICMS60[i-1] + D_CERQUILHA + pszICMS60[i-1];
					}

					setImpostoICMS(pszParamICMS60);

					return 1;
				}
				else
					throw new TelleviaException(fnValidarParametro(pszTagsICMS60, pszICMS60, iaTagsObrigICMS60, iaTamTagsICMS60), "Erro ao validar parametros de ICMS60");
			}
			catch (final TelleviaException e)
			{
				throw e;
			}
		}
		else
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
	}

	/**
	 * Configura o imposto ICMS70.
	 * 
	 * @param pszICMS70
	 *            [0] - Origem da mercadoria<br />
	 *            [1] - Código de situação tributária<br />
	 *            [2] - Modalidade de determinação da BC do ICMS<br />
	 *            [3] - Alíquota de redução da base de cálculo<br />
	 *            [4] - Alíquota do imposto<br />
	 *            [5] - Modalidade de determinação da BC do ICMS ST<br />
	 *            [6] - Alíquota de margem de valor do ICMS ST<br />
	 *            [7] - Alíquota de redução da base de cálculo do ICMS ST<br />
	 *            [8] - Valor da base de cálculo do ICMS ST<br />
	 *            [9] - Alíquota do imposto do ICMS ST<br />
	 *             [10] - Valor do ICMS desonerado<br />
	 *             [11] - Motivo da desoneração<br />
	 *             [12] - Alíquota do FCP<br />
	 *             [13] - Alíquota do FCP ST<br />
	 * @return Status.
	 * @throws TelleviaException
	 */
	public int fnConfigIcms70(final String[] pszICMS70)
	{
		if (fnVerificarEstadoNota(21) == 1)
		{
			try
			{
				// This pairing check runs before the required-field check, so a filled vICMSDeson
				// without motDesICMS reports this message first. Reading index 11 needs an array
				// of at least 12 entries.
				if (!fnTaVazio(pszICMS70[10]) && fnTaVazio(pszICMS70[11]))
					throw new TelleviaException(-99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");

				// Only positions 0 to 5 and 9 are required here. Positions 6, 7, 8, 10 and 11 may
				// be empty at this stage.
				if (fnTaVazio(pszICMS70[0]) || fnTaVazio(pszICMS70[1]) || fnTaVazio(pszICMS70[2]) ||
					fnTaVazio(pszICMS70[3]) || fnTaVazio(pszICMS70[4]) || fnTaVazio(pszICMS70[5]) || fnTaVazio(pszICMS70[9]))
					throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS70");

				for (int iK = 0; iK < pszICMS70.length; iK++)
					pszICMS70[iK] = fnTratarSeparadorDecimais(pszICMS70[iK]);

				final String[] pszTagsICMS70 = new String[] { "pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszvICMSDeson", "pszmotDesICMS", "pszpFCP", "pszpFCPST" };
				final int[] iaTamTagsICMS70 = new int[] { 1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 16, 2, 8, 8 };
				final int[] iaTagsObrigICMS70 = new int[] { 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0 };

				if (fnValidarParametro(pszTagsICMS70, pszICMS70, iaTagsObrigICMS70, iaTamTagsICMS70) == 1)
				{
					final String[] pszParamICMS70 = new String[pszTagsICMS70.length + 1];

					for (int i = 0; i < pszParamICMS70.length; i++)
					{
						if (i == 0)
							pszParamICMS70[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS70";
						else
							pszParamICMS70[i] = pszTagsICMS70[i-1] + D_CERQUILHA + pszICMS70[i-1];
					}

					setImpostoICMS(pszParamICMS70);

					return 1;
				}
				else
					throw new TelleviaException(fnValidarParametro(pszTagsICMS70, pszICMS70, iaTagsObrigICMS70, iaTamTagsICMS70), "Erro ao validar parametros de ICMS70");
			}
			catch (final TelleviaException e)
			{
				throw e;
			}
		}
		else
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
	}

	/**
	 * Configura o imposto ICMS90.
	 * 
	 * @param pszICMS90
	 *            [0] - Origem da mercadoria<br />
	 *            [1] - Código de situação tributária<br />
	 *            [2] - Modalidade de determinação da BC do ICMS<br />
	 *            [3] - Alíquota de redução da base de cálculo<br />
	 *            [4] - Alíquota do imposto<br />
	 *            [5] - Modalidade de determinação da BC do ICMS ST<br />
	 *            [6] - Alíquota de margem de valor do ICMS ST<br />
	 *            [7] - Alíquota de redução da base de cálculo do ICMS ST<br />
	 *            [8] - Valor da base de cálculo do ICMS ST<br />
	 *            [9] - Alíquota do imposto do ICMS ST<br />
	 *             [10] - Valor do ICMS desonerado<br />
	 *             [11] - Motivo da desoneração<br />
	 *             [12] - Alíquota do FCP<br />
	 *             [13] - Alíquota do FCP ST<br />
	 * @return Status.
	 * @throws TelleviaException
	 */
	public int fnConfigIcms90(final String[] pszICMS90)
	{
		if (fnVerificarEstadoNota(21) == 1)
		{
			try
			{
				// In ICMS90 only orig and CST are always required. The other fields are required
				// in pairs: modBC needs pICMS, modBCST needs vBCST and pICMSST, and vICMSDeson
				// needs motDesICMS. The pairs are checked in that order, and the first one that
				// fails decides the message.
				if (!fnTaVazio(pszICMS90[2]) && fnTaVazio(pszICMS90[4]))
					throw new TelleviaException(-99, "Se a tag modBC for preenchida, a tag pICMS tambem deve ser preenchida");

				// The emptiness of modBCST is stored once and used only for the vBCST/pICMSST
				// pairing below.
				boolean bTaVazioModBCST = fnTaVazio(pszICMS90[5]);

				if(bTaVazioModBCST == false && (fnTaVazio(pszICMS90[8]) || fnTaVazio(pszICMS90[9])))
					throw new TelleviaException(-99, "Se a tag modBCST for preenchida, as tags vBCST e pICMSST tambem devem ser preenchidas");

				if (!fnTaVazio(pszICMS90[10]) && fnTaVazio(pszICMS90[11]))
					throw new TelleviaException(-99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");

				// This check comes after the pairing checks, so a missing orig or CST is reported
				// only when every pair is consistent.
				if (fnTaVazio(pszICMS90[0]) || fnTaVazio(pszICMS90[1]))
					throw new TelleviaException(-99, "Tag orig e CST sempre devem ser preenchidas.");

				for (int iK = 0; iK < pszICMS90.length; iK++)
					pszICMS90[iK] = fnTratarSeparadorDecimais(pszICMS90[iK]);

				String[] pszTagsICMS90 = new String[] { "pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszvICMSDeson", "pszmotDesICMS", "pszpFCP", "pszpFCPST" };
				int[] iaTamTagsICMS90 = new int[] { 1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 16, 2, 8, 8 };
				int[] iaTagsObrigICMS90 = new int[] { 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0 };

				if (fnValidarParametro(pszTagsICMS90, pszICMS90, iaTagsObrigICMS90, iaTamTagsICMS90) == 1)
				{
					String[] pszParamICMS90 = new String[pszTagsICMS90.length + 1];
					for (int i = 0; i < pszParamICMS90.length; i++)
					{
						if (i == 0)
							pszParamICMS90[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS90";
						else
							pszParamICMS90[i] = pszTagsICMS90[i-1] + D_CERQUILHA + pszICMS90[i-1];
					}
					setImpostoICMS(pszParamICMS90);

					return 1;
				}
				else
					throw new TelleviaException(fnValidarParametro(pszTagsICMS90, pszICMS90, iaTagsObrigICMS90, iaTamTagsICMS90), "Erro ao validar parametros de ICMS90");
			}
			catch (TelleviaException e)
			{
				throw e;
			}
		}
		else
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
	}

	/**
	 * Configura o imposto ICMSPart.
	 * 
	 * @param pszICMSPart
	 *            [0] - Origem da mercadoria<br />
	 *            [1] - Código de situação tributária<br />
	 *            [2] - Modalidade de determinação da BC do ICMS<br />
	 *            [3] - Alíquota de redução da base de cálculo<br />
	 *            [4] - Alíquota do imposto<br />
	 *            [5] - Modalidade de determinação da BC do ICMS ST<br />
	 *            [6] - Alíquota de margem de valor do ICMS ST<br />
	 *            [7] - Alíquota de redução da base de cálculo do ICMS ST<br />
	 *            [8] - Valor da base de cálculo do ICMS ST<br />
	 *            [9] - Alíquota do imposto do ICMS ST<br />
	 *             [10] - Percentual da BC operação própria<br />
	 *             [11] - UF para qual é devido o ICMS ST<br />
	 * @return Status.
	 * @throws TelleviaException
	 */
	public int fnConfigIcmsPart(final String[] pszICMSPart)
	{
		if (fnVerificarEstadoNota(21) == 1)
		{
			try
			{
				// Positions 3, 6 and 7 (pRedBC, pMVAST, pRedBCST) are the only ones that may be
				// empty here. Every other position up to UFST at 11 must be filled.
				if (fnTaVazio(pszICMSPart[0]) || fnTaVazio(pszICMSPart[1]) || fnTaVazio(pszICMSPart[2]) ||
					fnTaVazio(pszICMSPart[4]) || fnTaVazio(pszICMSPart[5]) || fnTaVazio(pszICMSPart[8]) ||
					fnTaVazio(pszICMSPart[9]) || fnTaVazio(pszICMSPart[10]) || fnTaVazio(pszICMSPart[11]))
					throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSPart");

				for (int iK = 0; iK < pszICMSPart.length; iK++)
					pszICMSPart[iK] = fnTratarSeparadorDecimais(pszICMSPart[iK]);

				final String[] pszTagsICMSPart = new String[] { "pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszpBCOp", "pszUFST" };
				final int[] iaTamTagsICMSPart = new int[] { 1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 8, 2 };
				final int[] iaTagsObrigICMSPart = new int[] { 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2 };

				if (fnValidarParametro(pszTagsICMSPart, pszICMSPart, iaTagsObrigICMSPart, iaTamTagsICMSPart) == 1)
				{
					final String[] pszParamICMSPart = new String[pszTagsICMSPart.length + 1];

					for (int i = 0; i < pszParamICMSPart.length; i++)
					{
						if (i == 0)
							pszParamICMSPart[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSPart";
						else
							pszParamICMSPart[i] = pszTagsICMSPart[i-1] + D_CERQUILHA + pszICMSPart[i-1];
					}

					setImpostoICMS(pszParamICMSPart);

					return 1;
				}
				else
					throw new TelleviaException(fnValidarParametro(pszTagsICMSPart, pszICMSPart, iaTagsObrigICMSPart, iaTamTagsICMSPart), "Erro ao validar parametros de ICMSPart");
			}
			catch (final TelleviaException e)
			{
				throw e;
			}
		}
		else
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
	}

	/**
	 * Configura o imposto ICMSST.
	 * 
	 * @param pszICMSST
	 *            [0] - Origem da mercadoria<br />
	 *            [1] - Código de situação tributária<br />
	 *            [2] - Valor da BC do ICMS ST retido<br />
	 *            [3] - Valor do ICMS ST retido<br />
	 *            [4] - Valor da base de cálculo do ICMS ST<br />
	 *            [5] - Valor do ICMS ST<br />
	 * @return Status.
	 * @throws TelleviaException
	 */
	public int fnConfigIcmsST(final String[] pszICMSST)
	{
		if (fnVerificarEstadoNota(21) == 1)
		{
			try
			{
				// All six ICMSST positions are required, so the array must have at least 6
				// entries.
				if (fnTaVazio(pszICMSST[0]) || fnTaVazio(pszICMSST[1]) || fnTaVazio(pszICMSST[2]) ||
					fnTaVazio(pszICMSST[3]) || fnTaVazio(pszICMSST[4]) || fnTaVazio(pszICMSST[5]))
					throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSST");

				for (int iK = 0; iK < pszICMSST.length; iK++)
					pszICMSST[iK] = fnTratarSeparadorDecimais(pszICMSST[iK]);

				String[] pszTagsICMSST = new String[] { "pszOrig", "pszCST", "pszvBCSTRet", "pszvICMSSTRet", "pszvBCSTDest", "pszvICMSSTDest" };
				int[] iaTamTagsICMSST = new int[] { 1, 2, 16, 16, 16, 16 };
				int[] iaTagsObrigICMSST = new int[] { 1, 2, 1, 1, 1, 1 };

				if (fnValidarParametro(pszTagsICMSST, pszICMSST, iaTagsObrigICMSST, iaTamTagsICMSST) == 1)
				{
					final String[] pszParamICMSST = new String[pszTagsICMSST.length + 1];

					for (int i = 0; i < pszParamICMSST.length; i++)
					{
						if (i == 0)
							pszParamICMSST[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSST";
						else
							pszParamICMSST[i] = pszTagsICMSST[i-1] + D_CERQUILHA + pszICMSST[i-1];
					}

					setImpostoICMS(pszParamICMSST);

					return 1;
				}
				else
					throw new TelleviaException(fnValidarParametro(pszTagsICMSST, pszICMSST, iaTagsObrigICMSST, iaTamTagsICMSST), "Erro ao validar parametros de ICMSST");
			}
			catch (final TelleviaException e)
			{
				throw e;
			}
		}
		else
		{
			fnVerificarEstadoNota(21);
			// Here the exception is built from the message alone, so no state code reaches the
			// caller.
			throw new TelleviaException("NFCe fora do estado necessario para configurar imposto");
		}
	}

	/**
	 * Configura o imposto ICMSSN101.
	 * 
	 * @param pszICMSSN101
	 *            [0] - Origem da mercadoria<br />
	 *            [1] - Código de situação da operação<br />
	 *            [2] - Alíquota aplicável de cálculo do crédito<br />
	 *            [3] - Valor do crédito do ICMS<br />
	 * @return Status.
	 * @throws TelleviaException
	 */
	public int fnConfigIcmsSN101(final String[] pszICMSSN101)
	{
		if (fnVerificarEstadoNota(21) == 1)
		{
			try
			{
				// All four ICMSSN101 positions are required. CSOSN has a size limit of 3, while
				// CST in the other groups has a limit of 2.
				if (fnTaVazio(pszICMSSN101[0]) || fnTaVazio(pszICMSSN101[1]) || fnTaVazio(pszICMSSN101[2]) || fnTaVazio(pszICMSSN101[3]))
					throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN101");

				for (int iK = 0; iK < pszICMSSN101.length; iK++)
					pszICMSSN101[iK] = fnTratarSeparadorDecimais(pszICMSSN101[iK]);

				String[] pszTagsICMSSN101 = new String[] { "pszOrig", "pszCSOSN", "pszpCredSN", "pszvCredICMSSN" };
				int[] iaTamTagsICMSSN101 = new int[] { 1, 3, 8, 16 };
				int[] iaTagsObrigICMSSN101 = new int[] { 1, 3, 1, 1 };

				if (fnValidarParametro(pszTagsICMSSN101, pszICMSSN101, iaTagsObrigICMSSN101, iaTamTagsICMSSN101) == 1)
				{
					String[] pszParamICMSSN101 = new String[pszTagsICMSSN101.length + 1];
					for (int i = 0; i < pszParamICMSSN101.length; i++)
					{
						if (i == 0)
							pszParamICMSSN101[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN101";
						else
							pszParamICMSSN101[i] = pszTagsICMSSN101[i-1] + D_CERQUILHA + pszICMSSN101[i-1];
					}
					setImpostoICMS(pszParamICMSSN101);

					return 1;
				}
				else
					throw new TelleviaException(fnValidarParametro(pszTagsICMSSN101, pszICMSSN101, iaTagsObrigICMSSN101, iaTamTagsICMSSN101), "Erro ao validar parametros de ICMSSN101");
			}
			catch (TelleviaException e)
			{
				throw e;
			}
		}
		else
			throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
	}

}
