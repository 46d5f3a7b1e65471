package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.CsrtKeyComposer;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.EPSON;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.imp.M10;
import br.com.tellevia.framework.mobile.gne.imp.Q4;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_250;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_380;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlConsulta;
import br.com.tellevia.framework.mobile.StringBufferFactory;

import d1.h_2;
import d1.k_2;
import d1.l_2;
import d1.s_2;
import f1.b_2;
import i1.d_2;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe utilizada para processar funções específicas do objeto NFC-e
 */
public class NFCe extends Utils {
    /**
     * This is a static field, so a single instance is shared by every NFCe object.
     */
    public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(74);
    private Context context;

    /**
     * Consulta uma NFC-e para reimpressão.
     *
     * @param nNotaFiscal Número da nota
     * @param serie       Série da nota
     * @param chave       Chave de acesso; se os três parâmetros forem vazios, usa a última chave gravada
     */
    public String consultaNFCe_ReImprimir(String nNotaFiscal, String serie, String chave) {
        Op_XmlConsulta nfceOp = new Op_XmlConsulta();

        try {
            String cABRIRTAGCONSULTA = "NFCe";
            String cProtocolo = "";
            String versaoDados = "";

            // A key may be given alone, but the number and series must be given together. If all
            // three are empty, the last key stored by montarChaveAcesso is used.
            if (!nNotaFiscal.equals("") || !serie.equals("") || !chave.equals("")) {
                if (!nNotaFiscal.equals("") && serie.equals("") || nNotaFiscal.equals("") && !serie.equals("")) {
                    throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
                }
            } else {
                chave = pesquisarValor("NFCE\\ChaveAcesso", 1, context);
            }
            String xml_data = nfceOp.preencherXmlConsultaNFCe(cABRIRTAGCONSULTA, nNotaFiscal, nNotaFiscal, serie, chave, cProtocolo, versaoDados,
                    pesquisarValor("EMIT\\CNPJ", 1, context), pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context), context);

            return xml_data;

        } catch (TelleviaException e) {
            // Any TelleviaException, including the -99 above, reaches the caller as -2 with its
            // original message.
            throw new TelleviaException(-2, e.getMessage());
        }
    }

    /**
     * Função utilizada para gerar os comprovantes TEF.
     *
     * @param arquivoEnvio                 Nome do arquivo de envio.
     * @param tipoDeRelatorioQueSeraGerado Quantidade de vezes que o conteúdo é repetido.
     */
    public String geraLayoutTef(String arquivoEnvio, int tipoDeRelatorioQueSeraGerado) {

        String retorno = "";
        String cLinhasQueContenhamAsepas = "";

        String conteudoArquivo = fnLerArquivoTexto(arquivoEnvio, context);
        String strArray_retTEF[] = conteudoArquivo.split("\n");

        StringBuffer tmp1 = new StringBuffer("");

        for (int i = 0; i < strArray_retTEF.length; i++) {

            if (strArray_retTEF[i].contains("\"")) {

                // Each line is kept from its first double quote to the end, including the trailing
                // "\r" left by splitting on "\n". Lines without a quote are dropped.
                cLinhasQueContenhamAsepas = strArray_retTEF[i].substring(strArray_retTEF[i].indexOf("\""), strArray_retTEF[i].length());
                tmp1.append(cLinhasQueContenhamAsepas);
            }
        }

        // A count of zero or less leaves retorno empty here and in the loop below, so the result
        // is an empty string.
        for (int i = 0; i < tipoDeRelatorioQueSeraGerado; i++) {
            retorno = StringBufferFactory.of(retorno).append(String.valueOf(tmp1)).toString();
        }

        // Sem linhas entre aspas, repete o arquivo inteiro
        if (retorno.equals("")) {
            for (int i = 0; i < tipoDeRelatorioQueSeraGerado; i++) {
                retorno = CsrtKeyComposer.concat(CsrtKeyComposer.concat(retorno, conteudoArquivo), "\n\n\n\n");
            }
        }

        // Quotes are removed only after the lines were selected by them. For example, `
        // "TEXTO"\r` becomes `TEXTO\r\n`.
        retorno = retorno.replace("\r", "\r\n");
        retorno = retorno.replace("\"", "");

        return retorno;
    }

    /**
     * Atualiza um arquivo XML com os pares respondidos.
     *
     * @param xml         Caminho do arquivo a editar/atualizar.
     * @param sValoresPar Pares separados por ";", com "IGUAL" ("=") separando tag e valor.
     * @return O resultado do arquivo XML atualizado
     */
    public String atualizarXML(String xml, String sValoresPar) {
        k_2 doc;
        b_2 docBuilder = new b_2(0);
        d_2 xmlWriterRetorno = new d_2();
        l_2 raiz;
        l_2 ele;
        s_2 att;
        HashMap<String, String> aInfo;

        try {
            String xml_data = fnLerArquivoTexto(xml, context);
            doc = docBuilder.a(new StringReader(xml_data));
            raiz = doc.c();
            att = raiz.d;

            // Every pair's tag path is applied starting from ele, reached through NFe and then
            // infNFe under the root.
            ele = raiz.a("NFe", att).a("infNFe", att);

            // Each pair is split at its first "=", so a value may itself contain "=" but not ";".
            // A pair without "=" makes indexOf return -1, substring throws, and the method reports
            // -1.
            String linhas[] = sValoresPar.split(";");
            int p_igual = 0;

            for (int l = 0; l < linhas.length; l++) {
                p_igual = linhas[l].indexOf("=");

                aInfo = Utils.identificaTags(linhas[l].substring(0, p_igual));

                // Only tag paths of 2, 3 or 4 parts are applied. A pair with any other part count
                // is skipped without error.
                if (aInfo.size() == 4)
                    ele.a(aInfo.get("0"), att).a(aInfo.get("1"), att).a(aInfo.get("2"), att).a(aInfo.get("3"), att).e(
                            linhas[l].substring(p_igual + 1));
                else if (aInfo.size() == 3)
                    ele.a(aInfo.get("0"), att).a(aInfo.get("1"), att).a(aInfo.get("2"), att).e(linhas[l].substring(p_igual + 1));
                else if (aInfo.size() == 2)
                    ele.a(aInfo.get("0"), att).a(aInfo.get("1"), att).e(linhas[l].substring(p_igual + 1));
            }

            //REMOVER TAGS ABAIXO
            int id = 1;
            // Position 1 is the second entry of the list, so this depends on the element order in
            // the file. The edits from the pairs are made before this step.
            h_2.c_2 xmlNfe = raiz.a("NFe", att).g();
            l_2 xmlDados = (l_2) xmlNfe.get(id);
            xmlDados.e();

            raiz.a("protNFe", att).e();

            String xml_temp = xmlWriterRetorno.a(doc);

            // Dropping everything before "<NFe" and the closing "</nfeProc>" makes NFe the
            // outermost element when the text is read again on the next lines.
            xml_temp = xml_temp.substring(xml_temp.indexOf("<NFe"));
            xml_temp = xml_temp.replace("</nfeProc>", "");
            s_2 namespaceVazio = s_2.a("", "http://www.portalfiscal.inf.br/nfe");
            doc = docBuilder.a(new StringReader(xml_temp));
            raiz = doc.c();
            raiz.a(att);
            raiz.b(namespaceVazio);

            raiz.a("infNFe", s_2.d).a(att);

            // The same two calls made on the root are repeated on every element down to six levels
            // below it. Elements deeper than that are not visited.
            xmlNfe = raiz.g();
            for (Iterator<?> i = xmlNfe.iterator(); i.hasNext(); ) {
                ele = (l_2) i.next();
                ele.a(att);
                ele.b(namespaceVazio);
                xmlNfe = ele.g();
                for (Iterator<?> ii = xmlNfe.iterator(); ii.hasNext(); ) {
                    ele = (l_2) ii.next();
                    ele.a(att);
                    ele.b(namespaceVazio);
                    xmlNfe = ele.g();
                    for (Iterator<?> iii = xmlNfe.iterator(); iii.hasNext(); ) {
                        ele = (l_2) iii.next();
                        ele.a(att);
                        ele.b(namespaceVazio);
                        xmlNfe = ele.g();
                        for (Iterator<?> iiii = xmlNfe.iterator(); iiii.hasNext(); ) {
                            ele = (l_2) iiii.next();
                            ele.a(att);
                            ele.b(namespaceVazio);
                            xmlNfe = ele.g();
                            for (Iterator<?> iiiii = xmlNfe.iterator(); iiiii.hasNext(); ) {
                                ele = (l_2) iiiii.next();
                                ele.a(att);
                                ele.b(namespaceVazio);
                                xmlNfe = ele.g();
                                for (Iterator<?> iiiiii = xmlNfe.iterator(); iiiiii.hasNext(); ) {
                                    ele = (l_2) iiiiii.next();
                                    ele.a(att);
                                    ele.b(namespaceVazio);
                                }
                            }
                        }
                    }
                }
            }

            xml_data = xmlWriterRetorno.a(doc);

            return xml_data;
        } catch (Exception e) {
            throw new TelleviaException(-1, e.getMessage());
        }
    }

    /**
     * Retorna o status da impressora do modelo informado.
     *
     * @param Modelo
     * @return String contendo o status
     */
    public String statusImp(String Modelo) {
        String status = null;
        Formatacao forma = null;
        if (Modelo.equals("TELLEVIA")) {
            forma = new Tellevia(context);
        } else if (Modelo.equals("DATEC350")) {
            forma = new Datec_350(context);
        } else if (Modelo.equals("DATEC250")) {
            forma = new Datec_350(context);
        } else if (Modelo.equals("DARUMADR2100")) {
            forma = new Tellevia_2100(context);
        } else if (Modelo.equals("DRM380")) {
            forma = new Tellevia_2100(context);
        } else if (Modelo.equals("EPSON")) {
            forma = new EPSON(context);
        } else if (Modelo.equals("Q4")) {
            forma = new Q4(context);
        } else if (Modelo.equals("TECTOY")) {
            forma = new TECTOY_250(context);
        } else if(Modelo.equals("TECTOY_80")){
            forma = new TECTOY_380(context);
        }else if (Modelo.equals("M10")) {
            forma = new M10(context);
        }
        status = forma.status;
        return status;
    }

    /**
     * Calcula a diferença entre a data/hora atual e a data/hora do XML,
     * campo a campo (ano, mês, dia, hora, minuto).
     *
     * @param xml
     * @param c   Recebe o resultado
     */
    public void retornaConfHora(String xml, char[] c) {
        SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmm");
        Date dt = new Date(System.currentTimeMillis());
        String dataHoraFormatada = ft.format(dt);
        String data_hora_xml;
        int[] TDiferentes = new int[5];
        int[] ParImpar = new int[5];
        String resultado = "";

        try {
            // Pega a data da tag correta
            int id = 11;
            b_2 documentBuilder = new b_2(0);
            l_2 root = documentBuilder.a(new StringReader(xml)).c();
            h_2.c_2 dados = root.g();
            l_2 cont;

            cont = (l_2) dados.get(id);

            // Cutting at 19 characters keeps the "yyyy-MM-ddTHH:mm:ss" part and drops any offset
            // suffix, and removing the separators leaves "yyyyMMddHHmmss". The first 12 characters
            // then line up with the local "yyyyMMddHHmm" string, so both times are compared as
            // wall-clock fields with no time-zone conversion. Text shorter than 19 characters
            // throws, and the exception is rethrown as -2.
            data_hora_xml = cont.m().substring(0, 19).replace("-", "").replace(":", "").replace(" ", "").replace("T", "");

            TDiferentes[0] = Integer.valueOf(data_hora_xml.substring(0, 4));
            TDiferentes[1] = Integer.valueOf(data_hora_xml.substring(4, 6));
            TDiferentes[2] = Integer.valueOf(data_hora_xml.substring(6, 8));
            TDiferentes[3] = Integer.valueOf(data_hora_xml.substring(8, 10));
            TDiferentes[4] = Integer.valueOf(data_hora_xml.substring(10, 12));

            ParImpar[0] = Integer.valueOf(dataHoraFormatada.substring(0, 4));
            ParImpar[1] = Integer.valueOf(dataHoraFormatada.substring(4, 6));
            ParImpar[2] = Integer.valueOf(dataHoraFormatada.substring(6, 8));
            ParImpar[3] = Integer.valueOf(dataHoraFormatada.substring(8, 10));
            ParImpar[4] = Integer.valueOf(dataHoraFormatada.substring(10, 12));

            // Each field is subtracted on its own, with no borrowing between fields. For example,
            // a current time of 10:05 against an XML time of 09:55 gives "+1-50" for hour and
            // minute, not ten minutes. A zero difference is written as "+0", so a result looks
            // like "+0+0+0+1-50".
            for (int i = 0; i < TDiferentes.length; i++) {

                int split = ParImpar[i] - TDiferentes[i];

                if (split > 0)
                    resultado += "+" + split;
                else if (split >= 0)
                    resultado += "+" + "0";
                else if (split < 0)
                    resultado += split;
            }

            char[] saida = resultado.toCharArray();

            // c must be at least as long as the result, or this throws. Positions past the result
            // are left as they were.
            for (int i = 0; i < saida.length; i++)
                c[i] = saida[i];

        } catch (Exception e) {
            throw new TelleviaException(-2, e.getMessage());
        }

    }

    /**
     * Este método retorna os dados do XML de retorno.
     *
     * @param xml
     * @param codigoInformacao     Códigos separados por "+"; "0" retorna todos
     * @param containsContingencia
     * @return Os campos solicitados
     */
    public char[] consultaInfoRetorno(String xml, String codigoInformacao, boolean containsContingencia) {
        try {
            String[] codigosArray = codigoInformacao.split("\\+");
            int tamanhoVetor = codigosArray.length;

            // Wrapping the list in "+" on both ends lets the "[+]code[+]" patterns match the first
            // and last codes too. For example, "1+0+3" becomes "+1+0+3+", which matches "+0+".
            codigoInformacao = "+" + codigoInformacao + "+";

            String codigo_campo = "";
            int numero_de_pares = 0;
            StringBuilder nStringBuffer = new StringBuilder();

            Pattern r = Pattern.compile("(.*?)[+]0[+](.*?)");
            Matcher m = r.matcher(codigoInformacao);

            // A "0" anywhere in the list returns every field and ignores the other codes. Without
            // contingency this includes code 14, which writes files as a side effect.
            if (m.find()) {
                if (!containsContingencia) {
                    for (int i = 1; i <= 14; i++)
                        nStringBuffer.append(separarCod(i, xml));
                } else {
                    for (int i = 1; i <= 8; i++)
                        nStringBuffer.append(separarCodCont(i, xml));
                }
            } else {
                // Fields are appended in the order the codes were given. Codes that separarCod or
                // separarCodCont do not handle contribute an empty string.
                for (int n = 0; n < tamanhoVetor; n++) {
                    codigo_campo = codigosArray[n];

                    r = Pattern.compile("(.*?)[+]" + codigo_campo + "[+](.*?)");
                    m = r.matcher(codigoInformacao);

                    while (m.find()) {
                        numero_de_pares++;

                        if (numero_de_pares > 1)
                            codigoInformacao = codigoInformacao.replace("+" + codigo_campo + "+", "+");
                    }

                    if (numero_de_pares != 0) {
                        numero_de_pares = 0;

                        if (!containsContingencia)
                            nStringBuffer.append(separarCod(Integer.valueOf(codigo_campo), xml));
                        else
                            nStringBuffer.append(separarCodCont(Integer.valueOf(codigo_campo), xml));
                    }
                }
            }

            String responseString = nStringBuffer.toString().trim();
            return responseString.toCharArray();

        } catch (TelleviaException e) {
            throw new TelleviaException(-1, e.getMessage());
        }
    }

    /**
     * Método especifico para utilizar com o método consultaInfoRetorno.
     */
    public String separarCod(int codigo, String xml) {
        String encerramento;
        String retorno = "";
        String cInicio_SitDescricao = "<DocSitDescricao>";
        String cFim_SitDescricao = "</DocSitDescricao>";
        String cInicio_SitCodigo = "<DocSitCodigo>";
        String cFim_SitCodigo = "</DocSitCodigo>";
        String cInicio_xml = "<DocXML>";
        String cFim_xml = "</DocXML>";
        String cInicio_DhEmi = "<DocDataEmissao>";
        String cFim_DhEmi = "</DocDataEmissao>";
        String cInicio_Modelo = "<DocModelo>";
        String cFim_Modelo = "</DocModelo>";
        String cInicio_CNPJDestinatario = "<DocCNPJDestinatario>";
        String cFim_CNPJDestinatario = "</DocCNPJDestinatario>";
        String cInicio_VLRTotal = "<DocVlrTotal>";
        String cFim_VLRTotal = "</DocVlrTotal>";
        String cInicio_Serie = "<DocSerie>";
        String cFim_Serie = "</DocSerie>";
        String cInicio_NNF = "<DocNumero>";
        String cFim_NNF = "</DocNumero>";
        String cInicio_ChvAcesso = "<DocChaAcesso>";
        String cFim_ChvAcesso = "</DocChaAcesso>";
        String cInicio_DhRecbto = "<dhRecbto>";
        String cFim_DhRecbto = "</dhRecbto>";
        String cInicio_DocProtocolo = "<DocProtocolo>";
        String cFim_DocProtocolo = "</DocProtocolo>";

        String namespace = "Resumo";
        try {
            b_2 parser = new b_2(0);
            k_2 doc = parser.a(new StringReader(xml));
            l_2 ele = doc.c();

            // Each case returns "<Tag>value</Tag>". Code 5 has no case and returns an empty
            // string.
            switch (codigo) {
                case 1:
                    cInicio_SitDescricao = cInicio_SitDescricao + ele.c("DocSitDescricao");
                    encerramento = cFim_SitDescricao;
                    retorno = cInicio_SitDescricao + encerramento;

                    break;

                case 2:
                    cInicio_SitCodigo = cInicio_SitCodigo + ele.c("DocSitCodigo");
                    encerramento = cFim_SitCodigo;
                    retorno = cInicio_SitCodigo + encerramento;
                    break;

                case 3:
                    cInicio_xml = cInicio_xml + ele.c("DocXML");
                    encerramento = cFim_xml;
                    retorno = cInicio_xml + encerramento;
                    break;

                case 4:
                    // Codes 4, 6 and 7 read from the "Resumo" element. The other codes read
                    // directly from the root.
                    cInicio_DhEmi = cInicio_DhEmi + ele.a(namespace, s_2.d).c("DocDataEmissao");
                    encerramento = cFim_DhEmi;
                    retorno = cInicio_DhEmi + encerramento;
                    break;

                case 6:
                    cInicio_CNPJDestinatario = cInicio_CNPJDestinatario + ele.a(namespace, s_2.d).c("DocCNPJDestinatario");
                    encerramento = cFim_CNPJDestinatario;
                    retorno = cInicio_CNPJDestinatario + encerramento;
                    break;

                case 7:
                    cInicio_VLRTotal = cInicio_VLRTotal + ele.a(namespace, s_2.d).c("DocVlrTotal");
                    encerramento = cFim_VLRTotal;
                    retorno = cInicio_VLRTotal + encerramento;
                    break;

                case 8:
                    cInicio_Modelo = cInicio_Modelo + ele.c("DocModelo");
                    encerramento = cFim_Modelo;
                    retorno = cInicio_Modelo + encerramento;
                    break;

                case 9:
                    cInicio_NNF = cInicio_NNF + ele.c("DocNumero");
                    encerramento = cFim_NNF;
                    retorno = cInicio_NNF + encerramento;
                    break;

                case 10:
                    cInicio_Serie = cInicio_Serie + ele.c("DocSerie");
                    encerramento = cFim_Serie;
                    retorno = cInicio_Serie + encerramento;
                    break;

                case 11:
                    cInicio_ChvAcesso = cInicio_ChvAcesso + ele.c("DocChaAcesso");
                    encerramento = cFim_ChvAcesso;
                    retorno = cInicio_ChvAcesso + encerramento;
                    break;

                case 12:
                    cInicio_DhRecbto = cInicio_DhRecbto + ele.c("dhRecbto");
                    encerramento = cFim_DhRecbto;
                    retorno = cInicio_DhRecbto + encerramento;
                    break;

                case 13:
                    cInicio_DocProtocolo = cInicio_DocProtocolo + ele.c("DocProtocolo");
                    encerramento = cFim_DocProtocolo;
                    retorno = cInicio_DocProtocolo + encerramento;
                    break;

                case 14:
                    // Gera os arquivos PDF do DANFE e do XML
                    StringBuffer strb = new StringBuffer();

                    String cMeses;
                    // The array from separarXmlRet64 is used as follows: index 0 is written to
                    // EnvioWSConsulta.xml and to the XML PDF, index 1 is the formatting input, and
                    // index 2 prefixes both PDF names.
                    String[] separar = separarXmlRet64(xml, context);
                    Utils.gerarArquivo(separar[0], "EnvioWSConsulta.xml", context);
                    cMeses = gerarArquivoFormatadoPDF_Nfce("EnvioWSConsulta.xml", separar[1], strb);
                    Utils.gerarPdf(String.valueOf(strb), separar[2] + "_DANFE", cMeses, 1, context);

                    Utils.gerarPdf(separar[0], separar[2] + "_XML", context);

                    // Code 14 produces files only, and its text result stays empty.
                    break;
                default:
                    break;
            }
            return retorno;

        } catch (Exception e) {
            // Every failure, including the file steps of code 14, is reported with this fixed
            // message, and the original message is lost.
            throw new TelleviaException(-1, "Erro ao executar o metodo");
        }
    }

    /**
     * Método especifico para utilizar com o método consultaInfoRetorno caso o XML contenha contingência.
     */
    public String separarCodCont(int codigo, String xml) {
        String cInicio_ChvAcesso = "<DocChaAcesso>";
        String cFim_ChvAcesso = "</DocChaAcesso>";
        String cInicio_NumeroNota = "<DocNumero>";
        String cFim_NumeroNota = "</DocNumero>";
        String cInicio_SerieNota = "<DocSerie>";
        String cFim_SerieNota = "</DocSerie>";
        String cInicio_DhEmi = "<DocDataEmissao>";
        String cFim_DhEmi = "</DocDataEmissao>";
        String cInicio_VLRTotal = "<DocVlrTotal>";
        String cFim_VLRTotal = "</DocVlrTotal>";
        String cInicio_LinkQR = "<LinkQRCode>";
        String cFim_LinkQR = "</LinkQRCode>";
        String cInicio_DestxNome = "<DestxNome>";
        String cFim_DestxNome = "</DestxNome>";

        String cInicio_DestCPF = "<DestCPF>";
        String cFim_DestCPF = "</DestCPF>";
        String cInicio_DestCNPJ = "<DestCNPJ>";
        String cFim_DestCNPJ = "</DestCNPJ>";
        String cInicio_DestId = "<DestID>";
        String cFim_DestId = "</DestID>";
        String referencia;

        String retorno = "";
        try {
            b_2 parser = new b_2(0);
            k_2 doc = parser.a(new StringReader(xml));
            l_2 ele = doc.c();
            s_2 att = ele.d;
            String infNFe_Name = "infNFe";
            ele = ele.a(infNFe_Name, att);

            switch (codigo) {
                case 1:
                    // "NFe" is removed wherever it occurs in the value, along with the
                    // "[Attribute: Id=\"" and "\"]" wrapper text if present.
                    referencia = ele.a("Id");
                    referencia = referencia.replace("NFe", "");
                    referencia = referencia.replace("[Attribute: Id=\"", "");
                    referencia = referencia.replace("\"]", "");

                    cInicio_ChvAcesso = cInicio_ChvAcesso + referencia;
                    referencia = cFim_ChvAcesso;
                    retorno = cInicio_ChvAcesso + referencia;
                    break;

                case 2:
                    retorno = ele.a("ide", att).b("nNF", att);
                    cInicio_NumeroNota = cInicio_NumeroNota + retorno;
                    referencia = cFim_NumeroNota;
                    retorno = cInicio_NumeroNota + referencia;
                    break;

                case 3:
                    retorno = ele.a("ide", att).b("serie", att);
                    cInicio_SerieNota = cInicio_SerieNota + retorno;
                    referencia = cFim_SerieNota;
                    retorno = cInicio_SerieNota + referencia;
                    break;

                case 4:
                    retorno = ele.a("ide", att).b("dhEmi", att);
                    cInicio_DhEmi = cInicio_DhEmi + retorno;
                    referencia = cFim_DhEmi;
                    retorno = cInicio_DhEmi + referencia;
                    break;

                case 5:
                    if (ele != null) {
                        String cCPF = ele.a("dest", att).b("CPF", att);
                        String cCNPJ = ele.a("dest", att).b("CNPJ", att);
                        String cIdEstrangeiro = ele.a("dest", att).b("idEstrangeiro", att);

                        // When several identifiers are present, the last assignment wins, so
                        // idEstrangeiro takes precedence over CNPJ, and CNPJ over CPF.
                        if (cCPF != null)
                            retorno = cInicio_DestCPF + cCPF + cFim_DestCPF;

                        if (cCNPJ != null)
                            retorno = cInicio_DestCNPJ + cCNPJ + cFim_DestCNPJ;

                        if (cIdEstrangeiro != null)
                            retorno = cInicio_DestId + cIdEstrangeiro + cFim_DestId;
                    }
                    break;

                case 6:
                    if (ele != null) {
                        String cDest_name = ele.a("dest", att).b("xNome", att);

                        if (cDest_name != null)
                            retorno = cInicio_DestxNome + cDest_name + cFim_DestxNome;
                    }
                    break;

                case 7:
                    String nVlrTotal;
                    int id = 0;

                    // vNF is read from the first entry of the first "total" element.
                    ele = (l_2) ele.c("total", att).get(id);
                    id = 0;
                    h_2.c_2 xmlle = ele.g();
                    ele = (l_2) xmlle.get(id);

                    nVlrTotal = ele.b("vNF", att);

                    retorno = cInicio_VLRTotal + nVlrTotal;
                    referencia = cFim_VLRTotal;
                    retorno += referencia;
                    break;

                case 8:
                    // The QR code is looked up in the raw xml text, not through ele.
                    String cLinkQR = Utils.fnRetornarValorTagXML(xml, "qrCode");
                    retorno = cInicio_LinkQR + cLinkQR;
                    referencia = cFim_LinkQR;
                    retorno += referencia;
                    break;
                default:
                    break;
            }
            return retorno;

        } catch (Exception e) {
            throw new TelleviaException(-1, "Erro ao executar o metodo");
        }
    }

    /**
     * Envia ao e-mail informado uma mensagem com os dados da NFC-e emitida.
     */
    public int fnEnviarEmail(String strEmail) {
        try {
            // The address must be 6 to 200 characters long, inclusive.
            if (strEmail.length() > 200 || strEmail.length() < 6)
                throw new TelleviaException(-99, "strEmail deve conter entre 6 a 200 caracteres");

            String parametros = "Uma NFC-e foi emitida com o seu email! \r\nEstabelecimento emissor: ";
            String corpo = "", servidorSMTP = "", Conta = "", Senha = "", porta = "", dataHora = "", tipoEmissao = "", qrCodeURL = "", NumeroNota = "", serie = "", nomeEmpresa = "",
                    valorTotal = "";

            servidorSMTP = pesquisarValor("CONFIGURACAO\\EMAIL\\ServidorSMTP", 1, context);
            Conta = pesquisarValor("CONFIGURACAO\\EMAIL\\Conta", 1, context);
            Senha = pesquisarValor("CONFIGURACAO\\EMAIL\\Senha", 1, context);
            porta = pesquisarValor("CONFIGURACAO\\EMAIL\\Porta", 1, context);

            tipoEmissao = pesquisarValor("IDE\\tpEmis", 1, context);
            qrCodeURL = pesquisarValor("NFCE\\urlQRCode", 1, context);
            NumeroNota = pesquisarValor("IDE\\nNF", 1, context);
            serie = pesquisarValor("IDE\\Serie", 1, context);
            nomeEmpresa = pesquisarValor("EMIT\\xNome", 1, context);

            // When TipoAmbiente is "3", dataHora stays empty in the message body.
            if (!pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context).equals("3")) {
                char[] c = new char[30];
                fnRetornarInfoEstendida("6", c);
                // The 30-character buffer is zero-filled, and trim removes the trailing '\0'
                // characters along with any spaces.
                dataHora = String.valueOf(c).trim();
            }

            char[] valorTotalNota = new char[30];
            int result = fnRetornarInfoEstendida("1", valorTotalNota);

            valorTotal = String.valueOf(valorTotalNota).trim();

            // Sem configuração completa de e-mail, usa a conta padrão
            if (servidorSMTP.equals("") || Conta.equals("") || Senha.equals("") || porta.equals("")) {
                servidorSMTP = "smtp.mail.example";
                Conta = "notificacao@mail.example";
                Senha = "<SMTP_PASSWORD>";
                porta = "587";
            }

            corpo = parametros + nomeEmpresa + "\r\nData/Hora emissao: " + dataHora + "\r\nTipo de emissao: " + tipoEmissao + "\r\nNumero da nota: " + NumeroNota + "\r\nSerie: " + serie
                    + "\r\nValor: " + valorTotal + "\r\nLink QrCode: " + qrCodeURL;

            // Mail is sent only when the total was read with result 1. The result is returned
            // either way.
            if (result == 1)
                Utils.sendEmail(strEmail, corpo, servidorSMTP, Conta, Senha, porta);

            return result;
        } catch (TelleviaException e) {
            throw e;
        }
    }

    /**
     * Gera uma chave de acesso, grava-a no registro e a retorna.
     *
     * @return Chave gerada
     */
    public String montarChaveAcesso() {
        String a2Chave = xmlAuxi.gerarChaveAcesso(context);

        // consultaNFCe_ReImprimir reads this stored key when it is called with all arguments
        // empty.
        Utils.RegAlterarValor("NFCE\\ChaveAcesso", a2Chave, 1, context);
        Utils.retWS[2] = a2Chave;

        return a2Chave;
    }
}
