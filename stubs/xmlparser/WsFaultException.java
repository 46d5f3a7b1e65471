// Stands in for the SOAP library's XML parse error (XmlPullParserException): the answer is not readable XML.
package xmlparser;

import org.xmlpull.v1.XmlPullParserException;

public class WsFaultException extends XmlPullParserException {
    public WsFaultException(String message) {
        super(message);
    }
}
