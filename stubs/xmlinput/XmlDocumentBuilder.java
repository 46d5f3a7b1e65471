/* Stand-in for the XML parser the code imports under this name; hands the work to JDOM2 (SAXBuilder). */
package xmlinput;

import java.io.File;
import java.io.IOException;

import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class XmlDocumentBuilder {

    public xmlmodel.XmlDocument build(File arquivo) throws JDOMException, IOException {
        return new xmlmodel.XmlDocument(new SAXBuilder().build(arquivo));
    }
}
