/* Stand-in for the XML tree library the code imports under this name; hands the work to JDOM2 (Element). */
package xmlnode;

import org.jdom2.Element;

public class XmlElement extends xml.XmlElement {

    public XmlElement(String nome) {
        super(new Element(nome));
    }

    public XmlElement(String nome, String uri) {
        super(new Element(nome, uri));
    }
}
