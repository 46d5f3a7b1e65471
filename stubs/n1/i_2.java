// Stands in for the SOAP library's SoapObject under its third alias: a(name, value) adds,
// a(name)/a(index) read, d is the property list.
package n1;

import java.util.List;

public class i_2 extends soap.XmlNode {
    public final List<Object> d = children;

    public i_2(String namespace, String name) {
        super(namespace, name);
    }

    public i_2 a(String name, Object value) {
        put(name, value);
        return this;
    }

    public Object a(String name) {
        return get(name);
    }

    public Object a(int index) {
        return get(index);
    }

    @Override
    public soap.XmlNode novo(String namespace, String name) {
        return new i_2(namespace, name);
    }

    @Override
    public Object valor(String text) {
        return new j_2(text);
    }
}
