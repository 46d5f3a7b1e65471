/* Stand-in for the XML parser the code imports under this name; hands the work to JDOM2 (SAXBuilder). */
package f1;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class XmlDocumentBuilder {

    public XmlDocumentBuilder(int modo) {
    }

    public d1.XmlDocument build(File arquivo) throws JDOMException, IOException {
        return new d1.XmlDocument(new SAXBuilder().build(arquivo));
    }

    public d1.XmlDocument build(Reader leitor) throws JDOMException, IOException {
        return new d1.XmlDocument(new SAXBuilder().build(leitor));
    }
}
