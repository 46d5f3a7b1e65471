/*
 * Small working replacement for the fiscal web service that the library talks to (a server that can't be had
 * here): a loopback HTTP server on the JDK's com.sun.net.httpserver. It reads each request the code sends and
 * answers from its content, in the form the code parses:
 * - SOAP "Execute" (NFC-e and NFS-e): Cabecalho + Dados/DadosItem/Documento; the answer is
 *   Mensagem/MensagemItem{Codigo, Descricao, Documentos/DocumentosItem/Documento}.
 *   <NFe> is authorized (access key checked, protocol assigned, kept), a key sent twice is refused (204),
 *   <EnvioEvento> cancels a kept document (135; refusals answer their own code), <Inutilizacao> voids numbers
 *   (102; kept, voided twice: 256), <Consulta> answers the server data with each kept document that matches, <teste>
 *   answers code 0; an RPS (<Envio>, NFS-e) is kept (sent twice: refused) and its query answers DocSitCodigo 100.
 *   With "paralisado" set (108/109, or 999 for a timeout), a normal NF-e (tpEmis 1) gets that code.
 * - SOAP "Importacao.Execute" (SAT CF-e upload): kept, code 100.
 * - REST emitter: /auth2_token/token, /nfce/xml, /nfce/{chave}/cancel, /nfce/discard.
 * Nothing is canned: keys, numbers and series come from the request; protocols are assigned in sequence.
 */
