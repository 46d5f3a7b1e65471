/* Stand-in for the XML document class the code imports under this name; hands the work to JDOM2. */
package xml;

import org.jdom2.Document;

public class XmlDocument extends d1.k_2 {

    public XmlDocument() {
        super(new Document());
    }

    /** Acrescenta o elemento ao documento; um elemento que já tem pai gera IllegalAddException. */
    public XmlDocument addElement(XmlElement e) {
        jdom.addContent(e.jdom);
        return this;
    }
}
