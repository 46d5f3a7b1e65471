/* Stand-in for the XML tree library the code imports under this name; hands the work to JDOM2 (Element). */
package d1;

import org.jdom2.Element;

public class l_2 extends xml.XmlElement {

    public String c;
    public s_2 d;
    public final b_2 f;
    public final h_2 g;

    public l_2(String nome, s_2 ns) {
        this(new Element(nome, xml.AttributeType.de(ns)));
    }

    public l_2(Element e) {
        super(e);
        c = e.getName();
        d = new s_2(e.getNamespace());
        f = new b_2(e);
        g = new h_2(e.getContent());
    }

    public String a(String nome) {
        return jdom.getAttributeValue(nome);
    }

    public l_2 a(String nome, s_2 ns) {
        Element e = jdom.getChild(nome, xml.AttributeType.de(ns));
        return e == null ? null : new l_2(e);
    }

    public l_2 a(s_2 ns) {
        jdom.setNamespace(xml.AttributeType.de(ns));
        d = new s_2(jdom.getNamespace());
        return this;
    }

    public String b(String nome, s_2 ns) {
        return jdom.getChildText(nome, xml.AttributeType.de(ns));
    }

    public void b(s_2 ns) {
        jdom.addNamespaceDeclaration(xml.AttributeType.de(ns));
    }

    public String c(String nome) {
        return jdom.getChildText(nome);
    }

    public h_2.c_2 c(String nome, s_2 ns) {
        return new h_2.c_2(jdom.getChildren(nome, xml.AttributeType.de(ns)));
    }

    public l_2 e() {
        jdom.detach();
        return this;
    }

    @Override
    public l_2 e(String texto) {
        jdom.setText(texto);
        return this;
    }

    public b_2 f() {
        return f;
    }

    public h_2.c_2 g() {
        return new h_2.c_2(jdom.getChildren());
    }

    public String m() {
        return jdom.getText();
    }
}
