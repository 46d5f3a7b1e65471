package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlCanc;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlConsulta;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlContingencia;
import d1.a_2;
import d1.b_2;
import d1.k_2;
import d1.l_2;
import d1.s_2;
import i1.d_2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

public class NFCe extends Utils {
    private Context context;

    private HashMap<String, String> parametrosAdicionais = new HashMap<>();

    public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(74);
    Layout objlay;


    //Obtem o estado atual da NF.
    public int fnRetornarEstadoNFCe() {
        int estado = 0;
        String retorno;

        try {
            retorno = pesquisarValor("CONFIGURACAO\\EstadoCFe", 1, context);
            // A non-numeric state throws NumberFormatException, which passes through; only lookup
            // failures become -1.
            estado = Integer.valueOf(retorno);
        } catch (TelleviaException e) {
            throw new TelleviaException(-1, "Erro ao verificar estado da nota");
        }

        return estado;
    }


    //Preenche o XML de consulta.
    public String fnGerarConsulta(String tipoConsulta, String numInicial, String numFinal, String serie, String chaveAcces, int posicao) {
        Op_XmlConsulta xmlConsulta = new Op_XmlConsulta();
        String xmlConsul;

        /****DADOS EMITENTES**********/
        //Pesquisa o CNPJ do emitente no arquivo de configuração.
        String cnpj = pesquisarValor("EMIT\\CNPJ", 1, context);

        //Identificar o Ambiente
        String ambiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);

        try {
            //Preenche a consulta por data.
            if (tipoConsulta.equals("DATA")) {
                if (numInicial.trim().isEmpty() || numFinal.trim().isEmpty())
                    throw new TelleviaException(-99, "Para consulta por DATA deve ser informado valor da data inicial e final do intervalo de pesquisa");
                else {
                    // The input must be ddMMyyyy with at least 8 characters. It becomes
                    // yyyy-MM-ddT00:00:01, and a shorter string throws
                    // StringIndexOutOfBoundsException, which the catch below does not handle.
                    numInicial = numInicial.substring(4, 8) + "-" + numInicial.substring(2, 4) + "-" + numInicial.substring(0, 2) + "T" + "00:00:01";

                    // The end time is 23:59:59 so that the whole final day falls inside the range.
                    numFinal = numFinal.substring(4, 8) + "-" + numFinal.substring(2, 4) + "-" + numFinal.substring(0, 2) + "T" + "23:59:59";

                    xmlConsul = xmlConsulta.preencherXmlConsultaNFCe("NFCe", "0", "0", "0", "", numInicial, numFinal, cnpj, ambiente, context);
                }
            } //Preenche a consulta por chave de acesso
            else if (tipoConsulta.equals("CHAVE")) {
                if (chaveAcces.trim().isEmpty())
                    throw new TelleviaException(-99, "Para consulta por CHAVE DE ACESSO deve ser informado a chave de acesso");

                else {
                    xmlConsul = xmlConsulta.preencherXmlConsultaNFCe("NFCe", "0", "0", "0", chaveAcces, "", "", cnpj, ambiente, context);
                }
            } else if (tipoConsulta.equals("NUM")) {
                if (numInicial.trim().isEmpty() || (numFinal.trim().isEmpty() || serie.trim().isEmpty()))
                    throw new TelleviaException(-99, "Para consulta por NUM deve ser informado valor inicial, final e a serie a consultar");
                else
                    xmlConsul = xmlConsulta.preencherXmlConsultaNFCe("NFCe", numInicial, numFinal, serie, "", "", "", cnpj, ambiente, context);
            } else
                xmlConsul = xmlConsulta.preencherXmlConsultaNFCe("NFCe", "0", "0", "", "", "", "", cnpj, ambiente, context);

        } catch (
                TelleviaException e) {
            throw e;
        }

