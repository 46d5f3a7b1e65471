package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import java.util.HashMap;

import static java.util.Arrays.asList;

public class NFCe extends Utils{

	public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(74);
	PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
	private Context context;
	private HashMap<String, String> parametrosAdicionais = new HashMap<>();


	private String fnAtualizarICMSSN201(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pMVAST = 0;
		double vBCST = 0;
		double pICMSST = 0;
		double vICMSST = 0;
		double vBCFCPST = 0;
		double pFCPST = 0;
		double vFCPST = 0;
		String auxNumero = "";

		auxNumero = fnRetornarValorTagXML(tagXML, "pMVAST");
		if (!fnTaVazio(auxNumero)) {
			pMVAST = Double.valueOf(auxNumero);
		}

		// The ST base is the item base raised by the MVA margin. For example, a base of 100.00
		// with pMVAST 40 gives 140.00. With no pMVAST, the base is used unchanged.
		vBCST = dblVB * (pMVAST / 100.00) + dblVB;

		auxNumero = fnRetornarValorTagXML(tagXML, "pICMSST");
		// pICMSST is parsed with no empty check, so the tag must hold a number. With a base of
		// 140.00 and a rate of 18, vICMSST is 25.20.
		pICMSST = Double.valueOf(auxNumero);

		// The tax uses the unrounded ST base. Only the text written to vBCST is cut to two places.
		vICMSST = vBCST * (pICMSST / 100.00);

		vICMSST = arredondarTruncar(vICMSST, 2, context);

		String vBCST_S = fnFormatarValor("%.2f", vBCST);
		String vICMSST_S = fnFormatarValor("%.2f", vICMSST);

		tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBCST", vBCST_S);
		tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vICMSST", vICMSST_S);

		// VersaoNT must be an integer string, or parseInt throws. FCP-ST fields are filled only
		// from version 400 on, and only when pFCPST is present.
		int versao = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
		if(versao >= 400){
			auxNumero = fnRetornarValorTagXML(tagXML, "pFCPST");
			if (!fnTaVazio(auxNumero)) {
				// FCP-ST reuses the MVA-adjusted ST base, not the plain item base.
				vBCFCPST = vBCST;
				pFCPST = Double.valueOf(auxNumero);
				vFCPST = vBCFCPST * (pFCPST / 100.00);

				vFCPST = arredondarTruncar(vFCPST, 2, context);

				String vBCFCPST_S = fnFormatarValor("%.2f", vBCFCPST);
				String vFCPST_S = fnFormatarValor("%.2f", vFCPST);

				tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vBCFCPST", vBCFCPST_S);
				tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vFCPST", vFCPST_S);
			}
		}

		return tagXMLMontada;
	}

	private String fnAtualizarICMSSN202(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pMVAST = 0;
		double vBCST = 0;
		double pICMSST = 0;
		double vICMSST = 0;
		double vBCFCPST = 0;
		double pFCPST = 0;
		double vFCPST = 0;
		String auxNumero = "";

		auxNumero = fnRetornarValorTagXML(tagXML, "pMVAST");
		if (!fnTaVazio(auxNumero)) {
			pMVAST = Double.valueOf(auxNumero);
		}

		vBCST = dblVB * (pMVAST / 100.00) + dblVB;

		auxNumero = fnRetornarValorTagXML(tagXML, "pICMSST");
		pICMSST = Double.valueOf(auxNumero);

		vICMSST = vBCST * (pICMSST / 100.00);

		vICMSST = arredondarTruncar(vICMSST, 2, context);

		String vBCST_S = fnFormatarValor("%.2f", vBCST);
		String vICMSST_S = fnFormatarValor("%.2f", vICMSST);

		tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBCST", vBCST_S);
		tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vICMSST", vICMSST_S);

		int versao = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
		if(versao >= 400){
			auxNumero = fnRetornarValorTagXML(tagXML, "pFCPST");
			if (!fnTaVazio(auxNumero)) {
				vBCFCPST = vBCST;
				pFCPST = Double.valueOf(auxNumero);
				vFCPST = vBCFCPST * (pFCPST / 100.00);

				vFCPST = arredondarTruncar(vFCPST, 2, context);

				String vBCFCPST_S = fnFormatarValor("%.2f", vBCFCPST);
				String vFCPST_S = fnFormatarValor("%.2f", vFCPST);

				tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vBCFCPST", vBCFCPST_S);
				tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vFCPST", vFCPST_S);
			}
		}

		return tagXMLMontada;
	}

