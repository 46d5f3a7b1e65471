package br.com.tellevia.framework.mobile;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaWebServiceException;
import br.com.tellevia.framework.mobile.gne.BMP;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.brirelor.tectoy.TecToy;

import com.google.zxing.WriterException;
import com.phi.gertec.sat.satger.SatGerLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.BitSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Classe responsável por operacoes com a impressora
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

	private boolean iniciadoSAT = false;
	private SatGerLib objSatGetecEpson;
	private Sat sat;
	private AComunicacao comm;
	private Context context;
	
	TecToy tectoy = null;
	
	private SatCallback satCallback = null;
	
	private static boolean isSatNativo = false;
	
	// map com as configuracoes do framework (FECHARCOMUNICACAO, APLICACONFIGURACAO, TRATAEXCECAO)
	private Map<String, String> mpConstFramework;
	// identificadores das etapas de comunicacao
	private int dispatchEnvio = 20000;
	private int dispatchResposta = 20000;
	private int dispatchParametro = 30000;

	// Flag de controle de aplicacao das configuracoes de comunicacao
	private boolean blFlagAplicaComunicacao = false;

	private NFSe ns;
	private boolean iniciadoNFCe = false;

	/**
	 * Gera o cupom formatado da NFSe e o envia para a impressora,
	 * exceto quando NFSe\ImpressaoCompleta for 2.
	 * @return 1 em caso de sucesso
	 */
	private int GerarArquivoFormatadoNF_NFSe() {
		String pre = "GerarArquivoFormatadoNF_NFSe(";
		String pos = ")";

		log(1, "GerarArquivoFormatadoNF_NFSe()");

		try {
			if (!iniciadoNFCe) {
				construtorNFSe();
			}

			ns.GerarXmlAuxiliar();

			String strCupom = ns.gerarArquivoFormatado_Nfse().toString();

			if (!Utils.pesquisarValor("NFSe\\ImpressaoCompleta", 0, context).equals("2")
					&& enviarComando(strCupom) != 0) {
				throw new TelleviaException(0, "Erro ao comunicar com a impressora");
			}

			log(16, new StringBuilder(pre).append(1).append(pos).toString());
			return 1;

		} catch (TelleviaException e) {
			String strMensagem = e.getMessage();

			if (!comm.isConnected() && Utils.erro == 1) {
				throw new TelleviaException(0, "Erro de comunicacao com a impressora");
			}

			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionCallFormatter.format(e, new StringBuilder(pre), pos));
				return e.getCode();
			} else {
				log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder(pre), pos));
				throw new TelleviaException(MessageConcatenator.concat("Erro: ", strMensagem));
			}
		}
	}
	
	/**
	 * Envia uma NFSe para o Web Service da InvoiCy.
	 * 
	 * @param pszInfoXML,           XML da NFSe a ser enviada.
	 * @param pszChaveEmpresa,      Chave da empresa (EmpPK); nao pode ser vazia.
	 * @param pszCNPJEmpresa,       CNPJ da empresa (EmpCO).
	 * @param pszChaveEmpresaCK,    Chave usada para gerar o CK (EmpCK) em conjunto
     *                                com o XML enviado.
	 * @param pszRetorno,           Recebe os documentos retornados pelo Web Service.
	 * @param pszXMLREtorno,        Enviado como Parametros do item de dados.
	 * @param blGerarLinkNFCe,      Nao utilizado.
	 * @param blGerarArquivoXML,    Nao utilizado.
	 * @return 1 em caso de sucesso; -1 em caso de erro com TRATAEXCECAO = FALSE
	 */
	private int wsEnviarCupomNFSe(String pszInfoXML, String pszChaveEmpresa,
			String pszCNPJEmpresa, String pszChaveEmpresaCK,
			String[] pszRetorno, String pszXMLREtorno, boolean blGerarLinkNFCe, boolean blGerarArquivoXML) {

		int iCodStatus = -1;
		String pos = ")";
		
		String pre2 = "Erro ao pegar a resposta. (";
		
		try {
			log(1, "Inicia Web services!");

			Object result = null;

			String strCK = null;

			strCK = ns.gerarMD5(pszChaveEmpresaCK, pszInfoXML.replaceAll("\r\n", ""));

			String strInformacoes = ns.gerarXmlInfo(context, 6, 10, 14, 0, context);

			if (pszChaveEmpresa != null && !pszChaveEmpresa.trim().equals("")) {
				String pszNameSpace = "InvoiCy";
				String SOAP_ACTION = pszNameSpace + "/" + "Execute";
				String SOAP_METHOD = "Execute";
				
				// indice = NFSe\tpAmb
				String[] wsdl = new String[4];
				wsdl[0] = "";
				wsdl[1] = "https://app.invoicy.com.br/arecepcao.aspx?wsdl";
				wsdl[2] = "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl";
				wsdl[3] = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";
				int numeroInt = Integer.valueOf(Utils.pesquisarValor("NFSe\\tpAmb", 0, context));
				o1.b_2 sp = new o1.b_2(wsdl[numeroInt],
						getTimeout());

				n1.i_2 Envelope = new n1.i_2(pszNameSpace, SOAP_METHOD);
				n1.i_2 Invoicy = new n1.i_2(pszNameSpace, "InvoiCy");
				n1.i_2 Informacoes = new n1.i_2(pszNameSpace, "Informacoes");
				n1.i_2 Cabecalho = new n1.i_2(pszNameSpace, "Cabecalho");

				Informacoes.a("Texto", strInformacoes);
				Cabecalho.a("EmpPK", pszChaveEmpresa);
				Cabecalho.a("EmpCK", strCK);
				Cabecalho.a("EmpCO", pszCNPJEmpresa);
				Invoicy.a("Cabecalho", Cabecalho);
				Invoicy.a("Informacoes", Informacoes);

				n1.i_2 Dados = new n1.i_2(pszNameSpace, "Dados");
				n1.i_2 DadosItem = new n1.i_2(pszNameSpace, "DadosItem");
				DadosItem.a("Documento", pszInfoXML);
				DadosItem.a("Parametros", pszXMLREtorno);
				Dados.a("DadosItem", DadosItem);
				Invoicy.a("Dados", Dados);

				Envelope.a("Invoicyrecepcao", Invoicy);

				n1.k_2 em = new n1.k_2();
				em.b = Envelope;
				em.l = true;

				log(1, "Inicia envio ");

				sp.a(SOAP_ACTION, em);

				result = em.a();
				String strResultado = String.valueOf(result);

				if(Utils.fnGravarLocalArquivo(strResultado,
						"RetornoWSNS", ".txt", "", 0, context) == -1){
					throw new TelleviaException(-52,
							"Erro ao gerar arquivo de retorno do envio da NFSe");
				}
				log(1, "NFSe enviada com sucesso");
				if (result != null) {

					if (result instanceof n1.i_2) {
						n1.i_2 dadosRetorno = null;
						n1.j_2 dadosLink = null;

						n1.i_2 dados = (n1.i_2) result;
						n1.i_2 Mensagem = (n1.i_2) dados.a("Mensagem");
						n1.i_2 MensagemItem = (n1.i_2) Mensagem.a("MensagemItem");
						n1.j_2 Codigo = (n1.j_2) MensagemItem.a("Codigo");
						dadosRetorno = (n1.i_2) MensagemItem.a("Documentos");
						int tamRetorno = dadosRetorno.d.size();

						for (int x = 0; x < tamRetorno; x++) {
							n1.i_2 Url = (n1.i_2) dadosRetorno.a(x);

							dadosLink = (n1.j_2) Url.a("Documento");
							log(1, "Pegando resposta webService");
							pszRetorno[x] = dadosLink.toString();
						}
						setTipoEnvio(null);
						pszRetorno[0] = dadosLink.toString();

						log(16, "Web Service Executado com sucesso!");
						iCodStatus = 1;
						return iCodStatus;

					} else {
						log(1,"Erro ao pegar resposta");
						throw new TelleviaException(
								-1,
								pre2 + result.toString() + pos);
					}

				} else {
					throw new TelleviaException(
							-1,
							"Erro ao pegar a resposta. Resposta NULA.");
				}
			} else {
				throw new TelleviaWebServiceException(
						"O parametro de Chave da Empresa esta vazia ou invalida.");
			}

		} catch (Exception e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				iCodStatus = -1;
			} else {
				throw new TelleviaComunicacaoException("Contingencia");
			}
		}

		return iCodStatus;
	}

	/**
	 * Antes do envio, abre a comunicacao quando FECHARCOMUNICACAO for TRUE
	 * ou a comunicacao for via SOCKET.
	 * @param aplicacao etapa da comunicacao
	 */
	private void preDispatch(int aplicacao) {
		String leArquivo = null;

		if (aplicacao == dispatchEnvio) {

			if ((leArquivo = mpConstFramework.get("FECHARCOMUNICACAO").trim()) != null) {

				if (comm.getPszTipoComunicacao().equalsIgnoreCase("SOCKET") 
						|| leArquivo.equalsIgnoreCase("TRUE")) {
					comm.iniciar();
				}
			}
		}
	}


	/**
	 * Dupla finalidade:
	 * 1- Fechar a comunicacao do framework após o retorno da impressora
	 * 2- Aplicar alterações na configuração da comunicação
	 * @param aplicacao etapa da comunicacao
	 */
	private void posDispatch(int aplicacao) {
		Iterator<?> iterator = null;

		iterator = mpConstFramework.keySet().iterator();

		if (aplicacao == dispatchResposta) {

			while (iterator.hasNext()) {
				char[] pszRetorno = new char[1];
				String retorno = null;
				char[] retornoByte = new char[8];
				String retornoBinario = "";

				// Carrega os valores em bytes no vetor de 8 posicoes
				retornoByte[0] = '1';
				retornoByte[1] = '1';
				retornoByte[2] = '1';
				retornoByte[3] = '1';
				retornoByte[4] = '1';
				retornoByte[5] = '1';
				retornoByte[6] = '1';
				retornoByte[7] = '1';

				if ((retorno = (String) iterator.next()).equals("FECHARCOMUNICACAO")) {
					if (mpConstFramework.get(retorno.trim()).equalsIgnoreCase("TRUE")) {

						if (comm.produto == 0) {									
							if (String.valueOf(nomeImpressora_Nfce).equals("TELLEVIA")) {

								// consulta o status (ENQ) ate o ultimo bit da resposta vir zerado
								while (retornoByte[7] == '1') {
									
									enviarReceberComandoInterno("\u0005", pszRetorno);

									retornoBinario = Integer
											.toBinaryString(pszRetorno[0]);

									// Atribui uma string de 8 posicoes com o valor
									// retornoBinario
									retornoByte = String.format("%08d",
											Integer.parseInt(retornoBinario)).toCharArray();
								}
							}

							comm.fechar();
						}
					}					
				}
			}
		}

		else if (aplicacao == dispatchParametro) {

			while (iterator.hasNext()) {
				String retorno = null;
				if ((retorno = (String) iterator.next()).equals("APLICACONFIGURACAO")) {

					if (blFlagAplicaComunicacao) {
						if (mpConstFramework.get(retorno.trim()).equalsIgnoreCase("TRUE")) {
							try {
								comm.fechar();
								comm.iniciar();
								blFlagAplicaComunicacao = false;
							} catch (TelleviaComunicacaoException ex) {
								throw new TelleviaComunicacaoException("Nao pode executar a Aplicacao das configuracoes de Comunicacao. [CAUSE :"
										+ ex.getMessage() + "]");
							}
						}
					} 
				}
			}
		}
	}
	
	

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------
	// FUNCOES PRIVADAS
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------
	
	private int fnImprimirQrcodeBMP(String conteudoDoQr) throws WriterException {

		byte[] BMP = { 27,42 };	// ESC * - 33 coluna 8 pontos
		byte[] ESC_ESPACAMENTOLINHA = { 27,51}; //ESC 3 - 24 pontos do topo ate embaixo
		byte[] nl = { 10 };

		BitSet bits = null;

		try {

			if (bmp == null) {
				bmp = new BMP();
			}

			Bitmap qrcodeBMP = bmp.fnGerarQrcodeBMP(conteudoDoQr);

			bits = bmp.getBitsImageData(qrcodeBMP);

			// Construir comando bit image mode
			byte[] cabecalho = bmp.buildPOSCommand(BMP, (byte) 0x21, (byte) (qrcodeBMP.getWidth() & 0xFF),
					(byte) ((qrcodeBMP.getWidth() >> 8) & 0xFF));

			byte[] configuracao = bmp.buildPOSCommand(ESC_ESPACAMENTOLINHA, (byte) 0x18);
			byte[] configuracaoOriginal = bmp.buildPOSCommand(ESC_ESPACAMENTOLINHA, (byte) 0x1E);

			// Enviar linhas da imagem
			int valorInicialLinha = 0;

			enviarComando(configuracao);

			for (int linha = 0; linha < qrcodeBMP.getHeight(); linha += 24) {
				enviarComando(cabecalho);

				valorInicialLinha = 0;

				byte[] dadosImagem = new byte[3 * qrcodeBMP.getWidth()];
				for (int coluna = 0; coluna < qrcodeBMP.getWidth(); coluna++) {

					for (int k = 0; k < 3; k++) {

						byte slice = 0;
						for (int b = 0; b < 8; b++) {
							int y = (((linha / 8) + k) * 8) + b;
							int i = (y * qrcodeBMP.getWidth()) + coluna;

							boolean v = false;
							if (i < bits.length()) {
								v = bits.get(i);
							}

							slice |= (byte) ((v ? 1 : 0) << (7 - b));
						}

						dadosImagem[valorInicialLinha + k] = slice;
					}
					valorInicialLinha += 3;
				}

				enviarComando(dadosImagem);
				enviarComando(nl);
				Thread.sleep(50);
			}

			enviarComando(configuracaoOriginal);
			Thread.sleep(100);

		} catch (Exception e) {
			return 0;
		}
		return 1;
	}

	/**
	 * Metodo que imprime logo em BMP
	 * @return 1 em caso de sucesso, 0 em caso de erro
	 */
	private int fnImprimirLogoBMP() {

		byte[] BMP = { 27,42 };	// ESC * - 33 coluna 8 pontos
		byte[] ESC_ESPACAMENTOLINHA = { 27,51}; //ESC 3 - 24 pontos do topo ate embaixo
		byte[] LF = { 10 };

		BitSet bits = null;

		try {

			if (bmp == null) {
				bmp = new BMP();
			}

            String strLogo = null;


			if(isSatNativo()) {
				strLogo = Utils.pesquisarValor("CONFIGURACAO\\LocalLogo", 2, context);
			} else {
				strLogo = Utils.pesquisarValor("CONFIGURACAO\\LocalLogo", 1, context);
			}

			if (!strLogo.isEmpty()) {

			try {
				Bitmap logoBMP = BitmapFactory.decodeStream(new FileInputStream(new File(strLogo)));

			bits = bmp.getBitsImageData(logoBMP);

			// Construir comando bit image mode
			byte[] cabecalho = bmp.buildPOSCommand(BMP, (byte) 0x21, (byte) (logoBMP.getWidth() & 0xFF), 
												   (byte) ((logoBMP.getWidth() >> 8) & 0xFF));

			byte[] configuracao = bmp.buildPOSCommand(ESC_ESPACAMENTOLINHA, (byte) 0x18);
			byte[] configuracaoOriginal = bmp.buildPOSCommand(ESC_ESPACAMENTOLINHA, (byte) 0x1E);

							// Enviar linhas da imagem
							enviarComando(configuracao); //envia os comandos configuracao -- ESC 24

							for (int linha = 0; linha < logoBMP.getHeight(); linha += 24) {
								enviarComando(cabecalho);
							
								int valorInicialLinha = 0;
								byte[] dadosImagem = new byte[3 * logoBMP.getWidth()]; //monta vetor de tamanho 3*largura da imagem
								for (int coluna = 0; coluna < logoBMP.getWidth(); coluna++) {
							
									for (int k = 0; k < 3; k++) { //3 bytes-24 bits
							
										byte slice = 0;
										for (int b = 0; b < 8; b++) { //escreve 24 bits(3 bytes)
											int y = (((linha / 8) + k) * 8) + b; 
											int i = (y * logoBMP.getWidth()) + coluna;
							
											boolean v = false;
											if (i < bits.length()) {//indice dentro dos dados da imagem?
												v = bits.get(i);// pega bit
											}
											slice |= (byte) ((v ? 1 : 0) << (7 - b));// monta o byte para a impressao
										}
							
										dadosImagem[valorInicialLinha + k] = slice; //adiciona o byte montado ao vetor
									}
									valorInicialLinha+=3; //atualiza a posica do vetor
								}
						
								enviarComando(dadosImagem); //envia o byte dos dados montado
								enviarComando(LF); //envia o avanco de linha
								Thread.sleep(50); //da um sleep de 50 ms
							}
						
							enviarComando(configuracaoOriginal); //envia os comandos finais ESC 51 // configuracao original
							Thread.sleep(100); //da um sleep de 100 ms

			} catch (FileNotFoundException e) {
		        // arquivo de logo inexistente: segue sem imprimir
			}
		}else{
			String strImpressoraLogo = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
			String bufferMensagem = "";

			if (!strImpressoraLogo.equals("EPSON")
					&& !strImpressoraLogo.equals("TECTOY")
					&& !strImpressoraLogo.equals("Q4")
					&& !strImpressoraLogo.equals("TECTOY_80")) {

				// FS p: imprime o logo gravado na impressora
				bufferMensagem = "\034" + "p" + "\1" + "0" + "\r" + "\n";
				enviarComando(bufferMensagem);
			}

		}

		} catch (Exception e) {
			
			return 0;
		}
		return 1;
	}
	

	/**
	 * *****************************************************************************************
	 * # # # # # # # # # # # # # # # # # SAT METODOS # # # # # # # # # # # # # # # # # *****************************************
	 * 
	 * Cria a instancia do SAT.
	 * */
	private void construtorSAT() {
		sat = new Sat(context);
		iniciadoSAT = true;
	}


	/**
	 * <h1>Corresponde ao comando <b>infoEstendida</b> presente no SAT</h1>
	 * 
	 * @param requisicaoXML, indice da informacao estendida requisitada.
	 * @param retorno, retornado do metodo, contendo o XML requisitado
	 * @return 1 quando ha retorno, -1 quando o retorno vem vazio; em caso de erro
	 * retorna o codigo do erro ou lanca a exception, conforme TRATAEXCECAO
	 * 
	 * */
	private int rInfoEstendida_SAT(String requisicaoXML, char[] retorno) {

		int iCodStatus = -1;
		String pre = "rInfoEstendida_SAT(";
		String pos = ")";
		String strRetornoSat = "";

		log(1, LogCallFormatter.format(pre, requisicaoXML, ", )"));
		
		try {
			if (!iniciadoSAT) {
				construtorSAT();
			}

			sat.GerarXmlAuxiliar();

			strRetornoSat = sat.retornarInfoEstendida(requisicaoXML);

			if (!strRetornoSat.isEmpty()) {
				iCodStatus = 1;
			}

			Utils.fnStringToChar(strRetornoSat, retorno);

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				iCodStatus = e.getCode();
				log(16, ExceptionCallFormatter.format(e, new StringBuilder(pre), pos));
				return iCodStatus;
			} else {
				log(16, ErrorLogAppenderRethrow.format(e, new StringBuilder(pre), pos));
				throw e;
			}
		}

		log(16, new StringBuilder(pre).append(iCodStatus).append(", Indice: ").append(requisicaoXML).append(" | Retorno: ")
				.append(Utils.fnCharToString(retorno)).append(pos).toString());

		return iCodStatus;
	}
	
	private int envioSATDadosXMLAuxiliar(String pszDados, int iTimeOut, boolean blIsCupomEmitidoViaImportarXML) {

		int iCodStatus = 1;
		int iCodImpressao;
		String strRetornoXmlSat = "";
		int codigo_Retorno = 0;
		String strArquivoDeEnvio = null;
		String prefixo = "AD";
		String nomeImpressora = "";

		StringBuffer pszRetornoRespostaAD = new StringBuffer();

		
		try {

			if (!iniciadoSAT) {
				construtorSAT();
			}

			if (!isSatNativo()) {
				sat.GerarXmlAuxiliar();
			}
			sat.abrirComunicacao(getContext(), objSatGetecEpson, null, null);

			if(!isSatNativo())
			sat.fnVersaoDadosEnt_SAT_Tellevia();

			strRetornoXmlSat = sat.enviarDados(pszDados, iTimeOut);

			if (satCallback != null) {
				satCallback.XmlRetorno(strRetornoXmlSat);
			}

			String chaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);

			if (Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context).equals("2")) {
				strArquivoDeEnvio = prefixo + chaveConsulta.replace("CFe", "") + ".xml";
			} else {
				strArquivoDeEnvio = chaveConsulta + ".xml";
			}

			sat.gerarArquivoFormatado_Sat(strArquivoDeEnvio, pszRetornoRespostaAD);

			String strImpressaoCompleta;
			if (isSatNativo()) {
				strImpressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 2, context);
			} else {
				strImpressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context);
			}

			if (strImpressaoCompleta.equals("2")) {

				//-------------------------------------------------------------------------------------------------------------------------------
				// IMPRESSAO COMPLETA DESABILITADA
				//-------------------------------------------------------------------------------------------------------------------------------
				iCodImpressao = 1;
			} else {
				String strRespostaTratada;
				nomeImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);

				String strEnviaComando;
				String remanecente;
				int achouQr;

				if (nomeImpressora.equals("DARUMADR2100") || nomeImpressora.equals("DRM380") ||
						nomeImpressora.equals("EPSON") || nomeImpressora.equals("TECTOY") ||
						nomeImpressora.equals("Q4") || nomeImpressora.equals("TECTOY_80")) {
					// Enviando sem acento
					strRespostaTratada = Utils.retirarAcentuacao(pszRetornoRespostaAD.toString());
				} else {
					strRespostaTratada = pszRetornoRespostaAD.toString();
				}

				if (!nomeImpressora.equals("DARUMADR2100") && !nomeImpressora.equals("DRM380")) {

					if(tectoy != null){

						tectoy.imprimir(strRespostaTratada);
						tectoy.acionarGuilhotina();

					}else{

						enviarComando(strRespostaTratada);
						iCodStatus = enviarComando("\033m");
					}
				} else {

					if (strRespostaTratada.contains("<BMP></BMP>")) {
						fnImprimirLogoBMP();

						strRespostaTratada = strRespostaTratada.replace("<BMP></BMP>", "");
					}

					String strImprimeQrCode;
					if (isSatNativo()) {
						strImprimeQrCode = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 2, context);
					} else {
						strImprimeQrCode = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context);
					}

					if (strImprimeQrCode.equals("1")) {
						// o texto e dividido na marca QRCODEBMP e o QR Code e impresso como imagem
						achouQr = strRespostaTratada.indexOf("QRCODEBMP");
						strEnviaComando = strRespostaTratada.substring(0, achouQr);
						remanecente = strRespostaTratada.substring(achouQr + 9);
						String strQrCode = Utils.pesquisarValor("PROD\\urlQRCode", 2, context);

						enviarComando(strEnviaComando);
						try {
							fnImprimirQrcodeBMP(strQrCode);
						} catch (WriterException e) {
							// falha ao gerar o QR Code: segue com o restante da impressao
						}
						iCodStatus = enviarComando(remanecente);
					} else {
						iCodStatus = enviarComando(strRespostaTratada);

					}

				}

				if (comm.getPszTipoComunicacao().equals("BLUETOOTH") && iCodStatus != 0) {
					iCodImpressao = 0;
				} else {
					iCodImpressao = 1;
				}

			}

			// ---------------------------------------------------------------------------------------------------------------------
			// EnviarXML = 1 --> envia o arquivo XML para o servidor automaticamente
			// EnviarXML = 2 --> gera o arquivo .ctgSAT para envio manual
			// ---------------------------------------------------------------------------------------------------------------------
			String strEnviarXml = Utils.pesquisarValor("CONFIGURACAO\\EnviarXML", 2, context);

			if (!strEnviarXml.equals("1")) {
				if (strEnviarXml.equals("2")) {
					Utils.gerarArquivoSAT(strRetornoXmlSat, strArquivoDeEnvio.replace(".xml", ".ctgSAT"), context);
					return 2;
				}
				return iCodImpressao;
			}

			codigo_Retorno = tEnviarXML_SAT_Tellevia(strArquivoDeEnvio);

			// ---------------------------------------------------------------------------------------------------------------------
			// Se nao conseguiu enviar automaticamente significa que ele ficou off-line e deve reenviar manualmente.
			// ---------------------------------------------------------------------------------------------------------------------
			if (codigo_Retorno == -14 || codigo_Retorno == -16) {

				// adiciona .ctgSAT no lugar do .xml, mas agora o arquivo deve ser enviado manualmente
				Utils.gerarArquivoSAT(strRetornoXmlSat, strArquivoDeEnvio.replace(".xml", ".ctgSAT"), context);

				if (iCodImpressao != 1) {
					return iCodImpressao;
				}
				return 2; // Envio manual necessário
			}

			if (iCodImpressao == 1) {
				iCodImpressao = codigo_Retorno;
			}
			return iCodImpressao;

		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return e.getCode();
			} else {
				throw e;
			}
		}
	}

	private StringBuilder nomeImpressora_Nfce = null;
	private BMP bmp = null;
}
