/*
 * Sends a SAT fiscal XML document to an XML web service and turns the reply into an integer status
 * code. fnEnviarXmlSat delegates to fnEnviarXmlSatWS, which reads the company keys, environment
 * and issuer CNPJ through the inherited pesquisarValor, builds the request tree, calls the service
 * and passes the reply code to fnNormalizarRespostaWS. Failures surface as TelleviaException with
 * a zero or negative code. The reply also fills the shared Utils.retWS array and is saved to a
 * backup text file, with entry and exit recorded through fnAbrirFuncao and fnSairFuncao.
 */
package br.com.tellevia.framework.mobile.webservice;

import android.content.Context;

import br.com.tellevia.framework.mobile.IntegerTextFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.io.IOException;

import wsfault.ErrorMessageBuilder;

import wsxml.ChainedLogMessageBuilder;
import wsxml.XmlNode;

import wstransport.AppendLogMessageBuilder;
import wstransport.LogMessageBuilder;

import xmlparser.WsFaultException;

public class ComunicacaoWS extends Utils {

    /**
     * Returns the normalized reply code, and ret stays 0 when the reply is not an XmlNode. An
     * empty EmpPK, EmpCK, TipoAmbiente or EMIT CNPJ, or a TipoAmbiente of "3", throws code -99
     * before anything is sent.
     */
    private int fnEnviarXmlSatWS(String xml, Context context, int tipo) {

        String res[] = new String[3];
        String message;
        int ret = 0;
        String url;

        String method = "fnEnviarXmlSatWS";
        String namespace = "InvoiCy";
        //Chave da empresa (EmpPK)
        String id = "";
        //Chave de comunicacao da empresa (EmpCK)
        String arquivoCon = "";

        // The arguments are turned into text only so that fnAbrirFuncao can record the call's
        // inputs.
        res[0] = xml;
        res[1] = "" + context;
        res[2] = IntegerTextFormatter.format("", tipo);

        fnAbrirFuncao(method, res);

        try {

            fnAuditar("Verificando dados de configuracao para envio de XML ao WS");

            id = pesquisarValor("CONFIGURACAO" + "\\" + "EmpPK", 1, context);

            if (fnTaVazio(id)) {
                message = "Parametros invalidos ou ponteiro nulo de parametro";
                throw new TelleviaException(-99, "Erro encontrado: " + message);
            }

            arquivoCon = pesquisarValor("CONFIGURACAO" + "\\" + "EmpCK", 1, context);

            if (fnTaVazio(arquivoCon)) {
                message = "Parametros invalidos ou ponteiro nulo de parametro";
                throw new TelleviaException(-99, "Erro encontrado: " + message);
            }

            String ambiente = pesquisarValor("CONFIGURACAO" + "\\" + "TipoAmbiente", 1, context);

            if (fnTaVazio(ambiente)) {
                message = "Parametros invalidos ou ponteiro nulo de parametro";
                throw new TelleviaException(-99, "Erro encontrado: " + message);
            }

            if (ambiente.equals("3")) {
                message = "Parametros invalidos ou ponteiro nulo de parametro";
                throw new TelleviaException(-99, "Erro encontrado: " + message);
            }

            String cnpj = pesquisarValor("EMIT" + "\\" + "CNPJ", 1, context);

            if (fnTaVazio(cnpj)) {
                message = "Parametros invalidos ou ponteiro nulo de parametro";
                throw new TelleviaException(-99, "Erro encontrado: " + message);
            }

            fnAuditar("Gerando MD5");
            // The hash is taken over the EmpCK value and the XML as received, before the accent
            // removal below, and it replaces the raw EmpCK in the header. Moving this after the
            // accent step would change the hash that is sent.
            String md5 = gerarMD5(arquivoCon, xml);

            //Montando o Xml de envio
            fnAuditar("Gerando cabecalho de envio");
            // The tree nests as Importacao.Execute > Importacaorecepcao > root element, which
            // holds Cabecalho (EmpPK, hashed EmpCK, EmpCNPJ) and Dados > DadosItem > Documento
            // with the XML text.
            XmlNode eleCabecalho = new XmlNode(namespace, "Cabecalho"); //Cria a tag de cabecalho
            eleCabecalho.addProperty("EmpPK", id);
            eleCabecalho.addProperty("EmpCK", md5);
            eleCabecalho.addProperty("EmpCNPJ", cnpj);

            XmlNode eleInvoiCy = new XmlNode(namespace, "InvoiCy"); //Cria a tag inicial
            eleInvoiCy.addProperty("Cabecalho", eleCabecalho);

            //Remove a acentuacao do XML antes do envio
            xml = Utils.retirarAcentuacao(xml);

            fnAuditar("Gerando dados de envio");
            XmlNode eleDadosItem = new XmlNode(namespace, "DadosItem");
            eleDadosItem.addProperty("Documento", xml);

            XmlNode eleDados = new XmlNode(namespace, "Dados");
            eleDados.addProperty("DadosItem", eleDadosItem);

            eleInvoiCy.addProperty("Dados", eleDados);

            fnAuditar("Gerando requisicao de envio");
            XmlNode tagInvoiCy = new XmlNode(namespace, "Importacao.Execute");
            tagInvoiCy.addProperty("Importacaorecepcao", eleInvoiCy);

            ChainedLogMessageBuilder requestEletronicDoc = new ChainedLogMessageBuilder();
            requestEletronicDoc.bodyOut = tagInvoiCy;
            requestEletronicDoc.dotNet=true;

            String action = "InvoiCyaction/ARECEPCAO.Execute";

            //Endereco conforme o tipo de ambiente
            String[] hosts = {"", "https://upload.invoicy.com.br/aimportacao.aspx?wsdl", "https://uploadhml.invoicy.com.br/aimportacao.aspx?wsdl"};
            // A configured EnderecoServidor always wins. Otherwise TipoAmbiente, already checked
            // non-empty and not "3", indexes hosts, so "2" picks the third entry and "0" the empty
            // one.
            String hostValor = pesquisarValor("CONFIGURACAO" + "\\" + "EnderecoServidor", 1, context);

            if (!fnTaVazio(hostValor)) {
                url = hostValor;
            } else {
                int indice = Integer.parseInt(ambiente);
                url = hosts[indice];
            }

            fnAuditar("Endpoint de envio [ " + url + " ]");

            LogMessageBuilder communicator = new LogMessageBuilder(url, tipo);

            fnAuditar("Enviando dados ao WS");
            try {
                // Transport failures map to distinct codes, each wrapped with the original
                // message: AppendLogMessageBuilder to 0, IOException to -14 and WsFaultException
                // to -3.
                communicator.call(action, requestEletronicDoc);
            } catch (AppendLogMessageBuilder log) {
                message = log.getMessage();
                throw new TelleviaException(0, "Erro encontrado: Erro ao enviar XML ao WS [ " + message + " ]");
            } catch (IOException io) {
                message = io.getMessage();
                throw new TelleviaException(-14, "Erro encontrado: Erro ao enviar XML ao WS [ " + message + " ]");
            } catch (WsFaultException fault) {
                message = fault.getMessage();
                throw new TelleviaException(-3, "Erro encontrado: Erro ao enviar XML ao WS [ " + message + " ]");
            }

            try {

                fnAuditar("Obtendo resposta do WS");
                Object responseObj = requestEletronicDoc.getResponse();

                if (responseObj != null) {

                    if (responseObj instanceof XmlNode) {
                        //Faz o parser do resultado
                        fnAuditar("Reposta do WS [ " + responseObj + " ]");

                        XmlNode xmlnode = (XmlNode) responseObj;
                        XmlNode eleRetorno, eleRetornoItem;

                        // The reply is read as Mensagem > MensagemItem. Property 0 is stored in
                        // retWS[9] and normalized into ret, and property 1 goes to retWS[5].
                        eleRetorno = (XmlNode) xmlnode.getProperty("Mensagem");
                        eleRetornoItem = (XmlNode) eleRetorno.getProperty("MensagemItem");

                        Utils.retWS[9] = eleRetornoItem.getProperty(0).toString();
                        Utils.retWS[5] = eleRetornoItem.getProperty(1).toString();

                        String sat = fnRetornarValorTagXML(xml, "nCFe");
                        String serie = fnRetornarValorTagXML(xml, "nserieSAT");

                        //Concatenando
                        sat = "Extrato No. " + sat;
                        serie = "Serie " + serie;

                        // The backup line joins extract number, series and the whole reply, e.g.
                        // "Extrato No. 123 Serie 900001 <reply>", and is stripped of accents
                        // before it is written to RetornoBkpSAT.txt.
                        String ret1 = sat + " " + serie + " " + responseObj;
                        //Normalizando
                        String remessa = retirarAcentuacao(ret1);

                        fnAuditar("Gravando resposta do WS");
                        gerarArquivo(remessa, "RetornoBkpSAT.txt", context);

                        // A code that fnNormalizarRespostaWS treats as an error throws here, so
                        // the method leaves without reaching fnSairFuncao.
                        ret = fnNormalizarRespostaWS(eleRetornoItem.getProperty(0).toString());
                    }
                } else {
                    // A null reply gives -1. A reply of another type is neither parsed nor saved,
                    // and the method returns 0.
                    message = "Erro ao ler resposta do WS";
                    throw new TelleviaException(-1, message);
                }

            } catch (ErrorMessageBuilder errorMessageBuilder) {
                message = errorMessageBuilder.getMessage();
                throw new TelleviaException(-1, "Erro encontrado: Erro ao ler resposta do WS [ " + message + " ]");
            }
        } catch (TelleviaException ex) {
            throw ex;
        }

        return fnSairFuncao(method, ret);
    }