	private String fnAtualizarICMSSN900(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pRedBC = 0;
		double pICMS = 0;
		double pICMSST = 0;
		double vBC = 0;
		double vICMS = 0;
		double vBCST = 0;
		double vICMSST = 0;
		double vBCFCPST = 0;
		double pFCPST = 0;
		double vFCPST = 0;
		String auxNumero = "";

		if(!fnTaVazio(fnRetornarValorTagXML(tagXML, "modBC"))){
			auxNumero = fnRetornarValorTagXML(tagXML, "pRedBC");
			if(!fnTaVazio(auxNumero)){
				// pRedBC reduces the base by a percentage. For example, 100.00 with pRedBC 20
				// gives 80.00, and pICMS 18 then gives vICMS 14.40.
				vBC = dblVB - (Double.valueOf(auxNumero)/100) * dblVB;
				vBC = arredondarTruncar(vBC, 2, context);
			}
			else{
				vBC = dblVB;
			}
			pICMS = Double.valueOf(fnRetornarValorTagXML(tagXML, "pICMS"));
			vICMS = vBC * (pICMS / 100.00);
			vICMS = arredondarTruncar(vICMS, 2, context);

			String vBC_S = fnFormatarValor("%.2f", vBC);
			String vICMS_S = fnFormatarValor("%.2f", vICMS);
			tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBC", vBC_S);
			tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vICMS", vICMS_S);
			// tagXML is reassigned so that the ST and FCP steps edit the XML that already carries
			// vBC and vICMS.
			tagXML = tagXMLMontada;
		}

		if(!fnTaVazio(fnRetornarValorTagXML(tagXML, "modBCST"))){
			// Unlike SN201/202, the ST base here is the plain item base, with no MVA margin.
			vBCST = dblVB;
			pICMSST = Double.valueOf(fnRetornarValorTagXML(tagXML, "pICMSST"));
			vICMSST = vBCST * (pICMSST / 100.00);
			vICMSST = arredondarTruncar(vICMSST, 2, context);

			String vBCST_S = fnFormatarValor("%.2f", vBCST);
			String vICMSST_S = fnFormatarValor("%.2f", vICMSST);
			tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBCST", vBCST_S);
			tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vICMSST", vICMSST_S);
			tagXML = tagXMLMontada;
		}

		int versao = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
		if(versao >= 400){
			auxNumero = fnRetornarValorTagXML(tagXML, "pFCPST");
			if (!fnTaVazio(auxNumero)) {
				vBCFCPST = dblVB;
				pFCPST = Double.valueOf(auxNumero);
				vFCPST = vBCFCPST * (pFCPST / 100.00);

				vFCPST = arredondarTruncar(vFCPST, 2, context);

				String vBCFCPST_S = fnFormatarValor("%.2f", vBCFCPST);
				String vFCPST_S = fnFormatarValor("%.2f", vFCPST);

				// This builds from tagXML, which already holds the ICMS and ST edits above.
				tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBCFCPST", vBCFCPST_S);
				tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vFCPST", vFCPST_S);
			}
		}

		return tagXMLMontada;
	}

	private String fnAtualizarISSQN(double dblVB, String tagXML) {
		double vBC = 0.0;
		double vAliq = 0.0;
		double vISSQN = 0.0;


		vBC = dblVB;
		// vAliq is a percentage. For example, a base of 50.00 at 5 gives vISSQN 2.50.
		vAliq = Double.valueOf(fnRetornarValorTagXML(tagXML, "vAliq"));
		vISSQN = vBC * (vAliq / 100.00);
		vISSQN = arredondarTruncar(vISSQN, 2, context);

		String vBC_S = fnFormatarValor("%.2f", vBC);
		String vISSQN_S = fnFormatarValor("%.2f", vISSQN);

		String tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBC", vBC_S);
		tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vISSQN", vISSQN_S);

		return tagXMLMontada;
	}

