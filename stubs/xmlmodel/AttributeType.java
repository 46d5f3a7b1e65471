/* Stand-in for the XML tree library the code imports under this name; hands the work to JDOM2 (Namespace). */
package xmlmodel;

import org.jdom2.Namespace;

public class AttributeType extends xml.AttributeType {

    public static final AttributeType DEFAULT = new AttributeType(Namespace.NO_NAMESPACE);
    public static final AttributeType NONE = DEFAULT;

    public AttributeType(Namespace ns) {
        super(ns);
    }
}
