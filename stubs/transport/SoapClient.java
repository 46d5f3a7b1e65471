// Stands in for the SOAP library's HttpTransportSE: POSTs a SOAP 1.1 envelope built from the
// request's body node over HttpURLConnection (timeout in ms for connect and read) and reads the
// answer back into nodes of the body's alias. A status other than 200/202 throws
// wstransport.AppendLogMessageBuilder; an unreadable answer throws xmlparser.WsFaultException.
package transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import soap.SoapRequest;
import soap.XmlNode;
import wsfault.ErrorMessageBuilder;
import wstransport.AppendLogMessageBuilder;
import xmlparser.WsFaultException;

public class SoapClient {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final String url;
    private final int timeout;

    public SoapClient(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapRequest request) throws IOException, WsFaultException {
        request.bodyIn = enviar(soapAction, request.body, request.enabled);
    }

    // Sends body and returns the answer's first Body element as a node, or the fault it holds.
    protected Object enviar(String soapAction, XmlNode body, boolean dotNet) throws IOException, WsFaultException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV + "\"><v:Header/><v:Body>");
        if (dotNet)
            xml.append('<').append(body.name).append(" xmlns=\"").append(escapa(body.namespace)).append("\">");
        else
            xml.append("<n0:").append(body.name).append(" xmlns:n0=\"").append(escapa(body.namespace)).append("\">");
        escreveFilhos(body, xml);
        xml.append(dotNet ? "</" : "</n0:").append(body.name).append("></v:Body></v:Envelope>");

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        con.setRequestProperty("SOAPAction", soapAction);
        try (OutputStream out = con.getOutputStream()) {
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = con.getResponseCode();
        if (status != 200 && status != 202)
            throw new AppendLogMessageBuilder(status);
        ByteArrayOutputStream resposta = new ByteArrayOutputStream();
        try (InputStream in = con.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                resposta.write(buf, 0, n);
        } finally {
            con.disconnect();
        }

        Element corpo;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            corpo = filho(f.newDocumentBuilder().parse(new ByteArrayInputStream(resposta.toByteArray())).getDocumentElement(), "Body");
            corpo = corpo == null ? null : primeiro(corpo);
        } catch (Exception e) {
            throw new WsFaultException(e.getMessage());
        }
        if (corpo == null)
            return null;
        if ("Fault".equals(corpo.getLocalName()) && ENV.equals(corpo.getNamespaceURI()))
            return new ErrorMessageBuilder(texto(filho(corpo, "faultstring")));
        return le(corpo, body);
    }

    private static void escreveFilhos(XmlNode no, StringBuilder xml) {
        for (int i = 0; i < no.children.size(); i++) {
            Object v = no.children.get(i);
            // A null property is left out of the request here, whereas kSOAP2 by default writes it
            // as an element marked with an xsi null attribute.
            if (v == null)
                continue;
            xml.append('<').append(no.nome(i)).append('>');
            if (v instanceof XmlNode)
                escreveFilhos((XmlNode) v, xml);
            else
                xml.append(escapa(v.toString()));
            xml.append("</").append(no.nome(i)).append('>');
        }
    }

    // An element with child elements becomes a node; any other becomes a text value.
    private static Object le(Element e, XmlNode modelo) {
        // Unlike kSOAP2, which reads an element marked xsi:nil as null, this stub looks at no
        // attributes: any element without child elements, even an empty or nil one, becomes a text
        // value.
        if (primeiro(e) == null)
            return modelo.valor(e.getTextContent());
        XmlNode no = modelo.novo(e.getNamespaceURI(), e.getLocalName());
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                no.put(n.getLocalName(), le((Element) n, modelo));
        return no;
    }

    private static Element primeiro(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        return null;
    }

    private static Element filho(Element e, String nome) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && nome.equals(n.getLocalName()))
                return (Element) n;
        return null;
    }

    private static String texto(Element e) {
        return e == null ? null : e.getTextContent();
    }

    private static String escapa(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
