package br.com.tellevia.framework.mobile;
import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaWebServiceException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.webservice.ITServiceWs;

import java.util.Arrays;
import java.util.Map;
import soap.SoapRequest;
import soap.XmlNode;
import soap.XmlValue;
import transport.SoapClient;

/**
 * NFC-e sending and status checks through a SOAP web service. Behaviour on error depends on the
 * TRATAEXCECAO setting.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
	private Context context;
	private AComunicacao comm;
	private NFCe nf;
	private Map<String, String> mpConstFramework;
	/**
	 * Cleared whenever a send completes normally.
	 */
	private boolean contingenciaOffline = false;
	
	// Enviar cupom NFC-e via WebService
	private int wsEnviarCupomNFCe(	String[] lpszXmlDocumentos, String lpKeyEmpresa, String lpIdPdv, String lpKeyMD5, String lpParametros,
									String lpVersaoGNE, int lpQtdDoc, String[] lpszXmlRetorno, int lpModoDebug,
									boolean lpVerificarChaveAcesso,	boolean freeze) {
		int iRetorno = -1;
		this.log(1, "wsEnviarCupomNFCe(" + Arrays.toString(lpszXmlDocumentos) + ", " + lpKeyEmpresa + ", " + lpIdPdv + ", " + lpKeyMD5 + ", " + lpParametros + ", " + lpVersaoGNE + ", " + lpQtdDoc + ", " + ", " + lpModoDebug + ", " + lpVerificarChaveAcesso + ", " + freeze + ")");
		
		ITServiceWs itService = ITServiceWs.getInstancia();
		String sCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);	
		String impressoraNFCE = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
		String marcaSAT = Utils.pesquisarValor("CONFIGURACAO\\marcaSAT", 2, context);
		String emailAviso = Utils.pesquisarValor("AVISOSERV\\email", 1, context);
        String diasAviso = Utils.pesquisarValor("AVISOSERV\\dias", 1, context);
    	
		try {
			// Only -8 stops the send here; any other result lets it continue.
			iRetorno = itService.verificarWs(sCNPJ, marcaSAT, impressoraNFCE, context);
			if (iRetorno == -8)
				throw new TelleviaException(iRetorno, "Usu\u00e1rio n\u00e3o Autorizado");
			
		}catch (TelleviaException e){
    		if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
   				this.log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
    			return iRetorno;
    		}else{
   				this.log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
    			throw e;
    		}
		}
		try {
			final String CHANNEL = "InvoiCy";
			final String SERVICE = "Execute";
			final String URL_INVOICY_PRODUCAO = "https://app.invoicy.com.br/arecepcao.aspx?wsdl";
			final String URL_INVOICY_HOMOLOGACAO = "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl";
			final String URL_INVOICY_NFCe = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";
			
			// Index 0 is an empty placeholder, so lpModoDebug 1 to 3 picks an endpoint and 3 also
			// changes the operation element name. Any other value fails inside the try and is
			// handled as a communication failure, unless CONFIGURACAO\EnderecoServidor is set.
			String lpWebService[] = { "", URL_INVOICY_PRODUCAO, URL_INVOICY_HOMOLOGACAO, URL_INVOICY_NFCe };
			SoapRequest request;
			SoapClient client;
			Object response;
			XmlNode dadosItem;
			XmlNode dados;
			XmlNode cabecalho;
			XmlNode informacoes;
			XmlNode recepcao;
			XmlNode assinador;
			boolean reconecta = false;
			
			this.log(1, "Iniciando conexao ao webservice");

			//>> Validacao de parametros de entrada
			if ((lpKeyEmpresa == null) || (lpKeyEmpresa.trim().equals("")))
				throw new TelleviaException(-99, "O parametro de Chave da Empresa esta vazia ou invalida");

			if ((lpIdPdv == null) || (lpIdPdv.trim().equals("")))
				throw new TelleviaException(-99, "O parametro de Identificacao de PDV esta vazio ou invalido");

			if ((lpVersaoGNE == null) || (lpVersaoGNE.trim().equals("")))
				throw new TelleviaException(-99, "O parametro de Versao do GNE esta vazio ou invalido");

			if (lpQtdDoc <= 0)
				throw new TelleviaException(-99, "O parametro de Quantidade de Documentos esta invalido");

			if (getContext() == null)
			{
				iRetorno = -14;
				// Marks document 0 as a query so the catch below skips the contingency report; -14
				// is the code left in iRetorno.
				lpszXmlDocumentos[0] = "<Consulta></Consulta>";
				throw new TelleviaException(iRetorno, "Erro encontrado: Nao existe Context setado para conexao com webservice");
			}

			String xMD5;
			String xGNEXML;
			// The hash covers document 0 with CRLF removed but before accent removal and
			// truncation in the loop below. Moving this after the loop would hash different text.
			xMD5 = nf.gerarMD5(lpKeyMD5, lpszXmlDocumentos[0].replaceAll("\r\n", ""));//Usa o replaceAll para retirar as quebras de linha antes de gerar o hash
			xGNEXML = nf.gerarXmlInfo(this.getContext(),
										6,
										10,
										14,
										1, context);

			String WebServiceAlternativo = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, context);
			if (WebServiceAlternativo.equals(""))
			{
				client = new SoapClient(lpWebService[lpModoDebug], getTimeout());
				this.log(1, "Endpoint de envio [ " + lpWebService[lpModoDebug] + " ]");
			}
			else
			{
				client = new SoapClient(WebServiceAlternativo, getTimeout());
				this.log(1, "Endpoint de envio [ " + WebServiceAlternativo + " ]");
			}

			recepcao = new XmlNode(CHANNEL, SERVICE);
			assinador = new XmlNode(CHANNEL, CHANNEL);
			informacoes = new XmlNode(CHANNEL, "Informacoes");
			informacoes.put("Texto", xGNEXML);

			cabecalho = new XmlNode(CHANNEL, "Cabecalho");
			cabecalho.put("EmpPK", lpKeyEmpresa);
			cabecalho.put("EmpCK", xMD5);
			cabecalho.put("EmpCO", lpIdPdv);
			assinador.put("Cabecalho", cabecalho);
			assinador.put("Informacoes", informacoes);

			dados = new XmlNode(CHANNEL, "Dados");
			String docAux;
			// The documents array must hold at least lpQtdDoc entries. A shorter array throws here
			// and is treated as a communication failure.
			for (int i = 0; i < lpQtdDoc; i++)
			{
				dadosItem = new XmlNode(CHANNEL, "DadosItem");

				lpszXmlDocumentos[i] = Utils.retirarAcentuacao(lpszXmlDocumentos[i]);

				// Keeps only the text before the first carriage return, e.g. "<NFe>..</NFe>\r\nX"
				// becomes "<NFe>..</NFe>". The result is written back, so the caller's array holds
				// the cleaned documents afterwards.
				docAux = lpszXmlDocumentos[i].indexOf("\r") == -1 ? lpszXmlDocumentos[i] : lpszXmlDocumentos[i].substring(0, lpszXmlDocumentos[i].indexOf("\r"));
				lpszXmlDocumentos[i] = docAux;
				dadosItem.put("Documento", docAux);
				dadosItem.put("Parametros", lpParametros);

				dados.put("DadosItem", dadosItem);
			}

			assinador.put("Dados", dados);
			recepcao.put(((lpModoDebug == 3) ? "Recepcaows" : "Invoicyrecepcao"), assinador);

			request = new SoapRequest();
			request.body = recepcao;
			request.enabled = true;
			this.log(16, "Enviando XML ao webservice");
			String tipoComunicacao = comm.getPszTipoComunicacao();
			if (tipoComunicacao == null)
				tipoComunicacao = "";
			if (!tipoComunicacao.equals("BLUETOOTH"))
			    client.call(CHANNEL + "/" + SERVICE, request);
			else
			{
			    // A conexao bluetooth e fechada durante o envio e reaberta depois
			    if (comm.isConnected())
			    {
			        reconecta = true;
			        comm.fechar();
			    }

			    client.call(CHANNEL + "/" + SERVICE, request);

			    if (reconecta)
			    {
			        try
                    {
                        comm.iniciar();
                    }
                    catch (TelleviaException fR)
                    {

                    }
			    }
			}

			response = request.execute();
			this.log(16, "Envio realizado com sucesso");
			if (response == null)
				throw new TelleviaException(-1, "Erro ao pegar a resposta. Resposta NULA.");

			if (!(response instanceof XmlNode))
			{
				this.log(16, "Erro ao obter resposta do webservice");
				throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ " + response.toString() + " ]");
			}

			XmlNode mensagem, mensagemItem;
			XmlValue mensagemItemCodigo, mensagemItemDescricao;

			mensagem = (XmlNode)(((XmlNode)response).get("Mensagem"));
			this.log(16, "Retorno do webservice [ " + mensagem.toString() + " ]");
			mensagemItem = (XmlNode)mensagem.get("MensagemItem");
			mensagemItemCodigo = (XmlValue)mensagemItem.get("Codigo");
			// Fills retWS[9] and retWS[5] from the first and second child of MensagemItem by
			// position, not by tag name.
			Utils.retWS[9] = mensagemItem.get(0).toString();
			Utils.retWS[5] = mensagemItem.get(1).toString();
			if (mensagemItemCodigo.toString().equals("100"))
			{
				String strResposta, strCodigo, strDesc;
				strResposta = mensagemItem.toString();
				strCodigo = Utils.fnRetornarValorTagXML(strResposta, "SitCodigo");
				strDesc = Utils.fnRetornarValorTagXML(strResposta, "SitDescricao");
				// The version text is built from the same 6, 10, 14 passed to gerarXmlInfo and
				// gives "06.10.14".
				iRetorno = itService.enviarDadosEmissao(lpszXmlDocumentos[0], strResposta, lpKeyEmpresa, impressoraNFCE, marcaSAT, "", String.format("%02d.%02d.%02d", 6, 10, 14), emailAviso, diasAviso, context);
				if (iRetorno == -8)throw new TelleviaException(iRetorno, "Usu\u00e1rio n\u00e3o Autorizado");
				
				if (strCodigo.equals("105"))
				{
					// Marking document 0 as a query keeps this rejection out of the contingency
					// report in the catch.
					lpszXmlDocumentos[0] = "<Consulta></Consulta>";
					throw new TelleviaException(-1, "Erro ao enviar: Codigo " + strCodigo + ", " + strDesc);
				}
				
				if (strCodigo.equals("501"))
				{
					lpszXmlDocumentos[0] = "<Consulta></Consulta>";
					throw new TelleviaException(-1, "Erro ao enviar: Codigo " + strCodigo + ", " + strDesc);
				}
				
				// After a successful send in contingency (tpEmis 9), emission type returns to 1
				// and the offline flag is cleared.
				if (Utils.pesquisarValor("IDE\\tpEmis", 1, context).equals("9")){
					contingenciaOffline = false;
					Utils.RegAlterarValor("IDE\\tpEmis", "1", 1, context);
				}
			}
			else if (mensagemItemCodigo.toString().equals("109")){
				// The server code 109 or 108 is passed as the contingency type.
				int tpEmis = 109;
				String motEmis = "";
				iRetorno = fnIniciarContingencia(tpEmis,motEmis);
			}
			else if (mensagemItemCodigo.toString().equals("108")){
				int tpEmis = 108;
				String motEmis = "";
				iRetorno = fnIniciarContingencia(tpEmis,motEmis);
			}
			else if (mensagemItemCodigo.toString().equals("0"))
			{
				iRetorno = Integer.valueOf(mensagemItemCodigo.toString());
				mensagemItemDescricao = (XmlValue)mensagemItem.get("Descricao");
				if (freeze)
				    throw new TelleviaException(iRetorno,"Erro encontrado: " + mensagemItemDescricao.toString());
			}
			else
            {
                // Code 999 is turned into a "Read timed out" exception so the catch handles it as
                // a timeout.
                if (mensagemItemCodigo.toString().equals("999"))
                {
                    this.log(16, "Retorno 999 - Entrando no fluxo de TIMEOUT do SERVIDOR");
                    throw new TelleviaException("Read timed out");
                }
                else
                {
                    iRetorno = Integer.valueOf(mensagemItemCodigo.toString());
                    mensagemItemDescricao = (XmlValue)mensagemItem.get("Descricao");
                    if (freeze)
                        throw new TelleviaException(iRetorno,"Erro encontrado: " + mensagemItemDescricao.toString());                   
                }
            }

			// With no returned documents, the whole MensagemItem is saved to RetornoWS.xml instead
			// and the call counts as success.
			if ((mensagemItem.get("Documentos").toString().trim()).isEmpty())
			{
				Utils.apagarArquivo("RetornoWS.xml", context);
				Utils.gerarArquivo(mensagemItem.toString(), "RetornoWS.xml", context);
				return 1;
			}

			XmlNode ret;
			int tam;
			ret = (XmlNode)mensagemItem.get("Documentos");
			tam = ret.children.size();
			// lpszXmlRetorno needs a slot for every returned document. Only the first one is
			// written to RetornoWS.xml.
			for (int i = 0; i < tam; i++)
			{
				lpszXmlRetorno[i] = (((XmlValue)((XmlNode)ret.get(i)).get("Documento")).toString());
			}

			this.log(16, "Gravando resposta do webservice");
			Utils.apagarArquivo("RetornoWS.xml", context);
			Utils.gerarArquivo(lpszXmlRetorno[0].trim(), "RetornoWS.xml", context);

			this.log(16, "Finalizando conexao com webservice");
			contingenciaOffline = false;
		} catch (Exception e) {//Falha na comunicacao
			// Failures on a query or an event are not reported as contingency emissions, and
			// iRetorno keeps its earlier value. This is why several error paths overwrite document
			// 0 with "<Consulta></Consulta>" before throwing.
			if(!lpszXmlDocumentos[0].contains("<Consulta>")&&
					!lpszXmlDocumentos[0].contains("</Consulta>")&&
					!lpszXmlDocumentos[0].contains("<EnvioEvento>")&&
					!lpszXmlDocumentos[0].contains("</EnvioEvento>")){
				itService.enviarDadosEmissaoCtg(lpszXmlDocumentos[0], lpKeyEmpresa, impressoraNFCE, marcaSAT, "", String.format("%02d.%02d.%02d", 6, 10, 14), emailAviso, diasAviso, context);
				iRetorno = fnVerificarExceptionWS(e, freeze);
			}
	    
			// TRATAEXCECAO equal to "FALSE" means the error is reported by return code; any other
			// value rethrows.
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
    			this.log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
    			return iRetorno;
	    	}else{
    			this.log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
    			throw new TelleviaException(iRetorno,"Erro de comunicacao com o webservice: " + e.getMessage());
    		}
		} 
		this.log(16, "wsEnviarCupomNFCe(1)");
		return 1;
	}
	
	// Consultar status do WebService
	private int wsVerificaStatusNFCe(	String[] lpszXmlDocumentos, String lpKeyEmpresa, String lpIdPdv, String lpKeyMD5, String lpParametros,
										String lpVersaoGNE, int lpQtdDoc, String[] lpszXmlRetorno, int lpModoDebug,
										boolean lpVerificarChaveAcesso, boolean freeze) {
		try {
			this.log(1, "Verificacao de Status Web Service");
			// Document 0 is read before the parameters are validated, so the array must have at
			// least one entry even when validation fails.
			String xMD5 = nf.gerarMD5(lpKeyMD5, lpszXmlDocumentos[0].replaceAll("\r\n", ""));
			String xGNEXML = nf.gerarXmlInfo(this.getContext(),
											6,
											10,
											14,
											1, context);
			
			if (lpKeyEmpresa == null || lpKeyEmpresa.trim().equals(""))
				throw new TelleviaWebServiceException("O parametro de Chave da Empresa esta vazia ou invalida.");

			if (lpIdPdv == null || lpIdPdv.trim().equals(""))
				throw new TelleviaWebServiceException("O parametro de Identificacao de PDV esta vazio ou invalido.");

			if (lpVersaoGNE == null || lpVersaoGNE.trim().equals(""))
				throw new TelleviaWebServiceException("O parametro de Versao do GNE esta vazio ou invalido.");

			if (lpQtdDoc <= 0)
				throw new TelleviaWebServiceException("O parametro de Quantidade de Documentos esta invalido.");

			SoapRequest request;
			SoapClient client;
			Object response;
			XmlNode dadosItem;
			XmlNode dados;
			XmlNode cabecalho;
			XmlNode informacoes;
			XmlNode recepcao;
			XmlNode assinador;

			final String CHANNEL = "InvoiCy";
			final String SERVICE = "Execute";
			final String URL_INVOICY_PRODUCAO = "https://app.invoicy.com.br/arecepcao.aspx?wsdl";
			final String URL_INVOICY_HOMOLOGACAO = "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl";
			final String URL_INVOICY_NFCe = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";

			String lpWebService[] = { "", URL_INVOICY_PRODUCAO, URL_INVOICY_HOMOLOGACAO, URL_INVOICY_NFCe };
			String WebServiceAlternativo = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, context);

			if (WebServiceAlternativo.equals(""))
				client = new SoapClient(lpWebService[lpModoDebug], getTimeout());
			else
				client = new SoapClient(WebServiceAlternativo, getTimeout());

			recepcao = new XmlNode(CHANNEL, SERVICE);
			assinador = new XmlNode(CHANNEL, CHANNEL);
			informacoes = new XmlNode(CHANNEL, "Informacoes");
			informacoes.put("Texto", xGNEXML);

			cabecalho = new XmlNode(CHANNEL, "Cabecalho");
			cabecalho.put("EmpPK", lpKeyEmpresa);
			cabecalho.put("EmpCK", xMD5);
			cabecalho.put("EmpCO", lpIdPdv);
			assinador.put("Cabecalho", cabecalho);
			assinador.put("Informacoes", informacoes);

			dados = new XmlNode(CHANNEL, "Dados");
			String docAux;
			for (int i = 0; i < lpQtdDoc; i++) {

				dadosItem = new XmlNode(CHANNEL, "DadosItem");

				lpszXmlDocumentos[i] = Utils.retirarAcentuacao(lpszXmlDocumentos[i]);

				docAux = lpszXmlDocumentos[i].indexOf("\r") == -1 ? lpszXmlDocumentos[i] : lpszXmlDocumentos[i].substring(0, lpszXmlDocumentos[i].indexOf("\r"));
				lpszXmlDocumentos[i] = docAux;
				dadosItem.put("Documento", docAux);
				dadosItem.put("Parametros", lpParametros);

				dados.put("DadosItem", dadosItem);
			}

			assinador.put("Dados", dados);
			recepcao.put(((lpModoDebug == 3) ? "Recepcaows" : "Invoicyrecepcao"), assinador);

			request = new SoapRequest();
			request.body = recepcao;
			request.enabled = true;

			this.log(1, "Inicia verificacao");
			client.call(CHANNEL + "/" + SERVICE, request);
			response = request.execute();
			if (response == null)
				throw new TelleviaWebServiceException("Erro ao pegar a resposta. Resposta NULA.");

			if (response instanceof XmlNode) {
				XmlNode mensagem, mensagemItem;
				XmlValue mensagemItemCodigo, mensagemItemDescricao;

				mensagem = (XmlNode) (((XmlNode) response).get("Mensagem"));
				mensagemItem = (XmlNode) mensagem.get("MensagemItem");
				mensagemItemCodigo = (XmlValue) mensagemItem.get("Codigo");

				// Code 999 falls through to the success return, as does a response that is not an
				// XmlNode. Every other code is returned as is or, with freeze, thrown with the
				// server's description.
				if(!mensagemItemCodigo.toString().equals("999")){					
					if (!freeze) {
						// A non-numeric code throws here and is handled by the generic catch.
						return Integer.parseInt(mensagemItemCodigo.toString());
					} else {
						mensagemItemDescricao = (XmlValue) mensagemItem.get("Descricao");
						throw new TelleviaException(mensagemItemDescricao.toString());
					}
				}
			}
			
		}catch (TelleviaWebServiceException e){
			// Parameter errors become -1 or a generic exception, depending on TRATAEXCECAO.
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				return -1;
			}else{	
				this.log(1, "Erro webservice");
				throw new TelleviaException("ERRO!");
	    	}
		} catch (Exception e) {
			// Any exception whose text contains "500" is taken as the server being online.
			if(e.toString().contains("500")){//Se for 500 retorna 0, servidor online
				return 0;
			}else{	
				// The return value is not used. With TRATAEXCECAO other than "FALSE", the method
				// reaches the success return unless this call throws.
				fnVerificarExceptionWS(e,freeze);
				if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
					return -1;
				}
			}
		}
		this.log(1, "Verificacao de Status feita com sucesso");
		return 0;
	}
}
