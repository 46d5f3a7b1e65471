/* Stand-in for the XML writer the code imports under this name; hands the work to JDOM2 (XMLOutputter). */
package xmlwriter;

import java.io.IOException;
import java.io.Writer;

import org.jdom2.output.XMLOutputter;

public class XmlWriter {

    public void write(xmldom.XmlDocument doc, Writer saida) throws IOException {
        new XMLOutputter().output(doc.jdom, saida);
    }
}
