/* Stand-in for the XML tree library the code imports under this name; hands the work to JDOM2 (Namespace). */
package d1;

import org.jdom2.Namespace;

public class AttributeType extends xml.AttributeType {

    public static final AttributeType DEFAULT = new AttributeType(Namespace.NO_NAMESPACE);

    public AttributeType(Namespace ns) {
        super(ns);
    }
}
