// Stands in for the SOAP library's HttpTransportSE under its third alias: a(action, envelope) = call.
package o1;

import java.io.IOException;

import n1.k_2;
import transport.SoapClient;
import xmlparser.WsFaultException;

public class b_2 extends SoapClient {
    public b_2(String url, int timeout) {
        super(url, timeout);
    }

    public void a(String soapAction, k_2 envelope) throws IOException, WsFaultException {
        envelope.bodyIn = enviar(soapAction, envelope.b, envelope.l);
    }
}
