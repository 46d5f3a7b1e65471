/*
 * Puts one facade over several SAT fiscal device brands. A brand name read from stored
 * configuration picks an Interface_Sat implementation, and the calls that send data, query status
 * and error codes, or cancel the last sale are passed to it. Sale cancellation builds a CFeCanc
 * XML from stored configuration values, writes it to EnvioSAT.xml and passes it to the device.
 * Other methods format stored XML for printing through Layout, return extended information values,
 * and send XML to the web service. abrirComunicacao must run before the delegating methods,
 * because objSat stays null until it picks a brand.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.sat.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.webservice.ComunicacaoWS;
import br.com.sweda.satserial.DLLSATSERIAL;

import com.phi.gertec.sat.satger.SatGerLib;

import d1.a_2;
import d1.b_2;
import d1.k_2;
import d1.l_2;
import d1.s_2;

import dimep.DimepSat;

import i1.c_2;
import i1.d_2;

public class Sat extends Utils {

	/**
	 * Used for every configuration lookup and file operation. Only the EPSON and DIMEP
	 * implementations receive the caller's context instead.
	 */
	private final Context context;
	private final ComunicacaoWS WS;
	/**
	 * Set only by fnIdentificarSAT. Each call to abrirComunicacao may replace it.
	 */
	private Interface_Sat objSat = null;
	private Layout objLayout = null;
	/**
	 * Static, so every Sat instance shares this one auxiliary XML generator.
	 */
	public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos
			.getInstance(6);

	public Sat(Context context) {
		this.context = context;
		this.WS = new ComunicacaoWS();
	}

	private ComunicacaoWS getComunicacaoWS() {
		return WS;
	}

	private Interface_Sat getObjSat() {
		return objSat;
	}

	private void setObjSat(Interface_Sat objSat) {
		this.objSat = objSat;
	}

	/**
	 * Cached per Sat instance, so reopening communication with brand SATCR keeps the same object.
	 */
	private SatCr satCr = null;

	/**
	 * EPSON and DIMEP are built from the caller's context and driver object. URANO, TELLEVIA and
	 * SATCR are built only from the stored context.
	 */
	private void fnIdentificarSAT(Context contexto, SatGerLib satGertec,
			DLLSATSERIAL satUrano, DimepSat satDimep)
			throws TelleviaException {

		String sXML;

		sXML = pesquisarValor("CONFIGURACAO\\marcaSAT",
				2, context);

		// An unlisted brand throws erro -99. SatCr is kept and
		// reused across calls, while the other brands are rebuilt each time.
		switch (sXML) {

			case "EPSON":
				setObjSat(new EPSON(contexto, satGertec));
				break;

			case "SATCR":
				if (satCr == null) {
					satCr = new SatCr(context);
				}
				setObjSat(satCr);
				break;

			case "URANO":
				setObjSat(new Urano(context));
				break;

			case "TELLEVIA":
				setObjSat(new Tellevia(context));
				break;

			case "DIMEP":
				setObjSat(new Dimep(contexto, satDimep));
				break;

			default:
				throw new TelleviaException(-99, "Erro encontrado: marca SAT invalida [ " + sXML + " ]");
		}
	}

	public Layout getObjLayout() {
		return objLayout;

	}

	public void setObjLayout(Layout objLayout) {
		this.objLayout = objLayout;
	}

	public int fnEnviarXML_SAT(String pszTmpArqRet, Context contaux,
			int ttyFLAG) throws TelleviaException {

		return fnEnviarXML(pszTmpArqRet, contaux, ttyFLAG);
	}

	/**
	 * The brand is identified again on every open, so a changed marcaSAT setting takes effect at
	 * the next call. The result is whatever the chosen implementation's abreComunicacao returns.
	 */
	public boolean abrirComunicacao(Context contexto, SatGerLib satGertec,
			DLLSATSERIAL satUrano, DimepSat satDimep)
			throws TelleviaException {
		try {

			fnIdentificarSAT(contexto, satGertec, satUrano, satDimep);
			return getObjSat().abreComunicacao(contexto);

		} catch (TelleviaException e) {
			throw e;
		}
	}

	public String enviarDados(String dados, int tipoGerenciar)
			throws TelleviaException {
		try {

			return getObjSat().enviaDados(dados, tipoGerenciar);

		} catch (TelleviaException e) {
			throw e;
		}
	}

	public String getCodAvisoErro() throws TelleviaException {
		try {
			return getObjSat().getCodAvisoErro();
		} catch (TelleviaException e) {
			throw e;
		}
	}

	public String getMsgAvisoErro() throws TelleviaException {
		try {
			return getObjSat().getMsgAvisoErro();
		} catch (TelleviaException e) {
			throw e;
		}
	}

	/**
	 * The XML declaration line is stripped so that the file and the device get only the document
	 * body. The old EnvioSAT.xml is deleted before the new one is written.
	 */
	public String cancelarUltimaVenda(String chave) throws TelleviaException {
		try {
			// pega o xml
			String xml = gerarXmlCancelamentoUltimaVenda(chave);

			String strStrRemover = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
			xml = xml.replace(strStrRemover, "");

			apagarArquivo("EnvioSAT.xml", context);
			gerarArquivo(xml, "EnvioSAT.xml", context);
			return getObjSat().cancelaUltimaVenda(xml);
		} catch (TelleviaException e) {
			throw e;
		}
	}


	/**
	 * Key handling: "3519…" becomes "CFe3519…" and is saved as chaveConsulta. An empty argument,
	 * or one that already contains "CFe", leaves Chave empty, so the previously stored
	 * chaveConsulta is used instead.
	 */
	public String gerarXmlCancelamentoUltimaVenda(String strChaveConsulta)
			throws TelleviaException {
		final String prefixo = "CFe";

		try {
			String Chave = "";

			if (!strChaveConsulta.isEmpty() && !strChaveConsulta.contains(prefixo))
				Chave = prefixo.concat(strChaveConsulta);

			if (!Chave.isEmpty())
				RegAlterarValor("CONFIGURACAO\\chaveConsulta", Chave, 2, context);
			else {

				Chave = pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
			}

			// Builds CFeCanc > infCFe[chCanc] > ide(CNPJ, signAC, numeroCaixa), emit, dest, total,
			// infAdic. Elements appear in the order they are added here.
			k_2 meuDoc = new k_2();

			l_2 CFeCanc = new l_2("CFeCanc", null);
			meuDoc.a(CFeCanc);

			l_2 infCFe = new l_2("infCFe", null);
			CFeCanc.g.add(infCFe);

			s_2 semNamespace = s_2.d;
			a_2 attr = null;
			// procura o atributo chCanc sem criar a lista de atributos
			if (infCFe.f != null) {
				b_2 atributos = infCFe.f();
				int indice = atributos.a("chCanc", semNamespace);
				if (indice >= 0)
					attr = atributos.a[indice];
			}
			// A missing attribute is created and attached. An existing one only has its value
			// replaced.
			if (attr == null) {
				attr = new a_2("chCanc", Chave,
						semNamespace);
				infCFe.f().a(attr);
			} else
				attr.b(Chave);

			l_2 ide = new l_2("ide", null);
			infCFe.g.add(ide);

			l_2 CNPJide = new l_2("CNPJ", null);
			ide.g.add(CNPJide);

			l_2 signAC = new l_2("signAC", null);
			ide.g.add(signAC);

			l_2 numeroCaixa = new l_2("numeroCaixa", null);
			ide.g.add(numeroCaixa);

			l_2 emit = new l_2("emit", null);
			infCFe.g.add(emit);

			l_2 dest = new l_2("dest", null);
			infCFe.g.add(dest);

			// Only version "0.06" fills dest: 11 characters gives a CPF element, 14 gives a CNPJ
			// element, and "NAO INFORMADO" removes dest. Any other length leaves dest empty, and
			// so do all other versions.
			String strVersao = pesquisarValor("CONFIGURACAO\\VersaoDadosEnt",
					2, context);

			//Se versao 0.06
			if (strVersao.equals("0.06")) {
				String strDoc = pesquisarValor("CONFIGURACAO\\CPF",
						2, context);

				if (strDoc.equals("NAO INFORMADO"))
					infCFe.g.remove(dest);
				else {
					if (strDoc.length() == 11) {
						l_2 CPFdest = new l_2("CPF", null);
						dest.g.add(CPFdest);
						CPFdest.e(strDoc);
					} else if(strDoc.length() == 14) {
						l_2 CNPJdest = new l_2("CNPJ", null);
						dest.g.add(CNPJdest);
						CNPJdest.e(strDoc);
					}
				}
			}

			// The ide children were created empty above and receive their text only now, from the
			// IDENTIFICACAO_CFE section.
			String strVal = pesquisarValor("IDENTIFICACAO_CFE\\CNPJ",
					2, context);
			CNPJide.e(strVal);

			strVal = pesquisarValor("IDENTIFICACAO_CFE\\signAC",
					2, context);
			signAC.e(strVal);

			strVal = pesquisarValor("IDENTIFICACAO_CFE\\numeroCaixa",
					2, context);
			numeroCaixa.e(strVal);

			l_2 total = new l_2("total", null);
			infCFe.g.add(total);

			l_2 infAdic = new l_2("infAdic", null);
			infCFe.g.add(infAdic);

			d_2 xmlwriter = new d_2();

			i1.b_2 opcoes = new i1.b_2();
			opcoes.f = i1.b_2.e_2.NORMALIZE;
			c_2 metodo = c_2.h;
			String encode = metodo == null ? i1.b_2.j : metodo
					.a;
			// An empty encoding name is set as null rather than as an empty string.
			if ("".equals(encode))
				encode = null;
			opcoes.b = encode;
			opcoes.d = true;
			opcoes.e = true;
			xmlwriter.a_5 = opcoes.clone();

			return xmlwriter.a(meuDoc);
		} catch (TelleviaException e) {
			throw e;
		}
	}
	
	/**
	 * Every call replaces objLayout with a fresh Layout. Mode 0 is used here for a sale, while the
	 * cancellation variant uses mode 1.
	 */
	public void gerarArquivoFormatado_Sat(String strPathXML, StringBuffer sFormatado)  throws TelleviaException {
		try {
			setObjLayout(new Layout());
			String sCaminho = pesquisarValor("CONFIGURACAO\\Impressora", 2, context);
			getObjLayout().inicializaProcesso(sCaminho, strPathXML, 0, context);
			getObjLayout().xmlVenda(sFormatado, context);
		} catch (TelleviaException e) {
			throw e;
		}
	}
	
	public void gerarArquivoFormatadoCanc_Sat(String strPathXML, StringBuffer sFormatado)  throws TelleviaException {
		try {
			setObjLayout(new Layout());
			String sCaminho = pesquisarValor("CONFIGURACAO\\Impressora", 2, context);
			getObjLayout().inicializaProcesso(sCaminho, strPathXML, 1, context);
			getObjLayout().xmlCancelamento(sFormatado, context);
		} catch (TelleviaException e) {
			throw e;
		}
	}

	public void GerarXmlAuxiliar() throws TelleviaException {
		try {
			xmlAuxi.GerarXmlAuxiliar(context);		
			} catch (TelleviaException e) {
			throw e;
		}
	}
	
	/**
	 * Worked cases: "3" refreshes the data and returns entry 3. "" or "abc" fails parsing, so erro
	 * is -99. "9" throws inside the try, is caught below with indice 9 ≥ 8, so erro is -99. "-1"
	 * passes the ≤ 7 test, then the array lookup fails, so erro is -99.
	 */
	public String retornarInfoEstendida(String pIndice) throws TelleviaException {
		int indice = 0;
		try {
			indice = Integer.valueOf(pIndice);
			if (indice <= 7)
				preencherInfoRetSAT(context);
			else
				throw new TelleviaException("Parametro invalido ou ponteiro nulo de parametro");
			
            // Only indices up to 7 refresh the SAT return data before the lookup. Invalid,
            // out-of-range or empty arguments map to erro -99 and everything else to erro
            // 0.
            return indicesInfoEstSAT[indice];
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			erro = -99;
			throw new TelleviaException("Parametro invalido ou ponteiro nulo de parametro");
		} catch (TelleviaException e) {
			// With an index from 0 to 7, the only way here is a failure in preencherInfoRetSAT,
			// which gets the generic message and erro 0.
			if( indice >= 8 || pIndice.equals("") ) {
				erro = -99;
				throw new TelleviaException("Parametro invalido ou ponteiro nulo de parametro");
			} else {			
				erro = 0;
				throw new TelleviaException("Erro encontrado durante a execucao do metodo.");
			}
		}
	}

	public int ConsultarStatusOperacional()
			throws TelleviaException {
		try {
			return getObjSat().ConsultarStatusOperacional();
		} catch (TelleviaException e) {
			throw e;
		}
	}


	public String ConsultarStatusOperacionalStr()
			throws TelleviaException {
		try {
			return getObjSat().ConsultarStatusOperacionalStr();
		} catch (TelleviaException e) {
			throw e;
		}
	}

	/**
	 * Every iteration reads the same retWS[9] status, so either every path is handled as accepted
	 * or none is. Codes 100, 101, 102, 109 and 150 delete each non-null local file. Any other code
	 * only sets erro to -1, and that path is not added to the failure list.
	 */
	public void fnVerificaRetornoCont_SAT(int qtdPaths, int iCont, String[] strPathsXML)
			throws TelleviaException {
		int iFalhas = 0;
		int iAux = 0;
		String[] sFalhas = new String[qtdPaths];
		for(int i = 0; i < qtdPaths; i++) {
			try {
				iAux = Integer.parseInt(retWS[9].toString());
				if(!((iAux == 100)
						|| (iAux == 101)
						|| (iAux == 102)
						|| (iAux == 109)
						|| (iAux == 150)))
					erro = -1;
				else {
					if(strPathsXML[i] != null)
						fnApagarLocalArquivo(strPathsXML[i], context);
				}
			} catch (TelleviaException e) {
				// There is at most one entry per path, so qtdPaths slots are enough. The exception
				// lists only the filled entries.
				sFalhas[iFalhas] = strPathsXML[i] + "-" + e.getMsg();
				iFalhas++;
			}
		}	

		// For example, two failures produce "a.xml-msg1|b.xml-msg2|", with a trailing separator.
		if (iFalhas > 0) {
			String strFalhas = "";
			for (int i = 0; i < iFalhas; i++)
				strFalhas += sFalhas[i] + "|";

			throw new TelleviaException(
					"Alguma(s) nota(s) nao foram autorizada(s). Chave(s) de acesso(s) e retorno WS: "
							+ strFalhas);
		}
	}
	
	/**
	 * A status query is run when the stored version is empty or still holds the placeholder
	 * "xx.xx".
	 */
	public void fnVersaoDadosEnt_SAT_Tellevia() throws TelleviaException {
		String sVersao;
		sVersao = pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
		if(fnTaVazio(sVersao) || sVersao.equals("xx.xx"))
			ConsultarStatusOperacional();
	}
	

	/**
	 * Indices "1" to "6" each read one stored field, and "5" comes from the PROD section. The
	 * value is copied into the caller's char array. The method returns 1 when a value was found, 0
	 * for null, and any other index raises -99.
	 */
	public int fnInfoEstendida_SAT(String pszIndiceInformacao, char[] pszConteudoIndice)
			throws TelleviaException {
		String retEst = "";
		int res = 0;
		
		try {
			if(pszIndiceInformacao.equals("1"))
				retEst = pesquisarValor("IDENTIFICACAO_CFE\\nNF", 2, context);
			else if(pszIndiceInformacao.equals("2"))
				retEst = pesquisarValor("IDENTIFICACAO_CFE\\nSerie", 2, context);
			else if(pszIndiceInformacao.equals("3"))
				retEst = pesquisarValor("IDENTIFICACAO_CFE\\DataHoraEmissao", 2, context);
			else if(pszIndiceInformacao.equals("4"))
				retEst = pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
			else if(pszIndiceInformacao.equals("5")) {
				retEst = pesquisarValor("PROD\\urlQRCode", 2, context);
			}
			else if(pszIndiceInformacao.equals("6"))
				retEst = pesquisarValor("IDENTIFICACAO_CFE\\vTotalCfe", 2, context);
			else
				throw new TelleviaException(-99, "Erro encontrado: Indice invalido/nulo para InfoEstendida");

			if(retEst != null) {
				fnStringToChar(retEst, pszConteudoIndice);
				res = 1;
			}
		} catch (TelleviaException e) {
			throw e;
		}

		return res;
	}
	
	
	/**
	 * Three input forms are accepted. Inline XML containing "><" is used directly once CRLFs are
	 * removed. A path with "/" is split: "/dados/x/venda.xml" reads file "venda.xml" from
	 * "/dados/x/". A bare name containing ".xml" is read with an empty directory. An empty read
	 * raises -52, and any other input raises -99.
	 */
	private int fnEnviarXML(String pszTmpArqRet, Context contaux, int ttyFLAG)
			throws TelleviaException {
		
		int ret = -1;
		// Paired with fnSairFuncao at the end. An exception leaves before fnSairFuncao runs.
		fnAbrirFuncao("fnEnviarXML_SAT", new String[]{pszTmpArqRet, contaux + "", ttyFLAG + ""});
		try {
			fnAuditar("Verificando XML de envio");
			
			String strPathXML = "";
			String strDocXML = "";
			String strTemp = "";

			String strErroURL = "Erro encontrado: Erros ao gravar/ler em arquivo temporario de XML [ ";
			if (fnTaVazio(pszTmpArqRet)) {
				throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro [ pszPathXML ]");
			}

			if (pszTmpArqRet.contains("><")) {				
				strDocXML = pszTmpArqRet.replace("\r\n", "");
			} else if (pszTmpArqRet.contains("/")) {
				String[] aPathXML = pszTmpArqRet.split("/");
				strPathXML = aPathXML[aPathXML.length - 1];
				strDocXML = fnLerLocalArquivo(strPathXML, pszTmpArqRet.replace(strPathXML, ""), 2, context);
				
				if (fnTaVazio(strDocXML)) {
					strTemp = strErroURL + pszTmpArqRet + " ]";
					throw new TelleviaException(-52, strTemp);
				}
				// The declaration is removed and CRLFs are stripped, so the web service receives
				// the body on a single line.
				strDocXML = strDocXML.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");				
				strDocXML = strDocXML.replace("\r\n", "");
			} else if (pszTmpArqRet.contains(".xml")) {
				
				strDocXML = fnLerLocalArquivo(pszTmpArqRet, "", 2, context);
				
				if (fnTaVazio(strDocXML)) {
					strTemp = strErroURL + pszTmpArqRet + " ]";
					throw new TelleviaException(-52, strTemp);
				}
				strDocXML = strDocXML.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");			
				strDocXML = strDocXML.replace("\r\n", "");			
			} else {
				throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro [ pszPathXML ]");
			}
			
			ret = getComunicacaoWS().fnEnviarXmlSat(strDocXML, contaux, ttyFLAG);
		} catch (TelleviaException e) {
			throw e;
		}

		return fnSairFuncao("fnEnviarXML_SAT", ret);
	}	

}
