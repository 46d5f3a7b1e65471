// Stands in for the SOAP library's SoapFault (an IOException): the faultstring of a SOAP Fault answer.
package wsfault;

import java.io.IOException;

public class ErrorMessageBuilder extends IOException {
    public ErrorMessageBuilder(String faultstring) {
        super(faultstring);
    }
}