package servidorfiscal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import javax.xml.parsers.DocumentBuilderFactory;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServidorFiscal {

    /** A document the server authorized: its key, number, series, XML, nfeProc, situation and cancel event. */
    public static class Documento {
        public final String chave, numero, serie, xml, protocolo, proc;
        public String situacao = "100", evento;

        Documento(String chave, String numero, String serie, String xml, String protocolo, String proc) {
            this.chave = chave;
            this.numero = numero;
            this.serie = serie;
            this.xml = xml;
            this.protocolo = protocolo;
            this.proc = proc;
        }
    }

    private final HttpServer servidor;
    private final AtomicLong protocolos = new AtomicLong(135000000000001L);
    public final Map<String, Documento> documentos = new LinkedHashMap<>();
    public final List<String> requisicoes = new ArrayList<>();
    public final List<String> cfesRecebidos = new ArrayList<>();
    public final Map<String, String> rpsRecebidos = new LinkedHashMap<>();
    /** "108"/"109" (service paralysed) or "999" (timeout): normal NF-e (tpEmis 1) get this code; tpEmis 9 ones are served. */
    public volatile String paralisado;
    /** Numbers voided so far, as "serie/numero". */
    public final List<String> inutilizados = new ArrayList<>();

    public ServidorFiscal() throws IOException {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    public int getPorta() {
        return servidor.getAddress().getPort();
    }

    /** The address for CONFIGURACAO\EnderecoServidor. */
    public String getEndereco() {
        return "https://127.0.0.1:" + getPorta() + "/arecepcao.aspx";
    }

    public void parar() {
        servidor.stop(0);
    }

    private synchronized void atender(HttpExchange troca) throws IOException {
        String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String caminho = troca.getRequestURI().getPath();
        requisicoes.add(caminho + "\n" + corpo);
        String resposta;
        String tipo = "text/xml; charset=utf-8";
        try {
            if (caminho.endsWith("/auth2_token/token")) {
                resposta = new JSONObject().put("access_token", Long.toHexString(protocolos.getAndIncrement())).toString();
                tipo = "application/json";
            } else if (caminho.startsWith("/nfce/") || caminho.contains("/api/")) {
                resposta = atenderRest(caminho, corpo);
                tipo = "application/json";
            } else {
                resposta = atenderSoap(corpo);
            }
        } catch (Exception e) {
            byte[] erro = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            troca.sendResponseHeaders(500, erro.length);
            troca.getResponseBody().write(erro);
            troca.close();
            return;
        }
        byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = troca.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---------------------------------------------------------------- SOAP

    private String atenderSoap(String corpo) throws Exception {
        Document envelope = ler(corpo);
        NodeList docs = envelope.getElementsByTagNameNS("*", "Documento");
        boolean importacao = corpo.contains("Importacao");
        StringBuilder itens = new StringBuilder();
        String codigo = "100", descricao = "Processado";
        for (int i = 0; i < docs.getLength(); i++) {
            String documento = docs.item(i).getTextContent().trim();
            if (importacao) {
                cfesRecebidos.add(documento);
                continue;
            }
            String[] r = responder(documento);
            codigo = r[0];
            descricao = r[1];
            for (int j = 2; j < r.length; j++) {
                if (r[j] != null) {
                    itens.append("<DocumentosItem><Documento>").append(escapar(r[j])).append("</Documento></DocumentosItem>");
                }
            }
        }
        String operacao = importacao ? "Importacao.ExecuteResponse" : "ExecuteResponse";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + operacao + " xmlns=\"InvoiCy\"><Invoicyretorno><Mensagem><MensagemItem><Codigo>" + codigo
                + "</Codigo><Descricao>" + escapar(descricao) + "</Descricao><Documentos>" + itens
                + "</Documentos></MensagemItem></Mensagem></Invoicyretorno></" + operacao + "></soap:Body></soap:Envelope>";
    }

    /** Answers one document: {Codigo, Descricao, Documento or null, further Documentos}. */
    private String[] responder(String documento) throws Exception {
        if (documento.startsWith("<teste")) {
            return new String[]{"0", "Servidor em operacao", null};
        }
        Element raiz = ler(documento).getDocumentElement();
        boolean nfse = texto(raiz, "ModeloDocumento").equals("NFSe");
        switch (raiz.getTagName()) {
            case "Consulta":
                List<String> r = new ArrayList<>(List.of("100", "Consulta realizada"));
                r.addAll(nfse ? List.of(consultaRps(raiz)) : consulta(raiz));
                return r.toArray(new String[0]);
            case "Envio":
                return rps(raiz);
            case "EnvioEvento":
                String ev = evento(raiz, documento), cStat = texto(ler2(ev), "cStat");
                return new String[]{cStat.equals("135") ? "100" : cStat, texto(ler2(ev), "xMotivo"), ev};
            case "Inutilizacao":
            case "DescartarDocumento":
                String sit = raiz.getTagName().equals("Inutilizacao") ? inutilizar(raiz) : "100";
                return new String[]{"100", "Processado", "<Documento><Situacao><SitCodigo>" + sit + "</SitCodigo><SitDescricao>"
                        + (sit.equals("102") ? "Inutilizacao de numero homologado" : sit.equals("256")
                        ? "Rejeicao: Uma NF-e da faixa ja esta inutilizada" : "Documento descartado")
                        + "</SitDescricao></Situacao><DocProtocolo>" + protocolos.getAndIncrement() + "</DocProtocolo><cStat>" + sit
                        + "</cStat></Documento>"};
            default:
                if (paralisado != null && !documento.contains("<tpEmis>9</tpEmis>")) {
                    return new String[]{paralisado, "Servico paralisado, use a contingencia", null};
                }
                return nfe(documento);
        }
    }

    /** Voids the range (102) and keeps its numbers; a range holding a number voided before is refused (256). */
    private String inutilizar(Element raiz) {
        List<String> faixa = new ArrayList<>();
        for (long n = numero(texto(raiz, "NumeroInicial")); n <= numero(texto(raiz, "NumeroFinal")); n++) {
            faixa.add(texto(raiz, "Serie") + "/" + n);
        }
        if (faixa.stream().anyMatch(inutilizados::contains)) {
            return "256";
        }
        inutilizados.addAll(faixa);
        return "102";
    }

    private String[] nfe(String xml) throws Exception {
        Element infNFe = (Element) ler(xml).getElementsByTagNameNS("*", "infNFe").item(0);
        String chave = infNFe.getAttribute("Id").replace("NFe", "");
        String numero = texto(infNFe, "nNF"), serie = texto(infNFe, "serie");
        String sit, desc;
        // The key is checked only for its check digit and for its nNF part (positions 26 to 34,
        // zero-padded to nine digits); SEFAZ's rejection 502 also compares the other fields of the
        // key (state, emission month, CNPJ, model, series, emission type, numeric code) with those
        // of the XML, which this server never looks at.
        if (!chaveValida(chave) || !chave.substring(25, 34).equals(String.format("%09d", Long.parseLong(numero)))) {
            sit = "502";
            desc = "Rejeicao: Erro na Chave de Acesso";
        } else if (documentos.containsKey(chave)) {
            sit = "204";
            desc = "Rejeicao: Duplicidade de NF-e";
        } else {
            sit = "100";
            desc = "Autorizado o uso da NF-e";
        }
        String protocolo = sit.equals("100") ? String.valueOf(protocolos.getAndIncrement()) : "";
        String proc = "<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\">" + xml
                + "<protNFe versao=\"4.00\"><infProt><tpAmb>" + texto(infNFe, "tpAmb")
                + "</tpAmb><chNFe>" + chave + "</chNFe><dhRecbto>" + agora() + "</dhRecbto><nProt>" + protocolo
                + "</nProt><cStat>" + sit + "</cStat><xMotivo>" + desc + "</xMotivo></infProt></protNFe></nfeProc>";
        if (sit.equals("100")) {
            documentos.put(chave, new Documento(chave, numero, serie, xml, protocolo, proc));
        }
        // DocModelo is always 65 (NFC-e), whatever <mod> the sent NF-e carries, while the real
        // service reports the model of the document it received.
        return new String[]{"100", desc, "<Documento><DocModelo>65</DocModelo><DocNumero>" + numero
                + "</DocNumero><DocSerie>" + serie + "</DocSerie><DocChaAcesso>" + chave + "</DocChaAcesso><DocProtocolo>"
                + protocolo + "</DocProtocolo><DocDhAut>" + agora() + "</DocDhAut><Situacao><SitCodigo>" + sit
                + "</SitCodigo><SitDescricao>" + desc + "</SitDescricao></Situacao><tpAmb>" + texto(infNFe, "tpAmb")
                + "</tpAmb><DocXMLBase64>" + base64(proc) + "</DocXMLBase64></Documento>"};
    }

    /** Cancels the document named by its key, or else by number and series; the cancelled one keeps the event. */
    private String evento(Element raiz, String xml) {
        String chave = texto(raiz, "EveChave");
        if (chave.isEmpty()) {
            chave = texto(raiz, "ChaAcesso");
        }
        if (chave.isEmpty()) {
            chave = texto(raiz, "chNFe");
        }
        Documento doc = documentos.get(chave);
        for (Documento d : documentos.values()) {
            if (chave.isEmpty() && d.numero.equals(texto(raiz, "NtfNumero")) && d.serie.equals(texto(raiz, "NtfSerie"))) {
                doc = d;
                chave = d.chave;
            }
        }
        String sit = doc == null ? "217" : "100".equals(doc.situacao) ? "135" : "573";
        String desc = sit.equals("135") ? "Evento registrado e vinculado a NF-e" : sit.equals("217")
                ? "Rejeicao: NF-e nao consta na base de dados da SEFAZ" : "Rejeicao: Duplicidade de evento";
        if (doc != null && sit.equals("135")) {
            doc.situacao = "101";
            doc.evento = xml;
        }
        return "<Documento><DocChaAcesso>" + chave + "</DocChaAcesso><DocProtocolo>" + protocolos.getAndIncrement()
                + "</DocProtocolo><DocDhAut>" + agora() + "</DocDhAut><Situacao><SitCodigo>" + (sit.equals("135") ? "101" : sit)
                + "</SitCodigo><SitDescricao>" + (sit.equals("135") ? "Cancelamento de NF-e homologado" : desc) + "</SitDescricao></Situacao><cStat>" + sit + "</cStat><xMotivo>" + desc + "</xMotivo></Documento>";
    }

    /** Each kept document the query asks for (by key, by number range and series, or by emission dates), or the server data alone. */
    private List<String> consulta(Element raiz) {
        String chave = texto(raiz, "ChaveAcesso"), serie = texto(raiz, "Serie");
        long ini = numero(texto(raiz, "NumeroInicial")), fim = numero(texto(raiz, "NumeroFinal"));
        String dIni = texto(raiz, "DataEmissaoInicial"), dFim = texto(raiz, "DataEmissaoFinal");
        boolean porData = !dIni.isEmpty() && !dIni.startsWith("0000");
        List<String> achados = new ArrayList<>();
        String ultimo = "0";
        for (Documento d : documentos.values()) {
            if (d.serie.equals(serie)) {
                ultimo = d.numero;
            }
            long n = numero(d.numero);
            String dh = texto(ler2(d.xml), "dhEmi");
            if (d.chave.equals(chave) || (porData ? dh.compareTo(dIni) >= 0 && dh.compareTo(dFim) <= 0
                    : chave.isEmpty() && d.serie.equals(serie) && n >= ini && n <= fim && fim > 0)) {
                achados.add(documento(d, d.numero, d.serie));
            }
        }
        if (achados.isEmpty()) {
            achados.add(documento(null, ultimo, serie));
        }
        return achados;
    }

    /** One document of the answer: the server data (first twelve children, the twelfth its date and time) and what was kept of it. */
    private String documento(Documento d, String numero, String serie) {
        Element nfe = d == null ? null : ler2(d.xml), dest = nfe == null ? null : (Element) nfe.getElementsByTagNameNS("*", "dest").item(0);
        StringBuilder sb = new StringBuilder("<Documento><DocModelo>65</DocModelo>");
        sb.append("<DocNumero>").append(numero).append("</DocNumero>");
        sb.append("<DocSerie>").append(serie).append("</DocSerie>");
        sb.append("<DocChaAcesso>").append(d == null ? "" : d.chave).append("</DocChaAcesso>");
        sb.append("<DocProtocolo>").append(d == null ? "" : d.protocolo).append("</DocProtocolo>");
        sb.append("<DocDataEmissao>").append(d == null ? agora() : texto(nfe, "dhEmi")).append("</DocDataEmissao>");
        sb.append("<DocSitCodigo>").append(d == null ? "" : d.situacao).append("</DocSitCodigo>");
        sb.append("<DocSitDescricao>").append(d == null ? "" : "101".equals(d.situacao) ? "Cancelamento de NF-e homologado"
                : "Autorizado o uso da NF-e").append("</DocSitDescricao>");
        sb.append("<DocVlrTotal>").append(d == null ? "" : texto(nfe, "vNF")).append("</DocVlrTotal>");
        sb.append("<DocNomeDestinatario>").append(dest == null ? "" : texto(dest, "xNome")).append("</DocNomeDestinatario>");
        sb.append("<DocCNPJDestinatario>").append(dest == null ? "" : texto(dest, "CNPJ") + texto(dest, "CPF")).append("</DocCNPJDestinatario>");
        sb.append("<DhServidor>").append(agora()).append("</DhServidor>");
        sb.append("<NTEmVigor>NT 2016.002 v1.60</NTEmVigor><VersaoQRCode>2</VersaoQRCode>");
        // The certificate expiry is always one year from the current time and CertDiasValido
        // always 365, whereas the real service reports the expiry of the certificate in use.
        sb.append("<CertDtaVencimento>").append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365L * 86400000L)))
                .append("</CertDtaVencimento><CertDiasValido>365</CertDiasValido>");
        if (d != null) {
            sb.append("<dhRecbto>").append(texto(ler2(d.proc), "dhRecbto")).append("</dhRecbto><DocXMLBase64>").append(base64(d.proc))
                    .append("</DocXMLBase64><DocXML>").append(base64(d.proc)).append("</DocXML><Eventos>");
            if (d.evento != null) {
                sb.append("<EventosItem><DocEveXML>").append(base64(d.evento)).append("</DocEveXML></EventosItem>");
            }
            sb.append("</Eventos>");
        }
        return sb.append("</Documento>").toString();
    }

    /** An RPS (NFS-e): kept by provider, number and series; the same RPS sent twice is refused. */
    private String[] rps(Element raiz) {
        String id = texto(raiz, "CNPJ_prest") + texto(raiz, "CPF_prest") + "/" + texto(raiz, "RPSNumero") + "/" + texto(raiz, "RPSSerie");
        boolean repetido = rpsRecebidos.containsKey(id);
        if (!repetido) {
            rpsRecebidos.put(id, String.valueOf(protocolos.getAndIncrement()));
        }
        String sit = repetido ? "204" : "100";
        String desc = repetido ? "Rejeicao: RPS ja informado" : "RPS recebido";
        return new String[]{"100", "Processado", "<Documento><Situacao><SitCodigo>" + sit + "</SitCodigo><SitDescricao>" + desc
                + "</SitDescricao></Situacao></Documento>"};
    }

    /** Polling of an RPS: authorized (DocSitCodigo 100) once it was received. */
    private String consultaRps(Element raiz) {
        String id = texto(raiz, "CnpjEmissor") + "/" + texto(raiz, "NumeroInicial") + "/" + texto(raiz, "Serie");
        String protocolo = rpsRecebidos.get(id);
        if (protocolo == null) {
            return "<Documento><DocSitCodigo>217</DocSitCodigo><DocSitDescricao>RPS nao encontrado</DocSitDescricao></Documento>";
        }
        return "<Documento><DocProtocolo>" + protocolo + "</DocProtocolo><DocDhAut>" + agora() + "</DocDhAut><Situacao><SitCodigo>100"
                + "</SitCodigo><SitDescricao>Autorizada</SitDescricao></Situacao><DocSitCodigo>100</DocSitCodigo><DocSitDescricao>"
                + "Autorizada</DocSitDescricao><DocXMLLink>https://127.0.0.1:" + getPorta() + "/nfse/" + protocolo + ".xml</DocXMLLink>"
                + "</Documento>";
    }

    // ---------------------------------------------------------------- REST

    private String atenderRest(String caminho, String corpo) throws Exception {
        JSONObject r = new JSONObject();
        if (caminho.endsWith("/nfce/xml")) {
            int ini = corpo.indexOf("<NFe"), fim = corpo.lastIndexOf("</NFe>");
            String[] doc = nfe(corpo.substring(ini, fim + 6));
            r.put("xml", Base64.getEncoder().encodeToString(doc[2].getBytes(StandardCharsets.UTF_8)));
            r.put("issued_in_contingency", false).put("sefaz_status_code", texto(ler2(doc[2]), "SitCodigo")).put("status", doc[1]);
        } else if (caminho.endsWith("/cancel")) {
            String chave = caminho.replaceAll(".*/nfce/(\\d+)/cancel", "$1");
            String pedido = "<EnvioEvento><EveChave>" + chave + "</EveChave></EnvioEvento>";
            String doc = evento(ler(pedido).getDocumentElement(), pedido);
            r.put("xml", Base64.getEncoder().encodeToString(doc.getBytes(StandardCharsets.UTF_8)));
            r.put("informacao_evento", new JSONObject().put("codigo_status", texto(ler2(doc), "cStat")).put("motivo", texto(ler2(doc), "xMotivo")));
        } else {
            JSONObject pedido = new JSONObject(corpo);
            r.put("xml", Base64.getEncoder().encodeToString(pedido.toString().getBytes(StandardCharsets.UTF_8)));
            // Voiding through the REST path always answers 102 and keeps no numbers in
            // inutilizados, so a range voided twice here is not refused, unlike SEFAZ (and the
            // SOAP path above), which answer 256 when a number in the range is already voided.
            r.put("codigo_status", "102").put("motivo", "Inutilizacao de numero homologado");
        }
        return r.toString();
    }

    // ---------------------------------------------------------------- helpers

    /** Check digit of an NF-e access key (modulo 11, weights 2..9 from the right). */
    public static boolean chaveValida(String chave) {
        if (!chave.matches("\\d{44}")) {
            return false;
        }
        int soma = 0, peso = 2;
        for (int i = 42; i >= 0; i--) {
            soma += (chave.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int dv = 11 - soma % 11;
        return (dv >= 10 ? 0 : dv) == chave.charAt(43) - '0';
    }

    private static Document ler(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static Element ler2(String xml) {
        try {
            return ler(xml).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String texto(Element e, String tag) {
        NodeList l = e.getElementsByTagNameNS("*", tag);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    private static long numero(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String agora() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
    }

    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String escapar(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