        return xmlConsul;
    }

    //Lê o arquivo .ctg ou descriptografa passando o numero e serie da nota.
    public String fnConsultarContingencia(String num, String serie, String chaveAcess) {
        String desc = "";
        f1.b_2 xdb = new f1.b_2(0);
        l_2 root;
        l_2 infNFe;
        b_2 atributos;
        a_2 chaveCTG;
        String chavLimpa;
        int numNF = 0;
        int serieCTG = 0;

        try {
            // A limit of 0 decrypts every .ctg file; index 0 of the result holds the decrypted
            // contents. With no files this throws code 0.
            String[] nomeArquiv = procuraDescripto(0, ".ctg").get(0);

            for (int i = 0; i < nomeArquiv.length; i++) {
                desc = nomeArquiv[i].trim();
                // CR and LF are removed before parsing; the first child of the root is taken as
                // infNFe.
                desc = desc.replace("\r", "");
                desc = desc.replace("\n", "");

                StringReader strrdr = new StringReader(desc);
                root = xdb.a(strrdr).c();
                infNFe = (l_2) root.g().get(0);

                //Busca o atributo Id do primeiro elemento filho.
                if (infNFe.f != null) {
                    atributos = infNFe.f();
                    int posId = atributos.a("Id", s_2.d);
                    if (posId >= 0)
                        chaveCTG = atributos.a[posId];
                    else
                        chaveCTG = null;
                } else
                    chaveCTG = null;

                // Relies on the attribute's text form being [Attribute: Id="NFe..."]; stripping
                // "NFe" and that wrapper leaves the bare access key, which is then compared with
                // chaveAcess and cut by position.
                chavLimpa = chaveCTG.toString().replace("NFe", "");
                chavLimpa = chavLimpa.replace("[Attribute: Id=\"", "");
                chavLimpa = chavLimpa.replace("\"]", "");

                //Guarda o número da nota no arquivo .ctg
                numNF = Integer.valueOf(chavLimpa.substring(25, 34));
                serieCTG = Integer.valueOf(chavLimpa.substring(22, 25));

                // The access key is checked first. The number and series are compared only when
                // both num and serie are non-empty. A non-numeric num or serie throws, and that is
                // reported as -1.
                if (chavLimpa.equals(chaveAcess)) {
                    return desc;
                } else if (!num.isEmpty() && (!serie.isEmpty() && (numNF == Integer.valueOf(num) && serieCTG == Integer.valueOf(serie)))) {
                    return desc;
                }
            }

        } catch (Exception e) {
            // Every failure in the search, including parse and number errors, is reported as code
            // -1 with the original message.
            throw new TelleviaException(-1, e.getMessage());
        }
        return null;
    }

    //Método responsável por buscar a URL do QR CODE ONLINE
    public int fnUrlQrCode(char[] DataHora) {
        try {
            int retorno = retornarValorTag("NFCE\\urlQRCode", DataHora, 1, context);
            // Any result other than 1 is thrown with that result as the error code.
            if (retorno != 1)
                throw new TelleviaException(retorno, "Erro ao retornar URL do QRCODE");
        } catch (
                TelleviaException e) {
            throw e;
        }

        return 1;
    }

    //Método que guarda as mensagens em parametrosAdicionais para uso na geração do layout
    public int fnMensagemPromocional(String mensagemCont, String mensagemPromo) {
        try {
            // A null message throws NullPointerException here, which the catch does not handle.
            if (mensagemCont.equals("") && mensagemPromo.equals(""))
                throw new TelleviaException(-99, "Pelo menos um parametro deve ser preenchido");

            //Checa tamanho da mensagem Promocional e Contingencia
            if (!mensagemCont.equals("") && (mensagemCont.length() >= 1 && mensagemCont.length() <= 5000))
                parametrosAdicionais.put("MSGCONT", mensagemCont);
            if (!mensagemPromo.equals("") && (mensagemPromo.length() >= 1 && mensagemPromo.length() <= 5000))
                parametrosAdicionais.put("MSGPROMO", mensagemPromo);
        } catch (TelleviaException e) {
            // Every validation error is reported as -100 whatever its inner code.
            throw new TelleviaException(-100, e.getMessage());
        }
        return 1;
    }


    //Faz checagem do status da ultima venda impressa atraves da marca impressora.
    public int fnStatusImpressora(String dados, String impressora) {
        Formatacao imp = null;

        //Instancia o objeto referente a impressora.
        if (impressora.equals("TELLEVIA"))
            imp = new Tellevia(context);
        else if (impressora.equals("DATEC250") || impressora.equals("DATEC350"))
            imp = new Datec_350(context);
        else if (impressora.equals("DARUMADR2100"))
            imp = new Tellevia_2100(context);

        //Retorna o status da ultima impressão realizada.
        HashMap result = imp.identificaStatus(dados);

        //Inicializada a variavel como Operacional (1)
        int statusImpressora = 1;

        //Verifica se a impressora esta operacional.
        if (!result.get("IMP").equals("OPERACIONAL"))
            statusImpressora = 0;

        //Verifica status do papel.
        if (result.get("PAPEL") != null && result.get("PAPEL").equals("POUCO")) {
            // Low paper reports -49 only when the printer is operational; otherwise the result
            // stays 0.
            if (statusImpressora != 0)
                statusImpressora = -49;
            else
                statusImpressora = 0;
        }

        // No paper overrides every other state with -51. Results: 1 operational, 0 not
        // operational, -49 low paper, -51 no paper.
        if (result.get("PAPEL") != null && result.get("PAPEL").equals("SEM"))
            statusImpressora = -51;

        return statusImpressora;
    }

    //Método que separa informações da NF em contingencia nos arrays informados.
    public int fnSepararInfoContingenciaUnit(String xml, char[] cnpj, char[] serieNf, char[] numNf, char[] prot, char[] chave, char[] status) {
        String cnpjEmit, serie, num, protocolo, chaveAcess, situacao;

        cnpjEmit = pesquisarValor("EMIT\\CNPJ", 1, context);

        serie = fnRetornarValorTagXML(xml, "DocSerie");
        num = fnRetornarValorTagXML(xml, "DocNumero");
        protocolo = fnRetornarValorTagXML(xml, "DocProtocolo");
        chaveAcess = fnRetornarValorTagXML(xml, "DocChaAcesso");
        situacao = fnRetornarValorTagXML(xml, "SitCodigo");

        // An empty value leaves the caller's array unchanged, so earlier contents remain; the
        // method always returns 1.
        if (!fnTaVazio(cnpjEmit))
            fnStringToChar(cnpjEmit, cnpj);

        if (!fnTaVazio(serie))
            fnStringToChar(serie, serieNf);

        if (!fnTaVazio(num))
            fnStringToChar(num, numNf);

        if (!fnTaVazio(protocolo))
            fnStringToChar(protocolo, prot);

        if (!fnTaVazio(chaveAcess))
            fnStringToChar(chaveAcess, chave);

        if (!fnTaVazio(situacao))
            fnStringToChar(situacao, status);

        return 1;
    }

    //Método que gera e salvar layout da danfe em formato .bin e cria o PDF.
    public void gerarArquivoFormatado_Nfce(String cf, String protocolo, StringBuffer danfe, String impressora, String data, int escala) {

        try {
            objlay = new Layout();

            //Extrai os dados da nota e preenche o buffer E instacia o layout da NFC-e
            objlay.inicializaProcesso(impressora, cf, "", protocolo,context);

            // Index 7 of retIde is read as the saved layout number; 9 produces two copies of the
            // DANFE.
            int layoutSalvo = Integer.valueOf(objlay.retIde.get(7));

            //Checa se a nota é modelo 9, se for sim, gera as 2 vias dela.
            if (layoutSalvo == 9) {
                objlay.fnGerarLayoutNFCe(danfe, parametrosAdicionais, escala, false,context);
                // trataLayoutNonus finds the second copy by a run of 26 dashes, which this 48-dash
                // line contains; a separator shorter than 26 dashes would no longer split the two
                // copies.
                danfe.append("\n------------------------------------------------\n");
                objlay.fnGerarLayoutNFCe(danfe, parametrosAdicionais, escala, true,context);
            } else
                objlay.fnGerarLayoutNFCe(danfe, parametrosAdicionais, escala, false,context);

            apagarArquivo("ultimaDanfe.bin",context);

            gerarArquivo(String.valueOf(danfe), "ultimaDanfe.bin",context);

            //Pesquisa se o usuario deseja salvar a danfe em PDF.
            String config = pesquisarValor("CONFIGURACAO\\SalvarDanfePDF", 1,context);

            if (config.equals("1")) {
                // The PDF uses its own buffer, and its two copies have no separator between them.
                StringBuffer danfePDF = new StringBuffer();
                String chaveNF = pesquisarValor("NFCE\\ChaveAcesso", 1,context);
                String urlPDF = pesquisarValor("NFCE\\urlQRCode", 1,context);

                if (layoutSalvo == 9) {
                    objlay.fnGerarLayoutNFCePDF(danfePDF, parametrosAdicionais, escala, false, context);
                    objlay.fnGerarLayoutNFCePDF(danfePDF, parametrosAdicionais, escala, true, context);
                } else
                    objlay.fnGerarLayoutNFCePDF(danfePDF, parametrosAdicionais, escala, false, context);

                String nomeArquivo = chaveNF + "_DANFE";
                gerarPdf(danfePDF.toString(), nomeArquivo, urlPDF, layoutSalvo, context);
            }

            //Limpando o parametros adicionais
            parametrosAdicionais = new HashMap<>();
        } catch (TelleviaException e) {
            throw e;
        }
    }

    //Gera o QRCode a partir do XML da NFCe.
    public String gerarQRCodeNFCe(String chaveAcess, String protocolo, String dataHora, String impressora) {
        try {
            objlay = new Layout();

            //Verifica se o ultimo retorno do webservice indica nota autorizada
            if (!retWS[9].equals("100"))
                if (!retWS[9].equals("101"))
                    if (!retWS[9].equals("102"))
                        if (!retWS[9].equals("105"))
                            if (!retWS[9].equals("109"))
                                if (!retWS[9].equals("150"))
                                    throw new TelleviaException(-1, "Erro ao gerar QRCODE");

            int statusInicializar = objlay.inicializaProcesso(impressora, chaveAcess, protocolo, dataHora,context);

            return objlay.gerarQRCodeXMl(statusInicializar,context);
        } catch (TelleviaException e) {
            throw e;
        }
    }

    //Gera PDF a partir do xml da NFC-e.
    public String gerarArquivoFormatadoPDF_Nfce(String cf, String protocolo, StringBuffer danfe) {
        try {
            int statusInicializar;
            objlay = new Layout();

            //Extrai os dados da nota e preenche o buffer E instacia o layout da NFC-e
            statusInicializar = objlay.inicializaProcesso("TELLEVIA", cf, "", protocolo,context);
            String xmlPdf = "";

            xmlPdf = objlay.xmlVendaSemFormatacao(danfe, 1, statusInicializar, parametrosAdicionais,context);

            if (xmlPdf.isEmpty())
                throw new TelleviaException(-1, "Erro ao gerar PDF");

            return xmlPdf;
        } catch (TelleviaException e) {
            throw e;
        }
    }

    //Gera e imprime layout para cancelamento de uma NFC-e
    public int cancelarNFCe(String num, String serie, String chaveAcess, String prot, StringBuffer layoutCanc, String impressora, boolean isContingencia) {
        String[] param = {num, serie, chaveAcess, prot};
        int contPreen = 0;
        int contVaz = 0;

        //Verifica quais parametros tem valor.
        for (int i = 0; i < 4; i++) {
            if (fnTaVazio(param[i]))
                contVaz++;
            else
                contPreen++;
        }

        objlay = new Layout();

        objlay.inicializaProcesso(impressora,context);

        //Seleciona método caso tenha parametros vazios.
        if (!isContingencia) {
            // Outside contingency, 3 or 4 filled fields use the values given. All 4 empty reads
            // the last note from the configuration. 1 or 2 filled throws -99.
            if (contPreen == 4 || contPreen == 3)
                objlay.fnGerarLayoutCancelamentoNFCe(layoutCanc, num, serie, chaveAcess, prot, false,context);
            else if (contVaz == 4) {
                String nNF = "", Serie = "", chave = "", protocol = "";

                nNF = pesquisarValor("IDE\\nNF", 1,context);
                Serie = pesquisarValor("IDE\\Serie", 1,context);
                protocol = pesquisarValor("NFCE\\ProtocoloAutorizacao", 1,context);
                chave = pesquisarValor("NFCE\\ChaveAcesso", 1,context);

                objlay.fnGerarLayoutCancelamentoNFCe(layoutCanc, nNF, Serie, chave, protocol, false,context);

                if (layoutCanc.length() == 0)
                    throw new TelleviaException(-1, "Erro ao gerar layout de impressao de cancelamento");
            } else
                throw new TelleviaException(-99, "Favor preencher os parametros corretamente");
        } else {
            // In contingency the protocol is never passed on. 2 or 3 filled fields use the values
            // given, and all 4 empty reads the last note from the configuration.
            if (contPreen == 3 || contPreen == 2)
                objlay.fnGerarLayoutCancelamentoNFCe(layoutCanc, num, serie, chaveAcess, "", true,context);
            else if (contVaz == 4) {
                String nNF = "", Serie = "", chave = "";

                nNF = pesquisarValor("IDE\\nNF", 1,context);
                Serie = pesquisarValor("IDE\\Serie", 1,context);
                chave = pesquisarValor("NFCE\\ChaveAcesso", 1,context);

                objlay.fnGerarLayoutCancelamentoNFCe(layoutCanc, nNF, Serie, chave, "", true,context);

                if (layoutCanc.length() == 0)
                    throw new TelleviaException(-1, "Erro ao gerar layout de impressao de cancelamento");
            }
        }

        String salvar = pesquisarValor("CONFIGURACAO\\SalvarDanfePDF", 1,context);

        //Verifica se o cancelamento tem de ser salvo em PDF
        if (salvar.equals("1")) {
            StringBuffer cancelPDF = new StringBuffer();
            String cnpj = pesquisarValor("EMIT\\CNPJ", 1,context);
            String nomeArquivo = cnpj + num + serie + "_DANFE";

            objlay.fnGerarLayoutCancelamentoNFCePDF(cancelPDF, num, serie, chaveAcess, prot, isContingencia,context);

            gerarPdf(cancelPDF.toString(), nomeArquivo, "", 5,context);
        }

        // The cancellation layout replaces the last DANFE stored in ultimaDanfe.bin.
        apagarArquivo("ultimaDanfe.bin",context);
        gerarArquivo(String.valueOf(layoutCanc), "ultimaDanfe.bin",context);

        return 1;
    }

    //Método responsável por separar em array o layout NonUS (NFC-e),
    //deixando cada parte em um indice diferente.
    public String[] trataLayoutNonus(String layout) {
        String[] layoutFragmentado = new String[4];
        String layoutAux = "";
        int posInicialAux = 0;
        int posFinalAux = 0;

        //Indice 0 de layoutFragmentado sempre sera o cabeçalho + os itens.
        layoutFragmentado[0] = layout.substring(0, layout.indexOf("QR Code") + 7);

        //Verifica se o layout tem o casos de 2 vias, se sim, quebra a string.
        if ((posFinalAux = layout.indexOf("--------------------------")) != -1) {
            // Skips 27 characters from the start of the dash run, so if the run starts at 500 the
            // second copy is read from 527 onward.
            posInicialAux = posFinalAux + 27;
            layoutAux = layout.substring(posInicialAux);

            posFinalAux = layoutAux.indexOf("QR Code") + 7;

            layoutFragmentado[2] = layoutAux.substring(0, posFinalAux);
            layoutFragmentado[3] = layoutAux.substring(posFinalAux);
        } else//Caso seja uma layout nao e de 2 vias
            posInicialAux = layout.length();

        // Index 1 is the text between the first "QR Code" and the separator, or up to the end for
        // a single copy. Indices 2 and 3 stay null when there is only one copy.
        layoutFragmentado[1] = layout.substring(layoutFragmentado[0].length(), posInicialAux);
        layoutFragmentado[1] = layoutFragmentado[1].replace("--------------------------", "");

        return layoutFragmentado;
    }

    //Gera o layout de cancelamento a partir do xml de cancelamento e do protocolo do evento
    public int gerarArquivoFormatadoCancNFCe(String xmlCanc, String protEvento, StringBuffer danfeCanc, String impressora, boolean isContingencia) {

        Op_XmlCanc cancelamento = new Op_XmlCanc();
        String prot = null;

        //Pega informações do xml de cancelamento
        String[] param = cancelamento.separarInfo(cancelamento.fnLerXmlCanc(xmlCanc,context));

        // When there is no protEvento, prot stays null. Missing <nProt> tags, or a protocol of
        // exactly "0", fall back to the DocProtocolo tag after the extended information is filled.
        if (protEvento != null) {
            protEvento = protEvento.replace("\r\n", "");
            protEvento = protEvento.trim();

            int posInicio = protEvento.indexOf("<nProt>");
            int posFinal = protEvento.indexOf("</nProt>");

            if (posInicio != -1 && posFinal != -1)
                prot = protEvento.substring(posInicio, posFinal).replace("<nProt>", "");
            else
                prot = "0";

            if (prot.equals("0")) {
                fnPreencherInfoEstendida();
                prot = fnRetornarValorTagXML(protEvento, "DocProtocolo");
            }
        }
        // Index 3 carries the access key into cancelarNFCe; it is taken from the event protocol
        // only when the cancellation XML lacks it.
        if (param[3] == null && protEvento != null) {
            param[3] = fnRetornarValorTagXML(protEvento, "DocChaAcesso");
        }

        //Gera o layout do cancelamento, caso nao seja em contingencia, utilizando os dados recebidos no protocolo
        int val = 0;

        if (!isContingencia)
            val = cancelarNFCe(param[0], param[1], param[3], prot, danfeCanc, impressora, isContingencia);
            //Cancelamento em contingencia nao retorna o protocolo
        else
            val = cancelarNFCe(param[0], param[1], param[3], "", danfeCanc, impressora, isContingencia);

        // cancelarNFCe has already written this same layout to ultimaDanfe.bin.
        gerarArquivo(String.valueOf(danfeCanc), "ultimaDanfe.bin",context);

        return val;
    }

    public void GerarXmlAuxiliar() {
        try {
            xmlAuxi.GerarXmlAuxiliar(context);
        } catch (TelleviaException e) {
            throw e;
        }
    }

    public String contingenciaCanc(String xmlCanc) {
        String xmlCancelamento = null;

        try {
            Op_XmlCanc cancelamento = new Op_XmlCanc();
            d_2 xmlw = new d_2();
            k_2 documentoCanc;
            String[] param;
            String caminhoChaveXmlCanc;

            //Preenche o xml
            documentoCanc = cancelamento.fnLerXmlCanc(xmlCanc,context);

            //Grava a infomacao da contencia.
            Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1,context);

            //Pega parametros do xml de cancelamento
            param = cancelamento.separarInfo(documentoCanc);

            //Preenche a string para criptografia do xml
            xmlCancelamento = xmlw.a(documentoCanc).replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");

            if (xmlCancelamento.isEmpty()) {
                throw new TelleviaException(-1, "Erro ao XML de cancelamento em contingencia");
            }

            // The file name is param[2]_param[1]param[0].ctgCanc.
            caminhoChaveXmlCanc = param[2] + "_" + param[1] + param[0] + ".ctgCanc";

            //Criptografa o xml de cancelamento
            fnCriptografarContOff(xmlCancelamento, caminhoChaveXmlCanc, param[2]);

        } catch (TelleviaException e) {
            throw e;
        }

        return xmlCancelamento;
    }

    public int verificaCodigo(int tipoXML, String XMLRetorno) {
        f1.b_2 xdb = new f1.b_2(0);
        l_2 xmlSitu;
        String XMLMig = "";

        try {
            // Types 1 and 2 are parsed as they arrive; any other type is wrapped in <migrate> so
            // several top-level elements still form one document. Any failure, including a missing
            // Situacao or a non-numeric SitCodigo, becomes -1.
            if (tipoXML == 1 || tipoXML == 2) {
                //Preenche o xml quando ha mais de 1 retorno.
                xmlSitu = xdb.a(new StringReader(XMLRetorno)).c();
            } else {
                //Coloca em um xml migrate para facilitar parser.
                XMLMig = "<migrate>";
                XMLMig += XMLRetorno;
                XMLMig += "</migrate>";

                //Preenche o xml quando nao ha mais de 1 retorno.
                xmlSitu = xdb.a(new StringReader(XMLMig)).c();
            }

            xmlSitu = xmlSitu.a("Situacao", s_2.d);

            return Integer.valueOf(xmlSitu.c("SitCodigo"));
        } catch (Exception ex) {
            throw new TelleviaException(-1, "Erro ao verificar codigo do retorno do webservice");
        }
    }


    //Preenche os arrays com as informações da nota e do retorno do webservice.
    public void separarInfoCont(String xmlErro, String xmlRetorno, int numAssinaturas, char[] cnpjEmit, char[] serie, char[] numero, char[] protocolo, char[] chave, char[] situacao) {
        Op_XmlContingencia conting = new Op_XmlContingencia(context);

        //Preenche cnpj, serie e numero da NF a partir do xml
        conting.sepraraInfoXML(xmlErro, cnpjEmit, serie, numero);

        //Coloca em um xml migrate para facilitar parser
        String XMLMig = "";
        XMLMig = "<migrate>";
        XMLMig += xmlRetorno;
        XMLMig += "</migrate>";

        f1.b_2 xdb = new f1.b_2(0);
        l_2 xmlElementRetorno;
        Exception ex = null;
        String chave_ = "";
        // Any parse or lookup failure here ends the method without an error; arrays filled before
        // the failure keep their new values and the rest stay unchanged.
        try {
            // With 1 or 2 signatures the response is a single document carrying its own
            // DocChaAcesso. Otherwise the response is wrapped, and the key comes from the
            // configuration.
            if (numAssinaturas == 1 || numAssinaturas == 2) {
                //Preenche o xml
                xmlElementRetorno = xdb.a(new StringReader(xmlRetorno)).c();

                chave_ = xmlElementRetorno.c("DocChaAcesso");
            } else {
                //Preenche o xml
                xmlElementRetorno = xdb.a(new StringReader(XMLMig)).c();

                chave_ = pesquisarValor("NFCE\\ChaveAcesso", 1,context);
                chave_ = chave_.trim();
            }

            char[] chaveDocumento = chave_.toCharArray();

            l_2 xmlSituacao = xmlElementRetorno.a("Situacao", s_2.d);
            char[] codSituacao = xmlSituacao.c("SitCodigo").toCharArray();
            char[] protocoloErro = xmlElementRetorno.c("DocProtocolo").toCharArray();

            //Verifica se o status da nota esta autorizada conforme sefaz.
            String statusNota = String.valueOf(codSituacao);
            // The protocol is copied only for codes 100, 101, 102 and 150; for any other situation
            // the protocolo array keeps its previous content.
            if (statusNota.equals("100"))
                fnCharToChar(protocoloErro, protocolo);
            else if (statusNota.equals("101"))
                fnCharToChar(protocoloErro, protocolo);
            else if (statusNota.equals("102"))
                fnCharToChar(protocoloErro, protocolo);
            else if (statusNota.equals("150"))
                fnCharToChar(protocoloErro, protocolo);

            //Preenche as informações com chave, codigo situacao e protocolo
            fnCharToChar(codSituacao, situacao);
            fnCharToChar(chaveDocumento, chave);
        } catch (Exception ex2) {
            ex = ex2;
        }
    }

    //Verifica arquivo do mesmo tipo da extensao informada e descriptografa o primeiro.
    public String[] procuraDescripto(String extensao) {
        ArrayList<byte[]> conteudoArquivos = new ArrayList<>();
        String[] desc = new String[2];
        String cnpj;
        String[] nomeArquiv = lerArquivosMesmaExt(extensao, conteudoArquivos,context);

        //Verificar se tem alguma nota armazenada.
        if (nomeArquiv[0] != null) {
            //Pega CNPJ do Emitente
            cnpj = pesquisarValor("EMIT\\CNPJ", 1,context);

            //Descriptografa a 1 nota da lista
            desc[0] = fnDescriptografarContOff(conteudoArquivos.get(0), cnpj);
            desc[1] = nomeArquiv[0];
        } else
            throw new TelleviaException(0, "Nao existem notas em contingencia");

        return desc;
    }

    //Método que preenche o array de string do conteudo dos arquivos
    //lidos e descriptografados.
    public ArrayList<String[]> procuraDescripto(int valorLimite, String extensao) {
        ArrayList<byte[]> conteudoArquivos = new ArrayList<>();
        ArrayList<String[]> resultConteudo = new ArrayList<>();
        String[] nomeArquivos, tmpResultDescript;
        String cnpj;

        //Captura o nome dos arquivos do mesmo tipo da extensão informada.
        nomeArquivos = lerArquivosMesmaExt(extensao, conteudoArquivos,context);

        //Verificar se tem alguma nota armazenada.
        if (nomeArquivos[0] != null) {
            //Pega CNPJ do Emitente
            cnpj = pesquisarValor("EMIT\\CNPJ", 1,context);

            //Verifica se caso valor limite seja maior que quantidade de arquivos.
            if (valorLimite == 0 || valorLimite > conteudoArquivos.size())
                valorLimite = conteudoArquivos.size();

            //Inicializa o tamanho da array da quantidade de arquivos.
            tmpResultDescript = new String[valorLimite];

            //Descriptografa a notas
            for (int cont = 0; cont < valorLimite; cont++) {
                tmpResultDescript[cont] = fnDescriptografarContOff(conteudoArquivos.get(cont), cnpj);
            }

            //grava o resultado descriptografado.
            resultConteudo.add(tmpResultDescript);
            //grava o nomes dos arquivos encontrados.
            resultConteudo.add(nomeArquivos);
        } else
            throw new TelleviaException(0, "Nao existem notas em contingencia");

        return resultConteudo;
    }
}
