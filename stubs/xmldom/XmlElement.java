/* Stand-in for the XML tree library the code imports under this name; hands the work to JDOM2 (Element). */
package xmldom;

import java.util.List;

import org.jdom2.Element;

public class XmlElement extends xml.XmlElement {

    public String name;

    public XmlElement(String nome) {
        this(new Element(nome));
    }

    public XmlElement(Element e) {
        super(e);
        name = e.getName();
    }

    private static XmlElement de(Element e) {
        return e == null ? null : new XmlElement(e);
    }

    public XmlElement getChild(String nome) {
        return de(jdom.getChild(nome));
    }

    public XmlElement getChild(String nome, AttributeType ns) {
        return de(jdom.getChild(nome, xml.AttributeType.de(ns)));
    }

    public XmlElement getElement(String nome, AttributeType ns) {
        return getChild(nome, ns);
    }

    public String getChildText(String nome) {
        return jdom.getChildText(nome);
    }

    public String findChildText(String nome, AttributeType ns) {
        return jdom.getChildText(nome, xml.AttributeType.de(ns));
    }

    public AttributeType getAttributeType() {
        return new AttributeType(jdom.getNamespace());
    }

    public List<XmlElement> getChildren() {
        return new ElementList(jdom.getChildren());
    }

    public List<XmlElement> getContentList() {
        return new ElementList(jdom.getChildren());
    }

    public String getContent() {
        return jdom.getText();
    }

    public String getName() {
        return jdom.getName();
    }

    public String getText() {
        return jdom.getText();
    }

    public String getAttribute(String nome) {
        return atributoOuFilho(nome);
    }

    public XmlElement limpar() {
        jdom.detach();
        return this;
    }

    public XmlElement normalize() {
        return limpar();
    }

    public XmlElement wrapAsDocument() {
        return new XmlElement(jdom.clone());
    }
}
