// Stands in for the SOAP library's SoapObject (kSOAP2-style): a named element with ordered
// properties (String values or nested nodes). Answers are read back into nodes of the same alias
// as the request's body (novo/valor).
package soap;

import java.util.ArrayList;
import java.util.List;

public class XmlNode {
    public final String namespace;
    public final String name;
    public final List<Object> children = new ArrayList<>();
    private final List<String> nomes = new ArrayList<>();

    public XmlNode(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public XmlNode put(String name, Object value) {
        nomes.add(name);
        children.add(value);
        return this;
    }

    public Object get(String name) {
        int i = nomes.indexOf(name);
        if (i < 0)
            throw new RuntimeException("illegal property: " + name) {
                @Override
                public String toString() {
                    return getMessage();
                }
            };
        return children.get(i);
    }

    public Object get(int index) {
        return children.get(index);
    }

    public String nome(int index) {
        return nomes.get(index);
    }

    // A node of this alias, for answers read back.
    public XmlNode novo(String namespace, String name) {
        return new XmlNode(namespace, name);
    }

    // A text value of this alias, for answers read back.
    public Object valor(String text) {
        return new XmlValue(text);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < children.size(); i++)
            sb.append(nomes.get(i)).append('=').append(children.get(i)).append("; ");
        return sb.append('}').toString();
    }
}
