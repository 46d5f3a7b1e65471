/* Stand-in for the XML parser the code imports under this name; hands the work to JDOM2 (SAXBuilder). */
package xmlparser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class XmlDocumentBuilder {

    public XmlDocumentBuilder() {
    }

    public XmlDocumentBuilder(int modo) {
    }

    public xmldom.XmlDocument build(File arquivo) throws JDOMException, IOException {
        return new xmldom.XmlDocument(new SAXBuilder().build(arquivo));
    }

    public xmldom.XmlDocument build(Reader leitor) throws JDOMException, IOException {
        return new xmldom.XmlDocument(new SAXBuilder().build(leitor));
    }

    public xmldom.XmlDocument parse(File arquivo) throws JDOMException, IOException {
        return build(arquivo);
    }

    public xmldom.XmlDocument parse(Reader leitor) throws JDOMException, IOException {
        return build(leitor);
    }

    public xmlmodel.XmlDocument buildFrom(File arquivo) throws JDOMException, IOException {
        return new xmlinput.XmlDocumentBuilder().build(arquivo);
    }
}
