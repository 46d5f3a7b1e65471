/* Stand-in for the XML tree library the code imports under this name; hands the work to JDOM2 (Namespace). */
package d1;

import org.jdom2.Namespace;

public class s_2 extends xml.AttributeType {

    public static final s_2 d = new s_2(Namespace.NO_NAMESPACE);

    public s_2(Namespace ns) {
        super(ns);
    }

    public static s_2 a(String prefixo, String uri) {
        return new s_2(Namespace.getNamespace(prefixo, uri));
    }
}
