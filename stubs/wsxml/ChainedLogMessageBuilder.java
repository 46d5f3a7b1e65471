// Stands in for the SOAP library's SoapSerializationEnvelope (SOAP 1.1) under its second alias:
// bodyOut, dotNet, getResponse().
package wsxml;

import soap.SoapRequest;
import wsfault.ErrorMessageBuilder;

public class ChainedLogMessageBuilder {
    public soap.XmlNode bodyOut;
    public boolean dotNet;
    public Object bodyIn;

    public Object getResponse() throws ErrorMessageBuilder {
        return SoapRequest.resposta(bodyIn);
    }
}
