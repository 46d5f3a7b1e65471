// Stands in for the SOAP library's SoapPrimitive under its third alias.
package n1;

public class j_2 extends soap.XmlValue {
    public j_2(String text) {
        super(text);
    }
}
