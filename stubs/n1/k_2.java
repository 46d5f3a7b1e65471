// Stands in for the SOAP library's SoapSerializationEnvelope (SOAP 1.1) under its third alias:
// b = bodyOut, l = dotNet, a() = getResponse().
package n1;

import soap.SoapRequest;
import wsfault.ErrorMessageBuilder;

public class k_2 {
    public i_2 b;
    public boolean l;
    public Object bodyIn;

    public Object a() throws ErrorMessageBuilder {
        return SoapRequest.resposta(bodyIn);
    }
}
