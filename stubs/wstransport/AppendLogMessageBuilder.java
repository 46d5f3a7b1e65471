// Stands in for the SOAP library's HttpResponseException (an IOException): the server answered
// with an HTTP status other than 200/202. toString() is the message alone, which the callers compare.
package wstransport;

import java.io.IOException;

public class AppendLogMessageBuilder extends IOException {
    public final int statusCode;

    public AppendLogMessageBuilder(int statusCode) {
        super("HTTP request failed, HTTP status: " + statusCode);
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