	private String fnAtualizarPISAliq(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pPIS = 0;
		double vBC = 0;
		double vPIS = 0;

		vBC = dblVB;
		pPIS = Double.valueOf(fnRetornarValorTagXML(tagXML, "pPIS"));
		// A rate above 1 is read as a percentage and a rate of 1 or less as a fraction, so 1.65
		// and 0.0165 on a base of 100.00 both give 1.65. A rate of exactly 1 counts as a fraction
		// and yields the whole base.
		if(pPIS > 1){
			vPIS = vBC * (pPIS / 100.00);
			vPIS = arredondarTruncar(vPIS, 2, context);
		}
		else{
			vPIS = vBC * pPIS;
			vPIS = arredondarTruncar(vPIS, 2, context);
		}

		String vBC_S = fnFormatarValor("%.2f", vBC);
		String vPIS_S = fnFormatarValor("%.2f", vPIS);
		tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBC", vBC_S);
		tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vPIS", vPIS_S);

		return tagXMLMontada;
	}

	private String fnAtualizarPISOutr(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pPIS = 0;
		double vBC = 0;
		double vPIS = 0;

		// When pPIS is empty, nothing is computed and an empty string is returned.
		if(!fnTaVazio(fnRetornarValorTagXML(tagXML, "pPIS"))){
			vBC = dblVB;
			pPIS = Double.valueOf(fnRetornarValorTagXML(tagXML, "pPIS"));
			// Same rule as the Aliq variant: above 1 is a percentage, otherwise a fraction of the
			// base.
			if(pPIS > 1){
				vPIS = vBC * (pPIS / 100.00);
				vPIS = arredondarTruncar(vPIS, 2, context);
			}
			else{
				vPIS = vBC * pPIS;
				vPIS = arredondarTruncar(vPIS, 2, context);
			}

			String vBC_S = fnFormatarValor("%.2f", vBC);
			String vPIS_S = fnFormatarValor("%.2f", vPIS);
			tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBC", vBC_S);
			tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vPIS", vPIS_S);
		}

		return tagXMLMontada;
	}

	private String fnAtualizarCOFINSAliq(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pCOFINS = 0;
		double vBC = 0;
		double vCOFINS = 0;

		vBC = dblVB;
		pCOFINS = Double.valueOf(fnRetornarValorTagXML(tagXML, "pCOFINS"));
		// A rate above 1 is a percentage and 1 or less is a fraction. For example, 7.6 and 0.076
		// on 100.00 both give 7.60.
		if(pCOFINS > 1){
			vCOFINS = vBC * (pCOFINS / 100.00);
			vCOFINS = arredondarTruncar(vCOFINS, 2, context);
		}
		else{
			vCOFINS = vBC * pCOFINS;
			vCOFINS = arredondarTruncar(vCOFINS, 2, context);
		}

		String vBC_S = fnFormatarValor("%.2f", vBC);
		String vCOFINS_S = fnFormatarValor("%.2f", vCOFINS);
		tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBC", vBC_S);
		tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vCOFINS", vCOFINS_S);

		return tagXMLMontada;
	}

	private String fnAtualizarCOFINSOutr(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pCOFINS = 0;
		double vBC = 0;
		double vCOFINS = 0;

		// When pCOFINS is empty, nothing is computed and an empty string is returned.
		if(!fnTaVazio(fnRetornarValorTagXML(tagXML, "pCOFINS"))){
			vBC = dblVB;
			pCOFINS = Double.valueOf(fnRetornarValorTagXML(tagXML, "pCOFINS"));
			// Same rule as the Aliq variant: above 1 is a percentage, otherwise a fraction of the
			// base.
			if(pCOFINS > 1){
				vCOFINS = vBC * (pCOFINS / 100.00);
				vCOFINS = arredondarTruncar(vCOFINS, 2, context);
			}
			else{
				vCOFINS = vBC * pCOFINS;
				vCOFINS = arredondarTruncar(vCOFINS, 2, context);
			}

			String vBC_S = fnFormatarValor("%.2f", vBC);
			String vCOFINS_S = fnFormatarValor("%.2f", vCOFINS);
			tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBC", vBC_S);
			tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vCOFINS", vCOFINS_S);
		}

		return tagXMLMontada;
	}

