package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.StringBuilderAppender;
import br.com.tellevia.framework.mobile.gne.TextJoiner;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.ArgListFormatter;
import br.com.tellevia.framework.mobile.LogParamsFormatter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class NFCe extends Utils
{
	/***********************************************************************
	 * Classe NFe - Ve as funcoes de auxilio para NFe 
	 ***********************************************************************/
	
	private Context context;
	
	PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
	/**
	 * Only the MSGCONT key is read here, and it overrides the closing message.
	 */
	private HashMap<String, String> parametrosAdicionais = new HashMap<String, String>();

	//Gera arquivo de persistencia de estornar maio de pagamento
	public int fnEstornarPagamentoNFCePersistencia(String strMeioPagamentoVelho, String strMeioPagamentoNovo, String strvPag) {		
		int intRetorno = -1;
		String strRetorno = "";
		String strMensagem="";
		String strCodigoPagamentoNovo;
		int intIndiceMeioPagamento;		
		int intIndiceMeioPagEncontrado;			
		double dbTrocoUltiVenda, dbPagAtual;		
		try{
			/** VALIDACAO DE PARAMETROS **/			
			if(strMeioPagamentoNovo.startsWith(";") || strMeioPagamentoNovo.contains(";;") || (strMeioPagamentoNovo.contains(";") && (!strMeioPagamentoNovo.endsWith(";") || !strMeioPagamentoNovo.contains("99")))){
				strMensagem = "Erro no formato da Forma de pagamento";
				throw new TelleviaException(-99, strMensagem);
			}
			strvPag = fnTratarSeparadorDecimais(strvPag);//Tratar separador decimais
			intIndiceMeioPagamento = indicesPagamento(strMeioPagamentoVelho);
			intIndiceMeioPagEncontrado = indicesPagamento(strMeioPagamentoNovo);			
			// Codes are zero-padded to two digits to match stored tPag values, e.g. index 3
			// becomes "03".
			strMeioPagamentoVelho = fnFormatarValor("%02d", intIndiceMeioPagamento);
			strCodigoPagamentoNovo = fnFormatarValor("%02d", intIndiceMeioPagEncontrado);
						
			dbTrocoUltiVenda = Double.parseDouble(pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, context));
			dbPagAtual = Double.parseDouble(strvPag);
			
			// Every payment record with the old code is changed, not just the first.
			for(int i = 1; i <= getContadorPagamento(); i++) {				
				strRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", i+"", "tPag");
				if(strRetorno.equals(strMeioPagamentoVelho)) {
					strRetorno = objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", i+"", "vPag");
					double dbValorTotalAtualPag = Double.parseDouble(strRetorno);
					if(strCodigoPagamentoNovo.equals("99") && strMeioPagamentoNovo.split(";").length > 1) {//Devera ter separador de vetor onde o primeiro e o meio de pagamento e o segundo e o nome 
						String strXPag = strMeioPagamentoNovo.split(";")[1];
						// A record already coded 99 already carries xPag, so only its text is
						// replaced.
						if(strMeioPagamentoVelho.equals("99")) {
							objPersistenciaAuxiliar.fnAlterarValorPersistencia("05", i+"", "xPag", strXPag);
						}
						else {
							// Rebuilding the record is needed because the old line has no xPag
							// tag. Field 2 of the pipe-split line is the XML content, and the key
							// is rebuilt with the padded sequence, e.g. i=1 gives "05|001".
							String strRegistroPag = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", i+"");
							String strConteudoLinha = strRegistroPag.split(Utils.D_PIPE)[2];
							strXPag = "<xPag>"+strMeioPagamentoNovo.split(";")[1]+"</xPag>";
							String strIdentificador="05";
							String strSequencia = fnFormatarValor("%03d", i);
							String strChave = strIdentificador + Utils.D_PIPE + strSequencia;
							
							strConteudoLinha = fnAlterarValorTagXML(strConteudoLinha, "tPag", strCodigoPagamentoNovo);
							// xPag is inserted right before <vPag>, so the stored payment content
							// must contain a <vPag> tag.
							strMensagem = strConteudoLinha.substring(0, strConteudoLinha.indexOf("<vPag>")) + strXPag + strConteudoLinha.substring(strConteudoLinha.indexOf("<vPag>")); 
							// The old line is removed before writing so the payment record is not
							// duplicated under the same key.
							objPersistenciaAuxiliar.fnRemoverLinhaPersistencia("05", strSequencia);
							intRetorno = objPersistenciaAuxiliar.fnGravarPersistencia(strChave, strChave + Utils.D_PIPE + strMensagem,context);
						}
					}
				 	else {
						// Only code 99 carries xPag, so leaving 99 also drops that tag.
						intRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("05", i+"", "tPag", strCodigoPagamentoNovo);
						if(strMeioPagamentoVelho.equals("99")) {
							objPersistenciaAuxiliar.fnRemoverValorPersistencia("05", i+"", "xPag");
						}
					}	
				}
			}			
			// intRetorno stays -1 when no record had the old payment code, which ends in the
			// exception below. Persistence is flushed once, after every matching record was
			// changed.
			if(intRetorno == 1) {
				intRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia(context);
			}
			else {
				throw new TelleviaException(intRetorno, "Erro ao estornar meio pagamento");
			}
			return intRetorno;
		}
		catch(TelleviaException e) {
			throw e;
		}
	}
	
	/*
	 * Gera arquivo de persistencia EnviarCFe (Encerrar NFCe)
	 */
	public int fnEncerrarNFCePersistencia(String strInfoAdic){		

		int intResultado;
		String[] strSaida = new String[1];
		String[] strParametros = new String[1];
		strParametros[0] = "pszInfoAdic";
		int[] intTamanhoMax = new int[1];
		intTamanhoMax[0] = 5000;
		int[] intTamanhoMin = new int[1];
		intTamanhoMin[0] = 0;

		if(fnVerificarEstadoNota(5) == 1) /* Verifica estado da NFCE */
		{
			// Everything from "SUBSTITUIR=" to the end is cut, then ';' is removed from the text.
			// "Obs;SUBSTITUIR=123;1" leaves "Obs" with nNF "123" and serie "1". Both values are
			// required, or dados[1] throws ArrayIndexOutOfBoundsException.
			if(strInfoAdic.contains("SUBSTITUIR=")){
				int iPosicao = strInfoAdic.indexOf("SUBSTITUIR=");
				if(iPosicao != -1){
					String substituir = strInfoAdic.substring(iPosicao);
					if(!Utils.fnTaVazio(substituir)){
						strInfoAdic = strInfoAdic.replace(substituir, "").replace(";", "");
						substituir = substituir.replace("SUBSTITUIR=", "");
						String[] dados = substituir.split("\\;");
						setNNFSubstituicao(dados[0]);
						setSerieSubstituicao(dados[1]);
					}
				}
			}

			// MSGCONT replaces the whole text, after the substitution data was taken.
			if(parametrosAdicionais.containsKey("MSGCONT")){
				strInfoAdic = parametrosAdicionais.get("MSGCONT");
			}
			strSaida[0] = strInfoAdic;
			try
			{
				if (fnValidarParametro(strParametros, strSaida, intTamanhoMin, intTamanhoMax) == 1)
				{
					strSaida[0] = Utils.fnTratarCaracteresEspeciais(strSaida[0], 1);
					strSaida = new String[] { strParametros[0] + Utils.D_CERQUILHA + strSaida[0] };
					intResultado = objPersistenciaAuxiliar.fnGerarPersistencia(strSaida, 6, context);
				}
				else
				{
					// Validation is run again only to get its error code.
					intResultado = fnValidarParametro(strParametros, strSaida, intTamanhoMin, intTamanhoMax);
					throw new TelleviaException(intResultado, "Erro ao validar parametros do encerramento");
				}
			}
			catch (TelleviaException Ex){throw Ex;}
			// State 5 is stored only after the persistence was generated.
			Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "5", 1, context);
		}
		else
		{
			// The state check's own code is carried in the exception.
			intResultado = fnVerificarEstadoNota(5);
			throw new TelleviaException(intResultado, "NFCe fora do estado necessario para encerrar");
		}		
		return intResultado;
	}

	/*
	 * Gera arquivo de persistencia EnviarCFe (Encerrar NFCe) com informacao adicional e informacao ao fisco
	 */
	public int fnEncerrarNFCeConfigMsgPersistencia(String[] strMensagens){

		int intResultado;
		String[] strParametros = new String[2];
		strParametros[0] = "pszInfoAdic";
		strParametros[1] = "pszInfoFisco";
		int[] intTamanhoMax = new int[2];
		// Info adicional allows up to 2000 characters and info fisco up to 5000. Both may be
		// empty.
		intTamanhoMax[0] = 2000;
		intTamanhoMax[1] = 5000;
		int[] intTamanhoMin = new int[2];
		intTamanhoMin[0] = 0;
		intTamanhoMin[1] = 0;

		if(fnVerificarEstadoNota(5) == 1) /* Verifica estado da NFCE */
		{
			// The caller's array is changed in place and needs at least two entries.
			if(strMensagens[0].contains("SUBSTITUIR=")){
				int iPosicao = strMensagens[0].indexOf("SUBSTITUIR=");
				if(iPosicao != -1){
					String substituir = strMensagens[0].substring(iPosicao);
					if(!Utils.fnTaVazio(substituir)){
						strMensagens[0] = strMensagens[0].replace(substituir, "").replace(";", "");
						substituir = substituir.replace("SUBSTITUIR=", "");
						String[] dados = substituir.split("\\;");
						setNNFSubstituicao(dados[0]);
						setSerieSubstituicao(dados[1]);
					}
				}
			}

			if(parametrosAdicionais.containsKey("MSGCONT")){
				strMensagens[0] = parametrosAdicionais.get("MSGCONT");
			}
			try
			{
				if (fnValidarParametro(strParametros, strMensagens, intTamanhoMin, intTamanhoMax) == 1)
				{
					// O ultimo parametro nao passa pelo tratamento de caracteres especiais
					for(int i = 0; i < strMensagens.length - 1; i++) {
						strMensagens[i] = Utils.fnTratarCaracteresEspeciais(strMensagens[i], 1);
					}
					String[] strSaida = new String[strMensagens.length];
					strSaida[0] = strParametros[0] + Utils.D_CERQUILHA + strMensagens[0];
					strSaida[1] = strParametros[1] + Utils.D_CERQUILHA + strMensagens[1];
					intResultado = objPersistenciaAuxiliar.fnGerarPersistencia(strSaida, 6, context);
				}
				else
				{
					intResultado = fnValidarParametro(strParametros, strMensagens, intTamanhoMin, intTamanhoMax);
					throw new TelleviaException(intResultado, "Erro ao validar parametros do encerramento");
				}
			}
			catch (TelleviaException Ex){throw Ex;}
			Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "5", 1, context);
		}
		else
		{
			intResultado = fnVerificarEstadoNota(5);
			throw new TelleviaException(intResultado, "NFCe fora do estado necessario para encerrar");
		}
		return intResultado;
	}


	/**
	 *  Gera o XML de envio da NFCe e grava o arquivo EnvioWS.xml
	 *  de acordo com a flag tipo:
	 *  - tipo = 1 -> Gera XML para envio normal;
	 *  - tipo = 2 -> Gera XML para envio por contingencia.
	 * */
	public String fnGerarXMLEnvio(int tipo)
	{
		StringBuffer xmlCompleto = new StringBuffer("");
		String strXml = "";
		if(tipo == 1) {
			//recebe a chave de acesso
			String strChAcesso = montarChaveAcesso();		
			String strAux = strChAcesso.substring(strChAcesso.length()-1,  strChAcesso.length());//Pega digito verificador
			setInfoEstendida(3, strChAcesso);

			String strId = "NFe" + strChAcesso;
			String iVersao;
			String cVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
			// "15002" maps to "3.10", numeric values from 400 up map to "4.00", and others pass
			// through. A non-numeric value makes parseInt throw.
			if(cVersaoNT.equals("15002"))
				iVersao = "3.10";
			else if(Integer.parseInt(cVersaoNT) >= 400 )
				iVersao = "4.00";
			else
				iVersao = cVersaoNT;

			xmlCompleto.append("<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">")
					.append(LogParamsFormatter.format("<infNFe Id=\"", strId, "\" versao=\"", iVersao, "\">"));

			// Horário de Verão
			Calendar gc = new GregorianCalendar();
			long TempoTotal = System.currentTimeMillis();
			TimeZone tz = gc.getTimeZone();
			// Offset in whole hours, e.g. UTC-3 gives -3. "%03d" then yields "-03", so dhEmi ends
			// in "-03:00".
			int nLimitHora = tz.getOffset(TempoTotal) / 3600000;//Horário de verão

			String strDataEmi = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
			strDataEmi = strDataEmi.replace(" ", "T");
			strDataEmi = strDataEmi + String.format("%03d", nLimitHora) + ":00";

			String strNfc = pesquisarValor("IDE\\cNF", 1, context);
			objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "dhEmi", strDataEmi);
			objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "cDV", strAux);
			objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "cNF", strNfc);
			objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "dhCont", strDataEmi);

			String cTpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);

			//O substring abaixo retorna apenas a tag <ide> toda, pois o retorno da linha contem a linha inteira com os dados de Id e Chave de acesso.
			strXml = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("01", "").split("\\" + Utils.D_PIPE, 2)[1];
			String strNumero;

			// With SerieContingencia "S", serie and nNF are replaced only when the series check
			// returns 1. Otherwise the persisted values stay.
			if( pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context).equals("S")) {
				strNumero   = pesquisarValor("IDE\\Serie", 1, context);
				if(fnVerificarSeries("Serie", strNumero) == 1){
					strXml = fnAlterarValorTagXML(strXml, "serie", strNumero);
					strNumero = pesquisarValor("IDE\\nNF", 1, context);
					strXml = fnAlterarValorTagXML(strXml, "nNF", strNumero);
				}
			}
			else {
				strNumero = pesquisarValor("IDE\\nNF", 1, context);
				strXml = fnAlterarValorTagXML(strXml, "nNF", strNumero);
			}

			xmlCompleto.append(strXml);

			String strRegistro;
			// x walks every item slot while y counts only non-empty ones, so nItem stays
			// contiguous. With slots 1 and 3 filled, nItem is 1 and 2.
			for(int x = 1, y = 1 ; x <= getContadorItens(); x++)
			{
				strRegistro = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", x + "");
				if(!Utils.fnTaVazio(strRegistro)){
					strXml = strRegistro.split("\\" + Utils.D_PIPE, 3)[2];
					// In environments 2 and 3 only the first written item gets the homologation
					// xProd text.
					if(y == 1) {
						//Envia xProd Errado para somente um produto, tratar outras demanda para outros cenarios!
						if(cTpAmb.equals("2") || cTpAmb.equals("3")){
							strXml = fnAlterarValorTagXML(strXml, "xProd", "NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
						}
					}
					strNumero = "<det nItem=\"" + y + "\">";
					xmlCompleto.append(strNumero).append(strXml).append("</det>");
					y++;
				}
			}
			strXml = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("03", "");
			strXml = strXml.split("\\" + Utils.D_PIPE, 2)[1];
			xmlCompleto.append(strXml);	
			
			strXml = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("04", "");
			if(!Utils.fnTaVazio(strXml)){
				strXml = strXml.split("\\" + Utils.D_PIPE, 2)[1];
				xmlCompleto.append(strXml);
			}
			else{
				// Without a record 04, freight defaults to modFrete 9.
				xmlCompleto.append("<transp><modFrete>9</modFrete></transp>");
			}

			// Version 4.00 wraps all payments in a single <pag>. Older versions wrap each payment
			// separately.
			if(iVersao.matches("4\\.?00")) {
				xmlCompleto.append("<pag>");
				for(int x = 1; x <= getContadorPagamento(); x++){
					strXml = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", x + "").split("\\" + Utils.D_PIPE, 3)[2];
					xmlCompleto.append(strXml);
				}
				xmlCompleto.append("</pag>");
			}
			else {		
				for(int x = 1; x <= getContadorPagamento(); x++)
				{
					strXml = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", x + "").split("\\" + Utils.D_PIPE, 3)[2];
					xmlCompleto.append("<pag>").append(strXml).append("</pag>");
				}
			}

			strXml = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("06", "");
			strXml = strXml.split("\\" + Utils.D_PIPE, 2)[1];
			xmlCompleto.append(strXml);

			xmlCompleto.append("</infNFe>").append("</NFe>");//Body	

			strXml = Utils.retirarAcentuacao(xmlCompleto.toString());
			String strQRCode;

			// With VersaoNT "0" no QR code is appended.
			if(!cVersaoNT.equals("0") ) {
				String versaoQRCode = pesquisarValor("CONFIGURACAO\\VersaoQRCode", 1, context);

				// Only "2" or "2.00" selects the NT2 QR code generator.
				if(versaoQRCode.matches("2\\.00") || versaoQRCode.matches("2")) {
					//QR CODE 2.00
					strQRCode = fnGerarQRCodeNT2(strXml);
				}
				else {
					strQRCode = fnGerarQRCodeNT(strXml);	
				}
				strXml = xmlCompleto.toString().replace("</NFe>", strQRCode + "</NFe>");
			}
		}

		else if(tipo == 2) {  // Gerar XML Contigencia OffLine

			// Contingency reuses the full tipo 1 build, which also rewrites record 01 and writes
			// EnvioWS.xml once before the final write below.
			String strTempXML = fnGerarXMLEnvio(1);
			String strAux;
			String strRegistro;
			String strNumero;
			String strQRCode;

			strAux = "<dhCont>";
			Calendar gc = new GregorianCalendar();
			TimeZone tz = gc.getTimeZone();
			int nLimitHora = tz.getOffset(System.currentTimeMillis()) / 3600000;		
			String strDataEmi = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
			strAux += strDataEmi.replace(" ", "T") + String.format("%03d", nLimitHora) + ":00" + "</dhCont>";				
			String strJust = "<xJust>" + pesquisarValor("IDE\\xJust", 1, context) + "</xJust>";           
			strRegistro = fnRetornarValorTagXML(strTempXML, "ide");
			// dhCont and xJust are appended after the existing ide content.
			strRegistro = TextJoiner.join(strRegistro, strAux, strJust);

			if( pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context).equals("S")){

				strNumero = pesquisarValor("IDE\\ctgSerie", 1, context);   
				if(fnVerificarSeries("ctgSerie", strNumero) == 1){ 
					strRegistro = fnAlterarValorTagXML(strRegistro, "serie",  strNumero);
					strAux = pesquisarValor("IDE\\ctgNNF", 1, context);   
					strRegistro = fnAlterarValorTagXML(strRegistro, "nNF", strAux);
				}
			}

			strTempXML = fnAlterarValorTagXML(strTempXML, "ide",  strRegistro);
			strRegistro = "9";
			// tpEmis 9 marks offline contingency emission.
			strTempXML  = fnAlterarValorTagXML(strTempXML, "tpEmis", strRegistro);
			// The check digit comes from the access key stored as info 3 by the tipo 1 build.
			strAux = getInfoEstendida(3);
			strRegistro = strAux.substring(strAux.length() - 1, strAux.length());	
			strTempXML =  fnAlterarValorTagXML(strTempXML, "cDV", strRegistro);

			String cVersaoNT;
			cVersaoNT =  pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);//Pega versão notas técnicas
			if(cVersaoNT.equals("15002"))
				cVersaoNT = "3.10";
			else if(Integer.parseInt(cVersaoNT) >= 400)
				cVersaoNT = "4.00";
			// The body is cut between the versao attribute and </infNFe>, so cVersaoNT must be
			// mapped exactly as in tipo 1. infNFe is then rebuilt around it.
			int iIndexXML = strTempXML.indexOf("=\"" + cVersaoNT + "\">");
			String strBody = strTempXML.substring(iIndexXML + ("=\"" + cVersaoNT + "\">").length(), strTempXML.indexOf("</infNFe>"));

			strXml = ArgListFormatter.format(
					"<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe Id=\"",
					"NFe" + strAux, "\" versao=\"", cVersaoNT, "\">")
					.append(strBody)
					.append("</infNFe></NFe>").toString();

			strXml = Utils.retirarAcentuacao(strXml);
			if(!cVersaoNT.equals("0"))
			{
				String versaoQRCode = pesquisarValor("CONFIGURACAO\\VersaoQRCode", 1, context);
	
				if(versaoQRCode.matches("2\\.00") || versaoQRCode.matches("2")) {
					//QR CODE 2.00
					strQRCode = fnGerarQRCodeNT2(strXml);
				}
				else {
					strQRCode = fnGerarQRCodeNT(strXml);	
				}
				strXml = strXml.replace("</NFe>", strQRCode + "</NFe>");
			}
		}

		// Info 1, 2 and 5 are read from the final XML, so contingency series and number are the
		// ones reported.
		String strVNF = Utils.fnRetornarValorTagXML(strXml, "vNF");
		String strNNF = Utils.fnRetornarValorTagXML(strXml, "nNF");
		String strSerie = Utils.fnRetornarValorTagXML(strXml, "serie");

		//Gera a infoEstendida
		setInfoEstendida(1, strVNF);
		setInfoEstendida(2, strNNF);
		setInfoEstendida(5, strSerie);
		// Any previous file is deleted before writing.
		apagarArquivo("EnvioWS.xml", context);
		gerarArquivo(strXml, "EnvioWS.xml", context);

		return strXml;
	}

	/**
	 * Retorna o arquivo para efetuar o Cancelamento da NFC-e.    */
	public String fnGerarXMLCancelamento(String pszNumeroNota,
			String pszSerieNota,
			String pszChaveAcesso,
			String pszInsEstadual,
			String pszMsgCancel,
			boolean bSeparador)
	{

		StringBuffer body = new StringBuffer();
		String strCNPJ = "";
		String strambiente = "";
		/* Montagem do XML de cancelamento */

		body.append("<EnvioEvento><ModeloDocumento>NFCe</ModeloDocumento><Versao>1.00</Versao><Evento><NtfCnpjEmissor>");
		strCNPJ = pesquisarValor("EMIT\\CNPJ", 1, context);
		strambiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
		// Environment 3 is sent as 2.
		if(strambiente.equals("3")) {
			strambiente = "2";
		}

		int nSerie;
		int nNota;

		if(!(Utils.fnTaVazio(pszChaveAcesso))){//caso exista a chave de acesso sera montado a nota a partir dela
			// Series is taken from key positions 22-24 and number from 26-33 (zero-based), so the
			// key needs at least 34 characters. parseInt drops leading zeros, e.g. "001" becomes
			// 1.
			String strSerie = pszChaveAcesso.substring(22, 25);	
			String strNota = pszChaveAcesso.substring(26,34);

			nSerie = Integer.parseInt(strSerie);
			nNota = Integer.parseInt(strNota);
		}
		else{
			nSerie = Integer.parseInt(pszSerieNota);
			nNota = Integer.parseInt(pszNumeroNota);
		}

		// Horário de Verão
		Calendar gc = new GregorianCalendar();
		gc.setTimeZone(TimeZone.getDefault());
		TimeZone tz = gc.getTimeZone();
		// Whole-hour offset with "-" padded, e.g. -3 becomes "-03:00".
		String strTemp = String.valueOf((tz.getOffset(gc.getTimeInMillis()) / 3600000)).replace("-", "-0") + ":00";

		String strDataEmi = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
		String strHoraEmi = new SimpleDateFormat("HH").format(new Date(System.currentTimeMillis()));
		String strMinutosEmi = new SimpleDateFormat("mm").format(new Date(System.currentTimeMillis()));

		// Horario do evento: 5 segundos antes do horario atual
		int nSegundosEmi = Integer.valueOf(new SimpleDateFormat("ss").format(new Date(System.currentTimeMillis())));
		if(nSegundosEmi < 5) {
			nSegundosEmi = (nSegundosEmi - 5) + 60;

			int minuto = Integer.valueOf(strMinutosEmi);
			int hora = Integer.valueOf(strHoraEmi);
			if(minuto == 0) {
				minuto = 59;
				hora = (hora - 1);
			}
			else {
				minuto = minuto - 1;  
			}

			strDataEmi = StringBuilderAppender.append(strDataEmi, "T")
					.append(fnFormatarValor("%02d", Integer.valueOf(hora))).append(":")
					.append(fnFormatarValor("%02d", Integer.valueOf(minuto))).append(":")
					.append(fnFormatarValor("%02d", Integer.valueOf(nSegundosEmi))).toString();
		}
		else {
			strDataEmi = strDataEmi + "T" + 
					strHoraEmi + ":" +
					strMinutosEmi + ":" +	
					fnFormatarValor("%02d", Integer.valueOf(nSegundosEmi - 5));
		}

		body.append(strCNPJ).append("</NtfCnpjEmissor><NtfNumero>").
		append(nNota).append("</NtfNumero><NtfSerie>").append(nSerie).
		append("</NtfSerie><tpAmb>").append(strambiente).append("</tpAmb>");	

		if(!Utils.fnTaVazio(pszChaveAcesso))
			TagWriter.write(body, "<ChaAcesso>", pszChaveAcesso, "</ChaAcesso>");

		TagSequenceWriter.write(body, "<EveInf><EveDh>",
				strDataEmi,
				"</EveDh><EveFusoHorario>",
				strTemp)
		.append("</EveFusoHorario><EveTp>110111</EveTp>")
		.append("<EvenSeq>1</EvenSeq><Evedet><EveDesc>Cancelamento</EveDesc>");

		if(!Utils.fnTaVazio(pszMsgCancel))
			TagWriter.write(body, "<EvexJust>", pszMsgCancel, "</EvexJust>");
		else
			body.append("<EvexJust>Cancelamento de NFCe</EvexJust>");

		// EvenProt is written only when bSeparador is false and pszInsEstadual is not empty.
		if((bSeparador != true) &&(!(Utils.fnTaVazio(pszInsEstadual))))
			TagWriter.write(body, "<EvenProt>", pszInsEstadual, "</EvenProt>");

		body.append("</Evedet></EveInf></Evento></EnvioEvento>");	

		String xml = body.toString();			

		String strLocalArquivo = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, context);	
		// The previous cancellation file is removed before the new one is saved under
		// LocalArquivos.
		fnApagarLocalArquivo("XMl_Cancelamento.xml", context);
		fnGravarLocalArquivo(xml, "XMl_Cancelamento", ".xml", strLocalArquivo, 1, context);//salva o xml de cancelamento

		return xml;
	}


}
