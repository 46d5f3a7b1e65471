// Stands in for the SOAP library's HttpTransportSE under its second alias (see transport.SoapClient).
package wstransport;

import java.io.IOException;

import transport.SoapClient;
import wsxml.ChainedLogMessageBuilder;
import xmlparser.WsFaultException;

public class LogMessageBuilder extends SoapClient {
    public LogMessageBuilder(String url, int timeout) {
        super(url, timeout);
    }

    public void call(String soapAction, ChainedLogMessageBuilder envelope) throws IOException, WsFaultException {
        envelope.bodyIn = enviar(soapAction, envelope.bodyOut, envelope.dotNet);
    }
}
