/* Stand-in for the XML namespace class the code imports under this name; hands the work to JDOM2. */
package xml;

import org.jdom2.Namespace;

public class AttributeType {

    public final Namespace jdom;

    public AttributeType(Namespace ns) {
        jdom = ns == null ? Namespace.NO_NAMESPACE : ns;
    }

    public static Namespace de(AttributeType ns) {
        return ns == null ? Namespace.NO_NAMESPACE : ns.jdom;
    }
}
