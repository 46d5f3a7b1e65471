/* Stand-in for the XML tree library the code imports under this name; hands the work to JDOM2 (Element). */
package xmlmodel;

import java.util.List;

import org.jdom2.Element;

public class XmlElement extends xml.XmlElement {

    public final List<XmlElement> content;
    public String name;
    public AttributeType namespace;

    public XmlElement(String nome) {
        this(new Element(nome));
    }

    public XmlElement(Element e) {
        super(e);
        content = new ContentList.ElementList(e.getContent());
        name = e.getName();
        namespace = new AttributeType(e.getNamespace());
    }

    public XmlElement getChild(String nome, AttributeType ns) {
        Element e = jdom.getChild(nome, xml.AttributeType.de(ns));
        return e == null ? null : new XmlElement(e);
    }

    public ContentList.ElementList getChildren() {
        return new ContentList.ElementList(jdom.getChildren());
    }

    public ContentList.ElementList getChildren(String nome, AttributeType ns) {
        return new ContentList.ElementList(jdom.getChildren(nome, xml.AttributeType.de(ns)));
    }

    public String getValue(String nome) {
        return jdom.getChildText(nome);
    }

    public String getAttribute(String nome) {
        return atributoOuFilho(nome);
    }

    public String getText() {
        return jdom.getText();
    }

    public XmlElement setValue(String texto) {
        jdom.setText(texto);
        return this;
    }

    public xmldom.XmlElement getElementoRaiz() {
        return new xmldom.XmlElement(jdom.clone());
    }

    public XmlElement detach() {
        jdom.detach();
        return this;
    }
}