	@SuppressWarnings("unused")
	private String fnAtualizarPISST(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pPIS = 0;
		double vBC = 0;
		double vPIS = 0;

		if(!fnTaVazio(fnRetornarValorTagXML(tagXML, "pPIS"))){
			vBC = dblVB;
			pPIS = Double.valueOf(fnRetornarValorTagXML(tagXML, "pPIS"));
			if(pPIS > 1){
				vPIS = vBC * (pPIS / 100.00);
				vPIS = arredondarTruncar(vPIS, 2, context);
			}
			else{
				vPIS = vBC * pPIS;
				vPIS = arredondarTruncar(vPIS, 2, context);
			}

			String vBC_S = fnFormatarValor("%.2f", vBC);
			String vPIS_S = fnFormatarValor("%.2f", vPIS);
			tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBC", vBC_S);
			tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vPIS", vPIS_S);
		}

		return tagXMLMontada;
	}

	@SuppressWarnings("unused")
	private String fnAtualizarCOFINSST(double dblVB,String tagXML){
		String tagXMLMontada = "";
		double pCOFINS = 0;
		double vBC = 0;
		double vCOFINS = 0;

		if(!fnTaVazio(fnRetornarValorTagXML(tagXML, "pCOFINS"))){
			vBC = dblVB;
			pCOFINS = Double.valueOf(fnRetornarValorTagXML(tagXML, "pCOFINS"));
			if(pCOFINS > 1){
				vCOFINS = vBC * (pCOFINS / 100.00);
				vCOFINS = arredondarTruncar(vCOFINS, 2, context);
			}
			else{
				vCOFINS = vBC * pCOFINS;
				vCOFINS = arredondarTruncar(vCOFINS, 2, context);
			}

			String vBC_S = fnFormatarValor("%.2f", vBC);
			String vCOFINS_S = fnFormatarValor("%.2f", vCOFINS);
			tagXMLMontada = fnAlterarValorTagXML(tagXML, "vBC", vBC_S);
			tagXMLMontada = fnAlterarValorTagXML(tagXMLMontada, "vCOFINS", vCOFINS_S);
		}

		return tagXMLMontada;
	}

