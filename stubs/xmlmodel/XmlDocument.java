/* Stand-in for the XML tree library the code imports under this name; hands the work to JDOM2 (Document). */
package xmlmodel;

import org.jdom2.Document;

public class XmlDocument extends d1.k_2 {

    public XmlDocument(Document doc) {
        super(doc);
    }

    public XmlElement getRoot() {
        return new XmlElement(jdom.getRootElement());
    }

    public XmlElement getRootElement() {
        return getRoot();
    }
}
