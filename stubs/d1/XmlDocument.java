/* Stand-in for the XML tree library the code imports under this name; hands the work to JDOM2 (Document). */
package d1;

import org.jdom2.Document;

public class XmlDocument extends k_2 {

    public XmlDocument(Document doc) {
        super(doc);
    }

    public XmlElement getRootElement() {
        return new XmlElement(jdom.getRootElement());
    }
}
