// Stands in for the SOAP library's HttpResponseException (an IOException): the server answered
// with an HTTP status other than 200/202. toString() is the message alone, which the callers compare.
package wstransport;

import java.io.IOException;

public class AppendLogMessageBuilder extends IOException {
    public AppendLogMessageBuilder(int statusCode) {
        super("HTTP request failed, HTTP status: " + statusCode);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
