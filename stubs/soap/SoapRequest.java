// Stands in for the SOAP library's SoapSerializationEnvelope (SOAP 1.1): body = bodyOut,
// enabled = dotNet (body element in its namespace as the default one), execute() = getResponse().
package soap;

import java.util.ArrayList;

import wsfault.ErrorMessageBuilder;

public class SoapRequest {
    public XmlNode body;
    public boolean enabled;
    public Object bodyIn;

    public Object execute() throws ErrorMessageBuilder {
        return resposta(bodyIn);
    }

    // The answer element's content: null when empty, its only child, or the list of its children.
    // A SOAP fault is thrown.
    public static Object resposta(Object bodyIn) throws ErrorMessageBuilder {
        if (bodyIn instanceof ErrorMessageBuilder)
            throw (ErrorMessageBuilder) bodyIn;
        if (!(bodyIn instanceof XmlNode))
            return bodyIn;
        XmlNode no = (XmlNode) bodyIn;
        if (no.children.size() <= 1)
            return no.children.isEmpty() ? null : no.children.get(0);
        return new ArrayList<>(no.children);
    }
}