	// Soma os valores pagos (vPag) de todos os pagamentos registrados na persistencia
	private double fnVerificarValorPago(){
		double valorPago = 0;
		// Payments are stored in persistence section "05" under keys 1 to the counter value. Each
		// vPag must parse as a double.
		int quantidadePagamentos = getContadorPagamento();

		if(quantidadePagamentos > 0){
			for(int i = 1; i <= quantidadePagamentos; i++){
				valorPago = Double.parseDouble(objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", "" + i, "vPag")) + valorPago;
			}
		}

		return valorPago;
	}

	public String[][] fnTratarTabelaNCM(){
		try{
			String caminho =  pesquisarValor("NFCE\\LEIDOIMPOSTO\\LocalArquivoNCM", 1, context);
			String ArquivoNCM = fnLerArquivoIBPTAX(caminho, context);
			// Lines are split only on CRLF. A file with bare LF line endings comes through as a
			// single header line.
			String[] linhas = ArquivoNCM.split("\r\n");
			// Row 0 belongs to the header and stays null, so data starts at row 1.
			String[][] ArquivoNCM_TABELA = new String[linhas.length][12];

			int posicao, posicaoNova;
			String linhaAtual;

			if (fnTaVazio(linhas[0]))
				return ArquivoNCM_TABELA; // Arquivo vazio: retorna a tabela sem preencher
			else {

				// A primeira linha e o cabecalho; cada linha tem 12 campos separados por ";"
				for (int i = 1; i < linhas.length; i++) {
					linhaAtual = linhas[i];
					for (int j = 0; j < 12; j++) {

						// Each field is taken up to and including its ";", and then the separator
						// is removed. Once no ";" is left, indexOf returns -1, the cut length
						// becomes 0, and the remaining columns are filled with empty strings.
						posicao = linhaAtual.indexOf(";");
						posicao++;

						if (posicao > linhaAtual.length())
							posicao--;

						ArquivoNCM_TABELA[i][j] = linhaAtual.substring(0, posicao).replace(";", "");

						linhaAtual = linhaAtual.substring(posicao);

					}
				}
			}

			return ArquivoNCM_TABELA;
		} catch (TelleviaException e){
			throw e;
		}
	}

	public void verificarMaquinStatus(String codigoMT){
		Op_XmlAuxiliar.lerXmlAuxiliar(context);
		xmlAuxi.maquinaStatus(codigoMT);
	}

	private String originLog = "NFCE";

	@Override
	public void log(int level, String message) {
		TelleviaLogger.getReference().log(level, originLog, message);
	}

	/**
	 * Returns 1 if any name is non-empty and -99 if all are empty. pszRowValue, tamMin and tamMax
	 * must be at least as long as pszRowName.
	 */
	public int fnValidarParametro(String[] pszRowName, String[] pszRowValue, int[] tamMin, int[] tamMax) {

		int RetFunc=-99;
		String strRegex = "";
		int vTamMin;
		int vTamMax;

		for (int i = 0; i < pszRowName.length; i++) {
			// Avalia se o nome do parâmetro é não nulo
			if (!fnTaVazio(pszRowName[i])) {
				// Avalia se o valor do parâmetro é não nulo
				if (!fnTaVazio(pszRowValue[i])) {

						vTamMin = tamMin[i];
						vTamMax = tamMax[i];
						// Empty values skip this length check. The "." in the pattern does not
						// match line terminators, so a value containing a newline always fails.
						strRegex = ".{" + vTamMin + "," + vTamMax + "}";
						// Avalia se o valor do parâmetro não é conforme a
						// especificação

						if (!pszRowValue[i].matches(strRegex)) {
							// Foge da especificação
							throw new TelleviaException(-99, "Parametro fora da especificacao: " + pszRowName[i]);
						}
				}
				RetFunc = 1;
			}
		}
		return RetFunc;
	}

	/**
	 * Returns 1 when the current state allows the command, a command-specific negative code when
	 * it does not, and -1 for an unknown command. Command 6 returns 0 instead of an error when no
	 * note is in states 1 to 5.
	 */
	public int fnVerificarEstadoNota(int tipoComando){
			int estadoAtual = fnVerificarEstadoNota();
			int iRet = -1;

			Integer[] listEstados;
			switch (tipoComando) {
				// Abrir Cupom
				case 1:
					listEstados = new Integer[]{0, 5, 6};
					if (asList(listEstados).contains(estadoAtual)) {
						iRet = 1;
					} else {
						iRet = -130;
					}
					break;
				case 2:
					listEstados = new Integer[]{1, 2};
					if (asList(listEstados).contains(estadoAtual)) {
						iRet = 1;
					} else {
						iRet = -132;
					}
					break;
				// Accepts the same states as command 2 and differs only in the error code.
				case 21:
					listEstados = new Integer[]{1, 2};
					if (asList(listEstados).contains(estadoAtual)) {
						iRet = 1;
					} else {
						iRet = -100;
					}
					break;
				case 3:
					if (estadoAtual == 2) {
						iRet = 1;
					} else {
						iRet = -133;
					}
					break;
				case 4:
					if (estadoAtual == 3) {
						iRet = 1;
					} else {
						iRet = -134;
					}
					break;
				case 5:
					if (estadoAtual == 4) {
						iRet = 1;
					} else {
						iRet = -135;
					}
					break;
				case 6:
					if (estadoAtual >= 1 && estadoAtual <= 5) {
						iRet = 1;
					} else {
						iRet = 0;
					}
					break;
				// Comandos que exigem o estado 2
				case 62:
				case 63:
				case 64:
				case 65:
					if (estadoAtual == 2) {
						iRet = 1;
					} else {
						iRet = -100;
					}
					break;
			}


		return iRet;
	}

	public int fnVerificarEstadoNota() {
		// EstadoCFe must hold an integer string, or valueOf throws.
		return Integer.valueOf(pesquisarValor("CONFIGURACAO\\EstadoCFe", 1, context));
	}

	public int fnAbrirNFCePersistencia(String[] parCPF){

		if(fnVerificarEstadoNota(1) == 1){

			// Counters and persisted data are cleared before validation. A call that fails
			// validation still discards the previous note's items and payments.
			fnZerarContadorItem();
			fnZerarContadorPagamento();

            objPersistenciaAuxiliar.fnApagaArquivoPersistencia();
            objPersistenciaAuxiliar.fnZerarPersistenciaMemoria();

			parametrosAdicionais.clear();

			try{

				// Os campos de endereco (2 a 7) devem estar todos vazios ou todos preenchidos
				boolean enderecoVazio = fnTaVazio(parCPF[2]) && fnTaVazio(parCPF[3]) && fnTaVazio(parCPF[4])
						&& fnTaVazio(parCPF[5]) && fnTaVazio(parCPF[6]) && fnTaVazio(parCPF[7]);
				boolean enderecoCompleto = !fnTaVazio(parCPF[2]) && !fnTaVazio(parCPF[3]) && !fnTaVazio(parCPF[4])
						&& !fnTaVazio(parCPF[5]) && !fnTaVazio(parCPF[6]) && !fnTaVazio(parCPF[7]);

				if(!enderecoVazio && !enderecoCompleto){
					throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
				}

				String tipoAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
				// In ambient 2 or 3, whenever a CPF is given, the name is overwritten with the
				// fixed homologation text.
				if((tipoAmbiente.equals("2") || tipoAmbiente.equals("3")) && !fnTaVazio(parCPF[0])){
					parCPF[1] = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
				}

				String[] pszRowName = {"pszCPF", "pszNome", "pszLgr", "pszNro", "pszBairro", "pszcMun", "pszMunicipio", "pszUF", "pszCEP"};
				int[] tamMax = {21, 60, 60, 60, 60, 7, 60, 2, 8};
				// parCPF must have at least 9 entries, matching pszRowName. The minimum and
				// maximum lengths are paired by index, so cMun must be exactly 7 characters, UF 2
				// and CEP 8.
				int[] tamMin = {11, 2, 2, 1, 1, 7, 2, 2, 8};

				int iRet = fnValidarParametro(pszRowName, parCPF, tamMin, tamMax);
				if(iRet != 1){
					throw new TelleviaException(fnValidarParametro(pszRowName, parCPF, tamMin, tamMax), "Erro ao validar parametros de abertura");
				}

				// The last element is not passed through special-character treatment.
				for(int i = 0; i < parCPF.length - 1; i++){
					parCPF[i] = fnTratarCaracteresEspeciais(parCPF[i], 1);
				}

				String szPersistencia[] = new String[pszRowName.length];
				for(int i=0;i<pszRowName.length;i++){
					szPersistencia[i] = pszRowName[i] + D_CERQUILHA + parCPF[i];
				}

				iRet = objPersistenciaAuxiliar.fnGerarPersistencia(szPersistencia,1,context);

				// The state moves to 1 only after persistence is generated. An exception on any
				// earlier step leaves the state unchanged.
				RegAlterarValor("CONFIGURACAO\\EstadoCFe", "1", 1, context);

				return iRet;

			}catch(TelleviaException e){
				throw e;
			}

		}else{
			throw new TelleviaException(fnVerificarEstadoNota(1), "NFCe fora do estado necessario para abertura");
		}

	}

	public int fnAbrirNumSeriePersistencia(String[] parCPF){

		if(fnVerificarEstadoNota(1) == 1){

			fnZerarContadorItem();
			fnZerarContadorPagamento();

			String sCPF[] = new String[9];

            objPersistenciaAuxiliar.fnApagaArquivoPersistencia();
            objPersistenciaAuxiliar.fnZerarPersistenciaMemoria();

			parametrosAdicionais.clear();

			int iQuantPar = 0;

			// parCPF[0] is nNF and parCPF[1] is the series. The rest shifts into a 9-slot array,
			// so more than 11 entries overflows it, and fewer leaves trailing nulls.
			for(int i = 2; i < parCPF.length; i++){
				sCPF[iQuantPar] = parCPF[i];
				iQuantPar++;
			}

			try{

				if(fnTaVazio(parCPF[0]) || fnTaVazio(parCPF[1])){
					throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
				}else{
					// nNF and Serie are written before the opening is attempted. They stay changed
					// even if fnAbrirNFCePersistencia throws.
					RegAlterarValor("IDE\\nNF", parCPF[0], 1, context);
					RegAlterarValor("IDE\\Serie", parCPF[1], 1, context);

				}
				// This re-checks the state and clears the counters and persistence again before
				// opening.
				int iRet = fnAbrirNFCePersistencia(sCPF);

				RegAlterarValor("CONFIGURACAO\\EstadoCFe", "1", 1, context);

				return iRet;

			}catch(TelleviaException e){
				throw e;
			}

		}else{
			throw new TelleviaException(fnVerificarEstadoNota(1), "NFCe fora do estado necessario para abertura");
		}

	}

}
