package br.com.tellevia.framework.mobile;
import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.util.regex.Pattern;

/**
 * Emits NFC-e documents through the web service and switches to online or offline contingency when
 * sending fails. Result codes travel both as return values and inside TelleviaException.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
	/*****************************************************************
	 * Declaracao de objetos de uso geral
	 *****************************************************************/
	private AComunicacao comm;
	private Context context;
	private boolean iniciadoNFCe = false;

	private StringBuilder nomeImpressora_Nfce;
	private StringBuilder tipoAmbiente_Nfce;
	private StringBuilder empCK_Nfce;
	private StringBuilder empPK_Nfce;
	private StringBuilder empCO_Nfce;
	private NFCe nf;
	
	private boolean contingenciaOffline = false;
	private boolean contingenciaOnline = false;
	
	// Trata a excecao devolvida pelo web service e decide entre erro, contingencia online ou offline
	private int fnVerificarExceptionWS(Exception e, boolean ctgOff) {		
		int result = 0;
		log(1, "Verificando erro ao emitir a nota");
		log(16, ExceptionMessageFormatter.formatar(e, new StringBuilder("Exception retornada para tratamento = ")));
		
		String positon = "(.*?)Unable to resolve host(.*?)";
				
		// An emitter in SP never enters contingency. This runs before any reconnect attempt or
		// message matching.
		if(Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context).equals("SP"))
			throw new TelleviaException(-301,"Erro encontrado: Emissao em contingencia bloqueada para o emitente (SP)");
		
		String erroMSG = e.toString();
		
		// Reconnect failures are ignored here, because the exception text below still decides the
		// outcome.
		if(! comm.isConnected()){
			try {
				Thread.sleep(300);
				comm.iniciar();
			}
			catch (Exception eReconnect) {}
		}
		
		// When ctgOff is false, a host-resolution failure surfaces as -14 with the original
		// message. When it is true, offline contingency runs and always ends in a throw.
		if(Pattern.compile(positon).matcher(erroMSG).find()){
			if(ctgOff) {
				contingenciaOffline = true;

				result = fnIniciarContingencia(-14, "");
				throw new TelleviaException(result,"Encerramento realizado em contingencia offline");
			}

			throw new TelleviaException(-14,erroMSG);
		}
		
		if(erroMSG.contains("Encerramento com descarte gerado"))
			throw new TelleviaException(7, erroMSG);

		// These comparisons are exact and order-sensitive. An HTTP 500 is the only case that
		// returns 1 without throwing.
		if(ctgOff && (erroMSG.equals("illegal property: Documentos"))) {
			throw new TelleviaException(-1, "NFCe nao autorizada");
		}

		else if(erroMSG.equals("HTTP request failed, HTTP status: 500")) {
			result = 1;
		}

		else if(erroMSG.contains("NFCe não autorizada")) {
			throw new TelleviaException(-1, erroMSG);
		}
		
		else if(erroMSG.equals("HTTP request failed, HTTP status: 404")) { 
			if(ctgOff) {
			contingenciaOffline = true;
			
			result = fnIniciarContingencia(-14,"");
			throw new TelleviaException(result,"Encerramento realizado em contingencia offline");
			}
			
			throw new TelleviaException(-14,erroMSG);
		}
		
		else if( (e.toString().contains("Read timed out"))
				|| ( e.toString().contains("I/O error during system call, Connection timed out"))
				|| ( e.toString().contains("timeout"))) {

			if( getTipoEnvio().equals("CANC")){
				log(16, "TIMEOUT do servidor, resposta nao encontrada");
				String xmlCanc = 		Utils.fnLerLocalArquivo("XMl_Cancelamento.xml",
						Utils.pesquisarValor( "CONFIGURACAO\\LocalArquivos", 1, context), 1, context);

				String valor = Utils.fnRetornarValorTagXML(xmlCanc, "NtfNumero");
				String valor2 = Utils.fnRetornarValorTagXML(xmlCanc,"NtfSerie");
				String chave = Utils.fnRetornarValorTagXML(xmlCanc,"ChaAcesso");
				String just = Utils.fnRetornarValorTagXML(xmlCanc,"EvexJust");
				result =  tCFCancelarOffLine_NFCe(valor, valor2, chave, just);
				// A successful offline cancel (1) is reported as -16.
				if (result == 1)
					result = -16;
				log(16, "Cancelamento gerado em contingencia offline");
			}
			else {
				// If the note is already being sent in offline contingency, the timeout is not
				// handled again and -16 is returned.
				if (!nf.bEnvioContingenciaOffline) {
					log(16, "TIMEOUT do servidor, resposta nao encontrada");
					contingenciaOnline = true;

					String v1 = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
					String v2 = Utils.pesquisarValor("IDE\\nNF", 1, context);
					String v3 = Utils.pesquisarValor("IDE\\Serie", 1, context);
					String v4 = Utils.pesquisarValor("IDE\\tpEmis", 1, context);
					String v5 = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context);

					// With NaoReenvioCont at 1, a note already marked tpEmis 9 is written to the
					// contingency file. Otherwise a temporary discard file is written, tpEmis is
					// set to 9 and result becomes 7.
					if (Utils.pesquisarValor("NFCE\\NaoReenvioCont", 1, context).equals("1")) {
						if (v4.equals("9")) {
							nf.fnIniciarContingencia(true);
							log(16, "Gravando arquivo em contingencia");
							result = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",
									"OFFLINE", 48, 1,
									new StringBuffer(), nomeImpressora_Nfce.toString(), "");

						} else {
							log(16, "NaoReenvioCont [ 1 ]");

							String vDescarte = nf.fnGerarDescarte(v2, v3);

							nf.fnCriptografarContOff(vDescarte, "DescarteNum" + v2 + v3 + ".tmp", v1);

							log(16, DescarteLogFormatter.formatar(new StringBuilder("Gerando descarte temporario para nota "), v2, " da serie ", v3));

							Utils.RegAlterarValor("IDE\\tpEmis", "9", 1, context);

							result = 7;
						}

						if (v5.equals("1")) {
							log(16, "Numeracao Automatica [ 1 ]");
							// nNF must be numeric, or Integer.valueOf throws. For example, nNF
							// "41" is stored back as "42".
							int v = Integer.valueOf(v2).intValue() + 1;
							Utils.RegAlterarValor("IDE\\nNF", IntegerTextFormatter.formatar("", v), 1, context);
							log(16, "Numero da proxima nota [ " + v + " ]");
						}
					} else {
						int numNota;
						// For tpEmis 1, the substitution parameters are saved in a file named
						// after the access key. v2 is reused to hold that key.
						if (v4.equals("1")) {
							String vtecXML = ClosingParenLogFormatter2.formatar(ArgListFormatter.formatar("<SubstituirDocumento><CNPJ_emit>", v1, "</CNPJ_emit><nNF>", v2, "</nNF><serie>"), v3, "</serie></SubstituirDocumento>");

							// With SerieContingencia "N" and automatic numbering both on, nNF
							// advances twice. For example, 41 becomes 42 here and 43 below.
							if (Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context).equals("N")) {
								int v = Integer.valueOf(v2).intValue() + 1;
								Utils.RegAlterarValor("IDE\\nNF", IntegerTextFormatter.formatar("", v), 1, context);
								numNota = v;
								log(16, "Alterando o numero da nota para geracao em contingencia..");
							} else {
								numNota = Integer.valueOf(v2);
							}

							String v = nf.fnIniciarContingencia(true);
							log(16, "Gerado arquivo de contingencia");
							log(16, LogCallFormatter.formatar("XML gerado em contingencia [ ", v, " ]"));

							v2 = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context);

							nf.fnCriptografarContOff(vtecXML, v2 + ".ctgParam", v1);
							log(16, "Gerado arquivo com parametros de substituicao de nota");
						} else {
							numNota = Integer.valueOf(v2);
							nf.fnIniciarContingencia(true);
							log(16, "Gravando arquivo em contingencia");
						}

						if (v5.equals("1")) {
							log(16, "Numeracao Automatica [ 1 ]");
							int v = numNota + 1;
							Utils.RegAlterarValor("IDE\\nNF", IntegerTextFormatter.formatar("", v), 1, context);
							log(16, "Numero da proxima nota [ " + v + " ]");
						}

						result = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",
								"OFFLINE", 48, 1,
								new StringBuffer(), nomeImpressora_Nfce.toString(), "");

						// Cleared so later calls do not treat the next note as online contingency.
						contingenciaOnline = false;
					}

					// AvisoContingencia turns a successful result of 1 into 5.
					if (Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, context).equals("1") && result == 1)
						result = 5;

					// This path always ends in a throw, even when generation succeeded. The code
					// travels in the exception.
					throw new TelleviaException(result, "Encerramento realizado em Contingencia Offline devido Timeout de conexao");
				} else {
					result = -16;
				}
			}
		}
		else if ( (erroMSG.contains("O Stream nao pode ser fechado corretamente"))
				|| (erroMSG.contains("SSL handshake aborted"))){
			contingenciaOffline = true;
			
			result = fnIniciarContingencia(-14, "");
			throw new TelleviaException(result,"Encerramento realizado em contingencia offline");
		}
				
		else if( Pattern.compile("O parametro de (.*?) esta vazia ou (.*?)").matcher(e.toString()).find() ) {
			result = -99;
		}
							
		else if(ctgOff) {
			if((Pattern.compile("(.*?)SocketTimeoutException(.*?)").matcher(e.toString()).find())) {
				contingenciaOffline = true;
				
				result = fnIniciarContingencia(-14, "");
				throw new TelleviaException(result,"Encerramento realizado em contingencia offline");
			}
			
			else if(Pattern.compile("(.*?)Network is unreachable(.*?)").matcher(e.toString()).find()) {
				contingenciaOffline = true;
				
				result = fnIniciarContingencia(-14, "");
				throw new TelleviaException(result,"Encerramento realizado em contingencia offline");
			}
			else {
				if(Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, context).equals("1"))
					 result = 3;
				else result = 1;
				
				throw new TelleviaException(result,"Encerramento realizado em contingencia online");
			}
		}
		else result =  -14;

		return result;
	}
	
	private String[] envioWSDadosXMLAuxiliar(String strXML ,String strChaveNFe,
			String[] strRetorno, boolean gerarInfoEstendida, boolean gravarInfo){
		
		try{
			if (!iniciadoNFCe)
				construtorNFCe();
			
			// The buffer is NUL-padded. trim() drops the padding because it removes every char at
			// or below space.
			final char emissor[] = new char[100];
			String[] arrEntrada = new String[1];
			int ambiente;
			
			arrEntrada[0] = strXML;
			
			memorizarInformacoesEnvioNfce();
			
			ambiente = Integer.valueOf(tipoAmbiente_Nfce.toString()).intValue();
			
			Utils.retornarValorTag("CONFIGURACAO\\Emissor", emissor, 1, context);

			if(new String(emissor).trim().equals("ELGIN")){
				String strCosultaXML = "<Consulta>";
				
				// For the ELGIN emitter, query documents (containing "<Consulta>") are not sent at
				// all.
				if(!arrEntrada[0].contains(strCosultaXML))
					wsEnviarCupomNFCeElgin(arrEntrada, 
							empPK_Nfce.toString(), 
							empCO_Nfce.toString(),
							empCK_Nfce.toString(), 
							strChaveNFe, 
							"1.0", 
							1, 
							strRetorno, 
							ambiente,
							gerarInfoEstendida,
							gravarInfo);
			}
			else
				wsEnviarCupomNFCe(arrEntrada, 
						empPK_Nfce.toString(), 
						empCO_Nfce.toString(),
						empCK_Nfce.toString(), 
						strChaveNFe, 
						"1.0", 
						1, 
						strRetorno, 
						ambiente,
						gerarInfoEstendida,
						gravarInfo);
			
			String strConsultaXML = "<Consulta>";
			String strFimConsultaXML = "</Consulta>";
			// Extended info is filled only for documents that are not queries.
			if(gerarInfoEstendida && (!strXML.contains(strConsultaXML) && !strXML.contains(strFimConsultaXML)))
				nf.fnPreencherInfoEstendida();
		
			return strRetorno;
		}
		catch (TelleviaException e) {
			throw e; 
		}
	}
	
	private String[] envioWSDadosXMLAuxiliar(String[] strXML ,String strChaveNFe, int nQtdCFe, boolean gerarInfoEstendida, boolean gravarInfo){
		
		try{
			if (!iniciadoNFCe)
				construtorNFCe();
				
			int ambiente;
			
			// nQtdCFe must be at least 1 when gerarInfoEstendida is set, since only arrRet[0] is
			// parsed.
			String[] arrRet = new String[nQtdCFe];
						
			memorizarInformacoesEnvioNfce();
			
			ambiente = Integer.valueOf(tipoAmbiente_Nfce.toString()).intValue();
						
			wsEnviarCupomNFCe(strXML, 
							empPK_Nfce.toString(), 
							empCO_Nfce.toString(),
							empCK_Nfce.toString(), 
							strChaveNFe, 
							"1.0", 
							nQtdCFe, 
							arrRet, 
							ambiente,
							gerarInfoEstendida,
							gravarInfo);
				
			if(gerarInfoEstendida) {
				nf.preencherInfoRetWS(arrRet[0], ambiente, 1, context);
			  	
			  	// An empty protocol is not stored, so a previously saved value stays in place.
			  	if (!Utils.retWS[1].equals(""))
			  		Utils.RegAlterarValor("NFCE\\ProtocoloAutorizacao", Utils.retWS[1] , 1, context);
			}
		  	
			return arrRet;
		}
		catch (TelleviaException e) {
			throw e; 
		}
	}
	
	private int fnIniciarContingencia(int erro, String xml) {
		if(Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context).equals("SP"))
			throw new TelleviaException(-301,"Erro encontrado: Emissao em contingencia bloqueada para o emitente (SP)");

		// 108 and 109 lead to online contingency and -14 to offline. Any other code returns -1.
		switch(erro) {
			case 108:
				return fnTratarContingenciaOnline(108, xml);
			case 109:
				return  fnTratarContingenciaOnline(109, xml);
			case -14:
				return fnTratarContingenciaOffline();
			default: return -1;
		}
	}
	
	private int fnTratarContingenciaOffline() {
		log(16, "Iniciando emissao em contingencia Offline");
		if (!iniciadoNFCe) construtorNFCe();
		
		int result = 0;
		String[] pXML = new String[1];
				
		if( getTipoEnvio().equals("CANC")){
			nf.contingenciaCanc("XMl_Cancelamento.xml");
			result = GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", pXML[0], nomeImpressora_Nfce.toString(), true);
		}
		else {
			log(16, LogCallFormatter.formatar("XML gerado em contingencia [ ", nf.fnIniciarContingencia(true), " ]"));
			
			// Marked 109 while the note is being generated, then overwritten with -14 once
			// printing finishes.
			Utils.retWS[9]  = "109";
						
			// nNF advances here only when both SerieContingencia is "N" and NumeracaoAutomatica is
			// "1".
			if((     Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context).equals("N"))
					&&(Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context).equals("1"))){
				 log(16, "NumeracaoAutomatica [ 1 ]");
				 int v = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1, context)).intValue() + 1;
				 Utils.RegAlterarValor("IDE\\nNF", String.valueOf(v), 1, context);
				 log(16, "Numero da proxima nota [ " + v + " ]");
			}
			
			String ImpComp = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context),
					iface;

			// ImpressaoCompleta "2" skips the printer reconnect.
			if( ImpComp.equals("2")) { ;}
			else if (((iface = comm.getPszTipoComunicacao()) != null) && iface.equals("BLUETOOTH")) {
				if (!comm.isConnected()) {
					try {
						iniciarComunicacao();
					} catch (TelleviaException e) {
						// retWS records the offline emission before the failure is thrown, so
						// callers can see the note was issued even though the throw uses code 0.
						Utils.retWS[9]  = "-14";
						Utils.retWS[5] = "Nota emitida em contingencia OffLine";
						throw new TelleviaException(0, "Falha na comunicacao com a impressora.");
					}
				}
			}
			result = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",
					"OFFLINE", 48, 1,
					new StringBuffer(), nomeImpressora_Nfce.toString(), "");
			
			Utils.retWS[9]  = "-14";
			Utils.retWS[5]  = "Nota emitida em contingencia OffLine";
			contingenciaOffline = false;
		}
		
		// With AvisoContingencia set, success 1 becomes 2 and is always thrown instead of
		// returned.
		if(Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, context).equals("1")){
			if(result==1) result = 2;
			throw new TelleviaException(result,"Encerramento realizado em contingencia Offline");
		}
		return result;
	}
	
	private int fnPrepararRotina108(String[] pRStr) {
		int retorno = 0;
 		try {
 			String vStr = "";
 			int vInt =0;
 			
 			vStr = Utils.pesquisarValor("NFCE\\NaoReenvioCont", 1, context);
			vInt = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1, context)).intValue();
			
			// The increment happens before either branch. The discard below therefore reads the
			// already-incremented nNF.
			if(Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context).equals("1")) {
				vInt+=1;
				Utils.RegAlterarValor("IDE\\nNF", String.valueOf(vInt), 1, context);
			}
			
			if(vStr.equals("0"))
				retorno = fnIniciarContingencia(108,pRStr[0]);
			else 
				retorno = tDescartarNota_NFCe(
							Utils.pesquisarValor("IDE\\nNF", 1, context), 
							Utils.pesquisarValor("IDE\\Serie", 1, context),
							"CI");
			
			return retorno;
 		}
 		catch(TelleviaException e) {throw e;}
	}

	private int fnTratarContingenciaOnline(int ctr, String xml) {
		log(16, "Iniciando emissao em contingencia Online");
		int resul  = -1;
		
		try {
			if(!iniciadoNFCe) construtorNFCe();
			
			String ImpComp = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context);
            String iface;

			if( ImpComp.equals("2")) { ;}
			else if (((iface = comm.getPszTipoComunicacao()) != null) && iface.equals("BLUETOOTH")) {
				if (!comm.isConnected()) {
					try {
						resul = iniciarComunicacao();
					} catch (TelleviaException e) {
						Utils.retWS[9] = "-14";
						Utils.retWS[5] = "Nota emitida em contingencia OffLine";
						throw new TelleviaException(0, "Falha na comunicacao com a impressora.");
					}
				}
			}
			memorizarInformacoesEnvioNfce();
			
			String StatusNF = "OFFLINE";
			int tipo = 48,
	   			indice  = 1;
			
			String[] vXML = new String[1];
			
			StringBuffer impress=new StringBuffer();
			
			String Numero = Utils.pesquisarValor("IDE\\nNF", 1, context);
			String Serie = Utils.pesquisarValor("IDE\\Serie", 1, context);
			String CNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
			
			String vStr = Utils.pesquisarValor("NFCE\\NaoReenvioCont", 1, context);
 			
			int vInt = 0;
			String vStrTpEmis = Utils.pesquisarValor("IDE\\tpEmis", 1, context);
						
			if(getTipoEnvio().equals("CANC")){
				iniciarContingenciaOnlineCanc(ctr, xml);
			}
			else if(vStr.equals("1")) {
				if(vStrTpEmis.equals("9")){
					nf.fnIniciarContingencia(true);
					log(16, "Gravando arquivo em contingencia");
				}
				else {
					log(16, "NaoReenvioCont [ 1 ]");
					
					String vDescarte = nf.fnGerarDescarte(Numero, Serie);
						
					nf.fnCriptografarContOff(vDescarte, "DescarteNum"+Numero+Serie+".tmp", CNPJ);
					
					log(16, "Gerando descarte temporario para nota " + Numero + " da serie " + Serie);
					
					Utils.RegAlterarValor("IDE\\tpEmis", "9", 1, context);
					resul = 7;
				}
			}
			else if(ctr == 108) {
				// For 108, nNF advances before the substitution document is sent. Automatic
				// numbering below can advance it again.
				contingenciaOnline = true;
			 	 
				vInt = Integer.valueOf(Numero).intValue() + 1;
			 	Utils.RegAlterarValor("IDE\\nNF", "" + vInt, 1, context);
				 
				String vtecXML = nf.fnIniciarContingencia(false);
					
					// CancInutilizaAutomatico "0" sends without substitution parameters. Any other
					// value sends the original number and series so the earlier note can be
					// replaced.
					if(Utils.pesquisarValor("CONFIGURACAO\\CancInutilizaAutomatico", 1, context).equals("0"))
						envioWSDadosXMLAuxiliar(vtecXML, "",
															vXML, true , true);
					else 
						envioWSDadosXMLAuxiliar(vtecXML, "<SubstituirDocumento><nNF>"+Numero+"</nNF>"+
																"<serie>"+Serie+"</serie>"+
																"</SubstituirDocumento>",
																vXML, true , true);
			}
				
			// Result 7 means a discard was generated, so no print file is produced.
			if(resul != 7)
				resul = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",
								 StatusNF, tipo, indice,
								 impress, nomeImpressora_Nfce.toString(), "");
						
			if(Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, context).equals("1"))
				if(resul==1) resul = 3;
								
			if(Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context).equals("1")){
				if(!getTipoEnvio().equals("CANC")) {
					log(16, "Numeracao Automatica [ 1 ]");
					vInt = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1, context)).intValue() + 1;
					Utils.RegAlterarValor("IDE\\nNF", "" + vInt, 1, context);
					
					String msg = "Numero da proxima nota [ " + vInt + " ]";
					log(16, msg);
				}
			}

			// The send type is cleared before the throws below, so the next call does not inherit
			// CANC.
			setTipoEnvio(null);
			if(resul == 1 || resul==3)
				throw new TelleviaException(resul,"Encerramento realizado em contingencia Online");
			if(resul==7)
				throw new TelleviaException(resul,"Encerramento com descarte gerado");
				
			return resul;
		}
		catch (TelleviaException e) {
			throw e;
		}
	}
	
	private int iniciarContingenciaOnlineCanc(int ctr, String xml) {
		int resul = -1;
		String valor = "";

		valor = Utils.fnRetornarValorTagXML(xml,"NtfNumero");

		String valor2 = Utils.fnRetornarValorTagXML(xml,"NtfSerie");
		String chave =          Utils.fnRetornarValorTagXML(xml,"ChaAcesso");
		resul =  tCFCancelarOffLine_NFCe(valor, valor2, chave, "Cancelamento de NFCe");

		return resul;
	}
}
