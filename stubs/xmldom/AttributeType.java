/* Stand-in for the XML tree library the code imports under this name; hands the work to JDOM2 (Namespace). */
package xmldom;

import org.jdom2.Namespace;

public class AttributeType extends xml.AttributeType {

    public static final AttributeType DEFAULT = new AttributeType(Namespace.NO_NAMESPACE);
    public static final AttributeType ELEMENT = DEFAULT;
    public static final AttributeType VALUE = DEFAULT;

    public AttributeType(Namespace ns) {
        super(ns);
    }
}
