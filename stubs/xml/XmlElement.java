/* Stand-in for the XML element class the code imports under this name; hands the work to JDOM2
   (each element class of the code wraps one JDOM2 element). */
package xml;

import java.util.AbstractList;
import java.util.List;
import java.util.function.Function;

import org.jdom2.Content;
import org.jdom2.Element;

public class XmlElement {

    public final Element jdom;
    public final List<XmlElement> children;

    public XmlElement(String nome) {
        this(new Element(nome));
    }

    public XmlElement(Element e) {
        jdom = e;
        children = new Vista<>(e.getContent(), XmlElement::new);
    }

    public void addChild(XmlElement filho) {
        jdom.addContent(filho.jdom);
    }

    public XmlElement e(String texto) {
        jdom.setText(texto);
        return this;
    }

    public XmlElement setText(String texto) {
        jdom.setText(texto);
        return this;
    }

    public String findText(String nome, AttributeType ns) {
        return jdom.getChildText(nome, AttributeType.de(ns));
    }

    public d1.l_2 b_4() {
        return new d1.l_2(jdom.clone());
    }

    public xmlmodel.XmlElement copy() {
        return new xmlmodel.XmlElement(jdom.clone());
    }

    /** Atributo com este nome ou, na falta dele, o texto do filho com este nome. */
    protected String atributoOuFilho(String nome) {
        String valor = jdom.getAttributeValue(nome);
        return valor != null ? valor : jdom.getChildText(nome);
    }

    /** Vista viva de uma lista de nós JDOM2 que entrega cada elemento no tipo pedido. */
    public static class Vista<T extends XmlElement> extends AbstractList<T> {

        private final List<Content> lista;
        private final Function<Element, T> envolver;

        @SuppressWarnings("unchecked")
        public Vista(List<? extends Content> lista, Function<Element, T> envolver) {
            this.lista = (List<Content>) lista;
            this.envolver = envolver;
        }

        @Override
        public T get(int i) {
            Content c = lista.get(i);
            return c instanceof Element ? envolver.apply((Element) c) : null;
        }

        @Override
        public int size() {
            return lista.size();
        }

        @Override
        public void add(int i, T e) {
            lista.add(i, e.jdom);
        }

        @Override
        public boolean remove(Object o) {
            return o instanceof XmlElement && lista.remove(((XmlElement) o).jdom);
        }
    }
}
