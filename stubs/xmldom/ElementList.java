/* Stand-in for the XML tree library the code imports under this name; hands the work to JDOM2 (live list of child elements). */
package xmldom;

import java.util.List;

import org.jdom2.Content;

public class ElementList extends xml.XmlElement.Vista<XmlElement> {

    ElementList(List<? extends Content> lista) {
        super(lista, XmlElement::new);
    }
}
