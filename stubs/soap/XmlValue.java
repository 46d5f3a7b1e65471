// Stands in for the SOAP library's SoapPrimitive: the text of a leaf element of the answer.
package soap;

public class XmlValue {
    private final String texto;

    public XmlValue(String text) {
        texto = text;
    }

    @Override
    public String toString() {
        return texto;
    }
}
