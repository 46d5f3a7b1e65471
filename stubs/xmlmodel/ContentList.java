/* Stand-in for the XML tree library the code imports under this name; hands the work to JDOM2 (content lists of an element). */
package xmlmodel;

import java.util.List;

import org.jdom2.Content;

public class ContentList {

    /** Lista viva dos elementos filhos. */
    public static class ElementList extends xml.XmlElement.Vista<XmlElement> {

        ElementList(List<? extends Content> lista) {
            super(lista, XmlElement::new);
        }
    }
}