    /**
     * Maps the reply text to this module's codes. 100 returns 1 and any unlisted number returns
     * -14; 116 and 607 throw -9, 173 throws -2, and 606 throws -8. For example, "173" sets op to
     * -2 and throws before the return. Non-integer text makes parseInt throw
     * NumberFormatException, which passes out uncaught.
     */
    private int fnNormalizarRespostaWS(String opcao) {
        int op = 0;
        try {
            op = Integer.parseInt(opcao);

            if (op == 100) {
                op = 1;
            } else if (op == 116) {
                op = -9;
                throw new TelleviaException(op, "Falha na importacao do documento: " + "A extensao de armazenamento nao esta ativa para a empresa");
            } else if (op == 173) {
                op = -2;
                throw new TelleviaException(op, "Erro encontrado: Chave invalida");
            } else if (op == 606) {
                op = -8;
                throw new TelleviaException(op, "Erro encontrado: " + "Usuario nao autorizado");
            } else if (op == 607) {
                op = -9;
                throw new TelleviaException(op, "Erro encontrado: " + "Usuario nao licenciado");
            } else {
                op = -14;
            }
        } catch (TelleviaException ex) {
            throw ex;
        }

        return op;
    }

    /**
     * Adds nothing beyond delegating, so callers get the same codes and exceptions as
     * fnEnviarXmlSatWS.
     */
    public int fnEnviarXmlSat(final String xml, final Context context, final int tipo) {
        return fnEnviarXmlSatWS(xml, context, tipo);
    }
}
