// Stands in for the SOAP library's SoapObject under its second alias: addProperty/getProperty.
package wsxml;

public class XmlNode extends soap.XmlNode {
    public XmlNode(String namespace, String name) {
        super(namespace, name);
    }

    public XmlNode addProperty(String name, Object value) {
        put(name, value);
        return this;
    }

    public Object getProperty(String name) {
        return get(name);
    }

    public Object getProperty(int index) {
        return get(index);
    }

    @Override
    public soap.XmlNode novo(String namespace, String name) {
        return new XmlNode(namespace, name);
    }
}
