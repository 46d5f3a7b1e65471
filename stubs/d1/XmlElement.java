/* Stand-in for the XML tree library the code imports under this name; hands the work to JDOM2 (Element). */
package d1;

import org.jdom2.Element;

public class XmlElement extends xml.XmlElement {

    public XmlElement(Element e) {
        super(e);
    }

    public XmlElement getChild(String nome, AttributeType ns) {
        Element e = jdom.getChild(nome, xml.AttributeType.de(ns));
        return e == null ? null : new XmlElement(e);
    }

    public String getChildText(String nome) {
        return jdom.getChildText(nome);
    }
}
